package jalsanor.hamastars.ebook.ImageViewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * The image viewer's pager. While the current page's image is zoomed in and can still move in the
 * drag direction, the drag goes to the image; otherwise it turns the page.
 */
public class GalleryViewPager extends ViewPager
{
	/** Pages are ContainerLayouts (instant download) rather than bare ScaleImages. */
	public boolean isInstantDownload = false;
	private SparseArray<View> pageObjects = new SparseArray<View>();
	private float lastX;

	public GalleryViewPager(Context context)
	{
		super(context);
	}

	/**
	 * Called by the adapter for each page it instantiates.
	 */
	public void setObjectForPosition(View object, int position)
	{
		pageObjects.put(position, object);
	}

	private ScaleImage currentImage()
	{
		View page = pageObjects.get(getCurrentItem());
		if (page == null)
			return null;
		return isInstantDownload ? ((ContainerLayout) page).imageView : (ScaleImage) page;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		float dx = lastX - x;
		lastX = x;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			ScaleImage image = currentImage();
			if (image != null && image.canPan(dx))
				return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
