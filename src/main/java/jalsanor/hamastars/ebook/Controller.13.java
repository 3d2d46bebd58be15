package jalsanor.hamastars.ebook;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.Record.WrongQuestionMinView;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.WebCamView;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.HelpView;
import jalsanor.hamastars.ebook.view.SearchEngineView;

/*
 * this is Book controller
 * */
public class Controller{
	
	public MotherBoardContainer motherBoardContainer;
	
	public LocalRecordOperation localRecordOperation;
	public String randomQuestionV2Type;
	public RelativeLayout wrongQuestionViewContainer;
	public WrongQuestionView wrongQuestionView;
	public WrongQuestionMinView wrongQuestionMinView;
	
	public RelativeLayout examRevisedViewContainer = null;
	public ExamRevisedView examRevisedView = null;
	public ExamRevisedMinView examRevisedMinView = null;
	
	public RelativeLayout countingDownLayoutContainer = null;
	public CountingDownLayout countingDownLayout = null;
	public CountingDownMinLayout countingDownMinLayout = null;
	
	public ViewFlipper toolBarFlipper = null;
	public RelativeLayout toolBar = null;
	public RelativeLayout topToolBar = null;
	public ToolBarDisplayButton toolBarDisplayButton = null;
	public ButtonController buttonController = null;
	private Handler delayHandler;
	public HelpView helpView;
	
	/**圖書館**/
	public GalleryContainerView galleryContainer;

	public FullScreenView fullScreenView;
	public Bitmap screenShotBitmap;
	private Context activity;
	private Animation.AnimationListener animationListener;

	public List<GeneralProcedureSlice> ProcedureSliceList;
	public MotherBoard TransparentMotherBoard;
	
	/**浮水印**/
	public RelativeLayout watermarkContainer;

	/**網路攝影機**/
	public RelativeLayout webCamContainer;
	
	public RelativeLayout mainLayout;
	
