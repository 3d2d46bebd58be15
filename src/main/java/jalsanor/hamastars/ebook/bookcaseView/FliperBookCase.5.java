package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * FliperBookCase UI
 * 
 * @StoryLine Initial and create the content of the top row, and the
 * bookcase.
 */

public class FliperBookCase extends Activity {

	private ImageView logo;
	private ImageView categoryButton;
	private ImageView normalButton;
	private ImageView detailButton;
	private ImageView closeButton;
	
	private static String defaultUserID = null;
	
	private static String defaultPassword = null;

	private RelativeLayout topBarLayout;
	private int categoryButtonWidth, categoryButtonHeight, normalButtonWidth, normalButtonHeight, detailButtonWidth, detailButtonHeight, closeButtonWidth, closeButtonHeight;
	public int categoryState;
	
	private boolean isNewtonCase;
	
	private BlackTextButton bookStore;
	private BlackTextButton btnLogin;
	
	public Handler loadingThread;

	public View.OnClickListener ChangeCategory;
	
	public View.OnClickListener updataButtonClick;
	
	public View.OnClickListener createBook;
	
	public View.OnClickListener EnterBookCategory;
	
	/**
	 * Messages carry ordinal() as their what value, so the order of these constants is the message
	 * code. Inserting or reordering constants changes which action each number means to the
	 * handler.
	 */
	private enum loadingThreadAction{ 
		DO_NOTHING, BUILD_BOOK_CASE, SHOW_PROGRESS_DIALOG, HIDE_PROGRESS_DIALOG, 
		REBUILD_BOOK_CASE_WITH_KEYWORD, SET_PROGRESS_DIALOG_MESSAGE, SET_PROGRESS_DIALOG_TITLE, 
		START_INITIAL_DETAIL_THREAD, INITIAL_BOOK, CLEAN_ALL_BOOK, REQUEST_FLIPPER_DETAIL_LAYOUT, REBUILD_BOOK_CASE_WITHOUT_KEYWORD,
	};
	
	public View.OnClickListener Close;
	
	private Button btnBookCaseSwitch;
	
	private Button btnBackToCategory;
	
	private LinearLayout leftMarginButtonLinearLayout;
	
	private LinearLayout rightMarginButtonLinearLayout;
	
	public static int logoWidth = 183;
	
	private RelativeLayout.LayoutParams logoParams;
	
	SettingView settingView;
	
	public static int logoBarHeight = 43;
	
	public static int buttonWidth =70;
	
	public static int createbuttonWidth =120;
	
	public static float buttonTextSize =12;
	
	public RelativeLayout filperbookcase;
	
	RelativeLayout.LayoutParams normallButtonParams,buttonParams2,buttonParams3,categoryParams,textParams;
	
	public Context activity;
	
	private View.OnClickListener bookStoreListener;

