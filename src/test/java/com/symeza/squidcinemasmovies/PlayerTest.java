/*
 * Robolectric tests of PlayerActivity, each started through PlayerRun with an Intent whose servers
 * are "SRC|link" pairs, against BackendStub. The requests it records show which link was resolved
 * and played, and which counter, leave, dead, servers and report calls were sent. Most tests wait
 * until a known media path is requested, then read private fields by reflection (qualityLabels,
 * currentUrl, player, resumePosition) or the title, server and quality texts. The held start keeps
 * playback paused so pickers and dialogs can be driven before the media reaches its end. Resume
 * positions pass between starts through the watched rows in WatchDbHelper.
 */
package com.symeza.squidcinemasmovies;

import static com.symeza.squidcinemasmovies.PlayerRun.BASE;
import static com.symeza.squidcinemasmovies.PlayerRun.advance;
import static com.symeza.squidcinemasmovies.PlayerRun.asked;
import static com.symeza.squidcinemasmovies.PlayerRun.await;
import static com.symeza.squidcinemasmovies.PlayerRun.find;
import static com.symeza.squidcinemasmovies.PlayerRun.intent;
import static com.symeza.squidcinemasmovies.PlayerRun.list;
import static com.symeza.squidcinemasmovies.PlayerRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.model.Movie;
import app.database.WatchDbHelper;

