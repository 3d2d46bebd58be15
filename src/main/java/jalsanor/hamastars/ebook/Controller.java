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
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import com.facebook.SessionState;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.Web.UpLoaderInfo;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import java.util.Iterator;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.Thread.BookReadCountThreadV2;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import android.graphics.Matrix;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import jalsanor.hamastars.ebook.Text.RichTextFormatDecoder;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import android.util.Base64;
import android.util.Xml;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import org.xmlpull.v1.XmlSerializer;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.Utility;
import java.io.FileNotFoundException;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.notes.NotesAuthentication;
import jalsanor.hamastars.ebook.view.multidraw.FrameDrawingData;
import jalsanor.hamastars.ebook.Loader.TextLocationXmlPaser;
import jalsanor.hamastars.ebook.Text.PDFTextDecoder;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import jalsanor.hamastars.ebook.RandomQuestion.MyFavoritePage;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import jalsanor.hamastars.ebook.synchronism.WebCamView;
import android.content.ActivityNotFoundException;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;
import com.facebook.Request;
import com.facebook.Response;
import java.util.HashSet;
import jalsanor.hamastars.ebook.Loader.ZipCompressorByAnt;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.UploadBookVIew;
import android.util.TypedValue;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.GroupDiscussionService;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;

/**
 * Drives page turning for the book. It keeps the current page index, moves it in single-page or
 * double-page steps, records the state of interactive objects on the page being left, and starts
 * the matching turn effect or flipper animation.
 */

/**
 * the inter operator between user and GUI
 * 
 * when user touch something or something on, you can control the GUI with the method in controller
 * 
 */

/**
 * Holds the book's page slices and touch state, and converts note XML between stored reference
 * sizes and the current motherboard size.
 */

/**
 * Holds the reading state of one book: the slice list, the current slice and sheet, the play mode,
 * thumbnails and favourites, and the notes upload dialog.
 */

/*
 * this is Book controller
 * */

