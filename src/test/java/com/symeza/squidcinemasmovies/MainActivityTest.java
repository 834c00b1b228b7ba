package com.symeza.squidcinemasmovies;

import static android.os.Looper.getMainLooper;
import static com.symeza.squidcinemasmovies.Run.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.database.TabDbHelper;
import app.database.WatchDbHelper;
import app.movies.list.WatchedListFragment;
import app.util.AdManager;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Run.fresh();
    }

    @Test
    public void withoutAStoredCategoryTheWarningShowsWhoseOkCloses() {
        new TabDbHelper(app()).clearTabs();
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.kipehang), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void watchedMoviesGetTheFirstTabAndTheScreenOpensOnTheFirstCategory() {
        ContentValues row = new ContentValues();
        row.put("unid", "m04");
        row.put("unmee", "Silent Orchard");
        row.put("yago", "2015");
        new WatchDbHelper(app()).insertRecord("watchedzz", row, null);
        MainActivity main = Run.main(true);

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Recent Watched", tabs.getTabAt(0).getText().toString());
        assertEquals("Action", tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        ViewPager pager = main.findViewById(R.id.view_pager);
        WatchedListFragment watched = (WatchedListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = (RecyclerView) watched.getView();
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Run.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(spkeakearessrr.class.getName(), player.getComponent().getClassName());
        assertEquals("m04", player.getStringExtra("unid"));
        assertEquals(2, player.getStringArrayListExtra("src").size());
    }

    /** The terms dialog among the shown ones (the first tab's loading dialog comes after it). */
    private static Dialog terms() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.zwebView) != null) found = d;
        return found;
    }

    @Test
    public void theTermsDialogShowsThePrivacyTextSwapsPagesAndAcceptIsStored() {
        MainActivity main = Run.main(false);
        Dialog terms = terms();
        WebView web = terms.findViewById(R.id.zwebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Privacy policy of the stand-in backend"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8321/term.html");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms of use of the stand-in backend."));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8321/index.html");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms index of the stand-in backend."));

        terms.findViewById(R.id.bt_accept).performClick();
        assertFalse(terms.isShowing());
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(terms, terms());
    }

    @Test
    public void declineClosesTheTermsWithoutStoringAnAnswer() {
        MainActivity main = Run.main(false);
        Dialog terms = terms();
        terms.findViewById(R.id.bt_decline).performClick();
        assertFalse(terms.isShowing());
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
    }

    @Test
    public void aServerAlertReplacesTheTabsAndItsOkOpensTheLinkOrOnlyClosesForAStar() {
        for (String link : new String[]{"http://localhost:8321/news", "*"}) {
            Run.fresh();
            BackendStub.setConfig("titledrect", "Down for repairs");
            BackendStub.setConfig("drect", link);
            BackendStub.setConfig("statusrate", "0");
            MainActivity main = Run.main(true);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals(0, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
            assertEquals(View.GONE, main.findViewById(R.id.ratehome).getVisibility());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            if (link.equals("*")) {
                assertNull(opened);
                assertFalse(alert.isShowing());
            } else {
                assertEquals(link, opened.getDataString());
            }
        }
    }

    /** IDS gives how often; the count is stored (ADCOUNT), so it carries over a restart. */
    @Test
    public void theInterstitialShowsEveryIdsThCountedRequestAcrossRestarts() {
        BackendStub.setConfig("STATUSIKLAN", "true");
        BackendStub.setConfig("IDS", "3");
        MainActivity main = Run.main(true);
        TabDbHelper db = new TabDbHelper(app());
        int[] closed = {0}, notShown = {0};
        AdManager.AdCallback callback = new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }

            @Override
            public void onAdNotShown() {
                notShown[0]++;
            }
        };
        MainActivity.showInterstitialAd(main, true, callback);
        MainActivity.showInterstitialAd(main, false, callback);
        assertEquals(2, notShown[0]);
        assertEquals("2", db.findIdByType("ADCOUNT"));

        MainActivity.adCount = 0; // a new process: only the stored count is left
        MainActivity.showInterstitialAd(main, true, callback);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, closed[0]);
        assertEquals("0", db.findIdByType("ADCOUNT"));
    }
}
