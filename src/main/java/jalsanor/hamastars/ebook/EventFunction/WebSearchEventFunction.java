package jalsanor.hamastars.ebook.EventFunction;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchDialogView;

/**
 * Touch listener of an ImageSection in web-search mode: a tap opens the keyword dialog, whose
 * result is added as a web-search note there.
 */
public class WebSearchEventFunction extends SectionTapEventFunction {

	@Override
	protected void onTap(ImageSection section, int x, int y) {
		WebSearchDialogView dialog = Main.controller.webSearchDialogView;
		dialog.setPage(section.page);
		dialog.setLocation(x, y);
		dialog.show();
	}
}
