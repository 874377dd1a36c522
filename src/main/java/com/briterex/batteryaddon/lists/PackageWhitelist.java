package com.briterex.batteryaddon.lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages never stored in the package database: this app and the PDP engine.
 */
public class PackageWhitelist {

    private static final Set<String> PACKAGES = new HashSet<>(Arrays.asList(
            "com.briterex.batteryaddon",
            "com.pdp.engine"));

    public static boolean contains(String packageName) {
        return PACKAGES.contains(packageName);
    }
}
