// Stands in for the Hub book store server: one shop served from stubs/data/hub/catalogue.json on 127.0.0.1, with a billing stand-in that leaves orders unpaid.
package stubs;

import static stubs.Http.at;
import static stubs.Http.loopback;
import static stubs.Http.query;
import static stubs.Http.read;
import static stubs.Http.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tallelor.hub.media.Book;
import com.tallelor.hub.media.Category;
import com.tallelor.hub.media.HubMediaType;
import com.tallelor.hub.media.PurchasedBook;
import com.tallelor.hub.media.Sublist;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Every URI it hands out is absolute; a session id in the session's links stands for the logged-in
 * user. Lists are pages from start up to (not including) max, as the app asks for 0-100, 100-200.
 */
public class HubServer {

	private final ObjectMapper json = new ObjectMapper();
	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final JsonNode data;
	private final Map<String, ObjectNode> books = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, JsonNode> departments = new LinkedHashMap<String, JsonNode>();
	private final Map<String, JsonNode> categories = new LinkedHashMap<String, JsonNode>();
	/** The books of each category and each department, in catalogue order. */
	private final Map<String, List<String>> shelves = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> searches = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<Long, Order> orders = new ConcurrentHashMap<Long, Order>();
	private final AtomicLong ids = new AtomicLong();

	private static final class Order {
		final String user;
		final List<String> books = new ArrayList<String>();
		double total;
		volatile boolean paid;
		volatile String claim;

		Order(String user) {
			this.user = user;
		}
	}

	/** One page of a list, written through the app's media Sublist (its type as a simple name). */
	private static final class Page implements Sublist<Object> {
		private final Class<?> type;
		private final int total, start, max;
		private final List<Object> elements;

		Page(Class<?> type, List<?> all, int start, int max) {
			this.type = type;
			this.total = all.size();
			this.start = start;
			this.max = max;
			int from = Math.min(Math.max(start, 0), total);
			this.elements = new ArrayList<Object>(all.subList(from, Math.max(from, Math.min(max, total))));
		}

		@SuppressWarnings("unchecked")
		public Class<? extends Object> getType() { return (Class<? extends Object>) type; }
		public int getStart() { return start; }
		public int getMax() { return max; }
		public int getCount() { return elements.size(); }
		public int getTotal() { return total; }
		public List<Object> getElements() { return elements; }
	}

	private HubServer() throws IOException {
		data = json.readTree(resource("/hub/catalogue.json"));
		for (JsonNode book : data.get("books"))
			books.put(book.get("id").getTextValue(), (ObjectNode) book);
		for (JsonNode dept : data.get("departments")) {
			String name = dept.get("name").getTextValue();
			departments.put(name, dept);
			shelves.put(name, new ArrayList<String>(index(dept.get("categories"))));
		}
		http = loopback(this::handle);
		http.setExecutor(threads);
	}

	public static HubServer start() throws IOException {
		HubServer server = new HubServer();
		server.http.start();
		return server;
	}

