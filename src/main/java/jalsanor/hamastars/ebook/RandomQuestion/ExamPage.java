/*
 * Builds the introduction screen for a random-question exam. It lays out a transparent click area
 * and three stacked background panels (top banner, center, bottom), then a title bar with a back
 * button, a title with an icon, a scrollable introduction, a separator, an exam-count hint and a
 * start button. Calls must come in this order: setRQClickFunction and setInfo, then initial
 * (computes every LayoutParams from the screen size), then buildPage (creates the views). After
 * buildPage, updateInfo and updateLanguageText may be called; both write to views that buildPage
 * created. The LayoutParams objects computed in initial are the same ones handed to the views, so
 * editing them later moves the views.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * No RelativeLayout rules are added to any child, so every view is placed by leftMargin/topMargin
 * in absolute pixels from the top-left corner.
 */
public class ExamPage extends RelativeLayout {
	
	String DEV = "LearningPage";
	Context context;
	private Button startExamButton;
	private RelativeLayout.LayoutParams startExamButtonParams;
	private String button1Text = "";
	private Button button2;
	private Button button3;
	private String button3Text = "";
	int buttonHeight = 80;
	int buttonWidth = 150;
	RelativeLayout topLayout;
	Bitmap backgroundBitmap;
	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams centerLayoutParams;
	private RelativeLayout.LayoutParams bottomLayoutParams;
	private RelativeLayout.LayoutParams topTitleParams;
	private RelativeLayout.LayoutParams contentTitleViewParams;
	private RelativeLayout.LayoutParams contentViewParams;
	private RelativeLayout.LayoutParams seperateLineParams;
	private RelativeLayout.LayoutParams choiceExamNumViewParams;
	private RelativeLayout.LayoutParams contentTitleImageParams;
	private int verticalSpacing=0;
	private int horizontalSpacing = 0;
	private int numColumns = 1;
	private int border;
	private int sectionGap;
	private int startY;
	/**
	 * Vertical gap between stacked views. It is set only in the tablet branch of initial, so on
	 * other platforms it stays 0.
	 */
	private int gapY;
	private int gridHeight;
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	
	private int contentTitleHeight;
	int ScreenWidth;
	int ScreenHeight;
	
	private float contentTitleTextSize;
	private final String contentTitleTextColor="#781E1E";
	private float contentTextSize;
	private final String contentTextColor="#264A6C";
	private int contentTitleImageSize;
	
	private TextView contentTitleView;
	private TextView contentView;
	private ImageView contentTitleImage;
	private ImageView seperateView;
	private TextView choiceExamNumView;
	
	public String Title;
	public String Introduction;
	RQClickFunction rQClickFunction;
	LocalRecordOperation localRecordOperation;
	
	float buttonTextSize;
	float topbuttonTextSize;
	float titleTextSize;
	
	public TextView titleText;
	public TextView backToMainPageButton;
		
	/**
	 * Keeps the title-bar params and image size for buildPage, which uses them for the title text
	 * and the back button. No views exist until buildPage runs.
	 */
	public ExamPage(Context context,RelativeLayout.LayoutParams topTitleParams,int ImageWidth,int ImageHeight,float titleTextSize) {
		super(context);

		this.context = context;
		this.topTitleParams = topTitleParams;
		this.titleBarImageWidth = ImageWidth;
		this.titleBarImageHeight = ImageHeight;
		this.titleTextSize = titleTextSize;
	}
	
