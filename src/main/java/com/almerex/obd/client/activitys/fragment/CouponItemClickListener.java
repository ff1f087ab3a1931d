/*
 * Row taps in the coupon wallet do nothing, so coupons there can only be viewed.
 */
package com.almerex.obd.client.activitys.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * 券包里的券只供查看：点击不跳转
 */
public class CouponItemClickListener implements AdapterView.OnItemClickListener {
	public CouponItemClickListener(MyCouponsFragment fragment) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
