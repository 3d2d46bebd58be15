/*
 * Builds the e-book toolbar buttons, sizes and places them, and keeps their pressed images in step
 * with the reader's state. initToolBarButtons walks every id list in
 * GlobalSetting.toolBarButtonArrays, where key -1 is the main bar. For each id, newToolBarButton
 * calls a factory that creates a TextImageButton and registers it in buttonArrayList and the
 * shared GlobalSetting.toolBarButtonId map. setToolBarButtonSize must run next: it derives the
 * sizes and gaps held in Config and calls setToolBarButtonsLocation, which adds the visible
 * main-bar buttons to Main.controller's bar. On each press, buttonImageControl swaps images across
 * groups and sub lists, and setBookStateByToolBarButtonState closes panels whose buttons are
 * released.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenButtonState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynHostState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.TeachingCloudLoginType;
import jalsanor.hamastars.ebook.utility.UnitOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.TextImageButton;

public class ButtonController {
	/**
	 * Image paths for the sync button's five states. syncMessageButton builds them from
	 * typeFolderName and setSynchronizeButtonImage reads them. They stay null until a button with
	 * id 31 is built, and setSynchronizeButtonImage only reads them when synButton exists.
	 */
	private String synchronizeButtonNone;
	private String synchronizeButtonNonHostSender;
	private String synchronizeButtonNonHostReceiver;
	private String synchronizeButtonHostSender;
	private String synchronizeButtonHostReceiver;

	/**
	 * Tag passed to DebugMessage together with each method's function name.
	 */
	String DEV = "ButtonController";
	/**
	 * Context used to build every button, and the temporary TextView that setToolBarButtonSize
	 * uses to measure labels.
	 */
	private Context context;
	/** 返回主頁按鈕 **/
	public TextImageButton backToMainPageButton = null;
	/** 返回書架按鈕 **/
	public TextImageButton backToBookCaseButton = null;
	/** 跳頁按鈕 **/
	public TextImageButton jumpPageButton = null;
	/** 加入我的最愛按鈕 **/
	public TextImageButton myFavoriteButton = null;
	/** 下頁按鈕 **/
	public TextImageButton nextPageButton = null;
	/** 上頁按鈕 **/
	public TextImageButton prevPageButton = null;
	/** 播放按鈕 **/
	public TextImageButton playButton = null;
	/** 測驗按鈕 **/
	public TextImageButton examButton = null;
	/** 操作紀錄按鈕 **/
	public TextImageButton operationRecordButton = null;
	/** 背景音樂按鈕 **/
	public TextImageButton backgroundSoundButton = null;
	/** 開啟圖片或影片按钮 **/
	public TextImageButton importPictureButton=null;
	/** 音频录制按钮 **/
	public TextImageButton mediaRecordingButton = null;
	/** 貼紙按鈕 **/
	public TextImageButton pasteButton = null;
	/** 文字框按钮 **/
	public TextImageButton textboxButton=null;
	/** 畫紅色按鈕 **/
	public TextImageButton drawButton_red = null;
	/** 畫黑色按鈕 **/
	public TextImageButton drawButton_black = null;
	/** 畫藍色按鈕 **/
	public TextImageButton drawButton_blue = null;
	/** 橡皮擦按鈕 **/
	public TextImageButton eraseButton = null;
	/** 儲存按鈕 **/
	public TextImageButton saveButton = null;

	/** 上傳按钮 **/
	public TextImageButton uploadButton = null;
	/** 切換筆記來源按鈕 **/
	public TextImageButton changeNoteSourceButton = null;
	/** 邊播邊搜按鈕 **/
	public TextImageButton searchEngineButton = null;
	/** 語言切換按鈕 **/
	public TextImageButton languageSwitchButton = null;
	/** 說明按鈕 **/
	public TextImageButton helpButton = null;
	/** 網路搜尋按鈕 **/
	public TextImageButton webSearchButton = null;

	/** 同步按鈕 **/
	public TextImageButton synButton = null;
	/** 视讯按钮 **/
	public TextImageButton videoSynButton = null;
	/** 拍照按钮 **/
	public TextImageButton takenPictureButton = null;
	/** 隱藏筆記按鈕 **/
	public TextImageButton hideNoteButton = null;
	/** 同步网页按鈕 **/
	public TextImageButton syncWebBrowserButton = null;
	/** 顔料按鈕 **/
	public TextImageButton paletteButton = null;
	/** 出題按鈕 **/
	public TextImageButton questionToolsButton = null;
	/** 作答按鈕 **/
	public TextImageButton answerToolsButton = null;

	/**
	 * Read once, when backToBookCaseButton builds its button, and stored as that button's tag.
	 * Setting it after initToolBarButtons has run does not reach a button that is already built.
	 */
	public String returnUrl;
	
	/**改作業按鈕**/
	public TextImageButton markHomeworkButton = null;
	/**截圖按钮**/
	public TextImageButton screenshotImageButton=null;
	/**多人作畫區按鈕**/
	public TextImageButton multiDrawingButton=null;
	/**書籤按鈕**/
	public TextImageButton bookmarkImageButton=null;
	/**開始討論按鈕**/
	public TextImageButton startGroupButton=null;
	/**小組討論按鈕**/
	public TextImageButton groupDiscussButton=null;
	/**測驗結果按鈕**/
	public TextImageButton examResultButton=null;
	/** QRCode按鈕 **/
	public TextImageButton qrCodeScanButton=null;
	/** 截圖分享按鈕 **/
	public TextImageButton shareScreenshotToSocialNetworkButton=null;
	/** 檔案匯出按鈕 **/
	public TextImageButton exportFileButton=null;
	/** 筆記按鈕 **/
	public TextImageButton noteButton=null;
	/** 課中答題 **/
	public TextImageButton lessonAnswerButton=null;
	/** 觀看解答 **/
	public TextImageButton watchResultButton=null;

	/** 学生模式-小组讨论-上传图片 **/
	public TextImageButton uploadStudentGroupDiscussionPicButton=null;
	/** 题库选题 **/
	public TextImageButton questionBaseChoiceButton=null;
	/** 即時出題 **/
	public TextImageButton instantChoiceButton=null;
	/** 题目送出 **/
	public TextImageButton sendQuestionButton=null;
	/** 公佈答案 **/
	public TextImageButton setQuestionAnswerButton=null;
	/** 开始分组 **/
	public TextImageButton startGroupDiscussButton=null;
	/** 讨论结果 **/
	public TextImageButton groupDiscussResultButton=null;

	/** 回答问题的截图按钮 **/
	public TextImageButton screenShotAnswerButton = null;
	/**  回答问题的上传按钮**/
	public TextImageButton uploadScreenShotAnswerButton=null;
	/** 问题便条 **/
	public TextImageButton questionNoteButton=null;
	/** 白板**/
	public TextImageButton whiteBoardButton=null;
	/** 台湾A到Z数位课程QRCode **/
	public TextImageButton taiwanAtoZQRCodeButton = null;
	/**問卷調查**/
	public TextImageButton questionnaireButton = null;
	/** 筆記管理 **/
	public TextImageButton noteManagementButton = null;
	/** 另存筆記 **/
	public TextImageButton saveNewNoteButton = null;
	/** 筆記列表 **/
	public TextImageButton noteListButton = null;
	/** 插入轉動物件 **/
	public TextImageButton addRotationObjectButton = null;
	/** 插入滾動圖片物件 **/
	public TextImageButton addPictureScrollObjectButton = null;
	/** 控制器板加頁按鈕 **/
	public TextImageButton plusSliceButton = null;
	/** 控制器板減頁按鈕 **/
	public TextImageButton minusSliceButton = null;
	/** 重新編輯按鈕 **/
	public TextImageButton doneEditButton = null;
	/** 素材庫按鈕 **/
	public TextImageButton materialLibraryButton = null;
	/**
	 * Built by stampButton and dialogFrameButton for ids 107 and 108.
	 */
	public TextImageButton stampButton = null;
	public TextImageButton dialogFrameButton = null;
	/** 插入超連結 **/
	public TextImageButton addHyperlinkButton = null;
	/**  版面管理**/
	public TextImageButton boardStyleManagementButton = null;

	public ImageButton littlePasteButton = null;
	/** 测验结果按钮 **/
	public TextImageButton replyResultButton = null;
	/** 考試狀態回覆按鈕 **/
	public TextImageButton answerStateButton = null;
	
	/**
	 * Every button the factories create, sub-toolbar ones included, in creation order.
	 * setEnableButton and buttonImageControl(null) walk it to enable or release all buttons at
	 * once. It is null until initToolBarButtons runs, so both methods need that call first.
	 */
	private List<TextImageButton> buttonArrayList = null;
	/**
	 * Holds only the three pen buttons that id 20 creates. buttonImageControl hides all of them
	 * and then shows the pen for the current draw color.
	 */
	private List<TextImageButton> drawButtonArrayList = null;
	/**
	 * Label size handed to each factory, 15 at creation time. setToolBarButtonSize replaces it
	 * with 20 or a shrunken or zoomed value and then reapplies it to every labeled button.
	 */
	private float buttonTextSize = 15;

	/**
	 * Folder part of most image paths: "type" plus GlobalSetting.toolBarButtonVersion. Version 2
	 * gives paths such as toolbarbtn/type2/nextPageButton. initToolBarButtons sets it before any
	 * factory runs; a factory called without that step builds paths with an empty folder.
	 */
	private String typeFolderName = "";


	/**
	 * 建構子
	 * 
	 * @param context
	 *            context
	 */
	public ButtonController(Context context) {
		super();
		// Nothing is built here; buttons exist only after initToolBarButtons.
		this.context = context;
	}

	/**
	 * 根據 GlobalSetting.toolBarButtonArrays 初始化需要的ToolBar按鈕
	 */
	public void initToolBarButtons(ToolBarButtonClickFunction toolBarButtonClickFunction) {
		String functionName = "initToolBarButtons";
		DebugMessage.functionLog(DEV, functionName);

		// Fresh lists and a fresh id map drop the buttons from any earlier call, so a second call
		// rebuilds the whole set from scratch.
		buttonArrayList = new ArrayList<TextImageButton>();
		drawButtonArrayList = new ArrayList<TextImageButton>();

		// key：TextImageButton, value：該按鈕的代號
		GlobalSetting.toolBarButtonId = new HashMap<TextImageButton, Integer>();

		// Must be set before the loop below, because every factory concatenates it into its image
		// paths.
		typeFolderName = "type" + Integer.toString(GlobalSetting.toolBarButtonVersion);
		// Walks every list: the main bar under key -1 and the lists keyed by a parent button's id.
		// Sub-toolbar buttons are therefore created here too, although only main-bar buttons get a
		// place later. An id listed in two lists runs its factory twice. The field then keeps the
		// button built last in the map's walk, and both buttons stay registered.
		for (Integer buttonKey : GlobalSetting.toolBarButtonArrays.keySet()) {
			List<Integer> toolBarButtonArrays = GlobalSetting.toolBarButtonArrays.get(buttonKey);
			for (int i = 0; i < toolBarButtonArrays.size(); i++) {
				// Every button is created with the current buttonTextSize, which is 15 unless an
				// earlier layout changed it. setToolBarButtonSize resizes the labels afterwards.
				newToolBarButton(toolBarButtonArrays.get(i), buttonTextSize, toolBarButtonClickFunction);
			}
		}
	}

	/**
	 * Set touch images button size.
	 */
	public void setToolBarButtonSize(ViewGroup topToolBar, ViewGroup toolBar) {
		String functionName = "setToolBarButtonSize";
		DebugMessage.functionLog(DEV, functionName);

		// textWidth ends up holding the widest label in pixels, measured at 20sp.
		int textWidth = 0;
		TextView textView = null;
		// 計算每個按鈕的大小
		if (Config.platForm == PlatForm.Phone)
			Config.buttonSize = (int) (38 * CheckDeviceLayout.scaledRatioByDpi());
		else
			Config.buttonSize = (int) (80 * CheckDeviceLayout.scaledRatioByDpi());
		// At this point the button size is already set: 38 on phones, 80 otherwise, times the dpi
		// ratio, so ratio 1.5 on a tablet gives 120 px. Both gaps restart at 1 so the formulas
		// below start from a one-pixel gap. When Config.modifyButtonSize is off, the gaps stay 1.
		Config.topButtonGap = 1;
		Config.leftButtonGap = 1;
		Config.buttonNum = 0;
		
		// Counts the main-bar ids under key -1 whose string form is not in
		// Config.invisibleToolBarButtonList. Ten ids with "12" marked invisible give 9. Key -1
		// must be present in the map.
		for (int idx = 0; idx < GlobalSetting.toolBarButtonArrays.get(-1).size(); idx++) {
			if (!Config.invisibleToolBarButtonList.contains(GlobalSetting.toolBarButtonArrays.get(-1).get(idx).toString())) {
				Config.buttonNum ++;
			}
		}

		// z is how many buttons share one line of the main bar: the visible count divided by
		// Config.buttonColumnNum, rounded up. 9 buttons over 2 lines give 5.
		int z = (int) Math.ceil((float) Config.buttonNum / Config.buttonColumnNum);
		DebugMessage.informationLog(DEV, functionName, "主工具列裡每行的按鈕數 = " + Integer.toString(z));

		// 按鈕文字過長時縮小字體
		if (Config.ButtonWithText) {
			// Labels are first measured at 20sp. That size is kept unless the widest label is too
			// wide for the button.
			buttonTextSize = 20;		
			textView = new TextView(context);
			textView.setTextSize(buttonTextSize);
			// The TextView is attached to Main.mainLayout only so it can be measured. It is
			// removed again after layout.
			Main.mainLayout.addView(textView);
			// Walks the whole id map, so sub-toolbar labels also count toward the widest width.
			for (TextImageButton tempButton : GlobalSetting.toolBarButtonId.keySet()) {
				textView.setText(tempButton.getTextView().getText());
				// measure(0, 0) passes unspecified specs, so each label reports its natural
				// single-line width.
				textView.measure(0, 0);
				if (textView.getMeasuredWidth() > textWidth)
					textWidth = textView.getMeasuredWidth();
			}
			// Shrinks the label when the widest one is wider than 85% of the button, scaling the
			// pixel size by that ratio. For a button of 80 px, a widest label of 100 px and a text
			// size of 40 px: 40 × 68 / 100 = 27.2 px, which UnitOperation.pixel2Sp converts back
			// to sp.
			if (textWidth > Config.buttonSize * 0.85f) {
				buttonTextSize = UnitOperation.pixel2Sp(context,
						textView.getTextSize() * ((Config.buttonSize * 0.85f) / textWidth));
				// The shrunken size is set on the TextView so that the side-bar branch measures
				// label height at the final size.
				textView.setTextSize(buttonTextSize);
			}
		}

		// 計算topButtonGap
		if (Config.buttonSide.equals(ButtonSide.top)) {
			// Only when Config.modifyButtonSize is on are the size and gap fitted to the screen;
			// otherwise the dpi size and the one-pixel gap stand.
			if (Config.modifyButtonSize) {
				// Caps the size so that z buttons with a gap on each side fit the screen width.
				// Width 1280, gap 1 and z 7 give min(size, 1279 / 7 - 1) = 181. The leftover width
				// is then split into z + 1 gaps.
				Config.buttonSize = Math.min(Config.buttonSize, (Config.ScreenWidth - Config.topButtonGap) / z - Config.topButtonGap);
				// Integer division leaves any remainder unused, so the last gap can be a few
				// pixels short of the screen edge.
				Config.topButtonGap = (Config.ScreenWidth - Config.buttonSize * z) / (z + 1);
			}
			DebugMessage.informationLog(DEV, functionName, "按鈕大小 = " + Integer.toString(Config.buttonSize));
			DebugMessage.informationLog(DEV, functionName, "按鈕間距 = " + Integer.toString(Config.topButtonGap));
			// The gap is used both before the first button and between buttons on the top bar.
			setToolBarButtonsLocation(Config.topButtonGap);
		} else {
			if (Config.modifyButtonSize) {
				// Side bar: the tallest button that fits z rows with z + 1 one-pixel gaps. For a
				// height of 800 and z of 7: (800 − 8) / 7 ≈ 113.1.
				float maxButtonHeight = (float) (Config.ScreenHeight-(z + 1) * Config.leftButtonGap) / z;
				
				// With labels, the icon and its label are scaled together. For size 80 and label
				// height 27, the zoom is 113.1 / 107 ≈ 1.057, giving size 84 and a label size
				// 1.057 times larger. Unlike the branch without labels, this can enlarge the
				// button.
				if (Config.ButtonWithText) {
					// Re-measured because the text size may have changed since the width pass.
					textView.measure(0, 0);
					float textHeight = textView.getMeasuredHeight();
					float zoomDimension = maxButtonHeight / (Config.buttonSize + textHeight);
					Config.buttonSize = (int) (Config.buttonSize * zoomDimension);
					buttonTextSize = buttonTextSize * zoomDimension;
				} else {
					// Without labels the size is only capped to fit, never enlarged.
					Config.buttonSize = Math.min(Config.buttonSize, (int) maxButtonHeight);
				}
				
				// The leftover height is split into z + 1 gaps: (800 − 80 × 7) / 8 = 30.
				Config.leftButtonGap = (Config.ScreenHeight - Config.buttonSize * z) / (z + 1);
			}
			DebugMessage.informationLog(DEV, functionName, "按鈕大小 = " + Integer.toString(Config.buttonSize));
			DebugMessage.informationLog(DEV, functionName, "按鈕間距 = " + Integer.toString(Config.leftButtonGap));
			setToolBarButtonsLocation(Config.leftButtonGap);
		}
		
		// The measuring view is only non-null when labels are on; it is removed here so it never
		// shows on screen.
		if (textView!=null)
			Main.mainLayout.removeView(textView);
		// Applies the final label size to every registered button. This may differ from the 15
		// used at creation and from the value zoomed for the side bar.
		if (Config.ButtonWithText) {
			for (TextImageButton tempButton : GlobalSetting.toolBarButtonId.keySet()) {
				tempButton.getTextView().setTextSize(buttonTextSize);
			}
		}
	}

	/** 設定ToolBar按鈕的位置 **/
	private void setToolBarButtonsLocation(int buttonGap) {
		// On the top bar, buttonColumnNum is the number of rows and col the number of buttons per
		// row. On the side bar it is the number of columns and row the number of buttons per
		// column.
		int col = Config.buttonColumnNum, row = Config.buttonColumnNum;
		RelativeLayout toolBar = null;
		List<Integer> buttonsList = null;
		String functionName = "setToolBarButtonsLocation";
		DebugMessage.functionLog(DEV, functionName);
		
		if (Config.buttonSide.equals(ButtonSide.top)) {
			col = (int) Math.ceil((float) Config.buttonNum / Config.buttonColumnNum);
			row = Config.buttonColumnNum;
			// Buttons go into Main.controller.topToolBar here and into Main.controller.toolBar in
			// the other branch.
			toolBar = Main.controller.topToolBar;
		} else {
			col = Config.buttonColumnNum;
			row = (int) Math.ceil((float) Config.buttonNum / Config.buttonColumnNum);
			toolBar = Main.controller.toolBar;
		}
		
		// Finds the main-bar list under key -1. buttonsList stays null if that key is missing.
		for (Integer buttonKey : GlobalSetting.toolBarButtonArrays.keySet()) {
			if (buttonKey == -1) {
				buttonsList = GlobalSetting.toolBarButtonArrays.get(buttonKey);
				break;
			}
		}

		// Only buttons whose id is not marked invisible and that appear in the main list get a
		// place. Sub-toolbar buttons match no entry and are not added to the bar here.
		for (TextImageButton tempButton : GlobalSetting.toolBarButtonId.keySet()) {
			if (!Config.invisibleToolBarButtonList.contains(GlobalSetting.toolBarButtonId.get(tempButton).toString())) {

				// modifiedButtonIndex counts the invisible ids up to the matching entry, so i −
				// modifiedButtonIndex is the button's slot among visible buttons. In the list 1,
				// 2, 3, 5 with id 2 invisible, id 5 at i = 3 gets slot 2. An id that no factory
				// built still takes its slot, which is left empty.
				int modifiedButtonIndex = 0;
				for (int i = 0; i < buttonsList.size(); i++) {
					if (Config.invisibleToolBarButtonList.contains(buttonsList.get(i).toString()))
						modifiedButtonIndex ++;
					// The three pens share id 20, so all of them land in the same slot. Their
					// visibility decides which one shows.
					if (GlobalSetting.toolBarButtonId.get(tempButton).intValue() == buttonsList.get(i).intValue()) {
						int row_idx = 0;
						int col_idx = 0;
						int left = 0, top = 0;
						if (Config.buttonSide.equals(ButtonSide.top)) {
							// Fills row by row. With col 5, slot 7 is column 2, row 1. With size
							// 100 and gap 10 that gives left 10 + 110 × 2 = 230 and top 110.
							col_idx = (i - modifiedButtonIndex) % col;
							row_idx = (i - modifiedButtonIndex) / col;
							left = buttonGap + (Config.buttonSize + buttonGap) * col_idx;
							top = (Config.buttonSize + buttonGap) * row_idx;

							// Top-bar labels get the current buttonTextSize here;
							// setToolBarButtonSize sets it again afterwards.
							if (Config.ButtonWithText)
								tempButton.getTextView().setTextSize(buttonTextSize);
						} else {
							// Fills column by column. With row 5, slot 7 is column 1, row 2. With
							// size 100 and gap 10 that gives left 110 and top 10 + 220 = 230.
							col_idx = (i - modifiedButtonIndex) / row;
							row_idx = (i - modifiedButtonIndex) % row;
							left = (Config.buttonSize + buttonGap) * col_idx;
							// With labels the first row starts half a gap down, 5 + 220 in the
							// example above, leaving room under each icon for its label.
							if (Config.ButtonWithText)
								top = buttonGap / 2 + (Config.buttonSize + buttonGap) * row_idx;
							else
								top = buttonGap + (Config.buttonSize + buttonGap) * row_idx;
						}

						// A view can have only one parent, and addView throws if it already has
						// one. Detaching first lets layout run again, for example after a resize.
						if (tempButton.getParent() != null)
							((ViewGroup) tempButton.getParent()).removeView(tempButton);
						tempButton.setLayout(left, top, Config.buttonSize, Config.buttonSize, false);
						// Images are loaded only after the button has its final size.
						tempButton.setButtonImage();
						toolBar.addView(tempButton);
						// Stops at the first main-list position with this id, so an id listed
						// twice on the main bar takes only its first slot.
						break;
					}
				}
			}
		}
	}

	/** 設定所有按鈕是否可用 **/
	public void setEnableButton(boolean enabled) {
		// Covers every created button, sub-toolbar ones included. Needs initToolBarButtons first.
		for (int i = 0; i < buttonArrayList.size(); i++) {
			buttonArrayList.get(i).setEnabled(enabled);
		}
	}
	
	/**
	 * Mirrors the shared drawing board's visibility on its button. Does nothing while the board is
	 * null.
	 */
	public void multiDrawImageControl() {
        if(Main.controller.multiDrawingBoard != null){
        if (Main.controller.multiDrawingBoard.getVisibility() == View.VISIBLE) {
        	multiDrawingButton.changeToPressedImage();
        } else {
        	multiDrawingButton.changeToUnPressedImage();
        }
        multiDrawingButton.invalidate();
        }
    }

    /**
     * Shows the pressed image while the controller's screen button state is on. Any exception, for
     * example when no screenshot button was built, is caught and leaves the image unchanged.
     */
    public void screenShotStateControl() {
		try {
			if (Main.controller.getScreenButtonState() == ScreenButtonState.on) {
				screenshotImageButton.changeToPressedImage();
			} else {
				screenshotImageButton.changeToUnPressedImage();
			}
			screenshotImageButton.invalidate();
		} catch (Exception e) {

		}		
	}
	
	/**
	 * 根據目前的狀態控制按鈕是否按下
	 * 
	 * @param pressButton
	 *            被按下的按鈕
	 */
	public void buttonImageControl(TextImageButton pressButton) {
		// No button given means a reset pass. Every button is released except two: the sync
		// button, whose image setSynchronizeButtonImage sets, and the operation record button,
		// which is set from recordState below. The images that mirror controller state are then
		// restored.
		if (pressButton == null) {
			for (int i = 0; i < buttonArrayList.size(); i++) {
				/** 同步按鈕不套用此規則，由 setSynchronizeButtonImage() 控制 **/
				if (synButton != null && buttonArrayList.get(i).equals(synButton))
					;
				/** 操作紀錄按鈕 暫不套用此規則 **/
				else if (operationRecordButton != null && buttonArrayList.get(i).equals(operationRecordButton))
					continue;
				else
					buttonArrayList.get(i).changeToUnPressedImage();
			}
			// 同步按鈕
			setSynchronizeButtonImage();
			// 開始按鈕
			if (playButton != null) {
				// Play state drives both the image and the label: pressed with "stop" while
				// playing, released with "play" otherwise.
				if (Main.controller.playState.equals(PlayState.play)) {
					playButton.changeToPressedImage();
					playButton.setText(Utility.getString("stop", "停止"));
				} else {
					playButton.changeToUnPressedImage();
					playButton.setText(Utility.getString("play", "播放"));
				}
			}

			// 跳頁按鈕
			if (Main.controller.galleryContainer != null && Main.controller.galleryContainer.getVisibility() == View.VISIBLE
					&& Main.controller.galleryContainer.currentType.equals(GalleryContainerView.Type.chapter)) {
				// The jump button shows pressed whenever the gallery is open on the chapter view,
				// even right after the release above.
				jumpPageButton.changeToPressedImage();
			}
			
			// Any recordState other than off shows the record button pressed.
			if (operationRecordButton != null) {
				if (Main.controller.recordState.equals(RecordState.off))
					operationRecordButton.changeToUnPressedImage();
				else
					operationRecordButton.changeToPressedImage();	
			}			
			
			// The hide-note button follows Main.controller.isNoteHidden rather than the last
			// press.
			if (hideNoteButton != null) {
				if (Main.controller.isNoteHidden)
					hideNoteButton.changeToPressedImage();
				else
					hideNoteButton.changeToUnPressedImage();
			}
			
		} else {
			// A button that is already pressed is released. If its id is also a key of
			// toolBarButtonArrays, meaning it owns a sub list, each button in that list is
			// released too.
			if (pressButton.getIsPressed()) {
				// 恢復未按下的圖示
				pressButton.changeToUnPressedImage();
				// -999 marks that the button owns no sub list, and then nothing else is released.
				int buttonId = -999;
				for (Integer buttonKey : GlobalSetting.toolBarButtonArrays.keySet()) {
					if (buttonKey.intValue() == GlobalSetting.toolBarButtonId.get(pressButton).intValue()) {
						buttonId = buttonKey;
						break;
					}
				}
				if (buttonId != -999) {
					for (int i = 0; i < GlobalSetting.toolBarButtonArrays.get(buttonId).size(); i++) {
						// The inner break stops at the first button found with each id. The pen
						// trio is reset separately below.
						for (TextImageButton tempButton : GlobalSetting.toolBarButtonId.keySet()) {
							if (GlobalSetting.toolBarButtonId.get(tempButton).intValue() == Integer
									.valueOf(GlobalSetting.toolBarButtonArrays.get(buttonId).get(i)).intValue()) {
								tempButton.changeToUnPressedImage();
								break;
							}
						}
					}
				}
			} else {
				// 換成按下的圖示
				pressButton.changeToPressedImage();
				// The button has just been pressed. The loop finds its parent key: -1 if it sits
				// on the main bar, or the open sub toolbar's parent id if that parent's list holds
				// it. mainButtonId stays -999 when neither holds it.
				int buttonId = GlobalSetting.toolBarButtonId.get(pressButton);
				int mainButtonId = -999;
				for (Integer buttonKey : GlobalSetting.toolBarButtonArrays.keySet()) {
					if (mainButtonId != -999)
						break;
					for (int j = 0; j < GlobalSetting.toolBarButtonArrays.get(buttonKey).size(); j++) {
						// The parent's id is only looked up when the key is not -1, so a
						// sub-toolbar parent is needed only for buttons off the main bar.
						if (GlobalSetting.toolBarButtonArrays.get(buttonKey).get(j) == buttonId
								&& (buttonKey == -1 || buttonKey.intValue() == GlobalSetting.toolBarButtonId
										.get(Main.controller.subToolBarView.getParentButton()).intValue())) {
							mainButtonId = buttonKey;
							break;
						}
					}
				}

				// Config.toolBarButtonGroup entries are ids joined with '-'. In the first group
				// holding the pressed id, every other member except mainButtonId is released, so
				// with group "18-19-21" pressing 19 releases 18 and 21. Setting i to 9999 ends the
				// outer loop after that group. Every segment must parse as an integer, or
				// Integer.valueOf throws.
				for (int i = 0; i < Config.toolBarButtonGroup.length; i++) {
					String[] temp = Config.toolBarButtonGroup[i].split("-");
					for (int j = 0; j < temp.length; j++) {
						if (Integer.valueOf(temp[j]) == buttonId) {
							for (int z = 0; z < temp.length; z++) {
								// Skipping mainButtonId keeps the parent of an open sub toolbar
								// pressed while one of its children is picked.
								if (Integer.valueOf(temp[z]) == mainButtonId || Integer.valueOf(temp[z]) == buttonId) {
									continue;
								} else {
									for (TextImageButton tempButton : GlobalSetting.toolBarButtonId.keySet()) {
										if (GlobalSetting.toolBarButtonId.get(tempButton).intValue() == Integer
												.valueOf(temp[z]).intValue()) {
											tempButton.changeToUnPressedImage();
										}
									}
								}
							}
							i = 9999;
							break;
						}
					}
				}
			}

			// 如果是繪圖工具列，還要把子工具列的圖示換掉
			if (drawButton_red != null) {
				// In draw mode with a preset color, all pens are hidden and released, then only
				// the current color's pen is shown pressed. With a user-defined color the pens are
				// left as they were.
				if (Main.controller.currentTouchState.equals(CurrentTouchState.draw)) {
					if (!Main.controller.drawColor.equals(DrawColor.userDefined)) {
						for (int i = 0; i < drawButtonArrayList.size(); i++) {
							drawButtonArrayList.get(i).setVisibility(View.GONE);
							drawButtonArrayList.get(i).changeToUnPressedImage();
						}

						switch (Main.controller.drawColor) {
						case red:
							drawButton_red.changeToPressedImage();
							drawButton_red.setVisibility(View.VISIBLE);
							break;
						case blue:
							drawButton_blue.changeToPressedImage();
							drawButton_blue.setVisibility(View.VISIBLE);
							break;
						case black:
							drawButton_black.changeToPressedImage();
							drawButton_black.setVisibility(View.VISIBLE);
							break;
						case userDefined:
						default:
							// The fallback pen is black when one-color painting is on and red
							// otherwise, the same pen the factories leave visible at creation.
							if (Config.oneColorPaintEnable) {
								drawButton_black.changeToPressedImage();
								drawButton_black.setVisibility(View.VISIBLE);
							} else {
								drawButton_red.changeToPressedImage();
								drawButton_red.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				} else {
					// Outside draw mode the same single pen stays visible, but released, so the
					// bar always shows the current color.
					if (!Main.controller.drawColor.equals(DrawColor.userDefined)) {
						for (int i = 0; i < drawButtonArrayList.size(); i++) {
							drawButtonArrayList.get(i).setVisibility(View.GONE);
							drawButtonArrayList.get(i).changeToUnPressedImage();
						}

						switch (Main.controller.drawColor) {
						case red:
							drawButton_red.setVisibility(View.VISIBLE);
							break;
						case blue:
							drawButton_blue.setVisibility(View.VISIBLE);
							break;
						case black:
							drawButton_black.setVisibility(View.VISIBLE);
							break;
						case userDefined:
						default:
							if (Config.oneColorPaintEnable) {
								drawButton_black.setVisibility(View.VISIBLE);
							} else {
								drawButton_red.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			}
			// 跳頁按鈕
			if (Main.controller.galleryContainer != null && Main.controller.galleryContainer.getVisibility() == View.VISIBLE
					&& Main.controller.galleryContainer.currentType.equals(GalleryContainerView.Type.chapter)) {
				// Checked again after the group release so the chapter gallery keeps its jump
				// button pressed.
				jumpPageButton.changeToPressedImage();
			}

			// 同步按鈕
			setSynchronizeButtonImage();

			// Re-applied because a group release above may have reset the hide-note image.
			if (hideNoteButton != null) {
				if (Main.controller.isNoteHidden)
					hideNoteButton.changeToPressedImage();
				else
					hideNoteButton.changeToUnPressedImage();
			}
		}
	}

	/**
	 * Picks the sync button's image by sync role and host flag. Idle uses synchronizeButtonNone;
	 * sender and receiver each have a host image and a non-host image. changeButtonImage swaps the
	 * shown image directly, unlike the file name set at creation.
	 */
	private void setSynchronizeButtonImage() {
		if (synButton != null) {
			if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateNone) {
				synButton.changeButtonImage(synchronizeButtonNone);
				synButton.setText(Utility.getString("syncEnable", "開始同步"));
			} else {
				// The label reads "synchronizing" while in any sync state, and a sender on a
				// meeting hub shows "presenter" instead.
				synButton.setText(Utility.getString("synchronizing", "同步中"));
				if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender) {
					if (Config.isMeetingHub)
						synButton.setText(Utility.getString("presenter", "主講人"));

					if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
						synButton.changeButtonImage(synchronizeButtonHostSender);
					} else {
						synButton.changeButtonImage(synchronizeButtonNonHostSender);
					}
				} else if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver) {
					if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
						synButton.changeButtonImage(synchronizeButtonHostReceiver);
					} else {
						synButton.changeButtonImage(synchronizeButtonNonHostReceiver);
					}
				}
			}
		}
	}

	/**
	 * Hides the sub toolbar when the pressed button does not belong to it, then closes each panel
	 * whose toolbar button is not pressed. isInGroup starts true. A null button leaves it true, so
	 * the sub toolbar is always hidden. With a button, the checks below set it to false when the
	 * sub toolbar should stay open.
	 */
	public void setBookStateByToolBarButtonState(TextImageButton pressedButton) {
		boolean isInGroup = true;
		int mainButtonId;
		if (pressedButton != null) {
			// The pressed button must be registered in the id map; an unknown button makes the
			// unboxing here throw.
			int buttonId = GlobalSetting.toolBarButtonId.get(pressedButton);
			if (Main.controller.subToolBarView.getParentButton() != null) {
				// Runs only while a sub toolbar has a parent. In the first group holding the
				// pressed id, isInGroup stays true only if that group also holds the parent's id.
				// With group "18-19" and parent 19, pressing 18 keeps it true; under parent 21 it
				// turns false.
				for (int i = 0; i < Config.toolBarButtonGroup.length; i++) {
					String[] temp = Config.toolBarButtonGroup[i].split("-");
					for (int j = 0; j < temp.length; j++) {
						if (Integer.valueOf(temp[j]) == buttonId) {
							for (int z = 0; z < temp.length; z++) {
								if (Integer.valueOf(temp[z]).intValue() == GlobalSetting.toolBarButtonId.get(Main.controller.subToolBarView
										.getParentButton()).intValue()) {
									isInGroup = true;
									break;
								} else if (z == temp.length - 1)
									isInGroup = false;
							}
							// Setting i to 9999 after a match also stops the check below. That
							// check sets false when no group at all holds the pressed id.
							i = 9999;
							break;
						}
					}
					if (i == Config.toolBarButtonGroup.length - 1 && isInGroup == true) {
						isInGroup = false;
					}
				}
			}

			// A button that owns a sub list of its own never hides the sub toolbar here.
			if (isInGroup)
				for (Integer buttonKey : GlobalSetting.toolBarButtonArrays.keySet()) {
					if (buttonKey.intValue() == GlobalSetting.toolBarButtonId.get(pressedButton).intValue()) {
						isInGroup = false;
						break;
					}
				}

			// A button inside the open parent's own list keeps the sub toolbar open.
			if (isInGroup && Main.controller.subToolBarView.getParentButton() != null) {

				for (Integer buttonKey : GlobalSetting.toolBarButtonArrays.keySet()) {
					if (buttonKey.intValue() == GlobalSetting.toolBarButtonId.get(Main.controller.subToolBarView.getParentButton()).intValue()) {
						mainButtonId = buttonKey;
						for (int j = 0; j < GlobalSetting.toolBarButtonArrays.get(mainButtonId).size(); j++) {
							if (GlobalSetting.toolBarButtonArrays.get(mainButtonId).get(j).intValue() == GlobalSetting.toolBarButtonId
									.get(pressedButton).intValue()) {
								isInGroup = false;
								break;
							}
						}
						break;
					}
				}

			}
		}
		// isInGroup is still true in three cases: the button is null; no sub-toolbar parent is set
		// and the button owns no sub list; or the button shares a group with the parent without
		// being in the parent's list or owning one.
		if (isInGroup) {
			Main.controller.subToolBarView.hide();
		}

		// Each block below closes a feature whose button exists but is not pressed. A button that
		// was never built leaves its feature alone.
		if (jumpPageButton != null && !jumpPageButton.getIsPressed()) {
			if (Main.controller.galleryContainer != null)
				Main.controller.galleryContainer.hide(false);
		}

		// The search engine view is removed only while it is attached, so removeView is never
		// called for a detached view.
		if ((searchEngineButton != null)
				&& !searchEngineButton.getIsPressed()
				&& Main.controller.searchEngineContainer != null
				&& Main.controller.searchEngine != null
				&& Main.controller.searchEngine.getParent() != null) {
			Main.controller.searchEngineContainer.removeView(Main.controller.searchEngine);
		}

		// Recording controls close as soon as the record button is released.
		if (mediaRecordingButton != null && !mediaRecordingButton.getIsPressed()) {
			Main.controller.hideMusicRecordingLayout();
		}

		// Releasing the share button hides the four sharing layouts together. It also clears the
		// selection drawn on the image section and hides its adjustment handles.
		if (shareScreenshotToSocialNetworkButton != null && !shareScreenshotToSocialNetworkButton.getIsPressed()) {
			if (Main.controller.screenshotChoiceLayout != null) {
				Main.controller.screenshotChoiceLayout.setVisibility(View.GONE);
				Main.controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
				Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
				Main.controller.socialShareChoiceView.setVisibility(View.GONE);
			}
			// The selection is cleared only when the section, its draw view and its handle layout
			// all exist.
			if (Main.controller.imageSection != null && Main.controller.imageSection.imageSectionDrawView != null
					&& Main.controller.imageSection.layoutForRectAdjustmentPoint != null) {
				Main.controller.imageSection.drawEraseSection(null);
				Main.controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
			}
		}
		
		// Group discussion closes whenever its button is not pressed.
		if (groupDiscussButton != null && !groupDiscussButton.getIsPressed()) {
			Main.controller.closeGroupDiscuss();
		}
	}

	/**
	 * 根據目前的狀態控制按鈕是否按下
	 * 
	 * @param isOn
	 *            狀態，true = 開啟，false = 關閉
	 */
	public void buttonImageControlWebCam(boolean isOn) {
		// Sets the video sync image from isOn. Needs the button for id 32 to have been built.
		if (isOn) {
			videoSynButton.changeToPressedImage();
		} else {
			videoSynButton.changeToUnPressedImage();
		}
	}

	// -----------------------------下為Toolbar按鈕----------------------------
	/**
	 * 回到首頁鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void backToMainPageButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// When both flags are false this is the normal back-home button. Otherwise isMostError is
		// checked first, so with both flags set the button returns to the most-often-error list.
		if (!GlobalSetting.isMyFavorite && !GlobalSetting.isMostError) {
			backToMainPageButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.backToMainPage, Config.StringsDic.get("backHome"));
			backToMainPageButton.setUnPressedImageFileName("rqbtnbackmain");
		} else {
			if (GlobalSetting.isMostError) {
				backToMainPageButton = new TextImageButton(context, textSize,
						toolBarButtonClickFunction.backToMostOftenError, Config.StringsDic.get("backMenu"));
			} else if (GlobalSetting.isMyFavorite) {
				backToMainPageButton = new TextImageButton(context, textSize,
						toolBarButtonClickFunction.backToMyFavorite, Config.StringsDic.get("backMenu"));
			}
			// Both variants use bare image names, outside the toolbarbtn type folder, and set no
			// pressed image.
			backToMainPageButton.setUnPressedImageFileName("rqbtnreexam");
		}

		// Every factory ends with this registration; without it the button would be neither laid
		// out nor reset.
		commonToolBarButtonCreationFunction(backToMainPageButton, id);
	}

	/**
	 * 回到書櫃鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void backToBookCaseButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// Label comes from Utility.getString with the key "back"; the image depends on mode.
		backToBookCaseButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.backToBookCase, Utility.getString("back", "返回"));
		// In teaching-cloud mode outside book editing, students get one image and every other
		// login type gets the teacher image. In all other cases the generic back image is used.
		if (Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			if (GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.Student) {
				backToBookCaseButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnbacktocase_student");
			} else {
				backToBookCaseButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnbacktocase_teacher");
			}
		} else {
			backToBookCaseButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/backButton");
		}

		commonToolBarButtonCreationFunction(backToBookCaseButton, id);
		// The tag is set after registration and carries returnUrl as it was when the button was
		// built.
		backToBookCaseButton.setTag(returnUrl);
	}

	/**
	 * 跳頁鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void jumpPageButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// Random-question leader exams get a topic-jump label and a bare image name with no
		// pressed image. Otherwise the button has both images from the type folder. Both variants
		// use jumpButtonClick.
		if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
			jumpPageButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.jumpButtonClick, Config.StringsDic.get("TopicJump"));
			jumpPageButton.setUnPressedImageFileName("rqbtnjumppage");
		} else {
			jumpPageButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.jumpButtonClick, Utility.getString("jumpPage", "跳頁"));
			jumpPageButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/jumpPageButton1");
			jumpPageButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/jumpPageButton2");
		}

		commonToolBarButtonCreationFunction(jumpPageButton, id);
	}

	/**
	 * 我的最愛鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void myFavoriteButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// Label and click function depend on whether the book was opened from favourites: there
		// the button removes, elsewhere it adds. The image is the same either way.
		if (GlobalSetting.isMyFavorite) {
			myFavoriteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.removeMyFavorite,
					Config.StringsDic.get("DeleteFavo"));
		} else {
			myFavoriteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.myFavorite,
					Config.StringsDic.get("AddFavo"));
		}
		myFavoriteButton.setUnPressedImageFileName("rqbtnaddfavo");

		commonToolBarButtonCreationFunction(myFavoriteButton, id);
	}

	/**
	 * 下頁鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void nextPageButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		nextPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.NextPage,
				Utility.getString("nextPage", "下頁"));
		nextPageButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/nextPageButton");

		commonToolBarButtonCreationFunction(nextPageButton, id);
	}

	/**
	 * 上頁鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void prevPageButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		prevPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.PrevPage,
				Utility.getString("prevPage", "上頁"));
		prevPageButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/previousPageButton");

		commonToolBarButtonCreationFunction(prevPageButton, id);
	}

	/**
	 * 播放鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void playButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		playButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.Play,
				Utility.getString("play", "播放"));
		// Released shows play and pressed shows stop. buttonImageControl(null) sets the image and
		// label from Main.controller.playState.
		playButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnplay1");
		playButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnstop1");

		commonToolBarButtonCreationFunction(playButton, id);
	}

	/**
	 * 模擬鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void examButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		examButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.Exam, "模擬");
		examButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnexam1");
		examButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnexam2");

		commonToolBarButtonCreationFunction(examButton, id);
	}

	/**
	 * 操作紀錄鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void operationRecordButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// Like the jump button, leader exams with random questions get exam-specific labels and
		// bare image names. Both variants share the record click function, and buttonImageControl
		// sets the image from recordState.
		if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
			operationRecordButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.record,
					Config.StringsDic.get("FinishTest"));
			operationRecordButton.setUnPressedImageFileName("rqbtnsendexam");
			operationRecordButton.setPressedImageFileName("rqbtnreexam");
		} else {
			operationRecordButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.record,
					"習題練習");
			operationRecordButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/operationrecord");
			operationRecordButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/operationrecord1");
		}

		commonToolBarButtonCreationFunction(operationRecordButton, id);
	}

	/**
	 * 背景音樂鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void backgroundSoundEnableButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		backgroundSoundButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.BackgroundSoundEnable, "聲音");
		backgroundSoundButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/bgmusicon");
		backgroundSoundButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/bgmusicoff");

		commonToolBarButtonCreationFunction(backgroundSoundButton, id);
	}

	/**
	 * 開啟圖片(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void importPictureButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		importPictureButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.importPictureButton, "插入圖片");
		importPictureButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/importPic1");
		importPictureButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/importPic2");

		commonToolBarButtonCreationFunction(importPictureButton, id);
	}

	/**
	 * 录音(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void recordingButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		mediaRecordingButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.mediaRecordingButton, Utility.getString("record", "錄音"));
		mediaRecordingButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/recordingButton1");
		mediaRecordingButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/recordingButton2");

		commonToolBarButtonCreationFunction(mediaRecordingButton, id);
	}

	/**
	 * 貼紙(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void pasteButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		pasteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.Paste,
				Utility.getString("drawSticky", "便利貼"));
		pasteButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/stickyNoteButton1");
		pasteButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/stickyNoteButton2");

		commonToolBarButtonCreationFunction(pasteButton, id);
	}

	/**
	 * 文字框
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void textboxButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		textboxButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.Textbox,
				Utility.getString("textSticky", "文字"));
		// While editing a book, the text tool uses the text-object image pair; otherwise it uses
		// the text-box pair.
		if (GlobalSetting.isEditBook) {
			textboxButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btntextobject1");
			textboxButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btntextobject2");
		} else {
			textboxButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/textBoxButton1");
			textboxButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/textBoxButton2");
		}

		commonToolBarButtonCreationFunction(textboxButton, id);
	}

	/**
	 * 畫紅色鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void drawButton_red(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// All three pens share the Draw click function and the same label and differ only in
		// images. Red is hidden when one-color painting is on, black is hidden when it is off, and
		// blue always starts hidden, so exactly one pen is visible after creation.
		drawButton_red = new TextImageButton(context, textSize, toolBarButtonClickFunction.Draw,
				Utility.getString("pen", "畫筆"));
		drawButton_red.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/redPenButton1");
		drawButton_red.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/redPenButton2");
		// 單色畫筆時隱藏紅色畫筆按鈕
		if (Config.oneColorPaintEnable)
			drawButton_red.setVisibility(View.GONE);
		// Added to the pen list before registration, so each pen ends up in both lists.
		drawButtonArrayList.add(drawButton_red);
		commonToolBarButtonCreationFunction(drawButton_red, id);
	}

	/**
	 * 畫黑色鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void drawButton_black(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		drawButton_black = new TextImageButton(context, textSize, toolBarButtonClickFunction.Draw,
				Utility.getString("pen", "畫筆"));
		drawButton_black.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/blackPenButton1");
		drawButton_black.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/blackPenButton2");
		// Black is the only pen shown in one-color mode, the counterpart of red's check.
		if (!Config.oneColorPaintEnable)
			drawButton_black.setVisibility(View.GONE);
		drawButtonArrayList.add(drawButton_black);
		commonToolBarButtonCreationFunction(drawButton_black, id);
	}

	/**
	 * 畫藍色鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void drawButton_blue(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		drawButton_blue = new TextImageButton(context, textSize, toolBarButtonClickFunction.Draw,
				Utility.getString("pen", "畫筆"));
		drawButton_blue.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/bluePenButton1");
		drawButton_blue.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/bluePenButton2");
		// Blue only becomes visible when buttonImageControl finds blue as the draw color.
		drawButton_blue.setVisibility(View.GONE);
		drawButtonArrayList.add(drawButton_blue);
		commonToolBarButtonCreationFunction(drawButton_blue, id);
	}

	/**
	 * 橡皮擦鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void eraseButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		eraseButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.Erease,
				Utility.getString("erase", "清除"));
		eraseButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/eraseButton1");
		eraseButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/eraseButton2");

		commonToolBarButtonCreationFunction(eraseButton, id);
	}

	/**
	 * 筆記儲存鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void saveButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		saveButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.Save,
				Utility.getString("save", "儲存"));
		saveButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/saveButton");

		commonToolBarButtonCreationFunction(saveButton, id);
	}

	/**
	 * 上傳(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void uploadButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		uploadButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.upload, "上傳");
		uploadButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/uploadButton");

		commonToolBarButtonCreationFunction(uploadButton, id);
	}

	/**
	 * 切換筆記來源鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void changeNoteSourceButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		changeNoteSourceButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.ChangeNoteSource, "註記切換");
		changeNoteSourceButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnchange");

		commonToolBarButtonCreationFunction(changeNoteSourceButton, id);
	}

	/**
	 * 搜尋鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void searchEngineButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		searchEngineButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.searchEngine,
				Utility.getString("textSearch", "搜全文"));
		// The image is chosen once, at creation, from Main.controller.hasTextPositionDictionary. A
		// later change in that flag does not update it.
		if (Main.controller.hasTextPositionDictionary) {
			searchEngineButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnsearchtextbutton1");
		} else
			searchEngineButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnsearchtextbutton2");

		commonToolBarButtonCreationFunction(searchEngineButton, id);
	}

	/**
	 * 語言切換鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void languageSwitchButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		languageSwitchButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.languageSwitch, Config.StringsDic.get("languageSwitch"));
		languageSwitchButton.setUnPressedImageFileName("rqbtnlanguageswitch");

		commonToolBarButtonCreationFunction(languageSwitchButton, id);
	}

	/**
	 * 說明鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void helpButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		helpButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.help, "說明");
		helpButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");

		commonToolBarButtonCreationFunction(helpButton, id);
	}

	/**
	 * 網路搜尋鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void webSearchButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		webSearchButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.websearch,
				Utility.getString("webSearch", "搜外網"));
		webSearchButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/webSearchButton1");
		webSearchButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/webSearchButton2");

		commonToolBarButtonCreationFunction(webSearchButton, id);
	}

	/**
	 * 同步畫面鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void syncMessageButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {

		// Stored in fields so setSynchronizeButtonImage can swap the image later without
		// rebuilding the paths.
		synchronizeButtonNone = "toolbarbtn/" + typeFolderName + "/synchronizeButton1";
		synchronizeButtonNonHostSender = "toolbarbtn/" + typeFolderName + "/synchronizeButton2";
		synchronizeButtonNonHostReceiver = "toolbarbtn/" + typeFolderName + "/synchronizeButton3";
		synchronizeButtonHostSender = "toolbarbtn/" + typeFolderName + "/synchronizeButton4";
		synchronizeButtonHostReceiver = "toolbarbtn/" + typeFolderName + "/synchronizeButton5";

		// The label stays "同步" until the first setSynchronizeButtonImage call replaces it.
		synButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.syncButtonListener, "同步");
		synButton.setUnPressedImageFileName(synchronizeButtonNone);

		// The initial image follows the current sync role and host flag, the same choice
		// setSynchronizeButtonImage makes, but it is set as the unpressed image file.
		if (GlobalSetting.screenSynState != ScreenSynState.screenSynStateNone) {
			if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender) {
				if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
					synButton.setUnPressedImageFileName(synchronizeButtonHostSender);
				} else {
					synButton.setUnPressedImageFileName(synchronizeButtonNonHostSender);
				}
			} else if (GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver) {
				if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
					synButton.setUnPressedImageFileName(synchronizeButtonHostReceiver);
				} else {
					synButton.setUnPressedImageFileName(synchronizeButtonNonHostReceiver);
				}
			}
		}

		commonToolBarButtonCreationFunction(synButton, id);
	}

	/**
	 * 視訊同步鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void videoSyncButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		videoSynButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.videoSyncButtonListener, "視訊同步");
		videoSynButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnwebcam1");
		videoSynButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnwebcam2");

		commonToolBarButtonCreationFunction(videoSynButton, id);
	}

	/**
	 * 拍照按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void takenPictureButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		takenPictureButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.takenPictureButton, Utility.getString("camera", "相機"));
		takenPictureButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/cameraButton");

		commonToolBarButtonCreationFunction(takenPictureButton, id);
	}

	/**
	 * 隱藏筆記鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void hideNoteButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		hideNoteButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.hideNoteButton, Utility.getString("hideNote", "隱藏筆記"));
		hideNoteButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/hideNoteButton1");
		hideNoteButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/hideNoteButton2");

		commonToolBarButtonCreationFunction(hideNoteButton, id);
	}

	/**
	 * 網頁瀏覽鍵(Button)
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void syncWebBrowserButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		syncWebBrowserButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.syncWebBrowserButton, "網頁瀏覽");
		syncWebBrowserButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnwebbrowser");

		commonToolBarButtonCreationFunction(syncWebBrowserButton, id);
	}

	/**
	 * 白板顔料按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void paletteButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		paletteButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.paletteButton, Utility.getString("palette", "調色盤"));
		paletteButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/paletteButton1");

		commonToolBarButtonCreationFunction(paletteButton, id);
	}

	/**
	 * 白板按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void whiteBoardButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		whiteBoardButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.whiteBoardButton, Utility.getString("whiteBoard", "白板"));
		whiteBoardButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/whiteBoardButton1");
		whiteBoardButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/whiteBoardButton2");

		commonToolBarButtonCreationFunction(whiteBoardButton, id);
	}

	/**
	 * 出題按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void questionToolsButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		questionToolsButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.questionToolsButton, "隨堂測驗");

		questionToolsButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnCreateExam1");
		questionToolsButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnCreateExam2");

		commonToolBarButtonCreationFunction(questionToolsButton, id);

	}

	/**
	 * 作答按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void answerToolsButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		answerToolsButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.answerToolsButton, "隨堂作答");

		answerToolsButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnAnswerExam1");

		commonToolBarButtonCreationFunction(answerToolsButton, id);

	}

	/**
	 * 批改按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void markHomeworkButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		markHomeworkButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.markHomeworkButton, "批改");

		markHomeworkButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnMarkHomework1");

		commonToolBarButtonCreationFunction(markHomeworkButton, id);
	}

	/**
	 * 截圖按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void screenshotImageButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		screenshotImageButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.screenshotButton, "螢幕擷取");

		// Screenshot images use bare names outside the type folder, so toolBarButtonVersion does
		// not change them.
		screenshotImageButton.setUnPressedImageFileName("btnscreenshot1");
		screenshotImageButton.setPressedImageFileName("btnscreenshot2");

		commonToolBarButtonCreationFunction(screenshotImageButton, id);
	}

	/**
	 * 多人畫圖區按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	// 多人作畫區
	public void multiDrawingButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		multiDrawingButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.multiDrawingButton, "畫板");

		multiDrawingButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnSyncNote1");
		multiDrawingButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnSyncNote2");

		commonToolBarButtonCreationFunction(multiDrawingButton, id);
	}
	
	/**
	 * 書籤按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void bookmarkImageButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		bookmarkImageButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.bookmarkButton, Utility.getString("bookmark", "書籤"));
		bookmarkImageButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/bookMarkButton");

		commonToolBarButtonCreationFunction(bookmarkImageButton, id);
	}

	/**
	 * 開始討論按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void startGroupButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		startGroupButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.startGroupButtonListener, "開始討論");

		startGroupButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/startGroupDiscuss");

		commonToolBarButtonCreationFunction(startGroupButton, id);
	}

	/**
	 * 分組討論按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void groupDiscussButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// 教師與管理者顯示「分組討論」，其他顯示「小組討論」
		if (GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.Teacher
				|| GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.SchoolManager
				|| GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.SystemManager)
			groupDiscussButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.groupDiscuss, "分組討論");
		else
			groupDiscussButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.groupDiscuss, "小組討論");

		// Both label variants share the same click function and images.
		groupDiscussButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/groupDiscuss1");
		groupDiscussButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/groupDiscuss2");

		commonToolBarButtonCreationFunction(groupDiscussButton, id);
	}

	/**
	 * 教學中心 测验结果按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void examResultButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		// Config.IsShowExamResult picks the click function; label and image are the same either
		// way.
		if (!Config.IsShowExamResult)
			examResultButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.examResult, "測驗結果");
		else
			examResultButton = new TextImageButton(context, textSize,
					toolBarButtonClickFunction.replyResultButtonListener, "測驗結果");

		examResultButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnMarkHomework1");

		commonToolBarButtonCreationFunction(examResultButton, id);
	}

	/**
	 * QRCode 按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void qrCodeButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		qrCodeScanButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.qrCodeButton,
				"QRCode");

		qrCodeScanButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/qrcode");

		commonToolBarButtonCreationFunction(qrCodeScanButton, id);
	}

	/**
	 * 截圖分享按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void shareScreenshotToSocialNetworkButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		shareScreenshotToSocialNetworkButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.shareScreenshotToSocialNetworkButtonListener, Utility.getString(
						"share", "分享"));
		shareScreenshotToSocialNetworkButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName
				+ "/shareScreenshotToSocialNetworkButtonImage1");
		shareScreenshotToSocialNetworkButton.setPressedImageFileName("toolbarbtn/" + typeFolderName
				+ "/shareScreenshotToSocialNetworkButtonImage2");

		commonToolBarButtonCreationFunction(shareScreenshotToSocialNetworkButton, id);
	}

	/**
	 * 檔案匯出按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void exportFileButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		exportFileButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.exportFileButton, "匯出");

		exportFileButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnfileexport1");
		exportFileButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnfileexport2");

		commonToolBarButtonCreationFunction(exportFileButton, id);
	}

	/**
	 * 筆記按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void noteButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		noteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.note,
				Utility.getString("note", "筆記"));

		noteButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/noteButton1");
		noteButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/noteButton2");

		commonToolBarButtonCreationFunction(noteButton, id);
	}

	/**
	 * 課中答題按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void lessonAnswerButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		lessonAnswerButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.lessonAnswerListener, "課中答題");

		lessonAnswerButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/lessonAnswer1");

		commonToolBarButtonCreationFunction(lessonAnswerButton, id);
	}

	/**
	 * 觀看解答按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void watchResultButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		watchResultButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.watchResultButtonListener, "觀看解答");

		watchResultButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnMarkHomework1");

		commonToolBarButtonCreationFunction(watchResultButton, id);
	}

	/**
	 * 學生模式-小組討論-上傳按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void uploadStudentGroupDiscussionPicButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		uploadStudentGroupDiscussionPicButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.uploadStudentGroupDiscussionPic, "上傳");

		// Reuses the general upload image.
		uploadStudentGroupDiscussionPicButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/uploadButton");
		commonToolBarButtonCreationFunction(uploadStudentGroupDiscussionPicButton, id);
	}

	/**
	 * 即時答題-題庫選題按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void questionBaseChoiceButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		questionBaseChoiceButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.questionBaseChoiceListener, "題庫選題");

		questionBaseChoiceButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/questionBaseChoice");
		commonToolBarButtonCreationFunction(questionBaseChoiceButton, id);
	}

	/**
	 * 即時答題-即時出題按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void instantChoiceButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		instantChoiceButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.instantChoiceButtonListener, "即時出題");

		instantChoiceButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/instantChoice");
		commonToolBarButtonCreationFunction(instantChoiceButton, id);
	}

	/**
	 * 即時答題題目送出按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void sendQuestionButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		sendQuestionButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.sendQuestionButtonListener, "題目送出");

		sendQuestionButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/startGroupDiscuss");
		commonToolBarButtonCreationFunction(sendQuestionButton, id);
	}

	/**
	 * 即時答題公布答案按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void setQuestionAnswerButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		setQuestionAnswerButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.setQuestionAnswerButtonListener, "公佈答案");

		setQuestionAnswerButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/setQuestionAnswer");
		commonToolBarButtonCreationFunction(setQuestionAnswerButton, id);
	}

	/**
	 * 问答模式 开始分组按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void startGroupDiscussButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		startGroupDiscussButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.startGroupDiscussButtonListener, "題目送出");

		startGroupDiscussButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/startGroupDiscuss");
		commonToolBarButtonCreationFunction(startGroupDiscussButton, id);
	}

	/**
	 * 问答模式 讨论结果按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void groupDiscussResultButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		groupDiscussResultButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.groupDiscussResultButtonListener, "討論結果");

		groupDiscussResultButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/groupDiscussResult");
		commonToolBarButtonCreationFunction(groupDiscussResultButton, id);
	}

	/**
	 * 回答問題的截圖按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void screenShotAnswerButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		screenShotAnswerButton = new TextImageButton(context, textSize,
				null, "");

		commonToolBarButtonCreationFunction(screenShotAnswerButton, id);
	}

	/**
	 * 回答問題的上傳按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void uploadScreenShotAnswerButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		uploadScreenShotAnswerButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.uploadScreenShotAnswer, "上傳");

		uploadScreenShotAnswerButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/uploadButton");
		commonToolBarButtonCreationFunction(uploadScreenShotAnswerButton, id);
	}
	
	/**
	 * 問題便條按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void questionNoteButton(int id, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction) {
		questionNoteButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.questionNote, Utility.getString("questionNote", "問題便條"));
		questionNoteButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/instantQuestionButton");
		commonToolBarButtonCreationFunction(questionNoteButton, id);
	}
	
	/**
	 * taiwanAtoZQRCodeButton按钮
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void taiwanAtoZQRCodeButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		taiwanAtoZQRCodeButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.taiwanAtoZQRCode, "QR Code");
		taiwanAtoZQRCodeButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/qrcode");

		commonToolBarButtonCreationFunction(taiwanAtoZQRCodeButton, id);
	}
	
	//問卷調查
	public void questionnaireButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction){
		questionnaireButton=new TextImageButton(context,textSize,
				toolBarButtonClickFunction.questionnaire,Utility.getString("questionnaire","問卷"));
		questionnaireButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/questionnaireButton");
		commonToolBarButtonCreationFunction(questionnaireButton,id);
	}
	
	/**
	 * 筆記管理按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void noteManagementButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		noteManagementButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.noteManagement, Utility.getString("noteManagement", "筆記管理"));
		noteManagementButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/noteManagementButton1");
		noteManagementButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/noteManagementButton2");
		commonToolBarButtonCreationFunction(noteManagementButton, id);
	}

	/**
	 * 另存筆記按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void saveNewNoteButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		saveNewNoteButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.saveNewNote, Utility.getString("saveNewNote", "另存筆記"));
		saveNewNoteButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/saveNewNoteButton");
		commonToolBarButtonCreationFunction(saveNewNoteButton, id);
	}
	
	/**
	 * 筆記列表按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void noteListButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		noteListButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.noteList, Utility.getString("noteList", "筆記列表"));
		noteListButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/noteListButton1");
		noteListButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/noteListButton2");
		commonToolBarButtonCreationFunction(noteListButton, id);
	}

	/**
	 * 插入轉動物件
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void addRotationObjectButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		addRotationObjectButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.addRotationObjectButton, "插入360物件");
		addRotationObjectButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnrotationImage1");
		addRotationObjectButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnrotationImage2");
		commonToolBarButtonCreationFunction(addRotationObjectButton, id);
	}
	
	/**
	 * 插入滾動圖片物件
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void addPictureScrollObjectButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		addPictureScrollObjectButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.addPictureScrollObjectButton, "插入動態播放物件");
		addPictureScrollObjectButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnPictureScroll1");
		addPictureScrollObjectButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnPictureScroll2");
		commonToolBarButtonCreationFunction(addPictureScrollObjectButton, id);
	}

	/**
	 * 控制器版加頁
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void plusSliceButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		plusSliceButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.plusPage, "加一頁");
		plusSliceButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnplus");
		commonToolBarButtonCreationFunction(plusSliceButton, id);
	}
	
	/**
	 * 控制器版減頁
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void minusSliceButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		minusSliceButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.minusPage, "減一頁");
		minusSliceButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnminus");
		commonToolBarButtonCreationFunction(minusSliceButton, id);
	}
	
	/**
	 * 重新編輯電子書
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void doneEditButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		doneEditButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.reEdit, "編輯電子書");
		doneEditButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btndoneedit");
		commonToolBarButtonCreationFunction(doneEditButton, id);
	}
	
	/**
	 * 素材庫按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void materialLibraryButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		materialLibraryButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.materialLibraryButton, Utility.getString("materialLibrary","素材庫"));
		materialLibraryButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		materialLibraryButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		commonToolBarButtonCreationFunction(materialLibraryButton, id);
	}
	
	/**
	 * 蓋章按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void stampButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		stampButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.stampButton, Utility.getString("stamp","蓋章"));
		stampButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		stampButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		commonToolBarButtonCreationFunction(stampButton, id);
	}
	
	
	/**
	 * 對話框按鈕
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void dialogFrameButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		dialogFrameButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.dialogFrameButton, Utility.getString("dialog","對話框"));
		dialogFrameButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		dialogFrameButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		commonToolBarButtonCreationFunction(dialogFrameButton, id);
	}
	
	/**
	 * 插入超連結
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void addHyperlinkImageButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		addHyperlinkButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.addHyperlinkButton, "超連結");

		addHyperlinkButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnaddhyperlink1");
		addHyperlinkButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnaddhyperlink2");
		
		
		commonToolBarButtonCreationFunction(addHyperlinkButton, id);
	}
	
	/**
	 * 版面管理
	 * 
	 * @param id
	 *            按鈕的 id
	 * @param textSize
	 */
	public void boardStyleManagementButton(int id, float textSize,
			ToolBarButtonClickFunction toolBarButtonClickFunction) {
		boardStyleManagementButton = new TextImageButton(context, textSize,
				toolBarButtonClickFunction.boardStyleManagementButton, Utility.getString("styleManagement","頁面管理"));
		boardStyleManagementButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		boardStyleManagementButton.setPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnhelp");
		commonToolBarButtonCreationFunction(boardStyleManagementButton, id);
	}
	

	/**
	 * 為不同的按鈕製作的共同function
	 * 
	 * @param butt
	 *            new出來的按鈕
	 * @param inputId
	 *            按鈕的id
	 */
	public void commonToolBarButtonCreationFunction(TextImageButton butt, int inputId) {
		// Adds the button to buttonArrayList for the enable and reset passes, and maps it to its
		// id in GlobalSetting.toolBarButtonId, which layout and grouping read. The map is keyed by
		// button, so several buttons may share one id, as the pens do.
		buttonArrayList.add(butt);
		GlobalSetting.toolBarButtonId.put(butt, inputId);
	}

	/**
	 * 產生一個新的按鈕
	 * 
	 * @param x
	 *            該按鈕位置的x座標
	 * @param y
	 *            該按鈕位置的y座標
	 * @param w
	 *            該按鈕的寬
	 * @param h
	 *            該按鈕的高
	 * @param image
	 *            該按鈕的Bitmap
	 * @return 回傳一個Button
	 */
	public ImageButton newButton(int x, int y, int w, int h, Bitmap image) {
		// Builds a plain ImageButton outside the toolbar registry: it is not added to
		// buttonArrayList or the id map, so layout and image control ignore it.
		ImageButton button = new ImageButton(context);
		button.setBackground(new BitmapDrawable(null, image));
		// Margins set the position only inside a RelativeLayout parent. The explicit width and
		// height replace the WRAP_CONTENT values, so the button is w × h pixels.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.leftMargin = x;
		relativeLayoutParams.topMargin = y;
		relativeLayoutParams.width = w;
		relativeLayoutParams.height = h;
		button.setLayoutParams(relativeLayoutParams);
		return button;
	}
	
	
	/**
	 * Maps a toolbar id to its factory. Every factory receives the id it was called with, and that
	 * id is what layout and grouping match on.
	 */
	private void newToolBarButton(int inputButtonId, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		
		switch(inputButtonId)
		{
			//返回主頁按鈕
			case 1:
				backToMainPageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//返回書架按鈕
			case 2:
				backToBookCaseButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//跳頁按鈕
			case 3:
				jumpPageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//加入我的最愛按鈕
			case 4:
				myFavoriteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//下頁按鈕
			case 5:
				nextPageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//上頁按鈕
			case 6:
				prevPageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//播放按鈕
			case 9:
				playButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//測驗按鈕
			case 10:
				examButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//操作紀錄按鈕
			case 11:
				operationRecordButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//背景音樂按鈕
			case 12:
				backgroundSoundEnableButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//開啟圖片按鈕
			case 14:
				importPictureButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 錄音按鈕
			case 17:
				recordingButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//貼紙按鈕
			case 18:
				pasteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//文字框按钮
			case 19:
				textboxButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//畫筆按鈕（紅、藍、黑）
			case 20:
				// Three buttons are registered under id 20; their start visibility leaves exactly
				// one of them showing.
				drawButton_red(inputButtonId, textSize, toolBarButtonClickFunction);
				drawButton_blue(inputButtonId, textSize, toolBarButtonClickFunction);
				drawButton_black(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//橡皮擦按鈕
			case 21:
				eraseButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//儲存按鈕
			case 22:
				saveButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//上傳按钮
			case 25:
				uploadButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//切換筆記來源按鈕
			case 26:
				changeNoteSourceButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//邊播邊搜按鈕
			case 27:
				searchEngineButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//語言切換按鈕
			case 28:
				languageSwitchButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//說明按鈕
			case 29:
				helpButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//網路搜尋按鈕
			case 30:
				webSearchButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;			
			//同步畫面按鈕
			case 31:
				syncMessageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//视讯按钮
			case 32:
				videoSyncButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//拍照按钮
			case 33:
				takenPictureButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//隱藏筆記按鈕
			case 34:
				hideNoteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//同步网页按鈕
			case 35:
				syncWebBrowserButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//顔料按鈕
			case 36:
				paletteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//白板按鈕
			case 37:
				whiteBoardButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//出題按鈕
			case 38:
				questionToolsButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//作答按鈕
			case 39:
				answerToolsButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//改作業按鈕
			case 40:
				markHomeworkButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//截圖按钮
			case 41:
				screenshotImageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//多人作畫區按鈕
			case 42:
				multiDrawingButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//書籤按鈕
			case 43:
				bookmarkImageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//開始討論按鈕
			case 45:
				startGroupButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//小組討論按鈕
			case 46:
				groupDiscussButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//教學中心 测验结果
			case 47:
				examResultButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
				// QRcode
			case 48:
				qrCodeButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;	
			// 截圖分享
			case 49:
				shareScreenshotToSocialNetworkButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//檔案匯出
			case 50:
				exportFileButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 筆記
			case 51:
				noteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 課中答題
			case 54:
				lessonAnswerButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 觀看解答
			case 55:
				watchResultButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 學生模式-小組討論-上傳
			case 56:
				uploadStudentGroupDiscussionPicButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			/** -------學生即時答題-------- **/
			// 題庫選題
			case 57:
				questionBaseChoiceButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 即時出題
			case 58:
				instantChoiceButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 題目送出
			case 59:
				sendQuestionButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// 公佈答案
			case 60:
				setQuestionAnswerButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//问答模式 开始分组
			case 61:
				startGroupDiscussButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//问答模式 讨论结果
			case 62:
				groupDiscussResultButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//回答问题的截图按钮
			case 63:
				screenShotAnswerButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// Upload button for a screenshot answer.
			case 64:
				uploadScreenShotAnswerButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//問題便條按钮
			case 65:
				questionNoteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//台湾A到Z数位课程QR
			case 66:
				taiwanAtoZQRCodeButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//問卷調查
			case 67:
				questionnaireButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//筆記管理
			case 68:
				noteManagementButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//另存筆記
			case 69:
				saveNewNoteButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//筆記列表
			case 70:
				noteListButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//插入轉動物件
			case 100:
				addRotationObjectButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//插入滾動圖片物件
			case 101:
				addPictureScrollObjectButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//控制器板加頁
			case 103:
				plusSliceButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//控制器板減頁
			case 104:
				minusSliceButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//重新編輯電子書
			case 105:
				doneEditButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//素材庫按鈕
			case 106:
				materialLibraryButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//蓋章按鈕
			case 107:
				stampButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//對話框按鈕
			case 108:
				dialogFrameButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//插入超連結
			case 109:
				addHyperlinkImageButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			//版面管理
			case 110:
				boardStyleManagementButton(inputButtonId, textSize, toolBarButtonClickFunction);
				break;
			// An id without a case, such as 7, 8 or 13, builds nothing. If it is on the main bar
			// and not invisible, it still counts in Config.buttonNum and its slot stays empty.
			default:
				break;
		}
	
	}
}
