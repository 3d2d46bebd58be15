package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * <b>BlackButton</b> <p>
 * <ul>
 * <li> This will display a black button with an off and an on state.
 * <li> The button is constituted with nine images in three columns:
 * <ul>
 * <li> top row: edge height 4 ;
 * <li> middle row: button height 26 ;
 * <li> bottom row: edge height 7 ;
 * <li> left column: edge width 7 ; middle column: button width ; right column: edge width 7
 * </ul>
 * <li> See jalsanor.hamastars.ebook.utility.CheckDeviceLayout for more scaled information
 * </ul>
 */
public class BlackButton extends LinearLayout{
	
    private LinearLayout.LayoutParams linearLayoutParams = null;
    private LinearLayout linearLayout = null;
    /** nine images when button off */
    private Bitmap[] buttonOffBitmap = null;
    /** nine images when button on */
    private Bitmap[] buttonOnBitmap = null;
    private FrameLayout[] buttonImage = null;
    /**
     * Index 0 is the top row height, 1 the left column width, 2 the bottom row height and 3 the
     * right column width, all in unscaled units.
     */
    private int[] originalButtonEdgeWidth = {4,7,7,7};
    private int originalButtonHeight = 26;
    /**
     * -1 means no width has been set. setSize turns any non-positive scaled width into
     * WRAP_CONTENT.
     */
    private int originalButtonWidth = -1;
    /** 
     * To set parent's size for scaled ratio using */
    private int parentTotalWidth = -1, parentTotalHeight = originalButtonHeight;
    /** 
     * Set parent's bounded size */
    private int parentBoundedWidth = -1, parentBoundedHeight = -1;
    /**
     * Scaled copies, rewritten by setSize from the original values.
     */
    private int[] buttonEdgeWidth = {4,7,7,7};    
    private int buttonHeight = originalButtonHeight;
    private int buttonWidth = originalButtonWidth;
    
    public BlackButton(Context context)
    {
        super(context);
        initial(context,0);
    }
    
    /**
     * @param style selects the image folder, see initial
     */
    public BlackButton(Context context, int style)
    {
        super(context);
        initial(context,style);
    }
    
