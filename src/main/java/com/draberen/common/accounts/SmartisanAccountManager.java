/*
 * Keeps one process-wide handle on the system account of type AccountExtraKeys.ACCOUNT_TYPE,
 * mirrors its user data in a static UserInfo cache, and tells registered AccountListeners about
 * changes. getInstance builds the singleton and registers it with AccountManager, whose
 * onAccountsUpdated callback either reloads the cache or, once the account is gone, reports it and
 * clears the cache. addSmartisanAccount writes every field as user data, enables the calendar and
 * notes authorities and runs the SyncManager pre-add task. removeAccount runs the pre-remove task
 * and the removal on a background thread. Field setters go through saveAccountField, which writes,
 * notifies and updates the cache only when a value changes.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.draberen.common.sync.SyncManager;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.SyncUtils;
import unnamed.AccountExtraKeys;

/**
 * Manages all accounts operations.
 */
public class SmartisanAccountManager implements OnAccountsUpdateListener {

    // event types dispatched by notifyListeners
    private static final int EVENT_ACCOUNT_SELECTED = 0;
    /**
     * notifyListeners handles only these two values; any other event type is ignored.
     */
    private static final int EVENT_ACCOUNT_CHECKED = 1;

    // field indexes resolved by UserInfo.fieldKey
    private static final int INDEX_NICKNAME = 2;
    private static final int INDEX_PHOTOURI = 5;
    /**
     * Indexes given to saveAccountField and turned into user-data keys by UserInfo.fieldKey.
     * INDEX_TOKEN and INDEX_TICKET share 6, so updateTicket and setToken write the same field.
     */
    private static final int INDEX_PHONENUMBER = 0;
    private static final int INDEX_PHONEVERIFY = 4;
    private static final int INDEX_EMAILVERIFY = 3;
    private static final int INDEX_TOKEN = 6;
    private static final int INDEX_TICKET = 6;
    private static final int INDEX_EMAIL = 1;
    private static final int INDEX_PINREGISTERED = 8;

    /**
     * Context from the first getInstance call, kept for the singleton's life and used for
     * broadcasts and the legacy sync setting.
     */
    private Context appContext;

    private AccountManager accountManager;

    /**
     * Copy-on-write, so each notification loop walks a snapshot, and a listener added or removed
     * during a callback does not disturb that loop.
     */
    private CopyOnWriteArrayList<AccountListener> listeners;

    private static SmartisanAccountManager instance;

    /**
     * Static, so every caller shares it. It is null until the first load or add, and cleared when
     * the account goes away.
     */
    private static UserInfo cachedAccount;
    /**
     * uid of the account cleared by removeAccount, returned by getPreviousUserId.
     */
    private String previousUserId;

    private SmartisanAccountManager(Context context) {
        appContext = context;
        accountManager = AccountManager.get(context);
        listeners = new CopyOnWriteArrayList<AccountListener>();
        // A null handler delivers callbacks on the main thread, and true requests an immediate
        // first callback, so onAccountsUpdated fills the cache right after construction if an
        // account exists.
        accountManager.addOnAccountsUpdatedListener(this, null, true);
    }

