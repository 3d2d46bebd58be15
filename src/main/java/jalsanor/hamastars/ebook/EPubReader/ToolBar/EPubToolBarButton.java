/*
 * Creates the toolbar buttons in a given panel and spaces them along it. The constructor rebuilds
 * the shared GlobalSetting maps: first the button order from Config, grouped by key, then, as each
 * button is made, a map from button to its id. newToolBarButton maps an id to one of six factory
 * methods. Each factory hands its button to a common helper that adds it to the panel and
 * registers it. setButtonLocation later reads both maps to place each button whose id is listed
 * under key -1, in a row or a column depending on screen shape.
 */
package jalsanor.hamastars.ebook.EPubReader.ToolBar;

import android.content.Context;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.TextImageButton;

public class EPubToolBarButton {
	private static final String TAG = "EPubToolBarButton";
	
	private Context context = null;
	private RelativeLayout bar = null;
	/**
	 * A separate controller from the one EPubToolBar creates; the click listeners of these buttons
	 * come from this one.
	 */
	private EPubToolBarButtonController ePubToolBarButtonController = null;
	
	public TextImageButton backButton = null;
	public TextImageButton jumpPageButton = null;
	public TextImageButton prevPageButton = null;
	public TextImageButton nextPageButton = null;
	public TextImageButton textDecreaseButton = null;
	public TextImageButton textIncreaseButton = null;
	
	private List <TextImageButton> buttonArrayList = null;
	
	private int textImageButtonTextSize = 15;
	private int buttonSize = 40;
	private String typeFolderName = "";

	public EPubToolBarButton(Context context, RelativeLayout bar) {
		DebugMessage.functionLog (TAG, "EPubToolBarButton");
		this.context = context;
		this.bar = bar;
		ePubToolBarButtonController	= new EPubToolBarButtonController (context);
		typeFolderName	= "type" + Integer.toString (GlobalSetting.toolBarButtonVersion);
		// Replaced on each construction, so both global maps describe only the buttons built here.
		GlobalSetting.toolBarButtonArraysForEPub = new HashMap <Integer, List <Integer>> ();
		Utility.setToolBarButtonArrays (Config.buttonOrderForEPub, GlobalSetting.toolBarButtonArraysForEPub);
		// Button side in pixels is 38 on phones and 80 otherwise, times the density ratio; for
		// example, a ratio of 1.5 gives 57 or 120.
		if (Config.platForm == GlobalSetting.PlatForm.Phone) {
			buttonSize	= (int) (38 * CheckDeviceLayout.scaledRatioByDpi ());
		}
		else {
			buttonSize	= (int) (80 * CheckDeviceLayout.scaledRatioByDpi ());
		}
		buttonArrayList = new ArrayList <TextImageButton> ();
		GlobalSetting.toolBarButtonIdForEPub = new HashMap <TextImageButton, Integer> ();
		
		// Ids with no factory make nothing. A repeated id makes a second button; the public field
		// then points at the later one, while both stay in the panel and in the id map.
		for (Integer toolBarKey : GlobalSetting.toolBarButtonArraysForEPub.keySet ()) {
			List <Integer> toolBarButtons = GlobalSetting.toolBarButtonArraysForEPub.get (toolBarKey);
			for (int i = 0; i < toolBarButtons.size (); i++) {
				newToolBarButton (toolBarButtons.get (i), textImageButtonTextSize);
			}
		}
	}	
	
	/**
	 * Ids to leave out come as strings, for example "52", and are matched against each id's
	 * toString. They are skipped when spacing and placing, but not hidden here.
	 */
	public void setButtonLocation (List <String> invisibleButtonID) {
		int buttonHeight = 0;
		// The height of whichever button the HashMap yields first is used for all of them; with no
		// buttons it stays 0.
		for (TextImageButton btn : GlobalSetting.toolBarButtonIdForEPub.keySet ()) {
			btn.measure (0, 0);
			buttonHeight = btn.getMeasuredHeight ();
			break;
		}
		// Spread the visible buttons evenly along the bar
		int buttonGap = 0;
		// gap = (screen side - n * button side) / (n + 1), where n is the number of ids under key
		// -1 less the skipped ones. For example, width 1080, six ids, two skipped and buttonSize
		// 80 give (1080 - 320) / 5 = 152. Landscape uses the measured height, portrait uses
		// buttonSize. The count assumes each skipped id appears once in that list. If there is no
		// -1 entry, get returns null and size() throws.
		if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) {
			buttonGap = (int) (((float) EPubReader.SCREEN_HEIGHT - (GlobalSetting.toolBarButtonArraysForEPub.get (-1).size () - invisibleButtonID.size ()) * buttonHeight) / (GlobalSetting.toolBarButtonArraysForEPub.get (-1).size () - invisibleButtonID.size () + 1));
		}
		else {
			buttonGap = (int) (((float) EPubReader.SCREEN_WIDTH - (GlobalSetting.toolBarButtonArraysForEPub.get (-1).size () - invisibleButtonID.size ()) * buttonSize) / (GlobalSetting.toolBarButtonArraysForEPub.get (-1).size () - invisibleButtonID.size () + 1));
		}
		
