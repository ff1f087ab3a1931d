/*
 * Fills the maintenance page each time its broadcast arrives. Registered users read the saved
 * reply; guests and any failure fall back to getJson. The mileage texts are then turned into whole
 * numbers and a new arc view is built.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 养修页被选中时（粘性广播）填充保养项目与里程表。
 * 车主用 /mainteranceInfo 的应答（"System" 的 mainteranceInfo），游客或无应答时用演示数据
 */
class MaintenanceReceiver extends BroadcastReceiver {
	private final MaintenanceFragment fragment;

	MaintenanceReceiver(MaintenanceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Does nothing while the page is detached or its arc container does not exist yet.
		if (fragment.getActivity() == null || fragment.arc == null) {
			return;
		}
		SharedPreferences sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
		// Guests get null here, which makes the JSON parse below throw and so takes the getJson
		// path.
		String info = sprefs.getBoolean("isUser", false) ? sprefs.getString("mainteranceInfo", null)
				: null;
		try {
			// Any failure goes to getJson: no saved reply, bad JSON, an empty data array or a
			// missing key. getJson is expected to fill the same three fields.
			JSONObject item = new JSONObject(info).getJSONArray("data").getJSONObject(0);
			fragment.daoqilichengText = item.getString("daoqilicheng");
			fragment.licheng = item.getString("licheng");
			fragment.baoxiangxiangmu = item.getString("baoxiangxiangmu");
		} catch (Exception e) {
			fragment.getJson();
		}
		// Both mileages are converted only after one of the two paths has set the texts.
		fragment.zonglicheng = toInt(fragment.licheng);
		fragment.daoqilicheng = toInt(fragment.daoqilichengText);
		fragment.maintenanceContent.setText(fragment.baoxiangxiangmu);
		// The old arc is removed so a repeated broadcast shows a single, freshly animated arc.
		fragment.arc.removeAllViews();
		fragment.arc.addView(new MaintainArcView(fragment.getActivity(), fragment.daoqilicheng,
				fragment.zonglicheng));
	}

	private static int toInt(String value) {
		try {
			// Parsed as a double and then truncated, so "12345.6" gives 12345. Null or unparsable
			// text gives 0.
			return (int) Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
