/*
 * Shows a fullscreen question-and-answer board for one category, with a title bar, a search row
 * and a scrolling list of posts, and prepares files to attach to a new post. onCreate builds the
 * bar and the search row, then asks QnAService for the posts with getQnAPostHandler as its
 * handler; a search sends its results to the same handler. The handler copies each result into
 * showedQnAPosts and calls buildQnA, which rebuilds the list and then adds posts in batches
 * through loadPosts. The loadPosts counters are shared by both calls and are reset in buildQnA
 * before each rebuild. onActivityResult turns a picked or captured picture, video or document into
 * an upload file in fileFolderPath and updates the open QnANewPostView.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import jalsanor.hamastars.ebook.B2B.Controller;
import jalsanor.hamastars.ebook.B2B.Database.B2BDataOperator;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.LocalUtility;
import jalsanor.hamastars.ebook.B2B.MainActivity;
import jalsanor.hamastars.ebook.B2B.WebService.QnAService;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * Activity that owns the board's views and the attachment files; the qna field holds this same
 * instance and is passed to child views such as QnAPost and QnANewPostView.
 */
public class QnA extends Activity {
    private final String TAG = "QnA";
    /**
     * Folder under InfoPath.BaseRoot that holds the staged attachments (upload.jpg, upload.png,
     * upload.mp4, cover.jpg or upload plus a document extension); onCreate creates it when it is
     * missing.
     */
    public static final String fileFolderPath = InfoPath.BaseRoot + File.separator + "nonBookFolder" + File.separator + "QnA" + File.separator + "upload" + File.separator;
    /**
     * Relative folder of this screen's images, read through LoadAssetsImage; the content
     * background is loaded as bg.png from it.
     */
    private String imageFolderPath = "B2B" + File.separator + "QnA" + File.separator;
    private Context context = null;
    private QnA qna = null;
    /**
     * Last list received by getQnAPostHandler; it is null when the message carried no list.
     */
    private ArrayList<HashMap<String, String>> qnaPosts = null;
    /**
     * Rows that buildQnA turns into views. A row with a "blessID" key is a main post, and any row
     * without one is a reply to the nearest main post before it in the list.
     */
    private ArrayList<HashMap<String, String>> showedQnAPosts = null;
    /**
     * blessID of the post to open and scroll to after the next rebuild; the empty string means no
     * jump, and the scroll task clears it after it has run.
     */
    private String jumpedBlessID = "";
    public RelativeLayout baseLayout = null;
    private LinearLayout mainLayer = null;
    /**
     * Stays at 1.0 in this class and scales only the title margins, whereas scaledRatio comes from
     * the screen density and sizes most other views.
     */
    private float barScaledRatio = 1.0f;
    private float scaledRatio = 1.0f;
    private float barTitleTextSize = 23.0f;
    private RelativeLayout barLayout = null;
    private LinearLayout leftBarButtonContainer = null;
    private LinearLayout rightBarButtonContainer = null;
    private TextView barTitle = null;
    /**
     * Category read from the starting intent; buildBar uses it to look up the bar title in the B2B
     * database.
     */
    private int categoryID = -1;
    private LinearLayout contentLinearLayout = null;

    private Spinner searchChoice = null;
    /**
     * Order matters: index 3 (date) is the value that the spinner listener and the search button
     * check in order to switch to the two date fields.
     */
    private String[] searchChoiceString = {Utility.getString("content", "內容"), Utility.getString("account", "帳號"), Utility.getString("userName", "姓名"), Utility.getString("date", "日期")};
    /**
     * Spinner position that was last selected; the search button passes it to startGetSearchResult
     * as the search type.
     */
    private int currentSearchChoiceIndex = 0;
    private FrameLayout searchContentLayout = null;
    private CustomEditText keywordEditText = null;
    private LinearLayout dateKeywordLayout = null;
    private CustomEditText dateFromEditText = null;
    private CustomEditText dateToEditText = null;
    private TextView dateDash = null;
    private FrameLayout searchButton = null;
    private TextView searchButtonText = null;
    private DatePickerDialog datePickerDialog = null;
    /**
     * Chooses which date field the shared DatePickerDialog listener fills; each field's touch
     * listener sets it just before it opens the picker.
     */
    private boolean isSelectDateFrom = true;
    /**
     * Year, month (1-based) and day from the last pick for each field, filled by onDateSet; the
     * search itself sends the field text, not these arrays.
     */
    private int[] searchDateFrom = null;
    private int[] searchDateTo = null;

