/*
 * Stand-in for the runtime-permission helper library com.nabinbhandari.android:permissions, which
 * no registry here serves. Only the call the app makes: granted permissions go straight to
 * onGranted(); missing ones are asked for.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    public static class Options {
    }

    public static void check(Context context, String[] permissions, String rationale,
                             Options options, PermissionHandler handler) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else {
            PermissionsActivity.handler = handler;
            context.startActivity(new Intent(context, PermissionsActivity.class)
                    .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
