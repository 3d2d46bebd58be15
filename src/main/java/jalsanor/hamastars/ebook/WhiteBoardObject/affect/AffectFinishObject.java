/*
 * Provides a clickable area that ends an affect exercise on a page. On click it asks the
 * controller's affect table whether every choice stored for this page is correct, and shows the
 * correct or error picture through the image section. It then clears the section's selections and
 * the table's click list so the page can be tried again.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.affect;

import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;

public class AffectFinishObject extends RectangleObject {
	final String DEV = "AffectFinishObject";
	Context context;
	public String CorrectPathFileName;
	public String ErrorPathFileName;
	public String PathFileName;
	public ImageSection imageSection;

	/**
	 * 圖片的按鈕動作(判斷對錯),請除此階段
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The page number becomes a text key, so page 3 is looked up as "3". imageSection must
			// be assigned before any click.
			if (Main.controller.affectTable.checkAllCorrect2(imageSection.page+ "")) {
				PathFileName = CorrectPathFileName;
			} else {
				PathFileName = ErrorPathFileName;
			}
			imageSection.callFileLinkPicture(PathFileName, "");
			imageSection.clearAffectedObjectState();
			Main.controller.affectTable.alreadyClickAffectList.clear();

		}
	};

	
	public AffectFinishObject(Context context) {
		super(context);
		this.context = context;
		setOnClickListener(listener);
	}
	
	@Override
	public void parseXml() {
		super.parseXml();

		// Either key may be absent, and that path then stays null.
		if (attributeDictionary.containsKey("CorrectPathFileName")) {
			CorrectPathFileName = attributeDictionary.get(
			"CorrectPathFileName").toString();
		}
		if (attributeDictionary.containsKey("ErrorPathFileName")) {
			ErrorPathFileName = attributeDictionary.get("ErrorPathFileName").toString();
		}
	}

}
