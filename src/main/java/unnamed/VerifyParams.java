/*
 * Holds one verification request: a fixed type, url and dialog id, a replaceable activity, and
 * display flags whose defaults subclasses may change through the protected fields.
 */
package unnamed;

import android.app.Activity;

/**
 * One verification to show: the activity it shows over, the verify type and the page URL, and how
 * the dialog looks (full window, loading spinner, mask, touch-outside cancel).
 */
public class VerifyParams {
    /**
     * Shared across all instances and only incremented, so the first object gets id 1, the next 2,
     * and so on.
     */
    private static int nextDialogId;

    private Activity activity;
    private final int verifyType;
    private final String url;
    private final int dialogId = ++nextDialogId;
    /**
     * Outside-touch cancel and loading default to true; full window and loading background default
     * to false.
     */
    protected boolean canceledOnTouchOutside = true;
    protected boolean fullWindow;
    protected boolean loading = true;
    protected boolean loadingBackground;

    public VerifyParams(Activity activity, int verifyType, String url) {
        this.activity = activity;
        this.verifyType = verifyType;
        this.url = url;
    }

    /**
     * Moves the verification to another activity; getContext and getActivity then both return the
     * new one.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public String getUrl() {
        return url;
    }

    public int getDialogId() {
        return dialogId;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public boolean isFullWindow() {
        return fullWindow;
    }

    public boolean needsLoading() {
        return loading;
    }

    public boolean isLoadingBackground() {
        return loadingBackground;
    }

    /** How many touch events the dialog records for the page's risk check. */
    public int getEventSink() {
        return 0;
    }
}
