/*
 * Binds maps to rows of table_timer_row, showing "title_left" and "title_right" as text and an
 * optional "img" drawable.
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

public class TableTimerAdapter extends ArrayAdapter{
	
	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_timer_row;

	public TableTimerAdapter(Context context, List<Map<String,Object>> objects) {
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
		
		TextView title = (TextView)view.findViewById(R.id.table_title_left);
		// An absent key is shown as the text "null".
		title.setText(""+item.get("title_left"));
		
		TextView title_num = (TextView)view.findViewById(R.id.table_title_right);
		title_num.setText(""+item.get("title_right"));
		
		
		ImageView img = (ImageView)view.findViewById(R.id.table_img);
		// When "img" is present, it must be an Integer resource id, and the view is made visible
		// again in case a recycled row had hidden it. When it is absent, GONE removes the image
		// from the row's layout.
		if(item.get("img")!=null){
			img.setBackgroundResource((Integer)item.get("img"));
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.GONE);
		}
		
		
		return view;
	}
	
	
}
