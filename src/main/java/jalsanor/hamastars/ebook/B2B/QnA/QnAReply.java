/*
 * Builds one reply row of a Q&A post and acts on taps on its attachment. The constructor lays out
 * a fixed view tree: a square portrait button, a gap, and a column holding the user badge, name,
 * date and message. setData then fills it from a string map and decides whether the portrait shows
 * a file-type icon, a cover fetched over the network on a worker thread, or nothing. A tap either
 * opens an image viewer over the replies in the owning post's replyViewList that have both a file
 * and a cover, or hands this reply's file to the system download manager.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.B2B.LocalUtility;
import jalsanor.hamastars.ebook.ImageViewer.ImageViewer;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.RoundedRect;

/**
 * The lint check is suppressed because there is no (Context, AttributeSet) constructor, so this
 * view can only be built in code.
 */
@SuppressLint("ViewConstructor")
public class QnAReply extends RelativeLayout {
	private String TAG = "QnAReply";

	private Context context = null;
	/**
	 * Owning post; its replyViewList is read on click to gather sibling replies' postFile and
	 * coverPath, so that list must hold these reply views.
	 */
	private QnAPost qnaPost = null;

	private LinearLayout mainLayout = null;

	// scale
	private float scaledRatio = 1;

	/**
	 * An empty string means no cover. The click handler branches on it and sibling replies read it
	 * directly, so setData turns a missing cover into "" rather than null.
	 */
	private String coverPath = "";

	private String postFile = "";

	/**
	 * Written by the loader thread and read by the UI runnable that is posted after the write.
	 */
	private Bitmap portraitBitmap = null;
	private RelativeLayout portraitButton = null;
	private View portraitAndContentGap = null;
	private LinearLayout contentLayout = null;

	private FrameLayout userNameAndCreateDateLayout = null;
	private TextView userName = null;
    private RoundedRect userIDBackground = null;
	private TextView userID = null;

	private TextView createDate = null;

	private TextView message = null;

