package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Touch listener of an ImageSection in edit-text mode: a drag outlines a rectangle from the down
 * point to the finger, and lifting the finger adds a text box of that rectangle and leaves the
 * mode. A tap with no area adds nothing.
 */
public class EditTextEventFunction implements View.OnTouchListener {

	private int downX, downY;
	private final Rect rect = new Rect();

	public EditTextEventFunction(Context context) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageSection section = (ImageSection) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			rect.setEmpty();
			break;
		case MotionEvent.ACTION_MOVE:
			// Edges ordered whatever the drag direction, and kept inside the section.
			int x = (int) event.getX();
			int y = (int) event.getY();
			rect.set(Math.max(0, Math.min(downX, x)), Math.max(0, Math.min(downY, y)),
					Math.min(v.getWidth(), Math.max(downX, x)), Math.min(v.getHeight(), Math.max(downY, y)));
			section.drawEditTextSection(rect);
			break;
		case MotionEvent.ACTION_UP:
			section.drawEditTextSection(null);
			if (!rect.isEmpty()) {
				section.addEditTextObject(new Rect(rect));
				Utility.clearBookTouchState();
				if (Main.controller.buttonController.textboxButton != null)
					Main.controller.buttonController.textboxButton.changeToUnPressedImage();
			}
			rect.setEmpty();
			break;
		case MotionEvent.ACTION_CANCEL:
			section.drawEditTextSection(null);
			rect.setEmpty();
			break;
		}
		return true;
	}
}
