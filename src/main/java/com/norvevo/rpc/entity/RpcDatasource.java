/*
 * Serializable bean for one system data source: its key sysEname, a display name and a database
 * type, with plain accessors only. The tests save these, filter them by databaseType and delete
 * them through the console.
 */
package com.norvevo.rpc.entity;

import java.io.Serializable;

/**
 * 系统数据源，主键 sysEname（首个字段为主键，数据层按此取主键列）
 */
public class RpcDatasource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sysEname;
	private String dataName;
	private String databaseType;

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}
}
