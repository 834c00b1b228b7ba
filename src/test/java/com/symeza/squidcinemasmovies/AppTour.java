/*
 * Walks the app end to end under Robolectric with native graphics: the launcher, the terms dialog
 * if it shows, the main screen, the first card opened into PlayerActivity, and playback until it
 * ends. Each stage is reached by polling through next, which repeats a step up to 100 times;
 * settle sleeps 100 ms of real time so the backend and background threads can answer, then
 * advances the main looper 200 ms. At every stage show prints the visible texts and capture writes
 * a numbered PNG. tour stops the backend at the end only if it started it itself.
 */
package com.symeza.squidcinemasmovies;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStub;

/**
 * Starts the app as its users do, with the backend stand-in on this machine: the launcher screen,
 * the main screen with its tabs, a movie opened from its card into the player, played to its end. It
 * prints what each screen shows and writes a PNG of it under target/screens. Not a test (its name
 * matches no test pattern): README's run command starts it with -Dtest=AppTour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppTour {

    /**
     * A relative path, so the pictures land under the directory the run starts from.
     */
    private final File screens = new File("target/screens");
    /**
     * Incremented before each use, so the first picture is numbered 01.
     */
    private int shot;

    @Test
    public void tour() throws IOException {
        boolean started = startBackend();
        try {
            walk();
        } finally {
            if (started) {
                BackendStub.stop();
            }
        }
    }

    private void walk() throws IOException {
        screens.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent starts the first screen as tapping the app's icon would.
        ActivityController<AdLoaderActivity> loader = Robolectric.buildActivity(AdLoaderActivity.class, launcher).setup();
        show("start-up", loader.get());
        // Each poll advances the looper 500 ms, so the start-up screen gets up to 50 s of looper
        // time to start the main screen.
        Intent mainIntent = next(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(loader.get()).getNextStartedActivity();
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        settle();
        // The latest dialog may already be closed or may belong to an earlier screen, so it is
        // treated as the terms only while it is showing.
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            show("terms", terms);
            System.out.println("  tap: accept");
            terms.findViewById(R.id.bt_accept).performClick();
            settle();
        }
        RecyclerView list = next(() -> {
            settle();
            // The pager keeps neighbouring tabs' lists attached, so the search has to pick the one
            // that is actually on screen.
            RecyclerView shown = visibleList(main.getWindow().getDecorView());
            return shown != null && shown.getChildCount() > 0 ? shown : null;
        });
        System.out.println("  bar title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabNames.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("  tabs: " + tabNames);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  card: " + texts(list.getChildAt(i)));
        }
        show("main", main);

        View card = list.getChildAt(0);
        System.out.println("  tap: card " + texts(card));
        card.performClick();
        Intent playerIntent = next(() -> {
            settle();
            return shadowOf(main).getNextStartedActivity();
        });
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, playerIntent).setup().get();
        settle();
        System.out.println("  servers: " + playerIntent.getStringArrayListExtra("src") + " " + playerIntent.getStringArrayListExtra("link"));
        show("player", player);
        // the package-name check has the screens finishing from the start, so isFinishing() tells
        // nothing: wait for the player's listener to get ExoPlayer's ended state (its state-4
        // branch logs "player tutup") and for the app to release the ExoPlayer
        String ended = next(() -> {
            settle();
            // Every log entry with tag "exo" is scanned on each poll, and the ended message counts
            // only once the private player field has also been released to null.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("exo")) {
                if (item.msg.equals("onPlayerStateChanged: player tutup")
                        && ReflectionHelpers.getField(player, "player") == null) {
                    return item.msg;
                }
            }
            return null;
        });
        System.out.println("  the player's ExoPlayer reached its ended state (its listener logged \"" + ended
                + "\") and the app released it; the player asked the backend for:");
        for (String request : BackendStub.requests()) {
            // Only the player's requests are printed: server list, media and counter.
            if (request.startsWith("/servers.php") || request.startsWith("/media/") || request.startsWith("/counter.php")) {
                System.out.println("    " + request);
            }
        }
        show("main again", main);
    }

    /** Starts the stand-in unless one already serves its port (then it is left as it is). */
    private static boolean startBackend() {
        // BackendStub.start throws a RuntimeException when its port is already in use, which is
        // taken to mean a backend is already running there.
        try {
            BackendStub.start();
            return true;
        } catch (RuntimeException alreadyRunning) {
            System.out.println("(using the backend stand-in already on port " + BackendStub.PORT + ")");
            return false;
        }
    }

    private static void settle() {
        try {
            // A real sleep is needed because the backend answers on other threads, which idling
            // the looper cannot speed up.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static <T> T next(Supplier<T> step) {
        // With settle inside a step, the 100 tries amount to about 10 s of real time and 20 s of
        // looper time before giving up.
        for (int i = 0; i < 100; i++) {
            T result = step.get();
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("the app did not get there");
    }

    private static RecyclerView visibleList(View view) {
        // isShown also checks every ancestor, so a visible view inside a hidden parent is skipped.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        // getGlobalVisibleRect is false for a list laid out off screen, such as a neighbouring
        // tab's page.
        if (view instanceof RecyclerView && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = visibleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees in a view: every shown TextView's (buttons included). */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Style blocks go first, then each tag becomes a space and runs of whitespace
            // collapse; for example "<p>Hi<br>there</p>" reads "Hi there".
            out.add(page.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        // Empty texts and views clipped off screen are left out, and newlines become spaces so
        // each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Ends the view animations (the list's layout animation), as time would. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void show(String name, Activity activity) throws IOException {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        capture(name, activity.getWindow().getDecorView());
    }

    private void show(String name, Dialog dialog) throws IOException {
        System.out.println("== " + name + ": " + texts(dialog.getWindow().getDecorView()));
        capture(name, dialog.getWindow().getDecorView());
    }

    private void capture(String name, View root) throws IOException {
        System.out.println("  shows: " + texts(root));
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1 by 1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // the first draw starts the list's layout animation; the picture shows where it ends
        root.draw(new Canvas(bitmap));
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        // shot 3 with the name "main again" gives 03-main-again.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
