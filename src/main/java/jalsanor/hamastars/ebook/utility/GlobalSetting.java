/*
 * Holds the app's process-wide state as public static fields: screen size, login and account
 * values, meeting-room data, sync and stream states, toolbar maps, caches and dialogs. Other
 * classes read and write these directly, and a few private flags sit behind small getter and
 * setter pairs. Nested enums name UI and workflow states. The sync protocol enums also convert
 * between constants and numeric codes: fromInteger turns a received int into a constant, or null
 * when unmapped, and fromMessage turns a constant back into the code's decimal string. A few
 * initial values are computed once at class load from Config or from earlier fields.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.bookcaseView.NewBookV2;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.synchronism.WebCamView;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * Every member is static, so each value has one copy shared by all callers in the process and
 * lasts as long as the class stays loaded. Nothing in this class resets the fields after
 * initialization, so returning a value to its start state is up to whoever changed it.
 */
public class GlobalSetting 
{
	// -----Variables storing the width and length of the tablet.-----
    public static int displayWide=0;
    /**
     * displayWide and displayLong both start at 0 and are never assigned in this class. Any reader
     * that runs before they are filled in sees 0, which matters for any ratio or scale derived
     * from them.
     */
    public static int displayLong=0;
    public static int orientation=0;
    
    public static boolean valueHasBeenReseted = true;
    public static boolean hasPath = false;
    
    /**
     * Stays null until some caller assigns it, so each use must tolerate null. It holds a
     * reference to the WebView cookie store rather than creating one.
     */
    public static CookieManager mgr = null;
    /**
     * scaleWidth and scaleHeight have no initializer, so Java's static default of 0.0 applies
     * until they are assigned. A product with either one before that is 0.
     */
    public static double scaleWidth;
	public static double scaleHeight;
    
    // -----currentActivity and parentview-----
    public static Activity currentActivity = null;
    /**
     * No initializer, so it starts false like any static boolean, alongside the currentActivity
     * reference declared just above it.
     */
    public static boolean currentActivityLobby;
    
    /**
     * Null until assigned; a caller that adds child views to it or looks them up must check it
     * first.
     */
    public static View parentView  = null;
    
    /**
     * Null until a new-book object is stored.
     */
    public static NewBookV2 newBookV2 = null;
    /**
     * This field and the three string fields after it have no initializer and start as null. The
     * account strings further down start as empty strings, so string method calls on these four
     * need a null check that the others do not.
     */
    public static String newBookName;
    public static String newBookAuthor;
    public static String newBookIntroduction;
    public static String newBookPurpose;
	
	public static boolean isRestore = false;
	/**
	 * No initializer, so it is null rather than empty until assigned. This differs from the many
	 * string fields here that start as "".
	 */
	public static String serverBookName;
    
    // -----outter APP handler
    public static Handler outterHandler = null;
    
    public static boolean screenSynScreenShotEnable = false;
    
    /**
     * Null until a dialog is created and stored. Because it is static, the stored dialog stays
     * reachable after the screen that showed it goes away, until the field is reset.
     */
    public static ProgressDialog progressDialog = null;
    
    // -----boolean value to remember the Gesture can turn page or not.-----
    public static boolean isGestureTurnPageEnabled = true;
    
    // -----ToolBar-----
    public static HashMap<TextImageButton, Integer> toolBarButtonId = null;
    /**
     * Parallels toolBarButtonId for the EPub case, mapping each toolbar button to an integer. Both
     * maps are null until built, so a lookup before that throws NullPointerException.
     */
    public static HashMap<TextImageButton, Integer> toolBarButtonIdForEPub = null;
    /**
     * Maps an integer key to a list of integers, with a separate EPub copy on the next line. Both
     * stay null until assigned, and an absent key gives a null list from HashMap.get.
     */
    public static HashMap<Integer, List<Integer>> toolBarButtonArrays = null;
    public static HashMap<Integer, List<Integer>> toolBarButtonArraysForEPub = null;
    public static int toolBarButtonVersion = 1;
    /**
     * Holds a color in "#RRGGBB" text form, the format Android's Color.parseColor accepts. The
     * default six zero digits is black.
     */
    public static String toolBarPanelColorString = "#000000";
    
    /**
     * These account and meeting strings start as "" so equals and length work before login fills
     * them. accessToken below has no initializer and starts as null.
     */
    public static String socketServerAccount = "";
    public static String singleSignOnAccount = "";
    public static String singleSignOnPassword = "";
    public static String Account = "";
    public static String AccountName = "";
    public static String PassWord = "";
    public static String UserName = "";
    public static String MeetingCode = "";
    public static String accessToken;
    
    public static boolean isGuestLogin = false;
    
    public static boolean isLogIn = false;
    public static int host_state = 1;
    public static String SMBHost = "";
    
    public static boolean isGuest = false;
    
    public static int isCSIM = 0;
    
    public static boolean hasNetwork = true;
    
    public static boolean isDownloading = false;
    /**
     * No initializer, so the map is null until created. HashMap.get on a missing key returns null,
     * and unboxing that Integer into an int throws NullPointerException.
     */
    public static HashMap<String, Integer> downloadHash;
    
    public static boolean onResumeCallRequestBookName = true;
    public static boolean globalResourceIsSingleBookTAG =false;
    public static boolean logInByMacAddress =false;
    /**
     * MacAddress and ProfileID start as null because they have no initializer.
     */
    public static String MacAddress;
    public static String ProfileID;
    
    	
	/**
	 * EMail and PinCode start empty, while pincodeSingleRoomID on the following line starts null.
	 */
	public static String EMail ="";
	public static String PinCode ="";
	public static String pincodeSingleRoomID;

	public static String UID;
	/**
	 * Starts at -1, unlike lastLoginTime, which gets Java's default 0, and UIDValidTime, which is
	 * set to 0 explicitly. Code reading these three has to handle both starting values.
	 */
	public static long UIDStartTime = -1;
	public static long lastLoginTime;
	public static long UIDValidTime = 0;
	
	public static boolean isShowJointGroupView = false;
	public static String initialMeetingRoomID;
	 /**
	  * Null until assigned, so a switch on it before then throws NullPointerException.
	  */
	 public static ButtonState buttonState;
	 
	 /**
	  * Fixed at 1800 because it is final. It only seeds meetingHubTouchTimeoutCountdown further
	  * down, which is the copy that can change.
	  */
	 public static final int meetingHubTouchTimeoutInitialSecond = 1800;
	 
	 /**
	  * A java.util.Timer cannot schedule new tasks after cancel(); doing so throws
	  * IllegalStateException. After cancelling, a fresh Timer must be assigned here before
	  * scheduling again. The same holds for timeoutTimer.
	  */
	 public static Timer meetingHubTouchTimeoutTimer;
	 
	 public static Timer timeoutTimer;
	 
	 /**
	  * Null until assigned; the Type enum it holds is declared near the end of this class.
	  */
	 public static Type viewType;
	 
	 /**
	  * These three fields take Java defaults: 0 for the two ints and 0L for preStateTime.
	  */
	 public static int conferenceBookCaseState;
	 public static int state;
	 public static long preStateTime;
	 
	 /**
	  * Starts as Room, the first LoginType constant, so a fresh process behaves as a room login
	  * until this is changed.
	  */
	 public static LoginType currentloginType = LoginType.Room;
	 
	 /**
	  * Null until a dialog is stored. A caller that dismisses it must check for null first.
	  */
	 public static AlertDialog CheckExistRoomSenderalert = null;
	
	public static String jointName;
	/**
	 * Private and reachable only through setSellingCateName and getSellingCateName below. It
	 * starts as an empty string, not null.
	 */
	private static String sellingCateName="";
	private static boolean isBackToSelling = false;
	
	/**
	 * Writes teachingCloudClassID, which is declared further down with a start value of -1. That
	 * field is also public, so direct writes skip this setter; the setter adds no checks beyond
	 * the assignment.
	 */
	public static void setTeachingCloudClassID(int classID) {
		teachingCloudClassID = classID;
	}
	
