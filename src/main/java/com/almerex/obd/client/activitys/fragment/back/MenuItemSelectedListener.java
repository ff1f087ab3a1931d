/*
 * Selection listener whose callbacks both do nothing.
 */
package com.almerex.obd.client.activitys.fragment.back;

import android.view.View;
import android.widget.AdapterView;

/**
 * 格子的选中不做处理（选中背景已设为透明）。
 */
class MenuItemSelectedListener implements AdapterView.OnItemSelectedListener {
	MenuItemSelectedListener(MenuFragment fragment) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
