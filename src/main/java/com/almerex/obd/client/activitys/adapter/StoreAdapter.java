/*
 * Shows dealer stores by name, one row each, over the list the caller keeps.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.DealerItem;

import java.util.List;

/**
 * 4S店列表：每行显示店名，数据为调用方持有的同一个列表
 */
public class StoreAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<DealerItem> dealers;

	public StoreAdapter(Context context, List<DealerItem> dealers) {
		this.inflater = LayoutInflater.from(context);
		this.dealers = dealers;
	}

	@Override
	public int getCount() {
		return dealers.size();
	}

	/**
	 * Narrows the return type to DealerItem, so getView and callers can read dealer fields without
	 * a cast.
	 */
	@Override
	public DealerItem getItem(int position) {
		return dealers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Shares the row_store layout with StoreListAdapter. Only the store_name text changes per
		// row, so recycled rows need no other reset.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_store, parent, false);
		((TextView) view.findViewById(R.id.store_name)).setText(getItem(position).getDealerName());
		return view;
	}
}
