/*
 * Shows one row per fault-code item during a check, with the code and name from CheckItem.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.CheckItem;

import java.util.List;

/**
 * 体检过程中逐项列出的故障码
 */
public class CheckItemAdapter extends ArrayAdapter<CheckItem> {

	public CheckItemAdapter(Context context, List<CheckItem> items) {
		super(context, R.layout.item_check_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused. Both text fields are set on every call, so no text from
		// an earlier item is left behind.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.item_check_item, parent, false);
		CheckItem item = getItem(position);
		((TextView) view.findViewById(R.id.checkItemCode)).setText(item.getCode());
		((TextView) view.findViewById(R.id.checkItemName)).setText(item.getName());
		return view;
	}
}
