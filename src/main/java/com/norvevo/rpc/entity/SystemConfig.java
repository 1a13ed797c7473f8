/*
 * Serializable bean for one stored configuration file: its name as key, its full text, and a last
 * update time held in a long. The tests show a .properties text such as a=1 being read as keys
 * once cached.
 */
package com.norvevo.rpc.entity;

import java.io.Serializable;

/**
 * 配置文件，主键 fileName（首个字段为主键，数据层按此取主键列）
 */
public class SystemConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String confingText;
	/**
	 * A primitive long, so a database row with no update time lists as 0, which the null-number
	 * test expects.
	 */
	private long updateTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getConfingText() {
		return confingText;
	}

	public void setConfingText(String confingText) {
		this.confingText = confingText;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