	/**搜尋引擎**/
	public SearchEngineView searchEngine;
	public RelativeLayout searchEngineContainer;
	
	
	/**取得MotherBoardContainer的截圖
	 * @return Bitmap**/
	public Bitmap getMotherboardContainerBitmap(){
		Bitmap screenShotBitmap;
		// PageTurnEffectSmooth decides which container class motherBoardContainer must be. The
		// casts below throw ClassCastException if the setting and the actual container disagree.
		// The local variable hides the field, so this call leaves the screenShotBitmap field
		// unchanged.
		if(Config.PageTurnEffectSmooth)
			screenShotBitmap = FileOperation.loadBitmapFromView((PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer);
		else
			screenShotBitmap = ((PageCurlMotherBoardContainer)Main.controller.motherBoardContainer).getBitmap();
		
		return screenShotBitmap;
	}
	
	/**儲存歷史紀錄，採List機制**/
	@SuppressWarnings({ "unchecked", })
	public void saveToHistoryXMLbyList(String Date,String Type,String Score,String Time){
		localRecordOperation.parseHistoryXML();
		List<Object> historyList = localRecordOperation.historyList;
		if(historyList==null){
			historyList = new ArrayList<Object>();
		}
		
		HashMap<String, Object> singleCQ = new HashMap<String, Object>();
		singleCQ.put("Date", Date);
		singleCQ.put("Type", randomQuestionV2Type);
		singleCQ.put("Score",Score);
		singleCQ.put("Time",Time);
		
		historyList.add(singleCQ);
		if(historyList.size()>20){
			historyList.remove(0); //只記錄最後20筆
		}
		
		localRecordOperation.saveToHistoryXMLbyList(historyList);
	}
	
	/**同步白板物件，依頁碼與ID做同步**/
	public void syncWhiteBoradObject(int Page,String ID,String Do){
		
		Log.i("SYNC","syncWhiteBoradObject Page " + Page + ": id:" + ID + " do:" + Do) ;
		
		if(Page>=0&&Page<ProcedureSliceList.size()){ //如果目前頁碼存在
			if(ProcedureSliceList.get(Page).procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter"))
				((MouseDragDropProcedureSlice)ProcedureSliceList.get(Page)).syncWhiteBoradObject(ID, Do);
			else
				ProcedureSliceList.get(Page).syncWhiteBoradObject(ID, Do);
		}
	}
	
	/**螢幕截圖**/
	public byte[] screenShot(){
		// Unlike getMotherboardContainerBitmap, this keeps the captured bitmap in the
		// screenShotBitmap field.
		screenShotBitmap = FileOperation.loadBitmapFromView(mainLayout);
		return FileOperation.Bitmap2Bytes(screenShotBitmap,null);
	}
	
	/*設備同步相關*/
	public Thread screenShotSynThread;
	public boolean screenShotEnable;
	private Runnable screenShotSyn_Runnalbe;
	Handler socketHandler;
	String DEV = "Controller";
	
	/**
	 * Each piece is created once and reused. Once screenShotSynThread is set it is never cleared
	 * here, so calling this again after the loop has ended does not start a new thread.
	 */
	public void startScreenShot() {
		if (screenShotSyn_Runnalbe == null) {
			screenShotSyn_Runnalbe = new Runnable() {
				public void run() {
					// Clearing screenShotEnable ends the loop, but only after the current 3000 ms
					// sleep and one more send.
					while (screenShotEnable) {
						Log.d(DEV, "screenShotEnable=" + screenShotEnable);
						try {
							Thread.sleep(3000);
							sendMessage("SendShot", "");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		
		if(socketHandler == null){
			// A Handler built without a Looper binds to the calling thread. This method must
			// therefore run on a thread with a Looper, and the capture in sendScreenShot runs
			// there rather than on the sleeping thread.
			socketHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Every message here comes from sendMessage, which always sets "type".
					if (msg.getData().getString("type").equals("SendShot")) {
						Log.d(DEV, "SendShot");
						// Both flags are read when each tick arrives. Turning either one off skips
						// sending without stopping the thread, and any exception from
						// sendScreenShot is dropped.
						if (Config.screenSynchronousEnable
								&& Config.screenSynScreenShotEnable) {
							try {
								Main.controller.sendScreenShot();
							} catch (Exception e) {
							}
						}
					}
				}
			};
		}
		
		if (screenShotSynThread == null) {
			screenShotSynThread = new Thread(screenShotSyn_Runnalbe);
			screenShotEnable = true;
			screenShotSynThread.start();
		}
		
		
	}
	

	/**控制視訊的流程**/
	public void videoSyncController(){
			// This toggles the camera. A view already in webCamContainer is released and dropped.
			// A view under another parent is reset and moved back. If there is no view, or its
			// thisView is null, a new WebCamView is created.
			if(GlobalSetting.webCamView!=null&&GlobalSetting.webCamView.thisView!=null){
				if(GlobalSetting.webCamView.getParent()==webCamContainer){
					// The view is detached before release, and the global is nulled so the next
					// call takes the create branch.
					webCamContainer.removeView(GlobalSetting.webCamView);
					GlobalSetting.webCamView.release();
					GlobalSetting.webCamView = null;
					buttonController.buttonImageControlWebCam(false);
				}else{
					((ViewGroup)GlobalSetting.webCamView.getParent()).removeView(GlobalSetting.webCamView);
					GlobalSetting.webCamView.reset();
					webCamContainer.addView(GlobalSetting.webCamView);
					webCamContainer.bringToFront();
					buttonController.buttonImageControlWebCam(true);
				}
			}
			else{
				GlobalSetting.webCamView = new WebCamView(activity);
				webCamContainer.addView(GlobalSetting.webCamView);
				webCamContainer.setBackgroundColor(Color.TRANSPARENT);
				webCamContainer.bringToFront();
				buttonController.buttonImageControlWebCam(true);
			}
	}
	
	/**將訊息類型交給socketHandler處理**/
	private void sendMessage(String type, String msg){
		// Only the type is put in the bundle; the msg argument is not carried.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		message.setData(data);
		socketHandler.sendMessage(message);
	}
	
	/**設備同步相關
	 * @param messageDataTypeApplicationSyncMessage**/
	public void sendApplicationSyncMessage(byte[] messageDataTypeApplicationSyncMessage){
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeApplicationSyncMessage(messageDataTypeApplicationSyncMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	public void sendBookSyncMessage(String BookSyncMessage){
		
		Log.i("SYNC","sendBookSyncMessage " + BookSyncMessage);
		
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeBookSyncMessage(BookSyncMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	public void sendApplicationSyncMessage(String ApplicationSyncMessage){
		/*非囧司令不能傳送同步訊息*/
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			
			Log.i("SYNC","sendApplicationSyncMessage " + ApplicationSyncMessage);
			
			MessagePackage messagePackage = new MessagePackage();
			messagePackage.addMessageDataTypeApplicationSyncMessage(ApplicationSyncMessage);
			MessagePackageController.sendMessageToServer(activity, messagePackage);
		}
	}
	
	public void sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage, String browserSyncMessage){
		/*非囧司令不能傳送同步訊息*/
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			MessagePackage messagePackage = new MessagePackage();
			messagePackage.addMessageDataTypeBrowserSyncMessage(screenSyncMessage, browserSyncMessage);
			MessagePackageController.sendMessageToServer(activity, messagePackage);
		}
	}
	
	public void sendBroadcast(GlobalSetting.ScreenSyncMessage screenSyncMessage,String OptionalMessage){
		Log.d(DEV, GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)+"  "+OptionalMessage);
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(screenSyncMessage, OptionalMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	public void sendBroadcast(GlobalSetting.ScreenSyncMessage screenSyncMessage,byte[] OptionalMessage){
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(screenSyncMessage, OptionalMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	/******************************************
	 * 
	 * 同步-特殊同步訊息請以此方法發出
	 * 
	 *******************************************/
	public void sendWithExtarMessage(GlobalSetting.MessageDataType messageDataType, GlobalSetting.ScreenSyncMessage screenSyncMessage,String OptionalMessage,byte[] OptionalMsgByte,GlobalSetting.MessageDataType messageDataTypeExtra ,String ExtraMessage,byte[] ExtraOptionalMsgByte){
		/*Send Message To Service*/
		Intent intentSend = new Intent(Config.PackageName+"SERVICE_RECEIVER");
		Bundle bundleSend = new Bundle();
		bundleSend.putInt("MessageDataType", GlobalSetting.MessageDataType.intfromMessage(messageDataType));
		bundleSend.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage));
		
		// An empty or null OptionalMessage adds no "OptionMsg" key at all.
		if(OptionalMessage!=null&&!OptionalMessage.equals("")) bundleSend.putString("OptionMsg", OptionalMessage);
		if(OptionalMsgByte!=null) bundleSend.putByteArray("ByteOptionMsg", OptionalMsgByte);
		
		if (messageDataTypeExtra!=null) bundleSend.putInt("ExtraType", GlobalSetting.MessageDataType.intfromMessage(messageDataTypeExtra));
		// Either extra payload only sets the HasExtraString flag; neither the string nor the bytes
		// are put in this bundle.
		if (ExtraMessage!=null&&!ExtraMessage.equals("")) bundleSend.putBoolean("HasExtraString", true);
		if (ExtraOptionalMsgByte!=null) bundleSend.putBoolean("HasExtraString", true);
		
		Log.d(DEV, "sendWithExtarMessage 1");
		
		intentSend.putExtras(bundleSend);
		// This reaches the service by broadcast action rather than through
		// MessagePackageController.
		activity.sendBroadcast(intentSend);
		Log.d(DEV, "sendWithExtarMessage 2");
	}	
	
	/**向發送端請求所有書本資訊**/
	public void requestAllBookInfo(){
		Log.d("20140212", "電子書發出requestAllBookInfo");
		/*頁面資訊*/
		MessagePackage messagePackage = new MessagePackage();
		// Each request goes in its own package, in this order: page, notes, scale/scroll, played
		// animations, screenshot.
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);
		/*筆記資料*/
		messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);
		/*MotherBoard相關(縮放比例、移動位置)*/
        if(Config.screenSyncVersion >= 1.6){
            messagePackage = new MessagePackage();
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, messagePackage);
        }else{
            messagePackage = new MessagePackage();
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard, "");
            MessagePackageController.sendMessageToServer(activity, messagePackage);
            messagePackage = new MessagePackage();
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, messagePackage);
        }
		/*已Play過的動畫*/
		messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);
		/*目前遠端司令端圖面*/
		messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);

		// An empty message is posted to delayHandler one second after the requests are queued.
		delayHandler.sendMessageDelayed(new Message(), 1000);
	}
	
