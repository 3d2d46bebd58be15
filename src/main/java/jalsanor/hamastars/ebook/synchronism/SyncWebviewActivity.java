/*
 * Runs a full-screen in-app browser that can mirror its navigation and scrolling with other
 * devices through a server, and can also save the page address or capture it as a picture for the
 * editor. onCreate reads the launch extras, builds the view, and registers a receiver whose
 * handler feeds incoming sync strings into syncApplicationSyncMessage. That method dispatches to
 * NAVIGATETO or SCROLLTO. Local page loads, touch releases and closing the browser go out through
 * sendBrowserSyncMessage. Outgoing messages mostly depend on syncEnable,
 * Config.browserSyncMessageEnable and the static isReady flag, which is true only between onResume
 * and onDestroy. Strings queued in the static MessageBuffer before the activity exists are
 * replayed once during onCreate.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Only one instance is expected to drive the static isReady, isOpening and MessageBuffer state at
 * a time, because onDestroy resets all three unconditionally.
 */
public class SyncWebviewActivity extends Activity {
	private final String DEV = "SyncWebviewActivity";
	/**
	 * Set true in onResume and false in onDestroy; every outgoing sync send except the
	 * open-browser message checks it, so page events fired before the first resume are not
	 * broadcast.
	 */
	public static boolean isReady = false;
	/**
	 * Becomes true in onCreate and false in onDestroy, or earlier when a WEB_CLOSEBROWSER message
	 * arrives.
	 */
	private static boolean isOpening = false;

	private LayoutInflater inflater = null;

	private SyncWebviewActivity syncWebviewActivity;

	/**
	 * Drained in order through syncWebviewReceicerHandler at the end of onCreate, then cleared;
	 * onDestroy clears it too, so anything still queued at teardown is dropped.
	 */
	public static ArrayList<String> MessageBuffer = new ArrayList<String>(); // 如果當MessageHandler
																				// isReady為false時，將訊息儲存在這裡面，待isReady為true後會取出再使用
	private LinearLayout mainLayout;
	private LinearLayout baseLayout;
	private ImageButton browser_up;
	private ImageButton browser_down;
	private ImageButton browser_back;
	private ImageButton browser_copy_url;
	private ImageButton browser_save;
	private ImageButton browser_capture;
	private EditText urledittext;
	private WebView webView;
	/**
	 * The initializer is always overwritten in onCreate: it stays true only if the "syncEnable"
	 * extra exists and is true. It is also the return value of onKeyDown for the back key.
	 */
	public boolean syncEnable = true; // 是否同步，如果未啟動同步則此變量為false
	private Bundle bundle;
	/**
	 * Taken from the "NAVIGATETO" extra; browser_save falls back to it when the WebView reports no
	 * URL yet.
	 */
	private String navigateToURL = null;
	/**
	 * NAVIGATETO compares against this to avoid reloading the page already shown; onPageFinished
	 * overwrites it with the URL that actually finished.
	 */
	public String currentURL = "";
	/**
	 * Static guard reset in onCreate, so the capture button produces at most one picture per
	 * opening, even if tapped repeatedly before finish takes effect.
	 */
	private static boolean isScreenCaptured = false;
	private SyncWebviewActivityReceicer syncWebviewActivityReceicer;
	private Context context;

	public static boolean getIsOpening() {
		return isOpening;
	}

	public static void setIsOpening(boolean opening) {
		isOpening = opening;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves every view field null, so later lifecycle methods must not assume
		// setup ran; onResume repeats the same check.
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
			return;
		}
		GlobalSetting.currentActivity = this;
		this.syncWebviewActivity = this;
		this.context = this;
		setIsOpening(true);
		isScreenCaptured = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bundle = this.getIntent().getExtras();

		// 獲取syncEnable變量，代表是否開啟同步頁面
		if (bundle != null && bundle.containsKey("syncEnable")
				&& bundle.getBoolean("syncEnable")) {
			syncEnable = true;
		} else {
			syncEnable = false;
		}

		// 獲取要導覽到的網頁
		if (bundle != null && bundle.containsKey("NAVIGATETO")) {
			navigateToURL = bundle.getString("NAVIGATETO");
		}

