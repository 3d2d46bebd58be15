/*
 * A horizontal floating tool panel: a dotted drag handle followed by a container of toolbar
 * buttons, drawn over a rounded rectangle in the configured panel color. build picks buttons from
 * GlobalSetting.toolBarButtonId, lays them out left to right in the order of the given id list,
 * then calls setSize to fit the handle and background to the result. A touch listener moves the
 * panel by rewriting its RelativeLayout margins, so it must sit in a RelativeLayout. hide also
 * forgets the button the panel was opened from.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.TextImageButton;

public class SubToolBarView extends LinearLayout {

	private final static String TAG = "SubToolBarView";

	private TextImageButton parentButton = null;

	private RelativeLayout buttonContainer = null;

	private FrameLayout moveDottedBar = null;
	private int moveDottedBarWidth = 0;
	private int moveDottedBarHeight = 0;

	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 6.0f;

	private int deltaXForDrag;
	private int deltaYForDrag;

	public SubToolBarView(Context context) {

		super(context);

		float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		setOrientation(LinearLayout.HORIZONTAL);

		shapeRadius *= scaledRatio;
		// Eight radii give an x and a y radius to each of the four corners, scaled by the device
		// density ratio like the margins below.
		float outerRadii[] = { shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius };
		shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));

		moveDottedBar = new FrameLayout(context);
		Bitmap moveDottedBarBitmap = LoadAssetsImage.loadBitmap("panelButton" + File.separator + "type" +
																Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "moveDottedBar.png");
		moveDottedBarWidth = moveDottedBarBitmap.getWidth();
		moveDottedBarHeight = moveDottedBarBitmap.getHeight();
		moveDottedBar.setBackground(new BitmapDrawable(null, moveDottedBarBitmap));
		addView(moveDottedBar);

		buttonContainer = new RelativeLayout(context);
		LayoutParams buttonContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonContainerLayoutParams.topMargin = (int)(2 * scaledRatio);
		buttonContainerLayoutParams.bottomMargin = (int)(5 * scaledRatio);
		buttonContainerLayoutParams.rightMargin = (int)(2 * scaledRatio);
		addView(buttonContainer, buttonContainerLayoutParams);

		// Lets the panel be dragged around the screen
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				int eventX = (int)e.getRawX();
				int eventY = (int)e.getRawY();

				if(e.getAction() == MotionEvent.ACTION_DOWN) {

					RelativeLayout.LayoutParams setLoader = (RelativeLayout.LayoutParams)v.getLayoutParams();

					// Zero left and top margins mean the panel has not been placed by dragging
					// yet, so its position is turned into explicit margins: centered horizontally,
					// top taken from the bottom margin. E.g. screen 1080x1920, panel 400x120 and
					// bottom margin 100 give left 340 and top 1700.
					if(setLoader.leftMargin == 0 && setLoader.topMargin == 0) {

						int rowMargin = Config.ScreenHeight - setLoader.bottomMargin - v.getHeight();

						setLoader = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
						setLoader.leftMargin = (Config.ScreenWidth - v.getWidth())/2;
						setLoader.topMargin = rowMargin;

						v.setLayoutParams(setLoader);
					}

					// The finger's offset inside the panel is kept so that while moving, the panel
					// stays at the same spot under the finger instead of jumping.
					deltaXForDrag = eventX - setLoader.leftMargin;
					deltaYForDrag = eventY - setLoader.topMargin;

				} else if(e.getAction() == MotionEvent.ACTION_MOVE) {

					RelativeLayout.LayoutParams setLoader = (RelativeLayout.LayoutParams)v.getLayoutParams();

					setLoader.leftMargin = eventX - deltaXForDrag;
					setLoader.topMargin = eventY - deltaYForDrag;

					// Right and bottom margins are pushed to a very large negative value so that
					// only the left and top margins position the panel.
					setLoader.rightMargin = -2147483647;
					setLoader.bottomMargin = -2147483647;

					v.setLayoutParams(setLoader);

				} else if(e.getAction() == MotionEvent.ACTION_UP) {

					RelativeLayout.LayoutParams setLoader = (RelativeLayout.LayoutParams)v.getLayoutParams();

					// A left margin of 1 keeps the zero-margins check from firing again on the
					// next press when the panel was dropped in the top-left corner.
					if(setLoader.leftMargin == 0) {

						setLoader.leftMargin = 1;
						v.setLayoutParams(setLoader);
					}
				}

				// Returning true consumes ACTION_DOWN, which is needed to get the MOVE and UP
				// events of the same gesture.
				return true;
			}
		});

		setSize();
	}
	public void build(List<Integer> buttonArray) {

		DebugMessage.functionLog(TAG, "build");

		// Padding is a tenth of the button size, e.g. size 100 gives 10, so the button at index 2
		// starts at 10 + 2 * 110 = 230.
		int padding = (int)(0.1 * Config.buttonSize);

		buttonContainer.removeAllViews();

		for(TextImageButton textImageButton : GlobalSetting.toolBarButtonId.keySet()) {

			for(int counter = 0; counter < buttonArray.size(); counter++) {

				// A button whose id is not in buttonArray is not added, and a repeated id uses
				// only its first position because of the break.
				if(GlobalSetting.toolBarButtonId.get(textImageButton).intValue() == buttonArray.get(counter).intValue()) {

					int left = padding + (counter * (Config.buttonSize + padding));
					textImageButton.setLayout(left, 0, Config.buttonSize, Config.buttonSize, false);
					textImageButton.setButtonImage();
					// 強制設定為 unpressImage
					textImageButton.changeToUnPressedImage();

					// A view can have only one parent, so the button is detached from whatever
					// container held it before.
					if(textImageButton.getParent() != null) { ((ViewGroup)textImageButton.getParent()).removeView(textImageButton); }

					buttonContainer.addView(textImageButton);

					break;
				}
			}
		}

		setSize();
	}
	public void setSize() {

		float scaledRatio[] = CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f, -1.0f, -1.0f);

		// Collapsing the handle first lets the first unspecified measure report the height of the
		// buttons and their margins alone.
		moveDottedBar.setLayoutParams(new LayoutParams(0, 0));
		measure(0, 0);
		// The handle takes the panel height and keeps its bitmap's ratio, e.g. height 60 with a
		// 20x80 bitmap gives width 15.
		LinearLayout.LayoutParams moveDottedBarLayoutParams = new LinearLayout.LayoutParams((int)((float)getMeasuredHeight() * moveDottedBarWidth / moveDottedBarHeight), getMeasuredHeight());
		moveDottedBarLayoutParams.leftMargin = (int)(5 * scaledRatio[1]);
		moveDottedBar.setLayoutParams(moveDottedBarLayoutParams);
		measure(0, 0);

		shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// A background, even a transparent one, makes this layout run onDraw, where the rounded
		// shape is painted under the children.
		setBackgroundColor(Color.TRANSPARENT);	
	}
	@Override
	protected void onDraw(Canvas canvas) {

		shapeDrawable.draw(canvas);
	}
	public void show() {

		setVisibility(View.VISIBLE);
		bringToFront();
		
		
		InitialLayoutView.getSelf().replaceSubToolBarView();
	}
	public void hide() {

		setVisibility(View.GONE);

		// getParentButton therefore returns null while the panel is hidden.
		parentButton = null;
	}
	public void setParentButton(TextImageButton textImageButton) {

		parentButton = textImageButton;
	}
	public TextImageButton getParentButton() {

		return parentButton;
	}
}
