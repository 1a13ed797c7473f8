/*
 * The constructor stores each new instance in a static field, so getInstance returns the most
 * recently created one and returns null before Spring builds it.
 */
package com.norvevo.database.datasource;

import com.norvevo.database.constant.SystemTools;
import com.norvevo.rpc.entity.RpcDatasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按 DynamicDataSourceHolder 指定的名称路由到目标数据源，未指定时用默认数据源。
 * 配置 rpc.db.enable=true 时，接口注册信息从 rpc.db.name 指定的数据源读取。
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	private static DynamicDataSource instance;

	public DynamicDataSource() {
		instance = this;
	}

	public static DynamicDataSource getInstance() {
		return instance;
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return DynamicDataSourceHolder.getDataSource();
	}

	public boolean getEnableIncludeRpc() {
		// Only "true", in any case, enables it; a missing setting gives false.
		return Boolean.parseBoolean(SystemTools.getInstance().getValue("rpc.db.enable"));
	}

	public RpcDatasource getRpcDb() {
		RpcDatasource db = new RpcDatasource();
		// Only sysEname is filled, and it is null when rpc.db.name is not configured.
		db.setSysEname(SystemTools.getInstance().getValue("rpc.db.name"));
		return db;
	}
}
