/*
 * Small working replacement for the statistics server, which can't be had here. It listens on
 * loopback, accepts the app's statistics uploads (form-encoded POSTs to /statistics) and prints
 * each one. Run: java stubs/server/StatisticsServer.java [port]   (default 8917, the port of
 * statistics_url in src/main/res/xml/payid.xml). Not compiled into the app.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class StatisticsServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8917;
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/statistics", exchange -> {
			int status = 200;
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
			} else {
				try (InputStream in = exchange.getRequestBody()) {
					String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					System.out.println("statistics " + parse(body));
				}
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		System.out.println("statistics server on http://127.0.0.1:" + port + "/statistics");
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> record = new TreeMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				record.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return record;
	}
}
