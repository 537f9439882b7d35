/*
 * Detects an older system version on devices from two specific manufacturers and, if found, shows
 * a dialog that can't be dismissed without a button. checkAndShow drives the flow: it reads the
 * system build properties and compares the version against 2.5.8. If the version is older, it
 * builds an event prefix from the app id, initialises the tracking agent and shows the dialog,
 * which records an event each time it appears. The positive button opens the system browser on a
 * page chosen by the app's package name.
 */
package com.draberen.updater;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.draberen.trackerlib.Agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Show update prompt dialog while old mitara is detected.
 */
public final class UpdatePrompt {

    /**
     * Built once and reused, so repeated calls on the same instance don't stack dialogs.
     */
    private AlertDialog dialog;

    private String eventPrefix;

    private void initAgent(Context context) {
        Agent.getInstance().init((Application) context.getApplicationContext());
    }

    /**
     * The prefix and the agent are set up before the dialog is shown, so showDialog can report its
     * event.
     */
    public void checkAndShow(Context context) {
        if (isOldMitaRa()) {
            eventPrefix = "A" + AppUtils.getAppId(context);
            initAgent(context);
            showDialog(context);
        }
    }

    private boolean isOldMitaRa() {
        boolean old = false;
        // Devices from any other manufacturer count as up to date.
        if (Build.MANUFACTURER.equals("smartisan")
                || "deltainno".equals(Build.MANUFACTURER)) {
            Properties props = new Properties();
            FileInputStream in = null;
            try {
                in = new FileInputStream(
                        new File(Environment.getRootDirectory(), "build.prop"));
                // A read failure leaves props empty, which skips the version check and returns
                // false.
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (props.size() > 0) {
                String version = props.getProperty("ro.smartisan.version",
                        null);
                if (version != null) {
                    // Drops any suffix after the first dash, so "2.5.7-abc" becomes "2.5.7", then
                    // splits on the dots into [2, 5, 7].
                    String mainVersion = version.split("-")[0];
                    String[] values = mainVersion.split("\\.");
                    int[] intValues = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        try {
                            // A part that isn't a number stays 0.
                            intValues[i] = Integer.parseInt(values[i]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Older than 2.5.8
                    if (intValues[0] <= 2
                            && (intValues[0] != 2 || intValues.length < 2 || intValues[1] <= 5)
                            && (intValues.length < 3 || intValues[0] != 2
                            || intValues[1] != 5 || intValues[2] < 8)) {
                        // Reached when the major version is below 2, or when it is 2 with a minor
                        // of at most 5 and, if the minor is exactly 5, a patch below 8. So [2,5,7]
                        // and [2,4,9] are old, while [2,5,8], [2,6,0] and [3,0] are not. A missing
                        // minor or patch also counts as old, as with "2" or "2.5".
                        old = true;
                    }
                }
            }
        }
        return old;
    }

    private void showDialog(final Context context) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.os_update_dlg_title)
                    .setMessage(
                            R.string.os_update_dlg_msg)
                    .setNegativeButton(
                            R.string.os_update_dlg_cancel_btn, null)
                    .setPositiveButton(
                            R.string.os_update_dlg_ok_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    openBrowser(context);
                                }
                            }).create();
            // The dialog closes only through its buttons, not with back or an outside touch.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        if (!dialog.isShowing()) {
            dialog.show();
            if (eventPrefix != null) {
                Agent.getInstance().onEvent(eventPrefix + "8000");
                Agent.getInstance().flush();
            }
        }
    }

    private void openBrowser(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Limited to that one browser package; if it isn't installed, startActivity throws and
            // the failure is only logged.
            intent.setPackage("com.android.browser");
            intent.setData(Uri.parse(getUpdateUrl(context)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private String getUpdateUrl(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // Used for any package not matched below; three known package names each get their own
        // page.
        String updateUrl = "http://gx.short.example";

        if ("com.draberen.reader".equals(packageName)) {
            updateUrl = "https://www.updates.example/apps/gx.html?utm_source=reader&utm_medium=dialog&utm_campaign=os_update";
        } else if ("com.mitara.bbs".equals(packageName)) {
            updateUrl = "https://www.updates.example/apps/gx.html?utm_source=bbs&utm_medium=dialog&utm_campaign=os_update";
        } else if ("com.mitara.drivingmode".equals(packageName)) {
            updateUrl = "https://www.updates.example/apps/gx.html?utm_source=drivingmode&utm_medium=dialog&utm_campaign=os_update";
        }

        return updateUrl;
    }
}
