package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.File;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Media.MediaRecorderClass;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.SocialShare.InputSharedMessageLayout;
import jalsanor.hamastars.ebook.SocialShare.ScreenshotChoiceLayout;
import jalsanor.hamastars.ebook.SocialShare.SubScreenshotConfirmLayout;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.MusicRecordingLayout;

public class Controller {
	String DEV = "Controller";
	
	private Animation.AnimationListener animationListener;
	
	/**
	 * Fades from fully transparent to fully opaque over 300 ms. Every animation made here reports
	 * to the same shared listener.
	 */
	public Animation AlphaShowAnimation(int duration){
		
		Animation alphaAnimation = new AlphaAnimation(0,1);
		
		alphaAnimation.setDuration(300L);
		alphaAnimation.setAnimationListener(animationListener);
		
		
		return alphaAnimation;
	}
	
	/**
	 * Fades from fully opaque to fully transparent over 300 ms, using the same shared listener as
	 * the show animation.
	 */
	public Animation AlphaHideAnimation(int duration){
		
		Animation alphaAnimation = new AlphaAnimation(1,0);
		
		alphaAnimation.setDuration(300L);
		alphaAnimation.setAnimationListener(animationListener);
		
		
		return alphaAnimation;
	}	
	
	public GlobalSetting.CurrentTouchState currentTouchState;
	public GlobalSetting.PlayMode playMode;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	/**
	 * Zero-based index into ProcedureSliceList, so page 1 is index 0.
	 */
	public int CurrentSlice = 0;
	private Context activity;
	public MotherBoardContainer motherBoardContainer;
	public ImageSection imageSection;
	public ImageSection groupDiscussImageSection;
	public boolean isPostingFacebookPhoto = false;
	public InputSharedMessageLayout inputSharedMessageLayout;
	public SubScreenshotConfirmLayout subScreenshotConfirmLayout;
	public ScreenshotChoiceLayout screenshotChoiceLayout;
	public boolean hasCheckedFacebookPermission = false;
	public CountingDownLayout countingDownLayout = null;
	public CountingDownMinLayout countingDownMinLayout = null;
	public SingleRowMenuAdapter singleRowMenuAdapter = null;
	public TeachingCloudController teachingCloudController = null;
	public String externalPicturePath;
	public GlobalSetting.MediaRecordState mediaRecordState;
	public MediaRecorderClass mediaRecorderClass;
	public MusicRecordingLayout musicRecordingLayout;
	
	public Session facebookSession;
	public Session.StatusCallback facebookSessionStatuscallback;
	
	public GlobalSetting.ScreenshotChoice screenshotChoice;
	public String sharedMessage;
	ProgressDialog progressDialog;
	
	
	
	
	
	
	/**
	 * Does nothing when Config.checkNetworkEnable is off, and then GlobalSetting.hasNetwork keeps
	 * its previous value.
	 */
	public void checkNetwork(){
		if(Config.checkNetworkEnable){
			ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active connection, so it counts as no network.
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				GlobalSetting.hasNetwork=true;
			}else {
				GlobalSetting.hasNetwork=false;
				AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("錯誤")
				.setMessage("請檢查當前是否已連上網路！").setPositiveButton("是", null).show();	
			}			
		}
		


	}
	
	
/**
 * Launches the camera with request code 199 so the activity result can tell it apart from video
 * (198) and import (2).
 */
public void takenPictureController(){
	
	String pictureDic=Config.getTargetDirectoryPath() + File.separator
			 + Config.ResourceDirectoryPath + File.separator;
	
	Intent intent_TakenPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	
	// The file name is the current page index plus a random UUID, for example "3_<uuid>.dat", so
	// repeated captures on the same page never collide.
	File sdFile = new File(
			 pictureDic+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
	
	Uri outputFileUri = Uri.fromFile(sdFile);
	// Kept in a field because the camera writes to EXTRA_OUTPUT and its result intent need not
	// carry the path.
	externalPicturePath = sdFile.getAbsolutePath();
	
	// Single-page modes place the new picture at the container centre. Double-page modes use a
	// quarter of the width, which is the centre of the left page. For a 2048-wide container that
	// is x=1024 versus x=512.
	if (playMode != GlobalSetting.PlayMode.doublePage
			&& Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam){
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/2);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);
		
	}else{
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/4);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);	
	}
	Log.d(DEV,"takenPictureController outputFileUri="+outputFileUri+" requestCode=199");
	
	intent_TakenPicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	((Activity) activity).startActivityForResult(intent_TakenPicture, 199);
}

