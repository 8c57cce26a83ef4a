/*
 * Stand-in for the Umeng SDK, which no package registry serves. The class name is the SDK's
 * obfuscated one, kept as it is and not decoded.
 */
package com.umeng.analytics;

import android.content.Context;

/** Event and online-parameter calls, through MobclickAgent. */
public class c {
    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId, "");
    }

    public static String e(Context context, String key) {
        return MobclickAgent.getConfigParams(context, key);
    }
}
