/*
 * Presents two book pages side by side and routes each touch to the page under the finger. The
 * left page covers x from 0 to leftparams.width, and the right page covers the next
 * rightparams.width pixels, so the right page receives x minus the left width. In erase mode every
 * event goes to the erase functions of both visible pages. In draw mode a stroke goes to one page,
 * and when it crosses the gutter it is ended on that page and restarted on the other. Pages are
 * registered by number through addImageSection, and leftparams and rightparams must be set before
 * the first touch because every hit test reads their widths.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class CrossPageMotherBoard extends RelativeLayout{

	/**
	 * Maps a page number to the section that draws it; a lookup for a page that was never added
	 * gives null.
	 */
	HashMap<Integer, ImageSection> pageImageSection ;
	public ImageSection leftImageSection,rightImageSection;
	/**
	 * Filled only by the three-argument addImageSection; erase mode calls get on both visible
	 * pages, so each of them must be registered here first.
	 */
	HashMap<Integer, EraseEventFunction> pageEraseEventFunction;
	public EraseEventFunction eraseEventFunction;
	public DrawingEventFunction drawingEventFunction;
	public LayoutParams params,leftparams,rightparams;
	Rect left,right;
	public final String DEV ="CorssPageMotherBoard";
	Context context;
	ThisEvent thisEvent;
	
	public CrossPageMotherBoard(Context context) {
		super(context);
		this.context = context;
		
		thisEvent = new ThisEvent();
		this.setOnTouchListener(thisEvent);
		
		
		pageImageSection = new HashMap<Integer,ImageSection>();
		pageEraseEventFunction = new HashMap<Integer,EraseEventFunction>();
		
	}

	public void addImageSection(ImageSection imageSection,int page) {
		pageImageSection.put(page, imageSection);
	}
	public void addImageSection(ImageSection imageSection,int page,EraseEventFunction eraseEventFunction) {
		pageImageSection.put(page, imageSection);
		pageEraseEventFunction.put(page, eraseEventFunction);
	}
	/**
	 * Empties only the section map; erase functions registered per page stay in place.
	 */
	public void clearImageSection(){
		pageImageSection.clear();
	}
	/**
	 * Tests only x against the range 0 to the left width, and y is ignored. With both widths at
	 * 400, x = 400 falls in this range and in isInRight's, but onTouch checks the left page first.
	 */
	public boolean isInLeft(float x,float y){
		if(x>=0 && x<= leftparams.width)
			return true;
		else
			return false;
	}
	public boolean isInRight(float x,float y){
		if( x>=leftparams.width && x<=leftparams.width + rightparams.width )
			return true;
		else
			return false;
	}
	public boolean outRightBound(float x,float y){
		if( x>leftparams.width + rightparams.width )
			return true;
		else
			return false;
	}
	public boolean outLeftBound(float x,float y){
		if( x<0 )
			return true;
		else
			return false;
	}
	/**
	 * One handler serves both drawing and erasing; its flags and last point persist across the
	 * events of one gesture and are reset on each ACTION_DOWN.
	 */
	class ThisEvent implements View.OnTouchListener,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{

		/**
		 * Records which page the current stroke is on; both false means no page has taken it yet,
		 * and the code never sets both at once.
		 */
		boolean firstFromLeft = false,firstFromRight = false;
		GestureDetector  gestureDetector;
		/**
		 * Holds the last point forwarded to a page, in container coordinates, and is used as the
		 * start point when a stroke moves to the other page.
		 */
		float preX=0,preY=0;

		
		public ThisEvent(){
			gestureDetector = new GestureDetector(this);
		}

		public boolean onTouch(View arg0, final MotionEvent event) {
			Log.i(DEV, DEV+" "+event.getX()+" "+event.getY());
	         
			 // Pairs pages so an odd number sits on the left: CurrentSlice 4 gives pages 3 and 4,
			 // 3 also gives 3 and 4, and 0 gives -1 and 0. The leftPage >= 0 checks skip -1, and
			 // rightPage is skipped once it reaches SliceCount.
			 int leftPage = (Main.controller.CurrentSlice%2 == 0)?Main.controller.CurrentSlice-1:Main.controller.CurrentSlice
			         ,rightPage = (Main.controller.CurrentSlice%2 == 0)?Main.controller.CurrentSlice:Main.controller.CurrentSlice+1;

			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				firstFromLeft = firstFromRight =false;
				preX = preY = 0;
				// In erase mode this same event also gets TouchScroll in the branch further down.
				if( Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase ){

					if(leftPage >= 0 )
						pageEraseEventFunction.get(leftPage).TouchDown(pageImageSection.get(leftPage), event.getX(), event.getY());
					if(rightPage < Main.controller.SliceCount)
						pageEraseEventFunction.get(rightPage).TouchDown(pageImageSection.get(rightPage), event.getX()-leftparams.width, event.getY());
				   
				}
				
			}else if( event.getAction() == MotionEvent.ACTION_UP ){
				if( Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase ){
					 
			        if( leftPage >= 0 )
						pageEraseEventFunction.get(leftPage).TouchUp(pageImageSection.get(leftPage));
			        if(rightPage < Main.controller.SliceCount)
						pageEraseEventFunction.get(rightPage).TouchUp(pageImageSection.get(rightPage));

				}
			}
			
			if( Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw ){
				// A stroke crossing the page gutter is ended on one page and restarted on the other
				if( isInLeft(event.getX(),event.getY()) ){						
					if( !firstFromLeft && !firstFromRight )firstFromLeft = true;
					// The stroke came from the right page, so it is ended there at the right
					// page's local x and restarted on the left page at the last point seen on the
					// right, just across the gutter. This event is not forwarded, and preX is left
					// unchanged.
					if( firstFromRight && leftPage >= 0 ){
						drawingEventFunction.TouchUp(pageImageSection.get(rightPage), event.getX()-leftparams.width, event.getY());
						firstFromLeft = true;
						firstFromRight = false;
						drawingEventFunction.TouchDown(pageImageSection.get(leftPage), preX, preY);
					}else{
						preX = event.getX(); preY = event.getY();
						Log.i(DEV,"isInLeft");							
						GlobalSetting.drawOffsetX = 0;
						if( leftPage >= 0 )
							return drawingEventFunction.onTouch(pageImageSection.get(leftPage), event);
					}
				}
				else if(isInRight( event.getX(),event.getY() ) ){								
					if( !firstFromLeft && !firstFromRight )firstFromRight = true;
					Log.i(DEV,"isInRight");
					if( firstFromLeft && rightPage < Main.controller.SliceCount ){
						drawingEventFunction.TouchUp(pageImageSection.get(leftPage), event.getX(), event.getY());
						firstFromLeft = false;
						firstFromRight = true;
						// preX was recorded on the left page, so subtracting the left width puts
						// the start at or just before the right page's origin, e.g. 398 - 400 =
						// -2.
						drawingEventFunction.TouchDown(pageImageSection.get(rightPage),preX-leftparams.width, preY);
					}else{
						// This shared offset tells the drawing code that the right page begins at
						// the left page's width.
						GlobalSetting.drawOffsetX = leftparams.width;
						preX = event.getX(); preY = event.getY();
						if( rightPage < Main.controller.SliceCount )
							return drawingEventFunction.onTouch(pageImageSection.get(rightPage), event);
					}
				    
				}
				// Once the finger leaves the pair of pages, the stroke is ended and its flag
				// cleared, so no page keeps an open stroke.
				if( outRightBound(event.getX(),event.getY()) ){
					if( firstFromRight ){
					
						drawingEventFunction.TouchUp(pageImageSection.get(rightPage), event.getX()-leftparams.width, event.getY());
				        firstFromRight = false;
					}			
				}else if( outLeftBound(event.getX(),event.getY()) ){
					
					if( firstFromLeft ){
						
						drawingEventFunction.TouchUp(pageImageSection.get(leftPage), event.getX(), event.getY());
				        firstFromLeft = false;
					}
				}
				
			}else  if( Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase ){
				// The right page's x is shifted here so that it is local to that page.
				if( leftPage >= 0 )
					pageEraseEventFunction.get(leftPage).TouchScroll(pageImageSection.get(leftPage), event.getX(), event.getY());
		        if(rightPage < Main.controller.SliceCount)
					pageEraseEventFunction.get(rightPage).TouchScroll(pageImageSection.get(rightPage), event.getX()-leftparams.width, event.getY());
	            return true;
			}
			// This is reached in draw mode after a gutter crossing, an out-of-bounds point or a
			// missing page, and in other modes; every gesture callback below returns false or does
			// nothing.
			return gestureDetector.onTouchEvent(event);
		
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}	

		public boolean onDown(MotionEvent e) {
			return false;
		}	
		
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
        
		public void onLongPress(MotionEvent e) {
			
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
	    
		public void onShowPress(MotionEvent e) {
			
		}
     
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	    
	}
	
}
