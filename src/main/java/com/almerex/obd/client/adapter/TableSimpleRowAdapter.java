/*
 * Binds maps to rows of table_simple_row, showing "title_left" as the label and "title_right" as
 * the value. StrokeDetailActivity uses it for its trip table.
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

public class TableSimpleRowAdapter extends ArrayAdapter{
	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_simple_row;

	public TableSimpleRowAdapter(Context context, List<Map<String,Object>> objects) {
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
		
		Map<String,Object> item = (Map<String,Object>) getItem(position);
		
		TextView title = (TextView)view.findViewById(R.id.table_title_left);
		// Trailing spaces are appended to the label to pad it from the value; an absent key is
		// shown as "null".
		title.setText(item.get("title_left")+"       ");
		
		TextView title_text = (TextView)view.findViewById(R.id.table_title_right);
		// Concatenating with "" turns an absent value into the text "null".
		title_text.setText(""+item.get("title_right"));
		
		return view;
	}
}
