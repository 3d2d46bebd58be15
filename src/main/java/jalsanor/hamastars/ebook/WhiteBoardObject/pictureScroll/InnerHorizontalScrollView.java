/*
 * Horizontal scroll view for a picture pager that passes each touch first to its owning
 * PictureScrollPagingObject and only falls back to its own gesture detector when the owner doesn't
 * consume it. Long press, double tap (only while PinchZoom is set) and confirmed single taps are
 * reported back to that owner. Because super.onTouchEvent is never called and onScroll only
 * consumes the gesture, the built-in drag scrolling does not move this view. Scroll-stop detection
 * is a polling loop: startScrollerTask records scrollX, and the runnable rechecks it every newChek
 * milliseconds until it stops changing, then calls the listener.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class InnerHorizontalScrollView extends HorizontalScrollView implements
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private Runnable scrollerTask;

    /**
     * Polling interval in milliseconds between two scroll-position checks.
     */
    private int newChek = 100;
    private onScrollStopedListner onScrollStoped;
    GestureDetector GestureDetector;
    PictureScrollPagingObject pictureScrollObject;
    InnerHorizontalScrollView thisView;

    final String DEV = "InnerHorizontalScrollView";

    public String StartFromEnd = "0";

    /**
     * Returning false means this view never takes touches away from its children; it only sees
     * events that no child consumes.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public InnerHorizontalScrollView(Context context,
                                     PictureScrollPagingObject pictureScrollObject) {
        super(context);
        this.pictureScrollObject = pictureScrollObject;
        thisView = this;
        GestureDetector = new GestureDetector(this);

        scrollerTask = new Runnable() {

            @Override
            public void run() {

                int newPosition = getScrollX();
                // Example: scrollX is 300 at start and 340 after 100 ms, so 340 is recorded and
                // the check is reposted; if it is still 340 at the next check, the listener fires.
                // With no listener set, polling simply ends.
                if (initialPosition - newPosition == 0) {// has stopped
                    if (onScrollStoped != null) {
                        onScrollStoped.onScrollStoped();
                    }
                } else {
                    initialPosition = getScrollX();
                    InnerHorizontalScrollView.this.postDelayed(scrollerTask,
                            newChek);
                }
            }
        };

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Long press is switched back on at every touch event, because onDoubleTap turns it off;
        // so a double tap suppresses it only for the rest of that gesture.
        GestureDetector.setIsLongpressEnabled(true);
        if (pictureScrollObject.touchEventAction(thisView, event))
            return true;
        return GestureDetector.onTouchEvent(event);
    }

    public void setOnScrollStopListner(
            onScrollStopedListner listner) {
        onScrollStoped = listner;
    }

    private int initialPosition;

    /**
     * Must be called after each scroll that should be watched; every call posts another runnable,
     * so repeated calls run several polling loops at once.
     */
    public void startScrollerTask() {
        initialPosition = getScrollX();
        InnerHorizontalScrollView.this.postDelayed(scrollerTask, newChek);
    }

    public interface onScrollStopedListner {
        void onScrollStoped();
    }

    /**
     * Returning true on down makes the detector report the down event as handled, so this view
     * keeps receiving the rest of the gesture.
     */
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
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        String functionName = "onSingleTapUp";
        DebugMessage.functionLog(DEV, functionName);
        return true;
    }

    /**
     * Long press is disabled so that holding the second tap of a double tap does not also trigger
     * longPressAction.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (pictureScrollObject.PinchZoom)
            pictureScrollObject.doubleTapEvent();
        GestureDetector.setIsLongpressEnabled(false);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        pictureScrollObject.singleTapAction(e);
        return false;
    }

}
