// Stand-in for the PDP engine, a separate app on a real device (it holds the device-admin rights).
// It takes PolicyProvider's command broadcasts, carries them out on this device and answers each
// one to the app's CommandResultReceiver. The app's manifest does not declare it: whoever plays the
// device (a test, the start example) installs ENGINE_PACKAGE and registers this receiver for
// ACTION_COMMAND.
package com.pdp.engine;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Commands: "Command" PACKAGE_DISABLE / PACKAGE_ENABLE / PACKAGE_UNINSTALL / PACKAGE_CLEAR_DATA
 * (with "Package"), KEY_ENABLE / KEY_DISABLE (with "KeyCode"), OTA_*, STATUS_BAR_*,
 * FACTORY_RESET_*, SVOICE_*. Restrictions are kept in the SharedPreferences file ENGINE_PACKAGE,
 * under the command's family ("KEY_24", "OTA", "STATUS_BAR", "FACTORY_RESET", "SVOICE") with the
 * last command as value. Answer: "Command" and "Result" ("OK", or what went wrong).
 */
public class EngineReceiver extends BroadcastReceiver {

    public static final String ENGINE_PACKAGE = "com.pdp.engine";
    public static final String ACTION_COMMAND = "com.pdp.split.command";
    public static final String ACTION_RESULT = "com.pdp.split.command.result";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("Command");
        String packageName = intent.getStringExtra("Package");
        PackageManager pm = context.getPackageManager();
        String result = "OK";
        try {
            if (packageName != null) {
                pm.getApplicationInfo(packageName, 0);
            }
            if (command.equals("PACKAGE_DISABLE")) {
                pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
            } else if (command.equals("PACKAGE_ENABLE")) {
                pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
            } else if (command.equals("PACKAGE_UNINSTALL")) {
                pm.getPackageInstaller().uninstall(packageName, PendingIntent.getBroadcast(context, 0,
                        new Intent(ENGINE_PACKAGE + ".UNINSTALLED"), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            } else if (command.equals("PACKAGE_CLEAR_DATA")) {
                pm.clearApplicationUserData(packageName, null);
            } else {
                String family = command.substring(0, command.lastIndexOf('_'))
                        + (intent.hasExtra("KeyCode") ? "_" + intent.getIntExtra("KeyCode", 0) : "");
                context.getSharedPreferences(ENGINE_PACKAGE, Context.MODE_PRIVATE).edit().putString(family, command).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = "Package not installed: " + packageName;
        }
        context.sendBroadcast(new Intent(ACTION_RESULT)
                .setComponent(new ComponentName("com.briterex.batteryaddon",
                        "com.briterex.batteryaddon.receivers.CommandResultReceiver"))
                .putExtra("Command", command)
                .putExtra("Result", result));
    }
}
