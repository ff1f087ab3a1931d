/*
 * Stores a successful maintenance reply, meaning status 200 with a data array, as raw JSON text in
 * the owner's preferences.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.tabview.BottomTabView;
import com.almerex.obd.client.http.ResponseCallback;

import org.json.JSONObject;

/**
 * /mainteranceInfo 的应答存入 "System" 的 mainteranceInfo，养修页被选中时由它显示（正在养修页时立即刷新）。
 */
class MaintenanceInfoResponseHandler extends ResponseCallback {
	private final BottomTabActivity owner;

	MaintenanceInfoResponseHandler(BottomTabActivity owner, Context context, boolean showDialog) {
		super(context, showDialog);
		this.owner = owner;
	}

	@Override
	public void onSuccess(JSONObject response) {
		if (response.optInt("status", 0) == 200 && response.optJSONArray("data") != null) {
			// commit writes synchronously, so the string is saved before the broadcast below can
			// make the page read it.
			owner.sharedPreferences.edit().putString("mainteranceInfo", response.toString()).commit();
			BottomTabView tabs = (BottomTabView) owner.findViewById(R.id.mBottomTabView);
			// Only pager page 1 gets the refresh broadcast; on other pages the stored text waits
			// until that page is selected.
			if (tabs != null && tabs.getViewPager().getCurrentItem() == 1) {
				owner.sendStickyBroadcast(new Intent("com.almerex.obd.AICHE_YANGXIU_ACTION"));
			}
		}
	}
}
