/*
 * Repository bean systemConfigDao. Its getSql gives the SystemConfig from clause for type 2 and a
 * count query for any other type, both ending where 1=1. Its cache hook loads nothing.
 */
package com.norvevo.rpc.dao;

import com.norvevo.database.db.DaoImpl;

import org.springframework.stereotype.Repository;

/**
 * 系统配置——系统控制
 * 
 *
 */
@Repository("systemConfigDao")
public class SystemConfigDaoImpl extends DaoImpl {

	public String getSql(int type) {
		String sql = "";
		switch (type) {
		case 1:
			sql = "select count(*) from SystemConfig where 1=1 ";
			break;
		case 2:
			sql = " from SystemConfig where 1=1 ";
			break;
		default:
			sql = "select count(*) from SystemConfig where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {
	}

}
