/*
 * Builds a horizontal button from three parts placed by left margins in a RelativeLayout: a
 * 3-pixel left cap, a stretched center TextView and a 3-pixel right cap. The constructor picks the
 * size from platform and density, and setWidth and setHeight rebuild the child layout. setEnable
 * and setDisable swap all three asset images between the normal and gray sets.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;

public class CustomButton extends RelativeLayout
{
	private RelativeLayout.LayoutParams	leftImageParams;
	private RelativeLayout.LayoutParams	textParams;
	private RelativeLayout.LayoutParams	rightImageParams;
	ImageView					leftImage;
	public TextView				text;
	ImageView					rightImage;
	/**
	 * Default size, kept when density is below every threshold in the constructor.
	 */
	public int					width	= 86;
	public int					height	= 40;
	public float				textSize;
	final String				DEV		= "CustomButton";

	Bitmap						backBitmap;

	public CustomButton(Context context)
	{
		super(context);
		// TextView.setTextSize takes sp and multiplies by the real scaledDensity, so dividing by
		// the capped value makes the text about 20 pixels while density is 1.5 or less.
		textSize = 20.0f / Config.scaledTextValue;
		String FUNC = "CustomButton Constructor";

		// Tablets: 320+ dpi gives 172×80 and 240+ gives 129×60. Phones: 480+ gives 172×80, 320+
		// gives 129×60 and 240+ gives 107×50.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			if (Config.device_screenLayoutDpiType >= 320)
			{
				width = 172;
				height = 80;
			}
			else if (Config.device_screenLayoutDpiType >= 240)
			{
				width = 129;
				height = 60;
			}
		}
		else
		{
			if (Config.device_screenLayoutDpiType >= 480)
			{
				width = 172;
				height = 80;
			}
			else if (Config.device_screenLayoutDpiType >= 320)
			{
				width = 129;
				height = 60;
			}
			else if (Config.device_screenLayoutDpiType >= 240)
			{
				width = 107;
				height = 50;
			}
		}

		// The center is width - 6 so the two caps and the center add up to width, e.g. 86 gives 3
		// + 80 + 3 with the right cap at 83.
		leftImageParams = new RelativeLayout.LayoutParams(3, height);
		textParams = new RelativeLayout.LayoutParams(width - 6, height);
		rightImageParams = new RelativeLayout.LayoutParams(3, height);

		leftImageParams.leftMargin = 0;

		textParams.leftMargin = leftImageParams.width;

		rightImageParams.leftMargin = textParams.leftMargin + textParams.width;

		DebugMessage.informationLog(DEV, FUNC, leftImageParams.leftMargin + ", " + textParams.leftMargin + ", " + rightImageParams.leftMargin);

		leftImage = new ImageView(context);
		if (backBitmap == null)
			leftImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_l.png")));
		leftImage.setLayoutParams(leftImageParams);

		text = new TextView(context);
		text.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_c.png")));
		text.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(textParams);
		text.setTextSize(textSize);

		rightImage = new ImageView(context);
		if (backBitmap == null)
			rightImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_r.png")));
		rightImage.setLayoutParams(rightImageParams);

		addView(leftImage, leftImageParams);
		addView(text, textParams);
		addView(rightImage, rightImageParams);
		// Sizes the whole button to match the sum of its parts.
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		if (backBitmap != null)
			setBackgroundDrawable(new BitmapDrawable(backBitmap));
	}

	public void setWidth(int width)
	{
		// Only the center width and right cap position are recomputed here, e.g. 120 gives a
		// 114-wide center and the right cap at 117.
		this.width = width;

		leftImageParams.leftMargin = 0;

		textParams.leftMargin = leftImageParams.width;
		textParams.width = width - 6;

		rightImageParams.leftMargin = textParams.leftMargin + textParams.width;

		// Children are removed and added again with the updated params so the new positions take
		// effect.
		this.removeAllViews();
		addView(leftImage, leftImageParams);
		addView(text, textParams);
		addView(rightImage, rightImageParams);
	}

	public void setDisable()
	{
		// Only the three background images change to the gray set.
		leftImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("graybtn_l.png")));

		text.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("graybtn_c.png")));

		rightImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("graybtn_r.png")));
	}

	public void setEnable()
	{
		leftImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_l.png")));

		text.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_c.png")));

		rightImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_r.png")));
	}

	public void setHeight(int height)
	{
		this.height = height;

		// All three parts take the new height so the caps stay level with the center.
		leftImageParams.height = height;
		textParams.height = height;
		rightImageParams.height = height;

		this.removeAllViews();
		addView(leftImage, leftImageParams);
		addView(text, textParams);
		addView(rightImage, rightImageParams);
	}

	public void setText(String s)
	{
		text.setText(s);
	}

	public void setTextSize(float size)
	{
		text.setTextSize(size);
	}

	public void setTextColor(int colors)
	{
		text.setTextColor(colors);
	}

}
