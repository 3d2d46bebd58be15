package jalsanor.hamastars.ebook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * Dialog holding a ColorPickerView that starts on initialColor. Every colour picked is passed to
 * the listener at once; the dialog closes with back or a touch outside it.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final int initialColor;
	private final OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		this.initialColor = initialColor;
		this.listener = listener;
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float ratio = CheckDeviceLayout.scaledRatioByDpi();
		ColorPickerView pickerView = new ColorPickerView(getContext(), (int) (280 * ratio), (int) (200 * ratio), true);
		pickerView.setColor(initialColor);
		pickerView.mListener = listener;
		setContentView(pickerView);
		setCanceledOnTouchOutside(true);
	}
}
