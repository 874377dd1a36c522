/*
 * Holds one login token per process in a static field and shares it with every service through a
 * lazily created singleton. saveToken sets the token and writes its creation time to the default
 * shared preferences. loadToken clears the token once that time is more than ten minutes old.
 * getInstance increments a reference count and release decrements it.
 */
package com.briterex.batteryaddon.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TokenManager {
    private static TokenManager instance;
    private static String token = "";
    private static int refCount = 0;

    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        refCount++;
        return instance;
    }

    // Drops the cached token once it is older than ten minutes.
    public void loadToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long tokenCreateTime = prefs.getLong("TOKEN_CREATE_TIME", 0);
        long tokenAge = System.currentTimeMillis() - tokenCreateTime;
        // 10 * 60 * 1000 is 600000 ms. With no stored time, the default 0 makes the age the whole
        // epoch time, so the token is cleared.
        if (tokenAge > 10 * 60 * 1000) {
            token = "";
        }
    }

    public synchronized void saveToken(String _token, Context context) {
        token = _token;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the timestamp is stored before saveToken returns.
        prefs.edit().putLong("TOKEN_CREATE_TIME", System.currentTimeMillis()).commit();
    }

    public synchronized void release() {
        --refCount;
    }
    public String getToken() {
        return token;
    }
}
