package jalsanor.hamastars.ebook;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.facebook.Session;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import jalsanor.hamastars.ebook.EventFunction.AddHyperLinkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EditTextEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ImportPictureEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MultiDrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.PictureScrollAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RectAdjustmentPointEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RotationAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ShareScreenshotToSocialNetworkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.StickyAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.WebSearchEventFunction;
import jalsanor.hamastars.ebook.GoEzB.GoEzBController;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.GroupQuestion.ShowExamResultView;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.ChapterMenuAdapter;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.GifImageCache;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Media.MediaRecorderClass;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.NoteManagement.NoteListView;
import jalsanor.hamastars.ebook.NoteManagement.SaveNewNoteView;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.Record.AuthenticationDialog;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.Record.WrongQuestionMinView;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.SocialShare.InputSharedMessageLayout;
import jalsanor.hamastars.ebook.SocialShare.ScreenshotChoiceLayout;
import jalsanor.hamastars.ebook.SocialShare.SocialShareChoiceView;
import jalsanor.hamastars.ebook.SocialShare.SubScreenshotConfirmLayout;
import jalsanor.hamastars.ebook.SubTitle.SubtitleView;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.TeachingCloud.View.CreateExamBoard;
import jalsanor.hamastars.ebook.TeachingCloud.View.LesssonAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.MultiSelectionAnswerView;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.SubToolBarView;
import jalsanor.hamastars.ebook.ToolBar.ToolBarButtonClickFunction;
import jalsanor.hamastars.ebook.ToolBar.ToolBarController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchChangeKeyDialogView;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchDialogView;
import jalsanor.hamastars.ebook.Youtube.YoutubeUploadInputView;
import jalsanor.hamastars.ebook.socket.EBookBroadcastReceiver;
import jalsanor.hamastars.ebook.synchronism.CameraSurfaceView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.CloudmaterialView;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.EditBoard;
import jalsanor.hamastars.ebook.view.FileExportView;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.HelpView;
import jalsanor.hamastars.ebook.view.LayerChangeView;
import jalsanor.hamastars.ebook.view.LoginView;
import jalsanor.hamastars.ebook.view.MusicRecordingLayout;
import jalsanor.hamastars.ebook.view.PaletteView;
import jalsanor.hamastars.ebook.view.SaveView2;
import jalsanor.hamastars.ebook.view.ScreenShotButtonBoard;
import jalsanor.hamastars.ebook.view.ScreenshotView;
import jalsanor.hamastars.ebook.view.SearchEngineView;
import jalsanor.hamastars.ebook.view.TaiwanAtoZQRCodeView;
import jalsanor.hamastars.ebook.view.TimeoutDialogView;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawController;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard;

/**
 * Shared state for the book viewer: view references, event handlers, caches, handlers and state
 * enums. Everything here is a field except the nested DrawPaint.
 */
public class Controller {

	String DEV = "Controller";

	public String randomQuestionV2Type;
	public String examUID;

	public String Identifier;

	public String WatermarkStr;
	public String WatermarkType;
	public String WatermarkHorizontalAlignment;
	public String WatermarkVerticalAlignment;
	public String CenterWatermarkStr;
	public String langParam;
	public String LayoutDirection;
	public AffectTable affectTable;
	public RelativeLayout.LayoutParams TrialLayout;
	
	public WrongQuestionView wrongQuestionView;
	public WrongQuestionMinView wrongQuestionMinView;

	public PageTurnEffrect pageTurnEffrect;

	public long recordStartTime;
	public long recordEndTime;
	
	public CameraSurfaceView simpleCamera;
	public ImageView cameraImageView;
	public RelativeLayout webCamContainer;
	public GalleryContainerView galleryContainer;
	
	public DrawingEventFunction drawingEventFunction;

	public EraseEventFunction eraseEventFunction;

	public ImportPictureEventFunction importPictureEventFunction;

	public PictureScrollAddEventFunction pictureScrollAddEventFunction;

	public EditTextEventFunction editTextEventFunction;

	public RotationAddEventFunction rotationAddEventFunction;
	public AddHyperLinkEventFunction addHyperLinkEventFunction;

	public RectAdjustmentPointEventFunction rectAdjustmentPointEventFunction;

	public WebSearchEventFunction webSearchEventFunction;

	public MediaEventFunction mediaEventFunction;

	public ShareScreenshotToSocialNetworkEventFunction shareScreenshotToSocialNetworkEventFunction;

