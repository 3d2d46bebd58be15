/*
 * Shows a text box with a drawn rectangular border on a whiteboard page. Bounds, border color and
 * text come either from attributeDictionary (when Config.useSAXPaser is set) or from the
 * whiteboard object currently exposed by Main.bookXmlDecoder. There are two set-up paths.
 * intital(width, height) runs parseXml and then MakeText, which adds rich text or a prerendered
 * image depending on Config.initialTextMode. The four-argument intital uses the
 * Left/Top/Width/Height keys and a plain TextView. dispatchDraw draws the children, then strokes
 * the border over the full layout size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TextObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject
{
private static final String DEV = "TextObject";
private double scaleX, scaleY, scaleW, scaleH;
protected HashMap<String, Object> attributeDictionary;
public LayoutParams layoutParams;
public int parentWidth  = 0;
public int parentHeight  = 0;
/**
 * The border color used by dispatchDraw. The four-argument intital never sets it, so it stays 0
 * there, which draws a fully transparent border.
 */
public int color;

public TextObject(Context context)
{
    super(context);
}

public void setAttributeDictionary(HashMap<String, Object> value)
{
    attributeDictionary = value;
}
public void intital(int parentWidth, int parentHeight)
{
	DebugMessage.functionLog(DEV, "intital");
    this.parentWidth = parentWidth;
    this.parentHeight = parentHeight;
    parseXml();
}
/**
 *  以指定的字型大小與顏色建立文字，字型大小會存入 attributeDictionary 的 PixelSize
 * @param parentWidth
 * @param parentHeight
 * @param textFontSize
 * @param textFontColor
 */
public void intital(int parentWidth, int parentHeight, String textFontSize, String textFontColor)
{
		DebugMessage.functionLog(DEV, "intital");
	    this.parentWidth = parentWidth;
	    this.parentHeight = parentHeight;
	    // Stores the font size in the caller's map, where dispatchDraw reads it back as the border
	    // stroke width in SAX mode.
	    attributeDictionary.put("PixelSize", textFontSize);
	    // Example: Left 100 with InitialTargetSize.Width 1000 gives scaleX 0.1, which is
	    // leftMargin 80 on an 800-pixel parent.
	    scaleX = Double.parseDouble(attributeDictionary.get("Left").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("Top").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		
	    setLayoutParams(layoutParams);
	    
	    TextView textView = new TextView(getContext());
	    textView.setText(attributeDictionary.get("TextString").toString());
	    // The color string is parsed as a double and truncated to an int ARGB value. The size is
	    // truncated the same way, so "12.7" becomes 12 sp.
	    textView.setTextColor(Double.valueOf(textFontColor).intValue());	    
	    textView.setTextSize(Double.valueOf(textFontSize).intValue());
	    addView(textView);
}

@Override
public void dispatchDraw(Canvas canvas)
{
	super.dispatchDraw(canvas);
	Paint paint = new Paint();
	paint.setStyle(Paint.Style.STROKE);
	// In SAX mode PixelSize must be present, or this draw call fails. The intital(width, height)
	// path does not add it.
	if (Config.useSAXPaser)
		paint.setStrokeWidth(Float.parseFloat(attributeDictionary.get("PixelSize").toString()));
	else
		paint.setStrokeWidth((float)Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth());
	paint.setColor(color);
	// The border covers the view's own layout size, starting from its top-left corner.
	Rect r = new Rect(0, 0, layoutParams.width, layoutParams.height);
	canvas.drawRect(r, paint);
}

public void parseXml()
{
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    if(Config.useSAXPaser)
   	{
    	scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
    	scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
    	scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
    	scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
    	// BorderColor must be plain integer text, because parseInt takes no hex prefix.
    	color = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
   	}
    else
    {
    	// The casts make these divisions floating point. Example: X 100 over width 1000 gives 0.1
    	// instead of an integer result.
    	scaleX = (double)Main.bookXmlDecoder.getWhiteboardObjectX() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
    	scaleY = (double)Main.bookXmlDecoder.getWhiteboardObjectY() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
    	scaleW = (double)Main.bookXmlDecoder.getWhiteboardObjectWidth() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
    	scaleH = (double)Main.bookXmlDecoder.getWhiteboardObjectHeight() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
    	color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();
    }
    
    
    layoutParams.leftMargin = (int)(parentWidth * scaleX);
    layoutParams.topMargin = (int)(parentHeight * scaleY);
    layoutParams.width = (int)(parentWidth * scaleW);
    layoutParams.height = (int)(parentHeight * scaleH);

    setLayoutParams(layoutParams);

    // The text is built after the layout, once the view's size is known.
    MakeText();
}

/**
 * Updates the existing layoutParams in place without calling setLayoutParams or requestLayout.
 */
public void reScaling(int parentWidth, int parentHeight)
{
    layoutParams.leftMargin = (int)(parentWidth * scaleX);
    layoutParams.topMargin = (int)(parentHeight * scaleY);
    layoutParams.width = (int)(parentWidth * scaleW);
    layoutParams.height = (int)(parentHeight * scaleH);
}

public void MakeText()
{
    // If the mode is neither createText nor loadTextImage, the box gets no content, only its
    // border.
    if(Config.initialTextMode == GlobalSetting.TextObjectMode.createText)
    {
        RechTextView rechTextView = new RechTextView(getContext());
        if (Config.useSAXPaser)
        {
        	// Rtf is used when present; otherwise the plain TextString is handed to setXml.
        	Object rtf = attributeDictionary.get("Rtf");
        	String xml = rtf == null ? null : rtf.toString();
        	if(xml==null)
        		xml = attributeDictionary.get("TextString").toString();
        	
        	rechTextView.setXml(xml);
        }
        else
        {
        	rechTextView.setXml(Main.bookXmlDecoder.getWhiteboardObjectRtf());
        }
			
        addView(rechTextView);
    }
    else if(Config.initialTextMode == GlobalSetting.TextObjectMode.loadTextImage)
    {
        if(Config.useSAXPaser)
        {
	        // Shows a prerendered image of the text, named by CharSetImg, as the background
	        // instead of laying out text.
	        setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage(attributeDictionary.get("CharSetImg").toString())));
        }
        else
        {
        	setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage(Main.bookXmlDecoder.getWhiteoboardObejctCharSetImg())));
        }
    }
}

public String getIdentifier()
{
    return attributeDictionary.get("Identifier").toString();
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
