/*
 * Stand-in for the permission helper library's own screen (see Permissions): it asks for the
 * missing permissions, calls the waiting handler's onGranted() when all of them are granted, and
 * finishes. A refusal calls nothing more.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionHandler waiting = handler;
        handler = null;
        if (granted && waiting != null) {
            waiting.onGranted();
        }
        finish();
    }
}
