/*
 * Spring MVC controller under /protocol/ that manages interface registration records through
 * InterfaceRegisterManager, the same manager it hands to the inherited base action through
 * getBaseManager. Its handlers rebuild the cache, return a filtered page as a total/rows map, or
 * save a record. Save chooses between edit and insert from the registerId and an isAdd parameter.
 * An insert first runs a duplicate check through the manager's checkInfo method key.
 */
package com.norvevo.rpc.controller;

import com.norvevo.action.PlatFromAction;
import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.manager.InterfaceRegisterManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/protocol/")
public class ProtocolAction extends PlatFromAction<InterfaceRegister> {

	@Autowired
	private InterfaceRegisterManager interfaceRegisterManager;

	@Override
	protected BaseManager<InterfaceRegister> getBaseManager() {
		return interfaceRegisterManager;
	}

	@Override
	protected String getPrefix() {
		return "protocol/interface-";
	}
	
	/**
	 * @Title:cache
	 * @Description:初始化缓存
	 * @param request
	 * @return ResultMsg
	 */
	@RequestMapping("cache.action")
	@ResponseBody
	public ResultMsg cache(HttpServletRequest request) {
		ParamsVo<InterfaceRegister> vo = new ParamsVo<InterfaceRegister>();
		// The manager dispatches execute by method key, and initCache selects the cache rebuild;
		// the result of execute is ignored, so the reply reports success whenever no exception is
		// thrown.
		vo.setMethodKey("initCache");
		interfaceRegisterManager.execute(vo);
		return new ResultMsg("T", "操作成功！");
	}

	@RequestMapping("list!data.action")
	@ResponseBody
	public Object data(HttpServletRequest request, String page, String rows) {
		ParamsVo<InterfaceRegister> vo = new ParamsVo<InterfaceRegister>();
		InterfaceRegister register = new InterfaceRegister();
		// Only non-empty filter parameters are copied onto the example object, so absent beanId,
		// beanName or flag fields are left unset.
		if (Validator.isNotNull(request.getParameter("beanId"))) {
			register.setBeanId(request.getParameter("beanId"));
		}
		if (Validator.isNotNull(request.getParameter("beanName"))) {
			register.setBeanName(request.getParameter("beanName"));
		}
		if (Validator.isNotNull(request.getParameter("flag"))) {
			register.setFlag(request.getParameter("flag"));
		}
		// Paging comes from the grid's rows and page parameters as strings, and missing ones
		// default to 20 and 1; e.g. page=3 with no rows sends pageIndex 3 and pageSize 20.
		vo.setParams("pageSize", Validator.getDefaultStr(rows, "20"));
		vo.setParams("pageIndex", Validator.getDefaultStr(page, "1"));
		vo.setObj(register);
		Page pageList = interfaceRegisterManager.getPageInfo(vo);
		// The map holds the total count and the current page's objects, and @ResponseBody
		// serializes it as the reply.
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}

	@Override
	@RequestMapping(value = "/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request, HttpServletResponse response, InterfaceRegister item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		// isAdd defaults to true when the parameter is missing, but a present registerId forces it
		// to false, so an item that has an id is always edited whatever the parameter says.
		String isAdd = getDefaultStr(request.getParameter("isAdd"), "true");
		ParamsVo<InterfaceRegister> vo = new ParamsVo<InterfaceRegister>();
		if (Validator.isNull(item.getRegisterId())) {
			// New records get a creation time in epoch milliseconds and an empty creator id.
			item.setTimestampCreate(System.currentTimeMillis());
			item.setUserIdCreate("");
		} else {
			isAdd = "false";
		}
		vo.setObj(item);
		String id = "";
		boolean mark = false;
		if ("false".equals(isAdd) && item != null) {
			mark = interfaceRegisterManager.editInfo(vo);
		} else {
			// Before inserting, checkInfo is run through execute and its result's string form is
			// parsed as a count; any count above zero rejects the add and names the beanId.
			vo.setMethodKey("checkInfo");
			long count = Long.parseLong(String.valueOf(interfaceRegisterManager.execute(vo)));
			if (count > 0) {
				return new ResultMsg("F", "[" + item.getBeanId() + "]已存在不能重得添加");
			}
			id = interfaceRegisterManager.saveInfo(vo);
		}
		// Failure is judged per branch: an edit fails when editInfo returns false, and an add
		// fails when saveInfo returns an empty id.
		if (("false".equals(isAdd) && !mark)
				|| ("true".equals(isAdd) && isNull(id))) {
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		return rmsg;
	}
}
