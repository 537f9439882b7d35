/*
 * Shows a notice dialog that offers a trip to an app store, checks whether a package is installed,
 * and opens the store page. Every showJumpDialog overload funnels into the int-type version, and a
 * desktop flag becomes type 1. That version builds the dialog, picks its window type, shows it and
 * returns it. Both buttons pass the click to the optional listener, and the positive button then
 * opens the store.
 */
package mitara.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mitara.internal.R;

public class MessengerDialogs {

    /**
     * Type 1 and any other positive type set two different fixed window types; zero or less keeps
     * the dialog's own type. The dismiss listener is attached only when one is given.
     */
    public static Dialog showJumpDialog(final Context context, int type,
            final DialogInterface.OnClickListener clickListener,
            DialogInterface.OnDismissListener dismissListener) {
        // No parent is passed, so the layout root's own layout parameters are not applied.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bullet_sms_jump_dialog_layout,
                null, false);
        AlertDialog dialog = new AlertDialog.Builder(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.dlg_title_notice)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (clickListener != null) {
                                    clickListener.onClick(dialog, which);
                                }
                            }
                        })
                .setPositiveButton(R.string.bullet_sms_jump_to_appstore,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (clickListener != null) {
                                    clickListener.onClick(dialog, which);
                                }
                                // The store opens after the caller's listener, so the listener
                                // sees the click first.
                                openAppStore(context);
                            }
                        })
                .create();
        if (type > 0) {
            if (type == 1) {
                dialog.getWindow().setType(2020);
            } else {
                dialog.getWindow().setType(2998);
            }
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // The dialog is already showing when returned, and callers close it through the returned
        // object.
        dialog.show();
        return dialog;
    }

    public static Dialog showJumpDialog(Context context) {
        return showJumpDialog(context, false);
    }

    public static Dialog showJumpDialog(Context context, boolean isDesktop) {
        return showJumpDialog(context, isDesktop, null);
    }

    public static Dialog showJumpDialog(Context context, boolean isDesktop,
            DialogInterface.OnClickListener clickListener) {
        return showJumpDialog(context, isDesktop, clickListener, null);
    }

    public static Dialog showJumpDialog(Context context, boolean isDesktop,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnDismissListener dismissListener) {
        // true becomes type 1; false becomes type 0, which keeps the default window type.
        return showJumpDialog(context, isDesktop ? 1 : 0, clickListener, dismissListener);
    }

    /** Suggests installing the messenger (the store page), from an app's own window. */
    public static Dialog showSuggestDialog(Context context) {
        return showJumpDialog(context, 0, null, null);
    }

    public static boolean isBulletMessengerInstalled(Context context) {
        return isPackageInstalled(context, "com.bullet.messenger");
    }

    /**
     * Relies on getApplicationInfo throwing NameNotFoundException for a missing package. An empty
     * name returns false without a lookup.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        boolean res = false;
        try {
            if (context.getPackageManager().getApplicationInfo(pkgName, 0) != null) {
                res = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return res;
    }

    private static void openAppStore(Context mContenxt) {
        ActivityOptions options = null;
        Display display = ((WindowManager) mContenxt.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A missing display counts as rotation 0, so no custom animation is used.
        int rotation = display != null ? display.getRotation() : 0;
        // Only landscape rotations use the custom enter and exit animations; any other rotation
        // gets the default transition.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            options = ActivityOptions.makeCustomAnimation(mContenxt,
                    mitara.R.anim.fake_anim, mitara.R.anim.fade_out);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("appstore://store.example/details?id=com.bullet.messenger"));
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(mContenxt instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // The caller's package name goes with the intent as the from_package extra.
            intent.putExtra("from_package", mContenxt.getPackageName());
            mContenxt.startActivity(intent, options == null ? null : options.toBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
