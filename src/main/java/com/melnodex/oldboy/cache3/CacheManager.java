/*
 * Routes all cache work to one FileCache held by a lazily created singleton. Saves, text and byte
 * reads, removals and clears lock on the manager; path, expiry, entry, contains and index calls do
 * not. Callers use loadIndex and saveIndex to bring the expiry index back from disk and to write
 * it out.
 */
package com.melnodex.oldboy.cache3;

import android.os.Handler;

import com.melnodex.common.strings.BaseListAdapter;
import com.melnodex.app.log.Logger;

public class CacheManager {
    public interface CleanCallback {
        void onCleaned(String[] paths, long[] sizes);
    }

    /**
     * Owns the in-memory expiry index, so the index only reaches disk when saveIndex is called on
     * this manager.
     */
    private FileCache diskCache = new FileCache();

    public synchronized void saveText(String category, int expiredSec, int v, String key, String data) {
        diskCache.saveText(category, expiredSec, v, key, data);
    }

    public synchronized void saveBytes(String category, int expiredSec, int v, String key, byte[] bytes) {
        diskCache.saveBytes(category, expiredSec, v, key, bytes);
    }

    public synchronized String saveToFile(String category, int expiredSec, int v, String key, String data) {
        return diskCache.saveToFile(category, expiredSec, v, key, data);
    }

    public synchronized String getText(String category, String key) {
        return diskCache.getText(category, key);
    }

    public synchronized byte[] getBytes(String category, String key){
        return diskCache.getBytes(category, key);
    }

    public String getFilePath(String category, String key) {
        return diskCache.getFilePath(category, key);
    }

    public boolean isExpired(String category, String key) {
        return diskCache.isExpired(category, key);
    }

    public BaseListAdapter getEntry(String category, String key) {
        return diskCache.getEntry(category, key);
    }

    public boolean contains(String category, String key) {
        return diskCache.contains(category, key);
    }

    public synchronized void remove(String category, String key) {
        diskCache.remove(category, key);
    }

    /**
     * Delegates to removeExpired, so this removes only data files whose index entry is missing or
     * reports before() against a fresh BaseListAdapter; other entries stay on disk.
     */
    public synchronized void clearAll() {
        Logger.log("CacheMgr", "[cleanCategory] clean all category");
        diskCache.removeExpired();
    }

    /**
     * An empty or null category makes FileCache delete the whole cache root, including the stored
     * index file.
     */
    public synchronized void clearCategory(String category) {
        Logger.log("CacheMgr", "[cleanCategory] clean " + category);
        diskCache.clearCategory(category);
    }

    public void calculateSize(String[] categories, CleanCallback callback, Handler handler) {
    }

    public void removeDelayed() {
        diskCache.removeDelayed();
    }

    public void loadIndex() {
        diskCache.loadIndex();
    }

    public void saveIndex() {
        diskCache.saveIndex();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    private static CacheManager instance;
}
