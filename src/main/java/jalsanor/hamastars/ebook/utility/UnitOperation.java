package jalsanor.hamastars.ebook.utility;

import android.content.Context;

public class UnitOperation {

	/** Converts a size in pixels to scaled pixels (sp) for the device's font scale. */
	public static float pixel2Sp(Context context, float pixel) {
		return pixel / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
