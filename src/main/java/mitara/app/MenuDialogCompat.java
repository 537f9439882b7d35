package mitara.app;

import android.content.Context;
import android.view.View;

/** The OS menu dialog as apps use it; see smartisan.widget.MenuDialog. */
public class MenuDialogCompat extends smartisan.widget.MenuDialog {

    public MenuDialogCompat(Context context) {
        super(context);
    }

    public void setActionMenu(ActionMenu menu) {
        setListAdapter(menu);
    }

    /** Obfuscated name callers use for {@link #setPositiveRedButton(int, View.OnClickListener)}. */
    public void O00000Oo(int textId, View.OnClickListener listener) {
        setPositiveRedButton(textId, listener);
    }

    /** Obfuscated name callers use for {@link #setNegativeButton(int, View.OnClickListener)}. */
    public void O000000o(int textId, View.OnClickListener listener) {
        setNegativeButton(textId, listener);
    }
}
