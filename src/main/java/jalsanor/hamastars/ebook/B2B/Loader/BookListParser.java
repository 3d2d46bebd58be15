package jalsanor.hamastars.ebook.B2B.Loader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the book list reply of one category: one element per book, its fields as attributes.
 */
public class BookListParser extends AttributeRecordParser {

	public ArrayList<HashMap<String, String>> bookList = records;

	public BookListParser() {
		super("BookID", "BookName", "Cover", "ModifyDate", "Sort", "Author", "Outline", "Intro",
				"FilePath", "FileSize", "RoomName", "AttachName", "IsBookMark");
	}
}
