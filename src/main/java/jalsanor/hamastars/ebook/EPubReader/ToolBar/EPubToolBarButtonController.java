/*
 * Handles the reader toolbar's buttons: closing the screen, showing or hiding the table of
 * contents, changing the text size, and turning pages. It keeps only a Context; everything else
 * goes through static state on EPubReader and EPubGlobalValue, such as the seek bar, the web views
 * and the loaders. A page turn first moves the page seek bar, then picks a loader. Portrait uses a
 * single page through firstWebView; landscape shows firstWebView and secondWebView side by side,
 * and fullScreenType chooses the single, full-screen or double-page path.
 */
package jalsanor.hamastars.ebook.EPubReader.ToolBar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubSetting;
import jalsanor.hamastars.ebook.EPubReader.View.EPubTableOfContent;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.TextImageButton;

public class EPubToolBarButtonController {
    private static final String TAG = "EPubToolBarButtonController";

    /**
     * backButtonClick casts this to Activity, so it must be an Activity or that click throws
     * ClassCastException; it also builds the table of contents and the toasts.
     */
    private Context context = null;

    public EPubToolBarButtonController(Context context) {
        this.context = context;
    }

    public View.OnClickListener backButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // go back and destroy current activity
            ((Activity) context).finish();
        }
    };

    /**
     * The first click creates the table of contents, adds it full-size to baseLayout and shows it;
     * later clicks reuse that view and only toggle it. The cast at the end means this listener
     * must sit on a TextImageButton.
     */
    public View.OnClickListener jumpPageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // display or hide the table of contents
            if(EPubReader.ePubTableOfContent == null) {
                EPubReader.ePubTableOfContent = new EPubTableOfContent(context);
                EPubReader.baseLayout.addView(EPubReader.ePubTableOfContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                EPubReader.ePubTableOfContent.show();
            } else if(EPubReader.ePubTableOfContent.getVisibility() == View.VISIBLE) {
                EPubReader.ePubTableOfContent.hide();
            } else {
                EPubReader.ePubTableOfContent.show();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Runs the same paging that nextPage does when it is called directly.
     */
    public View.OnClickListener nextPageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextPage();
        }
    };


    public View.OnClickListener prevPageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prevPage();
        }
    };

    public View.OnClickListener textDecreaseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The size changes only when fullScreenType is 0 and the scale is above
            // MIN_TEXT_SIZE_SCALE. restartHandler runs only after a change, but
            // commonButtonClickedEvent runs on every click.
            if(EPubGlobalValue.fullScreenType == 0 &&
                    EPubGlobalValue.textSizeScale > EPubSetting.MIN_TEXT_SIZE_SCALE) {
                EPubReader.ePubBookContent.changeTextSize(EPubGlobalValue.textSizeScale - EPubSetting.TEXT_SIZE_SCALE_DIFF);
                EPubReader.ePubPageList.restartHandler();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener textIncreaseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the decrease button, stepping up by TEXT_SIZE_SCALE_DIFF while the scale is
            // below MAX_TEXT_SIZE_SCALE.
            if(EPubGlobalValue.fullScreenType == 0 &&
                    EPubGlobalValue.textSizeScale < EPubSetting.MAX_TEXT_SIZE_SCALE) {
                EPubReader.ePubBookContent.changeTextSize(EPubGlobalValue.textSizeScale + EPubSetting.TEXT_SIZE_SCALE_DIFF);
                EPubReader.ePubPageList.restartHandler();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Click on toolbar buttons will trigger this event
     * @param toolBarButton the button that clicked
     */
    private void commonButtonClickedEvent(TextImageButton toolBarButton) {

    }

    /**
     * The seek bar moves before the last-page check, but only while progress is below max, so at
     * max it stays put.
     */
    public void nextPage() {

        // click next Page button will change the page seekbar progress
        if(EPubReader.pageSeekBar.getProgress() != EPubReader.pageSeekBar.getMax()) {
            // if progress plus 2 out of seek bar maximum, then progress change to plus 1
            if (EPubReader.SCREEN_HEIGHT > EPubReader.SCREEN_WIDTH) {
                // Portrait always steps by one page.
                EPubReader.pageSeekBar.setProgress(EPubReader.pageSeekBar.getProgress() + 1);
            } // 以下處理橫放時，兩頁換頁時的分支
            else if(EPubReader.pageSeekBar.getProgress() == 1 ||  // 為讓封面是單頁階段才執行此處
                    EPubReader.pageSeekBar.getProgress() + 2 > EPubReader.pageSeekBar.getMax() || // 為了要在倒數第二頁，最後單獨的那一頁直接+1
                    EPubGlobalValue.secondWebView.contentContainer.getY() <= -EPubGlobalValue.secondWebView.getHeight()) { // 為了讓右邊是空白1頁的時候；右邊沒有內容的時候直接+1
                // In landscape, step by one when on the single cover (progress 1), when two would
                // pass max (progress 9, max 10 gives 10), or when the right container is shifted
                // up by its own height or more (height 800, y -800).
                EPubReader.pageSeekBar.setProgress(EPubReader.pageSeekBar.getProgress() + 1);
            } else {
                // Otherwise both halves turn, for example progress 5 becomes 7.
                EPubReader.pageSeekBar.setProgress(EPubReader.pageSeekBar.getProgress() + 2);
            }
        }

        // 直放換頁處理
        if (EPubReader.SCREEN_HEIGHT > EPubReader.SCREEN_WIDTH) {
            // With fullScreenType not 0, portrait always skips to the next-URL branch.
            if (EPubGlobalValue.fullScreenType == 0 &&
                    !EPubGlobalValue.firstWebView.isContextFinished()) {   // 還有一頁沒有顯示到完的內容，需重新把這一頁塞進畫面裡
                EPubReader.contentController.onPageChangingStarted(EPubReader.ChangePageReason.nextPage);
                EPubReader.loadSinglePage.loadNextPage();
            } else {
                Log.e(TAG, "下一頁已無可顯示的內容，需載入下一個網頁");
                // With 3 URLs, currentPage 3 fails this test and shows the last-page toast.
                if (EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size()) {  // 還有可載入的下一個網頁
                    Log.e(TAG, "還有可載入的下一個網頁");
                    EPubReader.contentController.onPageChangingStarted(EPubReader.ChangePageReason.nextPage);
                    EPubReader.loadSinglePage.startLoadNewNextPage();
                } else {
                    new ToastMsg(context, Utility.getString("lastPageAlert", "此頁為最後一頁"));
                }
            }
        }
        // 橫放換頁處理
        else {
            // Last page
            if(EPubGlobalValue.secondWebView.isContextFinished() &&
                    Math.max(EPubGlobalValue.firstWebView.currentPage, EPubGlobalValue.secondWebView.currentPage) >=
                            EPubReader.ePubBookProperty.getPageUrlList().size()) { // show lastPageAlter if the second view is the last page
                new ToastMsg(context, Utility.getString("lastPageAlert", "此頁為最後一頁"));
                // Returning here skips commonButtonClickedEvent for this case only.
                return;
            } else {
                // onPageChangingStarted is called before every landscape loader below.
                EPubReader.contentController.onPageChangingStarted(EPubReader.ChangePageReason.nextPage);
                if(EPubGlobalValue.fullScreenType == 1) {
                    EPubReader.loadSinglePage.startLoadNewNextPage();
                } else if (EPubGlobalValue.fullScreenType == 2) {
                    // Full-screen mode loads the page after the right view's page.
                    EPubReader.loadDoublePage.loadFullScreenPage(EPubGlobalValue.secondWebView.currentPage + 1);
                } else if (!EPubGlobalValue.secondWebView.isContextFinished()) {    // 右頁還有內容未顯示完
                    Log.e(TAG, "右頁還有可顯示的內容");
                    // When both views show the same URL, the left view continues that URL without
                    // a reload; otherwise the left view loads the URL the right view was showing.
                    if (EPubGlobalValue.firstWebView.currentPage == EPubGlobalValue.secondWebView.currentPage) {
                        Log.e(TAG, "左右頁網址相同，不用重載");
                        EPubReader.loadDoublePage.firstWebViewLoadSameNextPage();
                    } else {
                        Log.e(TAG, "左頁與右頁網址不同，左頁需新載入網頁");
                        EPubReader.loadDoublePage.firstWebViewStartLoadContinusNextPage();
                    }
                } else {    // 右頁已顯示到底部，需載入下一個網頁
                    Log.e(TAG, "右頁已顯示到底部");
                    Log.e(TAG, "還有可載入的下一個網頁");
                    // The right view has shown its whole content, so the left view starts the next
                    // URL.
                    EPubReader.loadDoublePage.firstWebViewStartLoadNewNextPage(); // 載入下一個網頁
                }
            }
        }
        // Passes the toolbar's own button because nextPage can run without a click.
        commonButtonClickedEvent(EPubReader.ePubToolBar.toolBarButton.nextPageButton);
    }


    /**
     * Mirrors nextPage: the seek bar moves only while progress is not 1, then a loader is chosen
     * by orientation and fullScreenType.
     */
    public void prevPage() {

        // click previous Page will change the page seekbar progress
        if(EPubReader.pageSeekBar.getProgress() != 1) {
            // 直放轉頁時的處理
            if(EPubReader.SCREEN_HEIGHT > EPubReader.SCREEN_WIDTH) { // 直放轉頁時的處理
                EPubReader.pageSeekBar.setProgress(EPubReader.pageSeekBar.getProgress() - 1);
            } // 橫放轉頁時的處理
            else if (EPubReader.pageSeekBar.getProgress() - 2 < 1 ||    // 要確保當最後一頁只有單頁時，要執行下面這行的-1
                    EPubGlobalValue.secondWebView.contentContainer.getY() <= -EPubGlobalValue.secondWebView.getHeight()) {  // 為了要回到上一個網址的最後一頁時，要直接執行-1
                // Step by one when two would go below 1 (progress 2 gives 1) or when the right
                // container is scrolled up by its full height or more.
                EPubReader.pageSeekBar.setProgress(EPubReader.pageSeekBar.getProgress() - 1);
            } else {
                // Otherwise step back two, for example 7 becomes 5.
                EPubReader.pageSeekBar.setProgress(EPubReader.pageSeekBar.getProgress() - 2);
            }
        }

        if(EPubReader.SCREEN_HEIGHT > EPubReader.SCREEN_WIDTH) {
            // A positive scrollPosition means this URL still has earlier content, so the previous
            // part is scrolled in without loading another URL.
            if (EPubGlobalValue.firstWebView.scrollPosition > 0) { // 還有一頁未顯示到完的內容，需重新將一部分捲進去
                EPubReader.contentController.onPageChangingStarted(EPubReader.ChangePageReason.previousPage);
                EPubReader.loadSinglePage.loadPreviousPage();
            } else if (EPubGlobalValue.firstWebView.currentPage > 1) { // 如果左頁的前一頁為非第一頁，則進行換頁動作
                EPubReader.contentController.onPageChangingStarted(EPubReader.ChangePageReason.previousPage);
                // Loads the previous URL only when currentPage is above 1; at 1 the first-page
                // toast shows instead.
                EPubReader.loadSinglePage.startLoadNewPreviousPage();
            } else {
                new ToastMsg(context, Utility.getString("firstPageAlert", "此頁為第一頁"));
            }
        } else {
            // 第一頁的單頁
            if((EPubGlobalValue.firstWebView.scrollPosition <= 1 && EPubGlobalValue.firstWebView.currentPage == 1) || // 網址為第一個的單頁情景
                    (EPubGlobalValue.secondWebView.scrollPosition <= 1 && EPubGlobalValue.secondWebView.currentPage == 1 &&
                            EPubGlobalValue.fullScreenType != 1)) {
                // The first page is either the left view at the top of URL 1, or the right view at
                // the top of URL 1 outside fullScreenType 1; the return skips
                // commonButtonClickedEvent.
                new ToastMsg(context, Utility.getString("firstPageAlert", "此頁為第一頁"));
                return;
            } else {
                EPubReader.contentController.onPageChangingStarted(EPubReader.ChangePageReason.previousPage);
                if(EPubGlobalValue.fullScreenType == 1) {
                    EPubReader.loadSinglePage.startLoadNewPreviousPage();
                } else if (EPubGlobalValue.fullScreenType == 2) {
                    // Full-screen mode goes back two URLs from the left view, for example
                    // currentPage 5 loads 3.
                    EPubReader.loadDoublePage.loadFullScreenPage(EPubGlobalValue.firstWebView.currentPage - 2);
                } else if(EPubGlobalValue.firstWebView.scrollPosition > 1) {    // 左頁在還沒顯示到頂端的時候，右頁再往前的話會顯示超過1頁，所以就需要讓左頁捲到頁頭
                    /**
                     * 在左頁還沒捲到網頁開頭之前，右頁往前捲會有兩種狀況，一是左頁的下一網址與右頁網址相同，
                     * 第二是左頁的下一網址與右頁網址不同
                     */
                    Log.e(TAG, "左頁的前面還有未顯示完的資料，右頁接續載入");
                    // The left view has not reached its top, so the right view takes over the
                    // earlier content: it reloads when its URL differs from the left's, or
                    // continues in place when they match.
                    if (EPubGlobalValue.firstWebView.currentPage != EPubGlobalValue.secondWebView.currentPage) {
                        // 右頁要顯示左頁下一頁的網頁（右頁原先的網址）
                        Log.e(TAG, "右頁與左頁網址不同，需重新載入前頁");
                        EPubReader.loadDoublePage.secondWebViewStartLoadContinusPreviousPage();    // 右頁載入前一頁網頁
                    } else {
                        // 右頁不用重載，也不用載入網頁
                        Log.e(TAG, "右頁與左頁網址同，不用重載");
                        EPubReader.loadDoublePage.secondWebViewLoadSamePreviousPage();
                    }
                } else { // 左頁已到網頁開頭，需再向前載入網頁
                    Log.e(TAG, "左頁已顯示到網頁的頭，右頁載入前一頁");
                    // The left view is at the top of its URL, so the right view starts loading the
                    // previous URL.
                    EPubReader.loadDoublePage.secondWebViewStartLoadNewPreviousPage(); // 右頁載入前一個網頁
                }
            }
        }
        // As in nextPage, the toolbar's previous button is passed instead of a clicked view.
        commonButtonClickedEvent(EPubReader.ePubToolBar.toolBarButton.prevPageButton);
    }
}
