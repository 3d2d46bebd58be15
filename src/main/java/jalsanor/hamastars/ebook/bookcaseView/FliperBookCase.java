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

public class FliperBookCase extends Activity {
	String url;
	public  RelativeLayout filperbookcase;
	private RelativeLayout EditBookLayout;
	private CustomWindow EditBookWindow;
	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;	
	private ArrayList<BookCaseLayer> Layrlist;
	public static BookListXml bookList;
	public static BookListXml MarkbookList;
	private int totalCase, currentCase, layerBookNum,defaultBookCase;
	private int prepareLayer;
	/**
	 * Blank final like the message codes: it must be set in each constructor and cannot change
	 * afterwards, so it can hold a default that later changes to prepareLayer leave intact.
	 */
	private final int prepareLayerDefault;
	public static int layerHeight;
	private Unzipper unipper;
	File RootDirectory;
	File[] file;
	private String[] pathList;
	private boolean fliperEnable, isShowBookName, isShowAuthor,isShowIntroContent,isShowOutline;
	private double ratio;
	private int categoryButtonWidth,categoryButtonHeight,normalButtonWidth,normalButtonHeight,detailButtonWidth,detailButtonHeight,closeButtonWidth,closeButtonHeight;
	private float scaledRatio;
	private int leftWidth, rightWidth;
	private ImageView logo, leftLogobar, rightLogobar, Logobar,categoryButton,normalButton,conferenceButton,preConferenceButton,detailButton,closeButton;
	private LinearLayout leftMarginButtonLinearLayout,rightMarginButtonLinearLayout;
	private Button btnBackToCategory;
	private Button btnBookCaseSwitch;
	private RelativeLayout topBarLayout;
	private MarqueeLayer marqueeLayout;
	private SearchBar detailSearchBarLayout;
	public BookCaseDetailView bookcaseDetailLayout;
	private SearchBar bookcaseSearchBarLayout;
	// =====button=====
	private BlackTextButton bookStore,btnLogin;
	public int categoryState;
	// =====Download=====
	private Bundle offsetDownloadingBundle;
	ProgressDialog pd;
	
	// =====Fliper and Book Control=====
	private RelativeLayout.LayoutParams logoParams;
	public static int cameraPort;
	public static MovingBook movingBook;
	/**
	 * Static and created at class load, so categories added by one instance stay visible to later
	 * ones. ArrayList does no locking of its own.
	 */
	public static ArrayList<CharSequence> Categories = new ArrayList<CharSequence>();
	public Spinner categoriesapaner;
	public boolean DefaultShowCreateBookView;
	private boolean bookMovable, bookLongClickable;
	// =====Resolution===== 
	public static int logoWidth = 183, logoBarHeight = 43, buttonWidth = 70, createbuttonWidth = 120;
	public static float buttonTextSize = 12f;
	
	// =====View parameter=====
	RelativeLayout.LayoutParams categoryParams, categoryParamsV2,settingButtonParams, normallButtonParams, textParams, logoBarParams, logoBarParams2,buttonParams2,buttonParams3, loginButtonParams;
	RelativeLayout.LayoutParams createBookParams;
	RelativeLayout.LayoutParams  bookStoreButtonParams, bookStoreLeftButtonParams;
	int marqueeParamsHeight,searchBarParamsHeight;
	
	// =====Class=====
	public static Loader loader;
	public static BookCache bookCache;
	public Context activity;
	private CommonThread commonThread;
	MaterialView materialView;
	SettingView settingView;
	/**
	 * Blank final, so it is fixed once the instance is built.
	 */
	final String DEV;
	 SAXParserFactory SaxFactory;
	 SAXParser SaxParser;
	private Runnable initialDetailBooking;
	public Handler loadingThread;
	//xml parsing
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;
	public  ArrayList<BookCache.BookXmlData> XmlList,XmlListBack;
	// =====Listeners=====
	private View.OnClickListener bookStoreListener;
	private View.OnClickListener bookcasePopListener;
	public View.OnClickListener changeConferenceNow;
	public View.OnClickListener changeConferencePre;
	public View.OnClickListener ChangeCategory;
	View.OnClickListener newBookV2okBtnListener;
	public View.OnClickListener createBook;
	public View.OnClickListener updataButtonClick;
	public View.OnClickListener EnterBookCategory;
	public View.OnClickListener Close;
	public View.OnClickListener assignEvent;
	// ================for NewBookV2================//
	private ArrayList<String> allunZipPath;

	// ================for Delete Files================//
	private final int MUTI_CHOICE_DIALOG;
	String currentSearchKeyword;
	private CharSequence[] fileItem;
	private boolean[] selected;
	private HashMap<Integer, String> df;
	private ArrayList<String> deleteTargetFilePath;
	private AdapterView.OnItemSelectedListener spinnerListener;
	public View.OnClickListener FileSelector;
	// ================for Image BitMap Cache================//
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	private boolean isAllsearch;
	public static boolean IsGoEzB_BookCase = false;
	/**
	 * Both start as null, so any reader must handle null until they are assigned.
	 */
	private static String defaultUserID  = null,defaultPassword = null;
	private boolean isNewtonCase;
	
	/**
	 * Static, so this one reference is shared by the whole class.
	 */
	public  static FliperBookCase fliperBookCase;
	public static  ScrollView ScrollByBookImage;
	private TextView CaseTitle; 
	private String returnUrl;

	// ================Login and button messages================//
	private final int LOGIN_OK;
	private final int LOGIN_CANCEL;
	private final int UPDATE_BUTTON_TEXT;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA;
	private Handler handler;

}
