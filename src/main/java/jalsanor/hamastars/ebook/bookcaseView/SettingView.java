/*
 * Builds and manages a settings dialog for the bookcase screen as a BasicDialogView added to a
 * parent layout. The public Setup click listener toggles the dialog. If it is visible, Setup hides
 * it; otherwise Setup snapshots three setupData values, discards the old dialog and calls build,
 * which picks the rows from Config.settingVer and scales text and widths through setSize. Radio
 * changes for flip effect, shelf style and background write straight into the shared static
 * setupData. The OK listener persists them through setup and shared preferences and pushes them to
 * Config and the FliperBookCase, while Cancel restores the snapshot. The parent layout, screen
 * size and static setup objects must be set before the first Setup click.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * Keeps every row widget in a field so setSize and the OK listener can reach it; a row's layout
 * field left null marks that row as not built for the current settingVer.
 */
public class SettingView {
	public boolean isUseDialogWindow = false;
	String DEV = "SettingView";

	private int ScreenWidth;
	private int ScreenHeight;
	/**
	 * Base text size that setSize multiplies by scaledRatio[0]; with a ratio of 1.5 every label
	 * and radio gets 16 * 1.5 = 24.
	 */
	private float textSize=16;
	/**
	 * Base edit-text width that setSize multiplies by scaledRatio[1] and truncates to int, e.g.
	 * 150 * 0.8 = 120.
	 */
	private int editTextWidth=150;

	private RelativeLayout parentLayout;
	private SharedPreferences sharedPreferences=null;
	private BasicDialogView dialogView= null;
	private LinearLayout contentLayout= null;

	/**
	 * Holds every separator made by buildLine so setSize can give each one a scaled height and
	 * margins; build clears it first so lines from a discarded dialog are not resized.
	 */
	private List<View> seperatorLines= null;

	private LinearLayout loginRowLayout= null;
	private BlackTextButton loginButton= null;
	private TextView loginState= null;
	private TextView loginStateLabel= null; 

	private LinearLayout effectRowLayout= null;
	private TextView effectLabel=null;
	private RadioButton dynamicFlipping=null;
	private RadioButton slideFlipping=null;

	private LinearLayout styleRowLayout= null;
	private TextView styleLabel= null;
	private RadioButton bookcaseStyle= null;
	private RadioButton outlineStyle= null;

	private LinearLayout backgroundRowLayout= null;
	private TextView backgroundLabel= null;
	private RadioButton classicBackground= null;
	private RadioButton profusionBackground= null;
	private RadioButton softBackground= null;
	private RadioButton clearBackground= null;
	private RadioButton forestBackground= null;

	//系統設置用
	private LinearLayout ipRowLayout= null;
	private TextView ipLabel= null;
	private CustomEditText ipEditText=null; 

	private LinearLayout accountRowLayout= null;
	private TextView accountLabel= null;
	private CustomEditText  accountEditText= null;

	private LinearLayout passwordRowLayout= null;
	private TextView passwordLabel= null;
	private CustomEditText  passwordEditText= null;

	private LinearLayout anonymousRowLayout= null;
	private TextView anonymousLabel= null;
	private CheckBox anonymousCheckButton= null;

	//觸碰光點
	private LinearLayout touchLightRowLayout= null;
	private TextView touchLightLabel= null;
	private RadioButton touchLightOn= null;
	private RadioButton touchLightOff= null;
	
	//工具列按鈕版本
	private LinearLayout toolBarButtonVersionRowLayout= null;
	private TextView toolBarButtonVersionLabel= null;
	private RadioButton toolBarButtonVersion1= null;
	private RadioButton toolBarButtonVersion2= null;
	/**
	 * Working copy of the toolbar choice: loaded from preferences when its row is built, changed
	 * by the radio listener, and written out only by OK.
	 */
	private int toolBarButtonVersion = 1;
	/**
	 * Values of setupData captured each time the dialog opens; Cancel copies them back because the
	 * radio listeners edit setupData immediately.
	 */
	private boolean savedFlipperEffect;
	private int savedCategoryState;
	private int savedBackgroundStyle;

	private FrameLayout buttonRowLayout= null;
	private BlackTextButton okButton= null;
	private BlackTextButton cancelButton= null;
	private FliperBookCase fliperBookCase;
	/**
	 * Static and shared across instances: the row builders read setupData and the listeners write
	 * it, so both must be assigned before build runs, and OK saves setupData through setup.
	 */
	public static SetupFile setup;
	public static SetupFile.SetupData setupData ;
	
