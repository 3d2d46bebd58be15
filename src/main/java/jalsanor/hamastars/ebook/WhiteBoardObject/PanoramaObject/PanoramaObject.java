/*
 * Shows a 360-degree panorama as a movable, resizable page object inside a RelativeLayout.
 * Placement is read from the attribute map as fractions of the parent size, and those fractions
 * stay the shared state: reScaling turns them into pixel margins, and getAttribute writes pixels
 * back. intital starts a background thread that loads the images and reports through a handler,
 * which then builds a GLSurfaceView with an OpenGLRenderer and a screenshot ImageView on top. One
 * finger turns the view angle; in edit mode, long press then drag moves the object, two fingers
 * scale it, and release pulls it back inside the parent. setAttributeDictionary must come before
 * intital.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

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

public class PanoramaObject extends RelativeLayout implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener,ScaleAbleObject ,ReleaseAbleObject ,SyncAbleObject,UserCreateObject ,LayerAbleChangedObject,ActionObject
{
    /**
     * Kept for building views, toasts and the gesture detector after loading, when no constructor
     * argument is at hand.
     */
    Context context;
	private final String DEV = "PanoramaObject";
	/**
	 * Source of the bounds, identifier, file list and layer index; getAttribute and setLayerIndex
	 * write back into this same map.
	 */
	protected HashMap<String, Object> attributeDictionary;
	private ProgressBar progressBarInverse;
	private RelativeLayout.LayoutParams proLayoutInverse;
	private RelativeLayout.LayoutParams layoutParams;
	private String identifier;
	/**
	 * Public page number, used only to prefix the sync message sent through the main controller.
	 */
	public	int	page;
	private FullScreenViewController fullScreenViewController;
	private GestureDetector gestureDetector;
	private IntroductionViewVer3 introductionViewVer3;
	private int parentWidth = 0;
	private int parentHeight = 0;
	/**
	 * Set by hitTest when the eraser rectangle overlaps this object, and read by the caller
	 * through shouldDelete.
	 */
	private boolean shouldDelete;
	/**
	 * Copied from GlobalSetting.isEditBook at construction; thisRect and the initial margins are
	 * only set up when this is true.
	 */
	private boolean editEnable = false;
	/**
	 * Always false in the shown code, so the progress spinner is always created and later removed.
	 */
	private boolean loadV2 = false;
	
	/**
	 * Ratio of the current finger distance to the distance when the second finger went down, for
	 * example 150 / 100 = 1.5.
	 */
	private float scaleRate;//縮放率
	private double scaledX;    //縮放X
	private double scaledY;    //縮放Y
	private double scaledWidthRate; //長
	private double scaledHeightRate;//高
	
	/**
	 * Raw screen position of the last drag event; each move adds only the change since this point.
	 */
	private float currentRawX; //目前X軸 做為 識別差異X 
	private float currentRawY; //目前Y軸 做為 識別差異Y
	private float initialTouchedX;
	private float initialTouchedY;
	private double currentScaledWidthRate;//暫存目前縮放寬
	private double currentScaledHeightRate;//暫存目前縮放高
	
	private Rect thisRect;
	private int iniLeftMargin;//初始X
	private int iniTopMargin;//初始Y
	
	//縮放和拖移
	private int mode = 0; //拖拉狀態
	/**
	 * Touch modes: DRAG moves the object, ZOOM resizes it, SCROLL turns the panorama, and NONE
	 * ignores moves.
	 */
	private static final int NONE = 0 ;
	private static final int DRAG = 1 ;
	private static final int ZOOM = 2 ;
	private static final int SCROLL = 3 ;
	/**
	 * Screen position of the parent's left edge, worked out on touch down as rawX - x -
	 * leftMargin; zoom subtracts it to turn raw midpoints back into parent-relative margins.
	 */
	private double modifypositionX = 0;
	private double modifypositionY = 0;
	
	//縮放
	private float originalDistanceBetweenTwoTouchPoints = 1f;
	/**
	 * Midpoint of the two fingers, in view coordinates, taken when zoom starts.
	 */
	private PointF originalMiddlePointsBetweenTwoTouchPoints = new PointF();
	private PointF middlePointBetweenTwoTouchPoints = new PointF();
    
	/**
	 * Stays null until loading finishes, so touch code checks it before switching into SCROLL.
	 */
	public GLSurfaceView glSurface = null;
	private OpenGLRenderer glRender =null;
	private ImageView screenshotImageView = null;
	/**
	 * Last view angles, kept across touches and copied into each new renderer by setAllView, so a
	 * rebuilt surface keeps its view.
	 */
	public double horizontalViewAngle =0;
	public double verticalViewAngle =90;
	
	/**
	 * Guards setAllView, so startAction called before the images arrive builds nothing.
	 */
	private boolean pictureHasLoaded = false;
	
	/**
	 * Self reference, needed inside the anonymous thread and handler, where this would mean the
	 * inner object.
	 */
	private PanoramaObject panoramaObject;//for fullScreenViewController
	/**
	 * Loaded bitmaps with failed loads left out; texturePosition holds the matching Position
	 * strings at the same indexes.
	 */
	private Bitmap[] nonNullBitmapList;
	private String[] texturePosition;
	
	public PanoramaObject(Context context)
	{
		super(context);
		String functionName = "PanoramaObject Constructor";
		this.context = context;
		panoramaObject = this;
		// Created here, although it is declared further down, because the load thread and
		// jumpToImagePath both lock on it.
		XFileNameDic = new HashMap<String,Integer>();
		if(GlobalSetting.isEditBook)
		{
			editEnable=true;
		}
		
		DebugMessage.functionLog("PanoramaObject", functionName);
	}
	
	
	
	@Override
	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		this.attributeDictionary = dic;
	}
	
	
	/**
	 * Stores the parent size and parses the layout; call it at most once, because parseXml starts
	 * loadImageThread and a Java Thread can be started only once.
	 */
	public void intital(int w, int h)
	{
		parentWidth = w;
	    parentHeight = h;
		parseXml();
	}
	
	
	public void parseXml()
    {
		String functionName = "parseXml";
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Each bound is divided by the authoring target size. For example, X = 200 with a target
        // width of 1000 gives 0.2, which becomes a leftMargin of 300 in a 1500-wide parent.
        scaledX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
    	scaledY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
    	scaledWidthRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
    	scaledHeightRate = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        DebugMessage.informationLog("PanoramaObject", functionName, attributeDictionary.toString());
    	layoutParams.leftMargin = (int)(parentWidth*scaledX);  
		layoutParams.topMargin = (int)(parentHeight*scaledY);
        layoutParams.width= (int)(parentWidth*scaledWidthRate);
        layoutParams.height= (int)(parentHeight*scaledHeightRate);
        layoutParams.rightMargin=0x80000001;
        layoutParams.bottomMargin=0x80000001;//最右及底界
        // toString throws if Identifier is missing, so the map must carry it.
        identifier = attributeDictionary.get("Identifier").toString();
        if(editEnable)
        {     
        	// Hit rectangle in parent pixels for eraser tests; it is kept in step by drag moves
        	// and reScaling.
        	thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
        	iniLeftMargin = layoutParams.leftMargin;
        	iniTopMargin = layoutParams.topMargin;
        }
        if(!loadV2)
        {
        	progressBarInverse=new ProgressBar(context,null,android.R.attr.progressBarStyleInverse);
        	proLayoutInverse = new RelativeLayout.LayoutParams(50, 50);
        	// Centres the 50-pixel spinner; a 400-pixel-wide object gives a left margin of 400/2 -
        	// 25 = 175.
        	proLayoutInverse.topMargin = layoutParams.height/2-25;
        	proLayoutInverse.leftMargin = layoutParams.width/2-25;
        	progressBarInverse.setLayoutParams(proLayoutInverse);
        	addView(progressBarInverse);
        }
        this.setLayoutParams(layoutParams);
        // Loading starts only after layoutParams has its final size, since the thread asks the
        // loader for images at that width and height.
        loadImageThread.start();
    }
	
	/**
	 * Runs at background priority and reports its result only through sendMessage, so views are
	 * never touched from this thread.
	 */
	private Thread loadImageThread = new Thread(){
		@Override
		public void run(){
			String functionName = "loadImageThread";
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Bitmap[] bitmapList;
			String[] bitmapPosition;
			int totalNumberOfPicture =0;
			int totalNumberOfPictureWithoutNull = 0;
			boolean isOutOfMemory = false;
			
			// Each list entry is a map holding at least XFileName and, for loaded images,
			// Position.
			ArrayList<Object> XFileNameList = (ArrayList<Object>)attributeDictionary.get("XFileNameList");
			// With no XFileNameList nothing loads and no message is sent, so the progress bar
			// stays up and pictureHasLoaded stays false. An exception inside the try sends
			// "Load_Failed", which removes the spinner.
			if(XFileNameList != null)
			{
				totalNumberOfPicture = XFileNameList.size();
				bitmapList = new Bitmap[totalNumberOfPicture];
				bitmapPosition = new String[totalNumberOfPicture];
				
				try {
					int i = 0;
					// First pass: bitmapList keeps the same index as XFileNameList, with null and
					// an empty position for images that fail to load.
					while (i<totalNumberOfPicture){
						String fileName =((HashMap<String, Object>) XFileNameList.get(i)).get("XFileName").toString();
						if(Main.loader.LoadImage(fileName,layoutParams.width,layoutParams.height) == null)
						{
							DebugMessage.informationLog("PanoramaObject", functionName, "bitmap==null  i="+i);
							bitmapList[i] = null;
							bitmapPosition[i] = "";
						}
						else
						{
							bitmapList[i] = Main.loader.LoadImage(fileName,layoutParams.width,layoutParams.height);
							
							bitmapPosition[i] = ((HashMap<String, Object>) XFileNameList.get(i)).get("Position").toString();//載入位置于圖片
							totalNumberOfPictureWithoutNull++;
						}
						
						i++;
					}
					//把非null的bitmap放入nonNullBitmapList
					nonNullBitmapList =  new Bitmap[totalNumberOfPictureWithoutNull];
					texturePosition =  new String[totalNumberOfPictureWithoutNull];
					
					// Second pass packs the loaded images together. With three entries and the
					// middle one failing, the result has length 2, and entries 0 and 2 are mapped
					// to indexes 0 and 1.
					totalNumberOfPictureWithoutNull = 0;
					for(int index=0;index<totalNumberOfPicture;index++)
					{
						if(bitmapList[index]!=null)
						{
							nonNullBitmapList[totalNumberOfPictureWithoutNull] = bitmapList[index];
							texturePosition[totalNumberOfPictureWithoutNull] = bitmapPosition[index];
							// Locked because jumpToImagePath reads the same map from another
							// thread.
							synchronized(XFileNameDic){
							// The key is the XFileName value when scroll detail is enabled, and
							// otherwise the string form of the whole list entry.
							if(Config.isPictureScrollDetailEnable)
							{
								XFileNameDic.put(((HashMap)XFileNameList.get(index)).get("XFileName").toString(),totalNumberOfPictureWithoutNull);
							}
							else
							{
								XFileNameDic.put(XFileNameList.get(index).toString(),totalNumberOfPictureWithoutNull);
							}
							}
							totalNumberOfPictureWithoutNull++;
						}
					}
					
					if(isOutOfMemory)
					{
						Toast toast =Toast.makeText(context,"本頁360圖片檔案大小過大,超出記憶體,無法正常顯示", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					sendMessage("Load_Complete");
				} catch (Exception e) {
					sendMessage("Load_Failed");
				}
			}
			
		}
	};	
	
	/**
	 * Created without a Looper, so it runs on the looper of the thread that built this object, and
	 * handleMessage can change views there.
	 */
	private Handler imageLoadingHandler = new Handler() { 
    	@Override 
    	public void handleMessage(Message msg)
    	{ 		        		 
 		   if(msg.getData().get("data").toString().equals("Load_Complete"))
 		   {
 			  // The gesture detector and full-screen controller exist only after a successful
 			  // load; until then onTouchEvent falls back to the superclass.
 			  gestureDetector = new GestureDetector(context,panoramaObject);
			  fullScreenViewController = new FullScreenViewController(layoutParams);
			  fullScreenViewController.setThisLayout(panoramaObject);
 			  if(!loadV2)
 			  {
 				  panoramaObject.removeView(progressBarInverse);
 			  }
 			  pictureHasLoaded = true;
 			  setAllView();
 		   }
 		   else
 		   {
 			  // On failure only the spinner is removed; pictureHasLoaded stays false, so
 			  // setAllView never builds the GL view.
 			  if(msg.getData().get("data").toString().equals("Load_Failed"))
 			  {
 				  if(!loadV2)
 				  {
 					panoramaObject.removeView(progressBarInverse);
 				  }
 			  }
 			  
 		   }
    	} 
    };
    /**
     * Wraps the status text under the key "data", which handleMessage reads back.
     */
    private void sendMessage(String message)
    {
    	Message message1 = new Message();
  		Bundle bundle = new Bundle();
  		bundle.putString("data", message);
  		message1.setData(bundle);
  		imageLoadingHandler.sendMessage(message1);
    }
    
    /**
     * Rebuilds the whole content each time it is called, from load and from startAction, with a
     * fresh surface and renderer.
     */
    private void setAllView()
    {
    	if(pictureHasLoaded)
    	{
    		panoramaObject.removeAllViews();//移除view
    		glSurface = new GLSurfaceView(context);
    		// Asks for an OpenGL ES 2.0 context with 8-bit RGBA, a 16-bit depth buffer and no
    		// stencil.
    		glSurface.setEGLContextClientVersion(2); 
    		glSurface.setEGLConfigChooser(8,8,8,8, 16,0);
    		glRender = new OpenGLRenderer(context,panoramaObject);
    		glRender.setTextureList(nonNullBitmapList,texturePosition);
    		
    		// Passes the saved angles in before the first frame, so a rebuilt view opens where the
    		// user left it.
    		glRender.currentHorizontalViewAngle = horizontalViewAngle;
    		glRender.currentVerticalViewAngle = verticalViewAngle;

    		glRender.changeView(0,0);//還原預設位置
    		panoramaObject.addView(glSurface);

            // Full-size ImageView layered over the GL surface; touch handlers switch between
            // showing it and showing the live surface.
            screenshotImageView = new ImageView(context);
            screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            panoramaObject.addView(screenshotImageView,relativeLayoutParams);

            // getWidth and getHeight here are the current laid-out size, and they are handed over
            // again after each touch ends.
            glRender.setScreenshotParams(this.getWidth(), this.getHeight(), screenshotImageView);

            glSurface.setRenderer(glRender);
            Main.controller.motherBoardContainer.reSizeStart();
    	}
    }
	
	
	
	@Override
	public void onLongPress(MotionEvent e)
	{
		// A long press only matters in edit mode, and not while zooming; it switches the current
		// gesture from turning to moving the object.
		if(GlobalSetting.isEditBook){
			if(mode != ZOOM){
				mode = DRAG;
				screenshotImageView.setVisibility(VISIBLE);
				// A zero-length animation held at 0.5 alpha marks the object as being dragged;
				// ACTION_UP clears it.
				AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
				alpha.setDuration(0L);
				alpha.setFillAfter(true);
				startAnimation(alpha);
			}
		}
		
	}
	@Override
	public boolean onDown(MotionEvent e) 
	{
		// Returning true from onDown lets the detector keep following the gesture, which
		// onLongPress needs.
		return true;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) 
	{
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e)
	{		
	
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return false;
	}
	
	/**
	 * After the controller's double-tap handling, the global mode decides the tag: origin sends
	 * NORMAL_MODE and any other mode sends FULLSCREEN_MODE.
	 */
	private void doubleTapAction(){
		fullScreenViewController.doubleTapEvent();
		if (GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.origin){
			// A message goes out only with sync enabled and this device acting as sender or
			// observable. It is "identifier:MODE" through the introduction view, or
			// "page,identifier,MODE" through the main controller.
			if (Config.screenSynchronousEnable == true &&	
					(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
					GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
				if (introductionViewVer3 != null) {
					introductionViewVer3.sendBookSyncMessage(identifier + ":NORMAL_MODE");
				} else {
					Main.controller.sendBookSyncMessage(page + "," + identifier + "," +"NORMAL_MODE");
				}
			}
		} else {
			if (Config.screenSynchronousEnable == true &&	
					(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
					GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
				if (introductionViewVer3 != null) {
					introductionViewVer3.sendBookSyncMessage(identifier + ":FULLSCREEN_MODE");
				} else {
					Main.controller.sendBookSyncMessage(page + "," + identifier + "," +"FULLSCREEN_MODE");
				}
			}
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		String functionName = "onTouchEvent";
		boolean result = true;
		final int action = ev.getAction();
        // Masking lets the second finger's ACTION_POINTER_DOWN and ACTION_POINTER_UP reach their
        // own cases.
        final int actionMask = action & MotionEvent.ACTION_MASK;
        float currentTouchedX = ev.getX();
        float currentTouchedY = ev.getY();
        
        switch (actionMask)
        {
            case MotionEvent.ACTION_DOWN:
            	DebugMessage.informationLog(DEV, functionName, "onTouchEvent ACTION_DOWN");
            	// Stops the page scroller from taking the gesture; ACTION_UP turns it back on.
            	Main.ScrollView.setScrollEnable(false);
            	DebugMessage.informationLog(DEV, functionName, "onInterceptTouchEvent ACTION_DOWN");
            	currentRawX = ev.getRawX();
            	currentRawY = ev.getRawY();
            	                  
                initialTouchedX = ev.getX();
                initialTouchedY = ev.getY();
                if(GlobalSetting.isEditBook){
                	// rawX - x is the view's left edge on screen, and subtracting its margin
                	// leaves the parent's left edge on screen.
                	modifypositionX = currentRawX - initialTouchedX - iniLeftMargin;
                	modifypositionY = currentRawY - initialTouchedY - iniTopMargin;
                }
                // Touching the loaded panorama starts turning it: rendering becomes continuous and
                // the still overlay is hidden, so the live scene shows.
                if(glSurface != null)
                {
	                mode = SCROLL;
	                glSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	                glSurface.setVisibility(VISIBLE);
	                screenshotImageView.setVisibility(INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            	Main.ScrollView.setScrollEnable(true);
            	if(GlobalSetting.isEditBook){
            		// Pulls the moved or scaled object back inside the parent, then resets the
            		// drag origin and removes the drag tint.
            		autoFitToBound();
            		iniLeftMargin = layoutParams.leftMargin;
                	iniTopMargin = layoutParams.topMargin;
                	this.clearAnimation();
            	} 
            	if(glSurface != null)
                {
            		// Saves the renderer's angles so a later setAllView restores the same view.
            		horizontalViewAngle =glRender.currentHorizontalViewAngle;
            		verticalViewAngle=glRender.currentVerticalViewAngle;
            		glRender.setScreenshotParams(this.getWidth(), this.getHeight(), screenshotImageView);
                }
            	mode = NONE;
                break;
            // A second finger stops any scroll or drag; zoom starts only in edit mode and only if
            // the fingers are more than 10 pixels apart.
            case MotionEvent.ACTION_POINTER_DOWN:
            	mode = NONE;
            	if(GlobalSetting.isEditBook){ 
    				originalDistanceBetweenTwoTouchPoints = distanceBetweenTwoTouchPoints(ev);
    				if (originalDistanceBetweenTwoTouchPoints > 10f) {
    					mode = ZOOM;
    					// Sizes are stored at zoom start, so each move scales from these values
    					// and not from the last move.
    					currentScaledWidthRate = scaledWidthRate;
    					currentScaledHeightRate = scaledHeightRate;
    					DebugMessage.informationLog("PanoramaObject", functionName, "curr="+currentScaledWidthRate+", "+currentScaledHeightRate);
    					setMiddlePointBetweenTwoTouchPoints(originalMiddlePointsBetweenTwoTouchPoints, ev);
    					if(glSurface != null)
	                    {
	 						screenshotImageView.setVisibility(VISIBLE);
	 					}
    				}
            	}
            break;
            // With one finger lifted the mode goes to NONE, so the finger left down does nothing
            // until a new touch starts.
            case MotionEvent.ACTION_POINTER_UP:   	
            	screenshotImageView.setVisibility(VISIBLE);
            	mode = NONE;
            break;
            case MotionEvent.ACTION_MOVE:
            	if(mode == DRAG ){
            		// Deltas are cut to whole pixels, and the stored raw point is updated on every
            		// move, so each step counts only the latest motion.
            		int distanceX = (int)(ev.getRawX() - currentRawX); //移動x
    				int distanceY = (int)(ev.getRawY() - currentRawY); //移動y
    				currentRawX = ev.getRawX();
    				currentRawY = ev.getRawY();
    				layoutParams.topMargin = layoutParams.topMargin + distanceY;
    				layoutParams.leftMargin = layoutParams.leftMargin + distanceX;
    				iniLeftMargin = layoutParams.leftMargin;
    				iniTopMargin = layoutParams.topMargin;
    				
    				// The fractions are kept in step with the margins, so a later reScaling or
    				// getAttribute keeps the new position.
    				scaledX = (double)layoutParams.leftMargin/(double)parentWidth;
    				scaledY = (double)layoutParams.topMargin/(double)parentHeight;
    				if(editEnable)
    				{
    					thisRect.offsetTo(layoutParams.leftMargin, layoutParams.topMargin);
    				}
    				requestLayout();
            	}
            	else if(mode == ZOOM ){

    				float newD = distanceBetweenTwoTouchPoints(ev);
    				// For example, fingers that start 100 pixels apart and are now 150 apart give
    				// 1.5, so a width fraction of 0.4 becomes 0.6.
    				scaleRate = newD / originalDistanceBetweenTwoTouchPoints;
    				setRawMiddlePointBetweenTwoTouchPoints(middlePointBetweenTwoTouchPoints, ev);  //設置當前ev之中間點
    				// The new margin keeps the point under the first midpoint under the current
    				// midpoint: current raw midpoint minus the scaled start midpoint, minus the
    				// parent's screen offset.
    				layoutParams.leftMargin 	= (int) ((middlePointBetweenTwoTouchPoints.x) - (originalMiddlePointsBetweenTwoTouchPoints.x * scaleRate) - modifypositionX);
    				layoutParams.topMargin  	= (int) ((middlePointBetweenTwoTouchPoints.y) - (originalMiddlePointsBetweenTwoTouchPoints.y * scaleRate) - modifypositionY);
    				scaledWidthRate				= currentScaledWidthRate * scaleRate;//放大率 * 目前長
    				scaledHeightRate			= currentScaledHeightRate * scaleRate;//放大率 * 目前高
    				scaledX = (double)layoutParams.leftMargin/(double)parentWidth;
    				scaledY = (double)layoutParams.topMargin/(double)parentHeight;
    				reScaling(parentWidth, parentHeight);
    				// zooming consumes the event without passing it to the gesture detector
    				return result;
            	}
            	else if(mode == SCROLL)
            	{
            		// Measured from the touch-down point, not from the last move. On a 500-wide
            		// view, moving from x = 300 to x = 200 gives 0.2.
            		float xAngleRate = (initialTouchedX-currentTouchedX)/this.getWidth();
            		float yAngleRate = (initialTouchedY-currentTouchedY)/this.getHeight();
            		glRender.changeView(xAngleRate,yAngleRate);
            	}
            break;
        } // End of switch
        
        // Every event except a zoom move is also passed to the detector, so long presses are
        // noticed while scrolling.
        if(gestureDetector != null){
        	result = gestureDetector.onTouchEvent(ev);
        }
        else
        {
        	result = super.onTouchEvent(ev);
        }
        
        return result;
	}
	
	//兩點之間距離圖片的縮放值
	private float distanceBetweenTwoTouchPoints(MotionEvent event)
	{
        // Uses pointers 0 and 1 only, so it must be called while at least two fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);                
    }
	
	//設置兩指中間點
	private void setMiddlePointBetweenTwoTouchPoints(PointF middlePointBetweenTwoTouchPoints, MotionEvent event)
	{
		// Average of the two pointers in view coordinates, stored into the given point instead of
		// returning a new one.
		float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        middlePointBetweenTwoTouchPoints.set(x / 2, y / 2);
	}
	
	//由當前點為主，設RAW(絕對)中間位置...此設定為非相對位置，決定圖片中心之位置參數使用
	private void setRawMiddlePointBetweenTwoTouchPoints(PointF middlePointBetweenTwoTouchPoints, MotionEvent event)
	{
		// 與平面觸碰無關，與圖片本身中心位置有關
		PointF modifiedMiddlePoint = new PointF();
		// getRawX gives pointer 0's screen position; adding half the view-space gap to pointer 1
		// gives the midpoint on screen.
		modifiedMiddlePoint.x = (event.getX(1) - event.getX(0))/2f;//X差距
		modifiedMiddlePoint.y = (event.getY(1) - event.getY(0))/2f;//Y差距
		middlePointBetweenTwoTouchPoints.set(event.getRawX() + modifiedMiddlePoint.x ,event.getRawY() + modifiedMiddlePoint.y);
	}
	
	/**
	 * 自動放大縮小
	 */
	protected void autoFitToBound()
	{
		// Only acts when part of the object lies outside the parent; objects already inside keep
		// their position and size.
		String functionName = "autoFitToBound";
		if(GlobalSetting.isEditBook){
			int localX = layoutParams.leftMargin;
			int localY = layoutParams.topMargin;
			int localW = layoutParams.width;
			int localH = layoutParams.height;
			double ratio = (double) layoutParams.width / (double) layoutParams.height;
			DebugMessage.informationLog("PanoramaObject", functionName, "pre " + localX + "," + localY + "," + localW + "," + localH + "   ratio=" + ratio);
			if(localX < 0 || localX + localW > parentWidth || localY < 0 || localY + localH > parentHeight)
			{
				// Scales both sides by the smaller ratio, so the aspect ratio is kept. For a
				// 1200x600 object in a 1000x800 parent, the ratios are 0.833 and 1.333, giving
				// 1000x500.
				if((localW > parentWidth) || (localH > parentHeight)) // too large
				{
					double scale_w = (double) parentWidth / (double) localW;
					double scale_h = (double) parentHeight / (double) localH;
					double realScale = (scale_w < scale_h) ? scale_w : scale_h;
					localW = (int) (localW * realScale);
					localH = (int) (localH * realScale);
					layoutParams.width = localW;
					layoutParams.height = localH;
					scaledWidthRate = (double) layoutParams.width / (double) parentWidth;
					scaledHeightRate = (double) layoutParams.height / (double) parentHeight;
				}
				// Left and top are clamped before right and bottom, so an object at -50 that is as
				// wide as the parent ends at x = 0.
				if(localX < 0) // too left
				{
					localX = 0;
				}
				if(localY < 0) //too high
				{
					localY = 0;
				}
				if(localX + localW > parentWidth) // too right
				{
					localX = parentWidth - localW;
				}
				if(localY + localH > parentHeight) //too low
				{
					localY = parentHeight - localH;
				}
				layoutParams.leftMargin = localX;
				layoutParams.topMargin = localY;
				DebugMessage.informationLog("PanoramaObject", functionName, "aft " + localX + "," + localY + "," + localW + "," + localH + "   ratio=" + (double) layoutParams.width / (double) layoutParams.height);
				
				scaledX = (double)layoutParams.leftMargin/(double)parentWidth;   //縮放X
				scaledY = (double)layoutParams.topMargin/(double)parentHeight;   //縮放Y
				DebugMessage.informationLog("PanoramaObject", functionName, "aft parentWidth="+parentWidth+" parentHeight="+parentHeight);
				// Recomputes the margins from the new fractions; int truncation can shift the
				// result by a pixel.
				reScaling(parentWidth, parentHeight);
			}
		}
	}

	/**
	 * Rebuilds the GL view from the loaded bitmaps; it does nothing until loading has finished.
	 */
	@Override
	public void startAction()
	{
		setAllView();
	}

	/**
	 * Pauses the GL surface's rendering when it exists.
	 */
	@Override
	public void stopAction()
	{
		if(glSurface != null)
		{
			glSurface.onPause();
		}
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}
	
	/**
	 * Parsed from its string form, so it accepts both the Integer that setLayerIndex stores and a
	 * string from parsing; it is 0 when absent.
	 */
	@Override
	public int getLayerIndex()
	{
		if(attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void setLayerIndex(int layerIndex)
	{
		attributeDictionary.put("LayerIndex", layerIndex);		
	}
	
	/**
	 * Writes the current pixel bounds and parent size, so parsing the map again gives the same
	 * fractions.
	 */
	@Override
	public HashMap<String, Object> getAttribute()
	{
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight); 
		return attributeDictionary;
		
	}
		
	@Override
	public boolean shouldDelete()
	{
		return shouldDelete;
	}
	
	@Override
	public void cancleDelete()
	{
		shouldDelete = false;
		this.clearAnimation();
	}
	
	/**
	 * Edit mode only: marks the object for deletion when the eraser rectangle overlaps it, and
	 * shows this with a 0.7 alpha tint.
	 */
	@Override
	public void hitTest(Rect drawingRect)
	{
		if(editEnable)
		{
			shouldDelete = Rect.intersects(drawingRect, thisRect);
			if(shouldDelete)
			{
				AlphaAnimation alpha = new AlphaAnimation(0.7F, 0.7F);    
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				this.startAnimation(alpha);
			}
			else
			{
				this.clearAnimation();
			}
		}
	}

	@Override
	public boolean deleteAsk()
	{
		return true;
	}

	@Override
	public void erase()
	{
		
	}
	
	@Override
	public void sendBookSyncMessage(String message){

	}
	
	/**
	 * Handles incoming sync commands. A command containing "XFileName:" is checked first and jumps
	 * to the name that follows the tag; for example, "XFileName:a.jpg" looks up "a.jpg".
	 */
	@Override
	public void startSync(String params)
	{
		String functionName = "startSync";
		DebugMessage.informationLog("PanoramaObject",functionName, "params=" + params);
		if (params.indexOf("XFileName:") != -1) {
			jumpToImagePath(params.substring((params.indexOf("XFileName:") + "XFileName:".length()), params.length()));
		} else if (params.equals("FULLSCREEN_MODE")) {
			// The mode is set before doubleTapAction runs, so the controller and the outgoing tag
			// act from a known state.
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
			doubleTapAction();
		} else if (params.equals("NORMAL_MODE")) {
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
			doubleTapAction();
		}
	}

  /**
   * Maps an image key to its index in the packed bitmap array; it is filled by the load thread and
   * emptied by release.
   */
  private HashMap<String,Integer> XFileNameDic;
	
	public void jumpToImagePath(String XFileName)
	{
		String functionName = "jumpToImagePath";
		DebugMessage.informationLog("PanoramaObject",functionName, "jumpToImagePath XFileName=" + XFileName);
		// Unknown names are only logged; there is no error and no jump.
		synchronized(XFileNameDic){
			if(XFileNameDic.containsKey(XFileName))
			{
				jumpToIndex(XFileNameDic.get(XFileName));
			}
			else
			{
				DebugMessage.informationLog("PanoramaObject",functionName, "jumpToImagePath XFileNameDic does not containKey " + XFileName);
			}
		}
	}
	
	public void jumpToIndex(int index)
	{
		String functionName = "jumpToIndex";
		DebugMessage.informationLog("PanoramaObject",functionName, "jumpToIndex index=" + index);
	}

	/**
	 * Recycles each loaded bitmap, so the bitmaps must not be drawn after this, then pauses the
	 * surface.
	 */
	@Override
	public void release()
	{
		XFileNameDic.clear();
		if(nonNullBitmapList!=null)
		{
			for(int i=0;i<nonNullBitmapList.length;i++)
			{
				nonNullBitmapList[i].recycle();
			}
		}
		stopAction();
	}

	/**
	 * Turns the stored fractions into pixels for a new parent size, then keeps that size for later
	 * drag and zoom maths.
	 */
	@Override
	public void reScaling(int parentWidth, int parentHeight)
	{
		String functionName = "reScaling";
		layoutParams.leftMargin = (int)(parentWidth*scaledX);  
		layoutParams.topMargin = (int)(parentHeight*scaledY);
		layoutParams.rightMargin=0x80000001;
        layoutParams.bottomMargin=0x80000001;
       
        layoutParams.width= (int)(parentWidth*scaledWidthRate);
        layoutParams.height= (int)(parentHeight*scaledHeightRate);
        DebugMessage.informationLog("PanoramaObject", functionName, "reScaling w="+layoutParams.width+" h="+layoutParams.height+" scaledWidthRate="+scaledWidthRate+"  scaledHeightRate="+scaledHeightRate);
		// Keeps the spinner centred, using the same formula as parseXml.
		proLayoutInverse.topMargin = layoutParams.height/2-25;
        proLayoutInverse.leftMargin = layoutParams.width/2-25;
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		// The hit rectangle is set up only in edit mode, so it is updated only then.
		if(editEnable)
		{     
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin+layoutParams.width;
			thisRect.bottom = layoutParams.topMargin+layoutParams.height;
		}
		this.requestLayout();
	}



	@Override
	public String getXFileName() {
		return null;
	}



	@Override
	public void setXFileName(String XFileName) {
		
		}

}