	/*停止同步*/
	public void setSynMessageState(){
		//發送者不能中斷
		if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender){
			new ToastMsg(activity,Config.StringsDic.get("sendcannotstop"),30);
		}
		
		//接收者同步離線
		else if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateReceiver){
			
			// In this mode the connection closes at once without asking, and the confirmation
			// dialog below is still shown afterwards.
			if(Config.isExecutiveYuanV2){
				
                MessagePackage messagePackage = new MessagePackage();
                // The close is sent as a connection message from version 1.6, otherwise as a
                // screen sync message.
                if(Config.screenSyncVersion >= 1.6){
                    messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                }
                else {
                    messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                }
                MessagePackageController.sendMessageToServer(activity, messagePackage);
                // The state is reset before the service is told to stop. The button image is then
                // refreshed to match, and only if the button exists.
                GlobalSetting.screenSynState= GlobalSetting.ScreenSynState.screenSynStateNone;
                /*停止service*/
				Intent intentMain = new Intent(Config.PackageName+"MAIN_RECEIVER");
				Bundle bundleMain = new Bundle();
				bundleMain.putString("StopService", "");
				intentMain.putExtras(bundleMain);
				activity.sendBroadcast(intentMain);
                if(buttonController!=null&&buttonController.synButton!=null)
                    buttonController.buttonImageControl(buttonController.synButton);
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setMessage("是否停止同步");
			alert.setPositiveButton(Config.StringsDic.get("okMsg"),new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					MessagePackage messagePackage = new MessagePackage();
                    if(Config.screenSyncVersion >= 1.6){
                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                    }
                    else {
                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                    }
                    MessagePackageController.sendMessageToServer(activity, messagePackage);
                    GlobalSetting.screenSynState= GlobalSetting.ScreenSynState.screenSynStateNone;
                    /*停止service*/
					Intent intentMain = new Intent(Config.PackageName+"MAIN_RECEIVER");
					Bundle bundleMain = new Bundle();
					bundleMain.putString("StopService", "");
					intentMain.putExtras(bundleMain);
					activity.sendBroadcast(intentMain);
                    if(buttonController!=null&&buttonController.synButton!=null)
                        buttonController.buttonImageControl(buttonController.synButton);
				}
			});

			// Cancel does nothing, and the connection stays open.
			alert.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
			alert.show();
		}
	}
	
	public void sendScreenShot(){
		Log.d(DEV, "sendScreenShot");
		// The whole mainLayout is captured, not only the book container.
		byte[] screenByte = Main.controller.screenShot();
		MessagePackage messagePackageScreenShot_typpe1 = new MessagePackage();
		messagePackageScreenShot_typpe1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncScreenShot, screenByte);
		MessagePackageController.sendMessageToServer(activity,
				messagePackageScreenShot_typpe1);
	}
	
	private byte[] subByte(byte[] b, int off, int length) {
		byte[] b1;
		// A zero length returns null, not an empty array.
		if(length==0) b1 = null;
		else{
			b1 = new byte[length];
			// For example, off 2 and length 3 copies b[2], b[3] and b[4]. An index past the end of
			// b is logged and leaves a zero in that slot.
			for (int i = off; i < off + length; i++) {
				try {
					b1[i - off] = b[i];
				} catch (Exception e) {
					Log.e(DEV, "subByte "+e.toString());
				}
			}
		}
		return b1;
		
	}
	
	/**移除所有的子View**/
	public void removeAllViews(){
		// Any of these may still be unset, so each is checked for null. The containers are emptied
		// first, then the views they held. The fields keep their references afterwards.
		if(motherBoardContainer!=null)
			motherBoardContainer.removeAllViews();
		if(galleryContainer!=null)
			galleryContainer.removeAllViews();
		if(searchEngineContainer!=null)
			searchEngineContainer.removeAllViews();
		if(wrongQuestionViewContainer!=null)
			wrongQuestionViewContainer.removeAllViews();
		if(examRevisedViewContainer!=null)
			examRevisedViewContainer.removeAllViews();
		if(countingDownLayoutContainer!=null)
			countingDownLayoutContainer.removeAllViews();
		if(webCamContainer!=null)
			webCamContainer.removeAllViews();
		
		
		if(searchEngine!=null) searchEngine.removeAllViews();
		
		if(wrongQuestionView!=null){
			// release runs before the children are removed, as it does for examRevisedView and
			// toolBarDisplayButton.
			wrongQuestionView.release();
			wrongQuestionView.removeAllViews();
		}
		if(examRevisedView!=null){
			examRevisedView.release();
			examRevisedView.removeAllViews();
		}
		if(examRevisedMinView!=null){
			examRevisedMinView.removeAllViews();
		}
		if(countingDownLayout!=null) countingDownLayout.removeAllViews();
		if(countingDownMinLayout!=null) countingDownMinLayout.removeAllViews();
		if(wrongQuestionMinView!=null) wrongQuestionMinView.removeAllViews();
		if(helpView!=null) helpView.removeAllViews();
		if(watermarkContainer!=null) watermarkContainer.removeAllViews();
		if(toolBarFlipper!=null) toolBarFlipper.removeAllViews();
		if(toolBar!=null) toolBar.removeAllViews();
		if(topToolBar!=null) topToolBar.removeAllViews();
		if(fullScreenView!=null) fullScreenView.removeAllViews(); 
		if(toolBarDisplayButton!=null) {
			toolBarDisplayButton.release();
			toolBarDisplayButton.removeAllViews();
		}
		if(TransparentMotherBoard!=null) TransparentMotherBoard.removeAllViews();
	}
	
	/**from left to right**/
	public Animation inFromLeftAnimation(int time) {
		// RELATIVE_TO_PARENT values are fractions of the parent's width. In an 800 px parent this
		// starts at -800 px and ends at 0. The time is in milliseconds.
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(time);
		// Accelerate starts slow and ends fast. All four animations share animationListener, so it
		// fires for whichever one ran.
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		inFromLeft.setAnimationListener(this.animationListener);
		return inFromLeft;
		}
	
	/**from left to right**/
	public Animation outToRightAnimation(int time) {
		// The view moves from its place to one parent width to the right, leaving the screen.
		Animation outtoRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoRight.setDuration(time);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		outtoRight.setAnimationListener(this.animationListener);
		return outtoRight;
		}
	
	/**from right to left**/
	public Animation inFromRightAnimation(int time) {
		// The view starts one parent width to the right and slides to 0.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(time);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(this.animationListener);
		return inFromRight;
		}
	
	 /**from right to left**/
	public Animation outToLeftAnimation(int time) {
		// The view moves from 0 to -1 parent width, leaving on the left.
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setDuration(time);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		outtoLeft.setAnimationListener(this.animationListener);
		return outtoLeft;
		}
}
