/*
 * Static helpers that any screen can call with its own context or activity: three toast variants
 * that differ only in duration, a check for a connected network, and paired enter and exit
 * transitions.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Toasts, the network check and the screen transitions that every screen shares.
 */
public class AppManagerClass {

    public static void ErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void InfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void SuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when an active network exists and reports that it is connected; with no active
     * network, the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
        return network_info != null && network_info.isConnected();
    }

    /**
     * Slides the new screen in from the left while the old one fades; it takes effect only right
     * after startActivity or finish.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * The reverse pair: the new screen fades in while the old one slides out to the right.
     */
    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
