/*
 * Thread-safe cache backed by a ConcurrentHashMap. Because that map rejects null keys and values,
 * the methods check for nulls first instead of letting them throw.
 */
package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.SerializationUtils;

public class CacheManagerImpl implements CacheManager {

	private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	@Override
	public Object getCacheObjectByKey(String key) {
		return null == key ? null : cache.get(key);
	}

	@Override
	public Object getCacheCloneByKey(String key) {
		Object obj = getCacheObjectByKey(key);
		// Serializable values are deep-copied by a serialize and deserialize round trip. Any other
		// value comes back as the cached instance itself, so changes to it reach the cache.
		if (obj instanceof Serializable) {
			return SerializationUtils.deserialize(SerializationUtils.serialize(obj));
		}
		return obj;
	}

	@Override
	public void createCacheObject(String key, Object value) {
		if (null != key && null != value) {
			cache.put(key, value);
		}
	}

	@Override
	public void removeCacheObject(String key) {
		if (null != key) {
			cache.remove(key);
		}
	}

	@Override
	public List<String> getAllKeys() {
		// Returns a snapshot copy that later puts and removes do not change.
		return new ArrayList<String>(cache.keySet());
	}

	@Override
	public List<Object> getObjects(List<?> keys) {
		List<Object> list = new ArrayList<Object>();
		// Each key is looked up as String.valueOf(key), so an Integer 7 finds the entry "7". A
		// null keys list throws NullPointerException.
		for (Object key : keys) {
			Object obj = getCacheObjectByKey(String.valueOf(key));
			if (null != obj) {
				list.add(obj);
			}
		}
		return list;
	}
}
