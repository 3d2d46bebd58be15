/*
 * Draws an overlay on an image section: either a dashed rectangle or a freehand stroke.
 * dispatchDraw gives priority to the rectangle set by eraseSection. Otherwise it draws linePath
 * with the colour and width taken from the controller's drawing settings. setPath, clearLinePath
 * and eraseSection each invalidate the view so it redraws.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.Log;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageSectionDrawView extends RelativeLayout
{
	
	  private Context context;
	private int color;
    private Paint paint;
	private Path linePath;
	public Path pathTemp;
	private Matrix matrix;
	 private Rect rect;
	 private PathEffect effect;
   
	 final String DEV =  "ImageSectionDrawView";
    public ImageSectionDrawView(Context context) {
      super(context);
      this.context = context;
      paint = new Paint();
      
      // Dash intervals are 2 on, 0.5 off, 0.5 on and 0.5 off, starting at phase 0.
      effect = new DashPathEffect(new float[] {2, 0.5f, 0.5f, 0.5f}, 0);
      if(Config.brushNewVer) {
    	  pathTemp = new Path();
    	  matrix = new Matrix();
    	  // Starts as an identity scale; dispatchDraw replaces the scale on every draw.
    	  matrix.setScale(1, 1, 0, 0);
      }
      
      
    }
    public void setStrokeWidth(int size)
    {
    	paint.setStrokeWidth(size);
    	Log.d(DEV,"size="+size);
    }

    /**
     * While rect is non-null the stroke is never drawn. The rectangle uses the colour from
     * setColor, which defaults to 0, a fully transparent ARGB value.
     */
    public void dispatchDraw(Canvas canvas) {
    	if(rect!=null)
    	{
    		  paint.setStyle(Paint.Style.STROKE);
    	      paint.setPathEffect(effect);
    	      paint.setColor(color);
    	      canvas.drawRect(rect,paint);
    	}
    	else if (linePath != null && !linePath.isEmpty()) {
		      paint.setStyle(Paint.Style.STROKE);
		      if(Main.controller.drawColor == GlobalSetting.DrawColor.black)
		      {
		    	  paint.setColor(Color.BLACK);
		    	  // The path branch always resets the stroke width from drawPaint.fontSize, so a
		    	  // width from setStrokeWidth survives only for the rectangle.
		    	  paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
		      }
		      else if(Main.controller.drawColor == GlobalSetting.DrawColor.blue)
		      {
		    	  paint.setColor(Color.BLUE);
		    	  paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
		      }
		      else if(Main.controller.drawColor == GlobalSetting.DrawColor.userDefined)
		      {
		    	  paint.setColor(Main.controller.drawPaint.color);
		    	  paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
		      }
		      else
		      {
		    	  // Any drawColor other than black, blue or userDefined is drawn in red.
		    	  paint.setColor(Color.RED);
		    	  paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
		      }
		      paint.setPathEffect(null);
		      if(Config.brushNewVer) {
		    	  // The stored path stays unscaled; only a copy is scaled, around the origin.
		    	  // Example: at a ratio of 1.5, the point (100,40) is drawn at (150,60).
		    	  pathTemp.set(linePath);
		    	  matrix.setScale((float)Main.controller.motherBoardContainer.getScaleRatio(), (float)Main.controller.motherBoardContainer.getScaleRatio());
		    	  pathTemp.transform(matrix);
		    	  canvas.drawPath(pathTemp, paint);
		      }
		      else {
		    	  canvas.drawPath(linePath, paint);
		      }
		    }else {
		    	canvas.drawColor(Color.TRANSPARENT);
		    	
		    }
    	
    	
    }
    
    public void setPath(Path linePath)
    {
    	this.linePath = linePath;
		Log.d("ISDV","setlinePath");
    	invalidate();
    }
    
    public void setColor(int color)
    {
    	this.color = color;
    }
    public void clearLinePath(){
    	if(linePath != null){
    		// setPath keeps the caller's Path reference, so reset() also empties the Path the
    		// caller holds.
    		linePath.reset();
    	}
    	invalidate();
    }
    
    public void eraseSection(Rect rect) {
    	this.rect = rect;
    	invalidate();
    }
  }
