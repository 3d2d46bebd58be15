/*
 * Shows the student's short-answer screen: a full-screen backdrop holding a container with the
 * question image, a text field capped at 200 characters and a send button. build() creates the
 * views once, and setSize() fits the container to the screen and places each child using one ratio
 * taken from the container bitmap's height. setQuestionBitmap() shows the question and records a
 * start time, show() rescales and clears the answer, and send() uploads the text through
 * Qaservice. The upload result handler hides the screen and shows a toast with the outcome. When
 * TinCan recording is on, it also fetches the exam ID, whose handler uploads a TinCan record using
 * that start time.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.WebViewForAlertInform;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * ShortTextAnswerView.java
 * 簡答題作答畫面
 */
public class ShortTextAnswerView extends RelativeLayout
{
  // 一般變數
  private static final String TAG = "ShortTextAnswerView";
  private Context context = null;
  private ProgressDialog progressDialog = null;
  // 螢幕大小
  private int screenWidth = 0;
  private int screenHeight = 0;
  // 縮放比例
  private float scaledRatio = 1f;
  // 裝所有東西的外框
  private RelativeLayout container = null;
  // 題目作答畫面
  private RelativeLayout questionImage = null;
  // 回答區域
  private CustomEditText answerArea = null;
  // 送出按鈕
  private RelativeLayout sendButton = null;
  //該題的開始作答時間
  private String startTime="";
  /**
   * 簡答題作答視圖的建構函數
   * @param context             主要Activity的Context
   * @param screenHeightTemp    螢幕高度
   * @param screenWidthTemp     螢幕寬度
   */
  public ShortTextAnswerView(Context context, int screenWidthTemp, int screenHeightTemp)
  {
    super(context);
    this.context = context;
    this.screenWidth = screenWidthTemp;
    this.screenHeight = screenHeightTemp;
    progressDialog = new ProgressDialog(context);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
    progressDialog.setCancelable(false);
    build();
  }

  /**
   * 重新設定螢幕尺寸
   * @param screenWidthTemp   螢幕寬度
   * @param screenHeightTemp  螢度高度
   */
  public void setScreenSize(int screenWidthTemp, int screenHeightTemp)
  {
    this.screenWidth = screenWidthTemp;
    this.screenHeight = screenHeightTemp;
  }

  /**
   * 建立簡單題作答視圖
   */
  private void build()
  {
    this.removeAllViews();
    Bitmap bitmap = LoadAssetsImage.loadBitmap(
        "shortTextAnswer" + File.separator + "shortTextAnswerBg.png", Bitmap.Config.ARGB_8888);
    // 設定背景
    this.setBackgroundDrawable(new BitmapDrawable(bitmap));
    // 防止事件穿透
    this.setOnTouchListener(new OnTouchListener() {

      // Consuming every touch keeps input from reaching the views behind this screen.
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        return true;
      }
    }
    );

    // This dpi ratio is only a starting value; setSize() replaces it with a ratio based on the
    // container height.
    scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

