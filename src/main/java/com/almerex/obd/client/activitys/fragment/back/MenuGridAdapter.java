/*
 * Adapter that turns a list of maps into grid cells. Each cell is the root of choose_griditem,
 * which must be a TextView. The cell shows nameItem as its text and the imageItem resource above
 * it.
 */
package com.almerex.obd.client.activitys.fragment.back;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜单格子：图标（"imageItem"）在名称（"nameItem"）上方。
 */
class MenuGridAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * The caller's list itself, so changes show after notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, Object>> items;

	MenuGridAdapter(Activity activity, ArrayList<HashMap<String, Object>> items) {
		this.activity = activity;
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
			// A recycled cell is reused and only the first use inflates.
			convertView = activity.getLayoutInflater().inflate(R.layout.choose_griditem, parent, false);
		}
		TextView cell = (TextView) convertView;
		cell.setText((String) items.get(position).get("nameItem"));
		// imageItem must hold an Integer resource id; a null value fails when unboxed.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) items.get(position).get("imageItem"), 0, 0);
		return convertView;
	}
}
