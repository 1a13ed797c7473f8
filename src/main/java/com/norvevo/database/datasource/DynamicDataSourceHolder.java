/*
 * Per-thread data source name that DynamicDataSource reads on each connection lookup; a value
 * stays on its thread until it is replaced.
 */
package com.norvevo.database.datasource;

/**
 * 当前线程使用的数据源名称
 */
public class DynamicDataSourceHolder {

	private static final ThreadLocal<String> holder = new ThreadLocal<String>();

	public static void putDataSource(String key) {
		holder.set(key);
	}

	public static String getDataSource() {
		return holder.get();
	}
}
