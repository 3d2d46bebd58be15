/*
 * Runs the classroom question-and-answer features of the e-book: a teacher publishes a question to
 * a class, students fetch and answer it, results and notes open in a web page, and group
 * discussion data is shown in a dialog. Public methods build a file name from the current book's
 * folder and call Qaservice with one of the Handler fields as the callback. Each handler switches
 * on msg.what, and slow work (bitmap scaling, image download, XML parsing) runs on worker threads
 * that post results back to a handler. The views, screenshot, examList, scratchType and startTime
 * fields are state shared across these steps.
 */
package jalsanor.hamastars.ebook.TeachingCloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.ExamListParser;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.GroupDataParser;
import jalsanor.hamastars.ebook.TeachingCloud.View.GroupDiscussDialogView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ObserveStudentAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionBaseChoiceView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionTypesView;
import jalsanor.hamastars.ebook.TeachingCloud.View.SetAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ShortTextAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StartAnswerConfirmView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StudentAnswerStateView;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.WebViewForAlertInform;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * One controller holds the teaching-cloud views and callbacks; most view fields are public and
 * null at construction and are used without null checks by several methods, so they must be
 * assigned from outside before those methods run.
 */
public class TeachingCloudController {
	@SuppressWarnings("unused")
	private static final String TAG = "TeachingCloudController";
	private Context context = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Evaluated once per instance: "&Lang=Eng" only when the default locale's country is exactly
	 * "US", otherwise an empty string.
	 */
	public String langParam = (Locale.getDefault().getCountry().equals("US")) ? "&Lang=Eng" : "";
	/**
	 * Shared between sendTeacherQuestion's worker thread and buildScreenShotQuestionView; holds
	 * the page capture for an on-page question and is reset to null before each send.
	 */
	public Bitmap screenshot = null;
	/**
	 * Stays null until getExamListResultHandler parses a bank list successfully;
	 * getQuestionHandler checks for null to decide whether to download the list again.
	 */
	public ArrayList<HashMap<String, Object>> examList = null;
	public QuestionTypesView  questionTypesView = null;	//課堂觀念題(IRS)
	public StudentAnswerStateView  studentAnswerStateView = null;	//老師觀看學生留言狀況
	public SetAnswerView   setAnswerView = null;		//大家一起來(同步全班)
	public StartAnswerConfirmView startAnswerConfirmView = null;
	public ShortTextAnswerView shortTextAnswerView = null;
	/**
	 * Created once, on first use, by buildScreenShotAnswerView and reused afterwards;
	 * closeScreenShotAnswerImageSection and uploadScreenShotAnswer both assume it already exists.
	 */
	public ImageSection screenShotAnswerImageSection = null;
	/**
	 * Full-size layer that consumes every touch; it is added under the answer or whiteboard
	 * section so the page behind cannot be touched while that section is open.
	 */
	public RelativeLayout blockingView = null;
	public QuestionBaseChoiceView questionBaseChoiceView = null;
	public ObserveStudentAnswerView observeStudentAnswerView = null;
	public ImageSection whiteBoardView = null;
	/**
	 * Question type written to the TinCan record; it must be set before GetCurrentExamID so that
	 * the exam-ID handlers find it in upLoadTinCanRecode, and it is null until then.
	 */
	private GlobalSetting.QuestionType scratchType = null;
	/**
	 * GMT timestamp taken when a student opens a short-text or screenshot question; the empty
	 * string means none was taken.
	 */
	private String startTime="";
	
	/**
	 * A single spinner dialog is built here and reused by progressBarHandler; it cannot be
	 * cancelled, so the user cannot dismiss it while a worker thread is busy.
	 */
	public TeachingCloudController(Context context){
        this.context = context;
        examList = null;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
		progressDialog.setCancelable(false);
    }
	
