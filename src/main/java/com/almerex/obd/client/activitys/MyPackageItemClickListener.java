/*
 * Opens MyDiscountPackageInfoActivity for the tapped purchased package. The row position indexes
 * the activity's packages list directly. That list must therefore hold the same items, in the same
 * order, as the adapter's rows, or the wrong tcId and orderNo are sent.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almerex.obd.client.domain.DiscountPackage;

/**
 * 点已购套餐打开其详情，传入套餐编号 tcId（long）与订单号 orderNo
 */
public class MyPackageItemClickListener implements AdapterView.OnItemClickListener {
	private final MyDiscountPackagesActivity activity;

	public MyPackageItemClickListener(MyDiscountPackagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiscountPackage item = activity.packages.get(position);
		Intent intent = new Intent(activity, MyDiscountPackageInfoActivity.class);
		intent.putExtra("tcId", item.getId());
		intent.putExtra("orderNo", item.getOrderNo());
		activity.startActivity(intent);
	}
}
