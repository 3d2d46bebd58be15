package jalsanor.hamastars.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import java.util.List;
import jalsanor.hamastars.ebook.EventFunction.AddHyperLinkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EditTextEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ImportPictureEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MultiDrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.PictureScrollAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RectAdjustmentPointEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RotationAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ShareScreenshotToSocialNetworkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.StickyAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.WebSearchEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawController;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard;

public class Controller {
    public MultiDrawingBoard multiDrawingBoard;
    public MultiDrawController multiDrawController;
    public RelativeLayout.LayoutParams multiDrawingBoardParams;
    public StickyAddEventFunction stickyAddEventFunction = null;
    public DrawingEventFunction drawingEventFunction;
    public MultiDrawingEventFunction multiDrawingEventFunction;
    public EraseEventFunction eraseEventFunction;
    public AddHyperLinkEventFunction addHyperLinkEventFunction;
    public EditTextEventFunction editTextEventFunction;
    public WebSearchEventFunction webSearchEventFunction;
    public ImportPictureEventFunction importPictureEventFunction;
    public ShareScreenshotToSocialNetworkEventFunction shareScreenshotToSocialNetworkEventFunction;
    public RectAdjustmentPointEventFunction rectAdjustmentPointEventFunction;
    public RotationAddEventFunction rotationAddEventFunction;
    public PictureScrollAddEventFunction pictureScrollAddEventFunction;
    /**
     * CurrentSlice is a page index and CurrentSheet a spread index, as mapped by sheetCalculate. A
     * SheetLeftPageIndex or SheetRightPageIndex of -1 means that side is blank.
     */
    public int SliceCount, CurrentSlice = 0, CurrentSheet = 0, SheetLeftPageIndex, SheetRightPageIndex;
    public List<GeneralProcedureSlice> ProcedureSliceList;
    public MotherBoardContainer motherBoardContainer;
    public ImageCache imageCache;
    public GlobalSetting.PlayMode playMode;
    public GlobalSetting.NoteSource noteSource;
    public ButtonController buttonController = null;
    public MotherBoard TransparentMotherBoard;
    public PageTurnEffrect pageTurnEffrect;
    public String WatermarkType;
    public ErrorMessage errorMessageDialog;
    public AlertMessage alertMessage;
    public boolean videoFullscreenMode = false;
    public RelativeLayout mainLayout;
    String DEV = "Controller";
    Animation.AnimationListener ViewFlipperListener;
    private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;
    private GlobalSetting.ScreenButtonState screenButtonState;
    private Context activity;

    public GlobalSetting.ScreenShotState getScreenShotState() {
        return screenShotState;
    }

    public void setScreenShotState(GlobalSetting.ScreenShotState screenShotState1) {
        this.screenShotState = screenShotState1;
    }

    public GlobalSetting.ScreenButtonState getScreenButtonState() {
        return screenButtonState;
    }

    public void setScreenButtonState(GlobalSetting.ScreenButtonState screenShotState1) {
        this.screenButtonState = screenShotState1;
    }

    /**
     * buttonController must be set. A handler is created only when its button exists, so every
     * other handler stays null and callers must check for that. The rect adjustment handler is
     * always created.
     */
    public void initialWhiteBoardEventFunction() {
        if (buttonController.drawButton_red != null || buttonController.drawButton_black != null
                || buttonController.drawButton_blue != null) {
            drawingEventFunction = new DrawingEventFunction(activity);
        }
        if (buttonController.multiDrawingButton != null)
            multiDrawingEventFunction = new MultiDrawingEventFunction(activity);
        if (buttonController.eraseButton != null)
            eraseEventFunction = new EraseEventFunction(activity);
        if (buttonController.pasteButton != null || buttonController.textboxButton != null) {
            stickyAddEventFunction = new StickyAddEventFunction();
        }
        if (buttonController.webSearchButton != null) {
            webSearchEventFunction = new WebSearchEventFunction();
        }
        if (buttonController.importPictureButton != null) {
            importPictureEventFunction = new ImportPictureEventFunction(activity);
        }
        if (buttonController.shareScreenshotToSocialNetworkButton != null) {
            shareScreenshotToSocialNetworkEventFunction = new ShareScreenshotToSocialNetworkEventFunction();
        }
        rectAdjustmentPointEventFunction = new RectAdjustmentPointEventFunction();
        if (buttonController.textboxButton != null)
            editTextEventFunction = new EditTextEventFunction(activity);
        if (buttonController.addRotationObjectButton != null)
            rotationAddEventFunction = new RotationAddEventFunction();
        if (buttonController.addPictureScrollObjectButton != null)
            pictureScrollAddEventFunction = new PictureScrollAddEventFunction();
        if (buttonController.addHyperlinkButton != null)
            addHyperLinkEventFunction = new AddHyperLinkEventFunction(activity);
    }

