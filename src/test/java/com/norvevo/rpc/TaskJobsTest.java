/*
 * Drives the scheduled-task screens and the taskTimerAction gateway with a task that appends one
 * line per run, so runs are counted by the output file's growth. Tasks are kept in
 * target/tasks.xml unless the system property read.file.database is "database"; then they are kept
 * in t_task_timer. The ScheduledExecutor singleton outlives each test. setUp therefore stops and
 * clears its tasks, and tearDown stops them and clears both properties. Without that, a task left
 * running would keep appending during later tests.
 */
package com.norvevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.service.RpcScheduledPool;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.tools.OsUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

public class TaskJobsTest extends ConsoleTest {

	/**
	 * AppendLineTask writes to the file named by task.out, which setUp points at a fresh temp file
	 * for each test.
	 */
	private static final String TASK = "com.norvevo.task.AppendLineTask";
	@Autowired
	private javax.sql.DataSource dataSource;
	@Autowired
	private RpcScheduledPool rpcScheduledPool;
	private File runs;

	@Before
	public void setUp() throws Exception {
		runs = File.createTempFile("task-runs", ".txt");
		System.setProperty("task.out", runs.getPath());
		// Tasks are stopped before the list is cleared, so none is left scheduled without an
		// entry.
		ScheduledExecutor.newInstance().stopTasks();
		ScheduledExecutor.newInstance().getTasks().clear();
	}

	@After
	public void tearDown() {
		ScheduledExecutor.newInstance().stopTasks();
		System.clearProperty("read.file.database");
		System.clearProperty("task.out");
	}

	/**
	 * Each run adds one line, so this is the number of runs since setUp.
	 */
	private long runCount() throws Exception {
		return Files.readAllLines(runs.toPath()).size();
	}

	/** Whether the task runs again within its interval of one second. */
	private boolean stillRuns() throws Exception {
		long before = runCount();
		// 1600 ms is longer than the one-second interval, so a started task adds at least one
		// line. A stopped task adds none, which lets the same check confirm a stop.
		Thread.sleep(1600);
		return runCount() > before;
	}

	private JsonNode saveTask(String... params) throws Exception {
		return postJson("/task/saveTask.action", params);
	}

	@Test
	public void fileTasksAreSavedStartedStoppedAndDeleted() throws Exception {
		// Only the first task is saved with taskStatus 1, which the list reports as openStart.
		// Keys are zero-padded counts given in order: 001, then 002.
		assertEquals("T", saveTask("className", TASK, "second", "1", "taskStatus", "1").get("flag").asText());
		assertEquals("T", saveTask("className", TASK, "second", "1", "description", "第二").get("flag").asText());
		JsonNode list = getJson("/task/list!data.action");
		assertEquals(2, list.get("total").asInt());
		assertEquals("001", list.get("rows").get(0).get("taskKey").asText());
		assertEquals("002", list.get("rows").get(1).get("taskKey").asText());
		assertTrue(list.get("rows").get(0).get("openStart").asBoolean());
		assertTrue(stillRuns());

		// A started task refuses both edit and delete until it is stopped.
		assertEquals("任务已开启不能修改", saveTask("taskKey", "001", "className", TASK, "second", "2").get("msg").asText());
		assertEquals("任务已开启不能删除", postJson("/task/del.action", "key", "001").get("msg").asText());
		assertEquals("T", postJson("/task/stop.action", "key", "001").get("flag").asText());
		assertFalse(stillRuns());
		assertEquals("T", saveTask("taskKey", "001", "className", TASK, "second", "1", "description", "改").get("flag").asText());
		assertTrue(call(get("/task/save"), "key", "001").contains("value=\"改\""));

		// Without a key, start and stop act on the stored tasks together.
		postJson("/task/start.action");
		assertTrue(stillRuns());
		postJson("/task/stop.action");
		assertFalse(stillRuns());
		assertEquals("T", postJson("/task/del.action", "key", "002").get("flag").asText());
		assertEquals(1, ScheduledExecutor.newInstance().getTasks().size());
		// The edited description must also reach target/tasks.xml.
		assertTrue(new String(Files.readAllBytes(new File("target/tasks.xml").toPath()), "UTF-8").contains("<description>改</description>"));

		// The expected 003 matches keys taken one above the highest present. With 001 left, the
		// save gets 002; deleting 001 leaves 002; the next save gets 003, the second row.
		saveTask("className", TASK);
		postJson("/task/del.action", "key", "001");
		saveTask("className", TASK);
		assertEquals("003", getJson("/task/list!data.action").get("rows").get(1).get("taskKey").asText());
	}

