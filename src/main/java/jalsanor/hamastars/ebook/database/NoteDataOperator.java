/*
 * Reads and writes the Notes table through a SellingDataOpenHelper, turning rows into NoteData and
 * back. Every method opens its own database handle and closes it before returning, so no
 * connection is shared between calls. Reads map result columns 1 to 4 by position and skip _ID at
 * index 0. Writes run in a transaction that is committed only when no exception escapes the write.
 */
package jalsanor.hamastars.ebook.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class NoteDataOperator {

	private static final String OPERATOR_TAG = "NoteDataOperator";

	public static class Notes {

		private static final String NOTE_TABLE_NAME = "Notes";

		// 取得所有筆記資料
		public static ArrayList<NoteData> lookupData(SellingDataOpenHelper sellingData, String sqlString) {
			ArrayList<NoteData> dataCollection = new ArrayList<NoteData>();
			SQLiteDatabase db = sellingData.getWritableDatabase();
			Cursor cursor = db.rawQuery(sqlString, null);
			// An empty result leaves the cursor after the last row, so the loop is skipped and an
			// empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// These indices assume SELECT * over Notes, with _ID at column 0; a query with
				// another column layout would map the wrong fields.
				NoteData data = new NoteData(cursor.getString(1), // NoteID
						cursor.getInt(2), // BookID
						cursor.getString(3), // SavedTime
						cursor.getString(4) // SavedName
				);
				dataCollection.add(data);
				cursor.moveToNext();
			}
			Log.i("DataOperator", "Collection size:" + dataCollection.size());
			cursor.close();
			db.close();
			return dataCollection;
		}

		// 清掉所有筆記資料
		public static boolean truncate(SellingDataOpenHelper sellingData) {
			boolean deleteFinish = true;
			SQLiteDatabase db = sellingData.getWritableDatabase();
			db.beginTransaction();
			try {
				// A null where clause deletes every row. Any exception skips
				// setTransactionSuccessful, so endTransaction rolls back and false is returned.
				db.delete(Notes.NOTE_TABLE_NAME, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				deleteFinish = false;
			} finally {
				db.endTransaction();
				db.close();
			}
			return deleteFinish;
		}

		// 刪除筆記資料
		public static boolean deleteNote(SellingDataOpenHelper sellingData, String noteID) {
			boolean deleteFinish = true;
			SQLiteDatabase db = sellingData.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(Notes.NOTE_TABLE_NAME, "NoteID = ?", new String[] { noteID });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				deleteFinish = false;
			} finally {
				db.endTransaction();
				db.close();
			}
			return deleteFinish;
		}

		// 新增筆記資料
		public static void insertNote(SellingDataOpenHelper sellingData, NoteData data) {
			// The existence check opens and closes its own handle before this one opens. An
			// existing NoteID makes the call do nothing rather than add a duplicate row.
			if (!Notes.isExistNote(sellingData, data.getNoteID())) {
				SQLiteDatabase db = sellingData.getWritableDatabase();
				db.beginTransaction();
				try {
					db.insertOrThrow(Notes.NOTE_TABLE_NAME, null, data.toContentValues());
					db.setTransactionSuccessful();
				} catch (SQLException ex) {
					// The failed insert is dropped silently; finally still ends the uncommitted
					// transaction and closes the handle.
					return;
				} finally {
					db.endTransaction();
					db.close();
				}
			}
		}

		// 檢測指定的NoteID是否存在於資料表中。
		public static boolean isExistNote(SellingDataOpenHelper sellingData, String noteID) {
			NoteData data = getNoteByNoteID(sellingData, noteID);
			return !(data == null);
		}

		// 依據noteID檢索資料表中的資料
		public static NoteData getNoteByNoteID(SellingDataOpenHelper sellingData, String noteID) {
			// 跳脫單引號
			String query = "SELECT * FROM " + Notes.NOTE_TABLE_NAME + " WHERE NoteID = '"
					+ String.valueOf(noteID).replace("'", "''") + "'";
			// Quotes are doubled, so a noteID of a'b becomes the literal 'a''b'; a null noteID
			// becomes the text null through String.valueOf.
			return getNote(sellingData, query);
		}

		// get note data by sql query.
		private static NoteData getNote(SellingDataOpenHelper sellingData, String query) {
			final String functionName = "getNote";

			NoteData specificNote = null;

			// 連接資料表
			SQLiteDatabase db = sellingData.getWritableDatabase();

			// 查詢資料表
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			DebugMessage.informationLog(OPERATOR_TAG, functionName, "query: " + query + "  資料數: " + c.getCount());
			// Only the first matching row is read. Further matches are counted in the log line but
			// ignored, and no match returns null.
			if (!c.isAfterLast()) {
				specificNote = new NoteData(c.getString(1), // NoteID
						c.getInt(2), // BookID
						c.getString(3), // SavedTime
						c.getString(4) // SavedName
				);
			}

			// 關閉參數
			c.close();
			db.close();

			return specificNote;
		}

		// get all note data.
		public static ArrayList<NoteData> getAllNotes(SellingDataOpenHelper sellingData) {
			String sqlString = "SELECT * FROM " + NOTE_TABLE_NAME;
			return lookupData(sellingData, sqlString);
		}

		public static ArrayList<NoteData> getNotesByBookID(SellingDataOpenHelper sellingData, int bookID) {
			// NoteID is a TEXT column, so the descending order is textual: IDs "10" and "9" come
			// back as "9" then "10".
			String sqlString = "SELECT * FROM " + NOTE_TABLE_NAME + " where BookID = '" + bookID
					+ "' ORDER BY NoteID DESC";
			return lookupData(sellingData, sqlString);
		}

		// 更新筆記資料
		public static void updateNote(SellingDataOpenHelper sellingData, NoteData data) {
			SQLiteDatabase db = sellingData.getWritableDatabase();
			db.beginTransaction();
			try {
				// Zero matching rows changes nothing and inserts nothing. Exceptions are
				// swallowed, leaving the transaction uncommitted so it rolls back.
				db.update(NOTE_TABLE_NAME, data.toContentValues(), "NoteID = ?", new String[] { data.getNoteID() });
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
}
