package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.Date;
import java.util.Locale;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Bookcase screen. It builds a layered RelativeLayout: the bookcase flipper at the bottom, then
 * the detail flipper, then the moving-book layer, and optionally a touch-timeout layer on top.
 * RelativeLayout draws children in the order they are added, so the addView calls below set the
 * stacking.
 */
public class FliperBookCase 
	extends Activity {
    public Handler loadingThread;
    /**
     * Messages are sent as ordinal() values, so the receiver maps them back by position.
     * Reordering or inserting constants changes what every later code means.
     */
    private enum loadingThreadAction {
    	DO_NOTHING,
    	BUILD_BOOK_CASE,
    	SHOW_PROGRESS_DIALOG,
    	HIDE_PROGRESS_DIALOG,
    	REBUILD_BOOK_CASE_WITH_KEYWORD,
    	SET_PROGRESS_DIALOG_MESSAGE,
    	SET_PROGRESS_DIALOG_TITLE,
    	START_INITIAL_DETAIL_THREAD,
    	INITIAL_BOOK,
    	CLEAN_ALL_BOOK,
    	REQUEST_FLIPPER_DETAIL_LAYOUT,
    	REBUILD_BOOK_CASE_WITHOUT_KEYWORD,
    };
	public static FliperBookCase fliperBookCase;
	public static MovingBook movingBook;
	public static BookCache bookCache; 
	public RelativeLayout filperbookcase;
	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;
	public static Loader loader;
	public Context activity;
	public static int logoBarHeight=43;
	public static int logoWidth=183;
	public static int layerHeight;
	public static int buttonWidth=70;
	public static int createbuttonWidth=120;//建立書庫按鈕的寬度，調整為比書櫃Category按鈕大
	public static int cameraPort;
	public static float buttonTextSize = 12;
	private static String defaultUserID = null;
    private static String defaultPassword = null;
    public static boolean IsGoEzB_BookCase = false;
    File RootDirectory;
    SAXParserFactory SaxFactory;
    SAXParser SaxParser;
    SaxXmlParserConference saxConferenceHandler;
    SaxXmlParser saxHandler;
    private boolean isShowAuthor;
    private boolean isShowBookName;
    private boolean isShowOutline;
    private boolean isShowIntroContent;
	//相對裝置螢幕大小的比例
	private float scaledRatio;
	//螢幕尺吋與解析度的比例
	private double ratio;
    private BlackTextButton bookStore; //書店按鈕
    ProgressDialog pd;
	private CommonThread commonThread;
    private String returnUrl;//回傳的url link
	public int categoryState;//層別狀態
	private boolean bookMovable;
	private boolean bookLongClickable;
	private boolean isAllsearch;   //載入所有書籍
    private boolean isNewtonCase = false;   //是否為牛頓專屬書櫃
    public boolean DefaultShowCreateBookView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String functionName = "onCreate";
        DebugMessage.functionLog("FliperBookCase", functionName);
        activity = this;
        GlobalSetting.currentActivity = this;
    	boolean isShowNetworkAlertEnabled = true;
        Config.assetManager=getAssets();
        // Build.VERSION.SDK is a string; Integer.valueOf throws NumberFormatException if it is not
        // numeric.
        Config.osVersion = Integer.valueOf(Build.VERSION.SDK);
        Config.PackageName= getPackageName();
        Config.setPlatForm(Config.osVersion, this);
        new CheckDeviceLayout(this);
        SharedPreferences sharedPreferences = this.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
         // Every display flag defaults to true when the preference has never been saved.
         isShowAuthor = sharedPreferences.getBoolean("isShowAuthor", true);
         isShowBookName = sharedPreferences.getBoolean("isShowBookName", true);
         isShowOutline = sharedPreferences.getBoolean("isShowOutline", true);
         isShowIntroContent = sharedPreferences.getBoolean("isShowIntroContent", true);
        // In eBag mode the version and directory settings are not set here.
        if(!Config.isEBag){
			Config.setVersion(this.getPackageName(),this);
			Config.setDirectoryPath(this.getPackageName(),this);
        }
        Config.setStrings(this);
        // The database helper is created once per process and reused by later instances. The
        // Taiwan locale sets the database's collation for localized sorting.
        if (GlobalSetting.dataOpenHelper == null) {
			Log.i("FliperBookCase", "GlobalSetting.getDataOpenHelper() is Null and Create DB");
			GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(activity,Config.dbName);
			SQLiteDatabase sellingDatabase = GlobalSetting.dataOpenHelper.getWritableDatabase();
			sellingDatabase.setLocale(Locale.TAIWAN);
		}
		Date toDay = new Date();
		//以下是試用時間測試
		if(!toDay.before(Config.getDate(Config.getTryBookCaseDate()))){
			Log.i("FliperBookCase", "is over try Date:"+Config.StringsDic.get("tryVerMsg"));
			new ToastMsg(this,(Config.StringsDic.get("tryVerMsg")));
			this.finish();
		}else{
	        if( Config.useGlobalResourceIsSingleBookTAG ){
	        	Config.resourceIsSingleBook =  GlobalSetting.globalResourceIsSingleBookTAG ;
	        	Log.d("FliperBookCase", "Config.resourceIsSingleBook = "+Config.resourceIsSingleBook );
	        }
	        //螢幕長亮設定開啟
	        if(Config.screenKeepOnEnable)
	        {
        		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
	        }
	        
	        if( Config.libraryValidationEnable ){
				 SharedPreferences pref = getSharedPreferences(Config.sharedPreferenceName, 0);
				 String pref_server = pref.getString("VALIDATION", "false");
				 // VALIDATION is stored as a string. parseBoolean gives true only for "true" in
				 // any case, so any other stored value triggers verification again.
				 boolean validation = Boolean.parseBoolean(pref_server);
				 
				 // Verify the library with the server unless validation is already stored as true.
				 if(validation == true){
					 Log.d("FliperBookCase", " SharedPreferences validation is true"); 
				 }else{
					 Log.d("FliperBookCase", " SharedPreferences validation is false"); 
					 LibraryValidationWebService libWebservice = new LibraryValidationWebService(this);
					 libWebservice.doVerify(getPackageName());
				 }
	        }	        
	        
	        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
	           IsGoEzB_BookCase = Config.IsGoEzB_BookCase;
	      	Intent intent01 = getIntent();
	      	Bundle param = intent01.getExtras();
	      	// Each extra overrides its default only when its key is present. AllSearch counts as
	      	// present even if its value is false.
	      	if(param != null) {
	      		if(param.containsKey("DefaultShowCreateBookView")) {
	      			DefaultShowCreateBookView = param.getBoolean("DefaultShowCreateBookView");
                }
	      		if(param.containsKey("IsGoEzB_BookCase")) {
	      			IsGoEzB_BookCase = param.getBoolean("IsGoEzB_BookCase");
                }
	      		if(param.containsKey("rurl")) {
	      			returnUrl = param.getString("rurl");
                }
	      		if(param.containsKey("CameraPort")) {
	      			cameraPort = param.getInt("CameraPort");
                }
	      		if(param.containsKey("DefaultUserID")) {
	      	        defaultUserID = param.getString("DefaultUserID");
                }
	      		if(param.containsKey("DefaultPassword")) {
	      	        defaultPassword = param.getString("DefaultPassword");
	      		}
                if(param.containsKey("isShowNetworkAlertEnabled"))
                {
                    isShowNetworkAlertEnabled = param.getBoolean("isShowNetworkAlertEnabled");
                }
		        if(param.containsKey("RootDirectoryPath")) {
					Config.RootDirectoryPath = param.getString("RootDirectoryPath");
                    // Config.RootDirectoryPath and RootDirectory are reassigned below in both the
                    // normal and meeting branches.
                    RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
	      		}
		        if(param.containsKey("AllSearch")) {
		            isAllsearch = true;
		        }
	      	  if(param.containsKey("IsNewtonCase")) {
	      		  isNewtonCase = param.getBoolean("IsNewtonCase");
                }
                if(isNewtonCase)
                {   //牛頓專屬書櫃
                    // These are the only assignments to the two flags in this method.
                    bookLongClickable = false;
                    bookMovable = false;
                    Log.d("FliperBookCase", "FliperBookCase.onCreate -> isNewtonCase, bookMovable = " + bookMovable +" and bookLongClickable = " + bookLongClickable);
                }

	      	  	Log.d("FliperBookCase", (returnUrl == null)? "returnUrl is null.": "returnUrl = "+returnUrl);
	      	}
	      	
	        final Resources res = getResources();
			// requestWindowFeature must be called before setContentView, or Android throws
			// AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			filperbookcase = new RelativeLayout(this);
			setContentView(filperbookcase);
			Config.ScreenWidth = Utility.getScreenSize(activity)[0];
			Config.ScreenHeight = Utility.getScreenSize(activity)[1];
			GlobalSetting.orientation = res.getConfiguration().orientation;
			// This static is overwritten by each new instance, so it always points at the most
			// recently created bookcase.
			fliperBookCase  = this;
			BookImageDragEventFuntion.activity = this;
			Process.setThreadPriority(Process.myTid() , Process.THREAD_PRIORITY_DEFAULT);
			// The cast truncates. For example, scaledRatio 1.5 gives 64, not 64.5.
			logoBarHeight = (int) (43 * scaledRatio);
			Bitmap library_logo = LoadAssetsImage.loadBitmap("library_logo.png");
			if(library_logo != null){
				// This keeps the logo's aspect ratio at the bar height. Multiplying before
				// dividing limits integer truncation: with a bar of 64 and a 366x86 image,
				// 64*366/86 = 272.
				logoWidth = (logoBarHeight*library_logo.getWidth())/library_logo.getHeight();
			}
			else{
				logoWidth = (int) (183*scaledRatio);
			}
			
			// These sizes are static, so a branch that leaves one unset keeps its class default or
			// the value from an earlier instance. For example, a tablet under 240 dpi keeps
			// buttonWidth 70.
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				layerHeight = 210;
				// Any value set here or by autoFit is replaced by 15 on tablets of 240 dpi or
				// more.
				buttonTextSize = 15/Config.scaledTextValue;
				if(Config.autoFitBookCaseBarHeight){
					buttonTextSize = 18;
				}
				if(Config.device_screenLayoutDpi >= 320) {
					ratio = 2.0;
					buttonTextSize = 15;
					// With a ratio of 2.0, 210 becomes 420; with 1.5 it becomes 315 after
					// truncation.
					layerHeight = (int) (layerHeight * ratio);
					buttonWidth = 150;
					createbuttonWidth=220;
				} else if(Config.device_screenLayoutDpi >= 240) {
					ratio = 1.5;
					buttonTextSize = 15;
					layerHeight = (int) (layerHeight * ratio);
					buttonWidth = 110;
					createbuttonWidth=160;
				}
			} else {
				layerHeight = 240;
				buttonTextSize = 12;
				// Phones always use ratio 1.2, whatever their dpi.
				ratio = 1.2;
				if(Config.device_screenLayoutDpiType >= 480) {
					layerHeight = 440;
					buttonWidth = 140;
					createbuttonWidth=260;
				} else if(Config.device_screenLayoutDpiType >= 320) {
					layerHeight = 340;
					buttonWidth = 125;
					createbuttonWidth=180;
				} else if(Config.device_screenLayoutDpiType >= 240) {
					layerHeight = 240;
					buttonWidth = 110;
					createbuttonWidth=140;
				}				
			}
			// 會議文件版本不顯示書櫃類別
			if(!Config.meetingVersion.equals("1.1") && !Config.meetingVersion.equals("1.2") ){
				DebugMessage.informationLog("FliperBookCase", functionName, "一般型書櫃  CategoryType:"+GlobalSetting.latestSelectedBookCaseCategoryType+"  CategoryID:"+GlobalSetting.latestSelectedBookCaseCategoryID);
				String FoldName = Config.defaultBookFolderName;
				SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
				// If the selected category is missing, make sure the default category row exists,
				// then switch the global selection to it.
				if(category==null){
					DebugMessage.informationLog("FliperBookCase", functionName, "找不到分類");
					if(SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, Config.defaultBookCaseCategoryID)==null){
						DebugMessage.informationLog("FliperBookCase", functionName, "找不到預設分類");
						SellingCategoryData newCate;
						newCate = new SellingCategoryData
				    			(Config.defaultBookCaseCategoryID, Config.defaultBookCategoryName, "", 
				    					"", Config.defaultBookCaseCategoryType, 0, "N", "", 
				    					Config.depCode, "F", -1, -1, Config.defaultBookFolderName, "Y", "Y", GlobalSetting.Account);
						//新增預設分類
						SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, newCate);
					}
					FoldName = Config.defaultBookFolderName;
					GlobalSetting.latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
					GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
					GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
				}
				else{
					FoldName = category.getFoldName();
					GlobalSetting.bookCaseTitleName = category.getName();
				}
				DebugMessage.informationLog("FliperBookCase", functionName, "進入書櫃分類 CategoryType:"+GlobalSetting.latestSelectedBookCaseCategoryType+"  Name: "+GlobalSetting.bookCaseTitleName+"  CateID: "+GlobalSetting.latestSelectedBookCaseCategoryID);
				// A normal bookcase lives under SDCardRoot; the meeting path below is used without
				// that prefix.
				Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + FoldName;
				Config.NewRootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + FoldName;
                RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);

			}else{
				Log.d("FliperBookCase", "Bookcase is meeting type.");
				
				if (Config.isControlYuan || Config.isExecutiveYuan) {
					// This runs after logoBarHeight was scaled, so it replaces the scaled value
					// with an unscaled 54.
					FliperBookCase.logoBarHeight = 54;
				}
				
				Config.RootDirectoryPath = Config.BaseTargetDirectoryPath+"/"+GlobalSetting.meetingRoomID+"/"+Config.defaultBookFolderName;
                RootDirectory = new File(Config.RootDirectoryPath + File.separator);
			}
			DebugMessage.informationLog("FliperBookCase", functionName,"Config.RootDirectoryPath = "+Config.RootDirectoryPath);
			DebugMessage.informationLog("FliperBookCase", functionName, "Config.NewRootDirectoryPath = "+Config.NewRootDirectoryPath);
			DebugMessage.informationLog("FliperBookCase", functionName, "Config.ModifyRootDirectoryPath = "+Config.ModifyRootDirectoryPath);
            if(!RootDirectory.exists())
            {   //不存在RootDirectory時，呼叫mkdirs建立
                // mkdirs creates any missing parent folders too.
                new File(RootDirectory.toString()).mkdirs();
                Log.d("FliperBookCase", "Create RootDirectory : " + RootDirectory.toString());
            }
	        if (Config.isAutoLoginAtBookCaseEnabled && GlobalSetting.isLogIn == false)
	        {
	        	if(Utility.isConnectingToNetwork(activity) == true)
		        {
		        	LoginThread loginThread = new LoginThread(activity); 
		        	loginThread.start();
		        }
	        	else if(isShowNetworkAlertEnabled == true)
		        {
	        		AlertMessage alertMessage = new AlertMessage(activity);
	        		alertMessage.setTitle(Utility.getString("networkFail","無網路連接"));
					alertMessage.createAlertDialog();				
					alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), null);								
					alertMessage.getAlertDialog().setCancelable(false);
					alertMessage.getAlertDialog().show();
		        }
	        } else {
				// Login at startup is skipped when the caller asked to show the create-book view.
				// This applies only when auto-login did not apply.
				if (Config.loginAtBegin
						&& (GlobalSetting.isLogIn == false)
						&& (getIntent().getExtras() == null || !getIntent()
								.getExtras().containsKey(
										"DefaultShowCreateBookView")
								)
						) {
					loginAtBegin(null);
				}
			}

	        // A parser setup failure is only logged; the parser fields stay null.
	        try{
				SaxFactory = SAXParserFactory.newInstance();
				SaxParser = SaxFactory.newSAXParser();
				saxHandler = new SaxXmlParser();
				saxConferenceHandler = new SaxXmlParserConference();
			}
 			catch(Exception e){ 			
 				Log.e("FliperBookCase","parser initial error "+e.toString());
 			}		
			new BookEventFunction(this);//設定按下以及滑動的事件
			if(Config.bookCaseNormalViewEnable){
			//flipperBookCase 書櫃的最底層，包含書櫃與Category
			flipper = new ViewFlipper(activity);
			filperbookcase.addView(flipper);
			}
			//這flipperDetail，是為了現在要加一個書的詳細頁面，加在flipperBookCase上面的一層，  
			flipperDetail = new ViewFlipper(activity);
			RelativeLayout.LayoutParams relativeLayoutDetailParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        flipperDetail.setLayoutParams(relativeLayoutDetailParams);
			filperbookcase.addView(flipperDetail);		
			
			
			// The cache is static, so it is created once per process and shared by later
			// instances.
			if(bookCache == null){
			   bookCache = new BookCache();
			}

			loader = new Loader(this);
			if(Config.bookCaseNormalViewEnable)
			{
			  movingBook = new MovingBook(activity);
		      this.filperbookcase.addView(movingBook); //最上層，包含書櫃與Category
			}
		     categoryState = Config.BookCaseCategoryState;
	         SharedPreferences pref = activity.getSharedPreferences(Config.sharedPreferenceName, 0);
	         // A saved CategoryState overrides the configured default: "Normal" gives 1 and
	         // "Detail" gives 0. Any other string keeps the default.
	         if ( pref.contains("CategoryState") ){
	        	 String CategoryStateStr = pref.getString("CategoryState", "");
	        	 if (CategoryStateStr.equals("Normal"))
	        		 categoryState = 1;
	        	 else if (CategoryStateStr.equals("Detail"))
	        		 categoryState = 0;
	         }
			// 如果有書本在下載，還是要重建佇列，才可以開始下一本
			if( Config.isEnableOffsetDownload == true ){
				if( Config.isCreateTempDirectoryOnDownloading == false )
					reBuildDownloadQueue();
			}
			
			// In eBag mode no CommonThread is created here; only the layout is handed over.
			if ( !Config.isEBag )
				commonThread = new CommonThread(filperbookcase,this);
			else
				CommonThread.setFilperbookCase(filperbookcase);
			buildBar();
			if(!Config.isMeetingHub) {
				// This adds the first bookcase page with an empty keyword.
				flipper.addView(initialBookcase(""));
			}
			if (Config.fliperBookCaseLoadThreadEnable){
				Log.d("FliperBookCase", "fliperBookCaseLoadThread is enable.");
				pd = new ProgressDialog(activity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				pd.setMessage(Utility.getString("loadingpleasewait","載入中，請稍候！"));
				pd.setCancelable(false);
				// 以執行緒載入書單
				new Thread(new Runnable() {
		            public void run() {
		            	loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
		            	loadBookList();
		            	if (!isAllsearch) {
		    				try {
		    					// An interruption is only printed; reloadAllBook still runs.
		    					Thread.sleep(100);
		    				} catch (InterruptedException e) {
		    					
		    					e.printStackTrace();
		    				}
		    				reloadAllBook();
		    			}
		    			// Both messages go to the same handler in order, so the dialog is hidden
		    			// only after the build message has been handled.
		    			loadingThread.sendEmptyMessage(loadingThreadAction.BUILD_BOOK_CASE.ordinal()); 
		            	loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
		            	
		            	// On this path the key lookup runs on the worker thread; on the other path
		            	// it runs on the UI thread.
		            	if (Config.dynamicBookAESKeyEnable && !Config.isHamaBook){ 		//動態取得AESKey
		        			setDecryptAESKey(); 										//動態取得AESKey
		            	}
		            }// run
		        }).start(); // thread
			} else {
				Log.d("FliperBookCase", "fliperBookCaseLoadThread is disable.");
				reloadAllBook();
				buildBookCase();
				// The category view is set only for bar version "1" outside the Executive Yuan
				// build.
				if( Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan )
					setCategoryView();

				// The bookstore button is re-enabled only after the bookcase has been rebuilt.
				if( Config.isHamaBook && GlobalSetting.mgr != null && bookStore != null ) //如果是哈瑪書城版本，會在重建完書櫃後，還原書店按鈕
				    bookStore.setEnabled(true);
				
				if (Config.dynamicBookAESKeyEnable && !Config.isHamaBook){ 		//動態取得AESKey
        			setDecryptAESKey();
            	}
			}
			
			
			if(Config.detectingTouchTimeOut) {
		        RelativeLayout detectingTouchTimeoutLayer = new RelativeLayout(activity);
		        detectingTouchTimeoutLayer.bringToFront();
		        // Returning false leaves the touch unconsumed, so views underneath still receive
		        // it. Each touch resets the countdown to 1800.
		        detectingTouchTimeoutLayer.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						GlobalSetting.meetingHubTouchTimeoutCountdown = 1800;
						return false;
					}
				});
		        // Added last, so it sits above every other layer.
		        filperbookcase.addView(detectingTouchTimeoutLayer, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			
			
			// 判斷App開啟的原因
			ImportingBookOperation.determineAppOpeningReason(getIntent(),this);
			
		}//end else try time...
    }//end onCreate...

    // 讀取已儲存的AES金鑰，若不存在則動態取得
    private void setDecryptAESKey()
    {
		SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
    	// An empty stored key counts as missing and triggers a new fetch.
    	if (settings.contains("cipherKey") && (settings.getString("cipherKey", "").length() != 0))
    	{
    		Log.d("FliperBookCase", "cipherKey is exist.");
    		Config.cipherKey = settings.getString("cipherKey", "");
    	}
    	else
    	{
    		Log.d("FliperBookCase", "cipherKey not exist.");
			CipherUtility cipherUtility = new CipherUtility();
			// The handler and preferences are passed on for the key request.
			cipherUtility.setAESKeyRunnable(loadingThread, settings);
    	}
    }
}
