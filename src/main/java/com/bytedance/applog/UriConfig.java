/*
 * A fixed set of endpoints, built only through createByDomain. A single host serves as the primary
 * domain, the base of the only event upload url, and the custom url from which getConfigUrl
 * derives the settings url. The nested classes just wrap the primary and backup domains.
 */
package com.bytedance.applog;

/**
 * The log hosts an instance talks to: the domains (primary, backup), the event upload urls and a
 * custom host that replaces the region's default.
 */
public class UriConfig {
    public static final String APP_LOG_PATH = "/service/2/app_log/";
    public static final String CONFIG_PATH = "/service/2/log_settings/";

    private final DomainConfig domainConfig;
    private final String[] sendUrls;
    /**
     * Always non-null when built by createByDomain, so getConfigUrl then uses the custom host.
     */
    private final String customUrl;

    private UriConfig(DomainConfig domainConfig, String[] sendUrls, String customUrl) {
        this.domainConfig = domainConfig;
        this.sendUrls = sendUrls;
        this.customUrl = customUrl;
    }

    /** All traffic to one host: events go to host + APP_LOG_PATH. */
    public static UriConfig createByDomain(String host, String backup) {
        // For host H, the send url is H/service/2/app_log/ and the config url is
        // H/service/2/log_settings/. The backup may be null, as AppLog passes it.
        return new UriConfig(new DomainConfig(new Domains(host, backup)),
                new String[]{host + APP_LOG_PATH}, host);
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public String[] getSendUrls() {
        return sendUrls;
    }

    /** Where the remote config is fetched: the custom host, else the primary domain. */
    public String getConfigUrl() {
        // Whichever base is chosen, CONFIG_PATH is appended directly, with no slash handling.
        return (customUrl != null ? customUrl : domainConfig.getDomains().getPrimaryDomain()) + CONFIG_PATH;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public static class DomainConfig {
        private final Domains domains;

        DomainConfig(Domains domains) {
            this.domains = domains;
        }

        public Domains getDomains() {
            return domains;
        }
    }

    public static class Domains {
        private final String primary;
        private final String backup;

        Domains(String primary, String backup) {
            this.primary = primary;
            this.backup = backup;
        }

        public String getPrimaryDomain() {
            return primary;
        }

        public String getBackupDomain() {
            return backup;
        }
    }
}
