/*
 * Owns the lobby and console views, the ViewFlipper that switches between them, and the receiver
 * field that LobbyActivity fills in. The activity must set viewFlipper and call initial before any
 * show method, since those select flipper children by index. Both disconnect paths send a
 * close-connection message chosen by protocol version, reset the shared sync state, stop
 * ServiceManager, delete the restore file and finish the context, which they cast to Activity.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.ViewFlipper;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyController {
	final String DEV = "LobbyController";
	public 	LobbyView lobbyView;
	public ConsoleView consoleView;
	public LobbyBroadcastReceiver 	lobbyBroadcastReceiver; 
	public ViewFlipper	viewFlipper;
	Context context;
	/**
	 * Both views are created here, but they are sized only in initial; the flag is passed through
	 * to the console view.
	 */
	public LobbyController(Context pContext, boolean isConsoleViewBackToLobby){
		this.context = pContext;
		this.lobbyView = new LobbyView(pContext);
		this.consoleView = new ConsoleView(pContext, isConsoleViewBackToLobby);
	}
	
	
	public void initial(){
		// Both views are sized to the screen dimensions from Config.
		lobbyView.initial(Config.ScreenWidth,Config.ScreenHeight);
		consoleView.initial(Config.ScreenWidth,Config.ScreenHeight);
	}
	
	public void showLobbyView(boolean autoEnterRoom){
		// The wait flag is cleared before the lobby view sends its info request.
		GlobalSetting.isInWaitFlag = false;
		lobbyView.sendInfoRequest(autoEnterRoom);
		// Index 0 is the lobby view, as LobbyActivity adds it first.
		viewFlipper.setDisplayedChild(0);
	}
	
	public void showConsoleView(){
		consoleView.sendInfoRequest();
		viewFlipper.setDisplayedChild(1);
	}
	
	public void showVideoSenderView(){
		Log.d(DEV, "showVideoSenderView");
		viewFlipper.setDisplayedChild(2);
	}
	
	public void showAudioSenderView(){
		Log.d(DEV, "showAudioSenderView");
		viewFlipper.setDisplayedChild(3);
	}
	
	public void disconnect(){
		MessagePackage messagePackage = new MessagePackage();
		// Protocol 1.6 or later gets the connection-message form of close, and older versions get
		// the screen-sync form; for example, 1.5 takes the else branch.
		if(Config.screenSyncVersion >= 1.6){
			messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");	
		}else{
			messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");	
		}
		// The close message goes out before the service is stopped.
		MessagePackageController.sendMessageToServer(context, messagePackage);
		GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
		GlobalSetting.isInWaitFlag = false;
		try{
			
			// A NullPointerException while stopping the service is ignored, so the rest of the
			// teardown still runs.
			Intent serviceIntent = new Intent(context, ServiceManager.class);
			context.stopService(serviceIntent);
		}catch(NullPointerException NullPointer){}
			
		File res= new File(Config.restoreFilePath);
		// The restore file is deleted only if it is present.
		if (res.exists())
			res.delete();
		((Activity)context).finish();
	}	
	
	/**
	 * Asks before disconnecting. OK runs the same teardown as disconnect and also clears
	 * GlobalSetting.UID, while Cancel only dismisses the dialog.
	 */
	public void disconnectAlertMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Utility.getString("suretodisconnect", "是否中斷同步"));
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MessagePackage messagePackage = new MessagePackage();
				if(Config.screenSyncVersion >= 1.6){
					messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");	
				}else{
					messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");	
				}
				MessagePackageController.sendMessageToServer(context, messagePackage);
								
				GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
				GlobalSetting.isInWaitFlag = false;
			
					try{		
						Intent serviceIntent = new Intent(context, ServiceManager.class);
						context.stopService(serviceIntent);
						// UID is cleared only on this path, not in disconnect, and only if
						// stopService did not throw first.
						GlobalSetting.UID = null;
					}catch(NullPointerException NullPointer){}
					
					File res= new File(Config.restoreFilePath);
					if (res.exists())
						res.delete();
				((Activity)context).finish();
			}
		});
     	builder.show();
	}
}
