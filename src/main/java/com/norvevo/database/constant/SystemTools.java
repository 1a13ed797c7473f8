/*
 * Eager singleton that loads rpc.properties once from the classpath root when the class
 * initializes, and also hands out named caches from LoadCacheFactory.
 */
package com.norvevo.database.constant;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统配置（classpath:rpc.properties，同名系统属性优先）与缓存入口
 */
public class SystemTools {

	private static final SystemTools instance = new SystemTools();
	private final Properties props = new Properties();

	private SystemTools() {
		try (InputStream in = SystemTools.class.getResourceAsStream("/rpc.properties")) {
			// A missing file is not an error; every lookup then falls back to system properties
			// alone.
			if (null != in) {
				props.load(in);
			}
		} catch (IOException e) {
			// Thrown during static initialization, so the class fails to load.
			throw new IllegalStateException("读取 rpc.properties 失败", e);
		}
	}

	public static SystemTools getInstance() {
		return instance;
	}

	public String getValue(String key) {
		if (null == key || key.isEmpty()) {
			return null;
		}
		// Example: with -Dkey=b set and key=a in the file, the result is "b".
		return System.getProperty(key, props.getProperty(key));
	}

	public CacheManager getCache(String name) {
		return LoadCacheFactory.getInstance().getCacheManager(name);
	}
}
