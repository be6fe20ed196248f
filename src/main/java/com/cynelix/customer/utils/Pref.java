/*
 * Every getter and setter opens the same named preferences file through the given context, so all
 * screens read and write one shared store.
 */
package com.cynelix.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String, int and boolean values kept in the app's shared preferences.
 */
public class Pref {
    /**
     * Renaming this file leaves every stored value, the usertype sign-in flag included, reading as
     * its default.
     */
    private static final String PREF_NAME = "CustomerPref";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key is absent; a key stored with another type throws
        // ClassCastException.
        return get(context).getString(key, defaultValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    public static void setValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getValueInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void setValueInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean getValueboolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void setValueboolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
