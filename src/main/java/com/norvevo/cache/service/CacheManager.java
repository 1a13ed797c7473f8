/*
 * Contract for one named in-memory cache of objects by string key; LoadCacheFactory hands out
 * CacheManagerImpl instances of it, one per name.
 */
package com.norvevo.cache.service;

import java.util.List;

/**
 * 命名的内存缓存
 */
public interface CacheManager {

	public Object getCacheObjectByKey(String key);

	/** 缓存对象的副本，修改副本不影响缓存 */
	public Object getCacheCloneByKey(String key);

	public void createCacheObject(String key, Object value);

	public void removeCacheObject(String key);

	public List<String> getAllKeys();

	/** 按 keys 的顺序取缓存对象，不存在的跳过 */
	public List<Object> getObjects(List<?> keys);
}