    /**
     * Get the only one instance of SmartisanAccountManager.
     */
    public static SmartisanAccountManager getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from each building one. Contexts passed on later
        // calls are ignored.
        if (instance == null) {
            synchronized (SmartisanAccountManager.class) {
                if (instance == null) {
                    instance = new SmartisanAccountManager(context);
                }
            }
        }
        return instance;
    }

    private Account getLocalAccount() {
        Account[] localAccounts = accountManager.getAccountsByType(AccountExtraKeys.ACCOUNT_TYPE);
        // Only the first account of the type is ever used; null here means "no account" to every
        // caller.
        if (localAccounts.length == 0) {
            return null;
        }
        
        return localAccounts[0];
    }

    /**
     * Get smartisan account official fields in application.
     * Any argument forces the fields to be reloaded from the system account.
     */
    public UserInfo getSmartisanAccount(boolean... loadFromRemote) {
         // Any argument bypasses the cache, whatever its value: getSmartisanAccount(false) reloads
         // just as getSmartisanAccount(true) does.
         if ((cachedAccount != null) && (loadFromRemote.length == 0)) {
             return cachedAccount;
         }

            Account localAccount = getLocalAccount();
            if (localAccount == null) {
                SyncUtils.log("SmartisanAccountManager", "getLocalSmartianAccount is null");
                return null;
            }

            // The existing object is refilled rather than replaced, so callers already holding it
            // see the new values.
            if (cachedAccount == null) {
                cachedAccount = new UserInfo();
            }

            cachedAccount.setUid(accountManager.getUserData(localAccount, "user_id"));
            cachedAccount.setEmail(accountManager.getUserData(localAccount, "email_addr"));
            // Booleans are stored as strings. email_verify and phone_verify count only an exact
            // "true", but user_pin_registered counts as true unless it is exactly "false", so a
            // missing value reads as registered.
            cachedAccount.setEmailActive("true".equals(accountManager.getUserData(localAccount,
                    "email_verify")));
            cachedAccount.setNickname(accountManager.getUserData(localAccount, "nickname"));
            cachedAccount.setToken(accountManager.getUserData(localAccount, "token"));
            cachedAccount.setCellphone(accountManager.getUserData(localAccount, "phone_num"));
            cachedAccount.setPhoneActive("true".equals(accountManager.getUserData(localAccount,
                    "phone_verify")));
            cachedAccount.setAgree(accountManager.getUserData(localAccount, "agree"));
            cachedAccount.setUserPinRegistered(!"false".equals(accountManager.getUserData(
                    localAccount, "user_pin_registered")));
            cachedAccount.setPhotoUri(accountManager.getUserData(localAccount, "photo_uri"));
            cachedAccount.setAvatarUrl(accountManager.getUserData(localAccount, "photo_url"));

        return cachedAccount;
    }

    /**
     * Check local smartisan account exists or not.
     */
    public synchronized boolean hasAccount() {
        Account smartisanAccount = getLocalAccount();
        if (smartisanAccount == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Add Smartisan account to Android system account manager.
     */
    public synchronized void addSmartisanAccount(UserInfo smartisanAccount) throws Exception {
        if (smartisanAccount == null) {
            throw new Exception("smartisanAccount is null!!!");
        }

        // Refuses when an account of the type already exists, so this path never creates a second
        // one.
        if (getLocalAccount() != null) {
            throw new Exception("smartisan account exists");
        }

        cachedAccount = smartisanAccount;
        // reset() runs before any getter below reads the fields, so the stored values are the ones
        // left after it.
        smartisanAccount.reset();
        Account account = smartisanAccount.toAccount();
        Bundle options = new Bundle();
        options.putString("email_addr", smartisanAccount.getEmail());
        options.putString("email_verify", String.valueOf(smartisanAccount.isEmailActive()));
        options.putString("nickname", smartisanAccount.getNickname());
        options.putString("token", smartisanAccount.getToken());
        options.putString("phone_num", smartisanAccount.getCellphone());
        options.putString("phone_verify", String.valueOf(smartisanAccount.isPhoneActive()));
        options.putString("photo_uri", smartisanAccount.getPhotoUri());
        options.putString("photo_url", smartisanAccount.getAvatarUrl());
        options.putString("agree", smartisanAccount.getAgree());
        options.putString("user_pin_registered", String.valueOf(smartisanAccount.isUserPinRegistered()));
        options.putString("user_id", smartisanAccount.getUid());
        // The token doubles as the account password. Booleans go in through String.valueOf, e.g.
        // "true", matching how getSmartisanAccount parses them.
        accountManager.addAccountExplicitly(account, smartisanAccount.getToken(), options);
        ContentResolver.setIsSyncable(account, "com.android.calendar", 1);
        ContentResolver.setIsSyncable(account, "com.draberen.notet.notesinfo", 1);

        // Automatic sync for both authorities is switched on only when SyncUtils.usesSyncAdapter()
        // returns false.
        ContentResolver.setSyncAutomatically(account, "com.android.calendar",
                !SyncUtils.usesSyncAdapter());
        ContentResolver.setSyncAutomatically(account, "com.draberen.notet.notesinfo",
                !SyncUtils.usesSyncAdapter());

        // The pre-add task runs in the background, and listeners hear of the new account at once
        // without waiting for it.
        SyncTask syncTask = new SyncTask();
        syncTask.execute(smartisanAccount);
        notifyListeners(account, EVENT_ACCOUNT_SELECTED);
    }

    /**
     * Set sync enabled specified by authority column.
     */
    public void setSyncEnabled(int column, boolean enabled) {
        Account localAccount = getLocalAccount();
        if (localAccount == null) {
            return;
        }
        // With a sync adapter, the flag for the column's authority is set; otherwise one app-wide
        // legacy setting changes and column is ignored.
        if (SyncUtils.usesSyncAdapter()) {
            ContentResolver.setSyncAutomatically(localAccount, this.getSyncAuthority(column),
                    enabled);
        } else {
            SyncUtils.setLegacySyncEnabled(this.appContext, enabled);
        }
    }

    /**
     * Is sync enabled specified by authority column.
     */
    public boolean isSyncEnabled(int column) {
        Account localAccount = getLocalAccount();
        if (localAccount == null) {
            return false;
        }
        boolean syncAutomatically;
        if (SyncUtils.usesSyncAdapter()) {
            syncAutomatically = ContentResolver.getSyncAutomatically(localAccount,
                    this.getSyncAuthority(column));
        } else {
            syncAutomatically = SyncUtils.isLegacySyncEnabled(this.appContext);
        }
        return syncAutomatically;
    }

    /**
     * Update account's ticket field.
     * 
     * @param newTicket ignored if empty or null
     */
    public void updateTicket(String newTicket) {
        SyncUtils.log("SmartisanAccountManager", "updateTicket");
        // The call is logged before the checks, so it shows up in the log even for an empty or
        // null value.
        if (getLocalAccount() == null || TextUtils.isEmpty(newTicket)) {
            return;
        }
        saveAccountField(INDEX_TICKET, newTicket);
    }

    /**
     * Set account's nickname field.
     */
    public void setNickname(String nickname) {
        // A null value skips the write. The other string setters follow the same rule, except
        // setEmailAddress, which passes null through to saveAccountField.
        if (getLocalAccount() == null || nickname == null) {
            return;
        }
        saveAccountField(INDEX_NICKNAME, nickname);
    }

    /**
     * Set account's phone number field.
     */
    public void setPhoneNumber(String phone) {
        if (getLocalAccount() == null || phone == null) {
            return;
        }
        saveAccountField(INDEX_PHONENUMBER, phone);
    }
    
    /**
     * Set account's photo uri field.
     */
    public void setPhotoUri(String uri) {
        if (getLocalAccount() == null || uri == null) {
            return;
        }
        saveAccountField(INDEX_PHOTOURI, uri);
    }

    /**
     * Set account's token field.
     */
    public void setToken(String token) {
        if (getLocalAccount() == null || token == null) {
            return;
        }
        saveAccountField(INDEX_TOKEN, token);
    }

    /**
     * Set whether the email is verified or not.
     */
    public void setEmailVerified(boolean verified) {
        if (getLocalAccount() == null) {
            return;
        }
        // Stored as "true" or "false", the strings getSmartisanAccount checks when it reloads.
        saveAccountField(INDEX_EMAILVERIFY, String.valueOf(verified));
    }

    /**
     * Set whether the phone is verified or not.
     */
    public void setPhoneVerified(boolean verified) {
        if (getLocalAccount() == null) {
            return;
        }
        saveAccountField(INDEX_PHONEVERIFY, String.valueOf(verified));
    }

    /**
     * Set email address field.
     */
    public void setEmailAddress(String email) {
        if (getLocalAccount() == null) {
            return;
        }
        saveAccountField(INDEX_EMAIL, email);
    }

    /**
     * Set whether user's pin has been registered or not.
     */
    public void setPinRegistered(boolean registered) {
        if (getLocalAccount() == null) {
            return;
        }
        saveAccountField(INDEX_PINREGISTERED, String.valueOf(registered));
    }

    /**
     * Remove local smartisan account from the system account manager.
     */
    public synchronized void removeAccount(final boolean removeData, final AccountCallback callback,
            final Object... reuse) {
        SyncUtils.log("SmartisanAccountManager", "removeLocalSmartisanAccount!!!");

        final Account localAccount = getLocalAccount();
        if (localAccount == null) {
            return;
        }

        // The work runs on a new thread so the caller returns at once; the method's lock covers
        // only the lookup and starting the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        // The callback gets onCancel before any removal, then onSuccess or
                        // onFailure depending on the result, unless an exception ends the thread
                        // first.
                        callback.onCancel(null);
                    }

                    // sync clear task should be executed synchronously.
                    UserInfo old = cachedAccount;
                    // The pre-remove task gets its own thread, but join makes this thread wait, so
                    // its clearing finishes before the account is removed.
                    Runnable removeTask = SyncManager.getInstance().createPreRemoveTask(old,
                            removeData);
                    if (removeTask != null) {
                        Thread taskThread = new Thread(removeTask);
                        taskThread.start();
                        taskThread.join();
                    }
                    // The uid is saved and the cache cleared before removal; if removal fails, the
                    // cache is restored from old.
                    previousUserId = cachedAccount.getUid();
                    cachedAccount = null;
                    AccountManagerFuture<Boolean> future = accountManager.removeAccount(
                            localAccount, null, null);
                    // getResult blocks this background thread until the account manager reports
                    // whether the account was removed.
                    boolean isAccountRemoved = future.getResult();
                    if (isAccountRemoved) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        // Passing any reuse argument suppresses the checked event; without one,
                        // listeners get onAccountChecked with removeData.
                        if (reuse.length == 0) {
                            notifyListeners(localAccount, EVENT_ACCOUNT_CHECKED, removeData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        cachedAccount = old;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Register callback to monitor system account manager and smartisan account changed.
     */
    public void addListener(AccountListener listener) {
        // The contains check keeps a listener from being added twice, so it receives each event
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregister callback that registered with {@link #addListener} API.
     */
    public void removeListener(AccountListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(Account account, int eventType, boolean... reuse) {
        Iterator<AccountListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            AccountListener groupListener = iterator.next();
            switch (eventType) {
                case EVENT_ACCOUNT_SELECTED:
                    groupListener.onAccountSelected(account);
                    break;
                case EVENT_ACCOUNT_CHECKED:
                    // reuse[0] is read only for the checked event, so callers sending
                    // EVENT_ACCOUNT_CHECKED pass exactly one boolean.
                    groupListener.onAccountChecked(account, reuse[0]);
                    break;
                default:
                    break;
            }
        }
    }

    public void notifyAccountError(int errno) {
        // errno 1225 also sends the password-changed broadcast. Every errno then reaches listeners
        // through onFieldChanged with "account_error" as the value.
        if (errno == 1225) {
            final String PASSWORD_CHANGED = "com.draberen.account.password_is_changed";
            appContext.sendBroadcast(new Intent(PASSWORD_CHANGED));
        }
        Iterator<AccountListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            AccountListener groupListener = iterator.next();
            groupListener.onFieldChanged(errno, "account_error");
        }
    }

    /**
     * Compares against the stored user data first: writing "Bob" over "Bob" does nothing, and
     * TextUtils.equals treats two nulls as equal. Writing "Bob" over null stores it and notifies
     * listeners, then updates the cache. A listener reading the cached account inside
     * onFieldChanged therefore still sees the old value.
     */
    private synchronized void saveAccountField(int fieldId, String newValue) {
        SyncUtils.log("SmartisanAccountManager", "preAccountsUpdate " + UserInfo.fieldKey(fieldId));
        Account localAccount = getLocalAccount();
        if (localAccount == null) {
            return;
        }

        String oldValue = accountManager.getUserData(localAccount, UserInfo.fieldKey(fieldId));
        if (!TextUtils.equals(oldValue, newValue)) {
            accountManager.setUserData(localAccount, UserInfo.fieldKey(fieldId), newValue);
            dispatchAccountUpdate(fieldId, newValue);
            cachedAccount.applyField(fieldId, newValue);
        }
    }

    public String getPreviousUserId() {
        return previousUserId;
    }

    private void dispatchAccountUpdate(int fieldId, String newValue) {
        SyncUtils.log("SmartisanAccountManager",
                "onAccountsUpdated and brocast " + UserInfo.fieldKey(fieldId));
        Iterator<AccountListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            AccountListener groupListener = iterator.next();
            groupListener.onFieldChanged(fieldId, newValue);
        }
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Called for any system account change, not only this type. When no account of the type is
        // left, listeners get onAccountChecked(false) only if a cache still exists. removeAccount
        // clears the cache before removing, so this branch then stays silent and removeAccount
        // sends its own notice.
        SyncUtils.log("onAccountsUpdated", "system account manager called");
        if (getLocalAccount() == null) {
            SyncUtils.log("onAccountsUpdated", "removed!!");

            if (cachedAccount != null) {
                notifyListeners(cachedAccount.toAccount(), EVENT_ACCOUNT_CHECKED, false);
                cachedAccount = null;
            }

        } else {
            // Reloads once for each matching account in the array; every reload reads the same
            // first account.
            for (Account account : accounts) {
                if (account.type.equals(AccountExtraKeys.ACCOUNT_TYPE)) {
                    getSmartisanAccount(true);
                }
            }
        }
    }

    private String getSyncAuthority(int column) {
        String authority = null;
        // Column 2 maps to the calendar authority and 3 to notes; any other column yields null.
        switch (column) {
            case 2:
                authority = "com.android.calendar";
                break;
            case 3:
                authority = "com.draberen.notet.notesinfo";
                break;
            default:
                break;
        }
        return authority;
    }

    /**
     * Runs the SyncManager pre-add task off the main thread; join keeps the AsyncTask busy until
     * that task ends. Exceptions are printed, and the result is always null.
     */
    private class SyncTask extends AsyncTask<UserInfo, Integer, String> {
        @Override
        protected String doInBackground(UserInfo... param) {
            return runSync(param);
        }

        protected String runSync(UserInfo... param) {
            try {
                Runnable task = SyncManager.getInstance().createPreAddTask(param[0]);
                if (task != null) {
                    Thread taskThread = new Thread(task);
                    taskThread.start();
                    taskThread.join();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
