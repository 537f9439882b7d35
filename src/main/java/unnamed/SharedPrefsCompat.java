/*
 * Static-only wrapper; the private constructor blocks instances, and apply hands the editor
 * straight to its own apply().
 */
package unnamed;

import android.content.SharedPreferences;

/** Writes preference edits in the background. */
public final class SharedPrefsCompat {
    private SharedPrefsCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
