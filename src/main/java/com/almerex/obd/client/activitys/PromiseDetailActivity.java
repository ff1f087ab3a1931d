/*
 * Shows the details of one maintenance booking, identified by the "mid" extra, and lets the user
 * cancel it. onCreate fills the list with placeholder rows built from an empty JSON object, then
 * calls queryData to fetch the record. When the reply has code 0, its "data" object replaces the
 * field and getData rebuilds the rows. cancelPromise asks for confirmation, then submitCancel
 * posts the cancellation and, on success, opens PromiseHistoryActivity. Both requests share
 * progressShow: cancelling the progress dialog makes their handlers ignore the reply.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

public class PromiseDetailActivity extends ActivitySupport {
	private TableSimpleRowAdapter adapter;
	private ListView listView;
	// cleared when the user cancels the progress dialog
	private boolean progressShow;
	/**
	 * Record id that both requests send as mainteranceRecordId; onCreate replaces it with the
	 * launching intent's extra.
	 */
	private String mid="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promise_detail);
		
		listView=(ListView)findViewById(R.id.promise_detail_table);
		
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		mid=getIntent().getExtras().getString("mid");
		
		// This must be set before getData runs below. With a null field, data.getString would
		// throw NullPointerException, which the JSONException handlers do not catch. With this
		// empty object every lookup fails, so the list starts as six rows that each show "-".
		data=new JSONObject();
		
		adapter=new TableSimpleRowAdapter(this, getData());
		listView.setAdapter(adapter);
		queryData();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Holds the last record fetched by queryData; getData reads every row from it.
	 */
	private JSONObject data;
	/**
	 * Builds one row map per field, with the label under "title_left" and the value under
	 * "title_right"; a missing key raises JSONException and the row shows "-". Six rows are always
	 * present and the rest depend on status. For example, "取消预约" adds a reason row for seven rows,
	 * while the three evaluated or finished statuses add two rows for eight.
	 */
	private List<Map<String, Object>> getData() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// Stays "" when the status key is missing, so none of the conditional rows below are
		// added.
		String status="";
		map = new HashMap<String, Object>();
		map.put("title_left", "状态");
		try{
			status=data.getString("status");
			map.put("title_right", status);
		}
		catch(JSONException e){
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title_left", "预约类型");
		try{
			map.put("title_right", data.getString("type"));
		}
		catch(JSONException e){
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title_left", "到店日期");
		try{
			map.put("title_right", data.getString("riqi"));
		}
		catch(JSONException e){
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title_left", "到店时间");
		try{
			map.put("title_right", data.getString("shijian"));
		}
		catch(JSONException e){
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title_left", "联系电话");
		try{
			map.put("title_right", data.getString("tel"));
		}
		catch(JSONException e){
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title_left", "预约备注");
		try{
			map.put("title_right", data.getString("info"));
		}
		catch(JSONException e){
			map.put("title_right", "-");
		}
		list.add(map);
		// Both "未到店" and "取消预约" read cancelInfo, each under its own label.
		if("未到店".equals(status)){
			map = new HashMap<String, Object>();
			map.put("title_left", "未到店原因");
			try{
				map.put("title_right", data.getString("cancelInfo"));
			}
			catch(JSONException e){
				map.put("title_right", "-");
			}
			list.add(map);
		}
		if(
			"已评价".equals(status)
			|| "评价确认".equals(status)
			|| "已完成".equals(status)
		){
			map = new HashMap<String, Object>();
			map.put("title_left", "评价");
			try{
				map.put("title_right", data.getString("evaluate"));
			}
			catch(JSONException e){
				map.put("title_right", "-");
			}
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title_left", "建议");
			try{
				map.put("title_right", data.getString("evaluateInfo"));
			}
			catch(JSONException e){
				map.put("title_right", "-");
			}
			list.add(map);
		}
		if("取消预约".equals(status)){
			map = new HashMap<String, Object>();
			map.put("title_left", "取消原因");
			try{
				map.put("title_right", data.getString("cancelInfo"));
			}
			catch(JSONException e){
				map.put("title_right", "-");
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Fetches the record with a GET request. Only a reply with code 0 replaces data. Any other
	 * code or a parse error leaves success false, so onFinish shows msg in a dialog instead of
	 * refreshing the list.
	 */
	private void queryData(){
		final SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		List<Integer> reslist = new ArrayList<Integer>();
		RequestParams params = new RequestParams();
		params.put("mainteranceRecordId", mid);
		params.put("passport", sprefs.getString("passport", ""));
		client.get("http://api.vehicle-service.example/"+getInterfaceVersion()+"/mainteranceDetail", params, new JsonHttpResponseHandler(){
			
			private String msg = "当前服务异常，请稍后再试 ^_^";
			private boolean success = false;
			
			@Override
			public void onStart() {
				// Reset on every request, so a dialog cancelled during an earlier request does not
				// suppress this reply.
				progressShow = true;
				pd = new ProgressDialog(PromiseDetailActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage("正在努力加载...");
				pd.show();

				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {

				// Skipped when the user cancelled the progress dialog; the reply is then discarded
				// and onFinish does nothing further.
				if (progressShow) {
					try {
						int code = response.getInt("code");
						if (code == 0) {
							data=response.getJSONObject("data");
							success = true;
						}
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is dismissed only while the activity is not finishing.
				if (!PromiseDetailActivity.this.isFinishing()) {
					pd.dismiss();
				}

				if (progressShow) {
					if (success) {
						// Replaces every row with ones built from the new data, so rows tied to
						// the old status do not remain.
						adapter.clear();
						adapter.addAll(getData());
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						listView.refreshDrawableState();
					} else {
						new AlertDialog.Builder(PromiseDetailActivity.this)
								.setTitle("提示")
								.setMessage(msg)
								.setPositiveButton("知道了",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
		});
	}
	
	/**
	 * Click handler taking a View, in the form an onClick layout attribute calls; the request is
	 * sent only after the user confirms.
	 */
	public void cancelPromise(View view){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确认取消本次预约吗？")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Sends an empty string as the cancellation reason.
						submitCancel("");
						dialog.dismiss();
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				})
		.show();
	}
	
	/**
	 * Posts the cancellation for mid. On a non-zero code, the server's msg replaces the default
	 * text shown in the failure dialog.
	 */
	private void submitCancel(String info) {
		final SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		List<Integer> reslist = new ArrayList<Integer>();
		RequestParams params = new RequestParams();
		params.put("info", info);
		params.put("mainteranceRecordId", mid);
		params.put("passport", sprefs.getString("passport", ""));
		client.post("http://api.vehicle-service.example/"+getInterfaceVersion()+"/mainteranceList",
				params, new JsonHttpResponseHandler() {

					private String msg = "当前服务异常，请稍后再试 ^_^";
					private boolean success = false;

					@Override
					public void onStart() {
						super.onStart();
						progressShow = true;
						pd = new ProgressDialog(PromiseDetailActivity.this,
								ProgressDialog.THEME_HOLO_LIGHT);
						pd.setCanceledOnTouchOutside(false);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
								if (code == 0) {
									success = true;
								} else {
									msg = response.getString("msg");
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!PromiseDetailActivity.this.isFinishing()) {
							pd.dismiss();
						}

						if (progressShow) {
							if (success) {
								Intent intent = new Intent();
								intent.putExtra("flag", 3);
								intent.setClass(PromiseDetailActivity.this, PromiseHistoryActivity.class);
								// CLEAR_TOP finishes the activities above an existing
								// PromiseHistoryActivity, this one included, so going back does
								// not return to the cancelled booking; flag 3 is passed for that
								// activity to read.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								new AlertDialog.Builder(
										PromiseDetailActivity.this)
										.setTitle("提示")
										.setMessage(msg)
										.setPositiveButton(
												"知道了",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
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
