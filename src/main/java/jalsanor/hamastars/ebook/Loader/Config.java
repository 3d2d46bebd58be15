/*
 * Holds the app's global settings as static fields, each starting at a built-in default, and
 * setVersion overwrites many of them from the assets file config.xml, which ConfigParser turns
 * into the shared map configDic. changeButton can reload that map, and resetDirectoryPath and
 * changeHost read it. Call setPlatForm before setVersion, because setVersion chooses tablet or
 * phone keys from platForm. Call setVersion before changeHost, resetDirectoryPath and the
 * restore-file methods, which need configDic or RestoreFileFolder. setStrings loads a
 * locale-specific string table once into StringsDic, and restoreState and writeBackRestoreFile
 * move GlobalSetting's login and meeting session fields to and from one serialized file.
 */
package jalsanor.hamastars.ebook.Loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.tellara.lcdecrypt.LCdecrypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.synchronism.RestoreFile;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.BookTurnSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;

/**
 * 應用程式常數設定
 * 
 */
public class Config {
	/** 螢幕寬**/
	public static int ScreenWidth;
	/** 螢幕高**/
	public static int ScreenHeight;
	public static int CurrentBookPosition;
	/**
	 * The integer codes from 198 to 207 declared here are pairwise distinct. A new code should
	 * take a value outside this set, so code that compares against these constants can still tell
	 * each one apart.
	 */
	public static final int take_Picture = 199;
	public static final int take_Video = 198;
	public static final int Insert_Picture = 200;
	public static final int Insert_Rotation = 201;
	public static final int Insert_PictureScroll = 202;
	public static final int Insert_Video = 203;
	public static final int INTERACTIVE_OBJECT_PICTURE = 205;
	public static final int INTERACTIVE_OBJECT_SCROLL_PICTURE = 206;
	public static final int INSERT_FILE = 207;
	public static final int REQUEST_GOOGLE_ACCOUNT_PICKER = 204;
	public static String MacAddress;
	public static String PackageName;
	public static File TargetRootDriectory;
	public static File TargetFile;
	public static String TargetFilePath;
	public static File ZipRootDriectory;


	public static AssetManager assetManager;

	/** 登入後取得選修圖書分類集合 **/
	public static ArrayList<CharSequence> customCategories;
	/** 登入後取得必修圖書分類集合 **/
	public static ArrayList<CharSequence> Categories;
	/** Target根目錄路徑 **/
	public static String BaseTargetDirectoryPath;
	/** 目前閱讀書的目錄路徑 **/

	public static String _TargetDirectoryPath;
	/** 使用者登入後所指定的圖書館 **/
	public static String userAsignedTargetBook;

	/** 使用者登入後會選定閱讀的圖書 **/
	public static String userAsignedFolder;
	/**
	 * Separate from _TargetDirectoryPath. getTargetDirectoryPath, setTargetDirectoryPath and
	 * getCurrentBookName read and write only the underscored field, so assigning this one does not
	 * change what those methods return.
	 */
	public static String TargetDirectoryPath;
	/**Skill test Target directory path**/

	public static String skillTestTargetDirectoryPath; 
	/** 圖書館目錄 **/
	public static String TargetBookcase;
	/**
	 * setPlatForm takes the OS version as its own parameter and neither reads nor writes this
	 * field.
	 */
	public static int osVersion;
	public static int buttonNum;
	public static int device_screenLayoutDpi;
	public static int device_screenLayoutDpiType;
	public static int device_screenLayoutSize;
	public static int drawableinbookmark;
	public static LCdecrypt lcde;

	public static CommonThread commonThread; // 全域背景服務
	/**
	 * Assigned only by setPlatForm. setVersion compares it with PlatForm.Tablet to pick keys, so
	 * while it is still null (setPlatForm not yet called) setVersion takes the phone keys, such as
	 * buttonOrderPhone and bufferPage_phone.
	 */
	public static GlobalSetting.PlatForm platForm;
	
	// Book Key
	public static String Book1 = "BOOK1";
	/**
	 * Fixed key text paired with Book1 just above. Nothing in this class derives or overrides
	 * either value.
	 */
	public static String Book2 = "BOOK2";
	
	/**  單一書採用相對路徑 */
	public static String singleBookRootPath = "";


	/**
	 * Base name only, with no folder or extension attached in this class.
	 */
	public static String userCreateObjectDictionaryFileName = "userCreateObjectDictionary";
	public static String downloadSaveFileFileName = "downloadSaveFile";
	public static boolean singleAudio = true; 
	//平台狀態列高度
	public static int systemBarHeight = 48;
	//字型縮放比率值。
	public static float scaledTextValue = 1;
	/**動畫解說模式版號**/	
	public static String operationRecordVersion = "1.3";
	/** 目前之 Android API版本*/
	public static int currentAPIversion = 11;
	//使用者啟動時，設定值儲存的名稱。
	public static String sharedPreferenceName = "PREF_SESSION";
	/**  單一小節版本，單本不瀏覽書單。*/
	public static boolean isOnlyOneSection = true;

	//設定連線時預設帳號密碼。
	public static String defaultAccount = "";
	/**
	 * setVersion replaces this and defaultAccount with the defaultPassWord and defaultAccount keys
	 * on its first, full pass, but only when config.xml contains them. Otherwise the empty
	 * defaults stay.
	 */
	public static String defaultPassWord = "";
		/**邊翻邊縮*/
	public static boolean flipPageUsingRatio = false;
	/**邊翻邊縮*/
	public static double flipPageRatio = 1.0;
	//是否使用加密功能
	public static boolean cipherEnable = false;
	public static String cipherKey = "<CIPHER_KEY>";
	/**使用密碼版本號**/
	public static String cipherVersion = "";
	//過濾唯人資訊密碼
	public static String filterKey = "<FILTER_KEY>";
	//同上中文(128)
	public static int filterIntKey = 128;
	public static String AESKey = "<AES_KEY>";
	
	/** 先縮圖再翻頁**/
	public static boolean reSizeBeforeFlip = true;
	/** 單雙頁-最大Zoom In 值**/
	public static float maxPinchZoomRatio = 3;
	/** 播放方式，單頁或雙頁*/
	public static GlobalSetting.PlayMode initialPlayMode = GlobalSetting.PlayMode.doublePage;
	/** 翻頁方向*/
	public static GlobalSetting.BookTurnSide bookTurnSide = GlobalSetting.BookTurnSide.TurnLeft;
	/** 是否採用SAXParser解析**/
	public static boolean useSAXPaser = true;
	/** 縮圖採用長寬比例*/
	public static boolean thumbnailProportional=true;
	/** Create View 先採用縮放*/
	public static boolean loadScaleImage=true;
	/** Load ImageView 先縮放第二版本** */
	public static boolean loadImageVersion2=true;	
	/** 創建AndroidView By Bitmap*/
	public static boolean createImageWhenLoadViewImage=true;
	/** 單頁以半頁瀏覽* */
	public static boolean singlePageHalfPage = false;
	/** 單頁圖片以長寬比顯示***/
	public static boolean singlePageProportional = true;
	/** 雙頁圖片以長寬比顯示**/
	public static boolean doublePageProportional = true;
	/** 自動播放，最後一小節自動回到第一小節*/
	public static boolean autoPlayRepeat = false;
	public static boolean validCorrectAndErrorRectangle = true;
	/**
	 * Compile-time constant of 3. Unlike most settings here, no config.xml key can change it.
	 */
	public static final int pageNum = 3;
	/** 錯誤是否連續進入下一回合**/
	public static boolean isOnErrorNextProcedureSliceindex = true;
	/** 替換舊檔的使用者筆記**/
	public static boolean isSaveAlwaysOverwriteUserCreateXML = true;
	/** 圖片連續動畫_版本2*/
	public static boolean isPictureObjectAnimationV2 = true;
	/** 可動式圖片背景使用GIF檔以外，使用jpg/png 連續圖動畫*/
	public static boolean ImageSectionBackgroundGIFenable = false;
	/** 建立Box2D物理環境*/
	public static boolean TwoDBoxEnable = false;
	/** 由 XML檔紀錄測驗結果**/
	public static boolean examinesRecord = false;
	/** 重新產生隨機測驗題目**/
	public static boolean randomQuestionRecalculate = false;
	/** 新版圖捲員件 include detailView**/
	public static boolean isPictureScrollDetailEnable = true;
	/** 支援paren View CreateView 傳遞參數**/
	public static boolean isParentViewMethodEnable = true;
	public static GlobalSetting.TextObjectMode initialTextMode = GlobalSetting.TextObjectMode.loadTextImage;
	public static boolean useVideoController = true;
	/** 首頁顯示所有資訊*/
	public static boolean isBookListAllInfomation = true;
	/** 允許螢幕截圖*/
	public static boolean screenSynScreenShotEnable = false;	
	public static boolean isNewImportMode = true;
	public static boolean VideoReScale = false;
	public static boolean FlashReScale = false;
	/**
	 * Overridden by the hideToolBar key on setVersion's first pass only. A later setVersion call
	 * does not read it again.
	 */
	public static boolean hideToolBar = false;
	/** 點擊顯示ToolBar*/
	public static boolean clickToShowToolBar = true;	
	/**
	 * Read from the toolBarShowDefault key with Boolean.parseBoolean, so any text other than a
	 * case-insensitive "true" turns it off.
	 */
	public static boolean toolBarShowDefault = false;
	/**
	 * Overridden by the toolBarLandScapeRight key on setVersion's first pass, and left unchanged
	 * when the key is absent.
	 */
	public static boolean toolBarLandScapeRight = false;
	
	/**
	 * No config.xml key maps to this height in setVersion, so the value 80 set here holds unless
	 * other code assigns it.
	 */
	public static int topToolBarHeight = 80;
	/**  ImageButton 欄位數*/
	public static int buttonColumnNum = 1;
	/**  Button  置於左側或右側***/
	public static GlobalSetting.ButtonSide buttonSide = GlobalSetting.ButtonSide.left;
	/** 無GoEzB ToolBar順序**/
	public static String buttonOrder = null;
	/**
	 * Taken only from the buttonOrderEPub key, which has no tablet or phone variant, and only on
	 * setVersion's first pass. It stays null when the key is missing.
	 */
	public static String buttonOrderForEPub = null;
	/**
	 * Filled from buttonOrderTabletForGoEzB or buttonOrderPhoneForGoEzB according to platForm.
	 * Both of setVersion's branches read it, so a platForm change between calls switches the value
	 * on the next call if that key exists.
	 */
	public static String buttonOrderForGoEzB = null;
	/**
	 * Filled from buttonTeacherOrderTablet or buttonTeacherOrderPhone, and buttonStudentOrder from
	 * the matching Student keys, only on setVersion's first pass. The later short pass leaves both
	 * unchanged.
	 */
	public static String buttonTeacherOrder = null;
	public static String buttonStudentOrder = null;
	
	/** 可修改Button大小**/
	public static boolean modifyButtonSize = false;
	/** Button With Text***/
	public static boolean ButtonWithText = true;
	/** config.xml版本號 **/
	public static String indexXmlVersion;
	/**
	 * Parsed with Integer.parseInt inside setVersion but outside its try block. Text that is not a
	 * whole number throws NumberFormatException out of setVersion, and every key read after it
	 * stays at its default.
	 */
	public static int buttonSize = 120;
	/** 單欄位，上下button間隔間距***/
	public static int topButtonGap = 1;
	public static int leftButtonGap = 1;
	/** 有考卷，補充教材觀看**/
	public static boolean examMenuBtnEnable = false;
	/**
	 * Set from the key of the same name on the first pass. The string keeps its default of false
	 * unless the key reads "true" in any letter case.
	 */
	public static boolean isSearchEngineBtnEnabled = false;
	/**
	 * One of the few settings that setVersion reapplies on every call, in both the full first pass
	 * and the short pass that runs once configDic is loaded.
	 */
	public static boolean isOperationRecordBtnEnabled = false;
	/**
	 * Read from the oneColorPaintEnable key once, on setVersion's first pass.
	 */
	public static boolean oneColorPaintEnable = false;
	public static boolean paletteMode = false;
	/**
	 * Read from the isHighLightPenEnabled key on the first pass. There is no tablet or phone
	 * variant.
	 */
	public static boolean isHighLightPenEnabled = false;
	/** 在快選集塗鴉中新增空白頁**/
	public static boolean addWhiteboardinInstantChoice = false;

