/*
 * Data access for interface registrations that also fills the in-memory registry. initSystemCache
 * selects the enabled rows and stores them in the cache under interfaceRegister_ plus the beanId,
 * as one list per bean id. getSql supplies the query text: the from clause used by the load, or a
 * count query for any other type. When RPC data is kept in its own database, the load is sent
 * there by naming that source in the params and in DynamicDataSourceHolder before selecting.
 */
package com.norvevo.rpc.dao;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.datasource.DynamicDataSource;
import com.norvevo.database.datasource.DynamicDataSourceHolder;
import com.norvevo.database.db.DaoImpl;
import com.norvevo.database.model.MethodParam;
import com.norvevo.rpc.entity.InterfaceRegister;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * 接口注册 ——系统控制
 * 
 *
 */
@Repository("interfaceRegisterDao")
public class InterfaceRegisterDaoImpl extends DaoImpl {

	protected Logger log = Logger.getLogger(getClass());


	public String getSql(int type) {
		String sql = "";
		switch (type) {
		case 1:
			sql = "select count(*) from InterfaceRegister where 1=1 ";
			break;
		case 2:
			sql = " from InterfaceRegister where 1=1 ";
			break;
		default:
			sql = "select count(*) from InterfaceRegister where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {
		MethodParam param = new MethodParam("ByProperty", "", getSql(2),
				"com.norvevo.rpc.entity.InterfaceRegister");
		param.setParams("flag", "1");//加载是否启用的接口到缓存中
		// The separate RPC database's name is set both as a query parameter and in
		// DynamicDataSourceHolder before select runs.
		if (DynamicDataSource.getInstance().getEnableIncludeRpc()) {
			String key = DynamicDataSource.getInstance().getRpcDb().getSysEname();
			param.setParams("datasource", key);
			DynamicDataSourceHolder.putDataSource(key);
		}
		List list = select(param);
		if (!Validator.isEmpty(list)) {
			int count = list.size();
			log.info("接口注册信息加载start");
			for (int i = 0; i < count; i++) {
				InterfaceRegister register = (InterfaceRegister) list.get(i);
				String key = "interfaceRegister_" + register.getBeanId();
				// The existing list for this bean id is fetched first, and a cached row with the
				// same registerId is removed before the new one is added, so a reload replaces an
				// entry instead of duplicating it; e.g. a cached [r1 old] becomes [r1 new].
				List<InterfaceRegister> vos = (List<InterfaceRegister>) SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
				if (Validator.isEmpty(vos)) {
					vos = new ArrayList<>();
				} else {
					Iterator<InterfaceRegister> iterator = vos.iterator();
					while (iterator.hasNext()) {
						InterfaceRegister ifr = iterator.next();
						if (ifr.getRegisterId().equals(register.getRegisterId())) {
							vos.remove(ifr);
							break;
						}
					}
				}
				log.info((i + 1) + "）接口注册【" + key + "】->" + JSONObject.fromObject(register).toString());
				vos.add(register);
				// The list is written back after each row, so several rows that share a beanId end
				// up together in one list.
				SystemTools.getInstance().getCache("").createCacheObject(key, vos);
			}
			log.info("初始化[接口注册信息][" + count + "]条到缓存完成！");
		}
	}

}
