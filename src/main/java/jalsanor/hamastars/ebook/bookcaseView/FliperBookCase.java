/*
 * Shows the books of one category folder as shelf layers in one ViewFlipper and as a scrolling
 * detail list in another, beneath a top bar chosen by Config.bookCaseBarVersion. onCreate resolves
 * the folder into RootDirectory and builds the bar. It then fills XmlList through loadBookList and
 * reloadAllBook, either inline or on a worker that posts numbered messages to loadingThread.
 * buildBookCase and reBuildBookCase recreate the pages and the detail view, after which
 * initialBook places each XmlList entry and merges books still in DownloadQueue. Static fields
 * such as bookList, bookCache and ImgObjDic are shared with other classes. onDestroy and
 * reBuildDownloadQueue carry the download queue across launches through SharedPreferences.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Process;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import java.util.Date;
import java.util.Locale;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.Loader.BookListSAXParser;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.utility.FileOperation;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import jalsanor.hamastars.R;
import com.tellara.lcdecrypt.LCdecrypt;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import java.io.FileOutputStream;
import java.io.OutputStream;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.database.SellingBookData;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import java.io.BufferedInputStream;
import jalsanor.hamastars.ebook.utility.LoginDialog;


/**
 * FliperBookCase UI
 * 
 * @StoryLine Initial and create the content of the top row, and the
 * bookcase.
 */

public class FliperBookCase extends Activity {
	String url;
	/**
	 * Root layout passed to setContentView in onCreate. The flippers, the moving book, the top bar
	 * and every popup view are added to it. Later additions draw above earlier ones, which is why
	 * overlays also call bringToFront.
	 */
	public  RelativeLayout filperbookcase;
	private RelativeLayout EditBookLayout;
	private CustomWindow EditBookWindow;
	/**
	 * Static, so MovingBook and other classes reach the same list. loadBookList replaces it with
	 * the booklist.dat of RootDirectory. finishMoving swaps its entries in step with XmlList
	 * before writing it back.
	 */
	public static BookListXml bookList;
	/**
	 * Filled only when isEBagCombineEBook is set and isEBagInBookMark is not, from the
	 * booklist.dat under the Config.ElectronicBookmarks folder.
	 */
	public static BookListXml MarkbookList;
	/**
	 * Books per shelf layer, recomputed before each build as ScreenWidth / (bookWidth + 2 *
	 * imageGap); for example 800 / (100 + 2 * 10) gives 6. It is the divisor in every layer and
	 * slot calculation, so it must stay above zero.
	 */
	private int layerBookNum;
	/**
	 * Pixel height of one shelf layer. onCreate picks it by platform and density, initialBookcase
	 * forces 210 when the marquee is enabled, and MovingBook uses it as the vertical grid step.
	 * Because it is static, the last value carries into later instances.
	 */
	public static int layerHeight;
	/**
	 * Used by the import dialog to unpack the selected files; onPause dismisses its progress
	 * dialog when both exist.
	 */
	private Unzipper unipper;
	/**
	 * Folder of the current category. reloadAllBook treats each direct subfolder as one book, and
	 * loadBookList reads booklist.dat from it.
	 */
	File RootDirectory;
	/**
	 * Scratch result of listFiles shared by reloadAllBook and modifyDirectory; each call
	 * overwrites it.
	 */
	File[] file;
	/**
	 * Paths offered by the import dialog, indexed like fileItem and selected.
	 */
	private String[] pathList;
	private ImageView logo, leftLogobar, rightLogobar, Logobar,categoryButton,normalButton,conferenceButton,preConferenceButton,detailButton,closeButton;
	private LinearLayout leftMarginButtonLinearLayout,rightMarginButtonLinearLayout;
	private Button btnBackToCategory;
	private Button btnBookCaseSwitch;
	private RelativeLayout topBarLayout;
	private MarqueeLayer marqueeLayout;
	private SearchBar detailSearchBarLayout;
	/**
	 * Replaced on every initialBookDetail call, so updateDetailArea always reaches the detail view
	 * built last.
	 */
	public BookCaseDetailView bookcaseDetailLayout;
	private SearchBar bookcaseSearchBarLayout;
	// =====button=====
	private BlackTextButton bookStore,btnLogin;
	/**
	 * Created in onCreate only when Config.fliperBookCaseLoadThreadEnable is set. loadingThread
	 * cases 2, 3, 5 and 6, buildSearchedBook, removeSearchedBook and the isNewtonCase paths all
	 * call it, so those paths depend on that flag.
	 */
	ProgressDialog pd;
	public static int cameraPort;
	/**
	 * Static translucent copy of a cover that follows a drag. onCreate and onConfigurationChanged
	 * each add a fresh one to filperbookcase when the normal shelf view is enabled.
	 */
	public static MovingBook movingBook;
	public static ArrayList<CharSequence> Categories = new ArrayList<CharSequence>();
	public Spinner categoriesapaner;
	// =====Resolution===== 
	public static int logoWidth = 183, logoBarHeight = 43, buttonWidth = 70, createbuttonWidth = 120;
	/**
	 * Set in onCreate. Tablets use 15 / Config.scaledTextValue, 18 with autoFitBookCaseBarHeight,
	 * or 15 at high densities; phones use 12. initialCreateVideoButton applies it.
	 */
	public static float buttonTextSize = 12f;
	
	// =====View parameter=====
	RelativeLayout.LayoutParams categoryParams, categoryParamsV2,settingButtonParams, normallButtonParams, textParams, logoBarParams, rightLogoBarParams,detailButtonParams,closeButtonParams, loginButtonParams;
	RelativeLayout.LayoutParams createBookParams;
	RelativeLayout.LayoutParams  bookStoreButtonParams, bookStoreLeftButtonParams;
	/**
	 * Heights of the marquee and search bar on the current page. Both are reset to 0 at the top of
	 * initialBookcase and push the first layer below those bars; initialBookDetail also overwrites
	 * searchBarParamsHeight.
	 */
	int marqueeParamsHeight,searchBarParamsHeight;
	
	// =====Class=====
	public static Loader loader;
	/**
	 * Static, created once in onCreate when still null. Its bookWidth, bookHeight and imageGap
	 * size every layer, the moving book and the drag grid, so it must exist before buildBookCase
	 * or initialBook run.
	 */
	public static BookCache bookCache;
	/**
	 * Set to this in onCreate and cast back to Activity wherever finish or startActivity is
	 * needed.
	 */
	public Context activity;
	/**
	 * Created in onCreate unless Config.isEBag is set; the back button listener releases it before
	 * finishing.
	 */
	private CommonThread commonThread;
	MaterialView materialView;
	SettingView settingView;
	 SAXParserFactory SaxFactory;
	 /**
	  * Shared by addAllInformation and addAllInformationConference. It stays null if parser setup
	  * in onCreate threw, since that failure is only logged.
	  */
	 SAXParser SaxParser;
	//xml parsing
	SaxXmlParser saxHandler;
	/**
	 * Reused for every index2.dat parse, so its getters are read right after each parse, before
	 * the next book overwrites them.
	 */
	SaxXmlParserConference saxConferenceHandler;
	/**
	 * When null or empty, initialDetailBooking builds its detail view without a keyword.
	 */
	String currentSearchKeyword;
	private CharSequence[] fileItem;
	/**
	 * Checked state of each import dialog row, written by the multi-choice listener and read when
	 * OK is pressed.
	 */
	private boolean[] selected;
	/**
	 * Static. onCreate starts from Config.IsGoEzB_BookCase and lets the matching extra override
	 * it; onDestroy resets it to false.
	 */
	public static boolean IsGoEzB_BookCase = false;
	/**
	 * Static, so a value from an earlier launch remains when a later intent lacks the
	 * DefaultUserID or DefaultPassword extra. The store, assign and login buttons copy them into
	 * GlobalSetting before opening the login dialog.
	 */
	private static String defaultUserID  = null,defaultPassword = null;
	
	/**
	 * Static pointer to the instance that ran onCreate last, handed to MaterialView so it can call
	 * back into the shelf.
	 */
	public  static FliperBookCase fliperBookCase;
	/**
	 * Static detail ScrollView, replaced by buildBookCase and reBuildBookCase.
	 */
	public static  ScrollView ScrollByBookImage;
	/**
	 * Created only by the isEBag bar; the spinner listener writes the chosen bookcase name into
	 * it.
	 */
	private TextView CaseTitle; 

	/**
	 * loadingThread switches on the literal numbers 1 to 11 while senders pass ordinal(), so each
	 * constant's position must keep matching its case label. Inserting or reordering constants
	 * would send the wrong action.
	 */
	private enum loadingThreadAction {
		/*!< Used for declare the loading thread message's index.*/
		DO_NOTHING, /*!< Index = 0, do nothing.*/
		BUILD_BOOK_CASE, /*!< Index = 1, build book case.*/
		SHOW_PROGRESS_DIALOG, /*!< Index = 2, show progress dialog.*/
		HIDE_PROGRESS_DIALOG, /*!< Index = 3, hide progress dialog.*/
		REBUILD_BOOK_CASE_WITH_KEYWORD, /*!< Index = 4, rebuild book case with keyword.*/
		SET_PROGRESS_DIALOG_MESSAGE, /*!< Index = 5, set progress dialog message.*/
		SET_PROGRESS_DIALOG_TITLE, /*!< Index = 6, set progress dialog title.*/
		START_INITIAL_DETAIL_THREAD, /*!< Index = 7, start intial detail view thread.*/
		INITIAL_BOOK, /*!< Index = 8, add books view.*/
		CLEAN_ALL_BOOK, /*!< Index = 9, clean all books.*/
		REQUEST_FLIPPER_DETAIL_LAYOUT, /*!< Index = 10, request detail layout send to flipper layout.*/
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD /*!< Index = 11, rebuild book case without keyword.*/
	}
	/**
	 * Shelf layers of every page in creation order. initialBookcase appends prepareLayer layers
	 * per call, so callers clear the list first. initialBook finds a book's layer as index /
	 * layerBookNum, counting across pages.
	 */
	private ArrayList<BookCaseLayer> Layrlist = new ArrayList<BookCaseLayer>();
	final String DEV = "FliperBookCase";
	
	/**
	 * Initial Spinner selection in the isEBag bar.
	 */
	private int defaultBookCase = 0;
	/**
	 * Index of the shelf page on screen; FlingNext and FlingPrev keep it between 0 and totalCase -
	 * 1.
	 */
	private int currentCase = 0;
	/**
	 * Shelf page count: XmlList.size() divided by books per page and rounded up, never below 1.
	 */
	private int totalCase = 1;
	/**
	 * Layers per page: one more than the whole list needs, raised to prepareLayerDefault when
	 * smaller. layerBookNum * prepareLayer then always exceeds XmlList.size(), so the page count
	 * comes out as 1 outside the fliperEnable path.
	 */
	private int prepareLayer = 7;
	private final int prepareLayerDefault = 7;
	/**
	 * When true, buildBookCase counts pages with a fixed 7 layers each rather than prepareLayer.
	 */
	private boolean fliperEnable = false;

	/**
	 * Read from SharedPreferences in onCreate and passed to every BookCaseDetailView to choose
	 * which text fields it shows.
	 */
	private boolean isShowAuthor = true,isShowBookName = true,isShowOutline = true,isShowIntroContent = true;
	
	/**
	 * Books on the shelf now, in shelf order: index i sits on layer i / layerBookNum at slot i %
	 * layerBookNum. A search replaces it with a filtered list, and removeSearchedBook restores it.
	 */
	public ArrayList<BookXmlData> XmlList = new ArrayList<BookXmlData>();
	/**
	 * Unfiltered snapshot. reloadAllBook clones XmlList into it as a shallow copy sharing the same
	 * BookXmlData objects, and buildSearchedBook filters from it. In AllSearch mode loadBookList
	 * fills it from the root booklist.xml.
	 */
	public ArrayList<BookXmlData> XmlListBack = new ArrayList<BookXmlData>();
	
	/**
	 * From the "rurl" extra; when set, the back key opens it with ACTION_VIEW after finishing.
	 */
	private String returnUrl = null;
	
	//螢幕尺吋與解析度的比例
	private double ratio = 1.0;
	/**
	 * Base sizes for the threeButton icons. threeButton multiplies these fields in place, by 2 at
	 * 320 dpi or more and by 1.5 at 240 or more, so 48 by 35 becomes 96 by 70.
	 */
	private int categoryButtonWidth = 48, categoryButtonHeight = 35;
	private int normalButtonWidth = 48, normalButtonHeight = 35;
	private int detailButtonWidth = 47, detailButtonHeight = 35;
	private int closeButtonWidth = 48, closeButtonHeight = 35;
	//相對裝置螢幕大小的比例
	private float scaledRatio = 1.0f;
	/**
	 * Widths of the isEBag side bars. They start at 0 and are not changed in this class, so the
	 * middle bar spans the whole screen width.
	 */
	private int leftWidth = 0;
	private int rightWidth = 0;
	/**
	 * 1 shows the shelf flipper and 0 the detail flipper, as applied by setCategoryView. onPause
	 * saves it to Config.BookCaseCategoryState and onCreate reads it back. The "CategoryState"
	 * preference can override that, and most bar versions then take
	 * SettingView.setupData.BookCaseCategoryState.
	 */
	public int categoryState = 1;
	// =====Fliper and Book Control=====
	private RelativeLayout.LayoutParams logoParams = null;
	/**
	 * Whether covers can be dragged. Cleared when any download is queued, during a search and for
	 * isNewtonCase; removeSearchedBook restores it outside isNewtonCase.
	 */
	private boolean bookMovable = true;
	private boolean bookLongClickable = true;
	/**
	 * Set when the intent carries an "AllSearch" key, whatever its value. The list then comes from
	 * the root booklist.xml and reloadAllBook is skipped.
	 */
	private boolean isAllsearch = false;
	/**
	 * From the "IsNewtonCase" extra. Books cannot be moved or long-clicked, layers get number
	 * badges, and only the visible view is filled, the detail view through initialDetailBooking.
	 */
	private boolean isNewtonCase = false;
	/**
	 * From the "DefaultShowCreateBookView" extra. After the BUILD_BOOK_CASE message, the creation
	 * flow opens through createBook.onClick(null).
	 */
	public boolean DefaultShowCreateBookView = false;
	
