/*
 * Wraps one QA web service endpoint. Each public method copies its arguments into a HashMap keyed
 * by the service's parameter names. It then starts a new thread that calls one named operation
 * through WebService and gets back the reply string. The result returns to the caller's Handler as
 * a Message: the what field holds a status code, and obj or a data Bundle carries the reply.
 * Status meanings differ between methods. All methods except getStudentNoAnswerListByString also
 * post 1 and then 0 to progressBarHandler, so a shared spinner dialog is shown and hidden on the
 * thread that built the object.
 */
package jalsanor.hamastars.ebook.TeachingCloud.WebService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Create instances on a thread with a Looper, usually the UI thread. progressBarHandler uses the
 * Handler constructor without an explicit Looper, which binds to the current thread's Looper.
 */
public class Qaservice{
	private static final String TAG = "Qaservice";
	/**
	 * Every operation posts to this single endpoint; only the operation name given to WebService
	 * changes per method.
	 */
	private static final String url = Config.HOST_URL+"webservice/qaservice.asmx";
	private WebService webservice;
	/**
	 * Created once per instance and shared by every call; only progressBarHandler shows or hides
	 * it, so the dialog is touched only on the constructing thread.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The context is used only to build the dialog. The message text comes from Utility.getString,
	 * with a built-in fallback string.
	 */
	public Qaservice(Context context){
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
    	// Non-cancelable, so the user cannot dismiss the spinner with Back; it closes only when a
    	// worker thread posts 0.
    	progressDialog.setCancelable(false);
	}  
	
