/*
 * Gathers details about one installed Android package from PackageManager and turns them into
 * plain-text lists and colored HTML snippets. The constructor asks for the package once per flag
 * and copies each result's array onto a single PackageInfo, which every getter then reads.
 * getInstance wraps construction and stores the last successful object in a static field. The
 * component getters split activities, services, receivers and providers by their exported flag,
 * and the Html getters wrap each group in its own font color. The install source is decided by
 * system flags and a signature check first, and by the installer package name second.
 */
package com.briterex.batteryaddon.detailview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PathPermission;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.briterex.batteryaddon.permissions.PermissionFilter;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every instance field is set in the constructor and only read afterwards, so getters never see a
 * partly filled object.
 */
class AppPackageInfo {

    /**
     * Shared holder written by getInstance; a failed lookup clears it.
     */
    private static AppPackageInfo instance;

    /**
     * Kept for later lookups such as permission info, signatures and the installer name, not only
     * for construction.
     */
    private PackageManager packageManager;
    /**
     * Built from the GET_META_DATA query, with arrays from the other per-flag queries copied onto
     * it.
     */
    private PackageInfo packageInfo;

    /**
     * Fetched separately with flags 0; the uid, process name, debuggable and backup getters read
     * it.
     */
    private ApplicationInfo appInfo;

    /**
     * Used by the later per-call lookups: signature hashes, install source and permission
     * coloring.
     */
    private String packageName;

    private Context context;

