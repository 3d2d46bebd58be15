/*
 * Opens and shows one e-book in a single full-screen activity. onCreate sets up the window and
 * global settings, shows a loading dialog and starts a worker thread. That thread either parses
 * the book's index, bookmark and question XML into a LoadedData holder, or builds a blank
 * three-page book for editing. It then posts "start" to a main-thread Handler, whose start()
 * copies that data into the static Controller and builds the page container, toolbars, menus and
 * overlay layers. Lifecycle callbacks forward to the Facebook and YouTube helpers and pair each
 * receiver registration with an unregistration. Most state is shared through statics of Main,
 * Config and GlobalSetting.
 */
package jalsanor.hamastars.ebook;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.EnAndDecryption.AESEncryptor;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.LoginHandle;
import jalsanor.hamastars.ebook.Loader.BookMarkXmlParser;
import jalsanor.hamastars.ebook.Loader.BookXmlDecoder;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.ChapterMenuAdapter;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.PDFMenuAdapter;
import jalsanor.hamastars.ebook.Loader.QuestionBaseXmlPaser;
import jalsanor.hamastars.ebook.Loader.RecordXmlPaser;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Loader.booksetting.BookSettingController;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionBook;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.TeachingCloud.View.MultiSelectionAnswerView;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.Youtube.GoogleAccount;
import jalsanor.hamastars.ebook.Youtube.UploadVideoToYoutube;
import jalsanor.hamastars.ebook.Youtube.YoutubeEventFunction;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.socket.ConferenceReceiver;
import jalsanor.hamastars.ebook.socket.EBookBroadcastReceiver;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.synchronism.WebCamController;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.TimeoutDialogView;

/**
 * Static fields such as controller, loader, mainLayout and main let other classes reach the open
 * book without holding this activity; release() nulls controller and mainLayout when the screen is
 * destroyed.
 */
public class Main extends Activity {

	/**
	 * Tag used by most Log calls in this class.
	 */
	final String DEV = "Main";
	public Document bookContain;
	public Context activity;
	public ProgressDialog progressDialog;
	/**
	 * Built anew in every start() and set to null by release(), so anything reading it between
	 * onDestroy and the next start() sees null.
	 */
	public static Controller controller;
	public static Loader loader;
	public static TwoDScrollView ScrollView;
	public static RelativeLayout mainLayout;
	/**
	 * Set to true in onCreate and back to false in onDestroy, so other classes can tell whether a
	 * book screen is open.
	 */
	public static boolean isOpening = false;
	public static Main main = null;
	public static boolean TurnPageEnable = true;
	public static int statusBarHeight;
	public static BookXmlDecoder bookXmlDecoder;
	public static SellingBookData bookData = null;
	public static boolean hasSubtitle = false;
	public static String currentNoteID = "";
	public int orientation;
	/**
	 * Page board size in book units, copied from loadedData in start(); onConfigurationChanged
	 * compares width with height to decide whether two pages may be shown side by side.
	 */
	public static int motherBoardHeight = 0;
	public static int motherBoardWidth = 0;
	
	public static BookSettingController bookSettingController;

	SingleRowMenuAdapter singleRowMenuAdapter;
	BookmarkMenuAdapter bookmarkMenuAdapter;
	RelativeLayout.LayoutParams layerChangeViewParams;

	/**
	 * Question banks handed over through LocalRecordOperation statics in onCreate; when
	 * QuestionBaseDictionary is already set, parseXml does not read QuestionBase from the book.
	 */
	private HashMap<String, Object> QuestionBaseDictionary;
	private HashMap<String, Object> secondLanguageQuestionBaseDictionary;
	ArrayList<Object> questionList;
	RandomQuestionBook emptyBook;
	
	/**
	 * Read from the "DownloadXml" extra and passed to controller.setNoteSource in start().
	 */
	boolean DownloadXml;
	
	/**
	 * Wall-clock milliseconds at which start() finished building the reader.
	 */
	public static long startBookTime;
    int cameraPort;
    
	Handler socketHandler;
	private RelativeLayout timeoutTouchEventLayer;
	private CustomEditText BookDoorLockEdit;
	private Thread parseXmlThread;
	private Thread createXmlThread;
	private Intent takenVideoResult = null;
	private YoutubeUploadBroadcastReceiver youtubeUploadBroadcastReceiver = null;
	private float scaleRatio;
	
	/**
	 * Holder that the worker thread fills (parseXml, createXml, parsePDFBookMarkXml) and that
	 * start() reads on the main thread; the "start" message is the hand-off, so start() must not
	 * run before the worker has posted it.
	 */
	private LoadedData loadedData;
	
	public static WebCamController webcamController;
	
	private IndexXmlPaser indexXmlPaser;
	private RecordXmlPaser recordXmlPaser;
	private SAXParserFactory saxFactory;
	private SAXParser saxParser;
	RecordOperation recordOperation;
	LocalRecordOperation localRecordOperation;
	/**
	 * Stays -1 unless the "RandomQuestionNumber" extra parses as an integer; parseXml passes it to
	 * RandomQuestionBook.setRandomQuestionNumber.
	 */
	private int RandomQuestionNumber = -1;
	/**
	 * For leader-exam books, any value other than "off" makes parseXml turn recording on.
	 */
	private String recordStateByIntent = "off";
	private String randomQuestionV2Type;
	private boolean examinesRecord;
	DownLoader downloader;
	private CharSequence[] fileItem;
	private String[] pathList;
	private String[] noteTitleList;
	
	/**
	 * Keeps the screen-sync receivers from being registered twice; onDestroy clears it after
	 * unregistering them.
	 */
	private boolean screenSynchronousHasRegistered = false;
	private ConferenceReceiver conferenceReceiver;
	
	private String MyFavoriteIdentifier;
	
    /**
     * Target page from the "MyFavoritePage" or "MostErrorPage" extra; start() jumps there when
     * either matching flag is set.
     */
    int Page;
	private String MostErrorIdentifier;
	private String MostErrorCount;
	private String Rank;
	
	private Thread screenShotSynThread;
	private Runnable screenShotSyn_Runnalbe;
	final int screenShotSynTimer = 3;  
	
	public static RelativeLayout youtubePlayerFragmentContainer = null;
	public static YouTubePlayerFragment youtubePlayerFragment = null;
	public static YouTubePlayer youtubePlayer = null;
	public static HyperLinkObject hyperLinkObjectWithYoutbePlayer = null;
	public static EditText editTextInHyperLinkObjectForURL = null;
	public static YoutubeEventFunction youtubeEventFunction = null;
	public static boolean isVideoFullScreen = false;
	
	boolean isOrientation = false;
	
	/**
	 * Set on the first back press. It is cleared only when that press merely closes an overlay or
	 * leaves YouTube full screen, so further presses during closing are ignored.
	 */
	private boolean isBackKeyPressed = false;
	
	public UiLifecycleHelper facebookUIHelper = null;

