/*
 * Builds a three-part horizontal button out of bitmap slices: a left cap, a stretchable middle
 * holding a centred TextView, and a right cap, placed in columns 0, 1 and 2 of one GridLayout row.
 * Each part has a second "selected frame" view in the same grid cell, kept GONE until
 * setSelected(true) shows it. setOn swaps the three base backgrounds between the on and off bitmap
 * sets, and setButtonMiddleWidth sets how wide the middle column is. All bitmaps are loaded once
 * in the constructor, and every size is scaled by the ratio from CheckDeviceLayout.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class WhiteButton extends GridLayout {
	private Context context = null;
	/**
	 * Multiplier applied to every slice size and to the width passed to setButtonMiddleWidth; set
	 * once in the constructor.
	 */
	private float scaledRatio = 1f;
	private RelativeLayout buttonLeftSide = null;
	private FrameLayout buttonMiddle = null;
	private RelativeLayout buttonRightSide = null;
	private RelativeLayout buttonSelectedLeftSide = null;
	private RelativeLayout buttonSelectedMiddle = null;
	private RelativeLayout buttonSelectedRightSide = null;
	/**
	 * The on, off and selected sets each hold a left, middle and right slice; the on and off sets
	 * go behind the three base views, and the selected set goes behind the three overlay views.
	 */
	private Bitmap buttonLeftSideOnImage = null;
	private Bitmap buttonMiddleOnImage = null;
	private Bitmap buttonRightSideOnImage = null;
	private Bitmap buttonLeftSideOffImage = null;
	private Bitmap buttonMiddleOffImage = null;
	private Bitmap buttonRightSideOffImage = null;
	private Bitmap buttonSelectedLeftSideImage = null;
	private Bitmap buttonSelectedMiddleImage = null;
	private Bitmap buttonSelectedRightSideImage = null;
	private TextView buttonText = null;
	/**
	 * Hold the last values passed to setSelected and setOn, read back through getIsSelected and
	 * getIsOn.
	 */
	private boolean isSelected = false;
	private boolean isOn = false;
	
	public WhiteButton(Context context){
		super(context);
		this.context = context;
		// Asset paths are built with File.separator, e.g.
		// basicButton/whiteButtonOn/whiteButtonLeftOn.png; ARGB_8888 keeps a full alpha channel in
		// each of the nine slices.
		buttonLeftSideOnImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"whiteButtonOn"+
				File.separator+"whiteButtonLeftOn.png",Bitmap.Config.ARGB_8888);
		buttonMiddleOnImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"whiteButtonOn"+
				File.separator+"whiteButtonMiddleOn.png",Bitmap.Config.ARGB_8888);
		buttonRightSideOnImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"whiteButtonOn"+
				File.separator+"whiteButtonRightOn.png",Bitmap.Config.ARGB_8888);
		
		buttonLeftSideOffImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"whiteButtonOff"+
				File.separator+"whiteButtonLeftOff.png",Bitmap.Config.ARGB_8888);
		buttonMiddleOffImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"whiteButtonOff"+
				File.separator+"whiteButtonMiddleOff.png",Bitmap.Config.ARGB_8888);
		buttonRightSideOffImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"whiteButtonOff"+
				File.separator+"whiteButtonRightOff.png",Bitmap.Config.ARGB_8888);
		
		buttonSelectedLeftSideImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"selectedFrame"+
				File.separator+"selectedFrameLeft.png",Bitmap.Config.ARGB_8888);
		buttonSelectedMiddleImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"selectedFrame"+
				File.separator+"selectedFrameMiddle.png",Bitmap.Config.ARGB_8888);
		buttonSelectedRightSideImage = LoadAssetsImage.loadBitmap("basicButton"+
				File.separator+"selectedFrame"+
				File.separator+"selectedFrameRight.png",Bitmap.Config.ARGB_8888);
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// Horizontal orientation plus the explicit row 0 specs keep every part in one row, so the
		// column spec alone decides where each part lands.
		this.setOrientation(GridLayout.HORIZONTAL);
		
		//setup buttonLeftSide
		buttonLeftSide = new RelativeLayout(context);
		// The button starts in the off look, but its size comes from the on image, so the on and
		// off left slices need the same dimensions.
		buttonLeftSide.setBackgroundDrawable(new BitmapDrawable(buttonLeftSideOffImage));
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		// The cast truncates: a 21 px slice at ratio 1.5 gives 31.5, stored as 31.
		params.width=(int) (buttonLeftSideOnImage.getWidth()*scaledRatio);
		params.height= (int) (buttonLeftSideOnImage.getHeight()*scaledRatio);
		this.addView(buttonLeftSide, params);
		
		//setup buttonSelectedLeftSide
		buttonSelectedLeftSide = new RelativeLayout(context);
		buttonSelectedLeftSide.setBackgroundDrawable(new BitmapDrawable(buttonSelectedLeftSideImage));
		params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		params.width=(int) (buttonSelectedLeftSideImage.getWidth()*scaledRatio);
		params.height= (int) (buttonSelectedLeftSideImage.getHeight()*scaledRatio);
		// Shares the cell of buttonLeftSide and is added after it, so when visible the frame is
		// drawn over the base slice.
		this.addView(buttonSelectedLeftSide, params);
		buttonSelectedLeftSide.setVisibility(View.GONE);
		
		
		//setup buttonMiddle
		buttonMiddle = new FrameLayout(context);
		buttonMiddle.setBackgroundDrawable(new BitmapDrawable(buttonMiddleOffImage));
		params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		// Width 1 is a placeholder; the middle stays one pixel wide until setButtonMiddleWidth is
		// called.
		params.width=1;
		params.height=(int) (buttonMiddleOffImage.getHeight()*scaledRatio);
		this.addView(buttonMiddle, params);
		
		//setup buttonText
		buttonText = new TextView(context);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centres the label inside the middle slice, so the text stays centred however wide that
		// slice is set.
		params2.gravity = Gravity.CENTER;
		buttonMiddle.addView(buttonText, params2);
		
		//setup buttonSelectedMiddle
		buttonSelectedMiddle = new RelativeLayout(context);
		buttonSelectedMiddle.setBackgroundDrawable(new BitmapDrawable(buttonSelectedMiddleImage));
		params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		// Also 1 px wide; setButtonMiddleWidth resizes it together with buttonMiddle so the frame
		// matches the base.
		params.width=1;
		params.height=(int) (buttonSelectedMiddleImage.getHeight()*scaledRatio);
		this.addView(buttonSelectedMiddle, params);
		buttonSelectedMiddle.setVisibility(View.GONE);
		
		
		//setup buttonRightSide
		buttonRightSide = new RelativeLayout(context);
		buttonRightSide.setBackgroundDrawable(new BitmapDrawable(buttonRightSideOffImage));
		params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(2));
		// Sized from the on image like the left cap, while the off image is shown first.
		params.width=(int) (buttonRightSideOnImage.getWidth()*scaledRatio);
		params.height= (int) (buttonRightSideOnImage.getHeight()*scaledRatio);
		this.addView(buttonRightSide, params);
		
		//setup buttonSelectedRightSide
		buttonSelectedRightSide = new RelativeLayout(context);
		buttonSelectedRightSide.setBackgroundDrawable(new BitmapDrawable(buttonSelectedRightSideImage));
		params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(2));
		params.width=(int) (buttonSelectedRightSideImage.getWidth()*scaledRatio);
		params.height= (int) (buttonSelectedRightSideImage.getHeight()*scaledRatio);
		this.addView(buttonSelectedRightSide, params);
		buttonSelectedRightSide.setVisibility(View.GONE);
	}
	/**
	 * Takes an unscaled width and applies scaledRatio to both middle views, e.g. 120 at ratio 2.0
	 * gives 240 px; it edits the LayoutParams objects the views already hold rather than replacing
	 * them.
	 */
	public void setButtonMiddleWidth(int width){
		buttonMiddle.getLayoutParams().width = (int) (width*scaledRatio);
		buttonSelectedMiddle.getLayoutParams().width = (int) (width*scaledRatio);
	}
	
	public TextView getButtonText(){
		return buttonText;
	}
	
	/**
	 * Replaces all three base backgrounds with new BitmapDrawables wrapping the cached bitmaps;
	 * the selected overlays are untouched, so the on/off and selected looks combine freely.
	 */
	public void setOn(boolean isOn){
		this.isOn = isOn;
		if(isOn){
			buttonLeftSide.setBackgroundDrawable(new BitmapDrawable(buttonLeftSideOnImage));
			buttonMiddle.setBackgroundDrawable(new BitmapDrawable(buttonMiddleOnImage));
			buttonRightSide.setBackgroundDrawable(new BitmapDrawable(buttonRightSideOnImage));
		}else{
			buttonLeftSide.setBackgroundDrawable(new BitmapDrawable(buttonLeftSideOffImage));
			buttonMiddle.setBackgroundDrawable(new BitmapDrawable(buttonMiddleOffImage));
			buttonRightSide.setBackgroundDrawable(new BitmapDrawable(buttonRightSideOffImage));
		}
	}
	public boolean getIsOn(){
		return isOn;
	}
	
	/**
	 * Shows or hides the three frame overlays as a group; the flag is kept in this class's own
	 * field and read through getIsSelected.
	 */
	@Override
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
		if(isSelected){
			buttonSelectedLeftSide.setVisibility(View.VISIBLE);
			buttonSelectedMiddle.setVisibility(View.VISIBLE);
			buttonSelectedRightSide.setVisibility(View.VISIBLE);
		}else{
			buttonSelectedLeftSide.setVisibility(View.GONE);
			buttonSelectedMiddle.setVisibility(View.GONE);
			buttonSelectedRightSide.setVisibility(View.GONE);
		}
	}
	public boolean getIsSelected(){
		return isSelected;
	}
	
}
