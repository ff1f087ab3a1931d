/*
 * Shows a title bar and a form with name, phone and address fields, a commit button and two arrow
 * images. onCreate inflates the layout first, and then setupTitleBar and initContentViews look up
 * views by id. Both must run after setContentView, or findViewById returns null and the listener
 * calls throw. The back control gets its own listener object that holds this activity, while every
 * other view sends its taps to this activity's onClick.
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

public class ActivityDuiJianActivity extends Activity implements View.OnClickListener{
	
	private EditText nameEdit, phoneEdit, addressEdit;
	private Button commitButton;
	private TextView backButton, titleView;
	private ImageView leftArrow, rightArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_dui_jian);
		setupTitleBar();
		initContentViews();
	}
	
	/**
	 * Registers this activity as the click listener on each form field, the commit button and both
	 * arrows, so all of their taps arrive in onClick, told apart by view id.
	 */
	private void initContentViews(){
		addressEdit = (EditText)findViewById(R.id.activity_jianping_address);
		addressEdit.setOnClickListener(this);
		
		nameEdit = (EditText)findViewById(R.id.activity_jianping_name);
		nameEdit.setOnClickListener(this);
		
		phoneEdit = (EditText)findViewById(R.id.activity_jianping_phone);
		phoneEdit.setOnClickListener(this);
		
		commitButton = (Button)findViewById(R.id.activity_jianping_commit);
		commitButton.setOnClickListener(this);
		
		leftArrow = (ImageView)findViewById(R.id.activity_jianping_left);
		leftArrow.setOnClickListener(this);
		
		rightArrow = (ImageView)findViewById(R.id.activity_jianping_reight);
		rightArrow.setOnClickListener(this);
	}
	
	private void setupTitleBar(){
		backButton = (TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		// The back listener is handed this activity so it can act on the screen from outside the
		// class.
		backButton.setOnClickListener(new ActivityDuiJianBackListener(this));
		
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("奖品兑换");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
		}
	}
}