	/** ToolBar按鈕群組*/
	public static String[] toolBarButtonGroup = { 
			"3-5-6-10-14-17-18-19-20-21-26-27-28-29-30-31-33-34-35-38-39-40-41-42-46-47-48-49-50-51-54-55-57-58-59-60-61-62-63-68-70-100-101-102-103-104-106-107-108-109-110",
			"3-102-103-104-105-106-107-108-109-110" };
	/** 看不見按鈕，陣列*/
	public static List<String> invisibleToolBarButtonList = Arrays.asList("63");
	/**
	 * Read from its own key, as is newChangeNoteMode2 on the next line. Neither value depends on
	 * the other.
	 */
	public static boolean newChangeNoteMode = true;
	public static boolean newChangeNoteMode2 = true;
	/** 多國語言(Config_Class)**/
	public static boolean isMultiLanguage = true;
	/**
	 * Overridden by the randomQuestion key. The neighbouring randomQuestionRecalculate flag has no
	 * config key in setVersion.
	 */
	public static boolean randomQuestion = true;	
	/** 書预设为自动播放*/
	public static boolean isAutoPlayAtStar=false;
	/** 操作紀錄出成為XML*/
	public static boolean OpRecordSaveToXML = false;
	/**
	 * Read from opRecordShowWrongQuestion on setVersion's first pass only.
	 */
	public static boolean opRecordShowWrongQuestion = true;
	/** 圖片物件能重覆播放*/
	public static boolean isPictureObjectAnimation = true;
	/**
	 * Set from the isCheckExpireDayPicture key, defaulting to true when the key is absent.
	 */
	public static boolean isCheckExpireDayPicture = true;
	public static boolean InteractivePictureMoveEnable = true;
	/** eBook鎖定A4書籍**/
	public static boolean useeBookDoorLock = false;
	/**付費點閱數量**/
	public static boolean bookCountEnable = false;
	/** GoEzB影片有邊框*/
	public static boolean videoWithBorder = true;
	/** GoEzB附加影片直接置換mObject.source供操作紀錄播放*/
	public static boolean additionalFileNotUseIntent = true;
	/** GoEzB DoorLock時，允許編輯考題**/
	public static boolean examModify = true;
	/** 點擊「GoEzB瀏覽書籍」時，載入指定XML檔***/
	public static boolean loadSearchXMLAfterClick = true;
	/** GoEzB下方時間軸控制列**/
	public static boolean newVideoController = true;
	/** GoEzB關閉標頭得時間軸Controller*/
	public static boolean useVideoSectionVideoController = true;
	/** GoEzB影片結束後，彈跳考試**/
	public static boolean isAutoSwitchExam = true;
	/**
	 * Reapplied on every setVersion call, like PageTurnEffectSmooth below, so editing config.xml's
	 * value takes effect on a later call even after the first pass has run.
	 */
	public static boolean showPageTurnEffect = true;
	public static boolean PageTurnEffectSmooth = false;
	public static boolean isPictureFullScreenEnable = false;
	public static boolean isTwoFingerReturnEnable = false;
	/**
	 * Read from isOnDestroyWithFinish on the first pass only.
	 */
	public static boolean isOnDestroyWithFinish = false;
	//圖片加入ScrollView, 可左右、上下拉動
	public static boolean imageViewPlusScrollView = false;
	//是否採用重力感應Sensor
	public static boolean SenserEnable = false;
	/**
	 * Filled from useMicroPhone on tablets and from useMicroPhone_phone otherwise. A config.xml
	 * that only has the other platform's key leaves the default false.
	 */
	public static boolean useMicroPhone = false;
	/**
	 * Each flag from here to isPermanentWatermarkEnabled is read from a key of exactly the same
	 * name on setVersion's first pass.
	 */
	public static boolean systemexitEnable = false;
	public static boolean uploadRecordedVideoToYoutubeEnable = false;
	public static boolean addGoogleMapHyperlinkEnable = false;
	public static boolean addYoutubeHyperlinkEnable = false;
	public static boolean isImportingVideoEnabled = false;
	/**
	 * Defaults to true, unlike most feature flags around it, so a config.xml must set
	 * isRecordingVideoEnabled to false explicitly to turn it off.
	 */
	public static boolean isRecordingVideoEnabled = true;
	public static boolean isPermanentWatermarkEnabled = false;
	/** 添加圖書館標誌**/
	public static boolean enableWatermark = false;
	/**心否于書籍中心顯示告警浮水印**/
	private static boolean enableCenterWatermark = false;
	/**浮水印App Release 日期**/
	private static String waterMarkOpenDate = "1900/1/1";
	/**
	 * Set from the enableJARwaterMark key. It is unrelated to the private enableCenterWatermark,
	 * which has its own accessor pair.
	 */
	public static boolean enableJARwaterMark = false;
	/**試閱過期日期**/
	private static String tryBookCaseDate = "2200/1/1";
	/** 預設類別分類功能，選擇書城存取點**/
	public static boolean isNewCategorySource = true;
	/**
	 * Private. Only the isBacktoIndex key can set it, and getisBacktoIndex is the only way to read
	 * it. There is no setter.
	 */
	private static boolean isBacktoIndex = false;
	/** 僅解析目前頁簽專屬白板物件**/
	public static boolean loadCurrentWhiteboardObjectEnable = false;
	/**
	 * Set from the layerIndexEnable key on the first pass only.
	 */
	public static boolean layerIndexEnable = false;
	/** 幫助說明，使用圖片取代web網址**/
	public static boolean helpInfoUseImageEnable = false;
	/**
	 * Defaults to true. The pictureScrollAdditionalObjectEnable key overrides it.
	 */
	public static boolean pictureScrollAdditionalObjectEnable = true;
	/**
	 * Set from the stickyBorderLimitEnable key on setVersion's first pass.
	 */
	public static boolean stickyBorderLimitEnable = false;
	/** 觀看上傳筆記圖庫「手指水平移動」**/
	public static boolean notesGalleryHintEnable = true;
	/** 翻閱頁面保持頁面縮放相同比例**/
	public static boolean turnPageKeepScaleEnable = false;
	/** 自動下載筆記資料(Config.xml)**/
	public static boolean autoDownloadNote = false;
	/**
	 * Set from useGlobalResourceIsSingleBookTAG, a separate key from resourceIsSingleBook, which
	 * setVersion reads independently.
	 */
	public static boolean useGlobalResourceIsSingleBookTAG = false;
	/** 書本進入慣性橫放或直放**/
	public static boolean bookOrientation = true;
	/** 上傳筆記檔案警告訊息**/
	public static boolean notesUploadDialogEnable = true;
	/** 筆記檔案名稱=使用者帳號**/
	public static boolean notesFileNameEqualsAccount = false;
	/**
	 * Set from twoDScrollViewEnable. Like the next two flags, it is read once and never reapplied
	 * by the short pass.
	 */
	public static boolean twoDScrollViewEnable =true;
	public static boolean TwoPageCorssNoteEnable =false;
	public static boolean recordSinglePageEnable =false;
	/** 會議模式，設定session timeout*/
	public static boolean timeoutEnable=false;
	/** 多頁跳頁播放Flipper機制與scrollView整合為一**/
	public static boolean multiJumpPageScrollEnable = true;
	/** 圖片載入精準度。8888最清楚。
	 * 4第二清楚、565第三清楚**/
	public static Bitmap.Config BitmapPreferredConfig = Bitmap.Config.ARGB_8888;
	/** 手勢翻頁**/
	public static boolean gestureTurnPageEnable =true;
	/** 跳頁時省略跳動動畫**/
	public static boolean animationSkip =true;
	/**
	 * Set from flingPlayAnimation. Its neighbour animationSkip defaults to true while this
	 * defaults to false.
	 */
	public static boolean flingPlayAnimation =false;
	/** 點擊書籍物件，強調已點過物件**/
	public static boolean clickHighlight =true;
	/** 書籍物件Layer**/
	public static boolean additionalObjectLayerEnable =true;
	/** 單本書時只允許一個Video播放終止事件**/
	public static boolean onlyOneVideoCanPlay = true;
	/** 書底色顏色**/
	public static String bookBackgroundColor = "";
	/**
	 * Set from the noteXMLExtendSource key on the first pass.
	 */
	public static boolean noteXMLExtendSource = false;
	/** 書本打開附件音源不打斷原始音源**/
	public static boolean keepAsideAudioOnOpeningAdditionMusic = false;
	/**Lock/Unlock狀態皆可讀取測驗題**/
	public static boolean doubleCanExam = false;
	/**
	 * When the inforceSinglePage key is present, setVersion copies its parsed value into
	 * motherboardContainerLayoutFix too. That field has no key of its own, so it always follows
	 * this setting.
	 */
	public static boolean inforceSinglePage =false;
	/**
	 * It has no config key and is only ever set to inforceSinglePage's value by setVersion.
	 */
	public static boolean motherboardContainerLayoutFix = false;
	/**
	 * Parsed with Double.parseDouble, so text such as "0.8" is accepted. Non-numeric text throws
	 * out of setVersion and stops the remaining keys from being read.
	 */
	public static double a4bookDefaultScaleSize = 1;
	/**
	 * Set from the loadLastReadingPage key on setVersion's first pass.
	 */
	public static boolean loadLastReadingPage = false;
	public static boolean turnPageByGestureOnZoomIn =false;
	public static boolean inforcePortraitScreenOnA4Size = false;
	/**
	 * Defaults to true and is set from the isBookCategory key.
	 */
	public static boolean isBookCategory = true;
	/** 同步由雲端下載書籍**/
	public static boolean eBookHubSynDownload = false;
	/**
	 * Defaults to true. The isDownloadAndImportWithDeleteApa key can turn it off.
	 */
	public static boolean isDownloadAndImportWithDeleteApa = true;
	/**
	 * Each login flag from here to isEnableCustomLoginDialog has a key of the same name.
	 * preLoginToBookCase and errorLoginFinish are read among them in a different order, but that
	 * order does not change any result.
	 */
	public static boolean loginAtBegin = false;
	public static boolean isAutoLoginAtBookCaseEnabled = false;
	public static boolean isOpenBookWithAccountEnabled = false;
	public static boolean errorLoginLockDelete = false;
	public static boolean errorLoginFinish = false;
	public static boolean preLoginToBookCase  = false;
	public static boolean isEnableCustomLoginDialog = false;
	/** 自訂登入頁面說明文字**/
	public static String loginDialogInstruction = "";
	/**
	 * Set from the isBookcaseSettingButtonEnable key.
	 */
	public static boolean isBookcaseSettingButtonEnable = false;
	/** Setting有填寫webUrl(目 官網)**/
	public static boolean isUseGlobalSettingWebURL = false;
	/**
	 * Read from the key "bookCaseBarVer", which is spelled differently from the field, and kept as
	 * a string.
	 */
	public static String bookCaseBarVersion = "1";
	public static boolean isMarqueeEnable = false;
	public static boolean isSearchEnable = false;
	public static boolean isSinglesignonEnable = false;
	/** 書庫類別狀態**/
	public static int BookCaseCategoryState = 1;
	/**
	 * Kept as the raw text of the settingVer key, without any numeric parsing.
	 */
	public static String settingVer = "1";
	public static boolean isPushNotificationEnable = false;
	public static boolean webPageBackToTitlePageEnable = false;
	public static boolean webPageLogoutEnable = false;
	/**
	 * Filled from the key "synchronousBookServiceEnable", not from a key named after this field.
	 */
	public static boolean screenSynchronousEnable = false;
	/**同步抓書籍時，若有同步影片通知，要先下載**/
	public static boolean videoSynchronousEnable = false;
	/**
	 * Set from scaledTitlePageEnable.
	 */
	public static boolean scaledTitlePageEnable = false;
	/**加大書皮Logo**/
	public static boolean largeLogoBarEnable = false;
	/**
	 * Defaults to true, as does fliperBookCaseLoadThreadEnable on the next line. Each is
	 * overridden only by its own key.
	 */
	public static boolean bookCaseNormalViewEnable = true;
	public static boolean fliperBookCaseLoadThreadEnable = true;
	/** 點下載，立即載入FlipperView(封面)**/
	public static boolean downloadPutFirst = true;
	/**
	 * Set from the bookCasePositionByIndex key.
	 */
	public static boolean bookCasePositionByIndex =false;
	/** XML部分下載，下載完後才開啟書**/
	public static boolean downloadBookWithFinish = true;
	/**
	 * Set from the isFileBoxBookCase key, defaulting to false.
	 */
	public static boolean isFileBoxBookCase = false;
	public static boolean autoFitBookCaseBarHeight = false;
	public static boolean checkOSVersionEnable = true;
	/**
	 * Defaults to true. The webPageToBookCase key can turn it off.
	 */
	public static boolean webPageToBookCase = true; 
	public static boolean keywordSearchEnable = false;
	public static boolean getMetaDataByWebService = false;
	/** 下載目錄，建立Temp資料夾，下載完後再搬	**/ 
	public static boolean isCreateTempDirectoryOnDownloading = true;
	/**
	 * Set from the validationservice key, written in lower case in both the field and the key.
	 */
	public static boolean validationservice = false;
	/** 書櫃目錄xml=ids.xml是否採Simple型式**/
	public static boolean usesimpleBookListXML = false;
	/**
	 * Defaults to true. It is set from the isWriteBackBookListXML key, read just after
	 * usesimpleBookListXML.
	 */
	public static boolean isWriteBackBookListXML = true;
	/**
	 * Each flag from here to isImportWebViewPicIntoBookcaseEnabled has a matching config key,
	 * except fakeXML and fake below, which setVersion never reads.
	 */
	public static boolean isEnableOffsetDownload = false;
	public static boolean isEnableBookCaseLoginButton = false;
	public static boolean detailBookCaseSpeakerEnable = false;
	public static boolean openBookOnUnzipped = false;
	public static boolean enableBookDownloadCountService = false;
	public static boolean addDeleteCategoryEnable = true;
	public static boolean IsGoEzB_BookCase  = false;
	public static boolean dynamicBookAESKeyEnable  = false;
	public static boolean ignoreDownloadingBookExtensionName  = false;
	public static boolean isDeletePreviousUserBooksAfterLoginEnabled  = false;
	public static boolean isImportWebViewPicIntoBookcaseEnabled  = false;
	/**
	 * Parsed with Color.parseColor, which accepts forms such as "#RRGGBB" or "#AARRGGBB". For
	 * example, "#FF0000" becomes the opaque int 0xFFFF0000. An unrecognised string throws
	 * IllegalArgumentException out of setVersion.
	 */
	public static int bookcaseTitleTextColor  = Color.BLACK;
	public static boolean fakeXML=false;
	public static boolean fake=false;
	/** 檢查圖書館版號**/
	public static boolean versionDelete =true;
	//互動評量，測驗後是否顯示每題結果
	public static boolean IsShowExamResult =false;
	/**
	 * Set from the IsContinueRecord key next to IsShowExamResult.
	 */
	public static boolean IsContinueRecord =false;

	// Meeting Config
	public static boolean meetingLogoEnable = false;
	/**
	 * Kept as the raw string of the meetingVersion key. Nothing here compares it numerically.
	 */
	public static String meetingVersion = "1.0";
	public static boolean confAutoDeleteDeadline = false;
	public static boolean newButtonVersion = false;
	public static boolean enableTitleLogoBar = true;
	/** 會議模組，設定session timeout*/
	public static boolean autoTimeoutEnable=false;
	/**
	 * Parsed with Integer.valueOf and auto-unboxed. It stays 0 when the key is absent, and
	 * non-numeric text throws out of setVersion.
	 */
	public static int autoTimeout=0;
	/**
	 * 6 * 60 evaluates to 360. No config.xml key changes it in this class.
	 */
	public static int crashRestartValidTime = 6 * 60; 
	public static boolean meetingHubFakeLogin=false;

	/**
	 * Semicolon-separated list text. The default holds five entries, 1 through 5, while the logout
	 * string below holds the single entry 4. Both can be replaced by keys with the same misspelled
	 * names.
	 */
	public static String deaultLoginButtonStr = "1;2;3;4;5";
	public static String deaultLogoutButtonStr = "4";
	public static boolean traditionalSyncButtonStyle = true;


	/**
	 * Each sync flag from here to isCanNotInterruptSync is read from its own key on the first
	 * pass.
	 */
	public static boolean logoutDoubleCheck = false;
	public static boolean isEnforcementSync = false;
	// not more than one sync in foreground
	public static boolean isCanNotInterruptSync = false;
	/**
	 * Set from deleteExpiredRoom. deleteExpiredRoomByMinute on the next line has its own key.
	 */
	public static boolean deleteExpiredRoom = false;
	public static boolean deleteExpiredRoomByMinute = false;
	public static boolean ClickLogoShowAppInfo = false;
	/**
	 * Gates restoreState. While it is false, restoreState neither reads nor deletes the restore
	 * file and returns false. No config key sets it here.
	 */
	public static boolean autoRestore = true;

	/**
	 * Unlike the object flags below it, no config.xml key is read for this one, so its default of
	 * true holds.
	 */
	public static boolean isSignInEnable=true;
	public static boolean isMaskingEnable=true;
	public static boolean isRotationImageEnable=true;
	/**
	 * Set from the isTextObjectEnable key, like the other object-type flags read alongside it.
	 */
	public static boolean isTextObjectEnable=true;
	public static boolean isAnimationPictureEnable=true;
	/** 連續動態圖段落動畫**/
	public static boolean SequenseAnimationPictureObjectEnable=true;
	/**
	 * Read from the mapObjectEnable key. mapObjectPathEnable on the next line has no key and stays
	 * true.
	 */
	public static boolean mapObjectEnable = false;
	public static boolean mapObjectPathEnable = true;
	public static boolean isSlideshowObjectEnable=true;
	/**
	 * Defaults to false. It is set from isPanoramaObjectEnable.
	 */
	public static boolean isPanoramaObjectEnable = false;

	// MeetingUI EBag mode
	public static boolean isEBag = false;
	/**
	 * The eBag flags each read a key of the same name, except isEBagDownloadFromDefaultFolder and
	 * eBagSynDownloadEnable, which setVersion never reads.
	 */
	public static boolean isEBagUseEBookMain = false;
	public static boolean isEBagCombineEBook = false;
	public static boolean isEBagInBookMark = false;
	public static boolean isEBagDownloadFromDefaultFolder = false;
	public static boolean isShowCloseButton = false;
	public static boolean isShoweBagSettingBtn = true;
	public static boolean eBagSynDownload = true;
	public static boolean eBagSynDownloadEnable = true;
	public static boolean eBagNewBookCase = true;
	/**
	 * Display label text that the MyFavorite key can replace, as the EverRead and AssignedRead
	 * keys replace the two labels below it.
	 */
	public static String MyFavorite = "我的最愛";
	public static String EverRead = "曾經閱讀";
	public static String AssignedRead = "指定閱讀";
	/**
	 * Defaults to true. It is set from isNewDirectoryPathVersion.
	 */
	public static boolean isNewDirectoryPathVersion = true;
	/**
	 * Set from resourceIsSingleBook. The TabletPhoneSeperate variant on the next line has its own
	 * key.
	 */
	public static boolean resourceIsSingleBook = false;
	public static boolean resourceIsSingleBookTabletPhoneSeperate = false;
	/**
	 * Each of these three deployment flags has a key of the same name.
	 */
	public static boolean isHamaBook = false;
	public static boolean isMeetingHub = false;
	public static boolean isLeaderExam= false;
	/**檢查APK是否要下載資料**/
	public static boolean apkExpansionFilesEnable=false;
	/**同步暫停後，執行斷點續傳**/
	public static boolean resumeDownloadEnable = false;
	/**
	 * Set from the isTellaraCipher key. TellaraCipherDir further down holds the folder name paired
	 * with it, and no key sets that name.
	 */
	public static boolean isTellaraCipher = false;
	public static boolean isNewtonkids = false;
	/** 上傳書籍ID**/
	public static boolean uploadAPACid = true;
	
	/**
	 * Each of these three flags has a key of the same name.
	 */
	public static boolean isGChina = false;
	public static boolean isTeachingCloud = false;
	public static boolean isNptu = false;

	/**
	 * Kept as raw text from the depCode key, empty by default.
	 */
	public static String depCode = "";
	// Part 1: config on database name
	public static String dbName = "hamabook.db";

