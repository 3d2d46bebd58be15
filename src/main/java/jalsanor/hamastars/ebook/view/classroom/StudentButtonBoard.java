/*
 * Bar of two alternating buttons that start and submit an exam recording kept in the shared
 * Main.controller. Both buttons sit at the same position, and exactly one is visible at a time.
 * The start listener moves the controller's record state out of off and swaps to the send button.
 * The send listener runs on a worker thread: it turns recording off, stamps and saves the record,
 * posts its XML to the sync exam web service, then swaps back. That thread touches views only
 * through messages to handler, which shows and hides the progress dialog and restores the start
 * button.
 */
package jalsanor.hamastars.ebook.view.classroom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

public class StudentButtonBoard extends RelativeLayout{
	final String DEV = "StudentButtonBoard";
	Button startExamBtn,sendAnswerBtn;
	Context context;
	ProgressDialog pd;
	/**
	 * Set to true here and never reassigned in this class, so reset() always shows the send
	 * button.
	 */
	boolean versionV2 = true;
	int btnWidth,btnHeight;
	public StudentButtonBoard(Context context){
		super(context);
		this.context = context;
		this.setBackgroundResource(R.drawable.syncbg);
		
		// On tablets the pixel size steps up with screen density: e.g. 280 dpi fails the 320
		// check, passes 240 and gives 150 x 67; below 240, and on any other platform, the size is
		// 100 x 45.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			btnWidth = 100;btnHeight = 45;
			if(Config.device_screenLayoutDpi>=320){
				btnWidth = 200;btnHeight = 90;
			}else if(Config.device_screenLayoutDpi>=240){
				btnWidth = 150;btnHeight = 67;
			}
		}else{
			btnWidth = 100;btnHeight = 45;
		}
		
