/*
 * Adds a paged lookup of interface registrations to the generic manager operations inherited for
 * that entity type.
 */
package com.norvevo.rpc.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.InterfaceRegister;

public interface InterfaceRegisterManager extends BaseManager<InterfaceRegister> {

	/**
	 * 分页查询接口注册信息
	 * 
	 * @param ParamsVo
	 * @return Page
	 */
	public Page getPageInfo(ParamsVo<InterfaceRegister> vo);
}
