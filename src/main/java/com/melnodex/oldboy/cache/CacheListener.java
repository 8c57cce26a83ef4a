/*
 * Callbacks for an HttpClient request: raw chunks as read, loaded status with its entry,
 * completion, and error.
 */
package com.melnodex.oldboy.cache;

public interface CacheListener {
	void onChunk(HttpClient request, int length, int offset, byte[] buffer,
				 int readed);

	void onLoaded(HttpClient request, int status,
				  CacheEntry entry);

	void onFinished(HttpClient request, CacheEntry entry);

	void onError(HttpClient request, CacheEntry entry);
}
