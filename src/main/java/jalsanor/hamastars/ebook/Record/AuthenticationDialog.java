/*
 * Runs the end-of-session record flow: it computes and shows the result, collects account and
 * password, saves the record and uploads it to a SOAP web service. initial() builds the dialog and
 * calls start(). start() creates pdhandler and the spinner, then runs calculateResult() on a
 * worker thread. That thread posts 0 (spinner) and then 2 (fill messageView and show the dialog).
 * The upload button stores the credentials and posts LOGIN_OK to loginHandler, which saves the
 * record and starts loadurl(); its thread posts 0 and 1 back to pdhandler. The threads and
 * handlers share pd, messageView, resultView, seconds and webServiceResult, so initial() must run
 * before any button or show() call.
 */
package jalsanor.hamastars.ebook.Record;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.w3c.dom.Document;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.WebService;

public class AuthenticationDialog {

	String DEV = "AuthenticationDialog";
	
    public AlertDialog.Builder builder;
    LinearLayout messageView;
    RelativeLayout.LayoutParams resultLayout;
    private TextView resultView;
    Thread threadLoadURL;
    Thread threadCalculateResult;
    Document doc;
    LoginDialog loginAlert;
    String webServiceResult;
    
    /**
     * Elapsed test time in whole seconds; set by the calculation thread and read later by handler
     * case 2 to print minutes and seconds.
     */
    private long seconds;
    
    /**
     * Default endpoint; the constructor and setURL() always replace it and the method name below
     * with values from Config.
     */
    private String URL = "http://ebook.example/webservice/eBookExamService.asmx";    
    private String SetRegistrationExtension_METHOD_NAME = "insertMobileEbookExamByString";
    

    private Context activity;
    AuthenticationDialog authenticationDialog;
    
    /**
     * Message codes for loginHandler; OK sends LOGIN_OK, and LOGIN_CANCEL turns recording off.
     */
    private final int LOGIN_OK = 1;
    private final int LOGIN_CANCEL = 2;
    
    ProgressDialog pd;
    Handler pdhandler;
    
    int gapW = 10;
    int gapH = 10;
  
