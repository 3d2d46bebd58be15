package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class FliperBookCase extends Activity {
    public Handler loadingThread;

    private boolean bookMovable;
    private boolean bookLongClickable;
    private boolean isAllsearch;
    private boolean isNewtonCase;
    ProgressDialog pd;

    private Handler handler;
    private CustomWindow EditBookWindow;

    private RelativeLayout EditBookLayout;
    public BookCaseDetailView bookcaseDetailLayout;

    public Context activity;

    public RelativeLayout filperbookcase;

    private int layerBookNum;
    public static int layerHeight;

    /**
     * Static and shared by every activity instance. Entries stay in it until removed, one per
     * FilePath.
     */
    public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String,ImgObjPackage>();

    public View.OnClickListener FileSelector;

    /**
     * The edit window is built once and reused. Later calls only reload the book and show the
     * window again. CurrentBookPosition is 1-based, hence the -1.
     */
    public void StartBookEdit() {
        if (EditBookWindow == null) {
            EditBookWindow = new CustomWindow(activity);              
            // The padding of 17, 49, 17, 18 matches the center size given to reSize below: width -
            // 34 and height - 49 - 18.
            EditBookWindow.setPand(17, 49, 17, 18);
            EditBookWindow.setWindowSize(Config.ScreenWidth, Config.ScreenHeight);

            // window_left_top
            EditBookWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
            // window_top
            EditBookWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));

            // window_right_top
            EditBookWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));

            // window_left
            EditBookWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));

            EditBookLayout = new NewBook(activity, FileSelector);
            // The center layout is attached before reSize and setNewBook are called on it.
            EditBookWindow.setCenterLayout(EditBookLayout);
            ((NewBook) EditBookLayout).reSize(Config.ScreenWidth - 34, Config.ScreenHeight - 49 - 18);
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            // window_right
            EditBookWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));

            // window_left_bottom

            EditBookWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));

            // window_bottom
            EditBookWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));

            // window_right_bottom
            EditBookWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
            /*
             * set button
             */          
            EditBookWindow.setCloseButton();
            // Added only on first creation. Later calls just make it visible again.
            filperbookcase.addView(EditBookWindow);
        } else {
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            EditBookWindow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the stored credentials along with the logged-in flag.
     */
    public void logout() {
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        new ToastMsg(activity, Config.StringsDic.get("alreadylogout"));
    }


    public void loginAtBegin(String loginTitle) {

        LoginDialog loginAlert = new LoginDialog(activity);
        loginAlert.setHandler(handler);
        // For this package name the title always comes from the strings table and the loginTitle
        // argument is ignored.
        if (getPackageName().equals("yykj.ebook")) {
            loginAlert.NormalDialog((String) Config.StringsDic.get("loginTitle"));
            Log.d("FliperBookCase",""+ (String) Config.StringsDic.get("loginTitle"));
        } else {
            if(Config.isEnableCustomLoginDialog) {
                loginAlert.CustomDialog();
            }
            else {
                loginAlert.NormalDialog(loginTitle);
            }
        }
        loginAlert.showLoginDialog();
    }

    /**
     * Decodes the image file at a reduced sample size when it is larger than the target, then
     * stretches the result to exactly width x height, so aspect ratio is not kept. An IOException
     * is printed and yields null.
     */
    public static Bitmap LoadGraph(String path, int width, int height) {
        File Image = new File(path);
        double scale;
        BufferedInputStream mBuffer;
        Bitmap bitmap = null;
        try {
            mBuffer = new BufferedInputStream(new FileInputStream(Image));
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // Bounds-only pass: fills outWidth and outHeight without allocating pixels. It
            // consumes the stream, which is why the file is opened a second time below.
            BitmapFactory.decodeStream(mBuffer, null, o);
            mBuffer.close();

            mBuffer = new BufferedInputStream(new FileInputStream(Image));

            // Subsampling happens only when both dimensions exceed the target. A 1600x1200 image
            // with a 400x300 target gives ratios 4 and 4 and a sample size of 4. A 1600x200 image
            // skips this branch and is decoded at full size.
            if (o.outHeight > height && o.outWidth > width) {

                double scaleX = (double) o.outHeight / (double) height;
                double scaleY = (double) o.outWidth / (double) width;

                // Truncated to a whole number, so a ratio of 1.9 becomes sample size 1, and the
                // smaller ratio is used so neither side drops below the target before the final
                // scale.
                scale = (int) Math.min(scaleX, scaleY);

                o.inJustDecodeBounds = false;
                o.inSampleSize = (int) scale;

                bitmap = BitmapFactory.decodeStream(mBuffer, null, o);
            } else {
                bitmap = BitmapFactory.decodeStream(mBuffer);
            }

            mBuffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // Always rescaled to the requested size, including images smaller than the target,
            // which get enlarged.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }



    public void updateDetailArea(BookXmlData book, boolean bookLongClickable, boolean isInDownloadQueue) {
        bookcaseDetailLayout.updateDetailArea(book, bookLongClickable, isInDownloadQueue);
    }

    public class MovingBook extends RelativeLayout {
        public RelativeLayout.LayoutParams param;
        public RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        public float EndX;
        public float EndY;
        public float BeginX;
        public float BeginY;
        public BookXmlData beginData;
        public ImageView img;

        /**
         * Semi-transparent drag image that stays hidden until a drag shows it. Its size comes from
         * the static bookCache, so bookCache must be set before this is built.
         */
        public MovingBook(Context context) {
            super(context);

            img = new ImageView(context);
            img.setLayoutParams(imgParam);

            img.setAlpha(168);

            param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            param.width = bookCache.bookWidth;
            param.height = bookCache.bookHeight;

            setLayoutParams(param);

            addView(img);
            setVisibility(View.INVISIBLE);
        }

        public void setBeginPos(float X, float Y) {
            BeginX = X;
            BeginY = Y;
        }

        public void updateXY(int X, int Y) {
            // Centers the dragged book under the touch point.
            param.leftMargin = X - (bookCache.bookWidth / 2);
            param.topMargin = Y - (bookCache.bookHeight / 2);
            requestLayout();
        }

        public void setImage(BookXmlData data) {
            beginData = data;
            img.setImageBitmap(bookCache.getImage(data));
        }

        // calculate how many grid that the book has moved, and move the book to
        // new position
        public void finishMoving(float X, float Y) {
            EndX = X;
            EndY = Y;

            int BeginIndex, EndIndex;
            int DirectX =
                    calMovingGrid(BeginX, EndX, bookCache.bookWidth + bookCache.imageGap * 2);
            int DirectY = calMovingGrid(BeginY, EndY, layerHeight);
            // Rows times books per row plus columns gives the list offset. With 5 books per row,
            // one row down and two columns left gives 5*1 - 2 = 3.
            int ShiftIndex = layerBookNum * DirectY + DirectX;

            if (ShiftIndex != 0) {
                BeginIndex = bookList.findIndexByFilePath(beginData.FilePath);
                EndIndex = BeginIndex + ShiftIndex;
                int FirstBegin = BeginIndex;
                int FirstEnd = EndIndex;
                BookXmlData endBookXmlData;
                // Drops outside the current list are ignored, and so are drops onto a book that is
                // still downloading.
                if (EndIndex >= 0 && EndIndex < XmlList.size()) {
                    endBookXmlData = XmlList.get(EndIndex);
                    if (endBookXmlData.isDownloading) {
                        Log.d("finishMoving", "endBookXmlData is Downloading.... can not move");
                    } else {
                        Log.d("finishMoving", "BeginIndex " + BeginIndex);
                        Log.d("finishMoving", "EndIndex " + EndIndex);
                        if (EndIndex >= 0) {
                            // A target past the end of bookList moves the book to the last
                            // position of bookList.
                            if (EndIndex >= bookList.BookNumber()) {

                                // Moves happen by adjacent swaps, which shifts every book in
                                // between by one place instead of exchanging just two books. Each
                                // swap is applied to bookList and XmlList together, so the two
                                // keep the same order.
                                for (int i = BeginIndex; i < bookList.BookNumber() - 1; i++) {
                                    BeginIndex = i;
                                    EndIndex = i + 1;
                                    bookList.SwapElement(BeginIndex, EndIndex);
                                    BookXmlData temp = XmlList.get(BeginIndex);
                                    XmlList.set(BeginIndex, XmlList.get(EndIndex));
                                    XmlList.set(EndIndex, temp);
                                }
                            } else if (BeginIndex > EndIndex) {
                                int FinalIndex = EndIndex;
                                for (int i = BeginIndex; i > FinalIndex; i--) {
                                    BeginIndex = i;
                                    EndIndex = i - 1;
                                    bookList.SwapElement(BeginIndex, EndIndex);

                                    BookXmlData temp = XmlList.get(BeginIndex);
                                    XmlList.set(BeginIndex, XmlList.get(EndIndex));
                                    XmlList.set(EndIndex, temp);
                                }
                            } else {
                                int FinalIndex = EndIndex;
                                for (int i = BeginIndex; i < FinalIndex; i++) {
                                    BeginIndex = i;
                                    EndIndex = i + 1;
                                    bookList.SwapElement(BeginIndex, EndIndex);
                                    BookXmlData temp = XmlList.get(BeginIndex);
                                    XmlList.set(BeginIndex, XmlList.get(EndIndex));
                                    XmlList.set(EndIndex, temp);
                                }
                            }
                            // Keeps the refresh range inside the list before the affected slots
                            // are rebuilt.
                            if (FirstEnd > XmlList.size()) {
                                FirstEnd = XmlList.size() - 1;
                            }
                            // The affected range is rebuilt first, then optionally persisted, then
                            // every book is refreshed.
                            initialBook(FirstBegin, FirstEnd);
                            if (Config.isWriteBackBookListXML) {
                                bookList.WriteBackXmlFile();
                            }	// End if isWriteBackBookListXML statement
                            reFreshAllBook();
                        }
                    }
                }
            }
        }

        /**
         * Converts a drag distance into whole grid cells, signed by direction. The unit/5 slack
         * lets a drag of four fifths of a cell count as one cell. With unit 100, a drag of 80
         * gives (80+20)/100 = 1 and a drag of 79 gives 0.
         */
        public int calMovingGrid(float start, float end, int unit) {
            if (start > end)
                return -(int) ((start - end + unit / 5) / unit);
            else
                return (int) ((end - start + unit / 5) / unit);
        }
    }

    /**
     * Per-book bundle of shelf ("normal") views and detail views, shared through ImgObjDic and
     * keyed by FilePath.
     */
    public static class ImgObjPackage {
        public ImageView img;
        public ImageView img_detail;
        public ProgressBar progressBar_detail;
        public Button downloadBtn_detail;
        public View.OnClickListener pauseDownloadListener_detail;
        public View.OnClickListener resumeDownloadListener_detail;
        public BookXmlData data;
        public ImageView stateImg;
        public ProgressBar progressBar;
        public ProgressBar progressBarInverse;
        public String downloadingPath;
        public RelativeLayout imageLayout_detail;
        public RelativeLayout imageLayout;
        public RelativeLayout markLayout = null;
        public TextView bookName = null;
        public boolean longClickable = true;
        public ImageView stateImg_detail;
        public ProgressBar progressBarInverse_detail;
        public View.OnClickListener pauseDownloadListener;
        public View.OnClickListener resumeDownloadListener;
        String DEV = "ImgObjPackage";

        /**
         * This constructor does not register in ImgObjDic.
         */
        public ImgObjPackage(ImageView img, BookXmlData data) {
            this.img = img;
            this.data = data;
        }

        /**
         * When an entry already exists for this FilePath, the stored entry is updated and this
         * instance only copies its fields. Later changes should go through ImgObjDic, because this
         * instance is not the one stored.
         */
        public ImgObjPackage(ImageView img, BookXmlData data, ProgressBar progressBar, Button controlButton, View.OnClickListener pauseDownload, View.OnClickListener resumeDownload) {

            if (ImgObjDic.containsKey(data.FilePath)) { // package is existed, updata the item in package
                ImgObjPackage imgObj = ImgObjDic.get(data.FilePath);
                imgObj.img = img;
                imgObj.img_detail = img;
                imgObj.progressBar_detail = progressBar;
                imgObj.downloadBtn_detail = controlButton;
                imgObj.pauseDownloadListener_detail = pauseDownload;
                imgObj.resumeDownloadListener_detail = resumeDownload;


                this.img = imgObj.img;
                this.img_detail = imgObj.img_detail;
                this.data = imgObj.data;
                this.progressBar_detail = imgObj.progressBar_detail;
                this.downloadBtn_detail = imgObj.downloadBtn_detail;
                this.pauseDownloadListener_detail = imgObj.pauseDownloadListener_detail;
                this.resumeDownloadListener_detail = imgObj.resumeDownloadListener_detail;
            } else {
                this.img = img;
                this.img_detail = img;
                this.data = data;
                this.progressBar_detail = progressBar;
                this.downloadBtn_detail = controlButton;
                this.pauseDownloadListener_detail = pauseDownload;
                this.resumeDownloadListener_detail = resumeDownload;

                ImgObjDic.put(data.FilePath, this);
            }
        }

        /**
         * Any type other than "normal" fills the detail fields. Merging into an existing entry
         * lets the shelf and detail views of one book live in a single entry.
         */
        public ImgObjPackage(ImageView img, BookXmlData data, ProgressBar progressBar, ProgressBar progressBarInverse, String type, ImageView state, View.OnClickListener pauseDownload, View.OnClickListener resumeDownload) {
            if (ImgObjDic.containsKey(data.FilePath)) { // package is existed, updata the item in package
                ImgObjPackage imgObj = ImgObjDic.get(data.FilePath);

                if(type.equals("normal")) {
                    imgObj.img = img;
                    imgObj.stateImg = state;
                    imgObj.progressBar = progressBar;
                    imgObj.progressBarInverse = progressBarInverse;
                    imgObj.pauseDownloadListener = pauseDownload;
                    imgObj.resumeDownloadListener = resumeDownload;
                }
                else {
                    imgObj.img_detail = img;
                    imgObj.stateImg_detail = state;
                    imgObj.progressBar_detail = progressBar;
                    imgObj.progressBarInverse_detail = progressBarInverse;
                    imgObj.pauseDownloadListener_detail = pauseDownload;
                    imgObj.resumeDownloadListener_detail = resumeDownload;
                }

                this.img = imgObj.img;
                this.img_detail = imgObj.img_detail;
                this.stateImg = imgObj.stateImg;
                this.stateImg_detail = imgObj.stateImg_detail;
                this.data = imgObj.data;
                this.progressBar = imgObj.progressBar;
                this.progressBar_detail = imgObj.progressBar_detail;
                this.progressBarInverse = imgObj.progressBarInverse;
                this.progressBarInverse_detail = imgObj.progressBarInverse_detail;
                this.pauseDownloadListener = imgObj.pauseDownloadListener;
                this.pauseDownloadListener_detail = imgObj.pauseDownloadListener_detail;
                this.resumeDownloadListener = imgObj.resumeDownloadListener;
                this.resumeDownloadListener_detail = imgObj.resumeDownloadListener_detail;
            } else {
                if(type.equals("normal")) {
                    this.img = img;
                    this.stateImg = state;
                    this.data = data;
                    this.progressBar = progressBar;
                    this.progressBarInverse = progressBarInverse;
                    this.pauseDownloadListener = pauseDownload;
                    this.resumeDownloadListener = resumeDownload;
                }
                else {
                    this.img_detail = img;
                    this.stateImg_detail = state;
                    this.data = data;
                    this.progressBar_detail = progressBar;
                    this.progressBarInverse_detail = progressBarInverse;
                    this.pauseDownloadListener_detail = pauseDownload;
                    this.resumeDownloadListener_detail = resumeDownload;
                }
                ImgObjDic.put(data.FilePath, this);

                Log.d(DEV, "ImgObjPackage is add to hash, FilePath key = "+data.FilePath);
            }
        }

        /**
         * Also updates the stored entry, because this instance may only be a copy of it.
         */
        public void set_imageLayout_detail(RelativeLayout imageLayout_detail) {
            this.imageLayout_detail = imageLayout_detail;
            if (ImgObjDic.containsKey(data.FilePath)) { // package is existed, updata the item in package
                ImgObjPackage imgObj = ImgObjDic.get(data.FilePath);

                imgObj.imageLayout_detail = imageLayout_detail;
            }
        }
    }

    public ArrayList<BookXmlData> XmlList;
    public ArrayList<BookXmlData> XmlListBack;
    public static BookCache bookCache;
    public static BookListXml bookList;


    /**
     * Looks only one level deep, in each category directory under the root, skipping the
     * "Download" folder and plain files. Returns the first exact file-name match, or null when the
     * root is missing or nothing matches. File.listFiles has no defined order, so which duplicate
     * is found first can vary.
     */
    public String getBookPathByBookName(String bookName) {

        File temp = new File(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
        if (temp.exists()) {

            File[] categoryList = temp.listFiles();

            for (int i = 0; categoryList != null && i < categoryList.length; i++) {

                String path = categoryList[i].getAbsolutePath();
                String filename = path.substring(path.lastIndexOf('/') + 1, path.length());
                // listFiles can return null, so each level is checked.
                if (!filename.equals("Download") && categoryList[i].isDirectory()) {
                    File[] FileList = new File(categoryList[i].getAbsolutePath()).listFiles();

                    if (FileList != null) {
                        for (int j = 0; j < FileList.length; j++) {
                            path = FileList[j].getAbsolutePath();
                            filename = path.substring(path.lastIndexOf('/') + 1, path.length());
                            if (filename.equals(bookName)) {
                                return FileList[j].getAbsolutePath();
                            }
                        }
                    }
                }
            }// for categoryList loop
        } else {
            Log.d("FliperBookCase", "getBookPathByBookName  temp not exist");
        }
        return null;
    }

    /**
     * Messages carry ordinal() as their what value, so reordering or inserting constants changes
     * the numbers any receiver matches on.
     */
    private enum loadingThreadAction {
        DO_NOTHING,
        BUILD_BOOK_CASE,
        SHOW_PROGRESS_DIALOG,
        HIDE_PROGRESS_DIALOG,
        REBUILD_BOOK_CASE_WITH_KEYWORD,
        SET_PROGRESS_DIALOG_MESSAGE,
        SET_PROGRESS_DIALOG_TITLE,
        START_INITIAL_DETAIL_THREAD,
        INITIAL_BOOK,
        CLEAN_ALL_BOOK,
        REQUEST_FLIPPER_DETAIL_LAYOUT,
        REBUILD_BOOK_CASE_WITHOUT_KEYWORD;
    }

    /**
     * A null or empty keyword does nothing. Otherwise moving and long-click are turned off while
     * results are shown, and filtering runs off the UI thread with view work passed back through
     * loadingThread.
     */
    public void buildSearchedBook(final String keyword) {
        if (keyword == null || keyword.equals("")) { //  do notthing

        } else {
            bookMovable = false;
            bookLongClickable = false;
            Log.d("FliperBookCase", "FliperBookCase.buildSearchedBook start");
            pd.setMessage("搜尋中，請稍候！");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                    ArrayList<BookXmlData> searchedXmlList = new ArrayList<BookXmlData>();
                    // Searches the full list in XmlListBack with case-sensitive substring matches
                    // on name, author, introduction and outline.
                    for (int i = 0; i < XmlListBack.size(); i++) {
                        BookXmlData bookXmlData = XmlListBack.get(i);
                        if (bookXmlData.BookName.contains(keyword)
                                || bookXmlData.Author.contains(keyword)
                                || bookXmlData.Introduction.contains(keyword)
                                || bookXmlData.Outline.contains(keyword)) {

                            if (isNewtonCase) {
                                // FilePath is rewritten on the shared BookXmlData object, so the
                                // matching entry in XmlListBack changes as well.
                                bookXmlData.FilePath = Config.lcde.mycp_data_dir + bookXmlData.FilePath.substring(bookXmlData.FilePath.indexOf("/hamastar/Enewton"));
                            }

                            searchedXmlList.add(bookXmlData);
                        }
                    }
                    XmlList = searchedXmlList;
                    Message msg = new Message();
                    msg.what = loadingThreadAction.REBUILD_BOOK_CASE_WITH_KEYWORD.ordinal();
                    msg.obj = keyword;
                    // Queued after SHOW and before HIDE, so the dialog covers the whole rebuild.
                    loadingThread.sendMessage(msg);
                    loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
                }//run

            }).start();
        }

    }

    /**
     * In the Newton case moving and long-click stay off after a search is cleared.
     */
    public void removeSearchedBook() {
        if (!isNewtonCase) {
            bookMovable = true;
            bookLongClickable = true;
        }
        if (XmlList != null) {
            XmlList.clear();
        }
        // With isAllsearch set, XmlList stays empty here. Otherwise it gets a shallow copy of
        // XmlListBack: a new list that holds the same book objects.
        if (!isAllsearch)
            XmlList = (ArrayList<BookXmlData>) XmlListBack.clone();
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.REBUILD_BOOK_CASE_WITHOUT_KEYWORD.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
            }//run
        }).start();
    }

    public void setBookMovable(boolean bookMovable) {
        this.bookMovable = bookMovable;
    }
}
