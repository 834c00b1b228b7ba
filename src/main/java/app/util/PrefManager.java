/*
 * Wraps the private "prefs" SharedPreferences file. putString writes with apply, so the value is
 * visible at once but is saved to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's "prefs" settings file. */
public class PrefManager {
    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
