/*
 * Returns the interface registrations the manager lists for an empty ParamsVo, or a false result
 * with a message when there are none.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.manager.InterfaceRegisterManager;

import java.util.List;

public class InterfaceRegistersPlugin implements PluginConnector{
	
	
	private InterfaceRegisterManager interfaceRegisterManager;
	
	
	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity result=new ResultEntity();
		
		// A fresh ParamsVo carries no parameters, so no values from the incoming request reach the
		// query.
		List<InterfaceRegister> list=interfaceRegisterManager.getList(new ParamsVo());
			
		// When Validator.isEmpty accepts the list, result is "false" and no entity is set, rather
		// than returning an empty list.
		if(!Validator.isEmpty(list)){
			result.setEntity(list);
			result.setResult("true");
			result.setMessage("接口调用成功");
		}else{
			result.setResult("false");
			result.setMessage("没有配置相关接口注册信息");
		}
		
		return result;
	}

	public void setInterfaceRegisterManager(InterfaceRegisterManager interfaceRegisterManager) {
		this.interfaceRegisterManager = interfaceRegisterManager;
	}
	
	

}
