<#include "/common.ftl">
<@page title="定时任务">
<form action="/task/saveTask.action" method="post" onsubmit="return submitForm(this)">
<input type="hidden" name="taskKey" value="${(item.taskKey)!}">
<label>类名 <input name="className" value="${(item.className)!}" size="50"></label>
<label>方法（为空时为 run） <input name="methodName" value="${(item.methodName)!}"></label>
<label>任务类型 <input name="taskType" value="${(item.taskType)!}"></label>
<label>间隔类型 <input name="intervalType" value="${item.intervalType?c}">（1 为小时级）</label>
<label>间隔 <input name="hour" value="${item.hour?c}" size="3"> 时 <input name="minute" value="${item.minute?c}" size="3"> 分
<input name="second" value="${item.second?c}" size="3"> 秒</label>
<label>开始时间 <input name="startTime" value="${item.startTime?c}"> 结束时间 <input name="endTime" value="${item.endTime?c}"></label>
<label>状态 <input name="taskStatus" value="${item.taskStatus?c}">（1 保存后立即开始）</label>
<label>系统名称 <input name="sysName" value="${(item.sysName)!}"></label>
<label>服务器地址 <input name="serverIp" value="${(item.serverIp)!}"></label>
<label>说明 <input name="description" value="${(item.description)!}" size="50"></label>
<button>保存</button> <a href="${ctx}/task/list">返回列表</a>
</form>
</@page>
