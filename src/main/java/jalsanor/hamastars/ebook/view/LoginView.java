/*
 * Builds a login dialog as a full-screen FrameLayout placed over a caller-supplied RelativeLayout,
 * with account and password rows and OK/Cancel buttons inside a BasicDialogView. Callers set the
 * parent, screen size and handler first, then call build, which adds this view to the parent,
 * creates the children and finishes by calling setSize to rescale them against the dialog's size.
 * OK copies the typed text into GlobalSetting.Account and PassWord, hides the view and posts
 * message code 1 to the handler; Cancel hides it and posts code 2.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 登入畫面
 */
public class LoginView extends FrameLayout {
    private static final String TAG = "LoginView";
    /**
     * Both stay 0 until setScreenWidthAndHeight runs; build passes them to the buttons and setSize
     * scales against them, so that call must come before build.
     */
    private int screenHeight = 0, screenWidth = 0;
    private Context context = null;
    /**
     * Receives the LOGIN_OK and LOGIN_CANCEL codes; sendMessage dereferences it directly, so
     * setHandler must be called before either button can be clicked.
     */
    private Handler handler = null;
    /**
     * build adds this view to this layout, so setParent must be called before build.
     */
    private RelativeLayout parentLayout = null;
    //訊息代號
    private final int LOGIN_OK = 1, LOGIN_CANCEL = 2;
    //對話框背景
    private BasicDialogView dialogView = null;
    //帳號
    private TextView accountTextView = null;
    /**
     * The edit texts and other child fields are created only in build; the getters and listeners
     * below need build to have run.
     */
    private CustomEditText accountEditText = null;
    //密碼
    private TextView passwordTextView = null;
    private CustomEditText passwordEditText = null;
    //確定登入或取消登入
    private BlackTextButton okButton = null, cancelButton = null;
    //配置帳號與密碼的位置
    private LinearLayout accountLayout = null, passwordLayout = null;
    //設定登入對話內的TextView大小
    private float textViewSize = 20;
    //設定登入對話內的按鈕大小
    private int buttonWidth = 70;
    //設定帳號與密碼編輯角的大小
    private int accountEditTextWidth = 200, passwordEditTextWidth = 200, accountEditTextHeight = 40, passwordEditTextHeight = 40,
            passwordTextViewWidth = 70, accountTextViewWidth = 70, margin = 5;

    /**
     * Only the context is kept here; no child views exist until build is called.
     */
    public LoginView(Context context) {
        super(context);
        this.context = context;
    }

    //設定對話框的父框
    public void setParent(RelativeLayout parent) {
        parentLayout = parent;
    }

