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

public class ImageSection extends Section {
	public List<AnimationPictureObject> AnimationPictureObjectList;
	public List<FlashObject> FlashObjectList;
	private GifView GIForiginImage;
	private GifView GIFthumbImage;
	public List<PictureObject> PictureObjectList;
	public List<TextViewObject> TextViewObjectList;
	RelativeLayout.LayoutParams TrialParams;
	public List<VideoObjectInterface> VideoObjectListV2;
	public String affectMsgStr;
	private List<AffectObject> affectObjectList;
	public DrawingEventFunction drawingEventFunction;
	private UserCreateObject erase;
	private ImageView highlightView;
	RelativeLayout.LayoutParams highlightViewParams;
	public String identifier;
	public ImageSectionDrawView imageSectionDrawView;
	public HashMap<ImageView, Integer> indexOfRectAdjustmentPoints;
	private List<InteractionObject> interactionObjectList;
	public RelativeLayout.LayoutParams layoutParams;
	public Path linePath;
	public SurfaceHolder mSurfaceHolder;
	private Bitmap originImage;
	public Paint paint;
	public List<ConnectorObject> plusInteractionObjectList;
	public String procdureSliceType;
	public Rect screenshotRect;
	public int sliceIndex;
	private ArrayList<InteractiveTouchRectangleObject> tempInteractiveTouchRectangleObjectList;
	public RelativeLayout thisRelativeLayout;
	public ScrollView thisScorllView;
	private Bitmap thumbImage;
	double trailScaleH;
	double trailScaleW;
	public ArrayList<Object> whiteBoardObjectList;
	String DEV = "ImageSection";
	public String imagePath = "";
	public boolean hasLimitedObject = false;
	public boolean firstAddStickyTopToolBar = true;
	public boolean isPlayingAdditionalFileObject = false;
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	private ImageView[] rectAdjustmentPoints = null;
	public AnimationGroup animationGroup = null;
	private boolean beforeWaterMarkOpenDate = false;
	public InteractiveBoardStyleObject interactiveBoardStyleObject = null;
	private boolean loadOriImgOK = false;
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	private TextView centerTextWaterMark = null;
	private float textWaterMarkTextSize = 96.0F;

	// what 1 plays the animation set normally, what 3 jumps it to its final state;
	// arg1/arg2 carry an optional play location
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Point point = new Point();
			// A location is used only when both coordinates are nonzero. A point on the x=0 or y=0
			// edge is played as if none was given, leaving (0,0).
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
	AnimationSet preAnimationSet = null;
	private Handler screenShotTimerTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Main.controller.sendScreenSyncMessageShowScreenshot();
				// Cancelling and nulling the timer after the message makes the screenshot sync
				// fire once. Any exception, such as a timer already cleared, is swallowed.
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
				HashMap<String, Object> attributeDictionary = (HashMap<String, Object>) msg.obj;
				// Paging is checked before Looping, so a dictionary with both set to "true" gets a
				// paging object. "Paging" must be present, and "Looping" too whenever Paging is
				// not "true", or equals is called on null.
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
					// Only the looping variant is started here; the paging and normal variants are
					// not.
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
	public List<String> affectMessageStr = new ArrayList<String>();
	private Context context;
	MotherBoard motherBoard;
	public int page;
	ImageSection imageSection;
	int layerIndex;
	int layerMax;
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	private List<HashMap<String, Object>> interactionObjectDictionaryArray;
	private List<HashMap<String, Object>> userCreateObjectDictionaryArray;
	public List<UserCreateObject> userCreateObjectList;
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;
	public HashMap<String, RecordData> recordDictionary;
	public HashMap<String, Object> textPositionDictionaryArrayAttribute;
	public Handler loadBackgroundFinishHandler;
	public LinearImageSection linearLayout;
	public RelativeLayout.LayoutParams linearLayoutParams;
	double topMarginScale;
	ProgressDialog pd;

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
		
