/*
 * Mutable request object for one IDao call. The DAO reads the entity class, SQL text, parameters,
 * id, ordering and paging from it. The constructor fixes key, cacheKey, sqlStr and spaceName, and
 * cacheKey and spaceName have no setters afterwards.
 */
package com.norvevo.database.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据层调用参数。spaceName 为实体类名，sqlStr 用实体名与属性名书写并带命名参数；
 * 参数 dyncSql 为原生 SQL，其中的命名参数按 params 绑定。
 */
public class MethodParam {

	/**
	 * DaoImpl returns only first column values when this equals "ForIds".
	 */
	private String key;
	private String cacheKey;
	private String sqlStr;
	private String spaceName;
	/**
	 * Never null. It also supplies named parameter values, and its dyncSql entry switches DaoImpl
	 * to raw SQL.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Entity bean whose properties supply the values for DaoImpl insert and edit.
	 */
	private Object value;
	/**
	 * Primary key value for DaoImpl selectById and delete.
	 */
	private String infoId;
	private boolean delete;
	private String orderby;
	/**
	 * One-based; DaoImpl treats 0 or below as the first page when computing the offset.
	 */
	private int pageIndex = 1;
	/**
	 * With these defaults, pageSelect returns rows 1 to 10.
	 */
	private int pageSize = 10;
	private boolean resultCache = true;

	public MethodParam(String key, String cacheKey, String sqlStr, String spaceName) {
		this.key = key;
		this.cacheKey = cacheKey;
		this.sqlStr = sqlStr;
		this.spaceName = spaceName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public String getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Object getParamsByKey(String key) {
		return params.get(key);
	}

	public void setParams(String key, Object value) {
		params.put(key, value);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isResultCache() {
		return resultCache;
	}

	public void setResultCache(boolean resultCache) {
		this.resultCache = resultCache;
	}
}