	/** 書籍詳細頁面，封面無圖，預設圖**/
	public static boolean isLoadBackgroundImage = false;
	/** 社群FaceBook審查工作**/
	public static boolean isForFacebookReview = false;
	/**
	 * Both API flags are read from keys of the same name, after isForFacebookReview.
	 */
	public static boolean usingFacebookAPI = false;
	public static boolean usingYoutubeAPI = false;
	/** 填寫讀書紀錄頁面，允許螢幕截圖**/
	public static boolean isScreenshotEnable = true;
	/** 填寫讀書紀錄頁面，是否顯示版本號**/
	public static boolean isShowVernum = true;
	/**允許APP版本更新(需設定參數）**/
	public static boolean isCheckVersionEnabled = false;
	/**會議模組，直接登入書庫**/
	public static boolean isConferenceToBookCase = false;
	/**
	 * Defaults to true. It is set from the isLargeBookSize key.
	 */
	public static boolean isLargeBookSize = true;
	public static boolean conferenceBookcase = false;
	/** 是否開啟多國語言**/
	public static boolean isMultiLanguageEnable = false;
	/** APP 一進入,螢幕保持亮度**/
	public static boolean screenKeepOnEnable = false;
	/**
	 * Set from conferenceNonSyncDownloadEnable.
	 */
	public static boolean conferenceNonSyncDownloadEnable = false;
	/**
	 * Stays null unless the SkillInitInfoServiceURL key exists. Unlike SyncExamURL, setVersion
	 * stores it without adding HOST_URL in front.
	 */
	public static String SkillInitInfoServiceURL;
	public static boolean isSkillTest = false;
	public static String SkillInitInfoServiceMethod;
	/**
	 * When its key is present, setVersion stores HOST_URL plus the key's text, so HOST_URL must
	 * already hold the host by then. Otherwise the field stays null.
	 */
	public static String SyncExamURL;
	/**
	 * Built as HOST_URL followed by the SyncExamWebService key's text. No separator is inserted,
	 * so either HOST_URL must end with a slash or the key's text must begin with one.
	 */
	public static String SyncExamWebService;
	/**
	 * Set from isExecutiveYuan, with isExecutiveYuanV2 on the next line read from its own key.
	 */
	public static boolean isExecutiveYuan = false;
	public static boolean isExecutiveYuanV2 = false;
	/**
	 * setVersion stores the key's raw text here. changeHost later replaces it with HOST_URL plus
	 * that raw text, read again from configDic.
	 */
	public static String executiveYuanLoginURL;
	
	/**
	 * Set from checkNetworkEnable.
	 */
	public static boolean checkNetworkEnable = false;
	public static boolean duplicateDownloadAlertMessageEnable = false;
	public static boolean isControlYuan = false;
	/**
	 * Holds the raw eyWebServiceURL key value after setVersion. changeHost prefixes HOST_URL to
	 * the configDic entry rather than to this field, so calling changeHost twice gives the same
	 * result.
	 */
	public static String eyWebServiceURL;
	/** 檢查網卡卡號control**/
	public static boolean checkMacAddressEnable = false;
	/**
	 * Raw key value after setVersion, and HOST_URL plus that value after changeHost. It stays null
	 * when the key is missing.
	 */
	public static String GetConferenceDataURL;
	/** 網路登入等候畫面**/
	public static boolean webserviceProgressEnable = true;

	/**
	 * Set from isJudicial. libraryValidationEnable on the next line has its own key.
	 */
	public static boolean isJudicial = false;
	public static boolean libraryValidationEnable = false;
	/**
	 * aioPublic and aioSell on the next line are each read from a key of the same name.
	 */
	public static boolean aioPublic = false;
	public static boolean aioSell = false;
	public static boolean isOldTree = false;
	/**
	 * Defaults to "MD5". The passwordEncodeMode key can replace the text, which is stored as given
	 * with no check against known names.
	 */
	public static String passwordEncodeMode  = "MD5";
	
	/**
	 * Set from the isKinmen key.
	 */
	public static boolean isKinmen  = false;	
	/**
	 * Empty by default. When the key exists, setVersion reads it before SyncExamURL,
	 * SyncExamWebService, conferenceWebServiceURL and webViewURL1 to 3, which all start with it.
	 * changeHost also starts five URLs with it.
	 */
	public static String HOST_URL="";
	public static String VERIFY_URL="";
	public static String ALERT_URL="";
	/**
	 * Stays null unless the WaterMarkServiceURL key is present. WaterMarkServiceMethod behaves the
	 * same way.
	 */
	public static String WaterMarkServiceURL;
	public static String WaterMarkServiceMethod;
	/**
	 * Empty by default. It is set from the bookstoreUrl key.
	 */
	public static String bookstoreUrl="";
	/**
	 * The default is replaced when the webpageUrl key exists.
	 */
	public static String webpageUrl = "http://ebookhub.publisher.example/library/Library08.aspx";	
	public static String MeetingSignInServiceURL;
	public static String MeetingSignInServiceMethod;
	/**
	 * Not read from config.xml, while urlSchemes and urlSchemes2 below both have keys.
	 */
	public static String urlSchemesOut = "publishersell://";
	public static String urlSchemes   = "ebookhub://";
	public static String urlSchemes2  = "";
	
	/**
	 * Not overridable from config.xml in this class.
	 */
	public static String ToURL = "http://ebook.publisher.example/PhoneWeb/index.aspx";
	/**
	 * The note upload and list URLs and their method all start empty. Each is filled only from a
	 * key of the same name.
	 */
	public static String noteUploadURL="";
	public static String noteListURL="";
	public static String noteListMethod="";
	/**
	 * Each of these record URL and method defaults is replaced by a key of exactly the same name
	 * when present.
	 */
	public static String record_Examine_UploadURL = "http://ebook.publisher.example/webservice/eBookExamService.asmx";
	public static String record_Examine_UploadMethod = "insertMobileEbookExamByString";
	public static String record_operate_UploadURL = "http://ebook.publisher.example/webservice/SimService.asmx";
	public static String record_operate_UploadMethod = "InsertAndroidExamRecordXML";
	/**
	 * The bookReadCountURL and bookReadCountMethod keys replace these two values.
	 */
	public static String bookReadCountURL = "http://ebook.publisher.example/WebService/ReadRecord.asmx";
	public static String bookReadCountMethod = "InsertReadtimeByString";
	
	/**
	 * Holds the built-in default until setVersion stores the raw loginURL key. changeHost then
	 * replaces it with HOST_URL plus that key's text.
	 */
	public static String loginURL   = "http://ebook.publisher.example/WebService/AccountService.asmx";
	public static String loginMethod = "MobileLoginByString";
	/**
	 * Not read from config.xml in this class.
	 */
	public static String SignInByStringMethod = "SignInByString";
	/**
	 * Replaced by the marqueeURL key, and the method name on the next line by marqueeMethod.
	 */
	public static String marqueeURL  = "http://www.reader.example/WebService/MarqueeService.asmx";
	public static String marqueeMethod = "GetMarqueeByString";
	/**
	 * Raw key value after setVersion, and HOST_URL plus the key's value after changeHost.
	 */
	public static String GetFileListServiceURL = "http://meeting.publisher.example/WebService/GetFileListService.asmx";
	/**
	 * Replaced by the logoutUrl key when present.
	 */
	public static String logoutUrl="http://www.reader.example/logout.aspx";
	public static String Receiver = "receiver.ashx";
	/**
	 * No key in setVersion replaces this URL or its method name on the next line.
	 */
	public static String GetDownloadXMLURL  ="http://cloudmaterial.publisher.example/webservice/GetDownloadXML.asmx";
	public static String GetDownloadXMLMethod  = "GetXMLWithString";
	/**
	 * Replaced by GetBookMetaDataServiceURL, with its method name read on the next line.
	 */
	public static String GetBookMetaDataServiceURL="http://bookstore.publisher.example/webservice/ebookservice.asmx";
	public static String GetBookMetaDataServiceMethod="GetBookMetaDataWithString";
	/**
	 * Empty until the BookDownloadCountServiceURL and BookDownloadCountServiceMethod keys supply
	 * values.
	 */
	public static String BookDownloadCountServiceURL = "";
	public static String BookDownloadCountServiceMethod = "";
	/**
	 * The four AES-key service URL and method strings start empty. Each is filled only by a key of
	 * the same name.
	 */
	public static String GetBookAESKeyServiceURL = "";
	public static String GetBookAESKeyServiceMethod = "";
	public static String GetKeyOfAESKeyServiceURL = "";
	public static String GetKeyOfAESKeyServiceMethod = "";
	/**
	 * Set from the TinCanRecode key.
	 */
	public static boolean TinCanRecode=false;
	/**
	 * Null unless its key exists. It is then built as HOST_URL plus the key's text.
	 */
	public static String conferenceWebServiceURL;
	/**
	 * Not overridable from config.xml in this class.
	 */
	public static String	conferenceWebServiceMethod = "GetInfoByString";
	/**
	 * Empty until the GetAppVersionURL and GetAppVersionMethod keys are read.
	 */
	public static String GetAppVersionURL = "";
	public static String GetAppVersionMethod = "";
	/** 執行新版本APP跳轉目的地址**/
	public static String redirectNewAppVersionURL = "";
	/**
	 * Null unless the webViewURL1 key exists. Like webViewURL2 and webViewURL3, it is then built
	 * as HOST_URL plus the key's text.
	 */
	public static String webViewURL1;
	public static String webViewURL2;
	public static String webViewURL3;
	/**
	 * Default "1.0". The ApplicationVersion key replaces it as text.
	 */
	public static String ApplicationVersion="1.0";
	public static boolean localFileUpload = false;
	/** 登入認證Dialog，有訪客models**/
	public static boolean guestLoginDialog = false;
	/**
	 * Replaced by the defaultSyncWebUrl key when present.
	 */
	public static String defaultSyncWebUrl  = "https://www.google.com";
	/**
	 * Set from detectingTouchTimeOut, the first of several client flags read near the end of
	 * setVersion's first pass.
	 */
	public static boolean detectingTouchTimeOut = false;
	public static boolean multiThreadAudioStream = true;
	public static float AVversion = 1.1f;
	/**
	 * Set from rememberUserPassword.
	 */
	public static boolean rememberUserPassword=false;
	public static boolean eSoftCallingEnable = false;
	/**
	 * Set from isShowAppVersion, and isEnableNFC on the next line from its own key.
	 */
	public static boolean isShowAppVersion = false;
	public static boolean isEnableNFC = false;
	/**
	 * None of these method-name strings has a key in setVersion, so they keep their built-in text.
	 */
	public static String ListMeetingServiceMethod  = "ListMeetingService";
	public static String SignInMethod  = "SignInService";
	public static String MeetingDataMethod  = "GetMeetingDataService";
	public static String GetSignInListServiceMethod = "GetSignInListService";
	public static String SignInServiceMethod = "SignInService";
	public static String DownloadFileInfoServiceMethod = "getDownloadFileInfoService";
	public static String GeSeatfoServiceMethod = "GetSeatInfoService";
	public static String GetSignInInfoServiceMethod = "GetSignInInfoService";
	public static String GetApplicationVersionMethod = "getApplicationVersion";
	/**
	 * Set from the ApplicationVersionCheck key.
	 */
	public static boolean ApplicationVersionCheck = false;
	public static boolean fake2=false;
	public static String roomIDEncode = "SerialNum";
	
	/**
	 * These conference method names have no config keys here and keep their built-in text.
	 */
	public static String GetConferenceDataLoginMethod = "GetMeetingsOnLoginByString";
	public static String GetConferenceDataNowMethod = "GetMeetingsOnNowByString";
	public static String GetConferenceDataSearchMethod = "GetMeetingsOnSearchByString";
	public static String GetConferenceDataCategoryMethod = "GetCategoryList";
	public static String GetMeetingsOfMeetingMethod = "GetMeetingsOfMeetingByString";
	public static String GetUserIDByMacAddressByString = "GetUserIDByMacAddressByString";
	public static String GetMeetingByIDMethod = "GetMeetingByIDByString";
	/** 語音服務**/
	public static String speechHubServiceURL="http://speechhub.publisher.example/WebService/GetSpeechData.asmx";
	/**
	 * Stays null. setVersion reads speechHubServiceURL but has no key for this method name.
	 */
	public static String speechHubServiceMethod;	
	public static double ControlYuanVersion = 1.1;
	/**
	 * Filled from the key spelled "scrrenSyncVersion" and parsed with Double.valueOf. A config.xml
	 * key spelled screenSyncVersion is ignored.
	 */
	public static double screenSyncVersion = 1.1;
	/**
	 * AppInfoServiceURL, AppLoginMethod and AppLogoutMethod stay null unless keys of the same
	 * names are present.
	 */
	public static String AppInfoServiceURL;
	public static String AppLoginMethod;
	public static String AppLogoutMethod;
	/** 開啟書籍，取得書庫資訊之web service**/
	public static String downloadServiceURL;
	/**
	 * Null unless the screenSyncHostIP key exists. The port below is parsed from its own key with
	 * Integer.valueOf.
	 */
	public static String screenSyncHostIP;
	/** 同步直播連線，Socket通訊**/
	public static int screenSyncHostPort;
	/**
	 * Set from screenSyncSerialNumEnable.
	 */
	public static boolean screenSyncSerialNumEnable = false;
	/**視訊直播**/
	public static boolean videoStreamEnable = false;
	/**
	 * The stream and display sizes, 320 by 240, have no config keys.
	 */
	public static int videoStreamWidth = 320;
	public static int videoStreamHeight = 240;
	public static int showVideoStreamWidth = 320;
	public static int showVideoStreamHeight = 240;
	/** 書櫃下載新版本書，自動Download_Click**/
	public static boolean autoDownloadingBookWhenSynchronized = false;
	// ==============Meeting Hub===================== 
	public static File SDCardRoot = Environment.getExternalStorageDirectory();
	/**
	 * The default of -1 can be overridden by the defaultBookCaseCategoryID key. setVersion copies
	 * it into GlobalSetting.latestSelectedBookCaseCategoryID, and resetDirectoryPath falls back to
	 * it when the category lookup finds nothing.
	 */
	public static int defaultBookCaseCategoryID = -1;
	/**
	 * setVersion copies this into GlobalSetting.latestSelectedBookCaseCategoryType, and
	 * resetDirectoryPath uses it as the lookup type.
	 */
	public static String defaultBookCaseCategoryType = "Books";
	/**
	 * NewRootDirectoryPath is built from this value once, when the class initializes. A later
	 * override through the defaultBookFolderName key does not change NewRootDirectoryPath, but
	 * resetDirectoryPath does use the new value when building RootDirectoryPath.
	 */
	public static String defaultBookFolderName = "Books";
	/**
	 * setVersion copies this, after any override, into GlobalSetting.bookCaseTitleName.
	 */
	public static String defaultBookCategoryName = "我的收藏";
	/** 書櫃基本資訊目錄**/
	public static String RootDirectoryPath = "HamaStar/eBook";
	/** 書庫root路徑**/
	public static String NewRootDirectoryPath = "HamaStar/eBook/"+ defaultBookFolderName;
	/**
	 * Base for every rebuilt path. setDirectoryPath, resetDirectoryPath and setVersion append
	 * "/Download" to it for ZipRootDirectoryPath, and resetDirectoryPath appends a category folder
	 * to it for RootDirectoryPath.
	 */
	public static String ModifyRootDirectoryPath = "HamaStar/eBook";
	/**
	 * Only an initial value. restoreState and writeBackRestoreFile each reassign this field from
	 * RestoreFileFolder and RestoreFileName before opening the file, so neither uses this path.
	 */
	public static String restoreFilePath=Config.SDCardRoot+File.separator+Config.ModifyRootDirectoryPath+File.separator+ "crashRestorev4.res";
	/**
	 * Built from RootDirectoryPath at class initialization, but later rebuilt from
	 * ModifyRootDirectoryPath. With both at their shared default, the two forms give the same
	 * result, SDCardRoot followed by "/HamaStar/eBook/Download".
	 */
	public static String ZipRootDirectoryPath = SDCardRoot+"/"+RootDirectoryPath+"/"+"Download";
	/**
	 * Replaced by the teachingCloudRootFolderName key when present.
	 */
	public static String teachingCloudRootFolderName = "TeachingCloud";
	public static String ResourceDirectoryPath = "Resource";
	public static String userCreateObjectDirectoryName = "UserCreateObject";
	public static String currentNoteFileName="currentNoteFile";
	public static String EmptyBook = "EmptyBook";
	public static String isEditBook = "isEditBook";
	public static String doneEditBook = "doneEditBook";
	public static String ExternalResourceDirectory = "PictureDic";
	public static String TellaraCipherDir = "mycp-data";
	// ============================================
	public static boolean IsSellingHubLoginView = false;
	public static boolean checkDeleteBook = false;
	/**
	 * setPlatForm sets this to "apa" and OptionFileExtension to "aph" on tablets, and swaps the
	 * two on phones. The defaults here therefore hold only until setPlatForm runs.
	 */
	public static String FileExtension = "apa" ;
	public static String OptionFileExtension = "aph";
	/**
	 * No key or method in this class changes this extension.
	 */
	public static String FinalFileExtension = "aio";
	public static String XMLFileExtension = "xml";
	public static String PdfFileExtension = "pdf";
	public static String mp4FileExtensiox = "mp4";
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove calls throw
	 * UnsupportedOperationException. Entries are lower case, so an exact comparison would not
	 * match "PDF".
	 */
	public static List<String> otherFileExtension = Arrays.asList("doc", "docx", "pdf", "ppt", "pptx", "xls", "xlsx", "png", "jpg", "jpeg", "bmp" );
	/**
	 * Also fixed-size, like the list above.
	 */
	public static List<String> otherEBookExtension = Arrays.asList("epub", "html5");
	
