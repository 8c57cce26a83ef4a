/*
 * Keeps byte arrays in memory per key under a 20 MiB total, evicting the entries written longest
 * ago. A put moves its key to the back of the queue, and a get does not change the order. The byte
 * counters are static, while the queue and map belong to the single instance from getInstance.
 */
package com.melnodex.oldboy.cache3;

import com.melnodex.base.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryCache {
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes, counted as the sum of the stored array lengths.
	 */
	private static long maxBytes = 20 * 1024 * 1024;
	private static long currentBytes = 0;

	private Queue<String> keys = new LinkedList<String>();
	private HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

	public byte[] get(String key) {
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		return entries.get(key);
	}

	/**
	 * A null array or empty key is ignored. Replacing a key first subtracts its old length;
	 * putting 15 MiB under A and then 10 MiB under B reaches 25 MiB and evicts A.
	 */
	public void put(String key, byte[] bytes) {
		if (bytes == null || StringUtils.isEmpty(key)) {
			return;
		}
		byte[] oldBytes = entries.remove(key);
		if (oldBytes != null) {
			currentBytes -= oldBytes.length;
		}
		// The key goes to the back of the eviction queue.
		keys.remove(key);
		keys.add(key);
		entries.put(key, bytes);
		currentBytes += bytes.length;
		trimToSize();
	}

	/**
	 * An entry larger than the limit is evicted too: putting 25 MiB into an empty cache polls that
	 * same key and leaves 0 bytes. If the queue is empty or its head key is empty, everything is
	 * dropped.
	 */
	private void trimToSize() {
		// evict queued keys; when nothing can be evicted, drop everything
		while (currentBytes > maxBytes) {
			if (!keys.isEmpty() && !entries.isEmpty()) {
				String key = keys.poll();
				if (!StringUtils.isEmpty(key)) {
					byte[] byte2 = entries.remove(key);
					if (byte2 != null) {
						currentBytes -= byte2.length;
					}
					continue;
				}
			}
			clear();
			break;
		}
	}

	private void clear() {
		entries.clear();
		keys.clear();
		currentBytes = 0;
	}

	public static MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	private MemoryCache() {
	}

	private static MemoryCache instance;
}
