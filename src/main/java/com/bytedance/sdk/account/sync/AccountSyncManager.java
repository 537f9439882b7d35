/*
 * Keeps the app's entries in the system account manager in step with its own login state. init
 * registers as a login listener and, eight seconds later, uses the SyncConfig background runner to
 * act. If logged in, it syncs the user's account, after a one-time removal of old entries. If
 * logged out, it adds a placeholder account named after the app label and sets up periodic sync.
 * Each later login change repeats that choice. Syncing a user removes other accounts unless the
 * AccountKeepFilter keeps them, adds the user's account, and may store session data as account
 * user data, reporting the outcome through the session callback.
 */
package com.bytedance.sdk.account.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.frameworks.core.encrypt.EncryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountClient;
import unnamed.AccountEvent;
import unnamed.AccountListener;
import unnamed.AccountService;
import unnamed.AppContext;
import unnamed.SessionCallback;
import unnamed.ShareAccountInfo;

public class AccountSyncManager implements AccountListener{

    /**
     * Single process-wide instance; the private constructor makes getInstance the only way to
     * reach it.
     */
    private static final AccountSyncManager instance = new AccountSyncManager();
    private final List<SyncTask> syncTasks = new ArrayList<>();
    /**
     * Last login state seen. onAccountEvent compares against it so that work runs only when the
     * state actually flips.
     */
    private boolean loggedIn;
    private boolean syncEnabled;
    /**
     * When true, login-time account syncing and share-info publishing are skipped, and a login
     * change notifies readyListener instead.
     */
    private boolean syncDisabled;
    private volatile boolean initialized;
    private OnReadyListener readyListener;
    private Context context;
    private Handler mainHandler;
    private AccountService loginState;
    private AccountKeepFilter accountFilter;
    /**
     * Set by init and read from background runnables; volatile makes the write visible there.
     */
    private volatile SyncConfig config;

    private AccountSyncManager() {
    }

    public static AccountSyncManager getInstance() {
        return instance;
    }

