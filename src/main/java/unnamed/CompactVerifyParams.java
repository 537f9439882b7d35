/*
 * Fixes the VerifyParams int argument at 0 and takes only the activity and URL.
 */
package unnamed;

import android.app.Activity;

/** A twice-verify page shown in the compact bottom sheet of TwiceVerifyWebActivity. */
public class CompactVerifyParams extends VerifyParams {
    public CompactVerifyParams(Activity activity, String url) {
        super(activity, 0, url);
    }
}
