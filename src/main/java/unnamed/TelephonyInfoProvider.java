/*
 * Reads device and network identifiers through Android and Java APIs: serial, per-slot IMEI and
 * MEID, device id, SIM serial and country, operator code and name, locale country, Wi-Fi SSID and
 * MAC, network interface hardware addresses, active subscriptions and a DRM device id. Most
 * methods reach the context and TelephonyManager through the InstallConfig given to
 * setAppInfoProvider, so that setter must be called before them. Several accessors catch failures
 * and return an empty string, an empty array or null instead of throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallUtils;
import com.bytedance.bdinstall.Logger2;

/**
 *  电话信息提供
 */


public class TelephonyInfoProvider extends BaseDeviceInfo {

    /**
     * Supplies the context and TelephonyManager; null until setAppInfoProvider is called.
     */
    private InstallConfig mAppInfoProvider;

    // 获取序列号

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSerial() {
        // Stays "" unless the device runs API 26 or later and the app also targets 26 or later.
        // For example, a device on API 28 with targetSdkVersion 25 gets "".
        String serial = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAppInfoProvider.getContext().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.O) {
            serial = Build.getSerial();
        }
        return serial;
    }

    //获取Imei
    public String getImei2(int slot) {
        // Selects the SIM slot by index through TelephonyManager.getImei(int), which the platform
        // provides from API 26.
        return mAppInfoProvider.getTelephonyManager().getImei(slot);
    }

    public String getSsid(WifiInfo wifiInfo) {// 记得权限
        String ssid = "";
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    /**
     * Below API 22, returns "" without touching the subscription info.
     */
    public String getIccId(SubscriptionInfo si) {
        String iccid = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            iccid = si.getIccId();
        }
        return iccid;
    }

    public void setAppInfoProvider(InstallConfig appInfoProvider) {
        mAppInfoProvider = appInfoProvider;
    }

    public byte[] getHardwareAddress(NetworkInterface netInterface) {
        // Starts as an empty array, so a null interface or a SocketException gives zero bytes.
        byte[] macByte = new byte[0];
        try {
            if (netInterface != null) {
                macByte = netInterface.getHardwareAddress();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macByte;
    }

    public WifiInfo getWifiInfo() {
        //权限
        WifiManager wifiManager =
                (WifiManager) (mAppInfoProvider.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE));

        // Looks up WifiManager from the application context and returns the current connection
        // info.
        return wifiManager.getConnectionInfo();
    }

    public String getMeid2(int slot) {
        return mAppInfoProvider.getTelephonyManager().getMeid(slot);
    }

    public String getMacAddress(WifiInfo wifiInfo) {
        String macAdress = "";
        if (wifiInfo != null) {
            macAdress = wifiInfo.getMacAddress();
        }
        return macAdress;
    }

    public List<SubscriptionInfo> getActiveSubscriptions() {
        // Null below API 22, and whenever the platform returns no list.
        List<SubscriptionInfo> sil = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(mAppInfoProvider.getContext());
            sil = mSubscriptionManager.getActiveSubscriptionInfoList();
        }
        return sil;
    }

    public Enumeration<NetworkInterface> getNetworkInterfaces() {
        // Null when enumerating the interfaces throws SocketException.
        Enumeration<NetworkInterface> en = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return en;
    }

    public String getDeviceId2() {
        return mAppInfoProvider.getTelephonyManager().getDeviceId();
    }

    public String getSimSerialNumber2() {
        try {
            //权限
            return mAppInfoProvider.getTelephonyManager().getSimSerialNumber();
        } catch (SecurityException e) {
            // A missing permission shows up as SecurityException, which is logged and turned into
            // "".
            Logger2.info("getSSN , no permission, ignore");
            return "";
        }
    }


    public String getNetworkOperator2() {
        return mAppInfoProvider.getTelephonyManager().getNetworkOperator();
    }


    public String getNetworkOperatorName2() {
        return mAppInfoProvider.getTelephonyManager().getNetworkOperatorName();
    }


    public String getCountry2() {
        // Comes from the default locale, not from the SIM or the network.
        return Locale.getDefault().getCountry();
    }


    public String getSimCountryIso2() {
        return mAppInfoProvider.getTelephonyManager().getSimCountryIso();
    }

    /**
     * Creates a MediaDrm session for the UUID built from the two constants, reads its unique
     * device id property and hex-encodes it with InstallUtils.bytesToHex. Any exception leaves the
     * result "".
     */
    public String getDrmDeviceId() {
        MediaDrm mediaDrm = null;
        String drmDeviceId = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
                mediaDrm = new MediaDrm(WIDEVINE_UUID);
                byte[] wideVineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                drmDeviceId = InstallUtils.bytesToHex(wideVineId);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                drmDeviceId = "";
            } else {
                drmDeviceId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // From API 28 the session is closed; on API 18 to 27 it is released instead. Both run
            // in finally, so the session is freed even when reading the property fails.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                if (mediaDrm != null) {
                    try {
                        mediaDrm.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mediaDrm != null) {
                    try {
                        mediaDrm.release();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return drmDeviceId;
    }
}
