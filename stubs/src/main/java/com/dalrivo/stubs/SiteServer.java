/*
 * Runs on the JDK's built-in HttpServer and answers every request, a rejected report included,
 * with status 200. A token is removed by the first report that names it, whether or not the cookie
 * matches, so each consent page allows one report, and the Cookie header must be exactly that one
 * cookie.
 */
package com.dalrivo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's web site (string actvity_about_official_url) on 127.0.0.1, for the
 * diagnosis report: GET "diagnose" answers the consent page and a CSRF cookie; multipart POST
 * "doDiagnose" keeps the report when its csrf_test_name part matches the cookie, answering
 * {"errno", "errmsg"}. Reports are kept in memory (reports()).
 */
public final class SiteServer {
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer server;
	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	public SiteServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/diagnose", exchange -> diagnose(exchange));
		server.createContext("/doDiagnose", exchange -> doDiagnose(exchange));
		server.start();
	}

	public List<Map<String, String>> reports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	private void diagnose(HttpExchange exchange) throws IOException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		exchange.getResponseHeaders().add("Set-Cookie", "csrf_cookie_name=" + token + "; path=/");
		answer(exchange, "text/html", "<html><body><p>The report holds your phone's model, system version, "
				+ "processor, device id, the apps you installed and the newest log of the app.</p></body></html>");
	}

	private void doDiagnose(HttpExchange exchange) throws IOException {
		Map<String, String> parts = parts(exchange);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String token = parts.get("csrf_test_name");
		if (token == null || !tokens.remove(token) || !("csrf_cookie_name=" + token).equals(cookie)) {
			answer(exchange, "application/json", "{\"errno\":\"1\",\"errmsg\":\"The form has expired\"}");
			return;
		}
		reports.add(parts);
		answer(exchange, "application/json", "{\"errno\":\"0\",\"errmsg\":\"Report received\"}");
	}

	/** The parts of a multipart/form-data body, by name. */
	private static Map<String, String> parts(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		String body = new String(read(exchange.getRequestBody()), LATIN1);
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			parts.put(name.group(1), part.substring(end + 4, part.length() - 2));
		}
		return parts;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
