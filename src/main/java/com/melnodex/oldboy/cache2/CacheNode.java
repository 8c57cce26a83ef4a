package com.melnodex.oldboy.cache2;

/**
 * Plain holder of one cache file's state; ProxyCacheStore reuses a single instance across
 * callbacks, so listeners see fields change after the call.
 */
public final class CacheNode {
	// id of the cached resource
	public long cacheId;

	// the download url quality for this url
	public String quality;

	// the cache filepath
	public String cacheFile; // local file path to save the cache for this url

	// /the cache file length
	// 缓存文件的文件大小,可以小于UrlContentSize,为当前缓存文件的大小
	public long cacheFileSize;

	// total length of the remote content
	public long urlContentSize;

	@Override
	public String toString() {
		return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize=" + cacheFileSize + ",\n urlContentSize=" + urlContentSize
				+ "]";
	}

}
