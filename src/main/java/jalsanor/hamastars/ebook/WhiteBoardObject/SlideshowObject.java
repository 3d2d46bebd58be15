/*
 * Shows a sequence of images as a positioned block inside a page, each image filling the view and
 * advanced automatically, by tap or by swipe. The caller sets the attribute dictionary and then
 * calls intital with the parent size, which derives pixel bounds from stored ratios and starts a
 * background thread that decodes the images. That thread reports through a Handler, which builds
 * the image views and the gesture detector on the handler's thread. Playback state (current index,
 * fade views, timer thread) is shared by the touch callbacks, the auto-play thread's messages and
 * incoming sync requests. In edit mode the same view can be dragged, pinch-resized, clamped to the
 * parent and marked for deletion.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.VideoFullScreenMode;

public class SlideshowObject extends RelativeLayout implements OnGestureListener,ScaleAbleObject,ReleaseAbleObject,SyncAbleObject,UserCreateObject,LayerAbleChangedObject,ActionObject,OnDoubleTapListener {

	//XMLParase data object
	protected HashMap<String,Object> attributeDictionary ;
	/**
	 * Position and size are kept as fractions of the parent size, so reScaling can rebuild pixel
	 * bounds for any parent size.
	 */
	private double scaledX;
	private double scaledY;
	private double scaledWidthRate;
	private double scaledHeightRate;
	private String identifier;
	private int page;
	private boolean shouldDelete;
	private final String DEV="SlideshowObject";
	private int parentWidth = 0;
	private int parentHeight = 0;
	private RelativeLayout.LayoutParams relativeLayoutParams;
	private RelativeLayout.LayoutParams proLayoutInverse;

	private boolean editEnable = false;	
	private boolean loadV2 = false;
	private Rect thisRect;
	
	private BitmapDrawable[] bitmapDrawableList;
	private ImageView imageViewForFadeoutIn;
	private ImageView imageViewForFadeoutOut;
	private ProgressBar progressBarInverse;
	private Thread autoPlayingThread;
	private AutoPlayingRunnable autoPlayingRunnable;
	
	//Receive attribute from parse data
	private String playMode = "Auto";
	private String autoplayInterval = "500";
	private String cutscenes = "None";
	private int fadeoutInterval = 650;
	private boolean looping = true;

	private GestureDetector gestureDetector = null;
	/**
	 * Touch modes for editing: DRAG is entered by a long press, ZOOM by a second finger more than
	 * 10 pixels away; both return to NONE on finger up.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = 0;
	
	
	//XFileNameDictionary
	private int currentImageIndex = 0;
	/**
	 * Maps a key for each loaded image to its index in bitmapDrawableList; updateImage looks keys
	 * up by index for sync, and jumpToImagePath looks indices up by key.
	 */
	private HashMap<String, Integer> XFileNameDic;
	
	private RelativeLayout.LayoutParams layoutParams;
	private int iniLeftMargin;
	private int iniTopMargin;
	/**
	 * Screen offset of the parent's origin, captured on ACTION_DOWN and used to turn raw pinch
	 * coordinates into margins.
	 */
	private double modifypositionX = 0;
	private double modifypositionY = 0;

	private float currentRawX;
	private float currentRawY;
	private float originalDistanceBetweenTwoTouchPoints = 1f;
	private PointF originalMiddlePointsBetweenTwoTouchPoints=new PointF();
	private PointF middlePointBetweenTwoTouchPoints=new PointF();
	private float scaleRate;
	private double currentScaledWidthRate;
	private double currentScaledHeightRate;
	private FullScreenViewController fullScreenViewController;
	private IntroductionViewVer3 introductionViewVer3;
	
	Context context;
	private SlideshowObject slideshowObject;

	public SlideshowObject(Context context) {
		super(context);
		DebugMessage.functionLog(DEV, "SlideshowObject");
		this.context = context;
		slideshowObject = this;
		XFileNameDic = new HashMap<String, Integer>();
		if(GlobalSetting.isEditBook == true){
			editEnable = true;
		}
	}

	@Override
	public void setAttributeDictionary(HashMap<String,Object> dic){
		attributeDictionary = dic;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
	
	/**
	 * Must run after setAttributeDictionary and only once, because parseXml starts the single
	 * loadImageThread and a Java Thread cannot be started twice.
	 */
	public void intital(int parentW , int parentH){
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();	
	}
	
	public void parseXml(){
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Each ratio is the stored bound divided by the stored target size, e.g. X 100 over width
		// 1000 gives 0.1, which on a 2000-pixel parent becomes a left margin of 200.
		scaledX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaledY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaledWidthRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaledHeightRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		DebugMessage.informationLog(DEV, "parseXml", attributeDictionary.toString());
		layoutParams.leftMargin = (int)(parentWidth * scaledX) ;
		layoutParams.topMargin = (int)(parentHeight * scaledY) ;
		layoutParams.width = (int)(parentWidth * scaledWidthRate); 
		layoutParams.height= (int)(parentHeight * scaledHeightRate);
		// The very negative right and bottom margins keep the explicit width and height from being
		// shrunk when the view reaches past the parent's edge.
		layoutParams.rightMargin = -Integer.MAX_VALUE;
		layoutParams.bottomMargin = -Integer.MAX_VALUE;
		identifier = attributeDictionary.get("Identifier").toString();
		// The hit-test rectangle and the drag base margins exist only in edit mode; hitTest and
		// reScaling touch thisRect only under the same flag.
		if(editEnable == true){
			thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
		}
		
		// The 50x50 spinner is centred by offsetting half its size (25) from the view's centre,
		// and stays until the load handler removes it.
		if(loadV2 == false){
			progressBarInverse = new ProgressBar(context,null,android.R.attr.progressBarStyleInverse);
			proLayoutInverse = new RelativeLayout.LayoutParams(50,50);
			proLayoutInverse.topMargin= layoutParams.height/2-25;
			proLayoutInverse.leftMargin = layoutParams.width/2-25;
			progressBarInverse.setLayoutParams(proLayoutInverse);
			addView(progressBarInverse);
		}
				
		setLayoutParams(layoutParams);
		
		//Parse specific attribute
		if(attributeDictionary.containsKey("Looping")){
			// Both "true" and "1" count as looping; any other value present turns looping off, and
			// an absent key leaves the default true.
			looping = (attributeDictionary.get("Looping").toString().equals("true"))||(attributeDictionary.get("Looping").toString().equals("1"));
		}
		if(attributeDictionary.containsKey("PlayMode"))
			playMode = attributeDictionary.get("PlayMode").toString();
		if(attributeDictionary.containsKey("AutoplayInterval"))
			autoplayInterval = attributeDictionary.get("AutoplayInterval").toString();
		if(attributeDictionary.containsKey("Cutscenes"))
			cutscenes = attributeDictionary.get("Cutscenes").toString();
		// Loading runs off the calling thread; results come back only through imageLoadingHandler.
		loadImageThread.start();
		
	}
	
	/**
	 * Decodes each listed image at the view's pixel size, skipping entries whose file exists
	 * neither under its own name nor with its extension replaced by ".dat".
	 */
	private Thread loadImageThread = new Thread(){
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			boolean isOutOfMemory = false;
			// With no XFileNameList the thread ends without sending any message, so the spinner is
			// never removed.
			ArrayList<Object> XFileNameList = (ArrayList<Object>)attributeDictionary.get("XFileNameList");
			if(XFileNameList != null){
				int size = XFileNameList.size();
				List<BitmapDrawable>  bitmapDrawableArray = new ArrayList<BitmapDrawable>();
				List<Object> loadedEntries = new ArrayList<Object>();
				try {
					for(int i = 0 ; i < size ; i++){
						String fileName = ((HashMap<String, Object>)(XFileNameList.get(i))).get("XFileName").toString();
						// When the plain file is missing and the name has no dot, substring gets
						// -1 and throws, so the whole load reports Load_Failed.
						if(new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName).exists() || new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) +".dat").exists()){
							Bitmap bitmap = Main.loader.LoadImage(fileName,layoutParams.width,layoutParams.height);
							bitmapDrawableArray.add(new BitmapDrawable(bitmap));
							loadedEntries.add(XFileNameList.get(i));
						}
					}
					// Each key comes from the XFileNameList entry that produced the
					// drawable, and maps to that drawable's index.
					bitmapDrawableList = new BitmapDrawable[bitmapDrawableArray.size()];
					for(int i = 0 ; i < bitmapDrawableArray.size() ; i++){
						bitmapDrawableList[i] = bitmapDrawableArray.get(i);
						if(Config.isPictureScrollDetailEnable==true)
							XFileNameDic.put(((HashMap<String, Object>)(loadedEntries.get(i))).get("XFileName").toString(), i);
						else
							XFileNameDic.put(loadedEntries.get(i).toString(), i);
					}
					bitmapDrawableArray.clear();
					if(isOutOfMemory == true){
						Toast toast = Toast.makeText(context, "本頁360圖片檔案大小過大,超出記憶體,無法正常顯示", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// An empty result counts as failure, so the handler never indexes an empty
					// array on Load_Complete.
					if(bitmapDrawableList.length > 0)
						sendMessage("Load_Complete");
					else
						sendMessage("Load_Failed");

				}catch (Exception e) {
					sendMessage("Load_Failed");
				}
			}
		}
	};
	
	private void sendMessage(String text){
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("data", text);
		message.setData(data);
		imageLoadingHandler.sendMessage(message);
	}
	
	/**
	 * Runs on the thread that created this view, so all view changes after loading happen there;
	 * the gesture detector is created only on success, so before that touches fall through to the
	 * superclass.
	 */
	private Handler imageLoadingHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.getData().get("data").toString().equals("Load_Complete")){
				currentImageIndex = 0;
				gestureDetector = new GestureDetector(context,slideshowObject );
				fullScreenViewController = new FullScreenViewController(layoutParams);
				fullScreenViewController.setThisLayout(slideshowObject);
				imageViewForFadeoutIn = new ImageView(context);
				imageViewForFadeoutIn.setScaleType(ScaleType.FIT_XY);
				imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[0]);
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				slideshowObject.addView(imageViewForFadeoutIn, relativeLayoutParams);
				// The fade-out view is added after the main view, so it is drawn on top while the
				// old image fades away.
				if(cutscenes.equals("Fadeout")){
					imageViewForFadeoutOut = new ImageView(context);
					imageViewForFadeoutOut.setScaleType(ScaleType.FIT_XY);
					slideshowObject.addView(imageViewForFadeoutOut, relativeLayoutParams);
				}
				
				if(loadV2 == false){
					slideshowObject.removeView(progressBarInverse);
				}
			}else if(msg.getData().get("data").toString().equals("Load_Failed")){
				if(loadV2 == false){
					slideshowObject.removeView(progressBarInverse);
				}
			}
		};
	};

	/**
	 * Shows the current image and, when screen sync is on and this device sends or is observable,
	 * broadcasts the key of that image; an out-of-range index clears the image instead.
	 */
	public void updateImage(){
		if((bitmapDrawableList!=null)&&(bitmapDrawableList.length>currentImageIndex)){
			imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[currentImageIndex]);
		
			if(Config.screenSynchronousEnable==true && (GlobalSetting.screenSynState==ScreenSynState.screenSynStateSender||GlobalSetting.screenSynObserveState==ScreenSynObserveState.screenSyncStateObservable)){
				String checkKey;
				for(Iterator iterator = XFileNameDic.keySet().iterator(); iterator.hasNext();){
					checkKey = (String)iterator.next();
					// Every key mapped to the current index is sent, in the short form through the
					// introduction view or with the page number prepended through the main
					// controller.
					if(XFileNameDic.get(checkKey)==currentImageIndex){
						if(introductionViewVer3!=null)
							introductionViewVer3.sendBookSyncMessage(identifier+":"+"XFileName"+":"+checkKey);
						else
							Main.controller.sendBookSyncMessage(page+","+identifier+","+"XFileName"+":"+checkKey);
					}
				}
			}
		}else{
			imageViewForFadeoutIn.setImageDrawable(null);
		}
	}
	
	/**
	 * Computes the next index, cross-fades if configured, and stops auto-play once a non-looping
	 * show reaches its end. With 3 images at index 2, looping gives (2+1)%3 = 0, while non-looping
	 * gives min(3, 2) = 2, which equals the current index and so stops Auto mode.
	 */
	private void nextPage(){
		int nextImageIndex;
		if(looping){
			nextImageIndex = (currentImageIndex + 1) % bitmapDrawableList.length;
		}else{
			nextImageIndex = Math.min(currentImageIndex + 1, bitmapDrawableList.length-1);
		}
		if(currentImageIndex != nextImageIndex){
			// The old image is put on the top view fading 1 to 0 while the new one fades 0 to 1
			// underneath; setFillAfter keeps the final alpha after each animation ends.
			if(cutscenes.equals("Fadeout")){
				imageViewForFadeoutOut.setAlpha(1.0f);
				AlphaAnimation fadeOutAnimation = new AlphaAnimation(1,0);
				fadeOutAnimation.setDuration(fadeoutInterval);
				fadeOutAnimation.setFillAfter(true);
				imageViewForFadeoutOut.setImageDrawable(bitmapDrawableList[currentImageIndex]);
				imageViewForFadeoutOut.startAnimation(fadeOutAnimation);
				imageViewForFadeoutIn.setAlpha(1.0f);
				AlphaAnimation fadeInAnimation = new AlphaAnimation(0,1);
				fadeInAnimation.setDuration(fadeoutInterval);
				fadeInAnimation.setFillAfter(true);
				imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[nextImageIndex]);
				imageViewForFadeoutIn.startAnimation(fadeInAnimation);
			}
			currentImageIndex = nextImageIndex;
			updateImage();
		}
		else{
			if(playMode.equals("Auto")){
				stopAction();
			}
		}
	}
	
	/**
	 * In edit mode a long press starts dragging, unless a pinch is already active, and dims the
	 * view to half alpha until ACTION_UP clears it.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if(GlobalSetting.isEditBook == true) {
			if(mode != ZOOM){
				mode = DRAG;
				AlphaAnimation alpha = new AlphaAnimation(0.5f,0.5f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				startAnimation(alpha);
			}
		}
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	
	/**
	 * Because this class also implements OnDoubleTapListener, the gesture detector reports single
	 * taps only once a double tap is ruled out.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if(playMode.equals("Tap")){
			nextPage();
		}
		return false;
	}
	
	/**
	 * A fling advances by one image in Swipe mode regardless of its direction.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if(playMode.equals("Swipe")){
			nextPage();
		}
		return false;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	/**
	 * Lets the full-screen controller act on the double tap, then broadcasts NORMAL_MODE or
	 * FULLSCREEN_MODE according to the global picture mode, under the same sync conditions as
	 * updateImage.
	 */
	private void  doubleTapAction(){
		fullScreenViewController.doubleTapEvent();
		if(GlobalSetting.pictureFullscreenMode ==GlobalSetting.VideoFullScreenMode.origin ){
			if(Config.screenSynchronousEnable==true && (GlobalSetting.screenSynState==ScreenSynState.screenSynStateSender||GlobalSetting.screenSynObserveState==ScreenSynObserveState.screenSyncStateObservable)){
				if(this.introductionViewVer3!=null)
					introductionViewVer3.sendBookSyncMessage(identifier+":"+"NORMAL_MODE");
				else
					Main.controller.sendBookSyncMessage(page+","+identifier+","+"NORMAL_MODE");
			}										
		}else{
			if(Config.screenSynchronousEnable==true && (GlobalSetting.screenSynState==ScreenSynState.screenSynStateSender||GlobalSetting.screenSynObserveState==ScreenSynObserveState.screenSyncStateObservable)){
				if(this.introductionViewVer3!=null)
					introductionViewVer3.sendBookSyncMessage(identifier+":"+"FULLSCREEN_MODE");
				else
					Main.controller.sendBookSyncMessage(page+","+identifier+","+"FULLSCREEN_MODE");
			}			
		}								
	}
	
	/**
	 * Handles edit-mode drag and pinch directly and then passes the event to the gesture detector,
	 * except while zooming.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Page scrolling is turned off while a finger is on this view and turned back on at
			// ACTION_UP.
			Main.ScrollView.setScrollEnable(false);
			currentRawX = ev.getRawX();
			currentRawY = ev.getRawY();
			if (GlobalSetting.isEditBook == true) {
				// Raw minus local coordinate is the view's screen position; subtracting its margin
				// leaves the screen offset of the parent.
				modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
				modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;
			}
			break;

		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);
			if (GlobalSetting.isEditBook == true) {
				autoFitToBound();
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				clearAnimation();
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (GlobalSetting.isEditBook == true) {
				originalDistanceBetweenTwoTouchPoints = distanceBetweenTwoTouchPoints(ev);
				// Pinches shorter than 10 pixels are ignored, which also keeps the later division
				// by this distance away from tiny values.
				if (originalDistanceBetweenTwoTouchPoints > 10f) {
					mode = ZOOM;
					currentScaledWidthRate = scaledWidthRate;
					currentScaledHeightRate = scaledHeightRate;
					setMiddlePointBetweenTwoTouchPoints(originalMiddlePointsBetweenTwoTouchPoints, ev);
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				int deltaX = (int) (ev.getRawX() - currentRawX);
				int deltaY = (int) (ev.getRawY() - currentRawY);
				currentRawX = ev.getRawX();
				currentRawY = ev.getRawY();
				// Dragging moves the margins by the raw finger delta and updates the stored
				// fractions, so a later reScaling keeps the new position.
				layoutParams.topMargin += deltaY;
				layoutParams.leftMargin += deltaX;
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				scaledX = (double)layoutParams.leftMargin / (double)parentWidth;
				scaledY = (double)layoutParams.topMargin / (double)parentHeight;
				requestLayout();
			} else if (mode == ZOOM) {
				float newD = distanceBetweenTwoTouchPoints(ev);
				scaleRate = newD / originalDistanceBetweenTwoTouchPoints;
				setRawMiddlePointBetweenTwoTouchPoints(middlePointBetweenTwoTouchPoints, ev);

				// Keeps the pinch centre under the fingers: the original local midpoint times the
				// scale is its place in the resized view. For example, a local midpoint of 100,
				// scale 1.5, raw midpoint 600 and offset 50 give a left margin of 600 - 150 - 50 =
				// 400.
				layoutParams.leftMargin = (int) (middlePointBetweenTwoTouchPoints.x - ((originalMiddlePointsBetweenTwoTouchPoints.x ))*scaleRate-modifypositionX);
				layoutParams.topMargin =(int) (middlePointBetweenTwoTouchPoints.y - ((originalMiddlePointsBetweenTwoTouchPoints.y ))*scaleRate-modifypositionY);
				scaledWidthRate  = currentScaledWidthRate * scaleRate;
				scaledHeightRate = currentScaledHeightRate *scaleRate;
				scaledX = (double)layoutParams.leftMargin / (double)parentWidth;
				scaledY = (double)layoutParams.topMargin / (double)parentHeight;
				reScaling(parentWidth, parentHeight);
				// zooming consumes the event without passing it to the gesture detector
				return true;
			}
			break;
		}

		if(gestureDetector != null)
			return gestureDetector.onTouchEvent(ev);
		else
			return super.onTouchEvent(ev);
	}
	
	/** 計算兩個觸控點之間的距離 */
	private float distanceBetweenTwoTouchPoints(MotionEvent event) {
		// Uses the first two pointers, so it must only be called while at least two fingers are
		// down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 設定兩個觸控點中心點 */
	private void setMiddlePointBetweenTwoTouchPoints(
			PointF middlePointBetweenTwoTouchPoints, MotionEvent event) {

		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		middlePointBetweenTwoTouchPoints.set(x / 2, y / 2);
	}
	
	/** 設定兩個觸控點中心點 */
	private void setRawMiddlePointBetweenTwoTouchPoints(
			PointF middlePointBetweenTwoTouchPoints, MotionEvent event) {
		// getRawX reports pointer 0 only, so half the local gap to pointer 1 is added to reach the
		// raw midpoint.
		PointF deltaCenterPoint =new PointF();
		deltaCenterPoint.x = (event.getX(1) - event.getX(0))/2;
		deltaCenterPoint.y = (event.getY(1) - event.getY(0))/2;
		middlePointBetweenTwoTouchPoints.set(event.getRawX()+deltaCenterPoint.x, event.getRawY()+deltaCenterPoint.y);
	}
	
	/**
	 * In edit mode shrinks a view larger than the parent, keeping its aspect, and then shifts it
	 * back inside the parent. For example, 1200x600 in a 1000x800 parent gives rates 0.833 and
	 * 1.333, so the smaller one scales it to 1000x500.
	 */
	protected void autoFitToBound(){
		if(GlobalSetting.isEditBook == true){
			int x = layoutParams.leftMargin;
			int y = layoutParams.topMargin;
			int w = layoutParams.width;
			int h = layoutParams.height;
			if(x <0 || x + w >parentWidth || y < 0 || y + h >parentHeight){
				if(w > parentWidth || h > parentHeight){ //需要縮小
					double Wrate = (double)parentWidth / (double)w;
					double Hrate = (double)parentHeight / (double)h;
					double minRate = Math.min(Wrate, Hrate);
					w = (int) (w *  minRate);
					h = (int) (h * minRate);
					layoutParams.width = w;
					layoutParams.height = h;
                    scaledWidthRate = (double)layoutParams.width/(double)parentWidth;
                    scaledHeightRate = (double)layoutParams.height/(double)parentHeight;
				}
				if(x < 0)
					x = 0;
				if(y < 0)
					y = 0;
				if(x + w > parentWidth)
					x = parentWidth -w;
				if(y + h > parentHeight)
					y = parentHeight - h;
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				scaledX = (double)layoutParams.leftMargin / (double)parentWidth;
				scaledY = (double)layoutParams.topMargin / (double)parentHeight;
			}
			// Runs even when already inside the bounds, so pixel margins and thisRect are always
			// rebuilt from the stored fractions after an edit.
			reScaling(parentWidth,parentHeight);
		}
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Starts playback only when this object's page is the controller's current slice, and clears
	 * any leftover fade-out image first.
	 */
	@Override
	public void startAction() {
		if(page == Main.controller.CurrentSlice){
			if(imageViewForFadeoutOut !=null){
				imageViewForFadeoutOut.setImageDrawable(null);
			}
			// Each call starts a new timer thread, so stopAction is expected between two starts.
			if(playMode.equals("Auto")){
				autoPlayingRunnable = new AutoPlayingRunnable();
				autoPlayingThread = new Thread(autoPlayingRunnable);
				autoPlayingThread.start();
			}
		}
	}

	/**
	 * Drops queued advance messages first, so no nextPage already posted runs after stopping.
	 */
	@Override
	public void stopAction() {
		// isPaused is set before the interrupt so that, after the swallowed InterruptedException,
		// the inner loop ends and the thread re-interrupts itself to leave the outer loop.
		autoPlayingHandler.removeCallbacksAndMessages(null);
		if(autoPlayingThread != null){
			autoPlayingRunnable.isPaused = true;
			autoPlayingThread.interrupt();
		}
	}

	@Override
	public int getLayerIndex() {
		// A missing layer index counts as layer 0.
		return (attributeDictionary.containsKey("LayerIndex")) ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()):0;
	}

	@Override
	public void setLayerIndex(int layer) {
		attributeDictionary.put("LayerIndex", layer);
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		// Writes back current pixel bounds together with the current parent size, so a later
		// parseXml derives the same fractions, e.g. 200 over 2000 again gives 0.1.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width",parentWidth);
		attributeDictionary.put("InitialTargetSize.Height",parentHeight);
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void erase() {
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();
	}

	/**
	 * Marks the view for deletion when the given rectangle overlaps its bounds, showing it at 0.7
	 * alpha; outside edit mode nothing changes.
	 */
	@Override
	public void hitTest(Rect rect) {
		if(editEnable == true){
			shouldDelete = Rect.intersects(rect, thisRect);
			if(shouldDelete){
				AlphaAnimation alpha = new AlphaAnimation(0.7f,0.7f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				startAnimation(alpha);
			}else{
				clearAnimation();
			}
		}
	}

	@Override
	public void sendBookSyncMessage(String message) {
		
	}

	@Override
	public void startSync(String params) {
		DebugMessage.informationLog(DEV, "startSync", "params="+params);
		// The text after "XFileName:" (10 characters) is the image key sent by updateImage.
		if(params.indexOf("XFileName:")!=-1){
			jumpToImagePath(params.substring(params.indexOf("XFileName:")+10, params.length()));
		}else if(params.equals("FULLSCREEN_MODE")){
			GlobalSetting.pictureFullscreenMode=VideoFullScreenMode.origin;
			doubleTapAction();
		}else if(params.equals("NORMAL_MODE")){
			GlobalSetting.pictureFullscreenMode=VideoFullScreenMode.fullScreenLevelOne;
			doubleTapAction();
		}
	}
	
	public void jumpToImagePath(String XFileName){
		DebugMessage.functionLog(DEV, "jumpToImagePath");
		synchronized (XFileNameDic) {
			if(XFileNameDic.containsKey(XFileName)){
				jumpToIndex(XFileNameDic.get(XFileName));
			}
		}
	}
	
	/**
	 * Switches the image directly, with no fade and no sync broadcast; indices beyond the loaded
	 * images are ignored.
	 */
	public void jumpToIndex(int index){
		DebugMessage.functionLog(DEV, "jumpToIndex");
		if((bitmapDrawableList!=null)&&(bitmapDrawableList.length>index)){
			imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[index]);
			currentImageIndex = index;
		}
	}
	
	/**
	 * Created on the view's thread, so advances posted by the timer thread run nextPage there; any
	 * exception from an advance is dropped.
	 */
	private Handler autoPlayingHandler = new Handler(){
		public void handleMessage(android.os.Message e_msg) {
			try{
				nextPage();
			}
			catch(Exception e){}
		};
	};
	
	/**
	 * Timer loop that posts one advance message per interval until stopAction pauses and
	 * interrupts it.
	 */
	private class AutoPlayingRunnable implements Runnable{
		private int playingInterval;
		private volatile boolean isPaused = false;
		@Override
		public void run() {
				while (Thread.currentThread().isInterrupted() == false) {
					synchronized(this){
						while(isPaused == false){
							try {
								if (autoplayInterval != null){
									playingInterval = Integer.parseInt(autoplayInterval);
								}
								else {
									playingInterval = 500;
								}
								
								// With Fadeout the wait includes the fade time, e.g. 500 + 650 =
								// 1150 milliseconds between switches.
								if(cutscenes.equals("Fadeout")){
									playingInterval += fadeoutInterval;
								}
								Thread.sleep(playingInterval);
								autoPlayingHandler.sendMessage(new Message());
							} catch (Exception e) {
							}
						}
						if (isPaused == true)
							Thread.currentThread().interrupt();
					}
				}
		}
	}

	/**
	 * Rebuilds pixel margins and size from the stored fractions for the new parent size,
	 * re-centres the spinner, then stores that size for later ratio updates.
	 */
	@Override
	public void reScaling(int width, int height) {
		layoutParams.leftMargin = (int)(width * scaledX);
		layoutParams.topMargin = (int)(height * scaledY);
		layoutParams.rightMargin = -Integer.MAX_VALUE;
		layoutParams.bottomMargin = -Integer.MAX_VALUE;
		layoutParams.width = (int)(width * scaledWidthRate); 
		layoutParams.height= (int)(height * scaledHeightRate);
		proLayoutInverse.topMargin= layoutParams.height/2-25;
		proLayoutInverse.leftMargin = layoutParams.width/2-25;

		parentWidth = width;
		parentHeight = height;
		if(editEnable == true){
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin+layoutParams.width;
			thisRect.bottom = layoutParams.topMargin+layoutParams.height;
		}
		requestLayout();
	}

	/**
	 * Clears the key map, drops the detector so touches go to the superclass, recycles every
	 * bitmap and stops auto-play.
	 */
	@Override
	public void release() {
		XFileNameDic.clear();
		gestureDetector = null;
		if(bitmapDrawableList != null){
			for(int i = 0 ; i < bitmapDrawableList.length ; i++){
				if(bitmapDrawableList[i].getBitmap() != null){
					bitmapDrawableList[i].getBitmap().recycle();
				}
			}
		}
		stopAction();
	}

	@Override
	public String getXFileName() {
		return null;
	}

	@Override
	public void setXFileName(String fileName) {
		
	}

}
