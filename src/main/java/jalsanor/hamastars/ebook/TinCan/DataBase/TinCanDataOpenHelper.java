/*
 * Creates and versions the local SQLite database for TinCan records, one row per record with an
 * auto-numbered _ID, an Action text and a Content text.
 */
package jalsanor.hamastars.ebook.TinCan.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TinCanDataOpenHelper extends SQLiteOpenHelper {

	private final String TinCanTableName = "TinCan";

	private static final int DATABASEVERSION = 1;

	
	public TinCanDataOpenHelper(Context context, String dataBase) {

		super(context, dataBase, null, DATABASEVERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		 db.execSQL("CREATE TABLE IF NOT EXISTS " + TinCanTableName + " " +
			 "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
			 "Action TEXT, " +
			 "Content TEXT);");

	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// On a version upgrade the table is dropped with all stored records and rebuilt empty by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TinCanTableName);
		onCreate(db);
		
	}
	

}
