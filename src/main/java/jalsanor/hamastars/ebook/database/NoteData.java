/*
 * Holds one note row (note ID, owning book ID, saved time and saved name), converts it to
 * ContentValues keyed by the Notes column names, and can write each field to the debug log.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class NoteData {

	private String TAG = "NoteData";

	/**
	 * Used as the key for existence checks, updates and deletes in NoteDataOperator; it has no
	 * setter, so it stays fixed after construction.
	 */
	private String noteID;

	private int bookID;

	private String savedTime;

	private String savedName;

	public NoteData(String noteID, int bookID, String savedTime, String savedName) {
		this.noteID = noteID;
		this.bookID = bookID;
		this.savedTime = savedTime;
		this.savedName = savedName;
	}

	public String getNoteID() {
		return noteID;
	}

	public int getBookID() {
		return bookID;
	}

	public String getSavedTime() {
		return savedTime;
	}

	public void setSavedTime(String savedTime) {
		this.savedTime = savedTime;
	}

	public String getSavedName() {
		return savedName;
	}

	public void setSavedName(String savedName) {
		this.savedName = savedName;
	}

	/**
	 * The _ID primary key is left out, so SQLite assigns it on insert.
	 */
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("NoteID", this.noteID);
		ret.put("BookID", this.bookID);
		ret.put("SavedTime", this.savedTime);
		ret.put("SavedName", this.savedName);

		return ret;
	}

	// 輸出此資料物件
	public void outValues() {
		final String functionName = "outValues";
		DebugMessage.functionLog(TAG, functionName);
		DebugMessage.informationLog(TAG, functionName, "NoteID: " + this.noteID);
		DebugMessage.informationLog(TAG, functionName, "BookID: " + this.bookID);
		DebugMessage.informationLog(TAG, functionName, "SavedTime: " + this.savedTime);
		DebugMessage.informationLog(TAG, functionName, "SavedName: " + this.savedName);
	}
}
