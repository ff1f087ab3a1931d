/*
 * Binds maps to rows of table_row, showing "title" and "title_num" as text, with an optional
 * colour for the number, and "icon" and "img" as background drawables.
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

public class TableRowAdapter extends ArrayAdapter{
	
	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_row;

	public TableRowAdapter(Context context, List<Map<String,Object>> objects) {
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
		
		TextView title_num = (TextView)view.findViewById(R.id.table_title_num);
		// When present and not an empty string, "title_num_color" must be an Integer colour; for
		// example, 0xFFFF0000 draws the number red. Otherwise the default grey is set again, so a
		// recycled row does not keep an earlier row's colour.
		if(item.get("title_num_color")!=null&&!item.get("title_num_color").equals("")){
			title_num.setTextColor((Integer) item.get("title_num_color"));
		}else{
			title_num.setTextColor(0xFF333333); // the layout's colour
		}
		title_num.setText(""+item.get("title_num"));
		
		ImageView icon = (ImageView)view.findViewById(R.id.table_icon);
		// Both "icon" and "img" must be present; unboxing an absent Integer throws
		// NullPointerException.
		icon.setBackgroundResource((Integer)item.get("icon"));
		
		ImageView img = (ImageView)view.findViewById(R.id.table_img);
		img.setBackgroundResource((Integer)item.get("img"));
		
		return view;
	}
	
	
}
