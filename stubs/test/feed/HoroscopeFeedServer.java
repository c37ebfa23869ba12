package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the horoscope feed server, which can't be had here. Serves on loopback
 * GET /horo/day-en/<sign> (the day's English text) and GET /horo/day/<sign> (the day's nine
 * French sections joined by "@@"), from horoscopes.txt beside it with the day's date put in;
 * an unknown sign gets 404. Point the app at it with -Dhoroscope.feed.url=<baseUrl()>.
 */
public class HoroscopeFeedServer {

	private final Map<String, String> texts = new HashMap<String, String>();
	private final HttpServer server;

	public HoroscopeFeedServer(int port) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				HoroscopeFeedServer.class.getResourceAsStream("horoscopes.txt"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null; ) {
			String[] parts = line.split(" ", 3);
			if (parts.length == 3 && !line.startsWith("#")) {
				texts.put(parts[0] + "/" + parts[1], parts[2]);
			}
		}
		reader.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/horo/", this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// /horo/day-en/aries -> "en/aries", /horo/day/belier -> "fr/belier"
		String[] path = exchange.getRequestURI().getPath().split("/");
		String text = null;
		if (path.length == 4 && ("day-en".equals(path[2]) || "day".equals(path[2]))) {
			text = texts.get(("day-en".equals(path[2]) ? "en" : "fr") + "/" + path[3]);
		}
		byte[] body = (text == null ? "Not found" : text.replace("{date}", new SimpleDateFormat("dd/MM/yyyy").format(new Date())))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(text == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public HoroscopeFeedServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/horo/day";
	}

	public static void main(String[] args) throws IOException {
		HoroscopeFeedServer feed = new HoroscopeFeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		System.out.println("Horoscope feed on " + feed.baseUrl());
	}
}
