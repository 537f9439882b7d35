/*
 * Lazily created singleton holding the current PlatformAuth provider, installed through
 * setPlatform.
 */
package unnamed;

public class PlatformAuthManager {

    private PlatformAuth platform;

    private static volatile PlatformAuthManager instance = null;

    private PlatformAuthManager() {
    }

    public static PlatformAuthManager getInstance() {
        if (instance == null) {
            synchronized (PlatformAuthManager.class) {
                if (instance == null) {
                    instance = new PlatformAuthManager();
                }
            }
        }
        return instance;
    }

    public PlatformAuth getPlatform() {
        return platform;
    }

    void setPlatform(PlatformAuth platform) {
        this.platform = platform;
    }

    public boolean isAuthorized() {
        // Reading the field once into a local keeps the null check and the call on the same
        // provider even if setPlatform runs in between.
        PlatformAuth current = platform;
        if (current != null) {
            // True only when a provider is set and its app is installed.
            return current.isAppInstalled(AppContext.getInstance().getContext());
        }
        return false;
    }

}
