/*
 * Holds the service hosts and URLs, each chosen once at class load by AccountFlags.FLAG_DEBUG
 * between a staging and a production value.
 */
package unnamed;

import com.draberen.account.AccountFlags;

public class ApiHosts {
    public final static String HOST = AccountFlags.FLAG_DEBUG ? "staging-one.example" : "prod-one.example";
    public final static String BACKUP_HOST = AccountFlags.FLAG_DEBUG ? "staging-one.example" : "prod-two.example";
    public final static String DEVICE_BIND_HOST = AccountFlags.FLAG_DEBUG ? "staging-two.example" : "prod-one.example";
    public final static String BASE_URL = AccountFlags.FLAG_DEBUG ? "https://staging-one.example" : "https://prod-one.example";
    public final static String DEVICE_BIND_URL = AccountFlags.FLAG_DEBUG ? "http://staging-two.example/device-bind/api/v1/" : "https://prod-one.example/device-bind/api/v1/";
    /**
     * Built from HOST, so it follows the same debug switch and has no scheme, e.g.
     * prod-one.example/verifycenter/authentication.
     */
    public final static String VERIFY_PATH = HOST + "/verifycenter/authentication";
}
