/*
 * Turns touches on the reader into page flips, a seek bar toggle and pinch zooming, working on the
 * shared ePubBookContent, ePubToolBar and seekBarLayout. touchEvent reads each raw pointer action
 * to set the flip eligibility, the touch mode and the zoom flags, then passes the event to a
 * GestureDetector, which calls back onFling, onDown and onDoubleTap. fullScreenType picks the
 * behaviour: 0 lets a fling start anywhere, 1 resizes the first web view's container to follow its
 * own scale, and 2 zooms and pans a screenshot of the content. The fields carry pinch start values
 * from a pointer-down to the move events that follow it.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.fullScreenType;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.webViewHeight;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.webViewWidth;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.SCREEN_HEIGHT;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.SCREEN_WIDTH;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubBookContent;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubToolBar;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.seekBarLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

public class EPubBookTouchEvent extends FrameLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "EPubBookTouchEvent";
    private GestureDetector gestureDetector = null;
    /**
     * Set on ACTION_DOWN and cleared when a second finger lands, so a pinch never flips a page;
     * onFling flips only while this is true.
     */
    private boolean isInFlipRange = false;
    /**
     * Fraction of webViewWidth on each side of the page that counts as a flip zone. For example,
     * with SCREEN_WIDTH 1080 and webViewWidth 800 the left bound is 140 + 80 = 220 and the right
     * bound is 940 - 80 = 860, so a down at x 220 or less, or 860 or more, qualifies.
     */
    private float flingWidthRatio = 0.1f;
    /**
     * onDown returns true only when this and isInFlipRange are both set.
     */
    private boolean isBackground = false;
    /**
     * Finger spacing when the pinch began; current spacing divided by this gives the mode 2 scale.
     */
    private float originalDistance = 0.0f;
    private int originalMiddlePoint[] = null;
    /**
     * Offset from the screenshot's top-left corner to the touch or pinch midpoint, so the same
     * image point stays under the fingers while dragging or zooming.
     */
    private int originalMiddlePointMargin[] = null;
    private int originalBookSize[] = null;
    private float scale = 1.0f;
    /**
     * 0 means no gesture, 1 means one finger down and 2 means a pinch; mode 2 panning needs 1.
     */
    private int touchMode = 0;

    public EPubBookTouchEvent(Context context, boolean isBackground) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        this.isBackground = isBackground;
        originalBookSize = new int[2];
        originalMiddlePoint = new int[2];
        originalMiddlePointMargin = new int[2];
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {
        // Intercepting and normal delivery use the same handler, so the gesture detector sees the
        // events either way.
        return touchEvent(e);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        return touchEvent(e);
    }

    private boolean touchEvent(final MotionEvent e) {
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                ePubBookContent.isZoom = false;
                touchMode = 1;
                isInFlipRange = false;
                if (fullScreenType == 0) {
                    isInFlipRange = true;
                } else if (ePubBookContent.hasZoomed) {
                    // While the screenshot is zoomed, remember where the finger sits inside it so
                    // a later move pans by the drag distance.
                    if (fullScreenType == 2) {
                        originalMiddlePoint[0] = (int) e.getX();
                        originalMiddlePoint[1] = (int) e.getY();
                        originalMiddlePointMargin[0] = originalMiddlePoint[0] - (((LayoutParams) ePubBookContent.doublePageScreenShot.getLayoutParams()).leftMargin);
                        originalMiddlePointMargin[1] = originalMiddlePoint[1] - (((LayoutParams) ePubBookContent.doublePageScreenShot.getLayoutParams()).topMargin);
                    }
                } else if (e.getX() <= ((SCREEN_WIDTH - webViewWidth) / 2 + webViewWidth * flingWidthRatio) || e.getX() >= ((SCREEN_WIDTH + webViewWidth) / 2 - webViewWidth * flingWidthRatio)) {
                    // a touch near the left or right edge of the page may flip pages
                    isInFlipRange = true;
                }
                break;
            // Lifting one finger of a pinch ends the zoom, and mode 0 stops the remaining finger
            // from panning until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                ePubBookContent.isZoom = false;
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isInFlipRange = false;
                touchMode = 2;
                if (fullScreenType != 0) {
                    ePubBookContent.isZoom = true;
                    if (fullScreenType == 1) {
                        if (!ePubBookContent.hasZoomed) {
                            // The baseline scale is taken only before the first zoom, so later
                            // pinches keep measuring against the unzoomed scale.
                            ePubBookContent.originalScale = ePubBookContent.firstWebView.content.getScale();
                        }
                    } else if (fullScreenType == 2) {
                        originalDistance = (float) Utility.getDistance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
                        originalMiddlePoint[0] = (int) ((e.getX(0) + e.getX(1)) / 2);
                        originalMiddlePoint[1] = (int) ((e.getY(0) + e.getY(1)) / 2);
                        if (ePubBookContent.hasZoomed) {
                            originalBookSize[0] = ePubBookContent.doublePageScreenShot.getLayoutParams().width;
                            originalBookSize[1] = ePubBookContent.doublePageScreenShot.getLayoutParams().height;
                            originalMiddlePointMargin[0] = originalMiddlePoint[0] - (((LayoutParams) ePubBookContent.doublePageScreenShot.getLayoutParams()).leftMargin);
                            originalMiddlePointMargin[1] = originalMiddlePoint[1] - (((LayoutParams) ePubBookContent.doublePageScreenShot.getLayoutParams()).topMargin);
                        } else {
                            // On the first pinch the whole content is captured in RGB_565 and
                            // shown full screen at margin 0, so the size is the screen and the
                            // offset equals the midpoint.
                            Bitmap screenshotBitmap = Utility.getScreenshot(ePubBookContent, null, Bitmap.Config.RGB_565);
                            ePubBookContent.doublePageScreenShot.setBackground(new BitmapDrawable(null, screenshotBitmap));
                            ePubBookContent.doublePageScreenShot.setVisibility(View.VISIBLE);
                            originalBookSize[0] = SCREEN_WIDTH;
                            originalBookSize[1] = SCREEN_HEIGHT;
                            originalMiddlePointMargin[0] = originalMiddlePoint[0];
                            originalMiddlePointMargin[1] = originalMiddlePoint[1];
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ePubBookContent.isZoom) {
                    int width = 0, height = 0;
                    if (fullScreenType == 1) {
                        // The web view's scale relative to the baseline, floored at 1, decides
                        // whether the view counts as zoomed.
                        scale = ePubBookContent.firstWebView.content.getScale() / ePubBookContent.originalScale;
                        if (scale <= 1) {
                            scale = 1;
                            ePubBookContent.hasZoomed = false;
                        } else {
                            ePubBookContent.hasZoomed = true;
                        }
                        // The container grows with the scale up to the screen size and stays
                        // centred until it fills the screen. For example, webViewWidth 800 at
                        // scale 1.2 on a 1080 screen gives width 960 and leftMargin 60.
                        LayoutParams layoutParams = new LayoutParams((int) Math.min(webViewWidth * scale, SCREEN_WIDTH), (int) Math.min(webViewHeight * scale, SCREEN_HEIGHT));
                        layoutParams.topMargin = (int) Math.max(0, (SCREEN_HEIGHT - webViewHeight * scale) / 2);
                        layoutParams.leftMargin = (int) Math.max(0, (SCREEN_WIDTH - webViewWidth * scale) / 2);
                        ePubBookContent.firstWebView.contentContainer.setLayoutParams(layoutParams);
                    } else if (fullScreenType == 2) {
                        scale = (float) Utility.getDistance(e.getX(0), e.getY(0), e.getX(1), e.getY(1)) / originalDistance;
                        width = (int) (originalBookSize[0] * scale);
                        height = (int) (originalBookSize[1] * scale);
                        // The zoom holds only when both sides exceed the screen; otherwise the
                        // screenshot snaps back to full screen and is hidden, showing the live
                        // content again.
                        if (width > SCREEN_WIDTH && height > SCREEN_HEIGHT) {
                            ePubBookContent.hasZoomed = true;
                            ePubBookContent.doublePageScreenShot.setVisibility(View.VISIBLE);
                        } else {
                            width = SCREEN_WIDTH;
                            height = SCREEN_HEIGHT;
                            ePubBookContent.hasZoomed = false;
                            ePubBookContent.doublePageScreenShot.setVisibility(View.GONE);
                        }
                        LayoutParams layoutParams = new LayoutParams(width, height);
                        // The margin keeps the image point under the pinch midpoint fixed, clamped
                        // between screen minus size and 0 so the image always covers the screen.
                        // For example, width 1620 allows margins from -540 to 0, and midpoint 500
                        // with offset 500 at scale 1.5 gives -250.
                        layoutParams.leftMargin = (int) Math.max(SCREEN_WIDTH - width, Math.min(0, (e.getX(0) + e.getX(1)) / 2 - originalMiddlePointMargin[0] * scale));
                        layoutParams.topMargin = (int) Math.max(SCREEN_HEIGHT - height, Math.min(0, (e.getY(0) + e.getY(1)) / 2 - originalMiddlePointMargin[1] * scale));
                        ePubBookContent.doublePageScreenShot.setLayoutParams(layoutParams);
                    }
                } else if (ePubBookContent.hasZoomed) {
                    // A one-finger drag pans the zoomed screenshot with the same clamping as the
                    // pinch.
                    if (fullScreenType == 2 && touchMode == 1) {
                        int width = ePubBookContent.doublePageScreenShot.getLayoutParams().width;
                        int height = ePubBookContent.doublePageScreenShot.getLayoutParams().height;
                        ((LayoutParams) ePubBookContent.doublePageScreenShot.getLayoutParams()).leftMargin = (int) Math.max(SCREEN_WIDTH - width, Math.min(0, e.getX() - originalMiddlePointMargin[0]));
                        ((LayoutParams) ePubBookContent.doublePageScreenShot.getLayoutParams()).topMargin = (int) Math.max(SCREEN_HEIGHT - height, Math.min(0, e.getY() - originalMiddlePointMargin[1]));
                        // The margins were changed in place on the existing params, so a layout
                        // pass is requested explicitly.
                        ePubBookContent.doublePageScreenShot.requestLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                ePubBookContent.isZoom = false;
                touchMode = 0;
                // Calls performClick on each final finger lift, which keeps click listeners and
                // accessibility informed.
                performClick();
                break;
        }
        // Each event also reaches the detector, and its result becomes this method's return value;
        // for a down that result comes from onDown.
        return this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // The thresholds scale with the DPI ratio. A fling needs more than 40 * ratio of
        // horizontal travel, less than 130 * ratio of vertical travel and a start in the flip
        // range. Moving right to left goes to the next page. The method always returns false.
        float ratio = CheckDeviceLayout.scaledRatioByDpi();
        if (!ePubBookContent.isZoom)
            if (Math.abs(e1.getX() - e2.getX()) > 40 * ratio && Math.abs(e1.getY() - e2.getY()) < 130 * ratio && isInFlipRange) {
                if (e1.getX() > e2.getX()) {
                    seekBarLayout.setVisibility(GONE);
                    ePubToolBar.buttonController.nextPage();
                } else {
                    seekBarLayout.setVisibility(GONE);
                    ePubToolBar.buttonController.prevPage();
                }
            }
        return false;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Returning true claims the gesture for this view only for a background layer touched in
        // the flip range.
        return isInFlipRange && isBackground;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        // A double tap toggles the seek bar, and bringToFront draws it above the page content.
        if (seekBarLayout.getVisibility() == View.GONE) {
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBarLayout.bringToFront();
        } else {
            seekBarLayout.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {

    }

    /**
     * Returns false because dragging is handled directly in touchEvent.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }


}
