/*
 * Lets an interactive object on a page both show a press highlight and turn the page with a
 * horizontal swipe. onTouch shows or hides the object's highlight view when highlighting is
 * configured, then hands every event to a GestureDetector built with the inner listener. Its fling
 * callback calls Main.controller's nextPage or prevPage.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class InteractiveObjectFlingEventFunction implements View.OnTouchListener {

	GestureDetector gestureDetector;
	/**
	 * Stamped with System.nanoTime on each down.
	 */
	long downTime;
	
	public InteractiveObjectFlingEventFunction( Context context) {
		gestureDetector = new GestureDetector(context,new GestureListener());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{		
			// The highlight is shown on down and hidden on up or cancel only for the two object types below;
			// other views skip it.
			if(Config.clickHighlight){
			//點擊螢光筆功能
				if(event.getAction() == MotionEvent.ACTION_DOWN) {				
					downTime = System.nanoTime();
					if(v instanceof InteractiveTouchRectangleObject){
						ClickOperation.showHighLight(((InteractiveTouchRectangleObject)v).highlightView);
					}
					else if(v instanceof LimitedRangeObject){
						ClickOperation.showHighLight(((LimitedRangeObject)v).highlightView);
					}
				} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					
					if(v instanceof InteractiveTouchRectangleObject){
						ClickOperation.hideHighLight(((InteractiveTouchRectangleObject)v).highlightView);
					}
					else if(v instanceof LimitedRangeObject){
						ClickOperation.hideHighLight(((LimitedRangeObject)v).highlightView);
					}
				}
			}
			
				
			// The detector's answer is returned; since onDown returns false, a down is reported
			// unhandled and the view's own touch handling also receives it.
			return gestureDetector.onTouchEvent(event);
		}
		catch(NullPointerException e){
			// A NullPointerException is logged and the event reported as unhandled.
			Log.d("InteractiveObjectFlingEventFunction","onTouch NullPointerException "+e.toString());
		}
		
		return false;
	}
	
	
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {	
		
        @Override
        public boolean onDown(MotionEvent e)
        {
            Log.d("VideoGesture", "onDown");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {               
               // Swipes are consumed but ignored while board drag-and-drop is enabled or when the
               // horizontal travel is under 100 pixels.
               if(Main.controller.motherBoardMouseDragDropEventEnable || 
            		   Math.abs(e1.getX() - e2.getX()) < 100.0f)
            	   return true;

               // The direction depends on bookTurnSide: with TurnLeft, a swipe from x=400 to x=250
               // (150 pixels leftward) calls nextPage; with any other setting the same swipe calls
               // prevPage.
               if (e1.getX() > e2.getX())// 往左邊花
               {
   					if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft)
   						Main.controller.nextPage();
   					else
   						Main.controller.prevPage();
   				} else// 先右邊滑
   				{
   					if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft)
   						Main.controller.prevPage();
   					else
   						Main.controller.nextPage();
   				}

               return true;

        }

        /**
         * Taps and double taps are left unhandled.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        { 
            return false;
        }
    }
	

	
}
