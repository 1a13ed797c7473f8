/*
 * Extends the generic manager for monitoring entities with one paged query that returns a Page
 * from typed parameters.
 */
package com.norvevo.rpc.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.RpcMonitoring;

public interface RpcMonitoringManager extends BaseManager<RpcMonitoring> {

	/**
	 * 分页查询监控信息
	 * 
	 * @param ParamsVo
	 * @return Page
	 */
	public Page getPageInfo(ParamsVo<RpcMonitoring> paramsVo);
}
