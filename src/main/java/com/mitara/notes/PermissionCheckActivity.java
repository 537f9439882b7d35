/*
 * Serves as a base activity that asks for runtime permissions one at a time and can close the app
 * when one is refused. onResume, when shouldCheckMustPermission allows it, either shows the
 * GrantUtils consent dialog or, if network use is already granted, walks the must-have list
 * through checkRequestPermission. Each request stores a listener or callback under
 * PERMISSION_REQUEST_CODE. onRequestPermissionsResult and onActivityResult later take that entry
 * out and remove it, so a newer request replaces any older one still pending. A refusal either
 * reports false or calls finishApp, whose local broadcast makes every registered instance finish
 * its task.
 */
package com.mitara.notes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.mitara.notes.base.R;
import com.mitara.notes.init.update.UpdateManager;
import com.mitara.notes.utils.GrantUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionManager;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.widget.SensitiveWordManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalBroadcastHelper;
import unnamed.PermissionTipHelper;

public class PermissionCheckActivity extends BaseActivity implements GrantUtils.GrantCallback {
    /**
     * Single request code shared by every request made here; because SparseArray.put replaces by
     * key, starting a new request drops any listener still waiting under this code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Local broadcast action sent by finishApp and matched by ExitAppReceiver; the same action is
     * the IntentFilter registered in onCreate.
     */
    public static final String EXIT_APP_ACTION = "EXIT_APP_ACTION";
    /**
     * Pending system-prompt listeners keyed by request code; requestPermission fills it, and
     * onRequestPermissionsResult removes each entry before the listener runs, so each listener
     * fires at most once.
     */
    private SparseArray<GrantResultListener> mListenerSparseArray = new SparseArray<>();
    /**
     * Consent dialog from GrantUtils; while it is showing, onResume skips the permission check so
     * it is not shown twice.
     */
    private AlertDialog mGrantDialog;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Rationale or go-to-settings dialog built by requestPermissionWithDialog; while it shows,
     * onResume does nothing and no further rationale dialog is opened.
     */
    private AlertDialog mGoSettingDialog;
    /**
     * PermissionManager singleton that classifies each permission's denial state and records which
     * permissions were requested.
     */
    private PermissionManager mClearPermissionManager;
    /**
     * Rebuilt on every pass of checkRequestPermission, which clears it first; its entries are
     * asked before the system-prompt ones.
     */
    private ArrayList<String> mRequestWithCustomDialog = new ArrayList<>();//需要自定义弹窗的权限
    /**
     * Filled by requestPermissionWithDialog and read by onActivityResult after the settings screen
     * returns, paired with mOnePermissionSparseArray under the same code.
     */
    private SparseArray<PermissionResultCallback> mOneListenerSparseArray = new SparseArray<>();//请求的权限的请求码映射权限回调
    /**
     * 请求的权限的请求码映射权限
     */
    private SparseArray<String> mOnePermissionSparseArray = new SparseArray<>();
    /**
     * Single-entry list built with an anonymous ArrayList subclass, so checkCameraPermission can
     * reuse the list-based checkRequestPermission.
     */
    private ArrayList<String> mCameraPermission = new ArrayList<String>() {
        {
            add(Manifest.permission.CAMERA);
        }
    };

