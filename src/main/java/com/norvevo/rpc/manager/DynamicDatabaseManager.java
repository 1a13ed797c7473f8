/*
 * Declares a paged query for a manager whose base interface is used without a type argument.
 */
package com.norvevo.rpc.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;

public interface DynamicDatabaseManager extends BaseManager {

	/**
	 * 分页查询信息
	 * 
	 * @param ParamsVo
	 * @return Page
	 */
	public Page getPageInfo(ParamsVo vo);
}
