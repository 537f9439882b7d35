/*
 * Passes the activity, 0 and null to VerifyParams; nothing else differs from its parent.
 */
package unnamed;

import android.app.Activity;

/** A twice verification done without a page: the app's VerifyHandler sends it by GET. */
public class GetVerifyParams extends VerifyParams {
    public GetVerifyParams(Activity activity) {
        super(activity, 0, null);
    }
}
