/*
 * Builds a draggable rounded toolbar with a dotted grip image followed by confirm and cancel
 * buttons, which forward to the controller's confirm and cancel sub-screenshot listeners. The
 * constructor runs build and then setSize. build loads the grip bitmap and wires a touch listener
 * that moves the whole bar by rewriting its RelativeLayout margins. setSize sizes the grip to the
 * bar's height and fits the rounded background to the measured bar. The touch listener casts the
 * layout params to RelativeLayout.LayoutParams, so the bar has to sit inside a RelativeLayout.
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class SubScreenshotConfirmLayout extends LinearLayout {
	private FrameLayout moveDottedBar = null;
	private int moveDottedBarWidth = 10;
	private	int moveDottedBarHeight = 0;
	private BlackTextButton confirmButton = null;
	private BlackTextButton cancelButton = null;
	/**
	 * Offset from the touch point to the bar's left and top margins, taken at ACTION_DOWN so
	 * ACTION_MOVE keeps the same spot of the bar under the finger.
	 */
	private int deltaXForDrag;
	private int deltaYForDrag;
	
	private int buttonContainerHeight=37;
	private int buttonWidth = 60;
	private int	buttonHeight = 27;
	
	/**
	 * Evaluated at construction from the initial values, so it is 60 * 3 + 10 = 190 and does not
	 * change when build later sets moveDottedBarWidth to the bitmap width.
	 */
	private int totalWidth = buttonWidth * 3 + moveDottedBarWidth;
	
	private Context context=null;
	private ShapeDrawable shapeDrawable=null;
	private float shapeRadius=6;

	public SubScreenshotConfirmLayout(Context context) {
		super(context);
		this.context=context;
		
		build();
		setSize();
	}
	public void build(){
		float scaledRatio=CheckDeviceLayout.scaledRatioByDpi();
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		shapeRadius *= scaledRatio;
		shapeDrawable=new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius,shapeRadius, shapeRadius, shapeRadius, shapeRadius},null,null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		
		moveDottedBar = new FrameLayout(context);
		// Path is panelButton/typeN/moveDottedBar.png with N the toolbar button version; the
		// bitmap's width and height are kept so setSize can keep its aspect ratio.
		Bitmap moveDottedBarBitmap = LoadAssetsImage.loadBitmap("panelButton"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"moveDottedBar.png");
		moveDottedBarWidth = moveDottedBarBitmap.getWidth();
		moveDottedBarHeight = moveDottedBarBitmap.getHeight();
		moveDottedBar.setBackground(new BitmapDrawable(null, moveDottedBarBitmap));
		addView(moveDottedBar);

		
		confirmButton=new BlackTextButton(context,Utility.getString("shareFullScreenString","確定"),GlobalSetting.toolBarButtonVersion);
		confirmButton.setButtonWidth(buttonWidth);
		confirmButton.setButtonHeight(buttonHeight);
		confirmButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutParams.leftMargin=(int)(2*scaledRatio);
		linearLayoutParams.topMargin=(int)(5*scaledRatio);
		linearLayoutParams.bottomMargin=(int)(5*scaledRatio);
		addView(confirmButton,linearLayoutParams);

		cancelButton=new BlackTextButton(context,Utility.getString("shareSubScreenString","取消"),GlobalSetting.toolBarButtonVersion);
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setButtonHeight(buttonHeight);
		cancelButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams linearLayoutParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linearLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutParams1.rightMargin=(int)(5*scaledRatio);
		addView(cancelButton,linearLayoutParams1);
		
		confirmButton.setOnClickListener(Main.controller.clickFunction.confirmShareSubScreenshotButtonListener);
		cancelButton.setOnClickListener(Main.controller.clickFunction.cancelShareSubScreenshotButtonListener);
		
		// 表示這個view可以做touch拖拽
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw coordinates are screen-based, so they stay consistent while the view under
				// the finger moves.
				final int rawX = (int)event.getRawX();
				final int rawY = (int)event.getRawY();
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					RelativeLayout.LayoutParams relativelayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Both margins at 0 is taken as a bar not yet positioned by dragging; its
					// place becomes explicit margins, centred horizontally and bottomMargin above
					// the screen bottom, so a 300-wide bar with Config.ScreenWidth 1080 gets
					// leftMargin 390.
					if(relativelayoutParams.leftMargin == 0 && relativelayoutParams.topMargin == 0) {
						int bottomMargin = relativelayoutParams.bottomMargin;
						relativelayoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
						relativelayoutParams.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
						relativelayoutParams.topMargin = Config.ScreenHeight - v.getHeight() - bottomMargin;
						v.setLayoutParams(relativelayoutParams);
					}					
					//按住按鈕後 取得button位置
					deltaXForDrag = rawX - relativelayoutParams.leftMargin;
					deltaYForDrag = rawY - relativelayoutParams.topMargin;
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					RelativeLayout.LayoutParams relativelayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					relativelayoutParams.leftMargin = rawX - deltaXForDrag;
					relativelayoutParams.topMargin = rawY - deltaYForDrag;
					// Large negative right and bottom margins keep those edges from constraining
					// the bar as it is dragged toward the right or bottom of the parent.
					relativelayoutParams.rightMargin = -Integer.MAX_VALUE;
					relativelayoutParams.bottomMargin = -Integer.MAX_VALUE;
					v.setLayoutParams(relativelayoutParams);
				}
				
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					RelativeLayout.LayoutParams relativelayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// A leftMargin of exactly 0 after a drag is bumped to 1, so if topMargin is
					// also 0 the next ACTION_DOWN does not snap the bar back to the bottom centre.
					if(relativelayoutParams.leftMargin == 0) {
						relativelayoutParams.leftMargin = 1;
						v.setLayoutParams(relativelayoutParams);
					}
				}
				// Returning true consumes every event, which keeps the following MOVE and UP
				// events coming to this listener after DOWN.
				return true;
			}
		});
	}
	public void setSize(){
		float scaledRatio[]=CheckDeviceLayout.scaledRatioOfView(1,1,-1,-1);
		
		confirmButton.setSize();
		cancelButton.setSize();
		
		measure(0,0);
		// The first measure gives the bar's height once the buttons are sized; the grip's width is
		// that height times the bitmap's width-to-height ratio, so height 40 with a 12 by 48
		// bitmap gives 10.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int)((float)getMeasuredHeight()*moveDottedBarWidth/moveDottedBarHeight),getMeasuredHeight());
		linearLayoutParams.leftMargin = (int)(5*scaledRatio[1]);
		moveDottedBar.setLayoutParams(linearLayoutParams);

		// Measured again so the width includes the grip's new size before the background bounds
		// are set.
		measure(0,0);

		shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		setBackgroundColor(Color.TRANSPARENT);
	}
	@Override
	protected void onDraw(Canvas canvas){
		// Only the rounded shape is painted; the children draw over it afterwards.
		shapeDrawable.draw(canvas);
	}
	
}
