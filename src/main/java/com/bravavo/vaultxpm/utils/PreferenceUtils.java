/*
 * Static wrappers over the default SharedPreferences of the given context: each getter returns the
 * stored value or the caller's default, and each setter opens its own editor, writes one key and
 * applies it.
 */
package com.bravavo.vaultxpm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value, Context context) {
        // apply changes the in-memory values at once and writes to disk in the background, so
        // readers in the same process see the value right away, but a crash before the write can
        // lose it.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        // Like the other getters, this throws ClassCastException when the key holds a value of
        // another type.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue, Context context) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void remove(String key, Context context) {
        // Removing a key that is not stored changes nothing.
        getPreferences(context).edit().remove(key).apply();
    }
}
