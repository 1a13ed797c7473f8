/*
 * Singleton that looks up the enabled register for the protocol's bean id in the main cache and
 * rejects any call type other than socket. It then builds the XML request, sends it over a new
 * connection and returns the whole reply as UTF-8 text. Each call opens and closes its own socket,
 * so the adapter keeps no connection state between calls.
 */
package com.norvevo.rpc.client;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.exception.BusinessException;
import com.norvevo.exception.ServiceException;
import com.norvevo.rpc.ProtocolService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.entity.Protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * 按缓存中的接口注册信息调用远程服务：socket 方式发送 XMLMapParse 格式的请求报文，读回应答
 */
public class ProtocolAdapter implements ProtocolService {

	private static final ProtocolAdapter adapter = new ProtocolAdapter();

	public static ProtocolService getAdapter() {
		return adapter;
	}

	@Override
	public String doServiceStr(Protocol protocol) {
		InterfaceRegister register = findRegister(protocol.getBeanId(), protocol.getReqFlag());
		// A null call type also fails here, since equalsIgnoreCase returns false for null.
		if (!"socket".equalsIgnoreCase(register.getCallType())) {
			throw new BusinessException("接口[" + protocol.getBeanId() + "]不支持调用方式" + register.getCallType());
		}
		String request = toRequest(protocol);
		String answer;
		try (Socket socket = new Socket()) {
			// Connect waits at most 5 seconds. A non-numeric port throws NumberFormatException,
			// which is caught below like any I/O error.
			socket.connect(new InetSocketAddress(register.getAddress(), Integer.parseInt(register.getPort())), 5000);
			// Each read then blocks at most 60 seconds.
			socket.setSoTimeout(60000);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Half-closing the output sends end of stream, so the server knows the request is
			// complete while the reply stays readable.
			socket.shutdownOutput();
			// Reads until the server closes the connection.
			answer = IOUtils.toString(socket.getInputStream(), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			throw new ServiceException(register.getAddress() + ":" + register.getPort() + " " + e.getMessage(), e);
		} finally {
			// Runs on success and failure alike and writes into the caller's map, so afterwards
			// the caller can see which address was used. Because toRequest already ran, the keys
			// are absent from this request but would be sent if the same map is reused.
			if (null != protocol.getParams()) {
				protocol.getParams().put("rpcExeTimeAddr", register.getAddress());
				protocol.getParams().put("rpcExeTimePort", register.getPort());
			}
		}
		return answer;
	}

	/** 启用的注册信息，有 reqFlag 时优先取 methodName 相同的 */
	@SuppressWarnings("unchecked")
	private InterfaceRegister findRegister(String beanId, String reqFlag) {
		// Registers are kept in the main cache "" as a list under "interfaceRegister_" plus the
		// bean id.
		List<InterfaceRegister> list = (List<InterfaceRegister>) SystemTools.getInstance().getCache("")
				.getCacheObjectByKey("interfaceRegister_" + beanId);
		InterfaceRegister found = null;
		if (null != list) {
			for (InterfaceRegister register : list) {
				if (!"1".equals(register.getFlag())) {
					continue;
				}
				// The first enabled register is the fallback, and a later one replaces it only
				// when its methodName equals reqFlag. For example, enabled A(x) and B(y) give B
				// for reqFlag "y" and A for a blank reqFlag; among several matches the last wins.
				if (null == found || (Validator.isNotNull(reqFlag) && reqFlag.equals(register.getMethodName()))) {
					found = register;
				}
			}
		}
		if (null == found) {
			throw new BusinessException("接口[" + beanId + "]没有可用的注册信息");
		}
		return found;
	}

	private String toRequest(Protocol protocol) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><head>");
		sb.append("<BeanId>").append(HtmlUtils.htmlEscape(protocol.getBeanId(), "UTF-8")).append("</BeanId>");
		sb.append("<MethodCode>").append(HtmlUtils.htmlEscape(protocol.getReqFlag(), "UTF-8")).append("</MethodCode>");
		sb.append("</head><body>");
		Map<String, Object> params = protocol.getParams();
		if (null != params) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Keys are written as element names without escaping, while values are escaped. So
				// a null value becomes the text "null", and "a<b" becomes "a&lt;b".
				sb.append('<').append(entry.getKey()).append('>');
				sb.append(HtmlUtils.htmlEscape(String.valueOf(entry.getValue()), "UTF-8"));
				sb.append("</").append(entry.getKey()).append('>');
			}
		}
		return sb.append("</body></request>").toString();
	}
}
