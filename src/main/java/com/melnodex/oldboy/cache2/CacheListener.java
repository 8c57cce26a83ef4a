/*
 * Receives lifecycle events for a CacheNode from a cache store: creation, percent progress, resume
 * offset, errors, saves and user-ended caching.
 */
package com.melnodex.oldboy.cache2;

public interface CacheListener {

	public void onCacheCreated(CacheNode node);

	public void onCacheProgress(CacheNode node, int percent);

	public void onCacheResumed(CacheNode node, long firstByte);

	public void onCacheError(CacheNode node, Exception e);

	// 缓存文件保存后回调
	public void onCacheSaved(CacheNode node);

	// 用户中断缓存时回调
	public void onCacheFinished(CacheNode node);

}
