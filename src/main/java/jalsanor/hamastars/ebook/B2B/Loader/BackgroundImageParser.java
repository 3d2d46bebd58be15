package jalsanor.hamastars.ebook.B2B.Loader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the layout information reply: elements whose backgroundImg / btnImg attributes hold the
 * image paths relative to the host.
 */
public class BackgroundImageParser extends AttributeRecordParser {

	public BackgroundImageParser() {
		super("backgroundImg", "btnImg");
	}

	public ArrayList<HashMap<String, String>> getImageList() {
		return records;
	}
}
