/*
 * Holds a single OaidInfo reference, set once at construction and never reassigned.
 */
package unnamed;

public class ConfigWrapper {
    private final com.bytedance.bdinstall.OaidProvider.OaidInfo config;

    public ConfigWrapper(com.bytedance.bdinstall.OaidProvider.OaidInfo config) {
        this.config = config;
    }
}
