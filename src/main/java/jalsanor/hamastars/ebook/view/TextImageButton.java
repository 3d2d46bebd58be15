/*
 * Toolbar button made of an image child with an optional text label below it, and pressed and
 * unpressed images loaded from asset files. The constructor builds the children; the label is made
 * only when Config.ButtonWithText is set, and its colour follows the toolbar button version.
 * setLayout adds the children with the given size and position. setButtonImage has to come after
 * setLayout and after the file names are set, because bitmaps are scaled to the image child's
 * layout params. changeToPressedImage and changeToUnPressedImage swap the shown image and keep the
 * pressed flag.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TextImageButton extends RelativeLayout
{
    private ImageView buttonImage = null;
    private TextView buttonTextView = null;
    
    private Bitmap unPressedBitmap = null;
    private Bitmap pressedBitmap = null;
    
    /**
     * Asset paths for the two states; null or empty means that state has no image.
     */
    private String unPressedBitmapFileName = null;
    private String pressedBitmapFileName = null;
    
    /**
     * Set by the two change methods and read back by getIsPressed.
     */
    private boolean isPressed = false;
    
    public TextImageButton(Context context,float buttonTextSize,View.OnClickListener buttonClickEvent,String buttonText)
    {
        super(context);
        
        this.setOnClickListener(buttonClickEvent);
        
        buttonImage = new ImageView(context);
        
        // Without ButtonWithText, buttonTextView stays null; setTextColor and setText check for
        // that.
        if(Config.ButtonWithText)
        {
            buttonTextView = new TextView(context);
            buttonTextView.setText(buttonText);
            buttonTextView.setTextSize(buttonTextSize);
            
            // Versions other than 1, 2 or 3 keep the TextView's default colour.
            if(GlobalSetting.toolBarButtonVersion == 1)
                buttonTextView.setTextColor(Color.WHITE);
            else if(GlobalSetting.toolBarButtonVersion == 2)
                buttonTextView.setTextColor(Color.parseColor("#c3c3c3"));
            else if(GlobalSetting.toolBarButtonVersion == 3)
                buttonTextView.setTextColor(Color.parseColor("#023160"));
            
            
            
            // 字數限制 1 行
            buttonTextView.setMaxLines(1);
        }
    }
    
    public void setLayout(int x,int y,int w,int h,boolean isFrameLayout)
    {
        // Children are cleared first, so calling setLayout again re-adds the image and label
        // instead of adding them twice.
        this.removeAllViews();
        
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(w,h);
        this.addView(buttonImage,buttonLayoutParams);
        
        if(Config.ButtonWithText)
        {
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            // The label starts h - 2 pixels from the top, overlapping the image by 2 pixels: with
            // h = 60 it starts at 58. The button wraps its content, so its height grows by the
            // label's height.
            textLayoutParams.topMargin = h - 2;
            
            this.addView(buttonTextView,textLayoutParams);
        }
        
        // The params type has to match the parent container: FrameLayout params for a FrameLayout
        // parent, RelativeLayout params otherwise. In both cases x and y become the left and top
        // margins.
        if(isFrameLayout)
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            
            this.setLayoutParams(layoutParams);
        }
        else
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            
            this.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * Loads each state's bitmap only once, at the image child's current size. Later calls skip
     * states already loaded, so resizing through setLayout does not rescale them here.
     */
    public void setButtonImage()
    {
    	if(unPressedBitmapFileName != null && unPressedBitmapFileName.equals("") == false && unPressedBitmap == null)
        {
            unPressedBitmap = BitmapOperation.createScaledBitmapFromAssets(unPressedBitmapFileName,buttonImage.getLayoutParams().width,buttonImage.getLayoutParams().height,true);
        }
        if(pressedBitmapFileName != null && pressedBitmapFileName.equals("") == false && pressedBitmap == null)
        {
            pressedBitmap = BitmapOperation.createScaledBitmapFromAssets(pressedBitmapFileName,buttonImage.getLayoutParams().width,buttonImage.getLayoutParams().height,true);
        }
    }
    
    public void setUnPressedImageFileName(String fileName)
    {
        unPressedBitmapFileName = fileName;
    }
    public void setPressedImageFileName(String fileName)
    {
        pressedBitmapFileName = fileName;
    }
    
    public void changeToUnPressedImage()
    {
        // Reloads the unpressed bitmap from assets at the current size on each call, but only once
        // setButtonImage has loaded it.
        if(unPressedBitmapFileName != null && unPressedBitmapFileName.equals("") == false && unPressedBitmap != null)
        {
            unPressedBitmap = BitmapOperation.createScaledBitmapFromAssets(unPressedBitmapFileName,buttonImage.getLayoutParams().width,buttonImage.getLayoutParams().height,true);
            buttonImage.setBackground(new BitmapDrawable(null, unPressedBitmap));
        }
        
        isPressed = false;
    }
    
    public void changeToPressedImage()
    {
        // Uses the pressed bitmap as setButtonImage loaded it, without reloading.
        if(pressedBitmapFileName != null && pressedBitmapFileName.equals("") == false)
        {
            buttonImage.setBackgroundDrawable(new BitmapDrawable(pressedBitmap));
        }
        
        isPressed = true;
    }
    
    /**
     * Shows any asset image at the image child's size; the stored state bitmaps and the pressed
     * flag stay unchanged.
     */
    public void changeButtonImage(String imagePath)
    {
        buttonImage.setBackgroundDrawable(new BitmapDrawable(BitmapOperation.createScaledBitmapFromAssets(imagePath,buttonImage.getLayoutParams().width,buttonImage.getLayoutParams().height,true)));
    }
    
    public boolean getIsPressed()
    {
        return isPressed;
    }
    
    public void setTextColor(int color)
    {
        if(buttonTextView != null)
            buttonTextView.setTextColor(color);
    }
    /**
     * Drops this object's references to the child views; the views themselves stay attached to
     * this layout.
     */
    public void release()
    {
        try
        {
            buttonImage = null;
            buttonTextView = null;
        }
        catch(Exception e) { }
    }
    
    public void setText(String buttonText)
    {
        if(buttonTextView != null)
            buttonTextView.setText(buttonText);
    }
    
    // 用途 : 如果有需要直接抓回 buttonTextView 並進行相關操作
    //        比如隱藏、更換字體.....
    public TextView getTextView()
    {
        return buttonTextView;
    }
}
