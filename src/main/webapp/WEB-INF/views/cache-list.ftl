<#include "/common.ftl">
<@page title="缓存">
<table>
<tr><th>缓存键</th><th>操作</th></tr>
<#list cacheKeys as key>
<tr><td>${key}</td><td><a href="${ctx}/viewCache?id=${key?url('UTF-8')}">查看</a>
<a href="#" onclick="post('/delCache', {id: '${key?js_string}'});this.closest('tr').remove();return false">删除</a></td></tr>
</#list>
</table>
</@page>
