package com.symeza.squidcinemasmovies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendStub;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the backend stand-in and the player as Android would, and waits for background work. */
public final class PlayerRun {
    public static final String BASE = "http://localhost:8321";

    /**
     * Starts the stand-in. StreamResolver turns host links into https (the real hosts are HTTPS);
     * the stand-in speaks plain HTTP on its one port, so https://localhost goes to it over HTTP.
     * Tests reach nothing else.
     */
    public static void startBackend() {
        // The port is tried up to 181 times, one second apart (about three minutes), then the last
        // failure is thrown.
        for (int i = 0; ; i++) { // another build on this machine may hold the port for a while
            try { BackendStub.start(); break; } catch (RuntimeException busy) { if (i == 180) throw busy; }
            try { Thread.sleep(1000); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // The request log is emptied so that index-based checks see only the current run's
        // requests.
        BackendStub.clearRequests();
        try {
            // The factory can be set only once per JVM, and a second call throws an Error.
            // Returning null for other protocols keeps the JDK's own handlers.
            URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL u) throws IOException {
                    // Only localhost is served; any other host fails with an IOException.
                    if (!u.getHost().equals("localhost")) throw new IOException("no network in tests: " + u);
                    // Host, port and file (path plus query) are kept, and only the scheme changes
                    // to http.
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM
        }
    }

    /** The Intent the movie list sends: the movie and its servers as "SRC|link" pairs. */
    static Intent intent(String unid, String... servers) {
        ArrayList<String> src = new ArrayList<>(), link = new ArrayList<>();
        // The limit of 2 keeps a link containing "|" whole. An entry without "|" throws
        // ArrayIndexOutOfBoundsException.
        for (String s : servers) { String[] p = s.split("\\|", 2); src.add(p[0]); link.add(p[1]); }
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("unid", unid).putExtra("title", "Movie " + unid).putExtra("unthum", BASE + "/media/" + unid + ".jpg")
                .putExtra("descun", "About " + unid).putExtra("detum", "2019-03-02").putExtra("ratun", "7.8")
                .putExtra("contun", "HD").putExtra("yago", "2019").putExtra("src", src).putExtra("link", link)
                .putExtra("subs", new ArrayList<String>()).putExtra("subs_url", new ArrayList<String>());
    }

    static ActivityController<PlayerActivity> start(Intent intent) {
        startBackend();
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /**
     * Starts the player with playback held (its own playWhenReady off, as after a pause). Robolectric's
     * AudioTrack takes the stand-in's WAV at once, so a playing player may reach the end at any moment;
     * held, it stays open for the pickers and dialogs.
     */
    static PlayerActivity startHeld(Intent intent) {
        startBackend();
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).create();
        // The field is set between create() and start(), the steps setup() would otherwise run
        // without a pause.
        ReflectionHelpers.setField(c.get(), "playWhenReady", false);
        // Same order as setup(), minus the step just split off.
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Idles the main looper until done holds (the clock stands; background threads run meanwhile). */
    public static void await(BooleanSupplier done) {
        // At most 500 rounds with 10 ms sleeps, about 5 s plus idling. The clock never moves here.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // The condition is read once more so the message lists every request seen.
        assertTrue("timed out; requests " + BackendStub.requests(), done.getAsBoolean());
    }

    /** The first served request starting with prefix, after waiting for it. */
    public static String asked(String prefix) {
        // The first matching request wins, so later repeats do not change the result.
        await(() -> find(prefix) != null);
        return find(prefix);
    }

    static String find(String prefix) {
        for (String r : BackendStub.requests()) if (r.startsWith(prefix)) return r;
        return null;
    }

    /** Lets the clock run (playback, retries, delayed work) until done holds. */
    static void run(BooleanSupplier done) {
        // Each round moves the clock 100 ms, so up to 500 rounds covers about 50 s of clock.
        await(() -> { advance(100); return done.getAsBoolean(); });
    }

    /** Lets ms of the clock pass in steps, so that delayed work and playback move on. */
    static void advance(long ms) {
        // Steps are 50 ms and partial steps round up: advance(120) runs 3 steps, which is 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives background threads time to post their results.
            try { Thread.sleep(2); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static ArrayList<String> list(String... items) { return new ArrayList<>(Arrays.asList(items)); }
}