/**
 * 程式的主要控制器
 */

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
	
	public DrawingEventFunction drawingEventFunction;

	public EraseEventFunction eraseEventFunction;

	public ImportPictureEventFunction importPictureEventFunction;

	public PictureScrollAddEventFunction pictureScrollAddEventFunction;

	public EditTextEventFunction editTextEventFunction;

	public RotationAddEventFunction rotationAddEventFunction;
	public AddHyperLinkEventFunction addHyperLinkEventFunction;

	public RectAdjustmentPointEventFunction rectAdjustmentPointEventFunction;

	public WebSearchEventFunction webSearchEventFunction;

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
	public HashMap<String, Object> AffectGroupDictionary;
	public boolean AutoPlayAtStar;
	/**
	 * Starts at -1, below the 0 that CurrentSlice and CurrentSheet start at. Until it is assigned,
	 * it differs from any non-negative slice index.
	 */
	public int InteractSlice = -1;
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
	public CustomEditText fileNameEdit;
	CustomEditText passEdit;

	CustomEditText accEdit;
	public InputSharedMessageLayout inputSharedMessageLayout;
	public SubScreenshotConfirmLayout subScreenshotConfirmLayout;
	/**
	 * Both Facebook flags start false. Nothing is posting and permission has not been checked when
	 * the Controller is created.
	 */
	public boolean isPostingFacebookPhoto = false;
	public boolean hasCheckedFacebookPermission = false;

	public Session facebookSession;

	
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
	public SubtitleView subtitleView = null;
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
	public ToolBarController toolBarController = null;
	public ToolBarButtonClickFunction toolBarButtonClickFunction = null;
	public ButtonController buttonController = null;
	public boolean toolBarIsShowed = false;
	/**
	 * 1.0 on both axes is the identity scale. X and Y are separate, so the board can be stretched
	 * unevenly.
	 */
	public double motherBoardScaleX = 1.0;
	public double motherBoardScaleY = 1.0;
	/**
	 * Read once, when the Controller is created. Later changes to Config.initialPlayMode do not
	 * reach an existing Controller.
	 */
	public GlobalSetting.PlayMode lastPlayMode = Config.initialPlayMode;
	public boolean screenShotEnable;
	/**
	 * Both sizes stay 0 until assigned, and any int ratio computed from them before then divides
	 * by zero.
	 */
	public int screenHeight;
	public int screenWidth;
	public Timer screenShotTimer;
	private Runnable screenShotSyn_Runnalbe;
	public Bitmap screenShotBitmap;
	/**
	 * Screenshot state starts at Send.
	 */
	private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;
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
	public ImageView watermark;
	public HashMap<String, String> watermarkImageHashMap;
	Bitmap groupbackgroundImage;
	public RelativeLayout mainLayout;
	ProgressDialog pd;
	
	ProgressDialog progressDialog;
	
	public TaiwanAtoZQRCodeView taiwanAtoZQRCodeView;
	public AuthenticationDialog authenticationDialog;
	public FileExportView fileExportView;
	
	public LesssonAnswerView lesssonAnswerView;
	public MultiSelectionAnswerView multiSelectionAnswerView;
	public CreateExamBoard createExamBoard;
	public CloudmaterialView cloudmaterialView;
	public EditBoard editBoardView;
	public SaveView2 saveView2;
	
	public FullScreenView fullScreenView;
	public HelpView helpView;

	public RelativeLayout searchEngineContainer;
	public ScreenshotChoiceLayout screenshotChoiceLayout;
	public GlobalSetting.ScreenshotChoice screenshotChoice;
	public ScreenshotView screenshotView;
	public MotherBoardContainer motherBoardContainer;
	public RelativeLayout wrongQuestionViewContainer;
	public TimeoutDialogView timeoutDialogView;
	
	/**
	 * This field has no initializer, so it is null until assigned, unlike lastPlayState. A switch
	 * on it before then throws NullPointerException.
	 */
	public GlobalSetting.PlayState playState;
	public List<Object> orderedQuestionList;
	public HashMap<String, Integer> serialNumList;
	public ImageSection imageSection;
	public EBookBroadcastReceiver myBroadcastReceiver;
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
	public HashMap<Integer, ImageSection> indexOfImageSection;
	public ArrayList<Object> questionList;
	public String externalPicturePath;
	public String typeOfHyperlink;
	public int externalPictureX;
	public int externalPictureY;
	public ImageCache imageCache;
	public GifImageCache gifImageCache;
	public LocalRecordOperation localRecordOperation;
	
	/**
	 * Starts null. Check it before switching on it.
	 */
	private GlobalSetting.ScreenButtonState screenButtonState;

	Handler socketHandler;
	private Context activity;

	private int windowWidth = 400;

	public boolean isNoteHidden = false;
	private final int flingTime = 450, loadCurrentObjDelayTime = 100;
	
	final int screenShotSynTimer = 3;
	
	public ImageSection groupDiscussImageSection = null;

    /*
     * 上傳書卷瀏覽與離開紀錄
     */
    public TinCanUpLoader tinCanUpLoader = null;
	public String WatermarkType = "Default";
	public String WatermarkHorizontalAlignment = "Right";
	public String WatermarkVerticalAlignment = "Top";
	public String CenterWatermarkStr = "";
	public String langParam = Locale.getDefault().getCountry().equals("US") ? "&Lang=Eng" : "";

	/* sharedMessage */
	public String sharedMessage;

	/* teaching cloud */
	public TeachingCloudController teachingCloudController = null;

	/* goezb */
	public GoEzBController goezbController = null;

	/* sensor */
	public SensorObject sensorObject;

	/* record audio */
	public MicroPhoneController audioObject;

	/* unsaved OR shoud be deleted user creation object  */
	public List<UserCreateObject> unsavedExternalUserCreateObjectList;

	// for keep annotation
	public String currentNoteTitle;

	/* publishing */
	String apaZipFilePath = null;
	String ipaZipFilePath = null;
	String cate = "0";
	String newName = "";

	public final int LOGIN_OK = 1;
	public final int LOGIN_CANCEL = 2;
	public final int PD_Hide = 3;
	public final int PD_Show = 4;
	public final int APA_Upload = 5;
	public final int publish_Success = 18;
	public final int PD_Progress = 7;
	public final int book_publish_change = 8;
	public final int ReStart = 32;
	public final int BookExist = 33;
	public final int BookNotExist = 34;

	// handles text location download result and delayed whiteboard object loading
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().getString("type").equals("loadTextLocationXML Success")) {
				progressDialog.dismiss();
				TextLocationDownloadThread.interrupt();
				textlocationAlreadyReadDown = true;
				if (searchEngine.getParent() == null) {
					searchEngineContainer.addView(searchEngine);
					searchEngineContainer.bringToFront();
				} else {
					searchEngineContainer.removeView(searchEngine);
				}
			} else if (msg.getData().getString("type").equals("loadPageWBObj")) {
				loadPageWBObj(CurrentSlice);
				onPageIndexChangeStart();
			}
			super.handleMessage(msg);
		}
	};

	Animation.AnimationListener ViewFlipperListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (Config.loadCurrentWhiteboardObjectEnable) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("type", "loadPageWBObj");
				message.setData(data);
				handler.sendMessageDelayed(message, 100L);
			}
		}
	};

	// asks the server for the browser URL and scroll position
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("20140212", "\u96fb\u5b50\u66f8\u767c\u51fabrowserSyncMessageRequestURL, browserSyncMessageRequestBrowserScroll");
			MessagePackage messagePackage = new MessagePackage();
			messagePackage.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
			MessagePackageController.sendMessageToServer(activity, messagePackage);
			MessagePackage messagePackage2 = new MessagePackage();
			messagePackage2.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
			MessagePackageController.sendMessageToServer(activity, messagePackage2);
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Log.d(DEV, "inFromLeftAnimationListener Start");
			motherBoardContainer.animationStart();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d(DEV, "inFromLeftAnimationListener End");
			motherBoardContainer.animationEnd();
		}
	};

	public Session.StatusCallback facebookSessionStatuscallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened() && isPostingFacebookPhoto) {
				if (!session.getPermissions().contains("publish_actions")) {
					// request the publish permission only once
					if (!hasCheckedFacebookPermission) {
						hasCheckedFacebookPermission = true;
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) activity, "publish_actions"));
					}
				} else {
					postPhotoByFacebookFeedDialog(session, sharedMessage);
					isPostingFacebookPhoto = false;
				}
			}
		}
	};

	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(activity, Config.StringsDic.get("loginerror"));
				break;
			case 1:
				new ToastMsg(activity, Config.StringsDic.get("loginsuccess"));
				exportEBookDialog();
				break;
			default:
				break;
			}
		}
	};

	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case publish_Success: {
				@SuppressWarnings("unchecked")
				ArrayList<UpLoaderInfo> list = (ArrayList<UpLoaderInfo>) msg.obj;
				if (list != null) {
					new ToastMsg(activity, "\u6210\u529f\u767c\u4f48\t");
					pd = new ProgressDialog(activity);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(jalsanor.hamastars.ebook.utility.Utility.getString("onProcessing", "\u8655\u7406\u4e2d..."));
					pd.setCancelable(false);
					pd.show();
					callTransWebservice(list);
					FliperBookCase.fliperBookCase.initialBook();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	public Handler publishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_OK: {
				LoginThread login = new LoginThread(activity);
				login.outterhandler = loginHandler;
				login.start();
				break;
			}
			case PD_Hide: {
				Log.d(DEV, "pd_hide");
				pd.hide();
				break;
			}
			case PD_Show: {
				Log.d(DEV, "pd_show");
				pd.show();
				break;
			}
			case APA_Upload: {
				UpLoader uploader = new UpLoader(activity);
				uploader.finishHandler = finishHandler;
				if (apaZipFilePath != null) {
					String uploadURL = Config.HOST_URL + Config.Receiver + "?filename="
							+ apaZipFilePath.substring(apaZipFilePath.lastIndexOf("/") + 1, apaZipFilePath.length());
					Log.d(DEV, "uploadURL=" + uploadURL);
					uploader.addUploadData(uploadURL, apaZipFilePath, "Android\u96fb\u5b50\u66f8");
					apaZipFilePath = null;
				}
				uploader.setNeedDeleteFile(true);
				uploader.uploadFile();
				break;
			}
			case PD_Progress: {
				String cur = msg.obj.toString();
				try {
					pd.setProgress(Integer.parseInt(cur));
				} catch (NumberFormatException e) {
					// non-numeric progress is ignored
				}
				break;
			}
			case book_publish_change: {
				File isEditBook = new File(Config.getTargetDirectoryPath() + "/" + Config.isEditBook);
				if (isEditBook.exists() && isEditBook.delete()) {
					File doneEditBook = new File(Config.getTargetDirectoryPath() + "/" + Config.doneEditBook);
					try {
						doneEditBook.createNewFile();
					} catch (IOException e) {
						Log.e(DEV, "Save error in createNewFile doneEditBook, " + e.toString());
					}
				}
				updateBookMarkInBookCase();
				break;
			}
			case ReStart:
				if (pd != null) {
					pd.dismiss();
				}
				release();
				Config.setTargetDirectoryPath(Config.getTargetDirectoryPath());
				((Activity) activity).recreate();
				break;
			case BookExist: {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("\u6a94\u6848\u5df2\u91cd\u8986");
				alert.setMessage("\u662f\u5426\u8986\u84cb");
				alert.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "\u78ba\u5b9a"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startLogin();
					}
				});
				alert.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "\u53d6\u6d88"), null);
				alert.show();
				break;
			}
			case BookNotExist:
				startLogin();
				break;
			default:
				break;
			}
		}
	};

    /**
     * 閉架鎖定與解鎖计时_总计时
     */
    private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				timeoutDialogView.setTimeCount(GlobalSetting.timerCount);
				timeoutDialogView.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (timeoutDialogView.getVisibility() != View.VISIBLE) {
					timeoutDialogView.setVisibility(View.VISIBLE);
				}
				timeoutDialogView.setTimeCount(GlobalSetting.timerCount);
				break;
			case 2:
				try {
					timeoutDialogView.setVisibility(View.GONE);
					((Activity) activity).setResult(1);
					((Activity) activity).finish();
				} catch (Exception e) {
					// activity may already be gone
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler progressDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.hide();
				break;
			case 1:
				progressDialog.show();
				break;
			case 2: {
				String url = msg.obj.toString();
				if (GlobalSetting.currentProcedureSlice != null && GlobalSetting.currentProcedureSlice.motherboard != null) {
					Log.d("aab", "GlobalSetting.currentProcedureSlice");
					GlobalSetting.currentProcedureSlice.addExternalVideo(url);
					break;
				}
				Log.d("aab", "currentProcedureSlice");
				currentProcedureSlice().addExternalVideo(url);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

    /**
     * 啟動分組討論
     ***/
    Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Log.i(DEV, "No get group Image");
				groupbackgroundImage = LoadAssetsImage.loadBitmap("groupDiscussBG.jpg", Bitmap.Config.RGB_565);
				buidGroupDiscuss();
				break;
			}
			case 1: {
				final String url = (String) msg.obj;
				Log.w(DEV, "group Q Image url=" + url);
				if (url == null || url.equals("")) {
					Log.i(DEV, "No Group Q");
					Message msg2 = new Message();
					msg2.what = 0;
					groupHandler.sendMessage(msg2);
					break;
				}
				// download the question image off the UI thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg2 = new Message();
						msg2.what = 2;
						msg2.obj = FileOperation.getUrlBitMap(url);
						groupHandler.sendMessage(msg2);
					}
				}).start();
				break;
			}
			case 2: {
				Log.i(DEV, "GetgroupImage");
				groupbackgroundImage = (Bitmap) msg.obj;
				if (groupDiscussImageSection != null) {
					for (int i = 0; i < groupDiscussImageSection.getChildCount(); i++) {
						groupDiscussImageSection.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
				buidGroupDiscuss();
				break;
			}
			default:
				break;
			}
		}
	};

	Handler uploadGroupDiscussPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(activity, Config.StringsDic.get("uploadFailed"));
				break;
			case 1:
				if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher) {
					new ToastMsg(activity, "\u8a0e\u8ad6\u984c\u76ee\u9001\u51fa\u6210\u529f!");
					break;
				}
				new ToastMsg(activity, "\u8a0e\u8ad6\u7d50\u679c\u9001\u51fa\u6210\u529f!");
				break;
			default:
				break;
			}
		}
	};

    /**
     * 取得目前的分組討論
     ***/
    Handler groupDiscussResultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				new ToastMsg(activity, Config.StringsDic.get("viewResultsFail"));
			}
			if (msg.what == 1) {
				String url = Config.HOST_URL + "GroupDiscussion/DiscussionBack.aspx?DiscussID=" + msg.obj + "&Teacher=" + GlobalSetting.Account + "&v=m";

				if (GlobalSetting.isLogIn) {
					url = Config.HOST_URL + "GroupDiscussion/DiscussionBack.aspx?DiscussID=" + msg.obj + "%26Teacher=" + GlobalSetting.Account + "%26v=m";
					url = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + url + langParam;
				}

				Intent intent = new Intent();
				intent.setClass(activity, SyncWebviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("syncEnable", false);
				bundle.putString("NAVIGATETO", url);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
			return true;
		}
	});

	public Controller(Context context, String returnUrl) {
		activity = context;

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		playMode = Config.initialPlayMode;
		indexOfImageSection = new HashMap<Integer, ImageSection>();

		dialogView = new ArrayList<View>();

		interactiveTouchRectangleAlphaObjectList = new ArrayList<String>();

		currentTouchState = GlobalSetting.CurrentTouchState.none;
		drawColor = GlobalSetting.DrawColor.none;

		noteSource = GlobalSetting.NoteSource.local;
		recordState = GlobalSetting.RecordState.off;
		recordStateLeft = GlobalSetting.RecordState.off;
		recordStateRight = GlobalSetting.RecordState.off;
		recordStateAnswer = GlobalSetting.RecordStateAnswer.hide;
		mediaRecordState = GlobalSetting.MediaRecordState.off;
		if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw) {
			languageState = GlobalSetting.LanguageState.tw;
		} else {
			languageState = GlobalSetting.LanguageState.foreign;
		}

		additionMusicController = new MediaPlayController(activity);
		backgroundMusicController = new MediaPlayController(activity);
		mediaPlayController = new MediaPlayController(activity);
		clickFunction = new ClickFunction(activity, this);
		toolBarButtonClickFunction = new ToolBarButtonClickFunction(activity);
		toolBarController = new ToolBarController(activity);
		buttonController = new ButtonController(activity);
		buttonController.returnUrl = returnUrl;

		mediaEventFunction = new MediaEventFunction();
		screenshotView = new ScreenshotView(context);


		if (Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			teachingCloudController = new TeachingCloudController(activity);
		} else if (!Config.isTeachingCloud && GlobalSetting.isEditBook) {
			goezbController = new GoEzBController(activity);
		}

		if (Config.PageTurnEffectSmooth) {
			motherBoardContainer = new PageFlipperMotherBoardContainer(activity);
		} else {
			motherBoardContainer = new PageCurlMotherBoardContainer(activity, screenshotView);
		}

		imageCache = new ImageCache();
		gifImageCache = new GifImageCache(context);

		localRecordOperation = new LocalRecordOperation(context);


		toolBarFlipper = new ViewFlipper(activity);
		toolBarDisplayButton = new ToolBarDisplayButton(activity);

		if (Config.SenserEnable) {
			sensorObject = new SensorObject(activity);
		}

		if (Config.useMicroPhone) {
			audioObject = new MicroPhoneController();
		}

		unsavedExternalUserCreateObjectList = new ArrayList<UserCreateObject>();
		shouldBeDeletedUserCreateObjectList = new ArrayList<UserCreateObject>();

		if (Config.touchHintEnable) {
			RelativeLayout ll = new RelativeLayout(context);
			ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			Main.mainLayout.addView(ll);

			touchStateHint = new TextView(context);
			touchStateHint.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			RelativeLayout.LayoutParams touchStateHintParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			touchStateHintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			touchStateHint.setLayoutParams(touchStateHintParams);
			touchStateHint.setPadding(2, 2, 2, 2);
			touchStateHint.setTextColor(Color.BLUE);
			touchStateHint.setTextSize(25.0f);

			touchStateHint.setBackgroundColor(Color.WHITE);
			touchStateHint.getBackground().setAlpha(200);
		}

		currentNoteTitle = "";

		screenShotState = GlobalSetting.ScreenShotState.Close;
		screenButtonState = GlobalSetting.ScreenButtonState.off;

		createUI();
	}

    /**
     * CurrentSlice is a page index and CurrentSheet a spread index, as mapped by sheetCalculate. A
     * SheetLeftPageIndex or SheetRightPageIndex of -1 means that side is blank.
     */
    public int SliceCount, CurrentSlice = 0, CurrentSheet = 0, SheetLeftPageIndex, SheetRightPageIndex;

    public GlobalSetting.ScreenShotState getScreenShotState() {
        return screenShotState;
    }

    public void setScreenShotState(GlobalSetting.ScreenShotState screenShotState1) {
        this.screenShotState = screenShotState1;
    }

    public GlobalSetting.ScreenButtonState getScreenButtonState() {
        return screenButtonState;
    }

    public void setScreenButtonState(GlobalSetting.ScreenButtonState screenShotState1) {
        this.screenButtonState = screenShotState1;
    }

    /**
     * buttonController must be set. A handler is created only when its button exists, so every
     * other handler stays null and callers must check for that. The rect adjustment handler is
     * always created.
     */
    public void initialWhiteBoardEventFunction() {
        if (buttonController.drawButton_red != null || buttonController.drawButton_black != null
                || buttonController.drawButton_blue != null) {
            drawingEventFunction = new DrawingEventFunction(activity);
        }
        if (buttonController.multiDrawingButton != null)
            multiDrawingEventFunction = new MultiDrawingEventFunction(activity);
        if (buttonController.eraseButton != null)
            eraseEventFunction = new EraseEventFunction(activity);
        if (buttonController.pasteButton != null || buttonController.textboxButton != null) {
            stickyAddEventFunction = new StickyAddEventFunction();
        }
        if (buttonController.webSearchButton != null) {
            webSearchEventFunction = new WebSearchEventFunction();
        }
        if (buttonController.importPictureButton != null) {
            importPictureEventFunction = new ImportPictureEventFunction(activity);
        }
        if (buttonController.shareScreenshotToSocialNetworkButton != null) {
            shareScreenshotToSocialNetworkEventFunction = new ShareScreenshotToSocialNetworkEventFunction();
        }
        rectAdjustmentPointEventFunction = new RectAdjustmentPointEventFunction();
        if (buttonController.textboxButton != null)
            editTextEventFunction = new EditTextEventFunction(activity);
        if (buttonController.addRotationObjectButton != null)
            rotationAddEventFunction = new RotationAddEventFunction();
        if (buttonController.addPictureScrollObjectButton != null)
            pictureScrollAddEventFunction = new PictureScrollAddEventFunction();
        if (buttonController.addHyperlinkButton != null)
            addHyperLinkEventFunction = new AddHyperLinkEventFunction(activity);
    }

    /**
     * Must run after initialWhiteBoardEventFunction, setMainLayout and setMotherBoardContainer:
     * the touch listener is multiDrawingEventFunction, and the size comes from the container.
     */
    public void initialMultiDrawingBoard() {
        if (buttonController.multiDrawingButton != null) {
            multiDrawingBoard = new MultiDrawingBoard(activity);
            multiDrawingBoard.setBackgroundColor(Color.WHITE);
            multiDrawingBoard.setVisibility(View.GONE);
            multiDrawingBoard.setOnTouchListener(multiDrawingEventFunction);
            multiDrawController = new MultiDrawController(multiDrawingBoard);
            multiDrawingBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(multiDrawingBoard, multiDrawingBoardParams);
            double Scale;
            // Uses the play mode from Config rather than the playMode field. A double page fits
            // two boards side by side. For example, a 1600x900 container with 600x800 boards gives
            // scaleX 1600/1200 = 1.33 and scaleY 900/800 = 1.125. The smaller one wins, giving
            // 1350x900.
            if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage ||
                    Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
                double scaleX = motherBoardContainer.getLayoutWidth() / (Main.motherBoardWidth * 2.00);
                double scaleY = (double) motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                Scale = Math.min(scaleY, scaleX);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * 2 * Scale);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * Scale);
            } else {
                double scaleY = (double) motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                double scaleX = (double) motherBoardContainer.getLayoutWidth() / (double) Main.motherBoardWidth;
                Scale = Math.min(scaleY, scaleX);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * Scale);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * Scale);
            }
            // Centres the board: in that example, leftMargin is (1600-1350)/2 = 125 and topMargin
            // is 0. These params are the object passed to addView, so setting them after adding
            // still applies to the board.
            multiDrawingBoardParams.leftMargin = (motherBoardContainer.getLayoutWidth() - multiDrawingBoardParams.width) / 2;
            multiDrawingBoardParams.topMargin = (motherBoardContainer.getLayoutHeight() - multiDrawingBoardParams.height) / 2;
        }
    }

    public void setMainLayout(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setNoteSource(boolean isDownloadXml) {
        if (isDownloadXml) {
            this.noteSource = GlobalSetting.NoteSource.download;
        } else {
            this.noteSource = GlobalSetting.NoteSource.local;
        }
    }

    /**
     * On a null list, ProcedureSliceList becomes null but SliceCount keeps its previous value,
     * because the assignment runs before size().
     */
    public void setProcedureSliceList(List<GeneralProcedureSlice> list) {
        try {
            ProcedureSliceList = list;
            SliceCount = ProcedureSliceList.size();
        } catch (NullPointerException ex) {

        }
    }

    public void setAlertDialog(AlertMessage alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setErrorMessageDialog(ErrorMessage errorMessageDialog) {
        this.errorMessageDialog = errorMessageDialog;
    }

    public Bitmap getBackground(int left, int top, int width, int height) {
        Bitmap defaultBackground = LoadAssetsImage.loadBitmap("defaultbg.jpg");
        Bitmap scaledBackground = null;
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            try {
                scaledBackground = Bitmap.createScaledBitmap(defaultBackground, Config.ScreenWidth, Config.ScreenHeight - Config.systemBarHeight, false);
            } catch (OutOfMemoryError ex) {
                Log.d(DEV, "getBackground OutOfMemoryError" + ex.toString());
            }
        } else {
            scaledBackground = Bitmap.createScaledBitmap(defaultBackground, Config.ScreenWidth, Config.ScreenHeight, false);
        }
        if (scaledBackground != null)
            scaledBackground = BitmapOperation.createScaledBitmap(scaledBackground, width, height, true);
        // createScaledBitmap can hand back its source when the size already matches. The original
        // is recycled only when it is a different object, so the bitmap returned is never one that
        // was recycled. When the tablet scaling runs out of memory, scaledBackground stays null and null is
        // returned.
        if (defaultBackground != scaledBackground) {
            defaultBackground.recycle();
        }
        return scaledBackground;
    }

    /**
     * The layout params must hold positive pixel sizes. MATCH_PARENT or WRAP_CONTENT make
     * createBitmap throw, and that ends up as null. RGB_565 keeps no alpha.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap bitmap = null;
        if (Config.createImageWhenLoadViewImage == true) {
            try {
                bitmap = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmap);
                // Measuring and laying out with EXACTLY specs makes the view draw at its params
                // size, even if it has not been laid out on screen.
                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width,
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,
                                View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width,
                        v.getLayoutParams().height);
                v.draw(c);
            } catch (OutOfMemoryError ex) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException ex1) {
                bitmap = null;
            }
        } else {
            // When images are not created here, the view must be a MotherBoard, or this cast
            // throws.
            bitmap = ((MotherBoard) v).getImage();
        }
        return bitmap;
    }

    /**
     * Renders at the view's layout size, then scales by ratio. For example, 800x600 with ratio 0.5
     * gives 400x300. If the scaling step runs out of memory, the unscaled drawing is returned.
     */
    public Bitmap loadBitmapFromView(View v, double ratio) {
        Bitmap bitmap = null;
        if (Config.createImageWhenLoadViewImage == true) {
            try {
                bitmap = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmap);
                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width,
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,
                                View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width,
                        v.getLayoutParams().height);
                v.draw(c);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (v.getLayoutParams().width * ratio),
                        (int) (v.getLayoutParams().height * ratio), false);
            } catch (OutOfMemoryError ex) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException ex1) {
                bitmap = null;
            }
        } else {
            bitmap = ((MotherBoard) v).getImage();
        }
        return bitmap;
    }

    public void setMotherBoardContainer(MotherBoardContainer mbc) {
        motherBoardContainer = mbc;
    }

    /**
     * Maps a page index to its two-page spread. Page 0 sits alone on sheet 0, and sheet n holds
     * pages 2n-1 and 2n. For example, indexes 1 and 2 give sheet 1, and indexes 3 and 4 give sheet
     * 2.
     */
    public int sheetCalculate(int index) {
        int sheet = 0;
        if (index == 0) sheet = 0;
        else if (index % 2 == 1) {
            sheet = index / 2 + 1;
        } else {
            sheet = index / 2;
        }
        return sheet;
    }

    /**
     * Inverse of sheetCalculate: it fills SheetLeftPageIndex and SheetRightPageIndex for a sheet,
     * with -1 marking a side that has no page. For example, with SliceCount 5 and TurnLeft, sheet
     * 2 gives left 3 and right 4, and sheet 3 gives -1 on both sides.
     */
    public void sheetToIndex(int sheet) {
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
            if (sheet == 0) {
                SheetLeftPageIndex = -1;
                SheetRightPageIndex = 0;
            } else if (Config.autoPlayRepeat && sheet == (SliceCount / 2) + 1) {
                SheetLeftPageIndex = -1;
                SheetRightPageIndex = 0;
            } else {
                if (sheet * 2 - 1 < SliceCount) {
                    SheetLeftPageIndex = sheet * 2 - 1;
                } else {
                    SheetLeftPageIndex = -1;
                }
                if (sheet * 2 < SliceCount) {
                    SheetRightPageIndex = sheet * 2;
                } else {
                    SheetRightPageIndex = -1;
                }
            }
        } else {
            // Mirrored layout for the other turn side: the odd page goes on the right and the even
            // page on the left.
            if (sheet == 0) {
                SheetLeftPageIndex = 0;
                SheetRightPageIndex = -1;
            } else {
                if (sheet * 2 - 1 < SliceCount) {
                    SheetRightPageIndex = sheet * 2 - 1;
                } else {
                    SheetRightPageIndex = -1;
                }
                if (sheet * 2 < SliceCount) {
                    SheetLeftPageIndex = sheet * 2;
                } else {
                    SheetLeftPageIndex = -1;
                }
            }
        }
        Log.d("play", "sheetToIndex: sheet=" + sheet + "  SheetLeftPageIndex=" + SheetLeftPageIndex + "  SheetRightPageIndex=" + SheetRightPageIndex);
    }

    /**
     * Returns the shared blank board for a -1 side. That board is null until
     * initialTransparentMotherBoard has run.
     */
    public MotherBoard getRightPage() {
        if (SheetRightPageIndex != -1) {
            return ProcedureSliceList.get(SheetRightPageIndex).motherboard;
        } else {
            return TransparentMotherBoard;
        }
    }

    public MotherBoard getLeftPage() {
        if (SheetLeftPageIndex != -1) {
            return ProcedureSliceList.get(SheetLeftPageIndex).motherboard;
        } else {
            return TransparentMotherBoard;
        }
    }

    /**
     * A 100x100 placeholder board, rescaled to half the container width (one page of a spread) and
     * the full height. Needs motherBoardContainer to be set.
     */
    public void initialTransparentMotherBoard() {
        TransparentMotherBoard = new MotherBoard(activity);
        TransparentMotherBoard.setTag("nullPage");
        TransparentMotherBoard.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TransparentMotherBoard.layoutParams.leftMargin = 0;
        TransparentMotherBoard.layoutParams.topMargin = 0;
        TransparentMotherBoard.layoutParams.width = 100;
        TransparentMotherBoard.layoutParams.height = 100;
        TransparentMotherBoard.originX = 0;
        TransparentMotherBoard.originY = 0;
        TransparentMotherBoard.originW = 100;
        TransparentMotherBoard.originH = 100;
        TransparentMotherBoard.setLayoutParams(TransparentMotherBoard.layoutParams);
        TransparentMotherBoard.reScaling(motherBoardContainer.getContainWidth() / 2, motherBoardContainer.getContainHeight());
    }

    public void reScalingTransparentMotherBoard(int width, int height) {
        if (null != TransparentMotherBoard) {
            TransparentMotherBoard.reScaling(width, height);
        }
    }

    public void loadAndAddSheetPage(int sheet) {
        Log.d("play", "loadAndAddSheetPage");
        sheetToIndex(sheet);
        motherBoardContainer.removeLeftPage();
        motherBoardContainer.removeRightPage();
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage left " + SheetLeftPageIndex);
            motherBoardContainer.addLeftPage(loadPage(SheetLeftPageIndex));
        } else {
            if (TransparentMotherBoard == null) {
                initialTransparentMotherBoard();
                // WatermarkType is dereferenced whenever CheckExpireDay is 2, so it must be set
                // before a blank page is shown.
                if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {
                    TransparentMotherBoard.setCenterWaterMark();
                }
            }
            // One board stands in for every blank side, and Android lets a view have only one
            // parent, so it is detached first. Its parent must be a RelativeLayout for this cast
            // to work.
            if (TransparentMotherBoard.getParent() != null) {
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);
            }
            Log.d("DEV", "loadAndAddSheetPage left null page");
            motherBoardContainer.addLeftPage(TransparentMotherBoard);
            // An empty colour string uses the default background image. Otherwise the string goes
            // to Color.parseColor, and an unparseable value also falls back to the image.
            // bookBackgroundColor must not be null.
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                        getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height)));

            } else {

                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                            getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height)));
                }
            }
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {
                TransparentMotherBoard.showCenterWaterMark();
            }
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage right " + SheetRightPageIndex);
            motherBoardContainer.addRightPage(loadPage(SheetRightPageIndex));
        } else {
            if (TransparentMotherBoard == null) {
                initialTransparentMotherBoard();
            }
            // If the left side of this same sheet was also blank, this takes the shared board back
            // from there, so it ends up on the right.
            if (TransparentMotherBoard.getParent() != null) {
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);
            }
            Log.d("DEV", "loadAndAddSheetPage right null page");
            motherBoardContainer.addRightPage(TransparentMotherBoard);
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                        getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height)));
            } else {

                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                            getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height)));
                }
            }
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {
                // The board is shared, so the watermark shown on a blank left side is hidden again
                // when the same board fills the right side.
                TransparentMotherBoard.hideCenterWaterMark();
            }
        }
        Log.d("play", "end loadAndAddSheetPage");
    }

    /**
     * Loads the pages of a sheet without adding them to the container. Blank sides are skipped.
     */
    public void loadSheetPage(int sheet) {
        sheetToIndex(sheet);
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetLeftPageIndex);
            loadPage(SheetLeftPageIndex);
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetRightPageIndex);
            loadPage(SheetRightPageIndex);
        }
    }

    /**
     * Does nothing while TurnPageEnable is false. The leave record and the interaction state are
     * saved before CurrentSlice changes, so they refer to the page being left.
     */
    public void jumpPage(int index) {
        if (Main.TurnPageEnable) {
            upLoadBooksLeaveTinCan();
            if (!GroupExamHandle.isExamReviseMode())
                recordCurrentPageInteractionObjectStatus();
            if (index >= 0 && index < SliceCount && SliceCount != CurrentSlice) {
                int cIndex = -1;
                if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
                    // This overwrites SheetLeftPageIndex and SheetRightPageIndex as a side effect.
                    // Jumping to a page already on the current spread returns early, after the
                    // leave record has been saved.
                    sheetToIndex(CurrentSheet);
                    if (index == SheetLeftPageIndex || index == SheetRightPageIndex) {
                        return;
                    }
                } else {
                    cIndex = CurrentSlice;
                    if (index == cIndex) {
                        return;
                    }
                }
                // Broadcasts only when sync is enabled and this device is a sender or an
                // observable. The index is sent as a decimal string.
                if (Config.screenSynchronousEnable &&
                        (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
                                GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
                    sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, String.valueOf(index));
                }
                videoFullscreenMode = false;
                Log.i(DEV, "jumpPage to: " + index + "   CurrentSlice: " + CurrentSlice);
                // Set before onPageIndexChange so listeners see the new index.
                CurrentSlice = index;
                motherBoardContainer.jumpPageReset();
                onPageIndexChange();
                if (!Config.turnPageKeepScaleEnable)
                    motherBoardContainer.reStore();
                // Needs motherBoardContainer to be a ViewFlipper: a 450 ms fade out and fade in,
                // with the listener on the incoming animation.
                if (Config.PageTurnEffectSmooth) {
                    ((ViewFlipper) motherBoardContainer).setOutAnimation(AlphaHideAnimation(450));
                    ((ViewFlipper) motherBoardContainer).setInAnimation(AlphaShowAnimation(450));
                    ((ViewFlipper) motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
                    ((ViewFlipper) motherBoardContainer).showNext();
                }
                releaseVideo();
                releaseOrRestoreWhiteBoardObject();
                if (Config.showPageTurnEffect) {
                    pageTurnEffrect.drawBlack();
                }
                upLoadBooksReadTinCan(3, CurrentSlice);
            }
        }
    }

    /**
     * The first slice with a matching identifier wins. With no match, including a null id, it
     * falls back to nextPage. Every sliceIdentifier must be non-null.
     */
    public void jumpPageBySliceIdentifier(String id) {
        int index = -1;
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
            if (ProcedureSliceList.get(i).sliceIdentifier.equals(id)) {
                index = i;
                Log.d("LimitedRangeObject", "jump to page " + index);
                break;
            }
        }
        if (index != -1) {
            jumpPage(index);
        } else {
            nextPage();
        }
    }


	/**
	 * Maps a requested page to a turn or a jump. In doublePage mode, a request for either page of
	 * the next sheet counts as "next". Example with SliceCount 10 and CurrentSlice 1: the next
	 * sheet is 3/4, so targets 3 or 4 call nextPage() and anything else jumps.
	 */
	public void nextPage(int targetPage){
		if(CurrentSlice+1 < SliceCount){
			//若撥放模式為雙頁模式，且targetPage 與 CurrentSlice 對應到同一頁，則視為使用者要求「下一頁」。
			if(playMode == GlobalSetting.PlayMode.doublePage){
				int CurrentSliceTemp = CurrentSlice;
				// Near the end only one page is left, so the step is 1. Example: SliceCount 10 and
				// CurrentSlice 8 give 9, pairing 9 with 10, which is past the last index.
				if(CurrentSliceTemp+2 >= SliceCount){
					CurrentSliceTemp += 1;
				}else{
					CurrentSliceTemp += 2;	//雙頁面時要+2，否則會兩次都落在同一頁面。
				}
				int leftPageIndex = 0;
				int rightPageIndex = 0;
				// Sheets pair an odd left index with the following even right index. Index 0 pairs
				// with -1, so page 0 stands alone.
				if((CurrentSliceTemp)%2==0){
					leftPageIndex = CurrentSliceTemp - 1;
					rightPageIndex = CurrentSliceTemp;
				}else{
					leftPageIndex = CurrentSliceTemp;
					rightPageIndex = CurrentSliceTemp + 1;
				}
				if( targetPage == leftPageIndex || targetPage == rightPageIndex ){
					nextPage();
					return;
				}else{
					jumpPage(targetPage);
					return;
				}		
			}
			
			// Only doublePage takes the pair path above. Every other mode, doublePageExam
			// included, treats only CurrentSlice + 1 as "next".
			if( targetPage != CurrentSlice + 1 ){
				jumpPage(targetPage);
				return;			
			}			
			nextPage();
					
		}else{
			// Already on the last page: asking for it again goes through nextPage(), which shows
			// the last-page toast.
			if( targetPage != SliceCount - 1 ){
				jumpPage(targetPage);
				return;				
			}			
			nextPage();
		}
	}
	
	//依各段落是否允許滑動換頁，決定是否進行下一頁。
	public void nextPageWithCustomBehavior(){
		GeneralProcedureSlice leftPage,rightPage;
		boolean leftEnableNextPage, rightEnableNextPage;
		//雙頁閱覽及雙頁考試共用模式，評量範圍為兩頁。
		if(Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam){
			if(SheetLeftPageIndex>=0 && SheetLeftPageIndex < ProcedureSliceList.size()){
				leftPage = ProcedureSliceList.get(SheetLeftPageIndex);
			}else{
				leftPage = null;
			}

			if(SheetRightPageIndex>=0 && SheetRightPageIndex < ProcedureSliceList.size()){
				rightPage = ProcedureSliceList.get(SheetRightPageIndex);
			}else{
				rightPage = null;
			}
			
			if(leftPage!=null && leftPage.SwipeToNextSliceEnable == false){
				leftEnableNextPage = false;
			}else{
				leftEnableNextPage = true;
			}

			if(rightPage!=null && rightPage.SwipeToNextSliceEnable == false){
				rightEnableNextPage = false;
			}else{
				rightEnableNextPage = true;
			}
			
			//兩頁都可以翻才換頁。
			if(leftEnableNextPage && rightEnableNextPage){
				nextPage();		//CurrentSlice會在這裡面增加。
			}else{
				Log.d(DEV,"Disable to next page on double page mode.");
			}
		}else{
			// Indexes ProcedureSliceList directly, so CurrentSlice must be within the list here.
			if( ProcedureSliceList.get(CurrentSlice).SwipeToNextSliceEnable == true ){
				nextPage();		//CurrentSlice會在這裡面增加
			}else{
				Log.d(DEV,"Disable to next page on single page mode.");
			}
		}
		
	}

	public void nextPage(){
		Log.d(DEV,"nextPage "+CurrentSlice);
		// Ignored during fullscreen video and while a turn effect is still flipping, so a second
		// swipe cannot start another turn mid-animation.
		if(videoFullscreenMode){
			return;
		}else if(Config.showPageTurnEffect && pageTurnEffrect.isFliping()==true){
			return;
		}

		if(Main.TurnPageEnable)
		{
			Log.d("play",(CurrentSlice+1)+" vs   SliceCount = "+ SliceCount);
			if(CurrentSlice+1 < SliceCount){
				// Must run before CurrentSlice changes: the upload and the recorded state belong
				// to the page being left, and the state is stored under the CurrentSlice key.
				upLoadBooksLeaveTinCan();
				if(GroupExamHandle.isExamReviseMode() == false)	recordCurrentPageInteractionObjectStatus();

				if(Config.turnPageKeepScaleEnable == false) motherBoardContainer.reStore();
				else Main.ScrollView.moveToLeft_Top();

				if( playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam ){	//雙頁模式			
					// On the last pair only one page remains, so the step is 1 and one page is
					// reported. Otherwise both newly shown pages are reported. Forward turns pass
					// 1 and backward turns pass 2.
					if(CurrentSlice+2 >= SliceCount){
						CurrentSlice++;
						upLoadBooksReadTinCan(1, CurrentSlice);
					}else{
						CurrentSlice += 2;
						upLoadBooksReadTinCan(1, CurrentSlice-1);
						upLoadBooksReadTinCan(1, CurrentSlice);
					}


					if( Config.doubleCanExam){
						// With doubleCanExam an even result is pulled back to the odd left index.
						// Example: going from 0 by 2 gives 2, which becomes 1.
						if( CurrentSlice % 2 == 0 )	CurrentSlice--;	//考試模式只顯示左邊頁面        
						if( CurrentSlice < 0 ) CurrentSlice = 0;	//例外狀況，避免index為負。
					}
					// Broadcasts only after the index has moved, so listeners receive the new
					// page. This device must be the sync sender or observable.
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
					}

					Log.d("play","Page CurrentSlice = "+CurrentSlice+"  SliceCount = "+SliceCount);
					// The turn effect runs only at scale 1. Zoomed views fall through to the plain
					// or ViewFlipper change.
					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
						}else{
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}
					}
					//翻頁效果
					else{
						// The index has already moved, but the sheet number did not change, so
						// only the last-page toast is shown and no redraw happens.
						if(CurrentSheet == sheetCalculate(CurrentSlice)){ //最後一頁
							new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
						}else if( Config.PageTurnEffectSmooth){ //書頁翻轉效果
							onPageIndexChange();
							((ViewFlipper)motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
							((ViewFlipper)motherBoardContainer).setInAnimation(inFromRightAnimation(450));
							((ViewFlipper)motherBoardContainer).showNext();
						}else{
							onPageIndexChange();
						}
					}
				}else{			//單頁模式
					CurrentSlice++;
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
					}
					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						Log.d("play","Config.showPageTurnEffect");
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
							Log.d("play","PageTurnSide.rightToLeft  CurrentSlice = "+CurrentSlice);
						}else{
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}
					}else if( Config.PageTurnEffectSmooth ){
						onPageIndexChange();
						((ViewFlipper)motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
						((ViewFlipper)motherBoardContainer).setInAnimation(inFromRightAnimation(450));
						((ViewFlipper)motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
						((ViewFlipper)motherBoardContainer).showNext();
					}else{
						onPageIndexChange();
					}
					// In single-page mode the read upload comes after the view change. In
					// double-page mode it comes before the broadcast.
					upLoadBooksReadTinCan(1, CurrentSlice);
				}
			}else{
				if( playState != GlobalSetting.PlayState.play ){
					Log.d(DEV,"CurrentSlice="+CurrentSlice);
				}
				new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
			} 
		}
	}
	
	/**
	 * Mirror of nextPage(int). Example: CurrentSlice 5 gives the previous sheet 3/4. CurrentSlice
	 * 1 steps back only 1, to 0, which pairs with -1.
	 */
	public void prevPage(int targetPage){
		if(CurrentSlice - 1 >= 0){
			//若撥放模式為雙頁模式，且targetPage 與 CurrentSlice 對應到同一頁，則視為使用者要求「上一頁」。
			if(playMode == GlobalSetting.PlayMode.doublePage){
				int CurrentSliceTemp = CurrentSlice;
				if(CurrentSliceTemp-2 < 0){
					CurrentSliceTemp -= 1;
				}else{
					CurrentSliceTemp -= 2;	//雙頁面時要-2，否則會兩次都落在同一頁面。
				}
				int leftPageIndex = 0;
				int rightPageIndex = 0;
				if((CurrentSliceTemp)%2==0){
					leftPageIndex = CurrentSliceTemp - 1;
					rightPageIndex = CurrentSliceTemp;
				}else{
					leftPageIndex = CurrentSliceTemp;
					rightPageIndex = CurrentSliceTemp + 1;
				}
				if( targetPage == leftPageIndex || targetPage == rightPageIndex ){
					prevPage();	//CurrentSlice會在這裡面減少
					return;							
				}else{
					jumpPage(targetPage);
					return;
				}		
			}

			if( targetPage != CurrentSlice - 1 ){
				jumpPage(targetPage);
				return;			
			}			
			prevPage();
					
		}else{
			// On page 0 a request for page 0 does nothing and shows no first-page toast. Any other
			// target jumps.
			if( targetPage != 0 ){
				jumpPage(targetPage);
				return;				
			}						
		}
	}

	//依各段落是否允許滑動換頁，決定是否進行上一頁。
	public void prevPageWithCustomBehavior(){
		GeneralProcedureSlice leftPage,rightPage;
		boolean leftEnableNextPage, rightEnableNextPage;
		//雙頁閱覽及雙頁考試共用模式，評量範圍為兩頁。
		if(Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam){
			if(SheetLeftPageIndex>=0 && SheetLeftPageIndex < ProcedureSliceList.size()){
				leftPage = ProcedureSliceList.get(SheetLeftPageIndex);		
			}else{
				leftPage = null;
			}

			if(SheetRightPageIndex>=0 && SheetRightPageIndex < ProcedureSliceList.size()){
				rightPage = ProcedureSliceList.get(SheetRightPageIndex);		
			}else{
				rightPage = null;
			}
			
			if(leftPage!=null && leftPage.SwipeToPrevSliceEnable == false){
				leftEnableNextPage = false;
			}else{
				leftEnableNextPage = true;
			}

			if(rightPage!=null && rightPage.SwipeToPrevSliceEnable == false){
				rightEnableNextPage = false;
			}else{
				rightEnableNextPage = true;
			}
			
			//兩頁都可以翻才換頁。
			if(leftEnableNextPage && rightEnableNextPage){
				prevPage();		//CurrentSlice會在這裡面減少。
			}else{
				Log.d(DEV,"Disable to previous page on double page mode.");
			}
		}else{
			if( currentProcedureSlice().SwipeToPrevSliceEnable == true ){
				prevPage();		//CurrentSlice會在這裡面減少
			}else{
				Log.d(DEV,"Disable to previous page on single page mode.");
			}
		}
		
	}
	
	public void prevPage(){
		if(videoFullscreenMode){
			return;
		}else if(Config.showPageTurnEffect && pageTurnEffrect.isFliping()==true){
			return;
		}

		if(Main.TurnPageEnable)
		{
			if(CurrentSlice-1 >= 0 ){
				upLoadBooksLeaveTinCan();
				if(GroupExamHandle.isExamReviseMode() == false)	recordCurrentPageInteractionObjectStatus();

				// Unlike nextPage(), keeping the scale does not scroll the view back to the top
				// left here.
				if(Config.turnPageKeepScaleEnable == false) motherBoardContainer.reStore();

				if( playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam ){	//雙頁模式
					
					// No doubleCanExam adjustment is made on backward turns.
					if(CurrentSlice-2 < 0){
						CurrentSlice--;	
						upLoadBooksReadTinCan(2, CurrentSlice);
					}else{
						CurrentSlice -= 2;
						upLoadBooksReadTinCan(2, CurrentSlice);
						upLoadBooksReadTinCan(2, CurrentSlice+1);
					}
					
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
					}

					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}else{
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
						}
					}else{
						if(CurrentSheet == sheetCalculate(CurrentSlice)){ //第一頁
							// Falls back to a built-in text when StringsDic has no firstPageAlert
							// entry.
							new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");
						} else if( Config.PageTurnEffectSmooth ){
							onPageIndexChange();
							((ViewFlipper)motherBoardContainer).setOutAnimation(outToRightAnimation(450));
							((ViewFlipper)motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
							((ViewFlipper)motherBoardContainer).showNext();
						}else{
							onPageIndexChange();
						}
					}
				}else{	//單頁模式
					CurrentSlice--;
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
					}
					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}else{
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
						}
					}else if( Config.PageTurnEffectSmooth ){
						onPageIndexChange();
						((ViewFlipper)motherBoardContainer).setOutAnimation(outToRightAnimation(450));
						((ViewFlipper)motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
						((ViewFlipper)motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
						((ViewFlipper)motherBoardContainer).showPrevious();
					} else{
						onPageIndexChange();
					}	
					upLoadBooksReadTinCan(2, CurrentSlice);
				}
			}else{
				new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");
			}
		}
		
	}
	
	/**
	 * Builds the state map for the page at CurrentSlice and stores it in GroupExamHandle under
	 * that index as a string. Callers invoke it before changing CurrentSlice.
	 */
	void recordCurrentPageInteractionObjectStatus(){
		HashMap<String, Object> recordedInteractionObjectStateList = new HashMap<>();
		if(currentProcedureSlice().FormatterType.equals( "Hamastar.Project.MouseDragDropProcedureSliceFormatter" ) ){	//導線作答或互動移動圖片作答，把最新資料即時儲存
			// The copy is taken first, so the stored connector map survives the clear on the next
			// line.
			HashMap<String, String> drawLineRelativeHashMap = new HashMap<String, String>( ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap );
			recordedInteractionObjectStateList.put("connectorList", drawLineRelativeHashMap);

			ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap.clear();	//紀錄完連線資訊就可以清除


			//記錄互動物件的即時位置
			if( ((MouseDragDropProcedureSlice)ProcedureSliceList.get(CurrentSlice)).hasInteractiveTouchRectangleObjectWithPicture() ){
				// Merges the live drag positions into draggedObjectLocation, skipping null values.
				// That map is stored as is, not copied.
				HashMap<String, String> draggedObjectInformation = ProcedureSliceList.get(CurrentSlice).draggedObjectInformation;
				Iterator<String> tempIterator = draggedObjectInformation.keySet().iterator();
				while( tempIterator.hasNext() ){
					String tempImageIdentifier = tempIterator.next();
					String imageObjectLocationData = draggedObjectInformation.get(tempImageIdentifier);
					if( imageObjectLocationData != null )	ProcedureSliceList.get(CurrentSlice).draggedObjectLocation.put(tempImageIdentifier, imageObjectLocationData  );
				}

				recordedInteractionObjectStateList.put("movingPictureLocationList", ProcedureSliceList.get(CurrentSlice).draggedObjectLocation);
			}



		}

		if(currentProcedureSlice().FormatterType.equals( "Hamastar.Project.InteractiveProcedureSliceFormatter" ) ){	//互動填空答案記錄
			recordedInteractionObjectStateList.put("InputAnswer", ProcedureSliceList.get(CurrentSlice).userAnswer);
		}


		if(currentProcedureSlice().interactionObjectList != null){
			for(int i=0; i<currentProcedureSlice().interactionObjectList.size(); i++){
				// Object identifiers share this map with the fixed keys "connectorList",
				// "movingPictureLocationList" and "InputAnswer". An identifier equal to one of
				// them overwrites that entry.
				InteractionObject temp = currentProcedureSlice().interactionObjectList.get(i);
				if(temp.getCorrect()){
					recordedInteractionObjectStateList.put(temp.getIdentifier(), true);
				}else{
					recordedInteractionObjectStateList.put(temp.getIdentifier(), false);
				}

			}

			for(int i=0; i<currentProcedureSlice().interactionObjectList.size(); i++){
				InteractionObject temp = currentProcedureSlice().interactionObjectList.get(i);
				if(temp instanceof InteractionObject){
					// For drag-drop pages only connector objects count. Other objects on such a
					// page leave notGroupWrongList unchanged.
					if(currentProcedureSlice() instanceof MouseDragDropProcedureSlice){
						if(temp instanceof ConnectorObject){	//此處為連接節點
							// The first wrong object replaces the page's entry with its
							// Description and stops the scan. A correct one writes "Correct" only
							// when no entry exists, so an entry already written by an earlier call
							// is kept.
							if( !temp.getCorrect() ){	//(有錯誤)
								if(GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
									GroupExamHandle.notGroupWrongList.remove(""+CurrentSlice);
								}
								GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, currentProcedureSlice().Description);	//(錯誤頁面加進去)
								break;
							}else{	//(正確)
								if(!GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
									GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, "Correct");	//(代表目前沒有錯誤)
								}
							}
						}
					}else if(temp instanceof InteractiveTouchRectangleObject || temp instanceof InteractiveInputRectangleObject){//此處為互動/填空物件
						if( !temp.getCorrect() ){	//(有錯誤)
							if(GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.remove(""+CurrentSlice);
							}
							GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, currentProcedureSlice().Description);	//(錯誤頁面加進去)
							break;
						}else{	//(正確)
							if(!GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, "Correct");	//(代表目前沒有錯誤)
							}
						}
					}else {	//此處為其他會有得分與否的物件
						if(temp.getCorrect()){
							if(GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.remove(""+CurrentSlice);
							}
							GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, currentProcedureSlice().Description);
							break;
						}else{
							if(!GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, "Correct");
							}
						}
					}
				}
			}			
		}

		HashMap<String, HashMap> allProcduresliceInteractionObjectList = GroupExamHandle.getAllProcduresliceInteractionObjectList();
		// The page's previous entry is replaced by this call's map.
		if(allProcduresliceInteractionObjectList.containsKey(""+CurrentSlice)){
			allProcduresliceInteractionObjectList.remove(""+CurrentSlice);
			allProcduresliceInteractionObjectList.put(""+CurrentSlice, recordedInteractionObjectStateList);
		}else{
			allProcduresliceInteractionObjectList.put(""+CurrentSlice, recordedInteractionObjectStateList);
		}
	}

	public MotherBoard loadPage(int index,Handler loadBackgroundFinishHandler){
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
		generalProcedureSlice.loadBackgroundFinishHandler = loadBackgroundFinishHandler;					
		generalProcedureSlice.initial(index);
	
		return generalProcedureSlice.motherboard;
	}
	
	public MotherBoard loadPage(int index){
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
		// Cleared so that a handler left by an earlier loadPage(index, handler) call on this slice
		// is not kept.
		generalProcedureSlice.loadBackgroundFinishHandler = null;					
		generalProcedureSlice.initial(index);
	
		return generalProcedureSlice.motherboard;
	}
	
	public MotherBoard loadPageWithoutWBObj(int index){	//初始頁面，但不初始白板物件
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
			
		generalProcedureSlice.loadBackgroundFinishHandler = null;					
		
		generalProcedureSlice.initialWithoutWBObj(index);
	
		return generalProcedureSlice.motherboard;
	}
	
	public void loadPageWBObj(int index){	//只初始頁面的白板物件
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
		generalProcedureSlice.loadBackgroundFinishHandler = null;					
		
		generalProcedureSlice.initialWhiteboardObject();
	}


    public void changeMode(GlobalSetting.PlayMode pm) {
        // Playback is stopped before the mode switch and resumed below only if the state was play.
        stop();
        playMode = pm;
        motherBoardContainer.ChangeMode(playMode);
        if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
            initDoublePage();
        } else {
            initSinglePage();
        }
        Log.e("playState", playState.toString());
        if (playState == GlobalSetting.PlayState.play) {
            play();
        } else {
            // When not playing, only the hint page-number view is refreshed for the new layout.
            adjustHintLayout();//重新設定提醒頁碼View
        }
    }

    public void InitialChangeMode(GlobalSetting.PlayMode pm) {
        // Stopping is skipped under AutoPlayAtStar so the start-up playback is not cut off.
        if (!AutoPlayAtStar) {
            stop();
        }

        playMode = pm;
        Log.d(DEV, "InitialChangeMode playMode=" + playMode);
        motherBoardContainer.ChangeMode(playMode);

            /*第一次進入時，清空影片及View */
        releaseVideo();
        releaseOrRestoreWhiteBoardObject();     //第一次進入清空所有WhiteBoardObject

        Log.d(DEV, "InitialChangeMode after autoExam playMode=" + playMode);

        if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
            initDoublePage();
        } else {
            initSinglePage();
        }
        // autoExam runs after the pages exist, and ReleasePage trims the pages outside the window
        // afterwards.
        autoExam();
        ReleasePage();
        if (autoplaybgmusic || playState == GlobalSetting.PlayState.play) {//自動撥放時，啟動背景音樂
            if (GlobalSetting.backgroundMusicEnable) {
                setBackgroundMusic();
                backgroundMusicController.turnOnSound();
            }
            mediaEventFunction.removeCallbacks();
        }
        if (playState == GlobalSetting.PlayState.play) {
            play();
        }
        playMovie();
        imageCache.releaseMemory();
    }

    public void updateByConfigurationChanged(GlobalSetting.PlayMode pm, boolean needReLoad) {
        // Unlike changeMode, playback is not stopped here. Pages are rebuilt only when needReLoad
        // is true.
        playMode = pm;

        motherBoardContainer.ChangeModeUpdate(playMode, needReLoad);        //控制是否刷新WhiteBoard View
        //重設整本書觸控大小
        motherBoardContainer.reSizeBook(1.0);

        if (needReLoad) {
            // The touch state is kept across the page rebuild, put back afterwards and then
            // reapplied through adjustTouchState.
            GlobalSetting.CurrentTouchState tempCurrentTouchState = Main.controller.currentTouchState;
            if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
                initDoublePage();
            } else {
                initSinglePage();
            }
            Main.controller.currentTouchState = tempCurrentTouchState;
            Main.controller.adjustTouchState();
        }

    }

    public void initDoublePage() {
        ReleaseAllPage();
        CurrentSheet = sheetCalculate(CurrentSlice);

        // Neighbouring sheets are only loaded. The current sheet is the one added to the view.
        loadSheetPage(CurrentSheet - 1);
        loadSheetPage(CurrentSheet + 1);
        loadAndAddSheetPage(CurrentSheet);

    }

    public void initSinglePage() {
        ReleaseAllPage();

        // A pending InteractSlice takes over CurrentSlice once and is reset to -1, so a later
        // rebuild keeps the page the user is on.
        if (InteractSlice != -1) {
            CurrentSlice = InteractSlice;
            InteractSlice = -1;
        }
        Log.d("rotate", "CurrentSlice=" + CurrentSlice + "   InteractSlice=" + InteractSlice);

        motherBoardContainer.removeRightPage();
        motherBoardContainer.removeLeftPage();
        Log.d(DEV, "initSinglePage CurrentSlice=" + CurrentSlice);
        //是否快讀時不可觸控白版物件
        if (Config.loadCurrentWhiteboardObjectEnable) {
            // With whiteboard-object loading on, only the pages bufferPage away are preloaded,
            // without their whiteboard objects. Nothing is preloaded when bufferPage is 0. For
            // example, slice 5, bufferPage 2 and SliceCount 10 load 3 and 7.
            if (Config.bufferPage != 0) {
                if ((CurrentSlice - Config.bufferPage) >= 0) {
                    Log.d(DEV, "loadPage " + (CurrentSlice - Config.bufferPage));
                    if (Config.loadCurrentWhiteboardObjectEnable) {
                        loadPageWithoutWBObj(CurrentSlice - Config.bufferPage);
                    } else {
                        loadPage(CurrentSlice - 1);
                    }
                }
                if ((CurrentSlice + Config.bufferPage) < SliceCount) {
                    Log.d(DEV, "loadPage " + (CurrentSlice + Config.bufferPage));
                    if (Config.loadCurrentWhiteboardObjectEnable) {
                        loadPageWithoutWBObj(CurrentSlice + Config.bufferPage);
                    } else {
                        loadPage(CurrentSlice + 1);
                    }
                }
            }
        } else {
            if ((CurrentSlice - 1) >= 0) {
                Log.d(DEV, "loadPage " + (CurrentSlice - 1));
                loadPage(CurrentSlice - 1);
            }
            if ((CurrentSlice + 1) < SliceCount) {
                Log.d(DEV, "loadPage " + (CurrentSlice + 1));
                loadPage(CurrentSlice + 1);
            }
        }

        if (playState == GlobalSetting.PlayState.play && CurrentSlice == SliceCount) {
            Log.d("DEV", "New loadPage 0");
        }
        // The current page is loaded last and is the only one added to the container.
        motherBoardContainer.addPage(loadPage(CurrentSlice));

        if (playState.equals(GlobalSetting.PlayState.play)) {
            if (GlobalSetting.backgroundMusicEnable) {
                setBackgroundMusic();
                backgroundMusicController.turnOnSound();
            }
            mediaEventFunction.removeCallbacks();
            play();
        }


        Log.d(DEV, "initSinglePage");
        autoPlayAnimation();
        startAction();
    }

    public void resetInteraction() {
        DebugMessage.functionLog(DEV, "resetInteraction");
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
            ProcedureSliceList.get(i).resetInteraction();
        }
    }

    public void ReleasePage() {
        if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
            sheetToIndex(CurrentSheet);
            for (int i = 0; i < ProcedureSliceList.size(); i++) {
                if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
                    // Pages more than bufferPage*2 outside the shown sheet are released. For
                    // example, left 10, right 11 and bufferPage 1 release every slice below 8 and
                    // above 13. A side index of -1 means that side has no page, and its bound is
                    // ignored.
                    if ((SheetLeftPageIndex != -1 && i < (SheetLeftPageIndex - (Config.bufferPage * 2)))
                            || (SheetRightPageIndex != -1 && i > (SheetRightPageIndex + (Config.bufferPage * 2)))) {
                        // With autoPlayRepeat on and the sheet showing the last slice, slice 0
                        // stays loaded, since it is the slice a repeat returns to.
                        if ((SheetLeftPageIndex == ProcedureSliceList.size() - 1 || SheetRightPageIndex == ProcedureSliceList.size() - 1) && Config.autoPlayRepeat) {
                            if (i != 0) {
                                ProcedureSliceList.get(i).release();
                            }
                        } else {
                            ProcedureSliceList.get(i).release();
                        }

                    }
                } else {
                    // Same window with the bounds mirrored, because for this turn side the left
                    // index is the higher one.
                    if ((SheetLeftPageIndex != -1 && i > (SheetLeftPageIndex + (Config.bufferPage * 2)))
                            || (SheetRightPageIndex != -1 && i < (SheetRightPageIndex - (Config.bufferPage * 2)))) {
                        ProcedureSliceList.get(i).release();
                    }
                }

            }
        } else {
            if (Config.loadCurrentWhiteboardObjectEnable) {
                for (int i = 0; i < ProcedureSliceList.size(); i++) {
                    // Only the current slice stays loaded while whiteboard-object loading is on.
                    if (i < CurrentSlice || i > CurrentSlice) {
                        ProcedureSliceList.get(i).release();
                    }
                }
            } else {
                for (int i = 0; i < ProcedureSliceList.size(); i++) {
                    // Keeps CurrentSlice ± bufferPage. For example, slice 5 with bufferPage 2
                    // keeps slices 3 to 7.
                    if (i < CurrentSlice - Config.bufferPage || i > CurrentSlice + Config.bufferPage) {
                        ProcedureSliceList.get(i).release();
                    }
                }
            }
        }
    }

    public void release() {
        if (Config.bookCountEnable) {
            new BookReadCountThreadV2(activity, Main.startBookTime);
        }

        if (Config.isExecutiveYuan) {
            saveUserCreateObject(true);
        }


        if (Config.SenserEnable) {
            sensorObject.stopSensor();
        }

        if (Config.useMicroPhone) {
            audioObject.stop();
            // The microphone object is dropped after stopping and is not reused.
            audioObject = null;
        }

        if (GlobalSetting.webCamView != null) {
            GlobalSetting.webCamView.release();
            GlobalSetting.webCamView = null;
        }

        if (unsavedExternalUserCreateObjectList != null) {

            // A true result steps i back so the same index is checked again. The walk expects the
            // delete to have taken that entry out of the list.
            for (int i = 0; i < unsavedExternalUserCreateObjectList.size(); i++) {
                if (deleteUnsavedUserCreateObject(unsavedExternalUserCreateObjectList.get(i))) {
                    i--;
                }
            }
            unsavedExternalUserCreateObjectList.clear();
            unsavedExternalUserCreateObjectList = null;
        }

        QuestionBaseDictionary = null;
        questionList = null;
        singleRowMenuAdapter = null;

        if (motherBoardContainer != null) {
            motherBoardContainer.removeAllViews();
            motherBoardContainer = null;
        }

        // Each player is stopped in its own try, so one missing or failing player does not keep
        // the others from stopping.
        try {
            backgroundMusicController.SoundPlayer.stop();
        } catch (Exception e) {
            Log.e(DEV, "onKeyDown  Exception\n" +
                    "controller.backgroundMusicController.SoundPlayer e=" + e.toString());
        }
        try {
            mediaPlayController.SoundPlayer.stop();
        } catch (Exception e) {
            Log.e(DEV, "onKeyDown  Exception\n" +
                    "controller.mediaPlayController.SoundPlayer e=" + e.toString());
        }
        try {
            additionMusicController.SoundPlayer.stop();
        } catch (Exception e) {
            Log.e(DEV, "onKeyDown  Exception\n" +
                    "controller.additionMusicController.SoundPlayer e=" + e.toString());
        }


        // Static flags are reset so the next opened book starts from defaults.
        GlobalSetting.CheckExpireDay = -1;
        Config.examinesRecord = false;
        GlobalSetting.isRandomQuestion = false;

        onDestroy();
        // ReleaseAllPage has to run before FinishAllList, which sets ProcedureSliceList to null;
        // in the other order ReleaseAllPage would only hit its own catch and release nothing.
        ReleaseAllPage();
        FinishAllList();

        if (recordOperation != null) {
            recordOperation.release();
            recordOperation = null;
        }

        if (Main.ScrollView != null) {
            Main.ScrollView.removeAllViews();
            Main.ScrollView = null;
        }
        if (teachingCloudController != null
                && teachingCloudController.studentAnswerStateView != null) {
            teachingCloudController.studentAnswerStateView.stopGetNonAnswerStudentListThread();
        }
        if (interactiveTouchRectangleAlphaObjectList != null) {
            interactiveTouchRectangleAlphaObjectList.clear();
            interactiveTouchRectangleAlphaObjectList = null;
        }
        if (Main.controller.countingDownLayout != null) {
            Main.controller.countingDownLayout.stopTimer();
        }
        if (goezbController != null) {
            goezbController.release();
            goezbController = null;
        }
        if (allStickyObjectSizeBeforeChangeOrient != null) {
            allStickyObjectSizeBeforeChangeOrient.clear();
            allStickyObjectSizeBeforeChangeOrient = null;
        }

        System.gc();
    }

    /*
        釋放尚未儲存的使用者建立物件，回傳是否為外部檔案
    * */
    public boolean deleteUnsavedUserCreateObject(UserCreateObject userCreateObject) {

        imageSection.removeView((View) userCreateObject);
        boolean isExternalFile = deleteExternalSourceFile(userCreateObject);
        if (imageSection.userCreateObjectList.contains(userCreateObject)) {
            imageSection.userCreateObjectList.remove(userCreateObject);
        }

        if (imageSection.whiteboardObjectDictionaryArray != null) {
            for (int i = 0; i < imageSection.whiteboardObjectDictionaryArray.size(); i++) {
                String tempIdentifier = null;
                // Entries without an Identifier never match.
                if (imageSection.whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
                    tempIdentifier = imageSection.whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
                }
                if (tempIdentifier != null && tempIdentifier.equals(userCreateObject.getIdentifier())) {
                    imageSection.whiteboardObjectDictionaryArray.remove(i);
                    break;
                }
            }
        }

        try {
            // A failure while erasing is ignored, so the return value depends only on the file
            // deletion.
            userCreateObject.erase();
        } catch (Exception e) {
        }

        return isExternalFile;
    }


    public void ReleaseAllPage() {
        try {
            Log.d(DEV, "ReleaseAllPage");
            // Any exception, including a null list after FinishAllList, is swallowed, and the
            // slices after the failing one stay unreleased.
            for (int i = 0; i < ProcedureSliceList.size(); i++) {
                ProcedureSliceList.get(i).release();
            }
        } catch (Exception e) {
        }
    }

    public void FinishAllList() {
        try {
            Log.d(DEV, "FinishAllList");
            for (int i = 0; i < ProcedureSliceList.size(); i++) {
                ProcedureSliceList.get(i).clearAllList();
                ProcedureSliceList.get(i).releaseAllList();
            }
            ProcedureSliceList.clear();
            // From here on ProcedureSliceList and thumbnailView are null. ReleaseAllPage survives
            // that through its catch, but resetInteraction and ReleasePage would throw.
            ProcedureSliceList = null;
            if (wrongQuestionView != null) {
                wrongQuestionView.release();
            }
            wrongQuestionView = null;
            if (examRevisedView != null) {
                examRevisedView.release();
            }
            examRevisedView = null;
            countingDownLayout = null;

            // Views that are not a RelativeLayout are passed over through the ClassCastException
            // catch.
            for (View view : thumbnailView.values()) {
                try {
                    if (view != null) {
                        ((RelativeLayout) view).removeAllViews();
                    }
                } catch(ClassCastException e) {
                }

            }
            thumbnailView.clear();
            thumbnailView = null;
        } catch (Exception e) {
            Log.e(DEV, "Exception: " + e.toString());
        }
    }

	
	
	
	//SinglePage effect
    public void onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side){
        // Buttons stay disabled from here until onPageIndexChangeStart enables them again, so no
        // second page change can start mid-turn.
        this.buttonController.setEnableButton(false);
        this.releaseVideo();
        this.releaseOrRestoreWhiteBoardObject();
        Bitmap v1_bitmap = null;
        Bitmap v2_bitmap = null;
        Bitmap v3_bitmap = null;
        Bitmap v4_bitmap = null;
        if(side== GlobalSetting.PageTurnSide.rightToLeft){
            int pageIndex;
            if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
            	pageIndex=this.CurrentSlice-1;
            }else{
            	pageIndex=this.CurrentSlice+1;
            }
            // With repeat autoplay running, turning before the first slice wraps to the last one.
            // For example, with 10 slices an index of -1 becomes 9. No other index is wrapped.
            if (Config.autoPlayRepeat&&playState==GlobalSetting.PlayState.play&&pageIndex==-1){
            	pageIndex=SliceCount-1;
            }
            Bitmap bitmap;
            Log.d("DEV", "loadBitmapFromView Page "+pageIndex);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&pageIndex==0)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&pageIndex==SliceCount-1))){
                    	Matrix matrix = new Matrix();
                    	// Scales a half-page end slice to half the container width and the full
                    	// container height. For example, a 600x400 bitmap in a 1200x800 container
                    	// gets a scale of 1200/2/600 = 1.0 across and 800/400 = 2.0 down.
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v1_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	// Splits the page into right and left halves at width/2. For example, an
                    	// 800-wide bitmap gives two 400-wide strips starting at x=400 and x=0. On
                    	// an odd width such as 801, integer division leaves the last column out.
                    	v1_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v2_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        			if (Config.ImageSectionBackgroundGIFenable){
        				gifImageCache.releaseMemory();
        			}
        		}
            }
            Log.d("DEV", "loadBitmapFromView Page "+this.CurrentSlice);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&CurrentSlice==SliceCount-1)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&CurrentSlice==0))){
                    	Matrix matrix = new Matrix();
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v3_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	v3_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v4_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        		}
            }
        }else{
        	int pageIndex;
        	if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
        		pageIndex = this.CurrentSlice + 1;
            }else{
            	pageIndex = this.CurrentSlice - 1;
            }
            Bitmap bitmap;
            Log.d("DEV", "loadBitmapFromView Page "+pageIndex);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&pageIndex==SliceCount-1)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&pageIndex==0))){
                    	Matrix matrix = new Matrix();
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v1_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	v1_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v2_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        		}
            }
            Log.d("DEV", "loadBitmapFromView Page "+this.CurrentSlice);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&CurrentSlice==0)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&CurrentSlice==SliceCount-1))){
                    	Matrix matrix = new Matrix();
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v3_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	v3_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v4_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        		}
            }
        }
        // Pages are hidden so that only the turn images are visible while flipping is true.
        motherBoardContainer.setPageVisibility(View.INVISIBLE);
        this.pageTurnEffrect.setTurnPageImage(v1_bitmap, v2_bitmap, v3_bitmap, v4_bitmap);
        this.pageTurnEffrect.flipping = true;
        this.pageTurnEffrect.side = side;
        this.pageTurnEffrect.flip(true);
    }
	
	//DoublePage effect
    public void onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side){
        // A flip is animated only when the target slice sits on a different sheet. A move within
        // the same sheet goes straight to onPageIndexChange with no turn images.
        if (CurrentSheet != this.sheetCalculate(CurrentSlice)){
        	this.buttonController.setEnableButton(false);
            Bitmap leftLeaf = null;
            Bitmap rightLeaf = null;
            Bitmap leftFrontLeaf = null;
            Bitmap rightBackLeaf = null;
            if(side== GlobalSetting.PageTurnSide.rightToLeft){
            	// The old sheet's pages must be captured before sheetToIndex moves
            	// SheetLeftPageIndex and SheetRightPageIndex. The two captures after it then read
            	// the new sheet, so swapping these steps would give the animation the wrong faces.
            	leftLeaf = this.loadBitmapFromView(getRightPage());
            	rightLeaf = this.loadBitmapFromView(getLeftPage());
            	if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
            		this.sheetToIndex(CurrentSheet+1);
                }else{
                	this.sheetToIndex(CurrentSheet-1);
                }
            	this.releaseVideo();
            	this.releaseOrRestoreWhiteBoardObject();
            	leftFrontLeaf = this.loadBitmapFromView(getLeftPage());
            	rightBackLeaf = this.loadBitmapFromView(getRightPage());
                // A right page index of -1 after moving marks a sheet with no right page, so that
                // side is removed rather than left showing an old page.
                if (SheetRightPageIndex==-1){
                    motherBoardContainer.removeRightPage();
                }
            }else{
            	Log.d("DEV", "loadBitmapFromView Page "+this.SheetLeftPageIndex);
           	 	leftLeaf = this.loadBitmapFromView(getLeftPage());
           	 	Log.d("DEV", "loadBitmapFromView Page "+this.SheetRightPageIndex);
                rightLeaf = this.loadBitmapFromView(getRightPage());
           	 	if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
           	 		this.sheetToIndex(CurrentSheet-1);
                }else{
                	this.sheetToIndex(CurrentSheet+1);
                }
           	 	this.releaseVideo();
           	 	Log.d("DEV", "loadBitmapFromView Page "+this.SheetRightPageIndex);
                leftFrontLeaf = this.loadBitmapFromView(getRightPage());
                Log.d("DEV", "loadBitmapFromView Page "+this.SheetLeftPageIndex);
                rightBackLeaf = this.loadBitmapFromView(getLeftPage());
                // A left page index of -1 after moving marks a sheet with no left page, so that
                // side is removed.
                if (SheetLeftPageIndex==-1){
                    motherBoardContainer.removeLeftPage();
                }
            }
            motherBoardContainer.setPageVisibility(View.INVISIBLE);
            this.pageTurnEffrect.setTurnPageImage(leftLeaf, rightLeaf, leftFrontLeaf, rightBackLeaf);
            this.pageTurnEffrect.flipping = true;
            this.pageTurnEffrect.side = side;
            this.pageTurnEffrect.flip(true);
        }else{
        	onPageIndexChange();
        }
    }
	
	public void onPageIndexChange() {
		gravitySensorStop();
		stopAnimation();
		stopAction();
		hideCreateExamBoard();

		// Clears the additional-file playing flag on the previous, current and next slices. A
		// slice with no image section has no map entry and is skipped.
		for (int i=-1;i<2;i++){
			if (indexOfImageSection.get(CurrentSlice+i)!=null){
				indexOfImageSection.get(CurrentSlice+i).isPlayingAdditionalFileObject=false;
			}
		}
		if (Main.hyperLinkObjectWithYoutbePlayer!=null){
			Main.youtubePlayer.pause();
		}
		this.imageSection = indexOfImageSection.get(this.CurrentSlice);
		// Any running recording is ended on a page change, and the reference is dropped so the
		// next page starts without one.
		if(mediaRecorderClass!=null){
			mediaRecorderClass.endRecord();
			mediaRecorderClass =null;
		}
		buttonController.buttonImageControl(null);
		buttonController.setBookStateByToolBarButtonState(null);

		if (Main.hasSubtitle && subtitleView.getSubtitleDictionary()!=null && subtitleView.getSubtitleDictionary().size()>0){
			subtitleView.setSubtitle(subtitleView.getSubtitleDictionary().get(CurrentSlice));
		}

		if (Main.bookData != null) {

			int[] readedPage = { -1, -1 } ;

			String[] readedPageIndex = Main.bookData.getReadPage().split(",");
			if (readedPageIndex == null || readedPageIndex.length == 0) {

				if (playMode.equals(GlobalSetting.PlayMode.doublePage) ||
						playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					// In double-page modes the read pages are stored as the pair shown together:
					// slice 0 stands alone, an even slice pairs with the one before it and an odd
					// slice with the one after it. For example, slice 4 gives "3,4", slice 3 gives
					// "3,4", and slice 5 with a SliceCount of 6 gives "5" alone.
					if (CurrentSlice % 2 == 0) { // CurrentSlide is 0,2,4,6...
						if (CurrentSlice == 0) { // First Page
							readedPage[0] = 0;
						} else {
							readedPage[0] = CurrentSlice - 1;
							readedPage[1] = CurrentSlice;
						}
					} else { // CurrentSlice is 1,3,5,7...
						if (CurrentSlice + 1 < SliceCount) {
							readedPage[0] = CurrentSlice;
							readedPage[1] = CurrentSlice + 1;
						} else {
							readedPage[0] = CurrentSlice;
						}
					}

					if (readedPage[1] != -1) {
						Main.bookData.setReadPage(Integer.toString(readedPage[0]) + "," + Integer.toString(readedPage[1]));
					} else {
						Main.bookData.setReadPage(Integer.toString(readedPage[0]));
					}

				} else {
					Main.bookData.setReadPage((Integer.toString(CurrentSlice)));
				}


				SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);

			} else {

				if (playMode.equals(GlobalSetting.PlayMode.doublePage) ||
						playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					if (CurrentSlice % 2 == 0) { // CurrentSlide is 0,2,4,6...
						if (CurrentSlice == 0) { // First Page
							readedPage[0] = 0;
						} else {
							readedPage[0] = CurrentSlice - 1;
							readedPage[1] = CurrentSlice;
						}
					} else { // CurrentSlice is 1,3,5,7...
						if (CurrentSlice + 1 < SliceCount) {
							readedPage[0] = CurrentSlice;
							readedPage[1] = CurrentSlice + 1;
						} else {
							readedPage[0] = CurrentSlice;
						}
					}
				} else {
					readedPage[0] = CurrentSlice;
				}

				// Each index of the shown page or pair is appended to the stored comma-separated
				// list only if no existing entry matches it as a string. For example, "0,1,2" with
				// the pair {3,4} becomes "0,1,2,3,4", and the row is updated once per appended
				// index. A slot still at -1 is skipped.
				for (int index =0; index < readedPage.length; index++) {
					if (readedPage[index]== -1){
						continue;
					}
					for (int j = 0; j < readedPageIndex.length; j++) {
						if (readedPageIndex[j].equals(Integer.toString(readedPage[index]))) {
							break;
						}

						if (j == readedPageIndex.length -1) {
							Main.bookData.setReadPage(Main.bookData.getReadPage() + "," + Integer.toString(readedPage[index]));
							SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);
						}
					}
				}
			}

			if (chapterMenu != null) {
				chapterMenuAdapter.notifyDataSetChanged();
			}
		}
		closeMultiDrawingBoard();
		// A cancelled java.util.Timer cannot schedule again, so it is set to null for the next
		// page to create a fresh one.
		if (screenShotTimer!=null){
			screenShotTimer.cancel();
			screenShotTimer.purge();
			screenShotTimer = null;
		}
		this.InteractSlice = -1;
		Log.d("play","onPageIndexChange");
		CommonThread.CancelNextPageTimer();

		mediaPlayController.stopSound();
		additionMusicController.stopSound();
		motherBoardTouchRectEventEnable=false;
		motherBoardMouseDragDropEventEnable=false;
		doublePageLeftMotherBoardTouchRectEventEnable=false;
		doublePageLeftMotherBoardMouseDragDropEventEnable=false;
		doublePageRightMotherBoardTouchRectEventEnable=false;
		doublePageRightMotherBoardMouseDragDropEventEnable=false;
		autoExam();
		if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
			Log.d("play","CurrentSlice="+CurrentSlice+"  CurrentSheet="+CurrentSheet+"   sheetCalculate(CurrentSlice)="+this.sheetCalculate(CurrentSlice));
			// Only when the sheet changes are the new sheet and its neighbours loaded. Sheet -1 is
			// never requested, while the sheet after the current one is always requested.
			if (CurrentSheet != this.sheetCalculate(CurrentSlice)) {

				CurrentSheet = this.sheetCalculate(CurrentSlice);
				Log.d("loadPage","loadSheetPage "+(CurrentSheet-1)+"  "+(CurrentSheet+1)+"  loadAndAddSheetPage "+CurrentSheet);
				loadAndAddSheetPage(CurrentSheet);
				if (CurrentSheet - 1 != -1)
					loadSheetPage(CurrentSheet - 1);
				loadSheetPage(CurrentSheet + 1);
			}
		} else {
			// With this flag set, pages are loaded without whiteboard objects and
			// onPageIndexChangeStart is not run from this method.
			if(Config.loadCurrentWhiteboardObjectEnable){
				motherBoardContainer.addPage(this.loadPageWithoutWBObj(CurrentSlice));
			}else {
				motherBoardContainer.addPage(this.loadPage(CurrentSlice));
			}
			if (Config.loadCurrentWhiteboardObjectEnable){
				// A bufferPage of 0 loads no neighbours in this branch. Otherwise only the slices
				// directly before and after are loaded, each only if CurrentSlice minus or plus
				// bufferPage stays within 0..SliceCount-1.
				if (Config.bufferPage != 0) {
					if (CurrentSlice - Config.bufferPage >= 0) {
						Log.d(DEV, "loadPage " + (CurrentSlice - 1));
						loadPageWithoutWBObj(CurrentSlice - 1);
					}
					if (CurrentSlice + Config.bufferPage < SliceCount) {
						Log.d(DEV, "loadPage " + (CurrentSlice + 1));
						loadPageWithoutWBObj(CurrentSlice + 1);
					}
				}
			}else{
				if (CurrentSlice - Config.bufferPage >= 0) {
					Log.d(DEV, "loadPage " + (CurrentSlice - 1));
					loadPage(CurrentSlice - 1);
				}
				if (CurrentSlice + Config.bufferPage < SliceCount) {
					Log.d(DEV, "loadPage " + (CurrentSlice + 1));
					loadPage(CurrentSlice + 1);
				}
			}
		}
		if (!Config.loadCurrentWhiteboardObjectEnable){
			onPageIndexChangeStart();
		}
	}
	
	/**
	 * Finishes a page change: releases pages, resets interaction and recording state, restarts
	 * music, movies, animation, microphone, sensor and actions, and re-enables the buttons.
	 */
	public void onPageIndexChangeStart(){
		Log.d(DEV,"onPageIndexChangeStart");
		this.ReleasePage();
        this.autoExam();
		this.adjustHintLayout();

		this.resetInteraction();
		this.stopVideo();
		if (!Config.IsContinueRecord){
			this.checkRecordState();
		}
		motherBoardContainer.setVisibility(View.VISIBLE);
		fullScreenView.setVisibility(View.GONE);
		fullScreenView.removeAllViews();
        // Play state forces background music on before it is set. Otherwise, music that is enabled
        // but not autoplayed is turned off.
        if ((autoplaybgmusic || this.playState == GlobalSetting.PlayState.play)) {
            if (this.playState==GlobalSetting.PlayState.play){
                GlobalSetting.backgroundMusicEnable=true;
            }
            if (GlobalSetting.backgroundMusicEnable)
                this.setBackgroundMusic();
            this.mediaEventFunction.removeCallbacks();
        }else if (GlobalSetting.backgroundMusicEnable) {
			backgroundMusicController.turnOffSound();
		}
		if (this.playState==GlobalSetting.PlayState.play) {
			this.play();
		}


		// In double-page modes the sheet indexes are refreshed first, so that movies on both
		// visible pages start.
		if (playMode== GlobalSetting.PlayMode.doublePage || playMode== GlobalSetting.PlayMode.doublePageExam){
        	sheetToIndex(CurrentSheet);
        	playMovie(SheetLeftPageIndex);
        	playMovie(SheetRightPageIndex);
        }
        this.autoPlayAnimation();
        this.autoStartMicrophone();
		this.autoStartSensor();
        this.startAction();
		this.buttonController.setEnableButton(true);
		imageCache.releaseMemory();
		jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
		Main.controller.buttonController.buttonImageControl(null);

		// Page changes are logged only outside group exams, but the timer restarts either way,
		// measuring time on the new page.
		if (buttonController.operationRecordButton != null) {
			if (!GroupExamHandle.getIsExam()) {
				this.recordPageChange();
			}
			this.recordStartTime= System.nanoTime();
		}
		GlobalSetting.currentProcedureSlice = null;

		if (buttonController.screenshotImageButton != null) {
			screenshotView.resumeImage();
		}
		if (buttonController.screenshotImageButton != null) {
			if (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender) {
				this.sendScreenSyncMessageShowScreenshot();
			}
			this.buttonController.screenShotStateControl();
		}
		// In revise mode the interaction state of every slice is restored for both flag values,
		// not just the current slice's.
		if (GroupExamHandle.getIsExam()) {
			if (!GroupExamHandle.isExamReviseMode()) {
				ProcedureSliceList.get(CurrentSlice).restoreInteractionGroupState(CurrentSlice, false);
			} else {
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, false);
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, true);

				}
			}
		}
	}


  /**
   * In double-page modes the shared recordState turns demo if either visible page has record 0,
   * and turns on if either has a nonzero record. Missing pages are skipped. recordStateLeft and
   * recordStateRight are only set here, never reset. Other modes use the current slice, which must
   * not be null.
   */
  public void checkRecordState() {
    if (Config.doubleCanExam) {
      if (playMode == PlayMode.doublePage || playMode == PlayMode.doublePageExam) {
        if (recordState == RecordState.on) {
          if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
            if (getIndexProcedureSlice(SheetLeftPageIndex).getRecord() == 0) {
              recordStateLeft = RecordState.demo;
              recordState = RecordState.demo;
            }
          }

          if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
            if (getIndexProcedureSlice(SheetRightPageIndex).getRecord() == 0) {
              recordStateRight = RecordState.demo;
              recordState = RecordState.demo;
            }
          }
        } else if (recordState == RecordState.demo) {
          if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
            if (getIndexProcedureSlice(SheetLeftPageIndex).getRecord() != 0) {
              recordStateLeft = RecordState.on;
              recordState = RecordState.on;
            }
          }

          if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
            if (getIndexProcedureSlice(SheetRightPageIndex).getRecord() != 0) {
              recordStateRight = RecordState.on;
              recordState = RecordState.on;
            }
          }
        }
      } else if (recordState == RecordState.on) {
        if (currentProcedureSlice().getRecord() == 0) {
          Log.d(DEV, "current recordState demo");
          recordState = RecordState.demo;
        }
      } else if (recordState == RecordState.demo) {
        if (currentProcedureSlice().getRecord() != 0) {
          Log.d(DEV, "current recordState on");
          recordState = RecordState.on;
        }
      }
    } else {
      if (recordState == RecordState.on) {
        if (currentProcedureSlice().getRecord() == 0) {
          Log.d(DEV, "current recordState demo");
          recordState = RecordState.demo;
        }
      } else if (recordState == RecordState.demo) {
        if (currentProcedureSlice().getRecord() != 0) {
          Log.d(DEV, "current recordState on");
          recordState = RecordState.on;
        }
      }
    }

  }


  /**
   * Logs a page change as an operation record; the local KeyName shadows the field, so these
   * records always carry an empty key name.
   */
  public void recordPageChange() {
    RichTextFormatDecoder rtfDecoder =
        new RichTextFormatDecoder(currentProcedureSlice().getDescription());
    String OperationID = "not use";
    recordOperation.OperationID = OperationID;
    String StepID = String.valueOf(CurrentSlice);
    String StepName = rtfDecoder.getSentence();
    if (StepName == null) {
      StepName = "";
    }
    String KeyName = "";
    String InputAns = "";
    String Answer = "";
    String StepTime = "1";
    String LoginID = "";
    String RecordTime;

    Calendar now = Calendar.getInstance();
    // Twelve-hour clock with an AM/PM marker from Locale.TAIWAN, e.g. "2020/01/05 下午 03:04:05".
    SimpleDateFormat nowdate =
        new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
    RecordTime = nowdate.format(now.getTime());

    String Keyword = "";

    // '&' must be escaped first, otherwise the entities made by later replacements would be
    // escaped again. Example: "a<b" becomes "a&lt;b"; with '&' done last it would become
    // "a&amp;lt;b".
    StepName =
        StepName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            .replaceAll("'", "&apos;").replaceAll("\"", "&quot;");

    recordOperation.setJalsaNorDic(Keyword, StepID, StepName, KeyName, InputAns, Answer, StepTime,
        LoginID, RecordTime, "C", totalOperationCount, null, null, null, null);

    // Each record gets the count before the increment, so the first record is numbered 0.
    totalOperationCount++;
  }

  public void setKeyName(String KeyName) {
    this.KeyName = KeyName;
  }

  public void recordOperation(String InputAns, String Answer) {
    RichTextFormatDecoder rtfDecoder =
        new RichTextFormatDecoder(currentProcedureSlice().getDescription());
    recordOperation.OperationID = "not use";
    String StepID = String.valueOf(CurrentSlice);
    String StepName = rtfDecoder.getSentence();
    if (StepName == null) {
      StepName = "";
    }
    String StepTime = "";
    String LoginID = "";
    String RecordTime;

    Calendar now = Calendar.getInstance();
    SimpleDateFormat nowdate =
        new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
    RecordTime = nowdate.format(now.getTime());

    String recordCode = "";

    // Same escaping order as in recordPageChange: '&' first.
    StepName =
        StepName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            .replaceAll("'", "&apos;").replaceAll("\"", "&quot;");

    // uses the key name set through setKeyName
    recordOperation.setJalsaNorDic(recordCode, StepID, StepName, KeyName, InputAns, Answer,
        StepTime, LoginID, RecordTime, "C", totalOperationCount, null, null, null, null);

    totalOperationCount++;

  }



  public void setBackgroundMusic() {
    int enableBMusic = Main.controller.getPlayBackgroundMusic();
    int volume = getBackgroundMusicVolume();
    // Music plays only if the current slice's flag is 1 and both the controller and the global
    // switch allow sound; any other value pauses it.
    if (enableBMusic == 1 && backgroundMusicController.enableSound
        && GlobalSetting.backgroundMusicEnable) {
      Main.controller.backgroundMusicController.setSoundVolume(volume);
      Main.controller.backgroundMusicController.turnOnSound();
      Log.d("MusicVolume", "play backgroundMusic: volume:" + volume);
    } else {
      // Pause failures are logged and swallowed, so leaving music off never throws.
      try {
        Main.controller.backgroundMusicController.SoundPlayer.pause();
      } catch (Exception e) {
        Log.e(DEV, "setBackgroundMusic pause Error,\n Exception " + e.toString());
      }
    }
  }

  public void releaseAllVideoObject() {
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded)
        ProcedureSliceList.get(i).releaseMedia();
  }

  public void stopVideo() {
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded)
        ProcedureSliceList.get(i).stopMedia();
  }

  public void releaseVideo() {
    try {
      // Keeps media of the visible pages: both sheet pages in double-page modes, otherwise only
      // CurrentSlice. Only loaded slices are released.
      if (playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.SheetRightPageIndex && i != this.SheetLeftPageIndex) {
              ProcedureSliceList.get(i).releaseMedia();
            }
          }
        }
      } else {
        for (int i = 0; i < ProcedureSliceList.size(); i++)
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.CurrentSlice) {
              ProcedureSliceList.get(i).releaseMedia();
            }
          }
      }
    } catch (Exception e) {
      Log.e(DEV, e.toString());
    }

  }

  public void releaseOrRestoreWhiteBoardObject() {
    // Only doublePage keeps two pages here; doublePageExam falls to the single-slice branch. Each
    // other loaded slice is released before restoreObject.
    if (playMode == PlayMode.doublePage) {
      if (ProcedureSliceList != null) {
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.SheetRightPageIndex && i != this.SheetLeftPageIndex) {
              ProcedureSliceList.get(i).releasePictureObject();
              ProcedureSliceList.get(i).releaseAdditionalObject();
              ProcedureSliceList.get(i).releaseIntroductionView();
              ProcedureSliceList.get(i).restoreObject();
            }
          }
        }
      }
    } else {
      if (ProcedureSliceList != null) {
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.CurrentSlice) {
              ProcedureSliceList.get(i).releasePictureObject();
              ProcedureSliceList.get(i).releaseAdditionalObject();
              ProcedureSliceList.get(i).releaseIntroductionView();
              ProcedureSliceList.get(i).restoreObject();
            }
          }

        }
      }
    }

  }

  public void releaseSearchObject() {
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded) {
        ProcedureSliceList.get(i).releaseSearchObject();
      }

  }

  public void releaseIntroductionView() {
    ProcedureSliceList.get(CurrentSlice).releaseIntroductionView();
  }

  public void releaseAdditionalFileObject(String fileName) {
    ProcedureSliceList.get(CurrentSlice).releaseAdditionalFileObject(fileName);
  }



  /**
   * Returns null only when the list is null; an out-of-range CurrentSlice is not caught here.
   */
  public GeneralProcedureSlice currentProcedureSlice() {
    GeneralProcedureSlice slice = null;

    try {
      slice = ProcedureSliceList.get(CurrentSlice);
    } catch (NullPointerException e) {
      Log.e(DEV, "currentProcedureSlice NullPointerException e=" + e.toString());
    }
    return slice;
  }

  /**
   * Returns null for any index outside 0..size-1, including negatives, so callers can probe pages
   * that do not exist.
   */
  public GeneralProcedureSlice getIndexProcedureSlice(int index) {
    if (index > -1 && index < ProcedureSliceList.size())
      return ProcedureSliceList.get(index);
    else
      return null;
  }

  public void playSoundAndJumpPage() {
    // When the narration loads it plays with true, the only caller passing true. Otherwise a timer
    // of intervalSecond is started, so playback still moves on without audio.
    boolean trig =
        mediaPlayController.loadSound(currentProcedureSlice().getAudioPath());

    if (trig) {
      mediaPlayController.playSound(true);
    } else {
      mediaEventFunction.starTimer(getIntervalSecond());
    }
  }

  public void playSound(int sliceIndex, boolean isMustPlay) {
    String oldFileName = Main.controller.mediaPlayController.currentFileName();

    Log.d("playSound", "playSound currentFileName=" + oldFileName + " sliceAudioPath="
        + getIndexProcedureSlice(sliceIndex).getAudioPath());

    // isMustPlay reloads even when the same file is already loaded. Otherwise an unchanged path is
    // not restarted. sliceIndex must be in range, since a null slice is dereferenced.
    if (isMustPlay) {

      boolean trig =
          mediaPlayController.loadSound(getIndexProcedureSlice(sliceIndex).getAudioPath());

      if (trig) {
        mediaPlayController.playSound(false);
      }
    } else {
      if (oldFileName.equals(getIndexProcedureSlice(sliceIndex).getAudioPath())) {

        Log.d("playSound", "前一次播放已經是相同的 所以不用在重播");

      } else {
        Log.d("playSound", "前一次播放不同 播旁白 停止附件圖影定位Media");
        boolean trig =
            mediaPlayController.loadSound(getIndexProcedureSlice(sliceIndex).getAudioPath());
        if (trig) {
          mediaPlayController.playSound(false);
        }


        // When the narration changes, any playing addition music is stopped.
        if (additionMusicController.SoundPlayer.isPlaying()) {

          additionMusicController.stopSound();

        }

      }
    }
  }

  public void playSound() {
    boolean trig = mediaPlayController.loadSound(currentProcedureSlice().getAudioPath());
    if (trig) {
      mediaPlayController.playSound(false);
    }
  }

  public int getIntervalSecond() {
    return currentProcedureSlice().intervalSecond;
  }

  public int getPlayBackgroundMusic() {
    return currentProcedureSlice().PlayBackgroundMusic;
  }

  public int getBackgroundMusicVolume() {
    return currentProcedureSlice().BackgroundMusicVolume;
  }

  /**
   * A fresh dialog is created on every call, and builder is checked on that new instance.
   */
  public void endRecord() {
    authenticationDialog = new AuthenticationDialog(activity);
    if (authenticationDialog.builder == null) {
      authenticationDialog.initial();
    } else {
      authenticationDialog.release();
    }
  }

  public boolean checkExamEnable() {
    boolean enable;
    if (Config.doubleCanExam) {
      if (playMode == PlayMode.doublePage || playMode == PlayMode.doublePageExam) {

        // Refreshes SheetLeftPageIndex and SheetRightPageIndex from CurrentSheet before they are
        // read.
        sheetToIndex(CurrentSheet);
        // A negative left index means the sheet has no left page.
        if (SheetLeftPageIndex >= 0) {
          if (getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount() > 0) {
            enable = true;
          } else {
            enable = false;
          }
        } else {
          enable = false;
        }

        // The right page is checked only when the left page has no interaction objects.
        if (!enable && getIndexProcedureSlice(SheetRightPageIndex) != null) {
          if (getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount() > 0) {
            enable = true;
          } else {
            enable = false;
          }
        }

      } else {
        if (getIndexProcedureSlice(CurrentSlice).getInteractionObjectCount() > 0) {
          enable = true;
        } else {
          enable = false;
        }
      }
    } else {
      if (currentProcedureSlice().getInteractionObjectCount() > 0) {
        enable = true;
      } else {
        enable = false;
      }
    }
    return enable;
  }


  public boolean checkInteractionObjectCount() {
    boolean cotains = false;

    // Sheet n holds slices 2n-1 and 2n, e.g. sheet 2 holds slices 3 and 4. Sheet 0 always gives
    // false. The left slice must exist; the right one may be missing at the end of the book.
    int cSheet = sheetCalculate(CurrentSlice);
    if (cSheet != 0) {
      if (getIndexProcedureSlice(cSheet * 2 - 1).getInteractionObjectCount() > 0) {
        cotains = true;
      } else {
        if (getIndexProcedureSlice(cSheet * 2) != null) {
          if (getIndexProcedureSlice(cSheet * 2).getInteractionObjectCount() > 0) {
            cotains = true;
          } else {
            cotains = false;
          }
        } else {
          cotains = false;
        }

      }
    }
    return cotains;
  }


  /**
   * Toggles between a page mode and its exam counterpart; any other mode is left unchanged.
   */
  public void exam() {
    if (playMode.equals(PlayMode.singlePage)) {
      playMode = PlayMode.exam;
    } else if (playMode.equals(PlayMode.exam)) {
      playMode = PlayMode.singlePage;
    } else if (playMode.equals(PlayMode.doublePageExam)) {
      playMode = PlayMode.doublePage;
    } else if (playMode.equals(PlayMode.doublePage)) {
      playMode = PlayMode.doublePageExam;
    }
    adjustHintLayout();
  }

  public void doublePage() {
    changeMode(PlayMode.doublePage);
    jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
  }

  public void singlePage() {
    changeMode(PlayMode.singlePage);
    adjustHintLayout();
    jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
  }

  public void play() {
    String functionName = "play";
    DebugMessage.functionLog(DEV, functionName);


    playState = PlayState.play;
    int cSheet;
    switch (playMode) {
      case singlePage:
        DebugMessage.informationLog(DEV, functionName, "singlePage");
        playSoundAndJumpPage();
        break;
      case doublePage:
        DebugMessage.informationLog(DEV, functionName, "doublePage");
        playSoundAndJumpPage();
        break;
      case exam:
        DebugMessage.informationLog(DEV, functionName, "exam");

        // Only an empty list counts as "no interaction". A null list takes the else branch and
        // still enables interaction.
        if (currentProcedureSlice().interactionObjectList != null
            && currentProcedureSlice().interactionObjectList.size() == 0) {
          playSoundAndJumpPage();
        } else {
          playSound();
          currentProcedureSlice().enableInteraction();
        }


        break;
      case doublePageExam:
        DebugMessage.informationLog(DEV, functionName, "doublePageExam");
        // Enables interaction on both slices of the sheet holding CurrentSlice, skipping any slice
        // that does not exist.
        cSheet = sheetCalculate(this.CurrentSlice);
        if (getIndexProcedureSlice(cSheet * 2 - 1) != null) {
          getIndexProcedureSlice(cSheet * 2 - 1).enableInteraction();
        }
        if (getIndexProcedureSlice(cSheet * 2) != null) {
          getIndexProcedureSlice(cSheet * 2).enableInteraction();
        }
        playSoundAndJumpPage();
        break;

      default:
        break;
    }

    adjustHintLayout();
    currentProcedureSlice().autoPlayMedia();
  }

  public void playMovie() {
    currentProcedureSlice().autoPlayMovie();
  }
  public void playMovie(int slice) {
    if (slice >= 0 && slice < ProcedureSliceList.size())
      ProcedureSliceList.get(slice).autoPlayMovie();
  }

  public void stop() {
    // Acts only while playing, so a repeated stop does nothing. Every listed mode stops sound and
    // pending timer callbacks alike.
    if (playState == PlayState.play) {
      if (Config.showPageTurnEffect) {
        pageTurnEffrect.clearflipEvent();
      }
      playState = PlayState.stop;
      switch (playMode) {
        case singlePage:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;
        case doublePage:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;
        case exam:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;
        case doublePageExam:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;

        default:
          break;
      }
      // Interaction is disabled in every mode after playback stops.
      disableInteraction();

      adjustHintLayout();
    }
  }

  /**
   * Only loaded slices are touched.
   */
  public void disableInteraction() {
    DebugMessage.functionLog(DEV, "disableInteraction");
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded)
        ProcedureSliceList.get(i).disableInteraction();

  }


    /**
     * when user editing, the localSaveHashtable is used to save page index, user create object index and object properties temporary
     */
    public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;

    /**
     * current touch mode
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState
     */
    public GlobalSetting.CurrentTouchState currentTouchState;
    /**
     * current playMode
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode
     */
    public GlobalSetting.PlayMode playMode;
    /**
     * current note source
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.NoteSource
     */
    public GlobalSetting.NoteSource noteSource;
    /**
     * current media play controler
     * 
     * @see jalsanor.hamastars.ebook.MediaPlayController
     */
    public MediaPlayController additionMusicController;
    /**
     * media event controler
     * 
     * @see jalsanor.hamastars.ebook.EventFunction.MediaEventFunction
     */
    public MediaEventFunction mediaEventFunction;

    /**
     * show the current page number hint or draw text hint or video/audio text hint and adjust the touch mode(the lock sign etc.)
     */
    public void adjustHintLayout() {
        String functionName = "adjustHintLayout";
        DebugMessage.functionLog(DEV, functionName);
        // Only slices whose isLoaded is true are laid out; unloaded slices keep their current
        // layout.
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
            if (ProcedureSliceList.get(i).isLoaded) {
                if (Config.doubleCanExam) {
                    DebugMessage.informationLog(DEV, functionName, "Config.doubleCanExam = true");
                    if (playMode == GlobalSetting.PlayMode.doublePage) {
                        // SheetLeftPageIndex and SheetRightPageIndex are read only after this call
                        // with CurrentSheet.
                        sheetToIndex(CurrentSheet);
                        // A side of the sheet that has no slice is skipped.
                        if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetLeftPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetLeftPageIndex)).normalLayout();
                            } else {
                                getIndexProcedureSlice(SheetLeftPageIndex).normalLayout();
                            }
                            Log.d(DEV, "adjustHintLayout SheetLeftPageIndex=" + SheetLeftPageIndex);
                        }
                        if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetRightPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetRightPageIndex)).normalLayout();
                            } else {
                                getIndexProcedureSlice(SheetRightPageIndex).normalLayout();
                            }
                            Log.d(DEV, "adjustHintLayout SheetRightPageIndex=" + SheetRightPageIndex);
                        }
                    } else if (playMode == GlobalSetting.PlayMode.doublePageExam) {
                        sheetToIndex(CurrentSheet);
                        if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetLeftPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetLeftPageIndex)).examAndPlayLayout();
                            } else {
                                getIndexProcedureSlice(SheetLeftPageIndex).examAndPlayLayout();
                            }
                        }
                        if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetRightPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetRightPageIndex)).examAndPlayLayout();
                            } else {
                                getIndexProcedureSlice(SheetRightPageIndex).examAndPlayLayout();
                            }
                        }
                    } else {
                        // Slices other than the current one get examAndPlayLayout in singlePage,
                        // exam and doublePageExam. In doublePage they are left as they are, since
                        // there is no default case.
                        if (i != CurrentSlice) {
                            switch (playMode) {
                                case singlePage:
                                    ProcedureSliceList.get(i).examAndPlayLayout();
                                    break;
                                case exam:
                                case doublePageExam:
                                    ProcedureSliceList.get(i).examAndPlayLayout();
                                    break;
                            }
                        } else {
                            switch (playMode) {
                                case doublePage:
                                    DebugMessage.informationLog(DEV, functionName, "doublePage");
                                    ProcedureSliceList.get(i).normalLayout();
                                    break;
                                case singlePage:
                                    DebugMessage.informationLog(DEV, functionName, "singlePage");
                                    ProcedureSliceList.get(i).normalLayout();
                                    break;
                                case exam:
                                case doublePageExam:
                                    DebugMessage.informationLog(DEV, functionName, "doublePageExam");
                                    // In exam modes the current slice depends on playState: play
                                    // gives examAndPlayLayout and stop gives examLayout. Any other
                                    // state leaves the slice unchanged.
                                    switch (playState) {
                                        case play:
                                            DebugMessage.informationLog(DEV, functionName, "play");
                                            ProcedureSliceList.get(i).examAndPlayLayout();
                                            break;
                                        case stop:
                                            DebugMessage.informationLog(DEV, functionName, "stop");
                                            ProcedureSliceList.get(i).examLayout();
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    // Without doubleCanExam, double-page modes apply the same per-slice rules as
                    // single page and use only CurrentSlice.
                    DebugMessage.informationLog(DEV, functionName, "Config.doubleCanExam = false");
                    DebugMessage.informationLog(DEV, functionName, "adjustHintLayout" + " i=" + i + " CurrentSlice=" + CurrentSlice + "  playMode=" + playMode);
                    if (i != CurrentSlice) {
                        switch (playMode) {
                            case singlePage:
                                ProcedureSliceList.get(i).examAndPlayLayout();
                                break;
                            case exam:
                            case doublePageExam:
                                ProcedureSliceList.get(i).examAndPlayLayout();
                                break;
                        }
                    } else {
                        switch (playMode) {
                            case doublePage:
                                DebugMessage.informationLog(DEV, functionName, "doublePage");
                                ProcedureSliceList.get(i).normalLayout();
                                break;
                            case singlePage:
                                DebugMessage.informationLog(DEV, functionName, "singlePage");
                                ProcedureSliceList.get(i).normalLayout();
                                break;
                            case exam:
                            case doublePageExam:
                                DebugMessage.informationLog(DEV, functionName, "doublePageExam");
                                switch (playState) {
                                    case play:
                                        DebugMessage.informationLog(DEV, functionName, "play");
                                        ProcedureSliceList.get(i).examAndPlayLayout();
                                        break;
                                    case stop:
                                        DebugMessage.informationLog(DEV, functionName, "stop");
                                        ProcedureSliceList.get(i).examLayout();
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * stop video/audio and sensor
     */
    public void onDestroy() {
        // The first step that throws ends the teardown and its exception is dropped, so this order
        // decides what still gets released.
        try {
            stopVideo();
            stopAnimation();
            microphoneStop();
            gravitySensorStop();
            additionMusicController.onDestroy();
            backgroundMusicController.onDestroy();
            mediaPlayController.onDestroy();
            mediaEventFunction.onDestroy();
            imageCache.onDestroy();
            // The GIF cache is released only when GIF section backgrounds are enabled.
            if (Config.ImageSectionBackgroundGIFenable) {
                gifImageCache.releaseMemory();
            }
            // The flag is cleared before the thread is interrupted. The field is then nulled so a
            // second onDestroy skips it.
            screenShotEnable = false;
            if (screenShotSynThread != null) {
                screenShotSynThread.interrupt();
                screenShotSynThread = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * set the current touch state to erase state
     */
    public void erase() {
        this.currentTouchState = GlobalSetting.CurrentTouchState.erase;
        // The state is set first so adjustTouchState runs with the erase state already in place.
        adjustTouchState();
    }

    /**
     * create the dictionary of user created object and save to XML the top of this method specify the path and source of save. the bottom of this method modify the attribute
     */
    public void writeUploadXML() {
        Log.d(DEV, "writeUploadXML");
        try {

            HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();

            // Loaded slices flush their edits with save() before their user-object arrays are
            // collected. Unloaded slices contribute whatever array they already hold. Keys are
            // sliceIndex as text, so slice 3 becomes "3".
            for (GeneralProcedureSlice GPS : ProcedureSliceList) {
                if (GPS.isLoaded) {
                    GPS.save();
                }
                if (GPS.getUserCreateObjectDictionaryArray() != null) {
                    hashtable.put("" + GPS.sliceIndex, GPS.getUserCreateObjectDictionaryArray()); // page and UserCreateObjectDictionary
                }
            }

            String path = "";
            // The overwrite setting takes precedence over noteSource. The overwrite and local
            // paths both store the new map in localSaveHashtable; any other source stores it in
            // downloadSaveHashtable. The map is stored by reference.
            if (Config.isSaveAlwaysOverwriteUserCreateXML) {
                path = Config.getTargetDirectoryPath() + "/userCreateObjectDictionaryUPLOAD.xml";
                localSaveHashtable = hashtable;
            } else if (noteSource == GlobalSetting.NoteSource.local) {
                path = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                localSaveHashtable = hashtable;
            } else {
                path = Config.getTargetDirectoryPath() + "/downloadSaveFile.xml";
                downloadSaveHashtable = hashtable;
            }
            /**
             * below is modify the created XML file
             */
            XmlSerializer serializer = Xml.newSerializer();

            // The document is built in memory first, and the target file is opened only after it
            // is complete. An IOException while serializing therefore leaves the existing file
            // untouched.
            StringWriter ftreturn = new StringWriter();
            serializer.setOutput(ftreturn);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Note");

            serializer.startTag("", "UserData");

            serializer.startTag("", "LoginID");
            serializer.text(GlobalSetting.Account);
            serializer.endTag("", "LoginID");

            serializer.startTag("", "PassWord");
            // The password goes through CipherUtility.getEncodePassword before being written; the
            // login ID is written as it stands.
            serializer.text(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
            serializer.endTag("", "PassWord");

            serializer.endTag("", "UserData");

            // Only photo and audio memo objects get a SourceData entry with their bytes in Base64;
            // every other formatter type is skipped. Every object must carry FormatterType,
            // because a missing one throws a NullPointerException that is not caught here.
            if (Config.noteXMLExtendSource) {
                serializer.startTag("", "SourceDataList");
                for (String key : hashtable.keySet()) {
                    List<HashMap<String, Object>> temp = hashtable.get(key);
                    for (int i = 0; i < temp.size(); i++) {

                        HashMap<String, Object> UserCreateObjectHash = temp.get(i);

                        if (UserCreateObjectHash.get("FormatterType").equals("Hamastar.AddIns.Whiteboard.PhotoObjectFormatter")) {
                            Log.d(DEV, "writeUploadXML.writePhotoObject");
                            serializer.startTag("", "SourceData");
                            // load image from image loader

                            String fileName = UserCreateObjectHash.get("XFileName").toString();
                            // Width and height must be integer strings, since Integer.parseInt
                            // throws NumberFormatException on a value like "12.5".
                            String width = UserCreateObjectHash.get("BoundaryPoint.Bounds.Size.Width").toString();
                            String height = UserCreateObjectHash.get("BoundaryPoint.Bounds.Size.Height").toString();

                            Log.d(DEV, "PhotoObjectFormatter fileName = " + fileName + " width = " + width + " height = " + height);

                            Bitmap bitmap = Main.loader.LoadImage(fileName, Integer.parseInt(width), Integer.parseInt(height));

                            byte[] sourceByte = FileOperation.Bitmap2Bytes(bitmap, null);

                            serializer.attribute("", "XFileName", fileName);
                            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long
                            // output.
                            serializer.attribute("", "XFileNameBase64", Base64.encodeToString(sourceByte, 0));
                            serializer.endTag("", "SourceData");

                        } else if (UserCreateObjectHash.get("FormatterType").equals("Hamastar.AddIns.Whiteboard.AudioMemoObjectFormatter")) {
                            Log.d(DEV, "writeUploadXML.writeAudioObject");
                            serializer.startTag("", "SourceData");

                            String fileName = UserCreateObjectHash.get("XFileName").toString();

                            Log.d(DEV, "AudioMemoObjectFormatter fileName = " + fileName);

                            byte[] sourceByte = FileOperation.getBytesFromFile(new File(Main.loader.LoadMedia(fileName)));
                            serializer.attribute("", "XFileName", fileName);
                            serializer.attribute("", "XFileNameBase64", Base64.encodeToString(sourceByte, 0));
                            serializer.endTag("", "SourceData");
                        }
                    }
                }
                serializer.endTag("", "SourceDataList");
            }

            serializer.startTag("", "ProcedureSliceList");

            // HashMap key order is unspecified, so ProcedureSlice elements are not in page order
            // (for example "10" may come before "2"). Readers must use the page attribute.
            for (String key : hashtable.keySet()) {
                List<HashMap<String, Object>> temp = hashtable.get(key);
                Log.d("hashtable", key);

                serializer.startTag("", "ProcedureSlice");
                serializer.attribute("", "page", key);
                serializer.startTag("", "UserCreateObjectList");

                for (int i = 0; i < temp.size(); i++) {
                    serializer.startTag("", "UserCreateObject");

                    HashMap<String, Object> temp2 = temp.get(i);

                    // Two passes are needed because XmlSerializer only accepts attributes before
                    // the first child tag. All scalar values become attributes first, and Points
                    // and StickyDraw.IntegerPathList become child elements in the second pass.
                    for (String key2 : temp2.keySet()) {
                        if ((key2.equals("Points") || key2.equals("StickyDraw.IntegerPathList"))) {

                        } else {
                            Object obj = temp2.get(key2);
                            // A null value throws here, because toString is called on it directly.
                            serializer.attribute("", key2, obj.toString());
                            Log.d("hashtable", "\t" + key2 + " obj = " + obj.toString() + " class = " + obj.getClass());
                        }
                    }

                    for (String key2 : temp2.keySet()) {
                        Object obj = temp2.get(key2);
                        if (key2.equals("Points")) {
                            setPointsToSerializer(obj, serializer);
                        } else if (key2.equals("StickyDraw.IntegerPathList")) {
                            setPathListToSerializer(obj, serializer);
                        }
                    }

                    serializer.endTag("", "UserCreateObject");
                }
                serializer.endTag("", "UserCreateObjectList");
                serializer.endTag("", "ProcedureSlice");
            }
            serializer.endTag("", "ProcedureSliceList");
            serializer.endTag("", "Note");
            serializer.endDocument();

            Writer writer = new FileWriter(path);
            writer.write(ftreturn.toString());
            writer.close();

        } catch (IOException e) {
            Log.e(DEV, "writeUploadXML error : " + e.toString());
        }
    }

    private void setPathListToSerializer(Object obj, XmlSerializer serializer) {
        // <StickyDraw.IntegerPathList>
        // <IntegerPath>
        // <Point X="50" Y="50" />
        // <Point X="60" Y="60" />
        // <Point X="70" Y="70" /></IntegerPath>
        // <IntegerPath>
        // <Point X="100" Y="100" />
        // <Point X="110" Y="110" /></IntegerPath>
        // </StickyDraw.IntegerPathList>

        List<int[]> integerPathList = (List<int[]>) obj;
        // integerPath.length % 2 = 0
        try {
            // Serializer errors are printed and swallowed, so the caller keeps writing even if
            // this element was left unfinished.
            serializer.startTag("", "StickyDraw.IntegerPathList");
            for (int i = 0; i < integerPathList.size(); i++) {
                serializer.startTag("", "IntegerPath");
                int[] integerPath = integerPathList.get(i);
                // Each int[] holds flat x,y pairs. An odd length drops the last value, so
                // {50,50,60,60,70} gives two points.
                for (int j = 0; j < integerPath.length / 2; j++) {
                    serializer.startTag("", "Point");
                    serializer.attribute("", "X", String.valueOf(integerPath[j * 2]));
                    serializer.attribute("", "Y", String.valueOf(integerPath[j * 2 + 1]));
                    serializer.endTag("", "Point");
                }
                serializer.endTag("", "IntegerPath");
            }
            serializer.endTag("", "StickyDraw.IntegerPathList");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setPointsToSerializer(Object obj, XmlSerializer serializer) {
        // <Points>
        // <Point X="50" Y="50" />
        // <Point X="60" Y="60" />...</Points>
        int[] point = (int[]) obj;
        // point.length % 2 = 0
        try {
            serializer.startTag("", "Points");
            // The values are read as flat x,y pairs; {50,50,60,60} gives the points (50,50) and
            // (60,60).
            for (int i = 0; i < point.length / 2; i++) {
                serializer.startTag("", "Point");
                serializer.attribute("", "X", String.valueOf(point[i * 2]));
                serializer.attribute("", "Y", String.valueOf(point[i * 2 + 1]));
                serializer.endTag("", "Point");
            }
            serializer.endTag("", "Points");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveIndexXML() {
        for (GeneralProcedureSlice GPS : ProcedureSliceList) {
            if (GPS.isLoaded) {
                GPS.saveWB();
            }
        }
        // the image of the first page becomes directory/resource/TitlePage.dat
        String imagePath = ProcedureSliceList.get(0).sectionDictionary.get("ImageFileName").toString();
        Log.d("0618", "imagePath=" + imagePath);
        String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String oriP = imagePath;
        // A non-.dat extension is replaced, so "cover.jpg" becomes "cover.dat". A name without a
        // dot makes substring throw.
        if (!oriP.endsWith(".dat")) {
            oriP = oriP.substring(0, oriP.lastIndexOf("."));
            oriP = oriP + ".dat";
        }
        // TitlePage.dat is replaced only when the .dat source exists. The old copy is deleted
        // first.
        if (new File(pictureDic + oriP).exists()) {
            File titlePage = new File(pictureDic + "TitlePage.dat");
            if (titlePage.exists()) {
                titlePage.delete();
            }
            FileOperation.copyFile(pictureDic + oriP, pictureDic + "TitlePage.dat");
        }
        // refresh the cached title page of this book
        FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
        // The bookcase cache entry for this book is removed before message 6 is posted with the
        // same object.
        if (obj != null) {
            FliperBookCase.bookCache.fastMap.remove(obj.data.FilePath);
            CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_IMG, obj));
        }

        // The cast requires ProcedureSliceList to be an ArrayList.
        IndexCreator.saveIndexXML((ArrayList<GeneralProcedureSlice>) ProcedureSliceList);
        // The EmptyBook marker is removed only after the index has been saved.
        File isCreate = new File(Config.getTargetDirectoryPath() + File.separator + Config.EmptyBook);
        if (isCreate.exists()) {
            isCreate.delete();
        }

    }

    public String getWholeBookNoteXMLString() {
        String ret = "";
        try {

            HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();

            for (GeneralProcedureSlice GPS : ProcedureSliceList) {
                if (GPS.isLoaded) {
                    GPS.save();
                }
                if (GPS.getUserCreateObjectDictionaryArray() != null) {
                    hashtable.put("" + GPS.sliceIndex, GPS.getUserCreateObjectDictionaryArray());
                }
            }
            /**
             * below is modify the created XML file
             */
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter ftreturn = new StringWriter();
            serializer.setOutput(ftreturn);

            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "ProcedureSliceList");

            for (String key : hashtable.keySet()) {
                List<HashMap<String, Object>> temp = hashtable.get(key);

                serializer.startTag("", "ProcedureSlice");
                serializer.attribute("", "page", key);

                Log.d("hashtable", key);

                serializer.startTag("", "UserCreateObjectList");
                for (int i = 0; i < temp.size(); i++) {
                    serializer.startTag("", "UserCreateObject");

                    HashMap<String, Object> temp2 = temp.get(i);

                    // A null object map still produces an empty UserCreateObject element.
                    if (temp2 != null) {
                        for (String key2 : temp2.keySet()) {
                            // State and Save are also left out of this output, unlike in
                            // writeUploadXML.
                            if ((key2.equals("Points") || key2.equals("StickyDraw.IntegerPathList")) || key2.equals("State") || key2.equals("Save")) {

                            } else {
                                Object obj = temp2.get(key2);

                                serializer.attribute("", key2, obj.toString());
                                Log.d("hashtable", "\t" + key2 + " obj=" + obj.toString() + " class=" + String.valueOf(obj.getClass()));
                                if (key2.equals("XFileName")) {
                                    // The file name is registered under its name without
                                    // extension, so "a.png" is stored with key "a". A name without
                                    // a dot throws.
                                    GlobalSetting.resDictionary.put(obj.toString().substring(0, obj.toString().lastIndexOf(".")), obj.toString().toString());
                                }
                            }

                        }

                        for (String key2 : temp2.keySet()) {
                            Object obj = temp2.get(key2);
                            if (key2.equals("Points")) {
                                setPointsToSerializer(obj, serializer);
                            } else if (key2.equals("StickyDraw.IntegerPathList")) {
                                setPathListToSerializer(obj, serializer);
                            }
                        }
                    }
                    serializer.endTag("", "UserCreateObject");
                }
                serializer.endTag("", "UserCreateObjectList");
                serializer.endTag("", "ProcedureSlice");
            }
            serializer.endTag("", "ProcedureSliceList");
            serializer.endDocument();
            ret = ftreturn.toString();

        } catch (IOException e) {
            Log.e(DEV, "getWholeBookNoteXMLString " + e.toString());
            // On IOException the caller gets a document with an empty ProcedureSliceList instead
            // of a partial string.
            ret = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>";
        }

        return ret;

    }


	/**
     * 待刪除的使用者建立物件列表。
     */
    public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;

	/**
	 * 頁面步驟列表。
	 */
	public List<GeneralProcedureSlice> ProcedureSliceList;
	/**
	 * This has the same shape as localSaveHashtable: a page key string mapped to that page's list
	 * of object attribute maps.
	 */
	public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null; 



	/**
	 * 點擊事件執行器。
	 */
	public ClickFunction clickFunction;

	/**
     * 警告訊息對話窗。
     */
	public AlertMessage alertMessage;
	
	/**
     * 錯誤訊息對話窗。
     */
	public ErrorMessage errorMessageDialog;

	
	/**
	 * 刪除外部檔案。
	 * @param theUserCreateObject 將要刪除的物件。
	 * @return 是否自尚未儲存列表中移除。
	 */
	private boolean deleteExternalSourceFile(UserCreateObject theUserCreateObject)
	{
		// Files are deleted whether or not the object was saved. True means the object was also
		// still in the unsaved list and has now been removed from it. Types not listed here delete
		// nothing and return false.
		if (theUserCreateObject instanceof PhotoObject){
			((PhotoObject) theUserCreateObject).deleteSourceFile();
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}else if (theUserCreateObject instanceof AudioMemoObject){
			((AudioMemoObject)theUserCreateObject).deleteSourceFile();
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}else if (theUserCreateObject instanceof VideoObjectV3){
			((VideoObjectV3)theUserCreateObject).deleteSourceFile();
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}else if (theUserCreateObject instanceof RotationImageObject){//刪除360度旋轉

			Log.d(DEV, "刪除360度旋轉圖片 ");
        	
			// Each list entry is a map whose "XFileName" is resolved through
			// Main.loader.getFilePath. Missing files are skipped and failed deletes are ignored.
			ArrayList<Object> XFileNameList = (ArrayList<Object>)(((RotationImageObject)theUserCreateObject).getAttribute().get("XFileNameList"));
			
			if (XFileNameList!=null)
			{
				for (int i=0;i<XFileNameList.size();i++)
				{
					String path = ((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString();
					
					File f=new File(Main.loader.getFilePath(path));
					if (f.exists()){
						if (f.delete()){
							Log.d(DEV, "---刪除圖檔 "+  path);
						} 						
			        }
				}
			}
			
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
    	}
		else if (theUserCreateObject instanceof SlideshowObject)
		{//刪除幻燈片
        	
			Log.d(DEV, "刪除幻燈片 ");
        	
			ArrayList<Object> XFileNameList = (ArrayList<Object>)(((SlideshowObject)theUserCreateObject).getAttribute().get("XFileNameList"));
			
			if (XFileNameList!=null){
				for (int i=0;i<XFileNameList.size();i++){
					String path = ((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString();
					
					File f=new File(Main.loader.getFilePath(path));
					if (f.exists()){
						if (f.delete()){
							Log.d(DEV, "---刪除圖檔 "+  path);
						} 						
			        }
				}
			}
					
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
    	}
		else if (theUserCreateObject instanceof PanoramaObject)
		{//刪除全景
        	
			Log.d(DEV, "刪除720度全景圖 ");
        	
			ArrayList<Object> XFileNameList = (ArrayList<Object>)(((PanoramaObject)theUserCreateObject).getAttribute().get("XFileNameList"));
			
			if (XFileNameList!=null)
			{
				for (int i=0;i<XFileNameList.size();i++)
				{
					String path = ((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString();
					
					File f=new File(Main.loader.getFilePath(path));
					if (f.exists()){
						if (f.delete()){
							Log.d(DEV, "---刪除圖檔 "+  path);
						} 						
			        }
				}
			}
					
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
    	}
		else if (theUserCreateObject instanceof EditTextObject){//刪除文字
			
			Log.d(DEV, "刪除文字檔 " + ((EditTextObject)theUserCreateObject).charSetImg);
			
			((EditTextObject) theUserCreateObject).deleteSourceFile();
			
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}

		return false;
	
	}

	
	/**
     * 複製外部使用者建立物件至目標目錄。
     */
	public void copyExternalUserCreateObject(){
    	
    	String XFileDir=Config.getTargetDirectoryPath()+File.separator + Config.ResourceDirectoryPath+File.separator;
		 
    	for (GeneralProcedureSlice GPS : ProcedureSliceList){
	        if (GPS.getUserCreateObjectDictionaryArray()!=null){
		         for (int i=0;i<GPS.getUserCreateObjectDictionaryArray().size();i++){
		        	 HashMap<String,Object> UCO = GPS.getUserCreateObjectDictionaryArray().get(i);
		        	 
		        	 Iterator<?> iterator = UCO.keySet().iterator();
	                 
	                 while(iterator.hasNext()){
	                     String key = (String)iterator.next();
	                     if (key.equals("XFileName")){
	                    	 String oldFileName=UCO.get(key).toString();
	                    	 // Each entry gets its own copy named after its slice, so slice 3
	                    	 // yields "3_<random UUID>.dat". The old file is left in place.
	                    	 String newFileName=Integer.toString(GPS.sliceIndex)+"_"+UUID.randomUUID().toString()+".dat";
	                    	 
	                    	 if (!(new File(XFileDir+oldFileName)).exists()){
	                    		 // When the stored name is missing on disk, the same base name
	                    		 // with a ".dat" extension is tried, so "a.png" becomes "a.dat".
	                    		 // The name must contain a dot, or substring(0, -1) throws.
	                    		 oldFileName=oldFileName.substring(0, oldFileName.lastIndexOf("."))+".dat";
	                    	 }
	                    	 
	                    	 if ((new File(XFileDir+oldFileName)).exists()){
	                    		 FileOperation.copyFile(XFileDir+oldFileName, 
				   	                		   		   XFileDir+newFileName);
	                    		 
		                    	 // Replacing the value of a key that already exists does not
		                    	 // structurally change the HashMap, so the key iterator above
		                    	 // stays valid.
		                    	 UCO.put(key, newFileName);

		                    	 
		                    	 // This list must already be non-null here, unlike
		                    	 // unsavedExternalUserCreateObjectList, which the delete helper
		                    	 // checks for null.
		                    	 for (int j=0;j<shouldBeDeletedUserCreateObjectList.size();j++){
		                    		 if (shouldBeDeletedUserCreateObjectList.get(j).getXFileName()!=null){		                    			 	
		                    			 // Pending deletions are matched by base name without
		                    			 // extension, so an entry stored as either "a.png" or
		                    			 // "a.dat" is redirected to the new copy. This is a
		                    			 // substring test, not an equality test.
		                    			 if (shouldBeDeletedUserCreateObjectList.get(j).getXFileName().contains(oldFileName.substring(0, oldFileName.lastIndexOf(".")))){ 		 
			                    			 shouldBeDeletedUserCreateObjectList.get(j).setXFileName(newFileName);  				 
		                    			 }
		                    		 }
		                    	 }
	                    	 }
	                     }
	                 }
		         }
	        }
    	}
    	
	}


	/**
     * 儲存使用者建立物件至目標目錄。
     * @param isRequestSave 是否顯示儲存成功訊息。
     */
	public void saveUserCreateObject(boolean isRequestSave)
	{
			
		Log.d(DEV, "saveUserCreateObject");
		
		try {
			
			HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String,Object>>>();
			
            // Loaded slices save first so that their dictionary arrays hold current edits before
            // being collected below. Slices with no array are left out of the file.
            Iterator<GeneralProcedureSlice> eatForSave = ProcedureSliceList.iterator();
            while (eatForSave.hasNext()) {
            	GeneralProcedureSlice slice = eatForSave.next();
                if (slice.isLoaded)
                {
                    slice.save();
                }

                if (slice.getUserCreateObjectDictionaryArray()!= null)
                {
                    // The page key is the slice's sliceIndex, but loading looks pages up by list
                    // position. A note reloads onto the right pages only while sliceIndex equals
                    // the slice's position in ProcedureSliceList.
                    hashtable.put(slice.sliceIndex+"", slice.getUserCreateObjectDictionaryArray());
                }
            }
            
	        // 刪除計畫刪除之檔案	         
	        for (int x=0;x<shouldBeDeletedUserCreateObjectList.size();x++){
	        	deleteExternalSourceFile(shouldBeDeletedUserCreateObjectList.get(x));
	        }
	        shouldBeDeletedUserCreateObjectList.clear();

	        unsavedExternalUserCreateObjectList.clear();

	        String saveFilePath;


	        // This branch runs for every note source, updates the saved time as a 14-digit
	        // yyyyMMddHHmmss string, and sends the cipher case to a file under mycp_data_dir.
	        if (Config.isSaveAlwaysOverwriteUserCreateXML){
				saveFilePath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator + Main.currentNoteID + File.separator+Config.userCreateObjectDictionaryFileName+".xml";
	        	//更新時間
				NoteData noteData = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
		        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.TAIWAN);
		        noteData.setSavedTime(formatter.format(new Date()));
		        NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteData);
	        	if (Config.isTellaraCipher){
	        		saveFilePath =Config.lcde.mycp_data_dir+File.separator+Config.getTargetDirectoryPath()+"/userCreateObjectDictionary.xml";
	        	}
	            localSaveHashtable = hashtable;
	        }else if (noteSource == GlobalSetting.NoteSource.local){
				saveFilePath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator + Main.currentNoteID + File.separator+Config.userCreateObjectDictionaryFileName+".xml";
	            localSaveHashtable = hashtable;

	        	//更新時間
				NoteData noteData = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
		        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.TAIWAN);
		        noteData.setSavedTime(formatter.format(new Date()));
		        NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteData);
	        }else{
				// Download-source saves go to a fixed name and never touch the note's saved time.
				saveFilePath = Config.getTargetDirectoryPath()+"/downloadSaveFile.xml";
	        	downloadSaveHashtable = hashtable;
	        }

	        XmlSerializer serializer = Xml.newSerializer();
	        StringWriter writer = new StringWriter();
	        
	        serializer.setOutput(writer);
	        serializer.startDocument("UTF-8", true);
	        
            serializer.startTag("", "ProcedureSliceList");
            
            // HashMap order is unspecified, so pages can appear in any order in the file. Each one
            // carries its key in the "page" attribute.
            Set<String> set = hashtable.keySet();
            
            Iterator<String> it = set.iterator();
            while( it.hasNext() ){
                String key = it.next();
                
                List<HashMap<String, Object>> temp = hashtable.get( key );
                
                serializer.startTag("", "ProcedureSlice");
                serializer.attribute("", "page", key );
                
                Log.d("hashtable", key);
                
                serializer.startTag("", "UserCreateObjectList" );
             
                for(int i=0; i < temp.size(); i++){
            		serializer.startTag("", "UserCreateObject");	
                    
                    HashMap<String, Object> temp2 = temp.get( i );
                    
                    if(temp2!=null){
                    	
                    	Iterator<String> it2 = temp2.keySet().iterator();
                    	while( it2.hasNext() ){
                        	String key2 = it2.next();

                        	// The two passes are needed because XmlSerializer accepts attributes
                        	// only before any child element is started. So every plain key is
                        	// written as an attribute here, and Points and
                        	// StickyDraw.IntegerPathList become child elements in the second pass
                        	// below. State and Save are never written.
                        	if ((key2.equals("Points"))||(key2.equals("StickyDraw.IntegerPathList"))||(key2.equals("State"))||(key2.equals("Save"))){
                        		continue;
                        	}
 
                            Object obj = temp2.get( key2 );
                            
                            // Every value apart from the skipped keys must be non-null, or
                            // toString() throws NullPointerException. That exception is not an
                            // IOException, so the catch below does not handle it.
                            serializer.attribute("", key2, obj.toString());
                            Log.d("hashtable", "\t"+key2+" obj="+obj.toString()+" class="+obj.getClass());
                            
                            if (key2.equals("XFileName")){
                            	// This maps a base name to its full file name, so "3_abc.dat" is
                            	// stored under "3_abc". The name must contain a dot.
                            	GlobalSetting.resDictionary.put(obj.toString().substring(0, obj.toString().lastIndexOf(".")), obj.toString());
                            }
                    	}

    	                
                    	it2 = temp2.keySet().iterator();
                    	while( it2.hasNext() ){
                        	String key2 = it2.next();

                            Object obj = temp2.get( key2 );

                            if (key2.equals("Points")){
                            	setPointsToSerializer(obj, serializer);
                            }else if (key2.equals("StickyDraw.IntegerPathList")){
                            	setPathListToSerializer(obj, serializer);
                            }
                    	}
                    }
                    
                    serializer.endTag("", "UserCreateObject");
                }
                
                serializer.endTag("", "UserCreateObjectList");                             
                serializer.endTag("", "ProcedureSlice");
                
            }
                
            serializer.endTag("", "ProcedureSliceList");
            serializer.endDocument();
            
            // The whole document is built in memory first, so the file is opened only once the
            // serializer has finished.
            FileWriter op = new FileWriter( saveFilePath );
            op.write(writer.toString());
            op.close();
		
            // This is reached only when the write succeeded, because an IOException jumps past it.
            if (isRequestSave){
				saveSuccessMsg();
            }
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "saveUserCreateObject " + e.toString());		
		}
	}


	/**
	 * 顯示儲存成功訊息。
	 */
	private void saveSuccessMsg() {
		// Any failure while building or showing the dialog is swallowed, so a successful save
		// never reports an error from here.
		try{
			
            // A new dialog replaces the previous one, so showAlertMessage always reshows the most
            // recent dialog.
            alertMessage = new AlertMessage(activity);

            if (Config.isExecutiveYuan) {
            	alertMessage.setTitle("註記已存檔");
            }else{
            	alertMessage.setTitle(Utility.getString("saveMsg", "註記已存檔!"));
            }
            alertMessage.createAlertDialog();
            Log.d( "AlertMessage", "add AlertMessage at page " + CurrentSlice);
            alertMessage.getAlertDialog().setPositiveButton(Utility.getString("okMsg", "確定"), clickFunction.alertMessageClickListener);
            alertMessage.getAlertDialog().setCancelable(false);
            alertMessage.getAlertDialog().show();

		}catch(Exception e)
		{

		}

	}
    
  
	private void cleanSuccessMsg()
    {
        alertMessage = new AlertMessage(activity);
        // Unlike saveSuccessMsg, this method has no fallback text and no exception handling.
        alertMessage.setTitle(Config.StringsDic.get("deleteSuccessMsg"));
        alertMessage.createAlertDialog();
        alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), clickFunction.alertMessageClickListener);
        alertMessage.getAlertDialog().setCancelable(false);
        alertMessage.getAlertDialog().show();
        
    }

    
	public void showAlertMessage()
	{
		if (alertMessage!=null)
		{
			if (alertMessage.getAlertDialog() != null)
			{
				alertMessage.getAlertDialog().show();   
			}   
		}

	}
    
	public void showErrorMessageDialog()
	{
		if (errorMessageDialog!=null)
		{
			errorMessageDialog.show();		
		}
	}
    
  
    public void cleanUserCreateObject()
    {
    	//清除筆記
	    String saveFilePath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator + Main.currentNoteID + File.separator+Config.userCreateObjectDictionaryFileName+".xml";
        File userCreateObjectXML = new File(saveFilePath);    

        // The message appears only when the file existed, whether or not delete() succeeded.
        if (userCreateObjectXML.exists())
        {//要刪除的物件檔存在
        	userCreateObjectXML.delete();   
        	cleanSuccessMsg();//刪除成功訊息
        }
        
        currentTouchState=GlobalSetting.CurrentTouchState.none;
        
        if (localSaveHashtable!= null)
        {//筆記暫存資料存在
        	localSaveHashtable.clear();
        	localSaveHashtable = null;
 
        }
        
        // After clearing, the controller always switches to the download source.
        Main.controller.noteSource=GlobalSetting.NoteSource.download;
        Main.controller.changeNoteSource();
        

        
    }
	
    
	//===============================================================
    //  函數名稱：loadUserCreateObject()
    //  函數功能：讀取筆記資料
    //===============================================================
    public void loadUserCreateObject() 
    {
    	
        DebugMessage.functionLog(DEV, "loadUserCreateObject");
    	
        try {
			
	    	SAXParserFactory factory = SAXParserFactory.newInstance();	    	
			SAXParser parser = factory.newSAXParser();
			
	        File currentNoteFile=null;
	        File currentNoteDir=null;
			File currentUserCreateObjectFile = null;
			File currentDownLoadFile = null;

			File rootFolder = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName);

            if (!rootFolder.exists())
            {//筆記路徑不存在
            	rootFolder.mkdirs();
            }
            
            //判斷是否存在筆記清單
            currentNoteFile= new File(rootFolder.getAbsolutePath()+ File.separator+Config.currentNoteFileName);

        	 // On first use, the current-note file is created and holds the new note ID, a
        	 // 14-digit yyyyMMddHHmmss string. The ID also names the note's directory.
        	 if (!currentNoteFile.exists())
             {//筆記檔案不存在 ※建立筆記
         	   currentNoteFile.createNewFile();
         	    
         	    //建立新筆記資訊
         	    Date note = new Date();
         	    Main.currentNoteID= (new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.TAIWAN)).format(note);
         	   FileOperation.writeStringToFile(currentNoteFile.getAbsolutePath(), Main.currentNoteID);

         	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", java.util.Locale.TAIWAN);
         	    NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, formatter.format(note)+" "+Utility.getString("note", "筆記"));
         	    NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
             }else{//筆記已存在
           	  	Main.currentNoteID = FileOperation.readDataFromFile(currentNoteFile.getAbsolutePath());
           	  
           	  // If the ID file exists but the database row does not, the row is recreated and uses
           	  // the ID itself as the display name.
           	  if (NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID)==null){
           		  //建立筆記
           		  NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, Main.currentNoteID+" "+Utility.getString("note", "筆記"));
           		  NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
           	  }
             }

        	 
             currentNoteDir= new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+ Main.currentNoteID);

             if (!currentNoteDir.exists())
             {//筆記路徑不存在 ※建立筆記
          	  currentNoteDir.mkdirs();
             }
             
             
          	currentUserCreateObjectFile= new File(currentNoteDir.getAbsolutePath()+ File.separator+Config.userCreateObjectDictionaryFileName+".xml");
          	// An empty root element is written so that the SAX parse below always finds a
          	// well-formed document.
          	if (!currentUserCreateObjectFile.exists())
             {//筆記檔不存在 ※建立空白筆記
         	   FileOutputStream fos = new FileOutputStream(currentUserCreateObjectFile.getAbsolutePath());
         	   String xmlString="<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
         	   xmlString+="<ProcedureSliceList>";
         	   xmlString+="</ProcedureSliceList>";
         	   fos.write(xmlString.getBytes());
         	   
         	    fos.close();
             }
          	
          	
          	
          	// With the cipher enabled, the file parsed is the one under mycp_data_dir, not the
          	// placeholder just created.
          	if (Config.isTellaraCipher){
          		currentUserCreateObjectFile = new File(Config.lcde.mycp_data_dir+File.separator+Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDictionaryFileName+".xml");
          	}
          	
            currentDownLoadFile = new File(Config.getTargetDirectoryPath()+File.separator+Config.downloadSaveFileFileName+".xml");
            

            // The ".dat" name is tried when the ".xml" one is missing. If neither exists,
            // downloadSaveHashtable keeps its previous value.
            if (!currentDownLoadFile.exists())
            {//不存在自訂檔
            	currentDownLoadFile =  new File(Config.getTargetDirectoryPath()+File.separator+Config.downloadSaveFileFileName+".dat");
            }    
	        
	        
	        
	        // The table is reset first so that a failed parse leaves it null, and the step at the
	        // end of this method then applies nothing.
	        localSaveHashtable = null;

	        UserCreateObjectXmlParser localParser = new UserCreateObjectXmlParser(activity);
	        parser.parse(currentUserCreateObjectFile, localParser);
	        localSaveHashtable = localParser.getHashTable();
	        

	        if (Config.screenSynchronousEnable)
	        {
	        	if ((GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) || (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
	        	{
	        		//傳送筆記
					String msg = getUserCreateObjectScale();
		        	
		        	// A null result is sent as the same empty document that is written for a new
		        	// note.
		        	if (msg != null)
		            {
		        		sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, msg);
		            }
		        	else
		            { //傳送空的筆記
		                sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>");
		            }
	        	}
	        }

	        if (currentDownLoadFile.exists())
	        {

		        UserCreateObjectXmlParser downloadParser = new UserCreateObjectXmlParser(activity);
		        parser.parse(currentDownLoadFile, downloadParser);
		        downloadSaveHashtable = downloadParser.getHashTable();

	        }

    
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
            // An I/O failure is only logged, and the remaining load steps in the try block are
            // skipped.
            DebugMessage.errorLog(DEV, "loadUserCreateObject", "saxParser.parse error");
		}

        // The parsed data of the current note source (local, or download as changeNoteSource applies
        // it) is applied. Keys are list positions as strings, such as "0" and "1", and pages with no
        // key keep their current array.
        HashMap<String, List<HashMap<String, Object>>> saveHashtable = noteSource == GlobalSetting.NoteSource.local ? localSaveHashtable : downloadSaveHashtable;
        if (saveHashtable != null){
            for (int i = 0; i < ProcedureSliceList.size(); i++){
                if (saveHashtable.containsKey(i + "")){
                	ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(saveHashtable.get(i + ""));
                }
            }
        }

	}

	
	
	//builds the local notes xml, scaling coordinates back to the reference page size
	private String getUserCreateObjectScale(){
		StringBuffer newXmlString=new StringBuffer();
		newXmlString.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		newXmlString.append("<ProcedureSliceList>");
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			List<HashMap<String, Object>> xmlResource=localSaveHashtable.get(""+i);
			if(xmlResource!=null)
			{
				newXmlString.append("<ProcedureSlice page=\""+i+"\">");
				newXmlString.append("<UserCreateObjectList>");
				for(int j=0;j<xmlResource.size();j++)
				{
					newXmlString.append("<UserCreateObject ");
					HashMap<String, Object> userCreateObject=xmlResource.get(j);
					if(userCreateObject!=null)
					{
						float ratioWidth=0.0f;
						float ratioHeight=0.0f;
						//ratio of the stored target size to the reference page size
						for(String key:userCreateObject.keySet())
						{
							Object value=userCreateObject.get(key);
							if(key.equalsIgnoreCase("InitialTargetSize.Width")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									ratioWidth=Float.parseFloat(value.toString())/525.0f;
								else
									ratioWidth=Float.parseFloat(value.toString())/1024.0f;
							}else if(key.equalsIgnoreCase("InitialTargetSize.Height")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									ratioHeight=Float.parseFloat(value.toString())/740.0f;
								else
									ratioHeight=Float.parseFloat(value.toString())/768.0f;
							}
						}
						
						//plain attributes
						for(String key:userCreateObject.keySet())
						{
							if(key.equals("Points")||key.equals("StickyDraw.IntegerPathList")
									||key.equals("State")||key.equals("Save"))
								continue;
							
							Object value=userCreateObject.get(key);
							if(key.equalsIgnoreCase("InitialTargetSize.Width")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									value=525;
								else
									value=1024;
							}else if(key.equalsIgnoreCase("InitialTargetSize.Height")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									value=740;
								else
									value=768;
							}else if(key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")
									||key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")){
								value=(int)(Float.parseFloat(value.toString())/ratioWidth);
							}else if(key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")
									||key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")){
								value=(int)(Float.parseFloat(value.toString())/ratioHeight);
							}
							newXmlString.append(key+"=\""+value.toString()+"\" ");
						}
						newXmlString.append(">");
						
						//point lists as child elements
						for(String key:userCreateObject.keySet())
						{
							Object value=userCreateObject.get(key);
							if(key.equals("Points")){
								int[] point=(int[]) value;
								newXmlString.append("<Points>");
								for(int m=0;m<point.length/2;m++)
								{
									float x=point[m*2]/ratioWidth;
									float y=point[m*2+1]/ratioHeight;
									newXmlString.append("<Point X=\""+String.valueOf(x)+"\"");
									newXmlString.append(" Y=\""+String.valueOf(y)+"\" />");
								}
								newXmlString.append("</Points>");
							}else if(key.equals("StickyDraw.IntegerPathList")){
								List<int[]> integerPathList=(List<int[]>) value;
								newXmlString.append("<StickyDraw.IntegerPathList>");
								for(int n=0;n<integerPathList.size();n++)
								{
									newXmlString.append("<IntegerPath>");
									int[] integerPath=integerPathList.get(n);
									for(int k=0;k<integerPath.length/2;k++)
									{
										float x=integerPath[k*2]/ratioWidth;
										float y=integerPath[k*2+1]/ratioHeight;
										newXmlString.append("<Point X=\""+String.valueOf(x)+"\"");
										newXmlString.append(" Y=\""+String.valueOf(y)+"\" />");
									}
									newXmlString.append("</IntegerPath>");
								}
								newXmlString.append("</StickyDraw.IntegerPathList>");
							}
						}
					}else{
						newXmlString.append(">");
					}
					newXmlString.append("</UserCreateObject>");
				}
				newXmlString.append("</UserCreateObjectList>");
				newXmlString.append("</ProcedureSlice>");
			}
		}
		newXmlString.append("</ProcedureSliceList>");
		return newXmlString.toString();
	}
	
	public void gravitySensorStart(){
		if(Config.SenserEnable)
		sensorObject.startSensor();
	}
	
	public void gravitySensorStop(){
		if(Config.SenserEnable)
			sensorObject.stopSensor();
	}
	
	public void microphoneStart(){
		if(Config.useMicroPhone && audioObject!=null)
		audioObject.start();
	}
	
	public void microphoneStop(){
		if(Config.useMicroPhone&& audioObject!=null)
		audioObject.stop();
	}
		
	public void microphoneEnable(){
		if(Config.useMicroPhone&& audioObject==null)
			audioObject = new MicroPhoneController();
	}
	
	public void microphoneDisable(){
		if(audioObject!=null)
		{
			audioObject.stop();
			audioObject=null;
		}
	}
	
	public void startAction(){
		if((playMode== GlobalSetting.PlayMode.doublePage)||(playMode== GlobalSetting.PlayMode.doublePageExam))
		 {
			if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
		 	getIndexProcedureSlice(SheetLeftPageIndex).startAction();
			
			if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
			getIndexProcedureSlice(SheetRightPageIndex).startAction();
		}else {
			if(Config.isPictureObjectAnimation)
				currentProcedureSlice().startAction();
		}
		
	}	
	
	public void stopAction(){
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			if(ProcedureSliceList.get(i).isLoaded==true)
			{
				if(i!=CurrentSlice)
				{
					this.getIndexProcedureSlice(i).stopAction();
				}				
			}
		}
	}
	
	public void autoPlayAnimation(){
		if(Config.isPictureObjectAnimation)
		{
			if((playMode== GlobalSetting.PlayMode.doublePage)||(playMode== GlobalSetting.PlayMode.doublePageExam))
			 {	
				if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
				getIndexProcedureSlice(SheetLeftPageIndex).autoPlayAnimation();
				
				if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
				getIndexProcedureSlice(SheetRightPageIndex).autoPlayAnimation();
			}else {	
				if(Config.isPictureObjectAnimation)
					currentProcedureSlice().autoPlayAnimation();
			}
		}
	}
	
	public void autoStartMicrophone(){
		this.currentProcedureSlice().autoStartMicrophone();
	}
	
	public void autoStartSensor(){
		this.currentProcedureSlice().autoStartSensor();
	}
	
	public void playShakeAnimation(){
		Log.d(DEV, "playShakeAnimation");
		if(Config.isPictureObjectAnimation)
		{
			this.currentProcedureSlice().playShakeAnimation();
		}
	}
	
	public void playBlowAnimation(){
		Log.d(DEV, "playShakeAnimation");
		if(Config.isPictureObjectAnimation)
		{
			this.currentProcedureSlice().playBlowAnimation();
		}

	}	
	
	public void stopAnimation(){
		if(Config.isPictureObjectAnimation){
		Log.d(DEV, "stopAnimation");
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			ProcedureSliceList.get(i).stopAnimation();
		}	
		}
	}	
	
	public void closeMultiDrawingBoard(){
		//turn off multiDrawing Board
		if(buttonController.multiDrawingButton!=null)
		{
			if(Main.controller.multiDrawingBoard.getVisibility()==View.VISIBLE)
			{			
				//save and clear then change button image
				Main.controller.multiDrawController.addDrawingData(
						Main.controller.multiDrawingBoard.getPageNumber(), 
						new FrameDrawingData(
								Main.controller.multiDrawingBoard.getNoteCollection(),
								Main.controller.multiDrawingBoard.getLayoutParams().width,
								Main.controller.multiDrawingBoard.getLayoutParams().height
									)
						);
							
				Main.controller.multiDrawingBoard.clearNoteCollection();
				Main.controller.multiDrawingBoard.setVisibility(View.GONE);
				Utility.clearBookTouchState();
				Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
				Main.controller.buttonController.multiDrawImageControl();
			}
		}
	}
	
	public void startAuthentication(String type, boolean withReEnterAccount){
		Log.d("notes", "startAuthentication");
		NotesAuthentication notesAuthentication=new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		
		if(withReEnterAccount==true){
			Log.d("notes", "withReEnterAccount = true");
			notesAuthentication.createDialog();
			notesAuthentication.show();
		}else{
			Log.d("notes", "withReEnterAccount = false");
			notesAuthentication.parserData();
		}
 	}
	
	public void autoDownloadNote(){
		Log.d(DEV, "autoDownloadNote");
		NotesAuthentication notesAuthentication=new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		List <Object> list=notesAuthentication.parserDataAndGetList();
		
		if(list!=null && list.size()>0){
			Log.d(DEV, "list="+list.toString());
			HashMap<String, Object> data=(HashMap<String, Object>) list.get(0);
			Log.d(DEV, "download note path = "+data.get("path").toString());
			
			new DownLoader(activity, data.get("path").toString()).downloadSaveFileToSDCardByBook();
		}
	}
	
	public void switchLanguage(){
		//change state and set button text
		
		if(languageState==GlobalSetting.LanguageState.tw){
			languageState=GlobalSetting.LanguageState.foreign;
			Log.d(DEV, "language is foreign");
		}else{
			languageState=GlobalSetting.LanguageState.tw;
			Log.d(DEV, "language is taiwan");
		}
		switchButtonTextLanguage();
		
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			if(ProcedureSliceList.get(i).isLoaded==true)
			{
				ProcedureSliceList.get(i).switchLanguage();
			}				
		}
		
		if(wrongQuestionView!=null){
			wrongQuestionView.updateLanguageText();
		}
		
		if(examRevisedView!=null){
			examRevisedView.updateLanguageText();
		}
	}
	
	private void switchButtonTextLanguage(){
		if(languageState==GlobalSetting.LanguageState.tw){
			Log.d(DEV, "switchButtonTextLanguage to tw");
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeTW"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpTW"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoTW"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoTW"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestTW"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchTW"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th)
		{
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeTH"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpTH"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoTH"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoTH"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestTH"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchTH"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id)
		{
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeID"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpID"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoID"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoID"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestID"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchID"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi)
		{
			Log.d(DEV, "switchButtonTextLanguage to vi");
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeVI"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpVI"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoVI"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoVI"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestVI"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchVI"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en)
		{
			Log.d(DEV, "switchButtonTextLanguage to en");
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeEN"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpEN"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoEN"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoEN"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestEN"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchEN"));
		}
	}
	
	public void createPassString(String type, String accEdit, String passEdit){
		if(type.equals("notes")){
			String FileName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/"), Config.getTargetDirectoryPath().length());		
			passString="<Book>"+
							"<Account>"+accEdit+"</Account>"+
							"<PassWord>"+CipherUtility.getEncodePassword(passEdit)+"</PassWord>"+
							"<Device>apa"+
							"</Device>"+
							"<FileName>"+FileName+"</FileName>"+
						"</Book>";
			
			Log.d(DEV, "passString created");
		}
	}
	
	public void showNoteList(List<Object> noteList){
		Log.d("notes", "showNoteList");
		
		if(noteList==null)
			noteList=this.noteList;
		else
			this.noteList=noteList;
		
		((Main)activity).netNoteListView(noteList);
	}
	
	public void changeNoteSource(){
		if(noteSource==GlobalSetting.NoteSource.local)
		{
			noteSource=GlobalSetting.NoteSource.download;
			if(downloadSaveHashtable!=null)
			{
				Log.d("changeNoteSource", "NoteSource=download");
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					if(downloadSaveHashtable.containsKey(""+i)==true)
					{
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(downloadSaveHashtable.get(""+i));
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}else{
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}			
				}
			}else{
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
				}
			}
		}else{
			noteSource=GlobalSetting.NoteSource.local;
			if(localSaveHashtable!=null)
			{
				Log.d("changeNoteSource", "NoteSource=local");
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					if(localSaveHashtable.containsKey(""+i)==true){
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(localSaveHashtable.get(""+i));
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}else{
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}
				}
			}else{
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
				}
			}
		}
	}
	
	public void changeNoteSourceByString(String xml){
		Log.i(DEV, "changeNoteSourceByString="+xml);
		
		if(xml==null||xml.equals(""))
		{
			Main.controller.downloadSaveHashtable=null;
			Main.controller.noteSource=GlobalSetting.NoteSource.local;
			Main.controller.changeNoteSource();
		}	
		
		if(xml==null)
			return;
		
		File DownloadXML= new File(Config.getTargetDirectoryPath()+"/downloadSaveFile.xml");

		DownloadXML.delete();
		
		byte[] buf=xml.getBytes();
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(DownloadXML.getAbsolutePath());		
			fos.write(buf);
			fos.close();
		}catch (FileNotFoundException e1) {
			Log.e(DEV, "FileNotFoundException e="+e1.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException e="+e.toString());
		}	
		
		if(DownloadXML.exists())
		{
			SAXParserFactory sax_factory=SAXParserFactory.newInstance();
			try {
				SAXParser sax = sax_factory.newSAXParser();
				UserCreateObjectXmlParser parser=new UserCreateObjectXmlParser(activity);			
				sax.parse(DownloadXML, parser);
				Main.controller.downloadSaveHashtable=parser.getHashTable();
				noteDoScale(Main.controller.downloadSaveHashtable);
				Log.i(DEV, ""+Main.controller.downloadSaveHashtable.toString());
				Main.controller.noteSource=GlobalSetting.NoteSource.local;
				Main.controller.changeNoteSource();					
			} catch (ParserConfigurationException e) {
				Log.e(DEV, "ParserConfigurationException "+e.toString());
			} catch (SAXException e) {
				Log.e(DEV, "SAXException "+e.toString());
			} catch (IOException e) {
				Log.e(DEV, "IOException "+e.toString());
			}
		}
	}


	private void noteDoScale(
			HashMap<String, List<HashMap<String, Object>>> singlePageNoteHashtable) {
		for (String key : singlePageNoteHashtable.keySet()) {
			// Keys are page numbers. A non-numeric key throws NumberFormatException here, and this
			// method does not catch it.
			Log.d(DEV, "" + Integer.valueOf(key));
			List<HashMap<String, Object>> singlePageNoteList = singlePageNoteHashtable
					.get(key);
			if (singlePageNoteList != null) {
				for (HashMap<String, Object> UserCreateObjectMap : singlePageNoteList) {
					// Only notes with all six size and bound keys are scaled. Others pass through
					// unchanged.
					if (UserCreateObjectMap
							.containsKey("InitialTargetSize.Width")
							&& UserCreateObjectMap
									.containsKey("InitialTargetSize.Height")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Location.X")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Location.Y")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Size.Width")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Size.Height")) {
						int initWidth = Integer
								.parseInt(UserCreateObjectMap.get(
										"InitialTargetSize.Width").toString());
						int initHeight = Integer
								.parseInt(UserCreateObjectMap.get(
										"InitialTargetSize.Height").toString());
						// Scales every coordinate by one ratio taken from height alone, so the
						// note keeps its aspect ratio. A note saved at height 768, shown on a
						// motherboard 1536 high, gets ratio 2.0, so width 1024 becomes 2048 and
						// Location.X 10.5 becomes 21.0.
						float ratio = (float) Main.controller.motherBoardContainer
								.getMotherboardHeight()
								/ initHeight;
						Log.i("StickyDraw.IntegerPathList", DEV
								+ " ratio = " + ratio);

						double locationX = Double
								.parseDouble(UserCreateObjectMap
										.get("BoundaryPoint.Bounds.Location.X")
										.toString());
						double locationY = Double
								.parseDouble(UserCreateObjectMap
										.get("BoundaryPoint.Bounds.Location.Y")
										.toString());
						double sizeWidth = Double
								.parseDouble(UserCreateObjectMap.get(
										"BoundaryPoint.Bounds.Size.Width")
										.toString());
						double sizeHeight = Double
								.parseDouble(UserCreateObjectMap.get(
										"BoundaryPoint.Bounds.Size.Height")
										.toString());

						{
							UserCreateObjectMap
									.remove("InitialTargetSize.Width");
							// Sizes are cut to int after scaling, while the four bounds below stay
							// doubles.
							UserCreateObjectMap.put(
									"InitialTargetSize.Width",
									(int) (initWidth * ratio));

							UserCreateObjectMap
									.remove("InitialTargetSize.Height");
							UserCreateObjectMap.put(
									"InitialTargetSize.Height",
									(int) (initHeight * ratio));
							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Location.X");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Location.X", locationX
											* ratio);

							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Location.Y");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Location.Y", locationY
											* ratio);

							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Size.Width");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Size.Width", sizeWidth
											* ratio);

							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Size.Height");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Size.Height",
									sizeHeight * ratio);

							if (UserCreateObjectMap.containsKey("Points")) {
								// Scales the stored int array in place, so every other holder of
								// that array sees the new values. The path list below is replaced
								// by a new list instead.
								int[] point = (int[]) UserCreateObjectMap
										.get("Points");
								for (int m = 0; m < point.length; m++) {
									point[m] = (int) (point[m] * ratio);
								}

							}
							if (UserCreateObjectMap.containsKey("StickyDraw.IntegerPathList")) {
								ArrayList<int[]> integerPathList = (ArrayList<int[]>) UserCreateObjectMap
										.get("StickyDraw.IntegerPathList");
								ArrayList<int[]> scaledPathList = new ArrayList<int[]>();
								for (int[] pathPairValue : integerPathList) {
									int[] scaledPairValue = new int[pathPairValue.length];
									for (int pairIndex = 0; pairIndex < pathPairValue.length; pairIndex++) {
										scaledPairValue[pairIndex] = (int) (pathPairValue[pairIndex] * ratio);
									}
									scaledPathList.add(scaledPairValue);
								}
								UserCreateObjectMap
										.remove("StickyDraw.IntegerPathList");
								UserCreateObjectMap.put(
										"StickyDraw.IntegerPathList",
										scaledPathList);

							}
						}

					}// end of if
				}
			}// end of if
		}
	}

	public void changeSinglePageNoteByString(String xml) {
		Log.i("StickyDraw.IntegerPathList", DEV + " "
				+ "aaaa");
		File downloadXML = new File(Config.getTargetDirectoryPath() + "/"
				+ "screenSyncSinglePageNote.xml");
		// Any older copy is deleted before writing. If the write fails, the error is only printed
		// and parsing below still runs, ending in the IOException branch when no file is there.
		downloadXML.delete();
		// Converts with the platform default charset, which must match what the XML parser reads
		// back.
		byte[] buf = xml.getBytes();
		try {
			FileOutputStream fos = new FileOutputStream(
					downloadXML.getAbsolutePath());
			fos.write(buf);
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			UserCreateObjectXmlParser userCreateObjectXmlParser = new UserCreateObjectXmlParser(
					activity);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the note xml comes from outside, so external entities are not resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(downloadXML, userCreateObjectXmlParser);
			HashMap<String, List<HashMap<String, Object>>> singlePageNoteHashtable = userCreateObjectXmlParser
					.getHashTable();
			Log.d(DEV, "changeSinglePageNoteByString = "
					+ singlePageNoteHashtable.toString());
			for (String key : singlePageNoteHashtable.keySet()) {
				Log.d(DEV, "" + Integer.valueOf(key));
				List<HashMap<String, Object>> singlePageNoteList = singlePageNoteHashtable
						.get(key);
				if (singlePageNoteList != null) {
					for (HashMap<String, Object> UserCreateObjectMap : singlePageNoteList) {
						if (UserCreateObjectMap
								.containsKey("InitialTargetSize.Width")
								&& UserCreateObjectMap
										.containsKey("InitialTargetSize.Height")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Location.X")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Location.Y")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Size.Width")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Size.Height")) {
							int initWidth = Integer
									.parseInt(UserCreateObjectMap.get(
											"InitialTargetSize.Width")
											.toString());
							int initHeight = Integer
									.parseInt(UserCreateObjectMap.get(
											"InitialTargetSize.Height")
											.toString());
							float ratio = (float) Main.controller.motherBoardContainer
									.getMotherboardHeight()
									/ initHeight;
							Log.i("StickyDraw.IntegerPathList", "ratio = "
									+ ratio);

							double locationX = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Location.X")
											.toString());
							double locationY = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Location.Y")
											.toString());
							double sizeWidth = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Size.Width")
											.toString());
							double sizeHeight = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Size.Height")
											.toString());

							{
								UserCreateObjectMap
										.remove("InitialTargetSize.Width");
								UserCreateObjectMap.put(
										"InitialTargetSize.Width",
										(int) (initWidth * ratio));

								UserCreateObjectMap
										.remove("InitialTargetSize.Height");
								UserCreateObjectMap.put(
										"InitialTargetSize.Height",
										(int) (initHeight * ratio));
								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Location.X");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Location.X",
										locationX * ratio);

								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Location.Y");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Location.Y",
										locationY * ratio);

								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Size.Width");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Size.Width",
										sizeWidth * ratio);

								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Size.Height");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Size.Height",
										sizeHeight * ratio);

								if (UserCreateObjectMap.containsKey("Points")) {
									int[] point = (int[]) UserCreateObjectMap
											.get("Points");
									for (int m = 0; m < point.length; m++) {
										point[m] = (int) (point[m] * ratio);
									}

								}
								if (UserCreateObjectMap.containsKey("StickyDraw.IntegerPathList")) {
									ArrayList<int[]> integerPathList = (ArrayList<int[]>) UserCreateObjectMap
											.get("StickyDraw.IntegerPathList");
									ArrayList<int[]> scaledPathList = new ArrayList<int[]>();
									for (int[] pathPairValue : integerPathList) {
										int[] scaledPairValue = new int[pathPairValue.length];
										for (int pairIndex = 0; pairIndex < pathPairValue.length; pairIndex++) {
											scaledPairValue[pairIndex] = (int) (pathPairValue[pairIndex] * ratio);
										}
										scaledPathList.add(scaledPairValue);
									}
									UserCreateObjectMap
											.remove("StickyDraw.IntegerPathList");
									UserCreateObjectMap.put(
											"StickyDraw.IntegerPathList",
											scaledPathList);

								}
							}

						}// end of if
					}
				}// end of if
				// Replaces the page's note list by the page number in the key, even when that list
				// is null. A key outside ProcedureSliceList throws and is caught below, but pages
				// already handled stay replaced.
				ProcedureSliceList.get(Integer.valueOf(key)).userCreateObjectDictionaryArray = singlePageNoteList;
				ProcedureSliceList.get(Integer.valueOf(key))
						.resetMotherboardUserCreateObjectDictionaryArray();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e(DEV, "SAXException " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(DEV, "NumberFormatException " + e.toString());
		} catch (Exception ex){
			ex.printStackTrace();
			Log.e(DEV, "Exception " + ex.toString());
		}
	}

	public String getSinglePageNoteStringbyList(
			List<HashMap<String, Object>> temp, int page) {
		try {
			StringBuffer xmlBuffer = new StringBuffer();
			xmlBuffer.append("<?xml version=\"1.0\"?>");
			xmlBuffer.append("<ProcedureSliceList>");
			xmlBuffer.append("<" + "ProcedureSlice" + " page=\"" + page + "\""
					+ ">");

			xmlBuffer.append("<" + "UserCreateObjectList" + ">");
			// A null list gives an empty UserCreateObjectList, and a null entry gives an empty
			// UserCreateObject element.
			if (temp != null)
				for (int i = 0; i < temp.size(); i++) {
					xmlBuffer.append("<" + "UserCreateObject" + " ");
					HashMap<String, Object> temp2 = temp.get(i);
					if (temp2 != null) {
						float ratioWidth = 0;
						float ratioHeight = 0;
						// First pass gathers both ratios before any bound is converted, because
						// HashMap iteration order is unspecified and a bound key may come before
						// the size keys.
						for (String key : temp2.keySet()) {

							Object obj = temp2.get(key);
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
								// Reference sizes are 525 x 740 in double page mode and 1024 x 768
								// otherwise. Each ratio is the stored size over its reference
								// size, the inverse of the scaling applied on load.
								if (playMode == PlayMode.doublePage) {
									ratioWidth = Float
											.parseFloat(obj.toString()) / 525;
								} else {
									ratioWidth = Float
											.parseFloat(obj.toString()) / 1024;
								}
							} else if (key
									.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == PlayMode.doublePage) {
									ratioHeight = Float.parseFloat(obj
											.toString()) / 740;
								} else {
									ratioHeight = Float.parseFloat(obj
											.toString()) / 768;
								}
							}
						}

						for (String key : temp2.keySet()) {
							// Points and the path list are written as child elements below. State
							// and Save are never written.
							if (key.equals("Points")
									|| key.equals("StickyDraw.IntegerPathList")
									|| key.equals("State")
									|| key.equals("Save"))
								continue;
							Object obj = temp2.get(key);
							// The written size is always the reference size, so a reader can
							// rebuild the ratio from it on load.
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
								if (playMode == PlayMode.doublePage) {
									obj = 525;
								} else {
									obj = 1024;
								}
							} else if (key
									.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == PlayMode.doublePage) {
									obj = 740;
								} else {
									obj = 768;
								}
							} else if (key
									.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")
									|| key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")) {
								// Divides by ratios taken from the first pass. With a stored width
								// of 2048 in single page mode, ratioWidth is 2.0, so a Location.X
								// of 100 is written as 50.
								obj = (int) (Float.parseFloat(obj.toString()) / ratioWidth);
							} else if (key
									.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")
									|| key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")) {
								obj = (int) (Float.parseFloat(obj.toString()) / ratioHeight);
							}

							xmlBuffer.append(key + "=\"" + obj.toString()
									+ "\" ");
						}
						xmlBuffer.append(">");
						for (String key : temp2.keySet()) {
							Object obj = temp2.get(key);
							if (key.equals("Points")) {
								int[] point = (int[]) obj;
								float x = 0;
								float y = 0;
								xmlBuffer.append("<Points>");
								// Values are read as X,Y pairs. With an odd length, the last value
								// is dropped.
								for (int m = 0; m < point.length / 2; m++) {
									x = point[m * 2] / ratioWidth;
									y = point[m * 2 + 1] / ratioHeight;
									xmlBuffer.append("<Point X=\""
											+ String.valueOf(x) + "\"");
									xmlBuffer.append(" Y=\""
											+ String.valueOf(y) + "\" />");
								}
								xmlBuffer.append("</Points>");
							} else if (key
									.equals("StickyDraw.IntegerPathList")) {

								List<int[]> integerPathList = (List<int[]>) obj;
								xmlBuffer
										.append("<"
												+ "StickyDraw.IntegerPathList"
												+ ">");
								for (int n = 0; n < integerPathList.size(); n++) {
									xmlBuffer.append("<" + "IntegerPath" + ">");
									int[] integerPath = integerPathList.get(n);
									float x = 0;
									float y = 0;
									for (int k = 0; k < integerPath.length / 2; k++) {

										x = integerPath[k * 2] / ratioWidth;
										y = integerPath[k * 2 + 1] / ratioHeight;
										xmlBuffer.append("<Point X=\""
												+ String.valueOf(x) + "\"");
										xmlBuffer.append(" Y=\""
												+ String.valueOf(y) + "\" />");
									}
									xmlBuffer.append("</" + "IntegerPath" + ">");
								}
								xmlBuffer
										.append("</"
												+ "StickyDraw.IntegerPathList"
												+ ">");
							}
						}

					} else {
						xmlBuffer.append(">");
					}
					xmlBuffer.append("</" + "UserCreateObject" + ">");
				}
			xmlBuffer.append("</" + "UserCreateObjectList" + ">");

			xmlBuffer.append("</" + "ProcedureSlice" + ">");
			xmlBuffer.append("</" + "ProcedureSliceList" + ">");
			Log.d(DEV, "getSinglePageNoteString = " + xmlBuffer.toString());
			return xmlBuffer.toString();
		} catch (Exception e) {
			Log.e(DEV, e.toString());
			return "";
		}
	}

	public List<PDFTextDecoder.Result> startSearch(String searchText) {
		Log.d("search", "searchText = " + searchText);
		// Null or empty text returns null, not an empty list, so callers must check for null.
		if (searchText == null || searchText.equals("")) {
			return null;
		} else {
			PDFTextDecoder pdfTextDecoder = new PDFTextDecoder();
			// Order is fixed: initial, then clean, then start. Results are read only after start
			// returns.
			pdfTextDecoder.initial(ProcedureSliceList, searchText);
			pdfTextDecoder.clean();
			pdfTextDecoder.start();
			return pdfTextDecoder.getResultGroup();
		}

	}

	public void loadTextLocationXML() {
		// Parses textlocation.dat only until the flag is set, and this method never sets it. After
		// that, each call toggles the search view: it is attached when detached and removed when
		// attached.
		if (!textlocationAlreadyReadDown) {
			createUI();
			// Parsing runs on a worker thread. Success is reported only through the handler
			// message, and parse failures send no message.
			TextLocationDownloadThread = new Thread() {
				public void run() {
					try {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser saxParser = spf.newSAXParser();
						TextLocationXmlPaser indexXmlPaser = new TextLocationXmlPaser(
								activity, ProcedureSliceList);
						saxParser
								.parse(new File(Config.getTargetDirectoryPath()
										+ File.separator + "textlocation.dat"),
										indexXmlPaser);
						// Each slice rebuilds its text locations only after the whole file is
						// parsed, because the parser fills all slices in one pass.
						for (int i = 0; i < ProcedureSliceList.size(); i++) {
							ProcedureSliceList.get(i)
									.updateTextLocationList();
						}
						sendMessage("loadTextLocationXML Success");
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			TextLocationDownloadThread.start();
		} else {
			if (searchEngine.getParent() == null) {
				searchEngineContainer.addView(searchEngine);
				searchEngineContainer.bringToFront();
			} else {
				searchEngineContainer.removeView(searchEngine);
			}
		}
	}

	public void createUI() {
		// The dialog is built once and reused. Only its message is refreshed on each call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(Config.StringsDic.get("firstTimeParse"));
	}

	private void sendMessage(String text) {
		// The receiving handler reads the text under the key "type".
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("type", text);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Each tool sets the state first, because adjustTouchState reads it to decide between drawing
	 * and scrolling.
	 */
	public void paste() {
		this.currentTouchState = CurrentTouchState.stickyDraw;
		this.adjustTouchState();
	}

	public void textbox() {
		this.currentTouchState = CurrentTouchState.stickyText;
		this.adjustTouchState();
	}

	public void editText() {
		this.currentTouchState = CurrentTouchState.editText;
		this.adjustTouchState();
	}

	public void addHyperlink() {
		this.currentTouchState = CurrentTouchState.addHyperlink;
		this.adjustTouchState();
	}

	public void adjustTouchState() {
		Log.i(DEV, "adjustTouchState's currentTouchState is "
				+ currentTouchState);
		// none turns drawing off and scrolling on. Every other state does the opposite, so drawing
		// and page scrolling are never on at the same time.
		if (currentTouchState == CurrentTouchState.none) {

			// Only visible sections are switched. A section that becomes visible later keeps its
			// old draw state until the next call.
			if (this.groupDiscussImageSection != null
					&& this.groupDiscussImageSection.getVisibility() == View.VISIBLE) {
				this.groupDiscussImageSection.disableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.screenShotAnswerImageSection != null
					&& this.teachingCloudController.screenShotAnswerImageSection
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.screenShotAnswerImageSection
						.disableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.whiteBoardView != null
					&& this.teachingCloudController.whiteBoardView
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.whiteBoardView.disableDraw();
			}
			// Slices that are not loaded are skipped.
			for (GeneralProcedureSlice GPS : ProcedureSliceList) {
				if (GPS.isLoaded)
					GPS.disableDraw();
			}
			Main.ScrollView.setScrollEnable(true);
		} else {
			if (this.groupDiscussImageSection != null
					&& this.groupDiscussImageSection.getVisibility() == View.VISIBLE) {
				this.groupDiscussImageSection.enableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.screenShotAnswerImageSection != null
					&& this.teachingCloudController.screenShotAnswerImageSection
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.screenShotAnswerImageSection
						.enableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.whiteBoardView != null
					&& this.teachingCloudController.whiteBoardView
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.whiteBoardView.enableDraw();
			}

			for (GeneralProcedureSlice GPS : ProcedureSliceList) {
				if (GPS.isLoaded)
					GPS.enableDraw();
			}
			Main.ScrollView.setScrollEnable(false);
		}

		// The container is updated only when cross-page notes are enabled.
		if (Config.TwoPageCorssNoteEnable)
			this.motherBoardContainer.adjustTouchState();

	}

	/**
	 * Gallery thumbnails keyed by slice index as a decimal string, e.g. "5" for slice 5.
	 */
	public HashMap<String,View> thumbnailView;
	/**
	 * The mode and state to return to when leaving exam mode; autoExam saves them before switching
	 * and restores them afterwards.
	 */
	public GlobalSetting.PlayState lastPlayState = GlobalSetting.PlayState.stop;
	
	
	/**
	 * In double-page modes the right page is asked only when the left page does not need a
	 * screenshot, so one positive answer is enough.
	 */
	public boolean checkNeedScreenShot() {
	boolean neesScreenShot = false;
	
	if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam){
		// SheetLeftPageIndex and SheetRightPageIndex are read only after sheetToIndex has run for
		// CurrentSheet.
		sheetToIndex(CurrentSheet);			
		// A negative left index means the sheet has no left page, so it is skipped.
		if (SheetLeftPageIndex >= 0){
			GeneralProcedureSlice lSlice = getIndexProcedureSlice(SheetLeftPageIndex);
			neesScreenShot = lSlice.motherboard.checkNeedScreenShot();				
		}
		if (neesScreenShot == false && getIndexProcedureSlice(SheetRightPageIndex) != null){
			GeneralProcedureSlice rSlice = getIndexProcedureSlice(SheetRightPageIndex);
			neesScreenShot = rSlice.motherboard.checkNeedScreenShot();				
		}
	}else{
		GeneralProcedureSlice gps = getIndexProcedureSlice(CurrentSlice);
		neesScreenShot = gps.motherboard.checkNeedScreenShot();
	 }
	return neesScreenShot;
	}	
	
	/**
	 * doubleCanExam takes precedence; isAutoSwitchExam is consulted only when it is off. Before
	 * switching to an exam mode, the current mode and state are saved in lastPlayMode and
	 * lastPlayState.
	 */
	public void autoExam() {
		Log.d("autoExam", "has autoExam");
		if (Config.doubleCanExam){
			if (Config.examModify && (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam)){
				int cSheet = sheetCalculate(CurrentSlice);
				// Sheet 0 is skipped and InteractSlice keeps its old value. Sheet n pairs slices
				// 2n-1 and 2n, e.g. sheet 3 holds slices 5 and 6.
				if (cSheet != 0){
					
					// The left page wins when both pages have interaction objects.
					if (getIndexProcedureSlice(cSheet*2-1).getInteractionObjectCount() > 0){
						InteractSlice = cSheet*2-1;
					}
					else if(getIndexProcedureSlice(cSheet*2) != null){
						if (getIndexProcedureSlice(cSheet*2).getInteractionObjectCount() > 0){
							InteractSlice = cSheet*2;
						}
					}
					else{
						InteractSlice = -1;
					}
				}
			}else{
				InteractSlice = -1;
			}
			if (playMode == GlobalSetting.PlayMode.singlePage){
			     if (this.currentProcedureSlice().getInteractionObjectCount() > 0){
			    	 lastPlayMode = playMode;
				     lastPlayState = playState;
			    	 playMode = GlobalSetting.PlayMode.exam;
			    	playState = GlobalSetting.PlayState.play;
				 }
			}else if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam){
				// The left page is checked first; doublePageExam is entered if either page of the
				// sheet has interaction objects.
				if (getIndexProcedureSlice(SheetLeftPageIndex) != null && getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount() > 0){					
					lastPlayMode = playMode;
					lastPlayState = playState;
					playMode = GlobalSetting.PlayMode.doublePageExam;
					playState = GlobalSetting.PlayState.play;
					}else if (getIndexProcedureSlice(SheetRightPageIndex) != null && getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount() > 0){
						lastPlayMode = playMode;
						lastPlayState = playState;
						playMode = GlobalSetting.PlayMode.doublePageExam;
						playState = GlobalSetting.PlayState.play;}
					else{InteractSlice = -1;}
			}
			
				 
		}else if (Config.isAutoSwitchExam){
			if (Config.examModify && playMode == GlobalSetting.PlayMode.doublePage){
				int cSheet = sheetCalculate(CurrentSlice);
				if (cSheet != 0){
					
					if (getIndexProcedureSlice(cSheet*2-1).getInteractionObjectCount() > 0){
						InteractSlice = cSheet*2-1;
					}
					else if(getIndexProcedureSlice(cSheet*2) != null){
						if (getIndexProcedureSlice(cSheet*2).getInteractionObjectCount() > 0){
							InteractSlice = cSheet*2;
						}
					}
					else{
						InteractSlice = -1;
					}
				}
			}else{
				InteractSlice = -1;
			}
			// Here only the current slice decides. A slice without interaction restores the saved
			// mode when in exam mode; otherwise it just records the current mode and state.
			if (this.currentProcedureSlice().getInteractionObjectCount() > 0){
				Log.d("autoExam", "InteractionObjectCount > 0");
				if (playMode == GlobalSetting.PlayMode.singlePage){
				    	 lastPlayMode = playMode;
					     lastPlayState = playState;
				    	 playMode = GlobalSetting.PlayMode.exam;
				    	playState = GlobalSetting.PlayState.play;
				}else if (playMode == GlobalSetting.PlayMode.doublePage){
				}
			}else{
				if(playMode != GlobalSetting.PlayMode.exam){	
					Log.d("autoExam", "playMode != PlayMode.exam");
			     lastPlayMode = playMode;
			     lastPlayState = playState;}
			    else{
			    	Log.d("autoExam", "else");
			    	playMode = lastPlayMode;
			        playState = lastPlayState;
				  }
		     }
		    }	
	}
	
	/**
	 * Builds the notes upload dialog in code. The file-name row is hidden when the notes file name
	 * equals the account.
	 */
	public void notesUploadDialog(){ 
		LinearLayout view = new LinearLayout(activity);
    	LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(windowWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    	view.setOrientation(LinearLayout.VERTICAL); 
    	view.setLayoutParams(viewParams);
    	
    	LinearLayout fileNameLinearLayout = new LinearLayout(activity);
    	LinearLayout accountLinearLayout = new LinearLayout(activity);
    	LinearLayout passLinearLayout = new LinearLayout(activity);
    	fileNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	accountLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	passLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	TextView fileNameView = new TextView(activity);   
    	fileNameView.setText("  "+Config.StringsDic.get("name")+"  ");
    	fileNameView.setTextSize(20);
    	fileNameView.setSingleLine(true);
    	fileNameView.setEllipsize(TextUtils.TruncateAt.END);
    	fileNameView.setGravity(Gravity.CENTER_VERTICAL);
    	fileNameView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams fileNameLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fileNameEdit = new CustomEditText(activity);
        fileNameEdit.setTextSize(15);
        
        // With isControlYuan the name field is not shown but is prefilled with the account, so the
        // non-empty check on upload still passes.
        if (Config.isControlYuan == false){
            fileNameLinearLayout.addView(fileNameView, fileNameLayout);
            fileNameLinearLayout.addView(fileNameEdit,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
        	fileNameEdit.setText(GlobalSetting.Account);
        }
        
        TextView accView = new TextView(activity);   
        accView.setText("  "+Config.StringsDic.get("account")+"  ");
        accView.setTextSize(20);
        accView.setSingleLine(true);
        accView.setEllipsize(TextUtils.TruncateAt.END);
        accView.setGravity(Gravity.CENTER_VERTICAL);
        accView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams accParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accEdit = new CustomEditText(activity);
        accEdit.setTextSize(15);
        accEdit.setPadding(5, 5, 5, 5);
        accEdit.setText(GlobalSetting.Account);
        accountLinearLayout.addView(accView, accParams);
        accountLinearLayout.addView(accEdit,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView passView = new TextView(activity);   
        passView.setText("  "+Config.StringsDic.get("password")+"  ");
        passView.setTextSize(20);
        passView.setSingleLine(true);
        passView.setEllipsize(TextUtils.TruncateAt.END);
        passView.setGravity(Gravity.CENTER_VERTICAL);
        passView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams passLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        passEdit = new CustomEditText(activity);
        passEdit.setTextSize(15);
        passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passEdit.setText(GlobalSetting.PassWord);
        passEdit.setPadding(5, 5, 5, 5);
        passLinearLayout.addView(passView, passLayout);
        passLinearLayout.addView(passEdit,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        if(Config.notesFileNameEqualsAccount == false){
        	view.addView(fileNameLinearLayout);
        }
        view.addView(accountLinearLayout);
        view.addView(passLinearLayout);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 	    builder.setView(view);
 	   
   	 	builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {//取消							
																		@Override
																		public void onClick(DialogInterface dialog,int which) {
																			return;
                                                                                                    }
                                                                    });
   	 	builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {//上傳
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Uploading needs a non-empty file name unless the account is used as the name.
				// Account and password are written back to GlobalSetting before the upload starts.
				if((fileNameEdit.getText().toString() != null && fileNameEdit.getText().toString().equals("") == false)||Config.notesFileNameEqualsAccount){ 
					GlobalSetting.Account = accEdit.getText().toString();
                    GlobalSetting.PassWord = passEdit.getText().toString();
                    UpLoader noteUpload = new UpLoader(activity);
                    noteUpload.setIdentifier(Identifier);
                    noteUpload.setUserEnterName(Config.notesFileNameEqualsAccount ? accEdit.getText().toString() : fileNameEdit.getText().toString() );
                    noteUpload.uploadNoteFile(noteSource);                    
				}
			return;
         }});
   	 	builder.show();
	}	
	
	//更新android button 大小
	public float AutoCalulateLeftButtonSize(){
		// Shrinks buttons so a column fits the screen height minus the system bar. E.g. 5 buttons
		// of 100 with gap 10 need 540; if 500 is available, the size becomes (500 - 40) / 5 = 92.
		float btnSize = Config.buttonSize;
		int tmpBtnNum = Config.buttonNum;
		
		// Random-question mode shows one button fewer.
		if(GlobalSetting.isRandomQuestion){
			tmpBtnNum = Config.buttonNum - 1;
		}
		
		if ( Config.modifyButtonSize){
			if(Config.buttonColumnNum == 1){
				btnSize = tmpBtnNum*btnSize +(tmpBtnNum -1)*Config.leftButtonGap > Config.ScreenHeight - Config.systemBarHeight?
						       (Config.ScreenHeight- Config.systemBarHeight-(tmpBtnNum -1)*Config.leftButtonGap)/tmpBtnNum:
								   btnSize; 
			}else{
				// "col" is the number of buttons per column, rounded up: 7 buttons in 2 columns
				// give 4.
				int col = tmpBtnNum/Config.buttonColumnNum;
				if(tmpBtnNum % Config.buttonColumnNum  != 0){
					col +=1;
				}
				
				btnSize = (col)*btnSize +(col -1)*Config.leftButtonGap > Config.ScreenHeight- Config.systemBarHeight?
					       (Config.ScreenHeight- Config.systemBarHeight-(col -1)*Config.leftButtonGap)/col:
							   btnSize; 
			}
				
		}
		return btnSize;
	}	
	
	//更新top button大小
	public float AutoCalulateTopButtonSize(){
		// Same as AutoCalulateLeftButtonSize, but fitted to the screen width with topButtonGap and
		// no system bar deduction.
		float btnSize = Config.buttonSize;
		int tmpBtnNum = Config.buttonNum;
		
		if(GlobalSetting.isRandomQuestion){
			tmpBtnNum = Config.buttonNum - 1;
		}
		
		if (Config.modifyButtonSize){

			if(Config.buttonColumnNum == 1){
				btnSize = tmpBtnNum*btnSize +(tmpBtnNum -1)*Config.topButtonGap > Config.ScreenWidth ? 
						        (Config.ScreenWidth -(tmpBtnNum -1)*Config.topButtonGap)/tmpBtnNum  : 
							        btnSize ;
			}else{
				int col = tmpBtnNum/Config.buttonColumnNum;
				if(tmpBtnNum % Config.buttonColumnNum  != 0){
					col +=1;
				}
				
				btnSize = (col)*btnSize +(col -1)*Config.topButtonGap > Config.ScreenWidth ? 
				        (Config.ScreenWidth -(col -1)*Config.topButtonGap)/col  : 
					        btnSize ;
			}
			

		}
		return btnSize;
	}	
	//儲存到自我最愛
	public void saveMyFavoriteQuestion(){
		GeneralProcedureSlice gps = ProcedureSliceList.get(CurrentSlice);
		String Identifier = "";
		// Every interaction group of the current slice is saved by its identifier. A group without
		// "Identifier" reuses the previous group's value, or "" for the first group.
		for(int i=0; i < gps.interactionObjectGroupList.size(); i++){
		HashMap<String,Object> groupDictionary = (HashMap<String,Object>) gps.interactionObjectGroupList.get(i);
		
		if (groupDictionary.containsKey("Name")){
			String Description = groupDictionary.get("Name").toString();
			Log.d(DEV, "saveMyFavoriteQuestion name:" + Description);
		}
		if (groupDictionary.containsKey("Identifier")){
			 Identifier = groupDictionary.get("Identifier").toString();
			Log.d(DEV, "saveMyFavoriteQuestion Identifier:" + Identifier);
		}
		localRecordOperation.saveMyFavoriteQuestionByID(Identifier);
		
		}
		
		//更新圖片
		View favoView = updateThumbnailViewByFavo(CurrentSlice);
		thumbnailView.put(String.valueOf(CurrentSlice),favoView);
		 
		//刷新view
		if (singleRowMenuAdapter != null ){
			singleRowMenuAdapter.notifyDataSetChanged();
		 }
		
		// The traditional Chinese check reads the controller's languageState; the other languages
		// read defaultLanguage. With multi-language on and no match, no toast is shown.
		if(Config.isMultiLanguageEnable == true){
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw){ 
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoEN"), 25, 1.0);
			}
		}else{
			new ToastMsg(activity, Config.StringsDic.get("addFavorite"), 25, 1.0);
		}
	}
	
	//產生筆記小圖
	public void updateThumbnailViewAll(){	
		Log.d("GalleryImageAdapter", "updateThumbnailViewAll");
		Log.d(DEV, "updateThumbnailViewAll");
		// A slice with a key whose list is null or empty is left unchanged; only a slice with no
		// key has its hint removed.
		for (int i=0; i<ProcedureSliceList.size(); i++){
			//檢查是否有筆記
		if (localSaveHashtable.containsKey( ""+i )){
		List<HashMap<String, Object>> list = localSaveHashtable.get("" + i);
		if(list != null){
	       if (list.size() > 0){ 
		       updateThumbnailViewByNote(i, true);
	      }	    
		}
		}
		else{
			updateThumbnailViewByNote(i, false);	
		}
		}
	}
	
	/**
	 * The parameter shadows the CurrentSlice field. This does nothing when gallery hints are off,
	 * the index is negative, or the slice has no thumbnail.
	 */
	public void updateThumbnailViewByNote(int CurrentSlice,boolean hasNotes){
		if(Config.notesGalleryHintEnable){
		Log.d(DEV, CurrentSlice + " " + hasNotes);
		if (CurrentSlice >= 0){//index防呆
		 View tempView = thumbnailView.get(String.valueOf(CurrentSlice));
		 if (tempView == null){
			 Log.d(DEV, "return");
			 return;
		 }
		 if(hasNotes){
			// The hint is identified by the tag "NotesHint" so it is added at most once per
			// thumbnail.
			boolean alreadlyHas = false;
			ViewGroup v = ((ViewGroup) tempView);
		    for (int i=0 ; i < v.getChildCount() ; i++){
		      if(v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals("NotesHint")){alreadlyHas = true;}		      
		    }
		    if(alreadlyHas == false){
			ImageView NoteHint = new ImageView(activity);
			NoteHint.setTag("NotesHint");	
			NoteHint.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("gallerynote.png")));
		    RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(36,32);
		    // Places the 36-pixel icon 50 pixels from the right edge: a 300-wide thumbnail gives
		    // leftMargin 214. The layout width is used when the view has not been measured yet.
		    if(v.getWidth() != 0){clickParams.leftMargin = v.getWidth() - 36 - 50;
		    }else if(v.getLayoutParams().width != 0){
		    	clickParams.leftMargin = v.getLayoutParams().width - 36 - 50;
		    }
			v.addView(NoteHint,clickParams);
		    }
		 }else{
			 ViewGroup v = ((ViewGroup) tempView);
			 for (int i=0 ; i < v.getChildCount() ; i++){
			      if(v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals("NotesHint")){
			    	  v.removeViewAt(i);
			      }		      
			    }
		 }
		 thumbnailView.put(String.valueOf(CurrentSlice),tempView);
		 if (singleRowMenuAdapter != null ){
		 singleRowMenuAdapter.notifyDataSetChanged();
		 }
		 // The bookmark list is refreshed only when the bookmark button exists.
		 if(buttonController.bookmarkImageButton != null){
				 if(bookmarkMenuAdapter != null){
					 bookmarkMenuAdapter.notifyDataSetChanged(); 
		         }
			}
		}
		}
	}
	/**
	 * The thumbnail must be a RelativeLayout. The star goes at the top-left corner (12, 11), and
	 * the same view is returned to the caller.
	 */
	public View updateThumbnailViewByFavo(int CurrentSlice){	
		 View tempView = thumbnailView.get(String.valueOf(CurrentSlice));
		 RelativeLayout.LayoutParams alreadyClickParams = new RelativeLayout.LayoutParams(37,37 );
		 alreadyClickParams.leftMargin = 12;
		 alreadyClickParams.topMargin = 11;
		 ImageView favoimage = new ImageView(activity);
		 favoimage.setLayoutParams(alreadyClickParams);
		 favoimage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("favostar.png")));
		 ((RelativeLayout) tempView).addView(favoimage);
		 return tempView;
	}	
	/**
	 * Marks the current slice's thumbnail as done at (15, 66); slices without a thumbnail are
	 * ignored.
	 */
	public void updateThumbnailViewByClick(){
		 View tempView = thumbnailView.get(String.valueOf(CurrentSlice));
		 if(tempView == null){return;}
		 RelativeLayout.LayoutParams alreadyClickParams = new RelativeLayout.LayoutParams(33,33 );
		 alreadyClickParams.leftMargin = 15;
		 alreadyClickParams.topMargin = 66;
		 ImageView clickimage = new ImageView(activity);
		 clickimage.setLayoutParams(alreadyClickParams);
		 clickimage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("alreadydone.png")));
		 ((RelativeLayout) tempView).addView(clickimage);
		 thumbnailView.put(String.valueOf(CurrentSlice),tempView);
		 singleRowMenuAdapter.notifyDataSetChanged();
	}
	//刪除自我收藏最愛
	public void removeMyFavoriteQuestion(){
		GeneralProcedureSlice gps = ProcedureSliceList.get(CurrentSlice);
		String Identifier = "";
		// Removes every interaction group of the current slice by identifier, with the same
		// carry-over of "Identifier" as when saving.
		for(int i=0; i < gps.interactionObjectGroupList.size(); i++){
		HashMap<String,Object> groupDictionary = (HashMap<String,Object>) gps.interactionObjectGroupList.get(i);
		
		if (groupDictionary.containsKey("Identifier")){
			 Identifier = groupDictionary.get("Identifier").toString();
		}
		localRecordOperation.removeMyFavoriteQuestionByID(Identifier);
		}
		
		if(Config.isMultiLanguageEnable == true){
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw){ 
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoEN"), 25, 1.0);
			}
		}else{
			new ToastMsg(activity, Config.StringsDic.get("deleteFavorite"), 25, 1.0);
		}
		
		//刷新viewFilper
       MyFavoritePage favo = (MyFavoritePage) RandomQuestionMain.viewFlipper.getChildAt(2);
       favo.updatePage();
	}	

	
	/**浮水印**/
	public RelativeLayout watermarkContainer;

	/**網路攝影機**/
	public RelativeLayout webCamContainer;
	
	/**搜尋引擎**/
	public SearchEngineView searchEngine;
	
	
	/**取得MotherBoardContainer的截圖
	 * @return Bitmap**/
	public Bitmap getMotherboardContainerBitmap(){
		Bitmap screenShotBitmap;
		// PageTurnEffectSmooth decides which container class motherBoardContainer must be. The
		// casts below throw ClassCastException if the setting and the actual container disagree.
		// The local variable hides the field, so this call leaves the screenShotBitmap field
		// unchanged.
		if(Config.PageTurnEffectSmooth)
			screenShotBitmap = FileOperation.loadBitmapFromView((PageFlipperMotherBoardContainer) Main.controller.motherBoardContainer);
		else
			screenShotBitmap = ((PageCurlMotherBoardContainer)Main.controller.motherBoardContainer).getBitmap();
		
		return screenShotBitmap;
	}
	
	/**儲存歷史紀錄，採List機制**/
	@SuppressWarnings({ "unchecked", })
	public void saveToHistoryXMLbyList(String Date,String Type,String Score,String Time){
		localRecordOperation.parseHistoryXML();
		List<Object> historyList = localRecordOperation.historyList;
		if(historyList==null){
			historyList = new ArrayList<Object>();
		}
		
		HashMap<String, Object> singleCQ = new HashMap<String, Object>();
		singleCQ.put("Date", Date);
		singleCQ.put("Type", randomQuestionV2Type);
		singleCQ.put("Score",Score);
		singleCQ.put("Time",Time);
		
		historyList.add(singleCQ);
		if(historyList.size()>20){
			historyList.remove(0); //只記錄最後20筆
		}
		
		localRecordOperation.saveToHistoryXMLbyList(historyList);
	}
	
	/**同步白板物件，依頁碼與ID做同步**/
	public void syncWhiteBoradObject(int Page,String ID,String Do){
		
		Log.i("SYNC","syncWhiteBoradObject Page " + Page + ": id:" + ID + " do:" + Do) ;
		
		if(Page>=0&&Page<ProcedureSliceList.size()){ //如果目前頁碼存在
			if(ProcedureSliceList.get(Page).procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter"))
				((MouseDragDropProcedureSlice)ProcedureSliceList.get(Page)).syncWhiteBoradObject(ID, Do);
			else
				ProcedureSliceList.get(Page).syncWhiteBoradObject(ID, Do);
		}
	}
	
	/**螢幕截圖**/
	public byte[] screenShot(){
		// Unlike getMotherboardContainerBitmap, this keeps the captured bitmap in the
		// screenShotBitmap field.
		screenShotBitmap = FileOperation.loadBitmapFromView(mainLayout);
		return FileOperation.Bitmap2Bytes(screenShotBitmap,null);
	}
	
	/*設備同步相關*/
	public Thread screenShotSynThread;
	
	/**
	 * Each piece is created once and reused. Once screenShotSynThread is set it is never cleared
	 * here, so calling this again after the loop has ended does not start a new thread.
	 */
	public void startScreenShot() {
		if (screenShotSyn_Runnalbe == null) {
			screenShotSyn_Runnalbe = new Runnable() {
				public void run() {
					// Clearing screenShotEnable ends the loop, but only after the current 3000 ms
					// sleep and one more send.
					while (screenShotEnable) {
						Log.d(DEV, "screenShotEnable=" + screenShotEnable);
						try {
							Thread.sleep(3000);
							sendMessage("SendShot", "");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		
		if(socketHandler == null){
			// A Handler built without a Looper binds to the calling thread. This method must
			// therefore run on a thread with a Looper, and the capture in sendScreenShot runs
			// there rather than on the sleeping thread.
			socketHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Every message here comes from sendMessage, which always sets "type".
					if (msg.getData().getString("type").equals("SendShot")) {
						Log.d(DEV, "SendShot");
						// Both flags are read when each tick arrives. Turning either one off skips
						// sending without stopping the thread, and any exception from
						// sendScreenShot is dropped.
						if (Config.screenSynchronousEnable
								&& Config.screenSynScreenShotEnable) {
							try {
								Main.controller.sendScreenShot();
							} catch (Exception e) {
							}
						}
					}
				}
			};
		}
		
		if (screenShotSynThread == null) {
			screenShotSynThread = new Thread(screenShotSyn_Runnalbe);
			screenShotEnable = true;
			screenShotSynThread.start();
		}
		
		
	}
	

	/**控制視訊的流程**/
	public void videoSyncController(){
			// This toggles the camera. A view already in webCamContainer is released and dropped.
			// A view under another parent is reset and moved back. If there is no view, or its
			// thisView is null, a new WebCamView is created.
			if(GlobalSetting.webCamView!=null&&GlobalSetting.webCamView.thisView!=null){
				if(GlobalSetting.webCamView.getParent()==webCamContainer){
					// The view is detached before release, and the global is nulled so the next
					// call takes the create branch.
					webCamContainer.removeView(GlobalSetting.webCamView);
					GlobalSetting.webCamView.release();
					GlobalSetting.webCamView = null;
					buttonController.buttonImageControlWebCam(false);
				}else{
					((ViewGroup)GlobalSetting.webCamView.getParent()).removeView(GlobalSetting.webCamView);
					GlobalSetting.webCamView.reset();
					webCamContainer.addView(GlobalSetting.webCamView);
					webCamContainer.bringToFront();
					buttonController.buttonImageControlWebCam(true);
				}
			}
			else{
				GlobalSetting.webCamView = new WebCamView(activity);
				webCamContainer.addView(GlobalSetting.webCamView);
				webCamContainer.setBackgroundColor(Color.TRANSPARENT);
				webCamContainer.bringToFront();
				buttonController.buttonImageControlWebCam(true);
			}
	}
	
	/**將訊息類型交給socketHandler處理**/
	private void sendMessage(String type, String msg){
		// Only the type is put in the bundle; the msg argument is not carried.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		message.setData(data);
		socketHandler.sendMessage(message);
	}
	
	/**設備同步相關
	 * @param messageDataTypeApplicationSyncMessage**/
	public void sendApplicationSyncMessage(byte[] messageDataTypeApplicationSyncMessage){
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeApplicationSyncMessage(messageDataTypeApplicationSyncMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	public void sendBookSyncMessage(String BookSyncMessage){
		
		Log.i("SYNC","sendBookSyncMessage " + BookSyncMessage);
		
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeBookSyncMessage(BookSyncMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	public void sendApplicationSyncMessage(String ApplicationSyncMessage){
		/*非囧司令不能傳送同步訊息*/
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			
			Log.i("SYNC","sendApplicationSyncMessage " + ApplicationSyncMessage);
			
			MessagePackage messagePackage = new MessagePackage();
			messagePackage.addMessageDataTypeApplicationSyncMessage(ApplicationSyncMessage);
			MessagePackageController.sendMessageToServer(activity, messagePackage);
		}
	}
	
	public void sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage, String browserSyncMessage){
		/*非囧司令不能傳送同步訊息*/
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			MessagePackage messagePackage = new MessagePackage();
			messagePackage.addMessageDataTypeBrowserSyncMessage(screenSyncMessage, browserSyncMessage);
			MessagePackageController.sendMessageToServer(activity, messagePackage);
		}
	}
	
	public void sendBroadcast(GlobalSetting.ScreenSyncMessage screenSyncMessage,String OptionalMessage){
		Log.d(DEV, GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)+"  "+OptionalMessage);
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(screenSyncMessage, OptionalMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	public void sendBroadcast(GlobalSetting.ScreenSyncMessage screenSyncMessage,byte[] OptionalMessage){
		MessagePackage messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(screenSyncMessage, OptionalMessage);
		MessagePackageController.sendMessageToServer(activity, messagePackage);
	}
	
	/******************************************
	 * 
	 * 同步-特殊同步訊息請以此方法發出
	 * 
	 *******************************************/
	public void sendWithExtarMessage(GlobalSetting.MessageDataType messageDataType, GlobalSetting.ScreenSyncMessage screenSyncMessage,String OptionalMessage,byte[] OptionalMsgByte,GlobalSetting.MessageDataType messageDataTypeExtra ,String ExtraMessage,byte[] ExtraOptionalMsgByte){
		/*Send Message To Service*/
		Intent intentSend = new Intent(Config.PackageName+"SERVICE_RECEIVER");
		Bundle bundleSend = new Bundle();
		bundleSend.putInt("MessageDataType", GlobalSetting.MessageDataType.intfromMessage(messageDataType));
		bundleSend.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage));
		
		// An empty or null OptionalMessage adds no "OptionMsg" key at all.
		if(OptionalMessage!=null&&!OptionalMessage.equals("")) bundleSend.putString("OptionMsg", OptionalMessage);
		if(OptionalMsgByte!=null) bundleSend.putByteArray("ByteOptionMsg", OptionalMsgByte);
		
		if (messageDataTypeExtra!=null) bundleSend.putInt("ExtraType", GlobalSetting.MessageDataType.intfromMessage(messageDataTypeExtra));
		// Either extra payload only sets the HasExtraString flag; neither the string nor the bytes
		// are put in this bundle.
		if (ExtraMessage!=null&&!ExtraMessage.equals("")) bundleSend.putBoolean("HasExtraString", true);
		if (ExtraOptionalMsgByte!=null) bundleSend.putBoolean("HasExtraString", true);
		
		Log.d(DEV, "sendWithExtarMessage 1");
		
		intentSend.putExtras(bundleSend);
		// This reaches the service by broadcast action rather than through
		// MessagePackageController.
		activity.sendBroadcast(intentSend);
		Log.d(DEV, "sendWithExtarMessage 2");
	}	
	
	/**向發送端請求所有書本資訊**/
	public void requestAllBookInfo(){
		Log.d("20140212", "電子書發出requestAllBookInfo");
		/*頁面資訊*/
		MessagePackage messagePackage = new MessagePackage();
		// Each request goes in its own package, in this order: page, notes, scale/scroll, played
		// animations, screenshot.
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);
		/*筆記資料*/
		messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);
		/*MotherBoard相關(縮放比例、移動位置)*/
        if(Config.screenSyncVersion >= 1.6){
            messagePackage = new MessagePackage();
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, messagePackage);
        }else{
            messagePackage = new MessagePackage();
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard, "");
            MessagePackageController.sendMessageToServer(activity, messagePackage);
            messagePackage = new MessagePackage();
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, messagePackage);
        }
		/*已Play過的動畫*/
		messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);
		/*目前遠端司令端圖面*/
		messagePackage = new MessagePackage();
		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot, "");
		MessagePackageController.sendMessageToServer(activity, messagePackage);

		// An empty message is posted to delayHandler one second after the requests are queued.
		delayHandler.sendMessageDelayed(new Message(), 1000);
	}
	
	/*停止同步*/
	public void setSynMessageState(){
		//發送者不能中斷
		if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender){
			new ToastMsg(activity,Config.StringsDic.get("sendcannotstop"),30);
		}
		
		//接收者同步離線
		else if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateReceiver){
			
			// In this mode the connection closes at once without asking, and the confirmation
			// dialog below is still shown afterwards.
			if(Config.isExecutiveYuanV2){
				
                MessagePackage messagePackage = new MessagePackage();
                // The close is sent as a connection message from version 1.6, otherwise as a
                // screen sync message.
                if(Config.screenSyncVersion >= 1.6){
                    messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                }
                else {
                    messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                }
                MessagePackageController.sendMessageToServer(activity, messagePackage);
                // The state is reset before the service is told to stop. The button image is then
                // refreshed to match, and only if the button exists.
                GlobalSetting.screenSynState= GlobalSetting.ScreenSynState.screenSynStateNone;
                /*停止service*/
				Intent intentMain = new Intent(Config.PackageName+"MAIN_RECEIVER");
				Bundle bundleMain = new Bundle();
				bundleMain.putString("StopService", "");
				intentMain.putExtras(bundleMain);
				activity.sendBroadcast(intentMain);
                if(buttonController!=null&&buttonController.synButton!=null)
                    buttonController.buttonImageControl(buttonController.synButton);
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setMessage("是否停止同步");
			alert.setPositiveButton(Config.StringsDic.get("okMsg"),new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					MessagePackage messagePackage = new MessagePackage();
                    if(Config.screenSyncVersion >= 1.6){
                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                    }
                    else {
                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                    }
                    MessagePackageController.sendMessageToServer(activity, messagePackage);
                    GlobalSetting.screenSynState= GlobalSetting.ScreenSynState.screenSynStateNone;
                    /*停止service*/
					Intent intentMain = new Intent(Config.PackageName+"MAIN_RECEIVER");
					Bundle bundleMain = new Bundle();
					bundleMain.putString("StopService", "");
					intentMain.putExtras(bundleMain);
					activity.sendBroadcast(intentMain);
                    if(buttonController!=null&&buttonController.synButton!=null)
                        buttonController.buttonImageControl(buttonController.synButton);
				}
			});

			// Cancel does nothing, and the connection stays open.
			alert.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
			alert.show();
		}
	}
	
	public void sendScreenShot(){
		Log.d(DEV, "sendScreenShot");
		// The whole mainLayout is captured, not only the book container.
		byte[] screenByte = Main.controller.screenShot();
		MessagePackage messagePackageScreenShot_typpe1 = new MessagePackage();
		messagePackageScreenShot_typpe1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncScreenShot, screenByte);
		MessagePackageController.sendMessageToServer(activity,
				messagePackageScreenShot_typpe1);
	}
	
	private byte[] subByte(byte[] b, int off, int length) {
		byte[] b1;
		// A zero length returns null, not an empty array.
		if(length==0) b1 = null;
		else{
			b1 = new byte[length];
			// For example, off 2 and length 3 copies b[2], b[3] and b[4]. An index past the end of
			// b is logged and leaves a zero in that slot.
			for (int i = off; i < off + length; i++) {
				try {
					b1[i - off] = b[i];
				} catch (Exception e) {
					Log.e(DEV, "subByte "+e.toString());
				}
			}
		}
		return b1;
		
	}
	
	/**移除所有的子View**/
	public void removeAllViews(){
		// Any of these may still be unset, so each is checked for null. The containers are emptied
		// first, then the views they held. The fields keep their references afterwards.
		if(motherBoardContainer!=null)
			motherBoardContainer.removeAllViews();
		if(galleryContainer!=null)
			galleryContainer.removeAllViews();
		if(searchEngineContainer!=null)
			searchEngineContainer.removeAllViews();
		if(wrongQuestionViewContainer!=null)
			wrongQuestionViewContainer.removeAllViews();
		if(examRevisedViewContainer!=null)
			examRevisedViewContainer.removeAllViews();
		if(countingDownLayoutContainer!=null)
			countingDownLayoutContainer.removeAllViews();
		if(webCamContainer!=null)
			webCamContainer.removeAllViews();
		
		
		if(searchEngine!=null) searchEngine.removeAllViews();
		
		if(wrongQuestionView!=null){
			// release runs before the children are removed, as it does for examRevisedView and
			// toolBarDisplayButton.
			wrongQuestionView.release();
			wrongQuestionView.removeAllViews();
		}
		if(examRevisedView!=null){
			examRevisedView.release();
			examRevisedView.removeAllViews();
		}
		if(examRevisedMinView!=null){
			examRevisedMinView.removeAllViews();
		}
		if(countingDownLayout!=null) countingDownLayout.removeAllViews();
		if(countingDownMinLayout!=null) countingDownMinLayout.removeAllViews();
		if(wrongQuestionMinView!=null) wrongQuestionMinView.removeAllViews();
		if(helpView!=null) helpView.removeAllViews();
		if(watermarkContainer!=null) watermarkContainer.removeAllViews();
		if(toolBarFlipper!=null) toolBarFlipper.removeAllViews();
		if(toolBar!=null) toolBar.removeAllViews();
		if(topToolBar!=null) topToolBar.removeAllViews();
		if(fullScreenView!=null) fullScreenView.removeAllViews(); 
		if(toolBarDisplayButton!=null) {
			toolBarDisplayButton.release();
			toolBarDisplayButton.removeAllViews();
		}
		if(TransparentMotherBoard!=null) TransparentMotherBoard.removeAllViews();
	}
	
	/**from left to right**/
	public Animation inFromLeftAnimation(int time) {
		// RELATIVE_TO_PARENT values are fractions of the parent's width. In an 800 px parent this
		// starts at -800 px and ends at 0. The time is in milliseconds.
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(time);
		// Accelerate starts slow and ends fast. All four animations share animationListener, so it
		// fires for whichever one ran.
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		inFromLeft.setAnimationListener(this.animationListener);
		return inFromLeft;
		}
	
	/**from left to right**/
	public Animation outToRightAnimation(int time) {
		// The view moves from its place to one parent width to the right, leaving the screen.
		Animation outtoRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoRight.setDuration(time);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		outtoRight.setAnimationListener(this.animationListener);
		return outtoRight;
		}
	
	/**from right to left**/
	public Animation inFromRightAnimation(int time) {
		// The view starts one parent width to the right and slides to 0.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(time);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(this.animationListener);
		return inFromRight;
		}
	
	 /**from right to left**/
	public Animation outToLeftAnimation(int time) {
		// The view moves from 0 to -1 parent width, leaving on the left.
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setDuration(time);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		outtoLeft.setAnimationListener(this.animationListener);
		return outtoLeft;
		}

	
	/**
	 * Fades from fully transparent to fully opaque over 300 ms. Every animation made here reports
	 * to the same shared listener.
	 */
	public Animation AlphaShowAnimation(int duration){
		
		Animation alphaAnimation = new AlphaAnimation(0,1);
		
		alphaAnimation.setDuration(300L);
		alphaAnimation.setAnimationListener(animationListener);
		
		
		return alphaAnimation;
	}
	
	/**
	 * Fades from fully opaque to fully transparent over 300 ms, using the same shared listener as
	 * the show animation.
	 */
	public Animation AlphaHideAnimation(int duration){
		
		Animation alphaAnimation = new AlphaAnimation(1,0);
		
		alphaAnimation.setDuration(300L);
		alphaAnimation.setAnimationListener(animationListener);
		
		
		return alphaAnimation;
	}	
	
	
	
	
	
	
	/**
	 * Does nothing when Config.checkNetworkEnable is off, and then GlobalSetting.hasNetwork keeps
	 * its previous value.
	 */
	public void checkNetwork(){
		if(Config.checkNetworkEnable){
			ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active connection, so it counts as no network.
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				GlobalSetting.hasNetwork=true;
			}else {
				GlobalSetting.hasNetwork=false;
				AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("錯誤")
				.setMessage("請檢查當前是否已連上網路！").setPositiveButton("是", null).show();	
			}			
		}
		


	}
	
	
