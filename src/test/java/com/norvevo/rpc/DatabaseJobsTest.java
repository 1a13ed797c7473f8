/*
 * Integration tests for the register, config and data source consoles against the in-memory
 * database. Each test saves records through the save actions, then checks list paging and filters,
 * the cached copy shown by viewCache, and deletion. Replies carry flag T on success, F on a
 * refused request and H when a delete has no id. Cache state is also read and edited directly
 * through LoadCacheFactory.
 */
package com.norvevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.manager.InterfaceRegisterManager;
import com.norvevo.rpc.service.impl.helper.CacheTactics;

import java.util.List;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class DatabaseJobsTest extends ConsoleTest {

	/**
	 * The CacheTactics bean, used to reload the register cache without going through the console.
	 */
	@Autowired
	private CacheTactics interfaceRegisterCacheTactics;
	@Autowired
	private DataSource dataSource;
	@Autowired
	private InterfaceRegisterManager interfaceRegisterManager;

	/**
	 * Builds save parameters for a socket-type register at localhost. An empty registerId asks for
	 * a new record; an existing one turns the save into an edit.
	 */
	private String[] register(String registerId, String beanId, String beanName, String flag, String port) {
		return new String[] { "registerId", registerId, "beanId", beanId, "beanName", beanName, "flag", flag, "callType", "socket",
				"methodName", "m", "address", "localhost", "port", port };
	}

	private String registerId(String beanId) throws Exception {
		// Finds the generated id by listing on beanId and taking the first row's registerId.
		return getJson("/protocol/list!data.action", "beanId", beanId).get("rows").get(0).get("registerId").asText();
	}

	@Test
	public void interfaceRegistryAddsEditsListsAndDeletes() throws Exception {
		// Two registers whose names both contain 订单: regA enabled with flag 1, regB disabled with
		// flag 0.
		assertEquals("T", postJson("/protocol/save.action", register("", "regA", "订单服务", "1", "7001")).get("flag").asText());
		assertEquals("T", postJson("/protocol/save.action", register("", "regB", "订单查询服务", "0", "7002")).get("flag").asText());
		// A second save with the same beanId and no id is refused with the duplicate message.
		JsonNode twice = postJson("/protocol/save.action", register("", "regA", "订单服务", "1", "7001"));
		assertEquals("F", twice.get("flag").asText());
		assertEquals("[regA]已存在不能重得添加", twice.get("msg").asText());

		// The name filter is a contains match, so both registers match and total is 2. Page 2 at
		// one row per page holds only the second, regB.
		JsonNode like = getJson("/protocol/list!data.action", "beanName", "订单", "rows", "1", "page", "2");
		assertEquals(2, like.get("total").asInt());
		assertEquals(1, like.get("rows").size());
		assertEquals("regB", like.get("rows").get(0).get("beanId").asText());
		// Adding flag 0 narrows the same search to the one disabled register.
		assertEquals(1, getJson("/protocol/list!data.action", "beanName", "订单", "flag", "0").get("total").asInt());

		String id = registerId("regA");
		// The enabled register is cached and can be viewed by type register with its beanId and
		// registerId.
		JsonNode cached = getJson("/viewCache", "type", "register", "id", "regA", "registerId", id);
		assertEquals("订单服务", cached.get("beanName").asText());
		// Saving with the existing id changes the cached name as well as the stored row.
		assertEquals("T", postJson("/protocol/save.action", register(id, "regA", "订单服务二", "1", "7001")).get("flag").asText());
		assertEquals("订单服务二", getJson("/viewCache", "type", "register", "id", "regA", "registerId", id).get("beanName").asText());

		// Deleting through the manager with isDelete false is a logical delete: the row stays and
		// its flag becomes 0.
		ParamsVo<InterfaceRegister> logical = new ParamsVo<InterfaceRegister>();
		logical.setInfoId(id);
		logical.setParams("isDelete", "false");
		assertTrue(interfaceRegisterManager.deleteInfo(logical));
		assertEquals("0", getJson("/protocol/list!data.action", "beanId", "regA").get("rows").get(0).get("flag").asText());
		// A real delete succeeds once and fails the second time because the row is gone. With no
		// id at all it answers H.
		assertEquals("T", postJson("/protocol/del.action", "id", id).get("flag").asText());
		assertEquals("F", postJson("/protocol/del.action", "id", id).get("flag").asText());
		assertEquals("H", postJson("/protocol/del.action").get("flag").asText());
		// After deletion the cache holds nothing for the key, which viewCache reports as the plain
		// text 无.
		assertEquals("无", call(get("/viewCache"), "type", "register", "id", "regA", "registerId", id));
	}

	@Test
	public void cacheReloadKeepsOnlyEnabledRegisters() throws Exception {
		// One enabled and one disabled register, with both cache keys then removed so that only a
		// reload can refill them.
		postJson("/protocol/save.action", register("", "regOn", "on", "1", "7003"));
		postJson("/protocol/save.action", register("", "regOff", "off", "0", "7004"));
		LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject("interfaceRegister_regOn");
		LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject("interfaceRegister_regOff");

		// The cache action reloads enabled registers only: interfaceRegister_regOn holds a
		// one-item list and regOff stays absent.
		assertEquals("T", getJson("/protocol/cache.action").get("flag").asText());
		assertEquals(1, ((List<?>) LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("interfaceRegister_regOn")).size());
		assertNull(LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("interfaceRegister_regOff"));

		LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject("interfaceRegister_regOn");
		// Calling init on the CacheTactics bean refills the removed key in the same way.
		interfaceRegisterCacheTactics.init();
		assertFalse(((List<?>) LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("interfaceRegister_regOn")).isEmpty());
	}

	@Test
	public void configFilesAreSavedListedCachedAndDeleted() throws Exception {
		// isAdd true creates and an empty fileName is refused. isAdd false edits an existing file
		// and fails for one that does not exist.
		assertEquals("T", postJson("/config/save.action", "isAdd", "true", "fileName", "cfgA.properties", "confingText", "a=1\nb=2").get("flag").asText());
		assertEquals("T", postJson("/config/save.action", "isAdd", "true", "fileName", "cfgB.txt", "confingText", "text").get("flag").asText());
		assertEquals("F", postJson("/config/save.action", "isAdd", "true", "fileName", "").get("flag").asText());
		assertEquals("T", postJson("/config/save.action", "isAdd", "false", "fileName", "cfgA.properties", "confingText", "a=3").get("flag").asText());
		assertEquals("F", postJson("/config/save.action", "isAdd", "false", "fileName", "cfgMissing").get("flag").asText());

		// Listing by fileName shows one row with the edited text a=3.
		JsonNode list = getJson("/config/list!data.action", "fileName", "cfgA.properties");
		assertEquals(1, list.get("total").asInt());
		assertEquals("a=3", list.get("rows").get(0).get("confingText").asText());
		// The cached form of a .properties file is parsed into keys, so a reads 3.
		assertEquals("3", getJson("/viewCache", "type", "config", "id", "cfgA.properties").get("a").asText());

		// After cfgB.txt is removed from the cache, loadCache restores it. A .txt file is cached
		// as its raw text and answered as-is.
		LoadCacheFactory.getInstance().getCacheManager("").removeCacheObject("cfgB.txt");
		assertEquals("T", getJson("/config/loadCache").get("flag").asText());
		assertEquals("text", call(get("/viewCache"), "type", "config", "id", "cfgB.txt"));

		// Delete needs an id (H without one) and also clears the cached copy.
		assertEquals("H", postJson("/config/del.action").get("flag").asText());
		assertEquals("T", postJson("/config/del.action", "id", "cfgB.txt").get("flag").asText());
		assertEquals("无", call(get("/viewCache"), "type", "config", "id", "cfgB.txt"));
	}

	@Test
	public void datasourcesAreSavedFilteredAndDeleted() throws Exception {
		// dsB is saved without a dataName and later edited with isAdd false to add one.
		assertEquals("T", postJson("/source/save.action", "sysEname", "dsA", "dataName", "甲", "databaseType", "h2").get("flag").asText());
		assertEquals("T", postJson("/source/save.action", "sysEname", "dsB", "databaseType", "pg").get("flag").asText());
		// A repeated sysEname is refused with the already-exists message, and an empty one with F.
		JsonNode twice = postJson("/source/save.action", "sysEname", "dsA");
		assertEquals("已存在dsA系统数据源", twice.get("msg").asText());
		assertEquals("F", postJson("/source/save.action", "sysEname", "").get("flag").asText());
		assertEquals("T", postJson("/source/save.action", "isAdd", "false", "sysEname", "dsB", "dataName", "乙", "databaseType", "pg").get("flag").asText());

		// Filtering by databaseType pg returns dsB alone, showing its edited name.
		JsonNode byType = getJson("/source/list!data.action", "databaseType", "pg");
		assertEquals(1, byType.get("total").asInt());
		assertEquals("乙", byType.get("rows").get(0).get("dataName").asText());
		assertEquals(1, getJson("/source/list!data.action", "sysEname", "dsA").get("total").asInt());
		// viewCache with type datasource returns the cached bean as JSON.
		assertEquals("甲", getJson("/viewCache", "type", "datasource", "id", "dsA").get("dataName").asText());

		// dsA2 begins with dsA, so the key-list check below shows that deleting dsA leaves the
		// dsA2 entry whole.
		postJson("/source/save.action", "sysEname", "dsA2");
		assertEquals("T", postJson("/source/del.action", "id", "dsA").get("flag").asText());
		assertTrue(call(get("/viewCache"), "id", "rpc_datasource_keys").contains(",dsA2"));
		assertEquals("无", call(get("/viewCache"), "type", "datasource", "id", "dsA"));
		assertTrue(getJson("/source/list!data.action", "sysEname", "dsA").get("rows").isEmpty());
	}

	@Test
	public void configRowWithNullNumberListsOpensAndDeletes() throws Exception {
		// Inserts directly through JDBC without an update time, so that column is null in the row.
		new JdbcTemplate(dataSource).update("insert into system_config (file_name, confing_text) values (?, ?)", "cfgNull.properties", "k=v");
		JsonNode row = getJson("/config/list!data.action", "fileName", "cfgNull.properties").get("rows").get(0);
		// The null number lists as 0. The edit page for this id still renders its text, and the
		// row can still be deleted.
		assertEquals(0, row.get("updateTime").asLong());
		assertTrue(call(get("/config/save"), "id", "cfgNull.properties").contains("k=v"));
		assertEquals("T", postJson("/config/del.action", "id", "cfgNull.properties").get("flag").asText());
	}
}
