/*
 * Stand-in for the game data server that com.wz.senddata.cj.Manager posts to (senddata.example):
 * redeem codes, lottery draws and contact info. Replies are the JSON arrays the game parses;
 * a request that lacks a field it needs gets an error object instead.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameDataServer {
	/** Redeem codes and the item each gives; a code is good once. */
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
	private static final Set<String> USED = new HashSet<String>();
	private static final Random RANDOM = new Random();

	static {
		CODES.put("4353453", 5);
		CODES.put("FXQ2016", 3);
		CODES.put("FXQVIP88", 15);
	}

	static void register(HttpServer http) {
		http.createContext("/cj/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> fields = StandinServer.fields(exchange);
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/cj/redeem")) {
					StandinServer.reply(exchange, 200, redeem(fields.get("code")));
				} else if (path.equals("/cj/lottery")) {
					StandinServer.reply(exchange, 200, "[{\"result\":1},{\"level\":" + (1 + RANDOM.nextInt(5)) + "}]");
				} else if (path.equals("/cj/info")) {
					StandinServer.reply(exchange, 200, info(fields.get("phone")));
				} else {
					StandinServer.reply(exchange, 404, "{\"error\":\"not found\"}");
				}
			}
		});
	}

	private static synchronized String redeem(String code) {
		if (code == null || code.isEmpty()) {
			return "{\"error\":\"no code\"}";
		}
		Integer item = CODES.get(code);
		if (item == null || !USED.add(code)) {
			item = 0;
		}
		return "[{\"codeID\":" + item + "}]";
	}

	private static String info(String phone) {
		if (phone == null || phone.isEmpty()) {
			return "{\"error\":\"no phone\"}";
		}
		return "[{\"result\":" + (phone.matches("1[3-9]\\d{9}") ? 1 : 0) + "}]";
	}

}
