/*
 * Feeds one list view with either secretary news items or notices, reading from the list the
 * caller passed in rather than a copy. Each row's runtime class picks both its view type and its
 * row layout. A notice row gets a title, a time and an icon chosen by type and read state. A
 * secretary row gets a title, publisher plus time, and an optional first picture. updateData
 * points the adapter at a new notice list and refreshes the view.
 */
package com.almerex.obd.client.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.Notice;
import com.almerex.obd.client.domain.SecretaryItem;
import com.almerex.obd.client.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the secretary news (SecretaryItem) or of the notices (Notice), over the caller's own
 * list instance: what the caller clears or fills is what the list shows once notified.
 */
public class MessageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Declared with a wildcard so either constructor can store its list. Rows are told apart one
	 * by one with instanceof, so a list that mixes both kinds still renders.
	 */
	private List<?> items;

	public MessageAdapter(Context context, ArrayList<SecretaryItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public MessageAdapter(Context context, List<Notice> notices) {
		this.inflater = LayoutInflater.from(context);
		this.items = notices;
	}

	/** The list this adapter shows (the one handed in). */
	@SuppressWarnings("unchecked")
	public <T> List<T> getItems() {
		// Unchecked cast: the caller chooses T. A wrong choice only fails with a
		// ClassCastException when an element is later read as T.
		return (List<T>) items;
	}

	public void updateData(List<Notice> notices) {
		this.items = notices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a SecretaryItem row and type 1 a Notice row. With two types, the list view
		// only passes back a convertView that was inflated from the matching layout, which getView
		// relies on when it reuses the row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof Notice ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (item instanceof Notice) {
			Notice notice = (Notice) item;
			View row = convertView != null ? convertView : inflater.inflate(R.layout.row_message_item, parent, false);
			((TextView) row.findViewById(R.id.table_title_left)).setText(notice.title);
			((TextView) row.findViewById(R.id.table_title_right)).setText(notice.time);
			// A read value of 2 counts as read; any other value picks the "_new" icon. Type 1 uses
			// the icon 3 pair and every other type the icon 4 pair. For example, type 1 with read
			// 0 shows message_icon_3_new.
			boolean read = notice.read == 2;
			row.findViewById(R.id.table_img).setBackgroundResource(notice.type == 1
					? (read ? R.drawable.message_icon_3 : R.drawable.message_icon_3_new)
					: (read ? R.drawable.message_icon_4 : R.drawable.message_icon_4_new));
			return row;
		}
		SecretaryItem secretaryItem = (SecretaryItem) item;
		View row = convertView != null ? convertView : inflater.inflate(R.layout.row_secretary_item, parent, false);
		((TextView) row.findViewById(R.id.secretary_item_title)).setText(secretaryItem.getTitle());
		((TextView) row.findViewById(R.id.secretary_item_info)).setText(secretaryItem.getPubName() + "  " + secretaryItem.getTime());
		ImageView img = (ImageView) row.findViewById(R.id.secretary_item_img);
		// A picture needs picNum above zero and a non-null, non-empty URL list. Otherwise the
		// image is set to GONE, so a reused row never keeps an earlier item's picture on screen.
		boolean hasPic = secretaryItem.getPicNum() > 0 && secretaryItem.getPicUrls() != null && !secretaryItem.getPicUrls().isEmpty();
		img.setVisibility(hasPic ? View.VISIBLE : View.GONE);
		// Only the first URL is loaded. If the image loader is not initialised, the view stays
		// visible with whatever it last showed.
		if (hasPic && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(secretaryItem.getPicUrls().get(0), img, ImageOptions.create());
		}
		return row;
	}
}
