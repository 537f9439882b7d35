/*
 * One transformation in BundleChain; it returns the Bundle that the next step receives.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public interface BundleStep {
    Bundle process(Bundle data, Context context);
}
