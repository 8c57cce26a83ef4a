/*
 * Groups the listeners DuoHttpRequest posts to: cached data delivery, load start and result, and
 * failure with the fetched CacheEntry.
 */
package com.melnodex.oldboy.http;

import com.melnodex.oldboy.cache.CacheEntry;

public interface Callbacks<T> {

    /**
     * 从本地缓存成功返回需要的数据后回调
     */
    public interface DataCallback<T> {
        public void onData(T data);
    }

    public interface LoadCallback<T> {
        public void onStart();

        public void onLoad(T data);
    }

    public interface ErrorCallback {
        public void onError(CacheEntry entry);
    }
}
