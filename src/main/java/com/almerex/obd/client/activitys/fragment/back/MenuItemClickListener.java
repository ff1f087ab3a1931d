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
		BottomTabActivity a = (BottomTabActivity) fragment.getActivity();
		switch (position) {
		case 0: a.examination(view); break;
		case 1: a.journey2(view); break;
		case 2: a.airlines3(view); break;
		case 3: a.condition4(view); break;
		case 4: a.onDiscountClick(view); break;
		case 5: a.message6(view); break;
		case 6: a.call7(view); break;
		case 7: a.secretary8(view); break;
		default: a.more9(view); break;
		}
	}
}
