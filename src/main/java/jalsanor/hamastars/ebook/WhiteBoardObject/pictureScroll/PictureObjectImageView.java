/*
 * Frame holding one image that is stretched to fill whatever size its layout parameters give it.
 * It takes every touch from its children and, when touched, copies its data map onto the parent's
 * tag, so the parent can tell which picture was touched. reScaling and setImage share one
 * LayoutParams object, so a size set before the image arrives is applied when it is added.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class PictureObjectImageView extends RelativeLayout {
	private HashMap<String, Object> hash;
	public int height;
	public int width;
	public RelativeLayout.LayoutParams imageLayoutParams;
	String DEV = "PictureObjectImageView";
	Context context;
	private ImageView imageView;

	public PictureObjectImageView(Context context) {
		super(context);
		this.context = context;
		imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public void reScaling(int width, int height) {
		imageLayoutParams.width = width;
		imageLayoutParams.height = height;
		if (imageView != null)
			imageView.setLayoutParams(imageLayoutParams);
	}

	/**
	 * Call only once: the same ImageView is added each time, and adding a view that already has a
	 * parent throws IllegalStateException.
	 */
	public void setImage(Bitmap bitmap) {
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setImageBitmap(bitmap);
		addView(imageView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (hash != null) {
			((View) getParent()).setTag(hash);
		}
		return super.onTouchEvent(event);
	}

	public HashMap<String, Object> getHash() {
		return hash;
	}

	/**
	 * A null or any HashMap is stored as is, since the generic types are not checked at run time;
	 * any other object is wrapped, so "a.png" becomes a map holding "a.png" under "XFileName".
	 */
	public void setHash(Object _hash) {
		try {
			this.hash = (HashMap<String, Object>) _hash;
		} catch (java.lang.ClassCastException e) {
			hash = new HashMap<String, Object>();
			hash.put("XFileName", _hash.toString());
		}
	}

}
