<#include "/common.ftl">
<@page title="接口注册信息">
<form action="/protocol/save.action" method="post" onsubmit="return submitForm(this)">
<input type="hidden" name="registerId" value="${(item.registerId)!}">
<input type="hidden" name="timestampCreate" value="${((item.timestampCreate)!0)?c}">
<input type="hidden" name="userIdCreate" value="${(item.userIdCreate)!}">
<label>beanId <input name="beanId" value="${(item.beanId)!}"></label>
<label>名称 <input name="beanName" value="${(item.beanName)!}"></label>
<label>方法 <input name="methodName" value="${(item.methodName)!}"></label>
<label>调用方式 <input name="callType" value="${(item.callType)!'socket'}"></label>
<label>地址 <input name="address" value="${(item.address)!}"></label>
<label>端口 <input name="port" value="${(item.port)!}"></label>
<label>启用 <input name="flag" value="${(item.flag)!'1'}">（1 启用，0 停用）</label>
<label>备注 <input name="reserve2" value="${(item.reserve2)!}"></label>
<button>保存</button> <a href="${ctx}/protocol/list">返回列表</a>
</form>
</@page>
