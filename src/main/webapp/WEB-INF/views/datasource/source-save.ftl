<#include "/common.ftl">
<@page title="数据源">
<form action="/source/save.action" method="post" onsubmit="return submitForm(this)">
<input type="hidden" name="isAdd" value="${isAdd}">
<label>系统标识 <input name="sysEname" value="${(item.sysEname)!}"<#if isAdd == "false"> readonly</#if>></label>
<label>名称 <input name="dataName" value="${(item.dataName)!}"></label>
<label>数据库类型 <input name="databaseType" value="${(item.databaseType)!}"></label>
<button>保存</button> <a href="${ctx}/source/list">返回列表</a>
</form>
</@page>
