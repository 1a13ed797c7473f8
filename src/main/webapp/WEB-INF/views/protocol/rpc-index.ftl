<#include "/common.ftl">
<@page title=title>
<p>当前用户：${userName}</p>
<ul>
<li><a href="${ctx}/protocol/list">接口注册</a>（<a href="${ctx}/protocol/save">新增</a>）</li>
<li><a href="${ctx}/config/list">配置文件</a>（<a href="${ctx}/config/save">新增</a>）</li>
<li><a href="${ctx}/source/list">数据源</a>（<a href="${ctx}/source/save">新增</a>）</li>
<li><a href="${ctx}/task/list">定时任务</a>（<a href="${ctx}/task/save">新增</a>）</li>
<li><a href="${ctx}/rpc/monitoring">调用监控</a></li>
<li><a href="${ctx}/cacheKeys">缓存</a></li>
<li><a href="#" onclick="fetch(ctx + '/openTask?isOpen=true').then(function (r) { return r.json(); }).then(showMsg);return false">开启接口通讯检测</a></li>
</ul>
</@page>
