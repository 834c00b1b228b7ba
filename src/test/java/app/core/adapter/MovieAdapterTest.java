/*
 * Robolectric tests that drive the real screens against BackendStub. Each test builds the app
 * fresh, sets config values, opens a list and clicks its first card. It then checks the ad
 * counter, the servers request and the player Intent. open() waits on the asynchronous steps
 * through Run.until, so the checks run only after the player has been started.
 */
package app.core.adapter;

import static com.symeza.squidcinemasmovies.Run.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symeza.squidcinemasmovies.MainActivity;
import com.symeza.squidcinemasmovies.R;
import com.symeza.squidcinemasmovies.Run;
import com.symeza.squidcinemasmovies.SearchActivity;
import com.symeza.squidcinemasmovies.PlayerActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.TabDbHelper;
import app.movies.list.MovieListFragment;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MovieAdapterTest {

    @Before
    public void setUp() {
        // Each test starts from fresh state, and the two config values below apply to every test
        // here.
        Run.fresh();
        BackendStub.setConfig("STATUSIKLAN", "true");
        BackendStub.setConfig("IDS", "1");
    }

    /** Clicks the first card once the list is there; gives the player's Intent. */
    private static Intent open(RecyclerView list) {
        // The adapter fills only after the network tasks finish, so the test waits for at least
        // one item.
        Run.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measure and layout create the view holders; before layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Drops the activities started while loading, so the next one seen is the one this click
        // starts.
        shadowOf(app()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Run.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void aCardPassesTheInterstitialGateThenServersPhpThenOpensThePlayer() {
        BackendStub.setConfig("KONTENTHOME", "true");
        MainActivity main = Run.main(true);
        ViewPager pager = main.findViewById(R.id.view_pager);
        MovieListFragment tab = (MovieListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        Intent player = open(tab.moviesList);

        assertEquals("0", new TabDbHelper(app()).findIdByType("ADCOUNT")); // shown, so counted from 0 again
        // The fetch went to servers.php with the first movie's id and app version 1.0.
        assertTrue(BackendStub.requests().stream().anyMatch(r -> r.startsWith("/servers.php?id=m01&dead=&app=1.0&")));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("m01", player.getStringExtra("unid"));
        assertEquals("Harbor Lights", player.getStringExtra("title"));
        assertEquals("2019", player.getStringExtra("yago"));
        assertEquals("7.8", player.getStringExtra("ratun"));
        // Only one server reaches the player, and its link sits at the same index.
        assertEquals(Collections.singletonList("SV"), player.getStringArrayListExtra("src"));
        assertEquals(Collections.singletonList("http://localhost:8321/media/m01.wav"), player.getStringArrayListExtra("link"));
        assertTrue(player.getStringArrayListExtra("subs").isEmpty());
    }

    /** search.php's SEARCHIKLAN decides whether a search card may show the interstitial. */
    @Test
    public void theSearchAdFlagDecidesWhetherItsCardsShowTheInterstitial() {
        // Each flag gets a fully fresh app and config, so one round's counter does not leak into
        // the next.
        for (String flag : new String[]{"false", "true"}) {
            Run.fresh();
            BackendStub.setConfig("STATUSIKLAN", "true");
            BackendStub.setConfig("IDS", "1");
            BackendStub.setConfig("SEARCHIKLAN", flag);
            Run.main(true);
            Intent query = new Intent(app(), SearchActivity.class).putExtra("ibalpunsamo", "winter");
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
            assertEquals("m07", open(search.recyclerView).getStringExtra("unid"));
            // With "true" the ad shows and the counter restarts at "0"; with "false" no ad is
            // shown and the counter stands at "1".
            assertEquals(flag.equals("true") ? "0" : "1", new TabDbHelper(app()).findIdByType("ADCOUNT"));
        }
    }
}
