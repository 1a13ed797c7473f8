/*
 * Dispatches scheduled-task administration by the "method" parameter: reloading tasks for a
 * system, listing with optional paging, saving, fetching, deleting and switching a task on or off.
 * Stored records go through the injected DynamicDatabaseManager, and listed results are passed
 * through the "task_timer_map" cache. Start and stop edit only the ScheduledExecutor's cached
 * TaskEntity. The ResultEntity starts with result "true", each branch sets only entity and
 * message, and an unknown method returns it unchanged.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.manager.DynamicDatabaseManager;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.StrUtil;

import java.util.List;

public class TaskTimerActionPluginImpl implements PluginConnector {

	/**
	 * Backs lookup, delete, paging, listing, save, edit and the cache reload, so it must be
	 * injected before execute runs.
	 */
	private DynamicDatabaseManager taskTimerManager;

	/**
	 * Filled on first use by getCache.
	 */
	private CacheManager cache;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		String method = String.valueOf(param.getParams("method"));

		// 创建一个返回的结果实体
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
		} else if ("del".equalsIgnoreCase(method)) {
			del(entity, param);
		} else if ("startOrStop".equalsIgnoreCase(method)) {
			startOrStop(entity, param);
		}
		
		return entity;
	}

	private void startOrStop(ResultEntity entity, ParamsVo param) {
		String taskKey = param.getParamsToStr("taskKey");
		// The toggle works on the executor's cache only; no manager call is made here.
		Object obj = ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(taskKey);
		if(null == obj){
			entity.setMessage("操作失败");
			return;
		}
		// openStatus defaults to "false", and Boolean.valueOf gives true only for "true" in any
		// case, so a missing or other value switches the task off.
		String openStatus = StrUtil.doNull(param.getParamsToStr("openStatus"), "false");
		TaskEntity item = (TaskEntity)obj;
		item.setOpenStart(Boolean.valueOf(openStatus));
		// The changed entity is stored again under the same taskKey.
		ScheduledExecutor.newInstance().getCache().createCacheObject(taskKey, item);
	}

	private void del(ResultEntity entity, ParamsVo param) {
		String taskKey = param.getParamsToStr("taskKey");
		String sysName = param.getParamsToStr("sysName");
		String serverIp = param.getParamsToStr("serverIp");
		ParamsVo vo = new ParamsVo();
		vo.setInfoId(taskKey);
		Object obj = taskTimerManager.getInfoById(vo);
		if(null == obj){
			entity.setMessage("没有待删除的信息，请您确认操作");
			return;
		}
		TaskEntity item = (TaskEntity)obj;
		// Deletion proceeds only when both the stored sysName and serverIp equal the request's
		// values; otherwise a permission message is returned.
		if(!item.getSysName().equals(sysName) ||!item.getServerIp().equals(serverIp)){
			entity.setMessage("您无权删除此信息，请您确认操作");
			return;
		}
		
		boolean mark = taskTimerManager.deleteInfo(vo);
		if (mark) {
			entity.setEntity("删除成功");
			entity.setMessage("删除成功");
		} else {
			entity.setMessage("信息删除失败");
		}
		
	}

	private void info(ResultEntity entity, ParamsVo param) {
		String taskKey = String.valueOf(param.getParams("taskKey"));
		ParamsVo vo = new ParamsVo();
		vo.setInfoId(taskKey);
		Object obj = taskTimerManager.getInfoById(vo);
		entity.setEntity(obj);
		entity.setMessage("查询成功");
	}

	private void loadCache(ResultEntity entity, ParamsVo param) {
		ParamsVo vo = new ParamsVo();
		// Here the action name goes into the key rather than the method key, and is passed along
		// with the caller's sysName.
		vo.setKey("initCache");
		vo.setParams("sysName", param.getParamsToStr("sysName"));
		taskTimerManager.execute(vo);
		entity.setEntity("true");
		entity.setMessage("操作成功！");
	}

	private void list(ResultEntity entity, ParamsVo param) {
		ParamsVo vo = new ParamsVo();

		String rows = StrUtil.doNull(String.valueOf(param.getParams("pageSize")), String.valueOf(param.getParams("rows")));
		String page = StrUtil.doNull(String.valueOf(param.getParams("pageIndex")), String.valueOf(param.getParams("page")));

		// 按照查询条件获取数据列表
		vo.setMethodKey("ForIds");
		// All request parameters, including method and the paging keys, are forwarded under the
		// "ForIds" method key.
		vo.setParams(param.getParams());

		// Paging is used only when a page size (pageSize or rows) is given, and page is then
		// passed as is, even if absent; otherwise the whole list is fetched.
		if (Validator.isNotNull(rows)) {
			vo.setParams("pageIndex", page);
			vo.setParams("pageSize", rows);
			Page pageList = taskTimerManager.getPageInfo(vo);
			if (!Validator.isEmpty(pageList.getPageObjects())) {
				// The page's objects are replaced by what the cache's getObjects returns for them.
				List list = getCache().getObjects(pageList.getPageObjects());
				pageList.setPageObjects(list);
			}
			entity.setEntity(pageList);
		} else {
			// An empty unpaged list leaves the entity unset.
			List list = taskTimerManager.getList(vo);
			if (!Validator.isEmpty(list))
				entity.setEntity(getCache().getObjects(list));
		}
		entity.setMessage("查询成功");
	}

	private void save(ResultEntity entity, ParamsVo vo) {
		ParamsVo<TaskEntity> param = new ParamsVo<>();
		TaskEntity item = new TaskEntity();
		item = (TaskEntity) ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), item);
		// A task without className is rejected before any save.
		if (Validator.isNull(item.getClassName())) {
			entity.setMessage("任务名称不能空");
			return;
		}
		param.setObj(item);
		// A missing taskKey means insert and returns the new id; otherwise editInfo updates and
		// the existing taskKey is returned.
		if (Validator.isNull(item.getTaskKey())) {
			String id = taskTimerManager.saveInfo(param);
			if (Validator.isNull(id)) {
				entity.setMessage("保存失败");
			} else {
				entity.setEntity(id);
				entity.setMessage("保存成功");
			}
		} else {
			boolean mark = taskTimerManager.editInfo(param);
			if (mark) {
				entity.setEntity(item.getTaskKey());
				entity.setMessage("修改成功");
			} else {
				entity.setMessage("修改失败");
			}
		}

	}

	public void setTaskTimerManager(DynamicDatabaseManager taskTimerManager) {
		this.taskTimerManager = taskTimerManager;
	}

	/**
	 * The cache manager is fetched from LoadCacheFactory the first time and reused afterwards.
	 */
	private CacheManager getCache() {
		if (null == cache)
			cache = LoadCacheFactory.getInstance().getCacheManager("task_timer_map");
		return cache;
	}
	
}
