/*
 * Keeps one client, made on the first getInstance call and handed to every later caller; request
 * passes its three arguments straight through.
 */
package com.almerex.obd.client.http;

/**
 * 第二个请求客户端（与界面基类的 client 分开）；request 以 POST 发送
 */
public class HttpClient2 extends AsyncHttpClient {
	private static HttpClient2 instance;

	/**
	 * The method is synchronized so that two threads making the first call cannot each create
	 * their own instance.
	 */
	public static synchronized HttpClient2 getInstance() {
		if (instance == null) {
			instance = new HttpClient2();
		}
		return instance;
	}

	public void request(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		post(url, params, handler);
	}
}