    /**
     * Must run after initialWhiteBoardEventFunction, setMainLayout and setMotherBoardContainer:
     * the touch listener is multiDrawingEventFunction, and the size comes from the container.
     */
    public void initialMultiDrawingBoard() {
        if (buttonController.multiDrawingButton != null) {
            multiDrawingBoard = new MultiDrawingBoard(activity);
            multiDrawingBoard.setBackgroundColor(Color.WHITE);
            multiDrawingBoard.setVisibility(View.GONE);
            multiDrawingBoard.setOnTouchListener(multiDrawingEventFunction);
            multiDrawController = new MultiDrawController(multiDrawingBoard);
            multiDrawingBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(multiDrawingBoard, multiDrawingBoardParams);
            double Scale;
            // Uses the play mode from Config rather than the playMode field. A double page fits
            // two boards side by side. For example, a 1600x900 container with 600x800 boards gives
            // scaleX 1600/1200 = 1.33 and scaleY 900/800 = 1.125. The smaller one wins, giving
            // 1350x900.
            if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage ||
                    Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
                double scaleX = motherBoardContainer.getLayoutWidth() / (Main.motherBoardWidth * 2.00);
                double scaleY = (double) motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                Scale = Math.min(scaleY, scaleX);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * 2 * Scale);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * Scale);
            } else {
                double scaleY = (double) motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                double scaleX = (double) motherBoardContainer.getLayoutWidth() / (double) Main.motherBoardWidth;
                Scale = Math.min(scaleY, scaleX);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * Scale);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * Scale);
            }
            // Centres the board: in that example, leftMargin is (1600-1350)/2 = 125 and topMargin
            // is 0. These params are the object passed to addView, so setting them after adding
            // still applies to the board.
            multiDrawingBoardParams.leftMargin = (motherBoardContainer.getLayoutWidth() - multiDrawingBoardParams.width) / 2;
            multiDrawingBoardParams.topMargin = (motherBoardContainer.getLayoutHeight() - multiDrawingBoardParams.height) / 2;
        }
    }

    public void setMainLayout(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setNoteSource(boolean isDownloadXml) {
        if (isDownloadXml) {
            this.noteSource = GlobalSetting.NoteSource.download;
        } else {
            this.noteSource = GlobalSetting.NoteSource.local;
        }
    }

    /**
     * On a null list, ProcedureSliceList becomes null but SliceCount keeps its previous value,
     * because the assignment runs before size().
     */
    public void setProcedureSliceList(List<GeneralProcedureSlice> list) {
        try {
            ProcedureSliceList = list;
            SliceCount = ProcedureSliceList.size();
        } catch (NullPointerException ex) {

        }
    }

    public void setAlertDialog(AlertMessage alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setErrorMessageDialog(ErrorMessage errorMessageDialog) {
        this.errorMessageDialog = errorMessageDialog;
    }

    public Bitmap getBackground(int left, int top, int width, int height) {
        Bitmap b = LoadAssetsImage.loadBitmap("defaultbg.jpg");
        Bitmap b2 = null;
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            try {
                b2 = Bitmap.createScaledBitmap(b, Config.ScreenWidth, Config.ScreenHeight - Config.systemBarHeight, false);
            } catch (OutOfMemoryError ex) {
                Log.d(DEV, "getBackground OutOfMemoryError" + ex.toString());
            }
        } else {
            b2 = Bitmap.createScaledBitmap(b, Config.ScreenWidth, Config.ScreenHeight, false);
        }
        if (b2 != null)
            b2 = BitmapOperation.createScaledBitmap(b2, width, height, true);
        // createScaledBitmap can hand back its source when the size already matches. The original
        // is recycled only when it is a different object, so the bitmap returned is never one that
        // was recycled. When the tablet scaling runs out of memory, b2 stays null and null is
        // returned.
        if (b != b2) {
            b.recycle();
        }
        return b2;
    }

    /**
     * The layout params must hold positive pixel sizes. MATCH_PARENT or WRAP_CONTENT make
     * createBitmap throw, and that ends up as null. RGB_565 keeps no alpha.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap bitmap = null;
        if (Config.createImageWhenLoadViewImage == true) {
            try {
                bitmap = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmap);
                // Measuring and laying out with EXACTLY specs makes the view draw at its params
                // size, even if it has not been laid out on screen.
                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width,
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,
                                View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width,
                        v.getLayoutParams().height);
                v.draw(c);
            } catch (OutOfMemoryError ex) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException ex1) {
                bitmap = null;
            }
        } else {
            // When images are not created here, the view must be a MotherBoard, or this cast
            // throws.
            bitmap = ((MotherBoard) v).getImage();
        }
        return bitmap;
    }

    /**
     * Renders at the view's layout size, then scales by ratio. For example, 800x600 with ratio 0.5
     * gives 400x300. If the scaling step runs out of memory, the unscaled drawing is returned.
     */
    public Bitmap loadBitmapFromView(View v, double ratio) {
        Bitmap bitmap = null;
        if (Config.createImageWhenLoadViewImage == true) {
            try {
                bitmap = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmap);
                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width,
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,
                                View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width,
                        v.getLayoutParams().height);
                v.draw(c);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (v.getLayoutParams().width * ratio),
                        (int) (v.getLayoutParams().height * ratio), false);
            } catch (OutOfMemoryError ex) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException ex1) {
                bitmap = null;
            }
        } else {
            bitmap = ((MotherBoard) v).getImage();
        }
        return bitmap;
    }

    public void setMotherBoardContainer(MotherBoardContainer mbc) {
        motherBoardContainer = mbc;
    }

    /**
     * Maps a page index to its two-page spread. Page 0 sits alone on sheet 0, and sheet n holds
     * pages 2n-1 and 2n. For example, indexes 1 and 2 give sheet 1, and indexes 3 and 4 give sheet
     * 2.
     */
    public int sheetCalculate(int index) {
        int sheet = 0;
        if (index == 0) sheet = 0;
        else if (index % 2 == 1) {
            sheet = index / 2 + 1;
        } else {
            sheet = index / 2;
        }
        return sheet;
    }

    /**
     * Inverse of sheetCalculate: it fills SheetLeftPageIndex and SheetRightPageIndex for a sheet,
     * with -1 marking a side that has no page. For example, with SliceCount 5 and TurnLeft, sheet
     * 2 gives left 3 and right 4, and sheet 3 gives -1 on both sides.
     */
    public void sheetToIndex(int sheet) {
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
            if (sheet == 0) {
                SheetLeftPageIndex = -1;
                SheetRightPageIndex = 0;
            } else if (Config.autoPlayRepeat && sheet == (SliceCount / 2) + 1) {
                SheetLeftPageIndex = -1;
                SheetRightPageIndex = 0;
            } else {
                if (sheet * 2 - 1 < SliceCount) {
                    SheetLeftPageIndex = sheet * 2 - 1;
                } else {
                    SheetLeftPageIndex = -1;
                }
                if (sheet * 2 < SliceCount) {
                    SheetRightPageIndex = sheet * 2;
                } else {
                    SheetRightPageIndex = -1;
                }
            }
        } else {
            // Mirrored layout for the other turn side: the odd page goes on the right and the even
            // page on the left.
            if (sheet == 0) {
                SheetLeftPageIndex = 0;
                SheetRightPageIndex = -1;
            } else {
                if (sheet * 2 - 1 < SliceCount) {
                    SheetRightPageIndex = sheet * 2 - 1;
                } else {
                    SheetRightPageIndex = -1;
                }
                if (sheet * 2 < SliceCount) {
                    SheetLeftPageIndex = sheet * 2;
                } else {
                    SheetLeftPageIndex = -1;
                }
            }
        }
        Log.d("play", "sheetToIndex: sheet=" + sheet + "  SheetLeftPageIndex=" + SheetLeftPageIndex + "  SheetRightPageIndex=" + SheetRightPageIndex);
    }

    /**
     * Returns the shared blank board for a -1 side. That board is null until
     * initialTransparentMotherBoard has run.
     */
    public MotherBoard getRightPage() {
        if (SheetRightPageIndex != -1) {
            return ProcedureSliceList.get(SheetRightPageIndex).motherboard;
        } else {
            return TransparentMotherBoard;
        }
    }

    public MotherBoard getLeftPage() {
        if (SheetLeftPageIndex != -1) {
            return ProcedureSliceList.get(SheetLeftPageIndex).motherboard;
        } else {
            return TransparentMotherBoard;
        }
    }

    /**
     * A 100x100 placeholder board, rescaled to half the container width (one page of a spread) and
     * the full height. Needs motherBoardContainer to be set.
     */
    public void initialTransparentMotherBoard() {
        TransparentMotherBoard = new MotherBoard(activity);
        TransparentMotherBoard.setTag("nullPage");
        TransparentMotherBoard.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TransparentMotherBoard.layoutParams.leftMargin = 0;
        TransparentMotherBoard.layoutParams.topMargin = 0;
        TransparentMotherBoard.layoutParams.width = 100;
        TransparentMotherBoard.layoutParams.height = 100;
        TransparentMotherBoard.originX = 0;
        TransparentMotherBoard.originY = 0;
        TransparentMotherBoard.originW = 100;
        TransparentMotherBoard.originH = 100;
        TransparentMotherBoard.setLayoutParams(TransparentMotherBoard.layoutParams);
        TransparentMotherBoard.reScaling(motherBoardContainer.getContainWidth() / 2, motherBoardContainer.getContainHeight());
    }

    public void reScalingTransparentMotherBoard(int width, int height) {
        if (null != TransparentMotherBoard) {
            TransparentMotherBoard.reScaling(width, height);
        }
    }

    public void loadAndAddSheetPage(int sheet) {
        Log.d("play", "loadAndAddSheetPage");
        sheetToIndex(sheet);
        motherBoardContainer.removeLeftPage();
        motherBoardContainer.removeRightPage();
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage left " + SheetLeftPageIndex);
            motherBoardContainer.addLeftPage(loadPage(SheetLeftPageIndex));
        } else {
            if (TransparentMotherBoard == null) {
                initialTransparentMotherBoard();
                // WatermarkType is dereferenced whenever CheckExpireDay is 2, so it must be set
                // before a blank page is shown.
                if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {
                    TransparentMotherBoard.setCenterWaterMark();
                }
            }
            // One board stands in for every blank side, and Android lets a view have only one
            // parent, so it is detached first. Its parent must be a RelativeLayout for this cast
            // to work.
            if (TransparentMotherBoard.getParent() != null) {
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);
            }
            Log.d("DEV", "loadAndAddSheetPage left null page");
            motherBoardContainer.addLeftPage(TransparentMotherBoard);
            // An empty colour string uses the default background image. Otherwise the string goes
            // to Color.parseColor, and an unparseable value also falls back to the image.
            // bookBackgroundColor must not be null.
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                        getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height)));

            } else {

                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                            getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height)));
                }
            }
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {
                TransparentMotherBoard.showCenterWaterMark();
            }
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage right " + SheetRightPageIndex);
            motherBoardContainer.addRightPage(loadPage(SheetRightPageIndex));
        } else {
            if (TransparentMotherBoard == null) {
                initialTransparentMotherBoard();
            }
            // If the left side of this same sheet was also blank, this takes the shared board back
            // from there, so it ends up on the right.
            if (TransparentMotherBoard.getParent() != null) {
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);
            }
            Log.d("DEV", "loadAndAddSheetPage right null page");
            motherBoardContainer.addRightPage(TransparentMotherBoard);
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                        getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height)));
            } else {

                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(new BitmapDrawable(null,
                            getBackground(TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height)));
                }
            }
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {
                // The board is shared, so the watermark shown on a blank left side is hidden again
                // when the same board fills the right side.
                TransparentMotherBoard.hideCenterWaterMark();
            }
        }
        Log.d("play", "end loadAndAddSheetPage");
    }

    /**
     * Loads the pages of a sheet without adding them to the container. Blank sides are skipped.
     */
    public void loadSheetPage(int sheet) {
        sheetToIndex(sheet);
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetLeftPageIndex);
            loadPage(SheetLeftPageIndex);
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetRightPageIndex);
            loadPage(SheetRightPageIndex);
        }
    }

    /**
     * Does nothing while TurnPageEnable is false. The leave record and the interaction state are
     * saved before CurrentSlice changes, so they refer to the page being left.
     */
    public void jumpPage(int index) {
        if (Main.TurnPageEnable) {
            upLoadBooksLeaveTinCan();
            if (!GroupExamHandle.isExamReviseMode())
                recordCurrentPageInteractionObjectStatus();
            if (index >= 0 && index < SliceCount && SliceCount != CurrentSlice) {
                int cIndex = -1;
                if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
                    // This overwrites SheetLeftPageIndex and SheetRightPageIndex as a side effect.
                    // Jumping to a page already on the current spread returns early, after the
                    // leave record has been saved.
                    sheetToIndex(CurrentSheet);
                    if (index == SheetLeftPageIndex || index == SheetRightPageIndex) {
                        return;
                    }
                } else {
                    cIndex = CurrentSlice;
                    if (index == cIndex) {
                        return;
                    }
                }
                // Broadcasts only when sync is enabled and this device is a sender or an
                // observable. The index is sent as a decimal string.
                if (Config.screenSynchronousEnable &&
                        (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
                                GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
                    sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, String.valueOf(index));
                }
                videoFullscreenMode = false;
                Log.i(DEV, "jumpPage to: " + index + "   CurrentSlice: " + CurrentSlice);
                // Set before onPageIndexChange so listeners see the new index.
                CurrentSlice = index;
                motherBoardContainer.jumpPageReset();
                onPageIndexChange();
                if (!Config.turnPageKeepScaleEnable)
                    motherBoardContainer.reStore();
                // Needs motherBoardContainer to be a ViewFlipper: a 450 ms fade out and fade in,
                // with the listener on the incoming animation.
                if (Config.PageTurnEffectSmooth) {
                    ((ViewFlipper) motherBoardContainer).setOutAnimation(AlphaHideAnimation(450));
                    ((ViewFlipper) motherBoardContainer).setInAnimation(AlphaShowAnimation(450));
                    ((ViewFlipper) motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
                    ((ViewFlipper) motherBoardContainer).showNext();
                }
                releaseVideo();
                releaseOrRestoreWhiteBoardObject();
                if (Config.showPageTurnEffect) {
                    pageTurnEffrect.drawBlack();
                }
                upLoadBooksReadTinCan(3, CurrentSlice);
            }
        }
    }

    /**
     * The first slice with a matching identifier wins. With no match, including a null id, it
     * falls back to nextPage. Every sliceIdentifier must be non-null.
     */
    public void jumpPageBySliceIdentifier(String id) {
        int index = -1;
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
            if (ProcedureSliceList.get(i).sliceIdentifier.equals(id)) {
                index = i;
                Log.d("LimitedRangeObject", "jump to page " + index);
                break;
            }
        }
        if (index != -1) {
            jumpPage(index);
        } else {
            nextPage();
        }
    }

}
