/*
 * A dialog-style view that collects a title and a description before a video upload. The
 * constructor builds the view tree once. The tree is a BasicDialogView whose content holds a
 * vertical column: a label, a one-line title field, a second label, a four-line description field,
 * and a centered row with confirm and cancel buttons. setSize rescales text and field sizes from
 * the dialog's measured size, and show clears both fields and brings the view to the front.
 * Confirm fills in default text for empty fields and passes the stored video URI, title and
 * description to UploadVideoToYoutube. Cancel and close hide the view.
 */
package jalsanor.hamastars.ebook.Youtube;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class YoutubeUploadInputView extends RelativeLayout {
    private static final String DEV = "YoutubeUploadInputView";

    private Context context = null;

    /**
     * Points to this view so the anonymous click listeners and close can refer to it. Set in the
     * constructor before build runs.
     */
    private YoutubeUploadInputView youtubeUploadInputView = null;

    /**
     * Set by setUploadedVideoUri and read when confirm is pressed. If it was never set, null is
     * passed on.
     */
    private Uri uploadedVideoUri = null;
    private String videoTitle = null;
    private String videoDescription = null;

    /**
     * Base sizes before scaling. setSize multiplies text sizes by index 0 and field sizes by index
     * 1 of the ratio from CheckDeviceLayout.scaledRatioOfView. For example, a ratio of 1.5 at
     * index 1 makes the title field 600 by 75.
     */
    private float textViewSize = 20f;

    private int titleEditTextHeight = 50;
    private int titleEditTextWidth = 400;

    private int descriptionEditTextHeight = 150;
    private int descriptionEditTextWidth = 400;

    private BasicDialogView dialogView = null;

    private TextView titleTextView = null;
    private CustomEditText titleEditText = null;

    private TextView descriptionTextView = null;
    private CustomEditText descriptionEditText = null;

    private BlackTextButton confirmBtn = null;
    private BlackTextButton cancelBtn = null;

    private LinearLayout contentLayout = null;
    private FrameLayout buttonCenterLayout = null;
    private LinearLayout okAndCancelButtonLayout = null;

    public YoutubeUploadInputView(Context context) {
        super(context);
        this.context = context;
        youtubeUploadInputView = this;
        build();
    }

    private void build() {
        DebugMessage.functionLog(DEV, "build");

        int buttonWidth = 70;

        // Clears any children so the tree is rebuilt from empty.
        removeAllViews();
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("pleaseEnterTheVideoDescription", "請輸入影片內容"));
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(dialogView, relativeLayoutParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(contentLayout, contentLayoutParams);

        titleTextView = new TextView(context);
        titleTextView.setText(Utility.getString("title", "標題"));
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(titleTextView, titleTextViewLayoutParams);

        titleEditText = new CustomEditText(context);
        titleEditText.setMaxLines(1);
        titleEditText.setTextSize(textViewSize);
        // The first size uses a ratio for a 1 by 1 reference. setSize replaces these params once
        // the dialog has been measured.
        LinearLayout.LayoutParams titleEditTextLayoutParams = new LinearLayout.LayoutParams((int) (titleEditTextWidth * CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f)[1]), (int) (titleEditTextHeight * CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f)[1]));
        contentLayout.addView(titleEditText, titleEditTextLayoutParams);

        descriptionTextView = new TextView(context);
        descriptionTextView.setText(Utility.getString("description", "描述"));
        descriptionTextView.setTextColor(Color.BLACK);
        descriptionTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams descriptionTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(descriptionTextView, descriptionTextViewLayoutParams);

        descriptionEditText = new CustomEditText(context);
        // Four fixed lines, with text starting at the top, so the field reads as a multi-line box
        // rather than a centered single line.
        descriptionEditText.setLines(4);
        descriptionEditText.setGravity(Gravity.TOP);
        descriptionEditText.setTextSize(textViewSize);
        LinearLayout.LayoutParams descriptionEditTextLayoutParams = new LinearLayout.LayoutParams((int) (descriptionEditTextWidth * CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f)[1]), (int) (descriptionEditTextHeight * CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f)[1]));
        contentLayout.addView(descriptionEditText, descriptionEditTextLayoutParams);

        buttonCenterLayout = new FrameLayout(context);
        // The params variable is reused with full width. That lets the inner button row center
        // horizontally within it.
        contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonCenterLayout, contentLayoutParams);

        okAndCancelButtonLayout = new LinearLayout(context);
        FrameLayout.LayoutParams okAndCancelButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        okAndCancelButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonCenterLayout.addView(okAndCancelButtonLayout, okAndCancelButtonLayoutParams);

        confirmBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        // A placeholder parent size of 1 by 1. It is replaced with the real dialog size after
        // calculateNonScaledSize runs.
        confirmBtn.setParentSize(1, 1);
        confirmBtn.setParentBoundedSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        confirmBtn.setButtonWidth(buttonWidth);
        okAndCancelButtonLayout.addView(confirmBtn);

        cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cancelBtn.setButtonWidth(buttonWidth);
        okAndCancelButtonLayout.addView(cancelBtn);

        // Must run before getDialogWidth and getDialogHeight are read below and again inside
        // setSize.
        dialogView.calculateNonScaledSize();

        confirmBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());

        // Sizing happens only after every child and the real parent sizes are in place, because
        // setSize touches all of them.
        setSize();

        confirmBtn.setOnClickListener(confirmBtnListener);
        cancelBtn.setOnClickListener(cancelBtnListener);

    }

    public void show() {
        // Clears input left over from the last time the view was shown.
        titleEditText.setText("");
        descriptionEditText.setText("");

        setVisibility(VISIBLE);
        bringToFront();
    }

    public void setSize() {
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);

        // The size is cast to int, so fractions are dropped. For example, 20 times 1.37 is 27.4,
        // which becomes 27.
        titleTextView.setTextSize((int)(textViewSize * scaledRatio[0]));

        LinearLayout.LayoutParams titleEditTextLayoutParams = new LinearLayout.LayoutParams((int) (titleEditTextWidth * scaledRatio[1]), (int) (titleEditTextHeight * scaledRatio[1]));
        titleEditText.setTextSize((int)(textViewSize * scaledRatio[0]));
        titleEditText.setLayoutParams(titleEditTextLayoutParams);

        descriptionTextView.setTextSize((int)(textViewSize * scaledRatio[0]));

        LinearLayout.LayoutParams descriptionEditTextLayoutParams = new LinearLayout.LayoutParams((int) (descriptionEditTextWidth * scaledRatio[1]), (int) (descriptionEditTextHeight * scaledRatio[1]));
        descriptionEditText.setTextSize((int)(textViewSize * scaledRatio[0]));
        descriptionEditText.setLayoutParams(descriptionEditTextLayoutParams);


        confirmBtn.setSize();
        cancelBtn.setSize();

        // The dialog itself is sized last, after its buttons and fields.
        dialogView.setSize();
    }

    public void close() {
        // Only hides the view. The field contents stay until show clears them.
        youtubeUploadInputView.setVisibility(GONE);
    }

    public void setUploadedVideoUri(Uri uploadedVideoUri) {
        this.uploadedVideoUri = uploadedVideoUri;
    }

    public Uri getUploadedVideoUri() {
        return this.uploadedVideoUri;
    }

    public String getVideoTitle() {
        return this.videoTitle;
    }

    public String getVideoDescription() {
        return this.videoDescription;
    }

    /**
     * An empty title or description is replaced by fixed default text, so the upload never
     * receives an empty string.
     */
    public OnClickListener confirmBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utility.hideKeyboard(context);

            videoTitle = titleEditText.getText().toString();
            if (videoTitle.equals("")) {
                videoTitle = "HamaStar Video";
            }
            videoDescription = descriptionEditText.getText().toString();
            if (videoDescription.equals("")) {
                videoDescription = "Uploaded from HamaStar eBook";
            }
            // The view stays visible here. UploadService closes it on the UI thread after its
            // first upload attempt.
            UploadVideoToYoutube.getSelf().prepareForVideoUploading(youtubeUploadInputView.getUploadedVideoUri(), videoTitle, videoDescription);
        }
    };

    private OnClickListener cancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utility.hideKeyboard(context);
            // Hides the view without touching the stored URI or the previous title and
            // description.
            youtubeUploadInputView.close();
        }
    };
}
