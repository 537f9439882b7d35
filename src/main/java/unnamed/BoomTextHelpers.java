/*
 * Holds a BoomTextHelper variant whose bindTo and startBoomText are empty. Using it therefore
 * binds no callback to views and never starts the activity that the base class would launch.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class BoomTextHelpers {

    public static class DefaultBoomTextHelper extends BoomTextLauncher.BoomTextHelper {

        public DefaultBoomTextHelper(Context context) {
            super(context);
        }

        @Override
        public void bindTo(View v, BoomTextLauncher.BoomTextCallback callback) {
            // do nothing
        }

        @Override
        public void startBoomText(boolean showAllText, boolean editable, boolean autoEdit, Converter support, int x, int y, int index, String text) {
            // do nothing
        }
    }
}
