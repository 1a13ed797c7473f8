/*
 * Loads and saves the scheduled task list as an XML file whose path comes from the task.file
 * setting or a default. readXml turns each task element's direct child elements into a
 * name-to-text map and lets ClassToolsUtil copy it onto a new TaskEntity. writeXml does the
 * reverse through Spring's BeanWrapper, writing one child element per non-null writable property.
 * noZero is a separate helper for zero-padded counters.
 */
package com.norvevo.task.util;

import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.StrUtil;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 定时任务文件（配置项 task.file，默认 data/tasks.xml）的读写：&lt;tasks&gt;&lt;task&gt;&lt;属性名&gt;值…
 */
public class XmlReader {

	private static final XmlReader instance = new XmlReader();
	private Logger log = Logger.getLogger(getClass());

	public static XmlReader newInstance() {
		return instance;
	}

	private File getFile() {
		// A relative path resolves against the process working directory.
		return new File(StrUtil.doNull(SystemTools.getInstance().getValue("task.file"), "data/tasks.xml"));
	}

	public List<TaskEntity> readXml() {
		List<TaskEntity> list = new ArrayList<TaskEntity>();
		File file = getFile();
		if (!file.exists()) {
			// A missing file is not an error: an empty list is returned and nothing is logged.
			return list;
		}
		try {
			// Any exception below is logged, and the tasks added before it are still returned; a
			// file that fails to parse gives an empty list.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			// Finds task elements at any depth, in document order, not only directly under the
			// root.
			NodeList tasks = doc.getElementsByTagName("task");
			for (int i = 0; i < tasks.getLength(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				NodeList fields = tasks.item(i).getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					Node field = fields.item(j);
					if (field instanceof Element) {
						// A repeated child name keeps the last text. Values stay strings until the
						// bean wrapper converts them, and convert2Bean drops any value it cannot
						// convert.
						map.put(field.getNodeName(), field.getTextContent());
					}
				}
				list.add((TaskEntity) ClassToolsUtil.getInstance().convert2Bean(map, new TaskEntity()));
			}
		} catch (Exception e) {
			log.error("读取定时任务文件失败：" + file, e);
		}
		return list;
	}

	/** 保存任务列表到文件，运行状态 openStart 不保存 */
	public boolean writeXml(List<TaskEntity> tasks) {
		File file = getFile();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("tasks");
			doc.appendChild(root);
			for (TaskEntity task : tasks) {
				Element element = doc.createElement("task");
				root.appendChild(element);
				BeanWrapper wrapper = new BeanWrapperImpl(task);
				for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
					// Only properties that have a setter are written, so read-only ones such as
					// class are skipped. This keeps the file readable back through convert2Bean.
					Object value = wrapper.isWritableProperty(pd.getName()) ? wrapper.getPropertyValue(pd.getName()) : null;
					// Null values are omitted, so reading the file back leaves those properties at
					// their TaskEntity defaults.
					if (null != value && !"openStart".equals(pd.getName())) {
						Element field = doc.createElement(pd.getName());
						field.setTextContent(String.valueOf(value));
						element.appendChild(field);
					}
				}
			}
			// Creates missing parent directories, for example data for the default path, before
			// the transformer opens the file.
			if (null != file.getAbsoluteFile().getParentFile()) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The whole file is rewritten from the given list, so any task missing from the list
			// disappears from the file.
			transformer.transform(new DOMSource(doc), new StreamResult(file));
			return true;
		} catch (Exception e) {
			log.error("保存定时任务文件失败：" + file, e);
			return false;
		}
	}

	/** count 加 add 后左补零到 length 位，如 noZero("1", 3, "1") 为 "002" */
	public String noZero(String count, int length, String add) {
		// Both strings must parse as longs, or NumberFormatException propagates. The width is only
		// a minimum: noZero("999", 2, "1") gives 1000.
		long value = Long.parseLong(count) + Long.parseLong(add);
		return String.format("%0" + length + "d", value);
	}
}
