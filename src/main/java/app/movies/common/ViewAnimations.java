/*
 * Static helpers that show, hide and rotate views with 200 ms animations; showIn starts from full
 * transparency and fades to opaque.
 */
package app.movies.common;

import android.view.View;

/** The FAB menu's rows and button. */
public class ViewAnimations {

    public static void init(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(200);
    }

    public static void showOut(View view) {
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }

    /**
     * Returns its argument, so the caller can store the new state in one assignment.
     */
    public static boolean rotateFab(View view, boolean rotate) {
        view.animate().rotation(rotate ? 135f : 0f).setDuration(200);
        return rotate;
    }
}
