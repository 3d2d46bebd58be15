/*
 * Static helpers that insert, delete and list rows of the TinCan table through a helper the caller
 * passes in. Each call opens a writable database, does its work and closes it before returning, so
 * calls share no open connection. Writes run inside a transaction that commits only when the
 * statement succeeds, and failures are logged rather than thrown.
 */
package jalsanor.hamastars.ebook.TinCan.DataBase;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class TinCanDataOperator {
	
	private static final String TinCan_TABLE_NAME = "TinCan";
	public static void insert(SQLiteOpenHelper dataHelper, TinCanData TinCan){
		
		DebugMessage.informationLog("DataOperator", "insert", "TinCan.insert starting -> result is " + TinCan.getAction());
		SQLiteDatabase db = dataHelper.getWritableDatabase();			
		
		db.beginTransaction();
		try{				
				// insertOrThrow raises SQLException on a failed insert, which skips
				// setTransactionSuccessful so endTransaction rolls the row back.
				db.insertOrThrow(TinCan_TABLE_NAME, null, TinCan.toContentValues());
				db.setTransactionSuccessful();					
		}catch(SQLException e){
			DebugMessage.informationLog("DataOperator", "insert", "TinCan.insert SQLException occur -> " + e.getMessage());	
		}finally{
			if(db.isOpen()){
				db.endTransaction();
				db.close();
			}			
		}
		
	}
	
	public static boolean delete(TinCanDataOpenHelper dataHelper, int _ID){
		DebugMessage.informationLog("DataOperator", "delete", "TinCan.delete starting -> _ID is " + _ID);
		
		String whereClause = "_ID = " + _ID;
		
		boolean deleteFinish = true;

		SQLiteDatabase db = dataHelper.getWritableDatabase();
		db.beginTransaction();
		try{			
			// A missing _ID deletes nothing and still counts as success; only an exception makes
			// the method return false.
			db.delete(TinCan_TABLE_NAME, whereClause, null);
			db.setTransactionSuccessful();

		}catch(Exception e){
			DebugMessage.informationLog("DataOperator", "delete", "TinCan.delete Exception occur -> " + e.getMessage());
			deleteFinish = false;
		}finally{
			db.endTransaction();
			db.close();
		}

		return deleteFinish;
	}
	
	public static ArrayList<TinCanData> getAllData(TinCanDataOpenHelper dataHelper){
		
		ArrayList<TinCanData> datas = new ArrayList<TinCanData>();
		DebugMessage.informationLog("DataOperator", "getAllData", "----------------------------------------");
		
		
		SQLiteDatabase db = dataHelper.getWritableDatabase();	
		Cursor curson = db.rawQuery("SELECT * FROM " + TinCan_TABLE_NAME, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and an empty list is returned.
		curson.moveToFirst();
		while(!curson.isAfterLast()){	
				
			// Column indexes 0, 1 and 2 follow the table's column order _ID, Action, Content.
			datas.add(new TinCanData(curson.getInt(0), curson.getString(1), curson.getString(2)));		
			curson.moveToNext();
		}
			
		DebugMessage.informationLog("DataOperator", "getAllData", "Collection size: " + datas.size());

		curson.close();
		db.close();
				
		return datas;
	}
}
