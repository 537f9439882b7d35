package unnamed;

/**
 * Holds a single config object passed in at construction.
 */
public class ConfigWrapper {
    private final com.bytedance.bdinstall.O00O00o.O000000o config;

    public ConfigWrapper(com.bytedance.bdinstall.O00O00o.O000000o config) {
        this.config = config;
    }
}
