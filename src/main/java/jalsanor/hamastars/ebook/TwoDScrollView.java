package jalsanor.hamastars.ebook;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The FrameLayout that holds the book container. While scrolling is enabled it scrolls the
 * container both ways when it is larger than this view (drag and fling), zooms it with two
 * fingers between 1 and Config.maxPinchZoomRatio, and turns the page on a horizontal swipe when
 * gesture page turning is on and the book is not zoomed in (or Config.turnPageByGestureOnZoomIn).
 * Touch handlers that need the drag themselves switch scrolling off with setScrollEnable(false).
 */
public class TwoDScrollView extends FrameLayout {

	/** Horizontal travel in pixels a swipe needs to turn the page. */
	private static final int TURN_PAGE_DISTANCE = 100;

	private boolean scrollEnable = true;
	private final OverScroller scroller;
	private final ScaleGestureDetector scaleDetector;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float downX, downY, lastX, lastY;
	private boolean dragging, scaled;

	public TwoDScrollView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				MotherBoardContainer container = Main.controller.motherBoardContainer;
				double ratio = container.getScaleRatio();
				scaled = true;
				// The book point under the fingers, in unscaled book coordinates.
				container.setStarMidPoint(new PointF((float) ((detector.getFocusX() + getScrollX()) / ratio),
						(float) ((detector.getFocusY() + getScrollY()) / ratio)));
				container.reSizeStart();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				MotherBoardContainer container = Main.controller.motherBoardContainer;
				double ratio = container.getScaleRatio() * detector.getScaleFactor();
				ratio = Math.max(1.0, Math.min(Config.maxPinchZoomRatio, ratio));
				container.reSizeBook(ratio, (int) detector.getFocusX(), (int) detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				MotherBoardContainer container = Main.controller.motherBoardContainer;
				container.reSizeEnd();
				if (Config.loadScaleImage && container.getScaleRatio() > 1.0d) {
					container.loadOriginImage();
				}
			}
		});
	}

	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
	}

	/** Scrolls to x, y in pixels without keeping inside the book. */
	public void superScrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Scrolls to a position received by screen sync: x and y are the scroll offset as a fraction of
	 * the book size times the scale ratio, e.g. 0.5 at scale 2 on a book 1200 wide is 300 pixels.
	 */
	public void superScrollTo(double x, double y) {
		MotherBoardContainer container = Main.controller.motherBoardContainer;
		double ratio = container.getScaleRatio();
		int width = Config.motherboardContainerLayoutFix ? container.getLayerWidth() : contentWidth();
		super.scrollTo((int) (x * width / ratio), (int) (y * contentHeight() / ratio));
	}

	public void moveToLeft_Top() {
		scroller.forceFinished(true);
		scrollTo(0, 0);
	}

	/** Scrolls, kept inside the book: 0 to the part of the book beyond this view. */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, contentWidth() - getWidth())),
				Math.max(0, Math.min(y, contentHeight() - getHeight())));
	}

	/** Right edge of the book; read from its LayoutParams, which a resize sets before layout. */
	private int contentWidth() {
		View child = getChildAt(0);
		if (child == null) return 0;
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int margin = lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).leftMargin : 0;
		return margin + (lp.width >= 0 ? lp.width : child.getWidth());
	}

	private int contentHeight() {
		View child = getChildAt(0);
		if (child == null) return 0;
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int margin = lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).topMargin : 0;
		return margin + (lp.height >= 0 ? lp.height : child.getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollEnable) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			scaleDetector.onTouchEvent(ev);
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			// a second finger: the zoom is taken from the children
			scaleDetector.onTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnable) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		}
		scaleDetector.onTouchEvent(ev);
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (scaled || ev.getPointerCount() > 1) break;
			if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
				dragging = true;
			}
			if (dragging) {
				scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && !scaled) {
				velocityTracker.computeCurrentVelocity(1000);
				endDrag(ev.getX() - downX, ev.getY() - downY, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
			}
			recycle();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycle();
			break;
		}
		return true;
	}

	private void startGesture(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = lastY = ev.getY();
		dragging = false;
		scaled = false;
		scroller.forceFinished(true);
	}

	/** A horizontal swipe turns the page when allowed; otherwise the book keeps scrolling. */
	private void endDrag(float dx, float dy, float vx, float vy) {
		boolean turnAllowed = Config.gestureTurnPageEnable && GlobalSetting.isGestureTurnPageEnabled && Main.TurnPageEnable
				&& (Main.controller.motherBoardContainer.getScaleRatio() <= 1.0d || Config.turnPageByGestureOnZoomIn);
		if (turnAllowed && Math.abs(dx) > TURN_PAGE_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
			// A leftward swipe goes forward in a TurnLeft book and back otherwise.
			if ((dx < 0) == (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft))
				Main.controller.nextPageWithCustomBehavior();
			else
				Main.controller.prevPageWithCustomBehavior();
		} else if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
			scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0,
					Math.max(0, contentWidth() - getWidth()), 0, Math.max(0, contentHeight() - getHeight()));
			postInvalidateOnAnimation();
		}
	}

	private void recycle() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
