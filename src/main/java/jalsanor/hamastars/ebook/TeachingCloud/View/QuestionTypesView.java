/*
 * Builds a full-screen, semi-transparent overlay where the teacher picks one of five answer
 * formats before a question is sent to students. build() runs from the constructor and creates a
 * title, a two-row grid of icon-and-label choices and a cancel button, then measures the unscaled
 * content size. buttonCreation() keeps each icon's base size in its tag. show() hides the sub
 * toolbar, re-arms the send guard and calls setSize(), which shrinks every part by one ratio so
 * the content fits within 90% of the screen. A choice click forwards its type to the teaching
 * controller once per showing, and cancel restores the toolbar and hides the overlay.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * QuestionTypesView.java
 * 這個檔案是用來顯示當要進行搶答前，選擇題型的介面。
 * 出題者可以選擇，是非題、單選、複選、簡單題和重現原畫面回答共計五種題型。
 */
public class QuestionTypesView extends RelativeLayout
{
  // 一般變數
  private Context context = null;
  // 裝置螢幕大小
  private int screenWidth = 0;
  private int screenHeight = 0;
  // 按鈕與按鈕間的間隔大小
  private int buttonGap = 20;
  // 文字大小
  private float textSize = 18f;
  // 前一次進行縮放的大小，如果沒有進行過則預設為1
  private float preScaledRatio = 1f;
  // 用來防誤觸，避免進行多次提問
  private boolean isSendEnabled = true;
  // 標題文字
  private TextView titleText = null;
  private float titleTextSize = 22f;
  /**
   * Grid that holds the five choice boxes; buttonCreation() adds to it, so build() must create it
   * before the first choice is made.
   */
  private GridLayout questionTypeSelectionLayout = null;
  // 是非題
  private ImageView questionOfTrueOrFalse = null;
  // 單選題
  private ImageView questionOfSingleChoice = null;
  // 複選題
  private ImageView questionOfMultipleChoice = null;
  // 簡答題
  private ImageView questionOfShortAnswer = null;
  // 重現原畫面作答
  private ImageView questionOfScreenshot = null;
  // 是非題文字
  private TextView questionOfTrueOrFalseText = null;
  // 單選題文字
  private TextView questionOfSingleChoiceText = null;
  // 複選題文字
  private TextView questionOfMultipleChoiceText = null;
  // 簡答題文字
  private TextView questionOfShortAnswerText = null;
  // 重現原畫面作答文字
  private TextView questionOfScreenshotText = null;
  // 取消題目
  private BlackTextButton cancelButton = null;
  private int cancelButtonWidth = 100;
  // 整個內容的外框
  private LinearLayout contentLayout = null;
  // 整個內容的寬度
  private int contentWidth = 0;
  // 整個內容的高度
  private int contentHeight = 0;

  /**
   * 題型選擇畫面的建構函數
   * @param context           主要Activity的Context
   * @param screenWidthTemp   螢幕寬度
   * @param screenHeightTemp  螢幕高度
   */
  public QuestionTypesView(Context context, int screenWidthTemp, int screenHeightTemp)
  {
    super(context);
    this.context = context;
    this.screenWidth = screenWidthTemp;
    this.screenHeight = screenHeightTemp;
    // Instance field initializers, including the five click listeners declared further down, run
    // right after super() returns, so build() already sees non-null listeners when it wires the
    // icons.
    build();
  }

  /**
   * 重新設定螢幕尺寸
   * @param screenWidthTemp   螢幕寬度
   * @param screenHeightTemp  螢度高度
   */
  public void setScreenWidthHeight(int screenWidthTemp, int screenHeightTemp)
  {
    // Only stores the new size; nothing is laid out again until setSize() runs, which show() does,
    // so a caller resizing while the overlay is visible has to call setSize() itself.
    this.screenWidth = screenWidthTemp;
    this.screenHeight = screenHeightTemp;
  }

  /**
   * 建立整個題型選擇畫面
   */
  public void build()
  {
    // Clearing the children first lets build() be called again without stacking a second copy of
    // the content.
    this.removeAllViews();
    // 設定顯示的背景色為半透明黑底
    this.setBackgroundColor(0xA0000000);
    this.setGravity(Gravity.CENTER);
    // 防止事件穿透
    this.setOnTouchListener(new View.OnTouchListener() {

      // Returning true consumes every touch on the dimmed backdrop, so taps don't reach the page
      // underneath while the overlay is open.
      @Override
      public boolean onTouch(View v, MotionEvent arg1)
      {
        return true;
      }

    });

    // These replace the field initializers (18 and 22), so the values set here are the base sizes
    // that setSize() later multiplies by its fit ratio.
    textSize = 22f;
    titleTextSize = 28f;
    // 設定內容的區域外框
    contentLayout = new LinearLayout(context);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    RelativeLayout.LayoutParams relativelayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                     LayoutParams.WRAP_CONTENT);
    relativelayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.addView(contentLayout, relativelayoutParams);

