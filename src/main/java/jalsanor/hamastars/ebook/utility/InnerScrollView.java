package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside another one. It keeps the drag while it can scroll, and hands it to
 * parentScrollView once its content reaches the top or bottom edge.
 */
public class InnerScrollView extends ScrollView {
	public ScrollView parentScrollView;
	private float lastY;

	public InnerScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			allowParentScroll(false);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// Pulled down at the top, or pushed up at the bottom.
			allowParentScroll((dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1)));
		}
		return super.onTouchEvent(ev);
	}

	private void allowParentScroll(boolean allow) {
		if (parentScrollView != null)
			parentScrollView.requestDisallowInterceptTouchEvent(!allow);
	}
}
