/*
 * Names of the cache categories, shared as string constants.
 */
package com.melnodex.oldboy.cache3;

public interface CacheCategory {
    String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
    String CATEGORY_HTTP = "HTTP_CACHE";
}