/**
 * Launches the camera with request code 199 so the activity result can tell it apart from video
 * (198) and import (2).
 */
public void takenPictureController(){
	
	String pictureDic=Config.getTargetDirectoryPath() + File.separator
			 + Config.ResourceDirectoryPath + File.separator;
	
	Intent intent_TakenPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	
	// The file name is the current page index plus a random UUID, for example "3_<uuid>.dat", so
	// repeated captures on the same page never collide.
	File sdFile = new File(
			 pictureDic+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
	
	Uri outputFileUri = Uri.fromFile(sdFile);
	// Kept in a field because the camera writes to EXTRA_OUTPUT and its result intent need not
	// carry the path.
	externalPicturePath = sdFile.getAbsolutePath();
	
	// Single-page modes place the new picture at the container centre. Double-page modes use a
	// quarter of the width, which is the centre of the left page. For a 2048-wide container that
	// is x=1024 versus x=512.
	if (playMode != GlobalSetting.PlayMode.doublePage
			&& Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam){
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/2);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);
		
	}else{
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/4);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);	
	}
	Log.d(DEV,"takenPictureController outputFileUri="+outputFileUri+" requestCode=199");
	
	intent_TakenPicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	((Activity) activity).startActivityForResult(intent_TakenPicture, Config.take_Picture);
}

