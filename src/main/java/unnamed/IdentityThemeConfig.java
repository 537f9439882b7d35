/*
 * Immutable wrapper around one style given at construction; the style stays mutable, so later
 * edits to its fields are seen through getDialogStyle.
 */
package unnamed;

/** The app's look for the captcha SDK's identity-verify dialog (BdTuringConfig). */
public class IdentityThemeConfig {
    private final IdentityDialogStyle dialogStyle;

    public IdentityThemeConfig(IdentityDialogStyle dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    public IdentityDialogStyle getDialogStyle() {
        return dialogStyle;
    }
}
