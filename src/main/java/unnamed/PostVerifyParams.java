/*
 * Verify parameters that load no page, so the url is null and the int is 0.
 */
package unnamed;

import android.app.Activity;

/** A twice verification done without a page: the app's VerifyHandler sends it by POST. */
public class PostVerifyParams extends VerifyParams {
    public PostVerifyParams(Activity activity) {
        super(activity, 0, null);
    }
}
