// Stands in for the reader Cloud server (.../cloud-services/rs/client): stores, accounts, libraries, notes and the catalogue from stubs/data/cloud/cloud.json on 127.0.0.1.
package stubs;

import static stubs.Http.at;
import static stubs.Http.loopback;
import static stubs.Http.query;
import static stubs.Http.read;
import static stubs.Http.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tallelor.cloud.common.bean.Book;
import com.tallelor.cloud.common.bean.BookSearchResults;
import com.tallelor.cloud.common.bean.LibraryBean;
import com.tallelor.cloud.common.bean.NoteBean;
import com.tallelor.cloud.common.bean.Store;
import com.tallelor.cloud.common.bean.UserBean;
import com.tallelor.cloud.model.utils.NormalizeString;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Private calls need Basic auth of a registered user (401 otherwise); create calls answer the new
 * id as plain text. Notes, private books and library entries belong to the user who sent them.
 */
public class CloudServer {

	private static final String BASE = "/cloud-services/rs/client";

	private final ObjectMapper json = new ObjectMapper();
	private final HttpServer http;
	private final JsonNode data;
	private final List<Store> stores = new ArrayList<Store>();
	private final List<Book> catalogue = new ArrayList<Book>();
	private final Map<String, UserBean> users = new LinkedHashMap<String, UserBean>();
	/** Keyed by user, then by hash (notes, books) or listed (library). */
	private final Map<String, List<LibraryBean>> library = new LinkedHashMap<String, List<LibraryBean>>();
	private final Map<String, Map<String, Book>> books = new LinkedHashMap<String, Map<String, Book>>();
	private final Map<String, Map<String, List<NoteBean>>> notes = new LinkedHashMap<String, Map<String, List<NoteBean>>>();
	private final AtomicLong ids = new AtomicLong(1000);

	private CloudServer(String hubShopUrl) throws IOException {
		json.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		InputStream in = CloudServer.class.getResourceAsStream("/cloud/cloud.json");
		data = json.readTree(new String(read(in), StandardCharsets.UTF_8).replace("{hub}", hubShopUrl));
		for (JsonNode s : data.get("stores"))
			stores.add(json.readValue(s, Store.class));
		for (JsonNode u : data.get("users"))
			users.put(u.get("username").getTextValue(), json.readValue(u, UserBean.class));
		for (JsonNode b : data.get("books")) {
			Book book = json.readValue(b, Book.class);
			book.setStoreLabel(store(book.getStore()).getName());
			catalogue.add(book);
		}
		for (JsonNode l : data.get("library"))
			shelf(l.get("user").getTextValue()).add(json.readValue(l, LibraryBean.class));
		for (JsonNode n : data.get("notes"))
			notes(n.get("user").getTextValue(), n.get("hash").getTextValue()).add(json.readValue(n, NoteBean.class));
		http = loopback(x -> {
			synchronized (this) {
				handle(x);
			}
		});
	}

	/** Starts the server; its stores' hub URLs point at hubShopUrl. */
	public static CloudServer start(String hubShopUrl) throws IOException {
		CloudServer server = new CloudServer(hubShopUrl);
		server.http.start();
		return server;
	}

