/*
 * Moves one WebView, EPubGlobalValue.firstWebView, through the book a screen at a time or onto
 * another spine page by setting its scroll Y through EPubController. All shared state is held in
 * static fields of EPubGlobalValue and EPubReader. In-page moves and jumps set the scroll, take a
 * screenshot on a worker thread when the controller asks for one, then apply the chop height on
 * the UI thread. The start methods change currentPage, set loadedReason and load the new file,
 * while the did methods place the scroll on a page that has just loaded. Every path except the
 * start methods ends by calling contentController.onPageChangingFinished.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubPageList;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;

// 只載入單面頁面 (Single Loader)
// 並判斷是否要對 WebView 擷取圖片並且重新訂下載入 WebView 時要捲動的 Y 座標值
// 然後通知 ContentController.java 開始設置選單讓使用者可以繼續閱讀
public class LoadSinglePage {

    private static final String TAG = "LoadSinglePage";

    private Context context = null;
    /**
     * Taken from the static EPubReader.ePubController when this object is built, so that field
     * must be set first.
     */
    private EPubController controller = null;

    /**
     * The context is later cast to Activity for runOnUiThread, so it must be an Activity.
     */
    public LoadSinglePage (Context context) {
        this.context = context;
        this.controller = EPubReader.ePubController;
    }

    // 載入下一頁
    public void loadNextPage () {

        // The scroll and any screenshot run on a worker thread; view updates are handed back to
        // the UI thread below.
        new Thread() {
            @Override
            public void run() {
                Log.e(TAG, "下一頁還有可顯示的內容");
                // Advances by one screen less the chopped strip at the bottom, so that strip
                // reappears at the top; e.g. scroll 0, height 800 and chop 20 give 780.
                controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight);
                if (controller.shouldTakeScreenshot(EPubGlobalValue.firstWebView)) controller.webViewTakeScreenshot(EPubGlobalValue.firstWebView);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);
                        EPubReader.contentController.onPageChangingFinished();
                    }
                });
            }
        }.start();

    }

    // 載入上一頁
    public void loadPreviousPage () {

        new Thread() {
            @Override
            public void run() {
                Log.e(TAG, "上一頁還有可顯示的內容");
                // Clamped at 0 so the move never goes above the top; e.g. scroll 500 and height
                // 800 give 0.
                controller.setWebViewScrollY(EPubGlobalValue.firstWebView, Math.max(0, EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.webViewHeight));
                if (controller.shouldTakeScreenshot(EPubGlobalValue.firstWebView)) controller.webViewTakeScreenshot(EPubGlobalValue.firstWebView);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The top chop for the new position is stored in bottomChopHeight and then
                        // added to the scroll, pushing the view down past the cut line.
                        EPubGlobalValue.firstWebView.bottomChopHeight = EPubReader.ePubController.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);
                        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
                        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);
                        EPubReader.contentController.onPageChangingFinished();
                    }
                });
            }
        }.start();

    }


    // 準備載入新的下一網頁
    public void startLoadNewNextPage () {

        Log.e(TAG, "準備載入新的下一網頁");

        // currentPage counts from 1, as the URL index below is currentPage - 1.
        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage + 1);

        // Records on the view that this load is for the next spine page.
        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.nextWebPage;
        EPubGlobalValue.firstWebView.loadNewPage("file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1));

    }

    // 載入新的下一網頁
    public void didLoadNewNextPage () {

        Log.e(TAG, "載入新的下一網頁");

        // A freshly loaded next page starts at its top.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, 0);
        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);

        EPubReader.contentController.onPageChangingFinished();

    }

    // 載入上一頁新的網頁
    public void didLoadNewPreviousPage () {

        Log.e(TAG, "載入上一頁新的網頁");

        // Content within 1px of one screen height fits on a single screen, so the scroll stays at
        // 0.
        if (Math.abs(EPubGlobalValue.firstWebView.getTotalContentHeight() - EPubGlobalValue.webViewHeight) <= 1) {
            controller.setWebViewScrollY(EPubGlobalValue.firstWebView, 0);
        } else {
            // An exact multiple puts the last screen at height times (count - 1); e.g. total 2400
            // and height 800 give 1600.
            if (EPubGlobalValue.firstWebView.getTotalContentHeight() % EPubGlobalValue.webViewHeight == 0) {
                controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.webViewHeight * ((EPubGlobalValue.firstWebView.getTotalContentHeight() / EPubGlobalValue.webViewHeight) - 1));
            } else {
                // Otherwise the last partial screen starts at height times the whole-screen count;
                // e.g. total 2500 and height 800 give 2400.
                controller.setWebViewScrollY(EPubGlobalValue.firstWebView, (int)(EPubGlobalValue.webViewHeight * Math.floor(EPubGlobalValue.firstWebView.getTotalContentHeight() / EPubGlobalValue.webViewHeight)));
            }
        }

        // As in loadPreviousPage, the top chop is stored and added to the scroll of the last
        // screen.
        EPubGlobalValue.firstWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);

        EPubReader.contentController.onPageChangingFinished();

    }

    public void startLoadNewPreviousPage () {

        Log.e(TAG, "準備載入新的上一網頁");

        // currentPage must be above 1 here, or the URL index below falls to -1.
        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage - 1);

        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.previousWebPage;
        EPubGlobalValue.firstWebView.loadNewPage("file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1));

    }


    // 旋轉跳頁
    public void rotation () {

        Log.e(TAG, "旋轉跳頁");

        // Keeps the same relative position after a layout change by scaling the scroll by current
        // over previous content height; e.g. scroll 1000, previous 4000 and current 6000 give
        // 1500. The float cast avoids integer division.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, (int)((float)EPubGlobalValue.firstWebView.scrollPosition / EPubGlobalValue.firstWebView.previousContentHeight * EPubGlobalValue.firstWebView.currentContentHeight));

        commonJumpPageCode();

    }

    // 左頁跳頁
    public void jumpPage () {

        Log.e(TAG, "左頁跳頁");

        // Single-page layout hides the second WebView.
        EPubGlobalValue.secondWebView.setVisibility(View.GONE);

        // On a page change the previous height is reset to the current one, so the ratio below is
        // 1 and the scroll stays where it is.
        if (EPubGlobalValue.firstWebView.previousPage != EPubGlobalValue.firstWebView.currentPage) {
            EPubGlobalValue.firstWebView.previousContentHeight = EPubGlobalValue.firstWebView.currentContentHeight;
            EPubGlobalValue.firstWebView.previousPage = EPubGlobalValue.firstWebView.currentPage;
        }

        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, (int)((float)EPubGlobalValue.firstWebView.scrollPosition / EPubGlobalValue.firstWebView.previousContentHeight * EPubGlobalValue.firstWebView.currentContentHeight));

        commonJumpPageCode();

    }

    // 左頁超連結跳頁
    public void hyperlink () {

        Log.e(TAG, "左頁超連結跳頁");

        if (EPubGlobalValue.firstWebView.previousPage != EPubGlobalValue.firstWebView.currentPage) {
            EPubGlobalValue.firstWebView.previousContentHeight = EPubGlobalValue.firstWebView.currentContentHeight;
            EPubGlobalValue.firstWebView.previousPage = EPubGlobalValue.firstWebView.currentPage;
        }

        // A hyperlink jump uses the scroll target held in onContentScrollChangedValue instead of a
        // scaled position.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.onContentScrollChangedValue);

        commonJumpPageCode();

    }

    /**
     * Finishes rotation, jumpPage and hyperlink: the screenshot and chop adjustment run as in
     * loadPreviousPage, while the seek bar is updated on the calling thread.
     */
    private void commonJumpPageCode () {

        new Thread() {
            @Override
            public void run() {
                if (controller.shouldTakeScreenshot(EPubGlobalValue.firstWebView)) controller.webViewTakeScreenshot(EPubGlobalValue.firstWebView);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EPubGlobalValue.firstWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);
                        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
                        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);
                        EPubReader.contentController.onPageChangingFinished();
                    }
                });
            }
        }.start();

        // Progress is the screen count of all earlier spine pages plus the position within the
        // current one; totalPageArray holds screens per spine page, indexed from 0.
        int seekBarProgress = 0;
        for (int i = 1; i < EPubGlobalValue.firstWebView.currentPage; ++i) {
            seekBarProgress += EPubReader.ePubPageList.totalPageArray[i-1];
        }
        // A scroll of 1px or less counts as the first screen of the page.
        if (EPubGlobalValue.firstWebView.scrollPosition <= 1) {
            ++seekBarProgress;
        } else {
            // Rounds up the fraction scrolled times the page's screen count; e.g. scroll 1200 of
            // 4000 with 5 screens gives ceil(1.5) = 2.
            seekBarProgress += (int)Math.ceil((float)EPubGlobalValue.firstWebView.scrollPosition / (float)EPubGlobalValue.firstWebView.getTotalContentHeight() * (float)EPubReader.ePubPageList.totalPageArray[EPubGlobalValue.firstWebView.currentPage - 1]);
        }
        EPubReader.pageSeekBar.setProgress(seekBarProgress);
        // The label reads as the formatted progress over EPubPageList.totalPage.
        EPubReader.seekBarPageView.setText(EPubReader.ePubPageList.seekBarTextFormat(seekBarProgress) + " / " + EPubPageList.totalPage);

    }

}
