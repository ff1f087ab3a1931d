/*
 * Links the tests to StubServer. It starts the server and reloads its data for each test, sends
 * form requests over HTTP the way the app does, and writes the login preferences the app reads at
 * start-up. waitFor is the common wait of every test: it idles Robolectric's main looper, checks
 * the condition, sleeps briefly and retries until a timeout, so answers from background requests
 * can reach the views. call and loginAs use HttpURLConnection directly and need no activity.
 */
package com.almerex.obd.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the replacement server once per JVM and reloads its seed before each test:
 * {@code @Rule public final StubServerRule server = new StubServerRule();}
 */
public class StubServerRule extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		// Called before every test; reset then reloads the seed, so data one test changed is
		// restored before the next.
		StubServer.start(80);
		StubServer.reset();
	}

	/** Lets the answers to this test's last requests reach this test, not the next one. */
	@Override
	protected void after() {
		// Ends after three checks in a row, 30 ms apart, find the server idle, or after 5 s; each
		// check idles the main looper so late callbacks run now. A busy check restarts the count,
		// and an interrupt ends the wait.
		long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			quiet = StubServer.busy() ? 0 : quiet + 1;
		}
	}

	/** The server's state (read or change it to set up a case). */
	public static JSONObject state() {
		// The returned object is the server's live state, so edits made through it change later
		// answers.
		return StubServer.state();
	}

	/** The last verify code the server issued for the phone, or null. */
	public static String verifyCode(String phone) {
		JSONObject c = StubServer.find("verifyCodes", "phoneNum", phone);
		return c == null ? null : c.getString("code");
	}

	/** Idles the main looper (with short sleeps, for requests on background threads) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) {
		// The condition is checked before the deadline, so one already true returns even with a
		// zero timeout. AssertionError and runtime exceptions from the condition pass through
		// unchanged; checked ones are wrapped in AssertionError.
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out after " + timeoutMs + " ms");
				}
				Thread.sleep(10);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void waitFor(Callable<Boolean> condition) {
		// Default wait of 15 s.
		waitFor(condition, 15000);
	}

	/**
	 * The user stops scrolling at the end of the list twice, e.g. on a loading footer; the caller holds
	 * StubServer.class so that the page asked first has not answered yet.
	 */
	public static void stopAtTheEndTwice(AbsListView.OnScrollListener screen, ListView list) {
		for (int i = 0; i < 2; i++) {
			// Each pass selects the last row, lets layout settle, then reports the scroll as idle,
			// the event the screen's paging acts on.
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** Sends a form request to the server as the app would and returns the JSON answer. */
	public static JSONObject call(String url, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Keys and values alternate and are URL-encoded; an odd count makes keyValues[i + 1]
		// throw. ("a", "1", "b", "2") gives the body a=1&b=2.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput with a written body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, so a failed request fails the test.
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		}
		return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}

	/**
	 * Logs in through the server and writes the "System" preferences the login screen writes, so the
	 * app starts as that owner. Returns the preferences.
	 */
	public static SharedPreferences loginAs(String phone, String pwd) throws Exception {
		JSONObject answer = call("http://app.service.example/V10/login", "phoneNum", phone, "pwd", pwd, "appType", "1");
		// A non-zero code fails the test with the whole answer in the message.
		if (answer.getIntValue("code") != 0) {
			throw new AssertionError("login refused: " + answer);
		}
		JSONObject d = answer.getJSONObject("data");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("System",
				Context.MODE_PRIVATE);
		// hasOBD and hasCarType come from the answer (0 when missing). commit() writes
		// synchronously, so activities built right afterwards read these values.
		prefs.edit().putString("carid", d.getString("carId")).putString("passport", d.getString("passport"))
				.putString("kefuId", d.getString("adminId")).putString("kefuName", d.getString("adminName"))
				.putString("kefuPhone", d.getString("adminPhone")).putString("nickName", d.getString("nickName"))
				.putString("pwd", pwd).putString("phonenum", d.getString("phoneNum"))
				.putString("ctel", d.getString("jyTel")).putString("ztel", d.getString("zxTel"))
				.putString("btel", d.getString("bxTel")).putString("logo", d.getString("logo"))
				.putBoolean("islogin", true).putBoolean("isUser", true).putBoolean("conflict", false)
				.putBoolean("isfirst", false).putInt("hasOBD", d.getIntValue("hasOBD"))
				.putInt("hasCarType", d.getIntValue("hasCarType")).commit();
		return prefs;
	}

	/** The first seeded owner (phone 13800000001, OBD and car type set). */
	public static SharedPreferences loginAsOwner() throws Exception {
		return loginAs("13800000001", "123456");
	}
}
