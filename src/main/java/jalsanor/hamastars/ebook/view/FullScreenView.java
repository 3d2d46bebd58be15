package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.widget.RelativeLayout;

/** Layer over the page that shows one object full screen. */
public class FullScreenView extends RelativeLayout {
	/** The object currently shown here, so it can be laid out again on rotation. */
	public Object childObject;

	public FullScreenView(Context context) {
		super(context);
	}
}
