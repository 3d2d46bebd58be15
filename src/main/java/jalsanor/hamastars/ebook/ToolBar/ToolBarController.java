/*
 * Builds the ebook's tool bar UI and stores every piece in Main.controller. A side bar (toolBar)
 * and a top bar (topToolBar) are filled with buttons by initialButtons, and a ToolBarDisplayButton
 * handle is created with them. All three are stacked in one RelativeLayout inside toolBarFlipper.
 * The flipper is then added to Main.mainLayout with margins that push the bars off-screen, so only
 * the handle shows. Config.buttonSide picks whether the layout is left, right or top. resetToolBar
 * picks the side from screen orientation, marks the bar hidden and rebuilds everything.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ToolBarController {
	
	private static final String TAG = "ToolBarController";
	
	private Context context = null;
	
	/**
	 * Dpi scale factor for the handle's size and margins in toolBarDisplayInitial; it is read once
	 * at construction.
	 */
	private float scaledRatio = 1;

	public ToolBarController(Context context) {
		this.context = context;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi(); // scaled for dpi
	}


	/**
	 * Can be rerun: toolBarFlipper is reused and added to mainLayout again at the end, and Android
	 * rejects adding a view that still has a parent, so old views are detached first.
	 */
	public void initialToolBar() {
		DebugMessage.functionLog(TAG, "initialToolBar");
		if (Main.controller.toolBar != null) {
			Main.controller.toolBar.removeAllViews();
			if (Main.controller.toolBar.getParent() != null) {
				((ViewGroup) Main.controller.toolBar.getParent())
						.removeView(Main.controller.toolBar);
			}
		}
		
		if (Main.controller.topToolBar != null) {
			Main.controller.topToolBar.removeAllViews();
			if (Main.controller.topToolBar.getParent() != null) {
				((ViewGroup) Main.controller.topToolBar.getParent())
						.removeView(Main.controller.topToolBar);
			}
		}
		
		if (Main.controller.toolBarFlipper != null) {
			Main.controller.toolBarFlipper.removeAllViews();
			if (Main.controller.toolBarFlipper.getParent() != null) {
				((ViewGroup) Main.controller.toolBarFlipper.getParent())
						.removeView(Main.controller.toolBarFlipper);
			}
			// With Config.hideToolBar the flipper is still built and attached below, just kept
			// GONE.
			if (Config.hideToolBar) {
				Main.controller.toolBarFlipper.setVisibility(View.GONE);
			}
		}
		

		// tool bar
		android.widget.RelativeLayout.LayoutParams toolBarLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Main.controller.toolBar = new RelativeLayout(context);
		// Fixed ids let toolBarDisplayInitial anchor the handle RIGHT_OF this bar (left side) or
		// BELOW the top bar (top side); all three are siblings in the same RelativeLayout built
		// below.
		Main.controller.toolBar.setId(1);
		Main.controller.toolBar.setLayoutParams(toolBarLayoutParams);
		// In teaching-cloud reading mode, teacher and manager logins get the configured panel
		// colour and every other login type a fixed translucent colour; outside that mode the
		// panel colour is used.
		if(Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher || 
					GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager || 
					GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager) {
				Main.controller.toolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
			} else {
				Main.controller.toolBar.setBackgroundColor(Color.parseColor("#B22E4454"));
			}
		} else {
			Main.controller.toolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		}
		
		// top tool bar
		android.widget.RelativeLayout.LayoutParams topToolBarlayoutParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		Main.controller.topToolBar = new RelativeLayout(context);
		Main.controller.topToolBar.setId(2);
		Main.controller.topToolBar.setLayoutParams(topToolBarlayoutParams);
		if(Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher ||
					GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager || 
					GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager) {
				Main.controller.topToolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
			} else {
				Main.controller.topToolBar.setBackgroundColor(Color.parseColor("#B22E4454"));
			}
		} else {
			Main.controller.topToolBar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		}
		
		// tool bar display button
		if (Main.controller.toolBarDisplayButton != null) {
			Main.controller.toolBarDisplayButton.removeAllViews();
			if (Main.controller.toolBarDisplayButton.getParent() != null) {
				((ViewGroup) Main.controller.toolBarDisplayButton.getParent())
						.removeView(Main.controller.toolBarDisplayButton);
			}
			Main.controller.toolBarDisplayButton = new ToolBarDisplayButton(context);
			toolBarDisplayInitial();			
		}
		
		// On the right side the handle has no layout rule and sits at the container's left edge,
		// so the bar is shifted right by the handle's width to sit beside it.
		if(Config.buttonSide == GlobalSetting.ButtonSide.right) {
			toolBarLayoutParams.leftMargin = Main.controller.toolBarDisplayButton.getLayoutParams().width;
		}
		
		// Must follow the creation of both bars, since initialButtons clears and sizes the new
		// toolBar and topToolBar instances.
		Main.controller.toolBarController.initialButtons();
		
		RelativeLayout toolBarRelativeLayout = new RelativeLayout(context);
		toolBarRelativeLayout.addView(Main.controller.toolBarDisplayButton);
		toolBarRelativeLayout.addView(Main.controller.toolBar);
		toolBarRelativeLayout.addView(Main.controller.topToolBar);		
		Main.controller.toolBarFlipper.addView(toolBarRelativeLayout);
		
		android.widget.RelativeLayout.LayoutParams toolBarFlipperParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(Config.buttonSide == GlobalSetting.ButtonSide.left) {
			// Starts the flipper off-screen by the bar's width, measured as for the top bar below,
			// so only the display button shows (a short order fills fewer than buttonColumnNum columns).
			Main.controller.toolBar.measure(0, 0);
			toolBarFlipperParams.leftMargin = -Main.controller.toolBar.getMeasuredWidth();
			toolBarFlipperParams.topMargin = 0;
		} else if(Config.buttonSide == GlobalSetting.ButtonSide.right){
			// Leaves only the handle on screen: ScreenWidth 1280 and a 33 px handle give
			// leftMargin 1247, with the bar past the right edge. The handle's right-side tap sets
			// the same margins when hiding.
			toolBarFlipperParams.leftMargin = Config.ScreenWidth - Main.controller.toolBarDisplayButton.getLayoutParams().width;
			toolBarFlipperParams.rightMargin = -2147483647;
			toolBarFlipperParams.topMargin = 0;
		} else {
			toolBarFlipperParams.leftMargin = 0;
			Main.controller.topToolBar.measure(0, 0);
			toolBarFlipperParams.topMargin = -Main.controller.topToolBar.getMeasuredHeight();
		}
		Main.mainLayout.addView(Main.controller.toolBarFlipper , toolBarFlipperParams);
		Main.controller.toolBarFlipper.bringToFront();
		
		//show default toolbar
		if (Config.toolBarShowDefault) {
			Main.controller.toolBarDisplayButton.setVisibility(View.GONE);
			Main.controller.toolBarDisplayButton.onSingleTapUp(null);
		}

	}

	/**
	 * The button map in GlobalSetting.toolBarButtonArrays is built from the order string only
	 * while it is null, so a later change to buttonOrder does not reach it until the map is
	 * cleared. Sizing runs on every call because the bars are new views after each rebuild.
	 */
	public void initialButtons() {
		String functionName = "initialButtons";
		DebugMessage.functionLog(TAG, functionName);
		if (Main.controller.topToolBar != null) {
			Main.controller.topToolBar.removeAllViews();
		}
		if (Main.controller.toolBar != null) {
			Main.controller.toolBar.removeAllViews();
		}
		
		// Priority: editing a book, then a finished edit, then the NPTU login type; in
		// teaching-cloud mode without NPTU the current order is kept.
		if(GlobalSetting.isEditBook) {
			//編輯用，go ez book
			Config.buttonOrder = Config.buttonOrderForGoEzB;
		} else if(GlobalSetting.doneEditBook) {
			Config.buttonOrder = "-1:2-3-5-6-9-10-12-18-19-20-21-105-22";
		} else if(Config.isTeachingCloud || Config.isNptu){
			// !isEditBook always holds here since the first branch handled editing; login types
			// other than teacher and student fall back to the teacher order.
			if(!GlobalSetting.isEditBook && Config.isNptu) {
				if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher) {
					Config.buttonOrder = Config.buttonTeacherOrder;
				} else if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student) {
					Config.buttonOrder = Config.buttonStudentOrder;
				} else {
					Config.buttonOrder = Config.buttonTeacherOrder;
				}
			}
		}
		
		DebugMessage.informationLog(TAG, functionName, "按鈕排列 = "+Config.buttonOrder);
		boolean isFirstTimeInitialToolBarButton = false;
		// First build only: parse the order into the map and bind each button to its click
		// function; buttonImageControl(null) below also runs just this once.
		if(GlobalSetting.toolBarButtonArrays == null) {
			isFirstTimeInitialToolBarButton = true;
			GlobalSetting.toolBarButtonArrays = new HashMap<>();
			Utility.setToolBarButtonArrays(Config.buttonOrder, GlobalSetting.toolBarButtonArrays);
			// initial button and function relation
			Main.controller.buttonController.initToolBarButtons(Main.controller.toolBarButtonClickFunction);
		}
		// set tool bar button size
		Main.controller.buttonController.setToolBarButtonSize(Main.controller.topToolBar, Main.controller.toolBar);
		
		if(isFirstTimeInitialToolBarButton) {
			Main.controller.buttonController.buttonImageControl(null);
		}
		
	}
	
	/**
	 * Sizes, places and skins the handle for the current side; the 50x50 defaults are always
	 * overwritten. With scaledRatio 2, a top handle is 150x44 px and 40 px from the left; a side
	 * handle is 44x150 px and 40 px from the top.
	 */
	public void toolBarDisplayInitial() {
		float _scaledRatio = this.scaledRatio;
		RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(50, 50);
		// Images come from toolBarDisplayButton/type<N>/ where N is
		// GlobalSetting.toolBarButtonVersion, the same folder the handle loads its in/out images
		// from.
		String path = "toolBarDisplayButton" + File.separator + "type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator; 
		if (Config.buttonSide == GlobalSetting.ButtonSide.top) {
			_params.width = (int)(75*_scaledRatio);
			_params.height = (int)(22*_scaledRatio);
			_params.leftMargin = (int)(20*_scaledRatio);
			_params.topMargin = 0;
			_params.addRule(RelativeLayout.BELOW, Main.controller.topToolBar.getId());					
			Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null , LoadAssetsImage.loadBitmap( path +"topOut.png")));
		} else {
			_params.width = (int)(22*_scaledRatio);
			_params.height = (int)(75*_scaledRatio);
			if (Config.buttonSide == GlobalSetting.ButtonSide.right) {
				Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null , LoadAssetsImage.loadBitmap( path +"rightOut.png")));
			} else {
				_params.addRule(RelativeLayout.RIGHT_OF, Main.controller.toolBar.getId());
				Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null , LoadAssetsImage.loadBitmap( path +"leftOut.png")));
			}			
			_params.leftMargin = 0;
			_params.topMargin = (int)(20*_scaledRatio);
		}
		Main.controller.toolBarDisplayButton.initial(_params);
		// Arguments are height first, then width.
		Main.controller.toolBarDisplayButton.setParentWH(Config.ScreenHeight, Config.ScreenWidth);
	}
	
	/**
	 * Landscape (width greater than height) puts the bar on the left; portrait and square screens
	 * put it on top. Clearing the flag makes the rebuilt bar start hidden.
	 */
	public void resetToolBar(){
		if(Config.ScreenWidth > Config.ScreenHeight){
			Config.buttonSide = GlobalSetting.ButtonSide.left;
		}
		else{
			Config.buttonSide = GlobalSetting.ButtonSide.top;
		}
		Main.controller.toolBarIsShowed = false;
		this.initialToolBar();		
	}
}
