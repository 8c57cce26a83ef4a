/*
 * Callbacks from the video panel to its host: going back, previous and next playback, switching
 * between fullscreen and small layouts, and creating the skin plugin for a player and source type.
 */
package com.melnodex.oldboy.ui.widget.video;

import com.melnodex.oldboy.model.SourceType;

public interface VideoPanelListener {
    void onBack(); // 返回上一层

    void onPrevious(); // 播放上一个

    void onNext(); // 播放下一个

    void onFullscreenToggle(); // 切换全屏大小屏幕

    void setLayoutMode(int mode); // 设置全屏大小屏幕

    VideoPlugin createPlugin(VideoPlayerControl player, SourceType source); // 创建自定义skin
}