	/**
     * process progress dialog state change
     */
    private Handler progressBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The protocol is 1 to show and 0 to hide; any other what value is ignored.
			switch(msg.what){
			case 0:
				progressDialog.hide();
				break;
			case 1:
				progressDialog.show();
				break;
			}
			// Returning true marks the message handled, so Handler.handleMessage is not called
			// afterwards as a fallback.
			return true;
		}
	});
    
    /**
     * Get QA answer list
     * @param UserIDList
     * @param ClassID
     * @param FileName
     * @param resultHandler
     * resultCode => 0:failed, 1:success (obj holds the report string)
     */
    public void getAnswerChoiceListByString(String UserIDList, int ClassID, String FileName, final Handler resultHandler){
    	// Keys must match the service parameter names exactly; ClassID goes in as a boxed Integer.
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UserIDList", UserIDList);
    	dictionary.put("ClassID", ClassID);
    	dictionary.put("FileName", FileName);
    	
    	// The service call runs on a fresh thread, so this method returns at once and the reply
    	// arrives later through resultHandler.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// The show request is queued to the constructing thread rather than touching
					// the dialog from this worker thread.
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "GetAnswerChoiceListByString");
					
					Message msg = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					// An empty reply and the literal "Error" both count as failure. If the reply
					// were null, equals would throw and the catch below would report what 0
					// instead.
					if(reportString.equals("")||reportString.equals("Error")){
						DebugMessage.errorLog(TAG, "getAnswerChoiceListByString", "reportString: "+reportString);
						msg.what = 0;
					}else{
						msg.what = 1;
						msg.obj = reportString;
					}
					// Either the try or the catch sends one message, so resultHandler hears back
					// once per call.
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					DebugMessage.errorLog(TAG, "getAnswerChoiceListByString", e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				// Placed after the try/catch, so the dialog is hidden whether the call returned a
				// reply or threw.
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
     * upload question answer image
     * @param UID
     * @param PWD
     * @param FileName
     * @param Pic
     * @param ClassID
     * @param resultHandler
     */
    public void uploadQuestionAnswerPic(String UID, String PWD, String FileName, byte[] Pic, int ClassID, final Handler resultHandler){
    	// ClassID is always sent here, -1 included, unlike the teacher and question uploads below.
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	dictionary.put("ClassID", ClassID);
        // The image travels as Base64 text in the request. Base64.DEFAULT wraps the output with
        // line breaks every 76 characters.
        dictionary.put("Pic", Base64.encodeToString(Pic, Base64.DEFAULT));
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "UploadQuestionAnswerPic");
					String reportString = webservice.getWebServiceReportString(dictionary);
					Message msg = new Message();
					if(reportString.equals("")||reportString.equals("Error")){
						msg.what = 0;
					}else{
						// Unlike getAnswerChoiceListByString, success puts the reply in the data
						// Bundle under "reportString" rather than in obj, so the receiver must
						// read msg.getData().
						Bundle bundle = new Bundle();
						bundle.putString("reportString", reportString);
						msg.what = 1;
						msg.setData(bundle);
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					DebugMessage.errorLog(TAG, "uploadQuestionAnswerPic", e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
     * get list of students who have not answered
     * @param UID
     * @param PWD
     * @param ClassID
     * @param FileName
     * @param resultHandler
     */
    public void getStudentNoAnswerListByString(String UID, String PWD, int ClassID, String FileName, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("ClassID", ClassID);
    	dictionary.put("FileName", FileName);
    	
    	// No progress messages are posted here, so this call runs without showing the spinner.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					WebService webservice = new WebService(url, "GetStudentNoAnswerListByString");
					Message msg = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					if(reportString.equals("")||reportString.equals("Error")){
						DebugMessage.errorLog(TAG, "getStudentNoAnswerListByString", "reportString: "+reportString);
						msg.what = 0;
					}else{
						msg.what = 1;
						msg.obj = reportString;
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					DebugMessage.errorLog(TAG, "getStudentNoAnswerListByString", e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
			}
		}).start();
    }
    
    /**
	 * Upload teacher image question 
	 * @param UID
	 * @param PWD
	 * @param FileName
	 * @param Pic
	 * @param ClassID -1 leaves the class id out of the request
	 * @param QAType
	 * @param ExamQuestionID
	 * @param resultHandler
	 * On success the bundle holds examQuestionID, fileName without extension and resultString
	 */
    public void uploadTeacherQuestion(String UID, String PWD, String FileName, byte[] Pic, int ClassID, int QAType, final int ExamQuestionID, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	if(Pic == null){
    		dictionary.put("Pic", "no"); // null argument will not correctly work 
    	}else{
    		dictionary.put("Pic", Base64.encodeToString(Pic, Base64.DEFAULT));
    	}
    	// With ClassID 5 the map gains "ClassID" → 5; with -1 the key is absent altogether rather
    	// than sent as -1.
    	if(ClassID != -1) dictionary.put("ClassID", ClassID);
    	dictionary.put("QAType", QAType);
    	// ExamQuestionID is final because the worker thread reads it again to echo it back in the
    	// result bundle.
    	dictionary.put("ExamQuestionID", ExamQuestionID);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "UploadTeacherQuestion");
					String resultString = webservice.getWebServiceReportString(dictionary);
					Message msg = new Message();
					if(resultString.equals("")||resultString.equals("Error")){
						msg.what = 0;
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("examQuestionID", ExamQuestionID);
						// Strips only the last extension: "q12.v2.png" becomes "q12.v2". A name
						// with no dot gives lastIndexOf -1, so substring throws and the catch
						// reports what 0, even though the service already replied.
						bundle.putString("fileName", FileName.substring(0, FileName.lastIndexOf(".")));
						bundle.putString("resultString", resultString);
						msg.what = 1;
						msg.setData(bundle);
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
	 * Upload question image
	 * @param UID
	 * @param PWD
	 * @param FileName
	 * @param Pic
	 * @param ClassID -1 leaves the class id out of the request
	 * @param resultHandler
	 */
    public void uploadQuestionPic(String UID, String PWD, String FileName, byte[] Pic, int ClassID, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	if(Pic == null){
    		dictionary.put("Pic", "no"); // null argument will not correctly work 
    	}else{
    		dictionary.put("Pic", Base64.encodeToString(Pic, Base64.DEFAULT));
    	}
    	if(ClassID != -1) dictionary.put("ClassID", ClassID);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "UploadQuestionPic");
					String resultString = webservice.getWebServiceReportString(dictionary);
					Message msg = new Message();
					if(resultString.equals("")||resultString.equals("Error")){
						msg.what = 0;
					}else{
						Bundle bundle = new Bundle();
						// Same extension stripping as uploadTeacherQuestion; this bundle carries
						// no examQuestionID key.
						bundle.putString("fileName", FileName.substring(0, FileName.lastIndexOf(".")));
						bundle.putString("resultString", resultString);
						msg.what = 1;
						msg.setData(bundle);
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
	 * Upload text question correct answer
	 * @param UID
	 * @param PWD
	 * @param FileName
	 * @param CorrectAnswer
	 * @param ClassID -1 leaves the class id out of the request
	 * @param resultHandler
	 */
    public void uploadCorrectAnswer(String UID, String PWD, String FileName, String CorrectAnswer, int ClassID, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	dictionary.put("CorrectAnswer", CorrectAnswer);
    	// ClassID 5 is sent as "ClassID" → 5, while -1 leaves the key out of the request.
    	if(ClassID != -1) dictionary.put("ClassID", ClassID);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "UploadCorrectAnswer");
					String resultString = webservice.getWebServiceReportString(dictionary);
					Message msg = new Message();
					if(resultString.equals("")||resultString.equals("Error")){
						msg.what = 0;
					}else{
						// Success passes the reply in obj, as getAnswerChoiceListByString does,
						// not in a Bundle as the picture uploads do.
						msg.what = 1;
						msg.obj = resultString;
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
	 * Upload student answer to question
	 * @param UID
	 * @param PWD
	 * @param FileName
	 * @param InputAnswer
	 * @param resultHandler
	 */
    public void uploadStudentAnswer(String UID, String PWD, String FileName, String InputAnswer, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	dictionary.put("InputAnswer", InputAnswer);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "UploadStudentAnswer");
					String resultString = webservice.getWebServiceReportString(dictionary);
					Message msg = new Message();
					if(resultString.equals("")||resultString.equals("Error")){
						msg.what = 0;
					}else{
						msg.what = 1;
						msg.obj = resultString;
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
     * Get current exam id
     * @param UID
     * @param PWD
     * @param FileName
     * @param resultHandler
     */
    public void GetCurrentExamID(String UID, String PWD, String FileName, final Handler resultHandler){
    	// The two public overloads differ only in whether ClassID is put in the map; both hand the
    	// map to the private method, which sends whatever keys it holds.
    	HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	GetCurrentExamID(dictionary, resultHandler);
    }
    
    /**
     * Get current exam id
     * @param UID
     * @param PWD
     * @param FileName
     * @param ClassID
     * @param resultHandler
     */
    public void GetCurrentExamID(String UID, String PWD, String FileName, int ClassID, final Handler resultHandler){
    	HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	dictionary.put("ClassID", ClassID);
    	GetCurrentExamID(dictionary, resultHandler);
    }
    
    /**
     * This method never inspects the reply. what is 1 with obj set to the raw reply even when it
     * is "" or "Error", and what 0 means only that an exception was thrown, so receivers must
     * check obj themselves.
     */
    private void GetCurrentExamID(final HashMap<String, Object> dictionary, final Handler resultHandler){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "GetCurrentExamID");

					Message msg = new Message();
					msg.what = 1;
					msg.obj = webservice.getWebServiceReportString(dictionary);
					
					// Here the hide request is posted before the result message, the reverse of
					// getAnswerChoiceListByString.
					progressBarHandler.sendEmptyMessage(0);
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
					progressBarHandler.sendEmptyMessage(0);
				}
			}
		}).start();
    }
    
    /**
     * Check student has answer
     * @param UID
     * @param PWD
     * @param FileName
     * @param ClassID
     * @param resultHandler
     * resultCode => 0:not answer, 1:has answered, 2:error or exception
     */
    public void checkHasAnswer(String UID, String PWD, String FileName, final int ClassID, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	dictionary.put("ClassID", ClassID);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "CheckHasAnswer");
					
					Message msg = new Message();
					String resultString = webservice.getWebServiceReportString(dictionary);
					// Failure maps to 2 in this method, which keeps 0 and 1 free for the service's
					// own "0" and "1" answers.
					if(resultString.equals("")||resultString.equals("Error")){
						resultHandler.sendEmptyMessage(2);
					}else{
						// Only the exact strings "0" and "1" are turned into what values, and the
						// reply text itself is not passed on to the receiver.
						if(resultString.equals("0")) resultHandler.sendEmptyMessage(0);
						else if(resultString.equals("1")) resultHandler.sendEmptyMessage(1);
					}
					progressBarHandler.sendEmptyMessage(0);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					resultHandler.sendEmptyMessage(2);
					progressBarHandler.sendEmptyMessage(0);
				}
			}
		}).start();
    }
    
    /**
     * Get this question answer type
     * @param UID
     * @param PWD
     * @param FileName
     * @param ClassID
     * @param resultHandler
     * resultCode = 0: exception, 1:success, 2:empty or error report
     */
    public void getQuestionImageQAType(String UID, String PWD, String FileName, final int ClassID, final Handler resultHandler){
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("UID", UID);
    	dictionary.put("PWD", PWD);
    	dictionary.put("FileName", FileName);
    	dictionary.put("ClassID", ClassID);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "GetQuestionImageQAType");
					
					Message msg = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					// Here an empty or "Error" reply gives 2 and an exception gives 0.
					// checkHasAnswer instead uses 2 for both and 0 for a "0" reply, so receivers
					// of the two methods need different switch cases.
					if(reportString.equals("")||reportString.equals("Error")){
						Log.e(TAG, "Get Error ");
						msg.what = 2;
						resultHandler.sendMessage(msg);
						progressBarHandler.sendEmptyMessage(0);
					}else{
						msg.what = 1;
				    	msg.obj = reportString;
				    	progressBarHandler.sendEmptyMessage(0);
				    	resultHandler.sendMessage(msg);
					}
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
					progressBarHandler.sendEmptyMessage(0);
				}
			}
		}).start();
    }
    
    /**
     * Get exam information by file name
     * @param FileName
     * @param resultHandler
     */
    public void getExamListByString(String FileName, final Handler resultHandler){
    	// Only FileName is sent; no user id or password goes with this request.
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("FileName", FileName);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "GetExamListByString");
					String resultString = webservice.getWebServiceReportString(dictionary);
					Message msg = new Message();
					if(resultString.equals("")||resultString.equals("Error")){
						msg.what = 0;
					}else{
						msg.obj = resultString;
						msg.what = 1;
					}
					resultHandler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "Error: " + e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
     * Get student list by class id
     * @param classID
     * @param resultHandler
     */
    public void getStudentListByString(int classID, final Handler resultHandler){
    	// Only the class id is sent; on success the reply string is in obj with what 1.
    	final HashMap<String, Object> dictionary = new HashMap<String, Object>();
    	dictionary.put("ClassID", classID);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice = new WebService(url, "GetStudentListByString");
					
					Message msg = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					if(reportString.equals("")||reportString.equals("Error")){
						DebugMessage.errorLog(TAG, "getStudentListByString", "reportString: "+reportString);
						msg.what = 0;
					}else{
						msg.what = 1;
						msg.obj = reportString;
					}
					resultHandler.sendMessage(msg);
					progressBarHandler.sendEmptyMessage(0);
				}catch(Exception e){
					DebugMessage.errorLog(TAG, "getStudentListByString", e.toString());
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
					progressBarHandler.sendEmptyMessage(0);
				}
			}
		}).start();
    }
}
