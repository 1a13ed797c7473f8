/*
 * Repository bean dynamicDatabaseDao. Its getSql returns query text over InterfaceRegister: type 2
 * gives the from clause and any other type a count, both ending in where 1=1. Its cache hook loads
 * nothing.
 */
package com.norvevo.rpc.dao;

import com.norvevo.database.db.DaoImpl;

import org.springframework.stereotype.Repository;

/**
 * 多数据源系统控制
 * 
 *
 */
@Repository("dynamicDatabaseDao")
public class DynamicDatabaseDaoImpl extends DaoImpl {

	public String getSql(int type) {
		String sql = "";
		switch (type) {
		case 1:
			sql = "select count(*) from InterfaceRegister where 1=1 ";
			break;
		case 2:
			sql = " from InterfaceRegister where 1=1 ";
			break;
		default:
			sql = "select count(*) from InterfaceRegister where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {

	}
}
