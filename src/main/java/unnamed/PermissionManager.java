/*
 * Decides whether the app holds a permission, and keeps a static map from permission names to
 * description string resources. At construction it collects, by reflection, every permission name
 * the platform's Manifest.permission declares. hasPermission consults the system check but treats
 * any name outside that set as granted, and on MIUI it first requires AppOpsPermissionChecker to
 * pass. getInstance lazily creates one shared instance.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bytedance.common.utility.MiuiUtils;
import com.bytedance.components.permissions_manager.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionManager {
    private static volatile int flags;
    private static final String TAG;
    private static PermissionManager instance;
    private static Map<String, Integer> permissionDescriptions;
    private final List<Object> listeners;
    private final Set<String> manifestPermissions;
    private final Set<String> requestedPermissions;
    private final List<WeakReference<Object>> weakListenerList;
    private final List<WeakReference<Object>> weakListeners;

    static {
        // Which description strings are used depends on isFlagSet, read once when the class loads.
        TAG = "abx";
        PermissionManager.permissionDescriptions = new HashMap<String, Integer>();
        int location_permission;
        int external_storage_permission;
        // With the flag set, coarse location and storage use one pair of strings and the two
        // calendar permissions are added; otherwise another pair is used and fine location, audio
        // and phone state are added.
        if(PermissionManager.isFlagSet()) {
            location_permission = R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION;
            external_storage_permission = R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE_SPACE;
            PermissionManager.permissionDescriptions.put("android.permission.READ_CALENDAR", R.string.REQUEST_PERMISSION_DESCRIPT_CALENDAR);
            PermissionManager.permissionDescriptions.put("android.permission.WRITE_CALENDAR", R.string.REQUEST_PERMISSION_DESCRIPT_CALENDAR);
        }
        else {
            location_permission = R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION_INFO;
            external_storage_permission = R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE;
            PermissionManager.permissionDescriptions.put("android.permission.ACCESS_FINE_LOCATION", R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION_INFO);
            PermissionManager.permissionDescriptions.put("android.permission.RECORD_AUDIO", R.string.REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO);
            PermissionManager.permissionDescriptions.put("android.permission.READ_PHONE_STATE", R.string.REQUEST_PERMISSION_DESCRIPT_READ_PHONE_STATE);
        }
        // These five entries exist in both branches and take the strings picked above.
        PermissionManager.permissionDescriptions.put("android.permission.ACCESS_COARSE_LOCATION", location_permission);
        PermissionManager.permissionDescriptions.put("android.permission.READ_SMS", R.string.REQUEST_PERMISSION_DESCRIPT_SMS);
        PermissionManager.permissionDescriptions.put("android.permission.READ_CONTACTS", R.string.REQUEST_PERMISSION_DESCRIPT_CONTACT);
        PermissionManager.permissionDescriptions.put("android.permission.CAMERA", R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA);
        PermissionManager.permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", external_storage_permission);
        // READ_EXTERNAL_STORAGE is described only with the flag set or on API 16 (Jelly Bean) and
        // later.
        if(PermissionManager.isFlagSet() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PermissionManager.permissionDescriptions.put("android.permission.READ_EXTERNAL_STORAGE", external_storage_permission);
        }
    }

    public static boolean isFlagSet()
    {
        // Tests only the lowest bit of flags.
        return (flags & 0x1) == 0x1;
    }

    private PermissionManager() {
        this.requestedPermissions = new HashSet<String>(1);
        this.manifestPermissions = new HashSet<String>(1);
        this.weakListeners = new ArrayList<WeakReference<Object>>(1);
        this.listeners = new ArrayList<Object>(1);
        this.weakListenerList = new ArrayList<WeakReference<Object>>();
        // The sets must exist before this call, since it fills manifestPermissions.
        this.loadManifestPermissions();
    }

    public static PermissionManager getInstance() {
        if(PermissionManager.instance == null) {
            PermissionManager.instance = new PermissionManager();
        }

        return PermissionManager.instance;
    }

    private synchronized void loadManifestPermissions() {
        // getFields returns the public constants of Manifest.permission; each is static, so the
        // object passed to get is ignored.
        Field[] fields = Manifest.permission.class.getFields();
        String permission;
        for (Field field: fields){
            permission = null;
            try{
                permission = (String)field.get("");
            }
            catch(IllegalAccessException e){
                Log.e("abx", "Could not access field", e);
            }
            // A field that cannot be read adds null to the set.
            this.manifestPermissions.add(permission);
        }
    }

    /**
     * Returns false for a null context. Otherwise it returns true when the system reports
     * PERMISSION_GRANTED or when the name is not a platform permission, so a custom
     * "com.example.ACCESS" string is true without any check. On MIUI, AppOpsPermissionChecker must
     * pass first, or the answer is false.
     */
    public synchronized boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if (context != null) {
            if (MiuiUtils.isMiui()) {
                if (AppOpsPermissionChecker.check(context, permission)) {
                    hasPermission = PermissionUtils.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !this.manifestPermissions.contains(permission) ? true : hasPermission;
                }
            }
            else {
                hasPermission = PermissionUtils.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !this.manifestPermissions.contains(permission) ? true : hasPermission;
            }
        }
        return hasPermission;
    }
}
