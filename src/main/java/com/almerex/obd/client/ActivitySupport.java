package com.almerex.obd.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;

import com.almerex.obd.R;
import com.almerex.obd.client.http.AsyncHttpClient;

import java.util.regex.Pattern;

/**
 * 界面基类：请求客户端、加载框与版本号
 */
public class ActivitySupport extends Activity {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	protected AsyncHttpClient client = AsyncHttpClient.getClient();
	protected ProgressDialog pd;

	/** 程序版本名，取不到时为未知版本 */
	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return getString(R.string.version_unknown);
		}
	}

	/** 接口版本号：程序 0.0.10 对应接口 V10 */
	public String getInterfaceVersion() {
		String ver = getAppVersion();
		int pos = ver.lastIndexOf(".");
		return pos >= 0 ? "V" + ver.substring(pos + 1) : "";
	}

	public boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
