/*
 * Builds a grid menu from two parallel arrays of drawable ids and labels, one map per item with
 * the keys "imageItem" and "nameItem", and passes that list to a MenuGridAdapter on the inflated
 * grid. Click and selection listeners receive this fragment. The lifecycle overrides only call
 * through to the superclass.
 */
package com.almerex.obd.client.activitys.fragment.back;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.almerex.obd.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuFragment extends Fragment {

	private static final String TAG = MenuFragment.class.getSimpleName();
	private ImageView imageView;
	private GridView gridView;
	// 存放图片id
	private int[] iconIds = { R.drawable.examination1, R.drawable.journey2,
			R.drawable.airlines3, R.drawable.condition4,
			R.drawable.taochan5, R.drawable.message6, R.drawable.call7,
			R.drawable.secretary8, R.drawable.more9 };
	
	// 存放名称
	private String[] labels = { "体检", "行程", "客服", "车况", "套餐", "消息", "呼叫", "小秘",
			"更多" };
	/**
	 * The adapter receives this same list, so its entries are the rows it is built with.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	// 构造adapter
	private MenuGridAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// labels is indexed with iconIds' index, so both arrays must keep the same length and
		// order; a shorter labels array throws here. The list is refilled, so a recreated view shows
		// the nine items once.
		items.clear();
		for (int i = 0; i < iconIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("imageItem", iconIds[i]);
			map.put("nameItem", labels[i]);
			items.add(map);
		}

		// Inflating with a null parent means layout parameters declared on the layout's root are
		// not applied against the container.
		View view = inflater.inflate(R.layout.frment, null);
		gridView = (GridView) view.findViewById(R.id.gridview);

		adapter = new MenuGridAdapter(getActivity(), items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new MenuItemClickListener(this));
		// A transparent selector hides the default highlight drawn on pressed or selected cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemSelectedListener(new MenuItemSelectedListener(this));

		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