	/**
	 * Parsed with Integer.parseInt from bufferPage on tablets or bufferPage_phone otherwise. Bad
	 * text throws out of setVersion.
	 */
	public static int bufferPage = 1;
	/**
	 * Base name only. No extension is attached in this class.
	 */
	public static String bookSettingXML = "bookSetting";
	
	public static int BookCaseComboBox = 0;
	public static int StartBookManage = 0;
	/** 目前所開啟書籍的路徑*/
	public static String CurrentBookPath = "";
	/**  左遭下方更新鈕**/
	public static int BookCaseRefresh = 0;
	/** 管理書櫃編輯按鈕**/
	public static int BookEdit = 0;
	public static int BookMark = 0;
	/** 選擇圖片背景**/
	public static boolean SelectPicture = false;
	/** 書櫃錯誤提示訊息**/
	public static boolean isAlert = false;
	/** 多本書切換，記錄來源書庫**/
	public static String PreviousBookCase = "我的書櫃";
	/**
	 * Eight ints, all zero until other code fills them.
	 */
	public static int[] BookCaseTemplateList = new int[8];
	/**
	 * Defaults to 1.0f, with no config key in this class.
	 */
	public static float WindowSizeRatio = 1.0f;
	public static boolean isDownloadOverwrite = true;
	public static boolean isMultiThread = true;
	public static String ElectronicBookmarks = "電子書籤";
	public static boolean brushNewVer = false;
	public static boolean stickyNewVer = false;
	/**
	 * Set from the loginFake key on setVersion's first pass.
	 */
	public static boolean loginFake = false;
	/**單本開書，無地點、內容、版權資訊Bar**/
	public static boolean noBookInfo = true;
	public static boolean touchHintEnable=false;
	/**
	 * Defaults to true. It is set from goEzBookImportMovieEnable, and goEzBookPublishToServer is
	 * read right after it.
	 */
	public static boolean goEzBookImportMovieEnable=true;
	/** GoEzB 另存XML檔後，自動上傳**/
	public static boolean goEzBookPublishToServer=false;
	/** 播放動畫圖片**/
	public static boolean enableAnimation=true;
	public static boolean newtonTest = false;
	/**
	 * Joined with RestoreFileFolder and File.separator by both restore methods, so renaming it
	 * makes any file already saved under the old name invisible to restoreState.
	 */
	public static String RestoreFileName = "crashRestorev5.res";
	/** The app's own files folder (set by setVersion): the restore file holds the account and password, so it stays out of shared storage. */
	public static File RestoreFileFolder;
	/**
	 * No key in setVersion reads this or browserSyncMessageEnable.
	 */
	public static boolean connectionCheckTimerV2 = true;
	public static boolean browserSyncMessageEnable = true;
	/** 是否產生log紀錄檔**/
	public static boolean writeLogEnable = true;


	Context context;
	/** config的Dictionay*/
	private static HashMap<String, Object> configDic;
	/** string lang : value*/
	public static HashMap<String, String> StringsDic;

	
	/**
	 * Returns whatever setTargetDirectoryPath last stored, or null before the first call.
	 */
	public static String getTargetDirectoryPath() {
		return _TargetDirectoryPath;
	}
	public static void setTargetDirectoryPath(String targetDirectoryPath) {
		_TargetDirectoryPath = targetDirectoryPath;
	}

	/**
	 * Returns the last path segment of the target directory. A trailing slash is dropped first, so
	 * ".../Books/MyBook/" gives "MyBook". With no slash at all, lastIndexOf gives -1 and the whole
	 * string is returned. A null path returns null.
	 */
	public static String getCurrentBookName()
	{
		String result = getTargetDirectoryPath();
		
		if (result != null) {
			// Only one trailing slash is stripped. A path ending in "//" keeps one slash and
			// yields an empty name.
			if (result.endsWith("/"))
				result = result.substring(0,result.length()-1);
			
			result = result.substring(result.lastIndexOf("/")+1, result.length());
		}
		
		return result;
	}
	
