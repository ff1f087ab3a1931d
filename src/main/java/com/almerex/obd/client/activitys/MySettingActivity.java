/*
 * Shows a fixed five-item settings list and routes taps by row position. initItems fills the same
 * list the adapter was given. onItemClick sends positions 0 to 2 to LoginGuard.showLogin unless
 * the "isUser" flag in prefs is true, opens About at position 3, and shows a logout confirmation
 * at position 4.
 */
package com.almerex.obd.client.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.SettingListAdapter;
import com.almerex.obd.client.domain.LoginGuard;
import com.almerex.obd.client.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设置
 */
public class MySettingActivity extends Activity implements AdapterView.OnItemClickListener {
	String tag = MySettingActivity.class.getSimpleName();
	private TextView rightButton, titleText,leftButton;
	private ListView listView;
	private SettingListAdapter adapter;
	SharedPreferences prefs;

	private List<String> items = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		// Only the prefs object is kept. The isUser flag is read again on each click rather than
		// stored once.
		prefs = getSharedPreferences("System", MODE_PRIVATE);
		rightButton = (TextView)findViewById(R.id.titleRightbtn);
		rightButton.setBackgroundDrawable(null);
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("我的设置");
		leftButton = (TextView)findViewById(R.id.titleftbtn);
		leftButton.setBackgroundResource(R.drawable.returnlast);
		leftButton.setOnClickListener(new SettingBackListener(this));
		
		listView = (ListView)findViewById(R.id.mycarListView);
		adapter = new SettingListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		initItems();
	}
	
	/**
	 * The order must match the position checks in onItemClick. For example, inserting an item
	 * before "关于我们" would shift that item to position 4, which would then open the logout dialog.
	 */
	private void initItems(){
		items.add("修改密码");
		items.add("提醒设置");
		items.add("问题反馈");
		items.add("关于我们");
		items.add("退出登陆");
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position==0){
			//已登录才进入修改密码
			if(!prefs.getBoolean("isUser", false)){
				LoginGuard.showLogin(this);
			}else{
				Intent intent = new Intent(this, RepasswordActivity.class);
				startActivity(intent);
			}
		}else if(position==1){
			//已登录才进入提醒设置
			if(!prefs.getBoolean("isUser", false)){
				LoginGuard.showLogin(this);
			}else{
				Intent intent = new Intent(this, AlertSetupActivity.class);
				startActivity(intent);
			}
			
		}else if(position==2){
			//已登录才进入问题反馈
			if(!prefs.getBoolean("isUser", false)){
				LoginGuard.showLogin(this);
			}else{
				Intent intent = new Intent(this, RebackActivity.class);
				startActivity(intent);
			}
		}else if(position==3){
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}else if(position==4){
			showLogoutDialog();
		}
	}
	
	public void showLogoutDialog(){
		// The dialog has a null title. LogoutConfirmListener receives the dialog so it can act on
		// it after confirmation.
		ConfirmDialog dialog = new ConfirmDialog(MySettingActivity.this,null,"确定要退出登录吗?");
		dialog.setOnConfirmListener(new LogoutConfirmListener(this, dialog));
		dialog.show();
	}
}