	public SettingView(Context context){
		this.context=context;
		seperatorLines= new ArrayList<View>();
		// Opens the preferences file once; the touch light and toolbar rows read from it and OK
		// writes to it.
		sharedPreferences = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
	}
	public void setParentLayout(RelativeLayout parentLayout){
		this.parentLayout= parentLayout;
	}
	public void setScreenSize(int ScreenWidth, int ScreenHeight){
		this.ScreenWidth= ScreenWidth;
		this.ScreenHeight= ScreenHeight;
	}
	/**
	 * Stores the bookcase that OK and the login/logout listeners notify; it may stay null, and
	 * every call on it is guarded.
	 */
	public void paseFliperBookCase(FliperBookCase fliperBookCase){
		this.fliperBookCase= fliperBookCase;
	}
	/**
	 * Creates a new dialog and adds it full-size to parentLayout, so parentLayout must already be
	 * set and any previous dialog removed by the caller, as Setup does.
	 */
	private void build(){
		seperatorLines.clear();
		dialogView= new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("settingMsg", "設定"));
		RelativeLayout.LayoutParams relativeLayoutParams=  new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		parentLayout.addView(dialogView, relativeLayoutParams);

		contentLayout= new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		final android.widget.FrameLayout.LayoutParams frameLayoutparams=
				new android.widget.FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
		// Content wraps its rows, so the dialog's measured size follows whichever rows the version
		// below adds.
		dialogView.getContent().addView(contentLayout, frameLayoutparams);
		
		// Config.settingVer picks the row set. "1" gives login, effect, style and background; "2"
		// gives style only; "3" gives IP, account, password and anonymous; "4" gives touch light
		// and toolbar; "5" gives style and touch light. Any other value gives only the button row.
		if(Config.settingVer.equals("1")){
			buildLoginRow();
			buildLine();
			buildEffectRow();
			buildLine();
			buildStyleRow();
			buildLine();
			buildBackgroundRow();
		}else if(Config.settingVer.equals("2")){
			buildStyleRow();
		}else if(Config.settingVer.equals("3")){
			buildIpRow();
			buildLine();
			buildAccountRow();
			buildLine();
			buildPasswordRow();
			buildLine();
			buildAnonymousRow();
		}else if(Config.settingVer.equals("4")){
			buildTouchLightRow();  
			buildLine();
			buildtoolBarButtonVersionRow();
		}else if(Config.settingVer.equals("5")){
			buildStyleRow();
			buildLine();
			buildTouchLightRow(); 
		}
		
