/*
 * The stand-in servers' host: one HTTPS server on port 443 of the address that the hosts file
 * (stubs/hosts, a loopback address of this machine) gives the server names, answering for every
 * server name the code uses (with the key made at build time, -Dstandin.keystore). Each stand-in
 * server registers its paths on it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandinServer {
	private static HttpsServer https;

	/** Starts the server once; later calls keep the running one. */
	public static synchronized void start() throws IOException {
		if (https != null) {
			return;
		}
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("m.payhost.example"), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		GameDataServer.register(https);
		PayServer.register(https);
		https.start();
	}

	private static SSLContext sslContext() throws IOException {
		try {
			char[] password = "standin".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("standin.keystore"));
			keys.load(in, password);
			in.close();
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
			https = null;
		}
	}

	/** The form fields of a request: its query and, for a POST, its body. */
	static Map<String, String> fields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), fields);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), fields);
		return fields;
	}

	private static void parse(String form, Map<String, String> fields) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type",
				(body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
