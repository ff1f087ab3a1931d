/*
 * Adapts a list of CarModelItem, series or types, to rows that each show only the item's name.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.CarModelItem;

import java.util.List;

/** Rows of car series or car types (their names), over the caller's list. */
public class CarModelAdapter extends ArrayAdapter<CarModelItem> {
	private final LayoutInflater inflater;

	/**
	 * ArrayAdapter works on the given list directly, so add and clear on the adapter also change
	 * the caller's list.
	 */
	public CarModelAdapter(Context context, List<CarModelItem> items) {
		super(context, R.layout.row_car_item, items);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the root of row_car_item to be a TextView; recycled rows are reused as
		// they are.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.row_car_item, parent, false));
		row.setText(getItem(position).getName());
		return row;
	}
}
