/*
 * Answers suggestion requests on a free loopback port with the entries of a fixed word list that
 * start with the trimmed, lowercased qu value, whereas the public suggestion service draws
 * completions from its own data; start() routes the JVM's plain HTTP through it by setting the
 * proxy properties.
 */
package suggest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the search-suggestion server that Util/suggest/plugin/GoogleSuggestPlugin asks
 * (http://google.com/complete/search?output=toolbar&oe=utf8&hl=..&qu=QUERY), which can't be
 * reached here. It runs on loopback and answers with the words of its list that start with the
 * query, in the XML form the plugin parses: {@code <toplevel><CompleteSuggestion><suggestion
 * data="..."/></CompleteSuggestion>...</toplevel>}. {@link #start()} points the JVM's standard
 * http.proxyHost / http.proxyPort at it, so the plugin's own connection reaches it unchanged.
 */
public class SuggestServer {

	static final String[] WORDS = {
		"android", "android studio", "apple", "apple pie", "banana", "bookmark", "browser",
		"browser history", "java", "java tutorial", "javascript", "maven", "robolectric",
		"weather", "weather tomorrow", "web search", "wikipedia"
	};

	private final HttpServer server;

	private SuggestServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on a free loopback port and sends plain HTTP through it. */
	public static SuggestServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/complete/search", exchange -> {
			byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return new SuggestServer(server);
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The suggestion XML for a raw query string: the words that start with its "qu" value. */
	static String answer(String rawQuery) {
		String query = "";
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.startsWith("qu=")) {
					query = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
				}
			}
		}
		String q = query.trim().toLowerCase(Locale.ROOT);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
		if (!q.isEmpty()) {
			for (String word : WORDS) {
				if (word.startsWith(q)) {
					xml.append("<CompleteSuggestion><suggestion data=\"")
						.append(word.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
						.append("\"/></CompleteSuggestion>");
				}
			}
		}
		return xml.append("</toplevel>").toString();
	}
}
