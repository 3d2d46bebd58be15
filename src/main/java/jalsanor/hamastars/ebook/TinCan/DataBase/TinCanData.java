package jalsanor.hamastars.ebook.TinCan.DataBase;

import android.content.ContentValues;

/**
 * One TinCan record of the TinCan table: the statement action and its JSON content. Records made
 * here are new (no _ID yet); records read back carry the row's _ID.
 */
public class TinCanData {

	private int _ID = -1;
	private String Action;
	private String Content;

	public TinCanData(String action, String content) {
		this.Action = action;
		this.Content = content;
	}

	public TinCanData(int _ID, String action, String content) {
		this(action, content);
		this._ID = _ID;
	}

	public String getAction() {
		return Action;
	}

	public String getContent() {
		return Content;
	}

	/**
	 * Column values for an insert. _ID is left out so the table assigns it.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("Action", Action);
		values.put("Content", Content);
		return values;
	}
}
