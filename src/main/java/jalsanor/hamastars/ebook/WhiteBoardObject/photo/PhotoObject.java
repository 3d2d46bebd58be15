/*
 * Shows a photo on a whiteboard page section. Its position and size are kept as fractions of the
 * parent size, read from an attribute map, and turned back into pixel layout margins whenever the
 * parent is resized. The image comes from a loader file or from Base64 data in the map. One finger
 * drags the photo, two fingers scale it around the pinch midpoint, and a two-finger twist switches
 * to rotation, which is previewed on a child image and applied to the whole view when the fingers
 * lift. thisRect follows the on-screen bounds for delete hit tests and preRect keeps bounds to
 * restore. Call setAttributeDictionary and assign imageSection before initial, because parseXml
 * reads both.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Acts as its own gesture listener: the constructor passes this to the GestureDetector, and
 * onTouchEvent hands it every event so taps and long presses are reported back here.
 */
public class PhotoObject extends RelativeLayout implements UserCreateObject, ReleaseAbleObject,
		GestureDetector.OnGestureListener, ScaleAbleObject, LayerAbleChangedObject,
		WhiteboardObject {

	final String DEV = "PhotoObject";

	public ImageSection imageSection;
	/**
	 * Holds the loaded values and the state written back by getAttribute; "Visibility" is stored
	 * as the string "true" or "false" and compared with equals.
	 */
	public HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * One LayoutParams object is shared by borderLayout and thisBG, so changing its width and
	 * height resizes both children together.
	 */
	public RelativeLayout.LayoutParams borderLayoutlayoutParams;
	RelativeLayout.LayoutParams iconParams;
	/**
	 * Normally shows the bitmap; borderLayout carries the same drawable and is made visible only
	 * while a rotation is being previewed.
	 */
	ImageView thisBG;

	public int parentWidth = 0;
	public int parentHeight = 0;
	/**
	 * Offsets added to the stored location in parseXml before it is divided into a fraction.
	 */
	double outX = 0;
	double outY = 0;
	public int isPartialBackground = 0;
	public String Identifier;
	Context context;
	Drawable background;
	/**
	 * Ratio of the current finger distance to the distance when the second finger went down; for
	 * example 150 px against 100 px gives 1.5.
	 */
	private float scale;
	public Bitmap backgroundBitmap;
	Bitmap fullscreenBackgroundBitmap;
	float RotationAngle = (float) 0.0;
	private PointF centerPoint;
	/**
	 * Raw touch position minus local position minus the left margin at ACTION_DOWN, which is the
	 * parent's screen offset; subtracting it from a raw point gives a margin in parent
	 * coordinates.
	 */
	private double modifypositionX;
	private double modifypositionY;
	private boolean shouldDelete;
	private String XFileName;
	GestureDetector GestureDetector;

	ImageView borderLayout;
	/**
	 * Bounds restored by showFromBackGround; thisRect is the live rectangle used by hitTest and is
	 * set to -1 on every side while hidden.
	 */
	Rect preRect;
	Rect thisRect;

	public HashMap<String, Object> getAttributeDictionary() {
		return this.attributeDictionary;
	}

	/**
	 * Position and size as fractions of the parent size; reScaling rebuilds the pixel layout from
	 * these, so each gesture writes its result back here.
	 */
	protected double scaleX;
	protected double scaleY;
	protected double scaleW;
	protected double scaleH;
	private float lastX;
	private float lastY;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int ROTATE = 3;

	/**
	 * Sign chosen by getAngle1: down means the second finger is above the first, and the angle is
	 * negated.
	 */
	enum OriType {
		upper, down
	}

	int initialx;
	int initialy;
	Point prePoint1;
	Point prePoint2;
	Point point3;
	Point point4;
	OriType oriType;
	private int iniLeftMargin;
	private int iniTopMargin;
	boolean isZoom;
	PointF start = new PointF();;
	PointF mid = new PointF();;
	/**
	 * Two-finger midpoint in view-local coordinates, captured when the second finger goes down and
	 * used as the fixed anchor while scaling.
	 */
	PointF oldmid = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	PointF oldDistPoint = new PointF();;
	float preAngle;
	private int mode = 0;
	/**
	 * Size fractions captured when the pinch starts, so each move multiplies the starting size
	 * instead of compounding the previous move.
	 */
	private double currentScaleW;
	private double currentScaleH;
	double currentAngle = 0;
	double angle;
	double totalangle;
	/**
	 * Zero means no baseline finger angle has been captured yet; the next two-finger move records
	 * one.
	 */
	double initailAngle;
	boolean inRotate;
	/**
	 * Set false when a second finger goes down, meaning a rotation preview may still need to be
	 * committed; the first up event commits it and sets this back to true.
	 */
	boolean alreadyDoneUpAction;
	PhotoObject photoObject;
	PhotoObject thisView;

	/**
	 * borderLayout is added before thisBG, so thisBG draws on top whenever both are visible.
	 */
	public PhotoObject(Context context) {
		super(context);
		photoObject = this;
		this.context = context;
		thisView = this;
		this.setWillNotDraw(false);
		this.setClipChildren(false);
		centerPoint = new PointF();
		GestureDetector = new GestureDetector(this);
		borderLayout = new ImageView(this.context);
		addView(borderLayout);
		thisBG = new ImageView(this.context);
		addView(thisBG);
	}

	protected void init() {
	}

	public void initial(int parentW, int parentH) {
		this.parentWidth = parentW;
		this.parentHeight = parentH;

		this.parseXml();
	}

	@Override
	public void setAttributeDictionary(HashMap<String, Object> dic) {
		this.attributeDictionary = dic;
	}

	/**
	 * Turns the stored pixel bounds into fractions of the size they were saved against, then
	 * scales them to the current parent. For example X 200 against InitialTargetSize.Width 800
	 * gives scaleX 0.25, and a parent 1000 px wide then gives leftMargin 250.
	 */
	public void parseXml() {
		final String functionName = "parseXml";

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		double BoundaryPointX = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.X").toString())
				+ outX;
		double BoundaryPointY = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Location.Y").toString())
				+ outY;
		double BoundaryPointW = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Width").toString());
		double BoundaryPointH = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Height").toString());
		double InitialTargetW = Double.parseDouble(attributeDictionary.get(
				"InitialTargetSize.Width").toString());
		double InitialTargetH = Double.parseDouble(attributeDictionary.get(
				"InitialTargetSize.Height").toString());

		this.scaleX = BoundaryPointX / InitialTargetW;
		this.scaleY = BoundaryPointY / InitialTargetH;
		this.scaleW = BoundaryPointW / InitialTargetW;
		this.scaleH = BoundaryPointH / InitialTargetH;
		
		DebugMessage.informationLog(DEV, functionName,
				"scale=" + scaleX + "," + scaleY + "," + scaleW + "," + scaleH);

		layoutParams.leftMargin = (int) (this.parentWidth * this.scaleX);
		layoutParams.topMargin = (int) (this.parentHeight * this.scaleY);
		layoutParams.width = (int) (this.parentWidth * this.scaleW);
		layoutParams.height = (int) (this.parentHeight * this.scaleH);
		// The large negative right and bottom margins let the view keep its width and height when
		// it extends past the parent's right or bottom edge.
		layoutParams.rightMargin=-Integer.MAX_VALUE;
		layoutParams.bottomMargin=-Integer.MAX_VALUE;

		this.setLayoutParams(layoutParams);

		// thisRect and preRect start equal to the initial layout bounds.
		this.borderLayoutlayoutParams = new LayoutParams(layoutParams.width,
				layoutParams.height);
		borderLayoutlayoutParams.rightMargin=-Integer.MAX_VALUE;
		borderLayoutlayoutParams.bottomMargin=-Integer.MAX_VALUE;
		borderLayoutlayoutParams.width = layoutParams.width;
		borderLayoutlayoutParams.height = layoutParams.height;
		borderLayout.setLayoutParams(borderLayoutlayoutParams);
		thisBG.setLayoutParams(borderLayoutlayoutParams);

		thisView.setClipChildren(false);
		imageSection.setClipChildren(false);
		thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
		preRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);

		// Identifier is a required key; toString is called on the value without a null check.
		this.Identifier = this.attributeDictionary.get("Identifier").toString();

		// With the SAX flag off, only the layout is set: no image, visibility or rotation is read.
		if (Config.useSAXPaser) {
			if (this.attributeDictionary.get("XFileName") != null
					&& !this.attributeDictionary.get("XFileName").toString().equals("")) {
				this.XFileName = this.attributeDictionary.get("XFileName")
						.toString();
				DebugMessage
						.informationLog(
								DEV,
								functionName,
								"XFileName=" + XFileName + ", " + layoutParams.width
										+ ", " + layoutParams.height);

				// A bitmap assigned before this call is kept and the loader is not asked again.
				if (backgroundBitmap == null) {
					backgroundBitmap = Main.loader.LoadImage(XFileName,
							layoutParams.width, layoutParams.height);
				}

				if (backgroundBitmap == null) {
					DebugMessage.informationLog(DEV, functionName,
							"backgroundBitmap is null");
					if (Config.noteXMLExtendSource) {
						if (this.attributeDictionary
								.containsKey("XFileNameBase64")) {
							// The Base64 image is used only when the loader returned nothing and
							// extended sources are enabled; it is decoded, then scaled to the
							// layout size.
							byte[] data = android.util.Base64.decode(
									this.attributeDictionary.get("XFileNameBase64")
											.toString(),
									android.util.Base64.DEFAULT);
							backgroundBitmap = BitmapFactory.decodeByteArray(data,
									0, data.length);
							backgroundBitmap = BitmapOperation.createScaledBitmap(
									backgroundBitmap, layoutParams.width,
									layoutParams.height, true);
						}
					}
				} else {
					DebugMessage.informationLog(DEV, functionName,
							"backgroundBitmap not null");
				}

				// Without any bitmap the view stays transparent, and the method returns before the
				// initial margins are recorded.
				if (backgroundBitmap == null) {
					this.setBackgroundColor(Color.TRANSPARENT);
					return;
				}

				// The same drawable backs both children; the rotation preview child stays hidden
				// until a rotate gesture.
				background= new BitmapDrawable(backgroundBitmap);
				thisBG.setBackgroundDrawable(background);
				borderLayout.setBackgroundDrawable(background);
				borderLayout.setVisibility(GONE);
				setBackgroundColor(Color.TRANSPARENT);
			} else {
				this.setBackgroundColor(Color.TRANSPARENT);
				DebugMessage.informationLog(DEV, functionName,
						"no background");
			}

			// A missing Visibility key is stored as "true", so later equals("false") checks always
			// find a value.
			if (this.attributeDictionary.containsKey("Visibility")) {
				if (this.attributeDictionary.get("Visibility").equals("false")) {
					this.hideToBackGround();
				} else {
					this.showFromBackGround();
				}
			} else {
				this.attributeDictionary.put("Visibility", "true");
			}

			if (this.attributeDictionary.containsKey("RotationAngle")) {
				RotationAngle = Float.valueOf(this.attributeDictionary.get(
						"RotationAngle").toString());
				this.setRotation(RotationAngle);
			}
		}
		this.iniLeftMargin = layoutParams.leftMargin;
		this.iniTopMargin = layoutParams.topMargin;
	}

	/**
	 * Draws only when the view's own background is a BitmapDrawable; parseXml gives the view a
	 * color background, so the photo itself is shown by thisBG.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getBackground();

		if (d != null && d instanceof BitmapDrawable) {
			if (((BitmapDrawable) d).getBitmap() != null) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Canvas c = canvas;
				c.save();
				c.drawBitmap(((BitmapDrawable) d).getBitmap(), 0.0f, 0.0f,
						paint);
				c.restore();
			}
		}

	}

	/**
	 * Refreshes the hit rectangle from the current margins and size, then collapses it to -1 when
	 * the photo is hidden so it matches hideToBackGround.
	 */
	private void updateThisRectParams() {
		this.thisRect.left = layoutParams.leftMargin;
		this.thisRect.top = layoutParams.topMargin;
		this.thisRect.right = layoutParams.leftMargin + layoutParams.width;
		this.thisRect.bottom = layoutParams.topMargin + layoutParams.height;

		if (this.attributeDictionary.containsKey("Visibility"))
			if (this.attributeDictionary.get("Visibility").equals("false")) {
				this.thisRect.left = thisRect.top = thisRect.right = thisRect.bottom = -1;
			}
	}

	/**
	 * Rebuilds pixel bounds from the fractions. Top and height are rounded up while left and width
	 * are truncated: with parentH 1000 and scaleY 0.3333, topMargin becomes ceil(333.3) = 334.
	 */
	@Override
	public void reScaling(int parentW, int parentH) {
		this.layoutParams.leftMargin = (int) (parentW * this.scaleX);
		this.layoutParams.topMargin = (int) Math.ceil(parentH * this.scaleY);
		this.layoutParams.width = (int) (parentW * this.scaleW);
		this.layoutParams.height = (int) Math.ceil(parentH * this.scaleH);
		layoutParams.rightMargin=-Integer.MAX_VALUE;
		layoutParams.bottomMargin=-Integer.MAX_VALUE;
		this.parentWidth = parentW;
		this.parentHeight = parentH;

		updateThisRectParams();
		// preRect receives the bounds just computed by updateThisRectParams.
		saveRect(preRect, thisRect);
		if (this.attributeDictionary.containsKey("Visibility"))
			if (this.attributeDictionary.get("Visibility").equals("false")) {
				thisRect.left = thisRect.top = thisRect.right = thisRect.bottom = -1;
			}

		// Because both children share this LayoutParams object, this resizes the image and the
		// rotation preview together.
		borderLayoutlayoutParams.width = layoutParams.width;
		borderLayoutlayoutParams.height = layoutParams.height;
		this.requestLayout();
	}

	/**
	 * Resolves the stored file name through the loader's path and logs only when the delete
	 * succeeds.
	 */
	public void deleteSourceFile() {
		final String functionName = "deleteSourceFile";
		File photo = new File(Main.loader.getFilePath(XFileName));
		if (photo.exists()) {
			if (photo.delete()) {
				DebugMessage.informationLog(DEV, functionName,
						"delete success");
			}
		}
	}

	@Override
	public void erase() {
		// Children that display the bitmap are removed, and the drawable is cleared, before the
		// bitmaps are recycled.
		this.removeAllViews();
		if (this.backgroundBitmap != null) {
			this.backgroundBitmap.recycle();
			this.backgroundBitmap = null;
		}
		this.setBackgroundDrawable(null);
		this.background = null;
		if (this.fullscreenBackgroundBitmap != null) {
			this.fullscreenBackgroundBitmap.recycle();
			this.fullscreenBackgroundBitmap = null;
		}

		
	}

	@Override
	public void release() {
		final String functionName = "release";
		DebugMessage.functionLog(DEV, functionName);
		this.removeAllViews();
		if (this.backgroundBitmap != null) {
			this.backgroundBitmap.recycle();
			this.backgroundBitmap = null;
		}
		this.setBackgroundDrawable(null);
		this.background = null;
		if (this.fullscreenBackgroundBitmap != null) {
			this.fullscreenBackgroundBitmap.recycle();
			this.fullscreenBackgroundBitmap = null;
		}

	}

	/**
	 * Writes pixel bounds together with the current parent size as InitialTargetSize, so
	 * parseXml's division gives back the same fractions: leftMargin 250 with parent width 1000
	 * gives 0.25 again. The values are stored as Integer and Float, and parseXml reads them
	 * through toString.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		this.attributeDictionary.put("BoundaryPoint.Bounds.Location.X",
				layoutParams.leftMargin);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",
				layoutParams.topMargin);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",
				layoutParams.width);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",
				layoutParams.height);
		this.attributeDictionary
				.put("InitialTargetSize.Width", this.parentWidth);
		this.attributeDictionary.put("InitialTargetSize.Height",
				this.parentHeight);
		this.attributeDictionary.put("RotationAngle", this.getRotation());
		return this.attributeDictionary;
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
	 * A zero-length animation from 0.7 to 0.7 with fill-after keeps the photo dimmed as a delete
	 * preview until clearAnimation runs.
	 */
	@Override
	public void hitTest(Rect rect) {
		shouldDelete = Rect.intersects(rect, thisRect);
		if (shouldDelete) {
			AlphaAnimation anim = new AlphaAnimation(0.7f, 0.7f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			startAnimation(anim);
		} else {
			clearAnimation();
		}
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	/**
	 * Any touch state other than none returns false at once; the detector then sees no events and
	 * the rest of the gesture is not delivered here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final String functionName = "onTouchEvent";
		DebugMessage.functionLog(DEV, functionName);

		if (!Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.none)) {
			return false;
		}
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 当触屏的时候
			DebugMessage.informationLog(DEV, functionName,
					"onTouchEvent ACTION_DOWN");
			// Page scrolling stays off for the whole gesture and is turned back on at ACTION_UP.
			Main.ScrollView.setScrollEnable(false);
			alreadyDoneUpAction = true;
			isZoom = false;
			start.set(event.getRawX(), event.getRawY());
			lastX = start.x;
			lastY = start.y;
			mode = DRAG;
			// Raw minus local gives the view's screen origin; subtracting the margin leaves the
			// parent's screen offset used by scale and the drag centre.
			modifypositionX = event.getRawX() - event.getX() - this.iniLeftMargin;
			modifypositionY = event.getRawY() - event.getY() - this.iniTopMargin;
			currentAngle = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (imageSection != null) {
				imageSection.stopScreenShotTimer();
			}
			if (mode == DRAG) {
				DebugMessage.informationLog(DEV, functionName,
						"onTouchEvent ACTION_MOVE  DRAG");
				// Deltas are truncated to whole pixels while lastX and lastY take the exact raw
				// position.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);

				lastX = event.getRawX();
				lastY = event.getRawY();
				layoutParams.topMargin += dy;
				layoutParams.leftMargin += dx;

				centerPoint.x = layoutParams.leftMargin + layoutParams.width
						/ 2.0f;
				centerPoint.y = layoutParams.topMargin + layoutParams.height
						/ 2.0f;

				this.iniLeftMargin = layoutParams.leftMargin;
				this.iniTopMargin = layoutParams.topMargin;
				// Updating the fractions makes later reScaling calls keep the dragged position.
				this.scaleX = 1.0 * layoutParams.leftMargin / this.parentWidth;
				this.scaleY = 1.0 * layoutParams.topMargin / this.parentHeight;
				this.requestLayout();
			} else if (mode == ZOOM) {
				DebugMessage.informationLog(DEV, functionName,
						"onTouchEvent ACTION_MOVE  ZOOM");
				float newDist = spacing(event);
				scale = newDist / oldDist;
				DebugMessage.informationLog(DEV, functionName,
						"scale=" + scale);

				oldDistPoint = spacingPoint(event);

				OuttermidPoint(midPoint, event);
				// Centre of the scaled bounds, computed with the same anchor formula as scale.
				centerPoint.x = (float) (midPoint.x - oldmid.x * scale
						- modifypositionX)
						+ ((float) (currentScaleW * scale * this.parentWidth) / 2.0f);
				centerPoint.y = (float) (midPoint.y - oldmid.y * scale
						- modifypositionY)
						+ ((float) (currentScaleH * scale * this.parentHeight) / 2.0f);

				scale(scale, midPoint);
				DebugMessage.informationLog(DEV, functionName,
						"scale=" + scale);

				// Once the ratio leaves the 0.8 to 1.2 band, isZoom stays set until the next
				// ACTION_DOWN, so a strong pinch can no longer turn into a rotation.
				if (scale > 1.2 || scale < 0.8)
					isZoom = true;

				// Without a clear zoom, a twist of more than 5 degrees switches to rotate mode
				if (!isZoom) {
					float x1 = event.getX(0);
					float y1 = event.getY(0);

					float x2 = event.getX(1);
					float y2 = event.getY(1);

					DebugMessage.informationLog(DEV, functionName,
							"rotateEnable3 : (" + x1 + "," + y1 + ")  (" + x2
									+ "," + y2 + ")");

					if (initailAngle == 0) {
						initailAngle = getAngle1(new Point(0, 0), new Point(100,
								0), new Point((int) x1, (int) y1), new Point(
								(int) x2, (int) y2));
					} else {
						currentAngle = getAngle1(new Point(0, 0), new Point(100,
								0), new Point((int) x1, (int) y1), new Point(
								(int) x2, (int) y2));

						// The angle difference is truncated to whole degrees before the 5-degree
						// test. Resetting initailAngle makes the first move in ROTATE capture a
						// fresh baseline.
						int angle = (int) (currentAngle - initailAngle);
						if (Math.abs(angle) > 5) {
							mode = ROTATE;
							initailAngle = 0;
						}
					}
				}
			} else if (mode == ROTATE) {
				// Rotation is only previewed: borderLayout turns by the change in finger angle and
				// thisBG is hidden. The view itself is rotated when a finger lifts.
				float x1 = event.getX(0);
				float y1 = event.getY(0);

				float x2 = event.getX(1);
				float y2 = event.getY(1);

				if (initailAngle == 0) {
					initailAngle = getAngle1(new Point(0, 0), new Point(100, 0),new Point((int) x1, (int) y1), 
							 new Point((int) x2, (int) y2));
				} else {
					currentAngle = getAngle1(new Point(0, 0), new Point(100, 0),new Point((int) x1, (int) y1), 
							 new Point((int) x2, (int) y2));
					float angle = (float) (currentAngle - initailAngle);
					borderLayout.setRotation(angle);
					borderLayout.setVisibility(VISIBLE);
					thisBG.setVisibility(GONE);
				}
			}
			break;
		// Scaling starts only when the two fingers are more than 10 px apart; otherwise the mode
		// stays DRAG.
		case MotionEvent.ACTION_POINTER_DOWN:
			initailAngle = 0;
			preAngle = thisView.getRotation();
			alreadyDoneUpAction = false;
			oldDist = spacing(event);
			oldDistPoint = spacingPoint(event);
			if (oldDist > 10f) {
				mode = ZOOM;
				currentScaleW = this.scaleW;
				currentScaleH = this.scaleH;
				DebugMessage.informationLog(DEV, functionName, "curr="
						+ currentScaleW + ", " + currentScaleH);
				this.midPoint(oldmid, event);
				PointF Outoldmid = new PointF();
				OuttermidPoint(Outoldmid, event);
			}
			break;
		// The view is pulled back inside the parent first. Then any preview rotation is added to
		// the rotation the view had when the second finger went down.
		case MotionEvent.ACTION_UP: // 放开的时候
			Main.ScrollView.setScrollEnable(true);
			autoFitToBound();
			if (!alreadyDoneUpAction) {
				thisView.setRotation(preAngle + borderLayout.getRotation());
				borderLayout.setRotation(0);
				borderLayout.setVisibility(GONE);
				thisBG.setVisibility(VISIBLE);
				alreadyDoneUpAction = true;
			}
			// The final margins become the base for the next gesture and for modifyposition.
			this.iniLeftMargin = layoutParams.leftMargin;
			this.iniTopMargin = layoutParams.topMargin;
			updateThisRectParams();
			if (imageSection != null)
				imageSection.sendSinglePageNote();
			break;
		// Lifting one finger commits the rotation and sets mode to NONE, so the remaining finger
		// does not drag until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			if (!alreadyDoneUpAction) {
				thisView.setRotation(preAngle + borderLayout.getRotation());
				borderLayout.setRotation(0);
				borderLayout.setVisibility(GONE);
				thisBG.setVisibility(VISIBLE);
				alreadyDoneUpAction = true;
			}
			mode = NONE;
			break;
		}
		// imageSection is used here without a null check, unlike the earlier calls in this method.
		imageSection.invalidate();
		return GestureDetector.onTouchEvent(event);
	}

	/**
	 * Keeps the image point that was under the finger midpoint under it while scaling. With oldmid
	 * (100,50), scale 2, raw midpoint (500,400) and modifyposition (100,200), the new margins are
	 * left 500 - 200 - 100 = 200 and top 400 - 100 - 200 = 100. reScaling then rebuilds pixels
	 * from the fractions.
	 */
	public void scale(double scale, PointF midPoint) {
		{
			layoutParams.leftMargin = (int) (midPoint.x - oldmid.x * scale - modifypositionX);
			layoutParams.topMargin = (int) (midPoint.y - oldmid.y * scale - modifypositionY);

			scaleW = currentScaleW * scale;
			scaleH = currentScaleH * scale;
			this.scaleX = 1.0 * layoutParams.leftMargin / this.parentWidth;
			this.scaleY = 1.0 * layoutParams.topMargin / this.parentHeight;

			reScaling(parentWidth, parentHeight);
		}
	}

	/**
	 * Distance between the first two pointers in local coordinates; it needs a second pointer in
	 * the event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF spacingPoint(MotionEvent event) {
		PointF newDistPoint = new PointF();
		newDistPoint.x = event.getX(0) - event.getX(1);
		newDistPoint.y = event.getY(0) - event.getY(1);
		return newDistPoint;
	}

	/**
	 * Midpoint in view-local coordinates, used as the scaling anchor.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * getRawX refers to the first pointer, so adding half the local vector to the second pointer
	 * gives the raw midpoint. Raw x 300 with local x 50 and 150 gives 300 + 50 = 350.
	 */
	private void OuttermidPoint(PointF point, MotionEvent event) {
		PointF newDistPoint = new PointF();
		newDistPoint.x = (event.getX(1) - event.getX(0)) / 2f;
		newDistPoint.y = (event.getY(1) - event.getY(0)) / 2f;
		point.set(event.getRawX() + newDistPoint.x, event.getRawY()
				+ newDistPoint.y);
	}

	/**
	 * Shifts both finger points so the first lands on the origin; the passed Points are changed,
	 * which is why callers create new ones. It measures the angle between (-100,0) and the vector
	 * from the second finger to the first, from 0 to 180 degrees, and negates it when the second
	 * finger is higher. Second finger directly to the right gives 0; directly below gives +90.
	 */
	private double getAngle1(Point mOrigionPoint, Point mOriPoint,
			Point beginPoint, Point endPoint) {
		int BAX = beginPoint.x - mOrigionPoint.x;// B点相对于A点的x坐标
		int BAY = beginPoint.y - mOrigionPoint.y;// B点相对于A点的y坐标
		beginPoint.x = beginPoint.x - BAX;
		beginPoint.y = beginPoint.y - BAY;
		endPoint.x = endPoint.x - BAX;
		endPoint.y = endPoint.y - BAY;

		if (endPoint.y >= beginPoint.y)
			oriType = OriType.upper;
		else
			oriType = OriType.down;

		double cos;// 余弦值
		double angle;// 夹角
		double Fenmu;
		double vaX;
		double vaY;
		double vbX;
		double vbY;
		double Fenzi;
		double VA;
		double VB;

		vaX = mOrigionPoint.x - mOriPoint.x;
		vaY = mOrigionPoint.y - mOriPoint.y;
		vbX = beginPoint.x - endPoint.x;
		vbY = beginPoint.y - endPoint.y;

		Fenzi = (vaX * vbX) + (vaY * vbY);// 分子

		VA = Math.sqrt(vaX * vaX + vaY * vaY);
		VB = Math.sqrt(vbX * vbX + vbY * vbY);
		Fenmu = VA * VB;// 分母
		cos = Fenzi / Fenmu;
		// Rounding can push the cosine slightly past ±1, which acos would turn into NaN.
		// Coincident finger points give a zero length and also a NaN result.
		if (cos < -1 && cos > -2)
			cos = -1;
		else if (cos > 1 && cos < 2)
			cos = 1;
		angle = Math.acos(cos) * 360.0 / (2 * Math.PI);

		if (oriType == OriType.down)
			angle = -angle;

		return angle;
	}

	// Shrinks the view to fit the parent if needed, then moves it back inside the parent bounds
	private void autoFitToBound() {
		final String functionName = "autoFitToBound";
		int x, y, w, h;
		x = layoutParams.leftMargin;
		y = layoutParams.topMargin;
		w = layoutParams.width;
		h = layoutParams.height;
		if (x < 0 || (x + w > parentWidth) || y < 0 || (y + h > parentHeight)) {
			// Shrinks with the aspect ratio kept. Parent 1000x800 and view 1200x600 give ratio
			// min(0.833, 1.333), so the size becomes 1000x500; int truncation can lose a pixel.
			if (w > parentWidth || h > parentHeight) {
				double ratio = Math.min((double) parentWidth / w,
						(double) parentHeight / h);
				w *= ratio;
				h *= ratio;
				layoutParams.width = w;
				layoutParams.height = h;
				this.scaleW = 1.0 * layoutParams.width / this.parentWidth;
				this.scaleH = 1.0 * layoutParams.height / this.parentHeight;
			}

			// Left and top are clamped to 0 first, then right and bottom overflow pulls the view
			// back inside.
			x = x < 0 ? 0 : x;
			y = y < 0 ? 0 : y;
			x = x + w > parentWidth ? parentWidth - w : x;
			y = y + h > parentHeight ? parentHeight - h : y;

			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			DebugMessage.informationLog(DEV, functionName, "aft " + x + "," + y
					+ "," + w + "," + h + "   ratio="+(double)layoutParams.width/layoutParams.height);
			this.scaleX = 1.0 * layoutParams.leftMargin / this.parentWidth;
			this.scaleY = 1.0 * layoutParams.topMargin / this.parentHeight;
			reScaling(this.parentWidth, this.parentHeight);
		}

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
	 * Only in edit mode, and not during a pinch, does a long press ask the section to replace this
	 * photo's image.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (GlobalSetting.isEditBook && mode != ZOOM && imageSection != null) {
			imageSection.changeBackGroundImagePath(this.XFileName, photoObject);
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
	 * In edit mode a tap opens the shared layer-change view for this photo and its section.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (GlobalSetting.isEditBook) {
			Main.controller.layerChangeView.setView(photoObject);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();
		}
		return true;
	}

	@Override
	public String getIdentifier() {
		return this.Identifier;
	}

	/**
	 * Saves the current bounds in preRect before collapsing thisRect, so hit tests miss the hidden
	 * photo.
	 */
	public void hideToBackGround() {
		saveRect(preRect, thisRect);
		thisRect.left = thisRect.top = thisRect.right = thisRect.bottom = -1;
		this.attributeDictionary.put("Visibility", "false");
		this.setVisibility(GONE);
		invalidate();

	}

	/**
	 * Restores thisRect from preRect; reScaling then recomputes it from the fractions in case the
	 * parent was resized while hidden.
	 */
	public void showFromBackGround() {
		this.attributeDictionary.put("Visibility", "true");
		saveRect(thisRect, preRect);
		this.reScaling(this.parentWidth, this.parentHeight);
		this.setVisibility(VISIBLE);
		invalidate();
	}

	private void saveRect(Rect one, Rect two) {

		one.top = two.top;
		one.bottom = two.bottom;
		one.left = two.left;
		one.right = two.right;
	}

	/**
	 * Requires a LayerIndex key. setLayerIndex stores an Integer, and parsing through toString
	 * accepts both that and a string.
	 */
	@Override
	public int getLayerIndex() {
		return Integer.valueOf(this.attributeDictionary.get("LayerIndex")
				.toString());
	}

	@Override
	public void setLayerIndex(int layerIndex) {
		this.attributeDictionary.put("LayerIndex", layerIndex);
	}

	@Override
	public String getXFileName() {
		return XFileName;
	}

	@Override
	public void setXFileName(String XFileName) {
		this.XFileName = XFileName;
	}
}
