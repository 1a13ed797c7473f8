package com.norvevo.database.constant;

/**
 * 数据层使用的空值判断，同 com.norvevo.cache.util.Validator
 */
public class Validator extends com.norvevo.cache.util.Validator {
}
