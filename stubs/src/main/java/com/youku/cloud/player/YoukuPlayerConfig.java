/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.player;

import android.app.Application;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URL;

public final class YoukuPlayerConfig {
    private static Application app;

    public static void onInitial(Application application) {
        app = application;
    }

    public static void setLog(boolean enabled) {
    }

    public static void setClientIdAndSecret(String id, String secret) {
        YoukuProfile.CLIENT_ID = id;
        YoukuProfile.CLIENT_SECRET = secret;
    }

    public static Application getApp() {
        return app;
    }

    /** 0 when usable, 1 without initialisation or client id and secret, 2 without a service. */
    public static int checkService() {
        if (app == null || TextUtils.isEmpty(YoukuProfile.CLIENT_ID) || TextUtils.isEmpty(YoukuProfile.CLIENT_SECRET)) {
            return 1;
        }
        return serviceBase() == null ? 2 : 0;
    }

    /** The loopback base URL that serves vids, or null when unset or not on this machine. */
    static String serviceBase() {
        String base = System.getProperty("youku.stub.baseUrl");
        try {
            return base != null && InetAddress.getByName(new URL(base).getHost()).isLoopbackAddress() ? base : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String vidUrl(String vid) {
        return serviceBase() + "/youku/" + vid + ".mp4";
    }
}
