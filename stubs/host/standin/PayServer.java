/*
 * Stand-in for the 4399 pay server (m.recharge.example, pay-sdk.example, m.payhost.example; https only),
 * /pay/sdk_pay_notify.php?ac=...:
 * api/offapi create an order for the posted channel, money and subject (a mark already used is a
 * duplicate, 5006); offcall answers an order's status by its sign, and with mode=checkmark takes the
 * game's acknowledgement; verify checks the sign of a SignedRequest. Signs are read and written with
 * the project's own SignUtils. Orders stay unpaid unless a test's own call marks one paid.
 * /pay/m4399SecurityIab.apk is the secure payment module file for ApkDownloader (built by aapt from
 * stubs/host/standin/securepayment/AndroidManifest.xml).
 * Youbi: amount answers a uid's balance (set by a test's own call); exchange (m.payhost.example)
 * pays an order with youbi, refusing when the balance is short. Web channels get a pay page (ac=page)
 * whose return url (ac=display) answers the order's stat/order_stat; a console order has no game to
 * return to, so its return url carries error_togame_return_null.
 */
package standin;

import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayServer {
	/** An order made on this server, with the fields it was made with. */
	public static class Order {
		public final String id;
		public final Map<String, String> fields;
		public volatile boolean paid;
		public volatile boolean acknowledged;
		public volatile int queries;

		Order(String id, Map<String, String> fields) {
			this.id = id;
			this.fields = fields;
		}
	}

	interface Action {
		String answer(Map<String, String> fields);
	}

	/** What each `ac` does: one line per action. */
	private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
	static {
		ACTIONS.put("api", PayServer::createOrder);
		ACTIONS.put("offapi", PayServer::createOrder);
		ACTIONS.put("offcall", PayServer::offcall);
		ACTIONS.put("verify", PayServer::verify);
		ACTIONS.put("amount", PayServer::amount);
		ACTIONS.put("exchange", PayServer::exchange);
		ACTIONS.put("page", PayServer::page);
		ACTIONS.put("display", PayServer::display);
	}

	/** Whether the module file is on the server; a test may withdraw it. */
	public static volatile boolean moduleServed = true;

	private static final Map<String, Order> ORDERS = new HashMap<String, Order>();
	private static final Set<String> MARKS = new HashSet<String>();
	/** Channels paid on a web page */
	private static final Set<String> WEB_CHANNELS = new HashSet<String>(Arrays.asList("61", "221", "83"));
	private static final Map<String, Double> YOUBI = new HashMap<String, Double>();
	private static Order last;

	static void register(HttpServer http) {
		http.createContext("/pay/sdk_pay_notify.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> fields = StandinServer.fields(exchange);
				Action action = ACTIONS.get(fields.get("ac"));
				String answer = action == null ? null : action.answer(fields);
				if (answer == null) {
					StandinServer.reply(exchange, 404, "{\"error\":\"not found\"}");
				} else {
					StandinServer.reply(exchange, 200, answer);
				}
			}
		});
		http.createContext("/pay/m4399SecurityIab.apk", PayServer::module);
	}

	private static void module(HttpExchange exchange) throws IOException {
		InputStream in = moduleServed ? PayServer.class.getResourceAsStream("/m4399SecurityIab.apk") : null;
		if (in == null) {
			StandinServer.reply(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		byte[] apk = in.readAllBytes();
		in.close();
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, apk.length);
		exchange.getResponseBody().write(apk);
		exchange.close();
	}

	/** A test's own call: the order has been paid. */
	public static synchronized void markPaid(String orderId) {
		ORDERS.get(orderId).paid = true;
	}

	/** A test's own call: the youbi a user holds. */
	public static synchronized void setYoubi(String uid, double youbi) {
		YOUBI.put(uid, youbi);
	}

	public static synchronized double youbi(String uid) {
		return YOUBI.containsKey(uid) ? YOUBI.get(uid) : 0;
	}

	public static synchronized Order lastOrder() {
		return last;
	}

	private static synchronized String createOrder(Map<String, String> fields) {
		if (empty(fields.get("channel")) || empty(fields.get("money")) || empty(fields.get("subject"))) {
			return answer(4001, "缺少下单参数", "{}");
		}
		if (!MARKS.add(fields.get("mark"))) {
			return answer(5006, "订单重复", "{}");
		}
		last = new Order("4399" + System.nanoTime(), fields);
		ORDERS.put(last.id, last);
		String url = "https://m.recharge.example/pay/sdk_pay_notify.php?ac=page&order=" + last.id;
		return answer(200, "success", "{\"order\":\"" + last.id + "\""
				+ (WEB_CHANNELS.contains(fields.get("channel")) ? ",\"url\":\"" + url + "\"" : "") + "}");
	}

	private static synchronized String amount(Map<String, String> fields) {
		return answer(200, "success", String.format("{\"amount\":{\"u_avallable_amount\":\"%.2f\"}}",
				youbi(fields.get("uid"))));
	}

	private static synchronized String exchange(Map<String, String> fields) {
		String made = createOrder(fields);
		if (!made.startsWith("{\"code\":200")) {
			return made;
		}
		double money = Double.parseDouble(fields.get("money"));
		if (money > youbi(fields.get("uid"))) {
			return answer(200, "success", "{\"stat\":\"fail\",\"order_stat\":\"0\",\"order\":\"" + last.id
					+ "\",\"msg\":\"游币余额不足，兑换失败\"}");
		}
		YOUBI.put(fields.get("uid"), youbi(fields.get("uid")) - money);
		last.paid = true;
		return answer(200, "success", "{\"stat\":\"success\",\"order_stat\":\"1\",\"ordernum\":\"" + last.id + "\"}");
	}

	/** The pay page: its link returns to the return url with the order's state at that moment. */
	private static synchronized String page(Map<String, String> fields) {
		Order order = ORDERS.get(fields.get("order"));
		if (order == null) {
			return null;
		}
		String back = "https://m.recharge.example/pay/sdk_pay_notify.php?ac=display&order=" + order.id
				+ ("offapi".equals(order.fields.get("ac")) ? "&return=error_togame_return_null" : "")
				+ (order.paid ? "" : "&msg=" + StringUtils.URLEncode("未完成支付"));
		return "<html><body><p>" + order.fields.get("subject") + " " + order.fields.get("money")
				+ "元</p><a href=\"" + back + "\">返回</a></body></html>";
	}

	private static synchronized String display(Map<String, String> fields) {
		Order order = ORDERS.get(fields.get("order"));
		if (order == null) {
			return null;
		}
		return "{\"stat\":\"success\",\"order_stat\":\"" + (order.paid ? "1\"}" : "0\",\"msg\":\"订单未支付\"}");
	}

	/** sign = SignUtils of "order|uid"; answers "order|uid|1" when paid, "…|0" when not. */
	private static synchronized String offcall(Map<String, String> fields) {
		String[] data;
		try {
			data = SignUtils.nativeDecode(fields.get("sign")).split("\\|", -1);
		} catch (RuntimeException e) {
			return "{\"stat\":\"fail\",\"msg\":\"bad sign\"}";
		}
		Order order = data.length == 2 ? ORDERS.get(data[0]) : null;
		if (order == null || !data[1].equals(String.valueOf(order.fields.get("uid")))) {
			return "{\"stat\":\"fail\",\"msg\":\"no such order\"}";
		}
		if ("checkmark".equals(fields.get("mode"))) {
			order.acknowledged = true;
		} else {
			order.queries++;
		}
		String sign = SignUtils.nativeEncode(new String[] { data[0], "|", data[1], "|", order.paid ? "1" : "0" });
		return "{\"stat\":\"success\",\"sign\":\"" + sign + "\"}";
	}

	private static String verify(Map<String, String> fields) {
		String sign = StringUtils.generateSign(fields.get("mark"), fields.get("extra"), fields.get("time"),
				fields.get("gamekey"));
		return sign.equals(fields.get("sign")) ? answer(200, "success", "{}") : answer(5007, "签名无效", "{}");
	}

	private static String answer(int code, String message, String result) {
		return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"result\":" + result + "}";
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
