/*
 * Editable text area for a sticky note, built around a transparent CustomEditText whose text is
 * mirrored into the attribute dictionary under "Contents". Every edit writes the dictionary and,
 * if an image section was set, sends the page note. initial seeds the key from the current text,
 * and initialFromDic loads the stored text into the field, which also fires the watcher.
 * setAttributeDictionary must come before any of these and before the first edit, since the
 * dictionary is used without a check. reScaling fits the field into the same inset frame the
 * drawing view uses.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class StickyTextView extends RelativeLayout{
    ImageSection imageSection;
	private CustomEditText editText;
	private android.widget.RelativeLayout.LayoutParams layout;
	protected HashMap<String, Object> attributeDictionary;
	private String text;
	Context context;
	final String DEV="StickyTextView";
	
	/**
	 * Starts at 400x300 with margins 10,10, and the text sits at the top, right-aligned when the
	 * controller's layout direction is "RightToLeft".
	 */
	public StickyTextView(Context context){
		super(context);
		this.context=context;
		editText=new CustomEditText(context);
		layout=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		layout.width=400;
		layout.height=300;
		layout.topMargin=10;
		layout.leftMargin=10;
		editText.setHeight(layout.height);
		editText.setWidth(layout.width);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setText("");
		// TOP|RIGHT is used for right-to-left layouts.
		editText.setGravity(Gravity.TOP);
		if(Main.controller.LayoutDirection != null && Main.controller.LayoutDirection.equals("RightToLeft"))
			editText.setGravity(Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(layout);
		
		addView(editText);
		editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				String functionName="addTextChangedListener.afterTextChanged";
				// The whole text is stored on every change, so the dictionary always holds the
				// field's current contents.
				text=editText.getText().toString();
    		 	attributeDictionary.put("Contents", text);
    		 	DebugMessage.informationLog(DEV, functionName, "afterTextChanged="+text);
    		 	if(imageSection!=null)
    		 		imageSection.sendSinglePageNote();
			}
			});
		
	}
	public void setImageSection(ImageSection imageSection){
		this.imageSection=imageSection;
	}
	private int top=42;
	private int left=12;
	private int right=12;
	private int bottom=16;
	private int width=400;
	private int height=326;
	/**
	 * Insets of 12, 42, 12 and 16 inside a 400x326 reference frame scale with the given size, so
	 * 400x326 gives margins 12,42 and size 376x268. The edit text is resized to match.
	 */
	public void reScaling(int width,int height){
							//(initial_Left)*reScalingWidth/(initial_Width)
		int x=(int)(width*((float)left/this.width));
		int y=(int)(height*((float)top/this.height));
		int w=(int)(width*((float)(this.width - left-right)/this.width));
		int h=(int)(height*((float)(this.height - top-bottom)/this.height));
		layout.leftMargin = x;
		layout.topMargin = y;
		layout.width = w;
		layout.height = h;
		editText.setHeight(layout.height);
		editText.setWidth(layout.width);
	}
	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		attributeDictionary=dic;
	}

	public void initial()
	{
		text=editText.getText().toString();
    	attributeDictionary.put("Contents", text);
	}

	public void initialFromDic()
	{
		text=(String)attributeDictionary.get("Contents");
		editText.setText(text);
	}

	public void release()
	{
		
	}

	/**
	 * True whenever the field holds any text, whitespace included.
	 */
	public boolean getNeedAsk()
	{
		return !editText.getText().toString().equals("");
	}

}
