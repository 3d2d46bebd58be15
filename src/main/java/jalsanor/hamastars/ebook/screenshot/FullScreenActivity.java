/*
 * Shows incoming screen images full screen. onCreate builds a white RelativeLayout holding an
 * ImageView and a status label near the bottom, stores the display size, publishes a new
 * controller in a static field and sets the global sync flag. onDestroy clears that flag and frees
 * the current bitmap. Each updateBackGround call decodes an encoded image, scales it to fit the
 * screen and centres it; because it touches views, callers must run it on the UI thread.
 */
package jalsanor.hamastars.ebook.screenshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class FullScreenActivity extends Activity {
    
    /**
     * Static so code outside the activity can reach it; each onCreate replaces it with a
     * controller for the newest instance.
     */
    public static FullScreenController fullScreenController;
    public RelativeLayout mainLayout ;
    int screenWidth;
    int screenHeight;
    final String DEV = "FullScreenActivity";
    Bitmap bitmap;
    ImageView imageview;
    Context context;
    RelativeLayout.LayoutParams imageParams;
    public FullScreenActivity fullScreenActivity;
    TextView textView;
    RelativeLayout.LayoutParams textParams;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView below, because Android rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Config.screenKeepOnEnable)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
        }
        // Full display size in pixels, used both to place the label and to scale and centre each
        // image.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
        mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);
        context = this;
        fullScreenActivity = this;
        fullScreenController = new FullScreenController(fullScreenActivity);
        
        imageview = new ImageView(context);
		imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageview.setLayoutParams(imageParams);
		mainLayout.addView(imageview);
        
		textView = new TextView(context);
		textView.setText("畫面同步中    ");
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.RIGHT);
		
        // The label is 40 px high with a top margin of screenHeight - 90, so on a 1280 px screen
        // it spans 1190 to 1230, 50 px above the bottom edge.
        textParams = new LayoutParams(LayoutParams.FILL_PARENT, 40);
        textParams.topMargin=screenHeight-90;
        textView.setLayoutParams(textParams);
        
        mainLayout.addView(textView);
        
        mainLayout.setBackgroundColor(Color.WHITE);
        // Keeps the label drawn over the image even when a tall image reaches the label's area.
        textView.bringToFront();
        // the sync receiver hands frames and the return to the bookcase to this view while the flag is set
        GlobalSetting.screenSynScreenShotEnable = true;
    }
  
    public void updateBackGround(byte[] buffer)
    {
    	Log.d(DEV, "updateBackGround");
        
        double rw;
		double rh;
		double ratio;
		Bitmap tmpBitmap ;
		bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		int bitmapWidth = bitmap.getWidth();
    	int bitmapHeight = bitmap.getHeight();
		// scale to fit the screen while keeping the aspect ratio
		rw = (double) screenWidth / bitmapWidth;
		rh = (double) screenHeight / bitmapHeight;
		ratio = Math.min(rw, rh);
		int dstWidth = (int) (bitmapWidth * ratio);
		int dstHeight = (int) (bitmapHeight * ratio);
		tmpBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		// The decoded full-size bitmap is released right after scaling to free its pixel memory.
		bitmap.recycle();
		bitmap = tmpBitmap;
		
        imageview.setImageBitmap(bitmap);
		imageParams.width = dstWidth;
		imageParams.height = dstHeight;
		// For that example the margins are left (720 - 720) / 2 = 0 and top (1280 - 720) / 2 =
		// 280, which centres the image.
		imageParams.leftMargin = (screenWidth - imageParams.width)/2;
    	imageParams.topMargin = (screenHeight - imageParams.height)/2;
        textView.bringToFront();
    	mainLayout.invalidate();
    }
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Resets the flag that onCreate set, then frees the last shown bitmap's pixel memory.
    	GlobalSetting.screenSynScreenShotEnable = false;
    	
    	if (bitmap!=null)
    	{
    		bitmap.recycle();
    		bitmap =null;
    	}
    }
    /**
     * Closes the activity; FullScreenController.onStop reaches it through this method.
     */
    public void stop()
    {
    	finish();
    }
}
