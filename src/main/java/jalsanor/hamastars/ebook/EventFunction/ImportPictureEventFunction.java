package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in import-picture mode: a tap asks for the picture source,
 * and the picture is placed there.
 */
public class ImportPictureEventFunction implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private View view;

	public ImportPictureEventFunction(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// true keeps the rest of the gesture coming to this listener
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				((ImageSection) view).addPictureChoiceDialog((int) e.getX(), (int) e.getY());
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
