/*
 * Drives a YouTube upload from the UI side. prepareForVideoUploading checks for a Google account,
 * or asks the user to choose one. startUploadingVideoToYoutube then starts UploadService with the
 * account name, title, description and video URI, and shows a spinner dialog. UploadService later
 * calls back on the UI thread to close that dialog and, on success, to call uploadingFinished.
 * That method reports the video id and adds a link note. One shared instance is reached through
 * getSelf.
 */
package jalsanor.hamastars.ebook.Youtube;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class UploadVideoToYoutube {
    private static final String DEV = "UploadVideoToYoutube";

    /**
     * Holds the most recently constructed instance. Because the constructor also writes it,
     * getSelf returns an instance created with new as well as its own.
     */
    private static UploadVideoToYoutube uploadVideoToYoutube = null;

    private ProgressDialog youtubeVideoUploadingProgressDialog = null;

    public UploadVideoToYoutube() {
        uploadVideoToYoutube = this;
    }

    public static UploadVideoToYoutube getSelf() {
        if (uploadVideoToYoutube == null) {
            uploadVideoToYoutube = new UploadVideoToYoutube();
        }
        return uploadVideoToYoutube;
    }

    public void prepareForVideoUploading(Uri videoUri, String title, String description) {
        DebugMessage.functionLog(DEV, "prepareForVideoUploading");

        // Without an account, only the account chooser runs, and no upload is started by this
        // call.
        if (GoogleAccount.getSelf().checkGoogleAccountExsitence() == true) {
            GoogleAccount.googleCredential.setSelectedAccountName(GoogleAccount.googleAccountName);
            startUploadingVideoToYoutube(videoUri, title, description);
        }
        else {
            GoogleAccount.getSelf().chooseGoogleAccount();
        }
    }

    public void startUploadingVideoToYoutube(Uri videoUri, String title, String description) {
        DebugMessage.functionLog(DEV, "startUploadingVideoToYoutube");

        // These extra keys must match those read by UploadService.onHandleIntent.
        Intent uploadIntent = new Intent(GlobalSetting.currentActivity, UploadService.class);

        uploadIntent.putExtra("accountName", GoogleAccount.googleAccountName);
        uploadIntent.putExtra("title", title);
        uploadIntent.putExtra("description", description);
        uploadIntent.setData(videoUri);
        GlobalSetting.currentActivity.startService(uploadIntent);

        // Shown right after the service starts. The service dismisses it through
        // closeYoutubeVideoUploadingProgressDialog once an attempt finishes.
        initialYoutubeVideoUploadingProgressDialog();
    }

    private void initialYoutubeVideoUploadingProgressDialog() {
        youtubeVideoUploadingProgressDialog = new ProgressDialog(GlobalSetting.currentActivity);
        youtubeVideoUploadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        youtubeVideoUploadingProgressDialog.setTitle(Utility.getString("youtube", "Youtube"));
        youtubeVideoUploadingProgressDialog.setMessage(Utility.getString("dataUploadPleaseWaitMSg","上傳數據中，請稍候！"));
        youtubeVideoUploadingProgressDialog.setIndeterminate(false);
        // The user can dismiss the dialog, but nothing here stops the running service.
        youtubeVideoUploadingProgressDialog.setCancelable(true);
        youtubeVideoUploadingProgressDialog.show();
    }

    public void closeYoutubeVideoUploadingProgressDialog() {
        // Guards a close call made before any dialog was ever created.
        if (youtubeVideoUploadingProgressDialog != null) {
            youtubeVideoUploadingProgressDialog.dismiss();
        }
    }

    public void uploadingFinished(String videoID) {
        showUploadingFinishedDialog(videoID);
        // Places a hyperlink note carrying the video id at coordinates 0, 0 of the image section.
        Main.controller.imageSection.addYoutubeHyperLinkObjectNote(0, 0, videoID);
    }

    private void showUploadingFinishedDialog(String videoID) {
        // 初始化 AlertDialog.Builder
        AlertDialog.Builder dialog = new AlertDialog.Builder(GlobalSetting.currentActivity);

        // 設定對話盒標題
        dialog.setTitle("上傳完畢");

        // 設定對話盒訊息文字
        dialog.setMessage("影片ID: " + videoID);

        // 設定確定按鈕文字
        dialog.setPositiveButton("ok", null);

        // 顯示對話盒
        dialog.show();
    }
}
