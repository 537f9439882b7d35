/*
 * Mutable holder for install settings: name, preferences, account with its name, enabled, debug
 * and verbose flags, and config. Setters and getters store and return the fields without checks.
 */
package unnamed;

import android.accounts.Account;
import android.content.SharedPreferences;

import com.bytedance.bdinstall.InstallConfig;

public class InstallParams {
    private String name;
    private SharedPreferences preferences;
    private Account account;
    private String accountName;
    private boolean enabled;
    private boolean debug;
    /**
     * Stays false until setVerbose; the other fields start as null or false.
     */
    private boolean verbose = false;
    private InstallConfig config;

    String getName() {
        return name;
    }

    /**
     * Account and name are always set together, so neither changes alone.
     */
    public void setAccount(Account account, String accountName) {
        this.account = account;
        this.accountName = accountName;
    }

    public void setPreferences(SharedPreferences sp) {
        this.preferences = sp;
    }

    public void setConfig(InstallConfig config) {
        this.config = config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Package-private, like getName, getAccountName and isDebug, so only this package uses these.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVerbose(boolean enabled) {
        this.verbose = enabled;
    }

    boolean isDebug() {
        return debug;
    }

    public Account getAccount() {
        return this.account;
    }

    String getAccountName() {
        return accountName;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public InstallConfig getConfig() {
        return config;
    }
}
