/*
 * Draws a straight line with an arrowhead as a transparent view placed in its parent by ratios of
 * the design page size. setAttributeDictionary must supply the attribute map before initial, which
 * stores the parent size and runs parseXml. parseXml reads the box, stroke width, colour, dash
 * style and end points, and it builds the line paths in box coordinates. dispatchDraw rebuilds
 * both paints on each draw: it strokes path with the dash effect and path2 with a stamped arrow
 * shape. reScaling rebuilds both paths from the unscaled originals for a new page size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.util.FloatMath;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ArrowLineObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject{
	final String DEV="ArrowLineObject";
	protected HashMap<String, Object> attributeDictionary;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public Paint paint,paint2;
	public RelativeLayout.LayoutParams layoutParams;
	private double scaleX,scaleY,scaleW,scaleH;		
	public double strokewidth;
	public float d;
	/**
	 * originPath and originPath2 hold the unscaled line, while path and path2 are the copies that
	 * get drawn and that reScaling rewrites.
	 */
	public Path path,path2,originPath,originPath2;
	public double resacleX,rescaleY;
	public int color;
	public String patheffectname;
	public PathEffect mEffect,mEffect2;
	double startX,startY;
	public ArrowLineObject(Context context) {
		super(context);
	}
	
	
	public void setAttributeDictionary(HashMap<String, Object> dic){
		attributeDictionary = dic;
	}
	
	public void initial(int parentW,int parentH){
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		String functionName = "dispatchDraw";
		try {
			pathEffect(patheffectname);
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth((float)strokewidth);
			paint.setPathEffect(mEffect);
			// The arrow shape is stamped every 10000 pixels from the start of path2 and rotated to
			// follow the line, so a shorter line gets a single arrowhead at its first point.
			mEffect2 = new PathDashPathEffect(arrowPath(), 10000, 0, PathDashPathEffect.Style.ROTATE);
			paint2 = new Paint();
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setStrokeWidth((float)strokewidth);
			paint2.setPathEffect(mEffect2);
			setColor();
			canvas.drawPath(path,paint);		
			canvas.drawPath(path2,paint2);
		} catch (Exception e) {
			// An exception while drawing is only logged, so the view keeps whatever super already
			// drew.
			DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
		}
	}
	
	public void pathEffect(String patheffectname){		
		String functionName = "pathEffect";
		try {
			// The arrays alternate on and off lengths in pixels; Dash, for example, draws 2 on and
			// 0.5 off. An unknown name leaves mEffect unchanged, and a null name throws here and
			// is only logged.
			if(patheffectname.equals("Solid")){
				mEffect = new DashPathEffect(new float[]{(float)1.0,(float)0}, 0);
			}
			else if(patheffectname.equals("DashDotDot")){
				mEffect = new DashPathEffect(new float[]{2,(float)0.5,(float)0.5,(float)0.5,(float)0.5,(float)0.5}, 0);
			}
			else if(patheffectname.equals("Dot"))
				mEffect = new DashPathEffect(new float[]{(float)0.5,(float)0.5}, 0);
			else if(patheffectname.equals("Dash"))
				mEffect = new DashPathEffect(new float[]{2,(float)0.5}, 0);
			else if(patheffectname.equals("DashDot"))
				mEffect = new DashPathEffect(new float[]{2,(float)0.5,(float)0.5,(float)0.5}, 0);	
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
		}
		
	}
	public void setColor(){
		paint.setColor(color);
		paint2.setColor(color);

	}		
	public void parseXml(){
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	
		// Attributes are read only when Config.useSAXPaser is set; otherwise the ratios and
		// original paths keep their defaults.
		if(Config.useSAXPaser){
			this.startX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			this.startY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			
			this.scaleX = startX/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleY = startY/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());			
			
			this.scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		layoutParams.leftMargin = (int)(parentWidth*scaleX);
		layoutParams.topMargin = (int)(parentHeight*scaleY);		
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height = (int)(parentHeight*scaleH);	
		this.setLayoutParams(layoutParams);
		this.setBackgroundColor(Color.TRANSPARENT);
		if(Config.useSAXPaser){
			this.strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());
			this.color = Integer.parseInt(attributeDictionary.get("ForeColor").toString());
			if(attributeDictionary.containsKey("DashSytle"))
				this.patheffectname= attributeDictionary.get("DashSytle").toString();

			int[] point = (int[]) attributeDictionary.get("Points");
			originPath = new Path();
			// End points are stored relative to the box's top-left corner so that the line draws
			// inside this view; a point at (150, 80) with the box at (100, 50) becomes (50, 30).
			originPath.moveTo((float)(point[0]-startX), (float)(point[1]-startY));
			originPath.lineTo((float)(point[2]-startX), (float)(point[3]-startY));
			originPath2 = new Path();
			originPath2.moveTo((float)(point[0]-startX), (float)(point[1]-startY));
			originPath2.lineTo((float)(point[2]-startX), (float)(point[3]-startY));

			double w = Math.abs(point[0]-point[2]);
			double h = Math.abs(point[1]-point[3]);
			
			// Each side is at least 6 units, so a horizontal or vertical line still gets an area
			// to draw in; (10,20) to (110,20) gives width 100 and height 6. These values replace
			// the boundary-based scaleW and scaleH set above.
			if(w <6) w = 6;
			if(h <6) h = 6;
			
			this.scaleW = w/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleH = h/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

			layoutParams.width = (int)(parentWidth*scaleW);
			layoutParams.height = (int)(parentHeight*scaleH);	
		}
		path = new Path();
		path.set(originPath);
		path2 = new Path();
		path2.set(originPath2);
	}
	
	public Path arrowPath(){
		Path p = new Path();
		p.moveTo(0,0);
		// The triangle has its tip at the origin and its base 1.5 stroke widths along the line,
		// with a half-height of strokewidth times its square root; a stroke of 4 gives base
		// corners (6, 8) and (6, -8).
		p.lineTo((float)(strokewidth+strokewidth/2), (float)strokewidth*FloatMath.sqrt((float)strokewidth));
		p.lineTo((float)(strokewidth+strokewidth/2), (float)-(strokewidth*FloatMath.sqrt((float)strokewidth)));
		return p;
	}
	@Override
	public void reScaling(int width,int height){
		String functionName = "reScaling";
		layoutParams.leftMargin = (int)(width*scaleX);
		layoutParams.topMargin = (int)(height*scaleY);
		layoutParams.width = (int)(width*scaleW);
		layoutParams.height = (int)(height*scaleH);
		DebugMessage.informationLog(DEV, functionName, "layoutParams = "+layoutParams.leftMargin+", "+layoutParams.topMargin+", "+layoutParams.width+", "+layoutParams.height);
		Matrix matrix = new Matrix();
		// The matrix scales by the new size over the design size and is applied to fresh copies of
		// the original paths, so repeated calls never compound; a design width of 1000 with a
		// parent of 500 halves every x.
		matrix.setScale((float)(width/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())),
				(float)(height/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
		path.set(originPath);
		path.transform(matrix);
		path2.set(originPath2);
		path2.transform(matrix);
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}
	@Override
	public int getLayerIndex() {
		// Defaults to layer 0 when the map has no LayerIndex entry.
		return attributeDictionary.containsKey("LayerIndex")?Integer.parseInt(attributeDictionary.get("LayerIndex").toString()):0;
	}
}
