/*
 * Shows a draggable countdown panel: a "time left" label, an hh:mm:ss readout over a three-piece
 * background, and a shrink button. initial(int,int) places the panel in a RelativeLayout parent.
 * initial(int) starts a java.util.Timer whose task runs once a second while countingState is 1: it
 * decrements allTimeSeconds and posts messages to TimerHandler. TimerHandler redraws the digits on
 * its own thread, turns them red under a minute, and at zero stops the timer and either shows the
 * grade or finishes Main. The get/set layout-params pair converts the left margin between this
 * panel and its minimized form.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackButton;

/**
 * 主要針對時間進行顯示與起始
 */

public class CountingDownLayout extends LinearLayout {

    private final String DEV = "CountingDownLayout";

    private Context context = null;
    /**
     * Created in initial(int) with the no-argument Handler constructor, so it binds to the Looper
     * of the thread that calls initial(int); its messages change views, so that thread must be the
     * UI thread.
     */
    public TimerHandler timerHandler = null;
    /**
     * A cancelled Timer cannot be scheduled again, so initial(int) replaces this and task with new
     * instances on every start.
     */
    public Timer timer = null;
    public MyTimerTask task = null;
    /**
     * Seconds left. The Timer thread and initial/stopTimer write it under the lock on this, while
     * TimerHandler reads it without the lock, hence volatile.
     */
    public volatile int allTimeSeconds = 0;
    /**
     * Both the timer task and the handler act only while this is 1. After initial(int) the Timer
     * keeps firing until stopTimer(), so this flag is what starts the countdown.
     */
    private volatile int countingState = 0;                            // 計時中為1，停止為0

    private TextView hour = null;       // 小時
    private TextView minute = null;     // 分鐘
    private TextView second = null;     // 秒
    private TextView leftColon = null;  // 左冒號
    private TextView rightColon = null; // 右冒號

    /**
     * Margins of this view in its RelativeLayout parent. initial(int,int) sets it and every touch
     * refreshes it from getLayoutParams(), so the get/set methods below need one of those to have
     * happened first.
     */
    private RelativeLayout.LayoutParams params = null;     //  存儲itemLayout中的特殊參數
    /**
     * Raw screen coordinates, advanced only by the whole-pixel part of each move so fractions
     * carry over to the next event.
     */
    private float lastTouchX = 0;           //  暫時記錄上次x的位置
    private float lastTouchY = 0;           //  暫時記錄上次y的位置
    private float scaledRatio = 1;          //  This variable controls the zooming effect of layout.
    private TextView countDownTextView = null;
    private LinearLayout timerBackground = null;
    /**
     * Combined width of the digits and the label, stored by the getter so the setter can undo the
     * same shift.
     */
    private int min2MaxShiftDistance= 0;            //  itemLayout從最小化變成原始大小之後，要移動的距離

    public CountingDownLayout(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);

        this.context = context;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        // Height scales with both the DPI ratio and the device size: a ratio of 1.5 gives 3 times
        // getDeviceSize(context).
        int containerHeight = (int)((20.0f * scaledRatio / 10) * CheckDeviceLayout.getDeviceSize(context));

