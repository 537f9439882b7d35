/*
 * Decides once, at class initialization, whether PC mode applies on this device, and answers
 * display and context questions from that: each check taking a display id or context returns false
 * or null when it is off. isExtDisplayId is the shared gate; findPcDisplay, getPcDisplayById and
 * hasPcDisplay add a type check through isPcDisplayType, which alone ignores the mode, and
 * isPcContext unwraps a context to read its display id. getPcManager separately caches a binder
 * proxy to the "smt_pcm" service for callers such as VoiceCommandManager.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.pc.ISmtPCManager;
import android.view.Display;

import java.util.HashSet;
import java.util.Set;

public final class PcModeHelper {
    private static ISmtPCManager pcManager;
    /**
     * Read once at class load with default true; later property changes are not seen by this
     * field.
     */
    private static final boolean logEnabled = SystemProperties.getBoolean("smt.pc.log.enabled", true);
    public static final ComponentName setupWizardActivity = ComponentName.unflattenFromString("com.draberen.table.setupwizard/.WelcomeActivity");
    public static final ComponentName desktopActivity = ComponentName.unflattenFromString("com.mitara.desktop/.Desktop");
    public static final ComponentName virtualMouseActivity = new ComponentName("com.android.desktop.systemui", "com.android.desktop.systemui.mk.SmtVirtualMouseActivity");
    public static final ComponentName wechatEntryActivity = new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity");
    public static final ComponentName wechatShareActivity = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    /**
     * Computed once at class load: true when the extra-env property equals "_tnt" or the device
     * name is trident or ocean in any letter case; isPcModeEnabled returns this value, so later
     * property changes are not picked up.
     */
    private static final boolean tntDevice = "_tnt".equals(SystemProperties.get("ro.smartisan.extra_env", "")) || Build.DEVICE.equalsIgnoreCase("trident") || Build.DEVICE.equalsIgnoreCase("ocean");
    private static boolean debugFlag = false;
    /**
     * Read once at class load; 0 when the property is unset.
     */
    public static final int defaultTouchMode = SystemProperties.getInt("persist.sys.default_touch_mode", 0);
    public static final ComponentName[] searchActivities = {ComponentName.unflattenFromString("com.mitara.sara/com.mitara.sara.bubble.revone.GlobalSearchActivity")};
    public static final ComponentName[] desktopActivities = {desktopActivity, ComponentName.unflattenFromString("mitara/mitara.app.ResolverActivity"), ComponentName.unflattenFromString("mitara/mitara.app.ChooserActivity")};
    /**
     * Capacity 8 matches the eight ignored names added below.
     */
    private static final Set<String> ignoredPackages = new HashSet(8);
    /**
     * Capacity 10 matches the ten system names added below.
     */
    private static final Set<String> systemPackages = new HashSet(10);

    static {
        ignoredPackages.add("com.mitara.handinhand");
        ignoredPackages.add("com.mitara.compass");
        ignoredPackages.add("com.draberen.drivekit");
        ignoredPackages.add("com.android.server.telecom");
        ignoredPackages.add("com.android.incallui");
        ignoredPackages.add("com.mitara.powersaving.launcher");
        ignoredPackages.add("com.mitara.perspective");
        ignoredPackages.add("com.mitara.quicksearch");
        systemPackages.add("com.mitara.sidebar");
        systemPackages.add("android");
        systemPackages.add("com.android.bluetooth");
        systemPackages.add("com.android.phone");
        systemPackages.add("com.mitara.ideapills");
        systemPackages.add("android.process.acore");
        systemPackages.add("android.process.media");
        systemPackages.add("android.android.nfc");
        systemPackages.add("com.mitara.launcher");
        systemPackages.add("com.android.systemui");
    }

    public static final boolean isPcModeEnabled() {
        return tntDevice;
    }

    public static boolean isPcDisplayId(int displayId) {
        if (!isPcModeEnabled()) {
            return false;
        }
        // For example 10007 and 20000 pass while 10006 fails, so this is narrower than
        // isExtDisplayId, which accepts 10006 too.
        if (displayId >= 10007) {
            return true;
        }
        return false;
    }

    /**
     * Synchronizing on the class serializes first calls so only one lookup creates the proxy. If
     * the service is absent the binder is null, pcManager stays null and the next call retries; an
     * exception during lookup is swallowed the same way. Once set, the proxy is never cleared
     * here.
     */
    public static ISmtPCManager getPcManager() {
        synchronized (PcModeHelper.class) {
            if (pcManager == null) {
                try {
                    IBinder binder = ServiceManager.getService("smt_pcm");
                    if (binder != null) {
                        pcManager = ISmtPCManager.Stub.asInterface(binder);
                    }
                } catch (Exception e) {
                }
            }
            return pcManager;
        }
    }

    /**
     * Prefers the context's own display when it is external and of a PC type; otherwise asks
     * DisplayManager for all displays and walks them from the last index down, so if displays at
     * index 1 and 2 both qualify, index 2 is returned. Returns null when the display service is
     * missing, the list is empty, or nothing qualifies.
     */
    public static Display findPcDisplay(Context context) {
        Display d = context.getDisplay();
        if (d != null && isExtDisplayId(d.getDisplayId()) && isPcDisplayType(d.getType())) {
            return d;
        }
        // "display" is the value of Context.DISPLAY_SERVICE.
        DisplayManager dm = (DisplayManager) context.getSystemService("display");
        if (dm == null) {
            return null;
        }
        Display[] displays = dm.getDisplays();
        if (displays == null || displays.length <= 0) {
            return null;
        }
        for (int i = displays.length - 1; i >= 0; i--) {
            if (isExtDisplayId(displays[i].getDisplayId()) && isPcDisplayType(displays[i].getType())) {
                return displays[i];
            }
        }
        return null;
    }

    public static Display getPcDisplayById(Context context, int displayId) {
        Display d = null;
        // A null context or a non-external id returns before any service lookup, which covers
        // every id when PC mode is off.
        if (context == null || !isExtDisplayId(displayId)) {
            return null;
        }
        DisplayManager dm = (DisplayManager) context.getSystemService("display");
        if (dm == null) {
            return null;
        }
        Display d2 = dm.getDisplay(displayId);
        if (d2 == null || !isPcDisplayType(d2.getType())) {
            // d is never assigned, so this returns null when the id has no display or its type
            // fails isPcDisplayType.
            return d;
        }
        return d2;
    }

    public static final boolean isExtDisplayId(int displayId) {
        // Android uses -1 for an invalid display and 0 for the default built-in display, so both
        // are excluded; with PC mode on, id 1 or 10007 counts as external.
        if (isPcModeEnabled() && displayId != -1 && displayId != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isPcContext(Context ctx) {
        if (ctx == null || !isPcModeEnabled()) {
            return false;
        }
        // unwrap context wrappers down to the base context
        Context base = ctx;
        while (base instanceof ContextWrapper) {
            Context lastBase = base;
            base = ((ContextWrapper) base).getBaseContext();
            // Stops on a null base or a wrapper whose base is itself, which would otherwise loop
            // forever; only a self-reference against the immediately previous context is caught. A
            // null base then fails the ContextImpl test below and yields false.
            if (base == null || base == lastBase) {
                break;
            }
        }
        // Only a ContextImpl supplies the display id read here; any other non-wrapper context
        // returns false.
        if (base instanceof ContextImpl) {
            return isExtDisplayId(((ContextImpl) base).getDisplayId());
        }
        return false;
    }

    public static final boolean isPcDisplayType(int type) {
        // Type 2 passes on every build; type 4 passes only when Build.TYPE is not "user", for
        // example on a "userdebug" build. Any other type fails, and PC mode is not consulted.
        if (type == 2 || (type == 4 && !"user".equals(Build.TYPE))) {
            return true;
        }
        return false;
    }

    public static final boolean hasPcDisplay(Context ctx, int displayId) {
        // Same result as getPcDisplayById(ctx, displayId) != null, so false whenever PC mode is
        // off, the id is -1 or 0, or the display is missing or of another type.
        if (getPcDisplayById(ctx, displayId) != null) {
            return true;
        }
        return false;
    }
}
