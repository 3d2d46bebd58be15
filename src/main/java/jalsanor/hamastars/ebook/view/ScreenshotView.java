/*
 * Shows a page screenshot, held as encoded image bytes, as this layout's background, but only
 * while the page it belongs to is on screen. setImage stores the page number and bytes, then
 * decodes and draws them if checkPageValid finds a match. In the two double-page modes that means
 * matching the left or right page of the current sheet; otherwise it means matching the
 * controller's current slice. resumeImage redraws from the stored bytes later, when the visible
 * page may have changed, and also updates the controller's screenshot state.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ScreenshotView extends RelativeLayout
{
    /**
     * Tag passed to every DebugMessage call in this class.
     */
    final String DEV="ScreenshotView";
    /**
     * Page index the stored screenshot belongs to; -1 until setImage is first called.
     */
    public int shotPage=-1;
    /**
     * Encoded bytes from the last setImage call, kept so resumeImage can decode them again.
     */
    public byte[] currentImageByte;
    Context context;
    RelativeLayout.LayoutParams layoutParams;
    
    public ScreenshotView(Context context) 
    {
        super(context);
        this.context=context;
    }
    
    public void setImage(int shotPage,byte[] img)
    {
        String functionName="setImage";
        DebugMessage.informationLog(DEV, functionName,"setImage shotPage="+shotPage);
        // Page and bytes are stored before the page check, so a screenshot for a page not on
        // screen is still kept and a later resumeImage can show it.
        this.shotPage=shotPage;
        this.currentImageByte=img;
        // For another page the current background is left alone, unless the new bytes are null, in
        // which case it is cleared.
        if(!checkPageValid())
        {
            if(img==null)
            {
                setBackgroundColor(Color.TRANSPARENT);
            }
            return;
        }
        Bitmap bm;
        try
        {
            // Raised above sibling views so the screenshot covers the page content under it.
            this.bringToFront();
            if(img==null)
            {
                DebugMessage.informationLog(DEV, functionName,"img is null");
                this.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                DebugMessage.informationLog(DEV, functionName,"img not null");
                bm = BitmapFactory.decodeByteArray(img, 0,img.length);
                if(bm!=null)
                {
                    DebugMessage.informationLog(DEV, functionName,"bm not null");
                    // Every decoded bitmap passes through BitmapTooLargeScale before it becomes
                    // the background.
                    bm=BitmapOperation.BitmapTooLargeScale(bm);
                }
                this.setBackgroundDrawable(new BitmapDrawable(bm));
                this.invalidate();
                this.requestLayout();
                // The parent is also asked to redraw and relayout; it is null while this view is
                // not attached.
                if(this.getParent()!=null)
                {
                    ((View)this.getParent()).invalidate();
                    this.getParent().requestLayout();
                }
            }
            
        }
        catch(Exception e)
        {
            DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
        }
    }
    
    public void resumeImage()
    {
        String functionName="resumeImage";
        DebugMessage.functionLog(DEV, functionName);
        try
        {
            if(!checkPageValid())
            {
                this.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            this.bringToFront();
            if(currentImageByte==null)
            {
                this.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                // Showing a stored screenshot puts the controller into Receiver state unless this
                // device is the screen-sync sender; the button controller refreshes in both cases.
                if(GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateSender)
                    Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Receiver);
                Main.controller.buttonController.screenShotStateControl();
                Bitmap bm = BitmapFactory.decodeByteArray(currentImageByte, 0,currentImageByte.length);
                if(bm!=null)
                    bm=BitmapOperation.BitmapTooLargeScale(bm);
                this.setBackgroundDrawable(new BitmapDrawable(bm));
                this.invalidate();
            }
            
            
        }
        catch(Exception e)
        {
            DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
        }
        
    }
    
    private boolean checkPageValid()
    {
        String functionName="checkPageValid";
        // In double-page modes, sheetToIndex runs on CurrentSheet before the left and right
        // indexes are read. If they come out as 4 and 5, screenshots for page 4 or 5 are valid.
        if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage ||  Main.controller.playMode==GlobalSetting.PlayMode.doublePageExam)
        {
            Main.controller.sheetToIndex(Main.controller.CurrentSheet);
            DebugMessage.informationLog(DEV, functionName,"double page SheetLeftPageIndex ="+Main.controller.SheetLeftPageIndex+"  SheetRightPageIndex="+Main.controller.SheetRightPageIndex);
            if(shotPage==Main.controller.SheetLeftPageIndex || shotPage==Main.controller.SheetRightPageIndex)
                return true;
            else
                return false;
        }
        else
        {
            // Single-page modes compare only against CurrentSlice.
            if(shotPage==Main.controller.CurrentSlice)
                return true;
            else
                return false;
        }
    }
    /**
     * Writes into the existing layout params, so the view must already have been added with
     * params; getLayoutParams is null before that.
     */
    public void reScaling(int w,int h)
    {
        this.getLayoutParams().width=w;
        this.getLayoutParams().height=h;
        this.requestLayout();
    }
}