	/**
	 * Pins the activity to the orientation it currently shows. Any configuration value other than
	 * landscape or portrait leaves the requested orientation unchanged. unlockOrientation reverses
	 * this.
	 */
	public static void lockOrientation(Activity activity) {

		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public static void unlockOrientation(Activity activity) {
		// SCREEN_ORIENTATION_SENSOR lets the device sensor pick among its orientations again,
		// undoing the fixed request made by lockOrientation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	/**
	 * Chooses tablet or phone from isTablet and sets the matching book file extensions and status
	 * bar height. setVersion reads platForm later, so this should run first. PackageName must
	 * already be non-null on the tablet path, where it is compared.
	 */
	public static void setPlatForm(int osVersion,Context context) {
		if (isTablet(context)) {
			platForm = PlatForm.Tablet;
			FileExtension = "apa";
			OptionFileExtension = "aph";
			
			// On tablets, the bar height drops to 0 from OS version 13 upward, unless PackageName
			// is exactly "Tpesch.ebook". Tablets below 13, and that one package, keep whatever
			// systemBarHeight held before, 48 by default.
			if(osVersion >= 13 && !Config.PackageName.equals("Tpesch.ebook")) {
				systemBarHeight = 0;
			}

			Log.d("Config", "PlatForm = " + PlatForm.Tablet);

		} else {
			platForm = PlatForm.Phone;
			// Phones swap the tablet pair, so the primary extension becomes "aph" and the optional
			// one "apa".
			FileExtension = "aph";
			OptionFileExtension = "apa";
			systemBarHeight = 0;
			Log.d("Config", "PlatForm = " + PlatForm.Phone);
		}
	}

	/**
	 * Counts a device as a tablet when CheckDeviceLayout.getDeviceSize returns 6.7 or more. A size
	 * of 7.0 gives true, 6.5 gives false, and exactly 6.7 gives true.
	 */
	public static boolean isTablet(Context context) {
  		double screenSize=CheckDeviceLayout.getDeviceSize(context);
  		if (screenSize>=6.7)
  			return true;
  		else
  			return false;
	}
	
	/**
	 * Reads the visible display frame of the activity's window and only logs its top edge. No
	 * field is changed, and systemBarHeight keeps its value. The context must be an Activity, or
	 * the cast throws ClassCastException.
	 */
	public static void setStatusBarHeight(Context context) {
		Rect rectgle = new Rect();
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		Log.d("Config", "rectgle.top="+rectgle.top);
	}
	/**
	 * Accepts "left" or "right" in any letter case and sets bookTurnSide to match. Any other text
	 * leaves the current side unchanged, and a null argument throws NullPointerException.
	 */
	public static void setBookTurnSide(String bookturnSide){
		if(bookturnSide.toLowerCase().equals("left")){
			Config.bookTurnSide=BookTurnSide.TurnLeft;
		}else if(bookturnSide.toLowerCase().equals("right")){
			Config.bookTurnSide=BookTurnSide.TurnRight;
		}
	}
	
	/**
	 * Compares folderName, case-sensitively, with the last segment of NewRootDirectoryPath. With
	 * the default "HamaStar/eBook/Books" that segment is "Books". A null folderName throws.
	 */
	public static boolean isInDefaultCategory(String folderName) {
		return folderName.equals(NewRootDirectoryPath.substring(NewRootDirectoryPath.lastIndexOf("/") + 1,
				NewRootDirectoryPath.length()));
	}

	/**
	 * Parses config.xml again and replaces configDic, but applies nothing to the fields. Because
	 * configDic is then non-null, the next setVersion call runs only its short reapply branch. If
	 * parsing fails, configDic keeps its previous map.
	 */
	public static void changeButton(Context context) {
		Log.d("Config", "changeButton");
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = saxFactory.newSAXParser();
			ConfigParser configPaser = new ConfigParser();
			saxParser.parse(context.getAssets().open("config.xml"), configPaser);
			configDic = configPaser.Dic;
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
	}

	/**
	 * Sets BaseTargetDirectoryPath and ZipRootDirectoryPath from SDCardRoot and
	 * ModifyRootDirectoryPath. Neither parameter affects the result, so calling it after
	 * setVersion picks up a ModifyRootDirectoryPath taken from config.xml.
	 */
	public static void setDirectoryPath(String version, Context context) {
		BaseTargetDirectoryPath = SDCardRoot + "/" + ModifyRootDirectoryPath;
		ZipRootDirectoryPath = BaseTargetDirectoryPath + "/" + "Download";
	}

	/**
	 * Does nothing until configDic is loaded. It re-reads the three root path keys, rebuilds
	 * ZipRootDirectoryPath, then replaces RootDirectoryPath with ModifyRootDirectoryPath plus the
	 * folder of the selected category. The value read from the RootDirectoryPath key therefore
	 * does not survive this method.
	 */
	public static void resetDirectoryPath() {
		Log.d("Config", "setDirectoryPath");
		if(configDic!=null){
			if (configDic.containsKey("RootDirectoryPath"))
				RootDirectoryPath = configDic.get("RootDirectoryPath").toString();
			if (configDic.containsKey("NewRootDirectoryPath"))
				NewRootDirectoryPath = configDic.get("NewRootDirectoryPath").toString();
			if (configDic.containsKey("ModifyRootDirectoryPath"))
				ModifyRootDirectoryPath = configDic.get("ModifyRootDirectoryPath").toString();
			ZipRootDirectoryPath = SDCardRoot+"/"+ModifyRootDirectoryPath+"/"+"Download";
			/**變更記錄: 範圍 書庫類別ID***/
			GlobalSetting.latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
			// Needs GlobalSetting.dataOpenHelper ready for the database lookup by category type
			// and ID.
			SellingCategoryData _scd = SellingDataOperator.Category.getCategoryByCategoryTypeAndCategoryID(GlobalSetting.dataOpenHelper,Config.defaultBookCaseCategoryType, GlobalSetting.latestSelectedBookCaseCategoryID);
			// When no category row matches, the selected ID falls back to
			// defaultBookCaseCategoryID. For example, with ModifyRootDirectoryPath at
			// "HamaStar/eBook" and the default folder "Books", RootDirectoryPath becomes
			// "HamaStar/eBook/Books".
			if (_scd==null){
				GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
				Config.RootDirectoryPath = Config.ModifyRootDirectoryPath+"/"+Config.defaultBookFolderName ;
			}else{
				// A matching category supplies its own folder name, giving ModifyRootDirectoryPath
				// plus "/" plus that name.
				Config.RootDirectoryPath = Config.ModifyRootDirectoryPath+"/"+_scd.getFoldName() ;
			}
			Log.i("Config", "resetDirectoryPath New Config.RootDirectoryPath :"+Config.RootDirectoryPath);
		}
	}

	/**
	 * The first call parses config.xml into configDic and copies every recognised key into its
	 * field. Each key absent from the file leaves its default in place. Later calls, once
	 * configDic is set, run only the short branch at the end. The version argument plays no part
	 * in the result.
	 */
	public static void setVersion(String version, Context context) {
		// To load and parse xml file
		Log.d("Config", "setVersion");
		// Cleared at the start of every call, before either branch runs.
		GlobalSetting.valueHasBeenReseted = false;
		// Assigned before config.xml is parsed, so the restore-file methods get a folder even when
		// parsing fails. Without it their path would begin with the text "null", because a null
		// File concatenated into a String becomes "null".
		RestoreFileFolder = context.getFilesDir();
		// The null check makes the full pass run once. After a failed parse configDic stays null,
		// so the next call tries again.
		if (configDic == null) {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			try {
				SAXParser saxParser = saxFactory.newSAXParser();
				ConfigParser configPaser = new ConfigParser();
				saxParser.parse(context.getAssets().open("config.xml"), configPaser);
				configDic = configPaser.Dic;
			} catch (Exception e) {
				Log.e("Config", e.toString());
				// Returning here leaves every field at its default and configDic null.
				return;
			}
			// Tablet and phone keys differ only by suffix. When both buttonOrderTablet and
			// buttonEventOrderTablet exist, buttonOrder ends up with the event-order value,
			// because that key is read second.
			if (platForm == PlatForm.Tablet) {
				if (configDic.containsKey("buttonOrderTablet"))
					buttonOrder = configDic.get("buttonOrderTablet").toString();
				if (configDic.containsKey("buttonEventOrderTablet"))
					buttonOrder = configDic.get("buttonEventOrderTablet")
							.toString();
				if (configDic.containsKey("buttonOrderTabletForGoEzB"))
					buttonOrderForGoEzB = configDic.get("buttonOrderTabletForGoEzB")
							.toString();
				if(configDic.containsKey("buttonTeacherOrderTablet"))
					buttonTeacherOrder = configDic.get("buttonTeacherOrderTablet").toString();
				if(configDic.containsKey("buttonStudentOrderTablet"))
					buttonStudentOrder = configDic.get("buttonStudentOrderTablet").toString();
			} else {
				if (configDic.containsKey("buttonOrderPhone"))
					buttonOrder = configDic.get("buttonOrderPhone").toString();
				if (configDic.containsKey("buttonEventOrderPhone"))
					buttonOrder = configDic.get("buttonEventOrderPhone")
							.toString();
				if (configDic.containsKey("buttonOrderPhoneForGoEzB"))
					buttonOrderForGoEzB = configDic.get("buttonOrderPhoneForGoEzB")
							.toString();
				if(configDic.containsKey("buttonTeacherOrderPhone"))
					buttonTeacherOrder = configDic.get("buttonTeacherOrderPhone").toString();
				if(configDic.containsKey("buttonStudentOrderPhone"))
					buttonStudentOrder = configDic.get("buttonStudentOrderPhone").toString();
			}
			// From here on, keys apply to both platforms except the block that checks platForm
			// again further down.
			if (configDic.containsKey("buttonOrderEPub"))
				buttonOrderForEPub = configDic.get("buttonOrderEPub").toString();
			// Boolean.parseBoolean returns true only for "true" in any letter case. Any other text
			// in a present key, even "yes" or "1", stores false and does not keep the default.
			if (configDic.containsKey("isSearchEngineBtnEnabled"))
				isSearchEngineBtnEnabled = Boolean.parseBoolean(configDic.get(
						"isSearchEngineBtnEnabled").toString());
			if (configDic.containsKey("isOperationRecordBtnEnabled"))
				isOperationRecordBtnEnabled = Boolean.parseBoolean(configDic.get("isOperationRecordBtnEnabled").toString());
			if (configDic.containsKey("examMenuBtnEnable"))
				examMenuBtnEnable = Boolean.parseBoolean(configDic.get("examMenuBtnEnable").toString());
			if (configDic.containsKey("examMenuBtnEnable"))
				examMenuBtnEnable = Boolean.parseBoolean(configDic.get("examMenuBtnEnable").toString());
			if (configDic.containsKey("modifyButtonSize"))
				modifyButtonSize = Boolean.parseBoolean(configDic.get(
						"modifyButtonSize").toString());
			if (configDic.containsKey("ButtonWithText"))
				ButtonWithText = Boolean.parseBoolean(configDic.get(
						"ButtonWithText").toString());
			if (configDic.containsKey("oneColorPaintEnable"))
				oneColorPaintEnable = Boolean.parseBoolean(configDic.get(
						"oneColorPaintEnable").toString());
			// Integer.parseInt runs outside the try block. Non-numeric text throws
			// NumberFormatException out of setVersion, and every key after it keeps its default.
			if (configDic.containsKey("buttonColumnNum"))
				buttonColumnNum = Integer.parseInt(configDic.get(
						"buttonColumnNum").toString());
			if (configDic.containsKey("buttonSize"))
				buttonSize = Integer.parseInt(configDic.get("buttonSize").toString());
			if (configDic.containsKey("toolBarShowDefault"))
				toolBarShowDefault = Boolean.parseBoolean(configDic.get("toolBarShowDefault").toString());
			if (configDic.containsKey("toolBarLandScapeRight"))
				toolBarLandScapeRight = Boolean.parseBoolean(configDic.get("toolBarLandScapeRight").toString());
			if (configDic.containsKey("paletteMode"))
				paletteMode = Boolean.parseBoolean(configDic.get("paletteMode").toString());
			if (configDic.containsKey("isHighLightPenEnabled"))
				isHighLightPenEnabled = Boolean.parseBoolean(configDic.get("isHighLightPenEnabled").toString());
			if (configDic.containsKey("hideToolBar"))
				hideToolBar = Boolean.parseBoolean(configDic.get("hideToolBar").toString());
			if (configDic.containsKey("defaultAccount"))
				defaultAccount =configDic.get("defaultAccount").toString();
			if (configDic.containsKey("defaultPassWord"))
				defaultPassWord =configDic.get("defaultPassWord").toString();	
			if (configDic.containsKey("newChangeNoteMode"))
				newChangeNoteMode = Boolean.parseBoolean(configDic.get("newChangeNoteMode").toString());
			if (configDic.containsKey("newChangeNoteMode2"))
				newChangeNoteMode2 = Boolean.parseBoolean(configDic.get("newChangeNoteMode2").toString());
			if(configDic.containsKey("isMultiLanguage"))
				isMultiLanguage = Boolean.parseBoolean(configDic.get("isMultiLanguage").toString());
			
			if(configDic.containsKey("randomQuestion")){
				randomQuestion = Boolean.parseBoolean(configDic.get("randomQuestion").toString());				
			}
			if(configDic.containsKey("isAutoPlayAtStar")){
				isAutoPlayAtStar =Boolean.parseBoolean(configDic.get("isAutoPlayAtStar").toString());
			}
			if(configDic.containsKey("OpRecordSaveToXML")){
				OpRecordSaveToXML =Boolean.parseBoolean(configDic.get("OpRecordSaveToXML").toString());
			}
			if(configDic.containsKey("opRecordShowWrongQuestion")){
				opRecordShowWrongQuestion =Boolean.parseBoolean(configDic.get("opRecordShowWrongQuestion").toString());
			}
			if (configDic.containsKey("isPictureObjectAnimation")){
				isPictureObjectAnimation = Boolean.parseBoolean(configDic.get("isPictureObjectAnimation").toString());
			}
			if (configDic.containsKey("isCheckExpireDayPicture")){
				isCheckExpireDayPicture = Boolean.parseBoolean(configDic.get("isCheckExpireDayPicture").toString());
			}
			if (configDic.containsKey("InteractivePictureMoveEnable")){
				InteractivePictureMoveEnable = Boolean.parseBoolean(configDic.get("InteractivePictureMoveEnable").toString());
			}
			/* door Lock*/
			if (configDic.containsKey("useeBookDoorLock"))
				useeBookDoorLock = Boolean.parseBoolean(configDic.get("useeBookDoorLock").toString());
			/*bookCountEnable**/
			if (configDic.containsKey("bookCountEnableV2"))
				bookCountEnable = Boolean.parseBoolean(configDic.get("bookCountEnableV2").toString());
			if(configDic.containsKey("videoWithBorder"))
				videoWithBorder = Boolean.parseBoolean(configDic.get("videoWithBorder").toString());;
			if(configDic.containsKey("additionalFileNotUseIntent"))
				additionalFileNotUseIntent = Boolean.parseBoolean(configDic.get("additionalFileNotUseIntent").toString());;
			/*GoEzB lock 後，是否允許測驗題修改**/
			if(configDic.containsKey("examModify"))
				examModify = Boolean.parseBoolean(configDic.get("examModify").toString());;
			if(configDic.containsKey("loadSearchXMLAfterClick"))
				loadSearchXMLAfterClick = Boolean.parseBoolean(configDic.get("loadSearchXMLAfterClick").toString());;
			
			if(configDic.containsKey("newVideoController")){
				newVideoController = Boolean.parseBoolean(configDic.get("newVideoController").toString());				
			}
			if(configDic.containsKey("useVideoSectionVideoController")){
				useVideoSectionVideoController = Boolean.parseBoolean(configDic.get("useVideoSectionVideoController").toString());				
			}
			if(configDic.containsKey("isAutoSwitchExam")){
				isAutoSwitchExam = Boolean.parseBoolean(configDic.get("isAutoSwitchExam").toString());				
			}
			if(configDic.containsKey("showPageTurnEffect")){
				showPageTurnEffect = Boolean.parseBoolean(configDic.get("showPageTurnEffect").toString());				
			}
			if(configDic.containsKey("PageTurnEffectSmooth")){
				Config.PageTurnEffectSmooth = Boolean.parseBoolean(configDic.get("PageTurnEffectSmooth").toString());				
			}
			if(configDic.containsKey("clickToShowToolBar"))
				clickToShowToolBar = Boolean.parseBoolean(configDic.get("clickToShowToolBar").toString());;
			if(configDic.containsKey("isPictureFullScreenEnable"))
				isPictureFullScreenEnable = Boolean.parseBoolean(configDic.get("isPictureFullScreenEnable").toString());;
			if(configDic.containsKey("isTwoFingerReturnEnable"))
				isTwoFingerReturnEnable = Boolean.parseBoolean(configDic.get("isTwoFingerReturnEnable").toString());;
			if(configDic.containsKey("mapObjectEnable"))
				mapObjectEnable = Boolean.parseBoolean(configDic.get("mapObjectEnable").toString());;
			if(configDic.containsKey("isOnDestroyWithFinish"))
				isOnDestroyWithFinish = Boolean.parseBoolean(configDic.get("isOnDestroyWithFinish").toString());;
			if(configDic.containsKey("imageViewPlusScrollView"))
				imageViewPlusScrollView = Boolean.parseBoolean(configDic.get("imageViewPlusScrollView").toString());;				
			if(configDic.containsKey("uploadRecordedVideoToYoutubeEnable"))
				uploadRecordedVideoToYoutubeEnable = Boolean.parseBoolean(configDic.get("uploadRecordedVideoToYoutubeEnable").toString());;				
			if(configDic.containsKey("addGoogleMapHyperlinkEnable"))
				addGoogleMapHyperlinkEnable = Boolean.parseBoolean(configDic.get("addGoogleMapHyperlinkEnable").toString());;				
			if(configDic.containsKey("addYoutubeHyperlinkEnable"))
				addYoutubeHyperlinkEnable = Boolean.parseBoolean(configDic.get("addYoutubeHyperlinkEnable").toString());;							
			if(configDic.containsKey("isImportingVideoEnabled"))
				isImportingVideoEnabled = Boolean.parseBoolean(configDic.get("isImportingVideoEnabled").toString());;
			if(configDic.containsKey("isRecordingVideoEnabled"))
				isRecordingVideoEnabled = Boolean.parseBoolean(configDic.get("isRecordingVideoEnabled").toString());;	
			if(configDic.containsKey("systemexitEnable"))
				systemexitEnable = Boolean.parseBoolean(configDic.get("systemexitEnable").toString());;
			if(configDic.containsKey("enableWatermark"))
				enableWatermark = Boolean.parseBoolean(configDic.get("enableWatermark").toString());
			if(configDic.containsKey("enableCenterWatermark"))
				enableCenterWatermark = Boolean.parseBoolean(configDic.get("enableCenterWatermark").toString());
			if(configDic.containsKey("isPermanentWatermarkEnabled"))
				isPermanentWatermarkEnabled = Boolean.parseBoolean(configDic.get("isPermanentWatermarkEnabled").toString());
			// Kept as text. getDate turns it into a Date using the pattern yyyy/MM/dd when a
			// caller needs it.
			if(configDic.containsKey("waterMarkOpenDate"))
				waterMarkOpenDate = configDic.get("waterMarkOpenDate").toString();
			// Also stored as raw text for getTryBookCaseDate, and parsed later by getDate.
			if(configDic.containsKey("tryBookCaseDate"))
				tryBookCaseDate = configDic.get("tryBookCaseDate").toString();
			/**預設類別分類**/
			if(configDic.containsKey("isNewCategorySource"))
				isNewCategorySource = Boolean.parseBoolean(configDic.get("isNewCategorySource").toString());;
			if(configDic.containsKey("isBacktoIndex"))
				isBacktoIndex = Boolean.parseBoolean(configDic.get("isBacktoIndex").toString());;
				
				
			// Four settings use separate keys per platform. Phones read the same names with the
			// suffix "_phone".
			if (Config.platForm == PlatForm.Tablet) {
				if (configDic.containsKey("loadOnlyPageWhiteboardObjectEnable"))
					loadCurrentWhiteboardObjectEnable = Boolean.parseBoolean(configDic.get("loadOnlyPageWhiteboardObjectEnable").toString());				
				if(configDic.containsKey("SenserEnable"))
					SenserEnable = Boolean.parseBoolean(configDic.get("SenserEnable").toString());
				if(configDic.containsKey("useMicroPhone"))
					useMicroPhone = Boolean.parseBoolean(configDic.get("useMicroPhone").toString());	
				if(configDic.containsKey("bufferPage"))
					bufferPage = Integer.parseInt(configDic.get("bufferPage").toString());					
			} else {
				if (configDic.containsKey("loadOnlyPageWhiteboardObjectEnable_phone"))
					loadCurrentWhiteboardObjectEnable = Boolean.parseBoolean(configDic.get("loadOnlyPageWhiteboardObjectEnable_phone").toString());				
				if(configDic.containsKey("SenserEnable_phone"))
					SenserEnable = Boolean.parseBoolean(configDic.get("SenserEnable_phone").toString());
				if(configDic.containsKey("useMicroPhone_phone"))
					useMicroPhone = Boolean.parseBoolean(configDic.get("useMicroPhone_phone").toString());	
				if(configDic.containsKey("bufferPage_phone"))
					bufferPage = Integer.parseInt(configDic.get("bufferPage_phone").toString());	
			}		
			if(configDic.containsKey("layerIndexEnable"))
				layerIndexEnable = Boolean.parseBoolean(configDic.get("layerIndexEnable").toString());
			if(configDic.containsKey("pictureScrollAdditionalObjectEnable"))
				pictureScrollAdditionalObjectEnable = Boolean.parseBoolean(configDic.get("pictureScrollAdditionalObjectEnable").toString());;				
			if(configDic.containsKey("stickyBorderLimitEnable"))
				stickyBorderLimitEnable = Boolean.parseBoolean(configDic.get("stickyBorderLimitEnable").toString());;
			if(configDic.containsKey("notesGalleryHintEnable"))
				notesGalleryHintEnable = Boolean.parseBoolean(configDic.get("notesGalleryHintEnable").toString());;
			if(configDic.containsKey("turnPageKeepScaleEnable"))
				turnPageKeepScaleEnable = Boolean.parseBoolean(configDic.get("turnPageKeepScaleEnable").toString());;
			if(configDic.containsKey("autoDownloadNote"))
				autoDownloadNote = Boolean.parseBoolean(configDic.get("autoDownloadNote").toString());;
			if(configDic.containsKey("useGlobalResourceIsSingleBookTAG"))
				useGlobalResourceIsSingleBookTAG = Boolean.parseBoolean(configDic.get("useGlobalResourceIsSingleBookTAG").toString());;
			if(configDic.containsKey("notesUploadDialogEnable"))
				notesUploadDialogEnable = Boolean.parseBoolean(configDic.get("notesUploadDialogEnable").toString());;
			if(configDic.containsKey("notesFileNameEqualsAccount"))
				notesFileNameEqualsAccount = Boolean.parseBoolean(configDic.get("notesFileNameEqualsAccount").toString());;
			if(configDic.containsKey("twoDScrollViewEnable"))
				twoDScrollViewEnable = Boolean.parseBoolean(configDic.get("twoDScrollViewEnable").toString());;
			if(configDic.containsKey("TwoPageCorssNoteEnable"))
				TwoPageCorssNoteEnable = Boolean.parseBoolean(configDic.get("TwoPageCorssNoteEnable").toString());;
			if(configDic.containsKey("recordSinglePageEnable"))
				recordSinglePageEnable = Boolean.parseBoolean(configDic.get("recordSinglePageEnable").toString());;
			if(configDic.containsKey("timeoutEnable"))
				timeoutEnable = Boolean.parseBoolean(configDic.get("timeoutEnable").toString());;
			if(configDic.containsKey("multiJumpPageScrollEnable"))
				multiJumpPageScrollEnable = Boolean.parseBoolean(configDic.get("multiJumpPageScrollEnable").toString());;
			
			// Only the exact strings ARGB_4444, ARGB_8888 and RGB_565 change the bitmap format.
			// Any other text keeps the current value, and the log line below still reports it.
			if(configDic.containsKey("BitmapPreferredConfig")){
				if(configDic.get("BitmapPreferredConfig").toString().equals("ARGB_4444")){					
					BitmapPreferredConfig = Bitmap.Config.ARGB_4444;
				}else if(configDic.get("BitmapPreferredConfig").toString().equals("ARGB_8888")){
					BitmapPreferredConfig = Bitmap.Config.ARGB_8888;
				}else if(configDic.get("BitmapPreferredConfig").toString().equals("RGB_565")){
					BitmapPreferredConfig = Bitmap.Config.RGB_565;
				}
					Log.i("Config","BitmapPreferredConfig="+BitmapPreferredConfig.toString());
			}
			
			if(configDic.containsKey("clickHighlight")){
				clickHighlight = Boolean.parseBoolean(configDic.get("clickHighlight").toString());;
			}
			
			if(configDic.containsKey("animationSkip")){
				animationSkip = Boolean.parseBoolean(configDic.get("animationSkip").toString());;
			}
			if(configDic.containsKey("flingPlayAnimation")){
				flingPlayAnimation = Boolean.parseBoolean(configDic.get("flingPlayAnimation").toString());;
			}
			if(configDic.containsKey("gestureTurnPageEnable")){
				gestureTurnPageEnable = Boolean.parseBoolean(configDic.get("gestureTurnPageEnable").toString());;
			}
			
			if (configDic.containsKey("animationSkip"))
				animationSkip = Boolean.parseBoolean(configDic.get("animationSkip").toString());
			if (configDic.containsKey("bookBackgroundColor"))
				bookBackgroundColor = configDic.get("bookBackgroundColor").toString();
			if(configDic.containsKey("noteXMLExtendSource")){
				noteXMLExtendSource = Boolean.parseBoolean(configDic.get("noteXMLExtendSource").toString());;
			}
			if(configDic.containsKey("keepAsideAudioOnOpeningAdditionMusic")){
				keepAsideAudioOnOpeningAdditionMusic = Boolean.parseBoolean(configDic.get("keepAsideAudioOnOpeningAdditionMusic").toString());;
			}
			if(configDic.containsKey("enableJARwaterMark"))
				enableJARwaterMark = Boolean.parseBoolean(configDic.get("enableJARwaterMark").toString());
			if(configDic.containsKey("doubleCanExam"))
				doubleCanExam = Boolean.parseBoolean(configDic.get("doubleCanExam").toString());
			// The block assigns motherboardContainerLayoutFix the same parsed value, so the two
			// can differ only if other code changes one of them.
			if(configDic.containsKey("inforceSinglePage")){
				inforceSinglePage = Boolean.parseBoolean(configDic.get("inforceSinglePage").toString());
				motherboardContainerLayoutFix = inforceSinglePage;
			}
			if(configDic.containsKey("a4bookDefaultScaleSize"))
				a4bookDefaultScaleSize = Double.parseDouble(configDic.get("a4bookDefaultScaleSize").toString());
			if(configDic.containsKey("enableBookDownloadCountService"))
				enableBookDownloadCountService = Boolean.parseBoolean(configDic.get("enableBookDownloadCountService").toString());
			if(configDic.containsKey("loadLastReadingPage"))
				loadLastReadingPage = Boolean.parseBoolean(configDic.get("loadLastReadingPage").toString());;
			if (configDic.containsKey("goEzBookImportMovieEnable"))
				goEzBookImportMovieEnable = Boolean.parseBoolean(configDic.get("goEzBookImportMovieEnable").toString());
			if (configDic.containsKey("goEzBookPublishToServer"))
				goEzBookPublishToServer = Boolean.parseBoolean(configDic.get("goEzBookPublishToServer").toString());
			if(configDic.containsKey("turnPageByGestureOnZoomIn"))
				turnPageByGestureOnZoomIn = Boolean.parseBoolean(configDic.get("turnPageByGestureOnZoomIn").toString());;
			if(configDic.containsKey("inforcePortraitScreenOnA4Size"))
				inforcePortraitScreenOnA4Size = Boolean.parseBoolean(configDic.get("inforcePortraitScreenOnA4Size").toString());;
			if(configDic.containsKey("isBookCategory"))
				isBookCategory = Boolean.parseBoolean(configDic.get("isBookCategory").toString());
			if (configDic.containsKey("eBookHubSynDownload"))
				eBookHubSynDownload = Boolean.parseBoolean(configDic.get("eBookHubSynDownload").toString());
			if (configDic.containsKey("isDownloadAndImportWithDeleteApa"))
				isDownloadAndImportWithDeleteApa = Boolean.parseBoolean(configDic.get("isDownloadAndImportWithDeleteApa").toString());
			if(configDic.containsKey("loginAtBegin"))
				loginAtBegin = Boolean.parseBoolean(configDic.get("loginAtBegin").toString());;
			if(configDic.containsKey("isAutoLoginAtBookCaseEnabled"))
				isAutoLoginAtBookCaseEnabled = Boolean.parseBoolean(configDic.get("isAutoLoginAtBookCaseEnabled").toString());;
			if(configDic.containsKey("isOpenBookWithAccountEnabled"))
				isOpenBookWithAccountEnabled = Boolean.parseBoolean(configDic.get("isOpenBookWithAccountEnabled").toString());;
			if(configDic.containsKey("isEnableCustomLoginDialog"))
				isEnableCustomLoginDialog = Boolean.parseBoolean(configDic.get("isEnableCustomLoginDialog").toString());
			if(configDic.containsKey("isBookcaseSettingButtonEnable"))
				isBookcaseSettingButtonEnable = Boolean.parseBoolean(configDic.get("isBookcaseSettingButtonEnable").toString());
			if(configDic.containsKey("isUseGlobalSettingWebURL"))
				isUseGlobalSettingWebURL = Boolean.parseBoolean(configDic.get("isUseGlobalSettingWebURL").toString());;
			if(configDic.containsKey("bookCaseBarVer"))
				bookCaseBarVersion = configDic.get("bookCaseBarVer").toString();
			if(configDic.containsKey("settingVer"))
				settingVer = configDic.get("settingVer").toString();
			if(configDic.containsKey("isMarqueeEnable"))
				isMarqueeEnable = Boolean.parseBoolean(configDic.get("isMarqueeEnable").toString());;
			if(configDic.containsKey("isSearchEnable"))
				isSearchEnable = Boolean.parseBoolean(configDic.get("isSearchEnable").toString());;
			if(configDic.containsKey("isSinglesignonEnable"))
				isSinglesignonEnable = Boolean.parseBoolean(configDic.get("isSinglesignonEnable").toString());;
			// Integer.valueOf is auto-unboxed into the int field. Non-numeric text throws out of
			// setVersion.
			if(configDic.containsKey("BookCaseCategoryState"))
				BookCaseCategoryState = Integer.valueOf(configDic.get("BookCaseCategoryState").toString());
			if(configDic.containsKey("isPushNotificationEnable"))
				isPushNotificationEnable = Boolean.parseBoolean(configDic.get("isPushNotificationEnable").toString());;
			if(configDic.containsKey("webPageBackToTitlePageEnable"))
				webPageBackToTitlePageEnable = Boolean.parseBoolean(configDic.get("webPageBackToTitlePageEnable").toString());;
			if(configDic.containsKey("webPageLogoutEnable"))
				webPageLogoutEnable = Boolean.parseBoolean(configDic.get("webPageLogoutEnable").toString());;
			if(configDic.containsKey("synchronousBookServiceEnable"))
				screenSynchronousEnable = Boolean.parseBoolean(configDic.get("synchronousBookServiceEnable").toString());;
			if(configDic.containsKey("screenSynScreenShotEnable"))
				screenSynScreenShotEnable = Boolean.parseBoolean(configDic.get("screenSynScreenShotEnable").toString());
			if(configDic.containsKey("videoSynchronousEnable"))
				videoSynchronousEnable = Boolean.parseBoolean(configDic.get("videoSynchronousEnable").toString());;
			if(configDic.containsKey("scaledTitlePageEnable"))
				scaledTitlePageEnable = Boolean.parseBoolean(configDic.get("scaledTitlePageEnable").toString());;
			if(configDic.containsKey("largeLogoBarEnable"))
				largeLogoBarEnable = Boolean.parseBoolean(configDic.get("largeLogoBarEnable").toString());;				
			if(configDic.containsKey("bookCaseNormalViewEnable"))
				bookCaseNormalViewEnable = Boolean.parseBoolean(configDic.get("bookCaseNormalViewEnable").toString());;	
			if(configDic.containsKey("fliperBookCaseLoadThreadEnable"))
				fliperBookCaseLoadThreadEnable = Boolean.parseBoolean(configDic.get("fliperBookCaseLoadThreadEnable").toString());;	
			if(configDic.containsKey("downloadPutFirst"))
				downloadPutFirst = Boolean.parseBoolean(configDic.get("downloadPutFirst").toString());;	
			if(configDic.containsKey("bookCasePositionByIndex"))
				bookCasePositionByIndex = Boolean.parseBoolean(configDic.get("bookCasePositionByIndex").toString());;	
			
			if(configDic.containsKey("cipherEnable")){
				cipherEnable =Boolean.parseBoolean(configDic.get("cipherEnable").toString());
			}
			if(configDic.containsKey("cipherVersion"))
				cipherVersion = configDic.get("cipherVersion").toString();
			if(configDic.containsKey("aioPublic"))
				aioPublic = Boolean.parseBoolean(configDic.get("aioPublic").toString());;
			if(configDic.containsKey("aioSell"))
				aioSell = Boolean.parseBoolean(configDic.get("aioSell").toString());;
			if(configDic.containsKey("downloadBookWithFinish"))
				downloadBookWithFinish = Boolean.parseBoolean(configDic.get("downloadBookWithFinish").toString());
			if(configDic.containsKey("isFileBoxBookCase"))
				isFileBoxBookCase = Boolean.parseBoolean(configDic.get("isFileBoxBookCase").toString());;
			// The assignment after the default-category keys overwrites
			// GlobalSetting.bookCaseTitleName with defaultBookCategoryName, so the value taken
			// here does not survive the call.
			if(configDic.containsKey("bookCaseTitleName"))
				GlobalSetting.bookCaseTitleName = configDic.get("bookCaseTitleName").toString();
			if(configDic.containsKey("errorLoginLockDelete"))
				errorLoginLockDelete = Boolean.parseBoolean(configDic.get("errorLoginLockDelete").toString());
			if(configDic.containsKey("errorLoginFinish"))
				errorLoginFinish = Boolean.parseBoolean(configDic.get("errorLoginFinish").toString());
			if(configDic.containsKey("loginFake"))
				loginFake = Boolean.parseBoolean(configDic.get("loginFake").toString());;
			if(configDic.containsKey("preLoginToBookCase"))
				preLoginToBookCase = Boolean.parseBoolean(configDic.get("preLoginToBookCase").toString());;
			if(configDic.containsKey("autoFitBookCaseBarHeight"))
				autoFitBookCaseBarHeight = Boolean.parseBoolean(configDic.get("autoFitBookCaseBarHeight").toString());;
			if(configDic.containsKey("loginDialogInstruction"))
				loginDialogInstruction = configDic.get("loginDialogInstruction").toString();;
			if(configDic.containsKey("webPageToBookCase"))
				webPageToBookCase = Boolean.parseBoolean(configDic.get("webPageToBookCase").toString());; 
			if(configDic.containsKey("keywordSearchEnable"))
				keywordSearchEnable = Boolean.parseBoolean(configDic.get("keywordSearchEnable").toString());;					
			if(configDic.containsKey("getMetaDataByWebService"))
				getMetaDataByWebService = Boolean.parseBoolean(configDic.get("getMetaDataByWebService").toString());;					
			if(configDic.containsKey("isCreateTempDirectoryOnDownloading"))
				isCreateTempDirectoryOnDownloading = Boolean.parseBoolean(configDic.get("isCreateTempDirectoryOnDownloading").toString());;
			if(configDic.containsKey("validationservice"))
				validationservice = Boolean.parseBoolean(configDic.get("validationservice").toString());;
			// The four default-category keys must be read before the three assignments below,
			// which copy the results into GlobalSetting's title, selected ID and selected type.
			if (configDic.containsKey("defaultBookCaseCategoryType"))
				Config.defaultBookCaseCategoryType = configDic.get("defaultBookCaseCategoryType").toString();
			if (configDic.containsKey("defaultBookFolderName"))
				Config.defaultBookFolderName = configDic.get("defaultBookFolderName").toString();
			if (configDic.containsKey("defaultBookCategoryName"))
				Config.defaultBookCategoryName = configDic.get("defaultBookCategoryName").toString();
			if (configDic.containsKey("defaultBookCaseCategoryID"))
				Config.defaultBookCaseCategoryID = Integer.parseInt(configDic.get("defaultBookCaseCategoryID").toString());
			// This runs whether or not any category key was present. With no keys, the title
			// becomes the built-in default category name and the ID becomes -1.
			GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
			GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
			GlobalSetting.latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
			if(configDic.containsKey("usesimpleBookListXML"))
				usesimpleBookListXML = Boolean.parseBoolean(configDic.get("usesimpleBookListXML").toString());;
			if(configDic.containsKey("isWriteBackBookListXML"))
				isWriteBackBookListXML = Boolean.parseBoolean(configDic.get("isWriteBackBookListXML").toString());;
			if(configDic.containsKey("isEnableOffsetDownload"))
				isEnableOffsetDownload = Boolean.parseBoolean(configDic.get("isEnableOffsetDownload").toString());
			if(configDic.containsKey("isEnableBookCaseLoginButton"))
				isEnableBookCaseLoginButton = Boolean.parseBoolean(configDic.get("isEnableBookCaseLoginButton").toString());
			if(configDic.containsKey("detailBookCaseSpeakerEnable"))
				detailBookCaseSpeakerEnable = Boolean.parseBoolean(configDic.get("detailBookCaseSpeakerEnable").toString());
			//openBookOnUnzipped	
			if(configDic.containsKey("openBookOnUnzipped"))
				openBookOnUnzipped = Boolean.parseBoolean(configDic.get("openBookOnUnzipped").toString());
			if(configDic.containsKey("addDeleteCategoryEnable"))
				addDeleteCategoryEnable = Boolean.parseBoolean(configDic.get("addDeleteCategoryEnable").toString());
			if(configDic.containsKey("IsGoEzB_BookCase"))
				IsGoEzB_BookCase = Boolean.parseBoolean(configDic.get("IsGoEzB_BookCase").toString());
			if(configDic.containsKey("dynamicBookAESKeyEnable"))
				dynamicBookAESKeyEnable = Boolean.parseBoolean(configDic.get("dynamicBookAESKeyEnable").toString());				
			if(configDic.containsKey("ignoreDownloadingBookExtensionName"))
				ignoreDownloadingBookExtensionName = Boolean.parseBoolean(configDic.get("ignoreDownloadingBookExtensionName").toString());	
			if(configDic.containsKey("IsShowExamResult"))
				IsShowExamResult = Boolean.parseBoolean(configDic.get("IsShowExamResult").toString());	
			if(configDic.containsKey("IsContinueRecord"))
				IsContinueRecord = Boolean.parseBoolean(configDic.get("IsContinueRecord").toString());	
			if(configDic.containsKey("isDeletePreviousUserBooksAfterLoginEnabled"))
				isDeletePreviousUserBooksAfterLoginEnabled = Boolean.parseBoolean(configDic.get("isDeletePreviousUserBooksAfterLoginEnabled").toString());			
			if(configDic.containsKey("isImportWebViewPicIntoBookcaseEnabled"))
				isImportWebViewPicIntoBookcaseEnabled = Boolean.parseBoolean(configDic.get("isImportWebViewPicIntoBookcaseEnabled").toString());
			// Color.parseColor throws IllegalArgumentException for unknown text such as
			// "blue-ish", which ends setVersion early.
			if(configDic.containsKey("bookcaseTitleTextColor"))
				bookcaseTitleTextColor = Color.parseColor(configDic.get("bookcaseTitleTextColor").toString());
			if (configDic.containsKey("TinCanRecode"))
				TinCanRecode = Boolean.parseBoolean(configDic.get("TinCanRecode").toString());
			if (configDic.containsKey("meetingLogoEnable"))
				meetingLogoEnable = Boolean.parseBoolean(configDic.get("meetingLogoEnable").toString());
			if(configDic.containsKey("confAutoDeleteDeadline"))
				confAutoDeleteDeadline = Boolean.parseBoolean(configDic.get("confAutoDeleteDeadline").toString());
			if(configDic.containsKey("newButtonVersion"))
				newButtonVersion = Boolean.parseBoolean(configDic.get("newButtonVersion").toString());
			if (configDic.containsKey("enableTitleLogoBar"))
				enableTitleLogoBar = Boolean.parseBoolean(configDic.get("enableTitleLogoBar").toString());
			if (configDic.containsKey("autoTimeoutEnable"))
				autoTimeoutEnable = Boolean.parseBoolean(configDic.get("autoTimeoutEnable").toString());;
			if (configDic.containsKey("autoTimeout"))
				autoTimeout = Integer.valueOf(configDic.get("autoTimeout").toString());;
			if (configDic.containsKey("meetingVersion"))
				meetingVersion = configDic.get("meetingVersion").toString();
			if (configDic.containsKey("deleteExpiredRoom"))
				deleteExpiredRoom = Boolean.parseBoolean(configDic.get("deleteExpiredRoom").toString());
			if (configDic.containsKey("deleteExpiredRoomByMinute"))
				deleteExpiredRoomByMinute = Boolean.parseBoolean(configDic.get("deleteExpiredRoomByMinute").toString());
			if (configDic.containsKey("ClickLogoShowAppInfo"))
				ClickLogoShowAppInfo = Boolean.parseBoolean(configDic.get("ClickLogoShowAppInfo").toString());

			if (configDic.containsKey("isMaskingEnable"))
				isMaskingEnable = Boolean.parseBoolean(configDic.get("isMaskingEnable").toString());
			if (configDic.containsKey("isRotationImageEnable"))
				isRotationImageEnable = Boolean.parseBoolean(configDic.get("isRotationImageEnable").toString());
			if (configDic.containsKey("isSlideshowObjectEnable"))
				isSlideshowObjectEnable = Boolean.parseBoolean(configDic.get("isSlideshowObjectEnable").toString());
			if (configDic.containsKey("isPanoramaObjectEnable"))
				isPanoramaObjectEnable = Boolean.parseBoolean(configDic.get("isPanoramaObjectEnable").toString());
			if (configDic.containsKey("isTextObjectEnable"))
				isTextObjectEnable = Boolean.parseBoolean(configDic.get("isTextObjectEnable").toString());
			if (configDic.containsKey("isAnimationPictureEnable"))
				isAnimationPictureEnable = Boolean.parseBoolean(configDic.get("isAnimationPictureEnable").toString());
			if (configDic.containsKey("SequenseAnimationPictureObjectEnable"))
				SequenseAnimationPictureObjectEnable = Boolean.parseBoolean(configDic.get("SequenseAnimationPictureObjectEnable").toString());
			if (configDic.containsKey("isEBag"))
				isEBag = Boolean.parseBoolean(configDic.get("isEBag").toString());
			if (configDic.containsKey("isEBagUseEBookMain"))
				isEBagUseEBookMain = Boolean.parseBoolean(configDic.get("isEBagUseEBookMain").toString());
			if (configDic.containsKey("isEBagCombineEBook"))
				isEBagCombineEBook = Boolean.parseBoolean(configDic.get("isEBagCombineEBook").toString());
			if (configDic.containsKey("isEBagInBookMark"))
				isEBagInBookMark = Boolean.parseBoolean(configDic.get("isEBagInBookMark").toString());
			if (configDic.containsKey("isShowCloseButton"))
				isShowCloseButton = Boolean.parseBoolean(configDic.get("isShowCloseButton").toString());
			if (configDic.containsKey("isShoweBagSettingBtn"))
				isShoweBagSettingBtn = Boolean.parseBoolean(configDic.get("isShoweBagSettingBtn").toString());
			if (configDic.containsKey("eBagSynDownload"))
				eBagSynDownload = Boolean.parseBoolean(configDic.get("eBagSynDownload").toString());
			if (configDic.containsKey("eBagNewBookCase"))
				eBagNewBookCase = Boolean.parseBoolean(configDic.get("eBagNewBookCase").toString());
			if (configDic.containsKey("MyFavorite"))
				MyFavorite = configDic.get("MyFavorite").toString();
			if (configDic.containsKey("EverRead"))
				EverRead = configDic.get("EverRead").toString();
			if (configDic.containsKey("AssignedRead"))
				AssignedRead = configDic.get("AssignedRead").toString();
			if (configDic.containsKey("isNewDirectoryPathVersion"))
				isNewDirectoryPathVersion = Boolean.parseBoolean(configDic.get("isNewDirectoryPathVersion").toString());
			if (configDic.containsKey("resourceIsSingleBook"))
				resourceIsSingleBook = Boolean.parseBoolean(configDic.get("resourceIsSingleBook").toString());
			if (configDic.containsKey("resourceIsSingleBookTabletPhoneSeperate"))
				resourceIsSingleBookTabletPhoneSeperate = Boolean.parseBoolean(configDic.get("resourceIsSingleBookTabletPhoneSeperate").toString());
			if (configDic.containsKey("isHamaBook"))
				isHamaBook = Boolean.parseBoolean(configDic.get("isHamaBook").toString());
			if (configDic.containsKey("isMeetingHub"))
				isMeetingHub = Boolean.parseBoolean(configDic.get("isMeetingHub").toString());
			if (configDic.containsKey("isLeaderExam"))
				isLeaderExam = Boolean.parseBoolean(configDic.get("isLeaderExam").toString());
			if (configDic.containsKey("apkExpansionFilesEnable"))
				apkExpansionFilesEnable = Boolean.parseBoolean(configDic.get("apkExpansionFilesEnable").toString());;
			if (configDic.containsKey("isConferenceToBookCase"))
				isConferenceToBookCase = Boolean.parseBoolean(configDic.get("isConferenceToBookCase").toString());
			if (configDic.containsKey("isLargeBookSize"))
				isLargeBookSize = Boolean.parseBoolean(configDic.get("isLargeBookSize").toString());;
			if (configDic.containsKey("conferenceBookcase"))
				conferenceBookcase = Boolean.parseBoolean(configDic.get("conferenceBookcase").toString());;
			if (configDic.containsKey("isMultiLanguageEnable"))
				isMultiLanguageEnable = Boolean.parseBoolean(configDic.get("isMultiLanguageEnable").toString());;
			if(configDic.containsKey("screenKeepOnEnable"))
				screenKeepOnEnable = Boolean.parseBoolean(configDic.get("screenKeepOnEnable").toString());;
			if(configDic.containsKey("conferenceNonSyncDownloadEnable"))
				conferenceNonSyncDownloadEnable = Boolean.parseBoolean(configDic.get("conferenceNonSyncDownloadEnable").toString());
			if(configDic.containsKey("isSkillTest"))
				isSkillTest = Boolean.parseBoolean(configDic.get("isSkillTest").toString());;
			if(configDic.containsKey("isExecutiveYuan"))
				isExecutiveYuan = Boolean.parseBoolean(configDic.get("isExecutiveYuan").toString());;
			if(configDic.containsKey("isExecutiveYuanV2"))
				isExecutiveYuanV2 = Boolean.parseBoolean(configDic.get("isExecutiveYuanV2").toString());;				
			if(configDic.containsKey("checkNetworkEnable"))
				checkNetworkEnable = Boolean.parseBoolean(configDic.get("checkNetworkEnable").toString());;
			if(configDic.containsKey("duplicateDownloadAlertMessageEnable"))
				duplicateDownloadAlertMessageEnable = Boolean.parseBoolean(configDic.get("duplicateDownloadAlertMessageEnable").toString());
			if(configDic.containsKey("isControlYuan"))
				isControlYuan = Boolean.parseBoolean(configDic.get("isControlYuan").toString());;
			if(configDic.containsKey("checkMacAddress"))
				checkMacAddressEnable = Boolean.parseBoolean(configDic.get("checkMacAddress").toString());;
			if(configDic.containsKey("webserviceProgressEnable"))
				webserviceProgressEnable = Boolean.parseBoolean(configDic.get("webserviceProgressEnable").toString());;
			if(configDic.containsKey("isJudicial"))
				isJudicial = Boolean.parseBoolean(configDic.get("isJudicial").toString());
			if(configDic.containsKey("libraryValidationEnable"))
				libraryValidationEnable = Boolean.parseBoolean(configDic.get("libraryValidationEnable").toString());
			if(configDic.containsKey("passwordEncodeMode"))
				passwordEncodeMode = configDic.get("passwordEncodeMode").toString();
			if(configDic.containsKey("isKinmen"))
				isKinmen = Boolean.parseBoolean(configDic.get("isKinmen").toString());
			
			if(configDic.containsKey("isTellaraCipher"))
				isTellaraCipher = Boolean.parseBoolean(configDic.get("isTellaraCipher").toString());
			if(configDic.containsKey("isNewtonkids"))
				isNewtonkids = Boolean.parseBoolean(configDic.get("isNewtonkids").toString());
			if(configDic.containsKey("uploadAPACid"))
				uploadAPACid = Boolean.parseBoolean(configDic.get("uploadAPACid").toString());
			if(configDic.containsKey("isGChina"))
				isGChina = Boolean.parseBoolean(configDic.get("isGChina").toString());
			if(configDic.containsKey("isTeachingCloud"))
				isTeachingCloud = Boolean.parseBoolean(configDic.get("isTeachingCloud").toString());
			if(configDic.containsKey("isNptu"))
				isNptu = Boolean.parseBoolean(configDic.get("isNptu").toString());
			if(configDic.containsKey("isLoadBackgroundImage"))
				isLoadBackgroundImage = Boolean.parseBoolean(configDic.get("isLoadBackgroundImage").toString());
			if(configDic.containsKey("depCode"))
				depCode = configDic.get("depCode").toString();
			// The root path keys are read after all the flags above. ZipRootDirectoryPath is then
			// rebuilt only from ModifyRootDirectoryPath, giving SDCardRoot followed by "/" plus
			// that path plus "/Download".
			if (configDic.containsKey("RootDirectoryPath"))
					RootDirectoryPath = configDic.get("RootDirectoryPath")
							.toString();
			if (configDic.containsKey("NewRootDirectoryPath"))
					NewRootDirectoryPath = configDic.get("NewRootDirectoryPath")
							.toString();
			if (configDic.containsKey("ModifyRootDirectoryPath"))
					ModifyRootDirectoryPath = configDic.get("ModifyRootDirectoryPath")
							.toString();
			if (configDic.containsKey("teachingCloudRootFolderName"))
				teachingCloudRootFolderName = configDic.get("teachingCloudRootFolderName").toString();
			ZipRootDirectoryPath = SDCardRoot+"/"+ModifyRootDirectoryPath+"/"+"Download";
						if (configDic.containsKey("isForFacebookReview"))
				isForFacebookReview = Boolean.parseBoolean(configDic.get("isForFacebookReview").toString());
			if (configDic.containsKey("usingFacebookAPI"))
				usingFacebookAPI = Boolean.parseBoolean(configDic.get("usingFacebookAPI").toString());
			if (configDic.containsKey("usingYoutubeAPI"))
				usingYoutubeAPI = Boolean.parseBoolean(configDic.get("usingYoutubeAPI").toString());
			if (configDic.containsKey("isScreenshotEnable"))
				isScreenshotEnable = Boolean.parseBoolean(configDic.get("isScreenshotEnable").toString());
			if (configDic.containsKey("isShowVernum"))
				isShowVernum = Boolean.parseBoolean(configDic.get("isShowVernum").toString());
			if(configDic.containsKey("isCheckVersionEnabled"))
				isCheckVersionEnabled = Boolean.parseBoolean(configDic.get("isCheckVersionEnabled").toString());			
			// HOST_URL is read before every key below that is prefixed with it. Moving this read
			// further down would leave those URLs starting with an empty host.
			if(configDic.containsKey("HOST_URL"))
				HOST_URL = configDic.get("HOST_URL").toString();
			if(configDic.containsKey("VERIFY_URL"))
				VERIFY_URL = configDic.get("VERIFY_URL").toString();
			if(configDic.containsKey("ALERT_URL"))
				ALERT_URL = configDic.get("ALERT_URL").toString();
			if(configDic.containsKey("bookstoreUrl"))
				bookstoreUrl = configDic.get("bookstoreUrl").toString();	
			if(configDic.containsKey("webpageUrl"))
				webpageUrl = configDic.get("webpageUrl").toString();	
			if(configDic.containsKey("urlSchemes"))
				urlSchemes = configDic.get("urlSchemes").toString();
			if(configDic.containsKey("urlSchemes2"))
				urlSchemes2 = configDic.get("urlSchemes2").toString();
			
			if(configDic.containsKey("noteUploadURL"))
				noteUploadURL = configDic.get("noteUploadURL").toString();
			if(configDic.containsKey("noteListURL"))
				noteListURL =  configDic.get("noteListURL").toString();
			if(configDic.containsKey("noteListMethod"))
				noteListMethod =  configDic.get("noteListMethod").toString();
			if(configDic.containsKey("record_Examine_UploadURL"))
				record_Examine_UploadURL = configDic.get("record_Examine_UploadURL").toString();
			if(configDic.containsKey("record_Examine_UploadMethod"))
				record_Examine_UploadMethod = configDic.get("record_Examine_UploadMethod").toString();
			if(configDic.containsKey("record_operate_UploadURL"))
				record_operate_UploadURL = configDic.get("record_operate_UploadURL").toString();
			if(configDic.containsKey("record_operate_UploadMethod"))
				record_operate_UploadMethod = configDic.get("record_operate_UploadMethod").toString();
			if(configDic.containsKey("bookReadCountURL"))
				bookReadCountURL = configDic.get("bookReadCountURL").toString();
			if(configDic.containsKey("bookReadCountMethod"))
				bookReadCountMethod = configDic.get("bookReadCountMethod").toString();
			if(configDic.containsKey("loginURL"))
				loginURL = configDic.get("loginURL").toString();
			if(configDic.containsKey("loginMethod"))
				loginMethod = configDic.get("loginMethod").toString();
			if(configDic.containsKey("marqueeURL"))
				marqueeURL = configDic.get("marqueeURL").toString();
			if(configDic.containsKey("marqueeMethod"))
				marqueeMethod = configDic.get("marqueeMethod").toString();
			if(configDic.containsKey("logoutUrl"))
				logoutUrl = configDic.get("logoutUrl").toString();
			if(configDic.containsKey("GetFileListServiceURL"))
				GetFileListServiceURL = configDic.get("GetFileListServiceURL").toString();
			if(configDic.containsKey("SkillInitInfoServiceURL"))
				Config.SkillInitInfoServiceURL = configDic.get("SkillInitInfoServiceURL").toString();
			if(configDic.containsKey("SkillInitInfoServiceMethod"))
				Config.SkillInitInfoServiceMethod = configDic.get("SkillInitInfoServiceMethod").toString();
			// Built as HOST_URL plus the key's text. If HOST_URL has no key, the result is just
			// the key's text.
			if(configDic.containsKey("SyncExamURL"))
				Config.SyncExamURL = HOST_URL + configDic.get("SyncExamURL").toString();
			if (configDic.containsKey("SyncExamWebService"))
				SyncExamWebService = HOST_URL
						+ configDic.get("SyncExamWebService").toString();
			if(configDic.containsKey("GetBookMetaDataServiceURL"))
				GetBookMetaDataServiceURL = configDic.get("GetBookMetaDataServiceURL").toString();
			if(configDic.containsKey("GetBookMetaDataServiceMethod"))
				GetBookMetaDataServiceMethod = configDic.get("GetBookMetaDataServiceMethod").toString();
			
			if (configDic.containsKey("BookDownloadCountServiceURL"))
				BookDownloadCountServiceURL = configDic.get("BookDownloadCountServiceURL").toString();
			if (configDic.containsKey("BookDownloadCountServiceMethod"))
				BookDownloadCountServiceMethod = configDic.get("BookDownloadCountServiceMethod").toString();
			
			if(configDic.containsKey("GetBookAESKeyServiceURL"))
				GetBookAESKeyServiceURL = configDic.get("GetBookAESKeyServiceURL").toString();
			if(configDic.containsKey("GetBookAESKeyServiceMethod"))
				GetBookAESKeyServiceMethod = configDic.get("GetBookAESKeyServiceMethod").toString();
			if(configDic.containsKey("GetKeyOfAESKeyServiceURL"))
				GetKeyOfAESKeyServiceURL = configDic.get("GetKeyOfAESKeyServiceURL").toString();
			if(configDic.containsKey("GetKeyOfAESKeyServiceMethod"))
				GetKeyOfAESKeyServiceMethod = configDic.get("GetKeyOfAESKeyServiceMethod").toString();
			// Prefixed with HOST_URL, unlike GetAppVersionURL on the next line, which is stored as
			// given.
			if(configDic.containsKey("conferenceWebServiceURL"))
				Config.conferenceWebServiceURL = HOST_URL + configDic.get("conferenceWebServiceURL").toString();		
			if(configDic.containsKey("GetAppVersionURL"))
				Config.GetAppVersionURL = configDic.get("GetAppVersionURL").toString();
			if(configDic.containsKey("GetAppVersionMethod"))
				Config.GetAppVersionMethod = configDic.get("GetAppVersionMethod").toString();
			if(configDic.containsKey("redirectNewAppVersionURL"))
				Config.redirectNewAppVersionURL = configDic.get("redirectNewAppVersionURL").toString();
			// Each of the three web view URLs is built as HOST_URL plus its key's text, and stays
			// null when its key is absent.
			if(configDic.containsKey("webViewURL1"))
				Config.webViewURL1 =  HOST_URL + configDic.get("webViewURL1").toString();
			if(configDic.containsKey("webViewURL2"))
				Config.webViewURL2 = HOST_URL + configDic.get("webViewURL2").toString();
			if(configDic.containsKey("webViewURL3"))
				Config.webViewURL3 = HOST_URL + configDic.get("webViewURL3").toString();
			if(configDic.containsKey("guestLoginDialog"))
				Config.guestLoginDialog = Boolean.parseBoolean(configDic.get("guestLoginDialog").toString());;
			if(configDic.containsKey("defaultSyncWebUrl"))
				Config.defaultSyncWebUrl = configDic.get("defaultSyncWebUrl").toString();
			if(configDic.containsKey("detectingTouchTimeOut"))
				Config.detectingTouchTimeOut = Boolean.parseBoolean(configDic.get("detectingTouchTimeOut").toString());
			if(configDic.containsKey("rememberUserPassword"))
				Config.rememberUserPassword = Boolean.parseBoolean(configDic.get("rememberUserPassword").toString());
			if(configDic.containsKey("eSoftCallingEnable"))
				Config.eSoftCallingEnable = Boolean.parseBoolean(configDic.get("eSoftCallingEnable").toString());							
			if(configDic.containsKey("isShowAppVersion"))
				Config.isShowAppVersion = Boolean.parseBoolean(configDic.get("isShowAppVersion").toString());;
			if(configDic.containsKey("isEnableNFC"))
				Config.isEnableNFC = Boolean.parseBoolean(configDic.get("isEnableNFC").toString());;
			
			if(configDic.containsKey("deaultLoginButtonStr")){
				Config.deaultLoginButtonStr = configDic.get("deaultLoginButtonStr").toString();
			}
			if(configDic.containsKey("deaultLogoutButtonStr")){
				Config.deaultLogoutButtonStr = configDic.get("deaultLogoutButtonStr").toString();
			}
			if(configDic.containsKey("traditionalSyncButtonStyle")){
				Config.traditionalSyncButtonStyle = Boolean.parseBoolean(configDic.get("traditionalSyncButtonStyle").toString());;
			}
			if(configDic.containsKey("logoutDoubleCheck")){
				Config.logoutDoubleCheck = Boolean.parseBoolean(configDic.get("logoutDoubleCheck").toString());
			}
			if(configDic.containsKey("isEnforcementSync")){
				Config.isEnforcementSync = Boolean.parseBoolean(configDic.get("isEnforcementSync").toString());
			}
			if(configDic.containsKey("isCanNotInterruptSync")){
				Config.isCanNotInterruptSync = Boolean.parseBoolean(configDic.get("isCanNotInterruptSync").toString());
			}
			// Stored without a host prefix here. changeHost adds HOST_URL to this,
			// GetConferenceDataURL and executiveYuanLoginURL, read from configDic.
			if (configDic.containsKey("eyWebServiceURL"))
				Config.eyWebServiceURL = configDic.get("eyWebServiceURL").toString();
			if (configDic.containsKey("GetConferenceDataURL"))
				Config.GetConferenceDataURL = configDic.get("GetConferenceDataURL").toString();		
			if (configDic.containsKey("executiveYuanLoginURL"))
				Config.executiveYuanLoginURL = configDic.get("executiveYuanLoginURL").toString();
			if (configDic.containsKey("WaterMarkServiceURL")) {
				Config.WaterMarkServiceURL = configDic
						.get("WaterMarkServiceURL").toString();
			}
			if (configDic.containsKey("WaterMarkServiceMethod")) {
				Config.WaterMarkServiceMethod = configDic
						.get("WaterMarkServiceMethod").toString();
			}
			if (configDic.containsKey("MeetingSignInServiceURL")) {
				Config.MeetingSignInServiceURL = configDic
						.get("MeetingSignInServiceURL").toString();
			}
			if (configDic.containsKey("MeetingSignInServiceMethod")) {
				Config.MeetingSignInServiceMethod = configDic
						.get("MeetingSignInServiceMethod").toString();
			}
			if(configDic.containsKey("ApplicationVersionCheck"))
				Config.ApplicationVersionCheck = Boolean.parseBoolean(configDic.get("ApplicationVersionCheck").toString());
			if (configDic.containsKey("AppLoginMethod")) {
				Config.AppLoginMethod = configDic.get("AppLoginMethod").toString();
			}
			if (configDic.containsKey("AppLogoutMethod")) {
				Config.AppLogoutMethod = configDic.get("AppLogoutMethod").toString();
			}
			if (configDic.containsKey("AppInfoServiceURL")) {
				Config.AppInfoServiceURL = configDic.get("AppInfoServiceURL").toString();
			}
			if (configDic.containsKey("downloadServiceURL")) {
				Config.downloadServiceURL = configDic.get("downloadServiceURL").toString();
			}
			if (configDic.containsKey("speechHubServiceURL")) {
				Config.speechHubServiceURL = configDic.get("speechHubServiceURL").toString();
			}
			if(configDic.containsKey("screenSyncHostIP")){
				Config.screenSyncHostIP = configDic.get("screenSyncHostIP").toString();				
			}
			if(configDic.containsKey("screenSyncHostPort")){				
				// Integer.valueOf is unboxed into the int port field. Non-numeric text throws out
				// of setVersion.
				Config.screenSyncHostPort = Integer.valueOf(configDic.get("screenSyncHostPort").toString());
			}
			if(configDic.containsKey("screenSyncSerialNumEnable")){				
				Config.screenSyncSerialNumEnable = Boolean.parseBoolean(configDic.get("screenSyncSerialNumEnable").toString());
			}
			
			// The key keeps the spelling "scrrenSyncVersion" and is parsed as a double, for
			// example "1.2" becomes 1.2.
			if(configDic.containsKey("scrrenSyncVersion")){				
				Config.screenSyncVersion = Double.valueOf(configDic.get("scrrenSyncVersion").toString());
			}			
			
			if(configDic.containsKey("videoStreamEnable")){				
				Config.videoStreamEnable = Boolean.parseBoolean(configDic.get("videoStreamEnable").toString());
			}
			if(configDic.containsKey("autoDownloadingBookWhenSynchronized"))
				Config.autoDownloadingBookWhenSynchronized = Boolean.parseBoolean(configDic.get("autoDownloadingBookWhenSynchronized").toString());
			if(configDic.containsKey("IsSellingHubLoginView"))
				Config.IsSellingHubLoginView=Boolean.parseBoolean(configDic.get("IsSellingHubLoginView").toString());			
			if(configDic.containsKey("checkDeleteBook"))
				Config.checkDeleteBook=Boolean.parseBoolean(configDic.get("checkDeleteBook").toString());
			if(configDic.containsKey("ApplicationVersion"))
				Config.ApplicationVersion=configDic.get("ApplicationVersion").toString();
		} else { // configDic已載入，只重新套用部分設定
			if (Config.platForm == PlatForm.Tablet) {
				if (configDic.containsKey("buttonOrderTablet"))
					buttonOrder = configDic.get("buttonOrderTablet").toString();
				if (configDic.containsKey("buttonOrderTabletForGoEzB"))
					buttonOrderForGoEzB = configDic.get("buttonOrderTabletForGoEzB").toString();
			} else {
				if (configDic.containsKey("buttonOrderPhone"))
					buttonOrder = configDic.get("buttonOrderPhone").toString();
				if (configDic.containsKey("buttonOrderPhoneForGoEzB"))
					buttonOrderForGoEzB = configDic.get("buttonOrderPhoneForGoEzB").toString();
			}
			if(configDic.containsKey("showPageTurnEffect")){
				Config.showPageTurnEffect = Boolean.parseBoolean(configDic.get("showPageTurnEffect").toString());				
			}
			if(configDic.containsKey("PageTurnEffectSmooth")){
				Config.PageTurnEffectSmooth = Boolean.parseBoolean(configDic.get("PageTurnEffectSmooth").toString());				
			}
			if(configDic.containsKey("isOperationRecordBtnEnabled"))
				isOperationRecordBtnEnabled = Boolean.parseBoolean(configDic.get("isOperationRecordBtnEnabled").toString());
		}
	}

	/**
	 * Rebuilds five service URLs as HOST_URL plus the raw configDic text, so repeated calls never
	 * stack prefixes. configDic must be loaded and hold all five keys, or get returns null and
	 * toString throws NullPointerException.
	 */
	public static void changeHost(Context context) {
		loginURL = HOST_URL + configDic.get("loginURL").toString();
		GetFileListServiceURL = HOST_URL
				+ configDic.get("GetFileListServiceURL").toString();
		eyWebServiceURL = HOST_URL + configDic.get("eyWebServiceURL").toString();
		executiveYuanLoginURL = HOST_URL + configDic.get("executiveYuanLoginURL").toString();
		GetConferenceDataURL = HOST_URL + configDic.get("GetConferenceDataURL").toString();
	}
	
	/**
	 * Loads the string table once and reuses it on later calls. zh with TW, or the
	 * isForFacebookReview flag, loads strings_zh_TW.xml and sets Lang to "Big5". zh with CN loads
	 * strings_zh_CN.xml and sets "GB". Any other locale, such as zh with HK, loads strings_en.xml
	 * and leaves GlobalSetting.Lang unchanged.
	 */
	public static void setStrings(Context context) {
		Log.d("Config", "setStrings");
		String lang = context.getResources().getConfiguration().locale
				.getLanguage();
		String country = context.getResources().getConfiguration().locale
				.getCountry();
		
	
		Log.d("Config", "setStrings lang=" + lang + " country=" + country);
		if (StringsDic == null) { // Config.StringsDic沒值
			// Created before parsing, so a parse failure leaves an empty map. The map is non-null,
			// so later calls skip loading and lookups find nothing for the rest of the run.
			StringsDic = new HashMap<String, String>();
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			try {
				// This check comes before the locale test, so review mode uses the Traditional
				// Chinese table whatever the device language is.
				if (isForFacebookReview) {
					GlobalSetting.Lang = "Big5";
					SAXParser saxParser = saxFactory.newSAXParser();
					ConfigStringParser configStringPaser = new ConfigStringParser();
					saxParser.parse(
							context.getAssets().open(
									"language/strings_zh_TW.xml"),
							configStringPaser);
					StringsDic = configStringPaser.Dic;
				} else if (lang.equals("zh") && (country.equals("TW") || country.equals("CN"))) {
					if (country.equals("TW")) {
						GlobalSetting.Lang = "Big5";
						SAXParser saxParser = saxFactory.newSAXParser();
						ConfigStringParser configStringPaser = new ConfigStringParser();
						saxParser.parse(
								context.getAssets().open(
										"language/strings_zh_TW.xml"),
								configStringPaser);
						StringsDic = configStringPaser.Dic;
					} else if (country.equals("CN")) {
						GlobalSetting.Lang = "GB";
						SAXParser saxParser = saxFactory.newSAXParser();
						ConfigStringParser configStringPaser = new ConfigStringParser();
						saxParser
								.parse(context.getAssets().open(
										"language/strings_zh_CN.xml"),
										configStringPaser);
						StringsDic = configStringPaser.Dic;
					}
				} else {
					SAXParser saxParser = saxFactory.newSAXParser();
					ConfigStringParser configStringPaser = new ConfigStringParser();
					saxParser.parse(
							context.getAssets()
									.open("language/strings_en.xml"),
							configStringPaser);
					StringsDic = configStringPaser.Dic;
				}
			} catch (Exception e) {
				Log.e("Config", e.toString());

			}
			for (String key : StringsDic.keySet()) { // Log check, 沒什麼needed
			}
		} else {
			Log.d("Config", "StringsDic!=null");
		}

	}
	
	/**
	 * Reads the session snapshot only when autoRestore is true and the file exists, copies its
	 * nine fields into GlobalSetting and returns true. It returns false when it skips, and also on
	 * any failure, in which case it clears GlobalSetting.isRestore.
	 */
	public static boolean restoreState(){
		// Rebuilt on every call from RestoreFileFolder, so setVersion must have run first to set
		// that folder.
		restoreFilePath=Config.RestoreFileFolder+File.separator+ Config.RestoreFileName;
		File res=new File(restoreFilePath);
		boolean restored=false;
		if(Config.autoRestore&& res.exists()){		
			try{
				InputStream file = new FileInputStream(restoreFilePath);
				InputStream buffer = new BufferedInputStream(file);
				ObjectInput input = null;
				RestoreFile restoreFile;
				try {
					// If the object stream cannot be opened, input stays null and the finally
					// block closes the buffered stream instead, which also closes the file stream
					// beneath it.
					input = openRestoreStream(buffer);
					
					// The stream must start with one RestoreFile object. Any other top-level type
					// fails the cast, and the catch below handles it.
					restoreFile = (RestoreFile)input.readObject();
				} finally {
					if (input != null)
						input.close();
					else
						buffer.close();
				}
					
				// Deleted only after a successful read, so a snapshot is restored at most once. A
				// failed read leaves the file in place for the next attempt.
				res.delete();
				
				GlobalSetting.Account=restoreFile.Account;
				GlobalSetting.PassWord=restoreFile.PassWord;
				GlobalSetting.EMail=restoreFile.EMail;
				GlobalSetting.PinCode=restoreFile.PinCode;
				GlobalSetting.meetingRoomID=restoreFile.meetingRoomID;
				GlobalSetting.UID=restoreFile.UID;
				GlobalSetting.meetingRoomName=restoreFile.meetingRoomName;
				GlobalSetting.isLogIn=restoreFile.isLogIn;	
				
				GlobalSetting.UIDValidTime=restoreFile.UIDValidTime;

				Log.i("RestoreFile", "[restoreState] GlobalSetting.EMail=" + GlobalSetting.EMail);
				// PinCode and UID are logged as "***", and Account and PassWord are not logged at
				// all, so none of these values reach the log.
				Log.i("RestoreFile", "[restoreState] GlobalSetting.PinCode=***");
				Log.i("RestoreFile", "[restoreState] GlobalSetting.meetingRoomID=" + GlobalSetting.meetingRoomID);
				Log.i("RestoreFile", "[restoreState] GlobalSetting.restoreUID=***");
				Log.i("RestoreFile", "[restoreState] GlobalSetting.meetingRoomName=" + GlobalSetting.meetingRoomName);
				Log.i("RestoreFile", "[restoreState] GlobalSetting.isLogIn=" + GlobalSetting.isLogIn);
				Log.i("RestoreFile", "[restoreState] GlobalSetting.UIDValidTime=" + GlobalSetting.UIDValidTime);

				restored = true;
			}catch(Exception e){
				GlobalSetting.isRestore = false;
				Log.e("Config", "restoreState error " + e.toString());
			}
		}
		return restored;
	}
	
	/**
	 * Refuses to load any class except RestoreFile, names starting with "java.lang." and
	 * java.util.Date, throwing InvalidClassException before loading. Array names such as
	 * "[Ljava.lang.String;" do not start with "java.lang.", so a new array or collection field in
	 * RestoreFile needs its class name added here.
	 */
	private static ObjectInputStream openRestoreStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(RestoreFile.class.getName())
						&& !name.startsWith("java.lang.")
						&& !name.equals(Date.class.getName())) {
					throw new InvalidClassException(name, "Unexpected class in restore file");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Snapshots the same nine GlobalSetting fields that restoreState copies back and overwrites
	 * any existing file. An IOException is only logged. A new session field must be added here, in
	 * restoreState and in RestoreFile.
	 */
	public static void writeBackRestoreFile(){
		restoreFilePath=Config.RestoreFileFolder+File.separator+ Config.RestoreFileName;
		RestoreFile restoreFile = new RestoreFile();
		restoreFile.isLogIn = GlobalSetting.isLogIn;
		restoreFile.Account = GlobalSetting.Account;
		restoreFile.PassWord = GlobalSetting.PassWord;		
		restoreFile.meetingRoomID = GlobalSetting.meetingRoomID;
		restoreFile.meetingRoomName = GlobalSetting.meetingRoomName;
		restoreFile.UID = GlobalSetting.UID;
		restoreFile.EMail = GlobalSetting.EMail;
		restoreFile.PinCode = GlobalSetting.PinCode;	
		
		restoreFile.UIDValidTime = GlobalSetting.UIDValidTime;

		Log.i("RestoreFile", "[saveState] GlobalSetting.isLogIn=" + GlobalSetting.isLogIn);
		Log.i("RestoreFile", "[saveState] GlobalSetting.meetingRoomID=" + GlobalSetting.meetingRoomID);
		Log.i("RestoreFile", "[saveState] GlobalSetting.meetingRoomName=" + GlobalSetting.meetingRoomName);
		Log.i("RestoreFile", "[saveState] GlobalSetting.UID=***");
		Log.i("RestoreFile", "[saveState] GlobalSetting.EMail=" + GlobalSetting.EMail);
		Log.i("RestoreFile", "[saveState] GlobalSetting.PinCode=***");	
		Log.i("RestoreFile", "[saveState] GlobalSetting.UIDValidTime=" + GlobalSetting.UIDValidTime);
		
		try {
			OutputStream file = new FileOutputStream( restoreFilePath );
			OutputStream buffer = new BufferedOutputStream( file ); 
		
			ObjectOutput output = new ObjectOutputStream( buffer );        

			try {
				output.writeObject( restoreFile );
			} finally {	
				// Closing the object stream flushes the buffered bytes and closes the file stream
				// beneath it. Without the close, the data could stay in the buffer and never reach
				// the file.
				output.close();
			}
		} catch ( IOException e ) {
			Log.e("Config", "writeBackRestoreFile error " + e.toString());
		}
	}

	
	/**
	 * Private, and reachable only through the setter and getter below. No other code in this class
	 * reads it.
	 */
	private static boolean isCleanOnceCookie = false;
	public static void setIsCleanOnceCookie(boolean isCleankAllCookie) {
		isCleanOnceCookie = isCleankAllCookie;
	}
	public static boolean getIsCleanOnceCookie() {
		return isCleanOnceCookie;
	}
	/**
	 * Overrides the value the enableCenterWatermark key gave on setVersion's first pass.
	 */
	public static void setEnableCenterWatermark (boolean iswaterMarkSettingOpen) {
		enableCenterWatermark = iswaterMarkSettingOpen;
	}
	public static boolean getEnableCenterWatermark() {
		return enableCenterWatermark;
	}
	
	/**
	 * Returns the raw text. Callers turn it into a Date with getDate.
	 */
	public static String getwaterMarkOpenDate() {
		return waterMarkOpenDate;
	}
	/**
	 * Also returned as raw text, meant for getDate.
	 */
	public static String getTryBookCaseDate() {
		return tryBookCaseDate;
	}
	/**
	 * The isBacktoIndex key sets this value, and it has no setter.
	 */
	public static boolean getisBacktoIndex() {
		return isBacktoIndex;
	}
	
	/**
	 * Parses text in the yyyy/MM/dd pattern at midnight in the device's default time zone.
	 * Single-digit months and days parse as well. On a ParseException it returns the current time,
	 * because openDate starts as new Date().
	 */
	public static Date getDate(String date) {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not safe across
		// threads. It is lenient by default, so month 13 rolls over into January of the following
		// year and does not fail.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		Date openDate = new Date();
		
		try {
			openDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		return openDate;
	}
}
