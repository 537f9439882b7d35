/*
 * One predicate on a Context; returning true lets the guarded action proceed.
 */
package unnamed;

import android.content.Context;

/**
 * Decides, for the app context, whether AuthGate lets an action through.
 */
public interface AuthChecker {
    boolean test(Context context);
}
