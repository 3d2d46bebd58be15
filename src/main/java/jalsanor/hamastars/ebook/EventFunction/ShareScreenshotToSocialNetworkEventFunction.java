/*
 * Lets the user drag out a rectangle on an ImageSection to choose part of the screen for sharing,
 * and reopens the screenshot choice layout on a double tap. onTouch handles drags only while the
 * controller's screenshotChoice is subScreen. The down point is remembered, each move rebuilds and
 * clamps the shared rect and redraws it on the active section, and the up either commits that rect
 * to the touched section or resets the share flow. Every event is also fed to the gesture
 * detector, which reports double taps back through onDoubleTap.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ShareScreenshotToSocialNetworkEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	private final String TAG = ShareScreenshotToSocialNetworkEventFunction.class.getSimpleName();
	private GestureDetector gestureDetector;

	/**
	 * Reused across move events and read again on up; the move branch takes left and top from the
	 * smaller coordinate of each axis.
	 */
	private Rect rect = new Rect();
	private int downX, downY;
	
	public ShareScreenshotToSocialNetworkEventFunction()
	{
		gestureDetector = new GestureDetector(this);
		gestureDetector.setOnDoubleTapListener(this);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// A double tap leaves rectangle selection: touch state is cleared and the share button is
		// shown unpressed before the choice layout returns.
		Utility.clearBookTouchState();
		Main.controller.buttonController.shareScreenshotToSocialNetworkButton.changeToUnPressedImage();
		Main.controller.showScreenshotChoiceLayout();
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (Main.controller.screenshotChoice.equals(GlobalSetting.ScreenshotChoice.subScreen))
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				downX = (int) event.getX();
				downY = (int) event.getY();
				
				// The previously active section is cleaned up first (input layout hidden, erase
				// drawing cleared, adjustment points hidden), and only then does the touched view
				// become Main.controller.imageSection, so the cleanup never hits the new one.
				Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
				Main.controller.imageSection.drawEraseSection(null);
				Main.controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
				Main.controller.imageSection = (ImageSection) v;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// A tap with no move leaves rect empty, so the area is 0 and the flow returns to
				// its initial state; a drag from (50,80) to (80,120) gives 30 × 40 = 1200 and is
				// committed.
				int widthOfScreenshot = Math.max(0, rect.right) - Math.max(0, rect.left);
				int heightOfScreenshot = Math.max(0, rect.bottom) - Math.max(0, rect.top);
				
				if (widthOfScreenshot * heightOfScreenshot > 0)
				{
					((ImageSection) v).drawScreenshotSection(rect);

					Main.controller.subScreenshotConfirmLayout.setVisibility(View.VISIBLE);
					Main.controller.screenshotChoiceLayout.setVisibility(View.GONE);
					InitialLayoutView.getSelf().replaceSubScreenshotConfirmLayout();
					
					((ImageSection) v).screenshotRect = new Rect(rect);
					
					// A fresh Rect is needed because the section keeps its own copy; it also means
					// a later tap without movement measures zero area instead of recommitting the
					// old rectangle.
					rect = new Rect();
				}
				else
				{
					Main.controller.returnToInitialStateOfShareScreenshot();
				}
				
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Corners come from comparing against the down point, so dragging from (50,80) up
				// and left to (20,60) still yields left 20, top 60, right 50, bottom 80.
				if (downX < (int) event.getX())
				{
					rect.left = downX;
					rect.right = (int) event.getX();
				}
				else
				{
					rect.left = (int) event.getX();
					rect.right = downX;
				}
				
				if (downY < (int) event.getY())
				{
					rect.top = downY;
					rect.bottom = (int) event.getY();
				}
				else
				{
					rect.top = (int) event.getY();
					rect.bottom = downY;
				}
				
				// Clamping keeps the edges within 0..width and 0..height of the view even when the
				// finger leaves it.
				rect.left = Math.max(0, rect.left);
				rect.right = Math.min(v.getWidth(), rect.right);
				rect.top = Math.max(0, rect.top);
				rect.bottom = Math.min(v.getHeight(), rect.bottom);
				
				Main.controller.imageSection.drawScreenshotSection(rect);
			}			
		}
		
		// onDown returns true, so the detector reports the down event as handled and the view
		// keeps receiving the move and up events that the branches above depend on.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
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
}