		// Every variant ends with a separator and the OK/Cancel row, so okButton and cancelButton
		// exist whenever setSize runs.
		buildLine();
		buildButtonRow();
		// Sizing runs twice so the second measurement sees the text sizes and widths that the
		// first setSize pass applied.
		dialogView.calculateNonScaledSize();
		setSize();					
		dialogView.calculateNonScaledSize();
		setSize();
	}
	/**
	 * The line gets no layout params here; setSize later gives it its scaled height and margins.
	 */
	private void buildLine(){
		View view= new View(context);
		view.setBackgroundColor(Color.LTGRAY);
		contentLayout.addView(view);
		seperatorLines.add(view);
	}
	/**
	 * Hides the dialog with GONE and passes control to the bookcase login flow with a null
	 * argument; the row's texts are left as they are.
	 */
	private OnClickListener loginButtonListener= new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			dialogView.setVisibility(View.GONE);
			if(fliperBookCase!= null){
				fliperBookCase.loginAtBegin(null);
			}
		}
	};
	/**
	 * Marks the row as logged out, tells the bookcase to log out, then relabels the button and
	 * swaps its listener, so the next tap on the same button starts login.
	 */
	private OnClickListener logoutButtonListener= new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			loginState.setText(Utility.getString("noLogin", "尚未登入"));
			if(fliperBookCase!= null){
				fliperBookCase.logout();
			}
			loginButton.setText(Utility.getString("login", "登入"));
			loginButton.setOnClickListener(loginButtonListener);
		}
	};
	/**
	 * Puts a label on the left, then a fill-width FrameLayout holding the status text, centered
	 * vertically, and the login/logout button pinned right. Text, label and listener all follow
	 * GlobalSetting.isLogIn at build time.
	 */
	private void buildLoginRow(){

		loginRowLayout= new LinearLayout(context); 
		loginRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		loginRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView( loginRowLayout );

		loginStateLabel= new TextView(context);
		loginStateLabel.setTextColor(Color.BLACK);
		loginStateLabel.setText(Utility.getString("loginState", "登入狀態")+" "); 
		loginRowLayout.addView(loginStateLabel);

		FrameLayout container= new FrameLayout( context );
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loginRowLayout.addView(container, linearLayoutParams);

		loginState= new TextView(context);
		// Both states show GlobalSetting.Account in front of the status word, read once at build;
		// logout later replaces the whole text with the not-logged-in word alone.
		if ( GlobalSetting.isLogIn ){
			loginState.setText( GlobalSetting.Account+" "+Utility.getString("hasLogin", "已登入") ); 			
		}else {
			loginState.setText( GlobalSetting.Account+" "+Utility.getString("noLogin", "尚未登入") );  
		}
		android.widget.FrameLayout.LayoutParams frameLayoutParams = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity= Gravity.CENTER_VERTICAL;
		container.addView(loginState, frameLayoutParams);

		if ( GlobalSetting.isLogIn){
			loginButton= new BlackTextButton(context,  Utility.getString("logout", "登出") );
		}else{
			loginButton= new BlackTextButton(context,  Utility.getString("login", "登入") ); 
		}	
		// The button starts with a 1x1 parent size; setSize later passes the dialog's measured
		// width and height instead.
		loginButton.setParentSize(1,1);
		loginButton.setParentBoundedSize(ScreenWidth, ScreenHeight);
		loginButton.setButtonWidth(-1);
		if ( GlobalSetting.isLogIn ){
			loginButton.setOnClickListener(logoutButtonListener);	
		}else{
			loginButton.setOnClickListener(loginButtonListener);	
		}
		android.widget.FrameLayout.LayoutParams frameLayoutParams2 = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams2.gravity= Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		container.addView(loginButton, frameLayoutParams2);
	}
	/**
	 * Two radio buttons in a horizontal RadioGroup map to
	 * setupData.bookFlipperEffectDefaultEnable: dynamic stores true, slide stores false.
	 */
	private void buildEffectRow(){
		effectRowLayout= new LinearLayout(context); 
		effectRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		effectRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(effectRowLayout);

		effectLabel= new TextView(context);
		effectLabel.setTextColor(Color.BLACK);
		effectLabel.setText(Utility.getString("flippingEffect", "翻頁特效")+" ");
		effectRowLayout.addView(effectLabel);

		RadioGroup flippingEffectRadioGroup= new RadioGroup(context); 
		dynamicFlipping= new RadioButton(context);
		slideFlipping= new RadioButton(context);
		dynamicFlipping.setText(Utility.getString("dynamicFlipping", "動態跳頁"));
		dynamicFlipping.setTextColor(Color.BLACK);
		slideFlipping.setText(Utility.getString("slideFlipping", "滑動翻頁"));
		slideFlipping.setTextColor(Color.BLACK);
		flippingEffectRadioGroup.setOrientation(LinearLayout.HORIZONTAL); 
		flippingEffectRadioGroup.addView(dynamicFlipping);
		flippingEffectRadioGroup.addView(slideFlipping);
		effectRowLayout.addView(flippingEffectRadioGroup);

		// The initial checks are set before the listener is attached, so they do not write back to
		// setupData.
		if(setupData.bookFlipperEffectDefaultEnable){
			dynamicFlipping.setChecked(true);
			slideFlipping.setChecked(false);
		}else{
			dynamicFlipping.setChecked(false);
			slideFlipping.setChecked(true);
		}
		flippingEffectRadioGroup.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changes go straight into the shared setupData; they last only if OK saves them,
				// and Cancel restores the value captured when the dialog opened.
				if( checkedId == dynamicFlipping.getId() ){
					setupData.bookFlipperEffectDefaultEnable = true;
				}else if( checkedId == slideFlipping.getId() ){
					setupData.bookFlipperEffectDefaultEnable = false;
				}
			}});
	}
	/**
	 * Maps setupData.BookCaseCategoryState to two radios: 1 checks bookcase, any other value
	 * checks outline, and choosing outline stores 0.
	 */
	private void buildStyleRow(){
		styleRowLayout= new LinearLayout(context); 
		styleRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		styleRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(styleRowLayout);

		styleLabel= new TextView(context);
		styleLabel.setTextColor(Color.BLACK);
		styleLabel.setText(Utility.getString("style", "書櫃樣式")+" "); 
		styleRowLayout.addView(styleLabel);
		RadioGroup styleRadioGroup= new RadioGroup(context); 
		bookcaseStyle= new RadioButton(context);
		outlineStyle= new RadioButton(context);
		bookcaseStyle.setText(Utility.getString("Bookshelf", "書架模式"));
		bookcaseStyle.setTextColor(Color.BLACK);
		outlineStyle.setText(Utility.getString("Outline", "大綱模式"));
		outlineStyle.setTextColor(Color.BLACK); 
		styleRadioGroup.setOrientation(LinearLayout.HORIZONTAL); 
		styleRadioGroup.addView(bookcaseStyle);
		styleRadioGroup.addView(outlineStyle);
		styleRowLayout.addView(styleRadioGroup);

		// E.g. a state of 2 on entry checks outline and stays 2, since the listener fires only
		// when the user switches to bookcase.
		if(setupData.BookCaseCategoryState==1){
			bookcaseStyle.setChecked(true);
			outlineStyle.setChecked(false);
		}else{
			bookcaseStyle.setChecked(false);
			outlineStyle.setChecked(true);
		}
		styleRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( checkedId == bookcaseStyle.getId() ){
					setupData.BookCaseCategoryState = 1;
				}else if( checkedId == outlineStyle.getId() ){
					setupData.BookCaseCategoryState = 0;
				}
			}
		});
	}
	/**
	 * The five background radios sit in two plain horizontal LinearLayouts, three then two, not in
	 * one RadioGroup, so exclusivity is kept by hand. Each click stores its number 1 to 5 in
	 * setupData.bookCaseBackgroundStyle and calls modifyBackground to recheck the set.
	 */
	private void buildBackgroundRow(){
		backgroundRowLayout= new LinearLayout(context); 
		backgroundRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		backgroundRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(backgroundRowLayout);

		backgroundLabel= new TextView(context);
		backgroundLabel.setTextColor(Color.BLACK);
		backgroundLabel.setText(Utility.getString("bookcaseBackground", "書櫃背景")+" "); 
		backgroundRowLayout.addView(backgroundLabel);

		LinearLayout radioGroupLayout= new LinearLayout(context);
		radioGroupLayout.setOrientation(LinearLayout.VERTICAL);
		backgroundRowLayout.addView(radioGroupLayout);

		LinearLayout backgroundRadioGroup1= new LinearLayout(context); 
		LinearLayout backgroundRadioGroup2= new LinearLayout(context); 

		classicBackground= new RadioButton(context);
		profusionBackground= new RadioButton(context);
		softBackground= new RadioButton(context);
		clearBackground= new RadioButton(context);
		forestBackground= new RadioButton(context);
		classicBackground.setText(Utility.getString("classic", "古典"));
		classicBackground.setTextColor(Color.BLACK);
		profusionBackground.setText(Utility.getString("profusion", "繽紛"));
		profusionBackground.setTextColor(Color.BLACK);
		softBackground.setText(Utility.getString("soft", "柔美"));
		softBackground.setTextColor(Color.BLACK);
		clearBackground.setText(Utility.getString("clear", "清新"));
		clearBackground.setTextColor(Color.BLACK);
		forestBackground.setText(Utility.getString("TemplateForest", "參林"));
		forestBackground.setTextColor(Color.BLACK);
		classicBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupData.bookCaseBackgroundStyle = 1;
				modifyBackground();
			}
		});
		profusionBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupData.bookCaseBackgroundStyle = 2;
				modifyBackground();
			}
		});
		softBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupData.bookCaseBackgroundStyle = 3;
				modifyBackground();
			}
		});
		clearBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupData.bookCaseBackgroundStyle = 4;
				modifyBackground();
			}
		});
		forestBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupData.bookCaseBackgroundStyle = 5;
				modifyBackground();
			}
		});

		// Applies the stored style to the new buttons before they are placed; a style outside 1 to
		// 5 leaves all five unchecked.
		modifyBackground(); 

		backgroundRadioGroup1.setOrientation(LinearLayout.HORIZONTAL); 
		backgroundRadioGroup1.addView(classicBackground);
		backgroundRadioGroup1.addView(profusionBackground);
		backgroundRadioGroup1.addView(softBackground);
		radioGroupLayout.addView(backgroundRadioGroup1);

		backgroundRadioGroup2.setOrientation(LinearLayout.HORIZONTAL); 
		backgroundRadioGroup2.addView(clearBackground);
		backgroundRadioGroup2.addView(forestBackground);
		radioGroupLayout.addView(backgroundRadioGroup2);
	}
	/**
	 * Prefills the field from GlobalSetting.SMBHost; OK reads it back only under settingVer "3",
	 * and setSize sets its width.
	 */
	private void buildIpRow(){

		ipRowLayout= new LinearLayout(context); 
		ipRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		ipRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView( ipRowLayout );

		ipLabel= new TextView(context);
		ipLabel.setTextColor(Color.BLACK);
		ipLabel.setText(Utility.getString("IP", "IP")+" "); 
		ipRowLayout.addView(ipLabel);

		FrameLayout container= new FrameLayout( context );
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ipRowLayout.addView(container, linearLayoutParams);

		ipEditText= new CustomEditText(context);
		ipEditText.setText(GlobalSetting.SMBHost);
		android.widget.FrameLayout.LayoutParams frameLayoutParams = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the edit text right inside the fill-width container, so it lines up with the other
		// right-hand fields.
		frameLayoutParams.gravity= Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		container.addView(ipEditText, frameLayoutParams);

	}
	/**
	 * Prefills from GlobalSetting.Account; OK reads it back only under settingVer "3".
	 */
	private void buildAccountRow(){

		accountRowLayout= new LinearLayout(context); 
		accountRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView( accountRowLayout );

		accountLabel= new TextView(context);
		accountLabel.setTextColor(Color.BLACK);
		accountLabel.setText(Utility.getString("account", "帳號")+" "); 
		accountRowLayout.addView(accountLabel);

		FrameLayout container= new FrameLayout( context );
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountRowLayout.addView(container, linearLayoutParams);

		accountEditText= new CustomEditText(context);
		accountEditText.setText(GlobalSetting.Account);
		android.widget.FrameLayout.LayoutParams frameLayoutParams = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity= Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		container.addView(accountEditText, frameLayoutParams);

	}
	private void buildPasswordRow(){

		passwordRowLayout= new LinearLayout(context); 
		passwordRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView( passwordRowLayout );

		passwordLabel= new TextView(context);
		passwordLabel.setTextColor(Color.BLACK);
		passwordLabel.setText(Utility.getString("password", "密碼")+" "); 
		passwordRowLayout.addView(passwordLabel);

		FrameLayout container= new FrameLayout( context );
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		passwordRowLayout.addView(container, linearLayoutParams);

		passwordEditText= new CustomEditText(context);
		passwordEditText.setText(GlobalSetting.PassWord);
		// The password input type masks the prefilled GlobalSetting.PassWord on screen.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		android.widget.FrameLayout.LayoutParams frameLayoutParams = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity= Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		container.addView(passwordEditText, frameLayoutParams);

	}
	/**
	 * Uses accountEditText and passwordEditText, so it must run after buildAccountRow and
	 * buildPasswordRow, which is the order in the "3" branch of build.
	 */
	private void buildAnonymousRow(){

		anonymousRowLayout= new LinearLayout(context); 
		anonymousRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		anonymousRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView( anonymousRowLayout );

		anonymousLabel= new TextView(context);
		anonymousLabel.setTextColor(Color.BLACK);
		anonymousLabel.setText(Utility.getString("anonymous", "匿名")+" "); 
		anonymousRowLayout.addView(anonymousLabel);

		anonymousCheckButton= new CheckBox(context);
		anonymousRowLayout.addView(anonymousCheckButton);

		anonymousCheckButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					accountEditText.setEnabled(false);
					passwordEditText.setEnabled(false);
				}else{
					accountEditText.setEnabled(true);
					passwordEditText.setEnabled(true);
				}
			}

		});
		// Set after the listener is attached, so a stored guest state disables the account and
		// password fields at once.
		anonymousCheckButton.setChecked(GlobalSetting.isGuest);
	}
	/**
	 * Only shows the touch light choice. OK stores it, together with Config.clickHighlight; no
	 * listener tracks changes, because OK reads touchLightOn directly.
	 */
	private void buildTouchLightRow(){
		touchLightRowLayout= new LinearLayout(context); 
		touchLightRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		touchLightRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(touchLightRowLayout);

		touchLightLabel= new TextView(context);
		touchLightLabel.setTextColor(Color.BLACK);
		touchLightLabel.setText(Utility.getString("clickHighlightMsg", "觸碰光點")+" ");
		touchLightRowLayout.addView(touchLightLabel);

		RadioGroup touchLightRadioGroup= new RadioGroup(context);
		touchLightOn= new RadioButton(context);
		touchLightOff= new RadioButton(context);
		touchLightOn.setText(Utility.getString("onMsg", "開啟"));
		touchLightOn.setTextColor(Color.BLACK);
		touchLightOff.setText(Utility.getString("offMsg", "關閉"));
		touchLightOff.setTextColor(Color.BLACK);
		touchLightRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		touchLightRadioGroup.addView(touchLightOn);
		touchLightRadioGroup.addView(touchLightOff);
		touchLightRowLayout.addView(touchLightRadioGroup);

		// Defaults to on when the key was never stored.
		Boolean TouchHighlightState= sharedPreferences.getBoolean("TouchHighlightState", true);
		if(TouchHighlightState){
			touchLightOn.setChecked(true);
			touchLightOff.setChecked(false);
		}else{
			touchLightOn.setChecked(false);
			touchLightOff.setChecked(true);
		}
	}
	private void buildtoolBarButtonVersionRow(){
		toolBarButtonVersionRowLayout= new LinearLayout(context); 
		toolBarButtonVersionRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		toolBarButtonVersionRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(toolBarButtonVersionRowLayout);

		toolBarButtonVersionLabel= new TextView(context);
		toolBarButtonVersionLabel.setTextColor(Color.BLACK);
		toolBarButtonVersionLabel.setText(Utility.getString("toolBarButtonVersion", "工具列樣式")+" ");
		toolBarButtonVersionRowLayout.addView(toolBarButtonVersionLabel);

		RadioGroup toolBarButtonVersionRadioGroup= new RadioGroup(context);
		toolBarButtonVersion1= new RadioButton(context);
		toolBarButtonVersion2= new RadioButton(context);
		toolBarButtonVersion1.setText(Utility.getString("type", "樣式")+" 1");
		toolBarButtonVersion1.setTextColor(Color.BLACK);
		toolBarButtonVersion2.setText(Utility.getString("type", "樣式")+" 2");
		toolBarButtonVersion2.setTextColor(Color.BLACK);
		toolBarButtonVersionRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		toolBarButtonVersionRadioGroup.addView(toolBarButtonVersion1);
		toolBarButtonVersionRadioGroup.addView(toolBarButtonVersion2);
		toolBarButtonVersionRowLayout.addView(toolBarButtonVersionRadioGroup);

		// Defaults to 1 when unset; any stored value other than 1 checks style 2, e.g. a stored 2
		// or 3 both check style 2.
		toolBarButtonVersion = sharedPreferences.getInt("toolBarButtonVersion", 1);
		if(toolBarButtonVersion == 1){
			toolBarButtonVersion1.setChecked(true);
			toolBarButtonVersion2.setChecked(false);
		}else{
			toolBarButtonVersion1.setChecked(false);
			toolBarButtonVersion2.setChecked(true);
		}
		// Updates only the field; preferences and GlobalSetting change on OK. Cancel leaves the
		// field as it is, but the next build rereads it from preferences.
		toolBarButtonVersionRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( checkedId == toolBarButtonVersion1.getId() ){
					toolBarButtonVersion = 1;
				}else if( checkedId == toolBarButtonVersion2.getId() ){
					toolBarButtonVersion = 2;
				}
			}
		});
	}
	/**
	 * Centers a horizontal container holding OK and Cancel, each with button width 80; setSize
	 * then sizes both against the dialog.
	 */
	private void buildButtonRow(){
		buttonRowLayout= new FrameLayout(context);
		contentLayout.addView(buttonRowLayout);

		LinearLayout buttonContainer= new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.setGravity(Gravity.CENTER_VERTICAL);
		FrameLayout.LayoutParams frameLayoutParams= new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity= Gravity.CENTER;
		buttonRowLayout.addView(buttonContainer, frameLayoutParams);

		okButton= new BlackTextButton( context,  Utility.getString("okMsg", "確定") );
		okButton.setParentSize(1,1);
		okButton.setParentBoundedSize(ScreenWidth, ScreenHeight);
		okButton.setButtonWidth(80);
		okButton.setOnClickListener(okButtonClick);
		buttonContainer.addView(okButton);

		cancelButton= new BlackTextButton( context,  Utility.getString("cancelMsg", "取消")  );
		cancelButton.setParentSize(1,1);
		cancelButton.setParentBoundedSize(ScreenWidth, ScreenHeight);
		cancelButton.setButtonWidth(80);
		cancelButton.setOnClickListener(cancelButtonClick);
		buttonContainer.addView(cancelButton);
	}
	/**
	 * Scales every built row from the dialog's current size relative to the screen: scaledRatio[0]
	 * sets text sizes, and scaledRatio[1] sets edit-text widths and separator heights. Rows are
	 * detected by a non-null layout field. It must run after build, since it reads the dialog and
	 * the OK/Cancel buttons unconditionally.
	 */
	public void setSize(){
		float[] scaledRatio= CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),
				dialogView.getDialogHeight(), ScreenWidth, ScreenHeight);
		if( loginRowLayout!=  null ){
			loginButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight() );
			loginButton.setParentBoundedSize(ScreenWidth, ScreenHeight);
			loginButton.setSize();		
			loginState.setTextSize( textSize*scaledRatio[0] );
			loginStateLabel.setTextSize( textSize*scaledRatio[0] ); 
		}
		if(effectRowLayout!=null){
			effectLabel.setTextSize(textSize*scaledRatio[0]);
			dynamicFlipping.setTextSize(textSize*scaledRatio[0]);
			slideFlipping.setTextSize(textSize*scaledRatio[0]);	
		}
		if(styleRowLayout!=null){
			styleLabel.setTextSize(textSize*scaledRatio[0]);
			bookcaseStyle.setTextSize(textSize*scaledRatio[0]);
			outlineStyle.setTextSize(textSize*scaledRatio[0]);
		}
		if(backgroundRowLayout!=null){
			backgroundLabel.setTextSize(textSize*scaledRatio[0]);
			classicBackground.setTextSize(textSize*scaledRatio[0]);
			profusionBackground.setTextSize(textSize*scaledRatio[0]);
			softBackground.setTextSize(textSize*scaledRatio[0]);
			clearBackground.setTextSize(textSize*scaledRatio[0]);
			forestBackground.setTextSize(textSize*scaledRatio[0]);
		}
		if(ipRowLayout!=null){
			ipLabel.setTextSize(textSize*scaledRatio[0]);
			ipEditText.setTextSize(textSize*scaledRatio[0]);
			// The params here are the ones given when the field was added to its container, so the
			// width changes in place; e.g. 150 * 1.2 = 180.
			ipEditText.getLayoutParams().width= (int)(editTextWidth*scaledRatio[1]);
		}
		if(accountRowLayout!=null){
			accountLabel.setTextSize(textSize*scaledRatio[0]);
			accountEditText.setTextSize(textSize*scaledRatio[0]);
			accountEditText.getLayoutParams().width= (int)(editTextWidth*scaledRatio[1]);
		}
		if(passwordRowLayout!=null){
			passwordLabel.setTextSize(textSize*scaledRatio[0]);
			passwordEditText.setTextSize(textSize*scaledRatio[0]);
			passwordEditText.getLayoutParams().width= (int)(editTextWidth*scaledRatio[1]);
		}
		if(anonymousRowLayout!=null){
			anonymousLabel.setTextSize(textSize*scaledRatio[0]);
		}
		if(touchLightRowLayout!=null){
			touchLightLabel.setTextSize(textSize*scaledRatio[0]);
			touchLightOn.setTextSize(textSize*scaledRatio[0]);
			touchLightOff.setTextSize(textSize*scaledRatio[0]);
		}
		if(toolBarButtonVersionRowLayout!= null){
			toolBarButtonVersionLabel.setTextSize(textSize*scaledRatio[0]);
			toolBarButtonVersion1.setTextSize(textSize*scaledRatio[0]);
			toolBarButtonVersion2.setTextSize(textSize*scaledRatio[0]);
		}
		// OK and Cancel are always resized against the dialog's current measured size, whatever
		// rows were built.
		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight() );
		okButton.setParentBoundedSize(ScreenWidth, ScreenHeight);
		okButton.setSize();
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight() );
		cancelButton.setParentBoundedSize(ScreenWidth, ScreenHeight);
		cancelButton.setSize();

		// Each separator gets new params: a height of 1 * scaledRatio[1], and margins above and
		// below of 6 * scaledRatio[1], both truncated. A ratio of 2.5 therefore gives a 2 px line
		// with 15 px margins.
		for(int i=0; i<seperatorLines.size(); i++){
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					(int)(1*scaledRatio[1]));
			linearLayoutParams.setMargins(0,  (int)(6*scaledRatio[1]), 0,  (int)(6*scaledRatio[1]));
			seperatorLines.get(i).setLayoutParams(linearLayoutParams);
		}
		// The dialog sizes itself last, after all its content has its scaled sizes.
		dialogView.setSize();		
	}
	private OnClickListener okButtonClick= new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The editor is taken first so the touch light and toolbar blocks below can add to it
			// before the final commit.
			Editor sharedPreferencesEdit= sharedPreferences.edit();
			// INVISIBLE counts as not visible in the Setup toggle, so the next Setup click
			// rebuilds the dialog.
			dialogView.setVisibility(View.INVISIBLE);
			setup.saveFile(setupData);
			sharedPreferencesEdit.putInt("bookCaseBackgroundStyle", setupData.bookCaseBackgroundStyle).commit(); // where the shelf reads it, before changeBackgroundType below

			// The flip flag maps to two Config flags in opposite directions: dynamic (true) sets
			// showPageTurnEffect true and PageTurnEffectSmooth false; slide (false) sets smooth
			// true and the effect false.
			if(!setupData.bookFlipperEffectDefaultEnable){
				Config.PageTurnEffectSmooth = true;
				Config.showPageTurnEffect = false;
			}else{
				Config.PageTurnEffectSmooth = false;
				Config.showPageTurnEffect = true;
			}

			// The category state reaches Config and the bookcase before setCategoryView runs, so
			// that call sees the new value; both bookcase calls are skipped when no bookcase was
			// passed.
			Config.BookCaseCategoryState = setupData.BookCaseCategoryState;
			if(fliperBookCase!= null){
				fliperBookCase.categoryState = setupData.BookCaseCategoryState;
			}
			if(fliperBookCase!= null){
				fliperBookCase.setCategoryView();
				fliperBookCase.changeBackgroundType();
			}
			// Only version "3" builds these fields, and only then is this block entered. The
			// values go to GlobalSetting and are committed through a separate editor.
			if(Config.settingVer.equals("3")){
				GlobalSetting.SMBHost= ipEditText.getText().toString();
				GlobalSetting.Account= accountEditText.getText().toString();
				GlobalSetting.PassWord= passwordEditText.getText().toString();
				if(anonymousCheckButton.isChecked()){
					GlobalSetting.isGuest= true;
				}else{
					GlobalSetting.isGuest= false;
				}
				// Same name and mode as in the constructor, so these keys land in the same
				// preferences file.
				SharedPreferences pref= context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
				Editor preEdt= pref.edit();
				preEdt.putString("SMBHost", GlobalSetting.SMBHost);
				preEdt.putString("Account", GlobalSetting.Account);
				preEdt.putString("PassWord", GlobalSetting.PassWord);
				preEdt.putBoolean("isGuest", GlobalSetting.isGuest);
				preEdt.commit();
			}
			// These puts go on the editor from the start of the method and reach disk with the
			// commit at its end; each is skipped when its row was not built.
			if(touchLightRowLayout!=null){
				sharedPreferencesEdit.putBoolean("TouchHighlightState", touchLightOn.isChecked());
				Config.clickHighlight= touchLightOn.isChecked();
			}
			if(toolBarButtonVersionRowLayout!=null){
				sharedPreferencesEdit.putInt("toolBarButtonVersion", toolBarButtonVersion);
				GlobalSetting.toolBarButtonVersion = toolBarButtonVersion;
			}
			sharedPreferencesEdit.commit();	  
			new ToastMsg(context, Utility.getString("Done", "完成"));	
		}
	};
	/**
	 * Restores the three setupData values from the snapshot Setup took, undoing radio changes made
	 * since opening. Touch light and toolbar choices need no undo because only OK stores them.
	 */
	private OnClickListener cancelButtonClick= new OnClickListener() {

		@Override
		public void onClick(View view) {
			setupData.bookFlipperEffectDefaultEnable = savedFlipperEffect;
			setupData.BookCaseCategoryState = savedCategoryState;
			setupData.bookCaseBackgroundStyle = savedBackgroundStyle;
			dialogView.setVisibility(View.GONE);
		}
	};  

	private Context context;
	/**
	 * Toggle for the settings entry. A visible dialog is hidden; otherwise the current setupData
	 * values are snapshotted for Cancel, any old dialog is removed from parentLayout, and a new
	 * one is built and sized once more. It is then brought to the front so it draws above its
	 * siblings.
	 */
	public OnClickListener Setup= new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(dialogView!=null&& dialogView.getVisibility()==View.VISIBLE  ){
				dialogView.setVisibility(View.GONE);
			}else{
				savedFlipperEffect = setupData.bookFlipperEffectDefaultEnable;
				savedCategoryState = setupData.BookCaseCategoryState;
				savedBackgroundStyle = setupData.bookCaseBackgroundStyle;
				if(dialogView!=null){
					parentLayout.removeView(dialogView);
				}
				build();
				setSize();
				dialogView.bringToFront();
			}
		}
	};

	/**
	 * Unchecks all five, then checks the one matching setupData.bookCaseBackgroundStyle, e.g. 3
	 * checks soft; a value outside 1 to 5 leaves none checked. It needs the buttons made by
	 * buildBackgroundRow.
	 */
	private void modifyBackground(){
		classicBackground.setChecked(false);
		profusionBackground.setChecked(false);
		softBackground.setChecked(false);
		clearBackground.setChecked(false);
		forestBackground.setChecked(false); 

		switch(setupData.bookCaseBackgroundStyle){
		case 1:
			classicBackground.setChecked(true);
			break;
		case 2:
			profusionBackground.setChecked(true);
			break;
		case 3:
			softBackground.setChecked(true);
			break;
		case 4:
			clearBackground.setChecked(true);
			break;
		case 5:
			forestBackground.setChecked(true);
			break;
		default:
			break; 	  
		}
	}
}
