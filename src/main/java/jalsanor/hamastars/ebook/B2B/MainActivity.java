/*
 * Runs the library's entry screen: it logs a user in, mirrors the server's category and book lists
 * into local databases, and routes category taps to the matching screen. Login results arrive as
 * string codes on loginBehaviorHandler, which either refreshes themed images from the server or
 * compares a server refresh time with the stored one, and then builds the main category layout.
 * Web service replies and offline database reads both arrive as messages on dataHandler, keyed by
 * a "Type" string; it merges server data into the local tables and then redraws the grid or opens
 * the bookcase. Several flows switch between the configured default account and the last signed-in
 * account, and each account has its own cached background images and category visibility. The
 * download pool's state is written to preferences in onDestroy and read back each time the main
 * layout is built.
 */
package jalsanor.hamastars.ebook.B2B;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.B2B.BookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Database.B2BDataOperator;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.QnA.QnA;
import jalsanor.hamastars.ebook.B2B.WebService.APNSService;
import jalsanor.hamastars.ebook.B2B.WebService.CategoryService;
import jalsanor.hamastars.ebook.B2B.WebService.CompanyService;
import jalsanor.hamastars.ebook.B2B.WebService.EBookService;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class MainActivity extends Activity
{
    /**
     * Log tag used for every log line in this activity.
     */
    private final String DEV = MainActivity.class.getSimpleName();

    private Context context = null;

    private GridViewAdapter gridSubViewAdapter = null;

    /**
     * Static, so other screens can reach the same controller; it is replaced on each onCreate that
     * does not restart the app.
     */
    public static Controller controller = null;
    private MainLayout mainLayout = null;
    /**
     * Secondary layout for nested categories; it is created only when a top-level category with
     * children is opened, and backEvent and the deeper levels of categoryClick reuse it.
     */
    private MainLayout subMainLayout = null;
    private LoginView loginView = null;
    private CompanyService companyService = null;
    private CategoryService categoryService = null;
    private EBookService eBookService = null;
    private APNSService apnsService = null;
    /**
     * Latest category list from the server, kept after a merge so that its entries can be compared
     * with the local table.
     */
    private ArrayList<B2BCategoryData> webServiceCategoryList = null;

    private SharedPreferences settings = null;

    /**
     * Density scale from CheckDeviceLayout; it multiplies the sub-grid's base pixel sizes in
     * initSubParams.
     */
    private float scaleRatio;

    /**
     * Category whose children the sub-grid is showing; backEvent climbs from it through parent
     * IDs.
     */
    private B2BCategoryData currentCategoryData = null;

    /**
     * Static book lists: bookDataList is reloaded whenever a category's books are shown, and
     * bookUpdatingList holds the books whose server data is newer than the local row.
     */
    public static ArrayList<HashMap<String, String>> bookHashList = null;
    public static List<SellingBookData> bookDataList = null;
    public static List<SellingBookData> bookUpdatingList = null;

    /**
     * One download pool for the whole process; its state is saved to and restored from the
     * "DownloadThread" preference.
     */
    public static DownloadThreadPool downloadThreadPool = new DownloadThreadPool();

    private ProgressDialog progressDialog;

    private boolean isTablet = false;

    /**
     * Set from the launching intent's "haveLatestLogin" extra; when true, onCreate skips the
     * network login and takes the saved-login path (code "100").
     */
    private boolean haveLatestLogin = false;

    /**
     * True while the sub-category layout is on screen; the back key uses it to choose between
     * climbing up a level and asking whether to leave.
     */
    private boolean isSubMain = false;

    /**
     * These two flags decide which back mechanism handles back presses. Whichever runs first sets
     * its own flag, and the other then ignores the key. Neither flag is ever cleared.
     */
    private boolean isOnBackPressedActived = false;
    private boolean isOnKeyDownActived = false;

    private int gridSubHolderImageWidth;
    private int gridSubHolderImageHeight;

    private int gridSubHolderTextWidth;
    private int gridSubHolderTextHeight;

    private int gridSubHorizontalSpacing;
    private int gridSubVerticalSpacing;

    /**
     * Receives replies to device-token submission and removal; it consumes them and does nothing
     * else.
     */
    private Handler pushNotifictionHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            return true;
        }
    });

    /**
     * Handles the login result code in msg.obj. Code 1 or "1,name" means success: it saves the
     * credentials and name, stamps the login date, runs a full network refresh and registers the
     * device token. Codes 2, 3 and 4 only show a toast. Code 100 is the saved-login path, which
     * skips network login and lets checkContentNeedUpdateOrNot decide whether to refresh. Code 101
     * and any other code return to the login view.
     */
    public Handler loginBehaviorHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            // "1" or "1,<user name>" means the login succeeded
            if(msg.obj.toString().equals("1") || (msg.obj.toString().length() > 1 && msg.obj.toString().substring(0, 2).equals("1,")))
            {

                // The success branch writes to a local preferences object rather than the settings
                // field, and commits before the refresh starts.
                SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);

                SharedPreferences.Editor settingEditor = settings.edit();
                settingEditor.putString("LatestUserID", GlobalSetting.Account);
                settingEditor.putString("LatestUserPassword", GlobalSetting.PassWord);

                // A name follows the "1," prefix only when the reply is longer than two
                // characters. For example, "1,xyz" yields the user name "xyz", while a bare "1"
                // leaves the stored name unchanged.
                if(msg.obj.toString().length() > 2)
                {
                    String userName = msg.obj.toString().substring(2);
                    GlobalSetting.UserName = userName;

                    // The name is also stored as DefaultUserName for the default account, so that
                    // later switches back to that account can restore it without logging in again.
                    if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
                        settingEditor.putString("DefaultUserName", userName);

                    settingEditor.putString("LatestUserName", userName);
                }

                // The key includes the account, so each account keeps its own last-login day in
                // yyyy/MM/dd form.
                settingEditor.putString(GlobalSetting.Account + "LatestLoginTime", new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(new Date()));

                settingEditor.commit();

                GlobalSetting.isLogIn = true;

                // isLoadFromNet is true, so background images are fetched before the layout is
                // built.
                updateInformation(true, "");

                apnsService.submitDeviceToken(GlobalSetting.Account, pushNotifictionHandler);
            }
            else
            {
                if(msg.obj.toString().equals("2"))
                    Toast.makeText(context, Utility.getString("companyGrantDateInvalid", "\u516c\u53f8\u6388\u6b0a\u65e5\u4e0d\u7b26"), Toast.LENGTH_SHORT).show();
                else if(msg.obj.toString().equals("3"))
                    Toast.makeText(context, Utility.getString("userGrantDateInvalid", "\u4f7f\u7528\u8005\u6388\u6b0a\u65e5\u4e0d\u7b26"), Toast.LENGTH_SHORT).show();
                else if(msg.obj.toString().equals("4"))
                    Toast.makeText(context, Utility.getString("accoutIsDisabled", "\u4f7f\u7528\u8005\u5e33\u865f\u5df2\u505c\u7528"), Toast.LENGTH_SHORT).show();
                else if(msg.obj.toString().equals("100"))
                {
                    // Saved-login path: the global account fields are already filled, so they are
                    // written back as the latest user and the session is marked as logged in
                    // without asking the server.
                    SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor settingEditor = settings.edit();

                    settingEditor.putString("LatestUserID", GlobalSetting.Account);
                    settingEditor.putString("LatestUserPassword", GlobalSetting.PassWord);
                    settingEditor.putString("LatestUserName", GlobalSetting.UserName);
                    settingEditor.commit();

                    GlobalSetting.isLogIn = true;

                    // This decides between a network refresh and a build from local data by
                    // comparing refresh timestamps.
                    checkContentNeedUpdateOrNot();
                }
                else if(msg.obj.toString().equals("101"))
                {
                    Toast.makeText(context, Utility.getString("noInternet", "\u7121\u7db2\u8def\u9023\u7dda"), Toast.LENGTH_SHORT).show();
                    setContentView(loginView);
                }
                else
                {
                    Toast.makeText(context, Utility.getString("loginfail", "\u767b\u5165\u5931\u6557") + " (" + msg.obj.toString() + ")", Toast.LENGTH_SHORT).show();
                    setContentView(loginView);
                }
            }

            return false;
        }
    });

    /**
     * Created on the UI thread and fed only by updateInformation's worker thread. Message 1 shows
     * a blocking spinner. Message 2 dismisses it and builds the main layout with network loading.
     * Message 2 uses the dialog created by message 1, so message 1 must be sent first.
     */
    private Handler updateProgressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(Utility.getString("fileUpdating", "\u6a94\u6848\u66f4\u65b0\u4e2d..."));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    buildMainLayout(true);
                    break;
            }
        }
    };

    /**
     * The position check skips taps on grid cells beyond the adapter's category list.
     */
    private AdapterView.OnItemClickListener bookSubCategoryClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            if(position < gridSubViewAdapter.categoryList.size())
            {
                categoryClick(gridSubViewAdapter.categoryList.get(position));
            }
        }
    };

    /**
     * When the last user was the default account, this only shows the login view. Otherwise it
     * asks to confirm logout. Confirming unregisters the device token, clears the stored
     * credentials, and then shows the login view or falls back to the default account through the
     * saved-login code 100.
     */
    private View.OnClickListener gtLoginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(settings.getString("LatestUserID", "").equals(Utility.getString("defaultAccount", "")))
                setContentView(loginView);
            else
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(Utility.getString("logoutCheckMsg", "\u662f\u5426\u767b\u51fa?"));

                // The confirming action is attached to the negative button slot and the cancelling
                // one to the positive slot.
                dialog.setNegativeButton(Utility.getString("yesMsg", "\u662f"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        apnsService.removeDeviceToken(GlobalSetting.Account, pushNotifictionHandler);

                        cleanUserData();

                        if(Utility.getString("defaultAccount", "").equals(""))
                            setContentView(loginView);
                        else
                        {
                            GlobalSetting.Account = Utility.getString("defaultAccount", "");
                            GlobalSetting.PassWord = Utility.getString("defaultPassword", "");
                            // The default account's display name comes from DefaultUserName, which
                            // the success branch of the login handler saved earlier.
                            GlobalSetting.UserName = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getString("DefaultUserName", "");

                            Message msg = new Message();
                            msg.obj = "100";
                            loginBehaviorHandler.sendMessage(msg);
                        }
                    }
                });

                dialog.setPositiveButton(Utility.getString("noMsg", "\u5426"), null);

                dialog.show();

                // Runs as soon as the dialog is shown, so the bitmap cache is cleared whether or
                // not the user confirms.
                BitmapManager.INSTANCE.clear();
            }
        }
    };

    /**
     * Receives results from the category and book services and from offline database reads. The
     * bundle's "Type" selects the path: a plain local category list, a server category list to
     * merge, a plain local book list, or a server book list to merge. Both book paths end by
     * opening the bookcase for the category in "CateID".
     */
    private Handler dataHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            final String functionName = "handleMessage";

            if(msg.getData() == null)
                return false;
            else
            {
                Bundle bundle = msg.getData();

                if(bundle.getString("Type").equals("CategoryServiceSQL"))
                {
                    DebugMessage.informationLog(DEV, functionName, "\u7531SQL\u53d6\u5f97\u5206\u985e\u76ee\u9304");

                    ArrayList<B2BCategoryData> categoryList = null;

                    // msg.obj is cast only when it is an ArrayList, so any other payload gives a
                    // null list to buildBookCategory.
                    if(msg.obj instanceof ArrayList)
                        categoryList = (ArrayList<B2BCategoryData>) msg.obj;

                    if(categoryList != null && categoryList.size() > 0)
                        Log.d(DEV, "Category size is " + Integer.toString(categoryList.size()));

                    mainLayout.buildBookCategory(categoryList, false);
                }
                else if(bundle.getString("Type").equals("CategoryServiceSQL_RENEW"))
                {
                    // Merges the server's category list into the local table. New categories get a
                    // folder on storage and are inserted. Existing ones keep their local
                    // permission flags and account list, receive server fields, and get their
                    // cover image downloaded again when the server's modify date is newer.
                    DebugMessage.informationLog(DEV, functionName, "\u7531WebService\u53d6\u5f97\u5206\u985e\u76ee\u9304\u4e26\u66f4\u65b0SQL");

                    webServiceCategoryList = null;

                    if(msg.obj instanceof ArrayList)
                        webServiceCategoryList = (ArrayList<B2BCategoryData>) msg.obj;

                    if(webServiceCategoryList != null && webServiceCategoryList.size() > 0)
                    {
                        for(B2BCategoryData webServiceCategory: webServiceCategoryList)
                        {
                            B2BCategoryData localCategory = B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, webServiceCategory.getCategoryID());

                            if(localCategory == null)
                            {
                                DebugMessage.informationLog(DEV, functionName, "\u5206\u985e" + webServiceCategory.getName() + "(" + webServiceCategory.getBookCaseValue() + ")\u4e0d\u5728\u8cc7\u6599\u5eab\u88e1\uff0c\u65b0\u5efa");

                                // Each category has a folder named by its ID under the modified
                                // root directory.
                                String filepath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + webServiceCategory.getCategoryID();
                                File file = new File(filepath);

                                if(!file.exists())
                                {
                                    DebugMessage.informationLog(DEV, functionName, "\u65b0\u5efa\u5206\u985e\u7684\u8cc7\u6599\u593e");

                                    file.mkdirs();
                                }

                                // Under the default account the server's enter flag is also
                                // recorded as the default-account permission, which categoryClick
                                // checks when that account is active.
                                if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
                                    webServiceCategory.setDefaultEnter(webServiceCategory.getEnter());

                                B2BDataOperator.Category.insertEBookCate(Controller.b2bDataOpenHelper, webServiceCategory);
                            }
                            else
                            {
                                // Under the default account, the server flag is stored as the
                                // default permission and the locally stored enter flag is kept.
                                // For any other account, the server flag is used as enter and the
                                // local default permission is kept, so one account's permissions
                                // do not overwrite the other's.
                                if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
                                {
                                    webServiceCategory.setDefaultEnter(webServiceCategory.getEnter());
                                    webServiceCategory.setEnter(localCategory.getEnter());
                                }
                                else
                                    webServiceCategory.setDefaultEnter(localCategory.getDefaultEnter());

                                webServiceCategory.setAccount(localCategory.getAccount());

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                Date localDate = null, serverDate = null;

                                // A date that fails to parse stays null, and the null check below
                                // then skips the cover download.
                                try
                                {
                                    localDate = simpleDateFormat.parse(localCategory.getModifyDate());
                                }
                                catch(ParseException ex)
                                {

                                }

                                try
                                {
                                    serverDate = simpleDateFormat.parse(webServiceCategory.getModifyDate());
                                }
                                catch(ParseException ex)
                                {

                                }

                                if(serverDate != null && localDate != null && serverDate.after(localDate))
                                {
                                    final String coverUrl = webServiceCategory.getCoverURL();

                                    // The download runs off the UI thread. The cache file name is
                                    // the cover URL without the HostURL prefix, with every "/"
                                    // replaced by "-" and the extension replaced by ".dat". For
                                    // example, HostURL followed by "img/a/b.jpg" becomes
                                    // "img-a-b.dat" under imagecachePath.
                                    Thread thread = new Thread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            String fileName = coverUrl.substring(InfoPath.HostURL.length(), coverUrl.length()).replaceAll("/", "-");

                                            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";
                                            String filePath = InfoPath.imagecachePath + fileName;

                                            BitmapOperation.getUrlImageSaveToFile(coverUrl, filePath);
                                        }
                                    });

                                    thread.start();
                                }

                                // The row is updated even when the dates did not change, so the
                                // merged permissions and account list are always written.
                                B2BDataOperator.Category.updateCategory(Controller.b2bDataOpenHelper, webServiceCategory);
                            }
                        }

                        Log.d(DEV, "Web Service Category size is " + Integer.toString(webServiceCategoryList.size()));

                        // Drop the current account from local categories the server no longer returns, add it to those it does
                        ArrayList<B2BCategoryData> categoryList = B2BDataOperator.Category.cateListData(Controller.b2bDataOpenHelper);
                        // For each local category i, the inner loop scans the server list.
                        // Reaching the last server entry without a match removes the current
                        // account from the category's semicolon-separated account list. A match
                        // adds the account if it is absent and ends the scan. For example, with
                        // account "b", an unmatched category with "a;b;c" becomes "a;c", and a
                        // matched one with "a;c" becomes "a;c;b".
                        int i = 0;

                        while(i < categoryList.size())
                        {
                            int j = 0;

                            while(j < webServiceCategoryList.size())
                            {
                                if(categoryList.get(i).getCategoryID() != webServiceCategoryList.get(j).getCategoryID())
                                {
                                    if(j == webServiceCategoryList.size() - 1)
                                    {
                                        if(GlobalSetting.Account != null && !GlobalSetting.Account.equals(""))
                                        {
                                            String[] accountArray = categoryList.get(i).getAccount().split(";");
                                            String accountString = "";

                                            for(int k = 0; k < accountArray.length; k++)
                                            {
                                                if(!accountArray[k].equals(GlobalSetting.Account))
                                                {
                                                    if(!accountString.equals(""))
                                                        accountString += ";";

                                                    accountString += accountArray[k];
                                                }
                                            }

                                            categoryList.get(i).setAccount(accountString);

                                            B2BDataOperator.Category.updateCategory(Controller.b2bDataOpenHelper, categoryList.get(i));
                                        }
                                    }

                                    j++;
                                }
                                else
                                {
                                    if(GlobalSetting.Account != null && !GlobalSetting.Account.equals(""))
                                    {
                                        String[] accountArray = categoryList.get(i).getAccount().split(";");
                                        int k = 0;

                                        while(k < accountArray.length)
                                        {
                                            if(accountArray[k].equals(GlobalSetting.Account))
                                                break;
                                            else
                                            {
                                                if(k == accountArray.length - 1)
                                                {
                                                    categoryList.get(i).setAccount(categoryList.get(i).getAccount() + ";" + GlobalSetting.Account);
                                                    B2BDataOperator.Category.updateCategory(Controller.b2bDataOpenHelper, categoryList.get(i));
                                                }

                                                k++;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }

                            i++;
                        }

                        // Visibility is recalculated from the updated account lists before the
                        // grid is rebuilt from the database.
                        setCategoryListShowInformation();
                        mainLayout.buildBookCategory(B2BDataOperator.Category.getB2BCategoryData(Controller.b2bDataOpenHelper), false);
                    }
                }
                else if(bundle.getString("Type").equals("eBookServiceSQL"))
                {
                    // Offline book path: categoryClick has already read the category's books from
                    // SQL into msg.obj, so the list is published and the bookcase opens directly.
                    Log.d(DEV, "Get books by SQL.");
                    bookDataList = (ArrayList<SellingBookData>) msg.obj;

                    final Intent intent = new Intent();
                    intent.putExtra("CateID", msg.getData().getInt("CateID"));
                    intent.putExtra("CateName", msg.getData().getString("CateName"));
                    intent.putExtra("BannerName", "selling_topBanner.png");
                    intent.putExtra("IsTablet", isTablet);

                    intent.setClass(context, FliperBookCase.class);
                    startActivity(intent);
                }
                else if(bundle.getString("Type").equals("eBookServiceSQL_RENEW"))
                {
                    DebugMessage.informationLog(DEV, functionName, "\u7531WebService\u53d6\u5f97\u66f8\u672c\u76ee\u9304\u4e26\u66f4\u65b0SQL");

                    ArrayList<SellingBookData> webServiceBookList = null;

                    // The list is reset for every server reply, so it holds changed books from the
                    // current category only.
                    bookUpdatingList = new ArrayList<SellingBookData>();

                    if(msg.obj instanceof ArrayList)
                        webServiceBookList = (ArrayList<SellingBookData>) msg.obj;

                    if(webServiceBookList != null && webServiceBookList.size() > 0)
                    {
                        for(SellingBookData webServiceBook: webServiceBookList)
                        {
                            SellingBookData book = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, webServiceBook.getBookID());

                            if(book == null)
                            {
                                DebugMessage.informationLog(DEV, functionName, "\u66f8\u672c\u4e0d\u5728\u8cc7\u6599\u5eab\u88e1\uff0c\u65b0\u589e");

                                SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, webServiceBook);
                            }
                            else
                            {
                                // A book the server lists again loses its deleted-on-server flag.
                                if(book.isDeletedOnServer().equals("Y"))
                                {
                                    book.setDeletedOnServer("N");

                                    SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, book);
                                }

                                // A changed existing book is queued once, with the server's fields
                                // plus the local downloaded flag. The duplicate check compares
                                // book IDs.
                                if(!SellingDataOperator.Books.isEqualsExist(GlobalSetting.dataOpenHelper, webServiceBook))
                                {
                                    DebugMessage.informationLog(DEV, functionName, "\u8cc7\u6599\u5eab\u5df2\u6709\u6b64\u66f8\u7c4d\uff0c\u4f46\u66f8\u7c4d\u8cc7\u6599\u6709\u7570\u52d5");

                                    boolean isAddUpdating = true;

                                    for(SellingBookData updatingBook: bookUpdatingList)
                                    {
                                        if(webServiceBook.getBookID() == updatingBook.getBookID())
                                        {
                                            isAddUpdating = false;
                                            break;
                                        }
                                    }

                                    if(isAddUpdating)
                                        bookUpdatingList.add(new SellingBookData(webServiceBook.getBookID(), webServiceBook.getCategoryID(), webServiceBook.getCategoryType(), webServiceBook.getBookName(), webServiceBook.getCover(), webServiceBook.getModifyDate(), webServiceBook.getSort(), webServiceBook.getAuthor(), webServiceBook.getOutline(), webServiceBook.getIntro(), webServiceBook.getFilePath(), webServiceBook.getFileSize(), webServiceBook.getOwners(), webServiceBook.getRoomName(), webServiceBook.getAttachName(), webServiceBook.getIsBookMark(), book.getIsDownloaded(), "N", "1"));
                                }
                            }
                        }

                        Log.d(DEV, "Web Service Book size is " + Integer.toString(webServiceBookList.size()));

                        bookDataList = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, msg.getData().getInt("CateID"));

                        Log.i(DEV, "All bookDataList :" + bookDataList.size() + " in " + msg.getData().getInt("CateID"));

                        // Deleted books are looked for only when the local table has more books
                        // for this category than the server returned. Books whose file path lies
                        // under external storage are skipped.
                        if(bookDataList.size() > webServiceBookList.size())
                        {
                            Log.d(DEV, "Local book list not equal web service list, detecting deleted book.");

                            for(SellingBookData localBook: bookDataList)
                            {
                                if(!localBook.getFilePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()))
                                {
                                    boolean isContainOnServer = false;

                                    for(SellingBookData serverBook: webServiceBookList)
                                    {
                                        if(localBook.getBookID() == serverBook.getBookID())
                                        {
                                            isContainOnServer = true;
                                            break;
                                        }
                                    }

                                    if(!isContainOnServer)
                                    {
                                        Log.d(DEV, "Deleted book is find. BookID = " + Integer.toString(localBook.getBookID()) + ", BookName = " + localBook.getBookName());

                                        String filePath = InfoPath.BaseRoot + File.separator + msg.getData().getInt("CateID") + File.separator + localBook.getFilePath().substring(localBook.getFilePath().lastIndexOf(File.separator) + 1, localBook.getFilePath().lastIndexOf('.'));
                                        File bookFile = new File(filePath);

                                        // If the book's folder exists, the row is kept and marked
                                        // as deleted on the server. Otherwise the row and its
                                        // cover cache are removed.
                                        if(bookFile.exists())
                                        {
                                            Log.d(DEV, "Book file exist, set Deleted flag = true.");

                                            localBook.setDeletedOnServer("Y");

                                            SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, localBook);
                                        }
                                        else
                                        {
                                            Log.d(DEV, "Book file not exist, delete cover cache and SQL data.");

                                            int deletingBookID = localBook.getBookID();

                                            SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, deletingBookID);

                                            BitmapManager.deleteBookCoverCache(deletingBookID);
                                        }
                                    }
                                }
                            }
                        }

                        // Keeps only the queued books whose server modify date is strictly newer
                        // than the local one. Such entries get the local modify date and stay on
                        // the list. For the others, the removal and i-- keep the index on the next
                        // entry. Both branches then write the queued data to the table, so only
                        // entries kept on the list carry the local modify date.
                        for(int i = 0; i < bookUpdatingList.size(); i++)
                        {
                            SellingBookData updatingBook = bookUpdatingList.get(i);
                            SellingBookData localBook = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookUpdatingList.get(i).getBookID());

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date localDate = null, serverDate = null;

                            try
                            {
                                localDate = simpleDateFormat.parse(localBook.getModifyDate());
                            }
                            catch(ParseException ex)
                            {

                            }

                            try
                            {
                                serverDate = simpleDateFormat.parse(updatingBook.getModifyDate());
                            }
                            catch(ParseException ex)
                            {

                            }

                            if(serverDate != null && localDate != null && serverDate.after(localDate))
                                updatingBook.setModifyDate(localBook.getModifyDate());
                            else
                            {
                                bookUpdatingList.remove(i);
                                i--;
                            }

                            SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, updatingBook);

                        }

                        // The list is reloaded after the writes, and each book still on the
                        // updating list is flagged as updated on the server for the bookcase to
                        // show.
                        bookDataList = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, msg.getData().getInt("CateID"));

                        for(SellingBookData localBook: bookDataList)
                        {
                            for(SellingBookData updatingBook: bookUpdatingList)
                            {
                                if(localBook.getBookID() == updatingBook.getBookID())
                                    localBook.setUpdatedOnServer(true);
                            }
                        }
                    }
                    else
                    {
                        // When the server returns no books for the category, every local book in
                        // it is treated as removed: books with a folder on disk are flagged, and
                        // the others are deleted together with their cover cache.
                        bookDataList = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, msg.getData().getInt("CateID"));

                        if(bookDataList != null && bookDataList.size() > 0)
                        {
                            for(SellingBookData localBook: bookDataList)
                            {
                                String fileName = localBook.getFilePath().substring(localBook.getFilePath().lastIndexOf('/') + 1, localBook.getFilePath().lastIndexOf('.'));
                                File bookFile = new File(InfoPath.BaseRoot + File.separator + msg.getData().getInt("CateID") + File.separator + fileName);

                                if(bookFile.exists())
                                {
                                    Log.d(DEV, "Book file exist, set Deleted flag = true.");

                                    localBook.setDeletedOnServer("Y");

                                    SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, localBook);
                                }
                                else
                                {
                                    Log.d(DEV, "Book file not exist, delete cover cache and SQL data.");

                                    SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, localBook.getBookID());

                                    BitmapManager.deleteBookCoverCache(localBook.getBookID());
                                }
                            }
                        }
                    }

                    {
                        // Both branches of the merge fall through to here, so the bookcase always
                        // opens with the category that was requested.
                        final Intent intent = new Intent();
                        intent.putExtra("CateID", msg.getData().getInt("CateID"));
                        intent.putExtra("CateName", msg.getData().getString("CateName"));
                        intent.putExtra("BannerName", "selling_topBanner.png");
                        intent.putExtra("IsTablet", isTablet);

                        intent.setClass(context, FliperBookCase.class);
                        startActivity(intent);
                    }
                }
            }

            return true;
        }
    });

    private View.OnClickListener gtBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            backEvent();
        }
    };

    /**
     * Switches between the default account and the last signed-in account without contacting the
     * server. Each switch changes the arrow image, recalculates which categories are visible,
     * chooses that account's cached background and button images, and reloads categories from the
     * database.
     */
    private View.OnClickListener changePageButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String backgroundFileTag = "";

            settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);

            if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
            {
                // Leaving the default account restores the latest user's credentials and name.
                // When no other user was saved, the defaults stand in for them.
                GlobalSetting.Account = settings.getString("LatestUserID", Utility.getString("defaultAccount", ""));
                GlobalSetting.PassWord = settings.getString("LatestUserPassword", Utility.getString("defaultPassword", ""));
                GlobalSetting.UserName = settings.getString("LatestUserName", "");

                mainLayout.getChangePageButton().setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("B2B" + File.separator + "previousButton.png")));
            }
            else
            {
                GlobalSetting.Account = Utility.getString("defaultAccount", "");
                GlobalSetting.PassWord = Utility.getString("defaultPassword", "");
                GlobalSetting.UserName = settings.getString("DefaultUserName", "");

                mainLayout.getChangePageButton().setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("B2B" + File.separator + "nextButton.png")));

                backgroundFileTag = "_default";
            }

            setCategoryListShowInformation();

            String backgroundImg = InfoPath.imagecachePath + "backgroundImg" + backgroundFileTag + ".dat";
            String btnImg = InfoPath.imagecachePath + "btnImg" + backgroundFileTag + ".dat";

            // A missing cache file for the account falls back to the default account's cached
            // image.
            if(!(new File(backgroundImg).exists()))
                backgroundImg = InfoPath.imagecachePath + "backgroundImg_default.dat";

            if(!(new File(btnImg).exists()))
                btnImg = InfoPath.imagecachePath + "btnImg_default.dat";

            mainLayout.changeBackground(backgroundImg);
            mainLayout.changeButtonImage(btnImg);

            // Passing false builds the grid from the local table, so this switch makes no web
            // service call.
            loadingCategory(false);
        }
    };

    /**
     * Starts a full network refresh; when offline it only shows a toast.
     */
    private View.OnClickListener updateButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(Utility.isConnectingToNetwork(context))
                updateInformation(true, "");
            else
                Toast.makeText(context, Utility.getString("noInternet", "\u7121\u7db2\u8def\u9023\u7dda"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Darkens an ImageView while it is pressed and clears it on release. It returns false so that
     * the view's own click handling still runs.
     */
    public View.OnTouchListener touchLight = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            ImageView imageView = (ImageView) v;

            if(event.getAction() == MotionEvent.ACTION_DOWN)
                imageView.setBackgroundColor(Color.parseColor("#60000000"));
            else if(event.getAction() == MotionEvent.ACTION_UP)
                imageView.setBackgroundColor(Color.TRANSPARENT);

            return false;
        }
    };

    /**
     * Sets up the screen, the services and the login view, then chooses how to start. A launch
     * with haveLatestLogin goes to the saved-login path. Otherwise a configured default account is
     * logged in over the network, and when no default account is configured the login view is
     * shown. When the global settings have been reset, the app is restarted instead.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(GlobalSetting.valueHasBeenReseted)
        {
            Utility.restartApp(this);
        }
        else
        {

            // The no-title feature has to be requested before any content view is set, and every
            // setContentView call in this class comes later.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            isTablet = Config.isTablet(this);
            if(isTablet)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            new CheckDeviceLayout(this);

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Config.ScreenWidth = display.getWidth();
            Config.ScreenHeight = display.getHeight();

            context = this;

            controller = new Controller(context);

            settings = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);

            scaleRatio = CheckDeviceLayout.scaledRatioByDpi();

            companyService = new CompanyService(this);
            companyService.isTablet = isTablet;

            loginView = new LoginView(this);

            if(getIntent().getExtras() != null)
                if(getIntent().getExtras().containsKey("haveLatestLogin"))
                    haveLatestLogin = getIntent().getExtras().getBoolean("haveLatestLogin");

            // The services have to exist before any login result arrives, because the login
            // handler calls apnsService and the category service feeds dataHandler.
            initWebService();

            if(haveLatestLogin)
            {
                Message msg = new Message();
                msg.obj = "100";
                loginBehaviorHandler.sendMessage(msg);
            }
            else
            {
                if(!Utility.getString("defaultAccount", "").equals(""))
                    login(Utility.getString("defaultAccount", ""), Utility.getString("defaultPassword", ""));
                else
                    setContentView(loginView);
            }
        }
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Replaces the main layout. The default account uses the "_default" variants of the cached
     * button and background images. The method restores the download pool when offset download is
     * enabled and attaches the button listeners. Categories load from the server when
     * isLoadFromNet is true and from SQL otherwise. The page-switch button is wired only when a
     * default account is configured.
     */
    public void buildMainLayout(boolean isLoadFromNet)
    {
        String backgroundFileTag = "";

        if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
            backgroundFileTag = "_default";

        String btnFileName = "btnImg" + backgroundFileTag + ".dat";
        String backgroudFileName = "backgroundImg" + backgroundFileTag + ".dat";

        mainLayout = new MainLayout(context, this, InfoPath.imagecachePath + btnFileName, InfoPath.imagecachePath + backgroudFileName);

        if(Config.isEnableOffsetDownload)
        {
            Log.d(DEV, "Offset download is enable.");
            // Reads back the state that onDestroy stored under "DownloadThread".
            downloadThreadPool.restorePoolState(settings.getString("DownloadThread", ""));
        }

        mainLayout.getLoginButton().setOnClickListener(gtLoginClickListener);
        mainLayout.getUpdateButton().setOnClickListener(updateButtonClickListener);

        if(!Utility.getString("defaultAccount", "").equals(""))
            mainLayout.getChangePageButton().setOnClickListener(changePageButtonClickListener);

        BitmapManager.INSTANCE.clear();

        loadingCategory(isLoadFromNet);

        isSubMain = false;

        setContentView(mainLayout);
    }

    /**
     * Runs the network login on a worker thread. The controller reports the result code to
     * loginBehaviorHandler, which runs on the UI thread.
     */
    private void login(final String account, final String password)
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                controller.loginOperation(account, password, loginBehaviorHandler);
            }
        });

        thread.start();
    }

    /**
     * Clears the login form, the stored latest ID and password, and the global session fields.
     * LatestUserName and DefaultUserName stay in preferences.
     */
    private void cleanUserData()
    {
        loginView.clearInput();

        settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = settings.edit();
        settingEditor.remove("LatestUserID");
        settingEditor.remove("LatestUserPassword");
        settingEditor.commit();

        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        GlobalSetting.isLogIn = false;
    }

    private void cleanBookData()
    {
        DebugMessage.functionLog(DEV, "cleanAllData");

        BitmapManager.deleteBookCoverCache();

        downloadThreadPool.clear();
        downloadThreadPool.clearPoolState(settings, "DownloadThread");

        SellingDataOperator.Books.truncate(GlobalSetting.dataOpenHelper);

        B2BDataOperator.Category.truncate(Controller.b2bDataOpenHelper);

        File categoryRoot = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);
        File[] fileList = categoryRoot.listFiles();

        for(int i = 0; i < fileList.length; i++)
        {
            if(!fileList[i].getName().toLowerCase().contains("leve1category") && !fileList[i].getName().toLowerCase().contains("imagecache"))
                FileOperation.delFolder(fileList[i].getAbsolutePath());
        }

        File defaultCategoryFolder = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + Config.defaultBookFolderName);

        if(!defaultCategoryFolder.exists())
            defaultCategoryFolder.mkdirs();

        new InfoPath();
    }

    /**
     * Offline, the layout is built from local data at once. Online, a worker thread asks the
     * server for its last refresh time and starts a full refresh only when that time is later than
     * the stored "updatingDate". An empty reply, a null or empty result, or any parse or JSON
     * error falls back to local data.
     */
    private void checkContentNeedUpdateOrNot()
    {
        if(!Utility.isConnectingToNetwork(context))
            updateInformation(false, "");
        else
        {
            Utility.showWaitingMessage(context, 1, "", false);

            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    HashMap<String, Object> jsonParams = new HashMap<String, Object>();
                    jsonParams.put("UserId", GlobalSetting.Account);
                    String result = JSONOperation.post(Config.HOST_URL + "api/app/CheckRefreshDateTime.ashx", jsonParams);

                    if(!result.equals(""))
                    {
                        try
                        {
                            JSONObject resultJson = new JSONObject(result);

                            if(resultJson.getString("Result").equals("null") || resultJson.getString("Result").equals(""))
                                updateInformation(false, "");
                            else
                            {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                                Date webDate = sdf.parse(resultJson.getString("Result"));

                                // With no stored date, the preference default stands in, so the
                                // first check sees any server time after it as newer.
                                String localDateString = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getString("updatingDate", "2000-01-01 00:00:00");
                                Date localDate = sdf.parse(localDateString);

                                if(webDate.after(localDate))
                                    updateInformation(true, resultJson.getString("Result"));
                                else
                                    updateInformation(false, "");
                            }
                        }
                        catch(JSONException ex)
                        {
                            DebugMessage.errorLog(DEV, "checkContentNeedUpdateOrNot", "JSONException: " + ex.toString());

                            updateInformation(false, "");
                        }
                        catch(Exception ex)
                        {
                            DebugMessage.errorLog(DEV, "checkContentNeedUpdateOrNot", "Exception: " + ex.toString());

                            updateInformation(false, "");
                        }
                    }
                    else
                        updateInformation(false, "");

                    // The waiting message is hidden after every outcome, including the error
                    // paths.
                    Utility.showWaitingMessage(context, 0, "", false);
                }

            });

            thread.start();
        }
    }

    /**
     * Called from both the UI thread and worker threads. With a network connection and
     * isLoadFromNet true, a worker shows the spinner, fetches and caches the account's themed
     * images, and records the refresh time: the server's when one is given, otherwise the local
     * current time. Message 2 then builds the layout with server categories. Every other case
     * builds the layout from local data on the UI thread.
     */
    private void updateInformation(final boolean isLoadFromNet, final String updatingDateString)
    {
        if(Utility.isConnectingToNetwork(context) && isLoadFromNet)
        {
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateProgressHandler.sendEmptyMessage(1);

                    final ArrayList<HashMap<String, String>> imageList = companyService.getBackgroundImageListByWebService(GlobalSetting.Account, GlobalSetting.PassWord);

                    // An empty image list shows a toast on the UI thread, but the refresh
                    // continues.
                    if(imageList.size() == 0)
                        ((Activity) context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(context, "\u80cc\u666f\u5716\u53d6\u5f97\u5931\u6557", Toast.LENGTH_SHORT).show();
                            }
                        });

                    loadBitmapResource(imageList);

                    String dateString = updatingDateString;

                    if(dateString.equals(""))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                        dateString = sdf.format(new Date());
                    }

                    SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor settingEditor = settings.edit();
                    settingEditor.putString("updatingDate", dateString);
                    settingEditor.commit();

                    updateProgressHandler.sendEmptyMessage(2);
                }
            });
            thread.start();
        }
        else
            ((Activity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    buildMainLayout(false);
                }
            });
    }

    /**
     * Downloads each entry keyed "backgroundImg" or "btnImg", decodes it and saves it as PNG to
     * imagecachePath as <key>.dat, or <key>_default.dat under the default account. Other keys are
     * ignored. The old cache file is deleted before the download, so a failed download leaves no
     * file, and changePageButtonClickListener then uses the default account's image.
     */
    public void loadBitmapResource(ArrayList<HashMap<String, String>> imageList)
    {
        final String functionName = "loadBitmapResource";

        String imageURL = "";

        for(HashMap<String, String> imageMap : imageList)
        {
            imageURL = "";

            Set<String> keySet = imageMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            String key = "";

            while(iterator.hasNext())
            {
                key = iterator.next();
                String fileName = "";

                if(key.equals("backgroundImg"))
                {
                    imageURL = Config.HOST_URL + imageMap.get(key);
                    fileName = "backgroundImg";
                }
                else if(key.equals("btnImg"))
                {
                    imageURL = Config.HOST_URL + imageMap.get(key);
                    fileName = "btnImg";
                }

                if(!fileName.equals(""))
                {
                    if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
                        fileName += "_default";

                    File bitmapCache = new File(InfoPath.imagecachePath + fileName + ".dat");

                    if(bitmapCache.exists())
                        bitmapCache.delete();

                    // getContent on an image URL is cast to an InputStream and closed by the
                    // try-with-resources. A null decode result writes nothing.
                    try(InputStream inputStream = (InputStream) new URL(imageURL).getContent())
                    {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                        if(bitmap != null)
                        {
                            try(FileOutputStream outputCache = new FileOutputStream(bitmapCache))
                            {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputCache);

                                outputCache.flush();
                            }
                        }
                    }
                    catch(MalformedURLException ex)
                    {
                        DebugMessage.errorLog(DEV, functionName, "MalformedURLException: " + ex.toString());
                    }
                    catch(IOException ex)
                    {
                        DebugMessage.errorLog(DEV, functionName, "IOException: " + ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Inside a sub-category this goes up one level. At the top level it asks before finishing the
     * activity. It does nothing once onKeyDown has taken over back handling.
     */
    public void onBackPressed()
    {
        if(!isOnKeyDownActived)
        {
            isOnBackPressedActived = true;

            if(isSubMain)
                backEvent();
            else
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(Utility.getString("confirm", "\u78ba\u8a8d"));
                dialog.setMessage(Utility.getString("suretoleave", "\u662f\u5426\u96e2\u958b"));

                dialog.setNegativeButton(Utility.getString("cancelMsg", "\u53d6\u6d88"), null);

                dialog.setPositiveButton(Utility.getString("okMsg", "\u78ba\u5b9a"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((Activity) context).finish();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Handles the back key the same way as onBackPressed unless that method ran first. BACK is
     * always consumed by returning true, so the superclass never sees it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(event != null)
            if(keyCode == KeyEvent.KEYCODE_BACK)
                if(!isOnBackPressedActived)
                {
                    isOnKeyDownActived = true;

                    if(isSubMain)
                        backEvent();
                    else
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle(Utility.getString("confirm", "\u78ba\u8a8d"));
                        dialog.setMessage(Utility.getString("suretoleave", "\u662f\u5426\u96e2\u958b"));

                        dialog.setNegativeButton(Utility.getString("cancelMsg", "\u53d6\u6d88"), null);

                        dialog.setPositiveButton(Utility.getString("okMsg", "\u78ba\u5b9a"), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ((Activity) context).finish();
                            }
                        });

                        dialog.show();
                    }
                }

        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Screen size is refreshed on resume, since it may have changed while the activity was in the
     * background.
     */
    public void onResume()
    {
        super.onResume();

        Log.d(DEV, DEV + ".onResume");

        if(GlobalSetting.valueHasBeenReseted)
            Utility.restartApp(this);
        else
        {
            Config.ScreenWidth = Utility.getScreenSize(this)[0];
            Config.ScreenHeight = Utility.getScreenSize(this)[1];
        }
    }

    /**
     * With offset download enabled, downloads are paused and their state is saved for
     * buildMainLayout to restore. Otherwise they are stopped and the saved state is cleared, so
     * nothing resumes at the next start.
     */
    public void onDestroy()
    {
        if(Config.isEnableOffsetDownload)
        {
            Log.d(DEV, "Offset download is enable.");

            downloadThreadPool.pauseAll();
            downloadThreadPool.backupPoolState(settings, "DownloadThread");
            downloadThreadPool.clear();
        }
        else
        {
            Log.d(DEV, "Offset download is disable.");

            downloadThreadPool.stopAll();
            downloadThreadPool.clearPoolState(settings, "DownloadThread");
        }



        super.onDestroy();

        finish();
    }

    /**
     * Sizes the sub-category grid. Landscape uses 4×3 cells on a tablet and 3×2 on a phone, and
     * portrait uses 3×4 and 2×3. Spacing is subtracted before dividing. For example, on a portrait
     * phone 1080 px wide with a 10 px gap, each cell is (1080 − 10) / 2 = 535 px wide. With a grid
     * 1200 px high and a 96 px gap, each cell is (1200 − 2·96) / 3 = 336 px high, and the column
     * width is the smaller value, 336.
     */
    private void initSubGridView(boolean isShowText)
    {
        int[] screenSize = Utility.getScreenSize(context);

        int buttonNumberPerRow;
        int buttonNumberPerColumn;

        if(screenSize[0] > screenSize[1])
        {
            if(isTablet)
            {
                buttonNumberPerRow = 4;
                buttonNumberPerColumn = 3;
            }
            else
            {
                buttonNumberPerRow = 3;
                buttonNumberPerColumn = 2;
            }
        }
        else
        {
            if(isTablet)
            {
                buttonNumberPerRow = 3;
                buttonNumberPerColumn = 4;
            }
            else
            {
                buttonNumberPerRow = 2;
                buttonNumberPerColumn = 3;
            }
        }

        subMainLayout.getBookCategoryGridView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int buttonCellWidth = (screenSize[0] - ((buttonNumberPerRow - 1) * gridSubHorizontalSpacing)) / buttonNumberPerRow;
        // Cell height comes from the grid's layout-params height, so MainLayout must already have
        // set that height.
        int buttonCellHeight = (subMainLayout.getBookCategoryGridView().getLayoutParams().height - ((buttonNumberPerColumn - 1) * gridSubVerticalSpacing)) / buttonNumberPerColumn;

        gridSubViewAdapter = new GridViewAdapter(context, isShowText, isTablet);
        gridSubViewAdapter.setHolderWidth(buttonCellWidth);
        gridSubViewAdapter.setHolderHeight(buttonCellHeight);

        subMainLayout.getBookCategoryGridView().setColumnWidth(Math.min(buttonCellHeight, buttonCellWidth));
        subMainLayout.getBookCategoryGridView().setNumColumns(buttonNumberPerRow);
        subMainLayout.getBookCategoryGridView().setVerticalSpacing(gridSubVerticalSpacing);
        subMainLayout.getBookCategoryGridView().setHorizontalSpacing(gridSubHorizontalSpacing);
        subMainLayout.getBookCategoryGridView().setAdapter(gridSubViewAdapter);
        subMainLayout.getBookCategoryGridView().setOnItemClickListener(bookSubCategoryClickListener);
    }

    private void initWebService()
    {
        categoryService = new CategoryService(context);
        eBookService = new EBookService(context);
        apnsService = new APNSService(context);

        // Both services return their results through dataHandler on the UI thread.
        categoryService.toMainDataHandler = dataHandler;
        eBookService.toMainDataHandler = dataHandler;
    }

    /**
     * Routes a category tap. The default account checks the default permission, and other accounts
     * check the enter flag. Bookcase value 1 opens a web page, 2 either opens nested categories or
     * shows books, 3 opens QnA, and 4 opens the other bookcase screen. A category without "Y"
     * permission sends the user back to the login view.
     */
    public void categoryClick(B2BCategoryData data)
    {
        final String functionName = "categoryClick";

        DebugMessage.functionLog(DEV, functionName);

        DebugMessage.informationLog(DEV, functionName, "Clicked category:" + data.getCategoryID());

        String permission;

        if(GlobalSetting.Account.equals(Utility.getString("defaultAccount", "")))
            permission = data.getDefaultEnter();
        else
            permission = data.getEnter();

        if(permission.equals("Y"))
        {
            // These shared paths point the reader screens at the category's folder before any of
            // them is opened.
            InfoPath.TargetFliperBookCasePath = InfoPath.BaseRoot + File.separator + data.getCategoryID();

            Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + File.separator + data.getCategoryID();
            Config.NewRootDirectoryPath = Config.ModifyRootDirectoryPath + File.separator + data.getCategoryID();

            if(data.getBookCaseValue().equals("1"))
            {
                if(!Utility.isConnectingToNetwork(context))
                    Toast.makeText(context, Utility.getString("pleaseLoginWithNetwork", "\u8acb\u9023\u7dda\u767b\u5165"), Toast.LENGTH_SHORT).show();
                else
                {
                    GlobalSetting.setIsBackToSelling(false);
                    GlobalSetting.webURL = data.getWebSiteUrl();
                    String seperatorChar = "";

                    // The query parameters are joined with "&" when the URL already has a query
                    // and with "?" otherwise.
                    if(GlobalSetting.webURL.contains("?"))
                        seperatorChar = "&";
                    else
                        seperatorChar = "?";

                    File RootDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + Config.defaultBookFolderName + File.separator);
                    File[] list = RootDirectory.listFiles();
                    String booklist = "";

                    if(list != null)
                    {
                        for(File file : list)
                        {
                            if(file.isDirectory())
                            {
                                booklist = booklist + file.getName() + ",";
                                Log.i(DEV, "file.getName()" + file.getName());
                            }
                        }
                    }

                    // The download string lists the folder names under the default book folder,
                    // each followed by a comma. For example, a URL without a query, with folders a
                    // and b, a phone and a logged-in user gets
                    // "?language=CHT&device=aph&downloadstring=a,b,&login=Y" appended, when the
                    // language setting is "CHT".
                    GlobalSetting.webURL = GlobalSetting.webURL + seperatorChar + "language=" + Utility.getString("Languages", "CHT") + "&device=" + ((isTablet) ? "apa" : "aph") + "&downloadstring=" + booklist + "&login=" + ((GlobalSetting.isLogIn) ? "Y" : "N");

                    Log.d(DEV, "GlobalSetting.webURL = " + GlobalSetting.webURL);

                    GlobalSetting.bookCaseTitleName = data.getName();

                    Intent intent = new Intent();
                    Bundle boundle = new Bundle();
                    boundle.putInt("categoryID", data.getCategoryID());
                    boundle.putInt("titleColor", Color.WHITE);
                    boundle.putString("uri", GlobalSetting.webURL); // WebPage loads its "uri" extra
                    intent.putExtras(boundle);
                    intent.setClass(context, WebPage.class);
                    startActivity(intent);
                }
            }
            else if(data.getBookCaseValue().equals("2"))
            {
                // A category whose value is not "File" has children and opens in the sub-grid. A
                // top-level category builds a new sub layout whose back button reads the menu
                // label. A deeper category reuses the existing layout and labels the back button
                // with its parent's name.
                if(data.getCategoryValue() != null && !data.getCategoryValue().equals("File"))
                {
                    currentCategoryData = data;

                    if(currentCategoryData.getParentID() == 0)
                    {
                        buildSubMainLayout();
                        isSubMain = true;

                        setContentView(subMainLayout);

                        subMainLayout.getBackButton().setText(Utility.getString("Menu", "\u9078\u55ae"));
                    }
                    else
                    {
                        B2BCategoryData parentCategory = B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, currentCategoryData.getParentID());

                        subMainLayout.getBackButton().setText(parentCategory.getName());
                    }

                    subMainLayout.getTitleText().setText(currentCategoryData.getName());

                    ArrayList<B2BCategoryData> subList = B2BDataOperator.Category.getSubCategoryList(Controller.b2bDataOpenHelper, currentCategoryData.getCategoryID());
                    gridSubViewAdapter.categoryList = subList;
                    gridSubViewAdapter.notifyDataSetChanged();
                }
                else
                {
                    GlobalSetting.setIsBackToSelling(true);

                    // Online, the book service fetches the list and replies to dataHandler.
                    // Offline, the same handler receives a locally read list under the type
                    // "eBookServiceSQL".
                    if(Utility.isConnectingToNetwork(context))
                    {
                        eBookService.setInput(GlobalSetting.Account, GlobalSetting.PassWord, (isTablet) ? "apa" : "aph", data);
                        eBookService.start();
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("Type", "eBookServiceSQL");
                        bundle.putInt("CateID", data.getCategoryID());
                        bundle.putString("CateName", data.getName());
                        Message message = new Message();
                        message.setData(bundle);
                        message.obj = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, data.getCategoryID());
                        dataHandler.sendMessage(message);
                    }
                }
            }
            else if(data.getBookCaseValue().equals("3"))
            {
                if(Utility.isConnectingToNetwork(context))
                {
                    Intent intent = new Intent();
                    Bundle boundle = new Bundle();
                    boundle.putInt("categoryID", data.getCategoryID());
                    intent.putExtras(boundle);
                    intent.setClass(context, QnA.class);
                    startActivity(intent);
                }
                else
                    Toast.makeText(context, Utility.getString("pleaseCheckNetworkConnection", "\u7121\u6cd5\u9023\u63a5\u81f3\u7db2\u8def\uff0c\u8acb\u6aa2\u67e5\u9023\u63a5\u8a2d\u5b9a\u4e26\u91cd\u8a66"), Toast.LENGTH_SHORT).show();
            }
            else if(data.getBookCaseValue().equals("4"))
            {
                GlobalSetting.setIsBackToSelling(false);

                Intent woodcase = new Intent();
                woodcase.setClass(context, jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.class);
                startActivity(woodcase);
            }
        }
        else
        {
            loginView.clearInput();

            setContentView(loginView);
        }
    }

    /**
     * Gets the category list either from the web service or, synchronously, from the local table.
     * Both results go through dataHandler. The offline path recalculates visibility for the
     * current account first.
     */
    public void loadingCategory(boolean isLoadFromNet)
    {
        if(isLoadFromNet)
        {
            categoryService.setInput(GlobalSetting.Account, GlobalSetting.PassWord, (isTablet) ? "apa" : "aph");
            categoryService.start();
        }
        else
        {
            setCategoryListShowInformation();

            Bundle bundle = new Bundle();
            bundle.putString("Type", "CategoryServiceSQL");
            Message message = new Message();
            message.setData(bundle);
            message.obj = B2BDataOperator.Category.getB2BCategoryData(Controller.b2bDataOpenHelper);
            dataHandler.sendMessage(message);
        }
    }

    /**
     * Recursively deletes everything inside a directory but leaves the directory itself. A missing
     * path or a plain file makes it return without changes, and any exception is ignored, so
     * deletion can stop partway.
     */
    public void delAllFileFromFolder(String path)
    {
        try
        {

            File file = new File(path);

            if(!file.exists())
                return;

            if(!file.isDirectory())
                return;
            else
            {
                String[] tempList = file.list();
                File temp = null;
                for(int i = 0; i < tempList.length; i++)
                {
                    if(path.endsWith(File.separator))
                        temp = new File(path + tempList[i]);
                    else
                        temp = new File(path + File.separator + tempList[i]);

                    if(temp.isFile())
                        temp.delete();
                    if(temp.isDirectory())
                    {
                        // Subdirectories are emptied first, because File.delete removes only empty
                        // directories.
                        delAllFileFromFolder(path + "/" + tempList[i]);
                        delFolder(path + "/" + tempList[i]);
                    }
                }
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Empties the folder through delAllFileFromFolder and then deletes the folder itself. It
     * shares that method's silent error handling.
     */
    public void delFolder(String folderPath)
    {
        try
        {
            Log.i(DEV, "Delete folder:" + folderPath);

            delAllFileFromFolder(folderPath);

            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFile = new java.io.File(filePath);

            if(myFile.exists())
                myFile.delete();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Base sizes are in unscaled pixels. initSubParams must scale them before initSubGridView
     * reads the spacing.
     */
    private void buildSubMainLayout()
    {
        gridSubHolderImageWidth = 146;
        gridSubHolderImageHeight = 96;

        gridSubHolderTextWidth = 0;
        gridSubHolderTextHeight = 24;

        gridSubVerticalSpacing = 48;
        gridSubHorizontalSpacing = 5;


        subMainLayout = new MainLayout(context, this, "selling_topBanner.png", false, true, false);

        initSubParams(scaleRatio);
        initSubGridView(true);
        initSubButton();
    }

    /**
     * Multiplies each base size by the density scale and truncates the result. For example, with a
     * scale of 1.5, the vertical gap 48 becomes 72 and the horizontal gap 5 becomes 7.
     */
    private void initSubParams(float scaleRatio)
    {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Config.ScreenWidth = display.getWidth();
        Config.ScreenHeight = display.getHeight();

        gridSubHolderImageWidth = (int) (gridSubHolderImageWidth * scaleRatio);
        gridSubHolderImageHeight = (int) (gridSubHolderImageHeight * scaleRatio);

        gridSubHolderTextWidth = (int) (gridSubHolderTextWidth * scaleRatio);
        gridSubHolderTextHeight = (int) (gridSubHolderTextHeight * scaleRatio);

        gridSubVerticalSpacing = (int) (gridSubVerticalSpacing * scaleRatio);
        gridSubHorizontalSpacing = (int) (gridSubHorizontalSpacing * scaleRatio);
    }

    private void initSubButton()
    {
        subMainLayout.getBackButton().setOnClickListener(gtBackClickListener);
    }

    /**
     * The back button's text works as the level marker. The menu label means the grid is at the
     * top, so the main layout is shown again. Otherwise the grid shows the siblings of the current
     * category, the title takes the parent's name from the button, the current category becomes
     * the parent, and the button shows the grandparent's name, or the menu label when the parent
     * is at the top level.
     */
    private void backEvent()
    {
        if(subMainLayout.getBackButton().getText().equals(Utility.getString("Menu", "\u9078\u55ae")))
        {
            isSubMain = false;

            setContentView(mainLayout);
        }
        else
        {
            ArrayList<B2BCategoryData> subList = B2BDataOperator.Category.getSubCategoryList(Controller.b2bDataOpenHelper, currentCategoryData.getParentID());

            subMainLayout.getTitleText().setText(subMainLayout.getBackButton().getText());

            currentCategoryData = B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, currentCategoryData.getParentID());

            if(currentCategoryData.getParentID() == 0)
                subMainLayout.getBackButton().setText(Utility.getString("Menu", "\u9078\u55ae"));
            else
            {
                B2BCategoryData parentCategory = B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, currentCategoryData.getParentID());

                subMainLayout.getBackButton().setText(parentCategory.getName());
            }

            gridSubViewAdapter.categoryList = subList;
            gridSubViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks every local category as shown only when the current account appears in its
     * semicolon-separated account list, and writes each row back. For example, "a;b" is shown for
     * account "b" and hidden for "c".
     */
    private void setCategoryListShowInformation()
    {
        ArrayList<B2BCategoryData> categoryList = B2BDataOperator.Category.cateListData(Controller.b2bDataOpenHelper);

        for(int i = 0; i < categoryList.size(); i++)
        {
            categoryList.get(i).setShow("N");

            String[] accountArray = categoryList.get(i).getAccount().split(";");

            for(int j = 0; j < accountArray.length; j++)
            {
                if(accountArray[j].equals(GlobalSetting.Account))
                {
                    categoryList.get(i).setShow("Y");
                    break;
                }
            }

            B2BDataOperator.Category.updateCategory(Controller.b2bDataOpenHelper, categoryList.get(i));
        }
    }
}
