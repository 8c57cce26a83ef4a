/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.utils;

import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.MediaYoukuPlayer;
import com.youku.cloud.player.YoukuPlayerConfig;
import com.youku.download.HttpDownLoadDelegate;
import com.youku.download.IDownLoadDelegate;

public class PlayerUiUtile {
    private static final PlayerUiUtile INSTANCE = new PlayerUiUtile();
    private final HttpDownLoadDelegate downloads = new HttpDownLoadDelegate();

    public static PlayerUiUtile getInstance() {
        return INSTANCE;
    }

    /** A new player, or null before YoukuPlayerConfig.onInitial. */
    public IYoukuPlayer getYoukuPlayer() {
        return YoukuPlayerConfig.getApp() == null ? null : new MediaYoukuPlayer();
    }

    public IDownLoadDelegate getDownLoadDelegate() {
        return downloads;
    }
}
