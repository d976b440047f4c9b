/*
 * Stand-in for the company's web service that the app talks to (the real one cannot be had).
 * A small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver: it keeps its data in
 * memory, seeded from seed.json beside this class, answers the app's endpoints under
 * /ws_customer/1.0/ws/ from that data and from what the app sends, and serves the files it makes
 * at start (and those the app uploads) under /assets/. Company-side actions that the app only
 * receives (approving a device, replies, news, order status, dispatches) are plain methods here.
 */
package com.zenvoto.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyServer {

	/** The sync tables, in the order the app lists them. */
	static final List<String> TABLES = List.of("account", "account_device", "staff", "ordertab", "order_product",
			"order_log", "order_delivery", "order_delivery_product", "message", "message_attachment", "company",
			"news_account_group", "news_attachment", "news", "account_group_to_product_rate", "product_image",
			"product", "product_category", "product_to_category", "transport");
	static final String WS = "ws_customer/1.0/ws/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Set<String> DATE_KEYS = Set.of("date", "order_date", "news_from", "news_to", "invoice_date",
			"lr_date", "itp", "utp", "last_active");
	static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?(.*)");
	static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	static final Pattern PART_NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String host;
	private final Map<String, List<JSONObject>> db = new LinkedHashMap<>();
	private final List<JSONObject> users = new ArrayList<>();
	/** File bytes by path under assets/, e.g. "message_attachment/a.png". */
	private final Map<String, byte[]> files = new HashMap<>();
	/** Rows made by add_new_data_customer, keyed by device|table|mid|mitp, so a repeat gets the same rows. */
	private final Map<String, JSONObject> received = new HashMap<>();
	private LocalDateTime lastStamp = LocalDateTime.MIN;
	private int pageSize = 50;

	/** Starts a server on a free port of 127.0.0.1, seeded from seed.json. */
	public static CompanyServer start() {
		try {
			return new CompanyServer();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("The web-service stand-in could not start", e);
		}
	}

	private CompanyServer() throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		seed();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "company-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** "http://127.0.0.1:PORT/", the value for WebServiceClient.baseHost. */
	public String host() {
		return host;
	}

	/** Rows per table in one get_data answer; more rows set flag true and come on the next page. */
	public synchronized void setPageSize(int rows) {
		pageSize = Math.max(1, rows);
	}

	// ---- company-side actions ----

	/** 1 approves the device, 2 makes it inactive, 0 sets it back to pending. */
	public synchronized void setDeviceStatus(String deviceId, int status) {
		if (status < 0 || status > 2)
			throw new IllegalArgumentException("The app knows device status 0, 1 and 2 only");
		JSONObject device = db.get("account_device").stream()
				.filter(d -> d.optString("device_id").equals(deviceId)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No device " + deviceId));
		set(device, stamp(), "status", status);
	}

	/** 0 = active; anything else stops the user from logging in and syncing. */
	public synchronized void setUserStatus(int status) {
		set(users.get(0), stamp(), "status", status);
	}

	/** A message from the company (send_by the first staff) to the account, linked to an order
	 * (with a "message" log) unless orderId is 0, with a made-up file of that name unless null. */
	public synchronized int addMessage(int orderId, String text, String fileName) {
		if (orderId != 0)
			need("ordertab", orderId);
		String stamp = stamp();
		JSONObject message = add("message", stamp, null, "sub", "", "message", text, "date", now(), "order_id",
				orderId == 0 ? null : orderId, "sender", null, "receiver", accountId(), "send_by", staffId(), "seen",
				0, "status", 0);
		int id = message.optInt("id");
		if (fileName != null) {
			String stored = id + "_" + fileName;
			add("message_attachment", stamp, null, "message_id", id, "date", now(), "name", fileName, "url",
					makeFile("message_attachment", stored, null, "Attachment " + fileName));
		}
		if (orderId != 0)
			addLog(orderId, "message", "Message has been sent.", id, stamp);
		return id;
	}

	/** News valid from its start time for 30 days, with a made-up attachment of that name unless null. */
	public synchronized int addNews(String title, String text, String fileName, LocalDateTime from) {
		String stamp = stamp();
		JSONObject news = add("news", stamp, null, "title", title, "text", text, "news_from", from.format(TIME),
				"news_to", from.toLocalDate().plusDays(30) + " 23:59:59", "news_by", staff().optString("name"), "status", 0,
				"group_status", 0);
		int id = news.optInt("id");
		if (fileName != null) {
			String stored = id + "_" + fileName;
			add("news_attachment", stamp, null, "news_id", id, "date", now(), "name", fileName, "url",
					makeFile("news_attachment", stored, null, "Attachment " + fileName), "status", 0);
		}
		return id;
	}

	/** Sets open, pending, closed or cancelled, with the matching order_log. */
	public synchronized void setOrderStatus(int orderId, String status) {
		String[] log = switch (status) {
			case "open" -> new String[] { "open", "Order %s has been opened." };
			case "pending" -> new String[] { "edit", "Order %s is pending again." };
			case "closed" -> new String[] { "close", "Order %s has been closed." };
			case "cancelled" -> new String[] { "cancel", "Order %s has been cancelled." };
			default -> throw new IllegalArgumentException("Unknown order status " + status);
		};
		String stamp = stamp();
		set(need("ordertab", orderId), stamp, "order_status", status);
		addLog(orderId, log[0], log[1], null, stamp);
	}

	/** Dispatches every shown line of the order, with a "dispatch_add" log; returns the dispatch id. */
	public synchronized int addDispatch(int orderId) {
		JSONObject order = need("ordertab", orderId);
		String stamp = stamp();
		List<JSONObject> lines = db.get("order_product").stream()
				.filter(l -> l.optInt("order_id") == orderId && l.optInt("status") == 0).toList();
		double amount = 0;
		for (JSONObject l : lines)
			amount += l.optDouble("quantity", 0) * l.optDouble("rate", 0) * (1 - l.optDouble("discount", 0) / 100);
		int transport = db.get("transport").stream()
				.filter(t -> t.optString("name").equalsIgnoreCase(order.optString("transport"))).findFirst()
				.orElse(db.get("transport").get(0)).optInt("id");
		JSONObject company = db.get("company").get(0);
		JSONObject dispatch = add("order_delivery", stamp, null, "order_id", orderId, "date",
				LocalDate.now().toString(), "invoice_date", now(), "invoice_amount", Math.round(amount * 100) / 100.0,
				"transport", transport, "lr_date", now(), "driver_name", "Company driver", "driver_phone_no",
				company.optString("mobile"), "freight_amount", 0, "no_of_cartoon", lines.size(), "status", 0);
		int id = dispatch.optInt("id");
		put(dispatch, "invoice_id", "INV-" + id, "lr_no", "LR-" + id);
		for (JSONObject l : lines)
			add("order_delivery_product", stamp, null, "order_delivery_id", id, "product_id", l.optInt("product_id"),
					"quantity", l.opt("quantity"), "rate", l.opt("rate"), "discount", l.opt("discount"), "status", 0);
		addLog(orderId, "dispatch_add", "Order %s has been dispatched.", null, stamp);
		return id;
	}

	/** Sets one field of a product, e.g. ("rate", 5.25) or ("status", 1) to hide it. */
	public synchronized void updateProduct(int productId, String field, Object value) {
		set(need("product", productId), stamp(), field, value);
	}

	/** Sets one field of the seeded account, e.g. ("outstanding", 0). */
	public synchronized void updateAccount(String field, Object value) {
		set(need("account", accountId()), stamp(), field, value);
	}

	// ---- reading what arrived ----

	/** Copies of the rows of a sync table (e.g. "ordertab", "message_attachment"). */
	public synchronized List<JSONObject> rows(String table) {
		List<JSONObject> copies = new ArrayList<>();
		for (JSONObject r : table(table))
			copies.add(put(new JSONObject(), r));
		return copies;
	}

	/** The bytes of a served file by its path under assets/, e.g. "message_attachment/x.jpg"; null if none. */
	public synchronized byte[] file(String path) {
		byte[] b = files.get(path.replaceFirst("^/*(assets/)?", ""));
		return b == null ? null : b.clone();
	}

	/** The seeded user's current e-mail (change_password can change it). */
	public synchronized String email() {
		return users.get(0).optString("email");
	}

	/** The seeded user's current password. */
	public synchronized String password() {
		return users.get(0).optString("password");
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// Not getPath(): the help download asks for "//assets/...", which a URI reads as a host.
			String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "");
			path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("assets/")) {
				byte[] file = file(path);
				if (file == null)
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
				else
					send(exchange, 200, contentType(path), file);
				return;
			}
			JSONObject answer;
			int code = 200;
			try {
				if (!path.startsWith(WS))
					throw refused("not_found", "No such endpoint");
				String endpoint = path.substring(WS.length());
				if (endpoint.equals("file_upload")) {
					answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				} else {
					Map<String, String> p = form(body);
					answer = switch (endpoint) {
						case "login_customer" -> login(p);
						case "register_device" -> registerDevice(p);
						case "forgot_password" -> forgotPassword(p);
						case "change_password" -> changePassword(p);
						case "get_data" -> getData(p);
						case "add_new_data_customer" -> addNewData(p);
						default -> throw refused("not_found", "No such endpoint");
					};
				}
			} catch (Refused r) {
				answer = r.answer;
				code = r.answer.optString("error_type").equals("not_found") ? 404 : 200;
			} catch (Exception e) {
				answer = error("server_error", String.valueOf(e));
				code = 500;
			}
			String json;
			synchronized (this) { // answers may hold live rows
				json = ascii(answer.toString());
			}
			send(exchange, code, "application/json", json.getBytes(StandardCharsets.US_ASCII));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	// ---- endpoints ----

	private synchronized JSONObject login(Map<String, String> p) {
		JSONObject user = auth(p, false);
		int account = user.optInt("account_id");
		JSONObject device = device(account, p.get("device_id"));
		int status = device == null ? -1 : device.optInt("status");
		if (status != 1) {
			String msg = switch (status) {
				case -1 -> "This device is not registered.";
				case 0 -> "This device is waiting for the company's approval.";
				default -> "This device is inactive.";
			};
			return put(error("device_error", msg), "status", status, "account_name", accountName(account));
		}
		put(device, "last_active", now());
		return put(ok("Welcome, " + accountName(account) + "."), "usertype", "account", "user_id", user.optInt("id"),
				"account_id", account, "status", user.optInt("status"), "utp", user.optString("utp"));
	}

	private synchronized JSONObject registerDevice(Map<String, String> p) {
		JSONObject user = auth(p, false);
		int account = user.optInt("account_id");
		String deviceId = p.getOrDefault("device_id", "").trim();
		if (deviceId.isEmpty())
			throw refused("invalid_data_error", "device_id is missing.");
		JSONObject device = device(account, deviceId);
		String stamp = stamp();
		if (device == null)
			device = add("account_device", stamp, null, "account_id", account, "device_name", p.get("device_name"),
					"device_id", deviceId, "last_active", now(), "status", 0);
		else if (device.optInt("status") == 1)
			throw refused("device_error", "This device is already active.");
		else
			set(device, stamp, "device_name", p.get("device_name"), "last_active", now());
		return put(ok("Request sent."), "account_name", accountName(account), "status", device.optInt("status"));
	}

	private synchronized JSONObject forgotPassword(Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim();
		if (users.stream().noneMatch(u -> u.optString("email").equalsIgnoreCase(email)))
			throw refused("authentication_error", "No user has that e-mail address.");
		return ok("A link to reset the password has been sent to " + email + ".");
	}

	private synchronized JSONObject changePassword(Map<String, String> p) {
		JSONObject user = auth(p, true);
		String email = p.getOrDefault("new_email", "").trim();
		String newPassword = p.getOrDefault("new_pass", "");
		if (!EMAIL.matcher(email).matches())
			throw refused("invalid_data_error", "Enter a valid e-mail address.");
		if (users.stream().anyMatch(u -> u != user && u.optString("email").equalsIgnoreCase(email)))
			throw refused("invalid_data_error", "That e-mail address is taken.");
		if (!newPassword.isEmpty() && !user.optString("password").equals(p.get("curr_pass")))
			throw refused("authentication_error", "The current password is wrong.");
		set(user, stamp(), "email", email);
		if (!newPassword.isEmpty())
			put(user, "password", newPassword);
		return ok(newPassword.isEmpty() ? "Your e-mail address has been changed." : "Your password has been changed.");
	}

	private synchronized JSONObject getData(Map<String, String> p) throws JSONException {
		int account = auth(p, true).optInt("account_id");
		String deviceId = p.getOrDefault("device_id", "");
		JSONObject device = device(account, deviceId);
		if (device == null)
			throw refused("device_error", "This device is not registered.");
		JSONArray asked;
		int key;
		try {
			asked = new JSONArray(p.get("tables"));
			key = Integer.parseInt(p.getOrDefault("key", "0").trim());
		} catch (JSONException | RuntimeException e) {
			throw refused("invalid_data_error", "tables must be a JSON array and key a number.");
		}
		// A device that is not active only gets its own account_device row, so it learns its status.
		boolean active = device.optInt("status") == 1;
		JSONObject data = new JSONObject();
		JSONArray tables = new JSONArray();
		boolean more = false;
		for (int i = 0; i < asked.length(); i++) {
			JSONObject cursor = asked.optJSONObject(i);
			if (cursor == null || cursor.optString("name").isEmpty())
				throw refused("invalid_data_error", "Each entry of tables needs a name.");
			String name = cursor.optString("name");
			String utp = cursor.isNull("utp") ? "" : cursor.optString("utp");
			int lastId = cursor.optInt("last_id", 0);
			if (db.containsKey(name) && (active || name.equals("account_device"))) {
				String u = utp;
				int id = lastId;
				List<JSONObject> due = db.get(name).stream()
						.filter(r -> seenBy(name, r, account, deviceId))
						.filter(r -> r.optString("utp").compareTo(u) > 0
								|| r.optString("utp").equals(u) && r.optInt("id") > id)
						.sorted(Comparator.comparing((JSONObject r) -> r.optString("utp"))
								.thenComparingInt(r -> r.optInt("id")))
						.toList();
				JSONArray page = new JSONArray();
				for (JSONObject r : due.subList(0, Math.min(pageSize, due.size())))
					page.put(r);
				data.put(name, page);
				if (page.length() > 0) {
					utp = due.get(page.length() - 1).optString("utp");
					lastId = due.get(page.length() - 1).optInt("id");
				}
				more |= due.size() > pageSize;
			}
			tables.put(obj("name", name, "utp", utp, "last_id", lastId == 0 ? "" : lastId));
		}
		String msg = "0".equals(p.get("is_first_sync")) ? "First sync data." : "Sync data.";
		return put(ok(msg), "data", data, "tables", tables, "flag", more, "key", more ? key + 1 : 0);
	}

	/** Which rows of a table the account (and this device, for account_device) may see. */
	private boolean seenBy(String table, JSONObject r, int account, String deviceId) {
		return switch (table) {
			case "account" -> r.optInt("id") == account;
			case "account_device" -> r.optInt("account_id") == account && r.optString("device_id").equals(deviceId);
			case "ordertab" -> r.optInt("account_id") == account;
			case "order_product", "order_log", "order_delivery" -> owned("ordertab", r.optInt("order_id"), account, deviceId);
			case "order_delivery_product" -> owned("order_delivery", r.optInt("order_delivery_id"), account, deviceId);
			case "message" -> r.optInt("receiver") == account || r.optInt("sender") == account;
			case "message_attachment" -> owned("message", r.optInt("message_id"), account, deviceId);
			default -> true;
		};
	}

	private boolean owned(String table, int id, int account, String deviceId) {
		JSONObject r = find(table, id);
		return r != null && seenBy(table, r, account, deviceId);
	}

	private synchronized JSONObject addNewData(Map<String, String> p) {
		int account = auth(p, true).optInt("account_id");
		String deviceId = p.getOrDefault("device_id", "");
		JSONObject device = device(account, deviceId);
		if (device == null || device.optInt("status") != 1)
			throw refused("device_error", "This device is not active.");
		Map<String, Integer> sizes = new HashMap<>();
		db.forEach((t, rows) -> sizes.put(t, rows.size()));
		Set<String> keys = new HashSet<>(received.keySet());
		if (p.get("data") == null)
			throw refused("invalid_data_error", "data is missing.");
		try {
			JSONObject in = new JSONObject(p.get("data"));
			String stamp = stamp();
			JSONArray orders = new JSONArray(), logs = new JSONArray(), messages = new JSONArray();
			JSONArray list = in.optJSONArray("order");
			for (int i = 0; list != null && i < list.length(); i++)
				orders.put(order(list.getJSONObject(i), account, deviceId, stamp));
			list = in.optJSONArray("order_log");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject log = list.getJSONObject(i);
				int orderId = log.getInt("order_id");
				if (!owned("ordertab", orderId, account, deviceId))
					throw new JSONException("No order " + orderId + " for this account");
				logs.put(log(log, orderId, account, deviceId, stamp));
			}
			list = in.optJSONArray("message");
			for (int i = 0; list != null && i < list.length(); i++)
				messages.put(message(list.getJSONObject(i), 0, account, deviceId, stamp, true));
			return put(ok("Data saved."), "data", obj("order", orders, "message", messages, "order_log", logs));
		} catch (JSONException | RuntimeException e) {
			// Nothing of a rejected payload stays: add_new_data_customer only ever appends rows.
			sizes.forEach((t, n) -> db.get(t).subList(n, db.get(t).size()).clear());
			received.keySet().retainAll(keys);
			throw refused("invalid_data_error", "Invalid data: " + e.getMessage());
		}
	}

	private JSONObject order(JSONObject o, int account, String deviceId, String stamp) throws JSONException {
		String key = key(deviceId, "ordertab", o);
		JSONObject order = received.get(key);
		if (order == null) {
			order = add("ordertab", stamp, deviceId, "account_id", account, "order_by", o.optString("order_by"),
					"order_status", "pending", "order_date", text(o, "order_date"), "expected_delivery",
					o.optString("expected_delivery"), "transport", o.optString("transport"), "others",
					o.optString("others"), "seen", 0);
			received.put(key, order);
			received.put(key(deviceId, "first_order_log", o), add("order_log", stamp, deviceId, "order_id",
					order.optInt("id"), "message_id", null, "date", now(), "log", "%s placed a new order %s.",
					"log_by", null, "log_type", "new", "status", 0));
		}
		int orderId = order.optInt("id");
		JSONArray lines = new JSONArray(), logs = new JSONArray();
		JSONArray list = o.optJSONArray("order_product");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject l = list.getJSONObject(i);
			String lineKey = key(deviceId, "order_product", l);
			JSONObject line = received.get(lineKey);
			if (line == null) {
				int product = l.getInt("product_id");
				if (find("product", product) == null)
					throw new JSONException("No product " + product);
				line = add("order_product", stamp, deviceId, "order_id", orderId, "product_id", product, "quantity",
						l.getDouble("quantity"), "rate", l.getDouble("rate"), "discount", l.optDouble("discount", 0),
						"status", 0);
				received.put(lineKey, line);
			}
			lines.put(obj("mid", l.getInt("mid"), "server_id", line.optInt("id"), "utp", line.optString("utp")));
		}
		list = o.optJSONArray("order_log");
		for (int i = 0; list != null && i < list.length(); i++)
			logs.put(log(list.getJSONObject(i), orderId, account, deviceId, stamp));
		return obj("mid", o.getInt("mid"), "server_id", orderId, "order_date", order.optString("order_date"), "utp",
				order.optString("utp"), "order_product", lines, "order_log", logs, "first_order_log",
				new JSONArray().put(received.get(key(deviceId, "first_order_log", o))));
	}

	private JSONObject log(JSONObject l, int orderId, int account, String deviceId, String stamp) throws JSONException {
		JSONObject m = l.optJSONObject("message");
		JSONObject message = m == null || m.length() == 0 ? null : message(m, orderId, account, deviceId, stamp, false);
		String key = key(deviceId, "order_log", l);
		JSONObject log = received.get(key);
		if (log == null) {
			log = add("order_log", stamp, deviceId, "order_id", orderId, "message_id",
					message == null ? null : message.optInt("id"), "date", text(l, "date"), "log",
					l.optString("log", "Message has been sent."), "log_by", null, "log_type",
					l.optString("log_type", "message"), "status", 0);
			received.put(key, log);
		}
		return obj("mid", l.getInt("mid"), "server_id", log.optInt("id"), "message_id", log.optInt("message_id"),
				"date", log.optString("date"), "utp", log.optString("utp"), "message", message == null
						? new JSONObject()
						: obj("mid", m.getInt("mid"), "server_id", message.optInt("id"), "date",
								message.optString("date"), "utp", message.optString("utp")));
	}

	/** Stores a message from the account; the answer (with its attachments) when asked, else the row. */
	private JSONObject message(JSONObject m, int orderId, int account, String deviceId, String stamp,
			boolean answer) throws JSONException {
		String key = key(deviceId, "message", m);
		JSONObject message = received.get(key);
		if (message == null) {
			message = add("message", stamp, deviceId, "sub", m.optString("sub"), "message", m.optString("message"),
					"date", text(m, "date"), "order_id", orderId == 0 ? null : orderId, "sender", account, "receiver",
					null, "send_by", null, "seen", 0, "status", 0);
			received.put(key, message);
		}
		if (!answer)
			return message;
		JSONArray attachments = new JSONArray();
		JSONArray list = m.optJSONArray("message_attachment");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			String attachmentKey = key(deviceId, "message_attachment", a);
			JSONObject attachment = received.get(attachmentKey);
			if (attachment == null) {
				String name = baseName(a.getString("url"));
				if (name.isEmpty())
					throw new JSONException("An attachment has no file name");
				attachment = add("message_attachment", stamp, deviceId, "message_id", message.optInt("id"), "date",
						text(a, "date"), "name", a.optString("name", name), "url",
						host + "assets/message_attachment/" + name);
				received.put(attachmentKey, attachment);
			}
			attachments.put(obj("mid", a.getInt("mid"), "server_id", attachment.optInt("id"), "date",
					attachment.optString("date"), "url", attachment.optString("url"), "utp", attachment.optString("utp")));
		}
		return obj("mid", m.getInt("mid"), "server_id", message.optInt("id"), "date", message.optString("date"), "utp",
				message.optString("utp"), "message_attachment", attachments);
	}

	/** multipart/form-data with parts "file" and "mid": keeps the file under message_attachment/. */
	private synchronized JSONObject upload(String contentType, byte[] body) {
		Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (!boundary.find())
			throw refused("invalid_data_error", "multipart/form-data expected.");
		String mid = null, name = null;
		byte[] bytes = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher partName = PART_NAME.matcher(end < 0 ? "" : part.substring(0, end));
			if (!partName.find())
				continue;
			String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher fileName = PART_FILENAME.matcher(part.substring(0, end));
			if (partName.group(1).equals("mid"))
				mid = content.trim();
			else if (partName.group(1).equals("file") && fileName.find()) {
				name = baseName(fileName.group(1));
				bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		if (mid == null || !mid.matches("\\d+"))
			throw refused("invalid_data_error", "The mid part is missing.");
		if (name == null || name.isEmpty() || name.equals("..") || name.equals("."))
			throw refused("invalid_data_error", "The file part is missing.");
		files.put("message_attachment/" + name, bytes);
		if (isImage(name))
			files.put("message_attachment/thumb/" + name, bytes);
		return put(ok("File uploaded."), "mid", mid);
	}

	// ---- data helpers ----

	private JSONObject auth(Map<String, String> p, boolean withAccount) {
		String email = p.getOrDefault("email", "").trim();
		JSONObject user = users.stream().filter(u -> u.optString("email").equalsIgnoreCase(email)
				&& u.optString("password").equals(p.get("password"))).findFirst().orElse(null);
		if (user == null)
			throw refused("authentication_error", "Invalid e-mail or password.");
		if (user.optInt("status") != 0)
			throw refused("authentication_error", "This login is disabled; please contact the company.");
		if (withAccount && !String.valueOf(user.optInt("account_id")).equals(p.get("account_id")))
			throw refused("authentication_error", "This login does not belong to that account.");
		return user;
	}

	private JSONObject device(int account, String deviceId) {
		return db.get("account_device").stream().filter(d -> d.optInt("account_id") == account
				&& d.optString("device_id").equals(deviceId)).findFirst().orElse(null);
	}

	private String accountName(int account) {
		JSONObject a = find("account", account);
		return a == null ? "" : a.optString("name");
	}

	private int accountId() {
		return users.get(0).optInt("account_id");
	}

	private JSONObject staff() {
		return db.get("staff").get(0);
	}

	private int staffId() {
		return staff().optInt("id");
	}

	private List<JSONObject> table(String table) {
		List<JSONObject> rows = db.get(table);
		if (rows == null)
			throw new IllegalArgumentException("No table " + table);
		return rows;
	}

	private JSONObject find(String table, int id) {
		return table(table).stream().filter(r -> r.optInt("id") == id).findFirst().orElse(null);
	}

	private JSONObject need(String table, int id) {
		JSONObject r = find(table, id);
		if (r == null)
			throw new IllegalArgumentException("No " + table + " row " + id);
		return r;
	}

	/** Appends a row with the next id, itp/utp = stamp and device_id (when not null). */
	private JSONObject add(String table, String stamp, String deviceId, Object... fields) {
		int id = table(table).stream().mapToInt(r -> r.optInt("id")).max().orElse(0) + 1;
		JSONObject row = put(obj("id", id), fields);
		put(row, "itp", stamp, "utp", stamp);
		if (deviceId != null)
			put(row, "device_id", deviceId);
		table(table).add(row);
		return row;
	}

	private void addLog(int orderId, String type, String log, Integer messageId, String stamp) {
		add("order_log", stamp, null, "order_id", orderId, "message_id", messageId, "date", now(), "log", log,
				"log_by", staffId(), "log_type", type, "status", 0);
	}

	private static void set(JSONObject row, String stamp, Object... fields) {
		put(row, fields);
		put(row, "utp", stamp);
	}

	private static String key(String deviceId, String table, JSONObject row) throws JSONException {
		return deviceId + "|" + table + "|" + row.get("mid") + "|" + row.optString("mitp");
	}

	private static String text(JSONObject row, String key) {
		String value = row.optString(key).trim();
		return value.isEmpty() || value.equals("null") ? now() : value;
	}

	/** A fresh update stamp, later than every earlier one, so sync cursors never skip a change. */
	private String stamp() {
		LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		lastStamp = t.isAfter(lastStamp) ? t : lastStamp.plusSeconds(1);
		return lastStamp.format(TIME);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	// ---- seed and files ----

	private void seed() throws IOException, JSONException {
		JSONObject seed;
		try (InputStream in = CompanyServer.class.getResourceAsStream("seed.json")) {
			if (in == null)
				throw new IOException("seed.json is not on the class path");
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		String stamp = stamp();
		for (String t : TABLES)
			db.put(t, new ArrayList<>());
		JSONObject tables = seed.getJSONObject("tables");
		for (Iterator<String> it = tables.keys(); it.hasNext();) {
			String t = it.next();
			JSONArray rows = tables.getJSONArray(t);
			for (int i = 0; i < rows.length(); i++)
				table(t).add(seedRow(t, rows.getJSONObject(i), stamp));
		}
		JSONArray seedUsers = seed.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++)
			users.add(seedRow("users", seedUsers.getJSONObject(i), stamp));
		files.put("help/OOPSC.pdf", pdf("Help: ordering, messages and news."));
	}

	/** Resolves "today", "today-3 10:00:00"... dates, stamps itp/utp and makes the row's file. */
	private JSONObject seedRow(String table, JSONObject row, String stamp) throws JSONException {
		for (String k : DATE_KEYS) {
			Matcher m = RELATIVE_DATE.matcher(row.isNull(k) ? "" : row.getString(k));
			if (m.matches())
				row.put(k, LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")))
						+ m.group(2));
		}
		if (!row.has("itp"))
			row.put("itp", stamp);
		if (!row.has("utp"))
			row.put("utp", stamp);
		String field = table.equals("company") ? "logo" : "url";
		if (Set.of("company", "product_image", "news_attachment", "message_attachment").contains(table)
				&& !row.isNull(field)) {
			String colour = row.isNull("colour") ? null : row.getString("colour");
			row.put(field, makeFile(table.equals("company") ? "company" : table, row.getString(field), colour,
					row.optString("content", "")));
			row.remove("colour");
			row.remove("content");
		}
		return row;
	}

	/** Makes a file (an image of the colour, a PDF or the text) and its thumb/ or medium/ copy; returns its URL. */
	private String makeFile(String dir, String name, String colour, String text) {
		if (isImage(name)) {
			Color c = colour == null ? new Color(name.hashCode() & 0xFFFFFF) : Color.decode(colour);
			files.put(dir + "/" + name, image(name, c, 320, 240));
			if (!dir.equals("company"))
				files.put(dir + (dir.equals("product_image") ? "/medium/" : "/thumb/") + name, image(name, c, 160, 120));
		} else {
			files.put(dir + "/" + name, name.endsWith(".pdf") ? pdf(text) : text.getBytes(StandardCharsets.UTF_8));
		}
		return host + "assets/" + dir + "/" + name;
	}

	private static byte[] image(String name, Color colour, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, colour.getRGB());
		String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase().replace("jpeg", "jpg");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A one-page PDF showing the text. */
	private static byte[] pdf(String text) {
		String line = text.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 14 Tf 24 100 Td (" + line + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static boolean isImage(String name) {
		return name.toLowerCase().matches(".*\\.(png|jpe?g|gif)");
	}

	private static String baseName(String path) {
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1).trim();
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		return switch (ext) {
			case "png" -> "image/png";
			case "jpg", "jpeg" -> "image/jpeg";
			case "gif" -> "image/gif";
			case "pdf" -> "application/pdf";
			case "csv" -> "text/csv";
			case "txt" -> "text/plain";
			default -> "application/octet-stream";
		};
	}

	// ---- JSON helpers ----

	/** JSON text with every non-ASCII character written as \\uXXXX (the app reads ISO-8859-1). */
	static String ascii(String json) {
		StringBuilder out = new StringBuilder(json.length());
		for (char c : json.toCharArray())
			out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return out.toString();
	}

	/** An object from key, value pairs; a null value becomes JSON null. */
	static JSONObject obj(Object... fields) {
		return put(new JSONObject(), fields);
	}

	static JSONObject put(JSONObject o, Object... fields) {
		try {
			for (int i = 0; i < fields.length; i += 2)
				o.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A shallow copy of all of from's keys into o. */
	static JSONObject put(JSONObject o, JSONObject from) {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			put(o, k, from.opt(k));
		}
		return o;
	}

	static JSONObject ok(String msg) {
		return obj("result", "success", "msg", msg);
	}

	static JSONObject error(String type, String msg) {
		return obj("result", "error", "error_type", type, "msg", msg);
	}

	static Refused refused(String type, String msg) {
		return new Refused(error(type, msg));
	}

	/** Ends a request with an error answer. */
	static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final JSONObject answer;

		Refused(JSONObject answer) {
			super(answer.optString("msg"), null, false, false);
			this.answer = answer;
		}
	}
}
