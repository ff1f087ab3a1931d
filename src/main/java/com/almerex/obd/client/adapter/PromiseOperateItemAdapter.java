/*
 * Binds PromiseItem objects to rows of the given layout, showing each item's type, status and
 * booking date. It sets up an action button and a pay button according to the item's status and
 * price. The item is stored as the tag of both buttons, so it can be read back from either
 * button's view.
 */
package com.almerex.obd.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.PromiseItem;

import java.util.List;

public class PromiseOperateItemAdapter extends ArrayAdapter<PromiseItem>  {
	protected LayoutInflater mInflater;
	private int mResource;

	public PromiseOperateItemAdapter(Context context, int res, List<PromiseItem> objects) {
		super(context, res, objects);
		mInflater = LayoutInflater.from(context);
		this.mResource = res;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
		}else{
			view = convertView;
		}
	
		PromiseItem item = getItem(position);
		
		TextView type = (TextView)view.findViewById(R.id.promise_item_type);
		TextView status = (TextView)view.findViewById(R.id.promise_item_status);
		TextView ddsj = (TextView)view.findViewById(R.id.promise_item_ddsj);
		TextView btn = (TextView)view.findViewById(R.id.promise_item_btn);
		TextView payBtn = (TextView)view.findViewById(R.id.promise_item_pay_btn);
		
		type.setText(item.getType());
		status.setText(item.getStatus());
		ddsj.setText(item.getBookDate());
		// Hidden first on every bind, because a recycled row may still show the pay button from an
		// earlier item.
		payBtn.setVisibility(View.GONE);
		// For the two waiting statuses, the button is labelled to cancel the booking. Any other
		// status, including null, labels it for rating and shows the pay button only when the
		// price is above zero; a price of 0 keeps it hidden.
		if("待受理".equals(item.getStatus())||"待进店".equals(item.getStatus())){
			btn.setText("取消预约");
		}else{
			btn.setText("评价");
			if(item.getPrice()>0){
				payBtn.setVisibility(View.VISIBLE);
			}
		}
		
		btn.setTag(item);
		payBtn.setTag(item);
		
		return view;
	}
}
