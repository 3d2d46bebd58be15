/*
 * Shows a result dialog after a test, with a test time line, a score line and an OK button.
 * setParent attaches the view to a RelativeLayout, builds the dialog contents and points the
 * internal handler at showCorrectHandler, and setData then fills the two text lines. Pressing OK
 * hides the view and sends MSG_OK. The handler uploads results when GroupExamHandle reports they
 * are not yet uploaded and stops the countdown, then either switches Main.controller into exam
 * revise mode or finishes Main.main. Sizes are base values scaled by CheckDeviceLayout ratios,
 * once in build and again in setSize.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class ShowExamResultView extends FrameLayout {

    private static final String TAG = "LoginView";

    private Context context;

    private Handler handler;

    private RelativeLayout parentLayout;

    private int screenHeight;

    private int screenWidth;

    /**
     * Message codes for the handler; MSG_OK is the only one this class sends.
     */
    private final int MSG_OK = 1;

    private final int MSG_CANCEL = 2;
    
    private BasicDialogView dialogView = null;
    
    private TextView testTimeTextView = null;
    
    private TextView scoreTextView = null;
    
    private BlackTextButton okButton = null;
    
    private LinearLayout testTimeLayout = null;
    
    private LinearLayout ScoreLayout = null;
    
    /**
     * build replaces this with scaledRatioOfText for 30f, and setSize scales it again.
     */
    private float textViewSize = 20f;

    private int buttonWidth = 70;

    /**
     * These base sizes are multiplied by a CheckDeviceLayout ratio before use; with a ratio of 0.5
     * the 250 by 40 text boxes become 125 by 20, and the margin of 5 becomes 2 after the int cast.
     */
    private int testTimeTextViewHeight = 40;

    private int scoreTextViewHeight = 40;

    private int scoreTextViewWidth = 250;

    private int testTimeTextViewWidth = 250;

    private int margin = 5;

    public ShowExamResultView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Call setScreenWidthAndHeight first, because build passes the screen size to the OK button
     * and setSize computes its ratios from it; until then both values are 0.
     */
    public void setParent(RelativeLayout root) {
        this.parentLayout = root;
        build();
        setHandler(showCorrectHandler);
    }

    public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    /**
     * Adds this view to parentLayout so it fills it, removes any old children and builds the
     * dialog: a vertical content column holds the time row, the score row and a centred row with
     * the OK button.
     */
    public void build() {
        DebugMessage.functionLog(TAG, "build");

        // These ratios size the rows before the dialog's own size is known; setSize later redoes
        // them with ratios from the dialog and screen sizes.
        float[] ratios = CheckDeviceLayout.scaledRatioOfView(1f, 1f, 2000f, 2000f);
        parentLayout.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.removeAllViews();
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("finishTest", "交卷"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        dialogView.setDialogGravity(Gravity.CENTER);
        addView(dialogView, layoutParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cententLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(contentLayout, cententLayoutParams);
        
        testTimeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams testTimeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        testTimeLayoutParams.bottomMargin = (int) (margin * ratios[1]);
        contentLayout.addView(testTimeLayout, testTimeLayoutParams);
        
        testTimeTextView = new TextView(context);
        testTimeTextView.setText(Utility.getString("testTime", "測驗時間") + " :");
        testTimeTextView.setTextColor(Color.BLACK);
        textViewSize = CheckDeviceLayout.scaledRatioOfText(context, 30f);
        testTimeTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams testTimeTextViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (testTimeTextViewWidth * ratios[1]),
                (int) (testTimeTextViewHeight * ratios[1]));
        testTimeLayout.addView(testTimeTextView, testTimeTextViewLayoutParams);
        
        ScoreLayout = new LinearLayout(context);
        LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scoreLayoutParams.bottomMargin = (int) (margin * ratios[1]);
        contentLayout.addView(ScoreLayout, scoreLayoutParams);

        scoreTextView = new TextView(context);
        scoreTextView.setText(Utility.getString("score", "分數") + " :");
        scoreTextView.setTextColor(Color.BLACK);
        textViewSize = CheckDeviceLayout.scaledRatioOfText(context, 30f);
        scoreTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams scoreTextViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (scoreTextViewWidth * ratios[1]),
                (int) (scoreTextViewHeight * ratios[1]));
        ScoreLayout.addView(scoreTextView, scoreTextViewLayoutParams);
        
        // A full-width vertical wrapper with centre gravity keeps the wrap-content button row
        // centred under the two text rows.
        LinearLayout buttonGetCenterLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonGetCenterParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonGetCenterLayout.setOrientation(LinearLayout.VERTICAL);
        buttonGetCenterLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(buttonGetCenterLayout, buttonGetCenterParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonGetCenterLayout.addView(buttonLayout, buttonLayoutParams);

        okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        okButton.setButtonWidth(buttonWidth);
        okButton.setParentBoundedSize(screenWidth, screenHeight);
        okButton.setOnClickListener(okButtonListener);
        buttonLayout.addView(okButton);

        // The button is sized first, then the dialog computes its unscaled size so the button can
        // receive the dialog's width and height before setSize rescales everything.
        okButton.setSize();

        dialogView.calculateNonScaledSize();
        okButton.setParentSize(dialogView.getDialogWidth(),
                dialogView.getDialogHeight());
        this.setSize();
    }

    /**
     * Recomputes ratios from the dialog size against the screen size and replaces the layout
     * params of both rows and both text views: ratios[0] scales text, ratios[1] scales widths,
     * heights and margins. It relies on the views that build creates, so build must run first.
     */
    public void setSize() {
        float[] ratios = CheckDeviceLayout.scaledRatioOfView(
                dialogView.getDialogWidth(), dialogView.getDialogHeight(),
                screenWidth, screenHeight);
        
        LinearLayout.LayoutParams testTimeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        testTimeLayoutParams.bottomMargin = (int) (margin * ratios[1]);
        testTimeLayout.setLayoutParams(testTimeLayoutParams);

        LinearLayout.LayoutParams ScoreLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ScoreLayoutParams.bottomMargin = (int) (margin * ratios[1]);
        ScoreLayout.setLayoutParams(ScoreLayoutParams);
        
        // The scaled text size is truncated to an int, so 23.7 becomes 23.
        testTimeTextView.setTextSize((int)(textViewSize * ratios[0]));
        LinearLayout.LayoutParams testTimeViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (testTimeTextViewWidth * ratios[1]),
                (int) (testTimeTextViewHeight * ratios[1]));
        testTimeTextView.setLayoutParams(testTimeViewLayoutParams);

        scoreTextView.setTextSize((int)(textViewSize * ratios[0]));
        LinearLayout.LayoutParams scoreTextViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (scoreTextViewWidth * ratios[1]),
                (int) (scoreTextViewHeight * ratios[1]));
        scoreTextView.setLayoutParams(scoreTextViewLayoutParams);
        
        okButton.setSize();
        dialogView.setSize();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    /**
     * When groups exist the score line shows total score and score; otherwise it shows the
     * not-grouped percentage from GroupExamHandle and neither int argument appears.
     */
    public void setData(String testTime, int totalScore, int score) {
        testTimeTextView.setText(Utility.getString("testTime", "測驗時間") + " :" + testTime);
        if (GroupExamHandle.getGroupCount() > 0) {
            scoreTextView.setText(Utility.getString("totalScore", "總分") + " :" + totalScore + " " + Utility.getString("score", "分數") + " :" + score);
        }
        else {
            scoreTextView.setText(Utility.getString("correctRate", "答對率") + " :" + GroupExamHandle.getNotGroupTotalPercent() + "%");
        }
    }

    /**
     * The target handler is set in setParent, so the OK button must not send before setParent has
     * run; the attached bundle is empty.
     */
    private void sendMessage(int type) {
        Message msg = new Message();
        msg.what = type;
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }



    public View.OnClickListener okButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The view hides itself before the message is sent, so it is gone whichever branch the
            // handler takes.
            ShowExamResultView.this.setVisibility(View.GONE);
            sendMessage(MSG_OK);
        }
    };

    
    
    /**
     * msg.what is never checked, so any message runs the same finishing sequence.
     */
    public Handler showCorrectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The test data and the result record are uploaded only when isUploadPlatform returns
            // false.
            if (!GroupExamHandle.isUploadPlatform()) {
                GroupExamHandle.uploadTestData();
                GroupExamHandle.uploadExamResultTincan();
            }
            Main.controller.countingDownLayout.stopTimer();
            if (GroupExamHandle.getCanOpenExamReviseMode()) {
                GroupExamHandle.setExamReviseMode(true);
                // Grouped exams pass getAllWrongData to the revised view, and the others pass
                // getAllNotGroupWrongData.
                if (GroupExamHandle.getGroupCount() > 0) {
                    Main.controller.examRevisedView.updateResultSection(GroupExamHandle.getAllWrongData());
                }
                else {
                    Main.controller.examRevisedView.updateResultSection(GroupExamHandle.getAllNotGroupWrongData());
                }
                // Opens the page of the first revisedDataList entry, or page 0 when the list is
                // empty.
                if (GroupExamHandle.revisedDataList.size() > 0) {
                    Main.controller.nextPage(GroupExamHandle.revisedDataList.get(0).page);
                }
                else {
                    Main.controller.nextPage(0);
                }
                Main.controller.hideCountingDownLayout();
                // The revised view is added only when it has no parent, because adding a view that
                // already has one throws IllegalStateException; this lets the handler run more
                // than once.
                if (Main.controller.examRevisedView.getParent() == null) {
                    Main.controller.examRevisedViewContainer.addView(Main.controller.examRevisedView);
                    Main.controller.examRevisedViewContainer.bringToFront();
                }
            }
            else {
                // When revise mode is not allowed, the main activity is finished.
                Main.main.finish();
            }
            
            return true;
        }
        
    });
}
