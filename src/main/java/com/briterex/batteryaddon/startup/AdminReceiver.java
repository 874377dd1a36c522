package com.briterex.batteryaddon.startup;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver that the uninstall menu removes before uninstalling the app.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
