/*
 * Keeps scheduled-task definitions in the t_task_timer table and mirrors each row into the
 * "task_timer_map" cache region, keyed by task key. Save, edit and delete build SQL text and pass
 * it to the DAO under the "dyncSql" parameter. The cache changes only when the DAO reports
 * success. Reads share the select built by setMethodParams, and getInfoById checks the cache
 * before the database. execute handles two keys, "initCache" and "findIds", and the DAO must be
 * set through its setter before any call.
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.exception.BusinessException;
import com.norvevo.rpc.manager.DynamicDatabaseManager;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class TaskTimerManagerImpl implements DynamicDatabaseManager {
	/**
	 * Passed as the model name to every MethodParam this class builds.
	 */
	private final String entityName="com.norvevo.rpc.entity.DynamicDatabase";
	/**
	 * Column order must match the values list in saveInfo; the first entry, task_key, is the only
	 * column findIds selects when paging.
	 */
	private final String columnStr="task_key,class_name,method_name,task_type,interval_type,hour,minute,second,description,start_time,end_time,task_status,sys_name,server_ip";
	private final String tableName="t_task_timer";
	protected Logger log = Logger.getLogger(this.getClass());
	private IDao dynamicDatabaseDao;
	private CacheManager cache;
	
	public void setDynamicDatabaseDao(IDao dynamicDatabaseDao) {
		this.dynamicDatabaseDao = dynamicDatabaseDao;
	}
	
	/**
	 * Returns the task key on success or "" on failure. A blank key is replaced by a generated one
	 * before the insert, so the caller gets back the key that was stored.
	 */
	@Override
	public String saveInfo(ParamsVo vo) throws BusinessException {
		TaskEntity entity=(TaskEntity)vo.getObj();
		if(Validator.isNull(entity.getTaskKey())){
			entity.setTaskKey(Validator.generate());
		}
		StringBuilder sb=new StringBuilder();
		sb.append("insert into t_task_timer (");
		sb.append(columnStr+")");
		sb.append(" values(");
		sb.append(":taskKey,");
		sb.append(":className,");
		sb.append(":methodName,");
		sb.append(":taskType,");
		// Interval, time, start/end and status values are written into the SQL text as literals,
		// while text columns are bound by name below.
		sb.append(entity.getIntervalType()+",");
		sb.append(entity.getHour()+",");
		sb.append(entity.getMinute()+",");
		sb.append(entity.getSecond()+",");
		sb.append(":description,");
		sb.append(entity.getStartTime()+",");
		sb.append(entity.getEndTime()+",");
		sb.append(entity.getTaskStatus()+",");
		sb.append(":sysName,");
		sb.append(":serverIp");
		sb.append(")");
		MethodParam param=new MethodParam("DynamicDatabase", "", "", entityName);
		param.setParams("dyncSql", sb.toString());
		param.setParams("taskKey", entity.getTaskKey());
		param.setParams("className", entity.getClassName());
		// A missing method name is stored as "run", and other missing text fields are stored as
		// "".
		param.setParams("methodName", StrUtil.doNull(entity.getMethodName(),"run"));
		param.setParams("taskType", StrUtil.doNull(entity.getTaskType(),""));
		param.setParams("description", StrUtil.doNull(entity.getDescription(),""));
		param.setParams("sysName", StrUtil.doNull(entity.getSysName(),""));
		param.setParams("serverIp", StrUtil.doNull(entity.getServerIp(),""));
		boolean mark= this.dynamicDatabaseDao.edit(param);
		if(mark){
			// Cached only after a successful insert, so a failed insert leaves the cache as it
			// was.
			this.getCache().createCacheObject(entity.getTaskKey(), entity);
			return entity.getTaskKey();
		}
		return "";
	}

	/**
	 * A blank task key returns false without touching the database. class_name and every numeric
	 * column are always overwritten, but an optional text column is updated only when non-null, so
	 * null keeps the stored value.
	 */
	@Override
	public boolean editInfo(ParamsVo vo) throws BusinessException{
		TaskEntity entity=(TaskEntity)vo.getObj();
		if(Validator.isNull(entity.getTaskKey())){return false;}
		StringBuilder sb=new StringBuilder();
		sb.append("UPDATE t_task_timer set ");
		sb.append("class_name=:className");
		if(Validator.isNotNull(entity.getMethodName())){
			sb.append(",method_name=:methodName");
		}
		if(Validator.isNotNull(entity.getTaskType())){
			sb.append(",task_type=:taskType");
		}
		if(Validator.isNotNull(entity.getDescription())){
			sb.append(",description=:description");
		}
		if(Validator.isNotNull(entity.getSysName())){
			sb.append(",sys_name=:sysName");
		}
		if(Validator.isNotNull(entity.getServerIp())){
			sb.append(",server_ip=:serverIp");
		}
		sb.append(",interval_type="+entity.getIntervalType());
		sb.append(",hour="+entity.getHour());
		sb.append(",minute="+entity.getMinute());
		sb.append(",second="+entity.getSecond());
		sb.append(",start_time="+entity.getStartTime());
		sb.append(",end_time="+entity.getEndTime());
		sb.append(",task_status="+entity.getTaskStatus());
		sb.append(" where task_key=:taskKey");
		MethodParam param=new MethodParam("DynamicDatabase", "", "", entityName);
		param.setParams("dyncSql", sb.toString());
		param.setParams("taskKey", entity.getTaskKey());
		param.setParams("className", entity.getClassName());
		param.setParams("methodName", entity.getMethodName());
		param.setParams("taskType", entity.getTaskType());
		param.setParams("description", entity.getDescription());
		param.setParams("sysName", entity.getSysName());
		param.setParams("serverIp", entity.getServerIp());
		boolean mark= this.dynamicDatabaseDao.edit(param);
		if(mark){
			// The cached entry is replaced as a whole, so the openStart flag is copied from the
			// old copy first; without this, a successful edit would reset it.
			Object obj=this.getCache().getCacheObjectByKey(entity.getTaskKey());
			if(null!=obj){
				TaskEntity task=(TaskEntity)obj;
				entity.setOpenStart(task.isOpenStart());
			}
			this.getCache().createCacheObject(entity.getTaskKey(), entity);
		}
		return mark;
	}
	
	@Override
	public boolean deleteInfo(ParamsVo paramsVo) throws BusinessException {
		// infoId is used as the task key, and the cache entry is removed only when the delete
		// reports success.
		if(Validator.isNull(paramsVo.getInfoId())){return false;}
		MethodParam param= new MethodParam("DynamicDatabase", "", "", entityName);
		param.setDelete(true);
		param.setParams("dyncSql", "delete from t_task_timer where task_key=:taskKey");
		param.setParams("taskKey", paramsVo.getInfoId());
		boolean mark= this.dynamicDatabaseDao.delete(param);
		if(mark){
			this.getCache().removeCacheObject(paramsVo.getInfoId());
		}
		return mark;
	}
	
	@Override
	public Object execute(final ParamsVo vo) {
		String key=vo.getKey();
		// initCache returns null, and any key other than these two also returns null.
		if("initCache".equalsIgnoreCase(key)){
			this.initCache(vo.getParamsToStr("sysName"));
		}else if("findIds".equalsIgnoreCase(key)){
			// "ForIds" becomes the MethodParam key that setMethodParams builds.
			vo.setMethodKey("ForIds");
			return this.findIds(vo);
		}
		return null;
	}
	
	/**
	 * A blank sysName loads every row; otherwise only that system's rows are loaded. Cached
	 * entries with matching keys are overwritten, and other entries stay.
	 */
	private void initCache(String sysName){
		MethodParam param=new MethodParam("ByObjInfo", "", "", entityName);
		StringBuilder sb=new StringBuilder();
		sb.append("select "+columnStr);
		sb.append(" from t_task_timer");
		if(Validator.isNotNull(sysName)){
			sb.append(" where sys_name=:sysName");
		}
		param.setParams("dyncSql", sb.toString());
		param.setParams("sysName", sysName);
		List<DataMap> list= this.dynamicDatabaseDao.select(param);
		if(Validator.isEmpty(list)){
			return;
		}
		for(DataMap map:list){
			TaskEntity task=new TaskEntity(map);
			this.getCache().createCacheObject(task.getTaskKey(), task);
		}
		this.log.info("初始化[定时任务信息]到缓存完成！");
	}
	
	private List<String> findIds(ParamsVo vo){
		MethodParam param=this.setMethodParams(vo);
		// A pageSize of 0 (the default) returns every row from the full select in setMethodParams,
		// with all columns rather than only keys.
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")),"0"));
		//查所有的数据
		if(pageSize==0){
			return this.dynamicDatabaseDao.select(param);
		}
		//查分页数据
		StringBuilder sb = new StringBuilder();
		// Selects just "task_key", the first column name.
		sb.append("select "+columnStr.split(",")[0]);
		// "where 1=1" lets each filter start with " and" whether or not an earlier one was added.
		sb.append(" from t_task_timer where 1=1 ");
		// The sysName and serverIp placeholders rely on setMethodParams having already bound those
		// values when they are non-empty.
		if(Validator.isNotNull(vo.getParamsToStr("sysName"))){
			sb.append(" and sys_name=:sysName");
		}
		if(Validator.isNotNull(vo.getParamsToStr("serverIp"))){
			sb.append(" and server_ip=:serverIp");
		}
		sb.append(" order by create_time desc");
		param.setParams("dyncSql", sb.toString());
		// pageIndex defaults to 1, so pageSize=5 with no index gives the five newest keys by
		// create_time.
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")),"1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		Page page= this.dynamicDatabaseDao.pageSelect(param);
		return page.getPageObjects();
	}
	
	@Override
	public Object getInfoById(ParamsVo paramsVo) {
		if(Validator.isNull(paramsVo.getInfoId())){return null;}
		// Tries the cache first. On a miss, the task_key filter is appended to the base select,
		// which ends in a "where" clause, and the row found is converted to a TaskEntity and
		// cached, so the next call is served from the cache.
		Object obj= this.getCache().getCacheObjectByKey(paramsVo.getInfoId());
		if(null==obj){
			MethodParam param= this.setMethodParams(paramsVo);
			param.setParams("dyncSql", param.getParamsByKey("dyncSql")+" and task_key=:taskKey");
			param.setParams("taskKey", paramsVo.getInfoId());
			obj= this.dynamicDatabaseDao.selectSingle(param);
			if(null==obj){return null;}
			TaskEntity task=new TaskEntity((DataMap)obj);
			this.getCache().createCacheObject(task.getTaskKey(), task);
			return task;
		}
		return obj;
	}

	@Override
	public List getList(ParamsVo paramsVo) {
		MethodParam param =this.setMethodParams(paramsVo);
		// Ordering by create_time works because setMethodParams adds that column to its select.
		param.setOrderby(" create_time desc");
		return this.dynamicDatabaseDao.select(param);
	}

	public long countInfo(ParamsVo paramsVo) {
		MethodParam param =this.setMethodParams(paramsVo);
		return this.dynamicDatabaseDao.count(param);
	}

	@Override
	public Page getPageInfo(ParamsVo vo) {
		MethodParam param=this.setMethodParams(vo);
		param.setOrderby(" create_time desc");
		// Defaults are 10 rows and page 1; for example, with no parameters the first ten tasks by
		// newest create_time are returned.
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")),"10"));
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")),"1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		return this.dynamicDatabaseDao.pageSelect(param);
	}
	
	private MethodParam setMethodParams(ParamsVo vo){
		// With no method key, "ByObjInfo" is used, and result caching in the DAO is turned off for
		// every query built here.
		String methodKey= Validator.getDefaultStr(vo.getMethodKey(), "ByObjInfo");
		MethodParam param=new MethodParam(methodKey, "", "", entityName);
		param.setResultCache(false);
		// A caller-supplied dyncSql replaces the whole query, and none of the filter parameters
		// below are bound.
		if(Validator.isNotNull(vo.getParamsToStr("dyncSql"))){
			param.setParams("dyncSql", vo.getParamsToStr("dyncSql"));
			return param;
		}		
		StringBuilder sb=new StringBuilder();
		sb.append("select ");
		sb.append(columnStr+",create_time");
		sb.append(" from t_task_timer where 1=1 ");
		// Each non-empty filter both appends its clause and binds its value, so the two never get
		// out of step.
		if(Validator.isNotNull(vo.getParamsToStr("taskKey"))){
			sb.append(" and task_key=:taskKey");
			param.setParams("taskKey", vo.getParamsToStr("taskKey"));
		}
		if(Validator.isNotNull(vo.getParamsToStr("sysName"))){
			sb.append(" and sys_name=:sysName");
			param.setParams("sysName", vo.getParamsToStr("sysName"));
		}
		if(Validator.isNotNull(vo.getParamsToStr("serverIp"))){
			sb.append(" and server_ip=:serverIp");
			param.setParams("serverIp", vo.getParamsToStr("serverIp"));
		}
		if(Validator.isNotNull(vo.getParamsToStr("className"))){
			sb.append(" and class_name=:className");
			param.setParams("className", vo.getParamsToStr("className"));
		}
		if(Validator.isNotNull(vo.getParamsToStr("methodName"))){
			sb.append(" and method_name=:methodName");
			param.setParams("methodName", vo.getParamsToStr("methodName"));
		}
		param.setParams("dyncSql", sb.toString());
		return param;
	}
	
	private CacheManager getCache(){
		// The cache manager is fetched on first use and then reused for every later call.
		if(null==cache){
			cache=LoadCacheFactory.getInstance().getCacheManager("task_timer_map");
		}
		return cache;
	}

}
