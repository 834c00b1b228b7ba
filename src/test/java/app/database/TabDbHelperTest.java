/*
 * Robolectric tests of TabDbHelper's two tables. They cover lookup, listing and clearing in both
 * the settings table kriesuz (type and value) and the tabs table tabtabs (id and name).
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;


import app.core.model.Movie;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabDbHelperTest {

    private TabDbHelper db;

    @Before
    public void setUp() {
        db = new TabDbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts one setting row; several rows of the same type are allowed.
     */
    private void setting(String type, String value) {
        ContentValues values = new ContentValues();
        values.put("Tipe", type);
        values.put("IDIkeh", value);
        db.insertRow("kriesuz", values, null);
    }

    /**
     * Inserts one tab row with its id and name.
     */
    private void tab(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("rressrrakasrra", id);
        values.put("txttab", name);
        db.insertEntry("tabtabs", values, null);
    }

    @Test
    public void findIdByTypeGivesTheLastRowOfTheTypeOrEmpty() {
        setting("STATUS", "0");
        setting("STATUS", "1");
        setting("HOME", "yes");

        assertEquals("1", db.findIdByType("STATUS"));
        assertEquals("yes", db.findIdByType("HOME"));
        assertEquals("", db.findIdByType("IDS"));
    }

    @Test
    public void getTabsGivesEachRowsIdAndName() {
        tab(3, "Action");
        tab(7, "Drama");

        ArrayList<Movie> tabs = db.getTabs();

        assertEquals(2, tabs.size());
        assertEquals(3, tabs.get(0).getTabId());
        assertEquals("Action", tabs.get(0).getName());
        assertEquals(7, tabs.get(1).getTabId());
        assertEquals("Drama", tabs.get(1).getName());
    }

    @Test
    public void eachClearLeavesTheOtherTable() {
        setting("STATUS", "1");
        tab(3, "Action");

        db.clearKriesuz();
        assertEquals("", db.findIdByType("STATUS"));
        assertEquals(1, db.getTabs().size());

        setting("STATUS", "1");
        db.clearTabs();
        assertEquals(0, db.getTabs().size());
        assertEquals("1", db.findIdByType("STATUS"));
    }
}
