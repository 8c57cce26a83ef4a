/*
 * Playback operations a skin calls on the player: duration and position queries in the player's
 * units, seeking, stop, replay, retry, and toggling between play and pause.
 */
package com.melnodex.oldboy.ui.widget.video;

public interface VideoPlayerControl {

    int getDuration();// 获取视频文件长度
    int getPlayProgress();// 获取当前播放的时间

    boolean seekTo(int msec);

    void stopPlayback();

    void replayVideo();

    void retryPlay();

    boolean isPlaying();

    void togglePlayPause();
}