	@Test
	public void databaseTasksRunOnlyOnTheirOwnServer() throws Exception {
		// Switches the task store to the database; tearDown clears it.
		System.setProperty("read.file.database", "database");
		String ip = OsUtils.getLocalIp();
		assertEquals("T", saveTask("className", TASK, "second", "1", "sysName", "dbSys", "serverIp", ip).get("flag").asText());
		assertEquals("T", saveTask("className", TASK, "second", "1", "sysName", "dbSys", "serverIp", "elsewhere").get("flag").asText());
		// The table may keep rows from other tests, so the total is only bounded below. A page
		// size of 1 must still return a single row.
		JsonNode page = getJson("/task/list!data.action", "page", "1", "rows", "1");
		assertTrue(page.get("total").asInt() >= 2);
		assertEquals(1, page.get("rows").size());
		String local = null;
		String remote = null;
		// Rows for dbSys are told apart by serverIp: the one matching this machine is local, the
		// other is remote.
		for (JsonNode row : getJson("/task/list!data.action", "page", "1", "rows", "100").get("rows")) {
			if ("dbSys".equals(row.get("sysName").asText())) {
				if (ip.equals(row.get("serverIp").asText())) {
					local = row.get("taskKey").asText();
				} else {
					remote = row.get("taskKey").asText();
				}
			}
		}
		// In database mode, a task on another server cannot be started, and start or stop without
		// a key is refused.
		assertEquals("不能操作此任务！", postJson("/task/start.action", "key", remote).get("msg").asText());
		assertEquals("暂不支持此项操作！", postJson("/task/start.action").get("msg").asText());
		assertEquals("暂不支持此项操作！", postJson("/task/stop.action").get("msg").asText());
		assertEquals("T", postJson("/task/start.action", "key", local).get("flag").asText());
		assertTrue(stillRuns());
		assertEquals("任务已开启不能修改", saveTask("taskKey", local, "className", TASK).get("msg").asText());
		assertEquals("任务已开启不能删除", postJson("/task/del.action", "key", local).get("msg").asText());
		postJson("/task/stop.action", "key", local);
		assertFalse(stillRuns());
		assertEquals("T", saveTask("taskKey", local, "className", TASK, "second", "5", "description", "库").get("flag").asText());
		assertTrue(call(get("/task/save"), "key", local).contains("value=\"库\""));
		postJson("/task/del.action", "key", local);
		// A key with a quote that matches no row still yields flag T.
		assertEquals("T", postJson("/task/del.action", "key", "no'key").get("flag").asText());
		// Confirms through the table itself that the local task's row is gone.
		assertEquals(0, new JdbcTemplate(dataSource).queryForObject("select count(*) from t_task_timer where task_key = ?", Integer.class, local).intValue());
	}

	@Test
	public void theFirstScheduledRunLoadsTheTaskTable() throws Exception {
		System.setProperty("read.file.database", "database");
		new JdbcTemplate(dataSource).update("insert into t_task_timer (task_key, class_name, second, sys_name, server_ip) values (?, ?, ?, ?, ?)",
				"loaded", TASK, 7, "s", "ip");
		// Forces the pool's static flags to the state of a first scheduled run. The check then
		// expects the inserted row, with its second of 7, to be in the executor's cache.
		ReflectionTestUtils.setField(RpcScheduledPool.class, "RpcInitConfigMark", true);
		ReflectionTestUtils.setField(RpcScheduledPool.class, "INIT_MARK", false);
		ReflectionTestUtils.setField(RpcScheduledPool.class, "RpcScheduledPoolMark", true);
		rpcScheduledPool.checkSocketRegisters();
		TaskEntity task = (TaskEntity) ScheduledExecutor.newInstance().getCache().getCacheObjectByKey("loaded");
		assertNotNull(task);
		assertEquals(7, task.getSecond());
	}

	@Test
	public void taskTimerActionKeepsDatabaseTasksThroughTheGateway() throws Exception {
		// The gateway's save returns the new key as its entity. The quote in sysName is carried
		// through to the list and delete calls below.
		String key = gateway("taskTimerAction", "method", "save", "className", TASK, "sysName", "gw'Sys", "serverIp", "gwIp", "second", "3").get("entity").asText();
		// A save without className is refused with this message.
		assertEquals("任务名称不能空", gateway("taskTimerAction", "method", "save").get("message").asText());
		assertEquals("修改成功", gateway("taskTimerAction", "method", "save", "taskKey", key, "className", TASK, "description", "网关's").get("message").asText());
		assertEquals("网关's", gateway("taskTimerAction", "method", "info", "taskKey", key).get("entity").get("description").asText());
		// Info on an unknown key still reports a successful query.
		assertEquals("查询成功", gateway("taskTimerAction", "method", "info", "taskKey", "no'key").get("message").asText());
		// With pageSize, the entity is a page holding pageObjects; without it, the entity is a
		// plain array.
		JsonNode paged = gateway("taskTimerAction", "method", "list", "sysName", "gw'Sys", "pageSize", "10");
		assertEquals(key, paged.get("entity").get("pageObjects").get(0).get("taskKey").asText());
		assertEquals(key, gateway("taskTimerAction", "method", "list", "sysName", "gw'Sys").get("entity").get(0).get("taskKey").asText());

		gateway("taskTimerAction", "method", "startOrStop", "taskKey", key, "openStatus", "true");
		assertTrue(((TaskEntity) ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(key)).isOpenStart());
		// The task is dropped from the cache, so that loadCache for its sysName has to bring it
		// back.
		ScheduledExecutor.newInstance().getCache().removeCacheObject(key);
		assertEquals("true", gateway("taskTimerAction", "method", "loadCache", "sysName", "gw'Sys").get("entity").asText());
		assertNotNull(ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(key));

		// Delete needs both sysName and serverIp to match. Once deleted, a further delete finds
		// nothing.
		assertEquals("您无权删除此信息，请您确认操作", gateway("taskTimerAction", "method", "del", "taskKey", key, "sysName", "other", "serverIp", "gwIp").get("message").asText());
		assertEquals("删除成功", gateway("taskTimerAction", "method", "del", "taskKey", key, "sysName", "gw'Sys", "serverIp", "gwIp").get("message").asText());
		assertEquals("没有待删除的信息，请您确认操作", gateway("taskTimerAction", "method", "del", "taskKey", key).get("message").asText());
	}
}
