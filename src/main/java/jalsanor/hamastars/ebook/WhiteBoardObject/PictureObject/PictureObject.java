package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;

/**
 * A picture of the page (PictureObjectFormatter): the XFileName image as background, placed by
 * ratios of the design size. Without a loadable image it keeps no background, and callers drop it.
 */
public class PictureObject extends WhiteBoardObjectBase implements ScaleAbleObject{
	protected HashMap<String, Object> attributeDictionary;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double outX = 0, outY = 0;

	public PictureObject(Context context){
		super(context);
	}

	/** Offset in design units added to the location (an introduction's background position). */
	public void setOutXY(double x, double y){
		outX = x;
		outY = y;
	}

	public void setAttributeDictionary(HashMap<String, Object> dic){
		attributeDictionary = dic;
	}

	/** setAttributeDictionary (and setOutXY) first. */
	public void intital(int parentW, int parentH){
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();
	}

	private void parseXml(){
		double targetW = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetH = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / targetW;
		scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / targetH;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetW;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetH;
		identifier = attributeDictionary.get("Identifier").toString();

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setBounds(parentWidth, parentHeight);
		setLayoutParams(layoutParams);

		Object xFileName = attributeDictionary.get("XFileName");
		if (xFileName != null && xFileName.toString().length() > 0) {
			backgroundBitmap = Main.loader.LoadImage(xFileName.toString());
		}
		if (backgroundBitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
		}
		parentParams = new FrameLayout.LayoutParams(parentWidth, parentHeight);
		setAttributes(attributeDictionary);
	}

	private void setBounds(int width, int height){
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
	}

	@Override
	public void reScaling(int width, int height){
		parentWidth = width;
		parentHeight = height;
		setBounds(width, height);
		if (parentParams != null) {
			parentParams.width = width;
			parentParams.height = height;
		}
		setLayoutParams(layoutParams);
	}

	@Override
	public void release(){
		super.release();
		setBackgroundDrawable(null);
		Bitmap bitmap = backgroundBitmap;
		backgroundBitmap = null;
		bm = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
