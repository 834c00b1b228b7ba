/*
 * Keeps a small SQLite database with two tables: kriesuz pairs a Tipe string with an IDIkeh value,
 * and tabtabs holds tabs as an integer id and a name that are read back as Movie objects. Rows are
 * added through the generic insert methods, which take any table name and ContentValues. Lookups
 * and clears open the database, run SQL, then close it, and the helper reopens it on the next
 * getWritableDatabase call. Any version upgrade discards both tables and their rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.model.Movie;

import java.util.ArrayList;

public class TabDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes kriesuz and
	 * tabtabs.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "bluzur.db";
	
	public TabDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports an error; nullColumnHack names a column
	 * set to NULL when val is empty.
	 */
	public long insertRow(String table, ContentValues val, String nullColumnHack) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, nullColumnHack, val);

	}

	public long insertEntry(String table, ContentValues val, String nullColumnHack) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, nullColumnHack, val);

	}

	// Returns the IDIkeh of the last row with the given type, or "" if there is none
	public String findIdByType(String typValue){
		String resp = "";

		String selectQuery = "SELECT * FROM kriesuz WHERE Tipe = ?";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(typValue) });
		if (cursor.moveToFirst()) {
			do {                
				resp = cursor.getString(cursor.getColumnIndexOrThrow("IDIkeh"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return resp;
	}

	public ArrayList<Movie> getTabs() {
		ArrayList<Movie> tabs = new ArrayList<Movie>();
		SQLiteDatabase db = getWritableDatabase();
		String selectQuery = "SELECT * FROM tabtabs";
		Cursor cursor = db.rawQuery(selectQuery, null);
		// An empty table leaves the list empty rather than null.
		if (cursor.moveToFirst()) {
			do {                
				Movie tabitem = new Movie();
				tabitem.setTabId(cursor.getInt(cursor.getColumnIndexOrThrow("rressrrakasrra")));
				tabitem.setName(cursor.getString(cursor.getColumnIndexOrThrow("txttab")));

				tabs.add(tabitem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return tabs;
	}

	// Deleting all entries from the type table (tabs are safe)
	public void clearKriesuz(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM  kriesuz ");
		db.close();
	}

    // Deleting all entries from the tabs table
    public void clearTabs(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM  tabtabs ");
        db.close();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_KRIE= "CREATE TABLE kriesuz(Tipe TEXT,IDIkeh TEXT)";
		db.execSQL(CREATE_TABLE_KRIE);

		String CREATE_TABLE_TAB= "CREATE TABLE tabtabs(rressrrakasrra INTEGER,txttab TEXT)";
		db.execSQL(CREATE_TABLE_TAB);
	}	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Droping older tables
		db.execSQL("DROP TABLE IF EXISTS kriesuz");
		db.execSQL("DROP TABLE IF EXISTS tabtabs");

		// Reusing onCreate here makes the schema after an upgrade the same as on a fresh install.
		onCreate(db);
	}

}
