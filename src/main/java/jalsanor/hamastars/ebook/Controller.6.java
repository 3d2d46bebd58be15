package jalsanor.hamastars.ebook;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Loader.ChapterMenuAdapter;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.GifImageCache;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Media.MediaRecorderClass;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.SubTitle.SubtitleView;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.ScreenshotView;

public class Controller {
	String DEV ="Controller";
	public PageTurnEffrect pageTurnEffrect;
    public MotherBoardContainer motherBoardContainer;
	public List<GeneralProcedureSlice> ProcedureSliceList;
    public int InteractSlice = -1;   
    public int SliceCount;
	public int CurrentSlice = 0;
	public int CurrentSheet = 0;
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	public ImageSection imageSection;
	public HashMap<Integer,ImageSection> indexOfImageSection;
	public ScreenshotView screenshotView;
	public boolean	autoplaybgmusic;
	public ListView chapterMenu=null;
	public ChapterMenuAdapter chapterMenuAdapter=null;
	public SubtitleView subtitleView=null;
	public ButtonController buttonController=null;
	public MediaPlayController backgroundMusicController;
	public MediaPlayController additionMusicController;
	public MediaPlayController mediaPlayController;
	public boolean motherBoardTouchRectEventEnable=false;
	public boolean motherBoardMouseDragDropEventEnable=false;
	public boolean doublePageLeftMotherBoardTouchRectEventEnable=false;
	public boolean doublePageRightMotherBoardTouchRectEventEnable=false;
	public boolean doublePageLeftMotherBoardMouseDragDropEventEnable=false;
	public boolean doublePageRightMotherBoardMouseDragDropEventEnable=false;
	public GlobalSetting.PlayState playState;
	public GlobalSetting.PlayMode playMode;
	public FullScreenView fullScreenView;
	public Timer screenShotTimer;
	public MediaEventFunction mediaEventFunction;
	public ImageCache imageCache;
    public GifImageCache gifImageCache;
	public MediaRecorderClass mediaRecorderClass;
	public long recordStartTime;
	
	
	
