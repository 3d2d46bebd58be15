/*
 * Full-screen overlay for a correct answer: a dimmed layer with an asset background image, centred
 * and scaled to the device. A scrollable message box sits at fixed proportions inside that image.
 * Callers set currentSliceIndex and currentIndetifier, then call setMessage and setIsAllCorrect,
 * and finally show. A touch anywhere hides the overlay and tells synced screens it closed. When
 * every answer was correct, the touch also starts the next-page timer for the current slice.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class CorrectMessage extends RelativeLayout {

	private static final String TAG = "CorrectMessage";

	private Context context = null;

	private Bitmap backgroundBitmap = null;

	private RelativeLayout dialogImageLayout = null;
	private ScrollView scrollView = null;
	private TextView message = null;

	private float textSize = 43f;
	private float scaledRatio = 1.0f;
	private boolean isAllCorrect = false;

	public String currentIndetifier;
	public int currentSliceIndex;

	public CorrectMessage(Context context) {
		super(context);
		this.context = context;
		
		// The colour is ARGB: alpha 0xA0, which is 160 of 255, over black, so the page below stays
		// visible but dimmed.
		setBackgroundColor(0xA0000000);

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isAllCorrect) {
					sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
					CommonThread.SetNextPageTimer(currentSliceIndex);
				} else {
					sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
				}
				setVisibility(View.GONE);
				// Returning true consumes every touch, so taps never reach views under the
				// overlay.
				return true;
			}
		});

		// Load Background Image
		backgroundBitmap = LoadAssetsImage.loadBitmap("correctMessageBackground.jpg", Bitmap.Config.ARGB_8888);
		dialogImageLayout = new RelativeLayout(context);
		dialogImageLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		addView(dialogImageLayout);

		// Text size is scaled once here; setSize rescales only the image.
		textSize = CheckDeviceLayout.scaledRatioOfText(context, textSize);

		// register Screen Size
		setSize();

	}

	public void setSize() {
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// Ratio is the dpi ratio times device size divided by 10; for example, a dpi ratio of 1.5
		// with device size 10 stays 1.5, so a 400-pixel-wide bitmap is laid out 600 pixels wide.
		scaledRatio = (float) ((scaledRatio * CheckDeviceLayout.getDeviceSize(context)) / 10.0);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams((int) (backgroundBitmap.getWidth() * scaledRatio),
				(int) (backgroundBitmap.getHeight() * scaledRatio));
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogImageLayout.setLayoutParams(imageLayoutParams);
	}

	public void setMessage(String text) {
		scrollView = new ScrollView(context);
		message = new TextView(context);

		// setMessage depends on the image size set by setSize. The box is 279 by 191 reference
		// units times the same ratio. It is offset by 191/493 of the image width and 78/290 of its
		// height; for example, a 986-pixel-wide image gives a 382-pixel left margin.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (279 * scaledRatio), (int) (191 * scaledRatio));
		relativeLayoutParams.leftMargin = (dialogImageLayout.getLayoutParams().width * 191 / 493);
		relativeLayoutParams.topMargin = (dialogImageLayout.getLayoutParams().height * 78 / 290);
		dialogImageLayout.addView(scrollView, relativeLayoutParams);

		message.setTextSize(textSize);
		scrollView.addView(message);

		// RechTextView is used only to extract Sentence; null or empty text, or an empty sentence,
		// falls back to the localized correctStepMsg string.
		if (text != null && text.length() > 0) {
			RechTextView rechtextview = new RechTextView(context);
			rechtextview.setXml(text);

			if (rechtextview.Sentence != null && !rechtextview.Sentence.equals("")) {
				if (Main.controller.LayoutDirection != null && Main.controller.LayoutDirection.equals("RightToLeft")) {
					rechtextview.setGravity(Gravity.RIGHT);
					message.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					// For right-to-left layout, one character is prepended and only that first
					// character is coloured transparent, so it takes space but is not seen.
					SpannableString spantext = new SpannableString("a" + rechtextview.Sentence);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
					spantext.setSpan(colorSpan, 0, 1, 0);
					message.setText(spantext, TextView.BufferType.SPANNABLE);
				} else {
					message.setText(rechtextview.Sentence);
					message.setGravity(Gravity.CENTER_VERTICAL);
				}
			} else {
				message.setText(Utility.getString("correctStepMsg","恭喜您答對囉! 很厲害喔!"));
				message.setGravity(Gravity.CENTER_VERTICAL);
			}

		} else {
			message.setText(Utility.getString("correctStepMsg","恭喜您答對囉! 很厲害喔!"));
			message.setGravity(Gravity.CENTER_VERTICAL);
		}

		// Measured without limits, the text reports its natural height. A shorter message is
		// stretched to one pixel under the box height, so vertical centring acts within the whole
		// box.
		message.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		if (message.getMeasuredHeight() <= scrollView.getLayoutParams().height) {
			message.setHeight(scrollView.getLayoutParams().height - 1);
		}
	}

	public void setIsAllCorrect(boolean isAllCorrect) {
		this.isAllCorrect = isAllCorrect;
	}

	public void show() {
		bringToFront();
		setVisibility(View.VISIBLE);
	}

	/**
	 * Only the background bitmap is recycled, so this overlay must not be drawn again afterwards.
	 */
	public void release() {
		backgroundBitmap.recycle();
	}

	/**
	 * Sends "slice,identifier,state" only when sync is enabled and this device is the sender or is
	 * observable; for example, slice 3 with identifier q1 gives
	 * "3,q1,CLOSE_CORRECT_MESSAGE_WINDOW".
	 */
	private void sendBookSyncMessage(String state) {
		if (Config.screenSynchronousEnable) {
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
					|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
				Main.controller.sendBookSyncMessage(currentSliceIndex + "," + currentIndetifier + "," + state);
			}
		}
	}

}
