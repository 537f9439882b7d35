/*
 * Produces device identifiers and caches them per instance: a client UDID, an open UDID, a serial
 * number, a SIM serial, slot IDs and a JSON array. Each is read from SharedPreferences or
 * IdReader, synced through IdTransformer or accountStore, and given the instance suffix. Each
 * getter first returns its cached value when present, so later calls skip storage and device
 * reads. resetCache removes stored keys through IdTransformer but leaves these cached fields
 * untouched. onStoresReady extends the store chain it is handed with two file-backed stores on
 * external storage, both keyed by deriveKey.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.bdinstall.InstallUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public final class DeviceIdsProvider extends AbstractIdProvider {

    /**
     * Filled lazily by the getters below. volatile makes a value written on one thread visible to
     * others, but two threads can still both compute it on first use.
     */
    private volatile String cachedSerialNumber;
    private volatile String cachedSimSerial;
    private volatile JSONArray cachedJsonArray;
    private volatile String[] cachedIdArray;

    DeviceIdsProvider(Context context, InstallParams params) {
        super(context, params);
    }

    // Builds the file store key by picking characters from a seed string.
    private static String deriveKey() {
        // Fills 21 slots from the seed and keeps slots 2 to 17, so the key is 16 characters long.
        // The highest index read is 19, so getStoreName must supply at least 4 characters;
        // otherwise charAt throws, and onStoresReady calls this outside its try blocks.
        @SuppressWarnings("checkstyle:MagicNumber") char[] chars = new char[21];
        String baseKey = "ZQLiNFJR+CWEI4px" + CipherUtils.getStoreName();
        chars[5] = baseKey.charAt(10);
        chars[11] = baseKey.charAt(13);
        chars[17] = baseKey.charAt(11);
        chars[2] = baseKey.charAt(1);
        chars[18] = baseKey.charAt(4);
        chars[10] = baseKey.charAt(12);
        chars[0] = baseKey.charAt(1);
        chars[6] = baseKey.charAt(8);
        chars[13] = baseKey.charAt(5);
        chars[8] = baseKey.charAt(9);
        chars[1] = baseKey.charAt(3);
        chars[12] = baseKey.charAt(13);
        chars[4] = baseKey.charAt(15);
        chars[14] = baseKey.charAt(18);
        chars[7] = baseKey.charAt(17);
        chars[16] = baseKey.charAt(14);
        chars[3] = baseKey.charAt(11);
        chars[15] = baseKey.charAt(13);
        chars[19] = baseKey.charAt(19);
        chars[9] = baseKey.charAt(9);
        chars[20] = baseKey.charAt(7);
        return new String(chars).substring(2, 18);
    }

    /**
     * Uses the stored "clientudid" when valid. Otherwise it generates a random UUID, lets
     * accountStore replace it with any valid value it returns, and stores the result. An already
     * valid stored id is instead passed to accountStore as the first argument. The suffix is added
     * after storing, so preferences keep the bare id while the cache holds the suffixed one. Any
     * exception returns "" without caching, so the next call tries again.
     */
    @Override
    public String getClientUdid() {
        if (!TextUtils.isEmpty(cachedClientUdid)) {
            return cachedClientUdid;
        }
        try {
            SharedPreferences prefs = PreferencesHelper.getPreferences(appContext, config.getConfig());
            String clientUDID = prefs.getString("clientudid", null);
            if (!InstallUtils.isValidDeviceId(clientUDID)) {
                clientUDID = UUID.randomUUID().toString();

                String oaid = null;
                if (accountStore != null) {
                    oaid = accountStore.syncClientUdid(null, clientUDID);
                }
                if (InstallUtils.isValidDeviceId(oaid)) {
                    clientUDID = oaid;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("clientudid", clientUDID);
                editor.apply();
            } else if (accountStore != null) {
                accountStore.syncClientUdid(clientUDID, null);
            }
            if (!TextUtils.isEmpty(clientUDID)) {
                clientUDID = clientUDID + suffix;
            }
            cachedClientUdid = clientUDID;
            return cachedClientUdid;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Prefers the Android ID when it is valid and not the single excluded value, syncing it
     * through IdTransformer with any stored "openudid"; that branch writes nothing to preferences.
     * Otherwise it uses the stored id, creating and saving one when none is valid. Exceptions
     * inside the try are swallowed, leaving id at its last assignment, which starts as the raw
     * Android ID. The Android ID and preference reads sit outside the try, so their failures
     * propagate. Only a non-empty result is cached.
     */
    @Override
    public String getOpenUdid(boolean putAccount) {
        if (!TextUtils.isEmpty(cachedOpenUdid)) {
            return cachedOpenUdid;
        }
        String ssid = AndroidIdReader.getAndroidId(appContext);
        final SharedPreferences prefs = PreferencesHelper.getPreferences(appContext, config.getConfig());
        String legacyID = prefs.getString("openudid", null);
        String id = ssid;
        try {
            if (InstallUtils.isValidDeviceId(ssid) && !"9774d56d682e549c".equals(ssid)) {

                if (InstallUtils.isValidDeviceId(legacyID)) {

                    id = IdTransformer.syncOpenUdid(ssid, legacyID);
                } else {
                    id = IdTransformer.syncOpenUdid(null, ssid);



                }
            } else {

                if (!InstallUtils.isValidDeviceId(legacyID)) {
                    final SecureRandom sr = new SecureRandom();
                    // new BigInteger(80, sr) is uniform over 0 to 2^80-1, so the hex string has at
                    // most 20 digits, and fewer when the leading bits are zero.
                    legacyID = new BigInteger(80, sr).toString(16);
                    if (legacyID.charAt(0) == '-') {
                        legacyID = legacyID.substring(1);

                    }
                    // Left-pads with 'F' to at least 13 characters. For example, an 11-digit value
                    // gets "FF" in front, while values of 13 or more digits are kept as they are.
                    @SuppressWarnings("checkstyle:MagicNumber") final int remainingSize = 13 - legacyID.length();
                    if (remainingSize > 0) {
                        final StringBuilder prefixBuilder = new StringBuilder();

                        for (int i = remainingSize; i > 0; --i) {
                            prefixBuilder.append('F');

                        }
                        prefixBuilder.append(legacyID);

                        legacyID = prefixBuilder.toString();
                    }
                    // accountStore may replace a newly made id only when putAccount is set. The
                    // existing-id branch below syncs whatever putAccount is.
                    if (putAccount) {
                        String oaid = null;
                        if (accountStore != null) {
                            oaid = accountStore.syncOpenUdid(null, legacyID);
                        }
                        if (InstallUtils.isValidDeviceId(oaid)) {
                            legacyID = oaid;
                        }
                    }
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("openudid", legacyID);
                    editor.apply();
                } else if (accountStore != null) {
                    accountStore.syncOpenUdid(legacyID, null);
                }
                id = legacyID;

            }
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(id)) {
            id = id + suffix;

        }
        if (!TextUtils.isEmpty(id)) {
            cachedOpenUdid = id;
        }

        return id;
    }

    /**
     * Appends two FileKeyValueStore instances after the given store. The first uses a path decoded
     * by CipherUtils and the second uses the store name, both under external storage with the
     * suffix appended. store is moved to the first new store so the second chains after it. If the
     * first construction throws, the second attaches directly to the original store. betaMode is
     * the negation of isEnabled.
     */
    @Override
    protected void onStoresReady(final InstallParams initialParams, AbstractKeyValueStore store) {
        String key = deriveKey();
        boolean betaMode = !initialParams.isEnabled();
        try {
            String extFile = Environment.getExternalStorageDirectory().getPath()
                    + CipherUtils.decode("L0FuZHJvaWQvZGF0YS9jb20uc25zc2RrLmFwaS9ieXRlZGFuY2U=") + suffix;
            final AbstractKeyValueStore extStore = new FileKeyValueStore(appContext, betaMode,
                                         extFile, initialParams.getName(),
                                         key, initialParams.getConfig().getFileOption());
            store.setNext(extStore);
            store = extStore;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            String path2 = Environment.getExternalStorageDirectory().getPath() + "/" + CipherUtils.getStoreName() + suffix;
            store.setNext(new FileKeyValueStore(appContext, betaMode,
                                    path2, initialParams.getName(),
                                    key, initialParams.getConfig().getFileOption()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads the serial through IdReader, passes it to IdTransformer with null as the first
     * argument and suffixes a non-empty result. An empty result is cached, but the empty check
     * makes the next call recompute it. An exception returns null.
     */
    public String getSerialNumber() {
        if (!TextUtils.isEmpty(cachedSerialNumber)) {
            return cachedSerialNumber;
        }
        String ret = null;
        try {
            String ssid = IdReader.getSerialNumber(appContext, config.getConfig());
            ret = IdTransformer.syncSerialNumber(null, ssid);
            if (!TextUtils.isEmpty(ret)) {
                ret = ret + suffix;
            }
            cachedSerialNumber = ret;
            return cachedSerialNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes the stored identifier keys through IdTransformer. Values already cached in this
     * instance stay in place.
     */
    @Override
    public void resetCache() {
        List<String> keys = Arrays.asList("openudid", "clientudid", "serial_number", "sim_serial_number", "udid", "device_id", "install_id");
        IdTransformer.removeKeys(keys);
    }

    /**
     * A null sync result becomes an empty array, which is cached but never reused because of the
     * length check. The same array instance is cached and returned, so a caller that modifies it
     * also changes the cache.
     */
    public String[] getSlotIds() {
        if (cachedIdArray != null && cachedIdArray.length > 0) {
            return cachedIdArray;
        }
        String[] ret = null;
        try {

            String[] ssids = IdReader.getSlotIds(appContext, config.getConfig());
            ret = IdTransformer.syncSlotIds((String[]) null, ssids);

            if (ret == null) {
                ret = new String[0];
            }

            for (int i = 0; i < ret.length; i++) {
                ret[i] = ret[i] + suffix;
            }
            cachedIdArray = ret;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same pattern as getSerialNumber: empty results are recomputed on the next call,
     * and an exception returns null.
     */
    public String getSimSerial() {
        if (!TextUtils.isEmpty(cachedSimSerial)) {
            return cachedSimSerial;
        }
        try {
            String ssid = IdReader.getSimSerial(appContext, config.getConfig());
            String ret = IdTransformer.syncSimSerial(null, ssid);
            if (!TextUtils.isEmpty(ret)) {
                ret = ret + suffix;
            }
            cachedSimSerial = ret;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any non-null array is cached, even an empty one. A null read is not cached and is retried on
     * the next call.
     */
    public JSONArray getIdsJson() {
        if (cachedJsonArray != null) {
            return cachedJsonArray;
        }
        try {
            JSONArray jsonArray = IdReader.getIdsJson(appContext, config.getConfig());
            cachedJsonArray = jsonArray;
            return cachedJsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
