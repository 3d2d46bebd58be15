/*
 * Holds the GoEzB editing state for the main screen: the embedded object most recently handed to a
 * picture picker, the picker helper, and the lazily created management and selection views.
 * release tears these down and also releases the InteractiveBoardStyle singleton.
 */
package jalsanor.hamastars.ebook.GoEzB;

import android.content.Context;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.View.BoardStyleManagementView;
import jalsanor.hamastars.ebook.GoEzB.View.InteractiveObjectTypeSelectionView;
import jalsanor.hamastars.ebook.Main;

public class GoEzBController
{
	private Context context = null;
	public EmbeddedObject currentEmbeddedObject = null; // 當前或最近的熱區
	/**
	 * Not created in this class, so it may still be null when release runs, which is why release
	 * checks it.
	 */
	public AddInteractiveObject addInteractiveObject = null;
	public BoardStyleManagementView boardStyleManagementView = null;
	public InteractiveObjectTypeSelectionView interactiveObjectTypeSelectionView = null;

	public GoEzBController(Context context)
	{
		this.context = context;
	}
			
	/**
	 * The view is created once, added full-size to the main layout, and
	 * reused on later clicks.
	 */
	public void boardStyleManagementButtonClick()
	{
		if(boardStyleManagementView == null)
		{
			boardStyleManagementView = new BoardStyleManagementView(context);
			Main.mainLayout.addView(boardStyleManagementView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		
		boardStyleManagementView.show();
	}
	
	public void release()
	{
		if(addInteractiveObject != null)
		{
			addInteractiveObject.release();
			addInteractiveObject = null;
		}
		if(boardStyleManagementView != null)
		{
			boardStyleManagementView.release();
		}
		if(interactiveObjectTypeSelectionView != null)
		{
			interactiveObjectTypeSelectionView.release();
		}
		// The board-style singleton is released whether or not any view was created.
		InteractiveBoardStyle.getSelf().release();
		// Cleared so the object last handed to a picker is not held after release.
		currentEmbeddedObject = null;
	}
}
