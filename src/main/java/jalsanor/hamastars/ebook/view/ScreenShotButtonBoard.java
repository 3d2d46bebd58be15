/*
 * Shows a row of four buttons that drive screenshot sync through the shared Main.controller: take
 * a picture, pick a picture from an album, toggle sync, and close the board. Button sizes and left
 * offsets are chosen once in the constructor from the platform and screen density, then passed to
 * getButton, which positions each button by margins. Creating the board also switches the
 * controller to the Send state and broadcasts a show-screenshot message. The sync button's
 * background reflects the controller state through reset, which is called after every state
 * change.
 */
package jalsanor.hamastars.ebook.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.UUID;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ScreenShotButtonBoard extends RelativeLayout{
	final String DEV = "ScreenShotButtonBoard";
	Context context;
	
	Button takenPicBtn;
	Button openAlbumBtn;
	Button syncBtn;
	Button closeBtn;
	/**
	 * btnWidth and btnHeight size every button; x1 to x3 are the left offsets of the second to
	 * fourth buttons, the first sitting at 0.
	 */
	int btnWidth;
	int btnHeight;
	int btnWidth2;
	int x1;
	int x2;
	int x3;
	
	public ScreenShotButtonBoard(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundResource(R.drawable.syncbg);
		// Tablets pick sizes by density. At 320 dpi or more, the base 100 by 45 and 110-pixel
		// steps are doubled to 200 by 90 and 220. From 240 dpi, they are about 1.5 times larger,
		// 150 by 67 with 165 steps. Other devices keep the base values.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			btnWidth = 100;
			btnHeight = 45;
			btnWidth2 = 60;
			x1 = 110;
			x2 = 220;
			x3 = 330;
			
			if (Config.device_screenLayoutDpi >= 320) {
				btnWidth = 200;
				btnHeight = 90;
				btnWidth2 = 120;
				x1 = 220;
				x2 = 440;
				x3 = 660;
			}else if(Config.device_screenLayoutDpi >= 240){
				btnWidth = 150;
				btnHeight = 67;
				btnWidth2 = 90;
				x1 = 165;
				x2 = 330;
				x3 = 495;
			}
		}else{
			btnWidth = 100;
			btnHeight = 45;
			btnWidth2 = 60;
			x1 = 110;
			x2 = 220;
			x3 = 330;
		}
		initial();
	}
	
	/**
	 * The sync button shows as selected for both Send and Receiver, and as unselected for any
	 * other state.
	 */
	public void reset(){
		if(Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Send){
			syncBtn.setBackgroundResource(R.drawable.syncbtn_selected);
		}else if(Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Receiver){
			syncBtn.setBackgroundResource(R.drawable.syncbtn_selected);
		}else{
			syncBtn.setBackgroundResource(R.drawable.syncbtn_unselected);
		}
	}
	
	/**
	 * Each label falls back to an alternate key, or for close to a default text, when the
	 * preferred key is absent.
	 */
	private void initial(){
		// Each label falls back to an alternate key (or, for close, a default text) when the
		// preferred one is absent from the strings table.
		if(Config.StringsDic.containsKey("takenPic"))
			takenPicBtn = getButton(Config.StringsDic.get("takenPic"), 0, 0, btnWidth, btnHeight);
		else{
			takenPicBtn = getButton(Config.StringsDic.get("photo"), 0, 0, btnWidth, btnHeight);
		}
		
		
		if(Config.StringsDic.containsKey("openAlbum"))
			openAlbumBtn = getButton(Config.StringsDic.get("openAlbum"), x1, 0, btnWidth, btnHeight);
		else{
			openAlbumBtn = getButton(Config.StringsDic.get("photoAlbum"), x1, 0, btnWidth, btnHeight);
		}
		
		if(Config.StringsDic.containsKey("sync"))
			syncBtn = getButton(Config.StringsDic.get("sync"), x2, 0, btnWidth, btnHeight);
		else{
			syncBtn = getButton(Config.StringsDic.get("synchronize"), x2, 0, btnWidth, btnHeight);
		}
		
		if(Config.StringsDic.containsKey("closeMsg"))
			closeBtn = getButton(Config.StringsDic.get("closeMsg"), x3, 0, btnWidth, btnHeight);
		else{
			closeBtn = getButton("關閉", x3, 0, btnWidth, btnHeight);
		}
		
		
		this.addView(takenPicBtn);
		this.addView(openAlbumBtn);
		this.addView(syncBtn);
		this.addView(closeBtn);
		takenPicBtn.setOnClickListener(takenPicBtnListener);
		openAlbumBtn.setOnClickListener(openAlbumBtnListener);
		syncBtn.setOnClickListener(syncBtnListener);
		closeBtn.setOnClickListener(closeBtnListener);
		// 開啟發送模式
		Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Send);
		Main.controller.sendScreenSyncMessageShowScreenshot();
		reset();
	}
	
	View.OnClickListener takenPicBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Main.controller.takenPictureController();
		}
	};
	
	View.OnClickListener openAlbumBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Builds a new unique file path in the resource directory, named after the current
			// slice plus a random UUID, so repeated picks never overwrite each other.
			String pictureDic = Config.getTargetDirectoryPath() + File.separator
	        + Config.ResourceDirectoryPath + File.separator ;

			File picFile = new File(pictureDic
				+ Main.controller.CurrentSlice + "_"
				+ UUID.randomUUID().toString() + ".dat");

			// The target path is stored on the controller, and both coordinates are reset to -1,
			// before the picker is launched.
			Main.controller.externalPicturePath = picFile.getAbsolutePath();
			Main.controller.externalPictureX = -1;
			Main.controller.externalPictureY = -1;
			// The action string is the app's package name plus ACTION_PICK, and the context is
			// cast to Activity, so the board must be created with an Activity. Request code 200 is
			// the value the activity result will carry.
			Intent i = new Intent(ScreenShotButtonBoard.this.context.getPackageName()+".ACTION_PICK");
			((Activity) ScreenShotButtonBoard.this.context).startActivityForResult(i, 200);
		}
	};
	
	View.OnClickListener syncBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// On the sending device, a closed sync first asks for confirmation, while an open one
			// (Send or Receiver) is closed and a hide message is sent. On any other device, sync
			// is closed locally and the shown screenshot is cleared.
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){
				if(Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Close){
					AlertMessage alertMessage = new AlertMessage(ScreenShotButtonBoard.this.context);
					if (Config.StringsDic.containsKey("openScreenshotSync")) {
						alertMessage.setTitle(Config.StringsDic.get("openScreenshotSync"));
					} else {
						alertMessage.setTitle("是否開啟此畫面同步?");
					}
					alertMessage.createAlertDialog();
					//有取消
					alertMessage.getAlertDialog()
					.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
					//有確定(先取submit 若有有定義就換成定義的字
					
					String submitStr = Utility.getString("submit", "確定");
					
					
					// The dialog is asynchronous, so the reset at the end of onClick runs before
					// the user answers. The positive action therefore calls reset again after
					// switching to Send.
					alertMessage.getAlertDialog()
					.setPositiveButton(
							submitStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Send);
									Main.controller.sendScreenSyncMessageShowScreenshot();
									reset();
								}
							});
					
					// Not cancelable, so the dialog can be left only through one of its two
					// buttons; the cancel button has no listener and leaves the state Close.
					alertMessage.getAlertDialog().setCancelable(false);
					alertMessage.getAlertDialog().show();
					
					
					
				}else{
					Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Close);
					Main.controller.sendScreenSyncMessageHideScreenshot();
				}
			}else{
				Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Close);				
				Main.controller.screenshotView.setImage(-1, null);
			}
			reset();
		}
	};
	
	View.OnClickListener closeBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Hides the board through the controller's reference, then sets the button state to
			// off before the button controller reacts to the new state.
			if(Main.controller.screenShotButtonBoard != null)
				Main.controller.screenShotButtonBoard.setVisibility(View.GONE);
			Main.controller.setScreenButtonState(GlobalSetting.ScreenButtonState.off);
			Main.controller.buttonController.screenShotStateControl();
		}
	};
	
	
	/**
	 * The layout params carry no placement rules, so each button sits at the parent's top-left,
	 * offset by leftMargin x and topMargin y.
	 */
	private Button getButton(String text, int x, int y, int w, int h){
		Button btn = new Button(context);	
		btn.setText(text);						
		btn.setTextColor(Color.WHITE);
		btn.setPadding(1, 1, 1, 1);
		btn.setBackgroundResource(R.drawable.syncbtn_unselected);
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(w, h);						
		params.leftMargin = x ;
		params.topMargin = y;
				
		btn.setLayoutParams(params);
		return btn;
	}
}