    /**
     * Each getPackageInfo call uses one flag, and only the matching array is taken from its
     * result. Any failure, such as the package not being installed, is rethrown as a plain
     * Exception with a fixed message, and the original exception is not attached as its cause.
     */
    public AppPackageInfo(Context context, String packageName) throws Exception {
        try {
            this.context = context;
            packageManager = context.getPackageManager();
            // The base object: the other fields of this result are kept, and the next lines
            // overwrite its arrays.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            packageInfo.gids = packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS).gids;
            packageInfo.activities = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
            packageInfo.providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers;
            packageInfo.receivers = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
            packageInfo.services = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
            // Shared library files sit on applicationInfo, so they are copied into the base
            // object's applicationInfo rather than onto packageInfo itself.
            packageInfo.applicationInfo.sharedLibraryFiles = packageManager.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES).applicationInfo.sharedLibraryFiles;
            packageInfo.permissions = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).permissions;
            packageInfo.requestedPermissions = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            appInfo = packageManager.getApplicationInfo(packageName, 0);
            // Assigned only after every query has succeeded.
            this.packageName = packageName;
        } catch (Exception e) {
            throw new Exception("invalid age");
        }
    }

    /**
     * Builds one line per non-exported provider: its name, then pipe-ended segments. For example,
     * a provider "a.B" with authority "a.b" and no permissions gives "a.B GRANT: false| AUTHORITY:
     * a.b|". Returns "" when there are no providers or all are exported.
     */
    private String getNotExportedProviders() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.providers != null) {
            for (ProviderInfo info : packageInfo.providers) {
                String el = info.name;
                if (!info.exported) {
                    el += (" GRANT: " + info.grantUriPermissions + "|");
                    if (info.authority != null) {
                        el += (" AUTHORITY: " + info.authority + "|");
                    }
                    if (info.readPermission != null) {
                        el += (" READ: " + info.readPermission + "|");
                    }
                    if (info.writePermission != null) {
                        el += (" WRITE: " + info.writePermission + "|");
                    }
                    // Each path permission adds three segments, and its read and write values are
                    // concatenated even when null, which prints as "null".
                    if (info.pathPermissions != null) {
                        for (PathPermission pp : info.pathPermissions) {
                            el += (" PATH: " + pp.getPath() + "|");
                            el += ("  - READ: " + pp.getReadPermission() + "|");
                            el += ("  - WRITE: " + pp.getWritePermission() + "|");
                        }
                    }
                    builder.append(el).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    private String getUid() {
        return appInfo != null ? String.valueOf(appInfo.uid) : "-- null";
    }

    private String getProcessName() {
        return appInfo != null ? appInfo.processName : "-- null";
    }

    /**
     * Joins the gids with "-" and then trims the trailing dash. For gids {3003, 1028} the loop
     * builds "3003-1028-", and the trim gives "3003-1028". Returns "" when there are no gids.
     */
    private String getGids() {
        String gids = "";
        if (packageInfo.gids != null && packageInfo.gids.length > 0) {
            for (int i : packageInfo.gids) {
                gids += (i + "-");
            }
            if (gids.length() > 1) {
                gids = gids.substring(0, gids.length() - 1);
            }
        }
        return gids;
    }

    /**
     * Tests a single flag bit and returns the text "true" or "false".
     */
    private String isDebuggable() {
        return String.valueOf((appInfo.flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private String isAllowBackup() {
        return String.valueOf((appInfo.flags &
                ApplicationInfo.FLAG_ALLOW_BACKUP) != 0);
    }

    private String getSharedUserId() {
        return packageInfo.sharedUserId != null ? packageInfo.sharedUserId : "-- null";
    }

    /**
     * A null installer, which getInstallerPackageName can return, counts as not from the store.
     */
    private boolean isFromPlayStore() {
        final String installer = packageManager.getInstallerPackageName(packageName);
        return installer != null && installer.startsWith("com.android.vending");
    }

    /**
     * Exceptions from the constructor reach the caller, so a failed lookup never returns another
     * package's object.
     */
    public static AppPackageInfo getInstance(Context context, String packageName) throws Exception {
        try {
            instance = new AppPackageInfo(context, packageName);
        } catch (Exception e) {
            instance = null;
            throw e;
        }
        return instance;
    }

    /**
     * Masking with PROTECTION_MASK_BASE drops the flag bits, so a level such as signature plus
     * privileged still maps to the signature case. isAllowed matters only for signature level, and
     * unknown base levels give "FFFFFF". The result is a hex string without '#', which the caller
     * adds.
     */
    private static String getProtectionColor(int protectionLevel, boolean isAllowed) {
        switch (protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) {
            case PermissionInfo.PROTECTION_NORMAL:
                return "009688";
            case PermissionInfo.PROTECTION_DANGEROUS:
                return "e57373";
            case PermissionInfo.PROTECTION_SIGNATURE:
                return isAllowed ? "d50000" : "0091ea";
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                return "7b1fa2";
        }
        return "FFFFFF";
    }

    /**
     * digitGroups is floor(log10(bytes) / log10(1024)). For 1536 bytes the ratio is about 1.06, so
     * the group is 1 and 1536/1024 formats as "1.5 kB". For 1023 bytes the group is 0, giving
     * "1,023 B". Zero or negative sizes return "0" with no unit.
     */
    private static String formatSize(long bytes) {
        if (bytes <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        final int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Reads the signing info for the given name twice and compares signature 0 of the two results.
     * Returns false when either lookup throws or the first result has no signatures.
     */
    private boolean hasMatchingSignature(String packageName) {
        try {
            final PackageInfo firstPkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            final PackageInfo secondPkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return firstPkgInfo != null && firstPkgInfo.signatures != null
                    && secondPkgInfo.signatures[0].equals(firstPkgInfo.signatures[0]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the package is not preloaded and PermissionFilter.isSuspicious reports the
     * permission. The result changes only the color of signature-level permissions.
     */
    private boolean isPermissionAllowed(String packageName, String permission) {
        return !isPreloaded(packageName) && PermissionFilter.isSuspicious(permission);
    }

    /**
     * The output has a leading space, the year/month/day in parentheses, and a trailing space. It
     * uses SimpleDateFormat's default locale and time zone.
     */
    private String formatDate(long epochTime) {
        String dateFormat = " (yyyy/MM/dd) ";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(new Date(epochTime));
    }

    /**
     * A null name throws IllegalArgumentException before the try, so the caller sees it. A package
     * needs the system or updated-system flag, and then hasMatchingSignature decides the result.
     * Lookup failures are printed and yield false.
     */
    private boolean isPreloaded(final String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return (applicationInfo != null &&
                    (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                            || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0))
                    ? hasMatchingSignature(packageName) : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Puts one requested permission on each line, or returns "" when the package requests none.
     */
    private String getRequestedPermissions() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.requestedPermissions != null) {
            for (String permission : packageInfo.requestedPermissions) {
                builder.append(permission).append("\n");
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Lists only the permissions this package defines itself, one per line.
     */
    private String getDeclaredPermissions() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.permissions != null) {
            for (PermissionInfo info : packageInfo.permissions) {
                builder.append(info.name).append("\n");
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Keeps only activities whose exported flag is set; getNotExportedActivities keeps the rest,
     * so together they cover every activity once.
     */
    private String getExportedActivities() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                if (info.exported) {
                    builder.append(info.name).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    private String getNotExportedActivities() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                if (!info.exported) {
                    builder.append(info.name).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Works the same way as the activity split, applied to services.
     */
    private String getExportedServices() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.services != null) {
            for (ServiceInfo info : packageInfo.services) {
                if (info.exported) {
                    builder.append(info.name).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    private String getNotExportedServices() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.services != null) {
            for (ServiceInfo info : packageInfo.services) {
                if (!info.exported) {
                    builder.append(info.name).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Receivers are typed as ActivityInfo in PackageInfo, so the loop uses that type.
     */
    private String getExportedReceivers() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.receivers != null) {
            for (ActivityInfo info : packageInfo.receivers) {
                if (info.exported) {
                    builder.append(info.name).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    private String getNotExportedReceivers() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.receivers != null) {
            for (ActivityInfo info : packageInfo.receivers) {
                if (!info.exported) {
                    builder.append(info.name).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Uses the same line format as getNotExportedProviders, but for exported providers.
     */
    private String getExportedProviders() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.providers != null) {
            for (ProviderInfo info : packageInfo.providers) {
                String el = info.name;
                if (info.exported) {
                    el += (" GRANT: " + info.grantUriPermissions + "|");
                    if (info.authority != null) {
                        el += (" AUTHORITY: " + info.authority + "|");
                    }
                    if (info.readPermission != null) {
                        el += (" READ: " + info.readPermission + "|");
                    }
                    if (info.writePermission != null) {
                        el += (" WRITE: " + info.writePermission + "|");
                    }
                    if (info.pathPermissions != null) {
                        for (PathPermission pp : info.pathPermissions) {
                            el += (" PATH: " + pp.getPath() + "|");
                            el += ("  - READ: " + pp.getReadPermission() + "|");
                            el += ("  - WRITE: " + pp.getWritePermission() + "|");
                        }
                    }
                    builder.append(el).append("\n");
                }
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Returns "" rather than null when packageInfo is absent.
     */
    public String getPackageName() {
        return packageInfo != null ? packageInfo.packageName : "";
    }

    public String getVersionName() {
        return packageInfo.versionName;
    }

    public int getVersionCode() {
        return packageInfo.versionCode;
    }

    /**
     * For each requested permission, looks up its PermissionInfo to get the protection level,
     * picks a color, and emits a font tag holding the name and a <br>. A permission whose lookup
     * throws, for example because the device does not define it, is printed and left out of the
     * result.
     */
    public String getPermissionsHtml() {
        String result = "";
        if (packageManager != null && packageInfo != null) {
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        boolean isAllowed = isPermissionAllowed(packageName, permission);
                        result += "<font color=#" + getProtectionColor(
                                packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA).protectionLevel, isAllowed) +
                                ">" + permission + "<br> </font>";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                result += ("");
            }
        }
        return result;
    }

    /**
     * Puts the non-exported group in 9575CD first, then the exported group in 64B5F6. Each group's
     * newline-separated names share one font tag, and an empty group adds no tag.
     */
    public String getActivitiesHtml() {
        String result = "";
        if (packageManager != null && packageInfo != null) {
            String notExported = getNotExportedActivities();
            if (!notExported.isEmpty()) {
                result += "<font color=#9575CD>" + notExported + "<br> </font>";
            }
            String exported = getExportedActivities();
            if (!exported.isEmpty()) {
                result += "<font color=#64B5F6>" + exported + "<br> </font>";
            }
        }
        return result;
    }

    /**
     * Uses the same two-group layout and colors as getActivitiesHtml.
     */
    public String getServicesHtml() {
        String result = "";
        if (packageManager != null && packageInfo != null) {
            String notExported = getNotExportedServices();
            if (!notExported.isEmpty()) {
                result += "<font color=#9575CD>" + notExported + "<br> </font>";
            }
            String exported = getExportedServices();
            if (!exported.isEmpty()) {
                result += "<font color=#64B5F6>" + exported + "<br> </font>";
            }
        }
        return result;
    }

    /**
     * Uses the same two-group layout and colors as getActivitiesHtml.
     */
    public String getReceiversHtml() {
        String result = "";
        if (packageManager != null && packageInfo != null) {
            String notExported = getNotExportedReceivers();
            if (!notExported.isEmpty()) {
                result += "<font color=#9575CD>" + notExported + "<br> </font>";
            }
            String exported = getExportedReceivers();
            if (!exported.isEmpty()) {
                result += "<font color=#64B5F6>" + exported + "<br> </font>";
            }
        }
        return result;
    }

    /**
     * Uses the same layout; each provider line also carries its grant, authority and permission
     * segments.
     */
    public String getProvidersHtml() {
        String result = "";
        if (packageManager != null && packageInfo != null) {
            String notExported = getNotExportedProviders();
            if (!notExported.isEmpty()) {
                result += "<font color=#9575CD>" + notExported + "<br> </font>";
            }
            String exported = getExportedProviders();
            if (!exported.isEmpty()) {
                result += "<font color=#64B5F6>" + exported + "<br> </font>";
            }
        }
        return result;
    }

    /**
     * Returns "" when the public source directory is not set.
     */
    public String getApkPath() {
        return packageInfo.applicationInfo.publicSourceDir != null ? packageInfo.applicationInfo.publicSourceDir : "";
    }

    /**
     * Gives each shared library path with its size. File.length returns 0 for a missing file,
     * which formatSize shows as "0".
     */
    public String getSharedLibrariesInfo() {
        StringBuilder builder = new StringBuilder();
        if (packageInfo.applicationInfo.sharedLibraryFiles != null) {
            for (String sharedLibrary : packageInfo.applicationInfo.sharedLibraryFiles) {
                builder.append(sharedLibrary).append(" : ").append(formatSize(new File(sharedLibrary).length())).append("\n");
            }
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * File.list returns null when the directory is missing or is not a directory, and then the
     * result is "". Entries are read by index from both listings of the same directory.
     */
    public String getNativeLibrariesInfo() {
        File dir = new File(packageInfo.applicationInfo.nativeLibraryDir);
        File[] allFiles = dir.listFiles();
        String[] contents = dir.list();
        if (contents != null && contents.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < contents.length; i++) {
                builder.append(allFiles[i].getAbsolutePath()).append(" : ").append(formatSize(allFiles[i].length())).append("\n");
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * firstInstallTime is in epoch milliseconds, which is what formatDate expects.
     */
    public String getFirstInstallTime() {
        return formatDate(packageInfo.firstInstallTime);
    }

    public String getLastUpdateTime() {
        return formatDate(packageInfo.lastUpdateTime);
    }

    public int getTargetSdkVersion() {
        return packageInfo.applicationInfo.targetSdkVersion;
    }

    /**
     * The labeled header fields come first, each on its own line. The unlabeled lists follow back
     * to back, and each ends its lines with a newline. The builder itself is returned, so the
     * caller can keep appending.
     */
    public StringBuilder getSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("Package: ").append(getPackageName()).append("\n")
                .append("Process Name: ").append(getProcessName()).append("\n")
                .append("APK Dir: ").append(getApkPath()).append("\n")
                .append("UID: ").append(getUid()).append("\n")
                .append("GIDs: ").append(getGids()).append("\n")
                .append("Is Debuggable: ").append(isDebuggable()).append("\n")
                .append("Allow Backup: ").append(isAllowBackup()).append("\n")
                .append("Shared User ID: ").append(getSharedUserId()).append("\n")
                .append(getRequestedPermissions())
                .append(getDeclaredPermissions())
                .append(getExportedActivities())
                .append(getNotExportedActivities())
                .append(getExportedServices())
                .append(getNotExportedServices())
                .append(getExportedReceivers())
                .append(getNotExportedReceivers())
                .append(getExportedProviders())
                .append(getNotExportedProviders())
                .append(getSharedLibrariesInfo());
        return sb;
    }

    /**
     * Hashes each signature's bytes with a fresh "SHA" (SHA-1) digest and Base64-encodes it.
     * Base64.DEFAULT already ends with a newline, so each hash is followed by an empty line. Any
     * exception stops the loop and returns what has been built so far.
     */
    public String getSignatureHashes() {
        final StringBuilder signatureHashesBuilder = new StringBuilder();
        try {
            final PackageInfo pkg = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : pkg.signatures) {
                final MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                signatureHashesBuilder.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)).append("\n");
            }
        } catch (Exception ignored) {
        }
        return signatureHashesBuilder.toString();
    }

    /**
     * Preloaded is checked first, so a system app that the store has updated still reports
     * "Preloaded App". Everything else is sorted by installer name.
     */
    public String getInstallSource() {
        if (isPreloaded(packageName)) return "Preloaded App";
        else if (isFromPlayStore()) {
            return "Play store App";
        }
        return "Outside play store";
    }
}
