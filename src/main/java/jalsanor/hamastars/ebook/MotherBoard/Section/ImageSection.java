/*
 * Builds and runs one book page as a view. The constructor registers the page with the controller
 * and works out whether watermarks are still before their open date. It then sets either a cached
 * thumbnail or the full background image, reads the page bounds into layoutParams and adds the
 * corner and center watermarks. Callers turn attribute dictionaries into child views through
 * loadInteractionObject, loadWhiteobardObject and loadUserCreateObject, in that order: the second
 * reads interactionObjectList, and the third adds videos to the VideoObjectListV2 the second
 * creates. Every child passes through addViewByLayer, which files it in whiteboardObjectLayerDic
 * by LayerIndex, and adjustLayer, updateLayer and the bring methods re-add children in that order
 * with the watermarks kept on top. Animation sets of animationGroup run as delayed messages on
 * animationHandler, while user notes live in userCreateObjectList, are erased after confirmation,
 * serialized by save() and broadcast by sendSinglePageNote.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileExportData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import jalsanor.hamastars.ebook.InteractionObject.EssayQuestionObjectFormatter;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import java.io.File;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ArrowLineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EllipseObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequenseAnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequensePlayObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.TextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectFinishObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.carousel.CarouselObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import java.util.Timer;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.widget.LinearLayout;
import java.util.UUID;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import android.content.DialogInterface;
import android.graphics.Matrix;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.view.ImageScrollObjectPickerView;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import java.util.Iterator;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import lombok.SneakyThrows;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.ClickOperation;

/**
 * Page section that creates the interaction objects of a page, checks picture identifiers
 * and shows the page watermarks.
 **/


/**
 * Section that manages the image-related whiteboard objects of a page.
 */




/**
 * 
 * 處理單頁行為<br>
 *
 */

public class ImageSection extends Section {
	/**
	 * Animation pictures created by loadWhiteobardObject when animation pictures are enabled; the
	 * list is recreated on every load.
	 */
	public List<AnimationPictureObject> AnimationPictureObjectList;
	public List<FlashObject> FlashObjectList;
	private GifView GIForiginImage;
	private GifView GIFthumbImage;
	/**
	 * Plain picture objects whose image decoded successfully; bringPictureObjectToFront and
	 * releasePictureObject walk this list, so it is null until loadWhiteobardObject has run.
	 */
	public List<PictureObject> PictureObjectList;
	public List<TextViewObject> TextViewObjectList;
	RelativeLayout.LayoutParams TrialParams;
	/**
	 * Every video object on the page, both the V2 and V3 kinds, including videos added from notes
	 * and imports; media start, stop and release go through this list.
	 */
	public List<VideoObjectInterface> VideoObjectListV2;
	public String affectMsgStr;
	public DrawingEventFunction drawingEventFunction;
	RelativeLayout.LayoutParams highlightViewParams;
	public String identifier;
	public ImageSectionDrawView imageSectionDrawView;
	/**
	 * Maps each of the eight screenshot handle views to its index 0 to 7; filled once, when the
	 * screenshot state first builds the handles in enableDraw.
	 */
	public HashMap<ImageView, Integer> indexOfRectAdjustmentPoints;
	public Path linePath;
	public SurfaceHolder mSurfaceHolder;
	private Bitmap originImage;
	public Paint paint;
	/**
	 * Connectors created at run time by addConnectorObject; they are kept apart from
	 * interactionObjectList and are detached and cleared by resetPlusInteraction.
	 */
	public List<ConnectorObject> plusInteractionObjectList;
	public Rect screenshotRect;
	public int sliceIndex;
	public RelativeLayout thisRelativeLayout;
	public ScrollView thisScorllView;
	private Bitmap thumbImage;
	/**
	 * Background file name taken from the section's ImageFileName entry; it is also the view tag
	 * the image cache keys on, and an empty value gives a white background.
	 */
	public String imagePath = "";
	public boolean firstAddStickyTopToolBar = true;
	/**
	 * Toggle read by the worker thread of playAdditionalFileObject; clearing it while a file is
	 * open makes the worker close that file and stop the whole sequence.
	 */
	public boolean isPlayingAdditionalFileObject = false;
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	/**
	 * Eight handles laid out by drawScreenshotSection: 0, 1, 2 along the top, 3 and 4 at the
	 * middle of the left and right sides, 5, 6, 7 along the bottom.
	 */
	private ImageView[] rectAdjustmentPoints = null;
	public AnimationGroup animationGroup = null;
	/**
	 * Set once the full-resolution image is the background, so a later thumbnail delivered through
	 * updateBackGround(Bitmap) cannot replace it; releaseOriginImage clears it again.
	 */
	private boolean loadOriImgOK = false;
	/**
	 * Corner watermark view. Whichever loader ran last decides which view this holds, and the
	 * layering methods re-add, raise or hide that view.
	 */
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	private TextView centerTextWaterMark = null;
	/**
	 * Base size of the rotated text watermark; loadExpireDayPicture scales it by the device text
	 * ratio, and reScaling multiplies it by the board scale ratio.
	 */
	private float textWaterMarkTextSize = 96.0F;

