package app.probe;

import android.content.Context;

/**
 * Stand-in for the security SDK's (app.probe, native, no public artifact) holder of the app context.
 */
public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
