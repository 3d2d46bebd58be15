package jalsanor.hamastars.ebook.B2B.Loader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the category list reply: one element per category, its fields as attributes.
 */
public class CategoryParser extends AttributeRecordParser {

	public ArrayList<HashMap<String, String>> catesList = records;

	public CategoryParser() {
		super("BookcaseValue", "CATEGORY_ID", "CategoryValue", "MODIFY_DATE", "COVER", "left", "top",
				"width", "height", "NAME", "PARENT_ID", "Show", "SORT", "Url", "ENTER");
	}
}
