/*
 * An activity that finishes itself at once in onCreate, so it never shows anything.
 */
package com.almerex.obd.client;

import android.app.Activity;
import android.os.Bundle;

public class NotifationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}

}
