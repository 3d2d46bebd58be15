/*
 * Erases a rectangle on an ImageSection chosen by dragging. Down stores the anchor point, each
 * scroll builds a rectangle from the anchor and the current point and has the section draw its
 * outline and prepare the erase, and release removes the outline and erases. TouchDown,
 * TouchScroll and TouchUp do the same for coordinates supplied by the caller, and double tap
 * leaves erase mode.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.Utility;

public class EraseEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	
	final String DEV = "EraseEventFunction";
	private GestureDetector GestureDetector;
	private int downX;
	private int downY;
	private View touchedView;
	/**
	 * Reused on every scroll, so the section receives the same Rect object each time with new
	 * bounds.
	 */
	private Rect rect = new Rect();

	public EraseEventFunction(Context context) {
		GestureDetector = new GestureDetector(this);
		GestureDetector.setOnDoubleTapListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		touchedView = v;
		// On release the outline is removed by passing null, then erase applies the prepared
		// rectangle.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			((ImageSection) touchedView).drawEraseSection(null);
			((ImageSection) touchedView).erase();
	
		}
		
		return GestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		downX = (int) e.getX();
		downY = (int) e.getY();
		
		return true;
	}
	
	public void TouchDown(View v, float x, float y) {

		downX = (int) x;
		downY = (int) y;
		
	}
	
	public void TouchUp(View v) {
		
		((ImageSection) v).drawEraseSection(null);
		((ImageSection) v).erase();
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		if (e2.getAction() == MotionEvent.ACTION_MOVE) {
			// 以按下點與目前點組成擦除範圍
			if (downX < (int) e2.getX()) {
				// Bounds are ordered so left <= right and top <= bottom: down at (200, 50) and
				// current (120, 90) give left 120, right 200, top 50, bottom 90.
				rect.left = downX;
				rect.right = (int) e2.getX();
			} else {
				rect.left = (int) e2.getX();
				rect.right = downX;
			}
			if (downY < (int) e2.getY()) {
				rect.top = downY;
				rect.bottom = (int) e2.getY();
			} else {
				rect.top = (int) e2.getY();
				rect.bottom = downY;
			}
			((ImageSection) touchedView).drawEraseSection(rect);
			((ImageSection) touchedView).prePareErase(rect);
		}
		
		return true;
	}
	
	/**
	 * Builds the same rectangle as onScroll from explicit coordinates; a null view is only logged.
	 */
	public boolean TouchScroll(View view, float x, float y) {
		
		if (downX < (int) x) {
			rect.left = downX;
			rect.right = (int) x;
		} else {
			rect.left = (int) x;
			rect.right = downX;
		}
		if (downY < (int) y) {
			rect.top = downY;
			rect.bottom = (int) y;
		} else {
			rect.top = (int) y;
			rect.bottom = downY;
		}
		if (view != null) {
			((ImageSection) view).drawEraseSection(rect);
			((ImageSection) view).prePareErase(rect);
		}  else {
			Log.d(DEV, "view = null");
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double tap clears the touch state and shows the erase button unpressed.
		Utility.clearBookTouchState();
		Main.controller.buttonController.eraseButton.changeToUnPressedImage();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

}
