/*
 * Provides a selectable answer area in an affect exercise. initial records the parent size and
 * calls parseXml, which reads the required Identifier and the optional AffectValue and adds a
 * centred tick image that starts hidden. Each click toggles the selection and adds or removes the
 * identifier in the controller's affect table under the page key. affectAction runs only when the
 * area is being selected, and the tick is then shown or hidden to match.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.affect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 影響圖片所作的按鈕動作
 */
public class AffectObject extends RectangleObject {

	final String DEV = "AffectObject";
	Context context;
	public String AffectValue = "";
	public ImageSection imageSection;
	public String identifier;
	Bitmap handBitmap;
	public ImageView imgHand;

	public RelativeLayout.LayoutParams handIconParams;

	public boolean isSelected = false;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// all affect objects already selected: start over
			if(imageSection!=null){
			int totalCount = imageSection.getPageAffectCount();
			// A page with no affect objects skips this step. When the selected count equals the
			// total, for example 4 of 4, the section's state is cleared before this click's toggle
			// applies.
			if (totalCount != 0) {
				int currentCount = imageSection
						.getCurrentSelectedAffectObjectCount();
				if (currentCount == totalCount)
					imageSection.clearAffectedObjectState();
			}
			}

			// toggle selection
			if (isSelected) {
				isSelected = false;

				Main.controller.affectTable.removeFromClickAffectList(
						imageSection.page + "", identifier);
			} else {
				isSelected = true;
				// The page key is the page number as text, for example "3".
				Main.controller.affectTable.addToClickAffectList(
						imageSection.page + "", identifier);

				checkAction();
			}

			UpdateImageHand();

		}
	};

	public AffectObject(Context context) {
		super(context);
		this.context = context;
		setOnClickListener(listener);
	}

	@Override
	public void initial(int pWidth, int pHeight) {
		parentWidth = pWidth;
		parentHeight = pHeight;

		parseXml();

	}

	@Override
	public void parseXml() {
		super.parseXml();
		// Identifier is required, because a missing key makes toString run on null and throw.
		identifier = attributeDictionary.get("Identifier").toString();

		if (attributeDictionary.containsKey("AffectValue")) {
			// 按鈕動作關鍵值
			AffectValue = attributeDictionary.get("AffectValue").toString();
		}
		handBitmap = LoadAssetsImage.loadBitmap("answerhook.png");
		// Each parseXml call creates and adds another tick view to this layout.
		imgHand = new ImageView(context);
		imgHand.setBackgroundDrawable(new BitmapDrawable(handBitmap));
		imgHand.setVisibility(View.INVISIBLE);
		handIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		handIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imgHand, handIconParams);
	}

	/**
	 * Clears only the local selection and tick. The affect table's click list is left unchanged.
	 */
	public void reset() {
		isSelected = false;
		UpdateImageHand();
	}

	// update Show HandIcon
	public void UpdateImageHand() {
		if (isSelected) {
			imgHand.setVisibility(View.VISIBLE);
		} else {
			imgHand.setVisibility(View.GONE);
		}
	}

	public void checkAction() {
		if(imageSection!=null)
			imageSection.affectAction(this);
	}

	@Override
	public void reScaling(int theWidth, int theHeight) {

		super.reScaling(theWidth, theHeight);

	}

}