	/** The value for Settings.cloudUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (!path.startsWith(BASE + "/")) {
			send(x, 404, null, null);
			return;
		}
		String r = x.getRequestMethod() + " " + path.substring(BASE.length());
		String[] a;
		if (at(r, "GET /stores") != null) {
			sendJson(x, stores);
		} else if (at(r, "GET /books/search") != null) {
			BookSearchResults results = new BookSearchResults();
			results.setResults(search(query(x)).toArray(new Book[0]));
			sendJson(x, results);
		} else if (at(r, "PUT /user/register/json") != null) {
			UserBean u = json.readValue(x.getRequestBody(), UserBean.class);
			if (u.getUsername() == null || u.getUsername().isEmpty() || u.getPassword() == null || users.containsKey(u.getUsername())) {
				send(x, 409, null, null);
			} else {
				users.put(u.getUsername(), u);
				sendId(x, ids.incrementAndGet());
			}
		} else if ((a = at(r, "GET /books/([^/]+)/notes")) != null) {
			List<NoteBean> found = new ArrayList<NoteBean>();
			for (Map<String, List<NoteBean>> byHash : notes.values())
				for (NoteBean n : byHash.getOrDefault(a[0], new ArrayList<NoteBean>()))
					if (n.isPublicFlag())
						found.add(n);
			sendJson(x, found);
		} else if ((a = at(r, "(GET|HEAD) /store/(\\d+)/(info|manual/android)(?:/(timestamp|\\w+))?")) != null && store(a[1]) != null) {
			JsonNode s = storeData(a[1]);
			boolean info = a[2].equals("info");
			if ("timestamp".equals(a[3]))
				send(x, 200, "text/plain", s.get(info ? "infoTimestamp" : "manualTimestamp").toString().getBytes(StandardCharsets.UTF_8));
			else if (info && a[3] == null)
				sendPdf(x, s.get("info").getTextValue());
			else if (!info && a[3] != null && s.get("manuals").has(a[3]))
				sendPdf(x, s.get("manuals").get(a[3]).getTextValue());
			else
				send(x, 404, null, null);
		} else if ((a = at(r, "GET /store/(\\d+)/(newsrss|rssurl)")) != null && store(a[0]) != null && storeData(a[0]).has(a[1])) {
			send(x, 200, "text/plain", (baseUrl() + "/store/" + a[0] + "/feed/" + a[1]).getBytes(StandardCharsets.UTF_8));
		} else if ((a = at(r, "GET /store/(\\d+)/feed/(newsrss|rssurl)")) != null && store(a[0]) != null && storeData(a[0]).has(a[1])) {
			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>");
			for (JsonNode item : storeData(a[0]).get(a[1]))
				rss.append("<item><title>").append(item.get("title").getTextValue()).append("</title><description>")
						.append(item.get("description").getTextValue()).append("</description><link>")
						.append(item.get("link").getTextValue()).append("</link></item>");
			send(x, 200, "application/rss+xml", rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
		} else if ((a = at(r, "(?:GET|HEAD) /book/(download|publisherinfo)/([^/]+)")) != null) {
			Book found = null;
			for (Book b : catalogue)
				if (b.isHasInfo() && (a[0].equals("download") ? String.valueOf(b.getId()) : b.getIsbn()).equals(a[1]))
					found = b;
			if (found == null)
				send(x, 404, null, null);
			else
				sendPdf(x, found.getTitle() + " (" + found.getStoreLabel() + "): " + found.getDescription());
		} else if (r.startsWith("GET /private/") || r.startsWith("PUT /private/") || r.startsWith("DELETE /private/")) {
			String user = user(x);
			if (user == null) {
				x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cloud\"");
				send(x, 401, null, null);
			} else {
				handlePrivate(x, r, user);
			}
		} else {
			send(x, 404, null, null);
		}
	}

	private void handlePrivate(HttpExchange x, String r, String user) throws IOException {
		String[] a;
		if ((a = at(r, "GET /private/library/([^/]+)")) != null) {
			List<LibraryBean> found = new ArrayList<LibraryBean>();
			for (LibraryBean l : shelf(user))
				if (a[0].equals("all") || a[0].equals(String.valueOf(l.getContract())))
					found.add(l);
			sendJson(x, found);
		} else if ((a = at(r, "DELETE /private/library/delete/(\\d+)")) != null) {
			String contract = a[0];
			shelf(user).removeIf(l -> contract.equals(String.valueOf(l.getContract())));
			send(x, 204, null, null);
		} else if (at(r, "PUT /private/library/create") != null) {
			LibraryBean l = json.readValue(x.getRequestBody(), LibraryBean.class);
			l.setId(ids.incrementAndGet());
			shelf(user).add(l);
			sendId(x, l.getId());
		} else if ((a = at(r, "GET /private/book/get/([^/]+)")) != null) {
			Book b = books.getOrDefault(user, new LinkedHashMap<String, Book>()).get(a[0]);
			if (b == null)
				send(x, 404, null, null);
			else
				sendJson(x, b);
		} else if (at(r, "PUT /private/book/create") != null) {
			Book b = json.readValue(x.getRequestBody(), Book.class);
			b.setId(ids.incrementAndGet());
			books.computeIfAbsent(user, k -> new LinkedHashMap<String, Book>()).put(b.getHash(), b);
			sendId(x, b.getId());
		} else if ((a = at(r, "DELETE /private/docs/([^/]+)/all")) != null) {
			notes(user, a[0]).clear();
			send(x, 204, null, null);
		} else if ((a = at(r, "PUT /private/docs/([^/]+)/(bookmarks|notes|highlights|position)/create")) != null) {
			NoteBean n = json.readValue(x.getRequestBody(), NoteBean.class);
			n.setId(ids.incrementAndGet());
			n.setUser(user);
			n.setNoteType(a[1]);
			notes(user, a[0]).add(n);
			sendId(x, n.getId());
		} else if ((a = at(r, "GET /private/docs/([^/]+)/(bookmarks|notes|highlights|position)/all")) != null) {
			List<NoteBean> found = new ArrayList<NoteBean>();
			for (NoteBean n : notes(user, a[0]))
				if (n.getNoteType().equals(a[1]))
					found.add(n);
			sendJson(x, found);
		} else {
			send(x, 404, null, null);
		}
	}

	/** The catalogue books matching every given field, case- and accent-insensitively. */
	private List<Book> search(Map<String, String> q) {
		List<Book> found = new ArrayList<Book>();
		for (Book b : catalogue) {
			String authors = String.join(" ", b.getAuthors());
			if (matches(q.get("isbn"), b.getIsbn()) && matches(q.get("author"), authors) && matches(q.get("title"), b.getTitle())
					&& matches(q.get("text"), b.getTitle() + " " + authors + " " + b.getDescription()))
				found.add(b);
		}
		return found;
	}

