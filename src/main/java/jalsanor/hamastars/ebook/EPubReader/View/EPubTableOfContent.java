package jalsanor.hamastars.ebook.EPubReader.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class EPubTableOfContent extends FrameLayout {

	private Context context = null;
	private LinearLayout baseLayout = null;
	private FrameLayout titleBar = null;
	private ScrollView scrollView = null;
	private LinearLayout tableContainer = null;

	/**
	 * Counts every row added by showNavToc across all recursion levels, so the stripe colour
	 * alternates by the row's overall position rather than by its index within one level; it is
	 * reset to 0 before the top-level call.
	 */
	private int tableListIndex = 0;

	private FrameLayout closeButton = null;

	/** 畫面縮放比例 */
	private float scaledRatio = 1;

	// ***************************************************************************************//
	// constructor
	// ***************************************************************************************//
	public EPubTableOfContent(Context context) {
		super(context);

		this.context = context;

		setBackgroundColor(Color.rgb(255, 244, 181));

		// configure scale ratio
		int deviceSize = (int) CheckDeviceLayout.getDeviceSize(context);
		// The device size is truncated to int before use, then scaled by the DPI ratio and divided
		// by 10; for example, a size of 7 with a DPI ratio of 1.5 gives 1.05.
		scaledRatio = (CheckDeviceLayout.scaledRatioByDpi() * deviceSize) / 10;

		// create main layout
		baseLayout = new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(baseLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// create title bar
		titleBar = new FrameLayout(context);
		titleBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("library_02.jpg")));
		baseLayout.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// create title text
		TextView title = new TextView(context);
		title.setText("Table of Contents");
		title.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 36));

		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		titleBar.addView(title, frameLayoutParams);

		// create close button
		closeButton = new FrameLayout(context);
		Bitmap bitmap = LoadAssetsImage.loadBitmap("icon_close.png");
		closeButton.setBackground(new BitmapDrawable(null, bitmap));

		// The button takes the bitmap's pixel size times scaledRatio, truncated; a 60x60 icon at
		// ratio 1.05 becomes 63x63. RIGHT gravity pins it to the title bar's top-right corner over
		// the centred title.
		frameLayoutParams = new FrameLayout.LayoutParams((int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio));
		frameLayoutParams.gravity = Gravity.RIGHT;
		titleBar.addView(closeButton, frameLayoutParams);
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Closing only sets the panel GONE; it keeps its rows and can be shown again with
				// show.
				hide();
			}
		});

		// create content layout
		scrollView = new ScrollView(context);
		// MATCH_PARENT height inside the vertical base layout lets the scroll area take the space
		// left under the wrap-content title bar.
		baseLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		tableContainer = new LinearLayout(context);
		tableContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(tableContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// NCX entries form a flat list, while nav entries may nest; tableListIndex must be 0
		// before the recursive walk so the first row is unstriped.
		if (EPubReader.ePubBookProperty.isTocNcx)
			showNcxToc();
		else {
			tableListIndex = 0;
			showNavToc(EPubReader.ePubBookProperty.tocResult, 0);
		}
	}

	// ***************************************************************************************//
	// EPUB 2.0 Toc
	// ***************************************************************************************//
	@SuppressWarnings("unchecked")
	private void showNcxToc() {

		// Each NCX entry is expected to be a String map with "text" and "src"; an element of any
		// other type fails the unchecked cast with a ClassCastException at the get.
		for (int i = 0; i < EPubReader.ePubBookProperty.tocResult.size(); ++i) {

			HashMap<String, String> tableContent = (HashMap<String, String>) EPubReader.ePubBookProperty.tocResult.get(i);

			TextView page_name = new TextView(context);

			// Odd rows get the darker stripe and even rows keep the panel background, so row 0 is
			// plain.
			if (i % 2 == 1)
				page_name.setBackgroundColor(Color.rgb(255, 237, 134));

			page_name.setText(tableContent.get("text"));
			page_name.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 32));
			page_name.setTextColor(Color.BLACK);
			page_name.setTag(tableContent.get("src"));
			page_name.setPadding((int) (10 * scaledRatio), (int) (10 * scaledRatio), 0, (int) (10 * scaledRatio));

			tableContainer.addView(page_name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			page_name.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The reason is set before loadUrl so it is already in place when the load
					// starts.
					EPubReader.ePubBookContent.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.hyperlink;
					EPubReader.contentController.loadUrl("file://" + v.getTag().toString());

					if (EPubReader.ePubToolBar.isToolBarVisible) {

						// Equal width and height count as portrait, so the top toolbar button is
						// triggered in that case.
						if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) // landscape
							EPubReader.ePubToolBar.leftTriggedButtonClickEvent();
						else // portrait
							EPubReader.ePubToolBar.topTriggedButtonClickEvent();
					}

					hide();
				}
			});
		}
	}

	// ***************************************************************************************//
	// EPUB 3.0 Toc
	// ***************************************************************************************//
	@SuppressWarnings("unchecked")
	private void showNavToc(ArrayList<Object> tableList, int tableNestedLayer) {

		// Each nav entry is a map with a "title", an optional "href" and an optional "nextLayer"
		// list of child entries; recursion adds each child's rows directly below its parent row,
		// one nesting level deeper.
		for (int i = 0; i < tableList.size(); ++i) {

			HashMap<String, Object> tableContent = (HashMap<String, Object>) tableList.get(i);

			TextView page_name = new TextView(context);

			if (tableListIndex % 2 == 1)
				page_name.setBackgroundColor(Color.rgb(255, 237, 134));

			page_name.setText(tableContent.get("title").toString());
			// Text shrinks by 2 per level: level 0 uses 32 and level 2 uses 28, before device
			// scaling.
			page_name.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 32 - (tableNestedLayer * 2)));
			page_name.setTextColor(Color.BLACK);

			// Entries without an href are added as plain headings with no click handler.
			if (tableContent.containsKey("href")) {
				page_name.setTag(tableContent.get("href"));
				page_name.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						EPubReader.ePubBookContent.firstWebView.loadedReason = EPubReader.LoadedReasonOfWebPage.hyperlink;
						EPubReader.contentController.loadUrl("file://" + v.getTag().toString());

						if (EPubReader.ePubToolBar.isToolBarVisible) {

							if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) // landscape
								EPubReader.ePubToolBar.leftTriggedButtonClickEvent();
							else // portrait
								EPubReader.ePubToolBar.topTriggedButtonClickEvent();
						}

						hide();
					}
				});
			}

			// Indentation grows by 40 per level on top of a base of 10, then is scaled; level 2
			// gives (10 + 80) * scaledRatio.
			page_name.setPadding((int) ((10 + tableNestedLayer * 40) * scaledRatio), (int) (10 * scaledRatio), (int) (10 * scaledRatio), (int) (10 * scaledRatio));

			tableContainer.addView(page_name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// The counter is incremented before recursing, so a parent's first child gets the
			// opposite stripe from the parent.
			++tableListIndex;

			if (tableContent.containsKey("nextLayer"))
				showNavToc((ArrayList<Object>) tableContent.get("nextLayer"), tableNestedLayer + 1);
		}
	}

	public void show() {

		this.setVisibility(View.VISIBLE);
		// bringToFront makes the panel draw above its siblings in the parent, even if they were
		// added after it.
		this.bringToFront();
	}

	public void hide() {

		this.setVisibility(View.GONE);
	}
}
