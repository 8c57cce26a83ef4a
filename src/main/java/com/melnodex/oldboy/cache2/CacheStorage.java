/*
 * Writes one bound task's media stream to a local file, with the .cat extension while the file is
 * incomplete and .mp4 once it is complete. bindMedia selects the task that the other calls act on.
 */
package com.melnodex.oldboy.cache2;

import android.net.Uri;

import com.melnodex.oldboy.model.DownloadTask;

import java.io.File;

public interface CacheStorage {

	/**
	 * Both extensions are appended to the same key, so the partial and finished files of one task
	 * share a stem.
	 */
	public static final String EXT_FINISH = ".mp4";
	public static final String EXT_UNFINISH = ".cat";

	void bindMedia(DownloadTask mv, String quality);

	// 创建未完成缓存文件,参数firstData可为空
	void createCacheFile(DownloadTask mv, byte[] firstData, long urlFileSize, long beginPos);

	// 未缓存完成时，添加数据
	void appendCacheData(DownloadTask mv, byte[] data, int len, long beginPos);

	// 当前媒体是否有未完成的缓存
	boolean hasUnfinishedCache(DownloadTask mv);

	// 未缓存完成时，加载已经缓存的文件
	void loadCacheFileToAppend(DownloadTask mv, int bufferSize, long urlFileSize);

	// 保存未完成的缓存，保存后，文件名后为.cat
	void saveUnfinishCacheFile(DownloadTask mv);

	// 缓存完成，保存以后文件名为.mp4
	void saveFinishCacheFile(DownloadTask mv);

	File getCacheFile(DownloadTask mv);

	Uri getFinishedUri();

	Uri getUnfinishedUri();

	/**
	 * The flag decides whether the bound media is dropped too. In ProxyCacheStore the failure and
	 * break flags are cleared either way.
	 */
	public void reset(boolean resetMedia);
	
	void breakCache();

	void release();

	// 导出完成的文件
	public String exportFinishedFile();

}
