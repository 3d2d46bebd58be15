package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.Loader.BookListSAXParser;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class FliperBookCase extends Activity {
    private Bundle offsetDownloadingBundle = null;
    private Unzipper unipper;
    public static BookCache bookCache;
    public Context activity;
    public RelativeLayout filperbookcase;
    private ViewFlipper flipper;
    private ViewFlipper flipperDetail;
    public static BookListXml bookList;
    public static BookListXml MarkbookList;
    public static ScrollView ScrollByBookImage;
    MaterialView materialView;
    public static int logoWidth = 183;
    public static int logoBarHeight = 43;
    public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
    public static boolean IsGoEzB_BookCase = false;
    public static MovingBook movingBook;
    RelativeLayout.LayoutParams logoBarParams;
    RelativeLayout.LayoutParams logoBarParams2;
    private MarqueeLayer marqueeLayout;
    private RelativeLayout topBarLayout;

    public int categoryState;

    private LinearLayout leftMarginButtonLinearLayout;

    private RelativeLayout.LayoutParams logoParams;

    private boolean isAllsearch;

    private View.OnClickListener bookStoreListener;
    private BlackTextButton bookStore;
    private View.OnClickListener bookcasePopListener;
    public View.OnClickListener assignEvent;

    ProgressDialog pd;

    private int layerBookNum;
    private int prepareLayer;
    private int leftWidth;
    private int rightWidth;
    private int totalCase;
    private ArrayList<BookCaseLayer> Layrlist;
    public ArrayList<BookCache.BookXmlData> XmlList;
    public ArrayList<BookCache.BookXmlData> XmlListBack;

    File RootDirectory;

    private String returnUrl;

    /**
     * Restarts this activity rather than updating it, so every field is rebuilt from scratch. Only
     * an import path is carried over, as the "uri" extra. An "importedFilePath" extra takes
     * precedence over the intent's data URI.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DebugMessage.functionLog("FliperBookCase", "onNewIntent");

        Intent newIntent = new Intent();
        String importedFilePath = null;
        if (intent.getExtras() != null && intent.getExtras().containsKey("importedFilePath"))
        {
            importedFilePath = intent.getExtras().getString("importedFilePath");
        } else {
            Uri data = intent.getData();
            if (data != null) {
                importedFilePath = data.toString();
            }
        }

        // Only paths longer than 11 characters are forwarded. Shorter or missing values start the
        // bookcase with no "uri" extra.
        if (importedFilePath != null && importedFilePath.length() > 11) {
            Log.d("FliperBookCase", "onNewIntent uri = " + importedFilePath);
            newIntent.putExtra("uri", importedFilePath);
        }
        newIntent.setClass(this, FliperBookCase.class);
        finish();
        startActivity(newIntent);
    }

    /**
     * 重連未完成的下載載列
     */
    private void reBuildDownloadQueue() {
        // Reads entries written by onDestroy in the form
        // index;urlPath;categoryFolderName;offset;totalSize. It runs only when the saved set is
        // non-empty and no in-memory queue exists yet, so an existing queue is never replaced.
        DebugMessage.functionLog("FliperBookCase", "reBuildDownloadQueue");
        SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, 0);

        if (!settings.contains("DownloadQueue")) {
            Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> SharedPreferences not contains DownloadQueue.");
        } else {
            Set<String> downloadQueueSet = settings.getStringSet("DownloadQueue", new HashSet<String>());
            Log.d("FliperBookCase", "SharedPreferences.downloadQueueSet.size = " + downloadQueueSet.size());

            if (downloadQueueSet.size() == 0) {
                Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> downloadQueueSet.size = 0.");
            } else if (DownloadQueue.downloadURLQueue != null) {
                Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> DownloadQueue.downloadURLQueue is not null.");
            } else {
                DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
                DownLoader downLoader = new DownLoader(activity);
                Iterator<String> iterator = downloadQueueSet.iterator();
                ArrayList<String> queueDataTemp = new ArrayList<String>();

                // 先將set裡的資料轉到暫存的array
                // 之後再以倒敘的方式放到下載佇列內
                while (iterator.hasNext()) {
                    queueDataTemp.add(iterator.next());
                }
                // Entries are added from the last element of the copied set to the first. The
                // leading index field is not read, so it plays no part in the order.
                for (int i=queueDataTemp.size()-1 ; i>=0 ;i--) {
                    String queueData = queueDataTemp.get(i);
                    String[] dataSet = queueData.split(";");
                    Log.d("FliperBookCase", "queueData = " + queueData);
                    // Entries with fewer than five fields are dropped without a log of the reason.
                    if (dataSet.length >= 5) {
                        try {
                            // An entry is skipped as finished only when offset equals total and
                            // both are above zero. For example, 500;500 is skipped, but 0;0 is
                            // queued again.
                            if (Integer.parseInt(dataSet[3]) == Integer.parseInt(dataSet[4]) && Integer.parseInt(dataSet[3]) > 0) {
                                // 下載進度相等
                                // 下載進度為0時不跳過
                            } else {
                                // dataSet[1] is the URL path and dataSet[2] the category folder.
                                // dataSet[3] and dataSet[4] seed the thread's offset and total
                                // size.
                                DownloadingBook downloadBook = new DownloadingBook(dataSet[1], dataSet[2], "");
                                downloadBook.setDownloadThread(downLoader.new MyDownloadThread(
                                        Integer.parseInt(dataSet[3]), Integer.parseInt(dataSet[4]), downloadBook.getUrlPath()));
                                DownloadQueue.downloadURLQueue.add(downloadBook);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The key is removed after rebuilding, so the same entries are not queued twice on
                // the next start.
                SharedPreferences.Editor settingEditor = settings.edit();
                settingEditor.remove("DownloadQueue");
                settingEditor.commit();
            }
        }
    }

    /**
     * Each line must hold at least three tab-separated fields. A shorter line throws inside the
     * loop, and the catch below then stops reading the rest of the file. The values are only
     * logged.
     */
    private void initialLCdecrypt() {
        InputStream fstream = Config.lcde
                .get_path_content_inputstream("play-list.txt");
        if (fstream == null)
            Log.i("FliperBookCase", "play-list.txt not found");
        else {
            try {
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(strLine, "\t");
                    String title = st.nextToken();
                    String cover_jpg = st.nextToken();
                    String singer = st.nextToken();
                    Log.i("FliperBookCase", "title:" + title + " cover_jpg:" + cover_jpg
                            + " singer:" + singer);
                }
                in.close();
            } catch (Exception e) {
                Log.e("FliperBookCase", "Error: " + e.getMessage());
            }
        }

    }

    /**
     * Order matters here. The saved queue key is removed first, so a later start cannot rebuild
     * downloads for books whose records and folder are deleted below.
     */
    public void deleteAllBooks() {
        DebugMessage.functionLog("FliperBookCase", "deleteAllBooks");

        // 清空下載列補
        SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, 0);
        SharedPreferences.Editor settingEditor = settings.edit();
        settingEditor.remove("DownloadQueue");
        settingEditor.commit();

        // 刪除所有書
        SellingDataOperator.Books.truncate(GlobalSetting.dataOpenHelper);
        // 刪除所有書類別
        SellingDataOperator.Category.truncate(GlobalSetting.dataOpenHelper);

        // 清空下載列補佇列
        if (DownloadQueue.downloadURLQueue != null) {
            DownloadQueue.downloadURLQueue.clear();
        }

        // 刪除書籍根目錄
        FileOperation.delFolder(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("FliperBookCase", "onResume");
        Log.d("FliperBookCase", "Config.isTeachingCloud = " + Config.isTeachingCloud);
        GlobalSetting.currentActivity = this;
    }

    @Override
    public void onPause() {
        Log.d("FliperBookCase", "onPause");
        GlobalSetting.currentActivity = null;
        // Keeps the current category in Config so it outlives this instance.
        Config.BookCaseCategoryState = categoryState;

        // Dismisses the unzip dialog so it is not left showing over a paused activity.
        if (unipper != null && unipper.progressDialog != null) {
            unipper.progressDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Persists unfinished downloads only when offset download is on and downloads do not go to a
     * temp directory. Otherwise any saved queue key is removed.
     */
    @Override
    public void onDestroy() {
        Log.d("FliperBookCase", "onDestroy");
        IsGoEzB_BookCase = false;

        SharedPreferences settings = activity.getSharedPreferences(Config.sharedPreferenceName, 0);
        SharedPreferences.Editor settingEditor = settings.edit();

        // 儲存未下載完成的載列
        // 開啟不完整下載的書籍功能 && 未在下載暫存目錄
        if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
            Log.d("FliperBookCase", "Offset download is enable.");
            if (DownloadQueue.downloadURLQueue != null) {
                if (DownloadQueue.downloadURLQueue.size() > 0) {
                    int downloadingQueuePosition = -1;
                    // The position is consumed once and then cleared. A value of -1 means every
                    // queue item is paused and saved.
                    if (offsetDownloadingBundle != null && offsetDownloadingBundle.containsKey("DownloadingQueuePosition")) {
                        downloadingQueuePosition = offsetDownloadingBundle.getInt("DownloadingQueuePosition");
                        offsetDownloadingBundle = null;
                    }

                    Set<String> downloadQueueSet = new HashSet<String>();
                    String downloadPath;
                    String categoryName;
                    int downloadOffset;
                    int fileTotalSize;
                    String queueData;
                    Thread downloadThread;

                    // All threads are paused in this first pass, before any offset is read in the
                    // second pass. The item at downloadingQueuePosition is left running.
                    for (int i=0 ; i<DownloadQueue.downloadURLQueue.size() ; i++) {
                        downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
                        if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread) {
                            if (i != downloadingQueuePosition) {
                                ((DownLoader.MyDownloadThread) downloadThread).pause();
                            }
                        }
                    }

                    for (int i=0 ; i<DownloadQueue.downloadURLQueue.size() ; i++) {
                        // An item without a MyDownloadThread is saved with offset 0 and total 0.
                        // reBuildDownloadQueue will queue such an item again.
                        if (i != downloadingQueuePosition) { // 不保存 downloadingQueuePosition 所指的項目
                            categoryName = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName();
                            downloadPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
                            downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();

                            downloadOffset = 0;
                            fileTotalSize = 0;
                            if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread) {
                                downloadOffset = ((DownLoader.MyDownloadThread) downloadThread).getDownloadOffset();
                                fileTotalSize = ((DownLoader.MyDownloadThread) downloadThread).getTotalSize();
                            }

                            // Fields are joined with ';', and reBuildDownloadQueue splits them on
                            // the same character.
                            queueData = i + ";" + downloadPath + ";" + categoryName + ";" + downloadOffset + ";" + fileTotalSize;
                            Log.d("FliperBookCase", "paused queue data = " + queueData);
                            downloadQueueSet.add(queueData);
                        }
                    }

                    settingEditor.putStringSet("DownloadQueue", downloadQueueSet);
                    settingEditor.commit();
                } else {
                    Log.d("FliperBookCase", "DownloadQueue is empty.");
                    // An empty set is written rather than removing the key. reBuildDownloadQueue
                    // treats size 0 as nothing to restore.
                    settingEditor.putStringSet("DownloadQueue", new HashSet<String>());
                    settingEditor.commit();
                }
            } else {
                // With a null queue, whatever set was saved earlier is left in place.
                Log.d("FliperBookCase", "DownloadQueue is null.");
            }
        } else {
            Log.d("FliperBookCase", "Offset download is disable.");
            if (settings.contains("DownloadQueue")) {
                settingEditor.remove("DownloadQueue");
                settingEditor.commit();
            }
        }

        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();

        // Taken after super.onDestroy, so it marks the end of this teardown.
        GlobalSetting.preStateTime = System.nanoTime();
    }

    /**
     * Back closes overlays one at a time, materialView first and then newBookV2. Only when neither
     * is visible does it leave the bookcase. Other keys, or a null event, go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (materialView != null && materialView.getVisibility() == View.VISIBLE) {
                materialView.setVisibility(View.GONE);
                return true;
            } else if (GlobalSetting.newBookV2 != null && GlobalSetting.newBookV2.getVisibility() == View.VISIBLE) {
                GlobalSetting.newBookV2.setVisibility(View.GONE);

                return true;
            } else {
                // The read-count upload runs only outside eBag and the TWTalent.eBook package, and
                // only when logged in with counting enabled.
                if (!Config.isEBag && !getPackageName().equals("TWTalent.eBook")) {
                    if (GlobalSetting.isLogIn && Config.bookCountEnable) {
                        CountController countController = new CountController(activity);
                        countController.clientServerWithoutResetLogin.start();
                    }
                }

                // ImgObjDic is static, so it would otherwise keep images after this activity
                // finishes.
                ImgObjDic.clear();
                ((Activity)activity).setResult(Activity.RESULT_OK);

                finish();

                System.gc();
                if (returnUrl != null) {
                    Log.d("FliperBookCase", "onKeyDown in FliperBookCase returnUrl = " + returnUrl);
                    // Any failure to open returnUrl, such as no app handling the URI, is ignored.
                    // The bookcase has already finished at this point.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(returnUrl));
                        startActivity(i);
                    }catch (Exception e){
                    }
                }
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("FliperBookCase", "onConfigurationChanged");

        // Screen size is read again before movingBook and the bookcase are rebuilt, because both
        // use Config.ScreenWidth.
        Config.ScreenWidth = Utility.getScreenSize(activity)[0];
        Config.ScreenHeight = Utility.getScreenSize(activity)[1];

        if (Config.bookCaseNormalViewEnable) {
            if (movingBook != null) {
                movingBook.removeAllViews();
                filperbookcase.removeView(movingBook);
                movingBook = null;
            }
            // A new MovingBook replaces the old one instead of being resized.
            movingBook = (new FliperBookCase.MovingBook(activity));
            filperbookcase.addView(movingBook);
        }

        if (materialView != null) {
            materialView.onConfigurationChanged(newConfig, Config.ScreenWidth, Config.ScreenHeight);
        }

        reBuildBookCase(false, "");
    }

    /**
     * Clears XmlList before reloading, so entries are not doubled.
     */
    public void reFreshAllBook() {
        XmlList.clear();
        reloadAllBook();
        this.initialBook();
    }


    /**
     * Loads from booklist.dat in RootDirectory in most cases. With eBag combined and outside the
     * bookmark view, it also loads the bookmark list. With categories and isAllsearch,
     * booklist.xml is parsed instead, and the static bookList keeps its previous value.
     */
    public void loadBookList() {
        if (Config.isEBagCombineEBook && Config.isEBagInBookMark) {
            bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
            Log.d("eBagBookList", "isEBagInBookMark =>  BookList = new BookListXml(" +RootDirectory.toString() + "/" + "booklist.dat)");
        } else {
            if (Config.isEBagCombineEBook && !Config.isEBagInBookMark) {
                String path = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath.toString() + "/"  + Config.ElectronicBookmarks + "/booklist.dat";
                MarkbookList = new BookListXml(path);
                Log.d("eBagBookList", "BookList = new BookListXml(" + path +")");
            }
            if (Config.isBookCategory) {
                if (isAllsearch) {
                    Log.d("FliperBookCase", "FliperBookCase.loadBookList isAllsearch = " + isAllsearch + ", load root xml(booklist.xml)");
                    try {
                        InputStream inputStream = new FileInputStream(
                                Config.SDCardRoot.getAbsoluteFile() + "/" + Config.ModifyRootDirectoryPath + "/booklist.xml");
                        BookListSAXParser bookListSAXParser = new BookListSAXParser();
                        SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
                        saxParser.parse(inputStream, bookListSAXParser);
                        // This local shadows the static bookList. The clear() below empties the
                        // parser's list, not the static field.
                        ArrayList<HashMap<String, String>> bookList = bookListSAXParser.bookList;
                        HashMap<String, String> book;
                        BookCache.BookXmlData bookXmlData;
                        for (int i = 0; i < bookList.size(); i++) {
                            book = bookList.get(i);
                            bookXmlData = new BookCache.BookXmlData();
                            bookXmlData.FilePath = book.get("FilePath").toString();
                            bookXmlData.BookName = book.get("BookName").toString();
                            bookXmlData.Author = book.get("Author").toString();
                            bookXmlData.Outline = book.get("Outline").toString();
                            bookXmlData.Introduction = book.get("Introduction").toString();
                            // Entries are appended, and XmlListBack is not cleared here, so each
                            // call adds the whole file again.
                            XmlListBack.add(bookXmlData);
                            Log.d("FliperBookCase", "FliperBookCase.loadBookList backup path = " + bookXmlData.FilePath);
                        }
                        bookList.clear();
                    } catch (ParserConfigurationException e) {
                        Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. ParserConfigurationException\n" + e.toString());
                    } catch (SAXException e) {
                        Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. SAXException\n" + e.toString());
                    } catch (IOException e) {
                        Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. IOException\n" + e.toString());
                    }
                } else {
                    bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
                }
                Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
            } else {
                bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
                Log.d("0221", "loadBookList() BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
                Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
            }
        }
    }

    public void changeBackgroundType() {
        try {
            // Probes for the type1 bar image. If it is missing, no background is changed at all.
            Config.assetManager.open("drawable" + File.separator + "bookcaseBg" + File.separator + "type1" + File.separator + "bar.jpg");
        } catch (IOException e) {
            return;
        }

        SharedPreferences setting = getSharedPreferences(Config.sharedPreferenceName, 0);
        int bookCaseBackgroundStyle;

        // The style defaults to 1. For example, style 2 loads bookcaseBg/type2/bar.jpg for the top
        // bar.
        bookCaseBackgroundStyle = setting.getInt("bookCaseBackgroundStyle", 1);

        topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg" + File.separator + "type"
                + Integer.toString(bookCaseBackgroundStyle) + File.separator + "bar.jpg")));
        for (int i = 0; i < Layrlist.size(); i++) {
            Layrlist.get(i).changeBackgroundType();
        }

        if (Config.isMarqueeEnable) {
            marqueeLayout.changeBackgroundType();
        }
    }

    /**
     * Layout example: ScreenWidth 1280, bookWidth 120 and imageGap 10 give 1280/140 = 9 books per
     * layer. Config.ScreenWidth must be at least one book slot wide, or layerBookNum is 0 and the
     * next line divides by zero.
     */
    public void reBuildBookCase(boolean showKeyword, String keyword) {
        Log.d("FliperBookCase" , "reBuildBookCase");

        this.layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);
        // With 50 books, 50/9+1 = 6, which is raised to the minimum of 7 layers.
        this.prepareLayer = XmlList.size() / layerBookNum + 1;
        if (prepareLayer < 7) {
            prepareLayer = 7;
        }

        // prepareLayer*layerBookNum always exceeds XmlList.size(), so this quotient is 0.
        // totalCase therefore always ends at 1, including for an empty list.
        this.totalCase = XmlList.size()
                / (layerBookNum * prepareLayer);
        if (XmlList.size() % (layerBookNum * prepareLayer) != 0)
            totalCase++;
        if (totalCase < 1)
            totalCase = 1;
        this.Layrlist.clear();

        if (Config.bookCaseNormalViewEnable) {
            flipper.removeAllViews();
            for (int i = 0; i < totalCase; i++) {
                ScrollView sv = initialBookcase(keyword);
                flipper.addView(sv);
                sv.setOnTouchListener(new FlingBookCaseEventFunction(activity));
            }
        }

        flipperDetail.removeAllViews();
        ScrollByBookImage = initialBookDetail(showKeyword, keyword);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The detail view starts below the logo bar instead of under it.
        params.topMargin = logoBarHeight;
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.addView(ScrollByBookImage, params);
        flipperDetail.addView(relativeLayout);

        if (!Config.isEBag) {
            if (logoBarParams != null)
                logoBarParams.width = Config.ScreenWidth - this.leftWidth - this.rightWidth;
            if (logoBarParams2 != null)
                logoBarParams2.leftMargin = Config.ScreenWidth - this.rightWidth;
            if (logoParams != null) {
                if (getPackageName().equals("Tpesch.ebook"))
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 46;
                else if (getPackageName().equals("TWTalent.eBook") || getPackageName().equals("TWTalent.ebook"))
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 73;
                else
                    logoParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2;
            }
        }

        // The background is applied last, so it reaches the layers built by initialBook.
        initialBook();

        changeBackgroundType();
    }

    private void initialBackButton() {
        Utility.createBarButton(
                activity,
                topBarLayout,
                Utility.getString("back", "返回"),
                bookcasePopListener,
                leftMarginButtonLinearLayout);
    }

    private void initialLeftBookStoreButton() {
        // The store button is created only once. Later calls keep the existing button and
        // listener.
        if (bookStore == null)
            bookStore = Utility.createBarButton(
                    activity,
                    topBarLayout,
                    Utility.getString("bookStoreMsg", "書店"),
                    bookStoreListener,
                    leftMarginButtonLinearLayout);
    }

    private void initialLeftAssign() {
        Utility.createBarButton(
                activity,
                topBarLayout,
                Utility.getString("assignedRead", "指定閱讀"),
                assignEvent,
                leftMarginButtonLinearLayout);
    }
}
