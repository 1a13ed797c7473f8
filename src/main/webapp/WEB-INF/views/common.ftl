<#-- 各页面共用：页头、提示信息、列表加载与提交 -->
<#macro page title>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title}</title>
<style>table{border-collapse:collapse}th,td{border:1px solid #999;padding:2px 6px}label{display:block;margin:4px 0}</style>
<script>
var ctx = '${ctx!}', page = 1;
function esc(v) {
	return v == null ? '' : String(v).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}
function showMsg(m) {
	document.getElementById('msg').textContent = m.msg;
	if (window.dataUrl) load();
}
function post(url, data) {
	fetch(ctx + url, {method: 'POST', body: new URLSearchParams(data)}).then(function (r) { return r.json(); }).then(showMsg);
}
function submitForm(form) {
	post(form.getAttribute('action'), new FormData(form));
	return false;
}
function link(text, js) {
	return '<a href="#" onclick="' + esc(js) + ';return false">' + text + '</a> ';
}
function load(p) {
	page = p || page;
	var filter = document.getElementById('filter');
	var q = new URLSearchParams(filter ? new FormData(filter) : undefined);
	q.set('page', page);
	q.set('rows', 10);
	fetch(ctx + dataUrl + '?' + q).then(function (r) { return r.json(); }).then(function (d) {
		var html = '<tr>' + columns.map(function (c) { return '<th>' + c + '</th>'; }).join('') + '<th>操作</th></tr>';
		d.rows.forEach(function (row) {
			html += '<tr>' + columns.map(function (c) { return '<td>' + esc(row[c]) + '</td>'; }).join('') + '<td>' + actions(row) + '</td></tr>';
		});
		document.getElementById('rows').innerHTML = html;
		document.getElementById('pager').innerHTML = '共 ' + d.total + ' 条，第 ' + page + ' 页 '
			+ (page > 1 ? link('上一页', 'load(' + (page - 1) + ')') : '') + (page * 10 < d.total ? link('下一页', 'load(' + (page + 1) + ')') : '');
	});
}
</script>
</head>
<body<#if dataUrl??> onload="load(1)"</#if>>
<p><a href="${ctx!}/rpc/index">首页</a></p>
<h3>${title}</h3>
<p id="msg"></p>
<#nested>
</body>
</html>
</#macro>

<#-- 列表页：过滤条件、表格与分页 -->
<#macro list title>
<@page title=title>
<#nested>
<table id="rows"></table>
<p id="pager"></p>
</@page>
</#macro>