	/**
	 * Created during field initialisation on the thread that constructs the activity, which is the
	 * main thread, so handleMessage runs there. Worker threads post these numbers so all view
	 * changes happen on that thread.
	 */
	public Handler loadingThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// BUILD_BOOK_CASE rebuilds pages and the detail view, then refreshes the view icons
			// for bar version 1. It re-enables the store button only when isHamaBook is set and
			// both GlobalSetting.mgr and the button exist.
			case 1:
				buildBookCase();
				if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
				{
					setCategoryView();
				}
				if(Config.isHamaBook)
					if(GlobalSetting.mgr != null)
						if(bookStore != null)
							bookStore.setEnabled(true);
				// The listener ignores its View argument, so null is passed.
				if (DefaultShowCreateBookView) {
					if (createBook != null) {
						createBook.onClick(null);
					}
				}
				break;
			// SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG; pd must already exist, which only the
			// threaded-load setting provides.
			case 2:
				Log.d("FliperBookCase","ProgressDialog.show");
				pd.show();
				break;
			case 3:
				Log.d("FliperBookCase","ProgressDialog.hide");
				pd.hide();
				break;
			// REBUILD_BOOK_CASE_WITH_KEYWORD: msg.obj carries the keyword String posted by
			// buildSearchedBook, which the new search bars display.
			case 4:
				reBuildBookCase(true, (String) msg.obj);
				if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
				{
					setCategoryView();
				}
				break;
			case 5:
				// SET_PROGRESS_DIALOG_MESSAGE and SET_PROGRESS_DIALOG_TITLE accept any object and
				// use its toString.
				pd.setMessage(msg.obj.toString());
				break;
			case 6:
				pd.setTitle(msg.obj.toString());
				break;
			case 7:
				// START_INITIAL_DETAIL_THREAD runs initialDetailBooking on a fresh thread each
				// time.
				new Thread(initialDetailBooking).start();
				break;
			case 8:
				Log.d("0331","888");
				initialBook();
				break;
			case 9:
				Log.d("0331","999");
				cleanAllBook();
				break;
			case 10:
				// REQUEST_FLIPPER_DETAIL_LAYOUT: a layout built on initialDetailBooking's thread
				// is attached here, replacing the old detail container. Objects of any other type
				// are ignored.
				if(msg.obj instanceof RelativeLayout){
					flipperDetail.removeAllViews();
					flipperDetail.addView((RelativeLayout)msg.obj);
					flipperDetail.requestLayout();
					Log.d("FliperBookCase","flipperDetail layout attached.");
				}
				break;
			case 11:
				// REBUILD_BOOK_CASE_WITHOUT_KEYWORD: full rebuild with an empty keyword, sent
				// after a search is cleared.
				reBuildBookCase(false, "");
				if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
				{
					setCategoryView();
				}
				break;
			}
		}
	};
	
	// =====Listeners=====
	private View.OnClickListener bookStoreListener = new View.OnClickListener(){
		// Store button. When login is required and missing, it fills in the defaults and shows the
		// login dialog. Otherwise it wraps the store page in a single-sign-on URL, appends the
		// device type, records which download is running, opens WebPage and finishes this
		// activity.
		@Override
		public void onClick(View v) {
			if (Config.loginAtBegin && !GlobalSetting.isLogIn) {
				if (defaultUserID != null) {
					GlobalSetting.Account = defaultUserID;
				}
				if (defaultPassword != null) {
					GlobalSetting.PassWord = defaultPassword;
				}
				loginAtBegin(null);
			} else {
				String target;
				// An empty Config.bookstoreUrl falls back to PhoneWeb/BookBox.aspx on HOST_URL.
				if (Config.bookstoreUrl.equals("")) {
					target = Config.HOST_URL + "PhoneWeb/BookBox.aspx";
				} else {
					target = Config.bookstoreUrl;
				}
				GlobalSetting.bookCaseTitleName = Utility.getString(
						"bookStoreMsg", "書店");
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID="
						+ GlobalSetting.Account + "&sPWD="
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)
						+ "&ToURL=" + target;
				
				String commString;
				String deviceType = Config.platForm == GlobalSetting.PlatForm.Phone ? "aph" : "apa";
				if (Config.webpageUrl.indexOf("ToURL") != -1) {
					if (Config.webpageUrl.substring(Config.webpageUrl.indexOf("ToURL") + 5).indexOf("?") != -1) {
						commString = "&dv=" + deviceType;
					} else {
						commString = "?dv=" + deviceType;
					}
				} else {
					// Without a ToURL part, any "?" in the whole URL decides the joiner.
					if (Config.webpageUrl.indexOf("?") != -1){
						commString = "&dv=" + deviceType;
					} else {
						commString = "?dv=" + deviceType;
					}
				}
				
				Config.webpageUrl = Config.webpageUrl + commString;
				
				if (Config.isSinglesignonEnable) {
					if (Config.PackageName.equals("ebook.chiying")) {
						if (!Config.webpageUrl.contains("singlesignon")) {
							Config.webpageUrl = Config.HOST_URL
									+ "singlesignon.aspx?UserID="
									+ GlobalSetting.Account + "&sPWD="
									+ GlobalSetting.PassWord + "&ToURL="
									+ Config.webpageUrl;
						}
					} else {
						if (!Config.webpageUrl.contains("singlesignon")) {
							Config.webpageUrl = Config.HOST_URL
									+ "singlesignon.aspx?UserID="
									+ GlobalSetting.Account + "&sPWD="
									+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)
									+ "&ToURL=" + Config.webpageUrl;
						}
					}
				}
				
				// Remember the position of the book that is still downloading
				if (Config.isEnableOffsetDownload) {
					// Applies only when downloads write straight into their final folder. The
					// first MyDownloadThread that is not paused counts as the running one, and its
					// queue index is stored so onDestroy neither pauses nor saves it.
					if ((!Config.isCreateTempDirectoryOnDownloading) && (DownloadQueue.downloadURLQueue != null) && (DownloadQueue.downloadURLQueue.size() > 0)) {
						int downloadingQueuePosition = -1;
						for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
							Thread downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							if ((downloadThread != null) && (downloadThread instanceof DownLoader.MyDownloadThread)) {
								if (!((DownLoader.MyDownloadThread)downloadThread).isPause()) {
									downloadingQueuePosition = i;
									break;
								}
							}
						}
						// With no running thread the index stays -1 and any earlier bundle is
						// kept.
						if (downloadingQueuePosition >= 0) {
							offsetDownloadingBundle = new Bundle();
							offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingQueuePosition);
						}
					}
				}
				
				Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				// Finishing after the start means back from WebPage does not return to this shelf.
				startActivity(intent);
				((Activity) activity).finish();
			}
		}
	};
	
	private View.OnClickListener bookcasePopListener = new View.OnClickListener(){
		// Back button. For isMeetingHub with offset download and no temp directory, it records the
		// running download the same way as the store button. It then releases commonThread,
		// finishes and plays a slide-out transition.
		public void onClick(View v){
			Log.d("FliperBookCase","finish bookcase.");
			if (Config.isMeetingHub) {
				if (Config.isEnableOffsetDownload) {
					if (!Config.isCreateTempDirectoryOnDownloading) {
						Log.d("FliperBookCase","Detected MeetingHub bookcase, keep downloading queue position.");
						if ((DownloadQueue.downloadURLQueue != null) && (DownloadQueue.downloadURLQueue.size() > 0)) {
							int downloadingQueuePosition = -1;
							for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
								Thread downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
								if ((downloadThread != null) && (downloadThread instanceof DownLoader.MyDownloadThread)) {
									if (!((DownLoader.MyDownloadThread)downloadThread).isPause()) {
										downloadingQueuePosition = i;
										break;
									}
								}
							}
							if (downloadingQueuePosition >= 0) {
								Log.d("FliperBookCase","Downloading queue position is find, position = " + downloadingQueuePosition);
								offsetDownloadingBundle = new Bundle();
								offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingQueuePosition);
							}
						}
					}
				}
			}
			commonThread.release();
			((Activity) activity).finish();
			// overridePendingTransition must follow finish to replace this exit's animation.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	public View.OnClickListener changeConferenceNow = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Acts only when switching from state 0 to 1, then restarts the activity so the shelf
			// is rebuilt for the new conference state.
			if(GlobalSetting.conferenceBookCaseState == 0){
				GlobalSetting.conferenceBookCaseState = 1;
				Log.d("qqq","show 會中");
				setConferenceView();
				FliperBookCase.this.startFliperBookCaseActivity();
			}
			
		}
	};
	
	public View.OnClickListener changeConferencePre = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Mirror of changeConferenceNow, going from state 1 back to 0.
			if(GlobalSetting.conferenceBookCaseState == 1){
				GlobalSetting.conferenceBookCaseState = 0;
				Log.d("qqq","show 會前");
				setConferenceView();
				FliperBookCase.this.startFliperBookCaseActivity();
			}
		}
	};
	
	public View.OnClickListener ChangeCategory = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Toggles between detail (0) and shelf (1) and only changes which flipper is visible;
			// no books are reloaded.
			if(categoryState == 0){
				categoryState = 1;
				Log.d("qqq","categoryState=1");
			}else{
				categoryState = 0;
				Log.d("qqq","categoryState=0");
			}
			
			setCategoryView();
		}
	};
	
	View.OnClickListener newBookV2okBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// OK in the new-book form: commit the edits and hide the form, then show MaterialView.
			// It is created full screen on first use and brought above the flippers and bar.
			GlobalSetting.newBookV2.callEditDone();
			GlobalSetting.newBookV2.hide();
			if (materialView == null) {
				materialView = new MaterialView(activity);
				materialView.fliperBookCase = fliperBookCase;
				materialView.initial(Config.ScreenWidth, Config.ScreenHeight);
				filperbookcase.addView(materialView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT)); 
				materialView.bringToFront();
			} else {
				materialView.setVisibility(View.VISIBLE);
				materialView.bringToFront();
			}
		}
	};
	
	public View.OnClickListener createBook = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Three paths. isGChina restarts the activity with DefaultShowCreateBookView, so the
			// new instance opens this flow after its first build and skips the startup login
			// dialog. noBookInfo goes straight to MaterialView. Otherwise the shared NewBookV2
			// form is shown.
			if(Config.isGChina){
				Intent intent = new Intent();
				intent.setClass(activity, FliperBookCase.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("DefaultShowCreateBookView", true);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				((Activity)activity).finish();
			} else if (Config.noBookInfo) {
				if (materialView == null) {
					materialView = new MaterialView(activity);
					materialView.fliperBookCase = fliperBookCase;
					materialView.initial(Config.ScreenWidth, Config.ScreenHeight);
					filperbookcase.addView(materialView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT)); 
					materialView.bringToFront();
				} else {
					materialView.setVisibility(View.VISIBLE);
					materialView.bringToFront();
				}
			} 
			else {
				// GlobalSetting.newBookV2 outlives this activity. On first use it is created
				// hidden; later it is moved from its old parent into this root, and its OK
				// listener is rebound to this instance.
				if (GlobalSetting.newBookV2 == null) {
					GlobalSetting.newBookV2 = new NewBookV2(activity);
					GlobalSetting.newBookV2.setOKListener(newBookV2okBtnListener);
					filperbookcase.addView(GlobalSetting.newBookV2);
					GlobalSetting.newBookV2.setVisibility(View.GONE);
				} else {
					if(GlobalSetting.newBookV2.getParent() != null){
						((ViewGroup)GlobalSetting.newBookV2.getParent()).removeView(GlobalSetting.newBookV2);
						filperbookcase.addView(GlobalSetting.newBookV2);
						GlobalSetting.newBookV2.setOKListener(newBookV2okBtnListener);
					}
				}
				
				GlobalSetting.newBookV2.reset();
				GlobalSetting.newBookV2.show();
			}
		}
	};
	
	public View.OnClickListener updataButtonClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Fires the implicit "android.intent.action.Updata" action, so whichever activity
			// declares it handles the request.
			intent.setAction("android.intent.action.Updata");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener EnterBookCategory = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// ImgObjDic holds views of this activity, so it is emptied before finishing.
			intent.setClass(activity,BookCategoryMain.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			activity.startActivity(intent);
			FliperBookCase.ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	
	public View.OnClickListener Close = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Same clearing as EnterBookCategory, without opening another screen.
			FliperBookCase.ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	
	public View.OnClickListener assignEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Like the store button, but the target is always PhoneWeb/AssignRead.aspx and neither
			// the dv parameter nor the running download position is added.
			if (Config.loginAtBegin && !GlobalSetting.isLogIn) {
				if (defaultUserID != null) {
					GlobalSetting.Account = defaultUserID;
				}
				if (defaultPassword != null) {
					GlobalSetting.PassWord = defaultPassword;
				}
				loginAtBegin(null);
			} else {
				String target = Config.HOST_URL + "PhoneWeb/AssignRead.aspx";
				GlobalSetting.bookCaseTitleName = Utility.getString("assignedRead", "指定閱讀");
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD="
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + target;

				// The full url carries the encoded password, so only the target is logged
				Log.d("FliperBookCase", "Config.webpageUrl target = " + target);
				Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				((Activity) activity).startActivity(intent);
				((Activity) activity).finish();
			}
		}
	};
	
	private Runnable initialDetailBooking = new Runnable(){
		@Override
		public void run() {
			// Runs on its own thread, only for isNewtonCase. It clears books through a message,
			// merges queued downloads into XmlList and builds a detail view off screen. Every book
			// is appended while categoryState is 0, then the layout goes to the main thread.
			if(isNewtonCase){
				// Clearing is posted so that it touches the live views on the main thread.
				loadingThread.sendEmptyMessage(loadingThreadAction.CLEAN_ALL_BOOK.ordinal());
				if(XmlList!=null){
					// Gives this worker a Looper before any views are constructed on it.
					// Looper.loop at the end blocks, so the thread keeps running after its work is
					// posted.
					Looper.prepare();
					// add reading queue to XmlList
					if (!Config.isCreateTempDirectoryOnDownloading) {
					// Queued downloads are merged only when they write into their final folder;
					// any queued item disables dragging.
					if (DownloadQueue.downloadURLQueue != null) {
						if (DownloadQueue.downloadURLQueue.size() > 0)
							bookMovable = false;
						for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
							BookXmlData downloadingBook = new BookXmlData();
							// data is the category of the queued book and currentData the category
							// now shown; only books whose folders match are merged below.
							SellingCategoryData data = SellingDataOperator.Category
									.getCategoryByCategoryFolderName(
											GlobalSetting.dataOpenHelper,
											DownloadQueue.downloadURLQueue.get(i)
													.getCategoryFolderName());
							SellingCategoryData currentData = SellingDataOperator.Category
									.getCategoryByCategoryID(
											GlobalSetting.dataOpenHelper,
											GlobalSetting.latestSelectedBookCaseCategoryID);
							String currentCategoryFolderName = currentData
									.getFoldName();
							if(Config.isMeetingHub) {
								// isMeetingHub books live under
								// BaseTargetDirectoryPath/meetingRoomID/current folder. Otherwise
								// the book's own category folder replaces the last segment of
								// RootDirectoryPath: "lib/cat1" with folder "cat2" and file "b1"
								// gives SDCardRoot/lib/cat2/b1.
								downloadingBook.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator + currentCategoryFolderName + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
							}
							else {
								downloadingBook.FilePath = Config.SDCardRoot + File.separator
										+ Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1)
										+ DownloadQueue.downloadURLQueue.get(i)
										.getCategoryFolderName()
										+ File.separator
										+ DownloadQueue.downloadURLQueue.get(i).getBookFileName();
							}
							try {
								// Decoding turns escapes such as "%20" into spaces, so the path
								// can match folder paths already in XmlList.
								downloadingBook.FilePath = URLDecoder.decode(downloadingBook.FilePath, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.d("FliperBookCase", "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());
							Log.d("FliperBookCase", "downloading book path = " + downloadingBook.FilePath);
							Log.d("FliperBookCase", "downloading book category = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
							// only books of the current category are added
							if (data.getFoldName().equalsIgnoreCase(
									currentCategoryFolderName)) {
								// Case-insensitive path match, so a download already listed from
								// disk is not added twice.
								boolean isContains = false;
								for (BookXmlData rawData : XmlList) {
									if (rawData.FilePath.equalsIgnoreCase(downloadingBook.FilePath)) {
										isContains = true;
										break;
									}
								}
								if(!isContains){
									Log.d("FliperBookCase", "downloadPutFirst = " + Config.downloadPutFirst);
									// With downloadPutFirst each queued book goes to the front, so
									// queue [A, B, C] ends as [C, B, A, ...]. XmlList index i then
									// pairs with queue index size - 1 - i.
									if(Config.downloadPutFirst)
										XmlList.add(0, downloadingBook);
									else
										XmlList.add(downloadingBook);
								}
							}
						}
					}
					}
					
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParam.topMargin = logoBarHeight;
					ScrollView scrollview;
					// A null or empty keyword builds the detail view without highlighting.
					if(currentSearchKeyword == null || currentSearchKeyword.equalsIgnoreCase(""))
						scrollview = initialBookDetail(false, "");
					else
						scrollview = initialBookDetail(true, currentSearchKeyword);
					RelativeLayout tempLayout = new RelativeLayout(activity);
					// tempLayout mirrors the container that buildBookCase puts in flipperDetail:
					// RelativeLayout, then ScrollView, then LinearLayout.
					tempLayout.addView(scrollview, layoutParam);
					for(int i=0;i<XmlList.size();i++){
						BookXmlData data = XmlList.get(i);

						boolean isLoadingDetail = false;
						// Detail rows are added only while the detail view is selected.
						if(categoryState == 0){
							isLoadingDetail = true;
						}else{
							isLoadingDetail = false;
						}

						if(isLoadingDetail){
							ScrollView sv = (ScrollView)tempLayout.getChildAt(0);
							LinearLayout linearlayout = ((LinearLayout)sv.getChildAt(0));
							for(int x = 0;x < linearlayout.getChildCount(); x++){
								
								SellingCategoryData currentData = SellingDataOperator.Category
										.getCategoryByCategoryID(
												GlobalSetting.dataOpenHelper,
												GlobalSetting.latestSelectedBookCaseCategoryID);
								String currentCategoryFolderName = currentData
										.getFoldName();
								// The LinearLayout may also hold the search bar, so only
								// BookCaseDetailView children receive books.
								if(linearlayout.getChildAt(x) instanceof BookCaseDetailView){
									if(Config.isCreateTempDirectoryOnDownloading){
										((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
									} else if(DownloadQueue.downloadURLQueue != null){
										// With downloadPutFirst, an XmlList index i below the
										// queue size is tied to queue item size - 1 - i when that
										// item belongs to this category. That item's thread then
										// drives the row's progress.
										if(Config.downloadPutFirst) {
											if((i<DownloadQueue.downloadURLQueue.size()) && DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-i).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName))
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-i).getDownloadThread(), true);
											else
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										} else {
											// Otherwise downloads sit at the end of XmlList, so
											// only the last queue-size indices are candidates for
											// a download thread.
											if((i>=(XmlList.size()-DownloadQueue.downloadURLQueue.size())) && DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName))
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get(i).getDownloadThread(), true);
											else
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										}
									} else
										((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
								}
								
							}
						}else{
							Log.d("FliperBookCase","isLoadingDetail = false.");
						}
					}

					// Views made on this thread are handed over as msg.obj and attached by case 10
					// on the main thread.
					Message msg2 = new Message();
					msg2.obj = tempLayout;
					msg2.what = loadingThreadAction.REQUEST_FLIPPER_DETAIL_LAYOUT.ordinal();
					loadingThread.sendMessage(msg2);
					Log.d("FliperBookCase","initialBooking thread end.");
					
					if(pd.isShowing())
						loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
					Looper.loop();
				}
			}
		}
	};
	
	// ================for NewBookV2================//
	private ArrayList<String> allunZipPath = new ArrayList<String>();
	// ================for Delete Files================//
	private final int MUTI_CHOICE_DIALOG = 1;
	/**
	 * File to delete after unpacking for each dialog row, keyed by row position; only non-null,
	 * non-empty entries are queued.
	 */
	private HashMap<Integer,String> deleteFilePaths = new HashMap<Integer,String>();
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
	
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v, int position,
				long id) {
			Log.d("OnItemSelected","start");
			// The spinner text becomes both the target and the remembered bookcase; its
			// booklist.dat lies under ModifyRootDirectoryPath/name.
			Config.TargetBookcase = adapterView.getSelectedItem().toString();
			Config.PreviousBookCase = Config.TargetBookcase;
			String path = Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/"+Config.TargetBookcase+"/booklist.dat";
			// If the loaded list already belongs to this bookcase, only the title is refreshed.
			if(bookList!=null && bookList.getCategories().equals(Config.TargetBookcase))
			{
				CaseTitle.setText(Config.TargetBookcase);
				CaseTitle.invalidate();
			}
			else{
				// For another bookcase: load its list, point RootDirectory at its folder and
				// refresh every book from there.
				bookList = new BookListXml(path);
				CaseTitle.setText(Config.TargetBookcase);
				CaseTitle.invalidate();
				RootDirectory = new File(Config.SDCardRoot + File.separator+ Config.ModifyRootDirectoryPath + File.separator+Config.TargetBookcase+File.separator);
				reFreshAllBook();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};
	
	public View.OnClickListener FileSelector = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Starts an Intent with no action or component; the listener is handed to NewBook for
			// its file selector.
			startActivity(intent);
		}
	};
	
	// ================Login and button messages================//
	private final int LOGIN_OK = 1;
	/**
	 * Codes handled by handler: 1 confirms a login (LoginThread also posts 1), 2 cancels, 3
	 * relabels the button, 4 relabels and may wipe the library.
	 */
	private final int LOGIN_CANCEL = 2;
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	
	/**
	 * Receives results from LoginDialog and LoginThread on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_OK) {
				// With network checking on, an online device starts LoginThread. Offline, the
				// login passes only if the typed pair equals the last successful one stored under
				// "Account" and "Password". Success is then posted straight to login.handler
				// without starting the thread.
				if (Config.checkNetworkEnable) {
					if (Utility.isConnectingToNetwork(activity)) {
						GlobalSetting.hasNetwork = true;
					} else {
						GlobalSetting.hasNetwork = false;
						new AlertDialog.Builder(activity).setTitle("錯誤")
								.setMessage("請檢查當前是否已連上網路！")
								.setPositiveButton(Utility.getString("okMsg", "確定"), null).show();
					}
					if (GlobalSetting.hasNetwork) {
						LoginThread login = new LoginThread(activity);
						login.setFliperCaseLoginHandler(handler);
						login.start();
					} else {
						// offline: accept the last account that logged in successfully
						SharedPreferences pref = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
						String lastSuccessAccount = pref.getString("Account", "");
						String lastSuccessPassword = pref.getString("Password", "");
						if (GlobalSetting.Account.equals(lastSuccessAccount)
								&& GlobalSetting.PassWord.equals(lastSuccessPassword)) {
							Log.d("FliperBookCase", "登入成功");
							LoginThread login = new LoginThread(activity);
							login.setFliperCaseLoginHandler(handler);
							Message message = new Message();
							message.what = 1;
							login.handler.sendMessage(message);
						}
					}
				} else {
					LoginThread login = new LoginThread(activity);
					login.setFliperCaseLoginHandler(handler);
					login.start();
				}
			} else if (msg.what == LOGIN_CANCEL) {
				// A cancelled login finishes the shelf only when Config.errorLoginFinish is set.
				if (Config.errorLoginFinish) {
					((Activity) activity).finish();
				}
			} else if (msg.what == UPDATE_BUTTON_TEXT) {
				if (btnLogin != null) {
					btnLogin.setText(Utility.getString("logout", "登出"));
				}
			} else if (msg.what == UPDATE_BUTTON_TEXT_AND_CLEAN_DATA) {
				if (btnLogin != null) {
					btnLogin.setText(Utility.getString("logout", "登出"));
				}
				// On code 4, with deletion enabled, every book, category and queued download is
				// removed and the activity restarts, so the shelf is built empty.
				if (Config.isDeletePreviousUserBooksAfterLoginEnabled) {
					deleteAllBooks();
					Intent intent = new Intent();
					intent.setClass(activity, FliperBookCase.class);
					((Activity) activity).finish();
					activity.startActivity(intent);
				}
			}
		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters. Config is filled before any size is derived, and the trial date can
        // end the activity before any view exists. Extras override defaults and the category
        // decides RootDirectory; only then are views, bar and books built.
        final String functionName = "onCreate";
        DebugMessage.functionLog("FliperBookCase", functionName);
        activity = this;
        GlobalSetting.currentActivity = this;
    	boolean isShowNetworkAlertEnabled = true;
        Config.assetManager=getAssets();
        // Build.VERSION.SDK holds the API level as a String, so it is parsed.
        Config.osVersion = Integer.valueOf(Build.VERSION.SDK);
        Config.PackageName= getPackageName();
        Config.setPlatForm(Config.osVersion, this);
        // The object is not kept; scaledRatioByDpi is read from the class later.
        new CheckDeviceLayout(this);
        SharedPreferences sharedPreferences = this.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
         isShowAuthor = sharedPreferences.getBoolean("isShowAuthor", true);
         isShowBookName = sharedPreferences.getBoolean("isShowBookName", true);
         isShowOutline = sharedPreferences.getBoolean("isShowOutline", true);
         isShowIntroContent = sharedPreferences.getBoolean("isShowIntroContent", true);
        // isEBag builds skip the version and directory setup.
        if(!Config.isEBag){
			Config.setVersion(this.getPackageName(),this);
			Config.setDirectoryPath(this.getPackageName(),this);
        }
        Config.setStrings(this);
        // One database helper is shared through GlobalSetting; setLocale sets the locale the
        // database uses for text collation.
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
				 // Stored as text. Boolean.parseBoolean treats anything other than "true"
				 // (ignoring case) as false, so the server check runs again.
				 String pref_server = pref.getString("VALIDATION", "false");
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
	      	Bundle param = getIntent().getExtras();
	      	// Each extra is read only when its key is present, so absent keys leave the current
	      	// values.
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
                    RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
	      		}
		        if(param.containsKey("AllSearch")) {
		            // The key's presence alone turns on AllSearch.
		            isAllsearch = true;
		        }
	      	  if(param.containsKey("IsNewtonCase")) {
	      		  isNewtonCase = param.getBoolean("IsNewtonCase");
                }
                // isNewtonCase locks the shelf: covers can neither be dragged nor long-clicked.
                if(isNewtonCase)
                {   //牛頓專屬書櫃
                    bookLongClickable = false;
                    bookMovable = false;
                    Log.d("FliperBookCase", "FliperBookCase.onCreate -> isNewtonCase, bookMovable = " + bookMovable +" and bookLongClickable = " + bookLongClickable);
                }

	      	  	Log.d("FliperBookCase", (returnUrl == null)? "returnUrl is null.": "returnUrl = "+returnUrl);
	      	}
	      	
	        final Resources res = getResources();
			// requestWindowFeature must come before setContentView, or the window rejects the
			// request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			filperbookcase = new RelativeLayout(this);
			setContentView(filperbookcase);
			// Read after setContentView; onConfigurationChanged reads the size again.
			Config.ScreenWidth = Utility.getScreenSize(activity)[0];
			Config.ScreenHeight = Utility.getScreenSize(activity)[1];
			GlobalSetting.orientation = res.getConfiguration().orientation;
			// Set before other classes can ask for the shelf through the static field.
			fliperBookCase  = this;
			BookImageDragEventFuntion.activity = this;
			Process.setThreadPriority(Process.myTid() , Process.THREAD_PRIORITY_DEFAULT);
			// Bar height scales by density, so scaledRatio 1.5 gives 64. The logo width keeps the
			// image's aspect: a 366 by 86 image gives 64 * 366 / 86 = 272.
			logoBarHeight = (int) (43 * scaledRatio);
			Bitmap library_logo = LoadAssetsImage.loadBitmap("library_logo.png");
			if(library_logo != null){
				logoWidth = (logoBarHeight*library_logo.getWidth())/library_logo.getHeight();
			}
			else{
				// Without library_logo.png the width is 183 scaled by density.
				logoWidth = (int) (183*scaledRatio);
			}
			
			// Tablets start at 210 px per layer. At 320 dpi or more, ratio becomes 2.0 and layers
			// 420 px; at 240 or more, 1.5 and 315 px. ratio also scales the layers and the
			// marquee.
			if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			{
				layerHeight = 210;
				buttonTextSize = 15/Config.scaledTextValue;
				if(Config.autoFitBookCaseBarHeight){
					buttonTextSize = 18;
				}
				if(Config.device_screenLayoutDpi >= 320) {
					ratio = 2.0;
					buttonTextSize = 15;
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
				// Phones use ratio 1.2. Density type 480 or more gives 440 px layers, 320 or more
				// gives 340, and 240 or more gives 240; lower types keep 240 and the default
				// button widths.
				layerHeight = 240;
				buttonTextSize = 12;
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
				// FoldName starts as the default folder and is replaced by the selected category's
				// folder when that category exists.
				String FoldName = Config.defaultBookFolderName;
				// A missing category makes the default one current, inserting its row first if
				// even that is absent, so later lookups by latestSelectedBookCaseCategoryID find a
				// row.
				SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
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
				// Relative to SDCardRoot: ModifyRootDirectoryPath/folder.
				Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + FoldName;
				Config.NewRootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + FoldName;
                RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);

			}else{
				Log.d("FliperBookCase", "Bookcase is meeting type.");
				
				if (Config.isControlYuan || Config.isExecutiveYuan) {
					// Builds with these two flags use a fixed 54 px bar, replacing the density
					// value.
					FliperBookCase.logoBarHeight = 54;
				}
				
				// Meeting builds read from the meeting room's folder. RootDirectory is built
				// without SDCardRoot, so BaseTargetDirectoryPath serves as a full path.
				Config.RootDirectoryPath = Config.BaseTargetDirectoryPath+"/"+GlobalSetting.meetingRoomID+"/"+Config.defaultBookFolderName;
                RootDirectory = new File(Config.RootDirectoryPath + File.separator);
			}
			DebugMessage.informationLog("FliperBookCase", functionName,"Config.RootDirectoryPath = "+Config.RootDirectoryPath);
			DebugMessage.informationLog("FliperBookCase", functionName, "Config.NewRootDirectoryPath = "+Config.NewRootDirectoryPath);
			DebugMessage.informationLog("FliperBookCase", functionName, "Config.ModifyRootDirectoryPath = "+Config.ModifyRootDirectoryPath);
            if(!RootDirectory.exists())
            {   //不存在RootDirectory時，呼叫mkdirs建立
                // The result of mkdirs is not checked.
                new File(RootDirectory.toString()).mkdirs();
                Log.d("FliperBookCase", "Create RootDirectory : " + RootDirectory.toString());
            }
	        // Auto-login starts LoginThread without a handler, so no result comes back to this
	        // screen. Offline, an alert appears unless the intent turned it off.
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
				// Otherwise the login dialog opens at start, except for the create-book restart
				// that carries DefaultShowCreateBookView.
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

	        try{
				// A failure is only logged, leaving the parser fields null for the index readers.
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
			// flipperDetail is always created, while flipper exists only with the normal view
			// enabled. The detail flipper sits above the shelf in the root layout.
			RelativeLayout.LayoutParams relativeLayoutDetailParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        flipperDetail.setLayoutParams(relativeLayoutDetailParams);
			filperbookcase.addView(flipperDetail);		
			
			
			if(bookCache == null){
			   bookCache = new BookCache();
			}

			// Protected (Tellara) content is read through Config.lcde: its local helper must let the card in first.
			if (Config.isTellaraCipher) {
				Config.lcde = new LCdecrypt(this, R.raw.lcmediad, R.raw.lcmediad_x86);
				// The play-list is read only after a successful login with the current password.
				if (Config.lcde.login(GlobalSetting.PassWord))
					initialLCdecrypt();
			}

			loader = new Loader(this);
			// movingBook is added after both flippers, so a dragged cover draws above them.
			if(Config.bookCaseNormalViewEnable)
			{
			  movingBook = new MovingBook(activity);
		      this.filperbookcase.addView(movingBook); //最上層，包含書櫃與Category
			}
		     // The state saved at the last pause comes first. A "CategoryState" preference of
		     // "Normal" or "Detail" overrides it, and any other value leaves it.
		     categoryState = Config.BookCaseCategoryState;
	         SharedPreferences pref = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
	         if ( pref.contains("CategoryState") ){
	        	 String CategoryStateStr = pref.getString("CategoryState", "");
	        	 if (CategoryStateStr.equals("Normal"))
	        		 categoryState = 1;
	        	 else if (CategoryStateStr.equals("Detail"))
	        		 categoryState = 0;
	         }
			// 如果有書本在下載，還是要重建佇列，才可以開始下一本
			if( Config.isEnableOffsetDownload == true ){
				// Restored before the bar and shelf are built, so initialBook can merge the queued
				// books.
				if( Config.isCreateTempDirectoryOnDownloading == false )
					reBuildDownloadQueue();
			}
			
			if ( !Config.isEBag )
				commonThread = new CommonThread(filperbookcase,this);
			else
				CommonThread.setFilperbookCase(filperbookcase);
			// buildBar may set categoryState again from the setup file, replacing the value chosen
			// above.
			buildBar();
			if(!Config.isMeetingHub) {
				// An empty first page gives flipper a child before the list is loaded;
				// buildBookCase later replaces all pages.
				flipper.addView(initialBookcase(""));
			}
			if (Config.fliperBookCaseLoadThreadEnable){
				Log.d("FliperBookCase", "fliperBookCaseLoadThread is enable.");
				pd = new ProgressDialog(activity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				pd.setMessage(Utility.getString("loadingpleasewait","載入中，請稍候！"));
				// Not cancellable, so the user stays on the dialog until the worker hides it.
				pd.setCancelable(false);
				// 以執行緒載入書單
				new Thread(new Runnable() {
		            // Messages are handled in order, so the shelf is built before the dialog
		            // hides. AllSearch skips reloadAllBook, leaving XmlList empty until a search
		            // fills it from XmlListBack.
		            public void run() {
		            	loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
		            	loadBookList();
		            	if (!isAllsearch) {
		    				try {
		    					Thread.sleep(100);
		    				} catch (InterruptedException e) {
		    					
		    					e.printStackTrace();
		    				}
		    				reloadAllBook();
		    			}
		    			loadingThread.sendEmptyMessage(loadingThreadAction.BUILD_BOOK_CASE.ordinal()); 
		            	loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
		            	
		            	// The AES key lookup also starts from this worker thread.
		            	if (Config.dynamicBookAESKeyEnable && !Config.isHamaBook){ 		//動態取得AESKey
		        			setDecryptAESKey(); 										//動態取得AESKey
		            	}
		            }// run
		        }).start(); // thread
			} else {
				Log.d("FliperBookCase", "fliperBookCaseLoadThread is disable.");
				// The same steps run inline on the main thread, without a progress dialog.
				reloadAllBook();
				buildBookCase();
				if( Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan )
					setCategoryView();

				if( Config.isHamaBook && GlobalSetting.mgr != null && bookStore != null ) //如果是哈瑪書城版本，會在重建完書櫃後，還原書店按鈕
				    bookStore.setEnabled(true);
				
				if (Config.dynamicBookAESKeyEnable && !Config.isHamaBook){ 		//動態取得AESKey
        			setDecryptAESKey();
            	}
			}
			
			
			if(Config.detectingTouchTimeOut) {
		        // A full-screen layer added after the bar and flippers, so it sits above them and
		        // sees each touch first.
		        RelativeLayout detectingTouchTimeoutLayer = new RelativeLayout(activity);
		        detectingTouchTimeoutLayer.bringToFront();
		        // Returning false leaves the touch unconsumed, so views underneath still receive
		        // it. Each touch resets the countdown to its start value.
		        detectingTouchTimeoutLayer.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						GlobalSetting.meetingHubTouchTimeoutCountdown = GlobalSetting.meetingHubTouchTimeoutInitialSecond;
						return false;
					}
				});
		        filperbookcase.addView(detectingTouchTimeoutLayer, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			
			
			// 判斷App開啟的原因
			ImportingBookOperation.determineAppOpeningReason(getIntent(),this);
			
		}//end else try time...
    }//end onCreate...

    // 讀取已儲存的AES金鑰，若不存在則動態取得
    private void setDecryptAESKey()
    {
		// A non-empty stored "cipherKey" is used directly; otherwise CipherUtility gets
		// loadingThread and the preferences to obtain one.
		SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
    	if (settings.contains("cipherKey") && (settings.getString("cipherKey", "").length() != 0))
    	{
    		Log.d("FliperBookCase", "cipherKey is exist.");
    		Config.cipherKey = settings.getString("cipherKey", "");
    	}
    	else
    	{
    		Log.d("FliperBookCase", "cipherKey not exist.");
			CipherUtility cipherUtility = new CipherUtility();
			cipherUtility.setAESKeyRunnable(loadingThread, settings);
    	}
    }

	// =====Download=====
	private Bundle offsetDownloadingBundle = null;

    @Override
    protected void onNewIntent(Intent intent) {
        DebugMessage.functionLog("FliperBookCase", "onNewIntent");

        // The activity restarts itself so a newly delivered file goes through onCreate. The path
        // comes from the "importedFilePath" extra or else the intent's data URI, and is forwarded
        // only when longer than 11 characters.
        Intent newIntent = new Intent();
        String importedFilePath = null;
        if (intent.getExtras() != null && intent.getExtras().containsKey("importedFilePath"))
        {
            importedFilePath = intent.getExtras().getString("importedFilePath");
        } else {
            Uri data = intent.getData();
            if (data != null) {
                importedFilePath = data.toString();
            }
        }

        if (importedFilePath != null && importedFilePath.length() > 11) {
            Log.d("FliperBookCase", "onNewIntent uri = " + importedFilePath);
            newIntent.putExtra("uri", importedFilePath);
        }
        newIntent.setClass(this, FliperBookCase.class);
        finish();
        startActivity(newIntent);
    }

    /**
     * 重連未完成的下載載列
     */
    private void reBuildDownloadQueue() {
        DebugMessage.functionLog("FliperBookCase", "reBuildDownloadQueue");
        SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);

        if (!settings.contains("DownloadQueue")) {
            Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> SharedPreferences not contains DownloadQueue.");
        } else {
            Set<String> downloadQueueSet = settings.getStringSet("DownloadQueue", new HashSet<String>());
            Log.d("FliperBookCase", "SharedPreferences.downloadQueueSet.size = " + downloadQueueSet.size());

            if (downloadQueueSet.size() == 0) {
                Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> downloadQueueSet.size = 0.");
            } else if (DownloadQueue.downloadURLQueue != null) {
                Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> DownloadQueue.downloadURLQueue is not null.");
            } else {
                DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
                DownLoader downLoader = new DownLoader(activity);
                // SharedPreferences returns a Set with no defined order, and the leading index
                // field is not used for sorting. The restored order therefore follows the set's
                // iteration, reversed.
                Iterator<String> iterator = downloadQueueSet.iterator();
                ArrayList<String> queueDataTemp = new ArrayList<String>();

                // 先將set裡的資料轉到暫存的array
                // 之後再以倒敘的方式放到下載佇列內
                while (iterator.hasNext()) {
                    queueDataTemp.add(iterator.next());
                }
                for (int i=queueDataTemp.size()-1 ; i>=0 ;i--) {
                    String queueData = queueDataTemp.get(i);
                    String[] dataSet = queueData.split(";");
                    Log.d("FliperBookCase", "queueData = " + queueData);
                    // Entries with fewer than five fields are skipped, and entries with unparsable
                    // numbers are caught and skipped.
                    if (dataSet.length >= 5) {
                        try {
                            // A finished entry, whose offset equals a positive total, is dropped;
                            // an entry at 0 of 0 is still queued.
                            if (Integer.parseInt(dataSet[3]) == Integer.parseInt(dataSet[4]) && Integer.parseInt(dataSet[3]) > 0) {
                                // 下載進度相等
                                // 下載進度為0時不跳過
                            } else {
                                DownloadingBook downloadBook = new DownloadingBook(dataSet[1], dataSet[2], "");
                                downloadBook.setDownloadThread(downLoader.new MyDownloadThread(
                                        Integer.parseInt(dataSet[3]), Integer.parseInt(dataSet[4]), downloadBook.getUrlPath()));
                                DownloadQueue.downloadURLQueue.add(downloadBook);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                SharedPreferences.Editor settingEditor = settings.edit();
                // The saved set is removed once read, so one save is restored at most once.
                settingEditor.remove("DownloadQueue");
                settingEditor.commit();
            }
        }
    }

    private void initialLCdecrypt() {
        // Reads play-list.txt through the decrypter and logs three tab-separated fields per line.
        // A line with fewer than three fields makes nextToken throw; the catch logs one error and
        // the loop ends.
        InputStream fstream = Config.lcde
                .get_path_content_inputstream("play-list.txt");
        if (fstream == null)
            Log.i("FliperBookCase", "play-list.txt not found");
        else {
            try {
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(strLine, "\t");
                    String title = st.nextToken();
                    String cover_jpg = st.nextToken();
                    String singer = st.nextToken();
                    Log.i("FliperBookCase", "title:" + title + " cover_jpg:" + cover_jpg
                            + " singer:" + singer);
                }
                in.close();
            } catch (Exception e) {
                Log.e("FliperBookCase", "Error: " + e.getMessage());
            }
        }

    }

    public void deleteAllBooks() {
        // Wipes the local library: the saved queue, the book and category tables, the in-memory
        // queue, and the whole ModifyRootDirectoryPath folder with every category in it.
        DebugMessage.functionLog("FliperBookCase", "deleteAllBooks");

        // 清空下載列補
        SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = settings.edit();
        settingEditor.remove("DownloadQueue");
        settingEditor.commit();

        // 刪除所有書
        SellingDataOperator.Books.truncate(GlobalSetting.dataOpenHelper);
        // 刪除所有書類別
        SellingDataOperator.Category.truncate(GlobalSetting.dataOpenHelper);

        // 清空下載列補佇列
        if (DownloadQueue.downloadURLQueue != null) {
            DownloadQueue.downloadURLQueue.clear();
        }

        // 刪除書籍根目錄
        FileOperation.delFolder(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("FliperBookCase", "onResume");
        Log.d("FliperBookCase", "Config.isTeachingCloud = " + Config.isTeachingCloud);
        // Other code finds the visible activity through GlobalSetting.currentActivity.
        GlobalSetting.currentActivity = this;
    }

    @Override
    public void onPause() {
        Log.d("FliperBookCase", "onPause");
        // Cleared on pause so nothing addresses this activity while it is hidden; the view state
        // is kept for the next onCreate.
        GlobalSetting.currentActivity = null;
        Config.BookCaseCategoryState = categoryState;

        // The unpacking progress dialog is dismissed so it does not stay attached to a paused
        // window.
        if (unipper != null && unipper.progressDialog != null) {
            unipper.progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("FliperBookCase", "onDestroy");
        IsGoEzB_BookCase = false;

        // With offset download and no temp directory, every queued download except the running one
        // is paused and saved with its offset and total. An empty queue saves an empty set and a
        // null queue saves nothing. With the feature off, any saved queue is removed.
        SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = settings.edit();

        // 儲存未下載完成的載列
        // 開啟不完整下載的書籍功能 && 未在下載暫存目錄
        if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
            Log.d("FliperBookCase", "Offset download is enable.");
            if (DownloadQueue.downloadURLQueue != null) {
                if (DownloadQueue.downloadURLQueue.size() > 0) {
                    int downloadingQueuePosition = -1;
                    if (offsetDownloadingBundle != null && offsetDownloadingBundle.containsKey("DownloadingQueuePosition")) {
                        // The bundle is consumed once, so a later destroy cannot reuse a stale
                        // position.
                        downloadingQueuePosition = offsetDownloadingBundle.getInt("DownloadingQueuePosition");
                        offsetDownloadingBundle = null;
                    }

                    Set<String> downloadQueueSet = new HashSet<String>();
                    String downloadPath;
                    String categoryName;
                    int downloadOffset;
                    int fileTotalSize;
                    String queueData;
                    Thread downloadThread;

                    for (int i=0 ; i<DownloadQueue.downloadURLQueue.size() ; i++) {
                        downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
                        if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread) {
                            // The running download, whose position the store or back button
                            // recorded, keeps going; every other thread is paused before its
                            // offset is read.
                            if (i != downloadingQueuePosition) {
                                ((DownLoader.MyDownloadThread) downloadThread).pause();
                            }
                        }
                    }

                    for (int i=0 ; i<DownloadQueue.downloadURLQueue.size() ; i++) {
                        if (i != downloadingQueuePosition) { // 不保存 downloadingQueuePosition 所指的項目
                            categoryName = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName();
                            downloadPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
                            downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();

                            downloadOffset = 0;
                            fileTotalSize = 0;
                            if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread) {
                                downloadOffset = ((DownLoader.MyDownloadThread) downloadThread).getDownloadOffset();
                                fileTotalSize = ((DownLoader.MyDownloadThread) downloadThread).getTotalSize();
                            }

                            // Format read back by reBuildDownloadQueue; threads of other types are
                            // saved with offset and total 0.
                            queueData = i + ";" + downloadPath + ";" + categoryName + ";" + downloadOffset + ";" + fileTotalSize;
                            Log.d("FliperBookCase", "paused queue data = " + queueData);
                            downloadQueueSet.add(queueData);
                        }
                    }

                    settingEditor.putStringSet("DownloadQueue", downloadQueueSet);
                    settingEditor.commit();
                } else {
                    Log.d("FliperBookCase", "DownloadQueue is empty.");
                    // An empty set is stored instead of removing the key; reBuildDownloadQueue
                    // treats both the same.
                    settingEditor.putStringSet("DownloadQueue", new HashSet<String>());
                    settingEditor.commit();
                }
            } else {
                Log.d("FliperBookCase", "DownloadQueue is null.");
            }
        } else {
            Log.d("FliperBookCase", "Offset download is disable.");
            if (settings.contains("DownloadQueue")) {
                settingEditor.remove("DownloadQueue");
                settingEditor.commit();
            }
        }

        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();

        // Records the time the shelf was destroyed, in System.nanoTime units.
        GlobalSetting.preStateTime = System.nanoTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost overlay first: MaterialView, then the NewBookV2 form. With
        // neither visible, it uploads read counts, clears ImgObjDic, finishes with RESULT_OK and
        // opens returnUrl. A failure to open returnUrl is ignored.
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (materialView != null && materialView.getVisibility() == View.VISIBLE) {
                materialView.setVisibility(View.GONE);
                return true;
            } else if (GlobalSetting.newBookV2 != null && GlobalSetting.newBookV2.getVisibility() == View.VISIBLE) {
                GlobalSetting.newBookV2.setVisibility(View.GONE);

                return true;
            } else {
                // Read counts are sent only by non-EBag builds other than one package name, while
                // logged in with counting enabled.
                if (!Config.isEBag && !getPackageName().equals("TWTalent.eBook")) {
                    if (GlobalSetting.isLogIn && Config.bookCountEnable) {
                        CountController countController = new CountController(activity);
                        countController.clientServerWithoutResetLogin.start();
                    }
                }

                ImgObjDic.clear();
                ((Activity)activity).setResult(Activity.RESULT_OK);

                finish();

                System.gc();
                if (returnUrl != null) {
                    Log.d("FliperBookCase", "onKeyDown in FliperBookCase returnUrl = " + returnUrl);
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(returnUrl));
                        startActivity(i);
                    }catch (Exception e){
                    }
                }
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("FliperBookCase", "onConfigurationChanged");

        // The screen size is read again so the new orientation sizes everything rebuilt below.
        Config.ScreenWidth = Utility.getScreenSize(activity)[0];
        Config.ScreenHeight = Utility.getScreenSize(activity)[1];

        if (Config.bookCaseNormalViewEnable) {
            // The moving book is replaced so it is added after the other views and stays on top.
            if (movingBook != null) {
                movingBook.removeAllViews();
                filperbookcase.removeView(movingBook);
                movingBook = null;
            }
            movingBook = (new FliperBookCase.MovingBook(activity));
            filperbookcase.addView(movingBook);
        }

        if (materialView != null) {
            materialView.onConfigurationChanged(newConfig, Config.ScreenWidth, Config.ScreenHeight);
        }

        // Full rebuild without a keyword, which also repositions the bar pieces.
        reBuildBookCase(false, "");
    }

    public void reFreshAllBook() {
        // Reloads from disk and booklist, then places books into the current pages without
        // rebuilding them.
        XmlList.clear();
        reloadAllBook();
        this.initialBook();
    }


    public void loadBookList() {
        // Chooses which list backs the shelf. Bookmark mode reads booklist.dat from RootDirectory,
        // and combined EBag also loads MarkbookList. AllSearch parses the root booklist.xml into
        // XmlListBack; every other case reads RootDirectory/booklist.dat.
        if (Config.isEBagCombineEBook && Config.isEBagInBookMark) {
            bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
            Log.d("eBagBookList", "isEBagInBookMark =>  BookList = new BookListXml(" +RootDirectory.toString() + "/" + "booklist.dat)");
        } else {
            if (Config.isEBagCombineEBook && !Config.isEBagInBookMark) {
                String path = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath.toString() + "/"  + Config.ElectronicBookmarks + "/booklist.dat";
                MarkbookList = new BookListXml(path);
                Log.d("eBagBookList", "BookList = new BookListXml(" + path +")");
            }
            if (Config.isBookCategory) {
                if (isAllsearch) {
                    Log.d("FliperBookCase", "FliperBookCase.loadBookList isAllsearch = " + isAllsearch + ", load root xml(booklist.xml)");
                    try {
                        InputStream inputStream = new FileInputStream(
                                Config.SDCardRoot.getAbsoluteFile() + "/" + Config.ModifyRootDirectoryPath + "/booklist.xml");
                        BookListSAXParser bookListSAXParser = new BookListSAXParser();
                        SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
                        saxParser.parse(inputStream, bookListSAXParser);
                        // This local list shadows the static bookList, so the static field is left
                        // as it was in AllSearch mode.
                        ArrayList<HashMap<String, String>> bookList = bookListSAXParser.bookList;
                        HashMap<String, String> book;
                        BookCache.BookXmlData bookXmlData;
                        for (int i = 0; i < bookList.size(); i++) {
                            book = bookList.get(i);
                            bookXmlData = new BookCache.BookXmlData();
                            bookXmlData.FilePath = book.get("FilePath").toString();
                            bookXmlData.BookName = book.get("BookName").toString();
                            bookXmlData.Author = book.get("Author").toString();
                            bookXmlData.Outline = book.get("Outline").toString();
                            bookXmlData.Introduction = book.get("Introduction").toString();
                            XmlListBack.add(bookXmlData);
                            Log.d("FliperBookCase", "FliperBookCase.loadBookList backup path = " + bookXmlData.FilePath);
                        }
                        bookList.clear();
                    } catch (ParserConfigurationException e) {
                        Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. ParserConfigurationException\n" + e.toString());
                    } catch (SAXException e) {
                        Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. SAXException\n" + e.toString());
                    } catch (IOException e) {
                        Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. IOException\n" + e.toString());
                    }
                } else {
                    bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
                }
                Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
            } else {
                bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
                Log.d("0221", "loadBookList() BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
                Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
            }
        }
    }

    public void changeBackgroundType() {
        // Probes the first style's bar image; when it is absent the method returns and leaves the
        // built-in backgrounds in place.
        try {
            Config.assetManager.open("drawable" + File.separator + "bookcaseBg" + File.separator + "type1" + File.separator + "bar.jpg").close();
        } catch (IOException e) {
            return;
        }

        SharedPreferences setting = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
        int bookCaseBackgroundStyle;

        // The style number from preferences, default 1, selects folder typeN for the bar and for
        // every layer.
        bookCaseBackgroundStyle = setting.getInt("bookCaseBackgroundStyle", 1);

        topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg" + File.separator + "type"
                + Integer.toString(bookCaseBackgroundStyle) + File.separator + "bar.jpg")));
        for (int i = 0; i < Layrlist.size(); i++) {
            Layrlist.get(i).changeBackgroundType();
        }

        // buildBar calls this before initialBookcase has made the marquee; reBuildBookCase styles it later.
        if (Config.isMarqueeEnable && marqueeLayout != null) {
            marqueeLayout.changeBackgroundType();
        }
    }

    public void reBuildBookCase(boolean showKeyword, String keyword) {
        Log.d("FliperBookCase" , "reBuildBookCase");

        // Same sizing as buildBookCase. With 6 books per layer and 20 books, prepareLayer = 20 / 6
        // + 1 = 4, raised to 7, giving one page of 42 slots.
        this.layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);
        this.prepareLayer = XmlList.size() / layerBookNum + 1;
        if (prepareLayer < prepareLayerDefault) {
            prepareLayer = prepareLayerDefault;
        }

        this.totalCase = XmlList.size()
                / (layerBookNum * prepareLayer);
        if (XmlList.size() % (layerBookNum * prepareLayer) != 0)
            totalCase++;
        if (totalCase < 1)
            totalCase = 1;
        this.Layrlist.clear();

        if (Config.bookCaseNormalViewEnable) {
            flipper.removeAllViews();
            for (int i = 0; i < totalCase; i++) {
                // Pages are built with the keyword so their search bars show it.
                ScrollView sv = initialBookcase(keyword);
                flipper.addView(sv);
                sv.setOnTouchListener(new FlingBookCaseEventFunction(activity));
            }
        }

        flipperDetail.removeAllViews();
        // The detail view also gets the keyword, and showKeyword decides whether its rows
        // highlight it.
        ScrollByBookImage = initialBookDetail(showKeyword, keyword);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The detail container starts below the top bar.
        params.topMargin = logoBarHeight;
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.addView(ScrollByBookImage, params);
        flipperDetail.addView(relativeLayout);

        if (!Config.isEBag) {
            if (logoBarParams != null)
                logoBarParams.width = Config.ScreenWidth - this.leftWidth - this.rightWidth;
            if (rightLogoBarParams != null)
                rightLogoBarParams.leftMargin = Config.ScreenWidth - this.rightWidth;
            if (logoParams != null) {
                // Centres the logo, for example 800 / 2 - 272 / 2 = 264; two package names use
                // fixed offsets instead.
                if (getPackageName().equals("Tpesch.ebook"))
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 46;
                else if (getPackageName().equals("TWTalent.eBook") || getPackageName().equals("TWTalent.ebook"))
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 73;
                else
                    logoParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2;
            }
        }

        // Books are placed only after both flippers hold their new views; backgrounds go onto the
        // new layers last.
        initialBook();

        changeBackgroundType();
    }

    private void initialBackButton() {
        // Left "back" button wired to bookcasePopListener.
        Utility.createBarButton(
                activity,
                topBarLayout,
                Utility.getString("back", "返回"),
                bookcasePopListener,
                leftMarginButtonLinearLayout);
    }

    private void initialLeftBookStoreButton() {
        // Created once; later calls keep the existing button.
        if (bookStore == null)
            bookStore = Utility.createBarButton(
                    activity,
                    topBarLayout,
                    Utility.getString("bookStoreMsg", "書店"),
                    bookStoreListener,
                    leftMarginButtonLinearLayout);
    }

    private void initialLeftAssign() {
        Utility.createBarButton(
                activity,
                topBarLayout,
                Utility.getString("assignedRead", "指定閱讀"),
                assignEvent,
                leftMarginButtonLinearLayout);
    }


	/**
	 * Set the back button that finishes the hosting activity
	 */
	private void initialLeftBackToCategoryButton() {
		
		// Height is the bar height minus 6 scaled by density, for example 64 - 12 = 52 at 320 dpi.
		float dpiScale = 1;
		
		if (Config.device_screenLayoutDpi >= 320)
			dpiScale = 2 * dpiScale;
		else if (Config.device_screenLayoutDpi >= 240)
			dpiScale = (float) 1.5 * dpiScale;
		
		RelativeLayout.LayoutParams categoryIndexLayout = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6 * dpiScale));
		categoryIndexLayout.setMargins(10, 0, 0, 0);
		categoryIndexLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		
		// Built once. Pressing it finishes this activity and returns to whichever screen opened
		// it.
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
	            	((Activity)activity).finish();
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
			
			// The label names the view a press switches to: shelf state shows the outline label,
			// detail state the shelf label.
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
	            	
	            	// Toggles state and label, then swaps flippers. isNewtonCase fills only the
	            	// view shown. Switching to detail builds it on a worker behind the progress
	            	// dialog; switching back places the shelf books.
	            	if(categoryState == 1){
	            		categoryState = 0;		            	
	            		btnBookCaseSwitch.setText("書架");
	            	}
	            	else{
	            		categoryState = 1;		            	
	            		btnBookCaseSwitch.setText(Utility.getString("outlineDetail","大綱"));
							            		
	            	}
	            	setCategoryView();
	            	
	            	
	            	if (isNewtonCase ) {
		        		
		    			if (categoryState == 0) {
		    				loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
		    				loadingThread.sendEmptyMessage(loadingThreadAction.START_INITIAL_DETAIL_THREAD.ordinal());
		    			} else {
		    				loadingThread.sendEmptyMessage(loadingThreadAction.INITIAL_BOOK.ordinal());
		    			}
		    			
		    		}
	            	
	            }
	        });
			
			
		} else { // If has been created before, just use it
			// On later calls only the size is refreshed.
			btnBookCaseSwitch.setLayoutParams(switchDetailLayout);
		}
		
		

	}

	private void initialLogo() {

		Bitmap library_logo = LoadAssetsImage.loadBitmap("library_logo.png");
		// create a scaled bitmap
		library_logo = BitmapOperation.createScaledBitmap(library_logo, logoWidth, logoBarHeight,true);
		// The logo is scaled to logoWidth by logoBarHeight and centred in the bar; reBuildBookCase
		// later sets logoParams.leftMargin.
		logoParams = new RelativeLayout.LayoutParams(logoWidth, logoBarHeight);
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		logo = new ImageView(activity);
		logo.setBackground(new BitmapDrawable(null, library_logo));
		logo.setLayoutParams(logoParams);
		// A long press shows platform, layout, density and the installed version name.
		logo.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				AlertDialog.Builder showInfo = new AlertDialog.Builder(activity);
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
				return true;
			}
		});
		topBarLayout.addView(logo);
	}
	
	private String getScreenLayout() {
		String screenLayout;
		// Maps Config.device_screenLayoutSize to a label for the info dialog.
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
		// Exact density constants are checked first, then any value from 320 up counts as XHIGH;
		// 213, for example, falls to OTHER.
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
		
		// Full-width title across the bar, used instead of the logo by the text-title bar
		// versions.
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
		if (bookStore == null) {
			bookStore = Utility.createBarButton(activity, topBarLayout, Utility.getString("bookStoreMsg", "書店"), bookStoreListener, rightMarginButtonLinearLayout);
		}
	}
