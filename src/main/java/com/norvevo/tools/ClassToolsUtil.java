/*
 * Copies map entries onto a bean by property name through Spring's BeanWrapper, which converts
 * values such as text to each property's type. It returns the same bean object it was given.
 */
package com.norvevo.tools;

import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class ClassToolsUtil {

	private static final ClassToolsUtil instance = new ClassToolsUtil();

	public static ClassToolsUtil getInstance() {
		return instance;
	}

	/** 按属性名把 map 中的值转换后写入 bean，转换不了的值跳过 */
	public Object convert2Bean(Map<String, Object> map, Object bean) {
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// Keys without a setter, and values that StrUtil.isEmpty rejects, are skipped, so
			// those properties keep their current values.
			if (wrapper.isWritableProperty(entry.getKey()) && !StrUtil.isEmpty(entry.getValue())) {
				try {
					// If conversion or the setter fails, for example text abc for a long property,
					// only that entry is skipped.
					wrapper.setPropertyValue(entry.getKey(), entry.getValue());
				} catch (RuntimeException e) {
				}
			}
		}
		return bean;
	}
}
