/*
 * Holds the string names used as keys in the config snapshot an instance posts. Each constant's
 * value is the key text itself, so changing a value changes what readers of the snapshot look up,
 * while renaming only the constant does not. The keys cover the SDK version and region, switches
 * such as auto start, encryption, privacy and SSL, and objects such as the extra header and URI
 * config.
 */
package unnamed;

/**
 * Keys of the config snapshot an instance posts when its init begins.
 */
public final class ConfigKeys {
    public static final String SDK_VERSION = "sdkVersion";
    public static final String REGION = "region";
    public static final String ENABLED = "enabled";
    public static final String VARIANT = "variant";
    public static final String HAS_LOGGER = "hasLogger";
    public static final String AUTO_START = "autoStart";
    public static final String PLAY_ENABLED = "playEnabled";
    public static final String AB_ENABLED = "abEnabled";
    public static final String SP_NAME = "spName";
    public static final String H5_COLLECT = "h5Collect";
    public static final String AUTO_TRACK_PAGE = "autoTrackPage";
    public static final String USER_TYPE = "userType";
    public static final String AUTO_ACTIVE = "autoActive";
    public static final String SESSION_MODE = "sessionMode";
    public static final String BACKGROUND_SILENT = "backgroundSilent";
    public static final String MIGRATE_ENABLED = "migrateEnabled";
    public static final String PROCESS = "process";
    public static final String HANDLE_LIFECYCLE = "handleLifecycle";
    public static final String CONGESTION_CONTROL = "congestionControl";
    public static final String ANONYMOUS = "anonymous";
    public static final String DEBUG_MODE = "debugMode";
    public static final String ENCRYPT_ENABLED = "encryptEnabled";
    public static final String PRIVACY_MODE = "privacyMode";
    public static final String USE_SSL = "useSsl";
    public static final String AUTO_TRACK = "autoTrack";
    public static final String EVENT_FILTER_ENABLED = "eventFilterEnabled";
    public static final String HAS_PROXY = "hasProxy";
    public static final String EXTRA_HEADER = "extraHeader";
    public static final String URI_CONFIG = "uriConfig";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private ConfigKeys() {
    }
}
