/*
 * Stand-in for the Microsoft Translator V2 HTTP service, which is gone. It answers
 * GET /V2/Http.svc/Translate?appId=..&text=..&from=..&to=.. on 127.0.0.1 as that service did, with
 * the translation in a serialized <string>, and does the translating with Apertium (Debian's
 * apertium and its language pairs). Any appId is taken; a missing field or a pair that Apertium
 * lacks answers 400 with a message. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings.
 */
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TranslatorServer {

	/** Starts the service on a free port of 127.0.0.1 and points this JVM's HTTP proxy settings at it. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/V2/Http.svc/Translate", TranslatorServer::translate);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void translate(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String text = query.get("text");
		String from = query.get("from");
		String to = query.get("to");
		if (text == null || from == null || from.isEmpty() || to == null || to.isEmpty()) {
			reply(exchange, 400, "text, from and to are required");
			return;
		}
		String mode = Locale.forLanguageTag(from).getISO3Language() + "-" + Locale.forLanguageTag(to).getISO3Language();
		Process apertium = new ProcessBuilder("apertium", "-u", mode).redirectErrorStream(true).start();
		try (OutputStream in = apertium.getOutputStream()) {
			in.write(text.getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(apertium.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (apertium.onExit().join().exitValue() != 0) {
			reply(exchange, 400, "No translation from " + from + " to " + to + ": " + out.split("\n")[0]);
			return;
		}
		String escaped = out.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		reply(exchange, 200, "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + escaped + "</string>");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/xml; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
