/*
 * Runnable meant for a worker thread. It posts a form request to the violation city-list service
 * and reads the whole body as UTF-8. When error_code is 0, it saves the result text in the "city"
 * preferences and hands it to ViolationActivity's handler as message 0. Any error is only logged,
 * so the page gets no message.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.client.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 后台线程中取违章城市列表，存入 "city" 的 mapCitys，再交给 ViolationActivity 的 handler 显示
 */
class CityLoadTask implements Runnable {
	private final ViolationActivity activity;

	CityLoadTask(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Every field except key is sent with an empty value.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("province", ""));
		params.add(new BasicNameValuePair("dtype", ""));
		params.add(new BasicNameValuePair("format", ""));
		params.add(new BasicNameValuePair("callback", ""));
		params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
		try {
			HttpPost post = new HttpPost("http://v.juhe.cn/wz/citys");
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the stream until read returns nothing more. The bytes are decoded only once
			// the body is complete, so a UTF-8 character split across two reads stays intact.
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
			JSONObject json = JSONObject.parseObject(out.toString("utf-8"));
			// fastjson's getIntValue yields 0 for a missing error_code, so a reply without one is
			// treated as success.
			if (json.getIntValue("error_code") != 0) {
				LogUtil.log(activity.logTag, json.get("error_code") + ":" + json.get("reason"));
				return;
			}
			// A missing result throws here and ends in the catch below.
			String mapCitys = json.get("result").toString();
			// commit blocks until the value is written; that wait happens on this worker thread.
			activity.getSharedPreferences("city", Context.MODE_PRIVATE).edit()
					.putString("mapCitys", mapCitys).commit();
			// The handler delivers the string on its own thread, so the views are updated there
			// rather than here.
			activity.handler.sendMessage(activity.handler.obtainMessage(0, mapCitys));
		} catch (Exception e) {
			LogUtil.log(activity.logTag, "citys: " + e);
		}
	}
}
