package com.symeza.squidcinemasmovies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

/** Test helper: waiting for AsyncTasks, and starting the app as the launcher does. */
public final class Run {

    /** Bounded poll: a little sleep for the background thread, then the main looper, until cond holds. */
    public static void until(BooleanSupplier cond) {
        // At most 200 rounds of 20 ms, so the test fails after about 4 s of real time if cond
        // never holds.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            try {
                // The sleep gives a real background thread time to finish before its posted answer
                // is run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs whatever the background thread posted, so cond can see the result.
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("waited in vain", cond.getAsBoolean());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh stand-in config and ad state, as at a process start. */
    public static void fresh() {
        BackendStub.start();
        BackendStub.resetConfig();
        BackendStub.clearRequests();
        // These statics outlive a single test, so each test starts with no loaded ads and a zero
        // count.
        MainActivity.admobInterstitial = null;
        MainActivity.applovinInterstitial = null;
        MainActivity.adCount = 0;
    }

    /** The launcher's start-up: gives the Intent of the MainActivity it opens (after the ad delay). */
    public static Intent startUp() {
        Robolectric.buildActivity(AdLoaderActivity.class).setup();
        until(() -> {
            // Each round moves the paused clock one second, so the launcher's ad delay runs out
            // without real waiting.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        // This call takes the Intent off the queue, so later checks see only newer starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Start-up, then the main screen it opens; agreed: the terms were accepted before. */
    public static MainActivity main(boolean agreed) {
        // Written before the start-up, so every screen started from here reads the chosen value.
        app().getSharedPreferences("prefs", 0).edit().putBoolean("agreed", agreed).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startUp()).setup().get();
        // Runs the main screen's posts for its first second before the test goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }
}