		if (!Main.controller.indexOfImageSection.containsValue(this)) {
			// Sections are keyed by page, so a later section built for the same page replaces the
			// earlier entry.
			Main.controller.indexOfImageSection.put(new Integer(page), this);
		}
		Main.controller.imageSection = Utility.getImageSectionFromPage(Main.controller.CurrentSlice);
		
		Date nowDate = new Date();
		Log.i(DEV, "isWaterMarkOpenDate nowDate:" + nowDate.toString()
				+ " openDate:"
				+ Config.getDate(Config.getwaterMarkOpenDate()).toString() + " lineDate:"
				+ nowDate.before(Config.getDate(Config.getwaterMarkOpenDate())));
		// This is true while the current time is before the configured watermark open date.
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

		// The full-size image is loaded only when zoomed (ratio other than 1.0) or while
		// exporting. Otherwise the cached thumbnail serves as background.
		if (Main.controller.motherBoardContainer.getScaleRatio() == 1.0 && !GlobalSetting.isFileExporting()) {
			Log.i("20140212", "page=" + page + " loadBackgroundImage");
			this.loadBackgroundImage();
		} else {
			Log.i("20140212", "page=" + page + " loadOriginImage");
			this.loadOriginImage();
		}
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
		
		if (Config.imageViewPlusScrollView) {
			linearLayout = new LinearImageSection(context);
			// layoutParams is only assigned by loadBoundary above, so this block must stay after
			// that call.
			linearLayout.initial(layoutParams.width, layoutParams.height);

			// Both default to 0 when the keys are absent, giving a zero-height strip at the top.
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
			// This is the fraction of the section height above the strip, e.g. top 120 over height
			// 600 gives 0.2. A height of 0 yields Infinity or NaN rather than an exception, since
			// this is double division.
			topMarginScale = (double) top / (double) layoutParams.height;
			this.addView(linearLayout, linearLayoutParams);
		}
		
