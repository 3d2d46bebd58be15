/*
 * Supplies scroller items: each is a RelativeLayout around an inner layout whose background is one
 * of the drawables, sized to imageWidth by imageHeight. When endless scrolling is on, the count is
 * Integer.MAX_VALUE and positions wrap around the image count. CoverFlowObject fills in the public
 * fields before it attaches the adapter.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;

public class CustomCoverFlowAdapter extends CoverFlowAdapter
{
    
    // 图片内容
    public Drawable[] imageArray = null;
    
    // 显示的图片尺寸
    public int imageWidth = 0;
    
    public int imageHeight = 0;
    
    public boolean isInfiniteScrollEnabled = false;
    
    public int type = CoverFlow.TYPE_COVERFLOW;
    
    public CoverFlow coverFlow = null;
    
    @Override
    public int getCount()
    {
        // The endless count lets the Gallery scroll for a very long way; getCoverFlowItem maps
        // each position back to an image.
        return isInfiniteScrollEnabled ? Integer.MAX_VALUE : imageArray.length;
    }
    
    @Override
    public Integer getItem(int i)
    {
        return i;
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup)
    {
        CustomViewGroup customViewGroup = null;
        
        // Wraps the position to an image index; for example, position 7 with 3 images gives 1. A
        // negative remainder is shifted up by the count.
        i %= imageArray.length;
        
        if (i < 0)
        {
            i = i + imageArray.length;
        }
        
        // A reused view is assumed to be one this method built earlier.
        if (reuseableView != null)
        {
            customViewGroup = (CustomViewGroup)reuseableView;
        }
        else
        {
            customViewGroup = new CustomViewGroup(viewGroup.getContext());
        }
        
        // Sets the size on every call, so new imageWidth and imageHeight values from reScaling
        // reach reused views as well.
        customViewGroup.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
        
        customViewGroup.getImageLayout().setBackgroundDrawable(imageArray[i]);
        
        return customViewGroup;
    }
    
    /**
     * 扩展RelativeLayout版本的ViewGroup.
     */
    private class CustomViewGroup extends RelativeLayout
    {
        
        /**
         * Inner layout that fills the wrapper and shows the image as its background.
         */
        private RelativeLayout image;
        
        private CustomViewGroup(Context context)
        {
            super(context);
            
            image = new RelativeLayout(context);
            RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            image.setLayoutParams(imageParams);
            
            addView(image);
        }
        
        private RelativeLayout getImageLayout()
        {
            return image;
        }
        
    }
    
}
