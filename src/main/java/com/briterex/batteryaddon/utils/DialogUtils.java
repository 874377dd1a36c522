package com.briterex.batteryaddon.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.briterex.batteryaddon.util.logging.Logger;

/**
 * Message and confirm dialogs.
 */
public class DialogUtils {

    /**
     * Called with a Service as context, which has no window for a dialog: the title and message
     * are shown as a toast on the main looper.
     */
    public static void showMessage(Context context, String title, String message) {
        Logger.showToast(context, title + "\n" + message);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}
