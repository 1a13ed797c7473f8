<#include "/common.ftl">
<#assign dataUrl = "/task/list!data.action">
<@list title="定时任务">
<script>
var dataUrl = '${dataUrl}', columns = ['taskKey', 'className', 'methodName', 'hour', 'minute', 'second', 'description', 'sysName', 'serverIp', 'openStart'];
function actions(row) {
	var key = encodeURIComponent(row.taskKey);
	return '<a href="' + ctx + '/task/save?key=' + key + '">修改</a> '
		+ link('开始', "post('/task/start.action', {key: '" + esc(row.taskKey) + "'})")
		+ link('停止', "post('/task/stop.action', {key: '" + esc(row.taskKey) + "'})")
		+ link('删除', "post('/task/del.action', {key: '" + esc(row.taskKey) + "'})");
}
</script>
<p><a href="${ctx}/task/save">新增</a> <a href="#" onclick="post('/task/start.action', {});return false">全部开始</a>
<a href="#" onclick="post('/task/stop.action', {});return false">全部停止</a></p>
</@list>
