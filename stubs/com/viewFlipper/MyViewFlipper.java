// A small replacement for the com.viewFlipper.MyViewFlipper view, written from the app's calls: the
// app adds pages and shows one at a time through the framework ViewFlipper it extends.
package com.viewFlipper;

import android.content.Context;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context) {
		super(context);
	}
}
