/*
 * Overlay for a wrong answer, laid out like the correct-answer overlay but with its own background
 * asset and wrongStepMsg default text. Closing by touch or by hide runs one of two listeners.
 * MessageOnly clears the controller's errorMessageDialog and tells synced screens the window
 * closed. MessageAndJumpPage does the same, then jumps to the slice stored by
 * setErrorNextProcedureSliceIndex. The choice depends on Config.isOnErrorNextProcedureSliceindex
 * and the stored target; with the flag off, the controller's own clickFunction listener runs
 * instead.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ErrorMessage extends RelativeLayout {

	private static final String TAG = "ErrorMessage";

	private Context context = null;

	private Bitmap backgroundBitmap = null;

	private RelativeLayout dialogImageLayout = null;
	private ScrollView scrollView = null;
	private TextView message = null;

	private float textSize = 43f;
	private float scaledRatio = 1.0f;
	private String errorNextProcedureSliceIndex;

	public String currentIndetifier;
	public int currentSliceIndex;

	public ErrorMessage(Context context) {
		super(context);
		this.context = context;

		setBackgroundColor(0xA0000000);

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With the flag on, setErrorNextProcedureSliceIndex must have been called before
				// any touch, since the stored target is read here with no null check. A target
				// ending in the suffix checked below only closes; any other target also jumps.
				if (Config.isOnErrorNextProcedureSliceindex) {
					// 如果該物件不在錯誤捷徑跳頁範圍內
					if (errorNextProcedureSliceIndex.endsWith("00000000-0000-0000-0000-000000000000")) {
						MessageOnly.onClick(null, 0);
					} else {
						MessageAndJumpPage.onClick(null, 0);
					}
				} else {
					// With the flag off, closing goes through the controller's clickFunction
					// listener instead of this class's MessageOnly.
					Main.controller.clickFunction.MessageOnly.onClick(null, 0);
				}

				setVisibility(View.GONE);
				// Returning true consumes every touch, so taps never reach views under the
				// overlay.
				return true;
			}
		});

		// Load Background Image
		backgroundBitmap = LoadAssetsImage.loadBitmap("errorMessageBackground.jpg", Bitmap.Config.ARGB_8888);
		dialogImageLayout = new RelativeLayout(context);
		dialogImageLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		addView(dialogImageLayout);

		textSize = CheckDeviceLayout.scaledRatioOfText(context, textSize);

		// register Screen Size
		setSize();
	}

	public void setSize() {
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// Same scaling as the correct-answer overlay: the dpi ratio times device size divided by
		// 10, applied to the bitmap's width and height.
		scaledRatio = (float) ((scaledRatio * CheckDeviceLayout.getDeviceSize(context)) / 10.0);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams((int) (backgroundBitmap.getWidth() * scaledRatio),
				(int) (backgroundBitmap.getHeight() * scaledRatio));
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogImageLayout.setLayoutParams(imageLayoutParams);
	}

	public void setMessage(String text) {
		scrollView = new ScrollView(context);
		message = new TextView(context);

		// The box offset is a fixed fraction of the scaled image; for example, a 580-pixel-tall
		// image gives a 156-pixel top margin, because 580 * 78 / 290 = 156.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (279 * scaledRatio), (int) (191 * scaledRatio));
		relativeLayoutParams.leftMargin = (dialogImageLayout.getLayoutParams().width * 191 / 493);
		relativeLayoutParams.topMargin = (dialogImageLayout.getLayoutParams().height * 78 / 290);
		dialogImageLayout.addView(scrollView, relativeLayoutParams);

		message.setTextSize(textSize);
		scrollView.addView(message);

		// Null or empty text, or text whose parsed Sentence is empty, falls back to the localized
		// wrongStepMsg string.
		if (text != null && text.length() > 0) {

			RechTextView rechtextview = new RechTextView(context);
			rechtextview.setXml(text);

			if (rechtextview.Sentence != null && !rechtextview.Sentence.equals("")) {
				if (Main.controller.LayoutDirection != null && Main.controller.LayoutDirection.equals("RightToLeft")) {
					rechtextview.setGravity(Gravity.RIGHT);
					message.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					message.setTextSize(textSize);
					// The leading character is coloured transparent, so it takes space in the
					// right-to-left line but is not seen.
					SpannableString spantext = new SpannableString("a" + rechtextview.Sentence);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
					spantext.setSpan(colorSpan, 0, 1, 0);
					message.setText(spantext, TextView.BufferType.SPANNABLE);
				} else {
					message.setText(rechtextview.Sentence);
					message.setGravity(Gravity.CENTER_VERTICAL);
				}
			} else {
				message.setText(Utility.getString("wrongStepMsg","你答錯了喔! 再努力看看吧!"));
				message.setGravity(Gravity.CENTER_VERTICAL);
			}

		} else {
			message.setText(Utility.getString("wrongStepMsg","你答錯了喔! 再努力看看吧!"));
			message.setGravity(Gravity.CENTER_VERTICAL);
		}

		// A message shorter than the box is stretched to one pixel under its height, so vertical
		// centring acts within the whole box.
		message.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		if (message.getMeasuredHeight() <= scrollView.getLayoutParams().height) {
			message.setHeight(scrollView.getLayoutParams().height - 1);
		}
	}

	/**
	 * The value is kept only while the flag is on; otherwise the field keeps whatever it held
	 * before, which may be null.
	 */
	public void setErrorNextProcedureSliceIndex(String errorNextProcedureSliceIndex) {
		// 如果物件有加入錯誤後順序，則記錄其錯誤後順序
		if (Config.isOnErrorNextProcedureSliceindex) {
			this.errorNextProcedureSliceIndex = errorNextProcedureSliceIndex;
		}
	}

	public void show() {
		bringToFront();
		setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the same close logic as a touch, so code can dismiss the overlay without user input.
	 */
	public void hide() {
		if (Config.isOnErrorNextProcedureSliceindex) {
			if (errorNextProcedureSliceIndex.endsWith("00000000-0000-0000-0000-000000000000")) {
				// 如果該物件不在錯誤捷徑跳頁範圍內
				MessageOnly.onClick(null, 0);
			} else {
				MessageAndJumpPage.onClick(null, 0);
			}
		} else {
			Main.controller.clickFunction.MessageOnly.onClick(null, 0);
		}
		setVisibility(View.GONE);
	}

	/**
	 * release does nothing here; both listeners still call it before clearing the controller's
	 * reference.
	 */
	public void release() {

	}

	/**
	 * Both listeners ignore their arguments and are called here with a null dialog and id 0.
	 */
	public DialogInterface.OnClickListener MessageOnly = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			release();
			Main.controller.errorMessageDialog = null;
			sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
		}
	};

	/**
	 * The close state is sent to synced screens before the jump. The flag is checked again, so
	 * this listener jumps only while the feature is on.
	 */
	public DialogInterface.OnClickListener MessageAndJumpPage = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {

			release();
			Main.controller.errorMessageDialog = null;
			sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");

			// 如果此功能有開啟，則執行
			if (Config.isOnErrorNextProcedureSliceindex) {
				OnErrorNextProcedureSliceindex();
			}
		}
	};

	/**
	 * Sends "slice,identifier,state" only when sync is enabled and this device is the sender or is
	 * observable; for example, slice 7 with identifier q2 gives "7,q2,CLOSE_ERROR_MESSAGE_WINDOW".
	 */
	private void sendBookSyncMessage(String state) {
		if (Config.screenSynchronousEnable) {
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
					|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
				Main.controller.sendBookSyncMessage(currentSliceIndex + "," + currentIndetifier + "," + state);
			}
		}
	}

	/** 開破碗跳頁功能 */
	public void OnErrorNextProcedureSliceindex() {
		// Jumps through the controller to the identifier stored by
		// setErrorNextProcedureSliceIndex; in this class it is reached only from
		// MessageAndJumpPage.
		Log.d("LimitedRangeObject", "錯誤範圍 進入OnErrorNextProcedureSliceindex");
		Main.controller.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
	}

}
