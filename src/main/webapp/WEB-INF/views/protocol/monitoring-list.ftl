<#include "/common.ftl">
<#assign dataUrl = "/rpc/list!data.action">
<@list title="调用监控">
<script>
var dataUrl = '${dataUrl}', columns = ['beanId', 'methodKey', 'serverAddr', 'reqParams', 'monitoring1', 'startTime', 'stopTime'];
function actions(row) {
	return '';
}
</script>
<form id="filter" onsubmit="load(1);return false">
beanId <input name="beanId"> 方法 <input name="methodKey"> 服务地址 <input name="serverAddr"> <button>查询</button>
</form>
</@list>
