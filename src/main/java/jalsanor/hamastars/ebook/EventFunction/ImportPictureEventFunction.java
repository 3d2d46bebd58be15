package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in import-picture mode: a tap asks for the picture source,
 * and the picture is placed there.
 */
public class ImportPictureEventFunction extends SectionTapEventFunction {

	public ImportPictureEventFunction(Context context) {
	}

	@Override
	protected void onTap(ImageSection section, int x, int y) {
		section.addPictureChoiceDialog(x, y);
	}
}
