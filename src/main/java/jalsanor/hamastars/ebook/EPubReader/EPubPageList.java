/*
 * Counts screen-sized pages for each linear spine document by loading it into its own WebView,
 * sized like the reading view. The documents are measured one at a time, each by a fresh
 * background thread. That thread waits for the view size, loads the document on the UI thread,
 * waits for onPageFinished and for both reading loaders to go idle, then posts a message.
 * createThumbnailHandler turns the content height into a page count and adds it to totalPage. It
 * then updates nowPage and the seek bar and starts the thread for the next document.
 * restartHandler asks for a full recount, and distoryThread stops the chain.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class EPubPageList extends FrameLayout
{
    //电子书的总页数,电子书当前的页数
    public static int totalPage = 0;
    /**
     * Book-wide totals, static so other components can read them; nowPage is 1-based across all
     * documents.
     */
    public static int nowPage = 0;
    //电子书每个Html文件的总页数
    public int totalPageArray[] = null;
    //电子书每个html文件的高度
    public int pageHeightArray[] = null;
    //其它变量
    private Context context = null;
    private WebView webView = null;
    /**
     * Index in pageUrlList of the document being measured; it equals the list size once every
     * document has been counted.
     */
    private int currentLoadedPageIndex = 0;
    private FrameLayout.LayoutParams webViewLayoutParams = null;
    /**
     * Set by onPageFinished on the UI thread and polled by the measuring thread, hence volatile.
     */
    private volatile boolean pageIsLoaded = false;

    //单个html的页数
    private int page = 0;
    //定义是否要重新计算总页数
    private boolean reCountTotalPage = false;
    //避免重新计算分页添加WebView的layoutParams
    private boolean layoutHasBeenSet = false;
    //避免重复加载thread和handler
    private boolean isThreadEnabled = true;

    //构造方法
    public EPubPageList(Context context)
    {
        super(context);

        //初始化外部变量
        this.context = context;
        // One slot per linear spine document, so pageUrlList must be filled before this view is
        // built.
        totalPageArray = new int[EPubReader.ePubBookProperty.getPageUrlList().size()];
        pageHeightArray = new int[EPubReader.ePubBookProperty.getPageUrlList().size()];
        //初始化WebView创建WebView的Thumbnail
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Its onPageFinished sets the flag that releases the measuring thread.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setInitialScale(1);
        addView(webView);
        currentLoadedPageIndex = 0;
        //启动Thread
        threadStart();
    }

    /**
     * 建立Runnable的实例并启动Thread
     */
    private void threadStart()
    {
        // A new Runnable and Thread is created for each document; the static fields always hold
        // the most recent one.
        createThumbnailRunnable = new CreateThumbnailRunnable();
        createThumbnailThread = new Thread(createThumbnailRunnable);
        //启动分页线程
        createThumbnailThread.start();
    }

    /**
     * 清理加载其它电子书的变量
     */
    public void distoryThread()
    {
        // Any message still arriving afterwards is ignored by the handler, so no more threads are
        // chained.
        isThreadEnabled = false;

        //将HTML文档解析线程从等待队列中移除
        if (createThumbnailThread != null)
        {
            try
            {
                createThumbnailHandler.removeCallbacks(createThumbnailThread);
                createThumbnailThread.interrupt();
            }
            catch (Exception e) {}
        }

        //中断分页线程
        if (createThumbnailThread != null)
        {
            createThumbnailThread.interrupt();
        }

        // Resets the arrays to the current book's list size and zeroes the totals and the seek
        // bar.
        resetPageList();
    }

    /**
     * 重置EPubPageList内所设定的变量
     */
    private void resetPageList()
    {
        currentLoadedPageIndex = 0;
        totalPageArray = new int[EPubReader.ePubBookProperty.getPageUrlList().size()];
        pageHeightArray = new int[EPubReader.ePubBookProperty.getPageUrlList().size()];
        page = 0;
        totalPage = 0;
        EPubReader.pageSeekBar.setProgress(0);

        for (int i = 0; i < pageHeightArray.length; i++)
        {
            pageHeightArray[i] = 0;
        }
    }

    //父对象通过调用此方法可以重新启动Handler
    public void restartHandler()
    {
        // If measuring is still running, the flags make the next handler message throw its result
        // away and restart from the first document. The layout flag makes the next run re-read the
        // view size and text zoom. If every document is already counted, no message will come, so
        // the restart happens here.
        reCountTotalPage = true;
        layoutHasBeenSet = false;

        //所有页面已计算完毕时立即重新计算
        if (currentLoadedPageIndex == EPubReader.ePubBookProperty.getPageUrlList().size())
        {
            resetPageList();
            reCountTotalPage = false;
            threadStart();
        }
    }

    //seekBarTextFormat这个方法所要做的就是在数字前补零
    public String seekBarTextFormat(int bookPage)
    {
        // Pads the page number to as many digits as totalPage has, e.g. totalPage 250 and bookPage
        // 7 give "007".
        if (totalPage < 10)
        {
            return String.format("%01d", bookPage);
        }
        else if (totalPage < 100)
        {
            return String.format("%02d", bookPage);
        }
        else if (totalPage < 1000)
        {
            return String.format("%03d", bookPage);
        }
        else if (totalPage < 10000)
        {
            return String.format("%04d", bookPage);
        }
        else
        {
            return String.format("%05d", bookPage);
        }
    }

    //在电子书分页的时候使用此Runnable
    private class CreateThumbnailRunnable implements Runnable
    {
        public void run()
        {
            // Only the first document of a counting pass waits for and applies the reading view's
            // size and text zoom; later runs reuse that layout.
            if (layoutHasBeenSet == false)
            {
                layoutHasBeenSet = true;

                // Waits until the reading view has reported its width; the height is set alongside
                // it in EPubGlobalValue.
                while (EPubGlobalValue.webViewWidth == 0)
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                webViewLayoutParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);

                ((Activity)context).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        webView.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                        webView.setLayoutParams(webViewLayoutParams);
                    }
                });

                // sleep一段时间是为了让WebView排版的更加正确
                try {
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            //加载HTML页面
            pageIsLoaded = false;
            // With no document left, the thread ends without posting a message, so the chain
            // stops.
            if (currentLoadedPageIndex >= EPubReader.ePubBookProperty.getPageUrlList().size())
            {
                return;
            }
            // Page paths are absolute file paths, so the file scheme is prefixed for loadUrl,
            // which runs on the UI thread.
            final String url = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(currentLoadedPageIndex);
            ((Activity)context).runOnUiThread(() -> webView.loadUrl(url));

            //等待HTML文档加载
            while (true)
            {
                // An interrupt here ends the thread without a message, which is how distoryThread
                // breaks the chain mid-load.
                if (pageIsLoaded == false)
                {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                else
                {
                    break;
                }
            }

            //等待两个阅读WebView都加载完成
            while (true)
            {
                // Measuring waits until neither reading loader is busy loading.
                if (EPubReader.ePubBookContent.firstWebView.loadedReason.equals(EPubReader.LoadedReasonOfWebPage.none) && EPubReader.ePubBookContent.secondWebView.loadedReason.equals(EPubReader.LoadedReasonOfWebPage.none))
                {
                    break;
                }

                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    return;
                }
            }

            // 再等待一段时间后通知Handler
            try {
                Thread.sleep(400);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The Handler is bound to the looper of the thread that constructs this view, so the
            // counting below runs there.
            createThumbnailHandler.sendMessage(new Message());
        }
    }

    //createThumbnailHandler
    public Handler createThumbnailHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 线程未被停止时才处理
            if (isThreadEnabled == true)
            {
                // A recount request discards this measurement, clears all totals and starts again
                // at the first document.
                if (reCountTotalPage == true)
                {
                    resetPageList();
                    reCountTotalPage = false;
                    threadStart();
                }
                else
                {
                    //重新设定目前页数
                    if (currentLoadedPageIndex >= EPubReader.ePubBookContent.firstWebView.currentPage - 1)
                    {
                        // Only runs once every document before the one shown in firstWebView has
                        // been counted. For example, scrollPosition 2500 and height 800 give 3,
                        // the remainder makes it 4, and with currentPage 3 and counts [5, 4]
                        // nowPage becomes 13. A scroll of 0 gives page 1.
                        nowPage = EPubReader.ePubBookContent.firstWebView.scrollPosition / EPubGlobalValue.webViewHeight;

                        if (nowPage == 0)
                        {
                            nowPage = 1;
                        }
                        else if (EPubReader.ePubBookContent.firstWebView.scrollPosition % EPubGlobalValue.webViewHeight != 0)
                        {
                            nowPage++;
                        }

                        for (int i = 0; i < EPubReader.ePubBookContent.firstWebView.currentPage - 1; i++)
                        {
                            nowPage += totalPageArray[i];
                        }
                    }

                    // In fixed layout each document fills exactly one screen; otherwise the
                    // rendered height is the content height times the WebView scale.
                    if (EPubGlobalValue.fullScreenType != 0)
                    {
                        pageHeightArray[currentLoadedPageIndex] = EPubGlobalValue.webViewHeight;
                    }
                    else
                    {
                        pageHeightArray[currentLoadedPageIndex] = (int) (webView.getContentHeight() * webView.getScale());
                    }
                    //保存此html文件的页数
                    if (Math.abs(pageHeightArray[currentLoadedPageIndex] - EPubGlobalValue.webViewHeight) <= 1)
                    {
                        // A height within 1 pixel of the screen counts as one page, which absorbs
                        // rounding in the scaled height.
                        page = 1;
                    }
                    else
                    {
                        // Otherwise rounds up, e.g. 2000 / 800 = 2.5 gives 3 pages.
                        page = (int) (Math.ceil((float)pageHeightArray[currentLoadedPageIndex] / EPubGlobalValue.webViewHeight));
                    }

                    // Later nowPage calculations sum these counts for the documents before the
                    // current one.
                    totalPageArray[currentLoadedPageIndex] = page;

                    //计算出总页数
                    totalPage += page;
                    page = 0;

                    //设定目前页数
                    EPubReader.pageSeekBar.setMax(totalPage);
                    EPubReader.pageSeekBar.setProgress(nowPage);
                    EPubReader.seekBarPageView.setText(seekBarTextFormat(nowPage) + " / " + totalPage);

                    // Advancing to the list size marks the counting as finished, which
                    // restartHandler checks.
                    currentLoadedPageIndex += 1;

                    if (currentLoadedPageIndex < EPubReader.ePubBookProperty.getPageUrlList().size())
                    {
                        threadStart();
                    }
                }
            }
        }
    };

    //页面加载完成时设定标记
    private class CustomWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Fires for each finished load, including ones started by the measuring thread.
            pageIsLoaded = true;
        }
    }

    /**
     * Static, so only one measuring thread is tracked at a time.
     */
    public static CreateThumbnailRunnable createThumbnailRunnable = null;
    public static Thread createThumbnailThread = null;
}
