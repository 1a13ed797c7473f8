/*
 * Small shared helpers, each reached through one static instance or a static method: reading a
 * system setting, testing whether a host and port accept a TCP connection, and an emptiness check.
 */
package com.norvevo.rpc.common;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RpcUtil {

	private static final RpcUtil instance = new RpcUtil();

	public static RpcUtil getInstance() {
		return instance;
	}

	/** 系统配置项 */
	public String getValueByKey(String key) {
		return SystemTools.getInstance().getValue(key);
	}

	/** 地址端口能否建立 TCP 连接 */
	public boolean isHostConnectable(String address, String port) {
		try (Socket socket = new Socket()) {
			// Waits at most 3000 ms to connect. A non-numeric port throws NumberFormatException
			// and an out-of-range port makes InetSocketAddress throw IllegalArgumentException;
			// both are RuntimeExceptions, caught below and reported as false.
			socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), 3000);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	public static boolean isEmpty(Object obj) {
		return Validator.isEmpty(obj);
	}
}
