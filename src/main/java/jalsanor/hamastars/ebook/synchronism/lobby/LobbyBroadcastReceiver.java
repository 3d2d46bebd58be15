/*
 * Reacts to broadcasts on the lobby's MAIN_RECEIVER action. A RetryDialog extra opens a dialog
 * that can restart ServiceManager. A Message extra carries a numeric sync code, which is either
 * routed to the lobby or console view held by LobbyActivity.lobbyController or applied to the sync
 * state in GlobalSetting. Room lists arrive as an XML string in optionMsg, and parseXMLString
 * turns them into a list of maps. A missing or empty list stops ServiceManager and clears the
 * wait, initial-room and restore flags.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyBroadcastReceiver extends BroadcastReceiver{

	final String DEV = "LobbyBroadcastReceiver";
	/**
	 * The constructor's context is used to start and stop ServiceManager, while the dialog uses
	 * the context passed to onReceive.
	 */
	Context activity;
	public LobbyBroadcastReceiver(Context pActivity){
		activity = pActivity;
    }
	
    @Override
    public void onReceive(Context context, Intent intent){
    	// Broadcasts without extras are ignored.
    	if(intent.getExtras()==null){return;}
    	
    	if(intent.getExtras().containsKey("RetryDialog")){
    		// No retry dialog is shown while Main is the current activity.
    		if(GlobalSetting.currentActivity instanceof Main){
    			return;
    		}
    		
    		String errorMessage =intent.getExtras().getString("RetryDialog");
    	
    		AlertMessage alertMessage = new AlertMessage(context);
    		alertMessage.setTitle(errorMessage);
    		alertMessage.createAlertDialog();
    		// The positive button is the cancel choice and has no listener, so it only dismisses
    		// the dialog; the negative button is the retry.
    		alertMessage.getAlertDialog().setPositiveButton(Utility.getString("cancelMsg", "取消"), null);
    		alertMessage.getAlertDialog().setNegativeButton("重試", new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				GlobalSetting.isInWaitFlag = true;
    				// The wait flag is set either way, but the service is started with reconnect
    				// set only when it is not already running.
    				if(!ServiceManager.isRunning){
    					Intent serintent = new Intent(activity,ServiceManager.class);
    					ServiceManager.isReconnect = true;
    					activity.startService(serintent);
    				}
    			}                
    		});

    		// Not cancelable, so the user has to pick one of the two buttons.
    		alertMessage.getAlertDialog().setCancelable(false);
    		alertMessage.getAlertDialog().show();
    	}else if(intent.getExtras().containsKey("Message")){
    		String message=intent.getExtras().getString("Message");
    		String optionMsg = intent.getExtras().getString("optionMsg");
            
            // The message holds the code as decimal text; fromInteger maps it to the enum that the
            // branches below compare.
            GlobalSetting.ScreenSyncMessage screenSyncMessage = GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(message));
            
            if(message!=null){
            	 Log.d(DEV, "Message "+Integer.valueOf(message));
            }
            
            if(message==null){
            	Log.d(DEV, "Message is null");
    		}else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetAllUserInfo ||
    				screenSyncMessage == GlobalSetting.ScreenSyncMessage.connectionMessageGetAllUserInfo){
    			// User info goes to the console view as the raw optionMsg string.
    			LobbyActivity.lobbyController.consoleView.updateContentView(optionMsg);
            }else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetAllRoomInfo ||
            		screenSyncMessage == GlobalSetting.ScreenSyncMessage.connectionMessageGetAllRoomInfo){
            	Log.d(DEV, "RoomInfoList xml= " + optionMsg);
            	// Unlike the with-account branch, this one hands the list to the view even when it
            	// is null or empty, and only then stops the service.
            	ArrayList<HashMap<String, String>> list = parseXMLString(optionMsg);	
            	LobbyActivity.lobbyController.lobbyView.setRoomList(list);
        		LobbyActivity.lobbyController.lobbyView.updateContentView();
        		Log.d(DEV, "list size=" + (list == null ? 0 : list.size()));
        		if(list==null || list.size()<1){
        			try {
        				Log.e(DEV, "此帳號無房間  <RoomInfoList />");
        				Intent intentSer = new Intent(activity,ServiceManager.class);
        				activity.stopService(intentSer);
        				GlobalSetting.isInWaitFlag = false;
        				GlobalSetting.initialMeetingRoomID = null;
        				GlobalSetting.isRestore = false;
        			} catch (Exception e) {
        				Log.e(DEV, e.toString());
        			}    			
        		}
            	
            }else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount||
            		screenSyncMessage == GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount){
            	Log.d(DEV, "RoomInfoListWithAccount xml= " + optionMsg);
            	ArrayList<HashMap<String, String>> list = parseXMLString(optionMsg);
        		// An empty result stops the service without touching the view, so the room list
        		// already shown stays in place.
        		if(list==null || list.size()<1){
        			try {
        				Intent intentSer = new Intent(activity,ServiceManager.class);
        				activity.stopService(intentSer);
        				GlobalSetting.isInWaitFlag = false;
        				GlobalSetting.initialMeetingRoomID = null;
        				GlobalSetting.isRestore = false;
        			} catch (Exception e) {
        				Log.e(DEV, e.toString());
        			}
        		}else{
        			LobbyActivity.lobbyController.lobbyView.setRoomList(list);     		
        			LobbyActivity.lobbyController.lobbyView.updateContentView();
        		}		
            		
            }else if(message.equals(GlobalSetting.serviceMessageLobbyStart)){	
            	// The lobby-start message is matched on the raw text rather than the enum, and it
            	// asks the lobby view for info with auto-enter set.
            	LobbyActivity.lobbyController.lobbyView.sendInfoRequest(true);
            }else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState||
            		screenSyncMessage == GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState){
                byte[] ByteArray =intent.getExtras().getByteArray("ByteArray");

                if(ByteArray!=null){
                	Log.d(DEV, "screenSyncMessageSetSyncState");
                	// The new state is the int that ServiceManager.byteArrayToInt reads from
                	// offset 0 of ByteArray; a missing array leaves both states unchanged.
                	GlobalSetting.ScreenSynState newSyncState = GlobalSetting.ScreenSynState.fromInteger(ServiceManager.byteArrayToInt(ByteArray, 0));
                	// This chain sets the content state, and the None value also drops the host
                	// state to non-host.
                	if(newSyncState==GlobalSetting.ScreenSynState.screenSynStateNone){
                		GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                		GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
                	}else if(newSyncState==GlobalSetting.ScreenSynState.screenSynStateSender){	
                		GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender;
                	}else if(newSyncState == GlobalSetting.ScreenSynState.screenSynStateReceiver){		
                		GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateReceiver;
                	}else if(newSyncState == GlobalSetting.ScreenSynState.screenSyncStateStopRecevingMessage){	
                		GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSyncStateStopRecevingMessage;
                	}
                	
                	// Host and non-host codes arrive in the same field but only change the host
                	// state, leaving screenSynState as it was.
                	if(newSyncState==GlobalSetting.ScreenSynState.screenSyncStateHost){
                		GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateHost;
                	}else if(newSyncState==GlobalSetting.ScreenSynState.screenSyncStateNonHost){
                		GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
                	}	
                }
   			
            	// When this device is the sender, it broadcasts serviceMessageSendAllBookInfo on
            	// the same MAIN_RECEIVER action that this receiver listens on.
            	if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender){
            		Intent mainIntent = new Intent(Config.PackageName+"MAIN_RECEIVER");
            		Bundle bundle = new Bundle();		
            		bundle.putString("Message",GlobalSetting.serviceMessageSendAllBookInfo);
            		mainIntent.putExtras(bundle);
            		
            		Activity activity = (Activity)context;
            		activity.sendBroadcast(mainIntent);
            	}
    				
                // The wait flag clears after every set-state message, even one without a byte
                // array.
                GlobalSetting.isInWaitFlag=false;
            } else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList){
            	// Stream lists are only logged.
            	Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg="+optionMsg); 
            } else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList){
            	Log.d(DEV, "streamSyncMessageRequestAllAudioStreamList optionMsg="+optionMsg); 
            }
    	}	

    }

    /**
     * Reads a RoomInfoList string with plain index lookups instead of an XML parser. It returns
     * null for null input or when neither an opening <RoomInfoList> nor a <RoomInfo> appears. That
     * includes the self-closing <RoomInfoList />, because the text after "<RoomInfo" is "List" and
     * not ">".
     */
    private ArrayList<HashMap<String, String>> parseXMLString(String xmlString){
     	if(xmlString==null){
     		return null;
     	}
 	
     	ArrayList<HashMap<String, String>> userInfoArrayList = null;
     	HashMap<String, String> userInfoHash;

     	// Each pass cuts away the text it has handled, so the loop stops once no further
     	// <RoomInfo> remains.
     	while(xmlString.length()>0){
     		if(xmlString.indexOf("<RoomInfoList>")>-1){
     			userInfoArrayList = new ArrayList<HashMap<String, String>>();
     			xmlString = xmlString.substring(xmlString.indexOf("<RoomInfoList>")+"<RoomInfoList>".length(), xmlString.length());
     		}else if(xmlString.indexOf("<RoomInfo>")>-1){
     			userInfoHash = new HashMap<String, String>();
     			// For "<RoomID>42</RoomID>": the value starts at 0+8=8, the "/RoomID" match is at
     			// 11, and 11-1 is 10, so substring(8,10) gives "42". The added constants are the
     			// opening-tag lengths, and the -1 steps back over the '<' of the closing tag.
     			userInfoHash.put("RoomID", xmlString.substring(xmlString.indexOf("<RoomID>")+8, xmlString.indexOf("/RoomID")-1));
     			userInfoHash.put("RoomName", xmlString.substring(xmlString.indexOf("<RoomName>")+10, xmlString.indexOf("/RoomName")-1));
     			userInfoHash.put("UserCount", xmlString.substring(xmlString.indexOf("<UserCount>")+11, xmlString.indexOf("/UserCount")-1));
     			userInfoHash.put("BeginTime", xmlString.substring(xmlString.indexOf("<BeginTime>")+11, xmlString.indexOf("/BeginTime")-1));
     			// Cutting past this record's closing tag lets the next pass's indexOf calls find
     			// the following record.
     			xmlString = xmlString.substring(xmlString.indexOf("</RoomInfo>")+"</RoomInfo>".length(), xmlString.length());
     			// Every value, including UserCount and BeginTime, is stored as text.
     			userInfoArrayList.add(userInfoHash);
     		}else if(xmlString.indexOf("</RoomInfoList>")>-1){
     			break;	
     		}else{
     			break;
     		}	
     	}
     		
     	return userInfoArrayList;
    }
}
