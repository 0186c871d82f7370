/*
 * Stand-in for the outside ad server, for tests and tries on this machine only; it is not the real server.
 *   GET /ad?key=K&width=W         the next of K's ads, in turn, as JSON; 204 and no ad for a key that it doesn't know
 *   GET /click?key=K&site=S&ad=A  records the click
 *   GET /files/NAME               NAME from the folder that it is given
 * The data file has one ad a line, tab-separated: key, id, site id, display time (s), landing page path, text.
 * Start: java stubs/AdServer.java PORT stubs/ads.txt FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
	/** What it was asked, in order: "ad KEY", "click KEY SITE AD" */
	public final List<String> a = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, List<String[]>> b = new HashMap<>();
	private final Map<String, Integer> c = new HashMap<>();
	public final HttpServer d;

	public AdServer(int port, String data, final String folder) throws IOException {
		for (String line : Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length == 6) {
				b.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			}
		}
		d = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		d.createContext("/ad", ex -> {
			String key = e(ex).getOrDefault("key", "");
			h("ad " + key);
			List<String[]> ads = b.get(key);
			if (ads == null) {
				f(ex, 204, new byte[0]);
				return;
			}
			String[] ad;
			synchronized (c) {
				int n = c.getOrDefault(key, 0);
				c.put(key, n + 1);
				ad = ads.get(n % ads.size());
			}
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ad[4];
			f(ex, 200, ("{\"id\":" + ad[1] + ",\"siteId\":" + ad[2] + ",\"time\":" + ad[3] + ",\"url\":\"" + g(url) + "\",\"text\":\"" + g(ad[5]) + "\"}").getBytes(StandardCharsets.UTF_8));
		});
		d.createContext("/click", ex -> {
			Map<String, String> q = e(ex);
			h("click " + q.get("key") + " " + q.get("site") + " " + q.get("ad"));
			f(ex, 200, new byte[0]);
		});
		d.createContext("/files/", ex -> {
			Path file = Paths.get(folder, ex.getRequestURI().getPath().substring("/files/".length()));
			if (Files.isRegularFile(file)) {
				f(ex, 200, Files.readAllBytes(file));
			} else {
				f(ex, 404, new byte[0]);
			}
		});
		d.start();
	}

	private void h(String request) {
		a.add(request);
		System.out.println(request);
	}

	private static Map<String, String> e(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void f(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String g(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public static void main(String[] args) throws IOException {
		new AdServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("ad server stand-in on 127.0.0.1:" + args[0]);
	}
}
