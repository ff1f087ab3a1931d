/*
 * On a tab click, reads the position stored in the clicked TabItemView and selects that tab; the
 * clicked view must be a TabItemView.
 */
package com.almerex.obd.client.activitys.tabview;

import android.view.View;

/**
 * 点击底部Tab按钮，切换到它的页面。
 */
public class TabClickListener implements View.OnClickListener {
	private final BottomTabView bottomTabView;

	public TabClickListener(BottomTabView bottomTabView) {
		this.bottomTabView = bottomTabView;
	}

	@Override
	public void onClick(View v) {
		bottomTabView.selectTab(((TabItemView) v).getPosition());
	}
}
