/*
 * Shows one trip's statistics as a two-column list of labels and values, loaded from a web
 * service. onCreate reads the trip id, adds a notice footer, binds a TableSimpleRowAdapter to rows
 * built from an empty JSONObject, then calls queryData. The response handler keeps the returned
 * "data" object on code 0 or the server's message on code 1. onFinish then either rebuilds the
 * rows through getData or shows an alert. The progressShow flag is shared between the handler and
 * the progress dialog's cancel listener, so a cancelled request leaves the table untouched.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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

public class StrokeDetailActivity extends ActivitySupport {

	/**
	 * Trip id sent as the rowKey parameter; onCreate replaces this default with the "tid" extra.
	 */
	private String tid="0";
	/**
	 * Last trip object taken from a successful response; it starts empty, so the first getData
	 * call yields only placeholder values.
	 */
	private JSONObject data;
	private TableSimpleRowAdapter adapter;
	private ListView listView;
	/**
	 * True while a request is waiting; the dialog's cancel listener clears it, and every handler
	 * callback checks it before acting.
	 */
	private boolean progressShow; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stroke_detail);
		// The launching intent must carry extras holding a "tid" string.
		tid= this.getIntent().getExtras().getString("tid");
		data=new JSONObject();
		
		// listView must be assigned before buildTableFoot, which adds the footer to it; on older
		// Android releases a footer can only be added before setAdapter, hence the order.
		listView = (ListView) findViewById(R.id.stroke_detail_table);
		
		//加入表格尾部，用于显示提示信息
		buildTableFoot();
		
		// Built from the empty data object, so each of the fourteen rows shows its label with "-"
		// until the request succeeds.
		adapter = new TableSimpleRowAdapter(this, getData());
		listView.setAdapter(adapter);
		
		queryData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Inflates the footer layout and fills it with a fixed notice whose lines are joined with
	 * "\r\n".
	 */
	private void buildTableFoot(){
		//加入表格尾部，用于显示提示信息
		View foot = LayoutInflater.from(this).inflate(R.layout.table_detail_foot,null);
		TextView foot_text = (TextView)foot.findViewById(R.id.detail_foot);
		foot_text.setText("所有数据仅供参考"+"\r\n"+
    			"提示：受运营商网络状况等因素影响，"+"\r\n"+
    			"行程数据会与实际情况存在一定的误差，"+"\r\n"+
    			"请保持良好的网络环境以获得更准确的数据。");
		listView.addFooterView(foot);
	}
	
	/**
	 * Builds a new list with one map per row, in a fixed order, each holding a "title_left" label
	 * and a "title_right" value read from data. data.getString throws JSONException for an absent
	 * key, and that row then shows "-". For example, a response without "zuiGaoShiSu" leaves the
	 * top-speed row as "-" while the other rows show their values.
	 */
	private List<Map<String,Object>> getData(){
		List<Map<String,Object>>list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		

		// The label is put before getString is called, so the label survives when the lookup
		// throws.
		try {
			map.put("title_left","开始时间");
			map.put("title_right", data.getString("startTime"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","结束时间");
			map.put("title_right", data.getString("endTime"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","总运行时长");
			map.put("title_right", data.getString("zongYuningShiChang"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","怠速时长");
			map.put("title_right", data.getString("daiSuShiChang"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","行驶时间");
			map.put("title_right", data.getString("zaiTuShiChang"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);

		map = new HashMap<String,Object>();
		try {
			map.put("title_left","总行驶里程");
			map.put("title_right", data.getString("zongXingShiLiCheng"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","总耗油量");
			map.put("title_right", data.getString("haoYouLiang"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
			
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","平均油耗");
			map.put("title_right", data.getString("pingJunYouHao"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","运行时长平均时速");
			map.put("title_right", data.getString("YunXingPingJunSuDu"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);

		map = new HashMap<String,Object>();
		try {
			map.put("title_left","行驶时长平均速度");
			map.put("title_right", data.getString("zaiTuPingJunSuDu"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","最高时速");
			map.put("title_right", data.getString("zuiGaoShiSu"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","急加速次数");
			map.put("title_right", data.getString("jiJiaSuCishu"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","急减速次数");
			map.put("title_right", data.getString("jiShaChaCishu"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
	
		map = new HashMap<String,Object>();
		try {
			map.put("title_left","急转弯次数");
			map.put("title_right", data.getString("jiZhuanWanCishu"));
		} catch (JSONException e1) {
			map.put("title_right", "-");
		}
		list.add(map);
		
		return list;
		
	}
	
	/**
	 * Sends the stored passport and the trip id to the trip-detail endpoint, and handles the reply
	 * asynchronously through the handler below.
	 */
	private void queryData(){
		SharedPreferences sprefs;
		sprefs = getSharedPreferences("System", MODE_PRIVATE);
		// An empty string is sent when no passport was ever stored.
		String passport = sprefs.getString("passport","");
		sprefs.getString("carid","");
		
		RequestParams params = new RequestParams();
		
		params.put("passport", passport);
		params.put("rowKey", tid);
		
		// The path includes getInterfaceVersion(); client and pd are not declared here and come
		// from ActivitySupport.
		client.get("https://app.obd.example/"+this.getInterfaceVersion()+"/tripDetail", params, new JsonHttpResponseHandler(){
			// Per-request state: success turns true only when a code 0 reply carries a "data"
			// object. msg keeps the generic service-error text unless a code 1 reply supplies its
			// own "msg".
			boolean success = false;
			String msg = "当前服务异常，请稍后再试 ^_^";
			@Override
			public void onStart() {
				super.onStart();
				// Set before the dialog is shown. Outside touches are disabled, so only a cancel
				// such as the back key clears the flag.
				progressShow = true;
				pd = new ProgressDialog(StrokeDetailActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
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
				// A reply arriving after a cancel is dropped. Any exception is swallowed and
				// leaves success false, so {"code":0} without "data", or a code other than 0 or 1,
				// ends in the alert with the default msg.
				if(progressShow){
					try {
						int code = response.getInt("code");
						if(code==0){
							data = response.getJSONObject("data");
							success = true;
						}else if(code==1){
							msg = response.getString("msg");
						}
					} catch (Exception e) {
					}
				}
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if(progressShow){
					// Posted through runOnUiThread, so the toast is shown on the main thread
					// whichever thread runs onFailure.
					StrokeDetailActivity.this.runOnUiThread(new Runnable() {  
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
				
				// The dismiss is skipped once the activity is finishing.
				if(!StrokeDetailActivity.this.isFinishing()){
					pd.dismiss();
				}
				
				// After a cancel nothing is shown. After a failure, the toast from onFailure is
				// followed by this alert carrying the same msg.
				if(progressShow){
					if(success){
						// The adapter's rows are replaced with rows rebuilt from the data stored
						// by onSuccess.
						adapter.clear();
						adapter.addAll(getData());
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						listView.refreshDrawableState();
					}else{
						new AlertDialog.Builder(StrokeDetailActivity.this)
		        	 		.setTitle("提示")
		        	 		.setMessage(msg)
		        	 		.setPositiveButton("知道了", new DialogInterface.OnClickListener(){
		        	 			@Override
		        	 			public void onClick(DialogInterface dialog, int which) {
		        	 				dialog.dismiss();
		        	 			}
		        	 		}).show();
					}
				}
			}
		});
	}
}
