/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.youku.cloud.player.YoukuPlayerConfig;

/** Device facts for the ad request, read from Android. */
public class DeviceInfo {
    private static Context context() {
        return YoukuPlayerConfig.getApp();
    }

    private static NetworkInfo network() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static String getBT() {
        return Build.BRAND;
    }

    public static int getNetType() {
        NetworkInfo info = network();
        return info == null ? -1 : info.getType();
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDprm() {
        return context().getResources().getDisplayMetrics().density;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getGUID() {
        return StringUtils.md5(String.valueOf(getAndroidId()));
    }

    public static String getMac() {
        return "";
    }

    public static String getIMEI() {
        return "";
    }

    public static String getOperator() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getNetworktype() {
        NetworkInfo info = network();
        return info == null ? "" : info.getTypeName();
    }
}
