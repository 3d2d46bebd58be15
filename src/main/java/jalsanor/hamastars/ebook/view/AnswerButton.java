package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * <b>AnswerButton</b> <p>
 * <ul>
 * 		<li> This will display a button view built from a left, a middle and a right image.
		<li> Useage:
		<ul>
			<li> AnswerButton.build(String LeftImage, String MidImage, String RighImage)
				 <p> This will make a button view that displays the off images.
			<li> AnswerButton.setOnImage(String LeftImage, String MidImage, String RighImage)
				 <p> This will set the on images of the button view.
			<li> AnswerButton.setOn()
				 <p> Turn on the button: switch images to the on images
			<li> AnswerButton.setOff()
				 <p> Turn off the button: restore images to the off images
		</ul>
	<li> see jalsanor.hamastars.ebook.utility.LoadAssetsImage and 
	jalsanor.hamastars.ebook.utility.CheckDeviceLayout for more information
 * </ul>
 */
public class AnswerButton extends RelativeLayout
{
	private Context context = null;
	private float scaledRatio = 1;
	private RelativeLayout leftSideImage = null;
	private RelativeLayout middleImage = null;
	private RelativeLayout rightSideImage = null;
	private TextView buttonText = null;
		
	/**
	 * String of off images, on images
	 * 
	 */
	private String	offLeftSideImageName = "", offMiddleImageName = "", offRightSideImageName = "",
					onLeftSideImageName = "", onMiddleImageName = "", onRightSideImageName = "";
	
	/**
	 * The DPI ratio is read once here. Every image size set in build is the bitmap's pixel size
	 * times this ratio.
	 */
	public AnswerButton(Context context)
	{
		super(context);
		
		this.context = context;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
	}
	
	/**
	 * Add all images into the view and calculate the original size of the view
	 * @param offLeftSideImgName the left side image of the button's default image  
	 * @param offMiddleImgName the middle image of the button, its width will be decided 
	 * 			by setButtonWidth
	 * @param offRightSideImgName the right side image of the button's default image
	 */
	public void build(String offLeftSideImgName, String offMiddleImgName, String offRightSideImgName)
	{
		// build must run before setButtonWidth, setOn or setOff, because those methods use the
		// image views created here. The off names are kept so that setOff can reload them.
		offLeftSideImageName = offLeftSideImgName;
		offMiddleImageName = offMiddleImgName;
		offRightSideImageName = offRightSideImgName;
		
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The image row is added before the text, so the text is drawn over the images.
		addView(imageLayout);
		
		// Left side image
		Bitmap bmp = LoadAssetsImage.loadBitmap(offLeftSideImageName, Bitmap.Config.ARGB_8888);
		leftSideImage = new RelativeLayout(context);
		leftSideImage.setBackgroundDrawable(new BitmapDrawable(bmp));
		
		// Side pieces keep their bitmap proportions. A 20 x 40 bitmap with a ratio of 1.5 becomes
		// 30 x 60, and the int cast drops any fraction.
		imageLayout.addView(leftSideImage, 	new LinearLayout.LayoutParams
										   (
											(int)(scaledRatio * bmp.getWidth()), 
											(int)(scaledRatio * bmp.getHeight())
										   )
										   );
		
		// Middle image
		bmp = LoadAssetsImage.loadBitmap(offMiddleImageName, Bitmap.Config.ARGB_8888);
		middleImage = new RelativeLayout(context);
		middleImage.setBackgroundDrawable(new BitmapDrawable(bmp));
		// The middle piece starts 1 pixel wide. setButtonWidth gives it whatever width the two
		// sides leave.
		imageLayout.addView(middleImage, new LinearLayout.LayoutParams
										   (
											1, 
											(int)(scaledRatio * bmp.getHeight())
										   )
										   );
		// Right side image
		bmp = LoadAssetsImage.loadBitmap(offRightSideImageName, Bitmap.Config.ARGB_8888);
		rightSideImage = new RelativeLayout(context);
		rightSideImage.setBackgroundDrawable(new BitmapDrawable(bmp));
		imageLayout.addView(rightSideImage, new LinearLayout.LayoutParams
												   (
													(int)(scaledRatio * bmp.getWidth()), 
													(int)(scaledRatio * bmp.getHeight())
												   )
												   );
		// String of the button will cover images
		buttonText = new TextView(context);
		// These are the RelativeLayout params this class inherits, so CENTER_IN_PARENT centres the
		// text over the whole button.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(buttonText, params);
	}
	
	/**
	 * To set width of the button
	 * @param width
	 */
	public void setButtonWidth(int width)
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) middleImage.getLayoutParams();
		// The width passed in is the whole button width. With sides of 30 and 30, a width of 200
		// leaves 140 for the middle. A width of 50 gives 1, so the button ends up wider than
		// asked. The params are edited in place, so the change shows on the next layout pass.
		layoutParams.width = Math.max(1, width - leftSideImage.getLayoutParams().width - rightSideImage.getLayoutParams().width);
	}
	
	public TextView getButtonText()
	{
		return buttonText;
	}
	
	/**
	 * See informations on AnswerButton's header
	 * @param onLeftSideImgName
	 * @param onMiddleImgName
	 * @param onRightSideImgName
	 */
	public void setOnImage(String onLeftSideImgName, String onMiddleImgName, String onRightSideImgName)
	{
		onLeftSideImageName = onLeftSideImgName;
		onMiddleImageName = onMiddleImgName;
		onRightSideImageName = onRightSideImgName;
	}
	
	/**
	 * See informations on AnswerButton's header
	 */
	public void setOn()
	{ 
		// setOnImage must have set the on names first. Only the backgrounds change, so each piece
		// keeps the size taken from the off images in build. The bitmaps are loaded again on every
		// call.
		leftSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(onLeftSideImageName, Bitmap.Config.ARGB_8888)));
		middleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(onMiddleImageName, Bitmap.Config.ARGB_8888)));
		rightSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(onRightSideImageName, Bitmap.Config.ARGB_8888)));
	}
	
	/**
	 * See informations on AnswerButton's header
	 */
	public void setOff()
	{
		// Reloads the off images named in build.
		leftSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(offLeftSideImageName, Bitmap.Config.ARGB_8888)));
		middleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(offMiddleImageName, Bitmap.Config.ARGB_8888)));
		rightSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(offRightSideImageName, Bitmap.Config.ARGB_8888)));
	}
}
