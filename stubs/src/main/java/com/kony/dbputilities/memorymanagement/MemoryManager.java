// Stand-in for the banking platform's library (not served by any registry): in-memory cache whose entries expire.
package com.kony.dbputilities.memorymanagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryManager {

	private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

	private static final class Entry {
		final String value;
		final long expiresAt;

		Entry(String value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}
	}

	/** Keeps value under key for the given seconds, replacing an earlier value; expired entries are dropped. */
	public static void saveIntoCache(String key, String value, int seconds) {
		long now = System.currentTimeMillis();
		CACHE.values().removeIf(entry -> entry.expiresAt <= now);
		CACHE.put(key, new Entry(value, now + seconds * 1000L));
	}
}
