/*
 * Lists the user's valid discount packages. The adapter is built over an initially empty packages
 * list. loadPackages then sends a GET to goods/my/valid with the stored car id and passport, and
 * the result goes to ValidPackagesCallback, which receives this activity. Row clicks go to
 * MyPackageItemClickListener.
 */
package com.almerex.obd.client.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.DiscountPackageAdapter;
import com.almerex.obd.client.domain.DiscountPackage;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的套餐List页
 */
public class MyDiscountPackagesActivity extends ActivitySupport{
	String tag = MyDiscountPackagesActivity.class.getSimpleName();
	private TextView leftButton, rightButton,titleText;
	private ListView listView;
	DiscountPackageAdapter adapter;
	/**
	 * The same list instance is given to DiscountPackageAdapter, so whatever fills it determines
	 * the rows shown.
	 */
	List<DiscountPackage> packages = new ArrayList<DiscountPackage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_packages);
		listView = (ListView)findViewById(R.id.myPackages);
		adapter = new DiscountPackageAdapter(getApplicationContext(), packages, 1);
		listView.setAdapter(adapter);
		
		rightButton = (TextView)findViewById(R.id.titleRightbtn);
		rightButton.setBackgroundDrawable(null);
		leftButton = (TextView)findViewById(R.id.titleftbtn);
		leftButton.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("我的套餐");
		
		leftButton.setOnClickListener(new MyPackagesBackListener(this));
		listView.setOnItemClickListener(new MyPackageItemClickListener(this));
		
		// The request starts only after the adapter and listeners are in place, so a fast response
		// finds the list ready.
		loadPackages();
	}
	
	/**
	 * 查询我的套餐
	 */
	private void loadPackages(){
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// The prefs key is "carid" while the request parameter is "carId". A missing key sends an
		// empty string.
		params.put("carId", prefs.getString("carid", ""));
		params.put("passport", prefs.getString("passport", ""));
		HttpClient2.getInstance().get(ApiConfig.BASE_URL+((ObdApplication)getApplication()).getShortVersion()+"/goods/my/valid", params, new ValidPackagesCallback(this, this));
	}
	
	
	
	public void returnLast(View v){
		finish();
	}
}
