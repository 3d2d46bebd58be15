/*
 * Provides static read and write operations on two SQLite tables: eBookCate holds categories and
 * Books holds books. Every call is given a SellingDataOpenHelper. Methods build an SQL string or
 * ContentValues and get the writable database from the helper. They run one query, or one
 * transaction around a single insert, update or delete, and close the database before returning,
 * so no connection or cursor is kept between calls. Reads map cursor rows by column position into
 * SellingCategoryData or SellingBookData. The category listing queries also read the shared
 * Config.depCode to filter on the DepCode column.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Holds no state of its own and serves only as a container for the Category and Books groups of
 * static helpers.
 */
public class SellingDataOperator {
	/**
	 * Tag passed to DebugMessage by the single-row lookups getCategory and getBook, separate from
	 * the per-table tags used with Log.
	 */
	private static final String OPERATOR_TAG = "SellingDataOperator";
	
	/**
	 * Static helpers for the eBookCate table; rows are matched by CategoryID, Name, CateType or
	 * foldName depending on the method.
	 */
	public static class Category {
		
		private static final String EBOOKCATEGORY_TABLE_NAME = "eBookCate";
		private static final String CATEGORY_TAG = "Category";

		/**
		 * Runs any caller-built SELECT on eBookCate and turns every result row into a
		 * SellingCategoryData. The query must return the table's full column layout, because
		 * fields are read by position.
		 */
		public static ArrayList<SellingCategoryData> lookupData(SellingDataOpenHelper dataHelper, String sqlString) {

			ArrayList<SellingCategoryData> dataCollection = new ArrayList<SellingCategoryData>();
			Log.i("DataOperator", sqlString);
			// The writable database is used even for this read and is closed at the end, so each
			// call opens and releases its own connection.
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(sqlString, null);

			SellingCategoryData categoryData;
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned rather than null.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column 0 is not read; fields come from columns 1 through 16 in table order, so
				// this mapping only holds while SELECT * returns the columns in that order.
				// getCategory uses the same mapping.
				categoryData = new SellingCategoryData(
						cursor.getInt(1), cursor.getString(2), cursor.getString(3),cursor.getString(4), cursor.getString(5), cursor.getInt(6),
						cursor.getString(7),cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11), cursor.getInt(12),
						cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16));

