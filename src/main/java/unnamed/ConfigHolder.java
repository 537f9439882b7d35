package unnamed;

import com.bytedance.bdinstall.O00O0Oo0;

/**
 * Carries one config object to event listeners.
 */
public class ConfigHolder {
    private O00O0Oo0 config;

    public ConfigHolder(O00O0Oo0 config) {
        this.config = config;
    }

    public O00O0Oo0 getConfig() {
        return this.config;
    }
}
