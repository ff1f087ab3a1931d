/*
 * Shows one province name per row, from a list the caller fills before calling
 * notifyDataSetChanged.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.Province;

import java.util.ArrayList;

/**
 * 省份列表，一行一个省名。列表由调用方填充后再 notifyDataSetChanged
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Province> provinces;

	public ProvinceAdapter(Context context, ArrayList<Province> provinces) {
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated item_city root is cast straight to TextView, so that layout must consist of
		// a single TextView.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(
				context).inflate(R.layout.item_city, parent, false));
		// The row text comes from getProvince of the element at that position.
		view.setText(provinces.get(position).getProvince());
		return view;
	}
}
