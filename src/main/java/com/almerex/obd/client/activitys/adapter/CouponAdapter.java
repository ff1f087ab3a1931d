/*
 * Shows one coupon per row, with its type, discount, rule, code, end date and state.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.Coupon;

import java.util.List;

/**
 * 优惠券列表，clear/add 直接改调用方给的列表
 */
public class CouponAdapter extends ArrayAdapter<Coupon> {
	private final LayoutInflater inflater;

	public CouponAdapter(Context context, List<Coupon> coupons) {
		super(context, R.layout.row_coupon, coupons);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and every field is rewritten for the current coupon.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_coupon, parent, false);
		Coupon coupon = getItem(position);
		((TextView) view.findViewById(R.id.coupon_type)).setText(coupon.getTypeName());
		((TextView) view.findViewById(R.id.coupon_discount)).setText(coupon.getDiscountText());
		((TextView) view.findViewById(R.id.coupon_rule)).setText(coupon.getRule());
		((TextView) view.findViewById(R.id.coupon_code)).setText(coupon.getCode());
		((TextView) view.findViewById(R.id.coupon_end)).setText("有效期至 " + coupon.getEndDate());
		((TextView) view.findViewById(R.id.coupon_state)).setText(coupon.isUsed() ? "已使用" : coupon.isValid() ? "可使用" : "已失效");
		return view;
	}
}
