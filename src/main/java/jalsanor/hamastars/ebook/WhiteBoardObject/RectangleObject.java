/*
 * Draws a rectangle border, optionally filled, as a view positioned over a page from an attribute
 * map. initial records the parent size and runs parseXml, which converts the bounds into fractions
 * of the initial target size, reads the border and fill style, and lays the view out. reScaling
 * reapplies the fractions to a new container size. dispatchDraw strokes and fills the rectangle at
 * the view's layout size, unless a RandomQuestion key was present or scroll mode is on. setOutXY
 * only takes effect if called before initial, since parseXml is where outX and outY are added.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class RectangleObject extends RelativeLayout implements ScaleAbleObject,WhiteboardObject{
	public HashMap<String, Object> attributeDictionary;
	public HashMap<String, RecordData> recordDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public LinearLayout.LayoutParams scrollModeLayoutParams;
	public double scaleX;
	public double  scaleY;
	protected double scaleW;
	protected double scaleH;
	private final String DEV = RectangleObject.class.getSimpleName();
	public int parentWidth=0;
	public int parentHeight=0;
	/**
	 * Defaults to Solid, so a border is drawn even when there is no BorderStyle attribute.
	 */
	public String patheffectname="Solid";
	public PathEffect mEffect;
	public Paint paint;
	public Paint fillPaint;
	public int color;
	public String animationName;
	public String Name;
	protected boolean RandomQuestion;
	private float BorderWidth;
	private boolean isFill;
	private int fillColor;
	/**
	 * Offsets added to the bounds location before it becomes a fraction.
	 */
	double outX;
	double outY;
	/**
	 * Nothing here clears it; while it is true, the border and fill are drawn whenever scroll mode
	 * is off.
	 */
	public boolean isdrawingDefaultRect;
	public RectangleObject(Context context) {
		super(context);
		this.RandomQuestion = false;
		this.BorderWidth = 1.0f;
		this.isFill =false;
		this.outX=0;
		this.outY=0;
		this.isdrawingDefaultRect = true;
		// The alpha byte is 0, so the default border is fully transparent until BorderColor
		// supplies a color.
		this.color = 0x00555555;
	}
	public void setAttributeDictionary(HashMap<String, Object> dic){
		this.attributeDictionary = dic;
	}
	
	public HashMap<String, Object> getAttributeDictionary() {
		return attributeDictionary;
	}
	public void setRecordDictionary(HashMap<String, RecordData> dic){
		this.recordDictionary = dic;
	}
	/**
	 * Records the parent size without parsing, unlike initial.
	 */
	public void setParent(int parentW,int parentH){
		this.parentWidth =parentW;
		this.parentHeight=parentH;
	}
	public void initial(int parentW,int parentH){
		// The presence of the key alone turns drawing off, whatever its value.
		if(attributeDictionary.containsKey("RandomQuestion"))
			RandomQuestion = true;
		this.parentWidth = parentW;
		this.parentHeight = parentH;
		parseXml();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float scaleratio = CheckDeviceLayout.scaledRatioByDpi();
		if(!RandomQuestion){
			if(patheffectname != null){
				// The effect is rebuilt from the name on every draw, so a change to patheffectname
				// takes effect on the next redraw.
				pathEffect(patheffectname);
				paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(BorderWidth* scaleratio);
				paint.setPathEffect(mEffect);
				setColor();	
				if(!Config.imageViewPlusScrollView && isdrawingDefaultRect)
					canvas.drawRect(new Rect(0, 0, layoutParams.width, layoutParams.height), paint);
				// showPosition is empty here; it runs after the border on each draw, regardless of
				// scroll mode or isdrawingDefaultRect.
				showPosition(canvas);
				if(isFill){
					fillPaint= new Paint();
					fillPaint.setStyle(Paint.Style.FILL);
					fillPaint.setColor(fillColor);
					if(!Config.imageViewPlusScrollView && isdrawingDefaultRect){
						// The fill is inset by BorderWidth minus the density ratio, truncated;
						// BorderWidth 3 with a ratio of 1.5 gives an inset of 1 on each side.
						canvas.drawRect(
								new Rect((int)(BorderWidth-scaleratio),
								(int)(BorderWidth-scaleratio), 
								layoutParams.width-(int)(BorderWidth-scaleratio), 
								layoutParams.height-(int)(BorderWidth-scaleratio)), 
								fillPaint);
					}
				}
			}
		}
	}

	public void setColor() {
		paint.setColor(color);
	}
	public void showPosition(Canvas canvas) {
	}

	
	/**
	 * Same name-to-dash mapping as for lines, but a null name would throw here, which is why
	 * dispatchDraw checks for null first. An unknown name keeps the previous effect.
	 */
	public void pathEffect(String pathEffectName){
		if(pathEffectName.equals("Solid")){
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

	public void parseXml() {
		scrollModeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each missing bound key leaves its fraction at 0. Example: X 100 plus an outX of 20 on an
		// initial width of 1000 gives 0.12, which is a 96 pixel margin on an 800 wide parent.
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X"))
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX)
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		else
			scaleX = 0;
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y"))
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		else
			scaleY=0;
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width"))
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		else
			scaleW =0;
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height"))
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		else
			scaleH =0;
		if(attributeDictionary.containsKey("BorderColor"))
			color=Integer.parseInt(attributeDictionary.get("BorderColor").toString());
		if(attributeDictionary.containsKey("BorderStyle"))
			patheffectname=attributeDictionary.get("BorderStyle").toString();
		if(attributeDictionary.containsKey("BorderWidth"))
			BorderWidth=Float.parseFloat(attributeDictionary.get("BorderWidth").toString());
		// Fill only applies to the FillRectangle shape style; without Brush the fill color stays
		// 0, which is transparent.
		if(attributeDictionary.containsKey("ShapeStyle") && attributeDictionary.get("ShapeStyle").toString().equals("FillRectangle")){
			isFill=true;
			if(attributeDictionary.containsKey("Brush"))
				fillColor=Integer.parseInt(attributeDictionary.get("Brush").toString());
		}
		if(attributeDictionary.containsKey("TriggerID"))
			animationName=attributeDictionary.get("TriggerID").toString();
		// In scroll mode the view takes the full parent width with no offset, and dispatchDraw and
		// reScaling leave it alone.
		if(Config.imageViewPlusScrollView){
			scrollModeLayoutParams.leftMargin = 0;
			scrollModeLayoutParams.topMargin = 0;
			setLayoutParams(scrollModeLayoutParams);
		}else{
			layoutParams.leftMargin = (int) (parentWidth * scaleX);
			layoutParams.topMargin = (int) (parentHeight * scaleY);
			layoutParams.width=(int) (parentWidth * scaleW);
			layoutParams.height=(int)(parentHeight * scaleH);
			layoutParams.rightMargin=Integer.MIN_VALUE+1;
			layoutParams.bottomMargin=Integer.MIN_VALUE+1;
			setLayoutParams(layoutParams);
		}
		if(attributeDictionary.containsKey("Name"))
			Name=attributeDictionary.get("Name").toString();
	}
	
	
	@Override
	public void reScaling(int width, int height) {
		// Scroll mode layout is not driven by the fractions, so nothing changes there.
		if(!Config.imageViewPlusScrollView){
			layoutParams.leftMargin = (int) (width * scaleX);
			layoutParams.topMargin = (int) (height * scaleY);
			layoutParams.width=(int) (width * scaleW);
			layoutParams.height=(int) (height * scaleH);
		}
	}
	public void setOutXY(double x, double y){
		this.outX=x;
		this.outY=y;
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
