/*
 * Stand-in for the remote service provider that the console's dubboService plug-in reaches over a
 * socket register. It is not the real provider: it listens on the given port, reads each request
 * (<request><head><BeanId/><MethodCode/></head><body>…</body></request>) to its end and answers an
 * XML result computed from it:
 *   echo - the body's entries, sorted, as "name=value;…"
 *   add  - the sum of the body's numeric values
 *   anything else - result false, "unknown method".
 * Run: java stubs/RpcProviderStub.java PORT
 */
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RpcProviderStub {

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("RpcProviderStub listening on " + args[0]);
			while (true) {
				try (Socket socket = server.accept()) {
					byte[] request = socket.getInputStream().readAllBytes();
					if (request.length == 0) {
						continue; // a connection check that sent nothing
					}
					OutputStream out = socket.getOutputStream();
					out.write(answer(request).getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (Exception e) {
					System.out.println("request failed: " + e);
				}
			}
		}
	}

	static String answer(byte[] request) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request));
			String method = doc.getElementsByTagName("MethodCode").item(0).getTextContent();
			String beanId = doc.getElementsByTagName("BeanId").item(0).getTextContent();
			Map<String, String> body = new TreeMap<>();
			NodeList children = doc.getElementsByTagName("body").item(0).getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node instanceof Element) {
					body.put(node.getNodeName(), node.getTextContent());
				}
			}
			System.out.println(beanId + "." + method + " " + body);
			if ("echo".equals(method)) {
				StringBuilder sb = new StringBuilder();
				body.forEach((k, v) -> sb.append(k).append('=').append(v).append(';'));
				return result("true", beanId + "." + method, sb.toString());
			}
			if ("add".equals(method)) {
				double sum = 0;
				for (String value : body.values()) {
					try {
						sum += Double.parseDouble(value);
					} catch (NumberFormatException e) {
						// not a number: left out of the sum
					}
				}
				return result("true", beanId + "." + method, String.valueOf(sum));
			}
			return result("false", "unknown method " + method, "");
		} catch (Exception e) {
			return result("false", "bad request: " + e.getMessage(), "");
		}
	}

	static String result(String result, String message, String entity) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + result + "</result><message>"
				+ escape(message) + "</message><entity>" + escape(entity) + "</entity></response>";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