    private ExitAppReceiver mExitBroadcastReceiver;
    /**
     * When EXIT_APP_ACTION arrives, finishes this activity and the activities beneath it in the
     * task that share its affinity.
     */
    class ExitAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(EXIT_APP_ACTION, intent.getAction())) {
                finishAffinity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClearPermissionManager = PermissionManager.getInstance();
        // The receiver is registered here and unregistered in onDestroy, so any instance alive
        // between those calls responds to finishApp.
        mExitBroadcastReceiver = new ExitAppReceiver();
        LocalBroadcastHelper.getInstance(getApplicationContext())
                .registerReceiver(mExitBroadcastReceiver, new IntentFilter(EXIT_APP_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a consent or rationale dialog is still open, the check is not restarted; restarting
        // it would stack a second prompt on top.
        if (mGrantDialog != null && mGrantDialog.isShowing()) {
            return;
        }
        if (mGoSettingDialog != null && mGoSettingDialog.isShowing()) {
            return;
        }
        // The base class returns false here, so the delayed check runs only when
        // shouldCheckMustPermission is overridden to return true.
        if(shouldCheckMustPermission()) {
            // The check is posted to the main looper 500 ms after resume instead of running
            // inline.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With network use granted, the must-have permissions are requested; only on
                    // full success are sensitive words refreshed and the device id possibly read.
                    if (NotesHelper.isNetworkGranted()) {
                        checkMustHavePermission(new PermissionResultCallback() {
                            @Override
                            public void onRequestPermissionsResult(boolean result) {
                                if (result) {
                                    SensitiveWordManager.getInstance(getApplicationContext())
                                            .updateSensitiveWordsRepeatDelay(getApplicationContext());
                                    initOtherModule();
                                }
                            }
                        });
                    } else {
                        // Otherwise the consent dialog is shown, and the answer comes back through
                        // agreeGrant or disagreeGrant; the isFinishing check avoids showing it on
                        // a closing activity.
                        mGrantDialog = GrantUtils.getGrantDialog(PermissionCheckActivity.this, PermissionCheckActivity.this);
                        if (mGrantDialog != null && !isFinishing()) {
                            mGrantDialog.show();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Hook returning null here; nothing in this class reads it.
     */
    public List<String> addMustHavePermissions() { return null;}

    /**
     * Parent view passed to PermissionTipHelper.show; null here unless overridden.
     */
    public ViewGroup getPermissionDescParent() {
        return null;
    }
    /**
     * Sends the user to the home screen, then broadcasts EXIT_APP_ACTION so every registered
     * instance, this one included, calls finishAffinity.
     */
    private void finishApp() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        LocalBroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(new Intent(EXIT_APP_ACTION));
    }

    /**
     * True only when the permission is currently PERMISSION_GRANTED for the application context.
     */
    public boolean hasGrantPermission(String permissions) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permissions) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs only when shouldCheckOptionPermission is true (false in this class), and then reads the
     * device id only on API 29 and above.
     */
    private void initOtherModule() {
        if (!shouldCheckOptionPermission()) {
            return;
        }
        DeviceIdCollector deviceIdCollector = ((NotesApplication)getApplication()).getDeviceIdManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            readDid(deviceIdCollector);
        }
    }

    /**
     * Skips the lookup once a device id has been saved, so repeated successes do not collect it
     * again.
     */
    private void readDid(DeviceIdCollector deviceIdCollector) {
        if (!deviceIdCollector.isDeviceIdSaved()) {
            String deviceId = AppLogDeviceIdAgent.getInstance().getDid();
            deviceIdCollector.collectDeviceId(getApplicationContext(), deviceId);
        }
    }

    /**
     * Passes the PermissionUtils must-have list to the list overload with finishSelfIfDenied
     * false, so a refusal reports false instead of closing the app.
     */
    private void checkMustHavePermission(PermissionResultCallback callback) {
        checkRequestPermission(PermissionUtils.MUST_HAVE_PERMISSIONS, false, callback);
    }

    /**
     * These three hooks all return false here and switch on, in order, the onResume check, the
     * initOtherModule step and the check after consent in agreeGrant.
     */
    public boolean shouldCheckMustPermission() { return false; }

    public boolean shouldCheckOptionPermission() { return false; }

    public boolean shouldCheckMustPermissionAfterAgreeAgent() { return false; }

    /**
     * Asks for CAMERA through the same flow; a refusal reports false rather than closing the app.
     */
    public void checkCameraPermission(PermissionResultCallback callback) {
        checkRequestPermission(mCameraPermission, false, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result, including the return from the app settings screen opened by
        // requestPermissionWithDialog, re-runs the must-have check; only if that passes is the
        // stored callback told whether its permission is now granted.
        checkMustHavePermission(new PermissionResultCallback() {
            @Override
            public void onRequestPermissionsResult(boolean granted) {
                if (granted) {
                    PermissionResultCallback callback = mOneListenerSparseArray.get(requestCode);
                    // Removed before use so a later result with the same code cannot fire the
                    // callback twice.
                    mOneListenerSparseArray.remove(requestCode);
                    if (callback != null) {
                        String permission = mOnePermissionSparseArray.get(requestCode);
                        callback.onRequestPermissionsResult(ActivityCompat.
                                checkSelfPermission(PermissionCheckActivity.this.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks the returned permissions as requested before dispatching, so the mark is already
        // in place when the listener makes any follow-up request.
        mClearPermissionManager.markPermissionsRequested(this, permissions);
        GrantResultListener listener = mListenerSparseArray.get(requestCode);
        mListenerSparseArray.remove(requestCode);
        // An empty grantResults means the request was interrupted; the listener is then dropped
        // without a call, and its callback never hears back.
        if (listener != null && grantResults.length > 0) {
            listener.onGrantResults(grantResults);
        }
    }

    /**
     * Single-result callback used by every request path; true means the permission, or the whole
     * list, is granted.
     */
    public interface PermissionResultCallback {
        void onRequestPermissionsResult(boolean grantSuccess);
    }

    /**
     * 这里优先使用自定义弹窗申请权限，至于用系统弹窗申请权限的，等使用自定义弹窗申请的权限执行完以后，
     * 再使用系统弹窗申请
     */
    public void checkRequestPermission(List<String> permissions, final boolean finishSelfIfDenied, PermissionResultCallback callback) {
        // Cleared on entry because each recursive pass rebuilds the list from what is still
        // denied.
        mRequestWithCustomDialog.clear();
        // Granted entries drop out here, so each recursion looks only at the remainder; an empty
        // remainder reports true at once.
        ArrayList<String> deniedPermissions = PermissionUtils.filterDeniedPermissions(this, permissions);
        if (deniedPermissions.isEmpty()) {
            callback.onRequestPermissionsResult(true);
        } else {
            final ArrayList<String> systemDialogPermissions = new ArrayList<>();
            for (final String permission : deniedPermissions) {
                // Permissions that can still raise the system prompt (default or user denied) go
                // to systemDialogPermissions; any other state goes to the custom list, which is
                // asked first.
                PermissionManager.PermissionResult permissionResult = mClearPermissionManager.checkPermission(this, permission);
                if (permissionResult == PermissionManager.PermissionResult.DEFAULT_DENIED
                        || permissionResult == PermissionManager.PermissionResult.USER_DENIED) {
                        systemDialogPermissions.add(permission);
                } else {
                    mRequestWithCustomDialog.add(permission);
                }
            }
            //mRequestWithCustomDialog里面有权限
            if (!mRequestWithCustomDialog.isEmpty()) {
                // Only the head is asked now; for example, with two custom-state permissions
                // denied, the first pass asks the first one, and on success recursion re-filters
                // the full list and asks the second.
                final String permission = mRequestWithCustomDialog.remove(0);
                PermissionTipHelper.show(getPermissionDescParent(), permission);
                requestPermissionWithDialog(PERMISSION_REQUEST_CODE, permission, -1, new PermissionResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(boolean result) {
                        PermissionTipHelper.hideCurrent();
                        boolean checkDialogPermissionResult = result;
                        if (checkDialogPermissionResult) {
                            // The success callback fires only when both lists are empty; otherwise
                            // the whole list is checked again from the start.
                            if (systemDialogPermissions.isEmpty() && mRequestWithCustomDialog.isEmpty()) {
                                if (callback != null) {
                                    callback.onRequestPermissionsResult(true);
                                }
                            } else {
                                checkRequestPermission(permissions, finishSelfIfDenied, callback);
                            }
                        } else {
                            // A refusal stops the chain: either the app closes or the caller gets
                            // false, and the remaining permissions are not asked.
                            if (finishSelfIfDenied) {
                                finishApp();
                            } else {
                                if (callback != null) {
                                    callback.onRequestPermissionsResult(false);
                                }
                            }
                        }
                    }
                });
            } else if (!systemDialogPermissions.isEmpty()){
                // Reached only when no custom-list permission is left; the head goes to the system
                // prompt, and the rationale dialog is the fallback on denial.
                final String permission = systemDialogPermissions.remove(0);
                PermissionTipHelper.show(getPermissionDescParent(), permission);
                requestPermission(PERMISSION_REQUEST_CODE, permission, true, new PermissionResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(boolean result) {
                        PermissionTipHelper.hideCurrent();
                        boolean checkPhoneStatePermissionResult = result;
                        if (checkPhoneStatePermissionResult) {
                            if (systemDialogPermissions.isEmpty() && mRequestWithCustomDialog.isEmpty()) {
                                if (callback != null) {
                                    callback.onRequestPermissionsResult(true);
                                }
                            } else {
                                checkRequestPermission(permissions, finishSelfIfDenied, callback);
                            }
                        } else {
                            if (finishSelfIfDenied) {
                                finishApp();
                            } else {
                                if (callback != null) {
                                    callback.onRequestPermissionsResult(false);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Single-permission variant; the request is always sent under PERMISSION_REQUEST_CODE, and a
     * denial is retried through the rationale dialog before this callback sees the final answer.
     */
    public void checkRequestPermission(final String permission, final int requestCode,
            final boolean finishSelfIfDenied,
            final PermissionResultCallback callback) {
        if(PermissionUtils.hasPermission(getApplicationContext(), permission)) {
            if (callback != null) {
                callback.onRequestPermissionsResult(true);
            }
        } else {
            requestPermission(PERMISSION_REQUEST_CODE, permission, true, new PermissionResultCallback(){

                @Override
                public void onRequestPermissionsResult(boolean result) {
                    if (finishSelfIfDenied && !result) {
                        finishApp();
                    } else if (callback != null) {
                        callback.onRequestPermissionsResult(result);
                    }
                }
            });
        }
    }

    /**
     * Receives the raw grant array for the one permission asked; only the first entry is read.
     */
    private interface GrantResultListener {
        void onGrantResults(int[] results);
    }

    private void requestPermission(final int requestCode, final String permission, final boolean openDialogIfDenied, final PermissionResultCallback callback) {
        // An empty permission is ignored, and its callback is never invoked.
        if (!TextUtils.isEmpty(permission)) {
            // The listener is stored before requestPermissions so the result dispatched to
            // onRequestPermissionsResult can find it.
            mListenerSparseArray.put(requestCode, new GrantResultListener() {
                @Override
                public void onGrantResults(int[] results) {
                    // With openDialogIfDenied set, a denial opens the rationale dialog instead of
                    // reporting false, so the callback hears only a grant or the user giving up.
                    if (openDialogIfDenied && results[0] != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithDialog(requestCode, permission, -1, callback);
                    } else if (callback != null) {
                        callback.onRequestPermissionsResult(results[0] == PackageManager.PERMISSION_GRANTED);
                    }
                }
            });
            // 请求权限，启动系统权限授权弹框
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * @param messageId 申请权限时弹窗的提示文案资源 id，为 -1 时使用该权限的默认说明
     */
    private void requestPermissionWithDialog(final int requestCode, final String permission, int messageId, final PermissionResultCallback callback) {
        // The callback is stored for onActivityResult in case the user is sent to app settings; a
        // null callback leaves no entry.
        if (callback != null) {
            mOneListenerSparseArray.put(requestCode, callback);
            mOnePermissionSparseArray.put(requestCode, permission);
        }
        final int messageid_finalor = messageId;
        // A messageId of -1 selects the rationale text from PermissionUtils; any other value is
        // read as a string resource.
        String message = messageid_finalor == -1 ? PermissionUtils.getPermissionRationale(getApplicationContext(), permission) : getString(messageid_finalor);
        // While another such dialog is showing, this one is not built, although the callback was
        // already registered above.
        if (mGoSettingDialog != null && mGoSettingDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_dialog_title_notice);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The state is read once here and decides both the button label and which path the button
        // takes.
        final PermissionManager.PermissionResult permissionResult = mClearPermissionManager.checkPermission(this, permission);
        builder.setPositiveButton(permissionResult == PermissionManager.PermissionResult.USER_DENIED_NOT_REMIND ? R.string.go_open_permission : R.string.action_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Still-askable states go back to the system prompt, looping through this
                        // dialog on each denial; any other state opens app settings, and
                        // onActivityResult resumes the flow on return.
                        if (permissionResult == PermissionManager.PermissionResult.DEFAULT_DENIED || permissionResult == PermissionManager.PermissionResult.USER_DENIED) {
                            requestPermission(requestCode, permission, true, callback);
                        } else {
                            PermissionUtils.openAppSettingsForResult(PermissionCheckActivity.this, requestCode);
                        }
                    }
                });
        // Cancel clears the stored onActivityResult entries and reports false; the dialog cannot
        // be dismissed any other way.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消不再弹框
                mOneListenerSparseArray.remove(requestCode);
                mOnePermissionSparseArray.remove(requestCode);
                if (callback != null) {
                    callback.onRequestPermissionsResult(false);
                }
            }
        });
        // Skipped on a finishing or dead activity; the callback then stays pending.
        if(!isFinishing() && isAlive()) {
            mGoSettingDialog = builder.create();
            mGoSettingDialog.show();
        }
    }

    @Override
    public void agreeGrant() {
        SensitiveWordManager.getInstance(getApplicationContext())
                .updateSensitiveWordsRepeatDelay(getApplicationContext());
        ((NotesApplication)getApplication()).getDeviceIdManager().setListener(new DeviceIdCollector.DeviceIdCallback() {
            @Override
            public void onDeviceIdReady() {
                runOnUiThread(() -> onInitSuccess());
            }

            @Override
            public void onDeviceIdFailed() {}
        });
        ((NotesApplication)getApplication()).getDeviceIdManager()
                .collectDeviceId(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
        if (shouldCheckMustPermissionAfterAgreeAgent()) {
            checkMustHavePermission(new PermissionResultCallback() {
                @Override
                public void onRequestPermissionsResult(boolean granted) {
                }
            });
        }
    }

    /**
     * Shows the update prompt once the device id is ready; protected so the step can be
     * overridden.
     */
    protected void onInitSuccess() {
        UpdateManager.show(this, false, null);
    }

    /**
     * Refusing consent closes the app through finishApp.
     */
    @Override
    public void disagreeGrant() {
        finishApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here because a dialog left showing on a destroyed activity leaks its window.
        if (mGrantDialog != null && mGrantDialog.isShowing()) {
            mGrantDialog.dismiss();
            mGrantDialog = null;
        }

        // Unregisters the receiver added in onCreate so the helper no longer holds this activity.
        if(mExitBroadcastReceiver != null) {
            LocalBroadcastHelper.getInstance(getApplicationContext())
                    .unregisterReceiver(mExitBroadcastReceiver);
        }
    }
}
