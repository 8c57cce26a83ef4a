/*
 * User-facing Chinese tip texts kept as static fields in Tips. DeviceCheck shows the SD-card and
 * network tips.
 */
package com.melnodex.common.strings;

public final class StringResources {
	public static final class Tips {
		public static String TIP_NO_SDCARD_PLAY = "抱歉，无法正常播放，请检查您的SD卡。";
		public static String TIP_NO_NETWORD = "还没有联网呢";
		public static String TIP_NO_SPACE = "SD卡空间不足，无法正常播放。";
		public static String TIP_PLAYING_NONE = "当前没有可播放的视频";
		/**
		 * TIP_CANCEL_SLEEP_BEFORE and TIP_CANCEL_SLEEP_END are fragments that surround a minute
		 * count.
		 */
		public static String TIP_CANCEL_SLEEP_BEFORE = "将在";
		public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
		public static String TIP_SEARCH_NONETWORK = "没有网络，无法搜索";
		public static String TIP_SEARCH_TIP = "请输入搜索内容";
	}
}
