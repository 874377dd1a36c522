/*
 * Static helpers that write a message to the Android log at the priority picked by a fixed static
 * level, and that show toasts on the main thread. log and logList share the same level dispatch;
 * logList first joins the list items, each followed by a tab. A null message or list is logged as
 * a fixed text.
 */
package com.briterex.batteryaddon.util.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

/**
 * Logging utility class
 *
 */
public class Logger {
    private static String tag = "TAG";
    /**
     * Private and never reassigned in this class, so log and logList always take the DEBUG branch.
     */
    private static LogLevel level = LogLevel.DEBUG;

    public enum LogLevel {
        DEBUG, VERBOSE, INFO, WARN, ERROR, WHAT_A_TERRIBLE_FAILURE
    }

    /**
     * Items are stringified and each is followed by a tab, e.g. [1, null] gives "1", a tab, the
     * fixed null text and a tab.
     */
    private static String joinList(List<?> list) {
        if (list != null) {
            String output = "";
            Iterator<?> iterator = list.iterator();
            while (iterator.hasNext()) {
                output = output + stringify(iterator.next()) + "\t";
            }
            return output;
        }
        return "gaali ah iruku";
    }

    /**
     * Posting to the main looper lets callers on worker threads, such as ExportTask, show a short
     * toast.
     */
    public static void showToast(final Context context, final Object message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringify(message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void log(String tag, Object message) {
        if (level == LogLevel.DEBUG) {
            Log.d(tag, stringify(message));
        } else if (level == LogLevel.VERBOSE) {
            Log.v(tag, stringify(message));
        } else if (level == LogLevel.INFO || level == LogLevel.WARN) {
            Log.i(tag, stringify(message));
        } else if (level == LogLevel.ERROR) {
            Log.e(tag, stringify(message));
        } else if (level == LogLevel.WHAT_A_TERRIBLE_FAILURE) {
            Log.wtf(tag, stringify(message));
        }
    }

    public static void logList(String tag, List<?> message) {
        if (level == LogLevel.DEBUG) {
            Log.d(tag, joinList(message));
        } else if (level == LogLevel.VERBOSE) {
            Log.v(tag, joinList(message));
        } else if (level == LogLevel.INFO || level == LogLevel.WARN) {
            Log.i(tag, joinList(message));
        } else if (level == LogLevel.ERROR) {
            Log.e(tag, joinList(message));
        } else if (level == LogLevel.WHAT_A_TERRIBLE_FAILURE) {
            Log.wtf(tag, joinList(message));
        }
    }

    /**
     * Returns the object's toString, or the fixed text for null.
     */
    private static String stringify(Object message) {
        if (message != null)
            return message.toString();
        return "gaali ah iruku";
    }
}