				 dataCollection.add(categoryData);
				 cursor.moveToNext();
			 }
			Log.i("DataOperator", "Collection size:" + dataCollection.size());

			cursor.close();
			database.close();

			return dataCollection;

		}

		/**
		 * Deletes every row of eBookCate. The return is true unless an exception was caught, in
		 * which case the transaction ends without being marked successful and nothing is removed.
		 */
		public static boolean truncate(SellingDataOpenHelper dataHelper) {
			Log.d(CATEGORY_TAG,
					"SellingDataOperator.Category.truncate starting");
			boolean deleteFinish = true;
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// A null where clause makes SQLiteDatabase.delete remove all rows.
				database.delete(EBOOKCATEGORY_TABLE_NAME, null, null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.truncate Exception occur -> "
								+ e.getMessage());
				deleteFinish = false;
			} finally {
				database.endTransaction();
				database.close();
			}
			return deleteFinish;
		}

		/**
		 * Deletes categories by folder name. With isForced false, rows whose CategoryID equals
		 * RootCateID (root categories) are kept. For example, with foldName 'math', a root row 5/5
		 * survives and a child row 7/5 is removed. Returns false only when an exception occurred,
		 * not when no row matched.
		 */
		public static boolean deleteCategory(SellingDataOpenHelper dataHelper,String foldName,boolean isForced) {
			boolean deleteFinish = true;
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				if(isForced){
					// String.valueOf turns a null foldName into the text null, so a null argument
					// matches rows whose foldName is literally that word. sqlEscapeString doubles
					// any single quote inside the value.
					database.delete(EBOOKCATEGORY_TABLE_NAME, "foldName = "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(foldName)), null);
				}
				else {
					database.delete(EBOOKCATEGORY_TABLE_NAME, "CategoryID != RootCateID and foldName = "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(foldName)), null);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.delete Exception occur -> "
								+ e.getMessage());
				deleteFinish = false;
			} finally {
				database.endTransaction();
				database.close();
			}
			return deleteFinish;
		}
		
		/**
		 * Adds the category only if no row with its CategoryID exists yet. The existence check
		 * opens and closes the database on its own before the insert transaction starts. A
		 * duplicate or a failed insert is only logged; the caller is not told.
		 */
		public static void insertEBookCate(
				SellingDataOpenHelper dataHelper, SellingCategoryData categoryData) {
			if (isExistCategory(dataHelper,
					categoryData.getCategoryID())) {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.eBookCate.insert -> Category data already exist.");
			} else {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.eBookCate.insert starting -> CategoryID is " + categoryData.getCategoryID() + " Name:" + categoryData.getName());

				SQLiteDatabase database = dataHelper.getWritableDatabase();
				database.beginTransaction();
				try {
					// insertOrThrow raises SQLException on a constraint failure; the catch below
					// logs it and setTransactionSuccessful is skipped, so endTransaction rolls the
					// insert back.
					database.insertOrThrow(EBOOKCATEGORY_TABLE_NAME, null,
							categoryData.toContentValues());
					database.setTransactionSuccessful();
				} catch (SQLException e) {
					Log.d(CATEGORY_TAG,
							"SellingDataOperator.eBookCate.insert SQLException occur -> "
									+ e.getMessage());
				} finally {
					database.endTransaction();
					database.close();
				}
			}

		}
		
		/**
		 * True when getCategoryByCategoryID finds a row. That costs a full query and database
		 * open/close per call.
		 */
		public static boolean isExistCategory(SellingDataOpenHelper dataHelper,
							  int CategoryID) {

			return getCategoryByCategoryID(dataHelper, CategoryID) != null;
		}

		/**
		 * Compares the stored row with the same CategoryID field by field and returns false at the
		 * first difference, logging which field differed. Returns false if there is no stored row.
		 */
		public static boolean isCategoryEqual(SellingDataOpenHelper dataHelper,
											  SellingCategoryData categoryData) {

			SellingCategoryData existData = Category.getCategoryByCategoryID(
					dataHelper, categoryData.getCategoryID());

			if (existData == null) {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> existData is null");
				return false;
			} else if (existData.getShowName() != null && categoryData.getShowName()!= null &&
					!existData.getShowName().equalsIgnoreCase(
							categoryData.getShowName())) {
				Log.i("DataOperator","existData:" + existData.getShowName() + " categoryData:" +
						categoryData.getShowName());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> showName not equal");
				return false;
			} else if (existData.getCover() != null && categoryData.getCover()!= null &&
					!existData.getCover().equalsIgnoreCase(
							categoryData.getCover())) {
				Log.i("DataOperator","existData:" +  existData.getCover() + " categoryData:" +
						categoryData.getCover());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> Cover not equal");
				return false;
			} else if (existData.getModifyDate() != null && categoryData.getModifyDate()!= null &&
					!existData.getModifyDate().equalsIgnoreCase(
							categoryData.getModifyDate())) {
				Log.i("DataOperator","existData:" +  existData.getModifyDate() + " categoryData:" +
						categoryData.getModifyDate());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> ModifyDate not equal");
				return false;
			} else if (existData.getCateType() != null && categoryData.getCateType()!= null &&
					!existData.getCateType().equalsIgnoreCase(
							categoryData.getCateType())) {
				Log.i("DataOperator","existData:" +  existData.getCateType() + " categoryData:" +
						categoryData.getCateType());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> CateType not equal");
				return false;
			} else if (existData.getSequence() != categoryData.getSequence()) {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> Sequence not equal");
				return false;
			} else if (existData.getNeedLogin() != null && categoryData.getNeedLogin()!= null &&
					!existData.getNeedLogin().equalsIgnoreCase(
							categoryData.getNeedLogin())) {
				Log.i("DataOperator","existData:" +  existData.getNeedLogin() + " categoryData:" +
						categoryData.getNeedLogin());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> NeedLogin not equal");
				return false;
			} else if (existData.getUrl() != null && categoryData.getUrl()!= null &&
					!existData.getUrl().equalsIgnoreCase(
							categoryData.getUrl())) {
				Log.i("DataOperator","existData:" +  existData.getUrl() + " categoryData:" +
						categoryData.getUrl());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> Url not equal");
				return false;
			} else if (existData.getDepCode() != null && categoryData.getDepCode()!= null &&
					!existData.getDepCode().equalsIgnoreCase(
							categoryData.getDepCode())) {
				Log.i("DataOperator","existData:" +  existData.getDepCode() + " categoryData:" +
						categoryData.getDepCode());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> DepCode not equal");
				return false;
			} else if (existData.getCateMode() != null && categoryData.getCateMode()!= null &&
					!existData.getCateMode().equalsIgnoreCase(
							categoryData.getCateMode())) {
				Log.i("DataOperator","existData:" +  existData.getCateMode() + " categoryData:" +
						categoryData.getCateMode());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> CateMode not equal");
				return false;
			} else if (existData.getParentID() != categoryData.getParentID()) {
				Log.i("DataOperator","existData:" +  existData.getParentID() + " categoryData:" +
						categoryData.getParentID());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> ParentID not equal");
				return false;
			} else if (existData.getRootCateID() != categoryData.getRootCateID()) {
				Log.i("DataOperator","existData:" +  existData.getRootCateID() + " categoryData:" +
						categoryData.getRootCateID());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> RootCateID not equal");
				return false;
			} else if (!existData.getVisible().equals(categoryData.getVisible())) {
				Log.i("DataOperator","existData:" +  existData.getVisible() + " categoryData:" +
						categoryData.getVisible());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> visible not equal");
				return false;
			} else if (!existData.getAccount().equals(categoryData.getAccount())) {
				Log.i("DataOperator","existData:" +  existData.getAccount() + " categoryData:" +
						categoryData.getAccount());
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.isEqualsExist false -> Account not equal");
				return false;
			}

			return true;
		}
		
		/**
		 * Returns the first category whose Name matches exactly, or null. The query has no ORDER
		 * BY, so when several rows share a name, SQLite decides which one comes back.
		 */
		public static SellingCategoryData getCategoryByCategoryName(
				SellingDataOpenHelper dataHelper, String name) {

			String queryString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME
					+ " WHERE Name = " + DatabaseUtils.sqlEscapeString(String.valueOf(name));

			return getCategory(dataHelper, queryString);
		}

		/**
		 * Looks up by CateType only; when several categories share a type, only the first row the
		 * query yields is returned.
		 */
		public static SellingCategoryData getCategoryByCategoryType(
				SellingDataOpenHelper dataHelper, String categoryType) {

			String queryString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME
					+ " WHERE CateType = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryType));

			return getCategory(dataHelper, queryString);
		}

		public static SellingCategoryData getCategoryByCategoryID(
				SellingDataOpenHelper dataHelper, int categoryID) {

			// The integer ID is placed inside single quotes in the SQL text, for example
			// CategoryID = '12'.
			String queryString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME
					+ " WHERE CategoryID = '" + categoryID + "'";

			return getCategory(dataHelper, queryString);
		}

		/**
		 * Matches the foldName column; the same column is used by deleteCategory.
		 */
		public static SellingCategoryData getCategoryByCategoryFolderName(
				SellingDataOpenHelper dataHelper, String folderName) {

			String queryString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME
					+ " WHERE foldName = " + DatabaseUtils.sqlEscapeString(String.valueOf(folderName));

			return getCategory(dataHelper, queryString);
		}

		/**
		 * Both conditions must hold; each value is escaped separately, and a null argument becomes
		 * the text null.
		 */
		public static SellingCategoryData getCategoryByCategoryNameAndCategoryType(
				SellingDataOpenHelper dataHelper, String categoryName,
				String categoryType) {

			String queryString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME
					+ " WHERE Name = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryName))
					+ " and CateType = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryType));

			return getCategory(dataHelper, queryString);
		}

		/**
		 * Combines an escaped CateType with the quoted integer CategoryID.
		 */
		public static SellingCategoryData getCategoryByCategoryTypeAndCategoryID(
				SellingDataOpenHelper dataHelper, String categoryType,
				int categoryID) {

			String queryString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME
					+ " WHERE CateType = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryType))
					+ " and CategoryID = '" + categoryID + "'";

			return getCategory(dataHelper, queryString);
		}

		/**
		 * Shared single-row reader for the getCategoryBy lookups. It runs the query, logs the SQL
		 * and the row count, and builds a SellingCategoryData from the first row only. It returns
		 * null when the result is empty.
		 */
		private static SellingCategoryData getCategory(SellingDataOpenHelper dataHelper,
												String queryString) {

			final String functionName =  "getCategory";
			SellingCategoryData categoryData = null;

			SQLiteDatabase database = dataHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(queryString, null);

			cursor.moveToFirst();
			// getCount is logged before isAfterLast is checked, so the log shows how many rows
			// matched even though only one is used.
			DebugMessage.informationLog(OPERATOR_TAG, functionName,"query: " + queryString + "  資料數: " + cursor.getCount());
			if (!cursor.isAfterLast()) {
				categoryData = new SellingCategoryData(
						cursor.getInt(1), cursor.getString(2), cursor.getString(3),cursor.getString(4), cursor.getString(5), cursor.getInt(6),
						cursor.getString(7),cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11), cursor.getInt(12),
						cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16));
			}

			cursor.close();
			database.close();
			return categoryData;
		}

		// 回傳sellingHub首頁的目錄主文
		public static ArrayList<SellingCategoryData> getSellingHubMainCategoryData(
				SellingDataOpenHelper dataHelper) {
			// With depCode 'D1' the final SQL is SELECT * FROM eBookCate where DepCode = 'D1' and
			// CategoryID == rootCateID and visible = 'Y' and Sequence >= 0 ORDER BY Sequence. Rows
			// with a negative Sequence are hidden from this listing.
			String sqlStr = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME;

			// An empty or null Config.depCode drops the DepCode filter, so root categories from
			// every code are listed.
			if(Config.depCode != null && !Config.depCode.equals("")) {
				sqlStr += " where DepCode = " + DatabaseUtils.sqlEscapeString(Config.depCode);
				sqlStr += " and CategoryID == rootCateID";
			}
			else {
				sqlStr += " where CategoryID == rootCateID";
			}
			sqlStr += " and visible = 'Y'";
			sqlStr += " and Sequence >= 0";
			sqlStr += " ORDER BY Sequence";

			return lookupData(dataHelper,sqlStr);
		}

		// 回傳sellingHub某一父目錄的子目錄
		public static ArrayList<SellingCategoryData> getSellingHubSubCategoryData(
				SellingDataOpenHelper dataHelper, int parentID) {
			// Lists the visible children of one parent, in Sequence order, with the same DepCode,
			// visibility and Sequence filters as the root listing. A root row whose parentID
			// equals its own ID would also appear here.
			String sqlStr = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME;

			if(Config.depCode != null && !Config.depCode.equals("")) {
				sqlStr += " where DepCode = " + DatabaseUtils.sqlEscapeString(Config.depCode);
				sqlStr += " and parentID = '" + parentID + "'";
			}
			else {
				sqlStr += " where parentID = '" + parentID + "'";
			}
			sqlStr += " and visible = 'Y'";
			sqlStr += " and Sequence >= 0";
			sqlStr += " ORDER BY Sequence";

			return lookupData(dataHelper,sqlStr);
		}

		// 回傳ebookcate裡的所有目錄
		public static ArrayList<SellingCategoryData> cateListData(
				SellingDataOpenHelper dataHelper) {
			// Unlike the two sellingHub listings, no visibility, Sequence or root filter is added,
			// so hidden and negative-Sequence categories are included.
			String sqlStr = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME;

			if(Config.depCode != null && !Config.depCode.equals("")) {
				sqlStr += " where DepCode = " + DatabaseUtils.sqlEscapeString(Config.depCode);
			}
			
			sqlStr += " ORDER BY Sequence";
			Log.i("DataOperator","cateListData Sql:" + sqlStr);
			return lookupData(dataHelper,sqlStr);
		}
			
		/**
		 * Rewrites the row whose CategoryID matches, using the columns supplied by
		 * toContentValuesForUpdate. If no row matches, nothing changes and no error is raised.
		 * Exceptions are logged and swallowed, and nothing is returned to show success.
		 */
		public static void updateCategory(SellingDataOpenHelper dataHelper,SellingCategoryData categoryData){
			Log.d(CATEGORY_TAG,
					"SellingDataOperator.eBookCate.update starting -> CategoryID is " + categoryData.getCategoryID());

			SQLiteDatabase database = dataHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				database.update(EBOOKCATEGORY_TABLE_NAME,
						categoryData.toContentValuesForUpdate(),
						"CategoryID" + " = " +  categoryData.getCategoryID(), null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(CATEGORY_TAG,
						"SellingDataOperator.Category.update Exception occur -> "
								+ e.getMessage());
			} finally {
				database.endTransaction();
				database.close();
			}
		}
		
	}

	/**
	 * Static helpers for the Books table, keyed by BookID for single-row reads and writes.
	 */
	public static class Books {

		private static final String BOOKS_TABLE_NAME = "Books";
		private static final String BOOKS_TAG = "Books";

		/**
		 * Returns true only if a stored book with the same BookID matches on CategoryID, BookName,
		 * Cover, Sort, ModifyDate, Author, Outline, Intro, FilePath, RoomName, AttachName and
		 * IsBookMark. Fields such as fileSize, Owners, isDownloaded and ReadPage are not compared,
		 * so a change limited to them still counts as equal.
		 */
		public static boolean isEqualsExist(SellingDataOpenHelper dataHelper,
				SellingBookData bookData) {

			SellingBookData existData = Books.getBookByBookID(dataHelper,
					bookData.getBookID());

			if (existData == null) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> existData is null");
				return false;
			} else if (existData.getCategoryID() != bookData.getCategoryID()) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> CategoryID not equal");
				return false;
			} else if (!existData.getBookName().equalsIgnoreCase(
					bookData.getBookName())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> BookName not equal");
				return false;
			} else if (!existData.getCover().equalsIgnoreCase(
					bookData.getCover())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Cover not equal");
				return false;
			} else if (existData.getSort() != bookData.getSort()) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Sort not equal");
				return false;
			} else if (!existData.getModifyDate().equalsIgnoreCase(
					bookData.getModifyDate())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> ModifyDate not equal");
				return false;
			} else if (!existData.getAuthor().equalsIgnoreCase(
					bookData.getAuthor())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Author not equal");
				return false;
			} else if (!existData.getOutline().equalsIgnoreCase(bookData.getOutline())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Outline not equal");
				return false;
			}else if (!existData.getIntro().equalsIgnoreCase(bookData.getIntro())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Intro not equal");
				return false;
			} else if (!existData.getFilePath().equalsIgnoreCase(
					bookData.getFilePath())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> FilePath not equal");
				return false;
			} else if (!existData.getRoomName().equalsIgnoreCase(
					bookData.getRoomName())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> RoomName not equal");
				return false;
			} else if (!existData.getAttachName().equalsIgnoreCase(
					bookData.getAttachName())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> AttachName not equal");
				return false;
			} else if (existData.getIsBookMark() != bookData.getIsBookMark()) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> IsBookMark not equal");
				return false;
			}

			return true;
		}
		/**
		 * A narrower equality check. CategoryType is compared with TextUtils.equals, which is
		 * case-sensitive and treats two nulls as equal. After that come the name, cover, sort,
		 * date, author, outline and intro checks. CategoryID, FilePath, RoomName, AttachName and
		 * IsBookMark are not checked.
		 */
		public static boolean isEqualsExistForTeachingCloud(SellingDataOpenHelper dataHelper,
											  SellingBookData bookData) {

			SellingBookData existData = Books.getBookByBookID(dataHelper,
					bookData.getBookID());

			if (existData == null) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> existData is null");
				return false;
			} else if (!TextUtils.equals(existData.getCategoryType(), bookData.getCategoryType())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> CategoryType not equal");
				return false;
			} else if (!existData.getBookName().equalsIgnoreCase(
					bookData.getBookName())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> BookName not equal");
				return false;
			} else if (!existData.getCover().equalsIgnoreCase(
					bookData.getCover())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Cover not equal");
				return false;
			} else if (existData.getSort() != bookData.getSort()) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Sort not equal");
				return false;
			} else if (!existData.getModifyDate().equalsIgnoreCase(
					bookData.getModifyDate())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> ModifyDate not equal");
				return false;
			} else if (!existData.getAuthor().equalsIgnoreCase(
					bookData.getAuthor())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Author not equal");
				return false;
			} else if (!existData.getOutline().equalsIgnoreCase(bookData.getOutline())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Outline not equal");
				return false;
			}else if (!existData.getIntro().equalsIgnoreCase(bookData.getIntro())) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsExist false -> Intro not equal");
				return false;
			}

			return true;
		}

		/**
		 * True only when a stored book with this BookID exists and its Sort equals the given one;
		 * every other field is ignored.
		 */
		public static boolean isEqualsOnSort(SellingDataOpenHelper dataHelper,
				SellingBookData bookData) {

			SellingBookData existData = Books.getBookByBookID(dataHelper,
					bookData.getBookID());

			if (existData == null) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsOnSort false -> existData is null");
				return false;
			} else if (existData.getSort() != bookData.getSort()) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.isEqualsOnSort false -> Sort not equal");
				return false;
			}

			return true;
		}

		public static SellingBookData getBookByBookID(SellingDataOpenHelper dataHelper,
											   int bookID) {
			// Single-row lookup by ID; the ID is quoted in the SQL text, as in BookID = '42'.
			String queryString = "SELECT * FROM " + BOOKS_TABLE_NAME
					+ " WHERE BookID = '" + bookID + "'";

			return getBook(dataHelper, queryString);
		}

		public static SellingBookData getBookByBookFilePath(SellingDataOpenHelper dataHelper,
															 String filePath) {
			// Requires an exact FilePath match; a null argument becomes the text null.
			String queryString = "SELECT * FROM " + BOOKS_TABLE_NAME
					+ " WHERE FilePath = " + DatabaseUtils.sqlEscapeString(String.valueOf(filePath));

			return getBook(dataHelper, queryString);
		}

		public static SellingBookData getBookByBookFileName(SellingDataOpenHelper dataHelper,
															String fileName) {
			// Substring match: fileName 'abc.pdf' becomes the pattern '%abc.pdf%', so any path
			// containing it matches. Any % or _ inside fileName also acts as a LIKE wildcard. The
			// first matching row is returned, in an order SQLite chooses.
			String queryString = "SELECT * FROM " + BOOKS_TABLE_NAME
					+ " WHERE FilePath like " + DatabaseUtils.sqlEscapeString("%" + fileName + "%");

			return getBook(dataHelper, queryString);
		}

		/**
		 * Returns every book ordered by Sort ascending. The loop is the same as lookUpData; it
		 * only differs in using a fixed query.
		 */
		public static ArrayList<SellingBookData> lookupData(
				SellingDataOpenHelper dataHelper) {

			String queryString = "SELECT * FROM " + BOOKS_TABLE_NAME + " ORDER BY Sort ASC";

			ArrayList<SellingBookData> dataCollection = new ArrayList<SellingBookData>();
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(queryString, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dataCollection.add(newBookData(cursor));
				cursor.moveToNext();
			}

			cursor.close();
			database.close();

			return dataCollection;
		}

		/**
		 * Note the case difference: this public lookupData builds a category filter and delegates
		 * to the private lookUpData with an upper-case U.
		 */
		public static ArrayList<SellingBookData> lookupData(
				SellingDataOpenHelper dataHelper, int CategoryID) {

			String queryString = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE"
					+ " CategoryID = '" + CategoryID + "' ORDER BY Sort ASC";
			return lookUpData(dataHelper, queryString);

		}

		/**
		 * Filters on the CategoryType column rather than CategoryID, keeping the ascending Sort
		 * order.
		 */
		public static ArrayList<SellingBookData> lookupDataByCategoryType(
				SellingDataOpenHelper dataHelper, String categoryType) {

			String queryString = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE"
					+ " CategoryType = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryType))
					+ " ORDER BY Sort ASC";
			return lookUpData(dataHelper, queryString);

		}

		/**
		 * Shared list reader. It maps each row through newBookData and returns an empty list,
		 * never null, when nothing matches.
		 */
		private static ArrayList<SellingBookData> lookUpData(
				SellingDataOpenHelper dataHelper, String queryString) {

			ArrayList<SellingBookData> dataCollection = new ArrayList<SellingBookData>();
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(queryString, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dataCollection.add(newBookData(cursor));

				cursor.moveToNext();
			}

			cursor.close();
			database.close();

			return dataCollection;

		}

		/**
		 * Shared single-row reader for the getBookBy lookups. It logs the match count and returns
		 * only the first row, or null when there are none.
		 */
		private static SellingBookData getBook(SellingDataOpenHelper dataHelper,
				String queryString) {

			final String functionName = "getBook";
			SellingBookData bookData = null;

			SQLiteDatabase database = dataHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(queryString, null);

			cursor.moveToFirst();
			DebugMessage.informationLog(OPERATOR_TAG, functionName,"資料數: " + cursor.getCount());
			if (!cursor.isAfterLast()) {
				bookData = newBookData(cursor);
			}

			cursor.close();
			database.close();
			return bookData;
		}


		
		/**
		 * Maps columns 1 through 19 by position, skipping column 0; the query must select the full
		 * Books layout in table order. Column 16 holds IsBookMark as text, and
		 * Boolean.parseBoolean yields true only for 'true' in any case; anything else, including
		 * null, becomes false.
		 */
		private static SellingBookData newBookData(Cursor cursor) {

			return new SellingBookData(
					cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getInt(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12),
					cursor.getString(13), cursor.getString(14),
					cursor.getString(15), Boolean.parseBoolean(cursor
							.getString(16)), cursor.getString(17),
					cursor.getString(18), cursor.getString(19));
		}

		/**
		 * Skips the insert when a book with this BookID already exists; the lookup and the insert
		 * use separate database openings. A failed insert is logged and rolled back without
		 * telling the caller.
		 */
		public static void insert(SellingDataOpenHelper dataHelper,
				SellingBookData bookData) {

			SellingBookData book = getBookByBookID(dataHelper,
					bookData.getBookID());

			if (book != null) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.insert -> Book data already exist.");
			} else {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.insert starting -> BookID is "
								+ bookData.getBookID());
				SQLiteDatabase database = dataHelper.getWritableDatabase();
				database.beginTransaction();
				try {
					database.insertOrThrow(BOOKS_TABLE_NAME, null,
							bookData.toContentValues());
					database.setTransactionSuccessful();
				} catch (SQLException e) {
					Log.d(BOOKS_TAG,
							"SellingDataOperator.Books.insert SQLException occur -> "
									+ e.getMessage());
				} finally {
					database.endTransaction();
					database.close();
				}
			}

		}

		/**
		 * Overwrites every listed column of the row with the same BookID, including BookID itself.
		 * If no row matches, nothing changes and no error is raised. Exceptions are logged and not
		 * returned.
		 */
		public static void update(SellingDataOpenHelper dataHelper,
				SellingBookData bookData) {

			Log.d(BOOKS_TAG,
					"SellingDataOperator.Books.update starting -> BookID is "
							+ bookData.getBookID());
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("BookID", bookData.getBookID());
			updateValues.put("CategoryID", bookData.getCategoryID());
			updateValues.put("CategoryType", bookData.getCategoryType());
			updateValues.put("BookName", bookData.getBookName());
			updateValues.put("Cover", bookData.getCover());
			updateValues.put("ModifyDate", bookData.getModifyDate());
			updateValues.put("Sort", bookData.getSort());
			updateValues.put("Author", bookData.getAuthor());
			updateValues.put("Outline", bookData.getOutline());
			updateValues.put("Intro", bookData.getIntro());
			updateValues.put("FilePath", bookData.getFilePath());
			updateValues.put("fileSize", bookData.getFileSize());
			updateValues.put("Owners", bookData.getOwners());
			updateValues.put("RoomName", bookData.getRoomName());
			updateValues.put("AttachName", bookData.getAttachName());
			// IsBookMark is stored as the text 'true' or 'false', which is the form newBookData
			// reads back with Boolean.parseBoolean.
			updateValues.put("IsBookMark",
					Boolean.toString(bookData.getIsBookMark()));
			updateValues.put("isDownloaded", bookData.getIsDownloaded());
			updateValues.put("IsDeletedOnServer", bookData.isDeletedOnServer());
			updateValues
					.put("ReadPage", bookData.getReadPage());

			database.beginTransaction();
			try {
				database.update(BOOKS_TABLE_NAME, updateValues, "BookID"
						+ " = " + bookData.getBookID(), null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.update Exception occur -> "
								+ e.getMessage());
			} finally {
				database.endTransaction();
				database.close();
			}
		}

		/**
		 * Writes only Sort (and the unchanged BookID), leaving all other columns as they are. This
		 * pairs with isEqualsOnSort for reorder-only changes.
		 */
		public static void updateSort(SellingDataOpenHelper dataHelper,
				SellingBookData bookData) {

			Log.d(BOOKS_TAG,
					"SellingDataOperator.Books.updateSort starting -> BookID is "
							+ bookData.getBookID());
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("BookID", bookData.getBookID());
			updateValues.put("Sort", bookData.getSort());

			database.beginTransaction();
			try {
				database.update(BOOKS_TABLE_NAME, updateValues, "BookID"
						+ " = " + bookData.getBookID(), null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.updateSort Exception occur -> "
								+ e.getMessage());
			} finally {
				database.endTransaction();
				database.close();
			}
		}

		/**
		 * Removes the book with this BookID. The count returned by delete is ignored, so true
		 * means only that no exception occurred, even when no row existed.
		 */
		public static boolean delete(SellingDataOpenHelper dataHelper,
				int bookID) {

			Log.d(BOOKS_TAG,
					"SellingDataOperator.Books.delete starting -> BookID is "
							+ bookID);
			boolean deleteFinish = true;
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				database.delete(BOOKS_TABLE_NAME, "BookID" + " = " + bookID,
						null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.delete Exception occur -> "
								+ e.getMessage());
				deleteFinish = false;
			} finally {
				database.endTransaction();
				database.close();
			}
			return deleteFinish;
		}

		/**
		 * Empties the Books table within one transaction; it returns false and keeps all rows when
		 * an exception is caught.
		 */
		public static boolean truncate(SellingDataOpenHelper dataHelper) {

			Log.d(BOOKS_TAG,
					"SellingDataOperator.Books.truncate starting");
			boolean deleteFinish = true;
			SQLiteDatabase database = dataHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				database.delete(BOOKS_TABLE_NAME, null, null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(BOOKS_TAG,
						"SellingDataOperator.Books.truncate Exception occur -> "
								+ e.getMessage());
				deleteFinish = false;
			} finally {
				database.endTransaction();
				database.close();
			}
			return deleteFinish;
		}
	}

}
