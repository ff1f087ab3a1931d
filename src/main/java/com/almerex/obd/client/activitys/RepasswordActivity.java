/*
 * Changes the account password. submit checks the three inputs locally, posts the old and new
 * passwords together with the stored car id and passport to the versioned /changePwd endpoint, and
 * shows a progress dialog for the request. Only after the server answers with code 0 is the new
 * password written to the "System" preferences and the screen closed. Any other outcome shows a
 * toast and leaves the screen open.
 */
package com.almerex.obd.client.activitys;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码、确认新密码；成功后保存新密码供自动登录使用。
 */
public class RepasswordActivity extends ActivitySupport {

	private EditText oldEdit, newEdit, renewEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repassword);
		setTitle(R.string.title_activity_repassword);
		oldEdit = (EditText) findViewById(R.id.repassword_oldpass);
		newEdit = (EditText) findViewById(R.id.repassword_newpass);
		renewEdit = (EditText) findViewById(R.id.repassword_renewpass);
	}

	/**
	 * Checks run in order: old password empty, new password empty, confirmation mismatch. The
	 * first failure marks its field with an error and stops; nothing is sent.
	 */
	public void submit(View view) {
		String oldPwd = oldEdit.getText().toString();
		final String newPwd = newEdit.getText().toString();
		// Only emptiness is checked; spaces count as input, and the old password is not compared
		// with any saved value here.
		if (oldPwd.equals("")) {
			oldEdit.setError("请输入原密码");
			return;
		}
		if (newPwd.equals("")) {
			newEdit.setError("必须填写新密码");
			return;
		}
		if (!newPwd.equals(renewEdit.getText().toString())) {
			renewEdit.setError("新密码两次输入密码不一致");
			return;
		}
		// Missing carid or passport entries are sent as empty strings.
		final SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", sprefs.getString("carid", ""));
		params.put("passport", sprefs.getString("passport", ""));
		params.put("oldPwd", oldPwd);
		params.put("pwd", newPwd);
		// The URL is BASE_URL, then the app's short version, then "/changePwd".
		client.post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/changePwd", params,
				new JsonHttpResponseHandler() {
					// msg and success carry the outcome from onSuccess to onFinish. msg keeps this
					// generic text unless the server sends its own.
					private String msg = "当前服务异常，请稍后再试 ^_^";
					private boolean success = false;

					@Override
					public void onStart() {
						super.onStart();
						// The dialog goes into the activity's shared pd field, which onFinish
						// dismisses.
						pd = new ProgressDialog(RepasswordActivity.this);
						pd.setMessage("正在努力加载...");
						pd.show();
					}

					@Override
					public void onSuccess(JSONObject response) {
						// A missing code reads as -1 and counts as failure. A failing reply
						// without "msg" keeps the generic text.
						if (response.optInt("code", -1) == 0) {
							success = true;
						} else {
							msg = response.optString("msg", msg);
						}
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the outcome is decided
						// here. A network failure never sets success and shows the generic text.
						super.onFinish();
						if (pd != null && pd.isShowing())
							pd.dismiss();
						if (success) {
							// The saved password changes only after the server accepted it, so
							// what was stored before stays valid if the change fails.
							sprefs.edit().putString("pwd", newPwd).commit();
							Toast.makeText(getApplicationContext(), R.string.repassword_success, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