	/**
	 * The parameter is named state, which shadows the static int field state inside this method.
	 * The plain name state here therefore means the boolean argument, and the value lands in
	 * teachingCloudEnterRoom.
	 */
	public static void setTeacingCloudEnterRoom(boolean state) {
		teachingCloudEnterRoom = state;
	}
	
	/**
	 * Stores the argument as given, with no null check. After setSellingCateName(null), the getter
	 * returns null even though the field started as "".
	 */
	public static void setSellingCateName(String name)
	{
		sellingCateName = name;
	}
	
	public static String getSellingCateName()
	{
		return sellingCateName;
	}
	
	/**
	 * Plain setter for the private isBackToSelling flag, which starts false. getIsBackToSelling
	 * returns whatever was last stored here.
	 */
	public static void setIsBackToSelling(boolean isBack)
	{
		isBackToSelling = isBack;
	}
	
	public static boolean getIsBackToSelling()
	{
		return isBackToSelling;
	}
	 
	/**
	 * Starts at file, the first DownloadState constant.
	 */
	public static DownloadState downloadState = DownloadState.file;
	
	 /**
	  * Starts at list, the first SignInState constant.
	  */
	 public static SignInState signInState = SignInState.list;
	 
	 public static boolean isInWaitFlag = false;
	 
	 /**
	  * fromP, toP, fromName and toName all start as empty strings, not null.
	  */
	 public static String fromP = "";
	 
	 public static String toP = "";
	 
	 public static String fromName = ""; 
	 
	 public static String toName = "";
	 
	 /**
	  * Defaults to the literal text "driving" until reassigned.
	  */
	 public static String driveMode = "driving";
	 
	 /**
	  * The sync state, host state and observe state start at their "none" or non-host constants.
	  * ScreenSynHostState and ScreenSynObserveState are separate enum types whose constants share
	  * names with ScreenSynState constants, so comparing across them has to go through their
	  * numeric codes.
	  */
	 public static ScreenSynState screenSynState = ScreenSynState.screenSynStateNone;
	 
	 public static ScreenSynHostState screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;
	 
	 public static ScreenSynObserveState screenSynObserveState = ScreenSynObserveState.screenSyncStateNone;
	 
	 /**
	  * Unlike screenSynHostState, this starts as null, so callers must check it before switching
	  * on it or calling methods on it.
	  */
	 public static ScreenSynHostState loginScreenSynHostState = null;
	 
	 /**
	  * Null until a message is decoded and stored. A switch on it before then throws
	  * NullPointerException.
	  */
	 public static ScreenSyncMessage screenSyncMessage;
	 
	 public static boolean firstTimeScreenSyn = true;
	 
	 /**
	  * No initializer, so it starts false.
	  */
	 public static boolean isAutoSync;
	 
	public static final String MESSAGE_KEY = "key1";
	public static final String SENDER_ID = "sender@mail.example";
	/**
	 * These codes are strings holding negative numbers, and they are not final, so any caller can
	 * reassign them. None of them equals a code that ScreenSyncMessage.fromMessage produces,
	 * because that method's only negative codes are "-1", "-2" and "-3".
	 */
	public static String serviceMessageDownloadAllBook = "-17";
	public static String screenSynScreenShotReturnBookCase = "-10";
	public static String screenSynSocketFailed = "-11";
	public static String screenSynSocketClosed = "-12";
	public static String serviceMessageRequestBookInfo = "-16";
	public static String serviceMessageSendAllBookInfo = "-15";
	public static String serviceMessageLobbyStart = "-14";
	public static String serviceMessageLobbyStartConsoleView = "-13";
	/**
	 * finalSerialNumber and reconnectTimes both start at 0.
	 */
	public static int finalSerialNumber = 0;
	public static int reconnectTimes = 0;
	
	/**
	 * The video and audio stream states are tracked separately and both start at
	 * streamSyncStateNone. Changing one does not affect the other.
	 */
	public static StreamSyncState streamVideoSyncState = StreamSyncState.streamSyncStateNone;
	public static StreamSyncState streamAudioSyncState = StreamSyncState.streamSyncStateNone;
	
	/**
	 * Starts at 12 and is not final, so callers can change it at run time.
	 */
	public static int ConnectionCheckTimeOut = 12;
	public static String currentStreamUID;
	public static WebCamView webCamView;
	
	/**
	 * Null until a map is created and stored.
	 */
	public static HashMap<String, String> notifcationHash = null;
	
	public static boolean showSwitchLangButton = true;
	
	/**
	 * Null until assigned, so each database use needs a null check.
	 */
	public static SellingDataOpenHelper dataOpenHelper =  null;
	
	public static boolean isRandomQuestion = false;
	
	public static boolean isMyFavorite = false;
	
	public static boolean isMostError = false;
	
	/**
	 * Null until set; the MessageDataType enum it holds is declared further down with its own code
	 * mapping.
	 */
	public static MessageDataType messageDataType = null;
	public static boolean openOtherActivityFlag = false;
	
	public static boolean isBackToWeb = false;
	public static String webURL;
	
	/**
	 * Starts at tw, the first DefaultLanguage constant.
	 */
	public static DefaultLanguage defaultLanguage = DefaultLanguage.tw;
	
    /**
     * Starts at -1 rather than 0.
     */
    public static int CheckExpireDay = -1;
    
    /**
     * This and the next two fields copy their values from Config once, when GlobalSetting is
     * initialized. Afterwards they change only when assigned here directly, so a later change to
     * the Config source does not reach these copies.
     */
    public static String bookCaseTitleName = Config.defaultBookCategoryName;
    public static int latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
    public static String latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
    
    /**
     * Both byte arrays hold no data until assigned, one starting as an explicit null and the other
     * as the default null. A length check needs a null check first.
     */
    public static byte[] ScreenshotImageByte =null;
    public static byte[] desktopSyncImageByte;
    
    public static boolean clickSynBtn = false;
    
    /**
     * Starts at 0.
     */
    public static int bookPosition = 0;
    
    public static String urlParams;
    
    public static boolean isCipherEnable  = true;
    
	/**
	 * Null until assigned.
	 */
	public static GeneralProcedureSlice currentProcedureSlice = null;
	
	public static String meetingRoomBeginTime;
	public static String meetingRoomEndTime;
	
	public static String Exhibition;
	public static String DocumentBeginTime;
	public static String DocumentEndTime;
	public static String MeetingName;
	public static String meetingRoomName;
	public static String meetingRoomID;
	public static String meetingRoomIDtemp;
	public static String MeetingUserName;
	/**
	 * No initializer, so roomID starts at 0.
	 */
	public static int roomID;
	/**
	 * Typed as a list of Object, so every element read needs a cast to its real type. The list is
	 * null until assigned.
	 */
	public static ArrayList<Object> RoomList;
	public static String SeatInfo;
		
	public static String meetingRoomofRoomID;
	public static String MeetingofMeetingName;
	
	/**
	 * Both editing flags start false.
	 */
	public static boolean isEditBook = false;
	public static boolean doneEditBook = false;
	
	/**
	 * The only map in this class created at declaration, so put and get work without a null check.
	 * The other maps here start null and need one.
	 */
	public static HashMap<String, String> resDictionary = new HashMap<String, String>();
	
	/**
	 * Both default message strings start empty.
	 */
	public static String DefaultErrorMessageStr = "";
	public static String DefaultCorrectMessageStr = "";
	
	/**
	 * Starts at 0; being a float, it can hold fractional offsets.
	 */
	public static float drawOffsetX = 0;
	
	public static boolean backgroundMusicEnable = true;
	
	/**
	 * Null until a cache is built. Once built, the support-library LruCache evicts its least
	 * recently used entries when the total reported by sizeOf exceeds its maximum size; the
	 * default sizeOf counts 1 per entry.
	 */
	public static LruCache<String, Bitmap> mMemoryCache = null; 
	