	public QnAReply(Context ctx, QnAPost post) {
		super(ctx);
		context = ctx;
		qnaPost = post;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mainLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		portraitButton = new RelativeLayout(context);
		LinearLayout.LayoutParams linearLayoutParams;
		// Tablets get a portrait twice the phone size: with a ratio of 1.5 that is 150 px square,
		// against 75 px.
		if (Config.isTablet(context)) {
			linearLayoutParams = new LinearLayout.LayoutParams(
					(int) (100 * scaledRatio), (int) (100 * scaledRatio));
		} else {
			linearLayoutParams = new LinearLayout.LayoutParams(
					(int) (50 * scaledRatio), (int) (50 * scaledRatio));
		}
		portraitButton.setOnClickListener(portraitButtonClick);
		mainLayout.addView(portraitButton, linearLayoutParams);

		portraitAndContentGap = new View(context);
		// The gap is only a horizontal spacer between portrait and text, and it is shown or hidden
		// together with the portrait.
		linearLayoutParams = new LinearLayout.LayoutParams(
				(int) (10 * scaledRatio), 1);
		mainLayout.addView(portraitAndContentGap, linearLayoutParams);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(
				contentLayout,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		userNameAndCreateDateLayout = new FrameLayout(context);
		linearLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.bottomMargin = (int) (10 * scaledRatio);
		userNameAndCreateDateLayout.setLayoutParams(linearLayoutParams);
		contentLayout.addView(userNameAndCreateDateLayout);

        // The name row is pinned bottom-left and the date bottom-right inside the same
        // FrameLayout, so they share one line without a horizontal layout.
        userLayout = new LinearLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        userNameAndCreateDateLayout.addView(userLayout, frameLayoutParams);

        userIDBackground = new RoundedRect(context, 5 * scaledRatio);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l2.rightMargin = (int) (5 * scaledRatio);
        userLayout.addView(userIDBackground, l2);

        userID = new TextView(context);
        userID.setTextColor(Color.WHITE);
        userID.setTextSize(20);


        // The ID sits inside the rounded background with scaled 3 px side margins, which matches
        // the 6 scaled px added to the badge width in setData.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.leftMargin = (int) (3 * scaledRatio);
        l.rightMargin = (int) (3 * scaledRatio);
        userIDBackground.addView(userID, l);

        userName = new TextView(context);
        userName.setTextColor(Color.parseColor("#377cab"));
        userName.setTextSize(20);
        userName.setSingleLine();
        userLayout.addView(userName);

		createDate = new TextView(context);
		createDate.setTextColor(Color.parseColor("#377cab"));
		createDate.setTextSize(12);
		FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayoutParams1.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		userNameAndCreateDateLayout.addView(createDate, frameLayoutParams1);

		message = new TextView(context);
		message.setTextColor(0xff4d4d4d);
		message.setTextSize(17);
		linearLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.bottomMargin = (int) (30 * scaledRatio);
		message.setLayoutParams(linearLayoutParams);
		contentLayout.addView(message);
	}

    /**
     * Row holding the ID badge and the user name; assigned in the constructor.
     */
    private LinearLayout userLayout;

	/**
	 * The map must hold a non-null "message" value, because it is dereferenced; other keys may be
	 * absent. When a cover URL is given, the context must be an Activity, because the loaded image
	 * is posted with runOnUiThread.
	 */
	public void setData(HashMap<String, String> data) {
		userID.setText(data.get("userID"));
        userIDBackground.setColor(LocalUtility.getUserTypeColor(data.get("userType")));
        // measure(0, 0) passes UNSPECIFIED specs and gives the text's natural size before layout,
        // so the badge can be sized now: a 60 px wide ID with ratio 2 gives a 72 px badge.
        userID.measure(0, 0);
        userIDBackground.setSize(userID.getMeasuredWidth() + (int) (6 * scaledRatio), userID.getMeasuredHeight());
		userName.setText(data.get("userName"));
		createDate.setText(data.get("createDate"));
		coverPath = data.get("cover");
		if (coverPath == null) {
			coverPath = "";
		}

		// Line breaks arrive as the marker "[br]", so "a[br]b" shows as two lines.
		message.setText(data.get("message").replace("[br]", "\n"));
		postFile = data.get("postFile");
		if (postFile != null && !postFile.equals("")) {
			// With no cover, a bundled icon chosen by the file's extension is shown at once, with
			// no network access.
			if (coverPath == null || coverPath.equals("")) {
				portraitAndContentGap.setVisibility(VISIBLE);
				portraitButton.setVisibility(VISIBLE);
				portraitButton
						.setBackground(new BitmapDrawable(
								null,
								LocalUtility.importedFileCover(ImportingBookOperation
										.getExtension(postFile))));
			} else {
				try {
					// The stored coverPath keeps the decoded value, which the viewer later
					// receives. The &amp; unescape applies only to the copy that is fetched. UTF-8
					// is always supported, so the catch is never reached.
					coverPath = URLDecoder.decode(coverPath, "UTF-8");
				} catch (UnsupportedEncodingException e) {

				}
				final String newCoverPath = coverPath.replace("&amp;", "&");
				// load the cover in the background, then show it on the UI thread
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// The fetch runs off the UI thread, because Android rejects network access
						// on the main thread. Failures are only logged and leave the portrait as
						// it was.
						try {
							URL profileURL;
							profileURL = new URL(newCoverPath);
							InputStream coverStream = (InputStream) profileURL
									.getContent();
							try {
								portraitBitmap = BitmapFactory
										.decodeStream(coverStream);
							} finally {
								// The finally block closes the stream even when decoding throws.
								coverStream.close();
							}

							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Visibility is restored here because an earlier setData call
									// with no file may have set both views to GONE.
									portraitAndContentGap.setVisibility(VISIBLE);
									portraitButton.setVisibility(VISIBLE);
									portraitButton
											.setBackground(new BitmapDrawable(
													null, portraitBitmap));
								}
							});
						} catch (MalformedURLException e) {
							DebugMessage.errorLog(TAG, "setData",
									"MalformedURLException: " + e.toString());
						} catch (IOException e) {
							DebugMessage.errorLog(TAG, "setData",
									"IOException: " + e.toString());
						}
					}
				});
				t.start();

			}
		} else {
			// With no attachment, hiding both views lets the content column start at the row's
			// left edge.
			portraitButton.setVisibility(GONE);
			portraitAndContentGap.setVisibility(GONE);
		}
	}

	private OnClickListener portraitButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A non-empty cover means there is media to preview; otherwise the file is downloaded.
			if (!coverPath.equals("")) {
				ArrayList<String> fileList = null;
				ArrayList<String> coverList = null;
				String extension;
				int currentPage = 0;
				int page = 0;
				fileList = new ArrayList<String>();
				coverList = new ArrayList<String>();
				// Only replies with both a file and a cover become viewer pages, and page counts
				// only those, so currentPage is this reply's index in the filtered list. For
				// replies A (file and cover), B (no file) and C (file and cover), tapping C gives
				// page 1. If two replies share the same file, the later one sets the page.
				for (int i = 0; i < qnaPost.replyViewList.size(); i++) {
					if (qnaPost.replyViewList.get(i).postFile != null
							&& !qnaPost.replyViewList.get(i).postFile.equals("")
							&& !qnaPost.replyViewList.get(i).coverPath.equals("")) {
						extension = ImportingBookOperation
								.getExtension(qnaPost.replyViewList.get(i).postFile);
						// Videos are previewed through their cover image; other files are shown
						// from the file URL itself.
						if (extension.equals("mov") || extension.equals("mp4")) {
							coverList
									.add(qnaPost.replyViewList.get(i).coverPath);
						} else {
							coverList
									.add(qnaPost.replyViewList.get(i).postFile);
						}
						fileList.add(qnaPost.replyViewList.get(i).postFile);
						if (qnaPost.replyViewList.get(i).postFile
								.equals(postFile))
							currentPage = page;
						page++;
					}
				}
				Intent intent = new Intent(context, ImageViewer.class);
				intent.putExtra("isCyclePage", false);
				intent.putExtra("isInstantDownload", true);
				intent.putExtra("currentPage", currentPage);
				intent.putStringArrayListExtra("fileList", fileList);
				intent.putStringArrayListExtra("coverList", coverList);
				context.startActivity(intent);
			} else {
				String filename = "";
				// The file name is the last path segment with any query dropped: ".../x/a
				// b.pdf?t=1" gives "a b.pdf".
				if (postFile.contains("?")) {
					filename = postFile.substring(0, postFile.indexOf("?"));
					filename = filename.substring(filename.lastIndexOf("/") + 1);
				} else {
					filename = postFile.substring(postFile.lastIndexOf("/") + 1);
				}
				String downloadURL = "";
				try {
					String encodeFilename = URLEncoder.encode(filename, "utf-8").replace("+", "%20");
					// Only the name is encoded, with a space written as "%20", so "a
					// b.pdf" becomes "a%20b.pdf". The file is still saved under the unencoded name.
					downloadURL = postFile.replace(filename, encodeFilename);
				} catch (UnsupportedEncodingException e) {
					DebugMessage.errorLog(TAG, "portraitButtonClick", "UnsupportedEncodingException: " + e.toString());
				}
				Uri source = Uri.parse(downloadURL);

				DownloadManager.Request request = new DownloadManager.Request(source);

				request.setDescription(Utility.getString("downloadingMsg","下載中..."));
				request.setTitle(filename);

				// These two request options exist only from API 11; the notification stays visible
				// after the download completes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				}
				// The file is saved in the public Downloads folder under the unencoded name.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

				DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				manager.enqueue(request);
				Toast.makeText(context, Utility.getString("downloadingNotification","下載中, 請至設備通知列觀看下載進度"), Toast.LENGTH_LONG).show();
			}
		}
	};
}
