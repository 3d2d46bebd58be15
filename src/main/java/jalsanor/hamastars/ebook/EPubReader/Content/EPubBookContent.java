/*
 * Builds and sizes the reading area. It holds two EPubContentLoader page views, a top border
 * strip, a screenshot overlay that blocks touches, and a loading spinner placed in the reader's
 * shared progress layout. setSize handles paginated mode (fullScreenType 0): two pages side by
 * side in landscape and one page in portrait. setFullScreenSize fits one view to its content's
 * aspect ratio and may switch the shared mode to two-page (type 2). Both methods write the chosen
 * page size into EPubGlobalValue.webViewWidth and webViewHeight, which other code reads.
 * changeTextSize pushes a new text zoom to the views and then asks the shared content controller
 * to restart its rotation.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jalsanor.hamastars.ebook.EPubReader.Controller.ContentController;
import jalsanor.hamastars.ebook.EPubReader.Controller.EPubController;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubPageList;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubSetting;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class EPubBookContent extends FrameLayout {
	
	private static final String TAG = "EPubBookContent";
	private Context context = null;
    /** 讀取書本內容的WebView */
    public EPubContentLoader firstWebView = null;
    public EPubContentLoader secondWebView = null;
    
    /** 書本控制項目的功能 */
    public EPubController controller = null;
    
    /**控制內容滑動切換頁面的類別*/
    public ContentController contentController = null;
    
    /** 顯示讀取中 */
    private ProgressBar progressCircle = null;
    /**
     * Side margin in pixels, computed in the constructor with the same formula as
     * topAndBottomMargin.
     */
    private int margin = 0;
    
    /** 頂部與底部的間距 */
    public static int topAndBottomMargin=0;
    
    /**頂部邊框*/
    private FrameLayout topBoarder = null;
    private int backgroundColor = Color.WHITE;
    
    /**改變字型大小模式 */
    public EPubReader.TextSizeChangedMode textSizeChangedMode = EPubReader.TextSizeChangedMode.none;
    
    public boolean isZoom = false;
    public boolean hasZoomed = false;
    
    public float originalScale = 1.0f;
    
    /**對岸頁面的截圖*/
    public FrameLayout doublePageScreenShot = null;
    public EPubBookContent(Context context) {
        super(context);
        this.context = context;
        this.setBackgroundColor(backgroundColor);
        
        // Scales 30 by the DPI ratio and the device size factor, divides by 10 and truncates to
        // int; factors multiplying to 10 give 30 px.
        margin = (int) (30.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize(context) / 10.0);
        // The field is static, so each new instance overwrites the value that every instance and
        // other classes read.
        topAndBottomMargin = (int) (30.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize(context) / 10.0);
        firstWebView = new EPubContentLoader(context);
        // Child order sets drawing order: the two page views first, then the top border over them,
        // then the screenshot overlay on top of all.
        this.addView(firstWebView);
        secondWebView = new EPubContentLoader(context);
        this.addView(secondWebView);
        
        topBoarder = new FrameLayout(context);
        topBoarder.setBackgroundColor(backgroundColor);

        // The border is full width and topAndBottomMargin tall, and it sits at the top because no
        // gravity is given.
        FrameLayout.LayoutParams topBoarderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,topAndBottomMargin);
        this.addView(topBoarder,topBoarderParams);
        
        doublePageScreenShot = new FrameLayout(context);
        LayoutParams screenShotParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(doublePageScreenShot, screenShotParams);
        doublePageScreenShot.setVisibility(View.GONE);
        // Returning true consumes every touch, so while the overlay is visible the page views
        // beneath it receive none.
        doublePageScreenShot.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        float[] ratio = CheckDeviceLayout.scaledRatioOfView(1, 1, EPubReader.SCREEN_WIDTH ,EPubReader.SCREEN_HEIGHT);
        
        progressCircle = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);

        // The spinner is 50 by 50 scaled by ratio[1]. It goes into EPubReader.progressCircleLayout
        // rather than this layout, so that layout must exist before construction.
        FrameLayout.LayoutParams progresLayoutParams = new FrameLayout.LayoutParams((int) (50 * ratio[1]), (int) (50 * ratio[1]));
        progresLayoutParams.gravity = Gravity.CENTER;
        // add this view to screen view
        EPubReader.progressCircleLayout.addView(progressCircle,progresLayoutParams);
    }
    
    public void setSize(){
    	// Page views are laid out here only in paginated mode; in full-screen types they keep what
    	// setFullScreenSize gave them. The seek bar below is resized in every mode.
    	if(EPubGlobalValue.fullScreenType == 0){
	    	topBoarder.setVisibility(View.VISIBLE);
	    	firstWebView.setVisibility(View.VISIBLE);
	    	

	    	if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) {
				
	    		// In landscape each page gets half the screen minus two margins. With width 2000,
	    		// height 1200 and margin 30, each page is 940 by 1140.
	    		EPubGlobalValue.webViewWidth = EPubReader.SCREEN_WIDTH / 2 - (margin * 2);
				EPubGlobalValue.webViewHeight = EPubReader.SCREEN_HEIGHT - topAndBottomMargin * 2;
				
				/*設定LayoutParams*/
				//-----------------------------------------------------------------------------------------------------
				FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth,EPubGlobalValue.webViewHeight);
				// The offset is two thirds of the double margin (30*2*2/3 = 40). With the numbers
				// above, the left page spans 40 to 980 and the right page spans 1020 to 1960,
				// leaving a 40 px gap in the middle.
				firstParams.leftMargin = margin * 2 * 2 /3;
				firstParams.topMargin  = topAndBottomMargin;
				
				FrameLayout.LayoutParams firstContentParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
				firstContentParams.gravity = Gravity.CENTER;

				FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth,EPubGlobalValue.webViewHeight);
				secondParams.gravity = Gravity.RIGHT;
				secondParams.rightMargin = margin * 2 * 2 /3;
				secondParams.topMargin  = topAndBottomMargin;
				
				FrameLayout.LayoutParams secondContentParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
				secondContentParams.gravity = Gravity.CENTER;
				
				// The preload container is as tall as PRELOAD_WEBVIEW_NUM pages stacked.
				FrameLayout.LayoutParams preLoaderParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight * EPubSetting.PRELOAD_WEBVIEW_NUM);
				//-----------------------------------------------------------------------------------------------------
				
				/*設定Container*/
				if( firstWebView.isWebViewLayoutChanged == false && firstWebView.contentContainer.getLayoutParams().width != firstContentParams.width){
					firstWebView.setLayoutParams(firstParams);
			        firstWebView.contentContainer.setLayoutParams(firstContentParams);
			        firstWebView.preLoaderContainer.setLayoutParams(preLoaderParams);
			        
				}
				
				if( secondWebView.isWebViewLayoutChanged == false && secondWebView.contentContainer.getLayoutParams().width != secondContentParams.width){
					secondWebView.setLayoutParams(secondParams);
	        		secondWebView.contentContainer.setLayoutParams(secondContentParams);
	        		secondWebView.preLoaderContainer.setLayoutParams(preLoaderParams);
				}
				
				secondWebView.setVisibility(View.VISIBLE);
			}else{
				// In portrait there is one page, the screen width minus two margins; the loader
				// fills the width and its content container is centered inside it.
				EPubGlobalValue.webViewWidth = EPubReader.SCREEN_WIDTH - (margin * 2);
				EPubGlobalValue.webViewHeight = EPubReader.SCREEN_HEIGHT - (topAndBottomMargin * 2);
				if( firstWebView.isWebViewLayoutChanged == false && firstWebView.contentContainer.getLayoutParams().width != EPubGlobalValue.webViewWidth){
					
					FrameLayout.LayoutParams contentLayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, EPubGlobalValue.webViewHeight);
					contentLayerParams.gravity = Gravity.CENTER_HORIZONTAL;
					contentLayerParams.topMargin =  topAndBottomMargin;			
					firstWebView.setLayoutParams(contentLayerParams);
					
					FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth,EPubGlobalValue.webViewHeight);
					contentParams.gravity = Gravity.CENTER;
					firstWebView.contentContainer.setLayoutParams(contentParams);
					
					FrameLayout.LayoutParams preLoaderParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth,EPubGlobalValue.webViewHeight* EPubSetting.PRELOAD_WEBVIEW_NUM);
					firstWebView.preLoaderContainer.setLayoutParams(preLoaderParams);
					
				}
	    		
				// GONE, unlike INVISIBLE, frees the space, leaving the first view as the only page
				// in portrait.
				secondWebView.setVisibility(View.GONE);
			}
    	}
    	
    	FrameLayout.LayoutParams seekBarParams     = new FrameLayout.LayoutParams(EPubReader.SCREEN_WIDTH, FrameLayout.LayoutParams.WRAP_CONTENT);
		seekBarParams.gravity = Gravity.BOTTOM;
		EPubReader.seekBarLayout.setLayoutParams(seekBarParams);
    	
    }
    
    
    /**縮放成整張顯示的大小*/
	@SuppressWarnings("deprecation")
	public void setFullScreenSize(EPubContentLoader webView){
		Log.e("setFullScreenSize","設定全畫面顯示時的網頁大小");

		
		/*若橫式顯示*/
		if(EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT){
			// In landscape the content's aspect ratio is fitted to the screen height and capped at
			// the screen width, using integer math. For a 2000 by 1200 screen and 600 by 800
			// content, width is min(900, 2000) = 900 and height is 1200. Content width and height
			// must be non-zero.
			EPubGlobalValue.webViewWidth = Math.min( EPubReader.SCREEN_HEIGHT * webView.webViewContentWidth / webView.webViewContentHeight, EPubReader.SCREEN_WIDTH );
			EPubGlobalValue.webViewHeight = EPubGlobalValue.webViewWidth * webView.webViewContentHeight / webView.webViewContentWidth;
			
			// Two such pages fit (1800 <= 2000), so the shared mode switches to two-page;
			// otherwise the mode is left unchanged.
			if((EPubGlobalValue.webViewWidth * 2) <= EPubReader.SCREEN_WIDTH){
				EPubGlobalValue.fullScreenType = 2;
			}
	    //顯示單頁	
		}else{
		    // In portrait the content is fitted to the screen width and capped at the screen
		    // height.
		    EPubGlobalValue.webViewHeight = Math.min( EPubReader.SCREEN_WIDTH * webView.webViewContentHeight / webView.webViewContentWidth, EPubReader.SCREEN_HEIGHT );
		    EPubGlobalValue.webViewWidth = EPubGlobalValue.webViewHeight * webView.webViewContentWidth / webView.webViewContentHeight;
		}
		
		// Type 1 shows only this view, with its content centered, and hides the second view.
		if(EPubGlobalValue.fullScreenType == 1){
			secondWebView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
			webViewParams.gravity = Gravity.CENTER;
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			webView.contentContainer.setLayoutParams(webViewParams);
			webView.bottomChopView.setVisibility(View.GONE);
			
		}else if(EPubGlobalValue.fullScreenType == 2){

			FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
			
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			webView.setVisibility(View.VISIBLE);
			if(webView.equals(firstWebView)){
				// Places the left page's right edge at the screen center; in the example, 1000 -
				// 900 = 100 px.
				webViewParams.leftMargin = EPubReader.SCREEN_WIDTH / 2 - EPubGlobalValue.webViewWidth;
				// On page 1 the left view is made INVISIBLE, so it keeps its layout slot while
				// showing nothing.
				if(webView.currentPage == 1){
					webView.setVisibility(View.INVISIBLE);
				}
			}else{
				webViewParams.gravity = Gravity.RIGHT;
				webViewParams.rightMargin = EPubReader.SCREEN_WIDTH / 2 - EPubGlobalValue.webViewWidth;
				// The right view is hidden when the left view already holds the last entry of the
				// page URL list.
				if(firstWebView.currentPage == EPubReader.ePubBookProperty.getPageUrlList().size()){
					webView.setVisibility(View.INVISIBLE);
				}
			}
			webView.contentContainer.setLayoutParams(webViewParams);
		}
		
		webView.bottomChopView.setVisibility(View.GONE);
		// Full-screen pages use a text zoom of 100 on these three views, whatever
		// EPubGlobalValue.textSizeScale holds.
		webView.forwardContent.getSettings().setTextZoom(100);
		webView.content.getSettings().setTextZoom(100);
		webView.backwardContent.getSettings().setTextZoom(100);
		//依這個webView目前的頁碼更新進度列
		if(webView.equals(firstWebView)){
			
			topBoarder.setVisibility(View.GONE);
			
			// Progress is the book-wide number of the first page of the current content: the page
			// counts of all earlier entries plus one. For example, currentPage 3 with
			// totalPageArray starting 5, 4 gives 5 + 4 + 1 = 10.
			int allPageinThisContent = 0;
			for(int i=1;i<webView.currentPage;i++){
				allPageinThisContent += EPubReader.ePubPageList.totalPageArray[i-1];
			}
			allPageinThisContent ++;
			EPubReader.pageSeekBar.setProgress(allPageinThisContent);
			EPubReader.seekBarPageView.setText(EPubReader.ePubPageList.seekBarTextFormat(allPageinThisContent) + " / " + EPubPageList.totalPage) ;
			
		}
	}
	
	public void changeTextSize(int zoom){
		
		// A zoom equal to the current scale counts as zoomIn.
		if(zoom < EPubGlobalValue.textSizeScale){
			textSizeChangedMode = EPubReader.TextSizeChangedMode.zoomOut;
		}else{
			textSizeChangedMode = EPubReader.TextSizeChangedMode.zoomIn;
		}
		
		EPubGlobalValue.textSizeScale = zoom;
		// Only the first view's preLoader is updated at once, on the caller's thread; the other
		// views follow about 50 ms later.
		firstWebView.preLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
                ((Activity)context).runOnUiThread(new Runnable(){
                	@Override
                	public void run() {
				firstWebView.content.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				firstWebView.backwardPreLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				firstWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				// The second view's loaders are updated only in landscape, the only case where
				// setSize shows that view.
				if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) {
					secondWebView.preLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
					secondWebView.content.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
					secondWebView.backwardPreLoader.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
					secondWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
				}
                		
                		// Runs after every zoom is set, and targets the static
                		// EPubReader.contentController, not this instance's contentController
                		// field.
                		EPubReader.contentController.startRotation();
						
					}
                });
			}
		}).start();
	}
	
}
