/*
 * Builds a draggable, rescalable pop-up window from an attribute dictionary. parseXml walks the
 * entries in introductionObjectDictionaryArray, sizes a background image from the background
 * entry, and adds child views offset by that background's location: pictures, videos, text,
 * picture scrolls, rotation images, hyperlinks, attachment files and nested windows of this kind.
 * Every position is stored as a ratio of the parent size, so reScaling can rebuild all
 * LayoutParams when the parent changes size. Incoming sync strings reach startSync, which either
 * moves the window or routes the string by identifier to children in syncAbleObjectList; drags and
 * the close button send strings out through the IntroductionObject field. setAttributeDictionary,
 * setOutXY, setOutParent and setLevel must run before initial, because parseXml reads their
 * values.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

//只有背景一定會有
//背景內可能會夾雜有其他的桌面物件,例如透明鈕,文字,介紹等

public class IntroductionViewVer3 extends RelativeLayout implements
		ScaleAbleObject, WhiteboardObject {


	final String DEV = "IntroductionViewVer3";
	
	public ViewGroup parentView;
	/**
	 * Source of every layout value. It must hold introductionObjectDictionaryArray, and it must
	 * hold InitialTargetSize.Width/Height for every non-background entry, because those ratios
	 * divide by this dictionary's target size.
	 */
	protected HashMap<String, Object> attributeDictionary;

	/**
	 * Nesting depth of this window. Nested windows get level+1, and buildBaseWindow, release and
	 * dragging use it to decide how many ancestor views to invalidate.
	 */
	public int level;
	public int page;

	/**
	 * This view's own layout in its parent. Its margins come from scrollScaleX/Y times the parent
	 * size, and its size comes from the ratio of the outer size to the parent size.
	 */
	public RelativeLayout.LayoutParams scrollViewParams;
	public RelativeLayout.LayoutParams backgroundParams;
	/**
	 * Pixel rectangle of the background inside this view. Its width and height are the parent size
	 * handed to every child, and autoFitToBound and the drag code read its margins.
	 */
	public RelativeLayout.LayoutParams layoutParams;
	public int currentWidth, currentHeight;
	/**
	 * With the default of 1, the ratio divisions in parseXml, startSync, autoFitToBound and the
	 * drag code stay finite even before initial supplies real sizes.
	 */
	public int parentWidth = 1, parentHeight = 1;
	private Context context;
	public RelativeLayout.LayoutParams closeButtonLayout;
	public ImageView backgroundView;
	private List<HashMap<String, Object>> introductionObjectDictionaryArray;
	public List<IntroductionObject> introductionObjectList;

	private String FormatterType;
	private IntroductionObject intro;
	
	/**
	 * Children that startSync routes messages to by identifier. release also scans this list for
	 * videos to release.
	 */
	public List<SyncAbleObject> syncAbleObjectList;
	
	private double scaleVideoX = 1,scaleVideoY = 1,scaleVideoW = 1,scaleVideoH = 1;
	/**
	 * Background location plus outX/outY in design units, kept as strings. Every child built after
	 * the background entry gets this value as its out offset; entries that come before the
	 * background in the array get "0".
	 */
	private String backgroundX = "0",backgroundY = "0";

	/**
	 * Offset of this window inside an outer window. It is added to the background location in
	 * parseXml and subtracted again when a drag position is turned into a ratio.
	 */
	double outX = 0, outY = 0;
	/**
	 * Size of the outer area. parseXml divides it by the parent size to get scrollScaleW/H, so if
	 * these stay at 0 this view is laid out with zero width and height.
	 */
	public int outParentWidth = 0, outParentHeight = 0;
	/**
	 * Self-reference that the touch listener uses to reach this view.
	 */
	private IntroductionViewVer3 introductionViewVer3;
	
	public String parentIdentifier;
	public String Identifier;
	
	public List<VideoObjectInterface> VideoObjectListV2;
	/**
	 * Every bitmap that loadBackgroundDrawable loads; release recycles them all and then empties
	 * the list.
	 */
	private ArrayList<Bitmap> bitmapList;
	
	/**
	 * Created anew on each parseXml run and handed to attachment objects when they display inline.
	 */
	public HashMap<Integer,View> viewLayerHash;

	/**
	 * Holds only the most recently built video entry; reScaling forwards the new size to it
	 * directly.
	 */
	private VideoObjectV2 videoobjectV2;

	/**
	 * Window position and size as ratios of the parent size. Drags, MOVETO and autoFitToBound
	 * update the X/Y ratios so that reScaling keeps the moved position.
	 */
	private double scrollScaleX, scrollScaleY, scrollScaleW, scrollScaleH;
	/**
	 * Close button rectangle as ratios of the parent size, taken from the close-button entry.
	 */
	private double scaleCloseX, scaleCloseY, scaleCloseW, scaleCloseH;

	/**
	 * Raw screen coordinates of the previous touch event. Each ACTION_MOVE moves the window by the
	 * difference and then stores the new position here.
	 */
	private float lastX, lastY;
	private int reboundX, reboundY;
	private boolean touchBound;
	
	/**
	 * Builds the lists that parseXml and release rely on. backgroundView is created here so
	 * parseXml can attach its touch listener before it reaches the background entry.
	 * scrollViewParams starts as MATCH_PARENT, but parseXml overwrites its width and height.
	 */
	public IntroductionViewVer3(Context context) {
		super(context);
		this.context = context;
		paramsList = new ArrayList<Params>();
		pictureScrollObjectList = new ArrayList<PictureScrollLoopingObject>();
		pictureObjectList = new ArrayList<PictureObject>();
		additionalFileObjectList = new ArrayList<AdditionalFileObject>();
		introductionObjectList = new ArrayList<IntroductionObject>();
		syncAbleObjectList = new ArrayList<SyncAbleObject>();
		introductionViewVer3 = this;
		bitmapList = new ArrayList<Bitmap>();
		scrollViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		backgroundView = new ImageView(context);
	}
	
	/**
	 * Records the build-time width in builtWidth, which reScaling uses for the font ratio. For
	 * example, built at 1024 and rescaled to 2048, text sizes double. It then builds all views
	 * through parseXml.
	 */
	public void initial(int parentW, int parentH){
		this.parentWidth = parentW;
		this.parentHeight = parentH;
		builtWidth = parentW;
		currentWidth = parentW;
		currentHeight = parentH;
		parseXml();
	}

	public void setAttributeDictionary(HashMap<String, Object> patameterDictionary) {
		this.attributeDictionary = patameterDictionary;
	}

	/**
	 * Turning clipping off lets the parent draw this window even where it extends past the
	 * parent's bounds, as it can after a drag.
	 */
	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
		parentView.setClipChildren(false);
		parentView.setClipToPadding(false);
	}

	public void setIntro(IntroductionObject intro) {
		this.intro = intro;
	}
	
	public void setVideoObjectListV2(List<VideoObjectInterface> VideoObjectListV2) {	
		this.VideoObjectListV2 = VideoObjectListV2;
	}
	
	/**
	 * Stores the bitmap only when the key is absent, so the first bitmap stored under a key is the
	 * one kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            GlobalSetting.mMemoryCache.put(key, bitmap);
        }
    }
	
	/**
	 * Any exception from the shared cache is swallowed and returned as null, so a failing lookup
	 * reads the same as a cache miss.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		Bitmap objectOfBitmap = null;
		try {
			objectOfBitmap = GlobalSetting.mMemoryCache.get(key);
		} catch (Exception ecx) {
		}
	    return objectOfBitmap;
	}
	
	//产生一个介绍窗, 可能还会夹杂其他的子控件
	public void parseXml() {
		final String functionName = "parseXml";
		
		// Fresh params on each run. Until a background entry is seen, layoutParams still holds the
		// WRAP_CONTENT constants, and children built before it receive those as their parent size.
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeButtonLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backgroundParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Unchecked cast. If the key is missing, the loop below throws on the null list.
		introductionObjectDictionaryArray = (List<HashMap<String, Object>>) attributeDictionary
				.get("introductionObjectDictionaryArray");

		// Any value other than "0" enables dragging; without the key the default true is kept.
		if(attributeDictionary.containsKey("DragEnable")){
			DragEnable = !attributeDictionary.get("DragEnable").toString().equals("0");
		}
		
		// With dragging on, MoveListener handles all touches on the background.
		if(DragEnable){
			backgroundView.setOnTouchListener(new MoveListener());
		}
		else{
			// swallow touches so nothing underneath reacts
			backgroundView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		if(attributeDictionary.containsKey("Identifier")){
			Identifier = attributeDictionary.get("Identifier").toString();
		}
		
		// Uses whatever scrollScaleX/Y hold at this moment. The background entry below resets them
		// to 0 for later reScaling calls, but only after these margins are set.
		scrollViewParams.leftMargin = (int) (parentWidth * scrollScaleX);
		scrollViewParams.topMargin = (int) (parentHeight * scrollScaleY);
		
		// Worked example: outParentWidth 800 and parentWidth 1000 give 0.8, so the width is 800 px
		// now and stays 80% of the parent on later rescales.
		scrollScaleW = (double)outParentWidth/(double)parentWidth;
		scrollScaleH = (double)outParentHeight/(double)parentHeight;
		scrollViewParams.width = (int) (parentWidth * scrollScaleW);
		scrollViewParams.height = (int) (parentHeight * scrollScaleH);
		
		scrollViewParams.rightMargin = Integer.MAX_VALUE;
		scrollViewParams.bottomMargin = Integer.MAX_VALUE;
		viewLayerHash = new HashMap<Integer,View>();
		
		// Entry order matters. backgroundX/Y and layoutParams are filled only by the background
		// entry, and each addView stacks the new view above those added earlier.
		for (int i = 0; i < introductionObjectDictionaryArray.size(); i++) {
			introductionObjectDictionary = introductionObjectDictionaryArray
					.get(i);
			FormatterType = introductionObjectDictionary.get("FormatterType")
					.toString();
			
			// The background entry divides by its own dictionary's InitialTargetSize, while the
			// other entries divide by the window's attributeDictionary.
			if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionBackgroundFormatter")) {		
				scrollScaleX = 0;
				scrollScaleY = 0;
				// Worked example: Location.X 100 plus outX 50, over a target width of 1000, gives
				// 0.15; with a parent 800 px wide the left margin is 120 px.
				scaleX = (Double.parseDouble(
						introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX)
						/ Double.parseDouble(introductionObjectDictionary
								.get("InitialTargetSize.Width").toString());
				scaleY = (Double.parseDouble(
						introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)
						/ Double.parseDouble(introductionObjectDictionary
								.get("InitialTargetSize.Height").toString());
				scaleW = Double.parseDouble(
						introductionObjectDictionary.get(
								"BoundaryPoint.Bounds.Size.Width").toString())
						/ Double.parseDouble(introductionObjectDictionary
								.get("InitialTargetSize.Width").toString());
				scaleH = Double.parseDouble(
						introductionObjectDictionary.get(
								"BoundaryPoint.Bounds.Size.Height").toString())
						/ Double.parseDouble(introductionObjectDictionary
								.get("InitialTargetSize.Height").toString());
				
				// Kept in design units rather than pixels, because each child divides by its own
				// target size.
				backgroundX = String.valueOf(Double.parseDouble(
						introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX);
				backgroundY = String.valueOf(Double.parseDouble(
						introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY);
				
				BackgroundImage = introductionObjectDictionary.get("XFileName")
						.toString();

				// layoutParams and backgroundParams hold the same numbers, but only
				// backgroundParams is attached to a view; layoutParams serves as the size
				// reference for children.
				layoutParams.leftMargin = (int) (parentWidth * scaleX);
				layoutParams.topMargin = (int) (parentHeight * scaleY);
				layoutParams.width = (int) (parentWidth * scaleW);
				layoutParams.height = (int) (parentHeight * scaleH);
				
				backgroundParams.leftMargin = (int) (parentWidth * scaleX);
				backgroundParams.topMargin = (int) (parentHeight * scaleY);
				backgroundParams.width = (int) (parentWidth * scaleW);
				backgroundParams.height = (int) (parentHeight * scaleH);
				DebugMessage.informationLog(DEV, functionName, "backgroundParams:"+backgroundParams.width+", "+backgroundParams.height);
				// Alpha is parsed as a float; without it the view keeps its default opacity.
				if (introductionObjectDictionary.containsKey("Alpha")) {
					backgroundView.setAlpha(Float.parseFloat(introductionObjectDictionary.get("Alpha").toString()));
				}
				backgroundView.setLayoutParams(backgroundParams);
				backgroundView.setBackgroundDrawable(loadBackgroundDrawable(BackgroundImage));
				
				addView(backgroundView);
			}
			else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionImageObjectFormatter")
					|| FormatterType
							.equals("Hamastar.AddIns.Introduction.IntroductionPictureObjectFormatter")) {
				// The picture is added as a child only when it produced a background drawable, but
				// it is always kept in pictureObjectList so that release reaches it.
				PictureObject pictureobject = new PictureObject(context);
				pictureobject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
				pictureobject.setAttributeDictionary(introductionObjectDictionary);
				pictureobject.intital(layoutParams.width, layoutParams.height);
				if(pictureobject.getBackground()!=null)
				addView(pictureobject);
				pictureObjectList.add(pictureobject);
			} else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionVideoObjectFormatter")) {
				// Video ratios are the entry's location plus the background offset, over the
				// window's target size.
				scaleVideoX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+Double.parseDouble(backgroundX))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				
				scaleVideoY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+Double.parseDouble(backgroundY))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				
				scaleVideoW = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				
				scaleVideoH = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				// The video is built with its own close button off and started at once. It is
				// registered for sync so that release can find it and stop it.
				videoobjectV2 = new VideoObjectV2(context);
				videoobjectV2.setPage(page);
				videoobjectV2.introductionViewVer3 = this;
				videoobjectV2.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
				videoobjectV2.setAttributeDictionary(introductionObjectDictionary);
				videoobjectV2.setParent(layoutParams.width, layoutParams.height);
				videoobjectV2.closeButtonEnable = false;
				videoobjectV2.parseXml();

				addView(videoobjectV2);
				syncAbleObjectList.add(videoobjectV2);
				videoobjectV2.startVideo();
			} else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionCloseButtonFormatter")) {
				// Only ratios and the image name are read here. The close button view is made in
				// buildBaseWindow after the loop, so it is added last and sits above every child.
				scaleCloseX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+Double.parseDouble(backgroundX))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				
				scaleCloseY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+Double.parseDouble(backgroundY))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				
				scaleCloseW = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				
				scaleCloseH = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				
				// Worked example: a ratio of 0.9 with a parent 1000 px wide gives a left margin of
				// 900 px.
				closeButtonLayout.leftMargin = (int) (parentWidth * scaleCloseX);
				closeButtonLayout.topMargin = (int) (parentHeight * scaleCloseY);
				closeButtonLayout.width = (int) (parentWidth * scaleCloseW);
				closeButtonLayout.height = (int) (parentHeight * scaleCloseH);
				
				CloseButtonImage = introductionObjectDictionary.get("XFileName")
						.toString();

				DebugMessage.informationLog(DEV, functionName, "introductionObjectDictionary="+introductionObjectDictionary.toString());
				DebugMessage.informationLog(DEV, functionName, "Hamastar.AddIns.Introduction.IntroductionCloseButtonFormatter   CloseButtonImage="+CloseButtonImage);
			} else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionTextObjectFormatter")) {

				// The Params object is added to the list before it is filled, so reScaling
				// repositions this text whichever branch builds it.
				Params params = new Params();
				
				paramsList.add(params);

				params.scaleX = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+Double.parseDouble(backgroundX))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				
				params.scaleY = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+Double.parseDouble(backgroundY))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				
				params.scaleW = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				
				params.scaleH = (Double.parseDouble(introductionObjectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()))/
						Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				
				params.layoutParams.leftMargin = (int) (parentWidth * params.scaleX);
				params.layoutParams.topMargin = (int) (parentHeight * params.scaleY);
				params.layoutParams.width = (int) (parentWidth * params.scaleW);
				params.layoutParams.height = (int) (parentHeight * params.scaleH);
				
				// The "1" case builds a plain TextView from the raw string. TextFontSize is stored
				// so reScaling can resize it, and TextFontColor is parsed as a double and cast to
				// an int color.
				if(introductionObjectDictionary.containsKey("CanSetFontColor") && 
						introductionObjectDictionary.get("CanSetFontColor").toString().equals("1")){
					
					params.TextFontSize = Double.valueOf(introductionObjectDictionary.get("TextFontSize").toString()).intValue();
					
					TextView introductionRichText = new TextView(context);
					// Right-to-left books align the text to the right.
					if(Main.controller.LayoutDirection!=null && Main.controller.LayoutDirection.equals("RightToLeft")){
						introductionRichText.setGravity(Gravity.RIGHT);
					}
					introductionRichText.setText(introductionObjectDictionary.get("TextString").toString());
					introductionRichText.setTextSize(Double.valueOf(introductionObjectDictionary.get("TextFontSize").toString()).intValue());
					introductionRichText.setTextColor(Double.valueOf(introductionObjectDictionary.get("TextFontColor").toString()).intValue());
					introductionRichText.setLayoutParams(params.layoutParams);
					
					addView(introductionRichText);
					params.textView = introductionRichText;
				}
				else if(Config.platForm == GlobalSetting.PlatForm.Tablet){
					HtmlScriptObject webObject = new HtmlScriptObject(context);
					webObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
					webObject.setAttributeDictionary(introductionObjectDictionary);
					webObject.intital(layoutParams.width, layoutParams.height);
					introductionObjectDictionary.put("htmlDocument", introductionObjectDictionary.get("TextString").toString());
					webObject.parseXml();
					addView(webObject);
				}
				else{
					// Otherwise the text is shown as simple HTML in a scroll view, at the default
					// size of 14, since TextFontSize is not read on this path.
					setTextView(introductionObjectDictionary.get("TextString").toString(),params);
				}
			}
			else if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionPictureScrollObjectFormatter")) {
				// Paging is checked before Looping, so an entry with both set becomes a paging
				// scroll. Each flag counts only as "true" or "1".
				if(introductionObjectDictionary.containsKey("Paging") && 
						(introductionObjectDictionary.get("Paging").equals("true") || introductionObjectDictionary.get("Paging").equals("1"))) {
					PictureScrollPagingObject pictureScrollObject = new PictureScrollPagingObject(context);
					pictureScrollObject.page = page;
					pictureScrollObject.introductionViewVer3 = this;
					pictureScrollObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
					pictureScrollObject.setAttributeDictionary(introductionObjectDictionary);
					pictureScrollObject.intital(layoutParams.width, layoutParams.height);
					pictureScrollObject.parseXml();
					pictureScrollObject.StartFromEnd();
					addView(pictureScrollObject);
					pictureScrollObject.reScaling(layoutParams.width, layoutParams.height);
					pictureScrollObject.StartFromEnd();
					syncAbleObjectList.add(pictureScrollObject);
				}
				else if(introductionObjectDictionary.containsKey("Looping") && 
						(introductionObjectDictionary.get("Looping").equals("true") || introductionObjectDictionary.get("Looping").equals("1"))) {
					PictureScrollLoopingObject pictureScrollObject = new PictureScrollLoopingObject(context);
					pictureScrollObject.page = page;
					pictureScrollObject.introductionViewVer3 = this;
					pictureScrollObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
					// Only looping scrolls go into pictureScrollObjectList, so they are the only
					// ones whose handlers release messages and whose release is called.
					pictureScrollObjectList.add(pictureScrollObject);
					pictureScrollObject.setAttributeDictionary(introductionObjectDictionary);
					pictureScrollObject.intital(layoutParams.width, layoutParams.height);
					pictureScrollObject.parseXml();
					addView(pictureScrollObject);
					pictureScrollObject.reScaling(layoutParams.width, layoutParams.height);
					syncAbleObjectList.add(pictureScrollObject);
				}
				else {
					PictureScrollNormalObject pictureScrollObject = new PictureScrollNormalObject(context);
					pictureScrollObject.page = page;
					pictureScrollObject.introductionViewVer3 = this;
					pictureScrollObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
					pictureScrollObject.setAttributeDictionary(introductionObjectDictionary);
					pictureScrollObject.intital(layoutParams.width, layoutParams.height);
					pictureScrollObject.parseXml();
					addView(pictureScrollObject);
					pictureScrollObject.reScaling(layoutParams.width, layoutParams.height);
					syncAbleObjectList.add(pictureScrollObject);
				}
				
			} else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionRotationImageObjectFormatter")) {
				// Unlike the other children, no parseXml call is made here; intital and the
				// attributes alone configure it.
				RotationImageObject rotationImageObject = new RotationImageObject(context);
				rotationImageObject.page = page;
				rotationImageObject.introductionViewVer3 = this;
				rotationImageObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
				rotationImageObject.setAttributeDictionary(introductionObjectDictionary);
				rotationImageObject.intital(layoutParams.width, layoutParams.height);
				addView(rotationImageObject);
				syncAbleObjectList.add(rotationImageObject);
			}
			else if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionHyperLinkObjectFormatter")) {
				HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
				hyperLinkObject.page = page;
				hyperLinkObject.introductionViewVer3 = this;
				hyperLinkObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
				hyperLinkObject.setAttributeDictionary(introductionObjectDictionary);
				hyperLinkObject.initial(layoutParams.width, layoutParams.height);
				hyperLinkObject.parseXml();
				addView(hyperLinkObject);
				syncAbleObjectList.add(hyperLinkObject);
			}
			else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionSetLocationObjectFormatter")) {
				// nothing is built for set-location entries
			}else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionAdditionalFileObjectFormatter")) {
				
				AdditionalFileObject additionalFileObject = new AdditionalFileObject(context);
				// Builds the identifier chain: parentIdentifier "A" and Identifier "B" give
				// "A,B,", and an empty parentIdentifier gives "B,". parentIdentifier must not be
				// null at this point.
				if(!parentIdentifier.equals("")){
					additionalFileObject.parentParams = parentIdentifier+","+Identifier+",";
				}
				else{
					additionalFileObject.parentParams = Identifier+",";
				}
				
				additionalFileObject.page = page;
				
				additionalFileObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
				additionalFileObject.setAttributeDictionary(introductionObjectDictionary);
				additionalFileObject.initial(layoutParams.width, layoutParams.height);
				additionalFileObject.AdditionalFileInitial();
				additionalFileObject.introductionViewVer3 = this;
				// When the flag is set, the attachment is shown inside this window, so it gets
				// this view as its parent, the shared video list and the layer map.
				if (Config.additionalFileNotUseIntent) {
					additionalFileObject.setParentView(this);
					additionalFileObject.setThisRelativeLayout(this);
					additionalFileObject.setVideoObjectListV2(VideoObjectListV2);
					additionalFileObject.setViewLayerList(viewLayerHash);
				}
				additionalFileObjectList.add(additionalFileObject);
				addView(additionalFileObject);
				syncAbleObjectList.add(additionalFileObject);
			}
			
			else if (FormatterType
					.equals("Hamastar.AddIns.Introduction.IntroductionIntroductionObjectFormatter")) {

				// A nested window inherits this window's out offset, outer size and page. Its
				// parentIdentifier is this Identifier and its level is one deeper; setParentView
				// runs after initial.
				IntroductionObject introductionObject = new IntroductionObject(
						context);
				introductionObject.page = page;
				introductionObject.parentIdentifier = Identifier;
				introductionObject.setOutXY(Double.parseDouble(backgroundX),Double.parseDouble(backgroundY));
				introductionObject.setOutParent(outParentWidth, outParentHeight);
				introductionObject.setAttributeDictionary(introductionObjectDictionary);
				introductionObject.setLevel(level+1);
				introductionObject.initial(layoutParams.width, layoutParams.height);
				introductionObject.setParentView(this);
				introductionObjectList.add(introductionObject);
				
				addView(introductionObject);
				syncAbleObjectList.add(introductionObject);
			}
			
			
		}
		
		// Runs after the loop so the close button is added on top of every child.
		buildBaseWindow();

		// Attaches the computed position and size to this view.
		setLayoutParams(scrollViewParams);
		DebugMessage.informationLog(DEV, functionName, "scrollViewParams "+scrollViewParams.width+", "+scrollViewParams.height);


	}

	// 產生一個基本Object一定會有的介绍窗
	public void buildBaseWindow() {
		// Clicking the button runs removeIntroductionView. If no close-button entry was seen, the
		// layout keeps WRAP_CONTENT and the image name is still null.
		ImageView closeButton = new ImageView(context);
		closeButton.setLayoutParams(closeButtonLayout);
		closeButton.setBackgroundDrawable(loadBackgroundDrawable(CloseButtonImage));
		closeButton.setOnClickListener(removeIntroductionView);
		addView(closeButton);
		// redraw the ancestors of nested introduction windows
		int l = level;
		ViewGroup v = parentView;
		while (l > 0 && v != null && v.getParent() != null) {
			v = (ViewGroup) v.getParent();
			v.invalidate();
			l--;
		}
	}

	private String BackgroundImage, CloseButtonImage, CanSetFont;

	/**
	 * Every loaded bitmap is recorded in bitmapList. Drawables made here therefore become unusable
	 * once release recycles their bitmaps.
	 */
	public BitmapDrawable loadBackgroundDrawable(String path) {
		final String functionName = "BitmapDrawable";
		DebugMessage.informationLog(DEV, functionName, "path="+path);
		
		Bitmap background = Main.loader.LoadImage(path);
		bitmapList.add(background);
		return new BitmapDrawable(background);
	}

	/**
	 * Background ratios used by reScaling. fontScale is the current width over builtWidth.
	 */
	private double scaleX, scaleY, scaleW, scaleH, fontScale;
	private int builtWidth;

	/**
	 * Tears this window down first, then sends "CLOSE" through the sync channel.
	 */
	public View.OnClickListener removeIntroductionView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			release();
			sendBookSyncMessage("CLOSE");
		}
	};

	/**
	 * intro must have been set through setIntro before this runs. Videos are released before the
	 * view is removed, and looping scrolls get message what=2. The ClassCastException catch covers
	 * only the removal and those messages.
	 */
	public void release() {
		final String functionName = "release";
		DebugMessage.functionLog(DEV, functionName);
		intro.visible = false;

		for (int i = 0; i < syncAbleObjectList.size(); i++) {
			if (syncAbleObjectList.get(i) instanceof VideoObjectV2) {
				((VideoObjectV2) syncAbleObjectList.get(i)).release();
			}
		}
		try {
			parentView.removeView(introductionViewVer3);
			if (pictureScrollObjectList != null) {
				for (int i = 0; i < pictureScrollObjectList.size(); i++) {
					final Message message = new Message();
					message.what = 2;
					pictureScrollObjectList.get(i).mHandler.sendMessage(message);
				}
			}
		} catch (java.lang.ClassCastException classCastException) {
			
		}
		
		// Runs after the view is removed from its parent; this view's own children are still
		// attached, so stopAction reaches them.
		stopAction();
		
		// Open attachments are closed with the sync flag true.
		for (int i = 0; i < additionalFileObjectList.size(); i++) {
			AdditionalFileObject additionalFileObject = additionalFileObjectList
					.get(i);
			if (additionalFileObject.isOpening) {
				additionalFileObject.closeAdditionalFile(true);
			}
		}

		for (int i = 0; i < pictureScrollObjectList.size(); i++) {
			pictureScrollObjectList.get(i).release();
		}
		
		for (int i = 0; i < pictureObjectList.size(); i++) {
			pictureObjectList.get(i).release();
		}
		// Bitmaps are recycled only after the children that used them are released. Clearing the
		// list means a second release recycles nothing twice.
		for (int i = 0; i < bitmapList.size(); i++) {
			if (bitmapList.get(i) != null && bitmapList.get(i).isRecycled() == false) {
				bitmapList.get(i).recycle();
				DebugMessage.informationLog(DEV, functionName, "bitmapList "+i+" recycle");
			}
		}
		bitmapList.clear();
		
		// Same ancestor invalidation as buildBaseWindow, so the views that held this window
		// redraw.
		int l = level;
		ViewGroup v = parentView;
		while (l > 0 && v != null && v.getParent() != null) {
			v = (ViewGroup) v.getParent();
			v.invalidate();
			l--;
		}
	}

	/**
	 * Rebuilds every LayoutParams from the stored ratios. For example, scaleX 0.15 at width 1600
	 * gives a left margin of 240 px. Children are handed the background's size, not the full
	 * parent size.
	 */
	@Override
	public void reScaling(int width, int height) {
		final String functionName = "reScaling";
		parentWidth = width;
		parentHeight = height;
		fontScale = (double)width/(double)builtWidth;
		currentWidth = width;
		currentHeight = height;

		scrollViewParams.leftMargin = (int) (width * scrollScaleX);
		scrollViewParams.topMargin = (int) (height * scrollScaleY);
		scrollViewParams.width = (int) (width * scrollScaleW);
		scrollViewParams.height = (int) (height * scrollScaleH);

		scrollViewParams.rightMargin = Integer.MAX_VALUE;
		scrollViewParams.bottomMargin = Integer.MAX_VALUE;

		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		backgroundParams.leftMargin = (int) (width * scaleX);
		backgroundParams.topMargin = (int) (height * scaleY);
		backgroundParams.width = (int) (width * scaleW);
		backgroundParams.height = (int) (height * scaleH);
		
		closeButtonLayout.leftMargin = (int) (width * scaleCloseX);
		closeButtonLayout.topMargin = (int) (height * scaleCloseY);
		closeButtonLayout.width = (int) (width * scaleCloseW);
		closeButtonLayout.height = (int) (height * scaleCloseH);
		
		// Only the most recently built video is rescaled here; other videos are reached through
		// the child loop below.
		if(videoobjectV2 != null){
			videoobjectV2.reScaling(width, height);
		}
		
		for (int i = 0; i < paramsList.size(); i++) {
			Params params = paramsList.get(i);
			params.layoutParams.leftMargin = (int) (width * params.scaleX);
			params.layoutParams.topMargin = (int) (height * params.scaleY);
			params.layoutParams.width = (int) (width * params.scaleW);
			params.layoutParams.height = (int) (height * params.scaleH);
			 
			if(params.textView!=null){
				// Worked example: size 14, builtWidth 1024 and width 2048 give fontScale 2, so the
				// size becomes 28. The int cast truncates fractional sizes.
				params.textView.setTextSize((int)(params.TextFontSize*fontScale));
			}
		}
		// Any exception thrown by a child's own reScaling is swallowed here as well, not only the
		// failed cast.
		for (int i = 0; i < getChildCount(); i++) {
			try {
				((ScaleAbleObject) getChildAt(i)).reScaling(layoutParams.width, layoutParams.height);
			}catch (Exception ex) {
				// children that are not ScaleAbleObject are skipped
			}
		}
		
		DebugMessage.informationLog(DEV, functionName, "reScaling backgroundParams:"+backgroundParams.width+", "+backgroundParams.height);
		DebugMessage.informationLog(DEV, functionName, "reScaling scrollViewParams "+scrollViewParams.width+", "+scrollViewParams.height);
	}

	/**
	 * Converts em/strong tags to i/b before Html.fromHtml parses the text. The text is drawn in
	 * black and wrapped in a ScrollView, so long text scrolls inside the params rectangle;
	 * params.textView lets reScaling resize the font.
	 */
	private void setTextView(String Text, Params params) {
		final String functionName = "setTextView";
		String s = Text.replace("<em>", "<i>").replace("</em>", "</i>");
		s = s.replace("<strong>", "<b>").replace("</strong>", "</b>");
		DebugMessage.informationLog(DEV, functionName, ""+s);
		
		ScrollView textScroll = new ScrollView(context);
		
		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setText(Html.fromHtml(s));
		textView.setTextSize(params.TextFontSize);

		textScroll.setLayoutParams(params.layoutParams);
		textScroll.addView(textView);
		
		params.textView = textView;
		
		addView(textScroll);
	}

	/**
	 * Returns the open state of the first attachment whose Identifier matches; an empty identifier
	 * or no match returns false.
	 */
	public boolean getAdditionalFileObjectState(String Identifier){
		boolean ret = false;
		if(!Identifier.equals("")){
			
			for(int i=0;i<additionalFileObjectList.size();i++){
				AdditionalFileObject additionalFileObject = additionalFileObjectList.get(i);
				if(additionalFileObject.Identifier.equals(Identifier)){
					return additionalFileObject.isOpening;
				}
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Stops at the first match. It opens the attachment only if it is closed, so repeated calls do
	 * nothing.
	 */
	public void openAdditionalFileObject(String Identifier, boolean needSendBookSyncMsg){
		
		if(!Identifier.equals("")){
			
			for(int i=0;i<additionalFileObjectList.size();i++){
				AdditionalFileObject additionalFileObject = additionalFileObjectList.get(i);
				if(additionalFileObject.Identifier.equals(Identifier)){
					if(!additionalFileObject.isOpening){
						additionalFileObject.openAdditionalFile(needSendBookSyncMsg);
					}
					return;
				}
			}
			
		}
	}

	/**
	 * Closes only an attachment that is currently open, and stops at the first match.
	 */
	public void closeAdditionalFileObject(String Identifier, boolean needSendBookSyncMsg){
		if(!Identifier.equals("")){
			
			for(int i=0;i<additionalFileObjectList.size();i++){
				AdditionalFileObject additionalFileObject = additionalFileObjectList.get(i);
				if(additionalFileObject.Identifier.equals(Identifier)){
					if(additionalFileObject.isOpening){
						additionalFileObject.closeAdditionalFile(needSendBookSyncMsg);
					}
					return;
				}
			}
			
		}
		
	}
	/**
	 * Returns the visible flag of the first nested window with a matching Identifier; otherwise
	 * returns false.
	 */
	public boolean getIntroductionObjectState(String Identifier){
		boolean ret = false;
		if(!Identifier.equals("")){
			
			for(int i=0;i<introductionObjectList.size();i++){
				IntroductionObject introductionObject = introductionObjectList.get(i);
				if(introductionObject.Identifier.equals(Identifier)){
					return introductionObject.visible;
				}
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Forwards to the first nested window with a matching Identifier, without checking whether it
	 * is already open.
	 */
	public void openIntroductionObject(String Identifier, boolean needSendBookSyncMsg){
		
		if(!Identifier.equals("")){
			
			for(int i=0;i<introductionObjectList.size();i++){
				IntroductionObject introductionObject = introductionObjectList.get(i);
				if(introductionObject.Identifier.equals(Identifier)){
					introductionObject.openIntroductionViewVer3(needSendBookSyncMsg);
					return;
				}
			}
			
		}
	}
	
	/**
	 * Forwards the close to the first matching nested window, without checking its state.
	 */
	public void closeIntroductionObject(String Identifier, boolean needSendBookSyncMsg){
		if(!Identifier.equals("")){
			
			for(int i=0;i<introductionObjectList.size();i++){
				IntroductionObject introductionObject = introductionObjectList.get(i);
				if(introductionObject.Identifier.equals(Identifier)){
					introductionObject.closeIntroductionViewVer3(needSendBookSyncMsg);
					return;
				}
			}
			
		}
		
	}
	
	
	// ========================================================
	private List<Params> paramsList;
	/**
	 * Only looping picture scrolls are collected here.
	 */
	private List<PictureScrollLoopingObject> pictureScrollObjectList;
	private List<PictureObject> pictureObjectList;
	public List<AdditionalFileObject> additionalFileObjectList;

	private HashMap<String, Object> introductionObjectDictionary;
	// ========================================================
	
	class Params {
		/**
		 * One Params per text entry: its pixel rectangle, its ratios for reScaling, the text view
		 * to resize, and a font size that defaults to 14.
		 */
		public RelativeLayout.LayoutParams layoutParams;
		public double scaleX, scaleY, scaleW, scaleH;
		public TextView textView;
		public int TextFontSize = 14;

		public Params() {
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Handles three formats. "MOVETO:x;y" moves the window, "id,rest" and "id:rest" forward rest
	 * to children. The comma is checked first, so "a:b,c" splits at the comma.
	 */
	public void startSync(String params) {
		final String functionName = "startSync";
		DebugMessage.informationLog(DEV, functionName, "startSync params="+params);
		if(params.indexOf("MOVETO") == 0){
			String[] scale = params.substring(params.indexOf("MOVETO:")+7, params.length()).split(";");
			// The x/y ratios give the background's top-left in the parent. Subtracting
			// layoutParams.leftMargin and adding outX inverts the ratio that ACTION_UP sends. For
			// example: parent 1000, x 0.3, background margin 150 and outX 0 give a margin of 150.
			double scaleX = Double.parseDouble(scale[0]);
			double scaleY = Double.parseDouble(scale[1]);
			scrollViewParams.leftMargin = (int) (parentWidth*scaleX - layoutParams.leftMargin+outX);
			scrollViewParams.topMargin = (int) (parentHeight*scaleY - layoutParams.topMargin+outY);
			
			// Stores the new position as ratios so the next reScaling keeps it.
			scrollScaleX = (double)scrollViewParams.leftMargin/ (double)parentWidth;
			scrollScaleY = (double)scrollViewParams.topMargin/ (double)parentHeight;
			
			requestLayout();
		}
		else if(params.indexOf(",") != -1){
			String params2 = params.substring(0, params.indexOf(","));
			String params3 = params.substring(params.indexOf(",")+1, params.length());
			DebugMessage.informationLog(DEV, functionName, params2+" "+ params3);
			// Every child whose identifier matches receives the message, not only the first one.
			for(int i=0;i<syncAbleObjectList.size();i++){
				DebugMessage.informationLog(DEV, functionName, syncAbleObjectList.get(i).getIdentifier()+" "+params2);
				if(syncAbleObjectList.get(i).getIdentifier().equals(params2)){
					syncAbleObjectList.get(i).startSync(params3);
				}
			}
		}
		else if(params.indexOf(":") != -1){
			String params2 = params.substring(0, params.indexOf(":"));
			String params3 = params.substring(params.indexOf(":")+1, params.length());
			DebugMessage.informationLog(DEV, functionName, params2+" "+ params3);
			for(int i=0;i<syncAbleObjectList.size();i++){
				DebugMessage.informationLog(DEV, functionName, syncAbleObjectList.get(i).getIdentifier()+" "+params2);
				if(syncAbleObjectList.get(i).getIdentifier().equals(params2)){
					syncAbleObjectList.get(i).startSync(params3);
				}
			}
		}
		
	}
	
	/**
	 * Route for outgoing sync strings. It must be set before a close or drag calls
	 * sendBookSyncMessage.
	 */
	public IntroductionObject IntroductionObject;
	
	public void sendBookSyncMessage(String params) {
		IntroductionObject.sendBookSyncMessage(params);
	}
	/**
	 * Read by parseXml; the default true makes the window draggable.
	 */
	boolean DragEnable = true;

	// pushes the window back inside the parent's bounds after a drag
	protected void autoFitToBound(){
		final String functionName = "autoFitToBound";
		// x/y is the background's top-left in parent coordinates minus the out offset, which is
		// the same point the drag reports.
		int x = (int) (scrollViewParams.leftMargin + layoutParams.leftMargin-outX);
		int y = (int) (scrollViewParams.topMargin + layoutParams.topMargin-outY);
		int w = layoutParams.width;
		int h = layoutParams.height;
		if (x < 0 || x + w > parentWidth || y < 0 || y + h > parentHeight) {
			int x2 = x < 0 ? 0 : x;
			// Horizontal check: a negative x moves to 0, but an overflow past the right edge wins.
			// With parent 1000, w 300 and x 800, x2 becomes 700 and deltaX is -100.
			x2 = x + w > parentWidth ? parentWidth - w : x2;

			int y2 = y;
			// A window taller than the parent, or one above the top edge, is pinned to the top;
			// one that only runs past the bottom is pulled up.
			if (y < 0 && y + h > parentHeight) {
				y2 = 0;
			} else if (y < 0 && y + h < parentHeight) {
				y2 = 0;
			} else if (y > 0 && y + h > parentHeight) {
				y2 = parentHeight - h;
			}
			int deltaX = x2 - x;
			int deltaY = y2 - y;
			
            DebugMessage.informationLog(DEV, functionName, "deltaX="+deltaX+"  deltaY="+deltaY);
			scrollViewParams.leftMargin += deltaX;
			scrollViewParams.topMargin += deltaY;
			
			// Saves the corrected position as ratios before reScaling rebuilds every LayoutParams
			// from them.
			scrollScaleX = (double)scrollViewParams.leftMargin/ (double)parentWidth;
			scrollScaleY = (double)scrollViewParams.topMargin/ (double)parentHeight;
			reScaling(parentWidth,parentHeight);
		}
	}
	
	/**
	 * Implements the drag. Raw screen coordinates are used because the view under the finger moves
	 * while the drag is in progress.
	 */
	class MoveListener implements OnTouchListener, GestureDetector.OnGestureListener {
		public MoveListener() {
		}
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			
			String functionName = "onTouch";
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// Stops the page's scroll view from scrolling while the window is being dragged.
				Main.ScrollView.setScrollEnable(false);
				
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// Scrolling is re-enabled when the finger lifts. The window is pushed back inside
				// the parent, and its background's top-left is sent as a ratio of the parent.
				Main.ScrollView.setScrollEnable(true);
				
				autoFitToBound();
				
				double scaleX = (scrollViewParams.leftMargin + layoutParams.leftMargin-outX)/ (double)parentWidth;
				double scaleY = (scrollViewParams.topMargin + layoutParams.topMargin-outY)/ (double)parentHeight;
				
				sendBookSyncMessage("MOVETO:"+scaleX+";"+scaleY);
				DebugMessage.informationLog(DEV, functionName, "("+scrollViewParams.leftMargin+", "+scrollViewParams.topMargin+")   ("
						+layoutParams.leftMargin+", "+layoutParams.topMargin+") ("+outX+", "+outY+")");
				DebugMessage.informationLog(DEV, functionName, "("+(scrollViewParams.leftMargin + layoutParams.leftMargin-outX)+", "+(scrollViewParams.topMargin + layoutParams.topMargin-outY)+")");
				introductionViewVer3.requestLayout();
				
				break;
			case MotionEvent.ACTION_MOVE: {
				// The difference is taken from the previous event, so each move shifts the window
				// only by the newest step.
				int dx = 0, dy = 0;
				dx = (int) (ev.getRawX() - lastX);
				dy = (int) (ev.getRawY() - lastY);
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				
				introductionViewVer3.scrollViewParams.topMargin += dy;
				introductionViewVer3.scrollViewParams.leftMargin += dx;					
				
				try{
					introductionViewVer3.requestLayout();

					// redraw this window and its ancestors up through the nesting level
					int l=level;
					ViewGroup ancestor=introductionViewVer3;
					// Invalidates level+1 ancestors, counting down from level to 0. A shorter
					// parent chain throws and is caught and logged below.
					for(;l>-1;l--){
						ancestor = (ViewGroup) ancestor.getParent();
						ancestor.invalidate();
					}
				}
				catch(Exception ex){
					DebugMessage.errorLog(DEV,functionName,"Exception "+ex.toString());
				}
				// Keeps the ratios current so a rescale during the drag does not move the window
				// back.
				scrollScaleX = (double)scrollViewParams.leftMargin/ (double)parentWidth;
				scrollScaleY = (double)scrollViewParams.topMargin/ (double)parentHeight;
				
				break;
			}
			}
			return true;
		}
		/**
		 * These gesture callbacks consume nothing; dragging is handled entirely in onTouch.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
	}

	/**
	 * Null when the dictionary had no Identifier.
	 */
	@Override
	public String getIdentifier() {
		return Identifier;
	}

	public void setLevel(int level){
		this.level = level;
	}

	/**
	 * LayerIndex is parsed as an int, and 0 is returned when the key is absent.
	 */
	@Override
	public int getLayerIndex() {
		if (attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		else
			return 0;
	}

	/**
	 * Read by parseXml, so it must be set before initial.
	 */
	public void setOutXY(double X, double Y){
		this.outX = X;
		this.outY = Y;
	}
	
	/**
	 * Read by parseXml for the window size ratios, so it must be set before initial.
	 */
	public void setOutParent(int width, int height){
		outParentWidth = width;
		outParentHeight = height;
	}
	/**
	 * Forwards only to direct children that implement ActionObject, not to deeper descendants.
	 */
	public void startAction() {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof ActionObject) {
				ActionObject childObject = (ActionObject) this.getChildAt(i);
				childObject.startAction();
			}
		}
	}
	/**
	 * Also called from release, after this view has been removed from its parent.
	 */
	public void stopAction() {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof ActionObject) {
				ActionObject childObject = (ActionObject) this.getChildAt(i);
				childObject.stopAction();
			}
		}
	}
}