/** Initial category button
 */
	private void initialCategoryButton() {
		
		// Opens BookCategoryMain.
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
		
		// Width createbuttonWidth, height three less than the bar; it opens the same creation flow
		// as the create-book button.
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
		btnLogin = Utility.createBarButton(
				activity, 
				topBarLayout, 
				GlobalSetting.isLogIn ? Config.StringsDic.get("logout") : Config.StringsDic.get("login"), 
				null,
				rightMarginButtonLinearLayout);
		btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Logout clears the GlobalSetting account and password, then the saved copies are
            	// put back, so only isLogIn stays false.
            	if(GlobalSetting.isLogIn) {
            		btnLogin.setText(Config.StringsDic.get("login"));
            		String tmpAccount = GlobalSetting.Account;
            		String tmpPassword = GlobalSetting.PassWord;
            		logout();
            		GlobalSetting.Account = tmpAccount;
            		GlobalSetting.PassWord = tmpPassword;		            		
            	} else {
            		// Login copies any intent defaults into GlobalSetting and opens the dialog;
            		// its result reaches handler.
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
		// The setup file is read once into static SettingView fields. Every bar version that reads
		// setupData.BookCaseCategoryState calls this method first.
		if (SettingView.setup == null)
			SettingView.setup = new SetupFile();
		if(SettingView.setupData == null)
			SettingView.setupData = SettingView.setup.readFile();
		
		// The setup flag picks the smooth page turn or the page-turn effect; exactly one of the
		// two Config flags is true afterwards.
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
		
		// A new SettingView is made on each call, and its Setup listener drives the bar button.
		settingView = new SettingView(activity);
		settingView.setParentLayout(filperbookcase);
		settingView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
		settingView.paseFliperBookCase(this);
		
		
		Utility.createBarButton(activity, topBarLayout, Utility.getString("setting", "設定"), settingView.Setup, rightMarginButtonLinearLayout);		
		
	}


	
	private void initialRightSettingButton() {
		
		initialSettingButton();
	}	
	
	/**
	 * Default bar: normal, detail and category icons plus an optional close button. Sizes are
	 * scaled by density first, then positions are derived from the screen width.
	 */
	private void threeButton(){
		
		normalButton = new ImageView(activity);
		if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
			normalButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("normalon2.png")));
		} else { // default
			normalButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("normalon.png")));
		}
		int marginGap = 5;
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
		// With a close button, the three icons are placed from the right edge; at low density 800
		// - 5 - (48 + 47 + 48) = 652 for the normal icon.
		if (Config.isShowCloseButton) {
			normallButtonParams.leftMargin = Config.ScreenWidth - marginGap
					- (normalButtonWidth + detailButtonWidth + closeButtonWidth);
		}
		// Vertical centring: (bar height - icon height) / 2.
		normallButtonParams.topMargin = (logoBarHeight - normalButtonHeight) / 2;
		normalButton.setLayoutParams(normallButtonParams);
		normalButton.setOnClickListener(ChangeCategory);

		detailButton = new ImageView(activity);
		if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
			detailButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("detailoff2.png")));
		} else { // default
			detailButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("detailoff.png")));
		}
		detailButtonParams = new RelativeLayout.LayoutParams(detailButtonWidth,detailButtonHeight);
		if (Config.isShowCloseButton) {
			detailButtonParams.leftMargin = Config.ScreenWidth - marginGap
					- (detailButtonWidth + closeButtonWidth);
		}
		detailButtonParams.topMargin = (logoBarHeight - detailButtonHeight) / 2;
		detailButton.setLayoutParams(detailButtonParams);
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

		// If the logo's right edge passes the normal icon, the width right of the logo is split in
		// thirds. A logo ending at 272 on an 800 px screen leaves 528, so each icon gets 176 px.
		if (logoParams.leftMargin + logoParams.width > normallButtonParams.leftMargin) {
			int leaveW = Config.ScreenWidth - (logoParams.leftMargin + logoParams.width);
			normallButtonParams.leftMargin = Config.ScreenWidth - leaveW;
			normallButtonParams.width = leaveW / 3;
			detailButtonParams.leftMargin = normallButtonParams.leftMargin + normallButtonParams.width;
			detailButtonParams.width = leaveW / 3;
			if (Config.isBookCategory) {
				categoryParams.leftMargin = detailButtonParams.leftMargin + detailButtonParams.width;
				categoryParams.width = leaveW / 3;
			}

		}

		if (Config.isShowCloseButton  ) {

			closeButton = new ImageView(activity);
			closeButton.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("close.png")));
			closeButtonParams = new RelativeLayout.LayoutParams(closeButtonWidth,closeButtonHeight);
			// The close button goes into the root layout, so its absolute margins stay in force.
			closeButtonParams.leftMargin = Config.ScreenWidth - marginGap - closeButtonWidth;
			closeButtonParams.topMargin = (logoBarHeight - closeButtonHeight) / 2;
			closeButton.setLayoutParams(closeButtonParams);
			closeButton.setOnClickListener(Close);
			
			filperbookcase.addView(closeButton);
		} 

		// setMargins resets left margins to 0 for icons placed in the right LinearLayout, which
		// lines them up one after another instead.
		categoryParams.setMargins(0, 0, 10, 0);
		rightMarginButtonLinearLayout.addView(categoryButton);
		
		// The normal and detail icons appear only in non-conference builds with the shelf view
		// enabled.
		if(!Config.conferenceBookcase) {
			if(Config.bookCaseNormalViewEnable) {
				normallButtonParams.setMargins(0, 0, 10, 0);
				rightMarginButtonLinearLayout.addView(normalButton);
			}
		}
		 
		if(!Config.conferenceBookcase) {
			if(Config.bookCaseNormalViewEnable) {
				detailButtonParams.setMargins(0, 0, 10, 0);
				rightMarginButtonLinearLayout.addView(detailButton);
			}
		}
		
	}


	private void buildBar(){
		// Added after the flippers, so the bar draws above them. It holds a right-aligned row and
		// a left row of buttons.
		this.topBarLayout=new RelativeLayout(activity);
		this.filperbookcase.addView(this.topBarLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoBarHeight));
		this.rightMarginButtonLinearLayout=new LinearLayout(activity);
		this.rightMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rightMarginButtonLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightMarginButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightMarginButtonLayoutParams.rightMargin = 0;
		this.topBarLayout.addView(rightMarginButtonLinearLayout, rightMarginButtonLayoutParams);
		this.leftMarginButtonLinearLayout=new LinearLayout(activity);
		this.leftMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams leftMarginButtonLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		this.topBarLayout.addView(leftMarginButtonLinearLayout, leftMarginButtonLayoutParams);
		
		// EBAG Template
    	if (Config.isEBag == true) {
    		
    		// isEBag bar: BookCaseTemplateList entries 0, 1 and 2 form the left, middle and right
    		// images, and entry 7 colours the title. The title is centred at half the screen minus
    		// half the logo width minus 5 px.
    		leftLogobar = new ImageView(activity);
    		leftLogobar.setBackgroundResource(Config.BookCaseTemplateList[0]);
    		leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, logoBarHeight));
    		
    		filperbookcase.addView(leftLogobar);
    		RelativeLayout.LayoutParams logoBarParams = new RelativeLayout.LayoutParams(Config.ScreenWidth-leftWidth-rightWidth, logoBarHeight);
    		logoBarParams.leftMargin = leftWidth;
    		Logobar = new ImageView(activity);
    		Logobar.setBackgroundResource(Config.BookCaseTemplateList[1]);
    		Logobar.setLayoutParams(logoBarParams);
    		
    		filperbookcase.addView(Logobar);
    		
    		RelativeLayout.LayoutParams rightLogoBarParams = new RelativeLayout.LayoutParams(rightWidth, logoBarHeight);
    		rightLogoBarParams.leftMargin = Config.ScreenWidth-rightWidth;
    		rightLogobar = new ImageView(activity);
    		rightLogobar.setBackgroundResource(Config.BookCaseTemplateList[2]);
    		rightLogobar.setLayoutParams(rightLogoBarParams);
    		
    		filperbookcase.addView(rightLogobar);
    		
    		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(logoWidth, logoBarHeight);
            titleParams.topMargin = 2;
            titleParams.leftMargin = Config.ScreenWidth/2 - logoWidth/2 - 5;
            
    		CaseTitle = new TextView(activity);
            CaseTitle.setText(Config.TargetBookcase);
    		CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
    		CaseTitle.setTextSize((int) (25 * Config.WindowSizeRatio));
    		CaseTitle.setTextColor(Config.BookCaseTemplateList[7]);
    		CaseTitle.setLayoutParams(titleParams);
    		filperbookcase.addView(CaseTitle);    		
    		
    		if (Config.BookCaseComboBox ==1)
    		{
    			Log.d("EB", "Config.BookCaseComboBox==1");
    			categoriesapaner = new Spinner(activity);
    			
    			RelativeLayout.LayoutParams categoriesParams;
    			
    			// API 11 or later gets a spinner one sixth of the screen wide; older versions get
    			// one quarter.
    			if (Config.osVersion >= 11) {
	    			categoriesParams = new RelativeLayout.LayoutParams(Config.ScreenWidth/6, logoBarHeight-2);
	    			categoriesParams.topMargin = 2;
    			}
    			else
    			{
	    			categoriesParams = new RelativeLayout.LayoutParams(Config.ScreenWidth/4, logoBarHeight-2);
	    			categoriesParams.topMargin = 2;
    			}
    			categoriesParams.leftMargin = 10;
    			
    			categoriesapaner.setLayoutParams(categoriesParams);
    			
    			filperbookcase.addView(categoriesapaner);
    			
    			categoriesapaner.setOnItemSelectedListener(spinnerListener);
    			
    			categoriesapaner.setSelection(defaultBookCase);
    		}
    	}
		
		if(Config.isEBag == false){
			// Each bar version builds its own button set. Buttons are appended to the left or
			// right row, so call order gives left-to-right order within each row.
			if (Config.bookCaseBarVersion.equals("1")) {
				Log.d("FliperBookCase", "bookCaseBarVersion 1");
				initialLogo();
				initialLeftBookStoreButton();
				initialSettingButton();
				initialCategoryButton();
				initialLoginButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			} 
			else if (Config.bookCaseBarVersion.equals("2")) {
				Log.d("FliperBookCase", "bookCaseBarVersion 2");
				initialLogo();
				initialBackButton();
				initialSettingButton();
				initialCategoryButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("3")) {
				Log.d("FliperBookCase", "bookCaseBarVersion 3");
				initialLogo();
				initialBackButton();
				initialBookStoreButton();
				initialCategoryButton();
				setCategoryView();
			}
			else if(Config.bookCaseBarVersion.equals("4")) {

				initialLogo();
				initialBackButton();
				initialCategoryButton();
				setCategoryView();

			}
			//長型Title_Text bar 有目錄
			else if(Config.bookCaseBarVersion.equals("5")) {
				initialTitleText();
				initialBackButton();
				initialCategoryButton();
				setCategoryView();
			//長型Title_Text bar 無目錄
			}else if(Config.bookCaseBarVersion.equals("7")) {
				initialTitleText();
				initialBackButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("8"))
			{
				initialLogo();
				initialLeftBookStoreButton();
				initialSettingButton();
				initialCategoryButton();
				if (Config.isEnableBookCaseLoginButton) {
					initialLoginButton();
				}
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("9"))
			{
				initialLogo();
				initialLeftBookStoreButton();
				initialCategoryButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("10"))
			{
				Log.d("FliperBookCase", "bookCaseBarVersion 10");
				initialTitleText();
				initialBackButton();
				initialBookStoreButton();
				initialCategoryButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("11"))
			{
				initialLogo();
				initialRightSettingButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("12"))
			{
				initialLogo();
				initialLeftBookStoreButton();
				initialCreateBookButton();//加入創建書籍按鈕
				initialSettingButton();
				initialCategoryButton();
				setCategoryView();
				categoryState = SettingView.setupData.BookCaseCategoryState;
			}
			else if (Config.bookCaseBarVersion.equals("13"))
			{
				Log.d("FliperBookCase", "bookCaseBarVersion 13");
				initialLogo();
				initialLeftBackToCategoryButton();
				initialRightBookCaseSwitchButton();
				categoryState = 1;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("14"))
			{
				initialLogo();
				initialBackButton();
				initialRightSettingButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("15")) {
				initialTitleText();
				initialBackButton();
				initialCreateBookButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("16")) {
				initialLogo();
				initialCreateBookButton(); //add the button "Build Book"
				initialSettingButton();
				initialCategoryButton();
				setCategoryView();	
				categoryState = SettingView.setupData.BookCaseCategoryState;
				
			}
			else if (Config.bookCaseBarVersion.equals("17")) {
				initialTitleText();
				initialBackButton();
				initialSettingButton();
				initialCategoryButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("18")){
				Log.i("FliperBookCase","Add Viedo but");
				initialTitleText();
				initialBackButton();
				initialCreateBookButton();
				initialCreateVideoButton();
				
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("19")) {
				initialLogo();
				initialSettingButton();
				initialCategoryButton();
				if (Config.isEnableBookCaseLoginButton) {
					initialLoginButton();
				} 
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("20")) {
				initialLogo();
				initialLeftBookStoreButton();
				initialLeftAssign();
				initialSettingButton();
				initialCategoryButton();
				initialLoginButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("21")) {
				initialLogo();
				initialCategoryButton();
				// Version 21 shows the shelf directly instead of through setCategoryView.
				flipper.setVisibility(android.view.View.VISIBLE);// 切換ViewFlipper
				flipperDetail.setVisibility(android.view.View.INVISIBLE);// 切換ViewFlipper
			}
			else if (Config.bookCaseBarVersion.equals("22")) {
				initialTitleText();
				initialBackButton();
				initialSettingButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("23")) {
				initialTitleText();
				initialBackButton();
				initialUpdataButton();
				setCategoryView();
			}
			else {
				// Any unlisted version gets the logo, the back button and the threeButton icons.
				Log.d("FliperBookCase", "bookCaseBarVersion 1");
				initialLogo();
				initialBackButton();
				threeButton();
				setCategoryView();
			}
			changeBackgroundType();

			// The button rows are raised above the logo or title, which are centred and may
			// overlap them.
			rightMarginButtonLinearLayout.bringToFront();
			leftMarginButtonLinearLayout.bringToFront();
		}

	}
	/**
	 * 初始化書架
	 */
	public void buildBookCase() {
		// 動態產生每頁書籍數
		layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);
		// Layers per page as in reBuildBookCase; the page count is again a rounded-up quotient.
		prepareLayer=(XmlList.size()/layerBookNum)+1;
		if(prepareLayer<7){
			prepareLayer=7;
		}
		
		// fliperEnable uses 7 layers per page, so 50 books at 6 per layer need 50 / 42 rounded up,
		// which is 2 pages.
		if(fliperEnable){
			totalCase = XmlList.size()/(layerBookNum*7);
			if(XmlList.size()%(layerBookNum*7)!=0){
				totalCase=totalCase+1;
			}
		}else{
			totalCase = XmlList.size()/(layerBookNum*prepareLayer);
			if(XmlList.size()%(layerBookNum*prepareLayer)!=0){
				totalCase=totalCase+1;
			}
		}
		
		if (totalCase < 1) {
			totalCase = 1;
		}
		Log.d("FliperBookCase", "totalCase = " + totalCase);
		// Cleared because initialBookcase appends layers for each page it builds.
		Layrlist.clear();
		
		// Normal
		if(Config.bookCaseNormalViewEnable) {
				flipper.removeAllViews();
				for (int i = 0; i < totalCase; i++) {
					ScrollView sv = initialBookcase(""); // BookCase
					// Each page gets a fling listener for paging between shelf pages.
					flipper.addView(sv);
					//加入書架面板左右滑動事件
					sv.setOnTouchListener(new FlingBookCaseEventFunction(activity));
				}
		}

		// detail
		flipperDetail.removeAllViews();
		// The detail view is rebuilt without a keyword and wrapped below the bar, in the shape
		// initialBook expects.
		ScrollByBookImage = initialBookDetail(false, "");
		RelativeLayout.LayoutParams scrollLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollLayoutParam.topMargin = logoBarHeight;
		RelativeLayout scrollContainerLayout = new RelativeLayout(activity);
		scrollContainerLayout.addView(ScrollByBookImage, scrollLayoutParam);
		flipperDetail.addView(scrollContainerLayout);
		
		initialBook();
		changeBackgroundType();
	}
	
	public void createBook(String which) {
		DebugMessage.functionLog("FliperBookCase", "createBook");
		
		// Folder name made unique with nanoTime, such as "create123456789".
		String bookName = String.valueOf("create" + System.nanoTime());
		
		String targetPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath
				+ File.separator + bookName;
		
		File resourceDirectory = new File(targetPath + File.separator + Config.ResourceDirectoryPath); 
		if (!resourceDirectory.exists()) { 
			resourceDirectory.mkdirs();
		} 
		
		// The marker files EmptyBook and isEditBook are created empty in the new folder; a failure
		// is only logged.
		File isCreate= new File(targetPath + File.separator + Config.EmptyBook);
		if (!isCreate.exists()) {
			
			try {
				isCreate.createNewFile();
			} catch (IOException e) {
				Log.e("FliperBookCase", e.toString());
			}
		}
		
		File isEditBook= new File(targetPath + File.separator + Config.isEditBook);
		if (!isEditBook.exists()) {
					
				try {
					isEditBook.createNewFile();
				} catch (IOException e) {
					Log.e("FliperBookCase", e.toString());
				}
		}
		
		// The global new-book fields start blank, with the current account as author.
		GlobalSetting.newBookName = "";
		GlobalSetting.newBookAuthor = GlobalSetting.Account;
		GlobalSetting.newBookPurpose = "";
		GlobalSetting.newBookIntroduction = "";
		
		// Must come before copyEmptyBook, whose IndexCreator call runs after the target folder has
		// been set.
		Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator +
				Config.RootDirectoryPath + File.separator + bookName);
		
		copyEmptyBook(targetPath, which);
		
		((FliperBookCase)activity).loadBookList();
		((FliperBookCase)activity).reFreshAllBook();
		
		// The row is looked up by the new folder path; when none is found, Main starts without a
		// bookID.
		SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(
				GlobalSetting.dataOpenHelper, targetPath);
		
		Intent intent = new Intent();
        Bundle extendBundle = new Bundle();
		
		if (book != null) {
			extendBundle.putInt("bookID",book.getBookID());
		}
		
		intent.putExtras(extendBundle);
		intent.setClass(this, Main.class);
		startActivity(intent);
	}
	
	private void copyEmptyBook(String targetFolder, String which) {
		// Template images come from assets emptybook/<which>/01.jpg to 03.jpg: 01 serves as both
		// title and home page, 02 as the inner page and 03 as the end page. Any failure is logged
		// and stops the remaining copies.
		IndexCreator.saveIndexXML(null);
		try {
			String homepage = "emptybook" + "/" +  which + "/01.jpg";
			String insidepage = "emptybook" + "/" + which + "/02.jpg";
			String endpage = "emptybook" + "/" + which + "/03.jpg";

			copyFile(homepage, targetFolder + File.separator +
					Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
			copyFile(homepage, targetFolder  + File.separator +
					Config.ResourceDirectoryPath + File.separator + "HomePage.dat");
			copyFile(insidepage, targetFolder  + File.separator +
			Config.ResourceDirectoryPath + File.separator + "InnerPage.dat");
			copyFile(endpage, targetFolder  + File.separator +
			Config.ResourceDirectoryPath + File.separator + "EndPage.dat");
		} catch (Exception e) {
			Log.e("FliperBookCase", "copyEmptyBook = " + e.getMessage());
		}
	}
	
	private void copyFile(String fileName, String targetPathName) throws IOException {
		// try-with-resources closes both streams even on failure. FileOutputStream replaces an
		// existing target, and data is copied 1 KB at a time.
		try (InputStream in = this.getAssets().open(fileName);
				OutputStream out = new FileOutputStream(targetPathName)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}

	/**
	 * 切換圖示
	 */
	public void setConferenceView() {
		// Swaps the two conference icons to mark which state is active.
		if (GlobalSetting.conferenceBookCaseState == 0) {
			conferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("now_data_off.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("pre_data_on.png")));
		} else {
			conferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("now_data_on.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("pre_data_off.png")));
		}
	}
	
	//書架系統切換事件
	private void startFliperBookCaseActivity() {
		// Starts a fresh copy of this activity and finishes the old one, so the shelf is rebuilt
		// for the new state.
		Intent intent=new Intent();
    	intent.setClass(activity, FliperBookCase.class);
    	activity.startActivity(intent);
    	((Activity)activity).finish();
	}

	/**
	 * 切換圖示
	 */
	public void setCategoryView() {
		// Changes visibility only: state 0 shows flipperDetail, any other state shows flipper.
		// Icons change only on bar version 1, when both exist.
		Log.d("FliperBookCase", "setCategoryView categoryState = " + categoryState);
		if( categoryState == 0 ) {
			if (Config.bookCaseBarVersion.equals("1")) {
				if ((normalButton != null) && (detailButton != null)) {
					if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normaloff2.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailon2.png")));
					} else {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normaloff.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailon.png")));
					}
				} 
			}
			
			if (Config.bookCaseNormalViewEnable) {
				flipper.setVisibility(android.view.View.INVISIBLE);// 切換ViewFlipper
			}
			flipperDetail.setVisibility(android.view.View.VISIBLE);// 切換ViewFlipper
			
		}else{
			if (Config.bookCaseBarVersion.equals("1")) {
				if ((normalButton!=null) && (detailButton!=null)) {
					if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normalon2.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailoff2.png")));
					} else {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normalon.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailoff.png")));
					}
				}
			}
			
			flipperDetail.setVisibility(android.view.View.INVISIBLE);// 切換ViewFlipper
			if (Config.bookCaseNormalViewEnable) {
				flipper.setVisibility(android.view.View.VISIBLE);// 切換ViewFlipper
			}
		}
	}
	

	private Animation inFromRightAnimation() {

		// The incoming page slides from one width right (+1.0) to its place over 500 ms, speeding
		// up.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToRightAnimation() {
		// The outgoing page slides from its place to one width left (-1.0); FlingNext pairs it
		// with inFromRightAnimation.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	private Animation inFromLeftAnimation() {
		// The incoming page enters from one width left; used by FlingPrev.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToLeftAnimation() {
		// The outgoing page leaves toward one width right; paired with inFromLeftAnimation.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * 事前載入書單
	 */
	private void preLoadBookList() {

		// 1.Re-Load 已存在資料
		Log.d("BOOKLIST", "======= preLoadBookList =======");
		// Adds each bookList entry whose folder exists and is not yet in XmlList by exact path.
		// Entries whose folders are missing are removed from bookList.
		Log.d("BOOKLIST", "======= BookNumber:" + bookList.BookNumber() + " =======");

		for (int i = 0; i < bookList.BookNumber(); i++) {
			if (bookList.getBook(i) != null) {
				final String filePath = bookList.getBook(i).FilePath;
				File tempFile = new File(filePath);

				// book 存在
				if (tempFile.exists()) {
					boolean loaded = false;
					for (int j = 0; j < XmlList.size(); j++) {
						if ((XmlList.get(j) != null)) {
							if ((XmlList.get(j).FilePath != null)) {
								if (XmlList.get(j).FilePath.compareTo(filePath) == 0) {
									loaded = true;
									break;
								}
							}
						}
					}
					if (loaded == false) appendBookToXmlList(filePath, bookList.getBook(i));
				} else {
					// 移除無效書籍紀錄
					bookList.RemoveBookByFilePath(filePath);
				}
			}
		}
		Log.d("BOOKLIST", "======= preLoadBookList End =======");

	}


	private void reloadAllBook()
	{
		// Two modes. Without the simple list, booklist order comes first, then any subfolder not
		// yet listed is read and added. With it, folders are rescanned only when their count
		// differs from the list and write-back is on; otherwise the list is used as it is.
		if ( !Config.usesimpleBookListXML )
		{
	    	preLoadBookList();
            Log.d("BOOKLIST", "usesimpleBookListXML is false." );
			Log.d("BOOKLIST","======= reloadAllBook =======");
            Log.d( "FliperBookCase", "RootDirectory: " + RootDirectory.getAbsolutePath() );

            if( RootDirectory.exists() )
			{
				String path;
				file = RootDirectory.listFiles();

				// index sorting
				HashMap<Integer, BookCache.BookXmlData> mStringHashMap_Book = new HashMap<Integer, BookCache.BookXmlData>();
				int index = 0;

                if( file != null )
                {
					for( int i = 0; i < file.length; ++i )
					{
						path = file[i].getAbsolutePath();

						if( file[i].isDirectory() )
						{

							// 檢查XmlList內是否已經存在path的元素
							boolean bBookExist = false;
							for( int x = 0; x < XmlList.size(); x++ )
							{
								if( XmlList.get(x).FilePath.compareTo(path) == 0 )
								{
									bBookExist = true;
									break;
								}
							}
							
							if( bBookExist == false )
							{
								BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
								bookXmlData.FilePath = path;
								// Name and text fields come from index.dat; room, attach name and
								// position come from index2.dat.
								addAllInformation( path + File.separator + "index.dat",bookXmlData );

								addAllInformationConference( path + File.separator + "index2.dat", bookXmlData);

								// New folders are also appended to bookList, so a later write-back
								// records them.
								bookList.AppendBook( bookXmlData );

								// New books go first with downloadPutFirst, by Position with
								// bookCasePositionByIndex, and at the end otherwise.
								if( Config.downloadPutFirst )
								{
									XmlList.add(0,bookXmlData);
								}
								else
								{
									// 依照書的位置，將所有檔案排入mStringHashMap_Book中
									if(Config.bookCasePositionByIndex) {
										// Two books with the same Position share one key, so only
										// the last one survives in the map.
										mStringHashMap_Book.put(bookXmlData.Position, bookXmlData);
										index = Math.max(bookXmlData.Position, index);
										Log.d( "FliperBookCase", "bookXmlData.Position = " + bookXmlData.Position +"   max = " + index );
									}else{
										XmlList.add(bookXmlData);
									}
								}
							}
						}
					}
					
					// 依照位置順序，將mStringHashMap_Book中的書加入XmlList
					if (Config.bookCasePositionByIndex){
						// Positions are walked from 0 up to the largest seen, so positions 3, 0
						// and 5 are added as 0, 3, 5; missing numbers are only logged.
						for (int i = 0; i <= index; i++) {
							try {
								if (mStringHashMap_Book.containsKey(i)) {
									XmlList.add(mStringHashMap_Book.get(i));
									Log.d( "FliperBookCase", "add to XmlList " + i + " " + mStringHashMap_Book.get(i).AttachName);
								} else {
									Log.d( "FliperBookCase", "no " + i);
								}
							} catch (Exception e) {
								Log.e("FliperBookCase", e.toString());
							}
						}
					}
				}
				else
				{
					Log.d("FliperBookCase","RootDirectory.listFiles() = null");
				}
			}


		}
		else
		{
			int rootDirsNumber = 0;

			if( RootDirectory.exists() )
			{
				File[] childs = RootDirectory.listFiles();

				if( childs != null )
				{
					for( int i=0; i<childs.length; ++i )
					{
						if( childs[i].isDirectory() )
						{
							rootDirsNumber ++;
						}

					}
				}
			}

            Log.d( "FliperBookCase", "reloadAllBook " + "usesimpleBookListXML bookList.BookNumber = " + bookList.BookNumber() + "  rootDirsNumber = " + rootDirsNumber );

            // 書單與目錄中的書數量不同時，重新掃描目錄
            if( ( bookList.BookNumber() != rootDirsNumber ) && Config.isWriteBackBookListXML == true )
			{
				// The dialog title announces a first opening or a file change while the folders
				// are rescanned.
				Message notifyMsg;
				notifyMsg = new Message();
				notifyMsg.what = loadingThreadAction.SET_PROGRESS_DIALOG_TITLE.ordinal();
				notifyMsg.obj = "首次開啟分類或檔案異動" ;
				loadingThread.sendMessage(notifyMsg);

                if( RootDirectory.exists() )
				{
					String path;
					file = RootDirectory.listFiles();

					// index sorting
					HashMap<Integer, BookCache.BookXmlData> mStringHashMap_Book = new HashMap<Integer, BookCache.BookXmlData>();
					int index = 0;

					if( file != null )
					{
						for( int i = 0; i < file.length; ++i )
						{
							path = file[i].getAbsolutePath();

							if( !file[i].isFile() )
							{

								// 檢查XmlList內是否已經存在path的元素
								boolean bBookExist = false;
								for( int x = 0; x < XmlList.size(); x++ )
								{
									if( XmlList.get(x).FilePath.compareTo(path) == 0 )
									{
										bBookExist = true;
										break;
									}
								}

								if( bBookExist == false )
								{
									BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
									bookXmlData.FilePath = path;
									addAllInformation( path + File.separator + "index.dat",bookXmlData );

									if (Config.isMeetingHub == true)
									{
										addAllInformationConference(path + File.separator + "index2.dat", bookXmlData);
									}

									// AppendBook returns true when the list changed, and only then
									// does the progress message show the book name.
									boolean isChange = bookList.AppendBook( bookXmlData );
									if( isChange == true )
									{
										notifyMsg = new Message();
										notifyMsg.what = loadingThreadAction.SET_PROGRESS_DIALOG_MESSAGE.ordinal();
										notifyMsg.obj = "檔案異動，更新資料中："+bookXmlData.BookName ;
										loadingThread.sendMessage(notifyMsg);
									}

									XmlList.add(bookXmlData);
								}
							}
						}

						// 依照位置順序，將mStringHashMap_Book中的書加入XmlList
						if (Config.bookCasePositionByIndex){
							for (int i = 0; i <= index; i++) {
								try {
									if (mStringHashMap_Book.containsKey(i)) {
										XmlList.add(mStringHashMap_Book.get(i));
										Log.d( "FliperBookCase", "add to XmlList " + i + " " + mStringHashMap_Book.get(i).AttachName);
									} else {
										Log.d( "FliperBookCase", "no " + i);
									}
								} catch (Exception e) {
									Log.e("FliperBookCase", e.toString());
								}
							}
						}
					}
					else
					{
						Log.d("FliperBookCase","RootDirectory.listFiles() = null");
					}
				}
			}
			else
			{
				Log.d( "FliperBookCase", "direct append book to XML list" );
				// The counts match, so bookList order is used directly without reading any index
				// file.
				for( int i = 0; i < bookList.BookNumber(); i++ )
				{
					appendBookToXmlList( bookList.getBook(i).FilePath , bookList.getBook(i) );
				}
			}

		}
		XmlListBack.clear();
		// Shallow copy: both lists share the same BookXmlData objects.
		XmlListBack = (ArrayList<BookCache.BookXmlData>) XmlList.clone();
	}

	private File[] reverseFileList( File[] file )
	{
		// Returns a new array in reverse order: [a, b, c] becomes [c, b, a].
		File[] newFile = new File[ file.length ];
		for( int i=0; i<file.length; i++ )
		{
			newFile[i] = file[ file.length-1-i ];
		}
		return newFile;
	}

	public String appendBookToXmlList( String path , BookCache.BookXmlData bookXmlData )
	{
		// Appends at the end; the path argument is only returned.
		XmlList.add(bookXmlData);
        Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " add to XmlList" );
		return path;
	}

	// add info from index.dat
	public void addAllInformation(String path,BookCache.BookXmlData bookXmlData)
	{
        Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index.dat" );
		if( Config.isTellaraCipher )
		{
			// With the cipher on, the file is read through the decrypter. The part after
			// "mycp-data/" up to ".dat" gets ".xml", so ".../mycp-data/lib/b1/index.dat" becomes
			// "lib/b1/index.xml". Any failure is logged and leaves the fields unset.
			path = path.substring( path.indexOf("mycp-data/") + "mycp-data/".length() , path.indexOf(".dat") ) + ".xml";
			Log.d("FliperBookCase","path = " + path );
			try {
				InputStream fstream;
				fstream = Config.lcde.get_path_content_inputstream( path );
				SaxParser.parse( fstream, saxHandler );

				bookXmlData.BookName = saxHandler.getBookName();
				bookXmlData.Author = saxHandler.getBookAuthor();
				bookXmlData.Outline = saxHandler.getBookPurpose();
				bookXmlData.Introduction = saxHandler.getBookIntroduction();
				bookXmlData.IsBookMark = saxHandler.getIsBookMark();


			} catch (Exception e) {
                Log.e("FliperBookCase", "addAllInformation error " + e.toString() + "\npath = " + path);
			}
		}
		else
		{
			File inputxml = new File(path);
			
			if (inputxml.exists()) {
				try {
		            // Parse errors are ignored, and the handler's current values are copied either
		            // way.
		            SaxParser.parse(inputxml, saxHandler);
				} catch (SAXException e) {
				} catch (IOException e) {
				}

				bookXmlData.BookName = saxHandler.getBookName();
				bookXmlData.Author = saxHandler.getBookAuthor();
				bookXmlData.Outline = saxHandler.getBookPurpose();
				bookXmlData.Introduction = saxHandler.getBookIntroduction();
				bookXmlData.IsBookMark = saxHandler.getIsBookMark();
			} else {
				String bookName = "";
				// Without index.dat, the folder name becomes the title ("/sdcard/lib/cat/book1"
				// gives "book1") and the text fields are empty.
				bookName = bookXmlData.FilePath.substring(
						bookXmlData.FilePath.lastIndexOf("/")+1,
						bookXmlData.FilePath.length());
	
				bookXmlData.BookName = bookName;
				bookXmlData.Author = "";
				bookXmlData.Outline = "";
				bookXmlData.Introduction = "";
				bookXmlData.IsBookMark = false;
			}
		}
		
	}

    public void addAllInformationConference(String path, BookCache.BookXmlData bookXmlData)
    {
        Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index2.dat" );
        Log.d("BOOKLIST", "path = " + path );
        File inputxml = new File(path);

        // A missing index2.dat leaves room, category, attach name and Position untouched. Parse
        // errors are logged, and the handler's values are still copied.
        if (inputxml.exists() ) {


            try {
                SaxParser.parse(inputxml, saxConferenceHandler);
            } catch ( Exception e ) {
                Log.d("BOOKLIST", "e = " + e.getMessage() );
            }

            bookXmlData.RoomName = saxConferenceHandler.getRoomName();
            bookXmlData.CategoryName = saxConferenceHandler.getCategoryName();
            bookXmlData.AttachName = saxConferenceHandler.getAttachName();
            bookXmlData.Position = saxConferenceHandler.getPosition();
            Log.d( "BOOKLIST" ,"bookXmlData.RoomName = " + bookXmlData.RoomName + "  bookXmlData.AttachName = " + bookXmlData.AttachName );

        }
        else
        {
            Log.d("BOOKLIST", "path = " + path + "   not exist" );
        }
    }

	public void initialBook() {
		String functionName = "initialBook";
		DebugMessage.functionLog("FliperBookCase", functionName);
        int bookCount = 0;
        // Full placement: clear all covers and rows, merge queued downloads and write database
        // rows. Each allowed book then goes on its layer slot and into the detail list. The page
        // views must already exist.
        cleanAllBook(); //清除書架上所有書(book)
		layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);

		if (XmlList != null) {
			if (!Config.isCreateTempDirectoryOnDownloading) {//加入正在下載的書
				if (DownloadQueue.downloadURLQueue != null) {
					Log.d("FliperBookCase","download queue size = " + DownloadQueue.downloadURLQueue.size() );
					if( DownloadQueue.downloadURLQueue.size() > 0 ) {
						this.bookMovable = false;
					}

					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
						BookCache.BookXmlData downloadingBook = new BookCache.BookXmlData();
						// Same merge as initialDetailBooking: only downloads of the current
						// category, decoded and not already listed.
						SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName( GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() );
						SellingCategoryData currentCategoryData = SellingDataOperator.Category.getCategoryByCategoryID( GlobalSetting.dataOpenHelper ,GlobalSetting.latestSelectedBookCaseCategoryID );
                        final String currentCategoryFolderName = currentCategoryData.getFoldName();
						if( Config.isMeetingHub ) {
							downloadingBook.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator + currentCategoryFolderName + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
						} else {

							downloadingBook.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring( 0 ,Config.RootDirectoryPath.lastIndexOf(File.separator) + 1 ) +
									DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
						}
						try {
							downloadingBook.FilePath = URLDecoder.decode(downloadingBook.FilePath, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						DebugMessage.informationLog("FliperBookCase", functionName, "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());
						DebugMessage.informationLog("FliperBookCase", functionName, "downloading book path = " + downloadingBook.FilePath );
						DebugMessage.informationLog("FliperBookCase", functionName, "downloading book category folder = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() );
						DebugMessage.informationLog("FliperBookCase",functionName, "current category folder = " + categoryData.getFoldName());
						if (categoryData.getFoldName().equalsIgnoreCase(currentCategoryFolderName)) {
							boolean isContains = false;
							for (BookCache.BookXmlData data : XmlList) {
								if (data.FilePath.equalsIgnoreCase(downloadingBook.FilePath)) {
									isContains = true;
									break;
								}
							}
							if (!isContains) {
                                Log.d("FliperBookCase", "downloadPutFirst = " + Config.downloadPutFirst);
								if (Config.downloadPutFirst) {
									XmlList.add(0, downloadingBook);
								} else {
									XmlList.add(downloadingBook);
								}
							}
						}
					}
				}
			}

			// Every listed book gets a row before placement, since the ownership check reads rows
			// by path.
			writeBookIntoDataBase();    //將書(book)的檔案資料寫入資料庫中

			int booksCount = 0;
			for (int i = 0; i < XmlList.size(); i++) {
				BookCache.BookXmlData data = XmlList.get(i);

				// The row is looked up by the book's full path.
				SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath( GlobalSetting.dataOpenHelper ,data.FilePath );
				Boolean theBookIsInTheAccount = true;
				/*
				* 如果有開啟帳號登入機制，就要判斷目前的帳號有無使用這本書的權限。
				* */
				if (Config.isOpenBookWithAccountEnabled) {
					if (book != null) {
						theBookIsInTheAccount = false;
						String[] bookOwners = book.getOwners().split(";");
						for (int j = 0; j < bookOwners.length; j++) {
                            if (bookOwners[j].equals(GlobalSetting.Account) || bookOwners[j].equals("")) {
								theBookIsInTheAccount = true;
								booksCount++;
								break;
							}
						}
					} else {
						theBookIsInTheAccount = true;
						booksCount++;
					}
				}
				else
				{
					// Without the account filter, booksCount equals the list index.
					booksCount = i;
				}

                if (theBookIsInTheAccount) { // 如果有允許該帳號使用這本書，則將這本書建立在書架上
					final String currentCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID( GlobalSetting.dataOpenHelper ,GlobalSetting.latestSelectedBookCaseCategoryID ).getFoldName();
					// Slot from the running index: index 13 at 6 per layer goes to layer 2, slot
					// 1. prepareLayer provides more layers than the list needs, so the layer
					// exists on page 0.
					int layer = (bookCount + booksCount) / layerBookNum;
					int pos = (bookCount + booksCount) % layerBookNum;

					boolean isLoadingCase = true;
					// isNewtonCase fills only the view now shown: the shelf in state 1, the detail
					// view in state 0.
					if ((isNewtonCase == true)) {
						if (categoryState == 1) {
							isLoadingCase = true;
						} else {
							isLoadingCase = false;
						}
					}
					if (Config.bookCaseNormalViewEnable == true) {
						if (isLoadingCase == true) {
							if (Config.isCreateTempDirectoryOnDownloading) {
								Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
							} else if (DownloadQueue.downloadURLQueue != null) {
								// Thread pairing follows the merge order. Front-inserted downloads
								// pair index i with queue item size - 1 - i; tail-appended ones
								// occupy the last indices.
								if (Config.downloadPutFirst) {
									//whether the book is from current category folder
									if (booksCount < DownloadQueue.downloadURLQueue.size() &&
											DownloadQueue.downloadURLQueue.get( DownloadQueue.downloadURLQueue.size() - 1 - booksCount ).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
											) { //the book is in download queue and queue's category is equal to current category
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, DownloadQueue.downloadURLQueue.get((DownloadQueue.downloadURLQueue.size() - 1 - booksCount)).getDownloadThread(), true);
									} else {
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
									}
								} else {
									//whether the book is from download queue
									if (booksCount >= XmlList.size() - DownloadQueue.downloadURLQueue.size() &&
											DownloadQueue.downloadURLQueue.get(booksCount).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
											) {
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, DownloadQueue.downloadURLQueue.get(booksCount).getDownloadThread(), true);
									} else {
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
									}
								}
							} else {
								Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
							}
						}
					}

					boolean isLoadingDetail = true;
					if (isNewtonCase == true) {
						if (categoryState == 0) {
							isLoadingDetail = true;
						} else {
							isLoadingDetail = false;
						}
					}
					if (isLoadingDetail == true) {
						// Relies on the container shape built by buildBookCase, reBuildBookCase or
						// case 10: RelativeLayout, ScrollView, LinearLayout.
						RelativeLayout flipperDetailLayout = ((RelativeLayout) flipperDetail.getChildAt(0));
						ScrollView sv = (ScrollView) flipperDetailLayout.getChildAt(0);
						LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
						for (int x = 0; x < linearlayout.getChildCount(); x++) {
							if (linearlayout.getChildAt(x) instanceof BookCaseDetailView) {
								if (Config.isCreateTempDirectoryOnDownloading) {
									((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
								} else if (DownloadQueue.downloadURLQueue != null) {
									if (Config.downloadPutFirst) {

										if (booksCount < DownloadQueue.downloadURLQueue.size() &&
												DownloadQueue.downloadURLQueue.get( DownloadQueue.downloadURLQueue.size() - 1 - booksCount ).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
												) {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get((DownloadQueue.downloadURLQueue.size() - 1 - booksCount)).getDownloadThread(), true);
										} else {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										}
									} else {
										if (booksCount >= XmlList.size() - DownloadQueue.downloadURLQueue.size() &&
												DownloadQueue.downloadURLQueue.get(booksCount).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
												) {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get(booksCount).getDownloadThread(), true);
										} else {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										}
									}
								} else {
									((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
								}
							}
						}
					} else {
				        Log.d( "FliperBookCase", "isLoadingDetail = false." );
					}
				}
			}
			if( isNewtonCase == true )
			{
				// Number badges are added to every layer, only for isNewtonCase.
				initialBookCaseLayerNumber(Layrlist);
			}


			// The isNewtonCase view switch showed the dialog; it is hidden here through the
			// handler.
			if ((isNewtonCase == true)
					&& pd.isShowing()) {
				loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
			}
		}
	}

	/**
	 * flipper holds the shelf pages and flipperDetail one detail container; both are children of
	 * filperbookcase.
	 */
	private ViewFlipper flipper, flipperDetail;

	private void writeBookIntoDataBase()
	{
		// i becomes the sort number of each new row, so rows follow shelf order when first
		// inserted; existing rows keep theirs.
		for (int i = 0; i < XmlList.size(); i++)
			writeBookIntoDataBase(XmlList.get(i), i);
	}

	/** Writes the book's row (sort number i), as the shelf does for each of its books; also for a book just unpacked. */
	public static void writeBookIntoDataBase(BookCache.BookXmlData book, int i)
	{
		String functionName = "writeBookIntoDataBase";
		DebugMessage.functionLog("FliperBookCase", functionName);
		{
			// The file name alone identifies a book, so the same name in two folders counts as one
			// book. With no separator in FilePath, lastIndexOf gives -1 and the whole path becomes
			// the name.
			// 用檔名來辨識
			String fileName = book.FilePath.substring(book.FilePath
					.lastIndexOf(File.separator) + 1);
			// 從資料庫尋找是否有相同的書
			SellingBookData verifyBook = SellingDataOperator.Books
					.getBookByBookFileName(GlobalSetting.dataOpenHelper,
							fileName);
			// 如果沒有存在這一本書
			if (verifyBook == null)
			{
				// Only new books are inserted, into the currently selected category, with the
				// current account as owner.
				DebugMessage.informationLog("FliperBookCase", functionName,
						"新增書本(" + book.BookName + ")到資料庫");
				SellingCategoryData mCategoryData = SellingDataOperator.Category
						.getCategoryByCategoryID(GlobalSetting.dataOpenHelper,
								GlobalSetting.latestSelectedBookCaseCategoryID);
				Date date = new Date();
				// ID from the clock's milliseconds modulo 100000, so 123456789 ms gives 56789; the
				// value stays below 100000.
				int BookID = (int) (date.getTime() % 100000);

				SellingBookData mBookData = new SellingBookData(BookID,
						mCategoryData.getCategoryID(),
						mCategoryData.getCateType(),
						book.BookName,
						book.Cover,
						book.Date,
						i,
						book.Author,
						book.Outline,
						book.Introduction,
						book.FilePath,
						"0",
						GlobalSetting.Account,
						book.RoomName,
						book.AttachName,
						book.IsBookMark,
						"Y",
						"N", "0");
				SellingDataOperator.Books.insert(
						GlobalSetting.dataOpenHelper, mBookData);
			}

		}
	}

	/*
	 * 重新裝載BookCase的書架資訊
	 */
	public void initialBook(int BeginIndex, int EndIndex)
	{
		// Redraw after a drag. The range is made ascending and the covers in it cleared, then
		// every layer from BeginIndex's through EndIndex's is recreated. The detail list is
		// cleared and refilled with all books.
		if (BeginIndex > EndIndex)
		{
			int temp = BeginIndex;
			BeginIndex = EndIndex;
			EndIndex = temp;
		}
		Log.d("bookPositionChange", BeginIndex + " to " + EndIndex);
		cleanBookBetweenTwoPosition(BeginIndex, EndIndex);
		// 初始範圍中第一層的book
		int BeginLayer = BeginIndex / layerBookNum;
		// 初始範圍中結束層的
		int EndLayer = EndIndex / layerBookNum;
		// 要重新設定的book範圍上限
		int bound = Math.min((EndLayer + 1) * layerBookNum, XmlList.size());

		// Whole layers are rebuilt: from 4 to 13 at 6 per layer, indices 0 to 17 are recreated,
		// capped at the list size.
		for (int i = BeginLayer * layerBookNum; i < bound; i++)
		{
			// 取得該Book資料
			BookCache.BookXmlData data = XmlList.get(i);
			int layer = i / layerBookNum;
			int pos = i % layerBookNum;
			Layrlist.get(layer).createLink(data, pos, bookMovable,
					bookLongClickable, null, false);
		}
		// 將書加入內頁
		RelativeLayout relativeLayout = (RelativeLayout) flipperDetail
				.getChildAt(0);
		ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
		LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
		// cleanBookBetweenTwoPosition emptied the detail list, so every book is appended again.
		for (int i = 0; i < XmlList.size(); i++)
		{
			BookCache.BookXmlData data = XmlList.get(i);
			for (int j = 0; j < linearlayout.getChildCount(); j++)
				if (linearlayout.getChildAt(j) instanceof BookCaseDetailView)
					((BookCaseDetailView) linearlayout.getChildAt(j))
							.appendBook(data, bookLongClickable, null, false);
		}
	}
	// 檢查檔案否存在
	public boolean isBookExist(String filePath)
	{
		// True when a file or folder exists at the path.
		return new File(filePath).exists();
	}
	// 清除所有書籍
	public void cleanAllBook()
	{
		// Each level is null-checked, so a call made before the detail container exists skips that
		// part.
		Log.d("FliperBookCase", "cleanAllBook");
		// 清除所有書本的按鈕
		for (int k = 0; k < Layrlist.size(); k++)
		{
			Layrlist.get(k).CleanBook();
		}
		// 清除detailview
		RelativeLayout relativeLayout = (RelativeLayout) flipperDetail
				.getChildAt(0);
		if (relativeLayout != null)
		{
			ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
			if (sv != null)
			{
				LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
				if (linearlayout != null)
				{
					for (int i = 0; i < linearlayout.getChildCount(); i++)
						// 清除點擊資訊
						if (linearlayout.getChildAt(i) instanceof BookCaseDetailView)
							((BookCaseDetailView) linearlayout.getChildAt(i))
									.clearAll();
				}
			}

		}
	}

	// 清除兩起始之間index的書
	private void cleanBookBetweenTwoPosition(int BeginIndex, int EndIndex)
	{
		// 書本的起始層
		int BeginLayer = BeginIndex / layerBookNum;
		// 書本的結束層
		int EndLayer = EndIndex / layerBookNum;
		// 起始在layer的第幾本書
		int BeginPos = BeginIndex % layerBookNum;
		// 結束在layer的第幾本書
		int EndPos = EndIndex % layerBookNum;
		// Within one layer, slots BeginPos to EndPos are cleared. Otherwise the first layer loses
		// BeginPos onward, middle layers everything, and the last 0 to EndPos. From 4 to 13 at 6
		// per layer: layer 0 from slot 4, layer 1 whole, layer 2 slots 0 and 1.
		if (BeginLayer == EndLayer)
			Layrlist.get(BeginLayer).CleanBook(BeginPos, EndPos);
		else
		{
			for (int k = BeginLayer; k <= EndLayer; k++)
			{
				// 第一層，清除[開始位置]~[最後一本] (跳躍到的最後一層)
				if (k == BeginLayer)
					Layrlist.get(k).CleanBook(BeginPos,
							Layrlist.get(k).getChildCount() - 1);
				// 最後一層，[第一本]～[指定的結束]
				else if (k == EndLayer)
					Layrlist.get(k).CleanBook(0, EndPos);
				else
					Layrlist.get(k).CleanBook(0,
							Layrlist.get(k).getChildCount() - 1);
			}
		}
		// Detail rows are cleared completely, not just the range; initialBook(int, int) refills
		// them.
		RelativeLayout relativeLayout = (RelativeLayout) flipperDetail
				.getChildAt(0);
		ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
		LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
		for (int i = 0; i < linearlayout.getChildCount(); i++)
			// 清除點擊資訊
			if (linearlayout.getChildAt(i) instanceof BookCaseDetailView)
				((BookCaseDetailView) linearlayout.getChildAt(i)).clearAll();
	}

	// 製作書架
	public ScrollView initialBookcase(String keyword)
	{
		// One shelf page: optional marquee and search bar, then prepareLayer layers at y =
		// layerHeight * k plus the bars above. With height 240, a 64 px bar and neither marquee
		// nor search bar, layer 2 sits at 544.
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		RelativeLayout bookcaseLayout = new RelativeLayout(activity);
		// marqueeLayer與searchBar的初始Height為0
		marqueeParamsHeight = searchBarParamsHeight = 0;
		// 如果跑馬燈開啟，則給layerHeight 210的高度
		if (Config.isMarqueeEnable)
		{
			// Static, so this 210 also applies to later pages and instances.
			layerHeight = 210;
			marqueeParamsHeight = 91;
			marqueeLayout = new MarqueeLayer(activity);
			marqueeLayout.initial(Config.ScreenWidth, marqueeParamsHeight,
					ratio);
			marqueeLayout.setPosition(0, logoBarHeight);
			bookcaseLayout.addView(marqueeLayout);
		}

		// 如果有開啟搜尋列，則製作搜索列設定
		if (Config.isSearchEnable)
		{
			bookcaseSearchBarLayout = new SearchBar(activity, this,
					marqueeParamsHeight + logoBarHeight,
					SearchBar.BackgroundType.BOOK_CASE, isAllsearch);
			bookcaseSearchBarLayout.setParentBookCase(this);
			bookcaseSearchBarLayout.setKeyword(keyword);
			bookcaseSearchBarLayout.detectingClearButtonVisibility();
			searchBarParamsHeight = bookcaseSearchBarLayout
					.getContainerLayoutHeight();
			Log.d("FilperBookCase", "searchBarParamsHeight = "
					+ searchBarParamsHeight);
			bookcaseLayout.addView(bookcaseSearchBarLayout);
		}
		// 書架
		for (int k = 0; k < prepareLayer; k++)
		{
			BookCaseLayer bcl = new BookCaseLayer(activity);
			// Each layer joins Layrlist as it is made, so Layrlist order is page order, then layer
			// order.
			Layrlist.add(bcl);
			bcl.initial(Config.ScreenWidth, layerHeight, layerBookNum, ratio);
			bcl.setParentFliperBookCase(this);
			bookcaseLayout.addView(bcl);

			bcl.setPosition(0, (layerHeight * k) + logoBarHeight
					+ marqueeParamsHeight + searchBarParamsHeight);
		}

		scrollView.addView(bookcaseLayout);

		return scrollView;
	}

	/*
	 * 設定書櫃的層數
	 */
	private void initialBookCaseLayerNumber(
			ArrayList<BookCaseLayer> layerCollection)
	{
		Log.d("FliperBookCase", "initialBookCaseLayerNumber start.");
		// One badge per layer at the bottom left, scaled by density like the buttons.
		Bitmap background = LoadAssetsImage.loadBitmap("bookCaseLayerNumber.png", Bitmap.Config.ARGB_4444);
		RelativeLayout.LayoutParams layerNumberBackgroundParam = new RelativeLayout.LayoutParams(
				background.getWidth(), background.getHeight());
		layerNumberBackgroundParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layerNumberBackgroundParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layerNumberBackgroundParam.leftMargin = 14;
		// 依螢幕密度放大
			if (Config.device_screenLayoutDpi >= 320)
			{
				layerNumberBackgroundParam.leftMargin *= 2;
				layerNumberBackgroundParam.width *= 2;
				layerNumberBackgroundParam.height *= 2;
			}
			else if (Config.device_screenLayoutDpi >= 240)
			{
				// The compound assignment casts back to int: 14 * 1.5 gives 21.
				layerNumberBackgroundParam.leftMargin *= 1.5f;
				layerNumberBackgroundParam.width *= 1.5f;
				layerNumberBackgroundParam.height *= 1.5f;
			}

		RelativeLayout.LayoutParams layerNumberTextParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layerNumberTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		int layerNumber = 1;
		for (BookCaseLayer layer : layerCollection)
		{
			RelativeLayout layerNumberLayout = new RelativeLayout(activity);
			// All badges share one LayoutParams object and one bitmap.
			layerNumberLayout.setLayoutParams(layerNumberBackgroundParam);
			layerNumberLayout.setBackground(new BitmapDrawable(null, background));
			TextView numberText = new TextView(activity);
			// Pads to four digits with zeros, so layer 7 becomes "0007".
			numberText.setText(String.format("%4s", String.valueOf(layerNumber++)).replace(
					' ', '0'));
			numberText.setTextColor(Color.WHITE);
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			numberText.setLayoutParams(layerNumberTextParam);
			layerNumberLayout.addView(numberText);
			layer.addView(layerNumberLayout);
		}

		Log.d("FliperBookCase", "initialBookCaseLayerNumber end.");
	}

	// 製作內頁
	public ScrollView initialBookDetail(boolean showKeyword, String keyword)
	{
		ScrollView scrollView;
		scrollView = new ScrollView(activity);
		RelativeLayout.LayoutParams innerLinearLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(innerLinearLayout);
		// Detail page: a vertical LinearLayout with an optional search bar and one
		// BookCaseDetailView, which cleanAllBook and initialBook find by type.
		if (Config.isSearchEnable)
		{
			detailSearchBarLayout = new SearchBar(activity, this, 0,
					SearchBar.BackgroundType.DETAIL_VIEW, isAllsearch);
			detailSearchBarLayout.setParentBookCase(this);
			detailSearchBarLayout.setKeyword(keyword);
			detailSearchBarLayout.detectingClearButtonVisibility();
			searchBarParamsHeight = detailSearchBarLayout
					.getContainerLayoutHeight();

			Log.d("FliperBookCase", "logoBarHeight is " + logoBarHeight);
			linearLayout.addView(detailSearchBarLayout);
		}
			bookcaseDetailLayout = new BookCaseDetailView(activity, scrollView,
					Config.ScreenWidth, Config.ScreenHeight, 0, showKeyword,
					keyword, isNewtonCase, isShowAuthor, isShowBookName,
					isShowOutline, isShowIntroContent);

		bookcaseDetailLayout.setParentFliperBookCase(this);
		linearLayout.addView(bookcaseDetailLayout);

		scrollView.addView(linearLayout);
		// Background depends on the build: template entry 6 for isEBag, bookcasedetailbg.png for
		// isExecutiveYuan or isControlYuan, and detailbg.png otherwise.
		if (Config.isEBag)
		{
			scrollView
					.setBackgroundResource(Config.BookCaseTemplateList[6]);
		}
		else if (Config.isExecutiveYuan || Config.isControlYuan)
		{
			scrollView
					.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
		}
		else
		{
			// 一般版本
			scrollView
					.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
		}

		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return scrollView;
	}

	public void FlingNext()
	{
		// With one page nothing happens; otherwise it moves to the next page unless already on the
		// last.
		if (totalCase != 1)
		{
			int Nextcase = currentCase + 1;
			if (Nextcase != totalCase)
			{
				// 紀錄上一個ScrollView的Y方向上的值(不然翻頁時會變0)
				flipper.getChildAt(currentCase).scrollTo(
						0,
						flipper.getChildAt(currentCase)
								.getScrollY());
				// 將下一個ScrollView設定為一開始捲動時有紀錄的值
				flipper.getChildAt(Nextcase)
						.scrollTo(
								0,
								flipper.getChildAt(currentCase)
										.getScrollY());
				// The next page was scrolled to the current page's Y before the flip, so the same
				// shelves stay in view.
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showNext();
				currentCase = Nextcase;
			}
		}
	}

	public void FlingPrev()
	{
		if (totalCase != 1)
		{
			// Mirror of FlingNext, moving toward page 0.
			int Prevcase = currentCase - 1;
			if (Prevcase >= 0)
			{
				// 紀錄上一個ScrollView的Y方向上的值(不然翻頁時會變0)
				flipper.getChildAt(currentCase).scrollTo(
						0,
						flipper.getChildAt(currentCase)
								.getScrollY());
				// 將下一個ScrollView設定為一開始捲動時有紀錄的值
				flipper.getChildAt(Prevcase)
						.scrollTo(
								0,
								flipper.getChildAt(currentCase)
										.getScrollY());

				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showPrevious();
				currentCase = Prevcase;
			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only MUTI_CHOICE_DIALOG (1) is built; other ids return null.
		Dialog dialog = null;
		switch (id)
		{
			case MUTI_CHOICE_DIALOG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(Config.StringsDic.get("choiceImportBookMsg"));
				DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which, boolean isChecked)
					{
						// selected, fileItem, pathList and deleteFilePaths are all indexed by the same list
						// position, so they must stay in step.
						selected[which] = isChecked;
					}
				};
				builder.setMultiChoiceItems(fileItem, selected, mutiListener);
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which)
					{
					// 先將所有使用者選中的檔案塞入一個ArrayList中，然後開始解壓縮
						for (int i = 0; i < selected.length; i++)
						{
							// Each selected row adds its path to allunZipPath and, when present,
							// its delete path.
							if (selected[i])
							{
								// Only entries in deleteFilePaths that are non-null and non-empty are queued
								// for deletion.
								allunZipPath.add(pathList[i]);
								if (deleteFilePaths.get(i) != null
										&& !deleteFilePaths.get(i).isEmpty()){
									
									deleteTargetFilePath.add(deleteFilePaths.get(i));
								}
							}
						}
						// 設定每一個要解壓縮的檔案路徑
						for (int i = 0; i < allunZipPath.size(); i++)
						{
							Log.d("FliperBookCase", "要解壓縮的path:"
									+ allunZipPath.get(i));
							unipper.setPath(allunZipPath.get(i));
						}
						// removeDialog discards the managed dialog, so the next showDialog calls
						// onCreateDialog again with the current arrays.
						if(allunZipPath.size() == 0)
							// 沒有要解壓縮的檔案，移除對話視窗
							removeDialog(1);
						else
						{
							// Delete targets are handed over before unZipFile starts.
							unipper.setDeleteTargetFilePath(deleteTargetFilePath);
							unipper.unZipFile();
						// 解壓縮完成，移除對話視窗
						removeDialog(1);
						}
					}
				};
				builder.setPositiveButton(Config.StringsDic.get("okMsg"), btnListener);
				builder.setNeutralButton(Config.StringsDic.get("cancelMsg"),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								removeDialog(1);
							}
						});
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	public String findBookNameByFilePath(String filePath)
	{
		// Exact path match; returns "" when no book matches.
		String ans = "";
		for (int i = 0; i < XmlList.size(); i++)
		{
			if (XmlList.get(i).FilePath.compareTo(filePath) == 0)
			{
				return XmlList.get(i).BookName;
			}
		}
		return ans;
	}

	public String findAttachNameByFilePath(String filePath)
	{
		// Same lookup as findBookNameByFilePath, returning AttachName.
		String ans = "";
		for (int i = 0; i < XmlList.size(); i++)
		{
			if (XmlList.get(i).FilePath.compareTo(filePath) == 0)
			{
				return XmlList.get(i).AttachName;
			}
		}
		return ans;
	}

	public void CheckSuitableVersion()
	{

		// Warns when built for API 8 but running on API 11 or later; closing the message ends the
		// activity.
		if (Config.currentAPIversion == 8 && Config.osVersion >= 11)
		{
			// create a TextView to be an AlertDialog title
			final TextView msg = new TextView(activity);
			msg.setText(Config.StringsDic.get("newVersionMsg"));
			msg.setGravity(Gravity.CENTER);
			msg.setTextSize(msg.getTextSize() * 2);
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setCustomTitle(msg);
			alert.setNegativeButton(Config.StringsDic.get("closeMsg"), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					FliperBookCase.this.onDestroy();
					FliperBookCase.this.finish();
				}
			});
			alert.show();
		}

	}

	private void modifyDirectory()
	{
		// Moves each entry of ModifyRootDirectoryPath into NewRootDirectoryPath, except the new
		// root and the zip root, then leaves a "modifyOK" marker file.
		if (!RootDirectory.exists())
		{
			new File(RootDirectory.toString()).mkdirs(); // 建立資料夾
			Log.d("modifyDirectory",
					"Create RootDirectory : " + RootDirectory.toString());
		}
		File preRootDirectory = new File(Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + File.separator);
		if (preRootDirectory.exists())
		{
			file = preRootDirectory.listFiles();
			for (int k = 0; k < file.length; k++)
			{
				String path = file[k].getAbsolutePath();
				if (!path.equals(Config.SDCardRoot + File.separator
						+ Config.NewRootDirectoryPath + File.separator)
						&& !path.equals(Config.ZipRootDirectoryPath
								+ File.separator))
				{
					Log.d("modifyDirectory",
							"被移動的(" + k
									+ "): "
									+ path.substring(
											path.lastIndexOf('/') + 1,
											path.length()));
					String destFilefolder = Config.SDCardRoot + File.separator
							+ Config.NewRootDirectoryPath + File.separator
							+ path.substring(path.lastIndexOf('/') + 1,
									path.length());

					// The move result is only logged.
					if (move(path.toString(), destFilefolder))
					{
						Log.d("modifyDirectory", "Move Folder Success!");
					}
					else
					{
						Log.d("modifyDirectory", "Move Folder Failed!");
					}
				}
				else
				{
					Log.d("modifyDirectory",
							"不可移動的資料夾("
									+ k
									+ "): "
									+ path.substring(
											path.lastIndexOf('/') + 1,
											path.length()));
				}
			}
		}
		else
		{
			Log.d("modifyDirectory", "RootDirectory not exist");
		}
		File modify = new File(Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + "/modifyOK");
		// The marker is created once; a failure is printed.
		if (!modify.exists())
		{
			try
			{
				modify.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搬移檔案到新目錄
	 */
	public static boolean move(String srcFile, String destPath)
	{

		// renameTo reports failure by returning false rather than throwing, and it may fail across
		// file systems.
		File file = new File(srcFile);
		Log.d("modifyDirectory", "來源:" + srcFile + "  目的地:" + destPath);

		// Move file to new directory
		return file.renameTo(new File(destPath));
	}


    /**
     * Static registry of each book's views keyed by FilePath. ImgObjPackage constructors fill it,
     * and it is cleared whenever this activity is left through its buttons or the back key.
     */
    public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String,ImgObjPackage>();

    public void StartBookEdit() {
        // Built once as a frame of eight edge images around a NewBook centre. Later calls only
        // load the book and show the window again.
        if (EditBookWindow == null) {
            EditBookWindow = new CustomWindow(activity);              
            EditBookWindow.setPand(17, 49, 17, 18);
            EditBookWindow.setWindowSize(Config.ScreenWidth, Config.ScreenHeight);

            // window_left_top
            EditBookWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
            // window_top
            EditBookWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));

            // window_right_top
            EditBookWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));

            // window_left
            EditBookWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));

            // The centre is sized to the window minus the setPand padding: width - 17 - 17, height
            // - 49 - 18. Config.CurrentBookPosition is treated as 1-based, hence the - 1 when
            // loading the book.
            EditBookLayout = new NewBook(activity, FileSelector);
            EditBookWindow.setCenterLayout(EditBookLayout);
            ((NewBook) EditBookLayout).reSize(Config.ScreenWidth - 34, Config.ScreenHeight - 49 - 18);
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            // window_right
            EditBookWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));

            // window_left_bottom

            EditBookWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));

            // window_bottom
            EditBookWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));

            // window_right_bottom
            EditBookWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
            /*
             * set button
             */          
            EditBookWindow.setCloseButton();
            filperbookcase.addView(EditBookWindow);
        } else {
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            EditBookWindow.setVisibility(View.VISIBLE);
        }
    }

    public void logout() {
        // Clears the login state and the stored credentials, then shows a toast.
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        new ToastMsg(activity, Config.StringsDic.get("alreadylogout"));
    }


    public void loginAtBegin(String loginTitle) {

        // Results come back through handler. One package name always uses the plain dialog with
        // the configured title; others use the custom dialog when it is enabled.
        LoginDialog loginAlert = new LoginDialog(activity);
        loginAlert.setHandler(handler);
        if (getPackageName().equals("yykj.ebook")) {
            loginAlert.NormalDialog(Config.StringsDic.get("loginTitle"));
            Log.d("FliperBookCase",""+ Config.StringsDic.get("loginTitle"));
        } else {
            if(Config.isEnableCustomLoginDialog) {
                loginAlert.CustomDialog();
            }
            else {
                loginAlert.NormalDialog(loginTitle);
            }
        }
        loginAlert.showLoginDialog();
    }

    public static Bitmap LoadGraph(String path, int width, int height) {
        // Decodes an image file to exactly width by height. A bounds-only pass reads the size, and
        // a sample factor is applied only when both sides exceed the target.
        File Image = new File(path);
        double scale;
        BufferedInputStream mBuffer;
        Bitmap bitmap = null;
        try {
            mBuffer = new BufferedInputStream(new FileInputStream(Image));
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // The bounds pass consumed the stream, so the file is opened again.
            BitmapFactory.decodeStream(mBuffer, null, o);
            mBuffer.close();

            mBuffer = new BufferedInputStream(new FileInputStream(Image));

            if (o.outHeight > height && o.outWidth > width) {

                // scaleX compares heights and scaleY widths; the smaller, truncated, becomes
                // inSampleSize. Decoding 2000 by 1500 to 400 by 300 gives min(5, 5) = 5.
                double scaleX = (double) o.outHeight / (double) height;
                double scaleY = (double) o.outWidth / (double) width;

                scale = (int) Math.min(scaleX, scaleY);

                o.inJustDecodeBounds = false;
                o.inSampleSize = (int) scale;

                bitmap = BitmapFactory.decodeStream(mBuffer, null, o);
            } else {
                bitmap = BitmapFactory.decodeStream(mBuffer);
            }

            mBuffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // The final scale ignores aspect ratio; an IOException before decoding returns null.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }



    public void updateDetailArea(BookXmlData book, boolean bookLongClickable, boolean isInDownloadQueue) {
        // Goes to the detail view built most recently.
        bookcaseDetailLayout.updateDetailArea(book, bookLongClickable, isInDownloadQueue);
    }

    /**
     * Drag overlay sized like one cover and hidden until a drag starts. updateXY centres it on the
     * finger, and finishMoving turns the distance into grid steps and reorders the books.
     */
    public class MovingBook extends RelativeLayout {
        public RelativeLayout.LayoutParams param;
        public RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        public float EndX;
        public float EndY;
        public float BeginX;
        public float BeginY;
        public BookXmlData beginData;
        public ImageView img;

        public MovingBook(Context context) {
            super(context);

            img = new ImageView(context);
            img.setLayoutParams(imgParam);

            // Alpha 168 of 255 keeps the dragged cover translucent.
            img.setAlpha(168);

            param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            param.width = bookCache.bookWidth;
            param.height = bookCache.bookHeight;

            setLayoutParams(param);

            addView(img);
            setVisibility(View.INVISIBLE);
        }

        public void setBeginPos(float X, float Y) {
            BeginX = X;
            BeginY = Y;
        }

        public void updateXY(int X, int Y) {
            // Centres the overlay on the touch point by subtracting half the cover size.
            param.leftMargin = X - (bookCache.bookWidth / 2);
            param.topMargin = Y - (bookCache.bookHeight / 2);
            requestLayout();
        }

        public void setImage(BookXmlData data) {
            beginData = data;
            img.setImageBitmap(bookCache.getImage(data));
        }

        // calculate how many grid that the book has moved, and move the book to
        // new position
        public void finishMoving(float X, float Y) {
            EndX = X;
            EndY = Y;

            int BeginIndex, EndIndex;
            // Shift in slots = layerBookNum * rows + columns. At 6 per layer, two slots right and
            // one row down gives 8, so index 4 moves to 12.
            int DirectX =
                    calMovingGrid(BeginX, EndX, bookCache.bookWidth + bookCache.imageGap * 2);
            int DirectY = calMovingGrid(BeginY, EndY, layerHeight);
            int ShiftIndex = layerBookNum * DirectY + DirectX;

            if (ShiftIndex != 0) {
                // The start index comes from bookList, while XmlList is indexed by the same
                // numbers, so both must hold the same order.
                BeginIndex = bookList.findIndexByFilePath(beginData.FilePath);
                EndIndex = BeginIndex + ShiftIndex;
                int FirstBegin = BeginIndex;
                int FirstEnd = EndIndex;
                BookXmlData endBookXmlData;
                // Targets outside XmlList do nothing, and a target book that is downloading blocks
                // the move.
                if (EndIndex >= 0 && EndIndex < XmlList.size()) {
                    endBookXmlData = XmlList.get(EndIndex);
                    if (endBookXmlData.isDownloading) {
                        Log.d("finishMoving", "endBookXmlData is Downloading.... can not move");
                    } else {
                        Log.d("finishMoving", "BeginIndex " + BeginIndex);
                        Log.d("finishMoving", "EndIndex " + EndIndex);
                        if (EndIndex >= 0) {
                            // A target past the list end moves the book to the last position.
                            if (EndIndex >= bookList.BookNumber()) {

                                // The book moves by adjacent swaps in both lists, so everything
                                // between shifts one place: moving 4 to 8 sends books 5 to 8 to
                                // positions 4 to 7.
                                for (int i = BeginIndex; i < bookList.BookNumber() - 1; i++) {
                                    BeginIndex = i;
                                    EndIndex = i + 1;
                                    bookList.SwapElement(BeginIndex, EndIndex);
                                    BookXmlData temp = XmlList.get(BeginIndex);
                                    XmlList.set(BeginIndex, XmlList.get(EndIndex));
                                    XmlList.set(EndIndex, temp);
                                }
                            } else if (BeginIndex > EndIndex) {
                                int FinalIndex = EndIndex;
                                for (int i = BeginIndex; i > FinalIndex; i--) {
                                    BeginIndex = i;
                                    EndIndex = i - 1;
                                    bookList.SwapElement(BeginIndex, EndIndex);

                                    BookXmlData temp = XmlList.get(BeginIndex);
                                    XmlList.set(BeginIndex, XmlList.get(EndIndex));
                                    XmlList.set(EndIndex, temp);
                                }
                            } else {
                                int FinalIndex = EndIndex;
                                for (int i = BeginIndex; i < FinalIndex; i++) {
                                    BeginIndex = i;
                                    EndIndex = i + 1;
                                    bookList.SwapElement(BeginIndex, EndIndex);
                                    BookXmlData temp = XmlList.get(BeginIndex);
                                    XmlList.set(BeginIndex, XmlList.get(EndIndex));
                                    XmlList.set(EndIndex, temp);
                                }
                            }
                            // FirstEnd is capped before the partial redraw.
                            if (FirstEnd > XmlList.size()) {
                                FirstEnd = XmlList.size() - 1;
                            }
                            // Partial redraw first, then the optional write-back, then a full
                            // refresh from disk.
                            initialBook(FirstBegin, FirstEnd);
                            if (Config.isWriteBackBookListXML) {
                                bookList.WriteBackXmlFile();
                            }	// End if isWriteBackBookListXML statement
                            reFreshAllBook();
                        }
                    }
                }
            }
        }

        /**
         * Rounds a fifth of a unit early. With unit 120, 100 px gives (100 + 24) / 120 = 1 step
         * and 90 px gives 0.
         */
        public int calMovingGrid(float start, float end, int unit) {
            if (start > end)
                return -(int) ((start - end + unit / 5) / unit);
            else
                return (int) ((end - start + unit / 5) / unit);
        }
    }

    /**
     * Holds the shelf ("normal") and detail views of one book so download progress can update
     * both. Constructors merge into ImgObjDic by FilePath and copy the merged fields back.
     */
    public static class ImgObjPackage {
        public ImageView img;
        public ImageView img_detail;
        public ProgressBar progressBar_detail;
        public Button downloadBtn_detail;
        public View.OnClickListener pauseDownloadListener_detail;
        public View.OnClickListener resumeDownloadListener_detail;
        public BookXmlData data;
        public ImageView stateImg;
        public ProgressBar progressBar;
        public ProgressBar progressBarInverse;
        public String downloadingPath;
        public RelativeLayout imageLayout_detail;
        public RelativeLayout imageLayout;
        public RelativeLayout markLayout = null;
        public TextView bookName = null;
        public boolean longClickable = true;
        public ImageView stateImg_detail;
        public ProgressBar progressBarInverse_detail;
        public View.OnClickListener pauseDownloadListener;
        public View.OnClickListener resumeDownloadListener;
        String DEV = "ImgObjPackage";

        public ImgObjPackage(ImageView img, BookXmlData data) {
            this.img = img;
            this.data = data;
        }

        public ImgObjPackage(ImageView img, BookXmlData data, ProgressBar progressBar, Button controlButton, View.OnClickListener pauseDownload, View.OnClickListener resumeDownload) {

            // An existing entry is updated, and this new object copies its fields, data included,
            // so old and new holders see the same views.
            if (ImgObjDic.containsKey(data.FilePath)) { // package is existed, updata the item in package
                ImgObjPackage imgObj = ImgObjDic.get(data.FilePath);
                imgObj.img = img;
                imgObj.img_detail = img;
                // This form sets both img and img_detail to the given view.
                imgObj.progressBar_detail = progressBar;
                imgObj.downloadBtn_detail = controlButton;
                imgObj.pauseDownloadListener_detail = pauseDownload;
                imgObj.resumeDownloadListener_detail = resumeDownload;


                this.img = imgObj.img;
                this.img_detail = imgObj.img_detail;
                this.data = imgObj.data;
                this.progressBar_detail = imgObj.progressBar_detail;
                this.downloadBtn_detail = imgObj.downloadBtn_detail;
                this.pauseDownloadListener_detail = imgObj.pauseDownloadListener_detail;
                this.resumeDownloadListener_detail = imgObj.resumeDownloadListener_detail;
            } else {
                this.img = img;
                this.img_detail = img;
                this.data = data;
                this.progressBar_detail = progressBar;
                this.downloadBtn_detail = controlButton;
                this.pauseDownloadListener_detail = pauseDownload;
                this.resumeDownloadListener_detail = resumeDownload;

                ImgObjDic.put(data.FilePath, this);
            }
        }

        public ImgObjPackage(ImageView img, BookXmlData data, ProgressBar progressBar, ProgressBar progressBarInverse, String type, ImageView state, View.OnClickListener pauseDownload, View.OnClickListener resumeDownload) {
            if (ImgObjDic.containsKey(data.FilePath)) { // package is existed, updata the item in package
                ImgObjPackage imgObj = ImgObjDic.get(data.FilePath);

                // "normal" fills the shelf fields; any other type fills the detail fields.
                if(type.equals("normal")) {
                    imgObj.img = img;
                    imgObj.stateImg = state;
                    imgObj.progressBar = progressBar;
                    imgObj.progressBarInverse = progressBarInverse;
                    imgObj.pauseDownloadListener = pauseDownload;
                    imgObj.resumeDownloadListener = resumeDownload;
                }
                else {
                    imgObj.img_detail = img;
                    imgObj.stateImg_detail = state;
                    imgObj.progressBar_detail = progressBar;
                    imgObj.progressBarInverse_detail = progressBarInverse;
                    imgObj.pauseDownloadListener_detail = pauseDownload;
                    imgObj.resumeDownloadListener_detail = resumeDownload;
                }

                this.img = imgObj.img;
                this.img_detail = imgObj.img_detail;
                this.stateImg = imgObj.stateImg;
                this.stateImg_detail = imgObj.stateImg_detail;
                this.data = imgObj.data;
                this.progressBar = imgObj.progressBar;
                this.progressBar_detail = imgObj.progressBar_detail;
                this.progressBarInverse = imgObj.progressBarInverse;
                this.progressBarInverse_detail = imgObj.progressBarInverse_detail;
                this.pauseDownloadListener = imgObj.pauseDownloadListener;
                this.pauseDownloadListener_detail = imgObj.pauseDownloadListener_detail;
                this.resumeDownloadListener = imgObj.resumeDownloadListener;
                this.resumeDownloadListener_detail = imgObj.resumeDownloadListener_detail;
            } else {
                if(type.equals("normal")) {
                    this.img = img;
                    this.stateImg = state;
                    this.data = data;
                    this.progressBar = progressBar;
                    this.progressBarInverse = progressBarInverse;
                    this.pauseDownloadListener = pauseDownload;
                    this.resumeDownloadListener = resumeDownload;
                }
                else {
                    this.img_detail = img;
                    this.stateImg_detail = state;
                    this.data = data;
                    this.progressBar_detail = progressBar;
                    this.progressBarInverse_detail = progressBarInverse;
                    this.pauseDownloadListener_detail = pauseDownload;
                    this.resumeDownloadListener_detail = resumeDownload;
                }
                ImgObjDic.put(data.FilePath, this);

                Log.d(DEV, "ImgObjPackage is add to hash, FilePath key = "+data.FilePath);
            }
        }

        public void set_imageLayout_detail(RelativeLayout imageLayout_detail) {
            this.imageLayout_detail = imageLayout_detail;
            // Mirrored into the registered package so its holders see the layout too.
            if (ImgObjDic.containsKey(data.FilePath)) { // package is existed, updata the item in package
                ImgObjPackage imgObj = ImgObjDic.get(data.FilePath);

                imgObj.imageLayout_detail = imageLayout_detail;
            }
        }
    }


    public String getBookPathByBookName(String bookName) {

        // Searches each category folder except "Download" for a child named bookName. The first
        // match wins; null comes back when nothing matches or the root is missing.
        File modifyRootDirectory = new File(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
        if (modifyRootDirectory.exists()) {

            File[] categoryList = modifyRootDirectory.listFiles();

            for (int i = 0; categoryList != null && i < categoryList.length; i++) {

                String path = categoryList[i].getAbsolutePath();
                String filename = path.substring(path.lastIndexOf('/') + 1, path.length());
                if (!filename.equals("Download") && categoryList[i].isDirectory()) {
                    File[] FileList = new File(categoryList[i].getAbsolutePath()).listFiles();

                    if (FileList != null) {
                        for (int j = 0; j < FileList.length; j++) {
                            path = FileList[j].getAbsolutePath();
                            filename = path.substring(path.lastIndexOf('/') + 1, path.length());
                            if (filename.equals(bookName)) {
                                return FileList[j].getAbsolutePath();
                            }
                        }
                    }
                }
            }// for categoryList loop
        } else {
            Log.d("FliperBookCase", "getBookPathByBookName  temp not exist");
        }
        return null;
    }

    public void buildSearchedBook(final String keyword) {
        // A null or empty keyword does nothing. Otherwise dragging stops and a worker filters
        // XmlListBack by case-sensitive substring in name, author, introduction or outline, then
        // posts the rebuild with the keyword.
        if (keyword == null || keyword.equals("")) { //  do notthing

        } else {
            bookMovable = false;
            bookLongClickable = false;
            Log.d("FliperBookCase", "FliperBookCase.buildSearchedBook start");
            pd.setMessage("搜尋中，請稍候！");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                    ArrayList<BookXmlData> searchedXmlList = new ArrayList<BookXmlData>();
                    for (int i = 0; i < XmlListBack.size(); i++) {
                        BookXmlData bookXmlData = XmlListBack.get(i);
                        if (bookXmlData.BookName.contains(keyword)
                                || bookXmlData.Author.contains(keyword)
                                || bookXmlData.Introduction.contains(keyword)
                                || bookXmlData.Outline.contains(keyword)) {

                            if (isNewtonCase) {
                                // For isNewtonCase the FilePath of the shared BookXmlData is
                                // rewritten in place onto Config.lcde.mycp_data_dir, so
                                // XmlListBack sees the new path too.
                                bookXmlData.FilePath = Config.lcde.mycp_data_dir + bookXmlData.FilePath.substring(bookXmlData.FilePath.indexOf("/hamastar/Enewton"));
                            }

                            searchedXmlList.add(bookXmlData);
                        }
                    }
                    // XmlList is replaced before the rebuild message, so the handler builds from
                    // the filtered list.
                    XmlList = searchedXmlList;
                    Message msg = new Message();
                    msg.what = loadingThreadAction.REBUILD_BOOK_CASE_WITH_KEYWORD.ordinal();
                    msg.obj = keyword;
                    loadingThread.sendMessage(msg);
                    loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
                }//run

            }).start();
        }

    }

    public void removeSearchedBook() {
        // Restores dragging except for isNewtonCase, and restores XmlList from the snapshot except
        // in AllSearch, where the shelf is left empty.
        if (!isNewtonCase) {
            bookMovable = true;
            bookLongClickable = true;
        }
        if (XmlList != null) {
            XmlList.clear();
        }
        if (!isAllsearch)
            XmlList = (ArrayList<BookXmlData>) XmlListBack.clone();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The worker only sends messages; all rebuilding runs on the main thread.
                loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.REBUILD_BOOK_CASE_WITHOUT_KEYWORD.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
            }//run
        }).start();
    }

    public void setBookMovable(boolean bookMovable) {
        this.bookMovable = bookMovable;
    }

}
