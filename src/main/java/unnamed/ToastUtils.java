/*
 * Shows a toast through the application context, using the short duration by default. A null
 * context makes both overloads return without showing anything.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
