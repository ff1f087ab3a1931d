/*
 * Offers three buttons that each place a phone call to a number stored in the "System"
 * preferences. The customer-service button picks one of two stored numbers by the current hour.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;

import java.util.Calendar;

/**
 * Description: com.almerex.obd.client.activitys.CallActivity
 */
public class CallActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
	}

	public void weixiuAction(View view){
		SharedPreferences sprefs = getSharedPreferences("System",
				Context.MODE_PRIVATE);
		// ACTION_CALL dials directly with no confirmation screen. If the key is missing, the URI
		// is just "tel:" with no number.
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + sprefs.getString("ctel", "")));
		startActivity(phoneIntent);
	}
	
	public void baoxianAction(View view){
		SharedPreferences sprefs = getSharedPreferences("System",
				Context.MODE_PRIVATE);
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + sprefs.getString("btel", "")));
		startActivity(phoneIntent);
	}
	
	public void kefuAction(View view){
		SharedPreferences sprefs = getSharedPreferences("System",
				Context.MODE_PRIVATE);

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		// Daytime calls go to customer service, otherwise to the night line
		if (hour >= 7 && hour <= 19) {
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + sprefs.getString("kefuPhone", "")));
			startActivity(phoneIntent);
		} else {
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + sprefs.getString("ztel", "")));
			startActivity(phoneIntent);
		}
	}

}
