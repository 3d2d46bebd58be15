/*
 * Builds the random-question home screen and its sub-pages on an Android activity. onCreate reads
 * the screen size and fills Config, then picks pixel sizes by tablet or phone and by screen
 * density. It creates five sub-pages that share one LocalRecordOperation and one RQClickFunction,
 * and places them with the home page and an optional language-picker page in a static
 * MyViewFlipper; the click listeners choose a page by its child index. initial() sizes the three
 * cover bands, and buildMainPage and buildSwitchLanguagePage then stack buttons as equal-height
 * rows inside them. updateLanguageText swaps labels, text sizes and the top cover image for the
 * chosen language, and the Back key saves question records before the activity finishes.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewFlipper.MyViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Everything is built in code with no layout resources. Most fields are sized once in onCreate and
 * read later by the build methods, so those methods depend on onCreate's order of calls.
 */
public class RandomQuestionMain extends Activity {
/**
 * Log tag for the instance methods. The static LoadImage methods declare their own local copy
 * because they cannot read this instance field.
 */
String DEV="RandomQuestionMain";
	
	/**
	 * Images for the top, center and bottom cover bands. Both the home page and the language page
	 * use them, and updateLanguageText replaces only backgroundBitmap with a language-specific
	 * cover.
	 */
	Bitmap backgroundBitmap,backgroundBitmap2,backgroundBitmap3;
	/**
	 * Language button images, decoded and scaled to the exact button size in
	 * buildSwitchLanguagePage.
	 */
	Bitmap bitmap_en,bitmap_id,bitmap_th,bitmap_tw,bitmap_vi;
	/**
	 * Static copy of the value localRecordOperation reads, set in onCreate after
	 * localRecordOperation.initial().
	 */
	public static String SimExamNumber;
	Context context;
	public RelativeLayout mainLayout;
	RelativeLayout topLayout;
	/**
	 * Static so that listeners can switch pages by index: 0 home, 1 learning, 2 favorites, 3
	 * history, 4 most errors, 5 exam, and 6 the language page, which exists only when
	 * Config.isMultiLanguageEnable is set.
	 */
	public static MyViewFlipper viewFlipper;
	
	
	
	/**
	 * After onCreate this holds the display height minus Config.systemBarHeight, not the raw
	 * display height.
	 */
	int ScreenHeight;
	
	int ScreenWidth;
	int VERSION;
	int titleBarHeight;
	/**
	 * Padding in pixels. It is set per platform and density in onCreate and passed to every
	 * sub-page's initial().
	 */
	private int border;
				// 上下左右邊內距
	private int switchbuttonWidth;
	private int switchbuttonHeight;
	private int imageWidth;
	private int imageHeight;
	
	
	
	private int titleBarImageSize;
	
	// 文字尺寸參數
	float page1TitlePageSize;// 創建標題文字的尺寸
	private float page1TextSize;// 學習測驗、模擬測驗、我的最愛、錯誤最多的尺寸
	float buttonTextSize;
	
