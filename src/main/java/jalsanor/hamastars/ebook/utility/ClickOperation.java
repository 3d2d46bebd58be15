/*
 * Shows, hides or briefly flashes highlight overlays. Each method takes an Object and silently
 * ignores anything that is not an ImageView; hide and play also log a null argument, but show does
 * not.
 */
package jalsanor.hamastars.ebook.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public class ClickOperation
{
	static final String	DEV	= "ClickOperation";

	public static void showHighLight(Object oview)
	{
		String FUNC = "showHighLight";

		if (oview != null)
		{
			if (oview instanceof ImageView)
			{
				ImageView view = (ImageView) oview;
				view.setVisibility(View.VISIBLE);
				// Raises the highlight above its siblings so it is drawn over the item it marks.
				view.bringToFront();
				DebugMessage.informationLog(DEV, FUNC, "showHighLight");
			}
		}
	}

	public static void hideHighLight(Object oview)
	{
		String FUNC = "hideHighLight";

		if (oview == null)
		{
			DebugMessage.informationLog(DEV, FUNC, "view == null");
		}
		else
		{
			if (oview instanceof ImageView)
			{
				ImageView view = (ImageView) oview;
				view.setVisibility(View.GONE);
				DebugMessage.informationLog(DEV, FUNC, "hideHighLight");
			}
		}
	}

	public static void playClickHighLight(final Object oview)
	{
		String FUNC = "playClickHighLight";

		if (oview == null)
		{
			DebugMessage.informationLog(DEV, FUNC, "view == null");
		}
		else
		{
			if (oview instanceof ImageView)
			{
				final ImageView view = (ImageView) oview;
				
				DebugMessage.informationLog(DEV, FUNC, "playClickHighLight");
				// Animates the passed view's alpha property, so the view must already be visible
				// for the flash to show.
				final ObjectAnimator anim0 = ObjectAnimator.ofFloat(oview, "alpha", 0f, 1f);
				anim0.setDuration(60);
				// Fade-out starts only when the 60 ms fade-in ends, so the two never overlap; the
				// view ends at alpha 0 but keeps its visibility.
				anim0.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						final ObjectAnimator anim1 = ObjectAnimator.ofFloat(oview, "alpha", 1f, 0f);
						anim1.setDuration(80);
						anim1.start();
					}
				});
				anim0.start();
			}
		}
	}
}
