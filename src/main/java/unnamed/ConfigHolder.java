/*
 * Holds one InstallResult, passed as the event payload that ProfileUpdater forwards to its
 * listener.
 */
package unnamed;

import com.bytedance.bdinstall.InstallResult;

public class ConfigHolder {
    private InstallResult config;

    public ConfigHolder(InstallResult config) {
        this.config = config;
    }

    public InstallResult getConfig() {
        return this.config;
    }
}
