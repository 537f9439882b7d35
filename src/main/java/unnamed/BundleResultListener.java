/*
 * Lifecycle-bound observer that receives a result Bundle through onResult.
 */
package unnamed;

import android.os.Bundle;

import com.mitara.notes.lifecycle.LifecycleObserver;

public interface BundleResultListener extends LifecycleObserver {

    void onResult(Bundle result);
}
