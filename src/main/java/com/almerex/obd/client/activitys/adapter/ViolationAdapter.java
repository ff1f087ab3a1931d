/*
 * Shows traffic violation records: date, place, offence with its code, and a line with penalty
 * points, fine and handling state. The list stays empty until setData supplies data, which also
 * refreshes the view.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.WeiZhangInfor;

import java.util.ArrayList;

/**
 * 违章记录列表：时间、地点、行为，扣分罚款与处理状态
 */
public class ViolationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setData is called. getCount treats null as zero rows, so no row is requested
	 * before then.
	 */
	private ArrayList<WeiZhangInfor> data;

	public ViolationAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<WeiZhangInfor> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list lets the adapter be attached before any data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Only valid once setData has given a non-null list; before that, getCount keeps the list
		// view from calling it.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_violation, parent, false);
		// Each call rewrites all four text fields, so a recycled row never shows another record's
		// values.
		WeiZhangInfor item = data.get(position);
		((TextView) view.findViewById(R.id.violationDate)).setText(item.getData());
		((TextView) view.findViewById(R.id.violationArea)).setText(item.getArea());
		((TextView) view.findViewById(R.id.violationAct)).setText(item.getAct() + " (" + item.getCode() + ")");
		((TextView) view.findViewById(R.id.violationPenalty)).setText("扣分：" + item.getFen() + "  罚款："
				+ item.getMoney() + "元  " + ("1".equals(item.getHandled()) ? "已处理" : "未处理"));
		return view;
	}
}
