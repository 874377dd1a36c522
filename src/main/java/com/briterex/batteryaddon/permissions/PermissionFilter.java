/*
 * Tests a permission name against a fixed set of nine permissions covering SMS, audio recording,
 * contacts, fine location, call log, camera and drawing over other apps; the match is an exact
 * string comparison, so a null name returns false.
 */
package com.briterex.batteryaddon.permissions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Permissions that mark an installed app as suspicious.
 */
public class PermissionFilter {

    private static final Set<String> SUSPICIOUS = new HashSet<>(Arrays.asList(
            "android.permission.READ_SMS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_CALL_LOG",
            "android.permission.CAMERA",
            "android.permission.SYSTEM_ALERT_WINDOW"));

    public static boolean isSuspicious(String permission) {
        return SUSPICIOUS.contains(permission);
    }
}
