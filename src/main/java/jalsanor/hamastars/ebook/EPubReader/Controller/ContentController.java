/*
 * Drives page changes for the two content loaders kept in EPubGlobalValue, firstWebView and
 * secondWebView. The navigation calls (loadUrl, startJumpPage, startRotation,
 * startHyperlinkJumpPage, loadFirstPage) first call onPageChangingStarted, which shows the
 * progress circle and resets each loader's state. They then set each loader's loadedReason and
 * current page and load a URL from the book's page list. WebViewLoadedTask, which sleeps while it
 * polls and so is meant for a worker thread, waits until the loading loader looks rendered and
 * then posts to a Handler that shows it. After a change, onPageChangingFinished clears the
 * reasons, reapplies text zoom and calls startPreLoad to fill each loader's forward and backward
 * neighbour views.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.ChangePageReason;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.LoadedReasonOfWebPage;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.TextSizeChangedMode;
import jalsanor.hamastars.ebook.EPubReader.EPubSetting;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Holds no page state of its own: every page number, reason and flag it reads or writes lives in
 * static fields of EPubGlobalValue and EPubReader.
 */
public class ContentController {

	private static final String TAG = "ContentController";
	
	/**
	 * Used only to start SyncWebviewActivity for links that are not book pages.
	 */
	private Context context = null;
	public Thread webViewLoadedThread = null;
	/**
	 * Built once in the constructor and reused for every wait; its result reaches the UI through
	 * webViewLoadedHandler.
	 */
	public WebViewLoadedTask webViewLoadedTask = null;
	
	
	public ContentController(Context context){
		this.context = context;
		webViewLoadedTask = new WebViewLoadedTask();
	}
	
