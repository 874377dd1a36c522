/*
 * Answers whether a package name is in a fixed set of eight preinstalled packages; the lookup is
 * an exact, case-sensitive string match, so a null or unlisted name gives false.
 */
package com.briterex.batteryaddon.lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Well-known preinstalled packages counted as bloatware.
 */
public class BloatwareList {

    private static final Set<String> PACKAGES = new HashSet<>(Arrays.asList(
            "com.facebook.katana",
            "com.facebook.system",
            "com.facebook.appmanager",
            "com.facebook.services",
            "com.microsoft.skydrive",
            "com.samsung.android.app.spage",
            "com.samsung.android.game.gamehome",
            "flipboard.boxer.app"));

    public static boolean contains(String packageName) {
        return PACKAGES.contains(packageName);
    }
}
