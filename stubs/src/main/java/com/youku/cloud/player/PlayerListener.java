/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.player;

import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;

/** Player events; every method is empty until overridden. */
public class PlayerListener {
    public void OnCurrentPositionChanged(int timePos) {
    }

    public void onAdBegin(int time) {
    }

    public void onAdCountUpdate(int count) {
    }

    public void onAdEnd(int time) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onComplete() {
    }

    public void onCustomInfoGetted(CustomInfo custom) {
    }

    public void onError(int what, PlayerErrorInfo info) {
    }

    public void onLoaded() {
    }

    public void onLoading() {
    }

    public void onPrepared() {
    }

    public void onRealVideoStart() {
    }

    public void onSeekComplete() {
    }

    public void onStartRenderVideo() {
    }

    public void onTimeout() {
    }

    public void onVideoDefinitionChanged() {
    }

    public void onVideoInfoGetted(boolean success, VideoInfo info) {
    }

    public void onVideoNeedPassword(int type) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }
}
