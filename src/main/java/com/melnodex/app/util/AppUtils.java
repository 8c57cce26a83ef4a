/*
 * Static helpers that start Android activities: installing an APK, opening developer settings, a
 * URL, this app's store page or another app's launch screen. They also control the soft keyboard
 * and answer two system queries. Several of the launchers catch failures and do nothing, so
 * callers get no signal when no activity can handle the intent. openMarket instead shows a toast.
 */
package com.melnodex.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.core.App2;
import com.melnodex.app.log.Logger;
import com.melnodex.base.util.StringUtils;

import java.io.File;

public class AppUtils {
	private static final String TAG = "SysUtils";

	@SuppressLint("NewApi")
	public static boolean isAlwaysFinishActivities() {
		boolean result = false;
		try {
			// Settings.Global exists only from API 17, so older devices and any read failure leave
			// the result false. The setting reads 1 when enabled and defaults to 0 when absent.
			if (Build.VERSION.SDK_INT >= 17)
				result = 1 == Settings.Global.getInt(App2.getContext().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		} catch (Throwable e) {
		}
		return result;
	}

	public static void installApk(File file) {
		// Does nothing when the file is missing.
		if (file.exists()) {
			Logger.log(TAG, "install::" + file.getAbsolutePath());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The intent is started from the application context rather than an activity, which
			// needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			App2.getContext().startActivity(intent);
		}
	}

	public static void openDevelopmentSettings(Activity act) {
		try {
			// 开发者设置界面
			act.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
		} catch (Throwable e) {
		}
	}

	public static void openUrl(Activity act, String url) {
		// Returns silently on a null activity or empty URL. An exception thrown while starting the
		// activity, such as no activity handling the URI, is swallowed.
		if (act == null || StringUtils.isEmpty(url))
			return;
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			act.startActivity(it);
		} catch (Throwable e) {
		}
	}

	public static void hideKeyboard(FragmentActivity activity, View windowToken) {
		// Hides the keyboard for the window that holds the given view, using that view's window
		// token.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 切换软键盘的显示状态 **/
	public static void toggleKeyboard(FragmentActivity activity, View windowToken) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void openMarket(Activity act) {
		try {
			String s = "market://details?id=" + act.getPackageName();
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(s));
			act.startActivity(localIntent);
		} catch (Exception e) {
			// Reached when no installed app handles the market scheme; the toast says no app
			// market was found.
			ToastUtils.show("未找到相关手机应用市场");
		}
	}

	public static void launchApp(Context context, String pk) {
		if (StringUtils.isEmpty(pk))
			return;
		try {
			final PackageManager pm = context.getPackageManager();
			// getLaunchIntentForPackage looks up the package's main launch activity; any exception
			// while starting it is ignored.
			context.startActivity(pm.getLaunchIntentForPackage(pk));
		} catch (Exception e) {
		}
	}

	public static boolean isAppInstalled(Context context, String pk) {
		if (StringUtils.isEmpty(pk))
			return false;
		PackageInfo pi = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// Flags 0 fetch only basic package info. An unknown package raises
			// NameNotFoundException, which becomes false.
			pi = packageManager.getPackageInfo(pk, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return pi != null;
	}

}
