/*
 * Form screen for requesting an OBD device. onCreate binds the title bar and four EditTexts. The
 * other public methods take a single View, the form Android needs for handlers named in a layout's
 * onClick attribute. submitMyObdData validates the form and posts the contact details to the
 * contact path with GetObdContactCallback. It is the only place prefs is assigned, so
 * requestOtherJifen, which reads prefs, works only after a submit has passed validation.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ToastUtil;
import com.almerex.obd.client.view.ConfirmDialog;

/**
 * 领取OBD
 */
public class GetObdDeviceActivity extends ActivitySupport {
	private TextView backBtn;
	private TextView titleView;
	private TextView rightBtn;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText carTypeEdit;
	private SharedPreferences prefs;
	private String tag = GetObdDeviceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getobd_device);
		rightBtn = (TextView) findViewById(R.id.titleRightbtn);
		// Clears any background from the right title button.
		rightBtn.setBackgroundDrawable(null);
		backBtn = (TextView) findViewById(R.id.titleftbtn);
		backBtn.setBackgroundResource(R.drawable.returnlast);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("领取OBD设备");
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnLast(v);
			}
		});

		nameEdit = (EditText) findViewById(R.id.getobd_name);
		phoneEdit = (EditText) findViewById(R.id.getobd_phone);
		addressEdit = (EditText) findViewById(R.id.getobd_address);
		carTypeEdit = (EditText) findViewById(R.id.getobd_cartype);
	}
	
	public void submitMyObdData(View v) {
		// These values are not trimmed, unlike in FaPiaoActivity, so a field holding only spaces
		// passes the empty check.
		String name = nameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String address = addressEdit.getText().toString();
		String carType = carTypeEdit.getText().toString();

		// The checks run in the order name, phone, car type, address, and only the first empty one
		// is reported; for example, an empty car type and an empty address show only the car type
		// message.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请填写收件人姓名", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, "请填写联系电话", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(carType)) {
			ToastUtil.show(this, "请填写车辆品牌", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(address)) {
			ToastUtil.show(this, "请填写详细地址", Toast.LENGTH_SHORT);
		} else {
			// prefs is assigned here, only after all four fields are non-empty.
			prefs = GetObdDeviceActivity.this.getSharedPreferences("System", Context.MODE_PRIVATE);

			String carId = prefs.getString("carid", "");
			String passport = prefs.getString("passport", "");

			RequestParams params = new RequestParams();
			params.put("carId", carId);
			params.put("passport", passport);
			params.put("contact", name);
			params.put("mobile", phone);
			params.put("carType", carType);
			params.put("address", address);

			prefs.edit();
			client.post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/contact", params, new GetObdContactCallback(GetObdDeviceActivity.this, this));
		}
	}
	
	/** 请求其他类型积分 **/
	final void requestOtherJifen() {
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("passport", prefs.getString("passport", ""));
		// The type is always "5" for this request, which is posted to the addOtherJifen path.
		params.put("type", "5");
		
		client.post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/addOtherJifen", params, new GetObdOtherJifenCallback(GetObdDeviceActivity.this, this, false));
	}

	/** 领取OBD流程**/
	public void showShuoming(View v){
		Intent intent = new Intent();
		// A VIEW intent with a web URI lets the system pick an app to open the page.
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.carportal.example/journal/201510/845983.html");
		intent.setData(content_url);
		startActivity(intent);
	}
	
	public void goBindObd(View v){
		startActivity(new Intent(GetObdDeviceActivity.this, MyObdDeviceActivity.class));
	}
	
	/** 电话拨打**/
	public void callForObd(View v){
		// ACTION_CALL dials without further user input and needs the CALL_PHONE permission; here
		// the intent is only handed to CallConfirmListener along with the dialog, and nothing in
		// this method starts it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-555-0100"));
		ConfirmDialog dialog = new ConfirmDialog(this, "拨打电话", "确认拨打 400-555-0100");
		dialog.setOnConfirmListener(new CallConfirmListener(this, dialog, intent));
		dialog.show();
	}
	
	/** 标题栏返回键**/
	public void returnLast(View v){
		finish();
	}
}
