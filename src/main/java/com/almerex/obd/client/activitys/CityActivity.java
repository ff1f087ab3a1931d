/*
 * Shows a list of cities parsed from the "cityStr" JSON extra and returns the tapped one to the
 * caller. The result intent carries the City under SELECT_CITY_KEY with RESULT_OK, and then the
 * activity finishes. The back control and returnLast finish without setting a result, so the
 * caller sees RESULT_CANCELED. Without the extra the list is empty.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.activitys.adapter.CityListAdapter;
import com.almerex.obd.client.domain.City;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends ActivitySupport implements
		AdapterView.OnItemClickListener {

	/**
	 * Callers use this key to read the chosen City out of the result intent.
	 */
	public static String SELECT_CITY_KEY = "selectcity";

	private TextView backButton;
	private ListView cityListView;
	private CityListAdapter cityAdapter;
	private String cityStr;

	private final String TAG = CityActivity.class.getSimpleName();

	private ArrayList<City> cities = new ArrayList<City>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_violation);

		backButton = (TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new CityBackClickListener(this));
		cityListView = (ListView) findViewById(R.id.cityListView);
		cityListView.setOnItemClickListener(this);
		cityStr = getIntent().getStringExtra("cityStr");
		if (cityStr != null) {
			LogUtil.info(TAG, cityStr);
			// The extra must be a JSON array of City objects; parsed entries are appended to the
			// list the adapter shows.
			List<City> parsedCities = JSON.parseArray(cityStr, City.class);
			cities.addAll(parsedCities);
		}
		cityAdapter = new CityListAdapter(this, cities);
		cityListView.setAdapter(cityAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes cities directly, which matches because the adapter was built on the
		// same list.
		City data = cities.get(position);
		Intent resultIntent = new Intent();
		// This overload of putExtra requires City to be Serializable or Parcelable.
		resultIntent.putExtra(SELECT_CITY_KEY, data);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public void returnLast(View v) {
		finish();
	}
}
