/*
 * Binds maps to rows of table_center_row, showing each map's "title_left" and "title_right" values
 * as text.
 */
package com.almerex.obd.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;

import java.util.List;
import java.util.Map;

public class TableCenterRowAdapter extends ArrayAdapter{
	
	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_center_row;

	public TableCenterRowAdapter(Context context, List<Map<String,Object>> objects) {
		super(context, mResource, objects);
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
		}else{
			view = convertView;
		}
		
		// The raw ArrayAdapter returns Object, so every list element must be a Map for this cast
		// to hold.
		Map<String,Object> item = (Map<String,Object>) getItem(position);
		
		TextView title = (TextView)view.findViewById(R.id.table_title_left);
		// Concatenating with "" turns an absent key into the text "null".
		title.setText(""+item.get("title_left"));
		
		TextView title_num = (TextView)view.findViewById(R.id.table_title_right);
		title_num.setText(""+item.get("title_right"));
		
		return view;
	}
	
	
}
