/*
 * Builds a full-screen page where the user reads a quiz introduction, picks one of four quiz sizes
 * and starts the quiz. Callers must follow a fixed order. First the constructor, then
 * setRQClickFunction and setInfo. Next, initial() computes every layout rectangle from the screen
 * size, DPI tier and platform. Last, buildPage2() creates the views with those rectangles and
 * wires them to rQClickFunction's listeners. updateInfo and updateLanguageText rewrite views that
 * exist only after buildPage2. The chosen quiz size is shared state kept as an Integer tag on
 * startQuizButton, so the start listener can read it from the view it receives.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Children are placed by absolute leftMargin/topMargin on RelativeLayout.LayoutParams, so every
 * vertical position is a running sum computed in initial() from the section above it.
 */
public class LearningPage extends RelativeLayout {
	Context context;
	
	String DEV="LearningPage";
	int ScreenWidth;
	int ScreenHeight;
	float titleTextSize;
	float buttonTextSize;
	float topbuttonTextSize;
	float typeTextSize;
	private float contentTitleTextSize;
	/**
	 * Both colours go through Color.parseColor in buildPage2: the first for the two section
	 * headings, the second for the introduction body.
	 */
	private final String contentTitleTextColor="#781E1E";
	private final String contentTextColor="#264A6C";
	private float contentTextSize;
	private int gapY;
	public String Title;
	public String Introduction;
	private String button1Text="";
	/**
	 * These defaults are overwritten by initial() and again by updateLanguageText, so they matter
	 * only if neither runs.
	 */
	int buttonHeight=80;
	int buttonWidth=150;
	private int border;	
	int borderX;
	int VERSION;
	
	private int contentTitleImageSize;
	private int contentTitleHeight;
	private int startY;
	private int sectionGap;
	private int verticalSpacing=0;
	private int horizontalSpacing=0;
	private int numColumns=1;
	private int gridHeight;
	
		
	LocalRecordOperation localRecordOperation;
	
	RelativeLayout topLayout;
	/**
	 * The caller supplies this; the title text uses it directly, and its topMargin also sets the
	 * back button's vertical position.
	 */
	private LayoutParams topTitleParams;
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	
	
	
	public TextView backToMainPageButton;
	/**
	 * Holds only the top banner image, which updateLanguageText swaps per language. buildPage2
	 * declares a local of the same name for the centre image, which shadows this field.
	 */
	Bitmap backgroundBitmap;
	
	public TextView titleText;

	private TextView examTitleView;
	private LayoutParams examTitleViewParams;
	private TextView contentTitleView;
	private LayoutParams contentTitleViewParams;
	private TextView contentView;
	private ImageView contentTitleImage;
	private ImageView contentTitleImage2;
	
	private LayoutParams contentViewParams;
	private LayoutParams contentTitleImageParams;
	private LayoutParams contentTitleImageParams2;
	private TextView choiceExamNumView;
	private LayoutParams imageParams;
	private LayoutParams gridParams;
	private Button startQuizButton;
	private LayoutParams button3Params;
	private LayoutParams choiceExamNumViewParams;
	private ImageView seperateView;
	private LayoutParams seperateLineParams;
	private LayoutParams seperateLayoutParams;
	
	private LayoutParams topLayoutParams;
	private LayoutParams centerLayoutParams;
	private LayoutParams bottomLayoutParams;
	private LayoutParams startQuizButtonParams;
	
	private RadioButton quizTenRadio;
	private RadioButton quizTwentyFiveRadio;
	private RadioButton quizFiftyRadio;
	private RadioButton quizAllRadio;
	
	/**
	 * Only stores title-bar sizing; no views exist until buildPage2 runs.
	 */
	public LearningPage(Context context,LayoutParams topTitleParams,int ImageWidth,int ImageHeight,float titleTextSize) {
		super(context);
		this.context=context;
		this.topTitleParams=topTitleParams;
		titleBarImageWidth=ImageWidth;
		titleBarImageHeight=ImageHeight;
		this.titleTextSize=titleTextSize;
	}
	
