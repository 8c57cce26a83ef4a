/*
 * Stand-in for the Umeng SDK, which no package registry serves: analytics events are only logged,
 * online parameters are always empty (callers use their defaults), feedback and push only log,
 * and social configuration is stored.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Only logs; Umeng's SDK also uploads the event.
     */
    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + ": " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, "event " + eventId + ": " + values);
    }

    /** No online parameters are served here. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "kill process");
    }
}
