package jalsanor.hamastars.ebook.utility;

import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/** One page handed to the file export: its motherboard, section and image name. */
public class FileExportData {
	public MotherBoard motherBoard;
	public ImageSection imageSection;
	public String imagePath;
}
