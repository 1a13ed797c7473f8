/*
 * Integration tests for the gateway endpoint /rpc/service/doService and the services behind it, on
 * the in-memory database. They cover XML, JSON and JSONP answers, dispatch to other ApiService
 * beans, and the config, datasource and protocol actions. They also cover table copying, call
 * logging, a socket call to a local provider and the scheduled socket check. Several checks poll
 * or join threads because logging and the remote provider run on other threads.
 */
package com.norvevo.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.common.XMLMapParse;
import com.norvevo.rpc.service.RpcScheduledPool;
import com.norvevo.rpc.service.impl.helper.CacheTactics;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.SingletonBeanRegistry;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

public class GatewayTest extends ConsoleTest {

	/**
	 * Pool bean whose socket check runCheck drives directly.
	 */
	@Autowired
	private RpcScheduledPool rpcScheduledPool;
	@Autowired
	private javax.sql.DataSource dataSource;

	/**
	 * Builds a request envelope with head BeanId rpcService and the given MethodCode, and inserts
	 * the body elements unchanged.
	 */
	private String xml(String methodCode, String body) {
		return "<request><head><BeanId>rpcService</BeanId><MethodCode>" + methodCode + "</MethodCode></head><body>" + body + "</body></request>";
	}

	@Test
	public void answersInItsThreeRequestFormsAndThreeAnswerForms() throws Exception {
		// Seeds a data source for the list queries below.
		postJson("/source/save.action", "sysEname", "gwSource", "databaseType", "gw");
		String body = "<method>list</method><sysEname>gwSource</sysEname>";

		// An envelope sent as the raw POST body is answered in XML: the declaration comes first,
		// and result and message appear as adjacent elements, as the assertion requires.
		String answer = mvc.perform(post("/rpc/service/doService").content(xml("datasourceAction", body))).andReturn().getResponse().getContentAsString();
		assertTrue(answer, answer.startsWith("<?xml") && answer.contains("<result>true</result><message>查询成功</message>")
				&& answer.contains("<sysEname>gwSource</sysEname>"));

		// The same envelope in the params parameter with ParamType json is answered in JSON, where
		// a list puts its rows under entity.pageObjects.
		JsonNode json = getJson("/rpc/service/doService", "params", xml("datasourceAction", body), "ParamType", "json");
		assertEquals("gw", json.get("entity").get("pageObjects").get(0).get("databaseType").asText());

		// Plain parameters plus callback give JSONP, with the JSON wrapped as show(...).
		String jsonp = call(get("/rpc/service/doService"), "MethodCode", "datasourceAction", "method", "list", "sysEname", "gwSource", "callback", "show");
		assertTrue(jsonp, jsonp.startsWith("show({") && jsonp.contains("gwSource"));

		// An unknown MethodCode still gets a JSON answer, with a not-found message naming the
		// method.
		assertEquals("方法[nothing]没有找到", gateway("nothing").get("message").asText());
	}

	@Test
	public void aBeanIdThatNamesAnotherApiServiceReachesIt() throws Exception {
		// BeanId can name any ApiService bean. This one echoes back the method key it receives.
		ApiService other = vo -> {
			ResultEntity entity = new ResultEntity();
			entity.setResult("true");
			entity.setMessage("other:" + vo.getMethodKey());
			return entity;
		};
		((SingletonBeanRegistry) context.getAutowireCapableBeanFactory()).registerSingleton("otherService", other);
		// Registered as a singleton after startup, it is reached by its bean name otherService,
		// and ping arrives as the method key.
		assertEquals("other:ping", gateway("ping", "BeanId", "otherService").get("message").asText());
	}

