/*
 * Keeps one flag in the private app_pref preferences. setIsFirstDialog writes it with apply, which
 * saves in the background, and IsFirstDialog reads it back as false when it was never written.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept between runs.
 */
public class AppPref {
    private static final String PREF_NAME = "app_pref";
    private static final String IS_FIRST_DIALOG = "is_first_dialog";

    private static SharedPreferences GetPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once the location dialog's Okay has been pressed.
     */
    public static boolean IsFirstDialog(Context context) {
        return GetPreferences(context).getBoolean(IS_FIRST_DIALOG, false);
    }

    public static void setIsFirstDialog(Context context, boolean value) {
        GetPreferences(context).edit().putBoolean(IS_FIRST_DIALOG, value).apply();
    }
}
