<#include "/common.ftl">
<#assign dataUrl = "/protocol/list!data.action">
<@list title="接口注册">
<script>
var dataUrl = '${dataUrl}', columns = ['beanId', 'beanName', 'methodName', 'callType', 'address', 'port', 'flag'];
function actions(row) {
	return '<a href="' + ctx + '/protocol/save?id=' + row.registerId + '">修改</a> '
		+ '<a href="' + ctx + '/viewCache?type=register&id=' + encodeURIComponent(row.beanId) + '&registerId=' + row.registerId + '">缓存</a> '
		+ link('删除', "post('/protocol/del.action', {id: '" + row.registerId + "'})");
}
</script>
<form id="filter" onsubmit="load(1);return false">
beanId <input name="beanId"> 名称 <input name="beanName">
启用 <select name="flag"><option value="">全部</option><option value="1">是</option><option value="0">否</option></select>
<button>查询</button> <a href="${ctx}/protocol/save">新增</a>
<a href="#" onclick="fetch(ctx + '/protocol/cache.action').then(function (r) { return r.json(); }).then(showMsg);return false">重新加载缓存</a>
</form>
</@list>
