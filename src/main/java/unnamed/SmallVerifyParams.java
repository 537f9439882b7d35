/*
 * Differs from StandardVerifyParams only by its class, since both pass 0 and the url to
 * VerifyParams.
 */
package unnamed;

import android.app.Activity;

/** A twice-verify page shown in the small bottom sheet of TwiceVerifyWebActivity. */
public class SmallVerifyParams extends VerifyParams {
    public SmallVerifyParams(Activity activity, String url) {
        super(activity, 0, url);
    }
}
