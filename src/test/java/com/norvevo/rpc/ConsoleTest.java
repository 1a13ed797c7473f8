/*
 * Abstract base for the console integration tests. It loads the Spring context from
 * spring-context.xml as a web application and builds a fresh MockMvc before each test. The helpers
 * add name-value pairs as request parameters, run the request, and return the body either as text
 * or as a Jackson tree. gateway targets the service endpoint with MethodCode and ParamType json
 * already set.
 */
package com.norvevo.rpc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * The whole console as web.xml and spring-context.xml join it, on an in-memory database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring-context.xml")
public abstract class ConsoleTest {

	@Autowired
	protected WebApplicationContext context;
	protected MockMvc mvc;
	private final ObjectMapper mapper = new ObjectMapper();

	@Before
	public void setUpMvc() {
		// The UTF-8 filter with force set to true applies UTF-8 to both requests and responses, so
		// Chinese parameters and messages survive into the assertions.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilter(new CharacterEncodingFilter("UTF-8", true)).build();
	}

	/** The body of a request with the given name, value pairs. */
	protected String call(MockHttpServletRequestBuilder request, String... params) throws Exception {
		// params alternate name and value. An odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException; for example, id alone fails.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// getContentAsString decodes with the response encoding, which the filter set to UTF-8.
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	protected JsonNode getJson(String url, String... params) throws Exception {
		// Throws a Jackson parse exception when the body is not JSON, such as the plain-text 无
		// answers, so those replies are read with call instead.
		return mapper.readTree(call(get(url), params));
	}

	protected JsonNode postJson(String url, String... params) throws Exception {
		return mapper.readTree(call(post(url), params));
	}

	/** A gateway call with request parameters, answered as JSON. */
	protected JsonNode gateway(String methodCode, String... params) throws Exception {
		// Caller params are added after the preset two. A repeated name such as MethodCode adds a
		// second value rather than replacing the first.
		return mapper.readTree(call(get("/rpc/service/doService").param("MethodCode", methodCode).param("ParamType", "json"), params));
	}
}
