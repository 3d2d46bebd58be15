package jalsanor.hamastars.ebook.EventFunction;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in picture-scroll mode: a tap picks the pictures of a
 * scrolling object placed there.
 */
public class PictureScrollAddEventFunction extends SectionTapEventFunction {

	@Override
	protected void onTap(ImageSection section, int x, int y) {
		section.addPictureScrollObject(x, y);
	}
}
