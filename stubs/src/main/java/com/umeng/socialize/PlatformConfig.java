/*
 * Stand-in for the Umeng SDK, which no package registry serves: analytics events are only logged,
 * online parameters are always empty (callers use their defaults), feedback and push only log,
 * and social configuration is stored.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinId;
    public static String weixinKey;
    public static String qqZoneId;
    public static String qqZoneKey;

    public static void setWeixin(String id, String key) {
        weixinId = id;
        weixinKey = key;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
