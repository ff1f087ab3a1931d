/*
 * Shows trip statistics in three swipeable pages (day, week and month fragments) with three text
 * tabs above them. A tab click moves the ViewPager, and onPageSelected recolours the tabs to
 * match. The title bar's right button shares trip content through the Umeng share service, and the
 * activity reports onResume and onPause to MobclickAgent. onDestroy clears the root layout's
 * children.
 */
package com.almerex.obd.client.activitys;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.MyViewPagerAdapter;
import com.almerex.obd.client.activitys.fragment.MydayDataFrament;
import com.almerex.obd.client.activitys.fragment.MydayMouthFrament;
import com.almerex.obd.client.activitys.fragment.MydayWeekFrament;
import com.almerex.obd.client.utils.DeviceUtil;
import com.almerex.obd.client.utils.ShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

/**
 * 我的行程
 */
public class MyStrokeActivity1 extends FragmentActivity implements ViewPager.OnPageChangeListener{
	
	private TextView leftButton,  titleText;
	
	TextView shareButton;
	private ViewPager viewPager;
	private TextView tab1,tab2,tab3,extraText;
	private Resources resources;
	/**
	 * These colours are resolved once in onCreate, before initViewPager uses selectedColor for the
	 * first tab.
	 */
	private int selectedColor,normalColor;
	SharedPreferences prefs ;
	private RelativeLayout rootLayout;
	

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The service is obtained when the field is initialised with the "com.umeng.share" descriptor,
	 * so it already exists when initTitleBar configures it.
	 */
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_stroke_activity1);
		
		rootLayout = (RelativeLayout) findViewById(R.id.rlayout);
		
		// prefs must be assigned before initTitleBar, which reads hasOBD from it.
		prefs = getSharedPreferences("System", MODE_PRIVATE);
		
		resources = getResources();
		selectedColor = resources.getColor(R.color.all_blue_text);
		normalColor = resources.getColor(R.color.all_gray_text);
		
		initTitleBar();
		initViewPager();
	}
	
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		MydayDataFrament dayFragment = new MydayDataFrament();
		MydayWeekFrament weekFragment = new MydayWeekFrament();
		MydayMouthFrament monthFragment = new MydayMouthFrament();
		

		// The order of the list sets the page order, and the tab indexes 0 to 2 below depend on
		// it.
		fragments.add(dayFragment);
		fragments.add(weekFragment);
		fragments.add(monthFragment);
		
		MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		tab1 = (TextView)findViewById(R.id.text1);
		tab2 = (TextView)findViewById(R.id.text2);
		tab3 = (TextView)findViewById(R.id.text3);
		
		// Only tab1 is coloured at start, which matches the pager opening on page 0. The other
		// tabs keep the colour from the layout until a page change.
		tab1.setTextColor(selectedColor);
		tab1.setOnClickListener(new PageTabClickListener(0));
		tab2.setOnClickListener(new PageTabClickListener(1));
		tab3.setOnClickListener(new PageTabClickListener(2));
	}

	private void initTitleBar() {

		leftButton = (TextView)findViewById(R.id.titleftbtn);
		leftButton.setBackgroundResource(R.drawable.returnlast);
		leftButton.setOnClickListener(new StrokeBackListener(this));
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("我的行程");
		
		shareButton=(TextView)findViewById(R.id.titleRightbtn);
		shareButton.setText("分享");
		
		//hasOBD不为1时隐藏分享按钮文字
		int hasOBD = prefs.getInt("hasOBD", 0);
		// Only the label is cleared. The click listener is still attached further down.
		if(hasOBD !=1){
			shareButton.setText("");
		}
		
		// ShareHelper is set up before the platform list is applied to the same service's config.
		ShareHelper.init(MyStrokeActivity1.this,shareService,null);
		shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, 
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN);
		shareButton.setOnClickListener(new ShareClickListener(this));
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Each case sets exactly one tab to selectedColor and the rest to normalColor, indexed the
		// same way as the fragments list.
		switch (position) {
		case 0:
			tab1.setTextColor(selectedColor);
			tab2.setTextColor(normalColor);
			tab3.setTextColor(normalColor);
			break;
		case 1:
			tab2.setTextColor(selectedColor);
			tab1.setTextColor(normalColor);
			tab3.setTextColor(normalColor);
			break;
		case 2:
			tab3.setTextColor(selectedColor);
			tab1.setTextColor(normalColor);
			tab2.setTextColor(normalColor);
			break;
		case 3:
			tab1.setTextColor(normalColor);
			tab2.setTextColor(normalColor);
			tab3.setTextColor(normalColor);
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	
	/**
	 * It is a non-static inner class so onClick can reach the activity's viewPager. Each instance
	 * holds the page index it was created with.
	 */
	private class PageTabClickListener implements View.OnClickListener {
		private int pageIndex = 0;
		
		public PageTabClickListener(int index) {
			this.pageIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			// When the index differs from the current page, ViewPager calls onPageSelected, so the
			// tab colours update without extra code here.
			viewPager.setCurrentItem(pageIndex);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below must be called as a pair so the analytics
		// session for this screen is tracked.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	final void share(){
		// The share content is rebuilt from DeviceUtil on every call, so the panel opened next
		// shows current data.
		ShareHelper.setShareContent(MyStrokeActivity1.this,shareService,DeviceUtil.getShareContent(MyStrokeActivity1.this),"1");
		shareService.openShare(MyStrokeActivity1.this, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The children are removed and the drawing cache is dropped so the view tree releases its
		// contents after the activity is destroyed.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout.destroyDrawingCache();
		}
	}
}
