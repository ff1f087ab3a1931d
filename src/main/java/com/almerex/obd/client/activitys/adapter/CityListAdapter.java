/*
 * Shows one city name per row from the given list of City objects.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.City;

import java.util.ArrayList;

/**
 * 城市列表，一行一个城市名
 */
public class CityListAdapter extends ArrayAdapter<City> {

	public CityListAdapter(Context context, ArrayList<City> cities) {
		super(context, R.layout.item_city, cities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the root of item_city to be a TextView.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(
				getContext()).inflate(R.layout.item_city, parent, false));
		view.setText(getItem(position).getCity_name());
		return view;
	}
}
