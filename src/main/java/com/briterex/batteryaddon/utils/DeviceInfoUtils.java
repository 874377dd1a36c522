package com.briterex.batteryaddon.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Static device facts for SystemInfoService's report URL.
 */
public class DeviceInfoUtils {

    /**
     * The name the user gave the device (global setting "device_name"), else Build.MODEL.
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return name != null ? name : Build.MODEL;
    }

    /**
     * The package's versionName, or "" when it is not installed.
     */
    public static String getAppVersion(Context context, String packageName) {
        return PackageUtils.getVersionName(context.getPackageManager(), packageName);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The active network's type name, for example "WIFI", or "None".
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetwork(context);
        return info == null ? "None" : info.getTypeName();
    }

    /**
     * The default SharedPreferences value under key as text, whatever its stored type; "" when
     * unset.
     */
    public static String getPreference(Context context, String key) {
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        return value == null ? "" : value.toString();
    }
}
