/*
 * Exposes data-source maintenance to a plugin caller through RpcDatasourceManager, keyed by
 * sysEname. execute dispatches on the method parameter to loadCache, list, save or info. A method
 * outside these returns the entity with result "true" and nothing else. The manager must be
 * injected through the setter before execute is called.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.RpcDatasource;
import com.norvevo.rpc.manager.RpcDatasourceManager;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.StrUtil;

/**
 * 数据源
 * 
 *
 */
public class DatasourceActionPluginImpl implements PluginConnector {

	private RpcDatasourceManager rpcDatasourceManager;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		String method = String.valueOf(param.getParams("method"));
		ResultEntity entity = new ResultEntity();
		entity.setResult("true");
		if ("loadCache".equalsIgnoreCase(method)) {
			loadCache(entity, param);
		} else if ("list".equalsIgnoreCase(method)) {
			list(entity, param);
		} else if ("save".equalsIgnoreCase(method)) {
			save(entity, param);
		} else if ("info".equalsIgnoreCase(method)) {
			info(entity, param);
		}
		return entity;
	}

	private void info(ResultEntity entity, ParamsVo param) {
		// The record is looked up by sysEname and returned as is, null included.
		String sysEname = String.valueOf(param.getParams("sysEname"));
		ParamsVo vo = new ParamsVo();
		vo.setInfoId(sysEname);
		Object obj = rpcDatasourceManager.getInfoById(vo);
		entity.setEntity(obj);
		entity.setMessage("查询成功");
	}

	private void loadCache(ResultEntity entity, ParamsVo param) {
		ParamsVo<RpcDatasource> vo = new ParamsVo<RpcDatasource>();
		// Only the method key initCache is sent, with no entity object.
		vo.setMethodKey("initCache");
		rpcDatasourceManager.execute(vo);

		entity.setEntity("true");
		entity.setMessage("操作成功！");
	}

	private void list(ResultEntity entity, ParamsVo param) {
		ParamsVo<RpcDatasource> vo = new ParamsVo<RpcDatasource>();
		String sysEname = String.valueOf(param.getParams("sysEname"));
		String dataBaseType = String.valueOf(param.getParams("dataBaseType"));
		RpcDatasource rds = new RpcDatasource();
		// Each filter is set only when given, so a request without sysEname or dataBaseType leaves
		// the filter bean empty.
		if (Validator.isNotNull(sysEname)) {
			rds.setSysEname(sysEname);
		}
		if (Validator.isNotNull(dataBaseType)) {
			rds.setDatabaseType(dataBaseType);
		}
		vo.setObj(rds);
		// Page size falls back from pageSize to rows, and page index from pageIndex to page.
		String rows = StrUtil.doNull(String.valueOf(param.getParams("pageSize")), String.valueOf(param.getParams("rows")));
		String page = StrUtil.doNull(String.valueOf(param.getParams("pageIndex")), String.valueOf(param.getParams("page")));
		vo.setParams("pageIndex", page);
		vo.setParams("pageSize", rows);
		Page pageList = rpcDatasourceManager.getPageInfo(vo);
		entity.setEntity(pageList);
		entity.setMessage("查询成功");
	}

	private void save(ResultEntity entity, ParamsVo vo) {
		ParamsVo<RpcDatasource> param = new ParamsVo<RpcDatasource>();
		RpcDatasource item = new RpcDatasource();
		// Request parameters fill a new RpcDatasource; sysEname is required and also serves as the
		// lookup id.
		item = (RpcDatasource) ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), item);
		if (Validator.isNull(item.getSysEname())) {
			entity.setResult("false");
			entity.setMessage("数据源名称不能空");
			return;
		}
		param.setObj(item);
		param.setInfoId(item.getSysEname());
		Object obj = rpcDatasourceManager.getInfoById(param);
		// With no existing record the item is inserted, and an empty id counts as a failure.
		// Otherwise editInfo updates it and its boolean becomes the payload.
		if (null == obj) {
			String id = rpcDatasourceManager.saveInfo(param);
			if (Validator.isNull(id)) {
				entity.setResult("false");
				entity.setMessage("保存失败");
			} else {
				entity.setEntity(id);
				entity.setMessage("保存成功");
			}
		} else {
			boolean mark = rpcDatasourceManager.editInfo(param);
			if (mark) {
				entity.setEntity(mark);
				entity.setMessage("修改成功");
			} else {
				entity.setResult("false");
				entity.setMessage("修改失败");
			}
		}
	}

	public void setRpcDatasourceManager(RpcDatasourceManager rpcDatasourceManager) {
		this.rpcDatasourceManager = rpcDatasourceManager;
	}
}
