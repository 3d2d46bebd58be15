/*
 * Shows one category's books in two switchable layouts, each in its own ViewFlipper: a shelf of
 * BookCaseLayer rows and a list built by CategoryDetailBookCase. Both sit under a banner bar with
 * a back button, the category title and a switch button, which instead records video when the
 * activity is opened in video mode. onCreate builds the bar, then calls buildBookCase to lay out
 * empty shelves and the list. A background thread then preloads the covers and asks
 * progressHandler on the UI thread to run initialBookByBookData. That method fills every shelf
 * layer and the list from MainActivity.bookDataList. The chosen layout is kept in
 * SharedPreferences under "CategoryState".
 */
package jalsanor.hamastars.ebook.B2B.BookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.B2B.BitmapManager;
import jalsanor.hamastars.ebook.B2B.BookCache;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.MainActivity;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Activity for one category, whose ID, name, banner and mode flags arrive as Intent extras; most
 * of its state lives in Config, GlobalSetting and MainActivity statics.
 */
public class FliperBookCase extends Activity {

    private final String DEV = FliperBookCase.class.getSimpleName();
    /**
     * The two values that categoryState switches between; BOOK_DETAIL_VIEW is also passed to the
     * CategoryDetailBookCase constructor.
     */
    private final int BOOK_CASE_VIEW = 1;
    private final int BOOK_DETAIL_VIEW = 0;
    private ViewFlipper viewFlipperBookLayers;
    private ViewFlipper viewFlipperBookDetails;
    private ScrollView ScrollByBookImage;
    private CategoryDetailBookCase categoryDetailBookCase;
    /**
     * Height of one shelf row in pixels, set in onCreate as 220 times ratio.
     */
    private int layerHeight;
    private Date myDate;
    private boolean isVideo;
    private String videoName;
    private String pictureDic;
    @SuppressWarnings("unused")
    private String currentCategoryName;
    private int currentCategoryID;
    private String bannerFileName;
    /**
     * Starts as the shelf view; onCreate overwrites it from the saved preference, and the switch
     * button toggles it.
     */
    private int categoryState = BOOK_CASE_VIEW;
    private RelativeLayout fliperBookCase = null;
    private ProgressDialog initialingDialog;
    // Bar
    private RelativeLayout Logobar = null;
    private LinearLayout leftButtonContainer = null;
    private LinearLayout rightButtonContainer = null;
    /**
     * Default logo size in unscaled pixels, used only when library_logo.png cannot be loaded.
     */
    private int logoWidth = 129;
    private int logoHeight = 43;
    private int layerBookNum;
    private float categoryTextSize;
    private int logoBarHeight = 44;
    private boolean isFubon;
    /**
     * Static, so every instance of this activity shares one cache; onCreate creates it only if it
     * is still null, and its bookWidth and imageGap decide how many books fit on a row.
     */
    public static BookCache bookCache;
    public Context context;
    /**
     * Scale factor picked from the screen density in onCreate and applied to bar, shelf, margin
     * and logo sizes.
     */
    private float ratio = 1;
    private boolean isTablet;
    private int totalCase = 1;
    /**
     * Number of shelf rows stacked in one bookcase page; buildBookCase recomputes it and never
     * lets it fall below 7.
     */
    private int prepareLayer = 7;
    /**
     * Every shelf row across all pages, in display order, so index k is the k-th row from the top
     * of the first page; initialBookByBookData indexes it with the row number of each book.
     */
    private ArrayList<BookCaseLayer> BookCaseLayerCollection = new ArrayList<BookCaseLayer>();
    private ArrayList<BookCache.BookXmlData> BookXmlDataCollection = new ArrayList<BookCache.BookXmlData>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When global values have been reset, the app is restarted and none of the setup below
        // runs.
        if (GlobalSetting.valueHasBeenReseted) {
            Utility.restartApp(this);
        } else
        {
            Log.d(DEV, DEV + ".FliperBookCase.onCreate CategoryID = " + this.getIntent().getExtras().getInt("CateID"));
            Log.i(DEV, "State isVideo : " + isVideo);

            // All mode flags come from the launching Intent's extras; the code assumes those
            // extras are present.
            isVideo = this.getIntent().getExtras().getBoolean("isVideo");
            // 讀取父類別參數
            currentCategoryID = this.getIntent().getExtras().getInt("CateID");
            currentCategoryName = this.getIntent().getExtras().getString("CateName");
            bannerFileName = this.getIntent().getExtras().getString("BannerName");
            isTablet = this.getIntent().getExtras().getBoolean("IsTablet");
            isFubon = this.getIntent().getExtras().getBoolean("IsFubon");

            GlobalSetting.currentActivity = this;
            context = this;
            // Window features must be requested before setContentView, which follows a few lines
            // later.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new CheckDeviceLayout(this);
            new BookEventFunction(this);
            // initial
            fliperBookCase = new RelativeLayout(this);
            setContentView(fliperBookCase);

            // Category folder under InfoPath.BaseRoot, ending in a separator; recorded videos are
            // stored below it.
            pictureDic = InfoPath.BaseRoot + File.separator + currentCategoryID + File.separator;

            // Screen size is read here and again in buildBookCase, which runs after rotation when
            // the width changes.
            Display mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Config.ScreenWidth = mDisplay.getWidth();
            Config.ScreenHeight = mDisplay.getHeight();

            GlobalSetting.orientation = getResources().getConfiguration().orientation;
            android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_DEFAULT);

