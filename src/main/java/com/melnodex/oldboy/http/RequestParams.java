/*
 * Mutable holder for one request's URL, cache key and cache settings. Without a key,
 * DuoHttpRequest neither reads nor saves the cache.
 */
package com.melnodex.oldboy.http;

public class RequestParams {
    // 请求地址（已附加公共参数）
    private String url;
    // 缓存与签名的键
    private String key;

    /**
     * These defaults remain on keyless requests from ApiRequests, which sets cache fields only
     * together with a key.
     */
    private int cacheTime = 86400;
    private int cacheVersion = 1;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
