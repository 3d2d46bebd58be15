/*
 * Shows a vertically scrolling list of views for a section. initial() builds a ScrollView that
 * wraps a vertical LinearLayout, and the addView overloads put children into that inner layout
 * instead of this RelativeLayout. A child can be followed by an image separator inset by a
 * platform gap. reScaling and switchLanguage pass on to the children that support them, and
 * release empties the list. initial() must be called before any of these, because it creates
 * linearLayout.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class LinearImageSection extends RelativeLayout implements ScaleAbleObject
{

	
    final String DEV =  "LinearImageSection";
    
	Context context;
    

	public RelativeLayout.LayoutParams layoutParams;
	public RelativeLayout.LayoutParams scrollviewParams;
	public LinearLayout linearLayout;
	public ScrollView scrollview;
	int parentWidth;
	int parentHeight;
	int gapx;
	
    

	public LinearImageSection(Context context)
	{
		super(context);
	   
		this.context = context;
		
	}
	
	/**
	 * The new sizes affect only separators added later; existing ones keep their width.
	 */
	public void setParent(int parentW , int parentH)
	{
		parentWidth = parentW;
		parentHeight = parentH;
	}
	

	public void initial(int parentW , int parentH)
	{
		parentWidth = parentW;
		parentHeight = parentH;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		
		scrollviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both margins are multiplied by 0, so the scroll view always sits at the top-left.
		scrollviewParams.leftMargin = parentWidth*0;
		scrollviewParams.topMargin = parentHeight*0;
		
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		scrollview = new ScrollView(context);
		scrollview.addView(linearLayout);
		
		// This two-argument addView is the inherited RelativeLayout one, so the scroll view goes
		// into this layout itself and is not routed into linearLayout.
		addView(scrollview,scrollviewParams);
		if(Config.platForm == GlobalSetting.PlatForm.Phone)
		{	
			gapx = 10;
		}
		else
		{
			gapx = 20;
		}

		
	}
	public void reScaling(int width,int height)
	{	
		linearLayout.bringToFront();
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;	
		
		// Separator layouts and any child that is not a ScaleAbleObject throw a ClassCastException
		// here, which is swallowed. Any exception thrown by a child's own reScaling is swallowed
		// as well.
		for(int i =0;i<linearLayout.getChildCount();i++)
		{
			try
			{
				((ScaleAbleObject)linearLayout.getChildAt(i)).reScaling(width, height);
			}
			catch (Exception localException)
			{
				
			}
		}
	
		invalidate();
		requestLayout();
	}
	
	public void addView(View child)
	{
		linearLayout.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addView(View child ,boolean addSeperateLine)
	{
		linearLayout.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if(addSeperateLine)
		{
			// The separator is 3 px high and inset by gapx on each side. Example: with parentWidth
			// 800 on a tablet (gapx 20), the line is 760 wide with a left margin of 20.
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(parentWidth-gapx*2,3);
			l.leftMargin = gapx;
			linearLayout.addView(getSeperateLine(),l );
		}
	}

	private RelativeLayout getSeperateLine()
	{
		RelativeLayout seperateLayout = new RelativeLayout(context);
		seperateLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("tableseperateline.png")));
		return seperateLayout;
	}
    
	public  void switchLanguage()
	{

        for(int i =0 ;i<linearLayout.getChildCount();i++)
        {
        	// Only these two child types receive the language switch; all others are left
        	// unchanged.
        	if(linearLayout.getChildAt(i) instanceof InteractiveTouchRectangleObject)
        		((InteractiveTouchRectangleObject)linearLayout.getChildAt(i)).switchLanguage();
        	else if(linearLayout.getChildAt(i) instanceof LimitedRangeObject)
        		((LimitedRangeObject)linearLayout.getChildAt(i)).switchLanguage();
        }


	}

	public void release()
	{
		linearLayout.removeAllViews();
	}
    
}
