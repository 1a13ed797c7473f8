/*
 * Turns a ResultEntity into wire text, either as Jackson JSON or as XML built by walking the same
 * Jackson tree. Both outputs share one ObjectMapper on a single static instance, so XML element
 * names and values match the JSON property names and values.
 */
package com.norvevo.rpc.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvevo.api.vo.ResultEntity;

import java.util.Iterator;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

/**
 * 把接口结果写成 JSON 或 XML（&lt;response&gt;&lt;result/&gt;&lt;message/&gt;&lt;entity/&gt;&lt;/response&gt;，列表项为 item）
 */
public class JsonEntityParese {

	private static final JsonEntityParese instance = new JsonEntityParese();
	/**
	 * Shared by both outputs and never reconfigured after construction, which is what lets one
	 * ObjectMapper serve concurrent callers.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	public static JsonEntityParese instance() {
		return instance;
	}

	public String beanToJson(ResultEntity entity) throws JsonProcessingException {
		return mapper.writeValueAsString(entity);
	}

	public String toXml(ResultEntity entity) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// valueToTree yields the field tree that JSON output would show, so each XML element is
		// named after a JSON property.
		writeNode(sb, "response", mapper.valueToTree(entity));
		return sb.toString();
	}

	/**
	 * Recursive. Arrays become repeated item elements, objects get one child element per field in
	 * tree order, and scalars become escaped text. A null node yields an empty element; for
	 * example, a null message gives <message></message>.
	 */
	private void writeNode(StringBuilder sb, String name, JsonNode node) {
		sb.append('<').append(name).append('>');
		if (node.isArray()) {
			for (JsonNode item : node) {
				writeNode(sb, "item", item);
			}
		} else if (node.isObject()) {
			for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> field = it.next();
				writeNode(sb, field.getKey(), field.getValue());
			}
		} else if (!node.isNull()) {
			// HTML escaping turns markup characters such as < and & into entities, so field text
			// cannot close or open elements.
			sb.append(HtmlUtils.htmlEscape(node.asText(), "UTF-8"));
		}
		sb.append("</").append(name).append('>');
	}
}
