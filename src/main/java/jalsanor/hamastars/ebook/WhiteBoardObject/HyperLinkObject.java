/*
 * A whiteboard rectangle that acts as a link. It reads its settings from the inherited attribute
 * dictionary, then either shows nothing extra, a YouTube thumbnail with a play button, or a map
 * page in an embedded WebView. In reading mode an inner touch listener opens a URL, forwards a
 * file link or jumps to a page when the finger is lifted. In book-edit or note mode, onTouchEvent
 * and a GestureDetector let the user drag, pinch-resize, tap to play and long-press to edit the
 * link through a dialog. That dialog feeds modifyHyperLinkObject, which rewrites the attributes
 * and reparses them. Thumbnails and video snapshots are fetched on background threads and applied
 * to the UI through two Handlers, while static fields in Main record which link currently owns the
 * single YouTube player.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.WebViewTouchEvent;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Relies on the layoutParams, paint, color, attributeDictionary, scale fields,
 * parentWidth/parentHeight, Name and animationName it inherits from RectangleObject, and on that
 * class's parseXml and reScaling. It adds link behaviour plus the sync, gesture and
 * user-created-object callbacks.
 */
public class HyperLinkObject extends RectangleObject implements
		SyncAbleObject, GestureDetector.OnGestureListener, UserCreateObject {
	/********************************************************************************************
	 * Component Name 			: 	HyperLinkObject
	 * 
	 * Functional description	:	HyperLinkObject是一個超連結物件，可透過XML去設定此
	 * 								HyperLinkObject的形狀和顏色等資訊。HyperLinkObject也
	 * 								可使用WebView開啟網路上的Youtube或是GoogleMap等網頁資源
	 * 								。此物件也可以使用外部程式或是動作的功能。
	 * @see				        : JumpPageEventFunction,modifyHyperLinkObject,
	 * 								actionPointerDown,actionUp,actionDown,
	 * 								actionPointerUp,actionMove,reScaling
	 **********************************************************************************************/
	
	/** Variable*/
	final String DEV = "HyperLinkObject";
	/**
	 * Decides what a reading-mode release does in JumpPageEventFunction: "PathUrl" opens PathUrl,
	 * "PathFileName" triggers the click listener set in parseXml, and any other value jumps to
	 * jumpTargetPage.
	 */
	public String InteractiveType;  				// 互動類別
	public String PathUrl;         					// URL
	public String FormatterType;   					// 型態
	public String identifier;       				// 識別用字串
	/**
	 * Filled by the thumbnail thread from PathUrl. clickEvent passes it to the shared player, and
	 * getRstpLinks builds its feed URL from it.
	 */
	public String youtubeVideoId;                   // YouTube視頻的ID
	public int page;								// 頁碼
	public int jumpTargetPage;     					// 跳轉頁碼
	/**
	 * Raw screen position of the previous drag event. actionMove adds the difference since this
	 * point to the margins, then moves the point forward.
	 */
	public float lastX, lastY; 						// 觸控位置
	public PointF start = new PointF();
	
	public int orderIndex;          					// 順序索引
	/**
	 * Playback position in milliseconds. pauseYoutubePlayer saves it when the player leaves this
	 * link, clickEvent resumes from it, and the snapshot thread multiplies it by 1000 to get
	 * microseconds.
	 */
	public int currentPlayerTime;                       // 當前播放器的時間

	/**
	 * Bounds in parent coordinates, created only in edit or note mode. reScaling and actionUp keep
	 * it equal to the layout, and hitTest intersects the erase rectangle with it.
	 */
	Rect thisRect;

	/**
	 * Scale captured when a pinch starts. Zoom multiplies these by the finger-distance ratio, so
	 * repeated move events do not compound. For example, 0.2 times a ratio of 1.5 gives 0.3 on
	 * every move at that distance.
	 */
	public double currentScaleW, currentScaleH;
	
	/**
	 * Margins as of the last gesture step. actionDown subtracts them to find where the parent sits
	 * on screen.
	 */
	public int iniLeftMargin, iniTopMargin;
	
	/**
	 * setColor reads these three fields: the hint colour wins over the normal colour, and with
	 * both flags off the fill is transparent.
	 */
	public boolean showColor = true;       				// 顯示顏色
	public boolean showHint = false;               		// 顯示提示
	private boolean shouldDelete;
	public int HintColor = Color.YELLOW;           		// 提示顏色
	public ImageView highlightView; 					// 高亮界面
	/**
	 * Holds one of "normal", "youtube" or "googlemap". parseXml leaves it unchanged when the
	 * attribute holds any other text.
	 */
	private String typeOfHyperlink = "normal";           	// 超鏈接型別 ("normal","youtube","googlemap")
	/**
	 * When true, the object gets the same drag, zoom and delete handling as in book-edit mode,
	 * even while the book is being read.
	 */
	private boolean isNote = false;
	public ImageView youtubePlayerThumbnail;            // YouTube播放器的縮圖
	public ImageView playingButton;                     // 播放按鈕
	/**
	 * Stays null in reading mode, which is why onTouchEvent tests it before forwarding events.
	 */
	GestureDetector GestureDetector;                    // 手勢偵測
	public IntroductionViewVer3 introductionViewVer3;   // 介紹V3頁面
	private WebView webView;                            // WebView
	
	/** Youtube Paser*/
	private LoadYoutubePlayerThumbnailThread loadYoutubePlayerThumbnailThread; // 載入Youtube播放器的縮圖執行緒
	private Bitmap youtubePlayerThumbnailBitmap;                               // YouTube播放器的縮圖
	private LoadYoutubePlayerSnapshotThread loadYoutubePlayerSnapshotThread;   // 載入YouTube播放器的快照執行緒
	private Bitmap youtubePlayerSnapshotBitmap;                                // YouTube播放器的快照
	
	/** ZoomInOut Parameter */
	public double modifypositionX = 0;
	/**
	 * Screen offset of the parent's origin, used in zoom to turn a raw screen midpoint into
	 * margins. For example, rawX 500 with a view-local x of 40 and a left margin of 300 gives 160.
	 */
	public double modifypositionY = 0;
	
	/**
	 * Gesture states: DRAG moves the object, ZOOM resizes it with two fingers, and NONE ignores
	 * move events.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int mode;
	float downRawX, downRawY;
	long downTime;
	PointF mid = new PointF();
	/**
	 * Two-finger midpoint in view coordinates, taken when the pinch starts.
	 */
	PointF oldmid = new PointF();
	/**
	 * Two-finger midpoint in screen coordinates, updated on every zoom move.
	 */
	PointF midPoint = new PointF();
	/**
	 * Finger distance when the pinch started; each zoom move divides the current distance by it.
	 */
	float oldDist = 1;
	private float scale;
	
	/**
	 * False when the dialog is shown for a newly created link and true when it is opened by a long
	 * press. modifyHyperLinkObject uses it to decide whether to resize and whether to register the
	 * object.
	 */
	private boolean isEdited;
	
	/** Handler*/
	private Handler youtubePlayerThumbnailLoadingHandler = new Handler() { // Youtube播放器的縮圖載入後的處理
		// A Handler created with no looper argument uses the looper of the thread that builds this
		// object. The download thread therefore only stores the bitmap, and the ImageView is
		// updated here.
		@Override
		public void handleMessage(Message msg) {
			youtubePlayerThumbnail.setImageBitmap(youtubePlayerThumbnailBitmap); // 設定Youtube播放器的縮圖
			loadYoutubePlayerThumbnailThread.interrupt();
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler youtubePlayerSnapshotHandler = new Handler() { // Youtube播放器的快照載入後的處理
		@Override
		public void handleMessage(Message msg) {
			// Replaces the thumbnail with the frame captured at the saved playback time, so the
			// paused link shows where playback stopped.
			youtubePlayerThumbnail.setImageBitmap(youtubePlayerSnapshotBitmap); // 設定Youtube播放器的縮圖
			loadYoutubePlayerSnapshotThread.interrupt();
		}
	};
	
	/** Inner Object*/
	Context context;
	/**
	 * Self-reference that the inner classes and listeners use. It is assigned at the end of the
	 * constructor, before initial can run.
	 */
	HyperLinkObject hyperLinkObject = null;     // HyperLinkObject
	/**
	 * Must be set through setImageSection before a new link is confirmed, because
	 * modifyHyperLinkObject dereferences it without a check. clickEvent and actionUp do check it
	 * for null.
	 */
	ImageSection imageSection = null;
	JumpPageEventFunction jumpPageEventFunction;        // 跳轉頁事件功能
	
	/*
	 * Constructor
	 * @param Context context
	 */
	public HyperLinkObject(Context context) {
		super(context);
		String functionName = "HyperLinkObject Constructor";
		this.context = context;
		// Created here but attached as the touch listener only by initial, and only in reading
		// mode.
		jumpPageEventFunction = new JumpPageEventFunction(
				HyperLinkObject.this, context);
		DebugMessage.informationLog(DEV, functionName,"initial JumpRectangleObject");

		// The highlight view exists only when this flag is on, and JumpPageEventFunction touches
		// it only under the same flag.
		if (Config.clickHighlight) {
			initailHighlightView();
		}
		hyperLinkObject = this;
	}

	/*
	 * Initial Highlight View
	 */
	private void initailHighlightView() {
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage
				.loadBitmap("clickhighlight.png"));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added at full size, then hidden, so ClickOperation only has to toggle its visibility
		// during a touch.
		addView(highlightView, params);

		highlightView.setVisibility(View.GONE);
	}

	/** Override Super Class 's Function */
	/*
	 * Set Color information
	 */
	@Override
	public void setColor() {
		// Priority is hint, then colour, then transparent. If showHint and showColor are both
		// true, the fill is yellow.
		if (showHint) {
			paint.setColor(HintColor);
		} else if (showColor) {
			paint.setColor(color);
		} else {
			paint.setColor(Color.TRANSPARENT);
		}
	}

	 /**
	 * Initial 
	 * 此方法會解析XML，設置Hyper Link的顏色、位置、型態等資訊，還會設置觸控與手勢的監聽。
	 *
	 * Used function     	: GestureDetector、setOnTouchListener、 
	 * 						  loadYoutubePlayerThumbnail、setVisibility、 loadUrl(Super Class)
	 * 
	 * @param  parentW		父容器的寬度
	 * @param  parentH		父容器的高度
	 * @exception			none 
	 */
	@Override
	public void initial(int parentW, int parentH) {
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		this.parentWidth = parentW;
		this.parentHeight = parentH;

		// Must run before anything below, because typeOfHyperlink, isNote, PathUrl and
		// layoutParams.height all come from the parsed attributes.
		parseXml();

		// The jump listener returns true for every event, so onTouchEvent is not reached in
		// reading mode. Edit and note mode instead rely on onTouchEvent feeding the
		// GestureDetector.
		if (!GlobalSetting.isEditBook && !isNote) {   // 在非編輯書籍下的事件監聽
			setOnTouchListener(jumpPageEventFunction);
		} else {                                      // 在編輯書籍下的事件監聽
			GestureDetector = new GestureDetector(this);
		}

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setOnTouchListener(new WebViewTouchEvent(hyperLinkObject));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// The WebView, thumbnail and play button are always added, in that order, so later
		// children draw on top. The type branch below only sets their visibility.
		hyperLinkObject.addView(webView, relativeLayoutParams);

		youtubePlayerThumbnail = new ImageView(context);
		youtubePlayerThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		youtubePlayerThumbnail.setBackgroundColor(Color.GRAY);
		hyperLinkObject.addView(youtubePlayerThumbnail, relativeLayoutParams);

		playingButton = new ImageView(context);
		playingButton.setScaleType(ImageView.ScaleType.FIT_XY);
		playingButton.setImageBitmap(LoadAssetsImage.loadBitmap("videostart.png"));
		// The play button is a square two thirds of the link's height. A height of 90 gives a 60
		// by 60 button centred in the object.
		RelativeLayout.LayoutParams relativeLayoutParams_playingButton = new RelativeLayout.LayoutParams(
				layoutParams.height * 2 / 3, layoutParams.height * 2 / 3);
		relativeLayoutParams_playingButton
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayoutParams_playingButton.addRule(RelativeLayout.CENTER_VERTICAL);
		hyperLinkObject.addView(playingButton, relativeLayoutParams_playingButton);

		if (typeOfHyperlink.equals("normal")) {
			webView.setVisibility(View.INVISIBLE);
			youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
			playingButton.setVisibility(View.INVISIBLE);
			// Normal links flagged IsGoEzB "1" show a toolbar icon as their background, because
			// the three child views are hidden.
			if (attributeDictionary.containsKey("IsGoEzB") && attributeDictionary.get("IsGoEzB").toString().equals("1")) {
				hyperLinkObject.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("toolbarbtn/btnaddhyperlink2.png")));
			}
		} else if (typeOfHyperlink.equals("youtube")) {
			webView.setVisibility(View.INVISIBLE);
			// Thumbnail and play button stay visible with a grey background until the download
			// thread delivers the image.
			loadYoutubePlayerThumbnail();
		} else if (typeOfHyperlink.equals("googlemap")) {
			youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
			playingButton.setVisibility(View.INVISIBLE);
			// When this asset page finishes loading, CustomWebViewClient injects the coordinates
			// taken from PathUrl.
			webView.loadUrl("file:///android_asset/webPage/googleMap.html");
		}
	}

	@Override
	public void parseXml() {
		super.parseXml();
		String functionName = "parseXml";
		// With the SAX parser, values come from the attribute dictionary. Otherwise only the jump
		// target, identifier and order index are read from the shared decoder, and type, URL and
		// note flag keep their current values.
		if (Config.useSAXPaser) {
			if (attributeDictionary.containsKey("JumpToProcedureSliceIndex"))
				jumpTargetPage = Integer.parseInt(attributeDictionary.get(
						"JumpToProcedureSliceIndex").toString());

			if (attributeDictionary.containsKey("RectangleOrderIndex"))
				orderIndex = Integer.parseInt(attributeDictionary.get(
						"RectangleOrderIndex").toString());

			identifier = attributeDictionary.get("Identifier").toString();

			if (attributeDictionary.containsKey("InteractiveType"))
				InteractiveType = attributeDictionary.get("InteractiveType").toString();

			if (attributeDictionary.containsKey("PathUrl"))
				PathUrl = attributeDictionary.get("PathUrl").toString();

			if (attributeDictionary.containsKey("TypeOfHyperlink")) {
				if (attributeDictionary.get("TypeOfHyperlink").toString()
						.equals("normal")) {
					typeOfHyperlink = "normal";
				} else if (attributeDictionary.get("TypeOfHyperlink").toString()
						.equals("youtube")) {
					typeOfHyperlink = "youtube";
				} else if (attributeDictionary.get("TypeOfHyperlink").toString().equals("googlemap")) {
					typeOfHyperlink = "googlemap";
				}
			}

			// isNote is only ever switched on here. A later reparse never resets it to false.
			if (attributeDictionary.containsKey("IsNote")) {
				if (attributeDictionary.get("IsNote").toString().equals("1")) {
					isNote = true;
				}

			}

			// File links keep their path as the view tag, next to the click listener below. In
			// reading mode, initial attaches the jump listener after this runs, and that listener
			// reaches the click listener through performClick.
			if (InteractiveType.equals("PathFileName")) {
				DebugMessage.informationLog(DEV, functionName,
						"InteractiveType=" + InteractiveType);
				if (attributeDictionary.containsKey("PathFileName"))
					setTag(attributeDictionary.get("PathFileName").toString());

				// OnClick
				setOnTouchListener(null);
				setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
			}

			DebugMessage.informationLog(DEV, functionName,
					"parseXml identifier=" + identifier);

			// Same condition as reScaling, hitTest and actionUp, so thisRect exists wherever those
			// methods use it.
			if (GlobalSetting.isEditBook || isNote) {
				thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin
						+ layoutParams.width, layoutParams.topMargin + layoutParams.height);
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
			}
		} else {
			jumpTargetPage = Main.bookXmlDecoder.getWhiteboardObjectJumpTarget();
			identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
			orderIndex = Main.bookXmlDecoder
					.getWhiteboardObjectRectangleOrderIndex();
		}
	}

	/*
	 * Get Identifier
	 * @return String identifier			
	 */
	@Override
	public String getIdentifier() {
		return identifier;
	}

	/*
	 * Get Order Index
	 * @return int orderIndex
	 */
	public int getOrderIndex() {
		return orderIndex;
	}

	/*
	 * Get LayoutParams
	 * @return RelativeLayout.LayoutParams layoutParams
	 */
	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return layoutParams;
	}

	/*
	 * Show hint
	 */
	public void showHint() {
		showHint = true;
		showColor = false;
	}

	/*
	 * Show Color
	 */
	public void showColor() {
		showColor = true;
		showHint = false;
	}

	/*
	 * Hide Hint
	 */
	public void hideHint() {
		showHint = false;
	}

	/*
	 * Hide Color
	 */
	public void hideColor() {
		showColor = false;
	}

	/*
	 * Get correct
	 * @return true
	 */
	public boolean getCorrect() {
		// Always true; a link has no right or wrong answer.
		return true;
	}

	/*
	 * Get Formatter Type
	 * @return String formatterType
	 */
	public String getFormatterType() {
		return FormatterType;
	}

	/*
	 * Request Layout
	 */
	public void RequestLayout() {
		requestLayout();
	}

	/*
	 * Get Name
	 * @return String Name
	 */
	public String getName() {
		return Name;
	}

	/*
	 * Set Image Section
	 */
	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	/*
	 * ReScaling
	 * @param parentW
	 * @param parentH
	 */
	@Override
	public void reScaling(int parentW, int parentH) {
		super.reScaling(parentW, parentH);
		this.parentWidth = parentW;
		this.parentHeight = parentH;

		// After the superclass rescales, thisRect is copied from the new layout so hitTest matches
		// what is on screen.
		if (GlobalSetting.isEditBook || isNote) {
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		requestLayout();
	}

	/*
	 * Determine whether position is insides Layout Params region or not.
	 * @param x
	 * @param y
	 * @return boolean true or false
	 */
	public boolean isInSide(float x, float y) {
		String functionName = "isInSide";
		DebugMessage.informationLog(
				DEV,
				functionName,
				"bound: x=(" + layoutParams.leftMargin + ","
						+ (layoutParams.leftMargin + layoutParams.width) + ")"
						+ ",  y=(" + layoutParams.topMargin + ","
						+ (layoutParams.topMargin + layoutParams.height) + ")");

		// Bounds are inclusive and in parent coordinates. With left 100 and width 50, x = 150
		// counts as inside and x = 151 does not.
		return x >= layoutParams.leftMargin
				&& x <= (layoutParams.leftMargin + layoutParams.width)
				&& y >= layoutParams.topMargin
				&& y <= (layoutParams.topMargin + layoutParams.height);

	}

	/*
	 * Get Center(Dummy),   于HyperLinkObject没用,为多载属性
	 * @return Point null
	 */
	public Point getCenter() {
		return null;
	}

	/** Show Hyperlink Input Dialog */
	/**
	 * 插入超連結對話的輸入框Dialog (若為編輯書籍的情況下)
	 * 
	 * Used function        : ClickListener、setText、setPadding、 setWidth、setView、setOnClickListener
	 * 						  addView、setOrientation、setChecked \
	 * 						 (AlertDialog、TextView、CustomEditText、RadioGroup、RadioButton、LinearLayout)
	 * @param isEdited		外部給予此Hyper link 是否編輯過。
	 */
	public void showHyperlinkInputDialog(boolean isEdited) {
		// Stored for modifyHyperLinkObject, which runs only later when OK is pressed.
		this.isEdited = isEdited;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); //使用AlertDialog輸入新的HyperLinkURL

		alertDialogBuilder.setTitle(Utility.getString("insertHyperlink", "插入超連結"));

		// Seeds the shared type field with this link's type. The OK handler reads the chosen type
		// back from this field rather than from the radio group.
		Main.controller.typeOfHyperlink = typeOfHyperlink;
		LinearLayout baseLinearLayout = new LinearLayout(context);
		baseLinearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseLinearLayout.addView(linearLayout);

		TextView textView = new TextView(context);
		textView.setText(Utility.getString("url", "網址 "));
		textView.setPadding(20, 0, 20, 0);

		CustomEditText editText = new CustomEditText(context);
		editText.setText(PathUrl);

		// The edit field width is picked from screen density: 1200, 900 or 600 pixels.
		if (Config.device_screenLayoutDpi >= 320)
			editText.setWidth(1200);
		else if (Config.device_screenLayoutDpiType >= 240)
			editText.setWidth(900);
		else
			editText.setWidth(600);

		linearLayout.addView(textView);
		linearLayout.addView(editText);
		// Kept in a static field so the OK listener, created later in this method, reads the same
		// field.
		Main.editTextInHyperLinkObjectForURL = editText;

		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);

		baseLinearLayout.addView(radioGroup);

		RadioButton radioButton = new RadioButton(context);
		radioButton.setText(Config.StringsDic.get("normalUrl"));
		// Ids 0, 1 and 2 mark the normal, map and YouTube choices. The map and YouTube buttons are
		// added only when their config flags are on.
		radioButton.setId(0);

		if (typeOfHyperlink.equals("normal"))
			radioButton.setChecked(true);
		else 
			radioButton.setChecked(false);

		radioButton
				.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = 20;

		radioGroup.addView(radioButton, layoutParams);

		if (Config.addGoogleMapHyperlinkEnable) {
			radioButton = new RadioButton(context);
			radioButton.setText(Config.StringsDic.get("googlemapUrl"));
			radioButton.setId(1);
			if (typeOfHyperlink.equals("googlemap"))
				radioButton.setChecked(true);
			else 
				radioButton.setChecked(false);

			radioButton
					.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
			RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			radioButtonParams.rightMargin = 20;

			radioGroup.addView(radioButton, radioButtonParams);
		}

		if (Config.addYoutubeHyperlinkEnable) {
			radioButton = new RadioButton(context);
			radioButton.setText(Config.StringsDic.get("youtubeUrl"));
			radioButton.setId(2);

			if (typeOfHyperlink.equals("youtube"))
				radioButton.setChecked(true);
			else 
				radioButton.setChecked(false);

			radioButton
					.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);

			radioGroup.addView(radioButton);
		}

		alertDialogBuilder.setView(baseLinearLayout);

		/** Set Alert Dialog slot of Buttons*/
		alertDialogBuilder.setPositiveButton(Config.StringsDic.get("okMsg"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Main.editTextInHyperLinkObjectForURL
								.getText() != null) {
							modifyHyperLinkObject(Main.editTextInHyperLinkObjectForURL
									.getText().toString());
						}

					}
				});
		alertDialogBuilder.setNeutralButton(
				Config.StringsDic.get("cancelMsg"), null);

		alertDialogBuilder.show();
	}

	/**
	 * 根據加入或編輯的HyperLink的網址和型態來作改變(例如若HyperLink的型態是youtube的話，則將hyperlink的寬度和高度調成16:9的比例)
	 * 
	 * @param  urlString	使用者填寫的HyperLink網址或本機資料夾路徑
	 * Used function       : setBackgroundDrawable、setVisibility、loadUrl(Super Class)
	 */
	private void modifyHyperLinkObject(String urlString) {
		
		double buffer;
		
		// The old type is kept so a type change can be detected after the shared field is read.
		String _typeOfHyperlink = typeOfHyperlink;

		typeOfHyperlink = Main.controller.typeOfHyperlink;

		PathUrl = urlString;

		// 50 by 50 is the default size. Only the IsGoEzB branches below compute a size from the
		// parent width.
		int originW = 50;
		int originH = 50;

		if (attributeDictionary.containsKey("IsGoEzB") && attributeDictionary.get("IsGoEzB").toString().equals("1")) {
			if (typeOfHyperlink.equals("normal")) {
				hyperLinkObject.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("toolbarbtn/btnaddhyperlink2.png")));
				webView.setVisibility(View.INVISIBLE);
				youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
				playingButton.setVisibility(View.INVISIBLE);
			} else if (typeOfHyperlink.equals("youtube")) {
				buffer = parentWidth / 2;
				originW = (int) buffer;
				// 16:9 from half the parent width: with parentWidth 1000, the link becomes 500 by
				// 281 (500 × 9 / 16 = 281.25) and the play button 187 pixels square.
				originH = originW * 9 / 16;
				
				hyperLinkObject.setBackgroundDrawable(null);
				webView.setVisibility(View.INVISIBLE);
				youtubePlayerThumbnail.setVisibility(View.VISIBLE);
				playingButton.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
						originH * 2 / 3, originH * 2 / 3);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				playingButton.setLayoutParams(relativeLayoutParams);
				loadYoutubePlayerThumbnail();
			} else if (typeOfHyperlink.equals("googlemap")) {
				buffer = parentWidth / 2;
				originW = (int) buffer;
				originH = (int) buffer;
				
				hyperLinkObject.setBackgroundDrawable(null);
				webView.setVisibility(View.VISIBLE);
				youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
				playingButton.setVisibility(View.INVISIBLE);
				webView.loadUrl("file:///android_asset/webPage/googleMap.html");
			}
		}

		// Tablets scale the size by density: at 320 dpi and above it doubles, and at 240 it grows
		// by 1.5. For example, 500 by 281 becomes 750 by 421.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			originW *= 2;
			originH *= 2;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			buffer = originW * 1.5;
			originW = (int) buffer;
			buffer = originH * 1.5;
			originH = (int) buffer;
		}

		// The URL is always written back. Size and type are rewritten only for a new link or a
		// type change, so editing just the URL keeps a size the user has dragged or pinched.
		attributeDictionary.put("PathUrl", PathUrl);
		if (!_typeOfHyperlink.equals(typeOfHyperlink) || !hyperLinkObject.isEdited) {
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", originW);
			attributeDictionary
					.put("BoundaryPoint.Bounds.Size.Height", originH);
			attributeDictionary.put("TypeOfHyperlink", typeOfHyperlink);
			
			// Reparsing applies the rewritten attributes to the layout and the fields.
			parseXml();
		}

		// Only a new link is placed in the section's layer and user-object list. The touch state
		// and the add button are reset, and the note and gallery are refreshed.
		if (!isEdited) {
			imageSection.addViewByLayer(hyperLinkObject, attributeDictionary);
			imageSection.userCreateObjectList.add(hyperLinkObject);
			Utility.clearBookTouchState();
			Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();
			imageSection.sendSinglePageNote();
			imageSection.updateGalleryImageByNotes();
		}

	}

	/**
	 * 判斷是否為Youtube的網址(Youtube連結)，如果是則回傳視頻的ID，若不是則以原網址回傳
	 * 
	 * @param 	 url			HyperLink的網址
	 * @return   String 		視頻的ID或HyperLink的網址
	 */
	private String parseYoutubeUrlForVideoId(String url) {
		int youtubeIDLength = 11;
		String videoId = "";

		if (url.contains("youtube.com/")) { // 例如:http://www.youtube.com/v/xxxxxxxxxxx
			if (url.contains("/embed/")) {
				videoId = url.substring(url.indexOf("/embed/") + 7, url.indexOf("/embed/") + 7 + youtubeIDLength);
			} else if (url.contains("/v/")) {
				videoId = url.substring(url.indexOf("/v/") + 3,url.indexOf("/v/") + 3 + youtubeIDLength);
			} else if (url.contains("watch?v=")) { // 例如:http://www.youtube.com/watch?v=xxxxxxxxxxx
				videoId = url.substring(url.indexOf("watch?v=") + 8,url.indexOf("watch?v=") + 8 + youtubeIDLength);
			} else {
				videoId = url;
			}
		} else if (url.contains("youtu.be/")) { // 例如:http://youtu.be/xxxxxxxxxxx
			videoId = url.substring(url.indexOf("youtu.be/") + 9, url.indexOf("youtu.be/") + 9 + youtubeIDLength);
		} else {
			videoId = url;
		}

		return videoId;
	}

	/**
	 * 物件動畫播放
	 * 
	 * Used function       : currentProcedureSlice
	 */
	public void animationPlay() {
		Main.controller.currentProcedureSlice().playAnimation(animationName);
	}

	/**
	 * 判斷是否為googlemap的網址(有包含google)，如果是的話則回傳該網址中的經緯度，若不是則以原網址回傳
	 * 
	 * @param url			HyperLink的網址,網址格式為 ："...google.../maps/@緯度,經度,..."
	 * @return   String		回傳一個地點的經緯度為:"緯度,經度"
	 */
	private String parseGoogleMapUrlForLocation(String url) {
		String target = "";

		if (url.contains("google")) {
			target = url.substring(url.indexOf("google") + 6);
			if (target.contains("maps/@")) {
				target = target.substring(target.indexOf("maps/@") + 6); // 後面的"+6"是"maps/@"的長度
				target = target.split(",")[0] + "," + target.split(",")[1];
			} else if (target.contains("maps/api")) {
				target = target.substring(target.indexOf("maps/api") + 8);
				if (target.contains("center=")) {
					target = target.substring(target.indexOf("center=") + 7);
					target = target.split(",")[0] + "," + target.split(",")[1];

				} else { // 若沒有任何target則目標就是整個網址
					target = url;
				}
			} else { // 若沒有任何target則目標就是整個網址
				target = url;
			}

		} else {
			target = url;
		}

		return target;
	}

	/**
	 * 若.mp4檔案則以影片播放器播放影片，若為網頁則開啟網頁
	 * 
	 * Used function       : Intent、putExtra、setDataAndType、startActivity
	 */
	private void JumpToURL() {
		// Addresses ending in ".mp4" go to any app that handles a video view intent. Everything
		// else opens in SyncWebviewActivity with the address in the NAVIGATETO extra.
		if (PathUrl.endsWith(".mp4")) {
			Intent i = new Intent("android.intent.action.VIEW");
			i.setDataAndType(Uri.parse(PathUrl), "video/*");
			context.startActivity(i);
		} else {
			Intent intentMusicPlayer = new Intent();
			Bundle bundle = new Bundle();
			intentMusicPlayer.setClass(context, SyncWebviewActivity.class);
			// The syncEnable extra is added only when one of these two configurations is on.
			if (Config.isExecutiveYuanV2 || Config.isMeetingHub) {
				bundle.putBoolean("syncEnable", true);
			}
			bundle.putString("object", "HyperLinkObject");
			bundle.putString("NAVIGATETO", PathUrl);
			intentMusicPlayer.putExtras(bundle);
			context.startActivity(intentMusicPlayer);
		}
	}

	/** Overriden function for SyncAlbeObject's interface. */
	/*
	 * Send All Sync Message
	 * @param params
	 */
	@Override
	public void sendBookSyncMessage(String params) {
		// Sends only when sync is enabled and this device is the sender or is observable. Inside
		// an introduction view the message is "identifier:params"; otherwise it is
		// "page,identifier,params", for example "3,h1,play".
		if (Config.screenSynchronousEnable
				&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
						GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
			
			if (introductionViewVer3 != null) {
				introductionViewVer3.sendBookSyncMessage(identifier + ":"+ params);
			} else {
				Main.controller.sendBookSyncMessage(page + "," + identifier + "," + params);
			}
		}
	}

	/*
	 * Start Sync (only logs the received params)
	 * @param params
	 */
	@Override
	public void startSync(String params) {
		String functionName = "startSync";
		DebugMessage.informationLog(DEV, functionName, "params=" + params);
	}

	/*
	 * Get Layer Index
	 * @return int LayerIndex
	 */
	@Override
	public int getLayerIndex() {
		// Defaults to layer 0 when the attribute is absent.
		return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
	}

	/*
	 * Get Attribute Dictionary
	 * @return HashMap attributeDictionary
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		// Before the map is returned, the current position, size and parent size are written into
		// it, so callers get the live dictionary with the latest bounds.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);

		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);

		return attributeDictionary;
	}

	/*Delete Related Functions*/
	
	/*
	 * Check whether is to be delete or not.
	 * @return boolean shouldDelete
	 */
	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	/*
	 * Cancle Animation
	 */
	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();
	}

	/*
	 * Get Filename(Dummy)
	 * @return null
	 */
	@Override
	public String getXFileName() {
		return null;
	}

	/*
	 * Hit Test
	 * @param rect
	 */
	@Override
	public void hitTest(Rect rect) {
		if (GlobalSetting.isEditBook || isNote) {
			// A selected link is dimmed to a fixed 0.7 alpha by a zero-length animation that stays
			// applied. cancleDelete and a later miss clear it.
			shouldDelete = Rect.intersects(rect, thisRect);
			if (shouldDelete) {
				AlphaAnimation alphaAnitmation = new AlphaAnimation(0.7f, 0.7f);
				alphaAnitmation.setDuration(0);
				alphaAnitmation.setFillAfter(true);

				startAnimation(alphaAnitmation);
			} else {
				clearAnimation();
			}
		}
	}

	/*
	 * Determine whether delete operation is legal OK or not (if return true be delete ok)
	 * @return false
	 */
	@Override
	public boolean deleteAsk() {
		// Always false, as the method's own comment says this marks deletion as not OK.
		return false;
	}

	/*
	 * Erase (Dummy)
	 */
	@Override
	public void erase() {

	}

	/*
	 * OnGestureListener Functions
	 * onDown、onScroll、onFling、onShowPress、onLongPress、onSingleTapUp
	 */

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true on down keeps the gesture stream coming in edit or note mode, because
		// onTouchEvent returns this result for ACTION_DOWN.
		return GlobalSetting.isEditBook || isNote;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		longPressEvent();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// Reports scrolls as handled, but movement itself is applied by actionMove.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		// A tap in edit or note mode acts as a click: it plays the animation, then opens the link
		// or the video.
		clickEvent(ev);
		return true;
	}

	/**
	 * 實作onTouchEvent事件判斷使用者是否已觸控Hyperlink物件以及是要執行事件 ACTION_DOWN,ACTION_UP,ACTION_MOVE,
	                    ACTION_POINTER_DOWN、ACTION_POINTER_UP等事件
	 * 
	 * @param   ev 		事件觸控資訊
	 * @return  Boolean		有GestureDetector時回覆其處理結果，否則回覆父類別的處理結果
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Drag and zoom state is updated first, then the same event goes to the detector. On
		// cancel, page scrolling is restored here because no ACTION_UP will arrive.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			actionDown(ev);
			break;
		case MotionEvent.ACTION_UP:
			actionUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			actionMove(ev);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			actionPointerDown(ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionPointerUp(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			Main.ScrollView.setScrollEnable(true);
			mode = NONE;
			break;
		}

		// With no detector (reading mode), the superclass handles the event.
		return (GestureDetector != null) ? GestureDetector.onTouchEvent(ev)
				: super.onTouchEvent(ev);
	}

	/**
	 * 執行單擊事件:播放物件動畫，若HyperLink的TypeOfHyperlink為Normal則跳轉到HyperLink的Url，若為YouTube則播放影片
	 * 
	 * @param  ev 		事件觸控資訊
	 * Used function   : animationPlay、JumpToURL、pauseYoutubePlayer、reSizeYoutubePlayer
	 */
	public void clickEvent(MotionEvent ev) {
		String functionName = "clickEvent";
		DebugMessage.informationLog(DEV, functionName,
				"onSingleTapUp");

		// The object's animation plays on every click, before the type-specific action.
		animationPlay();
		
		if (typeOfHyperlink.equals("normal")) {
			DebugMessage.informationLog(DEV, functionName, "jump");
			JumpToURL();
		} else if (typeOfHyperlink.equals("youtube")){
			// One player is shared by all links. The current owner's time is saved and a snapshot
			// requested. Then this link either resumes if it already owns the player, or takes
			// ownership and loads its own video at its saved time. For example, if A is at 42000
			// ms when B is tapped, A keeps 42000 and B starts from its own value.
			if (Main.hyperLinkObjectWithYoutbePlayer != null) {
				pauseYoutubePlayer();
			}
			
			if (Main.hyperLinkObjectWithYoutbePlayer != null && Main.hyperLinkObjectWithYoutbePlayer.equals(hyperLinkObject)) {
				Main.youtubePlayer.play();
			} else {
				Main.hyperLinkObjectWithYoutbePlayer = hyperLinkObject;
				Main.youtubePlayer.loadVideo(youtubeVideoId, currentPlayerTime);
			}
			
			reSizeYoutubePlayer();
		}
		
		if (imageSection != null) {
			imageSection.sendSinglePageNote();
		}
	}
	
	/**
	 * Reset Youtube Player 's width and height(用hyperLinkObject的大小和位置設置youtube video的播放器)
	 * 
	 * Used function       : setLayoutParams、setVisibility、bringToFront、reSizeStart(motherBoardContainer)
	 * 						 getRelativeLeft、getRelativeTop、getHeight、getWidth
	 */
	public void reSizeYoutubePlayer() {
		// The player container takes this object's on-screen size and its position relative to the
		// root view, so it sits exactly over the link.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(hyperLinkObject.getWidth(),hyperLinkObject.getHeight());
		relativeLayoutParams.leftMargin = getRelativeLeft(hyperLinkObject);
		relativeLayoutParams.topMargin = getRelativeTop(hyperLinkObject);
		Main.youtubePlayerFragmentContainer.setLayoutParams(relativeLayoutParams);
		Main.youtubePlayerFragmentContainer.setVisibility(View.VISIBLE);
		Main.youtubePlayerFragmentContainer.bringToFront();
		Main.controller.motherBoardContainer.reSizeStart();
	}

	/**
	 * 記錄目前播放器的時間、擷取影片快照，並隱藏Youtube播放器。
	 * 
	 * Used function       : getCurrentTimeMillis、loadVideoSnapshot、setVisibility   
	 */
	public void pauseYoutubePlayer() {
		Main.hyperLinkObjectWithYoutbePlayer.currentPlayerTime = Main.youtubePlayer.getCurrentTimeMillis();
		Main.hyperLinkObjectWithYoutbePlayer.loadVideoSnapshot();
		Main.youtubePlayerFragmentContainer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 計算view相對於根視圖的左邊(x)座標
	 *        
	 * Used function       : getLeft、getParent、getRootView 
	 * 
	 * @param    v			是需要傳進去計算的物件
	 * @return   相對於根視圖的左邊距
	 */
	private int getRelativeLeft(View v) {
		// Sums getLeft up the parent chain until the parent is the root. For example, a link at 40
		// inside a container at 100, which sits in the root, gives 140.
		if (v.getParent() == v.getRootView())
			return v.getLeft();
		else
			return v.getLeft() + getRelativeLeft((View) v.getParent());
	}

	/**
	 * 計算view相對於根視圖的上方(y)座標。
	 *
	 * Used function       : getTop、getParent、getRootView
	 * @param    v			是需要傳進去計算的物件
	 * @return   相對於根視圖的上邊距
	 */
	private int getRelativeTop(View v) {
		// Same walk as getRelativeLeft, summing top offsets.
		if (v.getParent() == v.getRootView())
			return v.getTop();
		else
			return v.getTop() + getRelativeTop((View) v.getParent());
	}

	/**
	 * 當有HyperLinkObject onTouchEvent的時候若為ACTION_DOWN時，關閉捲動並紀錄按下的位置與時間，進入拖動模式
	 * @param  ev 		事件觸控資訊
	 * Used function       : (ev)getRawX、getX、System(nanoTime)、setScrollEnable(ScrollView)、set(PointF)
	 */
	public void actionDown(MotionEvent ev) {
		String functionName = "actionDown";
		DebugMessage.informationLog(DEV, functionName,
				"onTouchEvent ACTION_DOWN");
		// Page scrolling is off for the whole touch and is turned back on in actionUp or on cancel.
		Main.ScrollView.setScrollEnable(false);
		DebugMessage.informationLog(DEV, functionName,
				"onInterceptTouchEvent ACTION_DOWN");
		// start and lastX/lastY are set in raw screen coordinates, so the drag stays correct while
		// the view itself moves.
		start.set(ev.getRawX(), ev.getRawY());
		lastX = start.x;
		lastY = start.y;
		mode = DRAG;

		// Raw minus view-local position gives the view's screen left; subtracting the margin
		// leaves the parent's screen origin, which zoom uses.
		modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
		modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;
		
		// recording first ACTION_DOWN position and time
		downRawX = ev.getRawX();
		downRawY = ev.getRawY();
		// The down time is kept for this touch; actionPointerDown sets it to 0 once a second
		// finger lands.
		downTime = System.nanoTime();
	}

	/**
	 * 當有兩個以上的手指點在HyperLinkObject上時,且為編輯模式時,計算兩隻手指之間的距離和點選中心點
	 * 
	 * @param  ev 事件觸控資訊
	 * Used function       : (ev)getX、midPoint、OuttermidPoint、getDistance
	 */
	public void actionPointerDown(MotionEvent ev) {
		String functionName = "actionPointerDown";
		if (GlobalSetting.isEditBook || isNote) {
			// Uses pointers 0 and 1, which exist once a second finger is down. Zoom starts only if
			// they are more than 10 pixels apart, so the ratio never divides by a near-zero
			// distance.
			oldDist = (float) Utility.getDistance(ev.getX(0), ev.getY(0),
					ev.getX(1), ev.getY(1));
			if (oldDist > 10f) {
				mode = ZOOM;

				currentScaleW = scaleW;
				currentScaleH = scaleH;

				DebugMessage.informationLog(DEV, functionName, "curr="
						+ currentScaleW + ", " + currentScaleH);

				// The starting midpoint in view coordinates is paired with the scaled distance in
				// actionMove to keep the pinch centre in place.
				midPoint(oldmid, ev);

				PointF Outoldmid = new PointF();
				OuttermidPoint(Outoldmid, ev);
			}
		}

		downTime = 0;
	}

	/**
	 * 放開手指時重新開啟捲動；在編輯模式下將HyperLinkObject調整至邊界內、更新初始位置並清除動畫，最後將模式設為NONE
	 * 
	 * @param  ev 		事件觸控資訊
	 * Used function       : setScrollEnable、autoFitToBound、clearAnimation、sendSinglePageNote
	 */
	public void actionUp(MotionEvent ev) {
		Main.ScrollView.setScrollEnable(true);
		if (GlobalSetting.isEditBook || isNote) {
			// The object is fitted first, so the margins and thisRect recorded next are the
			// clamped ones.
			autoFitToBound();
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			thisRect.set(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin
					+ layoutParams.width, layoutParams.topMargin + layoutParams.height);
			hyperLinkObject.clearAnimation();
		}
		mode = NONE;
		
		if (imageSection != null) {
			imageSection.sendSinglePageNote();
		}

	}

	/**
	 * 當有手指離開時，若為編輯模式且為googlemap型態，則重新載入地圖網頁
	 * 
	 * @param  ev 		事件觸控資訊
	 * Used function       : loadUrl(Super Class)
	 */
	public void actionPointerUp(MotionEvent ev) {
		// In edit or note mode, the map page is reloaded when a finger lifts, and onPageFinished
		// then runs initialize again. Mode goes to NONE, so a remaining finger does not drag until
		// a new down.
		if ((GlobalSetting.isEditBook || isNote) && typeOfHyperlink.equals("googlemap")) {
			webView.loadUrl("file:///android_asset/webPage/googleMap.html");
		}

		mode = NONE;
	}

	/**
	 * 當此HyperLink物件的mode有事件時，紀錄HyperLink的位置和縮放的比例，同時更新RelativeLayout的參數並同時改變大小
	 * 
	 * @param  ev 		事件觸控資訊
	 * Used function       : getRawX、getRawY、getDistance、OuttermidPoint、reScaling(Super Class)、requestLayout(Super Class)
	 */
	public void actionMove(MotionEvent ev) {
		if (mode == DRAG) {
			// Moves by the raw change since the last event. For example, lastX 200 and now 215
			// give dx 15. scaleX then stores the margin as a fraction: 300 of 1200 is 0.25.
			int dx = (int) (ev.getRawX() - lastX);
			int dy = (int) (ev.getRawY() - lastY);
			lastX = ev.getRawX();
			lastY = ev.getRawY();

			layoutParams.topMargin += dy;
			layoutParams.leftMargin += dx;
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;

			scaleX = layoutParams.leftMargin / (double) parentWidth;
			scaleY = layoutParams.topMargin / (double) parentHeight;

			requestLayout();
		} else if (mode == ZOOM) {
			float newDist = (float) Utility.getDistance(ev.getX(0),
					ev.getY(0), ev.getX(1), ev.getY(1));
			
			OuttermidPoint(midPoint, ev);
			// The scale is the current finger distance over the starting distance: 100 to 150
			// gives 1.5, applied to the sizes captured at pinch start.
			scale = newDist / oldDist;
			scaleW = currentScaleW * scale;
			scaleH = currentScaleH * scale;

			// The left edge is the screen midpoint minus the scaled starting midpoint minus the
			// parent offset, so the pinched spot stays under the fingers. For example, 500 − 40 ×
			// 1.5 − 160 = 280.
			layoutParams.leftMargin = (int) (midPoint.x - oldmid.x * scale - modifypositionX);
			layoutParams.topMargin = (int) (midPoint.y - oldmid.y * scale - modifypositionY);
			scaleX = layoutParams.leftMargin / (double) parentWidth;
			scaleY = layoutParams.topMargin / (double) parentHeight;

			// Rescaling applies the new scale and margins to the layout and refreshes thisRect.
			reScaling(parentWidth, parentHeight);
		}
	}

	/**
	 * 執行長按事件:若是書籍的編輯模式則顯示欲插入超連結的對話框
	 *
	 * Used function       : showHyperlinkInputDialog
	 */
	public void longPressEvent() {
		// Opens the edit dialog only while editing a book, not in note-only mode, and never in the
		// middle of a pinch.
		if (GlobalSetting.isEditBook && mode != ZOOM) {
			showHyperlinkInputDialog(true);
		}
	}

	/**
	 * 若HyperLinkObject超出父容器範圍，則縮小並移回父容器內
	 *
	 * Used function       : reScaling
	 */
	protected void autoFitToBound() {
		String functionName = "autoFitToBound";
		if (GlobalSetting.isEditBook || isNote) {
			int x = layoutParams.leftMargin;
			int y = layoutParams.topMargin;
			int w = layoutParams.width;
			int h = layoutParams.height;
			DebugMessage.informationLog(DEV, functionName, "pre " + x
					+ "," + y + "," + w + "," + h + "   ratio="
					+ ((double) layoutParams.width / layoutParams.height));
			// Runs only when the object lies partly outside the parent. An oversized object first
			// shrinks by the smaller fit ratio to keep its shape, then is pushed inside. For
			// example, in a 1000 by 800 parent, 2000 by 400 at x −50 becomes 1000 by 200 at x 0.
			if (x < 0 || (x + w) > parentWidth || y < 0
					|| (y + h) > parentHeight) {
				if (w > parentWidth || h > parentHeight) {
					double zoomRatio = Math.min((double) parentWidth / w,
							(double) parentHeight / h);

					w *= zoomRatio;
					h *= zoomRatio;

					layoutParams.width = w;
					layoutParams.height = h;

					scaleW = (double) layoutParams.width / parentWidth;
					scaleH = (double) layoutParams.height / parentHeight;
				}

				if (x < 0)
					x = 0;
				if (y < 0)
					y = 0;
				if (x + w > parentWidth)
					x = parentWidth - w;
				if (y + h > parentHeight)
					y = parentHeight - h;

				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				DebugMessage.informationLog(DEV, functionName, "aft " + x + ","
						+ y + "," + w + "," + h + "   ratio="
						+ ((double) layoutParams.width / layoutParams.height));

				scaleX = layoutParams.leftMargin / (double) parentWidth;
				scaleY = layoutParams.topMargin / (double) parentHeight;
				DebugMessage.informationLog(DEV, functionName,
						"aft parentWidth=" + parentWidth + " parentHeight="
								+ parentHeight);

				reScaling(parentWidth, parentHeight);
			}
		}
	}

	/**
	 * 計算兩指的中心點 (view座標)
	 *
	 * Used function       : set(PointF)、 getX(MotionEvent)
	 * @param   point		PointF的物件
	 * @param   event		事件觸控資訊
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers in view coordinates.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 計算(手指間)中心點的螢幕座標
	 *
	 * Used function       : getX、getY、getRawX、getRawY(MotionEvent)、set(PointF)
	 * @param     point		PointF的物件
	 * @param     event		事件觸控資訊
	 */
	private void OuttermidPoint(PointF point, MotionEvent event) {
		// Starts from pointer 0's raw position and adds half the vector to pointer 1. For example,
		// raw 400 with x0 30 and x1 130 gives 450.
		PointF halfDistance = new PointF();
		halfDistance.x = (event.getX(1) - event.getX(0)) / 2;
		halfDistance.y = (event.getY(1) - event.getY(0)) / 2;
		point.set(event.getRawX() + halfDistance.x, event.getRawY() + halfDistance.y);
	}

	/**
	 * 載入Youtube視頻的縮圖
	 *
	 * Used function       : start(Thread)
	 */
	public void loadYoutubePlayerThumbnail() {
		// Each call starts a new thread and replaces the field, which the loading handler later
		// interrupts.
		loadYoutubePlayerThumbnailThread = new LoadYoutubePlayerThumbnailThread();
		loadYoutubePlayerThumbnailThread.start();
	}

	/**
	 * snapshot Youtube
	 *
	 * Used function       : start(Thread)
	 */
	public void loadVideoSnapshot() {
		loadYoutubePlayerSnapshotThread = new LoadYoutubePlayerSnapshotThread();
		loadYoutubePlayerSnapshotThread.start();
	}

	private class LoadYoutubePlayerThumbnailThread extends Thread {

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// The video id is derived on this thread, so clickEvent can use it once the thumbnail
			// load has run.
			youtubeVideoId = parseYoutubeUrlForVideoId(PathUrl);

			try {
				URL url = new URL("http://i.ytimg.com/vi/" + youtubeVideoId + "/mqdefault.jpg");
				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setRequestMethod("GET");
				httpConn.connect();

				// Only a 200 response is decoded and posted. On any other code or an exception
				// nothing is posted, and the view keeps its grey background.
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpConn.getInputStream();
					youtubePlayerThumbnailBitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

					youtubePlayerThumbnailLoadingHandler.sendMessage(new Message());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private class LoadYoutubePlayerSnapshotThread extends Thread {

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
			try {
				fmmr.setDataSource(getRstpLinks());
				// Time is given in microseconds, so the saved milliseconds are multiplied by
				// 1000L; the long literal keeps the product from overflowing an int.
				youtubePlayerSnapshotBitmap = fmmr.getFrameAtTime(currentPlayerTime * 1000L, 3); // unit in microsecond
				youtubePlayerSnapshotHandler.sendMessage(new Message());
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} finally {
				// The retriever is released in every case, including after an exception.
				fmmr.release();
			}
		}
	};

	private String getRstpLinks() {
		String link = "http://gdata.youtube.com/feeds/api/videos/" + youtubeVideoId + "?alt=json";
		String rtspUrl="";
		InputStream inputStream = null;
		BufferedReader bReader = null;

		try {
			URL url = new URL(link);
			URLConnection conn = url.openConnection();
			inputStream = conn.getInputStream();
			bReader = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuilder strBuilder = new StringBuilder();

			String inputLine;

			while ((inputLine = bReader.readLine()) != null)
				strBuilder.append(inputLine);

			String urlContent = strBuilder.toString();

			// take the first rtsp:// url after "media$content", up to its "type" field
			int rtspWarningIndex = urlContent.indexOf("\"media$content\"");
			if (rtspWarningIndex >= 0) {
				urlContent = urlContent.substring(rtspWarningIndex);
				int rtspSubStringIndex = urlContent.indexOf("rtsp://");

				if (rtspSubStringIndex >= 0) {
					urlContent = urlContent.substring(rtspSubStringIndex);
					int rtspTypeIndex = urlContent.indexOf("\",\"type");
					
					if (rtspTypeIndex >= 0)
						rtspUrl = urlContent.substring(0, rtspTypeIndex);
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed before the stream, and a failure while closing is only logged.
			try {
				if (bReader != null)
					bReader.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return rtspUrl;
	}

	/** Getter */
	public WebView getWebView() {
		return webView;
	}

	public ImageView getYoutubePlayerThumbnail() {
		return youtubePlayerThumbnail;
	}

	public ImageView getPlayingButton() {
		return playingButton;
	}

	/*
	 * Set XFileName
	 * @param fileName
	 */
	@Override
	public void setXFileName(String fileName) {

	}

	/**
	 * 在WebView內載入連結，並在googlemap頁面載入完成後以網址中的經緯度初始化地圖
	 *
	 */
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigated address in this same WebView instead of handing it to another
			// app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// These default coordinates stay in use unless PathUrl gives two parts that both parse
			// as numbers. Parsing also means only numeric text is put into the script.
			if (typeOfHyperlink.equals("googlemap")) {
				String lat = "22.6050528";
				String lon = "120.3099679";
				String latlon = parseGoogleMapUrlForLocation(PathUrl);
				if (latlon.split(",").length > 1) {
					try {
						double latValue = Double.parseDouble(latlon.split(",")[0].trim());
						double lonValue = Double.parseDouble(latlon.split(",")[1].trim());
						lat = String.valueOf(latValue);
						lon = String.valueOf(lonValue);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				// Calls the asset page's initialize function with latitude and longitude.
				webView.loadUrl("javascript:(initialize(" + lat + "," + lon
						+ "))");
			}
		}
	}

	/**
	 * 點選java的OnTouch監聽事件，判斷HyperLinkObject的action是按下還是放開來決定高亮顯示與跳轉
	 * 
	 * Used function . : onTouch(OnTouchListener)
	 */
	class JumpPageEventFunction implements View.OnTouchListener {
		Context activity;
		HyperLinkObject jumpRectangleObject;
		final String DEV = "JumpPageEventFunction";
		String PathUrl;

		private DialogInterface.OnClickListener jumpToURL = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				JumpToURL();
			}
		};

		/**
		 * Keeps the link object and context for use in onTouch.
		 */
		public JumpPageEventFunction(HyperLinkObject jumpRectangleObject,
				Context context) {
			this.jumpRectangleObject = jumpRectangleObject;
			this.activity = context;

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			String functionName = DEV + ".onTouch";

			DebugMessage
					.informationLog(DEV, functionName,
							"JumpPageEventFunction onTouch "
									+ event.getAction());
			// The raw action code is compared here, so a second finger going down or up matches
			// neither branch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (Config.clickHighlight)
					ClickOperation.showHighLight(jumpRectangleObject.highlightView);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (Config.clickHighlight)
					ClickOperation.hideHighLight(jumpRectangleObject.highlightView);

				// Prevent user click the edge of RectangleObject
				if (event.getX() > -1
						&& event.getX() <= v.getLayoutParams().width
						&& event.getY() > -1
						&& event.getY() <= v.getLayoutParams().height) {
					// v is the object this listener is attached to, the same instance as the outer
					// object, so JumpToURL opens that object's PathUrl.
					if (((HyperLinkObject) v).InteractiveType.equals("PathUrl")) {
						PathUrl = ((HyperLinkObject) v).PathUrl;

						JumpToURL();
					} else if (((HyperLinkObject) v).InteractiveType
							.equals("PathFileName")) {
						// file links are opened by the click listener set in parseXml
						v.performClick();
					} else {
						// Any other interaction type jumps to the target page and records the
						// link's name as the key name. An operation record is added when that
						// button is enabled.
						Main.controller.jumpPage(((HyperLinkObject) v).jumpTargetPage);
						Main.controller.setKeyName(((HyperLinkObject) v).Name);
						if (Config.isOperationRecordBtnEnabled) {
							Main.controller.recordOperation("", "N");
						}
					}
				}
			}
			// Every event is consumed; file links reach the view's click listener only through
			// performClick above.
			return true;
		}
	}

}
