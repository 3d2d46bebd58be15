/*
 * Hosts one resizable sticky note on a page section: an inner StickyView, a close button and a
 * minimize button, all placed by RelativeLayout margins inside the page container. Position and
 * size are kept as fractions of the parent (scaleX, scaleY, scaleW, scaleH), so reScaling can
 * place the note again whenever the parent size changes. initial must run before any touch
 * handling, since it builds the layout params that every other method edits. One-finger drags move
 * the note; two-finger pinches resize it around the fingers, and a quick shrinking pinch or the
 * minimize button collapses it into a StickyLittleButton until a single tap restores it.
 * getAttribute writes the current pixel bounds back into attributeDictionary, and
 * sendSinglePageNote on the section is called after each user change.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class StickyObject extends RelativeLayout implements
		ScaleAbleObject, GestureDetector.OnGestureListener, UserCreateObject,
		ReleaseAbleObject, LayerAbleChangedObject, WhiteboardObject {

	final String DEV = "StickyObject";

	/**
	 * Created in the constructor and added as children in initial; their size and margins are kept
	 * in proportion to the note's width by reScaling and normalStickyView.
	 */
	ImageView closeBtn, minBtn;

	/**
	 * Set by the four-argument initial. The shared size-restore map is keyed by the dictionary's
	 * "Identifier" entry, not by this field.
	 */
	public String Identifier;
	private int width = 400;
	private int height = 300;
	/**
	 * Bounds keys hold pixel values measured against "InitialTargetSize", and the fractions are
	 * derived from them in initial. getAttribute writes them back.
	 */
	public HashMap<String, Object> attributeDictionary;
	private Context context;
	private StickyView stickyView;
	RelativeLayout.LayoutParams closeParams;
	RelativeLayout.LayoutParams minParams;
	// 父容器的高
	private int parentHeight;
	// 父容器的寬
	private int parentWidth;
	// 物件左邊界相對於父容器寬度的比例
	private double scaleX;
	// 物件上邊界相對於父容器高度的比例
	private double scaleY;
	// 物件在x方向大小比例，相對於motherboardcontainer
	private double scaleW;
	// 物件在y方向大小比例，相對於motherboardcontainer
	private double scaleH;
	ImageSection imageSection;
	// 雙指縮放的比例
	private float scale;
	/**
	 * Raw screen coordinates of the previous drag event, so each ACTION_MOVE adds only the change
	 * since the last one.
	 */
	private float lastX, lastY;

	/**
	 * Screen offset of the parent's origin, taken on ACTION_DOWN and used by scale to turn screen
	 * coordinates back into margins.
	 */
	private double modifypositionX = 0;
	private double modifypositionY = 0;

	/**
	 * Pixel size of the note before it was minimized. getAttribute saves these values while
	 * layoutParams holds WRAP_CONTENT.
	 */
	private int finalwidth, finalheight;
	/**
	 * Lets the anonymous listeners and the delete dialog refer to this view.
	 */
	private StickyObject stickyObject;

	// 指定圖片左上角原點
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Restores the full note from the little button. It does nothing unless isInLittleButton is
	 * set, so calling it on an open note has no effect.
	 */
	private void normalStickyView() {
		final String functionName = "normalStickyView";
		if (isInLittleButton) {
			// Setting scale equal to firstScale keeps the shrinking-pinch test in onTouchEvent
			// (firstScale > scale) from firing again until a new pinch sets them.
			scale = firstScale;

			// 移除小按鈕
			if (stickyLittleButton != null) {
				stickyLittleButton.setVisibility(View.INVISIBLE);
				stickyLittleButton.removeAllViews();
				stickyLittleButton = null;
				DebugMessage.informationLog("StickyObject",functionName, "remove sticky LittleButton");
			}

			// Reads an "fw,fh" entry under this Identifier, written by minBtnListener or the
			// first pinch move, and falls back to the stored size fractions when there is none.
			// The values are fractions of the parent, so "0.25,0.3" in a 1600x1000 parent gives
			// 400x300.
			Object sizeBefore = Main.controller.allStickyObjectSizeBeforeChangeOrient == null ? null
					: Main.controller.allStickyObjectSizeBeforeChangeOrient
							.get((String) attributeDictionary.get("Identifier"));
			if (sizeBefore != null) {
				String[] scaleParmString = sizeBefore.toString().split(",");
				scaleFW = Double.parseDouble(scaleParmString[0]);
				scaleFH = Double.parseDouble(scaleParmString[1]);
			} else {
				scaleFW = scaleW;
				scaleFH = scaleH;
			}

			// 切回原size
			finalwidth =(int)(scaleFW * (parentWidth));
			finalheight =(int)(scaleFH * (parentHeight));
			
			layoutParams.width = finalwidth;
			layoutParams.height = finalheight;

			// Button sizes are the fractions taken from the note's default size in initial. With a
			// 36 px button and a 400 px note at ratio 1, the fraction is 0.09, so an 800 px note
			// gets 72 px buttons.
			closeParams.width = (int) (closeBtnscaleW * layoutParams.width);
			closeParams.height = (int) (closeBtnscaleH * layoutParams.height);

			minParams.width = (int) (closeBtnscaleW * layoutParams.width);
			minParams.height = (int) (closeBtnscaleH * layoutParams.height);

			// Places the close button one gap in from the right edge and the minimize button just
			// to its left. For a 400 px note with a 36 px button and a 0.05 gap: 400 - 36 - 20 =
			// 344, and 344 - 36 = 308.
			closeParams.leftMargin = layoutParams.width - closeParams.width
					- (int) (scaleGap * layoutParams.width);
			minParams.leftMargin = closeParams.leftMargin - minParams.width;

			closeBtn.requestLayout();
			minBtn.requestLayout();

			// Pulls the restored note back inside the parent when the border limit is on. Each
			// fraction is updated only on the axis that moved, so a later reScaling keeps the
			// clamped spot.
			if(Config.stickyBorderLimitEnable){
				if (layoutParams.leftMargin < 0) {
					layoutParams.leftMargin = 0;
					scaleX = ((double) layoutParams.leftMargin / (double) parentWidth);
				} else if (layoutParams.leftMargin + layoutParams.width > parentWidth) {
					layoutParams.leftMargin = parentWidth - layoutParams.width;
					scaleX = ((double) layoutParams.leftMargin / (double) parentWidth);
				}
				if (layoutParams.topMargin < 0) {
					layoutParams.topMargin = 0;
					scaleY = ((double) layoutParams.topMargin / (double) parentHeight);
				} else if (layoutParams.topMargin + layoutParams.height > parentHeight) {
					layoutParams.topMargin = parentHeight - layoutParams.height;
					scaleY = ((double) layoutParams.topMargin / (double) parentHeight);
				}
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
			}

			// The size fractions are taken from the restored pixels so that the next reScaling
			// reproduces this size.
			scaleW = ((double) layoutParams.width / (double) parentWidth);
			scaleH = ((double) layoutParams.height / (double) parentHeight);

			stickyView.reScaling(layoutParams.width, layoutParams.height, false);
			stickyView.setVisibility(View.VISIBLE);
			closeBtn.setVisibility(View.VISIBLE);
			minBtn.setVisibility(View.VISIBLE);
			// The dictionary flag mirrors the mode so that getAttribute and a later initial from
			// saved data both see the note as open.
			stickyMode = StickyMode.NormalMode;
			attributeDictionary.put("StickyViewVisibility", true);
			stickyObject.requestLayout();
			stickyView.requestLayout();
			isInLittleButton = false;
		}
	}

	/**
	 * Collapses the note to its little button at iniX/iniY, the position saved when the pinch
	 * began or the minimize button was pressed. WRAP_CONTENT lets the layout shrink to the button.
	 */
	private void minimumStickyView() {
		final String functionName="minimumStickyView";
		DebugMessage.informationLog("StickyObject",functionName, "iniXY="+iniX+", "+iniY);
		layoutParams.leftMargin = iniX;
		layoutParams.topMargin = iniY;
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// The little button is created once and reused. normalStickyView removes it and sets it to
		// null when the note reopens.
		if(stickyLittleButton == null){
			DebugMessage.informationLog("StickyObject",functionName, "add sticky LittleButton");
			stickyLittleButton = new StickyLittleButton(context,
					getViewType());
			stickyLittleButton.setAttributeDictionary(attributeDictionary);
			addView(stickyLittleButton);
		}
		isInLittleButton = true;
		stickyMode = StickyMode.MinimunMode;
		stickyView.setVisibility(View.GONE);
		closeBtn.setVisibility(View.GONE);
		minBtn.setVisibility(View.GONE);
		stickyLittleButton.setVisibility(View.VISIBLE);
		// With this false, getAttribute stores finalwidth/finalheight as the size, because
		// layoutParams no longer holds pixels.
		attributeDictionary.put("StickyViewVisibility", false);
		requestLayout();
	}

	// 縮小前的寬高比例
	private double scaleFW = 0, scaleFH = 0;

	@Override
	public void setAttributeDictionary(HashMap<String, Object> dic) {
		attributeDictionary = dic;
	}

	/**
	 * Passes the section on to the inner view. The close and minimize listeners call methods on
	 * this section, so it needs to be set before those buttons are tapped.
	 */
	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
		stickyView.setImageSection(imageSection);
	}

	/**
	 * Creates the dictionary for a new note centered on the touch point, then runs the shared
	 * initial. For example, with a 400 px width in a 1000 px parent, a touch at x=100 gives 0, a
	 * touch at x=900 gives 600, and a touch at x=500 gives 300 when the border limit is on.
	 */
	public void initial(int parentWidth, int parentHeight, int TouchPointX,
			int TouchPointY) {

		// Replaces any dictionary set earlier with a new one.
		attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType",
				"Hamastar.AddIns.Whiteboard.StickyObjectFormatter");

		if(Config.stickyBorderLimitEnable){
			if((TouchPointX-width/2)<0){
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
			}else if((width/2+TouchPointX)>parentWidth){
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X", parentWidth-width);
			}else{
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X", TouchPointX-width/2);
			}		
			if((TouchPointY-height/2)<0){
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
			}else if((height/2+TouchPointY)>parentHeight){
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", parentHeight-height);
			}else{
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", TouchPointY-height/2);
			}
		}else{
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", TouchPointX
					- width / 2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", TouchPointY
					- height / 2);
		}
		
		

		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", height);

		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);

		attributeDictionary.put("StickyViewVisibility", true);

		// When the container is zoomed, every stored length is divided by the ratio. Locations,
		// sizes and the target size all shrink alike, so the fractions initial derives from them
		// stay the same. The stored values become Float.
		if(Main.controller.motherBoardContainer.getScaleRatio()>1){
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Main.controller.motherBoardContainer.getScaleRatio());
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Main.controller.motherBoardContainer.getScaleRatio());
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Main.controller.motherBoardContainer.getScaleRatio());
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Main.controller.motherBoardContainer.getScaleRatio());
			attributeDictionary.put("InitialTargetSize.Width", Float.parseFloat(attributeDictionary.get("InitialTargetSize.Width").toString())/Main.controller.motherBoardContainer.getScaleRatio());
			attributeDictionary.put("InitialTargetSize.Height", Float.parseFloat(attributeDictionary.get("InitialTargetSize.Height").toString())/Main.controller.motherBoardContainer.getScaleRatio());
		}
		
		// nanoTime gives each note created in this process its own key in the shared size map.
		Identifier = "Sticky" + System.nanoTime();
		attributeDictionary.put("Identifier", Identifier);

		initial(parentWidth, parentHeight);
	}


	private StickyLittleButton stickyLittleButton;
	// 是否縮小成小按鈕
	private boolean isInLittleButton = false;

	/**
	 * Builds the view tree from attributeDictionary, which must hold the bounds and
	 * "InitialTargetSize" keys. It is used directly when loading saved notes and through the
	 * four-argument version for new ones.
	 */
	public void initial(int parentWidth, int parentHeight) {
		final String functionName = "initial";

		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;

		closeParams = new RelativeLayout.LayoutParams(closeBtnSize,
				closeBtnSize);
		minParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);

		// 指定原點為左上角的params
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Fractions come from the saved pixels and the saved target size. For example, X=300 saved
		// against a 1200 px width gives 0.25, which places the note at 400 in a 1600 px parent.
		scaleX = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.X").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.Y").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Width").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());

		// Without the key, stickyMode stays null and the else branch below minimizes the note.
		if (attributeDictionary.containsKey("StickyViewVisibility")) {
			if (attributeDictionary.get("StickyViewVisibility") != null
					&& (Boolean) attributeDictionary
							.get("StickyViewVisibility")) {
				stickyMode = StickyMode.NormalMode;
			} else {
				stickyMode = StickyMode.MinimunMode;
			}
		}

		finalwidth = (int) (scaleW * parentWidth);
		finalheight = (int) (scaleH * parentHeight);

		stickyView.setAttributeDictionary(attributeDictionary);
		stickyView.initial(finalwidth, finalheight);
		stickyView.setImageSection(imageSection);
		addView(stickyView);

		addView(closeBtn, closeParams);
		addView(minBtn, minParams);
		closeBtn.setOnClickListener(closeBtnListener);
		minBtn.setOnClickListener(minBtnListener);

		// The button and gap fractions are measured against the default note size, not the saved
		// size. This keeps the buttons the same relative size on every note.
		layoutParams.width = width;
		layoutParams.height = height;

		// Multiplying by the container ratio matches the width, which the constructor already
		// scaled by the same ratio.
		closeBtnscaleW = (double) closeBtnSize
				* Main.controller.motherBoardContainer.getScaleRatio()
				/ (double) layoutParams.width;
		closeBtnscaleH = (double) closeBtnSize
				* Main.controller.motherBoardContainer.getScaleRatio()
				/ (double) layoutParams.height;

		// close margin in proportion
		scaleGap = 20
				* Main.controller.motherBoardContainer.getScaleRatio()
				/ (double) layoutParams.width;

		// The inner view is first sized to the default note size, then resized by normalStickyView
		// or reScaling below.
		stickyView.reScaling(layoutParams.width, layoutParams.height, true);
		// On a new note isInLittleButton is still false, so the normal branch changes nothing, and
		// only the minimize branch alters state here.
		if (stickyMode == StickyMode.NormalMode) {
			normalStickyView();
		} else {
			minimumStickyView();
		}
		DebugMessage.informationLog("StickyObject", functionName, "StickyPage has Little Button");
		
		// These pixel margins are set for the moment only. reScaling at the end of this method
		// recomputes them from scaleX/scaleY and the current parent size.
		layoutParams.leftMargin = (int) Double.parseDouble(attributeDictionary
				.get("BoundaryPoint.Bounds.Location.X").toString());
		layoutParams.topMargin = (int) Double.parseDouble(attributeDictionary
				.get("BoundaryPoint.Bounds.Location.Y").toString());
		// A minimized note keeps the WRAP_CONTENT size that minimumStickyView set.
		if (!isInLittleButton) {
			layoutParams.width = (int) (parentWidth * scaleW);
			layoutParams.height = (int) (parentHeight * scaleH);
		}

		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
		setLayoutParams(layoutParams);
		reScaling(parentWidth, parentHeight);
	}

	int count = 1;

	// 物件按鈕的大小
	private int buttonSize = 50;

	enum StickyMode {
		NormalMode, MinimunMode
	};

	StickyMode stickyMode;

	// StickyObject的初始化，Sticky建立時呼叫
	public StickyObject(Context context) {
		// Picks a default note and button size by tablet screen density: 800x600 with 72 px
		// buttons at 320 dpi or more, 600x450 with 54 px at 240 or more, otherwise 400x300 with 36
		// px. The size is then multiplied by the container's zoom ratio.
		super(context);
		this.context = context;

		// 依平板解析度，選擇顯示於螢幕中合適的Sticky大小
		if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
			width = 800;
			height = 600;
			buttonSize = 100;
			closeBtnSize = 72;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			width = 600;
			height = 450;
			buttonSize = 75;
			closeBtnSize = 54;
		}

		width = (int) (width * Main.controller.motherBoardContainer
				.getScaleRatio());
		height = (int) (height * Main.controller.motherBoardContainer
				.getScaleRatio());

		stickyView = new StickyView(context, width, height);
		closeBtn = new ImageView(context);
		minBtn = new ImageView(context);
		closeBtn.setImageDrawable(new BitmapDrawable(LoadAssetsImage
				.loadBitmap("stickyclose.png")));
		minBtn.setImageDrawable(new BitmapDrawable(LoadAssetsImage
				.loadBitmap("stickymin.png")));
		stickyObject = this;

		// The detector sends taps and presses to the listener methods below. Its onSingleTapUp is
		// what reopens a minimized note.
		GestureDetector = new GestureDetector(this);

	}

	/**
	 * Records where the gesture started on every touch. It steals the stream only once a second
	 * finger lands, so pinches go to onTouchEvent, while single-finger events reach the child
	 * views first.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final String functionName = "onInterceptTouchEvent";
		
		int action = ev.getAction();
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			twoFinger = false;
			start.set(ev.getRawX(), ev.getRawY());
			lastX = start.x;
			lastY = start.y;
			mode = DRAG;
			DebugMessage.informationLog("StickyObject", functionName, ""
					+ (count) + ": " + "首次觸控螢幕layout大小: "
					+ layoutParams.width + ", " + layoutParams.height);
			count++;
			// Raw minus local gives the view's left edge on screen. Subtracting the view's own
			// margin leaves the parent's screen offset that scale needs.
			modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
			modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;
			DebugMessage.informationLog("StickyObject", functionName,
					"StickyPage : " + modifypositionX + "," + modifypositionY);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			twoFinger = true;
			firMove = true;
			oldDist = spacing(ev);
			oldDistPoint = spacingPoint(ev);
			DebugMessage.informationLog("StickyObject", functionName,
					layoutParams.leftMargin + "  " + layoutParams.topMargin
							+ "  " + layoutParams.width + "  "
							+ layoutParams.height);
			// Distances of 10 px or less are treated as not a pinch, which keeps the later newDist
			// / oldDist from blowing up on nearly touching fingers.
			if (oldDist > 10f) {
				mode = ZOOM;
				currentScaleW = scaleW;
				currentScaleH = scaleH;
				DebugMessage.informationLog("StickyObject", functionName,
						"curr=" + currentScaleW + ", " + currentScaleH);
				// oldmid is the finger midpoint in the note's own coordinates at pinch start.
				// scale keeps this point under the fingers as the note grows.
				midPoint(oldmid, ev);
				PointF Outoldmid = new PointF();
				OuttermidPoint(Outoldmid, ev);
				firstTime = System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_UP:
			twoFinger = false;
			break;
		}
		if (twoFinger == true) {
			return true;
		} else {
			return false;
		}
	}

	// 雙指縮放所需變數
	private int iniLeftMargin;
	private int iniTopMargin;
	private long firstTime;
	private long secondTime;
	private float firstScale;
	private int iniX;
	private int iniY;
	private boolean twoFinger = false;
	GestureDetector GestureDetector;
	private boolean isScale = false;
	static final int NONE = 0; // 初始。
	static final int DRAG = 1; // 拖拽狀態
	static final int ZOOM = 2; // 放大、縮小狀態
	private int mode = NONE; // 初始狀態

	/** 觸控放大或拖拽 **/
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Handles drag, pinch and release. While a finger is down, the page scroll view is
		// disabled so moving the note does not scroll the page.
		String functionName = "onTouchEvent";
		DebugMessage.informationLog("StickyObject", functionName, "StickyObject onTouchEvent catch the event on onTouchEvent");
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Main.ScrollView.setScrollEnable(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			Main.ScrollView.setScrollEnable(true);
			break;
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);
			secondTime = System.currentTimeMillis();
			// firstTime is set only when a second finger lands, so this branch covers a release
			// within 500 ms of a pinch start. There, ending smaller than the first move (for
			// example first 0.95, last 0.7) collapses the note.
			if (secondTime - firstTime < 500) {
				if (firstScale > scale) {
					minimumStickyView();
					firMove = true;
					if (imageSection != null) {
						imageSection.sendSinglePageNote();
					}
					return GestureDetector.onTouchEvent(ev);
				}
				firMove = true;
			} else {
				if (stickyMode == StickyMode.NormalMode) {
					if (layoutParams.width < 200 || layoutParams.height < 150) {
						layoutParams.width = 200;
						layoutParams.height = 150;
						scaleW = ((double) layoutParams.width / (double) parentWidth);
						scaleH = ((double) layoutParams.height / (double) parentHeight);
						stickyView.reScaling(layoutParams.width,
								layoutParams.height, false);
						minimumStickyView();
					}
				}
				requestLayout();
			}

			// Runs after every release so that a dragged or pinched note ends within the parent.
			// The margins are then saved for the next gesture's offset.
			autoFitToBound();

			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			if (imageSection != null) {
				imageSection.sendSinglePageNote();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Uses raw screen coordinates because the view moves under the finger, which would
				// shift its local coordinates on every event.
				int dx = (int) (ev.getRawX() - lastX);
				int dy = (int) (ev.getRawY() - lastY);
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				layoutParams.topMargin += dy;
				layoutParams.leftMargin += dx;
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				// The position fractions follow the drag so that a later reScaling keeps the note
				// where it was dropped.
				scaleX = ((double) layoutParams.leftMargin / (double) parentWidth);
				scaleY = ((double) layoutParams.topMargin / (double) parentHeight);
				isScale = false;
				requestLayout();
			} else if (mode == ZOOM) {
				// scale is the ratio of the current finger spread to the spread at pinch start,
				// for example 150 / 100 gives 1.5.
				float newDist = spacing(ev);
				scale = newDist / oldDist;
				DebugMessage.informationLog("StickyObject", functionName,
						"scale=" + scale);
				oldDistPoint = spacingPoint(ev);
				OuttermidPoint(midPoint, ev);

				// On the first move of a pinch, saves the position and size fractions from before
				// the pinch. The map entry lets normalStickyView restore this size after a
				// shrinking pinch minimizes the note.
				if (firMove) {
					firMove = false;
					firstScale = scale;
					iniX = layoutParams.leftMargin;
					iniY = layoutParams.topMargin;
					finalwidth = layoutParams.width;
					finalheight = layoutParams.height;
					scaleFW = (float) finalwidth / (float) parentWidth;
					scaleFH = (float) finalheight / (float) parentHeight;
				}

				if (Main.controller.allStickyObjectSizeBeforeChangeOrient == null) {
					Main.controller.allStickyObjectSizeBeforeChangeOrient = new HashMap<>();
				}

				Main.controller.allStickyObjectSizeBeforeChangeOrient.put(
						(String) attributeDictionary.get("Identifier"),
						scaleFW + "," + scaleFH);

				scale(scale, midPoint);
				// Clearing isScale here means that the next reScaling from outside places the note
				// from its fractions again.
				isScale = false;
			}
			break;
		// Ends the pinch without falling back to dragging, so the remaining finger moves nothing
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		// onDown returning true keeps the detector in the gesture, so it can report onSingleTapUp.
		return GestureDetector.onTouchEvent(ev);
	}

	// 關閉按鈕與右邊界的間距比例
	double scaleGap;

	// 縮放開始時的大小比例
	private double currentScaleW, currentScaleH;

	private int closeBtnSize = 36;
	private double closeBtnscaleW, closeBtnscaleH;
	float oldDist = 1.0f;

	PointF start = new PointF();
	PointF midPoint = new PointF();
	PointF mid = new PointF();
	PointF oldmid = new PointF();
	PointF starMid;
	private boolean firMove = true;
	PointF oldDistPoint = new PointF();

	// 計算兩指距離
	private float spacing(MotionEvent event) {
		// Straight-line distance between the first two pointers: an offset of (30, 40) gives 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 計算兩指點距離
	private PointF spacingPoint(MotionEvent event) {

		PointF point = new PointF();
		point.x = event.getX(0) - event.getX(1);
		point.y = event.getY(0) - event.getY(1);
		return point;
	}

	// 計算兩指的中心點
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 以螢幕座標計算兩指的中心點
	private void OuttermidPoint(PointF point, MotionEvent event) {

		// getRawX/getRawY give the first pointer's screen position. Adding half the offset to the
		// second pointer gives the screen midpoint, for example raw 500 with local x 100 and 300
		// gives 600.
		PointF Len = new PointF();
		Len.x = (event.getX(1) - event.getX(0)) / 2;
		Len.y = (event.getY(1) - event.getY(0)) / 2;
		point.set(event.getRawX() + Len.x, event.getRawY() + Len.y);
	}

	// 判斷是否落在刪除範圍內
	@Override
	public void hitTest(Rect rangeRect) {
		// The note's current rectangle in parent coordinates, compared with the delete area.
		Rect viewRect = new Rect(layoutParams.leftMargin,
				layoutParams.topMargin, layoutParams.leftMargin
						+ layoutParams.width, layoutParams.topMargin
						+ layoutParams.height);

		shouldDelete = Rect.intersects(rangeRect, viewRect);
		if (shouldDelete) {
			// A zero-length animation with fillAfter dims the note to 70% at once and holds it
			// there until clearAnimation.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);

			this.startAnimation(alphaAnimation);

		} else {
			this.clearAnimation();
		}
	}

	@Override
	public boolean deleteAsk() {
		return stickyView.getNeedAsk();
	}

	private boolean shouldDelete;

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		this.clearAnimation();
	}

	/**
	 * Clears the inner view's background and lets it release its resources. erase does the same.
	 */
	@Override
	public void release() {
		this.stickyView.setBackgroundResource(0);
		this.stickyView.release();
	}

	@Override
	public void erase() {
		this.stickyView.setBackgroundResource(0);

		this.stickyView.release();
	}

	/**
	 * Serializes the current bounds in pixels, with the current parent as the target size, so that
	 * initial can derive the same fractions when the note is loaded again.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {

		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",
				layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",
				layoutParams.topMargin);

		// A minimized note reports its pre-minimize size, since layoutParams then holds
		// WRAP_CONTENT rather than pixels.
		if (attributeDictionary.containsKey("StickyViewVisibility")
				&& !(Boolean) attributeDictionary.get("StickyViewVisibility")) {
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",
					finalwidth);
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",
					finalheight);
		} else {
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",
					layoutParams.width);
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",
					layoutParams.height);
		}

		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		return attributeDictionary;
	}

	// viewGroup變更大小是呼叫
	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		final String functionName = "reScaling";
		// Called when the parent is resized and after every pinch step. It recomputes margins and
		// size from the stored fractions, then resizes the buttons, the inner view and the little
		// button.
		this.parentHeight = parentHeight;
		this.parentWidth = parentWidth;

		if (!isInLittleButton) {
			// During a pinch, scale has already set exact margins around the fingers. They are
			// kept here so that rounding through the fractions does not shift the note.
			if (!isScale) {
				layoutParams.leftMargin = (int) (scaleX * parentWidth);
				layoutParams.topMargin = (int) (scaleY * parentHeight);
				DebugMessage.informationLog("StickyObject", functionName, "參數: "
						+ scaleX + " * " + parentWidth + " = "
						+ layoutParams.leftMargin);
				DebugMessage.informationLog("StickyObject", functionName, "參數: "
						+ scaleY + " * " + parentHeight + " = "
						+ layoutParams.topMargin);
			}

			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;

			// Only an open note is resized. A minimized note keeps its WRAP_CONTENT size and only
			// moves.
			layoutParams.width = (int) (scaleW * parentWidth);
			layoutParams.height = (int) (scaleH * parentHeight);

			DebugMessage.informationLog("StickyObject", functionName,
					"更改寬度: " + scaleW + " * " + parentWidth + " = "
							+ layoutParams.width);
			DebugMessage.informationLog("StickyObject", functionName,
					"更改高度: " + scaleH + " * " + parentHeight + " = "
							+ layoutParams.height);
		} else {

			if (!isScale) {
				layoutParams.leftMargin = (int) (scaleX * parentWidth);
				layoutParams.topMargin = (int) (scaleY * parentHeight);
				DebugMessage.informationLog("StickyObject", functionName, "參數: "
						+ scaleX + " * " + parentWidth + " = "
						+ layoutParams.leftMargin);
				DebugMessage.informationLog("StickyObject", functionName, "參數: "
						+ scaleY + " * " + parentHeight + " = "
						+ layoutParams.topMargin);
			}

			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;

		}

		closeParams.width = (int) (closeBtnscaleW * layoutParams.width);
		closeParams.height = (int) (closeBtnscaleH * layoutParams.height);

		minParams.width = (int) (closeBtnscaleW * layoutParams.width);
		minParams.height = (int) (closeBtnscaleH * layoutParams.height);

		DebugMessage.informationLog("StickyObject", functionName, "scaleGap="
				+ scaleGap);
		closeParams.leftMargin = layoutParams.width - closeParams.width
				- (int) (scaleGap * layoutParams.width);

		minParams.leftMargin = closeParams.leftMargin - minParams.width;
		closeBtn.requestLayout();
		minBtn.requestLayout();

		// Very large negative right and bottom margins keep RelativeLayout from limiting the
		// note's measured size by the parent's right and bottom edges while it is dragged partly
		// outside.
		layoutParams.rightMargin = -Integer.MAX_VALUE + 0;
		layoutParams.bottomMargin = -Integer.MAX_VALUE + 0;

		// The inner view gets false during a pinch and true otherwise, and it is left alone while
		// the note is minimized.
		if (isScale) {
			stickyView.reScaling(layoutParams.width, layoutParams.height, false);
		} else if (!isInLittleButton) {
			stickyView.reScaling(layoutParams.width, layoutParams.height, true);
		}

		if (stickyLittleButton != null) {
			stickyLittleButton.reScaling(parentWidth, parentHeight);
		}
		requestLayout();
	}

	/**
	 * Resizes the note about the finger midpoint during a pinch. For example, with a parent offset
	 * of 100, an old local midpoint of 200, a scale of 1.5 and a screen midpoint of 700, the left
	 * margin becomes 700 - 300 - 100 = 300.
	 */
	public void scale(double scale, PointF midPoint) {
		final String functionName = "scale";

		layoutParams.leftMargin = (int) (midPoint.x - oldmid.x * scale - modifypositionX);
		layoutParams.topMargin = (int) (midPoint.y - oldmid.y * scale - modifypositionY);
		isScale = true;

		// The size is scaled from the fractions captured at pinch start, not compounded on every
		// move event.
		scaleW = currentScaleW * scale;
		scaleH = currentScaleH * scale;

		scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
		scaleY = (double) layoutParams.topMargin / (double) parentHeight;
		DebugMessage.informationLog("StickyObject", functionName, "scale "
				+ layoutParams.leftMargin + "  " + layoutParams.topMargin
				+ "  " + layoutParams.width + "  " + layoutParams.height);
		reScaling(parentWidth, parentHeight);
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

	/**
	 * A single tap on the note (or on its little button) reopens it and saves the page's notes.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		normalStickyView();
		if (imageSection != null) {
			imageSection.sendSinglePageNote();
		}
		return true;
	}

	/**
	 * Only when the note sticks out of the parent, it first scales the note down uniformly if it
	 * is larger than the parent. It then slides it back inside and updates the fractions.
	 */
	protected void autoFitToBound() {

		int currentX = layoutParams.leftMargin;
		int currentY = layoutParams.topMargin;
		int currentWidth = layoutParams.width;
		int currentHeight = layoutParams.height;

		if (currentX < 0 || currentX + currentWidth > parentWidth
				|| currentY < 0 || currentY + currentHeight > parentHeight) {

			if (currentWidth > parentWidth || currentHeight > parentHeight) {
				// The smaller ratio makes both sides fit: 1200x600 in a 1000x800 parent gives
				// min(0.833, 1.333), so the note becomes 1000x500.
				double reScaleRate = Math.min((double) parentWidth
						/ (double) currentWidth, (double) parentHeight
						/ (double) currentHeight);
				currentWidth = (int) (currentWidth * reScaleRate);
				currentHeight = (int) (currentHeight * reScaleRate);
				layoutParams.width = currentWidth;
				layoutParams.height = currentHeight;

				scaleW = ((double) layoutParams.width / (double) parentWidth);
				scaleH = ((double) layoutParams.height / (double) parentHeight);
			}

			if (currentX < 0)
				currentX = 0;
			if (currentY < 0)
				currentY = 0;
			if (currentX + currentWidth > parentWidth)
				currentX = parentWidth - currentWidth;
			if (currentY + currentHeight > parentHeight)
				currentY = parentHeight - currentHeight;

			layoutParams.leftMargin = currentX;
			layoutParams.topMargin = currentY;

			scaleX = ((double) layoutParams.leftMargin / (double) parentWidth);
			scaleY = ((double) layoutParams.topMargin / (double) parentHeight);

			reScaling(parentWidth, parentHeight);
		}
	}

	/**
	 * Sends a learning record only when Config.TinCanRecode is on, creating the shared uploader on
	 * first use. The statement name is "Notes" followed by the action, for example "NotesDelete".
	 */
	private void upLoadTinCanRecode(final String action,
			final String objectName, final int page, final int noteType) {
		if (Config.TinCanRecode) {
			if (Main.controller.tinCanUpLoader == null) {
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}

			NoteJsonObject json = new NoteJsonObject(action, objectName, page,
					noteType);

			Main.controller.tinCanUpLoader.upLoadRecode(("Notes" + action),
					json);
		}
	}

	/**
	 * Deletes the note: at once when the inner view says no confirmation is needed, otherwise
	 * after a yes on the dialog. Exceptions here are only logged, so a failed delete leaves the
	 * note on the page.
	 */
	OnClickListener closeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String functionName = "closeBtnListener";

			try {
				if (stickyView.getNeedAsk() == false) {
					if (stickyView.getViewType().equals("stickyText")) {
						// Note type 1 marks a text sticky and 2 marks any other type, for the
						// learning record.
						upLoadTinCanRecode("Delete", "TextSticky", Main.controller.CurrentSlice, 1);
					} else {
						upLoadTinCanRecode("Delete", "Sticky", Main.controller.CurrentSlice, 2);
					}
					// Removes the view, drops it from the section's object list, then saves the
					// page's notes and refreshes the gallery. This order keeps the saved notes and
					// the thumbnails without the deleted note.
					imageSection.removeView(stickyObject);
					imageSection.userCreateObjectList.remove(stickyObject);
					imageSection.sendSinglePageNote();
					imageSection.updateGalleryImageByNotes();
				} else {
					// When the controller holds no shared dialog, a new one is made for this
					// prompt only.
					AlertMessage alertMessage = Main.controller.alertMessage;
					if (alertMessage == null) {
						alertMessage = new AlertMessage(context);
					}
					alertMessage.setTitle(Config.StringsDic.get("eraseMsg")
							.toString());
					alertMessage.createAlertDialog();
					alertMessage.getAlertDialog().setCancelable(false);

					alertMessage.getAlertDialog().setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									if (stickyView.getViewType() .equals("stickyText")) {
										upLoadTinCanRecode("Delete", "TextSticky", Main.controller.CurrentSlice, 1);
									} else {
										upLoadTinCanRecode("Delete", "Sticky", Main.controller.CurrentSlice, 2);
									}
									imageSection.removeView(stickyObject);
									imageSection.userCreateObjectList.remove(stickyObject);
									imageSection.sendSinglePageNote();
									imageSection.updateGalleryImageByNotes();
								}
							});

					alertMessage.getAlertDialog().setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});

					alertMessage.getAlertDialog().show();
				}
			} catch (Exception e) {
				DebugMessage.errorLog("StickyObject", functionName, e.toString() +"");
			}


		}
	};

	/**
	 * Saves the current position and size as the values to restore, in the same shared map a pinch
	 * writes. Then it collapses the note and saves the page's notes.
	 */
	OnClickListener minBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			iniX = layoutParams.leftMargin;
			iniY = layoutParams.topMargin;
			finalwidth = layoutParams.width;
			finalheight = layoutParams.height;
			scaleFW = (float) layoutParams.width / (float) parentWidth;
			scaleFH = (float) layoutParams.height / (float) parentHeight;

			if (Main.controller.allStickyObjectSizeBeforeChangeOrient == null) {
				Main.controller.allStickyObjectSizeBeforeChangeOrient = new HashMap<>();
			}

			Main.controller.allStickyObjectSizeBeforeChangeOrient.put(
					(String) attributeDictionary.get("Identifier"), scaleFW
							+ "," + scaleFH);

			minimumStickyView();
			imageSection.sendSinglePageNote();
		}
	};

	@Override
	public String getIdentifier() {
		return Identifier;
	}

	/**
	 * Requires a "LayerIndex" entry, set by setLayerIndex or loaded data. Without one, the
	 * toString call throws a NullPointerException.
	 */
	@Override
	public int getLayerIndex() {
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}

	@Override
	public void setLayerIndex(int order) {
		attributeDictionary.put("LayerIndex", order);
	}

	/**
	 * The inner view's type string, which decides the little button's look and the note type used
	 * in the delete record.
	 */
	private String getViewType() {
		return this.stickyView.getViewType();
	}

	/**
	 * Always null for this object, and setXFileName ignores its argument.
	 */
	@Override
	public String getXFileName() {
		return null;
	}

	@Override
	public void setXFileName(String XmlString) {

	}
}
