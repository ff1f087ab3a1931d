/*
 * Opens DiscountPackageInfoActivity for the tapped package and passes only its id as tcId. The
 * package is looked up by row position in the activity's packages list, so that list must match
 * the adapter's row order.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点套餐打开详情，传入套餐编号 tcId（long）
 */
public class PackageItemClickListener implements AdapterView.OnItemClickListener {
	private final DiscountPackagesActivity activity;

	public PackageItemClickListener(DiscountPackagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, DiscountPackageInfoActivity.class);
		intent.putExtra("tcId", activity.packages.get(position).getId());
		activity.startActivity(intent);
	}
}
