/*
 * STAND-IN for the publisher's billing server, which can't be had here. An HTTP server on
 * 127.0.0.1 at a free port (the JDK's com.sun.net.httpserver); tests point Java at it with the
 * http.proxyHost / http.proxyPort system properties, so the app's URLs stay as written.
 * /app/item/paymentcheck.php answers "0" (no points, no items: unpaid) unless a test's own call to
 * setCheckAnswer has set another answer; /app/item/payment.php answers "RESULT" and records no
 * payment. Each request's URI is kept in requests.
 */
package syronor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingServer {

	public final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());

	private final HttpServer server;
	private volatile String checkAnswer = "0";

	public BillingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/item/paymentcheck.php", exchange -> answer(exchange, checkAnswer));
		server.createContext("/app/item/payment.php", exchange -> answer(exchange, "RESULT"));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void setCheckAnswer(String answer) {
		checkAnswer = answer;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange, String body) throws IOException {
		requests.add(exchange.getRequestURI());
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
