/*
 * Supplies a string identifier computed from an Android Context.
 */
package unnamed;

import android.content.Context;

public interface IdProvider {
    String provideId(Context context);
}
