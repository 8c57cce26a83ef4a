/*
 * Builds RequestParams for a single query endpoint. Each public builder appends a type and its own
 * parameters to apiUrl, then goes through newRequestWith or newRequest, which add the common
 * parameters and, for a non-empty key, the cache settings. The paged builders pass their URL,
 * taken before the common parameters are added, as the cache key. getConfig and search pass an
 * empty key, so their results are not cached.
 */
package com.melnodex.oldboy.http;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.AppInfo;

import java.net.URLEncoder;

public class ApiRequests {

	private static final String baseUrl = "http://media.example";
	private static final String apiUrl = "http://media.example/bama/service/s.php?";

	/**
	 * Cache lifetime and version given to every keyed request built here.
	 */
	private static int defaultCacheTime = 3600;
	private static int defaultCacheVersion = 6;

	/**
	 * Builds the same string as apiUrl, from baseUrl.
	 */
	public static String getApiUrl() {
		return baseUrl + "/bama/service/s.php?";
	}

	/**
	 * 获取热词
	 */
	public static RequestParams getHotKeys(int pg, int ps) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiUrl);
		sb.append("type=gethotkey");
		sb.append("&pg=").append(pg);
		sb.append("&ps=").append(ps);

		String url = sb.toString();
		return newRequestWith(url, url);
	}

	/**
	 * 获取部分配置
	 */
	public static RequestParams getConfig() {
		// If building the request throws, the caller gets null; otherwise it gets a keyless
		// request.
		RequestParams requestParams = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(apiUrl);
			sb.append("type=getconfig");

			String url = sb.toString();
			requestParams = newRequest(url);
		} catch (Throwable ex) {

		}
		return requestParams;
	}

	/**
	 * The keyword is URL-encoded as UTF-8 and pids is appended as given. If anything throws,
	 * requestParams stays null and null is returned.
	 */
	public static RequestParams search(String key, String pids, int pg, int ps) {
		RequestParams requestParams = null;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append(apiUrl);
			sb.append("type=search");
			sb.append("&keyword=").append(URLEncoder.encode(key, "utf-8"));
			sb.append("&ss=").append(pids);
			sb.append("&pg=").append(pg);
			sb.append("&ps=").append(ps);

			String url = sb.toString();
			requestParams = newRequest(url);
		} catch (Throwable ex) {

		}
		return requestParams;
	}

	/**
	 * For getList(5, 1, 20) the key is apiUrl followed by type=getlist&id=5&pg=1&ps=20. The
	 * request URL is that key followed by &prod=oldboy and the other common parameters.
	 */
	public static RequestParams getList(int pid, int pg, int ps) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiUrl);
		sb.append("type=getlist");
		sb.append("&id=").append(pid);
		sb.append("&pg=").append(pg);
		sb.append("&ps=").append(ps);

		String url = sb.toString();
		return newRequestWith(url, url);
	}

	public static RequestParams getCollection(int collid, int pg, int ps) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiUrl);
		sb.append("type=getcoll");
		sb.append("&id=").append(collid);
		sb.append("&pg=").append(pg);
		sb.append("&ps=").append(ps);

		String url = sb.toString();
		return newRequestWith(url, url);
	}

	public static RequestParams getCollectionList(int pid, int pg, int ps) {
		StringBuilder sb = new StringBuilder();
		sb.append(apiUrl);
		sb.append("type=getcollist");
		sb.append("&id=").append(pid);
		sb.append("&pg=").append(pg);
		sb.append("&ps=").append(ps);

		String url = sb.toString();
		return newRequestWith(url, url);
	}

	/**
	 * Expects url to already hold a query string, because every parameter is added with a leading
	 * ampersand.
	 */
	public static String appendCommonParams(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("&prod=").append("oldboy");
		sb.append("&isrc=").append(AppInfo.INSTALL_SOURCE);
		sb.append("&vc=").append(AppInfo.VERSION_CODE);
		sb.append("&did=").append(AppInfo.DEVICE_ID);
		sb.append("&ddres=").append(1);

		return sb.toString();
	}

	private static RequestParams newRequest(String url) {
		return newRequestWith(url, "");
	}

	private static RequestParams newRequestWith(String url, String key) {
		return newRequestParams(url, key, defaultCacheTime, defaultCacheVersion);
	}

	/**
	 * The key and cache fields are set only for a non-empty key. Otherwise RequestParams keeps its
	 * own defaults of 86400 and 1 and no key.
	 */
	private static RequestParams newRequestParams(String url, String key, int cacheTime, int cacheVersion) {
		RequestParams requestParams = new RequestParams();
		requestParams.setUrl(appendCommonParams(url));
		if (!StringUtils.isEmpty(key)) {
			requestParams.setKey(key);
			requestParams.setCacheTime(cacheTime);
			requestParams.setCacheVersion(cacheVersion);
		}
		return requestParams;
	}
}
