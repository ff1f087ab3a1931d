/*
 * Sets up an invitation screen with a title bar, an invite label, a count view, name, phone and
 * address fields, a commit button and left and right image buttons. Every control except the title
 * back button sends its clicks to this activity's onClick. That switch has only a default branch,
 * so those taps do nothing here. The screen makes no network calls and reads no preferences.
 */
package com.almerex.obd.client.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.obd.R;

public class FrendYaoQingActivity extends Activity implements View.OnClickListener {

	private TextView titleBackBtn;
	private TextView titleView;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private Button commitBtn;
	private TextView inviteBtn;
	private TextView friendNumberView;
	private ImageView leftBtn;
	private ImageView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frend_yao_qing);
		// The title bar is bound first; initFriendViews then registers this activity as the click
		// listener on seven views.
		initTitleBar();
		initFriendViews();
	}

	/** 初始化控件 **/
	private void initFriendViews() {
		inviteBtn = (TextView) findViewById(R.id.yaoqian_btn);
		inviteBtn.setOnClickListener(this);
		
		friendNumberView = (TextView) findViewById(R.id.haoyou_number);
		
		addressEdit = (EditText) findViewById(R.id.activity_address);
		addressEdit.setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.activity_name);
		nameEdit.setOnClickListener(this);
		
		phoneEdit = (EditText) findViewById(R.id.activity_phone);
		phoneEdit.setOnClickListener(this);
		
		commitBtn = (Button) findViewById(R.id.activity_commit);
		commitBtn.setOnClickListener(this);
		
		leftBtn = (ImageView) findViewById(R.id.activity_left);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (ImageView) findViewById(R.id.activity_reight);
		rightBtn.setOnClickListener(this);
		
	}
	/**
	 * Uses the shared title-bar ids; the back button finishes the activity directly instead of
	 * going through onClick.
	 */
	private void initTitleBar() {
		titleBackBtn = (TextView) findViewById(R.id.titleftbtn);
		titleBackBtn.setBackgroundResource(R.drawable.returnlast);
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("好友邀请");
	}

	@Override
	public void onClick(View v) {
		// Every view id falls through to default, so no registered control triggers any action.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
