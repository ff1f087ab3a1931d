/*
 * Collects four invoice fields (title, contact name, phone, address), restores them from the
 * "System" SharedPreferences on start, and posts them for one maintenance order. onCreate must
 * call initViews first, because initViews assigns prefs and the EditTexts that the restore block
 * reads and fills. submit stores the trimmed text in the four String fields, saves it to
 * preferences, validates it and only then calls postInvoice. postInvoice reads those same fields,
 * so it depends on submit running first. The request also carries passport and carid from the same
 * preferences and the maintainNo extra from the launching Intent.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ToastUtil;

/**
 * 客户发票信息
 */
public class FaPiaoActivity extends ActivitySupport {
	private TextView backBtn;
	private TextView titleView;
	private EditText taitouEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText dressEdit;
	private Button commitBtn;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_piao);
		initViews();
		//取出缓存数据
		if(prefs.getString("taitou", "")!=null){
			taitouEdit.setText(prefs.getString("taitou", ""));
			nameEdit.setText(prefs.getString("name", ""));
			phoneEdit.setText(prefs.getString("phone", ""));
			dressEdit.setText(prefs.getString("dress", ""));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// This is the same preference file that postInvoice later reads passport and carid from.
		prefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		
		backBtn=(TextView)findViewById(R.id.titleftbtn);
		backBtn.setBackgroundResource(R.drawable.returnlast);
		titleView=(TextView)findViewById(R.id.titleText);
		titleView.setText("发票信息");
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnLast();
			}
		});
		
		taitouEdit = (EditText) findViewById(R.id.fapiao_taitou);
		nameEdit = (EditText) findViewById(R.id.fapiao_name);
		phoneEdit = (EditText) findViewById(R.id.fapiao_phone);
		dressEdit = (EditText) findViewById(R.id.fapiao_dress);
		
		commitBtn = (Button) findViewById(R.id.cmmit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}
	/**获取客户发票信息并存入缓存**/
	private String invoiceTitle;
	private String contactName;
	private String contactPhone;
	private String address;
	final void submit() {
		invoiceTitle = taitouEdit.getText().toString().trim();
		contactName = nameEdit.getText().toString().trim();
		contactPhone = phoneEdit.getText().toString().trim();
		address = dressEdit.getText().toString().trim();
		
		//存入缓存
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("taitou", invoiceTitle);
		editor.putString("name", contactName);
		editor.putString("phone", contactPhone);
		editor.putString("dress", address);
		editor.commit();
		
		// The checks run in field order and show only the first missing field; for example, a
		// blank title and a blank name show only the title message. Because of the trim above,
		// input made only of spaces counts as empty.
		if (TextUtils.isEmpty(invoiceTitle)) {
			ToastUtil.show(this, "请输入个人或单位名称", Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(contactName)) {
			ToastUtil.show(this, "请输入收件人姓名", Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(contactPhone)) {
			ToastUtil.show(this, "请输入收件人电话", Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(address)) {
			ToastUtil.show(this, "请输入邮件地址", Toast.LENGTH_LONG);
		} else {
			postInvoice();
		}
	}

	final void returnLast() {
		finish();
	}

	private void postInvoice() {
		String passport = prefs.getString("passport", "");
		String carId = prefs.getString("carid", "");
		RequestParams params = new RequestParams();
		
		params.put("carId", carId);
		params.put("passport", passport);
		params.put("invoiceTitle", invoiceTitle);
		params.put("contact", contactName);
		params.put("mobile", contactPhone);
		params.put("address", address);
		// If the launching Intent did not set this extra, getStringExtra returns null.
		params.put("maintainNo", getIntent().getStringExtra("maintainNo"));
		// The URL is BASE_URL, then the application's short version, then the invoice path; the
		// response goes to FaPiaoInvoiceCallback, with this activity passed as both arguments.
		client.post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/maintain/invoice", params, new FaPiaoInvoiceCallback(FaPiaoActivity.this, this));
	}
}
