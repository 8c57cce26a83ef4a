package com.melnodex.oldboy.e.state;

/**
 * 播放状态
 * <li>{@link #STOPPED} 停止状态
 * <li>{@link #PAUSED} 暂停播放状态
 * <li>{@link #PLAYING} 正常播放状态
 * <li>{@link #BUFFERING} 缓冲状态
 * <li>{@link #PREPAREING} 准备播放中状态
 * <li>{@link #TRACKEND} 播放完一轮
 * <li>{@link #ERROR} 播放发生错误
 * <li>{@link #COMPLETED} 完成播放
 * <li>{@link #DLOADCOMPELETE} 当前的播放资源已经下载完成
 */

public enum PlayState {
	/**
	 * ADSHOW comes first, so every later constant's ordinal is one more than its count among the
	 * documented states; the trailing comment on PAUSED reflects this.
	 */
	ADSHOW,
    /**
     * 停止状态
     */
    STOPPED,
    /**
     * 暂停播放状态
     */
    PAUSED, // 2

    /**
     * 正常播放状态
     */
    PLAYING,
    /**
     * 缓冲状态
     */
    BUFFERING,
    /**
     * 准备播放中状态
     */
    PREPAREING,
    /**
     * Reached after preparation finishes and before playback starts.
     */
    PREPARED,
    /**
     * 播放完一轮
     */
    TRACKEND,
    /**
     * A seek is in progress.
     */
    SEEKING,
    /**
     * 当前的播放资源已经下载完成
     */
    DLOADCOMPELETE,
    /**
     * 播放发生错误
     */
    ERROR,
    /**
     * 完成播放
     */
    COMPLETED,
}
