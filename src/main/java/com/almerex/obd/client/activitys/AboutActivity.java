/*
 * Shows the about screen and makes its link text view a clickable hyperlink built from an HTML
 * anchor string.
 */
package com.almerex.obd.client.activitys;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;

/**
 * Description: com.almerex.obd.client.activitys.AboutActivity
 */
public class AboutActivity extends ActivitySupport {

	private TextView textLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		textLink = (TextView) findViewById(R.id.textLink);

		String text = "<a href=\"http://www.obd-maker.example\">www.obd-maker.example</a>";
		// Html.fromHtml turns the anchor tag into a link span, so the view shows only the link
		// label and not the raw markup.
		CharSequence charSequence = Html.fromHtml(text);
		textLink.setText(charSequence);

		// Without LinkMovementMethod the link span is still drawn, but tapping it does nothing.
		textLink.setMovementMethod(LinkMovementMethod.getInstance());

	}

}
