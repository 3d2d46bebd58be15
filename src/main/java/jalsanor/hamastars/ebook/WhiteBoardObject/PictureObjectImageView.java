/*
 * Wraps one FIT_XY ImageView that stretches a bitmap to the size given by reScaling. Every touch
 * is intercepted here, and when a hash is set, touching the view stores that hash as the tag of
 * the parent view.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class PictureObjectImageView extends RelativeLayout {
	private ImageView imageView;
	public RelativeLayout.LayoutParams imageLayoutParams;
	String DEV = "PictureObjectImageView";
	public int width;
	public int height;
	Context context;
	private HashMap<String, Object> hash;
	
	public PictureObjectImageView(Context context) {
		super(context);
		this.context =context; 
		imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Changes only the held params; call this before setImage, which applies them to the image
	 * view.
	 */
	public void reScaling(int width, int height){
		this.imageLayoutParams.width = width;
		this.imageLayoutParams.height = height;
	}
	
	/**
	 * Meant to be called once: adding the same ImageView a second time makes addView throw, since
	 * it already has a parent.
	 */
	public void setImage(Bitmap bitmap) {
		this.imageView.setLayoutParams(this.imageLayoutParams);
		this.imageView.setImageBitmap(bitmap);
		this.addView(imageView);
	}
	
	/** 	 
	* @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)	 	 
	*/ 
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		// Returning true routes every touch to this view's onTouchEvent, so the child image view
		// never receives one.
		return true; 
	} 
	
	/** 	 
	* @see android.view.View#onTouchEvent(android.view.MotionEvent)	 	 
	*/
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getParent is cast to View, so the parent must be a View.
		if(hash != null){
			((View) getParent()).setTag(hash);
		}
		
		return super.onTouchEvent(ev);
	}


	public HashMap<String, Object> getHash() {
		return hash;
	}


	/**
	 * A map is stored as is, and null also passes the cast and clears the hash. Any other object
	 * throws ClassCastException and is wrapped in a new map that holds its toString under
	 * XFileName.
	 */
	public void setHash(Object hash) {
		try {

			this.hash = (HashMap<String, Object>) hash;
		} catch (ClassCastException e) {
			this.hash= new HashMap<String,Object>();
			this.hash.put("XFileName", hash.toString());
		}
	}

}
