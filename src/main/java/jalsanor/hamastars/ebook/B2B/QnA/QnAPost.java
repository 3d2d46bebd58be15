/*
 * Builds one question-and-answer post card as a RelativeLayout. A nine-piece bitmap frame holds,
 * in its centre cell, a portrait/attachment button, a user ID badge, the name, the date, the
 * message, the reply controls and a collapsible list of reply views. The constructor must run
 * buildBg before buildContent, because the content is placed inside the frame's centre piece, and
 * then setSize stretches the frame's middle column to the post width. setMainPost fills the card
 * from a string map and chooses the portrait source, and addReplies appends reply views that
 * showHideReply collapses or expands. Tapping the portrait either opens ImageViewer over every
 * post with a cover or queues a system download of the attached file.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.B2B.LocalUtility;
import jalsanor.hamastars.ebook.ImageViewer.ImageViewer;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.RoundedRect;

public class QnAPost extends RelativeLayout {
    private static final String TAG = "QnAPost";
    private Context context = null;
    /**
     * Asset folder, relative to the assets root, for the frame pieces and the fold/unfold icons;
     * "bg" and a file name are appended to it.
     */
    private String imageFolderPath = "B2B" + File.separator + "QnA" + File.separator + "post" + File.separator;
    private LinearLayout mainLayout = null;
    private QnA qna = null;
    /**
     * Reference to this card for the anonymous listeners below, where `this` would mean the
     * listener instead.
     */
    private QnAPost qnaPost = null;
    /**
     * Full card width in pixels, recomputed by setSize from the current screen width.
     */
    private int postWidth = 0;
    private int[] screenSize = null;
    /**
     * Device scale factor applied to every hard-coded pixel size and to the frame bitmaps; it must
     * be set before buildBg runs.
     */
    private float scaledRatio = 1.0f;

    /**
     * Identifier of the post, read from the "blessID" key and handed to the new-reply view when
     * the reply button is pressed.
     */
    public String blessID = "";
    /**
     * Attachment URL of the post; an empty string means the post has no attachment and the
     * portrait is hidden. Other cards read it when building the ImageViewer list.
     */
    private String postFile = "";
    /**
     * Cover image URL, URL-decoded in setMainPost. A non-empty value makes a portrait tap open the
     * image viewer instead of starting a download.
     */
    private String coverPath = "";
    private HashMap<String, String> mainPost = null;

    /**
     * Reply views in the order they were added. It stays null until the first addReplies call, and
     * its size drives the reply count label.
     */
    public ArrayList<QnAReply> replyViewList = null;

    /**
     * Vertical stack of three horizontal rows, each made of a left, middle and right background
     * piece, forming a stretchable frame.
     */
    private LinearLayout bgLayout = null;
    private RelativeLayout bgUpLeft = null;
    private RelativeLayout bgUpMiddle = null;
    private RelativeLayout bgUpRight = null;
    private RelativeLayout bgMiddleLeft = null;
    private RelativeLayout bgMiddleMiddle = null;
    private RelativeLayout bgMiddleRight = null;
    private RelativeLayout bgDownLeft = null;
    private RelativeLayout bgDownMiddle = null;
    private RelativeLayout bgDownRight = null;

    private LinearLayout contentLayout = null;
    private View portraitAndContentGap = null;
    private Bitmap portraitBitmap = null;
    private RelativeLayout portraitButton = null;
    private TextView createDate = null;
    private LinearLayout userLayout = null;
    private RoundedRect userIDBackground = null;
    private TextView userID = null;
    private TextView userName = null;
    private View contentSeperateLine = null;
    private TextView message = null;

    private LinearLayout replyAreaLayout = null;
    private QnAReplyButton replyButton = null;
    private RelativeLayout collapseButton = null;
    private RelativeLayout unfoldButton = null;
    private TextView replyNumberText = null;
    private View replySeperateLine = null;

    /**
     * Only the height entry is used: the fold/unfold icons are 60% of it, so with scaledRatio 2
     * they are (int)(30*0.6*2) = 36 pixels square.
     */
    private static final int[] BUTTON_SIZE = {75, 30};
    /**
     * Gap between the portrait and the text column, before the device-type ratio is applied in
     * setSize.
     */
    private static final int SIDE_GAP = 28;
    /**
     * Space kept to the right of the reply count label.
     */
    private static final int BUTTON_GAP = 4;

    public QnAPost(Context context, QnA qna) {
        super(context);
        this.context = context;
        this.qna = qna;
        qnaPost = this;

        // Needs to be computed first, because buildBg and buildContent size views with it.
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        // The frame must exist before buildContent, which adds mainLayout into bgMiddleMiddle.
        buildBg();
        buildContent();
        // Runs last because it writes into the layout params of views created by both builders.
        setSize();
    }

    public void setSize() {
        // The screen size is read again on each call, so a call from showHideReply uses the width
        // at that moment.
        screenSize = Utility.getScreenSize(context);

        // The card takes 991/1024 of the screen width; for example a 1024-pixel screen gives 991
        // and a 2048-pixel screen gives 1982.
        postWidth = screenSize[0]*991/1024;

        float tempRatio = 1.0f;
        int viewSize = 0;

        // Tablets get a 152-unit portrait and the full side gap; phones get 75 units and half the
        // gap. For example, a phone with scaledRatio 1.5 gets a 112-pixel portrait and a 21-pixel
        // gap.
        if (Config.isTablet(context)) {
            tempRatio = 1.0f;
            viewSize = (int)(152.0f*scaledRatio);
        }
        else {
            tempRatio = 0.5f;
            viewSize = (int)(75.0f*scaledRatio);
        }

        LinearLayout.LayoutParams portraitButtonParams = new LinearLayout.LayoutParams(viewSize, viewSize);
        portraitButton.setLayoutParams(portraitButtonParams);

        LinearLayout.LayoutParams portraitAndContentGapParams =
                new LinearLayout.LayoutParams((int)(SIDE_GAP*scaledRatio*tempRatio), 1);
        portraitAndContentGap.setLayoutParams(portraitAndContentGapParams);

        // middle column of each background row fills the width left by the two edge pieces
        int realSize = 0;
        realSize = bgUpLeft.getLayoutParams().width + bgUpRight.getLayoutParams().width;
        LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams)bgUpMiddle.getLayoutParams();
        // Mutates the existing LayoutParams object in place. For example, a 991-pixel card with
        // 20-pixel corners on each side gives a 951-pixel middle piece.
        tempParams.width = postWidth - realSize;
        realSize = bgDownLeft.getLayoutParams().width + bgDownRight.getLayoutParams().width;
        tempParams = (LinearLayout.LayoutParams)bgDownMiddle.getLayoutParams();
        tempParams.width = postWidth - realSize;
        realSize = bgMiddleLeft.getLayoutParams().width + bgMiddleRight.getLayoutParams().width;
        tempParams = (LinearLayout.LayoutParams)bgMiddleMiddle.getLayoutParams();
        // The centre row is set the same way, so mainLayout, which fills bgMiddleMiddle, gets the
        // card width minus the frame borders.
        tempParams.width = postWidth - realSize;
    }

    private void buildContent() {
        LinearLayout.LayoutParams tempParams;

        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The whole content tree lives in the frame's centre cell; since the side pieces of that
        // row match its height, the frame grows with the content.
        bgMiddleMiddle.addView(mainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Horizontal row: portrait button, gap, then a vertical column with the user line, the
        // date, a divider and the message.
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(contentLayout, tempParams);

        portraitButton = new RelativeLayout(context);
        // The portrait's size and background are set later, in setSize and setMainPost.
        portraitButton.setOnClickListener(portraitButtonClick);
        contentLayout.addView(portraitButton);

        portraitAndContentGap = new View(context);
        contentLayout.addView(portraitAndContentGap);

        LinearLayout contentRightFrameLayout = new LinearLayout(context);
        contentRightFrameLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(contentRightFrameLayout);

        userLayout = new LinearLayout(context);
        userLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentRightFrameLayout.addView(userLayout);

        // Rounded badge behind the user ID with a corner radius of 5*scaledRatio; it is sized to
        // the text in setMainPost.
        userIDBackground = new RoundedRect(context, 5*scaledRatio);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tempParams.rightMargin = (int)(5*scaledRatio);
        userLayout.addView(userIDBackground, tempParams);

        userID = new TextView(context);
        userID.setTextColor(Color.WHITE);
        userID.setTextSize(22.0f);
        RelativeLayout.LayoutParams tempRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Three units of margin on each side match the 6-unit padding added to the badge width in
        // setMainPost.
        tempRelativeParams.leftMargin = (int)(3*scaledRatio);
        tempRelativeParams.rightMargin = (int)(3*scaledRatio);
        userIDBackground.addView(userID, tempRelativeParams);

        userName = new TextView(context);
        userName.setTextColor(Color.parseColor("#377cab"));
        userName.setTextSize(22.0f);
        userName.setSingleLine();
        userLayout.addView(userName);

        createDate = new TextView(context);
        createDate.setTextColor(Color.parseColor("#377cab"));
        createDate.setTextSize(12.0f);
        contentRightFrameLayout.addView(createDate);

        contentSeperateLine = new View(context);
        contentSeperateLine.setBackgroundColor(0xffb4b4b4);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(1*scaledRatio));
        tempParams.topMargin = (int)(5*scaledRatio);
        tempParams.bottomMargin = (int)(8*scaledRatio);
        contentRightFrameLayout.addView(contentSeperateLine, tempParams);

        message = new TextView(context);
        message.setTextColor(0xff4d4d4d);
        message.setTextSize(17.0f);
        contentRightFrameLayout.addView(message);

        View tempView;
        tempView = new View(context);
        // A thin spacer, 2*scaledRatio tall, between the post content and the reply controls.
        tempView.setLayoutParams(new LinearLayout.LayoutParams(1, (int)(2*scaledRatio)));
        mainLayout.addView(tempView);

        // The FrameLayout overlays two children: the count label and fold icons pinned to the
        // bottom right, and the reply button centred horizontally.
        FrameLayout replyLayout = new FrameLayout(context);
        tempParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tempParams.topMargin = (int)(10*scaledRatio);
        mainLayout.addView(replyLayout, tempParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        FrameLayout.LayoutParams tempFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tempFrameParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        replyLayout.addView(buttonLayout, tempFrameParams);

        replyNumberText = new TextView(context);
        replyNumberText.setTextSize(16.0f);
        replyNumberText.setTextColor(Color.parseColor("#3e7297"));
        // The count label also toggles the reply list, just like the fold icons.
        replyNumberText.setOnClickListener(showHideReplyButtonClick);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tempParams.rightMargin = (int)(BUTTON_GAP*scaledRatio);
        buttonLayout.addView(replyNumberText, tempParams);

        replyButton = new QnAReplyButton(context);
        replyButton.getTextView().setText(Utility.getString("message","留言"));
        replyButton.getTextView().setTextColor(Color.parseColor("#3e7297"));
        replyButton.setOnClickListener(replyButtonClick);
        tempFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        tempFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
        replyLayout.addView(replyButton, tempFrameParams);

        //-- show hide reply button

        RelativeLayout showHideReplyButtonLayout = new RelativeLayout(context);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tempParams.gravity = Gravity.CENTER_VERTICAL;
        buttonLayout.addView(showHideReplyButtonLayout, tempParams);

        unfoldButton = new RelativeLayout(context);
        unfoldButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(imageFolderPath + "unfoldButton.png")));
        // Stays hidden until addReplies reveals it, so posts without replies show no fold control.
        unfoldButton.setVisibility(GONE);
        unfoldButton.setOnClickListener(showHideReplyButtonClick);
        RelativeLayout.LayoutParams showHideButtonParams = new RelativeLayout.LayoutParams(
                (int)(BUTTON_SIZE[1]*0.6*scaledRatio), (int)(BUTTON_SIZE[1]*0.6*scaledRatio));
        showHideReplyButtonLayout.addView(unfoldButton, showHideButtonParams);

        // Shown in place of the unfold icon while the reply list is expanded.
        collapseButton = new RelativeLayout(context);
        collapseButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(imageFolderPath + "collapseButton.png")));
        collapseButton.setVisibility(GONE);
        collapseButton.setOnClickListener(showHideReplyButtonClick);
        RelativeLayout.LayoutParams showHideButtonParams2 = new RelativeLayout.LayoutParams(
                (int)(BUTTON_SIZE[1]*0.6*scaledRatio), (int)(BUTTON_SIZE[1]*0.6*scaledRatio));
        showHideReplyButtonLayout.addView(collapseButton, showHideButtonParams2);

        replySeperateLine = new View(context);
        replySeperateLine.setBackgroundColor(0xffb4b4b4);
        // Divider between the post and its replies, visible only while the reply list is expanded.
        replySeperateLine.setVisibility(GONE);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(1*scaledRatio));
        tempParams.topMargin = (int)(8*scaledRatio);
        tempParams.bottomMargin = (int)(15*scaledRatio);
        mainLayout.addView(replySeperateLine, tempParams);

        // Container for QnAReply views added by addReplies; it starts collapsed.
        replyAreaLayout = new LinearLayout(context);
        replyAreaLayout.setOrientation(LinearLayout.VERTICAL);
        replyAreaLayout.setVisibility(GONE);
        tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(replyAreaLayout, tempParams);
    }

    private void buildBg() {
        // A local copy of the scale factor, used for every piece below.
        float scaledRatio = this.scaledRatio;

        bgLayout = new LinearLayout(context);
        bgLayout.setOrientation(LinearLayout.VERTICAL);
        addView(bgLayout, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout tempLine = new LinearLayout(context);
        tempLine.setOrientation(LinearLayout.HORIZONTAL);
        bgLayout.addView(tempLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams tempParams;

        Bitmap tempBitmap;
        // Pieces 01 to 09 fill the grid row by row, from the top left to the bottom right. The
        // corners keep their bitmap size times scaledRatio.
        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "01.png",
                Bitmap.Config.ARGB_8888);
        bgUpLeft = new RelativeLayout(context);
        bgUpLeft.setBackground(new BitmapDrawable(null, tempBitmap));
        tempParams = new LinearLayout.LayoutParams((int)(tempBitmap.getWidth()*scaledRatio),  (int)(tempBitmap.getHeight()*scaledRatio));
        bgUpLeft.setLayoutParams(tempParams);
        tempLine.addView(bgUpLeft);

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "02.png",
                Bitmap.Config.ARGB_8888);
        bgUpMiddle = new RelativeLayout(context);
        bgUpMiddle.setBackground(new BitmapDrawable(null, tempBitmap));
        // A width of 0 is a placeholder; setSize stretches the middle pieces to the remaining
        // width.
        tempParams = new LinearLayout.LayoutParams(0, (int)(tempBitmap.getHeight()*scaledRatio));
        bgUpMiddle.setLayoutParams(tempParams);
        tempLine.addView(bgUpMiddle);

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "03.png",
                Bitmap.Config.ARGB_8888);
        bgUpRight = new RelativeLayout(context);
        bgUpRight.setBackground(new BitmapDrawable(null, tempBitmap));
        tempParams = new LinearLayout.LayoutParams((int)(tempBitmap.getWidth()*scaledRatio),  (int)(tempBitmap.getHeight()*scaledRatio));
        bgUpRight.setLayoutParams(tempParams);
        tempLine.addView(bgUpRight);

        tempLine = new LinearLayout(context);
        tempLine.setOrientation(LinearLayout.HORIZONTAL);
        bgLayout.addView(tempLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "04.png",
                Bitmap.Config.ARGB_8888);
        bgMiddleLeft = new RelativeLayout(context);
        bgMiddleLeft.setBackground(new BitmapDrawable(null, tempBitmap));
        // The side pieces of the centre row match the row height, so they stretch vertically with
        // the content in bgMiddleMiddle.
        tempParams = new LinearLayout.LayoutParams((int)(tempBitmap.getWidth()*scaledRatio), LinearLayout.LayoutParams.MATCH_PARENT);
        bgMiddleLeft.setLayoutParams(tempParams);
        tempLine.addView(bgMiddleLeft);

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "05.png",
                Bitmap.Config.ARGB_8888);
        bgMiddleMiddle = new RelativeLayout(context);
        bgMiddleMiddle.setBackground(new BitmapDrawable(null, tempBitmap));
        // The height wraps mainLayout, so the card is as tall as its content plus the top and
        // bottom rows.
        tempParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        bgMiddleMiddle.setLayoutParams(tempParams);
        tempLine.addView(bgMiddleMiddle);

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "06.png",
                Bitmap.Config.ARGB_8888);
        bgMiddleRight = new RelativeLayout(context);
        bgMiddleRight.setBackground(new BitmapDrawable(null, tempBitmap));
        tempParams = new LinearLayout.LayoutParams((int)(tempBitmap.getWidth()*scaledRatio), LinearLayout.LayoutParams.MATCH_PARENT);
        bgMiddleRight.setLayoutParams(tempParams);
        tempLine.addView(bgMiddleRight);

        tempLine = new LinearLayout(context);
        tempLine.setOrientation(LinearLayout.HORIZONTAL);
        bgLayout.addView(tempLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "07.png",
                Bitmap.Config.ARGB_8888);
        bgDownLeft = new RelativeLayout(context);
        bgDownLeft.setBackground(new BitmapDrawable(null, tempBitmap));
        tempParams = new LinearLayout.LayoutParams((int)(tempBitmap.getWidth()*scaledRatio),  (int)(tempBitmap.getHeight()*scaledRatio));
        bgDownLeft.setLayoutParams(tempParams);
        tempLine.addView(bgDownLeft);

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "08.png",
                Bitmap.Config.ARGB_8888);
        bgDownMiddle = new RelativeLayout(context);
        bgDownMiddle.setBackground(new BitmapDrawable(null, tempBitmap));
        tempParams = new LinearLayout.LayoutParams(0, (int)(tempBitmap.getHeight()*scaledRatio));
        bgDownMiddle.setLayoutParams(tempParams);
        tempLine.addView(bgDownMiddle);

        tempBitmap = LoadAssetsImage.loadBitmap(imageFolderPath + "bg" + File.separator + "09.png",
                Bitmap.Config.ARGB_8888);
        bgDownRight = new RelativeLayout(context);
        bgDownRight.setBackground(new BitmapDrawable(null, tempBitmap));
        tempParams = new LinearLayout.LayoutParams((int)(tempBitmap.getWidth()*scaledRatio),  (int)(tempBitmap.getHeight()*scaledRatio));
        bgDownRight.setLayoutParams(tempParams);
        tempLine.addView(bgDownRight);
    }

    private View.OnClickListener showHideReplyButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing false makes every tap a toggle instead of a forced expand.
            showHideReply(false);
        }
    };

    /**
     * With true, the reply list is always expanded. With false, it switches based on whether
     * replyAreaLayout is visible now, and the fold icon and divider are swapped to match.
     */
    public void showHideReply(boolean isForceToShow) {
        if (isForceToShow) {
            unfoldButton.setVisibility(GONE);
            collapseButton.setVisibility(VISIBLE);
            replySeperateLine.setVisibility(VISIBLE);
            replyAreaLayout.setVisibility(VISIBLE);
        }
        else {
            if (replyAreaLayout.getVisibility() == VISIBLE) {
                unfoldButton.setVisibility(VISIBLE);
                collapseButton.setVisibility(GONE);
                replySeperateLine.setVisibility(GONE);
                replyAreaLayout.setVisibility(GONE);
            }
            else {
                unfoldButton.setVisibility(GONE);
                collapseButton.setVisibility(VISIBLE);
                replySeperateLine.setVisibility(VISIBLE);
                replyAreaLayout.setVisibility(VISIBLE);
            }
        }
        // Recomputes the card width and the widths of the frame's middle pieces after the
        // visibility change.
        setSize();
    }

    private View.OnClickListener replyButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One new-reply view is created lazily and stored on qna, filling its base layout.
            // Later taps from any card reuse that instance and only call show().
            if (qna.qnaNewPostView == null) {
                qna.qnaNewPostView = new QnANewPostView(context, qna, qnaPost, blessID);
                qna.baseLayout.addView(qna.qnaNewPostView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            qna.qnaNewPostView.show();
        }
    };
    //------------------------------------------------------------------------------------ UI end

    public void setMainPost(HashMap<String, String> post) {
        this.mainPost = post;
        // Expects the map to hold "postFile" and "message" as non-null strings, since equals and
        // replace are called on them directly.
        blessID = mainPost.get("blessID");
        postFile = post.get("postFile");
        coverPath = post.get("cover");

        // No attachment: the portrait and its gap are removed from the layout and the text column
        // moves to the left edge.
        if (postFile.equals("")) {
            portraitButton.setVisibility(GONE);
            portraitAndContentGap.setVisibility(GONE);
        }
        else if (coverPath != null && !coverPath.equals("")) {
            try {
                // If decoding fails, coverPath keeps its raw value. The decoded value is stored in
                // the field that portrait taps and other cards read.
                coverPath = URLDecoder.decode(coverPath, "UTF-8");
            }
            catch (UnsupportedEncodingException ue) {
            }

            // HTML-escaped ampersands are turned back into "&" only in the copy used for fetching.
            final String newCoverPath = coverPath.replace("&amp;", "&");
            // load the cover image off the UI thread, then show it on the portrait button
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL imageURL = new URL(newCoverPath);
                        InputStream imageStream = (InputStream) imageURL.getContent();
                        try {
                            // The bitmap is decoded on the worker thread, stored in the field, and
                            // then used by the UI-thread runnable below.
                            portraitBitmap = BitmapFactory.decodeStream(imageStream);
                        }
                        finally {
                            imageStream.close();
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                portraitAndContentGap.setVisibility(VISIBLE);
                                portraitButton.setVisibility(VISIBLE);
                                portraitButton.setBackground(new BitmapDrawable(null, portraitBitmap));
                            }
                        });
                    }
                    catch (MalformedURLException me) {
                        // Fetch errors are only logged, so the portrait keeps whatever background
                        // it had before.
                        DebugMessage.errorLog(TAG, "setMainPost", "MalformedURLException: " + me.toString());
                    }
                    catch (IOException ie) {
                        DebugMessage.errorLog(TAG, "setMainPost", "IOException: " + ie.toString());
                    }
                }
            });
            downloadThread.start();
        }
        else {
            portraitAndContentGap.setVisibility(VISIBLE);
            portraitButton.setVisibility(VISIBLE);
            // An attachment without a cover shows a local placeholder chosen by the file
            // extension.
            portraitButton.setBackground(new BitmapDrawable(null, LocalUtility.importedFileCover(ImportingBookOperation.getExtension(postFile))));
        }

        createDate.setText(post.get("createDate"));
        userID.setText(post.get("userID"));
        userName.setText(post.get("userName"));
        userIDBackground.setColor(LocalUtility.getUserTypeColor(post.get("userType")));
        // Measuring with 0,0 (unspecified) gives the text's natural size before layout, so the
        // badge can be sized to the text plus 6*scaledRatio of padding.
        userID.measure(0, 0);
        userIDBackground.setSize(userID.getMeasuredWidth()+(int)(6*scaledRatio), userID.getMeasuredHeight());
        String messageStr = post.get("message");
        // Line breaks arrive as the "[br]" token and are converted to newlines for display.
        messageStr = messageStr.replace("[br]", "\n");
        message.setText(messageStr);
    }

    private View.OnClickListener portraitButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Posts with a cover open the image viewer; posts without one fall through to the
            // direct download below.
            if (coverPath != null && !coverPath.equals("")) {
                // show image in imageViewer, otherwise, download it directly
                int currentPage = 0;
                int j = 0;
                ArrayList<String> fileList = new ArrayList<String>();
                ArrayList<String> coverList = new ArrayList<String>();
                // Requires the context to be the QnA activity, whose list of cards supplies the
                // viewer's pages.
                List<QnAPost> qnaPosts = ((QnA) context).qnaPostViews;
                for (int i = 0; i < qnaPosts.size(); i++) {

                    // Only cards that have both an attachment and a cover become pages, so the
                    // page index counts only those cards.
                    if (qnaPosts.get(i).postFile.equals("") || qnaPosts.get(i).coverPath == null || qnaPosts.get(i).coverPath.equals(""))
                        continue;

                    String extension = ImportingBookOperation.getExtension(qnaPosts.get(i).postFile);
                    // Video attachments show their cover image in the viewer; any other attachment
                    // is shown as the image itself.
                    if (extension.equals("mov") || extension.equals("mp4")) {
                        coverList.add(qnaPosts.get(i).coverPath);
                    }
                    else
                        coverList.add(qnaPosts.get(i).postFile);

                    fileList.add(qnaPosts.get(i).postFile);

                    // For example, with cards A (no file), B and C, tapping C gives fileList [B,
                    // C] and currentPage 1. If two cards share the same postFile, the later one
                    // wins.
                    if (qnaPosts.get(i).postFile.equals(postFile)) {
                        currentPage = j;
                    }
                    j++;
                }

                Intent intent = new Intent(context, ImageViewer.class);
                intent.putExtra("isCyclePage", false);
                intent.putExtra("isInstantDownload", true);
                intent.putExtra("currentPage", currentPage);
                intent.putStringArrayListExtra("fileList", fileList);
                intent.putStringArrayListExtra("coverList", coverList);
                context.startActivity(intent);
                // Returns so that the download path below never runs for posts with a cover.
                return;
            }

            // download it
            String filename = "";
            // The file name is the last path segment with any query removed; for example "dir/a
            // b.pdf?t=1" gives "a b.pdf".
            if (postFile.contains("?")) {
                filename = postFile.substring(0, postFile.indexOf("?"));
                filename = filename.substring(filename.lastIndexOf("/") + 1);
            }
            else {
                filename = postFile.substring(postFile.lastIndexOf("/") + 1);
            }

            String noSpaceFileURL = "";
            try {
                // Only the file-name part is encoded and then swapped back into the full URL.
                // URLEncoder turns a space into "+", which is then changed to "%20", so "a b.pdf"
                // becomes "a%20b.pdf".
                noSpaceFileURL = URLEncoder.encode(filename, "utf-8").replace("+", "%20");
                // The encoded name replaces every occurrence of the raw name in the attachment
                // URL.
                noSpaceFileURL = postFile.replace(filename, noSpaceFileURL);
            }
            catch (UnsupportedEncodingException ue) {
               DebugMessage.errorLog(TAG, "portraitButtonClick", "UnsupportedEncodingException: " + ue.toString());
            }

            Uri Download_Uri = Uri.parse(noSpaceFileURL);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            // set downloading message
            request.setDescription(Utility.getString("downloadingMsg","下載中..."));
            request.setTitle(filename);

            // Media scanning and the completion notification are only requested when the platform
            // level is HONEYCOMB or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // set the local destination for the download file to a path
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            // get download service and enqueue file
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The system download service fetches the file in the background; this card gets no
            // callback on progress or failure.
            manager.enqueue(request);

            Toast.makeText(context, Utility.getString("downloadingNotification", "下載中, 請至設備通知列觀看下載進度"), Toast.LENGTH_LONG).show();
        }
    };

    public void addReplies(HashMap<String, String> post) {
        // Each reply gets its own QnAReply view, filled from its map and linked back to this card.
        QnAReply tempView = new QnAReply(context, qnaPost);
        tempView.setData(post);
        // The unfold icon appears with the first reply. The expanded or collapsed state is not
        // changed, so replies added while collapsed stay hidden until the user toggles.
        unfoldButton.setVisibility(VISIBLE);
        if (replyViewList == null) {
            replyViewList = new ArrayList<QnAReply> ();
        }
        replyViewList.add(tempView);
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (replyViewList.size() > 1) {
            // Every reply except the first is spaced 10*scaledRatio below the one before it.
            tempParams.topMargin = (int)(10*scaledRatio);
        }
        replyAreaLayout.addView(tempView, tempParams);
        // The label shows the count followed by the localized word; for example, after three calls
        // it starts with "3 ".
        replyNumberText.setText(Integer.toString(replyViewList.size()) + " " + Utility.getString("replies","則留言"));
    }
}
