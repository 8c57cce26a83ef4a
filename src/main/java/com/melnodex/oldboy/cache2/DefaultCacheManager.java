/*
 * A minimal CacheManager that resolves play addresses through the DownloadManager singleton by
 * resource id and answers the other queries with fixed values. onStart must run before
 * getCacheList returns a list; until then getCount reports zero.
 */
package com.melnodex.oldboy.cache2;

import android.net.Uri;

import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DefaultCacheManager implements CacheManager {

	List<DownloadTask> cacheList;

	@Override
	public void onStart() {
		cacheList = new ArrayList<DownloadTask>();
		resetCache();
	}

	@Override
	public void onFinish() {

	}

	private void resetCache() {

	}

	/**
	 * Joins the id and quality with an underscore, e.g. 42 and "hd" give "42_hd".
	 */
	public static String makeKey(long resId, String quality) {
		return resId + "_" + quality;
	}

	@Override
	public Uri getPlayUri(DownloadTask mv, String quality) {
		if (mv == null) {
			return null;
		} else {
			// quality is not used; the address depends only on the resource id.
			return DownloadManager.getInstance().getLocalUri(mv.resourceId);
		}
	}

	@Override
	public boolean isCacheValid(DownloadTask mv, String quality, String cacheFile) {
		return mv != null;
	}

	@Override
	public List<DownloadTask> getCacheList() {
		return cacheList;
	}

	@Override
	public int getCount() {
		return cacheList != null ? cacheList.size() : 0;
	}

	@Override
	public void removeCache(DownloadTask mv, String quality) {
	}

	/**
	 * Every pair counts as cached, while findCache and createEntry return null.
	 */
	@Override
	public boolean containsCache(DownloadTask mv, String quality) {
		return true;
	}

	@Override
	public DownloadTask findCache(DownloadTask mv, String quality) {
		return null;
	}

	@Override
	public DownloadTask createEntry(DownloadTask mv, String quality) {
		return null;
	}


}
