/*
 * Returns this host's address as text, or the loopback address when the local host name cannot be
 * resolved.
 */
package com.norvevo.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class OsUtils {

	/** 本机地址 */
	public static String getLocalIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
