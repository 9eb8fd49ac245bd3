// Replacement for the wallpaper server, for running and testing the app here: JDK only, on
// 127.0.0.1:8080, every reply built from a data folder (ads.properties and one folder a category).
// Run: java stubs/server/WallServer.java stubs/walls
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WallServer {

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]));
		System.out.println("WallServer on http://127.0.0.1:8080/walltone/ serving " + args[0]);
	}

	public static HttpServer start(Path dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/walltone/", exchange -> {
			try {
				handle(dir, exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void handle(Path dir, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/walltone/".length());
		String query = exchange.getRequestURI().getQuery();
		String arg = query == null ? "" : query.substring(query.indexOf('=') + 1);
		if (path.equals("getAds")) {
			Properties ads = new Properties();
			try (Reader in = Files.newBufferedReader(dir.resolve("ads.properties"))) {
				ads.load(in);
			}
			String key = ads.getProperty(arg);
			json(exchange, key == null ? null : "{\"aId\":" + quote(arg) + ",\"adkey\":" + quote(key) + "}");
		} else if (path.equals("getCategoryInfo")) {
			List<String> items = new ArrayList<>();
			for (Path cate : list(dir, Files::isDirectory)) {
				String code = cate.getFileName().toString();
				String name = new String(Files.readAllBytes(cate.resolve("name.txt")), StandardCharsets.UTF_8).trim();
				items.add("{\"code\":" + quote(code) + ",\"cName\":" + quote(name) + ",\"cPath\":" + quote("/" + code + "/icon.png") + "}");
			}
			json(exchange, "[" + String.join(",", items) + "]");
		} else if (path.equals("GetCategoryImages")) {
			Path cate = dir.resolve(arg);
			if (arg.isEmpty() || !Files.isDirectory(cate)) {
				json(exchange, null);
				return;
			}
			List<String> items = new ArrayList<>();
			for (Path wall : list(cate, p -> isWallpaper(p.getFileName().toString()))) {
				items.add("{\"wPath\":" + quote("walltone/" + arg + "/" + wall.getFileName()) + "}");
			}
			json(exchange, "[" + String.join(",", items) + "]");
		} else {
			Path file = dir.resolve(path);
			boolean found = Files.isRegularFile(file);
			send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(file) : new byte[0]);
		}
	}

	private static boolean isWallpaper(String name) {
		return name.endsWith(".png") && !name.endsWith("_s.png") && !name.equals("icon.png");
	}

	private static List<Path> list(Path dir, java.util.function.Predicate<Path> filter) throws IOException {
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(filter).sorted().collect(Collectors.toList());
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void json(HttpExchange exchange, String body) throws IOException {
		send(exchange, body == null ? 404 : 200, "application/json; charset=utf-8",
				body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
