/*
 * Turns touches on the bookcase screen into two actions: dragging a floating book and flinging
 * between views of the bookcase. onTouch moves the shared FliperBookCase.movingBook while it is
 * shown and the normal view is enabled, and drops it when the gesture ends. Other events go to a
 * GestureDetector whose fling callback calls FlingNext or FlingPrev on the bookcase.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

public class FlingBookCaseEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * The bookcase that fling callbacks call FlingNext or FlingPrev on.
	 */
	FliperBookCase bookCase;
	int touchY = 0;
	GestureDetector gestureDetector = new GestureDetector(this);
	
	public FlingBookCaseEventFunction(Context context) {
		super();
		// The context is cast here, so this listener must be built with a FliperBookCase as its
		// context or the constructor throws ClassCastException.
		bookCase = (FliperBookCase)context;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		
	         switch(event.getAction()) 
	         {
	         case MotionEvent.ACTION_DOWN:
	        	 Log.d("FonTouch", "ACTION_DOWN");
	             break;
	         case MotionEvent.ACTION_MOVE:

	        	 Log.d("FonTouch","ACTION_MOVE");
	        	 // A move only drags the book when the normal bookcase view is on and the book is
	        	 // shown; otherwise it falls through to the gesture detector.
	        	 if(Config.bookCaseNormalViewEnable==false || FliperBookCase.movingBook.getVisibility() != View.VISIBLE)
		        		 break;
	        	 
	        	 FliperBookCase.movingBook.updateXY((int)event.getRawX(),(int)event.getRawY());
	        	 Log.d("FonTouch","updateXY* X="+event.getRawX()+" Y="+event.getRawY());
	         // A handled move returns here, so it is not passed to the gesture detector.
	         return true;


			case MotionEvent.ACTION_CANCEL:
				Log.d("FonTouch","ACTION_CANCEL");
				break;

			case MotionEvent.ACTION_MASK:
				Log.d("FonTouch","ACTION_MASK");
				break;
			case MotionEvent.ACTION_OUTSIDE:
				Log.d("FonTouch","ACTION_OUTSIDE");
				break;
			// Up and any other action not listed above land here; a visible book is hidden and
			// dropped at the release point in screen coordinates.
			default:
				Log.d("FonTouch","END");
				if(FliperBookCase.movingBook.getVisibility() != View.VISIBLE)
        		break;
				
				FliperBookCase.movingBook.setVisibility(View.INVISIBLE);
	        	 FliperBookCase.movingBook.finishMoving(event.getRawX(),event.getRawY());
	         }
	         return gestureDetector.onTouchEvent(event);

 


	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,float px, float py) {

		if (e1 == null || e2 == null)
			return false;

		// Only horizontal travel over 150 pixels between the down and final events counts; e.g.
		// down at x=500 and release at x=300 gives 200, a leftward swipe, so FlingNext is called.
		if (Math.abs(e1.getX() - e2.getX()) > 150.0f)// 快速滑動
		{

			if (e1.getX() > e2.getX())// 往左邊花
			{
				bookCase.FlingNext();
			}
			else// 先右邊滑
			{
				bookCase.FlingPrev();
			}
		}
		
		return false;
	}
	

	@Override
	public void onLongPress(MotionEvent e) {
		 Log.d("FonTouch","onLongPress");
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
}
