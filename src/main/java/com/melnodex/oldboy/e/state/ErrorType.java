package com.melnodex.oldboy.e.state;

/**
 * Reasons a playback attempt can fail.
 */
public enum ErrorType {
	/**
	 * 文件不存在
	 */
	File_NotFound,
	/**
	 * 播放不支持此视频格式
	 */
	FileType_NotSupported,
	/**
	 * 重试也失败
	 */
	RETRY_FAILED, 
	/**
	 * 播放器出错
	 */
	MediaPlayer_Error,
	/**
	 * 网络连接异常，类似找不到主机
	 */
	Network_Error, 
	/**
	 * sd卡异常
	 */
	SD_Error,  
	/**
     * 存储空间不足
     */
    Not_Enough_Space, 
}
