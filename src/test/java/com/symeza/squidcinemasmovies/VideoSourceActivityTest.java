/*
 * Robolectric tests of the "OL" server path, where a web page's own scripts supply the stream
 * addresses. PlayerRun starts the player with the link "OL|" plus the page address. The player is
 * expected to mark the item watched and open VideoSourceActivity on that page. openPage then
 * stands in for the page's JavaScript. It repeatedly waits for the activity to ask for the HTML,
 * feeds the fetched page through the HtmlViewer bridge, checks which switchMVSrc or loadMVSrc call
 * is loaded next, and passes that call's address to request interception. The Intent that the
 * final round starts is checked for its src and link lists, with some tests also covering leaving
 * the player and removeDuplicates.
 */
package com.symeza.squidcinemasmovies;

import static com.symeza.squidcinemasmovies.PlayerRun.BASE;
import static com.symeza.squidcinemasmovies.PlayerRun.advance;
import static com.symeza.squidcinemasmovies.PlayerRun.asked;
import static com.symeza.squidcinemasmovies.PlayerRun.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import app.database.WatchDbHelper;

import com.melvario.utils.NetworkClient;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceActivityTest {
    private static final String PAGE = BASE + "/watch/m11";

    /**
     * Opens the OL page and plays its scripts' part; switchMVSrc(1) loads the given addresses. Returns
     * the Intent the page's servers start the player with.
     */
    private static Intent openPage(String... switchLoads) throws Exception {
        PlayerRun.start(PlayerRun.intent("m11", "OL|" + PAGE));
        // The item must be recorded as watched before the page screen opens.
        assertTrue(new WatchDbHelper(RuntimeEnvironment.getApplication()).isWatched("m11"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoSourceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PAGE, open.getStringExtra("url"));

        VideoSourceActivity activity = Robolectric.buildActivity(VideoSourceActivity.class, open).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        // Robolectric's WebView loads nothing and runs no JavaScript. The page is fetched from the
        // stand-in here, and the bridge and the request interception get what its scripts would
        // hand them: the page's HTML, and the address each switchMVSrc / loadMVSrc call loads.
        String html = NetworkClient.fetch(PAGE);
        Object bridge = web.getJavascriptInterface("HtmlViewer");
        Method showHtml = bridge.getClass().getMethod("showHTML", String.class);
        // setAccessible lets the reflective call go through even if the bridge's class is not
        // public.
        showHtml.setAccessible(true);
        // The cycle starts from onPageFinished. Each round expects the activity to inject the
        // showHTML call 3000 ms later and its next script call 50 ms after the HTML arrives.
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        String[][] steps = {
                {"switchMVSrc(1)"},
                {"loadMVSrc(2)", BASE + "/media/bioskopkeren?f=m11.mp4&mu=http%3A%2F%2Flocalhost%3A8321%2Fmedia%2Fm11-2.wav&pbc=1"},
                {"loadMVSrc(3)", BASE + "/media/bioskopkeren?f=m11.mp4&mu=http%3A%2F%2Flocalhost%3A8321%2Fmedia%2Fm11-3.wav&pbc=1"}};
        for (String[] step : steps) {
            advance(3000);
            assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));
            showHtml.invoke(bridge, html);
            advance(50);
            assertEquals("javascript:" + step[0], web.getLastLoadedUrl());
            // In the switchMVSrc round, the caller's addresses are intercepted. In the other
            // rounds, the fixed address is intercepted, whose URL-decoded mu parameter is the .wav
            // address later expected in the link list.
            for (String load : step.length > 1 ? new String[] {step[1]} : switchLoads) web.getWebViewClient().shouldInterceptRequest(activity.webView, load);
        }
        // A fourth HTML hand-off follows the third load. This is the round expected to start the
        // player.
        advance(3000);
        showHtml.invoke(bridge, html);
        advance(50);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void olServerOpensThePageWhoseServersStartThePlayer() throws Exception {
        Intent play = openPage(BASE + "/media/googlevideo.com/videoplayback?driveid=m11-gd1&mime=video/mp4");
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(list("SV", "SV", "VP"), play.getStringArrayListExtra("src"));
        // The Drive id from driveid=m11-gd1 becomes the VP link and comes last, although its load
        // was intercepted first.
        assertEquals(list(BASE + "/media/m11-2.wav", BASE + "/media/m11-3.wav", "m11-gd1"), play.getStringArrayListExtra("link"));
        assertEquals("m11", play.getStringExtra("unid"));
        PlayerActivity player = PlayerRun.startHeld(play); // held: it stays open for back and its dialog
        // The player is expected to request the first SV address.
        asked("/media/m11-2.wav");
        WatchDbHelper db = new WatchDbHelper(RuntimeEnvironment.getApplication());
        ContentValues before = new ContentValues();
        // A known value is stored first, so the check at the end proves that leaving overwrote it.
        before.put("resposition", "777");
        db.updateRow("watchedzz", before, "unid = ?", "m11");
        player.onBackPressed();
        // resumePosition is read before the dialog is confirmed, while the player still holds it.
        String saved = "" + ReflectionHelpers.getField(player, "resumePosition");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(asked("/leave.php").contains("&id=m11&"));
        // The saved row is checked only after the player has been released.
        PlayerRun.await(() -> ReflectionHelpers.getField(player, "player") == null);
        assertEquals(saved, db.getWatchedByUnid("m11").get(0).getResumePosition());
    }

    /** Loads without a Drive id or a docs path are passed over; the page's other servers still start the player. */
    @Test
    public void aPageWithoutDriveLinksStartsThePlayerWithItsOtherServers() throws Exception {
        Intent play = openPage(BASE + "/media/googlevideo.com/videoplayback?id=x", BASE + "/media/docs.googleusercontent.com/x");
        // Neither load gives a VP entry, so only the two SV entries from the loadMVSrc rounds
        // remain.
        assertEquals(list("SV", "SV"), play.getStringArrayListExtra("src"));
    }

    @Test
    public void removeDuplicatesKeepsTheFirstOfEach() {
        // The first occurrence of each value keeps its place: a, b, a, c, b gives a, b, c.
        assertEquals(list("a", "b", "c"), VideoSourceActivity.removeDuplicates(list("a", "b", "a", "c", "b")));
    }
}
