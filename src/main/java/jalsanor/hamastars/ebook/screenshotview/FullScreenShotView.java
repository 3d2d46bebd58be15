/*
 * Gives the same fit-and-centre display as FullScreenActivity, but as a reusable RelativeLayout
 * with one ImageView. initial must supply the screen size before updateBackGround is called,
 * because the scale ratios divide those fields by the image size. With the default size of zero
 * the ratio is 0, which gives a 0×0 target that createScaledBitmap rejects with an exception.
 */
package jalsanor.hamastars.ebook.screenshotview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FullScreenShotView extends RelativeLayout {
	
    int screenWidth;
    int screenHeight;
    final String DEV = "FullScreenShotView";
    Bitmap bitmap;
    ImageView imageview;
    Context context;
    RelativeLayout.LayoutParams imageParams;
    
    public FullScreenShotView(Context context)
    {
    	super(context);
    	this.context = context;
    	
        imageview = new ImageView(context);
		imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageview.setLayoutParams(imageParams);
		addView(imageview);
		
    }
  
    public void updateBackGround(byte[] buffer)
    {
    	Log.d(DEV, "updateBackGround");
    	
        
        double rw;
		double rh;
		double ratio;
		Bitmap tmpBitmap ;
		Bitmap decoded = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		// Data that cannot be decoded leaves the current image and bitmap untouched.
		if (decoded==null)
		{
			Log.d(DEV, "bitmap==null");
			return;
		}
		// Frees the previous frame's pixels before the new bitmap replaces it.
		if (bitmap!=null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = decoded;
		int bitmapWidth = bitmap.getWidth();
    	int bitmapHeight = bitmap.getHeight();
		// scale to fit the screen while keeping the aspect ratio
		rw = (double) screenWidth / bitmapWidth;
		rh = (double) screenHeight / bitmapHeight;
		ratio = Math.min(rw, rh);
		int dstWidth = (int) (bitmapWidth * ratio);
		int dstHeight = (int) (bitmapHeight * ratio);
		tmpBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		bitmap.recycle();
		bitmap = tmpBitmap;
		
        imageview.setImageBitmap(bitmap);
		imageParams.width = dstWidth;
		imageParams.height = dstHeight;
		imageParams.leftMargin = (screenWidth - imageParams.width)/2;
    	imageParams.topMargin = (screenHeight - imageParams.height)/2;
        this.setBackgroundColor(Color.WHITE);
    	invalidate();
    	
    	
    }
    @Override
    public void dispatchDraw(Canvas canvas)
    {
    	super.dispatchDraw(canvas);
    }
    
    public void initial(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
	}
}
