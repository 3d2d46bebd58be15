package jalsanor.hamastars.ebook.EventFunction;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in paste or textbox mode: a tap adds a sticky note there.
 */
public class StickyAddEventFunction extends SectionTapEventFunction {

	@Override
	protected void onTap(ImageSection section, int x, int y) {
		section.addSticky(x, y);
	}
}
