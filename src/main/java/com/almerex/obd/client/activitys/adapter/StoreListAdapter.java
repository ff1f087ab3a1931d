/*
 * Shows package stores by name, one row each, over the list the caller keeps and changes.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.Store;

import java.util.List;

/**
 * 套餐门店列表：每行显示门店名，数据为调用方持有的同一个列表
 */
public class StoreListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Store> stores;

	public StoreListAdapter(Context context, List<Store> stores) {
		this.inflater = LayoutInflater.from(context);
		this.stores = stores;
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Store getItem(int position) {
		// Returns Store directly, which getView uses to read the name without casting.
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the same row_store layout and store_name field as StoreAdapter, filled here from
		// Store.getName.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_store, parent, false);
		((TextView) view.findViewById(R.id.store_name)).setText(getItem(position).getName());
		return view;
	}
}