/**
 * Same layout and naming as the picture capture, but with request code 198 and the path saved in
 * externalPicturePath.
 */
public void takenVideoController(){
	

	String videoDic=Config.getTargetDirectoryPath() + File.separator
			 + Config.ResourceDirectoryPath + File.separator;
	
	Log.i(DEV, "videoDic:"+videoDic);
	
	Intent intent_TakenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	
	File sdFile = new File(
			videoDic+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
	
	Uri outputFileUri = Uri.fromFile(sdFile);
	externalPicturePath = sdFile.getAbsolutePath();
	
	if (playMode != GlobalSetting.PlayMode.doublePage
			&& Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam){
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/2);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);
		
	}else{
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/4);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);	
	}
	
	// 0 asks the camera for its low video quality.
	intent_TakenVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	intent_TakenVideo.putExtra(Intent.EXTRA_STREAM, outputFileUri);
	((Activity) activity).startActivityForResult(intent_TakenVideo, 198);
}
	
/**
 * Picks the first visible target in this order: group discussion image section, teaching-cloud
 * screenshot answer, whiteboard, then the current slice. When no current slice with a motherboard
 * is set, it falls back to currentProcedureSlice().
 */
public void addExternalPicture(String full_Path) {
	if (groupDiscussImageSection != null && groupDiscussImageSection.getVisibility()==View.VISIBLE){
		groupDiscussImageSection.addExternalPicture(full_Path);
    } else if (teachingCloudController !=null && teachingCloudController.screenShotAnswerImageSection !=null &&
    		teachingCloudController.screenShotAnswerImageSection.getVisibility() == View.VISIBLE){
        teachingCloudController.screenShotAnswerImageSection.addExternalPicture(full_Path); 	
    } else if (teachingCloudController != null && teachingCloudController.whiteBoardView!=null
    		&& teachingCloudController.whiteBoardView.getVisibility() == View.VISIBLE){
        teachingCloudController.whiteBoardView.addExternalPicture(full_Path);
	}else if(GlobalSetting.currentProcedureSlice!=null && GlobalSetting.currentProcedureSlice.motherboard != null){
	    GlobalSetting.currentProcedureSlice.addExternalPicture(full_Path);
	}else{
	    currentProcedureSlice()
		.addExternalPicture(full_Path);	
	}
}	

/**
 * The copy runs on a worker thread so the UI thread is not blocked. The handler receives what=1,
 * then what=0 after the copy, then what=2 with des in obj.
 */
public void addExternalVideo(final String source,final String des) {

    if(source!=null){
		progressDialog.setMessage("Loading...");

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 progressDialogHandler.sendEmptyMessage(1);
				 FileOperation.copyFile(source, des);
		    	progressDialogHandler.sendEmptyMessage(0);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = des;
				progressDialogHandler.sendMessage(msg);

		        
			}
		}).start();
    }else{
    	  Message msg = new Message();
		  msg.what = 2;
		  msg.obj =des;
		  progressDialogHandler.sendMessage(msg);
    }
	
	
}	

public void addExternalRotationObject(String[] all_path) {
	currentProcedureSlice()
				.addExternalRotationObject(all_path);
	
}	

public void addExternalPictureScrollObject(String[] all_path) {
	currentProcedureSlice()
				.addExternalPictureScrollObject(all_path);
    
} 


