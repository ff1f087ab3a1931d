/*
 * Builds the coupon wallet screen. onCreate sets up the title bar with a back button, fills four
 * tab titles in display order, and hands them with the support FragmentManager to MyPagerAdapter.
 * The ViewPager gets that adapter before the tab strip is bound to the pager.
 */
package com.almerex.obd.client.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.MyPagerAdapter;
import com.almerex.obd.client.activitys.tabview.MessageCategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的券包
 */
public class MyCouponsActivity extends FragmentActivity{
	private String tag = MyCouponsActivity.class.getSimpleName();
	private TextView leftButton, rightButton,titleText;
	private MessageCategoryTabStrip tabStrip;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	private TextView extraText;
	private List<String> titles = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);
		
		rightButton = (TextView)findViewById(R.id.titleRightbtn);
		// Removing the background leaves the right-hand title button with nothing to show on this
		// screen.
		rightButton.setBackgroundDrawable(null);
		
		leftButton = (TextView)findViewById(R.id.titleftbtn);
		leftButton.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("我的券包");
		
		leftButton.setOnClickListener(new CouponBackListener(this));
		
		tabStrip = (MessageCategoryTabStrip) findViewById(R.id.category_strip_message);
		viewPager = (ViewPager) findViewById(R.id.view_pager_message);
		
		// The order of these adds is the order of the tabs that MyPagerAdapter receives.
		titles.add("全部");
		titles.add("未使用");
		titles.add("已使用");
		titles.add("已过期");
		
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), titles,2);
		viewPager.setAdapter(pagerAdapter);
		// The strip is bound only after the pager already has its adapter set.
		tabStrip.setViewPager(viewPager);
		
	}
	
	private void reset() {
	}
	
	/**
	 * It is public and takes a View, which is the signature Android needs for a method named in a
	 * layout's onClick attribute.
	 */
	public void returnLast(View view){
		finish();
	}
	
}
