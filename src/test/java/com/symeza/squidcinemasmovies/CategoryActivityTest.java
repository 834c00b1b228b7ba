/*
 * Robolectric tests of CategoryActivity. Each test starts the screen from an Intent carrying the
 * category's "Id" and "name" extras, against BackendStub, which records every request path it
 * serves. The tests check how category.php is paged: reaching the list's end asks for the next
 * page, a failed page is asked for again, and an empty page stops paging. They also check which
 * banner views the screen adds under each ad config. Run.fresh() runs before each test and again
 * before each banner case.
 */
package com.symeza.squidcinemasmovies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() {
        Run.fresh();
    }

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible, as a
     * launch would, so the screen's first request starts before the test waits for it.
     */
    private static CategoryActivity category(String id, String name) {
        Intent intent = new Intent(Run.app(), CategoryActivity.class).putExtra("Id", id).putExtra("name", name);
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    /** The short list's end is in view at once, so the next page is asked for; no movie shows twice. */
    @Test
    public void theCategoryScreenListsCategoryPhpUnderTheCategorysName() {
        CategoryActivity screen = category("3", "Drama");
        // startsWith is used because more query fields follow the app version in the recorded
        // path.
        Run.until(() -> BackendStub.requests().stream().anyMatch(r -> r.startsWith("/category.php?id=3&page=1&app=1.0&")));
        // Idling the main looper delivers results posted back from background work before the
        // asserts read the adapter.
        shadowOf(getMainLooper()).idle();
        assertEquals("Drama", screen.getTitle().toString());
        // More than one page has been fetched by now, so a movie added twice would push this count
        // above 4.
        assertEquals(4, screen.recyclerView.getAdapter().getItemCount());
        // The request just before the last must be category.php with no page field; the exact
        // string fixes the order and values of its query fields.
        assertEquals("/category.php?id=3&app=1.0&device=robolectric&key=a1b2x7&num=3", BackendStub.requests().get(BackendStub.requests().size() - 2));
    }

    /** Action's 8 movies come as pages of 6 and 2, then none: the end of the list asks for each, and the empty one ends it. */
    @Test
    public void reachingTheEndAsksForTheNextPageUntilOneIsEmpty() {
        CategoryActivity screen = category("1", "Action");
        // No scroll has happened yet, so the page 2 request shows the screen asked for it on its
        // own once page 1 was shown.
        Run.until(() -> BackendStub.requests().stream().anyMatch(r -> r.startsWith("/category.php?id=1&page=2&")));
        // Reading the count before the progress dialog hides would race the background fetch of
        // page 2.
        Run.until(() -> !screen.progressDialog.isShowing()); // page 2 has arrived
        // dispatchOnScrolled is not public, hence reflection; a dy of 1 fires the scroll listeners
        // as if the user had reached the end, which asks for the following page.
        ReflectionHelpers.callInstanceMethod(RecyclerView.class, screen.recyclerView, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 1));
        shadowOf(getMainLooper()).idle();
        // 6 + 2 = 8; the following page is empty, so it adds nothing.
        assertEquals(8, screen.recyclerView.getAdapter().getItemCount());
        // The empty page leaves pageIndex at 2 instead of moving it on.
        assertEquals(2, screen.pageIndex);
    }

    /** Page 1 fails: the movies stay without the not-found view, and the next end asks for page 1 again, whose movies join them; leaving mid-page crashes nothing. */
    @Test
    public void aFailedPageIsAskedForAgainAndLeavingMidPageCrashesNothing() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask is held in the list instead of run, so the test decides when each page
        // load runs and can stop the backend between loads.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(Run.app(), CategoryActivity.class).putExtra("Id", "1").putExtra("name", "Action");
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        CategoryActivity screen = controller.get();
        // Runs the oldest held task on the test thread and then idles the main looper so its
        // result reaches the UI; if nothing is held, remove(0) throws, which also checks that a
        // load was queued.
        Runnable page = () -> { held.remove(0).run(); shadowOf(getMainLooper()).idle(); };
        page.run();
        RecyclerView.Adapter<?> shown = screen.recyclerView.getAdapter();
        // The next held load runs with the backend stopped, so it fails.
        BackendStub.stop();
        page.run();
        // The failure keeps the 6 movies already shown.
        assertEquals(6, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_not_found).getVisibility());
        // The backend is back before the retry, so the repeated request can succeed.
        BackendStub.start();
        ReflectionHelpers.callInstanceMethod(RecyclerView.class, screen.recyclerView, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 1));
        page.run();
        // The retried page adds its 2 movies to the 6: 8.
        assertEquals(8, screen.recyclerView.getAdapter().getItemCount());
        assertSame(shown, screen.recyclerView.getAdapter()); // later pages join the grid on screen, which keeps its place
        // The retry asks for page 1 again: the failed page's number was not moved on.
        assertTrue(BackendStub.requests().get(BackendStub.requests().size() - 1).startsWith("/category.php?id=1&page=1&"));
        // The load queued before destroy runs after the screen is gone, so the test passes only if
        // that late result throws nothing.
        controller.pause().stop().destroy();
        page.run();
    }

    /** {STATUS, the id left empty, AdMob banners, AppLovin banners} */
    @Test
    public void bannersComeFromThePriorityNetworkOrTheOtherWhenItFails() {
        // Row {"0", "BANNERADMOB", "1", "1"} sets STATUS to "0", blanks BANNERADMOB and expects
        // one AdView and one MaxAdView.
        String[][] cases = {{"0", "APPLOVINBANNER", "1", "0"}, {"0", "BANNERADMOB", "1", "1"}, {"1", "APPLOVINBANNER", "1", "1"}};
        for (String[] c : cases) {
            Run.fresh();
            // Both switches are true in every row, so only STATUS and the blanked id change
            // between cases.
            BackendStub.setConfig("STATUSIKLAN", "true");
            BackendStub.setConfig("STATUSBANNER", "true");
            BackendStub.setConfig("STATUS", c[0]);
            BackendStub.setConfig(c[1], "");
            Run.main(true);
            CategoryActivity screen = category("1", "Action");
            shadowOf(getMainLooper()).idle();
            ViewGroup layout = screen.findViewById(R.id.mainLayout);
            int admob = 0, applovin = 0;
            // Only direct children of mainLayout are counted; a banner nested deeper would not be.
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof AdView) admob++;
                if (layout.getChildAt(i) instanceof MaxAdView) applovin++;
            }
            // Both sides are joined as text: for the first row "1" + "0" must equal "" + 1 + 0,
            // that is "10"; the leading "" makes the ints append instead of add.
            assertEquals(c[2] + c[3], "" + admob + applovin);
        }
    }
}
