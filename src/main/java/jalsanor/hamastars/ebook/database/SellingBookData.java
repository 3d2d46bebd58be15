/*
 * Holds one book row with its category, display text, file location, and its download, bookmark,
 * server-deletion and reading-position values. It can be built from a Books cursor, or from
 * individual values with most null strings replaced by defaults. When the cursor has the wrong
 * column count, it becomes a default record instead. toContentValues writes the persisted fields
 * back under the Books column names, and outValues logs them.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.database.Cursor;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SellingBookData {

	private final static String TAG = "SellingBookData";

	/**
	 * There is no setter, so this stays fixed once constructed, taken from cursor column 1 or the
	 * constructor argument.
	 */
	private int BookID;

	private int CategoryID;

	private String CategoryType;

	private String BookName;

	private String Cover;

	private String ModifyDate;

	private int Sort;

	private String Author;

	private String Outline;

	private String Intro;

	private String FilePath;

	private String fileSize;

	private String Owners;

	private String RoomName;

	private String AttachName;

	private boolean IsBookMark;

	private String isDownloaded;

	private String IsDeletedOnServer;

	private boolean IsUpdatedOnServer;

	private String ReadPage;

	/**
	 * Expects a cursor already positioned on a row of SELECT * from Books. Values are read by
	 * position, so index 1 is BookID and 19 is ReadPage, matching the column order in
	 * SellingDataOpenHelper.
	 */
	public SellingBookData(Cursor bookCursor) {
		// _ID 加上 19 個資料欄位
		if (bookCursor.getColumnCount() == 20) {
			this.BookID = bookCursor.getInt(1);
			this.CategoryID = bookCursor.getInt(2);
			this.CategoryType = bookCursor.getString(3);
			this.BookName = bookCursor.getString(4);
			this.Cover = bookCursor.getString(5);
			this.ModifyDate = bookCursor.getString(6);
			this.Sort = bookCursor.getInt(7);
			this.Author = bookCursor.getString(8);
			this.Outline = bookCursor.getString(9);
			this.Intro = bookCursor.getString(10);
			this.FilePath = bookCursor.getString(11);
			this.fileSize = bookCursor.getString(12);
			this.Owners = bookCursor.getString(13);
			this.RoomName = bookCursor.getString(14);
			this.AttachName = bookCursor.getString(15);
			// IsBookMark is stored as text. Boolean.parseBoolean yields true only for "true"
			// (ignoring case), so null or any other text becomes false.
			this.IsBookMark = Boolean.parseBoolean(bookCursor.getString(16));
			this.isDownloaded = bookCursor.getString(17);
			this.IsDeletedOnServer = bookCursor.getString(18);
			this.ReadPage = bookCursor.getString(19);
		} else {
			this.Sort = 0;
			this.CategoryID = 0;
			this.BookID = 0;
			this.ReadPage = "";
			this.AttachName = "";
			this.RoomName = "";
			this.Owners = "";
			this.FilePath = "";
			this.Intro = "";
			this.Outline = "";
			this.Author = "";
			this.ModifyDate = "";
			this.Cover = "";
			this.BookName = "";
			this.CategoryType = "";
			this.fileSize = "0";
			this.IsBookMark = false;
			this.isDownloaded = "Y";
			this.IsDeletedOnServer = "N";
		}
		// The server-update flag has no column and is not in toContentValues, so it starts false
		// for every new object and lives only in memory.
		this.IsUpdatedOnServer = false;
	}

	public SellingBookData(int bookID, int categoryID, String categoryType, String bookName, String cover,
			String modifyDate, int sort, String author, String outline, String intro, String filePath,
			String fileSize, String owners, String roomName, String attachName, boolean isBookMark,
			String isDownloaded, String isDeletedOnServer, String ReadPage) {
		this.BookID = bookID;
		this.CategoryID = categoryID;
		// Null strings become empty and a null fileSize becomes "0", so these getters do not
		// return null. isDownloaded, isDeletedOnServer and ReadPage are stored as given and may be
		// null.
		this.CategoryType = categoryType == null ? "" : categoryType;
		this.BookName = bookName == null ? "" : bookName;
		this.Cover = cover == null ? "" : cover;
		this.ModifyDate = modifyDate == null ? "" : modifyDate;
		this.Sort = sort;
		this.Author = author == null ? "" : author;
		this.Outline = outline == null ? "" : outline;
		this.Intro = intro == null ? "" : intro;
		this.FilePath = filePath == null ? "" : filePath;
		this.fileSize = fileSize == null ? "0" : fileSize;
		this.Owners = owners == null ? "" : owners;
		this.RoomName = roomName == null ? "" : roomName;
		this.AttachName = attachName == null ? "" : attachName;
		this.IsBookMark = isBookMark;
		this.isDownloaded = isDownloaded;
		this.IsDeletedOnServer = isDeletedOnServer;
		this.ReadPage = ReadPage;
		this.IsUpdatedOnServer = false;
	}

	/* Getters and Setters */

	public int getBookID() {
		return this.BookID;
	}

	public int getCategoryID() {
		return this.CategoryID;
	}

	public void setCategoryID(int CateID) {
		this.CategoryID = CateID;
	}

	public String getCategoryType() {
		return this.CategoryType;
	}

	public void setCategoryType(String catalogueType) {
		this.CategoryType = catalogueType;
	}

	public String getBookName() {
		return this.BookName;
	}

	public String getCover() {
		return this.Cover;
	}

	public String getModifyDate() {
		return this.ModifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.ModifyDate = modifyDate;
	}

	public int getSort() {
		return this.Sort;
	}

	public String getAuthor() {
		return this.Author;
	}

	public String getOutline() {
		return this.Outline;
	}

	public String getIntro() {
		return this.Intro;
	}

	public String getFilePath() {
		return this.FilePath;
	}

	public void setFilePath(String filePath) {
		this.FilePath = filePath;
	}

	public String getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getOwners() {
		return this.Owners;
	}

	public String getRoomName() {
		return this.RoomName;
	}

	public String getAttachName() {
		return this.AttachName;
	}

	public boolean getIsBookMark() {
		return this.IsBookMark;
	}

	public String getIsDownloaded() {
		return this.isDownloaded;
	}

	public void setIsDownloaded(String isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	/**
	 * Returns the stored text flag, not a boolean; the default record uses "N".
	 */
	public String isDeletedOnServer() {
		return this.IsDeletedOnServer;
	}

	public void setDeletedOnServer(String isDeleted) {
		this.IsDeletedOnServer = isDeleted;
	}

	public boolean isUpdatedOnServer() {
		return this.IsUpdatedOnServer;
	}

	public void setUpdatedOnServer(boolean isUpdated) {
		this.IsUpdatedOnServer = isUpdated;
	}

	public String getReadPage() {
		return this.ReadPage;
	}

	public void setReadPage(String ReadPage) {
		this.ReadPage = ReadPage;
	}

	/**
	 * The _ID key is omitted so SQLite assigns it on insert, and IsUpdatedOnServer is not written.
	 */
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("BookID", this.BookID);
		ret.put("CategoryID", this.CategoryID);
		ret.put("CategoryType", this.CategoryType);
		ret.put("BookName", this.BookName);
		ret.put("Cover", this.Cover);
		ret.put("ModifyDate", this.ModifyDate);
		ret.put("Sort", this.Sort);
		ret.put("Author", this.Author);
		ret.put("Outline", this.Outline);
		ret.put("Intro", this.Intro);
		ret.put("FilePath", this.FilePath);
		// The key fileSize lands in the FileSize column because SQLite matches column names
		// without regard to case.
		ret.put("fileSize", this.fileSize);
		ret.put("Owners", this.Owners);
		ret.put("RoomName", this.RoomName);
		ret.put("AttachName", this.AttachName);
		// Written as "true" or "false", so the cursor constructor's parseBoolean reads back the
		// same value.
		ret.put("IsBookMark", Boolean.toString(this.IsBookMark));
		ret.put("isDownloaded", this.isDownloaded);
		ret.put("IsDeletedOnServer", this.IsDeletedOnServer);
		ret.put("ReadPage", this.ReadPage);

		return ret;
	}

	/* Utilities */
	// 輸出此資料物件
	public void outValues() {
		final String functionName = "outValues";
		DebugMessage.functionLog(TAG, functionName);
		DebugMessage.informationLog(TAG, functionName, "BookID: " + this.BookID);
		DebugMessage.informationLog(TAG, functionName, "CategoryID: " + this.CategoryID);
		DebugMessage.informationLog(TAG, functionName, "CategoryType: " + this.CategoryType);
		DebugMessage.informationLog(TAG, functionName, "BookName: " + this.BookName);
		DebugMessage.informationLog(TAG, functionName, "Cover: " + this.Cover);
		DebugMessage.informationLog(TAG, functionName, "ModifyDate: " + this.ModifyDate);
		DebugMessage.informationLog(TAG, functionName, "Sort: " + this.Sort);
		DebugMessage.informationLog(TAG, functionName, "Author: " + this.Author);
		DebugMessage.informationLog(TAG, functionName, "Outline: " + this.Outline);
		DebugMessage.informationLog(TAG, functionName, "Intro: " + this.Intro);
		DebugMessage.informationLog(TAG, functionName, "FilePath: " + this.FilePath);
		DebugMessage.informationLog(TAG, functionName, "fileSize: " + this.fileSize);
		DebugMessage.informationLog(TAG, functionName, "Owners: " + this.Owners);
		DebugMessage.informationLog(TAG, functionName, "RoomName: " + this.RoomName);
		DebugMessage.informationLog(TAG, functionName, "AttachName: " + this.AttachName);
		DebugMessage.informationLog(TAG, functionName, "IsBookMark: " + this.IsBookMark);
		DebugMessage.informationLog(TAG, functionName, "isDownloaded: " + this.isDownloaded);
		DebugMessage.informationLog(TAG, functionName, "IsDeletedOnServer: " + this.IsDeletedOnServer);
		DebugMessage.informationLog(TAG, functionName, "ReadPage: " + this.ReadPage);
	}
}
