/*
 * Shows the agreement screen and lets its description text view scroll its own text.
 */
package com.almerex.obd.client.activitys;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;

/**
 * Description: com.almerex.obd.client.activitys.AgreementActivity
 */
public class AgreementActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		TextView agreement_desc = (TextView) findViewById(R.id.agreement_desc);
		// ScrollingMovementMethod lets the TextView scroll its own content by touch when the text
		// is taller than the view, with no ScrollView around it.
		agreement_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

}