	/**
	 * Must be called before buildPage2. That method dereferences rQClickFunction to read
	 * backToChild0Page, TouchLight and startQuizClick, so a null here throws a
	 * NullPointerException there.
	 */
	public void setRQClickFunction(RQClickFunction rQClickFunction){
		this.rQClickFunction=rQClickFunction;

	}
	RQClickFunction rQClickFunction;
	
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation){
		this.localRecordOperation=localRecordOperation;
	}
	
	/**
	 * The strings are read when buildPage2 creates the views. Changes made after building need
	 * updateInfo to reach the screen.
	 */
	public void setInfo(String Title,String Introduction){
		this.Title=Title;
		this.Introduction=Introduction;
	}
	/**
	 * Requires buildPage2 to have run; before that contentTitleView and contentView are null.
	 */
	public void updateInfo(){
		contentTitleView.setText(Title);
		contentView.setText(Introduction);
		contentTitleView.invalidate();
		contentView.invalidate();
	}
	
	/**
	 * Only works after buildPage2(), because it writes to views created there. It recomputes
	 * buttonWidth from DPI alone, without the phone/tablet split used in initial(), then
	 * re-centres startQuizButton with that width.
	 */
	public void updateLanguageText(){
		// Uses the same DPI tiers as initial(): a tier of 320 or more gives 400, 240 to 319 gives
		// 300, anything lower keeps 200.
		buttonWidth=200;
    	if(Config.device_screenLayoutDpiType>=320)		buttonWidth=400;
    	else if(Config.device_screenLayoutDpiType>=240)		buttonWidth=300;
    	
		// Each branch reads the same dictionary keys with a language suffix (none, TH, ID, VI, EN)
		// plus the matching banner file. If defaultLanguage matches no branch, every text stays as
		// it was and the banner below is re-set from the previous bitmap.
		if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.tw){
			this.titleText.setText(Config.StringsDic.get("learningTest"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNum"));
			startQuizButton.setText(Config.StringsDic.get("startQuiz"));
			quizTenRadio.setText(Config.StringsDic.get("QuizTen"));
	        quizTwentyFiveRadio.setText(Config.StringsDic.get("QuizTwentyFive"));
	        quizFiftyRadio.setText(Config.StringsDic.get("QuizFifty"));
	        quizAllRadio.setText(Config.StringsDic.get("QuizAll"));
	        backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01.png");

		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th){
			this.titleText.setText(Config.StringsDic.get("learningTestTH"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumTH"));
			startQuizButton.setText(Config.StringsDic.get("startQuizTH"));
			quizTenRadio.setText(Config.StringsDic.get("QuizTenTH"));
	        quizTwentyFiveRadio.setText(Config.StringsDic.get("QuizTwentyFiveTH"));
	        quizFiftyRadio.setText(Config.StringsDic.get("QuizFiftyTH"));
	        quizAllRadio.setText(Config.StringsDic.get("QuizAllTH"));
	        backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01TH.png");
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id){
			this.titleText.setText(Config.StringsDic.get("learningTestID"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumID"));
			startQuizButton.setText(Config.StringsDic.get("startQuizID"));
			quizTenRadio.setText(Config.StringsDic.get("QuizTenID"));
	        quizTwentyFiveRadio.setText(Config.StringsDic.get("QuizTwentyFiveID"));
	        quizFiftyRadio.setText(Config.StringsDic.get("QuizFiftyID"));
	        quizAllRadio.setText(Config.StringsDic.get("QuizAllID"));
	        backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01ID.png");

		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi){
			this.titleText.setText(Config.StringsDic.get("learningTestVI"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumVI"));
			startQuizButton.setText(Config.StringsDic.get("startQuizVI"));
			quizTenRadio.setText(Config.StringsDic.get("QuizTenVI"));
	        quizTwentyFiveRadio.setText(Config.StringsDic.get("QuizTwentyFiveVI"));
	        quizFiftyRadio.setText(Config.StringsDic.get("QuizFiftyVI"));
	        quizAllRadio.setText(Config.StringsDic.get("QuizAllVI"));
	        backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01VI.png");

		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en){
			this.titleText.setText(Config.StringsDic.get("learningTestEN"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumEN"));
			startQuizButton.setText(Config.StringsDic.get("startQuizEN"));
			quizTenRadio.setText(Config.StringsDic.get("QuizTenEN"));
	        quizTwentyFiveRadio.setText(Config.StringsDic.get("QuizTwentyFiveEN"));
	        quizFiftyRadio.setText(Config.StringsDic.get("QuizFiftyEN"));
	        quizAllRadio.setText(Config.StringsDic.get("QuizAllEN"));
	        backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01EN.png");
		}
		
		// This is the same params object that buildPage2 passed when adding startQuizButton, so
		// mutating it moves that button. Example: ScreenWidth 1080 and buttonWidth 400 give
		// leftMargin 540-200=340.
		startQuizButtonParams.leftMargin=ScreenWidth/2-buttonWidth/2;
		startQuizButtonParams.width=buttonWidth;
		// A new BitmapDrawable wraps the bitmap on each call; invalidate then asks topLayout to
		// redraw with it.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));

		topLayout.invalidate();


	}
	
	/**
	 * Must run before buildPage2, which reads every params object created here, including
	 * gridParams and startQuizButtonParams that exist only after this call.
	 */
	public void initial(int ScreenWidth,int ScreenHeight,int border){
		this.ScreenWidth=ScreenWidth;
		this.ScreenHeight=ScreenHeight;
		
		// A fixed 40px inset on each side, so full-width sections are ScreenWidth-80 wide; offset
		// is the gap between the banner and the first heading.
		borderX=40;
		int offset=20;
		numColumns=2;
		
		buttonWidth=200;
		buttonHeight=80;
		gapY=8;
		// DPI tiers: 320 or more gives a 400x160 button (120 tall on phones) and gapY 16. 240 to
		// 319 gives 300x120 (100 on phones) and gapY 12. Lower tiers keep 200x80 and gapY 8. The
		// phone branch below later overrides gapY to 5.
		if(Config.device_screenLayoutDpiType>=320) {
			buttonWidth=400;
			buttonHeight=160;
			gapY=16;
			if(Config.platForm==GlobalSetting.PlatForm.Phone)
				buttonHeight=120;
		}
		else if(Config.device_screenLayoutDpiType>=240) 
			{
			buttonWidth=300;
			buttonHeight=120;
			gapY=12;
			if(Config.platForm==GlobalSetting.PlatForm.Phone)
				buttonHeight=100;
		}
		
		
		
		// The heading icon is square, sized 15, 30 or 40px by the same DPI tiers.
		this.contentTitleImageSize=15;
		if(Config.device_screenLayoutDpiType>=320){
			this.contentTitleImageSize=40;
		}else if(Config.device_screenLayoutDpiType>=240){
			this.contentTitleImageSize=30;
		}
		
		// This 10% of screen height is the space reserved for each heading; the introduction and
		// the radio grid start below it.
		this.contentTitleHeight=(int)(ScreenHeight*0.1);
		
		
		this.examTitleViewParams=new LayoutParams(ScreenWidth-borderX*2,LayoutParams.WRAP_CONTENT);
		this.choiceExamNumViewParams=new LayoutParams(ScreenWidth-borderX*2,LayoutParams.WRAP_CONTENT);
		this.contentTitleViewParams=new LayoutParams(ScreenWidth-borderX*2,LayoutParams.WRAP_CONTENT);
		this.contentViewParams=new LayoutParams(ScreenWidth-borderX*2,LayoutParams.WRAP_CONTENT);
		this.contentTitleImageParams=new LayoutParams(contentTitleImageSize,contentTitleImageSize);
		this.contentTitleImageParams2=new LayoutParams(contentTitleImageSize,contentTitleImageSize);
		
		
		// Created at 0x0 and then filled field by field, since the sizes depend on the ratio
		// computed next.
		topLayoutParams = new LayoutParams(0,0);
		centerLayoutParams = new LayoutParams(0,0);
		bottomLayoutParams = new LayoutParams(0,0);
		seperateLineParams=new LayoutParams(0,0);
		
		// The banner art is laid out for a 640px-wide reference, so heights scale with width.
		// Example: ScreenWidth 1080 gives ratio 1.6875, top height (int)426.94=426 and bottom
		// height (int)75.94=75.
		double ratio = ((double)ScreenWidth)/640.0;
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin = 0;
		topLayoutParams.width = ScreenWidth;
		topLayoutParams.height = (int)(253.0*ratio);
		
		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height = (int)(45.0*ratio);
		// The bottom strip sits flush with the screen's bottom edge, and the centre strip fills
		// what remains. With ScreenHeight 1920 and the example above, the centre is
		// 1920-426-75=1419 tall.
		bottomLayoutParams.topMargin= ScreenHeight-bottomLayoutParams.height;
		bottomLayoutParams.width = ScreenWidth;
		
		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin = topLayoutParams.height;
		centerLayoutParams.width = ScreenWidth;
		centerLayoutParams.height = ScreenHeight-topLayoutParams.height-bottomLayoutParams.height;
		
		// Both branches stack the same sections top to bottom. Tablets use fixed text sizes, while
		// phones divide each size by Config.scaledTextValue and use tighter spacing.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			verticalSpacing = 30;  
			horizontalSpacing = 20;  
			sectionGap = 30;  
			startY=150;
			button1Text="開始測驗";
			buttonTextSize=30.0f;
			this.gridHeight=(int)(ScreenHeight*0.2);
			topbuttonTextSize=20.0f;
			
			this.contentTitleImageParams.leftMargin=borderX;
			// The icon sits 18px lower than its heading's top margin so it lines up with the
			// heading text.
			this.contentTitleImageParams.topMargin=topLayoutParams.height+offset+18;
			// The heading starts right of the icon with a 20px gap, for example 40+40+20=100 in
			// the highest DPI tier.
			this.contentTitleViewParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.contentTitleViewParams.topMargin=topLayoutParams.height+offset;
			this.contentTitleTextSize=35.0f;
			this.contentViewParams.leftMargin=borderX+this.contentTitleImageSize+20;
			// Worked tablet example at 1080x1920 in the highest DPI tier: heading top 426+20=446,
			// introduction top 446+192+16=654, height 384, separator top 654+384+16=1054, second
			// heading top 1054+50+16=1120, grid top 1120+192+16=1328.
			this.contentViewParams.topMargin=this.contentTitleViewParams.topMargin+this.contentTitleHeight+gapY;
			this.contentViewParams.height=(int)(ScreenHeight*0.2);
			// Subtracting both borderX and the left margin keeps a right inset equal to borderX.
			this.contentViewParams.width=ScreenWidth-borderX-this.contentViewParams.leftMargin;
			this.contentTextSize=25.0f;
			this.seperateLineParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.seperateLineParams.topMargin=this.contentViewParams.topMargin+this.contentViewParams.height+gapY;
			this.seperateLineParams.height=50;
			this.seperateLineParams.width=ScreenWidth-borderX-this.contentViewParams.leftMargin;
			this.contentTitleImageParams2.leftMargin=borderX;
			this.contentTitleImageParams2.topMargin=this.seperateLineParams.topMargin+this.seperateLineParams.height+gapY+18;
			this.choiceExamNumViewParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.choiceExamNumViewParams.topMargin=this.seperateLineParams.topMargin+this.seperateLineParams.height+gapY;
			this.choiceExamNumViewParams.height=contentTitleHeight;
			
			
			this.gridParams=new LayoutParams(ScreenWidth-borderX*2,LayoutParams.WRAP_CONTENT);
			this.gridParams.leftMargin=borderX+this.contentTitleImageSize;
			this.gridParams.topMargin=this.choiceExamNumViewParams.topMargin+this.choiceExamNumViewParams.height+gapY;
			startQuizButtonParams=new LayoutParams(buttonWidth,buttonHeight);
			startQuizButtonParams.leftMargin=ScreenWidth/2-buttonWidth/2;
			// The start button is bottom-aligned with two gapY of clearance. Example:
			// 1920-32-160=1728.
			startQuizButtonParams.topMargin=ScreenHeight-gapY*2-buttonHeight;
			this.typeTextSize=30.0f;
			
		}else{
			//手機
			verticalSpacing=20;  
	        horizontalSpacing=15;  
	        sectionGap = 30;  
	        startY=150;
	        // Phones replace the DPI-based gapY with a flat 5, so phone spacing does not grow with
	        // DPI. Button sizes from the tiers above still apply.
	        gapY=5;
	        button1Text="開始測驗";
			// Dividing by Config.scaledTextValue scales phone text sizes by that configured
			// factor.
			buttonTextSize=20.0f/Config.scaledTextValue;
			this.gridHeight=(int)(ScreenHeight*0.18);
			topbuttonTextSize=15.0f/Config.scaledTextValue;
			this.contentTitleImageParams.leftMargin=borderX;
			this.contentTitleImageParams.topMargin=topLayoutParams.height+offset+18;
			this.contentTitleViewParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.contentTitleViewParams.topMargin=topLayoutParams.height+offset;
			this.contentTitleTextSize=30.0f/Config.scaledTextValue;
			this.contentViewParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.contentViewParams.topMargin=this.contentTitleViewParams.topMargin+this.contentTitleHeight+gapY;
			this.contentViewParams.height=(int)(ScreenHeight*0.19);
			this.contentViewParams.width=ScreenWidth-borderX-this.contentViewParams.leftMargin;
			this.contentTextSize=25.0f/Config.scaledTextValue;
			this.seperateLineParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.seperateLineParams.topMargin=this.contentViewParams.topMargin+this.contentViewParams.height+gapY;
			this.seperateLineParams.height=50;
			this.seperateLineParams.width=ScreenWidth-borderX-this.contentViewParams.leftMargin;
			this.contentTitleImageParams2.leftMargin=borderX;
			this.contentTitleImageParams2.topMargin=this.seperateLineParams.topMargin+this.seperateLineParams.height+gapY+18;
			this.choiceExamNumViewParams.leftMargin=borderX+this.contentTitleImageSize+20;
			this.choiceExamNumViewParams.topMargin=this.seperateLineParams.topMargin+this.seperateLineParams.height+gapY;
			this.choiceExamNumViewParams.height=contentTitleHeight;
			
			this.gridParams=new LayoutParams(ScreenWidth-borderX*2,LayoutParams.WRAP_CONTENT);
			this.gridParams.leftMargin=borderX+this.contentTitleImageSize;
			// Unlike the tablet branch, no gapY is added here, so the grid starts directly below
			// the reserved heading height.
			this.gridParams.topMargin=this.choiceExamNumViewParams.topMargin+this.choiceExamNumViewParams.height;
			this.typeTextSize=25.0f/Config.scaledTextValue;
			
			startQuizButtonParams=new LayoutParams(buttonWidth,buttonHeight);
			startQuizButtonParams.leftMargin=ScreenWidth/2-buttonWidth/2;
			startQuizButtonParams.topMargin=ScreenHeight-gapY*2-buttonHeight;
		}

	
		
		
	}
	
	/**
	 * Views are added in drawing order, so later children draw over earlier ones. Requires
	 * initial() for every params object and setRQClickFunction for the listeners.
	 */
	public void buildPage2(){
		//hama smile button
		RelativeLayout hamaStarBtn=new RelativeLayout(context);
		// A transparent clickable area at the top-left corner, as tall as the banner and 10px
		// wider, that goes back like the back button.
		RelativeLayout.LayoutParams hamaStarParams=new RelativeLayout.LayoutParams(topLayoutParams.height+10,topLayoutParams.height);
		hamaStarBtn.setLayoutParams(hamaStarParams);
		hamaStarBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		hamaStarBtn.setBackgroundColor(Color.TRANSPARENT);
		addView(hamaStarBtn);
		
		//top layout
		topLayout = new RelativeLayout(context);
		// Starts with the default banner; updateLanguageText later replaces it with the
		// per-language file.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		addView(topLayout);

		//center layout
		RelativeLayout centerLayout = new RelativeLayout(context);
		Bitmap backgroundBitmap = RandomQuestionMain.LoadImage("layer2_02.png");
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		centerLayout.setLayoutParams(centerLayoutParams);
		addView(centerLayout);
		
		//bottom layout
		RelativeLayout bottomLayout = new RelativeLayout(context);
		Bitmap backgroundBitmap1 = RandomQuestionMain.LoadImage("layer2_03.png");
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap1));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		addView(bottomLayout);

		
		titleText = new TextView(context);
		titleText.setText(Config.StringsDic.get("learningTest"));
		titleText.setTextSize(this.titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);

		RelativeLayout top = new RelativeLayout(context);

		// The loadBitmap helper tries the .png name, then .jpg, and scales the result to the
		// title-bar image size.
		Bitmap backToMainPageImage = loadBitmap(titleBarImageWidth,titleBarImageHeight,"rqbuttonbg");
		// Placed 10px from the left and 10px below the title's top margin.
		backToMainPageButton = newButton(10,topTitleParams.topMargin+10,titleBarImageWidth,titleBarImageHeight,backToMainPageImage);
		backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);

		top.addView(backToMainPageButton);
		top.addView(titleText);
		addView(top);

		seperateView=new ImageView(context);
		
		examTitleView=new TextView(context);
		choiceExamNumView=new TextView(context);
		contentTitleView=new TextView(context);
		contentView = new TextView(context);
		contentTitleImage=new ImageView(context);
		contentTitleImage2=new ImageView(context);
		

		contentTitleView.setLayoutParams(contentTitleViewParams);
		contentTitleView.setText(this.Title);
		
		contentTitleView.setPadding(0, 0, 10, 0);	
		contentTitleView.setTextSize(this.contentTitleTextSize);
		contentTitleView.setTextColor(Color.parseColor(contentTitleTextColor));  
		addView(contentTitleView);
		
		
		contentTitleImage.setLayoutParams(contentTitleImageParams);
		contentTitleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("rqtitleicon.png")));
		addView(contentTitleImage);
		
		contentView.setLayoutParams(contentViewParams);
		contentView.setText(this.Introduction);
		contentView.setTextSize(this.contentTextSize);
		contentView.setTextColor(Color.parseColor(contentTextColor));  
		// The introduction has a fixed height (20% of screen on tablets, 19% on phones), so longer
		// text scrolls inside it instead of pushing down the sections below.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		addView(contentView);
		
		seperateView.setLayoutParams(seperateLineParams);
		seperateView.setImageBitmap(RandomQuestionMain.LoadImage("seperateline.png"));
		addView(seperateView);
		
		
		
		contentTitleImage2.setLayoutParams(contentTitleImageParams2);
		contentTitleImage2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("rqtitleicon.png")));
		addView(contentTitleImage2);
		
		choiceExamNumView.setLayoutParams(choiceExamNumViewParams);
		choiceExamNumView.setText(Config.StringsDic.get("selectQuizNum"));
		choiceExamNumView.setTextSize(this.contentTitleTextSize);
		choiceExamNumView.setTextColor(Color.parseColor(contentTitleTextColor)); 
		addView(choiceExamNumView);
		
		// Two horizontal rows of two, stacked vertically, form a 2x2 grid: ten and twenty-five on
		// top, fifty and all below. They are plain RadioButtons rather than a RadioGroup, so the
		// click listeners below enforce a single selection.
		LinearLayout groupLinear=new LinearLayout(context);
		LinearLayout groupLinear1=new LinearLayout(context);
        LinearLayout groupLinear2=new LinearLayout(context);
		groupLinear.setOrientation(LinearLayout.VERTICAL);
		groupLinear1.setOrientation(LinearLayout.HORIZONTAL);
		groupLinear2.setOrientation(LinearLayout.HORIZONTAL);
		quizTenRadio=new RadioButton(context);
		quizTwentyFiveRadio=new RadioButton(context);
		quizFiftyRadio=new RadioButton(context);
		quizAllRadio=new RadioButton(context);
		// Each cell is half the grid width. For example, a ScreenWidth of 1080 gives a grid 1000
		// wide and cells 500 wide.
		quizTenRadio.setLayoutParams(new LayoutParams(gridParams.width/2,gridParams.height/2));
		quizTwentyFiveRadio.setLayoutParams(new LayoutParams(gridParams.width/2,gridParams.height/2));
		
		groupLinear1.addView(quizTenRadio);
		groupLinear1.addView(quizTwentyFiveRadio);
		groupLinear2.addView(quizFiftyRadio, new LinearLayout.LayoutParams(gridParams.width/2,gridParams.height/2));
		groupLinear2.addView(quizAllRadio, new LinearLayout.LayoutParams(gridParams.width/2,gridParams.height/2));
		groupLinear.addView(groupLinear1);
		groupLinear.addView(groupLinear2);
		quizTenRadio.setText(Config.StringsDic.get("QuizTen"));
        quizTenRadio.setTextSize(this.typeTextSize);
        // Multi-line labels let longer translations wrap inside the half-width cell rather than
        // being cut off.
        quizTenRadio.setSingleLine(false);
        quizTenRadio.setTextColor(Color.BLACK);
        // quizTenRadio starts checked to match startQuizButton's initial tag of 0 set below. Keep the two in step
        // if the default changes.
        quizTenRadio.setChecked(true);
        quizTwentyFiveRadio.setText(Config.StringsDic.get("QuizTwentyFive"));
        quizTwentyFiveRadio.setTextSize(this.typeTextSize);
        quizTwentyFiveRadio.setSingleLine(false);
        quizTwentyFiveRadio.setTextColor(Color.BLACK);
        quizFiftyRadio.setText(Config.StringsDic.get("QuizFifty"));
        quizFiftyRadio.setTextSize(this.typeTextSize);
        quizFiftyRadio.setSingleLine(false);
        quizFiftyRadio.setTextColor(Color.BLACK);
        quizAllRadio.setText(Config.StringsDic.get("QuizAll"));
        quizAllRadio.setTextSize(this.typeTextSize);
        quizAllRadio.setSingleLine(false);
        quizAllRadio.setTextColor(Color.BLACK);
        
        quizTenRadio.setOnClickListener(quizTenClick);
        quizTwentyFiveRadio.setOnClickListener(quizTwentyFiveClick);
        quizFiftyRadio.setOnClickListener(quizFiftyClick);
        quizAllRadio.setOnClickListener(quizAllClick);
        
        addView(groupLinear,gridParams);
                
		startQuizButton = new Button(context);
		startQuizButton.setText(Config.StringsDic.get("startQuiz"));
		startQuizButton.setTextSize(buttonTextSize);
		// The tag is the selected quiz-size index, from 0 to 3, in the order quizTenRadio..quizAllRadio. The
		// type listeners and the handler are the only code here that change it.
		startQuizButton.setTag(0);
		// Android passes the clicked view to onClick, so the supplied listener receives
		// startQuizButton and can read the selected index from its tag.
		startQuizButton.setOnClickListener(rQClickFunction.startQuizClick);

		addView(startQuizButton,startQuizButtonParams);

	
	}
	
	// The radio buttons act as one group; startQuizButton's tag carries the selected quiz size index
	private OnClickListener quizTenClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			startQuizButton.setTag(0);
            quizTenRadio.setChecked(true);
            quizTwentyFiveRadio.setChecked(false);
            quizFiftyRadio.setChecked(false);
            quizAllRadio.setChecked(false);
		}
		
	};
	
	/**
	 * Index 1 corresponds to the twenty-five option in the tag order.
	 */
	private OnClickListener quizTwentyFiveClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
            startQuizButton.setTag(1);
            quizTenRadio.setChecked(false);
            quizTwentyFiveRadio.setChecked(true);
            quizFiftyRadio.setChecked(false);
            quizAllRadio.setChecked(false);
		}
		
	};
	
	/**
	 * Index 2 corresponds to the fifty option.
	 */
	private OnClickListener quizFiftyClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
            startQuizButton.setTag(2);
            quizTenRadio.setChecked(false);
            quizTwentyFiveRadio.setChecked(false);
            quizFiftyRadio.setChecked(true);
            quizAllRadio.setChecked(false);
		}
		
	};
	
	/**
	 * Index 3 corresponds to the all-questions option.
	 */
	private OnClickListener quizAllClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
            startQuizButton.setTag(3);
            quizTenRadio.setChecked(false);
            quizTwentyFiveRadio.setChecked(false);
            quizFiftyRadio.setChecked(false);
            quizAllRadio.setChecked(true);
		}
		
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this page. It
	 * writes msg.what straight into the tag with no range check, and it does not update the radio
	 * checks, so a message can change the selection without moving the checked radio.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(DEV, "select:"+msg.what);
			
			
			startQuizButton.setTag(msg.what);
		}
	};
	/**
	 * Returns null when neither the .png nor the .jpg asset loads; otherwise returns a filtered
	 * copy scaled to exactly w by h.
	 */
	public Bitmap loadBitmap(int w,int h,String name){
		Bitmap bitmapTemp;
		bitmapTemp=LoadAssetsImage.loadBitmap(name+".png");
		if(bitmapTemp==null)
			bitmapTemp=LoadAssetsImage.loadBitmap(name+".jpg");
		return bitmapTemp==null?null:BitmapOperation.createScaledBitmap(bitmapTemp, w, h, true);
	}
	/**
	 * Decodes an app resource by id and scales it to w by h with filtering.
	 */
	public Bitmap loadBitmap(int w,int h,int imageId){
			return BitmapOperation.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),imageId),w,h,true);
	}
	/**
	 * Builds an image-backed TextView at an absolute position; the explicit width and height
	 * replace the WRAP_CONTENT passed to the constructor. The caller still has to add it to a
	 * parent.
	 */
	public TextView newButton(int x,int y,int w,int h,Bitmap image){
		TextView button=new TextView(context);
		button.setBackgroundDrawable(new BitmapDrawable(image));
		RelativeLayout.LayoutParams buttonParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		buttonParams1.leftMargin=x;
		buttonParams1.topMargin=y;
		buttonParams1.width=w;
		buttonParams1.height=h;
		button.setLayoutParams(buttonParams1);
		return button;
	}
	
	
	
	
}
