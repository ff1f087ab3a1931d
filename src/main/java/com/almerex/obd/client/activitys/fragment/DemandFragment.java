/*
 * Inflates the self-service query page, looks up its two image buttons and sets the page title;
 * the buttons are only kept in fields.
 */
package com.almerex.obd.client.activitys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.almerex.obd.R;

public class DemandFragment extends BaseFragment {

	private View view;

	private ImageButton examination1, journey2;
	private TextView titleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the root's XML layout params are not applied and container is
		// unused.
		view = inflater.inflate(R.layout.fragment_demand, null);
		initView();
		return view;
	}

	private void initView() {
		examination1 = (ImageButton) view.findViewById(R.id.examination1);
		journey2 = (ImageButton) view.findViewById(R.id.journey2);
		titleView = (TextView) view.findViewById(R.id.titleText);
		// The title is fixed text meaning "self-service query", and it replaces whatever the
		// layout sets.
		titleView.setText("自助查询");
	}
}
