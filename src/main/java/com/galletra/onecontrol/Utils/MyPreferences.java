/*
 * Stores strings, ints and booleans in one private SharedPreferences file, keyed by the PrefType
 * constant's name. Writes use apply, so they return before reaching disk.
 */
package com.galletra.onecontrol.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed keys over one SharedPreferences file. Adding null removes the key.
 */
public class MyPreferences {
    private static final String PREF_NAME = "MyPreferences";

    /**
     * Keys are the constant names, so renaming a constant loses the value stored under it.
     */
    public enum PrefType {
        MAC_ID, MacName, LOV, CHILD_ID, CHILD_UID, ONCOUNT, IS_ALREADY_ENTERED, MAIN_DATA, IS_FROM_HOME,
        LIGHT_FRAG_COUNT, PIR_MODEL, PIR_MODEL_ORIGINAL
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void add(PrefType type, String value, Context context) {
        if (value == null) {
            // Removing the key rather than storing a value lets getString report null again.
            prefs(context).edit().remove(type.name()).apply();
        } else {
            prefs(context).edit().putString(type.name(), value).apply();
        }
    }

    public static void add(PrefType type, int value, Context context) {
        prefs(context).edit().putInt(type.name(), value).apply();
    }

    public static void add(PrefType type, boolean value, Context context) {
        prefs(context).edit().putBoolean(type.name(), value).apply();
    }

    public static String getString(PrefType type, Context context) {
        // A key never written, or removed, reads as null; the int and boolean getters default to 0
        // and false.
        return prefs(context).getString(type.name(), null);
    }

    public static int getInt(PrefType type, Context context) {
        return prefs(context).getInt(type.name(), 0);
    }

    public static boolean getBoolean(PrefType type, Context context) {
        return prefs(context).getBoolean(type.name(), false);
    }
}