	// what 1 plays the animation set normally, what 3 jumps it to its final state;
	// arg1/arg2 carry an optional play location
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Point point = new Point();
			// A location is used only when both coordinates are nonzero; otherwise the point stays
			// at (0,0).
			if (msg.arg1 != 0 && msg.arg2 != 0) {
				point.x = msg.arg1;
				point.y = msg.arg2;
			}
			switch (msg.what) {
			case 1:
				ImageSection.this.playAnimationWithAnimationSet((AnimationSet) msg.obj, false, point);
				break;
			case 3:
				ImageSection.this.playAnimationWithAnimationSet((AnimationSet) msg.obj, true, point);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The set most recently scheduled; groupPlayAnimation uses it to jump that set's lists
	 * straight to their final state when skipping.
	 */
	AnimationSet preAnimationSet = null;
	/**
	 * Posted by screenShotTimerTask from the timer thread. The first tick sends the screenshot
	 * sync message and then cancels and drops the shared timer, so only that one tick takes effect
	 * even though the timer is scheduled with a period. Exceptions are swallowed, for example when
	 * the timer is already null.
	 */
	private Handler screenShotTimerTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Main.controller.sendScreenSyncMessageShowScreenshot();
				Main.controller.screenShotTimer.cancel();
				Main.controller.screenShotTimer.purge();
				Main.controller.screenShotTimer = null;
			} catch (Exception e) {
			}
		}
	};

	// what 0 shows the progress dialog, 1 hides it, 2 creates a picture scroll object
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ImageSection.this.pd.show();
				break;
			case 1:
				ImageSection.this.pd.hide();
				break;
			case 2: {
				// Comes from createPictureScrollObject, which always writes Paging and Looping for
				// its three choices. Paging wins over Looping, and only the looping kind is
				// started at once.
				HashMap<String, Object> attributeDictionary = (HashMap<String, Object>) msg.obj;
				if (attributeDictionary.get("Paging").equals("true")) {
					PictureScrollPagingObject pictureScrollObject = new PictureScrollPagingObject(ImageSection.this.context);
					pictureScrollObject.page = ImageSection.this.page;
					pictureScrollObject.setImageSection(ImageSection.this.imageSection);
					pictureScrollObject.setAttributeDictionary(attributeDictionary);
					pictureScrollObject.intital(ImageSection.this.layoutParams.width,
							ImageSection.this.layoutParams.height);
					pictureScrollObject.parseXml();
					ImageSection.this.addViewByLayer(pictureScrollObject, attributeDictionary);
					ImageSection.this.whiteBoardObjectList.add(pictureScrollObject);
					break;
				}
				if (attributeDictionary.get("Looping").equals("true")) {
					PictureScrollLoopingObject pictureScrollObject = new PictureScrollLoopingObject(ImageSection.this.context);
					pictureScrollObject.page = ImageSection.this.page;
					pictureScrollObject.setImageSection(ImageSection.this.imageSection);
					pictureScrollObject.setAttributeDictionary(attributeDictionary);
					pictureScrollObject.intital(ImageSection.this.layoutParams.width,
							ImageSection.this.layoutParams.height);
					pictureScrollObject.parseXml();
					ImageSection.this.addViewByLayer(pictureScrollObject, attributeDictionary);
					ImageSection.this.whiteBoardObjectList.add(pictureScrollObject);
					pictureScrollObject.startAction();
					break;
				}
				PictureScrollNormalObject pictureScrollObject = new PictureScrollNormalObject(ImageSection.this.context);
				pictureScrollObject.page = ImageSection.this.page;
				pictureScrollObject.setImageSection(ImageSection.this.imageSection);
				pictureScrollObject.setAttributeDictionary(attributeDictionary);
				pictureScrollObject.intital(ImageSection.this.layoutParams.width,
						ImageSection.this.layoutParams.height);
				pictureScrollObject.parseXml();
				ImageSection.this.addViewByLayer(pictureScrollObject, attributeDictionary);
				ImageSection.this.whiteBoardObjectList.add(pictureScrollObject);
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Value of every affect object the user taps, in tap order; affectAction joins the most recent
	 * entries into the message shown, and clearAffectedObjectState empties it.
	 */
	public List<String> affectMessageStr = new ArrayList<String>();
	MotherBoard motherBoard;
	int layerIndex;
	public HashMap<String, Object> textPositionDictionaryArrayAttribute;
	/**
	 * Receives sendFinishHandlerMsg's message, whose what is the page number and whose obj is a
	 * FileExportData for this section.
	 */
	public Handler loadBackgroundFinishHandler;
	public LinearImageSection linearLayout;
	public RelativeLayout.LayoutParams linearLayoutParams;
	/**
	 * Spinner shown and hidden through handler messages 0 and 1 while createPictureScrollObject
	 * builds its strip image off the UI thread.
	 */
	ProgressDialog pd;

	/**
	 * Order matters here: the page is registered, the background is chosen, loadBoundary creates
	 * layoutParams, and only then do the watermark loaders and the linear layout run, because they
	 * divide by or size from layoutParams.
	 */
	public ImageSection(Context context,
			HashMap<String, Object> sectionDictionaryArrayAttribute,
			List<HashMap<String, Object>> interactionObjectDictionaryArray,
			List<HashMap<String, Object>> whiteboardObjectDictionaryArray,
			List<HashMap<String, Object>> userCreateObjectDictionaryArray,
			HashMap<String, Object> textPositionDictionaryArrayAttribute,
			HashMap<String, RecordData> recordDictionary,
			MotherBoard thisMotherBoard,
			ArrayList<Object> interactionObjectGroupList, int page,
			Handler loadBackgroundFinishHandler) {
		super(context);
		String method = "ImageSection";
		DebugMessage.informationLog(DEV, method, "建立新ImageSection");

		this.context = context;
		this.motherBoard = thisMotherBoard;
		this.page = page;
		
		// Keyed by page number, so a later section for the same page replaces the earlier entry;
		// the containsValue check only skips re-adding this same instance.
		if (!Main.controller.indexOfImageSection.containsValue(this)) {
			Main.controller.indexOfImageSection.put(new Integer(page), this);
		}
		// Refreshes the controller's current section from the current slice, which need not be the
		// page being built here.
		Main.controller.imageSection = Utility.getImageSectionFromPage(Main.controller.CurrentSlice);
		
		Date nowDate = new Date();
		Log.i(DEV, "isWaterMarkOpenDate nowDate:" + nowDate.toString()
				+ " openDate:"
				+ Config.getDate(Config.getwaterMarkOpenDate()).toString() + " lineDate:"
				+ nowDate.before(Config.getDate(Config.getwaterMarkOpenDate())));
		// True while the current time is before the configured watermark open date; every place
		// that shows TrialPicture hides it while this holds.
		beforeWaterMarkOpenDate = nowDate
				.before(Config.getDate(Config.getwaterMarkOpenDate()));
		
		imageSection = this;
		layerIndex = 0;
		layerMax = 0;
		this.sectionDictionary = sectionDictionaryArrayAttribute;
		this.whiteboardObjectDictionaryArray = whiteboardObjectDictionaryArray;
		this.interactionObjectDictionaryArray = interactionObjectDictionaryArray;
		this.userCreateObjectDictionaryArray = userCreateObjectDictionaryArray;
		this.userCreateObjectList = new ArrayList<UserCreateObject>();
		whiteboardObjectLayerDic = new HashMap<Integer, ArrayList<View>>();
		this.recordDictionary = recordDictionary;
		this.textPositionDictionaryArrayAttribute = textPositionDictionaryArrayAttribute;
		
		if (sectionDictionaryArrayAttribute.containsKey("ImageFileName")) {
			imagePath = sectionDictionaryArrayAttribute.get("ImageFileName")
					.toString();
		}
		setTag(imagePath);
		this.loadBackgroundFinishHandler = loadBackgroundFinishHandler;

		// At scale 1 and outside file export, the cached thumbnail is enough; a scaled board or an
		// export needs the full image, which is decoded synchronously.
		if (Main.controller.motherBoardContainer.getScaleRatio() == 1.0 && !GlobalSetting.isFileExporting()) {
			Log.i("20140212", "page=" + page + " loadBackgroundImage");
			this.loadBackgroundImage();
		} else {
			Log.i("20140212", "page=" + page + " loadOriginImage");
			this.loadOriginImage();
		}
		// Must run before any code below that reads layoutParams.width or height.
		this.loadBoundary();
		if (Config.isPermanentWatermarkEnabled) {
			this.loadPermanentWatermark();
		}
		if (Config.isCheckExpireDayPicture) {
			this.loadExpireDayPicture();
		}
		this.loadCSIMPicture();

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// The optional scrolling strip sits at ImageLinearLayoutTop with ImageLinearLayoutHeight,
		// both 0 when absent. topMarginScale keeps its top as a fraction of the page: top 200 on a
		// page 800 high gives 0.25, so reScaling to height 1200 moves it to 300.
		if (Config.imageViewPlusScrollView) {
			linearLayout = new LinearImageSection(context);
			linearLayout.initial(layoutParams.width, layoutParams.height);

			int top = 0;
			int height = 0;
			if (sectionDictionaryArrayAttribute
					.containsKey("ImageLinearLayoutTop")) {
				top = (Integer) sectionDictionaryArrayAttribute.get("ImageLinearLayoutTop");
			}
			if (sectionDictionaryArrayAttribute
					.containsKey("ImageLinearLayoutHeight")) {
				height = (Integer) sectionDictionaryArrayAttribute.get("ImageLinearLayoutHeight");
			}
			linearLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
			linearLayoutParams.topMargin = top;
			topMarginScale = (double) top / (double) layoutParams.height;
			this.addView(linearLayout, linearLayoutParams);
		}
		
		// Created last; handler cases 0 and 1 assume it exists.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    pd.setMessage(Config.StringsDic.get("onProcessing")+"...");
	    pd.setCancelable(false);
	}
	
	public void setLinearBringToFront() {
		if (linearLayout != null) {
			linearLayout.bringToFront();
		}
	}

	/**
	 * Replaces the whole note set: old note views and their layer entries go first, then the new
	 * dictionaries are loaded. Focus is requested again so the section keeps receiving input.
	 */
	@Override
	public void initialUserCreateObjectDicArr(
			List<HashMap<String, Object>> userCreateObjectDictionaryArray) {

		Log.d(DEV, "ImageSection initialUserCreateObjectDicArr");

		removeUserCreateObject();
		this.userCreateObjectDictionaryArray = userCreateObjectDictionaryArray;
		this.userCreateObjectList.clear();
		this.loadUserCreateObject();

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.invalidate();
		this.requestFocus();
		this.requestLayout();
	}

	public void reloadWhiteBoardObjectImage() {

	}

	/**
	 * Acts only when a photo was promoted to background. The photo is shown again and the default
	 * file is chosen by position: page 0 gets HomePage.jpg, the last page (SliceCount - 1) gets
	 * EndPage.jpg, and every other page gets InnerPage.jpg. A one-page book therefore takes
	 * HomePage.jpg, because page 0 is tested first.
	 */
	public void clearBackgroundImage() {

		if(sectionDictionary.containsKey("BackGroundObjectID")){
			try {
				String ID = sectionDictionary.get("BackGroundObjectID")
						.toString();
				PhotoObject BackGroundObject = getPhotoObjectById(ID);
				if (BackGroundObject != null) {
					BackGroundObject.showFromBackGround();
				}
			} catch (Exception e) {
			}
			
			new ToastMsg(context, Config.StringsDic.get("clearBackground"));
			sectionDictionary.remove("BackGroundObjectID");
			
			if(page==0){
				sectionDictionary.put("ImageFileName", "HomePage.jpg");
				imagePath = "HomePage.jpg";
			}else if(page==Main.controller.SliceCount-1){
				sectionDictionary.put("ImageFileName", "EndPage.jpg");
				imagePath = "EndPage.jpg";
			}else{
				sectionDictionary.put("ImageFileName", "InnerPage.jpg");
				imagePath = "InnerPage.jpg";
			}
			
			setTag(imagePath);
			// Clearing the cached bitmap forces loadOriginImage to read the new file instead of
			// reusing the old background.
			originImage = null;
			
			Bitmap bm = this.loadOriginImage();
			IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), bm);
			// Drops this page's cached menu thumbnail so the adapter rebuilds it from the new
			// background.
			this.udpateThumbNail();
			this.requestLayout();
		}
	}

	/**
	 * A null file name changes nothing. When another photo already serves as background,
	 * identified by a different Identifier, that photo is restored first; choosing the same photo
	 * again skips the restore. The section must be attached, because the parent is cast and relaid
	 * out.
	 */
	public void changeBackGroundImagePath(String newImageFile,
			PhotoObject BackGroundObject) {
		if (newImageFile != null) {
			if (sectionDictionary.containsKey("BackGroundObjectID")) {
				String ID = sectionDictionary.get("BackGroundObjectID")
						.toString();
				if (!BackGroundObject.Identifier.equals(ID)) {
					PhotoObject OldBackGroundObject = getPhotoObjectById(ID);
					if (OldBackGroundObject != null) {
						OldBackGroundObject.showFromBackGround();
					}
				}
			}

			sectionDictionary.put("BackGroundObjectID",
					BackGroundObject.Identifier);
			BackGroundObject.hideToBackGround();
			new ToastMsg(context, Config.StringsDic.get("changeBackground"));
			sectionDictionary.put("ImageFileName", newImageFile);

			this.imagePath = newImageFile;
			setTag(imagePath);

			originImage = null;
			// The cache is asked with the new tag, so the thumbnail matches the new file.
			thumbImage = Main.controller.imageCache.cachedImage(this);
			
			Bitmap bm = this.loadOriginImage();
			IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), bm);
			this.udpateThumbNail();
			((View) this.getParent()).requestLayout();
			((View) this.getParent()).invalidate();
			Log.d("0619", "changeBackGroundImagePath parent invalidate");
		}
	}

	/**
	 * Searches only direct children and returns the first PhotoObject with the identifier, or
	 * null. A child that throws, for example with a null Identifier, is skipped.
	 */
	private PhotoObject getPhotoObjectById(String id) {
		PhotoObject BackGroundObject = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			try {
				if (this.getChildAt(i) instanceof PhotoObject) {
					if (((PhotoObject) this.getChildAt(i)).Identifier
							.equals(id)) {
						BackGroundObject = (PhotoObject) this.getChildAt(i);
						break;
					}
				}
			} catch (Exception e) {}
		}
		return BackGroundObject;
	}

	/**
	 * Removes this page's entry, keyed by the page number as a string, and notifies the adapter;
	 * nothing happens when the map is null or has no entry.
	 */
	public void udpateThumbNail() {
		if(Main.controller.singleRowMenuAdapter.thumbnailView != null){
			if(Main.controller.singleRowMenuAdapter.thumbnailView.containsKey(String.valueOf(page))){
				Log.d("ThumbNail", "GlobalSetting.thumbnailView remove "+page);
				Main.controller.singleRowMenuAdapter.thumbnailView.remove(String.valueOf(page));
				Main.controller.singleRowMenuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The thumbnail is always stored for getImage, but it becomes the background only until the
	 * full image is loaded. The section must be attached, because the parent is relaid out.
	 */
	public void updateBackGround(Bitmap bd) {
		Log.d(DEV, "updateBackGround page " + page + " update " + imagePath);
		thumbImage = bd;
		if (!loadOriImgOK) {
			this.setBackground(new BitmapDrawable(null, thumbImage));
		}
		this.requestLayout();
		this.invalidate();
		((View) this.getParent()).requestLayout();
		((View) this.getParent()).invalidate();
		Log.d("0619", "updateBackGround parent invalidate");
	}

	/**
	 * Removing before adding keeps one copy of the GIF view and moves it to the top of the child
	 * order.
	 */
	public void updateBackGround(GifView bd) {
		Log.d("imagesection", "GifView update " + imagePath);
		GIFthumbImage = bd;
		this.removeView(GIFthumbImage);
		this.addView(GIFthumbImage);
		this.invalidate();
	}

	/**
	 * Looks the thumbnail up by this section's tag. A miss leaves the background transparent, and
	 * updateBackGround(Bitmap) is the entry point for supplying it later.
	 */
	public void loadBackgroundImage() {
		Log.d(DEV, "page " + page + " loadBackgroundImage");
		if (!imagePath.equals("")) {
			Log.d(DEV, "load thumb " + imagePath);
			thumbImage = Main.controller.imageCache.cachedImage(this);
			if (thumbImage != null) {
				Log.d(DEV, "thumbImage not null");
				this.setBackground(new BitmapDrawable(null, thumbImage));
				this.requestLayout();
			} else {
				this.setBackgroundColor(Color.TRANSPARENT);
				Log.d(DEV, "thumbImage is null, start load");
			}
		} else {
			this.setBackgroundColor(Color.WHITE);
			Log.e(DEV, "imagePath is empty");
		}
	}

	/**
	 * The board reported is the current parent when attached, otherwise the one passed to the
	 * constructor. Without a handler nothing is sent.
	 */
	private void sendFinishHandlerMsg() {
		DebugMessage.functionLog(DEV, "sendFinishHandlerMsg");
		if (loadBackgroundFinishHandler != null) {
			Message msg = new Message();
			msg.what = page;
			FileExportData fd = new FileExportData();
			fd.imagePath = imagePath;
			if (this.getParent() != null)
				fd.motherBoard = ((MotherBoard) this.getParent());
			else
				fd.motherBoard = motherBoard;
			fd.imageSection = this;
			msg.obj = fd;
			loadBackgroundFinishHandler.sendMessage(msg);
		}
	}

	/**
	 * A bitmap already in originImage is reused, so callers that change imagePath must clear
	 * originImage first. Returns the bitmap shown, or null when imagePath is empty.
	 */
	public Bitmap loadOriginImage() {

		Log.d(DEV, page + " loadOriginImage imagePath = " + imagePath);
		Bitmap OriImage = null;
		if (!imagePath.equals("")) {
			Log.d("imagesection", "load origin " + imagePath);
			if (originImage == null)
				originImage = Main.loader.LoadImage(imagePath);
			this.setBackgroundColor(Color.WHITE);
			this.setBackground(new BitmapDrawable(null, originImage));
			loadOriImgOK = true;
			this.invalidate();
			OriImage = originImage;
		} else {
			this.setBackgroundColor(Color.WHITE);
			Log.e(DEV, "imagePath is empty");
		}
		return OriImage;
	}
	/**
	 * Recycles and drops the full image; with the flag reset, a later thumbnail can become the
	 * background again.
	 */
	public void releaseOriginImage(){
		if(originImage != null){
			originImage.recycle();
			originImage = null;
			loadOriImgOK = false;
		}
	}
	/**
	 * In SAX mode the margins default to 0 when the location keys are absent, but both
	 * InitialTargetSize keys must be present. A Bounds.Location.X of "12" gives a left margin of
	 * 12. Otherwise the bounds come from the book decoder.
	 */
	public void loadBoundary() {
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		if (Config.useSAXPaser) {

			if (sectionDictionary.containsKey("Bounds.Location.X")) {
				layoutParams.leftMargin = Integer.parseInt(sectionDictionary
						.get("Bounds.Location.X").toString());

			} else
				layoutParams.leftMargin = 0;
			if (sectionDictionary.containsKey("Bounds.Location.Y")) {
				layoutParams.topMargin = Integer.parseInt(sectionDictionary
						.get("Bounds.Location.Y").toString());
			} else
				layoutParams.topMargin = 0;
			layoutParams.height = Integer.parseInt(sectionDictionary.get(
					"InitialTargetSize.Height").toString());
			layoutParams.width = Integer.parseInt(sectionDictionary.get(
					"InitialTargetSize.Width").toString());

		} else {

			layoutParams.leftMargin = Main.bookXmlDecoder
					.getSectionBoundX();
			layoutParams.topMargin = Main.bookXmlDecoder
					.getSectionBoundY();
			layoutParams.height = Main.bookXmlDecoder
					.getSectionBoundHeight();
			layoutParams.width = Main.bookXmlDecoder
					.getSectionBoundWidth();
		}
		this.setLayoutParams(layoutParams);

	}

	/**
	 * Creates the note list on first use; both parameters are ignored.
	 */
	public List<UserCreateObject> setUserCreateObjectList(
			String procdureSliceType, int sliceIndex) {

		if (userCreateObjectList == null) {
			userCreateObjectList = new ArrayList<UserCreateObject>();
		}
		return userCreateObjectList;
	}

	/**
	 * A record with the same ID replaces the earlier one.
	 */
	public void addRecordToDic(String ID, RecordData existRD) {

		recordDictionary.put(ID, existRD);

	}	


    /**
     * Page bounds from loadBoundary; their width and height are the reference size passed to every
     * child's initial call and copied into new objects' InitialTargetSize.
     */
    public RelativeLayout.LayoutParams layoutParams;

    /**
     * Becomes true once any limited-range object is loaded and is never reset by this class.
     */
    public boolean hasLimitedObject = false;
    private List<HashMap<String, Object>> interactionObjectDictionaryArray;

    /**
     * Touch rectangles added directly to this view, not to the linear layout; they are raised
     * above their siblings after loading and created lazily by
     * addToInteractiveTouchRectangleObjectList.
     */
    private ArrayList<InteractiveTouchRectangleObject> tempInteractiveTouchRectangleObjectList;

    private Context context;

    /**
     * This method creates all of the interaction objects for a page.
     *
     * @param procdureSliceType formatter type of the procedure slice
     * @param sliceIndex index of the slice
     * @return list of interaction objects
     **/
    public List<InteractionObject> loadInteractionObject(String procdureSliceType, int sliceIndex) {
        // Each dictionary is dispatched on its FormatterType string; unknown types are skipped.
        // Each object gets the dictionary, its type and the page size before initial, and is then
        // placed through addViewByLayer or the linear layout and listed.
        this.procdureSliceType = procdureSliceType;
        this.sliceIndex = sliceIndex;

        // Rebuilt on each call, so the list holds only the objects created by this call.
        interactionObjectList = new ArrayList<>();

        // Outside SAX mode, or without dictionaries, the result is an empty list.
        if (Config.useSAXPaser && interactionObjectDictionaryArray != null) {
            for (int i = 0; i < interactionObjectDictionaryArray.size(); i++) {

                String type = interactionObjectDictionaryArray.get(i).get("FormatterType").toString();

                if (type.equals("Hamastar.AddIns.Whiteboard.JumpRectangleObjectFormatter")) {
                    JumpRectangleObject jumpRectangleObject = new JumpRectangleObject(context);
                    jumpRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));

                    jumpRectangleObject.FormatterType = type;

                    jumpRectangleObject.initial(layoutParams.width, layoutParams.height);

                    addViewByLayer(jumpRectangleObject, interactionObjectDictionaryArray.get(i));
                    interactionObjectList.add(jumpRectangleObject);
                } else if (type.equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
                    ConnectorObject connectorobject = new ConnectorObject(context);
                    connectorobject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                    connectorobject.FormatterType = type;
                    connectorobject.intital(layoutParams.width, layoutParams.height);
                    addViewByLayer(connectorobject, interactionObjectDictionaryArray.get(i));
                    interactionObjectList.add(connectorobject);
                } else if (type.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
                    // Interactive procedure slices get an input rectangle that records answers per
                    // slice index; other slices get a plain touch rectangle tied to the page.
                    if (procdureSliceType.equals("Hamastar.Project.InteractiveProcedureSliceFormatter")) {
                        InteractiveInputRectangleObject interactiveTouchRectangleObject = new InteractiveInputRectangleObject(context);
                        interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                        interactiveTouchRectangleObject.FormatterType = type;
                        interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
                        interactiveTouchRectangleObject.sliceIndex = sliceIndex;
                        interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                        addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                        interactionObjectList.add(interactiveTouchRectangleObject);

                    } else {
                        InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                        interactiveTouchRectangleObject.page = page;
                        interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        interactiveTouchRectangleObject.FormatterType = type;
                        interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
                        interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                        interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                        // In scroll-view mode the rectangle goes into the linear layout and is not
                        // queued for raising, since it is not a direct child.
                        if (Config.imageViewPlusScrollView) {
                            Log.d(DEV, "add InteractiveTouchRectangleObject");
                            linearLayout.addView(interactiveTouchRectangleObject, true);
                        } else {

                            addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                        }
                        interactionObjectList.add(interactiveTouchRectangleObject);

                        if (!Config.imageViewPlusScrollView) {
                            addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
                        }
                    }
                } else if (type.equals("Hamastar.AddIns.Whiteboard.EssayQuestionObjectFormatter")) {
                    if (procdureSliceType.equals("Hamastar.Project.InteractiveProcedureSliceFormatter")) {
                        EssayQuestionObjectFormatter essayQuestionObject = new EssayQuestionObjectFormatter(context);
                        essayQuestionObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        essayQuestionObject.setRecordDictionary(recordDictionary);
                        essayQuestionObject.FormatterType = type;
                        essayQuestionObject.procdureSliceType = procdureSliceType;
                        essayQuestionObject.sliceIndex = sliceIndex;
                        essayQuestionObject.initial(layoutParams.width, layoutParams.height);

                        addViewByLayer(essayQuestionObject, interactionObjectDictionaryArray.get(i));
                        interactionObjectList.add(essayQuestionObject);
                    } else {
                        InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                        interactiveTouchRectangleObject.page = page;
                        interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        interactiveTouchRectangleObject.FormatterType = type;
                        interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
                        interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                        interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                        if (Config.imageViewPlusScrollView) {
                            linearLayout.addView(interactiveTouchRectangleObject, true);
                        } else {
                            addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                        }
                        interactionObjectList.add(interactiveTouchRectangleObject);
                        if (!Config.imageViewPlusScrollView) {
                            addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
                        }
                    }
                } else if (type.equals("Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
                    Log.d("kkk", "Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter");

                    InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                    interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                    interactiveTouchRectangleObject.FormatterType = type;
                    interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;

                    interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                    addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                    interactionObjectList.add(interactiveTouchRectangleObject);
                    addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);

                } else if (type.equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                    LimitedRangeObject limitedRectangleObject = new LimitedRangeObject(context);
                    limitedRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                    limitedRectangleObject.FormatterType = type;
                    limitedRectangleObject.page = page;
                    limitedRectangleObject.procdureSliceType = procdureSliceType;
                    limitedRectangleObject.sliceIndex = sliceIndex;
                    limitedRectangleObject.initial(layoutParams.width, layoutParams.height);

                    if (Config.imageViewPlusScrollView) {
                        Log.d(DEV, "add LimitedRangeObject");
                        linearLayout.addView(limitedRectangleObject, true);
                    } else {
                        addViewByLayer(limitedRectangleObject, interactionObjectDictionaryArray.get(i));
                    }
                    interactionObjectList.add(limitedRectangleObject);
                    hasLimitedObject = true;

                }
            }

            // Raising after the loop puts every queued rectangle above the children added before
            // it, in creation order.
            if (Config.validCorrectAndErrorRectangle && tempInteractiveTouchRectangleObjectList != null) {
                for (int i = 0; i < tempInteractiveTouchRectangleObjectList.size(); i++) {
                    tempInteractiveTouchRectangleObjectList.get(i).bringToFront();
                }
            }
        }
        return interactionObjectList;
    }

    /**
     * This method checks whether a picture object in the list has the given identifier.
     *
     * @param picID picture identifier
     * @param PictureObjectInConnector list of picture objects
     * @return true if the picture identifier matches a picture object identifier
     **/
    public boolean hasID(String picID, List<PictureObject> PictureObjectInConnector) {
        // Returns true for the first picture whose identifier equals picID; a null list or a null
        // identifier ends in the catch and gives false.
        boolean hasID = false;
        try {
            for (int i = 0; i < PictureObjectInConnector.size(); i++) {
                if (PictureObjectInConnector.get(i).identifier.equals(picID)) {
                    hasID = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return hasID;
    }

    /**
     * This method checks whether an interactive touch rectangle in the list has the given identifier.
     *
     * @param picID picture identifier
     * @param interactionObjectList list of interaction objects
     * @return true if the picture identifier matches an interaction object identifier
     **/
    public boolean hasPicID(String picID, List<InteractionObject> interactionObjectList) {
        // Only entries whose formatter type is the interactive touch rectangle are compared, and
        // they are cast to InteractiveTouchRectangleObject. loadWhiteobardObject uses this to
        // avoid creating the same picture twice.
        boolean hasID = false;
        for (int i = 0; i < interactionObjectList.size(); i++) {
            if (interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
                if (((InteractiveTouchRectangleObject) interactionObjectList.get(i)).identifier.equals(picID)) {
                    hasID = true;
                    break;
                }
            }
        }
        return hasID;
    }

    /**
     * Creates the list on first use.
     */
    private void addToInteractiveTouchRectangleObjectList(InteractiveTouchRectangleObject interactiveTouchRectangleObject) {
        if (tempInteractiveTouchRectangleObjectList == null)
            tempInteractiveTouchRectangleObjectList = new ArrayList<>();
        tempInteractiveTouchRectangleObjectList.add(interactiveTouchRectangleObject);
    }

    public boolean gethasLimitedObject() {
        return hasLimitedObject;
    }

    /**
     * This method loads a watermark to the top right corner of the page.
     *
     **/
    public void loadPermanentWatermark() {
        // Pinned top right with margins of 5 scaled by the dpi ratio. trailScaleW and trailScaleH
        // store the image size as a fraction of the page: a 200-pixel-wide image on a page 1000
        // wide gives 0.2, which reScaling turns into 300 on a page 1500 wide.
        TrialPicture = new ImageView(context);
        TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TrialParams.rightMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5);
        TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TrialParams.topMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5);

        Bitmap bm = LoadAssetsImage.loadBitmap("watermark.png");

        TrialPicture.setImageBitmap(bm);
        trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
        trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;

        TrialPicture.setLayoutParams(TrialParams);
        TrialPicture.setVisibility(View.VISIBLE);
        TrialPicture.bringToFront();
        addView(TrialPicture);
    }

    /**
     * This method loads the trial, custom or reader watermark of the page and, if enabled,
     * the center watermark (an image or a text with account and time).
     *
     **/
    public void loadExpireDayPicture() {
        // Chooses one of three corner watermarks from the expiry mode and watermark type, then the
        // optional center watermark. Each corner case runs only on even pages in the double-page
        // modes and on every page in single-page mode, so a double-page spread shows one corner
        // watermark.
        Bitmap bm;
        // Scales Custom margins by dpi and device size; margins are 3 times this value.
        float scaledRatio = (float) ((CheckDeviceLayout.scaledRatioByDpi() / 10.0F) * CheckDeviceLayout.getDeviceSize(context));
        Log.d("CheckExpireDay", "Config.CheckExpireDay=" + GlobalSetting.CheckExpireDay + " WatermarkType=" + Main.controller.WatermarkType);
        // Mode 1, or mode 2 with the Default type, pins the watermark top right with margins of 5.
        if (GlobalSetting.CheckExpireDay == 1 || (GlobalSetting.CheckExpireDay == 2 && Main.controller.WatermarkType.equals("Default"))) {
            Log.d("CheckExpireDay", "本書為試用版" + " MODE=" + Main.controller.playMode.toString() + " page=" + page);
            if ((page % 2 == 0 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode == GlobalSetting.PlayMode.singlePage) {
                TrialPicture = new ImageView(context);
                TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TrialParams.rightMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                TrialParams.topMargin = 5;

                // Mode 1 uses the bundled image. Mode 2 looks up WatermarkStr without its first
                // five characters in watermarkImageHashMap and decodes the stored Base64 data; a
                // missing key leaves an empty view.
                if (GlobalSetting.CheckExpireDay == 1) {
                    bm = LoadAssetsImage.loadBitmap("watermark.png");
                    TrialPicture.setImageBitmap(bm);
                    trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                    trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;

                } else {
                    String name = Main.controller.WatermarkStr.substring(5);

                    if (Main.controller.watermarkImageHashMap.containsKey(name)) {

                        String base64 = Main.controller.watermarkImageHashMap.get(name);
                        byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                        ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                        bm = BitmapFactory.decodeStream(iStream);

                        TrialPicture.setBackground(new BitmapDrawable(null, bm));

                        trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                        trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;

                    }
                }

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                addView(TrialPicture);
            }

        } else if (GlobalSetting.CheckExpireDay == 2 && Main.controller.WatermarkType.equals("Custom")) {
            Log.d("CheckExpireDay", "本書為試用版" + " MODE=" + Main.controller.playMode.toString() + " page=" + page);

            if ((page % 2 == 0 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode == GlobalSetting.PlayMode.singlePage) {
                TrialPicture = new ImageView(context);
                TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                Log.d("CheckExpireDay", Main.controller.WatermarkHorizontalAlignment + " " + Main.controller.WatermarkVerticalAlignment);
                if (Main.controller.WatermarkHorizontalAlignment.equals("Left")) {
                    TrialParams.leftMargin = (int) (3 * scaledRatio);

                } else if (Main.controller.WatermarkHorizontalAlignment.equals("Right")) {
                    TrialParams.rightMargin = (int) (3 * scaledRatio);
                    TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                }

                if (Main.controller.WatermarkVerticalAlignment.equals("Top")) {
                    TrialParams.topMargin = (int) (3 * scaledRatio);

                } else if (Main.controller.WatermarkVerticalAlignment.equals("Bottom")) {
                    TrialParams.bottomMargin = (int) (3 * scaledRatio);
                    TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                String name = Main.controller.WatermarkStr.substring(5);


                if (Main.controller.watermarkImageHashMap.containsKey(name)) {

                    String base64 = Main.controller.watermarkImageHashMap.get(name);
                    Log.d("CheckExpireDay", "base64=" + base64);
                    byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                    ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                    bm = BitmapFactory.decodeStream(iStream);

                    TrialPicture.setBackground(new BitmapDrawable(null, bm));

                    trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                    trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;
                }

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                addView(TrialPicture);
            }
        } else if (Config.enableJARwaterMark) {

            Log.d("CheckExpireDay", "本書為正式版, 且開啟JAR版浮水印");
            if ((page % 2 == 0 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode == GlobalSetting.PlayMode.singlePage) {
                TrialPicture = new ImageView(context);
                TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TrialParams.rightMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TrialParams.bottomMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bm = LoadAssetsImage.loadBitmap("hamastar_reader.png");
                trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;
                TrialPicture.setImageBitmap(bm);

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                addView(TrialPicture);
            }
        }

        // Applies to whatever view TrialPicture now holds, including one from
        // loadPermanentWatermark: it is hidden when watermarks are off, or while the open date has
        // not arrived.
        if (TrialPicture != null) {
            if (Config.enableWatermark) {
                if (beforeWaterMarkOpenDate) {
                    TrialPicture.setVisibility(View.GONE);

                }
            } else {
                TrialPicture.setVisibility(View.GONE);
            }
        }

        Log.i(DEV, "Show Center Water");
        // An editor-supplied center image is preferred: CenterWatermarkStr without its first five
        // characters is looked up in watermarkImageHashMap, and the image view is added even when
        // the key is missing. Otherwise a gray text mark is drawn.
        if (Config.getEnableCenterWatermark()) {
            if (!Main.controller.CenterWatermarkStr.equals("")) {
                DebugMessage.informationLog(DEV, "loadCSIMPicture", "Show center water with ebook editor");
                String centerWater = Main.controller.CenterWatermarkStr.substring(5);
                CenterTrialPicture = new ImageView(context);
                CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (Main.controller.watermarkImageHashMap.containsKey(centerWater)) {

                    DebugMessage.informationLog(DEV, "loadCSIMPicture", "Have Bate64 data:" + centerWater);

                    String base64 = Main.controller.watermarkImageHashMap.get(centerWater);
                    byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                    ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                    Bitmap img = BitmapFactory.decodeStream(iStream);
                    CenterTrialPicture.setImageBitmap(img);

                }
                addView(CenterTrialPicture, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                CenterTrialPicture.setVisibility(View.VISIBLE);

            } else {


                SharedPreferences sharedPreferences = context.getSharedPreferences(Config.sharedPreferenceName, 0);

                // Transparency comes from shared preferences and is 0.25 when never stored.
                float waterMarkAlpha = sharedPreferences.getFloat("WaterMarkAlpha", 0.25f);
                // Three lines: the account, then the date, then the time, formatted with the
                // Taiwan locale.
                String waterMarkTextString = GlobalSetting.Account + "\n" + new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.TAIWAN).format(new Date(System.currentTimeMillis()));

                textWaterMarkTextSize = CheckDeviceLayout.scaledRatioOfText(context, textWaterMarkTextSize);

                centerTextWaterMark = new TextView(context);
                centerTextWaterMark.setTextSize(textWaterMarkTextSize);
                centerTextWaterMark.setAlpha(waterMarkAlpha);
                centerTextWaterMark.setRotation(-45);
                centerTextWaterMark.setTextColor(Color.GRAY);
                centerTextWaterMark.setGravity(Gravity.CENTER);
                centerTextWaterMark.setBackgroundColor(Color.TRANSPARENT);
                centerTextWaterMark.setText(waterMarkTextString);

                RelativeLayout.LayoutParams centerTextWaterMarkParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                centerTextWaterMarkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                centerTextWaterMarkParams.bottomMargin = Integer.MIN_VALUE + 1;
                centerTextWaterMarkParams.rightMargin = Integer.MIN_VALUE + 1;

                addView(centerTextWaterMark, centerTextWaterMarkParams);
                centerTextWaterMark.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Log tag used throughout.
     */
    String DEV = "ImageSection";

    //是否為試用期之前的帳號
    private boolean beforeWaterMarkOpenDate = false;

    //user create object
    private List<HashMap<String, Object>> userCreateObjectDictionaryArray;


    /**
     * Any nonzero isCSIM up to 18, negatives included, adds a fixed 175 by 109 watermark top
     * right, but only in single-page and exam modes. Values 17 and 18 pick their own images, and
     * other values the generic one.
     */
    public void loadCSIMPicture() {

        if (GlobalSetting.isCSIM != 0 && GlobalSetting.isCSIM <= 18) {
            Log.d("CheckExpireDay", "本書非資服競賽版 MODE=" + Main.controller.playMode.toString() + " page=" + Main.controller.CurrentSlice + " sheet=" + Main.controller.CurrentSheet);

            if (Main.controller.playMode == GlobalSetting.PlayMode.singlePage || Main.controller.playMode == GlobalSetting.PlayMode.exam) {//這邊只能在兩種發佈模式內才出現試用字樣
                TrialPicture = new ImageView(context);

                TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                TrialParams.width = 175;
                TrialParams.height = 109;
                TrialParams.rightMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TrialParams.topMargin = 5;

                if (GlobalSetting.isCSIM == 17) {
                    TrialPicture.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("watermark_csim17.png")));
                } else if (GlobalSetting.isCSIM == 18) {
                    TrialPicture.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("watermark_csim18.png")));
                } else {
                    TrialPicture.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("watermark.png")));
                }

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                this.addView(TrialPicture);
            }
        } else {
            Log.d("CheckExpireDay", "本書非資服競賽版");
        }

        // Same visibility rule as the other corner watermarks: hidden when disabled or before the
        // open date.
        if (TrialPicture != null) {
            if (Config.enableWatermark == false || beforeWaterMarkOpenDate) {//config設定讓你不能顯示
                TrialPicture.setVisibility(View.GONE);
            }
        }
        //Center Watermark
        Log.i(DEV, "Show Center Water");
        // Adds the center image only when an editor string is set; unlike loadExpireDayPicture
        // there is no text fallback here.
        if (!Main.controller.CenterWatermarkStr.equals("") && Config.getEnableCenterWatermark()) {
            Log.i(DEV, "Have Show Center Water");
            String centerWater = Main.controller.CenterWatermarkStr.substring(5);

            CenterTrialPicture = new ImageView(context);
            CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


            if (Main.controller.watermarkImageHashMap.containsKey(centerWater)) {
                Log.i(DEV, "Have Bate64 data:"+centerWater);
                String base64 = Main.controller.watermarkImageHashMap.get(centerWater);

                byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                Bitmap img = BitmapFactory.decodeStream(iStream);
                CenterTrialPicture.setImageBitmap(img);
            }
            this.addView(CenterTrialPicture, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            CenterTrialPicture.setVisibility(View.VISIBLE);
        }
    }

    //load all white board object
    public void loadUserCreateObject() {

        // Dictionaries are matched on FormatterType, and unknown types are skipped. A null array
        // logs and skips straight to the gallery update. The video branch adds to
        // VideoObjectListV2, so loadWhiteobardObject must already have created that list.
        if (userCreateObjectDictionaryArray != null) {
            Log.d(DEV, "userCreateObjectDictionaryArray size = " + userCreateObjectDictionaryArray.size());
            for (HashMap<String, Object> dictionary : userCreateObjectDictionaryArray) {
                Log.d(DEV, "FormatterType = " + dictionary.get("FormatterType").toString());
                if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter")) {
                    Log.d(DEV, "add BrushObject");
                    BrushObject brushObject = new BrushObject(this.context);
                    brushObject.setAttributeDictionary(dictionary);
                    brushObject.initital(layoutParams.width, layoutParams.height);
                    addViewByLayer(brushObject, dictionary);
                    userCreateObjectList.add(brushObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.StickyObjectFormatter")) {
                    Log.d(DEV, "add StickyObject");
                    StickyObject stickyObject = new StickyObject(this.context);
                    stickyObject.setImageSection(this);
                    stickyObject.setAttributeDictionary(dictionary);
                    stickyObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(stickyObject, dictionary);
                    userCreateObjectList.add(stickyObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.WebSearchObjectFormatter")) {
                    Log.d(DEV, "add WebSearchObject");
                    WebSearchObject webSearchObject = new WebSearchObject(this.context, this);
                    webSearchObject.setAttributeDictionary(dictionary);
                    webSearchObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(webSearchObject, dictionary);
                    userCreateObjectList.add(webSearchObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
                    Log.d(DEV, "add HyperLinkObject");
                    HyperLinkObject hyperLinkObject = new HyperLinkObject(this.context);
                    hyperLinkObject.setAttributeDictionary(dictionary);
                    hyperLinkObject.setImageSection(this);
                    hyperLinkObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(hyperLinkObject, dictionary);
                    userCreateObjectList.add(hyperLinkObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.EditTextObjectFormatter")) {
                    EditTextObject editTextObject = new EditTextObject(this.context);
                    editTextObject.setAttributeDictionary(dictionary);
                    editTextObject.setImageSection(this);
                    editTextObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(editTextObject, dictionary);
                    userCreateObjectList.add(editTextObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.PhotoObjectFormatter")) {
                    Log.d(DEV, "add PhotoObjectFormatter");

                    // Media is loaded only when its file exists under the stored name or with a
                    // .dat extension: clip.mp4 falls back to clip.dat, and when neither exists the
                    // object is silently skipped.
                    boolean exist = true;
                    if (dictionary.containsKey("XFileName")) {
                        Log.d(DEV, "XFileName " + dictionary.get("XFileName").toString());
                        String filePath = Main.loader.LoadMedia(dictionary.get("XFileName").toString());
                        Log.d(DEV, "filePath = " + filePath);
                        if (!new File(filePath).exists()) {
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                            if (!new File(filePath).exists()) {
                                exist = false;
                            }
                        }
                    }
                    Log.d(DEV, "add PhotoObjectFormatter exist=" + exist);
                    if (exist) {
                        PhotoObject photoObject = new PhotoObject(this.context);
                        photoObject.imageSection = this;
                        photoObject.setAttributeDictionary(dictionary);
                        photoObject.initial(layoutParams.width, layoutParams.height);
                        // A photo whose image could not be set as background is dropped without
                        // being added.
                        if (photoObject.getBackground() != null) {
                            addViewByLayer(photoObject, dictionary);
                            userCreateObjectList.add(photoObject);
                            Log.d(DEV, "add PhotoObject success");
                        }
                    }

                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.VideoObjectFormatter")) {
                    Log.d(DEV, "add VideoObjectFormatter");

                    boolean exist = true;
                    if (dictionary.containsKey("VideoFileName")) {
                        Log.d(DEV, "VideoFileName " + dictionary.get("VideoFileName").toString());
                        String filePath = Main.loader.LoadMedia(dictionary.get("VideoFileName").toString());
                        Log.d(DEV, "filePath = " + filePath);
                        if (!new File(filePath).exists()) {
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                            if (!new File(filePath).exists()) {
                                exist = false;
                            }
                        }
                    }
                    Log.d(DEV, "add VideoObjectFormatter exist=" + exist);
                    if (exist) {
                        VideoObjectV3 videoobject = new VideoObjectV3(context);
                        videoobject.imageSection = this;
                        videoobject.setAttributeDictionary(dictionary);
                        videoobject.setParent(layoutParams.width, layoutParams.height);
                        videoobject.parseXml();
                        videoobject.page = page;
                        VideoObjectListV2.add(videoobject);
                        addViewByLayer(videoobject, dictionary);
                        userCreateObjectList.add(videoobject);
                        Log.d(DEV, "add VideoObject success");
                    }
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.AudioMemoObjectFormatter")) {
                    Log.d(DEV, "add AudioMemoObjectFormatter");

                    boolean exist = true;
                    if (dictionary.containsKey("XFileName")) {
                        String filePath = Main.loader.LoadMedia(dictionary.get("XFileName").toString());
                        if (!new File(filePath).exists()) {
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                            if (!new File(filePath).exists()) {
                                exist = false;
                            }
                        }
                    }

                    if (exist) {
                        AudioMemoObject audioMemo = new AudioMemoObject(context);
                        audioMemo.imageSection = this;
                        audioMemo.setAttributeDictionary(dictionary);
                        audioMemo.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(audioMemo, dictionary);
                        userCreateObjectList.add(audioMemo);
                    }
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter")) {
                    //互動式微決
                    InteractiveBoardStyleObject interactiveBoardStyleObject = new InteractiveBoardStyleObject(context, dictionary, this);
                    this.interactiveBoardStyleObject = interactiveBoardStyleObject;
                    addViewByLayer(interactiveBoardStyleObject, dictionary);
                    interactiveBoardStyleObject.initial(layoutParams.width, layoutParams.height);
                    userCreateObjectList.add(interactiveBoardStyleObject);

                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter")) {
                    // Finds the already loaded board whose Identifier equals the dictionary's
                    // BoardIdentifier and takes its embedded object for this dictionary, so a
                    // board must be loaded before its embedded objects. Without a match, or with
                    // an empty list, a standalone object is created. Either way it is not placed
                    // through addViewByLayer.
                    EmbeddedObject eo = null;
                    for (int i = 0; i < userCreateObjectList.size(); i++) {
                        if (userCreateObjectList.get(i).getAttribute().get("Identifier").toString().equals(dictionary.get("BoardIdentifier").toString())) {
                            int indexOfEO = ((InteractiveBoardStyleObject) userCreateObjectList.get(i)).getIndexFromEmbeddedObjectDictionary(dictionary);
                            eo = ((InteractiveBoardStyleObject) userCreateObjectList.get(i)).embeddedObjectList.get(indexOfEO);
                            break;
                        } else if (i == userCreateObjectList.size() - 1) {
                            eo = new EmbeddedObject(context);
                        }
                    }
                    if (eo == null) {
                        eo = new EmbeddedObject(context);
                    }
                    eo.setAttributeDictionary(dictionary);
                    userCreateObjectList.add(eo);
                    eo.loadObject();
                }
            }
            // Applies the controller's note visibility and scales each note to the page. Notes
            // that are not ScaleAbleObject throw on the cast and are only logged.
            for (int i = 0; i < userCreateObjectList.size(); i++) {
                if (Main.controller.isNoteHidden) {
                    ((View) userCreateObjectList.get(i)).setVisibility(View.GONE);
                } else {
                    ((View) userCreateObjectList.get(i)).setVisibility(View.VISIBLE);
                }
                try {
                ((ScaleAbleObject) userCreateObjectList.get(i)).reScaling(layoutParams.width, layoutParams.height);
                } catch (Exception e) {
                    Log.d(DEV,"ScaleAbleObject error: " + e.toString());
                }
            }
        } else {
            Log.d(DEV, "userCreateObjectDictionaryArray is null");
        }
        // Runs even when nothing was loaded, so the gallery hint reflects the current list.
        updateGalleryImageByNotes();
    }


    /**
     * Detaches the eight note view kinds from this view and purges those kinds from every layer
     * list. The i-- keeps the loop on the element that slides into the removed slot.
     * userCreateObjectList itself is left to the caller to clear.
     */
    public void removeUserCreateObject() {

        Log.d("changeNoteSource", "ImageSection removeUserCreateObject");

        for (int i = 0; i < userCreateObjectList.size(); i++) {
            UserCreateObject obj = userCreateObjectList.get(i);
            if (obj instanceof BrushObject) {
                this.removeView((BrushObject) obj);
                Log.d("changeNoteSource","remove BrushObject View " + i);
            } else if (obj instanceof StickyObject) {
                this.removeView((StickyObject) obj);
                Log.d("changeNoteSource","remove StickyObject View " + i);
            } else if (obj instanceof WebSearchObject) {
                this.removeView((WebSearchObject) obj);
                Log.d("changeNoteSource","remove WebSearchObject View " + i);
            } else if (obj instanceof HyperLinkObject) {
                this.removeView((HyperLinkObject) obj);
            } else if (obj instanceof EditTextObject) {
                this.removeView((EditTextObject) obj);
            } else if (obj instanceof PhotoObject) {
                this.removeView((PhotoObject) obj);
            } else if (obj instanceof VideoObjectV3) {
                this.removeView((VideoObjectV3) obj);
            } else if (obj instanceof AudioMemoObject) {
                this.removeView((AudioMemoObject) obj);
            }
        }

        for (int key: whiteboardObjectLayerDic.keySet()) {
            ArrayList<View> list = whiteboardObjectLayerDic.get(key);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof BrushObject ||
                        list.get(i) instanceof StickyObject ||
                        list.get(i) instanceof WebSearchObject ||
                        list.get(i) instanceof HyperLinkObject ||
                        list.get(i) instanceof EditTextObject ||
                        list.get(i) instanceof PhotoObject ||
                        list.get(i) instanceof VideoObjectV3 ||
                        list.get(i) instanceof AudioMemoObject) {

                    list.remove(i--);
                }
            }
        }
    }

    /**
     * Every entry must be a View; the cast fails otherwise.
     */
    public void hideUserCreateObject() {
        for (int i = 0; i < userCreateObjectList.size(); i++) {
            UserCreateObject obj = userCreateObjectList.get(i);
            ((View)obj).setVisibility(View.GONE);
        }
    }

    public void showUserCreateObject() {
        for (int i = 0; i < userCreateObjectList.size(); i++) {
            UserCreateObject obj = userCreateObjectList.get(i);
            ((View)obj).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Returns the thumbnail, not the full-resolution background.
     */
    @Override
    public Bitmap getImage() {
        return thumbImage;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    //載入白板物件至LinearLayout
    public void loadWhiteBoardObjectToLinearLayout() {


        // Requires linearLayout, which exists only in scroll-view mode. Only
        // TextViewObjectFormatter2 entries are loaded, and only when random questions are on; the
        // list is created here if needed so loadWhiteobardObject keeps these entries.
        linearLayout.setParent(layoutParams.width, layoutParams.height);
        if (TextViewObjectList == null) {
            TextViewObjectList = new ArrayList<>();
        }
        if (whiteboardObjectDictionaryArray != null) {
            for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++) {
                if (whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.TextViewObjectFormatter2")) {
                    if (Config.randomQuestion) {
                        TextViewObject textobject = new TextViewObject(this.context);
                        textobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        textobject.intital(layoutParams.width, layoutParams.height);
                        linearLayout.addView(textobject, true);
                        TextViewObjectList.add(textobject);
                    }
                }
            }
        }

    }

    /**
     * Answer records shared with the interactive rectangles and essay objects; addRecordToDic
     * replaces entries by ID.
     */
    public HashMap<String, RecordData> recordDictionary;
    /**
     * Whiteboard dictionaries of the page. External inserts append to it and delete removes the
     * first entry whose Identifier matches a deleted object.
     */
    public List<HashMap<String,Object>> whiteboardObjectDictionaryArray;
    private List<InteractionObject> interactionObjectList;

    /**
     * Created by loadWhiteobardObject. Animation lookups, additional files, introductions and sync
     * all search it, so those calls need that load first.
     */
    public ArrayList<Object> whiteBoardObjectList;
    /**
     * Points to this section; set in the constructor and handed to children that need their
     * section.
     */
    ImageSection imageSection;
    public int page;
    public String procdureSliceType;

    /**
     * Builds the whiteboard objects described by their attribute dictionaries
     * and places them into this section.
     */
    public void loadWhiteobardObject()
    {
        // All per-load lists are recreated, except TextViewObjectList, which keeps entries added
        // by loadWhiteBoardObjectToLinearLayout.
        whiteBoardObjectList = new ArrayList<Object>();
        PictureObjectList = new ArrayList<PictureObject>();
        if(TextViewObjectList == null)   //如果沒被建過, 就建之
            TextViewObjectList = new ArrayList<TextViewObject>();
        AnimationPictureObjectList = new ArrayList<AnimationPictureObject>();
        VideoObjectListV2 = new ArrayList<VideoObjectInterface>();
        FlashObjectList = new ArrayList<FlashObject>();
        this.affectObjectList = new ArrayList<AffectObject>();
        // Only SAX mode builds whiteboard objects; other modes leave the lists empty.
        if (Config.useSAXPaser)
        {
            if (whiteboardObjectDictionaryArray == null)
            {
                Log.d(DEV,"whiteboardObjectDictionaryArray is null");
            }
            else
            {
                for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++)
                {
                    String type = whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString();
                    if (type.equals("Hamastar.AddIns.Whiteboard.EllipseObjectFormatter"))
                    {
                        EllipseObject ellipseobject = new EllipseObject(context);
                        ellipseobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        ellipseobject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(ellipseobject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(ellipseobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.LineObjectFormatter"))
                    {
                        LineObject lineobject = new LineObject(context);
                        lineobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        lineobject.intital(layoutParams.width, layoutParams.height);

                        addViewByLayer(lineobject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(lineobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.ArrowLineObjectFormatter"))
                    {
                        ArrowLineObject arrowLineObject = new ArrowLineObject(context);
                        arrowLineObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        arrowLineObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(arrowLineObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(arrowLineObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RectangleObjectFormatter"))
                    {
                        RectangleObject rectangleObject = new RectangleObject(context);
                        rectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        rectangleObject.initial(layoutParams.width, layoutParams.height);

                        addViewByLayer(rectangleObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(rectangleObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.PictureObjectFormatter")) {
                        // With movable pictures enabled, a picture becomes one of three things.
                        // When isPictureDragObject is "1" it becomes a touch rectangle with page
                        // and records. When a connector names it in From or To it becomes a touch
                        // rectangle without them. Otherwise it stays a plain picture. hasPicID
                        // skips pictures that loadInteractionObject already created under the same
                        // identifier.
                        if (Config.InteractivePictureMoveEnable) {
                            String ID = "";
                            if (whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
                                ID = whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
                            }
                            String isPictureDragObject = "";
                            if (whiteboardObjectDictionaryArray.get(i).containsKey("isPictureDragObject")) {
                                isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("isPictureDragObject").toString();
                            }
                            if(isPictureDragObject.equals("1")) {   //一定為可移動或是InteractionPic_單元物件
                                Log.d(DEV,"new InteractiveObj isPictureDragObject id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
                                InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                                interactiveTouchRectangleObject.page = this.page;
                                interactiveTouchRectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                                interactiveTouchRectangleObject.FormatterType = "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
                                interactiveTouchRectangleObject.procdureSliceType = this.procdureSliceType;
                                interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                                interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
                                interactiveTouchRectangleObject.initialPicture(this.motherBoard);
                                if(!hasPicID(interactiveTouchRectangleObject.identifier, interactionObjectList))   //避免重覆建物件
                                {
                                    addViewByLayer(interactiveTouchRectangleObject, whiteboardObjectDictionaryArray.get(i));
                                    this.interactionObjectList.add(interactiveTouchRectangleObject);
                                    addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
                                    whiteBoardObjectList.add(interactiveTouchRectangleObject);
                                }
                            }
                            else if(isPicInConnector(ID))   //如果在可互動的ID裡面, 為可互動物件
                            {
                                Log.d(DEV,"new InteractiveObj isPicInConnector id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
                                InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                                interactiveTouchRectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                                interactiveTouchRectangleObject.FormatterType = "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
                                interactiveTouchRectangleObject.procdureSliceType = this.procdureSliceType;
                                interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
                                interactiveTouchRectangleObject.initialPicture(this.motherBoard);
                                if(!hasPicID(interactiveTouchRectangleObject.identifier, interactionObjectList))   //避免重覆建物件
                                {
                                    addViewByLayer(interactiveTouchRectangleObject, whiteboardObjectDictionaryArray.get(i));
                                    this.interactionObjectList.add(interactiveTouchRectangleObject);
                                    addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);    //加進ImageSection的Interact list中
                                    whiteBoardObjectList.add(interactiveTouchRectangleObject);
                                }
                            }
                            else
                            {
                                PictureObject pictureobject = new PictureObject(context);

                                pictureobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                                pictureobject.intital(layoutParams.width, layoutParams.height);

                                // A picture is kept only when its image was set as background.
                                if (pictureobject.getBackground() != null)
                                {
                                    if(pictureobject.identifier.equals("043e5964-5b62-49c4-ba09-e9d948f3cd34"))
                                        Log.d("20131101","PictureObject 加入圖片, 目前頁碼" + Main.controller.CurrentSlice);
                                    PictureObjectList.add(pictureobject);

                                    addViewByLayer(pictureobject, whiteboardObjectDictionaryArray.get(i));
                                    whiteBoardObjectList.add(pictureobject);
                                }
                            }
                        }
                        else
                        {
                            PictureObject pictureobject = new PictureObject(context);

                            pictureobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureobject.intital(layoutParams.width, layoutParams.height);

                            if (pictureobject.getBackground() != null)
                            {
                                PictureObjectList.add(pictureobject);

                                addViewByLayer(pictureobject, whiteboardObjectDictionaryArray.get(i));
                                whiteBoardObjectList.add(pictureobject);
                            }
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.TextObjectFormatter"))
                    {
                        if (Config.isTextObjectEnable)
                        {
                            TextObject textobject = new TextObject(context);
                            textobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            textobject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(textobject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(textobject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.TextViewObjectFormatter"))
                    {
                        if (Config.randomQuestion)
                        {
                            TextViewObject textobject = new TextViewObject(context);
                            textobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            textobject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(textobject, whiteboardObjectDictionaryArray.get(i));
                            TextViewObjectList.add(textobject);
                            whiteBoardObjectList.add(textobject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter"))
                    {
                        BrushObject brushobject = new BrushObject(context);

                        brushobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        brushobject.initital(layoutParams.width, layoutParams.height);

                        addViewByLayer(brushobject, whiteboardObjectDictionaryArray.get(i));

                        whiteBoardObjectList.add(brushobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.VideoObjectFormatter"))
                    {
                        // While editing the book, videos are V3 objects; in reading mode they are
                        // V2 objects. Both kinds go into VideoObjectListV2.
                        if (GlobalSetting.isEditBook)
                        {
                            VideoObjectV3 videoobjectV3 = new VideoObjectV3(context);
                            videoobjectV3.imageSection = this;
                            videoobjectV3.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            videoobjectV3.setParent(this.layoutParams.width, this.layoutParams.height);
                            videoobjectV3.parseXml();
                            videoobjectV3.page = this.page;
                            this.VideoObjectListV2.add(videoobjectV3);

                            addViewByLayer(videoobjectV3, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(videoobjectV3);
                        }
                        else
                        {
                            VideoObjectV2 videoobjectV2 = new VideoObjectV2(context);
                            videoobjectV2.imageSection = this;
                            videoobjectV2.setPage(this.page);
                            videoobjectV2.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            videoobjectV2.setParent(this.layoutParams.width, this.layoutParams.height);
                            videoobjectV2.parseXml();
                            this.VideoObjectListV2.add(videoobjectV2);

                            addViewByLayer(videoobjectV2, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(videoobjectV2);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.FlashObjectFormatter"))
                    {
                        FlashObject flashobject = new FlashObject(context);

                        flashobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        flashobject.intital(layoutParams.width, layoutParams.height);
                        this.FlashObjectList.add(flashobject);
                        addViewByLayer(flashobject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(flashobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.AdditionalFileObjectFormatter"))
                    {
                        AdditionalFileObject additionalFileObject = new AdditionalFileObject(context);
                        additionalFileObject.page = this.page;
                        additionalFileObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        additionalFileObject.setThisRelativeLayout(this);
                        additionalFileObject.initial(layoutParams.width, layoutParams.height);

                        additionalFileObject.AdditionalFileInitial();
                        additionalFileObject.parentParams="";
                        // When files open without an Intent, the object gets either the parent
                        // view or this section, depending on configuration, together with the
                        // video list.
                        if (Config.additionalFileNotUseIntent) {
                            if(Config.isParentViewMethodEnable) {
                                additionalFileObject.setParentView(this);
                            } else {
                                additionalFileObject.setImageSection(this);
                            }
                            additionalFileObject.setVideoObjectListV2(this.VideoObjectListV2);
                        }

                        addViewByLayer(additionalFileObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(additionalFileObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RotationImageObjectFormatter"))
                    {
                        if (Config.isRotationImageEnable)
                        {
                            RotationImageObject rotationImageObject = new RotationImageObject(context);
                            rotationImageObject.setImageSection(this);
                            rotationImageObject.page = this.page;
                            rotationImageObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            rotationImageObject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(rotationImageObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(rotationImageObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.SlideshowObjectFormatter"))
                    {
                        if (Config.isSlideshowObjectEnable)
                        {
                            SlideshowObject slideshowObject = new SlideshowObject(context);
                            slideshowObject.setPage(page);
                            slideshowObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            slideshowObject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(slideshowObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(slideshowObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.PanoramaObjectFormatter"))
                    {
                        if (Config.isPanoramaObjectEnable)
                        {
                            PanoramaObject panoramaObject = new PanoramaObject(context);
                            panoramaObject.page = this.page;
                            panoramaObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            panoramaObject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(panoramaObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(panoramaObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.MaskingRectangleObjectFormatter"))
                    {
                        MaskObject maskObject = new MaskObject(context);
                        maskObject.page = this.page;
                        maskObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        maskObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(maskObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(maskObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.AnimationPictureObjectFormatter"))
                    {
                        if (Config.isAnimationPictureEnable)   //如果能播動畫圖
                        {
                            AnimationPictureObject animationPictureObject = new AnimationPictureObject(context);
                            animationPictureObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            animationPictureObject.intital(layoutParams.width, layoutParams.height);

                            addViewByLayer(animationPictureObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(animationPictureObject);
                            this.AnimationPictureObjectList.add(animationPictureObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.IntroductionObjectFormatter"))
                    {
                        IntroductionObject introductionObject = new IntroductionObject(context);
                        introductionObject.page = this.page;
                        introductionObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        introductionObject.setOutParent(layoutParams.width, layoutParams.height);
                        introductionObject.initial(layoutParams.width, layoutParams.height);
                        introductionObject.setParentView(this);
                        introductionObject.setVideoObjectListV2(this.VideoObjectListV2);
                        addViewByLayer(introductionObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(introductionObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter"))
                    {
                        // Chosen in order: any ScrollType other than Default gives a cover flow,
                        // then Paging "true" a paging scroller started from its end, then Looping
                        // "true" a looping scroller, otherwise a normal one. ScrollType "Default"
                        // with Paging "false" and Looping "true" gives the looping kind.
                        if (whiteboardObjectDictionaryArray.get(i).containsKey("ScrollType") && (!whiteboardObjectDictionaryArray.get(i).get("ScrollType").equals("Default")))  //非預設的捲軸模式, 有其他模型
                        {
                            CoverFlowObject coverFlowObject = new CoverFlowObject(context);
                            coverFlowObject.page = this.page;
                            coverFlowObject.setImageSection(this);
                            coverFlowObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            coverFlowObject.intital(layoutParams.width, layoutParams.height);
                            coverFlowObject.parseXml();
                            addViewByLayer(coverFlowObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(coverFlowObject);
                        }
                        else if (whiteboardObjectDictionaryArray.get(i).containsKey("Paging") && (whiteboardObjectDictionaryArray.get(i).get("Paging").equals("true")))   //如果為分頁模式
                        {
                            PictureScrollPagingObject pictureScrollObject = new PictureScrollPagingObject(context);
                            pictureScrollObject.page = this.page;
                            pictureScrollObject.setImageSection(this);
                            pictureScrollObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureScrollObject.intital(layoutParams.width, layoutParams.height);
                            pictureScrollObject.parseXml();
                            addViewByLayer(pictureScrollObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(pictureScrollObject);
                            pictureScrollObject.StartFromEnd();
                        }
                        else if (whiteboardObjectDictionaryArray.get(i).containsKey("Looping") && (whiteboardObjectDictionaryArray.get(i).get("Looping").equals("true")))   //如果為循環模式
                        {
                            PictureScrollLoopingObject pictureScrollObject = new PictureScrollLoopingObject(context);
                            pictureScrollObject.page = this.page;
                            pictureScrollObject.setImageSection(this);
                            pictureScrollObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureScrollObject.intital(layoutParams.width, layoutParams.height);
                            pictureScrollObject.parseXml();
                            addViewByLayer(pictureScrollObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(pictureScrollObject);
                        }
                        else   //普通捲軸
                        {
                            PictureScrollNormalObject pictureScrollObject = new PictureScrollNormalObject(context);
                            pictureScrollObject.page = this.page;
                            pictureScrollObject.setImageSection(this);
                            pictureScrollObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureScrollObject.intital(layoutParams.width, layoutParams.height);
                            pictureScrollObject.parseXml();
                            addViewByLayer(pictureScrollObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(pictureScrollObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.HtmlScriptObjectFormatter"))
                    {
                        HtmlScriptObject webObject = new HtmlScriptObject(context);
                        webObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        webObject.intital(layoutParams.width, layoutParams.height);
                        webObject.parseXml();
                        addViewByLayer(webObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(webObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RQSendObjectFormatter"))
                    {
                        // Random-question send and reset objects are added with plain addView, so
                        // they are in neither the layer map nor whiteBoardObjectList.
                        Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
                        RQSendObject rqObj = new RQSendObject(this.context);
                        rqObj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        rqObj.intital(layoutParams.width, layoutParams.height);
                        rqObj.parseXml();
                        addView(rqObj);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RQResetObjectFormatter"))
                    {
                        Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
                        RQResetObject rqObj = new RQResetObject(this.context);
                        rqObj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        rqObj.intital(layoutParams.width, layoutParams.height);
                        rqObj.parseXml();
                        addView(rqObj);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.SequencePlayObjectFormatter"))
                    {
                        SequensePlayObject sequensePlayObject = new SequensePlayObject(this.context);
                        sequensePlayObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        sequensePlayObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(sequensePlayObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(sequensePlayObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.SequenseAnimationPictureObjectFormatter"))
                    {
                        SequenseAnimationPictureObject sequenseAnimationPictureObject = new SequenseAnimationPictureObject(this.context);
                        sequenseAnimationPictureObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        sequenseAnimationPictureObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(sequenseAnimationPictureObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(sequenseAnimationPictureObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.MutableAnimationAreaObjectFormatter"))
                    {
                        MutableAnimationAreaObject mutableAnimationAreaObject = new MutableAnimationAreaObject(this.context);
                        mutableAnimationAreaObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        mutableAnimationAreaObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(mutableAnimationAreaObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(mutableAnimationAreaObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.AnimationGroupPlayerObjectFormatter"))
                    {
                        AnimationGroupPlayerObject animationGroupPlayerObject = new AnimationGroupPlayerObject(this.context);
                        animationGroupPlayerObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        animationGroupPlayerObject.FormatterType = type;
                        animationGroupPlayerObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(animationGroupPlayerObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(animationGroupPlayerObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.ErasingPictureObjectFormatter"))
                    {
                        ErasingPictureObject erasingPictureObject = new ErasingPictureObject(this.context);
                        erasingPictureObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        erasingPictureObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(erasingPictureObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(erasingPictureObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.CarouselObjectFormatter"))
                    {
                        CarouselObject carouselObject = new CarouselObject(this.context);
                        carouselObject.setImageSection(this);
                        carouselObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        carouselObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(carouselObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                        whiteBoardObjectList.add(carouselObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter")) {
                        ExamFinishRectangleObject examFinishRectangleObject = new ExamFinishRectangleObject(this.context);
                        // This object receives the whole dictionary array and its own index, not a
                        // single dictionary.
                        examFinishRectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray, i);
                        examFinishRectangleObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(examFinishRectangleObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(examFinishRectangleObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
                        HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
                        hyperLinkObject.page = this.page;
                        hyperLinkObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        hyperLinkObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(hyperLinkObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(hyperLinkObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.EditTextObjectFormatter")) {
                        EditTextObject editTextObject = new EditTextObject(context);
                        editTextObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        editTextObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(editTextObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(editTextObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.AffectObjectFormatter")) {
                        // Affect objects also go into affectObjectList, which affectAction and
                        // getCurrentSelectedAffectObjectCount read.
                        AffectObject affectObject = new AffectObject(context);
                        affectObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        affectObject.imageSection = this.imageSection;
                        affectObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(affectObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(affectObject);
                        this.affectObjectList.add(affectObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.AffectFinishObjectFormatter")) {
                        AffectFinishObject affectFinishObject = new AffectFinishObject(context);
                        affectFinishObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        affectFinishObject.imageSection = this.imageSection;
                        affectFinishObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(affectFinishObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(affectFinishObject);
                    }
                }
            }
        }
    }


	// Views grouped by their layer index
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;

	/**
	 * Highest layer index recorded so far; the ordering methods walk layers 0 up to and including
	 * this value.
	 */
	int layerMax;
		
	
	/**
	 * True when any connector among the interaction objects names ID as its From or To end;
	 * interactionObjectList must already exist.
	 */
	public boolean isPicInConnector(String ID){
		boolean check = false;
		for(int i = 0; i < interactionObjectList.size(); i++){
			if(interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")){
				if(ID.equals(((ConnectorObject)interactionObjectList.get(i)).From) ||ID.equals( ((ConnectorObject)interactionObjectList.get(i)).To)){
					check = true;
					break;
				}
				
			}
		}
		return check;
	}
	
	
	/**
	 * Builds both rectangles from location plus size. The first touch rectangle that overlaps the
	 * picture gets the picture's XFileName written into its own attribute dictionary and is
	 * returned; otherwise the result is null. Rect.intersects is strict, so a picture spanning x 0
	 * to 100 and a rectangle starting at x 100 do not overlap.
	 */
	public InteractiveTouchRectangleObject isPicIntersectInteractTouchObject(HashMap<String,Object> pic){
		int left = Integer.parseInt(pic.get("BoundaryPoint.Bounds.Location.X").toString());
		int top = Integer.parseInt(pic.get("BoundaryPoint.Bounds.Location.Y").toString());
		int right = left + Integer.parseInt(pic.get("BoundaryPoint.Bounds.Size.Width").toString());
		int bottom = top + Integer.parseInt(pic.get("BoundaryPoint.Bounds.Size.Height").toString());
		Rect rect = new Rect(left,top,right,bottom);
		
		for(int i = 0; i < interactionObjectList.size(); i++){
			if(interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")){
				HashMap<String, Object> temp = ((InteractiveTouchRectangleObject)interactionObjectList.get(i)).attributeDictionary;
				left = Integer.parseInt(temp.get("BoundaryPoint.Bounds.Location.X").toString());
				top = Integer.parseInt(temp.get("BoundaryPoint.Bounds.Location.Y").toString());
				right = left + Integer.parseInt(temp.get("BoundaryPoint.Bounds.Size.Width").toString());
				bottom = top + Integer.parseInt(temp.get("BoundaryPoint.Bounds.Size.Height").toString());
				Rect rect2 = new Rect(left,top,right,bottom);
				
				if(Rect.intersects(rect, rect2)){
					temp.put("XFileName", pic.get("XFileName"));
					return (InteractiveTouchRectangleObject)interactionObjectList.get(i);
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Only in layer mode and only when the dictionary has a LayerIndex. Every entry identical to
	 * obj is removed from that layer's list; the view stays a child.
	 */
	public void removeViewFromLayerDic(Object obj,Object dic){
		if (Config.layerIndexEnable) {
			if(((HashMap<String, Object>)dic)
					.containsKey("LayerIndex")){
				int index = Integer
						.valueOf(((HashMap<String, Object>)dic).get(
								"LayerIndex").toString());
				if (whiteboardObjectLayerDic.containsKey(index)) {
					ArrayList<View> viewList = whiteboardObjectLayerDic.get(index);			
					for(int i=0;i<viewList.size();i++){
						if(viewList.get(i)==obj){
							viewList.remove(i);
							i--;
						}
					}
				}
			}
		}	
	}
	
	/**
	 * In layer mode the view is only recorded under its LayerIndex, and adjustLayer later adds it
	 * as a child; a dictionary without LayerIndex is then neither recorded nor added. Otherwise
	 * the view is added at once, and a missing LayerIndex is written back as the child count after
	 * adding: the first child of an empty section gets 1.
	 */
	public void addViewByLayer(Object obj,Object dic){
		if (Config.layerIndexEnable) {
			if(((HashMap<String, Object>)dic)
					.containsKey("LayerIndex")){
				int index = Integer
						.valueOf(((HashMap<String, Object>)dic).get(
								"LayerIndex").toString());
				if (whiteboardObjectLayerDic.containsKey(index)) {
					whiteboardObjectLayerDic.get(index).add(((View)obj));
				} else {
					whiteboardObjectLayerDic
							.put(index, new ArrayList<View>());
					whiteboardObjectLayerDic.get(index).add(((View)obj));
				}
				if(index>layerMax){
					layerMax=index;
				}	
				
			}
		} else {
			addView(((View)obj));
			int index=0;
			if(!((HashMap<String, Object>)dic).containsKey("LayerIndex")){
				((HashMap<String, Object>)dic).put("LayerIndex", this.getChildCount());
				index=this.getChildCount();
			}else{
				index=	Integer
						.valueOf(((HashMap<String, Object>)dic).get(
								"LayerIndex").toString());
			}
		
			if(index>layerMax){
				layerMax=index;
			}	
			if (whiteboardObjectLayerDic.containsKey(index)) {
				whiteboardObjectLayerDic.get(index).add(((View)obj));
			} else {
				whiteboardObjectLayerDic
						.put(index, new ArrayList<View>());
				whiteboardObjectLayerDic.get(index).add(((View)obj));
			}
		
			if(((HashMap<String, Object>)dic).get("Identifier")!=null){
				Log.i("LayerIndex", ((HashMap<String, Object>)dic).get("Identifier")+"  index="+index);
			}
		}	
	}
	
	
	/**
	 * Lifts the target above the current top. With layerMax 5 and the target at 2, the target
	 * moves to 6 and layerMax becomes 6. layerMax grows by one even when the target is already at
	 * the top. The target must implement LayerAbleChangedObject.
	 */
	public void bringToFront(View targetView){

		int layerIndexMax=layerMax;
		if (((LayerAbleChangedObject) targetView).getLayerIndex() < layerIndexMax)
			{
				Log.d(DEV, "移到最上層  targetView from "
						+ ((LayerAbleChangedObject) targetView).getLayerIndex() + " to "
						+ (layerIndexMax + 1) );
				((LayerAbleChangedObject) targetView).setLayerIndex(layerIndexMax + 1);
			}
		if(layerMax<layerIndexMax+1){
			layerMax=layerIndexMax + 1;
		}
			
		updateLayer();
	}
    
	/**
	 * Swaps indices with the child holding the smallest index above the target's; among equal
	 * candidates the later child wins because of the <= test. With the target at 2 and others at 3
	 * and 5, the target takes 3 and that child takes 2. The layout is rebuilt even when no
	 * candidate exists.
	 */
	public void bringForward(View targetView) {
		int largeMin=layerMax;
		View exchangeView=null;
		int targetViewLayer=((LayerAbleChangedObject) targetView).getLayerIndex();
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() > targetViewLayer && ((LayerAbleChangedObject) view).getLayerIndex()<=largeMin) {
						largeMin = ((LayerAbleChangedObject) view).getLayerIndex();
						exchangeView=view;
						
					}
				}
			}
		}
		if (exchangeView != null) {
			Log.d(DEV, "上移一層  targetView from " + targetViewLayer + " to " +largeMin );
			((LayerAbleChangedObject) exchangeView).setLayerIndex(targetViewLayer);
			((LayerAbleChangedObject) targetView).setLayerIndex(largeMin);												
				
		}
		updateLayer();
	}
	
	/**
	 * Mirror of bringForward: swaps with the child holding the largest index below the target's,
	 * and among equal candidates the first one found wins.
	 */
	public void bringBackward(View targetView) {
		int largeMax=-1;
		View exchangeView=null;
		int targetViewLayer=((LayerAbleChangedObject) targetView).getLayerIndex();
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() < targetViewLayer && ((LayerAbleChangedObject) view).getLayerIndex()>largeMax) {
						largeMax = ((LayerAbleChangedObject) view).getLayerIndex();
						exchangeView=view;
						
					}
				}
			}
		}
		if (exchangeView != null) {
			Log.d(DEV, "下移一層  targetView from " + targetViewLayer + " to " +largeMax );
			((LayerAbleChangedObject) exchangeView).setLayerIndex(targetViewLayer);
			((LayerAbleChangedObject) targetView).setLayerIndex(largeMax);					
		}
			
		updateLayer();
	}
	
	/**
	 * A target already at 0 is left alone and nothing is rebuilt. Otherwise every other
	 * layer-aware child moves up one and the target takes 0: with the target at 3 and others at 0,
	 * 1 and 5, they become 1, 2 and 6.
	 */
	public void bringToBack(View targetView) {
		
				if (((LayerAbleChangedObject) targetView).getLayerIndex() == 0) {
					Log.d(DEV, "已經是最底層");
				} else {
					for (int i = 0; i < this.getChildCount(); i++) {
						View view = this.getChildAt(i);
						if (view != targetView) {
							if (view instanceof LayerAbleChangedObject) {
								((LayerAbleChangedObject) view)
										.setLayerIndex(((LayerAbleChangedObject) view)
												.getLayerIndex() + 1);
							}
						}
					}
					
					Log.d(DEV, "移到最下層  targetView from "
							+ ((LayerAbleChangedObject) targetView).getLayerIndex() + " to "
							+ 0); 
					((LayerAbleChangedObject) targetView).setLayerIndex(0);
					layerMax+=1;
					updateLayer();
		}	
	}
	
    /**
     * Only children that implement LayerAbleChangedObject and have an index from 0 to layerMax are
     * added back, and within a layer they keep their previous relative order. Of the watermarks,
     * only TrialPicture is restored.
     */
    public void updateLayer(){
		   // Rebuild the layer map from the current children, then re-add them in layer order
		   whiteboardObjectLayerDic.clear();
		   for (int i = 0; i < this.getChildCount(); i++) {
				View view = this.getChildAt(i);
				if (view instanceof LayerAbleChangedObject) {
					int index = ((LayerAbleChangedObject) view).getLayerIndex();
					if (whiteboardObjectLayerDic.containsKey(index)) {
						whiteboardObjectLayerDic.get(index).add(view);
					} else {
						whiteboardObjectLayerDic
								.put(index, new ArrayList<View>());
						whiteboardObjectLayerDic.get(index).add(view);
					}
				}
			}
			
			this.removeAllViews();
			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> list = whiteboardObjectLayerDic.get(i);

					for (int j = 0; j < list.size(); j++) {
						this.addView(list.get(j));
					}

				}
			}
			// Keep the trial watermark on top
			if (TrialPicture != null) {
				if (TrialPicture.getParent() == null) {
					addView(TrialPicture);
				}
				TrialPicture.bringToFront();
			}
			if (TrialPicture != null) {
				if (!Config.enableWatermark || beforeWaterMarkOpenDate) {
					TrialPicture.setVisibility(View.GONE);
				}
			}
	   
	    }
    
    /**
     * Unlike adjustLayer this removes nothing: it walks layers upward, bringing each attached view
     * to the front and adding detached ones, so the highest layer ends on top. The watermarks are
     * raised last, and the text watermark has no visibility check.
     */
    public void adjustLayerByBringToFront() {
		if (Config.layerIndexEnable) {
			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> list = whiteboardObjectLayerDic
							.get(i);

					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getParent() == null)
							addView(list.get(j));
						else {
							list.get(j).bringToFront();
							list.get(j).invalidate();
						}
					}
				}
			}

		}
		// Keep the watermarks on top
		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (!Config.enableWatermark || beforeWaterMarkOpenDate) {
				TrialPicture.setVisibility(View.GONE);
			}
		}
		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}
		if (CenterTrialPicture != null) {
			if (!Config.getEnableCenterWatermark()) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}
		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}
	}
    
	/**
	 * Call once all loading is done; it only forwards the finish message.
	 */
	public void loadAllFinish() {
		sendFinishHandlerMsg();
	}
    
    /**
     * In layer mode every child is removed and the recorded views are re-added layer by layer, so
     * children not recorded in the map are dropped. Outside layer mode the children stay and only
     * the watermarks are re-raised.
     */
    public void adjustLayer(){
		if (Config.layerIndexEnable) {
			Log.d(DEV, "adjustLayer layerMax+1 = " + (layerMax + 1));
			removeAllViews();
			if (whiteboardObjectLayerDic == null )
				Log.d(DEV, "whiteboardObjectLayerDic is null" );

			for (int i = 0; i < layerMax + 1; i++) {
				Log.d(DEV, "i =" + i);
				if (whiteboardObjectLayerDic.containsKey(i)) {
					Log.d(DEV, "whiteboardObjectLayerDic containsKey "+i);
					ArrayList<View> list = whiteboardObjectLayerDic.get(i);
					Log.d(DEV, "list size " + list.size());

					for (int j = 0; j < list.size(); j++) {
						addView(list.get(j));
						Log.d(DEV, "addView " + list.get(j));
					}

				}
			}
			
			for(Integer ky: whiteboardObjectLayerDic.keySet()){	                
                Log.d(DEV, "whiteboardObjectLayerDic ky=>"+ky);
              
            }
		}	
		// Keep the watermarks on top
		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}
		if (TrialPicture != null) {
			if (!Config.enableWatermark || beforeWaterMarkOpenDate) {
				TrialPicture.setVisibility(View.GONE);
			}
		}
		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}
		if (CenterTrialPicture != null) {
			if (!Config.getEnableCenterWatermark()) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}
		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}
	}

	/**
	 * Calls AutoPlay on every video and Flash object; each object decides for itself whether to
	 * start.
	 */
	@Override
    public void autoPlayMedia(){
		if (VideoObjectListV2 != null) {
            for(VideoObjectInterface videoObject:VideoObjectListV2){
				videoObject.AutoPlay();
			}
        } 	
		if(FlashObjectList!=null){
			for(FlashObject falsh:FlashObjectList){
				falsh.AutoPlay();
			}
			
		} 	
    }

    @Override
    public void autoPlayMovie() {
		if (VideoObjectListV2 != null) {
            for(VideoObjectInterface videoObject:VideoObjectListV2){
				videoObject.AutoPlay();
			}
        }
    }

	/**
	 * With an animation group, the group resets itself; without one, each whiteboard object resets
	 * its own animation.
	 */
	public void resetAnimation() {
		if (Config.enableAnimation) {
			if (animationGroup != null) {
				animationGroup.reset();
			} else {
				for (int i = 0; i < whiteBoardObjectList.size(); i++) {
					if (whiteBoardObjectList.get(i) instanceof WhiteBoardObjectBase) {
						((WhiteBoardObjectBase) whiteBoardObjectList.get(i))
								.resetAnimation();
					}
				}
			}
		}
	}

		/**
		 * Sends "Shake" to every direct child that is an AnimationObject; a failure in one child
		 * does not stop the rest.
		 */
		public void deviceShakeBegan() {

			for (int i = 0; i < this.getChildCount(); i ++) {
				try{
					if(this.getChildAt(i) instanceof AnimationObject)
						((AnimationObject)this.getChildAt(i)).startAnimation("Shake");
				}catch(Exception e) {
					
				}
			}
			
		}

	public void playBlowAnimation() {

		for (int i = 0; i < this.getChildCount(); i ++) {
			try{
				if(this.getChildAt(i) instanceof AnimationObject)
					((AnimationObject)this.getChildAt(i)).startAnimation("Blow");
			}catch(Exception e) {
				
			}
		}
		
	}
    /**
     * Sends "Play" to every animating direct child, only when animation is enabled.
     */
    public void playAnimation() {

		if(Config.enableAnimation){
			Log.i(DEV,page+" playAnimation");
	        for (int i = 0; i < this.getChildCount(); i ++) {
	        	try{
					if(this.getChildAt(i) instanceof AnimationObject)
						((AnimationObject)this.getChildAt(i)).startAnimation("Play");
				}catch(Exception e) {
					
				}
			}
    	}
    }

	/**
	 * The first set with the identifier jumps to its final state. A sequenced set, one whose
	 * sequence is not -1, also advances the played counter: skipping sequence 2 while the counter
	 * is 2 makes it 3, so the next automatic set can run.
	 */
	public void skipAnimationSet(String setIdentifier) {
		if (Config.enableAnimation) {
			if (animationGroup != null) {
				if (animationGroup.animationSetArray != null) {
					for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
						AnimationSet animationSet = animationGroup.animationSetArray
								.get(i);
						if (animationSet.getIdentifier().equals(setIdentifier)) {
							playAnimationWithAnimationSet(animationSet, true,
									null);

							if (animationSet.getSequence() != -1) {
								animationGroup._animationPlayedSequence++;
							}

							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on a worker thread. A call while playing only clears the flag, which stops the running
	 * worker. Otherwise open files are closed and the identifiers are played in order: each
	 * matching file is opened and polled until it closes, then the next identifier follows.
	 * Clearing the flag while a file is open closes it and ends the sequence. The object's
	 * isShowPlayingState is restored each time.
	 */
	public void playAdditionalFileObject(ArrayList<String> setIdentifier){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(isPlayingAdditionalFileObject){
					isPlayingAdditionalFileObject = false;
				}else{
					closeAdditionalFileObject();
					isPlayingAdditionalFileObject = true;
					if (whiteBoardObjectList != null &&
							isPlayingAdditionalFileObject) {
						for (int i2 = 0; i2 < setIdentifier.size(); i2++) {
							objectLoop:
							for (int i = 0; i < whiteBoardObjectList.size(); i++) {
								Object object = whiteBoardObjectList.get(i);
								if (object instanceof AdditionalFileObject&&isPlayingAdditionalFileObject) {
									if (((AdditionalFileObject) object).Identifier.equals(setIdentifier.get(i2))&&isPlayingAdditionalFileObject) {
										boolean isShowPlayingState = ((AdditionalFileObject)object).isShowPlayingState;
										((AdditionalFileObject)object).isShowPlayingState = true;
										((AdditionalFileObject)object).openAdditionalFile(false);
										// Wait until the file is closed or playback is stopped
										do {
											if (!((AdditionalFileObject)object).isOpening) {
												((AdditionalFileObject)object).isShowPlayingState = isShowPlayingState;
												break objectLoop;
											}
										} while (isPlayingAdditionalFileObject);
										((AdditionalFileObject)object).closeAdditionalFile(false);
										((AdditionalFileObject)object).isShowPlayingState =isShowPlayingState;
										return;
									}
									if(!isPlayingAdditionalFileObject)
										return;
								} else if(!isPlayingAdditionalFileObject) {
									return;
								}
							}
						}
					} else {
						isPlayingAdditionalFileObject = false;
					}
				}
			}
		}).start();
	}

	/**
	 * Closes every additional file that is currently open.
	 */
	public void closeAdditionalFileObject(){
		if (whiteBoardObjectList != null) {
			for (int i = 0; i < whiteBoardObjectList.size(); i++) {
				Object object = whiteBoardObjectList.get(i);
				if(object instanceof AdditionalFileObject){
					if (((AdditionalFileObject)object).isOpening) {
						((AdditionalFileObject)object).closeAdditionalFile(false);
					}
				}
			}
		}
	}

	 /**
	  * Needs animationGroup. Returns isPlaying of the first set with the identifier, or false when
	  * none matches.
	  */
	 public boolean isAnimationPlaying(String setIdentifier) {
		boolean isPlay = false;
		if (animationGroup.animationSetArray != null) {
			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				if (animationSet.getIdentifier().equals(setIdentifier)) {
					isPlay = animationSet.isPlaying;
					return isPlay;
				}
			}
		}
		return isPlay;
	 }

	 /**
	  * Runs only when a set with the identifier is found and not already playing. It is marked as
	  * playing and started at once, without the set's start delay. For a set with sequence 2, sets
	  * 0 and 1 first jump to their final states, then this set plays and the counter becomes 3.
	  */
	 public void playAnimationSet(String setIdentifier){
        if(Config.enableAnimation){
	    	if(animationGroup != null){
				if(animationGroup.animationSetArray != null){
					Log.i(DEV,page+" animationGroup.animationSetArray size = "+animationGroup.animationSetArray.size());
		           for(int i = 0; i < animationGroup.animationSetArray.size(); i++){
		               AnimationSet animationSet = animationGroup.animationSetArray.get(i);
					   Log.d(DEV,"Set Identifier="+animationSet.getIdentifier());
		               if(animationSet.getIdentifier().equals(setIdentifier) && !animationSet.isPlaying){
						    animationSet.isPlaying = true;

					// Skip every earlier set in sequence order before playing this one
                	  for(int sequence = 0; sequence < animationSet.getSequence();sequence ++ )	
                	  {
                		  Log.d("1118","sequence="+sequence);
                		  for(int getseq = 0; getseq < animationGroup.animationSetArray.size(); getseq++){
                			  AnimationSet getsequence = animationGroup.animationSetArray.get(getseq);
      		            
                			   if(getsequence.getSequence()== sequence)
                			   {     
                				   Log.d("1118","skip="+getsequence.getSequence()+ "  "+ getsequence.getIdentifier());
                				   playAnimationWithAnimationSet(getsequence, true, null);
                				   break;
                			   }
                			 	
                		  }
                		 }		  
			     
					playAnimationWithAnimationSet(animationSet, false, null);
					animationGroup._animationPlayedSequence = animationSet.getSequence();
				if ( animationSet.getSequence() != -1 )
						animationGroup._animationPlayedSequence ++;
		   	        return;
		            }
	            }
		    }
        }
     }
	}




    /**
     * Schedules at most one automatic set per call: the first Auto set that is unsequenced or
     * whose sequence equals the played counter. When the group is animating and that set waits for
     * everything to finish, nothing is scheduled. A repeat of -1 schedules every time, and a
     * positive repeat counts down, so a set with repeat 2 is scheduled on two calls. The delay is
     * the start time in seconds times 1000, 1.5 giving 1500 ms, and sequenced sets advance the
     * counter even when not scheduled.
     */
    public void autoPlayAnimation() {
        if (!Config.enableAnimation)
            return;

        Log.i(DEV, page + " autoPlayAnimation");
        if (animationGroup != null) {
            if (animationGroup.animationSetArray == null)
                return;
            Log.i(DEV, page + " animationGroup.animationSetArray size = " + animationGroup.animationSetArray.size());
            for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
                AnimationSet animationSet = animationGroup.animationSetArray.get(i);

                Log.i(DEV, page + " " + animationSet.getStartType() + ", " + animationSet.getSequence() + " " + animationGroup._animationPlayedSequence);

                if (!animationSet.getStartType().equals("Auto"))
                    continue;

                if (animationSet.getSequence() == -1 ||
                        (animationSet.getSequence() >= 0 && animationSet.getSequence() == animationGroup._animationPlayedSequence)) {

                    Log.i(DEV, page + " isAnimating=" + animationGroup.isAnimating());
                    //等待動畫播放
                    if (animationGroup.isAnimating()) {     //動畫播放中
                        if (animationSet.waitAllComplete()) {   //必須等所有動畫播放完成
                            break;
                        }
                    }

                    Log.i(DEV, page + " start PlayAnimation");
                    preAnimationSet = animationSet;
                    if (animationSet.repeat - 1 >= 0 || animationSet.repeat == -1) {
                        Message mess = new Message();
                        mess.what = 1;
                        mess.obj = animationSet;
                        animationHandler.sendMessageDelayed(mess, (long) (animationSet.getStartTime() * 1000));
                        if (animationSet.repeat > 0)
                            animationSet.repeat--;
                    }
                    if (animationSet.getSequence() != -1)
                        animationGroup._animationPlayedSequence++;

                    break;
                }

            }
        } else {
            // Without a group, each whiteboard object is asked to start its Auto animation;
            // objects that are not AnimationObject fail the cast silently.
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).startAnimation("Auto");
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Starts the microphone once, as soon as any whiteboard object needs it; entries that are not
     * WhiteBoardObjectBase fail the cast and are skipped.
     */
    public void autoStartMicrophone() {
        for (int i = 0; i < whiteBoardObjectList.size(); i++) {
            try {
                WhiteBoardObjectBase whiteBoardObject = (WhiteBoardObjectBase) whiteBoardObjectList.get(i);
                if (whiteBoardObject.needMicrophone) {
                    Main.controller.microphoneStart();
                    break;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same pattern as the microphone, for the gravity sensor.
     */
    public void autoStartSensor() {
        for (int i = 0; i < whiteBoardObjectList.size(); i++) {
            try {
                WhiteBoardObjectBase whiteBoardObject = (WhiteBoardObjectBase) whiteBoardObjectList.get(i);
                if (whiteBoardObject.needSenser) {
                    Main.controller.gravitySensorStart();
                    break;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * True while the group is animating, or when some Group-start set with this group ID is
     * unsequenced or is next in sequence. animationSetArray must be non-null when a group exists.
     */
    public boolean hasNextGroupAnimation(String groupID) {

        if (animationGroup != null) {

            for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
                AnimationSet animationSet = animationGroup.animationSetArray.get(i);

                Log.i(DEV, page + " " + animationSet.getStartType() + ", " + animationSet.getSequence() + " " + animationGroup._animationPlayedSequence);

                if (animationGroup.isAnimating() ||
                        (animationSet.getStartType().equals("Group") &&
                                animationSet.getGroupIdentifier().equals(groupID) &&
                                ((animationSet.getSequence() == -1) ||
                                        ((animationSet.getSequence() >= 0) && (animationSet.getSequence() == animationGroup._animationPlayedSequence))))) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Sets that are not eligible are skipped: an eligible set starts by Group or Auto, matches the
     * group ID, and is unsequenced or next in sequence. For each skipped set, with skipping
     * enabled, the running set's lists are jumped to their final state. The first eligible set is
     * scheduled with the tap location in arg1 and arg2, so playLocation must be non-null.
     */
    public void groupPlayAnimation(String groupID, Point playLocation) {
        if (!Config.enableAnimation)
            return;


        Log.i(DEV, page + " groupPlayAnimation " + groupID);
        if (animationGroup != null) {
            for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
                AnimationSet animationSet = animationGroup.animationSetArray.get(i);

                if (!(( animationSet.getStartType().equals("Group") || animationSet.getStartType().equals("Auto")) &&
                        animationSet.getGroupIdentifier().equals(groupID) &&
                        ( (animationSet.getSequence() == -1) ||
                                (animationSet.getSequence() >= 0 && animationSet.getSequence() == animationGroup._animationPlayedSequence)))) {
                    // 跳過動畫
                    if (Config.animationSkip) {
                        Log.e(DEV, "aaa  " + animationSet.getSequence() + " " + (animationGroup._animationPlayedSequence - 1));

                        AnimationObject animationObject = animationGroup.getAnimatingObject();

                        if (animationObject != null && preAnimationSet != null) {
                            for (int j = 0; j < preAnimationSet.animationListArray.size(); j++) {
                                AnimationList animationList = preAnimationSet.animationListArray.get(j);
                                String whiteboardObjectIdentifier = animationList.getWhiteboardObjectIdentifier();
                                Object obj = getObjectWithIdentifier(whiteboardObjectIdentifier);
                                if (obj != null) {
                                    if (obj instanceof WhiteBoardObjectBase) {
                                        Log.d(DEV, "playAnimationWithAnimationListImmediateToFinal");
                                        ((WhiteBoardObjectBase) obj).playAnimationWithAnimationListImmediateToFinal(animationList);
                                    }
                                }
                            }
                        }


                    }
                    continue;
                }



                //等待動畫播放
                if (animationGroup.isAnimating()) {     //動畫播放中
                    // While something is animating and this set waits for everything to finish, it
                    // plays only when skipping is enabled: the running set is finished at once and
                    // this one is scheduled. Without skipping the call ends and nothing is
                    // scheduled.
                    if (animationSet.waitAllComplete()) {   //必須等所有動畫播放完成
                        // 跳到動畫播放的最結尾
                        if (Config.animationSkip) {
                            AnimationObject animationObject = animationGroup.getAnimatingObject();
                            if (animationObject != null && preAnimationSet != null) {
                                for (int j = 0; j < preAnimationSet.animationListArray.size(); j++) {
                                    AnimationList animationList = preAnimationSet.animationListArray.get(j);
                                    String whiteboardObjectIdentifier = animationList.getWhiteboardObjectIdentifier();
                                    Object obj = getObjectWithIdentifier(whiteboardObjectIdentifier);
                                    if (obj != null) {
                                        if (obj instanceof WhiteBoardObjectBase) {
                                            ((WhiteBoardObjectBase) obj).playAnimationWithAnimationListImmediateToFinal(animationList);
                                        }
                                    }
                                }
                            }


                            preAnimationSet = animationSet;
                            if (animationSet.repeat - 1 >= 0 || animationSet.repeat == -1) {
                                Message mess = new Message();
                                mess.what = 1;
                                mess.obj = animationSet;
                                mess.arg1 = playLocation.x;
                                mess.arg2 = playLocation.y;
                                animationHandler.sendMessageDelayed(mess, (long) (animationSet.getStartTime() * 1000));
                                if (animationSet.repeat > 0)
                                    animationSet.repeat--;
                            }
                            if (animationSet.getSequence() != -1)
                                animationGroup._animationPlayedSequence++;
                        }


                        break;
                    }
                }

                Log.i(DEV, page + " animationSet.repeat=" + animationSet.repeat);
                preAnimationSet = animationSet;
                if (animationSet.repeat - 1 >= 0 || animationSet.repeat == -1) {
                    Message mess = new Message();
                    mess.what = 1;
                    mess.obj = animationSet;
                    mess.arg1 = playLocation.x;
                    mess.arg2 = playLocation.y;
                    animationHandler.sendMessageDelayed(mess, (long) (animationSet.getStartTime() * 1000));
                    if (animationSet.repeat > 0)
                        animationSet.repeat--;
                }
                if (animationSet.getSequence() != -1)
                    animationGroup._animationPlayedSequence++;

                break;

            }
        } else {
            // Without a group, each whiteboard object gets the group ID and decides whether to
            // animate.
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).startGroupAnimation(groupID);
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Broadcasts the set identifier for screen sync, then hands each animation list to the
     * whiteboard object it names. For a set that waits for everything, the group's list of
     * animating objects is rebuilt from the objects started here. The tap location is passed only
     * when the set plays from a click; missing objects are logged and skipped.
     */
    public void playAnimationWithAnimationSet(AnimationSet animationSet, boolean immediateToFinal, Point playLocation) {
        if (!Config.enableAnimation)
            return;


        //動畫播放同步
        if (animationSet.attributes.containsKey("Identifier"))
            sendScreenSyncMessagePlayAnimation(animationSet.attributes.get("Identifier").toString());

        if (animationSet.waitAllComplete()) {
            animationGroup.animationObjectArray = null;
            animationGroup.animationObjectArray = new ArrayList<>();   //創建正在播放動畫物件列表
        }

        for (int i = 0; i < animationSet.animationListArray.size(); i++) {
            AnimationList animationList = animationSet.animationListArray.get(i);

            String whiteboardObjectIdentifier = animationList.getWhiteboardObjectIdentifier();

            Object obj = getObjectWithIdentifier(whiteboardObjectIdentifier);
            if (obj != null) {
                if (obj instanceof WhiteBoardObjectBase) {
                    WhiteBoardObjectBase whiteboardObject = (WhiteBoardObjectBase) obj;
                    if (immediateToFinal) {
                        Log.d(DEV, "playAnimationWithAnimationListImmediateToFinal");
                        whiteboardObject.playAnimationWithAnimationListImmediateToFinal(animationList);
                    } else {
                        if (animationSet.getPlayFromClick()) {
                            whiteboardObject.playAnimationWithAnimationList(animationList, playLocation, animationSet);

                        } else {
                            whiteboardObject.playAnimationWithAnimationList(animationList, null, animationSet);
                        }
                    }

                    if (animationSet.waitAllComplete()) {
                        animationGroup.animationObjectArray.add(whiteboardObject);
                    }

                } else {
                    Log.e(DEV, "obj is exist, animation whiteboardObject " + animationList.getWhiteboardObjectIdentifier() + " not found");
                }
            } else {
                Log.e(DEV, "obj is null, animation whiteboardObject " + animationList.getWhiteboardObjectIdentifier() + " not found");
            }
        }

    }



    /**
     * Both branches stop every whiteboard object's animation; with a group, the group is reset
     * first.
     */
    public void stopAnimation() {
        if (animationGroup != null) {
            animationGroup.reset();
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).stopAnimation();
                } catch (Exception e) {

                }
            }
        } else {
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).stopAnimation();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns the first WhiteBoardObjectBase in whiteBoardObjectList with the identifier, or null.
     * User notes and other object types are never matched.
     */
    public Object getObjectWithIdentifier(String identifier) {
        for (int i = 0; i < whiteBoardObjectList.size(); i++) {
            if (!(whiteBoardObjectList.get(i) instanceof WhiteBoardObjectBase))
                continue;
            if (((WhiteBoardObjectBase) whiteBoardObjectList.get(i)).getIdentifier().equals(identifier))
                return whiteBoardObjectList.get(i);
        }

        return null;

    }


    /**
     * Null when the video list was never created. Only V2 and V3 videos contribute, each with its
     * own layout params object.
     */
    @Override
    public List<RelativeLayout.LayoutParams> getVideoPosition() {
        List<RelativeLayout.LayoutParams> VideoPositionList = null;
        if (VideoObjectListV2 != null) {
            VideoPositionList = new ArrayList<>();
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                if (videoObject instanceof VideoObjectV2) {
                    VideoPositionList.add((RelativeLayout.LayoutParams) ((VideoObjectV2) videoObject).getLayoutParams());
                } else if (videoObject instanceof VideoObjectV3) {
                    VideoPositionList.add((RelativeLayout.LayoutParams) ((VideoObjectV3) videoObject).getLayoutParams());
                }

            }
        }
        return VideoPositionList;
    }

    /**
     * Stops every video and Flash object; lists that were never created are skipped.
     */
    @Override
    public void stopMedia() {
        if (VideoObjectListV2 != null) {
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                videoObject.stopVideo();
            }
        }
        if (FlashObjectList != null) {
            for (FlashObject falshObject : FlashObjectList) {
                falshObject.stopVideo();
            }
        }
    }

    /**
     * With video rescaling on, no video is released here.
     */
    @Override
    public void releaseVideo() {
        if (VideoObjectListV2 != null) {
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                if (!Config.VideoReScale) {
                    videoObject.release();
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        if (VideoObjectListV2 != null) {
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                videoObject.release();
            }
        }
        if (FlashObjectList != null) {
            for (FlashObject falshObject : FlashObjectList) {
                falshObject.release();
            }
        }
    }

    /**
     * Only direct children are released; nothing is detached.
     */
    @Override
    public void releaseAdditionalObject() {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof AdditionalFileObject) {
                Log.d(DEV, "release AdditionalFileObject 加在ImageSection的View");
                ((AdditionalFileObject) this.getChildAt(i)).release();
            }
        }
    }

    /**
     * Restores masks and erasable pictures among the direct children.
     */
    @Override
    public void reStoreObject() {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof MaskObject) {
                ((MaskObject) this.getChildAt(i)).restore();
            } else if (this.getChildAt(i) instanceof ErasingPictureObject) {
                ((ErasingPictureObject) this.getChildAt(i)).restore();
            }
        }
    }


    @Override
    public void releasePictureObject() {
        if (PictureObjectList != null) {
            for (PictureObject picObj : PictureObjectList) {
                picObj.release();
            }
        }
    }

    public void releaseTextViewObject() {
        if (TextViewObjectList != null) {
            for (TextViewObject picObj : TextViewObjectList) {
                picObj.release();
            }
        }
    }


    /**
     * Broadcasts only with screen sync enabled and this device acting as sender or as observable.
     */
    public void sendScreenSyncMessagePlayAnimation(String identifier) {
        if (!Config.screenSynchronousEnable)
            return;
        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
            Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation, identifier);
        } else {
            return;
        }
    }


    /**
     * Cancels, purges and clears the shared timer when one exists.
     */
    public void stopScreenShotTimer() {
        if (Main.controller.screenShotTimer != null) {
            Main.controller.screenShotTimer.cancel();
            Main.controller.screenShotTimer.purge();
            Main.controller.screenShotTimer = null;
        }
    }

    /**
     * Runs on the timer thread and only posts to screenShotTimerTaskHandler, which then works on
     * the thread that owns it.
     */
    public class screenShotTimerTask extends TimerTask {

        @Override
        public void run() {
            screenShotTimerTaskHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Broadcasts this page's notes, built from save(), when this device syncs as sender or
     * observable. In the Send screenshot state, any old timer is replaced by one whose first tick,
     * after 600 ms, sends the screenshot.
     */
    public void sendSinglePageNote() {
        Log.d(DEV, "sendSinglePageNote");
        if (Config.screenSynchronousEnable) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                    || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote, Main.controller.getSinglePageNoteStringbyList(this.save(), page));


                if (Main.controller.buttonController.screenshotImageButton != null) {
                    Log.d(DEV, "sendSinglePageNote screenShotState=" + Main.controller.getScreenShotState());
                    if (Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Send) {
                        Log.d(DEV, "sendSinglePageNote Main.controller.screenShotState=" + Main.controller.getScreenShotState());
                        stopScreenShotTimer();
                        Main.controller.screenShotTimer = new Timer(true);
                        Main.controller.screenShotTimer.schedule(new screenShotTimerTask(), 600, 10000);
                    }
                }


            }

        }

    }


    //#region 附檔, 簡介
    public boolean getAdditionalFileObjectState(String Identifier) {
        // Returns isOpening of the first additional file with the identifier, or false when none
        // matches.
        boolean AdditionalFileObjectIsVisiable = false;
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
                AdditionalFileObject additionalFileObject = (AdditionalFileObject) whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(additionalFileObject.Identifier)) {
                        AdditionalFileObjectIsVisiable = additionalFileObject.isOpening;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return AdditionalFileObjectIsVisiable;
    }

    public void openAdditionalFileObject(String Identifier) {
        // An empty identifier is ignored. Every matching file that is closed is opened; there is
        // no stop after the first match.
        if (Identifier.equals("")) {
            return;
        }

        Log.d(DEV, DEV + ".openAdditionalFileObject Identifier = " + Identifier);
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
                AdditionalFileObject additionalFileObject = (AdditionalFileObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(additionalFileObject.Identifier) && additionalFileObject.isOpening == false) {
                        additionalFileObject.openAdditionalFile(false);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    public void closeAdditionalFileObject(String Identifier) {
        // Same matching as openAdditionalFileObject, closing files that are open.
        if (Identifier.equals("")) {
            return;
        }

        Log.d(DEV, DEV + ".closeAdditionalFileObject Identifier = " + Identifier);
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
                AdditionalFileObject additionalFileObject = (AdditionalFileObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(additionalFileObject.Identifier) && additionalFileObject.isOpening == true) {
                        additionalFileObject.closeAdditionalFile(false);
                    }
                } catch (Exception e) {

                }
            }
        }
    }


    public boolean getIntroductionObjectState(String Identifier) {
        boolean IntroductionObjectIsVisiable = false;
        // An empty identifier gives false; otherwise the first matching introduction reports
        // whether it is visible.
        if (Identifier.equals("")) {
            return IntroductionObjectIsVisiable;
        }
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof IntroductionObject) {
                IntroductionObject introductionObject = (IntroductionObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(introductionObject.Identifier)) {
                        IntroductionObjectIsVisiable = introductionObject.visible;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return IntroductionObjectIsVisiable;
    }

    public void openIntroductionObject(String Identifier, boolean needSendBookSyncMsg) {
        // Opens the first matching introduction and forwards whether it should send a sync
        // message.
        if (Identifier.equals("")) {
            return;
        }
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof IntroductionObject) {
                IntroductionObject introductionObject = (IntroductionObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(introductionObject.Identifier)) {
                        introductionObject.openIntroductionViewVer3(needSendBookSyncMsg);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    public void closeIntroductionObject(String Identifier, boolean needSendBookSyncMsg) {
        if (Identifier.equals("")) {
            return;
        }
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof IntroductionObject) {
                IntroductionObject introductionObject = (IntroductionObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(introductionObject.Identifier)) {
                        introductionObject.closeIntroductionViewVer3(needSendBookSyncMsg);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }

    }

	/**
	 * Notes the user made on this page. save() serializes them in list order, and erasing removes
	 * entries through delete.
	 */
	public List<UserCreateObject>  userCreateObjectList ;





	public void addBrushObject(List<PointF> points)
	{

		// Built from the stroke points and the current draw color, then placed, broadcast and
		// scaled to the page. A learning record is uploaded unless the GoEzB bookcase is active;
		// brushes use note type 3.
		BrushObject brushObject = new BrushObject(context);
		brushObject.initialFromUserCreate(layoutParams.width, layoutParams.height, points,Main.controller.drawColor);
		addViewByLayer(brushObject, brushObject.attributeDictionary);
		userCreateObjectList.add(brushObject);

		sendSinglePageNote();

		brushObject.reScaling(layoutParams.width, layoutParams.height);

		updateGalleryImageByNotes();

		if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
		{
			upLoadTinCanRecode("Create","Brush", Main.controller.CurrentSlice, 3);
		}
	}

	public void addSticky(int x,int y)
	{

		// The sticky is placed at the tap point, the touch state is cleared and the paste and text
		// box buttons are shown unpressed. Text stickies record note type 1 and drawn ones type 2,
		// so StickyViewType must be present.
		StickyObject sticky = new StickyObject(context);
		sticky.initial(layoutParams.width, layoutParams.height, x, y);
		sticky.setImageSection(this);
		addViewByLayer(sticky, sticky.attributeDictionary);

		userCreateObjectList.add(sticky);

		Utility.clearBookTouchState();
		if (Main.controller.buttonController.pasteButton!=null) Main.controller.buttonController.pasteButton.changeToUnPressedImage();
		if(Main.controller.buttonController.textboxButton != null) Main.controller.buttonController.textboxButton.changeToUnPressedImage();

		sendSinglePageNote();
		updateGalleryImageByNotes();

		if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
		{
			if (sticky.attributeDictionary.get("StickyViewType").equals("stickyText"))
				upLoadTinCanRecode("Create","TextSticky",Main.controller.CurrentSlice, 1);
			else
				upLoadTinCanRecode("Create","Sticky",Main.controller.CurrentSlice, 2);
		}

	}

	public void addWebSearch(int x,int y,String searchKey,String searchURL)
	{
		// webSearchButton is dereferenced without a null check, unlike the other buttons here.
		WebSearchObject webSearch = new WebSearchObject(context,this);
		webSearch.initial(layoutParams.width, layoutParams.height,x, y, searchKey,searchURL);

		addViewByLayer(webSearch, webSearch.attributeDictionary);

		userCreateObjectList.add(webSearch);
		Utility.clearBookTouchState();

		Main.controller.buttonController.webSearchButton.changeToUnPressedImage();
		sendSinglePageNote();

		updateGalleryImageByNotes();
	}

	/**
	 * 建立新的 EditTextObject。
	 * @param rect
	 */
	public void addEditTextObject(Rect rect) {

		//	建立 aDic。
		HashMap<String, Object> aDic = new HashMap<String, Object>();
		// The rectangle becomes the bounds and the page size becomes InitialTargetSize, which the
		// object scales against; a random UUID gives a unique Identifier.
		aDic.put("FormatterType", "Hamastar.AddIns.Whiteboard.EditTextObjectFormatter");
		aDic.put("BoundaryPoint.Bounds.Location.X",rect.left);
		aDic.put("BoundaryPoint.Bounds.Location.Y",rect.top);
		aDic.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		aDic.put("BoundaryPoint.Bounds.Size.Height", rect.height());

		aDic.put("InitialTargetSize.Width", layoutParams.width);
		aDic.put("InitialTargetSize.Height", layoutParams.height);


		aDic.put("Identifier", UUID.randomUUID().toString());

		//	建立 EditTextObject
		EditTextObject aEditTextObject = new EditTextObject(context);
		aEditTextObject.setImageSection(this);
		aEditTextObject.setAttributeDictionary(aDic);
		aEditTextObject.setParent(layoutParams.width, layoutParams.height);
		aEditTextObject.initial(layoutParams.width, layoutParams.height);

		//	對 ImageSection 相關設定
		addViewByLayer(aEditTextObject, aDic);
		userCreateObjectList.add(aEditTextObject);

		sendSinglePageNote();
		updateGalleryImageByNotes();
	}

	public void addHyperLinkObject(int x,int y)
	{
		// The object is built and shows its input dialog, but this method neither adds it to the
		// view nor to userCreateObjectList.
		Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.normal.toString();

		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();

		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter");
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);


		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",x);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",y);

		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("BorderColor", "0");
		attributeDictionary.put("BorderWidth", "0.0");
		attributeDictionary.put("Brush", "0");

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("InteractiveType", "PathUrl");

		attributeDictionary.put("TypeOfHyperlink", Main.controller.typeOfHyperlink.toString());
		attributeDictionary.put("PathUrl", "");
		attributeDictionary.put("IsGoEzB", "1");
		HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
		hyperLinkObject.setAttributeDictionary(attributeDictionary);
		hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
		hyperLinkObject.initial(layoutParams.width, layoutParams.height);
		hyperLinkObject.setImageSection(this);

		hyperLinkObject.showHyperlinkInputDialog(false);
	}


	public void addYoutubeHyperLinkObjectNote(int x, int y,String videoID)
	{
		// The box is half the page width with a 16:9 height: a page 1000 wide gives 500 by 281,
		// since 500 times 9 over 16 truncates to 281. Only the video thumbnail and play button are
		// shown, not the web view.
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();

		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter");
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);


		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",x);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",y);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",layoutParams.width/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",layoutParams.width/2*9/16);
		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("BorderColor", "0");
		attributeDictionary.put("BorderWidth", "0.0");
		attributeDictionary.put("Brush", "0");

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("InteractiveType", "PathUrl");

		attributeDictionary.put("TypeOfHyperlink", "youtube");
		attributeDictionary.put("IsNote", "1");
		attributeDictionary.put("PathUrl", videoID);

		HyperLinkObject hyperLinkObject = new HyperLinkObject(context);

		hyperLinkObject.setAttributeDictionary(attributeDictionary);
		hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
		hyperLinkObject.initial(layoutParams.width, layoutParams.height);
		hyperLinkObject.setImageSection(this);

		hyperLinkObject.setBackground(null);

		hyperLinkObject.getWebView().setVisibility(View.INVISIBLE);
		hyperLinkObject.getYoutubePlayerThumbnail().setVisibility(View.VISIBLE);
		hyperLinkObject.getPlayingButton().setVisibility(View.VISIBLE);
		addViewByLayer(hyperLinkObject, attributeDictionary);
		userCreateObjectList.add(hyperLinkObject);

		Utility.clearBookTouchState();

		if (Main.controller.buttonController.addHyperlinkButton!=null)
			Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();

		sendSinglePageNote();
		updateGalleryImageByNotes();
	}

	/**
	 * Offers a single image source, the media library, which calls addImportPicture with the tap
	 * point and closes the dialog.
	 */
	public void addPictureChoiceDialog(final int x, final int y){
		Utility.clearBookTouchState();
		Main.controller.buttonController.importPictureButton.changeToUnPressedImage();

		AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		final AlertDialog ad=builder.create();

		ad.setTitle(Config.StringsDic.get("imageSource"));

		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		TextView mediaLibraryOption = new TextView(context);
		mediaLibraryOption.setText(Config.StringsDic.get("mediaLibrary"));
		mediaLibraryOption.setTextColor(Color.BLACK);
		mediaLibraryOption.setGravity(android.view.Gravity.CENTER);
		mediaLibraryOption.setPadding(25, 15, 25, 15);
		mediaLibraryOption.setTextSize(25);
		mediaLibraryOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addImportPicture(x,y);
				ad.cancel();
			}
		});

		view.addView(mediaLibraryOption);
		ad.setView(view);
		ad.show();
	}

	public void addImportPicture(int x,int y)
	{


		// Reserves a destination file named after the page and a UUID with a .dat extension and
		// stores the tap point on the controller. The picked result arrives through the
		// Insert_Picture request code, and the context must be an Activity.
		String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath+File.separator;
		File picFile = new File(pictureDic+ Main.controller.CurrentSlice+"_"+ UUID.randomUUID().toString()+".dat");

		Main.controller.externalPicturePath = picFile.getAbsolutePath();
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;

		Intent i = new Intent(Config.PackageName+".ACTION_PICK");
		((Activity)context).startActivityForResult(i, Config.Insert_Picture);
	}

	public void addImportByCloudMaterial(int x,int y){

		// The tap point is stored for the cloud material view, which receives this section.
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;

		Main.controller.cloudmaterialView.setVisibility(View.VISIBLE);
		Main.controller.cloudmaterialView.imageSection = this;
		Main.controller.cloudmaterialView.start();

	}

	public void addRotationObject(int x,int y){

		// Multiple images are picked for a rotation object; the result arrives through the
		// Insert_Rotation request code.
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;


		Intent i = new Intent(Config.PackageName+".ACTION_MULTIPLE_PICK");
		((Activity)context).startActivityForResult(i, Config.Insert_Rotation);
		Utility.clearBookTouchState();
		Main.controller.buttonController.addRotationObjectButton.changeToUnPressedImage();

	}

	public void addPictureScrollObject(int x,int y){
		// Multiple images are picked for a picture scroll; the result arrives through the
		// Insert_PictureScroll request code.
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;

		Intent i = new Intent(Config.PackageName+".ACTION_MULTIPLE_PICK");
		Log.i(DEV, "Class Name:"+ Config.PackageName+".ACTION_MULTIPLE_PICK");
		((Activity)context).startActivityForResult(i, Config.Insert_PictureScroll);
		Utility.clearBookTouchState();
		Main.controller.buttonController.addPictureScrollObjectButton.changeToUnPressedImage();
	}
	public void addExternalRotationObject(String[] all_path){
		// The size comes from the first image under its .dat name, and the object is centered on
		// the stored tap point: a tap at (500, 400) with a 384 by 256 size puts its corner at
		// (308, 272). The dictionary is appended to the whiteboard dictionaries but not to the
		// unsaved external list.
		String fileName = all_path[0];
		fileName = fileName.substring(0,fileName.lastIndexOf("."))+".dat";



		Rect rect = getPictureSize(fileName,true);


		HashMap<String, Object> attributeDictionary = new HashMap<>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.RotationImageObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",Main.controller.externalPictureX-rect.width()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",Main.controller.externalPictureY-rect.height()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",rect.height());

		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("Looping", "1");
		attributeDictionary.put("ForeColor", "-16777216");
		attributeDictionary.put("BackColor", "-16777216");
		attributeDictionary.put("Name", "3602");
		attributeDictionary.put("PixelSize", "3");
		attributeDictionary.put("Scale.X", "1.165364583");
		attributeDictionary.put("Scale.Y", "1.165364583");
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
		attributeDictionary.put("IsSelected", "0");
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "1");

		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("ShapeStyle", "Rectangle");
		attributeDictionary.put("BorderColor", "1526661120");
		attributeDictionary.put("BorderWidth", "3");
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("Description", "");


		attributeDictionary.put("RectangleOrderIndex", "0");

		attributeDictionary.put("Autoplay", "0");
		attributeDictionary.put("AutoplayInterval", "500");
		attributeDictionary.put("PinchZoom", "0");
		ArrayList<Object> XFileNameList = new ArrayList<>();
		// Each entry keeps only the file name after the last slash, for both XFileName and its
		// mapping.
		for(String path:all_path){
			String name = path.substring(path.lastIndexOf("/")+1,path.length());
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("XFileName",name);
			obj.put("XFileNameMapping",name);
			XFileNameList.add(obj);
		}
		attributeDictionary.put("XFileNameList",XFileNameList);
		RotationImageObject rotationImageObject = new RotationImageObject(context);
		rotationImageObject.setImageSection(this);
		rotationImageObject.page = page;
		rotationImageObject.setAttributeDictionary(attributeDictionary);
		rotationImageObject.intital( layoutParams.width,  layoutParams.height);

		addViewByLayer(rotationImageObject, attributeDictionary);

		whiteBoardObjectList.add(rotationImageObject);
		whiteboardObjectDictionaryArray.add(attributeDictionary);

	}
	public void addExternalSlideshowObject(String[] all_path){
		// Sized and centered like the rotation object. The dictionary is also appended to the
		// whiteboard dictionaries, and the object is queued in the unsaved external list.
		String fileName = all_path[0];
		fileName = fileName.substring(0,fileName.lastIndexOf("."))+".dat";


		Rect rect = getPictureSize(fileName,true);

		HashMap<String, Object> attributeDictionary = new HashMap<>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.SlideshowObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",Main.controller.externalPictureX-rect.width()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",Main.controller.externalPictureY-rect.height()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",rect.height());

		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("ForeColor", "-16777216");
		attributeDictionary.put("BackColor", "-16776961");
		attributeDictionary.put("Name", "3601");
		attributeDictionary.put("PixelSize", "3");
		attributeDictionary.put("Scale.X", "1.181372549020");
		attributeDictionary.put("Scale.Y", "1.181937172775");
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
		attributeDictionary.put("IsSelected", "0");
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "1");

		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("ShapeStyle", "Rectangle");
		attributeDictionary.put("BorderColor", "1526661120");
		attributeDictionary.put("BorderWidth", "3");
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("Description", "");


		attributeDictionary.put("RectangleOrderIndex", "0");

		attributeDictionary.put("Looping", "1");
		attributeDictionary.put("PlayMode", "Auto");
		attributeDictionary.put("AutoplayInterval", "500");
		attributeDictionary.put("Cutscenes", "None");
		ArrayList<Object> XFileNameList = new ArrayList<>();
		for(String path:all_path){
			String name = path.substring(path.lastIndexOf("/")+1,path.length());
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("XFileName",name);
			obj.put("XFileNameMapping",name);
			XFileNameList.add(obj);
		}
		attributeDictionary.put("XFileNameList",XFileNameList);
		SlideshowObject slideshowObject = new SlideshowObject(context);

		slideshowObject.setPage(page);
		slideshowObject.setAttributeDictionary(attributeDictionary);
		slideshowObject.intital( layoutParams.width, layoutParams.height);

		addViewByLayer(slideshowObject, attributeDictionary);


		whiteBoardObjectList.add(slideshowObject);
		whiteboardObjectDictionaryArray.add(attributeDictionary);
		//	相簿類外部物件先放到待儲存的陣列暫存。
		Main.controller.unsavedExternalUserCreateObjectList.add(slideshowObject);
	}

	
	public void addExternalPanoramaObject(final String[] all_path) {
		// The box is a square whose side is the smaller of the computed width and height, centered
		// on the tap point.
		String fileName = all_path[0];
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";
		Rect rect = getPictureSize(fileName, true);
		int backgroundWidth = Math.min(rect.width(), rect.height());
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.PanoramaObjectFormatter");
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("BackColor", "-16776961");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - backgroundWidth / 2);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - backgroundWidth / 2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", backgroundWidth);	
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", backgroundWidth);
		attributeDictionary.put("ForeColor","255");
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
		attributeDictionary.put("Name", "3603");
		attributeDictionary.put("PixelSize", "3.0000");
		attributeDictionary.put("Scale.X", "0.850000000000");
		attributeDictionary.put("Scale.Y", "0.848979591837");
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
		attributeDictionary.put("IsSelected", "0");
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "0");
		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("ShapeStyle", "Rectangle");
		attributeDictionary.put("BorderColor", "255");
		attributeDictionary.put("BorderWidth", "12");
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("Description", "");
		attributeDictionary.put("RectangleOrderIndex", "0");
		attributeDictionary.put("Size", "1.0000");
		attributeDictionary.put("PlayMode", "Auto");
		attributeDictionary.put("AutoplayInterval", "500");
		attributeDictionary.put("Cutscenes", "None");
		ArrayList<Object> XFileNameList = new ArrayList<Object>();
		// Images are assigned to the six faces in order, and extra paths are ignored: eight paths
		// fill the six faces with the first six.
		String[] position = new String[]{"Top","Bottom","Front","Back","Left","Right"};
		int positionIndex = 0;
		
		for(String path : all_path) {	
			String name = path.substring(path.lastIndexOf("/") + 1, path.length());
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("XFileName", name);
			obj.put("XFileNameMapping", name);
			obj.put("Position",position[positionIndex]);
			XFileNameList.add(obj);
			positionIndex++;
			if(positionIndex==position.length){
				break;
			}
		}
		attributeDictionary.put("XFileNameList", XFileNameList);

		PanoramaObject panoramaObject = new PanoramaObject(context);
		panoramaObject.page = page;
		panoramaObject.setAttributeDictionary(attributeDictionary);
		panoramaObject.intital(layoutParams.width, layoutParams.height);
		addViewByLayer(panoramaObject, attributeDictionary);
		whiteBoardObjectList.add(panoramaObject);
		whiteboardObjectDictionaryArray.add(attributeDictionary);
		Main.controller.unsavedExternalUserCreateObjectList.add(panoramaObject);
	}

	
	public void addExternalPictureScrollObject(final String[] all_path) {
		// The picker lets the user choose orientation, kind and size; OK builds the scroller on a
		// worker thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Config.StringsDic.get("displayMethod"));
		
		final ImageScrollObjectPickerView view = new ImageScrollObjectPickerView(context,all_path.length);
		builder.setView(view);

		builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				view.callOK();
				createPictureScrollObject(all_path,view.orientation, view.which, view.size);
			}
		});
		
		builder.show();

	}
	
	/**
	 * Runs on a worker thread. Steps that touch views go back through handler: 0 shows the
	 * spinner, 1 hides it and 2 creates the object.
	 */
	private void createPictureScrollObject(final String[] all_path, final String orientation, final int type, final float size) {
		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				String fileName = all_path[0];
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";
				Rect rect = getPictureSize(fileName, true);
				HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
				
				attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter");
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width()/2);
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height()/2);
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", rect.width());
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", rect.height());
				attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
				attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
				attributeDictionary.put("Identifier", UUID.randomUUID().toString());
				attributeDictionary.put("BackColor", "-16776961");
				attributeDictionary.put("ForeColor","255");
				attributeDictionary.put("Name", "xxx");
				attributeDictionary.put("PixelSize", "3");
				attributeDictionary.put("Scale.X", "1.165364583");
				attributeDictionary.put("Scale.Y", "1.165364583"); 
				attributeDictionary.put("_CustomerCusor", "radioButtonDefault"); 
				attributeDictionary.put("IsSelected", "0");
				attributeDictionary.put("OrderIndex", "1");
				attributeDictionary.put("Visible", "1");
				attributeDictionary.put("BorderStyle", "Solid");
				attributeDictionary.put("ShapeStyle", "Rectangle");
				attributeDictionary.put("BorderColor", "255"); 
				attributeDictionary.put("BorderWidth", "12");
				attributeDictionary.put("Brush", "-16777216");
				attributeDictionary.put("Description", "");
				attributeDictionary.put("RectangleOrderIndex", "0");
				attributeDictionary.put("XFileName", "");
				if(orientation.equals("vertical"))
					attributeDictionary.put("MoveDirection", "up");
				else
					attributeDictionary.put("MoveDirection", "left");
				attributeDictionary.put("PlayingInterval", "33");
				attributeDictionary.put("ScrollType", "Default");
				attributeDictionary.put("Wrap", "1");
				attributeDictionary.put("Tilt", "0");
				attributeDictionary.put("Spacing", "0");
				attributeDictionary.put("ImageSize.Width", "0"); 
				attributeDictionary.put("ImageSize.Height", "0"); 
				attributeDictionary.put("ElementScale.X", "1");
				attributeDictionary.put("ElementScale.Y", "1"); 
				attributeDictionary.put("XFileNameMapping", ""); 
				attributeDictionary.put("Orientation", orientation); 
				attributeDictionary.put("TapZoom", "1");
				attributeDictionary.put("PinchZoom", "1");
				Log.d(DEV, "createPictureScrollObject orientation="+orientation+"  type="+type);
				// Kind 0 is a normal scroller, 1 a looping one and 2 a paging one with its size;
				// any other value adds neither key.
				switch(type){
					case 0:
						attributeDictionary.put("Paging", "false");
						attributeDictionary.put("Looping", "false");
						break;
					case 1:
						attributeDictionary.put("Paging", "false");
						attributeDictionary.put("Looping", "true");
						break;
					case 2:
						attributeDictionary.put("Paging", "true");
						attributeDictionary.put("Looping", "false");
						attributeDictionary.put("Size", String.valueOf(size));  
						break;
				}
				ArrayList<Object> XFileNameList = new ArrayList<Object>();
				
				Bitmap combinedBitmap = null;
				ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
				String XFileName = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString();
				int width=rect.width();
				int height=rect.height();
				Log.i(DEV,"rect.width()"+rect.width()+" rect.height()"+rect.height());
				for (String path : all_path) {
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					HashMap<String, Object> obj = new HashMap<String, Object>();
					obj.put("XFileName", name);
					XFileNameList.add(obj);
					Bitmap bitmap = Main.loader.LoadImage(name);
					// Every image is scaled to the computed box and appended to one strip,
					// vertical or horizontal. The strip is saved under a new .dat name, and the
					// dictionary stores that name with a .jpg extension.
					float scaleWidth = ((float) rect.width()) / bitmap.getWidth();
					float scaleHeight = ((float) rect.height()) / bitmap.getHeight();
					Log.i(DEV,"scaleWidth:"+scaleWidth+" scaleHeight:"+scaleHeight);
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap reloadBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
					if(orientation.equals("vertical")){
						combinedBitmap = FileOperation.combineBitmaps(combinedBitmap,reloadBitmap,"VERTICAL",width,height);
					}
					else{
						combinedBitmap = FileOperation.combineBitmaps(combinedBitmap,reloadBitmap,"horizontal",width,height);
					}
					bmList.add(bitmap);
				}
				if (combinedBitmap != null)
				{
					BitmapOperation.saveBitmapToFile(combinedBitmap,Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath,XFileName+".dat");
					combinedBitmap.recycle();
					for(Bitmap bm:bmList){
						bm.recycle();
					}
				}
				attributeDictionary.put("XFileName", XFileName+".jpg");

				attributeDictionary.put("XFileNameList", XFileNameList);
				// The dictionary is stored before the object exists, so it persists along with the
				// other whiteboard dictionaries.
				whiteboardObjectDictionaryArray.add(attributeDictionary);		
				handler.sendEmptyMessage(1);
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj =  attributeDictionary; 
				handler.sendMessage(msg);
			}

		}).start();
	}
	
	public void addSearchHand(int x,int y) {
		// Uses the section dictionary and text positions to place the hint at the tap point;
		// releaseSearchObject later removes it.
		SearchHandObject searchHintObject = new SearchHandObject(context);
		searchHintObject.setAttributeDictionary(sectionDictionary);
		searchHintObject.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
		searchHintObject.initial(layoutParams.width, layoutParams.height, x, y);
		addView(searchHintObject);
	}
	
	public void addIntroductionObject(HashMap<String, Object> dic, String Identifier,ImageSection imageSectionview,IntroductionObject intro) {
		// Added straight to this view; releaseIntroductionView later removes it.
		IntroductionView introductionView = new IntroductionView(context);
		introductionView.setAttributeDictionary(dic);
		introductionView.initial(layoutParams.width, layoutParams.height);
		introductionView.setParentView(imageSectionview);
		introductionView.setIntro(intro);
		addView(introductionView);

	}

	/**
	 * Controller coordinates of (-1, -1) mean no tap point, and the photo is centered on the page:
	 * on a 1000 by 800 page a 300 by 200 photo goes to (350, 300). The file name keeps its base
	 * and takes a .jpg extension. A photo that fails to decode is released and never added.
	 */
	@Override
	public void addExternalPicture(String path) {
		Rect rect = getPictureSize(path, true);
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.PhotoObjectFormatter");
		if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width())/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height())/2);
		}
		else {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width()/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height()/2);
		}
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", rect.height());
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
		attributeDictionary.put("BackColor", "-16776961");
		attributeDictionary.put("ForeColor","255");
		attributeDictionary.put("Name", "xxx");
		attributeDictionary.put("PixelSize", "3");
		attributeDictionary.put("Scale.X", "1.165364583"); 
		attributeDictionary.put("Scale.Y", "1.165364583"); 
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault"); 
		attributeDictionary.put("IsSelected", "0"); 
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "0"); 
		attributeDictionary.put("BorderStyle", "Solid"); 
		attributeDictionary.put("ShapeStyle", "Rectangle"); 
		attributeDictionary.put("BorderColor", "16777215"); 
		attributeDictionary.put("BorderWidth", "3"); 
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("RectangleOrderIndex", "0"); 
		attributeDictionary.put("isPictureDragObject", "0");
		attributeDictionary.put("Alpha", "1");
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("XFileName", fileName);
		Log.d(DEV, "addExternalPicture path="+path+"   fileName="+fileName);
		
		PhotoObject photoObject = new PhotoObject(context);
		photoObject.imageSection = this;
		photoObject.setAttributeDictionary(attributeDictionary);
		photoObject.initial(layoutParams.width, layoutParams.height);
		if(photoObject.getBackground()!=null){
			addViewByLayer(photoObject, attributeDictionary);
			userCreateObjectList.add(photoObject);
			sendSinglePageNote();
			updateGalleryImageByNotes();
			Main.controller.unsavedExternalUserCreateObjectList.add(photoObject);
			Log.d(DEV, "add PhotoObject success");
		}
		else{
			photoObject.release();
		}
	}
	
	/**
	 * The box takes the size of a frame grabbed from the video, or 400 by 320 when no frame is
	 * available; it is placed like addExternalPicture and stored with an .mp4 name.
	 */
	@Override
	public void addExternalVideo(String path) {
		Bitmap bitmap = BitmapOperation.getVideoFrame(path, -1);
		Rect rect = new Rect(0, 0, 400, 320);
		if (bitmap != null) {
			rect.right = bitmap.getWidth();
			rect.bottom = bitmap.getHeight();
		}
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.VideoObjectFormatter");
		if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width())/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height())/2);
		}
		else {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width()/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height()/2);
		}
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", rect.height());
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("VideoFileName", fileName);
		attributeDictionary.put("AutoPlay", "0");
		attributeDictionary.put("SliderBar", "true");
		attributeDictionary.put("isFadeout", "false");
		Log.d(DEV, "addExternalPicture path="+path+"   fileName="+fileName);

		VideoObjectV3 videoobjectV3 = new VideoObjectV3(context);
		videoobjectV3.imageSection = this;
		videoobjectV3.setAttributeDictionary(attributeDictionary); 
		videoobjectV3.setParent(layoutParams.width, layoutParams.height);
		videoobjectV3.parseXml();
		videoobjectV3.page = page;
		VideoObjectListV2.add(videoobjectV3);
		addViewByLayer(videoobjectV3, attributeDictionary);
		userCreateObjectList.add(videoobjectV3);
		sendSinglePageNote();
		updateGalleryImageByNotes();
		Main.controller.unsavedExternalUserCreateObjectList.add(videoobjectV3);
	}
	
	/**
	 * The icon is 100 at dpi 320 and above, 75 at 240 and above, otherwise 50, and it is centered:
	 * on a 1000 by 800 page at dpi 320 its corner is at (450, 350). The file name takes an .mp3
	 * extension.
	 */
	@Override
	public void addAudioMemoObject(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp3";
		
		int recordingObjectX = 50;
		int recordingObjectY = 50;
		if(Config.device_screenLayoutDpiType >= 320) {
			recordingObjectX = 100;
			recordingObjectY = 100;
		}
		else if(Config.device_screenLayoutDpiType >= 240) {
			recordingObjectX = 75;
			recordingObjectY = 75;
		}
		
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.AudioMemoObjectFormatter");
		dictionary.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - recordingObjectX)/2);
		dictionary.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - recordingObjectY)/2);
		dictionary.put("BoundaryPoint.Bounds.Size.Width", recordingObjectX);
		dictionary.put("BoundaryPoint.Bounds.Size.Height", recordingObjectY);
		dictionary.put("InitialTargetSize.Width", layoutParams.width);
		dictionary.put("InitialTargetSize.Height", layoutParams.height);
		dictionary.put("Identifier", UUID.randomUUID().toString());
		dictionary.put("XFileName", fileName);

		AudioMemoObject mediaPlayObject = new AudioMemoObject(context);
		mediaPlayObject.imageSection = this;
		mediaPlayObject.setAttributeDictionary(dictionary);
		mediaPlayObject.intital(layoutParams.width, layoutParams.height);
		addViewByLayer(mediaPlayObject, dictionary);
		
		Main.controller.unsavedExternalUserCreateObjectList.add(mediaPlayObject);
		userCreateObjectList.add(mediaPlayObject);
		sendSinglePageNote();
		updateGalleryImageByNotes();

	}

	
	
	/**
	 * A background board covers the whole page. EmbeddedObjectIDList starts with one blank and
	 * adds ", " for each rectangle after the first, so a style with 3 rectangles gives " , , ".
	 */
	public void addInteractiveBoardStyleObject(boolean background, String styleID) {
		HashMap<String, Object> att= new HashMap<String, Object>();
		att.put("FormatterType","Hamastar.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter");
		
		if (background)
		{
			att.put("BoundaryPoint.Bounds.Location.X", 0);
			att.put("BoundaryPoint.Bounds.Location.Y", 0);
			att.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
			att.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		}
		
		att.put("InitialTargetSize.Width", layoutParams.width);
		att.put("InitialTargetSize.Height", layoutParams.height);
		// new an Identifier
		att.put("Identifier", UUID.randomUUID().toString());
		att.put("StyleID", styleID);
		
		// new an embeddedEobjectIDList
		String embeddedObjectIDList = " ";
		for (int i=1; i<InteractiveBoardStyle.getSelf().styleInfo.get(styleID).rectList.size(); i++)
		{
			embeddedObjectIDList += ", ";
		}
		att.put("EmbeddedObjectIDList", embeddedObjectIDList);
		
		// new an interactiveBoardStyleObject
		InteractiveBoardStyleObject obj = new InteractiveBoardStyleObject(context,att, this);
		interactiveBoardStyleObject = obj;
		addViewByLayer(obj, att);
		
		
		// A background board has LayerIndex 0 set in its attributes after it has been placed.
		if (background)
			obj.getAttribute().put("LayerIndex", 0);	
	
		obj.initial(layoutParams.width, layoutParams.height);

		userCreateObjectList.add(obj);
	}
	
	
	
	/**start===========================interactiveBoardStyle功能 的相關物件================*/
	public  InteractiveBoardStyleObject interactiveBoardStyleObject = null;		
	
	
	/**
	 * Method Name	: getPictureSize
	 * Description	: 取得圖片的長寬
	 */
	private Rect getPictureSize(String filePath, boolean isBig)
	{
		// Only the bounds are read, not the pixels. With isBig the longer side becomes half the
		// smaller screen side, otherwise 200, and the other side keeps the aspect ratio. On a 1920
		// by 1200 screen a 4000 by 3000 image becomes 600 by 450.
		Log.d(DEV, "getPictureSize filePath "+filePath);
		BitmapFactory.Options 		opt = new BitmapFactory.Options();							// 設定參數
		Rect						rect = new Rect(0,0,100,80);												// 回傳參數
		opt.inJustDecodeBounds = true;															// 只讀取圖檔的長寬
		

		
		int screen[] = Utility.getScreenSize(context);
		int compareScreen = Math.min(screen[0], screen[1])/2;
		
		BitmapFactory.decodeFile(filePath, opt);												// 讀取圖檔
		if(opt != null)
		{
			Log.d(DEV, "bitmap!=null");
			
			if(opt.outWidth>opt.outHeight)
			{
				if(isBig)
				{
					rect.right = compareScreen;
					rect.bottom = (int) (compareScreen*((float)opt.outHeight/opt.outWidth));
				}
				else
				{
					rect.right = 200;
					rect.bottom = (int) (200*((float)opt.outHeight/opt.outWidth));
				}
			}
			else
			{
				if(isBig)
				{
					rect.bottom = compareScreen;
					rect.right = (int) (compareScreen*((float)opt.outWidth/opt.outHeight));
				}
				else
				{
					rect.bottom = 200 ;
					rect.right = (int) (200*((float)opt.outWidth/opt.outHeight));
				}
			}
		}
		Log.d(DEV, "rect ->"+rect.width()+"  "+rect.height());
		return rect;
	}

	/**
	 * Method Name	: updateGalleryImageByNotes
	 * Description	: 更新格線縮圖事件
	 */
	public void updateGalleryImageByNotes()
	{
		
		// With the gallery hint enabled, the controller is told whether this page has any notes.
		if(Config.notesGalleryHintEnable)
		{																														// galleryview提示
				if(userCreateObjectList.size()>0)
				{
					Main.controller.updateThumbnailViewByNote(page, true);
				}
				else
				{
					Main.controller.updateThumbnailViewByNote(page, false);
				}
			}
	}

	/**
	 * Asks each whiteboard object that is also a note for its attribute dictionary.
	 */
	public void saveWB(){
		for(int i=0;i<whiteBoardObjectList.size();i++)
		{
			if(whiteBoardObjectList.get(i) instanceof UserCreateObject)
			{
				UserCreateObject wo = (UserCreateObject)whiteBoardObjectList.get(i);
				wo.getAttribute();
			}
		}
	}

	/**
	 * One dictionary per note, in list order; any exception gives null, which callers must handle.
	 */
	@Override
	public List<HashMap<String, Object>> save()
	{
		try
		{
			List<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
			
			for (UserCreateObject o: userCreateObjectList) {
				l.add(o.getAttribute());
    		}
			
			return l;
		}
		catch(Exception e)
		{
			Log.e(DEV, e.toString());
			return null;
		}
	}
	
	/**
	 * Watermark width and height as fractions of the page, and the linear layout's top as a
	 * fraction of the page height.
	 */
	double trailScaleH,trailScaleW,topMarginScale;
	
	/**
	 * The linear layout top follows topMarginScale. Only in single-section mode does the section
	 * resize itself and the corner watermark: with trailScaleW 0.2 and new width 1500 the
	 * watermark is 300 wide, centered at left margin 600 when isControlYuan is set. A width or
	 * height of -1 makes the section fill its parent.
	 */
	@Override
	public void reScaling(int newW, int newH){					
		if(linearLayoutParams!=null){
			linearLayoutParams.topMargin = (int) (topMarginScale * newH);
		}			
		
		if(Config.isOnlyOneSection)
		{
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.width = newW;
			layoutParams.height = newH;

			if(TrialParams!=null)
			{
				if (Config.isControlYuan) {
					TrialParams.width = (int) (trailScaleW * layoutParams.width);
					TrialParams.height = (int) (trailScaleH * layoutParams.height);
					TrialParams.leftMargin = (newW - TrialParams.width) / 2;
					TrialParams.topMargin = (newH - TrialParams.height) / 2;
				} else {
					TrialParams.width = (int) (trailScaleW * layoutParams.width);
					TrialParams.height = (int) (trailScaleH * layoutParams.height);
				}
			}

			if(newW!=-1 && newH!=-1)
				setLayoutParams(this.layoutParams);
			else
			{
				setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}
		}
		// Every child that is a ScaleAbleObject rescales to the new size; other children fail the
		// cast silently.
		for(int i=0;i<getChildCount();i++)
		{
			try{
				((ScaleAbleObject)getChildAt(i)).reScaling(newW, newH);
			}catch(Exception e)
			{
				
			}
		}		
		// The text watermark is the base size times the board scale ratio.
		if(centerTextWaterMark!=null){
			centerTextWaterMark.setTextSize(
				(float)(textWaterMarkTextSize * Main.controller.motherBoardContainer.getScaleRatio()) );
		}		
		
		
	}
	
	/**
	 * Full teardown: the background and its cache entry go first, then every releasable child,
	 * then the children themselves. Children are released before removeAllViews because the loop
	 * walks them.
	 */
	@Override
	public void release(){
		super.release();
		setBackground(null);
		Main.controller.imageCache.release(this);
		
		releaseTextViewObject();
		
		for(int i=0;i<getChildCount();i++)
		{
			try{
				
				((ReleaseAbleObject)getChildAt(i)).release();
				
			}catch(ClassCastException e)
			{
				
			}
		}
		
		if (Config.imageViewPlusScrollView)
			linearLayout.release();
		if (interactiveBoardStyleObject != null)
		{
			interactiveBoardStyleObject = null;
		}
		
		removeAllViews();
		if(originImage!=null)
			originImage.recycle();
		this.releaseIntroductionView();
		System.gc();
	}

	/**
	 * Like release, but the background image and its cache entry stay.
	 */
	@Override
	public void releaseWhiteboardObject() {
		super.releaseWhiteboardObject();
		Log.d(DEV, "ImageSection release "+imagePath);
		
		releaseTextViewObject();
		releaseIntroductionView();
		
		for(int i=0;i<getChildCount();i++)
		{
			try{
				((ReleaseAbleObject)getChildAt(i)).release();
			}catch(ClassCastException e)
			{

			}
		}
		
		if (Config.imageViewPlusScrollView)
			linearLayout.release();
		
		removeAllViews();
		System.gc();
		
	}

	/**
	 * Method Name	: releaseSearchObject
	 * Description	: 清掉所有SearchHintObject物件
	 */
	@Override
	public void releaseSearchObject() {
		// The i-- keeps the loop on the child that slides into the removed slot.
		for(int i=0; i<getChildCount(); i++){
			if(getChildAt(i) instanceof SearchHandObject)
			{
				Log.d("imagesection", "release childAt "+i+" because it it a SearchHintObject");
				removeViewAt(i);
				i--;
			}
		}
	}
	
	/**
	 * Method Name	: releaseIntroductionView
	 * Description	: 清掉所有IntroductionView物件, 釋放IntroductionViewVer3物件
	 */
	@Override
	public void releaseIntroductionView() {
		// Each older introduction view first posts message 2 to its picture scroller's handler and
		// is then removed. Ver3 views are released but stay as children.
		for(int i=0; i<getChildCount(); i++){
			if(getChildAt(i) instanceof IntroductionView)
			{
				Log.d("imagesection", "release childAt "+i+" because it it a IntroductionObject");
				Message m = new Message();
				if (((IntroductionView)getChildAt(i)).pictureScrollObject != null)
				{
					m.what = 2;
					((IntroductionView)getChildAt(i)).pictureScrollObject.mHandler.sendMessage(m);
				}
				removeViewAt(i);
				i--;
			}
			else if(getChildAt(i) instanceof IntroductionViewVer3)
			{
				Log.d("imagesection", "release childAt "+i+" because it it a IntroductionViewVer3");
				((IntroductionViewVer3)getChildAt(i)).release();
			}
		}
	}	
	
	/**
	 * Method Name	: releaseAdditionalFileObject
	 * Description	: 釋放檔案路徑與指定路徑不同的AdditionalFileObject物件
	 */
	@Override
	public void releaseAdditionalFileObject(String path) {
		// Releases every additional file whose path differs from path; objects without a path are
		// left alone.
		for(int i=0; i<getChildCount(); i++){
			if(getChildAt(i) instanceof AdditionalFileObject &&
					((AdditionalFileObject)getChildAt(i)).filePath!=null
					&&  !(((AdditionalFileObject)getChildAt(i)).filePath.equals(path)))
			{
				Log.d("imagesection", "release AdditionalFileObject 加在ImageSection的View");
				((AdditionalFileObject)getChildAt(i)).release();
			}
		}
	}	
	
	/**
	 * Installs the touch listener for the current touch state. The draw, erase, text, hyperlink
	 * and screenshot states also create the drawing overlay on first use, re-add it when detached
	 * and raise it. Stroke widths scale by dpi: 4 from 480, 2 from 320 and 1.5 from 240, so
	 * erasing at dpi 320 draws 10 pixels.
	 */
	@Override
	public void enableDraw()
	{
		String FUNC_NAME = "enableDraw";
		DebugMessage.informationLog(DEV, FUNC_NAME, Main.controller.currentTouchState.toString());
		
		if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw)
		{
			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			imageSectionDrawView.setStrokeWidth(2);
			// One configured package uses a thicker drawing stroke of 4.
			if (Config.PackageName.equals("jalsanor.sfreeway"))
			{
				imageSectionDrawView.setStrokeWidth(4);
			}
			imageSectionDrawView.bringToFront();
			// With cross-page notes enabled, the cross-page board gets the drawing handler and
			// this section, and its erase handler is cleared.
			if (Config.TwoPageCorssNoteEnable)
			{
				setOnTouchListener(Main.controller.drawingEventFunction);
				if (Main.controller.motherBoardContainer.getCrossPageMotherBoard()!=null)
				{
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction =Main.controller.drawingEventFunction;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this, page);
				}
					
				
			}
			else
			{
				setOnTouchListener(Main.controller.drawingEventFunction);
			}
			
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase)
		{
			float ratio = 1.0f;

			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			
			if(Config.device_screenLayoutDpiType >= 480)
			{
				ratio = 4;
			}
			else if(Config.device_screenLayoutDpiType >= 320)
			{
				ratio = 2;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				ratio = 1.5f;
			}
	
			imageSectionDrawView.setStrokeWidth((int)(5*ratio));
			imageSectionDrawView.setColor(Color.BLACK);
			imageSectionDrawView.bringToFront();
			// With cross-page notes enabled, this section gets its own eraser and the cross-page
			// board receives it with this section, while the board's drawing handler is cleared.
			if (Config.TwoPageCorssNoteEnable)
			{
				EraseEventFunction eraseEventFunction = new EraseEventFunction(context);
				setOnTouchListener(eraseEventFunction );
				if (Main.controller.motherBoardContainer.getCrossPageMotherBoard()!=null)
				{
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = null;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = Main.controller.eraseEventFunction;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this, page, eraseEventFunction);
				}				
			}
			else
			{
				setOnTouchListener(Main.controller.eraseEventFunction);
			}	
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyDraw || Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyText)
		{
			setOnTouchListener(Main.controller.stickyAddEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.webSearch){
			setOnTouchListener(Main.controller.webSearchEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.importPic){
			setOnTouchListener( Main.controller.importPictureEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.rotation)
		{
			setOnTouchListener(Main.controller.rotationAddEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.picturescroll)
		{
			setOnTouchListener(Main.controller.pictureScrollAddEventFunction);	
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.editText)
		{
			float ratio = 1.0f;

			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			
			if(Config.device_screenLayoutDpiType >= 480)
			{
				ratio = 4;
			}
			else if(Config.device_screenLayoutDpiType >= 320)
			{
				ratio = 2;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				ratio = 1.5f;
			}
	
			imageSectionDrawView.setStrokeWidth((int)(3*ratio));
			imageSectionDrawView.setColor(Color.BLACK);
			imageSectionDrawView.bringToFront();
			
			
			
			setOnTouchListener(Main.controller.editTextEventFunction);
			
			
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.addHyperlink)
		{
			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			imageSectionDrawView.setStrokeWidth(3);
			imageSectionDrawView.bringToFront();
			setOnTouchListener(Main.controller.addHyperLinkEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork)
		{
			DebugMessage.informationLog(DEV, FUNC_NAME, "分享螢幕截圖到社群網路的初始化");
			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			
			
			// The eight handles are built only once and stay hidden until drawScreenshotSection
			// positions them.
			if(layoutForRectAdjustmentPoint == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				layoutForRectAdjustmentPoint = new RelativeLayout(context);
				addView(layoutForRectAdjustmentPoint, params);
				layoutForRectAdjustmentPoint.setVisibility(View.GONE);
				
				
				rectAdjustmentPoints = new ImageView[8];
				indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
				
				for (int i = 0 ; i<rectAdjustmentPoints.length ; i++)
				{
					rectAdjustmentPoints[i] = new ImageView(context);
					rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
					rectAdjustmentPoints[i].setScaleType(ImageView.ScaleType.FIT_XY);
					rectAdjustmentPoints[i].setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
					layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i]);
					
					// make index Of Rect Adjustment Points
					indexOfRectAdjustmentPoints.put( rectAdjustmentPoints[i], i );
				}
				
				
			}

			float ratio = 1.0f;
			
			if(Config.device_screenLayoutDpiType >= 480)
			{
				ratio = 4;
			}
			else if(Config.device_screenLayoutDpiType >= 320)
			{
				ratio = 2;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				ratio = 1.5f;
			}
	
			imageSectionDrawView.setStrokeWidth((int)(3*ratio));
			imageSectionDrawView.setColor(Color.RED);
			imageSectionDrawView.bringToFront();
			layoutForRectAdjustmentPoint.bringToFront();			
			setOnTouchListener(Main.controller.shareScreenshotToSocialNetworkEventFunction);
		}
		changeHintText();
	}
	
	
	/**
	 * Removes this section's listener; with touch hints and cross-page notes both enabled, the
	 * cross-page board loses its drawing and erase handlers as well.
	 */
	public void disableDraw()
	{
		setOnTouchListener(null);
		if (Config.touchHintEnable && Config.TwoPageCorssNoteEnable)
		{
			try
			{
				if (Main.controller.motherBoardContainer.getCrossPageMotherBoard()!=null)
				{
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction =null;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
				}
			}
			catch(Exception e)
			{
			}			
		}
	}	

	
	
	/**
	 * Only while editing with touch hints enabled. States that have a hint show it with an alpha
	 * pulse from 0.1 to 1 every 700 ms, reversing forever; every other state clears the animation
	 * and hides the hint.
	 */
	public void changeHintText(){
		if(Config.touchHintEnable && GlobalSetting.isEditBook ){
			AlphaAnimation animation = null; 
			boolean needAnimate=false;
			if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.draw||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.erase||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.stickyDraw||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.stickyText||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.webSearch){
				// these states show no hint
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.importPic){
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面選擇圖片來源");
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.rotation){
				
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面插入360度圖片旋轉");
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.picturescroll){
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面插入動態播放");
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.editText){
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面插入文字方塊");
			}
			
			
				if(needAnimate){
					animation = new AlphaAnimation(0.1f, 1.0f); 
		            animation.setDuration(700); 
		            animation.setRepeatCount(Animation.INFINITE); 
		            animation.setRepeatMode(Animation.REVERSE);
		            Main.controller.touchStateHint.setAnimation(animation); 
		            animation.start(); 
		            Main.controller.touchStateHint.setVisibility(View.VISIBLE);
				}else{
					 Main.controller.touchStateHint.clearAnimation();
					Main.controller.touchStateHint.setVisibility(View.GONE);
				}	
		}
	}

	
	
	//=====Draw===============================================
	public void setPath(Path linePath){
		imageSectionDrawView.setPath(linePath);
	}
	public void clearLinePath(){
		imageSectionDrawView.clearLinePath();
	}
	/**
	 * Does nothing when the overlay has not been created yet.
	 */
	public void drawEraseSection(Rect rect){
		Log.d(DEV,"drawEraseSection");
		if(imageSectionDrawView!=null){
			
			imageSectionDrawView.eraseSection(rect);
		}
		
	}
	/**
	 * Unlike drawEraseSection, this assumes the overlay exists.
	 */
	public void drawEditTextSection(Rect rect){
		imageSectionDrawView.eraseSection(rect);
	}
	/**
	 * The handle size starts at 28. Tablets double it from extra-high density and multiply it by
	 * 1.5 from high density; phones multiply it by 4 from extra-extra-high, 2 from extra-high and
	 * 1.5 from high.
	 */
	public void drawScreenshotSection(Rect rect){
		int rectAdjustmentBounding=28;
		
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH){
			rectAdjustmentBounding=rectAdjustmentBounding*2;
			}
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH){
				rectAdjustmentBounding=(int)(rectAdjustmentBounding*1.5);
			}
		}
		else{
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XXHIGH){
				rectAdjustmentBounding=rectAdjustmentBounding*4;
			}
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH){
				rectAdjustmentBounding=rectAdjustmentBounding*2;
			}else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH){
				
				rectAdjustmentBounding=(int)(rectAdjustmentBounding*1.5);
			}
		}
		
		// the layout extends half a point beyond each side of the rect
		int layoutPositionWidth=rect.width()+rectAdjustmentBounding;
		int layoutPositionHeight=rect.height()+rectAdjustmentBounding;
			
		RelativeLayout.LayoutParams layoutRectAdjustmentPointsParams=
				new RelativeLayout.LayoutParams(layoutPositionWidth, layoutPositionHeight); 
		layoutRectAdjustmentPointsParams.leftMargin =rect.left - rectAdjustmentBounding/2;
		layoutRectAdjustmentPointsParams.topMargin = rect.top -rectAdjustmentBounding/2;
		layoutRectAdjustmentPointsParams.rightMargin =-rectAdjustmentBounding/2;
		layoutRectAdjustmentPointsParams.bottomMargin =-rectAdjustmentBounding/2;
		
		layoutForRectAdjustmentPoint.setLayoutParams(layoutRectAdjustmentPointsParams);
		
		RelativeLayout.LayoutParams pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		rectAdjustmentPoints[0].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 1==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding)/2;
		rectAdjustmentPoints[1].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 2==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding);
		rectAdjustmentPoints[2].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 3==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding)/2;
		rectAdjustmentPoints[3].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 4==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding);
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding)/2;
		rectAdjustmentPoints[4].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 5==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding);
		rectAdjustmentPoints[5].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 6==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding)/2;
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding);
		rectAdjustmentPoints[6].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 7==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding);
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding);
		rectAdjustmentPoints[7].setLayoutParams(pointRectAdjustmentParams);
		
		// Shows the handles and has the overlay draw the rectangle itself.
		layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
		
		
		
		imageSectionDrawView.eraseSection(rect);
	}
	/**
	 * Marks every note and every note-type whiteboard object the rectangle hits; erase then
	 * deletes or asks about the marked ones.
	 */
	public void prePareErase(Rect rect) {
		for(UserCreateObject userCreateObject : userCreateObjectList)
		{		
			userCreateObject.hitTest(rect);
		}
		
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject= (UserCreateObject)whiteBoardObjectList.get(i);	
					userCreateObject.hitTest(rect);
				}
			}
		}
		
	}
	/**
	 * Last marked object that erase found; used by the single-object path and its dialog.
	 */
	private UserCreateObject erase;
	/**
	 * Counts marked objects in both lists. With none, only the touch state and the eraser button
	 * are reset.
	 */
	public void erase() {
		
		int shouldEraseCount=0;
		for(UserCreateObject userCreateObject : userCreateObjectList)
		{		
			if(userCreateObject.shouldDelete()){
				erase = userCreateObject;
				shouldEraseCount++;
			}
		}
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject= (UserCreateObject)whiteBoardObjectList.get(i);	
					if(userCreateObject.shouldDelete()){
						erase = userCreateObject;
						shouldEraseCount++;
					}
				}
			}
		}
		
		
		// A count above one shows one confirmation dialog covering every marked object in both
		// lists. Yes deletes them all and No unmarks them all.
		if(shouldEraseCount >1){
			AlertMessage alertMessage
			=Main.controller.alertMessage;
			if(alertMessage==null){
				alertMessage = new	AlertMessage(context);
				Main.controller.alertMessage=alertMessage;
			}
			alertMessage.setTitle(Config.StringsDic.get("eraseMsg"));
			alertMessage.createAlertDialog();
			alertMessage.getAlertDialog().setCancelable(false);
			alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("yesMsg"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					deleteAll();
					try{
						Main.controller.alertMessage.release();
					}catch(Exception ex){}
					if(Config.screenSynchronousEnable && 
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
							GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
						sendSinglePageNote();
					}
					updateGalleryImageByNotes();
					
				}
			});
			alertMessage.getAlertDialog().setNegativeButton(Config.StringsDic.get("noMsg"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					cancleDeleteAll();
					Main.controller.alertMessage.release();
				}
			});
			
			alertMessage.getAlertDialog().show();
		}
		else if(shouldEraseCount==1)
		{
			// A single object that asks before deletion gets a yes or no dialog; otherwise it is
			// deleted at once. After deleting, the page is broadcast only when syncing as sender
			// or observable.
			if(erase.deleteAsk()){
				AlertMessage alertMessage
				=Main.controller.alertMessage;
				if(alertMessage==null){
					alertMessage = new	AlertMessage(context);
					Main.controller.alertMessage = alertMessage;
				}
				alertMessage.setTitle(Config.StringsDic.get("eraseMsg"));
				alertMessage.createAlertDialog();
				AlertDialog.Builder alert = alertMessage.getAlertDialog();
				alertMessage.getAlertDialog().setCancelable(false);
				alert.setPositiveButton(Config.StringsDic.get("yesMsg"),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete(erase);
						Main.controller.alertMessage.release();
						if(Config.screenSynchronousEnable && 
								(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
								GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
							
							sendSinglePageNote();
						}
						updateGalleryImageByNotes();
					}
				});
				alert.setNegativeButton(Config.StringsDic.get("noMsg"),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						canaleDelete(erase);
						Main.controller.alertMessage.release();
					}
				});
				alert.show();
			}else{
				delete(erase);
				if(Config.screenSynchronousEnable && 
						(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
						GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
					sendSinglePageNote();
				}
				updateGalleryImageByNotes();
			}
		}
		Utility.clearBookTouchState();
		Main.controller.buttonController.eraseButton.changeToUnPressedImage();
	}
	/**
	 * Removes the view, records the deletion for learning records on stickies and brushes, drops
	 * the object from the unsaved external list and queues it on the controller's deletion list.
	 * It then removes it from the notes and removes the first whiteboard dictionary with the same
	 * Identifier. Errors from the object's own erase are ignored.
	 */
	public void delete(UserCreateObject 	userCreateObject	)
	{
		Log.d(DEV,"刪除被橡皮擦清除的物件");
		removeView((View)userCreateObject);
		if(Config.TinCanRecode&&!FliperBookCase.IsGoEzB_BookCase)
		{
			if(userCreateObject.getAttribute().containsKey("FormatterType"))
			{
				if(userCreateObject.getAttribute().get("FormatterType").equals("Hamastar.AddIns.Whiteboard.StickyObjectFormatter"))
				{
					if(userCreateObject.getAttribute().get("StickyViewType").equals("stickyText"))
					{
						upLoadTinCanRecode("Delete","TextSticky",Main.controller.CurrentSlice,1);
					}
					else
					{
						upLoadTinCanRecode("Delete","Sticky",Main.controller.CurrentSlice,2);
					}
				}
				else if(userCreateObject.getAttribute().get("FormatterType").equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter"))
				{
					upLoadTinCanRecode("Delete","Brush",Main.controller.CurrentSlice,3);
				}
			}
			
		}
		
			for(int i = 0 ; i<Main.controller.unsavedExternalUserCreateObjectList.size() ; i++){
				if(Main.controller.unsavedExternalUserCreateObjectList.get(i).equals(userCreateObject)){
					Main.controller.deleteUnsavedUserCreateObject(userCreateObject);
					break;
				}
			}
	
		Main.controller.shouldBeDeletedUserCreateObjectList.add(userCreateObject);
		if(userCreateObjectList.contains(userCreateObject)){
			userCreateObjectList.remove(userCreateObject);
		}
					
		if(whiteboardObjectDictionaryArray!=null){
			for(int j = 0 ; j<whiteboardObjectDictionaryArray.size(); j++)
			{		
				String identifier=null;
				if(whiteboardObjectDictionaryArray.get(j).containsKey("Identifier")){
					identifier=whiteboardObjectDictionaryArray.get(j).get("Identifier").toString();
				}
				if(identifier!=null){
					if(identifier.equals(userCreateObject.getIdentifier())){
						whiteboardObjectDictionaryArray.remove(j);
						break;
					}
				}
			}
		}
			try{	
				userCreateObject.erase();
			}catch(Exception ex){
				
			}
		
	}
	/**
	 * Only unmarks the object; it stays on the page.
	 */
	public void canaleDelete(UserCreateObject 	userCreateObject	)
	{
		
			userCreateObject.cancleDelete();
		
	}
	/**
	 * delete removes the note from userCreateObjectList, so i-- revisits the slot the next note
	 * slides into. Marked whiteboard objects are removed from whiteBoardObjectList the same way.
	 */
	public void deleteAll()
	{
		Log.d(DEV,"刪除所有的物件");
		for(int i=0;i<userCreateObjectList.size();i++)
		{		
			if(userCreateObjectList.get(i).shouldDelete()){
				delete(userCreateObjectList.get(i));
				i--;
			}
		}
		
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject = (UserCreateObject)whiteBoardObjectList.get(i);
					if(userCreateObject.shouldDelete()){
						removeView((View)userCreateObject);
						delete(userCreateObject);
						if(whiteboardObjectDictionaryArray!=null){
							for(int j = 0 ; j<whiteboardObjectDictionaryArray.size(); j++)
							{		
								String identifier=null;
								if(whiteboardObjectDictionaryArray.get(j).containsKey("Identifier")){
									identifier=whiteboardObjectDictionaryArray.get(j).get("Identifier").toString();
								}
								if(identifier!=null){
									if(identifier.equals(userCreateObject.getIdentifier())){
										whiteboardObjectDictionaryArray.remove(j);
										break;
									}
								}
							}
						}
						whiteBoardObjectList.remove(i);
						i--;
					
						try{
							userCreateObject.erase();
						}catch(Exception ex){							
						}
						
					}			
				}
			}
		}
	}
	/**
	 * Clears the deletion mark in both lists so every object stays.
	 */
	public void cancleDeleteAll()
	{
		for(UserCreateObject userCreateObject : userCreateObjectList)
		{		
			if(userCreateObject.shouldDelete()){
				userCreateObject.cancleDelete();
			}
		}
		
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject= (UserCreateObject)whiteBoardObjectList.get(i);	
					if(userCreateObject.shouldDelete()){
						userCreateObject.cancleDelete();
					}			
				}
			}
		}
	}
	
	
	
	/**
	 * PictureObjectList must exist, which requires loadWhiteobardObject.
	 */
	public void bringPictureObjectToFront(){
		for(PictureObject pObj : PictureObjectList){
			pObj.bringToFront();
		}
	}
	
	
	
	
	/**
	 * Only in scroll-view mode, where the linear layout, every text view object and the
	 * random-question send objects refresh their text.
	 */
	public void switchLanguage() 
	{
		if(Config.imageViewPlusScrollView){
			
			linearLayout.switchLanguage();
			for(int i=0;i<TextViewObjectList.size();i++){
				TextViewObjectList.get(i).switchLanguage();
			}
			for(int i=0;i<getChildCount();i++)
			{
				if(getChildAt(i) instanceof RQSendObject)
				{
					((RQSendObject)getChildAt(i)).updateLanguageText();
				}
			}
		}
	}
	
	/**
	 * Forwards params to every syncable object with the identifier, first in the whiteboard list
	 * and then among interaction objects; each failure is logged and the loop continues.
	 */
	@Override
	public void syncWhiteBoradObject(String identifier,String params){
		Log.d(DEV,"syncWhiteBoradObject "+params);
		for(int i=0;i<whiteBoardObjectList.size();i++){
			try{
				if(whiteBoardObjectList.get(i) instanceof SyncAbleObject)	{
					
					if(((SyncAbleObject)whiteBoardObjectList.get(i)).getIdentifier().equals(identifier)){
						((SyncAbleObject)whiteBoardObjectList.get(i)).startSync(params);
					}
				}
			}catch(Exception ex){
				Log.e(DEV,ex.toString());
				
			}
		}
		for(int i=0;i<interactionObjectList.size();i++){
			try{
				if(interactionObjectList.get(i) instanceof SyncAbleObject)	{
					
					if(((SyncAbleObject)interactionObjectList.get(i)).getIdentifier().equals(identifier)){
						((SyncAbleObject)interactionObjectList.get(i)).startSync(params);
					}
				}
			}catch(Exception ex){
				Log.e(DEV,ex.toString());
				
			}
		}
	}
	/**
	 * Only videos marked as PowerCam receive the sync parameters.
	 */
	public void syncPowerCamVideo(String params){
		for(int i=0;i<VideoObjectListV2.size();i++){
			VideoObjectInterface videoObject= VideoObjectListV2.get(i);
			if(videoObject.isPowerCam())
			{
				videoObject.startSync(params);				
			}
		}
	}
	
	
	
	/**
	 * The number of selections this page expects, from the controller's affect table.
	 */
	public int getPageAffectCount(){
		return  Main.controller.affectTable.getThisPageAffectCount(String.valueOf(page));
	}
	public int getCurrentSelectedAffectObjectCount(){
		int count=0;
		Iterator<AffectObject> it =affectObjectList.iterator();
		while(it.hasNext()){
			AffectObject affectObject=it.next();
			if(affectObject.isSelected){
				count++;
			}
		}
		return count;
	}



	
	//*****Affect
	private List<AffectObject> affectObjectList;
	
	/**
	 * Appends the tapped value, then joins the identifiers of the selected affect objects with
	 * semicolons, so A and B selected gives "A;B". When the selection count equals the page's
	 * nonzero expected count, the message is a dot followed by the latest values: with values X,
	 * Y, Z and a count of 2 it is ".YZ".
	 */
	public void affectAction(AffectObject aObj)
	{
		String str="";
		affectMessageStr.add(aObj.AffectValue);
		//PopulateSelectGroup
		for (AffectObject ao : affectObjectList)
		{
			if(ao.isSelected)str+=""+ao.identifier+";";
		}		
		if(str.endsWith(";"))str=str.substring(0, str.lastIndexOf(";"));
		int performCount = getPageAffectCount();
		String[] affectDatStringList=str.split(";");
		int length = affectDatStringList.length;
		Log.d("Affect",length+" "+performCount);
		if (length == performCount && performCount != 0)
		{
			affectMsgStr="";
			if(affectMessageStr.size()>=performCount)
				for (int i = affectMessageStr.size()-performCount; i < affectMessageStr.size(); i++) {
				affectMsgStr+=affectMessageStr.get(i);
			}			
			affectMsgStr="."+affectMsgStr;
			Main.controller.affectTable .checkCorrect(String.valueOf(page), str);
			
				// Inside an affect group, the answer decides between the correct image with the
				// message and the error image without it; outside a group the correct image is
				// always shown.
				if(Main.controller.affectTable._isInAffectedGroup)
				{
					if(Main.controller.affectTable._isCorrect){
						showAffectMessage(Main.controller.affectTable.correctImageXFileName,affectMsgStr);							
					}else{
						showAffectMessage(Main.controller.affectTable.errorImageXFileName,"");
					}
				}
				else 
				{
					showAffectMessage(Main.controller.affectTable.correctImageXFileName,affectMsgStr);	
				}
		}
	}
	/**
	 * Resets the message and stored values and deselects every selected affect object, refreshing
	 * its image.
	 */
	public void clearAffectedObjectState(){
		affectMsgStr="";
		this.affectMessageStr.clear();
		for (AffectObject affectObj : affectObjectList)
		{
			if(affectObj.isSelected)
			{
				affectObj.isSelected=false;
				affectObj.UpdateImageHand();
				
			}				
		}	
	}
	/**
	 * .jpg and .png paths open as a picture dialog, .mp4 paths as a full-screen video; other paths
	 * are ignored.
	 */
	public void showAffectMessage(final String path, String str) {
				if (path.endsWith(".jpg")
						|| path.endsWith(".png")) {
						callFileLinkPicture(path, str);
				} else if (path.endsWith(".mp4")) {
						callFileLinkVideo(path);
				}

	}
	// 以對話框顯示圖檔
		public void callFileLinkPicture(String path, String infoText) {
			// The dialog cannot be cancelled with the back key and closes when the image is
			// tapped; it is shown only when the image loads. Text sits at a fixed offset of 400 by
			// 150.
			final Dialog dialog = new Dialog(context);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			RelativeLayout relativeLayout = new RelativeLayout(context);			
			TextView text = new TextView(context);
			text.setText(infoText);
			text.setTextColor(Color.WHITE);
			 text.setTextSize(30);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			 
			textParams.leftMargin = 400;
			textParams.topMargin = 150;
			ImageView img = new ImageView(context);

			img.setTag(dialog);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).cancel();
				}
			});
			
			Bitmap shareImage = Main.loader.LoadImage(path);

			img.setBackgroundColor(Color.TRANSPARENT);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			relativeLayout.addView(img);
			relativeLayout.addView(text,textParams);
			if (shareImage != null) {
				if (shareImage.getWidth() > Main.controller.motherBoardContainer
						.getContainWidth() * 0.7
						|| shareImage.getHeight() > Main.controller.motherBoardContainer
								.getContainHeight() * 0.7) {
					// shrink the image to fit within 70% of the container
					float resizeScaleWidth = ((float) Main.controller.motherBoardContainer
							.getContainWidth() / (float) shareImage.getWidth()) * 0.7f;
					float resizeScaleHeight = ((float) Main.controller.motherBoardContainer
							.getContainHeight() / (float) shareImage.getHeight()) * 0.7f;
					// The smaller of the two ratios keeps the whole image inside: a 1000 by 800
					// container and a 1400 by 700 image give ratios 0.5 and 0.8, so the image is
					// shown at 700 by 350.
					float resizeScale = 0.0f;
					if (resizeScaleWidth > resizeScaleHeight) {

						resizeScale = resizeScaleHeight;
					} else {
						resizeScale = resizeScaleWidth;
					}

					int imageWidth = (int) ((float) shareImage.getWidth() * resizeScale);
					int imageHeight = (int) ((float) shareImage.getHeight() * resizeScale);
					Bitmap resizeBitmap = BitmapOperation.createScaledBitmap(shareImage,
							imageWidth, imageHeight, true);

					img.setImageBitmap(resizeBitmap);
				} else {
					img.setImageBitmap(shareImage);

				}

				dialog.setContentView(relativeLayout);
				dialog.show();
			}

		}

	/**
	 * Dims the full-screen view to alpha 150 and plays the video centered on it at the size of its
	 * first frame, against the screen size. When no frame can be read, the overlay is hidden and
	 * nothing plays. The overlay hides again through finishCloseHandler when the video closes.
	 */
	@SneakyThrows
	private void callFileLinkVideo(final String path) {
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
            Main.controller.fullScreenView.setBackgroundColor(Color.TRANSPARENT);
            Main.controller.fullScreenView.getBackground().setAlpha(150);
            // swallow clicks on the overlay behind the video
            Main.controller.fullScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
 


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            String videoPath = Main.loader.LoadMedia(path);
            Bitmap bmp = BitmapOperation.getVideoFrame(videoPath, -1);
            if (bmp == null) {
                Main.controller.fullScreenView.setVisibility(View.GONE);
                return;
            }
            int videoHeight = bmp.getHeight();
            int videoWidth = bmp.getWidth();
            Log.d(DEV,"videoWidth="+videoWidth+"  videoHeight="+videoHeight);

            HashMap<String, Object> locationAndSizeDic = new HashMap<String, Object>();
            locationAndSizeDic.put("BoundaryPoint.Bounds.Size.Width", videoWidth);
            locationAndSizeDic.put("BoundaryPoint.Bounds.Size.Height", videoHeight);
            locationAndSizeDic.put("InitialTargetSize.Width", Config.ScreenWidth);
            locationAndSizeDic.put("InitialTargetSize.Height", Config.ScreenHeight);
            locationAndSizeDic.put("Identifier", "Identifier");

            locationAndSizeDic.put("AutoPlay", "1");
            locationAndSizeDic.put("VideoFileName", path);
            locationAndSizeDic.put("Fadeout", "true");

            Handler finishCloseHandler=new Handler(){
                public void handleMessage(Message msg){
                    Main.controller.fullScreenView.setVisibility(View.GONE);
                }
            };
            VideoObjectV2 videoobjectV2 = new VideoObjectV2(context);
            videoobjectV2.finishCloseHandler=finishCloseHandler;
            videoobjectV2.showCloseBtn=true;
            videoobjectV2.setPage(page);
            videoobjectV2.setAttributeDictionary(locationAndSizeDic);
            videoobjectV2.setParent(Config.ScreenWidth, Config.ScreenHeight);
            videoobjectV2.parseXml();
            videoobjectV2.initialParentView=Main.controller.fullScreenView;
            Main.controller.fullScreenView.addView(videoobjectV2, params);
            videoobjectV2.AutoPlay();

	}
	/**
	 * Both ends must be InteractiveTouchRectangleObject. The connector's box spans the two
	 * centers: centers (50, 50) and (350, 225) give origin (50, 50) and size 300 by 175. It is
	 * placed like any object but kept in plusInteractionObjectList rather than
	 * interactionObjectList.
	 */
	public ConnectorObject addConnectorObject(InteractionObject fromObject, InteractionObject toObject)
	{
		Log.i(DEV,"addConnectorObject");
		HashMap<String, Object> fromObjDic = ((InteractiveTouchRectangleObject)fromObject).getAttributeDictionary();
		HashMap<String, Object> ToObjDic = ((InteractiveTouchRectangleObject)toObject).getAttributeDictionary();
		double fromCenterX = Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Location.X").toString()) + (Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2);
		double fromCenterY = Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Location.Y").toString()) + (Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2);

		double toCenterX = Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Location.X").toString()) + (Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2);
		double toCenterY = Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Location.Y").toString()) + (Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2);
		double ConOriginX;
		double ConOriginY;
		double ConWidth;
		double ConHeight;


		if(fromCenterX <= toCenterX){
			ConOriginX = fromCenterX;
			ConWidth = toCenterX - fromCenterX;
		}else{
			ConOriginX = toCenterX;
			ConWidth = fromCenterX - toCenterX;
		}

		if(fromCenterY <= toCenterY){
			ConOriginY = fromCenterY;
			ConHeight = toCenterY - fromCenterY;
		}else{
			ConOriginY = toCenterY;
			ConHeight = fromCenterY - toCenterY;
		}



		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType","Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter");
		attributeDictionary.put("Identifier",UUID.randomUUID().toString());
		attributeDictionary.put("BackColor","-16776961");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",ConOriginX);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",ConOriginY);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",ConWidth);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",ConHeight);
		attributeDictionary.put("ForeColor","-256");
		attributeDictionary.put("InitialTargetSize.Width","1020");
		attributeDictionary.put("InitialTargetSize.Height","764");
		attributeDictionary.put("Name","新產生的連接器");
		attributeDictionary.put("PixelSize","3.0");
		attributeDictionary.put("IsSelected","0");
		attributeDictionary.put("Visible","1");
		attributeDictionary.put("From",fromObject.getIdentifier());
		attributeDictionary.put("To",toObject.getIdentifier());
		attributeDictionary.put("ConnectOrderIndex", "0");
		attributeDictionary.put("Interactivedirec", "Unidirectional");

		ConnectorObject connectorobject = new ConnectorObject(context);

		connectorobject.setAttributeDictionary(attributeDictionary);
		connectorobject.FormatterType = "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter";
		connectorobject.intital(layoutParams.width, layoutParams.height);
		connectorobject.fromObject = (InteractiveTouchRectangleObject) fromObject;
		connectorobject.toObject = (InteractiveTouchRectangleObject) toObject;
		connectorobject.initialInteraction();


		addViewByLayer(connectorobject, attributeDictionary);



		if (plusInteractionObjectList == null) {
			plusInteractionObjectList = new ArrayList<ConnectorObject>();
		}
		plusInteractionObjectList.add(connectorobject);
		Log.i(DEV, "addConnectorObject success");
		return connectorobject;
	}
	/**
	 * Detaches each run-time connector from whatever parent holds it and empties the list.
	 */
	public void resetPlusInteraction()
	{
		if(plusInteractionObjectList != null){
			for(int i=0;i<plusInteractionObjectList.size();i++){
				ConnectorObject connectorObject = plusInteractionObjectList.get(i);
				if (connectorObject.getParent() != null) {
					((android.view.ViewGroup) connectorObject.getParent()).removeView(connectorObject);
				}
			}
			plusInteractionObjectList.clear();
		}

	}
	public List<ConnectorObject> getPlusInteractionObjectList(){
		return plusInteractionObjectList;

	}
	/**
	 * Every other direct V2 video keeps its state; videos are compared by identifier, so the given
	 * one is skipped.
	 */
	public void keepOtherVideoObject(VideoObjectV2 videoObject)
	{
		for(int i=0;i<getChildCount();i++)
		{
			if(getChildAt(i) instanceof VideoObjectV2)
			{
				VideoObjectV2 videoObjectV2=(VideoObjectV2)getChildAt(i);
				if(!videoObjectV2.getIdentifier().equals(videoObject.getIdentifier()))
					((VideoObjectV2)getChildAt(i)).keepState();
			}
		}
	}

	/**
	 * Counterpart of keepOtherVideoObject: every other direct V2 video resumes its kept state.
	 */
	public void resumeOtherVideoObject(VideoObjectV2 videoObject)
	{
		for(int i=0;i<getChildCount();i++)
		{
			if(getChildAt(i) instanceof VideoObjectV2)
			{
				VideoObjectV2 videoObjectV2=(VideoObjectV2)getChildAt(i);
				if(!videoObjectV2.getIdentifier().equals(videoObject.getIdentifier()))
					((VideoObjectV2)getChildAt(i)).resumeState();
			}
		}
	}

    /**
     * Returns the first group player whose own hit test accepts the point, or null.
     */
    public AnimationGroupPlayerObject getAnimationGroupPlayerObject(float x,float y){
        for(int i=0;i<whiteBoardObjectList.size();i++){
            Log.i(DEV,"check whiteBoardObjectList is AnimationGroupPlayerObject in "+i);
            if(whiteBoardObjectList.get(i) instanceof AnimationGroupPlayerObject)
            {
                Log.i(DEV,"is AnimationGroupPlayerObject");
                AnimationGroupPlayerObject object = ((AnimationGroupPlayerObject)whiteBoardObjectList.get(i)).hitTest(x,y);
                if(object != null){
                    Log.i(DEV,"is check rang");
                    return object;
                }

            }
        }
        return null;
    }

    /**
     * True when any direct child is a PhotoObject.
     */
    public boolean checkNeedScreenShot(){
        boolean isNeed=false;
        for (int i=0; i<this.getChildCount(); i++)
        {
            if (this.getChildAt(i) instanceof PhotoObject) {
                isNeed=true;
                break;
            }
        }
        return isNeed;
    }

	/**
	 * Starts every direct child that is an ActionObject; stopAction below stops them the same way.
	 */
	public void startAction(){

		for (int i=0; i<this.getChildCount(); i++)
		{
			if ( this.getChildAt(i) instanceof ActionObject)
				((ActionObject)this.getChildAt(i)).startAction();
		}

	}

	public void stopAction() {
		for (int i=0; i<this.getChildCount(); i++)
		{
			if ( this.getChildAt(i) instanceof ActionObject)
				((ActionObject)this.getChildAt(i)).stopAction();
		}
	}

	//點擊效果
	private ImageView highlightView;
	/**
	 * Centers the highlight on the tap by subtracting half its size: 128 for 256-pixel images at
	 * dpi 320 and above, 96 at 240 and above, else 64.
	 */
	public void setHighlight(float x, float y){
		if(Config.clickHighlight){
			Log.d(DEV,"setHighlight "+x+", "+y);
			if(highlightView == null)
				initailHighlightView();

			if(Config.device_screenLayoutDpiType >= 320) {
				highlightViewParams.leftMargin = (int) (x) - 128;
				highlightViewParams.topMargin = (int) (y) - 128;
			}else if(Config.device_screenLayoutDpiType >= 240) {
				highlightViewParams.leftMargin = (int) (x) - 96;
				highlightViewParams.topMargin = (int) (y) - 96;
			}else{
				highlightViewParams.leftMargin = (int) (x) - 64;
				highlightViewParams.topMargin = (int) (y) - 64;
			}
			highlightView.requestLayout();

			ClickOperation.playClickHighLight(highlightView);
		}
	}
	/**
	 * Starts at alpha 0 through a zero-length animator, so it stays invisible until ClickOperation
	 * plays it.
	 */
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
		highlightViewParams = new RelativeLayout.LayoutParams(128,128);
		if(Config.device_screenLayoutDpiType >= 320) {
			highlightViewParams.width = 256;
			highlightViewParams.height = 256;

		}else if(Config.device_screenLayoutDpiType >=  240) {

			highlightViewParams.width = 192;
			highlightViewParams.height = 192;
		}
		addView(highlightView, highlightViewParams);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(highlightView,"alpha",0.0f,0.0f);
		alphaAnimator.setDuration(0);
		alphaAnimator.start();

	}
	/**
	 * Creates the uploader on first use and sends the record under "Notes" plus the action, for
	 * example NotesCreate.
	 */
	private void upLoadTinCanRecode(String noteActionText,String NoteContentText,int pageIndex,int noteType){
		if(Config.TinCanRecode){
			if(Main.controller.tinCanUpLoader ==  null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			Main.controller.tinCanUpLoader.upLoadRecode("Notes"+noteActionText,new NoteJsonObject(noteActionText,NoteContentText,pageIndex,noteType));
		}
	}
}
