/*
 * Hosts an in-app browser that also starts book downloads and reads login credentials from a web
 * page. onCreate builds a full-screen vertical layout: a logo bar with a back button, an optional
 * back/forward toolbar, then the WebView with a centred spinner. It loads either the intent's
 * "uri" extra or a configured start page. Each link the user follows goes through the inner
 * webViewClient, which hands mail and phone links to other apps and sends all other URLs through
 * urlParse and then checkDownload. urlParse fills the shared fields downloadPath, returnUrl and
 * otherParams, and checkDownload reads them to choose and start a DownLoader by file extension.
 * Cookies captured in onPageStarted go to each downloader, and a JavaScript bridge named
 * ConnectAndroid copies account data from a login page into GlobalSetting.
 */
package jalsanor.hamastars.ebook.Web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DateOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.SharedPreferencesOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class WebPage extends Activity{
	/**
	 * Tag passed as the first argument of the logging calls in this class.
	 */
	final String DEV = "WebPage";
	private WebView webview = null;
		
	private Context context = null;
	public LinearLayout baseLayout;
	/**
	 * Read from the "titleColor" extra before reBuildBookCase runs, and applied only to the title
	 * text shown for bar versions 5, 10 and 17.
	 */
	private int titleColor = Color.BLACK;
	
	/**
	 * Makes sure the shared static DownloadQueue.downloadURLQueue list exists before checkDownload
	 * iterates it; onCreate repeats the same null check.
	 */
	public WebPage(){
	    if (DownloadQueue.downloadURLQueue == null){
	    	DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
	    }
	}	
	
	/**
	 * Holds the page's pending file-chooser callback from openFileChooser until onActivityResult
	 * answers request code 1 and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String functionName = "onCreate";
		DebugMessage.functionLog(DEV, functionName);
		DebugMessage.informationLog(DEV, functionName, "loadUrl = " + Config.webpageUrl);
		
		// After a global reset the app is restarted and none of the setup below runs, so webview
		// and the layouts stay null; onDestroy checks for that.
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
		} else {

			context = this;

			// requestWindowFeature must come before setContentView, so the window flags are set
			// before the base layout is attached.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			baseLayout = new LinearLayout(this);
			baseLayout.setOrientation(LinearLayout.VERTICAL);
			setContentView(baseLayout);

			if (DownloadQueue.downloadURLQueue == null) {
				DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
			}

			// Every visit starts with an empty cookie store; onPageStarted then picks up whatever
			// cookies the site sets.
			cleanCookie();

			// The WebView must exist before reBuildBookCase, which adds it to the content area and
			// queries its history through checkDownload's sibling checkShowUpDown.
			webview = new WebView(context);


			String url = null;

			if (this.getIntent().getExtras() != null) {
				Bundle bundle = this.getIntent().getExtras();

				if (bundle.containsKey("uri")) {

					url = bundle.get("uri").toString();
					if (url != null) {
						// The extra is removed from the intent so later reads of the extras no
						// longer see it.
						this.getIntent().removeExtra("uri");
						if (url.indexOf("file:///") != 0)
							webview.loadUrl(url);
					}
				}

				if (bundle.containsKey("titleColor")) {
					titleColor = bundle.getInt("titleColor");
				}

				// When true, the bar's back button starts hidden and the back key is swallowed;
				// onJsAlert can turn it off again.
				if (bundle.containsKey("isBackFunctionDisabled")) {
					isBackFunctionDisabled = bundle.getBoolean("isBackFunctionDisabled", false);
				}
				// When true, the bar's back button closes this page instead of stepping back
				// through WebView history.
				if (bundle.containsKey("doNotBackToPrevPage")) {
					doNotBackToPrevPage = bundle.getBoolean("doNotBackToPrevPage", false);
				}

			}
			// Must run after the extras are read, because it applies titleColor and
			// isBackFunctionDisabled once while building the bar.
			reBuildBookCase();

			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setDisplayZoomControls(false);
			webview.setVerticalScrollbarOverlay(true);
			webview.setScrollbarFadingEnabled(true);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSaveFormData(false);

			// The name "ConnectAndroid" must match the object used by the javascript: URL injected
			// in onPageFinished.
			webview.addJavascriptInterface(new JavaScriptInterface(), "ConnectAndroid");

			// Lets a long press on the WebView reach onCreateContextMenu.
			registerForContextMenu(webview);

			// Inside the anonymous client, "this" is the WebChromeClient, so the activity is
			// captured here for the dialog builder.
			WebPage page = this;

			webview.setWebChromeClient(new WebChromeClient() {
				// Shows page alerts as a native dialog that cannot be cancelled; result.confirm
				// runs only on OK, so the page's script waits until then. Returning true tells the
				// WebView the alert was handled. If the message contains the fixed marker text,
				// back is re-enabled and the hidden back button is shown again.
				@Override
				public boolean onJsAlert(WebView view, String url,
										 String message, final JsResult result) {
					String functionName = "onCreate.webview.setWebChromeClient.onJsAlert";
					DebugMessage.informationLog(DEV, functionName, "AlertDialog");
					new AlertDialog.Builder(page)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					})
					.setCancelable(false)
					.create()
					.show();

					if (backButton != null && message.contains("分數")) {
						isBackFunctionDisabled = false;
						backButton.setVisibility(View.VISIBLE);
					}
					return true;
				};
				
				// Each overload stores the callback and opens a chooser limited to images with
				// request code 1, which onActivityResult matches. The two bodies are identical and
				// differ only in the parameters they accept.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {					
					String functionName = "onCreate.webview.setWebChromeClient.openFileChooser(uploadMsg)";
					DebugMessage.functionLog(DEV, functionName);
					mUploadMessage = uploadMsg;
					Intent Filei = new Intent(Intent.ACTION_GET_CONTENT);
					Filei.addCategory(Intent.CATEGORY_OPENABLE);
					Filei.setType("image/*");
					startActivityForResult(Intent.createChooser(Filei,
							"File Chooser"), 1);
				}
				
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					String functionName = "onCreate.webview.setWebChromeClient.openFileChooser(uploadMsg, acceptType, capture)";
					DebugMessage.functionLog(DEV, functionName);
					mUploadMessage = uploadMsg;
					Intent Filei = new Intent(Intent.ACTION_GET_CONTENT);
					Filei.addCategory(Intent.CATEGORY_OPENABLE);
					Filei.setType("image/*");
					startActivityForResult(Intent.createChooser(Filei,
							"File Chooser"), 1);
				}
				
			});
			
			// Navigation, download detection and login-page detection all happen in this client.
			webview.setWebViewClient(new webViewClient());

			// The default start page loads only on a fresh start with no retained instance and no
			// "uri" extra. Config.isUseGlobalSettingWebURL chooses GlobalSetting.webURL over
			// Config.webpageUrl.
			if (((Activity) context).getLastNonConfigurationInstance() == null && url == null) {
				DebugMessage.informationLog(DEV, functionName, "loadUrl = " + Config.webpageUrl);
				if (Config.isUseGlobalSettingWebURL) {
					webview.loadUrl(GlobalSetting.webURL);
				} else {
					webview.loadUrl(Config.webpageUrl);
				}
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or missing data still answers the callback, with null, so the
            // page's request is closed. The field is cleared so each callback is answered only
            // once.
            mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
            mUploadMessage = null;
        }
	}

	public void urlParse(String url, boolean isShowGUI){
		String functionName = "urlParse";
		DebugMessage.informationLog(DEV, functionName, "url=" + url);
		int schemesLength = Config.urlSchemes.length();
		String schemesStr = url.substring(0,schemesLength);
		schemesStr = schemesStr.toLowerCase();
		String schemesStr2 = "";
		if(!Config.urlSchemes2.equals("")){
			int schemes2Length = Config.urlSchemes2.length();
			schemesStr2 = url.substring(0,schemes2Length);
			schemesStr2 = schemesStr2.toLowerCase();
		}

		DebugMessage.informationLog(DEV, functionName, "urlScheme="+schemesStr+"\nConfig.urlSchemes="+Config.urlSchemes+"\nConfig.urlSchemes2="+Config.urlSchemes2);
		// The scheme is compared case-insensitively, because both sides are lowercased, and only
		// the matched prefix length is removed.
		if(schemesStr.equals(Config.urlSchemes.toLowerCase())){
			url=url.substring(schemesStr.length(),url.length());
		} else if(schemesStr2.equals(Config.urlSchemes2.toLowerCase())){
			url=url.substring(schemesStr2.length(),url.length());
		}
		DebugMessage.informationLog(DEV, functionName, "url="+url);
		int begin = url.indexOf("?rurl=");
		DebugMessage.informationLog(DEV, functionName, "end="+begin);
		// Only "?rurl=" or "?uid=" are recognised, and only as the first query parameter; "?rurl="
		// is checked first. returnUrl and otherParams are written only on their own branches and
		// otherwise keep earlier values.
		if( begin == -1 ){
			begin = url.indexOf("?uid=");
			if(begin == -1){
				downloadPath = url.substring(0, url.length() );
			} else {
				downloadPath = url.substring(0, begin );
				otherParams = url.substring(begin , url.length() );
				DebugMessage.informationLog(DEV, functionName, "downloadPath : otherParams="+otherParams);
			}
		}else{
			downloadPath = url.substring(0, begin );	
			if(isShowGUI){
				// The offset 6 skips the six characters of "?rurl=".
				returnUrl = url.substring(begin + 6 , url.length() );
			}
		}

		DebugMessage.informationLog(DEV, functionName, "downloadPath: "+downloadPath);
		DebugMessage.informationLog(DEV, functionName, "returnUrl: "+returnUrl);
	}

	/**
	 * Kept from the long press so the menu click listener acts on the same target that opened the
	 * menu.
	 */
	private WebView.HitTestResult hitTestResult;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int menuItemNumber = 0;
		hitTestResult = webview.getHitTestResult();

		MenuItem.OnMenuItemClickListener webViewMenuItemClick = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// The categoryID extra, if present, becomes the bookcase category before the image
				// URL from getExtra is handed to ImportingBookOperation.
				if (WebPage.this.getIntent() != null && WebPage.this.getIntent().getExtras() != null) {
					if (WebPage.this.getIntent().getExtras().containsKey("categoryID")) {
						GlobalSetting.latestSelectedBookCaseCategoryID = WebPage.this.getIntent().getExtras().getInt("categoryID");
					}
				}

				ImportingBookOperation.handleTheReceivedPath(hitTestResult.getExtra().toString(), WebPage.this.context);

				return true;
			}
		};

		// Only plain images and images inside links get the single import item, and only when
		// Config.isImportWebViewPicIntoBookcaseEnabled is set; other targets get an empty menu.
		if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE ||
				hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

			if (Config.isImportWebViewPicIntoBookcaseEnabled) {
				menu.add(0, menuItemNumber, menuItemNumber, Utility.getString("importMsg", "匯入"))
						.setOnMenuItemClickListener(webViewMenuItemClick);
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// The back key clears the captured cookie, and it goes to default handling only when back
		// is enabled. Every other key, and back while disabled, returns true and stops there. The
		// hardware back key therefore never steps through WebView history; only keyBackEvent does
		// that.
		if ((event != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			cookie = "";

			if (!isBackFunctionDisabled) {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}  

	@Override
	public void onBackPressed() {
		// Second guard, so back-press delivery that reaches this method still respects
		// isBackFunctionDisabled.
		if (!isBackFunctionDisabled) {
			super.onBackPressed();
		}
	}

	/**
	 * Called only from the bar's back button. eBag or HamaBook builds always close the page.
	 * Otherwise doNotBackToPrevPage closes it, or else the WebView steps back if it has history.
	 * Closing outside those builds also opens FliperBookCase when both Config.eBookHubSynDownload
	 * and Config.webPageToBookCase are set.
	 */
	private void keyBackEvent() {
		String functionName = "keyBackEvent";
		if(Config.isEBag || Config.isHamaBook) {
			finish();
			System.gc();
		} else {
			if (doNotBackToPrevPage) {
				DebugMessage.informationLog(DEV, functionName, "WebPage finish()");
				finish();
				if(Config.eBookHubSynDownload && Config.webPageToBookCase){
					Intent intent = new Intent();
					intent.setClass(this, FliperBookCase.class);
					startActivity(intent);
				}
				System.gc();
			} else {
				if (webview.canGoBack()) {
					webview.goBack();
					DebugMessage.informationLog(DEV, functionName, "CanGoBack");
				} else {
					DebugMessage.informationLog(DEV, functionName, "WebPage finish()");
					finish();
					if(Config.eBookHubSynDownload && Config.webPageToBookCase){
						Intent intent = new Intent();
						intent.setClass(this, FliperBookCase.class);
						startActivity(intent);
					}
					System.gc();
				}
			}

		}
	}

	private class webViewClient extends WebViewClient {

		/**
		 * Clears isLoginPageLoaded so the JavaScript bridge ignores calls until a login page
		 * finishes. Only a cookie string longer than one character replaces correctCookie, so a
		 * page without cookies keeps the last good one for downloads.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			String functionName = "webViewClient.onPageStarted";
			isLoginPageLoaded = false;
			GlobalSetting.mgr = CookieManager.getInstance();
			cookie = GlobalSetting.mgr.getCookie(url);
			if (cookie != null && cookie.length() > 1) {
				correctCookie = cookie;				
			}

			DebugMessage.informationLog(DEV, functionName, "onPageStarted url="+url);
			progressCircle.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String functionName = "webViewClient.shouldOverrideUrlLoading";
			boolean result = false;
			DebugMessage.functionLog(DEV, functionName);
			DebugMessage.informationLog(DEV, functionName, "url = " + url);
			DebugMessage.informationLog(DEV, functionName, "lastIndexOf:"+ url.lastIndexOf("/") + " length:" + url.length());

			if (url.indexOf("mailto:") != -1) {
				String sendTo = url.substring(url.indexOf("mailto:") + 7, url.length() );
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendTo});
				try {
					((Activity)context).startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
				}
				return true;
			} else if (url.indexOf("tel:") != -1) {
				DebugMessage.informationLog(DEV, functionName, "Tel:"+ url);
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
				}

				return true;
			} else {
				// Repair scheme separators that lost their colon
				if(url.contains("http//")){
					if(!url.substring(url.indexOf("http//")+4,url.indexOf("http//")+5).equals(":")){
						String url1 = url.substring(0,url.indexOf("http//")+4);
						String url2 = url.substring(url.indexOf("http//")+4,url.length() );
						url = url1+":"+url2;
					}
				} else if(url.contains("https//")){
					if(!url.substring(url.indexOf("https//")+5,url.indexOf("https//")+6).equals(":")){
						String url1 = url.substring(0,url.indexOf("https//")+5);
						String url2 = url.substring(url.indexOf("https//")+5,url.length() );
						url = url1+":"+url2;
					}
				}

				// A download-count report goes out on a background thread and its result is
				// ignored. mid takes everything after "mid=" to the end, so it must be the last
				// parameter: "...&mid=42" sends "42".
				if (url.contains("rurl=") && url.contains("mid=")) {
					String mid = url.substring(url.indexOf("mid=") + 4, url.length());
					new Thread(new Runnable() {
						@Override
						public void run() {
							WebService ws = new WebService(Config.HOST_URL + "webservice/DonwloadRecordService.asmx", "WriteDownloadCount");
							HashMap<String, Object> Dic = new HashMap<>();
							Dic.put("USER_ID", GlobalSetting.Account);
							Dic.put("SN", mid);
							ws.getWebServiceReportString(Dic);
						}
					}).start();
				}

				// urlParse sees the repaired URL, before the language parameter is added.
				urlParse(url, true);

				returnUrl = null;
				// The language code defaults to "CHT" unless Config.StringsDic supplies
				// "Languages". When a query already exists, an encoded "%26" separator is used;
				// otherwise "?" is used. checkDownload only logs this URL and chooses the download
				// from downloadPath.
				String Languages = "CHT";
				
				if (Config.StringsDic.containsKey("Languages"))
					Languages = Config.StringsDic.get("Languages");
				
				if (url.indexOf("?") != -1) {
					url = (url + "%26language=" + Languages);
				} else {
					url = (url + "?" + "language=" + Languages);
				}
				result = checkDownload(url, context);
				return result;
			}
		}

		public void onPageFinished(WebView view, String url){
			// The arrows are refreshed only when the toolbar was built, which is when
			// isTeachingCloud is off.
			progressCircle.setVisibility(View.GONE);
			if (!Config.isTeachingCloud) {
				checkShowUpDown();
			}

			// On the OpenID login handler page the flag is set before the script runs, so getHTML
			// accepts the body HTML that the injected JavaScript passes back.
			if (url.toLowerCase().startsWith(Config.HOST_URL + openIDLoginUrl)){
				isLoginPageLoaded = true;
				webview.loadUrl("javascript:window.ConnectAndroid.getHTML(document.getElementsByTagName('body')[0].innerHTML);");
			}
		}

		
	}
	
	/**
	 * Shared state written by urlParse and read by checkDownload. These values persist across
	 * navigations until overwritten.
	 */
	String downloadPath = null;
	String returnUrl = null;
	String downloadType = null;
	String otherParams ="";
	
	String FILENAME = "AndroidSSO_data";
	/**
	 * cookie holds the raw value from the latest page start, and the back key clears it.
	 * correctCookie holds the last non-trivial value, which is handed to each downloader.
	 */
	String cookie;
	String correctCookie;
	
	
	/**
	 * Chooses a download route from the extension of downloadPath, checked in this order: book
	 * files, XML, Config.otherFileExtension, "html5", then "epub". Returns true only when a
	 * DownLoader was started, which makes shouldOverrideUrlLoading keep the WebView from
	 * navigating. The url argument is used only for logging.
	 */
	public boolean checkDownload(String url, Context Activity) {
		DebugMessage.functionLog(DEV, "checkDownload");
		DebugMessage.informationLog(DEV, "checkDownload", "url=" + url);
		boolean IsDown = false;
		String extension = ImportingBookOperation.getExtension(downloadPath);
		Log.d(DEV, "extension = "+extension);
		int downloadFormatType = 0;
		
		// With ignoreDownloadingBookExtensionName set, only Config.FileExtension counts as a book.
		// Otherwise Config.FinalFileExtension counts too. A value of 1 selects none of the
		// branches below, so such files fall through to the later extension checks.
		if (Config.ignoreDownloadingBookExtensionName) {
			if (extension.equals(Config.FileExtension)){
				downloadFormatType = 2;
			}
		} else {
			if (extension.equals(Config.FinalFileExtension) || extension.equals(Config.FileExtension)) {
				downloadFormatType = 2;
			} else if (extension.equals(Config.OptionFileExtension)) {
				downloadFormatType = 1;
			}
		}
		
		// Each request replaces the downloader field with a new DownLoader. The cookie is set only
		// if one was seen, and otherParams is published through GlobalSetting.urlParams before the
		// download starts.
		if (downloadPath != null && downloadFormatType == 2) {
			Log.d(DEV, "WebPage  Config.RootDirectoryPath   "+Config.RootDirectoryPath);
			
			if (returnUrl == null) {
				downloader = new DownLoader(Activity, downloadPath);
			}else{
				downloader = new DownLoader(Activity, downloadPath, returnUrl);
			}
			
			if (cookie != null) {
				if (downloader != null) {
					downloader.setCookie(correctCookie);
				}
			}

			if (otherParams != null) {
				GlobalSetting.urlParams = otherParams;
			}

			validationService();

			if (Config.eBookHubSynDownload) {
				boolean isEnqueue = true; 
				if( DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0) {
					for(DownloadingBook downloadingBook:DownloadQueue.downloadURLQueue) {
						if(downloadingBook.getUrlPath().equalsIgnoreCase(downloadPath)) {
							isEnqueue = false;
							break;
						}
					}
				}

				if (!isEnqueue) {
					Toast.makeText(context, "檔案下載中", Toast.LENGTH_SHORT).show();
				} else {
					// The intent's categoryID extra wins; otherwise the last selected bookcase
					// category is used.
					if (this.getIntent() != null && this.getIntent().getExtras() != null) {
						if (this.getIntent().getExtras().containsKey("categoryID")) {
							ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, this.getIntent().getExtras().getInt("categoryID"), context,"");
						} else {
							ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context,"");
						}
					} else {
						ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context,"");
					}
					// The second argument is true only when offset downloads are enabled and
					// temp-directory creation is off.
					downloader.downloadToSDCard(true, (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? true : false),
							extension);
				}
			} else {
				// Without eBookHubSynDownload there is no duplicate check and no queue entry; the
				// download simply starts.
				downloader.downloadToSDCard(true, (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? true : false), extension);
			}
			
			IsDown = true;

		} else if (downloadPath != null
				&& downloadPath.substring(downloadPath.lastIndexOf(".") + 1,

				downloadPath.length()).equals(Config.XMLFileExtension)) {
			if (returnUrl == null)
				downloader = new DownLoader(Activity, downloadPath);
			else
				downloader = new DownLoader(Activity, downloadPath, returnUrl);
			
			downloader.downloadSaveFileToSDCard();
			IsDown = true;

		} else if (downloadPath != null && Config.otherFileExtension.contains(extension)) {
			if (returnUrl == null)
				downloader = new DownLoader(Activity, downloadPath);
			else
				downloader = new DownLoader(Activity, downloadPath, returnUrl);
			if(Config.eBookHubSynDownload){
				if (this.getIntent() != null && this.getIntent().getExtras() != null) {
					if (this.getIntent().getExtras().containsKey("categoryID")) {
						ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, this.getIntent().getExtras().getInt("categoryID"), context,"");
					} else {
						ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context, "");
					}
				} else {
					ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context, "");
				}
			}
				
			downloader.downloadPDF(true, extension);
			IsDown = true;
		} else if (downloadPath != null && extension.equalsIgnoreCase("html5")){
			Log.d(DEV, "WebPage  Config.RootDirectoryPath   "+Config.RootDirectoryPath);
			
			if (returnUrl == null) {
				downloader = new DownLoader(Activity, downloadPath);
			}else{
				downloader = new DownLoader(Activity, downloadPath, returnUrl);
			}
			
			if (cookie != null) {
				if (downloader != null) {
					downloader.setCookie(correctCookie);
				}
			}

			if (otherParams != null) {
				GlobalSetting.urlParams = otherParams;
			}

			validationService();

			if (Config.eBookHubSynDownload) {
				boolean isEnqueue = true; 
				if( DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0) {
					for(DownloadingBook downloadingBook:DownloadQueue.downloadURLQueue) {
						if(downloadingBook.getUrlPath().equalsIgnoreCase(downloadPath)) {
							isEnqueue = false;
							break;
						}
					}
				}

				if (!isEnqueue) {
					Toast.makeText(context, "檔案下載中", Toast.LENGTH_SHORT).show();
				} else {
					if (this.getIntent() != null && this.getIntent().getExtras() != null) {
						if (this.getIntent().getExtras().containsKey("categoryID")) {
							ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, this.getIntent().getExtras().getInt("categoryID"), context,"");
						} else {
							ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context,"");
						}
					} else {
						ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context,"");
					}
					downloader.downloadToSDCard(true, (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? true : false),
							extension);
				}
			} else {
				downloader.downloadToSDCard(true, (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? true : false), extension);
			}
			
			IsDown = true;
		} else if (downloadPath != null && extension.equalsIgnoreCase("epub")){
			Log.d(DEV, "WebPage  Config.RootDirectoryPath   "+Config.RootDirectoryPath);
			
			if (returnUrl == null) {
				downloader = new DownLoader(Activity, downloadPath);
			}else{
				downloader = new DownLoader(Activity, downloadPath, returnUrl);
			}
			
			if (cookie != null) {
				if (downloader != null) {
					downloader.setCookie(correctCookie);
				}
			}

			if (otherParams != null) {
				GlobalSetting.urlParams = otherParams;
			}

			validationService();

			if (Config.eBookHubSynDownload) {
				boolean isEnqueue = true; 
				if( DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0) {
					for(DownloadingBook downloadingBook:DownloadQueue.downloadURLQueue) {
						if(downloadingBook.getUrlPath().equalsIgnoreCase(downloadPath)) {
							isEnqueue = false;
							break;
						}
					}
				}

				if (!isEnqueue) {
					Toast.makeText(context, "檔案下載中", Toast.LENGTH_SHORT).show();
				} else {
					if (this.getIntent() != null && this.getIntent().getExtras() != null) {
						if (this.getIntent().getExtras().containsKey("categoryID")) {
							ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, this.getIntent().getExtras().getInt("categoryID"), context,"");
						} else {
							ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context,"");
						}
					} else {
						ImportingBookOperation.insertIntoDownloadingQueue(downloadPath, GlobalSetting.latestSelectedBookCaseCategoryID, context,"");
					}
					downloader.downloadToSDCard(true, (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? true : false),
							extension);
				}
			} else {
				downloader.downloadToSDCard(true, (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? true : false), extension);
			}
			
			IsDown = true;
		}
		return IsDown;
	}
	
	/**
	 * Runs only when Config.validationservice is set. The fetch starts only when the stored date
	 * is null or empty and DateOperation.isExpiredDate also returns true for it. The request uses
	 * a 20-second timeout on a background thread and stores whatever string it returns.
	 */
	private void validationService(){
		if (Config.validationservice) {
			String Date = SharedPreferencesOperation.loadValidationDate(context);
			if ((Date == null || Date.equals("")) && DateOperation.isExpiredDate(Date)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebService ws = new WebService(Config.HOST_URL + "webservice/validationservice.asmx", "GetExpiryDate");						
						ws.setTimeout(20000);
						String dateString = ws.getWebServiceReportString("result", "");
						SharedPreferencesOperation.saveValidationDate(context, dateString);

					}
				}).start();
			}
		}
	}
	
	private RelativeLayout Logobar;	
	private ImageView logo;
	TextView textView;
		
	RelativeLayout webLayout;
	
	/**
	 * The order of addView calls on baseLayout sets the vertical order: logo bar, then the toolbar
	 * from buildUpDown, then the content area. webview must already exist.
	 */
	public void reBuildBookCase() {
		Logobar = new RelativeLayout(context);
		Bitmap bg;
		if (Config.autoFitBookCaseBarHeight) {
			bg = LoadAssetsImage.loadBitmap("library_02web.jpg");
		} else {
			bg = LoadAssetsImage.loadBitmap("library_02.jpg");
		}

		Logobar.setBackgroundDrawable(new BitmapDrawable(bg));
		RelativeLayout.LayoutParams Logobarpamas = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Logobar.setLayoutParams(Logobarpamas);
		baseLayout.addView(Logobar);

		if (!Config.isTeachingCloud) {
			buildUpDown();
		}

		webPageContent = new RelativeLayout(context);
		// FILL_PARENT height lets the content area take all space left below the bars.
		baseLayout.addView(webPageContent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(webViewParams);
		webPageContent.addView(webview);

		// The spinner is 50 units scaled by the device ratio, centred over the WebView, and hidden
		// until onPageStarted shows it.
		progressCircle = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
		RelativeLayout.LayoutParams proLayoutParams = new RelativeLayout.LayoutParams
				((int) (50 * CheckDeviceLayout.scaledRatioByDpi()), (int) (50 * CheckDeviceLayout.scaledRatioByDpi()));
		proLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressCircle.setVisibility(View.GONE);
		webPageContent.addView(progressCircle, proLayoutParams);

		if (!Config.isTeachingCloud) {
			// No page has loaded yet, so this hides both arrows.
			checkShowUpDown();
		}

		// Bar versions "5", "10" and "17" show the bookcase title as text; all other versions show
		// the logo image.
		if (Config.bookCaseBarVersion.equals("5") || Config.bookCaseBarVersion.equals("10") || Config.bookCaseBarVersion.equals("17")) {
			TextView titleText = new TextView(context);
			titleText.setText(GlobalSetting.bookCaseTitleName);
			titleText.setTextSize(20);
			titleText.setTextColor(titleColor);
			titleText.setGravity(Gravity.CENTER);
			Logobar.addView(titleText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			logo = new ImageView(context);
			Bitmap l = LoadAssetsImage.loadBitmap("library_logo.png");
			int w = 0, h = 0;
			if (l != null) {
				w = l.getWidth();
				h = l.getHeight();

				// Scales the logo by screen density: 2x at 480 or more, 1.75x at 320 or more, 1.5x
				// at 240 or more, otherwise unchanged. For example, 100x40 at 320 becomes 175x70.
				if (Config.device_screenLayoutDpiType >= 480) {
					w = w * 2;
					h = h * 2;
				} else if (Config.device_screenLayoutDpiType >= 320) {
					w = (int) (w * 1.75);
					h = (int) (h * 1.75);
				} else if (Config.device_screenLayoutDpiType >= 240) {
					w = (int) (w * 1.5);
					h = (int) (h * 1.5);
				}
			}
			if (l != null) {
				try{
					l = BitmapOperation.createScaledBitmap(l, w, h, true);
					logo.setImageBitmap(l);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					logo.setLayoutParams(lp);

					// If scaling or adding fails, the exception is swallowed and the bar has no
					// logo.
					Logobar.addView(logo);
				}catch(Exception e){}
			}
		}
		LinearLayout tempLayout = new LinearLayout(context);
		Logobar.addView(tempLayout);

		String backLabel = Utility.getString("back", "返回");
		backButton = Utility.createBarButton(context, Logobar, backLabel, backToCaseListener, tempLayout);

		// Hidden while back is disabled; onJsAlert can make it visible again.
		if (isBackFunctionDisabled) {
			backButton.setVisibility(View.GONE);
		}
	}

	private RelativeLayout webPageContent = null;
	private ProgressBar progressCircle = null;

	private View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (GlobalSetting.mgr != null) {
				GlobalSetting.mgr.removeAllCookie();
				webview.loadUrl(Config.logoutUrl);

				if (Config.isUseGlobalSettingWebURL) {
					webview.loadUrl(GlobalSetting.webURL);
				} else {
					webview.loadUrl(Config.webpageUrl);
				}
			}
			GlobalSetting.isLogIn = false;
		}
	};

	private View.OnClickListener backToCaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			keyBackEvent();
		}
	};

	/**
	 * Removes every cookie from the process-wide CookieManager, which other WebViews in the app
	 * share, and then resets Config's clean-once flag.
	 */
	private void cleanCookie() {

		CookieSyncManager cookieSyncMngr = CookieSyncManager
				.createInstance(this);
		cookieSyncMngr.startSync();
		CookieManager.getInstance().removeAllCookie();
		Config.setIsCleanOnceCookie(false);

	}


	private ImageView previousPageButton;
	private ImageView nextPageButton;

	/**
	 * Both buttons are square: 42 times the second value from scaledRatioOfView, so a ratio of 1.5
	 * gives 63 px. The toolbar goes straight into baseLayout, and it lands between the bar and the
	 * content only because reBuildBookCase calls this between them.
	 */
	public void buildUpDown() {
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(1f, 1f, 1000, 1000);
		int btnLength = 42;
		LinearLayout toolBar = new LinearLayout(context);
		toolBar.setOrientation(LinearLayout.HORIZONTAL);
		toolBar.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams toolBarpamas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toolBar.setLayoutParams(toolBarpamas);
		baseLayout.addView(toolBar);

		previousPageButton = new ImageView(context);
		previousPageButton.setScaleType(ScaleType.FIT_XY);
		previousPageButton.setImageBitmap(
				BitmapOperation.createScaledBitmap(LoadAssetsImage.loadBitmap("browser/prevPage.png"), (int) (btnLength * scaledRatio[1]), (int) (btnLength * scaledRatio[1]), true));
		toolBar.addView(previousPageButton);

		nextPageButton = new ImageView(context);
		nextPageButton.setScaleType(ScaleType.FIT_XY);
		nextPageButton.setImageBitmap(
				BitmapOperation.createScaledBitmap(LoadAssetsImage.loadBitmap("browser/nextPage.png"), (int) (btnLength * scaledRatio[1]), (int) (btnLength * scaledRatio[1]), true));
		toolBar.addView(nextPageButton);

		previousPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.goBack();
			}
		});
		nextPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.goForward();
			}
		});

	}

	/**
	 * Needs buildUpDown to have run, because both buttons are dereferenced; callers skip it when
	 * isTeachingCloud is set.
	 */
	public void checkShowUpDown() {

		if (!webview.canGoBack()) {
			previousPageButton.setVisibility(View.GONE);
		} else {
			previousPageButton.setVisibility(View.VISIBLE);
		}
		if (!webview.canGoForward()) {
			nextPageButton.setVisibility(View.GONE);
		} else {
			nextPageButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String functionName = "onResume";
		DebugMessage.functionLog(DEV, functionName);
		DebugMessage.informationLog(DEV, functionName, "Config.isTeachingCloud = " + Config.isTeachingCloud);

		// Returning after a global reset restarts the app. Otherwise this page is registered as
		// GlobalSetting.currentActivity.
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
		} else {
			GlobalSetting.currentActivity = this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(DEV, "onDestroy");
		// The WebView loads a blank page and is detached from its parent before destroy, because a
		// WebView should be out of the view tree when destroyed. webPageContent is null if
		// onCreate restarted the app early.
		if (webview != null) {
			webview.loadUrl("about:blank");
			if (webPageContent != null) {
				webPageContent.removeView(webview);
			}
			webview.destroy();
		}
	}

	DownLoader downloader;
	private boolean isBackFunctionDisabled = false;
	private boolean doNotBackToPrevPage = false;
	private BlackTextButton backButton;
	private String openIDLoginUrl = "openidlogin.ashx";
	private String loginUrl = "login.aspx";
	/**
	 * volatile because getHTML runs on the WebView's JavaScript bridge thread, while the UI thread
	 * sets and clears this flag.
	 */
	private volatile boolean isLoginPageLoaded = false;

	class JavaScriptInterface {

		// Reads "account,password" from the first element of the login page body
		@JavascriptInterface
		public void getHTML(String htmlContent) {
			// Calls are ignored unless onPageFinished has just flagged the login page.
			if (!isLoginPageLoaded) {
				return;
			}
			// Takes the text between the first ">" and the first "</". For example, "<p>u,pw</p>"
			// gives "u,pw", so Account is "u" and PassWord is "pw". The text must contain a comma,
			// or index 1 does not exist. Message 1 then goes to GlobalSetting.outterHandler and
			// the page closes.
			int begin = htmlContent.indexOf(">");
			int last = htmlContent.indexOf("</");
			String str = htmlContent.substring(begin + 1, last);
			GlobalSetting.Account = str.split(",")[0];
			GlobalSetting.PassWord = str.split(",")[1];
			GlobalSetting.outterHandler.sendEmptyMessage(1);
			finish();

		}
	}
}
