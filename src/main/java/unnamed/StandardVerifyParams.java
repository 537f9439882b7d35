/*
 * Differs from SmallVerifyParams only by its class, since both pass 0 and the url to VerifyParams.
 */
package unnamed;

import android.app.Activity;

/** A twice-verify page shown in the standard bottom sheet of TwiceVerifyWebActivity. */
public class StandardVerifyParams extends VerifyParams {
    public StandardVerifyParams(Activity activity, String url) {
        super(activity, 0, url);
    }
}
