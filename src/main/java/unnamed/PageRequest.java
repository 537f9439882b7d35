/*
 * Describes a further page opened from the captcha page; the activity starts null, the int starts
 * as 0, and only the url is given.
 */
package unnamed;

/**
 * A page the captcha page asks to open (a further verify step) in a dialog of its own; VerifyManager
 * sets the activity it shows over.
 */
public class PageRequest extends VerifyParams {
    public PageRequest(String url) {
        super(null, 0, url);
    }

    /** Spinner while the page loads. */
    public void setFlagOne(boolean loading) {
        this.loading = loading;
    }

    /** Dark mask behind the page once loaded. */
    public void setFlagTwo(boolean loadingBackground) {
        this.loadingBackground = loadingBackground;
    }

    public void setCancelable(boolean cancelable) {
        // Cancelable here means only closing on a touch outside the dialog.
        this.canceledOnTouchOutside = cancelable;
    }
}
