/*
 * Builds and toggles a settings popup over a bookcase screen, where the user picks one of two
 * bookcase category modes and then confirms or cancels. The public Setup click listener flips
 * isShowing and calls build. The first build creates the CustomWindow with a title, a style row of
 * radio buttons and a button row; later builds only change its visibility. Radio choices write
 * straight into the shared static setupData. The accept listener saves it through the static
 * setup, copies the values into Config and asks the FliperBookCase to refresh. setParentLayout and
 * setScreenSize must be called before the first build.
 */
package jalsanor.hamastars.ebook.B2B.BookcaseView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class SettingView {
	private String DEV = "SettingView";
	private enum ScreenType {
		landscope, portrait
	}

	private int ScreenWidth;
	private int ScreenHeight;
	/**
	 * Vertical gap in pixels between the style row and the button row.
	 */
	private final int gapY = 3;
	private float textSize;
	private int textFieldWidth = 80;
	private int textHeight = 70;
	private int radioButtonWidth;
	private int buttonWidth;
	private int buttonHeight;
	private int windowWidth = 460;
	private int windowHeight;
	/**
	 * Sizes the window body from textHeight: with textHeight 70 this gives (int)(70 * 1.7143) =
	 * 120 pixels.
	 */
	private double backgroundRowLayoutParamsScale = 1.7143;
	

	private Context context;
	private RelativeLayout parentLayout;
	private CustomWindow setupWindow;

	private FliperBookCase fliperBookCase;

	CheckBox guestCheckButton;
	EditText accountEditText;
	EditText passwordEditText;
	EditText ipEditText;

	private RadioGroup categoryStateRadioGroup;
	private RadioButton categoryStateNormalbtn;
	private RadioButton categoryStateDetailbtn;

	/**
	 * Wanted visibility of the popup: flipped by each Setup click and cleared by accept and
	 * cancel.
	 */
	boolean isShowing = false;
	/**
	 * Static, so it is shared by every SettingView. It holds the pending choices, and build fills
	 * it with defaults if it is still null.
	 */
	public static SetupFile.SetupData setupData;

	/**
	 * Used by the accept listener to save setupData; it must be set before accept is pressed.
	 */
	public static SetupFile setup;

	public SettingView(Context context) {
		this.context = context;
	}

	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	public void setScreenSize(int ScreenWidth, int ScreenHeight) {
		this.ScreenWidth = ScreenWidth;
		this.ScreenHeight = ScreenHeight;
	}

	public void setParentFliperBookCase(FliperBookCase fliperBookCase) {
		this.fliperBookCase = fliperBookCase;
	}

	/**
	 * Does nothing until build has created the window once. It then discards the window and builds
	 * a new one, which uses the current ScreenWidth. isShowing and setupData are kept, so
	 * visibility and choices carry over.
	 */
	public void reBuild() {
		if (setupWindow != null) {
			setupWindow.removeAllViews();
			parentLayout.removeView(setupWindow);
			setupWindow = null;
			build();
		}
	}

	/**
	 * Each click toggles visibility, so the first click creates the window and shows it.
	 */
	public View.OnClickListener Setup = new View.OnClickListener() {
		public void onClick(View v) {
			isShowing = !isShowing;
			build();
		}
	};

	/**
	 * The popup is hidden and setupData saved before the values are pushed into Config and the
	 * bookcase. The bookcase then sees the same state that was written to disk.
	 */
	private View.OnClickListener acceptButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			setupWindow.setVisibility(View.GONE);
			setup.saveFile(setupData);
			Config.BookCaseCategoryState = setupData.BookCaseCategoryState;
			if (fliperBookCase != null) {
				fliperBookCase.setCategoryState(setupData.BookCaseCategoryState);
			}
			// A disabled flipper effect maps to smooth turning with the page-turn effect hidden.
			// Enabled maps to the reverse.
			if (setupData.bookFlipperEffectDefaultEnable == false) {
				Config.PageTurnEffectSmooth = true;
				Config.showPageTurnEffect = false;
			} else {
				Config.PageTurnEffectSmooth = false;
				Config.showPageTurnEffect = true;
			}
			isShowing = false;
			if (fliperBookCase != null) {
				fliperBookCase.setCategoryView();
			}
			new ToastMsg(context, "設定完成");
		}
	};

	/**
	 * Hides the popup without saving. Radio changes already made stay in setupData, and the next
	 * accept saves them.
	 */
	private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			setupWindow.setVisibility(View.GONE);
			isShowing = false;
		}
	};

	private void build() {
		Log.i(DEV, "isShowing = " + isShowing);
		// Base text size for every label: 18 divided by Config.scaledTextValue. The title uses
		// this value plus 5.
		textSize = 18 / Config.scaledTextValue;
		textHeight = 70;
		radioButtonWidth = 140;
		buttonWidth = 80;
		buttonHeight = 40;
		windowWidth = 460;
		// With textHeight 70: 120 + 70 + 12 + 32 + 2 = 236 pixels.
		windowHeight = (int) ((double)textHeight * backgroundRowLayoutParamsScale) + 70 + 12 + 32 + 2;
		int currentTop=70;
		// Defaults come from Config only when no saved or earlier data has been put into
		// setupData.
		if (setupData == null) {
			setupData = new SetupFile.SetupData();
			setupData.bookFlipperEffectDefaultEnable = true;
			setupData.BookCaseCategoryState = Config.BookCaseCategoryState;
			setupData.bookCaseBackgroundStyle = 1;
		}
		if (setupWindow == null) {
			setupWindow = new CustomWindow(context);
			setupWindow.setIsSetup(true);
			setupWindow.setPand(27, 70, 27, 32);
			setupWindow.setWindowSize(windowWidth, windowHeight);
			setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("pop01.png"));
			setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("pop02.png"));
			setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("pop03.png"));
			setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("pop04.png"));
			setupWindow.setCenterBackGround(LoadAssetsImage.loadBitmap("pop05.png"));
			setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("pop06.png"));
			setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("pop07.png"));
			setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("pop08.png"));
			setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("pop09.png"));

			// The title spans the full width and is 70 high, which is why currentTop starts at 70
			// below it.
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(windowWidth, 70);
			titleParams.leftMargin = 0;
			titleParams.topMargin = 0;
			
			TextView title = new TextView(context);
			title.setText(Config.StringsDic.get("setting"));
			title.setTextColor(Color.BLACK);
			title.setTextSize(textSize + 5);
			title.setGravity(Gravity.CENTER);
			title.setTypeface(null, Typeface.BOLD);
			setupWindow.addView(title, titleParams);
			
			// windowWidth - 54 with leftMargin 27 leaves 27 pixels on each side: 460 - 54 = 406
			// pixels wide.
			RelativeLayout.LayoutParams styleRowLayoutParams = new RelativeLayout.LayoutParams(windowWidth - 54, textHeight);
			styleRowLayoutParams.leftMargin = 27;
			styleRowLayoutParams.topMargin = currentTop;
			RelativeLayout.LayoutParams buttonRowLayoutParams = new RelativeLayout.LayoutParams(windowWidth - 54, textHeight);
			buttonRowLayoutParams.leftMargin = 27;
			// The button row sits directly under the style row: 70 + 70 + 3 = 143.
			buttonRowLayoutParams.topMargin = currentTop + textHeight + gapY;
			
			RelativeLayout styleRowLayout = new RelativeLayout(context);
			styleRowLayout.setLayoutParams(styleRowLayoutParams);
			styleRowLayout.setBackgroundColor(Color.WHITE);
			RelativeLayout buttonRowLayout = new RelativeLayout(context);
			buttonRowLayout.setLayoutParams(buttonRowLayoutParams);
			buttonRowLayout.setBackgroundColor(Color.WHITE);
			currentTop += textHeight + gapY;
			
			setupWindow.addView(styleRowLayout);
			setupWindow.addView(buttonRowLayout);
			
			//書庫分類模式
			RelativeLayout.LayoutParams bookcaseTextParams = new RelativeLayout.LayoutParams(textFieldWidth, textHeight);
			bookcaseTextParams.leftMargin = 10;
			
			TextView categoryStateText = new TextView(context);
			categoryStateText.setText(Config.StringsDic.get("style").toString());
			categoryStateText.setTextColor(Color.BLACK);
			categoryStateText.setTextSize(textSize);
			categoryStateText.setGravity(Gravity.CENTER);
			categoryStateText.setLayoutParams(bookcaseTextParams);
			styleRowLayout.addView(categoryStateText);
			
			RelativeLayout.LayoutParams radioGroupParams = new RelativeLayout.LayoutParams(radioButtonWidth * 2 + 180,
					textHeight);
			// The label spans 10 to 90, so the radio group starts at 80 + 23 = 103. The group's
			// width is 140 * 2 + 180 = 460.
			radioGroupParams.leftMargin = textFieldWidth + 23;
			categoryStateRadioGroup = new RadioGroup(context);
			categoryStateNormalbtn = new RadioButton(context);
			categoryStateDetailbtn = new RadioButton(context);
			categoryStateNormalbtn.setText(Config.StringsDic.get("Bookshelf").toString());
			// The single-argument setTextSize also uses SP, so both radio buttons get the same
			// size.
			categoryStateNormalbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			categoryStateNormalbtn.setTextColor(Color.BLACK);
			categoryStateDetailbtn.setText(Config.StringsDic.get("Outline").toString());
			categoryStateDetailbtn.setTextSize(textSize);
			categoryStateDetailbtn.setTextColor(Color.BLACK);
			
			categoryStateRadioGroup.addView(categoryStateNormalbtn, radioButtonWidth, textHeight);
			categoryStateRadioGroup.addView(categoryStateDetailbtn, radioButtonWidth, textHeight);
			
			categoryStateRadioGroup.setLayoutParams(radioGroupParams);

			categoryStateRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
			// Bookshelf mode is stored as 1 and outline mode as 0. Only setupData changes here;
			// Config is updated on accept.
			categoryStateRadioGroup
					.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (checkedId == categoryStateNormalbtn.getId()) {
								setupData.BookCaseCategoryState = 1;
							}
							if (checkedId == categoryStateDetailbtn.getId()) {
								setupData.BookCaseCategoryState = 0;
							}
						}
					});
			
			styleRowLayout.addView(categoryStateRadioGroup);

			Log.d("qqq", "setupData.BookCaseCategoryState = " + setupData.BookCaseCategoryState);
			// The listener is already attached, so checking a button here also runs it and writes
			// the same value back into setupData.
			if (setupData.BookCaseCategoryState == 1) {// 書架模式
				categoryStateNormalbtn.setChecked(true);
				categoryStateDetailbtn.setChecked(false);
			} else {// 書目模式
				categoryStateNormalbtn.setChecked(false);
				categoryStateDetailbtn.setChecked(true);
			}
			
			
			//button
			RelativeLayout.LayoutParams acceptButtonParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
			// The row is 406 wide, so its centre is at 203. Accept starts at 203 - 80 - 10 = 113
			// and cancel at 203 + 10 = 213, leaving 20 pixels between the buttons. topMargin 35 -
			// 20 = 15 centres the 40-high buttons in the 70-high row.
			acceptButtonParams.leftMargin = (windowWidth - 54)/2 - buttonWidth-10;
			acceptButtonParams.topMargin = textHeight/2 - buttonHeight/2;
			
			Button acceptButton=new Button(context);
			acceptButton.setText(Config.StringsDic.get("okMsg"));
			acceptButton.setGravity(Gravity.CENTER);
			acceptButton.setLayoutParams(acceptButtonParams);
			acceptButton.setOnClickListener(acceptButtonListener);
			acceptButton.setTextSize(textSize);
			acceptButton.setPadding(1, 1, 1, 1);
			RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
			cancelButtonParams.leftMargin =(windowWidth - 54)/2 +10;
			cancelButtonParams.topMargin = textHeight/2 - buttonHeight/2;
			
			Button cancelButton=new Button(context);
			cancelButton.setText(Config.StringsDic.get("cancelMsg"));
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setLayoutParams(cancelButtonParams);
			cancelButton.setOnClickListener(cancelButtonListener);
			cancelButton.setTextSize(textSize);
			cancelButton.setPadding(1, 1, 1, 1);
			
			buttonRowLayout.addView(acceptButton);
			buttonRowLayout.addView(cancelButton);
			
			setupWindow.setMoveable(true);
			// Places the window 10 pixels from the right edge of the screen and 60 below the top.
			// For example, a 1280-wide screen gives a left margin of 810.
			setupWindow.param.leftMargin = ScreenWidth - windowWidth - 10;
			setupWindow.param.topMargin = 60;
			setupWindow.param.rightMargin = -Integer.MAX_VALUE;
			setupWindow.param.bottomMargin = -Integer.MAX_VALUE;
			// The window is added to parentLayout only here, on the build that creates it. The
			// branch below only changes visibility.
			parentLayout.addView(setupWindow);
			if (isShowing) {
				setupWindow.setVisibility(View.VISIBLE);
			} else {
				setupWindow.setVisibility(View.GONE);
			}
		} else {
			// Later builds reuse the existing views, so the radio buttons keep whatever state they
			// were left in.
			if (isShowing) {
				setupWindow.setVisibility(View.VISIBLE);
			} else {
				setupWindow.setVisibility(View.GONE);
			}
		}
	}

}
