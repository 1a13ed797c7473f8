/*
 * Generic CRUD and query contract for entity type T, where every call carries its entity, id and
 * extra values in one ParamsVo; PlatFromAction.delete calls deleteInfo with only infoId set.
 */
package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.exception.BusinessException;

import java.util.List;

public interface BaseManager<T> {

	public String saveInfo(ParamsVo<T> vo) throws BusinessException;

	public boolean editInfo(ParamsVo<T> vo) throws BusinessException;

	public boolean deleteInfo(ParamsVo<T> vo) throws BusinessException;

	public Object getInfoById(ParamsVo<T> vo);

	public Object execute(ParamsVo<T> vo);

	public List<T> getList(ParamsVo<T> vo);
}
