/*
 * Requests runtime permissions for an Activity and routes the system's answer back to a single
 * stored PermissionCallback; it also offers grant checks, rationale text and shortcuts to app
 * settings. requestPermissions saves the callback in static state and then either passes at once
 * or asks the system, using request code 100 and showing a PermissionTipHelper tip. The Activity
 * must forward its onRequestPermissionsResult here; that method hides the tip, reports pass or
 * forbid, and clears the callback. Because one static slot holds the callback, only one request
 * can be pending at a time.
 */
package com.mitara.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitara.notes.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PermissionTipHelper;

public class PermissionUtils {

    /**
     * Set by every requestPermissions call, replacing any earlier callback, and cleared only after
     * a result with code 100 has been reported.
     */
    private static PermissionCallback pendingCallback;

    public static String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Arrays.asList gives a fixed-size view backed by the permissions array, so an element written
     * through either one is seen by both.
     */
    public static List<String> permissionList = Arrays.asList(permissions);
    /** Checked on every start once the network grant is given: the storage pair above. */
    public static final List<String> MUST_HAVE_PERMISSIONS = permissionList;

    /**
     * Receives the outcome of requestPermissions: passPermissions when all permissions were
     * granted, forbidPermissions otherwise.
     */
    public interface PermissionCallback {
        void passPermissions();
        void forbidPermissions();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if (100 == requestCode) {
            // An empty result array, as for an interrupted request, counts as denial, and a single
            // denied entry denies the whole request: [GRANTED, DENIED] leads to forbidPermissions.
            boolean deny = grantResults.length == 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deny = true;
                }
            }
            PermissionTipHelper.hideCurrent();
            if (pendingCallback != null) {
                if (deny) {
                    pendingCallback.forbidPermissions();
                } else {
                    pendingCallback.passPermissions();
                }
                // Cleared so that a repeated result is not reported twice.
                pendingCallback = null;
            }
        }
    }

    /**
     * The intent may be null; both openers then do nothing.
     */
    private static Intent createAppSettingsIntent(Context context) {
        return AppSettingsIntents.create(context);
    }


    public static void openAppSettings(Activity context) {
        Intent intent = createAppSettingsIntent(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openAppSettingsForResult(Activity context, int requestCode) {
        Intent intent = createAppSettingsIntent(context);
        if (intent != null) {
            context.startActivityForResult(intent, requestCode);
        }
    }



    public static void requestPermissions(Activity context, ViewGroup root, String[] permissions, PermissionCallback callback) {
        pendingCallback = callback;
        // Below Android 6.0, permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.passPermissions();
        } else {
            List<String> notGranted = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permissions[i]);
                }
            }
            if (notGranted.size() > 0) {
                // The full array is requested, already granted entries included, and
                // permissions[0] picks the tip shown over root; the answer arrives later through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context, permissions, 100);
                PermissionTipHelper.show(root, permissions[0]);
            } else {
                callback.passPermissions();
            }
        }
    }

    /**
     * Explains why the permission is needed. The positive button opens the app's settings page,
     * and the negative one only closes the dialog.
     */
    public static void showPermissionDeniedDialog(final Activity activity, String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.alert_dialog_title_notice);
        builder.setMessage(getPermissionRationale(activity.getApplicationContext(), permission));
        builder.setPositiveButton(R.string.go_open_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.openAppSettings(activity);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * check whether the permission is granted.
     * @param context
     * @param permission permission
     * @return whether the permission is granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * check whether the permissions are granted.
     * @param context
     * @param permissions permission
     * @return whether the permission is granted.
     */
    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        // An empty list yields true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * check whether the permissions are granted.
     * @param context
     * @param permissions permissions
     * @return whether the permission is granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The permission's system label fills the message, or its raw name when the lookup fails. Read
     * and write storage share one message, as do GET_ACCOUNTS and READ_PHONE_STATE. Any other
     * permission returns its raw name instead of a message.
     */
    public static String getPermissionRationale(Context context, String permission) {

        PermissionInfo info = null;

        try {
            info = context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String permLabel = permission;

        if(info != null) {
            permLabel = info.loadLabel(context.getPackageManager()).toString();
        }

        switch(permission) {
            case Manifest.permission.CALL_PHONE:
                return context.getString(R.string.msg_permission_call_phone, permLabel);
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.READ_PHONE_STATE:
                return context.getString(R.string.msg_permission_get_account, permLabel);
            case Manifest.permission.CAMERA:
                return context.getString(R.string.msg_permission_camera, permLabel);
            case Manifest.permission.READ_CONTACTS:
                return context.getString(R.string.msg_permission_read_contact, permLabel);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return context.getString(R.string.msg_permission_read_write_sdcard, permLabel);
            default:
                return permission;
        }
    }

    /**
     * Keeps the input order; an empty result means every permission is granted.
     */
    public static ArrayList<String> filterDeniedPermissions(Context context, List<String> permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>(permissions.size());

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }
}
