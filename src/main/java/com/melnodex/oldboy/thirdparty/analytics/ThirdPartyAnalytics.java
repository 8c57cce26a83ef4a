package com.melnodex.oldboy.thirdparty.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotificationClickHandler;

/**
 * The app's analytics (events, online parameters) and push entry points, over the Umeng SDK.
 */
public enum ThirdPartyAnalytics {
    Ins_Analytics, Ins_Push;

    /**
     * Shared by both constants; init must run before logEvent or getConfigParam.
     */
    private static Context context;
    /**
     * Kept per constant; this class only stores it.
     */
    private UmengNotificationClickHandler clickHandler;

    public static void init(Context app) {
        context = app;
    }

    public void logEvent(String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /** The online value, or the default when it is empty. */
    public String getConfigParam(String key, String defaultValue) {
        String value = MobclickAgent.getConfigParams(context, key);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /**
     * Uses the context given here, not the one from init.
     */
    public void onAppExit(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }
}
