/*
 * Shows the current question as an image over the whole screen, with one button that opens the
 * controller's answer view. updateQuestion derives the book's ".apa" name and asks Qaservice for
 * the question. Its Handler then downloads the image on a worker thread and posts it back as
 * message 3, which rebuilds the views and shows the image. leftButton and questionSection exist
 * only after that first rebuild.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import static jalsanor.hamastars.ebook.Loader.Config.StringsDic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class LesssonAnswerView extends RelativeLayout {

	final String DEV = "LesssonAnswerView";

	ImageView questionSection;
	RelativeLayout.LayoutParams questionSectionParams;
	Button leftButton;
	Button rightButton;
	int buttonSectionHeight = 100;
	
	LesssonAnswerView lesssonAnswerView;

	Context context;

	public LesssonAnswerView(Context context) {
		super(context);
		this.context = context;

		lesssonAnswerView = this;

		// The dpi thresholds mirror the scaling steps in CreateExamBoard, here applied to
		// buttonSectionHeight.
		if (Config.device_screenLayoutDpiType >= 320)
			buttonSectionHeight = 200;
		else if (Config.device_screenLayoutDpiType >= 240) 
			buttonSectionHeight = 150;

	}

	private void buildUI() {
		removeAllViews(); // a later question replaces the earlier one's views
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
				.loadBitmap("AnswerBaseChoiceBG.jpg",
						Bitmap.Config.RGB_565)));

		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = WM.getDefaultDisplay();
		// The board keeps a 1024x768 shape, scaled by the smaller of the two ratios so it fits on
		// screen. For example, a 1920x1200 display gives 1.875 and 1.5625, so the scale is 1.5625
		// and the board is 1600x1200, centered.
		float targetScaleWidth = display.getWidth() / 1024f;
		float targetScaleHeight = display.getHeight() / 768f;
		float targetScale = (targetScaleWidth > targetScaleHeight) ? targetScaleHeight
				: targetScaleWidth;
		RelativeLayout.LayoutParams WBlayoutParams = new RelativeLayout.LayoutParams(
				(int) (1024 * targetScale), (int) (768 * targetScale));
		WBlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout wbScreen = new RelativeLayout(context);
		wbScreen.setLayoutParams(WBlayoutParams);

		// The button is 90x36 at the base size and sits at the bottom center, 20 up. At scale
		// 1.5625 that becomes 140x56, with a margin of 31.
		RelativeLayout.LayoutParams btnParamAccept = new LayoutParams(
				(int) (90 * targetScale), (int) (36 * targetScale));
		btnParamAccept.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnParamAccept.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParamAccept.bottomMargin = (int) (20 * targetScale);

		// The image view fills the whole board, behind the button that is added after it.
		questionSection = new ImageView(context);
		questionSectionParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wbScreen.addView(questionSection, questionSectionParams);

		leftButton = new Button(context);
		leftButton.setLayoutParams(btnParamAccept);
		leftButton.setText("開始作答");
		leftButton.setGravity(Gravity.CENTER);
		// The text size is given in raw pixels so it scales with the board: 18 times 1.5625 is
		// about 28 px.
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * targetScale);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setBackgroundResource(R.drawable.bluebuttonbg);
		leftButton.setPadding((int) (1 * targetScale),
				(int) (1 * targetScale), (int) (1 * targetScale),
				(int) (1 * targetScale));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.controller.showMultiSelectionAnswerView(false);
			}
		});

		/************ Button Section ****************/
		wbScreen.addView(leftButton);
		// The tag is added after the board, so it draws on top of it. With no rules set, it sits
		// at the top-left.
		addView(wbScreen);
		addView(AddTextTag());
		
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // intercept the gesture operation when doing practice
			}

		});
	}

	public TextView AddTextTag() {
		TextView textView = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);

		textView = new TextView(context);
		textView.setText("隨堂測驗");
		textView.setTextColor(Color.BLACK);
		textView.setPadding(5, 5, 5, 5);
		textView.setGravity(Gravity.LEFT | Gravity.TOP);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		textView.setLayoutParams(params);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine(true);

		return textView;
	}

	/**
	 * isOn chooses the blue background and otherwise the black one. This needs buildUI to have
	 * run, because leftButton is null until then.
	 */
	public void setLeftButton(String text, boolean isOn) {
		leftButton.setText(text);
		if (isOn) {
			leftButton
					.setBackgroundResource(R.drawable.bluebuttonbg);
		} else {
			leftButton
					.setBackgroundResource(R.drawable.blackbuttonbg);
		}
		leftButton.invalidate();
	}

	public void setRightButton(String text, boolean isOn) {
	}

	/**
	 * The name follows the same rule as in CreateExamBoard: trailing slashes are removed, then the
	 * last folder plus ".apa" is used. The stored class ID is sent whatever the login type.
	 */
	public void updateQuestion() {
		String currentPath = Config.getTargetDirectoryPath();
		while (currentPath.endsWith("/"))
			currentPath = currentPath.substring(0,
					currentPath.length() - 1);
		String FileName = currentPath
				.substring(currentPath.lastIndexOf("/") + 1,
						currentPath.length()) + ".apa";
		Qaservice qaservice = new Qaservice(context);

		qaservice.getQuestionImageQAType(GlobalSetting.Account,
										 GlobalSetting.PassWord,
										 FileName,
										 GlobalSetting.teachingCloudClassID,
										 shareResultHandler);
	}
	
	Handler shareResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 0 means the request failed, 1 carries the reply string, 2 means there is no
			// question, and 3 carries the downloaded Bitmap from the worker thread.
			switch (msg.what) {
			case 0:
				new ToastMsg(context, StringsDic.get("viewResultsFail"));
				break;
			case 1:
				final String url = (String) msg.obj;
				Log.d("0623", " url=" + url);

				if (url != null && !url.equals("")) {
						// download the question image off the UI thread, then deliver it as message 3
						new Thread(new Runnable() {
							public void run() {
								Message msg = new Message();
								msg.what = 3;
								Bitmap bm = FileOperation.getUrlBitMap(url.split(";")[1]);
								msg.obj = bm;
								shareResultHandler.sendMessage(msg);
							}
						}).start();
				}
				break;
			case 2:
				new ToastMsg(context, StringsDic.get("noQuestion"));
				break;
			case 3:
				Bitmap bm = (Bitmap) msg.obj;
				// buildUI creates a new questionSection, so it must run before the bitmap is set.
				// Views from the previous question are dropped.
				buildUI();
				questionSection.setImageBitmap(bm);
				break;
			}
		}
	};	
}