private Handler progressDialogHandler;
	
	/**
	 * The chooser gets no output location. externalPicturePath only reserves a destination name
	 * under the resource directory, using request code 2.
	 */
	public void importPictureController(){
		
		String pictureDic=Config.getTargetDirectoryPath() + File.separator
				 + Config.ResourceDirectoryPath + File.separator;
		
		  Intent photoOrVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		  photoOrVideoIntent.setType("image/*");
		  Intent destIntent = Intent.createChooser(photoOrVideoIntent, "選擇圖片");
		
		File sdFile = new File(pictureDic+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
		
		externalPicturePath = sdFile.getAbsolutePath();
		
		((Activity) activity).startActivityForResult(destIntent, 2);
	}
	public void showCountingDownLayout(){
		countingDownLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Both the full and the minimised countdown views are hidden together.
	 */
	public void hideCountingDownLayout(){
		this.countingDownMinLayout.setVisibility(View.GONE);
		this.countingDownLayout.setVisibility(View.GONE);
	}
	/**
	 * Acts as a toggle: calling it while the state is on hides the layout instead.
	 */
	public void showMusicRecordingLayout(){
		if(Main.controller.mediaRecordState == GlobalSetting.MediaRecordState.on){
			this.hideMusicRecordingLayout();
		}else{
			this.mediaRecordState = GlobalSetting.MediaRecordState.on;
			this.musicRecordingLayout.setVisibility(View.VISIBLE);
			InitialLayoutView.getSelf().replaceMusicRecordingLayout();
		}
		
		
	}
	public void hideMusicRecordingLayout(){
		this.mediaRecordState = GlobalSetting.MediaRecordState.off;
		this.musicRecordingLayout.setVisibility(View.GONE);
	}	
/**
 * Acts as a toggle: a null mediaRecorderClass means nothing is recording, so this call starts a
 * recording; otherwise it stops the current one.
 */
public void recordingVoiceController(){
		
		if(mediaRecorderClass==null){
			
			if (Config.StringsDic.containsKey("startrecording")){
				new ToastMsg(this.activity,Config.StringsDic.get("startrecording").toString()); 
			}else
				new ToastMsg(this.activity,"開始錄音");
			
			String targetPath=Config.getTargetDirectoryPath() + File.separator
					 + Config.ResourceDirectoryPath + File.separator+"Audio"+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat";
			
			mediaRecorderClass = new MediaRecorderClass(this.activity, targetPath);
			mediaRecorderClass.startRecord();					
			
			if (Config.touchHintEnable) {
				Main.controller.touchStateHint.setText("錄音中...");
				// The hint pulses between 10% and 100% opacity every 700 ms, reversing forever
				// until clearAnimation in the stop branch.
				AlphaAnimation alphaAni = new AlphaAnimation(0.1f, 1.0f);
				alphaAni.setDuration(700);
				alphaAni.setRepeatCount(AlphaAnimation.INFINITE);
				alphaAni.setRepeatMode(AlphaAnimation.REVERSE);
				Main.controller.touchStateHint.setAnimation(alphaAni);
				alphaAni.start();
				Main.controller.touchStateHint.setVisibility(View.VISIBLE);
				
			}
			



		}else{	
			
			if (Config.touchHintEnable) {
				Main.controller.touchStateHint.clearAnimation();
				Main.controller.touchStateHint.setVisibility(View.GONE);
			}
			if (Config.StringsDic.containsKey("stoprecording")){
				new ToastMsg(this.activity,Config.StringsDic.get("stoprecording").toString()); 
			}else
				new ToastMsg(this.activity,"結束錄音");
				
			mediaRecorderClass.endRecord();
			// The path must be read before the recorder reference is dropped on the next line.
			String targetFilePath=mediaRecorderClass.targetFilePath;
			
			mediaRecorderClass = null;
			
    		// The audio memo goes to the same slice that addExternalPicture would use when no
    		// overlay is visible.
    		if(GlobalSetting.currentProcedureSlice!=null && GlobalSetting.currentProcedureSlice.motherboard != null){
			    GlobalSetting.currentProcedureSlice.addAudioMemoObject(targetFilePath);				
			}else{
			    currentProcedureSlice()
				.addAudioMemoObject(targetFilePath);	
			}			
		}
		
	}	




public void shareScreenshotToSocialNetwork() {	//點選分享至社群網站/通訊軟體
	currentTouchState = GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork;
	adjustTouchState();
	
}

public void showScreenshotChoiceLayout() {
	final String functionName = "showScreenshotChoiceLayout";
	DebugMessage.functionLog(DEV, functionName);
	
	if (currentTouchState == GlobalSetting.CurrentTouchState.none) {
		DebugMessage.informationLog(DEV, functionName, "清除螢幕擷圖選項");
		screenshotChoiceLayout.setVisibility(View.GONE);
		subScreenshotConfirmLayout.setVisibility(View.GONE);
		inputSharedMessageLayout.setVisibility(View.GONE);
		imageSection.drawEraseSection(null);
		imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
	} else {
		DebugMessage.informationLog(DEV, functionName, "還原成最初的擷圖選項");
		screenshotChoiceLayout.setVisibility(View.VISIBLE);
		subScreenshotConfirmLayout.setVisibility(View.GONE);
		inputSharedMessageLayout.setVisibility(View.GONE);
		screenshotChoice = GlobalSetting.ScreenshotChoice.none;
		Main.controller.screenshotChoiceLayout.turnOffshareSubScreenButton();
		Main.controller.screenshotChoiceLayout.bringToFront();
	}
}

public void returnToInitialStateOfShareScreenshot() {
	// The choice is saved first because the else branch of showScreenshotChoiceLayout resets
	// screenshotChoice to none.
	GlobalSetting.ScreenshotChoice previousState = screenshotChoice;
	
	Utility.clearBookTouchState();
	
	// 使繪圖狀態變成閱讀狀態，並顯示最初的選項
	showScreenshotChoiceLayout();
	// 使繪圖狀態變成選擇分享至社群軟體狀態，並顯示相關提示
	shareScreenshotToSocialNetwork();
	// 顯示最初的選項
	showScreenshotChoiceLayout();
	
	// 使選項還原成前一個狀態
	screenshotChoice = previousState;
	
	// Restores the button state so it matches the choice that was saved.
	if (screenshotChoice == GlobalSetting.ScreenshotChoice.subScreen) {
		readyForSelectingSubScreenAndSharingToSocialNetwork();
	} else {
		cancelSelectingSubScreenAndSharingToSocialNetwork();
	}	
}

public void readyForSelectingSubScreenAndSharingToSocialNetwork() {
	screenshotChoice = GlobalSetting.ScreenshotChoice.subScreen;
	screenshotChoiceLayout.turnOnshareSubScreenButton();
}

public void cancelSelectingSubScreenAndSharingToSocialNetwork() {
	screenshotChoice = GlobalSetting.ScreenshotChoice.none;
	screenshotChoiceLayout.turnOffshareSubScreenButton();
}

public void shareScreenshotToLine(Activity activity) { //選擇Line做分享
	String PackageName = "jp.naver.line.android";
	String ClassName = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	if (checkLineInstalled()) {
		// A full-screen choice drops any previously selected rectangle before the capture.
		if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
			imageSection.screenshotRect = null;
		}
		
		Bitmap bmp = Utility.getScreenshot(imageSection, imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
		
		//分享至Line
		File bitmapFile = BitmapOperation.saveBitmapToFile(bmp, Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
		
		// 將路徑變成Uri
		Uri imgUri = Uri.fromFile(bitmapFile);

		Intent intent = new Intent(Intent.ACTION_SEND);	

		// Targets Line's chat picker directly rather than the system chooser, which is why
		// checkLineInstalled must pass first.
		intent.setClassName(PackageName, ClassName); 
		intent.setType("image/*");	//設定intent傳送的資料形態
		intent.putExtra(Intent.EXTRA_STREAM, imgUri); 
		activity.startActivity(intent);	
	}
	else{
		Toast.makeText(activity, Utility.getString("LINEAPPInstallMsg", "請先安裝Line"), Toast.LENGTH_SHORT).show();
	}
}

private boolean checkLineInstalled()
{
     
     // Flags 0 returns the basic list, and it is scanned for the Line package name.
     List<ApplicationInfo> appList = ((Activity) activity)
          .getPackageManager().getInstalledApplications(0);
     boolean lineInstallStatus = false; 
     for(ApplicationInfo ai : appList)
     {
    	 if(ai.packageName.equals("jp.naver.line.android"))
    	 {
    		 lineInstallStatus = true;
    		 break;
    	 }
     }

     return lineInstallStatus;
}

// 分享到臉書
public void shareScreenshotToFacebook(Activity activity) {	
	
	isPostingFacebookPhoto = true;
	// Reset just before the check, so a missing publish_actions permission is always requested on
	// this call.
	hasCheckedFacebookPermission = false;

	facebookSession = Session.getActiveSession();
	// isPostingFacebookPhoto stays true on the permission-request and login branches. It is
	// cleared only after a post has been started.
	if (facebookSession != null && facebookSession.isOpened()) { //表示已有facebookSession
		if (!facebookSession.getPermissions().contains("publish_actions")
		 && !hasCheckedFacebookPermission) {
			hasCheckedFacebookPermission = true;	
			
			Session.NewPermissionsRequest permission = new Session.NewPermissionsRequest(activity, "publish_actions");
			facebookSession.requestNewPublishPermissions(permission);
			
		} else { //表示已有facebookSession，且已有權限
			postPhotoByFacebookFeedDialog(facebookSession, sharedMessage);
			
			isPostingFacebookPhoto = false;	// 無論是否真的有post去facebook，都把posting flag設回去
		}

	} else { //尚未有facebookSession			    
		// With no open session, login is started and the flow continues in
		// facebookSessionStatuscallback.
		Session.openActiveSession(activity, true, facebookSessionStatuscallback);			    
	}
}

private void postPhotoByFacebookFeedDialog(Session session, String message) {
	
	DebugMessage.functionLog(DEV, "postPhotoByFacebookFeedDialog");
	
	if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
		imageSection.screenshotRect = null;
	}
	
	Bitmap bmp = Utility.getScreenshot(imageSection, imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
	
	Request request = Request.newUploadPhotoRequest(session, bmp, 
			new Request.Callback() {

				@Override
				public void onCompleted(Response response) {			                			
					ToastMsg toastMsg = new ToastMsg(activity, Utility.getString("uploadSuccess", "上傳成功"));
				}
			});
	
	Bundle parameters = request.getParameters();
	
	// In review builds only the user's message is posted. Otherwise the source name and link from
	// the string table are appended after a blank line.
	if (!Config.isForFacebookReview) {
		String sourceApp = Utility.getString("sharedFromHamastar", "分享自範例科技");
		String sourceAppHttp = Utility.getString("sharedFromHamastarHttp", "http://www.publisher-one.example/");
		parameters.putString("message", sharedMessage + "\n\n" + sourceApp + "\n" + sourceAppHttp);
	}
	else {
		parameters.putString("message", sharedMessage);		
	}
	
	request.setParameters(parameters);
	// The upload runs asynchronously, and the toast is shown from its completion callback.
	request.executeAsync();
}

public void shareScreenshotViaEmail(){
	
	if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
		imageSection.screenshotRect = null;
	}
	
	Bitmap bmp = Utility.getScreenshot(imageSection,
			imageSection.screenshotRect,
			Bitmap.Config.ARGB_8888);

	File bitmapFile = BitmapOperation.saveBitmapToFile(bmp, Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
	// 將路徑變成Uri
	Uri imgUri = Uri.fromFile(bitmapFile);
	
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // The message/rfc822 type narrows the chooser to mail apps.
    emailIntent.setType("message/rfc822");
    
    emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri); 
    
    String sourceApp; 
    if (Config.StringsDic.containsKey("sharedFromHamastar")){
    	sourceApp = Config.StringsDic.get("sharedFromHamastar").toString();
	}else
		sourceApp="分享自範例科技";
    String sourceAppHttp ;
    if (Config.StringsDic.containsKey("sharedFromHamastarHttp")){
    	sourceAppHttp = Config.StringsDic.get("sharedFromHamastarHttp").toString();
	}else
		sourceAppHttp="http://www.publisher-two.example/";
    
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedMessage + "\n\n" 
    		+ sourceApp + "\n" + sourceAppHttp);

    try {
        ((Activity) activity).startActivity(Intent.createChooser(emailIntent, "Send mail..."));            
    } catch (ActivityNotFoundException ex) {
    	// If no app handles the chooser, the exception is swallowed and nothing is shown.
    	;
    }
}

public void plusPage(boolean showHint){

	// Normally the new page is inserted right after the current one. With 3 pages and
	// CurrentSlice=1, it goes in at index 2.
	int newSliceIndex = CurrentSlice + 1; // 加第2頁在索引1
	// On the last page the new page takes the current index and pushes the current page down. With
	// 3 pages and CurrentSlice=2, the new page lands at 2 and the old page moves to 3.
	if(ProcedureSliceList.size()==CurrentSlice+1){
		newSliceIndex = CurrentSlice;
	}
	
	if(showHint){
		new ToastMsg(activity,"新增第"+(newSliceIndex+1)+"頁");
	}
	
	ProcedureSliceList.add(newSliceIndex, IndexCreator.createProcedureSlice(
			activity, newSliceIndex, Main.motherBoardWidth,
			Main.motherBoardHeight, 1));
	setProcedureSliceList(ProcedureSliceList);
	// Inserting shifts every later slice, so sliceIndex is renumbered to match its list position
	// again.
	for(int i=0;i<ProcedureSliceList.size();i++){
		GeneralProcedureSlice gp = ProcedureSliceList.get(i);
		gp.sliceIndex = i;
	}

	jumpPage(newSliceIndex);
	// Cached thumbnails are keyed to the old positions, so the cache is cleared before the list is
	// redrawn.
	singleRowMenuAdapter.thumbnailView.clear();	
	singleRowMenuAdapter.notifyDataSetChanged();
	
}

}