	public MotherBoard TransparentMotherBoard;

	public int ErrorCount;
	public String passString;

	public MediaRecorderClass mediaRecorderClass;
	public MusicRecordingLayout musicRecordingLayout;
	public RelativeLayout recordingLayoutContainer;
	public RecordOperation recordOperation;
	public MultiDrawingEventFunction multiDrawingEventFunction;

	public HashMap<String, Object> QuestionBaseDictionary;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public HashMap<String, Object> AffectGroupDictionary;
	/**
	 * Both page indexes start at 0 and so are equal until they are assigned.
	 */
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	public boolean AutoPlayAtStar;
	/**
	 * Starts at -1, below the 0 that CurrentSlice and CurrentSheet start at. Until it is assigned,
	 * it differs from any non-negative slice index.
	 */
	public int InteractSlice = -1;
	public int CurrentSlice = 0;
	public int CurrentSheet = 0;
	public int SliceCount;
	public TextView touchStateHint;
	public MultiDrawingBoard multiDrawingBoard;
	public MultiDrawController multiDrawController;
	public PaletteView paletteView;
	public RelativeLayout.LayoutParams multiDrawingBoardParams;

	public String KeyName = "";
	/**
	 * 1.0f means unscaled until a ratio is set.
	 */
	private float scaledRatio = 1.0f;
	/**
	 * Starts null. Callers must check for null before adding to it.
	 */
	public List<View> dialogView = null;

	public SocialShareChoiceView socialShareChoiceView = null;
	public CustomEditText editor;
	CustomEditText passEdit;

	CustomEditText accEdit;
	public String sharedMessage;
	public InputSharedMessageLayout inputSharedMessageLayout;
	public SubScreenshotConfirmLayout subScreenshotConfirmLayout;
	/**
	 * Both Facebook flags start false. Nothing is posting and permission has not been checked when
	 * the Controller is created.
	 */
	public boolean isPostingFacebookPhoto = false;
	public boolean hasCheckedFacebookPermission = false;

	public Session facebookSession;
	public Session.StatusCallback facebookSessionStatuscallback;

	
	public SaveNewNoteView saveNewNoteView = null;
	public NoteListView noteListView = null;
	public YoutubeUploadInputView youtubeUploadInputView = null;
	public int totalOperationCount = 0;
	
	public RelativeLayout examRevisedViewContainer = null;
	public ExamRevisedView examRevisedView = null;
	public ExamRevisedMinView examRevisedMinView = null;
	
	public RelativeLayout countingDownLayoutContainer = null;
	public CountingDownLayout countingDownLayout = null;
	public CountingDownMinLayout countingDownMinLayout = null;
	
	public boolean isDrawConnectorDisabled = false;
	
	public LoginView loginViewForExam = null;
	public ShowExamResultView showExamResultView = null;
	public StickyAddEventFunction stickyAddEventFunction = null;
	public HashMap<String, Object> allStickyObjectSizeBeforeChangeOrient = null;

	public Gallery singleRowMenu = null;
	public GridView gridMenu = null;
	public GridView bookmarkMenu = null;
	public ListView pdfMenu = null;
	public ListView chapterMenu = null;
	public SingleRowMenuAdapter singleRowMenuAdapter = null;
	public BookmarkMenuAdapter bookmarkMenuAdapter = null;
	public ArrayList<Object> pdfbookMarkList;
	public ChapterMenuAdapter chapterMenuAdapter = null;
	public HashMap<String, View> thumbnailView;
	public SubtitleView subtitleView = null;
	public TeachingCloudController teachingCloudController = null;
	public GoEzBController goezbController = null;
	public WebSearchDialogView webSearchDialogView = null;
	public WebSearchChangeKeyDialogView webSearchChangeKeyDialogView = null;

	List<Object> noteList = null;
	
