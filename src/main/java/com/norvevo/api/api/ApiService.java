/*
 * Contract for a service that takes a ParamsVo and returns a ResultEntity or throws the unchecked
 * ServiceException.
 */
package com.norvevo.api.api;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.exception.ServiceException;

public interface ApiService {

	public ResultEntity doService(ParamsVo vo) throws ServiceException;
}
