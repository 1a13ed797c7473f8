/*
 * String helpers inherited from Validator, plus doNull, which delegates to Validator's
 * getDefaultStr.
 */
package com.norvevo.tools;

import com.norvevo.cache.util.Validator;

public class StrUtil extends Validator {

	/** 为空时返回默认值 */
	public static String doNull(String str, String defaultStr) {
		return getDefaultStr(str, defaultStr);
	}
}
