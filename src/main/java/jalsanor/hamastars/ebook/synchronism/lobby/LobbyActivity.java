/*
 * Hosts the screen-sync lobby as a full-screen activity. It builds a LobbyController, publishes it
 * through the static lobbyController field, registers a LobbyBroadcastReceiver for the package's
 * MAIN_RECEIVER action, and loads the controller's lobby and console views into a ViewFlipper. The
 * ShowWhich intent extra picks which view appears first. The receiver is registered in onCreate,
 * registered again in onResume only when the field is null, and unregistered on back press and
 * again in onDestroy.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyActivity extends Activity {
	
	private final String DEV = "LobbyActivity";	
	private RelativeLayout mainLayout; 
	private Activity activity;
	/**
	 * Stays true when the launching intent has no extras or lacks this key.
	 */
	private boolean isConsoleViewBackToLobby = true;
	/**
	 * Static so LobbyBroadcastReceiver can reach the views through LobbyActivity.lobbyController;
	 * each onCreate replaces it.
	 */
	public static LobbyController lobbyController;
	private Context context;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // After a settings reset the app is restarted and none of the setup below runs.
        if(GlobalSetting.valueHasBeenReseted){
			Utility.restartApp(this);
	    	return;
		}
        
        activity = this;
        context = this;
		GlobalSetting.currentActivity = this;
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, 
        		LayoutParams.FLAG_FULLSCREEN);
		
		if(Config.screenKeepOnEnable){		
			getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, 
					LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		
		if(this.getIntent().getExtras() != null){
			isConsoleViewBackToLobby = this.getIntent().getExtras().getBoolean("isConsoleViewBackToLobby", true);
		}
		
		lobbyController = new LobbyController(context, isConsoleViewBackToLobby);
		
		lobbyController.lobbyBroadcastReceiver = new LobbyBroadcastReceiver(this);
		try{
			// A failed registration is only logged; onResume will not retry, because the field is
			// already non-null.
			Utility.registerAppReceiver(this, lobbyController.lobbyBroadcastReceiver, Config.PackageName + "MAIN_RECEIVER");
		}catch(Exception message){
			Log.e(DEV, message.toString());
		}
		
		lobbyController.viewFlipper = new ViewFlipper(context);

		lobbyController.initial();
		// Child order matters: the lobby becomes child 0 and the console child 1, the indices that
		// showLobbyView and showConsoleView select.
		lobbyController.viewFlipper.addView(lobbyController.lobbyView);
		lobbyController.viewFlipper.addView(lobbyController.consoleView);
		
    	// Runs after both children are added, so setDisplayedChild has a child to switch to.
    	getIntentInfo();
    	
    	mainLayout.addView(lobbyController.viewFlipper, new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT,
    			RelativeLayout.LayoutParams.FILL_PARENT));
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if(GlobalSetting.valueHasBeenReseted){
			Utility.restartApp(this);
	    	return;
		}
        
    	if(lobbyController.lobbyBroadcastReceiver == null){     
    		lobbyController.lobbyBroadcastReceiver = new LobbyBroadcastReceiver(this);
    		Utility.registerAppReceiver(this, lobbyController.lobbyBroadcastReceiver, Config.PackageName + "MAIN_RECEIVER");
    	}
    }
    
    @Override
    protected void onDestroy() {
    	if(lobbyController != null && lobbyController.lobbyBroadcastReceiver != null){
    		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    		// registered, for example one already removed on back press, so that error is ignored.
    		try{
    			this.unregisterReceiver(lobbyController.lobbyBroadcastReceiver);
    		}catch (IllegalArgumentException e) {
    			
    		}
    	}
    	super.onDestroy();
    }
 	
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (event != null){
			 if (keyCode == KeyEvent.KEYCODE_BACK){
				 if(Config.isCanNotInterruptSync){
	                 // When the config forbids interrupting sync, a non-host device passes
	                 // KEYCODE_0 instead of back to the default handler, so the activity stays
	                 // open.
	                 if(GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateNonHost){ 
	                	 return super.onKeyDown(KeyEvent.KEYCODE_0, event);
	                 }
				 }
                 
                 // The field is not cleared after unregistering, so onDestroy tries again and
                 // ignores the resulting exception.
                 if(lobbyController.lobbyBroadcastReceiver!=null){
                 	try{
                 		context.unregisterReceiver(lobbyController.lobbyBroadcastReceiver);         
                 	}catch (IllegalArgumentException e) {
                 	
                 	}  
                 }
			     finish();
			     overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		     }
		 }
		 
		 // After finish(), the back key still reaches the default handler.
		 return super.onKeyDown(keyCode, event);
	 }
    
    private void getIntentInfo(){
    	if(activity.getIntent().getExtras()!=null){
    		if(getIntent().getExtras().containsKey("ShowWhich")){
    			String ShowWhich = getIntent().getExtras().getString("ShowWhich");
    			// Any other ShowWhich value changes nothing and leaves the flipper on its first
    			// child; the lobby case asks for room info with auto-enter set.
    			if(ShowWhich.equals("LobbyView")){
    				lobbyController.showLobbyView(true);
    			}else if(ShowWhich.equals("ConsoleView")){
    				lobbyController.showConsoleView();
    			}else if(ShowWhich.equals("VideoSenderView")){
    				lobbyController.showVideoSenderView();
    			}else if(ShowWhich.equals("AudioSenderView")){
    				lobbyController.showAudioSenderView();
    			}
    		} 
    	}
    }
}
