/*
 * Places a video on a page as a box whose position and size are stored as fractions of the
 * parent's width and height, and gives it playback controls, pinch zoom, a full-screen mode and
 * screen-sync messages. setAttributeDictionary, setOutXY and setParent must run before either
 * parseXml variant, because parseXml turns the fractions into pixel margins. initialVideoView then
 * builds the ScaleVideoView, the optional VideoScrollBar and the video source. startVideo,
 * stopVideo, the completion listener and the full-screen switches share the isPlaying flag, and
 * onPrepared reads it. A HideBarThread compares finalTouchTime with the clock and posts to
 * mHandler to hide the controls, and release or erase tears everything down.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

@SuppressLint("ViewConstructor")
public class VideoObjectV3 extends RelativeLayout 
implements UserCreateObject,GestureDetector.OnGestureListener, VideoObjectInterface ,
ScaleAbleObject,ReleaseAbleObject,SyncAbleObject,MediaPlayer.OnPreparedListener, WhiteboardObject{
	/**
	 * Touch modes used by onTouchEvent. ACTION_MOVE only acts in ZOOM, so DRAG marks a one-finger
	 * press without moving the box.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Bounds, file name and flags read by parseXml; getAttribute writes the current pixel bounds
	 * back into it.
	 */
	public HashMap<String,Object> attributeDictionary;
	private Context activity;
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams topImageParams;
	public ScaleVideoView videoView;
	VideoObjectV3 videoObjectV3;
	public String videopath;
	/**
	 * Left, top, width and height as fractions of parentWidth and parentHeight; reScaling
	 * multiplies them back into pixels. The 0.5 defaults stay only if no parse step overwrites
	 * them.
	 */
	private double scaleX = 0.5, scaleY = 0.5, scaleW = 0.5, scaleH = 0.5;
	/**
	 * Snapshot of scaleW and scaleH taken when a second finger goes down, so each pinch step
	 * scales from the size at pinch start rather than compounding.
	 */
	private double currentScaleW, currentScaleH;
	/**
	 * Screen offset of the parent, taken on ACTION_DOWN and subtracted when a raw-coordinate pinch
	 * midpoint is turned back into a left or top margin.
	 */
	private double modifypositionX = 0, modifypositionY = 0;
	
	/**
	 * Margins at the end of the last parse or gesture, used to derive modifypositionX and
	 * modifypositionY on the next touch.
	 */
	private int iniLeftMargin, iniTopMargin;
	public ImageSection imageSection;
	public String identifier;
	private PointF centerPoint;
	/**
	 * Set by hitTest when the erase rectangle overlaps thisRect, and cleared by cancleDelete.
	 */
	private boolean shouldDelete;
	private float scale;
	
	GestureDetector GestureDetector;
	final String DEV = "VideoObjectV3";
	
	public int parentWidth = 0;
	public int parentHeight = 0;
	public int page;
	public float Volume = 1f;
	/**
	 * Last parent size passed to reScaling.
	 */
	int preheight, prewidth;
	public Uri uri;
	Handler handler;
	public List<VideoObjectV2> VideoObjectListV2;
	Bitmap firstFrameBg = null;
	/**
	 * Either origin or fullScreenLevelOne; videoDoubleClick and the close button branch on it.
	 */
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	/**
	 * Pixel sizes for the full-screen button and scroll bar. The constructor raises these,
	 * topImageSize and centerBtnSize on high-density tablets.
	 */
	private int fullScreenSize = 35;
	private RelativeLayout.LayoutParams videoCloseBtnParams;
	private RelativeLayout.LayoutParams centerButtonParams;
	/**
	 * Pixel spacing between the items in the new-style scroll bar.
	 */
	int gap = 3;
	int PaintWidth = 3;
	/**
	 * Offsets added to the stored location before it is divided by InitialTargetSize, so setOutXY
	 * must be called before parseXml.
	 */
	double outX = 0, outY = 0;

	public int scrollBarHeight = 35;
	/**
	 * True only when the dictionary's AutoPlay value is exactly "1"; read by AutoPlay().
	 */
	private boolean AutoPlay = false;
	/**
	 * Together with Config.useVideoController, decides whether a VideoScrollBar is built and
	 * resized.
	 */
	private boolean isSliderBar = true;
	ProgressDialog pd;
	/**
	 * When true, the completion listener hides the whole object and leaves full screen instead of
	 * rewinding.
	 */
	private boolean isFadeout = false;
	int topImageSize = 160;
	
	private String XFileName;
	
	
	ImageButton btnPause,btnFullScreen;
	
	public ImageView videoCloseBtn,centerButton;
	/**
	 * closeButtonEnable gates the close button in parseXml(X), while showCloseBtn gates it in
	 * parseXml().
	 */
	public boolean closeButtonEnable = true;
	public boolean showCloseBtn = false;
	/**
	 * Parent captured by fullScreenLevelOne before it moves this view into the full-screen
	 * container; origin re-adds the view to it.
	 */
	private ViewGroup originParent;
	private RelativeLayout.LayoutParams originParams; 
	
	int centerBtnSize =128;
	/**
	 * System.nanoTime() of the last tap, click or seek drag; HideBarThread hides the controls once
	 * this is at least 500 ms old.
	 */
	public long finalTouchTime = 0;
	boolean isBarShowing = true;
	/**
	 * Whether playback is wanted, not whether the view is playing right now. onPrepared starts the
	 * video when this is set, and the full-screen switches use it to resume.
	 */
	boolean isPlaying = false;
	
	/**
	 * When this equals the controller's fullScreenView, the object lives in that container
	 * permanently, so the mode switches only change layout parameters instead of reparenting.
	 */
	public View initialParentView = null;
	
	//set when playback reached the end, so the next start reloads the video
	boolean videoCompletionTAG = false;
	
	/**
	 * Bounds in parent pixels for hitTest, refreshed by updateThisRectParams after every resize or
	 * gesture.
	 */
	Rect thisRect;
	/**
	 * Receives an empty message 0 whenever the close button is clicked, in either mode.
	 */
	public Handler finishCloseHandler;
	HideBarThread hideBarThread;
	
	public VideoScrollBar scrollBar;
	
	/**
	 * Layout supplied by parseXml(X); it is hidden in full screen, on close, on fade-out
	 * completion and on release.
	 */
	RelativeLayout backgroundLayout;
	
	/**
	 * mHandler and the other field initializers run here as well. mHandler binds to the calling
	 * thread's looper, so construct this object on a looper thread.
	 */
	public VideoObjectV3(Context context) {
		super(context);
		this.activity = context;
		this.setBackgroundColor(Color.BLACK);
		videoObjectV3 = this;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		centerPoint = new PointF();
		GestureDetector = new GestureDetector(this);
		
		// The density checks run in sequence, and the second one reads a different Config field.
		// An XHIGH tablet ends with 70, 70, 320 and 256, while a HIGH-only tablet keeps 52, 52,
		// 240 and 192.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			{
				fullScreenSize = 52;
				scrollBarHeight = 52;
				topImageSize = 240;
				centerBtnSize =192;
			}
			if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
			{
				fullScreenSize = 70;
				scrollBarHeight = 70;
				topImageSize = 320;
				centerBtnSize =256;
			}
		}
	}

	@Override
	public void setAttributeDictionary(HashMap<String,Object> dic) {
		attributeDictionary = dic;
	}
	
	public void setVideoObjectListV2(List<VideoObjectV2> VideoObjectListV2)
	{
		this.VideoObjectListV2 = VideoObjectListV2;
	}
	
	public void setPage(int Page) {	
		DebugMessage.informationLog(DEV, "setPage", "setPage page=" + Page);
		page = Page;
	}
	
	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Converts the stored bounds into fractions of InitialTargetSize. For example, X=100 with
	 * outX=0 over a width of 1000 gives scaleX 0.1, which on an 800 px parent becomes a left
	 * margin of 80. A missing location key means 0 and a missing size key means the full parent.
	 * Identifier and VideoFileName must be present, and InitialTargetSize must be present whenever
	 * any bound key is.
	 */
	public void parseXml() {
		final String METHOD_NAME = "parseXml";
		
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X")) {
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		}else {
			scaleX = 0;
		}
		
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y")) {
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}else {
			scaleY = 0;
		}
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width")) {
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		}else {
			scaleW = 1;
		}
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height")) {
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}else {
			scaleH = 1;
		}
	
		identifier = attributeDictionary.get("Identifier").toString();
		XFileName = attributeDictionary.get("VideoFileName").toString();
		// Resolves the stored file name to a playable path through the loader; setVideoURI and
		// setVideoFirstFrame both read videopath.
		videopath = Main.loader.LoadMedia(XFileName);
		DebugMessage.informationLog(DEV, METHOD_NAME, "parseXml videopath="+videopath);
		
		// On OS version 10 and later, the first frame becomes the box background. A failure is
		// only logged and leaves the black background.
		if(Config.osVersion >= 10) {
			String vp = videopath;
			DebugMessage.informationLog(DEV, METHOD_NAME,"vp="+ vp);
			try {
				firstFrameBg = BitmapOperation.getVideoFrame(videopath, 0);
				this.setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, METHOD_NAME,"MediaMetadataRetriever error "+ e.toString());
			}
		}	
		if (attributeDictionary.containsKey("AutoPlay")) {
			AutoPlay = (attributeDictionary.get("AutoPlay").toString()).equals("1");
		}
		
		// SliderBar is honoured only with the old controller; with the new controller isSliderBar
		// stays true.
		if(!Config.newVideoController)
		{
			if (attributeDictionary.containsKey("SliderBar")) {
				isSliderBar = (attributeDictionary.get("SliderBar").toString()).equals("true");
			}
		}
		
		if (attributeDictionary.containsKey("Fadeout")) {
			isFadeout = (attributeDictionary.get("Fadeout").toString()).equals("true") || (attributeDictionary.get("Fadeout").toString()).equals("1");
		}
		
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		// Large negative right and bottom margins let the box keep its full width and height even
		// where it extends past the parent's right or bottom edge.
		layoutParams.rightMargin = -Integer.MAX_VALUE;
		layoutParams.bottomMargin = -Integer.MAX_VALUE;
		
		thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
		
		DebugMessage.informationLog(DEV, METHOD_NAME, layoutParams.leftMargin + ", " + layoutParams.topMargin
				+ ",  w=" + layoutParams.width + ", h=" + layoutParams.height);

		
		// topImageSize is reset to 160 here, overriding the density value set in the constructor.
		// If 80% of the box's width or height is under 160, the image shrinks by the smaller ratio
		// and is re-centred. For a 150x300 box the ratios are 0.75 and 1.5, so the image is 120 px
		// with margins 90 and 15.
		topImageSize = 160;
		topImageParams = new RelativeLayout.LayoutParams(
				topImageSize, topImageSize);
		if(layoutParams.width * 0.8 < topImageSize
				|| layoutParams.height * 0.8 < topImageSize) {
			double topImageScale1 = (double)layoutParams.width*0.8/topImageSize;
			double topImageScale2 = (double)layoutParams.height*0.8/topImageSize;
			topImageParams.width = (int)(topImageSize*Math.min(topImageScale1, topImageScale2));
			topImageParams.height = (int)(topImageSize*Math.min(topImageScale1, topImageScale2));
			
			topImageParams.topMargin = layoutParams.height/2 -
					(int)(topImageSize*Math.min(topImageScale1, topImageScale2))/2;
			topImageParams.leftMargin = layoutParams.width/2 - 
					(int)(topImageSize*Math.min(topImageScale1, topImageScale2))/2;
		} else {
			topImageParams.topMargin = layoutParams.height/2 - topImageSize/2;
			topImageParams.leftMargin = layoutParams.width/2 - topImageSize/2;
		}
		
		if(Config.newVideoController)
		{

			if(showCloseBtn)
			{
			
				// Close icon edge length: 32 px by default, 48 on HIGH tablets and 64 on XHIGH
				// tablets.
				int close = 32;
				
				Bitmap bm = LoadAssetsImage.loadBitmap("videoclose.png");
				if(Config.platForm == GlobalSetting.PlatForm.Tablet)
				{
					if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
					{
						// When both density checks pass, the bitmap is scaled by 1.5 and then by
						// 2, and close ends at 64.
						bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5), true);
						close = 48;
					}
					if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
					{	
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2), true);
						close = 64;
					}
				}
				
				videoCloseBtn = new ImageView(activity);
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(bm));
				
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				
				videoCloseBtnParams = new RelativeLayout.LayoutParams(
						close,
						close);
				
	
				videoCloseBtnParams.topMargin = 0; 
				// Right-aligns the close button in the top corner of the box.
				videoCloseBtnParams.leftMargin = layoutParams.width - close;
	
				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				this.addView(videoCloseBtn);
			}
				
			
			
			Bitmap bm = LoadAssetsImage.loadBitmap("videostart.png");
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				// The else-if means only one scale factor applies to the start icon.
				if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
				{
					bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2), true);	
				}else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
				{
					bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5), true);
				}
			}
			
			centerButton = new ImageView(activity);
			centerButton.setBackgroundDrawable(new BitmapDrawable(bm));
			centerButton.setOnClickListener(centerButtonListener);
			
			centerButtonParams = new RelativeLayout.LayoutParams(
					centerBtnSize,
					centerBtnSize);
			
			// Shrinks the centre button to 80% of the box's smaller side when the box is too small
			// for centerBtnSize.
			if(layoutParams.width * 0.8 < centerBtnSize
					|| layoutParams.height * 0.8 < centerBtnSize) {
				double topImageScale1 = (double)layoutParams.width*0.8/centerBtnSize;
				double topImageScale2 = (double)layoutParams.height*0.8/centerBtnSize;
				centerButtonParams.width = (int)(centerBtnSize*Math.min(topImageScale1, topImageScale2));
				centerButtonParams.height = (int)(centerBtnSize*Math.min(topImageScale1, topImageScale2));
			}
	
			centerButtonParams.addRule(CENTER_IN_PARENT);
	
			centerButton.setLayoutParams(centerButtonParams);
			this.addView(centerButton);
		}
		// The video view is added after the centre button, so the button is raised again to stay
		// on top of the video.
		initialVideoView();
		if(centerButton!=null)
		{
			centerButton.bringToFront();
		}
	
		// Records the parsed margins as the starting point for touch offsets.
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
	}
	
	/**
	 * Removes the file at videopath from storage; a missing file or a failed delete only skips the
	 * success log.
	 */
	public void deleteSourceFile()
	{
		final String METHOD_NAME = "deleteSourceFile";
		DebugMessage.informationLog(DEV, METHOD_NAME, "deleteSourceFile filePath="+videopath);
		File videoFile = new File(videopath);
		if(videoFile.exists())
		{
			if(videoFile.delete())
			{
				DebugMessage.informationLog(DEV, METHOD_NAME, "delete success");
			}
		}
		
	}
	
	/**
	 * Alternative setup used with an external backgroundLayout. When useSAXPaser is set, the
	 * fractions and path arrive as arguments; otherwise the earlier fractions are kept. Unlike
	 * parseXml(), this does not build the video view, so startVideo creates it on first use.
	 * attributeDictionary must already be set.
	 */
	public void parseXml(double MOVIEscaleX, double MOVIEscaleY, double MOVIEscaleW, double MOVIEscaleH, String path, RelativeLayout backgroundLayout)
	{
		final String METHOD_NAME = "parseXml(X)";
		
		this.backgroundLayout = backgroundLayout;
		if(Config.useSAXPaser)
		{
			scaleX = MOVIEscaleX;
			scaleY = MOVIEscaleY;
			scaleW = MOVIEscaleW;
			scaleH = MOVIEscaleH;
			videopath = path;
		}
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		layoutParams.rightMargin = -Integer.MAX_VALUE;
		layoutParams.bottomMargin = -Integer.MAX_VALUE;
		thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
		
		
		if (attributeDictionary.containsKey("Fadeout")) {
			isFadeout = (attributeDictionary.get("Fadeout").toString()).equals("true") || (attributeDictionary.get("Fadeout").toString()).equals("1");
		}
		
		if(Config.newVideoController)
		{
			if(closeButtonEnable)
			{
				videoCloseBtn = new ImageView(activity);
				
				int close = 32;
				Bitmap bm = LoadAssetsImage.loadBitmap("videoclose.png");
				if(Config.platForm == GlobalSetting.PlatForm.Tablet)
				{
					if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
					{
						bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5), true);
						close = 48;
					}
					if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
					{	
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2), true);	
						close = 64;
					}
				}
				
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(bm));
				
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				
				videoCloseBtnParams = new RelativeLayout.LayoutParams(
						close,
						close);
				
	
				videoCloseBtnParams.topMargin = 0; 
				videoCloseBtnParams.leftMargin = layoutParams.width - close;
	
				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				this.addView(videoCloseBtn);
			}
			
			// 126x128 default centre-button size, grown by 1.5 or 2 on dense tablets.
			int centerButtonW = 126;
			int centerButtonH = 128;
			
			centerButton = new ImageView(activity);
			Bitmap bm = LoadAssetsImage.loadBitmap("videostop.png");
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
				{
					bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5), true);	
					centerButtonW = 189;
					centerButtonH = 192;
				}
				if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
				{
					bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2), true);
					centerButtonW = 252;
					centerButtonH = 256;
				}
			}
			centerButton.setBackgroundDrawable(new BitmapDrawable(bm));
			centerButton.setOnClickListener(centerButtonListener);
			centerButtonParams = new RelativeLayout.LayoutParams(
					centerButtonW, 
					centerButtonH);

			centerButtonParams.addRule(CENTER_IN_PARENT);
			centerButton.setLayoutParams(centerButtonParams);
			// The centre button starts hidden; mHandler shows it on a tap.
			centerButton.setVisibility(View.INVISIBLE);
			this.addView(centerButton);
		}
			
		DebugMessage.informationLog(DEV, METHOD_NAME, "left,top,w,h=" + layoutParams.leftMargin + ", " + layoutParams.topMargin
				+ ", " + layoutParams.width + ", " + layoutParams.height);
		
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
	}
	
	public void setParent(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}	

	/**
	 * Builds the ScaleVideoView and wires the prepared and completion listeners. With the new
	 * controller, the scroll bar overlays the bottom of the full-height video. With the old
	 * controller, the video is shortened by scrollBarHeight; a 400 px box gives a 365 px video
	 * with the bar at top 365. An existing scroll bar is reused and is added only if it has no
	 * parent.
	 */
	private void initialVideoView() {
		videoView = new ScaleVideoView(activity);
		videoView.setOnPreparedListener(this);
		
		// A fade-out completion hides these views, so a rebuilt video view makes them visible
		// again.
		if (isFadeout) {
			videoObjectV3.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);
			if(isSliderBar)
			{
				if(scrollBar!=null)
				{
					scrollBar.setVisibility(View.VISIBLE);
				}	
			}	
		}
		
		videoView.setOnCompletionListener(videoCompletion);
		
		if (Config.useVideoController && isSliderBar) {
			if(Config.newVideoController)
			{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}
			else
			{
				videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
			}
			this.addView(videoView);
			if (scrollBar == null) {
				// In new-controller mode the scroll bar constructor reads videoView.getDuration(),
				// so the video view has to exist first, as it does here.
				scrollBar = new VideoScrollBar(activity, layoutParams.width, scrollBarHeight,0,
						layoutParams.height - scrollBarHeight);
			}
			if (scrollBar.getParent() == null) {
				this.addView(scrollBar);
			}
			
		} else {
			videoView.setSize(layoutParams.width, layoutParams.height);
			this.addView(videoView);
		}
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		// Loads the source first, then shows the first frame as background until startVideo clears
		// it.
		setVideoURI();
		setVideoFirstFrame(true);
		
		if(videoCloseBtn!=null)
		{
			videoCloseBtn.bringToFront();
		}
	}
	
	/**
	 * Chooses the source from one of three places: a file taken from the assets for a single-book
	 * resource, a URI from Config.lcde when the cipher is on, or a plain file path. If the file is
	 * missing, no URI is set.
	 */
	private void setVideoURI(){
		final String METHOD_NAME = "setVideoURI";
		
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
			DebugMessage.informationLog(DEV, METHOD_NAME,"videopath = "+ videopath);

			File fp = FileOperation.readFileFromAssets(videopath);
			if (fp.exists()) {
				videoView.setVideoURI(Uri.fromFile(fp));
				DebugMessage.informationLog(DEV, METHOD_NAME,"fp.exists");
			}
		} else {
			DebugMessage.informationLog(DEV, METHOD_NAME, "videopath=" + videopath);
			File fp = new File(videopath);
			if(Config.isTellaraCipher){
				DebugMessage.informationLog(DEV, METHOD_NAME, "lcde path ="+ Config.lcde.get_uri(videopath));
				videoView.setVideoURI(Uri.parse( Config.lcde.get_uri(videopath)));
				
			}else if (fp.exists()) {
				videoView.setVideoURI(Uri.fromFile(fp));
				DebugMessage.informationLog(DEV, METHOD_NAME,"fp.exists");
			} else {
				DebugMessage.informationLog(DEV, METHOD_NAME,"fp.not.exists");
			}	
		}	
	}

	/**
	 * true shows the first decoded frame behind the video view; false removes it so it does not
	 * cover the playing video.
	 */
	private void setVideoFirstFrame(boolean canShow) {
		final String METHOD_NAME = "setVideoFirstFrame";
		if (canShow) {
			if (Config.osVersion >= 10) {
				String vp = videopath;
				DebugMessage.informationLog(DEV, METHOD_NAME,"vp=" + vp);
				try {
					firstFrameBg = BitmapOperation.getVideoFrame(videopath, 0);
					videoView.setBackgroundDrawable(new BitmapDrawable(
							firstFrameBg));
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, METHOD_NAME,"MediaMetadataRetriever error "
									+ e.toString());
				}

			}
		} else {
			videoView.setBackgroundDrawable(null);
		}
	}	
	
	private void updateThisRectParams()
	{
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
	}
	
	@Override
	public void reScaling(int width, int height) {
		final String METHOD_NAME = "reScaling";
		
		prewidth = width;
		preheight = height;
		
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		
		parentWidth = width;
		parentHeight = height;
		
		DebugMessage.informationLog(DEV, METHOD_NAME, "reScaling  " + layoutParams.leftMargin + ", " + layoutParams.topMargin
				+ ",  w=" + layoutParams.width + ", h=" + layoutParams.height);
		
		updateThisRectParams();
		
		if(Config.newVideoController)
		{
			if(centerButtonParams!=null)
			{
				if(layoutParams.width * 0.8 < centerBtnSize
						|| layoutParams.height * 0.8 < centerBtnSize) {
					double topImageScale1 = (double)layoutParams.width*0.8/centerBtnSize;
					double topImageScale2 = (double)layoutParams.height*0.8/centerBtnSize;
					centerButtonParams.width = (int)(centerBtnSize*Math.min(topImageScale1, topImageScale2));
					centerButtonParams.height = (int)(centerBtnSize*Math.min(topImageScale1, topImageScale2));
				}else {
					centerButtonParams.width = centerBtnSize;
					centerButtonParams.height = centerBtnSize;
				}
			
				if(videoCloseBtnParams!=null)
				{
					videoCloseBtnParams.leftMargin =  layoutParams.width - videoCloseBtnParams.width;
				}
			}
			
		}
		
		if(videoView!=null)
		{
			if(Config.useVideoController && isSliderBar){
				if(Config.newVideoController)
				{
					videoView.setSize(layoutParams.width, layoutParams.height);
					
				}
				else
				{
					videoView.setSize(layoutParams.width, layoutParams.height-scrollBarHeight);
				}
				scrollBar.reScale(layoutParams.width, scrollBarHeight,0, layoutParams.height - scrollBarHeight);
			}
			else
			{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}
		}	
		
		requestLayout();
	}

	/**
	 * New controller: records the touch and shows the controls, or starts playback and hides them
	 * if the video view was released. Old controller: toggles play and pause.
	 */
	public void videoClick() {
		final String METHOD_NAME = "videoClick";
		DebugMessage.functionLog(DEV, METHOD_NAME);
		
		if(Config.newVideoController)
		{
			finalTouchTime = System.nanoTime();
			if (videoView==null) {
				startVideo();
				mHandler.sendEmptyMessage(msg_InVisible);
			} else {
				mHandler.sendEmptyMessage(msg_Visible);
			}
		}
		else
		{
			if (videoView!= null && videoView.isPlaying()) {
				stopVideo();
			} else {
				startVideo();
				
			}
		}
		
		
	}

	/**
	 * Toggles between the two modes. btnFullScreen is created only by the new-controller scroll
	 * bar, so that branch needs a scroll bar.
	 */
	public void videoDoubleClick() {
		if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
		{
			Main.controller.videoFullscreenMode = true;
			if(Config.newVideoController)
			{
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
			}
			fullScreenLevelOne();
		}
		else if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
		{
			Main.controller.videoFullscreenMode = false;
			if(Config.newVideoController)
			{
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
			}
			origin();
		}
		
	}

	/**
	 * Leaves full screen while keeping the playback position: it pauses if playing, reads the
	 * position, reparents or resizes, seeks back and restarts if isPlaying is set. The reparenting
	 * branch needs the originParent saved by fullScreenLevelOne.
	 */
	public void origin() {
		final String METHOD_NAME = "origin";
		int CurrentPosition;
		
		DebugMessage.functionLog(DEV, METHOD_NAME);
		
		if(Config.newVideoController)
		{
		}

		if(videoCloseBtn!=null)
		{
			videoCloseBtn.setVisibility(View.VISIBLE);
		}
		
		if(backgroundLayout!=null)
		{
			backgroundLayout.setVisibility(View.VISIBLE);
		}
		
		// The mode change is broadcast as "page,identifier,ACTION" when this device is the sync
		// sender or is observable; the same test guards every sync message in this class.
		if(Config.screenSynchronousEnable && (		
				GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable	))
		{
			Main.controller.sendBookSyncMessage(page+","+identifier+","+"NORMAL_MODE");
		}
		
		//CurrentPosition used to keep video position
		CurrentPosition = 0;
		
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			
			isPlaying = true;
		} else {
			
			// With the old controller a paused video leaves isPlaying unchanged and keeps its
			// position.
			if(Config.newVideoController)
			{
				if(videoView != null)
				{
					CurrentPosition = videoView.getCurrentPosition();
				}
				else
				{
					CurrentPosition = 0;
				}	
				
				isPlaying = false;
			}
			else if(videoView != null)
			{
				CurrentPosition = videoView.getCurrentPosition();
			}
		}

		// A view that lives in fullScreenView gets its page-sized layoutParams back in place.
		if (initialParentView!=null && initialParentView==Main.controller.fullScreenView) {
			setLayoutParams(layoutParams);
			//set VideoController Close BTN pos
			videoCloseBtnParams.leftMargin = layoutParams.width - videoCloseBtnParams.width;
			videoCloseBtn.requestLayout();	
		} else {
			Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.setVisibility(View.GONE);
			Main.controller.fullScreenView.removeView(this);
			originParent.addView(this, layoutParams);
		}
		
		if(Config.useVideoController && isSliderBar){
			if(Config.newVideoController)
			{
				if(videoView != null)
				{
					videoView.setSize(layoutParams.width, layoutParams.height);
				}	
				
			}
			else
			{
				if(videoView != null)
				{
					videoView.setSize(layoutParams.width, layoutParams.height-scrollBarHeight);
				}	
				
			}
			scrollBar.reScale(layoutParams.width, scrollBarHeight,0, layoutParams.height - scrollBarHeight);
		}
		else
		{
			if(videoView != null)
			{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}	
			
		}
		invalidate();
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		
		//reset keep postion
		if(isPlaying)
		{
			if(videoView!=null)
			{
				videoView.seekTo(CurrentPosition);
				setVideoFirstFrame(false);
				videoView.start();
			}
		}
		else
		{
			if(videoView!=null)
			{
				videoView.seekTo(CurrentPosition);
			}
			pauseVideo();
		}
	}

	/**
	 * Fits the box to the screen while keeping its aspect ratio, then centres it. On a 1280x752
	 * area (a tablet with its system bar removed), a 640x360 box gives the ratios 2.0 and 2.09.
	 * The smaller ratio, 2.0, is used, giving 1280x720 at left 0 and top 16.
	 */
	public void fullScreenLevelOne() {
		final String METHOD_NAME = "fullScreenLevelOne";

		int CurrentPosition;
		
		DebugMessage.functionLog(DEV, METHOD_NAME);
		
		if(Config.newVideoController)
		{
			if( initialParentView==null 
					|| initialParentView!=Main.controller.fullScreenView
					)
			{
				if(videoCloseBtn!=null)
				{
					videoCloseBtn.setVisibility(View.INVISIBLE);
				}
			
			}
		}
		
		
		if(Config.screenSynchronousEnable && (		
				GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable	))
		{
			Main.controller.sendBookSyncMessage(page+","+identifier+","+"FULLSCREEN_MODE");
		}

		
		if(initialParentView==null 
				||(initialParentView!=null && initialParentView!=Main.controller.fullScreenView)
				)
		{
			if(backgroundLayout!=null)
			{
				backgroundLayout.setVisibility(View.GONE);		
			}
		}
		
		if ( videoView!= null && videoView.isPlaying()) {
			DebugMessage.informationLog(DEV, METHOD_NAME, "prevideoView is play");
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			
			isPlaying = true;
		} else {
			DebugMessage.informationLog(DEV, METHOD_NAME, "prevideoView is pause");
			if(videoView!=null)
			{
				CurrentPosition = videoView.getCurrentPosition();
			}
			else
			{
				CurrentPosition = 0;
			}	
			
			isPlaying = false;
		}
		
		if (initialParentView!=null && initialParentView==Main.controller.fullScreenView) {
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			DebugMessage.informationLog(DEV, METHOD_NAME, "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
		} else {
			Main.controller.motherBoardContainer.setVisibility(View.GONE);
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		}
	
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Saved before removal so origin can put the view back into the same parent.
		originParent = (ViewGroup) getParent();
		
		if (initialParentView==null || initialParentView!=Main.controller.fullScreenView) {
			originParent.removeView(this);
		}
		
		int width = Config.ScreenWidth, height = 0;	
		
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			height = Config.ScreenHeight - Config.systemBarHeight;
		}else
		{
			height = Config.ScreenHeight;	
		}
		
		// These locals shadow the scale fields, and layoutParams is not resized, so origin can
		// restore the page-sized box.
		float scaleX = (float) width / layoutParams.width;
		float scaleY = (float) height / layoutParams.height;
		float scale = Math.min(scaleX, scaleY);
		int tempWidth = (int) (layoutParams.width * scale);
		int tempHeight = (int) (layoutParams.height * scale);
		newParams.width = tempWidth;
		newParams.height = tempHeight;
		newParams.topMargin = (height - tempHeight) / 2;
		newParams.leftMargin = (width - tempWidth) / 2;
		
		if(Config.newVideoController)
		{
			// Requires centerButton, which only the new-controller setup creates.
			centerButton.requestLayout();	
		}

		//set VideoController Close BTN pos
		if(initialParentView!=null && initialParentView==Main.controller.fullScreenView)
		{
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoCloseBtnParams.leftMargin =  newParams.width - videoCloseBtnParams.width;
			videoCloseBtn.requestLayout();	
			setLayoutParams(newParams);
		}
		else
		{	
			Main.controller.fullScreenView.addView(this, newParams);
		}
		
		if(Config.useVideoController && isSliderBar){
			
			if(videoView != null)
			{
				videoView.setSize(newParams.width, newParams.height);
				scrollBar.reScale(newParams.width, scrollBarHeight,0, newParams.height - scrollBarHeight);
			}
		}
		else
		{
			if(videoView != null)
			{
				videoView.setSize(newParams.width, newParams.height);
			}	
		}
		invalidate();
		
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
		if(videoView != null)
		{
			videoView.seekTo(CurrentPosition);
		}	
		
		// reset keep play video position
		if(isPlaying)
		{
			DebugMessage.informationLog(DEV, METHOD_NAME, "fullScreenLevelOne isPlaying");
			if(videoView!=null)
			{
				setVideoFirstFrame(false);
				videoView.start();
			}
		}
		else
		{
			if(Config.newVideoController)
			{
				DebugMessage.informationLog(DEV, METHOD_NAME, "fullScreenLevelOne isPausing");
				
				if(videoView!=null)
				{
					videoView.pause();
				}
			}
			
		}
	}

	/**
	 * Rebuilds the video view if it was released, broadcasts START and hides the page-turn effect.
	 * It sets isPlaying before start so onPrepared can begin playback if the source is still
	 * preparing. After a completion, the source is loaded again before starting. It then starts
	 * seek-bar polling and stops other music.
	 */
	@Override
	public void startVideo()
	{
		final String METHOD_NAME = "startVideo";
		
		if(videoView == null)
		{
			DebugMessage.informationLog(DEV, METHOD_NAME, "videoView is null");
			this.initialVideoView();
		}
		
		try
		{
			if(Config.screenSynchronousEnable && (		
					GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
					|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable	))
			{
				Main.controller.sendBookSyncMessage(page+","+identifier+","+"START");
			}
			
			if(Config.showPageTurnEffect)
			{
				Main.controller.pageTurnEffrect.setVisibility(View.GONE);
			}
			DebugMessage.informationLog(DEV, METHOD_NAME, "video starVideo");
			
			isPlaying = true;
			if(videoView!=null)
			{
				if(videoCompletionTAG)
				{
					setVideoFirstFrame(false);
					setVideoURI();
					videoView.start();
				}
				else
				{
					setVideoFirstFrame(false);
					videoView.start();
				}
				videoCompletionTAG =false;
			}
		    if(Config.useVideoController && isSliderBar){
		    	
		    	scrollBar.upDateSeekBar();
		    }
		    Main.controller.keepAllMusicAndStop();
		}catch (WindowManager.BadTokenException e) {
			DebugMessage.errorLog(DEV, METHOD_NAME, "BadTokenException = "+ e.toString());
		}

	}

	/**
	 * Pauses the view only. isPlaying, sync and background music are left untouched, unlike in
	 * stopVideo.
	 */
	public void pauseVideo()
	{
		final String METHOD_NAME = "pauseVideo";
		DebugMessage.functionLog(DEV, METHOD_NAME);
		
		if(videoView!=null)
		{
			videoView.pause();
		}

	}
	
	/**
	 * Pauses playback, clears isPlaying, broadcasts PAUSE and lets background music resume.
	 */
	@Override
	public void stopVideo() {
		final String METHOD_NAME = "stopVideo";
		DebugMessage.functionLog(DEV, METHOD_NAME);

		if(videoView!=null)
		{
			videoView.pause();
		}
		isPlaying = false;
		
		sendBookSyncMessage("PAUSE");
		if(Config.screenSynchronousEnable && (		
				GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable	))
		{
			Main.controller.sendBookSyncMessage(page+","+identifier+","+"PAUSE");
		}
		
		Main.controller.resumeAllMusic();
	}
	
	/**
	 * Drops the video view so the next startVideo rebuilds it through initialVideoView.
	 */
	public void removeVideoView()
	{
		if(videoView!=null)
		{
			videoView.stopPlayback();
			this.removeView(videoView);
			videoView = null;
		}
		
	}

	/**
	 * Stops the hide thread and the video, then hides every remaining child. The controller parts
	 * are released or reset, and the centre button gets the start icon again.
	 */
	@Override
	public void release() {
		final String METHOD_NAME = "release";
		DebugMessage.functionLog(DEV, METHOD_NAME);
		
		// Suspending first stops further hide messages; the interrupt then ends the thread.
		if(hideBarThread!=null)
		{
			// Suspending first means the loop does not resume its polling, and the interrupt
			// breaks it out of sleep or wait so run returns.
			hideBarThread.suspendThread();
			hideBarThread.interrupt();	
			hideBarThread = null;
			mHandler.removeCallbacks(hideBarThread);
		}
		
		if(videoView!=null)
		{
			videoView.stopPlayback();
			
			this.removeView(videoView);
			videoView = null;
			
			for(int c=0;c<this.getChildCount();c++)
			{
				this.getChildAt(c).setVisibility(GONE);
			}
		}
		
		if(Config.useVideoController)
		{
			if(isSliderBar)
			{
				if(scrollBar!=null)
				{
					scrollBar.release();
					this.removeView(scrollBar);
					scrollBar = null;
				}	
			}
			if(videoCloseBtn!=null)
			{
				videoCloseBtn = null;
			}
			if(centerButton!=null)
			{		
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
				centerButton.setVisibility(GONE);
			}
			
			if(backgroundLayout!=null)
			{
				backgroundLayout.setVisibility(GONE);
			}
		}	
	}

	/**
	 * Starts playback only when the AutoPlay flag is set, and returns whether it did; with the new
	 * controller it also hides the controls.
	 */
	@Override
	public boolean AutoPlay() {
		final String METHOD_NAME = "AutoPlay";
		DebugMessage.functionLog(DEV, METHOD_NAME);

		if(Config.newVideoController)
		{
			if(AutoPlay)
			{
				Main.controller.keepAllMusicAndStop();
				this.startVideo();
				mHandler.sendEmptyMessage(msg_InVisible);
				return true;
				
			}
			DebugMessage.informationLog(DEV, METHOD_NAME, "Not AutoPlay");
		}
		else
		{
			if (AutoPlay) {
				Main.controller.keepAllMusicAndStop();
				startVideo();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 1 starts playback, which the new controller skips if isPlaying is already set. Any other
	 * value stops the video, but only if it is playing.
	 */
	public void playVideo(int play)
	{
		final String METHOD_NAME = "playVideo";
		DebugMessage.functionLog(DEV, METHOD_NAME);
		
		if(Config.newVideoController)
		{
			if(play == 1)
			{
				DebugMessage.informationLog(DEV, METHOD_NAME, "isPlaying = "+isPlaying);
				if(!isPlaying)
				{
					Main.controller.keepAllMusicAndStop();
					startVideo();
				}
				mHandler.sendEmptyMessage(msg_InVisible);
			}
			else
			{
				if(videoView!= null && videoView.isPlaying())
				{
					stopVideo();
				}
			}
		}
		else
		{
			if(play == 1)
			{
				Main.controller.keepAllMusicAndStop();
				startVideo();
			}
			else
			{
				if(videoView!= null && videoView.isPlaying())
				{
					stopVideo();
				}
			}
		}
	}
	

	/**
	 * Runs once the source is prepared. Playback starts only if startVideo already asked for it
	 * through isPlaying.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		final String METHOD_NAME = "onPrepared" ;
		DebugMessage.functionLog(DEV, METHOD_NAME);

    	if(isPlaying)
    	{
    		setVideoFirstFrame(false);
    		videoView.start();
    	}
	}

	public void setOutXY(double outX,double outY)
	{
		this.outX = outX;
		this.outY = outY;
	}

	/**
	 * Marks completion so the next startVideo reloads the source, and clears isPlaying. With
	 * fade-out, the object leaves full screen and hides itself. Otherwise it shows the start icon
	 * and controls and rewinds to 0. Background music resumes in both cases.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	final String METHOD_NAME = "videoCompletion" ;
        	DebugMessage.informationLog(DEV, METHOD_NAME, "videoCompletion 影片播完 isFadeout="+isFadeout);

        	videoCompletionTAG = true;
        	isPlaying = false;
        	
        	if(isFadeout)
        	{
        		Main.controller.videoFullscreenMode = false;
        		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
        		Main.controller.fullScreenView.setVisibility(View.GONE);
        		Main.controller.fullScreenView.removeView(videoObjectV3);
        		videoObjectV3.setVisibility(View.GONE);
        		videoView.setVisibility(View.GONE);
        		
        		if (scrollBar != null) {
        			scrollBar.setVisibility(View.GONE);
    			}
        		
        		if(backgroundLayout!=null)
        		{
        			backgroundLayout.setVisibility(GONE);
        		}
    			
        	}
        	else
        	{
        		if(Config.newVideoController)
        		{
        			Bitmap bm = LoadAssetsImage.loadBitmap("videostart.png");
        			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
        			{
        				if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
        				{
        					bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5), true);
        				}
        				if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
        				{			
        					bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2), true);	
        				}
        			}
        			centerButton.setBackgroundDrawable(new BitmapDrawable(bm));
        			mHandler.sendEmptyMessage(msg_Visible);
        		}
        		
        		finalTouchTime = System.nanoTime();
        		
        		
        		if (scrollBar != null) {
					scrollBar.playAtTime(0);
				}
        		else if(videoView!=null)
        		{
        			videoView.seekTo(0);
        		}
        	}
        		
        	Main.controller.resumeAllMusic();
        }
        };	

    /**
     * Starts the hide thread on the first click, records the touch, then toggles playback and
     * swaps the icon to match.
     */
    public OnClickListener centerButtonListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(Config.newVideoController)
			{
				if(hideBarThread==null)
				{
					hideBarThread = new HideBarThread();
					hideBarThread.start();
				}
			}
			
			finalTouchTime = System.nanoTime();

			if (videoView!= null && videoView.isPlaying()){
				stopVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
			} else {
				startVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
			}
		}

    };
    
	public OnClickListener  videoCloseBtnListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Hiding, stopping and releasing happen only in origin mode and only while a video
			// view exists.
			if(videoView!= null )
			{
				if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
				{
					if(backgroundLayout!=null)
					{
						backgroundLayout.setVisibility(GONE);
					}
					if(VideoObjectListV2!=null)
					{
						VideoObjectListV2.remove(this);
					}
					videoView.setVisibility(GONE);
					videoObjectV3.setVisibility(View.GONE);
					videoObjectV3.stopVideo();
					videoObjectV3.release();
					
					Main.controller.resumeAllMusic();
				}		
			}
			
			if(finishCloseHandler!=null)
			{
				finishCloseHandler.sendEmptyMessage(0);
			}	
		}
		
	};
	
	//hides the controls once no touch happened for 500 ms
    class HideBarThread extends Thread {
		public boolean threadSuspend;
		@Override
		public void run() {
			final String METHOD_NAME = "HideBarThread";
			while (true) {
				synchronized (this) {
					// Blocks while suspended; an interrupt during the wait ends the thread.
					while (threadSuspend) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
				try {
					Thread.sleep(500);
					
					DebugMessage.informationLog(DEV, METHOD_NAME, "dif="+(System.nanoTime() - finalTouchTime) / 1000000+"  isBarShowing="+isBarShowing);
					
					if(isBarShowing && (System.nanoTime() - finalTouchTime) / 1000000 >=500)
					{
						mHandler.sendEmptyMessage(msg_InVisible);
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, METHOD_NAME, "Exception e="+ e.toString() );
				} 
			}
		}
		/**
		 * Does not notify; it takes effect the next time the loop reaches the wait check.
		 */
		public void suspendThread(){
			threadSuspend = true;
		}
		/**
		 * Clears the flag and wakes the waiting loop under the same monitor it waits on.
		 */
		public void resumeThread(){
			synchronized(this){
			threadSuspend =false;
			notify();
			}
		}
    }
    public final int msg_Visible = 1;
    public final int msg_InVisible = 0;
    /**
     * Runs on the looper that constructed this object, so the hide thread's requests touch the
     * views on that thread.
     */
    public Handler mHandler = new Handler() {
	    public void handleMessage(android.os.Message e_msg) {
	    	final String METHOD_NAME = "mHandler";
			switch (e_msg.what) {
	        // Hides the scroll bar and disables the centre button, and refreshes its icon to the
	        // actual playing state for the next time it is shown.
	        case msg_InVisible:  
	        	DebugMessage.informationLog(DEV, METHOD_NAME, "msg_InVisible");
	        	
	        	isBarShowing = false;
	        	
	        	if(scrollBar!=null)
	        	{
	        		
	        		scrollBar.setVisibility(View.INVISIBLE);
				}
				if(centerButton!=null)
				{
					
					centerButton.setVisibility(View.INVISIBLE);
					centerButton.setEnabled(false);
					if (videoView!=null && videoView.isPlaying()){
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
					} else {
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
					}
					
				}
	            break;
	        // Shows and enables the controls and raises the centre button above the video.
	        case msg_Visible:
	        	DebugMessage.informationLog(DEV, METHOD_NAME, "msg_Visible");
	        	
	        	isBarShowing = true;
	        	
	        	if(scrollBar!=null)
				{
					scrollBar.setVisibility(ImageButton.VISIBLE);
				}
				if(centerButton!=null)
				{
					centerButton.setVisibility(View.VISIBLE);
					centerButton.setEnabled(true);
					centerButton.bringToFront();
					if (videoView!=null && videoView.isPlaying()) {
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
					}else {
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
					}
					
				}
	        	
	            break;
	        }
	    };
    };
    
	
	/**
	 * Pinch state shared between onTouchEvent, scale and the midpoint helpers.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF oldmid = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	PointF oldDistPoint = new PointF();
	private int mode = NONE;

	
	/**
	 * Down records the offsets. A second finger more than 10 px away starts ZOOM and snapshots the
	 * scales and the local midpoint. Move rescales in ZOOM. Up clamps the box inside the parent
	 * and stores its margins. Every event then goes to the gesture detector, whose single tap
	 * calls videoClick. imageSection must be set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final String METHOD_NAME = "onTouchEvent";
		int action = event.getAction();
		DebugMessage.informationLog(DEV, METHOD_NAME,"VideoObjectV3 onTouchEvent catch the event on onTouchEvent "+action);
		
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			DebugMessage.informationLog(DEV, METHOD_NAME,"onTouchEvent ACTION_DOWN");
			// Page scrolling is turned off so it does not take the gesture, and ACTION_UP turns it
			// back on.
			Main.ScrollView.setScrollEnable(false);
			start.set(event.getRawX(), event.getRawY());
			mode = DRAG;
			
			// The raw position minus the local position is the box's left edge on screen. Example:
			// rawX 500, getX 100 and iniLeftMargin 300 give 100, the parent's screen offset.
			modifypositionX = event.getRawX()-event.getX()-iniLeftMargin;
			modifypositionY = event.getRawY()-event.getY()-iniTopMargin;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			DebugMessage.informationLog(DEV, METHOD_NAME,"onTouchEvent ACTION_POINTER_DOWN");
			Main.ScrollView.setScrollEnable(false);
			oldDist = spacing(event);
			oldDistPoint = spacingPoint(event);
			
			// Very close fingers are ignored so the later newD / oldDist ratio does not divide by
			// a tiny spacing.
			if (oldDist > 10f) {
				mode = ZOOM;
				currentScaleW = scaleW;
				currentScaleH = scaleH;
				DebugMessage.informationLog(DEV, METHOD_NAME,"curr=" + currentScaleW + ", " + currentScaleH);
				
				midPoint(oldmid, event);
				PointF Outoldmid = new PointF();
				OuttermidPoint(Outoldmid, event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			DebugMessage.informationLog(DEV, METHOD_NAME,"onTouchEvent ACTION_MOVE");
			if (mode == ZOOM) {
				DebugMessage.informationLog(DEV, METHOD_NAME,"onTouchEvent ACTION_MOVE  ZOOM");
				
				float newD = spacing(event);
				
				// Ratio of the current finger spacing to the spacing at pinch start; 200 px
				// growing to 300 px gives 1.5.
				scale = newD / oldDist;
				DebugMessage.informationLog(DEV, METHOD_NAME,"scale=" + scale);
				
				oldDistPoint = spacingPoint(event);

				OuttermidPoint(midPoint, event);
				// Centre of the scaled box in parent pixels: the new left margin plus half the
				// scaled width.
				centerPoint.x = (float) (midPoint.x - oldmid.x * scale- modifypositionX)+ (float) (this.currentScaleW*scale
						* parentWidth) / 2.0f;
				centerPoint.y = (float) (midPoint.y - oldmid.y * scale- modifypositionY) + (float) (this.currentScaleH*scale
						* parentHeight) / 2.0f;
				
				scale(scale, midPoint);
			}
			break;
		case MotionEvent.ACTION_UP:
			DebugMessage.informationLog(DEV, METHOD_NAME,"onTouchEvent ACTION_UP");
			Main.ScrollView.setScrollEnable(true);
			autoFitToBound();
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			
			updateThisRectParams();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			DebugMessage.informationLog(DEV, METHOD_NAME,"onTouchEvent ACTION_POINTER_UP");
			mode = NONE;
			break;
		}
	
		imageSection.invalidate();
	    return GestureDetector.onTouchEvent(event);
	}
	
	
	/**
	 * Returning true claims the gesture so the detector keeps receiving the rest of the touch
	 * stream.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		videoClick();
		return true;
	}
	
	/**
	 * Keeps the local pinch point under the moving fingers: left margin = raw midpoint − local
	 * midpoint × scale − parent offset. It then stores the fractions and lets reScaling recompute
	 * the pixels.
	 */
	public void scale(double scale, PointF midPoint)
	{
		layoutParams.leftMargin = (int) (midPoint.x - oldmid.x * scale- modifypositionX);
		layoutParams.topMargin = (int) (midPoint.y - oldmid.y * scale- modifypositionY);
		
		scaleW = this.currentScaleW*scale;
		scaleH = this.currentScaleH*scale;
		scaleX = layoutParams.leftMargin / (double) parentWidth;
		scaleY = layoutParams.topMargin / (double) parentHeight;
		reScaling(parentWidth, parentHeight);	
	}
	
	/**
	 * Euclidean distance between the first two pointers in view coordinates.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF spacingPoint(MotionEvent event) {
		PointF f = new PointF();
		f.x = event.getX(0) - event.getX(1);
		f.y = event.getY(0) - event.getY(1);
		return f;
	}
	
	/**
	 * Midpoint of the first two pointers in view-local coordinates.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	//midpoint of the two pointers in raw screen coordinates
	private void OuttermidPoint(PointF point, MotionEvent event){
		PointF f = new PointF();
		f.x = (event.getX(1)-event.getX(0))/2;
		f.y = (event.getY(1)-event.getY(0))/2;
		
		point.set(event.getRawX()+f.x,event.getRawY()+f.y);
	}
	
	

	/**
	 * Runs only if the box extends past an edge. If it is bigger than the parent, it shrinks by
	 * the smaller ratio while keeping its aspect, and the position is then clamped. For a 1000x500
	 * box at x −50 in an 800x600 parent, the ratio 0.8 gives 800x400 at x 0.
	 */
	private void autoFitToBound() {
		final String METHOD_NAME = "autoFitToBound";

		int x = layoutParams.leftMargin, y = layoutParams.topMargin, w = layoutParams.width, h = layoutParams.height;
		DebugMessage.informationLog(DEV, METHOD_NAME,"pre " + x + "," + y + "," + w + "," + h + "   ratio=" + ((double) layoutParams.width)/layoutParams.height);
		if (x < 0 || (x + w) > parentWidth || y < 0 || (y + h) > parentHeight) {
			if (w > parentWidth || h > parentHeight) {
				double minScale = Math.min((double) parentWidth / w, (double) parentHeight / h);
				w = (int) (w * minScale);
				h = (int) (h * minScale);
				layoutParams.width = w;
				layoutParams.height = h;
				scaleW = (double) layoutParams.width / parentWidth;
				scaleH = (double) layoutParams.height / parentHeight;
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
			DebugMessage.informationLog(DEV, METHOD_NAME,"aft " + x + "," + y + "," + w + "," + h+  "   ratio=" + ((double) layoutParams.width)/layoutParams.height);
			
			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) layoutParams.topMargin / parentHeight;
			reScaling(parentWidth, parentHeight);	
		}
	}

	/**
	 * Stores the current bounds and parent size in pixels so a later parseXml reproduces the same
	 * fractions; 256 over 1024 gives 0.25 again.
	 */
	@Override
	public HashMap<String,Object> getAttribute() {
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
		if(getBackground()!=null)
		{
			getBackground().setAlpha(255);
		}	
	}

	/**
	 * An overlap with the erase rectangle marks the object and dims its background to 178/255;
	 * cancleDelete restores 255.
	 */
	@Override
	public void hitTest(Rect rect) {
		shouldDelete = Rect.intersects(rect,thisRect);
		
		if(shouldDelete)
		{
			if(getBackground()!=null)
			{
				getBackground().setAlpha(178);
			}
		}
		else
		{
			clearAnimation();
		}  
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	/**
	 * Releases playback and controls, then removes every child view.
	 */
	@Override
	public void erase() {
		release();
		this.removeAllViews();
	}

	@Override
	public boolean isPowerCam() {
		return false;
	}

	/**
	 * Applies an action received from sync. "JUMP:15000" seeks to 15000 ms, taking the text after
	 * the last colon. FULLSCREEN_MODE and NORMAL_MODE pause before switching, so the switch sees a
	 * stopped video. On the new controller that leaves it paused, while the old controller leaves
	 * isPlaying as it was.
	 */
	@Override
	public void startSync(String params) {
		final String METHOD_NAME = "startSync";
		DebugMessage.informationLog(DEV, METHOD_NAME, "params="+params);
		
		if(params.indexOf("JUMP")!=-1)
		{
			String repMsg = params.substring(params.lastIndexOf(":")+1,params.length());
			scrollBar.playAtTime(Integer.parseInt(repMsg));
		}	
		else if( params.equals("START"))
		{
			playVideo(1);
		}
		else if( params.equals("PAUSE"))
		{
			stopVideo();
		}
		else if(params.equals("FULLSCREEN_MODE"))
		{
			pauseVideo();
			Main.controller.videoFullscreenMode = true;
			if(Config.newVideoController)
			{
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
			}
			fullScreenLevelOne();
		}
		else if(params.equals("NORMAL_MODE"))
		{
			pauseVideo();
			Main.controller.videoFullscreenMode = false;
			if(Config.newVideoController)
			{
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
			}
			
			origin();
		}	
		
	}

	@Override
	public void sendBookSyncMessage(String params) {
	}

	@Override
	public int getLayerIndex() {
		// Missing LayerIndex means layer 0.
		if (attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}

	@Override
	public String getXFileName() {
		return XFileName;
	}

	@Override
	public void setXFileName(String fileName) {
		XFileName = fileName;
	}
	
	/**
	 * Control strip. The new controller lays out, left to right: current time, seek bar, total
	 * time and the full-screen button, separated by gaps. With width 800, text 80, gap 3 and
	 * button 35, the seek bar is 596 px, the total time sits at 682 and the button at 765, ending
	 * exactly at 800.
	 */
	public class VideoScrollBar extends RelativeLayout {
		
		@SuppressWarnings("deprecation")
		public VideoScrollBar(Context context, int width, int height, int LeftMargin, int TopMargin) {
			super(context);
			
			this.setBackgroundColor(Color.BLACK);
			// ScrollBarParam is a field initializer, so it already exists when this runs after
			// super().
			this.setLayoutParams(ScrollBarParam);
			
			if(Config.platForm == GlobalSetting.PlatForm.Phone)
			{
				if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
				{
					textSize = 16;
				}
				else
				{
					textSize = 16;
				}
			}
			else
			{
				textSize = 20;
				if(Config.platForm == GlobalSetting.PlatForm.Tablet)
				{
					if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
					{
						TimeTextWidth = 120;
					}
					if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
					{		
						TimeTextWidth  = 160;
					}
				}
			}
			
			if(Config.newVideoController)
			{
				ScrollBarParam.leftMargin = LeftMargin;
				ScrollBarParam.topMargin = TopMargin;
				// Makes the bar a semi-transparent overlay on the video.
				this.getBackground().setAlpha(150);
				
				//left ShowTimeText
				nowPlayTime = new TextView(context);
				nowPlayTime.setTextColor(Color.WHITE);
				nowPlayTime.setTextSize(textSize);
				nowPlayTime.setGravity(Gravity.CENTER);
				nowPlayTime.setText("00:00");
				nowPlayTimeParam = new RelativeLayout.LayoutParams(
						TimeTextWidth, scrollBarHeight);
				nowPlayTimeParam.leftMargin = 0;
				this.addView(nowPlayTime, nowPlayTimeParam);		
				
				//center SeekBar
				seekBar = new SeekBar(context);
				seekBarWidth = width - ( gap * 3 + TimeTextWidth  * 2  + fullScreenSize);
				seekBarParam = new RelativeLayout.LayoutParams(
						seekBarWidth,
						scrollBarHeight);
				seekBarParam.leftMargin = TimeTextWidth  + gap;
				Bitmap bm = LoadAssetsImage.loadBitmap("videoscrollplaybtn.png");
				if(Config.platForm == GlobalSetting.PlatForm.Tablet)
				{
					if(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH)
					{		
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*4), (bm.getHeight()*4), true);	
					}
					else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
					{
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2), true);	
					}

				}	
		
				seekBar.setThumb(new BitmapDrawable(bm));
				this.addView(seekBar, seekBarParam);
				
				//right AllTimeText
				allTime = new TextView(context);
				allTime.setTextSize(textSize);
				allTime.setTextColor(Color.WHITE);
				allTime.setGravity(Gravity.CENTER);
				allTime.setText(ShowTime(videoView.getDuration()));
				allTimeParam = new RelativeLayout.LayoutParams(
						TimeTextWidth, scrollBarHeight);
				allTimeParam.leftMargin = TimeTextWidth  + gap+ seekBarWidth+gap;
				this.addView(allTime, allTimeParam);
				
				//Full Screen Button
				btnFullScreen = new ImageButton(context);
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
				btnFullScreenParams = new RelativeLayout.LayoutParams(
						fullScreenSize,
						fullScreenSize);

				btnFullScreenParams.leftMargin = TimeTextWidth  + gap+ seekBarWidth+gap+TimeTextWidth+gap;
	
				btnFullScreen.setLayoutParams(btnFullScreenParams);
				btnFullScreen.setOnClickListener(btnFullScreenListener);
				this.addView(btnFullScreen);
				
		
			}
			else
			{
				// The old controller only sizes the bar, and the seek bar fills it.
				reScale(width,height,LeftMargin,TopMargin);
		 		
		 		//center SeekBar
				seekBar = new SeekBar(context);
				seekBarParam = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				this.addView(seekBar, seekBarParam);	
			}
			
		
			// Progress is a percentage of the duration.
			seekBar.setMax(100);	
			seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);	
			seekBarHandler = new SeekBarHandler();
		}
		
		/**
		 * Cancels any pending polling so no update runs after the video view is gone.
		 */
		public void release(){
			seekBarHandler.removeCallbacks(SeekBarUpdater);
			seekBarHandler.removeMessages(0);
			
			if(Config.newVideoController)
			{
				removeAllViews();
			}
		}
		  
		RelativeLayout.LayoutParams ScrollBarParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams seekBarParam;
		RelativeLayout.LayoutParams btnFullScreenParams;
		
		public SeekBar seekBar;
		
		// old version Button
		RelativeLayout.LayoutParams PauseParam;
		RelativeLayout.LayoutParams StopParam;
		int ButtonWidth;
		int ButtonHeight;
		int unitWidth;
		int pausebtnSize = 0;
		
		// new version TextView
		RelativeLayout.LayoutParams nowPlayTimeParam;
		RelativeLayout.LayoutParams allTimeParam;
		public TextView nowPlayTime;
		public TextView allTime;
		int seekBarWidth = 400;
		int TimeTextWidth = 80;
		int textSize;
		
		public OnClickListener btnFullScreenListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				videoDoubleClick();
			}
		};
		
		SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				final String METHOD_NAME = "seekBarChangeEvent.onStopTrackingTouch";
				// The duration is divided by 100 before multiplying: 61234 ms at 50% gives 612 ×
				// 50 = 30600.
				int curMsec = (videoView.getDuration() / 100) * (VideoScrollBar.this.seekBar.getProgress());
				DebugMessage.informationLog(DEV, METHOD_NAME, "curMsec=" + curMsec);
				videoView.seekTo(curMsec);
				
				if (currentPlaying){
					DebugMessage.informationLog(DEV, METHOD_NAME, "seekBarChangeEvent currentPlaying");
					setVideoFirstFrame(false);
					videoView.start();
				}
				else
				{
					DebugMessage.informationLog(DEV, METHOD_NAME, "seekBarChangeEvent pause");
				}	
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Pauses while the user drags and remembers whether to resume on release.
				currentPlaying = videoView.isPlaying();
				if (currentPlaying){
					videoView.pause();
				}
			}

			@Override
			/**
			 * progress==0 lefttmost 
			 * progress==max rightmost
			 */			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final String METHOD_NAME = "seekBarChangeEvent.onProgressChanged";
				
				if(Config.newVideoController)
				{
					if(fromUser)
					{
						finalTouchTime = System.nanoTime();
					
						DebugMessage.functionLog(DEV, METHOD_NAME);
							
						if(Config.screenSynchronousEnable && (		
								GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
								|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable	))
						{
							// Float maths keeps the fraction: 50% of 61234 ms gives 30617, sent as
							// JUMP for other screens.
							long jumpmSec = (long) ( (float) progress/100*videoView.getDuration());
							Main.controller.sendBookSyncMessage(page+","+identifier+","+"JUMP:"+jumpmSec);
						}

					}
				}
			}

			private boolean currentPlaying;

		};

		/**
		 * Milliseconds to mm:ss with minutes taken modulo 60, so 3725000 ms shows 02:05.
		 */
		public String ShowTime(int time) {
			time /= 1000;
			int second = time % 60;
			int minute = (time / 60) % 60;
			return String.format("%02d:%02d", minute, second);
		}

		private SeekBarHandler seekBarHandler;

		public void upDateSeekBar()
		{
			final String METHOD_NAME = "upDateSeekBar";
			try
			{
				seekBarHandler.start();
			}catch (Exception e) {
				DebugMessage.errorLog(DEV, METHOD_NAME, "Exception = "+ e.toString());
			}
		}

		public void stopSeekBar()
		{
			seekBarHandler.stop();
		}
		
		public void playAtTime(int msec)
		{
			try
			{
				videoView.seekTo(msec);
			}catch (Exception e) {
			}
		}
		
		/**
		 * Polling loop: start posts one message, and each message updates the views when progress
		 * changes and reschedules itself every 300 ms. stop only clears the flag, so the next
		 * message does nothing and the chain ends.
		 */
		class SeekBarHandler extends Handler {
			private boolean updateing = false;

			public void start() {
				updateing = true;;
				sendEmptyMessage(0);
			}

			public void stop() {
				updateing = false;
			}

			int preProgress = -1;

			@Override
			public void handleMessage(Message msg) {
				
				final String METHOD_NAME = "SeekBarHandler.handleMessage";
				
				if(updateing && videoView!=null)
				{
					// Position as a percentage plus one: 30000 of 60000 ms gives 51. Polling stops
					// once this reaches 100.
					int curProgress = 1 + (videoView.getCurrentPosition() * 100) / videoView.getDuration();
					if (curProgress != preProgress) {
						DebugMessage.informationLog(DEV, METHOD_NAME, "seekBar setProgress "
										+ curProgress );
						seekBar.setProgress(curProgress);
						nowPlayTime.setText(ShowTime(videoView
								.getCurrentPosition()));
						allTime.setText(ShowTime(videoView.getDuration()));
						preProgress = curProgress;
					}

					//keep polling every 300 ms until the end is reached
					if (curProgress != 100) {
						this.sendEmptyMessageDelayed(0, 300);
					}
				}	
				
			}
		}
		/**
		 * Posts one polling message and refreshes the time labels; release cancels it.
		 */
		private Runnable SeekBarUpdater = new Runnable() {

			@Override
			public void run() {
				seekBarHandler.sendEmptyMessage(0);
				
				if(Config.newVideoController)
				{
					if(videoView!=null)
					{
						nowPlayTime.setText(ShowTime(videoView
								.getCurrentPosition()));
						allTime.setText(ShowTime(videoView.getDuration()));
						
					}
									
				}
				
			}
		};
		
		/**
		 * New controller: sizes the bar and recomputes the seek bar width and the positions after
		 * it. Old controller: only the bar's own size and margin change.
		 */
		public void reScale(int width,int height,int LeftMargin,int TopMargin)
		{

			if(Config.newVideoController)
			{
				SetSize(ScrollBarParam,width, height);
				SetMargin(ScrollBarParam,LeftMargin, TopMargin);	
				
				seekBarWidth = width - ( gap * 3 + TimeTextWidth * 2 + fullScreenSize);	
				SetSize(seekBarParam,seekBarWidth, height);
				SetMargin(seekBarParam,TimeTextWidth + gap, 0);	
				
				SetMargin(allTimeParam,TimeTextWidth + gap+ seekBarWidth+gap, 0);
				SetMargin(btnFullScreenParams,TimeTextWidth + gap+ seekBarWidth+gap+TimeTextWidth+gap, 0);			
			}
			else
			{
				unitWidth = width / 3;
		 		ButtonWidth = height;
		 		ButtonHeight = height;
		 		
		 		SetSize(ScrollBarParam,width, height);
				SetMargin(ScrollBarParam,LeftMargin, TopMargin);	
			}
			
	 		invalidate();
		}
		
		private void SetSize(RelativeLayout.LayoutParams target, int width,
				int height) {
			target.width = width;
			target.height = height;
		}

		private void SetMargin(RelativeLayout.LayoutParams target,
				int LeftMargin, int TopMargin) {
			target.leftMargin = LeftMargin;
			target.topMargin = TopMargin;
		}

	}
	
	/**
	 * Measures to exactly the size given by setSize, ignoring the video's aspect ratio, so the
	 * video fills the box. Until setSize runs it measures 0x0, so every path sets the size before
	 * adding the view.
	 */
	public class ScaleVideoView extends VideoView {
		private int Width;
		private int Height;

		public ScaleVideoView(Context context) {
			super(context);
		}

		public void setSize(int w, int h) {
			Width = w;
			Height = h;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(Width, Height);
		}

	}
}
