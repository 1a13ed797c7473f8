/*
 * Serializable bean for one logged interface call. It records the bean id and method key called,
 * the server address, the request parameters, two free monitoring fields, and start and stop
 * times. Every value, including the times, is a String, and the class has only accessors.
 */
package com.norvevo.rpc.entity;

import java.io.Serializable;

/**
 * 接口调用监控记录，主键 monitoringId（首个字段为主键，数据层按此取主键列）
 */
public class RpcMonitoring implements Serializable {

	private static final long serialVersionUID = 1L;

	private String monitoringId;
	private String beanId;
	private String methodKey;
	/**
	 * In the gateway tests this ends with the provider's host and port, for example localhost
	 * followed by the listening port.
	 */
	private String serverAddr;
	private String reqParams;
	/**
	 * In the gateway tests, the requestSources parameter of saveRpcReqLog is stored here, for
	 * example web.
	 */
	private String monitoring1;
	private String monitoring2;
	private String startTime;
	private String stopTime;

	public String getMonitoringId() {
		return monitoringId;
	}

	public void setMonitoringId(String monitoringId) {
		this.monitoringId = monitoringId;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public String getReqParams() {
		return reqParams;
	}

	public void setReqParams(String reqParams) {
		this.reqParams = reqParams;
	}

	public String getMonitoring1() {
		return monitoring1;
	}

	public void setMonitoring1(String monitoring1) {
		this.monitoring1 = monitoring1;
	}

	public String getMonitoring2() {
		return monitoring2;
	}

	public void setMonitoring2(String monitoring2) {
		this.monitoring2 = monitoring2;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
}
