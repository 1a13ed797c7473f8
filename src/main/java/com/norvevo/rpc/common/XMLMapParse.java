/*
 * Parses a request XML string with the JDK DOM parser. It copies the direct child elements of the
 * first head element and the first body element into caller-supplied maps, keyed by element name,
 * with text content as the value. Any parse failure surfaces as an IllegalArgumentException that
 * carries the parser message and the cause.
 */
package com.norvevo.rpc.common;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析请求报文 &lt;request&gt;&lt;head&gt;…&lt;/head&gt;&lt;body&gt;…&lt;/body&gt;&lt;/request&gt;
 */
public class XMLMapParse {

	private static final XMLMapParse instance = new XMLMapParse();

	public static XMLMapParse instance() {
		return instance;
	}

	/** head 与 body 的子元素按 元素名 → 文本 放入两个 map */
	public void xmlGetData(String xml, Map<String, Object> headMap, Map<String, Object> bodyMap) {
		try {
			// trim removes surrounding whitespace so that text ahead of an XML declaration does
			// not fail the parse.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml.trim())));
			putChildren(doc.getElementsByTagName("head"), headMap);
			putChildren(doc.getElementsByTagName("body"), bodyMap);
		} catch (Exception e) {
			throw new IllegalArgumentException("报文格式错误：" + e.getMessage(), e);
		}
	}

	private void putChildren(NodeList parents, Map<String, Object> map) {
		if (parents.getLength() == 0) {
			return;
		}
		// Only the first matching parent counts, and only its direct Element children. Text nodes
		// such as indentation are skipped, a repeated child name keeps the last value, and nested
		// children are flattened into one string by getTextContent.
		NodeList children = parents.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				map.put(node.getNodeName(), node.getTextContent());
			}
		}
	}
}
