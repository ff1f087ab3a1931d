// Stand-in for the app's backend, which cannot be had here (part of the replacement server): one request: its parameters, files and the owner it names.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: parameters from the query string, a urlencoded body or multipart/form-data. */
public final class Req {
	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> params = new HashMap<>();
	/** File parts of a multipart body, by field name. */
	public final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange ex) throws Exception {
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceAll(":\\d+$", "");
		path = ex.getRequestURI().getRawPath();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter; missing or empty answers the error form. */
	public String need(String name) {
		String v = params.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new StubServer.Fail("缺少参数" + name);
		}
		return v;
	}

	/** The owner whose passport is sent, or null. */
	public JSONObject ownerOrNull() {
		String pp = param("passport");
		return pp == null || pp.isEmpty() ? null : StubServer.find("owners", "passport", pp);
	}

	/** The owner whose passport is sent (and whose carId, if sent); otherwise answers the error form. */
	public JSONObject owner() {
		JSONObject o = ownerOrNull();
		String car = param("carId");
		if (o == null || car != null && !car.isEmpty() && !car.equals(o.getString("carId"))) {
			throw new StubServer.Fail(2, "登录已失效，请重新登录");
		}
		return o;
	}

	private void form(String s) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			params.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private void multipart(byte[] b, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, sep, 0);
		while (at >= 0) {
			int head = at + sep.length + 2;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = indexOf(b, sep, head);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(b, head, headEnd - head, StandardCharsets.UTF_8);
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			int from = headEnd + 4;
			int to = Math.max(from, next - 2);
			byte[] part = new byte[to - from];
			System.arraycopy(b, from, part, 0, part.length);
			if (headers.contains("filename=")) {
				files.put(name, part);
			} else {
				params.put(name, new String(part, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