	/**
	 * A double, so fractional minutes are allowed. timerCount on the next line is derived from it
	 * only once, when the class loads.
	 */
	public static double timeOutMinute = 3;
	/**
	 * Evaluated once at class load, after timeOutMinute because static fields initialize in
	 * declaration order: (int)(3 * 60) gives 180. The cast truncates, so 2.5 minutes would give
	 * 150 and 0.01 minutes would give 0. Later changes to timeOutMinute do not update this value.
	 */
	public static int timerCount = (int)(timeOutMinute*60);
	
	public static boolean isInOutterAPP = false;
	
	/**
	 * Starts at 1800, the value of meetingHubTouchTimeoutInitialSecond. Unlike that constant it is
	 * not final, so it can be changed and reset from the constant.
	 */
	public static int meetingHubTouchTimeoutCountdown = meetingHubTouchTimeoutInitialSecond;
	
	/**
	 * prePlayMode is explicitly null and pictureFullscreenMode is null by default until each is
	 * assigned.
	 */
	public static PlayMode prePlayMode = null;
	public static VideoFullScreenMode pictureFullscreenMode;
	
	public static String Lang = "Big5";
	
	/**
	 * Starts at None. The class ID on the next line starts at -1, and the enter-room flag after it
	 * starts false.
	 */
	public static TeachingCloudLoginType teachingCloudLoginType = TeachingCloudLoginType.None;
	public static int teachingCloudClassID = -1;
	public static boolean teachingCloudEnterRoom = false;
	
	/**
	 * Private and read through isFileExporting(). Fields and methods live in separate namespaces
	 * in Java, so the method can share this field's name.
	 */
	static private boolean isFileExporting = false;

	public static boolean isFileExporting() {
		return isFileExporting;
	}

	/**
	 * The parameter has the same name as the field, so the assignment must use
	 * GlobalSetting.isFileExporting. An unqualified name would assign the parameter to itself and
	 * leave the field unchanged.
	 */
	public static void setFileExporting(boolean isFileExporting) {
		GlobalSetting.isFileExporting = isFileExporting;
	}

	/**
	 * Has no code conversion; any stored form of it would depend on constant order.
	 */
	public enum ScreenshotChoice { fullScreen, subScreen, none };
	
	public enum TeachingCloudLoginType { None, Teacher, Student, SchoolManager, SystemManager };
	
	/**
	 * Has no numeric mapping; Room is the constant currentloginType starts with.
	 */
	public enum LoginType {Room,Mail,User}
	
	/**
	 * Has no numeric mapping; tw is the constant defaultLanguage starts with.
	 */
	public enum DefaultLanguage { tw, th, id, vi, en };

	public enum DownloadState {file,download};
	
	public enum SignInState {list,sign};
	
	/**
	 * Each constant's code equals its ordinal, 0 to 7. fromInteger(x) therefore matches
	 * values()[x] for those inputs, but for any other int it returns null instead of throwing.
	 */
	public enum ScreenSynState { screenSynStateNone, screenSynStateSender, screenSynStateReceiver, screenSyncStateNonHost, screenSyncStateHost, screenSyncStateObserver, screenSyncStateObservable, screenSyncStateStopRecevingMessage; 
	
