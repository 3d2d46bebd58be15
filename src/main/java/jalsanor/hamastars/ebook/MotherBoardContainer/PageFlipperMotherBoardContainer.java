/*
 * Lays out a book's pages inside a flipper and swaps between two stacked layers as pages turn.
 * initialParams sizes the drawing area from the screen settings and, when proportional layout is
 * on, fits the board's aspect ratio into it. ChangeMode then builds the page holders for single or
 * double mode in both layers. addPage, addLeftPage and addRightPage fill the layer that is not
 * current and toggle currentPage, while animationStart and animationEnd show both layers during a
 * turn and then hide and empty the old one. reSizeBook scales the container and page params for
 * zoom and rescales loaded boards through the controller; its three-argument form also scrolls
 * Main.ScrollView to keep the pinch point in place.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;

/**
 * The page holders and their layout params start null, so initial() and then ChangeMode must run
 * before pages are added, resized or flipped.
 */
public class PageFlipperMotherBoardContainer extends ViewFlipper implements MotherBoardContainer {
	String DEV = "PageFlipperMotherBoardContainer";
	// ---------------singlePage Params--------------
	private boolean FilstInitial = true;
	/**
	 * Area available to the book, filled by initialParams from the screen size; on tablets the
	 * system bar height is subtracted from the screen height.
	 */
	int LayoutHeight;
	int LayoutWidth;
	private int singlePageOriginWidth;
	private int singlePageOriginHeight;
	/**
	 * Largest size with the board's aspect ratio that fits in the layout, rounded down to even
	 * numbers; used only when single-page proportional layout is on.
	 */
	private int singlePageProportionalWidth;
	private int singlePageProportionalHeight;
	// --------------------------------------------
	// ---------------doublePage Params--------------
	private int doublePageOriginWidth;
	/**
	 * Base size at zoom 1 for double mode: the fitted two-board size when proportional, otherwise
	 * the whole layout.
	 */
	private int doublePageOriginHeight;
	private int doublePageProportionalWidth;
	private int doublePageProportionalHeight;
	// --------------------------------------------
	private Context activity;

	public RelativeLayout PageLayer;
	public RelativeLayout nextPageLayer;
	public RelativeLayout singlePage;// add the page Layer
	public RelativeLayout nextSinglePage;

	/**
	 * In single mode this one params object is shared by singlePage and nextSinglePage, so
	 * resizing it resizes both layers at once.
	 */
	public RelativeLayout.LayoutParams singlePageParams;
	public RelativeLayout rightPage;
	public RelativeLayout leftPage;
	public RelativeLayout nextrightPage;
	public RelativeLayout nextleftPage;
	public FrameLayout.LayoutParams layoutParams;
	/**
	 * Shared by leftPage and nextleftPage, as rightPageLayoutParams is by rightPage and
	 * nextrightPage, so a zoom change applies to both layers.
	 */
	public RelativeLayout.LayoutParams leftPageLayoutParams;
	public RelativeLayout.LayoutParams rightPageLayoutParams;
	/**
	 * Current zoom relative to the origin size; reStore only calls reSizeBook when it is not
	 * exactly 1.
	 */
	public double scaleRatio = 1d;
	public double lastScaleRatio = 1d;
	/**
	 * Midpoint where a pinch began, set by setStarMidPoint; the three-argument reSizeBook
	 * dereferences it, so it must be set before that call.
	 */
	PointF starMid;

	/**
	 * These values equal the child indices that initial() gives the two layers in the flipper:
	 * PageLayer is added first, nextPageLayer second.
	 */
	public final int is_PageLayer = 0;
	public final int is_nextPageLayer = 1;
	/**
	 * Names the layer that holds the most recently added page. It starts at is_nextPageLayer, so
	 * the first page added goes into PageLayer and currentPage then becomes is_PageLayer.
	 */
	public int currentPage = 1;

	public double getLastScaleRatio() {
		return lastScaleRatio;
	}

	public void setLastScaleRatio(double ratio) {
		this.lastScaleRatio = ratio;
	}

	/**
	 * Counts half pages added since the last layer switch; it is 0 or 1 between calls and is reset
	 * to 0 on each switch.
	 */
	private int ChangeCurrentPage_DoublePageCount = 0;
	/**
	 * Raised to 80 by initialParams when random questions and leader exam are both on.
	 */
	int toolBarSize = 50;

