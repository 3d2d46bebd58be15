/*
 * Keeps one FrameDrawingData snapshot per page, keyed by page number, and moves notes between
 * those snapshots and a single MultiDrawingBoard. openDrawingBoard picks the visible page, records
 * it on the board, loads that page's notes and shows the board. closeDrawingBoard saves the
 * board's notes back under the page recorded at open, then clears and hides the board. Opening
 * must come before closing so the board carries the right page number.
 */
package jalsanor.hamastars.ebook.view.multidraw;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class MultiDrawController {
    private final String DEV = MultiDrawController.class.getSimpleName();

    private SparseArray<FrameDrawingData> drawingPageDic;

    private MultiDrawingBoard multiDrawingBoard;

    public MultiDrawController(MultiDrawingBoard multiDrawingBoard) {
        this.multiDrawingBoard = multiDrawingBoard;
        drawingPageDic = new SparseArray<FrameDrawingData>();
    }

    /**
     * A page stored with a null snapshot counts as absent.
     */
    public boolean isContains(int page) {
        return (drawingPageDic != null && drawingPageDic.get(page) != null);
    }

    public MultiDrawingBoard getMultiDrawingBoard() {
        return multiDrawingBoard;
    }

    /**
     * Returns null for a page with no snapshot, which openDrawingBoard treats as nothing to
     * restore.
     */
    public FrameDrawingData getDrawingData(int page) {
        String functionName = "getDrawingData";

        if (!isContains(page)) {
            DebugMessage.informationLog(DEV, functionName, DEV + ".getDrawingData -> page " + page + " not exist, return null.");
            return null;
        } else {
            DebugMessage.informationLog(DEV, functionName, DEV + ".getDrawingData -> page " + page + " is exist.");
            return drawingPageDic.get(page);
        }

    }

    /**
     * Replaces any earlier snapshot for the page, so each page holds at most one.
     */
    public void addDrawingData(int page, FrameDrawingData drawingData) {
        String functionName = "addDrawingData";

        if (isContains(page)) {
            DebugMessage.informationLog(DEV, functionName, DEV + ".addDrawingData -> page " + page + " is exist, remove it.");
            drawingPageDic.remove(page);
        }

        DebugMessage.informationLog(DEV, functionName, DEV + ".addDrawingData -> page " + page + " is added.");

        drawingPageDic.put(page, drawingData);
    }

    public void removeDrawingData(int page) {
        String functionName = "removeDrawingData";

        if (isContains(page)) {
            DebugMessage.informationLog(DEV, functionName, DEV + ".removeDrawingData -> page " + page + " is exist, remove it.");
            drawingPageDic.remove(page);
        }
    }

    public void setBoardAlpha(float alpha) {
        multiDrawingBoard.setSeekBar(alpha);
    }

    public void openDrawingBoard(Context context) {
        String functionName = "openDrawingBoard";
        DebugMessage.functionLog(DEV, functionName);

        // 設定白板的對應page，如果為雙頁顯示，則取得目前左邊的頁次
        int pageNumber;
        // In double-page modes the left page is used. A left index of -1 means only the right page
        // is shown, so for example left -1 and right 1 gives page 1.
        if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
            // 雙頁模式要將左邊有效頁次換算成實際頁次
            if (Main.controller.SheetLeftPageIndex == -1) {
                // 左邊沒有頁次，只有可能是右邊有頁次
                pageNumber = Main.controller.SheetRightPageIndex;
            } else {
                pageNumber = Main.controller.SheetLeftPageIndex;
            }
        } else {
            // 其餘都取CurrentSlice
            pageNumber = Main.controller.CurrentSlice;
        }

        FrameDrawingData drawingData = getDrawingData(pageNumber);

        // The page is set on the board even when no snapshot exists, because closeDrawingBoard
        // saves under this number.
        multiDrawingBoard.setPageNumber(pageNumber);

        // 在取得頁次後要先取得目前該頁有的筆記資料,然後指定給白板準備畫出來
        if (drawingData != null) {
            // Without a snapshot the board keeps its current collection, which closeDrawingBoard
            // empties on every close.
            multiDrawingBoard.setNoteCollection(drawingData.getUserCreateObjectCollection(context));
        }

        // 顯示白板
        multiDrawingBoard.setVisibility(View.VISIBLE);
        Main.controller.buttonController.multiDrawImageControl();
    }

    public void closeDrawingBoard() {
        // Only save and close when the board is shown
        if (multiDrawingBoard.getVisibility() == View.VISIBLE) {
            String functionName = "closeDrawingBoard";
            DebugMessage.functionLog(DEV, functionName);

            // Saving only while the board is visible stops a second close from overwriting the
            // page with the already cleared collection. The board's layout width and height are
            // stored so the notes can be rescaled on the next open.
            addDrawingData(multiDrawingBoard.getPageNumber(), new FrameDrawingData(multiDrawingBoard.getNoteCollection(), multiDrawingBoard.getLayoutParams().width, multiDrawingBoard.getLayoutParams().height));

            // 清除筆記及狀態
            multiDrawingBoard.clearNoteCollection();
            multiDrawingBoard.setVisibility(View.GONE);
            Utility.clearBookTouchState();
            Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
            Main.controller.buttonController.multiDrawImageControl();
        }
    }

}