	/**
	 * Starts Main with the text in number as the RandomQuestionNumber extra, then finishes this
	 * activity. The number field must hold an EditText before this listener fires.
	 */
	private View.OnClickListener startMainClass = new View.OnClickListener() {// 開始直接進入隨機測驗系統
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, Main.class);
			intent.putExtra("RandomQuestionNumber", number.getText().toString());
			context.startActivity(intent);
			((Activity) context).finish();
		}
		
	};
	
	/**
	 * Returns true to consume the editor action. It clears the field's focus and hides the soft
	 * keyboard using the field's window token.
	 */
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {// 輸入完成後收起鍵盤
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			number.clearFocus();
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(number.getWindowToken(), 0);
			return true;
		}
	};
	/**
	 * page1Inner holds the home title and button column, and mainPage is flipper child 0.
	 * page1buttonLinear is a RelativeLayout, so its buttons are placed by topMargin rather than
	 * stacked automatically.
	 */
	RelativeLayout page1Inner,page1buttonLinear,mainPage;
	
	LearningPage page2;	
	ExamPage examPage;//模擬考試頁面
	MyFavoritePage myFavoritePage;//我的最愛
	HistoryScorePage historyScorePage;//歷史成績查詢
	MostOftenErrorPage mostOftenErrorPage;//錯誤最多
	
	public TextView titleText,  myRecordBtn, oftenErrorBtn, resetLanguageBtn;
	public TextView learningTestBtn, simulationTestBtn, myFavoriteBtn;
	private LinearLayout historyLinear, myFavoriteLinear;
	
	EditText number;
	/**
	 * These sizes are only defaults. onCreate overwrites them in every platform branch.
	 */
	int gapY = 20;
	int textHeight = 130;// 創建EditText的高與寬
	int textWidth = 300;
	int editHeight = 80;// 創建EditText的高與寬
	int editWidth = 150;
	int buttonHeight = 80;// 創建enter鍵按鈕的高與寬
	int buttonWidth = 150;
	/**
	 * The four row ratios add up to 1.0 (0.3 + 0.25 + 0.15 + 0.3).
	 */
	double historyTitleRate1 = 0.3;//第一行版面比例
	double historyTitleRate2 = 0.25;//第二行版面比例
	double historyTitleRate3 = 0.15;//第三行版面比例
	double historyTitleRate4 = 0.3;//第四行版面比例
	
	LinearLayout.LayoutParams param;
	private Button button1;
	private Button button2;
	private Button button3;
	private RelativeLayout.LayoutParams examTitleViewParams, choiceExamNumViewParams, topTitleParams, page1InnerParams;
	private RelativeLayout.LayoutParams topLayoutParams, centerLayoutParams, bottomLayoutParams;
	private RelativeLayout.LayoutParams imageParams;
	private TextView examTitleView, choiceExamNumView;
	private ImageView topImage;
	private String button1Text = "";
	private String button2Text = "";
	private String button3Text = "";
	
	/**
	 * Grid spacing and the column count are filled in by initial().
	 */
	private int sectionGap = 0;// 填空頁面上下左右空白大小
	private int verticalSpacing = 0;// 歷史成績查詢網格之間垂直間距長度
	private int horizontalSpacing = 0;// 歷史成績查詢網格之間水平閒距長度
	private int numColumns = 1;// 歷史成績查詢網格列數
	public TextView choiceLanguageTitleText;
	
	private final String rowColor = "#f1faff";
	
	/**
	 * One shared instance holds the question records. Every sub-page and rQClickFunction receive
	 * this same object, and its Title, Introduction and SimExamNumber are read only after its
	 * initial() has run.
	 */
	LocalRecordOperation localRecordOperation;
	RQClickFunction rQClickFunction;

	Hashtable<String, Object> singleCQ;
	public String Title;
	public String Introduction;
  	
	public Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    	}
    };
    

	
	//=================================================================================
	//切換語系頁面
	TextView textView;
	/**
	 * The fields below size the language-picker page and the title bar images handed to the
	 * sub-pages.
	 */
	int titleBarImageHeight;
	int titleBarImageWidth;
	int borderY;
	RelativeLayout switchLanguagePage,switchLanguagePageInner;
	private int page1buttonLinearWidth;
	
	float titleTextSize;
	int titleTextParamsHeight;
	RelativeLayout switchLanguagePagebuttonLinear;
	
	/**
	 * Shows flipper child 1, the learning page.
	 */
	public View.OnClickListener learningTest = new View.OnClickListener(){//進入隨機測驗頁面
			@Override
 			public void onClick(View v) {
 				viewFlipper.setDisplayedChild(1);
 			}
	};
	
	/**
	 * Shows flipper child 5, the exam page.
	 */
	public View.OnClickListener simulationTest = new View.OnClickListener() {//進入模擬測驗頁面
		@Override
		public void onClick(View v) {
			 viewFlipper.setDisplayedChild(5);
		}
	};	
	
	/**
	 * Refreshes the favorites list before showing child 2, so the page reflects records changed
	 * since it was built.
	 */
	public View.OnClickListener myFavorite = new View.OnClickListener() {//進入我的最愛頁面
		@Override
		public void onClick(View v) {
			myFavoritePage.updatePage();
			viewFlipper.setDisplayedChild(2);
		}
	};	
	
	/**
	 * Rebuilds the history view before showing child 3, so it reflects any newly saved scores.
	 */
	public View.OnClickListener myRecord = new View.OnClickListener() {//進入我的記錄頁面
		@Override
		public void onClick(View v) {
			historyScorePage.updateHistoryRecordPage();
			viewFlipper.setDisplayedChild(3);
		}
	};	
	
	
    /**
     * The steps run in a fixed order: Config statics, then platform sizes, then loading records,
     * then constructing pages, then the flipper, then initial(), then images, then building the
     * pages. Each later step reads values the earlier steps set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous listeners and the sub-pages all use this context, so it must be set before
        // any of them are created.
        context=this;
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainLayout=new RelativeLayout(this);
        setContentView(mainLayout);
        mainLayout.setBackgroundColor(Color.WHITE);
        // Reads the raw display size in pixels, which later serves as the base for every layout
        // size.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay(); 
        ScreenWidth=display.getWidth(); 
        ScreenHeight=display.getHeight(); 
        // Config statics are filled before anything else, because LoadImage, the platform checks
        // and the string lookups below all read them.
        Config.assetManager=getAssets();
	   	 Config.PackageName=this.getPackageName();
	   	 // Parses the SDK level string into an int, and Config.setPlatForm uses it to choose
	   	 // tablet or phone.
	   	 Config.osVersion=Integer.valueOf(Build.VERSION.SDK);
	   	 Config.setPlatForm(Config.osVersion, this);
	   	 Config.setStrings(this);
	   	
	   	  //--------------------------------------------------------------------------------------------------------------
		 //拿掉系統列的影響,titleBar範圍不可覆蓋之
		 ScreenHeight-=Config.systemBarHeight; 
		 
		  // When a skill-test directory is set, it becomes the target directory. This has to
		  // happen before LoadImage and localRecordOperation build file paths from it.
		  if(Config.skillTestTargetDirectoryPath!=null)
	      {
	    	  Config.setTargetDirectoryPath(Config.skillTestTargetDirectoryPath);
	      }
	   	 
	   	 Log.d(DEV, "Config.TargetDirectoryPath="+Config.getTargetDirectoryPath());
        
        CommonThread commonThread=new CommonThread(null);
        CheckDeviceLayout checkDeviceLayout = new CheckDeviceLayout(context);
        
        // VERSION keeps the SDK level for this activity, separate from Config.osVersion.
        VERSION = Integer.valueOf(Build.VERSION.SDK);
        //---------------------------------------------------------------------------------------------------------------------------------------
        //取得platform
        if (Config.platForm==GlobalSetting.PlatForm.Tablet)
		{
			// Tablet baseline, which stays in effect when neither density branch below matches.
			border = 20;
			gapY = 20;
			textHeight = 130;// 創建EditText的高與寬
			textWidth = 300;
			editHeight = 80;// 創建EditText的高與寬
			editWidth = 150;
			buttonHeight = 80;// 創建enter鍵按鈕的高與寬
			buttonWidth = 150;
			buttonTextSize=25;
			borderY=100;
			titleBarImageSize=60;
			titleBarHeight=70;
			// The home button column is ScreenWidth minus 100. buildMainPage centers it, which
			// leaves 50 pixels on each side.
			page1buttonLinearWidth=ScreenWidth-100;
			// A base width of 338 pixels is multiplied by GlobalSetting.scaleWidth. The same
			// factor is used in every tablet branch.
			switchbuttonWidth=(int)(338*GlobalSetting.scaleWidth);
			titleTextSize=35;
			titleBarImageHeight=43;
			titleBarImageWidth=107;
			// High-density tablets get the baseline values doubled, for example border 20 becomes
			// 40 and titleBarHeight 70 becomes 140. This branch also sets Config.topToolBarHeight.
			if (Config.device_screenLayoutDpi>=320)
			{
				
				border = 40;
				gapY = 40;
				textHeight = 260;// 創建EditText的高與寬
				textWidth = 600;
				editHeight = 160;// 創建EditText的高與寬
				editWidth = 600;
				buttonHeight = 160;// 創建enter鍵按鈕的高與寬
				buttonWidth = 300;
				buttonTextSize=25;//底下按鈕文字大小(PAD)
				borderY=200;
				titleBarImageSize=120;
				titleBarHeight=140;
				page1buttonLinearWidth=ScreenWidth-200;
				switchbuttonWidth=(int)(338*GlobalSetting.scaleWidth);
				titleTextSize=35;
				titleBarImageHeight=86;
				titleBarImageWidth=214;
				Config.topToolBarHeight=160;
			}
			else if (Config.device_screenLayoutDpiType>=240)
			{
				// Medium-density tablets get 1.5 times the baseline, for example textHeight 130
				// becomes 195 and buttonWidth 150 becomes 225.
				border = 30;
				gapY = 30;
				textHeight = 195;// 創建EditText的高與寬(PAD)
				textWidth = 450;
				editHeight = 120;// 創建EditText的高與寬(PAD)
				editWidth = 450;
				buttonHeight = 120;// 創建enter鍵按鈕的高與寬
				buttonWidth = 225;
				buttonTextSize=25;//底下按鈕文字大小(PAD)
				borderY=150;
				titleBarImageSize=90;
				titleBarHeight=105;
				page1buttonLinearWidth=ScreenWidth-150;
				switchbuttonWidth=(int)(338*GlobalSetting.scaleWidth);
				titleTextSize=35;
				titleBarImageHeight=64;
				titleBarImageWidth=160;
				Config.topToolBarHeight=120;
			}
		} else
		{
			
			// Phone sizes. Text sizes are divided by Config.scaledTextValue instead of being
			// fixed.
			border = 20;
			gapY=15;
			textHeight = 100;// 創建EditText的高與寬
			textWidth = 300;
			editHeight = 80;// 創建EditText的高與寬
			editWidth = 150;
			buttonHeight = 80;// 創建enter鍵按鈕的高與寬
			buttonWidth = 150;
			// The divisor shrinks text on devices with a larger scaledTextValue; for example, a
			// value of 2 turns 24 into 12.
			buttonTextSize=24/Config.scaledTextValue;//底下按鈕文字大小
			borderY=50;
			titleBarImageSize=60;
			titleBarHeight=70;
			page1buttonLinearWidth=ScreenWidth-50;
			// Phones use a base language-button width of 270 instead of 338.
			switchbuttonWidth=(int)(270*GlobalSetting.scaleWidth);
			titleTextSize=30/Config.scaledTextValue;
			titleBarImageHeight=43;
			titleBarImageWidth=107;
		}
        //---------------------------------------------------------------------------------------------------------------------------------------
        localRecordOperation = new LocalRecordOperation(context);
        // Passes this activity to the record object before initial(), so the object holds a
        // reference to this activity when it loads.
        localRecordOperation.setMain(this);
  		Log.d(DEV, "localRecordOperation initail start");
        // This must finish before the pages read Title, Introduction and SimExamNumber and before
        // buildMainPage sets the title text.
        localRecordOperation.initial();
        Log.d(DEV, "localRecordOperation initail end");
        
        //---------------------------------------------------------------------------------------------------------------------------------------
        Log.d(DEV, "aaaaa11111");
        // Title bar area: the screen width minus a border on each side. All five sub-pages get
        // this same params object, so changing it later changes every page.
        topTitleParams = new RelativeLayout.LayoutParams(ScreenWidth - border * 2, titleBarHeight);
        switchLanguagePage=new RelativeLayout(context);
        mainPage=new RelativeLayout(context);
        page1Inner = new RelativeLayout(context);
        //---------------------------------------------------
        page1buttonLinear=new RelativeLayout(context);
        switchLanguagePageInner=new RelativeLayout(context);
        switchLanguagePagebuttonLinear=new RelativeLayout(context);
        //--------------------------------------------------
        double ratio;
        // Starts as FILL_PARENT and is then overwritten with the explicit screen size. This object
        // also becomes the layout params of the language page's inner view.
        page1InnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        page1InnerParams.width = ScreenWidth;
        page1InnerParams.height = ScreenHeight;

        // Scale factor against a 640-pixel design width; a 1280-pixel-wide screen gives 2.0.
        ratio = (double) ScreenWidth / 640;
         if (Config.platForm==GlobalSetting.PlatForm.Tablet)
		 {
		 	topTitleParams.leftMargin = border;
		 	// Tablet baseline: for an 800-pixel width, ratio is 1.25, 253 × 1.25 = 316.25
		 	// truncates to 316, and the margin becomes 206.
		 	topTitleParams.topMargin = (int) (253*ratio)-110;
		 	if (Config.device_screenLayoutDpiType>=240&&Config.device_screenLayoutDpiType<320)
		 	{
		 		// Here the cast comes after subtracting 172.5. With ratio 2.0 this gives 506 −
		 		// 172.5 = 333.5, which truncates to 333.
		 		topTitleParams.topMargin = (int) (253*ratio-172.5);
	        } else if (Config.device_screenLayoutDpiType>=320)
	        {
	        	topTitleParams.topMargin = (int) (253*ratio)-240;
	        }
		 }
		 else//Phone
		 {
		 	topTitleParams.leftMargin = border;
		 	// Phones subtract 90. For a 720-pixel width, 253 × 1.125 = 284.6 truncates to 284,
		 	// giving a margin of 194.
		 	topTitleParams.topMargin = (int) (253*ratio)-90;
		 }
        Log.d(DEV, "topTitleParams.topMargin="+topTitleParams.topMargin+"  ratio="+ratio+"  ScreenWidth="+ScreenWidth);
        Log.d(DEV, "bbbb");
        page2 = new LearningPage(context,topTitleParams,titleBarImageWidth,titleBarImageHeight,titleTextSize);
        
        examPage=new ExamPage(context,topTitleParams,titleBarImageWidth,titleBarImageHeight,titleTextSize);//模擬考試頁面
        myFavoritePage= new MyFavoritePage(context,topTitleParams,titleBarImageWidth,titleBarImageHeight,titleTextSize);//我的最愛
        historyScorePage=new HistoryScorePage(context,topTitleParams,titleBarImageWidth,titleBarImageHeight,titleTextSize);//歷史成緒查詢
        mostOftenErrorPage=new MostOftenErrorPage(context,topTitleParams,titleBarImageWidth,titleBarImageHeight,titleTextSize);//錯誤最多
        
        // Title and introduction are passed in before the pages are built, so the build methods
        // can show them.
        page2.setInfo(localRecordOperation.Title,localRecordOperation.Introduction);
        examPage.setInfo(localRecordOperation.Title,localRecordOperation.Introduction);
        SimExamNumber=localRecordOperation.SimExamNumber;
        
        // page1Inner is added before the cover bands, which buildMainPage adds later. Because
        // RelativeLayout draws later children on top, it needs the bringToFront call that follows
        // the build.
        mainPage.addView(page1Inner,page1InnerParams);//將page1放置主頁
        // The same page1InnerParams object serves both pages, so the topMargin that initial() sets
        // applies to both inner views.
        switchLanguagePage.addView(switchLanguagePageInner,page1InnerParams);//將新的頁面切換語系 PAGE放置主頁
        
        // The order of the addView calls fixes the child indexes that the listeners and
        // setDisplayedChild use.
        viewFlipper=new MyViewFlipper(context);
        viewFlipper.addView(mainPage);//0
        viewFlipper.addView(page2);//1
        viewFlipper.addView(myFavoritePage);//2
        viewFlipper.addView(historyScorePage);//3
        viewFlipper.addView(mostOftenErrorPage);//4
        viewFlipper.addView(examPage);//5
        
        // Child 6 exists only under this flag, and the setDisplayedChild(6) call further down
        // checks the same flag.
        if(Config.isMultiLanguageEnable) viewFlipper.addView(switchLanguagePage);//6.語系介面選項,if multiLanguage is enable,add it
        
        mainLayout.addView(viewFlipper);
        
        // One click-function object serves every page. The calls below give each page the same
        // rQClickFunction and localRecordOperation.
        rQClickFunction = new RQClickFunction(context,localRecordOperation);
        page2.setRQClickFunction(rQClickFunction);
        page2.setLocalRecordOperation(localRecordOperation);
        examPage.setRQClickFunction(rQClickFunction);
        examPage.setLocalRecordOperation(localRecordOperation);
        mostOftenErrorPage.setRQClickFunction(rQClickFunction);
        mostOftenErrorPage.setLocalRecordOperation(localRecordOperation);
        historyScorePage.setRQClickFunction(rQClickFunction);
        historyScorePage.setLocalRecordOperation(localRecordOperation);
        myFavoritePage.setRQClickFunction(rQClickFunction);
        myFavoritePage.setLocalRecordOperation(localRecordOperation);
        
        // Shared margins for linear children: 10 pixels by default, 15 at density 240 or higher,
        // and 20 at 320 or higher.
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 10, 10, 10);
        if (Config.device_screenLayoutDpiType>=320){
        	param.setMargins(20, 20, 20, 20);
        }
        else if (Config.device_screenLayoutDpiType>=240){
        	param.setMargins(15, 15, 15, 15);
        }
        
        //---------------------------------------------------------------------------------------------------------------------------------------------------
        initial();
        
        // The cover images are loaded before the build methods wrap them as backgrounds. LoadImage
        // returns null when a decode fails.
        backgroundBitmap=LoadImage("cover01.png");
        backgroundBitmap2=LoadImage("cover02.png");
        backgroundBitmap3=LoadImage("cover03.png");
        
        // The width and height passed in are ScreenWidth and ScreenHeight, as set on
        // page1InnerParams above.
        buildMainPage(page1InnerParams.width, page1InnerParams.height);//建立首頁(page1)
        
        buildSwitchLanguagePage(page1InnerParams.width, page1InnerParams.height);//新的頁面切換語系
        // Raises page1Inner above the three cover bands that buildMainPage added after it.
        page1Inner.bringToFront();
        
        // The sub-pages are built only after initial() has given them the screen size and border.
        page2.buildPage2();//隨機測驗頁面(page2)
        examPage.buildPage();//模擬考試頁面
        historyScorePage.buildPage();//歷史記錄查詢頁面
        mostOftenErrorPage.buildPage();//錯誤最多
        myFavoritePage.buildPage();//我的最愛
        // With multiple languages enabled, the app opens on the language picker, except in
        // skill-test mode.
        if(Config.isMultiLanguageEnable&&!Config.isSkillTest) viewFlipper.setDisplayedChild(6);
        //---------------------------------------------------------------------------------------------------------------------------------------------------
        if(Config.isSkillTest){
        	updateLanguageText();
        	if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en) localRecordOperation.initailSecondaryLanguage("QuestionBase_en.xml");
        	else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id) localRecordOperation.initailSecondaryLanguage("QuestionBase_id.xml");
        	else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th) localRecordOperation.initailSecondaryLanguage("QuestionBase_th.xml");
        	else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi) localRecordOperation.initailSecondaryLanguage("QuestionBase_vi.xml");
        
        }
        //---------------------------------------------------------------------------------------------------------------------------------------------------
        
        Log.d(DEV, "bbbb");
       
    }
    
	/**
	 * Sets the history grid spacing and the sizes of the three cover bands, and passes the screen
	 * size to each sub-page. It reads ScreenWidth, ScreenHeight and border, so onCreate must set
	 * those first.
	 */
	public void initial()
	{
		// Phone and low-density defaults. Tablets at density 240 or higher override them below.
		verticalSpacing=30;// 歷史成績查詢網格之間垂直間距長度
		horizontalSpacing=20;// 歷史成績查詢網格之間水平閒距長度
		 if (Config.platForm==GlobalSetting.PlatForm.Tablet)
	     {
 	         if (Config.device_screenLayoutDpiType>=320){
				verticalSpacing=60;// 歷史成績查詢網格之間垂直間距長度
		        horizontalSpacing=40;// 歷史成績查詢網格之間水平閒距長度
			}
			else if (Config.device_screenLayoutDpiType>=240){
				verticalSpacing=45;
				horizontalSpacing=30;
			}
	     }
         
         // The history grid uses two columns on every platform.
         numColumns = 2;// 歷史成績查詢版面排列方式
		// These params start at zero size; the branches below fill in their margins and sizes.
		examTitleViewParams = new RelativeLayout.LayoutParams(0, 0);
		choiceExamNumViewParams = new RelativeLayout.LayoutParams(0, 0);
		
		topLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		
		page2.initial(ScreenWidth,ScreenHeight,border);
		examPage.initial(ScreenWidth,ScreenHeight,border);
		mostOftenErrorPage.initial(ScreenWidth,ScreenHeight,border);
		historyScorePage.initial(ScreenWidth,ScreenHeight,border);
		myFavoritePage.initial(ScreenWidth,ScreenHeight,border);
		
		// The same scale factor as in onCreate: the screen width over a 640-pixel design width.
		double ratio = ScreenWidth / 640.0;
		if (Config.platForm==GlobalSetting.PlatForm.Tablet)
		{
			page1TextSize=30;
			
			topLayoutParams.leftMargin = 0;
			topLayoutParams.topMargin = 0;
			topLayoutParams.width = ScreenWidth;
			// The top band is 331 design pixels tall, scaled; a 1280-pixel width gives 662.
			topLayoutParams.height = (int) (ratio * 331);
			
			bottomLayoutParams.leftMargin = 0;
			// The tablet bottom band is 210 design pixels tall; the phone branch uses 209.
			bottomLayoutParams.height = (int) (ratio * 210);
			// Pins the bottom band to the bottom edge by placing its top exactly its own height
			// above ScreenHeight.
			bottomLayoutParams.topMargin = ScreenHeight-bottomLayoutParams.height;
			bottomLayoutParams.width = ScreenWidth;
			
			centerLayoutParams.leftMargin = 0;
			centerLayoutParams.topMargin = topLayoutParams.height;
			centerLayoutParams.width = ScreenWidth;
			// The center band takes whatever is left. For 1280 × 1900 the top band is 662, the
			// bottom band 420, and the center 818.
			centerLayoutParams.height = ScreenHeight - topLayoutParams.height - bottomLayoutParams.height ;
			
			page1InnerParams.leftMargin = 0;
			// Moves the inner content down by 60% of the top band. Because of the shared params
			// object, this also moves the language page's inner view.
			page1InnerParams.topMargin = (int) (topLayoutParams.height*0.6);
		}
		else{
			
			// Phone text size scales down by Config.scaledTextValue, while the tablet branch uses
			// a fixed 30.
			page1TextSize=30/Config.scaledTextValue;
			
			topLayoutParams.leftMargin = 0;
			topLayoutParams.topMargin = 0;
			topLayoutParams.width = ScreenWidth;
			topLayoutParams.height = (int) (ratio * 331);
			
			bottomLayoutParams.leftMargin = 0;
			bottomLayoutParams.height = (int) (ratio * 209);
			bottomLayoutParams.topMargin = ScreenHeight-bottomLayoutParams.height;
			bottomLayoutParams.width = ScreenWidth;

			centerLayoutParams.leftMargin = 0;
			centerLayoutParams.topMargin = topLayoutParams.height;
			centerLayoutParams.width = ScreenWidth;
			centerLayoutParams.height = ScreenHeight - topLayoutParams.height - bottomLayoutParams.height ;
			
			page1InnerParams.leftMargin = 0;
			page1InnerParams.topMargin = (int) (topLayoutParams.height*0.6);
		}
		
		
	}
	
	/**
	 * Builds flipper child 0: the three cover bands, then the title and button column inside
	 * page1Inner. It reads the band params that initial() fills and the cover bitmaps loaded in
	 * onCreate.
	 */
	private void buildMainPage(int parentWidth, int parentHeight){
		// The bands are added in top, center, bottom order, after page1Inner, so they would cover
		// it until it is brought to the front.
		topLayout=new RelativeLayout(context);					
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		mainPage.addView(topLayout);

		
		RelativeLayout centerLayout=new RelativeLayout(context);
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
		centerLayout.setLayoutParams(centerLayoutParams);
		mainPage.addView(centerLayout);

		
		
		RelativeLayout bottomLayout=new RelativeLayout(context);
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap3));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		mainPage.addView(bottomLayout);

		if (Config.platForm==GlobalSetting.PlatForm.Tablet)
		{
			// The title area is 40% of the top band's height on both platforms.
			titleTextParamsHeight=(int)(topLayoutParams.height*0.4);
			buttonHeight = 90;
			page1TitlePageSize = 50;//創建標題文字的尺寸
			if (Config.device_screenLayoutDpiType>=320)
			{
				buttonHeight = 180;
			} else if (Config.device_screenLayoutDpiType>=240)
			{
				buttonHeight = 135;
			}
		}
		else{
			titleTextParamsHeight=(int)(topLayoutParams.height*0.4);
			buttonHeight = 80;
			page1TitlePageSize = 30/Config.scaledTextValue;//創建標題文字的尺寸
			
		}
		// Column height is the center band's height minus one border; with a center of 818 and a
		// border of 40, it is 778. The column starts below the title area.
		RelativeLayout.LayoutParams page1buttonLinearParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,ScreenHeight-topLayoutParams.height-bottomLayoutParams.height-border);
		page1buttonLinearParams.topMargin=titleTextParamsHeight+border;
		// Centers the column; for a 1280 width and a 1180 column, the left margin is 50.
		page1buttonLinearParams.leftMargin=(parentWidth/2)-(page1buttonLinearWidth/2);
		//-----------------------------------------------------------------------------------------------------------------------
		titleText=new TextView(context);
		titleText.setText(localRecordOperation.Title);
		Log.d(DEV, "Title="+localRecordOperation.Title);
	    titleText.setTextSize(page1TitlePageSize);
	    titleText.setTextColor(Color.parseColor("#781E1E"));
	    titleText.setGravity(Gravity.CENTER);
	    // Title width is the screen width minus half the top band minus 30, and the title is
	    // indented by 32% of the band. With a 662 band and a 1280 width, that gives a width of 919
	    // and an indent of 211.
	    RelativeLayout.LayoutParams titleTextParams=new RelativeLayout.LayoutParams(parentWidth-(topLayoutParams.height/2)-30,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    titleTextParams.leftMargin=(int)(topLayoutParams.height*0.32);
	    titleTextParams.topMargin=15;
	    page1Inner.addView(titleText,titleTextParams);

		
		// The row count decides every row's height. With the language button enabled it is 6, so a
		// 778-pixel column gives rows of 129 pixels.
		int buttonNum=5;//按鈕總數,啟用多語系時含resetLanguage
		if(Config.isMultiLanguageEnable) buttonNum++;
		
		
		//--------------------------------------------------------------------------------------------隨機測驗按鈕
		learningTestBtn=new TextView(context);
		// Default labels come from the unsuffixed StringsDic keys; updateLanguageText later swaps
		// them for language-specific keys.
		learningTestBtn.setText(Config.StringsDic.get("learningTest"));
		learningTestBtn.setTextSize(page1TextSize);
	    learningTestBtn.setTextColor(Color.parseColor("#264A6A"));
	    
	    learningTestBtn.setOnClickListener(learningTest);
	    // The touch listener only recolors the text while pressed; the click listener does the
	    // page change.
	    learningTestBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
	    learningTestBtn.setGravity(Gravity.CENTER);
	    
	    
	    learningTestBtn.setBackgroundColor(Color.TRANSPARENT);
	    
	    // Every row has height h = column height / buttonNum, and row i sits at topMargin h × i.
	    // Integer division leaves any remainder unused at the bottom.
	    RelativeLayout.LayoutParams learningTestBtnParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,(page1buttonLinearParams.height/buttonNum));
	    learningTestBtnParams.topMargin=0;
	    page1buttonLinear.addView(learningTestBtn,learningTestBtnParams);
		//--------------------------------------------------------------------------------------------模擬測驗按鈕
		simulationTestBtn=new TextView(context);
		simulationTestBtn.setText(Config.StringsDic.get("simulationTest"));
		simulationTestBtn.setTextSize(page1TextSize);
	    simulationTestBtn.setTextColor(Color.parseColor("#264A6A"));
	    
	    simulationTestBtn.setOnClickListener(simulationTest);
	    simulationTestBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
	    simulationTestBtn.setGravity(Gravity.CENTER);
	    
	    
	    simulationTestBtn.setBackgroundColor(Color.TRANSPARENT);
	    
	    RelativeLayout.LayoutParams simulationTestBtnParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,(page1buttonLinearParams.height/buttonNum));
	    simulationTestBtnParams.topMargin=(page1buttonLinearParams.height/buttonNum);
	    page1buttonLinear.addView(simulationTestBtn,simulationTestBtnParams);
		//--------------------------------------------------------------------------------------------我的最愛按鈕
		myFavoriteBtn = new TextView(context);
		myFavoriteBtn.setText(Config.StringsDic.get("myFavorite"));
		myFavoriteBtn.setTextSize(page1TextSize);
	    myFavoriteBtn.setTextColor(Color.parseColor("#264A6A"));
	    
	    myFavoriteBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
	    myFavoriteBtn.setOnClickListener(myFavorite);
	    myFavoriteBtn.setBackgroundColor(Color.TRANSPARENT);
	    myFavoriteBtn.setGravity(Gravity.CENTER);
	    
	    RelativeLayout.LayoutParams myFavoriteBtnParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,(page1buttonLinearParams.height/buttonNum));
	    myFavoriteBtnParams.topMargin=(page1buttonLinearParams.height/buttonNum)*2;
	    page1buttonLinear.addView(myFavoriteBtn,myFavoriteBtnParams);
	    								
	    //--------------------------------------------------------------------------------------------我的記錄按鈕
	    myRecordBtn=new TextView(context);
	    myRecordBtn.setText(Config.StringsDic.get("myRecord"));
	    myRecordBtn.setTextSize(page1TextSize);
	    myRecordBtn.setTextColor(Color.parseColor("#264A6A"));
	    
	    myRecordBtn.setOnClickListener(myRecord);
	    myRecordBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
	    
	    myRecordBtn.setBackgroundColor(Color.TRANSPARENT);
	    myRecordBtn.setGravity(Gravity.CENTER);
	    
	    
	    
	    RelativeLayout.LayoutParams myRecordBtnParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,(page1buttonLinearParams.height/buttonNum));
	    myRecordBtnParams.topMargin=(page1buttonLinearParams.height/buttonNum)*3;
	    page1buttonLinear.addView(myRecordBtn,myRecordBtnParams);
	    
	    
      //--------------------------------------------------------------------------------------------錯誤最多按鈕
	    oftenErrorBtn=new TextView(context);
	    
	    oftenErrorBtn.setText(Config.StringsDic.get("oftenError"));
	    oftenErrorBtn.setTextSize(page1TextSize);
	    oftenErrorBtn.setTextColor(Color.parseColor("#264A6A"));
	    // Attaches mostOftenErrorPage as the view's tag, so a listener can read it back from the
	    // clicked view.
	    oftenErrorBtn.setTag(mostOftenErrorPage);
	    oftenErrorBtn.setOnClickListener(rQClickFunction.oftenError);
	    oftenErrorBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
	    
	    oftenErrorBtn.setGravity(Gravity.CENTER);
	    
	    
	    oftenErrorBtn.setBackgroundColor(Color.TRANSPARENT);
	    
	    RelativeLayout.LayoutParams oftenErrorBtnParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,(page1buttonLinearParams.height/buttonNum));
	    oftenErrorBtnParams.topMargin=(page1buttonLinearParams.height/buttonNum)*4;
	    page1buttonLinear.addView(oftenErrorBtn,oftenErrorBtnParams);
	    //--------------------------------------------------------------------------------------------重設語系按鈕
	    resetLanguageBtn=new TextView(context);
	    if(Config.isMultiLanguageEnable){
			    resetLanguageBtn.setText(Config.StringsDic.get("resetLanguage"));
			    resetLanguageBtn.setTextSize(page1TextSize);
			    resetLanguageBtn.setTextColor(Color.parseColor("#264A6A"));
			    resetLanguageBtn.setTag(mostOftenErrorPage);
			    resetLanguageBtn.setOnClickListener(rQClickFunction.resetLanguage);
			    resetLanguageBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
			    resetLanguageBtn.setGravity(Gravity.CENTER);
			    
			    
			    resetLanguageBtn.setBackgroundColor(Color.TRANSPARENT);
			    
			    RelativeLayout.LayoutParams resetLanguageBtnParams=new RelativeLayout.LayoutParams(page1buttonLinearWidth,(page1buttonLinearParams.height/buttonNum));
			    resetLanguageBtnParams.topMargin=(page1buttonLinearParams.height/buttonNum)*5;
			    // In skill-test mode the button is set up but never added, so its row slot stays
			    // empty.
			    if(!Config.isSkillTest) page1buttonLinear.addView(resetLanguageBtn,resetLanguageBtnParams);
		}
		
		//--------------------------------------------------------------------------------------------
	    
	    page1Inner.addView(page1buttonLinear,page1buttonLinearParams);
	    
	    page1Inner.setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	
	
	/**
	 * Builds the language-picker page with the same three cover bands and a column of five image
	 * buttons. It reuses the band params and bitmaps, so it must run after initial() and after the
	 * cover images are loaded.
	 */
	private void buildSwitchLanguagePage(int parentWidth, int parentHeight){
		// Each band gets its own BitmapDrawable, but all of them wrap the shared cover bitmaps.
		RelativeLayout topLayout_S=new RelativeLayout(context);					
		topLayout_S.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout_S.setLayoutParams(topLayoutParams);
		switchLanguagePage.addView(topLayout_S);

		
		RelativeLayout centerLayout_S=new RelativeLayout(context);
		centerLayout_S.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
		centerLayout_S.setLayoutParams(centerLayoutParams);
		switchLanguagePage.addView(centerLayout_S);

		
		
		RelativeLayout bottomLayout_S=new RelativeLayout(context);
		bottomLayout_S.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap3));
		bottomLayout_S.setLayoutParams(bottomLayoutParams);
		switchLanguagePage.addView(bottomLayout_S);		
		
		//--------------------------------------------------------加入主頁按鈕
		RelativeLayout mainIconBtn=new RelativeLayout(context);
		 mainIconBtn.setLayoutParams(new RelativeLayout.LayoutParams(topLayoutParams.height+10,topLayoutParams.height));
		 mainIconBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		 mainIconBtn.setBackgroundColor(Color.TRANSPARENT);
		 switchLanguagePage.addView(mainIconBtn);
	    //-----------------------------------------------------------
	
		int titleTextParamsHeight;
		int page1TitlePageSize;
		if (Config.platForm==GlobalSetting.PlatForm.Tablet)
		{
			titleTextParamsHeight=(int)(topLayoutParams.height*0.4);
			page1TitlePageSize=35;
		}
		else{
			titleTextParamsHeight=(int)(topLayoutParams.height*0.4);
			page1TitlePageSize=25;
			
		}
		// The column is as wide as one language button, and its top margin leaves two borders
		// below the title area.
		RelativeLayout.LayoutParams page1buttonLinearParams=new RelativeLayout.LayoutParams(switchbuttonWidth,ScreenHeight-topLayoutParams.height-bottomLayoutParams.height-border);
		page1buttonLinearParams.topMargin=(border*2)+titleTextParamsHeight;
		page1buttonLinearParams.leftMargin=(parentWidth/2)-(switchbuttonWidth/2);
		//-----------------------------------------------------------------------------------------------------------------------
		choiceLanguageTitleText=new TextView(context);
		choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguage"));
		choiceLanguageTitleText.setTextSize(page1TitlePageSize);
		choiceLanguageTitleText.setTextColor(Color.parseColor("#781E1E"));
		choiceLanguageTitleText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleTextParams=new RelativeLayout.LayoutParams(parentWidth,titleTextParamsHeight);
		
		titleTextParams.leftMargin=0;
		titleTextParams.topMargin=0;
		switchLanguagePageInner.addView(choiceLanguageTitleText,titleTextParams);
		
		//----------------------------------------------------------------------------
		
		int buttonNum=5;//語系按鈕總數
		
		// 依按鈕圖片長寬比計算高度,放不下時平均分配
		switchbuttonHeight=(int)(switchbuttonWidth*(96/338.0));
		Log.d("aabn", "page1buttonLinearParams.height="+page1buttonLinearParams.height+"  switchbuttonHeight*buttonNum="+(switchbuttonHeight*buttonNum));
		// For example, a 507-pixel width gives a height of 507 × 96 / 338 = 144. Five buttons then
		// need 720 pixels; if the column is only 600 tall, each button drops to 120.
		if(page1buttonLinearParams.height<(switchbuttonHeight*buttonNum)){
			switchbuttonHeight=page1buttonLinearParams.height/buttonNum;
		}
		Log.d(DEV, "switchbuttonHeight= "+switchbuttonHeight);
		
			// Images are decoded and scaled to the exact button size. The .dat renaming in
			// LoadImage applies here as well.
			bitmap_vi=LoadImage("vibtn.png",switchbuttonWidth,switchbuttonHeight);
			bitmap_th=LoadImage("thbtn.png",switchbuttonWidth,switchbuttonHeight);
			bitmap_id=LoadImage("idbtn.png",switchbuttonWidth,switchbuttonHeight);
			bitmap_tw=LoadImage("twbtn.png",switchbuttonWidth,switchbuttonHeight);
			bitmap_en=LoadImage("enbtn.png",switchbuttonWidth,switchbuttonHeight);
			
			// Buttons run top to bottom as tw, vi, th, id, en. Slots are spaced by column height /
			// 5, not by button height, so an 800 column with 144-pixel buttons leaves 16-pixel
			// gaps.
			ImageButton twButton = new ImageButton(context);
			twButton.setOnClickListener(rQClickFunction.switchLanguageTW);
			// TouchLight gives press feedback, while the click listener applies the chosen
			// language.
			twButton.setOnTouchListener(rQClickFunction.TouchLight);
			twButton.setBackgroundDrawable(new BitmapDrawable(bitmap_tw));
			RelativeLayout.LayoutParams twButtonParams = new RelativeLayout.LayoutParams(switchbuttonWidth, switchbuttonHeight);
			twButtonParams.topMargin = 0;
			switchLanguagePagebuttonLinear.addView(twButton, twButtonParams);
			//-----------------------------------------------------------------------------------------------------------------------------
			ImageButton viButton = new ImageButton(context);
			viButton.setOnClickListener(rQClickFunction.switchLanguageVi);
			viButton.setOnTouchListener(rQClickFunction.TouchLight);
			viButton.setBackgroundDrawable(new BitmapDrawable(bitmap_vi));
			RelativeLayout.LayoutParams viButtonParams=new RelativeLayout.LayoutParams(switchbuttonWidth,switchbuttonHeight);
			viButtonParams.topMargin=(page1buttonLinearParams.height/buttonNum);
			switchLanguagePagebuttonLinear.addView(viButton,viButtonParams);
			//-----------------------------------------------------------------------------------------------------------------------------
			ImageButton thButton = new ImageButton(context);
			thButton.setOnClickListener(rQClickFunction.switchLanguageTh);
			thButton.setOnTouchListener(rQClickFunction.TouchLight);
			thButton.setBackgroundDrawable(new BitmapDrawable(bitmap_th));
			RelativeLayout.LayoutParams thButtonParams=new RelativeLayout.LayoutParams(switchbuttonWidth,switchbuttonHeight);
			thButtonParams.topMargin=(page1buttonLinearParams.height/buttonNum)*2;
			switchLanguagePagebuttonLinear.addView(thButton,thButtonParams);
			//-----------------------------------------------------------------------------------------------------------------------------
			ImageButton idButton = new ImageButton(context);
			idButton.setOnClickListener(rQClickFunction.switchLanguageId);
			idButton.setOnTouchListener(rQClickFunction.TouchLight);
			idButton.setBackgroundDrawable(new BitmapDrawable(bitmap_id));
			RelativeLayout.LayoutParams idButtonParams=new RelativeLayout.LayoutParams(switchbuttonWidth,switchbuttonHeight);
			idButtonParams.topMargin=(page1buttonLinearParams.height/buttonNum)*3;
			switchLanguagePagebuttonLinear.addView(idButton,idButtonParams);
			//-----------------------------------------------------------------------------------------------------------------------------
			ImageButton enButton = new ImageButton(context);
			enButton.setOnClickListener(rQClickFunction.switchLanguageEn);
			enButton.setOnTouchListener(rQClickFunction.TouchLight);
			enButton.setBackgroundDrawable(new BitmapDrawable(bitmap_en));
			RelativeLayout.LayoutParams enButtonParams= new RelativeLayout.LayoutParams(switchbuttonWidth,switchbuttonHeight);
			enButtonParams.topMargin=(page1buttonLinearParams.height/buttonNum)*4;
			switchLanguagePagebuttonLinear.addView(enButton,enButtonParams);
			//-----------------------------------------------------------------------------------------------------------------------------
		
		Log.d(DEV, "page1buttonLinearParams-->"+page1buttonLinearParams.height);
		// Logs the bottom edge of the last button, so it can be compared with the column height
		// above.
		Log.d(DEV, "btn5Params-->"+(enButtonParams.topMargin+enButtonParams.height));
		// The button column is added after the title, so both share switchLanguagePageInner.
		switchLanguagePageInner.addView(switchLanguagePagebuttonLinear,page1buttonLinearParams);
	   
	    switchLanguagePageInner.setBackgroundColor(Color.TRANSPARENT);
	    // Raises the inner view above the cover bands that were added to switchLanguagePage after
	    // it.
	    switchLanguagePageInner.bringToFront();
		
	}
    
	
	
	
	  /**
     * Create a bitmap from a resource, scaled to the given size
     * 
     * @param w
     *            target width
     * @param h
     *            target height
     * @param imageId
     *            The id of resource that will be used in bitmap creation
     * @return bitmap
     */
    public Bitmap loadBitmap(int w, int h, int imageId) {
    	// Decodes the resource at its native size first, then BitmapOperation scales it to w × h
    	// and the scaled result is returned.
    	Bitmap bm=BitmapFactory.decodeResource(context.getResources(), imageId);
		bm = BitmapOperation.createScaledBitmap(bm, w, h, true);
		return bm;
	}

	/**
	 * Creates an image button placed by margins inside a RelativeLayout. The WRAP_CONTENT sizes
	 * are overwritten by the explicit w and h.
	 */
	public ImageButton newButton(int x, int y, int w, int h, Bitmap image) {
		ImageButton btn = new ImageButton(context);
		btn.setBackgroundDrawable(new BitmapDrawable(image));
		RelativeLayout.LayoutParams btnP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnP.leftMargin = x;
		btnP.topMargin = y;
		btnP.width = w;
		btnP.height = h;
		btn.setLayoutParams(btnP);
		return btn;
	}

	/**
	 * Wraps the what code in a new Message with an empty Bundle and posts it to handler.
	 */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle b = new Bundle();
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	 /**
	  * Loads a cover or button image and scales it to width × height, returning null when decoding
	  * fails. The name must contain a dot: unless the resource is single-book or expansion files
	  * are enabled, the extension is replaced, so vibtn.png becomes vibtn.dat.
	  */
	 public static Bitmap LoadImage(String fileName, int width, int height) {
	    	Bitmap bitmap = null;
	    	String DEV="RandomQuestionMain";
	    	Log.d(DEV, "LoadImage name= " +fileName);
	    	if(!Config.resourceIsSingleBook&&!Config.apkExpansionFilesEnable){
	    		fileName = fileName.substring(0, fileName.lastIndexOf('.'))
	    		+ ".dat";
	    		
	    	}
	    	Bitmap bitmap1 = null;

	    			// url is read only by the file branch; the asset branch builds its own path
	    			// under Config.singleBookRootPath.
	    			String url = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName;
	    			Log.d("LoadImage", "Image filePath="+url);
	    			
	    			
	    			InputStream is;
	    			BitmapFactory.Options opt=new BitmapFactory.Options();
	    			// inJustDecodeBounds is false, so pixels are decoded rather than just
	    			// dimensions, using the color configuration from Config.
	    			opt.inPreferredConfig=Config.BitmapPreferredConfig;
	    			opt.inJustDecodeBounds = false;
	    			
	    			try{
	    		    	// Files are read from disk when the resource is not single-book or
	    		    	// expansion files are enabled; only a single-book build without expansion
	    		    	// reads from assets.
	    		    	if(!Config.resourceIsSingleBook||Config.apkExpansionFilesEnable){
							bitmap1= BitmapFactory.decodeFile(url,opt);
	    		    	}else{
	    		    		try{
	    		    			is = Config.assetManager.open(Config.singleBookRootPath+"Resource/"+fileName);
	    		    			bitmap1= BitmapFactory.decodeStream(is, null, opt);
	    		    			is.close();
	    		    		}catch(IOException e){
	    		    			Log.e("LoadImage", "IOException e="+e.toString()+"  "+e.getMessage());
	    		    		}
	    		    	}
	    			}catch(OutOfMemoryError e){
	    				Log.e("LoadImage", "ReleaseCachedImage");
	    			}
	    			
	    			// Scales only when a bitmap was decoded; otherwise the null in bitmap is
	    			// returned.
	    			if(bitmap1!=null)return BitmapOperation.createScaledBitmap(bitmap1, width, height, true);
	    		
	    			return bitmap;
	    			
	    	
	    }
	 /**
	  * Same lookup and .dat renaming as the sized overload, but returns the bitmap at its decoded
	  * size without scaling.
	  */
	 public static Bitmap LoadImage(String fileName) {
	    	String DEV="RandomQuestionMain";
	    	Log.d(DEV, "LoadImage name= " +fileName);
	    	if(!Config.resourceIsSingleBook&&!Config.apkExpansionFilesEnable){
	    		fileName = fileName.substring(0, fileName.lastIndexOf('.'))
	    		+ ".dat";
	    		
	    	}
	    	Bitmap bitmap = null;

	    			String url = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName;
	    			Log.d("LoadImage", "Image filePath="+url);
	    			
	    			
	    			InputStream is;
	    			BitmapFactory.Options opt=new BitmapFactory.Options();
	    			opt.inPreferredConfig=Config.BitmapPreferredConfig;
	    			opt.inJustDecodeBounds = false;
	    			
	    			try{
	    		    	if(!Config.resourceIsSingleBook||Config.apkExpansionFilesEnable){
	    					bitmap= BitmapFactory.decodeFile(url,opt);
	    		    	}else{
	    		    		try{
	    		    			is = Config.assetManager.open(Config.singleBookRootPath+"Resource/"+fileName);
	    		    			bitmap= BitmapFactory.decodeStream(is, null, opt);
	    		    			is.close();
	    		    		}catch(IOException e){
	    		    			Log.e("LoadImage", "IOException e="+e.toString()+"  "+e.getMessage());
	    		    		}
	    		    	}
	    			}catch(OutOfMemoryError e){
	    				Log.e("LoadImage", "ReleaseCachedImage");
	    			}
	    		
	    			return bitmap;
	    			
	    	
	    }
	 /**
	  * Back writes LocalRecordOperation.questionList to LocalRQRecord.xml in the target directory
	  * and then finishes; every key still reaches the superclass. A null event goes straight to
	  * the superclass without saving.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	      if (event == null)
	          return super.onKeyDown(keyCode, event);
	      else {
	          switch (keyCode) {
	          case KeyEvent.KEYCODE_BACK:
	        	  // Saving comes before finish so that answers and records from this session are
	        	  // written out.
	        	  localRecordOperation.saveXML(LocalRecordOperation.questionList, Config.getTargetDirectoryPath()+"/LocalRQRecord.xml");
	            finish();
	            break;
	          default:
	        	  break;
	          }
	      }

	      return super.onKeyDown(keyCode, event);
	    }
	 /**
	  * Pushes a new title and introduction to the home title, the learning page and the exam page.
	  * Each page gets setInfo then updateInfo, so the page stores the values before redrawing
	  * them.
	  */
	 public void updateTitleText(String title,String introduction){
		 titleText.setText(title);
		 page2.setInfo(title,introduction);
		 page2.updateInfo();
		 examPage.setInfo(title,introduction);
		 examPage.updateInfo();
	 }
	 /**
	  * Relabels and resizes the home buttons for GlobalSetting.defaultLanguage, then tells each
	  * sub-page and reloads the top cover. It uses fields that the two build methods create, so it
	  * must run after both.
	  */
	 public void updateLanguageText(){
		 if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.tw)
	     {
			 	Log.d(DEV, "defaultLanguage TW");
			 	// tw uses larger text; with a scaledTextValue of 1, a tablet gets 35 for buttons
			 	// and 60 for the title.
			 	if (Config.platForm==GlobalSetting.PlatForm.Tablet)
				 {
					page1TextSize=35/Config.scaledTextValue;
			 		page1TitlePageSize = 60/Config.scaledTextValue;//創建標題文字的尺寸
				 }
				 else
				 {
					page1TextSize=25/Config.scaledTextValue;
			 		page1TitlePageSize = 30/Config.scaledTextValue;//創建標題文字的尺寸
				 }
			 
			 	// tw reads the unsuffixed keys, except for the picker title, which uses
			 	// choiceLanguageTW.
			 	learningTestBtn.setText(Config.StringsDic.get("learningTest"));
			 	simulationTestBtn.setText(Config.StringsDic.get("simulationTest"));
				 myFavoriteBtn.setText(Config.StringsDic.get("myFavorite"));
				 myRecordBtn.setText(Config.StringsDic.get("myRecord"));
				 oftenErrorBtn.setText(Config.StringsDic.get("oftenError"));
				 resetLanguageBtn.setText(Config.StringsDic.get("resetLanguage"));
				 choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageTW"));
				 // Only the top cover changes per language; the center and bottom bitmaps stay as
				 // loaded.
				 backgroundBitmap=LoadImage("cover01.png");
				 
	     }else{
	    	 	// Every other language gets smaller text, for example 20 and 22 on a phone with a
	    	 	// scaledTextValue of 1.
	    	 	if (Config.platForm==GlobalSetting.PlatForm.Tablet)
				 {
					page1TextSize=30/Config.scaledTextValue;
				 	page1TitlePageSize = 30/Config.scaledTextValue;//創建標題文字的尺寸
				 }
				 else
				 {
					page1TextSize=20/Config.scaledTextValue;
				 	page1TitlePageSize = 22/Config.scaledTextValue;//創建標題文字的尺寸
				 }
	    	 
		    	 // Each non-tw language reads keys with its suffix (TH, ID, VI, EN) and a cover
		    	 // named cover01 plus that suffix. Any other language value keeps the current
		    	 // labels but still gets the new sizes.
		    	 if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th)
			     {	
			    	 Log.d(DEV, "defaultLanguage th");
			    	 learningTestBtn.setText(Config.StringsDic.get("learningTestTH"));
				 	 simulationTestBtn.setText(Config.StringsDic.get("simulationTestTH"));
					 myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteTH"));
					 myRecordBtn.setText(Config.StringsDic.get("myRecordTH"));
					 oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorTH"));
					 resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageTH"));
					 choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageTH"));
					 backgroundBitmap=LoadImage("cover01TH.png");
					 
			     }else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id)
			     {	
			    	 Log.d(DEV, "defaultLanguage id");
				     learningTestBtn.setText(Config.StringsDic.get("learningTestID"));
				 	 simulationTestBtn.setText(Config.StringsDic.get("simulationTestID"));
					 myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteID"));
					 myRecordBtn.setText(Config.StringsDic.get("myRecordID"));
					 oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorID"));
					 resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageID"));
					 choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageID"));
					 backgroundBitmap=LoadImage("cover01ID.png");
					 			
			     }else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi)
			     {	
			    	 Log.d(DEV, "defaultLanguage vi");
				     learningTestBtn.setText(Config.StringsDic.get("learningTestVI"));
				 	 simulationTestBtn.setText(Config.StringsDic.get("simulationTestVI"));
					 myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteVI"));
					 myRecordBtn.setText(Config.StringsDic.get("myRecordVI"));
					 oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorVI"));
					 resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageVI"));
					 choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageVI"));
					 backgroundBitmap=LoadImage("cover01VI.png");
					 
			     }else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en)
			     {	
			    	 Log.d(DEV, "defaultLanguage en");
				     learningTestBtn.setText(Config.StringsDic.get("learningTestEN"));
				 	 simulationTestBtn.setText(Config.StringsDic.get("simulationTestEN"));
					 myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteEN"));
					 myRecordBtn.setText(Config.StringsDic.get("myRecordEN"));
					 oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorEN"));
					 resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageEN"));
					 choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageEN"));
					 backgroundBitmap=LoadImage("cover01EN.png");
					 
			     }
	     }
	   	 // Sizes are applied after the branch so every language path shares them;
	   	 // choiceLanguageTitleText keeps its size.
	   	 titleText.setTextSize(page1TitlePageSize);
		 learningTestBtn.setTextSize(page1TextSize);
		 simulationTestBtn.setTextSize(page1TextSize);
		 myFavoriteBtn.setTextSize(page1TextSize);
		 myRecordBtn.setTextSize(page1TextSize);
		 oftenErrorBtn.setTextSize(page1TextSize);
		 resetLanguageBtn.setTextSize(page1TextSize);
			 
		 
		 // Each sub-page relabels its own views in the same call chain.
		 page2.updateLanguageText();
		 examPage.updateLanguageText();
		 myFavoritePage.updateLanguageText();
		 historyScorePage.updateLanguageText();
		 mostOftenErrorPage.updateLanguageText();
		 // Only the home page's topLayout gets the new cover. The language page's top band was a
		 // local in buildSwitchLanguagePage, so it keeps the first cover.
		 topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
	     // Requests a redraw so the replaced background shows.
	     topLayout.invalidate();
	    
    }
	
	
}
