/*
 * Manages RpcDatasource records through an injected IDao and mirrors them into the cache returned
 * by LoadCacheFactory. Save, edit and delete write to the DAO first and touch the cache only when
 * the DAO reports success. Each record is cached under "rpc_datasource_" plus its sysEname, and a
 * comma-joined list of every sysEname is kept under a separate key. execute with the method key
 * "initCache" rebuilds both from a full select. List, page and count queries share
 * setMethodParams, so setRpcDatasourceDao must be called before any other method.
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.rpc.entity.RpcDatasource;
import com.norvevo.rpc.manager.RpcDatasourceManager;

import java.util.List;

import org.apache.log4j.Logger;

public class RpcDatasourceManagerImpl implements RpcDatasourceManager{

    protected Logger log = Logger.getLogger(this.getClass());
	
	protected IDao rpcDatasourceDao;
	
	protected final String entityName = "com.norvevo.rpc.entity.RpcDatasource";
	
    /**
     * Cache key of the comma-joined sysEname list: saveInfo appends to it, deleteInfo removes from
     * it, and initCache overwrites it.
     */
    private final String cacheKeys = "rpc_datasource_keys";
	
	public void setRpcDatasourceDao(IDao rpcDatasourceDao) {
		this.rpcDatasourceDao = rpcDatasourceDao;
	}

	@Override
	public String saveInfo(ParamsVo<RpcDatasource> vo) throws BusinessException {
		RpcDatasource config = vo.getObj();
		// 存储数据库对应的key
		String cacheKey = "rpc_datasource_" + config.getSysEname();
		// An empty dataName falls back to sysEname before the insert, so the stored and cached
		// object both carry it.
		if(Validator.isNull(config.getDataName())){
			config.setDataName(config.getSysEname());
		}
		
		MethodParam param = new MethodParam("RpcDatasource", cacheKey, "", entityName);
		param.setValue(config);
		
		// A failed insert returns "" and leaves the cache untouched.
		if(rpcDatasourceDao.insert(param)){
			// 存储到缓存,方便查询
			LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(cacheKey, config);
			// 存储数据源对应的系统标识，获取所有数据源时使用
			String keys = String.valueOf(LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey(cacheKeys));
			// The new sysEname is appended after a comma, so an empty list gives ",A", and "A"
			// plus B gives "A,B".
			keys = Validator.getDefaultStr(keys, "");
			LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(cacheKeys, keys + ","+ config.getSysEname());
			return config.getSysEname(); 
		}
		return "";
		
	}

	/**
	 * <p>Title: editInfo</p> 
	 * <p>Description: 更新数据源信息</p> 
	 */
	@Override
	public boolean editInfo(ParamsVo<RpcDatasource> vo) throws BusinessException {
		RpcDatasource config = vo.getObj();
		// Without sysEname there is no key to update, so false is returned without calling the
		// DAO.
		if(Validator.isNotNull(config.getSysEname())){
			String cacheKey = "rpc_datasource_" + config.getSysEname();
			MethodParam param = new MethodParam("RpcDatasource", cacheKey, "", entityName);
			param.setValue(config);
			boolean mark = rpcDatasourceDao.edit(param);
			// 存储到缓存,方便查询
			if(mark){
				LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(cacheKey, config);
			}
			return mark;
		}else{
			return false;
		}
	}

	/**
	 * <p>Title: deleteInfo</p> 
	 * <p>Description: 删除数据源</p> 
	 * <p>删除成功后移除缓存，并从存储缓存的key中去掉该标识</p>
	 */
	@Override
	public boolean deleteInfo(ParamsVo<RpcDatasource> vo) throws BusinessException {
		// infoId is the sysEname, which is used both in the cache key and as the delete parameter.
		String infoId = vo.getInfoId();
		if(Validator.isNull(infoId)){
			return false;
		}
		String cacheKey = "rpc_datasource_" + infoId;
		MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
		param.setInfoId(infoId);
		param.setParams("sysEname", infoId);
		param.setDelete(true);
		
		boolean flag = rpcDatasourceDao.delete(param);
		
		if(flag){
			LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject(cacheKey);
			String keys = String.valueOf(LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey(cacheKeys));
			keys = Validator.getDefaultStr(keys, "");
			// 移除缓存实体的键值（整项匹配）
			keys = ("," + keys + ",").replace("," + infoId + ",", ",");
			// Collapses the doubled commas that the wrapping leaves, turning ",,B," into ",B,".
			keys = keys.replace(",,", ",");
			LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(cacheKeys, keys);
		}
		return flag;
	}

	@Override
	public Object getInfoById(ParamsVo<RpcDatasource> vo) {
		String infoId = vo.getInfoId();
		if(Validator.isNull(infoId)){
			return null;
		}
		String cacheKey = "rpc_datasource_" + infoId;
		MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
		param.setInfoId(infoId);
		// Reads from the DAO, not the cache.
		return rpcDatasourceDao.selectById(param);
	}

	@Override
	public Object execute(ParamsVo<RpcDatasource> vo) {
		String key = vo.getMethodKey();
		// Any other method key does nothing, and the result is always null.
		if("initCache".equalsIgnoreCase(key)){
			initCache();
		}
		return null;
	}
	
	/**
	 * An empty select returns early, leaving existing cache entries and the key list as they were.
	 */
	private void initCache(){
		MethodParam param = new MethodParam("ByProperty", "", "", entityName);
		List<RpcDatasource> list = rpcDatasourceDao.select(param);
		if(Validator.isEmpty(list)){
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for(int i=0; i<list.size(); i++){
			RpcDatasource rds = list.get(i);
			log.info("rpc_datasource_" + rds.getSysEname() + "-->" + rds);
			LoadCacheFactory.getInstance().getCacheManager("").createCacheObject("rpc_datasource_" + rds.getSysEname(), rds);
			// This list ends with a trailing comma, for example "A,B,", unlike the leading comma
			// that saveInfo produces.
			sb.append(rds.getSysEname()+",");
		}
		
		LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(cacheKeys, sb.toString());
		
		log.info("初始化[数据源信息]到缓存完成！");
	}

	@Override
	public Page getPageInfo(ParamsVo<RpcDatasource> vo) {
		MethodParam param = this.setMethodParams(vo, 2);
		// pageSize defaults to 10 and pageIndex to 1; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		return rpcDatasourceDao.pageSelect(param);
	}

	/**
	 * <p>Title: getList</p> 
	 * <p>Description: 获取列表数据</p> 
	 */
	@Override
	public List<RpcDatasource> getList(ParamsVo<RpcDatasource> vo) {
		MethodParam param = this.setMethodParams(vo, 2);
		return rpcDatasourceDao.select(param);
	}

	public long countInfo(ParamsVo<RpcDatasource> vo) {
		MethodParam param = this.setMethodParams(vo, 1);
		return rpcDatasourceDao.count(param);
	}
	
	
	/**
	 * Builds the query on the DAO's base SQL for type (2 for list and page, 1 for count). When the
	 * object is empty it returns before setSqlStr, so no SQL string is set; otherwise each
	 * non-empty field adds an equality filter with a named parameter.
	 */
	private MethodParam setMethodParams(ParamsVo<RpcDatasource> vo, int type){
		String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
		StringBuffer sb = new StringBuffer(rpcDatasourceDao.getSql(type));
		MethodParam param = new MethodParam(methodKey, "", "", entityName);
		
		RpcDatasource config = vo.getObj();
		if(Validator.isEmpty(config)){
			return param;
		}
		
		if(Validator.isNotNull(config.getSysEname())){ 
			sb.append(" and sysEname = :sysEname");  
			param.setParams("sysEname", config.getSysEname());
		}
		
		if(Validator.isNotNull(config.getDatabaseType())){ 
			sb.append(" and databaseType = :databaseType");  
			param.setParams("databaseType", config.getDatabaseType());
		}
		
		param.setSqlStr(sb.toString());
		
		return param;
	}

}
