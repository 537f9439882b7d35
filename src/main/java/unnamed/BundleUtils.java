/*
 * Bundle helpers that tolerate null. The put methods create a Bundle when given null and return
 * it, so calls can be chained.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

public class BundleUtils {

    public static <T extends Parcelable> Bundle putParcelable(Bundle bundle, T parcelable) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The key is the runtime class name, so getParcelable finds the value only when asked with
        // that exact class. A null parcelable throws on getClass.
        bundle.putParcelable(parcelable.getClass().getName(), parcelable);
        return bundle;
    }

    public static Bundle putInt(Bundle bundle, String key, int value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(key, value);
        return bundle;
    }

    public static Bundle putString(Bundle bundle, String key, String value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(key, value);
        return bundle;
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, Class<T> classType) {
        try {
            if (bundle != null) {
                return bundle.getParcelable(classType.getName());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    public static int getInt(Bundle bundle, String key) {
        // A null bundle gives -1, but a missing key gives Bundle's default of 0.
        return bundle == null ? -1 : bundle.getInt(key);
    }
}
