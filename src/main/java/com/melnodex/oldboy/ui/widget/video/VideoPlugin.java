/*
 * Contract for a player skin. The player pushes state changes, duration, buffer percentage,
 * playback position, info and error codes, and ad countdowns into the skin. The skin exposes its
 * View and drives playback back through the VideoPlayerControl passed to setPlayerControl, which
 * must be set before any control is used. requestStart hands the skin a callback to invoke once
 * playback may begin. onPlayerError returns a boolean result to the caller.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.view.View;

import com.melnodex.base.func.Consumer;
import com.melnodex.oldboy.e.state.PlayState;

public interface VideoPlugin {
    // 播放控件的View
    View getView();

    // 设置当前视频的时长
    void setDuration(int duration);

    // 设置可播放的控件
    void setPlayerControl(VideoPlayerControl controller);

    void setTitle(String title);

    // 播放器状态变化的通知
    void onPlayerStateChanged(PlayState state);

    // 恢复播放的通知
    void onPlaybackResumed();

    // 缓冲百分比的更新
    void setBufferProgress(int percent);

    // 播放进度的更新
    void updateProgress(int curPos);

    // 获取播放器的信息
    void onPlayerInfo(int what, int extra);

    // 获取播放器的错误信息
    boolean onPlayerError(int what, int extra);

    // 展示Control控制部分
    void onControlsShown();

    // 隐藏Control相关控制部分
    void onControlsHidden();

    // 获取额外的信息
    void onDataLoaded(
            Consumer<Object> c);

    // 获取其他未知信息
    void onUnknownEvent(int event);

    // 数据加载完成
    void onLoadingDone();

    boolean isFullScreen();

    void setVisible(boolean visible);

    // 准备好后开始播放
    void requestStart(Consumer<Object> start);

    // 用户暂停中
    boolean isPaused();

    // 广告倒计时
    void updateAdCount(int count);
}
