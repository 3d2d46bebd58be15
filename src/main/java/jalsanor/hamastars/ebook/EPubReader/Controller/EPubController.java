/*
 * Captures a bitmap of the off-screen preloader view and scans its rows for full lines of the page
 * background colour. From those scans it decides how much to chop from the top and bottom of the
 * visible page, and when to narrow the content so a tall picture fits. showWebViewContent records
 * content heights, handles the book's first page, and otherwise dispatches on each view's load
 * reason to the single-page or double-page handlers. checkScreenshotRequirement pairs
 * shouldTakeScreenshot with webViewTakeScreenshot. The chop and picture checks read screenshot and
 * screenshotRange, so a capture must exist before they run.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import static jalsanor.hamastars.ebook.EPubReader.Content.EPubBookContent.topAndBottomMargin;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.firstWebView;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.isCheckFirstPageEnabled;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.secondWebView;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.webViewHeight;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.webViewWidth;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.SCREEN_HEIGHT;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.SCREEN_WIDTH;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.contentController;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.loadDoublePage;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.loadSinglePage;
import static jalsanor.hamastars.ebook.EPubReader.EPubSetting.PRELOAD_WEBVIEW_NUM;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.LoadedReasonOfWebPage;

public class EPubController {
	private static final String TAG = "EPubController";
	/**
	 * Must be an Activity: setWebViewScrollY casts it to post layout work to the UI thread, and
	 * any other Context throws ClassCastException there.
	 */
	private Context context=null;
	// Constructor
	public EPubController(Context context){
		this.context=context;
	}
	
	/**
	 * Returns true for the six listed load reasons, or when the range is empty, or when the
	 * visible window, clipped to content height, leaves the captured range. Example: range
	 * 0..3000, webViewHeight 1000, scroll 2500, total 3200; min(3500, 3200) = 3200 > 3000 gives
	 * reason 3.
	 */
	public boolean shouldTakeScreenshot(final EPubContentLoader webView){
		boolean shouldTakeScreenshot=true;
		// Stays -1 when no capture is needed; 0 to 3 name the branch that fired and are used only
		// for logging.
		int shouldTakeScreenshotReason=-1;
		if(webView.loadedReason.equals(LoadedReasonOfWebPage.nextWebPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.firstPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.previousWebPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.jumpPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.hyperlink)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.rotation)){
			//不論如何都需要截圖
			shouldTakeScreenshotReason=0;
		}else if(webView.screenshotRange[0]==webView.screenshotRange[1]){
			//沒截圖過
			shouldTakeScreenshotReason=1;
		}else if(webView.scrollPosition<webView.screenshotRange[0]){
			//往上捲，超出screenshot上緣
			shouldTakeScreenshotReason=2;
		}else if(Math.min(webView.scrollPosition+webViewHeight, webView.getTotalContentHeight())>
				webView.screenshotRange[1]){
			//往下捲，超出screenshot下緣
			shouldTakeScreenshotReason=3;
		}else{
			//動作為翻頁，捲動不需移動webview，並且已經有截圖資料
			shouldTakeScreenshot=false;
		}
		
		if(shouldTakeScreenshotReason>=0){
			if(webView.equals(EPubGlobalValue.secondWebView)){
				Log.e("右邊頁需擷圖",Integer.toString(shouldTakeScreenshotReason));
			}else{
				Log.e("左邊頁需擷圖",Integer.toString(shouldTakeScreenshotReason));
			}
		}
		return shouldTakeScreenshot;
	}
	
	/**
	 * Picks the range to capture from the load reason and scrolls the preloader to the range
	 * start. It then draws preLoaderContainer into a bitmap. Reasons not listed keep the previous
	 * range.
	 */
	public void webViewTakeScreenshot(final EPubContentLoader webView){
		if(webView.loadedReason.equals(LoadedReasonOfWebPage.none)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.jumpPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.hyperlink)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.rotation)){
			//當動作為一般捲動(none)、跳頁、超連結或旋轉
			//需截圖範圍為前後各半的preLoadWebViewNum數量的webview量
			webView.screenshotRange[1]=Math.min(webView.getTotalContentHeight(), webView.scrollPosition+(webViewHeight*(PRELOAD_WEBVIEW_NUM+1)/2));
			webView.screenshotRange[0]=Math.max(0, webView.screenshotRange[1]-(webViewHeight*PRELOAD_WEBVIEW_NUM));
		}else if(webView.loadedReason.equals(LoadedReasonOfWebPage.previousContinusPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.previousWebPage)){
			//向上連續捲
			//需截圖範圍為向上preLoadWebViewNum數量的webview量
			webView.screenshotRange[1]=webView.getTotalContentHeight();
			// Backward reading enters at the end of the content, so the range hangs upward from
			// the content bottom and is clamped at 0.
			webView.screenshotRange[0]=Math.max(0, webView.screenshotRange[1]-(webViewHeight*PRELOAD_WEBVIEW_NUM));
		}else if(webView.loadedReason.equals(LoadedReasonOfWebPage.nextContinusPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.nextWebPage)
				||webView.loadedReason.equals(LoadedReasonOfWebPage.firstPage)){
			//向下連續捲
			//需截圖範圍為preLoadWebViewNum數量的webview量
			webView.screenshotRange[0]=0;
			// Forward reading enters at the top, so the range starts at 0 and is capped by the
			// content height.
			webView.screenshotRange[1]=Math.min(webView.getTotalContentHeight(), webViewHeight*PRELOAD_WEBVIEW_NUM);
		}
		// Bitmap row 0 corresponds to content y screenshotRange[0]; every pixel scan below
		// subtracts this offset.
		webView.setPreLoaderScrollY(webView.screenshotRange[0]);
		try {
			// Pauses between scrolling and drawing; an interrupt only prints the trace, and the
			// capture still goes ahead.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Size comes from the container's layout params, not from the range. RGB_565 stores 16-bit
		// colour, so background comparisons see quantized values.
		webView.screenshot = Bitmap.createBitmap(
				webView.preLoaderContainer.getLayoutParams().width,
				webView.preLoaderContainer.getLayoutParams().height,
				Bitmap.Config.RGB_565);
		webView.preLoaderContainer.draw(new Canvas(webView.screenshot));
	}
	
	/**
	 * A negative chop from the scan means no background row was found near the bottom. The page is
	 * then shrunk: width becomes webViewWidth*webViewHeight/(webViewHeight+extension), e.g.
	 * 800*1000/1250 = 640 for extension 250.
	 */
	public void scaledBottomChopViewHeight(EPubContentLoader webView){
		
		webView.bottomChopHeight=getBottomChopHeightOfWebView(webView);
		
		// Start to adjust bottomChopView's height
		if(webView.bottomChopHeight<0){
			//WebView需要縮放
			webView.bottomChopHeight=0;

			webView.bottomExtendedScrollPosition =getBottomExtendedContentHeight(webView);
			
			//運算後的extendContentHeight仍然一樣，表示檢測為圖片
			//將圖片最底顯示出來
			if(Math.abs(webViewHeight+webView.bottomExtendedScrollPosition-
					webView.preLoaderContainer.getLayoutParams().height)<=1){
				webView.bottomExtendedScrollPosition = webView.getTotalContentHeight()-webViewHeight;
			}
			//縮放後WebView的寬度
			webView.contentContainer.getLayoutParams().width=
					(webViewWidth*webViewHeight)/(webViewHeight+webView.bottomExtendedScrollPosition);
			//更改後必須要重繪(requestLayout)才會確定被改動了
			webView.contentContainer.requestLayout();
			webView.isWebViewLayoutChanged=true;
		}
		
		//改變bottomChopView高度
		webView.bottomChopView.getLayoutParams().height=webView.bottomChopHeight;
		
		// The new chop height only takes effect after a layout pass.
		webView.bottomChopView.requestLayout();
	}
	
	/**
	 * Scans upward from the bitmap row at the window bottom. It returns the distance to the first
	 * all-background row, or -1 once it passes 90% of webViewHeight without one. It returns 0 when
	 * the window reaches the content end. Example: ink on the bottom row and 29 rows above it,
	 * blank 30th row, gives 30.
	 */
	private int getBottomChopHeightOfWebView(EPubContentLoader webView){
		//預載圖中，WebView底部位置
		int bottomPositionOfWebView=Math.min(webView.screenshot.getHeight()-1,
				Math.max(0, webView.scrollPosition-webView.screenshotRange[0])+webViewHeight);
		
		int bottomBlackHeight=0;
		//初始化，表示底部不被縮放
		webView.bottomExtendedScrollPosition =0;
		
		// Scans only while the window bottom stays above the content end.
		if((webView.scrollPosition+webViewHeight-
				//目前頁面高度
				webView.currentContentHeight)<1){
			//從WebView底部往上找整列皆為背景色的位置
			for(int y=0; y<bottomPositionOfWebView;y++){
				for(int x=0; x<webView.screenshot.getWidth();x++){
					// A row counts as all background once x reaches webViewWidth-1, so the bitmap
					// width is expected to equal webViewWidth.
					if(webView.screenshot.getPixel(x, bottomPositionOfWebView-y)!=webView.webViewBackgroundColor){
						//不是背景色
						break;
					}else if(x==webViewWidth-1){
						//整列皆為背景色
						//結果為從WebView底部至該列的高度
						bottomBlackHeight =y;
						return bottomBlackHeight;
					}
				}
				//此一判斷法不提供底部高度超過畫面的90%的檢測
				if(y>webViewHeight*0.9){
					return -1;
				}
			}
		}
		return bottomBlackHeight;
	}
	
	/**
	 * Scans downward from the bitmap row at the visible bottom. The first all-background row only
	 * sets a marker. Ink after the marker ends the extension at the row before. A blank row more
	 * than webViewHeight/5 below the start extends to the content end. With no ink after the
	 * marker, it runs to the bitmap end.
	 */
	private int getBottomExtendedContentHeight(EPubContentLoader webView){
		int bottomPositionOfWebView=Math.min(webView.scrollPosition+webViewHeight, webView.screenshotRange[1]);
		int continuusBlackCount=0;
		//是否將放大判定因子已確定(判定因子)
		boolean isGoalSet=false;
		//底部為純圖，可能被放大
		for(int y=bottomPositionOfWebView-webView.screenshotRange[0];y<webView.screenshot.getHeight();y++){
			boolean isBlack=true;
			for(int x=0; x<webView.screenshot.getWidth();x++){
				if(webView.screenshot.getPixel(x, y)!=webView.webViewBackgroundColor){
					//跳出x軸迴圈後，進行判斷
					isBlack=false;
					break;
				}
				else if(x==webViewWidth-1){
					//整列皆為背景色
					//結果為從WebView底部至該列的高度
					continuusBlackCount=y-(bottomPositionOfWebView-webView.screenshotRange[0]);
					// The count is measured from the start row, not from the marker row.
					if(isGoalSet==false){
						isGoalSet=true;
					}else if(continuusBlackCount>webViewHeight/5){
						//高度超過webViewHeight的1/5時，表示要被放大
						return webView.getTotalContentHeight()-webViewHeight;
					}
					continue;
				}
			}
			//此列不為背景色
			if(!isBlack){
				// Example: start row 900, marker at 950, ink at 960 returns 960 - 1 - 900 = 59.
				if(isGoalSet){
					//有找到放大判定因子
					return y-1-(bottomPositionOfWebView-webView.screenshotRange[0]);
				}
			}
		}
		//底部為純圖，被放大
		return webView.screenshot.getHeight()-(bottomPositionOfWebView-webView.screenshotRange[0]);
	}
	
	/**
	 * Returns 0 when scroll is at most 1. A hyperlink load may return a small negative pull-up.
	 * Otherwise it returns the rows from the window top to the first blank row inclusive. If no
	 * blank row exists, the page is scaled and minus the extension is returned.
	 */
	public int getTopChopHeightOfWebView(EPubContentLoader webView){
		int topChopHeight=0;
		//webView頂部位置
		int topPositionOfWebView=Math.max(0, webView.scrollPosition-webView.screenshotRange[0]);
		//webView底部位置
		int bottomPositionOfWebView=Math.min(webView.screenshot.getHeight(), topPositionOfWebView+webViewHeight);
		//判讀預先設定放大後的WebView高度為0
		webView.topExtendedScrollPosition=0;
		
		//WebView頂部背景色的高度
		int topBlackHeight=0;
		if(webView.scrollPosition>1){
			//目前頁面不在頂部
			if(webView.loadedReason.equals(LoadedReasonOfWebPage.hyperlink)){
				if(topPositionOfWebView>1){
					// Checks at most 14 rows above the window top, from top-1 to top-14. A blank
					// row at top-5 returns -4.
					for(int y = topPositionOfWebView-1; y>Math.max(0, topPositionOfWebView-15);y--){
						//利用hyperlink將頁面置頂時，往上最多15列檢查背景色
						for(int x=0;x<webView.screenshot.getWidth();x++){
							if(webView.screenshot.getPixel(x,y)!=webView.webViewBackgroundColor){
								break;
							}
							else if(x==webViewWidth-1){
								//整列皆為背景色
								return -(topPositionOfWebView-1-y);
							}
						}
					}
				}
			}
			//一般scrollY判定法
			for(int y=topPositionOfWebView;y<bottomPositionOfWebView;y++){
				for(int x=0;x<webView.screenshot.getWidth();x++){
					if(webView.screenshot.getPixel(x,y)!=webView.webViewBackgroundColor){
						//非背景色
						break;
					}else if(x==webViewWidth-1){
						//整列皆為背景色
						//結果為從WebView頂部至該列的高度
						topBlackHeight=y-topPositionOfWebView+1;
						// Jumping y past the end exits the row loop after the first blank row is
						// recorded.
						y=bottomPositionOfWebView;
					}
				}
				//以0為底，需多+1
				if(y==bottomPositionOfWebView-1){
					//如果都沒有整列背景色時，高度等於webViewHeight
					topBlackHeight=y-topPositionOfWebView+1;
				}
			}
			//高度約等於WebViewHeight時，頁面需放大
			if(Math.abs(topBlackHeight-webViewHeight)<=1){
				webView.topExtendedScrollPosition=getTopExtendedContentHeight(webView);
				//WebView因放大需求的縮放
				webView.contentContainer.getLayoutParams().width=
						(webViewWidth*webViewHeight)/(webViewHeight+webView.topExtendedScrollPosition);
				//更改後必須要重繪(requestLayout)才會確定被改動了
				webView.contentContainer.requestLayout();
				topChopHeight=-webView.topExtendedScrollPosition;
				webView.isWebViewLayoutChanged=true;
			}else{
				topChopHeight=topBlackHeight;
			}
		}
		return topChopHeight;
	}
	
	/**
	 * Starts at the bitmap row of content y scrollPosition-1, clamped to the range start, and
	 * walks upward. It returns the rows scanned up to the first blank row inclusive, or 0 if none.
	 * Example: scroll 5000, range start 4000, blank at row 900 gives 999 - 900 + 1 = 100.
	 */
	private int getTopExtendedContentHeight(EPubContentLoader webView){
		int extendedHeight=0;
		int bottomPositionOfWebView=Math.max(webView.screenshotRange[0],webView.scrollPosition-1)-webView.screenshotRange[0];
		//從WebView頂部往上找整列皆為背景色的位置
		for(int y = bottomPositionOfWebView;y>=0;y--){
			for(int x=0;x<webView.screenshot.getWidth();x++){
				if(webView.screenshot.getPixel(x, y)!= webView.webViewBackgroundColor){
					break;
				}
				else if(x==webViewWidth-1){
					//整列皆為背景色
					//為從WebView頂部至該列的高度
					return bottomPositionOfWebView-y+1;
				}
			}
		}
		return extendedHeight;
	}

	public void setWebViewScrollY(final EPubContentLoader webView, int webViewScrollY) {
		//將WebView的scrollY設定為y
		FrameLayout.LayoutParams relayoutedLayoutParameter=null;
		int newMargin=topAndBottomMargin;
		// Applies when less than a full view of content remains below the scroll on a page taller
		// than one view. Example: total 3000, height 1000, scroll 2300 lowers the margin by 300.
		if(!(webView.getTotalContentHeight()-webViewScrollY>=webViewHeight)&&
			webView.getTotalContentHeight()>webViewHeight){
			//WebView捲動時，後方webView無內容，WebView頁面長度大於WebView高度(非圖片頁)
			//這時要修正上方留白，不然下方會有空的白色無字區可以捲動
			newMargin=topAndBottomMargin-(webViewScrollY-(webView.getTotalContentHeight()-webViewHeight));
			webView.isWebViewLayoutChanged=true;
		}
		webView.content.setScrollY(webViewScrollY);
		webView.scrollPosition=webViewScrollY;
		// The params object is changed in place on the calling thread; the cast requires a
		// FrameLayout parent.
		relayoutedLayoutParameter = (FrameLayout.LayoutParams) webView.getLayoutParams();	
		relayoutedLayoutParameter.topMargin=newMargin;
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Only the layout request is posted to the UI thread, so the margin change is
				// applied on its next pass.
				webView.requestLayout();
			}
		});
	}
	
	/**
	 * Considers only content no taller than twice webViewWidth; taller content returns false. The
	 * top-down pass records the first blank row. Content with no blank row that ends in ink is a
	 * picture.
	 */
	public boolean isTotalPageAPicture(EPubContentLoader webView){
		boolean isPicture=false;
		
		int bottomPositionOfWebView=webView.screenshot.getHeight()-1;
		int topBottomCheckingValue=0;
		
		if(webView.currentContentHeight<=webViewWidth*2){
			//判斷整個頁面是否為純圖片
			
			//從WebView頂部至底部都沒有整列背景色 表示可能為純圖片
			for(int y=0;y<=bottomPositionOfWebView;y++){
				for(int x=0; x<webView.screenshot.getWidth();x++){
					if(webView.screenshot.getPixel(x, y)!=webView.webViewBackgroundColor){
						//不是背景色
						break;
					}
					else if(x==webViewWidth-1){
						//整列皆為背景色
						//結果為從WebView頂部至該列的高度
						topBottomCheckingValue=y;
						
						//退出縱軸迴圈
						y=bottomPositionOfWebView+1;
					}
				}
				// Reached with this value only when no blank row was found; a blank last row
				// pushes y past the end instead.
				if(y==bottomPositionOfWebView){
					//完全沒有整列背景色
					return true;
				}
			}
			//從底部往上檢查
			for(int y = bottomPositionOfWebView; y>=0; y--){
				// The top blank margin plus rows scanned from the bottom. Example: content 1000
				// with first blank at 50 returns true once more than 850 rows are scanned.
				if(bottomPositionOfWebView-y+topBottomCheckingValue>0.9*webView.currentContentHeight){
					return true;
				}
				// Blank rows within the bottom 20% are ignored; a blank row higher than that means
				// text, so the result is false.
				for(int x = 0; x<webView.screenshot.getWidth();x++){
					if(webView.screenshot.getPixel(x, y)!=webView.webViewBackgroundColor){
						//非背景色即返回
						break;
					}
					else if(x==webViewWidth-1&&
							bottomPositionOfWebView-y>0.2*webView.currentContentHeight){
						//整列背景色距底部大於頁高20%，判定為非圖片
						return false;
					}
				}
				//y軸跑到底時判定為圖片頁
				if(y==0){
					return true;
				}
			}
		}
		return isPicture;
	}
	
	/**
	 * 
	 * 所有頁面資料下載完成後，開始檢查是否需要將頁面截圖備用
	 * 
	 * 先檢查左邊頁面(firstWebView)是否需要截圖，
	 * 若目前為橫向閱讀再檢查右邊頁面(secondWebView)是否需要截圖
	 */
	public void checkScreenshotRequirement(){
		//檢查是否需要截圖
		//若跳頁、超連結、旋轉，不用截圖
		if(!((
				firstWebView.
				loadedReason.equals(LoadedReasonOfWebPage.jumpPage))||
				(firstWebView.
						loadedReason.equals(LoadedReasonOfWebPage.hyperlink))||
				(firstWebView.
						loadedReason.equals(LoadedReasonOfWebPage.rotation)))){
			// Reached only when the left view's reason is not jump, hyperlink or rotation.
			if(shouldTakeScreenshot(firstWebView)){
				webViewTakeScreenshot(firstWebView);
			}
			// Landscape with a loaded right page; that page is checked only here.
			if(SCREEN_WIDTH>SCREEN_HEIGHT&&
					!secondWebView.loadedReason.equals(LoadedReasonOfWebPage.none)){
				//橫向閱讀且右邊頁面有載入原因
				if(!firstWebView.content.getUrl().equalsIgnoreCase(secondWebView.content.getUrl())){
					//兩個頁面內容不同，各自檢查
					if(shouldTakeScreenshot(secondWebView)){
						webViewTakeScreenshot(secondWebView);
					}
				}
				else{
					//兩頁內容相同
					//直接令第二頁與第一頁使用一張截圖
					secondWebView.screenshot=firstWebView.screenshot;
					// Both views now reference the same Bitmap object and the same range values.
					secondWebView.screenshotRange[0]=
							firstWebView.screenshotRange[0];
					secondWebView.screenshotRange[1]=
							firstWebView.screenshotRange[1];
				}
			}
		}
	}
	/**
	 * 當WebView捲動、跳頁完成後，會進行電子書第一頁檢測
	 * 若不是電子書第一頁，依載入原因交由單頁或雙頁處理
	 * @param webView
	 */
	public void showWebViewContent(EPubContentLoader webView){
		//取得之前本頁內容總長度
		webView.previousContentHeight=webView.currentContentHeight;
		//取得目前內容總長度
		webView.currentContentHeight=Math.max(1, webView.getTotalContentHeight());
		// currentContentHeight was floored at 1 above, so the ratio checks against it stay
		// meaningful.
		Log.e(TAG,"previousContentHeight: "+Integer.toString(webView.previousContentHeight));
		Log.e(TAG,"currentContentHeight: "+Integer.toString(webView.currentContentHeight));
		Log.e(TAG,"webViewHeight: "+Integer.toString(webViewHeight));
		
		// Because && binds tighter than ||, the first-page check applies when checking is enabled
		// and either the left view is page 1 at the top with the right hidden, or the right view
		// is visible and is page 1 at the top. A firstPage load reason on either view also
		// applies, whether checking is enabled or not.
		if((isCheckFirstPageEnabled&&
				((firstWebView.currentPage==1	&&	firstWebView.scrollPosition<=1&&/*	本頁為第一頁，本頁第一頁置頂	*/secondWebView.getVisibility()!=WebView.VISIBLE)||secondWebView.getVisibility()==WebView.VISIBLE&&secondWebView.currentPage==1	&&	secondWebView.scrollPosition<=1/*	右頁為第一頁，右頁第一頁置頂	*/))
				||firstWebView.loadedReason.equals(LoadedReasonOfWebPage.firstPage)||secondWebView.loadedReason.equals(LoadedReasonOfWebPage.firstPage))
		{
			//電子書第一頁檢測
			Log.e(TAG,"電子書的第一頁");
			// Landscape: the first page is shown on the right.
			if(SCREEN_HEIGHT<SCREEN_WIDTH){
				if((secondWebView.currentPage==1	&&	secondWebView.scrollPosition<=1/*	右頁為第一頁，右頁第一頁置頂	*/)||secondWebView.loadedReason.equals(LoadedReasonOfWebPage.firstPage))
				{
					//右頁為第一頁，以右頁顯示
					//取得目前內容總長度
					secondWebView.currentContentHeight=secondWebView.getTotalContentHeight();
					//將左邊webview移出畫面
					FrameLayout.LayoutParams leftLayoutParameters=((FrameLayout.LayoutParams)firstWebView.getLayoutParams());
					// Places the left view two view-heights above its container, off screen.
					leftLayoutParameters.topMargin=-2*webViewHeight;
					//重置右邊webview捲動位置
					EPubReader.ePubController.setWebViewScrollY(secondWebView, 0);
					scaledBottomChopViewHeight(secondWebView);
				}
				else
				{
					//檢測目前頁面
					scaledBottomChopViewHeight(webView);
				}
			}else{
				//直立閱讀，重置左邊頁面捲動位置
				setWebViewScrollY(firstWebView, 0);
				scaledBottomChopViewHeight(firstWebView);
			}
			//通知按完下一頁(或上一頁、跳頁...)已完成，可開始作動畫
			contentController.onPageChangingFinished();
		}else{
			// The else branch re-enables the first-page check for later loads.
			Log.e(TAG,"不是電子書的第一頁");
			//除了置頂第一頁之外，一般的頁面檢測
			isCheckFirstPageEnabled=true;
			// Portrait dispatches on the left view only; continuous-scroll and none reasons make
			// no call here.
			if(SCREEN_WIDTH<SCREEN_HEIGHT){
				//直立閱讀，圖片頁判定
				if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.nextWebPage)){
					//直接從下一頁直接大幅跳頁
					loadSinglePage.didLoadNewNextPage();
				}
				else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.previousWebPage)){
					//直接從上一頁直接大幅跳頁
					loadSinglePage.didLoadNewPreviousPage();
				}else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.rotation)){
					loadSinglePage.rotation();
				}else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.jumpPage)){
					loadSinglePage.jumpPage();
				}else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.hyperlink)){
					loadSinglePage.hyperlink();
				}
			}else{
				// Next, continuous-next, rotation, jump and hyperlink handlers return whether to
				// skip the right view; previous handlers return nothing, so the right view is
				// always handled after them.
				boolean stopDoubleFlipPages=false;
				//橫向閱讀，圖片頁判定
				if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.nextWebPage)){
					//直接從下一頁直接大幅跳頁
					stopDoubleFlipPages= loadDoublePage.firstWebViewDidLoadNewNextPage();
				}
				else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.nextContinusPage)){
					stopDoubleFlipPages= loadDoublePage.firstWebViewDidLoadContinusNextPage();
				}
				else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.previousWebPage)){
					//直接從上一頁直接大幅跳頁
					loadDoublePage.firstWebViewDidLoadNewPreviousPage();
				}
				else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.previousContinusPage)){
					loadDoublePage.firstWebViewDidLoadContinusPreviousPage();
				}
				else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.rotation)){
					stopDoubleFlipPages=loadDoublePage.rotation();
				}else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.jumpPage)){
					stopDoubleFlipPages=loadDoublePage.jumpPage();
				}else if(firstWebView.loadedReason.equals(LoadedReasonOfWebPage.hyperlink)){
					stopDoubleFlipPages=loadDoublePage.hyperlink();
				}
				
				if(!stopDoubleFlipPages){
					// The right view is dispatched only for the four page-turn reasons; other
					// reasons make no call.
					if(secondWebView.loadedReason.equals(LoadedReasonOfWebPage.nextWebPage)){
						//直接從下一頁直接大幅跳頁
						loadDoublePage.secondWebViewDidLoadNewNextPage();
					}
					else if(secondWebView.loadedReason.equals(LoadedReasonOfWebPage.nextContinusPage)){
						loadDoublePage.secondWebViewDidLoadContinusNextPage();
					}
					else if(secondWebView.loadedReason.equals(LoadedReasonOfWebPage.previousWebPage)){
						//直接從上一頁直接大幅跳頁
						loadDoublePage.secondWebViewDidLoadNewPreviousPage();
					}
					else if(secondWebView.loadedReason.equals(LoadedReasonOfWebPage.previousContinusPage)){
						loadDoublePage.secondWebViewDidLoadContinusPreviousPage();
					}
				}
			}
		}
	}
}
