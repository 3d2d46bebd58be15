package jalsanor.hamastars.ebook;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by animating its bottom margin: a hidden view is shown and its margin
 * goes from minus its height to 0; a shown view goes from 0 to minus its height and is then
 * hidden (GONE). The view's LayoutParams must be MarginLayoutParams.
 */
public class ExpandAnimation extends Animation {

	private final View view;
	private final ViewGroup.MarginLayoutParams params;
	private final int marginStart, marginEnd;
	private final boolean collapse;
	private boolean finished = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		this.view = view;
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		collapse = view.getVisibility() == View.VISIBLE;
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = view.getMeasuredHeight();
		marginStart = collapse ? 0 : -height;
		marginEnd = collapse ? -height : 0;
		params.bottomMargin = marginStart;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			view.requestLayout();
		} else if (!finished) {
			finished = true;
			params.bottomMargin = marginEnd;
			view.requestLayout();
			if (collapse) {
				view.setVisibility(View.GONE);
			}
		}
	}
}
