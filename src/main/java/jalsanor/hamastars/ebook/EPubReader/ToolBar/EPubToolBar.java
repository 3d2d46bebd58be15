/*
 * Builds a slide-out toolbar: a panel of buttons plus a small tab image that toggles it. The
 * constructor creates the panel and hands it to EPubToolBarButton, which fills it. setLayout then
 * lays everything out and parks the panel just off screen. In landscape the panel sits at the left
 * edge with the tab beside it; in portrait it sits at the top with the tab below. A tap on the tab
 * runs the left or top event, which flips isToolBarVisible, moves the view to its new spot and
 * plays a 400 ms slide so the move is seen.
 */
package jalsanor.hamastars.ebook.EPubReader.ToolBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class EPubToolBar extends LinearLayout {
	private Context context = null;
	/**
	 * Self reference used by the click handlers to move and animate the whole toolbar, tab
	 * included, not just the panel.
	 */
	private EPubToolBar ePubToolBar = null;
	
	/**
	 * Folder for the tab images, picked by GlobalSetting.toolBarButtonVersion; for example,
	 * version 2 gives "toolBarDisplayButton/type2/".
	 */
	private String typeFolderPath = "";
	
	private RelativeLayout bar = null;
	private ImageView triggedButton = null;
	
	/**
	 * True while the panel is slid into view. setLayout resets it to false because it always parks
	 * the panel off screen.
	 */
	public boolean isToolBarVisible = false;
	
	public EPubToolBarButton toolBarButton = null;
	
	public EPubToolBarButtonController buttonController = null;
	
	private OnClickListener leftTriggedButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			leftTriggedButtonClickEvent ();
		}
	};
	
	private OnClickListener topTriggedButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			topTriggedButtonClickEvent ();
		}
	};
	
	public EPubToolBar (Context context) {
		super (context);
		this.context = context;
		ePubToolBar = this;
		typeFolderPath	= "toolBarDisplayButton" + File.separator + "type" + Integer.toString (GlobalSetting.toolBarButtonVersion) + File.separator;
	    buttonController = new EPubToolBarButtonController (context);
		
		bar = new RelativeLayout (context);
		bar.setBackgroundColor (Color.parseColor (GlobalSetting.toolBarPanelColorString));
		
		triggedButton = new ImageView (context);
		triggedButton.setScaleType (ImageView.ScaleType.FIT_CENTER);
		
		// Must exist before setLayout runs, because setLayout calls setButtonLocation on it.
		toolBarButton = new EPubToolBarButton (context, bar);
		setLayout ();
		
		addView (bar);
		addView (triggedButton);
	}
	
	public void setLayout () {
		float [] scaledRatio = CheckDeviceLayout.scaledRatioOfView (1, 1, EPubReader.SCREEN_WIDTH, EPubReader.SCREEN_HEIGHT);
		isToolBarVisible = false;
		
		// Unless fullScreenType is 0, ids 52 and 53 (the text size buttons) are left out of the
		// spacing and placing; this call does not hide them.
		if (EPubGlobalValue.fullScreenType == 0) {
			toolBarButton.setButtonLocation (new ArrayList<String> ());			
		}
		else {
			toolBarButton.setButtonLocation (Arrays.asList ("52", "53"));		
		}
		
		String typeFolderPath	= "toolBarDisplayButton" + File.separator + "type" + Integer.toString (GlobalSetting.toolBarButtonVersion) + File.separator;
		// Landscape: bar slides in from the left; portrait: bar slides down from the top
		if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) {
			setOrientation (LinearLayout.HORIZONTAL);
			bar.setLayoutParams (new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			triggedButton.setBackground (new BitmapDrawable (null, LoadAssetsImage.loadBitmap (typeFolderPath + "leftIn.png")));
			// Both sides scale by scaledRatio[1], so the 22 by 75 tab keeps its shape.
			triggedButton.setLayoutParams (new LayoutParams ((int)(22 * scaledRatio [1]), (int)(75 * scaledRatio [1])));
			triggedButton.setOnClickListener (leftTriggedButtonClick);
			
			// Measuring with 0, 0 (unspecified) gives the panel's natural width before it is
			// attached. setX can then push it just past the left edge, so only the tab shows.
			bar.measure (0, 0);
			setX (-bar.getMeasuredWidth ());
			setY (0);
		}
		else {
			setOrientation (LinearLayout.VERTICAL);
			bar.setLayoutParams (new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			triggedButton.setBackground (new BitmapDrawable (null, LoadAssetsImage.loadBitmap (typeFolderPath + "topIn.png")));
			triggedButton.setLayoutParams (new LayoutParams ((int)(75 * scaledRatio [1]), (int)(22 * scaledRatio [1])));
			triggedButton.setOnClickListener (topTriggedButtonClick);

			bar.measure (0, 0);
			setX (0);
			setY (-bar.getMeasuredHeight ());
		}
	}
	
	public void leftTriggedButtonClickEvent () {
		if (isToolBarVisible) {
			isToolBarVisible = false;
			// setX below moves the view at once. The animation starts it drawn bar.getWidth() to
			// the right of that spot, so a 100 px panel is drawn at X 0 and slides to -100 over
			// 400 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation (bar.getWidth (), 0, 0, 0);
			translateAnimation.setDuration (400);
			ePubToolBar.startAnimation (translateAnimation);
			ePubToolBar.setX (-bar.getWidth ());
			ePubToolBar.setY (0);
			triggedButton.setBackground (new BitmapDrawable (null, LoadAssetsImage.loadBitmap (typeFolderPath + "leftIn.png")));
		}
		else {
			isToolBarVisible = true;
			// The mirror of hiding: the view jumps to X 0 and is first drawn at minus the width,
			// so it slides right into place.
			TranslateAnimation translateAnimation = new TranslateAnimation (-bar.getWidth (), 0, 0, 0);
			translateAnimation.setDuration (400);
			ePubToolBar.startAnimation (translateAnimation);
			ePubToolBar.setX (0);
			ePubToolBar.setY (0);
			triggedButton.setBackground (new BitmapDrawable (null, LoadAssetsImage.loadBitmap (typeFolderPath + "leftOut.png")));
		}
	}
	
	public void topTriggedButtonClickEvent () {
		if (isToolBarVisible) {
			isToolBarVisible = false;
			// The same scheme as the left event, on the Y axis. It uses the panel's laid-out
			// height, not the measured one from setLayout.
			TranslateAnimation translateAnimation = new TranslateAnimation (0, 0, bar.getHeight (), 0);
			translateAnimation.setDuration (400);
			ePubToolBar.startAnimation (translateAnimation);
			ePubToolBar.setX (0);
			ePubToolBar.setY (-bar.getHeight ());
			triggedButton.setBackground (new BitmapDrawable (null, LoadAssetsImage.loadBitmap (typeFolderPath + "topIn.png")));
		}
		else {
			isToolBarVisible = true;
			TranslateAnimation translateAnimation = new TranslateAnimation (0, 0, -bar.getHeight (), 0);
			translateAnimation.setDuration (400);
			ePubToolBar.startAnimation (translateAnimation);
			ePubToolBar.setX (0);
			ePubToolBar.setY (0);
			triggedButton.setBackground (new BitmapDrawable (null, LoadAssetsImage.loadBitmap (typeFolderPath + "topOut.png")));
		}
	}
}
