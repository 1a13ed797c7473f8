/*
 * Plain result holder returned by ApiService.doService, holding a result code, a message and an
 * untyped payload, all null until set.
 */
package com.norvevo.api.vo;

/**
 * 接口调用结果
 */
public class ResultEntity {

	private String result;
	private String message;
	private Object entity;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}
}
