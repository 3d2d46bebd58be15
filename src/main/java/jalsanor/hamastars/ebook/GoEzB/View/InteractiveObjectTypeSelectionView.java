/*
 * Full-screen overlay that asks the user which kind of interactive object to create for an
 * embedded object. The constructor builds a vertical layout: a horizontal row of four
 * image-and-label buttons sits above a centred cancel button. It records that layout's unscaled
 * measured size, then calls setSize to fit the row to the screen and to place a light grey rounded
 * rectangle behind it, which onDraw paints. The picture and picture-scroll buttons pass the
 * embedded object to the controller's shared AddInteractiveObject and then call hide, which
 * releases every child and clears the controller's reference.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.GoEzB.AddInteractiveObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class InteractiveObjectTypeSelectionView extends RelativeLayout{
	private static final String TAG = "InteractiveObjectTypeSelectionView";
	
	/**
	 * scaledRatio is the DPI scale; buttonSize is multiplied by it once in the constructor, so
	 * setSize divides it back out before applying the screen ratio.
	 */
	private float scaledRatio = 1;
	private int buttonSize = 100;
	
	private EmbeddedObject _embeddedObject = null;
	
	private LinearLayout baseLayout = null;
	/**
	 * Width and height of baseLayout, measured without constraints right after construction and
	 * before any screen fitting.
	 */
	private int[] originalBaseLayoutSize = null;
	private LinearLayout choiceLayout = null;
	
	private TypeButton addPictureButton = null;
	
	private TypeButton addPictureScrollButton = null;
	
	private TypeButton addSlideShowButton = null;
	
	private TypeButton addRotationPictureButton = null;	
	
	private List<TypeButton> buttonList = null;
	
	private BlackTextButton cancelButton = null;
	private int cancelButtonWidth = 100;
	
	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 10.0f;
	
	public InteractiveObjectTypeSelectionView(Context context, EmbeddedObject embeddedObject){
		super(context);
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// Must run before any TypeButton is built, since each button sizes its image and label
		// from buttonSize.
		buttonSize = (int)(buttonSize * scaledRatio);
		originalBaseLayoutSize = new int[2];
		buttonList = new ArrayList<TypeButton>();
		
		_embeddedObject = embeddedObject;
		
		// Semi-transparent black backdrop that dims whatever lies beneath the overlay.
		setBackgroundColor(0xA0000000);
		setGravity(Gravity.CENTER);
		
		// swallow touches so views underneath don't receive them
		setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		baseLayout = new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		addView(baseLayout);
		
		// choiceLayout must exist before the TypeButtons below, because each TypeButton
		// constructor adds itself to choiceLayout and to buttonList.
		choiceLayout = new LinearLayout(context);
		choiceLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout.addView(choiceLayout);
		
		//add button
		addPictureButton = new TypeButton(context, LoadAssetsImage.loadBitmap("interactiveObjectTypeButton" + File.separator + "addPictureButton.png"), Utility.getString("pictureFile", "圖片"));
		
		addPictureScrollButton = new TypeButton(context, LoadAssetsImage.loadBitmap("interactiveObjectTypeButton" + File.separator + "addPictureScrollButton.png"), Utility.getString("pictureScroll", "動態平移"));
		
		addSlideShowButton = new TypeButton(context, LoadAssetsImage.loadBitmap("interactiveObjectTypeButton" + File.separator + "addSlideShowButton.png"), Utility.getString("slideShow", "幻燈片"));
		
		addRotationPictureButton = new TypeButton(context, LoadAssetsImage.loadBitmap("interactiveObjectTypeButton" + File.separator + "addRotationPictureButton.png"), Utility.getString("rotationObject", "360度"));
		
		//cancel button
		FrameLayout buttonContainer = new FrameLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.topMargin = (int)(15 * scaledRatio);
		baseLayout.addView(buttonContainer,linearLayoutParams);
		
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setParentSize(1, 1);
		cancelButton.setParentBoundedSize(-1, -1);
		cancelButton.setButtonHeight(30);
		cancelButton.setTextSize(20f);	
		cancelButton.setButtonWidth(cancelButtonWidth);
		
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity = Gravity.CENTER;
		buttonContainer.addView(cancelButton, frameLayoutParams);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		// Measured with no constraints, so the recorded size reflects the DPI-scaled content
		// alone, before setSize fits it to the screen.
		baseLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		originalBaseLayoutSize[0] = baseLayout.getMeasuredWidth();
		originalBaseLayoutSize[1] = baseLayout.getMeasuredHeight();
		
		// The corner radius grows with the DPI scale; the same value is used for both axes of all
		// four corners.
		shapeRadius *= scaledRatio;
		shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
    	shapeDrawable.getPaint().setColor(Color.LTGRAY);

    	setSize();
    	
    	// The controller's AddInteractiveObject is created once and shared; later views reuse the
    	// existing one.
    	if(Main.controller.goezbController.addInteractiveObject == null)
    		Main.controller.goezbController.addInteractiveObject = new AddInteractiveObject(context);
    	
    	addPictureButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Main.controller.goezbController.addInteractiveObject.addPicture(_embeddedObject);
    			hide();
    		}
		});
    	
    	addPictureScrollButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.controller.goezbController.addInteractiveObject.addPictureScroll(_embeddedObject);
	    		hide();
			}
		});
	}
	
	public void setSize(){
		// The local array shadows the field, hence this.scaledRatio; it is computed from the
		// unscaled base size and the screen size, and index 0 sets label text size while index 1
		// sets button and cancel-button bounds.
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(originalBaseLayoutSize[0] / this.scaledRatio, originalBaseLayoutSize[1] / this.scaledRatio, Config.ScreenWidth, 	Config.ScreenHeight);
		
		choiceLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		for(int i=0 ; i<buttonList.size() ;i++){
			// With a DPI scale of 1.5, buttonSize is 150, so a ratio of 2 gives each button 150 /
			// 1.5 * 2 = 200 pixels square.
			buttonList.get(i).setSize(scaledRatio);
		}
		
		cancelButton.setParentSize((int)(originalBaseLayoutSize[0] / this.scaledRatio), (int)(originalBaseLayoutSize[1] / this.scaledRatio));
		cancelButton.setParentBoundedSize((int)(originalBaseLayoutSize[0] * scaledRatio[1]), (int)(originalBaseLayoutSize[1] * scaledRatio[1]));
		cancelButton.setSize();		

		// Remeasured after resizing so the centring below uses the new sizes.
		choiceLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);	
		baseLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		// The rectangle is centred horizontally on the button row, and its top matches the top of
		// the centred base layout; a 1280 by 800 screen with a 600-wide row and a 300-tall base
		// gives a top-left corner of (340, 250). It covers the button row only, not the cancel
		// button.
		int xcor = (Config.ScreenWidth - choiceLayout.getMeasuredWidth()) / 2;
		int ycor = (Config.ScreenHeight - baseLayout.getMeasuredHeight()) / 2;		
		
		shapeDrawable.setBounds(xcor, ycor, choiceLayout.getMeasuredWidth() + xcor, choiceLayout.getMeasuredHeight() + ycor);
		setBackgroundColor(0xA0000000);
		bringToFront();
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
	public void hide(){
		// Hiding is final: release drops every child and field, so a new instance must be built to
		// offer the choice again.
		setVisibility(View.GONE);
		release();
	}
	
	public void release(){
		for(int i=0 ;i<buttonList.size() ;i++){
			buttonList.get(i).release();
		}
		buttonList.clear();
		buttonList = null;
		
		addPictureButton = null;
		addPictureScrollButton = null;
		addSlideShowButton = null;
		addRotationPictureButton = null;
		
		cancelButton.removeAllViews();
		cancelButton = null;
		
		choiceLayout.removeAllViews();
		choiceLayout = null;
		
		baseLayout.removeAllViews();
		baseLayout = null;
		
		shapeDrawable = null;
		
		_embeddedObject = null;
		
		removeAllViews();
		
		// Clearing the controller's reference lets it build a fresh selection view next time.
		Main.controller.goezbController.interactiveObjectTypeSelectionView = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
    	// Paints the rounded rectangle placed by setSize beneath the child views.
    	shapeDrawable.draw(canvas);
	}

	/**
	 * One choice: a square image above a centred label, both buttonSize wide. It owns its bitmap
	 * and registers itself in choiceLayout and buttonList when constructed.
	 */
	private class TypeButton extends LinearLayout{
		private ImageView button = null;
		private TextView buttonText = null;
		private Bitmap buttonImage = null;
		
		public TypeButton(Context context, Bitmap buttonImage, String text) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			this.buttonImage = buttonImage;
			button = new ImageView(context);
			button.setImageBitmap(this.buttonImage);
			button.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(button, new LinearLayout.LayoutParams(buttonSize,buttonSize));
			
			buttonText = new TextView(context);
			buttonText.setTextSize(18f);
			buttonText.setText(text);
			buttonText.setTextColor(Color.BLACK);
			buttonText.setGravity(Gravity.CENTER);
			addView(buttonText, new LinearLayout.LayoutParams(buttonSize, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			choiceLayout.addView(this);
			
			buttonList.add(this);
		}
		
		private void setSize(float[] scaledRatioSize){
			// Width and height are the unscaled button size times the screen ratio at index 1,
			// while the label's text size scales by index 0 instead.
			button.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonSize / scaledRatio * scaledRatioSize[1]), (int)(buttonSize / scaledRatio * scaledRatioSize[1])));
			
			buttonText.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonSize / scaledRatio * scaledRatioSize[1]), LinearLayout.LayoutParams.WRAP_CONTENT));
			buttonText.setTextSize(18f * scaledRatioSize[0]);
		}
		
		private void release(){
			// Views are removed before the bitmap is recycled, so the ImageView no longer holds a
			// bitmap that can't be drawn.
			removeAllViews();
			buttonImage.recycle();
			buttonImage = null;
			button = null;
			buttonText = null;
		}
	}
}
