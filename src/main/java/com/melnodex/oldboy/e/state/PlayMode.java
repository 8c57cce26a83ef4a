package com.melnodex.oldboy.e.state;

/**
 * 播放模式
 * 
 */
public enum PlayMode {
	/**
	 * 以队列顺序播放
	 */
	ORDER,
	/**
	 * 从头开始循环
	 */
	CIRCLE,
	/**
	 * 只播放这一首
	 */
	SINGLE,
}
