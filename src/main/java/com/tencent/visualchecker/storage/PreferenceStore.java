/*
 * Keeps the app's flags and strings in one private SharedPreferences file named "visualchecker",
 * reached through a single lazily created instance. Reads return the stored value or the given
 * default, and writes go through apply, so a value can be read back at once while it reaches disk
 * later.
 */
package com.tencent.visualchecker.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.visualchecker.App;

/**
 * The app's settings and flags, kept across restarts.
 */
public class PreferenceStore {

    private SharedPreferences preferences;

    /**
     * The holder class loads only on the first getInstance call, and JVM class initialisation runs
     * it once even if several threads call at the same time.
     */
    private static class InstanceHolder {
        private static final PreferenceStore instance = new PreferenceStore();
    }

    public static final PreferenceStore getInstance() {
        return InstanceHolder.instance;
    }

    private PreferenceStore() {
        // App.getAppContext must already be set when getInstance is first called.
        preferences = App.getAppContext().getSharedPreferences("visualchecker", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
