package com.melnodex.oldboy.cache;

public interface CacheListener {
	/**
	 * Gives the buffer and the count read for one chunk as it arrives.
	 */
	void onChunk(HttpClient2 request, int length, int offset, byte[] buffer,
				 int readed);

	void onLoaded(HttpClient2 request, int status,
				  CacheEntry entry);

	void onFinished(HttpClient2 request, CacheEntry entry);

	void onError(HttpClient2 request, CacheEntry entry);
}
