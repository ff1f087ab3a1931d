/*
 * Binds maps to rows of table_static_row, showing "title" and "title_text" as text and "img" as
 * the image view's background drawable.
 */
package com.almerex.obd.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.obd.R;

import java.util.List;
import java.util.Map;

public class TableStaticRowAdapter extends ArrayAdapter{
	
	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_static_row;

	public TableStaticRowAdapter(Context context, List<Map<String,Object>> objects) {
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
		
		// The raw ArrayAdapter returns Object, so every list element must be a Map.
		Map<String,Object> item = (Map<String,Object>) getItem(position);
		
		TextView title = (TextView)view.findViewById(R.id.table_title);
		title.setText(""+item.get("title"));
		
		TextView title_text = (TextView)view.findViewById(R.id.table_title_text);
		// An absent key is shown as the text "null".
		title_text.setText(""+item.get("title_text"));
		
		ImageView icon = (ImageView)view.findViewById(R.id.table_img);
		// "img" is required and must be an Integer resource id; an absent value throws
		// NullPointerException on unboxing.
		icon.setBackgroundResource((Integer)item.get("img"));
		
		
		return view;
	}
	
	
}