	/**
	 * Must be called before buildPage, which reads backToChild0Page, TouchLight and startExamClick
	 * from this object.
	 */
	public void setRQClickFunction(RQClickFunction rQClickFunction)
	{
		this.rQClickFunction = rQClickFunction;
	}
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation)
	{
		this.localRecordOperation = localRecordOperation;
	}
	
	/**
	 * Only stores the strings. They appear when buildPage runs, or later through updateInfo.
	 */
	public void setInfo(String Title,String Introduction)
	{
		this.Title = Title;
		this.Introduction = Introduction;
								
	}
	
	/**
	 * Needs buildPage first, since the two TextViews are null until then.
	 */
	public void updateInfo()
	{
		contentTitleView.setText(Title);
		contentView.setText(Introduction);
		contentTitleView.invalidate();
		contentView.invalidate();		
	}
	
	/**
	 * Sets the title, the start button text, the hint text and the banner image for the current
	 * language, and overrides the button width chosen in initial. tw uses the unsuffixed string
	 * keys; th, id, vi and en use keys with a matching suffix. For any other language, only the
	 * width changes (350 on tablet, 380 otherwise) and the texts stay as they were. Requires
	 * initial and buildPage first.
	 */
	public void updateLanguageText()
	{
		if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
		{
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				buttonWidth = 200;
			}
			else
			{
				buttonWidth = 200;
			}
			
			titleText.setText(Config.StringsDic.get("simulationTest"));
			startExamButton.setText(Config.StringsDic.get("startQuiz"));
			choiceExamNumView.setText(Config.StringsDic.get("examNumIntro"));
															
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		}
		else
		{
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				buttonWidth = 350;
			}
			else
			{
				buttonWidth = 380;
			}
								
			if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
			{
				titleText.setText(Config.StringsDic.get("simulationTestTH"));
				startExamButton.setText(Config.StringsDic.get("startQuizTH"));
				choiceExamNumView.setText(Config.StringsDic.get("examNumIntroTH"));
																
				backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
			{
				titleText.setText(Config.StringsDic.get("simulationTestID"));
				startExamButton.setText(Config.StringsDic.get("startQuizID"));
				choiceExamNumView.setText(Config.StringsDic.get("examNumIntroID"));
																
				backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
			{
				titleText.setText(Config.StringsDic.get("simulationTestVI"));
				startExamButton.setText(Config.StringsDic.get("startQuizVI"));
				choiceExamNumView.setText(Config.StringsDic.get("examNumIntroVI"));
															
				backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
			{
				titleText.setText(Config.StringsDic.get("simulationTestEN"));
				startExamButton.setText(Config.StringsDic.get("startQuizEN"));
				choiceExamNumView.setText(Config.StringsDic.get("examNumIntroEN"));
															
				backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");					
			}
		}
								
		// startExamButtonParams is the object passed to addView, so re-centering it here moves the
		// existing button. Example: 800 wide, 350 wide button, 400 - 175 = 225.
		startExamButtonParams.leftMargin = ScreenWidth/2 - buttonWidth/2;
		startExamButtonParams.width = buttonWidth;
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	}

	/**
	 * Computes only sizes and positions; it creates no views. Example on a 720-wide, 1280-high
	 * screen: ratio 1.125, top height (int)284.625 = 284, bottom height (int)50.625 = 50 with
	 * topMargin 1230, and center height 1280 - 284 - 50 = 946.
	 */
	public void initial(int ScreenWidth,int ScreenHeight,int border){
		this.ScreenWidth = ScreenWidth;
		this.ScreenHeight = ScreenHeight;
		numColumns = 2;
		contentTitleImageSize=20;
		// Dpi thresholds pick the title icon size: 320 and up gives 40, 240 up to 320 gives 30,
		// lower gives 20.
		if(Config.device_screenLayoutDpiType>=320){
			contentTitleImageSize = 40;
		}else if(Config.device_screenLayoutDpiType>=240){
			contentTitleImageSize = 30;
		}
		contentTitleHeight = (int) (0.1*ScreenHeight);
		choiceExamNumViewParams = new RelativeLayout.LayoutParams(ScreenWidth-80,ViewGroup.LayoutParams.WRAP_CONTENT);
		contentTitleViewParams = new RelativeLayout.LayoutParams(ScreenWidth-80,contentTitleHeight);
		contentViewParams = new RelativeLayout.LayoutParams(ScreenWidth-80,ViewGroup.LayoutParams.WRAP_CONTENT);
		contentTitleImageParams = new RelativeLayout.LayoutParams(contentTitleImageSize,contentTitleImageSize);
	
		topLayoutParams = new RelativeLayout.LayoutParams(0,0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0,0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0,0);
		seperateLineParams = new RelativeLayout.LayoutParams(0,0);
		
		// Panel heights scale with width against a 640-wide design, so the banner keeps the
		// 253:640 proportions of its image.
		double ratio = ScreenWidth/640.0;
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin= 0;
		topLayoutParams.width = ScreenWidth;
		topLayoutParams.height = (int)(253*ratio);
		
		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height = (int)(45*ratio);
		// Anchors the bottom panel to the screen's lower edge. The center panel then fills
		// whatever remains between the top and bottom panels.
		bottomLayoutParams.topMargin = ScreenHeight - bottomLayoutParams.height;
		bottomLayoutParams.width = ScreenWidth;
		
		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin= topLayoutParams.height;
		centerLayoutParams.width = ScreenWidth;
		centerLayoutParams.height = ScreenHeight - topLayoutParams.height - bottomLayoutParams.height;
		
		// Base button size is 200x80. Dpi 320 and up gives 400x160 (120 high on phone); dpi 240 up
		// to 320 gives 300x120 (100 high on phone).
		buttonWidth = 200;
		buttonHeight = 80;
		if(Config.device_screenLayoutDpiType>=320){
			buttonWidth = 400;
			buttonHeight = 160;
			if(Config.platForm==GlobalSetting.PlatForm.Phone)
				buttonHeight = 120;
		}else if(Config.device_screenLayoutDpiType>=240){ 
			buttonWidth = 300;
			buttonHeight = 120;
			if(Config.platForm==GlobalSetting.PlatForm.Phone)
				buttonHeight = 100;
		}
		// The two branches build the same vertical chain: icon and title below the banner,
		// introduction, separator, hint, then the start button. Only the sizes and gaps differ.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			
			this.verticalSpacing = 30;
			this.horizontalSpacing = 20;
			this.border = 40;
			this.sectionGap = 30;	
			this.startY =80;
			this.gapY = 8;
			this.buttonTextSize = 30;
			
			this.gridHeight = (int) (0.2*ScreenHeight);
			this.topbuttonTextSize = 20;
			contentTitleImageParams.leftMargin = this.border;
			// The icon sits 15 px lower than the title, which starts border px below the banner.
			contentTitleImageParams.topMargin= topLayoutParams.height + this.border+15;
			
			contentTitleViewParams.leftMargin = contentTitleImageSize+this.border+20;
			contentTitleViewParams.topMargin = topLayoutParams.height + this.border;
			this.contentTitleTextSize = 35;
			contentViewParams.leftMargin = contentTitleImageSize+this.border+20;
			// Tablet trace on an 800x1280 screen: banner 316, title top 316 + 40 = 356, title
			// height 128, so introduction top 356 + 128 + 8 = 492 with height 320. Separator top
			// 820, hint top 820 + 50 + 8 + 10 = 888.
			contentViewParams.topMargin = contentTitleViewParams.topMargin + contentTitleHeight+gapY;
			contentViewParams.height = (int) (0.25*ScreenHeight);
			// Text column starts at icon size + border + 20 (for example 30 + 40 + 20 = 90) and
			// ends border px before the right edge, so it is 800 - 40 - 90 = 670 wide.
			contentViewParams.width = ScreenWidth-this.border-contentViewParams.leftMargin;
			this.contentTextSize = 25;
			
			seperateLineParams.leftMargin = contentTitleImageSize+this.border+20;
			seperateLineParams.topMargin = contentViewParams.topMargin + contentViewParams.height+gapY;
			seperateLineParams.height = 50;
			seperateLineParams.width = ScreenWidth-this.border-contentViewParams.leftMargin;
			
			choiceExamNumViewParams.leftMargin = contentTitleImageSize+this.border+20;
			choiceExamNumViewParams.topMargin = seperateLineParams.topMargin + seperateLineParams.height+gapY+10;
			choiceExamNumViewParams.height = gridHeight+gapY;
			startExamButtonParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
			startExamButtonParams.leftMargin = ScreenWidth/2 - buttonWidth/2;
			// The button top skips the separator's 50 px and uses 30 instead. Continuing the
			// 800x1280 trace: 492 + 320 + 8 + 30 + 264 + 8 = 1122, above the bottom panel at 1224.
			startExamButtonParams.topMargin = contentViewParams.topMargin+contentViewParams.height+gapY+30+choiceExamNumViewParams.height+gapY;
		}else{ 
			this.verticalSpacing = 20;
			this.horizontalSpacing = 15;
			this.border = 40;
			this.sectionGap = 30;	
			this.startY =80;
			this.topbuttonTextSize = 15/Config.scaledTextValue;
			this.buttonTextSize = 20/Config.scaledTextValue;
			this.gridHeight = (int) (0.2*ScreenHeight);
			
			contentTitleImageParams.leftMargin = this.border;
			contentTitleImageParams.topMargin= topLayoutParams.height + this.border+15;
			
			contentTitleViewParams.leftMargin = contentTitleImageSize+this.border+20;
			contentTitleViewParams.topMargin = topLayoutParams.height + this.border;
			this.contentTitleTextSize = 30/Config.scaledTextValue;
			contentViewParams.leftMargin = contentTitleImageSize+this.border+20;
			contentViewParams.topMargin = contentTitleViewParams.topMargin + contentTitleHeight+gapY;
			contentViewParams.height = (int) (0.22*ScreenHeight);
			contentViewParams.width = ScreenWidth-this.border-contentViewParams.leftMargin;
			this.contentTextSize = 25/ Config.scaledTextValue;
			
			seperateLineParams.leftMargin = contentTitleImageSize+this.border+20;
			seperateLineParams.topMargin = contentViewParams.topMargin + contentViewParams.height+gapY;
			seperateLineParams.height = 50;
			seperateLineParams.width = ScreenWidth-this.border-contentViewParams.leftMargin;
			
			choiceExamNumViewParams.leftMargin = contentTitleImageSize+this.border+20;
			choiceExamNumViewParams.topMargin = seperateLineParams.topMargin + seperateLineParams.height+gapY+10;
			choiceExamNumViewParams.height = gridHeight+gapY;
			startExamButtonParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
			startExamButtonParams.leftMargin = ScreenWidth/2 - buttonWidth/2;
			startExamButtonParams.topMargin = contentViewParams.topMargin+contentViewParams.height+gapY+30+choiceExamNumViewParams.height+gapY;
		}
	}
	/**
	 * Children added later draw over earlier ones, so the order of addView calls sets the
	 * stacking. Requires initial and setRQClickFunction first.
	 */
	public void buildPage()
	{
				
		// Transparent area the size of the banner's height (plus 10 in width) at the top-left
		// corner, wired to the same back action as the back button. It is added first, so the
		// panels are drawn above it.
		RelativeLayout hamaStarBtn = new RelativeLayout(context);
		hamaStarBtn.setLayoutParams(new RelativeLayout.LayoutParams(topLayoutParams.height+10,topLayoutParams.height));
		hamaStarBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		hamaStarBtn.setBackgroundColor(Color.TRANSPARENT);
		this.addView(hamaStarBtn);
		
		topLayout = new RelativeLayout(context);
		// Uses the tw banner image by default; updateLanguageText replaces it for other languages.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		this.addView(topLayout);
			
		RelativeLayout centerLayout = new RelativeLayout(context);
		Bitmap backgroundBitmap2 = RandomQuestionMain.LoadImage("layer2_02.png");
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
		centerLayout.setLayoutParams(centerLayoutParams);
		this.addView(centerLayout);
		
		RelativeLayout bottomLayout = new RelativeLayout(context);
		Bitmap backgroundBitmap3 = RandomQuestionMain.LoadImage("layer2_03.png");
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap3));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		this.addView(bottomLayout);
			
		titleText = new TextView(context);
		titleText.setText(Config.StringsDic.get("simulationTest"));
		titleText.setTextSize(titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);
		
		
		// Title bar container: the back button sits 10 px right of the left edge and 10 px below
		// topTitleParams.topMargin, and the centered title text is added over it.
		RelativeLayout top = new RelativeLayout(context);
		Bitmap newButtonImage = loadBitmap(titleBarImageWidth,titleBarImageHeight, "rqbuttonbg");
		backToMainPageButton = newButton(0+10,topTitleParams.topMargin+10, titleBarImageWidth, titleBarImageHeight, newButtonImage);
		backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		top.addView(backToMainPageButton);

		
		top.addView(titleText);
		this.addView(top);
		
		
		seperateView = new ImageView(context);
		choiceExamNumView = new TextView(context);
		contentTitleView = new TextView(context);
		contentView = new TextView(context);
		contentTitleImage = new ImageView(context);
				
		contentTitleView.setLayoutParams(contentTitleViewParams);
		contentTitleView.setText(Title);
		contentTitleView.setPadding(0, 0, 10, 0);
		contentTitleView.setTextSize(contentTitleTextSize);
		contentTitleView.setTextColor(Color.parseColor(contentTitleTextColor));
		this.addView(contentTitleView);
		
		contentTitleImage.setLayoutParams(contentTitleImageParams);
		contentTitleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("rqtitleicon.png")));
		this.addView(contentTitleImage);
		
		contentView.setLayoutParams(contentViewParams);
		contentView.setText(Introduction);
		contentView.setTextSize(contentTextSize);
		contentView.setTextColor(Color.parseColor(contentTextColor));
		// Lets a long introduction scroll inside the fixed height set in initial, instead of
		// overflowing onto the separator.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		this.addView(contentView);
		
		seperateView.setLayoutParams(seperateLineParams);
		seperateView.setImageBitmap(RandomQuestionMain.LoadImage("seperateline.png"));
		this.addView(seperateView);
		
		
		choiceExamNumView.setLayoutParams(choiceExamNumViewParams);
		// Starts with the tw hint text; updateLanguageText swaps it for other languages.
		choiceExamNumView.setText(Config.StringsDic.get("examNumIntro"));
		choiceExamNumView.setTextSize(contentTextSize);
		choiceExamNumView.setTextColor(Color.RED);
		this.addView(choiceExamNumView);
		
		startExamButton = new Button(context);
		startExamButton.setText(Config.StringsDic.get("startQuiz"));
		startExamButton.setTextSize(buttonTextSize);
		// The tag and the startExamClick listener stay with the view; only its text and params change
		// later.
		startExamButton.setTag(0);
		startExamButton.setOnClickListener(rQClickFunction.startExamClick);
		addView(startExamButton,startExamButtonParams);
	}	
	
	/**
	 * Tries the .png asset first and falls back to .jpg. It returns null when neither loads;
	 * otherwise it returns the bitmap scaled to exactly w by h.
	 */
	public Bitmap loadBitmap(int w,int h,String name) {
		Bitmap map = LoadAssetsImage.loadBitmap(name+".png");
		if(map==null)
			map = LoadAssetsImage.loadBitmap(name+".jpg");
		if(map==null)return null;
		return BitmapOperation.createScaledBitmap(map, w, h,true);
	}
	
	/**
	 * Decodes an Android resource id rather than an asset name, then scales it to w by h.
	 */
	public Bitmap loadBitmap(int w,int h,int imgId)
	{
		Bitmap mapBitmap = BitmapFactory.decodeResource(context.getResources(),imgId);
		return BitmapOperation.createScaledBitmap(mapBitmap, w, h,true);	
	}
	/**
	 * Uses a plain TextView with a bitmap background as a button. The caller attaches the
	 * listeners.
	 */
	public TextView newButton(int x, int y, int w, int h,Bitmap backGround)
	{
		TextView button = new TextView(context);
		button.setBackgroundDrawable(new BitmapDrawable(backGround));
		// WRAP_CONTENT is replaced right away by the explicit w and h, so the view always has
		// exactly the bitmap's target size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		params.width = w;
		params.height = h;
		button.setLayoutParams(params);
		return button;
	}
}
