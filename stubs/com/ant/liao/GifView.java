// A small replacement for the com.ant.liao.GifView library view, written from the app's calls: shows
// GIF bytes and plays them, decoded by the framework's ImageDecoder into an AnimatedImageDrawable.
package com.ant.liao;

import java.io.IOException;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

public class GifView extends ImageView {

	public enum GifImageType { SYNC_DECODER }

	public GifView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	/** Decodes the GIF now and starts playing it in a loop. */
	public void setGifImage(byte[] gif) {
		try {
			Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(gif));
			setImageDrawable(drawable);
			if (drawable instanceof AnimatedImageDrawable)
				((AnimatedImageDrawable) drawable).start();
		} catch (IOException e) {
			Log.e("GifView", "cannot decode GIF: " + e);
		}
	}

	/** setGifImage always decodes synchronously, so the type changes nothing. */
	public void setGifImageType(GifImageType type) {
	}

	/** Stops playing and lets go of the frames. */
	public void destroy() {
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimatedImageDrawable)
			((AnimatedImageDrawable) drawable).stop();
		setImageDrawable(null);
	}
}
