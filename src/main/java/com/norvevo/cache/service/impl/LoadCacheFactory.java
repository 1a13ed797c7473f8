/*
 * Process-wide registry that creates a cache the first time a name is requested and returns that
 * same instance afterwards.
 */
package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.CacheManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称取缓存，同名取到同一个，"" 为系统主缓存
 */
public class LoadCacheFactory {

	private static final LoadCacheFactory instance = new LoadCacheFactory();
	private final Map<String, CacheManager> caches = new ConcurrentHashMap<String, CacheManager>();

	public static LoadCacheFactory getInstance() {
		return instance;
	}

	public CacheManager getCacheManager(String name) {
		// A null name maps to the same cache as "". computeIfAbsent makes two threads asking for a
		// new name get one shared instance.
		return caches.computeIfAbsent(null == name ? "" : name, k -> new CacheManagerImpl());
	}
}
