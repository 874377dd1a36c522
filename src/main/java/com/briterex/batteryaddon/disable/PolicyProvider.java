package com.briterex.batteryaddon.disable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.briterex.batteryaddon.app.AppController;

/**
 * Sends every change to the PDP engine (a separate app holding the device-admin rights) as a
 * command broadcast: action {@link #ACTION_COMMAND}, extra "Command" (the command name) and, where
 * the command needs one, "Package" (package name) or "KeyCode" (int). The engine answers each one
 * to CommandResultReceiver with "Command" and "Result".
 * <p>
 * State reads: packages from the device, status bar / factory reset / S Voice from the answers
 * CommandResultReceiver stored, keys and OTA from the last state asked for, which this class keeps
 * in the default SharedPreferences ("KEY_BLOCKED_&lt;keyCode&gt;", "OTA_BLOCKED").
 */
public class PolicyProvider {

    public static final String ACTION_COMMAND = "com.pdp.split.command";

    private static PolicyProvider instance;

    public static synchronized PolicyProvider getInstance() {
        if (instance == null) {
            instance = new PolicyProvider();
        }
        return instance;
    }

    /** The engine family for this device. */
    public static String getDeviceType() {
        String maker = Build.MANUFACTURER.toLowerCase();
        return maker.equals("samsung") ? "Knox" : maker.equals("lge") ? "LG MDM" : "PDP Engine";
    }

    private static Intent command(String name) {
        return new Intent(ACTION_COMMAND).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES).putExtra("Command", name);
    }

    /** Disables the package: PACKAGE_DISABLE. */
    public void disablePackage(String packageName, Context context) {
        context.sendBroadcast(command("PACKAGE_DISABLE").putExtra("Package", packageName));
    }

    /** Enables the package again: PACKAGE_ENABLE. */
    public void enablePackage(String packageName, Context context) {
        context.sendBroadcast(command("PACKAGE_ENABLE").putExtra("Package", packageName));
    }

    /** Uninstalls the package: PACKAGE_UNINSTALL (keepData is not sent). 1 when sent. */
    public int uninstallPackage(String packageName, boolean keepData, Context context) {
        context.sendBroadcast(command("PACKAGE_UNINSTALL").putExtra("Package", packageName));
        return 1;
    }

    /** Clears the package's data: PACKAGE_CLEAR_DATA. 1 when sent. */
    public int clearPackageData(String packageName, Context context) {
        context.sendBroadcast(command("PACKAGE_CLEAR_DATA").putExtra("Package", packageName));
        return 1;
    }

    /** The package's enabled state on the device; true for a package that is not installed. */
    public boolean isPackageEnabled(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Status bar: STATUS_BAR_SHOW or STATUS_BAR_HIDE. */
    public void setStatusBarShown(boolean show, Context context) {
        context.sendBroadcast(command(show ? "STATUS_BAR_SHOW" : "STATUS_BAR_HIDE"));
    }

    /** 1 when the status bar is shown (stored "STATUS_BAR_HIDE" is not "TRUE"), else 0. */
    public int getStatusBarShown(Context context) {
        return "TRUE".equals(AppController.getStringPref(context, "STATUS_BAR_HIDE")) ? 0 : 1;
    }

    /** Factory reset: FACTORY_RESET_ENABLE or FACTORY_RESET_DISABLE. */
    public void setFactoryResetAllowed(boolean allow, Context context) {
        context.sendBroadcast(command(allow ? "FACTORY_RESET_ENABLE" : "FACTORY_RESET_DISABLE"));
    }

    /** 1 when factory reset is allowed (stored "FACTORY_RESET_STATUS" is not "FALSE"), else 0. */
    public int getFactoryResetAllowed(Context context) {
        return "FALSE".equals(AppController.getStringPref(context, "FACTORY_RESET_STATUS")) ? 0 : 1;
    }

    /** S Voice: SVOICE_ENABLE or SVOICE_DISABLE. */
    public void setSVoiceEnabled(boolean enable, Context context) {
        context.sendBroadcast(command(enable ? "SVOICE_ENABLE" : "SVOICE_DISABLE"));
    }

    /** 1 when S Voice is disabled (stored "SVOICE_STATUS" is "FALSE"), else 0. */
    public int getSVoiceDisabled(Context context) {
        return "FALSE".equals(AppController.getStringPref(context, "SVOICE_STATUS")) ? 1 : 0;
    }

    /** Hardware key: KEY_ENABLE or KEY_DISABLE with "KeyCode"; remembers the state asked for. */
    public void setKeyAllowed(boolean allow, int keyCode, Context context) {
        AppController.putBooleanPref(context, "KEY_BLOCKED_" + keyCode, !allow);
        context.sendBroadcast(command(allow ? "KEY_ENABLE" : "KEY_DISABLE").putExtra("KeyCode", keyCode));
    }

    /** 1 when the key is allowed (the last state asked for; allowed when never asked), else 0. */
    public int getKeyAllowed(int keyCode, Context context) {
        return AppController.getBooleanPref(context, "KEY_BLOCKED_" + keyCode) ? 0 : 1;
    }

    /** OTA updates: OTA_ENABLE or OTA_DISABLE; remembers the state asked for. */
    public void setOtaAllowed(boolean allow, Context context) {
        AppController.putBooleanPref(context, "OTA_BLOCKED", !allow);
        context.sendBroadcast(command(allow ? "OTA_ENABLE" : "OTA_DISABLE"));
    }

    /** true when OTA updates are allowed (the last state asked for; allowed when never asked). */
    public boolean isOtaAllowed(Context context) {
        return !AppController.getBooleanPref(context, "OTA_BLOCKED");
    }
}
