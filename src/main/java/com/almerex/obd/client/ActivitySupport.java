/*
 * Base activity that gives subclasses an HTTP client, a slot for a progress dialog, phone-number
 * checking and version strings read from the application object.
 */
package com.almerex.obd.client;

import android.app.Activity;
import android.app.ProgressDialog;

import com.almerex.obd.client.http.AsyncHttpClient;
import com.almerex.obd.client.utils.FormUtil;

/**
 * 界面基类：请求客户端、加载框与版本号
 */
public class ActivitySupport extends Activity {
	/**
	 * Obtained from AsyncHttpClient.getClient() when the activity instance is constructed.
	 */
	protected AsyncHttpClient client = AsyncHttpClient.getClient();
	protected ProgressDialog pd;

	/** 程序版本名（同 ObdApplication.getVersionName） */
	public String getAppVersion() {
		// Casts getApplication(), so this throws ClassCastException unless the app runs as
		// ObdApplication.
		return ((ObdApplication) getApplication()).getVersionName();
	}

	/** 接口版本号：程序 0.0.10 对应接口 V10（同 ObdApplication.getShortVersion） */
	public String getInterfaceVersion() {
		return ((ObdApplication) getApplication()).getShortVersion();
	}

	public boolean isMobileNumber(String mobile) {
		return FormUtil.isPhoneNumber(mobile);
	}
}
