/*
 * Lets a book on the bookcase be dragged by moving a shared floating copy,
 * FliperBookCase.movingBook. Every touch first goes through onTouch, which ends a visible drag on
 * release, and then into the gesture detector, whose onScroll shows the copy once the finger has
 * moved far enough and keeps it under the finger. Positions use raw screen coordinates throughout.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

public class BookImageDragEventFuntion implements View.OnTouchListener, GestureDetector.OnGestureListener {

    static final String DEV = "BookImageDragEventFuntion";
    GestureDetector GestureDetector = new GestureDetector(this);
    public static Context activity;
    /**
     * The book view; its tag must be a BookCache.BookXmlData, which supplies the image and the
     * downloading flag.
     */
    RelativeLayout view;
    Context context;

    public static class DragData {
        public RelativeLayout StartObj;
        public float PosX;
        public float PosY;

        public DragData(RelativeLayout obj, float x, float y) {
            this.StartObj = obj;
            this.PosX = x;
            this.PosY = y;
        }
    }

    public BookImageDragEventFuntion(RelativeLayout obj, Context contest) {
        this.view = obj;
        activity = contest;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("onTouch", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_MASK:
                break;
            // Release and any action not listed above end the drag: when normal bookcase view is
            // on and the copy is showing, it is hidden and finishMoving gets the release point.
            case MotionEvent.ACTION_UP:
            default:
                Log.d("onTouch", "FINISH in Book");
                if (Config.bookCaseNormalViewEnable && FliperBookCase.movingBook.getVisibility() == View.VISIBLE) {
                    FliperBookCase.movingBook.setVisibility(View.INVISIBLE);
                    FliperBookCase.movingBook.finishMoving(event.getRawX(), event.getRawY());
                }
                break;
        }

        // The detector still sees every event, so onScroll gets the down and move events it
        // compares.
        return GestureDetector.onTouchEvent(event);
    }

    public boolean onDrawing(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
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
        Log.i("onScroll", "onScroll");
        // The drag starts only after more than 5 pixels of combined horizontal and vertical travel
        // from the down point: moves of 3 and 3 give 6 and start it, 2 and 2 give 4 and do not.
        if (Math.abs(e1.getX() - e2.getX()) + Math.abs(e1.getY() - e2.getY()) > 5.0d) {
            // Books still downloading cannot be dragged.
            if (((BookCache.BookXmlData) view.getTag()).isDownloading == false) {
                // The first qualifying scroll sets the image, shows the copy, places it and
                // records the start point; later scrolls only move it.
                if (FliperBookCase.movingBook.getVisibility() == View.INVISIBLE) {
                    FliperBookCase.movingBook.setImage(((BookCache.BookXmlData) view.getTag()));
                    FliperBookCase.movingBook.setVisibility(View.VISIBLE);
                    FliperBookCase.movingBook.updateXY((int) e2.getRawX(), (int) e2.getRawY());
                    FliperBookCase.movingBook.setBeginPos(e1.getRawX(), e1.getRawY());
                    Log.d("movingBook", "VISIBLE");
                } else
                    FliperBookCase.movingBook.updateXY((int) e2.getRawX(), (int) e2.getRawY());
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
