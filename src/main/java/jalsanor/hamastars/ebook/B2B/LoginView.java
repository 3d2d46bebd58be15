/*
 * Builds a full-screen login screen in code: a background image, a login panel image with account
 * and password fields and two transparent buttons placed over it, a hidden version label, and a
 * logo that toggles that label. Every position is a reference-pixel constant times a ratio of
 * Config.ScreenWidth and Config.ScreenHeight to a 1024x768 tablet or 800x1280 phone layout. Accept
 * runs MainActivity.controller.loginOperation on a worker thread, then clears the fields on the UI
 * thread. Cancel clears the fields and returns to the main layout when stored credentials exist.
 * loginViewHandler lets other code show or dismiss a spinner, or clear the input, by sending enum
 * ordinals as message codes.
 */
package jalsanor.hamastars.ebook.B2B;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class LoginView extends LinearLayout {

	/**
	 * Reference-pixel sizes and offsets inside the login panel image, whose tablet reference size
	 * is 262x167. They are multiplied by viewWidthScaledRatio or viewHeightScaledRatio, never used
	 * raw.
	 */
	private final int EDIT_TEXT_WIDTH = 178;
	private final int EDIT_TEXT_HEIGHT = 32;
	private final int EDIT_TEXT_LEFT_MARGIN = 63;
	private final int ACCOUNT_TEXT_TOP_MARGIN = 38;
	private final int PASSWORD_TEXT_TOP_MARGIN = 84;
	private final int LOGIN_LAYOUT_BUTTON_WIDTH = 90;
	private final int LOGIN_LAYOUT_BUTTON_HEIGHT = 38;
	private final int LOGIN_LAYOUT_BUTTON_BOTTOM_MARGIN = 7;
	private final int CANCEL_BUTTON_LEFT_MARGIN = 26;
	private final int ACCEPT_BUTTON_LEFT_MARGIN = 152;
	
	/**
	 * Each constant's ordinal is the Message.what code that loginViewHandler matches, so
	 * reordering the constants changes the codes. NO_USE holds ordinal 0, so a message left at the
	 * default what of 0 triggers nothing.
	 */
	private enum LoginHandlerMessageType
	{
		NO_USE					//	預設不使用
		,SHOW_PROGRESS_DIALOG	//	顯示轉圈圈
		,DISMISS_PROGRESS_DIALOG//	關閉轉圈圈
		,CLEAR_PASSWORD			//	清除密碼
		,SHOW_UPDATE_PROGRESS_DIALOG
	}
	
	private Context context = null;
	/**
	 * Comes from CheckDeviceLayout.scaledRatioByDpi and is used only as the fields' padding,
	 * truncated to int, so a ratio of 1.5 gives 1 px.
	 */
	private float scaledRatio = 1;
	private boolean isTablet = false;
	
	private CustomEditText accountView = null;
	private CustomEditText passwordView = null;
	private TextView versionText = null;
	
	/**
	 * Replaced by each show message, so a dismiss message closes only the most recently created
	 * dialog.
	 */
	private ProgressDialog loginProgressDialog;
	
	/**
	 * The context must be a MainActivity, because the click handlers and login() cast it to
	 * MainActivity and Activity.
	 */
	public LoginView(Context context) {
		super(context);
		
		this.context = context;
		accountView = new CustomEditText(context);
		passwordView = new CustomEditText(context);
		
	
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		isTablet = Config.isTablet(context);
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		float widthScaledRatio = 0;
		float heightScaledRatio = 0;
		// Screen-to-reference ratios, for example a 2048x1536 tablet gives 2.0 and 2.0, and a
		// 1080x1920 phone gives 1.35 and 1.5.
		if(isTablet)		{widthScaledRatio = Config.ScreenWidth / 1024f;	heightScaledRatio = Config.ScreenHeight / 768f;}
		else				{widthScaledRatio = Config.ScreenWidth / 800f;	heightScaledRatio = Config.ScreenHeight / 1280f;}
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      此層為主layout                                                                                                          */
		/*                                                                                                                             */
		/* *************************************************************************************************************************** */
		RelativeLayout mainContent = new RelativeLayout(this.context);
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      設定  主layout  的  背景圖片                                                                                           */
		/*                                                                                                                             */              
		/* *************************************************************************************************************************** */
		String bgFileName = Utility.getString("loginBg", "B2B/padLoginBgTW.png");
		// Puts "pad" or "phone" in front of the file-name part after the last separator, so
		// "B2B/loginBg.png" becomes "B2B/padloginBg.png" on a tablet. With no separator,
		// lastIndexOf gives -1, and the prefix lands at the very start of the name.
		bgFileName = bgFileName.substring(0, bgFileName.lastIndexOf(File.separator)+1) + (isTablet ? "pad" : "phone") + bgFileName.substring(bgFileName.lastIndexOf(File.separator)+1);
		Bitmap bitmap = LoadAssetsImage.loadBitmap(bgFileName, Bitmap.Config.ARGB_8888);
		mainContent.setBackground(new BitmapDrawable(null, bitmap));
		this.addView(mainContent, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      設定  登入layout  的圖片                                                                                               */
		/*                                                                                                                             */              
		/* *************************************************************************************************************************** */
		bitmap = LoadAssetsImage.loadBitmap(Utility.getString("LoginImage", "B2B/loginView.png"), Bitmap.Config.ARGB_8888);
		RelativeLayout loginLayout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams param;
		// Ratios for children of the login panel. On a tablet the panel is 262x167 reference
		// pixels, the same frame the field and button constants use, so the screen ratio applies
		// unchanged. The phone branch enlarges these ratios to match its larger panel.
		float viewWidthScaledRatio = widthScaledRatio;
		float viewHeightScaledRatio = heightScaledRatio;
		if(isTablet)
		{
			/* TABLE_BEGIN *************************************************************************************************************** */	
			param = new RelativeLayout.LayoutParams((int)(262*widthScaledRatio), (int)(167*heightScaledRatio));
			
			// Both branches put the panel at (668, 255) in the 1024x768 tablet reference.
			if(Config.IsSellingHubLoginView)
			{			
				param.leftMargin = (int)(668*widthScaledRatio);
				param.topMargin = (int)(255*heightScaledRatio);
			}
			else
			{
				param.leftMargin = (int)(668*widthScaledRatio);
				param.topMargin = (int)(255*heightScaledRatio);
			}
			/* TABLE_END *************************************************************************************************************** */	
		}
		else
		{

			/* PHONE_BEGIN *************************************************************************************************************** */	
			param = new RelativeLayout.LayoutParams((int)(550*widthScaledRatio), (int)(354*heightScaledRatio));
			// True only when the application package name equals this exact string. It changes
			// only the panel's top offset on phones: 119 instead of 471 reference pixels.
			boolean isSingleLogin = context.getApplicationContext().getPackageName().equals("topdiskapp.gtgroup");
			// On a phone the panel is 550x354 reference pixels, so the child constants are also
			// scaled by 550/262 and 354/167. With a width ratio of 1.35 this gives about 2.834,
			// and the 178-wide account field becomes about 504 px.
			viewWidthScaledRatio = (550/262f)*widthScaledRatio;
			viewHeightScaledRatio = (354/167f)*heightScaledRatio;
			if(isSingleLogin)
			{
				param.leftMargin = (int)(125*widthScaledRatio);
				param.topMargin = (int)(119*heightScaledRatio);
			}
			else
			{
				param.leftMargin = (int)(125*widthScaledRatio);
				param.topMargin = (int)(471*heightScaledRatio);
			}
			/* PHONE_END *************************************************************************************************************** */
		}
		
		
		loginLayout.setBackground(new BitmapDrawable(null, bitmap));
		mainContent.addView(loginLayout, param);
		
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      新增  帳號輸入框                                                                                                       */
		/*                                                                                                                             */
		/* *************************************************************************************************************************** */
		accountView.setBackgroundColor(Color.TRANSPARENT);
		// The background is transparent, so only the panel bitmap shows behind the typed text.
		accountView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		accountView.setTextColor(Color.BLACK);
		accountView.setTextSize(22);
		accountView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		accountView.setSingleLine(true);
		// The padding is scaledRatio truncated to whole pixels on all four sides.
		accountView.setPadding((int)scaledRatio, (int)scaledRatio, (int)scaledRatio, (int)scaledRatio);
		// No alignment rules are added here. RelativeLayout places a child at the top left by
		// default, so the margins alone position the field. The password field's explicit
		// ALIGN_PARENT rules give the same result.
		param = new RelativeLayout.LayoutParams((int)(EDIT_TEXT_WIDTH*viewWidthScaledRatio), (int)(EDIT_TEXT_HEIGHT*viewHeightScaledRatio));

		param.leftMargin = (int)(EDIT_TEXT_LEFT_MARGIN*viewWidthScaledRatio);
		param.topMargin = (int)(ACCOUNT_TEXT_TOP_MARGIN*viewHeightScaledRatio);
		loginLayout.addView(accountView, param);
		
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      新增  密碼輸入框                                                                                                       */
		/*                                                                                                                             */
		/* *************************************************************************************************************************** */
		passwordView.setBackgroundColor(Color.TRANSPARENT);
		passwordView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		passwordView.setTextColor(Color.BLACK);
		passwordView.setTextSize(22);
		passwordView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		passwordView.setSingleLine(true);
		passwordView.setPadding((int)scaledRatio, (int)scaledRatio, (int)scaledRatio, (int)scaledRatio);
		// Masks the displayed characters only; getText still returns the plain password that
		// login() sends.
		passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		param = new RelativeLayout.LayoutParams((int)(EDIT_TEXT_WIDTH*viewWidthScaledRatio), (int)(EDIT_TEXT_HEIGHT*viewHeightScaledRatio));
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.leftMargin = (int)(EDIT_TEXT_LEFT_MARGIN*viewWidthScaledRatio);
		param.topMargin = (int)(PASSWORD_TEXT_TOP_MARGIN*viewHeightScaledRatio);
		loginLayout.addView(passwordView, param);
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      新增  取消按鈕                                                                                                        */
		/*                                                                                                                             */
		/* *************************************************************************************************************************** */
		Button cancelButton = new Button(context);
		// The button is invisible, acting as a tap area over the button drawn in the panel bitmap.
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loginCancel();
			}
		});
		
		// Buttons are anchored to the panel's bottom edge. At a tablet ratio of 2.0 the cancel
		// area is 180x76 px, 52 px from the left and 14 px above the bottom.
		param = new RelativeLayout.LayoutParams((int)(LOGIN_LAYOUT_BUTTON_WIDTH*viewWidthScaledRatio), (int)(LOGIN_LAYOUT_BUTTON_HEIGHT*viewHeightScaledRatio));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.leftMargin = (int)(CANCEL_BUTTON_LEFT_MARGIN*viewWidthScaledRatio);
		param.bottomMargin = (int)(LOGIN_LAYOUT_BUTTON_BOTTOM_MARGIN*viewHeightScaledRatio);
		loginLayout.addView(cancelButton, param);
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      新增  登入按鈕                                                                                                        */
		/*                                                                                                                             */
		/* *************************************************************************************************************************** */
		Button acceptButton = new Button(context);
		acceptButton.setBackgroundColor(Color.TRANSPARENT);
		acceptButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				login();
			}
		});

		param = new RelativeLayout.LayoutParams((int)(LOGIN_LAYOUT_BUTTON_WIDTH*viewWidthScaledRatio), (int)(LOGIN_LAYOUT_BUTTON_HEIGHT*viewHeightScaledRatio));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.leftMargin = (int)(ACCEPT_BUTTON_LEFT_MARGIN*viewWidthScaledRatio);
		param.bottomMargin = (int)(LOGIN_LAYOUT_BUTTON_BOTTOM_MARGIN*viewHeightScaledRatio);
		loginLayout.addView(acceptButton, param);
		
		
		// If the package lookup fails, versionName stays empty and the label reads just "V".
		PackageInfo packageInfo = null;
		String versionName = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		versionText = new TextView(context);
		versionText.setText("V"+versionName);
		versionText.setTextColor(Color.BLACK);
		versionText.setTextSize(16);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
																							RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// The label starts hidden at the bottom left of the main layout; only a tap on the logo
		// shows it.
		versionText.setVisibility(View.GONE);
		mainContent.addView(versionText, relativeLayoutParams);
		
		
		/* *************************************************************************************************************************** */
		/*                                                                                                                             */
		/*      logo，點擊切換版本文字的顯示                                                                                           */
		/*                                                                                                                             */
		/* *************************************************************************************************************************** */
		bitmap = LoadAssetsImage.loadBitmap("B2B"+File.separator+"logo.png", Bitmap.Config.ARGB_8888);
		// Scales the logo so its height is one twentieth of the screen height, keeping its aspect
		// ratio. On a 1920-px-tall screen with a 300x120 bitmap, the ratio is 96/120 = 0.8, giving
		// a 240x96 logo.
		float logoScaledRatio = Config.ScreenHeight / 20f / bitmap.getHeight();
		
		int logoWidth = (int)(bitmap.getWidth()*logoScaledRatio);
		int logoHeight = (int)(bitmap.getHeight()*logoScaledRatio);
		
		RelativeLayout.LayoutParams appLogoParam = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
		appLogoParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		appLogoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageView appLogoView = new ImageView(this.context);
		appLogoView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each tap flips the label between GONE and VISIBLE.
				if(versionText.getVisibility() == View.GONE)
					versionText.setVisibility(View.VISIBLE);
				else
					versionText.setVisibility(View.GONE);
				
			}
		});
		appLogoView.setImageDrawable(new BitmapDrawable(null, bitmap));		
		mainContent.addView(appLogoView, appLogoParam);		
	}
	
	
	/**
	 * Reads both fields and runs the login call off the UI thread, passing
	 * MainActivity.loginBehaviorHandler for the outcome. After loginOperation returns, it posts
	 * the field clearing back to the UI thread, because views may only be changed there.
	 */
	private void login()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The field text is read on the worker thread, after start(), so input typed in
				// that short gap could be included.
				MainActivity.controller.loginOperation(accountView.getText().toString(), passwordView.getText().toString(), ((MainActivity)context).loginBehaviorHandler);
				
				/* 登入後清除帳號與密碼 */
				((Activity)context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						accountView.setText("");
						passwordView.setText("");
					}
				});
			}
		}).start();
		// Runs right after start() on the calling thread, so the keyboard hides without waiting
		// for the login to finish.
		Utility.hideKeyboard(context);
	}
	
	
	/* *************************************************************************************************************************** */
	/*                                                                                                                             */
	/*      取消按鈕觸發，清除輸入的帳號與密碼，當判斷有使用者資料時，重新呼叫buildMainLayout()                                           */
	/*                                                                                                                             */
	/* *************************************************************************************************************************** */
	private void loginCancel()
	{
		// Clears the inputs whether or not the view is then replaced.
		Utility.hideKeyboard(context);
		accountView.setText("");
		passwordView.setText("");
		
		SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// Both the stored ID and the stored password must be non-empty; missing keys default to
		// "". Otherwise the login view simply stays with empty fields.
		if(settings.getString("LatestUserID", "").length() > 0 && settings.getString("LatestUserPassword", "").length() > 0)
		{
			((MainActivity)context).buildMainLayout(false);
		}
	}
	

	/**
	 * Reached from the CLEAR_PASSWORD message. It empties both the account and the password, and
	 * it must run on the UI thread.
	 */
	public void clearInput()
	{
		accountView.setText("");
		passwordView.setText("");
	}
	
	
	/**
	 * Created with no Looper argument while the view is being built, so it binds to the
	 * constructing thread's Looper and runs callbacks there. The codes are: 1 shows the login
	 * spinner, 2 dismisses, 3 clears the input, 4 shows the loading spinner. Code 0 and any
	 * unknown value do nothing but still return true.
	 */
	public Handler loginViewHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == LoginHandlerMessageType.SHOW_PROGRESS_DIALOG.ordinal())
			{
				// Each show message creates a new dialog and overwrites the field. Showing twice
				// without a dismiss leaves the earlier dialog open, with no reference kept to it.
				loginProgressDialog = new ProgressDialog(context);
				loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loginProgressDialog.setMessage(Utility.getString("loginpleasewait", "登入中，請稍後！"));
				loginProgressDialog.show();
			}
			else if(msg.what == LoginHandlerMessageType.SHOW_UPDATE_PROGRESS_DIALOG.ordinal())
			{
				loginProgressDialog = new ProgressDialog(context);
				loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loginProgressDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍後！"));
				loginProgressDialog.show();
			}
			else if(msg.what == LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal())
			{
				// The null check covers a dismiss that arrives before any dialog was ever shown.
				if(loginProgressDialog != null)
					loginProgressDialog.dismiss();
			}
			else if(msg.what == LoginHandlerMessageType.CLEAR_PASSWORD.ordinal())
				clearInput();
			// Returning true marks every message as handled, including codes that matched no
			// branch.
			return true;
		}
	});
}
