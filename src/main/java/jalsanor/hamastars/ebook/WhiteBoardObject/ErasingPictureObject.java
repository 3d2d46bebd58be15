/*
 * Shows a picture as a cover that the user wipes away with a finger, leaving the area under the
 * strokes transparent. setAttributeDictionary and then initial place the view and load the picture
 * through parseXml. The cover bitmap itself is built later, by restore or by the first reScaling.
 * Touch events build a smoothed path in view coordinates, and revMatrix maps that path into the
 * cover's own pixel grid, where an erasing paint is drawn into mBitmap through mCanvas. After the
 * cover exists, a resize does not rebuild it: matrix stretches it on screen and revMatrix keeps
 * new strokes aligned.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;

public class ErasingPictureObject extends RelativeLayout  implements  View.OnTouchListener , ScaleAbleObject,ReleaseAbleObject,WhiteboardObject
{



	private Bitmap mBitmap;
	private Canvas mCanvas;//創建畫布，並指定到mBitmap上
	private Path mPath;  //創建路徑
	private Path mDrawPath = new Path();
	private Paint mPaint;
	int initialx, initialy;  //起始位置
	private float mX, mY;
	/**
	 * The minimum move, in pixels along either axis, before a touch point is added to the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private int SCREEN_W; //WRAP_CONTENT的layout width會隨scaleX和scaleY的值改變
	private int SCREEN_H; //WRAP_CONTENT的layout height會隨scaleX和scaleY的值改變
	Context context;
	private double scaleX, scaleY, scaleW, scaleH;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public RelativeLayout.LayoutParams layoutParams;
	protected HashMap<String, Object> attributeDictionary;
	String XFileName;
	int drawCount = 0;
	Utility utility;
	Bitmap backgroundBitmap;
	Bitmap bm;
	Matrix matrix,revMatrix; //mBitmap的縮放矩陣及其反向矩陣
	float sW, sH;      //mBitmap的scale倍數
	private int INIT_SCREEN_W, INIT_SCREEN_H; //初始寬高，計算縮放用
	FullScreenViewController fullScreenViewController;
	protected String patheffectname;
	public String identifier;
	public int isPartialBackground=0;
	final String DEV = "ErasingPictureObject";

	public ErasingPictureObject(Context context) {
		super(context);
		this.context=context;
		utility = new Utility();
		setOnTouchListener(this);
	}


	public void initial(int parentW, int parentH)
	{
		parentWidth = parentW;
		parentHeight = parentH;

		parseXml();
	}

	public void setAttributeDictionary(HashMap<String, Object> dic) {
		this.attributeDictionary = dic;
	}

	public HashMap<String, Object> getAttributeDictionary() {
		return attributeDictionary;
	}

	/**
	 * Geometry always comes from attributeDictionary, whatever Config.useSAXPaser says. Returning
	 * early when the image fails to load leaves the paint, path and matrices unset; without a
	 * picture there is no cover, which reScaling, onDraw and onTouch check before using them.
	 */
	public void parseXml() {
		String functionName="parseXml";
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		{
			double  BoundaryPointX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			double  BoundaryPointY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			double  BoundaryPointW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
			double  BoundaryPointH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
			double  InitialTargetW = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			double  InitialTargetH = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

			scaleX = BoundaryPointX / InitialTargetW;
			scaleY = BoundaryPointY / InitialTargetH;
			scaleW = BoundaryPointW / InitialTargetW;
			scaleH = BoundaryPointH / InitialTargetH;
		}

		identifier = attributeDictionary.get("Identifier").toString();

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		this.setLayoutParams(layoutParams);
		DebugMessage.informationLog(DEV, functionName, "parseXml:"+layoutParams.leftMargin+", "+layoutParams.topMargin+", "+layoutParams.width+", "+layoutParams.height);

		if (Config.useSAXPaser) {
		// A picture is loaded here only in SAX mode. Otherwise backgroundBitmap stays unset, so no
		// cover is ever built.
		if (!attributeDictionary.get("XFileName").toString().equals("") && attributeDictionary.get("XFileName").toString() != null)
		{
			XFileName = attributeDictionary.get("XFileName").toString();
			// A "drawable:" prefix marks an app resource id. The rest of the name must be digits,
			// or parseInt throws.
			if (XFileName.length() > 9 && XFileName.substring(0, 9).equals("drawable:"))
			{
				XFileName = XFileName.substring(9, XFileName.length());
				// The later setBackgroundColor call replaces this background, so the picture is
				// seen only through the cover bitmap.
				this.setBackgroundResource(Integer.parseInt(XFileName));
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(XFileName));
			}
			else
			{
				backgroundBitmap = Main.loader.LoadImage(XFileName);

				if (backgroundBitmap == null) {
					this.setBackgroundColor(Color.TRANSPARENT) ;
					DebugMessage.informationLog(DEV, functionName, "no background");
					return;
				}
			}
			}else

			{
				// With an empty XFileName the method still creates the paint and matrices, but
				// backgroundBitmap stays null and no cover is built.
				setBackgroundColor(Color.TRANSPARENT) ;
				DebugMessage.informationLog(DEV, functionName, "no background");
			}
        	}



		this.setBackgroundColor(Color.TRANSPARENT);
		setFocusable(true);

		setScreenWH();
		setPaint();

		matrix =  new Matrix();
		revMatrix =  new Matrix();
	}

	private void setScreenWH () {
		SCREEN_W = this.layoutParams.width;
		SCREEN_H = this.layoutParams.height;

	}

	private void setPaint () {
		mPaint = new Paint();
		// DST_IN multiplies each destination pixel's alpha by the paint's alpha. With alpha 0,
		// every pixel the stroke touches becomes fully transparent.
		mPaint.setAlpha(0);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		// Stroke width steps with screen density: 80 px at xhdpi and above, 60 at hdpi, and 40
		// otherwise.
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
			mPaint.setStrokeWidth(80);
		}
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
			mPaint.setStrokeWidth(60);
		}
		else {
			mPaint.setStrokeWidth(40);
		}

		mPath = new Path();

	}

	private void setCoverBitmap(Bitmap bm) {
		// Each call allocates a new cover of the current SCREEN_W by SCREEN_H. Both callers set
		// revMatrix to identity first, so the scaled picture fills the cover pixel for pixel.
		mBitmap = Bitmap.createBitmap(SCREEN_W, SCREEN_H, Config.BitmapPreferredConfig);
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmap);
		mCanvas.drawBitmap(bm, revMatrix, null);
	}


	/**
	 * Resets the cover to the untouched picture at the current layout size, and makes that size
	 * the new base for later scale ratios. An exception, such as one from a missing picture or
	 * from matrices that were never created, is caught and skips the remaining steps.
	 */
	public void restore() {
		try {
			setPaint();
			matrix.setScale(1f, 1f);
			revMatrix.setScale(1f, 1f);
			bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true);
			setCoverBitmap(bm);
			INIT_SCREEN_W = SCREEN_W;
			INIT_SCREEN_H = SCREEN_H;
		}
		catch (Exception e) {

		}
	}

	@Override
	public void reScaling(int changeWitdh, int changeHeight) {
		layoutParams.leftMargin = (int) (changeWitdh * scaleX);
		layoutParams.topMargin = (int) (changeHeight * scaleY);

		layoutParams.width = (int) (changeWitdh * scaleW);
		layoutParams.height = (int) (changeHeight * scaleH);

		SCREEN_W = this.layoutParams.width;
		SCREEN_H = this.layoutParams.height;
		if (backgroundBitmap == null) return;
		// The first resize after loading builds the cover at the new size and records that size as
		// the base.
		if (bm == null) {
			matrix.setScale(1f, 1f);
			revMatrix.setScale(1f, 1f);
			bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true);
			setCoverBitmap(bm);
			INIT_SCREEN_W = SCREEN_W;
			INIT_SCREEN_H = SCREEN_H;
		}
		else {
			// Example: a cover built at 400 x 300 in a view that is now 800 x 450 gives an sW of 2
			// and an sH of 1.5. revMatrix then scales by 0.5 and about 0.667, so a touch at (100,
			// 90) lands on cover pixel (50, 60).
			sW = (float)SCREEN_W/(float)INIT_SCREEN_W;
			sH = (float)SCREEN_H/(float)INIT_SCREEN_H;

			matrix.reset();
			matrix.setScale(sW, sH);

			revMatrix.setScale((float)INIT_SCREEN_W/(float)SCREEN_W, (float)INIT_SCREEN_H/(float)SCREEN_H);
		}
		invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		String functionName="onDraw";
		DebugMessage.informationLog(DEV, functionName, "onDraw "+ ++drawCount);
		if (mBitmap == null) return;
		// The cover is stretched from its base size to the current view size.
		canvas.drawBitmap(mBitmap, matrix, null);  //影像
		// Drawing the unfinished path into the cover on each draw lets the erasing follow the
		// finger before touch_up commits the stroke. The transformed copy goes into mDrawPath, so
		// mPath stays in view coordinates for touch_move.
		mPath.transform(revMatrix, mDrawPath);
		mCanvas.drawPath(mDrawPath, mPaint); //畫路徑
		super.onDraw(canvas);

	}

	private void touch_start(float x, float y) {
		// Each gesture starts a new path, so earlier strokes exist only as cleared pixels in the
		// cover.
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}
	private void touch_move(float x, float y) {
		String functionName="touch_move";
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		DebugMessage.informationLog(DEV, functionName, "dx=" + dx + "  dy=" + dy);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Each segment uses the last point as its control point and ends at the midpoint
			// between the last and the new point. Example: from (10, 10), a move to (12, 13) is
			// ignored because both deltas are under 4, while a move to (16, 10) adds a curve
			// ending at (13, 10).
			mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2); //畫貝茲曲線
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {


		// Extends the path to the last accepted point, which the midpoint curves stop short of.
		mPath.lineTo(mX, mY);
		// Converts the path to cover coordinates in place before it is committed.
		mPath.transform(revMatrix);
		mCanvas.drawPath(mPath, mPaint);
		// kill this so we don't double draw
		mPath.reset();


	}

	@Override
	public void release() {
		// Only the source picture is freed, and mBitmap and bm are left as they are. After this,
		// restore and a first reScaling can no longer build a cover.
		removeAllViews();
		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Returning true consumes ACTION_DOWN; without it the MOVE and UP events of the gesture would
	 * not arrive. Without a cover there is nothing to erase, so the touch is not taken.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mBitmap == null) return false;
		float x = event.getX();
		float y = event.getY();

		// Other actions, such as a second pointer going down, match no case and only trigger a
		// redraw.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate(); //重繪畫面
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate(); //重繪畫面
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate(); //重繪畫面
				break;
		}
		invalidate();

		return true;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int getLayerIndex() {
		if(attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		else
		{
			return 0;
		}
	}


}
