<#include "/common.ftl">
<#assign dataUrl = "/config/list!data.action">
<@list title="配置文件">
<script>
var dataUrl = '${dataUrl}', columns = ['fileName', 'updateTime'];
function actions(row) {
	var id = encodeURIComponent(row.fileName);
	return '<a href="' + ctx + '/config/save?id=' + id + '">修改</a> '
		+ '<a href="' + ctx + '/viewCache?type=config&id=' + id + '">缓存</a> '
		+ link('删除', "post('/config/del.action', {id: '" + esc(row.fileName) + "'})");
}
</script>
<form id="filter" onsubmit="load(1);return false">
文件名 <input name="fileName"> <button>查询</button> <a href="${ctx}/config/save">新增</a>
<a href="#" onclick="fetch(ctx + '/config/loadCache').then(function (r) { return r.json(); }).then(showMsg);return false">重新加载缓存</a>
</form>
</@list>
