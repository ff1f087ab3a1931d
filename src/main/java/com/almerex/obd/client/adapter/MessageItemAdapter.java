/*
 * Binds a list of MessageItem objects to rows inflated from the layout id given to the
 * constructor, and reuses a recycled row when the list passes one in. Each row shows the item's
 * title and time and uses its image id as the image view's background.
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
import com.almerex.obd.client.domain.MessageItem;

import java.util.List;

public class MessageItemAdapter extends ArrayAdapter<MessageItem>{
	
	protected LayoutInflater mInflater;
	/**
	 * Layout id for each row; the layout must contain table_title_left, table_title_right and
	 * table_img views.
	 */
	private int mResource;

	public MessageItemAdapter(Context context, int res, List<MessageItem> objects) {
		super(context, res, objects);
		mInflater = LayoutInflater.from(context);
		this.mResource = res;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
		}else{
			view = convertView;
		}
		
		MessageItem item = getItem(position);
		
		TextView title = (TextView)view.findViewById(R.id.table_title_left);
		title.setText(item.getTitle());
		
		TextView time = (TextView)view.findViewById(R.id.table_title_right);
		time.setText(item.getTime());
		
		ImageView img = (ImageView)view.findViewById(R.id.table_img);
		// getImgId is used as a drawable resource id.
		img.setBackgroundResource(item.getImgId());
		
		return view;
	}

}
