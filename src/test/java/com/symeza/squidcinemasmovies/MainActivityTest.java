/*
 * Robolectric tests of MainActivity and of the screens its drawer opens. They run against
 * BackendStub, whose config each test sets before Run.main builds the screen. The tests cover the
 * warning shown when no category is stored, the tab order with watched movies first, and the terms
 * dialog with its "agreed" flag in the "prefs" SharedPreferences. They also cover a server alert
 * that takes the place of the tabs, the interstitial counter kept in TabDbHelper under ADCOUNT,
 * and the drawer's rate, feedback, request, community, share, category index and privacy items.
 * Started activities are read from Robolectric's queue of started Intents rather than launched,
 * and dialogs from ShadowDialog's record of shown dialogs.
 */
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
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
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
        // With no stored tab there is no category, the case the test expects to bring up the
        // R.string.kipehang message.
        new TabDbHelper(app()).clearTabs();
        // setup() returns after resume, and the warning is read right after it with no extra
        // idling.
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.kipehang), shadowOf(dialog).getMessage());
        // The click's dismissal goes through the main looper, so it is idled before isShowing is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Second round: a watched row exists and agreement is stored, so only the missing category
        // is left to bring up the warning.
        ContentValues row = new ContentValues(); // a watched movie, and still no category
        row.put("unid", "m04");
        new WatchDbHelper(app()).insertRecord("watchedzz", row, null);
        app().getSharedPreferences("prefs", 0).edit().putBoolean("agreed", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A watched history alone does not stand in for a category: the latest dialog is still the
        // warning.
        assertEquals(app().getString(R.string.kipehang), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void watchedMoviesGetTheFirstTabAndTheScreenOpensOnTheFirstCategory() {
        // The row's columns are unid, unmee and yago, written to the watchedzz table.
        ContentValues row = new ContentValues();
        row.put("unid", "m04");
        row.put("unmee", "Silent Orchard");
        row.put("yago", "2015");
        new WatchDbHelper(app()).insertRecord("watchedzz", row, null);
        MainActivity main = Run.main(true);

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Four tabs: "Recent Watched" at index 0, then the backend's categories, which moves
        // "Action" to index 1.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Recent Watched", tabs.getTabAt(0).getText().toString());
        assertEquals("Action", tabs.getTabAt(1).getText().toString());
        // The screen opens on the first category, not on the watched tab.
        assertEquals(1, tabs.getSelectedTabPosition());
        ViewPager pager = main.findViewById(R.id.view_pager);
        WatchedListFragment watched = (WatchedListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // The watched fragment's root view is the RecyclerView, holding the one inserted row.
        RecyclerView list = (RecyclerView) watched.getView();
        assertEquals(1, list.getAdapter().getItemCount());

        // Measuring and laying the list out by hand binds its first row, so
        // findViewHolderForAdapterPosition(0) has a view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The player is not started within the click itself, so the test waits for its Intent to
        // be queued before taking it.
        Run.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("m04", player.getStringExtra("unid"));
        // The inserted row has no server columns, yet the Intent's "src" list carries 2 entries.
        assertEquals(2, player.getStringArrayListExtra("src").size());
    }

    /** The terms dialog among the shown ones (the first tab's loading dialog comes after it). */
    private static Dialog terms() {
        // Keeps the last shown dialog holding zwebView, so a later dialog without the web view
        // does not hide it; returns null if none holds it.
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
        // Calling the client's shouldOverrideUrlLoading stands for a tap on a link; the dialog
        // then loads that page's text into the same WebView through loadDataWithBaseURL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8321/term.html");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms of use of the stand-in backend."));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8321/index.html");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms index of the stand-in backend."));

        terms.findViewById(R.id.bt_accept).performClick();
        assertFalse(terms.isShowing());
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
        // A second MainActivity after accepting: after a second of idling, the last terms dialog
        // is still the first one, so no new terms dialog was shown.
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
        // Declining finishes the activity without writing "agreed".
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
    }

    @Test
    public void aServerAlertReplacesTheTabsAndItsOkOpensTheLinkOrOnlyClosesForAStar() {
        // One pass with a real link and one with "*", each from a fresh run.
        for (String link : new String[]{"http://localhost:8321/news", "*"}) {
            Run.fresh();
            BackendStub.setConfig("titledrect", "Down for repairs");
            BackendStub.setConfig("drect", link);
            // With statusrate "0" the ratehome view is expected GONE below.
            BackendStub.setConfig("statusrate", "0");
            MainActivity main = Run.main(true);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            // While the alert shows, no tabs are built.
            assertEquals(0, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
            assertEquals(View.GONE, main.findViewById(R.id.ratehome).getVisibility());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            // For "*" OK starts nothing and only closes the alert; for a link it starts an
            // activity whose data is that URL.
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
        // One-element arrays let the anonymous callback change the counts, since captured locals
        // must be effectively final.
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
        // Both calls are counted whatever the boolean: with IDS 3, counts 1 and 2 each end in
        // onAdNotShown, and "2" is stored.
        MainActivity.showInterstitialAd(main, false, callback);
        assertEquals(2, notShown[0]);
        assertEquals("2", db.findIdByType("ADCOUNT"));

        // Zeroing the static count leaves only the ADCOUNT row; the third call shows the ad only
        // if it reads 2 from there and adds one to reach 3.
        MainActivity.adCount = 0; // a new process: only the stored count is left
        MainActivity.showInterstitialAd(main, true, callback);
        // The close callback comes through the main looper, so it is idled before the count is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, closed[0]);
        // Showing the ad sets the stored count back to "0", so the next cycle starts over.
        assertEquals("0", db.findIdByType("ADCOUNT"));
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
    }

    private static boolean served(String request) {
        // Matches on a prefix, over every request recorded so far.
        return BackendStub.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void theDrawerRatesAndSendsFeedbackAndRequests() {
        MainActivity main = Run.main(true);
        drawer(main, R.id.menu_go_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        RatingBar stars = rate.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        // Calling the listener with fromUser true stands for a user setting five stars; 5 opens
        // the store page.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
        assertEquals("market://details?id=com.symeza.squidcinemasmovies", shadowOf(app()).getNextStartedActivity().getDataString());

        drawer(main, R.id.menu_go_rate);
        rate = ShadowDialog.getLatestDialog();
        stars = rate.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        // Three stars opens the feedback box instead of the store.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3f, true);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.linear_layout_feedback).getVisibility());
        ((EditText) rate.findViewById(R.id.edit_text_feed_back)).setText("Nice app");
        rate.findViewById(R.id.buttun_send_feedback).performClick();
        // The message reaches feedback.php with its prefix and spaces as BackendStub records them.
        Run.until(() -> served("/feedback.php?msg=Feedback rating navigasi: Nice app&key=a1b2x7"));
        assertEquals(View.GONE, main.findViewById(R.id.ratehome).getVisibility());
        // Sending feedback hides ratehome and stores NOT_RATE_APP as "TRUE".
        assertEquals("TRUE", main.getSharedPreferences("prefs", 0).getString("NOT_RATE_APP", ""));

        drawer(main, R.id.menu_go_req);
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, request.findViewById(R.id.linear_layout_request).getVisibility());
        ((EditText) request.findViewById(R.id.edit_text_request)).setText("Iron Tide");
        request.findViewById(R.id.buttun_send_request).performClick();
        // A movie request goes to the same feedback.php with a "Request movie: " prefix.
        Run.until(() -> served("/feedback.php?msg=Request movie: Iron Tide&key=a1b2x7"));
    }

    @Test
    public void theDrawerOpensCommunityShareCategoryIndexAndPrivacy() {
        MainActivity main = Run.main(true);
        drawer(main, R.id.menu_go_group);
        Dialog community = ShadowDialog.getLatestDialog();
        assertEquals("Community", ((TextView) community.findViewById(R.id.title)).getText().toString());
        community.findViewById(R.id.iglay).performClick();
        assertEquals("http://localhost:8321/community/ig", shadowOf(app()).getNextStartedActivity().getDataString());
        // no app opens the link: the fallback offers the system's chooser (which says so)
        shadowOf(app()).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chooser, choose);
        drawer(main, R.id.menu_go_group);
        ShadowDialog.getLatestDialog().findViewById(R.id.fblay).performClick();
        Intent offered = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, offered.getAction());
        // The chooser wraps the view Intent for the fb link in EXTRA_INTENT.
        assertEquals("http://localhost:8321/community/fb", ((Intent) offered.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Turned off again so the later starts are not checked for a resolving activity.
        shadowOf(app()).checkActivities(false);

        drawer(main, R.id.kitapenga);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's store path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.symeza.squidcinemasmovies"));

        drawer(main, R.id.kamusocanti);
        CategoryIndexActivity index = Robolectric.buildActivity(CategoryIndexActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // The index screen's content is a ListView as its first child.
        ListView categories = (ListView) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
        // Arguments are the view, position 1 and id 1; the second entry opens CategoryActivity
        // with Id "2" and name "Comedy".
        categories.performItemClick(null, 1, 1);
        Intent category = shadowOf(app()).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("Id"));
        assertEquals("Comedy", category.getStringExtra("name"));

        drawer(main, R.id.urangjot);
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        // The privacy screen's WebView shows the backend's privacy text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Privacy policy of the stand-in backend"));

        Run.fresh();
        // A fresh run with fb blank hides the community item in the drawer.
        BackendStub.setConfig("fb", "");
        main = Run.main(true);
        assertFalse(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_go_group).isVisible());
    }
}