            // Tablets and phones get different scale steps; for example a tablet at 320 dpi gets
            // ratio 2, so a shelf row is 440 px high, while a phone at 320 dpi gets 1.5 and a 330
            // px row.
            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                //平板
                if (Config.device_screenLayoutDpi >= 480)
                    ratio = 3F;
                else if (Config.device_screenLayoutDpi >= 320)
                    ratio = 2F;
                else if (Config.device_screenLayoutDpi >= 240)
                    ratio = 1.5F;
                else
                    ratio = 1.0F;
                categoryTextSize = 22F;
            } else {
                //手機
                if (Config.device_screenLayoutDpi >= 480)
                    ratio = 2.25F;
                else if (Config.device_screenLayoutDpi >= 320)
                    ratio = 1.5F;
                else if (Config.device_screenLayoutDpi >= 240)
                    ratio = 1.125F;
                else
                    ratio = 0.75F;
                categoryTextSize = 16.5F;
            }

            Bitmap library_logo = LoadAssetsImage.loadBitmap("library_logo.png");
            // The loaded logo's own size is scaled by ratio; without the asset, the 129x43 default
            // is scaled instead.
            int logo_width = (library_logo != null) ? (int) (library_logo.getWidth() * ratio) : (int) (logoWidth * ratio);
            int logo_height = (library_logo != null) ? (int) (library_logo.getHeight() * ratio) : (int) (logoHeight * ratio);
            layerHeight = (int) (220 * ratio);
            // Provisional bar height; buildBookCase replaces it with the bar's measured height
            // before the shelves are positioned.
            logoBarHeight = (int) (44 * ratio);
            logoWidth = logo_width;
            logoHeight = logo_height;


            // Both flippers are added before the bar, and in a RelativeLayout later children draw
            // on top, so the bar overlays the top of the content.
            viewFlipperBookLayers = new ViewFlipper(context);
            fliperBookCase.addView(viewFlipperBookLayers);
            viewFlipperBookDetails = new ViewFlipper(context);
            viewFlipperBookDetails.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            fliperBookCase.addView(viewFlipperBookDetails);

            // Created before buildBookCase, which reads bookCache.bookWidth and imageGap.
            if (bookCache == null)
                bookCache = new BookCache();

            // Only a saved value of "Detail" (any case) opens the list view; a missing value or
            // "Normal" opens the shelf.
            categoryState = (context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getString("CategoryState", "").equalsIgnoreCase("Detail")) ? BOOK_DETAIL_VIEW : BOOK_CASE_VIEW;


            // The order matters: buildLogoBar creates Logobar and its two button containers, which
            // the next three calls add to, and buildBookCase measures the finished bar to place
            // the shelves below it.
            buildLogoBar(bannerFileName);
            buildCategoryText(currentCategoryName);
            buildBackButton();
            buildSwitchButton();
            buildBookCase();
            setCategoryView();

            // preload the covers in the background, then fill the bookcase on the UI thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // This runs on a worker thread, so all UI work is sent to progressHandler,
                    // which runs it on the main thread in the order the messages are sent.
                    progressHandler.sendEmptyMessage(ProgressMessageType.SHOW_PROGRESS_DIALOG.ordinal());
                    try {
                        // Short pause so the spinner can appear before the cover loading starts.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    List<SellingBookData> bookDataList = MainActivity.bookDataList;
                    if (bookDataList != null)
                        for (SellingBookData localBook : bookDataList) {
                            // Loads each cover at size 240 ahead of time, so that the shelves
                            // filled next can use the loaded images.
                            BitmapManager.loadCoverBitmap(localBook.getCover(), 240, localBook.isUpdatedOnServer());
                        }

                    // The fill message is queued before the dismiss message, so the spinner stays
                    // up until initialBookByBookData has finished.
                    progressHandler.sendEmptyMessage(ProgressMessageType.INITIAL_BOOK_CASE.ordinal());
                    progressHandler.sendEmptyMessage(ProgressMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
                }
            }).start();

        }

    }

    public void onResume() {
        super.onResume();
        Log.d(DEV, "onResume");
        GlobalSetting.currentActivity = FliperBookCase.this;

        // Checked again on each resume, because the global values may have been reset while the
        // activity was in the background.
        if (GlobalSetting.valueHasBeenReseted)
            Utility.restartApp(this);

    }

    public void onPause() {
        super.onPause();
        Log.d(DEV, "onPause");

    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(DEV, "onDestroy");
    }

    /**
     * Runs when the activity handles the configuration change itself instead of being recreated;
     * the shelves are rebuilt for the new screen width and then refilled.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Log.d(DEV, "onConfigurationChanged");
        buildBookCase();
        initialBookByBookData();
    }

    private String getScreenLayout() {
        // Turns Config.device_screenLayoutSize into a readable label for the long-press info
        // dialog; unmatched values give "OTHER".
        return (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) ? "LARGE" : (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? "NORMAL" :
                (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL) ? "SMALL" : (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) ? "UNDEFINED" :
                        (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? "XLARGE" : "OTHER";
    }

    private String getScreenDpiType() {
        // Label for the density type shown in the info dialog; exact matches are tried first, so
        // any density at or above XHIGH that matched none of them reads "XHIGH".
        return (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_DEFAULT) ? "DEFAULT" : (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_HIGH) ? "HIGH" :
                (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_LOW) ? "LOW" : (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_MEDIUM) ? "MEDIUM" :
                        (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) ? "XHIGH" : "OTHER";
    }

    /**
     * The ordinal of each constant is used as Message.what for progressHandler; NOT_USE takes
     * ordinal 0 so that no real message uses 0.
     */
    enum ProgressMessageType {
        NOT_USE, SHOW_PROGRESS_DIALOG, DISMISS_PROGRESS_DIALOG, INITIAL_BOOK_CASE
    }

    /**
     * 初始化顯示書架資訊
     */
    private ScrollView initialBookcase() {
        // Builds one bookcase page: prepareLayer shelf rows stacked in a RelativeLayout and
        // wrapped in a ScrollView.
        RelativeLayout bookLayerContainer = new RelativeLayout(context);
        for (int k = 0; k < prepareLayer; k++) {
            BookCaseLayer bookLayer = new BookCaseLayer(context, isFubon);
            bookLayer.initial(Config.ScreenWidth, layerHeight, layerBookNum, ratio, isVideo);
            // Row k starts at k times layerHeight plus logoBarHeight, so the first row sits just
            // under the overlaid bar; at ratio 2 with an 88 px bar, row 2 starts at y = 968.
            bookLayer.setPosition(0, layerHeight * (k) + logoBarHeight);
            bookLayer.setCurrentCategoryID(currentCategoryID);
            bookLayer.setFliperBookCase(this);
            // Rows are appended across all pages, so a second page's rows continue the indexes
            // after the first page's.
            BookCaseLayerCollection.add(bookLayer);

            bookLayerContainer.addView(bookLayer);

        }
        ScrollView bookCase = new ScrollView(context);
        bookCase.setHorizontalFadingEdgeEnabled(false);
        bookCase.addView(bookLayerContainer);
        return bookCase;
    }

    private ScrollView initialBookDetail() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        // The list view is a single CategoryDetailBookCase inside a vertical LinearLayout inside
        // this ScrollView; cleanAllBook and initialBookByBookData depend on that nesting when they
        // walk down to it.
        categoryDetailBookCase = new CategoryDetailBookCase(this.context, isTablet, scrollView, Config.ScreenWidth, Config.ScreenHeight, BOOK_DETAIL_VIEW, ratio);
        categoryDetailBookCase.setCurrentCategoryID(currentCategoryID);
        categoryDetailBookCase.setFliperBookCase(this);
        linearLayout.addView(categoryDetailBookCase);
        scrollView.addView(linearLayout);

        scrollView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("detailbg_selling.png")));
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return scrollView;
    }

    private void buildLogoBar(final String bannerFileName) {
        Logobar = new RelativeLayout(context);
        // Banner from assets, decoded as ARGB_8888 and stretched across the full width.
        Logobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(bannerFileName, Bitmap.Config.ARGB_8888)));
        Logobar.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        fliperBookCase.addView(Logobar);

        // The left container holds the back button; the right one is pinned to the bar's right
        // edge and holds the switch button.
        leftButtonContainer = new LinearLayout(context);
        Logobar.addView(leftButtonContainer);
        rightButtonContainer = new LinearLayout(context);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Logobar.addView(rightButtonContainer, relativeLayoutParams);
    }

    private void buildBackButton() {
        // Bar button labels use a localized string when it exists, otherwise a built-in Chinese
        // default.
        final BlackTextButton backButton = Utility.createBarButton(context, Logobar, Utility.getString("back", "返回"), null, leftButtonContainer);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                // Replaces the default transition for the startActivity and finish calls made just
                // before it.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    private void buildCategoryText(final String categoryName) {
        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoParams.topMargin = (int) (3 * ratio);
        logoParams.bottomMargin = (int) (3 * ratio);

        TextView categoryText = new TextView(context);
        categoryText.setText(categoryName);
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, categoryTextSize);
        categoryText.setTextColor(Config.bookcaseTitleTextColor);
        categoryText.setLayoutParams(logoParams);
        // A long press on the title shows a diagnostic dialog with the platform, screen layout,
        // density and host URL.
        categoryText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Dialog texts come from Config.StringsDic when the key exists, otherwise from
                // Chinese defaults.
                builder.setTitle((Config.StringsDic.containsKey("Information")) ? Config.StringsDic.get("Information") : "資訊");
                builder.setMessage("PlatForm : " + Config.platForm.toString() + "\n"
                        + "ScreenLayout : " + getScreenLayout() + "\n"
                        + "Dpi : " + Config.device_screenLayoutDpi + "\n"
                        + "Dpi Type : " + getScreenDpiType() + "\n"
                        + "Host : " + Config.HOST_URL);

                builder.setPositiveButton((Config.StringsDic.containsKey("okMsg")) ? Config.StringsDic.get("okMsg") : "確定", null);

                builder.show();
                return true;
            }
        });
        Logobar.addView(categoryText);
    }

    private void buildSwitchButton() {
        final BlackTextButton switchButton = Utility.createBarButton(context, Logobar, Utility.getString("list", "列表"), null, rightButtonContainer);
        if (!isVideo) {
            // The label names the view the button will switch to, so the shelf view shows "list"
            // and the list view shows "bookcase".
            switchButton.setText((categoryState == BOOK_CASE_VIEW) ? Utility.getString("list", "列表") : Utility.getString("bookcase", "書櫃"));
            switchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (categoryState == BOOK_CASE_VIEW) {
                        categoryState = BOOK_DETAIL_VIEW;
                        switchButton.setText(Utility.getString("bookcase", "書櫃"));

                    } else {
                        categoryState = BOOK_CASE_VIEW;
                        switchButton.setText(Utility.getString("list", "列表"));

                    }

                    // The new state is saved as "Detail" or "Normal", which is the form onCreate
                    // reads back on the next launch.
                    SharedPreferences.Editor settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).edit();
                    settings.putString("CategoryState", (categoryState == BOOK_DETAIL_VIEW) ? "Detail" : "Normal");
                    settings.commit();

                    setCategoryView();
                }
            });
        } else {
            // In video mode the same button launches the camera app to record a video instead of
            // switching views.
            switchButton.setText((Config.StringsDic.containsKey("video")) ? Config.StringsDic.get("video").toString() : "錄影");
            switchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    myDate = new Date();
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // A random UUID keeps each recording's name unique within the category, for
                    // example "<categoryID>_local_<uuid>", which becomes the folder name and, with
                    // ".mp4", the file name.
                    videoName = currentCategoryID + "_local_" + UUID.randomUUID();
                    String videoDic = pictureDic + videoName + File.separator;

                    File dir = new File(videoDic);
                    if (!dir.exists())
                        dir.mkdirs();
                    // resource folder inside the book folder
                    File dir2 = new File(videoDic + Config.ResourceDirectoryPath + File.separator);
                    // A resource folder inside the new video folder, laid out like a book folder.
                    if (!dir2.exists())
                        dir2.mkdirs();

                    videoName = videoName + ".mp4";

                    File pic = new File(videoDic + videoName);
                    Uri imageUri = Uri.fromFile(pic);

                    // The Android video quality extra uses 0 for low quality; the target file is
                    // passed in Intent.EXTRA_STREAM.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    ((Activity) context).startActivityForResult(intent, Config.take_Video);
                }
            });
        }
    }

    private void buildBookCase() {
        Display mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Config.ScreenWidth = mDisplay.getWidth();
        Config.ScreenHeight = mDisplay.getHeight();

        // Books per row is the screen width divided by one book slot; for example 1080 px wide
        // with 200 px books and a 20 px gap gives 1080 / 240 = 4.
        layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);
        List<SellingBookData> bookDataList = MainActivity.bookDataList;
        // One row per full group of books plus one; for 30 books at 4 per row that is 30 / 4 + 1 =
        // 8 rows, so the last book (index 29) lands in row 7.
        prepareLayer = (bookDataList != null ? bookDataList.size() : 0) / layerBookNum + 1;

        Log.i(DEV, "layerBookNum: " + layerBookNum + " prepareLayer: " + prepareLayer + " BookXmlDataCollection.size():" + BookXmlDataCollection.size());

        if (prepareLayer < 7)
            prepareLayer = 7;

        {// 依據書本數量決定設置幾排書櫃
            // Pages are the item count divided by the slots on one page, rounded up; for example
            // 60 items with 4 per row and 7 rows give 60 / 28 = 2 with a remainder, so 3 pages,
            // and zero items still give 1 page.
            totalCase = BookXmlDataCollection.size() / (layerBookNum * prepareLayer);
            if (BookXmlDataCollection.size() % (layerBookNum * prepareLayer) != 0)
                totalCase = totalCase + 1;
            if (totalCase < 1)
                totalCase = 1;
        }

        {
            // Existing rows and pages are discarded first, so calling this again after rotation
            // does not leave stale rows in BookCaseLayerCollection.
            BookCaseLayerCollection.clear();
            viewFlipperBookLayers.removeAllViews();
            // Measuring with unspecified sizes gives the bar's natural height, which replaces the
            // ratio-based estimate and offsets both the shelf rows and the list.
            Logobar.measure(0, 0);
            logoBarHeight = Logobar.getMeasuredHeight();

            for (int i = 0; i < totalCase; i++) {
                viewFlipperBookLayers.addView(initialBookcase());
            }

            viewFlipperBookDetails.removeAllViews();
            // The list is rebuilt each time as well, inside a RelativeLayout that pushes it down
            // by the bar height.
            ScrollByBookImage=initialBookDetail();
            LayoutParams scrollLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            scrollLayoutParam.topMargin=logoBarHeight;
            RelativeLayout scrollContainerLayout=new RelativeLayout(context);
            scrollContainerLayout.addView(ScrollByBookImage,scrollLayoutParam);
            viewFlipperBookDetails.addView(scrollContainerLayout);
        }
    }

    /**
     * In video mode the shelf is always shown and the list hidden, whatever categoryState holds.
     */
    public void setCategoryView() {
        if (isVideo) {
            viewFlipperBookLayers.setVisibility(View.VISIBLE);
            viewFlipperBookDetails.setVisibility(View.INVISIBLE);

        } else {
            Log.d(DEV, "setCategoryView categoryState = " + categoryState);
            viewFlipperBookLayers.setVisibility((categoryState == BOOK_CASE_VIEW) ? View.VISIBLE : View.INVISIBLE);
            viewFlipperBookDetails.setVisibility((categoryState == BOOK_DETAIL_VIEW) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only changes the field; the visible view changes after setCategoryView runs, and nothing is
     * saved to preferences here.
     */
    public void setCategoryState(int _categoryState) {
        categoryState = _categoryState;
    }

    /**
     * 清除所有顯示資訊
     */
    public void cleanAllBook() {
        Log.d(DEV, "FliperBookCase.cleanAllBook begins");
        for (BookCaseLayer bookCaseLayer : BookCaseLayerCollection) {
            bookCaseLayer.CleanBook();
        }
        // Walks the tree built in buildBookCase (flipper, wrapper RelativeLayout, ScrollView,
        // LinearLayout), so it must run after buildBookCase has built that tree.
        RelativeLayout relativeLayout = (RelativeLayout) viewFlipperBookDetails.getChildAt(0);
        ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
        LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
        for (int i = 0; i < linearlayout.getChildCount(); i++) {
            if (linearlayout.getChildAt(i) instanceof CategoryDetailBookCase) {
                ((CategoryDetailBookCase) linearlayout.getChildAt(i)).clearAll();
            }
        }
    }

    /**
     * Created together with the activity on the main thread, so it handles the worker thread's
     * messages on the UI thread.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each branch matches one ProgressMessageType ordinal; messages with other values are
            // ignored but still reported as handled.
            if (msg.what == FliperBookCase.ProgressMessageType.SHOW_PROGRESS_DIALOG.ordinal()) {
                initialingDialog = new ProgressDialog(context);
                initialingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                initialingDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
                initialingDialog.show();
            }

            if (msg.what == FliperBookCase.ProgressMessageType.DISMISS_PROGRESS_DIALOG.ordinal()) {
                if (initialingDialog != null)
                    initialingDialog.dismiss();
            }

            // Fills the shelves and list once the covers have been preloaded.
            if (msg.what == FliperBookCase.ProgressMessageType.INITIAL_BOOK_CASE.ordinal())
                initialBookByBookData();

            return true;
        }
    });

    /**
     * Initial book by Book data
     */
    private void initialBookByBookData() {
        // All rows and the list are emptied first, so a second fill after rotation does not add
        // each book twice.
        cleanAllBook();
        Log.d(DEV, "FliperBookCase.initialBookByBookData begins");
        List<SellingBookData> bookDataList = MainActivity.bookDataList;
        if (bookDataList != null) {
            RelativeLayout relativeLayout = (RelativeLayout) viewFlipperBookDetails.getChildAt(0);
            ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
            LinearLayout detailLinearlayout = (LinearLayout) sv.getChildAt(0);
            for (int i = 0; i < bookDataList.size(); i++) {
                // Book i goes to row i / layerBookNum at slot i % layerBookNum; with 4 per row,
                // book 9 goes to row 2, slot 1, and its Position works back to 9.
                int layerIndex = i / layerBookNum;
                int position = i % layerBookNum;
                BookCache.BookXmlData bookData = new BookCache.BookXmlData();
                bookData.Cover = bookDataList.get(i).getCover();
                bookData.Position = (layerBookNum * layerIndex) + position;
                // Local folder for the book: the category folder plus the file name from the
                // download path without its folder and extension, so a path ending in
                // "books/abc.epub" gives BaseRoot/<categoryID>/abc.
                bookData.FilePath = InfoPath.BaseRoot + File.separator + currentCategoryID + File.separator
                        + bookDataList.get(i).getFilePath().substring(bookDataList.get(i).getFilePath().lastIndexOf('/') + 1, bookDataList.get(i).getFilePath().lastIndexOf('.'));
                bookData.BookName = bookDataList.get(i).getBookName();
                bookData.Introduction = bookDataList.get(i).getIntro();
                bookData.Author = bookDataList.get(i).getAuthor();
                bookData.Outline = bookDataList.get(i).getOutline();
                bookData.IsUpdatedOnServer = bookDataList.get(i).isUpdatedOnServer();
                bookData.IsDeletedOnServer = bookDataList.get(i).isDeletedOnServer();
                Handler bookDetailProgressHandler = null;

                // The book is added to every CategoryDetailBookCase in the list layout, and each
                // one gets the progress handler of the shelf row holding the book.
                for (int j = 0; j < detailLinearlayout.getChildCount(); j++) {
                    View currentBook = detailLinearlayout.getChildAt(j);
                    if (currentBook == null) {
                        Log.d(DEV, DEV + ".initialBook -> currentBook is null.");
                    } else {
                        if (detailLinearlayout.getChildAt(j) instanceof CategoryDetailBookCase) {
                            // The handler returned by the list entry is kept and passed to the
                            // shelf row below, which links the two views of the same book; it
                            // stays null if the layout holds no CategoryDetailBookCase.
                            bookDetailProgressHandler = ((CategoryDetailBookCase) detailLinearlayout.getChildAt(j))
                                    .appendBook(bookData, bookDataList.get(i).getFilePath(), BookCaseLayerCollection.get(layerIndex).getBookCaseProgressHandler());
                        }
                    }
                }
                // Row layerIndex exists because buildBookCase made at least bookDataList.size() /
                // layerBookNum + 1 rows on each page.
                BookCaseLayerCollection.get(layerIndex).createVirtualLink(bookData, false, bookDataList.get(i).getFilePath(), isTablet, bookDetailProgressHandler);
            }
            // The download pool size is read only for this log line.
            final int threadPoolSize = MainActivity.downloadThreadPool.getSize();
            Log.d(DEV, "Thread pool size = " + threadPoolSize);
        }
    }

    /**
     * Delete book directory
     */
    public static void deleteBookFile(String deleteFilePath) {
        Log.d("FliperBookCase", "FliperBookCase.deleteBookFile starting -> Path = " + deleteFilePath);

        // A missing path is only logged; an existing file or folder is deleted with everything
        // under it.
        File deletingDirectoryOrFile = new File(deleteFilePath);
        if (deletingDirectoryOrFile.exists())
            deleteRecursive(deletingDirectoryOrFile);
        else
            Log.d("FliperBookCase", "FliperBookCase.deleteBookFile is no exists -> Path = " + deleteFilePath);
    }

    private static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their folder, because File.delete does not remove a
        // directory that still has contents.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
        Log.d("FliperBookCase", "DownloadThreadPool.deleteRecursive finish.");
    }

    /**
     * The video capture result comes back here, and its request and result codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(DEV, "onActivityResult resultCode=" + resultCode + "  requestCode=" + requestCode);
    }
}
