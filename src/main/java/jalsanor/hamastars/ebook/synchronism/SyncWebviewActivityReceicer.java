/*
 * Turns screen-sync broadcasts into reconnect dialogs and string commands for the sync web view.
 * The constructor stores a Context and builds one reusable spinner dialog. onReceive then checks
 * the intent extras in a fixed order, and the first matching key wins. The keys are the legacy
 * ApplicationSyncMessage, the ReconnectWaitingDialog toggle, the RetryDialog prompt, and finally
 * BookSyncMessage and Message. The last two may both act on one broadcast. Commands such as
 * "WEB_NAVIGATETO:" plus a URL or "WEB_CLOSEBROWSER" go out as Message.obj strings through the
 * static syncWebviewReceicerHandler, and nothing is sent while that handler is null.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class SyncWebviewActivityReceicer extends BroadcastReceiver {
	/**
	 * Log tag used by every log call in this receiver.
	 */
	final String DEV="SyncWebviewActivityReceicer";
	/**
	 * Context used to build the spinner and to start or stop ServiceManager; onReceive builds the
	 * retry alert from its own context argument instead.
	 */
	Context activity;
	/**
	 * Created once in the constructor and only shown or hidden after that, so its cancel button
	 * and message carry over from one reconnect attempt to the next.
	 */
	ProgressDialog progressdialog;
	public SyncWebviewActivity syncWebviewActivity;
	/**
	 * Holds only the most recent retry alert, because each RetryDialog broadcast replaces it; a
	 * connection-success message can dismiss only that latest one.
	 */
	AlertDialog alertDialog;
	/**
	 * Static, so every receiver instance sends to the same handler; whoever owns the web view must
	 * set it, or the commands are dropped.
	 */
	public static Handler syncWebviewReceicerHandler;
	public SyncWebviewActivityReceicer(Context activity) {
		// System.nanoTime() serves as a rough per-instance id in the log, which helps tell apart
		// several registered receivers.
		Log.d(DEV, "SyncWebviewActivityReceicer BroadcastReceiver construct  ID="+System.nanoTime());
		this.activity=activity;
		createUI();
	}

	public void createUI() {
		progressdialog = new ProgressDialog(activity);
	     progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	     progressdialog.setTitle("");
	     progressdialog.setMessage("重新連線中，請稍候...");
	     progressdialog.setIndeterminate(false);
		 // The button label comes from Utility.getString with "取消" as its fallback text.
		 progressdialog.setButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() 
		 {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Cancel: end sync and stop the connection service
					Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
					// Resetting the shared sync state first means other code that reads it sees
					// sync as ended, even if one of the later steps throws.
					GlobalSetting.screenSynState=GlobalSetting.ScreenSynState.screenSynStateNone;
					Intent serviceIntent = new Intent(activity,ServiceManager.class);
					activity.stopService(serviceIntent);
					
					// The static timer is cancelled and then nulled, so a second cancel press or
					// another cleanup path skips it instead of cancelling it twice.
					if(ServiceManager.connectionCheckTimer != null){
						Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
						ServiceManager.connectionCheckTimer.cancel();
						ServiceManager.connectionCheckTimer = null;
					}
					GlobalSetting.isInWaitFlag = false;
					// Each link in the chain is null-checked, because the main controller and its
					// sync button may not exist yet; when they do, the button image is refreshed
					// to match the cleared state.
					if(Main.controller != null && Main.controller.buttonController != null && Main.controller.buttonController.synButton != null)
					{
						Main.controller.buttonController.buttonImageControl(Main.controller.buttonController.synButton);
					}
				} catch (Exception e) {
					Log.e(DEV, "SyncWebviewActivityReceicer onReceive e=" + e.toString() + ", " + e.getMessage() );
				}
				
				// Runs outside the try, so the spinner closes even when the cleanup above fails.
				dialog.cancel();
			}
        });

	}
	@Override
	public void onReceive(Context context, Intent intent) {

        // A broadcast with no extras carries no key to dispatch on, so it is only logged.
        if(intent.getExtras() == null)
        {
            Log.w(DEV, "intent.getExtras() is null, return");
        }
        else if(Config.screenSyncVersion < 1.6 && intent.getExtras().containsKey("ApplicationSyncMessage"))
		{
			String applicationSyncMessage = intent.getExtras().getString("ApplicationSyncMessage");
			
			try
			{
				if(syncWebviewReceicerHandler != null)
				{
					Message msg = new Message();
					msg.obj = applicationSyncMessage;
					syncWebviewReceicerHandler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
        else if(intent.getExtras().containsKey("ReconnectWaitingDialog"))
        {
        	// A true value shows the spinner. A false value hides it and clears isInWaitFlag, but
        	// only when it is showing, so a stray false leaves the wait flag untouched.
        	boolean show = intent.getExtras().getBoolean("ReconnectWaitingDialog");
        	if(show)
        	{
        		progressdialog.show();
        	}
        	else if(progressdialog != null && progressdialog.isShowing())
     		{
     		  // hide() keeps the dialog object alive so a later broadcast can show it again.
     		  progressdialog.hide();
     		 GlobalSetting.isInWaitFlag = false;
     		}
        }
        else if(intent.getExtras().containsKey("RetryDialog"))
        {
        	String errorMessage = intent.getExtras().getString("RetryDialog");
        	// The alert's title holds the error text taken from the RetryDialog extra.
        	AlertDialog.Builder alertMessage = new AlertDialog.Builder(context);
            alertMessage.setTitle(errorMessage);
            
            alertDialog = alertMessage.create();
            // The positive button is labelled from Config.StringsDic and has a null listener, so
            // pressing it only closes the alert.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Config.StringsDic.get("cancelMsg"), (DialogInterface.OnClickListener) null);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry", new AlertDialog.OnClickListener() {
     			
     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				// The spinner message is reset before showing, so Retry always shows the
     				// reconnect text.
     				if(progressdialog.isShowing() == false)
             		  {
     					progressdialog.setMessage("重新連線中，請稍候...");
             		    progressdialog.show();
             		  }
					GlobalSetting.isInWaitFlag = true;
					// The service is started only when it is not already running; isReconnect is
					// set before startService so the new service starts in reconnect mode.
					if(!ServiceManager.isRunning) {
						Intent serintent = new Intent(activity, ServiceManager.class);
						ServiceManager.isReconnect = true;
						activity.startService(serintent);
					}
     			}
     		});
            
            // A non-cancelable alert cannot be closed with the back key, so the user has to pick
            // Cancel or Retry.
            alertDialog.setCancelable(false);
			alertDialog.show();
        }
        else
        {
		    
		    // BookSyncMessage works like the page-sync branch below: a non-empty BrowserURLString
		    // becomes "WEB_NAVIGATETO:<url>", and a missing or empty one becomes
		    // "WEB_CLOSEBROWSER".
		    if(intent.getExtras().containsKey("BookSyncMessage"))
		    {
          Log.d(DEV, "SyncWebActivity get BookSyncMessage ");
		        if(intent.getExtras().containsKey("BrowserURLString"))
		        {
		            String BrowserURLString = intent.getExtras().getString("BrowserURLString");
		            Log.d(DEV, "SyncWebActivity get connectionMessageRequestSyncInfo BrowserURLString="+BrowserURLString);
		            if(BrowserURLString != null && !BrowserURLString.equals(""))
		            {
		                BrowserURLString = "WEB_NAVIGATETO:"+BrowserURLString;
		                if(syncWebviewReceicerHandler != null)
		                     {
		                         Message msg = new Message();
		                         msg.obj = BrowserURLString;
		                         syncWebviewReceicerHandler.sendMessage(msg);
		                     }
		            }
		            else
		            {
		                 // The browser is closed only when the sync web view is ready or in front,
		                 // so a close command is not sent when no such screen is active.
		                 if(SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity)
		                 {
		                     String browserSyncMessageStr = "WEB_CLOSEBROWSER";
		                     if(syncWebviewReceicerHandler != null)
		                     {
		                         Message msg = new Message();
		                         msg.obj = browserSyncMessageStr;
		                         syncWebviewReceicerHandler.sendMessage(msg);
		                     }
		                 }
		            }
		        }
		        else
		        {
		            if(SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity)
		            {
		                String browserSyncMessageStr = "WEB_CLOSEBROWSER";
		                if(syncWebviewReceicerHandler != null)
		                {
		                    Message msg = new Message();
		                    msg.obj = browserSyncMessageStr;
		                    syncWebviewReceicerHandler.sendMessage(msg);
		                }
		            }
		        }
		    }
	        // This check is not chained to the BookSyncMessage block, so an intent carrying both
	        // keys is handled by both.
	        if (intent.getExtras().containsKey("Message")) {
	            String message = intent.getExtras().getString("Message");
	            String optionMsg = intent.getExtras().getString("optionMsg");
	            // Message must be a decimal integer string, because Integer.valueOf throws on
	            // anything else and that exception escapes onReceive.
	            GlobalSetting.ScreenSyncMessage screenSyncMessage = GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(message));
	            if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionSuccess)
	            {
	            	//close dialog
	            	if(progressdialog != null && progressdialog.isShowing())
	       		  progressdialog.hide();
	        		// dismiss() is wrapped and its exceptions are ignored, so a failure to close
	        		// the stale alert does not stop the messages that follow.
	        		if(alertDialog != null) {
	        			try {
	        				alertDialog.dismiss();
	        			} catch(Exception e) { }
					}
	        	}
	            // The return-to-bookcase case matches either the enum value or a raw string equal
	            // to GlobalSetting.screenSynScreenShotReturnBookCase. Either way the browser is
	            // closed, with no isReady or current-activity check.
	            if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase
	            		||message.equals(GlobalSetting.screenSynScreenShotReturnBookCase))
	            {
                    Log.i(DEV, "SyncWebviewActivityReceicer get screenSyncMessageRetuenBookcase");
	                if(syncWebviewReceicerHandler != null)
	     			{
	     				Message msg = new Message();
	     				msg.obj = "WEB_CLOSEBROWSER";
	     				syncWebviewReceicerHandler.sendMessage(msg);
	     			}
	            }
	            // Every page-level sync event (request info, page moves, scaling, animation,
	            // notes, exams) also syncs the browser. With URL "x" the handler gets
	            // "WEB_NAVIGATETO:x"; with no URL it gets "WEB_CLOSEBROWSER" when the sync web
	            // view is ready or in front.
	            if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageStartExam
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageEndExam)
	            {
                    Log.d(DEV, "SyncWebActivity get connectionMessageRequestSyncInfo ");
	                
	                if(intent.getExtras().containsKey("BrowserURLString"))
	                {
	                    String BrowserURLString = intent.getExtras().getString("BrowserURLString");
	                    Log.d(DEV, "SyncWebActivity get connectionMessageRequestSyncInfo BrowserURLString="+BrowserURLString);
	                    if(BrowserURLString != null && !BrowserURLString.equals(""))
	                    {
	                        BrowserURLString = "WEB_NAVIGATETO:"+BrowserURLString;
	                        if(syncWebviewReceicerHandler != null)
	                             {
	                                 Message msg = new Message();
	                                 msg.obj = BrowserURLString;
	                                 syncWebviewReceicerHandler.sendMessage(msg);
	                             }
	                    }
	                    else
	                    {
	                         if(SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity)
	                         {
	                             String browserSyncMessageStr = "WEB_CLOSEBROWSER";
	                             if(syncWebviewReceicerHandler != null)
	                             {
	                                 Message msg = new Message();
	                                 msg.obj = browserSyncMessageStr;
	                                 syncWebviewReceicerHandler.sendMessage(msg);
	                             }
	                         }
	                    }
	                }
	                else
	                {
	                    if(SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity)
	                    {
	                        String browserSyncMessageStr = "WEB_CLOSEBROWSER";
	                        if(syncWebviewReceicerHandler != null)
	                        {
	                            Message msg = new Message();
	                            msg.obj = browserSyncMessageStr;
	                            syncWebviewReceicerHandler.sendMessage(msg);
	                        }
	                    }
	                }
	            }
	            
	            if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL
	               ||screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser)
	            {
	            	Log.d(DEV, "screenSyncMessage="+screenSyncMessage);
	        		// A scroll that names a different page becomes a navigation and nothing more.
	        		// For example, with currentURL "a" and BrowserURLString "b" the handler gets
	        		// "WEB_NAVIGATETO:b" and the method returns. If the URL matches, the scroll
	        		// goes on below.
	        		if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser
							  && intent.getExtras().containsKey("BrowserURLString"))
	        		{
	        			String BrowserURLString = intent.getExtras().getString("BrowserURLString");
	        			// This path dereferences syncWebviewActivity and its currentURL, so both
	        			// must be set before a scroll message with a URL arrives.
	        			Log.d(DEV, "Pre="+syncWebviewActivity.currentURL+"  BrowserURLString="+BrowserURLString);
						if(!syncWebviewActivity.currentURL.equals(BrowserURLString))
						{
							 Log.d(DEV, "SyncWebActivity get browserSyncMessageScrollBrowser BrowserURLString="+BrowserURLString);
							 if(BrowserURLString != null && !BrowserURLString.equals("") && syncWebviewReceicerHandler != null)
							 {
								 Message msg = new Message();
								 msg.obj = "WEB_NAVIGATETO:"+BrowserURLString;
								 syncWebviewReceicerHandler.sendMessage(msg);
							 }
							 // Returns even when the new URL is empty or the handler is null, so
							 // in that case no scroll command is sent either.
							 return;
						}
	        		}
	        		// Each of the six browser messages in the condition above maps to one command.
	        		// optionMsg supplies the URL or scroll position for the navigate and scroll
	        		// variants.
	        		String browserSyncMessageStr = "";
	                if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL) {
	                	browserSyncMessageStr = "WEB_NAVIGATETO:"+optionMsg;
	                }
	                else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll) {
	                	browserSyncMessageStr = "WEB_SCROLLTO:"+optionMsg;
	                }
	                else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser) {
	                	browserSyncMessageStr = "WEB_OPENBROWSER";
	                }
	                else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser){
	                	browserSyncMessageStr = "WEB_CLOSEBROWSER";
	                }
	                else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL) {
	                	browserSyncMessageStr = "WEB_NAVIGATETO:"+optionMsg;
	                }
	                else if(screenSyncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser) {
	                	browserSyncMessageStr = "WEB_SCROLLTO:"+optionMsg;
	                }

		    		try
		    		{
		    			if(syncWebviewReceicerHandler != null)
		    			{
		    				Message msg = new Message();
		    				msg.obj = browserSyncMessageStr;
		    				syncWebviewReceicerHandler.sendMessage(msg);
		    			}
		    		}
		    		catch(Exception e)
		    		{
		    			Log.e(DEV, e.toString());
		    		}
	            }
	            
	            
	        }
        }
	}
	
}
