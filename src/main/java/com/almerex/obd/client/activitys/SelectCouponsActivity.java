/*
 * Lists the user's valid coupons and returns the one tapped. loadCoupons posts carid, passport,
 * the page number and type "1" to the valid-coupons endpoint and hands CouponCallback the page
 * index and refresh flag. pageNo and hasMore hold the paging state, and CouponScrollListener and
 * NoneImageClickListener work through this activity. Tapping a row finishes the activity, setting
 * a result with the coupon id first when that id is not negative.
 */
package com.almerex.obd.client.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.CouponAdapter;
import com.almerex.obd.client.domain.Coupon;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LoadingViewFactory;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponsActivity extends Activity implements AdapterView.OnItemClickListener{
	final String TAG = SelectCouponsActivity.class.getSimpleName();
	private TextView titleView;
	private TextView backButton;
	private TextView rightButton;
	ListView couponListView;
	List<Coupon> coupons = new ArrayList<Coupon>();
	
	CouponAdapter couponAdapter;
	/**
	 * Pages are counted from 1, matching the loadCoupons(1, true) call in onCreate.
	 */
	int pageNo = 1;
	boolean hasMore = true;
	View emptyView;

	private ImageView noneImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_coupons);
		
		rightButton = (TextView) findViewById(R.id.titleRightbtn);
		rightButton.setBackgroundDrawable(null);
		backButton = (TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		titleView = (TextView)findViewById(R.id.titleText);
		titleView.setText("选择优惠劵");

		emptyView = LoadingViewFactory.create(this);
		hasMore = true;

		backButton.setOnClickListener(new SelectCouponsBackListener(this));
		
		couponListView = (ListView) findViewById(R.id.selectCouponsListView);
		couponListView.setOnItemClickListener(this);
		// The adapter holds the same list object that onItemClick indexes, so positions line up as
		// long as no header is added.
		couponAdapter = new CouponAdapter(getApplicationContext(), coupons);
		couponListView.setAdapter(couponAdapter);
		couponListView.setOnScrollListener(new CouponScrollListener(this));
		noneImage = (ImageView)findViewById(R.id.coupn_noneImg);
		noneImage.setOnClickListener(new NoneImageClickListener(this));
		loadCoupons(1, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Coupon item = coupons.get(position);
		// An id of 0 is accepted. For a negative id or null item no result is set, and the caller
		// receives RESULT_CANCELED from the finish below.
		if(item != null && item.getCouponId() >= 0) {
			long couponId = item.getCouponId();
			Intent data = new Intent();
			data.putExtra("couponId", couponId);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	final void loadCoupons(final int pageIndex, final boolean isRefresh) {
		// Redraws the list from the current coupons before the request is sent.
		couponAdapter.notifyDataSetChanged();
		// Reads the same "System" preferences as the other screens, through the application
		// context; missing keys become empty strings.
		final SharedPreferences prefs = 
				this.getApplicationContext().getSharedPreferences("System", MODE_PRIVATE);
		
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("pageNo", pageIndex + "");
		params.put("type", "1");
		params.put("passport", prefs.getString("passport", ""));
		HttpClient2.getInstance().post(
				ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getShortVersion()
						+ "/coupons/valid", params,
				new CouponCallback(this, this, isRefresh, pageIndex, isRefresh));
	}
}