	private static boolean matches(String term, String value) {
		return term == null || NormalizeString.convert(value).contains(NormalizeString.convert(term.trim()));
	}

	/** The Basic-auth user if the password is right, else null. */
	private String user(HttpExchange x) {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic "))
			return null;
		String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1).split(":", 2);
		UserBean u = users.get(up[0]);
		return u != null && up.length == 2 && u.getPassword().equals(up[1]) ? up[0] : null;
	}

	private Store store(String id) {
		for (Store s : stores)
			if (String.valueOf(s.getId()).equals(id))
				return s;
		return null;
	}

	private JsonNode storeData(String id) {
		for (JsonNode s : data.get("stores"))
			if (s.get("id").toString().equals(id))
				return s;
		return null;
	}

	private List<LibraryBean> shelf(String user) {
		return library.computeIfAbsent(user, k -> new ArrayList<LibraryBean>());
	}

	private List<NoteBean> notes(String user, String hash) {
		return notes.computeIfAbsent(user, k -> new LinkedHashMap<String, List<NoteBean>>()).computeIfAbsent(hash, k -> new ArrayList<NoteBean>());
	}

	private static void sendId(HttpExchange x, long id) throws IOException {
		send(x, 200, "text/plain", String.valueOf(id).getBytes(StandardCharsets.UTF_8));
	}

	private void sendJson(HttpExchange x, Object value) throws IOException {
		send(x, 200, "application/json", json.writeValueAsBytes(value));
	}

	/** A one-page PDF showing the text (for HEAD only the headers). */
	private static void sendPdf(HttpExchange x, String text) throws IOException {
		String content = "BT /F1 12 Tf 40 800 Td (" + text.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + content.length() + ">>stream\n" + content + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		byte[] body = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
		if (x.getRequestMethod().equals("HEAD")) {
			x.getResponseHeaders().set("Content-Type", "application/pdf");
			send(x, 200, null, null);
		} else {
			send(x, 200, "application/pdf", body);
		}
	}
}
