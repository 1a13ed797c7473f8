/*
 * Serializable bean for one interface registration. It holds a registerId, the bean id and display
 * name, an enable flag, the call type and method name, a network address and port, and creation
 * stamp fields. It has only private fields with getters and setters and carries no logic. In the
 * tests, flag 1 marks an enabled register, and both a logical delete and a failed socket check set
 * it to 0.
 */
package com.norvevo.rpc.entity;

import java.io.Serializable;

/**
 * 接口注册信息，主键 registerId（首个字段为主键，数据层按此取主键列）
 */
public class InterfaceRegister implements Serializable {

	private static final long serialVersionUID = 1L;

	private String registerId;
	private String beanId;
	private String beanName;
	private String flag;
	private String callType;
	private String methodName;
	/**
	 * Stored as text. If a port string like this is passed to RpcUtil.isHostConnectable and is not
	 * numeric, that probe returns false rather than throwing.
	 */
	private String port;
	private String address;
	private String reserve2;
	/**
	 * A primitive long, so an unset creation time reads as 0, never null.
	 */
	private long timestampCreate;
	private String userIdCreate;

	public String getRegisterId() {
		return registerId;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public long getTimestampCreate() {
		return timestampCreate;
	}

	public void setTimestampCreate(long timestampCreate) {
		this.timestampCreate = timestampCreate;
	}

	public String getUserIdCreate() {
		return userIdCreate;
	}

	public void setUserIdCreate(String userIdCreate) {
		this.userIdCreate = userIdCreate;
	}
}
