/*
 * Feeds touches on a hyperlink object's view to that object. Each raw down, up, move and
 * extra-finger event goes to the matching HyperLinkObject handler, and then a GestureDetector
 * turns the same stream into long-press and single-tap callbacks. The detector's result becomes
 * the listener's result.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;

public class WebViewTouchEvent implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	private HyperLinkObject hyperLinkObject;
	private GestureDetector gestureDetector = new GestureDetector(this);

	public WebViewTouchEvent(HyperLinkObject hyperLinkObject)
	{
		this.hyperLinkObject = hyperLinkObject;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		// Masking drops the pointer index, so a second or later finger going down or up still
		// matches ACTION_POINTER_DOWN or ACTION_POINTER_UP.
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			hyperLinkObject.actionDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			hyperLinkObject.actionPointerDown(event);
			break;
		case MotionEvent.ACTION_UP:
			hyperLinkObject.actionUp(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			hyperLinkObject.actionPointerUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			hyperLinkObject.actionMove(event);
			break;

		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		hyperLinkObject.longPressEvent();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		hyperLinkObject.clickEvent(e);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// With false here the down event is reported unhandled, so the touched view's own touch
		// handling also runs.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}
}
