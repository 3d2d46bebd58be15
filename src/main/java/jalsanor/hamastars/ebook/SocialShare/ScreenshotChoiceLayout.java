/*
 * Draws a small rounded bar in the toolbar colour holding two buttons side by side, one wired to
 * the controller's full-screen share listener and one to its sub-screen share listener. The
 * constructor runs build and then setSize. setSize measures the bar so the rounded ShapeDrawable
 * covers it, and onDraw paints that shape. turnOnshareSubScreenButton and
 * turnOffshareSubScreenButton switch the sub-screen button's state from outside.
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class ScreenshotChoiceLayout extends LinearLayout{
	private BlackTextButton shareFullScreenButton=null;
	private BlackTextButton shareSubScreenButton=null;
	
	private Context context=null;
	private ShapeDrawable shapeDrawable=null;
	private float shapeRadius=6;
	
	public ScreenshotChoiceLayout(Context context){
		super(context);
		this.context=context;
		
		build();
		setSize();
	}
	/**
	 * Has no removeAllViews and scales shapeRadius in place, so a second call would add another
	 * pair of buttons and multiply the radius again.
	 */
	public void build(){
		int buttonContainerHeight=37;
		int buttonWidth=90;
		int buttonHeight=27;
		
		// Two 90-wide buttons give 180; with the 37 container height this is the parent size each
		// button is given.
		int totalWidth=buttonWidth*2;
		
		float scaledRatio=CheckDeviceLayout.scaledRatioByDpi();
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		shapeRadius*=scaledRatio;
		// Eight equal values set both radii of all four corners, e.g. 6 at a DPI ratio of 2 gives
		// 12 each; the null inset arrays make a solid filled shape.
		shapeDrawable=new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius,shapeRadius, shapeRadius, shapeRadius, shapeRadius},null,null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		shareFullScreenButton=new BlackTextButton(context,Utility.getString("shareFullScreenString","整頁分享"),GlobalSetting.toolBarButtonVersion);
		shareFullScreenButton.setButtonWidth(buttonWidth);
		shareFullScreenButton.setButtonHeight(buttonHeight);
		shareFullScreenButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Margins are 5 times the DPI ratio, i.e. 10 px at ratio 2; the left button takes the
		// outer left and bottom margins, the right button the outer right margin.
		linearLayoutParams.leftMargin=(int)(5*scaledRatio);
		linearLayoutParams.topMargin=(int)(5*scaledRatio);
		linearLayoutParams.bottomMargin=(int)(5*scaledRatio);
		addView(shareFullScreenButton,linearLayoutParams);

		shareSubScreenButton=new BlackTextButton(context,Utility.getString("shareSubScreenString","擷取分享"),GlobalSetting.toolBarButtonVersion);
		shareSubScreenButton.setButtonWidth(buttonWidth);
		shareSubScreenButton.setButtonHeight(buttonHeight);
		shareSubScreenButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams linearLayoutParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linearLayoutParams1.rightMargin=(int)(5*scaledRatio);
		linearLayoutParams1.topMargin=(int)(5*scaledRatio);
		addView(shareSubScreenButton,linearLayoutParams1);
		
		shareFullScreenButton.setOnClickListener(Main.controller.clickFunction.shareFullScreenButtonListener);
		shareSubScreenButton.setOnClickListener(Main.controller.clickFunction.shareSubScreenButtonListener);
	}
	public void setSize(){
		shareFullScreenButton.setSize();
		shareSubScreenButton.setSize();
		// measure(0,0) passes UNSPECIFIED specs, so the measured size is the buttons plus margins
		// with no parent limit, and the drawable's bounds follow it.
		measure(0,0);
		shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// A transparent background leaves the rounded shape painted in onDraw as the only visible
		// panel.
		setBackgroundColor(Color.TRANSPARENT);
	}
	@Override
	protected void onDraw(Canvas canvas){
		// super.onDraw is not called; only the shape is painted here, and the children are drawn
		// on top afterwards.
		shapeDrawable.draw(canvas);
	}
	
	// ------------------------------------------------------- //
    //
    //               Custom function
    //
    // ------------------------------------------------------- //
    public void turnOnshareSubScreenButton(){
        shareSubScreenButton.setOn();
    }
    public void turnOffshareSubScreenButton(){
        shareSubScreenButton.setOff();
    }
}
