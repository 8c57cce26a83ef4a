/*
 * Enum singleton Ins that configures the Youku player SDK. initialize, given the Application, runs
 * SDK initial setup, disables SDK logging and registers the client id and secret.
 */
package com.melnodex.oldboy.thirdparty.youku;

import android.app.Application;

import com.youku.cloud.player.YoukuPlayerConfig;

public enum YoukuSdkConfig {
    Ins;
    /**
     * 优酷ID
     */
    public static final String CLIENT_ID = "YOUR_YOUKU_CLIENT_ID";

    /**
     * 优酷密钥
     */
    public static final String CLIENT_SECRET = "YOUR_YOUKU_CLIENT_SECRET";

    public void initialize(Application application) {
        YoukuPlayerConfig.onInitial(application);
        YoukuPlayerConfig.setLog(false);
        YoukuPlayerConfig.setClientIdAndSecret(CLIENT_ID, CLIENT_SECRET);
    }
}
