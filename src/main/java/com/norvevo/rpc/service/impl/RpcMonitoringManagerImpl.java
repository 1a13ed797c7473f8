/*
 * Provides create, read, update, delete and query operations for RpcMonitoring records through an
 * injected IDao, with no caching. saveInfo assigns a fresh id from Validator.generate. deleteInfo
 * loads the record first and then either re-saves it through edit or deletes it physically,
 * depending on the isDelete parameter. List, page and count queries all go through
 * setMethodParams, which adds up to five optional equality filters to the DAO's base SQL.
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.rpc.entity.RpcMonitoring;
import com.norvevo.rpc.manager.RpcMonitoringManager;
import com.norvevo.rpc.service.impl.helper.CacheTactics;

import java.util.List;

public class RpcMonitoringManagerImpl implements RpcMonitoringManager{

	protected IDao rpcMonitoringDao;
	
	protected final String entityName = "com.norvevo.rpc.entity.RpcMonitoring";
	
	protected CacheTactics interfaceRegisterCacheTactics;

	public void setRpcMonitoringDao(IDao rpcMonitoringDao) {
		this.rpcMonitoringDao = rpcMonitoringDao;
	}

	@Override
	public String saveInfo(ParamsVo<RpcMonitoring> vo) throws BusinessException {
		RpcMonitoring monitoring = vo.getObj();
		// The generated id overwrites any monitoringId the caller set; it is returned on success,
		// and "" is returned if the insert fails.
		String infoId = Validator.generate();
		
		monitoring.setMonitoringId(infoId);
		MethodParam param = new MethodParam("RpcMonitoring", "", "", entityName);
		param.setValue(monitoring);
		
		if(rpcMonitoringDao.insert(param)){
			return infoId; 
		}
		return "";
		
	}

	/**
	 * <p>Title: editInfo</p> 
	 * <p>Description: 更新服务指标信息</p> 
	 */
	@Override
	public boolean editInfo(ParamsVo<RpcMonitoring> vo) throws BusinessException {
		RpcMonitoring monitoring = vo.getObj();
		// An empty monitoringId returns false without calling the DAO.
		if(Validator.isNotNull(monitoring.getMonitoringId())){
			MethodParam param = new MethodParam("RpcMonitoring", "", "", entityName);
			param.setValue(monitoring);
			return rpcMonitoringDao.edit(param);
		}else{
			return false;
		}
	}

	/**
	 * <p>Title: deleteInfo</p> 
	 * <p>Description: 删除服务指标</p> 
	 */
	@Override
	public boolean deleteInfo(ParamsVo<RpcMonitoring> vo) throws BusinessException {
		String infoId = vo.getInfoId();
		if(Validator.isNull(infoId)){
			return false;
		}
		/**
		 * 逻辑删除,true为直接物理删除，false为逻辑删除
		 */
		String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
		MethodParam param = new MethodParam("ById", "", "", entityName);
		param.setInfoId(infoId);
		
		// A record that cannot be found returns false before any write.
		RpcMonitoring info = (RpcMonitoring) rpcMonitoringDao.selectById(param);
		if(Validator.isEmpty(info)){
			return false;
		}
		boolean flag = false;
		param.setValue(info);
		// The loaded record is passed to edit unchanged under the "RpcMonitoring" key; no field is
		// altered here.
		if("false".equals(mark)){
			param.setKey("RpcMonitoring");
			flag = rpcMonitoringDao.edit(param);
		}else{
			// The physical delete keeps the "ById" key and passes the id as the monitoringId
			// parameter together with the delete flag.
			param.setParams("monitoringId", infoId);
			param.setDelete(true);
			
			flag = rpcMonitoringDao.delete(param);
		}
		
		return flag;
	}

	@Override
	public Object getInfoById(ParamsVo<RpcMonitoring> vo) {
		String infoId = vo.getInfoId();
		if(Validator.isNull(infoId)){
			return null;
		}
		MethodParam param = new MethodParam("ById", "", "", entityName);
		param.setInfoId(infoId);
		return rpcMonitoringDao.selectById(param);
	}

	@Override
	public Object execute(ParamsVo<RpcMonitoring> vo) {
		// Ignores the method key and always returns null.
		return null;
	}

	@Override
	public Page getPageInfo(ParamsVo<RpcMonitoring> vo) {
		MethodParam param = this.setMethodParams(vo, 2);
		// pageSize defaults to 10 and pageIndex to 1; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		return rpcMonitoringDao.pageSelect(param);
	}

	/**
	 * <p>Title: getList</p> 
	 * <p>Description: 获取列表数据</p> 
	 */
	@Override
	public List<RpcMonitoring> getList(ParamsVo<RpcMonitoring> vo) {
		MethodParam param = this.setMethodParams(vo, 2);
		return rpcMonitoringDao.select(param);
	}

	public long countInfo(ParamsVo<RpcMonitoring> vo) {
		MethodParam param = this.setMethodParams(vo, 1);
		return rpcMonitoringDao.count(param);
	}
	
	
	/**
	 * Appends " and field = :field" for each non-empty filter field (beanId, methodKey,
	 * serverAddr, monitoring1, monitoring2) to the DAO's base SQL for type. When the object is
	 * empty it returns before setSqlStr, so no SQL string is set.
	 */
	private MethodParam setMethodParams(ParamsVo<RpcMonitoring> vo, int type){
		String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
		StringBuffer sb = new StringBuffer(rpcMonitoringDao.getSql(type));
		MethodParam param = new MethodParam(methodKey, "", "", entityName);
		
		RpcMonitoring monitoring = vo.getObj();
		if(Validator.isEmpty(monitoring)){
			return param;
		}
		
		if(Validator.isNotNull(monitoring.getBeanId())){ 
			sb.append(" and beanId = :beanId");  
			param.setParams("beanId", monitoring.getBeanId());
		}
		
		if(Validator.isNotNull(monitoring.getMethodKey())){ 
			sb.append(" and methodKey = :methodKey");  
			param.setParams("methodKey", monitoring.getMethodKey());
		}
		
		if(Validator.isNotNull(monitoring.getServerAddr())){ 
			sb.append(" and serverAddr =:serverAddr");  
			param.setParams("serverAddr", monitoring.getServerAddr());
		}
		
		if(Validator.isNotNull(monitoring.getMonitoring1())){ 
			sb.append(" and monitoring1 = :monitoring1");  
			param.setParams("monitoring1", monitoring.getMonitoring1());
		}
		
		if(Validator.isNotNull(monitoring.getMonitoring2())){ 
			sb.append(" and monitoring2 = :monitoring2");  
			param.setParams("monitoring2", monitoring.getMonitoring2());
		}
		
		param.setSqlStr(sb.toString());
		
		return param;
	}
	
}