	/** The shop's URI, the value for Settings.base. */
	public String shopUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/shop";
	}

	public void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	/** The payment provider's confirmation: only this puts the order's books into the purchases. */
	public void markPaid(long order) {
		orders.get(order).paid = true;
	}

	/** The status the app reported for the order (its claim, which proves nothing), or null. */
	public String claimedStatus(long order) {
		return orders.get(order).claim;
	}

	/** Collects the books under the categories, expanding series, and returns them in order. */
	private LinkedHashSet<String> index(JsonNode list) {
		LinkedHashSet<String> all = new LinkedHashSet<String>();
		if (list == null)
			return all;
		for (JsonNode cat : list) {
			String name = cat.get("name").getTextValue();
			categories.put(name, cat);
			List<String> own = new ArrayList<String>();
			if (cat.has("books"))
				for (JsonNode id : cat.get("books"))
					own.add(id.getTextValue());
			JsonNode series = cat.get("series");
			if (series != null) {
				for (int i = 1; i <= series.get("count").getIntValue(); i++) {
					ObjectNode book = copy(series.get("book"));
					book.put("id", String.format(book.get("id").getTextValue(), i));
					book.put("label", String.format(book.get("label").getTextValue(), i));
					books.put(book.get("id").getTextValue(), book);
					own.add(book.get("id").getTextValue());
				}
			}
			if (!own.isEmpty())
				shelves.put(name, own);
			all.addAll(own);
			all.addAll(index(cat.get("categories")));
		}
		return all;
	}

	private void handle(HttpExchange x) throws IOException {
		String r = x.getRequestMethod() + " " + x.getRequestURI().getPath();
		Map<String, String> q = query(x);
		int start = Integer.parseInt(q.containsKey("start") ? q.get("start") : "0");
		int max = Integer.parseInt(q.containsKey("max") ? q.get("max") : "100");
		String[] a;
		if (at(r, "GET /shop") != null) {
			sendJson(x, 200, shop());
		} else if ((a = at(r, "GET /shop/departments/([^/]+)/categories")) != null && departments.containsKey(a[0])) {
			sendJson(x, 200, new Page(Category.class, categoryList(departments.get(a[0]).get("categories")), start, max));
		} else if ((a = at(r, "GET /shop/categories/([^/]+)/categories")) != null && categories.containsKey(a[0])) {
			sendJson(x, 200, new Page(Category.class, categoryList(categories.get(a[0]).get("categories")), start, max));
		} else if ((a = at(r, "GET /shop/departments/([^/]+)/tags(?:/([^/]+))?")) != null && departments.containsKey(a[0])) {
			List<Object> list = new ArrayList<Object>();
			for (JsonNode g : departments.get(a[0]).path("tags")) {
				String group = g.get("name").getTextValue();
				if (a[1] == null)
					list.add(category(group, g.get("label").getTextValue(), url("departments", a[0], "tags", group), null));
				else if (group.equals(a[1]))
					for (JsonNode v : g.get("values"))
						list.add(category(v.get("name").getTextValue(), v.get("label").getTextValue(), null, null));
			}
			sendJson(x, 200, new Page(Category.class, list, start, max));
		} else if ((a = at(r, "GET /shop/(?:departments|categories)/([^/]+)/products")) != null && shelves.containsKey(a[0])) {
			sendJson(x, 200, new Page(Book.class, products(shelves.get(a[0])), start, max));
		} else if ((a = at(r, "POST /shop/(?:departments/([^/]+)/products/search|categories/([^/]+)/products)")) != null
				&& shelves.containsKey(a[0] != null ? a[0] : a[1])) {
			String id = Long.toString(ids.incrementAndGet());
			searches.put(id, search(shelves.get(a[0] != null ? a[0] : a[1]), json.readTree(x.getRequestBody())));
			x.getResponseHeaders().set("Location", url("searches", id));
			send(x, 201, null, null);
		} else if ((a = at(r, "GET /shop/searches/([^/]+)")) != null && searches.containsKey(a[0])) {
			sendJson(x, 200, new Page(Book.class, products(searches.get(a[0])), start, max));
		} else if (at(r, "POST /shop/sessions") != null) {
			login(x);
		} else if ((a = at(r, "(\\w+) /shop/sessions/([^/]+)/(.+)")) != null) {
			if (sessions.containsKey(a[1]))
				session(x, a[0] + " " + a[2], a[1], sessions.get(a[1]), start, max);
			else
				send(x, 401, null, null);
		} else if ((a = at(r, "(\\w+) /shop/orders/(\\d+)/(\\w+)")) != null && orders.containsKey(Long.valueOf(a[1]))) {
			order(x, a[0] + " " + a[2], Long.parseLong(a[1]));
		} else if ((a = at(r, "GET /shop/images/([^/]+)")) != null && HubServer.class.getResource("/hub/images/" + a[0]) != null) {
			send(x, 200, "image/png", read(resource("/hub/images/" + a[0])));
		} else {
			send(x, 404, null, null);
		}
	}

	private ObjectNode shop() {
		ObjectNode shop = copy(data.get("shop"));
		shop.put("sessions", url("sessions"));
		ArrayNode depts = shop.putArray("departments");
		for (JsonNode d : departments.values()) {
			String name = d.get("name").getTextValue();
			ObjectNode dept = depts.addObject();
			for (String key : new String[] { "name", "label", "nature", "searchFields" })
				dept.put(key, d.get(key));
			dept.put("categories", url("departments", name, "categories"));
			dept.put("tags", d.has("tags") ? url("departments", name, "tags") : null);
			dept.put("products", url("departments", name, "products"));
		}
		return shop;
	}

	private List<Object> categoryList(JsonNode list) {
		List<Object> result = new ArrayList<Object>();
		if (list != null)
			for (JsonNode c : list) {
				String name = c.get("name").getTextValue();
				result.add(category(name, c.get("label").getTextValue(),
						c.has("categories") ? url("categories", name, "categories") : null,
						shelves.containsKey(name) ? url("categories", name, "products") : null));
			}
		return result;
	}

	private ObjectNode category(String name, String label, String categories, String products) {
		ObjectNode c = json.createObjectNode();
		c.put("name", name);
		c.put("label", label);
		c.put("categories", categories);
		c.put("products", products);
		return c;
	}

	private List<Object> products(List<String> ids) {
		List<Object> result = new ArrayList<Object>();
		for (String id : ids)
			result.add(product(id));
		return result;
	}

	/** A catalogue book as the protocol's product: the data minus the server's own keys. */
	private ObjectNode product(String id) {
		ObjectNode book = copy(books.get(id));
		book.remove(Arrays.asList("tags", "file", "image"));
		book.put("type", "ebook");
		book.put("nature", "digital");
		if (books.get(id).has("image")) {
			ObjectNode image = book.putArray("images").addObject();
			image.put("href", url("images", books.get(id).get("image").getTextValue()));
			image.put("type", "image/png");
			image.put("rel", "cover");
		}
		return book;
	}

	/** Keyword properties match case- and accent-blind; tags match any value of their group. */
	private List<String> search(List<String> scope, JsonNode params) {
		List<String> found = new ArrayList<String>();
		for (String id : scope) {
			JsonNode book = books.get(id);
			boolean match = true;
			for (Iterator<Map.Entry<String, JsonNode>> it = params.getFields(); it.hasNext() && match;) {
				Map.Entry<String, JsonNode> e = it.next();
				if (e.getKey().equals("tags")) {
					for (Iterator<Map.Entry<String, JsonNode>> g = e.getValue().getFields(); g.hasNext() && match;) {
						Map.Entry<String, JsonNode> group = g.next();
						JsonNode values = book.path("tags").path(group.getKey());
						boolean any = false;
						for (JsonNode wanted : group.getValue())
							for (JsonNode v : values)
								any |= v.getTextValue().equals(wanted.getTextValue());
						match = any;
					}
				} else {
					match = normalize(text(book, e.getKey())).contains(normalize(e.getValue().getTextValue()));
				}
			}
			if (match)
				found.add(id);
		}
		return found;
	}

	private static String text(JsonNode book, String field) {
		String key = field.equals("title") ? "label" : field.equals("author") ? "authors" : field.equals("isbn") ? "ean" : field;
		JsonNode value = book.path(key);
		if (!value.isArray())
			return value.asText();
		StringBuilder sb = new StringBuilder();
		for (JsonNode v : value)
			sb.append(v.asText()).append(' ');
		return sb.toString();
	}

	private static String normalize(String s) {
		String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}

	private void login(HttpExchange x) throws IOException {
		JsonNode credentials = json.readTree(x.getRequestBody());
		for (JsonNode u : data.get("users")) {
			if (u.get("username").equals(credentials.get("username")) && u.get("password").equals(credentials.get("password"))) {
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, u.get("username").getTextValue());
				ObjectNode info = json.createObjectNode();
				info.put("shopName", data.get("shop").get("name").getTextValue());
				info.put("uri", url("sessions", sid));
				info.put("token", sid);
				info.put("remoteUser", u.get("username").getTextValue());
				info.put("purchases", url("sessions", sid, "purchases"));
				info.put("checkout", url("sessions", sid, "checkout"));
				sendJson(x, 201, info);
				return;
			}
		}
		send(x, 401, null, null);
	}

	private void session(HttpExchange x, String route, String sid, String user, int start, int max) throws IOException {
		String[] a;
		if (route.equals("POST checkout")) {
			checkout(x, user);
		} else if (route.equals("GET purchases")) {
			List<Object> purchases = new ArrayList<Object>();
			for (String id : purchased(user)) {
				ObjectNode book = product(id);
				ObjectNode download = book.putObject("download");
				download.put("href", url("sessions", sid, "books", id));
				download.put("type", "application/epub+zip");
				download.put("rel", "download");
				purchases.add(book);
			}
			sendJson(x, 200, new Page(PurchasedBook.class, purchases, start, max));
		} else if ((a = at(route, "GET books/([^/]+)")) != null && purchased(user).contains(a[0])) {
			x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + a[0] + ".epub\"");
			send(x, 200, "application/epub+zip", read(resource(books.get(a[0]).get("file").getTextValue())));
		} else {
			send(x, 403, null, null);
		}
	}

	private LinkedHashSet<String> purchased(String user) {
		LinkedHashSet<String> ids = new LinkedHashSet<String>();
		for (Order o : orders.values())
			if (o.user.equals(user) && o.paid)
				ids.addAll(o.books);
		return ids;
	}

	/** The order is priced from the catalogue (price2 when set); a line naming no book is refused. */
	private void checkout(HttpExchange x, String user) throws IOException {
		Order order = new Order(user);
		ArrayNode lines = json.createArrayNode();
		int ref = 0;
		for (JsonNode item : json.readTree(x.getRequestBody()).path("items")) {
			JsonNode book = books.get(item.path("productId").asText());
			ref++;
			if (book == null) {
				ObjectNode line = lines.addObject();
				line.put("ref", ref);
				line.put("code", 301);
				line.put("message", "No such product");
			} else {
				order.books.add(item.path("productId").asText());
				order.total += book.path(book.has("price2") ? "price2" : "price").getDoubleValue() * item.path("quantity").asInt(1);
			}
		}
		if (lines.size() > 0 || order.books.isEmpty()) {
			ObjectNode errors = json.createObjectNode();
			errors.put("ref", ids.incrementAndGet());
			ObjectNode general = errors.putArray("errors").addObject();
			general.put("code", lines.size() > 0 ? 300 : 100);
			general.put("message", lines.size() > 0 ? "Some lines are wrong" : "The basket is empty");
			general.put("lines", lines);
			sendJson(x, 400, errors);
			return;
		}
		long id = ids.incrementAndGet();
		orders.put(id, order);
		ObjectNode info = json.createObjectNode();
		info.put("id", id);
		info.put("payment", url("orders", Long.toString(id), "payment"));
		info.put("status", url("orders", Long.toString(id), "status"));
		sendJson(x, 201, info);
	}

	/** The billing stand-in: a payment page that takes no payment, and the order's status. */
	private void order(HttpExchange x, String route, long id) throws IOException {
		Order order = orders.get(id);
		if (route.equals("GET payment")) {
			String page = "<html><body><h1>Order " + id + "</h1><p>Total: " + order.total + " "
					+ data.get("shop").get("currency").getTextValue() + "</p><p>Payment is not available here: the order stays unpaid.</p>"
					+ "<a href=\"dgb4a:hub:PENDING;id=" + id + "\">Back to the app</a></body></html>";
			send(x, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		} else if (route.equals("GET status")) {
			send(x, 200, "text/plain", (order.paid ? "paid" : "unpaid").getBytes(StandardCharsets.UTF_8));
		} else if (route.equals("PUT status")) {
			order.claim = new String(read(x.getRequestBody()), StandardCharsets.UTF_8);
			send(x, 204, null, null);
		} else {
			send(x, 405, null, null);
		}
	}

	private ObjectNode copy(JsonNode node) {
		return json.valueToTree(node);
	}

	private String url(String... segments) {
		StringBuilder sb = new StringBuilder(shopUrl());
		for (String s : segments)
			sb.append('/').append(s);
		return sb.toString();
	}

	/** Answers in the best protocol type the client accepts; fields of version 2 only for version 2. */
	private void sendJson(HttpExchange x, int status, Object value) throws IOException {
		List<MediaType> accepted = new ArrayList<MediaType>();
		for (String header : x.getRequestHeaders().getOrDefault("Accept", Collections.singletonList(MediaType.APPLICATION_JSON)))
			for (String type : header.split(","))
				accepted.add(MediaType.valueOf(type.trim()));
		MediaType type = HubMediaType.mostAcceptable(accepted);
		if (type == null) {
			send(x, 406, null, null);
			return;
		}
		JsonNode tree = json.valueToTree(value);
		if (!HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE.equals(type))
			dropVersion2(tree);
		send(x, status, type.toString(), json.writeValueAsBytes(tree));
	}

	/** Removes what the media classes mark @JsonView(Version2): ebook forms, links and link rels. */
	private static void dropVersion2(JsonNode node) {
		if (node instanceof ObjectNode)
			((ObjectNode) node).remove(Arrays.asList("ebookForms", "links", "rel"));
		for (JsonNode child : node)
			dropVersion2(child);
	}

	private static InputStream resource(String path) throws IOException {
		InputStream in = HubServer.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException("missing " + path);
		return in;
	}
}
