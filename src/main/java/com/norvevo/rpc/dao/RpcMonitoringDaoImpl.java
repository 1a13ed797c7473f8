/*
 * Repository bean rpcMonitoringDao. Its getSql gives the RpcMonitoring from clause for type 2 and
 * a count for any other type, both ending where 1=1. Its cache hook loads nothing.
 */
package com.norvevo.rpc.dao;

import com.norvevo.database.db.DaoImpl;

import org.springframework.stereotype.Repository;

@Repository("rpcMonitoringDao")
public class RpcMonitoringDaoImpl extends DaoImpl {

	public String getSql(int type) {
		String sql = "";
		switch (type) {
		case 1:
			sql = "select count(*) from RpcMonitoring where 1=1 ";
			break;
		case 2:
			sql = " from RpcMonitoring where 1=1 ";
			break;
		default:
			sql = "select count(*) from RpcMonitoring where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {

	}

}
