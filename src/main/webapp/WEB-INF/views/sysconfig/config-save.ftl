<#include "/common.ftl">
<@page title="配置文件">
<form action="/config/save.action" method="post" onsubmit="return submitForm(this)">
<input type="hidden" name="isAdd" value="${isAdd}">
<label>文件名 <input name="fileName" value="${(item.fileName)!}"<#if isAdd == "false"> readonly</#if>></label>
<label>内容<br><textarea name="confingText" rows="15" cols="80">${(item.confingText)!}</textarea></label>
<button>保存</button> <a href="${ctx}/config/list">返回列表</a>
</form>
</@page>
