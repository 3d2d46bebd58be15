package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;

/** Holds one CoverFlow item view and takes its size, so the CoverFlow lays out and transforms the wrapper. */
public class CoverFlowItemWrapper extends FrameLayout
{
    private View wrappedView;
    
    public CoverFlowItemWrapper(Context context)
    {
        super(context);
    }
    
    public View getWrappedView()
    {
        return wrappedView;
    }
    
    /** The item's own layout params (its size) become the wrapper's params in the CoverFlow. */
    public void setWrappedView(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null)
        {
            setLayoutParams(new Gallery.LayoutParams(params.width, params.height));
        }
        // re-added every time: the item's params are the CoverFlow's kind and are converted on adding
        removeAllViews();
        wrappedView = view;
        addView(view);
    }
}
