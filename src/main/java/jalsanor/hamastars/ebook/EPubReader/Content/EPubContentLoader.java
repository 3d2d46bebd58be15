/*
 * Hosts three pairs of WebViews, each pair being a visible content view and a hidden preLoader
 * used for measuring, and rotates the pairs among the current, forward and backward roles so that
 * neighbouring chapters are already loaded. loadNewPage parses the HTML and then starts a
 * background poll that waits for the forward and backward pairs to finish. The poll then hands the
 * url to a Handler, which either reuses or swaps in a preloaded pair or loads the url into the
 * current pair. WebViewClients keep each view's isPageLoaded flag and call checkPageLoaded, which
 * hands off to the controller once the required loaders are complete. Much of the state is shared
 * through static fields of EPubReader and EPubGlobalValue, and fullScreenType 0 selects the normal
 * paging mode.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.LoadedReasonOfWebPage;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.TextSizeChangedMode;
import jalsanor.hamastars.ebook.EPubReader.EPubSetting;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView.OnScrollChangedCallback;

public class EPubContentLoader extends FrameLayout {
	private static final String TAG = "EPubContentLoader";
	/**
	 * Self reference for the anonymous Handler, Runnable and client classes, where `this` would
	 * mean the inner object.
	 */
	private EPubContentLoader ePubContentLoader = null;
	
	private Context context = null;
	
	/**
	 * Role slots: each one points at one of the physical views content1..3 / preLoader1..3, and
	 * switchWebView reassigns them.
	 */
	public EPubWebView forwardContent = null;
	public EPubWebView forwardPreLoader = null;
	public EPubWebView content = null;
	public EPubWebView preLoader = null;
	public EPubWebView backwardContent = null;
	public EPubWebView backwardPreLoader = null;
	
	//實體View 備用的
	public EPubWebView content1 = null;
	public EPubWebView preLoader1 = null;
	public EPubWebView content2 = null;
	public EPubWebView preLoader2 = null;
	public EPubWebView content3 = null;
	public EPubWebView preLoader3 = null;
	
	/**
	 * 1-based page numbers of the pages loaded into the forward and backward pairs, with -1
	 * meaning none yet; for example forwardContentPage 5 matches a url whose file page index is 4.
	 */
	public int forwardContentPage = -1;
	public int backwardContentPage = -1;
	
	public FrameLayout contentContainer = null;
	public FrameLayout preLoaderContainer = null;
	
	private ContentWebViewClient contentWebViewClient = null;
	private PreLoadWebViewClient preLoadWebViewClient = null;
	private ForAndBackwardWebViewClient forAndBackwardWebViewClient = null;

	/**
	 * Combined in isContextFinished to decide whether the current page's scroll has reached the
	 * end of the content.
	 */
	public int scrollPosition = 0;
	public int bottomExtendedScrollPosition = 0;
	public int topExtendedScrollPosition = 0;
	
	//旋轉後要回復的scroll
	public boolean isWebViewLayoutChanged = false;
	public boolean isWebViewHeightChanged = false;
	public int onContentScrollChangedValue = 0;
	public int onPreLoaderScrollChangedValue = 0;
	//當下頁面是否已經顯示(已跑過捲動)
	public boolean isPreloadedPageShown = false;
	
	//截圖
	public Bitmap screenshot = null;
	/**
	 * Two-element range, zeroed in the constructor.
	 */
	public  int[] screenshotRange = null;
	public int bottomChopHeight = 0;
	public FrameLayout bottomChopView = null;
	public int webViewBackgroundColor = Color.WHITE;
	
	/**
	 * Starts at 1 with no previous page; setCurrentPage shifts the old value into previousPage.
	 */
	public int currentPage = 1;
	public int previousPage = -1;
	
	//content內容高度，用於標記支Y軸的內容
	//當前這頁
	public int previousContentHeight = 1;
	public int currentContentHeight = 1;
	public int forwardContentHeight = 1;
	public int backwardContentHeight = 1;
	
	public int webViewContentWidth = 0;
	public int webViewContentHeight = 0;
	
	/**
	 * Selects whether urls are decoded, whether preloaded pairs may be reused, and how
	 * ContentWebViewClient reacts when a page finishes.
	 */
	public LoadedReasonOfWebPage loadedReason = null;
	
	public EPubContentLoader(Context context) {
		super(context);
		this.context = context;
		
		ePubContentLoader = this;
		
		//預設為一開始的讀取(第一頁)
		loadedReason = LoadedReasonOfWebPage.firstPage;
		
		screenshotRange = new int[2];
		screenshotRange[0] = 0;
		screenshotRange[1] = 0;
		
		contentContainer = new FrameLayout(context);
		preLoaderContainer =  new FrameLayout(context);
		// Added in this order, so the preLoader container draws above the content container; it is
		// hidden below.
		this.addView(contentContainer);
		this.addView(preLoaderContainer);
		
		//實體View
		content1 = new EPubWebView(context);
		preLoader1 = new EPubWebView(context);
		// bookContentTouch is a field initializer, so it has already run before this constructor
		// body and is non-null here.
		initialWebView(content1);
		initialWebView(preLoader1);
		
		content2 = new EPubWebView(context);
		preLoader2 = new EPubWebView(context);
		initialWebView(content2);
		initialWebView(preLoader2);
		
		content3 = new EPubWebView(context);
		preLoader3 = new EPubWebView(context);
		initialWebView(content3);
		initialWebView(preLoader3);
		
		// Only the content views get ids 1 to 3, which tells the physical views apart after their
		// roles rotate.
		content1.setId(1);
		content2.setId(2);
		content3.setId(3);
		
		//預設第一個webView
		content = content2;
		preLoader = preLoader2;
		
		contentContainer.addView(content, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		preLoaderContainer.addView(preLoader, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// Only the current pair carries the content and preload clients; switchWebView moves these
		// clients and the scroll callbacks whenever the roles swap.
		contentWebViewClient = new ContentWebViewClient();
		preLoadWebViewClient =  new PreLoadWebViewClient();
		content.setWebViewClient(contentWebViewClient);
		preLoader.setWebViewClient(preLoadWebViewClient);
		
		
		//add scrollChangeListener
		content.setOnScrollChangedCallback(new OnScrollChangedCallback() {
			@Override
			public void onScroll(int l, int t) {
				currentContentScrollEvent(l, t);
			}
		});
		preLoader.setOnScrollChangedCallback(new OnScrollChangedCallback() {
			
			@Override
			public void onScroll(int l, int t) {
				onPreLoaderScrollChangedValue = t;
				
			}
		});
		
		//初始化 forward back 的 webView
		forAndBackwardWebViewClient = new ForAndBackwardWebViewClient();
		//forward的webView(之後會換成次換頁webView， 所以需要先設定webView)
		forwardContent = content1;
		forwardPreLoader = preLoader1;
		// All three content views stack in one container at full size, and only the current one
		// stays visible.
		contentContainer.addView(forwardContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		preLoaderContainer.addView(forwardPreLoader, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		forwardContent.setVisibility(View.INVISIBLE);
		forwardPreLoader.setVisibility(View.INVISIBLE);
		forwardContent.setWebViewClient(forAndBackwardWebViewClient);
		forwardPreLoader.setWebViewClient(forAndBackwardWebViewClient);
		
		//backward的webView(之後會換成次換頁webView， 所以需要先設定webView)
		backwardContent = content3;
		backwardPreLoader = preLoader3;
		contentContainer.addView(backwardContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		preLoaderContainer.addView(backwardPreLoader, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		backwardContent.setVisibility(View.INVISIBLE);
		backwardPreLoader.setVisibility(View.INVISIBLE);
		backwardContent.setWebViewClient(forAndBackwardWebViewClient);
		backwardPreLoader.setWebViewClient(forAndBackwardWebViewClient);
		
		//preLoader只用來量測，不顯示
		preLoaderContainer.setVisibility(View.INVISIBLE);
		
		//顯示截圖用的View
		bottomChopView = new  FrameLayout(context);
		// A strip with the height of topAndBottomMargin is pinned to the bottom and added last, so
		// it draws over the WebViews; loadNewPage paints it with the page background colour.
		FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, EPubBookContent.topAndBottomMargin);
		bottomParams.gravity = Gravity.BOTTOM;
		this.addView(bottomChopView, bottomParams);
		
	}
	
	/**
	 * Applies the shared settings to every WebView: JavaScript and file access on, zoom controls
	 * hidden, text zoom from the global scale, and the touch filter attached.
	 */
	private void initialWebView(EPubWebView webView){
		webView.setScrollbarFadingEnabled(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(bookContentTouch);
		
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		webView.setInitialScale(1);
	}
	
	//一般模式下擋掉使用者的捲動，full screen時移動與多點觸控交給webView(縮放)
	public View.OnTouchListener bookContentTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsumed = false;
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_HOVER_MOVE:
				// In normal mode (fullScreenType 0) there is deliberately no break, so MOVE,
				// POINTER_DOWN and HOVER_MOVE fall into default and are consumed; for example, a
				// drag in normal mode does not scroll the page.
				if(EPubGlobalValue.fullScreenType != 0){
					break;
				}
			default:
				isConsumed = true;
				break;
			}
			return isConsumed;
		}
	};
	
	/**
	 * Bound to the Looper of the thread that constructs this view, so handleMessage can touch the
	 * views even though checkPreLoadingIsDoneOrNot posts from a worker thread.
	 */
	private Handler checkPreLoadingIsDoneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = (Bundle) msg.obj;
			String url = (String) bundle.get("url");
			
			//目前content的url
			String webViewUrl = "";
			//當前要開的是哪一頁
			int pageIndex = -1;
			
			//是否已經preload
			boolean isAlreadyPreload = false;
			//不需要對一般超連結做解碼
			if(!loadedReason.equals(LoadedReasonOfWebPage.hyperlink)){
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {}
				
				if(content.getUrl() != null){
					try {
						webViewUrl = URLDecoder.decode(content.getUrl(), "UTF-8");
					} catch (UnsupportedEncodingException e) {}
				}
				
				//判斷要開的第幾頁
				pageIndex = EPubUtility.urlToFilePageIndex(url);
			}
			
			//如果是已經preload的就不需要再做設定
			if(pageIndex>=0){
				//如果當前content.Url內容已經是要開啟的，直接使用
				if(webViewUrl.contains(url)){
					isAlreadyPreload = true;
					//如果要開的跟Forward的頁數一樣，就切換到Forward
				}else if(pageIndex == forwardContentPage-1){
					isAlreadyPreload = true;
					switchWebView(true);
					//如果要開的跟backward的頁數一樣，就切換到backward
				}else if(pageIndex == backwardContentPage-1){
					isAlreadyPreload = true;
					switchWebView(false);
				}
			}
			
			//要開啟的是已經preload的內容就，不需要重新開啟
			if(isAlreadyPreload){
				//設定preload已完成
				if(ePubContentLoader.equals(EPubReader.ePubBookContent.firstWebView)){
					Log.e(TAG, "firstWebView 預載");
				}else{
					Log.e(TAG, "secondWebView 預載");
				}
				
				// A reused pair has already finished loading, so its preLoader flag is set
				// directly instead of waiting for a callback.
				preLoader.isPageLoaded = true;
				
				if(EPubGlobalValue.fullScreenType != 0){
					
					//因為某些頁面旋轉時只有content sacle 另一個沒有 所以要再載入一次
					if(ePubContentLoader.equals(EPubReader.ePubBookContent.firstWebView)
							&& loadedReason.equals(LoadedReasonOfWebPage.rotation)){
						content.reloadPage();
						forwardContent.reloadPage();
						backwardContent.reloadPage();
					}
					
					//判斷是否要顯示
					isPreloadedPageShown = true;
					
					//顯示(FullScreen的顯示控制controller)
					if(EPubReader.ePubBookContent.firstWebView.isPreloadedPageShown){
						//雙頁要兩個頁面載入才能顯示
						if(EPubGlobalValue.fullScreenType == 2){
							if(EPubReader.ePubBookContent.secondWebView.isPreloadedPageShown){
								EPubReader.contentController.onPageChangingFinished();
							}
							//單頁直接顯示
						}else{
							EPubReader.contentController.onPageChangingFinished();
						}
					}
					
				}else{
					
					((FrameLayout.LayoutParams)getLayoutParams()).topMargin = EPubBookContent.topAndBottomMargin;
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							//等待webView有尺寸(尚未layout完成時寬高為0)
							for(int i = 0 ; i<10 && (content.getWidth()<=0 || content.getHeight()<=0
									|| preLoader.getWidth()<=0 || preLoader.getHeight() <= 0) ; i++){
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							//避免fontsize改變會無法更新，需要再等一下，不過前後差一像素有可能是舍入誤差
							if(Math.abs(getTotalContentHeight()-EPubGlobalValue.webViewHeight)<=1 && EPubReader.ePubBookContent.textSizeChangedMode.equals(TextSizeChangedMode.zoomIn)){
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							//因為content內容改變會比較晚，所以需要等一下
							//如果是旋轉的話會捲到底 而這一頁又是頁長! 就不用這樣等
							if(isWebViewHeightChanged && Math.abs(getTotalContentHeight()-EPubGlobalValue.webViewHeight)>1){
								int index = 0;
								Log.e("currentContentHeight", Integer.toString(currentContentHeight));
								Log.e("getTotalContentHeight()", Integer.toString(getTotalContentHeight()));
								Log.e("preLoader", Float.toString(preLoader.scaledContentHeight()));
								Log.e("------------------", " ");
								for(index = 0 ; index<80 ; index++){
									try {
										Thread.sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									float tempContentHeight = preLoader.scaledContentHeight();
									//content寬度正確才判斷
									if(content.getWidth() == EPubGlobalValue.webViewWidth){
										if(currentContentHeight != getTotalContentHeight()
												&& (Math.abs(getTotalContentHeight()-tempContentHeight)<=1 || getTotalContentHeight() <= tempContentHeight 
												&& Math.abs(tempContentHeight-EPubGlobalValue.webViewHeight*EPubSetting.PRELOAD_WEBVIEW_NUM)<=5)){	
											break;
										}
									}
								}
								Log.e("currentContentHeight", Integer.toString(currentContentHeight));
								Log.e("getTotalContentHeight()", Integer.toString(getTotalContentHeight()));
								Log.e("preLoader", Float.toString(preLoader.scaledContentHeight()));
							}
							
							((Activity) context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									//要先檢查是否有圖片，之後才能檢查是否需要切換一般模式
									EPubReader.ePubController.checkScreenshotRequirement();
									EPubReader.ePubController.showWebViewContent(ePubContentLoader);
								}
							});
						}
					}).start();
				}
			}
			
			if(!isAlreadyPreload){
				
				// The pair is not preloaded, so the url is loaded into content; completion is then
				// reported through the clients and checkPageLoaded.
				content.loadUrl(url);
				if(EPubGlobalValue.fullScreenType != 0){
					//因為fullScreen設定中preLoader的內容是用不到
					//所以處理完直接把旗標設定為已載入
					preLoader.isPageLoaded = true;
				}else{
					
					//內部超連結換成完整的檔案路徑
					if(loadedReason.equals(LoadedReasonOfWebPage.hyperlink)){
						for (int i = 0; i < EPubReader.ePubBookProperty.getAllPageUrlList().size(); i++) {
							if(url.contains(EPubReader.ePubBookProperty.getAllPageUrlList().get(i))){
								url = "file://" + EPubReader.ePubBookProperty.getAllPageUrlList().get(i);
								break;
							}
						}
					}
					
					//開啟預載的webView
					preLoader.loadUrl(url);
				}
			}
		}
	};
	
	/**
	 * Client for the idle forward and backward pairs: it clears the flag when a load starts and
	 * delegates finishing to the view itself, so these views never call checkPageLoaded.
	 */
	private class ForAndBackwardWebViewClient extends WebViewClient{
		
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			((EPubWebView) webView).isPageLoaded = false;
		}
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			((EPubWebView) webView).forAndBackwardOnPageFinished(url);
		}
		
	}
	
	//preLoad的Client
	private class PreLoadWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			//目的: 若圖片加完outDate後 會回來再捲一次就會找錯誤的分頁 所以要把目前顯示的內容所屬狀態變為false
			//		保證找到一定是目前的最新
			((EPubWebView) webView).isPageLoaded = false;
		}
		@Override
		public void onPageFinished( WebView webView , String url ) 
		{
			((EPubWebView) webView).isPageLoaded = true;
			checkPageLoaded(url, webView);
		}
	}
	
	//content的WebView 設定client 
	private class ContentWebViewClient extends WebViewClient {
		
		/**
		 * Every navigation inside content is routed through the controller, with the first
		 * loader's reason set to hyperlink; returning true stops the WebView from navigating by
		 * itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url )
		{
			EPubReader.ePubBookContent.firstWebView.loadedReason = LoadedReasonOfWebPage.hyperlink;
			EPubReader.contentController.loadUrl(url);
			return true;
		}
		
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			//目的: 若圖片加完outDate後 會回來再捲一次就會找錯誤的分頁 所以要把目前顯示的內容所屬狀態變為false
			//		保證找到一定是目前的最新
			((EPubWebView) view).isPageLoaded = false;
			
		}
		
		@Override
		public void onPageFinished( WebView webView , String url ) 
		{
			//空白頁載完後再載入真正要開的頁面
			if(url.equals("about:blank")){
				((EPubWebView) webView).loadUrl(((EPubWebView) webView).nextLoadedUrl);
			}else{
				// With reason none, the first finish only sets the flag, and a later finish on
				// already-loaded content is passed to the controller as a hyperlink; neither case
				// calls checkPageLoaded.
				if(loadedReason.equals(LoadedReasonOfWebPage.none)){
					//已載入過的content再次載入時，視為超連結交給controller開啟
					if(content.isPageLoaded){
						EPubReader.ePubBookContent.firstWebView.loadedReason = LoadedReasonOfWebPage.hyperlink;
						EPubReader.contentController.loadUrl(url);
					}
					content.isPageLoaded = true;
				}else{
					((EPubWebView) webView).isPageLoaded = true;
					checkPageLoaded(url, webView);
				}
			}
		}
	}
	

	/**
	 * In landscape normal mode the page shows two loaders, so both must be complete; otherwise
	 * only the first loader is checked.
	 */
	private void checkPageLoaded(String url, WebView webView){
		boolean isReady = false;
		if(EPubReader.SCREEN_WIDTH>EPubReader.SCREEN_HEIGHT && EPubGlobalValue.fullScreenType == 0){
			if(EPubReader.ePubBookContent.firstWebView.isAllContentLoaded() && EPubReader.ePubBookContent.secondWebView.isAllContentLoaded()){
				isReady = true;
			}
		}else{
			if(EPubReader.ePubBookContent.firstWebView.isAllContentLoaded()){
				isReady = true;
			}
		}

		// When the screen is taller than it is wide, callbacks from the second loader are ignored,
		// so a portrait update is driven only by the first loader (`equals` here is this.equals).
		if( isReady == true && (EPubReader.SCREEN_WIDTH >= EPubReader.SCREEN_HEIGHT || !equals(EPubReader.ePubBookContent.secondWebView))){
			
			// Full-screen modes poll up to 11 × 100 ms (type 1, this loader) or 16 × 100 ms (type
			// 2, both loaders), then call onPageChangingFinished on the UI thread whether or not
			// loading finished. Other type values skip the polling.
			if(EPubGlobalValue.fullScreenType != 0){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int i = 0;
						if(EPubGlobalValue.fullScreenType == 1){
							while(i<=10){
								if(isAllContentLoaded()){
									break;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								i++;
							}
						}else if(EPubGlobalValue.fullScreenType == 2){
							while(i<=15){
								if(EPubReader.ePubBookContent.firstWebView.isAllContentLoaded() && EPubReader.ePubBookContent.secondWebView.isAllContentLoaded()){
									break;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								i++;
							}
						}
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EPubReader.contentController.onPageChangingFinished();
							}
						});
					}
				}).start();
			}else{
				//建一個Thread執行個task
				EPubReader.contentController.webViewLoadedThread = new Thread( EPubReader.contentController.webViewLoadedTask );
				EPubReader.contentController.webViewLoadedThread.start();
			}
		}
	}
	
	/**
	 * True only when both views of the current pair have finished; each client clears its flag on
	 * onPageStarted.
	 */
	public boolean isAllContentLoaded(){
		return content.isPageLoaded && preLoader.isPageLoaded;
	}
	
	/**
	 * Entry point for showing a page. parseHtml returns the background colour used for the bottom
	 * strip, and the actual load is deferred until the neighbouring pairs are ready.
	 */
	public void loadNewPage(String url){
		if(equals(EPubReader.ePubBookContent.firstWebView)){
			Log.e("firstWebView.loadNewPage",url);
		}else{
			Log.e("secondWebView.loadNewPage",url);
		}
		
		//parse and set image 並取得或設定 backgroundColor
		webViewBackgroundColor = EPubReader.ePubHtmlParser.parseHtml( url, ePubContentLoader );
		bottomChopView.setBackgroundColor(webViewBackgroundColor);
		//在full screen mode 才需要调整webView的尺寸，正规mode不需要设定也不应设定
		if(EPubGlobalValue.fullScreenType != 0){
			//根據縮放調整尺寸
			EPubReader.ePubBookContent.setFullScreenSize(ePubContentLoader);
		}
		
		checkPreLoadingIsDoneOrNot(url);
	}
	
	/**
	 * After an initial 50 ms, polls every 50 ms until all four forward and backward views are
	 * loaded. It breaks once i passes 200, which is about 201 polls or roughly 10 s, and sends the
	 * url to the Handler even on timeout.
	 */
	private void checkPreLoadingIsDoneOrNot(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				//等待forward與backward的預載完成，最多約10秒
				while(!(forwardContent.isPageLoaded && forwardPreLoader.isPageLoaded && 
						backwardContent.isPageLoaded && backwardPreLoader.isPageLoaded)){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					i++;
					if(i>200){
						break;
					}
				}
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				msg.obj = bundle;
				checkPreLoadingIsDoneHandler.sendMessage(msg);
			}
		}).start();
	}
	
	//isForward = false代表往上一頁webView
	private void switchWebView(boolean isForward){
		EPubWebView tmpWebView = null;
		//切換前 把之前的webView放到content切換
		if(isForward){
			tmpWebView = forwardContent;
			forwardContent = content;
			//要設定forwardContentPage
			forwardContentPage = EPubUtility.urlToFilePageIndex(forwardContent.getUrl()) + 1;
			//要修改當前高度
			currentContentHeight = forwardContentHeight;
		}else{
			tmpWebView = backwardContent;
			backwardContent = content;
			backwardContentPage = EPubUtility.urlToFilePageIndex(backwardContent.getUrl()) + 1;
			//要修改當前高度
			currentContentHeight = backwardContentHeight;
		}
		
		content = tmpWebView;
		if(isForward){
			tmpWebView = forwardPreLoader;
			forwardPreLoader = preLoader;
		}else{
			tmpWebView = backwardPreLoader;
			backwardPreLoader = preLoader;
		}
		preLoader = tmpWebView;
		
		// The promoted pair gets the content and preload clients and scroll callbacks; the demoted
		// pair below is hidden, given the neighbour client and stripped of its callbacks, so only
		// the current pair reports loads.
		content.setVisibility(View.VISIBLE);
		preLoader.setVisibility(View.VISIBLE);
		
		
		content.setWebViewClient(contentWebViewClient);
		preLoader.setWebViewClient(preLoadWebViewClient);
		
		//add scrollChangeListener
		content.setOnScrollChangedCallback(new OnScrollChangedCallback() {
			@Override
			public void onScroll(int l, int t) {
				currentContentScrollEvent(l, t);
			}
		});
		preLoader.setOnScrollChangedCallback(new OnScrollChangedCallback() {
			
			@Override
			public void onScroll(int l, int t) {
				onPreLoaderScrollChangedValue = t;
				
			}
		});
		
		//換下來的webView隱藏並清除listener
		if(isForward){
			forwardContent.setVisibility(View.INVISIBLE);
			forwardPreLoader.setVisibility(View.INVISIBLE);
			forwardContent.setWebViewClient(forAndBackwardWebViewClient);
			forwardPreLoader.setWebViewClient(forAndBackwardWebViewClient);
			
			forwardContent.setOnScrollChangedCallback(null);
			forwardPreLoader.setOnScrollChangedCallback(null);
		}else{
			backwardContent.setVisibility(View.INVISIBLE);
			backwardPreLoader.setVisibility(View.INVISIBLE);
			backwardContent.setWebViewClient(forAndBackwardWebViewClient);
			backwardPreLoader.setWebViewClient(forAndBackwardWebViewClient);
			
			backwardContent.setOnScrollChangedCallback(null);
			backwardPreLoader.setOnScrollChangedCallback(null);
		}
	}
	
	/**
	 * forwardPageIndex is 1-based into getPageUrlList; for example, 3 loads list entry 2. Both
	 * views of the pair load the same url.
	 */
	public void preLoadForwardNewPage(int forwardPageIndex){
		String url = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(forwardPageIndex-1);
		forwardContentPage = forwardPageIndex;
		forwardContent.loadUrl(url);
		forwardPreLoader.loadUrl(url);
	}
	
	/**
	 * Same as preLoadForwardNewPage, for the backward pair.
	 */
	public void preLoadBackwardNewPage(int backwardPageIndex){
		String url = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(backwardPageIndex-1);
		backwardContentPage = backwardPageIndex;
		backwardContent.loadUrl(url);
		backwardPreLoader.loadUrl(url);
	}

	//把content loaded state設定為false
	public void resetContentLoadedState(){
		content.isPageLoaded = false;
		preLoader.isPageLoaded = false;
	}

	public void setCurrentPage(int currentPage) {
		this.previousPage = this.currentPage;
		this.currentPage = currentPage;
	}
	
	/**
	 * Normal mode records the vertical offset. Full screen without zoom pins the view to (0, 0).
	 * Zoomed single-page mode (type 1) locks any axis on which the container is smaller than the
	 * screen. Zoomed type 2 records nothing.
	 */
	private void currentContentScrollEvent( int l, int t ){
		if(EPubGlobalValue.fullScreenType != 0){
			//fullScreen 但有發生縮放
			if(EPubReader.ePubBookContent.hasZoomed){
				if(EPubGlobalValue.fullScreenType == 1){
					//寬度小於螢幕時不能橫向捲動
					if(EPubReader.ePubBookContent.firstWebView.contentContainer.getLayoutParams().width < EPubReader.SCREEN_WIDTH){
						content.setScrollX(0);
					}
					//高度小於螢幕時不能縱向捲動
					if(EPubReader.ePubBookContent.firstWebView.contentContainer.getLayoutParams().height < EPubReader.SCREEN_HEIGHT){
						content.setScrollY(0);
						onContentScrollChangedValue = 0;
					}else{
						onContentScrollChangedValue = t;
					}
				}
			}else{
				content.setScrollY(0);
				content.setScrollX(0);
				onContentScrollChangedValue = 0;
			}
		}else{
			onContentScrollChangedValue = t;
		}
	}
	public void setPreLoaderScrollY(int js){
		preLoader.setScrollY(js);
	}	
		
	/**
	 * True when scroll plus extension plus one page height plus 1 reaches the total content
	 * height, or in any full-screen mode. For example, 2000 + 0 + 1000 + 1 = 3001 ≥ 3000 counts as
	 * finished.
	 */
	public boolean isContextFinished(){
		return scrollPosition+bottomExtendedScrollPosition+EPubGlobalValue.webViewHeight+1 >= getTotalContentHeight() || EPubGlobalValue.fullScreenType != 0;
	}
	
	/**
	 * The current content view's scaled height, truncated to int.
	 */
	public int getTotalContentHeight(){
		return (int) content.scaledContentHeight();
	}
}
