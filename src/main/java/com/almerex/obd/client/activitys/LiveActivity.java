/*
 * Fetches the car's real-time temperature and voltage figures once, in onCreate, and lists each
 * one as a label/value row in live_table. carId and passport come from the "System" preferences
 * written at login. The reply is accepted only when code is 0 and data is an object; otherwise the
 * server's msg or a default is toasted and no rows are added.
 */
package com.almerex.obd.client.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import org.json.JSONObject;

/**
 * 实时车况：水温、电压及其平均与最高值（/carRealTimeExtData）。
 */
public class LiveActivity extends ActivitySupport {
	/**
	 * Each pair is {JSON key in data, row label}. The array order is the on-screen row order, and
	 * a key missing from data shows as "--".
	 */
	private static final String[][] ROWS = { { "shuiwen", "水温" }, { "shuiwenAve", "水温历史平均" },
			{ "shuiwenMonthAve", "水温当月平均" }, { "shuiwenMax", "水温历史最高" }, { "shuiwenMonthMax", "水温当月最高" },
			{ "dianya", "电压" }, { "dianyaAve", "电压历史平均" }, { "dianyaMonthAve", "电压当月平均" } };
	private TableLayout table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		table = (TableLayout) findViewById(R.id.live_table);
		SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", sprefs.getString("carid", ""));
		params.put("passport", sprefs.getString("passport", ""));
		// The URL is the base address, then the application's short version, then the endpoint, as
		// in the other requests shown here.
		client.get(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/carRealTimeExtData",
				params, new JsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						if (response.optInt("code", -1) != 0 || data == null) {
							Toast.makeText(LiveActivity.this, response.optString("msg", "暂无车况数据"),
									Toast.LENGTH_SHORT).show();
							return;
						}
						for (String[] row : ROWS) {
							addRow(row[1], data.optString(row[0], "--"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(LiveActivity.this, "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Builds one row with the label in the first column and the value in the second, and appends
	 * it below the existing rows.
	 */
	private void addRow(String label, String value) {
		TableRow row = new TableRow(this);
		TextView name = new TextView(this);
		name.setText(label);
		TextView text = new TextView(this);
		text.setText(value);
		row.addView(name);
		row.addView(text);
		table.addView(row);
	}
}
