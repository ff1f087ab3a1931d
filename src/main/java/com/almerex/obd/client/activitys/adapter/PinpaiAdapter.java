/*
 * Shows car brand names, one text row each, backed by a list the caller owns. updateData rebuilds
 * that same list in place from a JSON array of {id, name} objects and then refreshes the view, so
 * the caller's reference always matches what is on screen.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.PinpaiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Rows of the brand list, over the picker's own brand list. */
public class PinpaiAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<PinpaiItem> brands;

	public PinpaiAdapter(Context context, List<PinpaiItem> brands) {
		this.inflater = LayoutInflater.from(context);
		this.brands = brands;
	}

	/** Replaces the brands with data's objects {id, name}. */
	public void updateData(JSONArray data) {
		// The list is cleared in place instead of being replaced, so the caller's instance stays
		// the one being shown.
		brands.clear();
		for (int i = 0; i < data.length(); i++) {
			JSONObject brand = data.optJSONObject(i);
			// Array entries that are not objects are skipped. A missing id or name falls back to
			// the org.json opt defaults instead of throwing.
			if (brand != null) {
				brands.add(new PinpaiItem(brand.optInt("id"), brand.optString("name")));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing; a negative position still
		// throws from List.get.
		return position < brands.size() ? brands.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.row_car_item, parent, false));
		row.setText(brands.get(position).getName());
		return row;
	}
}
