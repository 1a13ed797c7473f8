/*
 * Picks a client address for the request: the first comma-separated X-Forwarded-For entry when
 * that header is present, otherwise the socket peer address.
 */
package com.norvevo.tools;

import javax.servlet.http.HttpServletRequest;

public class RequestTools {

	/** 请求来源地址，经代理时取 X-Forwarded-For 的第一个 */
	public static String getIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (StrUtil.isNull(ip)) {
			return request.getRemoteAddr();
		}
		// A header of the form a, b gives a, with spaces trimmed.
		return ip.split(",")[0].trim();
	}
}
