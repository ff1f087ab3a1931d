/*
 * Binds maps to rows of table_detail_row, showing "title" and "title_detail" as text and "icon" as
 * an optional background drawable.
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

public class TableDetailRowAdapter extends ArrayAdapter{
	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_detail_row;

	public TableDetailRowAdapter(Context context, List<Map<String,Object>> objects) {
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
		// An absent key is shown as the text "null".
		title.setText(""+item.get("title"));
		
		TextView title_detail = (TextView)view.findViewById(R.id.table_title_detail);
		title_detail.setText(""+item.get("title_detail"));
		
		ImageView icon = (ImageView)view.findViewById(R.id.table_icon);
		// "icon" must be an Integer resource id. When it is absent, background 0 removes any
		// drawable left on a recycled row.
		if(item.get("icon")!=null){
			icon.setBackgroundResource((Integer)item.get("icon"));
		}else{
			icon.setBackgroundResource(0);
		}
		
		
		return view;
	}
	
	
}
