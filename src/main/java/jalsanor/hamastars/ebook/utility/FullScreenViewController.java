/*
 * Moves one view between its normal parent and the shared Main.controller.fullScreenView, scaling
 * it to fit the screen while keeping its aspect ratio and centring it. The mode is tracked in the
 * static GlobalSetting.pictureFullscreenMode, which the constructor resets to origin and
 * doubleTapEvent reads to toggle. fullScreenLevelOne must run before origin, because it saves the
 * size and margins that origin restores.
 */
package jalsanor.hamastars.ebook.utility;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;

public class FullScreenViewController {
	final String DEV = "FullScreenViewController";
	/**
	 * The caller's layout parameters; they are edited in place, so the caller sees the scaled
	 * values while the view is in full screen.
	 */
	public RelativeLayout.LayoutParams layoutParams;
	public RelativeLayout.LayoutParams originParams;
	RelativeLayout thisLayout;
	LinearLayout thisLinearLayout;
	RelativeLayout parentLayout;
	/**
	 * Starts as RelativeLayout; the LinearLayout overload of setThisLayout switches it, and this
	 * choice decides which view both modes move.
	 */
	String layoutType;
	
	public FullScreenViewController (RelativeLayout.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
		parentLayout = null;
		GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
		layoutType = "RelativeLayout";
	}
	public void setParentLayout (RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}
	public void setThisLayout (RelativeLayout thisLayout) {
		this.thisLayout = thisLayout;
	}
	public void setThisLayout (LinearLayout thisLayout) {
		this.thisLinearLayout = thisLayout;
		layoutType = "LinearLayout";
	}
	//上下左右與原來螢幕等倍放大
	public void fullScreenLevelOne () {
		String functionName = "fullScreenLevelOne";
		DebugMessage.functionLog(DEV, functionName);
		
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setBackgroundColor(Color.TRANSPARENT);
		int fullWidth = Config.ScreenWidth;
		int fullHeight;
		// On tablets the system bar height is taken off the usable height.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			fullHeight = Config.ScreenHeight-Config.systemBarHeight;
		} else {
			fullHeight = Config.ScreenHeight;
		}

		originParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		originParams.width = layoutParams.width;
		originParams.height = layoutParams.height;
		originParams.leftMargin = layoutParams.leftMargin;
		originParams.topMargin= layoutParams.topMargin;

		// Worked example: a 400x300 view on a 1280x800 phone screen gives w_rate 3.2 and h_rate
		// about 2.67. The smaller rate wins, so the view becomes 1066x800 with leftMargin 107 and
		// topMargin 0.
		float w_rate = (float) fullWidth/(float) layoutParams.width;
		float h_rate = (float) fullHeight/(float) layoutParams.height;
		float current_rate = Math.min(w_rate, h_rate);
		int tempWidth = (int)(originParams.width*current_rate);
		int tempHeight = (int)(originParams.height*current_rate);

		layoutParams.width = tempWidth;
		layoutParams.height = tempHeight;
		layoutParams.topMargin = (fullHeight - tempHeight)/2;
		layoutParams.leftMargin = (fullWidth - tempWidth)/2;

		// Only move to fullscreen View
		if (layoutType.equals("RelativeLayout")) {
			// Without a parent given through setParentLayout, the current parent is remembered so
			// origin can put the view back there.
			if (parentLayout == null) 
				parentLayout = (RelativeLayout)thisLayout.getParent();
			parentLayout.removeView(thisLayout);
			Main.controller.fullScreenView.addView(thisLayout, layoutParams);
			thisLayout.invalidate();
		} else {
			if (parentLayout == null)
				parentLayout = (RelativeLayout)thisLinearLayout.getParent();
			if (parentLayout != null)
				parentLayout.removeView(thisLinearLayout);

			Main.controller.fullScreenView.addView(thisLinearLayout, layoutParams);
			thisLinearLayout.invalidate();
		}

		GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
	}
	public void origin () {
		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(View.GONE);
		
		
		layoutParams.width = originParams.width;
		layoutParams.height = originParams.height;
		layoutParams.leftMargin = originParams.leftMargin;
		layoutParams.topMargin = originParams.topMargin;
		
		if (layoutType.equals("RelativeLayout")) {
			Main.controller.fullScreenView.removeView(thisLayout);
			
			if (thisLayout.getParent() != null) {
				ViewGroup parentLayout = (ViewGroup)thisLayout.getParent();
				parentLayout.removeView(thisLayout);
			}
			// The field parentLayout saved in fullScreenLevelOne receives the view; the local
			// variable above only detaches the view from any parent it still has.
			parentLayout.addView(thisLayout, layoutParams);
			parentLayout.invalidate();
		} else {
			Main.controller.fullScreenView.removeView(thisLinearLayout);
			parentLayout.addView(thisLinearLayout, layoutParams);
			parentLayout.invalidate();
		}

		// 離開全螢幕模式, 恢復原狀
		GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
	}

	
	public void doubleTapEvent () {
		String functionName = "doubleTapEvent";
		DebugMessage.functionLog(DEV, functionName);
		// In any other mode the tap does nothing.
		if (GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.origin) {
			Main.controller.videoFullscreenMode = true;
			fullScreenLevelOne();
		} else if (GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
			Main.controller.videoFullscreenMode = false;
			origin();
		}
	}
}
