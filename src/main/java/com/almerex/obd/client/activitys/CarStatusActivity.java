/*
 * Shows the car's details as a list of label and value rows, filled from the server. onCreate
 * first binds an adapter built from an empty JSONObject, so each row shows its label with a blank
 * value. queryData then posts the car id and passport. On code 0 the response handler stores the
 * returned data object, and onFinish rebuilds the rows through getData. On error, the server's
 * message or a default message is shown in a dialog or a toast. progressShow is set when the
 * loading dialog opens and cleared if the user cancels it; the later callbacks check it, so a
 * cancelled load changes nothing on screen.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.adapter.TableSimpleRowAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: com.almerex.obd.client.activitys.CarStatusActivity
 * 车辆详情
 */
public class CarStatusActivity extends ActivitySupport {
	
	private JSONObject data;
	// 车辆信息列表源
	private ListView listView;
	private TableSimpleRowAdapter adapter;
	/**
	 * True while the loading dialog is showing and has not been cancelled; the response callbacks
	 * skip their work once it is false.
	 */
	private boolean progressShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_status);
		
		listView = (ListView) findViewById(R.id.carstatus_table);
		// The empty object makes every getString in getData throw, so the first list has labels
		// with empty values until the request completes.
		data = new JSONObject();
		adapter =  new TableSimpleRowAdapter(this, getData());
		listView.setAdapter(adapter);
		
		queryData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 设置车辆信息列表
	 */
	private List<Map<String, Object>> getData() {
		// Builds eight rows in a fixed order from the data field, each a map with title_left as
		// the label and title_right as the value. A missing key gives an empty value instead of
		// failing, so a partial response still fills the rows it has.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title_left", "姓名");
		try {
			map.put("title_right", data.getString("name"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title_left", "手机号码");
		try {
			map.put("title_right", data.getString("tel"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title_left", "车辆品牌");
		try {
			map.put("title_right", data.getString("brand"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title_left", "车系");
		try {
			map.put("title_right", data.getString("model"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title_left", "车型");
		try {
			map.put("title_right", data.getString("cartype"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title_left", "登记日期");
		try {
			map.put("title_right", data.getString("createdate"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title_left", "车牌号码");
		try {
			map.put("title_right", data.getString("license"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title_left", "OBD编号");
		try {
			map.put("title_right", data.getString("obdNum"));
		} catch (JSONException e1) {
			map.put("title_right", "");
		}
		list.add(map);

		return list;
	}

	private void queryData() {
		SharedPreferences sprefs = getSharedPreferences("System",
				Context.MODE_PRIVATE);
		// A missing car id or passport is sent as an empty string.
		String carId = sprefs.getString("carid", "");
		String passport = sprefs.getString("passport", "");

		RequestParams params = new RequestParams();
		params.put("carId", carId);
		params.put("passport", passport);

		client.post("https://app.obd-maker.example/" + getInterfaceVersion()
				+ "/carInfo", params, new JsonHttpResponseHandler() {

			// State for this request, shared by onSuccess and onFinish: success becomes true only
			// on code 0, and msg keeps this default unless the server sends its own message.
			private boolean success = false;
			private String msg = "当前服务异常，请稍后再试 ^_^";

			@Override
			public void onStart() {
				super.onStart();

				progressShow = true;
				// The dialog cannot be closed by touching outside it; cancelling it with back
				// clears progressShow, so the later callbacks skip their UI work.
				pd = new ProgressDialog(CarStatusActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage("正在努力加载...");
				pd.show();
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (progressShow) {
					try {
						int code = response.getInt("code");
						// Code 0 replaces data with the response's data object; any other code
						// keeps the server's msg for the dialog in onFinish.
						if (code == 0) {
							data = response.getJSONObject("data");
							success = true;
							// If license is missing, this throws after data and success are
							// already set, so the list still refreshes and only licenseNum is left
							// unsaved.
							sprefs.edit().putString("licenseNum", data.getString("license")).commit();
						} else {
							msg = response.getString("msg");
						}
					} catch (Exception e) {
						// do nothing
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On a transport failure, msg (the default unless onSuccess changed it) is shown
				// as a toast on the UI thread.
				if (progressShow) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Skips dismissing the dialog once the activity is finishing and its window is
				// going away.
				if (!isFinishing()) {
					pd.dismiss();
				}
				if (progressShow) {
					// On success, all rows are replaced with rows rebuilt from the new data;
					// otherwise msg is shown in a dialog.
					if (success) {
						adapter.clear();
						adapter.addAll(getData());
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						listView.refreshDrawableState();
					} else {
						new AlertDialog.Builder(CarStatusActivity.this)
								.setTitle("提示").setMessage(msg)
								.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					}
				}
			}

		});

	}

}
