/*
 * Draws a freehand stroke as a view stretched over the page and scales it with the page. A stroke
 * comes either from user input through initialFromUserCreate, which builds its attribute
 * dictionary, or from stored attributes, and parseXml then fills in its ratios, color, width, path
 * and hit-test bounds. Under Config.useSAXPaser these come from the dictionary, otherwise from
 * Main.bookXmlDecoder. reScaling redraws the path from the unscaled copy for a new page size, and
 * hitTest uses the same scale on the bounds to mark the stroke for deletion, which dispatchDraw
 * shows as a faded stroke.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class BrushObject extends RelativeLayout implements ScaleAbleObject, UserCreateObject, LayerAbleChangedObject,
	WhiteboardObject
{
	public int		JumpTargetPage;
	final String	DEV	= "BrushObject";
	public int	color,parentWidth=0,parentHeight=0;
	
	public double strokewidth;
	public RelativeLayout.LayoutParams layoutParams;
	public HashMap<String,Object> attributeDictionary;
	/**
	 * Position and size as fractions of parentWidth and parentHeight, which stay the initial
	 * target size and are not changed by reScaling.
	 */
	private double scaleX,scaleY,scaleW,scaleH;
	private Rect bound;
	/**
	 * Ratio of the current page size to the initial target size; it is 1 until the first
	 * reScaling, and hitTest reuses it.
	 */
	private float boundScaleX = 1 ,boundScaleY = 1;
	int width,height;
	private boolean shouldDelete;
	public Path pathTemp = new Path();
	public Path path;
	/**
	 * Unscaled path; path is always rebuilt from it so scaling never compounds.
	 */
	public Path originPath;
	private Matrix matrix = new Matrix();
	public String Identifier;
	public BrushObject(Context context) {
            super(context);
            matrix.setScale(1.0f , 1.0f, 0, 0);
	}
	@Override
	public void setAttributeDictionary(HashMap<String, Object> dic) {

		attributeDictionary=dic;
	}

	
	
	/**
	 * Builds a full dictionary for a new stroke and then parses it like a stored one; maskList is
	 * expected to hold at least one point, since parsing starts the path at the first pair.
	 */
	public void initialFromUserCreate(int parentW, int parentH,List<PointF> maskList,GlobalSetting.DrawColor drawColor)
	{
		
		attributeDictionary = new HashMap<String, Object>();
		 
	    attributeDictionary.put("FormatterType","Hamastar.AddIns.Whiteboard.BrushObjectFormatter");
	    
	    // The stroke covers the whole page: location 0 and size equal to the target size give
	    // ratios of 0, 0, 1 and 1.
	    attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
	    attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
	    attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", (int) (parentW / Main.controller.motherBoardContainer.getScaleRatio()));
	    attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", (int) (parentH / Main.controller.motherBoardContainer.getScaleRatio()));
	    attributeDictionary.put("InitialTargetSize.Width", (int) (parentW / Main.controller.motherBoardContainer.getScaleRatio()));
	    attributeDictionary.put("InitialTargetSize.Height", (int) (parentH / Main.controller.motherBoardContainer.getScaleRatio()));
	    attributeDictionary.put("PixelSize", CheckDeviceLayout.getPenSizeByDeviceDpi());

	    // System.nanoTime makes the id differ between strokes created in one run.
	    Identifier = "Brush"+System.nanoTime();
	    
	    attributeDictionary.put("Identifier",Identifier);
 
	    if(drawColor.equals(GlobalSetting.DrawColor.black)) {
		
	    	attributeDictionary.put("ForeColor", Color.BLACK);
		    
	    }else if(drawColor.equals(GlobalSetting.DrawColor.blue)){
	    	
	    	attributeDictionary.put("ForeColor", Color.BLUE);
	    	
	    }else if(drawColor.equals(GlobalSetting.DrawColor.red)){
	    	
	    	attributeDictionary.put("ForeColor", Color.RED);
	    	
	    }else if(drawColor == GlobalSetting.DrawColor.userDefined){
	    	
	    	// A user-defined color also takes its width from the draw paint, replacing the
	    	// device-based PixelSize set above.
	    	attributeDictionary.put("ForeColor", Main.controller.drawPaint.color);
	    	attributeDictionary.put("PixelSize", Main.controller.drawPaint.fontSize);
	    	
	    }
	    // Points are flattened as x, y pairs, so point i sits at indexes 2i and 2i+1.
	    int point[] = new int[maskList.size()*2];
	    // With Config.brushNewVer the points are kept as given; otherwise they are divided by the
	    // board's scale ratio into target-size coordinates.
	    if(Config.brushNewVer)
		    for(int i=0;i<maskList.size();i++)
		    {
		    	point[i*2] = (int)(maskList.get(i).x );
		    	point[i*2+1] = (int)( maskList.get(i).y );
		    }
	    else
	    	for(int i=0;i<maskList.size();i++)
	    	{
	    		point[i*2] = (int)(maskList.get(i).x / Main.controller.motherBoardContainer.getScaleRatio());
	    		point[i*2+1] = (int)( maskList.get(i).y / Main.controller.motherBoardContainer.getScaleRatio());
	    	}
	    
	    attributeDictionary.put("Points",point);
	    
	    
	    
	    width = parentW;
		height = parentH;
	    initital(parentW,parentH);
	}
	public void initital(int parentW,int parentH)
	{
		parseXml();
	 
	}
	public void dispatchDraw(Canvas canvas) {
	        super.dispatchDraw(canvas);
	        // A stroke-style paint is made on each draw from the current color and width.
	        Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);

			paint.setStrokeWidth((float) strokewidth);
			paint.setColor(color);
			if(shouldDelete)
				paint.setAlpha(120);
			if(path != null)
			{
				canvas.drawPath(path, paint);	
			}
	 }
	public void parseXml()
	{

		final String functionName = "parseXml";
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		double LocationX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		double LocationY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		if(Config.useSAXPaser)
		{
			scaleX = LocationX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = LocationY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());	
			parentWidth =  Integer.parseInt( attributeDictionary.get("InitialTargetSize.Width").toString() );
			parentHeight = Integer.parseInt( attributeDictionary.get("InitialTargetSize.Height").toString() );
		
			strokewidth =  Double.parseDouble( attributeDictionary.get("PixelSize").toString()  );
			color = Integer.parseInt( attributeDictionary.get("ForeColor").toString() );
			
			// For this one package name the stored width is replaced by 4.
			if(Config.PackageName.equals("jalsanor.sfreeway"))
					strokewidth = 4d;
			int point[] = (int[]) attributeDictionary.get("Points");
			// With forPC set, each point is offset by the stored location so bound is in page
			// coordinates, not path coordinates.
			boolean forPC = true;
			DebugMessage.informationLog(DEV, functionName, "LocationX=" + LocationX + "  LocationY=" + LocationY);
			{	
				// bound holds the stroke's extent in page coordinates, used for hit testing
				bound= new Rect();
				originPath = new Path();
				originPath.moveTo(point[0], point[1]);
				if(forPC)
				{
					bound.left = bound.right = (int) (point[0] + LocationX);
					bound.top = bound.bottom = (int) ( point[1] + LocationY) ;
				}
				else
				{
					bound.left = bound.right = point[0]; 
					bound.top = bound.bottom = point[1] ;
				}
					
				// The else-if is enough because left never exceeds right: a point left of left
				// cannot also be right of right, and the same holds for top and bottom.
				for(int i=1; i<point.length/2; i++)
				{
					originPath.lineTo(point[i*2] , point[i*2+1] );
					if(forPC)
					{
						if(bound.left > point[i*2] + LocationX)
							bound.left =(int) (point[i*2] + LocationX);
						else if(bound.right < point[i*2] + LocationX)
							bound.right = (int) ( point[i*2] + LocationX) ;
					
						if(bound.top > point[i*2+1] + LocationY)
							bound.top = (int) ( point[i*2+1] + LocationY) ;
						else if(bound.bottom < point[i*2+1] + LocationY)
							bound.bottom = (int) ( point[i*2+1] + LocationY) ;
					}
					else		
					{
						if(bound.left > point[i*2] )
							bound.left = point[i*2];
						else if(bound.right < point[i*2] )
							bound.right = point[i*2] ;
					
						if(bound.top > point[i*2+1] )
							bound.top = point[i*2+1] ;
						else if(bound.bottom < point[i*2+1] )
							bound.bottom = point[i*2+1];
					}
				}	
					
			}
		}
		else
		{
			scaleX = (double)Main.bookXmlDecoder.getWhiteboardObjectX() / Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = (double)Main.bookXmlDecoder.getWhiteboardObjectY() / Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = (double)Main.bookXmlDecoder.getWhiteboardObjectWidth() / Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = (double)Main.bookXmlDecoder.getWhiteboardObjectHeight() / Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();	
			
			color = Main.bookXmlDecoder.getWhiteboardObjectForeColor();
			originPath = Main.bookXmlDecoder.getBrushObjectPoint();
			strokewidth = Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth();
			parentWidth = Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			parentHeight = Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			// bound holds the stroke's extent in page coordinates, used for hit testing
			bound = new Rect();
			RectF pathBound = new RectF();
			// In this branch bound comes from the decoded path's exact bounds, rounded outward and
			// shifted by the object's location.
			originPath.computeBounds(pathBound, true);
			pathBound.roundOut(bound);
			bound.offset(Main.bookXmlDecoder.getWhiteboardObjectX(), Main.bookXmlDecoder.getWhiteboardObjectY());
	
		}
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin =(int) (parentHeight * scaleY);
		layoutParams.width =(int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		path = new Path();
		// path starts as a copy of originPath, the form dispatchDraw draws.
		path.set(originPath);

		setLayoutParams(layoutParams);
				
	}

	@Override
	public void reScaling(int width, int height) 
	{
		final String functionName = "reScaling";
		this.width = width;
		this.height = height;
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);

		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);	

		Matrix matrix = new Matrix();
		// For example a target width of 1000 and a page width of 500 give 0.5, so a point at x 200
		// is drawn at 100.
		boundScaleX = (float) width / parentWidth;
        boundScaleY = (float) height / parentHeight;
        
        matrix.setScale(boundScaleX, boundScaleY, 0, 0);
        DebugMessage.informationLog(DEV, functionName, 
       		 "layoutParams.width=" + layoutParams.width + "　　layoutParams.height=" + layoutParams.height + "  boundScaleX=" + boundScaleX + "  boundScaleY=" + boundScaleY);
        // The path is reset from originPath before transforming, so repeated rescales don't
        // multiply.
        path.set(originPath);
       
        path.transform(matrix);
		
        requestLayout();
	}

	@Override
	public void hitTest(Rect rect) 
	{
		// The stored bound is in target-size coordinates and is scaled by the same factors as the
		// path before the intersection test.
		shouldDelete=Rect.intersects(rect, new Rect((int)(bound.left *boundScaleX),
				  									(int)(bound.top *boundScaleY),
				  									(int)(bound.right *boundScaleX),
				  									(int)(bound.bottom *boundScaleY)));	
		// Redraws so dispatchDraw shows or clears the faded look.
		invalidate();
	}


	@Override
	public boolean deleteAsk() {
		
		// Always false for this type, unlike the audio memo.
		return false;
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		// Returned as stored; placement is not written back here.
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete() {
		
		return shouldDelete;
	}

	public void release() {
	
	}

	@Override
	public void cancleDelete() {
		
		shouldDelete = false;
		invalidate();
	}
	
	@Override
	public void erase() {
		
		 
	}
	@Override
	public String getIdentifier() {
		 
		return Identifier;
	}
	
	@Override
	public int getLayerIndex()
	{
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}
	
	@Override
	public void setLayerIndex(int layer)
	{
		 attributeDictionary.put("LayerIndex",layer);
	}
	@Override
	public String getXFileName() {
		
		// A stroke has no media file, so it returns null.
		return null;
	}
	@Override
	public void setXFileName(String fileName) {
		
		
	}

}
