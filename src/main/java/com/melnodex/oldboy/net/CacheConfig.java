/*
 * Plain settings holder for caching a response: a key, a tag, a version and a lifetime in seconds,
 * with no logic beyond getters and setters.
 */
package com.melnodex.oldboy.net;

/**
 * 缓存配置
 */
public class CacheConfig {
	private String key;

	/**
	 * Defaults to 86400 seconds, one day.
	 */
	private int expireSeconds = 24 * 3600;

	private int version = 1;

	private String tag;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(int expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
