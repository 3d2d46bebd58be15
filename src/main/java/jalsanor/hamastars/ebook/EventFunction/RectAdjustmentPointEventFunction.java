/*
 * Lets the user resize the screenshot selection by dragging one of eight handles around it. On
 * down the current selection is copied and the handle's index is looked up. Each move recomputes
 * the affected edges from the finger's travel, clamps them to the image section and redraws.
 * Finger-up stores the result as the new selection and either shows the confirm layout or, when
 * the selection has no area, returns to the initial share state.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Main;

public class RectAdjustmentPointEventFunction implements View.OnTouchListener {

	
	private int downX, downY;
	private int indexOfPoint;
	private Rect adjustedRect;
	
	private int currentX, currentY;
	/**
	 * Set when a dragged edge crosses the opposite edge, so the two edges swap roles; each flag is
	 * named for the edge that was crossed, and all are reset on down.
	 */
	private boolean leftFlip, rightFlip, topFlip, bottomFlip;
	private int draggedEdge;
	
	public RectAdjustmentPointEventFunction()
	{
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Raw screen coordinates keep the finger's travel independent of where the handle view
		// sits.
		currentX = (int)event.getRawX();
		currentY = (int)event.getRawY();
		
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = (int)event.getRawX();
			downY = (int)event.getRawY();
			// Working copy; screenshotRect stays unchanged until finger-up, so every move measures
			// from the edges as they were at down.
			adjustedRect = new Rect(Main.controller.imageSection.screenshotRect);
			leftFlip = false; rightFlip = false; topFlip = false; bottomFlip = false;
			
			Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
			indexOfPoint = Main.controller.imageSection.indexOfRectAdjustmentPoints.get((ImageView)v);
		}else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			
			// Handles 0, 3 and 5 move the left edge, 0, 1 and 2 the top, 2, 4 and 7 the right, and
			// 5, 6 and 7 the bottom, so 0, 2, 5 and 7 are corners.
			if(indexOfPoint == 0 || indexOfPoint == 3 || indexOfPoint == 5)
			{
				// With left 100, right 300 and a drag of +250 this gives 350, past the right edge,
				// so left becomes 300, right 350 and rightFlip is set; dragging back below 300
				// swaps them again.
				draggedEdge = currentX-downX+Main.controller.imageSection.screenshotRect.left;
				if(rightFlip == false)
				{
					if(draggedEdge > adjustedRect.right)
					{
						adjustedRect.left = adjustedRect.right;
						adjustedRect.right = draggedEdge;
						rightFlip = true;
					}else
					{
						adjustedRect.left = draggedEdge;
					}
				}else
				{
					if(draggedEdge < adjustedRect.left)
					{
						adjustedRect.right = adjustedRect.left;
						adjustedRect.left = draggedEdge;
						rightFlip = false;
					}else
					{
						adjustedRect.right = draggedEdge;
					}
				}
			}
			
			if(indexOfPoint == 0 || indexOfPoint == 1 || indexOfPoint == 2)
			{
				draggedEdge = currentY-downY+Main.controller.imageSection.screenshotRect.top;
				if(bottomFlip == false)
				{
					if(draggedEdge > adjustedRect.bottom)
					{
						adjustedRect.top = adjustedRect.bottom;
						adjustedRect.bottom = draggedEdge;
						bottomFlip = true;
					}else
					{
						adjustedRect.top = draggedEdge;
					}
				}else
				{
					if(draggedEdge < adjustedRect.top)
					{
						adjustedRect.bottom = adjustedRect.top;
						adjustedRect.top = draggedEdge;
						bottomFlip = false;
					}else
					{
						adjustedRect.bottom = draggedEdge;
					}
				}
			}
			if(indexOfPoint == 2 || indexOfPoint == 4 || indexOfPoint == 7)
			{
				// Mirror of the left-edge case: a right edge dragged below the left edge becomes
				// the new left and sets leftFlip.
				draggedEdge = currentX-downX+Main.controller.imageSection.screenshotRect.right;
				if(leftFlip == false)
				{
					if(draggedEdge < adjustedRect.left)
					{
						adjustedRect.right = adjustedRect.left;
						adjustedRect.left = draggedEdge;
						leftFlip = true;
					}else
					{
						adjustedRect.right = draggedEdge;
					}
				}else
				{
					if(draggedEdge > adjustedRect.right)
					{
						adjustedRect.left= adjustedRect.right;
						adjustedRect.right= draggedEdge;
						leftFlip =false;
					}else
					{
						adjustedRect.left = draggedEdge;
					}
				}
			}
			if(indexOfPoint == 5 || indexOfPoint == 6 || indexOfPoint == 7)
			{
				draggedEdge = currentY-downY+Main.controller.imageSection.screenshotRect.bottom;
				if(topFlip == false)
				{
					if(draggedEdge < adjustedRect.top)
					{
						adjustedRect.bottom = adjustedRect.top;
						adjustedRect.top = draggedEdge;
						topFlip = true;
					}else
					{
						adjustedRect.bottom = draggedEdge;
					}
				}else
				{
					if(draggedEdge > adjustedRect.bottom)
					{
						adjustedRect.top = adjustedRect.bottom;
						adjustedRect.bottom = draggedEdge;
						topFlip = false;
					}else
					{
						adjustedRect.top = draggedEdge;
					}
				}
			}
			
			// Edges are kept inside the image section after any swap.
			adjustedRect.left = Math.max(0, adjustedRect.left);
			adjustedRect.right = Math.min(Main.controller.imageSection.getWidth(), adjustedRect.right);
			adjustedRect.top = Math.max(0, adjustedRect.top);
			adjustedRect.bottom = Math.min(Main.controller.imageSection.getHeight(), adjustedRect.bottom);
			Main.controller.imageSection.drawScreenshotSection(adjustedRect);
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			Main.controller.imageSection.screenshotRect = new Rect(adjustedRect);
			Main.controller.imageSection.drawScreenshotSection(adjustedRect);
			
			int widthOfScreenshot = Math.max(0, adjustedRect.right) - Math.max(0, adjustedRect.left);
			int heightOfScreenshot = Math.max(0, adjustedRect.bottom) -Math.max(0, adjustedRect.top);
			// A zero area, such as left equal to right, counts as no selection.
			if(widthOfScreenshot*heightOfScreenshot > 0)
			{
				Main.controller.subScreenshotConfirmLayout.setVisibility(View.VISIBLE);

				InitialLayoutView.getSelf().replaceSubScreenshotConfirmLayout();
				Main.controller.imageSection.screenshotRect = new Rect(adjustedRect);
			}else
			{
				Main.controller.returnToInitialStateOfShareScreenshot();
			}

		}
		return true;
	}
}
