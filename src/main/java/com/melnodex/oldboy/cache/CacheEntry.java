/*
 * Holds one cached download: its source URL, storage location, metadata and timestamps, plus the
 * bytes once loaded. Text and duration are derived from data when asked.
 */
package com.melnodex.oldboy.cache;

import com.melnodex.base.util.ByteDecoder;

import java.io.UnsupportedEncodingException;

public class CacheEntry {
	public String url = "";
	public String filePath = "";
	public String fileName = "";
	public String mimeType = "";
	public int state = 0;
	public String etag = "";
	public String referer = "";

	public byte[] data;
	public boolean loaded;
	public long bitrate = 0;
	public long createTime = System.currentTimeMillis();
	/**
	 * Starts equal to createTime, both taken when the entry is built.
	 */
	public long updateTime = createTime;
	public long startTime;
	public long endTime;

	public boolean isLoaded() {
		return loaded;
	}

	public String getText() {
		return decodeText("UTF-8");
	}

	/**
	 * Returns null until loaded is true and data is set, and on an unsupported charset or any
	 * decoding failure.
	 */
	public String decodeText(String charset) {
		if (!isLoaded() || data == null)
			return null;
		ByteDecoder d = new ByteDecoder();
		try {
			return d.decode(data, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * With bitrate set the result is data.length * 1000 / bitrate in long arithmetic: 32000 bytes
	 * at 16000 give 2000. With bitrate 0 the byte count itself is returned.
	 */
	public long getDuration() {
		long resLen = 0;
		if (data != null) {
			if (bitrate > 0) {
				resLen = data.length * 1000L / bitrate;
			} else {
				resLen = data.length;
			}
		}
		return resLen;
	}
}
