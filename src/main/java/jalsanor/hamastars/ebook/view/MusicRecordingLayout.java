/*
 * Shows a recording bar with a record icon, start and stop buttons and a minutes:seconds readout,
 * drawn over a rounded, toolbar-colored shape that the user can drag inside a RelativeLayout
 * parent. A java.util.Timer ticks once per second on its own thread. While the shared flag is 1,
 * each tick increments m_nTime under the instance lock and posts to TimerHandler, which rewrites
 * the readout on the handler's thread. initial() must run before the buttons respond, because it
 * creates the timer, the handler and the click listeners.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class MusicRecordingLayout extends LinearLayout {

	final String DEV="MusicRecordingLayout";
    Context context;
    TextView minute, second, hour;

    /**
     * m_nTime counts elapsed seconds; only MyTimerTask increments it and only stopTimer resets it.
     */
    public int m_nTime=0,min_nTime=0,mh_nTime=0;
    public TimerHandler  timerHandler;
    public Timer timer;
    public MyTimerTask task ;
    /**
     * Offset between the raw touch point and the view's margins, captured on ACTION_DOWN so the
     * view keeps its position relative to the finger instead of jumping.
     */
    private int deltaXForDrag, deltaYForDrag;
    /**
     * 1 while counting, 0 when stopped; read by the timer thread and by the handler.
     */
    private int flag=0;
    private BlackTextButton startButton = null, stopButton = null;
    private ShapeDrawable shapeDrawable = null;
    private float shapeRadius = 15;
    
    public MusicRecordingLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);

        this.context = context;
        
        // Eight values give the x and y radius of each of the four corners; with no inset the
        // shape is filled.
        shapeDrawable = new ShapeDrawable(new RoundRectShape(
				new float[] { shapeRadius, shapeRadius, shapeRadius,
						shapeRadius, shapeRadius, shapeRadius, shapeRadius,
						shapeRadius }, null, null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
        
        float initialRatio = CheckDeviceLayout.scaledRatioByDpi();
        
        int buttonWidth = 60;
        // For example, toolbar button version 2 gives "mediaRecord/type2/", so all four bitmaps
        // come from the folder that matches the button style.
        String source = "mediaRecord"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator;
        
        Bitmap bmpRecordIcon = LoadAssetsImage.loadBitmap(source + "recordIcon" + ".png");
        Bitmap bmpTimerBackground_Left = LoadAssetsImage.loadBitmap(source +  "timerLeftBackground" + ".png");
        Bitmap bmpTimerBackground_Middle = LoadAssetsImage.loadBitmap(source + "timerMiddleBackground" + ".png");
        Bitmap bmpTimerBackground_Right = LoadAssetsImage.loadBitmap(source +  "timerRightBackground" + ".png");
        
        
        // Both heights come from the unscaled icon height, unlike the icon's own size, which is
        // scaled by initialRatio; a 60 px icon gives 42 px buttons in a 55 px container.
        int buttonHeight = bmpRecordIcon.getHeight() - 18;
        int containerHeight = bmpRecordIcon.getHeight() -5 ;
        
        RelativeLayout recordLogo = new RelativeLayout(context);
        recordLogo.setBackgroundDrawable(new BitmapDrawable(bmpRecordIcon));
        LayoutParams parms;
        parms = new LayoutParams((int)(bmpRecordIcon.getWidth() * initialRatio),
				(int)(bmpRecordIcon.getHeight() * initialRatio));
        parms.gravity = Gravity.CENTER_VERTICAL;
		parms.leftMargin = (int) (5.0f * initialRatio);
		addView(recordLogo, parms);
        
        
        String startButtonName = Utility.getString("start", "開始");
        startButton = new BlackTextButton(context, startButtonName, GlobalSetting.toolBarButtonVersion);
        startButton.setButtonWidth(buttonWidth);
		startButton.setButtonHeight(buttonHeight);
        
		startButton.setParentSize(-1, containerHeight);
        
        
        parms = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER_VERTICAL;
        addView(startButton, parms);
        
        String stopButtonName = Utility.getString("stop", "停止");
        stopButton = new BlackTextButton(context, stopButtonName, GlobalSetting.toolBarButtonVersion);
        // Stop begins in the on state and start in the off state; startTimer and stopTimer swap
        // them.
        stopButton.setOn();
        stopButton.setButtonWidth(buttonWidth);
        stopButton.setButtonHeight(buttonHeight);
        
        stopButton.setParentSize(-1, containerHeight);
        
        parms = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER_VERTICAL;
        addView(stopButton, parms);
        

        // Three-piece frame: the left and right caps are fixed at their scaled bitmap sizes, and
        // the middle wraps its content so its width follows the digits.
        LinearLayout timerBackground = new LinearLayout(context);
        RelativeLayout timerBackground_Left = new RelativeLayout(context);
        LinearLayout timerBackground_Middle = new LinearLayout(context);
        RelativeLayout timerBackground_Right = new RelativeLayout(context);
        
        timerBackground.setOrientation(LinearLayout.HORIZONTAL);
        
        parms = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER_VERTICAL;
        parms.rightMargin = (int) (5.0f * initialRatio);
        addView(timerBackground, parms);
        
        timerBackground_Left.setBackgroundDrawable(new BitmapDrawable(bmpTimerBackground_Left));
        timerBackground_Left.setLayoutParams(new LayoutParams( (int)(bmpTimerBackground_Left.getWidth() * initialRatio),
        													   (int)(bmpTimerBackground_Left.getHeight() * initialRatio))
        								);
        
        timerBackground.addView(timerBackground_Left);
        
        
        timerBackground_Middle.setBackgroundDrawable(new BitmapDrawable(bmpTimerBackground_Middle));
        timerBackground_Middle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
        														(int)(bmpTimerBackground_Middle.getHeight() * initialRatio))
        								);
        
        timerBackground.addView(timerBackground_Middle);
        
        timerBackground_Right.setBackgroundDrawable(new BitmapDrawable(bmpTimerBackground_Right));
        timerBackground_Right.setLayoutParams(new LayoutParams((int)(bmpTimerBackground_Right.getWidth() * initialRatio),
        													   (int)(bmpTimerBackground_Right.getHeight() * initialRatio))
        							    );
        timerBackground.addView(timerBackground_Right);
        
        
        
        
        // Only minute and second are kept in fields for later updates; the colon is static.
        this.minute = createTimerTextView("00");
        this.second = createTimerTextView("00");
        
        timerBackground_Middle.addView(this.minute);
        timerBackground_Middle.addView(createTimerTextView(":"));
        timerBackground_Middle.addView(this.second);
        
        
        
        this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					RelativeLayout.LayoutParams relativelayoutParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();

					// not moved yet: place it centered horizontally, keeping its vertical position
					if (relativelayoutParams1.leftMargin == 0
							&& relativelayoutParams1.topMargin == 0) {

						// An unmoved view is taken to be placed by its bottom margin, so its top
						// is recomputed from the screen height; ScreenHeight 1280, bottomMargin
						// 100 and height 80 give top 1100, and ScreenWidth 800 with width 300
						// gives left 250.
						int previousBottomMargin = relativelayoutParams1.bottomMargin;
						int previousTop = Config.ScreenHeight
								- previousBottomMargin - v.getHeight();
						RelativeLayout.LayoutParams newParms = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
						newParms.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
						newParms.topMargin = previousTop;
						v.setLayoutParams(newParms);
					} 

					// Re-read because the block above may have replaced the params.
					relativelayoutParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();

					deltaXForDrag = x - relativelayoutParams1.leftMargin;
					deltaYForDrag = y - relativelayoutParams1.topMargin;

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					RelativeLayout.LayoutParams relativelayoutParams1 = (RelativeLayout.LayoutParams) v
							.getLayoutParams();

					relativelayoutParams1.leftMargin = x - deltaXForDrag;
					relativelayoutParams1.topMargin = y - deltaYForDrag;

					// Large negative right and bottom margins stop the parent's right and bottom
					// edges from squeezing the view while it is dragged near or past them.
					relativelayoutParams1.rightMargin = -Integer.MAX_VALUE;
					relativelayoutParams1.bottomMargin = -Integer.MAX_VALUE;

					v.setLayoutParams(relativelayoutParams1);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					RelativeLayout.LayoutParams relativelayoutParams1 = (RelativeLayout.LayoutParams) v
							.getLayoutParams();

					// A view dropped at the top-left corner would pass the both-zero test on the
					// next ACTION_DOWN and be re-centered, so its left margin is nudged to 1.
					if (relativelayoutParams1.leftMargin == 0) {
						relativelayoutParams1.leftMargin += 1;
						v.setLayoutParams(relativelayoutParams1);

					}

				}
				// Consuming ACTION_DOWN is what makes ACTION_MOVE and ACTION_UP reach this
				// listener.
				return true;
			}
		});
        
        
        // Measuring with 0 (UNSPECIFIED) gives the natural size, and that size fixes the shape's
        // bounds once, so later size changes don't resize the background. The transparent
        // background makes the ViewGroup call onDraw.
        measure(0, 0);
		shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		setBackgroundColor(Color.TRANSPARENT);

    }
    
    @Override
    protected void onDraw(Canvas canvas) {

		// Only the rounded shape is painted here; the children are drawn after it.
		shapeDrawable.draw(canvas);
		
	};
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Restarts only if initial() already ran and a detach cleared the timer; m_nTime and flag
    	// survive, so a running count resumes.
    	if (timerHandler != null && timer == null) {
    		timer = new Timer();
    		task = new MyTimerTask();
    		timer.schedule(task, 0, 1000);
    	}
    }

    @Override
    protected void onDetachedFromWindow() {
    	// A cancelled Timer can't be rescheduled, so it is dropped for onAttachedToWindow to
    	// recreate.
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    	super.onDetachedFromWindow();
    }
    
    /**
     * Cancels any earlier timer so two don't tick at once; the new one ticks constantly but counts
     * only while flag is 1. The Handler binds to the calling thread's Looper, so call this on the
     * UI thread, which owns the TextViews.
     */
    public void initial(){
    	if (timer != null) {
    		timer.cancel();
    	}
    	timer=new Timer();
    	task= new MyTimerTask();
    	timer.schedule(task, 0, 1000);
    	timerHandler = new TimerHandler();
    	
    	startButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startTimer();
			}    		
    	});
    	
    	stopButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				stopTimer();
			}
    		
    	});
    	// At rest, only start accepts clicks.
    	startButton.setClickable(true);
    	stopButton.setClickable(false);
    }
    
    
    private TextView createTimerTextView(String str){
    	TextView tv = new TextView(context);
    	tv.setTextColor(Color.BLACK);
        tv.setText (str);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams( new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) );
        tv.setPadding (5, 5, 5, 5);
        // The size is in sp.
        tv.setTextSize(20);
        return tv;
    }
    /**
     * The count is not reset here; it starts from 0 only because stopTimer or construction left it
     * there.
     */
    public void startTimer(){
    	flag=1;
    	
    	startButton.setClickable(false);
    	stopButton.setClickable(true);
    	startButton.setOn();
    	stopButton.setOff();
    	
    	// The same controller call is made on both start and stop.
    	Main.controller.recordingVoiceController();
    }
    public void stopTimer(){
    	// Uses the same lock as MyTimerTask, so a tick can't increment and post between the reset
    	// of the count and the clearing of the flag.
    	synchronized (this) {
    		m_nTime=0;
    		flag=0;
    	}
    	
    	startButton.setClickable(true);
    	stopButton.setClickable(false);
    	startButton.setOff();
    	stopButton.setOn();
    	// The readout is reset directly because the handler ignores messages once flag is 0.
    	minute.setText("00");
        second.setText("00");
        
        Main.controller.recordingVoiceController();
    }
    class TimerHandler extends Handler{ 
    	public TimerHandler( ) {} 
    	@Override 
    	public void handleMessage(Message msg){ 
    		// Messages queued before a stop are dropped here, so a late tick can't overwrite the
    		// "00" reset.
    		if(flag==1){
    			// For example, 125 s gives 125/60 % 60 = 2 and 125 % 60 = 5, shown as 02:05;
    			// minutes wrap at 60, so 3600 s shows 00:00.
    			int minuteTemp = m_nTime/60 % 60;
     	        if(minuteTemp>9){
     	        	minute.setText(minuteTemp+"");
     	        }else{
     	        	minute.setText("0"+minuteTemp);
     	        }
     	        int secondTemp = m_nTime%60;
     	        if(secondTemp>9){
     	        	second.setText(secondTemp+"");
     	        }else{
     	        	second.setText("0"+secondTemp);
     	        } 
    		}
    	}    	
    }
    private class MyTimerTask extends TimerTask{
    	public MyTimerTask() {} 
    	@Override 
    	public void run() {
    		// Locks the outer instance to match stopTimer.
    		synchronized (MusicRecordingLayout.this) {
    		if(flag==1){
    			m_nTime++;
    			timerHandler.sendEmptyMessage(0);
    		}
    		}
    	}    	
    }

}
