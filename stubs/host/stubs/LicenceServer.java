// Stands in for the Adobe DRM licence server that lists the vendors (sign-in methods): on 127.0.0.1 it refuses every request (HTTP 403).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer implements AutoCloseable {

	private final HttpServer http;
	/** The requests it refused, as "GET /path". */
	public final List<String> refused = new CopyOnWriteArrayList<String>();

	public LicenceServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			refused.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Any request gets a bodiless 403, unlike the real server.
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		http.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		http.stop(0);
	}
}
