/*
 * Builds an RPC monitoring record from a request's parameters and passes it to
 * MonitoringDataBaseHelper, then replies with a fixed success result. The beanId, methodKey and
 * requestSources keys are removed from the caller's ParamsVo after reading, and the address fields
 * are removed from its map. What remains is stored as the request parameters, so the incoming
 * ParamsVo is changed in place.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.entity.RpcMonitoring;
import com.norvevo.rpc.service.monitoring.MonitoringDataBaseHelper;
import com.norvevo.tools.StrUtil;

import java.util.Map;

/**
 * 记录到数据库的日志
 */
public class SaveRpcReqLogPlugin implements PluginConnector {

	@Override
	public Object execute(ParamsVo param) throws Exception {
		writeMonitoring(param);
		return getResultEntity("添加成功");
	}

	private ResultEntity getResultEntity(String message) {
		ResultEntity resultEntity = new ResultEntity();
		resultEntity.setResult("true");
		resultEntity.setMessage(message);
		return resultEntity;
	}
	
	public void writeMonitoring(ParamsVo param) {
		RpcMonitoring monitoring = new RpcMonitoring();
		monitoring.setBeanId(String.valueOf(param.getParams("beanId")));
		monitoring.setMethodKey(String.valueOf(param.getParams("methodKey")));
		// Removing these before the map is read keeps them out of the stored request parameters.
		param.delParamsByKey("beanId");
		param.delParamsByKey("methodKey");
		String requestSources = String.valueOf(param.getParams("requestSources"));
		param.delParamsByKey("requestSources");
		// startTime and stopTime are not removed, so they appear both in their own fields and in
		// reqParams.
		String startTime = String.valueOf(param.getParams("startTime"));
		String stopTime = String.valueOf(param.getParams("stopTime"));
		Map map = param.getParams();
		// With a null or empty map, serverAddr and reqParams stay unset.
		if(null != map && !map.isEmpty()){
			// The address chains client IP, request IP and execution address; e.g. Client-IP a, no
			// requestIp, rpcExeTimeAddr h and rpcExeTimePort p give a->h:p.
			StringBuilder sb = new StringBuilder();
			if (StrUtil.isNotNull(String.valueOf(map.get("Client-IP")))){
				sb.append(String.valueOf(map.get("Client-IP"))+"->");
			}
			if (StrUtil.isNotNull(String.valueOf(map.get("requestIp")))){
				sb.append(String.valueOf(map.get("requestIp"))+"->");
			}
			sb.append(String.valueOf(map.get("rpcExeTimeAddr")));
			if (StrUtil.isNotNull(String.valueOf(map.get("rpcExeTimePort")))){
				sb.append(":"+String.valueOf(map.get("rpcExeTimePort")));
			}
			monitoring.setServerAddr(sb.toString());
			// Address fields are dropped before the map's toString is stored; requestIp is not
			// removed and stays in reqParams.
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
}
