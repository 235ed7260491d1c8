/*
 * STAND-IN for the app's server at CommonUtilities.SERVER_URL (the maker's, not to be had): an HTTP
 * server on a free port of 127.0.0.1 that keeps the devices posted to /gcmserver/register and drops
 * those posted to /gcmserver/unregister. It points the JVM's HTTP proxy at itself, so the app's
 * requests for gcm.example come here with no change to the app.
 */
package host;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

	/** The devices it holds: registration id to "name, category". */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gcmserver/register", exchange -> answer(exchange, true));
		server.createContext("/gcmserver/unregister", exchange -> answer(exchange, false));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void answer(HttpExchange exchange, boolean register) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2)
				form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
		}
		String regId = form.get("regId");
		int status = !exchange.getRequestMethod().equals("POST") ? 405 : regId == null || regId.isEmpty() ? 400 : 200;
		if (status == 200) {
			if (register)
				devices.put(regId, form.get("name") + ", " + form.get("category"));
			else
				devices.remove(regId);
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