	@Test
	public void configActionListsSavesCopiesAndReloads() throws Exception {
		// The first save of a name creates the file and the second save of the same name edits it,
		// each with its own message.
		assertEquals("保存成功", gateway("configAction", "method", "save", "fileName", "gwA.properties", "confingText", "k=v").get("message").asText());
		assertEquals("修改成功", gateway("configAction", "method", "save", "fileName", "gwA.properties", "confingText", "k=w").get("message").asText());
		// A save without fileName fails with result false. Its message is the same text the
		// datasource action uses for a missing name.
		JsonNode noName = gateway("configAction", "method", "save");
		assertEquals("数据源名称不能空", noName.get("message").asText());
		assertEquals("false", noName.get("result").asText());
		assertEquals("k=w", gateway("configAction", "method", "info", "fileName", "gwA.properties").get("entity").get("confingText").asText());
		// copy answers the new name as its entity. Copying onto an existing name, or from a file
		// that does not exist, answers an error message instead.
		assertEquals("gwB.properties", gateway("configAction", "method", "copy", "fileName", "gwA.properties", "newFileName", "gwB.properties").get("entity").asText());
		assertEquals("同名文件已存在", gateway("configAction", "method", "copy", "fileName", "gwA.properties", "newFileName", "gwB.properties").get("message").asText());
		assertEquals("缺少参数或信息不存在", gateway("configAction", "method", "copy", "fileName", "gwNone", "newFileName", "gwC").get("message").asText());
		// The count is checked as at least 2 because other tests share this database and may leave
		// config rows behind. rows 100 keeps both files on one page.
		assertTrue(gateway("configAction", "method", "list", "rows", "100").get("entity").get("count").asInt() >= 2);
		// loadCache answers the text true as its entity.
		assertEquals("true", gateway("configAction", "method", "loadCache").get("entity").asText());
	}

	@Test
	public void datasourceActionSavesShowsAndReloads() throws Exception {
		// The same create-then-edit sequence, where the edit supplies only dataName.
		assertEquals("保存成功", gateway("datasourceAction", "method", "save", "sysEname", "gwDs", "databaseType", "h2").get("message").asText());
		assertEquals("修改成功", gateway("datasourceAction", "method", "save", "sysEname", "gwDs", "dataName", "网关库").get("message").asText());
		JsonNode noName = gateway("datasourceAction", "method", "save");
		assertEquals("数据源名称不能空", noName.get("message").asText());
		assertEquals("false", noName.get("result").asText());
		assertEquals("网关库", gateway("datasourceAction", "method", "info", "sysEname", "gwDs").get("entity").get("dataName").asText());
		// count is the total of the filtered list: 1 for a unique sysEname.
		assertEquals(1, gateway("datasourceAction", "method", "list", "sysEname", "gwDs").get("entity").get("count").asInt());
		assertEquals("true", gateway("datasourceAction", "method", "loadCache").get("entity").asText());
	}

	@Test
	public void protocolActionAndTheRegisterPluginsKeepTheRegistry() throws Exception {
		// Name-value pairs; index 3 holds the beanName value, which the edit below replaces.
		String[] reg = { "beanId", "gwReg", "beanName", "网关", "methodName", "m", "callType", "socket", "address", "localhost", "port", "7101", "flag", "1" };
		// A save without registerId creates a record and answers the new id as its entity.
		String id = gateway("protocolAction", concat(reg, "method", "save")).get("entity").asText();
		assertEquals("[gwReg]已存在不能重得添加", gateway("protocolAction", concat(reg, "method", "save")).get("message").asText());
		String[] edit = reg.clone();
		edit[3] = "网关二";
		// Passing that id turns the save into an edit.
		assertEquals("修改成功", gateway("protocolAction", concat(edit, "method", "save", "registerId", id)).get("message").asText());
		assertEquals("网关二", gateway("protocolAction", "method", "info", "registerId", id).get("entity").get("beanName").asText());
		assertEquals(1, gateway("protocolAction", "method", "list", "beanId", "gwReg", "flag", "1").get("entity").get("count").asInt());
		assertEquals("true", gateway("protocolAction", "method", "loadCache").get("entity").asText());

		// interfaceRegisterSave adds a register that lists with flag 0, although no flag was sent.
		assertEquals("接口信息添加成功", gateway("interfaceRegisterSave", "beanId", "gwSaved", "callType", "http", "port", "80").get("entity").asText());
		assertEquals("0", getJson("/protocol/list!data.action", "beanId", "gwSaved").get("rows").get(0).get("flag").asText());
		// interfaceRegisters answers the registers, including the one just added.
		JsonNode all = gateway("interfaceRegisters");
		assertEquals("true", all.get("result").asText());
		assertTrue(all.get("entity").toString().contains("gwSaved"));
	}

