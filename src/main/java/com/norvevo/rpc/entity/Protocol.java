/*
 * Serializable request envelope that names the target bean, the wanted response type, a request
 * flag and a parameter map. It has plain fields with accessors only.
 */
package com.norvevo.rpc.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 远程调用请求，不入库
 */
public class Protocol implements Serializable {

	private static final long serialVersionUID = 1L;

	private String beanId;
	private String respType;
	private String reqFlag;
	private Map<String, Object> params;

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getRespType() {
		return respType;
	}

	public void setRespType(String respType) {
		this.respType = respType;
	}

	public String getReqFlag() {
		return reqFlag;
	}

	public void setReqFlag(String reqFlag) {
		this.reqFlag = reqFlag;
	}

	/**
	 * Returns the stored map itself, so a caller that edits it changes this request's parameters.
	 * The value is null until set.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
