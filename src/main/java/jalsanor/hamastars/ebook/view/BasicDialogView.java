package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * <b>BasicDialogView</b> <p>
 * <ul>
 * 		<li> This will build a Dialog view with a title bar and adjustable-sized view. <p>
 * 		Useage:
 * 		<ul>
 * 			<li> BasicDialogView.build() to build the outer title bar and a scrollable view. <p>
 * 			<li> BasicDialogView.setTitle(String) set the title.
 * 			<li> BasicDialogView.setDialogGravity(int) set Gravity by using <value>Gravity.?</value> <p>
 * 			<li> BasicDialogView.setTitleTextColor(int) set the text color.
 * 			<li> BasicDialogView.getContent() this returns a frame layout to be used to put other views.
 * 			<li> BasicDialogView.setSize() measure content view's size and set view's size. <p>
 * 			BasicDialogView.calculateNonScaledSize() measure content view's size and calculate the unscaled dialog size.
 * 			<li> BasicDialogView.getDialogWidth();
 * 			BasicDialogView.getDialogHeight();
 * 			BasicDialogView.getContentWidth();
 * 			BasicDialogView.getContentHeight() returns each corresponding view's size.
 * 		</ul>
 * 		<li> The view is constituted with nine images:
 * 		 <ul>
 * 		 <li> top left: 27	70	; 
 * 		 top middle: scalable	70 ; 
 *  	 top right: 27 70
 *  	 <li> middle left: 27 scalable ; 
 *  	  middle middle scalable scalable ;
 *  	  middle right 27 scalable
 *  	 <li> bottom left 27 32 ; 
 *  	  bottom middle scalable 32 ;
 *  	  bottom right 27 	32
 * 		 </ul>
 * 		<li> The view will be added to parent with size ([nine images' scaled sum] , [nine images' scaled sum])
 * </ul>
 */
public class BasicDialogView extends FrameLayout
{
	/** Size of whole dialog calculated */
	private int width = 0, height = 0, innerWidth = 0, innerHeight = 0;
	LinearLayout dialogLayout = null;
	private LinearLayout topLayout  = null;
	private ImageView leftLogobar = null, middleLogobar = null, rightLogobar = null;
	private FrameLayout titleFrameLayout = null;
	private TextView title = null;
	private LinearLayout middleLayout = null;
	private ImageView leftEdge = null, rightEdge = null;
	private ScrollView contentScrollView = null;
	private FrameLayout content = null;
	private LinearLayout bottomLayout = null;
	private ImageView leftBottomBar = null, rightBottomBar = null, middleBottomBar = null;
	private Context context;

	/**
	 * build runs here, so every child view exists once the constructor returns. Calling build
	 * again would add a second full set of children.
	 */
	public BasicDialogView(Context context)
	{
		super(context);
		this.context = context;
		build();
	}
	