import backend.BackendStub;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The fields backend calls end with; the tests compare whole request strings, so a change in
     * their order or values breaks them.
     */
    private static final String KEYS = "&app=1.0&device=robolectric&key=a1b2x7&num=3";

    /** Starts the movie and waits until the player asks for the stream; returns the player. */
    private static PlayerActivity play(Intent intent, String stream) {
        PlayerActivity player = PlayerRun.start(intent).get();
        // asked waits and fails on timeout, so a return means the stream was requested.
        asked(stream);
        return player;
    }

    private static PlayerActivity held(Intent intent, String stream) {
        PlayerActivity player = PlayerRun.startHeld(intent);
        asked(stream);
        return player;
    }

    private static void assertCounter(String link, String id) {
        // counter.php carries the played link and the movie id before the shared fields.
        assertEquals("/counter.php?link=" + link + "&id=" + id + KEYS, asked("/counter.php"));
    }

    private static Object field(PlayerActivity p, String name) { return ReflectionHelpers.getField(p, name); }

    /**
     * Opens the picker behind a toolbar button and clicks the item at the given index in the
     * latest alert dialog.
     */
    private static AlertDialog pick(PlayerActivity p, int button, int item) {
        p.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return dialog;
    }

    private static String text(PlayerActivity p, int id) { return ((TextView) p.findViewById(id)).getText().toString(); }

    private static WatchDbHelper db() { return new WatchDbHelper(RuntimeEnvironment.getApplication()); }

    @Test
    public void playsDirectPhAndHlsLinks() {
        PlayerActivity sv = play(intent("m01", "SV|" + BASE + "/media/m01.wav"), "/media/m01.wav");
        // A direct SV link shows server "SV" and quality "HD" beside the title.
        assertEquals("Movie m01 SV HD", text(sv, R.id.title_movie) + " " + text(sv, R.id.iv_server) + " " + text(sv, R.id.iv_quality));
        assertCounter(BASE + "/media/m01.wav", "m01");
        PlayerActivity ph = play(intent("m09", "PH|" + BASE + "/media/m09.wav?itag=22"), "/media/m09.wav?itag=22");
        // A PH link with itag=22 gives the labels 720p and 360p.
        assertEquals(list("720p", "360p"), field(ph, "qualityLabels"));
        assertCounter(BASE + "/media/m09.wav?itag=22", "m09");
        play(intent("m10", "TV|" + BASE + "/media/m10.m3u8"), "/media/m10.m3u8");
        assertCounter(BASE + "/media/m10.m3u8", "m10");
    }

    @Test
    public void playsDownloadHostsThroughStreamResolver() {
        // The MF host path is requested first, then the media at the path its redirect gives.
        play(intent("m02", "MF|" + BASE + "/host/mf/m02"), "/media/m02.wav"); // the redirect's Location
        assertEquals("/host/mf/m02", BackendStub.requests().get(0));
        assertCounter(BASE + "/host/mf/m02", "m02");
        play(intent("m03", "MD|" + BASE + "/host/md/m03"), "/media/m03.wav"); // the download page's link
        // The MD download page is requested twice before its link plays.
        assertEquals(list("/host/md/m03", "/host/md/m03"), new ArrayList<>(BackendStub.requests().subList(0, 2)));
        assertCounter(BASE + "/host/md/m03", "m03");
    }

    @Test
    public void playsResolverHosts() {
        PlayerActivity ru = play(intent("m04", "RU|" + BASE + "/host/ru/m04"), "/media/m04-720.wav");
        // RU's page gives 720p and 480p, and 720p plays first.
        assertEquals(list("720p", "480p"), field(ru, "qualityLabels"));
        play(intent("m05", "M4|" + BASE + "/host/m4/m05"), "/media/m05-720.wav");
        // TB sends its token to the host and the counter, and starts at 480p
        Intent tb = intent("m06", "TB|" + BASE + "/host/tb/m06").putExtra("cikidipap", "tk9");
        play(tb, "/media/m06-480.wav");
        // TB adds the "cikidipap" extra as token=tk9, both on the host request and in the counter
        // call before the id.
        assertTrue(BackendStub.requests().contains("/host/tb/m06?token=tk9"));
        assertEquals("/counter.php?link=" + BASE + "/host/tb/m06&token=tk9&id=m06" + KEYS, asked("/counter.php"));
        // DB resolves to an HLS playlist.
        play(intent("m07", "DB|" + BASE + "/host/db/m07"), "/media/m07.m3u8");
        assertCounter(BASE + "/host/db/m07", "m07");
    }

    @Test
    public void playsDriveIdsWithConfirmTokenOrStreamMap() {
        PlayerActivity p = PlayerRun.start(intent("m08", "DV|m08drive")).get();
        asked("/drive/uc?id=m08drive");
        advance(1000); // FetchSourcesTask waits a second before it plays
        // After the first uc request and a second of clock, a second uc request with a confirm
        // token fetches the media.
        String media = asked("/drive/uc?id=m08drive&confirm=");
        assertCounter("m08drive", "m08");
        // currentUrl is BASE followed by that confirm request's path.
        assertEquals(BASE + media, field(p, "currentUrl"));
        // Playback reaching the end is seen as the player field set to null.
        run(() -> field(p, "player") == null); // played to the end
        assertNull(find("/dead.php")); // the token and its cookie were right: the stand-in served the media

        // With prior 1 the drive id goes through info?docid=…&fmt=map, whose labels have no "p"
        // suffix: "720" and "360".
        PlayerActivity map = play(intent("m08", "DV|m08drive").putExtra("prior", 1), "/media/m08drive-720.wav");
        assertTrue(BackendStub.requests().contains("/drive/info?docid=m08drive&fmt=map"));
        assertEquals(list("720", "360"), field(map, "qualityLabels"));
    }

    @Test
    public void linkPriorPicksThePreferredServerElseTheFirst() {
        String[] servers = {"RU|" + BASE + "/host/ru/m04", "TW|" + BASE + "/host/tw/m04"};
        // linkprior "TW" skips the first server, so RU is never requested.
        play(intent("m04", servers).putExtra("linkprior", "TW"), "/host/tw/m04");
        assertNull(find("/host/ru/m04"));
        // "VB" names no listed server, so the first one, RU, plays.
        play(intent("m04", servers).putExtra("linkprior", "VB"), "/host/ru/m04");
        assertNull(find("/host/tw/m04"));
    }

    @Test
    public void pickersSwitchTheStreamAndSayWhenNothingChanges() {
        Intent intent = intent("m04", "RU|" + BASE + "/host/ru/m04", "TW|" + BASE + "/host/tw/m04")
                .putExtra("subs", list("Spanish", "English")).putExtra("subs_url", list(BASE + "/media/es.srt", BASE + "/media/en.srt"));
        PlayerActivity p = held(intent, "/media/m04-720.wav");
        // With subtitles Spanish then English, English's file loads at start.
        asked("/media/en.srt");

        pick(p, R.id.iv_quality, 1);
        // Index 1 of the quality list is 480p, which loads m04-480.wav.
        asked("/media/m04-480.wav");
        assertEquals("480p", text(p, R.id.iv_quality));
        // Requests are cleared so nothing asked for by the same pick would go unnoticed.
        BackendStub.clearRequests();
        pick(p, R.id.iv_quality, 1);
        assertEquals("This quality is already playing.", ShadowToast.getTextOfLatestToast());

        pick(p, R.id.iv_cc, 0);
        asked("/media/es.srt");
        assertEquals("Spanish", text(p, R.id.iv_cc));
        pick(p, R.id.iv_cc, 0);
        assertEquals("These subtitles are already on.", ShadowToast.getTextOfLatestToast());

        pick(p, R.id.iv_server, 1);
        // Switching server reports leave.php for the old RU link before TW's page is fetched.
        assertEquals("/leave.php?link=" + BASE + "/host/ru/m04" + KEYS, asked("/leave.php"));
        asked("/media/m04-720.wav"); // TW's page
        assertTrue(BackendStub.requests().contains("/host/tw/m04"));
        BackendStub.clearRequests();
        pick(p, R.id.iv_server, 1);
        assertEquals("This server is already playing.", ShadowToast.getTextOfLatestToast());
        // Picking the server already playing sends no leave.php, only a toast.
        assertNull(find("/leave.php"));
    }

    @Test
    public void backSavesOnlyThisMoviesPositionAndTheNextStartReadsIt() {
        String tv = "TV|" + BASE + "/media/m10.m3u8";
        ContentValues other = new ContentValues();
        // m12's row with position 777 must come through m10's save unchanged.
        other.put("unid", "m12"); other.put("reswindow", "0"); other.put("resposition", "777");
        db().insertRecordAlt("watchedzz", other, null);
        // This first back only adds m10's row; the second start's back writes a position to it.
        play(intent("m10", tv), "/media/m10.m3u8").onBackPressed(); // the first back adds the row

        PlayerActivity p = play(intent("m10", tv), "/media/m10.m3u8");
        // spin_kit going INVISIBLE is taken as the stream being ready.
        await(() -> p.findViewById(R.id.spin_kit).getVisibility() == View.INVISIBLE); // ready
        // 400 ms of clock lets playback move past zero, so the saved position is positive.
        advance(400);
        p.onBackPressed();

        long saved = Long.parseLong(db().getWatchedByUnid("m10").get(0).getResumePosition());
        assertTrue(saved > 0);
        assertEquals("777", db().getWatchedByUnid("m12").get(0).getResumePosition());
        PlayerActivity again = play(intent("m10", tv), "/media/m10.m3u8");
        // The third start reads the saved position into resumePosition.
        assertEquals(saved, (long) (Long) field(again, "resumePosition"));
    }

    @Test
    public void deadLinksAreReportedAndTheNextServerPlays() {
        String dead = BASE + "/media/m12.mp4";
        play(intent("m12", "SV|" + dead, "RU|" + BASE + "/host/ru/m12"), "/media/m12.mp4");
        run(() -> find("/dead.php") != null);
        // The dead SV link is reported with its 404 code, then the next server, RU, plays.
        assertEquals("/dead.php?link=" + dead + "&code=404" + KEYS, asked("/dead.php"));
        asked("/media/m12-720.wav");

        // the last server fails: ask the backend for servers without the dead one
        play(intent("m12", "SV|" + dead), "/media/m12.mp4");
        run(() -> find("/servers.php") != null);
        // With no server left, servers.php is asked for m12's servers without the dead link, and
        // the one it returns plays.
        assertEquals("/servers.php?id=m12&dead=" + dead + KEYS, asked("/servers.php"));
        asked("/media/m12-720.wav");

        // nothing comes back: report and the error dialog, whose OK closes the player
        PlayerActivity p = play(intent("m99", "SV|" + BASE + "/media/m99.mp4"), "/media/m99.mp4");
        run(() -> find("/report.php") != null);
        // m99 gets nothing back, so report.php is sent with the movie's title before the error
        // dialog opens.
        assertEquals("/report.php?msg=Report movie : all link cant stream&title=Movie m99&rkey=a1b2x7" + KEYS,
                asked("/report.php"));
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !error.isShowing());
        // OK on the error dialog closes the player: its field is null.
        assertNull(field(p, "player"));
    }

    /** Picking subtitles prepares the same player again; its one failure is still handled once. */
    @Test
    public void aStreamPreparedAgainHandlesItsFailureOnce() {
        Intent intent = intent("m12", "SV|" + BASE + "/media/m12.mp4")
                .putExtra("subs", list("Spanish", "English")).putExtra("subs_url", list(BASE + "/media/es.srt", BASE + "/media/en.srt"));
        PlayerActivity p = PlayerRun.startHeld(intent);
        // The subtitle pick prepares the failing stream again while it is held.
        pick(p, R.id.iv_cc, 0);
        run(() -> find("/media/m12-720.wav") != null); // the backend's other server
        advance(500);
        // Exactly one dead.php, though the stream was prepared twice.
        assertEquals(1, BackendStub.requests().stream().filter(r -> r.startsWith("/dead.php")).count());
    }

    /** A resolver that finds no links: the next server plays, not the old stream again. */
    @Test
    public void anEmptyLinkListGoesToTheNextServerOnly() {
        String[] servers = {"RU|" + BASE + "/host/ru/m04", "TW|" + BASE + "/host/tw/m04"};
        PlayerActivity p = held(intent("m04", servers), "/media/m04-720.wav");
        BackendStub.clearRequests();
        ((app.core.stream.LinkFetcher.Callback) field(p, "resolverCallback")).onResolved(new ArrayList<>(), true);
        asked("/host/tw/m04");
        asked("/media/m04-720.wav"); // TW's page gives the same file
        advance(500);
        // m04-720.wav was requested once after the clear: TW's page, not RU's old stream again.
        assertEquals(1, BackendStub.requests().stream().filter(r -> r.equals("/media/m04-720.wav")).count());
        // The empty result is reported to dead.php too.
        asked("/dead.php");
    }

    @Test
    public void backWhileTheLinksLoadAsksToStop() {
        // DV waits a second after its token before playing, so back comes while links still load.
        PlayerActivity p = PlayerRun.start(intent("m08", "DV|m08drive")).get(); // plays a second after its token comes
        p.onBackPressed();
        assertEquals("Stop watching this movie?", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exitDialogYesSendsLeaveAndClosesOnceAnswered() {
        PlayerActivity p = held(intent("m01", "SV|" + BASE + "/media/m01.wav"), "/media/m01.wav");
        p.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stop watching this movie?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // leave.php carries the movie id, put before num in the shared fields.
        assertEquals("/leave.php?link=" + BASE + "/media/m01.wav" + KEYS.replace("&num", "&id=m01&num"), asked("/leave.php"));
        await(() -> field(p, "player") == null); // closed once leave.php answered
        // Under 300 s watched, the result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode()); // watched less than 300 s

        PlayerActivity longer = held(intent("m01", "SV|" + BASE + "/media/m01.wav"), "/media/m01.wav");
        longer.onBackPressed();
        // the player reads the wall clock (not Robolectric's): its start is put 301 s back
        ReflectionHelpers.setField(longer, "startTime", (long) field(longer, "startTime") - 301_000);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With 301 s on the wall clock, the result is RESULT_OK with "editTextValue" set to "OK".
        await(() -> shadowOf(longer).getResultCode() == Activity.RESULT_OK);
        assertEquals("OK", shadowOf(longer).getResultIntent().getStringExtra("editTextValue"));
    }

    @Test
    public void playbackToTheEndSavesProgressAndCloses() {
        PlayerActivity p = play(intent("m01", "SV|" + BASE + "/media/m01.wav"), "/media/m01.wav");
        run(() -> field(p, "player") == null);
        ArrayList<Movie> row = db().getWatchedByUnid("m01");
        // Playing to the end leaves exactly one watched row for m01.
        assertEquals(1, row.size());
        assertTrue(db().getWatchedItems().get(0).getName().equals("Movie m01"));
    }

    @Test
    public void phCodeGivesTheQualityList() {
        // An itag=37 link is requested as itag=22, and its labels are 1080p, 720p and 360p.
        PlayerActivity p = held(intent("m09", "PH|" + BASE + "/media/m09.wav?itag=37"), "/media/m09.wav?itag=22");
        assertEquals(list("1080p", "720p", "360p"), field(p, "qualityLabels"));
        ReflectionHelpers.callInstanceMethod(p, "buildYoutubeQualities",
                ReflectionHelpers.ClassParameter.from(String.class, BASE + "/media/m09.wav?itag=18"));
        // itag=18 gives only 360p.
        assertEquals(list("360p"), field(p, "qualityLabels"));
        ReflectionHelpers.callInstanceMethod(p, "buildYoutubeQualities",
                ReflectionHelpers.ClassParameter.from(String.class, BASE + "/media/m09.wav"));
        // A link with no itag falls back to the single label "HD".
        assertEquals(list("HD"), field(p, "qualityLabels"));
    }
}
