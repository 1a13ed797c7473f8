/*
 * Static helpers for the current time, as epoch milliseconds or as local text with millisecond
 * precision.
 */
package com.norvevo.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 当前时间 */
	public static class Now {

		public static long toLong() {
			return System.currentTimeMillis();
		}

		public static String fmt_yyyyMMdd_HHmmssSSS() {
			// A new SimpleDateFormat on each call because that class is not thread-safe. The text
			// uses the JVM default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		}
	}
}
