/*
 * Full-screen dimmed overlay that shows one help image centred and scaled to the screen, and hides
 * itself on any touch. setSize() sizes the image from the screen size last stored by
 * setScreenSize(), so after a screen change it must be called after setScreenSize().
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 幫助頁面介紹
 *
 */
public class HelpView extends RelativeLayout{

	private HelpView helpView = null;
	private RelativeLayout helpImageLayout = null;
	private Bitmap helpImage = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
		/**
	     * 幫助介面
	     * @param context
	     * @param screenWidth
	     * @param screenHeight
	     */
		public HelpView(Context context, int screenWidth, int screenHeight) {
			super(context);

			helpView = this;
			// Black at alpha 0xa0 (160 of 255) dims whatever is underneath.
			setBackgroundColor(0xa0000000);
			
			// Any touch hides the overlay and returns true to consume the event, so nothing
			// beneath receives it.
			setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	helpView.setVisibility(View.GONE);
	                return true;
	            }
	        });

			// Loaded once here; setSize() reads its width and height each time it runs.
			helpImage = LoadAssetsImage.loadBitmap("helpImage.png",Bitmap.Config.ARGB_8888);
	        helpImageLayout = new RelativeLayout(context);
	        helpImageLayout.setBackgroundDrawable(new BitmapDrawable( helpImage));
	        addView(helpImageLayout);
	        
	        setScreenSize(screenWidth, screenHeight);
	        setSize();
		}
		
		public void setScreenSize(int width,int height){
			screenWidth = width;
			screenHeight = height;
		}
		
		public void setSize(){
			CheckDeviceLayout.scaledRatioByDpi();
			// Both sides use ratioXY[1], so the image keeps its aspect ratio, e.g. a 400x300 image
			// at 1.5 becomes 600x450.
			float ratioXY[] = CheckDeviceLayout.scaledRatioOfView(
                	helpImage.getWidth(), helpImage.getHeight(),
                	screenWidth, screenHeight);
			float scaled = ratioXY[1]; //預設會是固定原圖放入等長等寬的
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
					(int) (helpImage.getWidth()*scaled),(int) (helpImage.getHeight()*scaled));
			imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			helpImageLayout.setLayoutParams(imageLayoutParams);
		}
}
