/*
 * Keeps interface registrations in the shared system cache, one list per bean id, and exposes two
 * process-wide switches. init reads the rpc_initcache setting and, when it is "1", has the
 * injected DAO load the whole cache. The add, edit and delete methods then keep each bean's list
 * in step: they read it through selectInterfaceRegisterCache, change it, and write it back under
 * the key from cacheKey. The DAO must be set before init runs.
 */
package com.norvevo.rpc.service.impl.helper;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 缓存策略
 * 
 */
@Service("interfaceRegisterCacheTactics")
public class CacheTactics {
	private IDao interfaceRegisterDao;
	private Logger log = Logger.getLogger(CacheTactics.class);
	/**
	 * Static, so one value is shared by every instance; only its accessors read or write it.
	 */
	private static boolean isOpenTask = false;

	public void setInterfaceRegisterDao(IDao interfaceRegisterDao) {
		this.interfaceRegisterDao = interfaceRegisterDao;
	}

	public void init() {
		String flag = StrUtil.doNull(SystemTools.getInstance().getValue("rpc_initcache"), "1");
		// Only the exact text "1" loads the cache; any other setting skips it.
		if ("1".equals(flag)) {
			initCaches();
		}
	}

	/** 加载缓存 */
	public void initCaches() {
		// Load failures are logged and swallowed, so init does not throw because of them.
		try {
			interfaceRegisterDao.initSystemCache();
		} catch (Exception ex) {
			log.error("初始化接口缓存失败", ex);
		}
	}

	/** 新增缓存 */
	public void addInterfaceRegisterCache(InterfaceRegister register) {
		List<InterfaceRegister> list = selectInterfaceRegisterCache(register.getBeanId());
		// When no list exists yet for this bean, a new one is started, so the first registration
		// creates the key.
		if (Validator.isEmpty(list)) {
			list = new ArrayList<InterfaceRegister>();
		}
		list.add(register);
		SystemTools.getInstance().getCache("").createCacheObject(cacheKey(register.getBeanId()), list);
	}

	/** 编辑缓存 */
	public void editInterfaceRegisterCache(InterfaceRegister register) {
		List<InterfaceRegister> list = selectInterfaceRegisterCache(register.getBeanId());
		// Rebuilds the list without the entry whose register id matches, then re-adds the new
		// version only if its flag is "1". For example, cached [A, B] edited with B' flagged "1"
		// gives [A, B'], and flagged otherwise gives [A]. Cached [B] flagged otherwise leaves the
		// list empty, and the key is removed.
		List<InterfaceRegister> newList = new ArrayList<InterfaceRegister>();
		if (!Validator.isEmpty(list)) {
			Iterator<InterfaceRegister> it = list.iterator();
			String id = register.getRegisterId();
			while (it.hasNext()) {
				InterfaceRegister x = it.next();
				if (!id.equals(x.getRegisterId())) {
					newList.add(x);
				}
			}
		}
		if ("1".equals(register.getFlag())) {
			newList.add(register);
		}
		if (!newList.isEmpty()) {
			SystemTools.getInstance().getCache("").createCacheObject(cacheKey(register.getBeanId()), newList);
		} else {
			SystemTools.getInstance().getCache("").removeCacheObject(cacheKey(register.getBeanId()));
		}
	}

	/** 删除缓存 */
	public void delInterfaceRegisterCache(String id, String beanId) {
		List<InterfaceRegister> list = selectInterfaceRegisterCache(beanId);
		if (Validator.isEmpty(list)) {
			return;
		}
		Iterator<InterfaceRegister> it = list.iterator();
		while (it.hasNext()) {
			InterfaceRegister x = it.next();
			// Only the first entry with that id is removed.
			if (id.equals(x.getRegisterId())) {
				it.remove();
				break;
			}
		}
		if (!list.isEmpty()) {
			SystemTools.getInstance().getCache("").createCacheObject(cacheKey(beanId), list);
		} else {
			SystemTools.getInstance().getCache("").removeCacheObject(cacheKey(beanId));
		}
	}

	/** 查找缓存 */
	@SuppressWarnings("unchecked")
	public List<InterfaceRegister> selectInterfaceRegisterCache(String beanId) {
		return (List<InterfaceRegister>) SystemTools.getInstance().getCache("").getCacheCloneByKey(cacheKey(beanId));
	}

	/** 获取缓存KEY */
	private String cacheKey(String beanId) {
		return "interfaceRegister_" + beanId;
	}

	public static boolean isUsagePatterns() {
		// String.valueOf turns a null cache object into the text "null". Boolean.parseBoolean
		// gives true only for "true" in any letter case, so any other stored text reads as false.
		String usagePatterns = String.valueOf(SystemTools.getInstance().getCache("").getCacheObjectByKey("usage_patterns"));
		return Boolean.parseBoolean(StrUtil.doNull(usagePatterns, "true"));
	}

	public static void setUsagePatterns(boolean usagePatterns) {
		SystemTools.getInstance().getCache("").createCacheObject("usage_patterns", String.valueOf(usagePatterns));
	}

	/**
	 * 是否执行定时任务 true 执行，false 不执行
	 */
	public static boolean isIsOpenTask() {
		return isOpenTask;
	}

	public static void setIsOpenTask(boolean isOpenTask) {
		CacheTactics.isOpenTask = isOpenTask;
	}

}
