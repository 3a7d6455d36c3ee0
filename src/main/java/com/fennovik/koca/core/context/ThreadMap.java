/*
 * Per-thread key-value store. Each thread gets its own ThreadMap on first access, so values put on
 * one thread are invisible to other threads.
 */
package com.fennovik.koca.core.context;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的键值存储，每个线程一份。
 * <p>
 * ThreadMap
 * </p>
 *
 */
public class ThreadMap {

	/**
	 * Entries stay until they are removed, so a pooled thread keeps values from earlier tasks
	 * unless callers remove them.
	 */
	private static final ThreadLocal<ThreadMap> THREAD_MAP = ThreadLocal.withInitial(ThreadMap::new);

	private final Map<String, Object> values = new HashMap<>();

	/**
	 * 获取当前线程的ThreadMap。
	 * @return 当前线程的ThreadMap
	 */
	public static ThreadMap getThreadMap() {
		return THREAD_MAP.get();
	}

	/**
	 * 取值，键不存在时返回默认值。
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultVal) {
		// containsKey makes a key stored with null return null rather than the default. The cast
		// is unchecked, so a wrong T fails where the value is used.
		return values.containsKey(key) ? (T) values.get(key) : defaultVal;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object remove(String key) {
		return values.remove(key);
	}
}
