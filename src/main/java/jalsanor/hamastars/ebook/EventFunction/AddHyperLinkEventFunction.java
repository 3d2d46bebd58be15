package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in add-hyperlink mode: a tap opens the input dialog of a new
 * hyperlink placed there.
 */
public class AddHyperLinkEventFunction extends SectionTapEventFunction {

	public AddHyperLinkEventFunction(Context context) {
	}

	@Override
	protected void onTap(ImageSection section, int x, int y) {
		section.addHyperLinkObject(x, y);
	}
}
