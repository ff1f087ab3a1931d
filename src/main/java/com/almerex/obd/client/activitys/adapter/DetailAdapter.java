/*
 * A BaseAdapter over the caller's list of JiFenDetail. Each row shows the item's name, its points
 * with a plus sign, and its time.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.JiFenDetail;

import java.util.List;

/**
 * 积分明细列表：事项、积分、时间
 */
public class DetailAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The list is held, not copied; changes to it show only after the owner calls
	 * notifyDataSetChanged.
	 */
	private final List<JiFenDetail> details;

	public DetailAdapter(Context context, List<JiFenDetail> details) {
		this.inflater = LayoutInflater.from(context);
		this.details = details;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public JiFenDetail getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_jifen, parent, false);
		JiFenDetail detail = getItem(position);
		((TextView) view.findViewById(R.id.jifen_row_name)).setText(detail.getName());
		((TextView) view.findViewById(R.id.jifen_row_points)).setText("+" + detail.getJifen());
		((TextView) view.findViewById(R.id.jifen_row_info)).setText(detail.getTime());
		return view;
	}
}
