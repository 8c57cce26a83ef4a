/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.player;

import android.app.Activity;

import java.util.List;

public interface IYoukuPlayer {
    void setResId(YoukuPlayerResId resId);

    void init(YoukuRelativeLayout container);

    void attachActivity(Activity activity);

    void setPlayerListener(PlayerListener listener);

    void setUIListener(YoukuUIListener listener);

    void playYoukuVideo(String vid);

    void playYoukuPrivateVideo(String vid, String password);

    void playLocalVideo(String vid);

    void playLocalVideo(String path, String title, String password, int videoSeconds, VideoDefinition definition, int duration);

    void play();

    void pause();

    void stop();

    void replay();

    void seekTo(int position);

    boolean isPlaying();

    long getDuration();

    int getCurrentPosition();

    String getTitle();

    int getHeadPosition();

    int getTailPosition();

    void setSkipHead(boolean skip);

    void onPause();

    void onResume();

    void onDestroy();

    void release();

    boolean isReleased();

    void setPreferVideoDefinition(VideoDefinition definition);

    void changeVideoDefinition(VideoDefinition definition);

    VideoDefinition getCurrentVideoDefinition();

    List<VideoDefinition> getSupportVideoDefinitions();

    void changeSurfaceViewSize(int height, int width);

    void adaptVideoSize();

    boolean isFullScreen();

    void goFullScreen();

    void setUseOrientation(boolean use);

    boolean getUseOrientation();

    void lockOrientation(boolean lock);

    void showSystemUI();

    void hideSystemUI();

    boolean isShowBackBtn();

    void setShowBackBtn(boolean show);
}
