/*
 * Loads car types for SelectChexingActivity. The data array is parsed with fastjson into
 * CarModelItem objects, which replace the contents of the activity's carTypes list, and the
 * adapter is told to redraw.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almerex.obd.client.domain.CarModelItem;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** dealer/V1/carTypeList: refills the older picker's car types. */
class CarTypeCallback extends JsonHttpResponseHandler {
	private final SelectChexingActivity activity;

	CarTypeCallback(SelectChexingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONArray data = response.optJSONArray("data");
		// Only a missing data array counts as failure here; status is not checked. On failure the
		// old list stays as it was.
		if (data == null) {
			ToastUtil.show(activity, response.optString("msg", "加载失败"), Toast.LENGTH_SHORT);
			return;
		}
		// Clearing and refilling keeps the same list object the adapter holds, which is why
		// notifyDataSetChanged is enough.
		activity.carTypes.clear();
		activity.carTypes.addAll(JSON.parseArray(data.toString(), CarModelItem.class));
		activity.carTypeAdapter.notifyDataSetChanged();
	}
}