        Bitmap shrinkButtonImage = LoadAssetsImage.loadBitmap("countDown" + File.separator + "shrinkButton.png");
        // The timer background art is chosen by toolbar button version, so each version's folder
        // must hold all three timer images.
        String typeFolderName = "mediaRecord" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) +  File.separator;
        Bitmap timerLeftBackgroundImage = LoadAssetsImage.loadBitmap(typeFolderName + "timerLeftBackground.png");
        Bitmap timerMiddleBackgroundImage = LoadAssetsImage.loadBitmap(typeFolderName + "timerMiddleBackground.png");
        Bitmap timerRightBackgroundImage = LoadAssetsImage.loadBitmap(typeFolderName + "timerRightBackground.png");

        // 黑色的box layout
        BlackButton container = new BlackButton(context);
        container.setButtonHeight(containerHeight);
        container.setButtonWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(container, containerParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams linearLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The row goes inside the BlackButton's content view rather than directly into this
        // layout.
        container.getContent().addView(linearLayout, linearLayoutParams);

        countDownTextView = new TextView(context);
        countDownTextView.setText(Utility.getString("timeLeft", "剩餘時間") + " :");
        countDownTextView.setTextSize(20.0f);
        countDownTextView.setTextColor(Color.WHITE);
        LayoutParams linearLayoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(countDownTextView, linearLayoutParams1);

        timerBackground = new LinearLayout(context);
        RelativeLayout timerLeftBackground = new RelativeLayout(context);
        LinearLayout timerMiddleBackground = new LinearLayout(context);
        RelativeLayout timerRightBackground = new RelativeLayout(context);

        timerBackground.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams linearLayoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(timerBackground, linearLayoutParams2);

        timerLeftBackground.setBackground(new BitmapDrawable(null, timerLeftBackgroundImage));
        timerLeftBackground.setLayoutParams(new LayoutParams((int) (timerLeftBackgroundImage.getWidth() * scaledRatio), (int) (timerLeftBackgroundImage.getHeight() * scaledRatio)));

        timerBackground.addView(timerLeftBackground);

        // The left and right caps keep their bitmap size times scaledRatio, while this middle
        // piece wraps its content so it widens with the digits added below.
        timerMiddleBackground.setBackground(new BitmapDrawable(null, timerMiddleBackgroundImage));
        timerMiddleBackground.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (timerMiddleBackgroundImage.getHeight() * scaledRatio)));

        timerBackground.addView(timerMiddleBackground);

        timerRightBackground.setBackground(new BitmapDrawable(null, timerRightBackgroundImage));
        timerRightBackground.setLayoutParams(new LayoutParams((int) (timerRightBackgroundImage.getWidth() * scaledRatio), (int) (timerRightBackgroundImage.getHeight() * scaledRatio)));

        timerBackground.addView(timerRightBackground);

        ImageButton shrinkButton = new ImageButton(context);
        shrinkButton.setImageDrawable(new BitmapDrawable(null, shrinkButtonImage));
        shrinkButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shrinkButton.setAdjustViewBounds(true);
        // Clicks go to the controller's handler, not to this class.
        shrinkButton.setOnClickListener(Main.controller.clickFunction.CountingDownMinButton);

        // Fixed width of 35 times the DPI ratio, full height of the row.
        LayoutParams linearLayoutParams3 = new LayoutParams((int)(35.0f * CheckDeviceLayout.scaledRatioByDpi()), ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams3.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(shrinkButton, linearLayoutParams3);

        hour = createTimerTextView("00");
        minute = createTimerTextView("00");
        second = createTimerTextView("00");

        leftColon = createTimerTextView(":");
        rightColon = createTimerTextView(":");

        // Digits and colons sit in the middle background piece in hour, minute, second order.
        timerMiddleBackground.addView(hour);
        timerMiddleBackground.addView(leftColon);
        timerMiddleBackground.addView(minute);
        timerMiddleBackground.addView(rightColon);
        timerMiddleBackground.addView(second);


        /*在this layout上建立touch監聽事件*/
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                // Re-read on each event and cast to RelativeLayout.LayoutParams, so this view must
                // sit in a RelativeLayout.
                params = (RelativeLayout.LayoutParams)getLayoutParams();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = ev.getRawX();
                        lastTouchY = ev.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        //觸碰view後，移動view的位置
                        int dx= (int) (ev.getRawX() - lastTouchX);
                        int dy= (int) (ev.getRawY() - lastTouchY);

                        // lastTouch moves by the truncated delta, not to the raw point. From
                        // 100.0, a move to 103.7 shifts 3 px and leaves lastTouchX at 103.0, so
                        // the next event at 104.2 shifts 1 more.
                        lastTouchX += dx;
                        lastTouchY += dy;

                        params.topMargin += dy;
                        params.leftMargin += dx;
                        // The margins were changed in place, so a layout pass is requested to
                        // apply them.
                        requestLayout();

                        break;
                }

                // Returning true consumes the gesture, so ACTION_MOVE events keep arriving after
                // ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * gets the layoutParams of countingDownLayout, shifted by the distance
     * between the minimized and the full layout.
     *
     *@return RelativeLayout.LayoutParams params.
     */
    public RelativeLayout.LayoutParams getCountingDownLayoutParams(){
        // getRight() minus getLeft() is each child's width from the last layout, so before the
        // first layout the shift is 0. Example: a label of 80 and digits of 120 give 200, and a
        // left margin of 100 comes back as 300.
        min2MaxShiftDistance = (timerBackground.getRight() - timerBackground.getLeft()) + (countDownTextView.getRight() - countDownTextView.getLeft());
        RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams)getLayoutParams();
        tempParams.leftMargin = params.leftMargin + min2MaxShiftDistance;
        tempParams.topMargin = params.topMargin;
        return tempParams;
    }

    /**
     * set layoutParams of countingDownLayout.
     *
     * @param   tempParams - RelativeLayout.LayoutParams
     */
    public void setCountingDownLayoutParams(RelativeLayout.LayoutParams tempParams){
        // Subtracts the shift stored by the last getCountingDownLayoutParams() call, so 300 with a
        // stored 200 puts the panel back at 100. Call the getter first, or the shift is stale or
        // 0.
        params.leftMargin = tempParams.leftMargin - min2MaxShiftDistance;
        params.topMargin = tempParams.topMargin;
        params.rightMargin = Integer.MIN_VALUE + 1;
        params.bottomMargin = Integer.MIN_VALUE + 1;
        setLayoutParams(params);
    }

    /**
     * Initial CountDwonLayout size and location on the screen.
     */
    public void initial(int ScreenWidth, int ScreenHeight) {
        //設定layout的初始參數
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: on a 1920x1080 screen the panel starts at left 192, top 108.
        params.leftMargin = (int) (ScreenWidth * 0.1f);
        params.topMargin =  (ScreenHeight / 10);

        setLayoutParams(params);
    }

    /**
     * Initial timer start parameters.  Remaining time is seconds.
     * @param time Remaining time is seconds.
     */
    public void initial(int time){
        // A zero or negative time leaves the current timer, digits and colours as they are.
        if(time > 0){
            if (timer != null) {
                timer.cancel();
            }
            // Locks on the same object as MyTimerTask, so the count is never replaced in the
            // middle of a tick.
            synchronized (this) {
                allTimeSeconds = time;
            }
            // Resets the red warning colour left over from any earlier countdown.
            hour.setTextColor(Color.BLACK);
            minute.setTextColor(Color.BLACK);
            second.setTextColor(Color.BLACK);
            leftColon.setTextColor(Color.BLACK);
            rightColon.setTextColor(Color.BLACK);
            // Each call with a positive time cancels any earlier Timer and starts another.
            timer = new Timer();
            task = new MyTimerTask();
            // The first run has no delay, so the first tick decrements at once. initial(3) shows
            // 02, 01 and 00 on the first three ticks, already red because 3 is under 60, and the
            // fourth tick, about 3 seconds in, ends the exam.
            timer.schedule(task, 0, 1000);
            timerHandler = new TimerHandler();
            startTimer();
        }
    }

    /**
     * Builds one readout cell: full-height, centred, black 20sp text, with scaled padding of 5 on
     * the left, right and bottom and none on top.
     */
    private TextView createTimerTextView(String text){
        LayoutParams linearLayoutParams = new    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(linearLayoutParams);
        tv.setPadding((int)(scaledRatio * 5), (int)(scaledRatio * 0), (int)(scaledRatio * 5), (int)(scaledRatio * 5));
        tv.setTextSize(20.0f);

        return tv;
    }

    /**
     * Runs on the Timer's background thread, so it only changes the count and posts what values 0,
     * 1 or 2; every view change happens in TimerHandler.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            synchronized (CountingDownLayout.this) {
                if (countingState == 1) {
                    // At zero or below it posts 2 to end the countdown, and from 59 down to 1 it
                    // posts 1 to turn the digits red. It then decrements and posts 0 for a redraw,
                    // even past zero.
                    if (allTimeSeconds <= 0) {
                        timerHandler.sendEmptyMessage(2);
                    } else if(allTimeSeconds < 60){//inform timeHandler for less than 60 seconds
                        timerHandler.sendEmptyMessage(1);
                    }
                    allTimeSeconds --;
                    timerHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Only raises the flag; the count moves only while a Timer from initial(int) is running.
     */
    public void startTimer() {
        countingState = 1;
    }


    /**
     * Clears the count and digits and cancels the Timer. The red colour is not reset here.
     */
    public void stopTimer() {
        // Uses the same lock as the task, so no tick can decrement between the reset and the flag
        // drop; messages still queued then skip the redraw.
        synchronized (this) {
            allTimeSeconds = 0;
            countingState = 0;
        }
        if (timer != null) {
            timer.cancel();
        }
        // Changes views, so this must be called on the UI thread.
        hour.setText("00");
        minute.setText("00");
        second.setText("00");
    }


    /**
     * Brings the result view in front of its siblings and fills it with the formatted test time,
     * the total score and the current score from GroupExamHandle.
     */
    public void showGrade(){
        Main.controller.showExamResultView.setVisibility(View.VISIBLE);
        Main.controller.showExamResultView.bringToFront();
        Main.controller.showExamResultView.setData(GroupExamHandle.transformTestTime(GroupExamHandle.getTestTime()), GroupExamHandle.getTotalScore(), GroupExamHandle.getCurrentScore());
    }

    /**
     * Every message first redraws the digits from allTimeSeconds while counting, and then acts on
     * its what value.
     */
    class TimerHandler extends Handler {
        public void handleMessage(Message msg) {
            if (countingState == 1) {
                // Example: 3725 seconds gives hr 1, min 3725/60%60 = 2 and sec 5, shown as 01 02
                // 05. Values above 9 get no leading zero, so 10 or more hours print as they are.
                int hr = allTimeSeconds / 3600;
                if (hr > 9)
                    //此处利用空字符串连接把整形转换成了字符串。
                    hour.setText("" + hr);
                else
                    hour.setText("0" + hr);
                int min = allTimeSeconds / 60 % 60;
                if (min > 9)
                    minute.setText("" + min);
                else
                    minute.setText("0" + min);
                int sec = allTimeSeconds % 60;
                if (sec > 9)
                    second.setText("" + sec);
                else
                    second.setText("0" + sec);
            }

            // The red stays until the next initial(int) call sets the colours back to black.
            if(msg.what == 1){
                hour.setTextColor(Color.RED);
                minute.setTextColor(Color.RED);
                second.setTextColor(Color.RED);
                leftColon.setTextColor(Color.RED);
                rightColon.setTextColor(Color.RED);

            }
            // case 2 : stop the timer, then show grade if logged in, otherwise finish
            if (msg.what == 2) {
                // stopTimer drops countingState to 0 first, so the tick's trailing what=0 message
                // no longer redraws.
                stopTimer();
                if(GlobalSetting.isLogIn){
                    showGrade();
                }else {
                    Main.main.finish();
                }
            }
        }
    }







}
