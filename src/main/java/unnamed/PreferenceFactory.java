/*
 * Lets the host supply the preferences that the settings storage reads, given the file name, the
 * mode and the crossProcess flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Supplies the SharedPreferences the settings storage uses, instead of the context's own.
 */
public interface PreferenceFactory {
    SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean crossProcess);
}
