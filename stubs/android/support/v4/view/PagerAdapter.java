// A small replacement for the support library's android.support.v4.view.PagerAdapter, written from
// the app's calls: what a ViewPager asks of its pages.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

	public abstract int getCount();

	/** Adds the page for position to container and returns its key object. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/** Removes the page with that key object from container. */
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);
}
