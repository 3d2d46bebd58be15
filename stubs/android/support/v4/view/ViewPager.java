// A small replacement for the support library's android.support.v4.view.ViewPager, written from the
// app's calls: a horizontal pager that keeps the current page and its neighbours from the adapter,
// lays them side by side, moves by swipe (with fling) or setCurrentItem, and reports to a listener.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int IDLE = 0, DRAGGING = 1, SETTLING = 2;

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	/** Page objects from instantiateItem, by position. */
	private final SparseArray<Object> items = new SparseArray<Object>();
	private int current;
	private int pageMargin;
	private int scrollState = IDLE;
	private final Scroller scroller;
	private final int touchSlop, minFling;
	private VelocityTracker velocity;
	private float downX, downY, lastX;
	private boolean dragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledPagingTouchSlop();
		minFling = conf.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null)
			for (int i = items.size() - 1; i >= 0; i--)
				this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
		items.clear();
		this.adapter = adapter;
		current = adapter == null ? 0 : Math.max(0, Math.min(current, adapter.getCount() - 1));
		populate();
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setPageMargin(int marginPixels) {
		pageMargin = marginPixels;
		requestLayout();
	}

	public int getCurrentItem() {
		return current;
	}

	/** Jumps to the page; ignored while there is no adapter or no page. */
	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() <= 0)
			return;
		scroller.abortAnimation();
		select(item);
		scrollTo(current * pageWidth(), 0);
		setScrollState(IDLE);
	}

	private int pageWidth() {
		return getWidth() + pageMargin;
	}

	private void select(int item) {
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != current;
		current = item;
		populate();
		if (changed && listener != null)
			listener.onPageSelected(item);
	}

	/** Keeps pages current-1..current+1 instantiated and destroys the others. */
	private void populate() {
		if (adapter == null)
			return;
		for (int i = items.size() - 1; i >= 0; i--) {
			int position = items.keyAt(i);
			if (Math.abs(position - current) > 1 || position >= adapter.getCount()) {
				Object object = items.valueAt(i);
				items.removeAt(i);
				adapter.destroyItem(this, position, object);
			}
		}
		for (int p = Math.max(0, current - 1); p <= Math.min(adapter.getCount() - 1, current + 1); p++)
			if (items.indexOfKey(p) < 0)
				items.put(p, adapter.instantiateItem(this, p));
		requestLayout();
	}

	private int positionOf(View child) {
		for (int i = 0; i < items.size(); i++)
			if (adapter.isViewFromObject(child, items.valueAt(i)))
				return items.keyAt(i);
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = adapter == null ? -1 : positionOf(child);
			if (position < 0)
				continue;
			int left = position * (width + pageMargin);
			child.layout(left, 0, left + width, b - t);
		}
		if (!dragging && scroller.isFinished())
			scrollTo(current * pageWidth(), 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int pageWidth = pageWidth();
		if (listener != null && pageWidth > 0 && l >= 0)
			listener.onPageScrolled(l / pageWidth, (float) (l % pageWidth) / pageWidth, l % pageWidth);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		} else if (scrollState == SETTLING) {
			setScrollState(IDLE);
		}
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (listener != null)
				listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = !scroller.isFinished();
			if (dragging) {
				scroller.abortAnimation();
				setScrollState(DRAGGING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			lastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			setScrollState(DRAGGING);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0)
			return false;
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			if (dragging) {
				int max = (adapter.getCount() - 1) * pageWidth();
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				float vx = velocity.getXVelocity();
				float pages = (float) getScrollX() / pageWidth();
				int target = vx < -minFling ? (int) pages + 1 : vx > minFling ? (int) pages : Math.round(pages);
				dragging = false;
				select(target);
				scroller.startScroll(getScrollX(), 0, current * pageWidth() - getScrollX(), 0, 300);
				setScrollState(SETTLING);
				postInvalidateOnAnimation();
			}
			velocity.recycle();
			velocity = null;
			break;
		}
		return true;
	}
}
