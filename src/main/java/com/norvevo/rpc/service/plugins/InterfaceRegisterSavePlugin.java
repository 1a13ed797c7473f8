/*
 * Builds an interface registration record from request parameters, stamps its creation time and
 * saves it through the injected manager. The outcome is reported as text in a result entity. The
 * manager must be injected through its setter before execute runs.
 */
package com.norvevo.rpc.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.manager.InterfaceRegisterManager;

public class InterfaceRegisterSavePlugin implements PluginConnector {

	private InterfaceRegisterManager interfaceRegisterManager;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity result = new ResultEntity();
		InterfaceRegister register = new InterfaceRegister();
		ParamsVo<InterfaceRegister> vo = new ParamsVo<>();
		
		register.setBeanId(String.valueOf(param.getParams("beanId")));
		register.setBeanName(String.valueOf(param.getParams("beanName")));
		// Flag uses Validator.getDefaultStr with "0" as the fallback value.
		register.setFlag(Validator.getDefaultStr(String.valueOf(param.getParams("flag")), "0"));
		register.setCallType(String.valueOf(param.getParams("callType")));
		register.setMethodName(String.valueOf(param.getParams("methodName")));
		register.setPort(String.valueOf(param.getParams("port")));
		register.setAddress(String.valueOf(param.getParams("address")));
	
		register.setTimestampCreate(System.currentTimeMillis());
		vo.setObj(register);
		String registerId = interfaceRegisterManager.saveInfo(vo);
		
		// A non-null id from saveInfo counts as success; either way the outcome is carried only as
		// the entity's text.
		if (Validator.isNotNull(registerId)) {
			result.setEntity("接口信息添加成功");
		} else {
			result.setEntity("接口信息添加失败");
		}

		// Result and message describe the call itself, so they stay "true" and successful even
		// when the save did not return an id; callers must read the entity to tell.
		result.setResult("true");
		result.setMessage("接口调用成功");

		return result;
	}

	public void setInterfaceRegisterManager(InterfaceRegisterManager interfaceRegisterManager) {
		this.interfaceRegisterManager = interfaceRegisterManager;
	}

}
