/*
 * Vertical counterpart of the horizontal picture scroller: each touch goes first to the owning
 * PictureScrollPagingObject, and otherwise to a gesture detector that reports long press, double
 * tap (only while PinchZoom is set) and confirmed single taps back to that owner. Unlike the
 * horizontal view, onScroll moves the content itself by the drag distance. Scroll-stop detection
 * polls scrollY every newChek milliseconds after startScrollerTask until two readings match, then
 * calls the listener.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private Runnable scrollerTask; // 回車式的工作項目
	private int initialPosition;

	private int newChek = 100; // 設定回車式的毫秒
	private onScrollStopedListner onScrollStoped;
	GestureDetector GestureDetector;
	PictureScrollPagingObject pictureScrollObject;
	InnerScrollView thisView;

	/**
	 * Returning false leaves touches with the children; this view only handles events that no
	 * child consumes.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	public InnerScrollView(Context context,
			PictureScrollPagingObject pictureScrollObject) {
		super(context);
		this.pictureScrollObject = pictureScrollObject;
		thisView = this;
		GestureDetector = new GestureDetector(this);

		scrollerTask = new Runnable() {

			@Override
			public void run() {

				int newPosition = getScrollY();
				// Example: scrollY is 120 at start and 180 at the next check, so 180 is recorded
				// and the check is reposted; an unchanged 180 next time fires the listener, or
				// ends polling if none is set.
				if (initialPosition - newPosition == 0) {// has stopped
					if (onScrollStoped != null) {
						onScrollStoped.onScrollStoped();
					}
				} else {
					initialPosition = getScrollY();
					InnerScrollView.this.postDelayed(scrollerTask, newChek);
				}
			}
		};

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pictureScrollObject.touchEventAction(thisView, event))
			return true;

		return GestureDetector.onTouchEvent(event);
	}

	public void setOnScrollStopListner(
			InnerScrollView.onScrollStopedListner listner) {
		onScrollStoped = listner;
	}

	/**
	 * Each call posts another runnable, so repeated calls run parallel polling loops.
	 */
	public void startScrollerTask() {
		initialPosition = getScrollY();
		InnerScrollView.this.postDelayed(scrollerTask, newChek);
	}

	public interface onScrollStopedListner {
		void onScrollStoped();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		pictureScrollObject.longPressAction(thisView);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The detector's distances are the movement since the last onScroll, positive when the
		// finger moves up or left, so scrolling by them makes the content follow the finger.
		thisView.scrollBy((int) distanceX, (int) distanceY);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (pictureScrollObject.PinchZoom)
			pictureScrollObject.doubleTapEvent();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		pictureScrollObject.singleTapAction(e);
		return false;
	}

 

}