		/**
		 * Decodes a received number. For example, 5 gives screenSyncStateObserver, while 8 or -1
		 * fall through the switch and return null, so callers must check for null before using the
		 * result.
		 */
		public static ScreenSynState fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return screenSynStateNone;
	        case 1:
	        	return screenSynStateSender;
	        case 2:
	        	return screenSynStateReceiver;
	        case 3:
	            return screenSyncStateNonHost;
	        case 4:
	        	return screenSyncStateHost;
	        case 5:
	        	return screenSyncStateObserver;
	        case 6:
	        	return screenSyncStateObservable;
	        case 7:
	        	return screenSyncStateStopRecevingMessage;
	        }
	        return null;
	    }
		
		/**
		 * Encodes the reverse way: screenSyncStateHost gives "4". All eight constants have a case,
		 * so the final return null is reached only if new constants are added without cases. A
		 * null argument throws NullPointerException at the switch.
		 */
		public static String fromMessage(ScreenSynState x){
	        switch(x){
	        case screenSynStateNone:
	            return "0";
	        case screenSynStateSender:
	        	return "1";
	        case screenSynStateReceiver:
	        	return "2";
	        case screenSyncStateNonHost:
	            return "3";
	        case screenSyncStateHost:
	        	return "4";
	        case screenSyncStateObserver:
	        	return "5";
	        case screenSyncStateObservable:
	        	return "6";
	        case screenSyncStateStopRecevingMessage:
	        	return "7";
	        }
	        return null;
		}
	}
	/**
	 * Has no code conversion; its three constants are identified only by name or ordinal.
	 */
	public enum ScreenShotState {
		Send,/** 传送目前桌面*/
		Receiver,/** 接受 目前桌面*/
		Close /** 关闭 目前桌面*/
	}
	public enum TypeOfHyperlink { /** 正常 的url */ normal,  
			  /** google 地图 */ googlemap,
			  /** google youtube */ youtube
	}
	
	/**
	 * The two constants have ordinals 0 and 1 but codes 3 and 4, the same codes ScreenSynState
	 * uses for its constants of the same names. A number received for the full sync state
	 * therefore decodes the same way here.
	 */
	public enum ScreenSynHostState {screenSyncStateNonHost, screenSyncStateHost; 
		/**
		 * Only 3 and 4 decode. For example, fromInteger(4) gives screenSyncStateHost, while
		 * fromInteger(0) or fromInteger(1) give null despite matching ordinals. There is no
		 * encoder here; ScreenSynState.fromMessage yields the same digits for its constants of the
		 * same names.
		 */
		public static ScreenSynHostState fromInteger(int x) {
	        switch(x) {
	        case 3:
	            return screenSyncStateNonHost;
	        case 4:
	        	return screenSyncStateHost;
	        }
	        return null;
	    }
	}
	/**
	 * Codes are 0, 5 and 6, again taken from ScreenSynState's numbering rather than from ordinals.
	 */
	public enum ScreenSynObserveState {screenSyncStateNone, screenSyncStateObserver, screenSyncStateObservable; 
		/**
		 * For example, fromInteger(5) gives screenSyncStateObserver, while 1, the ordinal of that
		 * constant, gives null. Any code outside 0, 5 and 6 returns null.
		 */
		public static ScreenSynObserveState fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return screenSyncStateNone;
	        case 5:
	        	return screenSyncStateObserver;
	        case 6:
	        	return screenSyncStateObservable;
	        }
	        return null;
	    }
	}
	
	/**
	 * Codes equal ordinals 0 to 2; anything else decodes to null. There is no fromMessage here, so
	 * encoding relies on a constant's ordinal matching its code.
	 */
	public enum StreamSyncState {streamSyncStateNone, streamyncStateSender, streamyncStateReceiver; 
		public static StreamSyncState fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return streamSyncStateNone;
	        case 1:
	        	return streamyncStateSender;
	        case 2:
	        	return streamyncStateReceiver;
	        }
	        return null;
	    }
	}
	/**
	 * These on/off enums carry no codes; each is identified by name or ordinal only.
	 */
	public enum ScreenButtonState {on,off}
	public enum TeachingCloudCreateExamButtonState {on,off}
	public enum SyncExamButtonState {on,off}
	
	public enum MediaRecordState {on,off}
	public enum RecordStateAnswer {hide,show}
	/**
	 * Unlike the two-valued record enums above, this one has a third state, demo.
	 */
	public enum RecordState { on, off, demo };
	
	/**
	 * Two constants with no code conversion.
	 */
	public enum NoteSource{ local,download };
	
    /**
     * Thirteen constants with codes 0 to 8, then 10 to 13; no constant has code 9. From noSuchUser
     * onward, ordinal() is one less than the code (noSuchUser has ordinal 9 but code 10), so the
     * ordinal cannot stand in for the code.
     */
    public enum ErrorCode{ unverifiedConnection,errorVersion,unknowRequest,permissionDenied,errorRequest,xmlError,noRoomAvailable,noSuchRoomAvailable,requestReconnectionFailed,noSuchUser,userCountOverLimit,reconnectionRequestUIDNotFound,requestedDataNonAvailable; 
        /**
         * Because of the gap, fromInteger(9) returns null and fromInteger(10) returns noSuchUser.
         * Unknown codes also return null, so each caller must check the result before switching on
         * it.
         */
        public static ErrorCode fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return unverifiedConnection;
	        case 1:
	        	return errorVersion;
	        case 2:
	        	return unknowRequest;
	        case 3:
	            return permissionDenied;
	        case 4:
	        	return errorRequest;
	        case 5:
	            return xmlError;
	        case 6:
	        	return noRoomAvailable;
	        case 7:
	        	return noSuchRoomAvailable;
	        case 8:
	            return requestReconnectionFailed;
	        case 10:
	        	return noSuchUser;
	        case 11:
	        	return userCountOverLimit;
	        case 12:
	            return reconnectionRequestUIDNotFound;
	        case 13:
	        	return requestedDataNonAvailable;
	        }
	        return null;
	    }
	  
	    
	    /**
	     * Each of the thirteen constants has a case, so the result of fromInteger always encodes
	     * back to the digits it came from. A null argument throws NullPointerException at the
	     * switch.
	     */
	    public static String fromMessage(ErrorCode x){
	        switch(x){
	        case unverifiedConnection:
	            return "0";
	        case errorVersion:
	        	return "1";
	        case unknowRequest:
	        	return "2";
	        case permissionDenied:
	            return "3";
	        case errorRequest:
	        	return "4";
	        case xmlError:
	            return "5";
	        case noRoomAvailable:
	        	return "6";
	        case noSuchRoomAvailable:
	        	return "7";
	        case requestReconnectionFailed:
	            return "8";
	        case noSuchUser:
	        	return "10";
	        case userCountOverLimit:
	        	return "11";
	        case reconnectionRequestUIDNotFound:
	            return "12";
	        case requestedDataNonAvailable:
	        	return "13";
	        }
	        return null;
		}
	}

    /**
     * Codes 0 to 17 equal the ordinals of the first eighteen constants. The rest are grouped in
     * bands: 200 to 205 for note sync, 1000 to 1003 and 1010 for streaming, then 2000, 10000 and
     * 100001.
     */
    public enum MessageDataType{ messageDataTypeScreenSyncMessage, messageDataTypeBookName, messageDataTypeSetUID, messageDataTypeErrorCode, messageDataTypeInstructionSerialNumber, messageDataTypeBookSyncMessage, messageDataTypeApplicationSyncMessage, messageDataTypeUID, messageDataTypeBookPageIndex, messageDataTypeBrowserSyncMessage, messageDataTypePlayedAnimations, messageDataTypeScalAndScrollMotherBoard, messageDataTypePageNote, messageDataTypeBookNote, messageDataTypeBrowserURL, messageDataTypeBrowserScroll, messageDataTypeBookVersion, messageDataTypeScreenshotImage, 
    	messageDataTypeNoteSyncMessage, messageDataTypeNoteSyncSerialNumber, messageDataTypeNoteSyncDrawingBoard, messageDataTypeNoteSyncDrawingData, messageDataTypeNoteSyncDrawingDataIdentifier, messageDataTypeNoteSyncDrawingBoardOpacity, 
    	messageDataTypeMediaStreamMessage, messageDataTypeHolePunching, messageDataTypeVideo, messageDataTypeAudio, messageDataTypeDestopCaptureImage, messageDataTypeFreeSwitchAccount, messageDataTypeConnectionMessage, messageDataTypeUdpSplitInfo;
    	
        /**
         * Decodes a received type number. For example, 203 gives
         * messageDataTypeNoteSyncDrawingData, while 18, 206 or 100000 give null because only exact
         * codes match.
         */
        public static MessageDataType fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return messageDataTypeScreenSyncMessage;
	        case 1:
	        	return messageDataTypeBookName;
	        case 2:
	        	return messageDataTypeSetUID;
	        case 3:
	            return messageDataTypeErrorCode;
	        case 4:
	        	return messageDataTypeInstructionSerialNumber;
	        case 5:
	        	return messageDataTypeBookSyncMessage;
	        case 6:
	            return messageDataTypeApplicationSyncMessage;
	        case 7:
	        	return messageDataTypeUID;
	        case 8:
	        	return messageDataTypeBookPageIndex;
	        case 9:
	            return messageDataTypeBrowserSyncMessage;
	        case 10:
	        	return messageDataTypePlayedAnimations;
	        case 11:
	        	return messageDataTypeScalAndScrollMotherBoard;
	        case 12:
	            return messageDataTypePageNote;
	        case 13:
	        	return messageDataTypeBookNote;
	        case 14:
	        	return messageDataTypeBrowserURL;
	        case 15:
	            return messageDataTypeBrowserScroll;
	        case 16:
	        	return messageDataTypeBookVersion;
	        case 17:
	        	return messageDataTypeScreenshotImage;
	        case 200:
	            return messageDataTypeNoteSyncMessage;
	        case 201:
	        	return messageDataTypeNoteSyncSerialNumber;
	        case 202:
	        	return messageDataTypeNoteSyncDrawingBoard;
	        case 203:
	            return messageDataTypeNoteSyncDrawingData;
	        case 204:
	        	return messageDataTypeNoteSyncDrawingDataIdentifier;
	        case 205:
	        	return messageDataTypeNoteSyncDrawingBoardOpacity;
	        case 1000:
	            return messageDataTypeMediaStreamMessage;
	        case 1001:
	        	return messageDataTypeHolePunching;
	        case 1002:
	        	return messageDataTypeVideo;
	        case 1003:
	            return messageDataTypeAudio;
	        case 1010:
	        	return messageDataTypeDestopCaptureImage;
	        case 2000:
	        	return messageDataTypeFreeSwitchAccount;
	        case 10000:
	            return messageDataTypeConnectionMessage;
	        case 100001:
	        	return messageDataTypeUdpSplitInfo;
	        }
	        return null;
	    }
        
	    /**
	     * String form of the same codes, for instance messageDataTypeHolePunching gives "1001". It
	     * is kept in step with intfromMessage below.
	     */
	    public static String fromMessage(MessageDataType x){
	        switch(x){
	        case messageDataTypeScreenSyncMessage:
	            return "0";
	        case messageDataTypeBookName:
	        	return "1";
	        case messageDataTypeSetUID:
	        	return "2";
	        case messageDataTypeErrorCode:
	            return "3";
	        case messageDataTypeInstructionSerialNumber:
	        	return "4";
	        case messageDataTypeBookSyncMessage:
	        	return "5";
	        case messageDataTypeApplicationSyncMessage:
	            return "6";
	        case messageDataTypeUID:
	        	return "7";
	        case messageDataTypeBookPageIndex:
	        	return "8";
	        case messageDataTypeBrowserSyncMessage:
	            return "9";
	        case messageDataTypePlayedAnimations:
	        	return "10";
	        case messageDataTypeScalAndScrollMotherBoard:
	        	return "11";
	        case messageDataTypePageNote:
	            return "12";
	        case messageDataTypeBookNote:
	        	return "13";
	        case messageDataTypeBrowserURL:
	        	return "14";
	        case messageDataTypeBrowserScroll:
	            return "15";
	        case messageDataTypeBookVersion:
	        	return "16";
	        case messageDataTypeScreenshotImage:
	        	return "17";
	        case messageDataTypeNoteSyncMessage:
	            return "200";
	        case messageDataTypeNoteSyncSerialNumber:
	        	return "201";
	        case messageDataTypeNoteSyncDrawingBoard:
	        	return "202";
	        case messageDataTypeNoteSyncDrawingData:
	            return "203";
	        case messageDataTypeNoteSyncDrawingDataIdentifier:
	        	return "204";
	        case messageDataTypeNoteSyncDrawingBoardOpacity:
	        	return "205";
	        case messageDataTypeMediaStreamMessage:
	            return "1000";
	        case messageDataTypeHolePunching:
	        	return "1001";
	        case messageDataTypeVideo:
	        	return "1002";
	        case messageDataTypeAudio:
	            return "1003";
	        case messageDataTypeDestopCaptureImage:
	        	return "1010";
	        case messageDataTypeFreeSwitchAccount:
	        	return "2000";
	        case messageDataTypeConnectionMessage:
	            return "10000";
	        case messageDataTypeUdpSplitInfo:
	        	return "100001";
	        }
	        return null;
		}
	    
	    /**
	     * For every constant, Integer.parseInt(fromMessage(x)) equals intfromMessage(x). A
	     * constant added without a case here would silently return 0, while fromMessage would
	     * return null for it, so both methods need the new case.
	     */
	    public static int intfromMessage(MessageDataType x){
	        switch(x){
	        case messageDataTypeBookName:
	        	return 1;
	        case messageDataTypeSetUID:
	        	return 2;
	        case messageDataTypeErrorCode:
	            return 3;
	        case messageDataTypeInstructionSerialNumber:
	        	return 4;
	        case messageDataTypeBookSyncMessage:
	        	return 5;
	        case messageDataTypeApplicationSyncMessage:
	            return 6;
	        case messageDataTypeUID:
	        	return 7;
	        case messageDataTypeBookPageIndex:
	        	return 8;
	        case messageDataTypeBrowserSyncMessage:
	            return 9;
	        case messageDataTypePlayedAnimations:
	        	return 10;
	        case messageDataTypeScalAndScrollMotherBoard:
	        	return 11;
	        case messageDataTypePageNote:
	            return 12;
	        case messageDataTypeBookNote:
	        	return 13;
	        case messageDataTypeBrowserURL:
	        	return 14;
	        case messageDataTypeBrowserScroll:
	            return 15;
	        case messageDataTypeBookVersion:
	        	return 16;
	        case messageDataTypeScreenshotImage:
	        	return 17;
	        case messageDataTypeNoteSyncMessage:
	            return 200;
	        case messageDataTypeNoteSyncSerialNumber:
	        	return 201;
	        case messageDataTypeNoteSyncDrawingBoard:
	        	return 202;
	        case messageDataTypeNoteSyncDrawingData:
	            return 203;
	        case messageDataTypeNoteSyncDrawingDataIdentifier:
	        	return 204;
	        case messageDataTypeNoteSyncDrawingBoardOpacity:
	        	return 205;
	        case messageDataTypeMediaStreamMessage:
	            return 1000;
	        case messageDataTypeHolePunching:
	        	return 1001;
	        case messageDataTypeVideo:
	        	return 1002;
	        case messageDataTypeAudio:
	            return 1003;
	        case messageDataTypeDestopCaptureImage:
	        	return 1010;
	        case messageDataTypeFreeSwitchAccount:
	        	return 2000;
	        case messageDataTypeConnectionMessage:
	            return 10000;
	        case messageDataTypeUdpSplitInfo:
	        	return 100001;
	        }
	        // messageDataTypeScreenSyncMessage and anything else map to 0
	        return 0;
		}
    }

    /**
     * The connection-level codes exist twice, as screenSyncMessage constants and connectionMessage
     * constants. fromInteger chooses between the two by Config.screenSyncVersion, while
     * fromMessage gives both the same digits, so the outgoing code does not depend on the version.
     */
    public enum ScreenSyncMessage {socketTimeoutException, screenSyncSocketFailed, screenSyncMessageUnknow, screenSyncMessageRequestVerification,  screenSyncMessageCloseConnection, screenSyncMessageUpdateInfo, screenSyncMessageConnectionCheck, screenSyncMessageSenderChanged, screenSyncMessageRequestReconnection, screenSyncMessageInfoLost, screenSyncMessageConnectionCheckTimeOut, screenSyncMessageUIDValidTime, screenSyncMessageGetAllRoomInfo, screenSyncMessageGetRoomInfoWithAccount, screenSyncMessageRequestEnterRoom, screenSyncMessageRequestLeaveRoom, 
	screenSyncMessageGetAllUserInfo, screenSyncMessageRequestSyncState, screenSyncMessageSetSyncState, screenSyncMessageRequestObserve, 
	connectionMessageRequestVerification, connectionMessageCloseConnection, connectionMessageUpdateInfo, connectionMessageConnectionCheck, connectionMessageSenderChanged, connectionMessageRequestReconnection,
    connectionMessageInfoLost, connectionMessageConnectionCheckTimeOut, connectionMessageUIDValidTime, 
    connectionMessageConnectionSuccess, connectionMessageReconnectionSuccess, connectionMessageRequestSyncInfo,
    connectionMessageGetAllRoomInfo, connectionMessageGetRoomInfoWithAccount, connectionMessageRequestEnterRoom, connectionMessageRequestLeaveRoom,connectionMessageRequestCloseRoom,
    connectionMessageGetAllUserInfo, connectionMessageRequestSyncState, connectionMessageSetSyncState, connectionMessageRequestObserve,
    connectionMessageCheckExistRoomSender,
	
	screenSyncMessageRequestBookName, screenSyncMessageRequestPageIndex, screenSyncMessageRequestBookNote, screenSyncMessageRequestScaleMothBoard, screenSyncMessageRequestScrollMotherBoard, screenSyncMessageRequestScaleAndScrollMotherBoard, screenSyncMessageRequestPlayedAnimations, screenSyncMessageRequestScreenshot, screenSyncMessageRequestSyncNoteState, 
	screenSyncMessageRequestBookState, screenSyncMessageSetBookState, screenSyncMessageOpenBook, screenSyncMessageRetuenBookcase, screenSyncMessagePrevPage, screenSyncMessageNextPage, screenSyncMessageJumpPage, screenSyncMessageScaleMothBoard, screenSyncMessageScrollMotherBoard, screenSyncMessageScaleAndScrollMotherBoard, screenSyncMessagePlayAnimation, screenSyncMessageShowScreenshot, screenSyncMessageHideScreenshot, screenSyncMessageSyncBookNote, screenSyncMessageSyncPageNote, screenSyncMessageSyncScreenShot, 
	screenSyncMessageScreenDefaultSyncMode, screenSyncMessageScreenImageSyncMode, screenSyncMessageStartExam, screenSyncMessageEndExam,
	browserSyncMessageRequestURL, browserSyncMessageRequestBrowserScroll,
    browserSyncMessageOpenBrowser, browserSyncMessageCloseBrowser, browserSyncMessageNavigateToURL, browserSyncMessageScrollBrowser, 
	noteSyncMessageStartSyncNote, noteSyncMessageEndSyncNote, noteSyncMessageRequstSyncNote, noteSyncMessageSetSerialNumber, noteSyncMessageShowDrawingBoard, noteSyncMessageHideDrawingBoard, noteSyncMessageDeleteDrawingBoard, noteSyncMessageDraw, noteSyncMessageDelete, 
    streamSyncMessageMediaStream, streamSyncMessageRequestOpenVideoStreamSocket, streamSyncMessageRequestOpenAudioStreamSocket, streamSyncMessageRequestCloseVideoStreamSocket, streamSyncMessageRequestCloseAudioStreamSocket, streamSyncMessageRequestAllVideoStreamList, streamSyncMessageRequestAllAudioStreamList, streamSyncMessageRequestVideoStream, streamSyncMessageRequestAudioStream, streamSyncMessageRequestCloseVideoStream, streamSyncMessageRequestCloseAudioStream, streamSyncMessageOpenVideoStream, streamSyncMessageCloseVideoStream, streamSyncMessageOpenAudioStream, streamSyncMessageCloseAudioStream, streamSyncMessageRequestAllUserStreamStateInfo, streamSyncMessageReloadAllUserStreamStateInfo, streamSyncMessageRequestSyncState, streamSyncMessageCancelRequestSender, streamSyncMessageConversationRequest, streamSyncMessageConversationCancel, streamSyncMessageConversationEnd, streamSyncMessageConversationAccept, streamSyncMessageConversationDenied, 
    streamSyncMessageStartDestopCapture, streamSyncMessageStopDestopCapture, streamSyncMessageShowDestopCapture, streamSyncMessageRequestDestopCapture, streamSyncMessageRequestFreeSwitchAccount, streamSyncMessageFreeSwitchRegistSuccess, streamSyncMessageFreeSwitchRegistFailed, streamSyncMessageStartStreamSync, streamSyncMessageEndStreamSync;
        /**
         * Decodes a received message number. Codes with no case, such as 1, 2 or 14, return null.
         * Negative codes -3 to -1 map to the socket-error and unknown constants.
         */
        public static ScreenSyncMessage fromInteger(int x) {
	        switch(x) {
	        case -3:
	        	return ScreenSyncMessage.socketTimeoutException;
	        case -2:
	        	return ScreenSyncMessage.screenSyncSocketFailed;
	        case -1:
	        	return ScreenSyncMessage.screenSyncMessageUnknow;
	        case 0:
	        	// The version test runs on every call. For example, with screenSyncVersion 1.5,
	        	// code 0 gives screenSyncMessageRequestVerification; with 1.6 or above it gives
	        	// connectionMessageRequestVerification. Both encode back to "0".
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageRequestVerification : ScreenSyncMessage.screenSyncMessageRequestVerification;
	        case 3:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageCloseConnection : ScreenSyncMessage.screenSyncMessageCloseConnection;
	        case 4:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageUpdateInfo : ScreenSyncMessage.screenSyncMessageUpdateInfo;
	        case 5:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageConnectionCheck : ScreenSyncMessage.screenSyncMessageConnectionCheck;
	        case 6:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageSenderChanged : ScreenSyncMessage.screenSyncMessageSenderChanged;
	        case 7:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageRequestReconnection : ScreenSyncMessage.screenSyncMessageRequestReconnection;
	        case 8:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageInfoLost : ScreenSyncMessage.screenSyncMessageInfoLost;
	        case 9:
	            return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageConnectionCheckTimeOut : ScreenSyncMessage.screenSyncMessageConnectionCheckTimeOut;
	        case 10:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageUIDValidTime : ScreenSyncMessage.screenSyncMessageUIDValidTime;
	        case 11:
	        	// Codes 11, 12 and 13 have no older counterpart, so they decode to
	        	// connectionMessage constants whatever the version.
	        	return ScreenSyncMessage.connectionMessageConnectionSuccess;
	        case 12:
	            return ScreenSyncMessage.connectionMessageReconnectionSuccess;
	        case 13:
	            return ScreenSyncMessage.connectionMessageRequestSyncInfo;
	        case 100:
	            return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageGetAllRoomInfo : ScreenSyncMessage.screenSyncMessageGetAllRoomInfo;
	        case 101:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount : ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount;
	        case 105:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageRequestEnterRoom : ScreenSyncMessage.screenSyncMessageRequestEnterRoom;
	        case 106:
	            return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageRequestLeaveRoom : ScreenSyncMessage.screenSyncMessageRequestLeaveRoom;
	        case 110:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageGetAllUserInfo : ScreenSyncMessage.screenSyncMessageGetAllUserInfo;
	        case 111:
	        	return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageRequestSyncState : ScreenSyncMessage.screenSyncMessageRequestSyncState;
	        case 112:
	            return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageSetSyncState : ScreenSyncMessage.screenSyncMessageSetSyncState;
	        case 113:
	            return Config.screenSyncVersion >= 1.6 ? ScreenSyncMessage.connectionMessageRequestObserve : ScreenSyncMessage.screenSyncMessageRequestObserve;
	        case 114:
	        	// Code 114 likewise has no older counterpart, so it always yields the
	        	// connectionMessage constant.
	        	return ScreenSyncMessage.connectionMessageCheckExistRoomSender;
	        case 200:
	        	// From code 200 upward there is a single constant per code and no version check.
	        	return ScreenSyncMessage.screenSyncMessageRequestBookName;
	        case 201:
	            return ScreenSyncMessage.screenSyncMessageRequestPageIndex;
	        case 202:
	            return ScreenSyncMessage.screenSyncMessageRequestBookNote;
	        case 203:
	        	return ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard;
	        case 204:
	        	return ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard;
	        case 205:
	            return ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard;
	        case 206:
	        	return ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations;
	        case 207:
	        	return ScreenSyncMessage.screenSyncMessageRequestScreenshot;
	        case 208:
	            return ScreenSyncMessage.screenSyncMessageRequestSyncNoteState;
	        case 300:
	            return ScreenSyncMessage.screenSyncMessageRequestBookState;
	        case 301:
	        	return ScreenSyncMessage.screenSyncMessageSetBookState;
	        case 1000:
	        	return ScreenSyncMessage.screenSyncMessageOpenBook;
	        case 1001:
	            return ScreenSyncMessage.screenSyncMessageRetuenBookcase;
	        case 1010:
	        	return ScreenSyncMessage.screenSyncMessagePrevPage;
	        case 1011:
	        	return ScreenSyncMessage.screenSyncMessageNextPage;
	        case 1012:
	            return ScreenSyncMessage.screenSyncMessageJumpPage;
	        case 1013:
	        	return ScreenSyncMessage.screenSyncMessageScaleMothBoard;
	        case 1014:
	        	return ScreenSyncMessage.screenSyncMessageScrollMotherBoard;
	        case 1015:
	            return ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard;
	        case 1016:
	        	return ScreenSyncMessage.screenSyncMessagePlayAnimation;
	        case 1017:
	        	return ScreenSyncMessage.screenSyncMessageShowScreenshot;
	        case 1018:
	            return ScreenSyncMessage.screenSyncMessageHideScreenshot;
	        case 1100:
	            return ScreenSyncMessage.screenSyncMessageSyncBookNote;
	        case 1101:
	        	return ScreenSyncMessage.screenSyncMessageSyncPageNote;
	        case 1200:
	        	return ScreenSyncMessage.screenSyncMessageSyncScreenShot;
	        case 1201:
	        	return ScreenSyncMessage.screenSyncMessageScreenDefaultSyncMode;
	        case 1202:
	        	return ScreenSyncMessage.screenSyncMessageScreenImageSyncMode;
	        case 1300:
	            return ScreenSyncMessage.screenSyncMessageStartExam;
	        case 1301:
	            return ScreenSyncMessage.screenSyncMessageEndExam;
	        case 1400:
	            return ScreenSyncMessage.browserSyncMessageRequestURL;
	        case 1401:
	            return ScreenSyncMessage.browserSyncMessageRequestBrowserScroll;
	        case 1450:
	            return ScreenSyncMessage.browserSyncMessageOpenBrowser;
	        case 1451:
	            return ScreenSyncMessage.browserSyncMessageCloseBrowser;
	        case 1452:
	            return ScreenSyncMessage.browserSyncMessageNavigateToURL;
	        case 1453:
	            return ScreenSyncMessage.browserSyncMessageScrollBrowser;
	        case 1500:
	            return ScreenSyncMessage.noteSyncMessageStartSyncNote;
	        case 1501:
	            return ScreenSyncMessage.noteSyncMessageEndSyncNote;
	        case 1502:
	            return ScreenSyncMessage.noteSyncMessageRequstSyncNote;
	        case 1503:
	            return ScreenSyncMessage.noteSyncMessageSetSerialNumber;
	        case 1510:
	            return ScreenSyncMessage.noteSyncMessageShowDrawingBoard;
	        case 1511:
	            return ScreenSyncMessage.noteSyncMessageHideDrawingBoard;
	        case 1512:
	            return ScreenSyncMessage.noteSyncMessageDeleteDrawingBoard;
	        case 1520:
	            return ScreenSyncMessage.noteSyncMessageDraw;
	        case 1521:
	            return ScreenSyncMessage.noteSyncMessageDelete;
	        case 2000:
	            return ScreenSyncMessage.streamSyncMessageMediaStream;
	        case 2001:
	            return ScreenSyncMessage.streamSyncMessageRequestOpenVideoStreamSocket;
	        case 2002:
	            return ScreenSyncMessage.streamSyncMessageRequestOpenAudioStreamSocket;
	        case 2003:
	            return ScreenSyncMessage.streamSyncMessageRequestCloseVideoStreamSocket;
	        case 2004:
	            return ScreenSyncMessage.streamSyncMessageRequestCloseAudioStreamSocket;
	        case 2005:
	            return ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList;
	        case 2006:
	            return ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList;
	        case 2007:
	            return ScreenSyncMessage.streamSyncMessageRequestVideoStream;
	        case 2008:
	            return ScreenSyncMessage.streamSyncMessageRequestAudioStream;
	        case 2009:
	            return ScreenSyncMessage.streamSyncMessageRequestCloseVideoStream;
	        case 2010:
	            return ScreenSyncMessage.streamSyncMessageRequestCloseAudioStream;
	        case 2015:
	            return ScreenSyncMessage.streamSyncMessageOpenVideoStream;
	        case 2016:
	            return ScreenSyncMessage.streamSyncMessageCloseVideoStream;
	        case 2020:
	            return ScreenSyncMessage.streamSyncMessageOpenAudioStream;
	        case 2021:
	            return ScreenSyncMessage.streamSyncMessageCloseAudioStream;
	        case 2050:
	            return ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo;
	        case 2051:
	            return ScreenSyncMessage.streamSyncMessageReloadAllUserStreamStateInfo;
	        case 2100:
	            return ScreenSyncMessage.streamSyncMessageRequestSyncState;
	        case 2101:
	            return ScreenSyncMessage.streamSyncMessageCancelRequestSender;
	        case 2150:
	            return ScreenSyncMessage.streamSyncMessageConversationRequest;
	        case 2151:
	        	return ScreenSyncMessage.streamSyncMessageConversationCancel;
	        case 2152:
	        	return ScreenSyncMessage.streamSyncMessageConversationEnd;
	        case 2153:
	        	return ScreenSyncMessage.streamSyncMessageConversationAccept;
	        case 2154:
	            return ScreenSyncMessage.streamSyncMessageConversationDenied;
	        case 2300:
	            return ScreenSyncMessage.streamSyncMessageStartDestopCapture;
	        case 2301:
	            return ScreenSyncMessage.streamSyncMessageStopDestopCapture;
	        case 2305:
	        	return ScreenSyncMessage.streamSyncMessageShowDestopCapture;
	        case 2310:
	        	return ScreenSyncMessage.streamSyncMessageRequestDestopCapture;
	        case 3000:
	        	return ScreenSyncMessage.streamSyncMessageRequestFreeSwitchAccount;
	        case 3001:
	            return ScreenSyncMessage.streamSyncMessageFreeSwitchRegistSuccess;
	        case 3002:
	            return ScreenSyncMessage.streamSyncMessageFreeSwitchRegistFailed;
	        case 3100:
	        	return ScreenSyncMessage.streamSyncMessageStartStreamSync;
	        case 3101:
	        	return ScreenSyncMessage.streamSyncMessageEndStreamSync;
	        }
	        return null;
	    }
	    
		/**
		 * Several constant pairs share digits. For example, screenSyncMessageCloseConnection and
		 * connectionMessageCloseConnection both give "3", so the string alone does not tell which
		 * family produced it. A null argument throws NullPointerException at the switch.
		 */
		public static String fromMessage(ScreenSyncMessage x){
	        switch(x){
	        case socketTimeoutException:
	            return "-3";
	        case screenSyncSocketFailed:
	            return "-2";
	        case screenSyncMessageUnknow:
	        	return "-1";
	        case screenSyncMessageRequestVerification:
	            return "0";
	            
	        // Shares "0" with screenSyncMessageRequestVerification above, matching fromInteger's
	        // version-dependent choice for code 0.
	        case connectionMessageRequestVerification:
	        	return "0";
	        case screenSyncMessageCloseConnection:
	            return "3";
	        case screenSyncMessageUpdateInfo:
	        	return "4";
	        case screenSyncMessageConnectionCheck:
	        	return "5";
	        case screenSyncMessageSenderChanged:
	            return "6";
	        case screenSyncMessageRequestReconnection:
	        	return "7";
	        case screenSyncMessageInfoLost:
	        	return "8";
	        case screenSyncMessageConnectionCheckTimeOut:
	        	return "9";
	        case screenSyncMessageUIDValidTime:
	        	return "10";
	        
	        // This block repeats codes 3 to 10 for the connectionMessage family, so decoding under
	        // either version and encoding again returns the original digits.
	        case connectionMessageCloseConnection:
	            return "3";
	        case connectionMessageUpdateInfo:
	        	return "4";
	        case connectionMessageConnectionCheck:
	        	return "5";
	        case connectionMessageSenderChanged:
	            return "6";
	        case connectionMessageRequestReconnection:
	        	return "7";
	        case connectionMessageInfoLost:
	        	return "8";
	        case connectionMessageConnectionCheckTimeOut:
	        	return "9";
	        case connectionMessageUIDValidTime:
	        	return "10";
	        
	        // Codes 11 to 13 are produced only by connectionMessage constants, matching
	        // fromInteger, which returns only those constants for them.
	        case connectionMessageConnectionSuccess:
	        	return "11";
	        case connectionMessageReconnectionSuccess:
	        	return "12";
	        case connectionMessageRequestSyncInfo:
	        	return "13";
	        	
	        case screenSyncMessageGetAllRoomInfo:
	            return "100";
	        case screenSyncMessageGetRoomInfoWithAccount:
	        	return "101";
	        
	        case screenSyncMessageRequestEnterRoom:
	        	return "105";
	        case screenSyncMessageRequestLeaveRoom:
	        	return "106";
	        case screenSyncMessageGetAllUserInfo:
	        	return "110";
	        case screenSyncMessageRequestSyncState:
	        	return "111";
	        case screenSyncMessageSetSyncState:
	        	return "112";
	        case screenSyncMessageRequestObserve:
	        	return "113";
	        	
            // The room and user codes 100 to 113 are repeated here for the connectionMessage
            // constants, giving the same digits as their screenSyncMessage counterparts.
            case connectionMessageGetAllRoomInfo:
                return "100";
            case connectionMessageGetRoomInfoWithAccount:
            	return "101";
            	
            case connectionMessageRequestEnterRoom:
            	return "105";
            case connectionMessageRequestLeaveRoom:
            	return "106";
            case connectionMessageGetAllUserInfo:
            	return "110";
            case connectionMessageRequestSyncState:
            	return "111";
            case connectionMessageSetSyncState:
            	return "112";
            case connectionMessageRequestObserve:
            	return "113";
            // Code 114 has only this constant, matching the single case for it in fromInteger.
            case connectionMessageCheckExistRoomSender:
            	return "114";
            
	        // From here on each code has exactly one constant, and the digits match the cases in
	        // fromInteger one for one.
	        case screenSyncMessageRequestBookName:
	        	return "200";
	        case screenSyncMessageRequestPageIndex:
	            return "201";
	        case screenSyncMessageRequestBookNote:
	        	return "202";
	        case screenSyncMessageRequestScaleMothBoard:
	        	return "203";
	        case screenSyncMessageRequestScrollMotherBoard:
	            return "204";
	        case screenSyncMessageRequestScaleAndScrollMotherBoard:
	        	return "205";
	        case screenSyncMessageRequestPlayedAnimations:
	        	return "206";
	        case screenSyncMessageRequestScreenshot:
	            return "207";    
	        case screenSyncMessageRequestSyncNoteState:
	        	return "208";
	            
	        case screenSyncMessageRequestBookState:
	        	return "300";
	        case screenSyncMessageSetBookState:
	        	return "301";
	            
	        case screenSyncMessageOpenBook:
	            return "1000";
	        case screenSyncMessageRetuenBookcase:
	        	return "1001";
	        case screenSyncMessagePrevPage:
	        	return "1010";
	        case screenSyncMessageNextPage:
	        	return "1011";
	        case screenSyncMessageJumpPage:
	            return "1012";
	        case screenSyncMessageScaleMothBoard:
	        	return "1013";
	        case screenSyncMessageScrollMotherBoard:
	        	return "1014";
	        case screenSyncMessageScaleAndScrollMotherBoard:
	        	return "1015";
	        case screenSyncMessagePlayAnimation:
	        	return "1016";
	        case screenSyncMessageShowScreenshot:
	            return "1017";
	        case screenSyncMessageHideScreenshot:
	        	return "1018";
	            
	        case screenSyncMessageSyncBookNote:
	        	return "1100";
	        case screenSyncMessageSyncPageNote:
	        	return "1101";
	            
	        case screenSyncMessageSyncScreenShot:
	        	return "1200";
	        case screenSyncMessageScreenDefaultSyncMode:
	        	return "1201";
	        case screenSyncMessageScreenImageSyncMode:
	        	return "1202";
            	
	        case screenSyncMessageStartExam:
	        	return "1300";
	        case screenSyncMessageEndExam:
	        	return "1301";
	            
	        case browserSyncMessageRequestURL:
	            return "1400";
	        case browserSyncMessageRequestBrowserScroll:
	        	return "1401";
	            
            case browserSyncMessageOpenBrowser:
            	return "1450";
            case browserSyncMessageCloseBrowser:
            	return "1451";
            case browserSyncMessageNavigateToURL:
            	return "1452";
            case browserSyncMessageScrollBrowser:
            	return "1453";	    
	            
	        case noteSyncMessageStartSyncNote:
	        	return "1500";
	        case noteSyncMessageEndSyncNote:
	            return "1501";
	        case noteSyncMessageRequstSyncNote:
	        	return "1502";
	        case noteSyncMessageSetSerialNumber:
	        	return "1503";
	        case noteSyncMessageShowDrawingBoard:
	            return "1510";
	        case noteSyncMessageHideDrawingBoard:
	        	return "1511";
	        case noteSyncMessageDeleteDrawingBoard:
	        	return "1512";
	        case noteSyncMessageDraw:
	            return "1520";    
	        case noteSyncMessageDelete:
	            return "1521";    
	            
	        case streamSyncMessageMediaStream:
	        	return "2000";
	        case streamSyncMessageRequestOpenVideoStreamSocket:
	            return "2001";
	        case streamSyncMessageRequestOpenAudioStreamSocket:
	            return "2002";
	        case streamSyncMessageRequestCloseVideoStreamSocket:
	            return "2003";
	        case streamSyncMessageRequestCloseAudioStreamSocket:
	            return "2004";
	        case streamSyncMessageRequestAllVideoStreamList:
	            return "2005";
	        case streamSyncMessageRequestAllAudioStreamList:
	            return "2006";
	        case streamSyncMessageRequestVideoStream:
	            return "2007";
	        case streamSyncMessageRequestAudioStream:
	            return "2008";
	        case streamSyncMessageRequestCloseVideoStream:
	            return "2009";
	        case streamSyncMessageRequestCloseAudioStream:
	            return "2010";
	        case streamSyncMessageOpenVideoStream:
	            return "2015";
	        case streamSyncMessageCloseVideoStream:
	            return "2016";
	        case streamSyncMessageOpenAudioStream:
	            return "2020";
	        case streamSyncMessageCloseAudioStream:
	            return "2021";
	        case streamSyncMessageRequestAllUserStreamStateInfo:
	            return "2050";
	        case streamSyncMessageReloadAllUserStreamStateInfo:
	            return "2051";
	        case streamSyncMessageRequestSyncState:
	            return "2100";
	        case streamSyncMessageCancelRequestSender:
	            return "2101";    
	        case streamSyncMessageConversationRequest:
	            return "2150"; 
	        case streamSyncMessageConversationCancel:
	            return "2151";
	        case streamSyncMessageConversationEnd:
	        	return "2152";
	        case streamSyncMessageConversationAccept:
	        	return "2153";
	        case streamSyncMessageConversationDenied:
	            return "2154";
	        //傳送目前桌面
	        case streamSyncMessageStartDestopCapture:
	        	return "2300";
	        case streamSyncMessageStopDestopCapture:
	        	return "2301";
	        case streamSyncMessageShowDestopCapture:
	            return "2305";
	        case streamSyncMessageRequestDestopCapture:
	            return "2310";
	        case streamSyncMessageRequestFreeSwitchAccount:
	        	return "3000";
	        case streamSyncMessageFreeSwitchRegistSuccess:
	        	return "3001";
	        case streamSyncMessageFreeSwitchRegistFailed:
	            return "3002";
	        case streamSyncMessageStartStreamSync:
	        	return "3100";
	        case streamSyncMessageEndStreamSync:
	        	return "3101";        
	        }
	        return null;
		}
    }
    
	
	
	/**
	 * Has no code conversion; origin is the first constant.
	 */
	public enum VideoFullScreenMode {origin, fullScreenLevelOne, fullScreenLevelTwo};
	
	public enum ButtonSide { top, left, right};
	
	public enum TextObjectMode { createText,  loadTextImage};

	/**
	 * Has no code conversion; none is the first constant and userDefined the last.
	 */
	public enum DrawColor { none, red, blue, black, userDefined };

	/**
	 * Has no code conversion; none is the first constant, so its ordinal is 0.
	 */
	public enum CurrentTouchState { none, draw, erase, stickyDraw, stickyText, webSearch,  importPic,  rotation,  picturescroll,  editText, addHyperlink, shareScreenshotToSocialNetwork };

	/**
	 * Two constants with no code conversion.
	 */
	public enum PlatForm{Phone, Tablet};

	// -----In which way the book is turn over.-----
	public enum BookTurnSide{ TurnRight, TurnLeft };
	
	/**
	 * Has no code conversion, unlike the sync enums above.
	 */
	public enum PageTurnSide{ leftToRight, rightToLeft};
	
	
	// -----Question type: Single choice, Multiple choice, True or false-----
	public enum QuestionType{ none,ox,singleChoice,multipleChoice, shortTextAnswer, screenshot};
	
	// -----Reading e-book mode.-----
	public enum PlayMode{ singlePage, doublePage, exam ,doublePageExam};
	
	// -----The subToolBar open/close state.-----
	public enum SubToolBarState{ open, close};
	
	// -----The current e-book file extension type.-----
	public enum EBookFileExtensionType{ hamaEBook, nonSupportedHamaEBook, nonHamaEBook, supportedNonEBook,nonSupported};
	
	// -----The state of the current e-book play; stop or play.-----
	public enum PlayState{ stop, play};
	
	// -----The state of the e-book viewer tool bar.
	public enum ToolBarDisplayMode{ hide, show};
	
	// -----state of material browser type
	public enum ButtonState {today, news, search, file, signIn, signBookURL, help, lawWeb, hide, vote, screensync, 
		/**
		 * The last ButtonState constant, with ordinal 11. This enum has no code conversion, so
		 * adding a constant before none changes that ordinal for any code that relies on it.
		 */
		none
	};

	// -----state of view
	public enum Type {myConference, todayConference, searchConference, signIn, joint, none};

	/**
	 * Two constants with no code conversion.
	 */
	public enum LanguageState {tw,foreign};

}