/**
 * Same layout and naming as the picture capture, but with request code 198 and the path saved in
 * externalPicturePath.
 */
public void takenVideoController(){
	

	String videoDic=Config.getTargetDirectoryPath() + File.separator
			 + Config.ResourceDirectoryPath + File.separator;
	
	Log.i(DEV, "videoDic:"+videoDic);
	
	Intent intent_TakenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	
	File sdFile = new File(
			videoDic+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
	
	Uri outputFileUri = Uri.fromFile(sdFile);
	externalPicturePath = sdFile.getAbsolutePath();
	
	if (playMode != GlobalSetting.PlayMode.doublePage
			&& Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam){
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/2);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);
		
	}else{
		Main.controller.externalPictureX=(this.motherBoardContainer.getContainWidth()/4);
		Main.controller.externalPictureY=(this.motherBoardContainer.getContainHeight()/2);	
	}
	
	// 0 asks the camera for its low video quality.
	intent_TakenVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	intent_TakenVideo.putExtra(Intent.EXTRA_STREAM, outputFileUri);
	((Activity) activity).startActivityForResult(intent_TakenVideo, Config.take_Video);
}
	
/**
 * Picks the first visible target in this order: group discussion image section, teaching-cloud
 * screenshot answer, whiteboard, then the current slice. When no current slice with a motherboard
 * is set, it falls back to currentProcedureSlice().
 */