	/**
	 * Set the back button that finishes the hosting activity
	 */
	private void initialLeftBackToCategoryButton() {
		
		// dpiScale is 2 at 320 dpi or more, 1.5 at 240 dpi or more, and 1 otherwise. The
		// thresholds are tested from highest down.
		float dpiScale = 1;
		
		if (Config.device_screenLayoutDpi >= 320)
			dpiScale = 2 * dpiScale;
		else if (Config.device_screenLayoutDpi >= 240)
			dpiScale = (float) 1.5 * dpiScale;
		
		// The button height is the bar height minus 6 scaled pixels: 43 - 12 = 31 at 2x, 43 - 9 =
		// 34 at 1.5x, and 37 at 1x.
		RelativeLayout.LayoutParams categoryIndexLayout = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6 * dpiScale));
		categoryIndexLayout.setMargins(10, 0, 0, 0);
		categoryIndexLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		
		// The button is built once; later calls leave the existing button and its layout
		// untouched.
		if (btnBackToCategory == null) {
			
			btnBackToCategory = new Button(activity);
			btnBackToCategory.setLayoutParams(categoryIndexLayout);
			btnBackToCategory.setBackgroundResource(R.drawable.blackbuttonbg);
			btnBackToCategory.setText("目錄");
			btnBackToCategory.setTextColor(Color.WHITE);
			btnBackToCategory.setGravity(Gravity.CENTER);
			btnBackToCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnBackToCategory.setPadding(1, 1, 1, 1);
			
			btnBackToCategory.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The activity field must hold an Activity, or this cast throws
	            	// ClassCastException.
	            	Activity activityTypecasting = (Activity)activity;
	            	activityTypecasting.finish();
	            }
	        });
			
			//Draw in the screen
			leftMarginButtonLinearLayout.addView(btnBackToCategory);
		}

	}

	
	//switch the bookcase and list view
	private void initialRightBookCaseSwitchButton() {
		
		float dpiScale = 1;
		
		if (Config.device_screenLayoutDpi >= 320)
			dpiScale = 2 * dpiScale;
		else if (Config.device_screenLayoutDpi >= 240)
			dpiScale = (float) 1.5 * dpiScale;

		RelativeLayout.LayoutParams switchDetailLayout = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6 * dpiScale));
		switchDetailLayout.setMargins(0, 0, 10, 0);
		
		if (btnBookCaseSwitch == null) {
			btnBookCaseSwitch = new Button(activity);
			btnBookCaseSwitch.setLayoutParams(switchDetailLayout);
			btnBookCaseSwitch.setBackgroundResource(R.drawable.blackbuttonbg);
			
			// Text is set only for states 1 and 0; any other value leaves the button without text.
			if(categoryState == 1){
				btnBookCaseSwitch.setText(Utility.getString("outlineDetail","大綱"));				
			}
			if(categoryState == 0){
				btnBookCaseSwitch.setText("書架");					
			}
			btnBookCaseSwitch.setTextColor(Color.WHITE);
			btnBookCaseSwitch.setGravity(Gravity.CENTER);
			btnBookCaseSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnBookCaseSwitch.setPadding(1, 1, 1, 1);
			
			rightMarginButtonLinearLayout.addView(btnBookCaseSwitch);
			
			btnBookCaseSwitch.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	// Any state other than 1 toggles to 1.
	            	if(categoryState == 1){
	            		categoryState = 0;		            	
	            		btnBookCaseSwitch.setText("書架");
	            	}
	            	else{
	            		categoryState = 1;		            	
	            		btnBookCaseSwitch.setText(Utility.getString("outlineDetail","大綱"));
							            		
	            	}
	            	// The category view is switched before any loading message is posted.
	            	setCategoryView();
	            	
	            	
	            	// Only the Newton case posts loading messages. Switching to state 0 starts the
	            	// detail thread, and switching to state 1 initialises books.
	            	if (isNewtonCase ) {
		        		
		    			if (categoryState == 0) {
		    				// Messages sent together are handled in order, so the progress dialog
		    				// is shown before the detail thread starts.
		    				loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
		    				loadingThread.sendEmptyMessage(loadingThreadAction.START_INITIAL_DETAIL_THREAD.ordinal());
		    			} else {
		    				loadingThread.sendEmptyMessage(loadingThreadAction.INITIAL_BOOK.ordinal());
		    			}
		    			
		    		}
	            	
	            }
	        });
			
			
		} else { // If has been created before, just use it
			// A reused button only receives the freshly sized layout params.
			btnBookCaseSwitch.setLayoutParams(switchDetailLayout);
		}
		
		

	}

	private void initialLogo() {

		Bitmap library_logo = LoadAssetsImage.loadBitmap("library_logo.png");
		// create a scaled bitmap
		library_logo = BitmapOperation.createScaledBitmap(library_logo, logoWidth, logoBarHeight,true);
		logoParams = new RelativeLayout.LayoutParams(logoWidth, logoBarHeight);
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		logo = new ImageView(activity);
		logo.setBackground(new BitmapDrawable(null, library_logo));
		logo.setLayoutParams(logoParams);
		logo.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				AlertDialog.Builder showInfo = new AlertDialog.Builder(activity);
				// If getPackageInfo throws, the exception is raised before show(), so no dialog
				// appears. The long press is still consumed.
				try {
					showInfo.setTitle(
								Config.StringsDic.containsKey("information") ? Config.StringsDic
										.get("information") : "資訊")
							.setMessage(
									"PlatForm : "
											+ Config.platForm.toString()
											+ "\nScreenLayout : "
											+ getScreenLayout() + "\nDpi : "
											+ Config.device_screenLayoutDpi
											+ "\nDpi Type : "
											+ getScreenDpiType()
											+ "\nVersion : v"
											+ activity.getPackageManager()
													.getPackageInfo(
															activity.getPackageName(),
															0).versionName)
							.setPositiveButton(
									Config.StringsDic.get("okMsg"), null)
							.show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});
		topBarLayout.addView(logo);
	}
	
	private String getScreenLayout() {
		String screenLayout;
		// Unknown size values are logged and reported as "OTHER".
		if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			screenLayout = "NORMAL";
		} else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			screenLayout = "SMALL";
		} else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			screenLayout = "XLARGE";
		} else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			screenLayout = "LARGE";
		} else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			screenLayout = "UNDEFINED";
		} else {
			Log.d("FliperBookCase", "OTHER");
			screenLayout = "OTHER";
		}

		return screenLayout;
	}
	
	private String getScreenDpiType() {
		String screenDpiType;
		if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_DEFAULT) {
			screenDpiType = "DEFAULT";
		} else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_HIGH) {
			screenDpiType = "HIGH";
		} else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_LOW) {
			screenDpiType = "LOW";
		} else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_MEDIUM) {
			screenDpiType = "MEDIUM";
		} else if (Config.device_screenLayoutDpiType >= 320) {
			screenDpiType = "XHIGH";
		} else {
			screenDpiType = "OTHER";
		}

		return screenDpiType;
	}
