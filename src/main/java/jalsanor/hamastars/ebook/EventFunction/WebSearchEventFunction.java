package jalsanor.hamastars.ebook.EventFunction;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchDialogView;

/**
 * Touch listener of an ImageSection in web-search mode: a tap opens the keyword dialog, whose
 * result is added as a web-search note there.
 */
public class WebSearchEventFunction implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private View view;

	public WebSearchEventFunction() {
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// true keeps the rest of the gesture coming to this listener
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				WebSearchDialogView dialog = Main.controller.webSearchDialogView;
				dialog.setPage(((ImageSection) view).page);
				dialog.setLocation((int) e.getX(), (int) e.getY());
				dialog.show();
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