	public ViewFlipper toolBarFlipper = null;
	public RelativeLayout toolBar = null;
	public RelativeLayout topToolBar = null;
	public SubToolBarView subToolBarView = null;
	public ToolBarDisplayButton toolBarDisplayButton = null;
	/**
	 * Starts null and has no default mode, so read it only after it is assigned.
	 */
	public GlobalSetting.ToolBarDisplayMode toolBarDisplayMode = null;
	/**
	 * The sub toolbar starts closed.
	 */
	public GlobalSetting.SubToolBarState subToolBarState = GlobalSetting.SubToolBarState.close;
	/**
	 * Blank final with no initializer. Every constructor must assign it exactly once, and it
	 * cannot change afterwards.
	 */
	private final int flingTime;
	public ToolBarController toolBarController = null;
	public ToolBarButtonClickFunction toolBarButtonClickFunction = null;
	public ButtonController buttonController = null;
	public boolean toolBarIsShowed = false;
	/**
	 * Blank final. It must be assigned in every constructor.
	 */
	private final int loadCurrentObjDelayTime;
	/**
	 * 1.0 on both axes is the identity scale. X and Y are separate, so the board can be stretched
	 * unevenly.
	 */
	public double motherBoardScaleX = 1.0;
	public double motherBoardScaleY = 1.0;
	/**
	 * Starts at stop, so an unset previous state reads as stopped, not null.
	 */
	public GlobalSetting.PlayState lastPlayState = GlobalSetting.PlayState.stop;
	/**
	 * Read once, when the Controller is created. Later changes to Config.initialPlayMode do not
	 * reach an existing Controller.
	 */
	public GlobalSetting.PlayMode lastPlayMode = Config.initialPlayMode;
	public boolean screenShotEnable;
	/**
	 * Blank final. It must be assigned in every constructor.
	 */
	final int screenShotSynTimer;
	/**
	 * Both sizes stay 0 until assigned, and any int ratio computed from them before then divides
	 * by zero.
	 */
	public int screenHeight;
	public int screenWidth;
	public Timer screenShotTimer;
	public Thread screenShotSynThread;
	private Runnable screenShotSyn_Runnalbe;
	public Bitmap screenShotBitmap;
	/**
	 * Screenshot state starts at Send.
	 */
	private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;
	
	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
	public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null;
	/**
	 * Both exam button states start off.
	 */
	public GlobalSetting.SyncExamButtonState syncExamButtonState = GlobalSetting.SyncExamButtonState.off;
	public GlobalSetting.TeachingCloudCreateExamButtonState teachingCloudCreateExamButtonState = GlobalSetting.TeachingCloudCreateExamButtonState.off;

	/**
	 * This field is separate from drawPaint.color. Changing one never updates the other, so both
	 * must be kept in step by hand.
	 */
	public GlobalSetting.DrawColor drawColor = GlobalSetting.DrawColor.red;
	
	public class DrawPaint
	{
		public int color = Color.RED;
		/**
		 * Stays -1 until setDefaultPalettePen runs, and -1 is not a usable stroke width, so call
		 * it before the first stroke.
		 */
		public int fontSize = -1;
		/**
		 * Resets both fields at once, so any pen color or width chosen earlier is overwritten.
		 * Config.isHighLightPenEnabled alone picks between the two presets.
		 */
		public void setDefaultPalettePen()
		{
			// the highlight pen is five times wider and semi-transparent red
			if(Config.isHighLightPenEnabled){
				// For example, a device pen size of 4 gives a highlight width of 20.
				fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi() * 5;
				// In "#AARRGGBB" form the alpha is 0x5D, which is 93 of 255, so the highlight
				// stroke is about 36% opaque.
				color = Color.parseColor("#5DFF0000");
			}else{
				fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
				color = Color.RED;
			}
			
		}
	}
	
	/**
	 * DrawPaint is a non-static inner class, so this instance keeps a reference to its Controller.
	 */
	public DrawPaint drawPaint = new DrawPaint();
	
	/**
	 * Touch and drag-drop events on the board start disabled.
	 */
	public boolean motherBoardTouchRectEventEnable = false;
	public boolean motherBoardMouseDragDropEventEnable = false;
	
	/**
	 * The double-page flags start disabled for both the left and the right board, independently of
	 * the single-board flags above.
	 */
	public boolean doublePageLeftMotherBoardTouchRectEventEnable = false;
	public boolean doublePageRightMotherBoardTouchRectEventEnable = false;
	public boolean doublePageLeftMotherBoardMouseDragDropEventEnable = false;
	public boolean doublePageRightMotherBoardMouseDragDropEventEnable = false;
	
	public boolean videoFullscreenMode = false;
	
	public GLSurfaceView openglPageTurnEffrect;
	
	public boolean textlocationAlreadyReadDown = false;
	public boolean hasTextPositionDictionary;

	public boolean autoplaybgmusic;

	Thread TextLocationDownloadThread;
	
	// layer view
	public LayerChangeView layerChangeView;

	private int windowWidth;
	
	public boolean isNoteHidden;
	
