/*
 * Shows a list of CarModelItem and reports a tap to the host SelectPinpaiActivity. It does this by
 * sending a Message whose what comes from pickWhat and whose obj is the tapped item. Items arrive
 * through the arguments Bundle built by withItems and are copied into items in onCreate.
 * updateData can replace them later, and the adapter reads that same list. Subclasses change only
 * the factory and pickWhat.
 */
package com.almerex.obd.client.activitys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almerex.obd.client.activitys.PinpaiHandler;
import com.almerex.obd.client.activitys.SelectPinpaiActivity;
import com.almerex.obd.client.activitys.adapter.CarModelAdapter;
import com.almerex.obd.client.domain.CarModelItem;

import java.util.ArrayList;
import java.util.List;

/** The car series of the picked brand; a tap posts the series to the picker's handler. */
public class SelectCarModelFrament extends Fragment implements AdapterView.OnItemClickListener {
	static final String ARG_ITEMS = "items";
	/**
	 * The adapter is given this same list, so changing it and notifying the adapter is how the
	 * display updates.
	 */
	final List<CarModelItem> items = new ArrayList<CarModelItem>();
	private CarModelAdapter adapter;

	public static SelectCarModelFrament newInstance(List<CarModelItem> items) {
		return withItems(new SelectCarModelFrament(), items);
	}

	/**
	 * Generic so subclass factories reuse it. The items are copied into an ArrayList because
	 * putParcelableArrayList requires one.
	 */
	static <F extends SelectCarModelFrament> F withItems(F fragment, List<CarModelItem> items) {
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_ITEMS, new ArrayList<CarModelItem>(items));
		fragment.setArguments(args);
		return fragment;
	}

	/** The message what of a pick. */
	int pickWhat() {
		return PinpaiHandler.PICK_MODEL;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<CarModelItem> given = getArguments() == null ? null
				: getArguments().<CarModelItem>getParcelableArrayList(ARG_ITEMS);
		// Arguments are not added over items that are already present, for example after
		// updateData ran before onCreate.
		if (given != null && items.isEmpty()) {
			items.addAll(given);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setBackgroundColor(0xFFFFFFFF);
		adapter = new CarModelAdapter(getActivity(), items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return list;
	}

	public void updateData(List<CarModelItem> data) {
		items.clear();
		items.addAll(data);
		// Before onCreateView the adapter is null; the data still lands in items and appears when
		// the list is built.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The host must be SelectPinpaiActivity, or the cast throws.
		SelectPinpaiActivity activity = (SelectPinpaiActivity) getActivity();
		activity.handler.obtainMessage(pickWhat(), items.get(position)).sendToTarget();
	}
}
