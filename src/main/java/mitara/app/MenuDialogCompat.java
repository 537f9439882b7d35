/*
 * Menu dialog subclass that shows an ActionMenu's rows by setting it as the list adapter.
 */
package mitara.app;

import android.content.Context;

/** The OS menu dialog as apps use it; see smartisan.widget.MenuDialog. */
public class MenuDialogCompat extends smartisan.widget.MenuDialog {

    public MenuDialogCompat(Context context) {
        super(context);
    }

    public void setActionMenu(ActionMenu menu) {
        setListAdapter(menu);
    }
}