	/**
	 * Joins two parameter arrays. Name-value pairing is kept when both arrays have an even length.
	 */
	private String[] concat(String[] first, String... more) {
		String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	@Test
	public void dynamicDatabaseCopiesRowsAndEmptiesTheSource() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("create table gw_source (id int, name varchar(20))");
		jdbc.execute("create table gw_target (id int, name varchar(20))");
		// Three source rows with ids 1, 2 and 3.
		jdbc.batchUpdate("insert into gw_source values (?, ?)", java.util.Arrays.asList(new Object[] { 1, "a" }, new Object[] { 2, "b" }, new Object[] { 3, "c" }));

		// The condition and id > 1 copies only ids 2 and 3. Without isDelete, the source keeps its
		// 3 rows.
		assertEquals("true", gateway("dynamicDatabase", "sourceTableName", "gw_source", "targetTableName", "gw_target", "condition", "and id > 1").get("result").asText());
		assertEquals(2, jdbc.queryForObject("select count(*) from gw_target", Integer.class).intValue());
		assertEquals(3, jdbc.queryForObject("select count(*) from gw_source", Integer.class).intValue());

		// isDelete true with no condition copies all 3 rows, giving a target count of 2 + 3 = 5,
		// and then empties the source.
		gateway("dynamicDatabase", "sourceTableName", "gw_source", "targetTableName", "gw_target", "isDelete", "true");
		assertEquals(5, jdbc.queryForObject("select count(*) from gw_target", Integer.class).intValue());
		assertEquals(0, jdbc.queryForObject("select count(*) from gw_source", Integer.class).intValue());

		// Without targetTableName the call fails with the required-parameters message.
		JsonNode missing = gateway("dynamicDatabase", "sourceTableName", "gw_source");
		assertEquals("false", missing.get("result").asText());
		assertEquals("接口必要参数请正确填写", missing.get("message").asText());
	}

	@Test
	public void saveRpcReqLogWritesAMonitoringRow() throws Exception {
		// Two log calls for one bean. Only the first sends a request source and a client IP.
		gateway("saveRpcReqLog", "beanId", "gwLog", "methodKey", "query", "requestSources", "web", "Client-IP", "10.0.0.9");
		gateway("saveRpcReqLog", "beanId", "gwLog", "methodKey", "other");
		// Logging is asynchronous, so the test waits until both rows are listed.
		JsonNode rows = waitForMonitoring("gwLog", 2);
		assertEquals(1, getJson("/rpc/list!data.action", "beanId", "gwLog", "methodKey", "query").get("total").asInt());
		JsonNode row = getJson("/rpc/list!data.action", "beanId", "gwLog", "methodKey", "query").get("rows").get(0);
		// requestSources is stored as monitoring1, and the stored serverAddr then works as a list
		// filter.
		assertEquals("web", row.get("monitoring1").asText());
		assertEquals(1, getJson("/rpc/list!data.action", "serverAddr", row.get("serverAddr").asText(), "beanId", "gwLog").get("total").asInt());
		assertEquals(2, rows.get("total").asInt());
	}

	/**
	 * Polls the list up to 50 times, 100 ms apart, for about 5 s in all. It returns the last reply
	 * even when fewer rows were found, so the caller's count assertion reports the shortfall.
	 */
	private JsonNode waitForMonitoring(String beanId, int count) throws Exception {
		JsonNode rows = null;
		for (int i = 0; i < 50; i++) {
			rows = getJson("/rpc/list!data.action", "beanId", beanId);
			if (rows.get("total").asInt() >= count) {
				break;
			}
			Thread.sleep(100);
		}
		return rows;
	}

