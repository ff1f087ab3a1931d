package com.almerex.obd.client.activitys;

import android.view.View;

import com.almerex.obd.client.domain.City;
import com.almerex.obd.client.utils.ToastUtil;

/**
 * 开始查询违章：按所选城市的要求检查发动机号、车架号（engine/classa 为 1 时必填，engineno/classno 为所需后几位）
 */
class QueryClickListener implements View.OnClickListener {
	private final ViolationActivity activity;

	QueryClickListener(ViolationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String engineNo = activity.engineNoInput.getText().toString().trim();
		String classNo = activity.vinInput.getText().toString().trim();
		City city = activity.selectedCity;
		String msg = null;
		if (city != null) {
			msg = check(city.getEngine(), city.getEngineno(), engineNo, "发动机号");
			if (msg == null) {
				msg = check(city.getClassa(), city.getClassno(), classNo, "车架号");
			}
		}
		if (msg != null) {
			ToastUtil.show(activity, msg, 0);
			return;
		}
		activity.queryViolations(city != null ? city.getCity_code() : activity.cityCode, engineNo,
				classNo);
	}

	private static String check(String need, String digits, String value, String name) {
		if (!"1".equals(need)) {
			return null;
		}
		int n = 0;
		try {
			n = Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			// 0：需要完整号码
		}
		if (value.length() == 0) {
			return "请输入" + name;
		}
		return value.length() < n ? "请输入" + name + "后" + n + "位" : null;
	}
}
