/*
 * Builds and resizes the view stack that shows the book's pages: a page-turn effect view (only
 * when Config.showPageTurnEffect), a screenshot view, optional empty side layers, and PageLayer,
 * which holds either one singlePage container or a leftPage/rightPage pair plus an optional
 * cross-page board. initialParams runs in the constructor and derives the layout size and the
 * even-numbered proportional page sizes; initial() then adds the children and hands over to
 * Main.controller.InitialChangeMode. ChangeMode rebuilds the page containers for a mode, while
 * ChangeModeUpdate reuses them. The reSizeBook methods scale the shared LayoutParams objects in
 * place, then push the new sizes to loaded motherboards and the screenshot view.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.PageTurnEffrect;
import jalsanor.hamastars.ebook.TwoDScrollView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.ScreenshotView;

public class PageCurlMotherBoardContainer extends RelativeLayout implements MotherBoardContainer {

	/**
	 * Tag used for this class's log lines, including the scroll target logged by the zooming
	 * reSizeBook.
	 */
	String DEV = "PageCurlMotherBoardContainer";

	
	/**
	 * Parent of singlePage, leftPage, rightPage and crossPageMotherBoard; it is created in
	 * initial(), so every page method needs initial() to have run first.
	 */
	public RelativeLayout PageLayer;
	/**
	 * Holds the MotherBoard in single-page modes; it stays null until ChangeMode or
	 * ChangeModeUpdate first runs for a single-page mode.
	 */
	public RelativeLayout singlePage;	
	/**
	 * Page size that keeps the motherboard aspect ratio inside the layout; initialParams rounds
	 * both values down to even numbers.
	 */
	private int singlePageProportionalWidth,singlePageProportionalHeight;
	/**
	 * Equal to the proportional size when Config.singlePageProportional is set, otherwise the full
	 * layout size; getOriginWidth/Height and getContainWidth/Height return these.
	 */
	private int singlePageOriginWidth,singlePageOriginHeight;
	public RelativeLayout.LayoutParams singlePageParams;
	
	public RelativeLayout leftPage, rightPage;	
	public LayoutParams leftPageLayoutParams, rightPageLayoutParams;

	/**
	 * Stays true until initial() returns; initialComplete reports the opposite.
	 */
	private boolean FilstInitial = true;
	public CrossPageMotherBoard crossPageMotherBoard;
	public RelativeLayout.LayoutParams crossPageMotherBoardParams;

	public RelativeLayout.LayoutParams pageTurnEffrectParams;
	private int doublePageProportionalWidth,doublePageProportionalHeight;
	private int doublePageOriginWidth,doublePageOriginHeight;
	/**
	 * Ratio last passed to a reSizeBook method; reStore compares it with exactly 1.0 to decide
	 * whether to reset the zoom.
	 */
	public double scaleRatio = 1.0f;
	/**
	 * Only stored and returned through getLastScaleRatio and setLastScaleRatio here.
	 */
	public double lastScaleRatio = 1.0f;

	/**
	 * toolBarSize starts at 50 and is replaced by Config.topToolBarHeight in a random-question
	 * leader exam; LayoutWidth and LayoutHeight are the full area this container fills.
	 */
	int LayoutWidth, LayoutHeight,toolBarSize = 50;
	
	public RelativeLayout.LayoutParams screenshotViewParams;
	public RelativeLayout leftEmptyLayer, rightEmptyLayer;
	public RelativeLayout.LayoutParams leftEmptyLayerParams, rightEmptyLayerParams;	
	/**
	 * Width of the blank strip on each side of a centred page, which equals the page's left
	 * margin.
	 */
	private int leftEmptyWidth, rightEmptyWidth;

	/**
	 * Built in initial() when Config.motherboardContainerLayoutFix is set; its width is the
	 * proportional page width that getLayerWidth returns.
	 */
	public LayoutParams PageLayerParams;


	/**
	 * This view's own params. Only the one that matches TwoDScrollView's superclass is ever
	 * created; its width and height are the book size reported by getMotherboardWidth/Height, and
	 * its margins place the book when it is offset.
	 */
	public RelativeLayout.LayoutParams relativeLayoutParams;
	public FrameLayout.LayoutParams frameLayoutParams;
		
	/**
	 * initialParams must run before the params are created, because it fills in LayoutWidth and
	 * LayoutHeight.
	 */
	public PageCurlMotherBoardContainer(Context c,ScreenshotView screenshotView) {
		super(c);
		activity = c;
		
		// This instance is only inspected for its class. Whether TwoDScrollView extends
		// FrameLayout decides which LayoutParams type this view uses, here and in every sizing
		// method below.
		scrollViewForChecked = new TwoDScrollView(c);
		
		initialParams();		
		
		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			frameLayoutParams = new FrameLayout.LayoutParams(LayoutWidth, LayoutHeight);
			
			// Calls the superclass directly so the RelativeLayout setter is used even though
			// setVisibility and other members are overridden here.
			super.setLayoutParams(frameLayoutParams);
		}else{
			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
			
			super.setLayoutParams(relativeLayoutParams);
		}
		
		this.screenshotView = screenshotView;
	}

	ScreenshotView  screenshotView = null;
	
	
	@Override
	public int getParamsLeft(){
		// pageTurnEffrectParams is created only in initial() and only when
		// Config.showPageTurnEffect is set, so this needs both.
		return pageTurnEffrectParams.leftMargin;
	}
	
	@Override
	public int getLayerWidth(){
		// With the layout fix, returns the width given to the page column; otherwise returns this
		// view's measured width, which is 0 before the first layout pass.
		if (Config.motherboardContainerLayoutFix){
			return PageLayerParams.width;
		}else{
			return super.getWidth();
		}
	}

	@Override
	public int getLayoutWidth(){
		return LayoutWidth;
	}

	@Override	
	public int getLayoutHeight(){
		return LayoutHeight;
	}

	private TwoDScrollView scrollViewForChecked = null;
	
	/**
	 * On tablets the system bar height is taken off the screen height. On other platforms the full
	 * screen height is used, and a random-question leader exam also sets Config.systemBarHeight to
	 * 0 globally. It is called again on configuration changes, so all derived sizes follow the new
	 * screen.
	 */
	public void initialParams(){
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			if (GlobalSetting.isRandomQuestion && Config.isLeaderExam){
				toolBarSize = Config.topToolBarHeight;
			}
			LayoutWidth = Config.ScreenWidth;
			LayoutHeight = Config.ScreenHeight-Config.systemBarHeight;
		} else {
			if (GlobalSetting.isRandomQuestion && Config.isLeaderExam){
				toolBarSize = Config.topToolBarHeight;
				Config.systemBarHeight = 0 ;
			}
			LayoutWidth = Config.ScreenWidth;
			LayoutHeight = Config.ScreenHeight;
		}
		
		Log.d("abccc", DEV + " LayoutHeight=" + LayoutHeight);
		
		// Example: a 1280x753 layout and a 768x1024 board give scaleVertical 753/1024 ≈ 0.7354 and
		// scaleHorizontal 1280/1536 ≈ 0.8333. The smaller value wins, so the width is 1536×0.7354
		// = 1129.5 → 1129, trimmed to 1128, and the height is 753, trimmed to 752.
		if (Config.doublePageProportional) {
			double scaleVertical = (double) LayoutHeight
					/ Main.motherBoardHeight;
			// The 2.0 literal makes this a double division: two pages sit side by side, so the
			// width has to hold twice the board width.
			double scaleHorizontal = LayoutWidth
					/ (Main.motherBoardWidth * 2.0);
			double Scale = Math.min(scaleVertical, scaleHorizontal);
			doublePageProportionalWidth = (int) (Main.motherBoardWidth * 2 * Scale);
			// Even values split exactly into two halves for leftPage and rightPage; 1128 gives two
			// pages of 564 pixels.
			if (doublePageProportionalWidth % 2 == 1){
				doublePageProportionalWidth--;
			}
			doublePageProportionalHeight = (int) (Main.motherBoardHeight * Scale);
			if (doublePageProportionalHeight % 2 == 1){
				doublePageProportionalHeight--;
			}

			doublePageOriginWidth = doublePageProportionalWidth;
			doublePageOriginHeight = doublePageProportionalHeight;			

		} else {
			doublePageOriginWidth = LayoutWidth;
			doublePageOriginHeight = LayoutHeight;
		}
		
		// Same fit for one page. Example: a 1536x1024 layout and a 768x1024 board give scale
		// min(1.0, 2.0) = 1, so the page is 768x1024 and initial() centres it with 384-pixel
		// margins.
		if (Config.singlePageProportional) {
			double scaleVertical = (double) LayoutHeight
					/ Main.motherBoardHeight;
			double scaleHorizontal = (double) LayoutWidth
					/ Main.motherBoardWidth;
			double Scale = Math.min(scaleVertical, scaleHorizontal);
			singlePageProportionalWidth = (int) (Main.motherBoardWidth * Scale);
			if (singlePageProportionalWidth % 2 == 1){
				singlePageProportionalWidth--;
			}
			singlePageProportionalHeight = (int) (Main.motherBoardHeight * Scale);
			if (singlePageProportionalHeight % 2 == 1){
				singlePageProportionalHeight--;
			}
			singlePageOriginWidth = singlePageProportionalWidth;
			singlePageOriginHeight = singlePageProportionalHeight;
			
		} else {
			singlePageOriginWidth = LayoutWidth;
			singlePageOriginHeight = LayoutHeight;
		}
	}

	public double getLastScaleRatio(){
		return lastScaleRatio;
	}
	
	/**
	 * Stores the value only; nothing in this class reads it except getLastScaleRatio.
	 */
	public void setLastScaleRatio(double zoomDataArraySliceX){
		lastScaleRatio = zoomDataArraySliceX;
	}
	
	@Override
	public boolean initialComplete() {
		return !FilstInitial;
	}

	/**
	 * Children are added bottom to top, because RelativeLayout draws later children over earlier
	 * ones: the effect view, then the screenshot view, then the empty layers and PageLayer. Run it
	 * once only, since adding screenshotView a second time would throw for a view that already has
	 * a parent.
	 */
	@Override
	public void initial() {	
		
		if (Config.showPageTurnEffect) {
			// Double-page sizing applies when the configured start mode is doublePage or the
			// controller is already in doublePageExam.
			if (Config.initialPlayMode == PlayMode.doublePage
					|| Main.controller.playMode == PlayMode.doublePageExam) {
				if (Config.doublePageProportional) {
					Main.controller.pageTurnEffrect = new PageTurnEffrect(
							activity);
					pageTurnEffrectParams = new RelativeLayout.LayoutParams(
							doublePageProportionalWidth,
							doublePageProportionalHeight);
					// The margins centre the effect view. With the 1280x753 example the left
					// margin is (1280-1128)/2 = 76 and the top margin is (753-752)/2 = 0.
					pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
					this.addView(Main.controller.pageTurnEffrect,
							pageTurnEffrectParams);

					screenshotViewParams = new RelativeLayout.LayoutParams(
							doublePageProportionalWidth,
							doublePageProportionalHeight);
					screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
					this.addView(screenshotView, screenshotViewParams);
					// Both blank strips match the centring margin, 76 pixels in the example above.
					leftEmptyWidth = rightEmptyWidth = pageTurnEffrectParams.leftMargin;
				} else {
					Main.controller.pageTurnEffrect = new PageTurnEffrect(
							activity);
					pageTurnEffrectParams = new RelativeLayout.LayoutParams(
							LayoutWidth, LayoutHeight);
					this.addView(Main.controller.pageTurnEffrect,
							pageTurnEffrectParams);

					screenshotViewParams = new RelativeLayout.LayoutParams(
							LayoutWidth, LayoutHeight);
					this.addView(screenshotView, screenshotViewParams);
				}
			} else {
				if (Config.singlePageProportional) {
					Main.controller.pageTurnEffrect = new PageTurnEffrect(
							activity);
					pageTurnEffrectParams = new RelativeLayout.LayoutParams(
							singlePageProportionalWidth,
							singlePageProportionalHeight);
					pageTurnEffrectParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
					this.addView(Main.controller.pageTurnEffrect,
							pageTurnEffrectParams);

					screenshotViewParams = new RelativeLayout.LayoutParams(
							singlePageProportionalWidth,
							singlePageProportionalHeight);
					screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
					screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
					this.addView(screenshotView, screenshotViewParams);
					leftEmptyWidth = rightEmptyWidth = pageTurnEffrectParams.leftMargin;
				} else {
					Main.controller.pageTurnEffrect = new PageTurnEffrect(
							activity);
					pageTurnEffrectParams = new RelativeLayout.LayoutParams(
							LayoutWidth, LayoutHeight);
					this.addView(Main.controller.pageTurnEffrect,
							pageTurnEffrectParams);

					screenshotViewParams = new RelativeLayout.LayoutParams(
							LayoutWidth, LayoutHeight);
					this.addView(screenshotView, screenshotViewParams);
				}
			}
		} else {
			if (Config.initialPlayMode == PlayMode.doublePage
					|| Main.controller.playMode == PlayMode.doublePageExam) {
				if (Config.doublePageProportional) {

					screenshotViewParams = new RelativeLayout.LayoutParams(
							doublePageProportionalWidth,
							doublePageProportionalHeight);
					screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
					this.addView(screenshotView, screenshotViewParams);
					leftEmptyWidth = rightEmptyWidth = screenshotViewParams.leftMargin;
				} else {
					screenshotViewParams = new RelativeLayout.LayoutParams(
							LayoutWidth, LayoutHeight);
					this.addView(screenshotView, screenshotViewParams);
				}
			} else {
				if (Config.singlePageProportional) {
					screenshotViewParams = new RelativeLayout.LayoutParams(
							singlePageProportionalWidth,
							singlePageProportionalHeight);
					screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
					screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
					this.addView(screenshotView, screenshotViewParams);
					leftEmptyWidth = rightEmptyWidth = screenshotViewParams.leftMargin;
				} else {
					screenshotViewParams = new RelativeLayout.LayoutParams(
							LayoutWidth, LayoutHeight);
					this.addView(screenshotView, screenshotViewParams);
				}
			}
		}
		
		// Created after the screenshot view so that it is drawn on top of it.
		PageLayer = new RelativeLayout(activity);
		if (Config.motherboardContainerLayoutFix){
			// PageLayer needs an id so the LEFT_OF and RIGHT_OF rules on the empty layers can
			// refer to it.
			PageLayer.setId(1);
			leftEmptyLayer = new RelativeLayout(activity);
			leftEmptyLayerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			leftEmptyLayerParams.addRule(LEFT_OF,PageLayer.getId());
			rightEmptyLayer = new RelativeLayout(activity);
			rightEmptyLayerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			rightEmptyLayerParams.addRule(RIGHT_OF,PageLayer.getId());
			
			if (Config.initialPlayMode == PlayMode.doublePage
					|| Main.controller.playMode == PlayMode.doublePageExam) {
				// In the 1280-wide example each empty layer gets (1280-1128)/2 = 76 pixels, with
				// the 1128-pixel page column between them.
				PageLayerParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth, LayoutParams.MATCH_PARENT);
				leftEmptyWidth = (LayoutWidth-doublePageProportionalWidth)/2;leftEmptyLayerParams.width = leftEmptyWidth;
				rightEmptyWidth = (LayoutWidth-doublePageProportionalWidth)/2;rightEmptyLayerParams.width = rightEmptyWidth;
				this.addView(leftEmptyLayer,leftEmptyLayerParams);
				this.addView(rightEmptyLayer,rightEmptyLayerParams);
			}else{
				Log.d("0520", "singlePageProportionalWidth="+singlePageProportionalWidth);
				// In single-page modes the column and strips use the single-page proportional
				// width, which is why the width is logged.
				PageLayerParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, LayoutParams.MATCH_PARENT);
				leftEmptyWidth = (LayoutWidth-singlePageProportionalWidth)/2;leftEmptyLayerParams.width = leftEmptyWidth;
				rightEmptyWidth = (LayoutWidth-singlePageProportionalWidth)/2;rightEmptyLayerParams.width = rightEmptyWidth;
				this.addView(leftEmptyLayer,leftEmptyLayerParams);
				this.addView(rightEmptyLayer,rightEmptyLayerParams);
			}
			this.addView(PageLayer);	
		}else{
			this.addView(PageLayer);
		}

		
		// Mode setup is handed to the controller only after all layers exist; FilstInitial is
		// cleared last, so initialComplete turns true only once this method returns.
		Main.controller.InitialChangeMode(Config.initialPlayMode);
		FilstInitial = false;

	}

	/**
	 * Chooses by the controller's current play mode; it returns the same values as
	 * getContainHeight.
	 */
	public int getOriginHeight(){
		
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginHeight;
		}else{
			return singlePageOriginHeight;
		}

	}

	public int getOriginWidth(){
		
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginWidth;
		}else{
			return singlePageOriginWidth;
		}

	}
 
	@Override
	public int getMotherboardWidth() {
		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			return frameLayoutParams.width;
		}else{
			return relativeLayoutParams.width;
		}
	}

	@Override
	public int getMotherboardHeight() {
		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			return frameLayoutParams.height;
		}else{
			return relativeLayoutParams.height;
		}
	}

	@Override
	public int getContainHeight() {
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginHeight;
		}else{
			return singlePageOriginHeight;
		}
	}

	@Override
	public int getContainWidth() {
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginWidth;
		}else{
			return singlePageOriginWidth;
		}
	}

	private Context activity;

	@Override
	public void ChangeMode(PlayMode playMode) {
		Main.controller.motherBoardTouchRectEventEnable = false;
		Main.controller.motherBoardMouseDragDropEventEnable = false;
		

		GlobalSetting.drawOffsetX = 0;

		reStore();
		
		if (playMode == PlayMode.doublePage
				|| playMode == PlayMode.doublePageExam) {

			// All four per-side touch and drag flags are cleared as well, so no input reaches
			// pages that are about to be replaced.
			Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
			Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
			Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
			Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;

			// These are the params objects attached in initial(). Changing their fields and
			// calling requestLayout on the view applies the new sizes without re-adding the view.
			if (Config.showPageTurnEffect) {
				if (Config.doublePageProportional) {
					pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
					pageTurnEffrectParams.width = doublePageProportionalWidth;
					pageTurnEffrectParams.height = doublePageProportionalHeight;
					Main.controller.pageTurnEffrect.requestLayout();
				} else {
					pageTurnEffrectParams.leftMargin = 0;
					pageTurnEffrectParams.topMargin = 0;
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					Main.controller.pageTurnEffrect.requestLayout();
				}
			}

			if (Config.doublePageProportional) {
				screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
				screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
				screenshotViewParams.width = doublePageProportionalWidth;
				screenshotViewParams.height = doublePageProportionalHeight;
				Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin = 0;
				screenshotViewParams.topMargin = 0;
				screenshotViewParams.width = LayoutWidth;
				screenshotViewParams.height = LayoutHeight;
				Main.controller.screenshotView.requestLayout();
			}

			// Old containers are detached whatever mode they belonged to, and new
			// leftPage/rightPage instances are made, so any MotherBoard inside the old ones leaves
			// with them.
			if (singlePage != null)
				PageLayer.removeView(singlePage);
			if (leftPage != null)
				PageLayer.removeView(leftPage);
			if (rightPage != null)
				PageLayer.removeView(rightPage);

			leftPage = new RelativeLayout(activity);
			if (Config.doublePageProportional) {
				// Example: a proportional width of 1128 with a margin of 76 gives a left page at
				// x=76 that is 564 wide; the right page starts at 76+564 = 640.
				leftPageLayoutParams = new RelativeLayout.LayoutParams(
						doublePageProportionalWidth / 2,
						doublePageProportionalHeight);
				leftPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
				leftPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
			} else {
				// Without proportional sizing each half is LayoutWidth/2, using integer division:
				// a 1281-wide layout gives two 640-wide pages and leaves 1 pixel unused.
				leftPageLayoutParams = new RelativeLayout.LayoutParams(
						LayoutWidth / 2, LayoutHeight);
				leftPageLayoutParams.leftMargin = 0;
			}

			rightPage = new RelativeLayout(activity);
			if (Config.doublePageProportional) {
				rightPageLayoutParams = new RelativeLayout.LayoutParams(
						doublePageProportionalWidth / 2,
						doublePageProportionalHeight);
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth)/ 2+ doublePageProportionalWidth / 2;
				rightPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
			} else {
				rightPageLayoutParams = new RelativeLayout.LayoutParams(
						LayoutWidth / 2, LayoutHeight);
				rightPageLayoutParams.leftMargin = LayoutWidth / 2;
			}

			PageLayer.addView(leftPage, leftPageLayoutParams);
			PageLayer.addView(rightPage, rightPageLayoutParams);

			// The cross-page board spans both pages from the left page's origin and starts hidden;
			// adjustTouchState shows it in draw and erase states. It receives the same params
			// objects, so later changes made by reSizeBook are visible through its fields.
			if (Config.TwoPageCorssNoteEnable) {
				crossPageMotherBoard = new CrossPageMotherBoard(activity);
				crossPageMotherBoardParams = new RelativeLayout.LayoutParams(
						doublePageProportionalWidth,
						doublePageProportionalHeight);
				crossPageMotherBoardParams.leftMargin = leftPageLayoutParams.leftMargin;
				crossPageMotherBoardParams.topMargin = leftPageLayoutParams.topMargin;
				PageLayer.addView(crossPageMotherBoard,
						crossPageMotherBoardParams);
				crossPageMotherBoard.params = crossPageMotherBoardParams;
				crossPageMotherBoard.leftparams = leftPageLayoutParams;
				crossPageMotherBoard.rightparams = rightPageLayoutParams;
				crossPageMotherBoard.setVisibility(GONE);
			}
		} else {
			
			// The cross-page board is removed only when the feature is on, because only then can
			// it exist.
			if (singlePage != null)
				PageLayer.removeView(singlePage);
			if (leftPage != null)
				PageLayer.removeView(leftPage);
			if (rightPage != null)
				PageLayer.removeView(rightPage);
			if (Config.TwoPageCorssNoteEnable){
				if (crossPageMotherBoard != null)
					PageLayer.removeView(crossPageMotherBoard);
			}
			
			singlePage = new RelativeLayout(activity);

			// The screenshot view takes the single-page size and centring before singlePage is
			// laid out.
			if (Config.singlePageProportional) {
				screenshotViewParams.width = singlePageProportionalWidth;
				screenshotViewParams.height = singlePageProportionalHeight;
				screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
				screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
				Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin = 0;
				screenshotViewParams.topMargin = 0;
				screenshotViewParams.width = LayoutWidth;
				screenshotViewParams.height = LayoutHeight;
				Main.controller.screenshotView.requestLayout();
			}
			
			// singlePage uses the same size and centre as the screenshot view; with the effect on,
			// the effect view is moved to match.
			if (Config.singlePageProportional) {
				singlePageParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
				singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth)/2;
				singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight)/2;
				
				if (Config.showPageTurnEffect){
					pageTurnEffrectParams.width = singlePageProportionalWidth;
					pageTurnEffrectParams.height = singlePageProportionalHeight;
					pageTurnEffrectParams.leftMargin = (LayoutWidth - singlePageProportionalWidth)/2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - singlePageProportionalHeight)/2;
					
					Main.controller.pageTurnEffrect.requestLayout();					
				}
				
			} else {
				// The full-layout singlePage gets no margins, so it sits at the origin.
				singlePageParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
				
				if (Config.showPageTurnEffect){
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					pageTurnEffrectParams.leftMargin = 0;
					pageTurnEffrectParams.topMargin = 0;
					Main.controller.pageTurnEffrect.requestLayout();
				}
			}
			PageLayer.addView(singlePage, singlePageParams);
		}

		// Lays out this container again after its children's params have changed in place.
		requestLayout();
		
	}

	@Override
	public void ChangeModeUpdate(PlayMode playMode, boolean needReLoad) {
		if (playMode == PlayMode.doublePage
				|| playMode == PlayMode.doublePageExam) {
			if (Config.doublePageProportional) {
				// Created lazily because this can run before ChangeMode has ever built double-page
				// params.
				if (leftPageLayoutParams == null){
					leftPageLayoutParams = new RelativeLayout.LayoutParams(
							doublePageProportionalWidth / 2,
							doublePageProportionalHeight);
				}
				leftPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
				leftPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;

				if (rightPageLayoutParams == null){
					rightPageLayoutParams = new RelativeLayout.LayoutParams(
							doublePageProportionalWidth / 2,
							doublePageProportionalHeight);
				}
				// The right page starts half a page after the left page's centring margin, at 640
				// in the 1128/76 example.
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth)/ 2+ doublePageProportionalWidth / 2;
				rightPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
			} else {
				if (leftPageLayoutParams == null){
					leftPageLayoutParams = new RelativeLayout.LayoutParams(
							LayoutWidth / 2, LayoutHeight);
				}
				leftPageLayoutParams.leftMargin = 0;

				if (rightPageLayoutParams == null){
					rightPageLayoutParams = new RelativeLayout.LayoutParams(
							LayoutWidth / 2, LayoutHeight);
				}
				rightPageLayoutParams.leftMargin = LayoutWidth / 2;
			}
		} else {
			if (Config.singlePageProportional) {
				// Only the centring margins are reset on an existing singlePageParams; its width
				// and height keep the values from the last resize.
				if (singlePageParams == null){
					singlePageParams = new RelativeLayout.LayoutParams(
							singlePageProportionalWidth,
							singlePageProportionalHeight);	
				}
				singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
				singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;

			} else {
				if (singlePageParams == null){
					singlePageParams = new RelativeLayout.LayoutParams(LayoutWidth,
							LayoutHeight);					
				}
			}
		}

		// Puts the zoom or gallery fit back onto the params prepared above.
		reStore();
		
		GlobalSetting.drawOffsetX = 0;

		if (playMode == PlayMode.doublePage
				|| playMode == PlayMode.doublePageExam) {

			if (Config.showPageTurnEffect) {
				if (Config.doublePageProportional) {
					pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
					pageTurnEffrectParams.width = doublePageProportionalWidth;
					pageTurnEffrectParams.height = doublePageProportionalHeight;
					Main.controller.pageTurnEffrect.requestLayout();
				} else {
					pageTurnEffrectParams.leftMargin = 0;
					pageTurnEffrectParams.topMargin = 0;
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					Main.controller.pageTurnEffrect.requestLayout();
				}
			}
			if (Config.doublePageProportional) {
				screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
				screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
				screenshotViewParams.width = doublePageProportionalWidth;
				screenshotViewParams.height = doublePageProportionalHeight;
				Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin = 0;
				screenshotViewParams.topMargin = 0;
				screenshotViewParams.width = LayoutWidth;
				screenshotViewParams.height = LayoutHeight;
				Main.controller.screenshotView.requestLayout();
			}

			// Detaching here makes the getParent checks below re-add each container with the
			// current params object.
			if (needReLoad){
				if (singlePage != null)
					PageLayer.removeView(singlePage);
				if (leftPage != null)
					PageLayer.removeView(leftPage);
				if (rightPage != null)
					PageLayer.removeView(rightPage);
			}
			
			// A container removed above keeps its instance, so any child MotherBoard stays inside
			// it.
			if (leftPage == null)
				leftPage = new RelativeLayout(activity);

			if (rightPage == null)
				rightPage = new RelativeLayout(activity);

			// A container with no parent is added with its params; an attached one receives the
			// params through setLayoutParams, which also requests a layout.
			if (leftPage.getParent() == null){
				PageLayer.addView(leftPage, leftPageLayoutParams);
			}else{
				leftPage.setLayoutParams(leftPageLayoutParams);
			}
			
			if (rightPage.getParent() == null){
				PageLayer.addView(rightPage, rightPageLayoutParams);
			}else{
				rightPage.setLayoutParams(rightPageLayoutParams);
			}

			if (Config.TwoPageCorssNoteEnable) {
				// The cross-page board is created once, then detached and added again on every call.
				if (crossPageMotherBoard != null)
					PageLayer.removeView(crossPageMotherBoard);
				else
					crossPageMotherBoard = new CrossPageMotherBoard(activity);
				// A new params object is made on every call, and the board's params fields are
				// pointed at the current objects so its own sizing follows them.
				crossPageMotherBoardParams = new RelativeLayout.LayoutParams(
						doublePageProportionalWidth,
						doublePageProportionalHeight);
				crossPageMotherBoardParams.leftMargin = leftPageLayoutParams.leftMargin;
				crossPageMotherBoardParams.topMargin = leftPageLayoutParams.topMargin;
				PageLayer.addView(crossPageMotherBoard,
						crossPageMotherBoardParams);
				crossPageMotherBoard.params = crossPageMotherBoardParams;
				crossPageMotherBoard.leftparams = leftPageLayoutParams;
				crossPageMotherBoard.rightparams = rightPageLayoutParams;
				crossPageMotherBoard.setVisibility(GONE);
			}
		} else {
			if (Config.showPageTurnEffect) {
				if (Config.singlePageProportional) {
					pageTurnEffrectParams.width = singlePageProportionalWidth;
					pageTurnEffrectParams.height = singlePageProportionalHeight;
					pageTurnEffrectParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;					
					Main.controller.pageTurnEffrect.requestLayout();
				} else {
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					pageTurnEffrectParams.leftMargin = 0;
					pageTurnEffrectParams.topMargin = 0;
					Main.controller.pageTurnEffrect.requestLayout();
				}
			}
			if (Config.singlePageProportional) {
				screenshotViewParams.width = singlePageProportionalWidth;
				screenshotViewParams.height = singlePageProportionalHeight;
				screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
				screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
				Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin = 0;
				screenshotViewParams.topMargin = 0;
				screenshotViewParams.width = LayoutWidth;
				screenshotViewParams.height = LayoutHeight;
				Main.controller.screenshotView.requestLayout();
			}

			// Single-page reload detaches every container, including the cross-page board when the
			// feature is on.
			if (needReLoad){
				if (singlePage != null)
					PageLayer.removeView(singlePage);
				if (leftPage != null)
					PageLayer.removeView(leftPage);
				if (rightPage != null)
					PageLayer.removeView(rightPage);
				if (Config.TwoPageCorssNoteEnable){
					if (crossPageMotherBoard != null)
						PageLayer.removeView(crossPageMotherBoard);
				}
			}

			// An attached singlePage keeps the params object it was added with; the margins set on
			// singlePageParams above reach it only if that is the same object.
			if (singlePage == null)
				singlePage = new RelativeLayout(activity);

			if (singlePage.getParent() == null){
				PageLayer.addView(singlePage, singlePageParams);
			}
		}

		requestLayout();
		
	}
	
	@Override
	public void setPageVisibility(int visibility) {
		if (visibility == VISIBLE){
			PageLayer.setVisibility(VISIBLE);
			if (singlePage != null){
				singlePage.setVisibility(VISIBLE);
			}
			if (leftPage != null){
				leftPage.setVisibility(VISIBLE);
			}
			if (rightPage != null){
				rightPage.setVisibility(VISIBLE);
			}
		}else{
			PageLayer.setVisibility(GONE);
			if (singlePage != null){
				singlePage.setVisibility(GONE);
			}
			if (leftPage != null){
				leftPage.setVisibility(GONE);
			}
			if (rightPage != null){
				rightPage.setVisibility(GONE);
			}
		}
	}	
	
	@Override
	public void addPage(MotherBoard mb){
		singlePage.removeAllViews();
		singlePage.addView(mb);
	}
	
	@Override
	public void addPage(MotherBoard mb,String side){
		singlePage.removeAllViews();
		mb.setHalfPage(side);
		singlePage.addView(mb);
	}
	
	@Override
	public void removeLeftPage() {
		if (leftPage != null){
			leftPage.removeAllViews();
		}
	}

	@Override
	public void removeRightPage() {
		if (rightPage != null){
			rightPage.removeAllViews();
		}
	}

	/**
	 * leftPage must exist, so a double-page mode change must come first.
	 */
	@Override
	public void addLeftPage(MotherBoard mb) {
		leftPage.removeAllViews();
		leftPage.addView(mb);
	}

	@Override
	public void addRightPage(MotherBoard mb) {
		rightPage.removeAllViews();
		rightPage.addView(mb);

		loadExpireDayPicture();
	}


	@Override
	public void reStore() {
		if (Main.controller.galleryContainer != null
				&& Main.controller.galleryContainer.getVisibility() == VISIBLE
				&& Main.controller.galleryContainer.currentType
						.equals(GalleryContainerView.Type.chapter)) {
			int margin = (int) (8 * CheckDeviceLayout.scaledRatioByDpi());
			// Measuring with the bare UNSPECIFIED mode gives the gallery's natural width even
			// before it has been laid out.
			Main.controller.galleryContainer.measure(
					MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int imageW = Config.ScreenWidth
					- Main.controller.galleryContainer
							.getMeasuredWidth() - margin * 2;

			float scaleHorizontal;
			float scaleVertical;
			if (Main.controller.playMode == PlayMode.doublePage
					|| Main.controller.playMode == PlayMode.doublePageExam) {
				if (Config.doublePageProportional) {
					scaleHorizontal = (float) imageW / doublePageProportionalWidth;
					scaleVertical = (float) Config.ScreenHeight / doublePageProportionalHeight;
				} else {
					scaleHorizontal = (float) imageW / LayoutWidth;
					scaleVertical = (float) Config.ScreenHeight / LayoutHeight;
				}
			} else {
				if (Config.singlePageProportional){
					scaleHorizontal = (float) imageW / singlePageProportionalWidth;
					scaleVertical = (float) Config.ScreenHeight / singlePageProportionalHeight;
				}else{
					// Without proportional sizing, the current size of singlePage is used, which
					// is 0 before it has been laid out.
					scaleHorizontal = (float) imageW
							/ singlePage.getWidth();
					scaleVertical = (float) Config.ScreenHeight
							/ singlePage.getHeight();
				}
			}
			// The 0.9999 cap keeps the scale below 1, so the stored ratio never equals 1.0
			// exactly, and a later reStore without the gallery still takes the reSizeBook(1)
			// branch.
			float defaultScale = Math.min(0.9999f, Math.min(scaleHorizontal,
					scaleVertical));

			// When width is the limit, centerX equals imageW and the offset adds nothing. When
			// height is the limit, centerX is smaller and half the spare width centres the book.
			int centerX = (int) (imageW * defaultScale / scaleHorizontal);
			reSizeStart();
			reSizeBookAndOffset(
					Main.controller.galleryContainer
							.getMeasuredWidth()
							+ margin + (imageW - centerX) / 2, -1, defaultScale);
		} else {
			// The exact comparison skips the resize when no zoom is applied.
			if (scaleRatio != 1.0) {
				reSizeBook(1);
			}
		}
	}

	@Override
	public void loadExpireDayPicture() {

	}

	/**
	 * Set by setStarMidPoint and read by the zooming reSizeBook, so it must be set before that
	 * call.
	 */
	PointF starMid;

	@Override
	public void setStarMidPoint(PointF p) {
		starMid = p;
	}

	@Override
	public void reSizeStart() {
		if (Config.showPageTurnEffect) {
			Main.controller.pageTurnEffrect.setVisibility(GONE);
		}
		if (Config.osVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (Main.controller.playMode == PlayMode.doublePage
					|| Main.controller.playMode == PlayMode.doublePageExam) {
				if (leftPage.getChildCount() > 0){
					((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
				}
				if (rightPage.getChildCount() > 0){				
					((MotherBoard) rightPage.getChildAt(0)).releaseMedia();
				}
			} else {
				((MotherBoard) singlePage.getChildAt(0)).releaseMedia();
			}
		}
	}

	@Override
	public void videoReSizeStart(){
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			if (leftPage.getChildCount() > 0)
				((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
			if (rightPage.getChildCount() > 0)
				((MotherBoard) rightPage.getChildAt(0)).releaseMedia();
		} else {
			((MotherBoard) singlePage.getChildAt(0)).releaseMedia();
		}
	}
	
	@Override
	public void reSizeBookAndOffset(int x, int y, float scale) {
		reSizeBook(scale);

		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			leftPageLayoutParams.leftMargin = 0;
			// The right page follows directly after the left page's scaled width.
			rightPageLayoutParams.leftMargin = leftPageLayoutParams.width;

			leftPageLayoutParams.topMargin = 0;
			rightPageLayoutParams.topMargin = 0;

		} else {
			singlePageParams.leftMargin = 0;
			singlePageParams.topMargin = 0;

		}

		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			// -1 means centre on screen along that axis, using the width and height reSizeBook
			// just set.
			if (x == -1)
				x = (Config.ScreenWidth - frameLayoutParams.width) / 2;
			if (y == -1)
				y = (Config.ScreenHeight- frameLayoutParams.height) / 2;

			frameLayoutParams.leftMargin = x;
			frameLayoutParams.topMargin = y;
		}else{
			if (x == -1)
				x = (Config.ScreenWidth - relativeLayoutParams.width) / 2;
			if (y == -1)
				y = (Config.ScreenHeight- relativeLayoutParams.height) / 2;

			relativeLayoutParams.leftMargin = x;
			relativeLayoutParams.topMargin = y;
		}
	}

	@Override
	public double getScaleRatio() {
		return scaleRatio;
	}

	@Override
	public void reSizeBook(double ratio) {
		scaleRatio = ratio;

		// Container margins are zeroed so the book starts at the origin until reSizeBookAndOffset
		// sets an offset.
		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			frameLayoutParams.leftMargin = 0;
			frameLayoutParams.topMargin = 0;
		}else{
			relativeLayoutParams.leftMargin = 0;
			relativeLayoutParams.topMargin = 0;
		}

		int newWidth, newHeight;
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			if (Config.doublePageProportional) {
				newWidth = (int) (doublePageProportionalWidth * ratio);
				newHeight = (int) (doublePageProportionalHeight * ratio);
			} else {
				newWidth = (int) (LayoutWidth * ratio);
				newHeight = (int) (LayoutHeight * ratio);
			}
			if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
				// The container covers the page's own margin plus the scaled pages, so nothing is
				// clipped.
				frameLayoutParams.width = leftPageLayoutParams.leftMargin + newWidth;
				frameLayoutParams.height = leftPageLayoutParams.topMargin + newHeight;
			}else{
				relativeLayoutParams.width = leftPageLayoutParams.leftMargin + newWidth;
				relativeLayoutParams.height = leftPageLayoutParams.topMargin + newHeight;
			}
			
			leftPageLayoutParams.width = newWidth / 2;
			leftPageLayoutParams.height = newHeight;

			if (Config.doublePageProportional) {
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2
						+ newWidth / 2;
			} else {
				rightPageLayoutParams.leftMargin = newWidth / 2;
			}

			rightPageLayoutParams.width = newWidth / 2;
			rightPageLayoutParams.height = newHeight;

			// crossPageMotherBoardParams exists only once a double-page ChangeMode or
			// ChangeModeUpdate has run with the feature on.
			if (Config.TwoPageCorssNoteEnable) {
				crossPageMotherBoardParams.width = newWidth;
				crossPageMotherBoardParams.height = newHeight;
			}

			// The screenshot view covers both pages from the left page's origin.
			screenshotViewParams.leftMargin = leftPageLayoutParams.leftMargin;
			screenshotViewParams.topMargin = leftPageLayoutParams.topMargin;
			screenshotViewParams.width = newWidth;
			screenshotViewParams.height = newHeight;
			screenshotView.requestLayout();
			// At the end of the method this view gets reScaling again, with the container size.
			screenshotView.reScaling(newWidth, newHeight);
			
			// Only loaded slices are rescaled, each to half the width because every board shows
			// one page.
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard
							.reScaling(newWidth / 2, newHeight);
				}
			}
			Main.controller.reScalingTransparentMotherBoard(newWidth / 2, newHeight);
		} else {
			if (Config.singlePageProportional) {
				newWidth = (int) (singlePageProportionalWidth * ratio);
				newHeight = (int) (singlePageProportionalHeight * ratio);
			} else {
				// Without proportional sizing, the ratio applies to singlePage's size from the
				// last layout pass rather than to a fixed origin size.
				newWidth = (int) (singlePage.getWidth() * ratio);
				newHeight = (int) (singlePage.getHeight() * ratio);
			}
			
			// Params are created centred if none exist yet, so the width sums below have a margin
			// to read.
			if (singlePageParams == null){
				singlePageParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
				singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth)/2;
				singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight)/2;
			}
			
			if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
				frameLayoutParams.width = singlePageParams.leftMargin + newWidth;
				frameLayoutParams.height = singlePageParams.topMargin +newHeight;
			}else{
				relativeLayoutParams.width = singlePageParams.leftMargin + newWidth;
				relativeLayoutParams.height = singlePageParams.topMargin +newHeight;
			}
			singlePageParams.width = newWidth;
			singlePageParams.height = newHeight;

			// requestLayout runs before the field changes below; the changes still apply at the
			// next layout pass because the same params object is changed in place.
			screenshotView.requestLayout();
			screenshotView.reScaling(newWidth, newHeight);			

			screenshotViewParams.leftMargin = singlePageParams.leftMargin;
			screenshotViewParams.topMargin  = singlePageParams.topMargin ;
			screenshotViewParams.width = newWidth;
			screenshotViewParams.height = newHeight;
			
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard
							.reScaling(newWidth, newHeight);
				}
			}
		}

		

		// A final rescale of the screenshot view to the whole container size, in both modes.
		if (screenshotView != null){
			if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
				screenshotView.reScaling(frameLayoutParams.width, frameLayoutParams.height);
			}else{
				screenshotView.reScaling(relativeLayoutParams.width, relativeLayoutParams.height);
			}
		}
	}

	@Override
	public void loadOriginImage() {

		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			if (rightPage.getChildCount() > 0)
				((MotherBoard) rightPage.getChildAt(0)).loadOriginImage();
			if (leftPage.getChildCount() > 0)
				((MotherBoard) leftPage.getChildAt(0)).loadOriginImage();
		} else {
			((MotherBoard) singlePage.getChildAt(0)).loadOriginImage();			
		}
	}

	@Override
	public void releaseOriginImage() {
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			if (rightPage.getChildCount() > 0)
				((MotherBoard) rightPage.getChildAt(0)).releaseOriginImage();
			if (leftPage.getChildCount() > 0)
				((MotherBoard) leftPage.getChildAt(0)).releaseOriginImage();
		} else {
			((MotherBoard) singlePage.getChildAt(0)).releaseOriginImage();
		}
	}

	@Override
	public void loadThumbImage() {
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			if (rightPage.getChildCount() > 0){
				((MotherBoard) rightPage.getChildAt(0)).loadBackgroundImage();
			}
			if (leftPage.getChildCount() > 0){
				((MotherBoard) leftPage.getChildAt(0)).loadBackgroundImage();
			}
		} else {
			((MotherBoard) singlePage.getChildAt(0)).loadBackgroundImage();	
		}
	}

	@Override
	public void reSizeEnd() {

	}

	@Override
	public void reSizeBook(double ratio, int xScreen, int yScreen) {
		scaleRatio = ratio;

		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			frameLayoutParams.leftMargin = 0;
			frameLayoutParams.topMargin = 0;
		}else{
			relativeLayoutParams.leftMargin = 0;
			relativeLayoutParams.topMargin = 0;			
		}

		int newWidth, newHeight;
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			if (Config.doublePageProportional) {
				newWidth = (int) (doublePageProportionalWidth * ratio);
				newHeight = (int) (doublePageProportionalHeight * ratio);
			} else {
				newWidth = (int) (LayoutWidth * ratio);
				newHeight = (int) (LayoutHeight * ratio);
			}
			if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
				frameLayoutParams.width = leftPageLayoutParams.leftMargin + newWidth;
				frameLayoutParams.height = leftPageLayoutParams.topMargin + newHeight;
			}else{
				relativeLayoutParams.width = leftPageLayoutParams.leftMargin + newWidth;
				relativeLayoutParams.height = leftPageLayoutParams.topMargin + newHeight;
			}
			
			leftPageLayoutParams.width = newWidth / 2;
			leftPageLayoutParams.height = newHeight;

			if (Config.doublePageProportional) {
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2
						+ newWidth / 2;
			} else {
				rightPageLayoutParams.leftMargin = newWidth / 2;
			}

			rightPageLayoutParams.width = newWidth / 2;
			rightPageLayoutParams.height = newHeight;

			if (Config.TwoPageCorssNoteEnable) {
				crossPageMotherBoardParams.width = newWidth;
				crossPageMotherBoardParams.height = newHeight;
			}

			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard
							.reScaling(newWidth / 2, newHeight);
				}
			}
			Main.controller.reScalingTransparentMotherBoard(newWidth / 2, newHeight);
		} else {
			if (Config.singlePageProportional) {
				newWidth = (int) (singlePageProportionalWidth * ratio);
				newHeight = (int) (singlePageProportionalHeight * ratio);
			} else {
				newWidth = (int) (singlePage.getWidth() * ratio);
				newHeight = (int) (singlePage.getHeight() * ratio);
			}
			if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
				frameLayoutParams.width = singlePageParams.leftMargin + newWidth;
				frameLayoutParams.height = singlePageParams.topMargin +newHeight;				
			}else{
				relativeLayoutParams.width = singlePageParams.leftMargin + newWidth;
				relativeLayoutParams.height = singlePageParams.topMargin +newHeight;
			}
			singlePageParams.width = newWidth;
			singlePageParams.height = newHeight;
			
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard
							.reScaling(newWidth, newHeight);
				}
			}
		}

		if (screenshotView != null){
			// Only this one rescale is applied here, with the page size rather than the container
			// size.
			screenshotView.reScaling(newWidth, newHeight);
		}

		// Example: ratio 2, starMid.x 300 and xScreen 400 give 1×400 = 400, minus 1×100 = 300,
		// minus 100 = 200, which equals 2×300 - 400.
		int x = (int) ((ratio - 1.0) * xScreen);
		int y = (int) ((ratio - 1.0) * yScreen);
		x -= (int) ((ratio - 1.0) * (xScreen - starMid.x));
		y -= (int) ((ratio - 1.0) * (yScreen - starMid.y));
		x -= (int) (xScreen - starMid.x);
		y -= (int) (yScreen - starMid.y);
		Main.ScrollView.scrollTo(x, y);
		Log.d(DEV, "Main.ScrollView.scrollTo " + x + "," + y);
	}

	@Override
	public void synScrollTo(double x, double y) {
		Main.ScrollView.superScrollTo(x, y);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	@Override
	public void setVisibility(int visiblility) {
		super.setVisibility(visiblility);
	}

	@Override
	public void animationStart() {

	}

	@Override
	public void animationEnd() {
	}

	@Override
	public void jumpPageReset() {

	}


	@Override
	public void updateByConfigurationChanged(boolean needReLoad) {	
		initialParams();
		
		if (scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)){
			frameLayoutParams = new FrameLayout.LayoutParams(LayoutWidth, LayoutHeight);			
			super.setLayoutParams(frameLayoutParams);
		}else{
			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);			
			super.setLayoutParams(relativeLayoutParams);
		}
		requestLayout();

		if (Config.showPageTurnEffect) {
			if (Config.initialPlayMode == PlayMode.doublePage
					|| Config.initialPlayMode == PlayMode.doublePageExam) {
				if (Config.doublePageProportional) {
					pageTurnEffrectParams.width = doublePageProportionalWidth;
					pageTurnEffrectParams.height = doublePageProportionalHeight;
					pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
					
					screenshotViewParams.width = doublePageProportionalWidth;
					screenshotViewParams.height = doublePageProportionalHeight;
					screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
					screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
				} else {
					// The full-layout branches set only width and height, so the margins keep
					// their earlier values.
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					
					screenshotViewParams.width = LayoutWidth;
					screenshotViewParams.height = LayoutHeight;
				}
			} else {
				if (Config.singlePageProportional) {
					pageTurnEffrectParams.width = singlePageProportionalWidth;
					pageTurnEffrectParams.height = singlePageProportionalHeight;
					pageTurnEffrectParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
					pageTurnEffrectParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
					
					screenshotViewParams.width = singlePageProportionalWidth;
					screenshotViewParams.height = singlePageProportionalHeight;
					screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
					screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
				} else {
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					
					screenshotViewParams.width =LayoutWidth;
					screenshotViewParams.height = LayoutHeight;
				}
			}
		}
		Main.controller.updateByConfigurationChanged(Config.initialPlayMode,needReLoad);
	}

	@Override
	public RelativeLayout getPageLayer() {
		return PageLayer;
	}

	@Override
	public void clearBackgroundImage() {
		if (Main.controller.playMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {

		} else {
			((MotherBoard) singlePage.getChildAt(0)).clearBackgroundImage();
		}
	}

	@Override
	public void adjustTouchState() {
		if (crossPageMotherBoard != null) {
			if (Main.controller.currentTouchState == CurrentTouchState.draw) {
				crossPageMotherBoard.setVisibility(VISIBLE);
			} else if (Main.controller.currentTouchState == CurrentTouchState.erase) {
				crossPageMotherBoard.setVisibility(VISIBLE);
			} else {
				crossPageMotherBoard.setVisibility(GONE);
			}
		}
	}

	@Override
	public CrossPageMotherBoard getCrossPageMotherBoard() {
		return crossPageMotherBoard;
	}

	/**
	 * In double-page mode each half is captured on its own and joined side by side, with the left
	 * bitmap's width and height passed to combineBitmaps. Single-page capture uses RGB_565, which
	 * stores 2 bytes per pixel and has no alpha channel.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap;
		if (Config.initialPlayMode == PlayMode.doublePage
				|| Main.controller.playMode == PlayMode.doublePageExam) {
			Bitmap leftBitmap = FileOperation.loadBitmapFromView(leftPage);
			Bitmap rightBitmap = FileOperation.loadBitmapFromView(rightPage);
			bitmap = FileOperation.combineBitmaps(leftBitmap, rightBitmap,
					"HORIZENTAL", leftBitmap.getWidth(),leftBitmap.getHeight());
		} else {
			bitmap = Utility.getScreenshot(singlePage, null,
					Bitmap.Config.RGB_565);
		}
		return bitmap;
	}
}