	//SinglePage effect
    public void onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side){
        // Buttons stay disabled from here until onPageIndexChangeStart enables them again, so no
        // second page change can start mid-turn.
        this.buttonController.setEnableButton(false);
        this.releaseVideo();
        this.releaseOrRestoreWhiteBoardObject();
        Bitmap v1_bitmap = null;
        Bitmap v2_bitmap = null;
        Bitmap v3_bitmap = null;
        Bitmap v4_bitmap = null;
        if(side== GlobalSetting.PageTurnSide.rightToLeft){
            int pageIndex;
            if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
            	pageIndex=this.CurrentSlice-1;
            }else{
            	pageIndex=this.CurrentSlice+1;
            }
            // With repeat autoplay running, turning before the first slice wraps to the last one.
            // For example, with 10 slices an index of -1 becomes 9. No other index is wrapped.
            if (Config.autoPlayRepeat&&playState==GlobalSetting.PlayState.play&&pageIndex==-1){
            	pageIndex=SliceCount-1;
            }
            Bitmap bitmap;
            Log.d("DEV", "loadBitmapFromView Page "+pageIndex);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&pageIndex==0)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&pageIndex==SliceCount-1))){
                    	Matrix matrix = new Matrix();
                    	// Scales a half-page end slice to half the container width and the full
                    	// container height. For example, a 600x400 bitmap in a 1200x800 container
                    	// gets a scale of 1200/2/600 = 1.0 across and 800/400 = 2.0 down.
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v1_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	// Splits the page into right and left halves at width/2. For example, an
                    	// 800-wide bitmap gives two 400-wide strips starting at x=400 and x=0. On
                    	// an odd width such as 801, integer division leaves the last column out.
                    	v1_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v2_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        			if (Config.ImageSectionBackgroundGIFenable){
        				gifImageCache.releaseMemory();
        			}
        		}
            }
            Log.d("DEV", "loadBitmapFromView Page "+this.CurrentSlice);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&CurrentSlice==SliceCount-1)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&CurrentSlice==0))){
                    	Matrix matrix = new Matrix();
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v3_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	v3_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v4_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        		}
            }
        }else{
        	int pageIndex;
        	if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
        		pageIndex = this.CurrentSlice + 1;
            }else{
            	pageIndex = this.CurrentSlice - 1;
            }
            Bitmap bitmap;
            Log.d("DEV", "loadBitmapFromView Page "+pageIndex);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(pageIndex).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&pageIndex==SliceCount-1)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&pageIndex==0))){
                    	Matrix matrix = new Matrix();
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v1_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	v1_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v2_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        		}
            }
            Log.d("DEV", "loadBitmapFromView Page "+this.CurrentSlice);
            if (Config.flipPageUsingRatio){
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,Config.flipPageRatio);
            }else{
            	bitmap = this.loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
            }
            if(bitmap != null){
            	try{
                    if (Config.singlePageHalfPage&&
                    		((Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft&&CurrentSlice==0)||
                    		(Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnRight&&CurrentSlice==SliceCount-1))){
                    	Matrix matrix = new Matrix();
                    	matrix.setScale(motherBoardContainer.getWidth()/2f/(float)bitmap.getWidth(),(float)motherBoardContainer.getHeight()/(float)bitmap.getHeight());
                    	v3_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    }else{
                    	v3_bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    	v4_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2,bitmap.getHeight());
                    }
            	}catch (OutOfMemoryError e){
        			Log.d("onLowMemory","ReleaseCachedImage");
        			imageCache.releaseMemory();
        		}
            }
        }
        // Pages are hidden so that only the turn images are visible while flipping is true.
        motherBoardContainer.setPageVisibility(View.INVISIBLE);
        this.pageTurnEffrect.setTurnPageImage(v1_bitmap, v2_bitmap, v3_bitmap, v4_bitmap);
        this.pageTurnEffrect.flipping = true;
        this.pageTurnEffrect.side = side;
        this.pageTurnEffrect.flip(true);
    }
	
	//DoublePage effect
    public void onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side){
        // A flip is animated only when the target slice sits on a different sheet. A move within
        // the same sheet goes straight to onPageIndexChange with no turn images.
        if (CurrentSheet != this.sheetCalculate(CurrentSlice)){
        	this.buttonController.setEnableButton(false);
            Bitmap leftLeaf = null;
            Bitmap rightLeaf = null;
            Bitmap leftFrontLeaf = null;
            Bitmap rightBackLeaf = null;
            if(side== GlobalSetting.PageTurnSide.rightToLeft){
            	// The old sheet's pages must be captured before sheetToIndex moves
            	// SheetLeftPageIndex and SheetRightPageIndex. The two captures after it then read
            	// the new sheet, so swapping these steps would give the animation the wrong faces.
            	leftLeaf = this.loadBitmapFromView(getRightPage());
            	rightLeaf = this.loadBitmapFromView(getLeftPage());
            	if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
            		this.sheetToIndex(CurrentSheet+1);
                }else{
                	this.sheetToIndex(CurrentSheet-1);
                }
            	this.releaseVideo();
            	this.releaseOrRestoreWhiteBoardObject();
            	leftFrontLeaf = this.loadBitmapFromView(getLeftPage());
            	rightBackLeaf = this.loadBitmapFromView(getRightPage());
                // A right page index of -1 after moving marks a sheet with no right page, so that
                // side is removed rather than left showing an old page.
                if (SheetRightPageIndex==-1){
                    motherBoardContainer.removeRightPage();
                }
            }else{
            	Log.d("DEV", "loadBitmapFromView Page "+this.SheetLeftPageIndex);
           	 	leftLeaf = this.loadBitmapFromView(getLeftPage());
           	 	Log.d("DEV", "loadBitmapFromView Page "+this.SheetRightPageIndex);
                rightLeaf = this.loadBitmapFromView(getRightPage());
           	 	if (Config.bookTurnSide== GlobalSetting.BookTurnSide.TurnLeft){
           	 		this.sheetToIndex(CurrentSheet-1);
                }else{
                	this.sheetToIndex(CurrentSheet+1);
                }
           	 	this.releaseVideo();
           	 	Log.d("DEV", "loadBitmapFromView Page "+this.SheetRightPageIndex);
                leftFrontLeaf = this.loadBitmapFromView(getRightPage());
                Log.d("DEV", "loadBitmapFromView Page "+this.SheetLeftPageIndex);
                rightBackLeaf = this.loadBitmapFromView(getLeftPage());
                // A left page index of -1 after moving marks a sheet with no left page, so that
                // side is removed.
                if (SheetLeftPageIndex==-1){
                    motherBoardContainer.removeLeftPage();
                }
            }
            motherBoardContainer.setPageVisibility(View.INVISIBLE);
            this.pageTurnEffrect.setTurnPageImage(leftLeaf, rightLeaf, leftFrontLeaf, rightBackLeaf);
            this.pageTurnEffrect.flipping = true;
            this.pageTurnEffrect.side = side;
            this.pageTurnEffrect.flip(true);
        }else{
        	onPageIndexChange();
        }
    }
	
	public void onPageIndexChange() {
		gravitySensorStop();
		stopAnimation();
		stopAction();
		hideCreateExamBoard();

		// Clears the additional-file playing flag on the previous, current and next slices. A
		// slice with no image section has no map entry and is skipped.
		for (int i=-1;i<2;i++){
			if (indexOfImageSection.get(CurrentSlice+i)!=null){
				indexOfImageSection.get(CurrentSlice+i).isPlayingAdditionalFileObject=false;
			}
		}
		if (Main.hyperLinkObjectWithYoutbePlayer!=null){
			Main.youtubePlayer.pause();
		}
		this.imageSection = indexOfImageSection.get(this.CurrentSlice);
		// Any running recording is ended on a page change, and the reference is dropped so the
		// next page starts without one.
		if(mediaRecorderClass!=null){
			mediaRecorderClass.endRecord();
			mediaRecorderClass =null;
		}
		buttonController.buttonImageControl(null);
		buttonController.setBookStateByToolBarButtonState(null);

		if (Main.hasSubtitle && subtitleView.getSubtitleDictionary()!=null && subtitleView.getSubtitleDictionary().size()>0){
			subtitleView.setSubtitle((String) subtitleView.getSubtitleDictionary().get(CurrentSlice));
		}

		if (Main.bookData != null) {

			int[] readedPage = { -1, -1 } ;

			String[] readedPageIndex = Main.bookData.getReadPage().split(",");
			if (readedPageIndex == null || readedPageIndex.length == 0) {

				if (playMode.equals(GlobalSetting.PlayMode.doublePage) ||
						playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					// In double-page modes the read pages are stored as the pair shown together:
					// slice 0 stands alone, an even slice pairs with the one before it and an odd
					// slice with the one after it. For example, slice 4 gives "3,4", slice 3 gives
					// "3,4", and slice 5 with a SliceCount of 6 gives "5" alone.
					if (CurrentSlice % 2 == 0) { // CurrentSlide is 0,2,4,6...
						if (CurrentSlice == 0) { // First Page
							readedPage[0] = 0;
						} else {
							readedPage[0] = CurrentSlice - 1;
							readedPage[1] = CurrentSlice;
						}
					} else { // CurrentSlice is 1,3,5,7...
						if (CurrentSlice + 1 < SliceCount) {
							readedPage[0] = CurrentSlice;
							readedPage[1] = CurrentSlice + 1;
						} else {
							readedPage[0] = CurrentSlice;
						}
					}

					if (readedPage[1] != -1) {
						Main.bookData.setReadPage(Integer.toString(readedPage[0]) + "," + Integer.toString(readedPage[1]));
					} else {
						Main.bookData.setReadPage(Integer.toString(readedPage[0]));
					}

				} else {
					Main.bookData.setReadPage((Integer.toString(CurrentSlice)));
				}


				SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);

			} else {

				if (playMode.equals(GlobalSetting.PlayMode.doublePage) ||
						playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					if (CurrentSlice % 2 == 0) { // CurrentSlide is 0,2,4,6...
						if (CurrentSlice == 0) { // First Page
							readedPage[0] = 0;
						} else {
							readedPage[0] = CurrentSlice - 1;
							readedPage[1] = CurrentSlice;
						}
					} else { // CurrentSlice is 1,3,5,7...
						if (CurrentSlice + 1 < SliceCount) {
							readedPage[0] = CurrentSlice;
							readedPage[1] = CurrentSlice + 1;
						} else {
							readedPage[0] = CurrentSlice;
						}
					}
				} else {
					readedPage[0] = CurrentSlice;
				}

				// Each index of the shown page or pair is appended to the stored comma-separated
				// list only if no existing entry matches it as a string. For example, "0,1,2" with
				// the pair {3,4} becomes "0,1,2,3,4", and the row is updated once per appended
				// index. A slot still at -1 is skipped.
				for (int index =0; index < readedPage.length; index++) {
					if (readedPage[index]== -1){
						continue;
					}
					for (int j = 0; j < readedPageIndex.length; j++) {
						if (readedPageIndex[j].equals(Integer.toString(readedPage[index]))) {
							break;
						}

						if (j == readedPageIndex.length -1) {
							Main.bookData.setReadPage(Main.bookData.getReadPage() + "," + Integer.toString(readedPage[index]));
							SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);
						}
					}
				}
			}

			if (chapterMenu != null) {
				chapterMenuAdapter.notifyDataSetChanged();
			}
		}
		closeMultiDrawingBoard();
		// A cancelled java.util.Timer cannot schedule again, so it is set to null for the next
		// page to create a fresh one.
		if (screenShotTimer!=null){
			screenShotTimer.cancel();
			screenShotTimer.purge();
			screenShotTimer = null;
		}
		this.InteractSlice = -1;
		Log.d("play","onPageIndexChange");
		CommonThread.CancelNextPageTimer();

		mediaPlayController.stopSound();
		additionMusicController.stopSound();
		motherBoardTouchRectEventEnable=false;
		motherBoardMouseDragDropEventEnable=false;
		doublePageLeftMotherBoardTouchRectEventEnable=false;
		doublePageLeftMotherBoardMouseDragDropEventEnable=false;
		doublePageRightMotherBoardTouchRectEventEnable=false;
		doublePageRightMotherBoardMouseDragDropEventEnable=false;
		autoExam();
		if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
			Log.d("play","CurrentSlice="+CurrentSlice+"  CurrentSheet="+CurrentSheet+"   sheetCalculate(CurrentSlice)="+this.sheetCalculate(CurrentSlice));
			// Only when the sheet changes are the new sheet and its neighbours loaded. Sheet -1 is
			// never requested, while the sheet after the current one is always requested.
			if (CurrentSheet != this.sheetCalculate(CurrentSlice)) {

				CurrentSheet = this.sheetCalculate(CurrentSlice);
				Log.d("loadPage","loadSheetPage "+(CurrentSheet-1)+"  "+(CurrentSheet+1)+"  loadAndAddSheetPage "+CurrentSheet);
				loadAndAddSheetPage(CurrentSheet);
				if (CurrentSheet - 1 != -1)
					loadSheetPage(CurrentSheet - 1);
				loadSheetPage(CurrentSheet + 1);
			}
		} else {
			// With this flag set, pages are loaded without whiteboard objects and
			// onPageIndexChangeStart is not run from this method.
			if(Config.loadCurrentWhiteboardObjectEnable){
				motherBoardContainer.addPage(this.loadPageWithoutWBObj(CurrentSlice));
			}else {
				motherBoardContainer.addPage(this.loadPage(CurrentSlice));
			}
			if (Config.loadCurrentWhiteboardObjectEnable){
				// A bufferPage of 0 loads no neighbours in this branch. Otherwise only the slices
				// directly before and after are loaded, each only if CurrentSlice minus or plus
				// bufferPage stays within 0..SliceCount-1.
				if (Config.bufferPage != 0) {
					if (CurrentSlice - Config.bufferPage >= 0) {
						Log.d(DEV, "loadPage " + (CurrentSlice - 1));
						loadPageWithoutWBObj(CurrentSlice - 1);
					}
					if (CurrentSlice + Config.bufferPage < SliceCount) {
						Log.d(DEV, "loadPage " + (CurrentSlice + 1));
						loadPageWithoutWBObj(CurrentSlice + 1);
					}
				}
			}else{
				if (CurrentSlice - Config.bufferPage >= 0) {
					Log.d(DEV, "loadPage " + (CurrentSlice - 1));
					loadPage(CurrentSlice - 1);
				}
				if (CurrentSlice + Config.bufferPage < SliceCount) {
					Log.d(DEV, "loadPage " + (CurrentSlice + 1));
					loadPage(CurrentSlice + 1);
				}
			}
		}
		if (!Config.loadCurrentWhiteboardObjectEnable){
			onPageIndexChangeStart();
		}
	}
	
	/**
	 * Finishes a page change: releases pages, resets interaction and recording state, restarts
	 * music, movies, animation, microphone, sensor and actions, and re-enables the buttons.
	 */
	public void onPageIndexChangeStart(){
		Log.d(DEV,"onPageIndexChangeStart");
		this.ReleasePage();
        this.autoExam();
		this.adjustHintLayout();

		this.resetInteraction();
		this.stopVideo();
		if (!Config.IsContinueRecord){
			this.checkRecordState();
		}
		motherBoardContainer.setVisibility(View.VISIBLE);
		fullScreenView.setVisibility(View.GONE);
		fullScreenView.removeAllViews();
        // Play state forces background music on before it is set. Otherwise, music that is enabled
        // but not autoplayed is turned off.
        if ((autoplaybgmusic || this.playState == GlobalSetting.PlayState.play)) {
            if (this.playState==GlobalSetting.PlayState.play){
                GlobalSetting.backgroundMusicEnable=true;
            }
            if (GlobalSetting.backgroundMusicEnable)
                this.setBackgroundMusic();
            this.mediaEventFunction.removeCallbacks();
        }else if (GlobalSetting.backgroundMusicEnable) {
			backgroundMusicController.turnOffSound();
		}
		if (this.playState==GlobalSetting.PlayState.play) {
			this.play();
		}


		// In double-page modes the sheet indexes are refreshed first, so that movies on both
		// visible pages start.
		if (playMode== GlobalSetting.PlayMode.doublePage || playMode== GlobalSetting.PlayMode.doublePageExam){
        	sheetToIndex(CurrentSheet);
        	playMovie(SheetLeftPageIndex);
        	playMovie(SheetRightPageIndex);
        }
        this.autoPlayAnimation();
        this.autoStartMicrophone();
		this.autoStartSensor();
        this.startAction();
		this.buttonController.setEnableButton(true);
		imageCache.releaseMemory();
		jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
		Main.controller.buttonController.buttonImageControl(null);

		// Page changes are logged only outside group exams, but the timer restarts either way,
		// measuring time on the new page.
		if (buttonController.operationRecordButton != null) {
			if (!GroupExamHandle.getIsExam()) {
				this.recordPageChange();
			}
			this.recordStartTime= System.nanoTime();
		}
		GlobalSetting.currentProcedureSlice = null;

		if (buttonController.screenshotImageButton != null) {
			screenshotView.resumeImage();
		}
		if (buttonController.screenshotImageButton != null) {
			if (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender) {
				this.sendScreenSyncMessageShowScreenshot();
			}
			this.buttonController.screenShotStateControl();
		}
		// In revise mode the interaction state of every slice is restored for both flag values,
		// not just the current slice's.
		if (GroupExamHandle.getIsExam()) {
			if (!GroupExamHandle.isExamReviseMode()) {
				ProcedureSliceList.get(CurrentSlice).restoreInteractionGroupState(CurrentSlice, false);
			} else {
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, false);
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, true);

				}
			}
		}
	}
	
	
	
	
	
}
