// Stand-in for the vendor OS API mitara.api.ToastSmt (OS SDK, not in any registry): a toast of a
// given window type. Here a plain toast. Only the members the tree calls.
package mitara.api;

import android.content.Context;
import android.widget.Toast;

public class ToastSmt {
    private static final ToastSmt INSTANCE = new ToastSmt();

    public static ToastSmt getInstance() {
        return INSTANCE;
    }

    public Toast makeText(Context context, CharSequence text, int duration, int windowType) {
        return Toast.makeText(context, text, duration);
    }
}
