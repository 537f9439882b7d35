/*
 * Holds fixed component names for desktop-mode activities plus two package-name sets, all created
 * once when the class initializes. Static initializers run in source order, so both sets exist
 * before the static block fills them with seven ignored and nine system package names.
 */
package android.app;

import android.content.ComponentName;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DesktopConfig {
    /**
     * unflattenFromString splits at the slash and expands a class name that starts with a dot by
     * prefixing the package, so ".WelcomeActivity" becomes the setup-wizard package name followed
     * by ".WelcomeActivity"; a string with no slash would give null.
     */
    public static final ComponentName setupWizardActivity = ComponentName.unflattenFromString("com.draberen.table.setupwizard/.WelcomeActivity");
    public static final ComponentName desktopActivity = ComponentName.unflattenFromString("com.mitara.desktop/.Desktop");
    /**
     * The two-argument constructor takes the class name literally, so it must already be fully
     * qualified.
     */
    public static final ComponentName virtualMouseActivity = new ComponentName("com.android.desktop.systemui", "com.android.desktop.systemui.mk.SmtVirtualMouseActivity");
    private static boolean debugFlag = false;
    public static final ComponentName[] searchActivities = {ComponentName.unflattenFromString("com.mitara.sara/com.mitara.sara.bubble.revone.GlobalSearchActivity")};
    /**
     * desktopActivity must stay declared above this line, because Java rejects a forward reference
     * to a static field by simple name inside a static initializer.
     */
    public static final ComponentName[] desktopActivities = {desktopActivity, ComponentName.unflattenFromString("mitara/mitara.app.ResolverActivity"), ComponentName.unflattenFromString("mitara/mitara.app.ChooserActivity")};
    /**
     * Initial capacity 7 matches the seven adds below; it is only a sizing hint, so adding more
     * names still works.
     */
    private static final Set<String> ignoredPackages = new HashSet(7);
    private static final Set<String> systemPackages = new HashSet(9);

    static {
        ignoredPackages.add("com.mitara.handinhand");
        ignoredPackages.add("com.mitara.compass");
        ignoredPackages.add("com.draberen.drivekit");
        ignoredPackages.add("com.android.server.telecom");
        ignoredPackages.add("com.android.incallui");
        ignoredPackages.add("com.android.systemui");
        ignoredPackages.add("com.mitara.powersaving.launcher");
        systemPackages.add("com.mitara.sidebar");
        systemPackages.add("android");
        systemPackages.add("com.android.bluetooth");
        systemPackages.add("com.android.phone");
        systemPackages.add("com.mitara.ideapills");
        systemPackages.add("android.process.acore");
        systemPackages.add("android.process.media");
        systemPackages.add("android.android.nfc");
        systemPackages.add("com.mitara.launcher");
    }

    public static void updatePackageList(List<String> list) {
    }
}
