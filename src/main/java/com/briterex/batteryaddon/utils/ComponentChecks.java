/*
 * Each public check resolves its string resource to a preference key and reads that boolean from
 * the default SharedPreferences through one shared helper, so a new section needs a key resource
 * and one more wrapper.
 */
package com.briterex.batteryaddon.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.briterex.batteryaddon.R;

/**
 * Which sections the package detail dialog shows, as set on the settings screen. Each is shown
 * until turned off.
 */
public class ComponentChecks {

    /**
     * A value of another type stored under the same key makes getBoolean throw ClassCastException
     * instead of returning the default.
     */
    private static boolean isShown(Context context, int keyId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(keyId), true);
    }

    public static boolean isShowPermissionList(Context context) {
        return isShown(context, R.string.key_show_permissions);
    }

    public static boolean isShowActivities(Context context) {
        return isShown(context, R.string.key_show_activities);
    }

    public static boolean isShowService(Context context) {
        return isShown(context, R.string.key_show_services);
    }

    public static boolean isShowReceivers(Context context) {
        return isShown(context, R.string.key_show_receivers);
    }

    public static boolean isShowSharedLibrary(Context context) {
        return isShown(context, R.string.key_show_shared_libraries);
    }

    public static boolean isShowContentProviders(Context context) {
        return isShown(context, R.string.key_show_content_providers);
    }
}
