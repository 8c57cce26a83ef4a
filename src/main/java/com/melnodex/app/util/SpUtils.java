/*
 * Typed read and write helpers over the SharedPreferences file "_preferences", opened through an
 * application context captured when the class loads. Each write opens its own editor and commits
 * synchronously.
 */
package com.melnodex.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.core.App2;

public class SpUtils {
	/**
	 * Read once during static initialization, so App2 must supply its context before SpUtils is
	 * first touched.
	 */
	private static Context mContext = App2.getContext();
	private static final String PREFS_NAME = "_preferences";

	@TargetApi(11)
	private static SharedPreferences getPrefs() {
		SharedPreferences prefs = null;
		// MODE_MULTI_PROCESS exists from API 11 and makes a loaded file be rechecked for changes
		// by other processes. Older versions use MODE_PRIVATE.
		if (Build.VERSION.SDK_INT >= 11) {
			prefs = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_MULTI_PROCESS);
		} else {
			prefs = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static String getString(String key) {
		// Yields null when the key is absent.
		return getString(key, null);
	}

	public static String getString(String key, String defStr) {
		return getPrefs().getString(key, defStr);
	}

	public static boolean putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		// commit writes on the calling thread and returns false when the write to storage fails.
		// The other put methods and remove work the same way.
		return editor.commit();
	}

	public static int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static boolean putInt(String key, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static long getLong(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}

	public static boolean putLong(String key, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * 删除配置值
	 */
	public static boolean remove(String key) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(key);
		return editor.commit();
	}
}
