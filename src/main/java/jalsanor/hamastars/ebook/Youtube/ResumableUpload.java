package jalsanor.hamastars.ebook.Youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Uploads one video to the signed-in user's channel with the YouTube Data API's resumable upload.
 */
public class ResumableUpload {
    private static final String DEV = "ResumableUpload";

    /**
     * Sends the video as an unlisted video with the given title and description and returns its
     * video id, or null when the upload fails. A failed sign-in asks Main (a local "RequestAuth"
     * broadcast inside the app) to let the user choose the account again.
     */
    public static String upload(YouTube youtube, InputStream fileInputStream, long fileSize, Uri mFileUri,
                                String path, Context context, String title, String description) {
        String functionName = "upload";

        VideoSnippet snippet = new VideoSnippet();
        snippet.setTitle(title);
        snippet.setDescription(description);
        VideoStatus status = new VideoStatus();
        status.setPrivacyStatus("unlisted");
        Video video = new Video();
        video.setSnippet(snippet);
        video.setStatus(status);

        String mimeType = context.getContentResolver().getType(mFileUri);
        InputStreamContent mediaContent = new InputStreamContent(mimeType != null ? mimeType : "video/*", fileInputStream);
        mediaContent.setLength(fileSize);

        try {
            YouTube.Videos.Insert insert =
                    youtube.videos().insert(Arrays.asList("snippet", "status"), video, mediaContent);
            MediaHttpUploader uploader = insert.getMediaHttpUploader();
            uploader.setDirectUploadEnabled(false);
            DebugMessage.informationLog(DEV, functionName, "uploading " + path + " (" + fileSize + " bytes)");
            Video uploaded = insert.execute();
            return uploaded.getId();
        } catch (GoogleAuthIOException e) {
            DebugMessage.errorLog(DEV, functionName, "GoogleAuthIOException = " + e.getMessage());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RequestAuth"));
        } catch (IOException e) {
            DebugMessage.errorLog(DEV, functionName, "IOException = " + e.getMessage());
        }
        return null;
    }
}
