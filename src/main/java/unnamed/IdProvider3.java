/*
 * Contract for getting client, open and ssid identifiers, with a writable ssid and a resettable
 * cache.
 */
package unnamed;

public interface IdProvider3 {

    String getClientUdid();

    String getOpenUdid(boolean limited);

    void setSsid(String ssid);

    String getSsid();

    void resetCache();
}
