package com.talratia.otrf.device;

import android.content.Context;
import android.content.SharedPreferences;

import yxoteagt.B;

public final class PreferenceStore extends DeviceBase {

    /**
     * apply() writes to disk asynchronously, but reads in this process see the new value at once.
     */
    private static void putString(Context ctx, String key, String value, String prefsName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * If the key holds a value of another type, getString throws ClassCastException and the first
     * fallback is returned.
     */
    private static String getString(Context ctx, String key, String prefsName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String result = B.a(507);
        try {
            result = prefs.getString(key, B.a(508));
        } catch (ClassCastException e) {
            // falls back to the value set above
        }
        return result;
    }

    private static void putInt(Context ctx, String key, int value, String prefsName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * -1 stands for a missing or wrong-typed value, so a stored -1 cannot be told apart from
     * either.
     */
    private static int getInt(Context ctx, String key, String prefsName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int result = -1;
        try {
            result = prefs.getInt(key, -1);
        } catch (ClassCastException e) {
            // fallback returns -1
        }
        return result;
    }
}
