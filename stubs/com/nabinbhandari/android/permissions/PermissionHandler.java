/*
 * Stand-in for the permission helper library's callback (see Permissions).
 */
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {

    public abstract void onGranted();
}
