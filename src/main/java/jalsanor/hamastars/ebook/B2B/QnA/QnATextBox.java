/*
 * Builds a resizable text box frame from nine asset images laid out as a 3x3 grid, with an edit
 * field drawn over it. Three vertical columns are added left to right: left (images 01, 04, 07),
 * middle (02, 05, 08) and right (03, 06, 09). Corners keep their scaled size and edges stretch
 * along one axis. The centre piece has no fixed size until setBoxSize fits the centre and side
 * edges to a requested size and insets the edit field; until then the box only wraps its contents.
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

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class QnATextBox extends FrameLayout {
	private LinearLayout mainLayout = null;
	private LinearLayout.LayoutParams linearLayoutParams = null;
	private LinearLayout linearLayout = null;
	/**
	 * Index i holds asset 0(i+1).png in row-major order, so 0 to 2 are the top row, 3 to 5 the
	 * middle row and 6 to 8 the bottom row.
	 */
	private FrameLayout[] boxImage = null;
	private String imageFolderPath = "B2B" + File.separator + "QnA" + File.separator + "textBox" + File.separator;

	private float scaledRatio = 1;

	private CustomEditText editText = null;

	public QnATextBox(Context context) {
		super(context);

		boxImage = new FrameLayout[9];

		// set image
		Bitmap[] bitmap = new Bitmap[9];
		for (int i = 0; i < 9; i++) {
			bitmap[i] = LoadAssetsImage.loadBitmap(imageFolderPath + "0" + Integer.toString(i + 1) + ".png");
			boxImage[i] = new FrameLayout(context);
			boxImage[i].setBackground(new BitmapDrawable(null, bitmap[i]));

		}

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mainLayout);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(linearLayout, linearLayoutParams);

		linearLayoutParams = new LinearLayout.LayoutParams((int) (bitmap[0].getWidth() * scaledRatio), (int) (bitmap[0].getHeight() * scaledRatio));
		linearLayout.addView(boxImage[0], linearLayoutParams);

		// The left edge keeps its image width and fills the column height; setBoxSize later gives
		// it an explicit height.
		linearLayoutParams = new LinearLayout.LayoutParams((int) (bitmap[3].getWidth() * scaledRatio), ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.addView(boxImage[3], linearLayoutParams);

		linearLayoutParams = new LinearLayout.LayoutParams((int) (bitmap[6].getWidth() * scaledRatio), (int) (bitmap[6].getHeight() * scaledRatio));
		linearLayout.addView(boxImage[6], linearLayoutParams);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(linearLayout, linearLayoutParams);

		linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (bitmap[1].getHeight() * scaledRatio));
		linearLayout.addView(boxImage[1], linearLayoutParams);

		// The centre keeps default wrap-content params until setBoxSize replaces them.
		linearLayout.addView(boxImage[4]);

		linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (bitmap[7].getHeight() * scaledRatio));
		linearLayout.addView(boxImage[7], linearLayoutParams);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(linearLayout, linearLayoutParams);

		linearLayoutParams = new LinearLayout.LayoutParams((int) (bitmap[2].getWidth() * scaledRatio),
				(int) (bitmap[2].getHeight() * scaledRatio));
		linearLayout.addView(boxImage[2], linearLayoutParams);

		linearLayoutParams = new LinearLayout.LayoutParams((int) (bitmap[5].getWidth() * scaledRatio), ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.addView(boxImage[5], linearLayoutParams);

		linearLayoutParams = new LinearLayout.LayoutParams((int) (bitmap[8].getWidth() * scaledRatio), (int) (bitmap[8].getHeight() * scaledRatio));
		linearLayout.addView(boxImage[8], linearLayoutParams);

		// The edit field is added after the grid, so the FrameLayout draws it on top of the frame
		// images.
		editText = new CustomEditText(context);
		editText.setGravity(Gravity.AXIS_PULL_BEFORE);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setHintTextColor(Color.GRAY);
		addView(editText);
	}

	public CustomEditText getEditTextView() {
		return editText;
	}

	/**
	 * The centre size is the box size minus the opposite edges: a width of 300 with 12 px left and
	 * right edges gives a 276 px centre. The same inner height is copied to both side edges so the
	 * three columns line up.
	 */
	public void setBoxSize(int width, int height) {
		linearLayoutParams = new LinearLayout.LayoutParams(width - boxImage[3].getLayoutParams().width - boxImage[5].getLayoutParams().width, height
				- boxImage[1].getLayoutParams().height - boxImage[7].getLayoutParams().height);
		boxImage[4].setLayoutParams(linearLayoutParams);

		boxImage[3].getLayoutParams().height = height - boxImage[1].getLayoutParams().height - boxImage[7].getLayoutParams().height;
		boxImage[5].getLayoutParams().height = height - boxImage[1].getLayoutParams().height - boxImage[7].getLayoutParams().height;
		
		// The edit field is inset 3 scaled px on every side, so it is 6 scaled px smaller than the
		// box in each direction.
		FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams((int)(width - 6 * scaledRatio), (int)(height - 6 * scaledRatio));

		l2.topMargin = (int)(3 * scaledRatio);
		l2.leftMargin = (int)(3 * scaledRatio);

		editText.setLayoutParams(l2);
	}
}
