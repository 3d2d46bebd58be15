/*
 * Builds a floating, draggable video-chat window with a large image area for a received stream, a
 * small camera preview, a five-button toolbar and a member list that can be shown or hidden. Every
 * network action is a broadcast to the action Config.PackageName+"SERVICE_RECEIVER", carrying a
 * key such as StreamMessage, SenderUID, MultiAudioReceiver or StartUDPThread. Incoming data comes
 * back through the public methods updateList, updateVideoData, senderChanged and the
 * receiveConversation handlers. The flags videoStartTAG, audioStartTAG, isRequesting and
 * showListTAG hold the toolbar state, and buttonImageControl redraws the toolbar from them after
 * each change. The static GlobalSetting.currentStreamUID and the field currentSelectedItem
 * together track whose stream is being followed, and release ends the services and recycles the
 * toolbar bitmaps.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class WebCamView extends RelativeLayout {
	
	/**
	 * Log tag for most Log calls here; the conversation handlers log under their own tag instead.
	 */
	final String DEV = "WebCamView";

    /**
     * Gates the AudioSender work in startAudio and stopAudio; the open and close audio socket
     * broadcasts are sent either way.
     */
    boolean useAudio = true;
    
    /**
     * UDP port handed to each new CameraSurfaceView and to the AudioSender before they start.
     */
    public int port = Config.screenSyncHostPort;
    
    boolean autoListenSenderTAG = false;
    boolean autoListenConfig = true;
    
    /**
     * Rows shown in the member list. updateList clears and rebuilds them, and getItemLayoutByID,
     * clearChoiceState and the receiver-closing methods search them.
     */
    ArrayList<ItemLayout> ItemLayoutList= new ArrayList<ItemLayout>();
	/**
	 * Entries parsed from the last list XML, including this device's own entry, which gets no row;
	 * getUserNameByID searches this list.
	 */
	ArrayList<HashMap<String, String>> list;
	
	private CustomWindow baseLayout;
	private RelativeLayout.LayoutParams baseLayoutParams; 
	RelativeLayout cameraBackGround;
	
	CameraSurfaceView simpleCamera;
	RelativeLayout.LayoutParams simpleCameraParams;
	/**
	 * Self reference used by the listeners; release sets it to null, and updateBaseView skips
	 * requestLayout when it is null.
	 */
	public WebCamView thisView;
	LinearLayout contentLayout;
	RelativeLayout listLayout;
	RelativeLayout listTitleLayout;
	TextView listTitleTextView;
	ImageView videoImageView;
	RelativeLayout.LayoutParams videoImageParams;
	RelativeLayout.LayoutParams thisLayoutParams;
	
	ImageView changeCamPosButton;
	ImageView showListButton;
	ImageView videoButton;
	ImageView audioButton;
	Button audioRecButton;
	Button videoRecButton;
	ImageView requestSyncButton;
	ImageView closeButton;
	ScrollView videoListScrollView;

	
	/**
	 * Each numbered pair holds the off image (1) and the on image (2) that buttonImageControl
	 * swaps according to state.
	 */
	Bitmap requestSyncBitmap1;
	Bitmap requestSyncBitmap2;
	Bitmap showlistBitmap1;
	Bitmap showlistBitmap2;
	Bitmap videoImageBitmap1;
	Bitmap videoImageBitmap2;
	Bitmap micBitmap1;
	Bitmap micBitmap2;
	/**
	 * Last frame decoded by updateVideoData.
	 */
	Bitmap receiverBitmap;
	Bitmap cameraBitmap;
	Bitmap closeBitmap;
	Bitmap transParent;
	TextView titleName;
	
	
	
	RelativeLayout buttonLayout;
	LinearLayout buttonRecLayout;
	RelativeLayout senderRelativeLayout;
	
	AudioSender audioSender;
	
	/**
	 * Raw screen coordinates of the last accepted drag point, kept by MoveListener.
	 */
	float lastX;
	float lastY;
	
	/**
	 * Base pixel sizes for a normal-density screen. highResolutionFix doubles most of them once on
	 * extra-high density, and all the layout math reads them after that.
	 */
	int videoWidth = 308;
	int videoHeight = 230;
	float ratio = 1.1f;
	int topPad = 30;
	int leftPad = 5;
	int rightPad = 5;
	int bottomPad = 11;
	int buttonSectionHeight = 38;
	
	/**
	 * Height of one member row and of the list header columns.
	 */
	int listRoeHeight= 40;
	int listHeight= 160;
	int listTitleBarHeight= 30;
	
	
	int border = 1;
	
	/**
	 * Header column widths as fractions of the window width; together they add up to 1.0.
	 */
	float column1Rate = 0.15f;
	float column2Rate = 0.15f;
	float column3Rate = 0.40f;
	float column4Rate = 0.15f;
	float column5Rate = 0.15f;
	float titleTextSize;
	/**
	 * Set in the constructor before highResolutionFix runs, so these three get doubled with the
	 * rest on extra-high density.
	 */
	int stateImageSize;
	int deviceImageW;
	int deviceImageH;
	
	/**
	 * Toolbar state flags; buttonImageControl maps each one to an on or off image.
	 */
	boolean isRequesting = false;
	boolean showListTAG= false;
	boolean senderTAG = false;
	boolean videoStartTAG = false;
	boolean audioStartTAG = false;
	
	Context context;
	/**
	 * Public flags set outside this class; while either is true, stopPunchingThread sends nothing.
	 */
	public boolean videoReceiverTAG=false;
	public boolean audioReceiverTAG=false;
	
	AudioReceiver audioReceiver;
	String senderUID = null;
	/**
	 * The incoming and outgoing conversation dialogs are kept so that later messages from the peer
	 * can close them.
	 */
	AlertDialog conversationRequestDialog;
	AlertDialog sendConversationRequestDialog;
	
	/**
	 * Either 0 or 1, passed to CameraSurfaceView; cameraPositionListener flips between the two.
	 */
	int cameraPosition = 0;
	
	/**
	 * Row being listened to or talked with. updateList builds new rows each time, so rows are
	 * matched to it by UID rather than by object.
	 */
	public ItemLayout currentSelectedItem = null;
	
	
	
    final int txtSize = 16;

    /**
     * Removes the window from its parent before release, then calls
     * buttonImageControlWebCam(false) on the main controller. Any exception from that last call is
     * ignored.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	
        	Log.d(DEV,"closeListener");
        	
        	((ViewGroup) thisView.getParent()).removeView(thisView);
        	
        	thisView.release();
        	
        	try
            {
            	Main.controller.buttonController.buttonImageControlWebCam(false);
			}
			catch( Exception e ) 
			{
				
			}  
        	
        } 
    }; 
    
    private View.OnClickListener showListBtnListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	// Opening only sends a list request, and the panel becomes visible when updateList
        	// receives data. Closing hides the panel at once and shrinks the window back to its
        	// height without the list.
        	if( listLayout.getVisibility() != View.VISIBLE )
        	{ 
        		Log.d(DEV,"開啟列表");
        		sendListRequest();
        		showListTAG = true;
        	}
        	else
        	{
        		Log.d(DEV,"關閉列表");
        		listLayout.setVisibility(View.GONE);
        		updateBaseView(false);
        		showListTAG = false;
        	}
        	buttonImageControl();
        } 
    }; 
    
    private View.OnClickListener requestSyncBtnListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	
        	// Ignored while this device is the sender. Otherwise each click toggles isRequesting:
        	// when the flag was true the cancel message is sent, and when it was false the request
        	// is sent with a 4-byte state payload.
        	if( GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateSender)
        	{
	        	if( isRequesting == true)
	        	{
	        		isRequesting = false;
	        		
	        		Log.i(DEV,"cancel request Sync");
	        		
	        		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	    	        Bundle bundle= new Bundle();
	    	        bundle.putString("StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageCancelRequestSender));
	    	        
	    	        intent.putExtras(bundle);
	    	        ((Activity)context).sendBroadcast(intent);
	        	}
	        	else
	        	{
	        		isRequesting = true;
	        		
	        		Log.i(DEV,"request Sync");
	        		
	        		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	    	        Bundle bundle= new Bundle();
	    	        
	    	        // intToByteArray(1) yields {0,0,0,1}, the state value sent as ByteOptionMsg.
	    	        byte[] stateBuf = intToByteArray(1);
	    	        
	    	        bundle.putString("StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestSyncState));
	    	        bundle.putByteArray( "ByteOptionMsg", stateBuf );
	    	        
	    	        intent.putExtras(bundle);
	    	        ((Activity)context).sendBroadcast(intent);
	        	}
	    	
	    	buttonImageControl();
        	}
        } 
    }; 
    
    private View.OnClickListener requestChangeSenderListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	// The clicked view's tag must be the row's data map with a UID entry. The payload is
        	// the 4-byte state 1 followed by the UID's bytes in the platform charset; a
        	// 3-character ASCII UID gives 7 bytes, starting {0,0,0,1,...}.
        	HashMap<String, String> oneData = (HashMap<String, String>)v.getTag();
        	byte[] stateBuf = intToByteArray(1);
        	byte[] UIDBuf = oneData.get( "UID" ).getBytes();
        	
        	Log.i(DEV,"requestChangeSenderListener "+oneData.get( "UID" ));
        	
        	Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
            Bundle bundle= new Bundle();
            
            // From screen-sync version 1.6 the request goes out as a connection message with a
            // MessageDataType code; older versions use the plain screen-sync request message. Both
            // carry the same byte payload.
            if(Config.screenSyncVersion >= 1.6)
        	{
            	bundle.putString( "Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState) );
            	bundle.putInt( "MessageDataType", GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeConnectionMessage) );
        	}
            else
            	bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState));
	        bundle.putByteArray( "ByteOptionMsg", combineTwoByte( stateBuf, UIDBuf ) );	
	        
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
	        
	        // Drops the pending request flag, so the sync button returns to its off image.
	        isRequesting = false;
	        
        	buttonImageControl();
        } 
    }; 
    
    /**
     * Toggles the local camera, always starting it at position 0.
     */
    private View.OnClickListener videoBtnListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	
    		if( videoStartTAG == false )
				startCamera(0);
			else
				stopCamera();
        } 
    }; 
    
    /**
     * Toggles the local microphone stream.
     */
    private View.OnClickListener audioBtnListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	
        	if( audioStartTAG == false )
				startAudio();
			else
				stopAudio();	
        } 
    }; 
    
    /**
     * Does nothing while no camera runs. The running camera is stopped first, because startCamera
     * always adds a new preview view, and it is then restarted at the other position (0 to 1, 1 to
     * 0).
     */
    private View.OnClickListener cameraPositionListener = new View.OnClickListener() { 
        @Override
        public void onClick(View v) { 
        	
        	if( simpleCamera != null)
        	{
        		stopCamera();
        		
        		if( cameraPosition == 0)
        			startCamera(1);
        		else
        			startCamera(0);
        	}
        } 
    }; 
    
	/**
	 * Touch feedback for buttons. On press the background gets a colour matrix that adds 50 to
	 * red, green and blue, and on release or cancel the identity matrix restores it. Returning
	 * false lets the click listener still fire.
	 */
	public View.OnTouchListener TouchLight = new View.OnTouchListener() {
		
		// Both are 4x5 colour matrices in row order; the fifth column is the offset added to each
		// channel.
		public final float BT_SELECTED[] = new float[] {1, 0, 0, 0, 50, 0, 1, 0, 0, 50, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0};
		public final float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0,0, 1, 0, 0, 0,	0, 0, 1, 0, 0, 0, 0, 0, 1, 0	};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}
			} catch (Exception e) {
				// A view without a background throws here; the error is only logged.
				Log.e(DEV, e.toString());
			}
			return false;
		}
		
	};
    
    /**
     * The order of the setup calls matters. highResolutionFix must scale the sizes before any
     * layout is built, and the bitmaps must exist before the buttons use them. initialBase must
     * set baseLayoutParams before the video, button and list sections read its width. The buttons
     * and video views must exist before buttonImageControl and senderChanged touch them.
     */
    public WebCamView(Context tcontext) {
		super(tcontext);
		context = tcontext;
		thisView = this;
		// Clearing the shared stream UID first lets senderChanged(null) below leave it null.
		GlobalSetting.currentStreamUID = null;
		
		if(Config.platForm == GlobalSetting.PlatForm.Phone)
		{
			titleTextSize = (float) 14 / Config.scaledTextValue;
			stateImageSize = 24;
			deviceImageW = 22;
			deviceImageH = 22;
		}
		else
		{
			titleTextSize = (float) 14 / Config.scaledTextValue;
			stateImageSize = 24;
			deviceImageW = 22;
			deviceImageH = 22;
		}
		
		autoListenSenderTAG = true;
		
		highResolutionFix();
		initialBitmap();
		initialBase();
		initailVideoSection();
		initailButtonSection();
		initialListView();
		buttonImageControl();
		
		// Touches anywhere on the window that no child consumes drag the whole window.
		this.setOnTouchListener( new MoveListener()); 
		
		// The UDP service and hole punching start as soon as the window exists, before any stream
		// is chosen.
		startUDPService();
		startPunchingThread();
		
		// The single shared audio receiver is started only in this mode, but release always sends
		// the matching End.
		if( Config.multiThreadAudioStream == false )
		{
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
		    Bundle bundle= new Bundle();
		    bundle.putString("AudioReceiver", "Start");	
		    intent.putExtras(bundle);
		    ((Activity)context).sendBroadcast(intent);
		}
		
		// Applies the current sender or receiver role to camera and audio, and asks for the first
		// member list.
		senderChanged(null);
	}
    
    /**
     * Doubles the pixel sizes once on extra-high density: for example, 308x230 video becomes
     * 616x460 and topPad 30 becomes 60. The layout methods apply the same 2x rule through their
     * local size factor.
     */
    private void highResolutionFix() {
    	if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
		{
			videoWidth *= 2;
			videoHeight *= 2;
			topPad *= 2;
			leftPad *= 2;
			rightPad *= 2;
			bottomPad *= 2;
			buttonSectionHeight *= 2;
			listRoeHeight *= 2;
			listHeight *= 2;
			listTitleBarHeight *= 2;
			border *= 2;
			stateImageSize *= 2;
			deviceImageW *= 2;
			deviceImageH *=2;
		}
		
	}

	/**
	 * Turns off both local streams and refreshes the member list; the socket close requests go out
	 * even if nothing was running.
	 */
	public void reset()
    {
    	stopAudio();
    	stopCamera();
    	sendListRequest();
    }
	
	/**
	 * Called when the sender changes. As sender, the camera background comes to the front, camera
	 * and audio start if off, the sync request state and selection are reset and, below AV version
	 * 1.1, selected receivers are closed. As receiver, the incoming video view comes to the front
	 * and both local streams stop.
	 */
	public void senderChanged( String senderID )
	{
		Log.d(DEV,"senderChanged "+senderID);
		
		if( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender )
		{
			cameraBackGround.bringToFront();
			if( videoStartTAG == false )
				startCamera(0);
			if( audioStartTAG == false )
				startAudio();
			videoImageView.setBackgroundColor(Color.TRANSPARENT);
			isRequesting = false;
			requestSyncButton.setImageBitmap(requestSyncBitmap1);
			
			currentSelectedItem = null;
			
			closeVideoReceiver();
			closeAudioReceiver();
		}
		else
		{
			videoImageView.bringToFront();
			stopCamera();
			stopAudio();
		}
		
		
		// Only fills an empty stream UID, so a stream that is already being followed is kept when
		// the sender changes.
		if( GlobalSetting.currentStreamUID == null )
			GlobalSetting.currentStreamUID = senderID;
			
		sendListRequest();
	}
	
	/**
	 * Loads the button images once; release recycles most of them.
	 */
	private void initialBitmap() {
		
		showlistBitmap1 = LoadAssetsImage.loadBitmap( "video/video_showlist_off.png" );
		showlistBitmap2 = LoadAssetsImage.loadBitmap( "video/video_showlist_on.png" );
		requestSyncBitmap1 = LoadAssetsImage.loadBitmap( "video/requestsync_off.png" );
		requestSyncBitmap2 = LoadAssetsImage.loadBitmap( "video/requestsync_on.png" );
		videoImageBitmap1 = LoadAssetsImage.loadBitmap( "video/video_image_off.png" );
		videoImageBitmap2 = LoadAssetsImage.loadBitmap( "video/video_image_on.png" );
		micBitmap1 = LoadAssetsImage.loadBitmap( "video/video_mic_off.png" );
		micBitmap2 = LoadAssetsImage.loadBitmap( "video/video_mic_on.png" );
		cameraBitmap = LoadAssetsImage.loadBitmap( "video/video_camera_ori.png" );
		closeBitmap = LoadAssetsImage.loadBitmap( "video/video_close.png" );
		transParent = LoadAssetsImage.loadBitmap( "transparent.png" );
	}
	
	/**
	 * Sizes the window to the video plus padding and toolbar, and places it near the right edge.
	 * At normal density the window is 308+2 by 230+30+11+38, which is 310x309. On a 1280x800
	 * screen the left margin is 1280-310-50 = 920 and the top margin is (800-309)/2 = 245. On
	 * extra-high density the top margin divides the free height by 4 instead of 2.
	 */
	private void initialBase() {
		
		// Local density factor: 2 on extra-high density and 1 otherwise, matching the doubling in
		// highResolutionFix.
		final int size = (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) ? 2:1;

		
		thisLayoutParams = new RelativeLayout.LayoutParams(videoWidth+size*2, videoHeight+topPad+bottomPad+buttonSectionHeight);
		
		thisLayoutParams.leftMargin = Config.ScreenWidth-thisLayoutParams.width-size*50;
		thisLayoutParams.topMargin = ( Config.ScreenHeight - thisLayoutParams.height )/(size*2);
		this.setLayoutParams( thisLayoutParams );
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		baseLayout = new CustomWindow(context);
		baseLayout.setPand( leftPad, topPad, rightPad, bottomPad);
		
		
		baseLayout.setWindowSize(videoWidth+size*2, videoHeight+topPad+bottomPad+buttonSectionHeight);
		baseLayoutParams = new RelativeLayout.LayoutParams(videoWidth+size*2, videoHeight+topPad+bottomPad+buttonSectionHeight);
		baseLayout.setLayoutParams(baseLayoutParams);
		
		// Draws the frame around the window; updateBaseView calls it again after each resize.
		buildCustomWindowBG( baseLayout );
		
		
		addView( baseLayout );	
		
		Button closeBtn = new Button(context);
		closeBtn.setBackgroundDrawable( new BitmapDrawable(closeBitmap) );
		
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size*20, size*20);
		// Puts the close button 33 units in from the right edge, which is 310-33 = 277 at normal
		// density.
		closeParams.leftMargin = baseLayoutParams.width-size*33;
		closeParams.topMargin = size*3;
		
		closeBtn.setOnClickListener(closeListener);
		this.addView(closeBtn, closeParams);
		
		titleName = new TextView(context);
		titleName.setText("線上人數");
		titleName.setTextSize(16);
		titleName.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams titleNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleNameParams.leftMargin = size*10;
		titleNameParams.topMargin = size*4;
		this.addView(titleName, titleNameParams);
		
	}
	/**
	 * The camera background and the received-video view share one set of params and lie on top of
	 * each other, and bringToFront elsewhere picks which one shows. The camera preview is a
	 * quarter-size tile in the bottom-right corner of the video area: 77x57 at left 310-2-77 = 231
	 * and top 30+172 = 202.
	 */
	private void initailVideoSection() {
		
		final int size = (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) ? 2:1;

		simpleCameraParams = new RelativeLayout.LayoutParams( videoWidth/4, videoHeight/4 );
	    simpleCameraParams.leftMargin = baseLayoutParams.width-size*2-videoWidth/4 ;
		simpleCameraParams.topMargin = topPad+videoHeight*3/4;
		
		videoImageParams = new RelativeLayout.LayoutParams( videoWidth, videoHeight );
		videoImageParams.leftMargin = size*1;
		videoImageParams.topMargin = topPad;
		
		cameraBackGround = new RelativeLayout(context);
		// Sets the waiting image on the camera background before it is added.
		initialImgCapture();
		
		addView(cameraBackGround,videoImageParams);
		
		videoImageView = new ImageView(context);
		videoImageView.setBackgroundColor(Color.TRANSPARENT);
		addView(videoImageView,videoImageParams);
	}
	
	
	
	/**
	 * Builds the toolbar strip directly under the video and spaces five buttons at fifths of its
	 * width; with a 310-wide window the left margins are 0, 62, 124, 186 and 248. Each button is
	 * 45x31, scaled by the density factor.
	 */
	private void initailButtonSection() {
		
		final int size = (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) ? 2:1;

		buttonLayout = new RelativeLayout(context);
		
		buttonLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap( "video/video_tool_bg.png" )));
		
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams( baseLayoutParams.width, buttonSectionHeight );
		buttonLayoutParams.topMargin = topPad+videoHeight;
		buttonLayoutParams.leftMargin = size*1;
		addView( buttonLayout, buttonLayoutParams );
		
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams( size*45, size*31 );
		RelativeLayout.LayoutParams requestSyncParams = new RelativeLayout.LayoutParams( size*45, size*31 );
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams( size*45, size*31 );
		RelativeLayout.LayoutParams micParams = new RelativeLayout.LayoutParams( size*45, size*31 );
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams( size*45, size*31 );
		
		listParams.topMargin = size*2;
		requestSyncParams.topMargin = size*2;
		videoParams.topMargin = size*2;
		micParams.topMargin = size*2;
		cameraParams.topMargin = size*2;
		
		requestSyncParams.leftMargin = buttonLayoutParams.width/5;
		videoParams.leftMargin = buttonLayoutParams.width/5*2;
		micParams.leftMargin = buttonLayoutParams.width/5*3;
		cameraParams.leftMargin = buttonLayoutParams.width/5*4;
		
		showListButton = getButton( showlistBitmap1, listParams);
		requestSyncButton = getButton( requestSyncBitmap1, requestSyncParams);
		videoButton = getButton( videoImageBitmap1, videoParams);
		audioButton = getButton( micBitmap1, micParams);
		changeCamPosButton = getButton( cameraBitmap, cameraParams);
		
		showListButton.setOnClickListener(showListBtnListener);
		requestSyncButton.setOnClickListener(requestSyncBtnListener);
		videoButton.setOnClickListener(videoBtnListener);
		audioButton.setOnClickListener(audioBtnListener);
		changeCamPosButton.setOnClickListener(cameraPositionListener);
		
		buttonLayout.addView(showListButton);
		buttonLayout.addView(requestSyncButton);
		buttonLayout.addView(videoButton);
		buttonLayout.addView(audioButton);
		buttonLayout.addView(changeCamPosButton);
	}

	/**
	 * Builds the member list panel under the toolbar: a header row with the column titles and a
	 * scroll view holding one row per member. At normal density it sits at top 30+230+38 = 298,
	 * and it is 310-2 = 308 wide and 160+30 = 190 tall. It starts hidden; updateList shows it and
	 * updateBaseView grows the window to make room.
	 */
	private void initialListView() {
		
		listLayout = new RelativeLayout(context);
		
		videoListScrollView = new ScrollView(context);
		
		contentLayout = new LinearLayout( context );
		contentLayout.setOrientation( LinearLayout.VERTICAL );
	    
		videoListScrollView.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams( baseLayoutParams.width-border*2, listHeight+listTitleBarHeight );
		listLayoutParams.leftMargin = border;
		listLayoutParams.topMargin = topPad+videoHeight+buttonSectionHeight;
		listLayoutParams.bottomMargin = -Integer.MAX_VALUE;
		
		RelativeLayout.LayoutParams listTitleLayoutParams = new RelativeLayout.LayoutParams( baseLayoutParams.width-border*2, listTitleBarHeight );
		listTitleLayoutParams.topMargin = 0;
		listTitleLayoutParams.bottomMargin = -Integer.MAX_VALUE;
		
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams( baseLayoutParams.width-border*2, listHeight );
		scrollViewParams.topMargin = listTitleBarHeight;
		
		listTitleLayout = new RelativeLayout(context);
		
		listTitleLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap( "video/video_listbg.png" )));
		
		innerTitle();
		
		listLayout.addView(listTitleLayout,listTitleLayoutParams);
		
		listLayout.addView(videoListScrollView,scrollViewParams);
		videoListScrollView.addView( contentLayout );
		
		addView( listLayout, listLayoutParams );
		listLayout.setVisibility( View.GONE );
	}
	
	/**
	 * Tears the window down. It clears the self reference, stops both local streams, hole punching
	 * and any receivers, stops the UDP service, ends the shared audio receiver and recycles the
	 * toolbar bitmaps. Calling buttonImageControl after this point would set recycled bitmaps.
	 */
	public void release() {
		thisView = null;
		stopCamera();
		stopAudio();
		stopPunchingThread();
		closeVideoReceiver();
		closeAudioReceiver();
		
		stopUDPService();
		
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	    Bundle bundle= new Bundle();
	    bundle.putString("AudioReceiver", "End");	
	    intent.putExtras(bundle);
	    ((Activity)context).sendBroadcast(intent);
		
		showlistBitmap1.recycle();
		showlistBitmap2.recycle();
		micBitmap1.recycle();
		micBitmap2.recycle();
		videoImageBitmap1.recycle();
		videoImageBitmap2.recycle();
		cameraBitmap.recycle();
		closeBitmap.recycle();
	}
	
	/**
	 * Resizes the window for the list being shown or hidden; only the height changes. At normal
	 * density the height is 230+30+11+38 = 309 without the list and 309+160+30 = 499 with it. The
	 * frame is rebuilt because its size changed.
	 */
	private void updateBaseView( boolean hasList )
    {
    	Log.i(DEV,"updateBaseView");
    	
    	if( hasList )
    	{
    		Log.d(DEV,"updateBaseView hasList");
    		thisLayoutParams.height = videoHeight+topPad+bottomPad+buttonSectionHeight+listHeight+listTitleBarHeight;
    	}
	    else
	    {
	    	Log.d(DEV,"updateBaseView noList");
	    	thisLayoutParams.height = videoHeight+topPad+bottomPad+buttonSectionHeight;
	    }
    	
    	baseLayout.setWindowSize(thisLayoutParams.width, thisLayoutParams.height);
    	baseLayoutParams.height = thisLayoutParams.height;	
		
    	buildCustomWindowBG( baseLayout );
    	
    	if( thisView != null)
    	{
    		thisView.requestLayout();
    	}
	    
    }
	
	/**
	 * Fills the list header with five titles and four separators. Column widths are the window
	 * width times the rates: for a width of 310 they are 46, 46, 124, 46 and 46, at left margins
	 * 0, 46, 92, 216 and 262.
	 */
	private void innerTitle() {
		TextView indexTitle = new TextView(context);
		indexTitle.setText("項次");
		indexTitle.setTextColor(Color.BLACK);
		indexTitle.setTextSize(16);
		indexTitle.setGravity(Gravity.CENTER);
		// Each separator shares its column's params and is right-aligned, so the bar sits at the
		// column's right edge.
		TextView indexSeparator = new TextView(context);
		indexSeparator.setText("|");
		indexSeparator.setTextColor(Color.BLACK);
		indexSeparator.setTextSize(16);
		indexSeparator.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView deviceTitle = new TextView(context);
		deviceTitle.setText("載具");
		deviceTitle.setTextColor(Color.BLACK);
		deviceTitle.setTextSize(16);
		deviceTitle.setGravity(Gravity.CENTER);
		TextView deviceSeparator = new TextView(context);
		deviceSeparator.setText("|");
		deviceSeparator.setTextColor(Color.BLACK);
		deviceSeparator.setTextSize(16);
		deviceSeparator.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView accountTitle = new TextView(context);
		accountTitle.setText("帳號");
		accountTitle.setTextColor(Color.BLACK);
		accountTitle.setTextSize(16);
		accountTitle.setGravity(Gravity.CENTER);
		TextView accountSeparator = new TextView(context);
		accountSeparator.setText("|");
		accountSeparator.setTextColor(Color.BLACK);
		accountSeparator.setTextSize(16);
		accountSeparator.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView speakTitle = new TextView(context);
		speakTitle.setText("發言");
		speakTitle.setTextColor(Color.BLACK);
		speakTitle.setTextSize(16);
		speakTitle.setGravity(Gravity.CENTER);
		TextView speakSeparator = new TextView(context);
		speakSeparator.setText("|");
		speakSeparator.setTextColor(Color.BLACK);
		speakSeparator.setTextSize(16);
		speakSeparator.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView statusTitle = new TextView(context);
		statusTitle.setText("狀態");
		statusTitle.setTextColor(Color.BLACK);
		statusTitle.setTextSize(16);
		statusTitle.setGravity(Gravity.CENTER);
		
		int innerW = thisLayoutParams.width;
		
		RelativeLayout.LayoutParams column1Params = new RelativeLayout.LayoutParams( (int) ( innerW*column1Rate ), listRoeHeight);
		column1Params.leftMargin = 0;
		RelativeLayout.LayoutParams column2Params = new RelativeLayout.LayoutParams( (int) ( innerW*column2Rate ), listRoeHeight);
		column2Params.leftMargin = column1Params.leftMargin + column1Params.width;
		RelativeLayout.LayoutParams column3Params = new RelativeLayout.LayoutParams( (int) ( innerW*column3Rate ), listRoeHeight);
		column3Params.leftMargin = column2Params.leftMargin + column2Params.width;
		RelativeLayout.LayoutParams column4Params = new RelativeLayout.LayoutParams( (int) ( innerW*column4Rate ), listRoeHeight);
		column4Params.leftMargin = column3Params.leftMargin + column3Params.width;
		RelativeLayout.LayoutParams column5Params = new RelativeLayout.LayoutParams( (int) ( innerW*column5Rate ), listRoeHeight);		
		column5Params.leftMargin = column4Params.leftMargin + column4Params.width;
		
		listTitleLayout.addView( indexTitle, column1Params );
		listTitleLayout.addView( indexSeparator, column1Params );
		listTitleLayout.addView( deviceTitle, column2Params );
		listTitleLayout.addView( deviceSeparator, column2Params );
		listTitleLayout.addView( accountTitle, column3Params );
		listTitleLayout.addView( accountSeparator, column3Params );
		listTitleLayout.addView( speakTitle, column4Params );
		listTitleLayout.addView( speakSeparator, column4Params );
		listTitleLayout.addView( statusTitle, column5Params );
	}
	
	/**
	 * Looks up a display name in the parsed list. It returns the first matching UserName, an empty
	 * string when the list has entries but none matches, and null when there is no list or it is
	 * empty. The device's own entry is searched too.
	 */
	public String getUserNameByID( String ID )
	{
		Log.d(DEV,"Search ID = "+ID);
		
		
		
		if( list != null && list.size() != 0 )
		{
			Log.d(DEV,"list size = "+list.size());
			for(int i = 0;i<list.size();i++)
			{
				
				Log.d(DEV,"list.ID = "+list.get(i).get("UID"));
				if(  list.get(i).get("UID").equals(ID) )
					return list.get(i).get("UserName");
			}
			return "";
		}
		else
		{
			Log.d(DEV,"list is null");
			return null;
		}
	}
	
	/**
	 * Takes the member list XML and rebuilds the rows. A missing or empty list resets the title
	 * count to 0 and hides the panel. Otherwise each entry except this device's own UID becomes a
	 * row, the title shows the count of the others, and the window grows to hold the list.
	 */
	public void updateList( String xmlString )
	{
		list = parseXMLString(xmlString);
		
		if( list == null || list.size() == 0 )
		{
			titleName.setText("線上人數 (0)");
			contentLayout.removeAllViews();
			listLayout.setVisibility( View.GONE );
		}
		else
		{
			Log.d(DEV,"updateList");
		
		contentLayout.removeAllViews();
		videoListScrollView.setVerticalFadingEdgeEnabled( false );
		listLayout.setVisibility( View.VISIBLE );
		
		boolean hasUserSelected = false;
		
		ItemLayout itemSender = null;
		ItemLayout senderConversationTarget = null;
		
		int innerHeight = 0;
		
		// Rows from the previous list are dropped here; the selection survives only through
		// currentSelectedItem's UID.
		ItemLayoutList.clear();
		
		if( list != null )
		{
			
			senderUID = null;
			
			showListTAG = true;
			buttonImageControl();
			
			int width=0;
			width = thisLayoutParams.width;
			
			Log.d( DEV,"list.size = "+list.size());
			
			int totalMember = list.size();
			
			for(int i=0;i<list.size();i++)
			{
				HashMap<String, String> eachData = list.get(i);
				 
				// The own entry gets no row and is taken off the count, so 4 entries including
				// self show as (3).
				if( eachData.get("UID").equals(GlobalSetting.UID))
				{
					totalMember--;
					continue;
				}
				else
				{
					// A row whose UID matches the current selection is built with the selected
					// flag set.
					ItemLayout it = null;

					// 已經聯絡中
					if( currentSelectedItem != null && currentSelectedItem.UID.equals(eachData.get("UID")) )
					{
						it = new ItemLayout( this,context , i, eachData, thisLayoutParams.width, listRoeHeight, deviceImageW, deviceImageH, stateImageSize, true);
					}
					// 沒有聯絡中
					else
					{
						it = new ItemLayout( this,context , i, eachData, thisLayoutParams.width, listRoeHeight, deviceImageW, deviceImageH, stateImageSize, false);
					}
					
					if( it.userSelected == true){
						hasUserSelected = true;
					}
					// State "1" marks the row taken as the current sender. If several rows have
					// it, the last one wins; the same holds for the conversation target.
					if( it.State.equals("1") )
					{
						itemSender = it;
					}
					
					if( it.IsSenderConversationTarget )
					{
						senderConversationTarget = it;
					}
					
					ItemLayoutList.add(it);	
					contentLayout.addView( it );
					
					innerHeight += listRoeHeight;
				}
			}
			
			// The list starts listening on its own only when no row is selected: first to the
			// sender, then to the sender's conversation target. Each goes through
			// requestListenItem, which also sends a new list request, and when both exist the
			// target ends up as currentSelectedItem.
			if( hasUserSelected == false )
			{
				if( itemSender != null)
					requestListenItem( itemSender );
				
				if( senderConversationTarget != null )
					requestListenItem( senderConversationTarget );
			}
			
			updateBaseView(true);
			
			titleName.setText("線上人數 ("+totalMember+")");
		}
		Log.d( DEV, "updateList finish" );
		}
	}
	
	/**
	 * Toggles the video sync state between receiver and none, starting hole punching on entry and
	 * asking to stop it on exit.
	 */
	private void updateVideoList()
	{
		if( GlobalSetting.streamVideoSyncState == GlobalSetting.StreamSyncState.streamyncStateReceiver)
		{
			GlobalSetting.streamVideoSyncState = GlobalSetting.StreamSyncState.streamSyncStateNone;
			stopPunchingThread();	
		}
		else
		{
			GlobalSetting.streamVideoSyncState = GlobalSetting.StreamSyncState.streamyncStateReceiver;
			startPunchingThread();
		}
	}
	
	/**
	 * Asks the service for every user's stream state; all list refreshes in this class go through
	 * here.
	 */
	public void sendListRequest()
    {
		
		Log.i(DEV,"sendListRequest");
		
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString("StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo));	
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
    }
	
	/**
	 * Decodes one received frame and shows it. BitmapFactory returns null for bytes it cannot
	 * decode, which clears the image.
	 */
	public void updateVideoData( byte[] data )
	{
		receiverBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		videoImageView.setImageBitmap( receiverBitmap );
		videoImageView.invalidate();
	}
	
	/**
	 * Starts the local camera at the given position. It makes sure the UDP service runs, asks for
	 * the video socket, and adds a new preview view at the thumbnail spot. Each call adds another
	 * view, so callers first check videoStartTAG or call stopCamera.
	 */
	public void startCamera( int position )
	{
		
		startUDPService();
		cameraPosition = position;
		
		sendBoradcastMessage( GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestOpenVideoStreamSocket) );
		
		videoStartTAG = true;
			
			simpleCamera = new CameraSurfaceView(context,position);
			simpleCamera.port = port;
			addView(simpleCamera,simpleCameraParams);
			simpleCamera.start();
			
			buttonImageControl();
	}
	
	/**
	 * Always asks to close the video socket, even if no camera runs. Errors while releasing or
	 * removing the preview are ignored, and the reference is cleared in any case.
	 */
	public void stopCamera()
	{
		sendBoradcastMessage( GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestCloseVideoStreamSocket) );
		
		videoStartTAG = false;
		
			try{
			if( simpleCamera != null)
			{
				simpleCamera.release();
				removeView( simpleCamera );
				
			}
			}catch(Exception e){}
			simpleCamera = null;
			
			buttonImageControl();
	}
	
	/**
	 * Starts the microphone stream. It makes sure the UDP service runs, asks for the audio socket,
	 * and reuses or creates the AudioSender, starting it only when it is not already recording.
	 * The camera background then shows the speaking image.
	 */
	public void startAudio( )
	{
		
		startUDPService();
		
		sendBoradcastMessage( GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestOpenAudioStreamSocket) );
		
		audioStartTAG = true;
		
		if( useAudio == true)
		{
			
			if(audioSender == null)
				audioSender = new AudioSender(context);
			
			audioSender.port = port;
			
			if( audioSender.isRecording == false)
				audioSender.startRecord( );
		}
		setSpeakingImg();
		buttonImageControl();
	}
	
	/**
	 * Asks to close the audio socket and stops recording when audio is in use. It then drops the
	 * sender, so the next startAudio builds a new one, and puts the waiting image back on the
	 * camera background.
	 */
	public void stopAudio()
	{
		sendBoradcastMessage( GlobalSetting.ScreenSyncMessage.fromMessage( GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestCloseAudioStreamSocket) );
		try
		{
		if( useAudio == true)
		{
			audioStartTAG = false;
			
			if( audioSender != null )
			{	
				audioSender.stopRecord( );
			}
		
		}
		}catch( Exception e ) {}
			
			audioSender = null;
			
			initialImgCapture();
			buttonImageControl();
	}
	
	/**
	 * This only applies to AV versions below 1.1. Each selected row gets a close request, and
	 * closeAudioReceiver, called next, deselects it.
	 */
	private void closeVideoReceiver()
	{
		if( Config.AVversion < 1.1f )
		{
			for(int i=0;i<ItemLayoutList.size();i++)
			{
				ItemLayout item = ItemLayoutList.get(i);
				if(item.userSelected == true )
				{
					Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
					Bundle bundle= new Bundle();
			        bundle.putString("StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestCloseVideoStream));
			        bundle.putString("SenderUID", item.UID );	
			        intent.putExtras(bundle);
			        context.sendBroadcast(intent);
				}
			}
		}
	}
	
	/**
	 * Only below AV version 1.1. For each selected row it asks to close that row's audio stream,
	 * deselects the row and closes its per-UID audio receiver thread.
	 */
	private void closeAudioReceiver()
	{
		if( Config.AVversion < 1.1f )
		{
			for(int i=0;i<ItemLayoutList.size();i++)
			{
				ItemLayout item = ItemLayoutList.get(i);
				if(item.userSelected == true)
				{
					Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
					Bundle bundle= new Bundle();
			        bundle.putString("StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestCloseAudioStream));
			        bundle.putString("SenderUID", item.UID );	
			        intent.putExtras(bundle);
			        context.sendBroadcast(intent);
			        
			        item.setUserSelected(false);
			        
					closeAudioReceiverThread( item.UID );
				}
			}
		}
	}
	
	/**
	 * Broadcast with the single key StartUDPThread and an empty value; startCamera and startAudio
	 * send it again before each start.
	 */
	private void startUDPService()
	{
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        bundle.putString( "StartUDPThread", "");	
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
	}
	
	private void stopUDPService()
	{
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        bundle.putString( "StopUDPService", "");	
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
	}
	
	/**
	 * Sends one StreamMessage broadcast with no sender UID attached.
	 */
	private void sendBoradcastMessage( String StreamMessage )
	{
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        bundle.putString( "StreamMessage", StreamMessage );	
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
	}
	
	/**
	 * Redraws the list, video, mic and sync buttons from their flags; the camera-position button
	 * keeps its single image.
	 */
	public void buttonImageControl()
	{
		Log.d(DEV,"buttonImageControl");
		// list
		if( showListTAG == true )
		{
			showListButton.setImageBitmap( showlistBitmap2 );
		}
		else
		{
			showListButton.setImageBitmap( showlistBitmap1 );
		}
		
		// video
		if( videoStartTAG == true )
		{
			videoButton.setImageBitmap( videoImageBitmap2 );
		}
		else
		{
			videoButton.setImageBitmap( videoImageBitmap1 );
		}		
		
		// mic
		if( audioStartTAG == true )
		{
			audioButton.setImageBitmap( micBitmap2 );
		}
		else
		{
			audioButton.setImageBitmap( micBitmap1 );
		}
		
		// requestSync
		if( isRequesting == true )
		{
			requestSyncButton.setImageBitmap( requestSyncBitmap2 );
		}
		else
		{
			requestSyncButton.setImageBitmap( requestSyncBitmap1 );
		}
	}
	
	/**
	 * Makes an image button with the given params; the caller adds it to the toolbar, where those
	 * params place it.
	 */
	private ImageView getButton( Bitmap bm, android.widget.RelativeLayout.LayoutParams params)
	{
		ImageView btn = new ImageView(context);
		btn.setImageBitmap(bm);
		btn.setLayoutParams(params);
		return btn;
	}
	
	/**
	 * Sets the window frame: images for the top and bottom edges and their corners, a solid colour
	 * on the left and right sides, and white in the middle. The images are loaded again on each
	 * call.
	 */
	private void buildCustomWindowBG( CustomWindow setupWindow )
	{
		setupWindow.setLeftTopBackGround( LoadAssetsImage.loadBitmap( "video/video_top01.png" ) );
		setupWindow.setTopBackGround( LoadAssetsImage.loadBitmap( "video/video_top02.png" ) );
		setupWindow.setRightTopBackGround( LoadAssetsImage.loadBitmap( "video/video_top03.png" ) );
		
		setupWindow.setLeftBackGroundColor(Color.parseColor("#385b77"));
		setupWindow.setCenterBackGroundColor(Color.WHITE);
		setupWindow.setRightBackGroundColor(Color.parseColor("#385b77"));
		
		setupWindow.setLeftBottomBackGround( LoadAssetsImage.loadBitmap( "video/video_down01.png" ) );
		setupWindow.setBottomBackGround( LoadAssetsImage.loadBitmap( "video/video_down02.png" ) );
		setupWindow.setRightBottomBackGround( LoadAssetsImage.loadBitmap( "video/video_down03.png" ) );
	}
	
	/**
	 * Starts hole punching; unlike stopPunchingThread, it has no condition.
	 */
	public void startPunchingThread()
	{
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        bundle.putString( "StartHolePunching", "");	
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
	}
	
	/**
	 * Asks to stop hole punching only while neither receiver flag is set; otherwise no request is
	 * sent.
	 */
	public void stopPunchingThread()
	{
		if( videoReceiverTAG == false && audioReceiverTAG == false)
		{
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "StopHolePunching", "");	
	        intent.putExtras(bundle);
	        context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Turns the member list XML into a list of maps, one per UserInfo element, by cutting the
	 * string by hand. Each value runs from just after its opening tag to the character before
	 * "/Tag", which is the '<' of the closing tag. Searches start at the front of the remaining
	 * string, so they find the entry being read. The self-closing "<UserInfoList />" and an empty
	 * string both give null.
	 */
	private ArrayList<HashMap<String, String>> parseXMLString( String xmlString)
	{
		Log.d(DEV,"xmlString="+xmlString);
		
		if( xmlString.equals("<UserInfoList />"))
			return null;
		
		ArrayList<HashMap<String, String>>  userInfoArrayList = null;
		 
		// Each pass strips what it read: either the list opener or one whole entry up to its
		// closing tag. The loop ends when only the list closer remains and returns the maps; any
		// other text stops it and returns what was read so far.
		while(xmlString.length()>0)
		{
			if( xmlString.indexOf("<UserInfoList>") > -1)
			{
				userInfoArrayList = new ArrayList<HashMap<String, String>>();
				xmlString = xmlString.substring(xmlString.indexOf("<UserInfoList>") + "<UserInfoList>".length(),xmlString.length());
			}
			else if( xmlString.indexOf("<UserInfo>") > -1)
			{
				HashMap<String, String> UserInfoHash = new HashMap<String,String>();
				
				// For "<Account>abc</Account>", the start is 0+9 = 9 and "/Account" is at 13, so
				// the value is the substring from 9 to 12, "abc". A missing closing tag gives an
				// empty value.
				if( xmlString.indexOf("/Account") == -1)
					UserInfoHash.put("Account", "");
				else
					UserInfoHash.put("Account", xmlString.substring(xmlString.indexOf("<Account>")+9, xmlString.indexOf("/Account")-1));
				
				if( xmlString.indexOf("/UserName") == -1)
					UserInfoHash.put("UserName", "");
				else
					UserInfoHash.put("UserName", xmlString.substring(xmlString.indexOf("<UserName>")+10, xmlString.indexOf("/UserName")-1));
				
				// Device and State have no presence check, so each entry is expected to carry
				// both.
				UserInfoHash.put("Device", xmlString.substring(xmlString.indexOf("<Device>")+8, xmlString.indexOf("/Device")-1));
				UserInfoHash.put("State", xmlString.substring(xmlString.indexOf("<State>")+7, xmlString.indexOf("/State")-1));
				
				if( xmlString.indexOf("<UID>") != -1 )
					UserInfoHash.put("UID",xmlString.substring(xmlString.indexOf("<UID>")+5, xmlString.indexOf("/UID")-1));
				
				// Both capitalizations of the host and order tags are accepted and stored under
				// one key; an entry without an order tag gets "-1".
				if( xmlString.indexOf("<IsHost>") != -1 )
					UserInfoHash.put("IsHost",xmlString.substring(xmlString.indexOf("<IsHost>")+8, xmlString.indexOf("/IsHost")-1));
				else if( xmlString.indexOf("<isHost>") != -1 )
					UserInfoHash.put("IsHost",xmlString.substring(xmlString.indexOf("<isHost>")+8, xmlString.indexOf("/isHost")-1));
				
				// Only a MediaStreamState element with attributes is read; the self-closing empty
				// forms leave both stream flags unset. The string is first cut to start at that
				// element, so the later searches begin there.
				if( xmlString.indexOf("<MediaStreamState") != -1  && xmlString.indexOf("<MediaStreamState />") == -1 && xmlString.indexOf("<MediaStreamState/>") == -1)
				{
					xmlString = xmlString.substring(xmlString.indexOf("<MediaStreamState"), xmlString.length());
					
					String mediaStreamStr = xmlString.substring(xmlString.indexOf("<MediaStreamState")+1, xmlString.indexOf("/>"));
					 
					Log.d(DEV,"mediaStreamStr="+mediaStreamStr);
					 
					// The flags are found by searching for the exact attribute text with the value
					// True; any other value counts as False.
					if( xmlString.indexOf("VideoStreamOpened=\"True\"") != -1 )
						UserInfoHash.put("VideoStreamOpened","True");
					else
						UserInfoHash.put("VideoStreamOpened","False");
					 
					if( xmlString.indexOf("AudioStreamOpened=\"True\"") != -1 )
						UserInfoHash.put("AudioStreamOpened","True");
					else
						UserInfoHash.put("AudioStreamOpened","False");
				}
				
				
				if( xmlString.indexOf("<RequestSenderOrder>") != -1 )
					UserInfoHash.put("RequestSenderOrder",xmlString.substring(xmlString.indexOf("<RequestSenderOrder>")+20, xmlString.indexOf("/RequestSenderOrder")-1));
				else if( xmlString.indexOf("<requestSenderOrder>") != -1 )
					UserInfoHash.put("RequestSenderOrder",xmlString.substring(xmlString.indexOf("<requestSenderOrder>")+20, xmlString.indexOf("/requestSenderOrder")-1));
				else
					UserInfoHash.put("RequestSenderOrder","-1");
					
				// Drops the entry just read, up to and including its closing tag, so the next pass
				// starts at the next entry.
				xmlString = xmlString.substring(xmlString.indexOf("</UserInfo>")+"</UserInfo>".length(),xmlString.length());
				
				userInfoArrayList.add(UserInfoHash);
			}
			else if( xmlString.indexOf("</UserInfoList>") > -1)
			{
				return userInfoArrayList;
			}
			else
			{
				Log.d(DEV,"xmlString="+xmlString);
				break;
			}
		}
		
		return userInfoArrayList;
	}

	
	
	/**
	 * Starts listening to a member. It records the member's UID as the shared stream UID and as
	 * the current selection, asks for its video and audio streams below AV version 1.1, and shows
	 * the received-video view on top. It then opens the audio receiver for that UID and refreshes
	 * the list. openAudioReceiverThread refuses the device's own UID.
	 */
	public void requestListenItem( ItemLayout item  )
	{
		Log.i(DEV,"requestVideoAudio "+item.UID);
		
		GlobalSetting.currentStreamUID = item.UID;
		currentSelectedItem = item;
		
		if(Config.AVversion < 1.1f)
		{
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestVideoStream) );
	        bundle.putString(  "SenderUID",  item.UID );	
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
	        
	        Intent intent2= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle2= new Bundle();
	        bundle2.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAudioStream) );
	        bundle2.putString(  "SenderUID",  item.UID );	
	        intent2.putExtras(bundle2);
	        ((Activity)context).sendBroadcast(intent2);
		}
        
        videoImageView.setVisibility( View.VISIBLE );
        videoImageView.bringToFront();
        
        openAudioReceiverThread( item.UID );
        
        sendListRequest();
	}
	
	/**
	 * Repeats the stream requests and audio receiver of requestListenItem without touching the
	 * shared stream UID, the selection, the video view or the list.
	 */
	public void requestListenItemBySelectItem( ItemLayout item )
	{
		
		Log.i(DEV,"requestListenItemBySelectItem "+item.UID);
		
		if(Config.AVversion < 1.1f)
		{
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestVideoStream) );
	        bundle.putString(  "SenderUID",  item.UID );	
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
	        
	        Intent intent2= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle2= new Bundle();
	        bundle2.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAudioStream) );
	        bundle2.putString(  "SenderUID",  item.UID );	
	        intent2.putExtras(bundle2);
	        ((Activity)context).sendBroadcast(intent2);
		}
        
        openAudioReceiverThread( item.UID );
	}
	
	/**
	 * Stops listening to a row, or to the shared stream UID when the row is null; if that UID is
	 * also null, nothing happens. Stream close requests go out only below AV version 1.1, but the
	 * audio receiver thread for the UID is always closed. The shared stream UID itself is left as
	 * it is.
	 */
	public void stopListenItem( ItemLayout item )
	{
		String StopID = null;
		if( item == null )
		{
			if( GlobalSetting.currentStreamUID == null)
				return;
			else
				StopID = GlobalSetting.currentStreamUID;
		}
		else
			StopID = item.UID;
		
		Log.i(DEV,"stopListenItem "+StopID);
		
		if(Config.AVversion < 1.1f)
		{
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestCloseVideoStream) );
	        bundle.putString(  "SenderUID",  StopID);	
	        intent.putExtras(bundle);
	        context.sendBroadcast(intent);
	        
	        Intent intent2= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle2= new Bundle();
	        bundle2.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestCloseAudioStream) );
	        bundle2.putString(  "SenderUID",  StopID );	
	        intent2.putExtras(bundle2);
	        context.sendBroadcast(intent2);
		}
        
        closeAudioReceiverThread(StopID);
	}
	
	/**
	 * Asks for the stream of the shared stream UID. Video is requested only below AV version 1.1,
	 * and audio only when single audio is also configured; the received-video view comes to the
	 * front in every case.
	 */
	public void requestVideoAudio()
	{
		
		if(Config.AVversion < 1.1f)
		{
	        
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestVideoStream) );
	        bundle.putString(  "SenderUID",  GlobalSetting.currentStreamUID );	
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
	
		}
        Log.d(DEV,"streamSyncMessageRequestVideoStream  "+GlobalSetting.currentStreamUID);
        
        videoImageView.setVisibility( View.VISIBLE );
        videoImageView.bringToFront();
		
		if( Config.singleAudio == true && Config.AVversion < 1.1f)
		{
	        Intent intent2= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle2= new Bundle();
	        bundle2.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAudioStream) );
	        bundle2.putString(  "SenderUID",  GlobalSetting.currentStreamUID );	
	        intent2.putExtras(bundle2);
	        ((Activity)context).sendBroadcast(intent2);
	        
	        Log.d(DEV,"streamSyncMessageRequestAudioStream  "+GlobalSetting.currentStreamUID);
        }
	}	
	
	/**
	 * Starts an outgoing call. It shows a waiting dialog whose cancel button calls
	 * sendConversationCancel, marks the row as requesting and sends the request to that UID. The
	 * dialog is kept so that an accept, deny or cancel from the peer can close it.
	 */
	public void sendConversationRequest( final ItemLayout item )
	{
		Log.i("Conversation","sendConversationRequest "+item.UID);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setNegativeButton( Utility.getString("cancel","取消"), new DialogInterface.OnClickListener() 
	        { 
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	            	sendConversationCancel( item );
	            } 
	        });
		
			builder.setMessage("邀請"+item.UserName+" 通話中，請稍候...");
			sendConversationRequestDialog = builder.show();
		
		item.isInRequestConversion = true;
		
		
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        
        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationRequest) );
        bundle.putString(  "SenderUID",  item.UID );
        // Every conversation message in this class carries this flag alongside SenderUID.
        bundle.putBoolean("MessageDataTypeUID", true );
        intent.putExtras(bundle);
        ((Activity)context).sendBroadcast(intent);
        
	}
	
	/**
	 * The peer withdrew. Closes the incoming request dialog and clears its reference, and also
	 * closes the outgoing waiting dialog if one was shown; that second reference is kept.
	 */
	public void receiveConversationCancel( String UID )
	{
		Log.i("Conversation","receiveConversationCancel "+UID);
		
		if( conversationRequestDialog != null)
		{
			conversationRequestDialog.cancel();
			conversationRequestDialog = null;
		}
		
		if( sendConversationRequestDialog != null)
			sendConversationRequestDialog.cancel();
	}
	
	/**
	 * Withdraws our own request: clears the row's requesting flag and tells the peer.
	 */
	public void sendConversationCancel( ItemLayout item )
	{
		
		Log.i("Conversation","sendConversationCancel "+item.UID);
		
		item.isInRequestConversion = false;
		
		
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        
        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationCancel) );
        bundle.putString(  "SenderUID",  item.UID );	
        bundle.putBoolean("MessageDataTypeUID", true );
        intent.putExtras(bundle);
        ((Activity)context).sendBroadcast(intent);
	}
	
	/**
	 * Hangs up. It puts the camera background back in front, clears the selection and the shared
	 * stream UID, and tells the peer. It then restores camera and audio for the current role, as
	 * senderChanged does, and refreshes the list.
	 */
	public void sendConversationEnd( ItemLayout item )
	{
		
		Log.i("Conversation","sendConversationEnd "+item.UID);
		
		cameraBackGround.bringToFront();
		cameraBackGround.setVisibility(View.VISIBLE);
		currentSelectedItem = null;
		GlobalSetting.currentStreamUID = null;
		
		
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        
        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationEnd) );
        bundle.putString(  "SenderUID",  item.UID );	
        bundle.putBoolean("MessageDataTypeUID", true );
        intent.putExtras(bundle);
        ((Activity)context).sendBroadcast(intent);
        
        if( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender )
		{
			if( videoStartTAG == false )
				startCamera(0);
			if( audioStartTAG == false )
				startAudio();
		}
		else
		{
			stopCamera();
			stopAudio();
		}
        
        sendListRequest();
	}
	
	/**
	 * The peer hung up. Performs the same reset as sendConversationEnd without the outgoing
	 * message, and also clears every row's selection and call flags.
	 */
	public void receiveConversationEnd( String UID )
	{
		
		Log.i("Conversation","receiveConversationEnd "+UID);
		
		cameraBackGround.bringToFront();
		cameraBackGround.setVisibility(View.VISIBLE);
		
		
		currentSelectedItem = null;
		
		GlobalSetting.currentStreamUID = null;
        
        if( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender )
		{
			if( videoStartTAG == false )
				startCamera(0);
			if( audioStartTAG == false )
				startAudio();
		}
		else
		{
			stopCamera();
			stopAudio();
		}
        
        
        clearChoiceState();
        
        sendListRequest();
	}
	
	/**
	 * The peer accepted, so the waiting dialog is closed. If the row still exists, the other rows
	 * are cleared and this one is marked as in a call and selected. The local camera and
	 * microphone are turned on if off, and the peer is followed through requestListenItem. With no
	 * row for the UID, only the dialog is closed.
	 */
	public void receiveConversationAccept( String UID )
	{
		Log.i("Conversation","receiveConversationAccept "+UID);
		// cancel dialog
		
		if( sendConversationRequestDialog != null)
			sendConversationRequestDialog.cancel();
		
		ItemLayout item = getItemLayoutByID(UID);
		
		if( item != null)
		{
			clearChoiceState();
			GlobalSetting.currentStreamUID = UID;
			
			item.isInRequestConversion = false;
			item.isConversion = true;
			item.setSelected(true);
			currentSelectedItem = item;
			
			if( videoStartTAG == false )
				startCamera(0);
			if( audioStartTAG == false )
				startAudio();
			
			videoImageView.setBackgroundColor(Color.TRANSPARENT);;
			
			requestListenItem( item);
		}
	}
	
	/**
	 * Accepting an incoming call turns on camera and microphone before the row is looked up, so
	 * they stay on even when no row matches. With a row, that row becomes the only selected one
	 * and the call partner, the peer is told, and listening starts.
	 */
	private void sendConversationAccept(final String UID )
	{
		
		
		Log.i("Conversation","sendConversationAccept "+UID);
		
		if( videoStartTAG == false )
			startCamera(0);
		if( audioStartTAG == false )
			startAudio();
		
		videoImageView.setBackgroundColor(Color.TRANSPARENT);
		
		ItemLayout itemLayout = getItemLayoutByID(UID);
		
		if( itemLayout != null)
		{
			
			clearChoiceState();
			itemLayout.isConversion = true;
			itemLayout.setSelected(true);
			
			GlobalSetting.currentStreamUID = UID;
			currentSelectedItem = itemLayout;
		
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationAccept) );
	        bundle.putString(  "SenderUID", UID );	
	        bundle.putBoolean("MessageDataTypeUID", true );
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
	        
	        requestListenItem( itemLayout );
		}
	}
	
	/**
	 * The peer refused. Closes the waiting dialog and, if the row exists, clears the selection and
	 * the row's requesting flag, tells the user and refreshes the list.
	 */
	public void receiveConversationDenied( String UID )
	{
		
		Log.i("Conversation","receiveConversationDenied "+UID);
		// cancel dialog
		if( sendConversationRequestDialog != null)
			sendConversationRequestDialog.cancel();
		
		ItemLayout item = getItemLayoutByID(UID);
		
		if( item != null)
		{
			currentSelectedItem = null;
			
			item.isInRequestConversion = false;
			item.setUserSelected(false);
		
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setPositiveButton( Utility.getString("okMsg","確定"), null);
		
			builder.setMessage( "對方拒絕與您通話");
			builder.show();
			
			sendListRequest();
		}
	}
	
	private void sendConversationDenied( String UID )
	{
		
		Log.i("Conversation","sendConversationDenied "+UID);
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        bundle.putString( "StreamMessage", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationDenied) );
        bundle.putString(  "SenderUID",  UID );	
        bundle.putBoolean("MessageDataTypeUID", true );
        intent.putExtras(bundle);
        ((Activity)context).sendBroadcast(intent);
        
	}
	
	/**
	 * Shows the incoming call dialog, whose positive button accepts and negative button denies for
	 * this UID. The caller's name comes from getUserNameByID over the last parsed list.
	 */
	public void receiveConversationRequest( final String UID )
	{
		
		Log.i("Conversation","receiveConversationRequest "+UID);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setPositiveButton( Utility.getString("okMsg","確定"), new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int which) 
            { 
            	sendConversationAccept( UID );
            } 
        });
		builder.setNegativeButton( Utility.getString("cancelMsg","確定"), new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int which) 
            { 
            	sendConversationDenied( UID );
            } 
        });
		builder.setMessage( getUserNameByID(UID) + " 想要與您通話");
	
		// Kept so receiveConversationCancel can close the dialog if the caller withdraws.
		conversationRequestDialog = builder.show();
	}
	
	/**
	 * Linear search of the current rows by UID, returning null when absent; the own UID is never
	 * found, because updateList gives it no row.
	 */
	private ItemLayout getItemLayoutByID( String ID )
	{
		for(int i=0;i<ItemLayoutList.size();i++)
		{
			ItemLayout layout = ItemLayoutList.get(i);
			if( layout.UID.equals(ID) )
				return layout;
		}
		return null;
	}
	
	/**
	 * Drags the window with the finger. Positions are raw screen coordinates, so the moving window
	 * does not shift the reference point; the gesture callbacks only return defaults.
	 */
	class MoveListener implements View.OnTouchListener,
			GestureDetector.OnGestureListener {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				// When a step is refused, lastX and lastY are not advanced, so the next move is
				// measured from the same point. For example, with a left margin of 920 and a width
				// of 310 on a 1280-wide screen, a step of +60 would end at 1290 and is dropped,
				// while a step of +40 ends at 1270 and is applied.
				int deltaX = (int) (ev.getRawX() - lastX);
				int deltaY = (int) (ev.getRawY() - lastY);
				
				// move only while the window stays fully on screen
				if( thisLayoutParams.topMargin+deltaY >= 0 && thisLayoutParams.topMargin+thisLayoutParams.height+deltaY <= Config.ScreenHeight && thisLayoutParams.leftMargin+deltaX >= 0 && thisLayoutParams.leftMargin + thisLayoutParams.width+deltaX <= Config.ScreenWidth )
				{
					lastX += deltaX;
					lastY += deltaY;

					thisLayoutParams.topMargin += deltaY;
					thisLayoutParams.leftMargin += deltaX;
				    
					thisView.requestLayout();
				}
				break;

			case MotionEvent.ACTION_UP:
                thisView.requestLayout();
				break;

			default:
				break;
			}

			// Consuming every event keeps the MOVE and UP events coming to this listener.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	};
	
	// big-endian 4-byte form; only the significant bytes are written
	public byte[] intToByteArray( int integer){
		// Counts the low-order bytes that hold significant bits, at least one. The value 1 has 31
		// leading zeros, so (40-31)/8 = 1 byte gives {0,0,0,1}; 256 has 23, so (40-23)/8 = 2 bytes
		// give {0,0,1,0}. Zero gives one byte, {0,0,0,0}, and unwritten high positions stay 0.
		int byteNum = ( 40 - Integer.numberOfLeadingZeros(integer < 0 ? ~integer : integer ) ) / 8;
		byte[] byteArray = new byte[4];
		
		for( int n = 0; n < byteNum; n++)
			byteArray[3-n] = (byte) (integer >>> (n*8));
		
		return ( byteArray );
	}
	
	/**
	 * Returns a new array with the bytes of one followed by the bytes of two; for example,
	 * {0,0,0,1} and {7,8} give {0,0,0,1,7,8}. When one is null, two is returned unchanged.
	 */
	public byte[] combineTwoByte( byte[] one, byte[] two )
	{
		
		if( one != null )
		{
			byte[] combined = new byte[one.length + two.length];
			
			for (int i = 0; i < combined.length; ++i)
				combined[i] =  i < one.length ? one[i] : two[i - one.length];
			
			two = combined;
		}
		return two;
	}

	
	/**
	 * Clears the selected, in-call and requesting flags on every row before a new call partner is
	 * marked.
	 */
	public void clearChoiceState()
	{
		if( ItemLayoutList != null)
		{
			for(int i=0;i<ItemLayoutList.size();i++)
			{
				ItemLayoutList.get(i).setUserSelected(false);	
				ItemLayoutList.get(i).isConversion = false;
				ItemLayoutList.get(i).isInRequestConversion = false;
				
			}
		}
	}
	
	/**
	 * Shows the waiting image on the camera background; stopAudio puts it back after
	 * setSpeakingImg has replaced it.
	 */
	private void initialImgCapture()
	{
	        
	        cameraBackGround.setBackgroundDrawable( new BitmapDrawable(LoadAssetsImage.loadBitmap( "video/video_waiting.png" )) );
	}
	
	/**
	 * Marks the camera background as speaking while the microphone stream runs.
	 */
	private void setSpeakingImg( )
	{
		
		cameraBackGround.setBackgroundDrawable( new BitmapDrawable(LoadAssetsImage.loadBitmap( "video/micspeaking.png" )) );
		
	}
	
	/**
	 * Asks the service to open an audio receiver for one UID; the own UID is refused and only
	 * logged.
	 */
	private void openAudioReceiverThread( String UID )
	{
		
		Log.d( DEV, "openAudioReceiverThread " + UID );
		
		if( UID.equals( GlobalSetting.UID ) )
		{
			Log.e( DEV, "openAudioReceiverThread failed because can't listen self (" + UID +")" );
		}
		else
		{
			Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
	        Bundle bundle= new Bundle();
	        bundle.putString( "MultiAudioReceiver", "Open");
	        bundle.putString( "UID", UID );
	        intent.putExtras(bundle);
	        ((Activity)context).sendBroadcast(intent);
		}
	}
	
	/**
	 * Asks the service to close the audio receiver for one UID, with no check against the own UID.
	 */
	private void closeAudioReceiverThread( String UID )
	{
		
		Log.d( DEV, "closeAudioReceiverThread " + UID );
		
		Intent intent= new Intent(Config.PackageName+"SERVICE_RECEIVER");
        Bundle bundle= new Bundle();
        bundle.putString( "MultiAudioReceiver", "Close");
        bundle.putString( "UID", UID );
        intent.putExtras(bundle);
        ((Activity)context).sendBroadcast(intent);
	}
	
}
