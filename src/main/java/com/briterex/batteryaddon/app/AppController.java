/*
 * Sets up process-wide services when the application starts: it stores itself for getInstance,
 * initialises Realm and writes the engine settings defaults into the default SharedPreferences,
 * only if defaults were never set before, since readAgain is false. Network requests go through
 * one Volley queue created on first use, whose URL rewriter prefixes relative URLs with the server
 * address string. The static helpers read and write the default SharedPreferences, giving "" or
 * false for a missing key.
 */
package com.briterex.batteryaddon.app;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.briterex.batteryaddon.R;

import io.realm.Realm;

/**
 * The application: one Volley queue for the licence and cloud requests, and the preference
 * helpers, all on the default SharedPreferences.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        Realm.init(this);
        PreferenceManager.setDefaultValues(this, R.xml.engine_settings, false);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * The request URLs carry no host ("//..." or "/register/..."): the server address setting is
     * put in front of them.
     */
    public synchronized <T> void addToRequestQueue(Request<T> request) {
        // The queue is created lazily under the method's lock, so concurrent callers share one
        // queue.
        if (requestQueue == null) {
            final String server = getString(R.string.server_address);
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    // Only URLs starting with "/" are rewritten: "/register/x" becomes the server
                    // string followed by "/register/x"; absolute URLs pass through unchanged.
                    return url.startsWith("/") ? server + url : url;
                }
            }));
        }
        requestQueue.add(request);
    }

    public static String getStringPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        // commit writes synchronously and blocks the caller until the value is on disk, unlike
        // apply.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        setStringPref(context, key, value);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
