/*
 * Binds maps to rows of table_stroke_row, one row per trip. Each of the five text views takes the
 * map value under "riqi", "lc", "avsd", "yh" or "avyh".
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

/**
 * Typed with Map<String, Object>, so getItem needs no cast, unlike the raw sibling adapters.
 */
public class TableStrokerAdapter extends ArrayAdapter<Map<String, Object>> {

	protected LayoutInflater mInflater;
	private static final int mResource =  R.layout.table_stroke_row;

	public TableStrokerAdapter(Context context,	List<Map<String, Object>> objects) {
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
		
		Map<String,Object> item = getItem(position);
		
		TextView riqi = (TextView)view.findViewById(R.id.stroke_riqi);
		// Concatenating with "" turns an absent key into the text "null", and the same holds for
		// the four fields below.
		riqi.setText(""+item.get("riqi"));
		

		TextView lc = (TextView)view.findViewById(R.id.stroke_lc);
		lc.setText(""+item.get("lc"));
		
		TextView avsudu = (TextView)view.findViewById(R.id.stroke_avsd);
		avsudu.setText(""+item.get("avsd"));
		
		TextView yh = (TextView)view.findViewById(R.id.stroke_yh);
		yh.setText(""+item.get("yh"));
		
		TextView avyh = (TextView)view.findViewById(R.id.stroke_avyh);
		avyh.setText(""+item.get("avyh"));
		
		return view;
	}
}
