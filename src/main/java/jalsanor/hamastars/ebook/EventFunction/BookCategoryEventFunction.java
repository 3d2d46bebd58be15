/*
 * Handles taps and long presses on the bookcase category screen. Each category view carries a tag
 * made of the name, the marker "-=??=-", then the numeric ID. Tapping a category stores both in
 * GlobalSetting, opens FliperBookCase and closes this screen. A long press offers delete or
 * rename: delete removes the category's book rows, the category row and then its folder, and falls
 * back to the default category; rename passes the new text on and rebuilds the view. Every handler
 * reaches the screen through the static activity field, which must be a BookCategoryMain, and the
 * helpers at the end delete a directory tree recursively.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.BookCategoryMain;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class BookCategoryEventFunction {

    private static final String TAG = "BookCategoryEventFunction";
    /**
     * Static, so each new instance replaces the context for all instances; the handlers cast it to
     * BookCategoryMain, and any other context fails with ClassCastException.
     */
    static Context activity;
    /**
     * Holds the text field of the most recent rename dialog; that dialog's OK button reads the new
     * name from here.
     */
    CustomEditText editName;

    public BookCategoryEventFunction(Context contest) {
        activity = contest;
    }

    public View.OnClickListener EnterCategoryBook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Tag example: "Novels-=??=-3" gives title "Novels", the text before the marker, and
            // ID 3, the text from six characters past the marker start, six being the marker's
            // length. A tag without the marker makes substring throw, and a non-numeric ID makes
            // parseInt throw.
            String name = (String) v.getTag();
            // 目前書櫃分類名稱
            GlobalSetting.bookCaseTitleName = name.substring(0,name.indexOf("-=??=-"));

            // 目前書櫃分類ID
            GlobalSetting.latestSelectedBookCaseCategoryID = Integer.parseInt(name.substring(name.indexOf("-=??=-")+6));

            DebugMessage.informationLog(TAG, "EnterCategoryBook", "名稱: "+GlobalSetting.bookCaseTitleName+"  ID: "+GlobalSetting.latestSelectedBookCaseCategoryID);

            Intent intent = new Intent();
            Bundle toFliperBookCaseBundle = new Bundle();
            // The next screen is told not to show its network alert on this entry.
            toFliperBookCaseBundle.putBoolean("isShowNetworkAlertEnabled", false);
            intent.putExtras(toFliperBookCaseBundle);
            intent.setClass(activity,
                    FliperBookCase.class);
            // Starting the bookcase and then finishing this activity takes the category screen off
            // the back stack.
            activity.startActivity(intent);

            ((BookCategoryMain) activity).finish();
        }
    };

    public View.OnClickListener AddNewCategoryBook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches the screen into edit mode: the finish button replaces the add button, the
            // edit state becomes on, and the category section is rebuilt so it renders for
            // editing.
            Log.d("category", "建立新分類: ");
            ((BookCategoryMain) activity).finishCategoryButton.setVisibility(v.VISIBLE);
            ((BookCategoryMain) activity).addCategoryButton.setVisibility(v.GONE);

            ((BookCategoryMain) activity).currentEditState =((BookCategoryMain) activity).currentEditState.on;
            ((BookCategoryMain) activity).initialBookCategorySectionV2();
        }
    };

    /**
     * Leaving edit mode is done entirely by the screen's editEnd.
     */
    public View.OnClickListener FinishAddCategory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((BookCategoryMain) activity).editEnd();
        }
    };

    /**
     * One listener object serves every category view, so the fields below hold the state of the
     * latest long press and the dialog callbacks read them later; a newer long press overwrites
     * them.
     */
    public View.OnLongClickListener CategoryLongClickOption = new View.OnLongClickListener() {
        String TargetName;
        File deleteDirectory;
        int categoryID = -1;
        String foldName;
        public boolean onLongClick(View v) {

            String name = (String) v.getTag();
            // 目前書櫃分類名稱
            TargetName = name.substring(0,name.indexOf("-=??=-"));
            DebugMessage.informationLog(TAG, "onLongClick", TargetName);

            // 目前書櫃分類ID
            categoryID = Integer.parseInt(name.substring(name.indexOf("-=??=-")+6));

            // The display name is looked up only to get the folder name; the folder to delete is
            // SDCardRoot/ModifyRootDirectoryPath/<folder>/.
            SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, TargetName);
            foldName = data.getFoldName();
            deleteDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + foldName + "/");

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setNeutralButton(Config.StringsDic.get("cancelMsg").toString(),null);

            // Item order is the contract with onSelected: index 0 deletes, index 1 renames.
            String[] ListStr = {Utility.getString("deleteCategoryMsg", "刪除分類") + " " + TargetName,
                    Utility.getString("edit","編輯")};
            alert.setItems(ListStr, onSelected);
            alert.show();
            return true;
        }

        // 功能選項 dialog 選擇結果
        DialogInterface.OnClickListener onSelected = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:  // 刪除分類 category
                        // The default category is never deleted; only an explanatory message is
                        // shown.
                        if(categoryID == Config.defaultBookCaseCategoryID)
                        {
                            AlertDialog.Builder disableDeleteAlert = new AlertDialog.Builder(activity);
                            // English joins the message parts with spaces; other locales join the
                            // leading and trailing parts directly, keeping spaces only around the
                            // category name.
                            if (activity.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                                disableDeleteAlert.setMessage(Config.StringsDic.get("defaultMsg")+" "+
                                                              Config.StringsDic.get("categoryMsg")+" "+ TargetName +" "+
                                                              Config.StringsDic.get("cannotMsg")+" "+
                                                              Config.StringsDic.get("deleteMsg"));
                            }
                            else {
                                disableDeleteAlert.setMessage(Config.StringsDic.get("defaultMsg")+
                                                              Config.StringsDic.get("categoryMsg")+" "+ TargetName +" "+
                                                              Config.StringsDic.get("cannotMsg")+
                                                              Config.StringsDic.get("deleteMsg"));
                            }
                            disableDeleteAlert.setPositiveButton(Config.StringsDic.get("okMsg"), null);
                            disableDeleteAlert.show();
                        }
                        else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            String message =  Config.StringsDic.get("confirmDeleteCategoryMsg") + "  " + TargetName + " ?";

                            // 檢查刪除分類底下是否包含書本,有則列出書本名稱
                            File[] allExistBook = deleteDirectory.listFiles();
                            // listFiles returns null when the path is not a readable directory, so
                            // a missing folder is handled as empty and the confirmation shows no
                            // book list.
                            if (allExistBook == null) {
                                allExistBook = new File[0];
                            }
                            if (allExistBook.length > 0) {
                                message += "\n" + Config.StringsDic.get("existBooksMsg") + ":\n";
                            }
                            for (int i = 0; i < allExistBook.length; i++) {
                                //如果是目錄就顯示名稱
                                if (allExistBook[i].isDirectory()) {
                                    // Only subdirectories are listed, each by the text after its
                                    // last "/"; for example ".../Novels/BookA" adds the line
                                    // "BookA".
                                    String temp = allExistBook[i].toString();
                                    temp = temp.substring(temp.lastIndexOf("/") + 1, temp.length());
                                    message = message + temp + "\n";
                                }
                            }

                            alert.setMessage(message);

                            alert.setPositiveButton(Config.StringsDic.get("okMsg"), new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                    alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);

                                    // On confirmation the database goes first: the category is
                                    // found again by folder name, each of its book rows is
                                    // deleted, then the category row, and only then is the folder
                                    // removed. If the folder removal reports failure, the rows
                                    // stay deleted and only the failure message is shown.
                                    SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,foldName);
                                    List<SellingBookData> books =  SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper,category.getCategoryID());
                                    for(int i = 0 ; i < books.size(); i++){
                                        SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper,books.get(i).getBookID());
                                    }

                                    SellingDataOperator.Category.deleteCategory(GlobalSetting.dataOpenHelper, foldName,false);

                                    if (BookEventFunction.deleteBook(deleteDirectory.toString()) == true) {
                                        // On success the selection is reset to the default
                                        // category, since the deleted one may have been the
                                        // selected one, and both the category section and the
                                        // bookcase are rebuilt.
                                        alert.setMessage(Config.StringsDic.get("deleteSuccessMsg"));

                                        // 刪除後重新整理分類資料
                                        GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
                                        GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
                                        ((BookCategoryMain) activity).initialBookCategorySectionV2();
                                        ((BookCategoryMain) activity).buildBookCase();
                                    } else {
                                        alert.setMessage(Config.StringsDic.get("deleteFailMsg"));

                                    }
                                    alert.show();
                                }
                            });
                            alert.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);

                            alert.show();
                        }
                        break;
                    case 1: // modifyCateName
                        AlertDialog.Builder ModifyCategoryNameDialog = new AlertDialog.Builder(activity);
                        AlertDialog.Builder modifyCateName = new AlertDialog.Builder(activity);
                        modifyCateName.setTitle(Utility.getString("edit","編輯"));

                        // A new text field prefilled with the current name is created for each
                        // rename dialog and kept in editName for the OK handler.
                        editName = new CustomEditText(activity);
                        editName.setText(TargetName);

                        modifyCateName.setView(editName);

                        modifyCateName.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);

                                // The entered text is passed unchanged for the category ID
                                // captured at the long press, and the screen is rebuilt before the
                                // done message shows.
                                BookEventFunction.modifyBookCaseCategoryName(categoryID,editName.getText().toString());

                                alert.setMessage(Utility.getString("done","完成"));

                                ((BookCategoryMain) activity).initialBookCategorySectionV2();
                                ((BookCategoryMain) activity).buildBookCase();

                                alert.show();
                            }
                        });
                        modifyCateName.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);

                        modifyCateName.show();
                        break;
                }
            }
        };
    };

    public View.OnClickListener modifyCateName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    /**
     * 刪除資料夾
     *
     * @param folderPath String 資料夾路徑
     * @return boolean 資料夾已不存在時為 true
     */
    public boolean deleteCategory(String folderPath) {
        // Deletes the folder through delFolder and reports success as the path no longer existing,
        // so a path that never existed also returns true; errors inside the helpers are swallowed
        // and only surface as a false result.
        String filePath = folderPath;
        filePath = filePath.toString();

        String folderName = filePath.substring(filePath.lastIndexOf("/") + 1);

        delFolder(filePath); //刪除完裡面所有內容
        boolean deleteResult = false;
        File targetDir = new File(filePath);  //取得這個資料夾路徑

        //確認此路徑已不存在
        deleteResult = !targetDir.exists();

        return deleteResult;

    }

    /**
     * 刪除指定檔案夾所有檔案
     *
     * @param folderPath String 檔案夾的路徑
     */
    public void delFolder(String folderPath) {

        // Any exception is swallowed; the contents are removed first because File.delete only
        // removes a directory once it is empty.
        try {
            delAllFileFromFolder(folderPath); //刪除完裡面所有內容

            String filePath = folderPath;
            filePath = filePath.toString();
            File myFile = new File(filePath);
            if (myFile.exists()) {
                myFile.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 刪除指定檔案夾內的所有檔案
     *
     * @param path String 檔案夾的路徑
     */
    public void delAllFileFromFolder(String path) {
        try {
            File file = new File(path);            // 如果這個資料夾不存在
            // A missing path or a plain file returns without deleting anything.
            if (!file.exists() || !file.isDirectory()) {     // 結束方法
                return;
            }

            String[] tempList = file.list();
            File temp;
            // Child paths add a separator only when the parent path does not already end with one,
            // so "a/b/" and "a/b" both give "a/b/c".
            for (int i = 0; i < tempList.length; i++) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }

                if (temp.isFile()) {
                    temp.delete();
                }

                // Each subdirectory is emptied recursively and then removed with delFolder, which
                // walks it once more before deleting it, so the tree is removed bottom-up. A null
                // from list() raises an exception inside the try and is ignored, leaving that
                // folder in place.
                if (temp.isDirectory()) {
                    // 先刪除資料夾裡面的檔案
                    this.delAllFileFromFolder(path + "/" + tempList[i]);
                    // 再刪除空資料夾
                    this.delFolder(path + "/" + tempList[i]);
                }
            }
        } catch (Exception e) {
        }
    }
}
