/*
 * Flag and message pair returned by page actions; besides T and F, PlatFromAction.delete also uses
 * H for a request without an id.
 */
package com.norvevo.api.vo;

/**
 * 页面操作结果：flag 为 T 成功，F 失败
 */
public class ResultMsg {

	private String flag;
	private String msg;

	public ResultMsg(String flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
