/*
 * Modal countdown dialog for automatic logout. A faintly dimmed full-size layer swallows touches
 * and holds a centred CustomWindow framed by asset images. The window has a title, a three-part
 * message whose middle number is the remaining seconds, a hint line and a continue button. Callers
 * update the number through setTimeCount. The button hides the dialog and resets
 * GlobalSetting.timerCount to the timeout length in seconds. The window size and the vertical
 * offsets of the rows depend on the screen density type.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class TimeoutDialogView extends RelativeLayout {
	final String DEV="TimeoutDialogView";
    CustomWindow setupWindow;
    LayoutParams setupWindowParams;
    /**
     * Defaults used when the density type is 480 or above, or below 240. top1, top2 and top3 place
     * the message row, the hint and the button inside the window.
     */
    int width=700 ,height=320,top1=90 ,top2=150 ,top3=210 ;
    TextView logoutPrefixText,countdownText,logoutSuffixText,continueHintText;
    TimeoutDialogView timeoutDialogView;
    Context context;
    public TimeoutDialogView(Context c) {
        super(c);
        context=c;
        this.setBackgroundColor(Color.BLACK);
        // Alpha 30 out of 255 gives only a light dark tint over the screen.
        this.getBackground().setAlpha(30);
        timeoutDialogView=this;
        // Consuming every touch keeps the screen underneath from reacting while the dialog shows.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Density types from 240 to 479 get an 800x340 window with the button lowered to 230.
        if(Config.device_screenLayoutDpiType<480)
        {
            if(Config.device_screenLayoutDpiType>=320)
            {
                width=800;
                height=340;
                top1=90 ;
                top2=150 ;
                top3=230 ;
            }
            else if(Config.device_screenLayoutDpiType>=240)
            {
                width=800;
                height=340;
                top1=90 ;
                top2=150 ;
                top3=230 ;
            }
        }
        setupWindowParams=new RelativeLayout.LayoutParams(width,height);
        setupWindowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setupWindow=new CustomWindow(c);
        
        setupWindow.setPand(27, 70, 27, 32);
        setupWindow.setWindowSize(width,height);
        setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
        setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
        setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
        setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
        setupWindow.setCenterBackGroundColor(Color.WHITE);
        setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
        setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
        setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
        setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
        this.addView(setupWindow,setupWindowParams);
        setupWindow.setTitle("提示訊息",26);
        logoutPrefixText=getTextView("系統將於");
        // Shows 30 until the first setTimeCount call.
        countdownText=getTextView("30");
        countdownText.setTextColor(Color.RED);
        logoutSuffixText=getTextView("秒後自動登出!");
        continueHintText=getTextView("倘欲繼續使用，請點選「繼續使用」按鍵。");
        // Prefix, number and suffix share one horizontal LinearLayout, so the red number flows
        // inline with the text and the three are centred as a group.
        RelativeLayout.LayoutParams upperLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        upperLayoutParams.topMargin=top1;
        upperLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hint spans the window width; getTextView's centre gravity centres its text inside
        // that width.
        RelativeLayout.LayoutParams continueHintParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        continueHintParams.topMargin=top2;
        LinearLayout upperLayout=new LinearLayout(c);
        upperLayout.setOrientation(LinearLayout.HORIZONTAL);
        upperLayout.addView(logoutPrefixText);
        upperLayout.addView(countdownText);
        upperLayout.addView(logoutSuffixText);
        setupWindow.addView(upperLayout,upperLayoutParams);
        setupWindow.addView(continueHintText,continueHintParams);
        Button button=new Button(c);
        button.setText(" 繼續使用 ");
        button.setTextColor(Color.BLACK);
        button.setTextSize(22);
        button.setPadding(2, 2, 2, 2);
        RelativeLayout.LayoutParams buttonParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin=top3;
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setupWindow.addView(button,buttonParams);
        button.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                timeoutDialogView.setVisibility(View.GONE);
                // Restarts the countdown at timeOutMinute * 60 truncated to int: 5 minutes gives
                // 300, and 2.5 gives 150.
                GlobalSetting.timerCount= (int) (GlobalSetting.timeOutMinute*60);
            }
        });
    }
    /**
     * Shows t as given, with no formatting or range check.
     */
    public void setTimeCount(int t)
    {
        countdownText.setText(""+t);
    }
    /**
     * Shared style for the dialog text: black, size 22, centred, wrap-content params. Params
     * passed to a later addView replace these.
     */
    private TextView getTextView(String s)
    {
        TextView tv=new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setText(s);
        tv.setTextSize(22);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }
    
}
