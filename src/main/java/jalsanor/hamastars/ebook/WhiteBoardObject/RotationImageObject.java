/*
 * Displays a sequence of images as one rotatable view on a whiteboard page. Horizontal finger
 * movement steps through the frames, an optional autoplay thread advances them on a timer, and in
 * edit mode the view can also be dragged, pinch-resized and hit-tested for deletion. Callers must
 * call setAttributeDictionary and then intital(w,h), which runs parseXml: it lays the view out
 * from fractional bounds and starts the loadImage thread. That thread decodes the frames and posts
 * its result to handler, which on success builds the RotationImageEventFunction and
 * GestureDetector that touch handling and the autoplay ticks depend on. Placement is kept both as
 * pixel margins and as fractions of the parent size, and the two are re-synced after every move or
 * resize.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.RotationImageEventFunction;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RotationImageObject extends RelativeLayout  implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,ScaleAbleObject,
ReleaseAbleObject, SyncAbleObject, UserCreateObject, LayerAbleChangedObject, WhiteboardObject ,ActionObject{

	/**
	 * Source of every layout and behaviour key read in parseXml; getAttribute and setLayerIndex
	 * write back into this same map, so the caller's map sees those changes.
	 */
	protected HashMap<String, Object> attributeDictionary;
	public String FormatterType;
	public String identifier;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public RelativeLayout.LayoutParams layoutParams;

	final String DEV = "RotationImageObject";
	GestureDetector GestureDetector;
	private boolean Looping = true;
	public ImageSection imageSection;
	/**
	 * Maps each loaded file name to its index in frameDrawables; it is filled on the loader thread
	 * and read by jumpToImagePath, both while holding this map's monitor.
	 */
	public HashMap<String, Integer> XFileNameDic;
	public IntroductionViewVer3 introductionViewVer3;
	/**
	 * scaleX, scaleY, scaleW and scaleH are fractions of the parent size. For example, scaleW 0.25
	 * with a parent 800 px wide gives a width of 200 px.
	 */
	public double scaleX;
	public double scaleY;
	public double scaleH;
	public double scaleW;
	RotationImageEventFunction rotationImageEventFunction;
	/**
	 * Snapshot of scaleW and scaleH taken when a pinch starts, so each ZOOM move scales from the
	 * starting size instead of compounding.
	 */
	public double currentScaleW; 
	public double currentScaleH; 
	/**
	 * Margins at the last drop or drag step; ACTION_DOWN uses them to derive modifypositionX and
	 * modifypositionY.
	 */
	public int iniLeftMargin;
	public int iniTopMargin;
	/**
	 * Raw screen coordinates of the previous DRAG step.
	 */
	public float lastX,lastY;
	private boolean editEnable = false;
	private boolean shouldDelete;
	Rect thisRect;
	/**
	 * Index of the frame currently shown; the looping paths wrap it modulo the event function's
	 * bound.
	 */
	public int currentImage = 0;
	public String procdureSliceType;
	public int sliceIndex;
	public int page;
	/**
	 * Offset added to the bounds location before it is divided by the target size; it only affects
	 * placement if set through setOutXY before parseXml runs.
	 */
	double outX = 0, outY =0;
	boolean useGestureDetector = true;
	public PointF start = new PointF();
	PointF mid = new PointF();
	PointF oldmid = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	private float scale;
	/**
	 * Chooses the ACTION_MOVE branch: FLIN steps frames, DRAG moves the view and ZOOM resizes it.
	 */
	private int mode = NONE;
	public double modifypositionX = 0;
	public double modifypositionY = 0;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int FLIN = 3;
	/**
	 * Layout saved when a spread pinch enters full screen in view mode, and restored when a
	 * pinch-in leaves it.
	 */
	private int originalTopMargin = 0, originalLeftMargin = 0, originalWidth = 0, originalHeight = 0;
	private boolean isFullScreen = false;
	/**
	 * Only the frames that decoded successfully, packed together; stays null until the loader
	 * finishes.
	 */
	BitmapDrawable[] frameDrawables;
	Context context;
	boolean useLoadImage = true;
	Thread autoplayThread;
	public boolean doubleTapEnable = false;
	/**
	 * While false, parseXml adds a progress spinner, and handler removes it on either load
	 * outcome.
	 */
	boolean loadV2 = false;
	String AutoplayInterval;
	/**
	 * Only the value "1" starts autoplay in startAction.
	 */
	String Autoplay = "0";
	/**
	 * The value "1" turns on doubleTapEnable.
	 */
	String PinchZoom = "0";
	/**
	 * Layer index held before entering full screen, so leaving full screen can swap it back.
	 */
	private int originalLayerIndex = 0;
	ProgressBar progressBarInverse;
	RelativeLayout.LayoutParams proLayoutInverse;


	/**
	 * Edit mode is fixed here from GlobalSetting.isEditBook, and rotationImageObject is aliased to
	 * this so the inner handlers and the gesture code can reach the view.
	 */
	public RotationImageObject(Context kContext) {
		super(kContext);
		String functionName = "RotationImageObject Constructor";
		DebugMessage.functionLog(DEV, functionName);
		context = kContext;
		rotationImageObject =  this;
		XFileNameDic = new HashMap<String, Integer>();
		if(GlobalSetting.isEditBook)editEnable = true;

	}

	@Override
	public void setAttributeDictionary(HashMap<String, Object> dic){
		attributeDictionary = dic;
	}

	/**
	 * The parent size must be stored before parseXml, which multiplies it by the parsed fractions.
	 */
	public void intital(int w,int h) {		
		parentWidth = w;
		parentHeight = h;

		parseXml();
	}

	/**
	 * Can run only once per instance, because loadImage is a single Thread object and a second
	 * start on it throws IllegalThreadStateException.
	 */
	public void parseXml() {	
		String functionName="parseXml";	

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		
		// Worked example: Location.X 100, outX 0 and InitialTargetSize.Width 1000 give scaleX 0.1,
		// so at parentWidth 800 the left margin becomes 80.
		scaleX =  (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) +  outX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY =  (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());		
		scaleW =  Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH =  Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());	

		DebugMessage.informationLog(DEV, functionName, attributeDictionary.toString());
		
		// When the key is present, only "true" or "1" enables looping and any other value disables
		// it; when the key is absent, looping stays true.
		if(attributeDictionary.containsKey("Looping"))Looping = (attributeDictionary.get("Looping").toString().equals("true") || attributeDictionary.get("Looping").toString().equals("1")) ? true : false;

		layoutParams.leftMargin = (int) (parentWidth*scaleX);
		layoutParams.topMargin = (int) (parentHeight*scaleY);
		layoutParams.width = (int) (parentWidth*scaleW);
		layoutParams.height = (int) (parentHeight*scaleH);
		layoutParams.rightMargin = -2147483647;
		layoutParams.bottomMargin =  -2147483647;	
	
		identifier = attributeDictionary.get("Identifier").toString();	
		// thisRect exists only in edit mode; hitTest and reScaling touch it only under the same
		// flag.
		if(editEnable){
			thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin =layoutParams.topMargin;
		}	
	    
		if(!loadV2){
				// The 50x50 spinner is centred by using half the view size minus 25. A 300x200
				// view gives a left margin of 125 and a top margin of 75.
				progressBarInverse = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
				proLayoutInverse = new RelativeLayout.LayoutParams(50,50);
			    proLayoutInverse.topMargin = (layoutParams.height/2) -25;
			    proLayoutInverse.leftMargin = (layoutParams.width/2) -25;
			    progressBarInverse.setLayoutParams(proLayoutInverse);
				addView(progressBarInverse);		
		}

		this.setLayoutParams(layoutParams);

		if(attributeDictionary.containsKey("Autoplay"))Autoplay = attributeDictionary.get("Autoplay").toString();
		if(attributeDictionary.containsKey("AutoplayInterval"))AutoplayInterval = attributeDictionary.get("AutoplayInterval").toString();
		if(attributeDictionary.containsKey("PinchZoom")){
			PinchZoom = attributeDictionary.get("PinchZoom").toString();
			if(PinchZoom.equals("1"))doubleTapEnable = true;
		}

		// Started last, because the loader decodes each bitmap at the layoutParams width and
		// height computed above.
		loadImage.start();
		
	}


	/**
	 * Unknown names are only logged; the lookup runs under the map's lock because the loader
	 * thread writes the map.
	 */
	public void jumpToImagePath(String XFileName){
		String functionName = "jumpToImagePath";
		DebugMessage.informationLog(DEV, functionName, "jumpToImagePath XFileName=" + XFileName);
		synchronized(XFileNameDic){
			if(XFileNameDic.containsKey(XFileName))
				jumpToIndex(XFileNameDic.get(XFileName));
			else
				DebugMessage.informationLog(DEV, functionName, "jumpToImagePath XFileNameDic does not containKey " +  XFileName);
		}

	}

	/**
	 * An index at or past the frame count, or any call made before the frames exist, leaves the
	 * background unchanged.
	 */
	public void jumpToIndex(int index) {
		String functionName = "jumpToIndex";
		DebugMessage.informationLog(DEV, functionName, "jumpToIndex index=" + index);
		if((frameDrawables != null && frameDrawables.length > index)){ 
			rotationImageObject.setBackgroundDrawable(frameDrawables[index]);
			currentImage = index;
		}
	}

    /**
     * Wraps the status string under the key "data". handler was created on the thread that
     * constructed this view, so the status is processed on that thread, where views may be
     * changed.
     */
    private void sendMessage(String str){
    	Message m = new Message() ;
    	Bundle b = new Bundle() ;
    	b.putString("data", str);
    	m.setData(b);
    	handler.sendMessage(m);
    }

    // Loads every image of XFileNameList in the background, then reports "Load_Complete" to handler,
    // or "Load_Failed" when no image loads or loading throws.
    private Thread loadImage = new Thread(){
    	@Override
    	public void run() {
    		String functionName = "loadImage";

    		// Decoding runs at background priority so it competes less with UI work.
    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    		
        	// When the list is absent, the thread ends without posting anything, so handler never
        	// builds the event function or the gesture detector.
        	ArrayList<Object> XFileNameList = (ArrayList<Object>) attributeDictionary.get("XFileNameList");
    		boolean isOutOfMemory = false;

        	if(XFileNameList != null){
        		int size = XFileNameList.size();
      			Bitmap bitmap;
              	// There are two passes. The first decodes each entry and leaves null where
              	// LoadImage fails. The second packs the survivors into frameDrawables and maps
              	// each name to its packed index. With 5 names where the 3rd fails, the array has
              	// length 4 and names 4 and 5 map to 2 and 3.
              	BitmapDrawable[] bitmapDrawable = new BitmapDrawable[size];
              	int bitmapCount = 0;
              	int i = 0;
              	try {
                    	for(i = 0;i<size;i++){
                    		// Each entry is read as a map with an "XFileName" key; an entry of any
                    		// other shape throws and ends in "Load_Failed".
                    		String XFileName = ((HashMap<String,Object>)XFileNameList.get(i)).get("XFileName").toString();
                    		bitmap = Main.loader.LoadImage(XFileName, layoutParams.width, layoutParams.height);
                        	
                        	if(bitmap == null){
                        		DebugMessage.informationLog(DEV, functionName, "bitmap===null  i=" + i);         	

                        		bitmapDrawable[i] = null;
                        	}else{
                            	bitmapDrawable[i] = new BitmapDrawable(bitmap);
                            	bitmapCount++;
                        	}

                    	}
                    	BitmapDrawable[] packedDrawable = new BitmapDrawable[bitmapCount];
                    	int bitmapIndex = 0;
                    	synchronized(XFileNameDic){
                    	for(i = 0;i<size;i++){

                    		if(bitmapDrawable[i] != null){
                    			packedDrawable[bitmapIndex] = bitmapDrawable[i];  
                    			// The dictionary key depends on the config flag: either the
                    			// entry's XFileName value or the string form of the whole entry.
                    			if(Config.isPictureScrollDetailEnable){
                    				XFileNameDic.put(((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString(), bitmapIndex);
                    			}else{
                    				XFileNameDic.put(XFileNameList.get(i).toString(), bitmapIndex);	
                    			}
                    			bitmapIndex++;
                    		}
                    	} 
                    	}
                    	// Frames are published only after the name map is filled, so
                    	// jumpToImagePath cannot map to an index that has no frame.
                    	frameDrawables = packedDrawable;
              	if(isOutOfMemory){
              		Toast toast = Toast.makeText(context, "本頁360圖片檔案大小過大,超出記憶體,無法正常顯示", Toast.LENGTH_SHORT);  
              		toast.setGravity(Gravity.CENTER, 0, 0);  
              		toast.show();    
              	}
            	// Success needs at least one decoded frame; an empty list or all-null decodes
            	// report failure.
            	sendMessage(bitmapCount > 0 ? "Load_Complete" : "Load_Failed");


            	} catch (Exception e) {
            		sendMessage("Load_Failed");
            	}            	
        	} 

    	}
    };


    /**
     * Runs on the view's thread. On success it wires the event function to this view's layout,
     * frames, looping flag and introduction view, then creates the GestureDetector. Until that
     * happens, onTouchEvent passes events to the superclass.
     */
    private Handler handler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		if(msg.getData().get("data").toString().equals("Load_Complete")){
            	rotationImageEventFunction = new RotationImageEventFunction(context, layoutParams, identifier, page, XFileNameDic);
        		rotationImageEventFunction.ScaleAble = editEnable;
        		rotationImageEventFunction.parentWidth = parentWidth;
        		rotationImageEventFunction.parentHeight = parentHeight;
        		rotationImageEventFunction.setView(rotationImageObject);
        		rotationImageEventFunction.setLoopingEnalbe(Looping);
        		rotationImageEventFunction.introductionViewVer3 = introductionViewVer3; 
        		// The bound and block values that this class reads later belong to this event
        		// function, which receives the frames and their count here.
        		rotationImageEventFunction.setBitmapDrawable(frameDrawables,frameDrawables.length);
        		GestureDetector = new GestureDetector(rotationImageObject);
        		if(!loadV2)rotationImageObject.removeView(progressBarInverse);
        	}else if(msg.getData().get("data").toString().equals("Load_Failed")){
    			if(!loadV2)rotationImageObject.removeView(progressBarInverse);
        	}

    	}
    }; 


	/**
	 * Rebuilds pixel bounds from the stored fractions, so the view keeps its relative place when
	 * the parent size changes; for example, width 1024 with scaleW 0.5 gives 512.
	 */
	@Override
	public void reScaling(int w,int h){
		String functionName = "reScaling";
		layoutParams.leftMargin = (int) (w * scaleX);
		layoutParams.topMargin = (int) (h * scaleY);		
		layoutParams.width = (int) (w * scaleW);
		layoutParams.height = (int) (h * scaleH);			
		
		DebugMessage.informationLog(DEV, functionName, "reScaling w=" + layoutParams.width + " h=" + layoutParams.height + " scaleW=" + scaleW + "  scaleH="+ scaleH);
		proLayoutInverse.topMargin = (layoutParams.height/2) -25;
		proLayoutInverse.leftMargin = (layoutParams.width/2) -25;		
			
		parentWidth = w;
		parentHeight = h;

    	// block is the number of pixels per frame, found by integer division: a width of 600 with
    	// 24 frames gives 25.
    	if(rotationImageEventFunction != null)rotationImageEventFunction.block = layoutParams.width/frameDrawables.length;;
		
		if(editEnable){
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin +layoutParams.width;
			thisRect.bottom = layoutParams.topMargin +layoutParams.height;
		}

		requestLayout();
	}


	public void setOutXY(double x , double y){
		outX = x;
		outY = y;
	}

	/**
	 * Stops autoplay, drops pending ticks and recycles every frame bitmap, so the frames must not
	 * be drawn after this call.
	 */
	@Override
	public void release() {

		XFileNameDic.clear();
		if(autoplayThread!=null){
			mRunnable.mStop = true;
			autoplayThread.interrupt();
		}
		mHandler.removeCallbacksAndMessages(null);
		if(frameDrawables != null){
			for(int i = 0 ; i<frameDrawables.length ; i++)
				frameDrawables[i].getBitmap().recycle();
		}
	}

	/**
	 * Each autoplay tick advances one frame and wraps at bound. Exceptions are swallowed, so ticks
	 * that arrive before loading finishes, while the event function is still null, do nothing.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message e_msg) {
			try {
					// With bound 36 and current frame 35, the next frame is 0.
					currentImage = (++currentImage)%rotationImageEventFunction.bound;
			    	rotationImageEventFunction.updateBackground(currentImage);
			}catch (Exception e) {
			}
		}
	};
	
	// Autoplay loop: posts a tick to mHandler every AutoplayInterval ms (100 ms by default) until stopped.
	class MyRunnable implements Runnable {  
		/**
		 * While paused, the loop polls every 1 ms without posting ticks.
		 */
		public boolean mPaused = false;  
		public boolean mStop = false;  
		@Override
		public void run() {  
			// A caught InterruptedException clears the interrupt flag, so an interrupt alone only
			// cuts the current sleep short. mStop ends the inner loop, and the thread then
			// re-interrupts itself so this outer loop exits too.
			while (!Thread.currentThread().isInterrupted()) {  
				synchronized (this) {  
					while (!mStop) {
						try {  
							if (mPaused) {  
								Thread.sleep(1);  
								continue;
							}
							// The interval is parsed as milliseconds on every tick, so a
							// non-numeric value throws, is swallowed, and the loop retries at
							// once.
							if(AutoplayInterval != null)Thread.sleep(Integer.parseInt(AutoplayInterval));  
							else Thread.sleep(100);  
							mHandler.sendMessage(new Message());   
						} catch (Exception e) {  
						}  
					}
					if (mStop)Thread.currentThread().interrupt();				
				}  
			}  
		}  
	}  

	MyRunnable mRunnable;
	@Override
	public void startSync(String params) {
		String functionName ="startSync";
		DebugMessage.informationLog(DEV, functionName, "params=" + params);

		if(params.indexOf("XFileName:")!=-1){
			jumpToImagePath(params.substring(params.indexOf("XFileName:")+"XFileName:".length(), params.length()));
		}	

		else if(params.equals("FULLSCREEN_MODE")){
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
			if(rotationImageEventFunction != null)rotationImageEventFunction.doubleTapAction();
		}else if(params.equals("NORMAL_MODE")){
			GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
			if(rotationImageEventFunction != null)rotationImageEventFunction.doubleTapAction();
		} 

	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);

		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		return attributeDictionary;


	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();
	}

	/**
	 * Edit mode only: while the view overlaps the eraser rectangle, a zero-duration animation kept
	 * by fillAfter holds it at 70% alpha as the delete mark.
	 */
	@Override
	public void hitTest(Rect rect) {
		if(editEnable){
			shouldDelete = Rect.intersects(rect, thisRect);
			if(shouldDelete){
				AlphaAnimation aa = new AlphaAnimation(0.7f,0.7f);
				aa.setDuration(0);
				aa.setFillAfter(true);		
				startAnimation(aa);
			}else{
				clearAnimation();

			}
		}
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	@Override
	public void erase() {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * In edit mode a long press switches to DRAG, unless a pinch is in progress, and dims the view
	 * to half alpha while it is moved.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if(GlobalSetting.isEditBook){	
			if(mode != ZOOM){
				mode = DRAG;
				AlphaAnimation aa = new AlphaAnimation(0.5f,0.5f);
				aa.setDuration(0);
				aa.setFillAfter(true);		
				rotationImageObject.startAnimation(aa);
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * In edit mode a tap opens the shared layer-change panel for this view and its section, and
	 * returns false.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		String functionName ="onSingleTapUp";
		DebugMessage.informationLog(DEV, functionName, " InnerScrollView onSingleTapUp" );
		boolean canInterceptTouchEvent = true;
		if(GlobalSetting.isEditBook){

			canInterceptTouchEvent = false;
			Main.controller.layerChangeView.setView(rotationImageObject);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();

		}

		return canInterceptTouchEvent;
	}

	/**
	 * rotationImageEventFunction is non-null here, because the GestureDetector that calls this
	 * method is created together with it.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(doubleTapEnable)rotationImageEventFunction.doubleTapAction();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	

	/**
	 * The switch updates mode and performs the move, resize or frame step; the event is then
	 * passed to the GestureDetector, except for ZOOM moves, which return early.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		String functionName = "onTouchEvent";
		int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Page scrolling is blocked while a finger is down and re-enabled on ACTION_UP.
			Main.ScrollView.setScrollEnable(false);
			start.set(ev.getRawX(), ev.getRawY());
			lastX = start.x;
			lastY = start.y;
			mode = FLIN;
			// Raw position minus local position gives the view's screen left edge, and subtracting
			// the margin gives the parent's screen origin. For example, raw 500, local 50 and
			// margin 400 give 50. ZOOM uses this value to turn screen midpoints into margins.
			modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
			modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;
			// Without looping, the frame is picked directly from the touch position: x 130 with
			// block 25 gives frame 5.
			if(!Looping && rotationImageEventFunction!=null){
				rotationImageObject.currentImage = (int) (ev.getX()/rotationImageEventFunction.block);
				preX = (int) ev.getX();
				rotationImageEventFunction.updateBackground(rotationImageObject.currentImage);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: 
			// A pinch starts only when the two fingers are more than 10 px apart, which avoids an
			// unstable scale from a tiny starting distance.
			oldDist = spacing(ev);
			if (oldDist > 10f) {
				mode = ZOOM;
				currentScaleW = scaleW;
				currentScaleH = scaleH;
				DebugMessage.informationLog(DEV, functionName, "curr=" + currentScaleW + ", " + currentScaleH);
				midPoint(oldmid,ev);
				PointF Outoldmid=new PointF();
				OuttermidPoint(Outoldmid,ev);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);
			if(GlobalSetting.isEditBook){
				autoFitToBound();
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;	
				rotationImageObject.clearAnimation();
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			// With looping, each 15 px (dif) of travel steps one frame, and resetting preX lets a
			// long drag step again and again: preX 100 and x 116 advance one frame, and preX
			// becomes 116.
			if (mode == FLIN){
				currentX = (int) ev.getX();
     		if(Looping){
				if (currentX - preX > dif) {
					DebugMessage.informationLog("RotationImageObject",functionName,"rotationImage = right");

					preX = currentX;
					rotationImageObject.currentImage = (++rotationImageObject.currentImage)%rotationImageEventFunction.bound;
			    	rotationImageEventFunction.updateBackground(rotationImageObject.currentImage);
				}else if(preX - currentX > dif ){
					DebugMessage.informationLog("RotationImageObject",functionName,"rotationImage = left");
					preX = currentX;
					rotationImageObject.currentImage--;
			    	// Stepping left from frame 0 wraps to the last frame.
			    	if(rotationImageObject.currentImage < 0) rotationImageObject.currentImage = rotationImageEventFunction.bound - 1;
					
			    	rotationImageEventFunction.updateBackground(rotationImageObject.currentImage);
				}
     		}else{
    			DebugMessage.informationLog("RotationImageObject",functionName,"rotationImage = not Looping");

    			// Without looping, the offset in frames is (currentX - preX)/block by integer
    			// division, and it is shown only when the result stays within 0 to bound-1. For
    			// example, frame 5 dragged 60 px with block 25 shows frame 7. currentImage itself
    			// is not changed here.
    			if(rotationImageObject.currentImage + (currentX - preX)/rotationImageEventFunction.block < rotationImageEventFunction.bound && rotationImageObject.currentImage + (currentX - preX)/rotationImageEventFunction.block >  -1)
    				rotationImageEventFunction.updateBackground(rotationImageObject.currentImage + (currentX - preX)/rotationImageEventFunction.block);
     		
     		}
			} else if (mode == DRAG) {
				// Deltas are truncated to whole pixels and lastX advances by the truncated amount,
				// so the fractional remainder carries into the next move.
				int dx = (int) (ev.getRawX() - lastX)  ;
				int dy = (int) (ev.getRawY() - lastY)  ;
				lastX += dx;
				lastY += dy;


				layoutParams.topMargin += dy;
				layoutParams.leftMargin += dx;
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				// Updating the fractions keeps the new position when reScaling runs later.
				scaleX = (double) layoutParams.leftMargin/parentWidth;
				scaleY = (double) layoutParams.topMargin/parentHeight;
				requestLayout();

			}
			else if(mode == ZOOM){
				float newDist = spacing(ev);
				// Scale is measured against the finger distance at the start of the pinch, not
				// against the previous move.
				scale = (newDist / oldDist);			
				if(GlobalSetting.isEditBook){
					OuttermidPoint(midPoint,ev);			
					// The new margin is the raw midpoint, minus the starting local midpoint
					// scaled, minus the parent's screen origin, so the content under the fingers
					// stays roughly in place.
					layoutParams.leftMargin = (int) (midPoint.x - oldmid.x * scale - modifypositionX);
					layoutParams.topMargin =  (int) (midPoint.y - oldmid.y * scale - modifypositionY);
					scaleW= currentScaleW * scale;
					scaleH= currentScaleH * scale;
					scaleX = (double) layoutParams.leftMargin/parentWidth;
					scaleY = (double) layoutParams.topMargin/parentHeight;
					reScaling(parentWidth,parentHeight);
				}else{
					// In view mode a pinch only toggles between full screen and the saved layout;
					// the isFullScreen flag keeps each transition from repeating during one
					// gesture.
					if (isFullScreen && scale < 1 ) {
						isFullScreen = false;
						layoutParams.leftMargin = originalLeftMargin;
						layoutParams.topMargin =  originalTopMargin;
						layoutParams.width = originalWidth;
						layoutParams.height = originalHeight;
						// Leaving full screen swaps layer indexes with whichever sibling now holds
						// the original index.
						if(originalLayerIndex < getLayerIndex()){
							for (int i = 0; i < imageSection.getChildCount(); i++) {
								View view = imageSection.getChildAt(i);
								if (view != this && view instanceof LayerAbleChangedObject) {								
									if(((LayerAbleChangedObject)view).getLayerIndex() == originalLayerIndex){
										((LayerAbleChangedObject)view).setLayerIndex(getLayerIndex());
										setLayerIndex(originalLayerIndex);
										imageSection.updateLayer();
										break;
									}
								}
							}									
					}
						
					} else if (!isFullScreen && scale > 1) {
						isFullScreen = true;
						originalLeftMargin = layoutParams.leftMargin;
						originalTopMargin = layoutParams.topMargin;
						originalWidth = layoutParams.width;
						originalHeight = layoutParams.height;
						// The fit ratio keeps the aspect ratio: a 400x300 view in an 800x600
						// parent gets ratio 2 and fills it at margins 0,0.
						float scaleRatio = this.originalWidth/(float)parentWidth;
						if (scaleRatio > 1) {
							scaleRatio = Math.min(parentWidth/(float)originalWidth, parentHeight/(float)originalHeight);
						}
						else {
							scaleRatio = Math.min(parentWidth/(float)originalWidth, parentHeight/(float)originalHeight);
						}
						layoutParams.width = (int)(originalWidth*scaleRatio);
						layoutParams.height = (int)(originalHeight*scaleRatio);
						layoutParams.leftMargin = (parentWidth - layoutParams.width)/2;
						layoutParams.topMargin = (parentHeight - layoutParams.height)/2;

						// Entering full screen brings the view to the front by swapping its layer
						// index with the highest sibling's; nothing is swapped when it is already
						// highest.
						originalLayerIndex = getLayerIndex();
						int maxLayerIndex = originalLayerIndex;
						View topView = null;
                        for (int i = 0; i < imageSection.getChildCount(); i++) {
                        	View view = imageSection.getChildAt(i);
                            if (view != this && view instanceof LayerAbleChangedObject) {                             
                                    if (((LayerAbleChangedObject)view).getLayerIndex() > maxLayerIndex) {
                                            maxLayerIndex = ((LayerAbleChangedObject)view).getLayerIndex();
                                            topView = view;
                                    }
                            }
                        }
                        if(maxLayerIndex > originalLayerIndex){
                                    setLayerIndex(((LayerAbleChangedObject)topView).getLayerIndex());
                                    ((LayerAbleChangedObject)topView).setLayerIndex(originalLayerIndex);
                                    imageSection.updateLayer(); 
                        }
					}

					requestLayout();
				}
				return true;
			}


			break;
		}

		if (GestureDetector != null) {

			return GestureDetector.onTouchEvent(ev);

		} else {

			return super.onTouchEvent(ev);
		}

	}


	/**
	 * Edit mode only. When the view sticks out of the parent, it is first shrunk with its aspect
	 * ratio kept if it is larger than the parent, then its position is clamped. For example, in an
	 * 800x600 parent, x -20 becomes 0, and x 600 with width 300 becomes 500.
	 */
	protected void autoFitToBound() {
		String functionName = "autoFitToBound";
		if(GlobalSetting.isEditBook){
			int x = layoutParams.leftMargin, y = layoutParams.topMargin;
			int w = layoutParams.width;
			int h = layoutParams.height;
			DebugMessage.informationLog("RotationImageObject", functionName, "pre " + x + "," + y + "," + w + "," + h + "   ratio=" + ((double)layoutParams.width/layoutParams.height));
			if (x < 0 || (x + w) > parentWidth || y < 0 || (y + h) > parentHeight) {
				if (w > parentWidth || h > parentHeight) {
					double scaleRatio = Math.min(parentWidth / (double)w, parentHeight / (double)h);
					w *= scaleRatio;
					h *= scaleRatio;
					layoutParams.width = w;
					layoutParams.height = h;
					scaleW = (double) layoutParams.width / (double) parentWidth;
					scaleH = (double) layoutParams.height / (double) parentHeight;
				}
				
				if (x < 0) {
					x = 0;
				} 
				if (y < 0) {
					y = 0;
				}
				if ((x + w) > parentWidth) {
					x = parentWidth - w;
				}
				if ((y + h) > parentHeight) {
					y = parentHeight - h;
				}
			
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				DebugMessage.informationLog("RotationImageObject", functionName, "aft " + x + "," + y + "," + w + "," + h + "   ratio=" + ((double)layoutParams.width/layoutParams.height));
				
				scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
				scaleY = (double) layoutParams.topMargin / (double) parentHeight;	
				DebugMessage.informationLog("RotationImageObject", functionName, "aft parentWidth=" + parentWidth + " parentHeight=" + parentHeight );
				reScaling(parentWidth, parentHeight);
			}
		}
	}	


	/**
	 * Distance between the first two pointers; a second pointer must be present.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Per-axis difference from pointer 1 to pointer 0.
	 */
	private PointF spacingPoint(MotionEvent event){
		PointF point = new PointF();
		point.x = event.getX(0) - event.getX(1);
		point.y = event.getY(0) - event.getY(1);
		return point;
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * getRawX and getRawY report the first pointer on screen; adding half the vector to pointer 1
	 * gives the screen midpoint of the two fingers.
	 */
	private void OuttermidPoint(PointF point, MotionEvent event) {

		PointF p = new PointF();
		p.x = (event.getX(1) - event.getX(0)) / 2;
		p.y = (event.getY(1) - event.getY(0)) / 2;
		point.set(event.getRawX() + p.x, event.getRawY() + p.y);
	}


	@Override
	public void setLayerIndex(int layerIndex) {
		// The layer index lives only in the attribute map, which is the same map returned by
		// getAttribute.
		attributeDictionary.put("LayerIndex", layerIndex);		
	}

	@Override
	public void sendBookSyncMessage(String params) {
	}

	@Override
	public int getLayerIndex() {
		// A missing entry counts as layer 0; a stored value is parsed from its string form.
		return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
	}

	@Override
	public void startAction() {
		// Only Autoplay "1" starts the loop. Each call starts a new thread and replaces mRunnable
		// and autoplayThread.
		if(Autoplay.equals("1")){
			mRunnable = new MyRunnable(); 
			autoplayThread = new Thread(mRunnable);  
			autoplayThread.start();  	
		}
	}

	@Override
	public void stopAction() {

		mHandler.removeCallbacks(mRunnable);
		if(autoplayThread!=null){
			autoplayThread.interrupt();
			mRunnable.mStop = true;  
		}
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	@Override
	public String getXFileName() {
		return null;
	}

	@Override
	public void setXFileName(String XFileName) {

	}

	/**
	 * Set to this in the constructor, so the inner handlers can reach the outer view.
	 */
	private RotationImageObject rotationImageObject;

	private int currentX;
	/**
	 * Pixels of horizontal movement needed for one frame step when looping.
	 */
	private int dif = 15;
	/**
	 * Touch x where the last frame step or non-looping drag started.
	 */
	private int preX;


}
