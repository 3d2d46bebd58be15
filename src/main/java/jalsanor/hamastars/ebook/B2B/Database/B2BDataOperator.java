/*
 * Reads and writes the eBookCate table that B2BDataOpenHelper creates, converting between its rows
 * and B2BCategoryData. Every method gets the database from getWritableDatabase and closes it
 * before returning, so no handle is shared between calls and each nested lookup opens its own.
 * Reads go through lookupData, which returns every row, or getCategory, which returns the first
 * row or null. Both map cursor columns 1 to 17 by position. Each write wraps a single delete,
 * insert or update in a transaction and catches and logs its error instead of passing it to the
 * caller.
 */
package jalsanor.hamastars.ebook.B2B.Database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Outer holder for the Category helpers and the tag they share in their log messages.
 */
public class B2BDataOperator {
	/** Debug message tag */
	private final static String OPERATOR_TAG = "B2BDataOperator";
	
	
	/**
	 * Static helpers for the category table; none of them keep state between calls.
	 */
	public static class Category {

		/** Debug message tag */
		private final static String CATEGORY_TAG = "Category";
		
		/** EBook category table name */
		private final static String EBOOKCATEGORY_TABLE_NAME = "eBookCate";
		
		/***
	     * 取得類別資料
		 * @param SQLiteOpenHelper
		 * @param sqlString
		 * @return
		 */
		public static ArrayList<B2BCategoryData> lookupData(B2BDataOpenHelper SQLiteOpenHelper, String sqlString) {
			
			// An empty result yields an empty list, never null.
			ArrayList<B2BCategoryData> dataCollection = new ArrayList<B2BCategoryData>();
			SQLiteDatabase database = SQLiteOpenHelper.getWritableDatabase();
			// The SQL runs as given, with no bind arguments, so callers must build the complete
			// statement, values included.
			Cursor cursor = database.rawQuery(sqlString, null);
			// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
			cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	// Column 0 is _ID and is skipped. Columns 1 to 17 follow the onCreate order, for
		    	// example 3 is CategoryID and 10 is ParentID, both read with getInt.
		    	B2BCategoryData SQLObject = new B2BCategoryData(
		    			cursor.getString(1), 
		    			cursor.getString(2), 
		    			cursor.getInt(3), 
		    			cursor.getString(4), 
		    			cursor.getString(5), 
		    			cursor.getString(6), 
		    			cursor.getInt(7), 
		    			cursor.getInt(8), 
		    			cursor.getString(9), 
		    			cursor.getInt(10), 
		    			cursor.getString(11), 
		    			cursor.getInt(12), 
		    			cursor.getInt(13), 
		    			cursor.getString(14), 
		    			cursor.getInt(15), 
		    			cursor.getString(16), 
		    			cursor.getString(17)
		    			);
		    	
		    	dataCollection.add(SQLObject);
		    	cursor.moveToNext();
		    }

		    Log.i("DataOperator", "Collection size:" + dataCollection.size());
		    // The cursor is closed before the database it reads from.
		    cursor.close();
		    database.close();
		    
			return dataCollection;
		}
		
		/**
		 * Deletes all rows of the category table.
		 * 
		 * @param SQLiteOpenHelper
		 * @return false if the delete failed
		 */
		public static boolean truncate(B2BDataOpenHelper SQLiteOpenHelper) {
			// Stays true unless the catch clears it.
			boolean deleteFinish = true;
			SQLiteDatabase database = SQLiteOpenHelper.getWritableDatabase();
			// setTransactionSuccessful is reached only if the delete returns normally.
			// endTransaction then commits, and otherwise rolls the delete back.
			database.beginTransaction();
			try {
				// A null where clause removes every row of the table.
				database.delete(EBOOKCATEGORY_TABLE_NAME, null, null);	
				database.setTransactionSuccessful();
			} catch (Exception Ex) {
				deleteFinish = false;
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".truncate Exception occur -> " + Ex.getMessage());
			} finally {
				database.endTransaction();
			    database.close();
			}
			
