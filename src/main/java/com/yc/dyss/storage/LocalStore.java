/*
 * A thin wrapper around the private preferences file "local_store" for string values. A missing
 * key reads as "". put and delete use apply, so the change is visible in memory at once while the
 * disk write happens later.
 */
package com.yc.dyss.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {
    private final SharedPreferences prefs;

    private LocalStore(Context context) {
        // The application context is used, so no activity is held.
        prefs = context.getApplicationContext().getSharedPreferences("local_store", Context.MODE_PRIVATE);
    }

    // the framework caches the preferences per file, so a wrapper per call is cheap
    public static LocalStore getInstance(Context context) {
        return new LocalStore(context);
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void delete(String key) {
        prefs.edit().remove(key).apply();
    }
}