		// This open-browser notice is the only send not gated on isReady, so it goes out even
		// before the activity first resumes.
		if (syncEnable && Config.browserSyncMessageEnable) {
			sendBrowserSyncMessage(
					GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser,
					"");
		}

		/* 初始化各物件 */
		mainLayout = new LinearLayout(this);
		setContentView(mainLayout);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts are searched with the same IDs right after, so each must contain every view
		// looked up below.
		if (Config.isExecutiveYuanV2)
			baseLayout = (LinearLayout) inflater.inflate(
					R.layout.syncwebview2, null);
		else
			baseLayout = (LinearLayout) inflater
					.inflate(R.layout.syncwebview, null);

		mainLayout.addView(baseLayout, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mainLayout.setBackgroundColor(Color.WHITE);
		browser_up = (ImageButton) findViewById(R.id.browser_up);
		browser_down = (ImageButton) findViewById(R.id.browser_down);
		browser_back = (ImageButton) findViewById(R.id.browser_back);
		browser_copy_url = (ImageButton) findViewById(R.id.browser_copy_url);
		browser_save = (ImageButton) findViewById(R.id.browser_save);
		browser_capture = (ImageButton) findViewById(R.id.browser_capture);
		urledittext = (EditText) findViewById(R.id.urledittext);
		webView = (WebView) findViewById(R.id.webView);

		/* 設定各物件的屬性 */
		urledittext.setSingleLine(true);
		urledittext.setTextColor(Color.BLACK);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true); // 設定可支援縮放
		webView.getSettings().setUseWideViewPort(true); // 设置此属性，可任意比例缩放。
		webView.getSettings().setLoadWithOverviewMode(true); // 自適應螢幕
		webView.getSettings().setDisplayZoomControls(false); // 隱藏縮放按鈕
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(DEV, "onPageStarted url=" + url);
				urledittext.setText(url);
				// A single load sends the navigate message from both onPageStarted and
				// onPageFinished, and a redirect adds one more from its own start.
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					sendBrowserSyncMessage(
							GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL,
							url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(DEV, "onPageFinished url=" + url);
				urledittext.setText(url);
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					sendBrowserSyncMessage(
							GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL,
							url);
				}
				currentURL = url;

				// through internet request sending end to server to request
				// begin's browser Scroll
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					// After a load finishes, this asks the server for the sending side's scroll
					// position. It is sent directly, so it skips the sender/observable check
					// inside sendBrowserSyncMessage.
					MessagePackage messagePackage = new MessagePackage();
					messagePackage.addMessageDataTypeBrowserSyncMessage(
							GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll,
							"");
					MessagePackageController.sendMessageToServer(context,
							messagePackage);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The dialog cannot be cancelled with back; only its OK button dismisses it, and
				// the page stays on whatever the WebView shows for the failure.
				AlertDialog alert = new AlertDialog.Builder(context).create();
				alert.setTitle("onReceivedError");
				alert.setCancelable(false);
				alert.setMessage("No connection " + description
						+ "\nfailingUrl=" + failingUrl + "\nerrorCode="
						+ errorCode);
				alert.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alert.show();
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 若放開觸控
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Width is the view's measured width while height is the page's content
					// height, so the two fractions use different bases; SCROLLTO multiplies by the
					// same pair on the receiving side.
					int width = webView.getMeasuredWidth();
					int height = webView.getContentHeight();
					int x = webView.getScrollX();
					int y = webView.getScrollY();

					Log.d(DEV, "webview height = " + height + ",   width = " + width + " x=" + x + "  y=" + y);

