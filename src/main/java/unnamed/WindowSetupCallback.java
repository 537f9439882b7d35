/*
 * Declares one callback that receives a Window to set up.
 */
package unnamed;

import android.view.Window;

public interface WindowSetupCallback {
    void onWindowSetup(Window window);
}
