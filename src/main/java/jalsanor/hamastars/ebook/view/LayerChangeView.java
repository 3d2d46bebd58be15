/*
 * Shows a dimmed full-screen overlay holding a framed pop-up with five stacked buttons that change
 * where one view sits in an ImageSection's stacking order (to front, forward one, backward one, to
 * back) or close the overlay. The caller must pass the target with setView and the section with
 * setImageSection before an order button is pressed, because each button forwards targetView to
 * the matching ImageSection method. show and hide only toggle visibility, so one instance can be
 * reused for other views by calling setView again.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 圖片與文字層次的變換, 移到最上層, 上移一層, 下移一層, 移到最下層
 * 
 */
public class LayerChangeView extends RelativeLayout {
	final String DEV="LayerChangeView";
	Context context;
	CustomWindow setupWindow;
	LinearLayout contentLayout;
	RelativeLayout.LayoutParams setupWindowParams;
	LinearLayout.LayoutParams okBtnParams;
	final float textSize = 20;
	Button bringToFrontBtn;
	Button bringForwardBtn;
	Button bringBackwardBtn;
	Button bringToBackBtn;
	Button okBtn;
	/**
	 * Pop-up size in px: a base of 220×450, scaled by screen dpi in the constructor.
	 */
	int windowW, windowH;
	View targetView;
	EditTextObject editTextObject;
	ImageSection imageSection;

	public LayerChangeView(Context context) {
		super(context);
		this.context = context;
		// swallow touches so the views below the overlay are not reached
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setBackgroundColor(Color.BLACK);
		// Alpha 100 out of 255 makes the black backdrop translucent, so the page stays visible
		// behind the pop-up.
		getBackground().setAlpha(100);
		setupWindowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the pop-up to the parent's right edge.
		setupWindowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		windowW = 220;
		windowH = 450;
		// Dpi buckets: 480 and up gives 660×1350, 320 and up gives 440×900, 240 and up gives
		// 330×675, and lower densities keep 220×450. The compound *= 1.5 narrows back to int,
		// which is exact for these bases.
		if (Config.device_screenLayoutDpiType >= 480) {
			windowW *= 3;
			windowH *= 3;
		} else if (Config.device_screenLayoutDpiType >= 320) {
			windowW *= 2;
			windowH *= 2;
		} else if (Config.device_screenLayoutDpiType >= 240) {
			windowW *= 1.5;
			windowH *= 1.5;
		}
		setupWindow = new CustomWindow(context);
		setupWindow.setIsSetup(true);
		setupWindow.setPand(27, 70, 27, 32);
		setupWindow.setWindowSize(windowW, windowH);
		// Nine bitmaps from the popWindow assets, one for each corner, edge and the center of the
		// frame.
		setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
		setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
		setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
		setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
		setupWindow.setCenterBackGround(LoadAssetsImage.loadBitmap("popWindow/pop05.png"));
		setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
		setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
		setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
		setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
		addView(setupWindow, setupWindowParams);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// 54 and 102 are the left+right (27+27) and top+bottom (70+32) values given to setPand,
		// and margins 27 and 70 place the white content inside that frame; a 440×900 window gives
		// 386×798 content.
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				windowW - 54, windowH - 102);
		contentLayoutParams.leftMargin = 27;
		contentLayoutParams.topMargin = 70;
		contentLayout.setBackgroundColor(Color.WHITE);
		setupWindow.addView(contentLayout, contentLayoutParams);
		bringToFrontBtn = createButton("移到最上層");
		bringToFrontBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Uses whatever imageSection and targetView were last set; both stay null until
				// their setters run.
				imageSection.bringToFront(targetView);
			}
		});
		bringForwardBtn = createButton("上移一層");
		bringForwardBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				imageSection.bringForward(targetView);
			}
		});
		bringBackwardBtn = createButton("下移一層");
		bringBackwardBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				imageSection.bringBackward(targetView);
			}
		});
		bringToBackBtn = createButton("移到最下層");
		bringToBackBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				imageSection.bringToBack(targetView);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The shared weight of 1 gives each of the five buttons an equal share of the content
		// height.
		params.weight = 1;
		contentLayout.addView(bringToFrontBtn, params);
		contentLayout.addView(bringForwardBtn, params);
		contentLayout.addView(bringBackwardBtn, params);
		contentLayout.addView(bringToBackBtn, params);
		// ok
		okBtn = createButton("關閉");
		okBtn.setOnClickListener(okBtnListener);
		contentLayout.addView(okBtn, params);
	}

	/**
	 * Every pop-up button gets text size 20 and tight padding.
	 */
	private Button createButton(String text) {
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextSize(textSize);
		btn.setPadding(1, 3, 1, 3);
		return btn;
	}

    /**
     * Closing only hides the overlay; targetView and imageSection stay set for the next show.
     */
    OnClickListener okBtnListener = new OnClickListener() {
		public void onClick(View v) {
			hide();
		}
	};

	/**
	 * The view that the order buttons move; call again before show to work on a different object.
	 */
	public void setView(View view) {
		targetView = view;
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
