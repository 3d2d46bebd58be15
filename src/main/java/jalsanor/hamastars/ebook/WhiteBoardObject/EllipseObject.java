/*
 * Draws an ellipse outline, optionally filled, whose place and size are fractions of an initial
 * target area, so it can follow the parent's size. setAttributeDictionary must come first, then
 * intital, which stores the parent size and runs parseXml. parseXml fills the scale factors,
 * colors, dash style name and layoutParams that dispatchDraw and reScaling read.
 * Config.useSAXPaser decides whether geometry, border color and border style come from the
 * dictionary or from Main.bookXmlDecoder. Fill style, stroke width and layer index are always read
 * from the dictionary.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;

public class EllipseObject extends RelativeLayout implements	ScaleAbleObject,WhiteboardObject{

	protected HashMap<String, Object> attributeDictionary;

	public PathEffect mEffect;
	/**
	 * Position and size as fractions of InitialTargetSize, multiplied by a parent size whenever
	 * the layout is computed.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public int color;
	private int fillColor;
	private float PixelSize;
	public String patheffectname;
	private boolean isFill = false;
	public EllipseObject(Context context) {
		super(context);
	}

	public void setAttributeDictionary(HashMap<String, Object> dic) {
		this.attributeDictionary = dic;
	}

	public void intital(int parentW, int parentH) {
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The effect is rebuilt from the style name on every draw. A name that matches none of the
		// five branches keeps the previous effect, which starts null and so draws a solid line.
		pathEffect(patheffectname);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(PixelSize);
		mPaint.setPathEffect(mEffect);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(color);
		// The oval is inset by the stroke width on each side. With a width of 200 and a PixelSize
		// of 4, it spans x from 4 to 196.
		RectF oval = new RectF(PixelSize, PixelSize, layoutParams.width
				- PixelSize, layoutParams.height - PixelSize);
		canvas.drawOval(oval, mPaint);
		// The fill is drawn after the outline over the same rectangle, so it covers the inner half
		// of the stroke.
		if(isFill)
		{
			Paint fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(fillColor);
			RectF fillOval = new RectF(PixelSize, PixelSize, layoutParams.width
					- PixelSize, layoutParams.height - PixelSize);
			canvas.drawOval(fillOval, fillPaint);
		}
	}

	/**
	 * Intervals alternate on and off lengths in pixels: "Dash" with {2, 0.5f} draws 2 px and skips
	 * 0.5 px. "Solid" has an off length of 0, which gives a continuous line.
	 */
	public void pathEffect(String pathEffectName) {
		if (pathEffectName.equals("Solid"))
			this.mEffect = new DashPathEffect(new float[] { 1, 0 }, 0);
		else if (pathEffectName.equals("DashDotDot"))
			this.mEffect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f,
					0.5f, 0.5f, 0.5f }, 0);
		else if (pathEffectName.equals("Dot"))
			this.mEffect = new DashPathEffect(new float[] { 0.5f, 0.5f }, 0);
		else if (pathEffectName.equals("Dash"))
			this.mEffect = new DashPathEffect(new float[] { 2, 0.5f }, 0);
		else if (pathEffectName.equals("DashDot"))
			this.mEffect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f,
					0.5f }, 0);
	}

	public void parseXml() {

		// locationX
		// locationY
		// Width
		// Height
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Example: a Location.X of 100 with an InitialTargetSize.Width of 1000 gives a scaleX of
		// 0.1, so in a parent 800 px wide the ellipse starts 80 px from the left edge.
		if (Config.useSAXPaser) {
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

			// The color is parsed as a signed int, so an ARGB value above 0x7FFFFFFF must be
			// stored in its negative decimal form, or parseInt throws.
			color = Integer.parseInt(attributeDictionary.get("BorderColor")
					.toString());

			patheffectname= attributeDictionary.get("BorderStyle")
					.toString();
		} else {
			scaleX = (double) (Main.bookXmlDecoder.getWhiteboardObjectX())
					/ (double)Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetWidth();
			scaleY = (double) (Main.bookXmlDecoder.getWhiteboardObjectY())
					/ (double)Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetHeight();
			scaleW = (double) (Main.bookXmlDecoder.getWhiteboardObjectWidth())
					/ (double)Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetWidth();
			scaleH = (double) (Main.bookXmlDecoder.getWhiteboardObjectHeight())
					/ (double)Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetHeight();

			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();

			patheffectname = Main.bookXmlDecoder.getWhiteboardObjectBorderStyle();
		}
		// These keys are read from the dictionary in both parser modes, so ShapeStyle and
		// PixelSize must be present even when the decoder supplies the geometry. Only the exact
		// value "FillEllipse" turns on the fill.
		if(attributeDictionary.get("ShapeStyle").toString().equals("FillEllipse"))
		{
			isFill = true;
			fillColor = Integer.parseInt(attributeDictionary.get("Brush").toString());
		}
		PixelSize = Float.parseFloat(attributeDictionary.get("PixelSize")
				.toString());

		// The cast truncates, so 0.1 of an 805 px parent gives a margin of 80, not 80.5.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		this.setLayoutParams(layoutParams);

	}

	/**
	 * Applies the scale factors from parseXml to the new parent size. It only changes the fields
	 * of the LayoutParams already attached; it does not invalidate the view or request a layout
	 * itself.
	 */
	@Override
	public void reScaling(int changeWitdh, int changeHeight) {

		layoutParams.leftMargin = (int) (changeWitdh * scaleX);
		layoutParams.topMargin = (int) (changeHeight * scaleY);
		layoutParams.width = (int) (changeWitdh * scaleW);
		layoutParams.height = (int) (changeHeight * scaleH);
	}

	@Override
	public String getIdentifier() {
		// Ellipses report no identifier.
		return null;
	}

	@Override
	public int getLayerIndex() {
		// A missing LayerIndex counts as layer 0, and a non-numeric value makes parseInt throw.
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
