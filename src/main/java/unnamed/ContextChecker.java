/*
 * Defines a single test that accepts or rejects an Android Context.
 */
package unnamed;

import android.content.Context;

public interface ContextChecker {
    boolean test(Context context);
}