    /**
     * Font sizes chosen per platform in the constructor; scoreTextSize sizes every result line in
     * handler case 2.
     */
    int tableTextSize;
    int editTextSize;
    int scoreTextSize;
    
    
	/**
	 * Keeps the context for all views and dialogs and picks the upload endpoint and text sizes; it
	 * builds no views, so initial() is still required.
	 */
	public AuthenticationDialog(Context context) {
        activity = context;
        authenticationDialog = this;
        
        // Config.examinesRecord selects the exam-record upload settings, otherwise the
        // operation-record settings.
        if (Config.examinesRecord){
    		Log.d(DEV, "測驗記錄");
            URL = Config.record_Examine_UploadURL;    
            SetRegistrationExtension_METHOD_NAME = Config.record_Examine_UploadMethod;
    	} else {
    		Log.d(DEV, "操作記錄");
            URL = Config.record_operate_UploadURL;    
            SetRegistrationExtension_METHOD_NAME = Config.record_operate_UploadMethod;
    	}
        
		// The two platforms differ only in edit and score sizes, for example 25 versus 15 for the
		// score.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
        {
        	tableTextSize = 22;
        	editTextSize = 15;
        	scoreTextSize = 25;
        } else {
        	tableTextSize = 22;
        	editTextSize = 13;
        	scoreTextSize = 15;
        }
    }
    /**
     * Repeats the constructor's endpoint choice, so a change to Config.examinesRecord after
     * construction takes effect before the next loadurl().
     */
    public void setURL(){
    	if (Config.examinesRecord){
    		Log.d(DEV, "測驗記錄");
            URL = Config.record_Examine_UploadURL;    
            SetRegistrationExtension_METHOD_NAME = Config.record_Examine_UploadMethod;
    	} else {
    		Log.d(DEV, "操作記錄");
            URL = Config.record_operate_UploadURL;    
            SetRegistrationExtension_METHOD_NAME = Config.record_operate_UploadMethod;
    	}
    }
    
    
    public void initial()
    {
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        messageView=new LinearLayout(activity);
        messageView.setOrientation(LinearLayout.VERTICAL);
        
        // Initial 350 by 40 size; handler case 2 later sets these params to wrap content.
        resultLayout = new RelativeLayout.LayoutParams(350, 40);
        // Runs after messageView exists, because the calculation thread's case 2 adds result views
        // to it; loginAlert is created just after, which the OK listener needs.
        start();
        
        messageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));  
    	loginAlert = new LoginDialog(activity);
        loginAlert.setHandler(loginHandler);
    	
        LinearLayout view = new LinearLayout(activity);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(viewParams);
        view.addView(messageView);
        // The account and password rows come from LoginDialog and sit under the result lines; OK
        // reads them back through loginAlert.
        view.addView(loginAlert.createAccountLinear(activity));
        view.addView(loginAlert.createPasswordLinear(activity));
        
        builder.setView(view);
        
        // A leader exam with random questions gets a single OK button; any other session gets
        // upload and cancel buttons.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam){
        	// 領導考試
        	if (Config.isMultiLanguageEnable)
        	{
				// Traditional Chinese is chosen from the controller's current language state, and
				// the others from the default language. If none of them match, no positive button
				// is set.
				if (Main.controller.languageState == GlobalSetting.LanguageState.tw){        
					builder.setPositiveButton(Config.StringsDic.get("OKTW"), OK);
				} else
				if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){        
					builder.setPositiveButton(Config.StringsDic.get("OKTH"), OK);
				} else
				if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){        
					builder.setPositiveButton(Config.StringsDic.get("OKID"), OK);
				} else
				if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){        
					builder.setPositiveButton(Config.StringsDic.get("OKVI"), OK);
				} else
				if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){        
					builder.setPositiveButton(Config.StringsDic.get("OKEN"), OK);
				}
        		
        	} else
        	{
        		builder.setPositiveButton(Config.StringsDic.get("okMsg"), OK);
        	}
        } else {
        	Log.i(DEV, "StringsDic.get(upload):"+Config.StringsDic.get("upload"));
            // Upload goes on the negative button and cancel on the positive one, so their order on
            // screen follows the platform's button layout.
            builder.setNegativeButton(Config.StringsDic.get("upload"), OK);
            builder.setPositiveButton(Config.StringsDic.get("cancelMsg"), clean);
        }
        
    }
    /**
     * Must run before the worker threads post messages, because pdhandler and pd are created here.
     */
    public void start(){
    	
    	initialHandler();
    	
    	pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Picks the calculating message by language with the same rules as the OK label; with
		// multi-language off, the single "calculating" key is used.
		if (Config.isMultiLanguageEnable)
    	{
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw){        
				pd.setMessage(Config.StringsDic.get("calculatingTW"));
			} else
			if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){        
				pd.setMessage(Config.StringsDic.get("calculatingTH"));
			} else
			if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){        
				pd.setMessage(Config.StringsDic.get("calculatingID"));
			} else
			if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){        
				pd.setMessage(Config.StringsDic.get("calculatingVI"));
			} else
			if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){        
				pd.setMessage(Config.StringsDic.get("calculatingEN"));
			}
    	} else
    	{
    		pd.setMessage(Config.StringsDic.get("calculating"));
    	}

    	calculateResult();
        
    }
    
    private void uploadXMLInfo2() {
		
    	// Uses the first entry of Record_A_array, so at least one record must exist before an
    	// upload.
    	HashMap<String, Object> Record_A_Dictionary =(HashMap<String, Object>) Main.controller.recordOperation.Record_A_array.get(0).get("Record_A_Dictionary");
		
        Calendar now = Calendar.getInstance();
        // Same pattern that datetime() parses, with the AM/PM marker and a 12-hour clock.
        SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
        Record_A_Dictionary.put("EndTime", nowdate.format(now.getTime()));
        Record_A_Dictionary.put("LoginID", GlobalSetting.Account);
        Record_A_Dictionary.put("PassWord", GlobalSetting.PassWord);
        
        // Saves the record with the end time and credentials before release() clears the result
        // views and drops the builder.
        Main.controller.recordOperation.saveRecord();
        
        authenticationDialog.release();
        
	}

	public DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
			Log.d(DEV, "click OK");
			 
			// During a leader exam OK only closes the dialog; nothing is saved or uploaded.
			if (Config.isLeaderExam){							
			}else{
				GlobalSetting.Account=loginAlert.getAccount();
				GlobalSetting.PassWord=loginAlert.getPassword();

	        	// The upload is started through loginHandler rather than inline, so it runs as a
	        	// separate step on the handler's thread after the click returns.
	        	Message msg = new Message();
	    		msg.what=LOGIN_OK;
	    		loginHandler.sendMessage(msg);
			}
        }
    };
    public DialogInterface.OnClickListener clean = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
			Log.d(DEV, "click clean");
			
			// Dismisses the spinner, then clears the records and the interaction state and zeroes
			// the counters, so the next session starts from empty totals.
			pd.dismiss();			
			Main.controller.recordOperation.clean();
			Main.controller.resetInteraction();
			Main.controller.recordOperation.total=0;
			Main.controller.recordOperation.correctCount=0;
			Main.controller.recordOperation.correctRate=0; 
        }
    };
    
    String KeyName="";
    public void setKeyName(String KeyName) {
		this.KeyName = KeyName;
	}
    
    /**
     * LOGIN_OK uploads and LOGIN_CANCEL stops all three record states; the records are kept only
     * when the wrong-question view is enabled.
     */
    private Handler loginHandler=new Handler(){
    	public void handleMessage(Message msg)
		{
    		if (msg.what==LOGIN_OK){     
    			// Replaces the calculating spinner with an upload spinner, so the later messages 0
    			// and 1 show and dismiss this one.
    			pd = new ProgressDialog(activity);
    			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			pd.setMessage(Config.StringsDic.get("dataUploadPleaseWaitMSg"));
    			uploadXMLInfo2(); 
    			loadurl();
    	    }else if (msg.what==LOGIN_CANCEL){   
    	    	
    	    	Main.controller.recordState = GlobalSetting.RecordState.off ;
    	    	Main.controller.recordStateLeft = GlobalSetting.RecordState.off ;
    	    	Main.controller.recordStateRight = GlobalSetting.RecordState.off ;
    	    	
    	    	if (!Config.opRecordShowWrongQuestion){
    	    		Main.controller.recordOperation.clean();
    	    		Main.controller.resetInteraction();
    	    	}
    	    	
    	    	
    	    }  		
		}
    };

    
    /**
     * The worker thread posts 0 first and 2 last, so the spinner is raised before the recording
     * work and the results are drawn only after it ends.
     */
    public void calculateResult()
    {		

		threadCalculateResult = new Thread(){
			
            public void run(){
				
            	pdhandler.sendEmptyMessage(0);
            	
        		if (Config.examinesRecord){
					// The exam-record and operation-record flows finish the recording through
					// different methods.
					Main.controller.recordOperation.recordAtFinalNewOP();
        		} else
				{
					Main.controller.recordOperation.recordAtFianl();
				}        
        		
				
				// Created once per calculation; handler case 2 sets its text and adds it to
				// messageView.
				resultView = new TextView(activity);
                
				// Only leader exams with random questions save the exam XML and a history entry
				// with date, score and time.
				if ((Config.isLeaderExam)&&(GlobalSetting.isRandomQuestion)){
                	Main.controller.recordOperation.saveRecordToRQXML();
                	
                	String initime = ((HashMap<String, Object>) Main.controller.recordOperation.Record_A_array.get(0).get("Record_A_Dictionary")).get("StartTime").toString();   
                	Log.d(DEV, "initime="+initime);                	
                	SimpleDateFormat endTime   =   new   SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");   
			        String endTimeStr = endTime.format(new   java.util.Date());	                	
        			// Elapsed seconds from the recorded start time to now; both strings share
        			// datetime()'s format.
        			seconds = datetime(initime, endTimeStr);
                	
                	SimpleDateFormat startDate = new SimpleDateFormat("yyyy-MM-dd");
					String Date1=startDate.format(new java.util.Date());
					
					String Type="";	
	                String Score=String.valueOf(Main.controller.recordOperation.score);
					// Builds zero-padded mm:ss; for example, 125 seconds gives 2 minutes and 5
					// seconds, so Time is "02:05".
					int mini=(int)(seconds/(long)60);
					String Time="";
					if(mini<10)
						Time+="0"+String.valueOf(mini);
					else
						Time+=String.valueOf(mini);
					int second=(int)(seconds%(long)60);
				    Time+=":";
					if(second<10)
						Time+="0"+String.valueOf(second);
					else
						Time+=String.valueOf(second);

					Main.controller.saveToHistoryXMLbyList(Date1, Type, Score, Time);
				}                	
                pdhandler.sendEmptyMessage(2);  
            }
		};
		threadCalculateResult.start();
		
    }
    

    
    /**
     * Posts 0 to show the spinner, sends the record XML under the "doc" parameter, and posts 1 so
     * the main thread can report the result.
     */
    public void loadurl()
    {		
    	threadLoadURL = new Thread(){
            public void run(){
            	pdhandler.sendEmptyMessage(0);
    			WebService webService=new WebService(URL,SetRegistrationExtension_METHOD_NAME);
            	String sendStr = Main.controller.recordOperation.getXmlString();
            	webServiceResult=webService.getWebServiceReportString("doc",sendStr);			
    			Log.d(DEV, "loadurl webServiceResult="+webServiceResult);
    			// Only the exact reply "true" counts as success; it sets the logged-in flag, and
    			// handler case 1 uses the same test to pick the message.
    			if (webServiceResult.equals("true")){
    				GlobalSetting.isLogIn=true;
    			}
    			pdhandler.sendEmptyMessage(1);	           
            } 			
		};
		threadLoadURL.start();
    }
       
    
    /**
     * Runs message handling on the thread that creates it; start() calls it from initial(), so the
     * worker threads post back to that thread.
     */
    public void initialHandler()
    {
    	pdhandler = new Handler()
    	{
            @Override
            public void handleMessage(Message msg) {   
            	if (!Thread.currentThread().isInterrupted()) {

            		
                    switch (msg.what) {
                    case 0:
                    	// With no recorded operations the spinner is not shown.
                    	if (Main.controller.recordOperation.total == 0){
							Log.i(DEV,"操作次數為0");
				    	}else{
				    		pd.show();
				    	}
                    	
                    	break;
                    // Upload finished: the spinner is closed and recording is turned off, and the
                    // records are cleared unless wrong questions are to be shown.
                    case 1:         
                    	pd.dismiss();
                    	
                    	Main.controller.recordState = GlobalSetting.RecordState.off ;
                    	Main.controller.recordStateLeft = GlobalSetting.RecordState.off ;
                    	Main.controller.recordStateRight = GlobalSetting.RecordState.off ;
                    	if (!Config.opRecordShowWrongQuestion){
		    	    		Main.controller.recordOperation.clean();
		    	    		Main.controller.resetInteraction();
                    	}
                    	if (webServiceResult.equals("true"))
                    		uploadSuccessMsg();
                    	else
                    		uploadFailedMsg();
                    	break;
                    // Calculation finished: optionally fills the wrong-answer view, then builds
                    // the result lines and shows the dialog.
                    case 2:
                    	
                    	//若是測驗記錄則顯示錯誤畫面
                    	if (((Config.opRecordShowWrongQuestion)&&(Config.examinesRecord)) || 
                    			((GlobalSetting.isRandomQuestion)&& (Config.isLeaderExam))){
                    		Main.controller.wrongQuestionView.updateResultSection(Main.controller.recordOperation.wrongAnswerArray);                    	                    		
                    		Main.controller.recordStateAnswer = GlobalSetting.RecordStateAnswer.show;
        	    			Main.controller.resetInteraction();
        	    			
                    	}
                    	
                    	pd.dismiss();
                    	
                    	NumberFormat.getPercentInstance();                    	
						// Leader exams with random questions get four extra lines (date, correct
						// count, wrong count, time used) above the score line.
						if ((GlobalSetting.isRandomQuestion)&&(Config.isLeaderExam)){
							

                        	SimpleDateFormat nowdate = new SimpleDateFormat("yyyy-MM-dd");
	                        String now = nowdate.format(new java.util.Date()); 
                    		TextView endtimeTextView = new TextView(activity);
							endtimeTextView.setTextSize(scoreTextSize);
							endtimeTextView.setSingleLine(true);
                    		messageView.addView(endtimeTextView);	
							
							TextView correctCountTextView = new TextView(activity);
							correctCountTextView.setTextSize(scoreTextSize);
							correctCountTextView.setSingleLine(true);
                    		messageView.addView(correctCountTextView);
	
							TextView errorCountTextView = new TextView(activity);
							errorCountTextView.setTextSize(scoreTextSize);
							errorCountTextView.setSingleLine(true);
                    		messageView.addView(errorCountTextView);
	
                            // Splits seconds for display; for example, 125 gives 2 minutes and 5
                            // seconds.
                            int minite=(int)(seconds/(long)60);
                            int second=(int)(seconds%(long)60);
                    		TextView uesdTimeTextView = new TextView(activity);
                    		uesdTimeTextView.setTextSize(scoreTextSize);
                    		messageView.addView(uesdTimeTextView);	
                    		
                    		
                    		Log.d(DEV, "score="+Main.controller.recordOperation.score);
							// Rounds half-up to two places; for example, a score of 87.456 shows
							// as 87.46.
							BigDecimal bd = new BigDecimal(Main.controller.recordOperation.score).setScale(2, BigDecimal.ROUND_HALF_UP);



		                    if (Config.isMultiLanguageEnable)
			            	{
								if (Main.controller.languageState == GlobalSetting.LanguageState.tw){    							                    	
			                    	
		                    		endtimeTextView.setText("  "+Config.StringsDic.get("TestDate")+": "+now);
		    						correctCountTextView.setText("  "+Config.StringsDic.get("CorrectQuiz")+": "+Main.controller.recordOperation.correctCount);
		    						errorCountTextView.setText("  "+Config.StringsDic.get("WrongQuiz")+": "+Main.controller.recordOperation.errorCount);
		    						uesdTimeTextView.setText("  "+Config.StringsDic.get("TestTime")+": "+minite+Config.StringsDic.get("miniteTW")+second+Config.StringsDic.get("secondTW"));    
						    		resultView.setText("  "+Config.StringsDic.get("TestScore")+": "+String.valueOf(bd.doubleValue()));	
								} else 
								if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){ 
			                    	endtimeTextView.setText("  "+Config.StringsDic.get("TestDateTH")+": "+now);
		    						correctCountTextView.setText("  "+Config.StringsDic.get("CorrectQuizTH")+": "+Main.controller.recordOperation.correctCount);
		    						errorCountTextView.setText("  "+Config.StringsDic.get("WrongQuizTH")+": "+Main.controller.recordOperation.errorCount);
		    						uesdTimeTextView.setText("  "+Config.StringsDic.get("TestTimeTH")+": "+minite+" "+Config.StringsDic.get("miniteTH")+" "+second+" "+Config.StringsDic.get("secondTH"));    
				                    resultView.setText("  "+Config.StringsDic.get("TestScoreTH")+": "+String.valueOf(bd.doubleValue()));
									
								} else 
								if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){ 
			                    	endtimeTextView.setText("  "+Config.StringsDic.get("TestDateID")+": "+now);
		    						correctCountTextView.setText("  "+Config.StringsDic.get("CorrectQuizID")+": "+Main.controller.recordOperation.correctCount);
		    						errorCountTextView.setText("  "+Config.StringsDic.get("WrongQuizID")+": "+Main.controller.recordOperation.errorCount);
		    						uesdTimeTextView.setText("  "+Config.StringsDic.get("TestTimeID")+": "+minite+" "+Config.StringsDic.get("miniteID")+" "+second+" "+Config.StringsDic.get("secondID"));    
				                    resultView.setText("  "+Config.StringsDic.get("TestScoreID")+": "+String.valueOf(bd.doubleValue()));
								} else 
								if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){ 
			                    	endtimeTextView.setText("  "+Config.StringsDic.get("TestDateVI")+": "+now);
		    						correctCountTextView.setText("  "+Config.StringsDic.get("CorrectQuizVI")+": "+Main.controller.recordOperation.correctCount);
		    						errorCountTextView.setText("  "+Config.StringsDic.get("WrongQuizVI")+": "+Main.controller.recordOperation.errorCount);
		    						uesdTimeTextView.setText("  "+Config.StringsDic.get("TestTimeVI")+": "+minite+" "+Config.StringsDic.get("miniteVI")+" "+second+" "+Config.StringsDic.get("secondVI"));    
				                    resultView.setText("  "+Config.StringsDic.get("TestScoreVI")+": "+String.valueOf(bd.doubleValue()));
								} else 
								if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){ 
			                    	endtimeTextView.setText("  "+Config.StringsDic.get("TestDateEN")+": "+now);
		    						correctCountTextView.setText("  "+Config.StringsDic.get("CorrectQuizEN")+": "+Main.controller.recordOperation.correctCount);
		    						errorCountTextView.setText("  "+Config.StringsDic.get("WrongQuizEN")+": "+Main.controller.recordOperation.errorCount);
		    						uesdTimeTextView.setText("  "+Config.StringsDic.get("TestTimeEN")+": "+minite+" "+Config.StringsDic.get("miniteEN")+" "+second+" "+Config.StringsDic.get("secondEN"));    
				                    resultView.setText("  "+Config.StringsDic.get("TestScoreEN")+": "+String.valueOf(bd.doubleValue()));									
								}
			            		
			            	} else
			            	{
			            		endtimeTextView.setText("  "+Config.StringsDic.get("TestDate")+": "+now);
								correctCountTextView.setText("  "+Config.StringsDic.get("CorrectQuiz")+": "+Main.controller.recordOperation.correctCount);
								errorCountTextView.setText("  "+Config.StringsDic.get("WrongQuiz")+": "+Main.controller.recordOperation.errorCount);
								// Without multi-language, the unit labels are fixed text rather
								// than dictionary entries.
								uesdTimeTextView.setText("  "+Config.StringsDic.get("TestTime")+": "+minite+"分"+second+"秒");    
	                    		resultView.setText("  "+Config.StringsDic.get("TestScore")+": "+String.valueOf(bd.doubleValue()));	                    					                    	    
			            	}
						}else{
						// The exam-record flow shows the raw score, and the operation flow shows
						// the correct rate as a percentage.
						if (Config.examinesRecord){
	                    	resultView.setText("  "+Config.StringsDic.get("score")+": "+Main.controller.recordOperation.score);	                    					                    	    
						}else{
							try{
								// The rate is a fraction scaled to a percentage; for example,
								// 0.83333 becomes 83.33 and shows as "83.33%".
								BigDecimal bd = new BigDecimal(Main.controller.recordOperation.correctRate*100).setScale(2, BigDecimal.ROUND_HALF_UP);
								resultView.setText("  "+Config.StringsDic.get("correctRate")+": "+String.valueOf(bd.doubleValue())+"%");
							}catch (NumberFormatException e){
								if (Main.controller.recordOperation.total == 0){
									Log.i(DEV,"操作次數為0");
									// This break leaves the switch, so with zero operations no
									// score line is added and show() is not called.
									break;
								}else{
									resultView.setText("  "+Config.StringsDic.get("correctRate")+": 0%");
								}
							}
						}
						}
						resultView.setTextSize(scoreTextSize);
						
						resultLayout.leftMargin = 0;
						resultLayout.topMargin = 0;
						resultLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						resultLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
						messageView.addView(resultView);

						


                    	// The dialog is shown only here, after its result views are in place.
                    	show();
                    	break;                                               
                    }
                }
                super.handleMessage(msg);                  
            }                   	
    	};
    }
    
    /**
     * Parses both strings with the 12-hour AM/PM pattern and returns the difference in whole
     * seconds. For example, 10:00:00 to 10:02:05 on the same day gives 125; the division truncates
     * toward zero.
     */
    public long datetime(String d1, String d2){        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
        Date dt1 = null;
        Date dt2 = null;
        try{
        	dt1 = sdf.parse(d1);
        	dt2 = sdf.parse(d2);
        }catch (ParseException e){
			Log.e(DEV,"ParseException "+e.toString());
		}
        Calendar calendar1 = new GregorianCalendar();
        Calendar calendar2 = new GregorianCalendar();
        calendar1.setTime(dt1);
        calendar2.setTime(dt2);
        long l = (calendar2.getTimeInMillis() - calendar1
                .getTimeInMillis()) / 1000;
        return l;
    }

    /**
     * Empties messageView and drops the builder, so initial() must run again before the next
     * show().
     */
    public void release(){
    	messageView.removeAllViews();    	
    	builder=null;
    }
    
    public void show(){
    	builder.show();    	
    }
    
    /**
     * A separate alert with a centered title and an OK button that only closes it.
     */
    public void uploadSuccessMsg(){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
        TextView msg = new TextView(activity);
		msg.setPadding(0, 10, 0, 0);
		msg.setText(Config.StringsDic.get("uploadSuccess")); 
		msg.setGravity(Gravity.CENTER);
		alert.setCustomTitle(msg);	
	    alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);
	    alert.show();
	}
    /**
     * Same as uploadSuccessMsg() but with the failure text and no top padding.
     */
    public void uploadFailedMsg(){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
        TextView msg = new TextView(activity);
		msg.setText(Config.StringsDic.get("uploadFailed")); 
		msg.setGravity(Gravity.CENTER);
		alert.setCustomTitle(msg);	
	    alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);
	    alert.show();
	}
}
