<#include "/common.ftl">
<#assign dataUrl = "/source/list!data.action">
<@list title="数据源">
<script>
var dataUrl = '${dataUrl}', columns = ['sysEname', 'dataName', 'databaseType'];
function actions(row) {
	var id = encodeURIComponent(row.sysEname);
	return '<a href="' + ctx + '/source/save?id=' + id + '">修改</a> '
		+ '<a href="' + ctx + '/viewCache?type=datasource&id=' + id + '">缓存</a> '
		+ link('删除', "post('/source/del.action', {id: '" + esc(row.sysEname) + "'})");
}
</script>
<form id="filter" onsubmit="load(1);return false">
系统标识 <input name="sysEname"> 数据库类型 <input name="databaseType"> <button>查询</button> <a href="${ctx}/source/save">新增</a>
</form>
</@list>
