/*
 * Shows one question's text in a RelativeLayout that holds two TextViews. The text is split at its
 * first period into a number prefix and a body. Both views sit at the top-left corner, and the
 * body's left padding keeps it clear of the number. parseXml reads position ratios, font size,
 * color and an optional drawable background from the dictionary, then MakeText builds the views.
 * reScaling scales the font by the ratio of the new parent width to the original one.
 * switchLanguage re-splits the text for the current language, and release detaches the views and
 * recycles the background bitmap.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TextViewObject  extends RelativeLayout implements ScaleAbleObject
{
	String DEV="TextViewObject";
	public RelativeLayout.LayoutParams layoutParams;
	public TextView  contentTextView,questionNumberView;
	public RelativeLayout.LayoutParams  tlayout;
	public int parentWidth=0;
	public int parentHeight=0;
	private double scaleX,scaleY,scaleW,scaleH;
	private int questionNumberWidth;
	protected HashMap<String, Object> attributeDictionary;
	Context context;
	public int color;
	int gravity,textSize=27,textColor=Color.BLACK,textInitialSize,paddingValue;
	String text;
	public TextViewObject(Context context) 
	{
		super(context);
		this.context = context;
		
		// Phones get text size 20 and bottom padding 10, and other platforms get 27 and 25.
		if (Config.platForm == GlobalSetting.PlatForm.Phone)
		{
			textSize = 20;
			textInitialSize = textSize;
			paddingValue=10;
		}
		else
		{
			textSize = 27;
			textInitialSize = textSize;
			paddingValue=25;
		}
	}
	
	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		this.attributeDictionary = dic;
	}
	
	public void intital(int parentW, int parentH) {
			this.parentWidth = parentW;
			this.parentHeight = parentH;
			
			parseXml();
	}
	
	public void parseXml()
	{
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (Config.useSAXPaser)
		{
			this.scaleX = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleY = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
			this.scaleW = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleH = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
			this.color = Integer.parseInt(this.attributeDictionary.get("BorderColor").toString());			
				
			
		}
		layoutParams.leftMargin = (int) (this.parentWidth * scaleX);
		layoutParams.topMargin = (int) (this.parentHeight * scaleY);
	 	layoutParams.width = (int) (this.parentWidth * scaleW);
	 	layoutParams.height = (int) (this.parentHeight * scaleH);
	 	
	 	// FontSize overrides the platform default. textInitialSize keeps the result as the base
	 	// for reScaling.
	 	if (attributeDictionary.containsKey("FontSize"))
	 		textSize = Integer.parseInt(this.attributeDictionary.get("FontSize").toString());
	 	textInitialSize = textSize;
		
	 	if (attributeDictionary.containsKey("Color"))
			textColor = Integer.parseInt(this.attributeDictionary.get("Color").toString());
	 	
	 	// Only names starting with "drawable:" are handled. The text after the nine-character
	 	// prefix is parsed as an integer resource id.
	 	if (attributeDictionary.containsKey("XFileName") && 
				!this.attributeDictionary.get("XFileName").toString().equals("") && this.attributeDictionary.get("XFileName").toString() != null)
		{
			String XFileName = this.attributeDictionary.get("XFileName").toString();
			
			//example: "drawable:2130837717"	
			if (XFileName.startsWith("drawable:"))
			{				
				XFileName = XFileName.substring(9, XFileName.length());
				// The decoded bitmap is kept in a field so that release can recycle it.
				backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),Integer.parseInt(XFileName));
				this.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
			}			
		}
	 	
	 	setLayoutParams(layoutParams);
	 	
	 	MakeText(); 
	}

	Bitmap backgroundBitmap;
	public void reScaling(int parentW, int parentH) 
	{
		layoutParams.leftMargin = (int) (parentW * scaleX);
        // Top and height round up with ceil, while left and width truncate.
        layoutParams.topMargin = (int) Math.ceil(parentH * scaleY);
        layoutParams.width = (int) (parentW * scaleW);
        layoutParams.height = (int) Math.ceil(parentH * scaleH);
        
        // Needs a nonzero parentWidth from intital. For example, initial size 27, original width
        // 1000 and new width 800 give 21.6, which truncates to 21.
        textSize = (int) (textInitialSize * ((double)parentW/parentWidth));      
        
        // The views exist only if MakeText found non-empty text.
        if (contentTextView != null)
        	contentTextView.setTextSize(textSize);
        if (questionNumberView != null)
        	questionNumberView.setTextSize(textSize);
        
	}
	
	public void MakeText()
	{		
		setTextByLanguage();
		
		// 40 is the default number-column width. updateText sets it to 0 when the text has no
		// period.
		questionNumberWidth = 40;

		if (text != null && !text.equals(""))
		{						

			questionNumberView = new TextView(context);
			contentTextView = new TextView(context);
			// updateText runs before the padding is set, so questionNumberWidth already matches
			// the prefix.
			updateText(text);
			
			contentTextView.setTextSize(textSize);
			questionNumberView.setTextSize(textSize);

			questionNumberView.setTextColor(textColor);
			questionNumberView.setSingleLine(false);   
			questionNumberView.setPadding(0, 0, 0, 0);   
			
	        // Both views fill the parent width at margin 0, so they overlap.
	        RelativeLayout.LayoutParams tlayout1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT);		
			tlayout1.topMargin = 0;
			tlayout1.leftMargin = 0; 
			this.addView(questionNumberView, tlayout1);

			contentTextView.setTextColor(textColor);
			contentTextView.setSingleLine(false); 					
			if (questionNumberWidth == 0)
				contentTextView.setPadding(0, 0, 0, 0);   
			else
			{   // widen the number column for longer number prefixes
				// A three-character prefix such as "12." gives 50 times scaledTextValue, and a
				// four-character one gives 63 times it. Other lengths, such as "5.", keep the
				// unscaled 40.
				if (questionNumberView.getText().toString().length() == 3)
					questionNumberWidth = (int) (50*Config.scaledTextValue);
				else if (questionNumberView.getText().toString().length() == 4)
					questionNumberWidth = (int) (63*Config.scaledTextValue);
				// The padding is the number width on the left, 15 on the right and paddingValue at
				// the bottom.
				contentTextView.setPadding(questionNumberWidth, 0, 15, paddingValue); 
			}
			
			RelativeLayout.LayoutParams tlayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			tlayout.topMargin = 0;
			tlayout.leftMargin = 0; 
			this.addView(contentTextView, tlayout);
			
			// The Gravity value is parsed as an integer and applied to both views. Without it,
			// both are left-aligned.
			if (attributeDictionary.containsKey("Gravity"))
			{
				contentTextView.setGravity(Integer.parseInt(this.attributeDictionary.get("Gravity").toString()));
				questionNumberView.setGravity(Integer.parseInt(this.attributeDictionary.get("Gravity").toString()));
			}
			else
			{
				contentTextView.setGravity(Gravity.LEFT);
				questionNumberView.setGravity(Gravity.LEFT);
			}
			
			// OffsetX shifts the left margin of both views by the same amount.
			if (attributeDictionary.containsKey("OffsetX"))
			{
				int offsetX = Integer.parseInt(this.attributeDictionary.get("OffsetX").toString());
				tlayout.leftMargin = offsetX;
				tlayout1.leftMargin = offsetX;
			}			
		}
	}

	public void release() {
		this.removeAllViews();
		// backgroundBitmap is set to null after recycling, so a second release does not recycle it
		// again.
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		    backgroundBitmap = null;
		}
	}

	/**
	 * Requires MakeText to have created both views, which happens only when text was non-empty.
	 */
	public void switchLanguage() {

		setTextByLanguage();
		updateText(text);
		
		contentTextView.invalidate();
		questionNumberView.invalidate();		
	}
	
	private void updateText(String text)
	{
		// indexOf returns -1 when there is no period, so pre is "" and post is the whole text. For
		// example, "12.What" splits into "12." and "What".
		String pre = text.substring(0, text.indexOf(".") + 1);
		String post = text.substring(text.indexOf(".") + 1, text.length());
		
		questionNumberView.setText(pre);
		contentTextView.setText(post);
		// Only sets the width to 0. A non-empty prefix leaves questionNumberWidth as it was.
		if (pre.equals(""))
			questionNumberWidth = 0;
	}
	
	private void setTextByLanguage()
	{
		// The tw state reads "Text" only if its value is non-null. Other states prefer "Text2" and
		// fall back to "Text". If no key matches, text keeps its previous value, which is null at
		// first.
		if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
		{
			if (attributeDictionary.containsKey("Text") && attributeDictionary.get("Text")!=null)
				text = attributeDictionary.get("Text").toString();
		}
		else
		{
			if (attributeDictionary.containsKey("Text2"))
				text = attributeDictionary.get("Text2").toString();
			else if (attributeDictionary.containsKey("Text"))
				text = attributeDictionary.get("Text").toString();
		}		
	}
	
	
}
