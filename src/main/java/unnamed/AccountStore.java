/*
 * A chain store backed by AccountManager user data, keyed by a prefix plus the key. Until
 * storeAccount supplies an account, reads and writes go to a concurrent in-memory map; binding
 * flushes that map into the account and clears it. Failures when touching the account are
 * swallowed, so this store simply holds nothing while the other stores keep the values.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.bdinstall.InstallConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the device ids as user data of the app's system account (named by the store's name
 * prefix), so they outlive a wipe of the app's own data. Until an account is bound the values
 * wait in memory and are written to the account when it comes.
 */
public class AccountStore extends AbstractKeyValueStore {
    private final AccountManager manager;
    private final String prefix;
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    private volatile Account account;

    AccountStore(Context context, String name, InstallConfig config) {
        manager = AccountManager.get(context);
        // Example: the name "device" gives keys such as "device_ssid"; a null name leaves the keys
        // unprefixed.
        prefix = name == null ? "" : name + "_";
    }

    /** The account the ids go to from now on; values kept so far are written to it. */
    void storeAccount(String appId, Account account) {
        // A null account leaves any earlier binding and the pending values untouched.
        if (account == null) {
            return;
        }
        // Set before the flush so that each put below writes to the account instead of back into
        // pending.
        this.account = account;
        for (Map.Entry<String, String> e : pending.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        pending.clear();
    }

    @Override
    public String get(String key) {
        // Read once into a local so that a concurrent storeAccount cannot change it between the
        // check and the use.
        Account a = account;
        if (a == null) {
            return pending.get(key);
        }
        try {
            return manager.getUserData(a, prefix + key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void put(String key, String value) {
        // Empty and null values are dropped, which also keeps nulls out of the ConcurrentHashMap,
        // since it rejects them.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        Account a = account;
        if (a == null) {
            pending.put(key, value);
            return;
        }
        try {
            manager.setUserData(a, prefix + key, value);
        } catch (RuntimeException e) {
            // not our account (SecurityException): the other stores keep the value
        }
    }

    @Override
    protected void putValues(String key, String[] values) {
        if (values != null) {
            // Values are joined by newlines, so a value that itself holds a newline comes back
            // from getValues as two; an empty array joins to "" and is not stored.
            put(key, TextUtils.join("\n", values));
        }
    }

    @Override
    protected String[] getValues(String key) {
        String value = get(key);
        return TextUtils.isEmpty(value) ? null : value.split("\n");
    }

    @Override
    public void remove(List<String> keys) {
        Account a = account;
        for (String key : keys) {
            pending.remove(key);
            if (a != null) {
                try {
                    // Setting the user data to null clears the key.
                    manager.setUserData(a, prefix + key, null);
                } catch (RuntimeException e) {
                    // not our account: nothing of ours is there
                }
            }
        }
        // Passes the keys on so the rest of the chain clears them too.
        super.remove(keys);
    }
}
