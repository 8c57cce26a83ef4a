/*
 * Stores, reads and removes signature strings through SpUtils, using the request cache key as the
 * storage key.
 */
package com.melnodex.oldboy.http;

import com.melnodex.app.util.SpUtils;
import com.melnodex.base.util.StringUtils;

public class RequestSignature {
	public static String sign(String url) {
		return SpUtils.getString(url);
	}

	/**
	 * Does nothing when either the key or the signature is empty.
	 */
	public static void storeSignature(String url, String sig) {
		if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(sig)) {
			SpUtils.putString(url, sig);
		}
	}

	public static void removeSignature(String url) {
		if (!StringUtils.isEmpty(url)) {
			SpUtils.remove(url);
		}
	}
}
