/*
 * Places a hand-finger marker image on a whiteboard page at a point worked out from a left/top
 * offset. Call setAttributeDictionary and setTextPositionDictionaryArrayAttribute first, then
 * initial, which stores the parent size and offset and calls parseXml. When Config.useSAXPaser is
 * set, parseXml reads both maps. It turns the offset into fractions of the textPosition width and
 * height, and the marker size into fractions of InitialTargetSize. It then sets the layout and
 * background. reScaling applies the same stored fractions to a new parent size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class SearchHandObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject{
	
	protected String patheffectname;
	protected HashMap<String, Object> attributeDictionary;
	protected HashMap<String, Object> textPositionDictionaryArrayAttribute;
	
	public RelativeLayout.LayoutParams layoutParams;
	
	public int parentWidth = 0;
	public int parentHeight = 0;
	
	/**
	 * Offset given to initial and read by parseXml; it is in the same units as the textPosition
	 * width and height.
	 */
	private int left,top;
	/**
	 * Fractions of the reference size; multiplying by the parent size gives pixels. They stay 0
	 * unless the Config.useSAXPaser branch runs.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	
	public SearchHandObject(Context context) {
		super(context);
	}
	public void initial(int width, int height, int left, int top)
	{
		this.parentWidth = width;
		this.parentHeight = height;
		this.left = left;
		this.top = top;
		parseXml();
	}
	public void setAttributeDictionary(HashMap<String, Object> value)
	{
		attributeDictionary = value;
	}
	// 設定描述搜尋位置的 textPosition 資料
	public void setTextPositionDictionaryArrayAttribute(HashMap<String, Object> value)
	{
		textPositionDictionaryArrayAttribute = value;
	}
	
	public void parseXml()
	{
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(Config.useSAXPaser)
		{
			//由兩個數據的差量決定手指的位置
			scaleX = (left -35 - 18 )/(Double.parseDouble(textPositionDictionaryArrayAttribute.get("width").toString()));
			// Example: left 153 gives 153-35-18 = 100. With a textPosition width of 1000, scaleX
			// is 0.1, so an 800-pixel-wide parent puts the marker at leftMargin 80. scaleY works
			// the same way, subtracting 35+17 from top.
			scaleY = (top - 35 - 17)/(Double.parseDouble(textPositionDictionaryArrayAttribute.get("height").toString()));
			// The marker is 50 units square in InitialTargetSize terms. Example:
			// InitialTargetSize.Width 1000 gives scaleW 0.05, which is 40 pixels on an 800-pixel
			// parent.
			scaleW = 50 / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = 50 / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		setLayoutParams(layoutParams);
		
		setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("hand_finger2.png")));
	}
	/**
	 * Changes the existing layoutParams in place without calling setLayoutParams or requestLayout.
	 * It needs parseXml to have run first so that layoutParams is not null.
	 */
	public void reScaling(int parentWidth, int parentHeight)
	{
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
	}
	public String getIdentifier()
	{
		// This object has no identifier of its own, so it always returns an empty string.
		return "";
	}
	public int getLayerIndex()
	{
		int index = 0;
		// The layer defaults to 0 when LayerIndex is absent. Non-integer text makes parseInt throw
		// NumberFormatException.
		if(attributeDictionary.containsKey("LayerIndex")) index = Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		return index;
	}
}
