/*
 * Wraps a BlackButton and places a centred white TextView with the button's label inside the
 * button's content frame. The constructors build both views and then call setSize. The width and
 * height setters pass their value to BlackButton and then call setSize again, which rescales the
 * text and resizes the label to the button's scaled dimensions. setParentSize and
 * setParentBoundedSize do not call setSize, so they take effect only at the next setSize or
 * width/height call.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * 透過自定義的BlackButton灰底黑框按鈕View來處理各種大小
 * 自定義Button View
 *
 */
public class BlackTextButton extends LinearLayout{

	private BlackButton blackButton = null;
	private TextView textView = null;
	
	/**
	 * Base text size in sp; setSize derives the displayed size from it rather than from textSize,
	 * so repeated rescaling never compounds.
	 */
	private float originalTextSize = 18;
	private float textSize = originalTextSize;

	
	
	public BlackTextButton(Context context, String buttonName) {//建構子
		super(context);
		
		//預設透明背景，不添加元素
		initial(context,buttonName,0);
	}
	
	public BlackTextButton(Context context,String buttonName,int style)//提供副建構子
	{
		super(context);
		
		//可以設置為不透明背景或是可點擊等等
		initial(context,buttonName,style);
	}
	
	/**
	 * The button is added before the label because the label goes into the button's content frame,
	 * which must already exist.
	 */
	private void initial(Context context,String buttonName,int style)
	{
		blackButton=new BlackButton(context,style);
		addView(blackButton);
		
		
		
		textView = new TextView(context);
		textView.setText(buttonName);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(textSize);
		textView.setGravity(Gravity.CENTER);
		

		
		FrameLayout.LayoutParams textLayout=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textLayout.gravity=Gravity.CENTER;//置中文字
		blackButton.getContent().addView(textView,textLayout);
		
		setSize();
		
	}
	
	
	public void setOn()
	{
		blackButton.setOn();
	}
	
	public void setOff()
	{
		blackButton.setOff();
	}
	
	public void setText(String buttonName)
	{
		textView.setText(buttonName);
	}
	public String getText()
	{
		return textView.getText().toString();
	}
	
	public void setTextSize(float s)
	{
		// Only the base size changes here; the label shows it unscaled until setSize runs again.
		originalTextSize=s;
		textView.setTextSize(originalTextSize);
	}
	
	public void setButtonWidth(int B_width)
	{
		blackButton.setButtonWidth(B_width);
		setSize();
	}
		
	public void setButtonHeight(int B_height)
	{
		blackButton.setButtonHeight(B_height);
		setSize();
	}
	public void setParentSize(int p_width,int p_height)//設定父母的寬和長
	{
		blackButton.setParentSize(p_width,p_height);
	}
	public void setParentBoundedSize(int p_width,int p_height)//設定父母的邊界寬和長
	{
		blackButton.setParentBoundedSize(p_width,p_height);
	}
	public void setSize()
	{
		//取出的X Y縮放比例
		float[] ratio=CheckDeviceLayout.scaledRatioOfView(blackButton.getParentWidth(), blackButton.getParentHeight(), blackButton.getParentBoundedWidth(), blackButton.getParentBoundedHeight());
		
		blackButton.setSize();
		
		
		// Only the X ratio scales the text, floored and reduced by one: base 18 with ratio 1.5
		// gives floor(27)-1 = 26, and ratio 1.0 gives 17.
		textSize = (int)Math.floor(originalTextSize*ratio[0])-1;//取X縮放比例來當作縮放比
		
		textView.setTextSize(textSize);//設定顯示的字大小
		
		// A positive scaled width gives the label the button's exact size; otherwise the label
		// keeps its natural width and takes only the scaled height.
		if(blackButton.getScaledButtonWidth()>0)
		{
			textView.setLayoutParams(new FrameLayout.LayoutParams(blackButton.getScaledButtonWidth(),blackButton.getScaledButtonHeight()));//LayoutParams(int width,int height) 固定大小
		}
		else
		{
			textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,blackButton.getScaledButtonHeight()));//LayoutParams(int width,int height) 寬度依照原比例，高度固定
		}		
	}	
}
