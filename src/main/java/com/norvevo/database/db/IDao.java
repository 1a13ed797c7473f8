/*
 * Data layer contract that takes one MethodParam per call; DaoImpl implements the SQL operations
 * and leaves getSql and initSystemCache to its subclasses.
 */
package com.norvevo.database.db;

import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;

import java.util.List;

public interface IDao {

	public boolean insert(MethodParam param);

	public boolean edit(MethodParam param);

	public boolean delete(MethodParam param);

	public List select(MethodParam param);

	public Object selectById(MethodParam param);

	public Object selectSingle(MethodParam param);

	public long count(MethodParam param);

	public Page pageSelect(MethodParam param);

	public String getSql(int type);

	/** 加载本表数据到缓存 */
	public void initSystemCache();
}
