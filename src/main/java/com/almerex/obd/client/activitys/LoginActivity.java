/*
 * Signs the user in with phone number and password after checking that both are filled and the
 * agreement box is ticked. The request goes to /login over the HTTPS base URL and also carries the
 * push token, app type and app version. A reply with code 0 has its data written by saveLogin into
 * the "System" preferences, and onFinish then opens BottomTabActivity; any other outcome puts an
 * error on the password field.
 */
package com.almerex.obd.client.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ImageCacheUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号和密码登录，写入其余界面读取的登录状态，然后进入主界面。
 */
public class LoginActivity extends ActivitySupport {

	private EditText telEdit, passwordEdit;
	private CheckBox agreeBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		telEdit = (EditText) findViewById(R.id.tel);
		passwordEdit = (EditText) findViewById(R.id.password);
		agreeBox = (CheckBox) findViewById(R.id.checkBox1);
		((ObdApplication) getApplication()).initXgPush();
		// The conflict extra only triggers a long toast here; saveLogin later resets the stored
		// conflict flag to false.
		if (getIntent().getBooleanExtra("conflict", false)) {
			Toast.makeText(this, "帐号在其他设备登录", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only an empty field is filled, so text the user has typed survives a return to this
		// screen.
		if (TextUtils.isEmpty(telEdit.getText())) {
			telEdit.setText(getSharedPreferences("System", MODE_PRIVATE).getString("phonenum", ""));
		}
	}

	public void signIn(View view) {
		// The phone number is trimmed, but the password is sent exactly as typed, spaces included.
		String tel = telEdit.getText().toString().trim();
		final String pwd = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(tel)) {
			showError(telEdit, getString(R.string.error_tel_required));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			showError(passwordEdit, getString(R.string.error_field_required_password));
			return;
		}
		if (!agreeBox.isChecked()) {
			Toast.makeText(this, R.string.error_agreement, Toast.LENGTH_SHORT).show();
			return;
		}
		ObdApplication app = (ObdApplication) getApplication();
		RequestParams params = new RequestParams();
		params.put("phoneNum", tel);
		params.put("pwd", pwd);
		params.put("token", app.getChatStatus().getTokenXg());
		params.put("appType", "1");
		params.put("version", getAppVersion());
		client.post(ApiConfig.BASE_HTTPS_URL + app.getShortVersion() + "/login", params, new JsonHttpResponseHandler() {
			// This default message is kept when the reply cannot be parsed. A code other than 0
			// replaces it with the server's msg.
			private String msg = "当前服务异常，请稍后再试 ^_^";
			private boolean success = false;

			@Override
			public void onStart() {
				super.onStart();
				pd = new ProgressDialog(LoginActivity.this);
				pd.setMessage(getString(R.string.login_progress_signing_in));
				pd.show();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A missing code, data or required data key throws JSONException. The editor
					// is then never committed, so no partial login is stored and success stays
					// false.
					if (response.getInt("code") == 0) {
						SharedPreferences.Editor editor = getSharedPreferences("System", MODE_PRIVATE).edit();
						saveLogin(editor, response.getJSONObject("data"), pwd);
						editor.commit();
						success = true;
					} else {
						msg = response.optString("msg", getString(R.string.error_incorrect_password));
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (pd != null && pd.isShowing())
					pd.dismiss();
				if (success) {
					Intent intent = new Intent(LoginActivity.this, BottomTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else {
					showError(passwordEdit, msg);
				}
			}
		});
	}

	/** 登录应答 data 写入 "System"：其余界面读取的全部登录键 */
	static void saveLogin(SharedPreferences.Editor editor, JSONObject root, String password) throws JSONException {
		// carId, passport, adminId, nickName, phoneNum, jyTel, zxTel, bxTel and logo are required.
		// adminName and adminPhone are stored only when present, and hasOBD and hasCarType fall
		// back to 0.
		editor.putString("carid", root.getString("carId"));
		editor.putString("passport", root.getString("passport"));
		editor.putString("kefuId", root.getString("adminId"));
		if (root.has("adminName"))
			editor.putString("kefuName", root.getString("adminName"));
		if (root.has("adminPhone"))
			editor.putString("kefuPhone", root.getString("adminPhone"));
		editor.putString("nickName", root.getString("nickName"));
		editor.putString("pwd", password);
		editor.putString("phonenum", root.getString("phoneNum"));
		editor.putString("ctel", root.getString("jyTel"));
		editor.putString("ztel", root.getString("zxTel"));
		editor.putString("btel", root.getString("bxTel"));
		editor.putString("logo", root.getString("logo"));
		editor.putBoolean("islogin", true);
		editor.putBoolean("isUser", true);
		editor.putInt("hasOBD", root.optInt("hasOBD"));
		editor.putInt("hasCarType", root.optInt("hasCarType"));
		editor.putBoolean("conflict", false);
		// A needUpdateHead value of "0" clears the whole image cache asynchronously; any other
		// value, or no value, leaves the cache alone.
		if ("0".equals(root.optString("needUpdateHead")))
			ImageCacheUtil.clearAllValueAsyn();
	}

	private void showError(EditText field, String message) {
		field.setError(message);
		field.requestFocus();
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void forgotPassword(View view) {
		startActivity(new Intent(this, ForgetPasswordActivity.class));
	}

	public void showAgreement(View view) {
		startActivity(new Intent(this, AgreementActivity.class));
	}
}
