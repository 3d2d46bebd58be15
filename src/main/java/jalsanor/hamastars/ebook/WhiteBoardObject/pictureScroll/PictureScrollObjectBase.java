/*
 * Builds a scrolling picture object for a whiteboard page from an attribute dictionary, and keeps
 * its position and size as fractions of a design target size so it can be laid out again for any
 * parent size. The call order is setAttributeDictionary, then intital, then parseXml. parseXml
 * reads the bounds, direction and hotspot settings, and reScaling and autoFitToBound later
 * re-derive the margins from the stored fractions. getAttribute writes the current bounds back
 * into the same dictionary in a 1024x768 space. Single taps are mapped through the scroll offsets
 * and the image scale onto RectList hotspots, which toggle attached objects and can send
 * screen-sync messages, while edit mode adds overlap-based delete marking.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class PictureScrollObjectBase extends RelativeLayout implements UserCreateObject, LayerAbleChangedObject,SyncAbleObject, WhiteboardObject {

	protected static final int FLIN = 3;
	final String DEV="PictureScrollObjectBase";
	public RelativeLayout.LayoutParams layoutParams;
	protected HashMap<String, Object> attributeDictionary;
	/**
	 * Both are zero until intital or reScaling runs, and parseXml multiplies by them, so calling
	 * parseXml first gives zero margins and a zero size.
	 */
	public int parentWidth=0, parentHeight=0;
	protected int currentWidth = -1, currentHeight = -1;
	/**
	 * The scale fields are fractions of InitialTargetSize. outX and outY are added to the location
	 * before dividing, so they shift the object in target-size units.
	 */
	protected double scaleX, scaleY, scaleW, scaleH, outX=0, outY=0;
	public int iniLeftMargin, iniTopMargin;
	public String identifier;
	public int page;
	public ImageSection imageSection;
	public IntroductionViewVer3 introductionViewVer3;
	public double currentScaleW, currentScaleH;
	protected double imageScaleRateHW, imageScaleRateWH;
	protected double posX, posY;
	protected float scale;
	public float lastX, lastY;
	public double modifypositionX=0, modifypositionY=0;
	protected String path=null;
	protected PictureObjectImageView Image;
	/**
	 * Added to the raw touch coordinates in singleTapAction to place a tap within the whole
	 * scrolled image rather than the visible frame.
	 */
	protected int verticalScrollPosition=0, horizontalScrollPosition=0; //水平方向向右 ＋, 垂直向下 ＋
	/**
	 * Index 0 is the width and index 1 the height, as read in singleTapAction. It must be set
	 * before a tap when XFileNameList is in use.
	 */
	protected int[] originalImageSize=null;
	public double pagingSize=-1; // with XFileNameList: -1 scales each XFile to the Frame's cross size; otherwise one XFile spans pagingSize Frames
	/**
	 * Only the exact value "horizontal" is tested, so any other string is handled as vertical.
	 */
	protected String Orientation = "horizontal"; // or vertical
	public String MoveDirection; // left,right,up,down
	public String PlayingInterval;
	protected boolean useXFileNameList=false;
	protected List<Object>XFileNameList = null;
	protected List<Object>rectList = null;
	protected boolean isScrollBarShowEnable=true;
	protected boolean TapZoom=false;
	protected boolean PinchZoom=false;
	protected boolean AdditionFileEnable = false;
	protected boolean IntroductionEnable = false;
	protected boolean SetLocationObjectIDEnable = false;
	protected String AdditionalFileObjectID;
	protected String IntroductionObjectID;
	protected String SetLocationObjectID;
	protected String detailPath;
	protected double detailScaleW, detailScaleH;
	protected String bigPicXFileName="";
	
	protected Context context;
	
	protected RelativeLayout.LayoutParams ImageParams;
	protected MyLinearLayout linearLayout;
	protected RelativeLayout.LayoutParams linearLayoutParams;
	protected List<PictureObjectImageView> ImageList; // for XFileNameList Init use
	/**
	 * Set by hitTest and cleared by cancleDelete, then read through shouldDelete().
	 */
	private boolean shouldDelete;
	/**
	 * Stays a 1x1 placeholder outside edit mode, because parseXml and reScaling fill it only when
	 * GlobalSetting.isEditBook is set.
	 */
	public Rect thisRect;
	public PictureScrollObjectBase(Context context) {
		super(context);
		this.context = context;
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		thisRect = new Rect(0, 0, 1, 1);
	}

	/**
	 * Must run before parseXml, because the margins and size there are products of these two
	 * values.
	 */
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	@Override
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/**
	 * Turns the dictionary bounds into fractions and applies them to the parent size. For example,
	 * Location.X 256 with a target width of 1024 gives scaleX 0.25, which is a leftMargin of 200
	 * on an 800-pixel parent. Missing required keys (bounds, InitialTargetSize, Identifier,
	 * XFileName) make get return null, and toString then throws.
	 */
	public void parseXml() {
		final String functionName="parseXml";
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX)
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double
						.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		layoutParams.bottomMargin = Integer.MIN_VALUE + 1;
		// Keeps the margins from the first layout, separate from later changes to layoutParams.
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
		if (GlobalSetting.isEditBook) {
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		identifier = attributeDictionary.get("Identifier").toString();
		// The default MoveDirection is set only when Orientation is given. Without both
		// Orientation and MoveDirection, MoveDirection stays null.
		if(attributeDictionary.get("Orientation")!=null && !attributeDictionary.get("Orientation").equals("")){
			Orientation = attributeDictionary.get("Orientation").toString();
			if(Orientation.equals("horizontal")){
				//default move direction is left
				MoveDirection = "left"; 
			}else{
				//default move direction is bottom to top
				MoveDirection = "up"; 
			}
		}
		// Checked after Orientation so that an explicit direction replaces the orientation
		// default.
		if(attributeDictionary.get("MoveDirection")!=null && !attributeDictionary.get("MoveDirection").equals("")){
			MoveDirection = attributeDictionary.get("MoveDirection").toString();
		}
		if(attributeDictionary.get("PlayingInterval")!=null && !attributeDictionary.get("PlayingInterval").equals("")){
			PlayingInterval = attributeDictionary.get("PlayingInterval").toString();
			DebugMessage.informationLog(DEV, functionName, "PlayingInterval="+PlayingInterval);
		}
		// This Map List is used for control each image detail out message
		if(attributeDictionary.containsKey("RectList")){
			rectList = (List<Object>) attributeDictionary.get("RectList");
		}
		// This String List is used for Control small image in big image to show
		if(attributeDictionary.containsKey("XFileNameList")){
			useXFileNameList = true;
			XFileNameList = (List<Object>) attributeDictionary.get("XFileNameList");
		}
		// use to cancel scroll bar show or not
		if(attributeDictionary.containsKey("ScrollBarShow")){
			// ScrollBarShow accepts "true" or "1", while TapZoom and PinchZoom below accept only
			// "1".
			isScrollBarShowEnable = attributeDictionary.get("ScrollBarShow").toString().equals("true")||attributeDictionary.get("ScrollBarShow").toString().equals("1");
		}
		//tap to enter zoom mode
		if(attributeDictionary.containsKey("TapZoom")){
			TapZoom = attributeDictionary.get("TapZoom").toString().equals("1");
		}
		if(attributeDictionary.containsKey("PinchZoom")){
			PinchZoom = attributeDictionary.get("PinchZoom").toString().equals("1");
		}
		bigPicXFileName = attributeDictionary.get("XFileName").toString();
		if(attributeDictionary.containsKey("StartFromEnd")){
			StartFromEnd = attributeDictionary.get("StartFromEnd").toString();
		}
		// The width and height are overwritten with the bitmap size by takeImageSize.
		ImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		linearLayout = new MyLinearLayout(context);
		linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearLayoutParams);
	}

	/**
	 * Applies the stored fractions to a new parent size without re-reading the dictionary. It also
	 * updates parentWidth and parentHeight, which getAttribute and autoFitToBound divide by. For
	 * example, scaleX 0.25 on a width of 1600 gives leftMargin 400.
	 */
	public void reScaling(int width, int height) {
		final String functionName="reScaling";
		DebugMessage.functionLog(DEV, functionName);
		currentWidth = width;
		currentHeight = height;
		parentWidth = width;
		parentHeight = height;
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		if (GlobalSetting.isEditBook) {
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		// Needed so the changed margins and size take effect on screen.
		requestLayout();
	}

	
	
	protected GlobalSetting.VideoFullScreenMode videoFullScreenMode; 
	
	@Override
	public HashMap<String, Object> getAttribute() {
		// Converts pixel bounds back to a 1024x768 space. With parentWidth 800, the factor is
		// 1.28, so leftMargin 200 becomes 256. InitialTargetSize is stored as parentWidth times
		// that factor, about 1024, so parsing again gives the same fraction, 0.25. A zero parent
		// size makes these float divisions infinite.
		float outscaleWidth = 1024f/(float)parentWidth;
		float outscaleHeight = 768f/(float)parentHeight;
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin* outscaleWidth);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin* outscaleHeight);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width* outscaleWidth);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height* outscaleHeight);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth* outscaleWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight* outscaleHeight);
		return null;
	}

	@Override
	public boolean deleteAsk() {
		return false;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}
	
	/**
	 * Does nothing outside edit mode, so shouldDelete keeps its earlier value. The zero-duration
	 * animation with fillAfter holds a steady 0.7 alpha as the marked-for-delete look until
	 * clearAnimation.
	 */
	@Override
	public void hitTest(Rect r) {
		if (GlobalSetting.isEditBook)
		{
			shouldDelete = Rect.intersects(r, thisRect);
			if (shouldDelete) {
				AlphaAnimation aniAlpha = new AlphaAnimation(0.7f, 0.7f);
				aniAlpha.setDuration(0L);
				aniAlpha.setFillAfter(true);
				startAnimation(aniAlpha);
			} else
				clearAnimation();
		}
	}
	@Override
	public void cancleDelete() {
		if (GlobalSetting.isEditBook) {
			shouldDelete = false;
			clearAnimation();
		}
	}
	
	@Override
	public void erase() {
		
	}

	@Override
	public int getLayerIndex() {
		// The key must exist. setLayerIndex stores an Integer, whose toString round-trips through
		// Integer.valueOf.
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}

	@Override
	public void setLayerIndex(int n) {
		attributeDictionary.put("LayerIndex", n);
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * Loads the tap targets for one item. A null Data leaves every earlier target in place. Each
	 * missing ID resets its string to "" and its flag to false, so targets from a previously
	 * loaded item do not carry over. The flags set here choose the fallback branch at the end of
	 * singleTapAction.
	 */
	protected void clickInitial(HashMap<String, Object> Data){
		if(Data !=null){
			//Images or other small xfile
			if(Data.containsKey("DetailXFileName")){ // This XFile is small WH size, points out use XFile for data Out
				detailPath = Data.get("DetailXFileName").toString();
				// The detail size is taken as a fraction of this object's InitialTargetSize, not
				// of its own bounds.
				detailScaleW = Double.valueOf(Data.get("BoundaryPoint.Bounds.Size.Width").toString()).doubleValue()/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				detailScaleH = Double.valueOf(Data.get("BoundaryPoint.Bounds.Size.Height").toString()).doubleValue()/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			}else{
				detailPath = Data.get("XFileName").toString();
				detailScaleW = 0;
				detailScaleH = 0;
			}
			if(Data.containsKey("AdditionalFileObjectID")){
				AdditionalFileObjectID = Data.get("AdditionalFileObjectID").toString();
				AdditionFileEnable = true;
			}else{
				AdditionalFileObjectID = "";
				AdditionFileEnable = false;
			}
			if(Data.containsKey("SetLocationObjectID")){
				SetLocationObjectID = Data.get("SetLocationObjectID").toString();
				SetLocationObjectIDEnable = true;
			}else{
				SetLocationObjectID = "";
				SetLocationObjectIDEnable = false;
			}
			if(Data.containsKey("IntroductionObjectID")){
				IntroductionObjectID = Data.get("IntroductionObjectID").toString();
				IntroductionEnable = true;
			}else{
				IntroductionObjectID = "";
				IntroductionEnable = false;
			}
		}
	}
	/**
	 * Values for mode. DRAG is set by longPressAction, and ZOOM blocks it.
	 */
	protected final static int NONE = 0;
	protected final static int DRAG = 1;
	protected final static int ZOOM = 2;
	
	/**
	 * In edit mode, a long press outside ZOOM starts a drag and dims the pressed view to a steady
	 * 0.5 alpha. Outside edit mode it does nothing.
	 */
	protected void longPressAction(View v){
		if (GlobalSetting.isEditBook)
		{
  			if(mode != ZOOM){
				mode = DRAG;
				AlphaAnimation aniAlpha = new AlphaAnimation(0.5f, 0.5f);
				aniAlpha.setDuration(0L);
				aniAlpha.setFillAfter(true);
				v.startAnimation(aniAlpha);
			}
		}
	}
	
	
	/**
	 * Works in two stages. First, every RectList hotspot that contains the tap toggles its
	 * targets, so overlapping hotspots all fire. Then the object-level target from clickInitial
	 * toggles, even if a hotspot matched. Only the TapZoom branch can return true, and only when
	 * the controller is not in video fullscreen mode. Every other path returns false.
	 */
	protected boolean singleTapAction(MotionEvent event){
		boolean isStartVideoObject = false;
		if(rectList != null){
			Double scaleRateX = 1.0;
			Double scaleRateY = 1.0;
			// touch position inside the whole scrolled image
			int eventX = (int) (horizontalScrollPosition + event.getX());
			int eventY = (int) (verticalScrollPosition + event.getY());
			// Hotspot coordinates are in original image pixels, so they are scaled to the
			// displayed size. With paging, one XFile spans pagingSize frames along the scroll axis
			// and fits the frame across it. Without paging, one uniform rate fits the cross axis.
			if(XFileNameList!=null){
				if(pagingSize!=-1){
					if(Orientation.equals("horizontal")){
						scaleRateY = (double) layoutParams.height / originalImageSize[1];
						scaleRateX = layoutParams.width * pagingSize / originalImageSize[0];
					}else{
						scaleRateY = layoutParams.height * pagingSize / originalImageSize[1];
						scaleRateX = (double) layoutParams.width / originalImageSize[0];
					}
				}else{
					if(Orientation.equals("horizontal")){
						scaleRateX = (double) layoutParams.height / originalImageSize[1];
					}else{
						scaleRateX = (double) layoutParams.width / originalImageSize[0];
					}
					scaleRateY = scaleRateX;
				}
				// map the touch position into a single XFile
				eventX %= (int) (scaleRateX * originalImageSize[0]);
				eventY %= (int) (scaleRateY * originalImageSize[1]);
			}
			// get touch Rect position
			for(int i=0;i<rectList.size();i++){
				HashMap<String, Object> Rect = (HashMap<String, Object>) rectList.get(i);
				int x = (int) (Integer.parseInt(Rect.get("X").toString()) * scaleRateX);
				int y = (int) (Integer.parseInt(Rect.get("Y").toString()) * scaleRateY);
				int w = (int) (Integer.parseInt(Rect.get("W").toString())* scaleRateX );
				int h = (int) (Integer.parseInt(Rect.get("H").toString())* scaleRateY );
				// All four edges count as inside.
				if (x <= eventX&&eventX<= x+w && y <= eventY && eventY <= y+h){ 
					if(Rect.containsKey("AdditionalFileObjectID")){
						// Toggles by the current open state. The sync message uses CLOSE_ when
						// closing and TAP_ when opening.
						boolean openingState = imageSection.getAdditionalFileObjectState(Rect.get("AdditionalFileObjectID").toString());
						if(openingState){
							imageSection.closeAdditionalFileObject(Rect.get("AdditionalFileObjectID").toString());
							sendBookSyncMessage("CLOSE_AdditionalFileObject:"+Rect.get("AdditionalFileObjectID").toString());
						}else{
							imageSection.openAdditionalFileObject(Rect.get("AdditionalFileObjectID").toString());
							sendBookSyncMessage("TAP_AdditionalFileObject:"+Rect.get("AdditionalFileObjectID").toString()); //sync when open file
						}
					}
					// Toggles in whichever of imageSection and introductionViewVer3 is present,
					// and in both when both are set.
					if(Rect.containsKey("IntroductionObjectID")){
						if(imageSection!=null){
							boolean openState = imageSection.getIntroductionObjectState(Rect.get("IntroductionObjectID").toString());
							if(openState){
								imageSection.closeIntroductionObject(Rect.get("IntroductionObjectID").toString(), false);
							}else{
								imageSection.openIntroductionObject(Rect.get("IntroductionObjectID").toString(), false);
							}
						}
						if(introductionViewVer3!=null){
							boolean openState = introductionViewVer3.getIntroductionObjectState(Rect.get("IntroductionObjectID").toString());
							if(openState){
								introductionViewVer3.closeIntroductionObject(Rect.get("IntroductionObjectID").toString(), false);
							}else{
								introductionViewVer3.openIntroductionObject(Rect.get("IntroductionObjectID").toString(), false);
							}
						}
					}
					// SetLocation targets use introductionViewVer3's additional-file methods, and
					// sync is sent only when that view exists.
					if(Rect.containsKey("SetLocationObjectID")){
						if(introductionViewVer3!=null){
							boolean openingState = introductionViewVer3.getAdditionalFileObjectState(Rect.get("SetLocationObjectID").toString());
							if(openingState){
								introductionViewVer3.closeAdditionalFileObject(Rect.get("SetLocationObjectID").toString(), false);
							}else{
								introductionViewVer3.openAdditionalFileObject(Rect.get("SetLocationObjectID").toString(), false);
							}
							sendBookSyncMessage("TAP_SetLocationObject:"+Rect.get("SetLocationObjectID").toString()); //sync when open file
						}
					}
				}
			}
		}
		// The branches are exclusive in this priority: AdditionFile, then Introduction, then
		// SetLocation, then TapZoom.
		if(AdditionFileEnable){
			if(imageSection!=null&&AdditionalFileObjectID!=null&&!AdditionalFileObjectID.equals("")){
				boolean openingState = imageSection.getAdditionalFileObjectState(AdditionalFileObjectID);
				if(openingState){
					imageSection.closeAdditionalFileObject(AdditionalFileObjectID);
				}else{
					imageSection.openAdditionalFileObject(AdditionalFileObjectID);
				}
			}
		}else if(IntroductionEnable){
			if(imageSection!=null){
				boolean openState = imageSection.getIntroductionObjectState(IntroductionObjectID);
				if(openState){
					imageSection.closeIntroductionObject(IntroductionObjectID, false);
				}else{
					imageSection.openIntroductionObject(IntroductionObjectID, false);
				}
			}
			if(introductionViewVer3!=null){
				boolean openState = introductionViewVer3.getIntroductionObjectState(IntroductionObjectID);
				if(openState){
					introductionViewVer3.closeIntroductionObject(IntroductionObjectID, false);
				}else{
					introductionViewVer3.openIntroductionObject(IntroductionObjectID, false);
				}
			}
		}else if(SetLocationObjectIDEnable){
			if(introductionViewVer3!=null){
				boolean openingState = introductionViewVer3.getAdditionalFileObjectState(SetLocationObjectID);
				if(openingState){
					introductionViewVer3.closeAdditionalFileObject(SetLocationObjectID, false);
				}else{
					introductionViewVer3.openAdditionalFileObject(SetLocationObjectID, false);
				}
			}
		}else if(TapZoom){
			return !Main.controller.videoFullscreenMode;
		}
		return isStartVideoObject;
	}
	
	/** 触屏模式 */
	protected int mode = NONE;

	/**
	 * 计算两指之间的距离
	 */
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	//控制中心点
	public PointF start = new PointF();
	public PointF mid = new PointF();
	public PointF oldmid = new PointF();
	public PointF midPoint = new PointF();
	//控制缩放
	public float oldDist = 1f;
	/**
	 * 计算两指的中点坐标
	 */
	protected void midPoint(PointF point, MotionEvent event) {
		// Averages the first two pointers in view coordinates, written into the given point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * getRawX and getRawY give pointer 0 in screen coordinates. Adding half the offset to pointer
	 * 1 gives the two-finger midpoint on screen instead of in the view.
	 */
	protected void OuttermidPoint(PointF point, MotionEvent event){
		//get movement
		PointF midPointOffset = new PointF();
		midPointOffset.x = (event.getX(1)-event.getX(0))/2;
		midPointOffset.y = (event.getY(1)-event.getY(0))/2;
		point.set(event.getRawX()+midPointOffset.x, event.getRawY()+midPointOffset.y);
	}
	/**
	 * 自動縮放移動到 Frame 裡面
	 */
	protected void autoFitToBound(){
		final String functionName="autoFitToBound";
		if (GlobalSetting.isEditBook) {
			int x = layoutParams.leftMargin;
			int y = layoutParams.topMargin;
			int w = layoutParams.width;
			int h = layoutParams.height;
			DebugMessage.informationLog(DEV, functionName, "pre "+x+","+y+","+w+","+h+"   ratio="+((double)layoutParams.width/layoutParams.height));
			if (x < 0 || x + w > parentWidth || y < 0 || y + h > parentHeight) { //部分超出 Frame
				if (w > parentWidth || h > parentHeight) { //圖片大小超出 Frame, 進行縮放
					double ratio = Math.min((double)parentWidth/w, (double)parentHeight/h);
					w *= ratio;
					h *= ratio;
					layoutParams.width = w;
					layoutParams.height = h;
					scaleW = (double)layoutParams.width/parentWidth;
					scaleH = (double)layoutParams.height/parentHeight;
				}
				// Clamping runs after the resize, so the shrunken size fits and x and y can be
				// pulled back inside.
				if (x < 0) x = 0;
				if (y < 0) y = 0;
				if (x + w > parentWidth) x = parentWidth - w;
				if (y + h > parentHeight) y = parentHeight - h;
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				scaleX = (double)layoutParams.leftMargin/parentWidth;
				scaleY = (double)layoutParams.topMargin/parentHeight;
				// Re-derives layoutParams and thisRect from the new fractions, so the delete hit
				// area follows the moved bounds. Truncation can shift the values by a pixel.
				reScaling(parentWidth, parentHeight);
			}
		}
	}
	

	/**
	 * Kept as a string and replaced by the StartFromEnd attribute in parseXml.
	 */
	public String StartFromEnd = "0";
	/**
	 * Linear layout that never intercepts touches and hands its tag to the parent view when touched.
	 */
	class MyLinearLayout extends LinearLayout{

		public MyLinearLayout(Context context) {
			super(context);
		}
		
        @Override  
        public boolean onInterceptTouchEvent(MotionEvent e) {  
            return false;  
        }  
          
        @Override  
        public boolean onTouchEvent(MotionEvent e) {
        	// A null tag leaves the parent's tag unchanged. Otherwise the parent holds the tag of
        	// the last child layout that was touched.
        	if(getTag()!=null){
        		((View)getParent()).setTag(getTag());
        	}
            return super.onTouchEvent(e);  
        }
		
	}
	//for sync

	//send screen sync message when this device is the sender or observable
	@Override
	public void sendBookSyncMessage(String message) {
		// The two routes use different formats. Through the controller, page 3, identifier p1 and
		// message TAP_x become "3,p1,TAP_x". Through the introduction view, the page is dropped
		// and the result is "p1:TAP_x".
		if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
			if(introductionViewVer3==null) // send through the main controller
				Main.controller.sendBookSyncMessage(page+","+identifier+","+message);
			else // send through the containing introduction view
				introductionViewVer3.sendBookSyncMessage(identifier+":"+message);
		}
	}

	@Override
	public void startSync(String message) {
		
	}

	@Override
	public String getXFileName() {
		return null;
	}
	@Override
	public void setXFileName(String xfileName) {
		
	}
	
	/**
	 * Takes a loaded bitmap's size as ImageParams and as the image view's own size, and sets the
	 * ratios that let later resizes derive one side from the other without the bitmap.
	 */
	protected void takeImageSize(PictureObjectImageView image, Bitmap bitmap) {
		ImageParams.width = bitmap.getWidth();
		ImageParams.height = bitmap.getHeight();
		image.imageLayoutParams.width = bitmap.getWidth();
		image.imageLayoutParams.height = bitmap.getHeight();
		// A bitmap of 800x400 gives WH 2.0 and HW 0.5. A zero side makes one ratio infinite.
		imageScaleRateWH = (double) ImageParams.width / ImageParams.height;
		imageScaleRateHW = (double) ImageParams.height / ImageParams.width;
	}
}
