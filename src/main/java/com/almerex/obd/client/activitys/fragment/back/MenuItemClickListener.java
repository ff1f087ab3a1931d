/*
 * Maps grid positions 0 to 7 to BottomTabActivity entry methods and any other position to more9.
 * It does nothing when the host is not BottomTabActivity.
 */
package com.almerex.obd.client.activitys.fragment.back;

import android.view.View;
import android.widget.AdapterView;

import com.almerex.obd.client.activitys.BottomTabActivity;

/**
 * 格子按位置对应主界面的九个入口。
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private final MenuFragment fragment;

	MenuItemClickListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!(fragment.getActivity() instanceof BottomTabActivity)) {
			return;
		}
		BottomTabActivity activity = (BottomTabActivity) fragment.getActivity();
		// The case order must match the order in which the grid's items are listed.
		switch (position) {
		case 0: activity.examination(view); break;
		case 1: activity.journey2(view); break;
		case 2: activity.airlines3(view); break;
		case 3: activity.condition4(view); break;
		case 4: activity.onDiscountClick(view); break;
		case 5: activity.message6(view); break;
		case 6: activity.call7(view); break;
		case 7: activity.secretary8(view); break;
		// Catches position 8 and any position above it.
		default: activity.more9(view); break;
		}
	}
}
