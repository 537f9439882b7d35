/*
 * Holds fixed tables indexed by an operation code from 0 to 29: short names, "android:" strings,
 * permissions, default modes and visibility flags. The static initializer first picks which
 * default-mode table is active, then checks that every table has exactly 30 entries. After that it
 * builds reverse maps from name or string back to code, and from mode name to a mode code. OpEntry
 * and PackageOps carry one operation's state, and a package's list of such states, across a
 * Parcel. stopWatchingMode hands the removal of a registered watcher to the remote service.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.ArrayMap;

import com.android.internal.app.ISmtOpsCallback;
import com.android.internal.app.ISmtOpsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmtOpsManager {
    /**
     * Visibility per op code: entries 25 to 27 (notify_screen_on, notify_top, notify_led) are
     * false and every other entry is true.
     */
    private static boolean[] opVisible = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, false, true, true};
    /**
     * Short op names indexed by op code; for example opNames[15] is "location", and opNameToCode
     * maps "location" back to 15.
     */
    private static final String[] opNames = new String[]{"call_phone", "read_contacts", "write_contacts", "read_call_log", "write_call_log", "send_sms", "read_sms", "write_sms", "send_mms", "read_mms", "write_mms", "data_connect_change", "wifi_change", "bluetooth_change", "nfc_change", "location", "net_mobile", "net_wifi", "record_audio", "camera", "project_media", "boot_completed", "system_alert_window", "kill_bg_proc", "write_bookmark", "notify_screen_on", "notify_top", "notify_led", "third_party_bootable", "show_on_keyguard"};
    /**
     * Default mode per op code, each value between -1 and 1: ops 16 and 17 default to 0, ops 21 to
     * 23 and 25 to 29 to 1, and the rest to -1.
     */
    private static final int[] defaultModes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1, 1, 1, 1, -1, 1, 1, 1, 1, 1};
    /**
     * Alternative table used when the build operator property matches; it holds the same values as
     * defaultModes.
     */
    private static final int[] defaultModesCmcc = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1, 1, 1, 1, -1, 1, 1, 1, 1, 1};
    /**
     * Filled in the static block with each mode name's index minus one as its code.
     */
    private static HashMap<String, Integer> modeNameToCode = new HashMap();
    private static final String[] modeNames = new String[]{"invalid", "allowed", "ignored", "ask", "during_use"};
    private static HashMap<String, Integer> opNameToCode = new HashMap();
    /**
     * Permission per op code: null for ops 20, 21 and 25 to 29, and the MMS ops 8 to 10 reuse the
     * permissions of the SMS ops 5 to 7.
     */
    private static final String[] opPermissions = new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.WRITE_SMS", "android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.WRITE_SMS", "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.BLUETOOTH_ADMIN", "android.permission.NFC", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.INTERNET", "android.permission.INTERNET", "android.permission.RECORD_AUDIO", "android.permission.CAMERA", null, null, "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.KILL_BACKGROUND_PROCESSES", "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS", null, null, null, null, null};
    /**
     * Duplicate strings map to the last index.
     */
    private static final String[] opStrings = new String[]{"android:call_phone", "android:read_contacts", "android:write_contacts", "android:read_call_log", "android:write_call_log", "android:send_sms", "android:read_sms", "android:write_sms", "android:send_mms", "android:read_mms", "android:write_mms", "android:data_connect_change", "android:wifi_change", "android:bluetooth_change", "android:nfc_change", "android:location", "android:net_mobile", "android:net_wifi", "android:record_audio", "android:camera", "android:project_media", "android:boot_completed", "android:system_alert_window", "android:kill_bg_proc", "android:write_bookmark", "android:op_notify_screen_on", "android:op_notify_top", "android:op_notify_led", "android:third_party_bootable", "android:show_on_keyguard"};
    /**
     * Reverse of opStrings, built in the static block; all 30 strings are distinct, so each maps
     * to its own index.
     */
    private static HashMap<String, Integer> opStringToCode = new HashMap();
    /**
     * Read once when the class loads, from the ro.build.operator system property; it decides which
     * default table becomes activeDefaultModes.
     */
    private static boolean isCmcc = "cmcc".equals(SystemProperties.get("ro.build.operator"));
    private static int[] activeDefaultModes = null;
    /**
     * Maps each caller-side ModeWatcher to the remote callback registered for it; stopWatchingMode
     * also locks on this map.
     */
    ArrayMap<ModeWatcher, ISmtOpsCallback> callbacks;
    ISmtOpsService service;

    /**
     * Empty type whose instances serve only as keys into callbacks.
     */
    public interface ModeWatcher {
    }

    static {
        int i;
        // The table choice has to come before the length checks, because one of them reads
        // activeDefaultModes.
        if (isCmcc) {
            activeDefaultModes = defaultModesCmcc;
        } else {
            activeDefaultModes = defaultModes;
        }
        // Every table is indexed by op code, so each must hold exactly 30 entries; a mismatch
        // throws from the static initializer, and the class then fails to load with
        // ExceptionInInitializerError.
        if (opStrings.length != 30) {
            throw new IllegalStateException("sOpToString length " + opStrings.length + " should be 30");
        } else if (opNames.length != 30) {
            throw new IllegalStateException("sOpNames length " + opNames.length + " should be 30");
        } else if (opPermissions.length != 30) {
            throw new IllegalStateException("sOpPerms length " + opPermissions.length + " should be 30");
        } else if (activeDefaultModes.length != 30) {
            throw new IllegalStateException("sOpDefaultMode length " + activeDefaultModes.length + " should be 30");
        } else if (opVisible.length != 30) {
            throw new IllegalStateException("sOpVisible length " + opVisible.length + " should be 30");
        } else if (modeNames.length != 5) {
            throw new IllegalStateException("sModeNames length " + modeNames.length + " shoud be 5");
        } else {
            for (i = 0; i < 30; i++) {
                if (opStrings[i] != null) {
                    opStringToCode.put(opStrings[i], Integer.valueOf(i));
                }
            }
            for (i = 0; i < 30; i++) {
                if (opNames[i] != null) {
                    opNameToCode.put(opNames[i], Integer.valueOf(i));
                }
            }
            for (i = 0; i < 5; i++) {
                if (modeNames[i] != null) {
                    // Codes are shifted down by one: "invalid" becomes -1, "allowed" 0, "ignored"
                    // 1, "ask" 2 and "during_use" 3.
                    modeNameToCode.put(modeNames[i], Integer.valueOf(i - 1));
                }
            }
        }
    }

    /**
     * Looks up the remote callback for the watcher while holding the callbacks lock and asks the
     * service to stop it. A watcher with no entry does nothing, and a RemoteException is
     * swallowed.
     */
    void stopWatchingMode(ModeWatcher callback) {
        synchronized (this.callbacks) {
            ISmtOpsCallback cb = this.callbacks.get(callback);
            if (cb != null) {
                try {
                    this.service.stopWatchingMode(cb);
                } catch (RemoteException remoteException) {
                }
            }
        }
    }

    /**
     * One operation's state as carried across a Parcel; all fields are final and are set only by
     * the Parcel constructor.
     */
    public static class OpEntry implements Parcelable {
        public static final Creator<OpEntry> CREATOR = new Creator<OpEntry>() {
            public OpEntry createFromParcel(Parcel source) {
                return new OpEntry(source);
            }

            public OpEntry[] newArray(int size) {
                return new OpEntry[size];
            }
        };
        private final int mode;
        private final long time;
        private final long duration;
        private final int flags;
        private final int opCode;

        public int describeContents() {
            return 0;
        }

        /**
         * The field order written here is opCode, mode, time, duration, flags; the Parcel
         * constructor reads in that same order, so any change has to be made in both places.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.opCode);
            dest.writeInt(this.mode);
            dest.writeLong(this.time);
            dest.writeLong(this.duration);
            dest.writeInt(this.flags);
        }

        OpEntry(Parcel source) {
            this.opCode = source.readInt();
            this.mode = source.readInt();
            this.time = source.readLong();
            this.duration = source.readLong();
            this.flags = source.readInt();
        }
    }

    /**
     * A package name and uid with the list of OpEntry records that belong to them.
     */
    public static class PackageOps implements Parcelable {
        public static final Creator<PackageOps> CREATOR = new Creator<PackageOps>() {
            public PackageOps createFromParcel(Parcel source) {
                return new PackageOps(source);
            }

            public PackageOps[] newArray(int size) {
                return new PackageOps[size];
            }
        };
        private final List<OpEntry> entries;
        private final String packageName;
        private final int uid;

        public int describeContents() {
            return 0;
        }

        /**
         * Layout: package name, uid, entry count, then each entry inline; an empty list writes a
         * count of 0 and nothing after it.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.packageName);
            dest.writeInt(this.uid);
            dest.writeInt(this.entries.size());
            for (int i = 0; i < this.entries.size(); i++) {
                this.entries.get(i).writeToParcel(dest, flags);
            }
        }

        /**
         * Reads the count N, then decodes exactly N entries through OpEntry.CREATOR, each one
         * starting where the previous one ended. A new list is always created, so entries is never
         * null.
         */
        PackageOps(Parcel source) {
            this.packageName = source.readString();
            this.uid = source.readInt();
            this.entries = new ArrayList();
            int N = source.readInt();
            for (int i = 0; i < N; i++) {
                this.entries.add(OpEntry.CREATOR.createFromParcel(source));
            }
        }
    }
}
