/*
 * Checks that each console screen renders with its model filled in. It first stores a protocol
 * register, a config file and a data source through the save actions. It then requests every page
 * and looks for HTML fragments that appear only when the model carries that stored data.
 */
package com.norvevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ScreensTest extends ConsoleTest {

	/**
	 * Fails with the URL as the message on a non-200 status. Fails with the whole page when any
	 * fragment is missing, so the report shows what was actually rendered.
	 */
	private void assertPage(String url, String... expected) throws Exception {
		MockHttpServletResponse response = mvc.perform(get(url)).andReturn().getResponse();
		assertEquals(url, 200, response.getStatus());
		String html = response.getContentAsString();
		for (String text : expected) {
			assertTrue(url + " lacks " + text + ":\n" + html, html.contains(text));
		}
	}

	@Test
	public void everyPageRendersWithItsModel() throws Exception {
		postJson("/protocol/save.action", "beanId", "screenReg", "beanName", "页面", "callType", "socket", "port", "1");
		// The register id is generated on save, so it is read back from the first list row for
		// this beanId; the edit-page check needs it.
		String id = getJson("/protocol/list!data.action", "beanId", "screenReg").get("rows").get(0).get("registerId").asText();
		postJson("/config/save.action", "isAdd", "true", "fileName", "screen.txt", "confingText", "内容");
		postJson("/source/save.action", "sysEname", "screenDs", "dataName", "页面库");

		assertPage("/rpc/index", "RPC系统管理控制台", "admin", "/protocol/list", "/cacheKeys");
		assertPage("/cacheKeys", "screen.txt", "/delCache");
		assertPage("/protocol/list", "/protocol/list!data.action", "/protocol/del.action");
		assertPage("/protocol/save", "name=\"beanId\" value=\"\"");
		assertPage("/protocol/save?id=" + id, "value=\"screenReg\"", "value=\"" + id + "\"");
		assertPage("/config/list", "/config/list!data.action");
		assertPage("/config/save", "name=\"isAdd\" value=\"true\"");
		// The stored config text must come back inside the textarea, and isAdd must switch to
		// false for an existing file.
		assertPage("/config/save?id=screen.txt", "name=\"isAdd\" value=\"false\"", ">内容</textarea>");
		assertPage("/task/list", "/task/list!data.action", "/task/start.action");
		assertPage("/task/save", "/task/saveTask.action", "name=\"second\" value=\"0\"");
		assertPage("/rpc/monitoring", "/rpc/list!data.action", "serverAddr");
		assertPage("/source/list", "/source/list!data.action", "databaseType");
		assertPage("/source/save", "name=\"isAdd\" value=\"true\"");
		assertPage("/source/save?id=screenDs", "value=\"页面库\"", "readonly");
	}
}
