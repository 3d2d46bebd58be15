/*
 * Scrubs through bitmap frames shown as the background of a rotation image view as the finger
 * drags horizontally. In looping mode, each horizontal step of dif pixels moves one frame forward
 * or back with wrap-around; otherwise the frame follows the finger in slices of block pixels.
 * Frame changes go through updateBackground, which also sends a screen-sync message naming the
 * frame. A double tap toggles full screen and recomputes the slice width. setView and
 * setLoopingEnalbe must be called before setBitmapDrawable, which draws the first frame and picks
 * block or dif.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RotationImageEventFunction implements View.OnTouchListener
,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener
{
	final String DEV="RotationImageEventFunction";
	BitmapDrawable[] bitmapDrawable;
	/**
	 * dif is the drag distance for one looping frame step, 15 until setBitmapDrawable sets it;
	 * preX is the x at the last step or down.
	 */
	private int currentX,preX,dif=15,preCurrentImage;
	float lastX,lastY;
	boolean looping;
	RotationImageObject rotationImageObject;
	RelativeLayout.LayoutParams layoutParams;
	/**
	 * Frame count used for wrapping and range checks.
	 */
	public int bound;
	/**
	 * Slice width in pixels per frame in non-looping mode.
	 */
	public int block;

	public boolean ScaleAble=false;
	public int parentWidth;
	public int parentHeight;

	GestureDetector gestureDetector;
	FullScreenViewController fullScreenViewController;
	public boolean doubleTapEnable=false;

	String identifier;
	int page;
	/**
	 * Maps frame file names to frame indices; updateBackground sends each name whose index matches
	 * the shown frame.
	 */
	HashMap<String,Integer> XFileNameDic;

	public IntroductionViewVer3 introductionViewVer3;

	public RotationImageEventFunction(Context _context,RelativeLayout.LayoutParams _layoutParams,String _identifier,int _page,HashMap<String,Integer> _XFileNameDic)
	{
		layoutParams=_layoutParams;
		identifier=_identifier;
		page=_page;
		XFileNameDic=_XFileNameDic;


		gestureDetector=new GestureDetector(this);

		fullScreenViewController=new FullScreenViewController(_layoutParams);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		currentX=(int) event.getX();
		if(looping)
		{
			switch(event.getAction()&MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// Parent scrolling is off from down to up so horizontal drags scrub frames instead
				// of scrolling the page.
				Main.ScrollView.setScrollEnable(false);
				rotationImageObject.start.set(event.getRawX(), event.getRawY());
				rotationImageObject.lastX=rotationImageObject.start.x;
				rotationImageObject.lastY=rotationImageObject.start.y;
				rotationImageObject.modifypositionX= event.getRawX() - event.getX() - rotationImageObject.iniLeftMargin;
				rotationImageObject.modifypositionY= event.getRawY() - event.getY() - rotationImageObject.iniTopMargin;
				preX=currentX;
				break;
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				break;
			}
			// At most one step per event however far the finger moved; with dif 10, bound 36 and
			// frame 35, a 12 px move right wraps to frame 0.
			if(currentX-preX>dif)
			{
				Log.d("rotationImage", "right");
				preX=currentX;
				rotationImageObject.currentImage=(++rotationImageObject.currentImage)%(bound);
				updateBackground(rotationImageObject.currentImage);
			}else if(preX-currentX>dif)
			{
				Log.d("rotationImage", "left");
				preX=currentX;
				rotationImageObject.currentImage--;
				if(rotationImageObject.currentImage<0) rotationImageObject.currentImage=bound-1;
				updateBackground(rotationImageObject.currentImage);
			}else{
				Log.d("rotationImage", "none");
			}
		}else
		{
			switch(event.getAction()&MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				Main.ScrollView.setScrollEnable(false);
				// Frame under the finger: block 10 and x 125 give frame 12.
				rotationImageObject.currentImage=(int) (event.getX()/block);
				preX=currentX;
				preCurrentImage=rotationImageObject.currentImage;
				updateBackground(rotationImageObject.currentImage);
				break;
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// currentImage stays at the down frame, so moving from x 125 to 157 with block 10
				// shows frame 15; offsets outside 0 to bound-1 are ignored.
				if(rotationImageObject.currentImage+(currentX-preX)/block<bound
					&&rotationImageObject.currentImage+(currentX-preX)/block>-1)
					updateBackground(rotationImageObject.currentImage+(currentX-preX)/block);
			}
		}

		// Every event reaches the detector so double taps are seen; because onDown returns true,
		// this returns true on down and the view keeps receiving the gesture.
		return gestureDetector.onTouchEvent(event);

	}

	private boolean doScaleAction(View v, MotionEvent event) 
	{
		float x=event.getX();
		float y=event.getY();
		boolean retval=false;


		// Only touches in the 50 by 50 pixel top-left corner move the view; others return false.
		if(x<50&&y<50)
		{

			retval=true;
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) 
			{
			case MotionEvent.ACTION_DOWN:
				Main.ScrollView.setScrollEnable(false);
				lastX=event.getRawX();
				lastY=event.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("RotationImageEventFunction", "ACTION_MOVE");
				// Calculate the move difference .
				int posX = (int) (event.getRawX() - lastX);
				int posY = (int) (event.getRawY() - lastY);

				// Reset the last position .
				lastX += posX;
				// Adding the truncated step rather than the raw position keeps fractional
				// leftovers for the next move.
				lastY += posY;


				// Update the layout position
				layoutParams.leftMargin=layoutParams.leftMargin+posX;
				layoutParams.topMargin=layoutParams.topMargin+posY;
				// Position is kept as a fraction of the parent size, e.g. margin 200 in an
				// 800-wide parent gives 0.25.
				rotationImageObject.scaleX=(layoutParams.leftMargin/(double)parentWidth);
				rotationImageObject.scaleY=(layoutParams.topMargin/(double)parentHeight);
				rotationImageObject.requestLayout();
				break;


			}
		}

		return retval;
	}  
	public void setBitmapDrawable(BitmapDrawable[] _bitmapDrawable,int _bound)
	{
		bound=_bound;
		bitmapDrawable=_bitmapDrawable;
		updateBackground(rotationImageObject.currentImage);
		// Width divided by frame count: 360 px and 36 frames give block or dif 10.
		if(!looping)block=layoutParams.width/_bitmapDrawable.length;
		else dif=layoutParams.width/_bitmapDrawable.length;

	}
	public void updateBackground(int _currentImage)
	{
		// Missing bitmaps or an index past the array leave the view transparent.
		if(bitmapDrawable!=null&&bitmapDrawable.length>_currentImage)
		{
			rotationImageObject.setBackgroundDrawable(bitmapDrawable[_currentImage]);

			// Only a sending or observable screen-sync role broadcasts frame changes.
			if(Config.screenSynchronousEnable
					&&(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender||
					GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			{
				for(String key:XFileNameDic.keySet())
				{
					if(XFileNameDic.get(key)==_currentImage)
					{
						// The message format depends on whether an introduction view owns this
						// image.
						if(introductionViewVer3!=null)
							introductionViewVer3.sendBookSyncMessage(identifier+":XFileName:"+key);
						else
							Main.controller.sendBookSyncMessage(page+","+identifier+",XFileName:"+key);
					}
				}
			}


		}else
		{
			rotationImageObject.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	public void setView(RotationImageObject _rotationImageObject)
	{
		rotationImageObject=_rotationImageObject;
		fullScreenViewController.setThisLayout(rotationImageObject);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.d("RotationImageEventFunction", "onDoubleTap");
		if(doubleTapEnable)
		{
			Log.d("RotationImageEventFunction", "fullScreenViewController.doubleTapEvent");
			fullScreenViewController.doubleTapEvent();
			// Both branches recompute block from the toggled width so x/block still spans the
			// resized view; dif is left unchanged in looping mode.
			if(GlobalSetting.pictureFullscreenMode== GlobalSetting.VideoFullScreenMode.origin)
			{
				if(!looping)
					block=fullScreenViewController.layoutParams.width/bitmapDrawable.length;
			}
			else
			{
				if(!looping)
					block=fullScreenViewController.layoutParams.width/bitmapDrawable.length;
			}

		}
		return true;
	}
	/**
	 * Toggles full screen like a double tap and, with sync on, tells peers the resulting mode,
	 * chosen by pictureFullscreenMode as read after the toggle.
	 */
	public void doubleTapAction()
	{
		fullScreenViewController.doubleTapEvent();
		if(GlobalSetting.pictureFullscreenMode== GlobalSetting.VideoFullScreenMode.origin)
		{
			if(!looping)
				block=fullScreenViewController.layoutParams.width/bitmapDrawable.length;
			if(Config.screenSynchronousEnable
					&&(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender||
					GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
				if(introductionViewVer3!=null)
					introductionViewVer3.sendBookSyncMessage(identifier+":NORMAL_MODE");
				else
					Main.controller.sendBookSyncMessage(page+","+identifier+",NORMAL_MODE");
		}
		else
		{
			if(!looping)
				block=fullScreenViewController.layoutParams.width/bitmapDrawable.length;
			if(Config.screenSynchronousEnable
					&&(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender||
					GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
				if(introductionViewVer3!=null)
					introductionViewVer3.sendBookSyncMessage(identifier+":FULLSCREEN_MODE");
				else
					Main.controller.sendBookSyncMessage(page+","+identifier+",FULLSCREEN_MODE");
		}
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {

	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	/**
	 * Must precede setBitmapDrawable, which uses the flag to set block or dif.
	 */
	public void setLoopingEnalbe(boolean _looping)
	{
		looping=_looping;
	}

}
