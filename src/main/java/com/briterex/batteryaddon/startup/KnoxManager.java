package com.briterex.batteryaddon.startup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.briterex.batteryaddon.utils.PackageUtils;

import java.io.File;

/**
 * Package facts from the device's package information.
 */
public class KnoxManager {

    private final PackageManager packageManager;

    private KnoxManager(Context context) {
        packageManager = context.getPackageManager();
    }

    /** A new instance each time, so it never holds on to an old context. */
    public static KnoxManager getInstance(Context context) {
        return new KnoxManager(context);
    }

    /** The package's enabled state; false when it is not installed. */
    public boolean isApplicationEnabled(String packageName) {
        return PackageUtils.isAppEnabled(packageName, packageManager);
    }

    /** Length of the package's APK; 0 on failure. */
    public long getApplicationCodeSize(String packageName) {
        try {
            return new File(packageManager.getApplicationInfo(packageName, 0).sourceDir).length();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Total length of the files under the package's data folder; 0 on failure. */
    public long getApplicationDataSize(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return sizeOf(new File(info.dataDir));
        } catch (Exception e) {
            return 0;
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += sizeOf(child);
        }
        return total;
    }
}