	/**
	 * Configures the window and the static settings, then hands the slow loading to a worker
	 * thread; the screen is completed later in start() once that thread reports back.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(DEV, "onCreate");
		
		// When GlobalSetting reports its values were reset, the static state this screen relies on
		// is gone, so the app is restarted instead of opening the book.
		if (GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
		}
		else
		{
		
			isOpening = true;	
			TurnPageEnable = true;
			isBackKeyPressed = false;
	       	activity = this;
	       	main = this;
	       	// Must come first: it may change the target directory and bookData that the code below
	       	// and the parse thread depend on.
	       	getIntentInfo();
			   
			// A single-book build needs one book row: on an empty or missing list a default row is
			// inserted and used, otherwise the first row is taken.
			if (Config.resourceIsSingleBook)
			{
				List<SellingBookData> books = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
			    if(books == null || books.size() == 0)
				{
					bookData = new SellingBookData(1, 1, "", "", "", "", 0, "", "", "", "", "0", "", "", "", false, "Y", "N", "0");
					SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, bookData);
				} 
				else
				{
					bookData = books.get(0);
				}
			}
			
			// FLAG_SECURE stops the window content from appearing in screenshots when the
			// configuration disables them.
			if (!Config.isScreenshotEnable) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  WindowManager.LayoutParams.FLAG_SECURE );
			
			//for Facebook API
			if (Config.usingFacebookAPI)
			{
				facebookUIHelper = new UiLifecycleHelper(this, null);
				facebookUIHelper.onCreate(savedInstanceState);
			}
			
			// Question data prepared by an earlier screen is reused so parseXml does not reload
			// it.
			if (LocalRecordOperation.QuestionBaseDictionary != null) QuestionBaseDictionary = LocalRecordOperation.QuestionBaseDictionary;
			if (LocalRecordOperation.secondLanguageQuestionBaseDictionary != null) secondLanguageQuestionBaseDictionary = LocalRecordOperation.secondLanguageQuestionBaseDictionary;
			if (LocalRecordOperation.questionList!= null) questionList = LocalRecordOperation.questionList;
			
			
			GlobalSetting.isRandomQuestion = false;
			GlobalSetting.isCipherEnable = false;
			GlobalSetting.isGestureTurnPageEnabled = true; 
			
			// The saved toolbar style (1 when unset) picks the panel colour; "#B2000000" is black
			// with alpha 0xB2. Any other version number leaves the colour unchanged.
			SharedPreferences pref = getSharedPreferences(Config.sharedPreferenceName,Activity.MODE_PRIVATE);
			GlobalSetting.toolBarButtonVersion = pref.getInt("toolBarButtonVersion", 1);		
			if (GlobalSetting.toolBarButtonVersion == 1)
			{
				GlobalSetting.toolBarPanelColorString = "#B2000000";
			} 
			else if (GlobalSetting.toolBarButtonVersion == 2)
			{
				GlobalSetting.toolBarPanelColorString = "#3d3d3d";
			} 
			else if (GlobalSetting.toolBarButtonVersion == 3)
			{
				GlobalSetting.toolBarPanelColorString = "#d3d3d3";
			}
			
	        // Screen size is stored before any layout work because Config.ScreenWidth and
	        // ScreenHeight decide button placement and scaling in start().
	        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	        Config.ScreenWidth = display.getWidth();
	        Config.ScreenHeight = display.getHeight();
	        // requestWindowFeature has to be called before setContentView below, or Android
	        // throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        Config.osVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
	        Config.PackageName = this.getPackageName();
	        Config.setPlatForm(Config.osVersion, this);
	        Config.setVersion(this.getPackageName(),this);
	        Config.setStrings(this);

		    new CommonThread();

		    // Applied after the Config setters above, so the global tag decides single-book mode.
		    if(Config.useGlobalResourceIsSingleBookTAG)
		    	Config.resourceIsSingleBook=GlobalSetting.globalResourceIsSingleBookTAG;
		    
			scaleRatio = CheckDeviceLayout.scaledRatioByDpi();    
	    
	        if (Config.osVersion >= 11)
	        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        	if (Config.screenKeepOnEnable) getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
	        Configuration config = this.getResources().getConfiguration();
	        orientation = config.orientation;
       
			// Root layout that every later view is added to: YouTube container, page scroll view,
			// toolbars and overlays. It is static so Controller and other classes can add views to
			// it.
			mainLayout = new RelativeLayout(this);
			setContentView(mainLayout);
			
			// The YouTube fragment sits in a container with a fixed id and stays invisible until a
			// hyperlink object needs it; youtubePlayer and the linked object are cleared so
			// nothing from a previous book is reused.
			if (Config.usingYoutubeAPI)
			{
				youtubePlayerFragmentContainer = new RelativeLayout(this);
				youtubePlayerFragmentContainer.setId(R.id.youtube_player);
				youtubePlayerFragment = YouTubePlayerFragment.newInstance();
		        getFragmentManager().beginTransaction()
		        .add(R.id.youtube_player, youtubePlayerFragment)
		        .commit();
		        
				youtubeEventFunction = new YoutubeEventFunction();
		        youtubePlayerFragment.initialize(Config.StringsDic.get("developerKey"), youtubeEventFunction);		       
		        
		        youtubePlayer = null;
		        hyperLinkObjectWithYoutbePlayer = null;			
				mainLayout.addView(youtubePlayerFragmentContainer);
				youtubePlayerFragmentContainer.setVisibility(View.INVISIBLE);
			}
						
			//for decode Cipher
			if (Config.isTellaraCipher)
			{
				// Keeps only the part of the target path after TellaraCipherDir plus "/"; for
				// example ".../X/book1" with TellaraCipherDir "X" becomes "book1", which parseXml
				// later passes to Config.lcde.
				String  relativePath = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().indexOf(Config.TellaraCipherDir+"/")+(Config.TellaraCipherDir+"/").length(),Config.getTargetDirectoryPath().length());
				Config.setTargetDirectoryPath(relativePath);
			} 
			
			// An empty background colour uses the bundled defaultbg.jpg, or plain white when that
			// asset cannot be loaded.
			Bitmap defaultbg = LoadAssetsImage.loadBitmap("defaultbg.jpg");
		
			//設定背景
			if(Config.bookBackgroundColor.equalsIgnoreCase(""))
			{
				if(defaultbg == null)
				{
					mainLayout.setBackgroundColor(Color.WHITE);
				}
				else
				{
					mainLayout.setBackgroundDrawable(new BitmapDrawable(defaultbg));
				}
			}
			else
			{
				try
				{
					mainLayout.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
				}
				catch(IllegalArgumentException e)
				{
					// Color.parseColor throws IllegalArgumentException for an unrecognised colour
					// string, so a bad setting falls back exactly like an empty one.
					if(defaultbg == null)
					{
						mainLayout.setBackgroundColor(Color.WHITE);
					}
					else
					{
						mainLayout.setBackgroundDrawable(new BitmapDrawable(defaultbg));
					}
				}
			}
			
			// These must exist before the worker starts: parseXmlRunnable calls
			// bookSettingController.loadXML and writes into loadedData.
			bookSettingController = new BookSettingController(this.activity);
			loader = new Loader(activity);
	        Config.assetManager = Main.this.getAssets();	
	        loadedData = new LoadedData();
	        // Shows the loading spinner that openBookHandler dismisses when the worker posts
	        // "start".
	        createUI();
	        
			// In editor mode, marker files in the book folder decide the path: doneEditBook and
			// isEditBook only set flags, while EmptyBook chooses to build a blank book instead of
			// parsing one.
			if ((Config.PackageName.equals("hamastars.ezbook"))||(FliperBookCase.IsGoEzB_BookCase)) 
			{
				//for EZB Editor
				File isCreate    = new File(Config.getTargetDirectoryPath() + File.separator + Config.EmptyBook);
				File isEditBook = new File(Config.getTargetDirectoryPath() + File.separator + Config.isEditBook);
				File doneEditBook = new File(Config.getTargetDirectoryPath() + File.separator + Config.doneEditBook);
				
				if (doneEditBook.exists())
				{
					GlobalSetting.doneEditBook = true;
				} else {
					GlobalSetting.doneEditBook = false;
				}
				
				if (isEditBook.exists()) {
					GlobalSetting.isEditBook = true;
					new IndexCreator(this);
				} else {
					GlobalSetting.isEditBook = false;
				}
				
				if (isCreate.exists())
				{
					// Exactly one worker runs per onCreate; both kinds end by posting "start".
					createXmlThread = new Thread(createXmlRunnable);
					createXmlThread.start();
				} 
				else 
				{
					parseXmlThread = new Thread(parseXmlRunnable);
					parseXmlThread.start();
				}
			} 
			else 
			{
				GlobalSetting.isEditBook = false;
				GlobalSetting.doneEditBook = false;
				parseXmlThread = new Thread(parseXmlRunnable);
				parseXmlThread.start();
			}
		}
	}

	
	/**
	 * The handler is created while the activity is constructed on the main thread, so it is bound
	 * to that thread's looper; worker threads post here, and all view work happens on the UI
	 * thread. "start" finishes opening the book, while "VersionError" tells the user the book does
	 * not support this device and closes the screen.
	 */
	private Handler openBookHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			if(msg.getData().getString("type").equals("start"))
			{
				// The dialog is nulled after dismissal so onDestroy does not dismiss it a second
				// time.
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(parseXmlThread != null)
				{
					parseXmlThread.interrupt();
				}
				// A fresh RecordOperation is created on the main thread and stored in loadedData
				// before start() copies it into the controller.
				recordOperation = new RecordOperation(activity);
				recordOperation.initial();
				loadedData.recordOperation = recordOperation;
				
				start();
			}
			else if (msg.getData().getString("type").equals("VersionError"))	
			{
					String[] deviceList = null;
					String deviceListString = "";
					
					progressDialog.dismiss();

					// extraData carries the index's OS version string, a ";"-separated device
					// list; each entry goes on its own line, so "A;B" shows two lines under the
					// message.
					if (msg.getData().getString("extraData") != null && !msg.getData().getString("extraData").equals(""))
						deviceList = msg.getData().getString("extraData").split(";");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					TextView titleView = new TextView(activity);
					titleView.setText(Utility.getString("fileVersionErrorMsg", "檔案版本錯誤!"));
					titleView.setTextSize(25);
					titleView.setGravity(Gravity.CENTER);
					alert.setCustomTitle(titleView);//傳入title
										
					if (deviceList != null && deviceList.length > 0)
					{
						for (int i=0;i<deviceList.length;i++)
							deviceListString += "\n" + deviceList[i];
						alert.setMessage(Utility.getString("fileOnlySupport", "此檔案只適用於") + deviceListString);
					}	
					alert.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// onDestroy is called directly so the release work runs at once;
							// finish then leads the system to call onDestroy again.
							onDestroy();
							finish();
						}
					});
					
					alert.setCancelable(false);
					alert.show();
					 
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Packs the type and optional extraData into a Message Bundle; Handler.sendMessage queues it
	 * for the main thread, so the worker threads can call this.
	 */
	private void sendMessageToOpenBookHandler(String type, String extraData)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		data.putString("extraData", extraData);
		message.setData(data);
		openBookHandler.sendMessage(message);				
	}
	
	/**
	 * Every exception is swallowed, so "start" is always posted and start() runs even with partly
	 * filled loadedData. loadXML receives the page count, so parseXml must have filled
	 * ProcedureSliceList first.
	 */
	private Runnable parseXmlRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			try
			{
				parseXml();
				parsePDFBookMarkXml();
				
				bookSettingController.loadXML(loadedData.ProcedureSliceList.size());
			}catch(Exception e){}
			sendMessageToOpenBookHandler("start", null);
			
		}
	};
	
	/**
	 * Editor path: builds the blank book instead of parsing, then posts "start" just like the
	 * parse path.
	 */
	private Runnable createXmlRunnable = new Runnable()
	{
		@Override
		public void run() {
			
			createXml();
			sendMessageToOpenBookHandler("start", null);
		}
	};
	
	/**
	 * Creates the non-cancelable loading spinner; onCreate calls it once, and openBookHandler
	 * dismisses it.
	 */
	public void createUI() 
	{
		//初始化LoadingDialog
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Config.StringsDic.get("loadingpleasewait"));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Runs on the main thread after the worker finishes. Exam pages are pruned from loadedData
	 * before the Controller takes the slice list, and the Controller must exist before toolbars,
	 * menus and overlays are built.
	 */
	public void start() 
	{
		openBookHandler.removeCallbacks(parseXmlRunnable);

		// For exam books the unselected quiz pages are removed from loadedData here, before the
		// slice list reaches the controller.
		if (indexXmlPaser != null) { 
			GroupExamHandle.setIndexXmlPaser(indexXmlPaser);
			if(GroupExamHandle.getIsExam()){
				if(indexXmlPaser.getExamInfoDictionary() != null){
					examInfoSetting(indexXmlPaser.getExamInfoDictionary());
				}
			}
		}
		
		motherBoardWidth = loadedData.motherBoardWidth;
        motherBoardHeight = loadedData.motherBoardHeight;
        
        
        // Boards narrower than tall may lock the screen to portrait when
        // Config.inforcePortraitScreenOnA4Size is on.
        if(motherBoardWidth < motherBoardHeight  && Config.inforcePortraitScreenOnA4Size)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	
		
		// Wide boards always start single-page; tall boards show two pages only when the device is
		// currently landscape. A 768x1024 board on a landscape device therefore starts in
		// doublePage, unless inforceSinglePage overrides it below.
		if(motherBoardWidth > motherBoardHeight)
			Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
		else
		{
			if(orientation == (Configuration.ORIENTATION_LANDSCAPE))
				Config.initialPlayMode = GlobalSetting.PlayMode.doublePage;
			else
				Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
		}
		

		// 完全強迫單頁
		if (Config.inforceSinglePage)
		{
			Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
		}
		
		// The page-turn side comes from the index only on the SAX path.
		if(Config.useSAXPaser)
			Config.setBookTurnSide(loadedData.pageTurnMode);
		
		// returnUrl comes from the "rurl" extra read in getIntentInfo.
		controller = new Controller(activity,returnUrl);
		
		controller.setMainLayout(mainLayout);
		
		controller.initialMultiDrawingBoard();
		//for 做題
		if (questionList != null)
		{
			controller.questionList = questionList;
			Log.d(DEV, "controller.questionList Size=" + controller.questionList.size());
		}
		
		// The assignments below move the parse result out of loadedData into the controller one
		// field at a time.
		controller.setNoteSource(DownloadXml);
		controller.CurrentSlice = loadedData.currentSlice;
		controller.InteractSlice = loadedData.InteractSlice;
		controller.Identifier = loadedData.Identifier;
		controller.hasTextPositionDictionary = loadedData.hasTextPositionDictionary;
		controller.totalOperationCount = loadedData.totalOperationCount;
		controller.recordState = loadedData.recordState;	
		controller.toolBarDisplayMode = loadedData.toolBarDisplayMode;
		controller.textlocationAlreadyReadDown = loadedData.textlocationAlreadyReadDown;
		controller.ErrorCount = loadedData.ErrorCount;
		controller.autoplaybgmusic = loadedData.autoplaybgmusic;
		controller.LayoutDirection = loadedData.LayoutDirection;
		if (randomQuestionV2Type != null && !randomQuestionV2Type.equals(""))
			controller.randomQuestionV2Type = randomQuestionV2Type;     	
		// Must be set before initialRecord_A, which writes its start record through
		// controller.recordOperation.
		controller.recordOperation = loadedData.recordOperation;
		
		initialRecord_A();
		controller.serialNumList = loadedData.serialNumList;
		controller.pdfbookMarkList = loadedData.pdfbookMarkList;
		
		if (Config.randomQuestion)
		{
			controller.QuestionBaseDictionary = loadedData.QuestionBaseDictionary;
		}
		
		if (loadedData.thumbnailView != null)
		{
			controller.thumbnailView = loadedData.thumbnailView;
			Log.d(DEV, "loadedData.thumbnailView!=null");
		} else {
			Log.d(DEV, "loadedData.thumbnailView=null");
		}
		
		
		// The affect table, alert message and error dialog are wired only on the SAX path; the
		// error dialog is shown only when parsing produced one.
		if (Config.useSAXPaser) {
			controller.setProcedureSliceList(loadedData.ProcedureSliceList);
			controller.AffectGroupDictionary = loadedData.AffectGroupDictionary; //load Affection Dictionary
			controller.affectTable = new AffectTable(controller.AffectGroupDictionary);
			controller.setAlertDialog(loadedData.alertMessage);
			controller.showAlertMessage();
			if (loadedData.errorMessageDialog != null) {
				controller.setErrorMessageDialog(loadedData.errorMessageDialog);
				controller.showErrorMessageDialog();
			}
		} 
		
		//判斷是否到期
	    if(indexXmlPaser != null){
			// The expiry checks stop at the first that fires: the evaluation period first, then
			// the trial end (skipped when Config.validationservice is set), then the reading due
			// day. Each shows a dialog whose button closes the book.
			if(isDaysToEvaluate()) {//可閱讀天數
				Log.d("bookOutOfDate", "DaysToEvaluate");
				showOutOfDateMsg();			
			} 
			else if (isInvalidEndTrail() && !Config.validationservice) {//驗證有效期
				Log.d("bookOutOfDate", "InvalidEndTrail");
				showOutOfDateMsg();
			}
			else if(isReadingDueDay()) {//到期日
				 Log.d("bookOutOfDate", "ReadingDueDay");
				 showOutOfDateMsg();
			}
	    }
		
	    // A watermark sets CheckExpireDay to 2, overwriting the 1 or -1 that isInvalidEndTrail may
	    // have just stored.
	    if(indexXmlPaser != null && indexXmlPaser.getWatermark() != null)
	    {
	    	GlobalSetting.CheckExpireDay = 2;
	    	controller.WatermarkStr = indexXmlPaser.getWatermark();
	    	controller.WatermarkType = indexXmlPaser.getWatermarkType();
	    	controller.WatermarkHorizontalAlignment = indexXmlPaser.getWatermarkHorizontalAlignment();
	    	controller.WatermarkVerticalAlignment = indexXmlPaser.getWatermarkVerticalAlignment();
	    	controller.watermarkImageHashMap = indexXmlPaser.getWatermarkImageHashMap();
	    }
	    
	    //頁面置中浮水印
	    if(indexXmlPaser != null && indexXmlPaser.getCenterWatermark() != null)
	    {
	    	// The centred watermark text is copied separately from the edge watermark above.
	    	controller.CenterWatermarkStr = indexXmlPaser.getCenterWatermark();
	    }
	    
	    //電子書密碼鎖
	    if (Config.useeBookDoorLock)
	    {
	    	 // The book opens freely only when the stored lock decrypts to the book identifier;
	    	 // otherwise the password prompt appears. An empty or missing lock skips the check.
	    	 String eBookDoorLock = indexXmlPaser.geteBookDoorLock();
	    	 Log.d(DEV, "Book Identifier=" + indexXmlPaser.getIdentifier() + "   eBookDoorLock=" + eBookDoorLock);
	    	 if ((eBookDoorLock != null) && !eBookDoorLock.equals(""))
	    	 {
	    		 if (!isBookDoorLock(indexXmlPaser.getIdentifier(), eBookDoorLock) )
	    			 showEnterBookPasswordMsg();
	    	 }
	    }
	    
		// Sends "BooksOpen" with an id formed from the current time as yyyyMMddHHmmss. It saves
		// that id as "operating_ID" so pressBackKey can send the matching "BooksClose", then
		// records a "BooksRead" event for the current page.
		if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
		{
			if(controller.tinCanUpLoader == null)
			{
				controller.tinCanUpLoader = new TinCanUpLoader(this);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String operating_ID = sdf.format(new Date(System.currentTimeMillis()));
			controller.tinCanUpLoader.upLoadRecode("BooksOpen", new BooksJsonObject(operating_ID, controller.CurrentSlice));
			
			SharedPreferences pref = getSharedPreferences(Config.sharedPreferenceName,Activity.MODE_PRIVATE);
			SharedPreferences.Editor setting = pref.edit();
			setting.putString("operating_ID",operating_ID);
			setting.commit();
			controller.tinCanUpLoader.upLoadRecode("BooksRead", new BooksJsonObject(controller.CurrentSlice, 1));
		}

        // With the global auto-play flag off, the book's own AutoPlayAtStar chooses play or stop;
        // with it on, every book starts playing.
        if (!Config.isAutoPlayAtStar) {
            controller.AutoPlayAtStar = loadedData.AutoPlayAtStar;
            if (controller.AutoPlayAtStar) {
                controller.playState = GlobalSetting.PlayState.play;
            } else {
                controller.playState = GlobalSetting.PlayState.stop;
            }
        }
        else {
			controller.AutoPlayAtStar = Config.isAutoPlayAtStar;
			Log.d("Talent", "AutoPlayAtStar = true");
			controller.playState = GlobalSetting.PlayState.play;
		}
        


		// Loads the background music in a paused state; see loadBackGroundMusic.
		loadBackGroundMusic();
		
		
		if (!isOrientation) controller.loadUserCreateObject();
        controller.motherBoardContainer.initial();
        // The page container sits inside a two-dimensional scroll view; the cast follows
        // PageTurnEffectSmooth, which parseXml may have changed from the index's flip mode.
        ScrollView = new TwoDScrollView(activity);	                             
        if (Config.PageTurnEffectSmooth) {
        	ScrollView.addView((PageFlipperMotherBoardContainer) controller.motherBoardContainer);
        } else {
        	ScrollView.addView((PageCurlMotherBoardContainer) controller.motherBoardContainer);
        }
        
        // Full-screen host for expanded videos and picture scrolls, hidden until an object is
        // expanded; onConfigurationChanged resizes its first child.
        controller.fullScreenView = new FullScreenView(activity);
        controller.fullScreenView.setBackgroundColor(Color.WHITE);
  	    controller.fullScreenView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
  	    controller.fullScreenView.setVisibility(View.GONE);
        mainLayout.addView(controller.fullScreenView);
        

         
        // On a landscape screen the toolbar buttons go on the left, otherwise along the top; the
        // cached button arrays are cleared so initialToolBar rebuilds them for the chosen side.
        if (Config.ScreenWidth > Config.ScreenHeight) Config.buttonSide = ButtonSide.left; else Config.buttonSide = ButtonSide.top;
        GlobalSetting.toolBarButtonArrays = null;
        GlobalSetting.toolBarButtonId = null;
        
        
        controller.toolBarController.initialToolBar();


		// The scroll view fills the space below the top toolbar and to the right of the side
		// toolbar, so both toolbars must already have ids.
		LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollViewParams.addRule(RelativeLayout.BELOW, controller.topToolBar.getId());
		scrollViewParams.addRule(RelativeLayout.RIGHT_OF, controller.toolBar.getId());
		mainLayout.addView(ScrollView,scrollViewParams);	
		
		// Toolbars and the drawing board are raised above the scroll view that was just added.
		if (controller.toolBarFlipper != null)
		{
			controller.toolBarFlipper.bringToFront();
			if (Config.hideToolBar)
			{
				controller.toolBarFlipper.setVisibility(View.GONE);
			}
			
		}
			
		if (controller.buttonController.multiDrawingButton != null)
		{
			controller.multiDrawingBoard.bringToFront();
		}

		controller.initialWhiteBoardEventFunction();

		// InitialLayoutView is a singleton and needs this activity as its context before
		// initialAll builds its views.
		InitialLayoutView.getSelf().setContext(this);
		InitialLayoutView.getSelf().initialAll();

	      
			// Gallery setup failures are ignored so the book still opens, just without the page
			// menus.
			try{
				initialGallery();
			}catch(Exception e)
			{
				
			}
			controller.singleRowMenuAdapter = singleRowMenuAdapter;
      
  	    controller.fullScreenView.bringToFront();
  	    
  	    
  	    startBookTime = System.currentTimeMillis();

		// Favourite or most-error review opens directly at the page from the intent.
		if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			Log.d("Main", "myFavorite jumpPage:" + Page);
			controller.jumpPage(Page);
		}
		
		//判斷此檔案Note, 網路有無資料
		if(Config.autoDownloadNote){
			// The network note download runs once per load; the loadedData flag prevents a second
			// attempt.
			if(loadedData.autoDownloadNoteDone == false) {
				controller.autoDownloadNote();
				loadedData.autoDownloadNoteDone = true;
			}
		}

		if(Config.touchHintEnable)
		{
			mainLayout.addView(controller.touchStateHint);
			controller.touchStateHint.setVisibility(View.GONE);		
		}
		
		//逾時計時器
		if(Config.timeoutEnable)
		{
			// A transparent full-screen layer catches every touch to reset the idle countdown,
			// then returns false so the touch still reaches the views below. With timeOutMinute
			// 2.5 the counter resets to 150 seconds.
			timeoutTouchEventLayer = new RelativeLayout(Main.this);
			mainLayout.addView(timeoutTouchEventLayer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			timeoutTouchEventLayer.setBackgroundColor(Color.TRANSPARENT);
			timeoutTouchEventLayer.bringToFront();
			timeoutTouchEventLayer.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event) {		            
		            GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60);
		               
		            return false;
				}
			});
			controller.timeoutDialogView = new TimeoutDialogView(Main.this);                    
		 	mainLayout.addView(controller.timeoutDialogView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		 	controller.initialTimeoutTimer();
		 	controller.timeoutDialogView.setVisibility(View.GONE);		
		}
		
		// Same pass-through layer for the meeting timeout, which each touch resets to 1800
		// seconds.
		if(Config.detectingTouchTimeOut)
		{
			RelativeLayout detectingTouchTimeoutLayer = new RelativeLayout(Main.this);
			detectingTouchTimeoutLayer.bringToFront();
			detectingTouchTimeoutLayer.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event) {		            
		            GlobalSetting.meetingHubTouchTimeoutCountdown=30*60;
		               
		            return false;
				}
			});
			
			mainLayout.addView(detectingTouchTimeoutLayer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));                    
		}
		

		
		controller.screenshotView.setImage(0, null);
		
		// The last reading page is applied first, so a "JumpPage" extra below takes precedence.
		if (Config.loadLastReadingPage)
		{
			controller.jumpPage(bookSettingController.getLastReadingPage());
		}
		
		Intent intent = ((Activity)activity).getIntent();
		if (intent != null)
		{
			Bundle extraBundle = intent.getExtras();
			if (extraBundle != null)
			{
				if (extraBundle.containsKey("JumpPage"))
				{	
					int targetPage = extraBundle.getInt("JumpPage");
					Log.d("Main", "extraBundle targetPage = " + targetPage + " total Page=" + controller.ProcedureSliceList.size());
					// Out-of-range requests are clamped to the last page; with 10 pages a request
					// for 15 opens index 9.
					if (targetPage < controller.ProcedureSliceList.size())
						controller.jumpPage(targetPage);
					else
						controller.jumpPage(controller.ProcedureSliceList.size() - 1);
				}
			}
		}		
		
		if(hasSubtitle)
		{
			controller.subtitleView.loadSubtitleFile("Subtitle.tw.xml");
		}
		
		
		// Tall boards with a default scale above 1 are enlarged, may switch the first two slices
		// to full-resolution images, and are scrolled to 75% of the container's left offset; a
		// left offset of 400 scrolls to 300.
		if(motherBoardWidth < motherBoardHeight && Config.a4bookDefaultScaleSize > 1)
		{
			Log.d("Main", "a4bookDefaultScaleSize => " + Config.a4bookDefaultScaleSize); 
			controller.motherBoardContainer.reSizeBook(Config.a4bookDefaultScaleSize);
    		if(Config.loadScaleImage)
    		{
    			controller.motherBoardContainer.loadOriginImage();
    			if (controller.ProcedureSliceList.size() > 1)
    				controller.ProcedureSliceList.get(1).motherboard.loadOriginImage();
    		}
    		ScrollView.superScrollTo((int)((double)controller.motherBoardContainer.getParamsLeft()*0.75), 0);
		}
		
        // The broadcast receiver and the conference receiver are registered once under the action
        // "<package>MAIN_RECEIVER"; onDestroy unregisters both.
        if (Config.screenSynchronousEnable)
        {

    		//for 單點同步廣播          
    		if ((controller!=null) &&(!screenSynchronousHasRegistered)) {
    			try {
    				controller.myBroadcastReceiver=new EBookBroadcastReceiver(activity);
    				Utility.registerAppReceiver(Main.this, controller.myBroadcastReceiver, Config.PackageName + "MAIN_RECEIVER");
    				// starts the sync service on the sync button's "StartServiceManager" and opens the lobby
    				conferenceReceiver = new ConferenceReceiver(activity);
    				// These handlers let the conference receiver refresh the sync button image and
    				// stop ServiceManager through the main thread.
    				conferenceReceiver.buttonImageControlHandler = new Handler() {
    					public void handleMessage(Message msg) {
    						if (controller.buttonController.synButton != null)
    							controller.buttonController.buttonImageControl(controller.buttonController.synButton);
    					}
    				};
    				conferenceReceiver.stopServiceHandler = new Handler() {
    					public void handleMessage(Message msg) {
    						stopService(new Intent(Main.this, ServiceManager.class));
    					}
    				};
    				Utility.registerAppReceiver(Main.this, conferenceReceiver, Config.PackageName + "MAIN_RECEIVER");
    				screenSynchronousHasRegistered = true;
    			} catch (Exception e) { 
    				Log.e("Main", e.toString());
    			}
    		}   	   
    		
	        // A sending or observable device tells the others which page is open.
	        if ((GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) || (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
	        {
	        	controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, String.valueOf(controller.CurrentSlice));
	        }
	        
	       controller.requestAllBookInfo();
	        
		}
        
    // In an exam on an upload platform, a user who is not logged in sees the login view instead of
    // the timer starting; otherwise the countdown starts now.
    if(GroupExamHandle.getIsExam()) {
    	if( GroupExamHandle.isUploadPlatform()) {
    		 controller.showCountingDownLayout();
    		if(GlobalSetting.isLogIn == false) {
    			LoginHandle tempLoginHandle = new LoginHandle(this, controller.loginViewForExam);
    			controller.loginViewForExam.setHandler(tempLoginHandle.loginHandler);
    			controller.loginViewForExam.setVisibility(View.VISIBLE);
    		}else {
        		GroupExamHandle.startTestTime();
    		}
    	}else {
    		controller.showCountingDownLayout();
    		GroupExamHandle.startTestTime();
    	}
    }
		
	}

	
	/**
	 * Keeps RandomQuizCount randomly picked pages from RandomQuizRange and deletes the rest from
	 * loadedData. Picks are removed from the list, so what remains is what gets deleted. For
	 * "3,5,7,9" with count 2 the list might end as ["3","7"]; sorted largest first to ["7","3"],
	 * slice index 6 and then index 2 are removed, so no removal shifts a later index.
	 */
	private void examInfoSetting(HashMap<String , Object> examInfoDictionary) {
		List<String> randomQuiz;
		int randomQuizCount;
		int rdm;
		String[] ary;
		randomQuizCount = Integer.parseInt(examInfoDictionary.get("RandomQuizCount").toString());
		ary = examInfoDictionary.get("RandomQuizRange").toString().split(",");				
		randomQuiz = new ArrayList<String>(Arrays.asList(ary));
		// When the count reaches or exceeds the range size the list empties and no page is
		// deleted.
		for(int i = randomQuizCount; i > 0; i --) {
			if(randomQuiz.size() > 0) {
				rdm = (int) (Math.random() * randomQuiz.size());
				randomQuiz.remove(rdm);
			}
		}
		//若是隨機後沒有剩下其他頁面，則直接略過
		if(randomQuiz.size() > 0
		&& !randomQuiz.get(0).equals("")
		&& !randomQuiz.get(0).equals(" ")
		) {
			// The blank checks above skip a range such as "" or " ", whose single entry would fail
			// parseInt.
			int temp;
			//利用泡沬排序法
			for(int i = randomQuiz.size() - 1; i > 0; i --) {
				// Bubble sort on numeric value, largest first.
				for(int j = 0; j < i; j ++) {
					if(Integer.parseInt(randomQuiz.get(j)) < Integer.parseInt(randomQuiz.get(j + 1))) {
						temp = Integer.parseInt(randomQuiz.get(j));
						randomQuiz.set(j, randomQuiz.get(j + 1));
						randomQuiz.set(j + 1, String.valueOf(temp));
					}
				}
			}
			//刪除沒選中的頁面
			while(randomQuiz.size() > 0) {
				// Range entries are 1-based page numbers, hence the -1.
				DebugMessage.informationLog("Main", "examInfoSetting", "刪除 - 第 " + randomQuiz.get(0) + " 頁");
				loadedData.ProcedureSliceList.remove(Integer.parseInt(randomQuiz.get(0)) - 1);
				randomQuiz.remove(0);
			}
		}
	}
	
	/**
	 * Posts a Message carrying only the type in its Bundle to socketHandler.
	 */
	private void sendMessage(String type, String msg)
	{

		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		message.setData(data);
		socketHandler.sendMessage(message);			
		
	}
	
	/**
	 * Return URL from the "rurl" extra, handed to the Controller in start().
	 */
	private String returnUrl = null;
	
	/**
	 * Copies launch extras into fields and GlobalSetting; it runs in onCreate before the book is
	 * located because the intent's data URI can change the target directory.
	 */
	private void getIntentInfo(){
		Uri path;
		// Except in ExecutiveYuanV2 mode, the path of the data URI becomes the book folder.
		if ( !Config.isExecutiveYuanV2)
		{
			path = ((Activity) activity).getIntent().getData();
			if (path != null){
				Config.setTargetDirectoryPath(path.getPath());
			}
		}
		

		if (getIntent().getExtras() != null){
			returnUrl = getIntent().getExtras().getString("rurl");
			
			if (getIntent().getExtras().containsKey("bookID"))
			{
				int bookID = getIntent().getExtras().getInt("bookID");
				bookData = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID);
			}
			
			if (getIntent().getExtras().containsKey("hasSubtitle"))
			{
				hasSubtitle = getIntent().getExtras().getBoolean("hasSubtitle");
			}
			
			// TimeOutMinute may be fractional; timerCount holds seconds, so 1.5 gives 90.
			if (getIntent().getExtras().containsKey("TimeOutMinute"))
			{	
			    //get the timeout minutes setting	
				GlobalSetting.timeOutMinute = getIntent().getExtras().getDouble("TimeOutMinute");	
				GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60);
			}
			
			DownloadXml =  getIntent().getExtras().getBoolean("DownloadXml");
		
			// The extra arrives as a String; a non-number leaves RandomQuestionNumber at -1.
			if (getIntent().getExtras().containsKey("RandomQuestionNumber"))
			{
				try
				{
					RandomQuestionNumber = Integer.parseInt(getIntent().getExtras().getString("RandomQuestionNumber")); //回傳的值應是int
				} catch (NumberFormatException e)
				{
					
				}
			}
			
			if (getIntent().getExtras().containsKey("RecordState"))
			{
				recordStateByIntent = getIntent().getExtras().getString("RecordState");
			}		
			
			if (getIntent().getExtras().containsKey("Type"))
			{
				randomQuestionV2Type = getIntent().getExtras().getString("Type");
			}		
			if (getIntent().getExtras().containsKey("examinesRecord"))
			{
				examinesRecord = getIntent().getExtras().getBoolean("examinesRecord");
			}
			// Each flag is cleared when its extra is absent, so a previous book's flag cannot
			// carry over; when both page extras exist the most-error page wins because it is read
			// second.
			if(getIntent().getExtras().containsKey("MyFavoritePage"))
			{
				Page = getIntent().getExtras().getInt("MyFavoritePage");
				GlobalSetting.isMyFavorite = true;
			} else {
				GlobalSetting.isMyFavorite = false;
			}

			if(getIntent().getExtras().containsKey("MostErrorPage"))
			{
				Page = getIntent().getExtras().getInt("MostErrorPage");
				GlobalSetting.isMostError = true;
			} else {
				GlobalSetting.isMostError = false;
			}

			if(getIntent().getExtras().containsKey("MostErrorCount"))
			{
				MostErrorCount = getIntent().getExtras().getString("MostErrorCount");
			}

			if(getIntent().getExtras().containsKey("Rank"))
			{
				Rank = getIntent().getExtras().getString("Rank");
			}

			if(getIntent().getExtras().containsKey("CameraPort"))
			{
				cameraPort = getIntent().getExtras().getInt("CameraPort");
			}
		}
	}
	
	/**
	 * Non-cancelable password prompt. OK checks the typed text the same way as the stored lock: a
	 * wrong entry closes the book, a correct one just dismisses the dialog.
	 */
	private void showEnterBookPasswordMsg() {
		controller.alertMessage = new AlertMessage(activity);
	    controller.alertMessage.setTitle(Config.StringsDic.get("password"));
	    controller.alertMessage.createAlertDialog();
		AlertDialog.Builder alert = controller.alertMessage.getAlertDialog();
		alert.setCancelable(false);
		BookDoorLockEdit = new CustomEditText(activity);
		BookDoorLockEdit.setWidth(200);
		BookDoorLockEdit.setTextSize(20);
		alert.setView(BookDoorLockEdit);
		alert.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
        
			public void onClick(DialogInterface dialog, int which) {
					if (!isBookDoorLock(indexXmlPaser.getIdentifier(), BookDoorLockEdit.getText().toString()) ) {
						onDestroy();
						finish();
					}
							
			}
		});
		
		alert.show();
	}

	/**
	 * Non-cancelable notice whose only button closes the book.
	 */
	private void showOutOfDateMsg() {
		controller.alertMessage = new AlertMessage(activity);
        controller.alertMessage.setTitle(Config.StringsDic.get("bookOutOfDateMsg"));
        controller.alertMessage.createAlertDialog();
		AlertDialog.Builder alert = controller.alertMessage.getAlertDialog();
		alert.setCancelable(false);
		alert.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
        
		@Override
		public void onClick(DialogInterface dialog, int which) {
				onDestroy();
				finish();
		}
	});
	
		alert.show();
	}

	/**
	 * Handles the results of the pickers and camera this screen launched. Only RESULT_OK results
	 * are acted on, and the request code decides how the returned file is copied into the book and
	 * which controller method adds it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugMessage.informationLog("Main", "onActivityResult", "requestCode = " + Integer.toString(requestCode));
		
		
		// The Facebook helper receives every result, cancelled ones included.
		if (Config.usingFacebookAPI) facebookUIHelper.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
		
			if (requestCode == Config.take_Picture) {
				controller.addExternalPicture(controller.externalPicturePath);
			} else if (requestCode == Config.take_Video) {
				// Kept in a field because the dialog buttons below use it after this method has
				// returned.
				takenVideoResult = data;
				// With YouTube upload enabled the user decides: yes opens the upload form, no
				// moves the recording to externalPicturePath and adds it exactly as the branch
				// without upload does.
				if (Config.uploadRecordedVideoToYoutubeEnable && Config.usingYoutubeAPI) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog.setTitle(Config.StringsDic.get("confirm"));
					alertDialog.setMessage(Config.StringsDic.get("uploadToYoutube"));
					alertDialog.setPositiveButton(Config.StringsDic.get("yesMsg"), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	GlobalSetting.currentActivity = Main.this;		    	
					    	controller.youtubeUploadInputView.setUploadedVideoUri(takenVideoResult.getData());
					    	controller.youtubeUploadInputView.show();
					    }
					});
					
					alertDialog.setNeutralButton(Config.StringsDic.get("noMsg"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							 FileOperation.moveFile(FileOperation.getRealPathFromURI(Main.this, takenVideoResult.getData()), controller.externalPicturePath);
							 controller.addExternalVideo(null, controller.externalPicturePath);			      
						}
					});	
					
					alertDialog.show();
				} else {
					 FileOperation.moveFile(FileOperation.getRealPathFromURI(this, takenVideoResult.getData()), controller.externalPicturePath);
					 controller.addExternalVideo(null, controller.externalPicturePath);	
				}
			} else if (requestCode == Config.Insert_Video) {
				Uri single_path = data.getData();
				Log.d("0609", "onActivityResult Insert_Video  single_path=" + single_path);
				// The content URI is resolved to a file path through the MediaStore DATA column.
				Cursor c = getContentResolver().query(single_path, null, null, null, null); 
	            c.moveToNext(); 
	            String path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
	            c.close();
				Log.d("0609", "onActivityResult Insert_Video  path=" + path);
				// A file that already sits at the target path is not added again.
				if (!path.equals(controller.externalPicturePath))
				{
					controller.addExternalVideo(path, controller.externalPicturePath);
				}
				
				
			} else if (requestCode == Config.Insert_Picture) {
				String single_path = data.getStringExtra("single_path");
				File externalFile = new File(single_path);
				String filePath = externalFile.getAbsolutePath();
				Log.d("Main", "filePath=" + filePath + "  controller.externalPicturePath=" + controller.externalPicturePath);
	            // A missing file returns without adding anything.
	            if(!externalFile.exists()) {
	                  Log.d("Main", "檔案不存在");
	                  return;
	            }	        
	            if (!filePath.equals(controller.externalPicturePath)) FileOperation.copyFile(filePath, controller.externalPicturePath);
				controller.addExternalPicture(controller.externalPicturePath);
			} else if (requestCode == Config.Insert_Rotation) {
				String[] all_path = data.getStringArrayExtra("all_path");
				if (all_path != null && all_path.length != 0){
					String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
					String[] inBookPath = new String[all_path.length];
					for (int i = 0; i < all_path.length; i++){
						String path = all_path[i];
						// Each copy gets the name "<current slice>_<random UUID>.dat" in the
						// book's resource folder, so repeated picks never overwrite each other.
						String fileName = controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
						Log.d(DEV, "Insert_Rotation :" + path +  "   " + fileName);
						FileOperation.copyFile(path, pictureDic + fileName);
						inBookPath[i] = pictureDic + fileName;
					}
					controller.addExternalRotationObject(inBookPath);
				}
			} else if (requestCode == Config.Insert_PictureScroll) {
				
				String[] all_path = data.getStringArrayExtra("all_path");
				if (all_path != null&& all_path.length != 0){
					String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
					String[] inBookPath = new String[all_path.length];
					for (int i = 0; i < all_path.length; i++) {
						String path = all_path[i];
						File picFile = new File(path);
						String fileName = picFile.getName();
						// The copy keeps the base name with its extension replaced, so "photo.jpg"
						// is written as "photo.dat".
						fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";
						Log.d(DEV, "Insert_PictureScroll :" + path +  "   " + picFile.getName());
						FileOperation.copyFile(path, pictureDic + fileName);
						inBookPath[i] = pictureDic + picFile.getName();
					}
					controller.addExternalPictureScrollObject(inBookPath);
				}
			}
			else if (requestCode == Config.REQUEST_GOOGLE_ACCOUNT_PICKER) {
				
				if(data != null && data.getExtras() != null)
				{
					// Saves the chosen account and resumes the video upload with the title and
					// description still held in the upload view.
					String googleAccountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					if (googleAccountName != null) {
							GoogleAccount.googleAccountName = googleAccountName; 
							GoogleAccount.googleCredential.setSelectedAccountName(googleAccountName);
							GoogleAccount.getSelf().saveGoogleAccount();
							UploadVideoToYoutube.getSelf().startUploadingVideoToYoutube(controller.youtubeUploadInputView.getUploadedVideoUri(),controller.youtubeUploadInputView.getVideoTitle(), controller.youtubeUploadInputView.getVideoDescription());
					}
				}
			}
			else if (requestCode == Config.INTERACTIVE_OBJECT_PICTURE) 
			{
			   // Editor embedded objects receive the picked paths directly.
			   controller.goezbController.currentEmbeddedObject.addPicture(data.getStringExtra("single_path"));
			}
			else if (requestCode == Config.INTERACTIVE_OBJECT_SCROLL_PICTURE) 
			{
				controller.goezbController.currentEmbeddedObject.addScrollPicture(data.getStringArrayExtra("all_path"));
			}
		}
	}

	/**
	 * On every return to the screen: makes this the current activity, resets the idle countdown to
	 * the full timeout, registers the upload receiver and turns the extra sound back on. A reset
	 * of GlobalSetting restarts the app, as in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("LifeCycle", "onResume");
		if (GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
		}
		else
		{
			GlobalSetting.currentActivity = this;
			if (Config.usingFacebookAPI)  facebookUIHelper.onResume();  
			GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60);
			GlobalSetting.isInOutterAPP = false;
			if (Config.usingYoutubeAPI)
			{
				if (youtubeUploadBroadcastReceiver == null)
					youtubeUploadBroadcastReceiver = new YoutubeUploadBroadcastReceiver();
				
				// Registered here and unregistered in onPause, so upload auth requests are only
				// handled while the book is in the foreground.
				IntentFilter intentFilter = new IntentFilter(
						"RequestAuth");
				LocalBroadcastManager.getInstance(GlobalSetting.currentActivity).registerReceiver(
						youtubeUploadBroadcastReceiver, intentFilter);  
			}
			
			if(controller != null && controller.additionMusicController != null)
			{
				controller.additionMusicController.turnOnSound();
			}
			
			
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("LifeCycle", "onStart");
		
	}

	/**
	 * Mirrors onResume: pauses the Facebook helper, unregisters the upload receiver and silences
	 * the extra sound.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d("LifeCycle", "onPause");
	
	
		if (Config.usingFacebookAPI)  	facebookUIHelper.onPause();
		
		// The null check covers the case where onResume never created the receiver.
		if (Config.usingYoutubeAPI && youtubeUploadBroadcastReceiver != null)  
			LocalBroadcastManager.getInstance(this).unregisterReceiver(youtubeUploadBroadcastReceiver);
		
		if(controller != null && controller.additionMusicController != null)
		{
			controller.additionMusicController.turnOffSound();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("LifeCycle", "onStop");
	}

	/**
	 * Tears down in order: exam state, sync receivers, progress dialog, screenshot threads and the
	 * timeout timer, then release() drops the Controller. Errors while unregistering are ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("LifeCycle", "onDestroy");
		

		GroupExamHandle.release();
		
		if (Config.usingFacebookAPI)  facebookUIHelper.onDestroy();
		
		if (Config.screenSynchronousEnable && controller!=null && screenSynchronousHasRegistered) {
			screenSynchronousHasRegistered = false;
			try {
				((Activity)activity).unregisterReceiver(controller.myBroadcastReceiver);
				((Activity)activity).unregisterReceiver(conferenceReceiver);
			} catch (Exception e) {}
			controller.myBroadcastReceiver = null;
		}
		isOpening = false;
		// Nanosecond timestamp of closing, kept in GlobalSetting.
		GlobalSetting.preStateTime = System.nanoTime();
	    
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
        if (Config.screenSynScreenShotEnable)
        {
            if(socketHandler != null )
            {
                Log.d("Main", "removeCallbacks(screenShotSyn_Runnalbe)"); 
                socketHandler.removeCallbacks(screenShotSyn_Runnalbe);
            }
    		if (screenShotSynThread != null)
    		{
    			Log.d("Main", "screenShotSynThread.interrupt"); 
    			screenShotSynThread.interrupt();
    		}
        }
        
		if (controller !=null)
		{
			controller.screenShotEnable = false;
			if (controller.screenShotSynThread != null)
			{
				controller.screenShotSynThread.interrupt();
				controller.screenShotSynThread = null;
			}
		}

		if(GlobalSetting.timeoutTimer!=null)
		{
			GlobalSetting.timeoutTimer.cancel();
			GlobalSetting.timeoutTimer = null;
		}
		
		//for Executive V2.0
		if (Config.isExecutiveYuanV2) Config.setTargetDirectoryPath("");
		// Some builds finish here because onDestroy is also called directly from the closing
		// dialogs.
		if (Config.isOnDestroyWithFinish) finish();
		
		if (controller != null && controller.indexOfImageSection != null){
			for (int i=0; i<controller.indexOfImageSection.size();i++){
				if (controller.indexOfImageSection.get(i) != null){
					//當書被關閉時，將所有Audio object 的 isPlayingAdditionalFileObject設定為false
					controller.indexOfImageSection.get(i).isPlayingAdditionalFileObject = false;
				}
			}
		}
		
		// Must stay last: the steps above still read controller.
		release();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    if (Config.usingFacebookAPI) facebookUIHelper.onSaveInstanceState(savedInstanceState);
	    
	}

	/**
	 * Recomputes screen size and play mode after a rotation, then fits the page container,
	 * toolbar, full-screen child, answer view and drawing board to the new screen before resuming
	 * play.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		final String functionName = "onConfigurationChanged";		
		DebugMessage.functionLog(DEV, functionName);
		
		Config.ScreenWidth = Utility.getScreenSize(activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(activity)[1];
		
		// Before start() has created the controller, only the screen size is updated.
		if (controller == null) return;
		Config.initialPlayMode = controller.playMode;
		boolean needReLoad = false;
		// Wide boards stay single-page and need no reload. For tall boards a landscape screen
		// turns singlePage into doublePage and exam into doublePageExam (unless inforceSinglePage
		// is set), a portrait screen does the reverse, and the container is reloaded.
		GlobalSetting.PlayMode preMode = Config.initialPlayMode;
        if(motherBoardWidth > motherBoardHeight)
            Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
        else 
        {
        	if (Config.ScreenWidth > Config.ScreenHeight)
        	{
    			if (preMode == GlobalSetting.PlayMode.exam)
    				Config.initialPlayMode = GlobalSetting.PlayMode.doublePageExam;			
    			
    			if (preMode == GlobalSetting.PlayMode.singlePage)
    				Config.initialPlayMode = GlobalSetting.PlayMode.doublePage;
    			
    			//完全強迫單頁
    			if (Config.inforceSinglePage)
    			{
    				Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
    			}
    				
        	}
        	else
        	{
    			if (preMode == GlobalSetting.PlayMode.doublePageExam)
    				Config.initialPlayMode = GlobalSetting.PlayMode.exam;	
    			if (preMode == GlobalSetting.PlayMode.doublePage)
    				Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
        	}
        		
			needReLoad = true;
        }
    		
        controller.playMode = Config.initialPlayMode;
    			    
        // MotherBoardContainer 重新計算邊界，以符合旋轉後的螢幕比例
        controller.motherBoardContainer.updateByConfigurationChanged(needReLoad);
        
        // A visible chapter menu is shown again at the new size; otherwise the toolbar is rebuilt.
        if (controller.galleryContainer != null && controller.galleryContainer.getVisibility() == View.VISIBLE && controller.galleryContainer.currentType.equals(GalleryContainerView.Type.chapter))
        {        
        	controller.galleryContainer.show();
        } else {
        	controller.toolBarController.resetToolBar();
        }
        
        OnDeviceRotateEventFunction.onDeviceRotateEventFunction();
        
		// Only the first child of the full-screen view is resized: a video keeps its stored size
		// scaled to fit the screen, and a picture scroll rescales its images and scroll bounds
		// according to its type.
		if (controller.fullScreenView != null && controller.fullScreenView.getVisibility() == View.VISIBLE && (controller.fullScreenView.getChildAt(0) != null))
		{
			
			View view = controller.fullScreenView.getChildAt(0);
			
			if(view instanceof VideoObjectV2)
			{
				VideoObjectV2 videoObjectV2 = (VideoObjectV2) view;
				RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				newParams.width = videoObjectV2.layoutParams.width;
				newParams.height = videoObjectV2.layoutParams.height;
				 
				
				fitNewParamsToScreen(newParams);
				if (Config.useVideoController && videoObjectV2.isSliderBar && videoObjectV2.videoView != null)
				{
					videoObjectV2.videoView.setSize(newParams.width, newParams.height);
					// The scroll bar runs along the bottom edge, so its top is the video height
					// minus scrollBarHeight.
					videoObjectV2.scrollBar.reScale(newParams.width, videoObjectV2.scrollBarHeight, 0, newParams.height - videoObjectV2.scrollBarHeight);
					videoObjectV2.setLayoutParams(newParams);
				}
				videoObjectV2.requestLayout();
				controller.fullScreenView.requestLayout();
			} 
			else if (controller.fullScreenView.childObject instanceof PictureScrollObjectBase)
			{
				Log.d("DeviceRotate", "PictureScrollObjectBase");
				PictureScrollObjectBase obj = (PictureScrollObjectBase)controller.fullScreenView.childObject; 
				RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				newParams.width = obj.layoutParams.width;
				newParams.height = obj.layoutParams.height;
				fitNewParamsToScreen(newParams);			
							
				if (controller.fullScreenView.childObject instanceof PictureScrollPagingObject)
				{
					Log.d("Devicerotate", "PictureScrollPagingObject");
					((PictureScrollPagingObject)obj).reScalingImageByParams(newParams);
					((PictureScrollPagingObject)obj).setScrollParams(newParams);
					((PictureScrollPagingObject)obj).scrollviewGoToCurrentPage(newParams);
					((PictureScrollPagingObject)obj).detectScroll();
					((PictureScrollPagingObject) obj).requestLayout();
				} 
				else if (controller.fullScreenView.childObject instanceof PictureScrollLoopingObject)
				{
					Log.d("Devicerotate", "PictureScrollLoopingObject");
					((PictureScrollLoopingObject)obj).reScalingImageByParams(newParams);
					((PictureScrollLoopingObject)obj).setScrollParams(newParams);
					((PictureScrollLoopingObject) obj).requestLayout();
				}
				else if (controller.fullScreenView.childObject instanceof PictureScrollNormalObject)
				{
					Log.d("Devicerotate", "PictureScrollNormalObject");
					((PictureScrollNormalObject)obj).reScalingImageByParams(newParams);
					((PictureScrollNormalObject)obj).setScrollParams(newParams);
					((PictureScrollNormalObject) obj).requestLayout();
				}
				controller.fullScreenView.requestLayout();
			}
			controller.fullScreenView.bringToFront();
		}
		
		
		// The answer view is replaced by a new one for the new screen, keeping the same role and
		// selected answer.
		if (controller.multiSelectionAnswerView != null  && controller.multiSelectionAnswerView.getVisibility() == View.VISIBLE)
		{
			controller.multiSelectionAnswerView.setVisibility(View.GONE);
			controller.multiSelectionAnswerView = new MultiSelectionAnswerView(activity,controller.multiSelectionAnswerView.isTeacher(),controller.multiSelectionAnswerView.getSelectedAnswer());
			controller.multiSelectionAnswerView.setVisibility(View.VISIBLE);
			mainLayout.addView(controller.multiSelectionAnswerView,new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		// Fits the drawing board to the board's aspect inside the container and centres it. For a
		// 1024x768 board shown double-page in a 1600x900 container, scaleX is 1600/2048 = 0.78125
		// and scaleY is 900/768 = 1.17; the smaller gives 1600x600 with margins 0 and 150.
		if (controller.buttonController.multiDrawingButton != null && controller.motherBoardContainer != null)
		{
			double Scale, scaleX, scaleY;
			if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam)
			{
				scaleX = controller.motherBoardContainer.getLayoutWidth() / (double)(motherBoardWidth*2);
				scaleY = controller.motherBoardContainer.getLayoutHeight() / (double)motherBoardHeight;
				Scale = Math.min(scaleY, scaleX);
				controller.multiDrawingBoardParams.width = (int) (motherBoardWidth * 2 * Scale);
				controller.multiDrawingBoardParams.height = (int) (motherBoardHeight * Scale);
			}
			else
			{
				scaleY = controller.motherBoardContainer.getLayoutHeight() / (double)motherBoardHeight;
				scaleX = controller.motherBoardContainer.getLayoutWidth() / (double)motherBoardWidth;
				Scale = Math.min(scaleY, scaleX);
				controller.multiDrawingBoardParams.width = (int) (motherBoardWidth * Scale);
				controller.multiDrawingBoardParams.height = (int) (motherBoardHeight * Scale);
			}
			
			controller.multiDrawingBoardParams.leftMargin = (controller.motherBoardContainer.getLayoutWidth() - controller.multiDrawingBoardParams.width) / 2;
			controller.multiDrawingBoardParams.topMargin = (controller.motherBoardContainer.getLayoutHeight() - controller.multiDrawingBoardParams.height) / 2;
		}
		
		
		
		controller.autoExam();
		
		// Play restarts if the book was playing before the rotation.
		if (controller.playState == PlayState.play) controller.play();
		
	}

	/**
	 * Scales params uniformly so they fit the screen and centres them. A 640x360 object on a
	 * 1280x800 screen has scaleX 2.0 and scaleY 2.22, so it becomes 1280x720 with leftMargin 0 and
	 * topMargin 40.
	 */
	private void fitNewParamsToScreen(RelativeLayout.LayoutParams newParams)
	{
		float scaleX = (float)Config.ScreenWidth / newParams.width;
		float scaleY = (float)Config.ScreenHeight / newParams.height;
		float scale = Math.min(scaleX, scaleY);
		int tempWidth = (int)(newParams.width * scale);
		int tempHeight = (int)(newParams.height * scale);
		newParams.width = tempWidth;
		newParams.height = tempHeight;
		
		newParams.leftMargin = (Config.ScreenWidth - tempWidth) / 2;
		newParams.topMargin = (Config.ScreenHeight - tempHeight) / 2;
	}
	
	/**
	 * Drops the controller and root layout; onDestroy calls it last, so no view may be touched
	 * afterwards.
	 */
	public void release()
	{
		openBookHandler.removeCallbacks(parseXmlRunnable);
		
		if(controller!=null)
		{
			Log.d(DEV, "controller!=null");
			controller.release();
			controller = null;
		}else
		{
			Log.d(DEV, "controller is null");
		}
		
		mainLayout = null;
	}
	

	/**
	 * Routes the system back gesture through the same logic as the back key.
	 */
	public void onBackPressed() {

			pressBackKey();
			
	}
	
	/**
	 * The back key is consumed when pressBackKey returns true; other keys, or a null event, go to
	 * the default handling.
	 */
	public boolean onKeyDown(final int keyCode,final KeyEvent event) {
		Log.d(DEV, "onKeyDown event=" + event);
		if(event != null)
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				if(pressBackKey()) {
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when the press was consumed or ignored, and false once the screen is finishing.
	 * Only the first press acts until isBackKeyPressed is cleared again.
	 */
	public boolean pressBackKey() {
		if(isBackKeyPressed == false)
		{
			isBackKeyPressed  = true;
			
			// "BooksLeave" is always sent; "BooksClose" only when start() saved an operating_ID,
			// and that id is removed so the close is reported once.
			if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
			{
				if(controller.tinCanUpLoader == null)
				{
					controller.tinCanUpLoader = new TinCanUpLoader(this);
				}
				controller.tinCanUpLoader.upLoadRecode("BooksLeave", new BooksJsonObject(controller.CurrentSlice));				
				
				SharedPreferences pref = getSharedPreferences(Config.sharedPreferenceName,Activity.MODE_PRIVATE);
				SharedPreferences.Editor setting = pref.edit();
				String operating_ID = pref.getString("operating_ID", "0");
				setting.remove("operating_ID");
				setting.commit();
				if(!operating_ID.equals("0"))
				{
					controller.tinCanUpLoader.upLoadRecode("BooksClose", new BooksJsonObject(operating_ID, controller.CurrentSlice));
				}
			}
			
			//如果是嵌入在Youtube播放器的超連結則結束fullscreen
			if (youtubePlayer != null && isVideoFullScreen){
				
				// Leaving YouTube full screen does not close the book, so the press flag is
				// cleared for the next press.
				youtubePlayer.setFullscreen(false);
				isBackKeyPressed = false;

			} else {
			
				// The reading position and book settings are saved before the overlay checks, so
				// they are also saved when a press only closes an overlay.
				if (Config.loadLastReadingPage)
				{
					bookSettingController.setLastReadingPage(controller.CurrentSlice);	
				}
				
				bookSettingController.saveXML();
				
				if(controller != null)
				{
					controller.screenShotEnable = false;
					if(controller.screenShotSynThread != null)
					{
						controller.screenShotSynThread.interrupt();
						controller.screenShotSynThread = null;
					}
					// Each press closes one open overlay and keeps the book open; closing either
					// answer view also hides the other.
					if(controller.cloudmaterialView != null && controller.cloudmaterialView.getVisibility() == View.VISIBLE)
					{
						controller.cloudmaterialView.setVisibility(View.GONE);
						isBackKeyPressed  = false;
						return true;
					}
					if (controller.saveView2!= null && controller.saveView2.getVisibility() == View.VISIBLE)
					{
						controller.saveView2.setVisibility(View.GONE);
						isBackKeyPressed  = false;
						return true;
					}
					else if(controller.multiSelectionAnswerView!=null&&controller.multiSelectionAnswerView.getVisibility() == View.VISIBLE)
					{
						controller.multiSelectionAnswerView.setVisibility(View.GONE);
						if(controller.lesssonAnswerView!=null&&controller.lesssonAnswerView.getVisibility() == View.VISIBLE)
						{
							controller.lesssonAnswerView.setVisibility(View.GONE);
						}
						isBackKeyPressed  = false;
						return true;
					}
					else if(controller.lesssonAnswerView != null && controller.lesssonAnswerView.getVisibility() == View.VISIBLE)
					{
						controller.lesssonAnswerView.setVisibility(View.GONE);
						if(controller.multiSelectionAnswerView!=null&&controller.multiSelectionAnswerView.getVisibility() == View.VISIBLE)
						{
							controller.multiSelectionAnswerView.setVisibility(View.GONE);
						}
						isBackKeyPressed  = false;
						return true;
					}
				}

				// A sending or observable device tells the others that it returned to the
				// bookcase.
				if(Config.screenSynchronousEnable)
				{
					if((GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) || 
							(GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
					{
						MessagePackage messagePackage = new MessagePackage();
						messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase, "");
						MessagePackageController.sendMessageToServer(activity, messagePackage);
					}
					
				} 
				
				// Destination: back-to-web reopens the bookcase, selling mode just finishes, index
				// mode finishes with a slide animation, and otherwise the bookcase is started
				// before finishing.
				if (GlobalSetting.isBackToWeb) {
					//關閉目前頁面
					Intent intent=new Intent();
					intent.setClass(this,FliperBookCase.class);
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_CANCELED, resultIntent);
					startActivity(intent);
					finish();
				} else if (GlobalSetting.getIsBackToSelling()) {
					finish();
				} else if (Config.getisBacktoIndex()) {
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_CANCELED, resultIntent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else {
					Intent intent = new Intent();
					intent.setClass(this,FliperBookCase.class);
					startActivity(intent);
					setResult(Activity.RESULT_CANCELED, new Intent());
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}
				
				System.gc();
				// With systemexitEnable the whole process ends right after finishing.
				if(Config.systemexitEnable)
				{
					System.exit(-1);
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds the page menus (thumbnail strip, optional grid, bookmark grid, PDF outline and
	 * chapter list) and hands them to galleryContainer. Thumbnails come from loadedData, so
	 * parsing must be finished. The strip opens at item 2 in single-page mode and at item 5
	 * otherwise.
	 */
	public void initialGallery()
	{
		if (Config.notesGalleryHintEnable || (GlobalSetting.isRandomQuestion && Config.isLeaderExam)) 
			singleRowMenuAdapter = new SingleRowMenuAdapter(activity, loadedData.thumbnail, loadedData.thumbnailView);
		else 
			singleRowMenuAdapter = new SingleRowMenuAdapter(activity, loadedData.thumbnail);
	
		if (Config.multiJumpPageScrollEnable)
		{
			controller.gridMenu = new GridView(this);
			// Column width is one thumbnail plus a gap on both sides; a width of 120 and a gap of
			// 10 give 140.
			controller.gridMenu.setColumnWidth(singleRowMenuAdapter.width + singleRowMenuAdapter.gap * 2);
			controller.gridMenu.setNumColumns(GridView.AUTO_FIT);
			controller.gridMenu.setVerticalSpacing(10);
			controller.gridMenu.setAdapter(singleRowMenuAdapter);
			controller.gridMenu.setOnItemClickListener(controller.clickFunction.GalleryClick);
			controller.gridMenu.setBackgroundColor(Color.BLACK);
			// Alpha 200 of 255 leaves the black backing slightly transparent.
			controller.gridMenu.getBackground().setAlpha(200);
		}
		
		
		if (controller.buttonController.bookmarkImageButton != null)
		{
			bookmarkMenuAdapter = new BookmarkMenuAdapter(activity, loadedData.thumbnail, loadedData.thumbnailView);
			controller.bookmarkMenuAdapter = bookmarkMenuAdapter;
			controller.bookmarkMenu = new GridView(this);
			controller.bookmarkMenu.setColumnWidth(bookmarkMenuAdapter.width + bookmarkMenuAdapter.gap * 2);
			controller.bookmarkMenu.setNumColumns(GridView.AUTO_FIT);
			controller.bookmarkMenu.setVerticalSpacing(10);
			controller.bookmarkMenu.setAdapter(bookmarkMenuAdapter);
			controller.bookmarkMenu.setBackgroundColor(Color.BLACK);
			controller.bookmarkMenu.getBackground().setAlpha(200);
		}
		
		controller.singleRowMenu = new Gallery(this);
		controller.singleRowMenu.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		controller.singleRowMenu.setAdapter(singleRowMenuAdapter);
		controller.singleRowMenu.setOnItemClickListener(controller.clickFunction.GalleryClick);
		controller.singleRowMenu.setBackgroundColor(Color.BLACK);
		controller.singleRowMenu.getBackground().setAlpha(200);
		
		if (controller.playMode == PlayMode.singlePage)
			controller.singleRowMenu.setSelection(2);
		else
			controller.singleRowMenu.setSelection(5);
		singleRowMenuAdapter.notifyDataSetChanged();

		if (Config.multiJumpPageScrollEnable)
		{
			if(controller.pdfbookMarkList!=null)
			{
				controller.pdfMenu = new ListView(this);
				controller.pdfMenu.setAdapter(new PDFMenuAdapter(activity, controller.pdfbookMarkList));
				controller.pdfMenu.setBackgroundColor(Color.BLACK);
				controller.pdfMenu.getBackground().setAlpha(200);
				controller.galleryContainer.pdfMenu = controller.pdfMenu;
				controller.pdfMenu.setDivider(new ColorDrawable(Color.WHITE));
				controller.pdfMenu.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A tapped row expands its LinearLayout child over 500 ms; when there are
						// several, the last one is used.
						LinearLayout layout = null;
						for(int i=0;i<((ViewGroup) view).getChildCount();i++)
						{
							if(((ViewGroup) view).getChildAt(i) instanceof LinearLayout)
							{
								layout = (LinearLayout)((ViewGroup) view).getChildAt(i);
							}
						}
						if(layout!=null)
						{
							layout.startAnimation(new ExpandAnimation(layout, 500));
						}
					}
				});
			}
			
		}
			
		
		controller.chapterMenu = new ListView(this);
		controller.chapterMenuAdapter = new ChapterMenuAdapter(activity);
		controller.chapterMenu.setAdapter(controller.chapterMenuAdapter);
		controller.galleryContainer.chapterMenu = controller.chapterMenu;
		controller.chapterMenu.setDivider(new ColorDrawable(Color.WHITE));
		controller.chapterMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Chapter rows carry their page index as the view tag.
				controller.jumpPage(Integer.parseInt(view.getTag().toString()));
			}
			
		});


			
		controller.galleryContainer.singleRowMenu = controller.singleRowMenu;
		controller.galleryContainer.gridMenu = controller.gridMenu;
		if (controller.buttonController.bookmarkImageButton != null)
			controller.galleryContainer.bookmarkMenu = controller.bookmarkMenu;
		// hasBookMarkXML was set by parsePDFBookMarkXml on the worker thread before "start" was
		// posted.
		controller.galleryContainer.initial(hasBookMarkXML, scaleRatio);
		controller.galleryContainer.setVisibility(View.GONE);
			
		controller.singleRowMenuAdapter = singleRowMenuAdapter;
	}
	
	/**
	 * Creates the camera image view only once per controller.
	 */
	private void initialCameraImageView()
	{
		if (null == controller.cameraImageView)
		{
			controller.cameraImageView = new ImageView(activity);
			controller.cameraImageView.setBackgroundColor(Color.WHITE);
	    	RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(300, 200);
	    	pa.leftMargin = 0;
	    	pa.topMargin = 0;
		}
	}
	


	/**
	 * Creates and stores a RecordOperation the same way openBookHandler does; always returns true.
	 */
	public boolean parseRecordXml()
	{
	
		recordOperation = new RecordOperation(activity);
		recordOperation.initial();
		loadedData.recordOperation = recordOperation;
		
		
		return true;
	}
	
	/**
	 * Builds a blank three-slice 1024x768 book for the editor and clears the new-book metadata;
	 * slice 0 is created with which 0, slice 2 with which 2 and the middle slice with which 1.
	 * Always returns true.
	 */
	private boolean createXml()
	{		
        List<GeneralProcedureSlice> ProcedureSliceList = new ArrayList<GeneralProcedureSlice>();
        GlobalSetting.newBookName = "";
        GlobalSetting.newBookAuthor = "";
        GlobalSetting.newBookPurpose = "";
        GlobalSetting.newBookIntroduction = "";
        for (int i=0;i<3;i++)
        {
        	GeneralProcedureSlice gp;
        	int which = 1;
        	if (i==0) which = 0;
        	else if (i==2) which = 2;
        	gp = IndexCreator.createProcedureSlice(activity, i, 1024, 768, which);
        	ProcedureSliceList.add(gp);
        }
        loadedData.ProcedureSliceList = ProcedureSliceList;
        loadedData.motherBoardWidth = 1024;
        loadedData.motherBoardHeight = 768;
        loadedData.thumbnail = new HashMap<>();
        loadedData.pageTurnMode = "left";
		loadedData.alertMessage = new AlertMessage(activity);
		loadedData.recordState = RecordState.off;
		
        // The blank book is marked as index version 1.3.
        Config.indexXmlVersion = "1.3";
        
		// Slices reference thumbnails as "#Ref-" plus a key into loadedData.thumbnail; the first
		// and last pages get random keys, while the middle page uses one fixed identifier.
		if (Config.notesGalleryHintEnable) 
		{
			loadedData.thumbnailView = new HashMap<>();
			loadedData.thumbnail = new HashMap<>();
	        byte[] homePageBytes = getThumbnailBitmap("HomePage.jpg");
	        byte[] innerPageBytes = getThumbnailBitmap("InnerPage.jpg");
	        byte[] endPageBytes = getThumbnailBitmap("EndPage.jpg");
	        String homePageBase64 = Base64.encodeToString(homePageBytes, Base64.DEFAULT);
	        String innerPageBase64 = Base64.encodeToString(innerPageBytes, Base64.DEFAULT);
	        String endPageBase64 = Base64.encodeToString(endPageBytes, Base64.DEFAULT);
			for (int i=0; i<ProcedureSliceList.size();i++)
			{
				GeneralProcedureSlice gp = ProcedureSliceList.get(i);
				if(i==0)
				{
					String Identifier = UUID.randomUUID().toString();
					gp.procedureSliceDictionary.put("SliceThumbnail", "#Ref-" + Identifier);
					loadedData.thumbnail.put(Identifier, homePageBase64);
				}
				else if(i==2)
				{
					String Identifier = UUID.randomUUID().toString();
					gp.procedureSliceDictionary.put("SliceThumbnail", "#Ref-" + Identifier);
					loadedData.thumbnail.put(Identifier, endPageBase64);
				}
				else
				{
					String Identifier = "00000000-0000-0000-0000-000000000002";
					gp.procedureSliceDictionary.put("SliceThumbnail", "#Ref-00000000-0000-0000-0000-000000000002");
					loadedData.thumbnail.put(Identifier, innerPageBase64);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Loads an image through the loader, scales it to 160x120 unless it already has that size, and
	 * converts it with FileOperation.Bitmap2Bytes passing 50; returns null when the file cannot be
	 * decoded.
	 */
	private byte[] getThumbnailBitmap(String name) {
		byte[] bs = null;
		String filePath = loader.getFilePath(name);
		Bitmap b = BitmapFactory.decodeFile(filePath);
		
		if (null != b) {
			
			Bitmap createBitmap;
			if(b.getWidth() != 160 || b.getHeight() != 120) 
				createBitmap = Bitmap.createScaledBitmap(b, 160, 120, false);
			else
				createBitmap = b;
			bs = FileOperation.Bitmap2Bytes(createBitmap, null,50);
		}	
		return bs;
	}
	
	/**
	 * Runs on the worker thread. It reads the index from assets, the cipher stream or index.dat,
	 * checks device support, applies orientation and flip mode, copies results into loadedData and
	 * may build random-question pages. Returns false only when the random-question step throws;
	 * other errors are logged and it returns true.
	 */
	public boolean parseXml()
	{
		try
		{
			saxFactory = SAXParserFactory.newInstance();
			saxParser = saxFactory.newSAXParser();
			boolean hasIndexFile = false;
			File indexFile = null;
			
			indexXmlPaser = new IndexXmlPaser(activity);		        	
			
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				
				// Builds that split tablet and phone read index2.xml on phones and index.xml
				// otherwise.
				if(Config.resourceIsSingleBookTabletPhoneSeperate)
				{
					if(Config.platForm == GlobalSetting.PlatForm.Phone) {
						saxParser.parse(getAssets().open("index2.xml"), indexXmlPaser);}else {
						saxParser.parse(getAssets().open("index.xml"), indexXmlPaser);
					}
				} else {
					saxParser.parse(getAssets().open(Config.singleBookRootPath + "index.xml"), indexXmlPaser);
				}
				hasIndexFile = true;
				Log.d(DEV, "read data from assets");
			}
			else
			{	
				if(Config.isTellaraCipher)
				{
					if(Config.lcde==null)
					{
						Log.d(DEV, "Config.lcde==null");
					}
						// A missing stream is logged and leaves hasIndexFile false.
						InputStream fstream = Config.lcde.get_path_content_inputstream(Config.getTargetDirectoryPath() + "/index.xml");
						if(fstream == null)
							Log.e(DEV, "index.xml not found");
						else
						{
							try {
								saxParser.parse(fstream, indexXmlPaser);								
								
							} catch (Exception e) {
								Log.e(DEV, "parse error " + e.toString());
							}
							hasIndexFile = true;
							fstream.close();
						}	
					
				} else {
					String indexPath = Config.getTargetDirectoryPath() + File.separator + "index.dat";
					indexFile = new File(indexPath);
					Log.d(DEV,"index: " + indexFile.getAbsolutePath());
					// Plain books read index.dat from the book folder.
					if(!indexFile.exists() && !Config.isTellaraCipher) {	
						Log.d(DEV,"indexFile not exist");
					} else { 
						Log.d(DEV,"indexFile exist");
						FileInputStream fin = new FileInputStream(indexFile);
						try {					
							try {
								saxParser.parse(fin, indexXmlPaser);
							} finally {
								fin.close();
							}
						} catch (Exception e) {
							Log.e(DEV, "parse error " + e.toString());
						}	
						
						//cipher
						if (Config.cipherEnable)
						{
							// A CIPHER.dat file switches decryption on; with dynamic keys and
							// cipher version "2", the key itself is read from that file.
							File cipherFile = new File(Config.getTargetDirectoryPath() + "/CIPHER.dat");
							Log.d(DEV,"cipherFile path=" + cipherFile.getAbsolutePath());	
							if(cipherFile.exists())
							{
								GlobalSetting.isCipherEnable = true;
								Log.d(DEV,"cipherFile exist isCipherEnable= true");
	
								if(Config.dynamicBookAESKeyEnable && Config.cipherVersion.equals("2"))
								{
									Log.d(DEV,"cipherFile path=" + cipherFile.getAbsolutePath());	
									Config.cipherKey  = FileOperation.readDataFromFile(cipherFile.getAbsolutePath());
									Log.d(DEV,"cipherFile cipherKey loaded");
								}
									
							}
						}
						hasIndexFile = true;
						Log.d(DEV,"load index.dat");
					}
				}
	        }       
			
			Log.i(DEV, "indexXmlVersion = " + Config.indexXmlVersion);
			
			//檢查OS版本
			if (!getPackageName().equals("TWTalent.eBook") && !getPackageName().equals("TWTalentVer3.eBook"))
			{
			
				// Skipped for two package names and in editor modes. Tablets accept
				// "AndroidTablet" or "Android" in the ";"-separated list, phones "AndroidPhone" or
				// "Android", and a missing list counts as unsupported.
				if(!GlobalSetting.isEditBook && !GlobalSetting.doneEditBook && Config.checkOSVersionEnable)
				{
					boolean isSupported = false;
					
					if (indexXmlPaser.getOSVersion() != null)
					{

						// In "AndroidPhone;Other" a phone matches the first entry and stops
						// searching.
						String[] deviceList = indexXmlPaser.getOSVersion().split(";");
						if (deviceList != null && deviceList.length > 0)
						{
							if (Config.platForm == PlatForm.Tablet) 
							{
								for (int i=0;i<deviceList.length;i++)
								{
									if (deviceList[i].equals("AndroidTablet") || deviceList[i].equals("Android")) 
									{
										isSupported = true;
										break;
									}
								}
							} 
							else 
							{
								for (int i=0;i<deviceList.length;i++)
								{
									if (deviceList[i].equals("AndroidPhone") || deviceList[i].equals("Android")) 
									{
										isSupported = true;
										break;
									}
								}
							}
						}
					}
					
					if (!isSupported)	sendMessageToOpenBookHandler("VersionError", indexXmlPaser.getOSVersion());
						
				}
			}
			
			
			
			//Orientation support
			if(indexXmlPaser.bookOrientation != null)
			{
				// "vertical" locks portrait and "horizital" locks landscape; any other value
				// leaves the orientation free.
				if(indexXmlPaser.bookOrientation.equals("vertical")) 
					((Activity) activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				else if(indexXmlPaser.bookOrientation.equals("horizital")) 
					((Activity) activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
				
			}
		
			// "slide" chooses the smooth flipper without a curl and "curl" the opposite; start()
			// picks the container class from this.
			if (indexXmlPaser.flipMode != null)
			{
				if(indexXmlPaser.flipMode.equals("slide"))
				{
					Config.showPageTurnEffect = false;
					Config.PageTurnEffectSmooth = true;
				}
				else if(indexXmlPaser.flipMode.equals("curl"))
				{
					Config.showPageTurnEffect = true;
					Config.PageTurnEffectSmooth = false;
				}
			}
			
			// 設定圖書XML版本
			Config.indexXmlVersion = indexXmlPaser.getVersion();
			// Both versions come from the index here; the random-question branch below may
			// overwrite them with "1.4".
			Config.operationRecordVersion = indexXmlPaser.getOperationRecordVersion();

			// loadedData is filled from the parser only when an index was actually read.
			if(indexFile!=null&&indexFile.exists()||hasIndexFile)
			{
				loadedData.ProcedureSliceList = indexXmlPaser.getProcedureSliceList();
				loadedData.AffectGroupDictionary = indexXmlPaser.AffectGroupDictionary;//load Affection Dictionary
	        	loadedData.alertMessage = new AlertMessage(activity);
	        	loadedData.BackgroundMusicFileName = indexXmlPaser.getBackgroundMusicFileName();
	        	loadedData.BackgroundMusicVolume = indexXmlPaser.getBackgroundMusicVolume();
	        	loadedData.thumbnail = indexXmlPaser.getThumbnailList();
	        	loadedData.pageTurnMode = indexXmlPaser.getPageTurnMode();
	        	loadedData.motherBoardWidth = indexXmlPaser.getMotherBoardWidth();
	        	loadedData.motherBoardHeight = indexXmlPaser.getMotherBoardHeight();
	        	loadedData.Identifier = indexXmlPaser.getIdentifier();
	        	loadedData.AutoPlayAtStar = indexXmlPaser.getAutoPlayAtStar();
	        	loadedData.ErrorCount = indexXmlPaser.getErrorCount();
	        	loadedData.autoplaybgmusic =indexXmlPaser.isAutoplaybgmusic();
	        	loadedData.LayoutDirection = indexXmlPaser.LayoutDirection;
				
	        	// A missing, empty or non-numeric CSIM value becomes 0.
	        	if (indexXmlPaser.getCSIM() != null && !indexXmlPaser.getCSIM().equals(""))
	        	{
	        		try {
	        			GlobalSetting.isCSIM = Integer.parseInt(indexXmlPaser.getCSIM());
	        		}
	        		catch(NumberFormatException e) {
	        			GlobalSetting.isCSIM = 0;
	        		}
	        	} else {
	        		GlobalSetting.isCSIM = 0;
	        	}
				// When textlocation.dat exists, text positions are available from that file;
				// otherwise the index decides and the positions count as already read.
				File textlocationXML = new File(Config.getTargetDirectoryPath() + File.separator + "textlocation.dat");
				if(textlocationXML.exists())
					loadedData.hasTextPositionDictionary = true;
				else
				{
		        	loadedData.hasTextPositionDictionary = indexXmlPaser.hasTextPositionDictionary();
		        	loadedData.textlocationAlreadyReadDown = true;
				}
				
	        	 // Recording starts off; for leader exams the intent's RecordState turns it on
	        	 // unless it is "off".
	        	 loadedData.recordState = GlobalSetting.RecordState.off;
            	if (Config.isLeaderExam)
            	{
            		if (recordStateByIntent.equals("off"))
    				{
    					loadedData.recordState = GlobalSetting.RecordState.off;
    				} else 
    				{
    					loadedData.recordState = GlobalSetting.RecordState.on;
    				}
            	}
            	loadedData.toolBarDisplayMode = GlobalSetting.ToolBarDisplayMode.show;
	        	if (Config.notesGalleryHintEnable && (loadedData.thumbnailView == null)) loadedData.thumbnailView = new HashMap<>();
			}
			
			// Random-question mode reads the question bank unless one was handed over, then lets
			// RandomQuestionBook build the question pages and board size.
			if (Config.randomQuestion) //隨機出題
			{
				Config.opRecordShowWrongQuestion = true;
				QuestionBaseXmlPaser qParser  = null;
				try	
				{
	
					Log.d(DEV, "load QuestionBase.dat");
					if (loadedData != null) 
					{
						Log.d(DEV, "loadedData != null");
						
						// The bank comes from assets in single-book builds and from
						// QuestionBase.dat in the book folder otherwise.
						if (QuestionBaseDictionary == null)
						{
				       		saxFactory = SAXParserFactory.newInstance();
				       		saxParser = saxFactory.newSAXParser();
				       		qParser = new QuestionBaseXmlPaser(activity);
					
							if (Config.resourceIsSingleBook)
							{	
								saxParser.parse(getAssets().open("QuestionBase.xml"),qParser);
								Log.d(DEV, "read data from assets");
							} else {
								saxParser.parse(new File(Config.getTargetDirectoryPath() + File.separator + "QuestionBase.dat"), qParser);
							}
						}
						
						emptyBook = new RandomQuestionBook(activity);
						if (questionList != null) emptyBook.setQuestionList(questionList);	
						if (secondLanguageQuestionBaseDictionary != null) emptyBook.setSecondLanguageQuestionBaseDictionary(secondLanguageQuestionBaseDictionary);
						emptyBook.setRandomQuestionNumber(RandomQuestionNumber);
						emptyBook.setMyFavoriteIdentifier(MyFavoriteIdentifier);
						emptyBook.setMostErrorIdentifier(MostErrorIdentifier);
						emptyBook.setMostErrorCount(MostErrorCount);
						emptyBook.setRank(Rank);
						if (QuestionBaseDictionary == null)
						{
							Log.d(DEV, "qParser");
							QuestionBaseDictionary = qParser.getQuestionBaseDictionary();
							emptyBook.initial(QuestionBaseDictionary);
						} else {
							Log.d(DEV, "by intent");
							emptyBook.initial(QuestionBaseDictionary);
						}
						// This branch appends the question pages to the pages read from the index;
						// the alternative branch replaces them.
						loadedData.ProcedureSliceList.addAll(emptyBook.getProcedureSliceList());
						loadedData.QuestionBaseDictionary = QuestionBaseDictionary;
						
						if (Config.isLeaderExam)
	                	{
	      		          loadedData.motherBoardWidth = emptyBook.getMotherBoardWidth();
	      		          loadedData.motherBoardHeight = emptyBook.getMotherBoardHeight();
	                	} else {
	      		          loadedData.motherBoardWidth = emptyBook.getMotherBoardWidth();
	      		          loadedData.motherBoardHeight = emptyBook.getMotherBoardHeight();
	                	}
	
						loadedData.thumbnail = emptyBook.getThumbnail();	
						loadedData.thumbnailView = emptyBook.getThumbnailView();
			        	loadedData.pageTurnMode = "left";
			        	loadedData.alertMessage = new AlertMessage(activity);
			        	loadedData.recordState = GlobalSetting.RecordState.on;
			        	// Leader exams follow the intent for recording, and raise both versions to
			        	// "1.4" only when examinesRecord is set; other books always use "1.4".
			        	if (Config.isLeaderExam)
			        	{
			        		if (recordStateByIntent.equals("off"))
							{
								loadedData.recordState = GlobalSetting.RecordState.off;
							} else {
								loadedData.recordState = GlobalSetting.RecordState.on;
							}
							
	
			        		Config.examinesRecord = examinesRecord;
			        		if (examinesRecord)
			        		{		
		   							Config.indexXmlVersion = "1.4";
		   							Config.operationRecordVersion = "1.4";
			        		}
			        	} else {
				        	Config.examinesRecord = true;
				        	Config.indexXmlVersion = "1.4";
				        	Config.operationRecordVersion = "1.4";
			        	} 
			        	
			        	loadedData.orderedQuestionList = emptyBook.getOrderedQuestionList();
			        	loadedData.serialNumList = emptyBook.getSerialNumList();
			        	loadedData.ErrorCount = 1;
						Log.d("rrr", "orderedQuestionList size=" + loadedData.orderedQuestionList.size());
			        	GlobalSetting.isRandomQuestion = true;
	
			        	// buttonNum is 4 for favourite or most-error review and 5 for a normal
			        	// leader exam, plus one when the language switch button is shown.
			        	if (Config.isLeaderExam) 
			        	{
			        		if (GlobalSetting.isMyFavorite || GlobalSetting.isMostError)
			        		{
			        			Config.buttonNum = 4;
			        			Log.d(DEV, "isLeaderExam GlobalSetting.isMyFavorite or GlobalSetting.isMostError");
			        			
			        			if (controller != null && (controller.buttonController.languageSwitchButton != null) && GlobalSetting.showSwitchLangButton)
			        			{
			        				Config.buttonNum = 5;	
			        			}
			        		} else {
				                Config.buttonNum = 5;
				                Log.d(DEV, "isLeaderExam normal");
				                if (controller != null && (controller.buttonController.languageSwitchButton != null) && GlobalSetting.showSwitchLangButton)
				                {
				                	Config.buttonNum = 6;		                	
				                }
			        		}
			            }
					} else {
						QuestionBaseXmlPaser qParser2 = new QuestionBaseXmlPaser(activity);
						if (QuestionBaseDictionary == null)
						{
							Log.d(DEV, "QuestionBaseDictionary=null");
				       		saxFactory = SAXParserFactory.newInstance();
				       		saxParser = saxFactory.newSAXParser();
							saxParser.parse(new File(Config.getTargetDirectoryPath() + File.separator + "QuestionBase.dat"), qParser2);
						} else {
							Log.d(DEV, "QuestionBaseDictionary!=null");
						}
						
						// This branch also fixes the orientation: portrait for leader exams,
						// landscape otherwise.
						if (Config.isLeaderExam) {
							
							((Activity) activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							((Activity) activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						emptyBook = new RandomQuestionBook(activity);
						if (questionList != null) emptyBook.setQuestionList(questionList);				
						emptyBook.setMyFavoriteIdentifier(MyFavoriteIdentifier);
						emptyBook.setMostErrorIdentifier(MostErrorIdentifier);
						emptyBook.setMostErrorCount(MostErrorCount);
						emptyBook.setRank(Rank);
						if (QuestionBaseDictionary == null)
						{
							Log.d(DEV, "qParser");
							QuestionBaseDictionary = qParser2.getQuestionBaseDictionary();
							emptyBook.initial(QuestionBaseDictionary);
						} else {
							Log.d(DEV, "by intent");
							emptyBook.initial(QuestionBaseDictionary);
						}
						loadedData.ProcedureSliceList = emptyBook.getProcedureSliceList();
						loadedData.QuestionBaseDictionary = qParser2.getQuestionBaseDictionary();
			          loadedData.motherBoardWidth = emptyBook.getMotherBoardWidth();
			          loadedData.motherBoardHeight = emptyBook.getMotherBoardHeight();
		              loadedData.thumbnail = emptyBook.getThumbnail();
		              loadedData.thumbnailView = emptyBook.getThumbnailView();
			        	loadedData.pageTurnMode = "left";
			        	loadedData.alertMessage = new AlertMessage(activity);
			        	loadedData.recordState = GlobalSetting.RecordState.on;
			        	if (Config.isLeaderExam)
			        	{
			        		if (recordStateByIntent.equals("off"))
							{
								loadedData.recordState = GlobalSetting.RecordState.off;
							} else {
								loadedData.recordState = GlobalSetting.RecordState.on;
							}
							
							
			        		Config.examinesRecord = examinesRecord;
			        	} else {
			        		Config.examinesRecord = true;
			        	}
	
			        	loadedData.orderedQuestionList = emptyBook.getOrderedQuestionList();
			        	loadedData.ErrorCount = 1;
						Log.d("rrr", "orderedQuestionList size=" + loadedData.orderedQuestionList.size());
			        	GlobalSetting.isRandomQuestion = true;
			        	if (Config.isLeaderExam)
			        	{
			        		if (GlobalSetting.isMyFavorite || GlobalSetting.isMostError)
			        		{
			        			Config.buttonNum = 4;
			        			Log.d(DEV, "isLeaderExam GlobalSetting.isMyFavorite or GlobalSetting.isMostError");
			        			if (controller != null && (controller.buttonController.languageSwitchButton != null) && GlobalSetting.showSwitchLangButton)
			        			{
			        				Config.buttonNum = 5;		        				
			        			}
			        		} else 	{	
			        			Log.d(DEV, "isLeaderExam Test");
			        			Config.buttonNum = 5;
				                if (controller != null && (controller.buttonController.languageSwitchButton != null) && GlobalSetting.showSwitchLangButton)
				                {
				                	Config.buttonNum = 6;			                	
				                }		        		
			        		}
			        	}
			        	qParser = qParser2;
					}  
	        		
	        		// After copying, the parser and the question book release their lists and the
	        		// SAX objects are dropped.
	        		if(qParser!=null)
	        			qParser.release();
					emptyBook.releaseAllList();
					emptyBook = null;		        	
	
		       		saxFactory = null;
		       		saxParser = null;
					return true;
				} catch (ParserConfigurationException e) {
					Log.e(DEV, "not randomQuestion");
					Config.opRecordShowWrongQuestion = false;
					return false;
				} catch (SAXException e) {
					Log.e(DEV, "not randomQuestion");
					Config.opRecordShowWrongQuestion = false;
					return false;
				} catch (IOException e) {
					Log.e(DEV, "not randomQuestion");
					Config.opRecordShowWrongQuestion = false;
					return false;
				}		
			}
			
			saxFactory = null;
       		saxParser = null;
		}
		catch(ParserConfigurationException e)
		{
			e.printStackTrace(); 
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		}
		catch(SAXException e)
		{
			e.printStackTrace(); 
			Log.e(DEV, "SAXException " + e.toString());
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		}
		
		return true;
	}
	
	boolean hasBookMarkXML = false;
	/**
	 * Reads the PDF outline from assets in single-book builds, otherwise from bookmark.dat or,
	 * failing that, bookmark.xml. With neither file it returns early, leaving hasBookMarkXML
	 * false; errors are only logged.
	 */
	public void parsePDFBookMarkXml()
	{
		
		try {
			saxFactory = SAXParserFactory.newInstance();
			saxParser = saxFactory.newSAXParser();
			BookMarkXmlParser bookMarkXmlParser = new BookMarkXmlParser(activity);
			
			
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				saxParser.parse(getAssets().open("bookmark.xml"), bookMarkXmlParser);
			}
			else
			{				
				
				File bookMarkXMLFile = new File(Config.getTargetDirectoryPath() + File.separator + "bookmark.dat");
				if(!bookMarkXMLFile.exists())
				{
					Log.d(DEV, bookMarkXMLFile.getAbsolutePath() + " not exist.");
					bookMarkXMLFile = new File(Config.getTargetDirectoryPath() + File.separator + "bookmark.xml");
					
					if(!bookMarkXMLFile.exists())
					{
						return;
					}		
				}
				
				FileInputStream fin = new FileInputStream(bookMarkXMLFile);
				try {
					saxParser.parse(fin, bookMarkXmlParser);
				} finally {
					fin.close();
				}
			}
				
			// The flag is set only after a successful parse, so the gallery sets up the bookmark
			// menu only when a list exists.
			loadedData.pdfbookMarkList = bookMarkXmlParser.BookmarkList;
			hasBookMarkXML = true;
			
		} catch (Exception e) { Log.e(DEV, "parseBookMarkXml error");}
	}
	
	/**
	 * Returns true when eBookDoorLock, decrypted with Config.AESKey, equals id; any decryption
	 * error counts as locked.
	 */
	public boolean isBookDoorLock(String id, String eBookDoorLock)
	{
		boolean isBookDoorLock = false;
		try {
			Log.d(DEV, "check eBookDoorLock");
			if (id.equals(AESEncryptor.decrypt(Config.AESKey, eBookDoorLock) ))
			{
				isBookDoorLock = true;
			} else {
				Log.d(DEV, "decrypt not equal, enter password");
			}
		} catch (Exception e) {
			Log.e(DEV, "AESEncryptor error " + e.toString());
			e.printStackTrace();
		}
		return isBookDoorLock;
	}

	/**
	 * Writes the session start record with placeholder login values. MaterialID is the last path
	 * segment plus Config.FileExtension, so ".../abc" becomes "abc.<ext>", and StartTime uses the
	 * pattern "yyyy/MM/dd a hh:mm:ss".
	 */
	@SuppressLint("SimpleDateFormat") 
	public void initialRecord_A()
	{
		String LoginID = "-";
		String LoginName = "-";
		String MaterialID = "";
		if ((Config.getTargetDirectoryPath() != null))
		{ 
			try {
				// A failure building MaterialID leaves it empty.
				MaterialID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1, Config.getTargetDirectoryPath().length()) + "." + Config.FileExtension;	
			} catch (Exception e) {}
			
		}
		
		String EndTime = "";
		String Status = "Y";
		String CourseID = "";
		Calendar now = Calendar.getInstance();
		SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		String StartTime = nowdate.format(now.getTime());
		controller.recordOperation.setJalsaNorDic(LoginID, LoginName, MaterialID, StartTime, EndTime, Status, CourseID,"");
	}
	
	/**
	 * Returns true when the current time, in .NET ticks, is past the index's reading due day; a
	 * due day of 0 or a missing one never expires.
	 */
	public boolean isReadingDueDay()
	{
		boolean isDue = false;
		//.NET ticks 起算基準 (0001/01/01 至 1970/01/01)
		BigInteger dotNetBase = new BigInteger("621355968000000000");
		//加上8小時時差
		long nowMillis = new Date().getTime() + 28800000L;
		Log.d("DueDay", "t=" + nowMillis + "   getTime=" + new Date().getTime());
		// Appending "0000" multiplies the milliseconds by 10,000, turning them into 100-nanosecond
		// ticks: 1,500 ms becomes 15,000,000 ticks before the base is added.
		BigInteger currentTime = dotNetBase.add(new BigInteger(String.valueOf(nowMillis) + "0000"));
		if (indexXmlPaser.getReadingDueDay() != null)
		{
			BigInteger bookTime = new BigInteger(indexXmlPaser.getReadingDueDay());
			Log.d("DueDay", "bookTime=" + bookTime + "   currentTime=" + currentTime);
			if (currentTime.compareTo(bookTime) == 1 && bookTime.compareTo(new BigInteger("0")) != 0)
			{
				isDue = true;
			}
		}
		return isDue;
	}
	
	/**
	 * Counts the evaluation period from the first opening. The first call writes today's date to
	 * curday.dat and returns false; later calls return true once start day plus DaysToEvaluate is
	 * on or before now. A missing, empty or "0" period never expires.
	 */
	public boolean isDaysToEvaluate()
	{
		if (indexXmlPaser.getDaysToEvaluate() == null || indexXmlPaser.getDaysToEvaluate().equals("") || indexXmlPaser.getDaysToEvaluate().equals("0"))
		{
			return false;
		}
		
		Calendar now = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
		String currentDate = dateFormat.format(now.getTime());
		File dayToEvaluateFile = new File(Config.getTargetDirectoryPath() + "/curday.dat");
		
		if (!dayToEvaluateFile.exists())
		{
			//第一次開啟時記錄起始日期
			Log.d("isDaysToEvaluate", "currentDate=" + currentDate);
			try {
				// The date is stored as a serialized String and read back with ObjectInputStream
				// below.
				FileOutputStream fileOut = new FileOutputStream(dayToEvaluateFile);
				ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
				objectOut.writeObject(currentDate);
				objectOut.close();
				fileOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		try {
			int dayToEvaluate = Integer.parseInt(indexXmlPaser.getDaysToEvaluate());
			FileInputStream fileIn = new FileInputStream(dayToEvaluateFile);
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			String fileDate = (String) objectIn.readObject();
			objectIn.close();
			Date startDate = dateFormat.parse(fileDate);
			Calendar limitCalendar = Calendar.getInstance();
			limitCalendar.setTime(startDate);
			Log.d("isDaysToEvaluate", "dayToEvaluate=" + dayToEvaluate);
			// The default lenient Calendar rolls past the end of the year, so day-of-year 360 plus
			// 10 becomes day 5 of the next year.
			limitCalendar.set(Calendar.DAY_OF_YEAR, limitCalendar.get(Calendar.DAY_OF_YEAR) + dayToEvaluate);
			Log.d("isDaysToEvaluate", "limitCalendar=" + dateFormat.format(limitCalendar.getTime()));
			Log.d("isDaysToEvaluate", "now=" + dateFormat.format(now.getTime()));
			return limitCalendar.compareTo(now) <= 0;
		} catch (FileNotFoundException e) {
			Log.e(DEV, "FileNotFoundException " + e.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException " + e.toString());
		} catch (ClassNotFoundException e) {
			Log.e(DEV, "ClassNotFoundException " + e.toString());
		} catch (ParseException e) {
			Log.e(DEV, "ParseException " + e.toString());
		}
		return false;
	}
	
	/**
	 * Returns true when the trial has ended, or when neither the SAX index nor bookXmlDecoder is
	 * available. Only for a SAX index with CanCheckExpire "1" is the end compared with now, and
	 * CheckExpireDay becomes 1; without that setting it becomes -1 and the book stays valid.
	 */
	public boolean isInvalidEndTrail()
	{
		boolean isInvalid = true;
		if (Config.useSAXPaser)
		{
			if (indexXmlPaser.getCanCheckExpire() != null && indexXmlPaser.getCanCheckExpire().equals("1"))
			{
				GlobalSetting.CheckExpireDay = 1;
				BigInteger dotNetBase = new BigInteger("621355968000000000");
				long nowMillis = new Date().getTime() + 28800000L;
				BigInteger currentTime = dotNetBase.add(new BigInteger(String.valueOf(nowMillis) + "0000"));
				BigInteger bookTime = new BigInteger(indexXmlPaser.getEndTrail());
				// Valid while the current ticks are not past the end, or when the end is 0.
				if (currentTime.compareTo(bookTime) != 1 || bookTime.compareTo(new BigInteger("0")) == 0)
				{
					isInvalid = false;
				}
			}
			else
			{
				GlobalSetting.CheckExpireDay = -1;
				isInvalid = false;
			}
		}
		else if (bookXmlDecoder != null)
		{
			BigInteger dotNetBase = new BigInteger("621355968000000000");
			long nowMillis = new Date().getTime() + 28800000L;
			BigInteger currentTime = dotNetBase.add(new BigInteger(String.valueOf(nowMillis) + "0000"));
			BigInteger bookTime = new BigInteger(bookXmlDecoder.getEndTrail());
			if (currentTime.compareTo(bookTime) != 1 || bookTime.compareTo(new BigInteger("0")) == 0)
			{
				isInvalid = false;
			}
		}
		return isInvalid;
	}

	/**
	 * Listens for the local "RequestAuth" broadcast and opens the Google account chooser.
	 */
	private class YoutubeUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("RequestAuth")) {
        		GoogleAccount.getSelf().chooseGoogleAccount();
        	}
        }
    }
	
	/**
	 * Loads the book's music, sets looping and volume, then starts and immediately pauses it, so
	 * the player is ready but silent until something resumes it; nothing happens when loading
	 * fails.
	 */
	public void loadBackGroundMusic()	
	{
		if(controller.backgroundMusicController.loadSound(loadedData.BackgroundMusicFileName))
		{
			controller.backgroundMusicController.SoundPlayer.setLooping(true);
			Log.d("MusicVolume", "loadedData.BackgroundMusicVolume=" + loadedData.BackgroundMusicVolume);
			controller.backgroundMusicController.setSoundVolume(loadedData.BackgroundMusicVolume);
			controller.backgroundMusicController.playSound(false);
			controller.backgroundMusicController.SoundPlayer.pause();
	    }
	}
	
	/**
	 * Sizes every slice to the display minus 60 on each axis; a 1280x800 display gives 1220x740 in
	 * both the bounds and the initial target size.
	 */
	private void randomQuestionLoadedDataUpdate()	
	{
 	    Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        loadedData.motherBoardWidth = display.getWidth() - 60;
        loadedData.motherBoardHeight = display.getHeight() - 60; 
        for (int i=0;i<loadedData.ProcedureSliceList.size();i++)
        {
        	GeneralProcedureSlice gps = loadedData.ProcedureSliceList.get(i);
        	gps.motherboardDictionary.put("Bounds.Size.Width", loadedData.motherBoardWidth);
        	gps.motherboardDictionary.put("Bounds.Size.Height", loadedData.motherBoardHeight);
        	gps.motherboardDictionary.put("InitialTargetSize.Width", loadedData.motherBoardWidth);
        	gps.motherboardDictionary.put("InitialTargetSize.Height", loadedData.motherBoardHeight);
        	
        }
	}

	/**
	 * Builds the note-source choice list: entry 0 is the local notes and entries 1..n the network
	 * notes, so all three arrays hold n+1 items. It then shows dialog 2.
	 */
	public void netNoteListView(List<Object> noteList){
		Log.d(DEV, "netNoteListView");
		if(noteList != null 
		&& noteList.size() > 0){
			int totalnum = noteList.size() + 1;
			fileItem = new CharSequence[totalnum];
			pathList = new String[totalnum];
			noteTitleList = new String[totalnum];
			
			if(Config.StringsDic.containsKey("local"))
				fileItem[0] = Config.StringsDic.get("local");
			else
				fileItem[0] = "本地端";
			for(int i = 0; i < noteList.size(); i++){
				String title = ((HashMap<String, String>) noteList.get(i)).get("title").toString();
	            // Keeps the text between the first and second underscore, so "x_Chapter1_y" gives
	            // "Chapter1", and a title without two underscores throws; date, author and device
	            // are then added around it.
	            title = title.substring(title.indexOf("_")+1,title.length());
	            title = title.substring(0,title.indexOf("_"));
	            if(((HashMap<String, String>) noteList.get(i)).containsKey("date"))
	            	title = ((HashMap<String, String>) noteList.get(i)).get("date").toString() + " - " + title;
				
				if(((HashMap<String, String>) noteList.get(i)).containsKey("author"))
					title += " - " + ((HashMap<String, String>) noteList.get(i)).get("author").toString();
				
				if(((HashMap<String, String>) noteList.get(i)).containsKey("device"))
					title += " (" + ((HashMap<String, String>) noteList.get(i)).get("device").toString() + ")";
				
				fileItem[i + 1] = title;
				pathList[i + 1] = ((HashMap<String, String>) noteList.get(i)).get("path").toString();
				if(((HashMap<String, String>)noteList.get(i)).containsKey("title"))
				{
					noteTitleList[i + 1] = ((HashMap<String, String>)noteList.get(i)).get("title").toString();
				}
				else
				{
					noteTitleList[i + 1] = "";
				}
			}
		} else {
			int totalnum = 1;
			fileItem = new CharSequence[totalnum];
			pathList = new String[totalnum];
			noteTitleList = new String[totalnum];
			fileItem[0] = "本地端";
		}
		
		((Activity) activity).showDialog(2);
		
	}
	
	/**
	 * Builds the note-source dialog for id 2 from the arrays filled by netNoteListView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(Config.StringsDic.get("choiceNoteSource"));
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
							// Choosing a network note records an import, remembers its title and
							// downloads it; choosing entry 0 switches back to local notes.
							if(which != 0)
							{
								upLoadTinCanRecode("Import", controller.CurrentSlice,noteTitleList[which]);
								controller.currentNoteTitle = noteTitleList[which];
								downloader = new DownLoader(activity, pathList[which]);
								downloader.downloadSaveFileToSDCardByBook();
							}
							else
							{
								upLoadTinCanRecode("Import", controller.CurrentSlice,fileItem[0].toString());
								controller.noteSource = GlobalSetting.NoteSource.download;
								controller.changeNoteSource();
							}
					}
				};		
					
				// The preselected item is the note currently in use, found by title.
				builder.setSingleChoiceItems(fileItem, noteTitleToCheckedItem(controller.currentNoteTitle, noteTitleList), listener);

				final DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						// removeDialog discards the cached dialog, so the next showDialog(2)
						// rebuilds it with the latest list.
						removeDialog(2);
					}
				};
				builder.setPositiveButton("close", btnListener);
				dialog = builder.create();
				break;
			default:
				break;
		}
		return dialog;
	}
	
	/**
	 * Sends "Note" plus action, for example "NoteImport", only when TinCanRecode is on, creating
	 * the uploader on first use.
	 */
	private void upLoadTinCanRecode(String action, int page, String noteID)
	{
		if(Config.TinCanRecode)
		{
			if(controller.tinCanUpLoader == null)
			{
				controller.tinCanUpLoader = new TinCanUpLoader(this);
			}
			controller.tinCanUpLoader.upLoadRecode("Note"+action, new NoteJsonObject(action, "Note", page,noteID));
		}
	}
	
	// 根據目前使用之筆記的title去檢查被選的項目
	private int noteTitleToCheckedItem(String currentNoteTitle, String[] noteTitleList){
			// Returns the index whose title equals the current note title, or 0 (the local entry)
			// when either input is empty or nothing matches.
			if(currentNoteTitle == null || currentNoteTitle.length() == 0)
				return 0;
			if(noteTitleList == null || noteTitleList.length == 0)
				return 0;
			for(int i = 0; i < noteTitleList.length; i++){
				if(currentNoteTitle.equals(noteTitleList[i]))
					return i;
			}
			return 0;
	}
}
