/*
 * Supplies and caches three device identifiers for one install: a client id, an open id and an
 * ssid. The constructor builds a preferences-backed key/value store, chains an account store onto
 * it when migration is not reported done, and then binds the configured account. getClientUdid and
 * getOpenUdid read or create their id in shared preferences, store it without the suffix, and
 * cache it with the debug suffix appended. getSsid and setSsid route through the store chain's
 * merge, and subclasses can react to store setup through onStoresReady.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

public abstract class AbstractIdProvider implements IdProvider3 {
    protected final Context appContext;
    protected final InstallParams config;
    /**
     * Volatile because setSsid and getSsid may read and replace it from different threads.
     */
    private volatile String cachedSsid;
    protected String cachedClientUdid;
    protected String cachedOpenUdid;
    protected AbstractKeyValueStore idStore;
    protected AccountStore accountStore;
    /**
     * Is "_local" in debug builds and empty otherwise. It is appended to the client and open ids
     * after they are saved, so the stored values never carry it.
     */
    protected final String suffix;
    AbstractIdProvider(Context context, InstallParams installParams) {
        suffix = suffixFor(installParams.isDebug());
        appContext = context.getApplicationContext();
        config = installParams;
        idStore = new PreferencesKeyValueStore(appContext, installParams.getPreferences(), installParams.getConfig());

        // When migration is reported done, accountStore stays null and bindAccount later does
        // nothing.
        if (!com.bytedance.bdinstall.migrate.Migration.isMigrated(context, installParams.getConfig())) {
            accountStore = new AccountStore(context, installParams.getAccountName(), installParams.getConfig());
            idStore.addStore(accountStore);

            // The hook fires only in verbose mode, and only when process support is absent or not
            // enabled for this context.
            if ((!ProcessUtils.isSupported() || !ProcessUtils.isEnabled(context))
                && installParams.isVerbose()) {
                onStoresReady(installParams, accountStore);
            }
        }
        // Runs last: the account store must already be in the chain to get the account.
        bindAccount(installParams.getAccount());
    }
    private String suffixFor(boolean debug) {
        return debug ? "_local" : "";
    }

    /**
     * Empty by default. The constructor passes the account store here under the parameter named
     * idStore.
     */
    protected void onStoresReady(InstallParams installParams, AbstractKeyValueStore idStore) {

    }

    @Override
    public String getClientUdid() {
        // An empty cache means either the first call or an earlier failed attempt, so work is
        // redone until an id is produced.
        if (!TextUtils.isEmpty(cachedClientUdid)) {
            return cachedClientUdid;
        }

        String ret = "";
        try {
            String key = "clientudid";
            SharedPreferences sp = PreferencesHelper.getPreferences(appContext,
              config.getConfig());

            String clientud = sp.getString(key, null);
            // A valid stored id is reused. Otherwise a new random UUID replaces it, and apply
            // writes it asynchronously.
            if (com.bytedance.bdinstall.InstallUtils.isValidDeviceId(clientud) == false) {
                clientud = UUID.randomUUID().toString();
                SharedPreferences.Editor e = sp.edit();
                e.putString(key, clientud);
                e.apply();
            }

            if (TextUtils.isEmpty(clientud) == false) {
                clientud += suffix;
            }

            ret = clientud;
            cachedClientUdid = ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public String getOpenUdid(boolean limited) {
        if (!TextUtils.isEmpty(cachedOpenUdid)) {
            return cachedOpenUdid;
        }

        String android_id = AndroidIdReader.readAndroidId(appContext);
        SharedPreferences sp = PreferencesHelper.getPreferences(appContext,
          config.getConfig());
        String key = "openudid";
        String openudid = sp.getString(key, null);
        try {
            // without a usable android id, fall back to a stored or newly generated random id
            if (com.bytedance.bdinstall.InstallUtils.isValidDeviceId(android_id) == false
              || "9774d56d682e549c".equals(android_id)) {
                // A valid stored id is kept. Only otherwise is a new random one generated.
                if (com.bytedance.bdinstall.InstallUtils.isValidDeviceId(openudid) == false) {
                    SecureRandom sr = new SecureRandom();
                    // Hex text of an 80-bit random number, so at most 20 digits; leading zeros are
                    // dropped, which makes the length vary.
                    openudid = new BigInteger(80, sr).toString(16);
                    if (openudid.charAt(0) == '-') {
                        openudid = openudid.substring(1);
                    }
                    // Pads short values to 13 characters. For example, a 10-digit value becomes
                    // "FFF" followed by those 10 digits.
                    int diff = 13 - openudid.length();
                    if (diff > 0) {
                        StringBuilder sb = new StringBuilder();
                        while (diff-- > 0) {
                            sb.append('F');
                        }
                        sb.append(openudid);
                        openudid = sb.toString();
                    }
                }
            } else {
                openudid = android_id;
            }
        } catch (Exception e) {
        }

        // Runs on every uncached call, so the stored value is refreshed even when it simply equals
        // the android id.
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, openudid);
        e.apply();

        if (TextUtils.isEmpty(openudid) == false) {
            openudid += suffix;
        }
        if (!TextUtils.isEmpty(openudid)) {
            cachedOpenUdid = openudid;
        }
        return openudid;
    }

    public void bindAccount(Account account) {
        AccountStore accountStore = this.accountStore;
        if (accountStore != null){
            // Stored under the app id from the config.
            accountStore.storeAccount(config.getConfig().getAppId(), account);
        }
    }

    @Override
    public void setSsid(String ssid) {
        // Empty or zero values, and values equal to the cached one, are ignored. Otherwise the
        // store's merge result becomes the cache.
        if (com.bytedance.bdinstall.InstallUtils.hasNonZeroValue(ssid) &&
          !com.bytedance.bdinstall.InstallUtils.isSameString(ssid, cachedSsid)) {
            cachedSsid = idStore.merge(ssid, cachedSsid);
        }
    }

    @Override
    public String getSsid() {
        if (!TextUtils.isEmpty(cachedSsid)) {
            return cachedSsid;
        }
        // Merging two empty strings asks the store chain for whatever ssid it already holds.
        cachedSsid = idStore.merge("", "");
        return cachedSsid;
    }
}