    // 設定裝所有東西的外框盤
    bitmap = LoadAssetsImage.loadBitmap(
        "shortTextAnswer" + File.separator + "shortTextAnswerContainerBg.png", Bitmap.Config.ARGB_8888);
    container = new RelativeLayout(context);
    container.setBackgroundDrawable(new BitmapDrawable(bitmap));
    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                       LayoutParams.WRAP_CONTENT);
    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.addView(container, relativeLayoutParams);

    // 設定題目作答畫面
    questionImage = new RelativeLayout(context);
    RelativeLayout.LayoutParams  relativeLayoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                          LayoutParams.WRAP_CONTENT);
    relativeLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
    container.addView(questionImage, relativeLayoutParams1);

    // 設定回答區域
    answerArea = new CustomEditText(context);
    answerArea.setGravity(2);
    answerArea.setBackgroundDrawable(null);
    answerArea.setHint(Utility.getString("pleaseEnterAnswer", "請輸入答案"));
    // The filter stops input at 200 characters as it is typed or pasted, which caps the length of
    // the uploaded answer.
    answerArea.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
    // Added without params, so RelativeLayout supplies default RelativeLayout.LayoutParams;
    // setSize() relies on that when it casts and edits them, as it does for the send button.
    container.addView(answerArea);

    // 設定送出按鈕
    sendButton = new RelativeLayout(context);
    bitmap = LoadAssetsImage.loadBitmap(
        "shortTextAnswer" + File.separator + "sendShortTextAnswerButton.png", Bitmap.Config.ARGB_8888);
    sendButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
    container.addView(sendButton);
    sendButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v)
      {
        send();
      }
    });
  }

  /**
   * 設定這個畫面對於現在螢幕尺寸的縮放比例
   */
  public void setSize()
  {
    Bitmap bitmap = LoadAssetsImage.loadBitmap(
        "shortTextAnswer" + File.separator + "shortTextAnswerContainerBg.png", Bitmap.Config.RGB_565);
    // Landscape: the container takes the full screen height and a width of height * 871 / 768, so
    // 800 gives 907. Portrait: width is screenWidth * 871 / 1024 and height is width * 768 / 871,
    // so a width of 800 gives 680 by 599. Both branches keep the same width-to-height proportion.
    if (screenWidth > screenHeight)
    {
      container.getLayoutParams().height = screenHeight;
      container.getLayoutParams().width = container.getLayoutParams().height * 871 / 768;
      // The ratio maps container-bitmap pixels to screen pixels; for example, a bitmap 600 high in
      // an 800-pixel container gives about 1.33. Every child size and margin below multiplies a
      // fixed value by it.
      scaledRatio = (float) container.getLayoutParams().height / bitmap.getHeight();
    }
    else
    {
      container.getLayoutParams().width = screenWidth * 871 / 1024;
      container.getLayoutParams().height = container.getLayoutParams().width * 768 / 871;
      scaledRatio = (float) container.getLayoutParams().height / bitmap.getHeight();
    }

    int[] offsets = {(screenWidth  - container.getLayoutParams().width) / 2,
                     (screenHeight - container.getLayoutParams().height) / 2};

    // 設定送出按鈕
    bitmap = LoadAssetsImage.loadBitmap(
        "shortTextAnswer" + File.separator + "sendShortTextAnswerButton.png", Bitmap.Config.RGB_565);
    RelativeLayout.LayoutParams  relativeLayoutParams = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
    relativeLayoutParams.width = (int) (bitmap.getWidth() * scaledRatio);
    relativeLayoutParams.height = (int) (bitmap.getHeight() * scaledRatio);
    relativeLayoutParams.leftMargin = (int) (750 * scaledRatio);
    relativeLayoutParams.topMargin = (int) (36 * scaledRatio);

    // 設定題目作答畫面
    RelativeLayout.LayoutParams  relativeLayoutParams1 = (RelativeLayout.LayoutParams) questionImage.getLayoutParams();
    relativeLayoutParams1.width = (int) (789 * scaledRatio);
    // The question area keeps a 1024:768 shape: its height is three quarters of its scaled width.
    relativeLayoutParams1.height = (relativeLayoutParams1.width * 768) / 1024;
    relativeLayoutParams1.topMargin = (int) (133 * scaledRatio);

    // 設定回答區域
    RelativeLayout.LayoutParams  relativeLayoutParams2 = (RelativeLayout.LayoutParams) answerArea.getLayoutParams();
    relativeLayoutParams2.width = (int) (590 * scaledRatio);
    relativeLayoutParams2.height = (int) (85 * scaledRatio);
    relativeLayoutParams2.leftMargin = (int) (152 * scaledRatio);
    relativeLayoutParams2.topMargin = (int) (36 * scaledRatio);
  }

  /**
   * 設定題目作答畫面
   * @param questionBitmap    題目作答畫面
   */
  public void setQuestionBitmap(Bitmap questionBitmap)
  {
    // The start time is taken when the question image arrives, not when the view is shown, and is
    // later sent in the TinCan record.
    questionImage.setBackgroundDrawable(new BitmapDrawable(questionBitmap));
    // The zone is set to GMT, so the time is printed in UTC followed by a literal Z.
    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    time.setTimeZone(TimeZone.getTimeZone("GMT"));
    this.startTime=time.format(new Date(System.currentTimeMillis()));
  }

  /**
   * 顯示簡單題作答視圖
   */
  public void show()
  {
    setSize();
    // Clearing the field on each show keeps a previous answer from carrying over to a new
    // question.
    answerArea.setText("");
    this.setVisibility(View.VISIBLE);
    this.bringToFront();
  }

  /**
   * 隱藏簡單題作答視圖
   */
  public void hide()
  {
    this.setVisibility(View.GONE);
  }

  /**
   * 學生提交作答內容後的顯示結果。
   */
  private Handler studentUploadAnswerResultHandler = new Handler(new Handler.Callback() {
    public boolean handleMessage(Message msg)
    {
      // 隱藏作答畫面
      ShortTextAnswerView.this.setVisibility(View.GONE);
      // Both screens close whatever the outcome; a what value other than 0 or 1 only closes them,
      // with no toast.
      if (Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == View.VISIBLE)
      {
        Main.controller.lesssonAnswerView.setVisibility(View.GONE);
      }
      if (msg.what == 0)
      {
        // 作答上傳失敗
        new ToastMsg(context, Utility.getString("uploadAnswerFail", "作答失敗"));
      }
      else if (msg.what == 1)
      {
        // 作答上傳成功
        new ToastMsg(context, Utility.getString("uploadAnswerSuccess", "作答成功"));
        //發送提醒--Ans:帳號
        WebViewForAlertInform.getSelf(context).sendInform("Ans:"+ GlobalSetting.Account);
        //取出問題編號
        if (Config.TinCanRecode)
        {
          // The TinCan record needs the exam ID, which is requested asynchronously;
          // studentGetExamID receives it and does the upload.
          Qaservice qaservice=new Qaservice(context);
          String currentPath = Config.getTargetDirectoryPath();
          // Trailing slashes are trimmed so the last path segment names the file, so a path ending
          // in /book/ yields book.apa. A path with no slash yields the whole path plus .apa.
          while (currentPath.endsWith("/"))
          {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
          }
          String FileName = currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length()) + ".apa";
          qaservice.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, FileName,
              GlobalSetting.teachingCloudClassID,
              studentGetExamID);
        }
      }
      return true;
    }
  });
  /**
   * 學生作答
   * 取問題編號
   */
  private Handler studentGetExamID = new Handler() {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0:
        DebugMessage.errorLog("TeachingCloudController", "getQuestionID", "Get examid fail !!");
        break;
      case 1:
        // The same returned value is used as both the exam ID and the question ID.
        upLoadTinCanRecode("QuizAnswer", msg.obj.toString(), msg.obj.toString());
        break;
      }
    }
  };
  /**
   * 提交作答內容到伺服器
   */
  private void send()
  {
    String functionName = "send";
    String answerString = answerArea.getText().toString();
    DebugMessage.informationLog(TAG, functionName, "答案字串: " + answerString);
    // Only an empty string is refused; an answer made of spaces has a length above zero and is
    // uploaded.
    if (answerString.length() == 0)
    {
      new ToastMsg(context, Utility.getString("noAnswer", "未作答"));
    }
    else
    {
      String currentPath = Config.getTargetDirectoryPath();
      while (currentPath.endsWith("/"))
      {
        currentPath = currentPath.substring(0, currentPath.length() - 1);
      }
      String FileName = currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length()) + ".apa";
      Qaservice qaservice = new Qaservice(context);
      // The upload is asynchronous, and the result handler, not this method, closes the screen, so
      // the view stays open while it waits.
      qaservice.uploadStudentAnswer(GlobalSetting.Account, GlobalSetting.PassWord, FileName, answerString, studentUploadAnswerResultHandler);
    }
  }

  /*
   * 上傳TinCan事件紀錄
   */
  private void upLoadTinCanRecode(String actionType, String examID, String questionID)
  {
    if (Config.TinCanRecode)
    {
      // The uploader is shared on the controller and created lazily the first time this view sends
      // a record.
      if (Main.controller.tinCanUpLoader == null)
      {
        Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
      }

      // startTime is still the empty string if setQuestionBitmap() was never called.
      QuizzeJsonObject json = new QuizzeJsonObject("shortTextAnswer", 4, examID, questionID, startTime);
      Main.controller.tinCanUpLoader.upLoadRecode(actionType, json);
    }
  }
}
