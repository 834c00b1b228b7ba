/*
 * Tests the launcher screen AdLoaderActivity: it requests the config from BackendStub, stores ids,
 * community title, tabs and beat items, picks and loads an interstitial according to STATUSIKLAN
 * and STATUS, and then starts MainActivity. Run.fresh resets state before each test, and the
 * priority test also calls it for every case so each one starts over. The failure cases (no
 * network, backend stopped) check that a dialog shows, that its OK button closes it, and that no
 * main screen starts. The last test calls the private saveConfig by reflection on a hand-written
 * response to check each config block separately.
 */
package com.symeza.squidcinemasmovies;

import static android.os.Looper.getMainLooper;
import static com.symeza.squidcinemasmovies.Run.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.database.TabDbHelper;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderActivityTest {

    @Before
    public void setUp() {
        Run.fresh();
    }

    @Test
    public void startUpStoresTheConfigAndOpensTheMainScreenAtOnceWithAdsOff() {
        Intent next = Run.startUp();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BackendStub.requests().get(0).startsWith("/config.php?&app=1.0&device="));
        TabDbHelper db = new TabDbHelper(app());
        // Values are stored by type key in TabDbHelper: "IDS" and "titlecomm" come back as saved
        // from the config.
        assertEquals("2", db.findIdByType("IDS"));
        assertEquals("Community", db.findIdByType("titlecomm"));
        assertEquals(3, db.getTabs().size());
        assertEquals("Comedy", db.getTabs().get(1).getName());
        assertEquals("Terms of use of the stand-in backend.", AdLoaderActivity.beatItems.get(0).getTermsPage());
        // With ads off no interstitial object is created at all.
        assertNull(MainActivity.admobInterstitial);
    }

    @Test
    public void withAdsOnTheInterstitialLoadsInStatusOrderAndTheMainScreenOpensFiveSecondsLater() {
        BackendStub.setConfig("STATUSIKLAN", "true");
        Robolectric.buildActivity(AdLoaderActivity.class).setup();
        Run.until(() -> MainActivity.admobInterstitial != null);
        // After the ad has loaded, the two idles add up to exactly 5000 ms: nothing has started at
        // 4900 ms, and the main screen has started by 5000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(shadowOf(app()).peekNextStartedActivity());
        assertNull(MainActivity.applovinInterstitial);
    }

    /** STATUS "0": AdMob first, AppLovin when it fails; any other STATUS: the other way round. */
    @Test
    public void eachPriorityOrderFallsBackToTheOtherNetwork() {
        // Each row is STATUS, the unit key blanked so that network fails, and the network expected
        // to end up loaded. Row 1: STATUS 0 tries AdMob first, its blank unit fails, so AppLovin
        // loads. Row 2: STATUS 1 tries AppLovin first, its blank unit fails, so AdMob loads. Row
        // 3: STATUS 1 tries AppLovin first and it succeeds, so the blank AdMob unit is never used.
        String[][] cases = {{"0", "INTERADMOB", "applovin"}, {"1", "APPLOVININTER", "admob"}, {"1", "INTERADMOB", "applovin"}};
        for (String[] c : cases) {
            Run.fresh();
            BackendStub.setConfig("STATUSIKLAN", "true");
            BackendStub.setConfig("STATUS", c[0]);
            BackendStub.setConfig(c[1], "");
            Run.startUp();
            // In every case exactly one of the two static interstitials is set.
            assertEquals(c[2].equals("admob"), MainActivity.admobInterstitial != null);
            assertEquals(c[2].equals("applovin"), MainActivity.applovinInterstitial != null);
        }
    }

    @Test
    public void withoutAConnectionADialogShowsWhoseOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity check sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdLoaderActivity activity = Robolectric.buildActivity(AdLoaderActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.spin_kit).getVisibility());
        assertTrue(activity.isFinishing());
        // Without a connection the config request is never sent.
        assertTrue(BackendStub.requests().isEmpty());
    }

    @Test
    public void aRefusedConfigShowsTheWarningWhoseOkCloses() {
        // The finally block restarts the backend so that later tests find it running even if an
        // assertion fails here.
        BackendStub.stop();
        try {
            AdLoaderActivity activity = Robolectric.buildActivity(AdLoaderActivity.class).setup().get();
            Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.kipehang), shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // Closing the warning does not move on to the main screen.
            assertNull(shadowOf(app()).peekNextStartedActivity());
        } finally {
            BackendStub.start();
        }
    }

    /** Each config block has its own catch; tabs are replaced only by a non-empty list. */
    @Test
    public void oneBadConfigBlockLeavesTheOthersAndAnEmptyTabListKeepsTheTabs() throws Exception {
        Run.startUp();
        // Built without setup, so onCreate never runs; the db field therefore has to be set by
        // hand below.
        AdLoaderActivity activity = Robolectric.buildActivity(AdLoaderActivity.class).get();
        Field json = AdLoaderActivity.class.getDeclaredField("responseJson");
        json.setAccessible(true);
        // In this response, beatpop's entry lacks the other fields so that block fails, community
        // is complete, and both yhemi and nmtithme are empty lists.
        json.set(activity, "{\"kalbe\":{\"yhemi\":[],\"beatpop\":[{\"titledrect\":\"x\"}],"
                + "\"community\":[{\"title\":\"New\",\"content\":\"c\",\"fb\":\"\",\"ig\":\"\",\"tele\":\"\"}],\"nmtithme\":[]}}");
        activity.db = new TabDbHelper(app());
        // beatItems is static and was filled by startUp; clearing it lets the emptiness checked
        // afterwards prove that the bad block added nothing.
        AdLoaderActivity.beatItems.clear();
        Method save = AdLoaderActivity.class.getDeclaredMethod("saveConfig");
        save.setAccessible(true);
        save.invoke(activity);

        TabDbHelper db = new TabDbHelper(app());
        assertTrue(AdLoaderActivity.beatItems.isEmpty());
        assertEquals("New", db.findIdByType("titlecomm"));
        // The values startUp stored survive: "IDS" is still "2", and the empty tab list leaves the
        // three tabs in place.
        assertEquals("2", db.findIdByType("IDS"));
        assertEquals(3, db.getTabs().size());
    }
}
