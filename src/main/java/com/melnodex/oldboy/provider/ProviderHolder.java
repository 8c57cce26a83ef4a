/*
 * Lazily creates and hands out one shared CacheTask backed by MvCacheManager and one CacheManager
 * backed by DefaultCacheManager.
 */
package com.melnodex.oldboy.provider;

import com.melnodex.oldboy.cache2.CacheManager;
import com.melnodex.oldboy.cache2.CacheTask;
import com.melnodex.oldboy.cache2.DefaultCacheManager;
import com.melnodex.oldboy.cache2.MvCacheManager;

public final class ProviderHolder {

    private static CacheTask primary = null;
    private static CacheManager secondary = null;

    /**
     * Builds the instance on the first call; later calls return the stored one.
     */
    public static CacheTask getPrimary() {
        if (primary == null) {
            primary = new MvCacheManager();
        }
        return primary;
    }

    public static CacheManager getSecondary() {
        if (secondary == null) {
            secondary = new DefaultCacheManager();
        }
        return secondary;
    }
}
