/*
 * Exercises StreamResolver with the player's backend setup from PlayerRun: pulling the
 * fmt_stream_map value out of a page, turning a redirecting host and a download page into a media
 * URL, and reporting a host that can't be reached. Results arrive at a LinkFetcher.Callback that
 * appends sources to resolved or sets failed, and each test reads its outcome from those two
 * fields. The redirect and failure cases are asserted right after resolveDownload returns, so the
 * tests expect those paths to finish inside the call, while the download-page case waits with
 * await.
 */
package com.melvario.utils;

import static com.symeza.squidcinemasmovies.PlayerRun.BASE;
import static com.symeza.squidcinemasmovies.PlayerRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.stream.LinkFetcher;
import app.core.stream.VideoSource;

import com.symeza.squidcinemasmovies.PlayerRun;
import com.symeza.squidcinemasmovies.PlayerActivity;

import java.net.HttpCookie;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamResolverTest {
    private final ArrayList<VideoSource> resolved = new ArrayList<>();
    private boolean failed;
    private final LinkFetcher.Callback callback = new LinkFetcher.Callback() {
        // The multiple flag is ignored; only the sources themselves are kept.
        @Override public void onResolved(ArrayList<VideoSource> sources, boolean multiple) { resolved.addAll(sources); }
        @Override public void onFailed() { failed = true; }
    };

    @Test
    public void extractStreamMapListsTheValuesAfterTheMarker() {
        // Entries come back separated by commas with a trailing comma after the last one, and a
        // page without the marker gives an empty string rather than null.
        assertEquals("22|http://a/x.wav,18|http://a/y.wav,",
                StreamResolver.extractStreamMap("[\"docid\",\"d\"]\n[\"fmt_stream_map\",\"22|http://a/x.wav,18|http://a/y.wav\"]"));
        assertEquals("", StreamResolver.extractStreamMap("[\"docid\",\"d\"]"));
    }

    @Test
    public void redirectGivesItsLocationAndKeepsItsCookies() {
        PlayerRun.startBackend();
        // The static cookie list is replaced so that get(0) is the cookie from this redirect and
        // not one left over from another test.
        PlayerActivity.cookies = new ArrayList<HttpCookie>();
        StreamResolver.resolveDownload(BASE + "/host/mf/m02", "play", callback);

        assertEquals(BASE + "/media/m02.wav", resolved.get(0).getUrl());
        assertEquals("mf_m02", PlayerActivity.cookies.get(0).getName());
    }

    @Test
    public void downloadPageGivesTheLinkAfterTheDownloadLabel() {
        PlayerRun.startBackend();
        StreamResolver.resolveDownload(BASE + "/host/md/m03", "play", callback);

        await(() -> !resolved.isEmpty());
        assertEquals(BASE + "/media/m03.wav", resolved.get(0).getUrl());
        assertEquals("Normal", resolved.get(0).getQuality());
    }

    @Test
    public void aHostThatCantBeReachedIsReportedAsFailed() {
        PlayerRun.startBackend();
        // Port 1 is expected to refuse the connection, and failed is already set when
        // resolveDownload returns.
        StreamResolver.resolveDownload("http://localhost:1/host/mf/m02", "play", callback);
        assertTrue(failed);
    }
}
