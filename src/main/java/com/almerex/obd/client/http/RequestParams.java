/*
 * Collects request parameters in insertion order, keeping text in one map and file streams in
 * another. AsyncHttpClient reads both package-private maps directly to build a query, a form or a
 * multipart body. Reusing a key within the same kind replaces the earlier value, though a text key
 * and a file key can share a name.
 */
package com.almerex.obd.client.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：文本参数，及作为 multipart 上传的文件
 */
public class RequestParams {
	final Map<String, String> texts = new LinkedHashMap<String, String>();
	final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	static class FilePart {
		final InputStream in;
		final String fileName;

		FilePart(InputStream in, String fileName) {
			this.in = in;
			this.fileName = fileName;
		}
	}

	public void put(String key, String value) {
		// A null key or value is ignored rather than stored, so callers can pass optional values
		// directly.
		if (key != null && value != null) {
			texts.put(key, value);
		}
	}

	public void put(String key, InputStream in, String fileName) {
		if (key != null && in != null) {
			files.put(key, new FilePart(in, fileName));
		}
	}

	/**
	 * Returns only the text parameters. File parts are sent only by the multipart path of post.
	 */
	List<NameValuePair> pairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : texts.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(URLEncodedUtils.format(pairs(), StandardCharsets.UTF_8));
		for (Map.Entry<String, FilePart> e : files.entrySet()) {
			// Files appear as key=FILE, for display only. For example, text a=1 plus a file under
			// img gives "a=1&img=FILE".
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=FILE");
		}
		return sb.toString();
	}
}
