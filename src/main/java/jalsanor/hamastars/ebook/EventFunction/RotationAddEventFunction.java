package jalsanor.hamastars.ebook.EventFunction;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * Touch listener of an ImageSection in rotation mode: a tap picks the pictures of a 360-degree
 * object placed there.
 */
public class RotationAddEventFunction extends SectionTapEventFunction {

	@Override
	protected void onTap(ImageSection section, int x, int y) {
		section.addRotationObject(x, y);
	}
}