	/**
	 * Build  view
	 */
	public void build()
	{
		// The frame fills its parent with black at alpha 0xA0 (160 of 255), dimming whatever lies
		// behind the dialog.
		setBackgroundColor(Color.argb(0xA0, 0x00, 0x00, 0x00));
		// Returning true consumes every touch that reaches the frame, so views under the dimmed
		// area receive none.
		setOnTouchListener(new View.OnTouchListener(){	@Override public boolean onTouch(View v, MotionEvent event){	return true;	}	});
		
		dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The dialog is centred by default. setDialogGravity changes this gravity later.
		frameLayoutParams.gravity = Gravity.CENTER;
		addView(dialogLayout, frameLayoutParams);
		
		// Rows are stacked top, middle, bottom. The middle row is edge, scrollable content, edge.
		topLayout  = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogLayout.addView(topLayout);
		
		middleLayout = new LinearLayout(context);
		middleLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogLayout.addView(middleLayout);
		
		bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogLayout.addView(bottomLayout);
		
		leftLogobar = new ImageView(context);
		leftLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop01.png")));
		topLayout.addView(leftLogobar);
		
		titleFrameLayout = new FrameLayout(context);
		topLayout.addView(titleFrameLayout);
		
		middleLogobar = new ImageView(context);
		middleLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop02.png")));
		middleLogobar.setScaleType(ImageView.ScaleType.FIT_XY);
		titleFrameLayout.addView(middleLogobar);
		
		title = new TextView(context);
	 	title.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	 	title.setGravity(Gravity.CENTER);
	 	// The default title colour depends on Config.isMeetingHub. setTitleTextColor overrides it.
	 	if(Config.isMeetingHub){
	 		title.setTextColor(Color.WHITE);
	 	}
	 	else{
	 		title.setTextColor(Color.BLACK);
	 	}
	 	// The title is added after the bar image, so the text is drawn on top of it.
	 	titleFrameLayout.addView(title);
		
		rightLogobar = new ImageView(context);
		rightLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop03.png")));
		topLayout.addView(rightLogobar);
		
		leftEdge = new ImageView(context);
		leftEdge.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop04.png")));
		leftEdge.setScaleType(ImageView.ScaleType.FIT_XY);
		middleLayout.addView(leftEdge);
		
		contentScrollView = new ScrollView(context);
		contentScrollView.setBackgroundColor(Color.WHITE);
		middleLayout.addView(contentScrollView);
		
		content = new FrameLayout(context);
		// A ScrollView holds a single child, so callers add their views to content, not to the
		// scroll view.
		contentScrollView.addView(content);
		
		rightEdge = new ImageView(context);
		rightEdge.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop06.png")));
		rightEdge.setScaleType(ImageView.ScaleType.FIT_XY);
		middleLayout.addView(rightEdge);
		
		leftBottomBar = new ImageView(context);
		leftBottomBar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop07.png")));
		bottomLayout.addView(leftBottomBar);
		
		middleBottomBar = new ImageView(context);
		middleBottomBar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop08.png")));
		middleBottomBar.setScaleType(ImageView.ScaleType.FIT_XY);
		bottomLayout.addView(middleBottomBar);
		
		rightBottomBar = new ImageView(context);
		rightBottomBar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("popWindow/pop09.png")));
		bottomLayout.addView(rightBottomBar);
		
		// This is called from the constructor, so width and height are still 0 here.
		setSize();
	}
	
	public void setDialogGravity(int gravity)
	{
		// Edits the params set in build in place. The new gravity applies on the next layout pass.
		FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
		frameLayoutParams.gravity = gravity;
	}
	
	/**
	 * Return original whole view's size
	 * @return
	 */
	public int getDialogWidth()
	{
		return width;
	}
	public int getDialogHeight()
	{
		return height;
	}
	
	/**
	 * Calculate whole view's size without adjust
	 */
	public void calculateNonScaledSize()
	{
		// Passing a 1 x 1 view makes the ratio depend on the display alone. Borders are scaled by
		// index 1, then the total is divided by the ratio again to give an unscaled size. With
		// content of 300 x 200 and a ratio of 1.5, the borders become 40, 105 and 48, since the
		// int fields drop fractions. Width is then (300 + 80) / 1.5 = 253 and height (200 + 105 +
		// 48) / 1.5 = 235.
		int edgeWidth = 27, titleHeight = 70, bottomHeight = 32;
		WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView	(
                1, 
                1, 
                display.getWidth(), 
                display.getHeight()
        );
		edgeWidth *= scaledRatio[1];
		titleHeight *= scaledRatio[1];
		bottomHeight *= scaledRatio[1];
		
	    // measure(0, 0) is an UNSPECIFIED spec, so content reports its own preferred size with no
	    // limit.
	    content.measure(0,0);
	    width = (int)((content.getMeasuredWidth() + edgeWidth*2) / scaledRatio[1]);
	    height = (int)((content.getMeasuredHeight() + bottomHeight + titleHeight) / scaledRatio[1]);
	    // The inner sizes stay in measured pixels, unlike width and height.
	    innerWidth = content.getMeasuredWidth();
	    innerHeight = content.getMeasuredHeight();
	}
	
	/**
	 * To Calculate all inner images' final size with content's measured size
	 */
	public void setSize()
	{
		// Uses the width and height from calculateNonScaledSize, so run that after filling content
		// and before this. Index 1 scales the borders and index 0 the title text. The content
		// itself is never rescaled.
		int edgeWidth = 27, titleHeight = 70, bottomHeight = 32;
		float textSize = 20;
		WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView	(
                                                                    width, 
                                                                    height, 
                                                                    display.getWidth(), 
                                                                    display.getHeight()
        );
		edgeWidth *= scaledRatio[1];
		titleHeight *= scaledRatio[1];
		bottomHeight *= scaledRatio[1];
		
	    content.measure(0, 0);
	    innerWidth = content.getMeasuredWidth();
	    innerHeight = content.getMeasuredHeight();
		// setTextSize(float) takes scaled pixels, so the title is 20 times the ratio in sp.
		textSize *= scaledRatio[0];
	    
		leftLogobar.setLayoutParams(new LinearLayout.LayoutParams(edgeWidth, titleHeight));
		// The top and bottom middle pieces take the content width, so all three rows are edge +
		// innerWidth + edge wide and line up.
		titleFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, titleHeight));
		middleLogobar.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, titleHeight));
		title.setTextSize(textSize);
		rightLogobar.setLayoutParams(new LinearLayout.LayoutParams(edgeWidth, titleHeight));
		leftEdge.setLayoutParams(new LinearLayout.LayoutParams(edgeWidth, innerHeight));
		// The scroll view is exactly the content's measured size, so it only scrolls if content
		// grows after this call.
		contentScrollView.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, innerHeight));
		content.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, innerHeight));
		rightEdge.setLayoutParams(new LinearLayout.LayoutParams(edgeWidth, innerHeight));
		leftBottomBar.setLayoutParams(new LinearLayout.LayoutParams(edgeWidth, bottomHeight));
		middleBottomBar.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, bottomHeight));
		rightBottomBar.setLayoutParams(new LinearLayout.LayoutParams(edgeWidth, bottomHeight));
	}
	
	/**
	 * To set title
	 * @param titleString
	 */
	public void setTitle(String titleString)
	{
		title.setText(titleString);
	}
	/**
	 * To set Title's text color
	 * @param color
	 */
	public void setTitleTextColor(int color)
	{
		title.setTextColor(color);
	}
	
	/**
	 * To return content view
	 * @return the FrameLayout of content
	 */
	public FrameLayout getContent()
	{
		return content;
	}
	public int getContentWidth()
	{
		return innerWidth;
	}
	public int getContentHeight()
	{
		return innerHeight;
	}
}
