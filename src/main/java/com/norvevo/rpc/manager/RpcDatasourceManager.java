/*
 * Extends the generic manager for data source entities with one paged query that takes a typed
 * parameter object.
 */
package com.norvevo.rpc.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.RpcDatasource;

public interface RpcDatasourceManager extends BaseManager<RpcDatasource> {

	/**
	 * 分页查询数据源信息
	 * 
	 * @param ParamsVo
	 * @return Page
	 */
	public Page getPageInfo(ParamsVo<RpcDatasource> paramsVo);
}
