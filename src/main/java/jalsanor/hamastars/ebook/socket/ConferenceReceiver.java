/*
 * Broadcast receiver that turns intents from the conference service into UI and shared-state
 * changes for screen, browser and book synchronisation. onReceive checks the intent's extras in a
 * fixed order: lobby-time filtering, the connect, reconnect and retry dialogs, application and
 * browser sync text, numeric Message codes mapped through ScreenSyncMessage, and finally view and
 * service commands. Most state lives in static fields of GlobalSetting, Config, ServiceManager and
 * SyncWebviewActivity that other screens also read. Replies go to the server as MessagePackage
 * objects, to Main as broadcasts, or to handlers that the owner assigns to the public Handler
 * fields. Book requests first resolve a book name to a folder by scanning the storage directories,
 * then download, reopen or open that book.
 */
package jalsanor.hamastars.ebook.socket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.screenshot.FullScreenActivity;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ErrorCode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynHostState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class ConferenceReceiver extends BroadcastReceiver  {
	/**
	 * Log tag for some of this receiver's messages; many branches log under the literal
	 * "ConferenceReceiver" instead.
	 */
	final String DEV = "ConferenceReceiver";
	/**
	 * Context given to the constructor. It hosts the dialogs, starts and stops ServiceManager and
	 * launches activities, and several calls cast it to Activity, so it must be an Activity.
	 */
	Context activity;
	/**
	 * One spinner dialog shared by the reconnect, connect and retry paths. It is hidden rather
	 * than dismissed, so the same instance can be shown again with a new message.
	 */
	ProgressDialog progressdialog;
	/**
	 * Elapsed-realtime of the last "book not downloaded" toast; that toast is shown at most once
	 * per 5000 ms.
	 */
	private long latestDownloadAlertTime = 0;
	/**
	 * Sent as the "isConsoleViewBackToLobby" extra whenever this receiver opens LobbyActivity.
	 */
	private boolean isConsoleViewBackToLobby = true;
	/**
	 * Retry alert built once the silent retries are used up; a later connection-success message
	 * dismisses it.
	 */
	AlertDialog alertDialog;
	/**
	 * Nanosecond timestamp taken at construction and logged, so separate receiver instances can be
	 * told apart in the log.
	 */
	long randomNum;
    /**
     * The owner assigns these handlers after construction. Only some uses check for null, so
     * stopServiceHandler, buttonImageControlHandler and downloadHandler must be set before any
     * message that reaches them arrives.
     */
    public Handler stopServiceHandler = null;
    public Handler buttonImageControlHandler = null ;
    public Handler downloadHandler = null ;
    public Handler meetingHubHandler = null ;
    public Handler screenShotHandler = null ;
    public Handler registerLinphoneHandler = null ;
    
	/**
	 * Builds the progress dialog at once against the given context, so that context must already
	 * be able to show dialogs.
	 */
	public ConferenceReceiver(Context activity) {
		super();
		randomNum = System.nanoTime(); 
		Log.d(DEV, "MyBroadcastReceiver construct id ="+randomNum);
		this.activity = activity;
		createUI();
	}
	
	/**
	 * Takes effect on the next LobbyActivity launch, because the flag is read only when that
	 * intent is built.
	 */
	public void setIsConsoleViewBackToLobby(boolean flag){
		isConsoleViewBackToLobby = flag;
	}
	
	/**
	 * Creates the shared dialog without showing it. The back key cannot cancel it, so only its
	 * button ends a pending connection.
	 */
	public void createUI(){
		progressdialog = new ProgressDialog(activity);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setTitle("");
		progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
		progressdialog.setIndeterminate(false);
		progressdialog.setCancelable(false);
		progressdialog.setButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The cancel button aborts the reconnect. It resets the retry count and sync
				// state, stops ServiceManager, cancels the service's connection-check timer and
				// lets the buttons be pressed again. A failure is logged, and the dialog still
				// closes.
				try{
					
					Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
					GlobalSetting.reconnectTimes = 0;
					GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
					Intent serviceIntent = new Intent(activity, ServiceManager.class);
					//重新連線時取消重連中
					activity.stopService(serviceIntent);
					
					// The timer is a static on ServiceManager; setting it to null afterwards lets
					// other stop paths skip it through their own null check.
					if (ServiceManager.connectionCheckTimer!=null) {
						Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
						ServiceManager.connectionCheckTimer.cancel();
						ServiceManager.connectionCheckTimer = null;
					}
					//恢復可按的圖示
					GlobalSetting.isInWaitFlag = false; 
					// Message 0 tells the owner's handler to refresh the button images now that
					// isInWaitFlag is cleared.
					buttonImageControlHandler.sendEmptyMessage(0);
				}
				catch(Exception e){
					Log.e(DEV, "ConferenceReceiver onReceive e="+e.toString()+", "+e.getMessage());
				}
				dialog.cancel();
			}
		});	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The account extra is handled before any other filtering and does not end processing. The
		// string must hold an integer, which becomes the handler's message code, so "1005" becomes
		// sendEmptyMessage(1005).
		if(intent.getExtras()!=null && intent.getExtras().containsKey("freeSwitchAccountString")){
			int freeSwitchAccount = Integer.parseInt(intent.getExtras().getString("freeSwitchAccountString"));
			Log.d(DEV, "freeSwitch : "+String.valueOf(freeSwitchAccount));
			
			if(registerLinphoneHandler != null){
				registerLinphoneHandler.sendEmptyMessage(freeSwitchAccount);
			}	
		}


		// Stays false unless the lobby block below sets it, and while it is false the general
		// Message handling further down runs. If parsing in the lobby block throws, the flag is
		// left false and the message falls through to that handling.
		boolean screenSyncRoomMessageNotIntercept = false;
		// While the lobby is in front, waiting-dialog requests are handled here with no activity
		// filter. Other Messages are only read for room info and sender changes.
		if ((GlobalSetting.currentActivity != null) && 
			(GlobalSetting.currentActivity instanceof LobbyActivity)){						
			if (intent.getExtras()!=null) {
				// These dialog branches return at once, so the activity checks in the later dialog
				// branches never apply in the lobby.
				if (intent.getExtras().containsKey("ReconnectWaitingDialog")) {
					boolean show = intent.getExtras().getBoolean("ReconnectWaitingDialog");	
					if (show) {
						progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
						if (progressdialog!=null) {progressdialog.show();}
					}
					else {
						if (progressdialog!=null && progressdialog.isShowing()) {progressdialog.hide();	GlobalSetting.isInWaitFlag = false;}	
					}
					return;
				}		
				else if (intent.getExtras().containsKey("ConnectWaitingDialog")) {
					boolean show = intent.getExtras().getBoolean("ConnectWaitingDialog");	
					if (show) {
						progressdialog.setMessage(Utility.getString("connectionIn", "連線中，請稍候..."));
						if (progressdialog!=null) {progressdialog.show();}
					}
					else {
						if (progressdialog!=null && progressdialog.isShowing()) {progressdialog.hide();	GlobalSetting.isInWaitFlag = false;}	
					}
					return;
				}
				try {
					// Message arrives as a decimal string. A missing or non-numeric value throws
					// here, and the catch below swallows it, which skips the rest of this block.
					ScreenSyncMessage message = ScreenSyncMessage.fromInteger(Integer.valueOf(intent.getExtras().getString("Message")));
					if ((message == ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount) || (message == ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount)) {
						String optionMsg = intent.getExtras().getString("optionMsg");
						// Only the first parsed room is copied into the global meeting fields; an
						// empty list leaves them unchanged.
						ArrayList<HashMap<String, String>> list = parseXMLString(optionMsg);
						if (list.size()>=1) {
							GlobalSetting.meetingRoomName = list.get(0).get("RoomName").toString();
							GlobalSetting.meetingRoomID = list.get(0).get("RoomID").toString();
							GlobalSetting.meetingRoomBeginTime = list.get(0).get("BeginTime").toString();
						}					
					}
					else {
						Log.d("ConferenceReceiver", "正在Lobby大廳中 此receiver不接收訊息");
					}
				
					// A sender change is passed to the video view even in the lobby, before the
					// flag decides whether the general handling runs.
					if ((message == ScreenSyncMessage.screenSyncMessageSenderChanged) || (message == ScreenSyncMessage.connectionMessageSenderChanged)){
						try {
							if (intent.getExtras().containsKey("optionMsg")) {		
								String optionMsg = intent.getExtras().getString("optionMsg");	
								if (GlobalSetting.webCamView != null) {
				    				GlobalSetting.webCamView.senderChanged(optionMsg);	
				    			}								
							}
						}catch(Exception e){}
					}
							
					//螢幕控制 模式改變 要抓書名下來（尤其是host）
					if ((message == ScreenSyncMessage.screenSyncMessageSetSyncState) || (message == ScreenSyncMessage.connectionMessageSetSyncState)) {
						// In the lobby, only sync-state changes go on to the general handling. Any
						// other code sets the flag to true, and no later branch handles it.
						screenSyncRoomMessageNotIntercept = false;
					}
					else {
						screenSyncRoomMessageNotIntercept = true;
					}
				}catch(Exception e){}
			}
			else{
				// Intents with no extras are dropped as well while the lobby is in front.
				Log.d("ConferenceReceiver", "正在Lobby大廳中 此receiver不接收訊息");
				screenSyncRoomMessageNotIntercept = true;
			}
		}
		
		//重新連線中對話框
		if (intent.getExtras() != null && intent.getExtras().containsKey("ReconnectWaitingDialog")) {
			Log.d("ConferenceReceiver", "Receive ReconnectWaitingDialog");
			// Outside the lobby, the dialog appears only over screens other than Main,
			// LobbyActivity and SyncWebviewActivity. In every case the intent ends here.
			if (!(GlobalSetting.currentActivity instanceof Main) && 
				!(GlobalSetting.currentActivity instanceof LobbyActivity) && 
				!(GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
				boolean show = intent.getExtras().getBoolean("ReconnectWaitingDialog");	
				Log.d("ConferenceReceiver", "progressdialog show = "+ show);
				if (show) {
					if (progressdialog!=null) progressdialog.show();
					//重新連線時 進來大廳的對話框隱藏
					if (GlobalSetting.CheckExistRoomSenderalert!=null) GlobalSetting.CheckExistRoomSenderalert.hide();
				}
				else {
					// Hiding also clears isInWaitFlag, but only if the dialog was actually
					// showing.
					if (progressdialog!=null && progressdialog.isShowing()) {
						progressdialog.hide();
						GlobalSetting.isInWaitFlag = false;
					}					
				}	
			}
			else {
				Log.d("ConferenceReceiver", "currentActivity not in conference, return");
			}
			return;
		}
		//連線中對話框
		if (intent.getExtras() != null && intent.getExtras().containsKey("ConnectWaitingDialog")) {
			Log.d("ConferenceReceiver", "Receive ConnectWaitingDialog");
			if (!(GlobalSetting.currentActivity instanceof Main) && 
				!(GlobalSetting.currentActivity instanceof LobbyActivity) && 
				!(GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
				boolean show = intent.getExtras().getBoolean("ConnectWaitingDialog");	
				Log.d("ConferenceReceiver", "progressdialog show = "+ show);
				if (show) {
					// Same rules as the reconnect case, except that the text switches to the
					// connecting message before the dialog is shown.
					progressdialog.setMessage(Utility.getString("connectionIn", "連線中，請稍候..."));
					if (progressdialog!=null) progressdialog.show();
					//重新連線時 進來大廳的對話框隱藏
					if (GlobalSetting.CheckExistRoomSenderalert!=null) GlobalSetting.CheckExistRoomSenderalert.hide();
				}
				else {
					if (progressdialog!=null && progressdialog.isShowing()) {
						progressdialog.hide();	
						GlobalSetting.isInWaitFlag = false;
					}					
				}	
			}
			else {
				Log.d("ConferenceReceiver", "currentActivity not in conference, return");
			}
			return;
		}
		//重新連線問是否重試
		else if (intent.getExtras() != null && intent.getExtras().containsKey("RetryDialog")) {
			if (!(GlobalSetting.currentActivity instanceof Main) && 
				!(GlobalSetting.currentActivity instanceof LobbyActivity) && 
				!(GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
				// The extra holds the error text, which becomes the alert title once retries run
				// out.
				String errorMessage = intent.getExtras().getString("RetryDialog");
				// Below three recorded attempts, the retry happens silently behind the progress
				// dialog; at three or more the user is asked. For example, reconnectTimes 2
				// restarts the service and 3 shows the alert. This receiver only ever resets the
				// count to zero and never increments it.
				if (GlobalSetting.reconnectTimes < 3) {
					//重試對話框=重新連線對話框
					if (progressdialog!=null) {
						progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
						progressdialog.show();
					}
					ServiceManager.isRunning = false;
					// isInWaitFlag marks a pending connection attempt; the stop and success paths
					// clear it.
					GlobalSetting.isInWaitFlag = true;
					if (!ServiceManager.isRunning) {
					    Intent serintent = new Intent(activity, ServiceManager.class);
					    activity.startService(serintent);
					}			
				}
				else {			
					if (progressdialog!=null && progressdialog.isShowing()) progressdialog.hide();
					
					// The alert is built on the broadcast's context, not on the stored one.
					android.app.AlertDialog.Builder alertMessage = new AlertDialog.Builder(context);
					alertMessage.setTitle(errorMessage);		
					alertDialog = alertMessage.create();							
					// Button -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. So
					// the cancel label sits in the positive slot with no action, and Retry sits in
					// the negative slot.
					alertDialog.setButton(-1, Config.StringsDic.get("cancelMsg"), (OnClickListener) null);
					alertDialog.setButton(-2, "Retry", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	//啟用重連
	                    	GlobalSetting.isInWaitFlag = true;
	                    	ServiceManager.isRunning = false;
				    		if (!ServiceManager.isRunning) { 				    		
								// Retry resets the attempt count to zero, so the silent-retry
								// branch above is used again until the count reaches three.
								GlobalSetting.reconnectTimes = 0;
								//重試對話框=重新連線對話框
								progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
								progressdialog.show();  
								
								Intent serintent = new Intent(activity, ServiceManager.class);
								activity.startService(serintent);
							}	
				    	 }
	                });					
					// The alert cannot be cancelled, so the user must pick one of its two buttons.
					alertDialog.setCancelable(false);
					alertDialog.show();
				}	
			}
			// Every RetryDialog intent ends here, whatever activity is current.
			return;
		}
		else if (screenSyncRoomMessageNotIntercept == false) {
			if(intent.getExtras() == null) {
				Log.w("ConferenceReceiver", "intent.getExtras() is null, return");
				return;
			}

			// Application sync text goes to SyncWebviewActivity, which is started if needed. While
			// that activity is not ready, the text is queued in its static MessageBuffer.
			if(intent.getExtras().containsKey("ApplicationSyncMessage")){
				if (!(GlobalSetting.currentActivity instanceof Main) && 
					!(GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
					String applicationSyncMessage = intent.getExtras().getString("ApplicationSyncMessage");
					Log.d("ConferenceReceiver", "applicationSyncMessage="+applicationSyncMessage);
					try {		
						// WEB_OPENBROWSER launches the web view only when it is neither ready nor
						// already opening, and the command itself is not queued.
						if (applicationSyncMessage.equals("WEB_OPENBROWSER")) {
							if (SyncWebviewActivity.isReady == false && SyncWebviewActivity.getIsOpening() == false) {
								SyncWebviewActivity.setIsOpening(true);
								Intent syncWebIntent = new Intent();
								syncWebIntent.setClass(activity, SyncWebviewActivity.class);
				            	Bundle bundle = new Bundle();
				            	bundle.putBoolean("syncEnable", true);
				            	syncWebIntent.putExtras(bundle);
								activity.startActivity(syncWebIntent);
							}	    				    				
						}
						else {
							//Main in background
							if (SyncWebviewActivity.getIsOpening() == false) {
								// setIsOpening(true) is called before startActivity, so a second
								// message cannot launch another instance while the first is still
								// starting.
								SyncWebviewActivity.setIsOpening(true);
								Intent syncWebIntent = new Intent();
								syncWebIntent.setClass(activity, SyncWebviewActivity.class);
				            	Bundle bundle = new Bundle();
				            	bundle.putBoolean("syncEnable", true);
				            	syncWebIntent.putExtras(bundle);
								activity.startActivity(syncWebIntent);
							}
							// The text is queued while the activity starts. Once the activity is
							// ready, this branch passes it nothing.
							if (SyncWebviewActivity.isReady == false) {														
								SyncWebviewActivity.MessageBuffer.add(applicationSyncMessage);
								Log.d("ConferenceReceiver", "MessageBuffer add "+applicationSyncMessage);
							}
							// else => Main onReceive				    				
						}
				    		
					} catch (Exception e) {
						Log.e("ConferenceReceiver", e.toString());
					}	
				}
				else if (GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
					// Inside the web view, messages are queued only before it is ready; after that
					// this receiver does nothing with them.
					if (SyncWebviewActivity.isReady == false) {
						String applicationSyncMessage = intent.getExtras().getString("ApplicationSyncMessage");			
						SyncWebviewActivity.MessageBuffer.add(applicationSyncMessage);
						Log.d("ConferenceReceiver", "SyncWebviewActivity but not Ready, MessageBuffer add "+applicationSyncMessage);
					}
				}				
			}
			else if(intent.getExtras().containsKey("BookSyncMessage")){
				// Book sync text is only logged.
				String BookSyncMessage = intent.getExtras().getString("BookSyncMessage");
				Log.d("ConferenceReceiver", "BookSyncMessage="+BookSyncMessage);
			}
			else {
				
				
				// Start, Stop and Show become screenShotHandler messages 1, 0 and 2; any other
				// value is ignored.
				if (intent.getExtras().containsKey("SetDesktopSync")) {
					if (intent.getExtras().getString("SetDesktopSync").equals("Start")){
						if(screenShotHandler != null){
							screenShotHandler.sendEmptyMessage(1);
						}
					}	
					else if( intent.getExtras().getString("SetDesktopSync").equals("Stop")){
						if(screenShotHandler != null){
							screenShotHandler.sendEmptyMessage(0);
						}
					}
					else if( intent.getExtras().getString("SetDesktopSync").equals("Show")){
						if(screenShotHandler != null){
							screenShotHandler.sendEmptyMessage(2);
						}
					}									   
		        }
				
				// An ErrorMessage extra must be a decimal error code. It is shown only when some
				// activity is current, and handling then continues with the Message key below.
				String ErrorMessage = intent.getExtras().getString("ErrorMessage");
				
				if((ErrorMessage!=null) && GlobalSetting.currentActivity!=null)
				{
					errorAlertMessage(Integer.valueOf(ErrorMessage));
					
				}
					
				if(intent.getExtras().containsKey("Message")){
					final String Message = intent.getExtras().getString("Message");
					String optionMsg = intent.getExtras().getString("optionMsg");
					
					if (Message==null) {
						Log.d("ConferenceReceiver", "Message is null");
						return;
					}
					Log.d("ConferenceReceiver", "Conference receiver Message= "+Message);
					// Message must parse as an integer here, and an exception from this call is
					// not caught. Some later branches compare the raw Message string with
					// GlobalSetting constants instead of the enum.
					ScreenSyncMessage screenSyncMessage = ScreenSyncMessage.fromInteger(Integer.valueOf(Message));
					if(screenSyncMessage == ScreenSyncMessage.screenSyncSocketFailed){
						Log.e("ConferenceReceiver", "screenSyncSocketFailed");
						//socket 連接失敗 回到螢幕分享的初始模式
						GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
						buttonImageControlHandler.sendEmptyMessage(0);
					}
		            else if(screenSyncMessage == ScreenSyncMessage.socketTimeoutException){
		            }	            
		            else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageSenderChanged) || (screenSyncMessage == ScreenSyncMessage.connectionMessageSenderChanged)){
		            	//發送端已改變 關掉尚未開始同步的提示
		            	if (GlobalSetting.CheckExistRoomSenderalert!=null) GlobalSetting.CheckExistRoomSenderalert.dismiss();
		    		}				
		    		else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageRequestReconnection) || (screenSyncMessage == ScreenSyncMessage.connectionMessageRequestReconnection)){
		    			//重新連上後 重新要求同步資訊
		    			sendMessageToService(ScreenSyncMessage.screenSyncMessageRequestBookName, null, null);
		    			GlobalSetting.isRestore = false;
		    			// The re-requests go out in this order, each in its own package. The
		    			// book-name request travels as a screen-sync message; the rest are
		    			// connection, browser and media-stream messages.
		    			MessagePackage messagePackage = new MessagePackage();
		    			messagePackage.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageRequestSyncInfo,"");
		    			MessagePackageController.sendMessageToServer(context, messagePackage);
		    			MessagePackage messagePackage2 = new MessagePackage();
		    			messagePackage2.addMessageDataTypeBrowserSyncMessage(ScreenSyncMessage.browserSyncMessageRequestURL,"");
		    			MessagePackageController.sendMessageToServer(context, messagePackage2);
		    			MessagePackage messagePackage3 = new MessagePackage();
		    			messagePackage3.addMessageDataTypeBrowserSyncMessage(ScreenSyncMessage.browserSyncMessageRequestBrowserScroll,"");
		    			MessagePackageController.sendMessageToServer(context, messagePackage3);
		    			MessagePackage messagePackage4 = new MessagePackage();
		    			messagePackage4.addMessageDataTypeMediaStreamMessage(ScreenSyncMessage.streamSyncMessageRequestDestopCapture,"");
		    			MessagePackageController.sendMessageToServer(context, messagePackage4);
		    		}
					else if ((screenSyncMessage ==  ScreenSyncMessage.connectionMessageConnectionSuccess)) {	
						// A successful connection closes the waiting dialog and the retry alert,
						// whichever is up.
						if (progressdialog!=null && progressdialog.isShowing()) progressdialog.hide();
						if(alertDialog != null){
							try{
								alertDialog.dismiss();
							}catch(Exception e){}
						}
					}
					//連上會議前會去檢查是否發送端有開啟同步簡報 如果是接收端 沒有發送 則不需要去下載檔案
					else if ((screenSyncMessage == ScreenSyncMessage.connectionMessageCheckExistRoomSender)) {	
						// The no-sender notice is not shown over Main, the lobby or the web view.
						if ((GlobalSetting.currentActivity instanceof Main) || 
							(GlobalSetting.currentActivity instanceof LobbyActivity) || 
							(GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
							return;
						}
						// Only a non-host gets the notice, and only when optionMsg is "0", "false"
						// or "False". The alert is kept in GlobalSetting so that the reconnect and
						// book paths can hide or dismiss it later.
						if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateNonHost 
							&&  ( optionMsg.equals("0") || optionMsg.equals("false") || optionMsg.equals("False") )) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("目前尚未開始同步簡報，請稍後或自行翻閱資料");
							GlobalSetting.CheckExistRoomSenderalert = builder.create();
							GlobalSetting.CheckExistRoomSenderalert.setButton(-1, Utility.getString("okMsg", "確定"), (OnClickListener) null);
							GlobalSetting.CheckExistRoomSenderalert.show();												
						}							
					}
		    		else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount) || (screenSyncMessage == ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount)){
		    			// parseXMLString can return null; only a non-empty list is acted on.
		    			ArrayList<HashMap<String, String>> list = parseXMLString(optionMsg);
		    			if (list!=null && list.size()>=1) {
		    				//只有一間會議室 直接進入
		    				if (list.size()==1) {
		    					MessagePackage messagePackage = new MessagePackage();
		    					// Protocol version 1.6 and above takes the connection-message form
		    					// of the enter request, and older versions take the screen-sync
		    					// form. For example, version 1.5 sends
		    					// screenSyncMessageRequestEnterRoom.
		    					if (Config.screenSyncVersion >= 1.6) {
		    						messagePackage.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageRequestEnterRoom, list.get(0).get("RoomID").toString());
		    					}
		    					else {
		    						messagePackage.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, list.get(0).get("RoomID").toString());
		    					}
		    					MessagePackageController.sendMessageToServer(context, messagePackage);
		    					GlobalSetting.meetingRoomName = list.get(0).get("RoomName").toString();
		    					GlobalSetting.meetingRoomID = list.get(0).get("RoomID").toString();
		    					GlobalSetting.meetingRoomBeginTime = list.get(0).get("BeginTime").toString();
		    				}
		    				else {
		    					// With two or more rooms, the lobby opens.
		    					openLobbyView(context);
		    				}
		    			}
		    		}
		    		else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageOpenBook) || (screenSyncMessage == ScreenSyncMessage.screenSyncMessageRequestBookName)){
		    			if (screenSyncMessage == ScreenSyncMessage.screenSyncMessageOpenBook) {
		    				Log.d("ConferenceReceiver", "screenSyncMessageOpenBook "+optionMsg);
		    			}
		    			else if (screenSyncMessage == ScreenSyncMessage.screenSyncMessageRequestBookName) {
		    				Log.d("ConferenceReceiver", "screenSyncMessageRequestBookName "+optionMsg);
		    			}
		    			
			    		Log.d("abbcc", "ConferenceReceiver 接收到 "+optionMsg);
			    		// path is the local folder of the requested book, and currentPath is the
			    		// book that Config currently targets.
			    		String path="";
			    		String currentPath = "";
						if (optionMsg==null) {
							return;
						}
	
			    		String BookVersion = intent.getExtras().getString("BookVersion");
						String currentVersion = OpenBookOperation.getBookVersion(optionMsg);	
						path = getBookPathByBookName(optionMsg);
						if (GlobalSetting.CheckExistRoomSenderalert!=null) GlobalSetting.CheckExistRoomSenderalert.dismiss();
						
						
						//比較版本是否新舊
						Log.d("ConferenceReceiver", "版本確認 "+BookVersion+" > "+currentVersion);
		    			// A missing or unparsable sender version counts as version 0.
		    			// currentVersion is parsed without that guard.
		    			float BookVersionFloat = 0;
	    				try {
		    				BookVersionFloat = Float.parseFloat(BookVersion);
	    				}
	    				catch (Exception e){
		    				Log.d("ConferenceReceiver","Float.parseFloat Error "+e.toString());
	    				}
			    		// For example, a sender at "2.1" over a local "2.0" deletes the local
			    		// folder, takes the book off the room list and sets path to null, so the
			    		// download branch below runs.
			    		if(BookVersionFloat>Float.parseFloat(currentVersion)){
			    				Log.d("ConferenceReceiver","sender端的書是新版本 ");
			    				FileOperation.delFolder(path);
	
							OpenBookOperation.removeBookFromRoomList(optionMsg);
			    				path = null;
		    			}
	
						//檢查是否正在下載書
			    		if (GlobalSetting.isDownloading == true) {
			    			Log.d("ConferenceReceiver","正在下載書本中..");
			    			return;
			    		}
	
						Log.w("ConferenceReceiver","not in downloading..");
						//檢查path是否存在書
						Log.d("ConferenceReceiver","path="+path);
	
							
						//如果path不存在書 或是不存在的話 直接下載
			    		if (path == null || path.equals("")) {
			    			// isDownloading is set before the choice, so any request arriving
			    			// meanwhile stops at the check above.
			    			GlobalSetting.isDownloading  = true;
			    			Log.d("ConferenceReceiver","跑下載書本..");
	
							// With auto-download on, Main is told to return to the bookcase, and
							// the book name is posted to downloadHandler as msg.obj.
							if(Config.autoDownloadingBookWhenSynchronized){
								sendMessageToMain(GlobalSetting.screenSynScreenShotReturnBookCase,null,null);
					    		android.os.Message msg = new android.os.Message();
					    		msg.obj = optionMsg;
					    		downloadHandler.sendMessage(msg);
							}else{
								Log.i(DEV, "沒書 並不要下載 不理會動作");
								// For example, after one toast, a request 3000 ms later shows
								// nothing; another shows only once more than 5000 ms have passed.
								// Clearing isDownloading afterwards lets later requests try again.
								if(SystemClock.elapsedRealtime() - latestDownloadAlertTime > 5000){							
									latestDownloadAlertTime = SystemClock.elapsedRealtime();
									new ToastMsg(context, "您尚未下載此書籍，目前無法跟隨主控畫面");
								}
								GlobalSetting.isDownloading = false;
							}
	
			    			return;
			    		}
	
			    		Log.d("ConferenceReceiver","Config.TargetDirectoryPath="+Config.getTargetDirectoryPath());
			    		//重新取得Config的TargetDirectoryPath 以免上次Config有塞東西
					currentPath = Config.getTargetDirectoryPath();
					// A trailing slash is dropped so the path compares equal to getAbsolutePath
					// output; for example, "/sd/Books/A/" becomes "/sd/Books/A".
					if(currentPath!=null && currentPath.endsWith("/")){
						currentPath = currentPath.substring(0,currentPath.length()-1);
					}
	
					//檢查是否有解壓縮完 目前只檢查有沒有index.dat而已
					if(new File(path+"/index.dat").exists()==false){
							Log.d("ConferenceReceiver", "尚未解壓縮完");
						return;
					}
	
			    		// The current book counts as open only if its folder also holds index.dat.
			    		File indexFile2=  new File(currentPath+"/index.dat");
					Log.i("ConferenceReceiver", "path="+path+" vs.  currentPath="+currentPath);
					//如果path是現在Application正在開啟的路徑
					if((path.equals(currentPath)) && GlobalSetting.currentActivity instanceof Main){
							Log.d("ConferenceReceiver","已在此書本內 "+currentPath);
		    			sendMessageToMain(GlobalSetting.serviceMessageRequestBookInfo,null,null);
		    		}
		    		else if(currentPath!=null && !currentPath.equals("") && indexFile2.exists() && (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity)){
			    			Log.d("ConferenceReceiver","在其他本書中 "+currentPath);
							Log.d("20140212", "conferenceReceiver  在其他本書中");
							//if main on forground, send back to bookcase
							if (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
								sendMessageToMain(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase),null,null);
							}
								
							// The final copy lets the delayed Runnable use the book name.
							final String optionMsg2 = optionMsg; 			
							new Handler().postDelayed(new Runnable(){
				        		public void run() {
				        			sendMessageToService(ScreenSyncMessage.screenSyncMessageRequestBookName, optionMsg2, null);
				        		}
				        	}, 1000);	
		   
			    		}
			    		else {	
							//下載下來的書要開啟之前 先去檢測有沒有在刪除書本之中
							SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper,path);
							if (book==null) {
								String fileName = path.substring(path.lastIndexOf("/")+1);
								book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper,fileName);
							}			    			
							// The book opens only if its record is marked "N" for
							// deleted-on-server, or in meeting-hub mode, where no record is
							// needed. An observable client then echoes OpenBook back to the
							// server.
							if ((book!=null && book.isDeletedOnServer().equals("N")) || (Config.isMeetingHub)) {//check is deleted
								openBook(path);
								if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable){
									sendMessageToService(ScreenSyncMessage.screenSyncMessageOpenBook, optionMsg, null);
								}
							}
			    		}
		    		}
		    		else if (screenSyncMessage == ScreenSyncMessage.screenSyncMessageRetuenBookcase) {
		    			// fullScreenController is a static on FullScreenActivity and is used only
		    			// while screen-shot mode is on.
		    			if (GlobalSetting.screenSynScreenShotEnable) {
		    				FullScreenActivity.fullScreenController.onStop();
		    			}
		    		}
		    		//同步狀態改變
		    		else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageSetSyncState) || (screenSyncMessage == ScreenSyncMessage.connectionMessageSetSyncState)) {
		    			// The first int of ByteArray is the new state code, decoded by
		    			// ServiceManager.byteArrayToInt. Without ByteArray, only the follow-up
		    			// steps after this block run.
		    			byte[] ByteArray = intent.getExtras().getByteArray("ByteArray");
		    			if (ByteArray != null) {
		    				ScreenSynState newSyncState = ScreenSynState.fromInteger(ServiceManager.byteArrayToInt(ByteArray, 0));
		    				Log.d("ConferenceReceiver", "改變狀態 "+ServiceManager.byteArrayToInt(ByteArray, 0));
		    				// The None state resets all three state globals and
		    				// firstTimeScreenSyn. meetingHubHandler gets 0 for none, sender and
		    				// stop-receiving, and 1 for receiver.
		    				if (newSyncState == ScreenSynState.screenSynStateNone) {
		    					GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
		    					GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;
		    					GlobalSetting.screenSynObserveState = ScreenSynObserveState.screenSyncStateNone;
		    					GlobalSetting.firstTimeScreenSyn = true;
		    					if (meetingHubHandler != null) meetingHubHandler.sendEmptyMessage(0);
		    				}
		    				else if (newSyncState == ScreenSynState.screenSynStateSender) {
		    					GlobalSetting.screenSynState = ScreenSynState.screenSynStateSender;
		    					if (meetingHubHandler != null) meetingHubHandler.sendEmptyMessage(0);
		    				}
		    				else if (newSyncState == ScreenSynState.screenSynStateReceiver) {
		    					GlobalSetting.screenSynState = ScreenSynState.screenSynStateReceiver;
		    					if (meetingHubHandler != null) meetingHubHandler.sendEmptyMessage(1);
		    					// A receiver outside the lobby and Main asks for the book name at
		    					// once, except under ExecutiveYuanV2, which asks in the non-host
		    					// branch instead.
		    					if (!Config.isExecutiveYuanV2 && 
		    						!(GlobalSetting.currentActivity instanceof LobbyActivity) && 
		    						!(GlobalSetting.currentActivity instanceof Main)) {
		    						MessagePackage messagePackage = new MessagePackage();
		    						messagePackage.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestBookName,"");
		    						MessagePackageController.sendMessageToServer(context, messagePackage);
		    					}
		    				}
		    				else if (newSyncState == ScreenSynState.screenSyncStateStopRecevingMessage) {
		    					GlobalSetting.screenSynState = ScreenSynState.screenSyncStateStopRecevingMessage;
		    					if (meetingHubHandler != null) meetingHubHandler.sendEmptyMessage(0);
		    				}
		    				else if (newSyncState == ScreenSynState.screenSyncStateHost) {
		    					// Host and non-host codes change only screenSynHostState, and
		    					// observer codes change only screenSynObserveState, so
		    					// screenSynState stays as it was.
		    					GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateHost;
		    				}
		    				else if (newSyncState == ScreenSynState.screenSyncStateNonHost) {
		    					GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;
		    					// The room-sender check is skipped during a reconnect.
		    					if (Config.isExecutiveYuan && Config.screenSyncVersion >= 1.6 && !ServiceManager.isReconnect) {
		    						MessagePackage messagePackage = new MessagePackage();
		    						messagePackage.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageCheckExistRoomSender,"");
		    						MessagePackageController.sendMessageToServer(context, messagePackage);
		    					}
		    					// ExecutiveYuanV2 receivers re-request the book name, browser URL
		    					// and scroll position on becoming non-host, unless the lobby or
		    					// Main is in front.
		    					if (Config.isExecutiveYuanV2 && 
		    						!(GlobalSetting.currentActivity instanceof LobbyActivity) && 
		    						!(GlobalSetting.currentActivity instanceof Main) && 
		    						GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver) {
		    						MessagePackage messagePackage = new MessagePackage();
		    						messagePackage.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestBookName,"");
		    						MessagePackageController.sendMessageToServer(context, messagePackage);
		    						MessagePackage messagePackage2 = new MessagePackage();
		    						messagePackage2.addMessageDataTypeBrowserSyncMessage(ScreenSyncMessage.browserSyncMessageRequestURL,"");
		    						MessagePackageController.sendMessageToServer(context, messagePackage2);
		    						MessagePackage messagePackage3 = new MessagePackage();
		    						messagePackage3.addMessageDataTypeBrowserSyncMessage(ScreenSyncMessage.browserSyncMessageRequestBrowserScroll,"");
		    						MessagePackageController.sendMessageToServer(context, messagePackage3);
		    					}
		    				}
		    				else if (newSyncState == ScreenSynState.screenSyncStateObserver) {
		    					GlobalSetting.screenSynObserveState = ScreenSynObserveState.screenSyncStateObserver;
		    				}
		    				else if (newSyncState == ScreenSynState.screenSyncStateObservable) {
		    					GlobalSetting.screenSynObserveState = ScreenSynObserveState.screenSyncStateObservable;
		    				}
		    				try {
		    					// Main's sync button is refreshed directly whenever Main's
		    					// controller chain exists; failures are ignored.
		    					if (Main.controller != null && Main.controller.buttonController != null && Main.controller.buttonController.synButton != null) {
		    						Main.controller.buttonController.buttonImageControl(Main.controller.buttonController.synButton);
		    					}
		    				} catch(Exception e){}
		    				//成為主控端 非重連時開啟會控畫面
		    				if (newSyncState == ScreenSynState.screenSyncStateHost) {
		    					// A new host opens the console view, while a host regained after a
		    					// reconnect only re-requests the book name. isReconnect is cleared
		    					// in both cases.
		    					if (!ServiceManager.isReconnect) {
		    						Log.d("ConferenceReceiver", "改變狀態 is 4 ==> show ConsolwView");
		    						openConsoleView(activity);
		    					}
		    					else {
		    						Log.d("ConferenceReceiver", "改變狀態 is 4 and isReconnect");
		    						MessagePackage messagePackage = new MessagePackage();
		    						messagePackage.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestBookName,"");
		    						MessagePackageController.sendMessageToServer(context, messagePackage);
		    					}
		    					ServiceManager.isReconnect = false;
		    				}
		    			}
		    			// Both conditions can hold at once, in which case Main is asked twice.
		    			if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender) {
		    				sendMessageToMain(GlobalSetting.serviceMessageSendAllBookInfo,null,null);
		    			}
		    			if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable) {
		    				sendMessageToMain(GlobalSetting.serviceMessageSendAllBookInfo,null,null);
		    			}
		    			// These steps run for every sync-state message, even one without
		    			// ByteArray.
		    			buttonImageControlHandler.sendEmptyMessage(0);
		    			GlobalSetting.isInWaitFlag = false;
		    			// The restore file is rewritten only for a logged-in user, and failures
		    			// are ignored.
		    			try {
		    				if(GlobalSetting.isLogIn) {
		    					Config.writeBackRestoreFile();
		    				}
		    			}catch (Exception e){}
		    		}
		    		else if (screenSyncMessage == ScreenSyncMessage.screenSyncMessageSyncScreenShot) {
		    			if (GlobalSetting.screenSynScreenShotEnable) {
		    				// The ByteArray extra is handed to the full-screen view as its new
		    				// background.
		    				FullScreenActivity.fullScreenController.updateBackGround(intent.getExtras().getByteArray("ByteArray"));
		    			}
		    		}
		    		// image-sync mode: a receiver shows the sender's screen shots full screen (the view sets the flag)
		    		else if (screenSyncMessage == ScreenSyncMessage.screenSyncMessageScreenImageSyncMode) {
		    			if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver && !GlobalSetting.screenSynScreenShotEnable) {
		    				activity.startActivity(new Intent(activity, FullScreenActivity.class));
		    			}
		    		}
		    		else if (Message.equals(GlobalSetting.screenSynSocketClosed)) {
		    			try {
		    				Log.e("ConferenceReceiver", "GlobalSetting.screenSynSocketClosed");
		    				GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
		    				Intent serviceIntent = new Intent(context, ServiceManager.class);
		    				context.stopService(serviceIntent);
		    				GlobalSetting.isInWaitFlag = false;
		    				buttonImageControlHandler.sendEmptyMessage(0);
		    			}
		    			catch(Exception e){
		    				Log.e("ConferenceReceiver", "ConferenceReceiver onReceive e="+e.toString()+", "+e.getMessage());
		    			}
		    		}
		    		else if (Message.equals(GlobalSetting.serviceMessageLobbyStart)) {
		    			openLobbyView(context);
		    		}
		    		else if (Message.equals(GlobalSetting.serviceMessageLobbyStartConsoleView)) {
		    			openConsoleView(context);
		    		}
		    		else if (Message.equals(GlobalSetting.serviceMessageDownloadAllBook)) {
		    			// download-all-book requests are not handled here
		    		}
		    		else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageSenderChanged) || (screenSyncMessage == ScreenSyncMessage.connectionMessageSenderChanged)){
		    			try {
		    				if (GlobalSetting.webCamView != null) GlobalSetting.webCamView.senderChanged(optionMsg);
		    			} catch(Exception e){}
		    		}
		    		else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageRequestEnterRoom) || (screenSyncMessage == ScreenSyncMessage.connectionMessageRequestEnterRoom)){
		    			// The room ID arrives as the option text and replaces the stored one.
		    			GlobalSetting.meetingRoomID = optionMsg;
		    		}
		    		//網頁同步
		    		else if ((screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestURL) || 
		    				 (screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestBrowserScroll) || 
		    				 (screenSyncMessage == ScreenSyncMessage.browserSyncMessageOpenBrowser) || 
		    				 (screenSyncMessage == ScreenSyncMessage.browserSyncMessageCloseBrowser) || 
		    				 (screenSyncMessage == ScreenSyncMessage.browserSyncMessageNavigateToURL) || 
		    				 (screenSyncMessage == ScreenSyncMessage.browserSyncMessageScrollBrowser)) {
		    			// Browser sync commands are ignored while the lobby is in front.
		    			if (GlobalSetting.currentActivity instanceof LobbyActivity) {
		    				Log.i("ConferenceReceiver", "現在在大廳, 不接收網頁同步指令");
		    				return;
		    			}
		    			String browserSyncMessageStr = "";
		    			// Request forms and direct forms map to the same text commands. For
		    			// example, RequestURL with optionMsg X becomes "WEB_NAVIGATETO:X", and a
		    			// scroll request becomes "WEB_SCROLLTO:X".
		    			if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestURL) {
		    				browserSyncMessageStr = "WEB_NAVIGATETO:"+optionMsg;
		    			}
		    			else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestBrowserScroll) {
		    				browserSyncMessageStr = "WEB_SCROLLTO:"+optionMsg;
		    			}
		    			else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageOpenBrowser) {
		    				browserSyncMessageStr = "WEB_OPENBROWSER";
		    			}
		    			else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageCloseBrowser) {
		    				browserSyncMessageStr = "WEB_CLOSEBROWSER";
		    			}
		    			else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageNavigateToURL) {
		    				browserSyncMessageStr = "WEB_NAVIGATETO:"+optionMsg;
		    			}
		    			else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageScrollBrowser) {
		    				browserSyncMessageStr = "WEB_SCROLLTO:"+optionMsg;
		    			}
		    			
		    			// A BookName ties the command to a book, so it is dropped unless Main or
		    			// the web view is in front.
		    			if (intent.getExtras().containsKey("BookName")) {
		    				Log.i("ConferenceReceiver", "網頁同步書名"+intent.getExtras().getString("BookName"));
		    				if (!(GlobalSetting.currentActivity instanceof Main) && 
		    					!(GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
		    					Log.i("ConferenceReceiver", "Package contain BookName "+intent.getExtras().getString("BookName")+" and not in Main or SyncWeb Activity, return this message.");
		    					return;
		    				}
		    				Log.i("ConferenceReceiver", "目前書名"+Config.getCurrentBookName());
		    				//書名不同 回書櫃後重新要求書名
		    				if (Config.getCurrentBookName() != null && !intent.getExtras().getString("BookName").equals(Config.getCurrentBookName())) {
		    					if ((screenSyncMessage != ScreenSyncMessage.browserSyncMessageRequestURL) && 
		    						(screenSyncMessage != ScreenSyncMessage.browserSyncMessageRequestBrowserScroll)) {
		    						if (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
		    							sendMessageToMain(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase),null,null);
		    						}
		    						final String optionMsg2 = optionMsg;
		    						new Handler().postDelayed(new Runnable(){
		    							public void run() {
		    								sendMessageToService(ScreenSyncMessage.screenSyncMessageRequestBookName, optionMsg2, null);
		    							}
		    						}, 500);
		    					}
		    					return;
		    				}
		    			}
		    			
		    			// In Main or the web view, nothing is launched from here; only a web view
		    			// that is not yet ready gets the command queued.
		    			if (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
		    				if (GlobalSetting.currentActivity instanceof SyncWebviewActivity && SyncWebviewActivity.isReady == false) {
		    					SyncWebviewActivity.MessageBuffer.add(browserSyncMessageStr);
		    					Log.d("ConferenceReceiver", "SyncWebviewActivity but not Ready, MessageBuffer add "+browserSyncMessageStr);
		    				}
		    				return;
		    			}
		    			
		    			// Outside Main and the web view, the same launch-and-queue rules apply as
		    			// for ApplicationSyncMessage.
		    			try {
		    				if (browserSyncMessageStr.equals("WEB_OPENBROWSER")) {
		    					if (SyncWebviewActivity.isReady == false && SyncWebviewActivity.getIsOpening() == false) {
		    						SyncWebviewActivity.setIsOpening(true);
		    						Intent syncWebIntent = new Intent();
		    						syncWebIntent.setClass(activity, SyncWebviewActivity.class);
		    						Bundle bundle = new Bundle();
		    						bundle.putBoolean("syncEnable", true);
		    						syncWebIntent.putExtras(bundle);
		    						activity.startActivity(syncWebIntent);
		    					}
		    				}
		    				else {
		    					if (SyncWebviewActivity.getIsOpening() == false) {
		    						SyncWebviewActivity.setIsOpening(true);
		    						Intent syncWebIntent = new Intent();
		    						syncWebIntent.setClass(activity, SyncWebviewActivity.class);
		    						Bundle bundle = new Bundle();
		    						bundle.putBoolean("syncEnable", true);
		    						syncWebIntent.putExtras(bundle);
		    						activity.startActivity(syncWebIntent);
		    					}
		    					if (SyncWebviewActivity.isReady == false) {
		    						SyncWebviewActivity.MessageBuffer.add(browserSyncMessageStr);
		    						Log.d("ConferenceReceiver", "MessageBuffer add "+browserSyncMessageStr);
		    					}
		    				}
		    			} catch (Exception e) {
		    				Log.e("ConferenceReceiver", e.toString());
		    			}
		    		}
		    		else if (screenSyncMessage == ScreenSyncMessage.connectionMessageRequestSyncInfo) {
		    			// A reply without BookName means the sender is not in a book, so an open
		    			// Main is finished.
		    			if (intent.getExtras().containsKey("BookName")) {
		    				Log.d("ConferenceReceiver", "BookName"+intent.getExtras().getString("BookName"));
		    			}
		    			else {
		    				Log.d("ConferenceReceiver", "目前發送端沒有在書本裡, 告知退出書本");
		    				if (GlobalSetting.currentActivity instanceof Main) {
		    					Log.d("ConferenceReceiver", "退出書本");
		    					GlobalSetting.currentActivity.finish();
		    				}
		    			}
		    		}
					else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList)) {   	
		    			// All three list replies pass optionMsg to the same updateList call.
		    			Log.d("ConferenceReceiver", "streamSyncMessageRequestAllVideoStreamList optionMsg="+optionMsg);
		    			try {
		    				if (GlobalSetting.webCamView != null) GlobalSetting.webCamView.updateList(optionMsg);
	    				} catch(Exception e){}
		    		}
					else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList)) {   	
		    			Log.d("ConferenceReceiver", "streamSyncMessageRequestAllVideoStreamList optionMsg="+optionMsg);
		    			try {
		    				if (GlobalSetting.webCamView != null) GlobalSetting.webCamView.updateList(optionMsg);
	    				} catch(Exception e){}
		    		}
					else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo)) {   	
		    			Log.d("ConferenceReceiver", "streamSyncMessageRequestAllVideoStreamList optionMsg="+optionMsg);
		    			try {
		    				if (GlobalSetting.webCamView != null) GlobalSetting.webCamView.updateList(optionMsg);
	    				} catch(Exception e){}
		    		}
					else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageReloadAllUserStreamStateInfo)) {   	
		    			Log.d("ConferenceReceiver", "streamSyncMessageReloadAllUserStreamStateInfo ");
		    			try {
			    			// Asks the server again for the full list of user stream states.
			    			MessagePackage messagePackage = new MessagePackage();
			    			messagePackage.addMessageDataTypeMediaStreamMessage(ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo,"");
			    			MessagePackageController.sendMessageToServer(context, messagePackage);
	    				}catch(Exception e){}
		    			
		    		}
	    			else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageConversationRequest)) {   	
		    			try {
		    				// The UID extra is used when present; if it is missing or empty, the
		    				// option text is used instead. Cancel, end, accept and denied follow
		    				// the same pattern.
		    				String UID = intent.getExtras().getString("UID");
		    				if (UID == null || UID.equals("")) {
		    					UID = optionMsg;
		    				}
		    				if (GlobalSetting.webCamView != null) {
		    					GlobalSetting.webCamView.receiveConversationRequest(UID);
		    				}
		    			} catch(Exception e){}	    				
		    		}
					else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageConversationCancel)) { 
		    			try {
		    				String UID = intent.getExtras().getString("UID");
		    				if (UID == null || UID.equals("")) {
		    					UID = optionMsg;
		    				}
		    				if (GlobalSetting.webCamView != null) { 	
		    					GlobalSetting.webCamView.receiveConversationCancel(UID);
		    				}
		    			} catch(Exception e){}
   					}
       				else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageConversationEnd)) {   	
		    			try {
		    				String UID = intent.getExtras().getString("UID");
		    				if (UID == null || UID.equals("")) {
		    					UID = optionMsg;
		    				}
		    				if (GlobalSetting.webCamView != null) {
		    					GlobalSetting.webCamView.receiveConversationEnd(UID);
		    				}
    					} catch(Exception e){}
       				}
       				else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageConversationAccept)) {   	
		    			try {
		    				String UID = intent.getExtras().getString("UID");
		    				if (UID == null || UID.equals("")) {
		    					UID = optionMsg;
		    				}
		    				if (GlobalSetting.webCamView != null) {
		    					GlobalSetting.webCamView.receiveConversationAccept(UID);
		    				}
	    				} catch(Exception e){}
	    			}
        			else if ((screenSyncMessage == ScreenSyncMessage.streamSyncMessageConversationDenied)) {   	
		    			try {
		    				String UID = intent.getExtras().getString("UID");
		    				if (UID == null || UID.equals("")) {
		    					UID = optionMsg;
		    				}
		    				if (GlobalSetting.webCamView != null) {
		    					GlobalSetting.webCamView.receiveConversationDenied(UID);
		    				}
	    				} catch(Exception e){}
		    		}	
	    			else if ((screenSyncMessage == ScreenSyncMessage.screenSyncMessageUIDValidTime) || 
	    					 (screenSyncMessage == ScreenSyncMessage.connectionMessageUIDValidTime))   {   	
		    			// IntData holds a lifetime in seconds. It is turned into an absolute
		    			// expiry in ms from UIDStartTime and written over UIDValidTime; for
		    			// example, start 1,000,000 with lifetime 600 gives 1,600,000.
		    			int intData = intent.getExtras().getInt("IntData");
		    			GlobalSetting.UIDValidTime = intData;
		    			Log.i("ConferenceReceiver", "UIDValidTime ="+GlobalSetting.UIDValidTime);
		    			long validTime = (GlobalSetting.UIDStartTime + GlobalSetting.UIDValidTime*1000);
		    			Log.i("ConferenceReceiver", "validTime ="+validTime+" msec");
		    			GlobalSetting.UIDValidTime = validTime;
		    			try {
		    				if(GlobalSetting.isLogIn) {
								Config.writeBackRestoreFile();
		    				}	    					
	    				}catch (Exception e){}
	    			}
					
				}
				else if(intent.getExtras().containsKey("VideoStream")){
					// VideoStream is checked only when there is no Message key, and its bytes go
					// to the video view.
					try {
						if (GlobalSetting.webCamView != null) {
							GlobalSetting.webCamView.updateVideoData(intent.getExtras().getByteArray("ByteArray"));
						}
					} catch (Exception e) {
						Log.e("ConferenceReceiver", e.toString());
					}
				}
				// View and service commands are checked after the Message handling, and only one
				// of them runs per intent.
				if(intent.getExtras().containsKey("LobbyView")){
					Log.d("ConferenceReceiver","LobbyView");
		    		openLobbyView(context);
		    	}
		    	else if(intent.getExtras().containsKey("ConsoleView")){
		    		Log.d("ConferenceReceiver","ConsoleView");
		    		openConsoleView(context);
		    	}
		    	else if(intent.getExtras().containsKey("StartServiceManager")){
		    		Log.d("ConferenceReceiver","StartServiceManager");
		    		// isInWaitFlag is set before checking whether the service already runs.
		    		GlobalSetting.isInWaitFlag = true;
		    		// If the service is not running, this is a fresh start, not a reconnect.
		    		if (!ServiceManager.isRunning) {
		    			Log.i("ConferenceReceiver", "startService");
		    			ServiceManager.isReconnect = false;
					    Intent serintent = new Intent(activity, ServiceManager.class);
					    activity.startService(serintent);
					}
					else {
						// With the service already running under ExecutiveYuanV2, the action
						// depends on role. A host goes to the lobby or console, a receiver stops
						// the service and resets its state, a sender gets a toast, and an idle
						// client enters initialMeetingRoomID and asks for the book name.
						if (Config.isExecutiveYuanV2) {					
							if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
							   if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateNone) {
								   openLobbyView(context);
							   }
							   else {
								   openConsoleView(context);
							   }
							}
							else if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver) {
						    	Intent serviceIntent = new Intent(context, ServiceManager.class);										    		 						    	
						    	context.stopService(serviceIntent);
						    	GlobalSetting.UID= null;
						    	GlobalSetting.isInWaitFlag = false;
	    						GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
	    						GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;
							}
							else if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender) {
								new ToastMsg(context, Config.StringsDic.get("sendcannotstop"),30);
							}
							else if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateNone) {
								//send enter room message
								MessagePackage messagePackage = new MessagePackage();
								if (Config.screenSyncVersion >= 1.6) {
									// getBytes encodes the room ID with the platform default
									// charset.
									messagePackage.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageRequestEnterRoom, GlobalSetting.initialMeetingRoomID.getBytes());
								}
								else {
									messagePackage.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, GlobalSetting.initialMeetingRoomID.getBytes());
								}
								MessagePackageController.sendMessageToServer(context, messagePackage);	

								//request book name
								MessagePackage messagePackage2 = new MessagePackage();
								messagePackage2.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestBookName,"");
								MessagePackageController.sendMessageToServer(context, messagePackage2);
								
							}
						}
						else {
							// In other builds, a running service just brings up the lobby view.
							Intent lobbyIntent = new Intent();
					        lobbyIntent.setClass(context, LobbyActivity.class);
					        lobbyIntent.putExtra("ShowWhich", "LobbyView");
					        lobbyIntent.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
					        context.startActivity(lobbyIntent);
					        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
						}
					}
					((Activity)activity).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(intent.getExtras().containsKey("StopService")){
		    		// stopServiceHandler must be set; it receives message 0.
		    		stopServiceHandler.sendEmptyMessage(0);
				}
				else if(intent.getExtras().containsKey("OpenBook")){
					String path = "";
					String bookName = intent.getExtras().getString("BookName");
					// The lookup depends on mode. MeetingHub with ExecutiveYuan searches
					// BaseTargetDirectoryPath through FileOperation, other MeetingHub builds scan
					// the category folders, and normal builds use the directory-only search.
					// openBook handles a null path.
					if (Config.isMeetingHub) {
						if (Config.isExecutiveYuan) {
							path = FileOperation.getFilePathByFileName(new File(Config.BaseTargetDirectoryPath), bookName);
						}
						else {
							path = getBookPathByBookName(bookName);
						}
					}
					else {
						path = getBookPathByBookNameOnNormal(bookName);
					}
					openBook(path);
				}
			}
		}
	}
	
	/**
	 * Both view openers start LobbyActivity and differ only in the ShowWhich extra; the transition
	 * call needs context to be an Activity.
	 */
	public void openLobbyView(Context context) {
		Intent lobbyIntent = new Intent();
        lobbyIntent.setClass(context, LobbyActivity.class);
        lobbyIntent.putExtra("ShowWhich", "LobbyView");
        lobbyIntent.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
        context.startActivity(lobbyIntent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}	

	public void openConsoleView(Context context) {
		Intent lobbyIntent = new Intent();
		lobbyIntent.setClass(context, LobbyActivity.class);
		lobbyIntent.putExtra("ShowWhich", "ConsoleView"); 
		lobbyIntent.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
		context.startActivity(lobbyIntent);	 
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}
	
		
	/**
	 * Refuses a null or empty path, an open already in progress, or the book that Main already
	 * shows. Otherwise it records the path in Config and sets Main.isOpening before starting the
	 * book, which blocks further opens until that flag is cleared.
	 */
	public void openBook(String path) {
		if (path==null || path.equals("")){
			Log.e(DEV, "open Book failed because path is null or empty ");
		} else if (Main.isOpening){
			Log.e(DEV, "open Book failed because "+"jalsanor.hamastars.ebook.Main.isOpening.");
		} else if( (path.equals(Config.getTargetDirectoryPath())) && (GlobalSetting.currentActivity instanceof Main) ){
			Log.e(DEV, "open Book failed because it is already in book.");
		} else {						
			Config.setTargetDirectoryPath(path);
			Main.isOpening = true;
			Log.i(DEV, "open Book, TargetDirectoryPath="+Config.getTargetDirectoryPath());
			OpenBookOperation.startBook(activity,path);
		}
	}

	//從由java bookcase內與telecourse內找書
	private String getBookPathByBookName(String BookName) {
		// ModifyRootDirectoryPath is saved and restored around resetDirectoryPath, so only the
		// File built here sees the reset value.
		String tempPath = Config.ModifyRootDirectoryPath;
		if (Config.isTeachingCloud) {
			Config.resetDirectoryPath();
		}
		File temp = new File(Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath);
		Config.ModifyRootDirectoryPath = tempPath;
		// The search walks each category folder except Download and plain files, then each entry
		// in it, then one level inside each entry folder. The first name match wins, files
		// included; for example, "B" matches root/Cat/B or root/Cat/Sub/B.
		if (temp.exists()) {
			// filelist
			File[] CategoryList = temp.listFiles();
			String path="";
			for(int i = 0 ; i < CategoryList.length ; i++){
				// the path of category
				path = CategoryList[i].getAbsolutePath();
				// the name of category
				String name = path.substring(path.lastIndexOf('/') + 1, path.length());
				if(name.equals("Download") || !CategoryList[i].isDirectory())
					continue;
				File[] FileList = new File(CategoryList[i].getAbsolutePath()).listFiles();
				if(FileList==null)
					continue;
				for(int j = 0 ; j < FileList.length ; j++){
					path = FileList[j].getAbsolutePath(); 
					// the name of the book
					String bookName = path.substring(path.lastIndexOf('/') + 1, path.length());
					if(bookName.equals(BookName)){
						return FileList[j].getAbsolutePath();
					}
					if(FileList[j].isDirectory()){
						File[] FileList2 = FileList[j].listFiles();
						for(int ii = 0 ; ii < FileList2.length ; ii++){
							path = FileList2[ii].getAbsolutePath();
							bookName = path.substring(path.lastIndexOf('/') + 1, path.length());
							if(!bookName.equals(BookName))
								continue;
							return FileList2[ii].getAbsolutePath();
						}	
					}
				}
			}
		}
		else {
			Log.d("ConferenceReceiver","getBookPathByBookName "+" temp not exist");
		}
		
		//TeachingCloudSelling
		if (Config.isTeachingCloud) {
			File temp2 = new File(Config.SDCardRoot+"/HamaStar/TeachingCloudSelling");
			if (temp2.exists()) {
				File[] CategoryList = temp2.listFiles();
				String path="";
				for(int i = 0 ; i < CategoryList.length ; i++){
					// the path of category
					path = CategoryList[i].getAbsolutePath();
					// the name of category
					String name = path.substring(path.lastIndexOf('/') + 1, path.length());
					if(name.equals("Download") || !CategoryList[i].isDirectory())
						continue;
					File[] FileList = new File(CategoryList[i].getAbsolutePath()).listFiles();
					if(FileList==null)
						continue;			
					for(int j = 0 ; j < FileList.length ; j++){
						path = FileList[j].getAbsolutePath(); 
						// the name of the book
						String bookName = path.substring(path.lastIndexOf('/') + 1, path.length());
						if(bookName.equals(BookName)){
							return FileList[j].getAbsolutePath();
						}
						if(FileList[j].isDirectory()){
							File[] FileList2 = FileList[j].listFiles();
							for(int ii = 0 ; ii < FileList2.length ; ii++){
								path = FileList2[ii].getAbsolutePath();
								bookName = path.substring(path.lastIndexOf('/') + 1, path.length());
								if(!bookName.equals(BookName))
									continue;
								return FileList2[ii].getAbsolutePath();
							}	
						}
					}
				}
			}
			else {
				Log.d("ConferenceReceiver","getBookPathByBookName "+" temp2 not exist");
			}
		}
		
	    return null;
	}
	
	/**
	 * Matches only directories directly under a category, comparing names exactly, while
	 * "Download" is skipped case-insensitively here. The result is null when the root is missing
	 * or nothing matches.
	 */
	private String getBookPathByBookNameOnNormal(String bookName){

		String bookPath = null;

		File root = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);
		
		if (!root.exists()){
			Log.d("ConferenceReceiver", root.getAbsolutePath()+" not exist.");
		} else {
			for(File categoryDirectory : root.listFiles()){
				if(categoryDirectory.getName().equalsIgnoreCase("Download") || !categoryDirectory.isDirectory())
					continue;
				for(File bookDirectory : categoryDirectory.listFiles()){
					if(bookDirectory.isDirectory() && bookDirectory.getName().equals(bookName)){
						return bookDirectory.getAbsolutePath();
					}
				}
			}
		}
			
		return bookPath;
	}
	
	/**
	 * Wraps the code and option text in a screen-sync package and sends it to the server through
	 * MessagePackageController.
	 */
	private void sendMessageToService(ScreenSyncMessage message, String optionMsg, byte[] byteArray){
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(message, optionMsg);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	/**
	 * Broadcasts to Main on "<PackageName>MAIN_RECEIVER". The option goes under "optionMsg", the key
	 * the receivers read, and it is left out when null.
	 */
	private void sendMessageToMain(String message, String optionMsg, byte[] byteArray) {
		Intent intent = new Intent(Config.PackageName+"MAIN_RECEIVER");

		Bundle bundle = new Bundle();
		bundle.putString("Message", message);
		if(optionMsg != null)
			bundle.putString("optionMsg", optionMsg);
		// The broadcast goes out through activity, so that field must be an Activity.
		intent.putExtras(bundle);
		((Activity)activity).sendBroadcast(intent);
	}
	
	/**
	 * Maps a numeric code to ErrorCode. Two codes show an OK alert, three are only logged, the two
	 * no-room codes show an alert and stop the service, and other codes do nothing.
	 */
	private void errorAlertMessage(int errorcode){

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton("OK", null);
		ErrorCode errorCode = ErrorCode.fromInteger(errorcode);
				
		
		if( errorCode == ErrorCode.unverifiedConnection)
		{
			builder.setTitle("Unverified Connection");
			builder.show();
		}
		else if(errorCode == ErrorCode.errorVersion)
		{
			builder.setTitle("Error Version");
			builder.show();			
		}
		else if(errorCode == ErrorCode.unknowRequest)
		{
			Log.e("ConferenceReceiver", "Unknow Request");
		}
		else if(errorCode == ErrorCode.permissionDenied)
		{				
			Log.e("ConferenceReceiver", "Permission Denied");					

		}
		else if(errorCode == ErrorCode.errorRequest)
		{
			Log.e("ConferenceReceiver", "Error Request");					
		}
		else if(errorCode == ErrorCode.noRoomAvailable) {
			Log.e("ConferenceReceiver", "無此會議");				
			builder.setTitle("無此會議");
			builder.show();
			stopServer();
		}			
		else if(errorCode == ErrorCode.noSuchRoomAvailable) {								
			builder.setTitle("無此會議");
			builder.show();
			stopServer();
		}					
	}	
	
	/**
	 * Tears down the connection: it cancels ServiceManager's static connection-check timer, stops
	 * the service, clears isInWaitFlag and asks buttonImageControlHandler, which must be set, to
	 * refresh.
	 */
	private void stopServer() {
		try {
			if (ServiceManager.connectionCheckTimer!=null) {
				Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
				ServiceManager.connectionCheckTimer.cancel();
				ServiceManager.connectionCheckTimer = null;
			}
		}
		catch(Exception e) {
			Log.e("ConferenceReceiver", e.toString());
		}
		
		//停止
		Intent serviceIntent = new Intent(activity, ServiceManager.class);
		activity.stopService(serviceIntent);				    	

		//恢復可按的圖示
		GlobalSetting.isInWaitFlag = false;
		buttonImageControlHandler.sendEmptyMessage(0);
	}	
	
	/**
	 * Reads room lists by string search rather than with an XML parser. It strips everything up to
	 * <RoomInfoList>, then reads one <RoomInfo> at a time and cuts past its closing tag. Null
	 * input, empty input, and input with neither tag all give null.
	 */
	private ArrayList<HashMap<String, String>> parseXMLString(String xmlString) {
		Log.d("ConferenceReceiver", "parseXMLString xmlString="+xmlString);
		HashMap<String, String> userInfoHash;
		ArrayList<HashMap<String, String>> userInfoArrayList;
		if (xmlString!=null){
			String temp;
			temp = xmlString;
			userInfoArrayList = null;
			while(temp.length() > 0){
				// RoomInfoList is tested first on each pass, but once stripped it no longer
				// matches unless the tag appears again.
				if(temp.indexOf("<RoomInfoList>")>-1)
				{
					userInfoArrayList = new ArrayList<HashMap<String, String>>();
					temp = temp.substring((temp.indexOf("<RoomInfoList>") + "<RoomInfoList>".length()), temp.length());
				}
				else if(temp.indexOf("<RoomInfo>")>-1)
				{	
					userInfoHash = new HashMap<String, String>();
					
					// Each value sits between the open tag and the "<" before its close tag. In
					// "<RoomID>12</RoomID>", indexOf("<RoomID>")+8 points at "1" and
					// indexOf("/RoomID")-1 points at "<", which gives "12". Each search starts at
					// the head of temp, so it reads the current room.
					userInfoHash.put("RoomID", temp.substring(temp.indexOf("<RoomID>") + 8, temp.indexOf("/RoomID") - 1));
					userInfoHash.put("RoomName", temp.substring(temp.indexOf("<RoomName>") + 10, temp.indexOf("/RoomName") - 1));
					userInfoHash.put("UserCount", temp.substring(temp.indexOf("<UserCount>") + 11, temp.indexOf("/UserCount") - 1));
					userInfoHash.put("BeginTime", temp.substring(temp.indexOf("<BeginTime>") + 11, temp.indexOf("/BeginTime") - 1));
					
					temp = temp.substring((temp.indexOf("</RoomInfo>") + "</RoomInfo>".length()), temp.length());
					userInfoArrayList.add(userInfoHash);
				}
				else if(temp.indexOf("</RoomInfoList>")>-1)
				{
					// Returns once no <RoomInfo> remains ahead of the closing list tag.
					return userInfoArrayList;
				}
				else {
					return userInfoArrayList;
				}
			}
			
			return userInfoArrayList;
		}
		else {
			return null;
		}
	}
}
