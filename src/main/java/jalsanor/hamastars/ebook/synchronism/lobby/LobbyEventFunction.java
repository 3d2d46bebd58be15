/*
 * Supplies the click and touch listeners for the lobby and console screens: entering and leaving a
 * room, granting, revoking or observing a participant's sync, disconnecting, and closing the
 * activity. Most handlers build a MessagePackage, pick the message type from
 * Config.screenSyncVersion, and send it through MessagePackageController with the shared context.
 * They read and write the static GlobalSetting fields and drive the views through
 * LobbyActivity.lobbyController, so that controller must exist before any listener fires. The
 * closing handlers cast the context to Activity, so the constructor must receive an Activity or
 * those clicks throw ClassCastException.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyEventFunction {
	final String DEV = "LobbyEventFunction";
	
	/**
	 * Shared by every listener for sending messages, building dialogs and toasts, unregistering
	 * the receiver and finishing the screen.
	 */
	Context context;
	
	public LobbyEventFunction(Context context){
		this.context = context;
	}
	
	public OnClickListener EnterLobbyListener = new OnClickListener(){
		// Reads roomID;roomName;beginTime from the clicked view's tag, so the tag needs at least
		// three fields or the indexing below throws.
		public void onClick(View v){
			/***** 離開會議室 begin *****/
			MessagePackage messagePackage1 = new MessagePackage();
			
			// Versions 1.6 and above send the request as a connection message; older ones, for
			// example 1.5, use the screen sync message type, with the same empty payload.
			if(Config.screenSyncVersion >= 1.6)
				messagePackage1.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestLeaveRoom, "");			
			else
				messagePackage1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestLeaveRoom, "");
			

			// The leave request goes out before the enter request, so the server drops any current
			// room before the new room ID arrives.
			MessagePackageController.sendMessageToServer(context, messagePackage1);
			/***** 離開會議室 end *****/
			
			
			// tag format: roomID;roomName;beginTime
			String[] tag = v.getTag().toString().split(";");
						
			/***** 進入會議室 begin *****/
			MessagePackage messagePackage = new MessagePackage();
			
			// Only the room ID, the first tag field, is sent to the server; name and begin time
			// stay local in GlobalSetting.
			if(Config.screenSyncVersion >= 1.6)
				messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, tag[0]);
			else
				messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, tag[0]);
						
			MessagePackageController.sendMessageToServer(context, messagePackage);
			/***** 進入會議室 end *****/
			
			
			
			GlobalSetting.meetingRoomName = tag[1];
			GlobalSetting.meetingRoomID   = tag[0];
			GlobalSetting.meetingRoomBeginTime = tag[2];
			
			// With enforced sync, a non-host skips the console and reuses the back-button handler,
			// passing null because that handler never reads its view. The field is declared
			// further down but is only read when a click happens, after construction has assigned
			// it.
			if(Config.isEnforcementSync  && GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateNonHost)
			    lobbybackBtnListener.onClick(null);
			else
				LobbyActivity.lobbyController.showConsoleView();
		}		
	};
	
	public OnTouchListener TouchLight = new OnTouchListener(){
		// The fifth column adds 50 to red, green and blue while alpha is unchanged, so the pressed
		// background looks brighter.
		final float BT_SELECTED[]  ={1f, 0  , 0  , 0,  50, 
				  		             0  , 1f, 0  , 0,  50, 
				  		             0  , 0  , 1f, 0,  50, 
				  		             0  , 0  , 0  , 1f, 0}; 
		// Identity matrix with no offsets, which restores the normal colours on release or cancel.
		final float BT_NOT_SELECTED[] = { 1f, 0  , 0  , 0,  0,
				  		                  0  , 1f, 0  , 0,  0,
				  		                  0  , 0  , 1f, 0,  0,
				  		                  0  , 0  , 0  , 1f, 0 }; 
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	// Any exception, such as a view without a background, is swallowed, so a touch never
	    	// crashes the screen.
	    	try{
		         if(event.getAction() == MotionEvent.ACTION_DOWN) 
		         {
		        	 v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED)); 
		        	 v.setBackgroundDrawable(v.getBackground());
		         } 
		         else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		         {
		        	 v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED)); 
		        	 v.setBackgroundDrawable(v.getBackground());
		         } 
	    	}
	    	catch (Exception e){}
	         // Returning false leaves the event unconsumed, so the view's click listener still
	         // fires after the highlight.
	         return false;       
        }
	};
	  
	public OnClickListener backToTopBtn = new OnClickListener(){
		@Override
		public void onClick(View v){
			// The sending side may not leave the room; it only sees a dialog with localized text
			// from Config.StringsDic.
			if(GlobalSetting.screenSynState == 
				 GlobalSetting.ScreenSynState.screenSynStateSender){
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
		        alert.setMessage(Config.StringsDic.get("sendcannotstop"));
		        alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);
				alert.show();
			}
			else{
				MessagePackage messagePackage = new MessagePackage();
				if(Config.screenSyncVersion >= 1.6)
					messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestLeaveRoom, "");
				else
					messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestLeaveRoom, "");
				MessagePackageController.sendMessageToServer(context, messagePackage);
				
				// Clearing the room ID and setting firstTimeScreenSyn marks that no room is
				// joined, so the next sync starts fresh.
				GlobalSetting.meetingRoomID = null;
				LobbyActivity.lobbyController.showLobbyView(false);	
				GlobalSetting.firstTimeScreenSyn = true;
			}
			
		}
	};
	
	public OnClickListener backToLobbyBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LobbyActivity.lobbyController.showLobbyView(false);			
		}
	};
	
	
	
	public OnClickListener consoleViewCloseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Android throws IllegalArgumentException when the receiver is not registered, and the
			// catch ignores that case so the screen still closes.
			if(LobbyActivity.lobbyController.lobbyBroadcastReceiver != null){
				try{
					context.unregisterReceiver(LobbyActivity.lobbyController.lobbyBroadcastReceiver);
				}catch (IllegalArgumentException e){}
			}
			((Activity) context).finish();			
		    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	public OnClickListener lobbybackBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the close listener above, this one also clears the waiting flag before
			// closing.
			GlobalSetting.isInWaitFlag = false;
			if(LobbyActivity.lobbyController.lobbyBroadcastReceiver != null){
				try{
					context.unregisterReceiver(LobbyActivity.lobbyController.lobbyBroadcastReceiver);
				}catch (IllegalArgumentException e){}
			}
			((Activity) context).finish();			
		    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	public OnClickListener consoleBackBtnListener = new OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {	
			if(v.getTag() != null){
				// The tag is cast unchecked to a list of string maps; an empty list disconnects
				// and returns without writing the restore file or closing the screen. A null tag
				// skips this check.
				ArrayList<HashMap<String, String>> checkObjectList = (ArrayList<HashMap<String, String>>) v.getTag();
				if(checkObjectList == null || checkObjectList.size() == 0){
					LobbyActivity.lobbyController.disconnect();
					return;
				}
			}
						
    		// The restore file is written before the activity is finished.
    		Config.writeBackRestoreFile();
			
			((Activity) context).finish();			
			((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
			// finish() only schedules the close, so the context can still send the four requests
			// below within this click. Only a receiver asks the host for its current book, URL,
			// scroll position and desktop capture.
			if(GlobalSetting.screenSynState == 
				 GlobalSetting.ScreenSynState.screenSynStateReceiver){
				 /* This is screen sync code, request book name from host */
				MessagePackage messagePackage = new MessagePackage();
				messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
				MessagePackageController.sendMessageToServer(context, messagePackage);
				//End screen sync code.
				
				/* This is browser sync code, request URL from host */
				MessagePackage messagePackage2 = new MessagePackage();
				messagePackage2.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
				MessagePackageController.sendMessageToServer(context, messagePackage2);
				//End browser sync code.
				/* This is Scroll sync code, request browser scroll from host */
				MessagePackage messagePackage3 = new MessagePackage();
				messagePackage3.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
				MessagePackageController.sendMessageToServer(context, messagePackage3);
				//End Scroll sync code.
				
				/* This is Desktop Capture sync code, request desktop capture from host */
				MessagePackage messagePackage4 = new MessagePackage();
				messagePackage4.addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestDestopCapture, "");
				MessagePackageController.sendMessageToServer(context, messagePackage4);
				//End Desktop Capture sync code.
			}
		}
	};
	
	
	
	public OnClickListener startSyncBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a receiver asks for the book name; every state then closes the activity.
			if(GlobalSetting.screenSynState == 
					 GlobalSetting.ScreenSynState.screenSynStateReceiver){
				 /* This is screen sync code, request book name from host */
				MessagePackage messagePackage = new MessagePackage();
				messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
				MessagePackageController.sendMessageToServer(context, messagePackage);
				//End screen sync code.
			}
			((Activity)context).finish();	
			((Activity)context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
		}
	};
	
	
	public OnClickListener passAuthBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Payload is the state value 1 as bytes followed by the tag's UID string encoded with
			// the platform default charset; the revoke button below sends 2 the same way.
			byte[] state = DataTypeOperation.intToByteArray(1);
			byte[] UID   = v.getTag().toString().getBytes();
			/* This is screen sync code, passAuthBtn sends sync state request to server. */
			MessagePackage messagePackage = new MessagePackage();
			if(Config.screenSyncVersion >= 1.6)
				messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, DataTypeOperation.combineTwoByte(state, UID));
			else
				messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(state, UID));
			 
			MessagePackageController.sendMessageToServer(context, messagePackage);
			
			// After the state change the console asks for fresh information.
			LobbyActivity.lobbyController.consoleView.sendInfoRequest();
		}
	};
	
	public OnClickListener passCloseAuthBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			byte[] state = DataTypeOperation.intToByteArray(2);
			byte[] UID   = v.getTag().toString().getBytes();
			/* This is screen sync code, passCloseAuthBtn sends sync state request to server. */
			MessagePackage messagePackage = new MessagePackage();
			if(Config.screenSyncVersion >= 1.6)
				messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, DataTypeOperation.combineTwoByte(state, UID));
			else
				messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(state, UID));
			MessagePackageController.sendMessageToServer(context, messagePackage);
			
			
			LobbyActivity.lobbyController.consoleView.sendInfoRequest();
		}
	};
	
	public OnClickListener passObserveBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The observe request carries only the UID bytes, with no state prefix.
			byte[] UID   = v.getTag().toString().getBytes();
			/* This is screen sync code, passObserveBtn sends observe request to server. */
			MessagePackage messagePackage = new MessagePackage();
			if(Config.screenSyncVersion >= 1.6)
                messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestObserve, UID);
			else
			    messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestObserve, UID);
			MessagePackageController.sendMessageToServer(context, messagePackage);
			((Activity) context).finish();
			// Shows a toast after the activity is asked to finish, using the still-valid context.
			new ToastMsg(context, "監看中...", 30);
		}
	};
	
	
	
	
	public OnClickListener disconnectAlertMessage = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A sender gets a toast instead of the disconnect prompt; the fallback text is used
			// when no localized string is found.
			if(GlobalSetting.screenSynState == 
					 GlobalSetting.ScreenSynState.screenSynStateSender){
				new ToastMsg(context, Utility.getString("sendcannotstop", "發送端不可中斷同步"), 30);
			}
			else{
		        LobbyActivity.lobbyController.disconnectAlertMessage();
			}
		}
	};
	
	public OnClickListener disconnectBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sync state and waiting flag are reset before the service stops, so a half-finished
			// stop still leaves the state cleared.
			GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
			GlobalSetting.isInWaitFlag = false;
			
			try{
			    // A NullPointerException from stopping the service is ignored so the view reset
			    // below always runs.
			    stopService();
			}
			catch(NullPointerException e){
				
			}
			
			
			// Shows the first child of the flipper and clears the room list with auto-enter turned
			// off, so the lobby redraws empty.
			LobbyActivity.lobbyController.viewFlipper.setDisplayedChild(0);
			LobbyActivity.lobbyController.lobbyView.autoEnterRoom = false;
			LobbyActivity.lobbyController.lobbyView.setRoomList(null);
			LobbyActivity.lobbyController.lobbyView.updateContentView();
			GlobalSetting.UID = null;
			
		}
	};
	
	public OnClickListener downloadBookBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) { 
			GlobalSetting.currentActivity = null;
			((Activity) context).finish();
			
			// The action is the package name followed by MAIN_RECEIVER, and the Message extra asks
			// that receiver to download all books.
			Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
			Bundle bundle = new Bundle();
			bundle.putString("Message", GlobalSetting.serviceMessageDownloadAllBook);
			intent.putExtras(bundle);
			((Activity) context).sendBroadcast(intent);	
		}
	};
	
	private void stopService(){
		// Stops the ServiceManager service through an explicit intent and clears the stored UID.
		Intent conServiceIntent = new Intent(context, ServiceManager.class);
		context.stopService(conServiceIntent);
		GlobalSetting.UID = null;
	}
	
	

}
