/*
 * Lazily created singleton whose isEnabled always reports true, whatever context is given.
 */
package unnamed;

import android.content.Context;

public class FeatureSwitch {
    private static FeatureSwitch instance;

    private FeatureSwitch() {
    }

    public static FeatureSwitch getInstance() {
        if (instance == null) {
            // Double-checked locking means only one instance is ever created.
            synchronized (FeatureSwitch.class) {
                if (instance == null) {
                    instance = new FeatureSwitch();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return true;
    }
}
