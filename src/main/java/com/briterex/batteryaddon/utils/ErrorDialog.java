package com.briterex.batteryaddon.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * Static helpers for device facts, sizes and a plain message dialog.
 */
public class ErrorDialog {

    /**
     * Milliseconds since the epoch, as text.
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Build.SERIAL, which needs no permission; from API 26 on it reads "unknown".
     */
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, for example md5("") is
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * No context is at hand, so this is the MD5 of the serial and the build fingerprint: stable
     * for one device and build, and safe inside a URL path.
     */
    public static String getDeviceId() {
        return md5(Build.SERIAL + Build.FINGERPRINT);
    }

    /**
     * Powers of 1024 with at most one decimal: 0 or less gives "0 B", 1536 gives "1.5 KB",
     * 1048576 gives "1 MB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        int group = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * For example "15 (API 35)".
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * True when an su binary exists on one of the usual paths.
     */
    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static String getInternalStorage() {
        return getStorage(Environment.getDataDirectory());
    }

    public static String getExternalStorage() {
        return getStorage(Environment.getExternalStorageDirectory());
    }

    /**
     * For example "1.5 GB free of 8 GB".
     */
    private static String getStorage(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return formatFileSize(stat.getAvailableBytes()) + " free of " + formatFileSize(stat.getTotalBytes());
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return PackageUtils.isPackageInstalled(packageName, context);
    }

    /**
     * Starts the package's launch activity in a new task; does nothing when it has none.
     */
    public static void launchPackage(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void show(Context context, String title, String message) {
        DialogUtils.showMessageDialog(context, title, message);
    }
}
