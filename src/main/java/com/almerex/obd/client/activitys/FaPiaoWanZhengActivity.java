/*
 * Shows the invoice details of one maintenance order. onCreate binds the title bar and six
 * TextViews, then loadInvoice sends a GET to the same invoice path that FaPiaoActivity posts to.
 * The request carries maintainNo from the launching Intent plus carid and passport from the
 * "System" preferences. The response goes to FaPiaoWanZhengInvoiceCallback; the six text views are
 * package-private, and no code in this class writes text into them.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.RequestParams;

public class FaPiaoWanZhengActivity extends ActivitySupport {

	private TextView titleView;
	private TextView backBtn;
	TextView taitouView;
	TextView nameView;
	TextView phoneView;
	TextView dressView;
	TextView expressNoView;
	TextView expressNameView;
	private TextView extraView;
	private Button commitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_piao_wan_zheng);
		initViews();
		// initViews must run first so that the views are bound before the request is sent.
		loadInvoice();
	}


	/**
	 * 初始化控件
	 */
	private void initViews() {
		backBtn=(TextView)findViewById(R.id.titleftbtn);
		backBtn.setBackgroundResource(R.drawable.returnlast);
		titleView=(TextView)findViewById(R.id.titleText);
		titleView.setText("发票信息");
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnLast();
			}
		});
		
		taitouView = (TextView) findViewById(R.id.fapiao_taitou1);
		nameView = (TextView) findViewById(R.id.fapiao_name1);
		phoneView = (TextView) findViewById(R.id.fapiao_phone1);
		dressView = (TextView) findViewById(R.id.fapiao_dress1);
		expressNoView = (TextView) findViewById(R.id.fapiao_kuaididanhao);
		expressNameView = (TextView) findViewById(R.id.fapiao_kauidiname);
	}

	
	private void loadInvoice() {
		SharedPreferences prefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		String passport = prefs.getString("passport", "");
		String carId = prefs.getString("carid", "");
		
		RequestParams params = new RequestParams();
		
		// If the launching Intent did not set maintainNo, getStringExtra yields null for this
		// parameter.
		params.put("maintainNo", getIntent().getStringExtra("maintainNo"));
		params.put("carId", carId);
		params.put("passport", passport);
		
		// This is the same URL that FaPiaoActivity builds; here it is fetched with GET, and there
		// it receives a POST.
		String url = ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/maintain/invoice";
		client.get(url, params, new FaPiaoWanZhengInvoiceCallback(this, this));
	}
	
	
	final void returnLast() {
		finish();
	}
}
