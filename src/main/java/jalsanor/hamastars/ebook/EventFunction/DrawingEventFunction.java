/*
 * Records freehand pen strokes on an ImageSection. A stroke starts as a cleared point list plus a
 * path move, each move appends a point and hands the path to the section for live drawing, and
 * release passes the point list to addBrushObject and clears the live path. Events arrive either
 * through onTouch, with the gesture detector's onDown starting the stroke, or through explicit
 * TouchDown and TouchUp calls with given coordinates. Double tap leaves drawing mode.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class DrawingEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	
	final String DEV = "DrawingEventFunction";
	GestureDetector gestureDetector;
	private float x;
	private float y;
	private View touchedView;
	private Path linePath;
	boolean firstTimeEnter = true;
	/**
	 * One list object is reused for every stroke: it is cleared when the next stroke starts, not
	 * when it is handed to the section.
	 */
	private List<PointF> points;
	int moveCount=0;
	public int page = 0;
	private PointF point;
	/**
	 * True while a stroke is open; in two-page mode a move arriving with it false opens a new
	 * stroke at that point.
	 */
	boolean onDown = false;

	public DrawingEventFunction(Context context) {
		gestureDetector = new GestureDetector(this);
		linePath = new Path();
		points = new ArrayList<PointF>();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchedView = v;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d(DEV, "onTouch-ACTION_UP");
			((ImageSection) touchedView).addBrushObject(points);
			((ImageSection) touchedView).clearLinePath();
			Log.d(DEV, "onTouch ACTION_UP");

			onDown = false;
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveCount++;
			
			if (Config.TwoPageCorssNoteEnable) {
				// Two-page mode shifts x left by drawOffsetX; for example x 820 with an offset of
				// 768 is stored as 52.
				x = event.getX() - GlobalSetting.drawOffsetX;
				if(onDown == false){
					y = event.getY();
					points.clear();
					point = new PointF(x, y);
					points.add(point);
					linePath.moveTo(x, y);
				}
			} else {
				x = event.getX();
			}
			
			y = event.getY();
			// The new brush keeps a single-page stroke in board coordinates, as onDown does.
			if (Config.brushNewVer && !Config.TwoPageCorssNoteEnable) {
				// With a scale ratio of 2, a touch at (300, 100) is stored as (150, 50).
				x = x / (float) Main.controller.motherBoardContainer.getScaleRatio();
				y = y / (float) Main.controller.motherBoardContainer.getScaleRatio();
			}
			point = new PointF(x, y);
			points.add(point);
			linePath.lineTo(x, y);
			((ImageSection) touchedView).setPath(linePath);
			onDown = true;
			
		}
		
		// The detector runs after the move handling, and on a down event it calls onDown, which
		// starts the stroke.
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Commits a stroke from explicit coordinates, used as given with no offset or scaling; the
	 * final point is appended before the list is handed over.
	 */
	public void TouchUp(View v, float x, float y) {
		
		Log.d(DEV, "TouchUp " + x + " " + y);
		
		touchedView = v;
		point = new PointF(x, y);
		points.add(point);
		linePath.moveTo(x, y);
		((ImageSection) touchedView).addBrushObject(points);
		((ImageSection) touchedView).clearLinePath();
		onDown = false;
		
	}
	
	/**
	 * Starts a stroke from explicit coordinates, clearing the section's live path and the point
	 * list first.
	 */
	public void TouchDown(View v, float x, float y) {

		Log.d(DEV, "TouchDown " + x + " " + y);
				
		touchedView = v;
		((ImageSection) touchedView).clearLinePath();
		points.clear();
		point = new PointF(x, y);
		points.add(point);
		linePath.moveTo(x, y);
		onDown = true;
		
	}
	
	public void TouchScroll(View v, float x, float y) {
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
			// The new-brush branch divides by the board scale and neither subtracts the two-page
			// offset nor sets the onDown flag, so with two-page mode also on the first move
			// restarts the stroke at its own point.
			if (Config.brushNewVer) {
				x = e.getX()/(float) Main.controller.motherBoardContainer.getScaleRatio();
				y = e.getY()/(float) Main.controller.motherBoardContainer.getScaleRatio();
				points.clear();
				point = new PointF(x, y);
				points.add(point);
				linePath.moveTo(x, y);
				
			} else {
				if (Config.TwoPageCorssNoteEnable) {
					x = e.getX() - GlobalSetting.drawOffsetX;
				} else {
					x = e.getX();
				}
				y = e.getY();
				points.clear();
				point = new PointF(x, y);
				points.add(point);
				linePath.moveTo(x, y);
				Log.d(DEV, "onDown " + x + " " + y);
				onDown = true;
			}
		// Returning true for the down event keeps the view receiving the moves and release of this
		// gesture.
		return true;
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
		return false;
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
		Log.d(DEV, "onDoubleTap double Tap");
		// The detector delivers double taps because this class implements OnDoubleTapListener;
		// each pen and palette button is null-checked before being shown unpressed, since any of
		// them may be absent.
		Utility.clearBookTouchState();
		if (Main.controller.buttonController.drawButton_black != null) {
			Main.controller.buttonController.drawButton_black.changeToUnPressedImage();
		}
		if (Main.controller.buttonController.drawButton_blue != null) {
			Main.controller.buttonController.drawButton_blue.changeToUnPressedImage();
		}
		if (Main.controller.buttonController.drawButton_red != null) {
			Main.controller.buttonController.drawButton_red.changeToUnPressedImage();
		}
		if (Main.controller.buttonController.paletteButton != null) {
			Main.controller.buttonController.paletteButton.changeToUnPressedImage();
		}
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
