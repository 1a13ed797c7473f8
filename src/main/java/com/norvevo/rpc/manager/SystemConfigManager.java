/*
 * Extends the generic manager for system configuration entities with one paged query that returns
 * a Page from typed parameters.
 */
package com.norvevo.rpc.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.SystemConfig;

public interface SystemConfigManager extends BaseManager<SystemConfig> {

	/**
	 * 分页查询系统配置信息
	 * 
	 * @param ParamsVo
	 * @return Page
	 */
	public Page getPageInfo(ParamsVo<SystemConfig> vo);
}
