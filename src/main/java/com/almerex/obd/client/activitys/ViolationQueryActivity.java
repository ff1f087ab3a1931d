/*
 * Lists violation records in a ListView through ViolationAdapter, taking them from the starting
 * intent as a serialized ArrayList under "weiZhangInfor". The back button and returnLast both
 * finish the screen.
 */
package com.almerex.obd.client.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.activitys.adapter.ViolationAdapter;
import com.almerex.obd.client.domain.WeiZhangInfor;

import java.util.ArrayList;

public class ViolationQueryActivity extends ActivitySupport{

	private ListView violationList;	
	private TextView backButton;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_violation_query);
		
		violationList = (ListView) findViewById(R.id.wei_zhang_list);
		backButton = (TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new ViolationQueryBackListener(this));
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("违章信息");
		
		// The cast is unchecked, so the sender must put an ArrayList of WeiZhangInfor. A missing
		// extra gives null, which is passed straight to setData.
		@SuppressWarnings("unchecked")
		ArrayList<WeiZhangInfor> weiZhangInfors = (ArrayList<WeiZhangInfor>)getIntent().getSerializableExtra("weiZhangInfor");
		
		ViolationAdapter adapter = new ViolationAdapter(this);
		adapter.setData(weiZhangInfors);
		violationList.setAdapter(adapter);
	}

	public void returnLast(View v){
		finish();
	}
}
