/*
 * Runs a Bundle through a list of BundleStep objects in order, passing the shared Context to each
 * one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BundleChain {
    private List<BundleStep> steps = new ArrayList<BundleStep>();
    private Context context;

    public BundleChain(Context context) {
        this.context = context;
    }

    /**
     * Each step receives the previous step's result; with no steps, the input comes back
     * unchanged.
     */
    public Bundle applySteps(Bundle bundle) {
        Bundle newBundle = bundle;
        for (BundleStep step : steps) {
            newBundle = step.process(newBundle, context);
        }
        return newBundle;
    }
}
