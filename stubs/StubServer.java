/*
 * Every request reaches handle, where params merges the query string with any form body. Then,
 * while holding the db lock, the path picks an API action, a cms list, the payment page, a fixed
 * HTML page or an image file. Actions read and write the tables in db, which Json loads from the
 * seed file and reset restores. Ids are compared through str and num, so a Long, a whole Double
 * and a numeric string all match. Answers are maps with CODE and MSG or with DATA, written by
 * Json.write; a RuntimeException becomes a 500 JSON answer.
 */
package com.garlatec.stubs;

/*
 * StubServer: a replacement for the exam site, for development and tests. It is not the real site.
 *
 * It serves every call the app makes (catalogue, cms pages, login, profile update, states and
 * cities, questions, exam results, images and the payment page) from the seed data in
 * stubs/seed.json (system property garlatec.seed) and the images folder next to it. What the app
 * writes (profile changes, results, new users and subscriptions) is kept in memory only; a restart
 * goes back to the seed. Every answer is computed from the data and the request: filters, counts
 * and password checks, no canned answers.
 *
 * The payment page (/regrequesthandler.php) is a BILLING STAND-IN, not a payment gateway: it answers
 * "unpaid" (redirect to /cancel.php) unless a test's own call setPaid(true) sets it; only then does
 * it register the user or add the subscription and redirect to /succsessfull.php.
 *
 * JDK only (com.sun.net.httpserver), bound to 127.0.0.1, with its own small JSON reader/writer.
 *   java stubs/StubServer.java 8080          (from the repo root; prints the base URL)
 *   StubServer s = StubServer.start(0); s.baseUrl(); s.setPaid(true); s.stop();   (from tests)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer implements HttpHandler {

	private static final String[] USER_KEYS = {"id", "name", "email", "password", "address", "mobile", "country",
			"state", "statename", "city", "cityname", "zip", "student", "csrgno"};
	private static final String[] SUBSCRIBE_KEYS = {"id", "course", "subject", "amount", "regdate", "expdate"};
	private static final String[] QUESTION_KEYS = {"id", "question", "option1", "option2", "option3", "option4",
			"answer", "image", "mcq"};
	private static final String[] RESULT_KEYS = {"id", "date", "userid", "course", "subject", "chapter", "examtype",
			"paper", "test", "level", "total", "totalscore", "true", "false", "status"};
	private static final String API_PREFIX = "/api/index.php/action/";
	private static final String IMAGES_PREFIX = "/admin/images/";

	private final HttpServer server;
	private final Map<String, Object> db = new LinkedHashMap<String, Object>();
	private final File seed;
	private final File imagesDir;
	private volatile boolean paid = false;

	private StubServer(int port, File seed) throws IOException {
		this.seed = seed;
		reset();
		imagesDir = new File(seed.getAbsoluteFile().getParentFile(), "images").getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the stub on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port, new File(System.getProperty("garlatec.seed", "stubs/seed.json")));
	}

	/** "http://127.0.0.1:<port>" */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Billing stand-in: false (the default) answers every payment as cancelled. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Forgets what was written and goes back to the seed data, unpaid. */
	public void reset() throws IOException {
		Map<String, Object> data = asMap(new Json(new String(Files.readAllBytes(seed.toPath()), "UTF-8")).readValue());
		synchronized (db) {
			db.clear();
			db.putAll(data);
			paid = false;
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	// ---------------------------------------------------------------- routing

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> p = params(ex);
			synchronized (db) {
				if (path.startsWith(API_PREFIX)) {
					api(ex, path.substring(API_PREFIX.length()).replace("/", ""), p);
				} else if (path.equals("/mobile/cms.php")) {
					cms(ex, p.containsKey("action") ? p.get("action") : "");
				} else if (path.equals("/regrequesthandler.php")) {
					payment(ex, p);
				} else if (path.equals("/cancel.php")) {
					html(ex, 200, "Payment cancelled", "Aborted", "Your payment was cancelled.");
				} else if (path.equals("/succsessfull.php")) {
					html(ex, 200, "Payment successful", "Success", "Thank you, your payment has been received.");
				} else if (path.startsWith(IMAGES_PREFIX)) {
					image(ex, path.substring(IMAGES_PREFIX.length()));
				} else {
					json(ex, 404, action(0, "Not found: " + path));
				}
			}
		} catch (RuntimeException e) {
			json(ex, 500, action(0, "Stub error: " + e));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String action, Map<String, String> p) throws IOException {
		if (action.equals("get_exam_data")) {
			json(ex, 200, data(examData()));
		} else if (action.equals("login")) {
			json(ex, 200, login(p.get("email"), p.get("password")));
		} else if (action.equals("update_user")) {
			json(ex, 200, updateUser(p));
		} else if (action.equals("get_states")) {
			json(ex, 200, data(list("states")));
		} else if (action.equals("get_cities")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : rows("cities")) {
				if (str(c.get("stateid")).equals(p.get("stateid"))) {
					out.add(pick(c, "cityid", "cityname"));
				}
			}
			json(ex, 200, data(out));
		} else if (action.equals("get_questions")) {
			json(ex, 200, data(questions(p)));
		} else if (action.equals("add_exam_result")) {
			json(ex, 200, addResult(p));
		} else if (action.equals("get_exam_result")) {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rows("results")) {
				if (str(r.get("userid")).equals(p.get("userid"))) {
					out.add(pick(r, RESULT_KEYS));
				}
			}
			Collections.sort(out, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(num(b.get("id")), num(a.get("id")));
				}
			});
			json(ex, 200, data(out));
		} else {
			json(ex, 404, action(0, "Unknown action: " + action));
		}
	}

	private void cms(HttpExchange ex, String action) throws IOException {
		if (action.equals("about") || action.equals("team") || action.equals("testimonial")) {
			json(ex, 200, data(list(action)));
		} else {
			json(ex, 404, action(0, "Unknown action: " + action));
		}
	}

	// ---------------------------------------------------------------- actions

	private Map<String, Object> examData() {
		List<Object> courses = new ArrayList<Object>(), subjects = new ArrayList<Object>();
		for (Map<String, Object> sku : rows("skus")) {
			(num(sku.get("skuparent")) == 0 ? courses : subjects).add(sku);
		}
		List<Object> chapters = new ArrayList<Object>();
		for (Map<String, Object> c : rows("chapters")) {
			Map<String, Object> out = pick(c, "id", "name", "subject");
			int total = 0;
			for (Map<String, Object> q : rows("questions")) {
				if (num(q.get("chapter")) == num(c.get("id"))) total++;
			}
			out.put("total", total);
			chapters.add(out);
		}
		List<Object> tests = new ArrayList<Object>();
		for (Map<String, Object> t : rows("tests")) {
			Map<String, Object> out = pick(t, "qamockpaper", "qamocktest", "qacourse");
			int total = 0;
			for (Map<String, Object> q : rows("questions")) {
				if (num(q.get("course")) == num(t.get("qacourse")) && str(q.get("paper")).equals(str(t.get("qamockpaper")))
						&& str(q.get("test")).equals(str(t.get("qamocktest")))) total++;
			}
			out.put("total", total);
			tests.add(out);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("COURSES", courses);
		d.put("SUBJECTS", subjects);
		d.put("CHAPTERS", chapters);
		d.put("PAPERS", list("papers"));
		d.put("TESTS", tests);
		return d;
	}

	private List<Object> questions(Map<String, String> p) {
		boolean mock = "1".equals(p.get("is_mock"));
		String[] keys = mock ? new String[] {"course", "paper", "test", "level"}
				: new String[] {"course", "subject", "chapter", "level"};
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> q : rows("questions")) {
			boolean match = true;
			for (String k : keys) {
				match &= str(q.get(k)).equals(p.containsKey(k) ? p.get(k) : null);
			}
			if (match) out.add(pick(q, QUESTION_KEYS));
		}
		return out;
	}

	private Map<String, Object> login(String email, String password) {
		Map<String, Object> user = userByEmail(email);
		if (user == null || !str(user.get("password")).equals(password)) {
			return action(0, "Invalid email or password");
		}
		List<Object> subs = new ArrayList<Object>();
		for (Map<String, Object> s : rows("subscriptions")) {
			if (num(s.get("userid")) == num(user.get("id"))) subs.add(pick(s, SUBSCRIBE_KEYS));
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("USER", pick(user, USER_KEYS));
		d.put("SUBSCRIBE", subs);
		Map<String, Object> out = action(1, "LOGIN SUCCESS");
		out.put("DATA", d);
		return out;
	}

	private Map<String, Object> updateUser(Map<String, String> p) {
		Map<String, Object> user = userByEmail(p.get("email"));
		if (user == null || !str(user.get("id")).equals(p.get("id"))) {
			return action(0, "Unknown user");
		}
		if (!str(user.get("password")).equals(p.get("old_password"))) {
			return action(0, "Old password is wrong");
		}
		for (String k : new String[] {"name", "address", "mobile"}) {
			if (p.containsKey(k)) user.put(k, p.get(k));
		}
		if (p.containsKey("password") && p.get("password").length() > 0) {
			user.put("password", p.get("password"));
		}
		return action(1, "Profile updated successfully");
	}

	private Map<String, Object> addResult(Map<String, String> p) {
		Map<String, Object> user = null;
		for (Map<String, Object> u : rows("users")) {
			if (str(u.get("id")).equals(p.get("userid"))) user = u;
		}
		if (user == null) {
			return action(0, "Unknown user");
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : RESULT_KEYS) {
			r.put(k, p.containsKey(k) ? p.get(k) : "");
		}
		r.put("id", nextId("results", "id"));
		r.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		r.put("userid", user.get("id"));
		list("results").add(r);
		return action(1, "Result saved");
	}

	// ---------------------------------------------------------------- payment (billing stand-in)

	private void payment(HttpExchange ex, Map<String, String> p) throws IOException {
		if (!paid) {
			redirect(ex, "/cancel.php");
			return;
		}
		String email = p.get("rgstemail"), course = p.get("course");
		if (email == null || email.isEmpty() || course == null || !course.matches("\\d+")) {
			html(ex, 400, "Payment failed", "Failure", "The form lacks rgstemail or course.");
			return;
		}
		Map<String, Object> user = userByEmail(email);
		if (user == null) {
			user = new LinkedHashMap<String, Object>();
			user.put("id", nextId("users", "id"));
			user.put("name", val(p, "name"));
			user.put("email", email);
			user.put("password", val(p, "stpass"));
			user.put("address", val(p, "address"));
			user.put("mobile", val(p, "mobile"));
			user.put("country", val(p, "country"));
			Map<String, Object> state = byName("states", "statename", val(p, "state"), null);
			Map<String, Object> city = byName("cities", "cityname", val(p, "city"), state);
			user.put("state", state == null ? 0L : num(state.get("stateid")));
			user.put("statename", val(p, "state"));
			user.put("city", city == null ? 0L : num(city.get("cityid")));
			user.put("cityname", val(p, "city"));
			user.put("zip", val(p, "zip"));
			user.put("student", "1".equals(p.get("student")) ? 1L : 2L);
			user.put("csrgno", val(p, "csrgno"));
			list("users").add(user);
		}
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, Object> sub = new LinkedHashMap<String, Object>();
		sub.put("id", nextId("subscriptions", "id"));
		sub.put("userid", user.get("id"));
		sub.put("course", Long.parseLong(course));
		sub.put("subject", val(p, "subject"));
		sub.put("amount", val(p, "amount"));
		sub.put("regdate", day.format(cal.getTime()));
		cal.add(Calendar.YEAR, 1);
		sub.put("expdate", day.format(cal.getTime()));
		list("subscriptions").add(sub);
		redirect(ex, "/succsessfull.php");
	}

	// ---------------------------------------------------------------- data helpers

	@SuppressWarnings("unchecked")
	private List<Object> list(String name) {
		Object l = db.get(name);
		if (l == null) {
			l = new ArrayList<Object>();
			db.put(name, l);
		}
		return (List<Object>) l;
	}

	private List<Map<String, Object>> rows(String name) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object o : list(name)) out.add(asMap(o));
		return out;
	}

	private Map<String, Object> userByEmail(String email) {
		for (Map<String, Object> u : rows("users")) {
			if (str(u.get("email")).equalsIgnoreCase(email == null ? "" : email.trim())) return u;
		}
		return null;
	}

	/** The row of table whose key equals name (ignoring case); for cities, within the given state when known. */
	private Map<String, Object> byName(String table, String key, String name, Map<String, Object> state) {
		for (Map<String, Object> r : rows(table)) {
			if (str(r.get(key)).equalsIgnoreCase(name.trim())
					&& (state == null || num(r.get("stateid")) == num(state.get("stateid")))) return r;
		}
		return null;
	}

	private long nextId(String table, String key) {
		long max = 0;
		for (Map<String, Object> r : rows(table)) max = Math.max(max, num(r.get(key)));
		return max + 1;
	}

	private static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : keys) out.put(k, src.containsKey(k) ? src.get(k) : "");
		return out;
	}

	private static Map<String, Object> action(int code, String msg) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("CODE", code);
		out.put("MSG", msg);
		return out;
	}

	private static Map<String, Object> data(Object d) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("DATA", d);
		return out;
	}

	private static String val(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** A JSON value as request text: whole numbers without ".0", null as "". */
	private static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return Long.toString(((Double) o).longValue());
		return o.toString();
	}

	private static long num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	// ---------------------------------------------------------------- HTTP helpers

	/** Parameters from the query string and from an application/x-www-form-urlencoded body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		if (body.size() > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			String charset = "UTF-8";
			if (type != null && type.toLowerCase().contains("charset=")) {
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
			}
			parseForm(body.toString("ISO-8859-1"), charset, p);
		}
		return p;
	}

	private static void parseForm(String s, String charset, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
		}
	}

	private static void json(HttpExchange ex, int status, Object body) throws IOException {
		StringBuilder sb = new StringBuilder();
		Json.write(body, sb);
		send(ex, status, "application/json; charset=UTF-8", sb.toString().getBytes("UTF-8"));
	}

	private static void html(HttpExchange ex, int status, String title, String word, String text) throws IOException {
		String page = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h2>" + word
				+ "</h2><p>" + text + "</p><script>if (window.HTMLOUT) HTMLOUT.processHTML("
				+ "'<html>' + document.documentElement.innerHTML + '</html>');</script></body></html>";
		send(ex, status, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	private void image(HttpExchange ex, String rel) throws IOException {
		File f = new File(imagesDir, rel).getCanonicalFile();
		if (!f.getPath().startsWith(imagesDir.getPath() + File.separator) || !f.isFile()) {
			json(ex, 404, action(0, "No image: " + rel));
			return;
		}
		String name = f.getName().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---------------------------------------------------------------- JSON

	/** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, whole numbers as Long, others as Double. */
	static final class Json {
		private final String s;
		private int i = 0;

		Json(String s) {
			this.s = s;
		}

		Object readValue() {
			skip();
			if (i >= s.length()) throw error("unexpected end");
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				if (peek('}')) return m;
				do {
					skip();
					String key = readString();
					expect(':');
					m.put(key, readValue());
				} while (more('}'));
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				if (peek(']')) return l;
				do {
					l.add(readValue());
				} while (more(']'));
				return l;
			}
			if (c == '"') return readString();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw error("unexpected '" + c + "'");
			return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
		}

		private String readString() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length()) throw error("unterminated string");
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
				}
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private boolean peek(char c) {
			skip();
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) throw error("expected '" + c + "'");
		}

		/** After a member: true on ',', false on the closing bracket. */
		private boolean more(char close) {
			if (peek(',')) return true;
			expect(close);
			return false;
		}

		private IllegalArgumentException error(String msg) {
			return new IllegalArgumentException("JSON: " + msg + " at " + i);
		}

		static void write(Object o, StringBuilder sb) {
			if (o == null) {
				sb.append("null");
			} else if (o instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					sb.append(sep);
					write(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
					sep = ",";
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object v : (List<?>) o) {
					sb.append(sep);
					write(v, sb);
					sep = ",";
				}
				sb.append(']');
			} else if (o instanceof Number || o instanceof Boolean) {
				sb.append(str(o));
			} else {
				sb.append('"');
				for (char c : o.toString().toCharArray()) {
					if (c == '"' || c == '\\') sb.append('\\').append(c);
					else if (c == '\n') sb.append("\\n");
					else if (c == '\r') sb.append("\\r");
					else if (c == '\t') sb.append("\\t");
					else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}
