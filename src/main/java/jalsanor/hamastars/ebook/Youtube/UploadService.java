/*
 * Uploads one video to YouTube per intent on the IntentService worker thread. onHandleIntent reads
 * the video URI, title, description and account name from the intent, builds an OAuth2 credential
 * and a YouTube client, then runs the retry loop. The loop calls tryUpload, which gets the file
 * size, opens an input stream, looks up the media DATA column and passes all of them to
 * ResumableUpload.upload. After each attempt the progress dialog and input view are closed on the
 * UI thread, and a non-null video id is also handed to the finished callback there. The title and
 * description fields are set per intent and read later by tryUpload.
 */
package jalsanor.hamastars.ebook.Youtube;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * An {@link IntentService} subclass for uploading videos in the background.
 */
public class UploadService extends IntentService {
    private static final String DEV = "UploadService";
    /**
     * With the post-increment check in the retry loop, this allows up to four upload attempts in
     * total and three sleeps between them.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Seconds, multiplied by 1000 when passed to sleepForMillis, so each pause between attempts is
     * 20000 ms.
     */
    private static final int UPLOAD_REATTEMPT_DELAY_SEC = 20;

    /**
     * Shared by the YouTube client that each onHandleIntent call builds.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Reset to 0 at the start of every retry loop, so one intent's count never carries over to the
     * next.
     */
    private int uploadAttemptCount;

    /**
     * Filled from each intent's extras before uploading and read by tryUpload, which passes them
     * on to ResumableUpload.upload.
     */
    private String title = null;
    private String description = null;

    private GoogleAccountCredential credential;

    public UploadService() {
        super("YTUploadService");
    }

    /**
     * Blocks the worker thread. An interrupt propagates out of the retry loop and ends it.
     */
    private static void sleepForMillis(int duration) throws InterruptedException {
        DebugMessage.informationLog(DEV, "zzz", "Sleeping for " + duration + " ms");
        Thread.sleep(duration);
        DebugMessage.informationLog(DEV, "zzz", "Sleeping for " + duration + " ms ... done");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String functionName = "onHandleIntent";
        DebugMessage.functionLog(DEV, functionName);

        Uri fileUri = intent.getData();

        // Stored on the instance rather than passed as arguments, so tryUpload can reach them
        // through the retry loop.
        title = intent.getExtras().getString("title");
        description = intent.getExtras().getString("description");

        String chosenAccountName = intent.getStringExtra("accountName");

        /**
         * 輸出影片存放位置
         */
        DebugMessage.informationLog(DEV, functionName, "影片位置 = " + FileOperation.getRealPathFromURI(GlobalSetting.currentActivity, fileUri));
        DebugMessage.informationLog(DEV, functionName, "帳戶 = " + chosenAccountName);

        // The credential is limited to GoogleAccount.SCOPES and is bound to the account named in
        // the intent.
        credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Lists.newArrayList(GoogleAccount.SCOPES));

        credential.setSelectedAccountName(chosenAccountName);
        credential.setBackOff(new ExponentialBackOff());

        String appName = Utility.getString("app_name", "eBookHub");

        // The client built here is reused for every retry of this intent.
        YouTube youtube =
                new YouTube.Builder(transport, jsonFactory, credential).setApplicationName(appName).build();

        // An interrupt during a retry sleep ends the handling of this intent quietly, with no
        // further attempts.
        try {
            tryUploadAndShowSelectableNotification(fileUri, youtube);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Attempts to upload the video.  If the upload fails, sleeps and retries the upload for up to a maximum
     * of MAX_RETRY times.
     */
    private void tryUploadAndShowSelectableNotification(final Uri mFileUri, final YouTube youtube) throws InterruptedException {
        String functionName = "tryUploadAndShowSelectableNotification";
        DebugMessage.functionLog(DEV, functionName);

        // Trace of a file that keeps failing: the count checks 0, 1 and 2 against MAX_RETRY and
        // sleeps each time, then checks 3, which is not less than 3, and the loop breaks after the
        // fourth attempt.
        uploadAttemptCount = 0;
        do {
            final String videoId = tryUpload(mFileUri, youtube);

            // Runs after every attempt, before the result is checked, so the dialog and input view
            // are dismissed even when a retry will follow.
            GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    UploadVideoToYoutube.getSelf().closeYoutubeVideoUploadingProgressDialog();
                    Main.controller.youtubeUploadInputView.close();
                }
            });

            // A non-null id ends the loop at once. The callback is posted to the UI thread because
            // it shows a dialog.
            if (videoId != null) {
                GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        UploadVideoToYoutube.getSelf().uploadingFinished(videoId);
                    }
                });
                return;
            }

            DebugMessage.errorLog(DEV, functionName, "Failed to upload " + mFileUri.toString());

            // The comparison uses the old value and the increment happens after it. A break leaves
            // the method with no callback, so nothing is posted on a final failure.
            if (uploadAttemptCount++ < MAX_RETRY) {
                sleepForMillis(UPLOAD_REATTEMPT_DELAY_SEC * 1000);
            } else {
                break;
            }
        } while  (true);
    }

    /**
     * Uploads the user-selected video to the user's YouTube channel and returns its video id,
     * or null if the file could not be found.
     */
    private String tryUpload(final Uri mFileUri, final YouTube youtube) {
        String functionName = "tryUpload";
        InputStream VideoInputStream = null;

        String videoId = null;
        Cursor cursor = null;
        try {
            // Opened only to read the total byte size, then closed at once. The content itself is
            // read through a separate stream.
            ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(mFileUri, "r");
            long fileSize = fileDescriptor.getStatSize();
            try {
                fileDescriptor.close();
            } catch (IOException e) {
            }
            VideoInputStream = getContentResolver().openInputStream(mFileUri);

            // Reads the DATA column of the first row and passes its value to the upload together
            // with the stream.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(mFileUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            videoId  = ResumableUpload.upload(youtube, VideoInputStream, fileSize, mFileUri, cursor.getString(column_index), getApplicationContext(), title, description);
        } catch (FileNotFoundException e) {
            DebugMessage.errorLog(DEV, functionName, "FileNotFoundException = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                if (VideoInputStream != null) {
                    VideoInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return videoId;
    }
}
