package jalsanor.hamastars.ebook.EventFunction;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in rotation mode: a tap picks the pictures of a 360-degree
 * object placed there.
 */
public class RotationAddEventFunction implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private View view;

	public RotationAddEventFunction() {
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// true keeps the rest of the gesture coming to this listener
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				((ImageSection) view).addRotationObject((int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		return gestureDetector.onTouchEvent(event);
	}
}
