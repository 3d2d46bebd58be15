/*
 * Draws a horizontal three-slice button from asset images: fixed-size left and right caps, plus a
 * middle slice whose width follows its text while its height matches its image. Images 01 to 03 in
 * the replyButton folder are scaled by the device DPI ratio. The label TextView lives in the
 * middle slice and is exposed so callers can set its text.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class QnAReplyButton extends LinearLayout {
	private LayoutParams linearLayoutParams = null;
	private FrameLayout[] buttonImage = null;
	private String imageFolderPath = "B2B" + File.separator
			+ "QnA" + File.separator + "post"
			+ File.separator + "replyButton" + File.separator;
	private float scaledRatio = 1;

	private TextView buttonText = null;

	public QnAReplyButton(Context context) {
		super(context);

		buttonImage = new FrameLayout[3];

		// set image
		Bitmap[] bitmap = new Bitmap[3];
		// Asset names are built as "0" plus the 1-based index, so the loop loads 01.png, 02.png
		// and 03.png.
		for (int i = 0; i < 3; i++) {
			bitmap[i] = LoadAssetsImage.loadBitmap(imageFolderPath + "0"
					+ Integer.toString(i + 1) + ".png");
			buttonImage[i] = new FrameLayout(context);
			buttonImage[i].setBackground(new BitmapDrawable(null, bitmap[i]));

		}

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutParams = new LayoutParams((int) (bitmap[0].getWidth() * scaledRatio), (int) (bitmap[0].getHeight() * scaledRatio));
		addView(buttonImage[0], linearLayoutParams);

		// The middle slice wraps the label, so the button grows with its text while the caps keep
		// their scaled image size.
		linearLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (bitmap[1].getHeight() * scaledRatio));
		addView(buttonImage[1], linearLayoutParams);

		linearLayoutParams = new LayoutParams((int) (bitmap[2].getWidth() * scaledRatio),
				(int) (bitmap[2].getHeight() * scaledRatio));
		addView(buttonImage[2], linearLayoutParams);

		buttonText = new TextView(context);
		buttonText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonText.setGravity(Gravity.CENTER);
		buttonText.setTextColor(Color.WHITE);
		buttonText.setTextSize(19);
		buttonImage[1].addView(buttonText);
	}

	public TextView getTextView() {
		return buttonText;
	}
}
