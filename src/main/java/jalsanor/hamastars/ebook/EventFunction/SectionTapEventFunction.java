package jalsanor.hamastars.ebook.EventFunction;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in one of the adding modes: a tap on the page calls onTap
 * with the section and the tapped point.
 */
public abstract class SectionTapEventFunction implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private View view;

	public SectionTapEventFunction() {
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// true keeps the rest of the gesture coming to this listener
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap((ImageSection) view, (int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	protected abstract void onTap(ImageSection section, int x, int y);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		return gestureDetector.onTouchEvent(event);
	}
}
