/*
 * Draws a single straight segment as a child view positioned over a page. intital stores the
 * parent size and runs parseXml, which turns the attribute map's bounds into fractions of the
 * initial target size, lays the view out from them, and builds originPath from the two stored
 * points scaled to the parent size. dispatchDraw strokes path with the parsed width, color and
 * dash effect. reScaling rebuilds path from originPath for a new container size and pads the view
 * by the stroke width. setAttributeDictionary must be called before intital.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class LineObject extends RelativeLayout implements ScaleAbleObject,WhiteboardObject{

	/**
	 * Parsed attributes; parseXml, getIdentifier and getLayerIndex all read from this map, so it
	 * must be set before any of them run.
	 */
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * Position and size as fractions of the initial target size; they stay 0 when
	 * Config.useSAXPaser is false, which gives a zero-sized view at the origin.
	 */
	protected double scaleX;
	protected double scaleY;
	protected double scaleW;
	protected double scaleH;
	/**
	 * Container size at parse time; reScaling divides by these, so they must be nonzero by the
	 * time it runs.
	 */
	public int parentWidth=0;
	public int parentHeight=0;
	public double strokewidth;
	public String patheffectname;
	public PathEffect mEffect;
	public Paint paint;
	public int color=0;
	/**
	 * Only originPath is initialized here; path stays null until parseXml assigns it.
	 */
	public Path path,originPath = new Path();
	String DEV="LineObject";
	public double resacleX,rescaleY;
	public LineObject(Context context) {
		super(context);
	}
	
	public void setAttributeDictionary(HashMap<String, Object> dic){
		this.attributeDictionary = dic;
	}
	
	public void intital(int parentW,int parentH){
		this.parentWidth = parentW;
		this.parentHeight = parentH;
		parseXml();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A fresh Paint is built on each draw, so color, width or effect changes made since the
		// last draw show up.
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width from the attributes, scaled by the device density ratio to match the
		// padding that reScaling adds.
		paint.setStrokeWidth((float)strokewidth * CheckDeviceLayout.scaledRatioByDpi());
		if(mEffect != null)
			paint.setPathEffect(mEffect);
		setColor();	
		// Any exception from drawPath, including one from a null path before parseXml has run, is
		// dropped and nothing is drawn.
		try {
			canvas.drawPath(path, paint);
		} catch (Exception e) {
			
		}
			
	}

	/**
	 * Maps a border style name to a dash pattern of alternating on and off lengths. A null name
	 * clears the effect, and an unrecognized name leaves the previous mEffect in place. Solid uses
	 * {1, 0}, an on length with no gap, so the line draws unbroken.
	 */
	public void pathEffect(String pathEffectName){
		if(pathEffectName == null)
			mEffect = null;
		else if(pathEffectName.equals("Solid")){
			mEffect = new DashPathEffect(new float[] { 1, 0, }, 0);
		}
		else if(pathEffectName.equals("DashDotDot")){
			mEffect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f }, 0);
		}
		else if(pathEffectName.equals("Dot")){
			mEffect = new DashPathEffect(new float[] { 0.5f, 0.5f }, 0);
		}else if(pathEffectName.equals("Dash")){
			mEffect = new DashPathEffect(new float[] { 2, 0.5f }, 0);
		}else if(pathEffectName.equals("DashDot")){
			mEffect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f ,0.5f}, 0);
		}
	}
	public void setColor() {
		paint.setColor(color);
	}
	
	public void parseXml() {
		final String functionName = "parseXml";
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: X 100 on an initial width of 1000 gives scaleX 0.1, which on an 800 wide parent
		// becomes a left margin of 80.
		if(Config.useSAXPaser){
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
	
		
		if(Config.useSAXPaser){
			// Bounds origin in the same absolute units as Points, used to make the points relative
			// to the view.
			int modifyX = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			int modifyY = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			
			strokewidth =  Double.parseDouble(attributeDictionary.get("PixelSize").toString());
			color=Integer.parseInt(attributeDictionary.get("ForeColor").toString());
			originPath = new Path();
			// Expected to hold at least four values: start x, start y, end x, end y.
			int point[] = (int[]) attributeDictionary.get("Points");
			DebugMessage.informationLog(DEV,functionName," layoutParams.leftMargin="+layoutParams.leftMargin+
						"   layoutParams.topMargin="+layoutParams.topMargin);
			DebugMessage.informationLog(DEV,functionName," "+point[0]+","+point[1]+" -> "+point[2]+", "+point[3]);
			// Points are stored in absolute coordinates; shift them to the view's origin
			originPath.moveTo((float) point[0]-modifyX, (float) point[1]-modifyY);
			originPath.lineTo((float) point[2]-modifyX, (float) point[3]-modifyY);
			// then scale them from the initial target size to the parent size
			Matrix toParent = new Matrix();
			toParent.setScale((float) (parentWidth / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())),
					(float) (parentHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())), 0, 0);
			originPath.transform(toParent);
			// BorderStyle wins when both keys are present; with neither key, patheffectname keeps
			// whatever it already held.
			if (attributeDictionary.containsKey("BorderStyle")) {
				patheffectname = attributeDictionary.get("BorderStyle").toString();
			} else if (attributeDictionary.containsKey("DashSytle")) {
				patheffectname = attributeDictionary.get("DashSytle").toString();
			}
		}
		// path is a working copy. reScaling never changes originPath, so each reScaling starts from it
		// and scales do not compound.
		path = new Path();
		path.set(originPath);
		pathEffect(patheffectname);
	}
	
	
	@Override
	public void reScaling(int width, int height) {
		// The view is moved up and left by half the scaled stroke and grown by a full stroke, so a
		// stroke centered on a path near the edge is not clipped. Example: strokewidth 4 with a
		// ratio of 1.5 gives a half stroke of 3, so an 80 margin becomes 77 and the width grows by
		// 6.
		layoutParams.leftMargin = (int) (width * scaleX)-
				(int)((strokewidth/2.0) * CheckDeviceLayout.scaledRatioByDpi());
		layoutParams.topMargin = (int) (height * scaleY)-
				(int)((strokewidth/2.0)  * CheckDeviceLayout.scaledRatioByDpi());
		layoutParams.width = (int) (width * scaleW)
				+(int)(strokewidth  * CheckDeviceLayout.scaledRatioByDpi());
		layoutParams.height = (int) (height * scaleH)
				+(int)(strokewidth  * CheckDeviceLayout.scaledRatioByDpi());
		Matrix matrix = new Matrix();
		// The cast applies to width before the division, so this is a float ratio; 800 over a
		// parent width of 1000 gives 0.8.
		float x = (float) width/parentWidth;
		float y = (float) height/parentHeight;
		matrix.setScale(x, y, 0, 0);
		path.set(originPath);
		path.transform(matrix);
		// Shifts the path by the same half stroke that the margins lost, keeping the line at its
		// place on the page.
		path.offset((int)((strokewidth/2.0) * CheckDeviceLayout.scaledRatioByDpi()),
				(int)((strokewidth/2.0) * CheckDeviceLayout.scaledRatioByDpi()));
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	@Override
	public int getLayerIndex() {
		// A missing LayerIndex counts as layer 0.
		return attributeDictionary.containsKey("LayerIndex")?Integer.parseInt(attributeDictionary.get("LayerIndex").toString()):0;
	}
	
}