	@Test
	public void dubboServiceCallsTheRemoteProviderOverASocketRegister() throws Exception {
		// Port 0 picks a free port, and the provider listens only for this block.
		try (ServerSocket provider = new ServerSocket(0)) {
			Map<String, Object> head = new HashMap<String, Object>();
			Map<String, Object> body = new HashMap<String, Object>();
			// readAllBytes returns only at end of stream, so the provider answers once the sending
			// side has finished. It parses the request with XMLMapParse and replies with answer
			// followed by the body field a.
			Thread thread = new Thread(() -> {
				try (Socket socket = provider.accept()) {
					XMLMapParse.instance().xmlGetData(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8), head, body);
					OutputStream out = socket.getOutputStream();
					out.write(("answer " + body.get("a")).getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// A failure ends the provider thread, and the assertions below then find no
					// answer.
					throw new IllegalStateException(e);
				}
			});
			thread.start();
			// Registers the provider under gwRemote as an enabled socket register with method sum.
			gateway("protocolAction", "method", "save", "beanId", "gwRemote", "methodName", "sum", "callType", "socket",
					"address", "localhost", "port", String.valueOf(provider.getLocalPort()), "flag", "1");

			// The body's BeanId and MethodCode choose the register and the method; a is passed
			// along as a request field.
			String request = xml("dubboService", "<BeanId>gwRemote</BeanId><MethodCode>sum</MethodCode><a>张三</a>");
			JsonNode json = getJson("/rpc/service/doService", "params", request, "ParamType", "json");
			// Waits up to 5 s so that the provider has filled the head and body maps before they
			// are read.
			thread.join(5000);
			assertEquals("answer 张三", json.get("entity").asText());
			// The provider's request head carries the target's BeanId and MethodCode, not
			// rpcService.
			assertEquals("gwRemote", head.get("BeanId"));
			assertEquals("sum", head.get("MethodCode"));
			JsonNode row = waitForMonitoring("gwRemote", 1).get("rows").get(0);
			assertEquals("sum", row.get("methodKey").asText());
			// The logged server address ends with the provider's host and port.
			assertTrue(row.get("serverAddr").asText(), row.get("serverAddr").asText().endsWith("localhost:" + provider.getLocalPort()));
		}
		// With the provider closed and gwNobody never registered, the call answers result false.
		JsonNode none = getJson("/rpc/service/doService", "params", xml("dubboService", "<BeanId>gwNobody</BeanId><MethodCode>x</MethodCode>"), "ParamType", "json");
		assertEquals("false", none.get("result").asText());
	}

	@Test
	public void theScheduledSocketCheckSwitchesRegistersOffAndOn() throws Exception {
		// Reserves a free port and releases it at once, so nothing listens on it during the first
		// check.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Two enabled registers on the same port, which has no listener.
		gateway("protocolAction", "method", "save", "beanId", "gwCheck", "methodName", "m", "callType", "socket",
				"address", "localhost", "port", String.valueOf(port), "flag", "1");
		gateway("protocolAction", "method", "save", "beanId", "gwCheck2", "methodName", "m", "callType", "socket",
				"address", "localhost", "port", String.valueOf(port), "flag", "1");
		// The check acts only while the task switch is on. The finally block turns it off again
		// for the other tests.
		getJson("/openTask", "isOpen", "true");
		try {
			// The first check finds the port closed, so gwCheck drops to flag 0 and leaves the
			// cache.
			runCheck();
			assertEquals("0", getJson("/protocol/list!data.action", "beanId", "gwCheck").get("rows").get(0).get("flag").asText());
			assertNull(context.getBean(CacheTactics.class).selectInterfaceRegisterCache("gwCheck"));
			// A second check with a listener on the port switches both registers back to flag 1.
			try (ServerSocket listening = new ServerSocket(port)) {
				runCheck();
			}
			assertEquals("1", getJson("/protocol/list!data.action", "beanId", "gwCheck").get("rows").get(0).get("flag").asText());
			assertEquals("1", getJson("/protocol/list!data.action", "beanId", "gwCheck2").get("rows").get(0).get("flag").asText());
		} finally {
			CacheTactics.setIsOpenTask(false);
		}
	}

	private void runCheck() {
		// Sets the pool's two static marks to the values the direct call needs, whatever earlier
		// runs left in them.
		ReflectionTestUtils.setField(RpcScheduledPool.class, "INIT_MARK", false);
		ReflectionTestUtils.setField(RpcScheduledPool.class, "RpcScheduledPoolMark", true);
		rpcScheduledPool.checkSocketRegisters();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void servicePluginsForXmlSplitsHeadAndBody() throws Exception {
		// A raw ParamsVo, which is why the casts below are marked unchecked.
		ParamsVo vo = new ParamsVo();
		vo.setKey(xml("configAction", "<method>list</method>"));
		// The plugin reads the XML from the key and returns the head and body maps as the params
		// headMap and bodyMap.
		ParamsVo answer = (ParamsVo) ((PluginConnector) context.getBean("servicePluginsForXml")).execute(vo);
		assertEquals("configAction", ((Map<String, Object>) answer.getParams("headMap")).get("MethodCode"));
		assertEquals("list", ((Map<String, Object>) answer.getParams("bodyMap")).get("method"));
	}
}
