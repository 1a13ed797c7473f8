/*
 * Stores interface registrations through an injected DAO and keeps an injected CacheTactics in
 * step. Inserts, edits and deletes update the cache only when the DAO reports success. Queries
 * build a MethodParam whose SQL starts from the DAO's base statement and gains one named condition
 * for each filled entity field. deleteInfo either removes the row or, when isDelete is "false",
 * keeps it with flag "0". execute dispatches on the method key to either a cache reload or a
 * duplicate count.
 */
package com.norvevo.rpc.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.manager.InterfaceRegisterManager;
import com.norvevo.rpc.service.impl.helper.CacheTactics;

import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class InterfaceRegisterManagerImpl implements InterfaceRegisterManager {

	/**
	 * SERVER注册信息数据层接口
	 */
	protected IDao interfaceRegisterDao;
	/**
	 * 实体类名称
	 */
	protected final String entityName = "com.norvevo.rpc.entity.InterfaceRegister";
	// Receives cache updates after successful writes; injected through its setter.
	protected CacheTactics interfaceRegisterCacheTactics;

	public void setInterfaceRegisterDao(IDao interfaceRegisterDao) {
		this.interfaceRegisterDao = interfaceRegisterDao;
	}

	@Override
	public String saveInfo(ParamsVo<InterfaceRegister> vo) throws BusinessException {
		InterfaceRegister interfaceRegister = vo.getObj();
		// A new id from Validator.generate is written onto the entity before the insert and
		// returned on success; an empty string means the insert failed.
		String infoId = Validator.generate();
		interfaceRegister.setRegisterId(infoId);
		MethodParam param = new MethodParam("InterfaceRegister", "", "", entityName);
		param.setValue(interfaceRegister);
		if (interfaceRegisterDao.insert(param)) {
			interfaceRegisterCacheTactics.addInterfaceRegisterCache(interfaceRegister);
			return infoId;
		}

		return "";
	}

	@Override
	public boolean editInfo(ParamsVo<InterfaceRegister> vo) throws BusinessException {
		InterfaceRegister interfaceRegister = vo.getObj();
		// Rows without a registerId are rejected without calling the DAO.
		if (Validator.isNotNull(interfaceRegister.getRegisterId())) {
			MethodParam param = new MethodParam("InterfaceRegister", "", "", entityName);
			param.setValue(interfaceRegister);
			boolean mark = interfaceRegisterDao.edit(param);
			if (mark) {
				interfaceRegisterCacheTactics.editInterfaceRegisterCache(interfaceRegister);
			}
			return mark;
		} else {
			return false;
		}
	}

	@Override
	public boolean deleteInfo(ParamsVo<InterfaceRegister> vo) throws BusinessException {
		String infoId = vo.getInfoId();
		if (Validator.isNull(infoId))
			return false;
		// isDelete defaults to "true", so a hard delete happens unless the caller passes exactly
		// "false".
		String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
		MethodParam param = new MethodParam("ById", "", "", entityName);
		param.setInfoId(infoId);
		// The row is loaded first so its registerId and beanId are known for the cache removal; a
		// missing row returns false.
		InterfaceRegister info = (InterfaceRegister) interfaceRegisterDao.selectById(param);
		if (Validator.isEmpty(info))
			return false;
		String regId = info.getRegisterId();
		boolean flag = false;
		param.setValue(info);
		// Soft delete: the same param is switched to the "InterfaceRegister" key and the row is
		// saved with flag "0". The cache entry is still removed afterwards.
		if ("false".equals(mark)) {
			param.setKey("InterfaceRegister");
			info.setFlag("0");
			flag = interfaceRegisterDao.edit(param);
		} else {
			param.setParams("registerId", infoId);
			param.setDelete(true);
			flag = interfaceRegisterDao.delete(param);
		}
		if (flag) {
			interfaceRegisterCacheTactics.delInterfaceRegisterCache(regId, info.getBeanId());
		}
		return flag;
	}

	@Override
	public Object getInfoById(ParamsVo<InterfaceRegister> vo) {
		String infoId = vo.getInfoId();
		if (Validator.isNull(infoId))
			return null;

		MethodParam param = new MethodParam("ById", "", "", entityName);
		param.setInfoId(infoId);
		return interfaceRegisterDao.selectById(param);
	}

	@Override
	public Object execute(ParamsVo<InterfaceRegister> vo) {
		String key = vo.getMethodKey();
		// "initCache" reloads the DAO's system cache and "checkInfo" returns a count; any other
		// key returns null.
		if ("initCache".equals(key)) {
			interfaceRegisterDao.initSystemCache();
		} else if ("checkInfo".equals(key)) {
			return this.checkInfo(vo.getObj());
		}
		return null;
	}

	// Counts rows that match beanId, methodName, callType, address and port, plus reserve2 when it
	// is set, using the ByCheckInfo statement. A null register gives 0.
	private long checkInfo(InterfaceRegister register) {
		if (null == register)
			return 0;
		MethodParam param = new MethodParam("ByCheckInfo", "", "", entityName);
		param.setParams("beanId", register.getBeanId());
		param.setParams("methodName", register.getMethodName());
		param.setParams("callType", register.getCallType());
		param.setParams("address", register.getAddress());
		param.setParams("port", register.getPort());
		if (Validator.isNotNull(register.getReserve2())) {
			param.setParams("reserve2", register.getReserve2());
		}
		return interfaceRegisterDao.count(param);
	}

	@Override
	public Page getPageInfo(ParamsVo<InterfaceRegister> vo) {

		// Type 2 picks the same base SQL as getList, while countInfo uses type 1; pages are
		// ordered by bean_id.
		MethodParam param = setMethodParams(vo, 2);
		param.setOrderby(" bean_id ");
		// pageSize and pageIndex fall back to 10 and 1 through getDefaultStr; a value that is not
		// an integer makes Integer.valueOf throw NumberFormatException.
		int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		return interfaceRegisterDao.pageSelect(param);
	}

	@Override
	public List<InterfaceRegister> getList(ParamsVo<InterfaceRegister> vo) {
		MethodParam param = setMethodParams(vo, 2);
		return interfaceRegisterDao.select(param);
	}

	public long countInfo(ParamsVo<InterfaceRegister> vo) {
		MethodParam param = setMethodParams(vo, 1);
		return interfaceRegisterDao.count(param);
	}

	// 按实体属性组装查询条件
	private MethodParam setMethodParams(ParamsVo<InterfaceRegister> vo, int type) {
		// The statement key defaults to "ByProperty" when the vo sets none.
		String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
		StringBuffer sb = new StringBuffer(interfaceRegisterDao.getSql(type));
		MethodParam param = new MethodParam(methodKey, "", "", entityName);
		InterfaceRegister interfaceRegister = vo.getObj();
		// With no entity, the param is returned without setSqlStr, so neither the base SQL nor any
		// filter is attached.
		if (Validator.isEmpty(interfaceRegister)) {
			return param;
		}
		if (Validator.isNotNull(interfaceRegister.getBeanId())) {
			sb.append(" and beanId = :beanId");
			param.setParams("beanId", interfaceRegister.getBeanId());
		}
		if (Validator.isNotNull(interfaceRegister.getMethodName())) {
			sb.append(" and methodName = :methodName");
			param.setParams("methodName", interfaceRegister.getMethodName());
		}
		if (Validator.isNotNull(interfaceRegister.getBeanName())) {
			// beanName is the only partial match: it is wrapped in % signs for LIKE, so "user"
			// matches "userService".
			sb.append(" and beanName like :beanName");
			param.setParams("beanName", "%" + interfaceRegister.getBeanName() + "%");
		}
		if (Validator.isNotNull(interfaceRegister.getFlag())) {
			sb.append(" and flag = :flag");
			param.setParams("flag", interfaceRegister.getFlag());
		}
		if (Validator.isNotNull(interfaceRegister.getCallType())) {
			sb.append(" and callType = :callType");
			param.setParams("callType", interfaceRegister.getCallType());
		}
		// The conditions take effect only through this SQL string; the named values were added to
		// param alongside them.
		param.setSqlStr(sb.toString());
		return param;
	}

	public void setInterfaceRegisterCacheTactics(CacheTactics interfaceRegisterCacheTactics) {
		this.interfaceRegisterCacheTactics = interfaceRegisterCacheTactics;
	}

}
