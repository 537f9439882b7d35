/*
 * Hosts an account flow as a stack of fragments in one container, moving between screens
 * identified by integer flow types. switchFragment and back keep fragmentStack in step with the
 * FragmentManager: the last entry is the visible fragment and earlier ones sit hidden beneath it.
 * Fragments and background work reach the activity by posting codes to messageHandler, which shows
 * or dismisses the progress dialog, switches fragments, shows toasts or managed dialogs, or goes
 * back. onCreate picks the first screen from whether accountState already holds an account, and
 * finish reports that account to the caller when the origin tag asks for it.
 */
package com.draberen.common.accounts;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.common.sync.SettingFragment;
import com.draberen.common.sync.SyncManager;
import com.mitara.notes.utils.NotesHelper;

import java.util.Stack;

import unnamed.AccountApiFactory;
import unnamed.AccountExtraKeys;
import unnamed.AccountUtil;
import unnamed.ApiResponse;
import unnamed.Callback;
import unnamed.ErrorCodeResolver;
import unnamed.SyncUtils;

public abstract class AccountsActivity extends Activity {

    private static final String TAG = "AccountsActivity";
    private String originAppTag;
    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the activity,
     * the main thread. In the switching cases arg1 and arg2 are the from and to flow types passed
     * to switchFragment, and obj, when read, is a Bundle.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = (Bundle) msg.obj;
                    switchFragment(msg.arg1, msg.arg2, bundle);
                    break;
                case 1:
                    dismissProgress();
                    bundle = (Bundle) msg.obj;
                    switchFragment(msg.arg1, msg.arg2, (Bundle) msg.obj);
                    break;
                case 2:
                    // A positive arg1 is a switch request, and the progress dialog stays up.
                    // Otherwise a Bundle in obj carries a message string to toast, and any other
                    // obj is dropped.
                    if (msg.arg1 > 0) {
                        switchFragment(msg.arg1, msg.arg2, null);
                    } else if ((msg.obj instanceof Bundle)) {
                        dismissProgress();
                        bundle = (Bundle) msg.obj;
                        showToast(bundle.getString("message"), Toast.LENGTH_SHORT);
                    }
                    break;
                case 5:
                    dismissProgress();
                    bundle = (Bundle) msg.obj;
                    // A null Bundle leads from arg1 to flow type 2179. A non-null one carries a
                    // message to toast instead.
                    if (bundle == null) {
                        switchFragment(msg.arg1, 2179, bundle);
                    } else {
                        showToast(bundle.getString("message"), Toast.LENGTH_SHORT);
                    }
                    break;
                case 4:
                    back(null);
                    break;
                case 3:
                    dismissProgress();
                    // A to of 2178 takes the stack-clearing branch of switchFragment whatever from
                    // is, so the whole stack is replaced by a new 2178 fragment with that
                    // fragment's own animations.
                    switchFragment(-1, 2178, null);
                    break;
                case 8:
                    dismissProgress();
                    break;
                case 11:
                    dismissProgress();
                    showDialog(0);
                    break;
                case 7:
                    // obj must be an Integer string resource id, as sent by showLoggingOut.
                    showProgress(getString((Integer) msg.obj));
                    break;
                case 18:
                    showDialog(1);
                    break;
                case 14:
                    showDialog(2);
                    break;
                case 15:
                    showDialog(3);
                    break;
                case 107:
                    openEncryptionSettings();
                    finish();
                    break;
            }
        }
    };

    /**
     * Does nothing when no dialog exists yet or it is already hidden, so handler cases can call it
     * unconditionally.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * The dialog is built once on first use and reused. It is not cancelable, so it stays up until
     * a handler case or the next showProgress dismisses it. Dismissing before show lets a new
     * message replace one already on screen.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dismissProgress();
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private UserInfo helper;
    private FragmentManager fragmentManager;
    /**
     * Mirrors the fragments added to the container, in order: index 0 is the root and the last
     * entry is the one shown. Every transaction in switchFragment and back updates it to match.
     */
    private Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();
    private ProgressDialog progressDialog;

    /**
     * Used to choose the first screen, to decide how back leaves flow type 2183, to remove the
     * account on logout and to fill the result in finish.
     */
    private SmartisanAccountManager accountState;
    private ErrorCodeResolver fragmentFactory;
    /**
     * Read from the intent extra in onCreate, false when the extra is absent.
     */
    public boolean enableEncryption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SyncUtils.log(TAG, "onCreate()");
        // Clearing saved fragment and dialog state before super.onCreate keeps the platform from
        // restoring old fragments and managed dialogs. The empty fragmentStack then matches the
        // empty container, and the flow is rebuilt below.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:fragments", null);
            savedInstanceState.putParcelable("android:savedDialogs", null);
        }
        super.onCreate(savedInstanceState);

        // When a redirect is needed, the target is started and finish is requested, and the setup
        // below still runs for this instance.
        if (SyncUtils.needsRedirect()) {
            final Intent intent = SyncUtils.getRedirectIntent();
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.common_accounts_main);
        fragmentManager = getFragmentManager();

        fragmentFactory = new ErrorCodeResolver(getApplicationContext());
        accountState = SmartisanAccountManager.getInstance(getApplicationContext());
        initOriginAppTag();
        enableEncryption = getIntent().getBooleanExtra(encryptionExtraKey, false);
        // A from of 0 marks the first entry, which takes the stack-clearing path with no
        // animation. An existing account opens flow type 2182, otherwise 2178.
        if (accountState.hasAccount()) {
            switchFragment(0, 2182, null);
        } else {
            switchFragment(0, 2178, null);
        }
        // Sets the shared app context only if none has been set yet.
        if (SyncUtils.getAppContext() == null) {
            SyncUtils.initAppContext(getApplicationContext());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SyncUtils.log(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        int targetFragment = intent.getIntExtra("target_fragment_type", -1);

        // Switches only when the extra names a target and the stack is deeper than the root. The
        // request is sent as if from the top fragment, so it passes the top-of-stack check in
        // switchFragment.
        if (fragmentStack.size() > 1 && targetFragment != -1) {
            switchFragment(fragmentStack.get(fragmentStack.size() - 1).getFlowType(), targetFragment, null);
        }
    }

    /**
     * Moves the flow from type from to type to and updates fragmentStack to match. A from of 0, or
     * a target of 2178 or 2182, replaces the whole stack with one new fragment. Otherwise a target
     * already in the stack is popped back to, or a new one is pushed with the old fragment hidden.
     * Synchronized like back, so the two never change fragmentStack at the same time from
     * different threads.
     */
    public synchronized void switchFragment(int from, int to, Bundle bundle) {

        SyncUtils.log(TAG, "switchfragment origin = " + from + " destination is " + to);
        // A switch to the same type, or to a negative type such as the -1 default read in
        // onNewIntent, is ignored.
        if (from == to || to < 0) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The reset path: the root-or-login targets and the first entry never stack on top of
        // earlier screens.
        if (from == 0 || to == 2178 || to == 2182) {
            // clear fragments which are already in stack.
            BaseFragment old = null;
            int size = fragmentStack.size();
            // Every entry but the top is removed in a first transaction. The top is removed in the
            // second, together with the add, under the chosen animation. With three entries,
            // indexes 0 and 1 go first and index 2 later.
            for (int i = 0; i < size - 1; i++) {
                old = fragmentStack.get(i);
                transaction.remove(old);
            }
            transaction.commitAllowingStateLoss();
            old = null;
            if (size > 0) {
                old = fragmentStack.pop();
            }
            transaction = fragmentManager.beginTransaction();
            BaseFragment newFragment = FragmentFactory.createFragment(to);
            newFragment.setSavedBundle(bundle);
            // The first entry appears without animation. A reset to 2178 uses the new fragment's
            // own animations, and a reset to 2182 uses keep_state and out_to_bottom.
            if (from == 0) {
                transaction.setCustomAnimations(0, 0);
            } else {
                if (to == 2178) {
                    transaction.setCustomAnimations(newFragment.getEnterAnim(), newFragment.getExitAnim());
                } else {
                    transaction.setCustomAnimations(R.anim.keep_state, R.anim.out_to_bottom);
                }
            }
            if (old != null) {
                transaction.remove(old);
            }
            // The tag comes from getPhoneNumber, while the other branch finds fragments by
            // SyncUtils.getFragmentTag of a flow type, so those lookups find this fragment only
            // when the two tags match.
            transaction.add(R.id.fragmentContainer, newFragment, newFragment.getPhoneNumber());
            transaction.commitAllowingStateLoss();
            // The stack now holds only the new fragment, which becomes the root.
            fragmentStack.clear();
            fragmentStack.push(newFragment);
        } else {
            // ignore requests that don't come from the fragment on top of the stack.
            if (fragmentStack.get(fragmentStack.size() - 1).getFlowType() != from && from > 0) {
                // Only a positive from that is not the top's flow type is dropped. A negative from
                // always passes this check.
                SyncUtils.log(TAG, "ignore your request from ui.");
                return;
            }
            // the target is already in the stack: pop back to it
            if (fragmentStack.contains((BaseFragment)fragmentManager.findFragmentByTag(SyncUtils.getFragmentTag(to)))) {
                // Example: with stack [A, B, C, D] and target B, location starts at 3 and D is
                // popped. Location 2 holds C, which is popped and removed. Location 1 holds B,
                // which matches, so B is shown and the stack ends as [A, B]. Each pop takes the
                // entry at location, because both move down together.
                int location = fragmentStack.size() - 1;
                BaseFragment topFragment = fragmentStack.pop();
                BaseFragment currentFragment = null;
                while (--location > 0) {
                    currentFragment = fragmentStack.get(location);
                    if (currentFragment.getFlowType() == to) {
                        break;
                    } else {
                        transaction.remove(fragmentStack.pop());
                    }
                }
                // Removals of the entries in between are committed first. Then the old top leaves
                // under keep_state and out_to_bottom while the target, hidden until now, is shown.
                transaction.commitAllowingStateLoss();
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.keep_state, R.anim.out_to_bottom);
                transaction.remove(topFragment);
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();
            } else {
                // The fragment being left is found by the tag built from from and hidden rather
                // than removed, so back can show it again. The new fragment is added over it and
                // pushed.
                BaseFragment old = (BaseFragment)fragmentManager.findFragmentByTag(SyncUtils.getFragmentTag(from));
                BaseFragment newFragment = FragmentFactory.createFragment(to);
                newFragment.setSavedBundle(bundle);
                transaction.setCustomAnimations(newFragment.getEnterAnim(), newFragment.getExitAnim());
                transaction.hide(old);
                transaction.add(R.id.fragmentContainer, newFragment, newFragment.getPhoneNumber());

                transaction.commitAllowingStateLoss();
                fragmentStack.push(newFragment);
            }
        }
    }

    /**
     * Steps the flow back one screen, or straight to the root from 2179, or from 2183 without an
     * account, keeping fragmentStack in step. With fewer than two entries it finishes the activity
     * instead. The request is ignored while the top fragment is animating or when its flow type is
     * 2181.
     */
    public synchronized void back(View v) {
        // Logs the tag of each stack entry, root first.
        for (int i = 0; i < fragmentStack.size(); i++) {
            SyncUtils.log(TAG, "back========" + fragmentStack.get(i).getPhoneNumber());
        }
        if (v != null) {
            // hide keyboard before back animation in case of flickering
            SyncUtils.hideKeyboard(getApplicationContext(), v);
        }
        if (fragmentStack.size() < 2) {

            finish();
            return;
        }

        BaseFragment topFragment = fragmentStack.get(fragmentStack.size() - 1);
        // A back request during the top's animation is dropped, not queued, so a quick second
        // press does nothing.
        if (!topFragment.animating && topFragment.getFlowType() != 2181) {

            fragmentStack.pop();
            BaseFragment currentFragment = fragmentStack.get(fragmentStack.size() - 1);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // From 2179, or from 2183 with no account yet, back skips straight to the root
            // fragment: every entry between the top and the root is popped too, and index 0 is
            // shown, so the root is again the top of the stack.
            if (topFragment.getFlowType() == 2179
                    || (topFragment.getFlowType() == 2183 && !accountState.hasAccount())) {
                // Example: with stack [A, B, C] and C of type 2179, C was popped above. Here B is
                // popped and removed, and A stays. C is removed in the second transaction, so
                // out_to_bottom plays on it while A is shown.
                while (fragmentStack.size() > 1) {
                    transaction.remove(fragmentStack.pop());
                }
                transaction.commitAllowingStateLoss();
                transaction = fragmentManager.beginTransaction();
                currentFragment = fragmentStack.get(0);
                transaction.setCustomAnimations(R.anim.keep_state, R.anim.out_to_bottom);
                transaction.remove(topFragment);
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();
            } else {
                // The top leaves with its own pop animations, and the fragment below, hidden when
                // the top was pushed, is shown again.
                transaction.setCustomAnimations(topFragment.getPopEnterAnim(), topFragment.getPopExitAnim());
                transaction.remove(topFragment);
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Clears the saved mobile-network tip, then moves from 2178 to 2180. switchFragment drops the
     * move unless 2178 is on top, and switchToLogin likewise needs 2180 on top.
     */
    public void switchToRegister(View v) {
        NotesHelper.saveMobileNetworkTip(false);
        switchFragment(2178, 2180, null);
    }

    public void switchToLogin(View v) {
        switchFragment(2180, 2177, null);
    }

    /**
     * The last dialog built by onCreateDialog. The dismiss buttons of ids 0, 1 and 2 close it
     * through this field.
     */
    private Dialog dialog;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        String message = null;
        switch (id) {
            case 2:
                message = getString(R.string.disableMoverDesc);
                int title = R.string.exitLogin;
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme)).setTitle(title).setMessage(message).setPositiveButton(R.string.sureExit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setNegativeButton(R.string.cancel_button_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountsActivity.this.dialog.dismiss();
                    }
                }).create();
                break;
            case 3:
                int exit = R.string.exit_smartisan_mover;
                // The message depends on whether an app password is set.
                message = AccountUtil.hasAppPassword(this) ?
                        getString(R.string.exit_notice_dialog_encyption_message) : getString(R.string.exit_notice_dialog);
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme)).setTitle(exit).setMessage(message).setPositiveButton(R.string.exitLogin, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setNegativeButton(R.string.cancel_button_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
                break;
            case 0:
            case 1:
                // Id 1 gets no message, and its zero title is passed as null, so it shows only the
                // OK button. Id 0 gets the disconnected title and reconnect message.
                title = 0;
                if (id == 0) {
                    message = getString(R.string.reconnectNetwork);
                    title = R.string.networkDisconnected;
                }
                dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.BackgroundOnlyTheme)).setTitle(title != 0 ? getText(title) : null).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountsActivity.this.dialog.dismiss();
                    }
                }).create();
                break;
        }

        return dialog;
    }

    /**
     * Asks the account API to log out with the reason user_logout. The callback only reports
     * failures: -1005 toasts the network-error string, other nonzero codes toast the response
     * message, and 0 shows nothing.
     */
    private void logout() {
        AccountApiFactory.getInstance().logout("user_logout", null,
                new Callback<ApiResponse>() {

                    @Override
                    public void dispatch(ApiResponse response) {
                        if (response.errorCode == -1005) {
                            showToast(getString(R.string.networkConnectError), Toast.LENGTH_LONG);
                        } else if (response.errorCode != 0) {
                            showToast(response.message, Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * The account SDK reports the user signed out: the cloud account is removed as well, and once
     * it is gone the fragments' account listener returns the flow to the sign-in screen.
     */
    public void onAccountLoggedOut() {
        // The spinner is queued first, then account removal starts.
        showLoggingOut();
        accountState.removeAccount(true, null);
    }

    public void showLoggingOut() {
        // Posts code 7 with the string id, so the spinner is shown on the handler's thread
        // whichever thread calls this. Each of the two fragments is told only if it is found by
        // its tag and is visible.
        messageHandler.sendMessage(messageHandler.obtainMessage(7, R.string.loading_logout));
        UserPromptFragment userPromptFragment = (UserPromptFragment) fragmentManager.findFragmentByTag("UserPromptFragment");
        SettingFragment settingsFragment = (SettingFragment) fragmentManager.findFragmentByTag("SettingFragment");
        if (userPromptFragment != null && userPromptFragment.isVisible()) {
            userPromptFragment.handleLogout("UserPromptFragment");
        }
        if (settingsFragment != null && settingsFragment.isVisible()) {
            settingsFragment.handleLogout("SettingFragment");
        }
    }

    /**
     * Every finish passes through here, including those from back and handler code 107. For the
     * register_login origin, the result carries the account type and name when accountState holds
     * an account, or RESULT_CANCELED otherwise. Any other origin sets no result.
     */
    @Override
    public void finish() {
        if (TextUtils.equals(getOriginAppTag(), "register_login")) {
            Intent intent = new Intent();
            if (accountState.getSmartisanAccount() != null) {
                String accountType = accountState.getSmartisanAccount().toAccount().type;
                intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                String userEmail = accountState.getSmartisanAccount().toAccount().name;
                intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userEmail);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finishWithAnimation();
    }

    /**
     * super.finish comes first because overridePendingTransition applies to the transition started
     * just before it. The extra must hold at least two ids, enter then exit.
     */
    private void finishWithAnimation() {
        super.finish();
        int[] animResourceIds = getIntent().getIntArrayExtra("mitara.intent.extra.ANIM_RESOURCE_ID");
        if (animResourceIds != null) {
            overridePendingTransition(animResourceIds[0], animResourceIds[1]);
        }
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * One instance per activity, created on the first call.
     */
    public UserInfo getHelper() {
        if (helper == null) {
            helper = new UserInfo();
        }
        return helper;
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    protected void onDestroy() {
        SyncUtils.log(TAG, "onDestroy()");
        // Pending messages are dropped so no queued switch, dialog or toast runs after
        // destruction.
        messageHandler.removeCallbacksAndMessages(null);
        fragmentManager = null;
        System.gc();
        super.onDestroy();
    }

    public String getOriginAppTag() {
        return originAppTag;
    }

    /**
     * An absent or empty extra falls back to login_sync, which getBackText also checks.
     */
    private void initOriginAppTag() {
        originAppTag = getIntent().getStringExtra("smartisan_origin_app_tag");
        if (TextUtils.isEmpty(originAppTag)) {
            originAppTag = "login_sync";
        }
    }

    public ErrorCodeResolver getFragmentFactory() {
        return fragmentFactory;
    }

    /**
     * Starts as NA and changes only through setListener.
     */
    private AccountExtraKeys.NavigationState listener = AccountExtraKeys.NavigationState.NA;

    public void setListener(AccountExtraKeys.NavigationState listener) {
        this.listener = listener;
    }

    private void showToast(String noticeString, int duration) {
        Toast.makeText(getApplicationContext(), noticeString, duration).show();
    }

    /**
     * Returns the SyncManager task id in place of the platform's task id for this activity.
     */
    @Override
    public int getTaskId() {
        return SyncManager.getInstance().getTaskId();
    }

    /**
     * A non-empty back_text extra wins. Otherwise the result is the default back string, except
     * for origin login_sync with SyncManager task id 3, where it is the settings string. Every
     * other origin and task id, including 2, keeps the default.
     */
    public String getBackText() {
        String backText = getIntent().getStringExtra("back_text");
        if (TextUtils.isEmpty(backText)) {
            backText = getString(R.string.back_txt);
            if (TextUtils.equals(originAppTag, "login_sync")) {
                // differentiate the app to show for correct text.
                if (SyncManager.getInstance().getTaskId() == 2) {
                    backText = getString(R.string.back_txt);
                } else if (SyncManager.getInstance().getTaskId() == 3) {
                    backText = getString(R.string.settings);
                }
            } else if (TextUtils.equals(originAppTag, "register_login")) {
                backText = getString(R.string.back_txt);
            } else if (TextUtils.equals(originAppTag, "calendar_account")) {
                backText = getString(R.string.back_txt);
            }
        }
        return backText;
    }

    /**
     * Opens another app's encryption activity by explicit component with operation type 2, sliding
     * it in from the bottom. Handler code 107 then finishes this activity.
     */
    private void openEncryptionSettings() {
        Intent intent = new Intent();
        intent.putExtra("smartisan.operation.type", 2);
        intent.setComponent(new ComponentName("com.draberen.notet", "com.draberen.encryption.AppEncryptionActivity"));
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_bottom, 0);
    }

    /**
     * Results reach the activity, so they are passed on to the settings fragment when it is found
     * by its tag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SettingFragment settingsFragment = (SettingFragment) fragmentManager.findFragmentByTag("SettingFragment");
        if (settingsFragment != null) {
            settingsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Intent extra key read in onCreate into enableEncryption.
     */
    private final String encryptionExtraKey = "enable_encryption";
    private boolean hasPendingRequest = false;
}
