/*
 * Routes a service call to the plugin registered under the vo's method key and returns that
 * plugin's result cast to ResultEntity. An unknown key yields a "false" result with a not-found
 * message rather than an exception. A plugin failure is logged and rethrown as ServiceException
 * naming the method key.
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.exception.ServiceException;

import java.util.Map;

import org.apache.log4j.Logger;

public class InterfaceRegisterServiceImpl implements ApiService {

	/**
	 * 业务插件集合
	 */
	private Map<String, PluginConnector> plugins;

	private Logger log = Logger.getLogger(InterfaceRegisterServiceImpl.class);

	@Override
	public ResultEntity doService(ParamsVo vo) throws ServiceException {
		ResultEntity result = new ResultEntity();
		result.setResult("false");
		if (Validator.isEmpty(plugins.get(vo.getMethodKey()))) {
			result.setMessage("方法[" + vo.getMethodKey() + "]没有找到");
			return result;
		}
		try {
			return (ResultEntity) plugins.get(vo.getMethodKey()).execute(vo);
		} catch (Exception e) {
			log.error(e);
			throw new ServiceException("执行方法[" + vo.getMethodKey() + "]", e);
		}
	}

	/**
	 * Returns a fixed "false" result with a busy message; the vo is not read.
	 */
	public ResultEntity error(ParamsVo vo) {
		ResultEntity result = new ResultEntity();
		result.setResult("false");
		result.setMessage("系统繁忙");
		return result;
	}

	public void setPlugins(Map<String, PluginConnector> plugins) {
		this.plugins = plugins;
	}

}