    // 設定標題文字
    titleText = new TextView(context);
    titleText.setTextSize(titleTextSize);
    titleText.setText("請選擇學生答題方式");
    titleText.setTextColor(Color.WHITE);
    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                LinearLayout.LayoutParams.WRAP_CONTENT);
    linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    // The title gap here uses the dpi ratio; setSize() later swaps in new params whose gap is
    // scaled by the fit ratio instead.
    linearLayoutParams.bottomMargin = (int) (buttonGap * CheckDeviceLayout.scaledRatioByDpi());
    contentLayout.addView(titleText, linearLayoutParams);
    // 設定題型按鈕區域
    questionTypeSelectionLayout = new GridLayout(context);
    LinearLayout.LayoutParams  linearLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
    linearLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
    contentLayout.addView(questionTypeSelectionLayout, linearLayoutParams2);

    // 建立是非題選項圖案與文字
    questionOfTrueOrFalse = new ImageView(context);
    questionOfTrueOrFalseText = new TextView(context);
    // The grid positions put three choices on row 0 (columns 0 to 2) and two on row 1 (columns 0
    // and 1).
    buttonCreation(questionOfTrueOrFalse, questionOfTrueOrFalseText,
        Utility.getString("trueOrFalse", "是非題"), questionOfTrueOrFalseClick,
        "questionType/ox.png", 0, 0);

    // 建立單選題選項圖案與文字
    questionOfSingleChoice = new ImageView(context);
    questionOfSingleChoiceText = new TextView(context);
    buttonCreation(questionOfSingleChoice, questionOfSingleChoiceText,
        Utility.getString("singleChoice", "單選題"), questionOfSingleChoiceClick,
        "questionType/singleChoice.png", 0, 1);

    // 建立複選題選項圖案與文字
    questionOfMultipleChoice = new ImageView(context);
    questionOfMultipleChoiceText = new TextView(context);
    buttonCreation(questionOfMultipleChoice, questionOfMultipleChoiceText,
        Utility.getString("multipleChoices", "複選題"), questionOfMultipleChoiceClick,
        "questionType/multipleChoice.png", 0, 2);

    // 建立簡單題選項圖案與文字
    questionOfShortAnswer = new ImageView(context);
    questionOfShortAnswerText = new TextView(context);
    buttonCreation(questionOfShortAnswer, questionOfShortAnswerText,
        Utility.getString("shortAnswer", "問答題"), questionOfShortAnswerClick,
        "questionType/shortTextAnswer.png", 1, 0);

    // 建立重現原畫面作答選項圖案與文字
    questionOfScreenshot = new ImageView(context);
    questionOfScreenshotText = new TextView(context);
    buttonCreation(questionOfScreenshot, questionOfScreenshotText,
        Utility.getString("originalScreen", "原畫面答題"), questionOfScreenshotClick,
        "questionType/screenshot.png", 1, 1);

    // 建立取消題目按鈕
    cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
    cancelButton.setOnClickListener(cancelButtonClick);
    cancelButton.setParentSize(1, 1);
    cancelButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    cancelButton.setButtonHeight(32);
    cancelButton.setButtonWidth(cancelButtonWidth);
    linearLayoutParams2.topMargin = buttonGap * 2;
    contentLayout.addView(cancelButton, linearLayoutParams2);

    // measure(0, 0) passes an UNSPECIFIED MeasureSpec, so each child reports its natural size;
    // contentWidth and contentHeight therefore hold the unscaled size that setSize() compares
    // against the screen.
    contentLayout.measure(0, 0);    // 先設定成不進行縮放時的大小，這裡的0是假的數字
    contentWidth = contentLayout.getMeasuredWidth();
    contentHeight = contentLayout.getMeasuredHeight();
  }

  /**
   * 建立題型選擇項目的按鈕與描述文字
   * @param button              顯示的圖案
   * @param buttonText          選項描述文字
   * @param text                文字內容
   * @param clickedFunction     按鈕點下後執反事件
   * @param imageName           圖片的路徑與名稱
   * @param row                 這個按鈕的排序，設定在第幾行
   * @param column              這個按鈕的排序，設定在第幾個
   */
  private void buttonCreation(ImageView button, TextView buttonText,
      String text, View.OnClickListener clickedFunction, String imageName,
      int row, int column)
  {
    // Each choice is a vertical box with the icon above its one-line label, placed in the grid
    // cell given by row and column.
    float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

    // 設定圖案與文字外框
    LinearLayout buttonAndTextLayout = new LinearLayout(context);
    buttonAndTextLayout.setOrientation(LinearLayout.VERTICAL);
    GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(row),
                                                                           GridLayout.spec(column));
    questionTypeSelectionLayout.addView(buttonAndTextLayout, gridLayoutParams);

    // 設定按鈕圖案
    Bitmap buttonImage = LoadAssetsImage.loadBitmap(imageName);
    // The icon's layout size is the bitmap size times the dpi ratio. choiceButtonResize() scales
    // from this size, kept in the button's tag.
    LinearLayout.LayoutParams  linearLayoutParams = new LinearLayout.LayoutParams((int) (buttonImage.getWidth() * scaledRatio),
                                                                                   (int) (buttonImage.getHeight() * scaledRatio));
    button.setTag(new int[] {linearLayoutParams.width, linearLayoutParams.height});
    // Base margins use the unscaled gap: twice the gap on the left and right, one gap on top. With
    // the default gap of 20 that is 40, 20, 40, 0.
    linearLayoutParams.setMargins(buttonGap * 2, buttonGap,buttonGap * 2, 0);
    button.setBackgroundDrawable(new BitmapDrawable(buttonImage));
    button.setOnClickListener(clickedFunction);
    buttonAndTextLayout.addView(button, linearLayoutParams);

    // 設定描述題型的文字內容
    buttonText.setText(text);
    buttonText.setTextSize(textSize);
    buttonText.setTextColor(Color.WHITE);
    // A single line stops a long label from wrapping into extra rows under its icon.
    buttonText.setMaxLines(1);
    LinearLayout.LayoutParams  linearLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
    linearLayoutParams2.gravity = Gravity.CENTER;
    buttonAndTextLayout.addView(buttonText, linearLayoutParams2);
  }

  /**
   * 設定這個畫面對於現在螢幕尺寸的縮放比例
   */
  public void setSize()
  {
    // 計算縮放大小
    float scaledRatio = Math.min(1f, Math.min(((float) screenWidth) * 0.9f / contentWidth, ((float) screenHeight) * 0.9f / contentHeight));

    // The fit ratio is the smaller of 90% of the screen over the content on each axis, capped at 1
    // so the overlay never grows past its measured size. Example: content 1000 by 600 on an 800 by
    // 1280 screen gives 720/1000 = 0.72 and 1152/600 = 1.92, so 0.72. This local gap shadows the
    // field and is truncated, so 20 becomes 14.
    int buttonGap = (int) (this.buttonGap * scaledRatio);

    // 設定標題與邊界間的間隔
    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
    linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    linearLayoutParams.bottomMargin = buttonGap;
    // Text sizes are recomputed from the base sizes each time, so calling setSize() repeatedly
    // doesn't compound the shrink.
    titleText.setTextSize(titleTextSize * scaledRatio);
    titleText.setLayoutParams(linearLayoutParams);

    // 設定題型按鈕大小的縮放
    choiceButtonResize(questionOfTrueOrFalse, questionOfTrueOrFalseText, scaledRatio, buttonGap);
    choiceButtonResize(questionOfSingleChoice, questionOfSingleChoiceText, scaledRatio, buttonGap);
    choiceButtonResize(questionOfMultipleChoice, questionOfMultipleChoiceText, scaledRatio, buttonGap);
    choiceButtonResize(questionOfShortAnswer, questionOfShortAnswerText, scaledRatio, buttonGap);
    choiceButtonResize(questionOfScreenshot, questionOfScreenshotText, scaledRatio, buttonGap);

    // 設定取消題目按鈕大小的縮放
    LinearLayout.LayoutParams  sendButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                      LinearLayout.LayoutParams.WRAP_CONTENT);
    sendButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    sendButtonLayoutParams.topMargin = buttonGap * 2;
    // The cancel text is fixed at 25 and isn't multiplied by the fit ratio.
    cancelButton.setTextSize(25f);
    cancelButton.setLayoutParams(sendButtonLayoutParams);
    // The parent size is the content size divided back by the dpi ratio, while the bounded size is
    // the content size times the fit ratio; both are set before the button's own setSize() is
    // called.
    cancelButton.setParentSize((int) (contentWidth / CheckDeviceLayout.scaledRatioByDpi()),
        (int) (contentHeight / CheckDeviceLayout.scaledRatioByDpi()));
    cancelButton.setParentBoundedSize((int) (contentWidth * scaledRatio), (int) (contentHeight * scaledRatio));
    cancelButton.setSize();

    // Records the ratio the current icon params were built with.
    preScaledRatio = scaledRatio;
  }

  /**
   * 設定題型按鈕大小的縮放
   * @param choiceButton            選項按鈕物件
   * @param choiceButtonTextView    選項按鈕描述文字物件
   * @param scaledRatio             縮放比例
   * @param buttonGap               按紐間的間隔
   */
  private void choiceButtonResize(ImageView choiceButton, TextView choiceButtonTextView, float scaledRatio, int buttonGap)
  {
    // 設定選項按鈕的大小
    int[] baseSize = (int[]) choiceButton.getTag();
    // Scaling starts from the tag set in buttonCreation(), not from the current params, so a later
    // call with a new ratio gives the same result as a first call. The tag has to be present, so
    // the icon must have gone through buttonCreation() first.
    LinearLayout.LayoutParams  linearLayoutParams = new LinearLayout.LayoutParams((int) (
        baseSize[0] * scaledRatio),
                                                                                  (int) (
        baseSize[1] * scaledRatio));
    linearLayoutParams.gravity = Gravity.CENTER;
    // Same margin pattern as buttonCreation(), but with the gap already scaled by the fit ratio.
    linearLayoutParams.setMargins(buttonGap * 2, buttonGap,buttonGap * 2, 0);
    choiceButton.setLayoutParams(linearLayoutParams);

    // 設定描述題型文字大小
    choiceButtonTextView.setTextSize(textSize * scaledRatio);
  }

  /**
   * 點選是非題觸發事件
   */
  private View.OnClickListener questionOfTrueOrFalseClick = new View.OnClickListener() {

    public void onClick(View v)
    {
      // Each listener passes a fixed question type to sendQuestionFunction(), where the one-send
      // guard is applied.
      sendQuestionFunction(GlobalSetting.QuestionType.ox);
    }
  };

  /**
   * 點選單選題觸發事件
   */
  private View.OnClickListener questionOfSingleChoiceClick = new View.OnClickListener() {

    public void onClick(View v)
    {
      sendQuestionFunction(GlobalSetting.QuestionType.singleChoice);
    }
  };

  /**
   * 點選複選題觸發事件
   */
  private View.OnClickListener questionOfMultipleChoiceClick = new View.OnClickListener() {

    public void onClick(View v)
    {
      sendQuestionFunction(GlobalSetting.QuestionType.multipleChoice);
    }
  };

  /**
   * 點選簡單題觸發事件
   */
  private View.OnClickListener questionOfShortAnswerClick = new View.OnClickListener() {

    public void onClick(View v)
    {
      sendQuestionFunction(GlobalSetting.QuestionType.shortTextAnswer);
    }
  };

  /**
   * 點選重現原畫面作答觸發事件
   */
  private View.OnClickListener questionOfScreenshotClick = new View.OnClickListener() {

    public void onClick(View v)
    {
      sendQuestionFunction(GlobalSetting.QuestionType.screenshot);
    }
  };

  /**
   * 發送出指定類型題目
   * @param questionType    要發送出的題型
   */
  private void sendQuestionFunction(GlobalSetting.QuestionType questionType)
  {
    // Only the first choice after show() reaches the controller; later clicks do nothing until
    // show() sets the flag again. The overlay itself isn't hidden here.
    if (isSendEnabled)
    {
      isSendEnabled = false;
      Main.controller.teachingCloudController.sendTeacherQuestion(questionType, -1);
    }
  }

  /**
   * 點選取消題目觸發事件
   */
  private View.OnClickListener cancelButtonClick = new View.OnClickListener() {

    public void onClick(View v)
    {
      // 重新顯示提問按鈕視圖
      Main.controller.subToolBarView.setVisibility(View.VISIBLE);
      // Cancel undoes show()'s toolbar hiding before closing the overlay; it leaves isSendEnabled
      // alone because show() resets it anyway.
      hide();
    }
  };

  /**
   * 顯示題型選擇畫面
   */
  public void show()
  {
    // 隱藏提問按鈕視圖
    Main.controller.subToolBarView.setVisibility(View.GONE);
    // The guard is re-armed before sizing and raising the view, so each new showing can send
    // exactly one question.
    isSendEnabled = true;
    this.setVisibility(View.VISIBLE);
    // setSize() runs on every show, so a screen size stored since the last showing takes effect
    // now.
    setSize();
    // bringToFront() raises the overlay above siblings added after it in the same parent.
    this.bringToFront();
  }

  /**
   * 隱藏題型選擇畫面
   */
  public void hide()
  {
    this.setVisibility(View.GONE);
  }
}
