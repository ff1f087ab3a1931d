/*
 * A BaseAdapter over the caller's list of DiscountPackage; every row shows the package name. In
 * mode 1 the second field shows the order number, and in any other mode it shows the price
 * formatted by PriceFormat.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.DiscountPackage;
import com.almerex.obd.client.utils.PriceFormat;

import java.util.List;

/**
 * 套餐列表：每行名称与价格；mode 为 1（我的套餐）时价格换成订单号。数据为调用方持有的同一个列表。
 */
public class DiscountPackageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<DiscountPackage> packages;
	private final int mode;

	public DiscountPackageAdapter(Context context, List<DiscountPackage> packages) {
		// With no mode given, mode 0 is used and prices are shown.
		this(context, packages, 0);
	}

	public DiscountPackageAdapter(Context context, List<DiscountPackage> packages, int mode) {
		this.inflater = LayoutInflater.from(context);
		this.packages = packages;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public DiscountPackage getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike DetailAdapter, the package's own id is the item id, so a click listener gets the
		// package id rather than the row number.
		return packages.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_discount_package, parent, false);
		DiscountPackage discountPackage = getItem(position);
		((TextView) view.findViewById(R.id.package_row_name)).setText(discountPackage.getName());
		((TextView) view.findViewById(R.id.package_row_info)).setText(mode == 1 ? "订单号：" + discountPackage.getOrderNo()
				: PriceFormat.format(discountPackage.getPrice()));
		return view;
	}
}
