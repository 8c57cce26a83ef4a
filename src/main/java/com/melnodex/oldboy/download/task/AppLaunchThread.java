/*
 * Polls once a second, up to 120 times, for an installed package and starts its launch activity as
 * soon as it appears, logging an activation event. The static runningPackages set makes a second
 * thread for the same package return at once, and the entry is removed when polling ends.
 */
package com.melnodex.oldboy.download.task;

import android.content.Intent;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.app.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;

public class AppLaunchThread extends Thread {

    private static final String TAG = AppLaunchThread.class.getSimpleName();
    /**
     * Shared by all threads; it is read and changed only inside blocks synchronized on the set
     * itself.
     */
    private static HashSet<String> runningPackages = new HashSet<>();
    private String packageName;

    public AppLaunchThread(String packageName) {
        this.packageName = packageName;
        LogUtil.verbose(TAG, "create new thread.");
    }

    @Override
    public void run() {
        synchronized (runningPackages) {
            if (runningPackages.contains(packageName)) {
                LogUtil.verbose(TAG, "same task exists! return!");
                return;
            }
            runningPackages.add(packageName);
        }
        LogUtil.verbose(TAG, "new CheckAndStartAppThread starts!");
        for (int i = 0; i < 120; i++) {
            if (AppUtils.isAppInstalled(App.getInstance(), packageName)) {
                Intent intent = App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null for a package with no launcher activity;
                // then nothing is started, but the event is still logged.
                if (intent != null) {
                    App.getInstance().startActivity(intent);
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "activated");
                map.put("name", packageName);
                MobclickAgent.onEvent(App.getInstance(), "EVENT_DOWNLOAD_APP", map);
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.verbose(TAG, "check " + (i + 1) + "times");
        }
        // Removed whether the app was found or the roughly two-minute wait ran out, so a later
        // thread may poll again.
        synchronized (runningPackages) {
            runningPackages.remove(packageName);
        }
    }
}