    public void init(SyncConfig config) {
        // Repeat calls return here before the null check, so only the first call's config is used.
        if (initialized) {
            return;
        }
        if (config == null) {
            throw new IllegalArgumentException("config invalid");
        }

        this.config = config;
        this.context = AppContext.getInstance().getContext();
        loginState = AccountClient.getService(context);
        loggedIn = loginState.isLogin();
        loginState.addListener(this);
        mainHandler = new Handler(Looper.getMainLooper());
        // The first sync is delayed eight seconds on the main looper, then moved to the config's
        // background runner, which keeps account-manager and preference work off the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountSyncManager.this.config.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (loginState.isLogin()) {
                            if (syncDisabled) {
                                return;
                            }
                            SharedPreferences sharedPreferences = context.getSharedPreferences("account_sdk_settings_sp", Context.MODE_PRIVATE);
                            // 只执行一次
                            if (!sharedPreferences.getBoolean("account_sync_remove_account", false)) {
                                removeStaleAccounts();
                                sharedPreferences.edit().putBoolean("account_sync_remove_account", true).apply();

                                try {
                                    // A one-second pause separates the removal from re-adding the
                                    // user's account. An interruption is only printed.
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            syncLoginAccount();
                        } else {
                            setupFromConfig();
                        }
                    }
                });
            }
        }, TimeUnit.SECONDS.toMillis(8));

        initialized = true;
        // Runs each queued task once init has set its state, using a copy of the list.
        notifySyncTasks();
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        if (loginState == null) {
            return;
        }

        // Events that leave the login state unchanged are ignored. For example, a profile update
        // while logged in compares true with true and returns.
        if (loggedIn == loginState.isLogin()) {
            return;
        }
        loggedIn = loginState.isLogin();

        if (config != null) {
            config.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Unlike init, every login change first removes all unkept accounts. It then
                    // adds either the new user's account or, after logout, the app-label
                    // placeholder.
                    removeStaleAccounts();

                    if (loginState.isLogin()) {
                        syncLoginAccount();
                        // onReady is posted to the main thread only on login while syncing is
                        // disabled, and only if a listener is set.
                        if (syncDisabled) {
                            if (readyListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        readyListener.onReady();
                                    }
                                });
                            }
                        }
                    } else {
                        setupFromConfig();
                    }
                }
            });
        }
    }

    private void syncLoginAccount() {
        if (syncDisabled) {
            return;
        }
        syncAccountName(loginState.getUserName());
    }

    /**
     * A logged-out state or an empty name returns with no change. Otherwise every other account of
     * this app's type is removed unless the filter keeps it, and the named account is added if
     * absent. If it already exists, the method returns before sharing. Sync is configured only
     * when addAccountExplicitly succeeds, but sharing runs whenever auto sync is on and syncing is
     * not disabled.
     */
    public void syncAccountName(String accountName) {
        try {
            if (loginState == null || !loginState.isLogin()) {
                return;
            }
            if (TextUtils.isEmpty(accountName)) {
                return;
            }

            AccountManager am = AccountManager.get(context);
            boolean accountExist = false;
            Account[] accounts = am.getAccountsByType(context.getPackageName());
            if (accounts != null) {
                for (Account account : accounts) {
                    if (accountName.equals(account.name)) {
                        accountExist = true;
                    } else {
                        // With no filter, every other account is removed. For example, accounts
                        // "a" and "b" with user "a" lose only "b".
                        if (accountFilter == null || !accountFilter.shouldKeepAccount(account.name)) {
                            am.removeAccount(account, null, null);
                        }
                    }
                }
            }
            if(accountExist){
                return;
            }

            final Account account = new Account(accountName, context.getPackageName());
            AccountManager accountManager = AccountManager.get(context);
            if (accountManager.addAccountExplicitly(account, null, null)) {
                configureSyncForAccount(account);
            }

            if (config.isAutoSyncEnabled()
                    && !syncDisabled) {
                shareAccountInfo(account);
            }
        } catch (Throwable e) {
        }
    }

    private void setupFromConfig() {
        setupSyncAdapter(context, config.getSyncIntervalSeconds());
    }

    /**
     * Unlike syncAccountName, this also removes the current user's account unless the filter keeps
     * it. Any failure is swallowed.
     */
    private void removeStaleAccounts() {
        try {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType(context.getPackageName());
            for (Account account : accounts) {
                if (accountFilter == null || !accountFilter.shouldKeepAccount(account.name)) {
                    am.removeAccount(account, null, null);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Builds share info from the live login state and the config's install id, and stores the JSON
     * as user data "account_sync_share_account_info" on the account. It then reports result 1, or
     * 0 with error_msg, through sendEvent. accountExtra and accountType are not set here, so they
     * keep ShareAccountInfo's own values.
     */
    private void shareAccountInfo(Account account) {
        boolean success = false;
        String error = null;
        try {
            ShareAccountInfo info = new ShareAccountInfo();
            info.accountOnline = loginState.isLogin() ? 1 : 0;
            info.secUserId = loginState.getSecUserId();
            info.userName = loginState.getUserName();
            info.userSession = loginState.getSessionKey();
            info.userAvatar = loginState.getAvatarUrl();
            info.fromInstallId = config.getInstallId();

            String value = buildShareInfoJson(info);
            if (!TextUtils.isEmpty(value)) {
                AccountManager am = AccountManager.get(context);
                am.setUserData(account, "account_sync_share_account_info", value);
                success = true;
            } else {
                error = "generate share account info error";
            }
        } catch (Throwable e) {
            error = e.getMessage();
        }

        Bundle extras = new Bundle();
        if (success) {
            extras.putInt("result", 1);
        } else {
            extras.putInt("result", 0);
            extras.putString("error_msg", error);
        }
        sendEvent("account_sync_set_share_account_info", extras);
    }

    /**
     * Returns null when info is null, the session is empty, encrypt returns null, or JSON building
     * fails. Otherwise the session bytes, in the platform default charset, go through
     * EncryptUtils.encrypt and are stored as Base64 without line breaks, next to the plain profile
     * fields.
     */
    private String buildShareInfoJson(ShareAccountInfo info) {
        if (info != null) {
            byte[] value = null;
            String userSession = info.userSession;
            if (!TextUtils.isEmpty(userSession)) {
                value = EncryptUtils
                        .encrypt(userSession.getBytes(), userSession.getBytes().length);
            }
            if (value != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("user_session", Base64.encodeToString(value, Base64.NO_WRAP));
                    json.put("sec_user_id", info.secUserId);
                    json.put("user_name", info.userName);
                    json.put("user_avatar", info.userAvatar);
                    json.put("account_online", info.accountOnline);
                    json.put("account_extra", info.accountExtra);
                    json.put("account_type", info.accountType);
                    json.put("from_install_id", info.fromInstallId);
                    return json.toString();
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Flattens the Bundle into a JSONObject, adds the fixed "passport-sdk-version" 2 and
     * "params_for_special" "uc_login" keys, and passes it to the session callback. With a null
     * Bundle the event is sent with a null object. With no callback, nothing is sent.
     */
    private void sendEvent(String event, Bundle extras) {
        try {
            SessionCallback listener = AppContext.getInstance().getSessionCallback();
            if (listener != null) {
                JSONObject object = null;
                if (extras != null) {
                    object = new JSONObject();
                    Set<String> keySet = extras.keySet();
                    if (keySet != null && keySet.size() > 0) {
                        for (String key : keySet) {
                            object.put(key, extras.get(key));
                        }
                    }
                    object.put("passport-sdk-version", 2);
                    object.put("params_for_special", "uc_login");
                }
                listener.onEvent(event, object);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * @param context         上下文
     * @param syncIntervalSec 同步间隔，单位是秒。不大于 0 表示关闭
     */
    public void setupSyncAdapter(Context context, long syncIntervalSec) {
        if (context == null) {
            return;
        }
        try {
            String type = context.getPackageName();
            ApplicationInfo info = context.getApplicationInfo();
            // Uses the label resource when one is set; otherwise it uses the non-localized label.
            String name = info.labelRes == 0 ? info.nonLocalizedLabel.toString() : context.getString(info.labelRes);
            // The placeholder is added only while logged out, with a non-empty label and package
            // name. Logged-in users get their own account through syncAccountName instead.
            if (TextUtils.isEmpty(name) ||
                    TextUtils.isEmpty(type) ||
                    AccountClient.getService(context).isLogin()) {
                return;
            }
            final Account account = new Account(name, type);
            AccountManager accountManager = AccountManager.get(context);
            accountManager.addAccountExplicitly(account, null, null);
            configureSync(account, context, syncIntervalSec);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    private void configureSync(Account account, Context context, long syncIntervalSec) {
        try {
            // A positive interval makes the account syncable, enables automatic sync and schedules
            // a periodic sync every syncIntervalSec seconds; for example, 3600 gives an hourly
            // sync. Zero or a negative value only marks the account not syncable.
            if (syncIntervalSec > 0) {
                ContentResolver.setIsSyncable(account, getSyncAuthority(context), 1);
                ContentResolver.setSyncAutomatically(account, getSyncAuthority(context), true);
                ContentResolver.addPeriodicSync(account, getSyncAuthority(context), new Bundle(), syncIntervalSec);
            } else {
                ContentResolver.setIsSyncable(account, getSyncAuthority(context), 0);
            }
        } catch (Throwable ignored) {
        }
    }

    void configureSyncForAccount(Account account) {
        configureSync(account, context, config.getSyncIntervalSeconds());
    }

    /**
     * The authority is the package name plus ".AccountSyncProvider"; for example, "a.b" gives
     * "a.b.AccountSyncProvider".
     */
    private String getSyncAuthority(Context context) {
        return TextUtils.concat(context.getPackageName(), ".AccountSyncProvider").toString();
    }

    private void notifySyncTasks() {
        if (syncTasks != null && syncTasks.size() > 0) {
            // Iterating over a copy lets a task change syncTasks without a
            // ConcurrentModificationException.
            List<SyncTask> tasks = new ArrayList<SyncTask>(syncTasks);
            for (SyncTask task : tasks) {
                task.run();
            }
        }
    }

    /**
     * Read by AccountSyncService to choose its restart mode.
     */
    boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Host-supplied settings used by the manager: the runner for all account work, whether login
     * sync also publishes share info, the install id stored in that info, and the periodic sync
     * interval in seconds.
     */
    public interface SyncConfig {
        void runInBackground(Runnable runnable);

        boolean isAutoSyncEnabled();

        String getInstallId();

        long getSyncIntervalSeconds();
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface SyncTask {
        public void run();
    }
}