		    return deleteFinish;
		}

		/**
		 * Deletes the categories of a folder; unless forced, the root category is kept.
		 * 
		 * @param SQLiteOpenHelper
		 * @param foldName
		 * @param isForced
		 * @return false if the delete failed
		 */
		public static boolean deleteCategory(B2BDataOpenHelper SQLiteOpenHelper, String foldName, boolean isForced) {
			boolean deleteFinish = true;
			SQLiteDatabase database = SQLiteOpenHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Forced removes every row of the folder. Otherwise rows whose CategoryID equals
				// RootCateID are kept.
				if(isForced) {
					// String.valueOf on a null foldName gives the text "null", so the filter then
					// matches that literal value.
					database.delete(EBOOKCATEGORY_TABLE_NAME, "foldName = ?", new String[] { String.valueOf(foldName) });
				} else {
					database.delete(EBOOKCATEGORY_TABLE_NAME, "CategoryID != RootCateID and foldName = ?", new String[] { String.valueOf(foldName) });						
				}
				database.setTransactionSuccessful();
			    
			} catch (Exception Ex) {
				deleteFinish = false;
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".delete Exception occur -> " + Ex.getMessage());
			} finally {
				database.endTransaction();
				database.close();
			}
			
		    return deleteFinish;
		}

		/**
		 * Inserts a category unless one with the same CategoryID already exists.
		 * 
		 * @param SQLiteOpenHelper
		 * @param SQLObject
		 */
		public static void insertEBookCate(B2BDataOpenHelper SQLiteOpenHelper, B2BCategoryData SQLObject) {
			// The existence check runs its own query and closes the database before the insert
			// opens it again. A duplicate id is only logged, and the caller gets no result either
			// way.
			if(isExistCategory(SQLiteOpenHelper, SQLObject.getCategoryID())) {
				Log.d(CATEGORY_TAG, OPERATOR_TAG + ".eBookCate.insert -> Category data already exist.");
			} else {
				Log.d(CATEGORY_TAG, OPERATOR_TAG + ".eBookCate.insert starting -> CategoryID is " + SQLObject.getCategoryID() + " Name:" + SQLObject.getName());				
				SQLiteDatabase database = SQLiteOpenHelper.getWritableDatabase();

				database.beginTransaction();
				try {
					// insertOrThrow raises SQLException on failure. The catch logs it, the
					// transaction is not marked successful and rolls back, and the caller is not
					// told.
					database.insertOrThrow(EBOOKCATEGORY_TABLE_NAME, null, SQLObject.toContentValues());
					database.setTransactionSuccessful();
				} catch (SQLException Ex) {
					Log.d(CATEGORY_TAG, OPERATOR_TAG + ".eBookCate.insert SQLException occur -> " + Ex.getMessage());
				} finally {
					database.endTransaction();
					database.close();
				}
			}
		}	
		
		/**
		 * Check category data already exist
		 * 
		 * @param SQLiteOpenHelper
		 * @param CategoryID
		 * @return
		 */
		public static boolean isExistCategory(B2BDataOpenHelper SQLiteOpenHelper, int CategoryID) {
			// True exactly when getCategoryByCategoryID finds a row for the id.
			boolean isExist = false;
			B2BCategoryData existData = getCategoryByCategoryID(SQLiteOpenHelper, CategoryID);

			if(existData != null) {
				isExist = true;
			}
			return isExist;
		}
		
		/**
		 * Compares the stored row having the same CategoryID with the given data, field by field.
		 * It checks Account, BookCaseValue, CategoryValue, ModifyDate, CoverURL, Name, ParentID,
		 * Show and WebSiteUrl. Sort, Left, Top, Height, Width, Enter and DefaultEnter are not
		 * compared.
		 */
		public static boolean isCategoryEqual(B2BDataOpenHelper SQLiteOpenHelper, B2BCategoryData categoryData) {
			// Only the mismatch branches clear this flag, so when no stored row exists the method
			// still returns true.
			boolean isExist = true;
			
			B2BCategoryData existData = getCategoryByCategoryID(SQLiteOpenHelper, categoryData.getCategoryID());
			// The else-if chain stops at the first mismatch, so only one reason is logged. String
			// fields are compared ignoring case, and only when both sides are non-null. "Novels"
			// against "NOVELS" counts as equal, and null against "Novels" is passed over as equal.
			if(existData == null) {
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> existData is null");
			} else if(
					existData.getAccount() != null		&&
					categoryData.getAccount() != null	&&
					!(existData.getAccount().equalsIgnoreCase(categoryData.getAccount()))) 
			{
				Log.i("DataOperator", "existData:"+existData.getAccount()+" categoryData:"+categoryData.getAccount());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> Account not equal");
				isExist = false;
			}	else if(											
					(existData.getBookCaseValue() != null) 	&&
					(categoryData.getBookCaseValue() != null) &&
					!(existData.getBookCaseValue().equalsIgnoreCase(categoryData.getBookCaseValue()))) 
			{
				Log.i("DataOperator", "existData:"+existData.getBookCaseValue()+" categoryData:"+categoryData.getBookCaseValue());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> BookCaseValue not equal");
				isExist = false;
			} else if(											
					(existData.getCategoryValue() != null) 	&&
					(categoryData.getCategoryValue() != null) &&
					!(existData.getCategoryValue().equalsIgnoreCase(categoryData.getCategoryValue()))) 
			{
				Log.i("DataOperator", "existData:"+existData.getCategoryValue()+" categoryData:"+categoryData.getCategoryValue());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> CategoryValue not equal");
				isExist = false;
			} else if(											
					(existData.getModifyDate() != null) 	&&
					(categoryData.getModifyDate() != null) 	&&
					!(existData.getModifyDate().equalsIgnoreCase(categoryData.getModifyDate()))) 
			{
				Log.i("DataOperator", "existData:"+existData.getModifyDate()+" categoryData:"+categoryData.getModifyDate());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> ModifyDate not equal");
				isExist = false;
			} else if(											
					(existData.getCoverURL() != null) 	&&
					(categoryData.getCoverURL() != null) &&
					!(existData.getCoverURL().equalsIgnoreCase(categoryData.getCoverURL()))) 
			{
				Log.i("DataOperator", "existData:"+existData.getCoverURL()+" categoryData:"+categoryData.getCoverURL());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> CoverURL not equal");
				isExist = false;
			} else if(											
					(existData.getName() != null) 			&&
					(categoryData.getName() != null) 		&&
					!(existData.getName().equalsIgnoreCase(categoryData.getName()))) 
			{
				Log.i("DataOperator", "existData:"+existData.getName()+" categoryData:"+categoryData.getName());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> Name not equal");
				isExist = false;
			} else if(											
					existData.getParentID() != categoryData.getParentID()) 
			{
				// ParentID is compared as plain ints: 0 against 5 is a mismatch, with no null case
				// to skip.
				Log.i("DataOperator", "existData:"+existData.getParentID()+" categoryData:"+categoryData.getParentID());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> ParentID not equal");
				isExist = false;
			} else if(											
					!TextUtils.equals(existData.getShow(), categoryData.getShow())) 
			{
				// TextUtils.equals accepts nulls but is case-sensitive. null against "Y", or "y"
				// against "Y", is a mismatch, while null against null is equal.
				Log.i("DataOperator", "existData:"+existData.getShow()+" categoryData:"+categoryData.getShow());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> Show not equal");
				isExist = false;
			} else if(											
					(existData.getWebSiteUrl() != null) 	&&
					(categoryData.getWebSiteUrl() != null) &&
					!(existData.getWebSiteUrl().equalsIgnoreCase(categoryData.getWebSiteUrl())))
			{
				Log.i("DataOperator", "existData:"+existData.getWebSiteUrl()+" categoryData:"+categoryData.getWebSiteUrl());
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".isEqualsExist false -> WebSiteUrl not equal");
				isExist = false;
			}
			return isExist;
		}	
		
		/**
		 * Finds a category by name.
		 * @param SQLiteOpenHelper
		 * @param name
		 * @return
		 */
		public static B2BCategoryData getCategoryByCategoryName(B2BDataOpenHelper SQLiteOpenHelper, String name) {
		    // The name is bound through the ? placeholder rather than concatenated, so quotes in
		    // it need no escaping.
		    String iSQL = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE Name = ?";
		    return getCategory(SQLiteOpenHelper, iSQL, new String[] { String.valueOf(name) });
		}
		
		/**
		 * Finds a category by type.
		 * @param SQLiteOpenHelper
		 * @param categoryType
		 * @return
		 */
		public static B2BCategoryData getCategoryByCategoryType(B2BDataOpenHelper SQLiteOpenHelper, String categoryType) {
		    String iSQL = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE CateType = ?";
		    return getCategory(SQLiteOpenHelper, iSQL, new String[] { String.valueOf(categoryType) });
		}

		/**
		 * Finds a category by id.
		 * @param SQLiteOpenHelper
		 * @param categoryID
		 * @return
		 */
		public static B2BCategoryData getCategoryByCategoryID(B2BDataOpenHelper SQLiteOpenHelper, int categoryID) {
		    // The int id is written into the SQL text as a quoted literal, and no selection
		    // arguments are passed.
		    String iSQL = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE CategoryID = '" + categoryID + "'";
		    return getCategory(SQLiteOpenHelper, iSQL, null);
		}
		
		/**
		 * Finds a category by folder name.
		 * @param SQLiteOpenHelper
		 * @param folderName
		 * @return
		 */
		public static B2BCategoryData getCategoryByCategoryFolderName(B2BDataOpenHelper SQLiteOpenHelper, String folderName) {
		    String iSQL = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE foldName = ?";
		    return getCategory(SQLiteOpenHelper, iSQL, new String[] { String.valueOf(folderName) });
		}

		/**
		 * Finds a category by name and type.
		 * @param SQLiteOpenHelper
		 * @param categoryName
		 * @param categoryType
		 * @return
		 */
		public static B2BCategoryData getCategoryByCategoryNameAndCategoryType(B2BDataOpenHelper SQLiteOpenHelper, String categoryName, String categoryType) {
		    String iSQL = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE Name = ? and CateType = ?";
		    return getCategory(SQLiteOpenHelper, iSQL, new String[] { String.valueOf(categoryName), String.valueOf(categoryType) });
		}

		/**
		 * Finds a category by type and id.
		 * @param SQLiteOpenHelper
		 * @param categoryType
		 * @param categoryID
		 * @return
		 */
		public static B2BCategoryData getCategoryByCategoryTypeAndCategoryID(B2BDataOpenHelper SQLiteOpenHelper, String categoryType, int categoryID) {
		    // Mixes a bound placeholder for the type with a concatenated id, so only one selection
		    // argument is supplied.
		    String iSQL = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE CateType = ? and CategoryID = '" + categoryID + "'";
		    return getCategory(SQLiteOpenHelper, iSQL, new String[] { String.valueOf(categoryType) });
		}

		/**
		 * Runs the query and returns the first matching category, or null.
		 * @param SQLiteOpenHelper
		 * @param SQL
		 * @param selectionArgs values for the ? placeholders, or null
		 * @return
		 */
		private static B2BCategoryData getCategory(B2BDataOpenHelper SQLiteOpenHelper, String SQL, String[] selectionArgs) {
			
			String iFunctionName = "getCategory";
		    // Stays null when the query returns no rows.
		    B2BCategoryData SQLObject = null;
			SQLiteDatabase database = SQLiteOpenHelper.getWritableDatabase();

		    Cursor cursor = database.rawQuery(SQL, selectionArgs);	            
		    // Only the first row is read; any further matches are ignored.
		    cursor.moveToFirst();

		    // Logs the SQL and its total row count even though at most one row is used.
		    DebugMessage.informationLog(OPERATOR_TAG, iFunctionName, "query: " + SQL + "  資料數: " + cursor.getCount());
		    
		    if (!cursor.isAfterLast()) {
	 	    	// Uses the same column-to-parameter mapping as lookupData; both must change
	 	    	// together.
	 	    	SQLObject = new B2BCategoryData(
		    			cursor.getString(1), 
		    			cursor.getString(2), 
		    			cursor.getInt(3), 
		    			cursor.getString(4), 
		    			cursor.getString(5), 
		    			cursor.getString(6), 
		    			cursor.getInt(7), 
		    			cursor.getInt(8), 
		    			cursor.getString(9), 
		    			cursor.getInt(10), 
		    			cursor.getString(11), 
		    			cursor.getInt(12), 
		    			cursor.getInt(13), 
		    			cursor.getString(14), 
		    			cursor.getInt(15), 
		    			cursor.getString(16), 
		    			cursor.getString(17)
		    			);
			}

		    // Both are closed before returning, so the returned object does not depend on the
		    // cursor.
		    cursor.close();
		    database.close();

			return SQLObject;
		}
		
	    /** Returns the categories marked to be shown. */
	    public static ArrayList<B2BCategoryData> getB2BCategoryData(B2BDataOpenHelper SQLiteOpenHelper) {
			String iSQLString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME;
			// SQLite compares the text exactly here, so only rows whose Show is 'Y' are returned,
			// not 'y'.
			iSQLString = iSQLString + " where Show = 'Y'";
			
			return lookupData(SQLiteOpenHelper,iSQLString);
	    }
        
        /**
         * Returns all categories.
         * @param SQLiteOpenHelper
         * @return
         */
        public static ArrayList<B2BCategoryData> cateListData(B2BDataOpenHelper SQLiteOpenHelper) {
			// No filter, so rows with any Show value are returned.
			String iSQLString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME;
			return lookupData(SQLiteOpenHelper,iSQLString);
        }
        
        /**
         * Returns the shown child categories of a parent, sorted by Sort descending.
         * @param SQLiteOpenHelper
         * @param ParentID
         * @return
         */
        public static ArrayList<B2BCategoryData> getSubCategoryList(B2BDataOpenHelper SQLiteOpenHelper, int ParentID) {
			// With ParentID 7, rows whose ParentID is 7 and Show is 'Y' come back with the highest
			// Sort first.
			String iSQLString = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " where ParentID == " + ParentID + " and Show == 'Y' ORDER BY Sort DESC";

			return lookupData(SQLiteOpenHelper,iSQLString);
        }
         
	    /**
         * Updates the category row with the same CategoryID.
	     * @param SQLiteOpenHelper
	     * @param SQLObject
	     */
	    public static void updateCategory(B2BDataOpenHelper SQLiteOpenHelper, B2BCategoryData SQLObject) {
			// Every column is rewritten, not just the ones that changed.
			Log.d(CATEGORY_TAG, OPERATOR_TAG + ".eBookCate.update starting -> CategoryID is " + SQLObject.getCategoryID());				
			SQLiteDatabase database = SQLiteOpenHelper.getWritableDatabase();

			database.beginTransaction();
			try {
				// The where clause matches every row holding that CategoryID. An exception is
				// logged, the update rolls back, and the caller is not told.
				database.update(EBOOKCATEGORY_TABLE_NAME, SQLObject.toContentValuesForUpdate(), "CategoryID = " + SQLObject.getCategoryID(), null);	
				database.setTransactionSuccessful();
			} catch (Exception Ex) {
				Log.d(CATEGORY_TAG, OPERATOR_TAG + "."+ CATEGORY_TAG + ".update Exception occur -> " + Ex.getMessage());
			} finally {
				database.endTransaction();
				database.close();
			}
	    }
		
	}

}