	//老師提出課堂觀念題
	public void sendTeacherQuestion( final GlobalSetting.QuestionType questionType , final int examQuestionID){
		// Only a teacher with no class assigned (ID -1) is stopped with a toast; students and
		// other roles go on with the send.
		if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher 
				&& GlobalSetting.teachingCloudClassID == -1) {
			new ToastMsg(context, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
		}else{
			screenshot = null;
			// An ID of -1 means the question is the current page itself rather than a bank
			// question, so the page is captured and shown in the state view.
			if(examQuestionID == -1){
				screenshot = Main.controller.getMotherboardContainerBitmap();
				studentAnswerStateView.setQuestionBitmap(screenshot);
			}
				
			studentAnswerStateView.setQuestionType(questionType);
			// Scaling, PNG encoding and the upload call run on a worker thread so the UI thread is
			// not blocked.
			new Thread(new Runnable() {
	        	@Override
	        	public void run(){
	        		byte[] Pic = null;
	        		// Gives this worker thread a Looper, which Android requires before anything
	        		// created on the thread can use a message queue.
	        		Looper.prepare();
	        		if(screenshot != null){
	        			// The dialog is shown and hidden through progressBarHandler because a
	        			// worker thread may not touch views directly.
	        			progressBarHandler.sendEmptyMessage(1);
		        		// The scaled capture replaces the shared field; for bank questions Pic
		        		// stays null and no image is uploaded.
		        		screenshot = BitmapOperation.zoomBitmap(screenshot, 512, 384);
		        		Pic = FileOperation.Bitmap2Bytes(screenshot, Bitmap.CompressFormat.PNG);
		        		progressBarHandler.sendEmptyMessage(0);
	        		}
	        		
	        		Qaservice qaservice = new Qaservice(context);
	        		// Trailing separators are stripped and then the last path segment is taken,
	        		// e.g. "/sdcard/books/Math01/" becomes "/sdcard/books/Math01", then "Math01",
	        		// then "Math01.apa".
	        		String currentPath = Config.getTargetDirectoryPath();
	        		while(currentPath.endsWith(File.separator))
	        			currentPath = currentPath.substring(0, currentPath.length()-1);
	        		String FileName = currentPath.substring(currentPath.lastIndexOf(File.separator)+1, currentPath.length()) + ".apa";
	        		// A user whose login type is None sends class -1 instead of the stored class
	        		// ID.
	        		if(GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None){
	        			qaservice.uploadTeacherQuestion(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Pic, GlobalSetting.teachingCloudClassID, questionType.ordinal(), examQuestionID, uploadTeacherQuestionHandler);
	        		}else{
	        			qaservice.uploadTeacherQuestion(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Pic, -1, questionType.ordinal(), examQuestionID, uploadTeacherQuestionHandler);
	        		}
	        		DebugMessage.informationLog(TAG, "sendTeacherQuestion", "questionType = " + questionType.toString());
	        		// A TinCan record is made only for screenshot and short-text questions;
	        		// scratchType is stored before the exam ID is requested, so teacherGetExamID
	        		// can read it later.
	        		if(Config.TinCanRecode && (questionType.equals(GlobalSetting.QuestionType.screenshot)||questionType.equals(GlobalSetting.QuestionType.shortTextAnswer))){
	        			scratchType = questionType;
	        			qaservice.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, FileName, GlobalSetting.teachingCloudClassID, teacherGetExamID);
	        		}
	        		// Runs this thread's message queue; the call does not return until the Looper
	        		// is quit.
	        		Looper.loop();
	        	}
	        }).start();
		}
	}
	
	/**
	 * 傳送問卷調查資料TinCan
	 * @param actionType 老師發問 or 學生回答
	 * @param examID
	 * @param questionID
	 */
	private void upLoadTinCanRecode(String actionType, String examID, String questionID){
		ArrayList<String> response = new ArrayList<String>();
		if(Config.TinCanRecode){
			if(Main.controller.tinCanUpLoader == null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			int action = 6;
			if(scratchType.equals(GlobalSetting.QuestionType.shortTextAnswer)){
				action = 4;
			}
			QuizzeJsonObject json;
			if(startTime.equals("")){
				 json = new QuizzeJsonObject(scratchType.toString(), action,examID,questionID);
			}else{
				 json = new QuizzeJsonObject(scratchType.toString(), action,examID,questionID,startTime);
			}
			Main.controller.tinCanUpLoader.upLoadRecode( actionType, json);
		}
	}
	
	/**
	 * The service reports through checkStudentHasAnsweredHandler: 0 opens the answer view, 1 means
	 * the student already answered, and 2 means the request failed.
	 */
	public void checkStudentHasAnswered(){
		String currentPath = Config.getTargetDirectoryPath();
		while(currentPath.endsWith(File.separator))
			currentPath = currentPath.substring(0, currentPath.length()-1);
		// Splits on "/" where sendTeacherQuestion uses File.separator; both are "/" on Android, so
		// the resulting file name is the same.
		String fileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
		Qaservice qaservice = new Qaservice(context);
		qaservice.checkHasAnswer(GlobalSetting.Account, GlobalSetting.PassWord, fileName, GlobalSetting.teachingCloudClassID, checkStudentHasAnsweredHandler);
	}
	
	/**
	 * Any open answer surface is closed first, so only one of them is visible when the new
	 * question arrives.
	 */
	public void showLessonAnswerView(){
		if(setAnswerView != null && setAnswerView.getVisibility() == View.VISIBLE)
			setAnswerView.hide();
		
		if(shortTextAnswerView != null && shortTextAnswerView.getVisibility() == View.VISIBLE)
			shortTextAnswerView.hide();
		
		if(screenShotAnswerImageSection != null && screenShotAnswerImageSection.getVisibility() == View.VISIBLE)
			closeScreenShotAnswerImageSection();
		
		String currentPath = Config.getTargetDirectoryPath();
		while(currentPath.endsWith(File.separator))
			currentPath = currentPath.substring(0, currentPath.length()-1);
		String fileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
		Qaservice qaservice = new Qaservice(context);
		// The reply goes to getQuestionHandler, which decides which kind of answer view to open.
		qaservice.getQuestionImageQAType(GlobalSetting.Account, GlobalSetting.PassWord, fileName, GlobalSetting.teachingCloudClassID, getQuestionHandler);
	}
	
	Handler checkStudentHasAnsweredHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 0:{
        		showLessonAnswerView();
        	}break;
        	case 1:{
        		new ToastMsg(context, Utility.getString("hasAnswered", "已答過題"));
        	}break;
        	case 2:{
        		new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
        	}break;
        	}
        }
    };
    
    /**
     * Shows a question image as the background of a full-page section the student draws on, with a
     * touch blocker beneath it; toolbar and gesture paging stay off until
     * closeScreenShotAnswerImageSection restores them.
     */
    public void buildScreenShotAnswerView(Bitmap answerImage){
    	
    	if(screenShotAnswerImageSection == null){
    		// The page's section dictionary is cloned without "ImageFileName", so the new section
    		// is built from the page's settings but without its image file; the answer image is
    		// set as background instead.
    		HashMap<String, Object> sectionDic =(HashMap<String, Object>) Main.controller.currentProcedureSlice().sectionDictionary.clone();
    		if(sectionDic.containsKey("ImageFileName")){
    			sectionDic.remove("ImageFileName");
    		}
    		
    		screenShotAnswerImageSection = new ImageSection(context, sectionDic, new ArrayList<>(),
    				new ArrayList<>(), new ArrayList<>(), new HashMap<>(), null, null,
    				new ArrayList<>(), 0, null);
    	}
		
		if(blockingView == null){
			blockingView = new RelativeLayout(context);
    		blockingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    		
    		// Returning true consumes every touch event, so nothing beneath the blocker reacts.
    		blockingView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		// A View can have only one parent, and addView throws IllegalStateException otherwise, so
		// the reused view is first detached from wherever it was last added.
		if(blockingView.getParent()!=null){
			((ViewGroup)blockingView.getParent()).removeView(blockingView);
		}
		Main.controller.currentProcedureSlice().motherboard.section.addView(blockingView);
		blockingView.setVisibility(View.VISIBLE);
		
		screenShotAnswerImageSection.setBackgroundDrawable(new BitmapDrawable(answerImage));
		
		if(screenShotAnswerImageSection.getParent()!=null){
			((ViewGroup)screenShotAnswerImageSection.getParent()).removeView(screenShotAnswerImageSection);
		}
		Main.controller.currentProcedureSlice().motherboard.section.addView(screenShotAnswerImageSection, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The section is resized to the current page section's width and height, so the question
		// image fills the page.
		screenShotAnswerImageSection.reScaling(Main.controller.currentProcedureSlice().motherboard.section.getWidth(), Main.controller.currentProcedureSlice().motherboard.section.getHeight());
		screenShotAnswerImageSection.setVisibility(View.VISIBLE);
		
		// Touch handling is refreshed and the section is raised above the blocker, so drawing
		// happens on the answer and not on the page.
		Main.controller.adjustTouchState();
        screenShotAnswerImageSection.bringToFront();
        
        Main.controller.toolBarFlipper.setVisibility(View.INVISIBLE);
        GlobalSetting.isGestureTurnPageEnabled = false; // Disable the Gesture scroll
    }
    
    /**
     * Opens the teacher's whiteboard using the same layering as the answer view, with a fresh
     * capture of the page as background; unlike the answer view it leaves the toolbar and gesture
     * paging alone.
     */
    public void buildScreenShotQuestionView(){
    	
    	if(whiteBoardView == null){
    		HashMap<String, Object> sectionDic =(HashMap<String, Object>) Main.controller.currentProcedureSlice().sectionDictionary.clone();
    		if(sectionDic.containsKey("ImageFileName")){
    			sectionDic.remove("ImageFileName");
    		}
    		
    		whiteBoardView = new ImageSection(context, sectionDic, new ArrayList<>(),
    				new ArrayList<>(), new ArrayList<>(), new HashMap<>(), null, null,
    				new ArrayList<>(), 0, null);
    	}
		
		if(blockingView == null){
			blockingView = new RelativeLayout(context);
    		blockingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    		
    		blockingView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		if(blockingView.getParent()!=null){
			((ViewGroup)blockingView.getParent()).removeView(blockingView);
		}
		Main.controller.currentProcedureSlice().motherboard.section.addView(blockingView);
		blockingView.setVisibility(View.VISIBLE);
		
		// The capture is also stored in the shared screenshot field, replacing whatever an earlier
		// send left there.
		screenshot = Main.controller.getMotherboardContainerBitmap();
		whiteBoardView.setBackgroundDrawable(new BitmapDrawable(screenshot));
		
		if(whiteBoardView.getParent()!=null){
			((ViewGroup)whiteBoardView.getParent()).removeView(whiteBoardView);
		}
		Main.controller.currentProcedureSlice().motherboard.section.addView(whiteBoardView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		whiteBoardView.reScaling(Main.controller.currentProcedureSlice().motherboard.section.getWidth(), Main.controller.currentProcedureSlice().motherboard.section.getHeight());
		whiteBoardView.setVisibility(View.VISIBLE);
		
		Main.controller.adjustTouchState();
        whiteBoardView.bringToFront();
    }
    /**
     * Codes: 0 failure, 1 raw "ID;type;imageURL" result to parse, 2 no question, and 3, 4 and 5
     * posted back from the worker to open the choice, short-text or screenshot answer view.
     */
    Handler getQuestionHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Formats as an ISO-style UTC stamp such as "2000-01-01T08:30:00Z"; used when cases 4
        	// and 5 set startTime.
        	SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        	time.setTimeZone(TimeZone.getTimeZone("GMT"));

        	switch (msg.what) {
        	case 0:{//表示沒有畫面回傳回來
        		new ToastMsg(context, Utility.getString("viewResultsFail", "觀看結果失敗"));
        	}break;
        	case 1:{
	        	final String resultString = (String)msg.obj;
	        	if(!(resultString == null || resultString.equals(""))){
					new Thread(new Runnable() {
			        	@Override
			        	public void run(){
			        		Looper.prepare();
			        		// For example "-1;3;<image URL>" gives examQuestionID -1, type index 3
			        		// and an image address in params[2]; "57;0" gives bank question 57.
			        		String[] params = resultString.split(";");
			        		if(params.length >= 2){	//題目ID;題型;題目圖片網址
			        			int examQuestionID = Integer.parseInt(params[0]);
			        			int questionTypeIndex = Integer.parseInt(params[1]);
			        			setAnswerView.setExamQuestionID(examQuestionID);	//questionID
			        			Message msg = new Message();
			        			// -1 means an on-page image question whose picture is downloaded;
			        			// any other ID is a bank question answered from examList.
			        			if(examQuestionID == -1){
			        				setAnswerView.setQuestionType(Utility.intToQuestionType(questionTypeIndex));
			        				Bitmap bm = FileOperation.getUrlBitMap(params[2]);
			        				if(bm != null){
					        			msg.obj = bm;
					        			// True/false, single-choice and multiple-choice go to case
					        			// 3, short text to case 4, and every other type to the
					        			// screenshot answer in case 5; a failed download goes to
					        			// case 0.
					        			if(questionTypeIndex == GlobalSetting.QuestionType.ox.ordinal() || questionTypeIndex == GlobalSetting.QuestionType.singleChoice.ordinal() || questionTypeIndex == GlobalSetting.QuestionType.multipleChoice.ordinal()){
					        				msg.what = 3;
					        				getQuestionHandler.sendMessage(msg);
					        			}else if(questionTypeIndex == GlobalSetting.QuestionType.shortTextAnswer.ordinal()){
					        				msg.what = 4;
					        				getQuestionHandler.sendMessage(msg);
					        			}else{
					        				msg.what = 5;
					        				getQuestionHandler.sendMessage(msg);
					        			}
					        		}else{
					        			msg.what = 0;
			    	        			getQuestionHandler.sendMessage(msg);
					        		}
			        			}else{
			        				// When the bank list is already cached, case 3 of the
			        				// exam-list handler shows the question at once; otherwise the
			        				// list is fetched first and that handler shows it afterwards.
			        				if(examList != null)
			        					getExamListResultHandler.sendEmptyMessage(3);
			        				else
			        					getExamListFromWebService();
			        			}
			        		}
			        		Looper.loop();
			        	}
			        }).start();
				}
        	}break;
        	case 2:{
        		new ToastMsg(context, Utility.getString("noQuestion", "沒有題目"));
        	}break;
        	case 3:{
        		setAnswerView.setQuestionBitmap((Bitmap)msg.obj);
        		// The choice view is opened in student mode for a received question.
        		setAnswerView.setIsTeacher(false);
        		setAnswerView.show();
        	}break;
        	case 4:{
        		shortTextAnswerView.setQuestionBitmap((Bitmap)msg.obj);
        		shortTextAnswerView.show();
        		// The open time is recorded so the TinCan record can send it with the answer.
        		startTime = time.format(new Date(System.currentTimeMillis()));
        	}break;
        	case 5:{
        		final Bitmap questionBitmap = (Bitmap)msg.obj;
        		buildScreenShotAnswerView(questionBitmap);
        		// Opens the screenshot-answer sub-toolbar so the student has drawing and submit
        		// controls.
        		Main.controller.toolBarButtonClickFunction.commonOpenSubToolBarEvent(Main.controller.buttonController.screenShotAnswerButton);
        		startTime = time.format(new Date(System.currentTimeMillis()));
        	}break;
        	}
        }
    	
    };
    //學生上傳截圖作答: 作答畫面(題目圖片與筆跡)截圖後上傳, 結果交給uploadScreenShotAnswerHandler
    public void uploadScreenShotAnswer(){
    	// The section is captured together with the student's strokes, scaled to 512 by 384 and
    	// encoded as PNG; the section must already have been built by buildScreenShotAnswerView.
    	Bitmap answer = FileOperation.loadBitmapFromView(screenShotAnswerImageSection);
    	answer = BitmapOperation.zoomBitmap(answer, 512, 384);
    	byte[] Pic = FileOperation.Bitmap2Bytes(answer, Bitmap.CompressFormat.PNG);
    	String currentPath = Config.getTargetDirectoryPath();
    	while(currentPath.endsWith(File.separator))
    		currentPath = currentPath.substring(0, currentPath.length()-1);
    	String FileName = currentPath.substring(currentPath.lastIndexOf(File.separator)+1, currentPath.length()) + ".apa";
    	Qaservice qaservice = new Qaservice(context);
    	qaservice.uploadQuestionAnswerPic(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Pic, GlobalSetting.teachingCloudClassID, uploadScreenShotAnswerHandler);
    }
    
    /**
     * On success the web view is told "Ans:" plus the account, the answer section is closed, and
     * with TinCan on the exam ID is fetched so studentGetExamID can record the answer.
     */
    public Handler uploadScreenShotAnswerHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 0:{
        		new ToastMsg(context, Utility.getString("uploadFailed", "上傳失敗"));
        	}break;    
        	case 1:{
        		new ToastMsg(context, Utility.getString("sendingIsDone", "送出完成"));
                WebViewForAlertInform.getSelf(context).sendInform( "Ans:" + GlobalSetting.Account);
                closeScreenShotAnswerImageSection();
                if(Config.TinCanRecode){
            		Qaservice qaservice = new Qaservice(context);
    	    		String currentPath = Config.getTargetDirectoryPath();
    	    		while(currentPath.endsWith("/"))
    	    			currentPath = currentPath.substring(0, currentPath.length()-1);
    	    		String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
                	qaservice.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, FileName, GlobalSetting.teachingCloudClassID, studentGetExamID);
                }
        	}break;    
        	}
        }
    };
    
    /**
     * The returned exam ID is passed as both the exam ID and the question ID of the "QuizPublish"
     * record.
     */
    private Handler teacherGetExamID = new Handler(){
    	public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 0:{
        		DebugMessage.errorLog(TAG, "getQuestionID", "Get examid fail !!");
        	}break;    
        	case 1:{
        		upLoadTinCanRecode("QuizPublish",msg.obj.toString(),msg.obj.toString());
        	}break;    
        	}
        }
    };
    
    private Handler studentGetExamID = new Handler(){
    	public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 0:{
        		DebugMessage.errorLog(TAG, "getQuestionID", "Get examid fail !!");
        	}break;    
        	case 1:{
        		// Only the screenshot-answer upload requests this handler, so the type is set to
        		// screenshot before recording.
        		scratchType = GlobalSetting.QuestionType.screenshot;
        		upLoadTinCanRecode("QuizAnswer",msg.obj.toString(),msg.obj.toString());
        	}break;    
        	}
        }
    };
    
    /**
     * 上傳老師問題處理,
     */
    public Handler uploadTeacherQuestionHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	    	case 0:{
	    		new ToastMsg(context, Utility.getString("uploadFailed", "上傳失敗"));
	    		// After a failure the question-type view is shown again only if it is still
	    		// visible, so the teacher can retry.
	    		if(questionTypesView != null && questionTypesView.getVisibility() == View.VISIBLE){
	    			questionTypesView.show();
	    		}
	    	}break;    
	    	case 1:{		//成功
				new ToastMsg(context, Utility.getString("sendingIsDone", "送出完成"));
			
				if(questionTypesView != null)
					questionTypesView.hide();
					
				if(questionBaseChoiceView != null)
					questionBaseChoiceView.hideButtonContainer();
				
				// Whiteboard, question views and blocker are all closed and paging and toolbar
				// restored before the answer-state view opens.
				closeWhiteBoard();
				//regain flipper's gesture and keep on display
				GlobalSetting.isGestureTurnPageEnabled = true;	//enable the Gesture scroll
				Main.controller.toolBarFlipper.setVisibility(View.VISIBLE);
				
				if(Main.controller.teachingCloudController.blockingView != null)
					Main.controller.teachingCloudController.blockingView.setVisibility(View.GONE);
				
				// Notifies the class as "Ques:" plus the class ID and file name, e.g.
				// "Ques:12,Math01.apa".
				WebViewForAlertInform.getSelf(context).sendInform( "Ques:" + GlobalSetting.teachingCloudClassID + "," + msg.getData().getString("fileName"));
				
				studentAnswerStateView.setExamQuestionID(msg.getData().getInt("examQuestionID"));
	    		studentAnswerStateView.show();
			}break;    
        	}
        }
    };
    
    /**
     * 小組討論處理
     */
    public Handler getUserGroupDataHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	    	case 0:{
	    		new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
	    	}break;    
	    	case 1:{
				final String resultString = (String)msg.obj;
	        	if(!(resultString == null || resultString.equals(""))){
					new Thread(new Runnable() {
			        	@Override
			        	public void run(){
			        		progressBarHandler.sendEmptyMessage(1);
			        		// Same tmp.xml path as getExamListResultHandler uses; each writes and
			        		// deletes that file.
			        		String XMLpath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "tmp.xml";
			        		File xmlFile = new File(XMLpath);
			        		if(xmlFile.exists())
			        			xmlFile.delete();
		        			// getBytes uses the platform default charset, which is UTF-8 on
		        			// Android.
		        			byte[] buffer = resultString.getBytes();
		        			try (FileOutputStream fileOutputStream = new FileOutputStream(XMLpath)) {
								fileOutputStream.write(buffer);
							} catch (Exception e) {
								DebugMessage.errorLog(TAG, "getUserGroupDataHandler", e.toString());
							}
			    			GroupDataParser groupDataParser = new GroupDataParser();
			    			try {
			    				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
								SAXParser saxParser = saxFactory.newSAXParser();
								saxParser.parse(xmlFile,groupDataParser);
								Message msg = new Message();
								msg.obj = groupDataParser.getGroup();    			
				        		msg.what = 2;
				        		getUserGroupDataHandler.sendMessage(msg);
							} catch (Exception e) {
								DebugMessage.errorLog(TAG, "getUserGroupDataHandler", "parser: " + e.toString());
							}
			    			// The file is removed whether or not parsing worked; after a parse
			    			// error no case-2 message is sent, so no dialog appears and the error
			    			// is only logged.
			    			xmlFile.delete();
			    			progressBarHandler.sendEmptyMessage(0);
			        	}
			    	}).start();
				}
	    	}break;
	    	case 2:{
				final HashMap<String, Object> group = (HashMap<String, Object>)msg.obj;
				AlertDialog.Builder uploadDialog = new AlertDialog.Builder(context);
				GroupDiscussDialogView groupDiscussDialogView = new GroupDiscussDialogView(context, group);
				uploadDialog.setTitle("上傳討論結果");
				uploadDialog.setView(groupDiscussDialogView);
				// Only the account named as GroupLeader gets the OK button that uploads the
				// group's picture; other members see just Cancel.
				if(GlobalSetting.Account.equals(group.get("GroupLeader").toString())){
					uploadDialog.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Main.controller.teachingCloudUploadPic(group.get("GroupLeader").toString(), group.get("GroupID").toString());
						}
					});
				}
				uploadDialog.setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
				uploadDialog.show();
	    	}break;
        	}
        }
    };
    
    /**
     * Opens the result charts page in SyncWebviewActivity; the file name here ends in ".zip", e.g.
     * "Math01.zip", not ".apa".
     */
    public void watchExamResultButton(){
    	if ((GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher 
				|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
				|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager)
    			&& GlobalSetting.teachingCloudClassID == -1) {
			new ToastMsg(context, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
		}else{
			String currentPath = Config.getTargetDirectoryPath();
			while(currentPath.endsWith("/"))
				currentPath = currentPath.substring(0, currentPath.length()-1);
			String fileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".zip";
	    	
	    	String url = "";
	    	// Students pass their own account; every other role passes the teacher account
	    	// together with the class ID.
	    	if(GlobalSetting.teachingCloudLoginType.equals(GlobalSetting.TeachingCloudLoginType.Student)){
	    		url = Config.HOST_URL + "QAExam/QACharts.aspx?Student=" + GlobalSetting.Account + 
						"&FileName=" + fileName;
	    	}else{
	    		url = Config.HOST_URL + "QAExam/QACharts.aspx?Teacher=" + GlobalSetting.Account + 
						"&FileName=" + fileName + "&ClassID=" + GlobalSetting.teachingCloudClassID;
	    	}
			
			Intent intent = new Intent();
			intent.setClass(context, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			// The page opens with sync turned off and the target URL under "NAVIGATETO".
			bundle.putBoolean("syncEnable", false);
			bundle.putString("NAVIGATETO", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
    }
    
    /**
     * Needs both a login and an assigned class; teacher and manager roles open PutQuestion.aspx as
     * Teacher, every other role as Student.
     */
    public void questionNote(){
    	if (!GlobalSetting.isLogIn) {
			new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
		}else if(GlobalSetting.teachingCloudClassID == -1) {
			new ToastMsg(context, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
		}else{
			String currentPath = Config.getTargetDirectoryPath();
			while(currentPath.endsWith("/"))
				currentPath = currentPath.substring(0, currentPath.length()-1);
			String fileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
			String url = "";
			if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher
    				|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
    				|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager)
				url = Config.HOST_URL + "QAExam/PutQuestion.aspx?FileName="+
						fileName +"&ClassID="+ GlobalSetting.teachingCloudClassID +"&Teacher="+ 
						GlobalSetting.Account;
			else
				url = Config.HOST_URL + "QAExam/PutQuestion.aspx?FileName="+
						fileName +"&ClassID="+ GlobalSetting.teachingCloudClassID +"&Student="+ 
						GlobalSetting.Account;
			
			Intent intent = new Intent();
			intent.setClass(context, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("syncEnable", false);
			bundle.putString("NAVIGATETO", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
    }
    
    /**
     * Both the section and blockingView must exist. Removing the child views clears the previous
     * strokes, so the next answer starts blank; calling the same sub-toolbar event that opened the
     * toolbar toggles it shut.
     */
    public void closeScreenShotAnswerImageSection(){
    	screenShotAnswerImageSection.removeAllViews();
    	blockingView.setVisibility(android.view.View.GONE);
		screenShotAnswerImageSection.setVisibility(android.view.View.GONE);
		GlobalSetting.isGestureTurnPageEnabled = true; // Enable the Gesture scroll
		
		Main.controller.toolBarFlipper.setVisibility(View.VISIBLE);
		Main.controller.toolBarButtonClickFunction.commonOpenSubToolBarEvent(Main.controller.buttonController.screenShotAnswerButton);
    }
    
    /**
     * Null-safe, so it can be called when no whiteboard was ever built; the view is detached and
     * emptied for reuse.
     */
    public void closeWhiteBoard(){
		if(whiteBoardView != null){
			Main.controller.buttonController.whiteBoardButton.changeToUnPressedImage();
			whiteBoardView.setVisibility(View.GONE);
			if(whiteBoardView.getParent()!=null){
				((ViewGroup)whiteBoardView.getParent()).removeView(whiteBoardView);
			}
			whiteBoardView.removeAllViews();
		}
	}
    /**
     * Codes: 0 failure, 1 raw XML to parse, 2 build the bank list for teacher and manager roles, 3
     * show a bank question to a student.
     */
    Handler getExamListResultHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 0:{
        		new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
        	}break;
        	case 1:{
        		final String resultString = (String)msg.obj;
        		if(!(resultString == null || resultString.equals(""))){
        			// The dialog is shown here on the handler's own thread before the worker
        			// starts.
        			progressBarHandler.sendEmptyMessage(1);
        			new Thread(new Runnable() {
			        	@Override
			        	public void run(){
			        		String XMLpath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "tmp.xml";
			        		File xmlFile = new File(XMLpath);
			        		
			        		if(xmlFile.exists())
			        			xmlFile.delete();
		        			byte[] buffer = resultString.getBytes();
		        			try (FileOutputStream fileOutputStream = new FileOutputStream(XMLpath)) {
								fileOutputStream.write(buffer);
							} catch (Exception e) {
								DebugMessage.errorLog(TAG, "getExamListResultHandler", e.toString());
							}
			    			
			    			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				    		ExamListParser examListParser = new ExamListParser();
				    		
				    		// examList is replaced only after a successful parse, so a failed
				    		// parse keeps any earlier list and reports case 0.
				    		boolean parsed = false;
				    		try {
								SAXParser saxParser = saxFactory.newSAXParser();
								saxParser.parse(xmlFile,examListParser);
								examList = examListParser.getExamList();
								parsed = true;
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
			    			xmlFile.delete();
			    			progressBarHandler.sendEmptyMessage(0);
			    			if(!parsed)
			    				getExamListResultHandler.sendEmptyMessage(0);
			    			else if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher 
			    					|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager 
			    					|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager)
			    				getExamListResultHandler.sendEmptyMessage(2);
			    			else
			    				getExamListResultHandler.sendEmptyMessage(3);
        				}
			    	}).start();
				}
        	}break;
        	case 2:{
        		Main.controller.teachingCloudController.questionBaseChoiceView.buildExamList();
        	}break;
        	case 3:{
        		setAnswerView.setIsTeacher(false);
        		// Bank questions have no picture of their own, so a fixed background asset is
        		// loaded in RGB_565 for the choice view.
        		setAnswerView.setQuestionBitmap(LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "questionBaseChoiceBG.jpg", Bitmap.Config.RGB_565));
        		setAnswerView.setExamQuestion();
        		setAnswerView.show();
        	}break;
        	}
        }
    };
    
    /**
     * 取得伺服器端題庫
     */
    public void getExamListFromWebService(){
    	String currentPath = Config.getTargetDirectoryPath();
    	while(currentPath.endsWith("/"))
    		currentPath = currentPath.substring(0, currentPath.length()-1);
    	String fileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
    	Qaservice qaservice = new Qaservice(context);
    	qaservice.getExamListByString(fileName, getExamListResultHandler);
    }
    
    /**
     * Code 1 shows the shared dialog and 0 hides it; worker threads post here so the dialog is
     * only touched on the thread whose Looper this handler uses.
     */
    private Handler progressBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.hide();
				break;
			case 1:
				progressDialog.show();
				break;
			}
			return true;
		}
	});
   
}
