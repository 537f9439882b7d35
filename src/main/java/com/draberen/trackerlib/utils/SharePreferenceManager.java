/*
 * Wraps Android SharedPreferences in a lazily created singleton so callers can write and read
 * typed values, check for keys, remove entries, and clear or dump a whole preference file. Every
 * public method resolves its file through getPreferences, which opens it in private mode and falls
 * back to a fixed default name when none is given. Writes go through an editor and commit
 * synchronously, returning whether the write reached storage. The one exception is clear, which
 * applies asynchronously. The instance holds no per-call state, because the context and file name
 * are passed on every call.
 */
package com.draberen.trackerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SharePreferenceManager {

    /**
     * File name used whenever a caller passes a null or empty file name.
     */
    private static final String perferencename = "com.mitara.realtrack";
    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    public static SharePreferenceManager sharedPreferences = null;


    private SharePreferenceManager(){

    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each create
     * an instance.
     */
    public static synchronized SharePreferenceManager getInstance() {
        if (sharedPreferences == null) {
            sharedPreferences = new SharePreferenceManager();
        }
        return sharedPreferences;
    }


    private SharedPreferences getPreferences(String sharePreferenceFileName, Context applicationContext) {
        // TextUtils.isEmpty is true for both null and "", so passing either one reads and writes
        // the same default file.
        if (TextUtils.isEmpty(sharePreferenceFileName)) {
            sharePreferenceFileName = perferencename;
        }
        return applicationContext.getSharedPreferences(sharePreferenceFileName, Context.MODE_PRIVATE);
    }

    /**
     * save sharepreference content
     * @param key  key
     * @param value  value to save
     * @param sharePreferenceFileName   record sharepreference file name
     * @param applicationContext    application context
     * @return  whether the commit succeeded
     */
    public boolean putString(String key, String value, String sharePreferenceFileName, Context applicationContext) {
        // commit blocks the calling thread until the write finishes, and returns false if it could
        // not be persisted.
        return getPreferences(sharePreferenceFileName, applicationContext).edit().putString(key, value).commit();
    }

    /**
     * get sharepreference content
     * @param key query key
     * @param sharePreferenceFileName   record sharepreference file name
     * @param applicationContext    application context
     * @return  return value
     */
    public String getString(String key, String sharePreferenceFileName, Context applicationContext) {
        // A missing key yields "", so a stored empty string looks the same as an absent key unless
        // containKey is checked.
        return getString(key, sharePreferenceFileName, applicationContext, "");
    }

    /**
     * get sharepreference content
     * @param key query key
     * @param sharePreferenceFileName   record sharepreference file name
     * @param applicationContext    application context
     * @param defaultValue  default value
     * @return  return value
     */
    public String getString(String key, String sharePreferenceFileName, Context applicationContext, String defaultValue) {
        SharedPreferences preferences = getPreferences(sharePreferenceFileName, applicationContext);
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        return defaultValue;
    }


    /**
     * contain key or not
     */
    public boolean containKey(Context context, String sharePreferenceName, String key) {

        // Arguments come in the order context, file name, key, unlike contains, which takes key,
        // file name, context.
        SharedPreferences preferences = getPreferences(sharePreferenceName, context);

        if (preferences != null) {
            return preferences.contains(key);
        }
        return false;
    }


    /**
     * save boolean
     */
    public boolean putBoolean(String key, boolean value, String sharePreferenceFileName, Context applicationContext) {

        return getPreferences(sharePreferenceFileName, applicationContext).edit().putBoolean(key, value).commit();
    }

    /**
     * A missing key yields false, returned boxed as a Boolean.
     */
    public Boolean getBoolean(String key, String sharePreferenceFileName, Context applicationContext) {
        return getBoolean(key, sharePreferenceFileName, applicationContext, false);
    }

    public Boolean getBoolean(String key, String sharePreferenceFileName, Context applicationContext, boolean defaultValue) {
        return getPreferences(sharePreferenceFileName, applicationContext).getBoolean(key, defaultValue);
    }

    /**
     * value is unboxed to a float when passed to putFloat, so a null Float throws
     * NullPointerException.
     */
    public boolean putFloat(String key, Float value, String sharePreferenceFileName, Context applicationContext) {
        return getPreferences(sharePreferenceFileName, applicationContext).edit().putFloat(key, value).commit();
    }

    public Float getFloat(String key, String sharePreferenceFileName, Context applicationContext) {
        // A missing key yields 0.
        return getPreferences(sharePreferenceFileName, applicationContext).getFloat(key, 0);
    }

    public boolean putInt(String key, int value, String sharePreferenceFileName, Context applicationContext) {

        return getPreferences(sharePreferenceFileName, applicationContext).edit().putInt(key, value).commit();
    }

    public int getInt(String key, String sharePreferenceFileName, Context applicationContext) {
        // A missing key yields -1, so a stored -1 is indistinguishable from an absent key.
        return getPreferences(sharePreferenceFileName, applicationContext).getInt(key, -1);
    }

    /**
     * value is unboxed to a long, so a null Long throws NullPointerException.
     */
    public boolean putLong(String key, Long value, String sharePreferenceFileName, Context applicationContext) {
        return getPreferences(sharePreferenceFileName, applicationContext).edit().putLong(key, value).commit();
    }

    public long getLong(String key, String sharePreferenceFileName, Context applicationContext) {
        // A missing key yields 0.
        return getPreferences(sharePreferenceFileName, applicationContext).getLong(key, 0);
    }

    public void clear(String sharePreferenceFileName, Context applicationContext) {
        // apply returns at once and writes in the background, so no success flag is available
        // here, unlike the committing methods.
        getPreferences(sharePreferenceFileName, applicationContext).edit().clear().apply();
    }

    public boolean remove(String key, String sharePreferenceFileName, Context applicationContext) {
        return getPreferences(sharePreferenceFileName, applicationContext).edit().remove(key).commit();
    }

    public boolean contains(String key, String sharePreferenceFileName, Context applicationContext) {
        return getPreferences(sharePreferenceFileName, applicationContext).contains(key);
    }

    /**
     *get all preference
     * @param applicationContext    context
     * @return  preference map
     */
    public Map<String, ?> getAll(String sharePreferenceFileName, Context applicationContext) {
        // Returns every entry in the resolved file, with values of mixed types. The
        // SharedPreferences contract forbids modifying this map.
        return getPreferences(sharePreferenceFileName, applicationContext).getAll();
    }
}
