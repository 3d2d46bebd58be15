package jalsanor.hamastars.ebook.B2B.Loader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the blessing wall reply into one list in document order: a main post (the only kind with
 * blessID) followed by its replies.
 */
public class QnAParser extends AttributeRecordParser {

	public QnAParser() {
		super("blessID", "userID", "userName", "userType", "createDate", "message", "postFile", "cover");
	}

	public ArrayList<HashMap<String, String>> getQnAList() {
		return records;
	}
}