					if (syncEnable && isReady) {
						double scalex = 0;
						double scaley = 0;
						// Example: x=540 on a 1080-wide view gives 0.5; on a 320 dpi device that
						// is halved to 0.25, and the receiver doubles it back if it is also 320
						// dpi.
						scalex = (double) x / (double) width;
						scaley = (double) y / (double) height;

						// Devices at 320 dpi or more divide by 2, those at 240–319 divide by 1.5,
						// and lower densities send the raw fraction. SCROLLTO applies the inverse
						// factor for its own density.
						if (Config.device_screenLayoutDpi >= 320) {
							scalex /= 2;
							scaley /= 2;
						} else if (Config.device_screenLayoutDpi >= 240) {
							scalex /= 1.5;
							scaley /= 1.5;
						}

						// NotifyClientOtherScroll
						if (Config.browserSyncMessageEnable) {
							sendBrowserSyncMessage(
									GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser,
									scalex + ";" + scaley);
						}

					}

				}
				// Returning false lets the WebView still handle the touch, so scrolling and links
				// keep working.
				return false;
			}
		});

		initialListener();

		// 註冊同步訊息的接收器
		syncWebviewActivityReceicer = new SyncWebviewActivityReceicer(this);
		// The receiver reaches this instance through the static handler field, which onDestroy
		// sets back to null; a registration failure is only logged, leaving no incoming sync.
		SyncWebviewActivityReceicer.syncWebviewReceicerHandler = this.syncWebviewReceicerHandler;
		syncWebviewActivityReceicer.syncWebviewActivity = this;
		try {
			Utility.registerAppReceiver(this, syncWebviewActivityReceicer, Config.PackageName + "MAIN_RECEIVER");
		} catch (Exception e) {
			Log.e(DEV, e.toString());
		}

		// 載入要導覽至的網站
		if (navigateToURL != null) {
			NAVIGATETO(navigateToURL);
		} else {
			NAVIGATETO("about:blank");
		}

		Log.d(DEV, "MessageBuffer size " + MessageBuffer.size());
		// 在尚未開啟瀏覽器前所填入的MessageBuffer將在此取出
		if (MessageBuffer.size() > 0) {
			for (int index = 0; index < MessageBuffer.size(); index++) {
				Message msg = new Message();
				msg.obj = MessageBuffer.get(index);
				syncWebviewReceicerHandler.sendMessage(msg);
				Log.d(DEV, "MessageBuffer send " + msg.obj);
			}
			MessageBuffer.clear();
		}

		// 判斷是否按下另存為或複製連結
		if (bundle != null) {
			if (bundle.containsKey("object")) {
				if (bundle.getString("object").equals("HyperLinkObject")) {
					// 當多媒體標籤button按下另存連結，將按下複製連結的按鍵設為可見
					if (Main.editTextInHyperLinkObjectForURL != null) {
						browser_copy_url.setVisibility(View.VISIBLE);
					} else {
						browser_copy_url.setVisibility(View.GONE);
					}
					browser_save.setVisibility(View.GONE);
					browser_capture.setVisibility(View.GONE);
				} else if (bundle.getString("object").equals("WebSearchObject")) {
					browser_copy_url.setVisibility(View.GONE);
					browser_save.setVisibility(View.VISIBLE);
					browser_capture.setVisibility(View.VISIBLE);
				} else {
					browser_copy_url.setVisibility(View.GONE);
					browser_save.setVisibility(View.GONE);
					browser_capture.setVisibility(View.GONE);
				}
			} else {
				browser_copy_url.setVisibility(View.GONE);
				browser_save.setVisibility(View.GONE);
				browser_capture.setVisibility(View.GONE);
			}
		} else {
			browser_copy_url.setVisibility(View.GONE);
			browser_save.setVisibility(View.GONE);
			browser_capture.setVisibility(View.GONE);
		}
	}

	public void onResume() {
		super.onResume();
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
			return;
		}
		GlobalSetting.currentActivity = this;
		// Sync sends are enabled from the first resume onward.
		isReady = true;
	}

	@Override
	public void onBackPressed() {
		exitEvent();
	}

	/** 當按下Back退出瀏覽器 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls exitEvent and is reported as consumed only when syncing is on; every
		// other key goes to the default handling.
		Log.d(DEV, "onKeyDown event=" + event);
		if (event != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitEvent();
			}
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return syncEnable;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("LifeCycle", "onDestroy");
		// Teardown order: stop sends, drop buffered messages, detach the static handler,
		// unregister the receiver, then blank the page. The unregister exception is swallowed, for
		// example when registration failed in onCreate.
		isReady = false;
		MessageBuffer.clear();
		SyncWebviewActivityReceicer.syncWebviewReceicerHandler = null;
		try {
			context.unregisterReceiver(syncWebviewActivityReceicer);
		} catch (Exception e) {
		}
		Log.i("20140212", "SyncWebActivity onDestroy");
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
		setIsOpening(false);
	}

	/** 退出瀏覽器 **/
	private void exitEvent() {
		// finish only schedules destruction, so isReady is still true when the close message is
		// checked right after.
		this.syncWebviewActivity.finish();
		if (syncEnable && isReady && Config.browserSyncMessageEnable) {
			sendBrowserSyncMessage(
					GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser,
					"");
		}
	}

	/** 重置網頁瀏覽器，載入預設網址 **/
	public void reset() {
		// Loads directly, bypassing NAVIGATETO, so no sync message is sent here; onPageStarted and
		// onPageFinished still send once loading begins.
		webView.loadUrl(Config.defaultSyncWebUrl);
	}

	private void initialListener() {

		// The outer layout consumes every touch that reaches it, so taps outside the child views
		// do nothing.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		urledittext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 網址欄位中按下輸入按鈕
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String url = urledittext.getText().toString();
					if (url.indexOf("http://") == 0
							|| url.indexOf("https://") == 0) {
						// 直接載入輸入的網址
						webView.loadUrl(urledittext.getText().toString());
					} else {
						// 在網址開頭加上http://
						webView.loadUrl("http://"
								+ urledittext.getText().toString());
					}
					return true;
				}
				return false;
			}
		});

		browser_copy_url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 將目前網址填入超連結物件的網址欄位
				if (Main.editTextInHyperLinkObjectForURL != null) {
					// Fills the hyperlink field with the live page URL and closes without sending
					// a close-browser sync message.
					Main.editTextInHyperLinkObjectForURL.setText(webView
							.getUrl());
				}
				finish();

			}
		});

		browser_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugMessage.functionLog(DEV, "browser_save");
				String saveURL = webView.getUrl();

				// getUrl can be null before any page loads, so the launch URL is used instead.
				if (saveURL == null) {
					saveURL = navigateToURL;
				}

				// Requires an "action" extra. After the first save of a new object the action
				// flips to "edit", so later taps update the same object instead of adding
				// duplicates.
				if (bundle.getString("action").equals("new")) {
					bundle.putString("action", "edit");
					Main.controller.webSearchDialogView.addWebSearchObject(
							Main.controller.webSearchDialogView.editText
									.getText().toString(), saveURL);
				} else if (bundle.getString("action").equals("edit")) {
					if (Main.controller.webSearchDialogView
							.getWebSearchObject() != null)
						Main.controller.webSearchDialogView.getWebSearchObject()
								.setSearchUrl(saveURL);
				}

				new ToastMsg(context, Utility.getString("saveMsg", "儲存成功"));

			}
		});

		browser_capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isScreenCaptured == false) {
					isScreenCaptured = true;
					// The WebView snapshot is written under the target directory's resource folder
					// as "<CurrentSlice>_<random UUID>.dat". It is then placed at the centre of
					// imageSection before the browser closes.
					Bitmap screenshot = Utility.getScreenshot(webView, null,
							Bitmap.Config.ARGB_8888);
					String pictureDic = Config.getTargetDirectoryPath()
							+ File.separator + Config.ResourceDirectoryPath
							+ File.separator;

					File pictureFile = BitmapOperation.saveBitmapToFile(
							screenshot, pictureDic,
							Main.controller.CurrentSlice + "_"
									+ UUID.randomUUID().toString() + ".dat"); // 儲存檔案到檔案系統;
					// The external picture is positioned at half the image section's width and
					// height, i.e. its centre.
					Main.controller.externalPictureX = Main.controller.imageSection.getWidth() / 2;
					Main.controller.externalPictureY = Main.controller.imageSection.getHeight() / 2;
					Main.controller.imageSection.addExternalPicture(pictureFile.getAbsolutePath());
					new ToastMsg(context, Utility.getString(
							"capturingSucceeded", "擷取成功"));
					finish();
				}
			}
		});
		browser_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The up and down buttons map to WebView history back and forward; neither sends a
				// sync message directly, but the resulting load does.
				webView.goBack();
			}
		});

		browser_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});

		// 將網頁瀏覽器關閉
		browser_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same sequence as exitEvent: finish first, then notify peers while isReady is
				// still true.
				syncWebviewActivity.finish();
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					sendBrowserSyncMessage(
							GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser,
							"");
				}
			}
		});
	}

	/** 同步事件開啟同步網頁 **/
	public void NAVIGATETO(String url) {
		// 過濾掉網址中http://或https://之前多餘的字串
		if (url.indexOf("http://") != -1 && url.indexOf("http://") != 0) {
			url = url.substring(url.indexOf("http://"));
		} else if (url.indexOf("https://") != -1 && url.indexOf("https://") != 0) {
			url = url.substring(url.indexOf("https://"));
		}

		// Matching the current URL skips the reload but still rebroadcasts the URL when syncing.
		if (url.indexOf("http://") != -1 || url.indexOf("https://") != -1) {
			Log.i("SyncWebviewActivity", "NAVIGATETO url=" + url);

			if (!url.equals(currentURL)) {
				webView.loadUrl(url);
				currentURL = url;
			}

			if (syncEnable && isReady && Config.browserSyncMessageEnable) {
				sendBrowserSyncMessage(
						GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL,
						url);
			}
		}
	}

	/** 同步事件，根據長寬比例得到在網頁所應捲動的像素 **/
	public void SCROLLTO(double scaleX, double scaleY) {
		// Reverses the sender's fractions using this device's own size and density. Example: width
		// 1080, scaleX 0.25, 320 dpi gives x=270, scrolled to 540.
		int height = webView.getContentHeight();
		int width = webView.getMeasuredWidth();
		int x = (int) (width * scaleX);
		int y = (int) (height * scaleY);

		if (Config.device_screenLayoutDpi >= 320) {
			webView.scrollTo(x * 2, y * 2);
		} else if (Config.device_screenLayoutDpi >= 240) {
			webView.scrollTo((int) (x * 1.5), (int) (y * 1.5));
		} else {
			webView.scrollTo(x, y);
		}
	}

	public void sendBrowserSyncMessage(
			GlobalSetting.ScreenSyncMessage screenSyncMessage, String value) {
		// Sends only when this device is the sync sender or in the observable state; otherwise
		// every outgoing browser message from this class, except the direct scroll request in
		// onPageFinished, is dropped silently.
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
			Log.i("SYNC", "sendBrowserSyncMessage " + value);
			MessagePackage messagePackage = new MessagePackage();
			messagePackage.addMessageDataTypeBrowserSyncMessage(
					screenSyncMessage, value);
			MessagePackageController.sendMessageToServer(context,
					messagePackage);
		}
	}

	/**
	 * Created during field initialization, so it binds to the thread building the activity;
	 * msg.obj must be non-null or toString throws.
	 */
	public Handler syncWebviewReceicerHandler = new Handler() {
		public void handleMessage(Message msg) {
			syncApplicationSyncMessage(msg.obj.toString());
		}
	};

	public void syncApplicationSyncMessage(String MessageString) {

		Log.i("SyncWebviewActivity", "syncApplicationSyncMessage "
				+ MessageString);
		// Open notices are ignored because this browser is already open.
		if (MessageString.equals("WEB_OPENBROWSER")) {
			return;
		} else if (MessageString.equals("WEB_CLOSEBROWSER")) {
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			// isOpening is cleared right away rather than waiting for onDestroy.
			setIsOpening(false);
			Log.i("20140212", "SyncWebActivity finish");
		} else {
			/**
			 * 導覽到特定的URL，格式如下 WEB_NAVIGATETO:url
			 **/
			if (MessageString.indexOf("WEB_NAVIGATETO:") == 0) {
				// 15 is the length of "WEB_NAVIGATETO:", so everything after the colon is the URL,
				// which NAVIGATETO may still trim.
				String url = MessageString.substring(15,
						MessageString.length());
				NAVIGATETO(url);
			}
			/**
			 * 根據長寬比例得到在網頁所應捲動的像素，格式如下
			 * WEB_SCROLLTO:scaleX;scaleY，例如WEB_SCROLLTO:0.5;0.5
			 **/
			else if (MessageString.indexOf("WEB_SCROLLTO") == 0) {
				// Takes the text after the last colon and splits on ';', e.g.
				// "WEB_SCROLLTO:0.5;0.5" gives 0.5 and 0.5. A missing part or non-number throws
				// and is not caught here.
				String x = MessageString.substring(MessageString.lastIndexOf(":") + 1,
						MessageString.length());
				String[] scale = x.split(";");
				double scaleX = Double.parseDouble(scale[0]);
				double scaleY = Double.parseDouble(scale[1]);
				SCROLLTO(scaleX, scaleY);
			}
		}
	}

}
