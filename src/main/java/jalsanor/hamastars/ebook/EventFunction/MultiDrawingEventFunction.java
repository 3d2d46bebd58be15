/*
 * Turns touches on the drawing board into brush strokes or a rectangular erase, depending on the
 * controller's touch state. onTouch handles finger-up itself, then passes every event to a
 * GestureDetector whose onDown and onScroll callbacks start and extend the stroke or the erase
 * box. A finished stroke goes to the board as a point list, and a finished erase clears the touch
 * state; a double tap also leaves any active state.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class MultiDrawingEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	private final String DEV = MultiDrawingEventFunction.class.getSimpleName();
	
	private GestureDetector gestureDetector = new GestureDetector(this);
	
	/**
	 * Points of the stroke in progress, emptied on each down in draw state and handed to the board
	 * on finger-up.
	 */
	private ArrayList<PointF> pointCollection = new ArrayList<PointF>();
	/**
	 * Kept across strokes; each down only starts a new contour with moveTo.
	 */
	private Path linePath = new Path();
	
	/**
	 * Fixed corner of the erase box, set on down in erase state and read by onScroll.
	 */
	private PointF eraseStart = null;

	
	public MultiDrawingEventFunction(Context context)
	{
		
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		Log.d(DEV ,DEV + ".onDoubleTap" );
		// Any non-none state counts, so a double tap leaves drawing or erasing and restores the
		// button image.
		if(Main.controller.currentTouchState != GlobalSetting.CurrentTouchState.none)
		{
			Utility.clearBookTouchState();
			Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
		}
		
		return true;
	}
	

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		if(Main.controller.currentTouchState != GlobalSetting.CurrentTouchState.none)
		{
			if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw)
			{
				PointF p = new PointF(e.getX(),e.getY());
				pointCollection.clear();
				pointCollection.add(p);
				linePath.moveTo(p.x, p.y);
				
			}
			if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase)
			{
				eraseStart = new PointF(e.getX() , e.getY());
			}
		}
		// Returning true makes onTouch report the down as handled, so the view keeps delivering
		// the move and up events.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
	{
		if(e2.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw)
			{
				PointF p = new PointF(e2.getX(),e2.getY());
				pointCollection.add(p);
				linePath.lineTo(p.x, p.y);
				Main.controller.multiDrawingBoard.getUserDrawingView().drawBrushPath(linePath);
			}
			
			if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase)
			{
				Rect r =new  Rect();
				// Corners are sorted per axis so the box is valid in any drag direction; start
				// (100, 50) and finger (40, 80) give left 40, right 100, top 50, bottom 80.
				if((int)eraseStart.x < (int) e2.getX() )
				{
					r.left = (int)eraseStart.x;
					r.right = (int)e2.getX();
				}else
				{
					r.left = (int)e2.getX();
					r.right = (int)eraseStart.x;
				}
				if((int)eraseStart.y < (int) e2.getY())
				{
					r.top = (int)eraseStart.y;
					r.bottom = (int) e2.getY();
				}else
				{
					r.top = (int)e2.getY();
					r.bottom = (int)eraseStart.y;
				}
					
				Main.controller.multiDrawingBoard.getUserDrawingView().drawEraseRectangle(r);
				// Each move only previews and marks the region; the erase itself waits for
				// finger-up.
				Main.controller.multiDrawingBoard.preparingErase(r);
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{	
		// Finger-up is caught here, before the detector sees it, because the scroll callbacks do
		// not report the end of a drag.
		if(event.getAction() == MotionEvent.ACTION_UP &&
			Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw)
		{
			Main.controller.multiDrawingBoard.addBrushNote(pointCollection);
			Main.controller.multiDrawingBoard.getUserDrawingView().clearBrushPath();
		}
		
		
		if(event.getAction() == MotionEvent.ACTION_UP &&
			Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase)
		{
			// Null removes the preview box before the marked region is erased.
			Main.controller.multiDrawingBoard.getUserDrawingView().drawEraseRectangle(null);
			Main.controller.multiDrawingBoard.erase();
			Utility.clearBookTouchState();
			Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
		}
		return gestureDetector.onTouchEvent(event);
	}
}