	public RelativeLayout watermarkContainer;
	public ImageView watermark;
	public HashMap<String, String> watermarkImageHashMap;
	Bitmap groupbackgroundImage;
	
	public ImageSection groupDiscussImageSection;
	public TinCanUpLoader tinCanUpLoader;
	public RelativeLayout mainLayout;
	ProgressDialog pd;
	
	ProgressDialog progressDialog;
	
	public TaiwanAtoZQRCodeView taiwanAtoZQRCodeView;

	/**
	 * These codes are blank finals. Every constructor must assign each one exactly once, and they
	 * are fixed from then on.
	 */
	public final int LOGIN_OK;
	public final int LOGIN_CANCEL;
	public final int PD_Hide;
	public final int PD_Show;
	public final int APA_Upload;
	public final int publish_Success;
	public final int PD_Progress;
	public final int book_publish_change;
	public final int ReStart;
	public final int BookExist;
	public final int BookNotExist;
	Handler loginHandler, finishHandler;
	public Handler publishHandler;
	String newName,apaZipFilePath,ipaZipFilePath,cate;
	public AlertMessage alertMessage;
	public AuthenticationDialog authenticationDialog;
	public FileExportView fileExportView;
	public ErrorMessage errorMessageDialog;
	
	private Handler timeoutHandler;
	private Handler progressDialogHandler;
	
	public LesssonAnswerView lesssonAnswerView;
	public MultiSelectionAnswerView multiSelectionAnswerView;
	public CreateExamBoard createExamBoard;
	public CloudmaterialView cloudmaterialView;
	public EditBoard editBoardView;
	public SaveView2 saveView2;
	
	public FullScreenView fullScreenView;
	public SearchEngineView searchEngine;
	public HelpView helpView;

	public RelativeLayout searchEngineContainer;
	public ScreenshotChoiceLayout screenshotChoiceLayout;
	public GlobalSetting.ScreenshotChoice screenshotChoice;
	public ScreenShotButtonBoard screenShotButtonBoard;
	public ScreenshotView screenshotView;
	public MotherBoardContainer motherBoardContainer;
	public RelativeLayout wrongQuestionViewContainer;
	public TimeoutDialogView timeoutDialogView;
	public MediaPlayController mediaPlayController;
	public MediaPlayController backgroundMusicController;
	public MediaPlayController additionMusicController;
	
	/**
	 * This field has no initializer, so it is null until assigned, unlike lastPlayState. A switch
	 * on it before then throws NullPointerException.
	 */
	public GlobalSetting.PlayState playState;
	public List<Object> orderedQuestionList;
	public HashMap<String, Integer> serialNumList;
	public ImageSection imageSection;
	public EBookBroadcastReceiver myBroadcastReceiver;
	public GlobalSetting.CurrentTouchState currentTouchState;
	public GlobalSetting.NoteSource noteSource;
	public GlobalSetting.RecordState recordState;
	/**
	 * These per-page states also start null until assigned, independently of recordState.
	 */
	public GlobalSetting.RecordState recordStateLeft;
	public GlobalSetting.RecordState recordStateRight;
	public GlobalSetting.RecordStateAnswer recordStateAnswer;
	public GlobalSetting.MediaRecordState mediaRecordState;
	public GlobalSetting.LanguageState languageState;
	public ArrayList<String> interactiveTouchRectangleAlphaObjectList;
	public GlobalSetting.PlayMode playMode;
	public HashMap<Integer, ImageSection> indexOfImageSection;
	public ArrayList<Object> questionList;
	public ClickFunction clickFunction;
	public String externalPicturePath;
	public String typeOfHyperlink;
	public int externalPictureX;
	public int externalPictureY;
	public ImageCache imageCache;
	public GifImageCache gifImageCache;
	public LocalRecordOperation localRecordOperation;
	public SensorObject sensorObject;
	public MicroPhoneController audioObject;
	public List<UserCreateObject> unsavedExternalUserCreateObjectList; 
	public List<UserCreateObject> shouldBeDeletedUserCreateObjectList; 
	public String currentNoteTitle;
	
	/**
	 * Starts null. Check it before switching on it.
	 */
	private GlobalSetting.ScreenButtonState screenButtonState;

	Handler socketHandler;
	Handler groupHandler, uploadGroupDiscussPicHandler, groupDiscussResultHandler;

	private Handler handler;
	Animation.AnimationListener ViewFlipperListener;
	private Handler delayHandler;
	private Animation.AnimationListener animationListener;
	private Context activity;
}