    private QnAService qnaService = null;
    private CustomScrollView qnaScrollView = null;
    private LinearLayout qnaLayout = null;
    /**
     * One QnAPost view for each main post loaded so far, in list order; the jump scroll and
     * setSize walk this list.
     */
    public List<QnAPost> qnaPostViews = null;
    /**
     * Count of "blessID" rows in showedQnAPosts, found again on each rebuild.
     */
    private int mainPostsNumber = 0;
    /**
     * Main posts already shown; loadPosts moves it forward by at most perLoadedMainPostsNumber for
     * each call.
     */
    private int loadedMainPostsNumber = 0;
    /**
     * Index of the next row in showedQnAPosts to be consumed, counting both main posts and
     * replies.
     */
    private int loadedPostsNumber = 0;
    /**
     * Batch size: for example, with 12 main posts, repeated loadPosts calls show 5, then 10, then
     * 12.
     */
    private int perLoadedMainPostsNumber = 5;
    /**
     * True while loadPosts adds views; after a load with the wait enabled, it stays true for about
     * 200 ms longer.
     */
    public boolean isLoading = false;

    /**
     * New-post overlay, created on the first tap of the post button; onActivityResult writes the
     * chosen attachment into it, so that tap must happen before a result comes back.
     */
    public QnANewPostView qnaNewPostView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // After a global reset the app restarts and none of the setup below runs, so the fields
        // stay null for this instance.
        if (GlobalSetting.valueHasBeenReseted) {
            Utility.restartApp(this);
        }
        else {
            context = this;
            qna = this;

            baseLayout = new RelativeLayout(context);
            baseLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            baseLayout.setFocusableInTouchMode(true);
            setContentView(baseLayout);

            int[] screenSize = Utility.getScreenSize(context);
            Config.ScreenWidth = screenSize[0];
            Config.ScreenHeight = screenSize[1];

            scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

            // Assumes the starting intent carries extras with "categoryID"; without extras,
            // getExtras() returns null and this line throws.
            categoryID = getIntent().getExtras().getInt("categoryID");

            mainLayer = new LinearLayout(context);
            mainLayer.setOrientation(LinearLayout.VERTICAL);
            mainLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            baseLayout.addView(mainLayer);

            // The bar is added to mainLayer before contentLinearLayout, so it stays on top; the
            // search row is then added to the content area before buildQnA appends the scroll view
            // under it.
            buildBar();

            contentLinearLayout = new LinearLayout(context);
            contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
            contentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            contentLinearLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(imageFolderPath + "bg.png", Bitmap.Config.ARGB_8888)));
            mainLayer.addView(contentLinearLayout);

            buildSearch();

            // 刪除Launcher上的數字標記
            resetPushNotificationNumber();

            // The empty ID loads the list without jumping to a post.
            startGetNetworkData("");

            // 如果不存在建立檔案的資料夾，進行建立的動作
            File folderFile = new File(fileFolderPath);
            if (!folderFile.exists())
                folderFile.mkdirs();

            // Runs last because it resizes searchContentLayout, dateDash and the date fields,
            // which exist only after buildSearch.
            setSize();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen returns, it either restarts after a reset or clears the launcher
        // badge count again.
        if (GlobalSetting.valueHasBeenReseted)
            Utility.restartApp(this);
        else
            ShortcutBadger.removeCount(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Updates the shared screen size before setSize, because every width computed there is
        // based on Config.ScreenWidth.
        int[] screenSize = Utility.getScreenSize(context);
        Config.ScreenWidth = screenSize[0];
        Config.ScreenHeight = screenSize[1];

        setSize();
    }

    private void setSize() {
        // The search field takes the width left over after about 230 scaled units for the spinner,
        // the button and the margins. For example, a width of 1080 with scaledRatio 2 gives 1080 -
        // 460 = 620.
        int searchContentWidth = (int) (Config.ScreenWidth - 230 * scaledRatio);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(searchContentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        searchContentLayout.setLayoutParams(linearLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams((int) (10 * scaledRatio), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
        dateDash.setLayoutParams(linearLayoutParams1);

        // The two date fields split the search width, less the 10-unit dash: with 620 and
        // scaledRatio 2, each gets (620 - 20) / 2 = 300.
        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams((int) ((searchContentWidth - 10 * scaledRatio) / 2), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
        dateFromEditText.setLayoutParams(linearLayoutParams2);
        dateToEditText.setLayoutParams(linearLayoutParams2);

        // Post views and the new-post overlay recompute their own sizes from the updated screen
        // values.
        if (qnaPostViews != null)
            for (int i = 0; i < qnaPostViews.size(); i++)
                qnaPostViews.get(i).setSize();

        if (qnaNewPostView != null)
            qnaNewPostView.setSize();
    }


    /**
     * Tells the server to clear this user's push count for this device, so that it matches the
     * badge removed locally.
     */
    private void resetPushNotificationNumber() {
        // The HTTP post runs on its own thread, because Android does not allow network calls on
        // the main thread; the result is not read.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<String, Object>();

                        SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
                        params.put("UserId", GlobalSetting.Account);
                        // The device ID comes from the app's shared preferences and defaults to an
                        // empty string when none is stored.
                        params.put("DeviceId", settings.getString("DeviceID", ""));
                        params.put("DeviceType", Config.isTablet(context) ? "AndroidPad" : "AndroidPhone");
                        JSONOperation.post(Config.HOST_URL + "api/app/ClearMobilePush.ashx", params);
                    }
                }).start();
    }

    public void startGetNetworkData(String jumpedBlessID) {
        // Stores the jump target before the request, because buildQnA reads it only once the
        // handler has the new list.
        this.jumpedBlessID = jumpedBlessID;
        if (qnaService == null)
            qnaService = new QnAService(context);
        // The handler is assigned again on each call, since the search button points the same
        // service at it as well.
        qnaService.outterHandler = getQnAPostHandler;
        qnaService.startGetQnA();
    }

    private void buildQnA() {
        // The scroll view and its inner layout are created once and reused; later rebuilds only
        // empty and refill qnaLayout.
        if (qnaScrollView == null) {
            qnaScrollView = new CustomScrollView(context, this);
            qnaScrollView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            contentLinearLayout.addView(qnaScrollView);
        }

        if (qnaLayout == null) {
            qnaLayout = new LinearLayout(context);
            qnaLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            qnaLayout.setLayoutParams(frameLayoutParams);
            qnaScrollView.addView(qnaLayout);
        }
        // Drops every old post view, so a search result or a reload never appears next to the
        // previous list.
        qnaLayout.removeAllViews();

        // The list of views is cleared together with the layout, so that its indices stay in step
        // with the children of qnaLayout (after the gap view).
        if (qnaPostViews == null)
            qnaPostViews = new ArrayList<QnAPost>();
        else
            qnaPostViews.clear();
        
        // When no list has arrived yet, the scroll view is left empty.
        if (showedQnAPosts != null) {
            View gapView = new View(context);
            gapView.setLayoutParams(new LinearLayout.LayoutParams(1, (int) (15 * scaledRatio)));
            qnaLayout.addView(gapView);

            // The counters are reset, so that loadPosts starts again at the first row of the new
            // list.
            loadedPostsNumber = 0;
            loadedMainPostsNumber = 0;
            mainPostsNumber = 0;

            // First pass: counts the main posts, which sets the upper limit for every batch.
            for (int i = 0; i < showedQnAPosts.size(); i++) {
                HashMap<String, String> post = showedQnAPosts.get(i);
                if (post.containsKey("blessID"))
                    mainPostsNumber++;
            }

            // With a jump target, counts main posts up to and including the target, for example 2
            // when the target is the second main post. If the ID is not found, the count equals
            // mainPostsNumber and every post gets loaded. Without a target, only the first batch
            // is loaded, with the loading wait.
            if (!jumpedBlessID.equals("")) {
                int shouldLoadedMainPostNumber = 0;
                for (int i = 0; i < showedQnAPosts.size(); i++) {
                    HashMap<String, String> post = showedQnAPosts.get(i);
                    if (post.containsKey("blessID")) {
                        shouldLoadedMainPostNumber++;
                        if (post.get("blessID").equals(jumpedBlessID))
                            break;
                    }
                }

                // Loads batches until two main posts past the target are shown, capped at the
                // total: a target at position 2 of 20 needs min(4, 20) = 4, which one 5-post batch
                // already covers.
                while (loadedMainPostsNumber < Math.min(shouldLoadedMainPostNumber + 2, mainPostsNumber))
                    loadPosts(false);

                // Waits 500 ms on a background thread, then measures and scrolls on the UI thread,
                // so that the new views exist before their heights are read.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e) {}

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The offset adds each earlier post's measured height plus its
                                // 10-unit bottom margin; for example, with scaledRatio 2 and posts
                                // 400 and 500 high before the target, the scroll goes to 30 + 420
                                // + 520 = 970.
                                int scrollYPosition = 0;
                                for (int i = 0; i < qnaPostViews.size(); i++) {
                                    qnaPostViews.get(i).measure(0, 0);
                                    if (qnaPostViews.get(i).blessID.equals(jumpedBlessID)) {
                                        qnaPostViews.get(i).showHideReply(true);
                                        // The extra 15 units skip the gap view placed at the top
                                        // of qnaLayout.
                                        qnaScrollView.scrollTo(0, (int) (15 * scaledRatio) + scrollYPosition);
                                        break;
                                    }
                                    else
                                        scrollYPosition += qnaPostViews.get(i).getMeasuredHeight() + (int) (10 * scaledRatio);
                                }

                                // Cleared even when no view matched, so that a later rebuild does
                                // not jump again.
                                jumpedBlessID = "";
                            }
                        });
                    }
                }).start();
            }
            else
                loadPosts(true);
        }
    }

    public void loadPosts(boolean isWaitEnabled) {
        // Upper limit for this batch: for example, with 3 already loaded and 7 in total, min(3 +
        // 5, 7) = 7.
        int nextLoadedMainPostsNumber = Math.min(loadedMainPostsNumber + perLoadedMainPostsNumber, mainPostsNumber);
        QnAPost newPost = null;
        isLoading = true;

        // Consumes rows in order from loadedPostsNumber. It stops at the first main post beyond
        // the limit, so the replies after the last loaded main post are attached in the same call.
        while (loadedPostsNumber < showedQnAPosts.size()) {
            HashMap<String, String> post = showedQnAPosts.get(loadedPostsNumber);
            // A main post creates a new QnAPost view with a 10-unit bottom margin; a reply row is
            // added to the most recently created view instead.
            if (post.containsKey("blessID")) {
                if (loadedMainPostsNumber >= nextLoadedMainPostsNumber)
                    break;
                newPost = new QnAPost(context, qna);
                newPost.setMainPost(post);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                linearLayoutParams.bottomMargin = (int) (10 * scaledRatio);
                qnaLayout.addView(newPost, linearLayoutParams);
                qnaPostViews.add(newPost);
                loadedMainPostsNumber++;
            }
            else
                qnaPostViews.get(qnaPostViews.size() - 1).addReplies(post);

            // Counts both kinds of row, so the next call resumes at the main post that stopped
            // this one.
            loadedPostsNumber++;
        }

        // With the wait enabled, isLoading is reset from a short background thread after 200 ms
        // instead of at once.
        if (isWaitEnabled) {
            new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }

                            isLoading = false;
                        }
                    }).start();
        }
        else
            isLoading = false;
    }

    private void buildBar() {
        barLayout = new RelativeLayout(context);
        barLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("library_02.jpg")));
        barLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mainLayer.addView(barLayout);

        barTitle = new TextView(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams.topMargin = (int) (3 * barScaledRatio);
        relativeLayoutParams.bottomMargin = (int) (3 * barScaledRatio);
        barTitle.setLayoutParams(relativeLayoutParams);
        // The title is the category name looked up by categoryID, so the category must exist in
        // the B2B database.
        barTitle.setText(B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, categoryID).getName());
        barTitle.setTextSize(barTitleTextSize);
        barTitle.setTextColor(Color.WHITE);
        barLayout.addView(barTitle);

        leftBarButtonContainer = new LinearLayout(context);
        leftBarButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftBarButtonContainer.setLayoutParams(relativeLayoutParams1);
        barLayout.addView(leftBarButtonContainer);

        rightBarButtonContainer = new LinearLayout(context);
        rightBarButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBarButtonContainer.setLayoutParams(relativeLayoutParams2);
        barLayout.addView(rightBarButtonContainer);

        // Back goes into the left container and Post into the right container, on either side of
        // the centred title.
        buildBackButton();
        buildPostButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Bitmap bitmap;
        // Cancelled or failed results are ignored, and the staged files stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Config.take_Picture) {
                // For the camera request, the image is read from upload.jpg in the upload folder,
                // the path this branch expects the capture at.
                String originalFilePath = fileFolderPath + "upload.jpg";
                bitmap = BitmapOperation.getBitMap(originalFilePath);
                createPicture(bitmap, originalFilePath);
            }
            else if (requestCode == Config.take_Video) {
                // Recording a video and picking one from storage both copy the file's real path
                // into upload.mp4 through createVideo.
                createVideo(FileOperation.getRealPathFromURI(context, intent.getData()));
            }
            else if (requestCode == Config.Insert_Video) {
                createVideo(FileOperation.getRealPathFromURI(context, intent.getData()));
            }
            else if (requestCode == Config.Insert_Picture) {
                try {
                    // The picked picture is decoded from its content URI, but its real file path
                    // is still needed for the extension and EXIF orientation in createPicture.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), intent.getData());
                    String originalFilePath = FileOperation.getRealPathFromURI(context, intent.getData());
                    createPicture(bitmap, originalFilePath);
                }
                catch (FileNotFoundException e) {
                    DebugMessage.errorLog(TAG, "onActivityResult", "FileNotFoundException: " + e.toString());
                }
                catch (IOException e) {
                    DebugMessage.errorLog(TAG, "onActivityResult", "IOException: " + e.toString());
                }
            }
            else if (requestCode == Config.INSERT_FILE) {
                try {
                    String originalFilePath = "";
                    // The extension is taken from the URI text; "unknown" means that none could be
                    // read, so the content must be copied through a stream.
                    String fileExtension = LocalUtility.getOriginalExtension(ImportingBookOperation.getExtension(intent.getData().toString()));
                    boolean needCopyUriFile = false;
                    boolean isSupportedFile = true;
                    // A known extension still falls back to the stream copy when the URI cannot be
                    // resolved to a file path; a path that is found is URL-decoded with UTF-8
                    // before it is copied.
                    if (fileExtension.equals("unknown"))
                        needCopyUriFile = true;
                    else {
                        originalFilePath = FileOperation.getRealPathFromURI(context, intent.getData());
                        if (originalFilePath == null)
                            needCopyUriFile = true;
                        else
                            originalFilePath = URLDecoder.decode(originalFilePath, "utf-8");
                    }

                    // In the stream path, support is decided here: the seven document extensions
                    // pass as they are, and anything else is named from its MIME type or rejected.
                    if (needCopyUriFile) {
                        InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                        try {
                        if (fileExtension.equals("pdf") || fileExtension.equals("ppt") || fileExtension.equals("pptx") || fileExtension.equals("doc") || fileExtension.equals("docx") || fileExtension.equals("xls") || fileExtension.equals("xlsx"))
                            isSupportedFile = true;
                        else {
                            // A null MIME type or any type outside the seven listed is
                            // unsupported, so nothing is written and a warning dialog is shown.
                            String mimeType = getContentResolver().getType(intent.getData());
                            if (mimeType == null)
                                isSupportedFile = false;
                            else {
                                if (mimeType.equals("application/pdf"))
                                    fileExtension = "pdf";
                                else if (mimeType.equals("application/vnd.ms-powerpoint"))
                                    fileExtension = "ppt";
                                else if (mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
                                    fileExtension = "pptx";
                                else if (mimeType.equals("application/msword"))
                                    fileExtension = "doc";
                                else if (mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
                                    fileExtension = "docx";
                                else if (mimeType.equals("application/vnd.ms-excel"))
                                    fileExtension = "xls";
                                else if (mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                                    fileExtension = "xlsx";
                                else
                                    isSupportedFile = false;
                            }
                        }
                        if (isSupportedFile) {
                            // The file is written as upload plus the extension in 1 KB chunks;
                            // both streams are closed in finally blocks, even when a copy fails.
                            OutputStream outputStream = new FileOutputStream(new File(fileFolderPath + "upload." + fileExtension));
                            try {
                                int read;
                                byte[] bytes = new byte[1024];

                                while ((read = inputStream.read(bytes)) != -1)
                                    outputStream.write(bytes, 0, read);
                            }
                            finally {
                                outputStream.close();
                            }
                        }
                        else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(Utility.getString("warningMsg", "注意!"));
                            alertDialog.setMessage(Utility.getString("supportingFilesForGT", "只能選擇word, excel, powerpoint和pdf檔"));
                            alertDialog.setNegativeButton(Utility.getString("okMsg", "確定"), null);
                            alertDialog.show();
                        }
                        }
                        finally {
                            inputStream.close();
                        }
                    }
                    else
                        FileOperation.copyFile(originalFilePath, fileFolderPath + "upload." + fileExtension);

                    // On success, type 3 marks a document (1 is used for pictures, 2 for videos)
                    // and the cover button shows an icon for the extension. On failure, the camera
                    // button image comes back and the previous attachedFileType is left as it was.
                    if (isSupportedFile) {
                        qnaNewPostView.attachedFileType = 3;
                        qnaNewPostView.attachedOtherFileName = "upload." + fileExtension;
                        qnaNewPostView.fileCoverButton.setBackground(new BitmapDrawable(null, LocalUtility.importedFileCover(fileExtension)));
                    }
                    else
                        qnaNewPostView.fileCoverButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("B2B" + File.separator + "QnA" + File.separator + "newPost" + File.separator + "cameraButton.png")));
                }
                catch (FileNotFoundException e) {
                    DebugMessage.errorLog(TAG, "onActivityResult", "FileNotFoundException: " + e.toString());
                }
                catch (IOException e) {
                    DebugMessage.errorLog(TAG, "onActivityResult", "IOException: " + e.toString());
                }
            }
        }
    }

    private void buildSearch() {
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLinearLayout.addView(frameLayout, linearLayoutParams);

        LinearLayout searchLayout = new LinearLayout(context);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayoutParams.topMargin = (int) (5 * scaledRatio);
        frameLayoutParams.bottomMargin = (int) (5 * scaledRatio);
        frameLayout.addView(searchLayout, frameLayoutParams);

        searchChoice = new Spinner(context);
        // Both the closed spinner and its drop-down rows use 22 sp text. The drop-down reuses
        // convertView when one is given and inflates a new row only otherwise.
        searchChoice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, searchChoiceString) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(22);
                return textView;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                tv.setText(searchChoiceString[position]);
                tv.setTextSize(22);
                return convertView;
            }
        });
        searchChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the date option (index 3) swaps the keyword box for the two date
                // fields, and any other choice swaps them back.
                currentSearchChoiceIndex = position;
                if (currentSearchChoiceIndex == 3) {
                    keywordEditText.setVisibility(View.GONE);
                    dateKeywordLayout.setVisibility(View.VISIBLE);
                }
                else {
                    keywordEditText.setVisibility(View.VISIBLE);
                    dateKeywordLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams((int) (140 * scaledRatio), LinearLayout.LayoutParams.WRAP_CONTENT);
        searchLayout.addView(searchChoice, linearLayoutParams1);

        searchContentLayout = new FrameLayout(context);
        searchLayout.addView(searchContentLayout);

        keywordEditText = new CustomEditText(context);
        keywordEditText.setTextSize(20);
        searchContentLayout.addView(keywordEditText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        dateKeywordLayout = new LinearLayout(context);
        dateKeywordLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchContentLayout.addView(dateKeywordLayout);
        dateKeywordLayout.setVisibility(View.GONE);

        dateFromEditText = new CustomEditText(context);
        // With no key listener the date fields cannot be typed into; their text comes only from
        // the picker.
        dateFromEditText.setKeyListener(null);
        dateFromEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only the lift of a touch opens the picker, so one tap opens it once rather than
                // on both down and up.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        isSelectDateFrom = true;
                        selectSearchDate();
                        break;
                }

                // Returning false leaves the touch to the field's own handling.
                return false;
            }
        });
        dateKeywordLayout.addView(dateFromEditText);

        dateDash = new TextView(context);
        dateDash.setText("-");
        dateDash.setTextSize(22);
        dateDash.setGravity(Gravity.CENTER);
        dateKeywordLayout.addView(dateDash);

        dateToEditText = new CustomEditText(context);
        dateToEditText.setKeyListener(null);
        dateToEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        isSelectDateFrom = false;
                        selectSearchDate();
                        break;
                }

                return false;
            }
        });
        dateKeywordLayout.addView(dateToEditText);

        searchButton = new FrameLayout(context);
        searchButton.setBackgroundColor(Color.parseColor("#004365"));
        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams((int) (75 * scaledRatio), (int) (30 * scaledRatio));
        linearLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
        linearLayoutParams2.leftMargin = (int) (5 * scaledRatio);
        searchLayout.addView(searchButton, linearLayoutParams2);
        searchButtonText = new TextView(context);
        searchButtonText.setText(Utility.getString("search", "搜尋"));
        searchButtonText.setTextColor(Color.WHITE);
        searchButtonText.setGravity(Gravity.CENTER);
        searchButton.addView(searchButtonText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchValue;
                // A date search sends "from;to" from the two fields, for example ";" when both are
                // empty; any other choice sends the keyword text.
                if (currentSearchChoiceIndex == 3)
                    searchValue = dateFromEditText.getEditableText().toString() + ";" + dateToEditText.getEditableText().toString();
                else
                    searchValue = keywordEditText.getEditableText().toString();
                // Search results come back through the same handler as the full list, so they
                // replace the shown list through buildQnA.
                qnaService.outterHandler = getQnAPostHandler;
                qnaService.startGetSearchResult(currentSearchChoiceIndex, searchValue);
            }
        });
    }

    private void selectSearchDate() {
        Calendar calendar = Calendar.getInstance();
        // The dialog is built once, starting on today's date, and reused for both fields;
        // isSelectDateFrom tells its shared listener which one to fill.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months start at 0, so a picked January arrives as 0 and is stored
                    // and shown as 1.
                    month++;
                    if (isSelectDateFrom) {
                        if (searchDateFrom == null)
                            searchDateFrom = new int[3];
                        searchDateFrom[0] = year;
                        searchDateFrom[1] = month;
                        searchDateFrom[2] = day;
                        dateFromEditText.setText(year + "/" + month + "/" + day);
                    }
                    else {
                        if (searchDateTo == null)
                            searchDateTo = new int[3];
                        searchDateTo[0] = year;
                        searchDateTo[1] = month;
                        searchDateTo[2] = day;
                        dateToEditText.setText(year + "/" + month + "/" + day);
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    private void createVideo(String originalFilePath) {
        // Copies the chosen video to upload.mp4, so the new post always reads its video from one
        // fixed path.
        String filePath = fileFolderPath + "upload.mp4";
        FileOperation.copyFile(originalFilePath, filePath);

        // Takes a frame from the copied file, scales it with zoomBitmap(200, 200) and saves it as
        // cover.jpg at JPEG quality 90.
        Bitmap firstFrameBg = BitmapOperation.getVideoFrame(filePath, -1);
        firstFrameBg = BitmapOperation.zoomBitmap(firstFrameBg, 200, 200);
        FileOperation.delFile(fileFolderPath + "cover.jpg");
        FileOperation.delFile(fileFolderPath + "cover.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(new File(fileFolderPath + "cover.jpg"));
            try {
                firstFrameBg.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            finally {
                fos.close();
            }
            // The overlay is updated only after the cover file is written and closed; on an I/O
            // error it keeps its previous cover and type.
            qnaNewPostView.fileCoverButton.setBackground(new BitmapDrawable(null, firstFrameBg));
            qnaNewPostView.attachedFileType = 2;
        }
        catch (FileNotFoundException e) {
            DebugMessage.errorLog(TAG, "createVideo", "FileNotFoundException: " + e.toString());
        }
        catch (IOException e) {
            DebugMessage.errorLog(TAG, "createVideo", "IOException: " + e.toString());
        }
    }

    private void createPicture(Bitmap bitmap, String originalFilePath) {
        // Only a "jpg" source stays JPEG; any other extension, png or not, is saved as PNG.
        String extension = ImportingBookOperation.getExtension(originalFilePath);
        if (!extension.equals("jpg"))
            extension = "png";

        try {
            // Reads the EXIF orientation from the source file. Tags for 90 and 180 degrees rotate
            // the bitmap, and other values leave it as decoded.
            ExifInterface ei = new ExifInterface(originalFilePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = BitmapOperation.rotateBitmap(bitmap, 90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = BitmapOperation.rotateBitmap(bitmap, 180f);
                    break;
            }
            // The image is scaled with zoomBitmap(800, 800) before it is saved.
            bitmap = BitmapOperation.zoomBitmap(bitmap, 800, 800);
            // Both possible earlier picture files are deleted, so at most one upload picture
            // remains whatever the new extension is.
            FileOperation.delFile(fileFolderPath + "upload.png");
            FileOperation.delFile(fileFolderPath + "upload.jpg");
            File picFile = new File(fileFolderPath + "upload." + extension);
            FileOutputStream fos = new FileOutputStream(picFile);
            try {
                if (extension.equals("png"))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
                else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            finally {
                fos.close();
            }
            // The overlay shows the saved bitmap and records its extension; type 1 marks a picture
            // attachment.
            qnaNewPostView.fileCoverButton.setBackground(new BitmapDrawable(null, bitmap));
            qnaNewPostView.attachedPictureExtension = extension;
            qnaNewPostView.attachedFileType = 1;
        }
        catch (IOException e) {
            DebugMessage.errorLog(TAG, "createPicture", "IOException: " + e.toString());
        }
    }

    private void buildBackButton() {
        // Back opens MainActivity and finishes this activity, so this screen is not kept on the
        // back stack.
        BlackTextButton backButton = Utility.createBarButton(context, barLayout, Utility.getString("back", "返回"), null, leftBarButtonContainer);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);

                ((Activity) context).finish();
            }
        });
    }

    private void buildPostButton() {
        BlackTextButton postButton = Utility.createBarButton(context, barLayout, Utility.getString("post", "隨拍即傳"), null, rightBarButtonContainer);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is created once and laid over the whole baseLayout; later taps only
                // show it again.
                if (qnaNewPostView == null) {
                    qnaNewPostView = new QnANewPostView(context, qna, null, "");
                    baseLayout.addView(qnaNewPostView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                qnaNewPostView.show();
            }
        });
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread, where buildQnA can change views.
     */
    private Handler getQnAPostHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is expected to be a list of post maps; a null list leaves showedQnAPosts as
            // it was.
            qnaPosts = (ArrayList<HashMap<String, String>>) msg.obj;

            // Rows are copied into a separate list, so later changes to showedQnAPosts do not
            // change qnaPosts.
            if (qnaPosts != null) {
                if (showedQnAPosts == null)
                    showedQnAPosts = new ArrayList<HashMap<String, String>>();
                else
                    showedQnAPosts.clear();
                for (int i = 0; i < qnaPosts.size(); i++)
                    showedQnAPosts.add(qnaPosts.get(i));
            }
            // Rebuilds the board even when no list came back, then hides the keyboard and closes
            // the service's progress view.
            buildQnA();
            Utility.hideKeyboard(context);
            qnaService.closeProgressView();
            return true;
        }
    });
}
