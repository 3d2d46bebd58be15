/*
 * ScrollView that never intercepts touch events, so each touch goes first to its child views.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

class OutterScrollView extends ScrollView {

	public OutterScrollView(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

}
