/*
 * Robolectric tests of the search screen, each starting from the reset state that setUp gives
 * through Run.fresh. The query always travels in the "ibalpunsamo" extra. The toolbar search field
 * on the main, category and search screens starts a new SearchActivity with the typed text. The
 * results that the backend stub's search.php returns either fill the list or reveal the not-found
 * layout. With no connection, the dialog's OK restarts the same search without sending any
 * request. A screen destroyed before its background task finishes must take the late answer
 * without throwing.
 */
package com.symeza.squidcinemasmovies;

import static android.os.Looper.getMainLooper;
import static com.symeza.squidcinemasmovies.Run.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        Run.fresh();
    }

    /** The user leaves while the search is asked for; its answer comes after the screen is gone. */
    @Test
    public void leavingWhileTheSearchRunsCrashesNothing() {
        // Background work is queued here instead of run, so the search task can be finished by
        // hand only after the screen is destroyed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(app(), SearchActivity.class).putExtra("ibalpunsamo", "fish");
        Robolectric.buildActivity(SearchActivity.class, intent).setup().pause().stop().destroy();
        // The held tasks run only now, after destroy(). Their results are posted to a screen that
        // no longer exists.
        held.forEach(Runnable::run);
        // The test has no assertion: it passes if delivering the late result on the main looper
        // throws nothing.
        shadowOf(getMainLooper()).idle();
    }

    private static SearchActivity search(String query) {
        Intent intent = new Intent(app(), SearchActivity.class).putExtra("ibalpunsamo", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Returns -1 while no adapter is set. A wait for 0 therefore cannot pass before the results
     * arrive; it needs an adapter that is set but empty.
     */
    private static int count(Activity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.vertical_courses_list)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void theBarOfTheMainCategoryAndSearchScreensOpensASearch() {
        Activity[] screens = {Run.main(true),
                Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("Id", "1").putExtra("name", "Action")).setup().get(),
                search("fish")};
        for (Activity screen : screens) {
            // The screen's posted work is settled first, so the toolbar menu and its search field
            // are in place.
            shadowOf(getMainLooper()).idle();
            // Starts left over from setting up the screens, such as Run.main opening MainActivity,
            // are dropped, so the next read sees only the start caused by the submit.
            shadowOf(app()).clearNextStartedActivities();
            Toolbar bar = screen.findViewById(R.id.toolbar);
            SearchView field = (SearchView) bar.getMenu().findItem(R.id.ibalpunsamo).getActionView();
            // The true argument submits the query, as pressing search on the keyboard would.
            field.setQuery("big picnic", true);
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("big picnic", next.getStringExtra("ibalpunsamo"));
        }
    }

    @Test
    public void theResultsOfSearchPhpAreListedAndNoneShowsNotFound() {
        SearchActivity found = search("big picnic");
        Run.until(() -> count(found) == 1);
        // The request is expected to carry the query's space as "*" and to be followed by further
        // parameters after app=1.0.
        assertTrue(BackendStub.requests().stream().anyMatch(r -> r.startsWith("/search.php?q=big*picnic&app=1.0&")));
        assertEquals(View.GONE, found.findViewById(R.id.lyt_not_found).getVisibility());

        SearchActivity none = search("zebra");
        // A count of 0, not -1, means the adapter was set with an empty answer. Only then is the
        // not-found layout checked.
        Run.until(() -> count(none) == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void withoutAConnectionTheDialogsOkTriesAgain() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen must treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        search("fish");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the positive button is expected to restart the search with the same query.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("fish", again.getStringExtra("ibalpunsamo"));
        // An empty request log shows that the offline screen never contacted the backend.
        assertTrue(BackendStub.requests().isEmpty());
    }
}
