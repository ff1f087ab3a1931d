/*
 * Shows a caller-owned list of strings as settings rows, one text label per row.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;

import java.util.List;

/**
 * 设置列表：每行一个名称（列表由调用者填写）。
 */
public class SettingListAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> items;

	public SettingListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A layout is inflated only when there is no recycled row; recycled rows just get
			// their text replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.list_item_textview)).setText(items.get(position));
		// The recycled view or the new one is returned, so each row uses the same
		// setting_list_item structure.
		return convertView;
	}
}