		// pd is created last; handler messages 0 and 1 depend on it.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    pd.setMessage((String) Config.StringsDic.get("onProcessing")+"...");
	    pd.setCancelable(false);
	}
	
	public void setLinearBringToFront() {
		if (linearLayout != null) {
			linearLayout.bringToFront();
		}
	}

	@Override
	public void initialUserCreateObjectDicArr(
			List<HashMap<String, Object>> userCreateObjectDictionaryArray) {

		Log.d(DEV, "ImageSection initialUserCreateObjectDicArr");

		// Order matters: removal runs before the list is cleared and reloaded from the new
		// dictionaries.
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

	public void clearBackgroundImage() {

		// Nothing happens unless a photo object currently serves as background.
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
			
			// The default image depends on position: first page, last page, or any other. With a
			// single page, page 0 takes the first branch.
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
			// The bitmap is dropped so loadOriginImage reads the new file instead of reusing the
			// old one.
			originImage = null;
			
			Bitmap bm = this.loadOriginImage();
			IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), bm);
			this.udpateThumbNail();
			this.requestLayout();
		}
	}

	public void changeBackGroundImagePath(String newImageFile,
			PhotoObject BackGroundObject) {
		// A null file name leaves everything unchanged. Otherwise BackGroundObject must be
		// non-null and the section attached to a parent.
		if (newImageFile != null) {
			if (sectionDictionary.containsKey("BackGroundObjectID")) {
				String ID = sectionDictionary.get("BackGroundObjectID")
						.toString();
				// The previous background object is shown again only when a different object takes
				// over. Reselecting the same one just hides it again.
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
			thumbImage = Main.controller.imageCache.cachedImage(this);
			
			Bitmap bm = this.loadOriginImage();
			IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), bm);
			this.udpateThumbNail();
			((View) this.getParent()).requestLayout();
			((View) this.getParent()).invalidate();
			Log.d("0619", "changeBackGroundImagePath parent invalidate");
		}
	}

	private PhotoObject getPhotoObjectById(String id) {
		PhotoObject BackGroundObject = null;
		// This returns the first child with a matching Identifier, or null when none matches. An
		// exception from one child is ignored and the scan continues.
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

	public void udpateThumbNail() {
		if(Main.controller.singleRowMenuAdapter.thumbnailView != null){
			// Thumbnail views are keyed by the page number as a string. The adapter is notified
			// only when an entry was actually removed.
			if(Main.controller.singleRowMenuAdapter.thumbnailView.containsKey(String.valueOf(page))){
				Log.d("ThumbNail", "GlobalSetting.thumbnailView remove "+page);
				Main.controller.singleRowMenuAdapter.thumbnailView.remove(String.valueOf(page));
				Main.controller.singleRowMenuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void updateBackGround(Bitmap bd) {
		Log.d(DEV, "updateBackGround page " + page + " update " + imagePath);
		thumbImage = bd;
		// Once the full-size image is showing, a late thumbnail is kept in thumbImage but not put
		// over it.
		if (!loadOriImgOK) {
			this.setBackground(new BitmapDrawable(null, thumbImage));
		}
		this.requestLayout();
		this.invalidate();
		((View) this.getParent()).requestLayout();
		((View) this.getParent()).invalidate();
		Log.d("0619", "updateBackGround parent invalidate");
	}

	public void updateBackGround(GifView bd) {
		Log.d("imagesection", "GifView update " + imagePath);
		GIFthumbImage = bd;
		// Removing first keeps the same view from being added twice. It also moves the view to the
		// end of the child order, so it draws above the others.
		this.removeView(GIFthumbImage);
		this.addView(GIFthumbImage);
		this.invalidate();
	}

	public void loadBackgroundImage() {
		Log.d(DEV, "page " + page + " loadBackgroundImage");
		// An empty path gives a white background; a cache miss leaves it transparent.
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

	private void sendFinishHandlerMsg() {
		DebugMessage.functionLog(DEV, "sendFinishHandlerMsg");
		if (loadBackgroundFinishHandler != null) {
			Message msg = new Message();
			// The page number travels in what, and the export data carries the path and both
			// containers.
			msg.what = page;
			FileExportData fd = new FileExportData();
			fd.imagePath = imagePath;
			// The parent it is attached to, which must be a MotherBoard, takes precedence over the
			// one passed at construction.
			if (this.getParent() != null)
				fd.motherBoard = ((MotherBoard) this.getParent());
			else
				fd.motherBoard = motherBoard;
			fd.imageSection = this;
			msg.obj = fd;
			loadBackgroundFinishHandler.sendMessage(msg);
		}
	}

	public Bitmap loadOriginImage() {

		Log.d(DEV, page + " loadOriginImage imagePath = " + imagePath);
		Bitmap OriImage = null;
		if (!imagePath.equals("")) {
			Log.d("imagesection", "load origin " + imagePath);
			// A loaded bitmap is reused; callers set originImage to null to force a reload from
			// imagePath.
			if (originImage == null)
				originImage = Main.loader.LoadImage(imagePath);
			this.setBackgroundColor(Color.WHITE);
			this.setBackground(new BitmapDrawable(null, originImage));
			// This stops updateBackGround from replacing this image with a thumbnail.
			loadOriImgOK = true;
			this.invalidate();
			OriImage = originImage;
		} else {
			this.setBackgroundColor(Color.WHITE);
			Log.e(DEV, "imagePath is empty");
		}
		return OriImage;
	}
	public void releaseOriginImage(){
		if(originImage != null){
			// The recycled bitmap can't be drawn again. Clearing the flag lets thumbnails be
			// applied as background once more.
			originImage.recycle();
			originImage = null;
			loadOriImgOK = false;
		}
	}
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
			// Location keys default to 0, but both size keys are required and must parse as
			// integers, or this throws.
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

	public List<UserCreateObject> setUserCreateObjectList(
			String procdureSliceType, int sliceIndex) {

		if (userCreateObjectList == null) {
			// The list is created lazily and the same instance is returned on every later call.
			userCreateObjectList = new ArrayList<UserCreateObject>();
		}
		return userCreateObjectList;
	}

	public void addRecordToDic(String ID, RecordData existRD) {

		// An existing record with the same ID is replaced.
		recordDictionary.put(ID, existRD);

	}	
}