		// buttons are sized from btnWidth/btnHeight, so build them afterwards
		initial();
	}
	public void reset(){
		if(versionV2){
			startExamBtn.setVisibility(View.GONE);
			sendAnswerBtn.setVisibility(View.VISIBLE);
    	}else{
			startExamBtn.setVisibility(View.VISIBLE);
			sendAnswerBtn.setVisibility(View.GONE);
    	}
	}
	private void initial(){
		startExamBtn = getButton("開始答題", 0,0,btnWidth,btnHeight);
		sendAnswerBtn = getButton("送出答案", 0,0,btnWidth,btnHeight);
		// Start is the initially visible button; both use margins 0,0 and overlap, so visibility
		// alone decides which one the user sees.
		sendAnswerBtn.setVisibility(View.GONE);
		
		startExamBtn.setOnClickListener(startExamBtnListener);
		sendAnswerBtn.setOnClickListener(sendAnswerBtnListener);
		
		this.addView(startExamBtn);
		this.addView(sendAnswerBtn);
		// One dialog is created per board and reused for every send; handler shows and hides it.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("計算中...");
		
	}
	private Button getButton(String text,int x,int y,int w,int h){
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextColor(Color.WHITE);
		btn.setPadding(1, 1, 1, 1);
		btn.setBackgroundResource(R.drawable.syncbtn_unselected);
		RelativeLayout.LayoutParams params = new LayoutParams(w, h);
		params.leftMargin = x; params.topMargin = y;
		btn.setLayoutParams(params);
		
		return btn;
	}
	public OnClickListener startExamBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String functionName = "startExamBtnListener";
			// Acts only when no recording is running; a tap while recording skips this setup but
			// still reaches the button swap below.
			if(Main.controller.recordState==GlobalSetting.RecordState.off){
				//clean delay wrong answer
				Main.controller.recordStateAnswer = GlobalSetting.RecordStateAnswer.hide;
				
				//determine interaction type and switch interaction
				if(Config.doubleCanExam&&(Main.controller.playMode==GlobalSetting.PlayMode.doublePage||Main.controller.playMode==GlobalSetting.PlayMode.doublePageExam)){
					//left page
					if(Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex)!=null){
						// A non-null slice whose getRecord() is 0 gets interaction enabled and the
						// demo state, and any other value gets the on state; each page keeps its
						// own result in recordStateLeft or recordStateRight.
						if(Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex).getRecord()==0){
							Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex).enableInteraction();
							Main.controller.recordStateLeft = GlobalSetting.RecordState.demo;
							Main.controller.recordState =GlobalSetting.RecordState.demo;
						}else{
							Main.controller.recordStateLeft = GlobalSetting.RecordState.on;
							Main.controller.recordState =GlobalSetting.RecordState.on;
						}
					}
					
					//right page
					if(Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex)!=null){
						if(Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex).getRecord()==0){
							Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex).enableInteraction();
							Main.controller.recordStateRight = GlobalSetting.RecordState.demo;
							// Combines the two pages so that on outranks demo: with the left page
							// on and the right page demo, the overall state stays on.
							if(Main.controller.recordState!=GlobalSetting.RecordState.on){
								Main.controller.recordState =GlobalSetting.RecordState.demo;
							}
						}else{
							Main.controller.recordStateRight = GlobalSetting.RecordState.on;
							Main.controller.recordState =GlobalSetting.RecordState.on;
						}
					} 
					
				}else{
					// Single-page path, also taken in double-page modes when Config.doubleCanExam
					// is false; getRecord is called without a null check, so a current slice must
					// exist here.
					if(Main.controller.currentProcedureSlice().getRecord()==0){
						Main.controller.currentProcedureSlice().enableInteraction();
						Main.controller.recordState =GlobalSetting.RecordState.demo;
					}else{
						Main.controller.recordState =GlobalSetting.RecordState.on;
					}
				}
				
				// Clears earlier operations, resets interaction and records the current page
				// before stamping recordStartTime, so the new recording starts from an empty log
				// at this moment.
				Main.controller.recordOperation.clean();
				Main.controller.resetInteraction();
				Main.controller.recordPageChange();
				Main.controller.recordStartTime = System.nanoTime();
				DebugMessage.informationLog(DEV, functionName, "startRecord");
			}
			startExamBtn.setVisibility(View.GONE);
			sendAnswerBtn.setVisibility(View.VISIBLE);
			
		}
	};
	
	 OnClickListener sendAnswerBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saving and the network call run off the UI thread; messages 0, 1 and 2 reach handler
			// in that order, so the dialog shows first and the buttons swap back only after the
			// upload call returns.
			new Thread( new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					// If recording was already off, nothing is sent, but the dialog still shows
					// and hides and the buttons still swap.
					if(Main.controller.recordState!=GlobalSetting.RecordState.off){
						Main.controller.recordState = GlobalSetting.RecordState.off;
						// The final operation and the end time are written before getXmlString
						// builds the payload that is sent.
						Main.controller.recordOperation.recordAtFinalNewOP();
						updateRecordA();
						String sendStr = Main.controller.recordOperation.getXmlString();
						WebService ws = new WebService(Config.SyncExamWebService,"InsertDCExamByString");
						ws.getWebServiceReportString("doc", sendStr);
					}
					handler.sendEmptyMessage(1);
		  			handler.sendEmptyMessage(2);
				}
			}).start();
			
		}
	};
	/**
	 * Created with the no-argument constructor as a field of this view, so it is bound to the
	 * looper of the thread that builds the board, and its view changes run there.
	 */
	public Handler handler = new Handler(){
	   	  @Override
	   	  public void handleMessage(Message msg){
	   	   switch(msg.what){
	   	   case 0: pd.show(); break;
	   	   case 1: pd.hide(); break;
	   	   case 2: startExamBtn.setVisibility(View.VISIBLE);sendAnswerBtn.setVisibility(View.GONE); break;
	   	   default: break;
	   	   }//end switch
	   	  }//end handler message
	   	};
	private void updateRecordA(){
		// Reads the record map held in the first entry of Record_A_array, so that list must be
		// non-empty.
		HashMap<String,Object> Record_A_Dictionary = (HashMap<String,Object>) Main.controller.recordOperation.Record_A_array.get(0).get("Record_A_Dictionary");
		
		Calendar now = Calendar.getInstance();
			 // The pattern gives 12-hour time with an AM/PM marker: a time of 14:05:09 is written
			 // as the marker followed by 02:05:09, and the marker text follows the default locale.
			 SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
			 Record_A_Dictionary.put("EndTime", nowdate.format(now.getTime()));
			 
		// LoginID and PassWord get the same GlobalSetting values whatever isLogIn holds.
		if(!GlobalSetting.isLogIn){
			Record_A_Dictionary.put("LoginID", GlobalSetting.Account);
			Record_A_Dictionary.put("PassWord", GlobalSetting.PassWord);
		}else{
			Record_A_Dictionary.put("LoginID", GlobalSetting.Account);
			Record_A_Dictionary.put("PassWord", GlobalSetting.PassWord);
		}
		// Persists the record through recordOperation once the dictionary has been updated.
		Main.controller.recordOperation.saveRecord();
	}
	
}