	public PageFlipperMotherBoardContainer(Context context) {
		super(context);
		activity = context;
		// initialParams must run before the FrameLayout params are built, because it fills
		// LayoutWidth and LayoutHeight.
		initialParams();
		layoutParams = new FrameLayout.LayoutParams(LayoutWidth, LayoutHeight);
		this.setLayoutParams(layoutParams);
	}

	@Override
	public int getParamsLeft() {
		// Returns the left margin of the left page in double mode or of the single page otherwise;
		// this holds the centring offset when proportional layout is on and is 0 or unset
		// otherwise.
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			return this.leftPageLayoutParams.leftMargin;
		} else {
			return this.singlePageParams.leftMargin;
		}
	}

	@Override
	public int getLayerWidth() {
		return super.getWidth();
	}

	@Override
	public int getLayoutWidth() {
		return LayoutWidth;
	}

	@Override
	public int getLayoutHeight() {
		return LayoutHeight;
	}

	private void initialParams() {
		double Scale;
		// The tablet branch keeps room for the system bar, while the other branch uses the full
		// screen height.
		if (Config.platForm == PlatForm.Tablet) {
			if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
				toolBarSize = 80;
			}
			if (Config.buttonSide == ButtonSide.top) {
				LayoutWidth = Config.ScreenWidth;
				LayoutHeight = Config.ScreenHeight - Config.systemBarHeight;
			} else {
				LayoutWidth = Config.ScreenWidth;
				LayoutHeight = Config.ScreenHeight - Config.systemBarHeight;
			}
		} else {
			if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
				toolBarSize = 80;
				// This writes a shared static setting, so every later reader of
				// Config.systemBarHeight also sees 0.
				Config.systemBarHeight = 0;
			}

			LayoutWidth = Config.ScreenWidth;
			LayoutHeight = Config.ScreenHeight;
		}
		// Fits two boards side by side into the layout. For example, a 1280x800 layout with
		// 600x800 boards gives scaleY 1 and scaleX 1280/1200, about 1.067. Scale is therefore 1,
		// and the double size is 1200x800.
		if (Config.doublePageProportional) {
			double scaleY = (double) LayoutHeight / (double) Main.motherBoardHeight;
			double scaleX = (double) LayoutWidth / ((double) Main.motherBoardWidth * 2);
			Scale = Math.min(scaleY, scaleX);
			doublePageProportionalWidth = (int) (Main.motherBoardWidth * 2 * Scale);

			// Rounding down to an even width lets it split into two equal integer page widths; for
			// example, 1201 becomes 1200, which gives two pages of 600.
			if (doublePageProportionalWidth % 2 == 1) {
				doublePageProportionalWidth--;
			}
			doublePageProportionalHeight = (int) (Main.motherBoardHeight * Scale);

			if (doublePageProportionalHeight % 2 == 1) {
				doublePageProportionalHeight--;
			}
			doublePageOriginWidth = doublePageProportionalWidth;
			doublePageOriginHeight = doublePageProportionalHeight;
		} else {
			doublePageOriginWidth = LayoutWidth;
			doublePageOriginHeight = LayoutHeight;
		}
		// Fits one board. With the same 1280x800 layout, scaleX is about 2.13 and scaleY is 1, so
		// the single page is 600x800 and is later centred with a left margin of (1280-600)/2 =
		// 340.
		if (Config.singlePageProportional) {
			double scaleY = (double) LayoutHeight / (double) Main.motherBoardHeight;
			double scaleX = (double) LayoutWidth / (double) Main.motherBoardWidth;
			Scale = Math.min(scaleY, scaleX);
			singlePageProportionalWidth = (int) (Main.motherBoardWidth * Scale);
			if (singlePageProportionalWidth % 2 == 1) {
				singlePageProportionalWidth--;
			}
			singlePageProportionalHeight = (int) (Main.motherBoardHeight * Scale);
			if (singlePageProportionalHeight % 2 == 1) {
				singlePageProportionalHeight--;
			}
			singlePageOriginWidth = singlePageProportionalWidth;
			singlePageOriginHeight = singlePageProportionalHeight;
		} else {
			singlePageOriginWidth = LayoutWidth;
			singlePageOriginHeight = LayoutHeight;
		}
	}

	@Override
	public boolean initialComplete() {
		return !FilstInitial;
	}

	@Override
	public void initial() {
		// PageLayer is added before nextPageLayer so that their flipper indices match is_PageLayer
		// and is_nextPageLayer.
		PageLayer = new RelativeLayout(activity);
		this.addView(PageLayer);
		nextPageLayer = new RelativeLayout(activity);
		this.addView(nextPageLayer);

		Main.controller.InitialChangeMode(Config.initialPlayMode);

		// From here on initialComplete returns true.
		FilstInitial = false;
	}

	@Override
	public void updateByConfigurationChanged(boolean needReLoad) {
		// Recomputes sizes for the new screen and updates the container's existing params object
		// in place, so the size already attached to this view changes with it.
		initialParams();
		this.layoutParams.width = LayoutWidth;
		this.layoutParams.height = LayoutHeight;
		ChangeModeUpdate(Main.controller.playMode);
	}

	public int getOriginHeight() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginHeight;
		} else {
			return singlePageOriginHeight;
		}
	}

	/**
	 * Unscaled base width for the current mode; it does not follow zoom, unlike
	 * getMotherboardWidth.
	 */
	public int getOriginWidth() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginWidth;
		} else {
			return singlePageOriginWidth;
		}
	}

	@Override
	public int getMotherboardWidth() {
		// Follows zoom, because reSizeBook writes the scaled size into layoutParams.
		return layoutParams.width;
	}

	@Override
	public int getMotherboardHeight() {
		return layoutParams.height;
	}

	@Override
	public int getContainHeight() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginHeight;
		} else {
			return singlePageOriginHeight;
		}
	}

	@Override
	public int getContainWidth() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			return doublePageOriginWidth;
		} else {
			return singlePageOriginWidth;
		}
	}

	@Override
	public void ChangeMode(PlayMode playMode) {
		// Touch and drag handling on the controller is switched off before the page views are
		// rebuilt for the new mode.
		Main.controller.motherBoardTouchRectEventEnable = false;
		Main.controller.motherBoardMouseDragDropEventEnable = false;
		// Resets any zoom back to 1 before the old page views are dropped and new params are built
		// from the unscaled sizes.
		reStore();
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
			Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
			Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
			Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;
			// Every holder from either mode is removed from both layers, whatever mode was active
			// before, so no stale page stays attached.
			if (nextSinglePage != null) {
				nextPageLayer.removeView(nextSinglePage);
			}
			if (nextleftPage != null) {
				nextPageLayer.removeView(nextleftPage);
			}
			if (nextrightPage != null) {
				nextPageLayer.removeView(nextrightPage);
			}
			nextleftPage = new RelativeLayout(activity);
			nextrightPage = new RelativeLayout(activity);

			if (singlePage != null) {
				PageLayer.removeView(singlePage);
			}
			if (leftPage != null) {
				PageLayer.removeView(leftPage);
			}
			if (rightPage != null) {
				PageLayer.removeView(rightPage);
			}
			leftPage = new RelativeLayout(activity);
			if (Config.doublePageProportional) {
				this.leftPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2,
						doublePageProportionalHeight);
				// Centres the page pair. With a 1280x800 layout and a 1200x800 pair, the left page
				// sits at left margin 40 and top margin 0.
				this.leftPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
				this.leftPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
			} else {
				// Without proportional layout each half is half the layout wide, and no top margin
				// is set.
				this.leftPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
				this.leftPageLayoutParams.leftMargin = 0;
			}

			rightPage = new RelativeLayout(activity);
			if (Config.doublePageProportional) {
				this.rightPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2,
						doublePageProportionalHeight);
				// The right page starts where the left one ends. In the example above that is 40 +
				// 600 = 640.
				this.rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2
						+ (doublePageProportionalWidth / 2);
				this.rightPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
			} else {
				this.rightPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
				this.rightPageLayoutParams.leftMargin = LayoutWidth / 2;
			}

			// The next-layer holders are added with the same params objects as the current-layer
			// holders, so both layers stay aligned.
			nextPageLayer.addView(nextleftPage, leftPageLayoutParams);
			nextPageLayer.addView(nextrightPage, rightPageLayoutParams);
			PageLayer.addView(leftPage, leftPageLayoutParams);
			PageLayer.addView(rightPage, rightPageLayoutParams);

		} else {
			if (nextSinglePage != null) {
				nextPageLayer.removeView(nextSinglePage);
			}
			if (nextleftPage != null) {
				nextPageLayer.removeView(nextleftPage);
			}
			if (nextrightPage != null) {
				nextPageLayer.removeView(nextrightPage);
			}
			nextSinglePage = new RelativeLayout(activity);

			if (singlePage != null) {
				PageLayer.removeView(singlePage);
			}
			if (leftPage != null) {
				PageLayer.removeView(leftPage);
			}
			if (rightPage != null) {
				PageLayer.removeView(rightPage);
			}
			singlePage = new RelativeLayout(activity);
			if (Config.singlePageProportional) {
				this.singlePageParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth,
						singlePageProportionalHeight);
				this.singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
				this.singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
			} else {
				// Without proportional layout the single page fills the whole layout, and no
				// margins are set.
				this.singlePageParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
			}
			PageLayer.addView(singlePage, singlePageParams);
			nextPageLayer.addView(nextSinglePage, singlePageParams);
		}
		this.requestLayout();

	}

	public void ChangeModeUpdate(PlayMode playMode) {
	}

	@Override
	public void setPageVisibility(int showClass) {
	}

	@Override
	public void addPage(MotherBoard mb) {
		// The board goes into the layer that is not the current one, ready to be turned to, and
		// then currentPage flips to that layer.
		if (this.currentPage == is_nextPageLayer) {
			singlePage.removeAllViews();
			singlePage.addView(mb);
		} else if (this.currentPage == is_PageLayer) {
			nextSinglePage.removeAllViews();
			nextSinglePage.addView(mb);
		}
		ChangeCurrentPage();
	}

	@Override
	public void addPage(MotherBoard mb, String side) {
		// Replaces the board in singlePage whatever currentPage is, marks it to show the given
		// half, and does not toggle the layer.
		singlePage.removeAllViews();
		mb.setHalfPage(side);
		singlePage.addView(mb);
	}

	@Override
	public void removeLeftPage() {
	}

	@Override
	public void removeRightPage() {
	}

	@Override
	public void addLeftPage(MotherBoard mb) {
		// Both addLeftPage and addRightPage check currentPage before ChangeCurrentPage runs, and
		// the switch only happens on every second call, so a left and right pair lands in the same
		// layer.
		if (this.currentPage == is_nextPageLayer) {
			leftPage.removeAllViews();
			leftPage.addView(mb);
		} else if (this.currentPage == is_PageLayer) {
			nextleftPage.removeAllViews();
			nextleftPage.addView(mb);
		}
		ChangeCurrentPage();
	}

	@Override
	public void addRightPage(MotherBoard mb) {
		if (this.currentPage == is_nextPageLayer) {
			rightPage.removeAllViews();
			rightPage.addView(mb);
		} else if (this.currentPage == is_PageLayer) {
			nextrightPage.removeAllViews();
			nextrightPage.addView(mb);
		}
		ChangeCurrentPage();

	}

	private void ChangeCurrentPage() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			// in double page mode the layer switches after both halves were added
			ChangeCurrentPage_DoublePageCount++;
			// The toggle happens on the second half page. If only one half is added, the next add
			// still targets the same layer.
			if (ChangeCurrentPage_DoublePageCount % 2 == 0) {
				if (this.currentPage == is_nextPageLayer) {
					this.currentPage = is_PageLayer;
				} else {
					this.currentPage = is_nextPageLayer;
				}
				ChangeCurrentPage_DoublePageCount = 0;
			}
		} else {
			if (this.currentPage == is_nextPageLayer) {
				this.currentPage = is_PageLayer;
			} else {
				this.currentPage = is_nextPageLayer;
			}
		}
	}

	@Override
	public void reStore() {
		// Calls reSizeBook(1), which rebuilds the params at base size and rescales loaded boards
		// to it.
		if (scaleRatio != 1d) {
			reSizeBook(1d);
		}
	}

	@Override
	public void loadExpireDayPicture() {
	}

	@Override
	public void setStarMidPoint(PointF midPoint) {
		starMid = midPoint;
	}

	@Override
	public void reSizeStart() {
		if (Config.osVersion >= 14) {

		}

		// Each page holder in both layers for the current mode gets releaseMedia called on its
		// first child, which is assumed to be a MotherBoard. The holders for this mode must
		// already exist from ChangeMode.
		if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage
				|| Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			if (nextleftPage.getChildCount() > 0) {
				((MotherBoard) nextleftPage.getChildAt(0)).releaseMedia();

			}
			if (nextrightPage.getChildCount() > 0) {
				((MotherBoard) nextrightPage.getChildAt(0)).releaseMedia();

			}
			if (leftPage.getChildCount() > 0) {
				((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
			}
			if (rightPage.getChildCount() > 0) {
				((MotherBoard) rightPage.getChildAt(0)).releaseMedia();
			}
		} else {
			if (nextSinglePage.getChildCount() > 0) {
				((MotherBoard) nextSinglePage.getChildAt(0)).releaseMedia();

			}
			if (singlePage.getChildCount() > 0) {
				((MotherBoard) singlePage.getChildAt(0)).releaseMedia();
			}
		}

	}

	@Override
	public void videoReSizeStart() {
		// Does the same media release as reSizeStart, for both layers of the current mode.
		if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage
				|| Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			if (nextleftPage.getChildCount() > 0) {
				((MotherBoard) nextleftPage.getChildAt(0)).releaseMedia();
			}
			if (nextrightPage.getChildCount() > 0) {
				((MotherBoard) nextrightPage.getChildAt(0)).releaseMedia();
			}
			if (leftPage.getChildCount() > 0) {
				((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
			}
			if (rightPage.getChildCount() > 0) {
				((MotherBoard) rightPage.getChildAt(0)).releaseMedia();
			}
		} else {
			if (nextSinglePage.getChildCount() > 0) {
				((MotherBoard) nextSinglePage.getChildAt(0)).releaseMedia();

			}
			if (singlePage.getChildCount() > 0) {
				((MotherBoard) singlePage.getChildAt(0)).releaseMedia();
			}
		}
	}

	@Override
	public void reSizeBook(double scaleRatio) {
		Log.d("resize", "" + scaleRatio);
		this.scaleRatio = scaleRatio;
		int width = 0, height = 0;
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			if (Config.doublePageProportional) {
				// With a 1200x800 base and scaleRatio 2, this gives a 2400x1600 container and
				// pages 1200 wide each.
				width = (int) (doublePageProportionalWidth * scaleRatio);
				height = (int) (doublePageProportionalHeight * scaleRatio);
			} else {
				width = (int) (LayoutWidth * scaleRatio);
				height = (int) (LayoutHeight * scaleRatio);
			}
			this.layoutParams.width = width;
			this.layoutParams.height = height;
			leftPageLayoutParams.width = width / 2;
			leftPageLayoutParams.height = height;

			// The left page keeps its centring margin, and only the right page's margin moves with
			// the scaled half width. In the example this gives 40 + 1200 = 1240.
			if (Config.doublePageProportional) {
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + width / 2;
			} else {
				rightPageLayoutParams.leftMargin = width / 2;
			}
			rightPageLayoutParams.width = width / 2;
			rightPageLayoutParams.height = height;

			// Only boards whose slice is marked loaded are rescaled. Each gets the half-page size,
			// and the controller's transparent board gets the same size.
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(width / 2, height);
				}
			}
			Main.controller.reScalingTransparentMotherBoard(width / 2, height);

		} else {

			if (Config.singlePageProportional) {
				width = (int) (singlePageProportionalWidth * scaleRatio);
				height = (int) (singlePageProportionalHeight * scaleRatio);
			} else {
				// This branch scales the full layout size, so the ratio is relative to the base
				// size.
				width = (int) (LayoutWidth * scaleRatio);
				height = (int) (LayoutHeight * scaleRatio);
			}
			// The single page fills the whole scaled container.
			layoutParams.width = width;
			layoutParams.height = height;
			singlePageParams.width = width;
			singlePageParams.height = height;
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(width, height);
				}
			}
		}

	}

	@Override
	public void releaseOriginImage() {
	}

	@Override
	public void loadOriginImage() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			// currentPage names the layer on screen, so the holders of that layer are chosen.
			RelativeLayout shownRight = (currentPage == is_nextPageLayer) ? nextrightPage : rightPage;
			RelativeLayout shownLeft = (currentPage == is_nextPageLayer) ? nextleftPage : leftPage;
			if (shownRight.getChildCount() > 0)
				((MotherBoard) shownRight.getChildAt(0)).loadOriginImage();
			if (shownLeft.getChildCount() > 0)
				((MotherBoard) shownLeft.getChildAt(0)).loadOriginImage();
		} else {
			// The single-page branch does not check the child count, so the shown layer must
			// already hold a board.
			if (currentPage == is_nextPageLayer) {
				((MotherBoard) nextSinglePage.getChildAt(0)).loadOriginImage();
			} else {
				((MotherBoard) singlePage.getChildAt(0)).loadOriginImage();
			}
		}
	}

	@Override
	public void loadThumbImage() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			RelativeLayout shownRight = (currentPage == is_nextPageLayer) ? nextrightPage : rightPage;
			RelativeLayout shownLeft = (currentPage == is_nextPageLayer) ? nextleftPage : leftPage;
			if (shownRight.getChildCount() > 0)
				((MotherBoard) shownRight.getChildAt(0)).loadBackgroundImage();
			if (shownLeft.getChildCount() > 0)
				((MotherBoard) shownLeft.getChildAt(0)).loadBackgroundImage();
		} else {
			if (currentPage == is_nextPageLayer) {
				((MotherBoard) nextSinglePage.getChildAt(0)).loadBackgroundImage();
			} else {
				((MotherBoard) singlePage.getChildAt(0)).loadBackgroundImage();
			}
		}
	}

	@Override
	public void reSizeEnd() {
	}

	@Override
	public void reSizeBook(double scaleRatio, int centerX, int centerY) {
		Log.d("resize", "" + scaleRatio);
		this.scaleRatio = scaleRatio;
		int width, height;
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			// The sizing here follows the one-argument reSizeBook; the extra step after it
			// computes a scroll offset.
			if (Config.doublePageProportional) {
				width = (int) (doublePageProportionalWidth * scaleRatio);
				height = (int) (doublePageProportionalHeight * scaleRatio);
			} else {
				width = (int) (LayoutWidth * scaleRatio);
				height = (int) (LayoutHeight * scaleRatio);
			}
			this.layoutParams.width = width;
			this.layoutParams.height = height;
			leftPageLayoutParams.width = width / 2;
			leftPageLayoutParams.height = height;

			if (Config.doublePageProportional) {
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + width / 2;
			} else {
				rightPageLayoutParams.leftMargin = width / 2;
			}
			rightPageLayoutParams.width = width / 2;
			rightPageLayoutParams.height = height;

			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(width / 2, height);
				}
			}
			Main.controller.reScalingTransparentMotherBoard(width / 2, height);

			// 計算出原圖可以.scrollTo的量
			int immpoveX = (int) ((scaleRatio - 1) * centerX);
			int immpoveY = (int) ((scaleRatio - 1) * centerY);

			int multiFigureCorrectionX = (int) ((scaleRatio - 1) * (centerX - starMid.x));
			int multiFigureCorrectionY = (int) ((scaleRatio - 1) * (centerY - starMid.y));
			immpoveX = immpoveX - multiFigureCorrectionX;
			immpoveY = immpoveY - multiFigureCorrectionY;

			// 用差供的起始點，來計算拖曳時刻的倍率改變

			immpoveX = immpoveX - (int) (centerX - starMid.x);
			immpoveY = immpoveY - (int) (centerY - starMid.y);
			Log.d("x,y", "" + immpoveX + "," + immpoveY);
			// The scroll view is moved so that the zoom stays anchored near the pinch start point
			// rather than the top-left corner.
			Main.ScrollView.scrollTo(immpoveX, immpoveY); // 使用*差異化值*

		} else {
			if (Config.singlePageProportional) {
				width = (int) (singlePageProportionalWidth * scaleRatio);
				height = (int) (singlePageProportionalHeight * scaleRatio);
			} else {
				width = (int) (LayoutWidth * scaleRatio);
				height = (int) (LayoutHeight * scaleRatio);
			}
			this.layoutParams.width = width;
			this.layoutParams.height = height;
			singlePageParams.width = width;
			singlePageParams.height = height;
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(width, height);
				}
			}

			// 計算出原圖可以.scrollTo的量
			int immpoveX = (int) ((scaleRatio - 1) * centerX);
			int immpoveY = (int) ((scaleRatio - 1) * centerY);
			int multiFigureCorrectionX = (int) ((scaleRatio - 1) * (centerX - starMid.x));
			int multiFigureCorrectionY = (int) ((scaleRatio - 1) * (centerY - starMid.y));
			immpoveX = immpoveX - multiFigureCorrectionX;
			immpoveY = immpoveY - multiFigureCorrectionY;

			// 用差供的起始點，來計算拖曳時刻的倍率改變

			immpoveX = immpoveX - (int) (centerX - starMid.x);
			immpoveY = immpoveY - (int) (centerY - starMid.y);
			Log.d("x,y", "" + immpoveX + "," + immpoveY);
			Main.ScrollView.scrollTo(immpoveX, immpoveY); // 使用*差異化值*
		}
	}

	@Override
	public void synScrollTo(double corX, double corY) {
		// Passes the coordinates straight to the scroll view's superScrollTo.
		Main.ScrollView.superScrollTo(corX, corY);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	@Override
	public double getScaleRatio() {
		return scaleRatio;
	}

	@Override
	public void setVisibility(int visiblility) {
		super.setVisibility(visiblility);
	}

	@Override
	public void animationEnd() {
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			// After a turn only the current layer stays visible, and the holders of the other
			// layer are emptied so its boards are detached until the next add refills them.
			if (currentPage == is_PageLayer) {
				nextPageLayer.setVisibility(View.INVISIBLE);
				PageLayer.setVisibility(View.VISIBLE);
				nextleftPage.removeAllViews();
				nextrightPage.removeAllViews();
			} else if (currentPage == is_nextPageLayer) {
				PageLayer.setVisibility(View.INVISIBLE);
				nextPageLayer.setVisibility(View.VISIBLE);
				leftPage.removeAllViews();
				rightPage.removeAllViews();
			}
		} else {
			if (currentPage == is_PageLayer) {
				nextPageLayer.setVisibility(View.INVISIBLE);
				PageLayer.setVisibility(View.VISIBLE);
				nextSinglePage.removeAllViews();
			} else if (currentPage == is_nextPageLayer) {
				PageLayer.setVisibility(View.INVISIBLE);
				nextPageLayer.setVisibility(View.VISIBLE);
				singlePage.removeAllViews();
			}
		}

	}

	@Override
	public void animationStart() {
		// Both layers are shown so that the outgoing and incoming pages can both be drawn during
		// the turn.
		PageLayer.setVisibility(View.VISIBLE);
		nextPageLayer.setVisibility(View.VISIBLE);
	}

	@Override
	public void jumpPageReset() {
		// Makes both layers visible and empties every holder for the current mode. currentPage is
		// left as it was, so the next add still goes to the layer opposite it.
		nextPageLayer.setVisibility(View.VISIBLE);
		PageLayer.setVisibility(View.VISIBLE);
		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
			nextleftPage.removeAllViews();
			nextrightPage.removeAllViews();
			leftPage.removeAllViews();
			rightPage.removeAllViews();
		} else {
			nextSinglePage.removeAllViews();
			singlePage.removeAllViews();
		}

	}

	@Override
	public RelativeLayout getPageLayer() {
		return PageLayer;
	}

	@Override
	public void ChangeModeUpdate(PlayMode playMode, boolean needReLoad) {
	}

	@Override
	public void clearBackgroundImage() {
		// Acts only in single-page mode, on the first child of the shown layer, which must be
		// present.
		if (Main.controller.playMode != PlayMode.doublePage && Main.controller.playMode != PlayMode.doublePageExam) {
			((MotherBoard) (currentPage == is_nextPageLayer ? nextSinglePage : singlePage).getChildAt(0)).clearBackgroundImage();
		}

	}

	@Override
	public void adjustTouchState() {
	}

	@Override
	public CrossPageMotherBoard getCrossPageMotherBoard() {
		// Returns null, so callers must handle having no cross-page board from this container.
		return null;
	}

	@Override
	public void reSizeBookAndOffset(int centerX, int centerY, float scaleRatio) {
	}
}