public void addExternalPicture(String full_Path) {
	if (groupDiscussImageSection != null && groupDiscussImageSection.getVisibility()==View.VISIBLE){
		groupDiscussImageSection.addExternalPicture(full_Path);
    } else if (teachingCloudController !=null && teachingCloudController.screenShotAnswerImageSection !=null &&
    		teachingCloudController.screenShotAnswerImageSection.getVisibility() == View.VISIBLE){
        teachingCloudController.screenShotAnswerImageSection.addExternalPicture(full_Path); 	
    } else if (teachingCloudController != null && teachingCloudController.whiteBoardView!=null
    		&& teachingCloudController.whiteBoardView.getVisibility() == View.VISIBLE){
        teachingCloudController.whiteBoardView.addExternalPicture(full_Path);
	}else if(GlobalSetting.currentProcedureSlice!=null && GlobalSetting.currentProcedureSlice.motherboard != null){
	    GlobalSetting.currentProcedureSlice.addExternalPicture(full_Path);
	}else{
	    currentProcedureSlice()
		.addExternalPicture(full_Path);	
	}
}	

/**
 * The copy runs on a worker thread so the UI thread is not blocked. The handler receives what=1,
 * then what=0 after the copy, then what=2 with des in obj.
 */
public void addExternalVideo(final String source,final String des) {

    if(source!=null){
		progressDialog.setMessage("Loading...");

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 progressDialogHandler.sendEmptyMessage(1);
				 FileOperation.copyFile(source, des);
		    	progressDialogHandler.sendEmptyMessage(0);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = des;
				progressDialogHandler.sendMessage(msg);

		        
			}
		}).start();
    }else{
    	  Message msg = new Message();
		  msg.what = 2;
		  msg.obj =des;
		  progressDialogHandler.sendMessage(msg);
    }
	
	
}	

