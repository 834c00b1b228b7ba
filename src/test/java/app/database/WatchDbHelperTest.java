/*
 * Robolectric tests of WatchDbHelper over its two movie tables, crankzr and watchedzz. They check
 * that a watched row round-trips every column and test lookups by unid before and after inserts.
 * They also cover deleting one row, the crank table, and upgrading a version 5 file that had only
 * crankzr.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import app.core.model.Movie;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchDbHelperTest {

    private Context context;
    private WatchDbHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new WatchDbHelper(context);
    }

    /**
     * The eight columns common to both tables, with fixed values for all but unid and name.
     */
    private static ContentValues row(String unid, String name) {
        ContentValues values = new ContentValues();
        values.put("unid", unid);
        values.put("unmee", name);
        values.put("ratun", "7.5");
        values.put("contun", "HD");
        values.put("yago", "2019");
        values.put("unthum", "http://localhost/t.jpg");
        values.put("detum", "detail");
        values.put("descun", "description");
        return values;
    }

    /**
     * Watched rows add the resume window and position, both stored as text.
     */
    private static ContentValues watched(String unid, String name, String window, String position) {
        ContentValues values = row(unid, name);
        values.put("reswindow", window);
        values.put("resposition", position);
        return values;
    }

    @Test
    public void watchedRowComesBackWithEveryColumn() {
        // Watched rows go through insertRecordAlt; crank rows go through insertRecord.
        db.insertRecordAlt("watchedzz", watched("42", "Night Train", "1", "65000"), null);

        ArrayList<Movie> items = db.getWatchedItems();

        assertEquals(1, items.size());
        Movie movie = items.get(0);
        assertEquals("42", movie.getId());
        assertEquals("Night Train", movie.getName());
        assertEquals("7.5", movie.getRating());
        assertEquals("HD", movie.getContent());
        assertEquals("2019", movie.getYear());
        assertEquals("http://localhost/t.jpg", movie.getThumbnail());
        assertEquals("detail", movie.getDetail());
        assertEquals("description", movie.getDescription());
        // The resume values come back as the same text that was stored, such as "65000".
        assertEquals("1", movie.getResumeWindow());
        assertEquals("65000", movie.getResumePosition());
    }

    @Test
    public void lookupsBeforeAndAfterAWatchedRow() {
        // An empty table answers false, false and an empty list, never null.
        assertFalse(db.isWatched("42"));
        assertFalse(db.hasWatchedItems());
        assertTrue(db.getWatchedByUnid("42").isEmpty());

        db.insertRecordAlt("watchedzz", watched("42", "Night Train", "0", "1200"), null);

        assertTrue(db.isWatched("42"));
        // A different unid is not matched.
        assertFalse(db.isWatched("43"));
        assertTrue(db.hasWatchedItems());
        ArrayList<Movie> byUnid = db.getWatchedByUnid("42");
        assertEquals(1, byUnid.size());
        assertEquals("0", byUnid.get(0).getResumeWindow());
        assertEquals("1200", byUnid.get(0).getResumePosition());
    }

    @Test
    public void deleteWatchedRemovesOnlyItsRow() {
        db.insertRecordAlt("watchedzz", watched("42", "Night Train", "0", "1200"), null);
        db.insertRecordAlt("watchedzz", watched("43", "Blue Harbor", "0", "500"), null);

        // Deletion is by unid, so row 43 stays.
        db.deleteWatched("42");

        assertFalse(db.isWatched("42"));
        assertTrue(db.isWatched("43"));
        assertEquals(1, db.getWatchedItems().size());
    }

    @Test
    public void crankRowsComeBack() {
        assertFalse(db.hasCrankItem("9"));
        // The crank table shares the row layout but has no resume columns.
        db.insertRecord("crankzr", row("9", "Old Mill"), null);

        assertTrue(db.hasCrankItem("9"));
        ArrayList<Movie> crank = db.getCrankItems();
        assertEquals(1, crank.size());
        assertEquals("9", crank.get(0).getId());
        assertEquals("Old Mill", crank.get(0).getName());
        assertEquals("2019", crank.get(0).getYear());
        assertEquals("http://localhost/t.jpg", crank.get(0).getThumbnail());
    }

    @Test
    public void versionFiveDatabaseGainsWatchedTableAndKeepsCrankRows() {
        // Builds a version 5 database by hand with only crankzr and one row, then closes it so
        // that the helper opens it as an existing older file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("powwop.db"), null);
        old.execSQL("CREATE TABLE crankzr(unid INTEGER,unmee TEXT,ratun TEXT,contun TEXT,yago TEXT,"
                + "unthum TEXT,detum TEXT,descun TEXT)");
        old.insert("crankzr", null, row("9", "Old Mill"));
        old.setVersion(5);
        old.close();

        // Opening the helper on the version 5 file is expected to upgrade it. The crank row must
        // survive, and an empty watchedzz must accept a new row.
        WatchDbHelper upgraded = new WatchDbHelper(context);

        assertTrue(upgraded.hasCrankItem("9"));
        assertFalse(upgraded.hasWatchedItems());
        upgraded.insertRecordAlt("watchedzz", watched("42", "Night Train", "0", "1"), null);
        assertTrue(upgraded.isWatched("42"));
    }
}
