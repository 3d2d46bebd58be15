/*
 * Full-screen translucent overlay that shows a QR code image loaded from the assets, centred and
 * scaled to the screen. A touch anywhere on it hides it. The constructor loads the bitmap, wraps
 * it in a child layout and sizes it. After a screen change, callers pass the new size to
 * setScreenSize and then call setSize.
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

public class TaiwanAtoZQRCodeView extends RelativeLayout 
{
    private TaiwanAtoZQRCodeView taiwanAtoZQRCodeView = null;
    private RelativeLayout QRCodeImageLayout = null;
    private Bitmap QRCodeImage = null;
    
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    public TaiwanAtoZQRCodeView(Context context,int screenWidth,int screenHeight) 
    {
        super(context);
        
        taiwanAtoZQRCodeView = this;
        // Alpha 0xa0 over black dims whatever lies behind the overlay.
        this.setBackgroundColor(0xa0000000);
        
        this.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch is consumed and hides the overlay, so no touch reaches the views
                // underneath while it shows.
                taiwanAtoZQRCodeView.setVisibility(View.GONE);
                
                return true;
            }
        });
        
        QRCodeImage = LoadAssetsImage.loadBitmap("taiwanAtoZQRCode.png", Bitmap.Config.ARGB_8888);
        
        QRCodeImageLayout = new RelativeLayout(context);
        
        QRCodeImageLayout.setBackgroundDrawable(new BitmapDrawable(QRCodeImage));
        
        this.addView(QRCodeImageLayout);
        
        setScreenSize(screenWidth, screenHeight);
        setSize();
    }
    
    public void setScreenSize(int screenWidth,int screenHeight)
    {
    	this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
    
    public void setSize()
    {
        // scaledRatioByDpi runs before scaledRatioOfView on every call. Element [1] of the result
        // multiplies both image sides, which keeps the aspect ratio: a 400x400 image with ratio
        // 1.5 gets a 600x600 layout.
        CheckDeviceLayout.scaledRatioByDpi();
        
        // target size
        float scaledRatio = CheckDeviceLayout.scaledRatioOfView(QRCodeImage.getWidth(), QRCodeImage.getHeight(), screenWidth, screenHeight)[1];
        
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams((int)((float)QRCodeImage.getWidth()*scaledRatio), (int)((float)QRCodeImage.getHeight()*scaledRatio));
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        QRCodeImageLayout.setLayoutParams(imageLayoutParams);
    }
}
