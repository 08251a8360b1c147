/*
 * Keeps one process-wide snapshot of device facts: a fixed version string, a device identifier,
 * the OS name and release, the current IPv4 address and the model name. getDeviceInfo creates the
 * instance on its first call and has refreshDeviceInfo fill it; calling refreshDeviceInfo again
 * re-reads every value into the same object. The identifier comes from a fallback chain of IMEI,
 * ANDROID_ID and a UUID stored in shared preferences. Every lookup reads system services or
 * settings through NovelApplication.getAppContext().
 */
package com.brivirix.yxnovle.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivirix.yxnovle.NovelApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfo {
    public String Cr = null;
    public String idfa = null;// 设备唯一标识（idfa）
    public String os = null;
    public String osv = null;
    public String ip = null;
    public String model = null;

    /**
     * Stays -1 until setTouristId is called; refreshDeviceInfo never changes it.
     */
    public int touristId = -1;

    private static DeviceInfo INSTANCE = null;

    private DeviceInfo() {
    }

    /**
     * Assigns the static field itself and returns it, so the assignment in getDeviceInfo stores
     * the same object again.
     */
    private static DeviceInfo initInstance() {
        INSTANCE = new DeviceInfo();
        return INSTANCE;
    }

    /**
     * The first call builds the instance and fills every field before it is returned. Synchronized
     * on the class, so no other thread sees the instance before it is filled.
     */
    public static synchronized DeviceInfo getDeviceInfo() {
        if (INSTANCE == null) {
            INSTANCE = initInstance();
            refreshDeviceInfo();
        }

        return INSTANCE;
    }

    /**
     * Overwrites the six string fields in place, so holders of the instance see the new values
     * without calling getDeviceInfo again.
     */
    public static void refreshDeviceInfo() {
        // With no instance yet, getDeviceInfo builds and fills one, and the assignments below then
        // fill it a second time.
        if (INSTANCE == null) {
            getDeviceInfo();
        }
        INSTANCE.Cr = "1.0";
        INSTANCE.idfa = getIdfa();
        INSTANCE.os = "android";
        INSTANCE.osv = Build.VERSION.RELEASE;
        INSTANCE.ip = getIPAddress();
        INSTANCE.model = getDeivceModel();
    }

    private static String getDeivceModel() {
        // Hyphens replace spaces so the value holds no spaces, e.g. "Model A 1" becomes
        // "Model-A-1".
        return Build.MODEL.replace(" ", "-");
    }

    /**
     * 设备唯一标识（idfa）默认：手机IMEI > ANDROID_ID > 随机生成uuid
     */
    private static String getIdfa() {
        // Falls back step by step: IMEI when the phone-state permission is granted, otherwise
        // ANDROID_ID, otherwise the stored UUID, and "unknown" only if all three are empty.
        String idfa = getIMEI();
        if (TextUtils.isEmpty(idfa)) {
            idfa = getAndroidID();
            if (TextUtils.isEmpty(idfa)) {
                idfa = getUUID();
                if (TextUtils.isEmpty(idfa)) {
                    idfa = "unknown";
                }
            }
        }
        return idfa;
    }

    public static String getIMEI() {
        String imei = null;
        TelephonyManager telephonyMgr = (TelephonyManager) NovelApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr != null) {
            // Without READ_PHONE_STATE the result stays null, which sends getIdfa on to
            // ANDROID_ID.
            if (ActivityCompat.checkSelfPermission(NovelApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                imei = null;
            } else {
                imei = telephonyMgr.getDeviceId();
            }
        }
        return imei;
    }

    public static String getAndroidID() {
        String androidid = Settings.Secure.getString(NovelApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Turns a null setting into "" so callers get a string either way.
        if (TextUtils.isEmpty(androidid)) {
            androidid = "";
        }
        return androidid;
    }

    public static String getUUID() {
        String unid = "device_uuid";
        SharedPreferences preferences = NovelApplication.getAppContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        // The stored value makes the UUID stable across calls and restarts until the app's
        // preferences are cleared.
        String did = preferences.getString(unid, null);
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString();
            // apply() writes in the background, and the new value is returned at once without
            // waiting for the write.
            preferences.edit().putString(unid, did).apply();
        }
        return did;
    }

    public void setTouristId(int touristId) {
        this.touristId = touristId;
    }

    public static String getIPAddress() {
        ConnectivityManager connectivityManager = (ConnectivityManager) NovelApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns "" when there is no active connected network or its type is neither mobile nor
        // Wi-Fi.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                try {
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // IPv6 addresses are skipped, and "" is returned if none is found or listing
                    // fails.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                WifiManager wifiManager = (WifiManager) NovelApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo reports the address as an int with the first octet in the low byte,
                // which intIP2StringIP turns into dotted text.
                return intIP2StringIP(wifiInfo.getIpAddress());
            }
        }
        return "";
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
