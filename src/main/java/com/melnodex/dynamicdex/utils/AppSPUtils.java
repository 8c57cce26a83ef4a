/*
 * Reads, writes and removes single typed values (string, int, long, boolean) in one named
 * SharedPreferences file. Every call fetches the preferences object again through
 * getSharedPreferences, which uses a context captured once when the class loads. Writes go through
 * an editor and are committed synchronously, and each save method returns whether the write
 * reached storage.
 */
package com.melnodex.dynamicdex.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.dynamicdex.DuoMobApp;

public class AppSPUtils {
    private final static String PREFS = "_dexmob";
    /**
     * Read once at class load and reused by every call; nothing here reads it again.
     */
    private static Context mContext = DuoMobApp.Ins.getApp();

    /**
     * Returns null when the key is absent, because null is passed as the default.
     */
    public static String loadPrefString(String attrName) {
        return loadPrefString(attrName, null);
    }

    /**
     * From API 11 the file is also opened with MODE_MULTI_PROCESS, so calling getSharedPreferences
     * picks up values another process has written; older releases get only MODE_PRIVATE.
     */
    @TargetApi(11)
    private static SharedPreferences getSharedPreferences() {
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } else {
            return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    public static String loadPrefString(String attrName, String defaultValue) {
        SharedPreferences settings = getSharedPreferences();
        return settings.getString(attrName, defaultValue);
    }

    /**
     * commit writes to disk on the calling thread and returns false if the write fails; the other
     * save methods and deletePref follow the same pattern.
     */
    public static boolean savePrefString(String attrName, String value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor e = settings.edit();
        e.putString(attrName, value);
        return e.commit();
    }

    public static int loadPrefInt(String attrName, int defaultInt) {
        SharedPreferences settings = getSharedPreferences();
        return settings.getInt(attrName, defaultInt);
    }

    public static boolean savePrefInt(String attrName, int value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor e = settings.edit();
        e.putInt(attrName, value);
        return e.commit();
    }

    public static long loadPrefLong(String attrName, long defaultLong) {
        SharedPreferences settings = getSharedPreferences();
        return settings.getLong(attrName, defaultLong);
    }

    public static boolean savePrefLong(String attrName, long value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor e = settings.edit();
        e.putLong(attrName, value);
        return e.commit();
    }

    public static boolean loadPrefBoolean(String attrName, boolean defaultBol) {
        SharedPreferences settings = getSharedPreferences();
        return settings.getBoolean(attrName, defaultBol);
    }

    public static boolean savePrefBoolean(String attrName, boolean value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean(attrName, value);
        return e.commit();
    }

    public static boolean deletePref(String attrName){
        SharedPreferences setting = getSharedPreferences();
        SharedPreferences.Editor e = setting.edit();
        e.remove(attrName);
        return e.commit();
    }
}
