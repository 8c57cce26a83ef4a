/*
 * Keeps the context from the first getInstance call. exitApp cancels notifications, finishes
 * MainActivity.Instance and kills its own process; an exception stops the later steps and is only
 * printed.
 */
package com.melnodex.oldboy.session;

import android.content.Context;
import android.os.Process;

import com.melnodex.oldboy.ui.format.NotificationHelper;
import com.melnodex.oldboy.ui.view.MainActivity;

public class AppExiter {
    private static AppExiter instance = null;
    private static Context appContext = null;

    private AppExiter() {
    }

    /**
     * Contexts passed on later calls are ignored.
     */
    public static AppExiter getInstance(Context context) {
        if (instance == null) {
            instance = new AppExiter();
            appContext = context;
        }
        return instance;
    }

    /**
     * 取消通知，关闭主界面并结束进程
     */
    public void exitApp() {
        // If cancelling or finishing throws, for example when MainActivity.Instance is null, the
        // process is not killed.
        try {
            NotificationHelper.cancelNotifications(appContext);
            MainActivity.Instance.finish();
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
