/*
 * Static helpers for emptiness tests and primary-key generation.
 */
package com.norvevo.cache.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * 空值判断：null、空白与文本 "null"（String.valueOf(null) 的结果）都算空
 */
public class Validator {

	public static boolean isNull(String str) {
		// The "null" match is exact, so "NULL" and " null " count as present.
		return null == str || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static String getDefaultStr(String str, String defaultStr) {
		return isNull(str) ? defaultStr : str;
	}

	/**
	 * Strings follow isNull; collections, maps and arrays are empty at size zero; any other
	 * non-null object is never empty.
	 */
	public static boolean isEmpty(Object obj) {
		if (null == obj) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return isNull(obj.toString());
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		return obj.getClass().isArray() && Array.getLength(obj) == 0;
	}

	/** 生成唯一主键 */
	public static String generate() {
		// A random UUID with its four hyphens removed, so always 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
