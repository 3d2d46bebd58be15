/*
 * Builds the small square button that opens the wrong-question view: the constructor picks its
 * size from the screen density, and initial must then be called to set margins, the background
 * image and the click handler. For example, at density 240 on a tablet it is 75 by 75 with margins
 * 15 and 121.
 */
package jalsanor.hamastars.ebook.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class WrongQuestionMinView extends RelativeLayout{
	Context context;
	
	/**
	 * Default size below density 240; 240 to 319 gives 75 and 320 or more gives 100.
	 */
	int imageW = 50;
	int imageH = 50;
	public WrongQuestionMinView(Context context) {
		super(context);
		this.context = context;
		if (Config.device_screenLayoutDpiType >= 320 )
		{
			imageW = 100;
			imageH = 100;
		}
		else if(Config.device_screenLayoutDpiType >= 240)
		{
			imageW = 75;
			imageH = 75;
		}
	}
	public void initial(final int ScreenWidth, final int ScreenHeight)
	{
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		// These margins apply to every non-tablet platform regardless of density.
		params.topMargin = 100;
		
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			if (Config.device_screenLayoutDpiType >= 320 )
			{
				params.leftMargin = 20;
				params.topMargin = 132;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				params.leftMargin = 15;
				params.topMargin = 121;
			}
		}
		
		params.width = imageW;
		params.height = imageH;
		Bitmap backgroundBitmap2 = RandomQuestionMain.LoadImage("reviseViewShowButton.png");
		setBackground(new BitmapDrawable(null, backgroundBitmap2));
		// Main.controller must already exist, since the listener is read from it when this runs.
		setOnClickListener(Main.controller.clickFunction.wrongQuestionMaxButton);
		setLayoutParams(params);
	}

}
