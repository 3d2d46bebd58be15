/*
 * A draggable square icon that stands for the minimized exam-revision view. initial(int,int) has
 * to run before any touch or setter call, because it creates the params they modify, sizes the
 * view and loads its background image. Dragging moves the icon by changing its margins. A release
 * within 5 raw pixels of where the press began, on both axes, calls examWrongQuestionMaxButton on
 * the controller.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 在顯示mini狀態時被呼叫
 */
public class ExamRevisedMinView extends RelativeLayout {

    private Context context = null;
    /**
     * Set as the view's layout params in initial, so the getter hands out the live object.
     */
    private LayoutParams params = null;
    private int imageW = 0;
    private int imageH = 0;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private float firstTouchX = 0;
    private float firstTouchY = 0;

    private int moveDistance = 5;

    public ExamRevisedMinView(Context context)  {
        super(context);
        this.context = context;

        // Both sides use 5 times the DPI ratio times the device size, keeping the icon square.
        imageW = (int)((CheckDeviceLayout.scaledRatioByDpi() * 50 / 10) * CheckDeviceLayout.getDeviceSize(context));
        imageH = (int)((CheckDeviceLayout.scaledRatioByDpi() * 50 / 10) * CheckDeviceLayout.getDeviceSize(context));
    }

    /**
     *  get params of ExamRevisedMinView.
     *
     */
    public RelativeLayout.LayoutParams getExamWrongQuestionMinViewParams(){
        return params;
    }

    /**
     * set layoutParams of ExamRevisedMinView.
     *
     * @param tempParams - RelativeLayout.LayoutParams
     */
    public void setExamWrongQuestionMinViewParams(RelativeLayout.LayoutParams tempParams){
        // Only left and top are taken from tempParams; width and height stay at the icon size set
        // in initial.
        params.leftMargin = tempParams.leftMargin;
        params.topMargin = tempParams.topMargin;
        params.rightMargin = Integer.MIN_VALUE + 1;
        params.bottomMargin = Integer.MIN_VALUE + 1;
        setLayoutParams(params);
    }

    /**
     * Initial size and location on the screen.
     * @param ScreenWidth The width of screen.
     * @param ScreenHeight The height of screen.
     */
    public void initial(int ScreenWidth, int ScreenHeight) {

        //設定layout的初始參數
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon is kept inside the right edge by its own width plus one ratio-times-device-size
        // unit: with a ratio of 1 and a size factor of 10, a 1080-wide screen gives 1080 - 50 - 10
        // = 1020.
        params.leftMargin = (int) (ScreenWidth - imageW - ((CheckDeviceLayout.scaledRatioByDpi() * 10 / 10) * CheckDeviceLayout.getDeviceSize(context)));
        if (ScreenWidth > ScreenHeight)
            params.topMargin = ScreenHeight / 10;
        else
            params.topMargin = ScreenHeight / 3;

        //設定尺寸
        params.width = imageW;
        params.height = imageH;

        Bitmap examWrongQuestionMiniBitmap = LoadAssetsImage.loadBitmap("reviseViewShowButton.png");
        setBackground(new BitmapDrawable(null, examWrongQuestionMiniBitmap));
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                firstTouchX = ev.getRawX();
                firstTouchY = ev.getRawY();
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                //觸碰view後，移動view的位置
                int dx= (int) (ev.getRawX() - lastTouchX);
                int dy= (int) (ev.getRawY() - lastTouchY);
                lastTouchX += dx;
                lastTouchY += dy;
                // The margins change in place, so requestLayout is needed to move the view.
                params.topMargin += dy;
                params.leftMargin += dx;
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:

                // 移動距離很小時視為點擊
                if (Math.abs(ev.getRawX() - firstTouchX) < moveDistance && Math.abs(ev.getRawY() - firstTouchY) < moveDistance){
                    Main.controller.clickFunction.examWrongQuestionMaxButton();
                }
                break;

        }
        return true;
    }


}