    /**
     * @param context The context to create views with
     * @param style The black button's image path.
     * If style is 0, then we get picture on assets/basicButton,
     * else we get picture on assets/panelButton/type1,
     * type2, type3 etc.
     */    
    private void initial(Context context, int style)
    {
    	String picFileFolderName = "";
    	// Style 0 uses basicButton/ and any other value uses panelButton/typeN/. Style 2, for
    	// example, loads panelButton/type2/blackBtnOff/blackBtnOff01.png.
    	if(style == 0){
            picFileFolderName = "basicButton" + File.separator;
    	}
    	else{
            picFileFolderName = "panelButton" + File.separator + "type" + Integer.toString(style) + File.separator;
    	}
        
        buttonOffBitmap = new Bitmap[9];
        buttonOnBitmap = new Bitmap[9];
        buttonImage = new FrameLayout[9];
        
        // i stays below 9, so i + 1 is a single digit and the names run from 01 to 09. Indices are
        // row-major: 0-2 top, 3-5 middle, 6-8 bottom. Both sets are loaded once here and reused by
        // setOn and setOff.
        for(int i = 0; i < 9; ++i){
            buttonOffBitmap[i] = LoadAssetsImage.loadBitmap
            (
                    picFileFolderName + "blackBtnOff/" + 
                    "blackBtnOff0" + (i+1) + ".png"
            );
            
            buttonOnBitmap[i] = LoadAssetsImage.loadBitmap
            (
                    picFileFolderName + "blackBtnOn/" + 
                    "blackBtnOn0" + (i+1) + ".png"
            );
            
            buttonImage[i] = new FrameLayout(context);
            buttonImage[i].setBackgroundDrawable(new BitmapDrawable(buttonOffBitmap[i]));
        }
        
        // Three vertical columns sit side by side, and column k holds images k, k+3 and k+6.
        setOrientation(LinearLayout.HORIZONTAL);
        //first column
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(linearLayout, linearLayoutParams);
        
        // The sizes set here mirror setSize, which replaces them at the end of this method.
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonEdgeWidth[1],
                buttonEdgeWidth[0]);
        linearLayout.addView(buttonImage[0], linearLayoutParams);
        
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonEdgeWidth[1],
                buttonHeight);
        linearLayout.addView(buttonImage[3], linearLayoutParams);
        
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonEdgeWidth[1],
                buttonEdgeWidth[2]);
        linearLayout.addView(buttonImage[6], linearLayoutParams);
        
        //second column
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(linearLayout, linearLayoutParams);
        
        // The top and bottom pieces of the middle column fill its width, which follows the centre
        // piece, so they stretch with the button.
        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                buttonEdgeWidth[0]);
        linearLayout.addView(buttonImage[1], linearLayoutParams);
        
        // buttonWidth is still -1 here, which is FILL_PARENT, until setSize below replaces it.
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonWidth,
                buttonHeight);
        linearLayout.addView(buttonImage[4], linearLayoutParams);
        
        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                buttonEdgeWidth[2]);
        linearLayout.addView(buttonImage[7], linearLayoutParams);
        
        //third column
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(linearLayout, linearLayoutParams);
        
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonEdgeWidth[3],
                buttonEdgeWidth[0]);
        linearLayout.addView(buttonImage[2], linearLayoutParams);
        
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonEdgeWidth[3],
                buttonHeight);
        linearLayout.addView(buttonImage[5], linearLayoutParams);
        
        linearLayoutParams = new LinearLayout.LayoutParams(
                buttonEdgeWidth[3],
                buttonEdgeWidth[2]);
        linearLayout.addView(buttonImage[8], linearLayoutParams);
        
        // Runs with the default parent size of -1 by 26 and bounds of -1 by -1.
        setSize();
    }
    
    /**
     * To switch on status to the button
     */
    public void setOn()
    {
    	for(int i = 0; i < 9; ++i){
    		buttonImage[i].setBackgroundDrawable(new BitmapDrawable(buttonOnBitmap[i]));
    	}
    }
    
    /**
     * To switch off status for the button
     */
    public void setOff()
    {
    	for(int i = 0; i < 9; ++i){
    		buttonImage[i].setBackgroundDrawable(new BitmapDrawable(buttonOffBitmap[i]));
    	}
    }
    
    /**
     * To set width for the button
     * @param width
     */
    public void setButtonWidth(int width)
    {
        // Takes an unscaled width, which setSize rescales. setParentSize and setParentBoundedSize
        // do not resize, so call them before this or call setSize afterwards.
        originalButtonWidth = width;
        setSize();
    }
    
    /**
     * To get scaled width of the button
     * @return the scaled width for the button
     */
    public int getScaledButtonWidth()
    {
        return buttonWidth;
    }
    
    /**
     * To set height for the button
     * @param height
     */
    public void setButtonHeight(int height)
    {
        originalButtonHeight = height;
        setSize();    
    }
    
    /**
     * To get scaled height of the button
     * @return the scaled height for the button
     */
    public int getScaledButtonHeight()
    {
        return buttonHeight;
    }
    
    /**
     * To set parent's original size
     * @param parentTotalWidth
     * @param parentTotalHeight
     */
    public void setParentSize(int parentTotalWidth, int parentTotalHeight)
    {
    	this.parentTotalWidth = parentTotalWidth;
    	this.parentTotalHeight = parentTotalHeight;
    }
    public int getParentWidth() {return parentTotalWidth;}
    public int getParentHeight() {return parentTotalHeight;}
    
    /**
     * To set the bounded size of the parent
     * @param parentBoundedWidth
     * @param parentBoundedHeight
     */
    public void setParentBoundedSize(int parentBoundedWidth, int parentBoundedHeight)
    {
    	this.parentBoundedWidth = parentBoundedWidth;
    	this.parentBoundedHeight = parentBoundedHeight;
    }
    
    public int getParentBoundedWidth() {return parentBoundedWidth;}
    public int getParentBoundedHeight() {return parentBoundedHeight;}

    /**
     * Returns the centre cell. Views added to it sit over the middle image.
     */
    public FrameLayout getContent()
    {
        return buttonImage[4];
    }
   
    /**
     * To measure the size of the nine button images
     * according to the size of parent
     */
    public void setSize()
    {
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(parentTotalWidth, parentTotalHeight,
				parentBoundedWidth, parentBoundedHeight);
        
        // Width rounds up, height rounds down and edges truncate. With a ratio of 1.5, a width of
        // 101 gives 152, a height of 26 gives 39 and an edge of 7 gives 10.
        buttonWidth = (int)Math.ceil(originalButtonWidth * scaledRatio[1]);

        // An unset or zero width lets the centre cell fit its content.
        if(buttonWidth <= 0){
            buttonWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        
        buttonHeight = (int)Math.floor(originalButtonHeight * scaledRatio[1]);
        
        if(buttonHeight <= 0){
            buttonHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        
        for(int i = 0; i < 4; ++i){
            buttonEdgeWidth[i] = (int)(originalButtonEdgeWidth[i] * scaledRatio[1]);
        }
        
        // Each cell keeps the same width and height mapping used in initial, so change both places
        // together.
        buttonImage[0].setLayoutParams(new LinearLayout.LayoutParams(
                buttonEdgeWidth[1],
                buttonEdgeWidth[0]));
        
        buttonImage[1].setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                buttonEdgeWidth[0]));
        
        buttonImage[2].setLayoutParams(new LinearLayout.LayoutParams(
                buttonEdgeWidth[3],
                buttonEdgeWidth[0]));
        
        buttonImage[3].setLayoutParams(new LinearLayout.LayoutParams(
                buttonEdgeWidth[1],
                buttonHeight));
        
        buttonImage[4].setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                buttonHeight));
        
        buttonImage[5].setLayoutParams(new LinearLayout.LayoutParams(
                buttonEdgeWidth[3],
                buttonHeight));
        
        buttonImage[6].setLayoutParams(new LinearLayout.LayoutParams(
                buttonEdgeWidth[1],
                buttonEdgeWidth[2]));
        
        buttonImage[7].setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                buttonEdgeWidth[2]));
        
        buttonImage[8].setLayoutParams(new LinearLayout.LayoutParams(
                buttonEdgeWidth[3],
                buttonEdgeWidth[2]));
        
    }   
}
