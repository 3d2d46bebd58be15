package jalsanor.hamastars.ebook.EventFunction;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in paste or textbox mode: a tap adds a sticky note there.
 */
public class StickyAddEventFunction implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private View view;

	public StickyAddEventFunction() {
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// true keeps the rest of the gesture coming to this listener
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				((ImageSection) view).addSticky((int) e.getX(), (int) e.getY());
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
