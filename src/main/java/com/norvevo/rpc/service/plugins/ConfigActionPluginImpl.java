/*
 * Handles configuration-file requests from a plugin caller. execute reads the method parameter and
 * dispatches to copy, info, list, save or loadCache. Each of these fills the shared ResultEntity
 * through SystemConfigManager, where records are looked up by file name. The entity starts with
 * result "true" and only save sets it to "false", so copy and info report problems through the
 * message alone.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.entity.SystemConfig;
import com.norvevo.rpc.manager.SystemConfigManager;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.StrUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfigActionPluginImpl implements PluginConnector {
	private Logger log = Logger.getLogger(getClass());
	@Autowired
	protected SystemConfigManager systemConfigManager;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		// Names are matched ignoring case. A name outside the five leaves the entity with result
		// "true" and no payload or message.
		String method = StrUtil.doNull(String.valueOf(param.getParams("method")), "copy");
		ResultEntity entity = new ResultEntity();
		log.info("method->" + method);
		entity.setResult("true");
		if ("loadCache".equalsIgnoreCase(method)) {
			loadCache(entity, param);
		} else if ("list".equalsIgnoreCase(method)) {
			list(entity, param);
		} else if ("save".equalsIgnoreCase(method)) {
			save(entity, param);
		} else if ("info".equalsIgnoreCase(method)) {
			info(entity, param);
		} else if ("copy".equalsIgnoreCase(method)) {
			copy(entity, param);
		}
		return entity;
	}

	private void copy(ResultEntity entity, ParamsVo param) {
		String fileName = String.valueOf(param.getParams("fileName"));// 复制方fileName
		String newFileName = String.valueOf(param.getParams("newFileName"));// 新的fileName

		ParamsVo voNew = new ParamsVo();
		voNew.setInfoId(newFileName);
		Object newObj = systemConfigManager.getInfoById(voNew);
		// If a config already has the target name, its file name is returned with a message and
		// nothing is written.
		if (newObj != null) {
			SystemConfig config = (SystemConfig) newObj;
			log.info("同名文件已存在：" + newFileName);
			entity.setEntity(config.getFileName());
			entity.setMessage("同名文件已存在");

		} else {
			ParamsVo vo = new ParamsVo();
			vo.setInfoId(fileName);
			Object obj = systemConfigManager.getInfoById(vo);
			if (obj != null) {
				SystemConfig config = (SystemConfig) obj;
				log.info("copy old fileName->" + config.getFileName());

				// The source config is renamed in place and saved; vo still carries the source
				// file name as its info id.
				config.setFileName(newFileName);
				vo.setObj(config);
				log.info("copy new newFileName->" + newFileName);
				String id = systemConfigManager.saveInfo(vo);
				log.info("copy new id->" + id);
				// An empty id from saveInfo is reported as a save failure in the message only.
				if (Validator.isNull(id)) {
					entity.setMessage("保存失败");
				} else {
					entity.setEntity(id);
					entity.setMessage("保存成功");
				}
			} else {
				entity.setMessage("缺少参数或信息不存在");
			}
		}
	}

	private void info(ResultEntity entity, ParamsVo param) {
		String fileName = String.valueOf(param.getParams("fileName"));
		ParamsVo vo = new ParamsVo();
		vo.setInfoId(fileName);
		Object obj = systemConfigManager.getInfoById(vo);
		// The looked-up object is returned as is, null included, with a success message.
		entity.setEntity(obj);
		entity.setMessage("查询成功");
	}

	private void loadCache(ResultEntity entity, ParamsVo param) {
		ParamsVo vo = new ParamsVo();
		SystemConfig config = new SystemConfig();
		vo.setObj(config);
		// An empty SystemConfig with method key initCache asks the manager to reload its cache.
		vo.setMethodKey("initCache");
		systemConfigManager.execute(vo);

		entity.setEntity("true");
		entity.setMessage("操作成功！");
	}

	private void list(ResultEntity entity, ParamsVo param) {
		ParamsVo<SystemConfig> vo = new ParamsVo<SystemConfig>();
		SystemConfig config = new SystemConfig();
		vo.setObj(config);
		// Page size comes from pageSize with rows as the fallback, and page index from pageIndex
		// with page as the fallback.
		String rows = StrUtil.doNull(String.valueOf(param.getParams("pageSize")), String.valueOf(param.getParams("rows")));
		String page = StrUtil.doNull(String.valueOf(param.getParams("pageIndex")), String.valueOf(param.getParams("page")));
		vo.setParams("pageIndex", page);
		vo.setParams("pageSize", rows);
		Page pageList = systemConfigManager.getPageInfo(vo);
		entity.setEntity(pageList);
		entity.setMessage("查询成功");
	}

	private void save(ResultEntity entity, ParamsVo vo) {
		ParamsVo<SystemConfig> param = new ParamsVo<SystemConfig>();
		SystemConfig item = new SystemConfig();
		// Request parameters are copied onto a new SystemConfig bean; a missing file name stops
		// the save before any lookup.
		item = (SystemConfig) ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), item);
		if (Validator.isNull(item.getFileName())) {
			entity.setResult("false");
			entity.setMessage("数据源名称不能空");
			return;
		}
		param.setObj(item);
		param.setInfoId(item.getFileName());
		// The file name is the key: if no record exists, saveInfo inserts one; otherwise the same
		// bean updates it through editInfo.
		Object obj = systemConfigManager.getInfoById(param);
		if (null == obj) {
			String id = systemConfigManager.saveInfo(param);
			if (Validator.isNull(id)) {
				entity.setResult("false");
				entity.setMessage("保存失败");
			} else {
				entity.setEntity(id);
				entity.setMessage("保存成功");
			}
		} else {
			boolean mark = systemConfigManager.editInfo(param);
			if (mark) {
				entity.setEntity(mark);
				entity.setMessage("修改成功");
			} else {
				entity.setResult("false");
				entity.setMessage("修改失败");
			}
		}
	}

	public void setSystemConfigManager(SystemConfigManager systemConfigManager) {
		this.systemConfigManager = systemConfigManager;
	}
}
