/*
 * Backs an admin web console: the GET page handlers put the context path (and sometimes an item
 * and an isAdd flag) into the model map and return a view name, while the @ResponseBody handlers
 * return grid data maps with total and rows, ResultMsg replies, or cached objects. Interface,
 * config, datasource and monitoring data go through the injected managers, each call wrapped in a
 * ParamsVo that carries an id, a filter object, paging params or a method key. Cache views and
 * deletes go through the cache manager that LoadCacheFactory returns for an empty name. Every task
 * handler first reads "read.file.database", with "file" as the default given to StrUtil.doNull. In
 * file mode it works on the ScheduledExecutor task list and saves changes through XmlReader; in
 * any other mode it uses taskTimerManager and the executor's cache.
 */
package com.norvevo.rpc.controller;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.entity.RpcDatasource;
import com.norvevo.rpc.entity.RpcMonitoring;
import com.norvevo.rpc.entity.SystemConfig;
import com.norvevo.rpc.manager.DynamicDatabaseManager;
import com.norvevo.rpc.manager.InterfaceRegisterManager;
import com.norvevo.rpc.manager.RpcDatasourceManager;
import com.norvevo.rpc.manager.RpcMonitoringManager;
import com.norvevo.rpc.manager.SystemConfigManager;
import com.norvevo.rpc.service.impl.helper.CacheTactics;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.task.util.XmlReader;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class RpcWelcomeAction {
	@Autowired
	protected InterfaceRegisterManager interfaceRegisterManager;
	@Autowired
	protected RpcMonitoringManager rpcMonitoringManager;
	@Autowired
	protected SystemConfigManager systemConfigManager;
	@Autowired
	protected RpcDatasourceManager rpcDatasourceManager;
	@Autowired
	protected CacheTactics interfaceRegisterCacheTactics;
	/**
	 * Serves the task endpoints only when "read.file.database" is not "file"; there it loads,
	 * pages, saves, edits and deletes TaskEntity rows.
	 */
	@Autowired
	protected DynamicDatabaseManager taskTimerManager;

	@RequestMapping(value = "/rpc/index", method = RequestMethod.GET)
	public String toIndex(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		data.put("title", "RPC系统管理控制台");
		data.put("userName", "admin");
		return "/protocol/rpc-index";
	}
	
	/**
	 * Sets a static switch on CacheTactics, so the change is seen by every user of that class and
	 * not just this request. "true" is the default given to StrUtil.doNull, and any text other
	 * than "true", ignoring case, parses to false.
	 */
	@RequestMapping(value = "/openTask", method = RequestMethod.GET)
	@ResponseBody
	public ResultMsg openTask(HttpServletRequest request, String isOpen) {
		isOpen=StrUtil.doNull(isOpen, "true");
		CacheTactics.setIsOpenTask(Boolean.parseBoolean(isOpen));
		return new ResultMsg("T", "操作成功");
	}

	/**
	 * Reads from the shared cache by the "id" parameter. The cache key it builds depends on type:
	 * "register" uses "interfaceRegister_"+id and then picks from the cached list the entry whose
	 * registerId matches; "datasource" uses "rpc_datasource_"+id; "config" and any other type use
	 * the raw id. When nothing is found it returns a placeholder string, not null.
	 */
	@RequestMapping(value = "/viewCache", method = RequestMethod.GET)
	@ResponseBody
	public Object viewCache(HttpServletRequest request, String type) {
		Object obj = null;
		String key = request.getParameter("id");
		if ("register".equalsIgnoreCase(type)) {
			String registerId = request.getParameter("registerId");
			@SuppressWarnings("unchecked")
			List<InterfaceRegister> list = (List<InterfaceRegister>) LoadCacheFactory.getInstance().getCacheManager("")
					.getCacheObjectByKey("interfaceRegister_" + key);
			if (null != list) {
				for (InterfaceRegister reg : list) {
					if (registerId.equals(reg.getRegisterId())) {
						obj = reg;
						break;
					}
				}
			}
		} 
		else if ("config".equalsIgnoreCase(type)) {
			obj = LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey(key);
		} else if ("datasource".equalsIgnoreCase(type)) {
			obj = LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("rpc_datasource_" + key);
		}
		else {
			obj = LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey(key);
		}
		if (null == obj) {
			return "无";
		}
		return obj;
	}

	/**
	 * Sorts the key list from getAllKeys in place before handing it to the view, so the page lists
	 * keys alphabetically.
	 */
	@RequestMapping(value = "/cacheKeys", method = RequestMethod.GET)
	public String cacheKeys(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		List<String> list = LoadCacheFactory.getInstance().getCacheManager("").getAllKeys();
		Collections.sort(list);
		data.put("cacheKeys", list);
		return "/cache-list";
	}

	/**
	 * 删除缓存key
	 */
	@RequestMapping("/delCache")
	@ResponseBody
	public ResultMsg delCache(HttpServletRequest request) {
		String key = request.getParameter("id");
		if (StrUtil.isNull(key)) {
			return new ResultMsg("F", "缺少必要参数！");
		}
		LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject(key);
		return new ResultMsg("T", "删除成功！");
	}

	/**
	 * 接口列表
	 */
	@RequestMapping(value = "/protocol/list", method = RequestMethod.GET)
	public String toProtocolList(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		return "/protocol/interface-list";
	}

	/**
	 * A blank id opens an empty form for a new interface. Otherwise the record is loaded by id and
	 * passed on unchanged, so the form receives null if no record has that id.
	 */
	@RequestMapping(value = "/protocol/save", method = RequestMethod.GET)
	public String toSave(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		String id = request.getParameter("id");
		if (StrUtil.isNull(id)) {
			data.put("item", new InterfaceRegister());
		} else {
			ParamsVo<InterfaceRegister> vo = new ParamsVo<InterfaceRegister>();
			vo.setInfoId(id);
			data.put("item", interfaceRegisterManager.getInfoById(vo));
		}
		return "/protocol/interface-save";
	}

	/**
	 * 配置信息列表
	 */
	@RequestMapping(value = "/config/list", method = RequestMethod.GET)
	public String toConfigList(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		return "/sysconfig/config-list";
	}

	/**
	 * Puts the isAdd flag in the model with the item; saveConfig later reads it back to choose
	 * between editInfo and saveInfo.
	 */
	@RequestMapping(value = "/config/save", method = RequestMethod.GET)
	public String toConfigSave(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		String id = request.getParameter("id");
		if (StrUtil.isNull(id)) {
			data.put("item", new SystemConfig());
			data.put("isAdd", "true");
		} else {
			ParamsVo<SystemConfig> vo = new ParamsVo<SystemConfig>();
			vo.setInfoId(id);
			data.put("isAdd", "false");
			data.put("item", systemConfigManager.getInfoById(vo));
		}
		return "/sysconfig/config-save";
	}

	/**
	 * 获取配置信息列表
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/config/list!data.action")
	@ResponseBody
	public Object dataConfig(HttpServletRequest request, String page, String rows) {
		ParamsVo<SystemConfig> vo = new ParamsVo<SystemConfig>();
		SystemConfig config = new SystemConfig();
		if (Validator.isNotNull(request.getParameter("fileName"))) {
			config.setFileName(request.getParameter("fileName"));
		}
		vo.setParams("pageSize", Validator.getDefaultStr(rows, "10"));
		vo.setParams("pageIndex", Validator.getDefaultStr(page, "1"));
		vo.setObj(config);
		Page pageList = systemConfigManager.getPageInfo(vo);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}

	@SuppressWarnings("unchecked")
	@RequestMapping("/config/loadCache")
	@ResponseBody
	public ResultMsg loadCache(HttpServletRequest request) {
		ParamsVo vo = new ParamsVo();
		SystemConfig config = new SystemConfig();
		vo.setObj(config);
		vo.setMethodKey("initCache");
		systemConfigManager.execute(vo);
		return new ResultMsg("T", "重新加载成功！");
	}

	@RequestMapping(value = "/config/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg saveConfig(HttpServletRequest request, HttpServletResponse response, SystemConfig item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		String isAdd = request.getParameter("isAdd");
		if (Validator.isNull(item.getFileName())) {
			return new ResultMsg("F", "文件名称不能为空！");
		}
		ParamsVo<SystemConfig> vo = new ParamsVo<SystemConfig>();
		vo.setObj(item);
		String id = "";
		boolean mark = false;
		if ("false".equals(isAdd) && item != null) {
			mark = systemConfigManager.editInfo(vo);
		} else {
			id = systemConfigManager.saveInfo(vo);
		}
		if (("false".equals(isAdd) && !mark) || ("true".equals(isAdd) && StrUtil.isNull(id))) {
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		return rmsg;
	}

	@RequestMapping(value = "/config/del.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg deleteConfig(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<SystemConfig> vo = new ParamsVo<SystemConfig>();
		if (StrUtil.isNotNull(id)) {
			vo.setInfoId(id);
			boolean mark = systemConfigManager.deleteInfo(vo);
			if (!mark) {
				rmsg.setFlag("F");
				rmsg.setMsg("删除失败！");
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请不要恶意操作！");
		}
		return rmsg;
	}

	@RequestMapping(value = "/task/list", method = RequestMethod.GET)
	public String toTaskList(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		return "/timetask/task-list";
	}
	
	/**
	 * Without a key, or in file mode with a key that matches no task, the form gets a new empty
	 * TaskEntity. In file mode a match is found by scanning the executor's task list linearly for
	 * taskKey; in other modes the task is loaded by id through taskTimerManager.
	 */
	@RequestMapping(value = "/task/save", method = RequestMethod.GET)
	public String toTaskSave(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		TaskEntity task=new TaskEntity();
		String key = request.getParameter("key");
		if (StrUtil.isNotNull(key)) {
			String isFile=StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
			if("file".equalsIgnoreCase(isFile)) {
				List<TaskEntity> list=ScheduledExecutor.newInstance().getTasks();
				for(TaskEntity te : list) {
					if(key.equals(te.getTaskKey())) {
						task=te;
						break;
					}
				}
			}else {
				ParamsVo vo = new ParamsVo();
				vo.setInfoId(key);
				task=(TaskEntity)taskTimerManager.getInfoById(vo);
			}
		}
		data.put("item", task);
		return "/timetask/task-save";
	}

	@RequestMapping(value = "/rpc/monitoring", method = RequestMethod.GET)
	public String monitoringList(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		return "/protocol/monitoring-list";
	}
	
	@RequestMapping("/rpc/list!data.action")
	@ResponseBody
	public Object dataMonitoring(HttpServletRequest request, String page, String rows) {
		ParamsVo<RpcMonitoring> vo = new ParamsVo<RpcMonitoring>();
		RpcMonitoring monitoring = new RpcMonitoring();
		if (Validator.isNotNull(request.getParameter("beanId"))) {
			monitoring.setBeanId(request.getParameter("beanId"));
		}
		if (Validator.isNotNull(request.getParameter("methodKey"))) {
			monitoring.setMethodKey(request.getParameter("methodKey"));
		}
		if (Validator.isNotNull(request.getParameter("serverAddr"))) {
			monitoring.setServerAddr(request.getParameter("serverAddr"));
		}
		vo.setParams("pageSize", Validator.getDefaultStr(rows, "20"));
		vo.setParams("pageIndex", Validator.getDefaultStr(page, "1"));
		vo.setObj(monitoring);
		Page pageList = rpcMonitoringManager.getPageInfo(vo);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}
	
	@RequestMapping(value = "/task/saveTask.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg saveTask(HttpServletRequest request, HttpServletResponse response, TaskEntity item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		String isAdd = "false";
		if (StrUtil.isNull(item.getTaskKey())) {
			isAdd = "true";
		}
		String id = "";
		boolean mark = false;
		// Raises hourly intervals (intervalType 1) with an hour of 0 or 1 to 1; for example, an
		// hour of 0 becomes 1.
		if (item.getIntervalType()==1 && item.getHour()<=1) {//如果小时级，设置为每隔1小时执行1次
			item.setHour(1);
		}
		String isFile=StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
		if("file".equalsIgnoreCase(isFile)) {
			List<TaskEntity> list=ScheduledExecutor.newInstance().getTasks();
			if ("false".equals(isAdd) && item != null) {
				// i counts the tasks before the match, and the edited item is put back at that
				// index. Example: for keys [001, 002, 003], editing 002 gives i=1, the old entry
				// is removed and the new one inserted at 1. If nothing matches, i ends at
				// list.size() and the item is appended.
				int i=0;
				for(TaskEntity te : list) {
					if(!item.getTaskKey().equals(te.getTaskKey())) {
						i++;
						continue;
					}
					// A task that is running cannot be edited. After the remove, the loop must
					// break at once, because going on with the for-each over a changed list would
					// throw ConcurrentModificationException.
					if(te.isOpenStart()) {
						rmsg.setFlag("F");
						rmsg.setMsg("任务已开启不能修改");
						return rmsg;
					}else {
						list.remove(te);
					}	
					break;
				}
				list.add(i, item);
				mark=XmlReader.newInstance().writeXml(list);
			}else {
				// last starts at the list size and becomes the largest purely numeric taskKey.
				// Example: two tasks keyed "001" and "005" give max(2, 1, 5) = 5. Non-numeric keys
				// are skipped, and XmlReader.noZero then builds the new key from last.
				long last=list.size();
				for(TaskEntity te : list) {
					if(String.valueOf(te.getTaskKey()).matches("\\d+")) {
						last=Math.max(last, Long.parseLong(te.getTaskKey()));
					}
				}
				id=XmlReader.newInstance().noZero(last+"", 3, "1");
				item.setTaskKey(id);
				list.add(item);
				mark=XmlReader.newInstance().writeXml(list);
				// Only in file mode is a new task with taskStatus 1 started right after it is
				// written; a new task added through the database path is not started here.
				if(item.getTaskStatus()==1) {
					ScheduledExecutor.newInstance().start(id);
				}	
			}
		}else {
			if ("false".equals(isAdd) && item != null) {
				ParamsVo vo = new ParamsVo();
				vo.setInfoId(item.getTaskKey());
				// Reads the stored copy to check whether the task is running, because the
				// submitted item may not show its running state.
				TaskEntity task=(TaskEntity)taskTimerManager.getInfoById(vo);
				if(task.isOpenStart()) {
					rmsg.setFlag("F");
					rmsg.setMsg("任务已开启不能修改");
					return rmsg;
				}
				vo.setObj(item);
				mark = taskTimerManager.editInfo(vo);
			} else {
				ParamsVo vo = new ParamsVo();
				vo.setObj(item);
				id = taskTimerManager.saveInfo(vo);
			}
		}
		if (("false".equals(isAdd) && !mark) || ("true".equals(isAdd) && StrUtil.isNull(id))) {
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		return rmsg;
	}
	
	@SuppressWarnings("unchecked")
	@RequestMapping("/task/list!data.action")
	@ResponseBody
	public Object data(HttpServletRequest request,String page,String rows) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		String isFile=StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
		if("file".equalsIgnoreCase(isFile)) {
			List<TaskEntity> list=ScheduledExecutor.newInstance().getTasks();
			mapData.put("total", list.size());
			mapData.put("rows", list);
		}else {
			ParamsVo vo = new ParamsVo();
			vo.setParams("pageIndex", page);
			vo.setParams("pageSize", rows);
			vo.setMethodKey("ForIds");
			Page pageList = taskTimerManager.getPageInfo(vo);
			if(!Validator.isEmpty(pageList.getPageObjects())) {
				List list=ScheduledExecutor.newInstance().getCache().getObjects(pageList.getPageObjects());
				pageList.setPageObjects(list);
			}
			mapData.put("total", pageList.getCount());
			mapData.put("rows", pageList.getPageObjects());
		}	
		return mapData;
	}
	
	/** 开始任务
	 */
	@RequestMapping("/task/start.action")
	@ResponseBody
	public ResultMsg startTask(HttpServletRequest request,String key) {
		String ip=OsUtils.getLocalIp();
		String isFile=StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
		if (StrUtil.isNull(key)) {
			if("file".equalsIgnoreCase(isFile)) {
				ScheduledExecutor.newInstance().start();
			}else {
				return new ResultMsg("F", "暂不支持此项操作！");
			}		
		} else {
			if("file".equalsIgnoreCase(isFile)) {
				ScheduledExecutor.newInstance().start(key);
			}else {
				Object obj=ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(key);
				if(null!=obj) {
					TaskEntity task=(TaskEntity)obj;
					if(!task.getServerIp().equals(ip)) {
						return new ResultMsg("F", "不能操作此任务！");
					}
					ScheduledExecutor.newInstance().start(task.getSysName(),key,ip);
				}
			}
		}
		return new ResultMsg("T", "操作成功！");
	}
	
	@RequestMapping("/task/del.action")
	@ResponseBody
	public ResultMsg delTask(HttpServletRequest request, String key) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		if (StrUtil.isNotNull(key)) {
			String isFile=StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
			if("file".equalsIgnoreCase(isFile)) {
				List<TaskEntity> list=ScheduledExecutor.newInstance().getTasks();
				for(TaskEntity te : list) {
					if(!key.equals(te.getTaskKey())) {
						continue;
					}
					if(te.isOpenStart()) {
						rmsg.setFlag("F");
						rmsg.setMsg("任务已开启不能删除");
						return rmsg;
					}else {
						list.remove(te);
					}	
					break;
				}
				XmlReader.newInstance().writeXml(list);
			}else {
				Object obj=ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(key);
				if(null!=obj) {
					TaskEntity task=(TaskEntity)obj;
					if(task.isOpenStart()) {
						rmsg.setFlag("F");
						rmsg.setMsg("任务已开启不能删除");
						return rmsg;
					}
				}
				ParamsVo vo = new ParamsVo();
				vo.setInfoId(key);	
				taskTimerManager.deleteInfo(vo);	
			}
		}
		return rmsg;
	}
	
	/** 停止任务
	 */
	@RequestMapping("/task/stop.action")
	@ResponseBody
	public ResultMsg stop(HttpServletRequest request,String key) {
		String ip=OsUtils.getLocalIp();
		String isFile=StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
		if (StrUtil.isNull(key)) {
			if("file".equalsIgnoreCase(isFile)) {
				ScheduledExecutor.newInstance().stopTasks();
			}else {
				return new ResultMsg("F", "暂不支持此项操作！");
			}		
		} else {
			if("file".equalsIgnoreCase(isFile)) {
				ScheduledExecutor.newInstance().stopTaskByKey(null, key, ip);
			}else {
				Object obj=ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(key);
				if(null!=obj) {
					TaskEntity task=(TaskEntity)obj;
					if(!task.getServerIp().equals(ip)) {
						return new ResultMsg("F", "不能操作此任务！");
					}
					ScheduledExecutor.newInstance().stopTaskByKey(task.getSysName(),key,ip);
				}
			}
		}
		return new ResultMsg("T", "操作成功！");
	}

	@RequestMapping(value = "/source/list", method = RequestMethod.GET)
	public String toSourceList(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		return "/datasource/source-list";
	}
	
	/**
	 * Like toConfigSave, it sends isAdd to the form so that saveSource can tell an edit from a new
	 * datasource.
	 */
	@RequestMapping(value = "/source/save", method = RequestMethod.GET)
	public String toSourceSave(HttpServletRequest request, Map<String, Object> data) {
		data.put("ctx", request.getContextPath());
		String id = request.getParameter("id");
		if (StrUtil.isNull(id)) {
			data.put("item", new RpcDatasource());
			data.put("isAdd", "true");
		} else {
			ParamsVo<RpcDatasource> vo = new ParamsVo<RpcDatasource>();
			vo.setInfoId(id);
			data.put("isAdd", "false");
			data.put("item", rpcDatasourceManager.getInfoById(vo));
		}
		return "/datasource/source-save";
	}
	
	@SuppressWarnings("unchecked")
	@RequestMapping("/source/list!data.action")
	@ResponseBody
	public Object dataSource(HttpServletRequest request,String page,String rows) {
		ParamsVo<RpcDatasource> vo = new ParamsVo<RpcDatasource>();
		RpcDatasource datasource = new RpcDatasource();
		if (Validator.isNotNull(request.getParameter("sysEname"))) {
			datasource.setSysEname(request.getParameter("sysEname"));
		}
		if (Validator.isNotNull(request.getParameter("databaseType"))) {
			datasource.setDatabaseType(request.getParameter("databaseType"));
		}
		vo.setParams("pageSize", Validator.getDefaultStr(rows, "10"));
		vo.setParams("pageIndex", Validator.getDefaultStr(page, "1"));
		vo.setObj(datasource);
		Page pageList = rpcDatasourceManager.getPageInfo(vo);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}
	
	@RequestMapping(value = "/source/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg saveSource(HttpServletRequest request, HttpServletResponse response, RpcDatasource item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		String isAdd = request.getParameter("isAdd");
		if (Validator.isNull(item.getSysEname())) {
			return new ResultMsg("F", "数据源名称不能为空！");
		}
		ParamsVo<RpcDatasource> vo = new ParamsVo<RpcDatasource>();
		vo.setObj(item);
		String id="";
		boolean mark=false;
		if("false".equals(isAdd) && item!=null) {
			mark=rpcDatasourceManager.editInfo(vo);
		}else {
			vo.setInfoId(item.getSysEname());
			Object obj=rpcDatasourceManager.getInfoById(vo);
			if(null!=obj) {
				rmsg.setFlag("F");
				rmsg.setMsg("已存在"+item.getSysEname()+"系统数据源");
				return rmsg;
			}
			id=rpcDatasourceManager.saveInfo(vo);
		}
		if(("false".equals(isAdd) && !mark) || ("true".equals(isAdd) && StrUtil.isNull(id))) {
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		return rmsg;
	}
	
	@RequestMapping(value = "/source/del.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg deleteSource(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<RpcDatasource> vo = new ParamsVo<RpcDatasource>();
		if (StrUtil.isNotNull(id)) {
			vo.setInfoId(id);
			boolean mark=rpcDatasourceManager.deleteInfo(vo);
			if(!mark) {
				rmsg.setFlag("F");
				rmsg.setMsg("删除失败！");
			}
		}else {
			rmsg.setFlag("H");
			rmsg.setMsg("请不要恶意操作！");
		}
		return rmsg;
	}
}
