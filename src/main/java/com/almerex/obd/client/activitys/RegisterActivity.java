/*
 * Registers a user from a form of name, phone, verification code and optional invite code.
 * addCarAction checks the fields in order and stops at the first error shown through FormUtil.
 * When all checks pass, registerCar posts to /addCar, stores the phone number in the "System"
 * preferences and closes the screen. sendVcodeAction asks /sendPassword to send a code to a valid
 * phone. login posts the phone, password and device token to the HTTPS /login endpoint.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.FormUtil;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

public class RegisterActivity extends ActivitySupport {

	private EditText nameEdit, phoneEdit, vcodeEdit, inviteCodeEdit;
	TextView vcodeButton;
	Handler handler = new Handler();
	int vcodeCountdown;
	final String tag = RegisterActivity.class.getSimpleName();

	private TextView backButton, titleText;

	private Drawable errorBackground;
	private SharedPreferences prefs;
	/**
	 * addCarAction sets this before calling registerCar, which reads it from here rather than
	 * taking it as an argument.
	 */
	private String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		prefs = getSharedPreferences("System", MODE_PRIVATE);
		nameEdit = (EditText) findViewById(R.id.register_name);
		phoneEdit = (EditText) findViewById(R.id.register_tel);
		vcodeEdit = (EditText) findViewById(R.id.register_vcode);
		vcodeButton = (TextView) findViewById(R.id.register_vcode_btn);
		inviteCodeEdit = (EditText) findViewById(R.id.register_yaoqiangma);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Together these flags force the keyboard
		// open with the phone field as the target.
		imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		backButton = (TextView) findViewById(R.id.titleLeft);
		titleText = (TextView) findViewById(R.id.titleText);
		// Fetched once and reused for every field error on this screen.
		errorBackground = FormUtil.getErrorDrawable(RegisterActivity.this);
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleText.setText("注册");

	}

	/**
	 * Only the invite code is trimmed, and it may end up empty. Name, phone and code are checked
	 * as typed.
	 */
	public void addCarAction(View view) {
		String name = nameEdit.getText().toString();
		inviteCode = inviteCodeEdit.getText().toString().trim();

		// isEmpty is true only for null or zero length, so a name of spaces passes this check.
		if (TextUtils.isEmpty(name)) {
			FormUtil.showError(nameEdit, "请输入姓名", errorBackground);
			return;
		}
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			FormUtil.showError(phoneEdit, "请输入手机号", errorBackground);
			return;
		}
		if (!FormUtil.isPhoneNumber(phone)) {
			FormUtil.showError(phoneEdit, "手机号格式不正确", errorBackground);
			return;
		}

		String vcode = vcodeEdit.getText().toString();
		if (TextUtils.isEmpty(vcode)) {
			FormUtil.showError(vcodeEdit, "请输入密码", errorBackground);
			return;
		}
		registerCar(name, phone, vcode);
	}

	public void sendVcodeAction(View view) {
		String phone = phoneEdit.getText().toString();
		// An empty number or one failing isPhoneNumber shows the error and sends no request.
		if (phone.equals("") || (!FormUtil.isPhoneNumber(phone))) {
			FormUtil.showError(phoneEdit, "请输入正确的手机号码", errorBackground);
		} else {
			RequestParams params = new RequestParams();
			params.put("phoneNum", phone);
			params.put("ps", "1024");
			client.get(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getApiPath()
					+ "/sendPassword", params, new AsyncHttpResponseHandler(
					this) {

				@Override
				public boolean isProcessJson() {
					return true;
				}

				// The body is empty, so a successful send changes nothing on screen.
				@Override
				public void onSuccess(String response) {
				}
			});
		}
	}

	/**
	 * Posts the form to /addCar. The inviteCode field must already hold the value set by
	 * addCarAction.
	 */
	public void registerCar(String userName, final String phoneNum,
			String vcode) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("phoneNum", phoneNum);
		params.put("inviteCode", inviteCode);
		params.put("vcode", vcode);

		String url = ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getApiPath()
				+ "/addCar";
		client.post(url, params, new AsyncHttpResponseHandler(this) {

			@Override
			public boolean isProcessJson() {
				return true;
			}

			@Override
			public void onSuccess(String response) {

				LogUtil.debug(tag, "addCar-response=" + response);
				// On success only the phone number is saved, under "phonenum" in the same "System"
				// store the pay screen reads its passport from. commit writes it before finish
				// runs.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("phonenum", phoneNum);
				edit.commit();
				finish();

			}

		});
	}

	/**
	 * initDeviceInfo runs before the token check. An empty token shows a toast and sends nothing.
	 */
	private void login(final String phoneNum, String signNum) {
		((ObdApplication) getApplication()).initDeviceInfo();
		if (((ObdApplication) getApplication()).getDeviceInfo().isTokenEmpty()) {
			ToastUtil.show(this, "登录失败(-1)", Toast.LENGTH_SHORT);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		params.put("pwd", signNum);

		params.put("token", ((ObdApplication) getApplication()).getDeviceInfo().getToken());
		params.put("appType", "1");
		params.put("version",
				((ObdApplication) getApplication()).getVersion());
		client.post(ApiConfig.BASE_HTTPS_URL + ((ObdApplication) getApplication()).getApiPath()
				+ "/login", params, new AsyncHttpResponseHandler(this) {

			@Override
			public boolean isProcessJson() {
				return true;
			}

			@Override
			public void onSuccess(String response) {
				LogUtil.debug(tag, "response=" + response);
				// The response is only logged; success just closes the screen.
				finish();
			}

		});
	}
}
