/*
 * Holds a single theme resource id, public and final, set once at construction.
 */
package unnamed;

/**
 * Look of the identity verification dialog: the theme it is shown with.
 */
public class IdentityVerifyExtra {
    public final int themeResId;

    public IdentityVerifyExtra(int themeResId) {
        this.themeResId = themeResId;
    }
}