public void addExternalRotationObject(String[] all_path) {
	currentProcedureSlice()
				.addExternalRotationObject(all_path);
	
}	

public void addExternalPictureScrollObject(String[] all_path) {
	currentProcedureSlice()
				.addExternalPictureScrollObject(all_path);
    
} 
	
	/**
	 * The chooser gets no output location. externalPicturePath only reserves a destination name
	 * under the resource directory, using request code 2.
	 */
	public void importPictureController(){
		
		String pictureDic=Config.getTargetDirectoryPath() + File.separator
				 + Config.ResourceDirectoryPath + File.separator;
		
		  Intent photoOrVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		  photoOrVideoIntent.setType("image/*");
		  Intent destIntent = Intent.createChooser(photoOrVideoIntent, "選擇圖片");
		
		File sdFile = new File(pictureDic+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
		
		externalPicturePath = sdFile.getAbsolutePath();
		
		((Activity) activity).startActivityForResult(destIntent, 2);
	}
	public void showCountingDownLayout(){
		countingDownLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Both the full and the minimised countdown views are hidden together.
	 */
	public void hideCountingDownLayout(){
		this.countingDownMinLayout.setVisibility(View.GONE);
		this.countingDownLayout.setVisibility(View.GONE);
	}
	/**
	 * Acts as a toggle: calling it while the state is on hides the layout instead.
	 */
	public void showMusicRecordingLayout(){
		if(Main.controller.mediaRecordState == GlobalSetting.MediaRecordState.on){
			this.hideMusicRecordingLayout();
		}else{
			this.mediaRecordState = GlobalSetting.MediaRecordState.on;
			this.musicRecordingLayout.setVisibility(View.VISIBLE);
			InitialLayoutView.getSelf().replaceMusicRecordingLayout();
		}
		
		
	}
	public void hideMusicRecordingLayout(){
		this.mediaRecordState = GlobalSetting.MediaRecordState.off;
		this.musicRecordingLayout.setVisibility(View.GONE);
	}	
/**
 * Acts as a toggle: a null mediaRecorderClass means nothing is recording, so this call starts a
 * recording; otherwise it stops the current one.
 */
public void recordingVoiceController(){
		
		if(mediaRecorderClass==null){
			
			if (Config.StringsDic.containsKey("startrecording")){
				new ToastMsg(this.activity,Config.StringsDic.get("startrecording").toString()); 
			}else
				new ToastMsg(this.activity,"開始錄音");
			
			String targetPath=Config.getTargetDirectoryPath() + File.separator
					 + Config.ResourceDirectoryPath + File.separator+"Audio"+ Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat";
			
			mediaRecorderClass = new MediaRecorderClass(this.activity, targetPath);
			mediaRecorderClass.startRecord();					
			
			if (Config.touchHintEnable && mediaRecorderClass.isRecording) {
				Main.controller.touchStateHint.setText("錄音中...");
				// The hint pulses between 10% and 100% opacity every 700 ms, reversing forever
				// until clearAnimation in the stop branch.
				AlphaAnimation alphaAni = new AlphaAnimation(0.1f, 1.0f);
				alphaAni.setDuration(700);
				alphaAni.setRepeatCount(AlphaAnimation.INFINITE);
				alphaAni.setRepeatMode(AlphaAnimation.REVERSE);
				Main.controller.touchStateHint.setAnimation(alphaAni);
				alphaAni.start();
				Main.controller.touchStateHint.setVisibility(View.VISIBLE);
				
			}
			



		}else{	
			
			if (Config.touchHintEnable) {
				Main.controller.touchStateHint.clearAnimation();
				Main.controller.touchStateHint.setVisibility(View.GONE);
			}
			if (Config.StringsDic.containsKey("stoprecording")){
				new ToastMsg(this.activity,Config.StringsDic.get("stoprecording").toString()); 
			}else
				new ToastMsg(this.activity,"結束錄音");
				
			mediaRecorderClass.endRecord();
			// The path and whether it recorded must be read before the recorder reference is dropped.
			String targetFilePath=mediaRecorderClass.targetFilePath;
			boolean recorded=mediaRecorderClass.isRecording;
			
			mediaRecorderClass = null;
			// A recorder whose start failed wrote no file, so no audio memo is added.
			if(!recorded)
				return;
			
    		// The audio memo goes to the same slice that addExternalPicture would use when no
    		// overlay is visible.
    		if(GlobalSetting.currentProcedureSlice!=null && GlobalSetting.currentProcedureSlice.motherboard != null){
			    GlobalSetting.currentProcedureSlice.addAudioMemoObject(targetFilePath);				
			}else{
			    currentProcedureSlice()
				.addAudioMemoObject(targetFilePath);	
			}			
		}
		
	}	




public void shareScreenshotToSocialNetwork() {	//點選分享至社群網站/通訊軟體
	currentTouchState = GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork;
	adjustTouchState();
	
}

public void showScreenshotChoiceLayout() {
	final String functionName = "showScreenshotChoiceLayout";
	DebugMessage.functionLog(DEV, functionName);
	
	if (currentTouchState == GlobalSetting.CurrentTouchState.none) {
		DebugMessage.informationLog(DEV, functionName, "清除螢幕擷圖選項");
		screenshotChoiceLayout.setVisibility(View.GONE);
		subScreenshotConfirmLayout.setVisibility(View.GONE);
		inputSharedMessageLayout.setVisibility(View.GONE);
		imageSection.drawEraseSection(null);
		imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
	} else {
		DebugMessage.informationLog(DEV, functionName, "還原成最初的擷圖選項");
		screenshotChoiceLayout.setVisibility(View.VISIBLE);
		subScreenshotConfirmLayout.setVisibility(View.GONE);
		inputSharedMessageLayout.setVisibility(View.GONE);
		screenshotChoice = GlobalSetting.ScreenshotChoice.none;
		Main.controller.screenshotChoiceLayout.turnOffshareSubScreenButton();
		Main.controller.screenshotChoiceLayout.bringToFront();
	}
}

public void returnToInitialStateOfShareScreenshot() {
	// The choice is saved first because the else branch of showScreenshotChoiceLayout resets
	// screenshotChoice to none.
	GlobalSetting.ScreenshotChoice previousState = screenshotChoice;
	
	Utility.clearBookTouchState();
	
	// 使繪圖狀態變成閱讀狀態，並顯示最初的選項
	showScreenshotChoiceLayout();
	// 使繪圖狀態變成選擇分享至社群軟體狀態，並顯示相關提示
	shareScreenshotToSocialNetwork();
	// 顯示最初的選項
	showScreenshotChoiceLayout();
	
	// 使選項還原成前一個狀態
	screenshotChoice = previousState;
	
	// Restores the button state so it matches the choice that was saved.
	if (screenshotChoice == GlobalSetting.ScreenshotChoice.subScreen) {
		readyForSelectingSubScreenAndSharingToSocialNetwork();
	} else {
		cancelSelectingSubScreenAndSharingToSocialNetwork();
	}	
}

public void readyForSelectingSubScreenAndSharingToSocialNetwork() {
	screenshotChoice = GlobalSetting.ScreenshotChoice.subScreen;
	screenshotChoiceLayout.turnOnshareSubScreenButton();
}

public void cancelSelectingSubScreenAndSharingToSocialNetwork() {
	screenshotChoice = GlobalSetting.ScreenshotChoice.none;
	screenshotChoiceLayout.turnOffshareSubScreenButton();
}

public void shareScreenshotToLine(Activity activity) { //選擇Line做分享
	String PackageName = "jp.naver.line.android";
	String ClassName = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	if (checkLineInstalled()) {
		// A full-screen choice drops any previously selected rectangle before the capture.
		if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
			imageSection.screenshotRect = null;
		}
		
		Bitmap bmp = Utility.getScreenshot(imageSection, imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
		
		//分享至Line
		File bitmapFile = BitmapOperation.saveBitmapToFile(bmp, Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
		
		// 將路徑變成Uri
		Uri imgUri = Uri.fromFile(bitmapFile);

		Intent intent = new Intent(Intent.ACTION_SEND);	

		// Targets Line's chat picker directly rather than the system chooser, which is why
		// checkLineInstalled must pass first.
		intent.setClassName(PackageName, ClassName); 
		intent.setType("image/*");	//設定intent傳送的資料形態
		intent.putExtra(Intent.EXTRA_STREAM, imgUri); 
		activity.startActivity(intent);	
	}
	else{
		Toast.makeText(activity, Utility.getString("LINEAPPInstallMsg", "請先安裝Line"), Toast.LENGTH_SHORT).show();
	}
}

private boolean checkLineInstalled()
{
     
     // Flags 0 returns the basic list, and it is scanned for the Line package name.
     List<ApplicationInfo> appList = ((Activity) activity)
          .getPackageManager().getInstalledApplications(0);
     boolean lineInstallStatus = false; 
     for(ApplicationInfo ai : appList)
     {
    	 if(ai.packageName.equals("jp.naver.line.android"))
    	 {
    		 lineInstallStatus = true;
    		 break;
    	 }
     }

     return lineInstallStatus;
}

// 分享到臉書
public void shareScreenshotToFacebook(Activity activity) {	
	
	isPostingFacebookPhoto = true;
	// Reset just before the check, so a missing publish_actions permission is always requested on
	// this call.
	hasCheckedFacebookPermission = false;

	facebookSession = Session.getActiveSession();
	// isPostingFacebookPhoto stays true on the permission-request and login branches. It is
	// cleared only after a post has been started.
	if (facebookSession != null && facebookSession.isOpened()) { //表示已有facebookSession
		if (!facebookSession.getPermissions().contains("publish_actions")
		 && !hasCheckedFacebookPermission) {
			hasCheckedFacebookPermission = true;	
			
			facebookSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, "publish_actions"));
			
		} else { //表示已有facebookSession，且已有權限
			postPhotoByFacebookFeedDialog(facebookSession, sharedMessage);
			
			isPostingFacebookPhoto = false;	// 無論是否真的有post去facebook，都把posting flag設回去
		}

	} else { //尚未有facebookSession			    
		// With no open session, login is started and the flow continues in
		// facebookSessionStatuscallback.
		Session.openActiveSession(activity, true, facebookSessionStatuscallback);			    
	}
}

private void postPhotoByFacebookFeedDialog(Session session, String message) {
	
	DebugMessage.functionLog(DEV, "postPhotoByFacebookFeedDialog");
	
	if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
		imageSection.screenshotRect = null;
	}
	
	Bitmap bmp = Utility.getScreenshot(imageSection, imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
	
	Request request = Request.newUploadPhotoRequest(session, bmp, 
			new Request.Callback() {

				@Override
				public void onCompleted(Response response) {			                			
					ToastMsg toastMsg = new ToastMsg(activity, Utility.getString("uploadSuccess", "上傳成功"));
				}
			});
	
	Bundle parameters = request.getParameters();
	
	// In review builds only the user's message is posted. Otherwise the source name and link from
	// the string table are appended after a blank line.
	if (!Config.isForFacebookReview) {
		String sourceApp = Utility.getString("sharedFromHamastar", "分享自範例科技");
		String sourceAppHttp = Utility.getString("sharedFromHamastarHttp", "http://www.publisher-one.example/");
		parameters.putString("message", sharedMessage + "\n\n" + sourceApp + "\n" + sourceAppHttp);
	}
	else {
		parameters.putString("message", sharedMessage);		
	}
	
	request.setParameters(parameters);
	// The upload runs asynchronously, and the toast is shown from its completion callback.
	request.executeAsync();
}

public void shareScreenshotViaEmail(){
	
	if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
		imageSection.screenshotRect = null;
	}
	
	Bitmap bmp = Utility.getScreenshot(imageSection,
			imageSection.screenshotRect,
			Bitmap.Config.ARGB_8888);

	File bitmapFile = BitmapOperation.saveBitmapToFile(bmp, Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
	// 將路徑變成Uri
	Uri imgUri = Uri.fromFile(bitmapFile);
	
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // The message/rfc822 type narrows the chooser to mail apps.
    emailIntent.setType("message/rfc822");
    
    emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri); 
    
    String sourceApp; 
    if (Config.StringsDic.containsKey("sharedFromHamastar")){
    	sourceApp = Config.StringsDic.get("sharedFromHamastar").toString();
	}else
		sourceApp="分享自範例科技";
    String sourceAppHttp ;
    if (Config.StringsDic.containsKey("sharedFromHamastarHttp")){
    	sourceAppHttp = Config.StringsDic.get("sharedFromHamastarHttp").toString();
	}else
		sourceAppHttp="http://www.publisher-two.example/";
    
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedMessage + "\n\n" 
    		+ sourceApp + "\n" + sourceAppHttp);

    try {
        ((Activity) activity).startActivity(Intent.createChooser(emailIntent, "Send mail..."));            
    } catch (ActivityNotFoundException ex) {
    	// If no app handles the chooser, the exception is swallowed and nothing is shown.
    	;
    }
}

