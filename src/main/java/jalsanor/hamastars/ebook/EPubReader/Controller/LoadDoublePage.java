/*
 * Pages through the book two screens at a time, with firstWebView on the left and secondWebView on
 * the right, each showing one screen-height slice of a book file. Going forward, the left view
 * picks up where the right view's visible part ended, then the right view continues the same file
 * or moves to the next one. Going back, the right view steps one screen above the left, then the
 * left steps one screen above the right. Start methods set a page number and loadedReason and call
 * loadNewPage; the DidLoad and LoadSame methods set the scroll, trim the edges and end each chain
 * with onPageChangingFinished or another load. All view state lives in EPubGlobalValue statics,
 * and rotation, jumpPage and hyperlink also update the seek bar.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubBookContent;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubPageList;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;

//
//	雙頁模式下，左頁(firstWebView)與右頁(secondWebView)兩個WebView的載入與接續處理。
//	每個流程最後會叫用EPubReader.contentController.onPageChangingFinished()。
//

public class LoadDoublePage
{

    private static final String TAG="LoadDoublePage";

    // 類別與成員區
    private Context context = null; //程式本體的Activity

    /**
     * Read once from EPubReader.ePubController in the constructor, so that static must already be
     * set when this class is built, or every call through it throws a NullPointerException.
     */
    private EPubController controller = null;


    //初始化函數
    public LoadDoublePage(Context context)
    {
        // Kept for the runOnUiThread calls, which cast it to Activity, so it must be an Activity.
        this.context = context;
        controller = EPubReader.ePubController;
    }


    /**
     * Moves the left view forward by one spread while keeping its loaded file, then lets
     * firstWebViewLoadNextPage decide what the right view shows.
     */
    public void firstWebViewLoadSameNextPage()
    {
        Log.e(TAG,"左頁載入右頁下一頁內容");

        // Re-applies the left view's own page number through setCurrentPage without changing it.
        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage);
        EPubGlobalValue.firstWebView.screenshot = EPubGlobalValue.secondWebView.screenshot;
        // The two range bounds are copied one element at a time, so the left view keeps its own
        // array.
        EPubGlobalValue.firstWebView.screenshotRange[0] = EPubGlobalValue.secondWebView.screenshotRange[0];
        EPubGlobalValue.firstWebView.screenshotRange[1] = EPubGlobalValue.secondWebView.screenshotRange[1];

        // Starts the left view just past the right view's visible end. For example, with right
        // scroll 2000, extended 0, height 1000 and chop 40, the left scroll is 2960.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.secondWebView.scrollPosition + EPubGlobalValue.secondWebView.bottomExtendedScrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.secondWebView.bottomChopHeight);

        firstWebViewLoadNextPage();
    }


    /**
     * Shared tail of the forward flows for the left view. It returns true only when it started a
     * new right-view load through one of the two Start methods; every other path has already
     * called onPageChangingFinished.
     */
    private boolean firstWebViewLoadNextPage()
    {
        boolean isDoBreak = false;
        // A screenshot is taken here only for loads marked jumpPage or hyperlink, or for an
        // already cleared reason; the continue and new-page reasons skip it.
        if(EPubGlobalValue.firstWebView.loadedReason.equals(EPubReader.LoadedReasonOfWebPage.jumpPage) || EPubGlobalValue.firstWebView.loadedReason.equals(EPubReader.LoadedReasonOfWebPage.hyperlink) || EPubGlobalValue.firstWebView.loadedReason.equals(EPubReader.LoadedReasonOfWebPage.none))
        {
            boolean shouldScreenshot = controller.shouldTakeScreenshot(EPubGlobalValue.firstWebView);
            if (shouldScreenshot)
                controller.webViewTakeScreenshot(EPubGlobalValue.firstWebView);
        }

        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);
        // Cleared after its check above, so a later pass through this method sees none.
        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.none;

        // True when at least 2 pixels of the file lie below the left view's visible end. For
        // example, with scroll 2000, height 1000, chop 0 and a total of 3500, the end is 3000, so
        // the right view continues this file. With an end of 2999 and a total of 3000, the gap of
        // 1 counts as the end of the file.
        if (EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomExtendedScrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight < EPubGlobalValue.firstWebView.getTotalContentHeight() && Math.abs((EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomExtendedScrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight) - EPubGlobalValue.firstWebView.getTotalContentHeight()) > 1)
        {
            //左頁是連貫前往下一頁的，右頁是下個同頁面的顯示，因此只需要看兩頁頁碼內的Index是否相同而已。
            Log.e(TAG,"左頁還有網頁內容未顯示，右頁接續載入");
            // Page numbers are compared, not scroll offsets, because the right view only needs a
            // reload when it holds a different file.
            if((EPubGlobalValue.secondWebView.currentPage != EPubGlobalValue.firstWebView.currentPage))
            {
                Log.e(TAG,"右頁與左頁網址不同，右頁需新載入網頁");
                isDoBreak = secondWebViewStartLoadContinusNextPage();
            }else {
                Log.e(TAG,"左右頁網址相同，不用重載");
                // Re-applies the right view's own page number without changing it, then positions
                // it on the file it already holds.
                EPubGlobalValue.secondWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage);

                secondWebViewDidLoadContinusNextPage();
            }
        }else
        {
            Log.e(TAG,"左頁已載入到最後的網頁內容，右頁要載入新的網頁");


            // Page numbers are 1-based, so a next file exists only while currentPage is below the
            // list size; the next branch relies on this to avoid an out-of-range get.
            if (EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size())
            {
                // Goes through the shared EPubReader.loadDoublePage instance rather than this one.
                isDoBreak = EPubReader.loadDoublePage.secondWebViewStartLoadNewNextPage();
            }else
            {
                //已是最後一頁，將右頁移出畫面以隱藏。
                ((FrameLayout.LayoutParams) EPubGlobalValue.secondWebView.getLayoutParams()).topMargin = -EPubGlobalValue.webViewHeight * 2;
                EPubReader.contentController.onPageChangingFinished();
            }
        }
        return isDoBreak;
    }


    /**
     * Moves the left view back by one screen on the file the right view already shows, so no
     * reload is needed.
     */
    public void firstWebViewLoadSamePreviousPage()
    {
        Log.e(TAG,"左頁載入上一頁內容");

        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage);


        EPubGlobalValue.firstWebView.screenshot = EPubGlobalValue.secondWebView.screenshot;
        EPubGlobalValue.firstWebView.screenshotRange[0] = EPubGlobalValue.secondWebView.screenshotRange[0];
        EPubGlobalValue.firstWebView.screenshotRange[1] = EPubGlobalValue.secondWebView.screenshotRange[1];

        // One screen above the right view, clamped at the top. For example, right 1500 and height
        // 1000 give 500, and right 600 gives 0.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, Math.max(0, EPubGlobalValue.secondWebView.scrollPosition - EPubGlobalValue.webViewHeight));


        if(controller.shouldTakeScreenshot(EPubGlobalValue.firstWebView))
        {
            controller.webViewTakeScreenshot(EPubGlobalValue.firstWebView);
        }

        // The top trim is stored in bottomChopHeight and then added to the scroll, so scroll 500
        // with a trim of 30 becomes 530.
        EPubGlobalValue.firstWebView.bottomChopHeight = EPubReader.ePubController.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);

        // Must follow the trim lookup above, since it shifts by the value just stored.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);

        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);

        EPubReader.contentController.onPageChangingFinished();
    }


    /**
     * The left view loads the file the right view holds and copies the right view's screenshot and
     * range before the load.
     */
    public void firstWebViewStartLoadContinusNextPage()
    {
        Log.e(TAG,"左頁準備載入右頁連續的頁面");
        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage);
        EPubGlobalValue.firstWebView.screenshot = EPubGlobalValue.secondWebView.screenshot;
        EPubGlobalValue.firstWebView.screenshotRange[0] = EPubGlobalValue.secondWebView.screenshotRange[0];
        EPubGlobalValue.firstWebView.screenshotRange[1] = EPubGlobalValue.secondWebView.screenshotRange[1];
        EPubGlobalValue.isCheckFirstPageEnabled = false;

        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.nextContinusPage;

        // Page numbers are 1-based, so the URL list is read at currentPage - 1.
        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.firstWebView.loadNewPage(savePath);
    }

    /**
     * The left view moves to the file after the right view's. The caller must make sure that file
     * exists, or the list get throws.
     */
    public void firstWebViewStartLoadNewNextPage()
    {
        Log.e(TAG,"左頁準備載入下一頁新的網頁");

        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage + 1);
        EPubGlobalValue.isCheckFirstPageEnabled = false;

        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.nextWebPage;

        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.firstWebView.loadNewPage(savePath);
    }


    /**
     * A new file is shown from its top, then the same checks as a same-file forward step decide
     * the right view.
     */
    public boolean firstWebViewDidLoadNewNextPage()
    {
        Log.e(TAG,"左頁載入下一頁新的網頁");

        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, 0);

        return firstWebViewLoadNextPage();
    }


    public boolean firstWebViewDidLoadContinusNextPage()
    {
        Log.e(TAG,"左頁載入右頁連續的頁面");

        // Uses the same offset as firstWebViewLoadSameNextPage: the right view's scroll plus
        // extension plus height, minus its bottom trim.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.secondWebView.scrollPosition + EPubGlobalValue.secondWebView.bottomExtendedScrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.secondWebView.bottomChopHeight);

        return firstWebViewLoadNextPage();
    }


    /**
     * The left view takes the file before the right view's, so right page 5 gives left page 4.
     * With the right view on page 1, the list get at index -1 throws.
     */
    public void firstWebViewStartLoadNewPreviousPage()
    {
        Log.e(TAG,"左頁準備載入新的上一網頁");

        // When the right view is on page 2, the left view loads page 1.
        if (EPubGlobalValue.secondWebView.currentPage - 1 == 1)
        {
            EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage - 1);
        }
        else
        {
            EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage - 1);
        }

        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.previousWebPage;

        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.firstWebView.loadNewPage(savePath);
    }


    //  左頁新網頁載入完成後，從網頁的最後一段開始顯示。
    public void firstWebViewDidLoadNewPreviousPage()
    {
        Log.e(TAG,"左頁載入新的前一頁");

        // Height and picture checks run on a worker thread; every scroll change and the finish
        // call are posted back with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A page that is a picture or only one screen tall (within 1 pixel) starts at its
                // top instead of its last screen.
                if(!controller.isTotalPageAPicture(EPubGlobalValue.firstWebView) && Math.abs(EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.getTotalContentHeight()) > 1)
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // An exact multiple ends on its last full screen: a height of 1000 and
                            // a total of 3000 give 2000.
                            if(EPubGlobalValue.firstWebView.getTotalContentHeight() % EPubGlobalValue.webViewHeight == 0)
                            {
                                controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.webViewHeight * (EPubGlobalValue.firstWebView.getTotalContentHeight() / EPubGlobalValue.webViewHeight - 1));
                            }
                            else
                            {
                                // The division is already integer, so floor changes nothing: a
                                // total of 3500 gives 3000, the start of the last partial screen.
                                controller.setWebViewScrollY(EPubGlobalValue.firstWebView, (int)(EPubGlobalValue.webViewHeight * Math.floor(EPubGlobalValue.firstWebView.getTotalContentHeight() / EPubGlobalValue.webViewHeight)));
                            }

                            // Same trim step as the other backward flows: store the top trim, add
                            // it to the scroll, then scale the bottom trim view.
                            EPubGlobalValue.firstWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);

                            controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
                            controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);

                            EPubReader.contentController.onPageChangingFinished();
                        }
                    });
                }else
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A one-screen or picture page is shown from the top and still gets
                            // the trim step.
                            controller.setWebViewScrollY(EPubGlobalValue.firstWebView, 0);
                            EPubGlobalValue.firstWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);

                            controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
                            controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);

                            EPubReader.contentController.onPageChangingFinished();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * The left view reloads the right view's file, so it can show the part above the right view,
     * and copies the right view's screenshot and range first.
     */
    public void firstWebViewStartLoadContinusPreviousPage()
    {
        Log.e(TAG,"左頁準備接續上一頁");
        EPubGlobalValue.firstWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage);
        EPubGlobalValue.firstWebView.screenshot = EPubGlobalValue.secondWebView.screenshot;
        EPubGlobalValue.firstWebView.screenshotRange[0] = EPubGlobalValue.secondWebView.screenshotRange[0];
        EPubGlobalValue.firstWebView.screenshotRange[1] = EPubGlobalValue.secondWebView.screenshotRange[1];

        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.previousContinusPage;

        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.firstWebView.loadNewPage(savePath);
    }


    public void firstWebViewDidLoadContinusPreviousPage()
    {
        Log.e(TAG,"左頁載入右頁連續的前頁面");

        // One screen above the right view, clamped at 0, as in firstWebViewLoadSamePreviousPage.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, Math.max(0, EPubGlobalValue.secondWebView.scrollPosition - EPubGlobalValue.webViewHeight));


        EPubGlobalValue.firstWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);

        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);

        EPubReader.contentController.onPageChangingFinished();
    }


    /**
     * The right view continues one screen after the left view on the same file, e.g. left scroll
     * 0, height 1000 and chop 40 give 960. No bottom extension is added here.
     */
    public void secondWebViewLoadNextPage()
    {
        Log.e(TAG,"右頁載入下一頁內容");
        controller.setWebViewScrollY(EPubGlobalValue.secondWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight);
        controller.scaledBottomChopViewHeight(EPubGlobalValue.secondWebView);
        EPubReader.contentController.onPageChangingFinished();
    }


    //  右頁定位完成後，決定左頁要載入新的上一網頁，或接續載入同一網頁的前段。
    private void secondWebViewLoadPreviousPage()
    {
        // Runs after the caller has set the right view's scroll, so the screenshot test and the
        // trim use that position.
        boolean shouldScreenshot = controller.shouldTakeScreenshot(EPubGlobalValue.secondWebView);
        if (shouldScreenshot)
            controller.webViewTakeScreenshot(EPubGlobalValue.secondWebView);

        EPubGlobalValue.secondWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.secondWebView);

        controller.setWebViewScrollY(EPubGlobalValue.secondWebView, EPubGlobalValue.secondWebView.scrollPosition + EPubGlobalValue.secondWebView.bottomChopHeight);
        controller.scaledBottomChopViewHeight(EPubGlobalValue.secondWebView);

        // Reset before the branch, since both branches may start another load.
        EPubGlobalValue.secondWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.none;
        // A scroll of 1 or less, checked after the trim is added, counts as the top of the file.
        if (EPubGlobalValue.secondWebView.scrollPosition <= 1)
        {
            Log.e(TAG,"右頁已載入到網頁的頭，左頁要載入新的上一網頁");
            //右頁已在網頁開頭，左頁改讀上一網頁。
            if (EPubGlobalValue.secondWebView.currentPage > 1)
            {

                // Goes through the shared EPubReader.loadDoublePage instance; only runs for page 2
                // and above, so the previous file exists.
                EPubReader.loadDoublePage.firstWebViewStartLoadNewPreviousPage();

            }
            else
            {
                //已是第一頁，將左頁移出畫面以隱藏。
                ((FrameLayout.LayoutParams) EPubGlobalValue.firstWebView.getLayoutParams()).topMargin = -EPubGlobalValue.webViewHeight * 2;

                EPubReader.contentController.onPageChangingFinished();

            }
        }
        else
        {
            Log.e(TAG,"右頁的前面還有未顯示完的資料，左頁接續載入");
            //右頁前面還有內容，左頁接續讀取該部分。
            if ((EPubGlobalValue.firstWebView.currentPage != EPubGlobalValue.secondWebView.currentPage))
            {
                // The left view holds a different file, so it must reload the right view's file
                // before it can show the part above it.
                Log.e(TAG,"右頁與左頁網址不同，左頁需重新載入前頁");
                EPubReader.loadDoublePage.firstWebViewStartLoadContinusPreviousPage();//連貫前往上一頁面。
            }
            else
            {
                Log.e(TAG,"右頁與左頁網址同，左頁不用重載");

                EPubReader.loadDoublePage.firstWebViewLoadSamePreviousPage();
            }
        }
    }


    /**
     * The right view steps back one screen from the left view on the file it already holds and
     * takes the left view's screenshot before the shared backward checks.
     */
    public void secondWebViewLoadSamePreviousPage()
    {
        Log.e(TAG,"右頁載入左頁上一頁內容");

        EPubGlobalValue.secondWebView.setCurrentPage(EPubGlobalValue.secondWebView.currentPage);

        // Clamped at 0: left scroll 700 with height 1000 puts the right view at the top.
        controller.setWebViewScrollY(EPubGlobalValue.secondWebView, Math.max(0, EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.webViewHeight));

        EPubGlobalValue.secondWebView.screenshot = EPubGlobalValue.firstWebView.screenshot;
        EPubGlobalValue.secondWebView.screenshotRange[0] = EPubGlobalValue.firstWebView.screenshotRange[0];
        EPubGlobalValue.secondWebView.screenshotRange[1] = EPubGlobalValue.firstWebView.screenshotRange[1];

        secondWebViewLoadPreviousPage();
    }


    /**
     * The right view moves to the file after the left view's. Callers check that currentPage is
     * below the list size first, and the true return marks a started load.
     */
    public boolean secondWebViewStartLoadNewNextPage()
    {
        Log.e(TAG,"右頁準備載入下一頁新的網頁");

        EPubGlobalValue.secondWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage + 1);


        EPubGlobalValue.secondWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.nextWebPage;

        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.secondWebView.loadNewPage(savePath);

        return true;
    }


    /**
     * The right view takes the file before the left view's; on left page 1 the list get at index
     * -1 throws.
     */
    public void secondWebViewStartLoadNewPreviousPage()
    {
        Log.e(TAG,"右頁準備載入前一頁新的網頁");
        EPubGlobalValue.secondWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage - 1);

        EPubGlobalValue.secondWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.previousWebPage;

        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.secondWebView.loadNewPage(savePath);
    }


    /**
     * The right view loads the left view's file so it can show the part above the left view.
     */
    public void secondWebViewStartLoadContinusPreviousPage()
    {
        Log.e(TAG,"右頁準備載入接續上一頁網頁");

        EPubGlobalValue.secondWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage);

        EPubGlobalValue.secondWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.previousContinusPage;

        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.secondWebView.loadNewPage(savePath);
    }


    /**
     * A new next file is shown from its top; no screenshot is taken on this path.
     */
    public void secondWebViewDidLoadNewNextPage()
    {
        Log.e(TAG,"右頁載入下一頁新的網頁");

        controller.setWebViewScrollY(EPubGlobalValue.secondWebView, 0);

        controller.scaledBottomChopViewHeight(EPubGlobalValue.secondWebView);
        EPubReader.contentController.onPageChangingFinished();
    }


    /**
     * The right view loads the left view's file to show the part below it. It always returns true,
     * which callers pass on as a started load.
     */
    public boolean secondWebViewStartLoadContinusNextPage()
    {
        Log.e(TAG,"右頁準備接續載入");

        EPubGlobalValue.secondWebView.setCurrentPage(EPubGlobalValue.firstWebView.currentPage);

        EPubGlobalValue.secondWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.nextContinusPage;

        // Reads the left view's page number, which matches the right view's after the line above.
        final String savePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.secondWebView.loadNewPage(savePath);

        return true;

    }


    /**
     * Places the right view on the left view's file right after the left view's visible end, then
     * finishes the page change.
     */
    public void secondWebViewDidLoadContinusNextPage()
    {
        Log.e(TAG,"左頁還有網頁內容未顯示，右頁接續載入");
        // The same end formula as the test in firstWebViewLoadNextPage: scroll plus extension plus
        // height, minus bottom trim.
        controller.setWebViewScrollY(EPubGlobalValue.secondWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomExtendedScrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight);
        // The left view's screenshot and range are copied before the screenshot test, so
        // shouldTakeScreenshot sees those values, not the right view's old ones.
        EPubGlobalValue.secondWebView.screenshot = EPubGlobalValue.firstWebView.screenshot;
        EPubGlobalValue.secondWebView.screenshotRange[0] = EPubGlobalValue.firstWebView.screenshotRange[0];
        EPubGlobalValue.secondWebView.screenshotRange[1] = EPubGlobalValue.firstWebView.screenshotRange[1];


        boolean shouldScreenshot = controller.shouldTakeScreenshot(EPubGlobalValue.secondWebView);
        if (shouldScreenshot)
            controller.webViewTakeScreenshot(EPubGlobalValue.secondWebView);

        controller.scaledBottomChopViewHeight(EPubGlobalValue.secondWebView);

        EPubReader.contentController.onPageChangingFinished();

    }


    //  右頁新網頁載入完成後，從網頁的最後一段開始顯示。
    public void secondWebViewDidLoadNewPreviousPage()
    {
        Log.e(TAG,"右頁載入新的前一頁");
        // As on the left, the checks run on a worker thread and the scroll and the shared backward
        // checks are posted to the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                if(!controller.isTotalPageAPicture(EPubGlobalValue.secondWebView) && (java.lang.Math.abs(EPubGlobalValue.webViewHeight - EPubGlobalValue.secondWebView.getTotalContentHeight()) > 1))
                {

                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // This starts the right view on the last full screen of the content.
                            // For example, with height 1000 and total 3500 the scroll is 3000,
                            // and with a total of 3000 the scroll is 2000.
                            controller.setWebViewScrollY(EPubGlobalValue.secondWebView, EPubGlobalValue.webViewHeight * (EPubGlobalValue.secondWebView.getTotalContentHeight() / EPubGlobalValue.webViewHeight - (EPubGlobalValue.secondWebView.getTotalContentHeight() % EPubGlobalValue.webViewHeight == 0 ? 1 : 0)));
                            secondWebViewLoadPreviousPage();
                        }
                    });
                }else
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Picture or one-screen pages start at the top before the same
                            // backward checks.
                            controller.setWebViewScrollY(EPubGlobalValue.secondWebView, 0);
                            secondWebViewLoadPreviousPage();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * The right view, now on the left view's file, is set one screen above the left view, clamped
     * at 0, then the shared backward checks run.
     */
    public void secondWebViewDidLoadContinusPreviousPage()
    {
        Log.e(TAG,"右頁載入連續的前頁面");

        controller.setWebViewScrollY(EPubGlobalValue.secondWebView, Math.max(0, EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.webViewHeight));

        secondWebViewLoadPreviousPage();
    }


    /**
     * Loads both views at once for a jump, marking both loads as jumpPage.
     */
    public void loadFullScreenPage(int filePage)
    {
        Log.e(TAG,"載入全畫面雙頁模式");

        EPubGlobalValue.isCheckFirstPageEnabled = false;

        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.jumpPage;
        EPubGlobalValue.secondWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.jumpPage;

        // Both numbers are clamped to 1 through the list size. With 10 files and filePage 10, both
        // views get file 10; with filePage 0, both get file 1.
        EPubGlobalValue.firstWebView.setCurrentPage(Math.max(1, Math.min(filePage, EPubReader.ePubBookProperty.getPageUrlList().size())));
        EPubGlobalValue.secondWebView.setCurrentPage(Math.max(1, Math.min(filePage + 1, EPubReader.ePubBookProperty.getPageUrlList().size())));

        //
        //   左頁與右頁同時載入各自的網頁。
        //
        final String firstFilePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.firstWebView.loadNewPage(firstFilePath);


        final String secondFilePath = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage - 1);// 網頁檔案的完整路徑。
        EPubGlobalValue.secondWebView.loadNewPage(secondFilePath);

    }


    //  旋轉後依內容高度的比例重新定位左頁。


    public boolean rotation()
    {
        Log.e(TAG,"旋轉跳頁");

        // Keeps the same share of the content after a height change: scroll 1500 of 3000, now 4500
        // tall, becomes 2250. A previous height of 0 gives Infinity, cast to Integer.MAX_VALUE, or
        // NaN, cast to 0 when scroll is 0.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, (int)(((float)EPubGlobalValue.firstWebView.scrollPosition/ EPubGlobalValue.firstWebView.previousContentHeight ) * EPubGlobalValue.firstWebView.currentContentHeight) );

        return commonJumpPageCode();
    }


    //  跳頁後依內容高度的比例重新定位左頁。


    public boolean jumpPage()
    {
        Log.e(TAG,"跳頁");

        // On a changed page the stored height is first set to the current one, so the scale below
        // becomes 1 and the scroll stays as it is; only a repeat on the same page rescales.
        if (EPubGlobalValue.firstWebView.previousPage != EPubGlobalValue.firstWebView.currentPage)
        {
            EPubGlobalValue.firstWebView.previousContentHeight = EPubGlobalValue.firstWebView.currentContentHeight;//儲存原頁面的真實高度，待下一步確定移動比例使用。
            EPubGlobalValue.firstWebView.previousPage = EPubGlobalValue.firstWebView.currentPage;
        }


        // Same proportional scroll as rotation: scroll times current height over previous height.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, (int)(((float)EPubGlobalValue.firstWebView.scrollPosition/ EPubGlobalValue.firstWebView.previousContentHeight ) * EPubGlobalValue.firstWebView.currentContentHeight));

        return  commonJumpPageCode();
    }


    //  超連結跳頁，左頁捲動到onContentScrollChangedValue記錄的位置。


    public boolean hyperlink()
    {
        Log.e(TAG,"超連結跳頁");

        if (EPubGlobalValue.firstWebView.previousPage != EPubGlobalValue.firstWebView.currentPage)
        {
            EPubGlobalValue.firstWebView.previousContentHeight = EPubGlobalValue.firstWebView.currentContentHeight;//儲存原頁面的真實高度，待下一步確定移動比例使用。
            EPubGlobalValue.firstWebView.previousPage = EPubGlobalValue.firstWebView.currentPage;
        }

        // Unlike jumpPage, the left view goes straight to a stored offset, with no scaling.
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.onContentScrollChangedValue);

        return  commonJumpPageCode();
    }


    //  跳頁的共用處理：整理左頁、載入右頁，並更新進度列與頁碼。


    private boolean commonJumpPageCode()
    {
        // Sets up the left view after a jump, chooses the right view's content as
        // firstWebViewLoadNextPage does, and returns true when a right-view load was started.
        int progressNow= 0;

        boolean isDoBreak= false;

        // 頁面截圖。
        boolean shouldScreenshot = controller.shouldTakeScreenshot(EPubGlobalValue.firstWebView);
        if (shouldScreenshot)
        {
            controller.webViewTakeScreenshot(EPubGlobalValue.firstWebView);
        }

        // Same trim step as the backward flows: store the top trim, add it to the scroll, then
        // scale the bottom trim view.
        EPubGlobalValue.firstWebView.bottomChopHeight = controller.getTopChopHeightOfWebView(EPubGlobalValue.firstWebView);
        controller.setWebViewScrollY(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.firstWebView.bottomChopHeight);
        controller.scaledBottomChopViewHeight(EPubGlobalValue.firstWebView);


        //將右頁的位置重設回初始值。
        ((FrameLayout.LayoutParams)EPubGlobalValue.secondWebView.getLayoutParams()).topMargin = EPubBookContent.topAndBottomMargin;


        // Cleared before the branch, since either right-view Start method may begin a load.
        EPubGlobalValue.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.none;
        // The same 2-pixel test as in firstWebViewLoadNextPage, but the end here is scroll plus
        // height minus chop, with no bottom extension.
        if (EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight < EPubGlobalValue.firstWebView.getTotalContentHeight() && (java.lang.Math.abs((EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewHeight - EPubGlobalValue.firstWebView.bottomChopHeight) - EPubGlobalValue.firstWebView.getTotalContentHeight()) > 1))
        {
            Log.e(TAG,"左頁還有網頁內容未顯示，右頁接續載入");
            isDoBreak = secondWebViewStartLoadContinusNextPage();
        }
        else
        {
            Log.e(TAG,"左頁已載入到最後的網頁內容，右頁要載入新的網頁");


            // The right view is hidden only when the left view is on the last file.
            if (EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size())
            {
                isDoBreak = secondWebViewStartLoadNewNextPage();
            } else
            {

                ((FrameLayout.LayoutParams)EPubGlobalValue.secondWebView.getLayoutParams()).topMargin = -EPubGlobalValue.webViewHeight*2;

                EPubReader.contentController.onPageChangingFinished();
            }
        }

        // 累計目前網頁之前所有網頁的小頁數。

        for (int i = 1; i < EPubGlobalValue.firstWebView.currentPage; i++) {
            // Adds up the small-page counts of all files before the current one. With the current
            // file 3 and counts 5 and 8, this gives 13.
            progressNow += EPubReader.ePubPageList.totalPageArray[i-1];
        }


        // At the top of the file the position counts as its first small page, giving 14 in the
        // example above.
        if (EPubGlobalValue.firstWebView.scrollPosition <= 1) {
            progressNow++;
        }
        else {
            // Otherwise the scroll share is scaled to the file's small-page count and rounded up:
            // scroll 1500 of 3000 in a file of 6 adds 3, giving 16.
            float nowWeight_float=   (float)EPubGlobalValue.firstWebView.scrollPosition/EPubGlobalValue.firstWebView.getTotalContentHeight();

            Double nowWeight_double=  Math.ceil(nowWeight_float*EPubReader.ePubPageList.totalPageArray[EPubGlobalValue.firstWebView.currentPage-1]);
            int nowWeight=nowWeight_double.intValue();
            progressNow+=nowWeight;
        }



        // The seek bar gets the same 1-based count as the label, which shows it over
        // EPubPageList.totalPage.
        EPubReader.pageSeekBar.setProgress(progressNow);

        EPubReader.seekBarPageView.setText(EPubReader.ePubPageList.seekBarTextFormat(progressNow)+ " / " +EPubPageList.totalPage);

        return isDoBreak;
    }

}
