package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.view.LongPressHighlightView;

/**
 * Touch listener of a LongPressHighlightView: a long press lights the point under the finger, the
 * light follows the finger while it stays down, and lifting the finger clears it.
 */
public class LongPressEventFunction implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private final LongPressHighlightView highlightView;
	private boolean longPressed = false;

	public LongPressEventFunction(Context context, LongPressHighlightView highlightView) {
		this.highlightView = highlightView;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				longPressed = true;
				LongPressEventFunction.this.highlightView.setLongPoint(new Point((int) e.getX(), (int) e.getY()));
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (longPressed)
				highlightView.setLongPoint(new Point((int) event.getX(), (int) event.getY()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (longPressed) {
				longPressed = false;
				highlightView.setLongPoint(null);
			}
			break;
		}
		return true;
	}
}
