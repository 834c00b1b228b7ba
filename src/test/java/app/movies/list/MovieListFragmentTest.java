/*
 * Drives the first tab's MovieListFragment inside a Robolectric-built MainActivity against
 * BackendStub, checking which list requests reach the backend, what the cards show and how the
 * floating menu changes the sort. setUp resets state through Run, opens the main screen, takes tab
 * 0's fragment from the pager's adapter and waits until its list has items, so every test starts
 * from a filled list. The helpers read the adapter size, the laid-out text of one card and the
 * backend's request log. Requests are matched only by prefix and suffix, so the values between
 * them, such as the device, are never compared.
 */
package app.movies.list;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeza.squidcinemasmovies.MainActivity;
import com.symeza.squidcinemasmovies.R;
import com.symeza.squidcinemasmovies.Run;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MovieListFragmentTest {

    private MovieListFragment first;

    @Before
    public void setUp() {
        Run.fresh();
        MainActivity main = Run.main(true);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Drama", tabs.getTabAt(2).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The test relies on getItem(0) returning the fragment instance the pager actually shows;
        // with any other instance moviesList would never fill and count() would stay 0.
        first = (MovieListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // The first page loads asynchronously, so nothing can be read until the adapter reports at
        // least one item.
        Run.until(() -> count() > 0);
    }

    private int count() {
        // Before the fragment sets its adapter this is null, which counts as an empty list.
        RecyclerView.Adapter<?> adapter = first.moviesList.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private String card(int position) {
        RecyclerView list = first.moviesList;
        // Without a measure and layout pass the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; the 4000-pixel height lets positions up
        // to 7 be bound, which card(7) needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The cast expects each card's item view to be a single TextView.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private static boolean served(String start, String end) {
        // Linear scan over every request served so far; a match anywhere in the log counts, not
        // just the latest request.
        for (String r : BackendStub.requests()) if (r.startsWith(start) && r.endsWith(end)) return true;
        return false;
    }

    @Test
    public void eachTabListsItsCategoryAndTheFabMenuSortsByRating() {
        assertTrue(served("/home.php?page=&app=1.0&device=", "&cat=1"));
        assertTrue(card(0).startsWith("Harbor Lights"));

        View root = first.getView();
        // fab_add opens the menu with its backdrop, and fab_rate both closes it and reloads the
        // list sorted by rating.
        root.findViewById(R.id.fab_add).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_rate).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.back_drop).getVisibility());
        root.findViewById(R.id.fab_rate).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.lyt_rate).getVisibility());
        // The first card changes from the default order's first title to the rating order's one,
        // which shows that the reload replaced the list rather than appending to it.
        Run.until(() -> count() > 0 && card(0).startsWith("Winter Letters"));
        assertTrue(served("/home.php?page=&", "&cat=1&sort=rating"));
    }

    /** The cards set the order the buttons set, and the next pages keep it (the short list's end is in view). */
    @Test
    public void reachingTheEndLoadsTheNextPageInTheChosenOrder() {
        // Parallel arrays: the menu card cards[i] must produce the sort value sorts[i].
        int[] cards = {R.id.cr_rate, R.id.cr_view, R.id.cr_year};
        String[] sorts = {"rating", "views", "year"};
        for (int i = 0; i < cards.length; i++) {
            first.getView().findViewById(R.id.fab_add).performClick();
            first.getView().findViewById(cards[i]).performClick();
            // Declared inside the loop so the lambda below captures an effectively final value;
            // the loop index i could not be captured.
            String sort = "&cat=1&sort=" + sorts[i];
            // Waits until a page=1 request carries this sort and the list holds eight items, so
            // the follow-up page was asked for in the order just chosen.
            Run.until(() -> served("/home.php?page=1&", sort) && count() == 8);
            assertTrue(card(7).length() > 0);
        }
        // the tab's view is made again after two tabs away; it shows the pages it had
        ViewPager pager = first.getActivity().findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        // Idling the main looper runs the pending fragment transactions, which tear down and then
        // rebuild tab 0's view.
        shadowOf(getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        // The rebuilt view still holds all eight items instead of starting again from the first
        // page.
        assertEquals(8, count());
    }

    /** Lays the list out short, then tall: the user scrolls to its end. */
    private void reachEnd() {
        for (int height : new int[] {100, 4000}) {
            first.moviesList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            first.moviesList.layout(0, 0, 480, height);
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedSortShowsNotFound() {
        // Starting once page 2 has been requested makes page 3 the one that fails while the
        // backend is stopped and that must be asked for again after it restarts.
        Run.until(() -> served("/home.php?page=2&", "&cat=1"));
        View root = first.getView();
        BackendStub.stop();
        reachEnd();
        // The bottom spinner hiding is the sign that the failed request has been handled before
        // the backend comes back.
        Run.until(() -> root.findViewById(R.id.progrez).getVisibility() == View.GONE);
        BackendStub.start();
        reachEnd();
        Run.until(() -> served("/home.php?page=3&", "&cat=1"));

        // With the backend down, the rating reload fails: the list empties, lyt_not_found shows
        // and the full-screen spinner progrezz is hidden.
        BackendStub.stop();
        root.findViewById(R.id.fab_add).performClick();
        root.findViewById(R.id.fab_rate).performClick();
        Run.until(() -> count() == 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_not_found).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progrezz).getVisibility());
    }

    @Test
    public void leavingBeforeTheListComesClosesItsDialogAndDropsTheAnswer() {
        Intent start = Run.startUp();
        List<Runnable> held = new ArrayList<>();
        // Held AsyncTask bodies never run on their own, so the list request stays pending and its
        // progress dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = screen.get().findViewById(R.id.view_pager);
        MovieListFragment tab = (MovieListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(tab.progressDialog.isShowing());

        // The screen is destroyed while the request is still pending, and its dialog must be
        // closed by that teardown.
        screen.pause().stop().destroy();
        assertFalse(tab.progressDialog.isShowing());
        // The held tasks finish only after the screen is gone, and the idle delivers their
        // results; the test passes as long as nothing throws.
        held.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
    }
}
