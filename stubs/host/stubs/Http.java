// Stands in for nothing: the plumbing the HubServer and CloudServer stand-ins share (loopback server, request matching, query, answers), and reading a stream.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

	private Http() {
	}

	interface Handler {
		void handle(HttpExchange x) throws Exception;
	}

	/** A server on 127.0.0.1 (port 0, not started yet) that answers 500 with the error when the handler throws. */
	static HttpServer loopback(Handler handler) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", x -> {
			try {
				handler.handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		return http;
	}

	/** The pattern's groups if the request matches it, else null. */
	static String[] at(String request, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(request);
		if (!m.matches())
			return null;
		String[] groups = new String[m.groupCount()];
		for (int i = 0; i < groups.length; i++)
			groups[i] = m.group(i + 1);
		return groups;
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			x.getResponseBody().write(body);
		x.close();
	}

	static Map<String, String> query(HttpExchange x) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&"))
				q.put(URLDecoder.decode(pair.split("=")[0], "UTF-8"), URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
		return q;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
