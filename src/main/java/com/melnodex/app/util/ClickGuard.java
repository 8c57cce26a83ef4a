package com.melnodex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.core.App2;
import com.melnodex.oldboy.net.client.NetworkSensor;

/**
 * Network state, read from the active network.
 */
public class ClickGuard {

    private static NetworkInfo activeNetwork(Context context) {
        Context c = context != null ? context : App2.getContext();
        ConnectivityManager cm = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable() {
        return activeNetwork(null) != null;
    }

    public static boolean isMobileNetwork() {
        return isMobileNetwork(null);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** "WIFI", else the APN or the network type's name; "None" when nothing is connected. */
    public static String getAccessPoint() {
        NetworkInfo info = activeNetwork(null);
        if (info == null) {
            return NetworkSensor.INVALID_ACCESS_POINT;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String apn = info.getExtraInfo();
        return apn != null && apn.length() > 0 ? apn : info.getTypeName();
    }

    public static boolean canUseNetwork() {
        return isNetworkAvailable();
    }

    public static boolean canSendNow() {
        return isNetworkAvailable();
    }

    /** On mobile data, ad-app downloads are confirmed first. */
    public static boolean shouldConfirmClick() {
        return isMobileNetwork();
    }

    /** On mobile data, the lighter stream is asked for. */
    public static boolean preferMp4() {
        return isMobileNetwork();
    }
}
