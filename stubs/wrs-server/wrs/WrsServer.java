/*
 * Stand-in for the web reputation server, which can't be had here. It answers the rating queries
 * that stubs/tmms-jni builds, GET /rating?host=...&path=...&port=..., with
 * "type=<n>&score=<n>&risk=<n>" from its ratings file, for that host and path or for the host
 * alone, and with 404 where the file has no rating. Each line of the file is
 * "host[/path] type score risk"; '#' starts a comment.
 *
 * Run: java stubs/wrs-server/wrs/WrsServer.java stubs/wrs-server/ratings.txt 18391
 */
package wrs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WrsServer {

	/**
	 * Serves the ratings of file on the loopback port until the server is stopped.
	 */
	public static HttpServer start(Path file, int port) throws IOException {
		Map<String, String> ratings = new HashMap<>();
		for (String line : Files.readAllLines(file)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 4 && !fields[0].startsWith("#")) {
				ratings.put(fields[0].toLowerCase(Locale.ROOT),
						"type=" + fields[1] + "&score=" + fields[2] + "&risk=" + fields[3]);
			}
		}

		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rating", exchange -> {
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int eq = param.indexOf('=');
				if (eq > 0) {
					query.put(param.substring(0, eq),
							URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String host = query.getOrDefault("host", "").toLowerCase(Locale.ROOT);
			String answer = ratings.get(host + query.getOrDefault("path", ""));
			if (answer == null) {
				answer = ratings.get(host);
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Reputation server stand-in on 127.0.0.1:" + args[1]);
	}
}
