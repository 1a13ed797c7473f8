/*
 * Parses the XML text carried in the ParamsVo key into header and body maps via XMLMapParse,
 * attaches them as "headMap" and "bodyMap" parameters, and returns the same ParamsVo.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.rpc.common.XMLMapParse;

import java.util.HashMap;
import java.util.Map;

public class ServicePluginsForXml implements PluginConnector{
	@Override
	public Object execute(ParamsVo param) throws Exception {
		String params = param.getKey();
		Map<String, Object> headMap = new HashMap<String, Object>();
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		XMLMapParse.instance().xmlGetData(params, headMap, bodyMap);
		param.setParams("headMap", headMap);
		param.setParams("bodyMap", bodyMap);
		return param;
	}
}