private void initialTitleText(){
		
		// The title spans the full bar width, so its centred text lines up with the centred logo.
		textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoBarHeight);
		TextView logoText = new TextView(activity);
		logoText.setText(GlobalSetting.bookCaseTitleName);
		logoText.setTextSize(23);
		logoText.setTextColor(Config.bookcaseTitleTextColor);
		logoText.setGravity(Gravity.CENTER);
		logoText.setOnLongClickListener(new View.OnLongClickListener() {

		        public boolean onLongClick(View v) {
		        	
		        	AlertDialog.Builder showInfo = new AlertDialog.Builder(activity);
		            showInfo.setTitle(Config.StringsDic.containsKey("information") ? Config.StringsDic.get("information") : "資訊")
		                    .setMessage("PlatForm : " + Config.platForm.toString() + "\n" +"ScreenLayout : " + getScreenLayout() + "\n" +
		                    		"Dpi : " + Config.device_screenLayoutDpi + "\n" + "Dpi Type : " + getScreenDpiType())
		                    .setPositiveButton(Config.StringsDic.get("okMsg"), null)
		                    .show();
		            
		            return true;
		        }
		    });
		
		topBarLayout.addView(logoText, textParams);
		
	}

	
	
	private void initialBookStoreButton() {
		// The store button is created only once per instance.
		if (bookStore == null) {
			bookStore = Utility.createBarButton(activity, topBarLayout, Utility.getString("bookStoreMsg", "書店"), bookStoreListener, rightMarginButtonLinearLayout);
		}
	}
/** Initial category button
 */
	private void initialCategoryButton() {
		
		// This call has no guard, so each call adds another button to the right layout.
		Utility.createBarButton(activity, topBarLayout, Utility.getString("categoryMsg", "分類"), EnterBookCategory, rightMarginButtonLinearLayout);
		
	}
	
	private void initialCreateBookButton() {

		Utility.createBarButton(activity, topBarLayout, Utility.getString("setTemplate", "設定樣版"), createBook,rightMarginButtonLinearLayout);
	}