	//點擊內部超連結或跳頁
	public void loadUrl(String url){
			try {
				// Decoding first lets the page checks compare plain file paths: isFilePageUrl here
				// and the page-list contains test in startHyperlinkJumpPage. If decoding throws,
				// url keeps its given form.
				url = URLDecoder.decode(url,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		DebugMessage.informationLog(TAG, "loadUrl", url);
		// A result of zero or more means the url names a book page; a negative result sends it to
		// the external viewer below.
		int targetPage = EPubUtility.isFilePageUrl(url);
		if(targetPage >= 0 ){   //是內容的url
			
			// Only a clicked link (reason hyperlink) is mapped to a page number; any other reason,
			// such as firstPage set by loadFirstPage, loads the url directly.
			if ( EPubGlobalValue.firstWebView.loadedReason.equals( LoadedReasonOfWebPage.hyperlink )){//點擊超連結或是註釋返回
				if( EPubGlobalValue.fullScreenType == 2  ){  //全螢幕雙頁
					onPageChangingStarted(ChangePageReason.jumpPage);
					// Full-screen double page starts each spread on an even page, so the target is
					// rounded up to even: 3 gives (3+1)/2*2 = 4, 4 gives 5/2*2 = 4, and 0 stays 0.
					if( targetPage == 0 ){
						EPubReader.loadDoublePage.loadFullScreenPage(0);	
					}else
						EPubReader.loadDoublePage.loadFullScreenPage((targetPage+1)/2*2);
				}
				else
					startHyperlinkJumpPage(url);	
			}
			else{
				// In landscape the second view loads the same url, except in full-screen single
				// page mode (fullScreenType 1).
				EPubGlobalValue.firstWebView.loadNewPage(url);
 				if( EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT  ){   //在横图模式显示两面
 					if( EPubGlobalValue.fullScreenType != 1 )
 						EPubGlobalValue.secondWebView.loadNewPage(url);
 				}
			}
			
		}else{ //不是內容的url，以SyncWebviewActivity開啟
			// Resetting the reason means the next loadUrl will not take the hyperlink branch for a
			// link that loaded no page.
			EPubReader.ePubBookContent.firstWebView.loadedReason = LoadedReasonOfWebPage.none;
			Intent intent = new Intent();
			intent.setClass(context, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			// SyncWebviewActivity receives the decoded url under the NAVIGATETO key.
			bundle.putString("NAVIGATETO", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	
	public void startJumpPage(){
		Log.e("ContentController", "準備跳頁");
		// Page 1 goes through loadFirstPage, which also resets both scroll positions and reasons.
		// Other pages load index currentPage-1 of the page list, because page numbers start at 1.
		if( EPubGlobalValue.firstWebView.currentPage == 1 ){
			loadFirstPage();
		}else{
			onPageChangingStarted( ChangePageReason.jumpPage ); 
			EPubGlobalValue.isCheckFirstPageEnabled = false;
			EPubGlobalValue.firstWebView.loadedReason = LoadedReasonOfWebPage.jumpPage;
			EPubGlobalValue.firstWebView.loadNewPage("file://" + EPubReader.ePubBookProperty.getPageUrlList().get( EPubReader.ePubBookContent.firstWebView.currentPage-1));
		}
	}

	public void startRotation(){
		Log.e("ContentController","準備旋轉跳頁");

		//清除狀態
		EPubReader.contentController.onPageChangingStarted( ChangePageReason.rotation);
		EPubGlobalValue.isCheckFirstPageEnabled = false;
		EPubGlobalValue.firstWebView.isWebViewHeightChanged = true;
		EPubGlobalValue.firstWebView.loadedReason = LoadedReasonOfWebPage.rotation;
		if( EPubReader.SCREEN_WIDTH  > EPubReader.SCREEN_HEIGHT )	EPubGlobalValue.secondWebView.isWebViewHeightChanged = true;

		//調整第二畫面
		if( EPubReader.SCREEN_WIDTH  <= EPubReader.SCREEN_HEIGHT ){   //直向
			if( EPubGlobalValue.fullScreenType != 1 ){
				// In portrait with no text size change pending, if the second view's page is
				// behind the first's, the first view restarts at page 1, scrolled to the top.
				if( EPubGlobalValue.secondWebView.currentPage < EPubGlobalValue.firstWebView.currentPage && EPubReader.ePubBookContent.textSizeChangedMode.equals(TextSizeChangedMode.none) ){
					EPubGlobalValue.firstWebView.currentPage = 1;
 					EPubReader.ePubController.setWebViewScrollY(EPubGlobalValue.firstWebView,0);
				}
			}
		}

		//全螢幕跳頁
		if( EPubGlobalValue.fullScreenType != 0 ) { //全螢幕單頁和全螢幕雙頁
			// Two pages fit side by side only when the screen ratio is at least twice the
			// content's width/height ratio. For example, 1920x1080 gives 1.78, which passes for
			// 600x800 content (2*600/800 = 1.5) but fails for 800x800 (2.0).
			if( EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT && ( (float)EPubReader.SCREEN_WIDTH/(float)EPubReader.SCREEN_HEIGHT >=  EPubGlobalValue.firstWebView.webViewContentWidth * 2.0f / EPubGlobalValue.firstWebView.webViewContentHeight  ) ) {  //在横图模式显示两面
				// Spreads put an even page on the first view and the page after it on the second.
				// An odd page such as 5 moves the first view back to 4, page 1 is shown on both
				// views, and an even page such as 4 puts 5 on the second, clamped to the last
				// page.
				if( EPubGlobalValue.firstWebView.currentPage % 2 == 1   ){
					if( EPubGlobalValue.firstWebView.currentPage == 1 ){
						EPubGlobalValue.secondWebView.setCurrentPage(1);
					} else{
						EPubGlobalValue.firstWebView.setCurrentPage( EPubGlobalValue.firstWebView.currentPage - 1 );
						EPubGlobalValue.secondWebView.setCurrentPage( EPubGlobalValue.firstWebView.currentPage + 1 );
					}
				} else {
					EPubGlobalValue.secondWebView.setCurrentPage(Math.min( EPubReader.ePubBookProperty.getPageUrlList().size(), EPubGlobalValue.firstWebView.currentPage + 1 ));
				}
				//底圖
				EPubGlobalValue.secondWebView.loadedReason = LoadedReasonOfWebPage.rotation;
				EPubGlobalValue.secondWebView.loadNewPage("file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage - 1));
			}
		}

		//第一畫面載入目前頁
		EPubGlobalValue.firstWebView.loadNewPage("file://" + EPubReader.ePubBookProperty.getPageUrlList().get( EPubGlobalValue.firstWebView.currentPage - 1));

	}




	
	
	public void startHyperlinkJumpPage(String url){

		int page = 0;
		// Takes the first page-list entry the url contains and uses its 1-based number. With no
		// match, the last iteration keeps the current page; an empty page list leaves page at 0.
		for(int i = 0; i < EPubReader.ePubBookProperty.getPageUrlList().size() ; i++) {
			if( url.contains( EPubReader.ePubBookProperty.getPageUrlList().get(i)) ) {
				page = i+1;
				break;
			}
			if(i >= EPubReader.ePubBookProperty.getPageUrlList().size() - 1 )	page= EPubGlobalValue.firstWebView.currentPage;
		}
		Log.e("ContentController", "準備超連結跳頁, page=" + Integer.toString(page) + ", url=" + url);
			onPageChangingStarted(ChangePageReason.jumpPage);
			EPubGlobalValue.isCheckFirstPageEnabled = false;
			EPubGlobalValue.firstWebView.resetContentLoadedState();
			EPubGlobalValue.firstWebView.setCurrentPage(page);
			// Loads the link's own url, which may hold more than the matched entry, while the page
			// number comes from the match.
			EPubGlobalValue.firstWebView.loadNewPage(url);
	}
	
	public void loadFirstPage(){
		//設定載入類型-載入第一頁
		onPageChangingStarted( ChangePageReason.nextPage ); 
		EPubGlobalValue.firstWebView.loadedReason = LoadedReasonOfWebPage.firstPage;
		EPubGlobalValue.secondWebView.loadedReason = LoadedReasonOfWebPage.firstPage;
		EPubGlobalValue.firstWebView.scrollPosition = 0;
		EPubGlobalValue.secondWebView.scrollPosition = 0;
		EPubGlobalValue.firstWebView.currentPage = 1;
		EPubGlobalValue.secondWebView.currentPage = 1;
		//隱藏第2個畫面
		if( EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT ){   //横图双面
			((FrameLayout.LayoutParams)EPubGlobalValue.firstWebView.getLayoutParams()).topMargin = (EPubGlobalValue.webViewHeight*2)*-1;
			EPubGlobalValue.firstWebView.requestLayout();
		}
		//載入第一頁
		loadUrl( "file://" + EPubReader.ePubBookProperty.getPageUrlList().get( 0 ));
	}
	   
	/**
	 * Every navigation path calls this before it loads. It shows the progress circle, resets both
	 * loaders, drops zoom state and hides the double-page screenshot. Only in non-full-screen mode
	 * (fullScreenType 0) does it recompute the content size.
	 */
	public void onPageChangingStarted(ChangePageReason reason){
		EPubReader.showProgressCircle();
		commonCodeOfOnPageChangingStarted(EPubGlobalValue.firstWebView);
		commonCodeOfOnPageChangingStarted(EPubGlobalValue.secondWebView);
		EPubReader.ePubBookContent.isZoom = false;
		EPubReader.ePubBookContent.hasZoomed = false;
		EPubReader.ePubBookContent.doublePageScreenShot.setVisibility(View.GONE);
		if( EPubGlobalValue.fullScreenType == 0 )
			EPubReader.ePubBookContent.setSize();
	}
	
	private void commonCodeOfOnPageChangingStarted( EPubContentLoader c ){
		// If the content width differs from the current view width, the layout has changed, so the
		// loader is flagged to re-measure its height.
		if(c.content.getWidth() != EPubGlobalValue.webViewWidth ) {
			c.isWebViewHeightChanged = true;
		}

		c.bottomChopView.setVisibility(View.VISIBLE);
		c.isWebViewLayoutChanged = false;
		c.isPreloadedPageShown = false;
		// Records the neighbours' rendered heights (content height times view scale) before the
		// page changes.
		c.forwardContentHeight = (int) ( c.forwardContent.getContentHeight() * c.forwardContent.getScale() );
		c.backwardContentHeight = (int) ( c.backwardContent.getContentHeight() * c.backwardContent.getScale() );
	}
	
	/**
	 * Hides the progress circle and returns both reasons to none. It also clears the
	 * height-changed flags that startRotation and onPageChangingStarted set.
	 */
	public void onPageChangingFinished(){
		EPubReader.progressCircleLayout.setVisibility(View.GONE);
		EPubGlobalValue.firstWebView.loadedReason = LoadedReasonOfWebPage.none;
		EPubGlobalValue.secondWebView.loadedReason = LoadedReasonOfWebPage.none;

		EPubGlobalValue.firstWebView.isWebViewHeightChanged = false;
		EPubGlobalValue.secondWebView.isWebViewHeightChanged = false;

		// Zoom is allowed only in full-screen single page mode (fullScreenType 1).
		if( EPubGlobalValue.fullScreenType == 1  )   EPubGlobalValue.firstWebView.content.getSettings().setSupportZoom(true);
		else   EPubGlobalValue.firstWebView.content.getSettings().setSupportZoom(false);

		// A pending text size change is applied here once, and the mode is reset first. In
		// portrait, the second view's content, preloader and backward views are updated. In every
		// layout, the first view's neighbours and the second view's forward views are updated.
		if( !EPubReader.ePubBookContent.textSizeChangedMode.equals( TextSizeChangedMode.none ) ) {
			EPubReader.ePubBookContent.textSizeChangedMode = TextSizeChangedMode.none;
			if (!(EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT)) {//直向單頁和直向雙頁
				EPubGlobalValue.secondWebView.content.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				EPubGlobalValue.secondWebView.preLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				EPubGlobalValue.secondWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				EPubGlobalValue.secondWebView.backwardPreLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			}
			//第一畫面走雙頁和全螢幕都會執行這一段
			EPubGlobalValue.firstWebView.forwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.firstWebView.forwardPreLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.firstWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.firstWebView.backwardPreLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.secondWebView.forwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.secondWebView.forwardPreLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		}
		// Runs after the page numbers are final, so the neighbours are chosen from the settled
		// pages.
		startPreLoad();
	}
	
	/**
	 * Sleeps while it polls, so it is meant for a worker thread, and drawing is posted to the main
	 * looper. It waits 500 ms, then checks every 50 ms for at most 61 rounds, about 3.5 s in all.
	 */
	public void waitForContentLoaded( EPubContentLoader c){
		boolean isPageReRendered = false;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int loopCount = 0;
		float currentHeight = c.content.scaledContentHeight();
		float preLoaderHeight = c.preLoader.scaledContentHeight();
		while(isPageReRendered == false){
			// A zero height means that view has not laid out yet, so polling goes on.
			if( currentHeight!=0 && preLoaderHeight!=0 ){
				// The content view counts as laid out when its scaled height is within 1 px of the
				// view height. The preloader must also be within 5 px of PRELOAD_WEBVIEW_NUM view
				// heights, or within 1 px of the content height.
				if( Math.abs( currentHeight - EPubGlobalValue.webViewHeight ) <= 1  ){
					if( Math.abs( preLoaderHeight - EPubGlobalValue.webViewHeight * EPubSetting.PRELOAD_WEBVIEW_NUM ) <= 5  || Math.abs(currentHeight - preLoaderHeight) <= 1  ){
						//啟動底圖螢幕截圖，確認內容頁面是否已經重新渲染
						Bitmap bitmap = Bitmap.createBitmap(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight, Config.RGB_565);
						EPubUtility.onMainLooper(() -> { c.contentContainer.draw(new Canvas(bitmap)); return null; });
						//先確認畫面中心是否有文字(避免漏掉一些只有單欄的頁面)
						for(int i = 0 ; i < EPubGlobalValue.webViewHeight; i++){
							// Scans the centre column from top to bottom, which catches
							// single-column pages whose text may miss the rows checked next.
							if( bitmap.getPixel(EPubGlobalValue.webViewWidth/2, i) != -1 ){
								isPageReRendered = true;
								break;
							}
						}
						//再確認四邊是否有文字
						for(int j = 0; j < EPubGlobalValue.webViewHeight; j = j + EPubGlobalValue.webViewHeight / 4){
							for(int i = 0 ; i < EPubGlobalValue.webViewWidth ; i++){
								if( bitmap.getPixel(i, j) != -1){
									isPageReRendered = true;
									j = EPubGlobalValue.webViewHeight;
									break;
								}
							}
						}
					}
				} else if(currentHeight <= preLoaderHeight && Math.abs(preLoaderHeight - EPubGlobalValue.webViewHeight * EPubSetting.PRELOAD_WEBVIEW_NUM ) <= 5 || Math.abs(currentHeight - preLoaderHeight) <= 1){	
					// When the content height does not match the view height, the wait ends with
					// no render check if the content and preloader heights agree within 1 px. It
					// also ends if the content is no taller than the preloader and the preloader
					// is within 5 px of its expected height; && binds tighter than || here.
					break;
				}
			} 
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				
			// True on the 61st round, which bounds the wait even if the page never renders.
			if( ++loopCount >  60)	break;
			currentHeight = c.content.scaledContentHeight();
			preLoaderHeight = c.preLoader.scaledContentHeight();
		}
	}	
	
	
	public void startPreLoad(){
		//如果是全螢幕雙頁, 預先載入2頁
		if( EPubGlobalValue.fullScreenType == 2  ){
			// Full-screen double page preloads a whole spread in each direction for both views:
			// two pages back, clamped to 1, and two pages ahead, clamped to the last page. Each
			// preload is skipped when the neighbour already holds that page.
			int leftPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 2 );
			if( EPubGlobalValue.firstWebView.forwardContentPage != leftPage )	EPubGlobalValue.firstWebView.preLoadForwardNewPage(leftPage); 								
			leftPage = Math.max( 1, EPubGlobalValue.secondWebView.currentPage - 2 );
			if( EPubGlobalValue.secondWebView.forwardContentPage != leftPage )	EPubGlobalValue.secondWebView.preLoadForwardNewPage(leftPage);
			int rightPage = Math.min( EPubReader.ePubBookProperty.getPageUrlList().size() , EPubGlobalValue.firstWebView.currentPage + 2);
			if( EPubGlobalValue.firstWebView.backwardContentPage != rightPage )	EPubGlobalValue.firstWebView.preLoadBackwardNewPage(rightPage);
			rightPage = Math.min( EPubReader.ePubBookProperty.getPageUrlList().size() , EPubGlobalValue.secondWebView.currentPage + 2);
			if( EPubGlobalValue.secondWebView.backwardContentPage != rightPage )	EPubGlobalValue.secondWebView.preLoadBackwardNewPage(rightPage);			
		} 
		//是直向雙頁的話，如果捲動到底部和頂部了，就要預先載入下一頁來顯示預載頁面的時候需要  ( 橫向雙面也會走進這裡面，因為如果把這一大段放進直向雙頁這個if裡面，橫向雙面的底圖預載就不會執行，會造成滑到底圖的時候沒畫面出來 )
		else if( EPubGlobalValue.fullScreenType == 0 && EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT  ){
			int leftPage;
			int rightPage;
			//底圖
			//已捲動或前面不足兩頁時只預載前一頁。 未捲動時若前兩頁那一頁只有1個分頁，則預載前兩頁
			if( EPubGlobalValue.firstWebView.scrollPosition > 1 || EPubGlobalValue.firstWebView.currentPage -2 < 0 ){  
				leftPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 1 );  
			}else{ 
				if( EPubReader.ePubPageList.totalPageArray[ EPubGlobalValue.firstWebView.currentPage - 2 ] == 1 )  leftPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 2 );
				else	leftPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 1 );
			}
			if( EPubGlobalValue.firstWebView.forwardContentPage != leftPage )	EPubGlobalValue.firstWebView.preLoadForwardNewPage(leftPage);  //底圖
			//面圖	
			if( EPubGlobalValue.firstWebView.scrollPosition <= 1  ){  //底圖如果未捲動，shift鍵在第１頁時不得預載第０頁。
				leftPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 1 );
			}else{ 
				if( EPubReader.ePubPageList.totalPageArray[ EPubGlobalValue.firstWebView.currentPage - 1 ] > 1  && EPubGlobalValue.firstWebView.currentPage != EPubGlobalValue.secondWebView.currentPage  )  leftPage = EPubGlobalValue.firstWebView.currentPage;  //底圖如果分頁多於1，面圖需要預載面圖顯示那一頁。 特殊例子，如果面圖和底圖同頁的話，也不能取面圖顯示那一頁
				else	leftPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 1 );
			}
			if( EPubGlobalValue.secondWebView.forwardContentPage != leftPage )	EPubGlobalValue.secondWebView.preLoadForwardNewPage(leftPage);  //面圖
			//底圖
			if( EPubReader.ePubPageList.totalPageArray[ EPubGlobalValue.secondWebView.currentPage - 1 ] > 1 && EPubGlobalValue.firstWebView.currentPage != EPubGlobalValue.secondWebView.currentPage  )  rightPage = EPubGlobalValue.secondWebView.currentPage;    //如果面圖分頁多於1，底圖需要預載面圖顯示那一頁。 特殊例子，如果面圖和底圖同頁的話，也不能取面圖顯示那一頁
			else	rightPage = Math.min( EPubReader.ePubBookProperty.getPageUrlList().size(), EPubGlobalValue.secondWebView.currentPage + 1 );
			if( EPubGlobalValue.firstWebView.backwardContentPage != rightPage )	EPubGlobalValue.firstWebView.preLoadBackwardNewPage(rightPage);  //底圖
			//面圖		
			//已捲動到底且下一頁只有1個分頁時，預載下兩頁，否則預載下一頁
			if( EPubGlobalValue.secondWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size()  && EPubGlobalValue.secondWebView.scrollPosition + EPubGlobalValue.webViewHeight >= EPubGlobalValue.secondWebView.getTotalContentHeight() ){
				if( EPubReader.ePubPageList.totalPageArray[ EPubGlobalValue.secondWebView.currentPage - 0 ] == 1 )  rightPage = Math.min( EPubReader.ePubBookProperty.getPageUrlList().size(), EPubGlobalValue.secondWebView.currentPage + 2 );
				else   rightPage = Math.min( EPubReader.ePubBookProperty.getPageUrlList().size(), EPubGlobalValue.secondWebView.currentPage + 1 );
			}else {
				rightPage = Math.min( EPubReader.ePubBookProperty.getPageUrlList().size(), EPubGlobalValue.secondWebView.currentPage + 1 );
			}
			if( EPubGlobalValue.secondWebView.backwardContentPage != rightPage )	EPubGlobalValue.secondWebView.preLoadBackwardNewPage(rightPage); //面圖	
		} else{    //其他狀態就是預先載入前一頁和下一頁就好了
			// Other layouts keep only the first view's previous page, clamped to 1, and its next
			// page unless it is on the last page.
			int targetPage = Math.max( 1, EPubGlobalValue.firstWebView.currentPage - 1 );
			if( EPubGlobalValue.firstWebView.forwardContentPage != targetPage )	EPubGlobalValue.firstWebView.preLoadForwardNewPage(targetPage);	
			if( EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size() ){
				targetPage = EPubGlobalValue.firstWebView.currentPage + 1;
				if( EPubGlobalValue.firstWebView.backwardContentPage != targetPage )	EPubGlobalValue.firstWebView.preLoadBackwardNewPage(targetPage);
			}
		}
	}
	
	//等待正在載入的WebView完成內容載入後，通知主執行緒顯示內容
	public class WebViewLoadedTask implements Runnable {
		private WebViewLoadedTask() {}

		@Override
		public void run() {	
			Message message = new Message();
			EPubContentLoader c = null;
			// The first view is taken if its loadedReason is not none; otherwise the second view
			// is the one waited on.
			if( !EPubGlobalValue.firstWebView.loadedReason.equals( LoadedReasonOfWebPage.none )  )  c = EPubGlobalValue.firstWebView;
			else	c = EPubGlobalValue.secondWebView;			
			waitForContentLoaded( c );
			message.what = 1;
			message.obj = c;
			// The wait ran on this thread, and the message hands the finished loader to the thread
			// that owns webViewLoadedHandler.
			webViewLoadedHandler.sendMessage(message);
		}
	}
	
	//內容載入完成後顯示WebView內容
	private Handler webViewLoadedHandler = new Handler() {
		// Built with the no-argument Handler constructor, so it is bound to the looper of the
		// thread that creates ContentController, and the display calls run there.
		@Override
		public void handleMessage(Message msg) {
			// 1 is the only code sent, by WebViewLoadedTask.run, and obj carries the loader that
			// finished loading.
			if ( msg.what == 1 ) {
				 EPubReader.ePubController.checkScreenshotRequirement();
		         EPubReader.ePubController.showWebViewContent( (EPubContentLoader)msg.obj );
			}
		}
	};
	
}
