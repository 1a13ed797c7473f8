/*
 * Console tests for the task switch and the cache endpoints, run through MockMvc from ConsoleTest.
 * They check the T and F flags in JSON replies, the missing-parameter message when no id is sent,
 * and that an absent cache key answers the plain text 无.
 */
package com.norvevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.rpc.service.impl.helper.CacheTactics;

import org.junit.Test;

public class BaseJobsTest extends ConsoleTest {

	@Test
	public void openTaskSwitchesTheSocketCheckOn() throws Exception {
		// Forces a known off state first and resets it at the end, because the switch is static
		// and shared with the other tests.
		CacheTactics.setIsOpenTask(false);
		JsonNode msg = getJson("/openTask", "isOpen", "true");
		assertEquals("T", msg.get("flag").asText());
		assertTrue(CacheTactics.isIsOpenTask());
		CacheTactics.setIsOpenTask(false);
	}

	@Test
	public void delCacheNeedsAnIdAndRemovesTheKey() throws Exception {
		JsonNode missing = getJson("/delCache");
		assertEquals("F", missing.get("flag").asText());
		assertEquals("缺少必要参数！", missing.get("msg").asText());

		// Seeds the cache directly, then deletes through the endpoint and confirms the key is
		// gone.
		LoadCacheFactory.getInstance().getCacheManager("").createCacheObject("K", "value");
		assertEquals("T", getJson("/delCache", "id", "K").get("flag").asText());
		assertNull(LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("K"));
	}

	@Test
	public void viewCacheOfAnAbsentKeyAnswersNone() throws Exception {
		assertEquals("无", call(get("/viewCache"), "id", "absent"));
	}
}
