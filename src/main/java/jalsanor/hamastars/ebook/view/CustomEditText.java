package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.widget.EditText;

/** The text field used across the app's dialogs and objects. */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}
}