public void plusPage(boolean showHint){

	// Normally the new page is inserted right after the current one. With 3 pages and
	// CurrentSlice=1, it goes in at index 2.
	int newSliceIndex = CurrentSlice + 1; // 加第2頁在索引1
	// On the last page the new page takes the current index and pushes the current page down. With
	// 3 pages and CurrentSlice=2, the new page lands at 2 and the old page moves to 3, which
	// becomes the current index, so the jump below shows the new page.
	if(ProcedureSliceList.size()==CurrentSlice+1){
		newSliceIndex = CurrentSlice;
		CurrentSlice++;
	}
	
	if(showHint){
		new ToastMsg(activity,"新增第"+(newSliceIndex+1)+"頁");
	}
	
	ProcedureSliceList.add(newSliceIndex, IndexCreator.createProcedureSlice(
			activity, newSliceIndex, Main.motherBoardWidth,
			Main.motherBoardHeight, 1));
	setProcedureSliceList(ProcedureSliceList);
	// Inserting shifts every later slice, so sliceIndex and a loaded slice's key in
	// indexOfImageSection are renumbered to match its list position again.
	for(int i=0;i<ProcedureSliceList.size();i++){
		GeneralProcedureSlice gp = ProcedureSliceList.get(i);
		gp.sliceIndex = i;
		if(gp.motherboard!=null)
			indexOfImageSection.put(i, (ImageSection) gp.motherboard.section);
	}

	jumpPage(newSliceIndex);
	// Cached thumbnails are keyed to the old positions, so the cache is cleared before the list is
	// redrawn.
	singleRowMenuAdapter.thumbnailView.clear();	
	singleRowMenuAdapter.notifyDataSetChanged();
	
}

	
	/*-----  教學園地　開始  ---------*/
	// 老師畫面鍵盤
	
	public ScreenShotButtonBoard screenShotButtonBoard;
	
	
	/*刪除頁數*/
	public void minusPage(){
		// The first and last pages are fixed; only inner pages can be deleted, and at least one
		// page must remain.
		if(ProcedureSliceList.size()<=1)
			new ToastMsg(activity, "至少需一頁，無法刪除");
		else if(CurrentSlice==0)
			new ToastMsg(activity, "頁首無法刪除");
		else if(CurrentSlice==ProcedureSliceList.size()-1)
			new ToastMsg(activity, "頁尾無法刪除");
		else{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("確認刪除第 " + (CurrentSlice+1)+ "頁");
			alert.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					new ToastMsg(activity, "刪除第" + (CurrentSlice+1) + "頁");
					DebugMessage.informationLog(DEV, "minusPage", "刪除第" + (CurrentSlice+1) + "頁");
					
					// CurrentSlice is read when OK is tapped, not when the dialog opened.
					ProcedureSliceList.remove(CurrentSlice);
					
					setProcedureSliceList(ProcedureSliceList);
					Log.e("ProcedureSliceList size",Integer.toString(ProcedureSliceList.size()));
					// Removal shifts every later page down by one, so each page's sliceIndex, media
					// layout tag and loaded image section's key are renumbered to its new position.
					for(int i=0; i<ProcedureSliceList.size(); i++)
					{
						GeneralProcedureSlice gp = ProcedureSliceList.get(i);
						if(gp.motherboard!=null) {
							gp.motherboard.touchPlayMediaLayout.setTag(i);
							indexOfImageSection.put(i, (ImageSection) gp.motherboard.section);
						}
						gp.sliceIndex=i;
					}
					// Normally the view moves to the page before the deleted one; the else branch
					// covers a CurrentSlice that now points past the end.
					if(ProcedureSliceList.size()>CurrentSlice)
					{
						Log.i(DEV,"jumpPage " + (CurrentSlice-1));
						jumpPage(CurrentSlice-1);
					}
					else
					{
						Log.i(DEV,"jumpPage to " + (ProcedureSliceList.size()-1));
						CurrentSlice=ProcedureSliceList.size()-1;
						jumpPage(CurrentSlice);	
					}
					//會因為刪除slice, thumbnail變了

					singleRowMenuAdapter.thumbnailView.clear();
					singleRowMenuAdapter.notifyDataSetChanged();
				}});
			alert.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);
			alert.show();
		}
	}





	public void addRotationObjectState(){
		currentTouchState = GlobalSetting.CurrentTouchState.rotation;
		adjustTouchState();
	}
	
	public void addPictureScrollObjectState(){
		currentTouchState = GlobalSetting.CurrentTouchState.picturescroll;
		adjustTouchState();
	}
	
	
	public void startLogin(){
		// When already logged in, export starts at once; otherwise the login dialog reports back
		// through publishHandler.
		if(GlobalSetting.isLogIn)
			exportEBookDialog();
		else{
			LoginDialog loginAlert = new LoginDialog(activity);
			loginAlert.setHandler(publishHandler);
			loginAlert.NormalDialog(null);
			loginAlert.showLoginDialog();
		}
	}
	
	public void CheckEbookExistAndUpload(){
		new Thread(new Runnable(){
			public void run() {
				Log.d(DEV, "CheckEbookExist");
				String Name = Config.getTargetDirectoryPath().substring(
						Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
						Config.getTargetDirectoryPath().length());
				// Drops the same six-character prefix that startExportBook strips, so the query
				// uses the bare book name with ".apa" appended.
				String newName = Name.substring(6,Name.length());
				WebService webService = new WebService(Config.HOST_URL +"WebService/TransformService.asmx","CheckEbookExist");

				String result=webService.getWebServiceReportString("Ebook",newName+".apa");
				// Only a reply equal to "true", ignoring case, counts as existing (message 33);
				// null or any other reply sends 34.
				if(result!=null&&result.toLowerCase().equals("true"))
				{
					Log.d(DEV, "CheckEbookExist exist");
					publishHandler.sendEmptyMessage(BookExist);
				}
				else
				{
					Log.d(DEV, "CheckEbookExist not exist");
					publishHandler.sendEmptyMessage(BookNotExist);
				}
					
			}
		}).start();
	}
	public void exportEBookDialog(){				
        pd = new ProgressDialog(activity); 
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
        pd.setTitle("匯出檔案");
        pd.setMessage("壓縮中...");
        pd.setCancelable(false);
        pd.setMax(100);
        
        // Both branches run the same export sequence. With uploadAPACid set, it waits for the
        // upload form's OK and takes the category from it.
        if(Config.uploadAPACid){
			final AlertDialog.Builder exportDialog = new AlertDialog.Builder(activity);
			final UploadBookVIew uploadBookVIew = new UploadBookVIew(activity);
			exportDialog.setTitle("電子書發佈");
	        exportDialog.setView(uploadBookVIew);
			exportDialog.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cate = uploadBookVIew.cate;
					GlobalSetting.resDictionary.clear();
					new Thread(new Runnable() { 
			            public void run() { 
			            	// Message 7 carries percent progress as a string: 10 after the index,
			            	// 20 after user objects, 20 to 60 while copying resources, then 100.
			            	publishHandler.sendEmptyMessage(PD_Show);
			            	
					        saveIndexXML();
					        publishHandler.sendMessage(getMessage(PD_Progress, 10+""));	
					        saveUserCreateObject(false);
					        publishHandler.sendMessage(getMessage(PD_Progress, 20+""));
					        apaZipFilePath=null;
					        ipaZipFilePath=null;
					        //apa 	在背景執行	壓縮
					        startExportBook();
					        publishHandler.sendMessage(getMessage(PD_Progress, 100+""));	        
					        publishHandler.sendEmptyMessage(PD_Hide);
					        publishHandler.sendEmptyMessage(book_publish_change);
					        publishHandler.sendMessage(getMessage(APA_Upload, ""));				        	 
			            } 
			        }).start(); 
				}
			});
			exportDialog.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);
			exportDialog.show();			
		}
		else{
			// Cleared before saving; startExportBook copies only resources whose base name is a
			// key in this map.
			GlobalSetting.resDictionary.clear();
			new Thread(new Runnable() { 
	            public void run() { 
	            	publishHandler.sendEmptyMessage(PD_Show);
	            	
			        saveIndexXML();
			        publishHandler.sendMessage(getMessage(PD_Progress, 10+""));	
			        saveUserCreateObject(false);
			        publishHandler.sendMessage(getMessage(PD_Progress, 20+""));
			        apaZipFilePath=null;
			        ipaZipFilePath=null;
			        //apa 	在背景執行	壓縮
			        startExportBook();
			        publishHandler.sendMessage(getMessage(PD_Progress, 100+""));	        
			        publishHandler.sendEmptyMessage(PD_Hide);
			        publishHandler.sendEmptyMessage(book_publish_change);
			        publishHandler.sendMessage(getMessage(APA_Upload, ""));				        	 
	            } 
	        }).start(); 
		}
	}
	
    private Message getMessage(int what,Object obj)	{
    	Message msg = new Message();  
		msg.what = what;  
		msg.obj = obj;   
		return msg;
	}
	private void callTransWebservice(final ArrayList<UpLoaderInfo> updateList)
	{
		
		new Thread(new Runnable(){
		public void run() {
		for(int i=0;i<updateList.size();i++)
		{

			UpLoaderInfo data=updateList.get(i);
						
			WebService webService = new WebService(Config.HOST_URL+"webservice/TransformService.asmx","noTrans");
			HashMap<String, Object> dictionary = new HashMap<String, Object>();
			dictionary.put("AuthorName", GlobalSetting.newBookAuthor);
			dictionary.put("BookName", GlobalSetting.newBookName);
			dictionary.put("PC", "false");
			dictionary.put("WP7", "false");

			// Any type other than "Android電子書" is sent as an iOS .ipa entry.
			if(!data.type.equals("Android電子書")){
				dictionary.put("FileName", newName + ".ipa");
				dictionary.put("motherboard", "ipa");
				dictionary.put("tableteios", "true");
				dictionary.put("tableteandroid", "false");
			}else{
				dictionary.put("FileName",newName + ".apa");
				dictionary.put("motherboard", "apa");
				dictionary.put("tableteios", "false");
				dictionary.put("tableteandroid", "true");
			}
			dictionary.put("phoneios", "false");
			dictionary.put("phoneandroid", "false");
			// A null or non-numeric category falls back to 0.
			try{
				dictionary.put("cate", Integer.valueOf(cate));
			}catch (Exception e) {
				dictionary.put("cate", 0);
			}
			dictionary.put("userid", GlobalSetting.Account);
			dictionary.put("purpose", GlobalSetting.newBookPurpose);
			dictionary.put("introduction", GlobalSetting.newBookIntroduction);
			String report = webService.getWebServiceReportString(dictionary);
			Log.d(DEV, "report="+report);
		}
		// Sent once after every entry has been posted, whatever the replies were.
		publishHandler.sendEmptyMessage(ReStart);
		}}).start();
	}
	
	public String startExportBook() {
		String DEV="startExportBook";
		Log.d(DEV, "Config.TargetDirectoryPath = "+Config.getTargetDirectoryPath());
		// Takes the last path segment and splits it after six characters. For "abcdefBook1",
		// preName is "abcdef" and newName is "Book1"; a segment shorter than six characters
		// throws.
		String Name = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
				Config.getTargetDirectoryPath().length());
		String preName=Name.substring(0,6);
		 newName = Name.substring(6,Name.length());
		Log.d(DEV,"Name=" + Name
				+ "   newName=" + newName);
		
		String newPath=Config.getTargetDirectoryPath() + File.separator  + newName+ "/"
				+Config.ResourceDirectoryPath ;
		// 建立ebook資料夾
		File newFile = new File(newPath);
		if (!newFile.exists())
			newFile.mkdirs();
		else {

			FileOperation.delFolder(Config.getTargetDirectoryPath() + File.separator  + newName+ "/");
			if (!newFile.exists())
				newFile.mkdirs();
		}
		
		// listFiles returns null when the Resource folder is missing, which would fail in the loop
		// below.
		File[] oriRes = new File(Config.getTargetDirectoryPath()+
                File.separator+Config.ResourceDirectoryPath).listFiles();
		
		for(String key:GlobalSetting.resDictionary.keySet()){
			Log.d("ooppkk", key+"  "+GlobalSetting.resDictionary.get(key).toString());
		}
		
		for (int i=0; i<oriRes.length; i++) {			
			// Each resource file name must contain a dot: with none, lastIndexOf returns -1 and
			// substring(0,-1) throws, aborting the export.
			String oriName = oriRes[i].getName().substring(0,oriRes[i].getName().lastIndexOf("."));
			Log.i("ooppkk", oriName+" ");
			if (GlobalSetting.resDictionary.containsKey(oriName)){
				Log.i("ooppkk", "GlobalSetting.resDictionary.containsKey(oriName) "+oriName);
				FileOperation.copyFile(oriRes[i].getAbsolutePath(), Config.getTargetDirectoryPath()
						+ File.separator + newName + "/" 
						+Config.ResourceDirectoryPath+"/" + GlobalSetting.resDictionary.get(oriName));}
			else if(oriName.equals("HomePage") || oriName.equals("InnerPage") || oriName.equals("EndPage")||oriName.equals("TitlePage")){
				FileOperation.copyFile(oriRes[i].getAbsolutePath(), Config.getTargetDirectoryPath()
						+ File.separator + newName + "/" 
						+ Config.ResourceDirectoryPath + "/" + oriName + ".jpg");}
			else{
				Log.i("ooppkk", "delete "+oriName);
				oriRes[i].delete();
			}
				// Progress runs from 20 to just under 60 over the loop. With 10 files, i=5 gives
				// 5*40/10+20 = 40.0, sent as the string "40.0".
				publishHandler.sendMessage(getMessage(PD_Progress, ((float) (i * 40) / oriRes.length + 20.0F)+""));
		}
		
		// index.dat is packaged under the name index.xml, and an empty doneEditBook marker is
		// added; a failure to create the marker is ignored.
		FileOperation.copyFileAccurate(
		Config.getTargetDirectoryPath()+ File.separator+"index.dat" ,
		Config.getTargetDirectoryPath()+File.separator+newName+"/index.xml" );			
		FileOperation.copyFileAccurate(Config.getTargetDirectoryPath()
		+ File.separator +"userCreateObjectDictionary.xml",
		Config.getTargetDirectoryPath()
		+ File.separator + newName+File.separator+"userCreateObjectDictionary.xml");
		File doneEditBook=new File(Config.getTargetDirectoryPath()+ File.separator + newName + "/" + Config.doneEditBook);
		try {
			doneEditBook.createNewFile();
	    }catch (IOException e){}
		
		publishHandler.sendMessage(getMessage(PD_Progress, 60+ ""));
		
		String outnewPath=Config.getTargetDirectoryPath() + File.separator + preName + newName+".apa";
		
		apaZipFilePath=outnewPath;
		ZipCompressorByAnt zipCompressorByAnt = new ZipCompressorByAnt(outnewPath);
		try {
			zipCompressorByAnt.compress(new File(Config.getTargetDirectoryPath() + 
					File.separator + newName).getAbsolutePath());
		} catch (Exception e) {
			Log.e(DEV, e.toString());
		}
		
		FileOperation.delFolder(Config.getTargetDirectoryPath() + File.separator + newName);
		// The field ends up holding the full name with its prefix, and callTransWebservice builds
		// its FileName from this value.
		newName=preName + newName;
		return outnewPath;
	}
	
	
	public void cleanUnusedFile()
	{
		File[] resourceFiles = new File(Config.getTargetDirectoryPath()+File.separator+"Resource").listFiles();  

		// The four page template images are always kept.
		HashSet <String> bookUsedFiles = new HashSet<String>();
		bookUsedFiles.add("HomePage");
		bookUsedFiles.add("InnerPage");
		bookUsedFiles.add("TitlePage");
		bookUsedFiles.add("EndPage");
		
		// 將所有圖片檔名抓出，存到bookUsedFiles
		
		for (int j=0; j<ProcedureSliceList.size(); j++) 
		{   
			GeneralProcedureSlice gp = ProcedureSliceList.get(j);
			
			// Every page must have an ImageFileName entry; a missing one fails on toString.
			bookUsedFiles.add(getFileWithExtendsionName(gp.sectionDictionary.get("ImageFileName").toString()));
			if(gp.whiteboardObjectDictionaryArray != null)
			for (int i=0; i<gp.whiteboardObjectDictionaryArray.size(); i++) {
				HashMap<String, Object> obj = gp.whiteboardObjectDictionaryArray.get(i);
				if(obj.containsKey("VideoFileName"))
					bookUsedFiles.add(getFileWithExtendsionName(obj.get("VideoFileName").toString()));
				if(obj.containsKey("XFileNameList")){
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) obj.get("XFileNameList");
					for (int k = 0; k < list.size(); k++) {
						HashMap<String, Object> imagesDic = list.get(k);
						if (imagesDic.containsKey("XFileName")) {
							bookUsedFiles.add(getFileWithExtendsionName(imagesDic.get("XFileName").toString()));
						}
					}
				}  
				
				if(obj.containsKey("XFileName")){
					bookUsedFiles.add(getFileWithExtendsionName(obj.get("XFileName").toString()));  
					}
				if(obj.containsKey("CharSetImg")){
					Log.i(DEV+":7270","CharSetImg:"+ obj.get("CharSetImg").toString());
			       	Log.i(DEV,"GetName:" + getFileWithExtendsionName(obj.get("CharSetImg").toString()));	
					bookUsedFiles.add(getFileWithExtendsionName(obj.get("CharSetImg").toString()));
			       	}			
			}
			if(gp.getUserCreateObjectDictionaryArray()!=null)
			{
				List<HashMap<String, Object>> list = gp.getUserCreateObjectDictionaryArray();
				for (int k = 0; k<list.size(); k++)
				{
					HashMap<String, Object> obj = list.get(k);
					if(obj.containsKey("XFileName"))
						bookUsedFiles.add(getFileWithExtendsionName(obj.get("XFileName").toString()));
					if (obj.containsKey("CharSetImg")){
						Log.i(DEV+":7284","CharSetImg:"+ obj.get("CharSetImg").toString());	
						bookUsedFiles.add(getFileWithExtendsionName(obj.get("CharSetImg").toString()));
					}
				}
			}
		}
		
		for(String string : bookUsedFiles){
            Log.d("cleanUnusedFile", "有用到的檔案 " +  string);
    	}
		
		// Files are matched by base name without extension, so files that differ only in extension
		// are kept or deleted together.
		for (File file : resourceFiles)
		{
            String fileName = file.getName();
            fileName=getFileWithExtendsionName(fileName);
            
            if (!bookUsedFiles.contains(fileName) ) 
            {
            	file.delete();
            	Log.d("cleanUnusedFile", " --- 刪除檔案 " +  file.getAbsolutePath());
            }
		}		
	}
	
	// 去除副檔名，再將檔名從路徑取出
	private String getFileWithExtendsionName(String fileName)
	{
		int pos = fileName.lastIndexOf(".");  
		if(pos>0)
			fileName = fileName.substring(0, pos);  
		pos = fileName.lastIndexOf("/");  
		if(pos>0)
			fileName = fileName.substring(pos + 1, fileName.length());  
		return fileName;
	}
	
	/**
	 * 將書籤更新反應至書櫃
	 */
	public void updateBookMarkInBookCase() {	
		// Only books listed in the bookcase are notified; message 17 goes to the bookcase's worker
		// thread.
		FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
		if (obj != null) {
			
			Message msg2 = CommonThread.ChildHandler.obtainMessage(
					CommonThread.UPDATE_MARK, obj);
			CommonThread.ChildHandler.sendMessage(msg2);
		}
		}
	
	public void showScreenShotButtonBoard(){
		// The board is created and added to mainLayout only once; later calls just show it.
		if(screenShotButtonBoard == null){
			screenShotButtonBoard = new ScreenShotButtonBoard(activity);
			RelativeLayout.LayoutParams teacherButtonBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			teacherButtonBoardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			teacherButtonBoardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(screenShotButtonBoard, teacherButtonBoardParams);
		}
		screenShotButtonBoard.setVisibility(View.VISIBLE);
	}
	
	public void hideScreenShotButtonBoard(){
		if(screenShotButtonBoard != null){
			screenShotButtonBoard.reset();
			screenShotButtonBoard.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created visible on first call; after that each call toggles its visibility.
	 */
	public void showCreateExamBoard(){
		if(createExamBoard == null){
			createExamBoard = new CreateExamBoard(activity);
			RelativeLayout.LayoutParams createExamBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			createExamBoardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			createExamBoardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(createExamBoard, createExamBoardParams);
			createExamBoard.setVisibility(View.VISIBLE);
		}
		else
		{
			if(createExamBoard.getVisibility() == View.VISIBLE)
				createExamBoard.setVisibility(View.GONE);
			else
				createExamBoard.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideCreateExamBoard(){
		if(createExamBoard != null){
			createExamBoard.reset();
			createExamBoard.setVisibility(View.GONE);
		}
	}


    /*
     * 選單
     */
    public GalleryContainerView galleryContainer;
    
    /**
     * Toggles the answer panel. A visible panel is only hidden. A hidden panel is replaced by a
     * new one built from its getSelectedAnswer(), so the choices survive the toggle. The new view
     * is added to mainLayout, which must be non-null.
     */
    public void showMultiSelectionAnswerView(boolean isTeacher){
        if (Config.isTeachingCloud){//教學雲
            // Teachers get a cancel button on the left and students get "瀏覽題目". Outside the
            // teaching cloud no button labels are set.
            if(isTeacher){
                if(multiSelectionAnswerView == null){
                    multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    multiSelectionAnswerView.setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg","取消"),false);
                    multiSelectionAnswerView.setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }else{
                    if(multiSelectionAnswerView.getVisibility() == View.VISIBLE){
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    }else{
                        multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        multiSelectionAnswerView.setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg","取消"),false);
                        multiSelectionAnswerView.setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    }
                }
            }else{
                if(multiSelectionAnswerView == null){
                    multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    multiSelectionAnswerView.setLeftButton("瀏覽題目",false);
                    multiSelectionAnswerView.setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }else{
                    if(multiSelectionAnswerView.getVisibility() == View.VISIBLE){
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    }else{
                        multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        multiSelectionAnswerView.setLeftButton("瀏覽題目",false);
                        multiSelectionAnswerView.setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    }
                }
            }
        }else{
            if(multiSelectionAnswerView == null){
                multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher);
                multiSelectionAnswerView.setVisibility(View.VISIBLE);
                mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }else{
                if(multiSelectionAnswerView.getVisibility() == View.VISIBLE){
                    multiSelectionAnswerView.setVisibility(View.GONE);
                }else{
                    multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher,multiSelectionAnswerView.getSelectedAnswer());
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }
            }
        }
    }
    
    public void hideMultiSelectionAnswerView(){
        // Hiding before the panel has ever been created does nothing.
        if(multiSelectionAnswerView != null){
            (multiSelectionAnswerView).setVisibility(View.GONE);
        }
    } 
    /**
     * Any earlier timer is cancelled first so only one task decrements GlobalSetting.timerCount.
     * Two live timers would count down twice as fast.
     */
    public void initialTimeoutTimer() {
        if (GlobalSetting.timeoutTimer != null) {
            GlobalSetting.timeoutTimer.cancel();
            GlobalSetting.timeoutTimer = null;
        }

        GlobalSetting.timeoutTimer = new Timer(true);
        // The first tick comes one second after scheduling and then one every second. The Timer
        // thread is a daemon, so it does not keep the process alive, and all UI work is passed to
        // timeoutHandler.
        GlobalSetting.timeoutTimer.schedule(new timerTask(), 1000, 1000);
    }

    public class timerTask extends TimerTask {
        @Override
        public void run() {
            if (GlobalSetting.isInOutterAPP == false) {
                // The count is shared and is also decremented while the app is not marked as in an
                // outer app. Example with a start of 31: the tick to 30 sends 0 once, 29 down to 0
                // send 1 each tick, and from -1 on each tick sends both 1 and 2.
                GlobalSetting.timerCount--;

                if (GlobalSetting.timerCount == 30) {
                    timeoutHandler.sendEmptyMessage(0);
                }
                else if (GlobalSetting.timerCount < 30) {
                    timeoutHandler.sendEmptyMessage(1);
                }

                if (GlobalSetting.timerCount < 0) {
                    timeoutHandler.sendEmptyMessage(2);
                }

                Log.i("Timeout", "timerCount = " + GlobalSetting.timerCount);
            }

        }
    }

    /**
     * 背景音樂播放控制
     **/
    public MediaPlayController backgroundMusicController;

    /**
     * 一般聲音播放控制
     **/
    public MediaPlayController mediaPlayController;

    /**
     * 暫停所有音樂撥放
     **/
    public void keepAllMusicAndStop() {
        // Both controllers must already exist, because neither is checked for null.
        backgroundMusicController.turnOffSound();
        mediaPlayController.turnOffSound();
    }

    /**
     * 從暫停狀態復原所有的音樂
     **/

    public void resumeAllMusic(int slicePage) {
        // Background music is restarted before the page sound for slicePage.
        setBackgroundMusic();
        playSound(slicePage, true);
    }

    public void resumeAllMusic() {
        setBackgroundMusic();
        playSound();
    }
    
    /**
     * Message about TeachingCloud
     **/
    
    /**
     * 送出Show Screen Shot 訊息
     *            
     **/
    public void sendScreenSyncMessageShowScreenshot(){
        // When no screenshot is needed, a hide message is sent instead, so receivers clear any
        // earlier image.
        if(checkNeedScreenShot()){
            
            if(getScreenShotState() == GlobalSetting.ScreenShotState.Send){
                Bitmap bitmap = Main.controller.getMotherboardContainerBitmap();

                byte[] imageByte = FileOperation.Bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG);
                Log.d(DEV,"截圖送出 imageByte length " +  imageByte.length );
                // The PNG bytes are also kept in GlobalSetting.ScreenshotImageByte as well as
                // being sent.
                GlobalSetting.ScreenshotImageByte = imageByte;
                sendWithExtarMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage, GlobalSetting.ScreenSyncMessage.screenSyncMessageShowScreenshot, null , null ,GlobalSetting.MessageDataType.messageDataTypeScreenshotImage,null,imageByte);
            }
        }else{
            sendScreenSyncMessageHideScreenshot();
        }
    }
    
    /**
     * 送出Hide Screen Shot 訊息
     *            
     **/
    public void sendScreenSyncMessageHideScreenshot(){
        Log.d(DEV,"關閉截圖");
        MessagePackage messagePackage  = new MessagePackage();
        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageHideScreenshot, "");
        // The hide message carries a null image entry along with the hide command.
        messagePackage.addMessageDataTypeScreenshotImage(null);
        MessagePackageController.sendMessageToServer(activity, messagePackage);
    }
    public void openGroupDiscuss(){
        // Only the teacher and manager roles go straight to groupHandler with what = 0. Students
        // and the None login instead fetch the discussion image from the server, and the reply
        // also goes to groupHandler.
        if (GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.Student &&
                GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None) {
            Message msg2 = new Message();
            msg2.what = 0;
            groupHandler.sendMessage(msg2);
        } else {
            getGroupQImage(activity);
        }
    }
    
    public void buidGroupDiscuss(){
        if(groupDiscussImageSection == null){
            Log.d(DEV,"new groupDiscussImageSection");
            HashMap<String, Object> sectionDic; 
            // HashMap.clone() is shallow. Removing "ImageFileName" from the copy keeps the overlay
            // from loading the page image and leaves the slice's own dictionary unchanged.
            sectionDic =  (HashMap<String, Object>) currentProcedureSlice().sectionDictionary.clone();
            if(sectionDic.containsKey("ImageFileName")){
                sectionDic.remove("ImageFileName");
            }
            for(String key : sectionDic.keySet()){
                Log.d("0620",key+" "+sectionDic.get(key));
            }
            groupDiscussImageSection = new ImageSection(
                    activity,
                    sectionDic,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new HashMap<>(),null,null,
                    new ArrayList<>(), 0,null);
        }
        
        Log.i(DEV, "Set group Back Image");
        groupDiscussImageSection.setBackground(new BitmapDrawable(null, groupbackgroundImage));
        
        // A View can have only one parent. addView() on an attached view throws, so the section is
        // detached first.
        if (groupDiscussImageSection.getParent() != null) {
            ((ViewGroup) groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
            
        }
        currentProcedureSlice().motherboard.section.addView(
                groupDiscussImageSection, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The overlay is sized to the current section, so that section should already be laid out.
        // Before layout its width and height are zero.
        groupDiscussImageSection.reScaling(currentProcedureSlice().motherboard.section.getWidth(),
                currentProcedureSlice().motherboard.section.getHeight());
        groupDiscussImageSection.setVisibility(View.VISIBLE);
        groupDiscussImageSection.bringToFront();
        // Only teachers and managers get the "分組討論" label. Each call adds one more TextView to the
        // section.
        if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher 
                || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
                || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager) {
            groupDiscussAddTag();
        }
    }
    
    private void getGroupQImage(Context context){
        String currentPath = Config.getTargetDirectoryPath();
        // Trailing slashes are stripped so the last segment is the folder name. For example,
        // "/sdcard/books/Math01/" becomes "Math01.apa". A path with no slash is used whole,
        // because lastIndexOf gives -1 and adding 1 gives 0.
        while(currentPath.endsWith("/")){
            currentPath = currentPath.substring(0, currentPath.length()-1);
        }
        String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
        GroupDiscussionService groupDiscussionService = new GroupDiscussionService(context);
        groupDiscussionService.getDiscussionImage(GlobalSetting.Account, GlobalSetting.PassWord, FileName, GlobalSetting.teachingCloudClassID, groupHandler);
    }
    
    /**
     * 開始分組
     ***/
    public void startGroupDiscuss(){
        //利用Button的狀態判斷是否已經開始分組
        if(Main.controller.buttonController.startGroupButton.getIsPressed()){
            // When the start button is already pressed, the background comes from the server.
            // Otherwise the local asset is used and the children hidden earlier are shown again.
            getGroupQImage(activity);
        }else{
            // RGB_565 has no alpha channel and uses 2 bytes per pixel, half the size of ARGB_8888.
            groupbackgroundImage = LoadAssetsImage.loadBitmap("groupDiscussBG.jpg", Bitmap.Config.RGB_565);
            if(groupDiscussImageSection != null){
                int childs = groupDiscussImageSection.getChildCount();
                for(int i = 0;i<childs;i++){
                    groupDiscussImageSection.getChildAt(i).setVisibility(View.VISIBLE);
                }
                
            }
            buidGroupDiscuss();
        } 
    }
    
    /**
     * 加上分組討論的文字
     ***/
    public void groupDiscussAddTag(){
        LinearLayout.LayoutParams tagTextParams = null;
        tagTextParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        TextView tagText = new TextView(activity);
        tagText.setText("分組討論");
        tagText.setTextColor(Color.BLACK);
        tagText.setPadding(0, 0, 0, 0);
        tagText.setGravity(Gravity.TOP | Gravity.LEFT);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tagText.setLayoutParams(tagTextParams);
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        // The label stays on one line and is cut with an ellipsis at the end.
        tagText.setSingleLine(true);
        groupDiscussImageSection.addView(tagText);
    }
    
    /**
     * 關閉分組討論
     ***/
    public void closeGroupDiscuss(){
        if(groupDiscussImageSection!= null){
            groupDiscussImageSection.setVisibility(View.GONE);
            if (groupDiscussImageSection.getParent() != null) {
                ((ViewGroup) groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
            }
            // After recycle() the bitmap cannot be drawn, so groupbackgroundImage must be reloaded
            // before buidGroupDiscuss() runs again. startGroupDiscuss() does this in its
            // local-background branch.
            groupbackgroundImage.recycle();
        }
    }

    //開啟跳頁的MENU, 若已開啟則自動關閉
    public int openJumpPageMenu(boolean isForceActive) {
        DebugMessage.functionLog(DEV, "openJumpPageMenu");
        // Returns 1 when the menu opens, 3 when hide() returns true, and 2 when it returns false.
        if (galleryContainer.getVisibility() == View.VISIBLE) {

            if (galleryContainer.hide(isForceActive) == true) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // setFirstOpen() runs only before the first showing.
            if (galleryContainer.isEverOpened == false) {
                galleryContainer.setFirstOpen();
            }
            galleryContainer.show();
            return 1;
        }
    }
    
    /**
     * 上傳分組討論圖片
     */
    public void teachingCloudUploadPic(String Leader , String GroupName){

        Log.d(DEV,"teachingCloudUploadPic Leader="+Leader+"  GroupName="+GroupName);
        if(groupDiscussImageSection!= null){
            // A class ID of -1 means no class is chosen. A teacher then gets a toast and nothing
            // is uploaded.
            if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher && GlobalSetting.teachingCloudClassID == -1){
                new ToastMsg(activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
            }else{
                int w = groupDiscussImageSection.getWidth();
                int h = groupDiscussImageSection.getHeight();
                Log.d("0624","W="+w+" H="+h);
                Bitmap bm = FileOperation.loadBitmapFromView(groupDiscussImageSection, w, h);
                byte[] Pic = FileOperation.Bitmap2Bytes(bm, Bitmap.CompressFormat.JPEG);
                GroupDiscussionService groupDiscussionService = new GroupDiscussionService(activity);
                String currentPath = Config.getTargetDirectoryPath();
                while(currentPath.endsWith("/")){
                    currentPath = currentPath.substring(0, currentPath.length()-1);
                }
                String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";

                // Teachers upload by class ID, and everyone else uploads by Leader and GroupName.
                // The image is a JPEG snapshot at the section's current size.
                if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher){
                    groupDiscussionService.TeacherUploadDiscussionPic(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Pic, GlobalSetting.teachingCloudClassID, uploadGroupDiscussPicHandler);
                }else{
                    groupDiscussionService.UploadGroupDiscussionPic(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Leader, GroupName, Pic, uploadGroupDiscussPicHandler);
                }
            }
        }
        
        
    }

    public void groupDiscussResultForTeacher(){
        // Without a class ID (-1), the current discussion cannot be queried.
        if(GlobalSetting.teachingCloudClassID == -1){
            new ToastMsg(activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
        }else{
            String currentPath = Config.getTargetDirectoryPath();
            while(currentPath.endsWith("/")){
                currentPath = currentPath.substring(0, currentPath.length()-1);
            }
            String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
            GroupDiscussionService groupDiscussionService = new GroupDiscussionService(activity);
            groupDiscussionService.GetCurrentDiscussID(GlobalSetting.Account, GlobalSetting.PassWord, FileName,GlobalSetting.teachingCloudClassID, groupDiscussResultHandler);
        }
    }
    private void upLoadBooksLeaveTinCan(){
        // Records are sent only when TinCan recording is on and the bookcase flag is off. The
        // uploader is created once and shared with upLoadBooksReadTinCan().
        if (Config.TinCanRecode == true && FliperBookCase.IsGoEzB_BookCase == false){
            if (tinCanUpLoader == null) {
                tinCanUpLoader = new TinCanUpLoader(activity);
            }
            // The leave record uses the field CurrentSlice, while the read record uses the slice
            // and action that are passed in.
            BooksJsonObject json = new BooksJsonObject(CurrentSlice);
            tinCanUpLoader.upLoadRecode("BooksLeave", json);
        }
    }
    
    private void upLoadBooksReadTinCan(int action , int currentSlice){
        if (Config.TinCanRecode == true && FliperBookCase.IsGoEzB_BookCase == false){
            if (tinCanUpLoader == null) {
                tinCanUpLoader = new TinCanUpLoader(activity);
            }
            tinCanUpLoader.upLoadRecode("BooksRead", new BooksJsonObject(currentSlice,action));
        }
    }
}
