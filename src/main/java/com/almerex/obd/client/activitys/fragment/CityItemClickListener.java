/*
 * Handles a tap on a city row: returns the selected City to whoever started the hosting activity,
 * then finishes that activity.
 */
package com.almerex.obd.client.activitys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.almerex.obd.client.activitys.CityActivity;
import com.almerex.obd.client.domain.City;

/**
 * 选中城市：与 CityActivity 一样把城市交回所在界面的调用方
 */
class CityItemClickListener implements AdapterView.OnItemClickListener {
	private final CityFragment fragment;

	CityItemClickListener(CityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = fragment.getActivity();
		// The item at the tapped position must be a City, or the cast fails. It is put under
		// CityActivity.SELECT_CITY_KEY with RESULT_OK so the caller reads it the same way as from
		// CityActivity.
		activity.setResult(Activity.RESULT_OK,
				new Intent().putExtra(CityActivity.SELECT_CITY_KEY, (City) parent.getItemAtPosition(position)));
		activity.finish();
	}
}
