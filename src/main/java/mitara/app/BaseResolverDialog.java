/*
 * Dialog base that makes subclasses refresh their content right before each show.
 */
package mitara.app;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the OS app chooser dialogs: the subclass fills its content in onPrepareContent(), which
 * runs right before the dialog shows.
 */
public abstract class BaseResolverDialog extends Dialog {

    public BaseResolverDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Loads or refreshes the targets shown; called before every show. */
    protected abstract void onPrepareContent();

    @Override
    public void show() {
        // Content is prepared before super.show(), so the window first appears with current
        // targets and every reshow reloads them.
        onPrepareContent();
        super.show();
    }
}
