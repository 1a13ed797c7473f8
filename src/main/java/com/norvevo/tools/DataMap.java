/*
 * A named HashMap type for one result row; it adds no behavior beyond HashMap.
 */
package com.norvevo.tools;

import java.util.HashMap;

/**
 * 一行数据：列名（小写）→ 值
 */
public class DataMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
