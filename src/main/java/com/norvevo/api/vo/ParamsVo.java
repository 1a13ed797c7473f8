/*
 * Mutable carrier passed to BaseManager and ApiService calls: a typed entity in obj, a primary key
 * in infoId, two string selectors and a free-form parameter map.
 */
package com.norvevo.api.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务调用参数：实体对象、主键、方法标识与参数集合
 */
public class ParamsVo<T> {

	private T obj;
	private String infoId;
	private String methodKey;
	private String key;
	/**
	 * Created empty with the object and never replaced by any setter, so getParams never returns
	 * null.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** 参数集合本身，修改即修改本对象的参数 */
	public Map<String, Object> getParams() {
		return params;
	}

	public Object getParams(String key) {
		return params.get(key);
	}

	public void setParams(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * Merges into the existing map and overwrites equal keys; a null map is ignored.
	 */
	public void setParams(Map<String, Object> map) {
		if (null != map) {
			params.putAll(map);
		}
	}

	/**
	 * Example: an Integer 5 gives "5", while an absent key or a null value gives null rather than
	 * the text "null".
	 */
	public String getParamsToStr(String key) {
		Object value = params.get(key);
		return null == value ? null : String.valueOf(value);
	}

	public void delParamsByKey(String key) {
		params.remove(key);
	}
}
