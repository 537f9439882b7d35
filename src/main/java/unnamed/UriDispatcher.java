/*
 * A DispatchBase variant that turns a Uri into its plain string form and reports dispatch as
 * turned off.
 */
package unnamed;

import android.net.Uri;

public class UriDispatcher extends DispatchBase {
    @Override
    public String toUrlString(Uri uri) {
        return uri.toString();
    }

    @Override
    public boolean isDispatchEnabled() {
        return false;
    }

    /**
     * It is built with the UNKNOWN dispatch strategy.
     */
    public UriDispatcher() {
        super(DispatchStrategy.UNKNOWN_DISPATCH_STRATEGY);
    }
}
