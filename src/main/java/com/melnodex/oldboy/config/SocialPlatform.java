package com.melnodex.oldboy.config;

/** The share platforms' app keys (none is known here). */
public class SocialPlatform {
    public static class WeiXin {
        public static final String appId = "";
        public static final String appKey = "";
    }

    public static class QQ {
        public static final String appId = "";
        public static final String appKey = "";
    }
}
