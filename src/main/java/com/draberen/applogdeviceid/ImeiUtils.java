/*
 * Derives a device identifier from the telephony service and caches it in a static field for the
 * life of the process. getDeviceId, the only public method, calls getDeviceIDNew, which tries IMEI
 * lookups first and then falls back to getDeviceID. getDeviceID tries the device-id lookups and
 * then falls back to an id saved in shared preferences or to a zero-padded timestamp. It lengthens
 * short ids with a check digit from appendSumToIMEI14 and saves any new result. isMultiSimEnabled
 * decides whether the slot-indexed method variants are used.
 */
package com.draberen.applogdeviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class ImeiUtils {

    private static final String TAG = ImeiUtils.class.getSimpleName();

    private static final String USER_SHARED_PREFERENCE = "com_mitara_notes";
    private static final String DEVICE_ID_KEY = "pref_device_id_key";

    /**
     * Serves as the process-wide cache; empty or null means "not yet resolved", so the lookups run
     * again on the next call.
     */
    private static String sIMEI = "";

    public static String getDeviceId(Context context) {
        return getDeviceIDNew(context);
    }

    /**
     * An id passes only if it is non-empty, not "0", and exactly 15 characters long.
     */
    private static boolean isValidDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || deviceId.equals("0") || deviceId.length() != 15) {
            return false;
        } else {
            return true;
        }
    }

    @SuppressLint("MissingPermission")
    private static String getDeviceIDNew(Context context) {
        if (TextUtils.isEmpty(sIMEI)) {
            try{
                Class<?> TelephonyManager = Class.forName("android.telephony.TelephonyManager");
                Method getDefaultMethod = TelephonyManager.getMethod("getDefault");
                Object object = getDefaultMethod.invoke(TelephonyManager);
                // On a multi-SIM device, slot 0 is queried.
                if(isMultiSimEnabled()) {
                    Method getImeiMethod = TelephonyManager.getMethod("getImei", Integer.TYPE);
                    sIMEI = (String) getImeiMethod.invoke(object, 0);
                }else{
                    Method getImeiMethod = TelephonyManager.getMethod("getImei");
                    sIMEI = (String) getImeiMethod.invoke(object);
                }
                // If the reflective call returns nothing, the public getImei(0) is tried next.
                if (TextUtils.isEmpty(sIMEI)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                    sIMEI = telephonyManager.getImei(0);
                }
                if (TextUtils.isEmpty(sIMEI)) {
                    sIMEI = getDeviceID(context);
                }
            } catch (Exception e) {
                sIMEI = getDeviceID(context);
            }
        }
        return sIMEI;
    }

    private static String getDeviceID(Context context) {
        if (context == null) {
            // A null context gives null, which leaves sIMEI empty, so the next getDeviceId call
            // tries again.
            return null;
        }

        String deviceId = "";
        try {
            Class<?> TelephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method getDefaultMethod = TelephonyManager.getMethod("getDefault");
            Object object = getDefaultMethod.invoke(TelephonyManager);
            if(isMultiSimEnabled()) {
                Method getDeviceIdMethod = TelephonyManager.getMethod("getDeviceId",Integer.TYPE);
                deviceId = (String) getDeviceIdMethod.invoke(object, 0);
            }else{
                Method getDeviceIdMethod = TelephonyManager.getMethod("getDeviceId");
                deviceId = (String) getDeviceIdMethod.invoke(object);
            }
        } catch (Exception e) {
            Log.d(TAG, "Fail to get device ID, ex:" + e.toString());
        }
        // The direct getDeviceId call is tried only when the reflective attempt produced nothing.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                Log.d(TAG, "Fail to get device ID, ex:" + e.toString());
            }
        }

        // The last id is kept in shared preferences, so a later failed lookup can reuse it.
        SharedPreferences setting = context.getSharedPreferences(USER_SHARED_PREFERENCE, Context.MODE_MULTI_PROCESS);
        String lastDeviceId = setting.getString(DEVICE_ID_KEY, "");
        // If no lookup produced an id, a stored id that passes isValidDeviceId is reused;
        // otherwise a new value is made from the clock.
        if (TextUtils.isEmpty(deviceId)) {
            if (isValidDeviceId(lastDeviceId)) {
                deviceId = lastDeviceId;
            } else {
                // A 13-digit millisecond count gets two leading zeros, which yields 15 characters
                // that pass isValidDeviceId when read back later.
                deviceId = String.format(Locale.ENGLISH, "%015d", System.currentTimeMillis());
            }
        } else {
            int length = deviceId.length();
            if (length < 15) {
                // Exactly one check digit is appended, so a 14-digit id becomes 15 digits.
                deviceId = appendSumToIMEI14(deviceId);
            } else if (length > 15) {
                // An id longer than 15 characters is only logged and is kept, and saved,
                // unchanged.
                Log.e(TAG, "IMEI large than 15");
            }
        }

        // The write happens only when the id differs from the stored one; apply saves it
        // asynchronously.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(lastDeviceId)) {
            SharedPreferences.Editor editor = setting.edit();
            editor.putString(DEVICE_ID_KEY, deviceId);
            editor.apply();
        }

        return deviceId;
    }

    /**
     * Appends a Luhn check digit. Digits at odd indices are doubled, and a result of 10 or more
     * contributes the sum of its digits. For example, "12" gives 1 + 2*2 = 5, the check digit is
     * 10 - 5 = 5, and the result is "125". A sum ending in 0 gives the digit 0.
     */
    private static String appendSumToIMEI14(String imeikey) {
        char[] imeiChar = imeikey.toCharArray();
        int resultInt = 0;
        try {
            int i;
            for (i = 0; i < imeiChar.length; i++) {
                int a = Integer.parseInt(String.valueOf(imeiChar[i]));
                if (i % 2 != 0) {
                    a = a * 2;
                    if(a >= 10)
                    {
                        resultInt += a / 10 + a % 10;
                    }else {
                        resultInt += a;
                    }

                } else {
                    resultInt += a;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parser error " + e.getMessage());
        }

        int checkInt = resultInt % 10;
        int lastint = 0;
        if (checkInt == 0) {
            lastint = 0;
        } else {
            lastint = 10 - checkInt;
        }

        StringBuilder alphabetAndNumber = new StringBuilder().append(imeikey);
        alphabetAndNumber.append(lastint);
        return alphabetAndNumber.toString();
    }
    /**
     * Answers true only when the reflective getPhoneCount returns more than 1. Any of the four
     * caught reflection failures leaves phoneCount at 0 and gives false. Other runtime exceptions
     * escape to callers, and both callers catch them.
     */
    private static boolean isMultiSimEnabled() {
        int phoneCount = 0;
        Class<?> TelephonyManager = null;
        try {
            TelephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method getDefaultMethod = TelephonyManager.getMethod("getDefault");
            Object object = getDefaultMethod.invoke(TelephonyManager);
            Method getPhoneCountMethod = TelephonyManager.getMethod("getPhoneCount");
            phoneCount = (int) getPhoneCountMethod.invoke(object);
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch( NoSuchMethodException e){
            e.printStackTrace();
        }catch( InvocationTargetException e){
            e.printStackTrace();
        }catch( IllegalAccessException e){
            e.printStackTrace();
        }
        if (phoneCount > 1) {
            return true;
        } else {
            return false;
        }
    }
}
