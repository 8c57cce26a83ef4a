/*
 * Tracks cached media per download task and quality: it resolves play addresses, checks validity,
 * looks up, creates, removes and lists entries. It also extends the provider Callback, so
 * implementations supply its onStart and onFinish hooks as well.
 */
package com.melnodex.oldboy.cache2;

import android.net.Uri;

import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.provider.Callback;

import java.util.List;

public interface CacheManager extends Callback {

	// 获取媒体在指定清晰度下的播放地址
	Uri getPlayUri(DownloadTask mv, String quality);

	// 判断缓存是否有效
	boolean isCacheValid(DownloadTask mv, String quality, String cacheFile);

	DownloadTask findCache(DownloadTask mv, String quality);

	DownloadTask createEntry(DownloadTask mv, String quality);

	void removeCache(DownloadTask mv, String quality);

	boolean containsCache(DownloadTask mv, String quality);

	// 返回缓存列表
	List<DownloadTask> getCacheList();

	int getCount();

}
