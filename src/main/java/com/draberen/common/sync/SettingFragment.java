/*
 * Drives the cloud-sync settings screen. It shows the account name and avatar, a wifi-only switch,
 * a main sync switch, and buttons for logout and account cancellation. Sync progress comes in
 * through taskListener, which turns each callback into a handler2 message: what is the task id and
 * obj is the stage. handleMessage then rewrites the main switch summary. When a switch changes,
 * the code stores a flag, may ask for a permission with request code 111, and requests a sync.
 * onCreateView registers the listeners and onDestroyView removes them and drains handler2, because
 * its messages touch the views.
 */
package com.draberen.common.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draberen.common.accounts.BaseFragment;
import com.draberen.common.accounts.UserInfo;
import com.draberen.common.sync.services.CommonSyncServiceManager;
import com.draberen.common.sync.widget.SettingItemSwitch;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.utils.ToastHelper;
import com.ss.android.token.TokenManager;

import java.util.ArrayList;

import unnamed.AccountClient;
import unnamed.AccountEvent;
import unnamed.AccountListener;
import unnamed.AccountService;
import unnamed.PermissionTipHelper;
import unnamed.SyncLogManager;
import unnamed.SyncUtils;
import unnamed.TaskListener;

public class SettingFragment extends BaseFragment implements AccountListener {
    private static final String TAG = "SettingFragment";

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the fragment.
     * Stage messages carry what = task id and obj = stage (1, 2 or 3); failure messages also carry
     * a toast string resource in arg1.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            int taskId = msg.what;
            int type = -1;
            String lastSyncTime = "";
            String body = "";
            // Only stage messages carry obj. Message 16 is sent empty, so type stays -1 and no
            // sync time or count is read for it.
            if (msg.obj != null) {
                type = (Integer) msg.obj;
                lastSyncTime = SyncUtils.formatSyncTime(appContext, syncTaskManager.getLastSyncTime(taskId, true, uid));
                body = SyncUtils.getSyncCount(appContext, taskId);
            }
            SyncUtils.log(TAG, "handleMessage  " + taskId + " type " + type);
            // Only task ids 2 and 3 update the main switch; any other id, such as the wifi task 8,
            // is ignored.
            switch (taskId) {
                case 2:
                case 3:
                    // type: 1 开始, 2 成功, 3 失败
                    if (1 == type) {
                        // Every stage checks the switch first, so a sync that ends after the user
                        // turned it off still shows the closed summary.
                        if (syncSwitch.isChecked()){
                            syncSwitch.showSyncing();
                        }else {
                            syncSwitch.setSummaryAndCount(null, getString(R.string.sync_closed));
                        }

                    } else if (2 == type) {
                        if (syncSwitch.isChecked()){
                            syncSwitch.setSummaryAndCount(lastSyncTime, getSyncStatusText(taskId,body));
                        }else {
                            syncSwitch.setSummaryAndCount(null, getString(R.string.sync_closed));
                        }
                    } else if (3 == type) {
                        if (syncSwitch.isChecked()){
                            // arg1 is the string resource set in onError,
                            // R.string.sync_notes_error.
                            ToastHelper.showToast(msg.arg1, Toast.LENGTH_LONG);
                            syncSwitch.setSummaryAndCount(lastSyncTime, getSyncStatusText(taskId,body));
                        }else {
                            syncSwitch.setSummaryAndCount(null, getString(R.string.sync_closed));
                        }
                    }
                    break;
                case 16:
                    refreshHeader();
                    break;
                default:
                    break;
            }
        }
    };

    private TaskListener taskListener = new TaskListener() {
        public void onCancel(int taskId) {

        }

        /**
         * 开始任务
         *
         * @param taskId 任务ID
         */
        @Override
        public void onStart(int taskId) {
            SyncUtils.log(TAG, "onStart() taskId=" + taskId);
            // The Integer 1 becomes msg.obj and marks the start stage.
            Message.obtain(handler2, taskId, 1).sendToTarget();
        }

        /**
         * 任务成功
         *
         * @param taskId 任务ID
         */
        @Override
        public void onSuccess(int taskId) {
            SyncUtils.log(TAG, "onSuccess() taskId=" + taskId);
            // The success message arrives 300 ms later, so the syncing display from a start
            // message stays up at least that long.
            handler2.sendMessageDelayed(Message.obtain(handler2, taskId, 2), 300);
        }

        /**
         * 任务异常
         *
         * @param taskId 任务ID
         * @param errorCode 错误码
         */
        @Override
        public void onError(int taskId, int errorCode) {
            // Error code 1225 opens the reset-password screen, which needs a live activity. Other
            // errors send the failure message, which toasts and ends the syncing summary.
            if (errorCode == 1225) {
                Activity activity = getActivity();
                if (activity != null) {
                    startResetPasswordActivity(activity);
                }
            } else {
                // This five-argument obtain sets arg1 to the toast text, arg2 to an unused 0, and
                // obj to 3 for the failure stage.
                Message.obtain(handler2, taskId, R.string.sync_notes_error, 0, 3).sendToTarget();
            }
        }
    };

    /**
     * Any account field change, whatever its what or value, only sends message 16, which refreshes
     * the name and avatar.
     */
    private UserInfo.FieldChangeListener accountListener2 = new UserInfo.FieldChangeListener() {

        @Override
        public void onFieldChanged(int what, String value) {

            handler2.sendEmptyMessage(16);

        }
    };

    private AccountService presenter;

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.exitLogin) {
                // Logout is sent as message 15 to the inherited handler, not to handler2.
                handler.sendEmptyMessage(15);
            } else if (id == R.id.btn_cancellation) {
                // The session is refreshed before the web screen opens. The intent is resolved by
                // its action and the default category and carries the hide and url extras.
                TokenManager.refreshSession();
                Intent webIntent = new Intent("com.draberen.notet.web");
                webIntent.addCategory(Intent.CATEGORY_DEFAULT);
                webIntent.putExtra("hide", true);
                webIntent.putExtra("url", "https://account.example/h5/ac");
                startActivity(webIntent);
            }
        }
    };
    private Button exitLoginButton;

    @Override
    public int getFlowType(){
        // This flow id is passed as the source when the sync switch sends an unagreed account to
        // flow 2181.
        return 2182;
    }


    private TextView titleView;
    private TextView backView;
    private TextView usernameView;
    private ImageView headerView;
    private SettingItemSwitch wifiSwitch;
    private SettingItemSwitch syncSwitch;
    /**
     * Holds both switches only so visibility changes can be forwarded to them. It is cleared in
     * onDestroyView and set to null in onDestroy.
     */
    private ArrayList<VisibilityListener> switchList;
    private SettingItemSwitch.OnSwitchCheckedListener switchListener = new SettingItemSwitch.OnSwitchCheckedListener() {

        @Override
        public void onCheckedChanged2(SettingItemSwitch buttonView, boolean isChecked) {
            SyncUtils.log(TAG, "onCheckedChanged() isChecked=" + isChecked);
            final int viewId = buttonView.getId();
            // The wifi switch stores the wifi-only flag under key 8. Turning it off while on
            // mobile data starts the main sync path at once, with isChecked true.
            if (viewId == R.id.commonSyncWithWifi) {
                SyncUtils.putBoolean(appContext, 8, isChecked);
                if (!isChecked && SyncUtils.isMobileNetwork(getActivity())) {
                    updateSyncSwitch(syncSwitch, true);
                }
            } else if (viewId == R.id.commonSyncSwitchView) {
                // Without agreement the switch value is not stored; the screen moves to flow 2181
                // instead.
                if (account.isAgreed()) {
                    accountStore.setSyncEnabled(buttonView.getTaskId(), isChecked);
                    updateSyncSwitch(buttonView, isChecked);
                } else {
                    accountActivity.switchFragment(getFlowType(), 2181, null);
                }
            }
        }
    };

    /**
     * 开启时先申请权限，然后刷新开关摘要并按开关状态处理同步
     */
    private void updateSyncSwitch(final SettingItemSwitch sw, final boolean isChecked) {
        // With no network nothing follows: no permission request, no summary change and no sync
        // request.
        if (!SyncUtils.checkNetwork(getContext())) {
            return;
        }
        // The sync below is posted whether or not a permission was still missing. If a grant comes
        // later, onRequestPermissionsResult posts another request.
        checkPermissions(isChecked);
        final int taskId = sw.getTaskId();
        // Posting defers the summary change and the sync request until the current switch callback
        // has returned.
        handler2.post(new Runnable() {

            @Override
            public void run() {
                SyncUtils.log(TAG, "onCheckedChanged() isChecked1=" + isChecked);
                if (!isChecked) {
                    sw.setSummaryAndCount(null, getString(R.string.sync_closed));
                    // Turning sync off passes false explicitly; turning it on uses the
                    // two-argument form.
                    SyncUtils.requestSync(appContext, taskId, isChecked);
                } else {
                    sw.setSummaryAndCount(null, getString(R.string.setting_not_sync));
                    SyncUtils.requestSync(appContext, taskId);
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 111 is the code used by checkPermissions; results for any other code only go to super.
        if (requestCode == 111) {
            PermissionTipHelper.hideCurrent();
            // Only the first result is checked, because checkPermissions asks for one permission
            // per request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        syncSwitch.setSummaryAndCount(null, getString(R.string.setting_not_sync));
                        SyncUtils.requestSync(appContext, syncSwitch.getTaskId());
                    }
                });
            } else {
                // On denial, the dialog names the first requested permission.
                if (permissions.length > 0) {
                    PermissionUtils.showPermissionDeniedDialog(getActivity(), permissions[0]);
                }
            }
        }
    }

    /**
     * Walks PermissionUtils.permissions in order and stops at the first one not granted. It shows
     * a tip over rootView, requests only that permission and returns false. It returns true when
     * isChecked is false or when all are granted. For example, if the second of three is missing,
     * only the second is requested; the third is checked on a later call.
     */
    private boolean checkPermissions(boolean isChecked) {
        if (isChecked) {
            for (String permission : PermissionUtils.permissions) {
                if (ContextCompat.checkSelfPermission(getActivity().getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionTipHelper.show((ViewGroup) rootView, permission);
                    ActivityCompat.requestPermissions(getActivity(), new String[]{permission},
                            111);
                    return false;
                }
            }
        }
        return true;
    }

    private Resources resources;
    private SyncLogManager syncTaskManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = AccountClient.getService();
        presenter.addListener(this);
        TokenManager.refreshSession();
        SyncUtils.log(TAG, "onCreateView()");
        // handleMessage reads the last sync time through this manager, so it is created before
        // taskListener is registered.
        syncTaskManager = new SyncLogManager(appContext);
        sessionManager.addListener(taskListener);
        rootView = inflater.inflate(R.layout.common_cloud_sync_main, container, false);
        View header = rootView.findViewById(R.id.sync_main_title_bar);
        titleView = (TextView) header.findViewById(R.id.title);
        String title = getString(R.string.smartisan_mover);
        titleView.setText(title);
        // Above 110% font scale, the title is placed right of the back view with a left margin
        // instead of its layout position.
        if (getResources().getConfiguration().fontScale > 1.1f) {
            int resolution = (int) getResources().getDimension(R.dimen.s_a_back_marginLeft);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.leftMargin = resolution;
            params.addRule(RelativeLayout.RIGHT_OF,R.id.back);
            titleView.setLayoutParams(params);
        }
        backView = (TextView) header.findViewById(R.id.back);
        backView.setText(accountActivity.getBackText());
        usernameView = (TextView) rootView.findViewById(R.id.username);
        headerView = (ImageView) rootView.findViewById(R.id.header);
        exitLoginButton = rootView.findViewById(R.id.exitLogin);
        exitLoginButton.setOnClickListener(clickListener);
        refreshHeader();
        wifiSwitch = (SettingItemSwitch) rootView.findViewById(R.id.commonSyncWithWifi);
        syncSwitch = (SettingItemSwitch) rootView.findViewById(R.id.commonSyncSwitchView);
        // Task id 8 is the same key the wifi-only flag is stored under.
        wifiSwitch.setTaskId(8);
        syncSwitch.setTaskId(accountActivity.getTaskId());
        SyncLogManager logManager = new SyncLogManager(appContext);
        resources = appContext.getResources();
        String body = SyncUtils.getSyncCount(appContext, accountActivity.getTaskId());
        // Same lookup as in handleMessage, done here through a local SyncLogManager to fill the
        // first summary.
        String lastSyncTime = SyncUtils.formatSyncTime(appContext, logManager.getLastSyncTime(accountActivity.getTaskId(), true, uid));
        syncSwitch.bind(lastSyncTime, getSyncStatusText(accountActivity.getTaskId(), body), null);
        float width = appContext.getResources().getDimension(R.dimen.settings_item_title_max_width);
        // The dimension is converted with SyncUtils.toPixelSize; this width is applied only to the
        // wifi switch.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(SyncUtils.toPixelSize(appContext, width), LinearLayout.LayoutParams.WRAP_CONTENT);
        wifiSwitch.bind(null, null, param);
        wifiSwitch.setListener(accountActivity, switchListener);
        syncSwitch.setListener(accountActivity, switchListener);
        switchList = new ArrayList();
        switchList.add(syncSwitch);
        switchList.add(wifiSwitch);

        account.addListener(accountListener2);

        View cancellation = rootView.findViewById(R.id.btn_cancellation);
        cancellation.setOnClickListener(clickListener);

        // The avatar URL is loaded in the background only when there is no local photo URI.
        if (TextUtils.isEmpty(account.getPhotoUri())) {
            String url = account.getAvatarUrl();
            runInBackground(url);
        }

        // Runs last because it sets the checked state of both switches, which must already be
        // bound.
        refreshSyncState();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SyncUtils.log(TAG, "onActivityCreated()");
        CommonSyncServiceManager.getInstance().bindCommonSyncService(appContext);
        // Sync is disabled when either the agreement or PIN registration is missing.
        if (!account.isAgreed() || !account.isUserPinRegistered()) {
            SyncUtils.disableSync(appContext);
        }
    }

    /**
     * Returns sync_closed when the account has not agreed, setting_not_sync when body is empty,
     * and no_sync_data when body is "0". Otherwise it returns a plural text. For example, taskId 2
     * with body "5" gives the detail_sync_content plural for quantity 5, formatted with "5".
     */
    protected String getSyncStatusText(int taskId, String body) {
        if (!account.isAgreed()) {
            return getString(R.string.sync_closed);
        }
        int id = -1;
        if (TextUtils.isEmpty(body)) {
            return getString(R.string.setting_not_sync);
        }
        String text = body;
        // Only tasks 2 and 3 map to a plural resource.
        if (3 == taskId
                || 2 == taskId) {
            id = R.plurals.detail_sync_content;
        }
        if (text.equals("0")) {
            return getString(R.string.no_sync_data);
        }

        // body serves as both the quantity and the format argument, so it must be a decimal
        // integer for parseInt.
        return resources.getQuantityString(id, Integer.parseInt(body),
                body);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is treated as becoming visible: the header is refreshed and the switches are
        // told.
        onHiddenChanged(false);
    }

    private void refreshSyncState() {
        // On the first run the tip flag is saved at once, so this branch runs only once. On mobile
        // data the user chooses in a dialog; otherwise wifi-only is set off and sync on.
        if (!NotesHelper.isMobileNetworkTipShown()) {
            NotesHelper.saveMobileNetworkTip(true);
            if (SyncUtils.isMobileNetwork(getActivity())) {
                showMobileNetworkTip();
            } else {
                SyncUtils.putBoolean(appContext, 8, false);
                syncSwitch.setChecked(true);
            }
        } else {
            // On later runs both switches are restored from the stored wifi flag and the per-task
            // sync flag.
            boolean isWifiSync = SyncUtils.getBoolean(appContext, 8);
            wifiSwitch.setChecked(isWifiSync);
            boolean isSyncEnabled = accountStore.isSyncEnabled(accountActivity.getTaskId());
            syncSwitch.setChecked(isSyncEnabled);
        }
    }
    private void showMobileNetworkTip() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.tip_title)
                .setMessage(R.string.mobile_network_tip)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK allows syncing on mobile data: wifi-only is stored false and sync is
                        // turned on.
                        SyncUtils.putBoolean(appContext, 8, false);
                        syncSwitch.setChecked(true);
                    }
                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel and backing out both keep wifi-only on while still turning sync on.
                wifiSwitch.setChecked(true);
                syncSwitch.setChecked(true);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                wifiSwitch.setChecked(true);
                syncSwitch.setChecked(true);
            }
        }).create().show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SyncUtils.log(TAG, "onHiddenChanged() hidden=" + hidden);
        if (!hidden) {
            refreshHeader();
        }
        // Each switch receives the hidden flag itself, so true means the screen is now hidden.
        for (VisibilityListener listener : switchList) {
            listener.onVisibilityChanged(hidden);
        }
    }



    private void refreshHeader() {
        // The inherited showAccountName fills both the name view and the avatar view.
        showAccountName(usernameView, headerView);
    }

    @Override
    public void onDestroyView() {
        SyncUtils.log(TAG, "onDestroyView()");
        presenter.removeListener(this);
        sessionManager.removeListener(taskListener);
        syncSwitch.clearListener();
        // Removes pending messages and runnables, so a posted message cannot run against released
        // views.
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        if (switchList != null) {
            switchList.clear();
        }
        account.removeListener(accountListener2);
        exitLoginButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        SyncUtils.log(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        SyncUtils.log(TAG, "onDestroy()");
        // The listeners and handler2 are set to null only here: a view created again (onCreateView
        // after onDestroyView) registers and posts to the same ones.
        clickListener = null;
        taskListener = null;
        switchListener = null;
        handler2 = null;
        switchList = null;
        super.onDestroy();
    }

    /**
     * Builds an explicit component in the app's own package from a class name string and starts it
     * from the given activity.
     */
    private static void startResetPasswordActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getApplication().getPackageName(),
                "com.draberen.common.sync.ResetPasswordDialogActivity"));
        activity.startActivity(intent);
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        // type: 1 退出登录, 2 会话过期
        if (event.type == 1
                || event.type == 2) {
            // Logout (1) and session expiry (2) both close the account flow; only expiry shows a
            // toast.
            if (event.type == 2) {
                Toast.makeText(accountActivity, R.string.session_exipired, Toast.LENGTH_LONG).show();
            }

            accountActivity.onAccountLoggedOut();

            // After 1000 ms the current activity is finished unless it is the account activity.
            // This runs on ToastHelper's handler, so clearing handler2 does not cancel it.
            ToastHelper.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Activity main = NotesApplication.currentActivity;

                    if (main != null && main != accountActivity) {
                        main.finish();
                    }

                }
            }, 1000);
        }
    }

    public int getPageIndex() {
        // Fixed index 0.
        return 0;
    }

    @Override
    public String getPhoneNumber() {
        // Returns the same text as TAG.
        return "SettingFragment";
    }

    public int getPageFlags() {
        // No flags; always 0.
        return 0;
    }
}
