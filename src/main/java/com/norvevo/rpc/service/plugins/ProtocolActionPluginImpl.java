/*
 * Dispatches management actions on interface registrations by the "method" parameter: reloading
 * the manager's cache, paging through stored records, saving or updating one record, and fetching
 * one by id. Reads go straight to the injected DAO, while cache loading and writes go through the
 * manager, so both setters must be called first. Each action fills the shared ResultEntity, which
 * starts with result "true"; an unrecognised or absent method returns it with nothing else set.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.manager.InterfaceRegisterManager;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.StrUtil;

public class ProtocolActionPluginImpl implements PluginConnector {

	private InterfaceRegisterManager interfaceRegisterManager;
	
	private IDao interfaceRegisterDao;
	

	@Override
	public Object execute(ParamsVo param) throws Exception {
		String method = String.valueOf(param.getParams("method"));

		//创建一个返回的结果实体
		ResultEntity entity = new ResultEntity();
		entity.setResult("true");
		
		// Method names compare case-insensitively, so "LIST" and "list" reach the same branch.
		if ("loadCache".equalsIgnoreCase(method)) {
			loadCache(entity, param);
		} else if ("list".equalsIgnoreCase(method)) {
			list(entity, param);
		}else if ("save".equalsIgnoreCase(method)) {
			save(entity, param);
		} else if ("info".equalsIgnoreCase(method)) {
			info(entity, param);
		} 

		return entity;
	}

	private void info(ResultEntity entity, ParamsVo param) {
		String registerId = String.valueOf(param.getParams("registerId"));
		// The "ById" key and the entity class name select the lookup, and the registerId parameter
		// supplies its value.
		MethodParam pm = new MethodParam("ById", "", "", InterfaceRegister.class.getName());
		pm.setParams("registerId", registerId);
		Object obj = interfaceRegisterDao.selectSingle(pm);
		entity.setEntity(obj);
		entity.setMessage("查询成功");
	}
	
	private void loadCache(ResultEntity entity, ParamsVo param) {
		ParamsVo<InterfaceRegister> vo = new ParamsVo<>();
		// Only the "initCache" method key is sent; the manager's return value is ignored, and
		// success is reported unless the call throws.
		vo.setMethodKey("initCache");
		interfaceRegisterManager.execute(vo);
		entity.setEntity("true");
		entity.setMessage("操作成功！");
	}

	
	private void list(ResultEntity entity, ParamsVo param) {
		ParamsVo vo = new ParamsVo();
		
		String beanId= String.valueOf(param.getParams("beanId"));
		String beanName= String.valueOf(param.getParams("beanName"));
		String flag= String.valueOf(param.getParams("flag"));
		String address= String.valueOf(param.getParams("address"));
		String port= String.valueOf(param.getParams("port"));
	
		// Each filter is added only when Validator.isNotNull accepts it, so absent fields do not
		// narrow the "ByProperty" query.
		MethodParam pm = new MethodParam("ByProperty", "", "",InterfaceRegister.class.getName());
		if (Validator.isNotNull(beanId)) {
			pm.setParams("beanId", beanId);
		}
		
		if (Validator.isNotNull(beanName)) {
			pm.setParams("beanName", beanName);
		}
		
		if (Validator.isNotNull(flag)) {
			pm.setParams("flag", flag);
		}
		
		if (Validator.isNotNull(port)) {
			pm.setParams("port", port);
		}
		
		if (Validator.isNotNull(address)) {
			pm.setParams("address", address);
		}
		
		// pageSize and pageIndex take precedence over rows and page through StrUtil.doNull, with
		// defaults 20 and 1; e.g. rows=50 alone gives size 50, page 1. A non-numeric value makes
		// Integer.valueOf throw.
		String rows=StrUtil.doNull(String.valueOf(param.getParams("pageSize")), String.valueOf(param.getParams("rows")));
		String page=StrUtil.doNull(String.valueOf(param.getParams("pageIndex")), String.valueOf(param.getParams("page")));
		
		pm.setPageSize(Integer.valueOf(Validator.getDefaultStr(rows, "20")));
		pm.setPageIndex(Integer.valueOf(Validator.getDefaultStr(page, "1")));
		Page pageList = interfaceRegisterDao.pageSelect(pm);
		entity.setEntity(pageList);
		entity.setMessage("查询成功");
	}
	
	

	private void save(ResultEntity entity, ParamsVo vo) {
		ParamsVo<InterfaceRegister> param = new ParamsVo<>();
		InterfaceRegister item = new InterfaceRegister();
		// convert2Bean fills a fresh InterfaceRegister from the request's parameter map, so a
		// registerId in the request turns the call into an update.
		item = (InterfaceRegister) ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), item);
		param.setObj(item);

		if (Validator.isNull(item.getRegisterId())) {
			
			// For a new record, checkInfo returns a count through the manager; it is parsed from
			// its string form, so Long.parseLong throws if it is not numeric text.
			param.setMethodKey("checkInfo");
			long count = Long.parseLong(String.valueOf(interfaceRegisterManager.execute(param)));
			
			// A positive count stops the save with a duplicate message naming the beanId, while
			// the result stays "true".
			if (count > 0){
				entity.setMessage("[" + item.getBeanId() + "]已存在不能重得添加");
				return;
			}
			// New records get the creation time and an empty creator id before saveInfo.
			item.setTimestampCreate(System.currentTimeMillis());
			item.setUserIdCreate("");
			String id = interfaceRegisterManager.saveInfo(param);
			if (Validator.isNull(id)) {
				entity.setMessage("保存失败");
			} else {
				entity.setEntity(id);
				entity.setMessage("保存成功");
			}
		} else { 
			// An existing registerId goes to editInfo; on success the entity is the boolean true.
			boolean mark = interfaceRegisterManager.editInfo(param);
			if (mark) {
				entity.setEntity(mark);
				entity.setMessage("修改成功");
			} else {
				entity.setMessage("修改失败");
			}
		}

	}

	public void setInterfaceRegisterManager(InterfaceRegisterManager interfaceRegisterManager) {
		this.interfaceRegisterManager = interfaceRegisterManager;
	}

	public void setInterfaceRegisterDao(IDao interfaceRegisterDao) {
		this.interfaceRegisterDao = interfaceRegisterDao;
	}

	}
