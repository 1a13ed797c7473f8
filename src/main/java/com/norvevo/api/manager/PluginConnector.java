/*
 * Single-entry contract for a business plugin that receives a ParamsVo and may throw any
 * exception.
 */
package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;

/**
 * 业务插件
 */
public interface PluginConnector {

	public Object execute(ParamsVo param) throws Exception;
}
