package com.almerex.obd.client.http;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.testing.StubServerRule;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private final List<String> calls = new ArrayList<String>();

	private void call(String what) {
		calls.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@off-main"));
	}

	private void waitForFinish() {
		StubServerRule.waitFor(() -> calls.contains("finish") || calls.contains("finish@off-main"));
	}

	@Test
	public void oldAndNewStyleCallbacksComeInOrderOnTheMainThread() {
		RequestParams login = new RequestParams();
		login.put("phoneNum", "13800000001");
		login.put("pwd", "123456");
		login.put("appType", "1");
		final JSONObject[] data = new JSONObject[1];
		AsyncHttpClient.getClient().post("http://app.service.example/V10/login", login, new JsonHttpResponseHandler() {
			public void onStart() { call("start"); }
			public void onSuccess(JSONObject response) {
				call("success code=" + response.optInt("code"));
				data[0] = response.optJSONObject("data");
			}
			public void onFailure(Throwable error, String content) { call("failure"); }
			public void onFinish() { call("finish"); }
		});
		waitForFinish();
		assertEquals("[start, success code=0, finish]", calls.toString());
		assertEquals("1001", data[0].optString("carId"));

		calls.clear();
		RequestParams jifen = new RequestParams();
		jifen.put("carId", "1001");
		jifen.put("passport", data[0].optString("passport"));
		HttpClient2.getInstance().get(ApiConfig.BASE_URL + "V10/getJifen", jifen,
				new JsonHttpResponseHandler(RuntimeEnvironment.getApplication(), false) {
			public void onStart() { call("start"); }
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				call("success status=" + response.optInt("status") + " jifen="
						+ response.optJSONObject("data").optInt("jifen"));
			}
			public void onFinish() { call("finish"); }
		});
		waitForFinish();
		assertEquals("[start, success status=200 jifen=120, finish]", calls.toString());
	}

	@Test
	public void backgroundPollGetsTheErrorFormAsFailureOnTheMainThread() throws Exception {
		final RequestParams params = new RequestParams();
		params.put("carId", "1001");
		params.put("passport", "wrong");
		Thread poll = new Thread(() -> AsyncHttpClient.getClient().get(ApiConfig.BASE_URL + "V10/getJifen", params,
				new AsyncHttpResponseHandler(RuntimeEnvironment.getApplication(), false) {
			public boolean isProcessJson() { return true; }
			public void onStart() { call("start"); }
			public void onSuccess(String response) { call("success"); }
			public void onFailure(Throwable error, String content) { call("failure"); }
			public void onFinish() { call("finish"); }
		}));
		poll.start();
		poll.join();
		waitForFinish();
		assertEquals("[start, failure, finish]", calls.toString());
	}

	@Test
	public void resultHandlerHandsTheErrorFormToOnFailureWithItsStatus() {
		RequestParams params = new RequestParams();
		params.put("carId", "1001");
		params.put("passport", "wrong");
		HttpClient2.getInstance().post(ApiConfig.BASE_URL + "V10/tripStatisticsWith4j", params,
				new ResultHttpResponseHandler<String>(RuntimeEnvironment.getApplication()) {
			public void onSuccess(int statusCode, String response, Header[] headers) { call("success"); }
			public void onFailure(int statusCode, String error_msg) { call("failure " + statusCode + " " + error_msg); }
			public void onFinish() { call("finish"); }
		});
		waitForFinish();
		assertEquals("[failure 402 登录已失效，请重新登录, finish]", calls.toString());
	}
}
