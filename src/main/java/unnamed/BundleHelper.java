/*
 * Static Bundle helpers: the put methods create a Bundle when given null and return the one they
 * wrote, so callers must keep the return value; parcels always go under "version".
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

/** Null-tolerant Bundle building for the updater's request/confirm exchange. */
public class BundleHelper {

    public static Bundle putString(Bundle bundle, String key, String value) {
        Bundle b = bundle != null ? bundle : new Bundle();
        b.putString(key, value);
        return b;
    }

    public static Bundle putInt(Bundle bundle, String key, int value) {
        Bundle b = bundle != null ? bundle : new Bundle();
        b.putInt(key, value);
        return b;
    }

    public static String getString(Bundle bundle, String key) {
        return bundle.getString(key);
    }

    public static int getInt(Bundle bundle, String key) {
        // Expects a non-null bundle; an absent key reads as 0.
        return bundle.getInt(key);
    }

    public static Bundle putVersion(Bundle bundle, Parcelable version) {
        Bundle b = bundle != null ? bundle : new Bundle();
        b.putParcelable("version", version);
        return b;
    }

    public static <T extends Parcelable> T toObject(Bundle bundle, Class<T> type) {
        // The class loader is set first so a Parcelable of an app class can be unmarshalled; a
        // missing or differently typed value gives null.
        bundle.setClassLoader(type.getClassLoader());
        Parcelable value = bundle.getParcelable("version");
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
