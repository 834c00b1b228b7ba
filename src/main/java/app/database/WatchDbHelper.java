/*
 * Stores Movie records in a second SQLite database with two tables that share most columns:
 * watchedzz, which adds a resume window and position, and crankzr, which has neither. Callers add
 * and change rows through the generic insert and update methods by passing the table name. The
 * other methods read one table and map each row's columns onto Movie setters, or test whether a
 * unid is present. Lookups and deletes close the database when done, while inserts and updates
 * leave it open. Neither table has a key, so the same unid can be stored more than once.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.model.Movie;

import java.util.ArrayList;

public class WatchDbHelper extends SQLiteOpenHelper {

	/**
	 * At version 6, onUpgrade adds watchedzz only for databases older than this; crankzr is never
	 * touched by an upgrade.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_NAME = "powwop.db";
	
	public WatchDbHelper(Context applicationContext) {
		super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the new row id, or -1 if SQLite reports an error; nullColumnHack is used only when
	 * values is empty.
	 */
	public long insertRecord(String table, ContentValues values,
			String nullColumnHack) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, nullColumnHack, values);

	}

	public long insertRecordAlt(String table, ContentValues values,
								String nullColumnHack) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, nullColumnHack, values);
	}

	public ArrayList<Movie> getCrankItems() {
		ArrayList<Movie> crank = new ArrayList<Movie>();
		SQLiteDatabase db = getWritableDatabase();
		String selectQuery = "SELECT *  FROM crankzr";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {          
				// Every column in crankzr is read, so this list carries all fields except the
				// resume pair.
				Movie cranker = new Movie();
				cranker.setId(cursor.getString(cursor.getColumnIndexOrThrow("unid")));
				cranker.setName(cursor.getString(cursor.getColumnIndexOrThrow("unmee")));
				cranker.setRating(cursor.getString(cursor.getColumnIndexOrThrow("ratun")));	
				cranker.setContent(cursor.getString(cursor.getColumnIndexOrThrow("contun")));
				cranker.setYear(cursor.getString(cursor.getColumnIndexOrThrow("yago")));
				cranker.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("unthum")));
				cranker.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("detum")));
				cranker.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("descun")));

				crank.add(cranker);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return crank; 
	}
	
	public boolean hasCrankItem(String unid) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		// SQLite binds the single argument to the named parameter :unid as its first slot; unid
		// has INTEGER affinity, so a numeric string such as "42" matches a stored 42.
		String selectQuery = "SELECT unid FROM  crankzr " +
				" WHERE unid = :unid ";
        Cursor rs = db.rawQuery(selectQuery, new String[] {unid});

        // True as soon as one row matches; the row's content is never read.
        boolean exists = (rs.moveToFirst());
        rs.close();
        db.close();
        return exists;
	}

	public ArrayList<Movie> getWatchedItems() {
		ArrayList<Movie> watched = new ArrayList<Movie>();
		SQLiteDatabase db = getWritableDatabase();
		String selectQuery = "SELECT *  FROM watchedzz";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {          
				Movie movie = new Movie();
				movie.setId(cursor.getString(cursor.getColumnIndexOrThrow("unid")));
				movie.setName(cursor.getString(cursor.getColumnIndexOrThrow("unmee")));
				movie.setRating(cursor.getString(cursor.getColumnIndexOrThrow("ratun")));	
				movie.setContent(cursor.getString(cursor.getColumnIndexOrThrow("contun")));
				movie.setYear(cursor.getString(cursor.getColumnIndexOrThrow("yago")));
				movie.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("unthum")));
				movie.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("detum")));
				movie.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("descun")));
				movie.setResumeWindow(cursor.getString(cursor.getColumnIndexOrThrow("reswindow")));
				movie.setResumePosition(cursor.getString(cursor.getColumnIndexOrThrow("resposition")));
				watched.add(movie);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return watched; 
	}
	
	public boolean isWatched(String unid) {
		SQLiteDatabase db = getWritableDatabase();
		String selectQuery = "SELECT unid FROM watchedzz WHERE unid = :unid ";
        Cursor rs = db.rawQuery(selectQuery, new String[] {unid});

        boolean exists = (rs.moveToFirst());
        rs.close();
        db.close();
        return exists;
	}
	
	public boolean hasWatchedItems() {
		SQLiteDatabase db = getWritableDatabase();
		String selectQuery = "SELECT *  FROM watchedzz";
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// Counting the full result is enough here; an empty table gives a count of 0 and thus
		// false.
		boolean exists = (cursor.getCount() > 0);
        cursor.close();
        db.close();
        return exists;
	}
	
	/**
	 * Only the resume window and position are filled in; the other Movie fields stay at whatever
	 * Movie sets by default. Several rows may come back because unid is not unique.
	 */
	public ArrayList<Movie> getWatchedByUnid(String unid) {
		ArrayList<Movie> watched = new ArrayList<Movie>();
		String selectQuery = "SELECT *  FROM watchedzz WHERE unid = ?";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(unid) });
		if (cursor.moveToFirst()) {
			do {                
				Movie movie = new Movie();
				movie.setResumeWindow(cursor.getString(cursor.getColumnIndexOrThrow("reswindow")));
				movie.setResumePosition(cursor.getString(cursor.getColumnIndexOrThrow("resposition")));
				watched.add(movie);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return watched;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_WATCHED= "CREATE TABLE watchedzz(" +
				"unid INTEGER," +
				"unmee TEXT," +
				"ratun TEXT," +
				"contun TEXT," +
				"yago TEXT," +
				"unthum TEXT," +
				"detum TEXT," +
				"descun TEXT," +
				"reswindow TEXT," +
				"resposition TEXT)";

		db.execSQL(CREATE_TABLE_WATCHED);

		String CREATE_TABLE_CRANK = "CREATE TABLE crankzr("+
				"unid INTEGER," +
				"unmee TEXT,"+
				"ratun TEXT,"+
				"contun TEXT,"+
				"yago TEXT,"+
				"unthum TEXT," +
				"detum TEXT," +
				"descun TEXT)";

		db.execSQL(CREATE_TABLE_CRANK);
	}	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases created before version 6 gain watchedzz here; an install already at 6 skips
		// this block, so a new version number needs its own branch to change the schema.
		if (oldVersion < 6) {
			db.execSQL("CREATE TABLE watchedzz(" +
					"unid INTEGER," +
					"unmee TEXT," +
					"ratun TEXT," +
					"contun TEXT," +
					"yago TEXT," +
					"unthum TEXT," +
					"detum TEXT," +
					"descun TEXT," +
					"reswindow TEXT," +
					"resposition TEXT)");
		}
	}
	
	public void deleteWatched(String unid) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with that unid, not just one.
		db.execSQL("DELETE FROM  watchedzz " +
		" WHERE unid = ?", new Object[] {unid} );
		db.close();
	}

	public long updateRow(String table, ContentValues values, String whereClause,
			String whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		
		// whereArgs is wrapped as a one-element array, so whereClause must contain exactly one ?
		// placeholder; the returned value is the number of rows changed.
		return db.update(table, values, whereClause, new String[] {whereArgs});
	}

}
