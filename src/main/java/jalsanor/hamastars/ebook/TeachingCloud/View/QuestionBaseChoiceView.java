/*
 * Lets the user pick an exam and then one of its questions from the teaching cloud controller's
 * exam list, shows that question and its numbered answers in a scrollable area, and sends the
 * chosen question's type and ID. show() makes the button row visible, sizes the layout with
 * setSize(), and then either asks the controller to fetch the exam list or opens the exam dialog
 * through buildExamList(). Two chained single-choice dialogs share selectedExamIndex,
 * selectedQuestionIndex, questionList and examName, and the send and reselect buttons read that
 * same state. When the button row is hidden, the scroll area's height shrinks to fit above
 * whichever sibling panel is visible.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class QuestionBaseChoiceView extends RelativeLayout {
	private final static String DEV="QuestionBaseChoiceView";
	private Context context;
	private Typeface tf = null;
    private float textSize=20;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float scaledRatio = 1;
    private ScrollView questionScrollView = null;
    private LinearLayout questionSection = null;
    /**
     * Index into the controller's examList. Choosing a new exam resets the question index to 0, so
     * the question index never carries over to a different exam's list.
     */
    private int selectedExamIndex = 0;
    private int selectedQuestionIndex = 0;
    /**
     * Holds the QuestionList of the last confirmed exam. It is null until the first confirmation,
     * which is why the send and reselect buttons check it before any use.
     */
    private ArrayList<HashMap<String,Object>> questionList;
    private LinearLayout buttonContainer = null;
    private BlackTextButton sendButton = null;
    private BlackTextButton reSelectButton = null;
    private BlackTextButton cancelButton = null;
    private int buttonWidth = 60;
    /**
     * Both name arrays are rebuilt on each pass, and they supply the items of the single-choice
     * dialogs.
     */
    private String[] examNameList;
    private String[] questionNameList;
    private String examName;
    private ProgressDialog progressDialog = null;
    /**
     * A message with what 1 shows the spinner dialog and what 0 hides it; any other value is
     * consumed with no effect. A Handler built without a Looper binds to the constructing thread's
     * Looper, so the dialog calls run on that thread.
     */
    private Handler progressBarHandler=new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
	     switch(msg.what){
	     case 1 : progressDialog.show();break;    
	     case 0 : progressDialog.hide();break;    
	     }
	     return true;
        }
     });
    
    /**
     * Stores the screen size, loads the font, and prepares a spinner dialog that the back key
     * cannot dismiss. Sizes are not applied here; setSize() runs each time show() is called.
     */
    public QuestionBaseChoiceView(Context c,int screenWidth,int screenHeight) {
    	super(c);
    	this.context = c;
    	setScreenSize(screenWidth,screenHeight);
    	tf = Typeface.createFromAsset(c.getAssets(),"fonts/kaiu.ttf");
    	progressDialog = new ProgressDialog(c);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Utility.getString("onProcessing","處理中"));
        progressDialog.setCancelable(false);    
        build();
    }
    
    public void setScreenSize(int w,int h) {
	    this.screenWidth = w;
	    this.screenHeight = h;
    }
    
    private void build(){
    	removeAllViews();
	    // Returning true consumes every touch on the panel, so taps on empty areas never reach the
	    // views beneath this overlay.
	    setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Tablets get 24 and other devices 18.5. This size is the base that headings scale by 1.3
		// and 1.15.
		if (Config.isTablet(context)) {
			textSize = 24;
		} else {
			textSize = (float) (16.5+2.0);
		}
		// The DPI ratio scales the margins, the text padding and the separator height throughout
		// this view.
		scaledRatio=CheckDeviceLayout.scaledRatioByDpi();
		Bitmap bitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "questionBaseChoiceBG.jpg",
				Bitmap.Config.RGB_565);
		this.setBackgroundDrawable(new BitmapDrawable(bitmap));
		// These wrap-content params are temporary; setSize() replaces them with screen-based
		// dimensions.
		questionScrollView = new ScrollView(context);
		LayoutParams scrollViewLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(questionScrollView, scrollViewLP);
		questionSection = new LinearLayout(context);
		questionSection.setOrientation(LinearLayout.VERTICAL);
		questionScrollView.addView(questionSection);
		buttonContainer = new LinearLayout(context);
		LayoutParams buttonLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		buttonLP.addRule(ALIGN_PARENT_BOTTOM);
		buttonLP.addRule(CENTER_HORIZONTAL);
		buttonLP.bottomMargin = (int) (5 * scaledRatio);
		addView(buttonContainer, buttonLP);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins((int)(2*scaledRatio),0,(int)(2*scaledRatio),0);
		// The buttons are added in the order cancel, reselect, send, so they appear left to right
		// in that order.
		cancelButton = new BlackTextButton(context, Utility.getString("cancel","取消"));
		cancelButton.setButtonWidth(buttonWidth);
		buttonContainer.addView(cancelButton, buttonParams);
		reSelectButton = new BlackTextButton(context, Utility.getString("reselect","重選"));
		reSelectButton.setButtonWidth(buttonWidth);
		buttonContainer.addView(reSelectButton, buttonParams);
		sendButton = new BlackTextButton(context, Utility.getString("okMsg","確定"));
		sendButton.setButtonWidth(buttonWidth);
		buttonContainer.addView(sendButton, buttonParams);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the panel and keeps the chosen indices, so the exam dialog
				// preselects the same exam when the panel is reopened.
				setVisibility(View.GONE);
			}
		});
	    sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questionList != null && questionList.size() > 0) {
					// Both QATypeID and QuestionID are parsed from their string form, so a
					// non-numeric value throws NumberFormatException.
					Main.controller.teachingCloudController.sendTeacherQuestion(Utility.intToQuestionType(Integer.parseInt(questionList.get(selectedQuestionIndex)
							.get("QATypeID").toString())),
							Integer.parseInt(questionList.get(selectedQuestionIndex)
							.get("QuestionID").toString()));
				} else {
					new ToastMsg(context, Utility.getString("noQuestion","沒有題目"));
				}
			}
		});
		  reSelectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reselect opens the exam dialog only after an exam with at least one question has
				// been confirmed.
				if (questionList == null || questionList.size() == 0) {
					new ToastMsg(context, Utility.getString("noQuestion","沒有題目"));
				} else {
					alertExamList();
				}
			}
		});
	}

	// set rect size
	public void setSize() {
		// The scroll area is 85% of the width and 80% of the height, centered. For example, a
		// 1280x800 screen gives 1088x640.
		double qsRatioWidth = 0.85;
		float qsRatioHeight = (float) 0.8;
		float bsRatio = (float) 0.8;
		LayoutParams scrollViewLP = new LayoutParams((int) (screenWidth * qsRatioWidth),
				(int) (screenHeight * qsRatioHeight));
		scrollViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// While the button row is visible, the centered params above are kept.
		if (buttonContainer.getVisibility() == View.VISIBLE) {
			
		} else {
			if(Main.controller.teachingCloudController!=null && Main.controller.teachingCloudController.studentAnswerStateView!=null
					&& Main.controller.teachingCloudController.studentAnswerStateView.getVisibility()==View.VISIBLE
					) {
				// Measuring with UNSPECIFIED yields the bar's natural height even before it has
				// been laid out. The top margin is 10% of the height, and the area extends down to
				// the bar. With a height of 800 and a bar of 60, the area is 660 tall at top 80,
				// so it ends at 740, which equals 800 minus 60.
				Main.controller.teachingCloudController.studentAnswerStateView.studentStateBar.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				scrollViewLP = new LayoutParams((int) (screenWidth * qsRatioWidth),
						(int) (screenHeight* (1 - (1 - qsRatioHeight) / 2.0f)
						- Main.controller.teachingCloudController.studentAnswerStateView.studentStateBar.getMeasuredHeight()));
				scrollViewLP.addRule(CENTER_HORIZONTAL);
				scrollViewLP.topMargin = (int)(screenHeight*((1 - qsRatioHeight) / 2.0f));
			}
			else if(Main.controller.teachingCloudController!=null && Main.controller.teachingCloudController.setAnswerView!=null
					&& Main.controller.teachingCloudController.setAnswerView.getVisibility()==View.VISIBLE
					) {
				Main.controller.teachingCloudController.setAnswerView.answerButtonLayout.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				scrollViewLP = new LayoutParams((int) (screenWidth * qsRatioWidth),
						(int) (screenHeight* (1 - (1 - qsRatioHeight) / 2.0f)
						- Main.controller.teachingCloudController.setAnswerView.answerButtonLayout.getMeasuredHeight()));
				scrollViewLP.addRule(CENTER_HORIZONTAL);
				scrollViewLP.topMargin = (int)(screenHeight*((1 - qsRatioHeight) / 2.0f));
			}
		}
		questionScrollView.setLayoutParams(scrollViewLP);
		// In landscape the bounded size is 80 (100 times 0.8), and in portrait it is 100. The
		// parent size is 100 divided by scaledRatio in both cases; for example, a ratio of 2 gives
		// 50.
		if(screenWidth>screenHeight) {
			sendButton.setParentSize((int)(100/scaledRatio),(int)(100/scaledRatio));
			sendButton.setParentBoundedSize((int)(100*bsRatio),(int)(100*bsRatio));
			reSelectButton.setParentSize((int)(100/scaledRatio),(int)(100/scaledRatio));
			reSelectButton.setParentBoundedSize((int)(100*bsRatio),(int)(100*bsRatio));
			cancelButton.setParentSize((int)(100/scaledRatio),(int)(100/scaledRatio));
			cancelButton.setParentBoundedSize((int)(100*bsRatio),(int)(100*bsRatio));
		}
		else {
			sendButton.setParentSize((int)(100/scaledRatio),(int)(100/scaledRatio));
			sendButton.setParentBoundedSize(100,100);
			reSelectButton.setParentSize((int)(100/scaledRatio),(int)(100/scaledRatio));
			reSelectButton.setParentBoundedSize(100,100);
			cancelButton.setParentSize((int)(100/scaledRatio),(int)(100/scaledRatio));
			cancelButton.setParentBoundedSize(100,100);
		}
		// Each button's setSize() runs after its parent and bounded sizes have been assigned.
		sendButton.setSize();
		reSelectButton.setSize();
		cancelButton.setSize();
	}
	
	/**
	 * This matters only for the next setSize(), which takes the sibling-panel branch only while
	 * the row is GONE. show() makes the row visible again.
	 */
	public void hideButtonContainer() {
		buttonContainer.setVisibility(View.GONE);
	}
	
	/**
	 * With no exams, any shown question is cleared and a placeholder text appears instead of a
	 * dialog. Otherwise the names are collected in list order and the exam dialog opens.
	 */
	public void buildExamList(){	
		ArrayList<HashMap<String, Object>> examList = Main.controller.teachingCloudController.examList;
      if(examList==null || examList.size()==0){
    	  questionSection.removeAllViews();
    	  questionSection.addView(getTextView("無題庫",textSize,Color.BLACK,tf));
      }
      else{
    	 examNameList = new  String[examList.size()];
    	 for(int i=0;i<examList.size();i++){
    		 examNameList[i]=Main.controller.teachingCloudController.examList.get(i).get("ExamName").toString();
    	 }
    	 alertExamList();
       }
	}
	
	
    /**
     * Tapping an item only records its index. The positive button loads that exam's questions and
     * passes its ExamID to setAnswerView, and the negative button just closes the dialog. Because
     * the dialog is not cancelable, the back key cannot dismiss it.
     */
    private void alertExamList(){
  	  AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("歷史題庫題目"); 
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               selectedExamIndex = which;
               selectedQuestionIndex = 0;
            }
        };
        ad.setSingleChoiceItems(examNameList,  selectedExamIndex, ocl);
        AlertMessage alertMsg = new AlertMessage(context);
        alertMsg.setAlertDialog(ad);
        alertMsg.getAlertDialog().setPositiveButton(Utility.getString("okMsg","確定"), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which){
           	// buildQuestionList() runs before setExamID(). For an exam with no questions, it
           	// reopens the exam dialog before the ExamID is set.
           	buildQuestionList(selectedExamIndex);
           	Main.controller.teachingCloudController.setAnswerView
			.setExamID(Main.controller.teachingCloudController.examList.get(selectedExamIndex).get("ExamID").toString());
           }
        });
        alertMsg.getAlertDialog().setNegativeButton(Utility.getString("cancelMsg","取消"), null);
        alertMsg.getAlertDialog().setCancelable(false);
        alertMsg.getAlertDialog().show();
    }

    /**
     * The parameter shadows the field of the same name; every caller shown here passes the field's
     * value.
     */
    private void buildQuestionList(int selectedExamIndex){
    	HashMap<String, Object> questionHashMap = Main.controller.teachingCloudController.examList.get(selectedExamIndex);
    	examName = questionHashMap.get("ExamName").toString();
    	questionList = (ArrayList<HashMap<String, Object>>)(questionHashMap.get("QuestionList"));
    	// An exam with no questions loops back to the exam dialog, where the user can pick
    	// again or close it.
    	if(questionList==null || questionList.size()==0)
    		alertExamList();
    	else{
    	  questionNameList = new String[questionList.size()];
    	  for(int i=0;i<questionList.size();i++){
    		 questionNameList[i]=questionList.get(i).get("QuestionName").toString();
    	  }
    	  alertQuestionList();
    	}
    }
    
    /**
     * Cancel returns to the exam dialog instead of closing, and confirm renders the question at
     * selectedQuestionIndex.
     */
    private void alertQuestionList(){
    	  AlertDialog.Builder ad = new AlertDialog.Builder(context);
          ad.setTitle(examName); 
          DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                 selectedQuestionIndex = which;
              }
          };
          ad.setSingleChoiceItems(questionNameList, selectedQuestionIndex, ocl);
          AlertMessage alertMsg = new AlertMessage(context); 
      	  alertMsg.setAlertDialog(ad);
          alertMsg.getAlertDialog().setPositiveButton(Utility.getString("okMsg","確定"), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which){
            	showQuestionContent(examName,questionList.get(selectedQuestionIndex));
            }
          });
         alertMsg.getAlertDialog().setNegativeButton(Utility.getString("cancelMsg","取消"), new DialogInterface.OnClickListener() {
        	      public void onClick(DialogInterface dialog, int which){
        	   	  alertExamList();      	   		    
        	  }
         });
         alertMsg.getAlertDialog().setCancelable(false);
         alertMsg.getAlertDialog().show();
    }
    
    /**
     * Clears earlier content, then adds the exam title at 1.3x size, a separator, the question at
     * 1.15x size, and each answer numbered from 1. For example, the second answer reads "   2.  "
     * followed by its AnswerName.
     */
    private void showQuestionContent(String ExamName,HashMap<String, Object> Question){
    	questionSection.removeAllViews();
    	questionSection.addView(getTextView("評量名稱："+"　"+ExamName,textSize*1.3f,Color.BLACK,tf));
    	questionSection.addView(seperateLine(2));
    	questionSection.addView(getTextView("題目："+"　"+Question.get("QuestionName").toString(),textSize*1.15f,Color.BLACK,tf));
    	ArrayList<HashMap<String, Object>> AnswerList = (ArrayList<HashMap<String, Object>>)(Question.get("AnswerList"));
    	for(int i=0;i<AnswerList.size();i++){
    		HashMap<String, Object> Answer = AnswerList.get(i);
    		questionSection.addView(getTextView("   "+(i+1)+".  "+Answer.get("AnswerName").toString(),textSize,Color.BLACK,tf));
    	}
    	// Requests a new layout so the scroll view re-measures the new content height.
    	questionSection.requestLayout();
    }
    
    public void show(){
    	// The row is made visible before setSize(), so the centered layout branch is used.
    	buttonContainer.setVisibility(View.VISIBLE);
    	setSize();
		setVisibility(View.VISIBLE);
		bringToFront();
		// A null list triggers a fetch from the web service instead of a dialog, while an empty
		// list falls through to the placeholder text.
		if(Main.controller.teachingCloudController.examList==null){
			Main.controller.teachingCloudController.getExamListFromWebService();			
		}
		else
			buildExamList();
	}

	public void hide() {
		setVisibility(View.GONE);
	}
    
     /**
      * Top and bottom padding are each half the text size times scaledRatio. For example, 18.5 at
      * a ratio of 2 gives 18 px after truncation. A null typeface leaves the default font in
      * place.
      */
     private TextView getTextView(String text, float textSize, int color,Typeface tf) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(color);
		textView.setPadding(0, (int)(textSize/2.0f*scaledRatio), 0, (int)(textSize/2.0f*scaledRatio));
		if(tf!=null)
		  textView.setTypeface(tf);
		return textView;
	 }
     
     /**
      * Returns a full-width black bar whose height is dpHeight times scaledRatio; for example, 2
      * at a ratio of 1.5 gives 3 px. The padding does not change this fixed height.
      */
     private RelativeLayout seperateLine(int dpHeight) {
		 RelativeLayout line = new RelativeLayout(context);
		 line.setBackgroundColor(Color.BLACK);
		 line.setPadding(0, (int)(textSize/2.0f*scaledRatio), 0, (int)(textSize/2.0f*scaledRatio));
		 line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int) (dpHeight * scaledRatio)));
		 return (line);
	 }

}
