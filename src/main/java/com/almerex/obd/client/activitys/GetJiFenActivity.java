/*
 * Lists point tasks and routes taps on them. The "System" preferences are opened in onCreate
 * before initViews, and every request and branch reads carid, passport or hasOBD from them.
 * loadTaskList runs in onResume, so the task list is requested again each time the screen returns
 * to the foreground, and GetJiFenTaskCallback receives the response. taskList, rewardList and
 * taskAdapter are package-private, and this class never fills them. Row taps pick an action by
 * position, and three header views open the detail or rules screens.
 */
package com.almerex.obd.client.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.TaskAdapter;
import com.almerex.obd.client.domain.JiFenTask;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;

public class GetJiFenActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView backBtn;
	private TextView titleView;
	private TextView jifenGuizeBtn;
	private TextView jifenMingxiBtn;
	private TextView jifenChakanBtn;
	private RelativeLayout backgroundLayout;
	ListView listView;
	ArrayList<JiFenTask> taskList = new ArrayList<JiFenTask>();
	ArrayList<JiFenTask> rewardList = new ArrayList<JiFenTask>();
	TaskAdapter taskAdapter;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_get_ji_fen);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means that coming back from any screen opened
		// below requests the list again.
		loadTaskList();
	}

	/** 初始化所有控件 **/
	private void initViews() {
		backBtn = (TextView) findViewById(R.id.titleftbtn);
		backBtn.setBackgroundResource(R.drawable.returnlast);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("积分任务");

		jifenGuizeBtn = (TextView) findViewById(R.id.jifenguize);
		jifenGuizeBtn.setOnClickListener(this);
		
		jifenChakanBtn = (TextView) findViewById(R.id.jifenchakan);
		jifenChakanBtn.setOnClickListener(this);
		
		jifenMingxiBtn = (TextView) findViewById(R.id.jifenmingxi);
		jifenMingxiBtn.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.jifen_listview);
		backgroundLayout = (RelativeLayout) findViewById(R.id.jifenmingxi_background);
		backgroundLayout.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The background layout and the two detail labels all open JiFenXingQingActivity, and the
		// rule label opens JIfenGuiZeActivity; any other id does nothing.
		case R.id.jifenmingxi_background:
			startActivity(new Intent(GetJiFenActivity.this, JiFenXingQingActivity.class));
			break;
		case R.id.jifenmingxi:
		case R.id.jifenchakan:
			startActivity(new Intent(GetJiFenActivity.this, JiFenXingQingActivity.class));
			break;
		case R.id.jifenguize:
			startActivity(new Intent(GetJiFenActivity.this, JIfenGuiZeActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Actions are tied to row position: 0 posts a sign-in request, 2 opens SecretaryActivity,
		// and 1 and 3 depend on hasOBD; position 4 or higher does nothing.
		switch(position){
		case 0: requestSignJifen();break; //请求签到
		case 1:
			// Any hasOBD value other than 1, including a missing key read as the default 0, opens
			// CarStatusActivity; only 1 opens MyCarCheckActivity.
			if(prefs.getInt("hasOBD", 0)!=1){
				startActivity(new Intent(GetJiFenActivity.this, CarStatusActivity.class));
			}else{
				startActivity(new Intent(GetJiFenActivity.this, MyCarCheckActivity.class));
			}
			break;
		case 2: startActivity(new Intent(GetJiFenActivity.this, SecretaryActivity.class));break;
		case 3:
			// Same test as position 1: a value other than 1 opens GetObdDeviceActivity, and only 1
			// opens MyStrokeActivity1.
			if(prefs.getInt("hasOBD", 0)!=1){
				//领取OBD页
				startActivity(new Intent(GetJiFenActivity.this, GetObdDeviceActivity.class));
			}else{
				//跳转到我的行程
				startActivity(new Intent(GetJiFenActivity.this, MyStrokeActivity1.class));
			}
			break;

		}
	}
	
	/**
	 * Posts carid and passport to the addLoginSignJifen path through the shared HttpClient2
	 * instance; GetJiFenSignCallback handles the reply.
	 */
	private void requestSignJifen(){
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("passport", prefs.getString("passport", ""));

		HttpClient2.getInstance().post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/addLoginSignJifen", params,
				new GetJiFenSignCallback(GetJiFenActivity.this, GetJiFenActivity.this, false));
	}
	/**
	 * Called from onResume; a missing carid or passport is sent as an empty string.
	 */
	final void loadTaskList() {
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("passport", prefs.getString("passport", ""));

		HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/showJifenRenwu", params,
				new GetJiFenTaskCallback(GetJiFenActivity.this, GetJiFenActivity.this, false));
	}


}
