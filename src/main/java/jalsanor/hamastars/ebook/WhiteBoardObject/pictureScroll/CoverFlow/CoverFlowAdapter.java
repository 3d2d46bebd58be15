package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter a CoverFlow takes: subclasses give the item views, and this wraps each one in a
 * CoverFlowItemWrapper, the child type CoverFlow transforms.
 */
public abstract class CoverFlowAdapter extends BaseAdapter
{
    @Override
    public final View getView(int i, View reuseableView, ViewGroup viewGroup)
    {
        CoverFlowItemWrapper wrapper = reuseableView instanceof CoverFlowItemWrapper ? (CoverFlowItemWrapper)reuseableView : null;
        View item = getCoverFlowItem(i, wrapper == null ? null : wrapper.getWrappedView(), viewGroup);
        if (wrapper == null)
        {
            wrapper = new CoverFlowItemWrapper(viewGroup.getContext());
        }
        wrapper.setWrappedView(item);
        return wrapper;
    }
    
    /** The view for position i; reuseableView is an earlier result that may be filled again, or null. */
    public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);
}
