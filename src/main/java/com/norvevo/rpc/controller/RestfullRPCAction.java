/*
 * Receives RPC calls over HTTP, relays them to an ApiService bean and writes the result back as
 * XML, JSON or a JSONP call. All three mappings share sendMessage, which reads the call from an
 * XML body, an XML params parameter or plain form parameters, and derives a method key, a body map
 * and a bean id. getResultInfo then chooses the injected rpcService or a bean looked up by id in
 * the Spring context and calls doService. The callback and ParamType parameters decide the output
 * format.
 */
package com.norvevo.rpc.controller;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.rpc.common.XMLMapParse;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class RestfullRPCAction {

	private Logger log = Logger.getLogger("restful");
	@Autowired
	private ApiService rpcService;

	@RequestMapping(value = "/rpc/service/doService.action", method = RequestMethod.POST)
	public void doService(HttpServletRequest request, HttpServletResponse response) {
		sendMessage(request, response);
	}

	/**
	 * The same handling is bound to the bare path for POST here and for GET below, so clients that
	 * leave off the .action suffix also reach sendMessage.
	 */
	@RequestMapping(value = "/rpc/service/doService", method = RequestMethod.POST)
	public void doServiceForRf(HttpServletRequest request, HttpServletResponse response) {
		sendMessage(request, response);
	}

	@RequestMapping(value = "/rpc/service/doService", method = RequestMethod.GET)
	public void serviceForRf(HttpServletRequest request, HttpServletResponse response) {
		sendMessage(request, response);
	}

	@SuppressWarnings("unchecked")
	private void sendMessage(HttpServletRequest request, HttpServletResponse response) {
		ParamsVo vo = new ParamsVo();
		String reqMsg = null;
		try {
			// The whole body is read as UTF-8; if reading fails, the stack trace is printed and
			// reqMsg stays null.
			reqMsg = IOUtils.toString(request.getInputStream(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String beanId = "";
		// With no body, an XML document in the params parameter is preferred; without one,
		// MethodCode, BeanId and the other form parameters are read directly.
		if (StrUtil.isNull(reqMsg)) {
			String paramStr = request.getParameter("params");
			if (StrUtil.isNotNull(paramStr)) {
				Map<String, Object> headMap = new HashMap<String, Object>();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// xmlGetData fills the two maps passed in, and MethodCode and BeanId are then read
				// from the header map.
				XMLMapParse.instance().xmlGetData(paramStr, headMap, bodyMap);
				vo.setMethodKey(headMap.get("MethodCode").toString());
				vo.setParams(bodyMap);
				// String.valueOf turns a missing BeanId into the text "null", not an empty string.
				beanId = String.valueOf(headMap.get("BeanId"));
			} else {
				String methodCode = request.getParameter("MethodCode");
				Map<String, Object> bodyMap = getRequestParam(request);
				vo.setMethodKey(methodCode);
				vo.setParams(bodyMap);
				beanId = request.getParameter("BeanId");
			}
		} else {
			Map<String, Object> headMap = new HashMap<String, Object>();
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			XMLMapParse.instance().xmlGetData(reqMsg, headMap, bodyMap);
			vo.setMethodKey(headMap.get("MethodCode").toString());
			vo.setParams(bodyMap);
			beanId = String.valueOf(headMap.get("BeanId"));
		}
		// The caller's IP is added after the body map is set, so it is present whichever branch
		// built the params.
		vo.setParams("requestIp", RequestTools.getIp(request));
		getResultInfo(vo, request, response, beanId);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private void getResultInfo(ParamsVo vo, HttpServletRequest request, HttpServletResponse response, String beanId) {
		String result = "";
		try {
			ResultEntity entity = null;
			// An empty beanId or rpcService in any case uses the injected service. Any other value
			// is looked up as a Spring bean name and cast to ApiService; if that fails, the catch
			// below answers with status 500.
			if (StrUtil.isNull(beanId) || "rpcService".equalsIgnoreCase(beanId)) {
				entity = rpcService.doService(vo);
			} else {
				ApiService service = (ApiService) SpringContextLoader.getBean(beanId);
				entity = service.doService(vo);
			}
			// An empty result is replaced by a failure entity so that the caller still gets a
			// reply body.
			if (StrUtil.isEmpty(entity)) {
				entity = new ResultEntity();
				entity.setResult("false");
				entity.setMessage("接口调用失败！");
			}
			String callback = request.getParameter("callback");
			if (StrUtil.isNull(callback)) {
				// Without a callback, ParamType=json selects JSON, and any other or missing value
				// gives XML, sent as text/html in UTF-8.
				String paramType = request.getParameter("ParamType");
				if ("json".equalsIgnoreCase(paramType)) {
					result = JsonEntityParese.instance().beanToJson(entity);
				} else {
					result = JsonEntityParese.instance().toXml(entity);
				}
				response.setContentType("text/html; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(result);
				out.flush();
			} else {
				PrintWriter out = response.getWriter();
				response.setContentType("application/javascript");
				// In JSONP mode an empty payload becomes a generic F message instead of the
				// entity.
				if (RpcUtil.isEmpty(entity.getEntity())) {
					ResultMsg msg = new ResultMsg("F", "操作失败");
					JSONObject json = JSONObject.fromObject(msg);
					result = json.toString();
				} else {
					JSONObject json = JSONObject.fromObject(entity);
					result = json.toString();
				}
				// keep only identifier characters so the callback cannot inject script
				String safeCallback = callback.replaceAll("[^\\w.$]", "");
				out.print(safeCallback + "(" + result + ")");
				out.flush();
			}
		} catch (Exception e) {
			// Errors are logged by their message only and answered with status 500.
			log.error("请求出错：" + e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Builds the body map from form parameters but skips ParamType, callback and MethodCode;
	 * BeanId is not skipped and stays in the map. Only the first value of a repeated parameter is
	 * kept, e.g. a=1&a=2 gives a=1, and each kept pair is also set as a request attribute.
	 */
	private Map<String, Object> getRequestParam(HttpServletRequest request) {
		Map<String, Object> bodyMap = new HashMap<>();
		Set entrySet = request.getParameterMap().entrySet();
		for (Iterator itr = entrySet.iterator(); itr.hasNext();) {
			@SuppressWarnings({ "unchecked" })
			Map.Entry<Object, Object> me = (Map.Entry<Object, Object>) itr.next();
			String key = String.valueOf(me.getKey());
			if ("ParamType".equals(key))
				continue;
			if ("callback".equals(key))
				continue;
			if ("MethodCode".equals(key))
				continue;
			Object rawValue = me.getValue();
			String[] value = new String[1];
			// Servlet parameter maps hold String arrays, and any other value is wrapped as a
			// single string; an empty array adds nothing.
			if (rawValue instanceof String[]) {
				value = (String[]) rawValue;
			} else {
				value[0] = rawValue.toString();
			}
			if (value.length > 0) {
				bodyMap.put(key, value[0]);
				request.setAttribute(key, value[0]);
			}
		}
		return bodyMap;
	}
}
