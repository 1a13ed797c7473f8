/*
 * Copies rows from one table into another through SQL text built from the vo's parameters and
 * passed to the DAO. It can then delete the source rows with the same condition. The other
 * overridden manager methods do no work and return false, null or zero.
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.rpc.manager.DynamicDatabaseManager;

import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DynamicDatabaseManagerImpl implements DynamicDatabaseManager {

	private IDao dynamicDatabaseDao;

	@Override
	public String saveInfo(ParamsVo vo) throws BusinessException {
		// The DAO statement key defaults to "DynamicDatabase" when the vo has none; the built SQL
		// travels in the "dyncSql" parameter.
		String key = Validator.getDefaultStr(vo.getKey(), "DynamicDatabase");
		String newTableName = String.valueOf(vo.getParams("targetTableName"));
		String oldTableName = String.valueOf(vo.getParams("sourceTableName"));
		String condition = String.valueOf(vo.getParams("condition"));
		String flag = String.valueOf(vo.getParams("isDelete"));
		String columns = Validator.getDefaultStr(String.valueOf(vo.getParams("columns")), "");
		MethodParam param = new MethodParam(key, "", "", "com.norvevo.rpc.entity.DynamicDatabase");
		String sql = getDyncSql(newTableName, oldTableName, condition, columns);
		param.setParams("dyncSql", sql);
		// The INSERT ... SELECT text is sent through the DAO's select call.
		dynamicDatabaseDao.select(param);
		// Only an isDelete value of "true", in any case, removes the source rows. The delete
		// reuses the condition, which is appended after "where 1=1", so the condition must begin
		// with a connector such as "and".
		if ("true".equalsIgnoreCase(flag)) {
			sql = "DELETE FROM " + oldTableName + " where 1=1 " + Validator.getDefaultStr(condition, "");
			param.setParams("dyncSql", sql);
			param.setDelete(true);
			dynamicDatabaseDao.delete(param);
		}
		return "true";
	}

	// Example: target "t_b", source "t_a", columns "id,name" and condition "and id>5" produce
	// "INSERT INTO t_b select id,name from t_a where 1=1 and id>5".
	private String getDyncSql(String newTableName, String oldTableName, String condition, String columns) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO " + newTableName);
		sb.append(" select ");
		if (Validator.isNull(columns)) {
			sb.append(" * from ");
		} else {
			sb.append(columns + " from ");
		}
		sb.append(oldTableName);
		if (Validator.isNotNull(condition))
			sb.append(" where 1=1 " + condition);
		return sb.toString();
	}

	@Override
	public boolean editInfo(ParamsVo vo) throws BusinessException {
		return false;
	}

	@Override
	public boolean deleteInfo(ParamsVo vo) throws BusinessException {
		return false;
	}

	@Override
	public Object execute(ParamsVo vo) {
		return null;
	}

	@Override
	public Object getInfoById(ParamsVo vo) {
		return null;
	}

	@Override
	public List getList(ParamsVo vo) {
		return null;
	}

	public long countInfo(ParamsVo vo) {
		return 0;
	}

	public void setDynamicDatabaseDao(IDao dynamicDatabaseDao) {
		this.dynamicDatabaseDao = dynamicDatabaseDao;
	}

	@Override
	public Page getPageInfo(ParamsVo vo) {
		return null;
	}

}
