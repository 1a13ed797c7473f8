/*
 * Forwards a plugin request to a remote bean method through the protocol adapter and records each
 * handled call for monitoring. execute takes BeanId and MethodCode out of the parameters.
 * doService builds a Protocol asking for an xml response, sends it and wraps the returned text in
 * a ResultEntity. writeMonitoring then builds an RpcMonitoring with timings and source addresses
 * and hands it to MonitoringDataBaseHelper to be saved asynchronously.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.exception.BusinessException;
import com.norvevo.exception.ServiceException;
import com.norvevo.rpc.ProtocolService;
import com.norvevo.rpc.client.ProtocolAdapter;
import com.norvevo.rpc.entity.Protocol;
import com.norvevo.rpc.entity.RpcMonitoring;
import com.norvevo.rpc.service.monitoring.MonitoringDataBaseHelper;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;

import java.util.Map;

/**
 * Dubbo服务接口实现类
 * 
 */
public class DubboServicePlugin implements PluginConnector {

	private ProtocolService protocolAdapter;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		String methodKey = String.valueOf(param.getParams("MethodCode"));
		String beanId = String.valueOf(param.getParams("BeanId"));
		// Both values are required; if either is missing, a failure entity is returned before
		// anything is sent or recorded.
		if (Validator.isNull(methodKey) || Validator.isNull(beanId)) {
			return getResultEntity("方法参数为空，不能被正确访问");
		}
		Map<String, Object> maps = param.getParams();
		// The routing keys are removed so only the business parameters travel with the call.
		maps.remove("MethodCode");
		maps.remove("BeanId");
		return doService(beanId, methodKey, maps);
	}

	private ResultEntity doService(String beanId, String methodName, Map<String, Object> params) {
		String startTime = DateUtils.Now.fmt_yyyyMMdd_HHmmssSSS();
		Protocol protocol = new Protocol();
		protocol.setBeanId(beanId);
		protocol.setRespType("xml");
		protocol.setReqFlag(methodName);
		String requestSources = String.valueOf(params.get("requestSources"));
		// requestSources is kept for the monitoring record but not sent to the remote method.
		params.remove("requestSources");
		if (params != null && !params.isEmpty()) {
			protocol.setParams(params);
		}
		ResultEntity resultEntity = null;
		try {
			String result = getProtocolAdapter().doServiceStr(protocol);
			// An empty reply is treated as a timeout.
			if (Validator.isNull(result)) {
				resultEntity = getResultEntity("接口调用超时");
			} else {
				resultEntity = new ResultEntity();
				resultEntity.setResult("true");
				resultEntity.setEntity(result);
				resultEntity.setMessage("执行成功");
			}

		} catch (ServiceException e) {
			// Service errors get a prefix and business errors keep their own message. Any other
			// exception propagates and skips monitoring.
			resultEntity = getResultEntity("执行远程调用接口出错:" + e.getMessage());
		} catch (BusinessException e) {
			resultEntity = getResultEntity(e.getMessage());
		}
		// The stop time is taken after either success or a handled error, so both paths are
		// monitored.
		String stopTime = DateUtils.Now.fmt_yyyyMMdd_HHmmssSSS();
		writeMonitoring(startTime, stopTime, protocol, requestSources);
		return resultEntity;
	}

	private ResultEntity getResultEntity(String message) {
		ResultEntity resultEntity = new ResultEntity();
		resultEntity.setResult("false");
		resultEntity.setMessage(message);
		return resultEntity;
	}

	/**
	 * 保存系统监控信息
	 * 
	 * @param startTime
	 * @param stopTime
	 * @param protocol
	 * @param requestSources
	 */
	public void writeMonitoring(String startTime, String stopTime, Protocol protocol, String requestSources) {
		RpcMonitoring monitoring = new RpcMonitoring();
		monitoring.setBeanId(protocol.getBeanId());
		monitoring.setMethodKey(protocol.getReqFlag());
		Map map = protocol.getParams();
		if (null != map && !map.isEmpty()) {
			// The address chain is built as Client-IP->requestIp->rpcExeTimeAddr:rpcExeTimePort,
			// skipping empty optional parts. For example, with only rpcExeTimeAddr h and
			// rpcExeTimePort p the result is h:p.
			StringBuilder sb = new StringBuilder();
			// 参数中获取服务来源地址
			if (StrUtil.isNotNull(String.valueOf(map.get("Client-IP")))) {
				sb.append(String.valueOf(map.get("Client-IP")) + "->");
			}
			if (StrUtil.isNotNull(String.valueOf(map.get("requestIp")))) {
				sb.append(String.valueOf(map.get("requestIp")) + "->");
			}
			sb.append(String.valueOf(map.get("rpcExeTimeAddr")));
			if (StrUtil.isNotNull(String.valueOf(map.get("rpcExeTimePort")))) {
				sb.append(":" + String.valueOf(map.get("rpcExeTimePort")));
			}
			monitoring.setServerAddr(sb.toString());
			// The address keys are dropped before the remaining parameters are stored as text;
			// requestIp stays in.
			map.remove("rpcExeTimeAddr");
			map.remove("Client-IP");
			map.remove("rpcExeTimePort");
			monitoring.setReqParams(map.toString());
		}
		monitoring.setMonitoring1(requestSources);
		monitoring.setStartTime(startTime);
		monitoring.setStopTime(stopTime);
		MonitoringDataBaseHelper.getInstance().exeMonitoring(monitoring);
	}

	public ProtocolService getProtocolAdapter() {
		// The adapter is fetched on first use and reused afterwards.
		if (null == protocolAdapter) {
			protocolAdapter = ProtocolAdapter.getAdapter();
		}
		return protocolAdapter;
	}

}
