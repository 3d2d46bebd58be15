/*
 * Creates and versions the local SQLite database holding three tables: eBookCate for categories,
 * Books for books and Notes for notes. Each table starts with an autoincrement _ID, so the data
 * classes read fields from column index 1 on. An upgrade, or an explicit rebuild, drops all three
 * tables and recreates them empty.
 */
package jalsanor.hamastars.ebook.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SellingDataOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
     * discards every stored category, book and note.
     */
    private static final int DBVersion = 11;

    private String eBookTableName = "Books", eBookCategoryTableName = "eBookCate", noteTableName = "Notes";

    //創造資料庫
    public SellingDataOpenHelper(Context context, String DBName) {
        super(context, DBName, null, DBVersion);
    }

    /* Handle Database Creation and Updates. */

    //檢查資料庫是否存式，若不存在，則會執行此onCreate()，用來創造資料庫.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + eBookCategoryTableName + " ("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, CategoryID INTEGER, Name TEXT, Cover TEXT, ModifyDate TEXT, CateType TEXT,"
                + "Sequence INTEGER, NeedLogin TEXT, Url TEXT, DepCode TEXT, CateMode TEXT, ParentID INTEGER, RootCateID INTEGER, "
                + "foldName TEXT, showName TEXT, visible TEXT, Account TEXT);");
        // Books gets _ID plus 19 data columns, 20 in all, which is the count SellingBookData's
        // cursor constructor requires before it reads fields by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + eBookTableName + " (" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "BookID INTEGER, CategoryID INTEGER, CategoryType TEXT, BookName TEXT, Cover TEXT, "
                + "ModifyDate TEXT, Sort INTEGER, Author TEXT, Outline TEXT, Intro TEXT, FilePath TEXT, FileSize TEXT, "
                + "Owners TEXT, RoomName TEXT, AttachName TEXT, "
                + "IsBookMark TEXT, isDownloaded TEXT, IsDeletedOnServer TEXT, ReadPage TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + noteTableName + " ("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NoteID TEXT, BookID INTEGER, SavedTime TEXT, SavedName TEXT);");
    }

    // 用來進行資料庫更新，若版本號碼較DB Version還要新時就會呼叫此函式.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + eBookCategoryTableName);
        db.execSQL("DROP TABLE IF EXISTS " + eBookTableName);
        db.execSQL("DROP TABLE IF EXISTS " + noteTableName);
        onCreate(db);
    }

    // 重置表單
    public void reBuildTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + eBookCategoryTableName);
        db.execSQL("DROP TABLE IF EXISTS " + eBookTableName);
        db.execSQL("DROP TABLE IF EXISTS " + noteTableName);
        onCreate(db);
    }
}
