/*
 * Application entry point. In the app's main process only, it publishes itself as the shared
 * instance, hands the main thread id and handler to the core library, calls the init methods of
 * several singletons and SDKs, registers social-platform keys and loads server configuration. Push
 * notification click handling is registered in every process. A click is routed through
 * openMainActivity, which reuses the running MainActivity when the app is in front and otherwise
 * starts it.
 */
package com.melnodex.oldboy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.melnodex.base.process.ProcessUtils;
import com.melnodex.base.util.StringUtils;
import com.melnodex.core.App2;
import com.melnodex.core.AppCallback;
import com.melnodex.oldboy.ad.SystemVolume;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.cache3.CacheManager;
import com.melnodex.oldboy.config.SocialPlatform;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.session.ConfigManager;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.thirdparty.youku.YoukuSdkConfig;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.socialize.PlatformConfig;

import java.util.List;

/**
 * App Entry. Init SDK, Delegate system notification.
 */

public class App extends Application {

    private static final String TAG = "App";
    /**
     * Set only in the main process, so getInstance and getApplicationInstance return null in any
     * other process and before onCreate runs.
     */
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    public static App getApplicationInstance() {
        return sInstance;
    }

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Both statics are set when the class loads, which happens on the main thread that creates the
     * application, so the handler posts to the main looper and the id is the main thread's.
     */
    private static Handler mainHandler = new Handler();
    private static long mainThreadId = Thread.currentThread().getId();

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    private static boolean sFlag = false;
    public static void setFlag() {
        sFlag = true;
    }
    public static boolean isFlag() {
        return sFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Comparing the process name with the package name separates the main process from the
        // app's other processes; an empty name skips initialization.
        final String currentProcessName = ProcessUtils.getProcessName(this);
        // Only the main process initializes the app; push handling is set up in every process
        if (!StringUtils.isEmpty(currentProcessName) && currentProcessName.equals(getPackageName())) {
            sInstance = this;

            initMelnodexCore();

            initThirdParty();

            configSocialPlatforms();

            ConfigManager.getInstance().setApplication(App.this);
            ConfigManager.getInstance().loadServerConfig();
        }

        // Runs in every process, including those that skip the initialization above.
        setupPush();
    }

    private void initThirdParty() {
        ThirdPartyAnalytics.init(this);

        AppInfo.init(this);
        YoukuSdkConfig.Ins.initialize(this);
        CacheManager.getInstance().loadIndex();
        DownloadManager.getInstance();
        UserLogReporter.restore();
        SystemVolume.getInstance().init(this);
    }

    private void initMelnodexCore() {
        App2.init(this, new AppCallback() {

            @Override
            public long getMainThreadId() {
                return mainThreadId;
            }

            @Override
            public Handler getMainHandler() {
                return mainHandler;
            }
        });
    }

    private void setupPush() {
        UmengNotificationClickHandler handler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, com.umeng.message.a.a_2 uMessage) {
                // A null message gives a null plugin name, and openMainActivity then adds no
                // extra.
                String pluginName = uMessage != null ? uMessage.n : null;
                openMainActivity(pluginName);
            }
        };
        ThirdPartyAnalytics.Ins_Push.setNotificationClickHandler(handler);
    }

    public void openMainActivity(String pluginName) {
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!StringUtils.isEmpty(pluginName)) {
            i.putExtra("data", pluginName);
        }

        // When this app's activity is on top and MainActivity exists, the intent goes straight to
        // it instead of starting a new activity.
        if (isAppOnTop() && MainActivity.Instance != null) {
            MainActivity.Instance.handleIntent(i);
        } else {
            startActivity(i);
        }
    }

    /**
     * Checks only the most recent task: true when its top activity belongs to this package, false
     * if the system returns null at any step.
     */
    private boolean isAppOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();
        boolean isTop = false;
        if (am != null && packageName != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                    .getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.get(0) != null) {
                ComponentName topComponent = runningTaskInfos.get(0).topActivity;
                isTop = topComponent == null ? false : packageName.equals(topComponent.getPackageName());
            }
        }
        return isTop;
    }

    /**
     * The lock is created once and reused; if creating it or the first acquire throws, the field
     * goes back to null so the next call tries again.
     */
    public void acquireWakeLock() {
        if (wakeLock == null)
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                wakeLock.acquire();
            } catch (Exception e) {
                wakeLock = null;
            }
        else
            wakeLock.acquire();
    }

    /**
     * Releases one hold, only if the lock exists and is held.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            System.gc();
        } catch (Throwable e) {

        }
    }

    private void configSocialPlatforms() {
        PlatformConfig.setWeixin(SocialPlatform.WeiXin.appId, SocialPlatform.WeiXin.appKey);
        PlatformConfig.setQQZone(SocialPlatform.QQ.appId, SocialPlatform.QQ.appKey);
    }
}