    //設定螢幕大小
    public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    //建構登入畫面
    public void build() {
        DebugMessage.functionLog(TAG, "build");
        //計算尺寸
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f, 2000f, 2000f);
        //將LoginView加入至父布局中
        parentLayout.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Drops any children left from an earlier build before new ones are created.
        this.removeAllViews();
        //對話框背景
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("login", "登入"));
        //要將對話框加入至FrameLayout
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //設定對話框位置
        dialogView.setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // The dialog fills this FrameLayout, and the gravity set above places the dialog box at
        // the top, centred horizontally.
        this.addView(dialogView, frameLayoutParams);
        //登入內容主體布局
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cententLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // All rows go into the dialog's content container, stacked vertically in contentLayout.
        dialogView.getContent().addView(contentLayout, cententLayoutParams);
        //帳號
        accountLayout = new LinearLayout(context);
        LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first sizes use the fixed ratio computed above; setSize replaces these params with
        // ones based on the real dialog size.
        accountLayoutParams.bottomMargin = (int) (margin * scaledRatio[1]);
        contentLayout.addView(accountLayout, accountLayoutParams);
        accountTextView = new TextView(context);
        accountTextView.setText(Utility.getString("account", "帳號"));
        accountTextView.setTextColor(Color.BLACK);
        accountTextView.setTextSize(textViewSize);
        // Label width and height both use scaledRatio[1], and the height reuses the edit text's
        // height so label and field line up in the row.
        LinearLayout.LayoutParams accountTextViewLayoutParams = new LinearLayout.LayoutParams((int) (accountTextViewWidth * scaledRatio[1]), (int) (accountEditTextHeight * scaledRatio[1]));
        accountLayout.addView(accountTextView, accountTextViewLayoutParams);
        accountEditText = new CustomEditText(context);
        // Keeps the account entry to one line.
        accountEditText.setMaxLines(1);
        accountEditText.setSingleLine(true);
        accountEditText.setTextSize(textViewSize);
        LinearLayout.LayoutParams accountEditTextLayoutParams = new LinearLayout.LayoutParams((int) (accountEditTextWidth * scaledRatio[1]), (int) (accountEditTextHeight * scaledRatio[1]));
        accountLayout.addView(accountEditText, accountEditTextLayoutParams);
        //密碼
        passwordLayout = new LinearLayout(context);
        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordLayoutParams.bottomMargin = (int) (margin * scaledRatio[1]);
        contentLayout.addView(passwordLayout, passwordLayoutParams);
        passwordTextView = new TextView(context);
        passwordTextView.setText(Utility.getString("password", "密碼"));
        passwordTextView.setTextColor(Color.BLACK);
        passwordTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams passwordTextViewLayoutParams = new LinearLayout.LayoutParams((int) (passwordTextViewWidth * scaledRatio[1]), (int) (passwordEditTextHeight * scaledRatio[1]));
        passwordLayout.addView(passwordTextView, passwordTextViewLayoutParams);
        passwordEditText = new CustomEditText(context);
        passwordEditText.setMaxLines(1);
        passwordEditText.setSingleLine(true);
        passwordEditText.setTextSize(textViewSize);
        // Masks the password on screen only; getPassword and the OK listener still read the plain
        // text.
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        LinearLayout.LayoutParams passwordEditTextLayoutParams = new LinearLayout.LayoutParams((int) (passwordEditTextWidth * scaledRatio[1]), (int) (passwordEditTextHeight * scaledRatio[1]));
        passwordLayout.addView(passwordEditText, passwordEditTextLayoutParams);
        //登入與取消按鈕
        LinearLayout buttonGetCenterLayout = new LinearLayout(context);
        // A MATCH_PARENT layout with CENTER gravity centres the wrap-content button row across the
        // content width.
        LinearLayout.LayoutParams buttonGetCenterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonGetCenterLayout.setOrientation(LinearLayout.VERTICAL);
        buttonGetCenterLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(buttonGetCenterLayout, buttonGetCenterParams);
        // Default horizontal orientation puts OK and Cancel side by side.
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonGetCenterLayout.addView(buttonLayout, buttonLayoutParams);
        okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        okButton.setButtonWidth(buttonWidth);
        // Each button is first bounded by the screen size; after the dialog is measured it also
        // gets the dialog size as its parent size.
        okButton.setParentBoundedSize(screenWidth, screenHeight);
        okButton.setOnClickListener(okButtonListener);
        buttonLayout.addView(okButton);
        cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
        cancelButton.setButtonWidth(buttonWidth);
        cancelButton.setParentBoundedSize(screenWidth, screenHeight);
        cancelButton.setOnClickListener(cancelButtonListener);
        buttonLayout.addView(cancelButton);
        //先將按鈕大小設定完成
        okButton.setSize();
        cancelButton.setSize();
        //設定對話框的實際大小
        dialogView.calculateNonScaledSize();
        okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        //設定大小
        this.setSize();
    }

    //設定登入畫面的內部物件大小
    public void setSize() {
        //計算尺寸
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), screenWidth, screenHeight);
        //帳號與密碼區
        LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The ratio now comes from the dialog size against the screen size instead of the fixed
        // 1.0/2000 ratio used in build; index 1 scales margins and boxes, index 0 scales text.
        accountLayoutParams.bottomMargin = (int) (margin * scaledRatio[1]);
        accountLayout.setLayoutParams(accountLayoutParams);
        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordLayoutParams.bottomMargin = (int) (margin * scaledRatio[1]);
        passwordLayout.setLayoutParams(passwordLayoutParams);
        //帳號
        accountTextView.setTextSize((int) (textViewSize * scaledRatio[0]));
        // Boxes scale the same way, for example a ratio of 1.5 turns the 70 × 40 label into 105 ×
        // 60 pixels and the 200-wide field into 300.
        LinearLayout.LayoutParams accountTextViewLayoutParams = new LinearLayout.LayoutParams((int) (accountTextViewWidth * scaledRatio[1]), (int) (accountEditTextHeight * scaledRatio[1]));
        accountTextView.setLayoutParams(accountTextViewLayoutParams);
        accountEditText.setTextSize((int) (textViewSize * scaledRatio[0]));
        LinearLayout.LayoutParams accountEditTextLayoutParams = new LinearLayout.LayoutParams((int) (accountEditTextWidth * scaledRatio[1]), (int) (accountEditTextHeight * scaledRatio[1]));
        accountEditText.setLayoutParams(accountEditTextLayoutParams);
        //密碼
        passwordTextView.setTextSize((int) (textViewSize * scaledRatio[0]));
        LinearLayout.LayoutParams passwordTextViewLayoutParams = new LinearLayout.LayoutParams((int) (passwordTextViewWidth * scaledRatio[1]), (int) (passwordEditTextHeight * scaledRatio[1]));
        passwordTextView.setLayoutParams(passwordTextViewLayoutParams);
        passwordEditText.setTextSize((int) (textViewSize * scaledRatio[0]));
        LinearLayout.LayoutParams passwordEditTextLayoutParams = new LinearLayout.LayoutParams((int) (passwordEditTextWidth * scaledRatio[1]), (int) (passwordEditTextHeight * scaledRatio[1]));
        passwordEditText.setLayoutParams(passwordEditTextLayoutParams);
        //登入與取消按鈕
        okButton.setSize();
        cancelButton.setSize();
        //對話框
        dialogView.setSize();
    }

    //設定主線程物件代替LoginView傳訊息
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads the field's current text, which is empty until the user types.
     */
    public String getAccount() {
        return accountEditText.getText().toString();
    }

    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    /**
     * Gives callers the edit texts themselves.
     */
    public CustomEditText getAccountEditText() {
        return this.accountEditText;
    }

    public CustomEditText getPasswordEditText() {
        return this.passwordEditText;
    }

    //登入確定按鈕的監聽器
    public View.OnClickListener okButtonListener = new View.OnClickListener() {
        // The credentials are stored in GlobalSetting before the message is sent, so the handler
        // can read them when it handles LOGIN_OK.
        public void onClick(View v) {
            //讀入帳號與密碼
            GlobalSetting.Account = accountEditText.getText().toString();
            GlobalSetting.PassWord = passwordEditText.getText().toString();
            //將登入對話框隱藏
            setVisibility(GONE);
            //執行登入動作
            sendMessage(LOGIN_OK);
        }
    };
    //登入取消按鈕的監聽器
    public View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        // Leaves GlobalSetting untouched, so any credentials stored by an earlier OK remain.
        public void onClick(View v) {
            setVisibility(GONE);
            sendMessage(LOGIN_CANCEL);
        }
    };

    //送出msgWhat的訊息
    private void sendMessage(int msgWhat) {
        // Only the what code carries meaning; the attached Bundle is empty.
        Message msg = new Message();
        msg.what = msgWhat;
        Bundle data = new Bundle();
        msg.setData(data);
        // The handler processes the message on the thread that owns its Looper.
        handler.sendMessage(msg);
    }
}
