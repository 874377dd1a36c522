package com.briterex.batteryaddon.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * PackageManager look-ups for one package by name.
 */
public class PackageUtils {

    /**
     * 1 preloaded (system or updated system app), 2 installed by the Play Store, 3 otherwise,
     * including an unknown package.
     */
    public static int getInstallSource(PackageManager packageManager, String packageName) {
        try {
            int flags = packageManager.getApplicationInfo(packageName, 0).flags;
            if ((flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return 1;
            }
            String installer = packageManager.getInstallerPackageName(packageName);
            if (installer != null && installer.startsWith("com.android.vending")) {
                return 2;
            }
        } catch (Exception e) {
        }
        return 3;
    }

    /** First install time in epoch milliseconds, 0 for an unknown package. */
    public static long getInstallDate(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The package's signatures as hex character strings, joined. Apps signed with the same key
     * give the same string; "" when they cannot be read.
     */
    public static String getSignatures(String packageName, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                builder.append(signature.toCharsString());
            }
        } catch (Exception e) {
            return "";
        }
        return builder.toString();
    }

    /** False when the package is disabled or not installed. */
    public static boolean isAppEnabled(String packageName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
