/*
 * Shows points tasks, one row each, with the task name, the points it gives and whether it is
 * done. It reads from the list the caller holds.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.JiFenTask;

import java.util.List;

/**
 * 积分任务列表：名称、积分、是否已完成
 */
public class TaskAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<JiFenTask> tasks;

	public TaskAdapter(Context context, List<JiFenTask> tasks) {
		this.inflater = LayoutInflater.from(context);
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public JiFenTask getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row only has its three texts overwritten, so every field has to be set on
		// every call.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_jifen, parent, false);
		// Points are shown with a "+" in front, so a task worth 10 shows "+10". The status reads
		// 已完成 when isDone is true and 去完成 otherwise.
		JiFenTask task = getItem(position);
		((TextView) view.findViewById(R.id.jifen_row_name)).setText(task.getName());
		((TextView) view.findViewById(R.id.jifen_row_points)).setText("+" + task.getJifen());
		((TextView) view.findViewById(R.id.jifen_row_info)).setText(task.isDone() ? "已完成" : "去完成");
		return view;
	}
}
