package jalsanor.hamastars.ebook.B2B.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the B2B e-book database (category and book tables).
 */
public class B2BDataOpenHelper extends SQLiteOpenHelper {
	
	// Database version, if database table need to change, just change version, 
	// onUpgrade will drop old table and create new table
	private static final int DBVersion = 3;
	
	// eBook資料表名稱
	private String eBookTableName = "Books";
	/**
	 * Must match EBOOKCATEGORY_TABLE_NAME in B2BDataOperator, which hard-codes the same name.
	 */
	private String eBookCategoryTableName = "eBookCate";
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param databaseFileName：指定資料庫檔名
	 */
	public B2BDataOpenHelper(Context context, String databaseFileName) {
		// When the file is opened, a stored version lower than DBVersion makes SQLiteOpenHelper
		// run onUpgrade.
		super(context, databaseFileName, null, DBVersion);			
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(SQLiteDatabase db)
	 * 
	 * 建立類別資料表與書籍資料表，時間資訊都存為TEXT。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters because the category readers use SELECT * and read cursor indexes 1
		// to 17. A new column must go at the end, or that index mapping must change with it. IF
		// NOT EXISTS makes this safe to run again after onUpgrade or reBuildTable drop the tables.
		String iSql = "CREATE TABLE IF NOT EXISTS " + eBookCategoryTableName + 
				    " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		            "Account TEXT, " +
		            "BookCaseValue TEXT, " +
		            "CategoryID INTEGER, " +
		            "CategoryValue TEXT, " +
		            "ModifyDate TEXT, " +
		            "CoverURL TEXT, " +
		            "Left INTEGER, " +
		            "Height INTEGER, " +
		            "Name TEXT, " +
		            "ParentID TEXT, " +
		            "Show TEXT, " +
		            "Sort INTEGER, " +
		            "Top INTEGER, " +
		            "WebSiteUrl TEXT, " +
		            "Width INTEGER, " +
		            "Enter TEXT, " +
		            "DefaultEnter TEXT" +
		            ");";
		db.execSQL(iSql);

		iSql = "CREATE TABLE IF NOT EXISTS " + eBookTableName + 
				    " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		            "BookID INTEGER, " +
		            "CategoryID INTEGER, " +
		            "CategoryType TEXT, " +
		            "BookName TEXT, " +
		            "Cover TEXT, " +
		            "ModifyDate TEXT, " +
		            "Sort INTEGER, " +
		            "Author TEXT, " +
		            "Outline TEXT, " +
		            "Intro TEXT, " +
		            "FilePath TEXT, " +
		            "Owners TEXT, " +
		            "RoomName TEXT, " +
		            "AttachName TEXT, " +
		            "IsBookMark TEXT, " +
		            "isDownloaded TEXT, " +
		            "IsDeletedOnServer TEXT" +
		            ");";
		db.execSQL(iSql);
	}
	

	/**
	 * Called when the database needs to be upgraded. 
	 * 1. 先清空schma<br>
	 * 2. 重作schma<br>
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables, so every stored category and book row is lost.
		// Nothing is migrated.
		String iSql = "DROP TABLE IF EXISTS " + eBookCategoryTableName;
		db.execSQL(iSql);

		iSql = "DROP TABLE IF EXISTS " + eBookTableName;
		db.execSQL(iSql);

		// 從新定義資料格式
		onCreate(db);
	}

	/**
	 * 資料庫schema重新建立<br>
	 * 1. 先清空schma<br>
	 * 2. 重作schma<br>
	 * 
	 * @param db
	 */
	 public void reBuildTable(SQLiteDatabase db) {
        // Same drop-and-recreate as onUpgrade, but without a version change. The caller supplies
        // and keeps ownership of the db handle.
        String iSql = "DROP TABLE IF EXISTS " + eBookCategoryTableName;
        db.execSQL(iSql);
		
        iSql = "DROP TABLE IF EXISTS " + eBookTableName;
        db.execSQL(iSql);
		
        // 從新定義資料格式
		onCreate(db);
	 }

}