		for (Integer toolBarKey : GlobalSetting.toolBarButtonArraysForEPub.keySet ()) {
			if (toolBarKey == -1) {
				// Slot index. It advances for every shown id, even one with no button made for it,
				// so an unknown id still leaves an empty slot.
				int correctButtonCount = 0;
				for (int j = 0; j < GlobalSetting.toolBarButtonArraysForEPub.get (toolBarKey).size (); j++) {
					if (!invisibleButtonID.contains (GlobalSetting.toolBarButtonArraysForEPub.get (toolBarKey).get (j).toString ())) {
						// Scans the whole id map for each id, so every button sharing that id
						// lands in the same slot.
						for (TextImageButton btn : GlobalSetting.toolBarButtonIdForEPub.keySet ()) {
							if (GlobalSetting.toolBarButtonIdForEPub.get (btn).intValue () == GlobalSetting.toolBarButtonArraysForEPub.get (toolBarKey).get (j).intValue ()) {
								if (EPubReader.SCREEN_WIDTH > EPubReader.SCREEN_HEIGHT) {
									// Slot k starts at gap + k * (side + gap); with the numbers
									// above, that gives 152, 384, 616 and 848.
									btn.setLayout (0, buttonGap + correctButtonCount * (buttonHeight + buttonGap), buttonSize, buttonSize, false);
								}
								else {
									btn.setLayout (buttonGap + correctButtonCount * (buttonSize + buttonGap), 0, buttonSize, buttonSize, false);
								}							
							}
						}
						correctButtonCount++;
					}
				}
			}
		}
	}
	
	public void backButton (final int buttonId, float textSize) {
		// The label comes from Utility.getString with a key and a second text, and the listener is
		// the controller's matching handler. All six factories follow this pattern; only
		// jumpPageButton also sets a pressed image.
		backButton = new TextImageButton (context, textSize, ePubToolBarButtonController.backButtonClick, Utility.getString ("back", "返回"));
		backButton.setUnPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "backButton");
		commonToolBarButtonCreationFunction (backButton, buttonId);
	}
	
	public void jumpPageButton (final int buttonId, float textSize) {
		jumpPageButton = new TextImageButton (context, textSize, ePubToolBarButtonController.jumpPageButtonClick, Utility.getString ("toc", "目錄"));
		jumpPageButton.setUnPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "jumpPageButton1");
		jumpPageButton.setPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "jumpPageButton2");
		commonToolBarButtonCreationFunction (jumpPageButton, buttonId);
	}
	
	public void nextPageButton (final int buttonId, float textSize) {
		nextPageButton = new TextImageButton (context, textSize, ePubToolBarButtonController.nextPageButtonClick, Utility.getString ("nextPage", "下頁"));
		nextPageButton.setUnPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "nextPageButton");
		commonToolBarButtonCreationFunction (nextPageButton, buttonId);
	}
	
	public void prevPageButton (final int buttonId, float textSize) {
		prevPageButton = new TextImageButton (context, textSize, ePubToolBarButtonController.prevPageButtonClick, Utility.getString ("prevPage", "上頁"));
		prevPageButton.setUnPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "previousPageButton");
		commonToolBarButtonCreationFunction (prevPageButton, buttonId);
	}
	
	public void textDecreaseButton (final int buttonId, float textSize) {
		textDecreaseButton = new TextImageButton (context, textSize, ePubToolBarButtonController.textDecreaseButtonClick, Utility.getString ("textDecrease", "縮小"));
		textDecreaseButton.setUnPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "btnTextDecrease");
		commonToolBarButtonCreationFunction (textDecreaseButton, buttonId);
	}
	
	public void textIncreasseButton (final int buttonId, float textSize) {
		textIncreaseButton = new TextImageButton (context, textSize, ePubToolBarButtonController.textIncreaseButtonClick, Utility.getString ("textIncrease", "放大"));
		textIncreaseButton.setUnPressedImageFileName ("toolbarbtn" + File.separator + typeFolderName + File.separator + "btnTextIncrease");
		commonToolBarButtonCreationFunction (textIncreaseButton, buttonId);
	}
	
	/**
	 * Every factory ends here. The put into toolBarButtonIdForEPub is what lets setButtonLocation
	 * find the button later. The first layout call passes 0, 0 and buttonSize twice, until
	 * setButtonLocation places it.
	 */
	private void commonToolBarButtonCreationFunction (TextImageButton toolBarButton, int buttonId) {
		bar.addView (toolBarButton);
		toolBarButton.setLayout (0, 0, buttonSize, buttonSize, false);
		toolBarButton.setButtonImage ();
		toolBarButton.changeToUnPressedImage ();
		buttonArrayList.add (toolBarButton);
		GlobalSetting.toolBarButtonIdForEPub.put (toolBarButton, buttonId);
	}
	
	private void newToolBarButton (int buttonId, float buttonTextSize) {
		// Only ids 2, 3, 5, 6, 52 and 53 create buttons; any other id falls to default and creates
		// nothing.
		switch (buttonId) {
			case 2 :
				backButton (buttonId, buttonTextSize);
				break;
			case 3 :
				jumpPageButton (buttonId, buttonTextSize);
				break;
			case 5 :
				nextPageButton (buttonId, buttonTextSize);
				break;
			case 6 :
				prevPageButton (buttonId, buttonTextSize);
				break;
			case 52 :
				textDecreaseButton (buttonId, buttonTextSize);
				break;
			case 53 :
				textIncreasseButton (buttonId, buttonTextSize);
				break;
			default:
				break;			
		}
	}
}
