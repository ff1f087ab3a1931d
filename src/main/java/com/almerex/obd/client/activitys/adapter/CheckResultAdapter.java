/*
 * Shows one row per check result, with its icon, its name and its error count. The count is
 * coloured by whether any errors were found.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.CheckResult;

import java.util.List;

/**
 * 体检结果：每个子系统一行，图标、名称与错误数
 */
public class CheckResultAdapter extends ArrayAdapter<CheckResult> {

	public CheckResultAdapter(Context context, List<CheckResult> results) {
		super(context, R.layout.item_check_result, results);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused. The icon, texts and colour are all set on every call, so
		// an old row's red can't stay on a clean item.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.item_check_result, parent, false);
		CheckResult result = getItem(position);
		((ImageView) view.findViewById(R.id.checkResultIcon)).setImageResource(result.getIcon());
		((TextView) view.findViewById(R.id.checkResultName)).setText(result.getName());
		TextView count = (TextView) view.findViewById(R.id.checkResultCount);
		count.setText(String.valueOf(result.getErrorCount()));
		// Any count above 0 is red; 0, and any negative count, is grey.
		count.setTextColor(result.getErrorCount() > 0 ? Color.RED : Color.GRAY);
		return view;
	}
}
