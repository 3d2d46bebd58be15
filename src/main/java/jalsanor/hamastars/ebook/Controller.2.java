package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.GoEzB.GoEzBController;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.GifImageCache;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarButtonClickFunction;
import jalsanor.hamastars.ebook.ToolBar.ToolBarController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.Web.UpLoaderInfo;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.ScreenshotView;
import jalsanor.hamastars.ebook.view.SearchEngineView;
import jalsanor.hamastars.ebook.view.TimeoutDialogView;

public class Controller {
	private int windowWidth = 400;

	public boolean isNoteHidden = false;
	private final int flingTime = 450, loadCurrentObjDelayTime = 100;
	
	final int screenShotSynTimer = 3;
	
	public ImageSection groupDiscussImageSection = null;

	public TinCanUpLoader tinCanUpLoader = null;
	public String WatermarkType = "Default";
	public String WatermarkHorizontalAlignment = "Right";
	public String WatermarkVerticalAlignment = "Top";
	public String CenterWatermarkStr = "";

	public TimeoutDialogView timeoutDialogView;
	public String langParam = Locale.getDefault().getCountry().equals("US") ? "&Lang=Eng" : "";

	public RelativeLayout mainLayout;
	ProgressDialog pd;
	ProgressDialog progressDialog;
	

	String DEV = "Controller";

	public SearchEngineView searchEngine;
	public RelativeLayout searchEngineContainer;
	public boolean textlocationAlreadyReadDown = false;
	Thread TextLocationDownloadThread;

	public GlobalSetting.PlayMode playMode;
	public HashMap<Integer, ImageSection> indexOfImageSection;

	public ArrayList<String> interactiveTouchRectangleAlphaObjectList;

	public GlobalSetting.CurrentTouchState currentTouchState;
	public GlobalSetting.NoteSource noteSource;
	public GlobalSetting.RecordState recordState;
	public GlobalSetting.RecordState recordStateLeft;
	public GlobalSetting.RecordState recordStateRight;

	public GlobalSetting.RecordStateAnswer recordStateAnswer;
	public GlobalSetting.MediaRecordState mediaRecordState;

	public GlobalSetting.LanguageState languageState;

	public MediaPlayController additionMusicController;
	public MediaPlayController backgroundMusicController;
	public MediaPlayController mediaPlayController;

	public ClickFunction clickFunction;

	public ToolBarButtonClickFunction toolBarButtonClickFunction = null;
	public MediaEventFunction mediaEventFunction;

	public ScreenshotView screenshotView;
	public MotherBoardContainer motherBoardContainer;

	public List<View> dialogView = null;

	public ImageCache imageCache;
	public GifImageCache gifImageCache;

	public LocalRecordOperation localRecordOperation;

	private Context activity;

	/* sharedMessage */
	public String sharedMessage;
	public boolean isPostingFacebookPhoto = false;
	public boolean hasCheckedFacebookPermission = false;
	Bitmap groupbackgroundImage;

	/* teaching cloud */
	public TeachingCloudController teachingCloudController = null;

	/* goezb */
	public GoEzBController goezbController = null;

	public ViewFlipper toolBarFlipper = null;
	public ToolBarDisplayButton toolBarDisplayButton = null;
	public ToolBarController toolBarController = null;
	public ButtonController buttonController = null;

	/* sensor */
	public SensorObject sensorObject;

	/* record audio */
	public MicroPhoneController audioObject;

	/* unsaved OR shoud be deleted user creation object  */
	public List<UserCreateObject> unsavedExternalUserCreateObjectList;
	public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;

	public TextView touchStateHint;

	// save current slice
	public int CurrentSlice = 0;

	// for keep annotation
	public String currentNoteTitle;

	// keep screentShot
	private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;
	private GlobalSetting.ScreenButtonState screenButtonState;

	// scaled ratio for screen
	private float scaledRatio = 1.0f;

	// Default pen color
	public GlobalSetting.DrawColor drawColor = GlobalSetting.DrawColor.red;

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
			case 18: {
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
			case 1: {
				LoginThread login = new LoginThread(activity);
				login.outterhandler = loginHandler;
				login.start();
				break;
			}
			case 3: {
				Log.d(DEV, "pd_hide");
				pd.hide();
				break;
			}
			case 4: {
				Log.d(DEV, "pd_show");
				pd.show();
				break;
			}
			case 5: {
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
			case 7: {
				String cur = msg.obj.toString();
				try {
					pd.setProgress(Integer.parseInt(cur));
				} catch (NumberFormatException e) {
					// non-numeric progress is ignored
				}
				break;
			}
			case 8: {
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
			case 32:
				if (pd != null) {
					pd.dismiss();
				}
				release();
				Config.setTargetDirectoryPath(Config.getTargetDirectoryPath());
				((Activity) activity).recreate();
				break;
			case 33: {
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
			case 34:
				startLogin();
				break;
			default:
				break;
			}
		}
	};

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
						Bitmap bm = FileOperation.getUrlBitMap(url);
						msg2.obj = bm;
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

}
