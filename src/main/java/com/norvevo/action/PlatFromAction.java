/*
 * Abstract base for admin page controllers over one entity type T. A subclass supplies the
 * BaseManager, the view prefix and its own save handler. It inherits a POST del.action handler
 * that deletes by id and answers with a ResultMsg whose flag is T on success, F when the manager
 * reports failure and H when no id was given.
 */
package com.norvevo.action;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 管理页面控制器基类
 */
public abstract class PlatFromAction<T> {

	protected abstract BaseManager<T> getBaseManager();

	/** 页面视图名前缀 */
	protected abstract String getPrefix();

	public abstract ResultMsg save(HttpServletRequest request, HttpServletResponse response, T item);

	@RequestMapping(value = "del.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		// isNull also rejects blank ids and the text "null", so these never reach the manager.
		if (isNull(id)) {
			rmsg.setFlag("H");
			rmsg.setMsg("请不要恶意操作！");
			return rmsg;
		}
		ParamsVo<T> vo = new ParamsVo<T>();
		vo.setInfoId(id);
		// Only infoId is set on the ParamsVo. A BusinessException from the manager is not caught
		// here and leaves the method.
		if (!getBaseManager().deleteInfo(vo)) {
			rmsg.setFlag("F");
			rmsg.setMsg("删除失败！");
		}
		return rmsg;
	}

	protected String getDefaultStr(String str, String defaultStr) {
		return Validator.getDefaultStr(str, defaultStr);
	}

	protected boolean isNull(String str) {
		return Validator.isNull(str);
	}
}
