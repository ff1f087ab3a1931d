/*
 * Shows two phone numbers saved in the "System" preferences, "btel" and "ctel", as table rows, and
 * opens the dialer with a row's number when that row is tapped.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;

/**
 * 保险：登录时得到的保险与救援电话，点一行拨号。
 */
public class SafetyActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety);
		TableLayout table = (TableLayout) findViewById(R.id.safety_table);
		SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
		// A missing key still adds its row, with an empty number.
		addRow(table, "保险报案电话", sprefs.getString("btel", ""));
		addRow(table, "道路救援电话", sprefs.getString("ctel", ""));
	}

	/**
	 * Builds one row of a label and a number. The number is captured by the click listener, so
	 * every row dials its own number.
	 */
	private void addRow(TableLayout table, String label, final String tel) {
		TableRow row = new TableRow(this);
		TextView name = new TextView(this);
		name.setText(label);
		TextView number = new TextView(this);
		number.setText(tel);
		row.addView(name);
		row.addView(number);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer and places no call, so no call permission
				// is needed. An empty number gives just "tel:".
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}
		});
		table.addView(row);
	}
}
