/*
 * Shows a full-screen, swipeable set of four guide pages built from inflated layouts. The fourth
 * page's login button is relabelled as a start button and closes the activity, so it ends the
 * guide.
 */
package com.almerex.obd.client.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.activitys.adapter.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FunctionsActivity extends ActivitySupport {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_functions);
		getActionBar().hide();
		List<View> pageList = new ArrayList<View>();
		View v = View.inflate(getApplicationContext(), R.layout.guide_page_1,
				null);
		pageList.add(v);
		pageList.add(View.inflate(getApplicationContext(), R.layout.guide_page_2, null));
		pageList.add(View.inflate(getApplicationContext(), R.layout.guide_page_3, null));
		pageList.add(View.inflate(getApplicationContext(), R.layout.guide_page_4, null));
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_pager);
		viewPager.setAdapter(new PageAdapter(pageList));
		viewPager.setCurrentItem(0);
		// Index 3 is the fourth page, which is the one holding button_login; changing the page
		// list means updating this index.
		Button button = (Button) pageList.get(3).findViewById(R.id.button_login);
		button.setText(R.string.btn_start);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FunctionsActivity.this.finish();
			}
		});
	}
}
