/*
 * Runs a full-screen e-book reader screen and keeps its views, controllers and book data in public
 * static fields that other classes reach through this class. onCreate stacks the layers on one
 * FrameLayout in this order: a background touch layer, a foreground touch layer holding the book
 * content, a progress overlay that swallows touches, a hidden page list, a hidden seek-bar strip
 * and the toolbar. It then wires the content to the controllers and loads the first page when the
 * book has page URLs. Releasing the seek bar turns a book page number into a web page plus a
 * scroll offset before asking the controllers to jump. A rotation re-measures the screen and lays
 * out the content and toolbar again, and onDestroy stops background work and blanks all six web
 * views.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubBookContent;
import jalsanor.hamastars.ebook.EPubReader.Controller.ContentController;
import jalsanor.hamastars.ebook.EPubReader.Controller.EPubBookTouchEvent;
import jalsanor.hamastars.ebook.EPubReader.Controller.EPubController;
import jalsanor.hamastars.ebook.EPubReader.Controller.LoadDoublePage;
import jalsanor.hamastars.ebook.EPubReader.Controller.LoadSinglePage;
import jalsanor.hamastars.ebook.EPubReader.Loader.TableOfContentParser;
import jalsanor.hamastars.ebook.EPubReader.ToolBar.EPubToolBar;
import jalsanor.hamastars.ebook.EPubReader.View.EPubTableOfContent;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class EPubReader extends Activity{
	private static final String TAG = "EPubReader";
	/**
	 * Set by setScreenSize in onCreate and again on every configuration change; width greater than
	 * height is the landscape test used by the seek bar.
	 */
	public static int SCREEN_WIDTH = 0; 
	public static int SCREEN_HEIGHT = 0;
	public static FrameLayout baseLayout = null;
	private static Context context = null;
	public static EPubToolBar ePubToolBar = null;
	public static EPubBookProperty ePubBookProperty = null;
	public static EPubBookContent ePubBookContent = null;
	public static EPubBookTouchEvent ePubBookTouchEvent = null, ePubBackgroundTouchEvent = null;
	public static EPubPageList ePubPageList = null;
	public static EPubTableOfContent ePubTableOfContent = null;
	public static EPubHtmlParser ePubHtmlParser = null;
	public static EPubController ePubController = null;
	public static ContentController contentController = null;
	public static LoadSinglePage loadSinglePage = null;
	public static LoadDoublePage loadDoublePage = null;
	public static SeekBar pageSeekBar = null;
	public static TextView seekBarPageView = null;
	public static LinearLayout seekBarLayout = null;
	public static FrameLayout progressCircleLayout = null;
	/**
	 * 1-based page inside the target web page, written by onStopTrackingTouch and used to derive
	 * the scroll offset.
	 */
	private int remainingBookPageOfAWebPage = 0; 

	private OnSeekBarChangeListener pageSeekBarChangeListener = new OnSeekBarChangeListener(){

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			int loadedBookPage = 0;
			int loadedWebPage = 0;
			int progressPage = pageSeekBar.getProgress();
			int sumOfTotalPageArray = 0;
			int totalPageArraySize = ePubPageList.totalPageArray.length;
			
			// in landscape double-page mode, jump to the left page of a spread
			if(SCREEN_WIDTH>SCREEN_HEIGHT && EPubGlobalValue.fullScreenType!=1 ){
				// A spread starts on an even page, so an odd page above 1 steps back by one: 5
				// becomes 4, while 1 stays 1.
				if(progressPage%2==1 && progressPage>1){
					progressPage--;
				}				
			}		
			// Walks the per-web-page page counts until the running sum reaches the chosen page.
			// With counts {3,4,5} and page 6: at i=0 the sum is 3, which is under 6, so 3 pages
			// count as passed; at i=1 the sum is 7, so the loop stops with web page 2 and page
			// 6-3=3 inside it. With an empty array the web page stays 0.
			for(int i=0; i<totalPageArraySize; i++){
				loadedWebPage = i+1;
				remainingBookPageOfAWebPage = progressPage - loadedBookPage;

				sumOfTotalPageArray += ePubPageList.totalPageArray[i];
				
				if(progressPage<=sumOfTotalPageArray){
					break;
				}
				else{
					loadedBookPage = sumOfTotalPageArray;
				}
			}
			EPubGlobalValue.firstWebView.setCurrentPage(loadedWebPage);
			// Each page inside a web page is one webViewHeight further down, so page 3 scrolls by
			// 2 heights. The max keeps page 1, and a progress of 0 (remaining 0), from giving a
			// negative offset.
			EPubGlobalValue.firstWebView.scrollPosition = Math.max(0,(remainingBookPageOfAWebPage-1)*EPubGlobalValue.webViewHeight);

			if(EPubGlobalValue.fullScreenType==2){
				contentController.onPageChangingStarted(ChangePageReason.jumpPage);
				// A seek bar at page 1 loads web page 0 instead of the index found above.
				loadedWebPage = pageSeekBar.getProgress()==1 ? 0 : loadedWebPage;
				loadDoublePage.loadFullScreenPage(loadedWebPage);
			}
			else{
				// The target web page and scroll position have already been stored on firstWebView
				// at this point.
				contentController.startJumpPage();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			// The label shows the formatted progress over the total page count while the thumb is
			// held.
			seekBarPageView.setText(ePubPageList.seekBarTextFormat(pageSeekBar.getProgress())+" / "+EPubPageList.totalPage);
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			seekBarPageView.setText(ePubPageList.seekBarTextFormat(pageSeekBar.getProgress())+" / "+EPubPageList.totalPage);
			// Progress 0 is pushed back to 1, so the bar never rests on page 0. The setProgress
			// call enters this listener once more with progress 1.
			if(pageSeekBar.getProgress()==0){
				pageSeekBar.setProgress(1);
			}
		}
		
	};

	
	public enum TextSizeChangedMode{
		none, zoomIn, zoomOut
	}
	public enum ChangePageReason{
		nextPage, previousPage, jumpPage, rotation
	}
	public enum LoadedReasonOfWebPage{
		none, firstPage, nextWebPage, previousWebPage, nextContinusPage, previousContinusPage,
		rotation, jumpPage, hyperlink
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
        // Android requires window features to be requested before setContentView, which comes
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        // EPubSetting.initial also sets textSizeScale. It is set again after
        // EPubGlobalValue.initial runs, so the device-dependent default is the value that stands.
        EPubSetting.initial(context);
		
		baseLayout = new FrameLayout(this);
		baseLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		baseLayout.setBackgroundColor(Color.WHITE);
		setContentView(baseLayout);

		// Screen size must be known before the controllers and views below are created.
		setScreenSize();
		EPubGlobalValue.initial();
		EPubGlobalValue.textSizeScale = EPubSetting.DEFAULT_TEXT_SIZE_SCALE;
		
		// The stored button version defaults to 1 and picks the toolbar panel colour. Any other
		// stored value leaves toolBarPanelColorString unchanged.
		GlobalSetting.toolBarButtonVersion = this.getSharedPreferences(Config.sharedPreferenceName,
				Activity.MODE_PRIVATE).getInt("toolBarButtonVersion", 1);
		if(GlobalSetting.toolBarButtonVersion==1){
			GlobalSetting.toolBarPanelColorString = "#B2000000";
		}
		else if(GlobalSetting.toolBarButtonVersion==2){
			GlobalSetting.toolBarPanelColorString = "#3d3d3d";
		}
		else if(GlobalSetting.toolBarButtonVersion==3){
			GlobalSetting.toolBarPanelColorString = "#d3d3d3";
		}

		// A FrameLayout draws later children on top, so the add order here fixes the stacking: the
		// background touch layer (flag true) sits below the foreground one (flag false).
		ePubBackgroundTouchEvent = new EPubBookTouchEvent(context, true);
		ePubBackgroundTouchEvent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		baseLayout.addView(ePubBackgroundTouchEvent);
		

		ePubBookTouchEvent = new EPubBookTouchEvent(context, false);
		ePubBookTouchEvent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		baseLayout.addView(ePubBookTouchEvent);
		
		//show progress circle first
		progressCircleLayout = new FrameLayout(this);
		FrameLayout.LayoutParams progressCircleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
  
		baseLayout.addView(progressCircleLayout, progressCircleLayoutParams);
		progressCircleLayout.setVisibility(View.VISIBLE);
		progressCircleLayout.bringToFront();
		// While the overlay is visible it consumes every touch, so nothing beneath it reacts
		// during loading.
		progressCircleLayout.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
			
		});
		
		ePubBookContent = new EPubBookContent(context);
		ePubBookContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// The content is a child of the foreground touch layer, not of baseLayout, so that layer
		// sees touches around it.
		ePubBookTouchEvent.addView(ePubBookContent);
		
		ePubBookProperty = new EPubBookProperty();
		Bundle bundle = getIntent().getExtras();
		// Without a filePath extra nothing is read, and loading the first page below depends on
		// the page URL list being non-empty.
		if(bundle!=null && bundle.containsKey("filePath")){
			ePubBookProperty.setBookFolderPath(bundle.getString("filePath"));
			ePubBookProperty.setPageUrlList(bundle.getString("filePath"));

			// A failure to parse the table of contents is printed and ignored, so tocResult keeps
			// whatever value it already had.
			try {
				ePubBookProperty.tocResult = TableOfContentParser.getToc();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		ePubPageList = new EPubPageList(context);
		ePubPageList.setVisibility(View.INVISIBLE);
		baseLayout.addView(ePubPageList);
		
		seekBarLayout = new LinearLayout(context);
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout.addView(seekBarLayout);
		
		seekBarPageView = new TextView(context);
		
		seekBarPageView.setBackgroundColor(Color.BLACK);
		seekBarPageView.setTextColor(Color.WHITE);
    	seekBarPageView.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 22.0F));
    	
        seekBarPageView.setGravity(Gravity.CENTER);
		seekBarLayout.addView(seekBarPageView);
		
		// The strip is raised above the earlier layers but stays hidden until it is shown
		// elsewhere.
		seekBarLayout.bringToFront();
		seekBarLayout.setVisibility(View.GONE);
		
		pageSeekBar = new SeekBar(context);
		
		pageSeekBar.setBackgroundColor(Color.BLACK);
		pageSeekBar.setOnSeekBarChangeListener(pageSeekBarChangeListener);
		pageSeekBar.setProgress(0);
		pageSeekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		seekBarLayout.addView(pageSeekBar);
		// measure(0, 0) is an unspecified measure, which gives the seek bar's natural height so
		// the page label can be made exactly as tall.
		pageSeekBar.measure(0, 0);
		seekBarPageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,pageSeekBar.getMeasuredHeight()));

		ePubHtmlParser = new EPubHtmlParser(context);
		ePubController = new EPubController(context);
		contentController = new ContentController(context);
		loadSinglePage = new LoadSinglePage(context);
		loadDoublePage = new LoadDoublePage(context);
		
		// Added last, so the toolbar starts above every other layer.
		ePubToolBar = new EPubToolBar(context);
		baseLayout.addView(ePubToolBar);

		// This wiring has to happen before loadFirstPage, and the shared web view references must
		// be set before any seek or rotation handler reads them.
		ePubBookContent.controller = ePubController;
		ePubBookContent.contentController = contentController;
		EPubGlobalValue.firstWebView = ePubBookContent.firstWebView;
		EPubGlobalValue.secondWebView = ePubBookContent.secondWebView;
		
		if(ePubBookProperty.getPageUrlList().size()>0){
			contentController.loadFirstPage();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		DebugMessage.functionLog(TAG, "onConfigurationChanged");
		
		// The new screen size is taken before the content is resized and the rotation page change
		// starts.
		setScreenSize();
		ePubBookContent.setSize();
		contentController.startRotation();

		
		// The second web view's height flag is cleared only after the rotation has been started.
		EPubGlobalValue.secondWebView.isWebViewHeightChanged = false;
		
		ePubToolBar.setLayout();
		
		ePubPageList.restartHandler();
		
	}
	
	private void setScreenSize(){
		int[] size = Utility.getScreenSize(context);
		SCREEN_WIDTH = size[0];
		SCREEN_HEIGHT = size[1];
	}
	/**
	 * Brings the overlay back on top, because views added after onCreate would otherwise draw
	 * above it.
	 */
	public static void showProgressCircle(){
		progressCircleLayout.setVisibility(View.VISIBLE);
		progressCircleLayout.bringToFront();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the page-list thread and the parser's run flag first, then loads about:blank into
		// each of the six web views to drop their page content.
		ePubPageList.distoryThread();
		ePubHtmlParser.run = false;
		ePubTableOfContent = null;
		
		EPubGlobalValue.firstWebView.forwardContent.loadUrl("about:blank");
		EPubGlobalValue.firstWebView.content.loadUrl("about:blank");
		EPubGlobalValue.firstWebView.backwardContent.loadUrl("about:blank");
		EPubGlobalValue.secondWebView.forwardContent.loadUrl("about:blank");
		EPubGlobalValue.secondWebView.content.loadUrl("about:blank");
		EPubGlobalValue.secondWebView.backwardContent.loadUrl("about:blank");

	}

}
