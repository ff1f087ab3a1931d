// Stand-in for the app's backend, which cannot be had here (part of the replacement server): the server itself: routing, parameters, state and answer forms.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's backend (which cannot be had here): one HTTP server on 127.0.0.1
 * (port 80, and HTTPS on 443 for the https:// hosts), state in memory seeded from data/*.json.
 * Routes are found by the last path segment(s), whatever host and version prefix come before.
 */
public final class StubServer {

	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by a route (or Req helpers) to answer the error form with this msg. */
	public static final class Fail extends RuntimeException {
		final int code;

		public Fail(String msg) {
			this(1, msg);
		}

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** An answer sent as is: JSON text, HTML or image bytes. */
	public static final class Reply {
		final int http;
		final String type;
		final byte[] body;

		public Reply(int http, String type, byte[] body) {
			this.http = http;
			this.type = type;
			this.body = body;
		}
	}

	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
	private static final Map<String, Boolean> OLD = new ConcurrentHashMap<>();
	private static JSONObject state;
	/** Uploaded files (avatars, crash logs) by key; cleared by reset. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Scheme, host and path of each request since the last reset (e.g. "https://app.service.example/V10/messageList"). */
	public static final List<String> served = new CopyOnWriteArrayList<>();
	private static final HttpHandler HANDLER = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) {
			serve(ex);
		}
	};

	/** The loopback address to serve on (the hosts file given to the JVM maps every host name to it). */
	static final String IP = System.getProperty("stub.ip", "127.0.0.1");

	static {
		CoreRoutes.register();
		TripRoutes.register();
		CarRoutes.register();
		BookingRoutes.register();
		OfferRoutes.register();
		SecretaryRoutes.register();
	}

	private StubServer() {
	}

	/** Old-style route: success {"code":0,"msg","data"}, error code != 0 with msg. */
	public static void code(String name, Route r) {
		ROUTES.put(name, r);
		OLD.put(name, true);
	}

	/** New-style route: success {"status":200,"msg","data"}, error status != 200 with msg. */
	public static void status(String name, Route r) {
		ROUTES.put(name, r);
		OLD.remove(name);
	}

	public static Reply html(String body) {
		return new Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8",
				JSON.toJSONBytes(o, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue));
	}

	public static Reply notFound() {
		return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	interface Data {
		Object get();
	}

	/** Answers with code and status together (for a path that old and new screens both read); an error sets both. */
	static Reply both(Data d) {
		try {
			return json(obj("code", 0, "status", 200, "msg", "成功", "data", d.get()));
		} catch (Fail f) {
			return json(obj("code", f.code, "status", 400 + f.code, "msg", f.getMessage()));
		}
	}

	public static synchronized JSONObject state() {
		if (state == null) {
			reset();
		}
		return state;
	}

	/** Reloads the seed: every data/*.json object is merged into one state tree by top-level key. */
	public static synchronized void reset() {
		File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
		File[] list = dir.listFiles();
		if (list == null) {
			throw new IllegalStateException("no seed data in " + dir.getAbsolutePath());
		}
		Arrays.sort(list);
		JSONObject s = new JSONObject(true);
		try {
			for (File f : list) {
				if (f.getName().endsWith(".json")) {
					s.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
							Feature.OrderedField));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		files.clear();
		served.clear();
		state = s;
	}

	/** Starts (or, from another class loader's copy, takes over) the server; a second call does nothing. */
	public static synchronized void start(int port) throws Exception {
		state();
		if (System.getProperties().get("stubserver.handler") == HANDLER) {
			return;
		}
		// The servers live in system properties so that copies of this class in other class
		// loaders (Robolectric sandboxes) reuse the bound ports, each taking them over on start.
		for (int p : new int[] { port, 443 }) {
			String key = "stubserver.http." + p;
			HttpServer hs = (HttpServer) System.getProperties().get(key);
			if (hs == null) {
				hs = p == 443 ? https() : HttpServer.create(new InetSocketAddress(IP, p), 50);
				if (hs == null) {
					continue;
				}
				hs.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
				hs.start();
				System.getProperties().put(key, hs);
			} else {
				hs.removeContext("/");
			}
			hs.createContext("/", HANDLER);
		}
		System.getProperties().put("stubserver.handler", HANDLER);
	}

	private static HttpsServer https() throws Exception {
		File ks = new File(System.getProperty("stubserver.keystore", "stubs/server/stub.p12"));
		if (!ks.exists()) {
			return null;
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		char[] pw = "stubpass".toCharArray();
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(IP, 443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return s;
	}

	private static Route find(String path, boolean[] old) {
		String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
		for (int n = Math.min(3, seg.length); n >= 1; n--) {
			String key = String.join("/", Arrays.copyOfRange(seg, seg.length - n, seg.length));
			Route r = ROUTES.get(key);
			if (r != null) {
				old[0] = OLD.containsKey(key);
				return r;
			}
		}
		return ROUTES.get("/" + seg[0]);
	}

	private static Reply answer(Route route, Req req, boolean old) throws Exception {
		JSONObject answer = new JSONObject(true);
		try {
			Object out = route.handle(req);
			if (out instanceof Reply) {
				return (Reply) out;
			}
			answer.put(old ? "code" : "status", old ? 0 : 200);
			answer.put("msg", "成功");
			answer.put("data", out);
		} catch (Fail f) {
			answer.put(old ? "code" : "status", old ? f.code : 400 + f.code);
			answer.put("msg", f.getMessage());
		} catch (NumberFormatException e) {
			answer.put(old ? "code" : "status", old ? 1 : 401);
			answer.put("msg", "参数错误");
		}
		return json(answer);
	}

	private static void serve(HttpExchange ex) {
		IN_FLIGHT.incrementAndGet();
		try {
			reply(ex);
		} finally {
			IN_FLIGHT.decrementAndGet();
		}
	}

	/** Whether a request is being answered now. */
	public static boolean busy() {
		return IN_FLIGHT.get() > 0;
	}

	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

	private static void reply(HttpExchange ex) {
		Reply reply;
		try {
			Req req = new Req(ex);
			served.add((ex instanceof HttpsExchange ? "https://" : "http://") + req.host + req.path);
			boolean[] old = { false };
			Route route = find(req.path, old);
			if (route == null) {
				reply = notFound();
			} else {
				synchronized (StubServer.class) {
					reply = answer(route, req, old[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.http, reply.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	/** The owners' list etc.: a top-level array of the state, made if absent. */
	public static JSONArray list(String key) {
		JSONArray a = state().getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			state.put(key, a);
		}
		return a;
	}

	/** The first object of list(key) whose field equals value (compared as text), or null. */
	public static JSONObject find(String key, String field, Object value) {
		for (Object o : list(key)) {
			JSONObject j = (JSONObject) o;
			if (value != null && String.valueOf(value).equals(j.getString(field))) {
				return j;
			}
		}
		return null;
	}

	/** An ordered JSON object from key, value, key, value... */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stubserver on " + IP + ":" + (args.length > 0 ? args[0] : "80") + " (and 443)");
		Thread.currentThread().join();
	}
}