/** Initial update button
 */
	private void initialUpdataButton() {

		Utility.createBarButton(activity, topBarLayout, Utility.getString("updata", "更新"),updataButtonClick, rightMarginButtonLinearLayout);
	}
	
	private void initialCreateVideoButton(){
		
		// The video button is 3 px shorter than the bar and shares the createBook listener.
		RelativeLayout.LayoutParams createVideoParams = new RelativeLayout.LayoutParams(createbuttonWidth, logoBarHeight - 3);
		createVideoParams.setMargins(0, 0, 10, 0);
		
		Button createVideoBtn = new Button(activity);
		createVideoBtn.setText(Config.StringsDic.get("newEditVideo"));
		createVideoBtn.setGravity(Gravity.CENTER);
		createVideoBtn.setLayoutParams(createVideoParams);
		createVideoBtn.setOnClickListener(createBook);
		createVideoBtn.setTextSize(buttonTextSize);
		createVideoBtn.setPadding(1, 1, 1, 1);
		
		rightMarginButtonLinearLayout.addView(createVideoBtn);
		
	}
	
	private void initialLoginButton() {
		// The label reflects the login state at creation time; the listener is attached afterwards
		// because null is passed here.
		btnLogin = Utility.createBarButton(
				activity, 
				topBarLayout, 
				GlobalSetting.isLogIn ? Config.StringsDic.get("logout") : Config.StringsDic.get("login"), 
				null,
				rightMarginButtonLinearLayout);
		btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(GlobalSetting.isLogIn) {
            		btnLogin.setText(Config.StringsDic.get("login"));
            		// The account and password are saved before logout() and written back
            		// afterwards, so they survive whatever logout() does to them.
            		String tmpAccount = GlobalSetting.Account;
            		String tmpPassword = GlobalSetting.PassWord;
            		logout();
            		GlobalSetting.Account = tmpAccount;
            		GlobalSetting.PassWord = tmpPassword;		            		
            	} else {
            		// The static defaults replace the stored credentials only when they are
            		// non-null.
            		if(defaultUserID != null) {
            			GlobalSetting.Account = defaultUserID;
            		}
            		if(defaultPassword != null) {
            			GlobalSetting.PassWord = defaultPassword;
            		}
            		loginAtBegin(null);
            	}
            }
        });
	}
	private void initialSettingButton() {
		// The setup file and its data are created lazily and shared through SettingView's static
		// fields.
		if (SettingView.setup == null)
			SettingView.setup = new SetupFile();
		if(SettingView.setupData == null)
			SettingView.setupData = SettingView.setup.readFile();
		
		// The two flags are always set opposite: a disabled flipper effect means smooth turning
		// with no page-turn effect.
		if(SettingView.setupData.bookFlipperEffectDefaultEnable==false){
			Log.d("FliperBookCase","PageTurnEffectSmooth");						
    		Config.PageTurnEffectSmooth = true;	
    		Config.showPageTurnEffect = false;
		}		
		else{
			Log.d("FliperBookCase","showPageTurnEffect");						
    		Config.PageTurnEffectSmooth = false;
    		Config.showPageTurnEffect = true;
		}
		
		// A new SettingView is built on each call, and its Setup listener drives the button.
		settingView = new SettingView(activity);
		settingView.setParentLayout(filperbookcase);
		settingView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
		settingView.paseFliperBookCase(this);
		
		
		Utility.createBarButton(activity, topBarLayout, Utility.getString("setting", "設定"), settingView.Setup, rightMarginButtonLinearLayout);		
		
	}


	
	private void initialRightSettingButton() {
		
		initialSettingButton();
	}	
	
	private void threeButton(){
		
		normalButton = new ImageView(activity);
		// The "2" image variants are used only on a phone with the large logo bar enabled.
		if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
			normalButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("normalon2.png")));
		} else { // default
			normalButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("normalon.png")));
		}
		int marginGap = 5;
		// These lines scale the size fields in place, so each call multiplies whatever values they
		// hold at that moment. The factor is 2 at 320 dpi or more and 1.5 at 240 dpi or more,
		// truncated to int.
		if (Config.device_screenLayoutDpi >= 320) {
			normalButtonWidth = 2 * normalButtonWidth;
			normalButtonHeight = 2 * normalButtonHeight;
			detailButtonWidth = 2 * detailButtonWidth;
			detailButtonHeight = 2 * detailButtonHeight;
			categoryButtonWidth = 2 * categoryButtonWidth;
			categoryButtonHeight = 2 * categoryButtonHeight;
			marginGap = 2 * marginGap;
		} else if (Config.device_screenLayoutDpi >= 240) {
			normalButtonWidth = (int) (1.5 * normalButtonWidth);
			normalButtonHeight = (int) (1.5 * normalButtonHeight);
			detailButtonWidth = (int) (1.5 * detailButtonWidth);
			detailButtonHeight = (int) (1.5 * detailButtonHeight);
			categoryButtonWidth = (int) (1.5 * categoryButtonWidth);
			categoryButtonHeight = (int) (1.5 * categoryButtonHeight);
			marginGap = (int) (1.5 * marginGap);
		}
		normallButtonParams = new RelativeLayout.LayoutParams(
				normalButtonWidth, normalButtonHeight);
		if (Config.isShowCloseButton) {
			// This right-aligns the normal, detail and close buttons as a group, marginGap away
			// from the screen edge.
			normallButtonParams.leftMargin = Config.ScreenWidth - marginGap
					- (normalButtonWidth + detailButtonWidth + closeButtonWidth);
		}
		// This centres the button vertically in the bar. For example, a bar of 43 and a button of
		// 30 give a top margin of 6.
		normallButtonParams.topMargin = (logoBarHeight - normalButtonHeight) / 2;
		normalButton.setLayoutParams(normallButtonParams);
		normalButton.setOnClickListener(ChangeCategory);

		detailButton = new ImageView(activity);
		if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
			detailButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("detailoff2.png")));
		} else { // default
			detailButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("detailoff.png")));
		}
		buttonParams2 = new RelativeLayout.LayoutParams(detailButtonWidth,detailButtonHeight);
		if (Config.isShowCloseButton) {
			buttonParams2.leftMargin = Config.ScreenWidth - marginGap
					- (detailButtonWidth + closeButtonWidth);
		}
		buttonParams2.topMargin = (logoBarHeight - detailButtonHeight) / 2;
		detailButton.setLayoutParams(buttonParams2);
		detailButton.setOnClickListener(ChangeCategory);

		categoryButton = new ImageView(activity);
		if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
			categoryButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("change2.png")));
		} else { // default
			categoryButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("change.png")));
		}
		categoryParams = new RelativeLayout.LayoutParams(categoryButtonWidth,categoryButtonHeight);
		categoryParams.topMargin = (logoBarHeight - categoryButtonHeight) / 2; 
		categoryButton.setLayoutParams(categoryParams);
		categoryButton.setOnClickListener(EnterBookCategory);

		// When the logo's right edge runs past the normal button's left margin, the space right of
		// the logo is split into three equal widths by integer division. For example, ScreenWidth
		// 800 with the logo at 0 and width 183 gives leaveW 617 and thirds of 205, placing the
		// buttons at x 183, 388 and 593.
		if (logoParams.leftMargin + logoParams.width > normallButtonParams.leftMargin) {
			int leaveW = Config.ScreenWidth - (logoParams.leftMargin + logoParams.width);
			normallButtonParams.leftMargin = Config.ScreenWidth - leaveW;
			normallButtonParams.width = leaveW / 3;
			buttonParams2.leftMargin = normallButtonParams.leftMargin + normallButtonParams.width;
			buttonParams2.width = leaveW / 3;
			// The category button only gets a third when isBookCategory is set; otherwise it keeps
			// the width computed from the dpi scaling.
			if (Config.isBookCategory) {
				categoryParams.leftMargin = buttonParams2.leftMargin + buttonParams2.width;
				categoryParams.width = leaveW / 3;
			}

		}

		// The close button is added directly to filperbookcase at an absolute position, not to the
		// right-hand linear layout.
		if (Config.isShowCloseButton  ) {

			closeButton = new ImageView(activity);
			closeButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("close.png")));
			buttonParams3 = new RelativeLayout.LayoutParams(closeButtonWidth,closeButtonHeight);
			buttonParams3.leftMargin = Config.ScreenWidth - marginGap - closeButtonWidth;
			buttonParams3.topMargin = (logoBarHeight - closeButtonHeight) / 2;
			closeButton.setLayoutParams(buttonParams3);
			closeButton.setOnClickListener(Close);
			
			filperbookcase.addView(closeButton);
		} 

		// setMargins replaces every margin, so the left and top margins computed above are reset
		// to 0, leaving a 10 px right gap inside the linear layout.
		categoryParams.setMargins(0, 0, 10, 0);
		rightMarginButtonLinearLayout.addView(categoryButton);
		
		// Both the normal and detail buttons appear only when the bookcase is not a conference one
		// and the normal view is enabled.
		if(!Config.conferenceBookcase) {
			if(Config.bookCaseNormalViewEnable) {
				normallButtonParams.setMargins(0, 0, 10, 0);
				rightMarginButtonLinearLayout.addView(normalButton);
			}
		}
		 
		if(!Config.conferenceBookcase) {
			if(Config.bookCaseNormalViewEnable) {
				buttonParams2.setMargins(0, 0, 10, 0);
				rightMarginButtonLinearLayout.addView(detailButton);
			}
		}
		
	}
	
}
