package com.melnodex.oldboy.config;

/** Process-wide flags of the running app. */
public class AppState {
    /** Set once the mobile-data warning for playback has been shown. */
    public static boolean PLAY_MOBILE_TIP = false;

    public static class MobileSettings {
        /** Whether downloads may run on mobile data. */
        public static boolean mIsCan3GDload = false;
    }
}
