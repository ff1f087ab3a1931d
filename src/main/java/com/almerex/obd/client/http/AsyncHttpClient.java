/*
 * Runs HTTP requests on a shared pool of daemon threads through one Apache HttpClient per
 * instance, and reports results on the Android main thread. get and post turn RequestParams into a
 * query string, a URL-encoded form or a multipart body, and both then go through send. send calls
 * onStart on the main thread, executes the request in the background, and then posts exactly one
 * of sendFailure or sendSuccess, followed by onFinish, back to the main thread. https connections
 * go through TlsSocketFactory.
 */
package com.almerex.obd.client.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步请求：在后台线程收发，回调在主线程依次为 onStart、onSuccess 或 onFailure、onFinish
 */
public class AsyncHttpClient {
	/**
	 * The value is in milliseconds, so 20 seconds. It is used for connecting, for socket reads and
	 * for waiting on a free pooled connection.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static AsyncHttpClient client;

	/**
	 * This is a cached pool, so it starts a thread for each concurrent request and reuses idle
	 * threads. The threads are daemon threads so they never block JVM shutdown. The pool is
	 * static, so HttpClient2 shares it too.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Each instance builds its own client and connection pool. Because getClient and
	 * HttpClient2.getInstance each keep one instance, there are two independent pools.
	 */
	private final CloseableHttpClient http = HttpClients.custom()
			.setConnectionManager(connectionManager())
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build())
			.build();

	private static PoolingHttpClientConnectionManager connectionManager() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TlsSocketFactory()).build());
		// At most 20 connections are open overall and at most 10 to any one route. Further
		// requests wait up to TIMEOUT for a free connection and then fail.
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		return manager;
	}

	/**
	 * Creates the shared instance lazily. It is synchronized so that two first callers cannot
	 * build two clients.
	 */
	public static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Null params give no query. pairs() carries only text parameters, so file parts are not
		// sent by GET.
		String query = params == null ? "" : URLEncodedUtils.format(params.pairs(), StandardCharsets.UTF_8);
		if (query.length() > 0) {
			// Appends with & when the URL already has a query. For example, "a?x=1" plus y=2 gives
			// "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		send(new HttpGet(url), handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		HttpPost post = new HttpPost(url);
		// Any file switches the body to multipart, with the text fields added as UTF-8 text parts.
		// Without files, the text params go as a URL-encoded form, and null params send a POST
		// with no body.
		if (params != null && !params.files.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
			ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
			for (Map.Entry<String, String> e : params.texts.entrySet()) {
				builder.addTextBody(e.getKey(), e.getValue(), text);
			}
			for (Map.Entry<String, RequestParams.FilePart> e : params.files.entrySet()) {
				// Each InputStream is read only when the request executes on a worker thread, so
				// it must stay open and unread until then.
				builder.addBinaryBody(e.getKey(), e.getValue().in, ContentType.DEFAULT_BINARY, e.getValue().fileName);
			}
			post.setEntity(builder.build());
		} else if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params.pairs(), StandardCharsets.UTF_8));
		}
		send(post, handler);
	}

	private void send(final HttpUriRequest request, final AsyncHttpResponseHandler handler) {
		// The Handler is bound to the main looper, so callbacks run on the UI thread whichever
		// thread called send.
		final Handler main = new Handler(Looper.getMainLooper());
		// On the main thread, onStart runs synchronously, so any progress dialog shows before the
		// request starts. From another thread, onStart is posted ahead of the result on the same
		// main queue, so it still runs first.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handler.onStart();
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					handler.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// These defaults stay in place if execute throws, so a failure reports status 0
				// and no headers.
				int status = 0;
				Header[] headers = null;
				String body = null;
				Throwable error = null;
				try {
					HttpResponse response = http.execute(request);
					status = response.getStatusLine().getStatusCode();
					headers = response.getAllHeaders();
					// The whole body is read into memory as UTF-8. A response with no entity gives
					// a null body.
					body = response.getEntity() == null ? null
							: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
				} catch (Throwable e) {
					error = e;
				}
				// These are final copies so the anonymous Runnable can carry the result to the
				// main thread.
				final int fStatus = status;
				final Header[] fHeaders = headers;
				final String fBody = body;
				final Throwable fError = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							// There are three outcomes. A thrown error gives status 0 with the
							// exception text as content. A status of 300 or more gives
							// IllegalStateException "HTTP <code>" with the body, so a 404 arrives
							// as "HTTP 404". Anything below 300 counts as success.
							if (fError != null) {
								handler.sendFailure(0, fError, fError.toString());
							} else if (fStatus >= 300) {
								handler.sendFailure(fStatus, new IllegalStateException("HTTP " + fStatus), fBody);
							} else {
								handler.sendSuccess(fStatus, fHeaders, fBody);
							}
						} finally {
							handler.onFinish();
						}
					}
				});
			}
		});
	}
}
