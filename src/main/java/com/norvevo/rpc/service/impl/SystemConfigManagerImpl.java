/*
 * Stores SystemConfig records keyed by fileName through an injected IDao and mirrors them into the
 * LoadCacheFactory cache. Each config is cached under its fileName, either as parsed Properties or
 * as raw text. A second entry, fileName plus "_flag", holds its updateTime. Save and edit stamp
 * updateTime and refresh both entries on success, and a physical delete removes them. execute with
 * "initCache" loads every record into the cache, then sets "is.open.cache" to "T".
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.rpc.entity.SystemConfig;
import com.norvevo.rpc.manager.SystemConfigManager;
import com.norvevo.tools.DateUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class SystemConfigManagerImpl implements SystemConfigManager{

    protected Logger log = Logger.getLogger(this.getClass());
	
	protected IDao systemConfigDao;
	
	protected final String entityName = "com.norvevo.rpc.entity.SystemConfig";

	public void setSystemConfigDao(IDao systemConfigDao) {
		this.systemConfigDao = systemConfigDao;
	}

	@Override
	public String saveInfo(ParamsVo<SystemConfig> vo) throws BusinessException {
		SystemConfig config = vo.getObj();
		MethodParam param = new MethodParam("SystemConfig", "", "", entityName);
		// This timestamp is the value that setCacheInfo later writes to the fileName_flag entry.
		config.setUpdateTime(DateUtils.Now.toLong());
		param.setValue(config);
		
		if(systemConfigDao.insert(param)){
			// An empty fileName argument selects the refresh branch of setCacheInfo, which reads
			// the name from config.
			this.setCacheInfo(config, "");
			return config.getFileName(); 
		}
		return "";
		
	}

	/**
	 * <p>Title: editInfo</p> 
	 * <p>Description: 更新配置信息信息</p> 
	 */
	@Override
	public boolean editInfo(ParamsVo<SystemConfig> vo) throws BusinessException {
		SystemConfig config = vo.getObj();
		// An empty fileName returns false without touching the DAO or the cache.
		if(Validator.isNotNull(config.getFileName())){
			config.setUpdateTime(DateUtils.Now.toLong());
			
			MethodParam param = new MethodParam("SystemConfig", "", "", entityName);
			param.setValue(config);
			boolean mark = systemConfigDao.edit(param);
			
			if(mark){
				this.setCacheInfo(config, "");
			}
			return mark;
		}else{
			return false;
		}
	}

	/**
	 * <p>Title: deleteInfo</p> 
	 * <p>Description: 删除配置信息</p> 
	 */
	@Override
	public boolean deleteInfo(ParamsVo<SystemConfig> vo) throws BusinessException {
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
		
		// The record must exist before either delete path runs; if it is missing, false is
		// returned.
		SystemConfig info = (SystemConfig) systemConfigDao.selectById(param);
		if(Validator.isEmpty(info)){
			return false;
		}
		boolean flag = false;
		param.setValue(info);
		// The edit path re-saves the loaded record unchanged and leaves both cache entries in
		// place.
		if("false".equals(mark)){
			param.setKey("SystemConfig");
			flag = systemConfigDao.edit(param);
		}else{
			param.setParams("fileName", infoId);
			param.setDelete(true);
			
			flag = systemConfigDao.delete(param);
			// 从缓存变量中删除配置信息，释放空间
			if(flag){
				// Passing only the name selects the removal branch, which drops both the content
				// entry and its _flag entry.
				this.setCacheInfo(null, infoId);
			}
		}
		
		return flag;
	}
	
	
	/**
	 * Works in two modes. With a non-empty fileName it removes that name's two entries, and config
	 * is not read. Otherwise it caches config's content under its own fileName, then writes the
	 * _flag entry.
	 */
	private void setCacheInfo(SystemConfig config, String fileName){
		
		if(Validator.isNotNull(fileName)){
			LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject(fileName);
			LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject(fileName + "_flag");
		}else{
			InputStream stream = null;
			try {
				fileName = config.getFileName();
				// The match is by substring, so "app.properties" is parsed into Properties while
				// "app.xml" is cached as raw text; empty text still caches an empty Properties.
				if(fileName.indexOf(".properties") != -1){
					Properties prop = new Properties();
					if(Validator.isNotNull(config.getConfingText())){
						stream = IOUtils.toInputStream(config.getConfingText());
						// Properties.load(InputStream) decodes the bytes as ISO 8859-1.
						prop.load(stream);
					}
					LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(fileName, prop);
				}else{
					LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(fileName, config.getConfingText());
				}
				// The flag is written only after the content entry, so an exception above skips
				// it.
				LoadCacheFactory.getInstance().getCacheManager("").createCacheObject(fileName + "_flag", config.getUpdateTime() + "");
				
			} catch (Exception e) {
				// Any exception, such as a null fileName or a malformed escape in the text, ends
				// the call silently with no cache update past the point of failure.
				return;
			}finally{
				// stream stays null when there is no text, and closeQuietly accepts null.
				IOUtils.closeQuietly(stream);
			}
		}
	}

	@Override
	public Object getInfoById(ParamsVo<SystemConfig> vo) {
		String infoId = vo.getInfoId();
		if(Validator.isNull(infoId)){
			return null;
		}
		MethodParam param = new MethodParam("ById", "", "", entityName);
		param.setInfoId(infoId);
		return systemConfigDao.selectById(param);
	}

	@Override
	public Object execute(ParamsVo<SystemConfig> vo) {
		String key = vo.getMethodKey();
		if("initCache".equalsIgnoreCase(key)){
			initCache();
		}
		return null;
	}
	
	private void initCache(){
		MethodParam param = new MethodParam("ByProperty", "", "", entityName);
		List<SystemConfig> list = systemConfigDao.select(param);
		log.info("配置信息加载start");
		// An empty table returns early, so "is.open.cache" is only set when at least one config
		// exists.
		if(Validator.isEmpty(list)){
			return;
		}
		for(int i=0; i<list.size(); i++){
			this.setCacheInfo(list.get(i), "");
			log.info((i+1) + "）配置对象->" + list.get(i).getFileName());
		}
		LoadCacheFactory.getInstance().getCacheManager("").createCacheObject("is.open.cache", "T");
		// Runs only after every config and "is.open.cache" have been put in the cache.
		SystemTools.getInstance().getValue("");
		log.info("初始化[配置信息]条数据到缓存完成！");
	}

	@Override
	public Page getPageInfo(ParamsVo<SystemConfig> vo) {
		MethodParam param = this.setMethodParams(vo, 2);
		// pageSize defaults to 10 and pageIndex to 1; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		return systemConfigDao.pageSelect(param);
	}

	/**
	 * <p>Title: getList</p> 
	 * <p>Description: 获取列表数据</p> 
	 */
	@Override
	public List<SystemConfig> getList(ParamsVo<SystemConfig> vo) {
		MethodParam param = this.setMethodParams(vo, 2);
		return systemConfigDao.select(param);
	}

	public long countInfo(ParamsVo<SystemConfig> vo) {
		MethodParam param = this.setMethodParams(vo, 1);
		return systemConfigDao.count(param);
	}
	
	
	/**
	 * fileName is the only filter. When the object is empty it returns before setSqlStr, so the
	 * base SQL from getSql(type) is not set on the param.
	 */
	private MethodParam setMethodParams(ParamsVo<SystemConfig> vo, int type){
		String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
		StringBuffer sb = new StringBuffer(systemConfigDao.getSql(type));
		MethodParam param = new MethodParam(methodKey, "", "", entityName);
		
		SystemConfig config = vo.getObj();
		if(Validator.isEmpty(config)){
			return param;
		}
		
		if(Validator.isNotNull(config.getFileName())){ 
			sb.append(" and fileName = :fileName");  
			param.setParams("fileName", config.getFileName());
		}
		
		param.setSqlStr(sb.toString());
		
		return param;
	}

}
