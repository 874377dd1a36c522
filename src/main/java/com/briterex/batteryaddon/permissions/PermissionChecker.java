/*
 * Tests a permission name against a fixed set of two storage permissions by exact string match;
 * any other name, including null, is not excluded.
 */
package com.briterex.batteryaddon.permissions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Dangerous-level permissions that never mark an app as dangerous.
 */
public class PermissionChecker {

    private static final Set<String> EXCLUDED = new HashSet<>(Arrays.asList(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"));

    public static boolean isExcluded(String permission) {
        return EXCLUDED.contains(permission);
    }
}
