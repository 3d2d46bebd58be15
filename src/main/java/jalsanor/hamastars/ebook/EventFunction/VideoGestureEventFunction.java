/*
 * Routes touches on video views to tap, double-tap and page-turn actions. onTouch records which of
 * the three supported view types was touched, clears the others, stamps finalTouchTime, and passes
 * the event to a GestureDetector. Its GestureListener reads those fields to call videoClick or
 * videoDoubleClick on the matching view. A horizontal fling turns the page unless mother-board
 * drag and drop is enabled.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class VideoGestureEventFunction implements View.OnTouchListener
{
	GestureDetector gestureDetector;
	/**
	 * At most one of these three is set per touch; onTouch clears all of them first so a callback
	 * never acts on a view from an earlier touch.
	 */
	VideoObjectV2 videoV2;
	VideoObjectV3 videoV3;
	VideoSection videoSection;

	public VideoGestureEventFunction(Context context)
	{
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Log.d("VideoGesture", "onSingleTapConfirmed");

			if (videoV2 != null)
			{
				// The time is stamped again here because single-tap confirmation arrives only
				// after the double-tap timeout, later than the touch itself.
				videoV2.finalTouchTime = System.nanoTime();
				videoV2.videoClick();
			}
			else if (videoV3 != null)
			{
				videoV3.finalTouchTime = System.nanoTime();
				videoV3.videoClick();
			}
			else
			{
				videoSection.videoClick();
			}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			Log.d("VideoGesture", "onDoubleTap");

			if (videoV2 != null)
			{
				videoV2.finalTouchTime = System.nanoTime();
				videoV2.videoDoubleClick();
			}
			else if (videoV3 != null)
			{
				videoV3.finalTouchTime = System.nanoTime();
				videoV3.videoDoubleClick();
			}
			else
			{
				videoSection.videoDoubleClick();
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Only horizontal travel counts: a fling from x 400 to x 250 moves 150 ≥ 100 pixels
			// leftward, giving nextPage when the book turns left and prevPage otherwise.
			if (Main.controller.motherBoardMouseDragDropEventEnable == false && Math.abs(e1.getX() - e2.getX()) >= 100)
			{
				if (e1.getX() > e2.getX())
				{
					if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft)
					{
						Main.controller.nextPage();
					}
					else
					{
						Main.controller.prevPage();
					}
				}
				else
				{
					if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft)
					{
						Main.controller.prevPage();
					}
					else
					{
						Main.controller.nextPage();
					}
				}
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			Log.d("VideoGesture", "onDown");
			// Returning true makes the detector report the down event as handled, so the view
			// receives the rest of the gesture.
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		videoV2 = null;
		videoV3 = null;
		videoSection = null;

		if (v instanceof VideoObjectV2)
		{
			videoV2 = (VideoObjectV2) v;
			videoV2.finalTouchTime = System.nanoTime();
		}
		else if (v instanceof VideoObjectV3)
		{
			videoV3 = (VideoObjectV3) v;
			videoV3.finalTouchTime = System.nanoTime();
		}
		else if (v instanceof VideoSection)
		{
			videoSection = (VideoSection) v;
		}

		// Stays false when detection throws, so such a touch is reported as not handled.
		boolean returnValue = false;
		try
		{
			returnValue = gestureDetector.onTouchEvent(event);
		}
		catch (NullPointerException e)
		{
			// 忽略手勢偵測時的 NullPointerException，僅記錄
			Log.d("VideoGestureEventFunction", "onTouch NullPointerException " + e.toString());
		}

		return returnValue;
	}
}
