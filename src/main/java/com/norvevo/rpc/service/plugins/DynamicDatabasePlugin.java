/*
 * Passes a table request to DynamicDatabaseManager under the key DynamicDatabase. Both table names
 * are required. columns and condition default to empty text, isDelete is passed through unchanged,
 * and the manager's saveInfo result becomes the entity.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.rpc.manager.DynamicDatabaseManager;

/**
 * 动态表
 * 
 *
 */
public class DynamicDatabasePlugin implements PluginConnector {
	private DynamicDatabaseManager dynamicDatabaseManager;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity result = new ResultEntity();
		String newTableName = String.valueOf(param.getParams("targetTableName"));
		String oldTableName = String.valueOf(param.getParams("sourceTableName"));
		// If either table name is missing, a failure is returned without calling the manager.
		if (Validator.isNotNull(newTableName) && Validator.isNotNull(oldTableName)) {
			String columns = Validator.getDefaultStr(String.valueOf(param.getParams("columns")), "");
			String condition = Validator.getDefaultStr(String.valueOf(param.getParams("condition")), "");
			ParamsVo vo = new ParamsVo();
			vo.setKey("DynamicDatabase");
			vo.setParams("targetTableName", newTableName);
			vo.setParams("sourceTableName", oldTableName);
			vo.setParams("columns", columns);
			vo.setParams("condition", condition);
			// Forwarded as received, so the manager alone handles a missing value.
			vo.setParams("isDelete", param.getParams("isDelete"));// 是否删除原表
			result.setEntity(dynamicDatabaseManager.saveInfo(vo));
			result.setResult("true");
			result.setMessage("接口调用成功");
		} else {
			result.setResult("false");
			result.setMessage("接口必要参数请正确填写");
		}

		return result;
	}

	public void setDynamicDatabaseManager(DynamicDatabaseManager dynamicDatabaseManager) {
		this.dynamicDatabaseManager = dynamicDatabaseManager;
	}
}
